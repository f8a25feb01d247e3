package com.melvelia.basesdk.device.terminal;

/**
 * Abstract terminal control. getDeviceTime and setDeviceTime both use system time in milliseconds.
 * The boolean methods return true on success and false on failure.
 */
public abstract class TerminalDevice {
    /**
     * 获取设备信息
     *
     * @return TerminalSpec 设备信息
     */
    public abstract TerminalSpec getTerminalSpec();

    /**
     * 获取时间
     *
     * @return long 系统时间的毫秒数
     */
    public abstract long getDeviceTime();

    /**
     * 设置时间
     *
     * @param time 系统时间的毫秒数
     * @return boolean true:设置成功\n
     * false:设置失败
     */
    public abstract boolean setDeviceTime(long time);

    /**
     * 重启设备
     *
     * @return boolean true:重启成功\n
     * false:重启失败
     */
    public abstract boolean reboot();

    /**
     * 关机设备
     *
     * @return boolean true:关机成功\n
     * false:关机失败
     */
    public abstract boolean shutdown();

    /**
     * 设备安装应用
     *
     * @param filePath apk的安装路径
     * @return boolean true:安装成功\n
     * false:安装失败
     */
    public abstract boolean silentInstall(String filePath);

    /**
     * 设备卸载应用
     *
     * @param packageName 需要卸载的包名
     * @return boolean true:卸载成功\n
     * false:卸载失败
     */
    public abstract boolean silentUninstall(String packageName);
}
