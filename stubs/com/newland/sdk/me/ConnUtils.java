// Stand-in for the Newland ME SDK's com.newland.sdk.me.ConnUtils, as NewlandReader calls it: it hands
// out the terminal's device manager.
package com.newland.sdk.me;

public final class ConnUtils {
    private static DeviceManager deviceManager;

    private ConnUtils() {
    }

    public static synchronized DeviceManager getDeviceManager() {
        if (deviceManager == null) {
            deviceManager = new DeviceManager();
        }
        return deviceManager;
    }
}
