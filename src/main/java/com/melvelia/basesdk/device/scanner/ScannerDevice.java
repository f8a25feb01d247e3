package com.melvelia.basesdk.device.scanner;

/**
 * Abstract scanner; stopScan ends a scan begun by startScan.
 */
public abstract class ScannerDevice {

    /**
     * 开始扫描
     *
     * @param scanType 扫描方式
     * @param time 扫描时间
     * @param scannerHandlerListener 扫描监听
     */
    public abstract void startScan(int scanType, long time,OnScannerHandlerListener scannerHandlerListener);

    /**
     * 停止扫描
     */
    public abstract void stopScan();
}
