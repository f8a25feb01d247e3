package com.melvelia.basesdk.device.printer;

import android.graphics.Bitmap;

import com.melvelia.basesdk.device.printer.format.BarCodeFormat;
import com.melvelia.basesdk.device.printer.format.BitmapFormat;
import com.melvelia.basesdk.device.printer.format.PrintDensity;
import com.melvelia.basesdk.device.printer.format.QrCodeFormat;
import com.melvelia.basesdk.device.printer.format.TextFormat;

/**
 * Abstract printer contract. Content calls such as printText and printBarCode each take a format
 * object, and the getDefault*Format methods supply one, so a caller can start from a default,
 * change a few fields, then call startPrint. printDottedLines takes an explicit width alongside
 * its TextFormat. sendESCCommand and cutPaper report success as a boolean, while the other
 * commands return nothing.
 */
public abstract class PrinterDevice {

    /**
     * 获取打印机状态
     *
     * @return int 打印机状态码
     */
    public abstract int queryStatus();
    /**
     * 向打印机发送ESC指令
     * <br>
     * <b>commands</b>ESC指令中的字节数组
     */
    public abstract boolean sendESCCommand(byte[] commands);
    /**
     * 切刀(整张切裁剪纸)
     */
    public abstract boolean cutPaper();
    /**
     * 取消打印
     */
    public abstract void cancel();
    /**
     * 开始打印
     * <br>
     * <b>listener</b>开始打印监听
     */
    public abstract void startPrint(OnPrintTaskListener listener);
    /**
     * 清除当前任务
     */
    public abstract void clear();
    /**
     * 打印文本类型的点划线
     * <br>
     * <b>textFormat</b>打印的文本的格式参数
     * <b>width</b>点划线的宽度
     */
    public abstract void printDottedLines(TextFormat textFormat, int width);
    /**
     * 打印文本
     * <br>
     * <b>textFormat</b>打印的文本的格式参数
     */
    public abstract void printText(TextFormat textFormat, String text);
    /**
     * 打印多栏文本
     * <br>
     * <b>textFormat</b>打印的文本的格式参数
     * <b>leftText</b>左边文本内容
     * <b>rightText</b>右边文本内容
     */
    public abstract void printMultiText(TextFormat textFormat, String leftText, String rightText);
    /**
     * 打印条形码
     * <br>
     * <b>barCodeFormat</b>打印的条形码的格式参数
     * <b>data</b>条形码内容
     */
    public abstract void printBarCode(BarCodeFormat barCodeFormat, String data);
    /**
     * 打印二维码
     * <br>
     * <b>qrCodeFormat</b>打印的二维码格式参数
     * <b>data</b>二维码内容
     */
    public abstract void printQrCode(QrCodeFormat qrCodeFormat, String data);
    /**
     * 打印图片
     * <br>
     * <b>bitmapFormat</b>打印的图片格式参数
     * <b>data</b>打印的图片
     */
    public abstract void printBitmap(BitmapFormat bitmapFormat, Bitmap data);
    /**
     * 获取默认的打印文本格式
     * <br>
     * <b>TextFormat</b>默认的打印文本格式
     */
    public abstract TextFormat getDefaultTextFormat();
    /**
     * 获取默认的条形码格式
     * <br>
     * <b>BarCodeFormat</b>默认的条形码格式
     */
    public abstract BarCodeFormat getDefaultBarCodeFormat();
    /**
     * 获取默认的二维码格式
     * <br>
     * <b>QrCodeFormat</b>默认的二维码格式
     */
    public abstract QrCodeFormat getDefaultQrCodeFormat();
    /**
     * 获取默认图片格式
     * <br>
     * <b>BitmapFormat</b>默认图片格式
     */
    public abstract BitmapFormat getDefaultBitmapFormat();
    /**
     * 获取打印浓度
     * <br>
     * <b>PrintDensity</b>打印浓度
     */
    public abstract PrintDensity getPrintDensity();
    /**
     * 设置打印浓度
     * <br>
     * <b>param</b>打印浓度
     */
    public abstract void setPrintDensity(PrintDensity param);
}
