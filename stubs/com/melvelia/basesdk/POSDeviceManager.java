// Stand-in for the Melvelia base SDK's com.melvelia.basesdk.POSDeviceManager (entry point to the
// devices of a Melvelia terminal), as MelveliaDevice and MelveliaReader call it: it hands out the
// contactless, contact and magnetic-stripe readers of a terminal with no card presented.
package com.melvelia.basesdk;

import com.melvelia.basesdk.device.icc.ICCCardDevice;
import com.melvelia.basesdk.device.msr.MSRDevice;
import com.melvelia.basesdk.device.picc.PICCCardDevice;

public class POSDeviceManager {
    private static POSDeviceManager instance;

    private final PICCCardDevice piccCardDevice = new PICCCardDevice();
    private final ICCCardDevice iccCardDevice = new ICCCardDevice();
    private final MSRDevice msrDevice = new MSRDevice();

    private POSDeviceManager() {
    }

    public static synchronized POSDeviceManager getInstance() {
        if (instance == null) {
            instance = new POSDeviceManager();
        }
        return instance;
    }

    public PICCCardDevice getPiccCardDevice() {
        return piccCardDevice;
    }

    public ICCCardDevice getIccCardDevice() {
        return iccCardDevice;
    }

    public MSRDevice getMsrDevice() {
        return msrDevice;
    }
}
