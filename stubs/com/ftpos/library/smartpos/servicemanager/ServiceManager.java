// Stand-in for the Feitian smart-POS library's service manager
// (com.ftpos.library.smartpos.servicemanager.ServiceManager), as FeitianOnCardSearch calls it: the
// terminal's service is there and its EMV service searches for cards on a terminal with no card
// presented.
package com.ftpos.library.smartpos.servicemanager;

import android.content.Context;
import com.ftpos.apiservice.aidl.IServiceManager;

public final class ServiceManager {
    /** Model number of this terminal (1 is a model without card search). */
    private static final int DEVICE_MODEL = 0;

    private static IServiceManager serviceManager;

    private ServiceManager() {
    }

    /** Whether the terminal's service manager can be reached. */
    public static boolean checkServiceManager(Context context) {
        return context != null;
    }

    public static int getDeviceModel() {
        return DEVICE_MODEL;
    }

    public static synchronized IServiceManager getServiceManager(Context context) {
        if (serviceManager == null) {
            serviceManager = new LocalServiceManager();
        }
        return serviceManager;
    }

    /** The service manager of the terminal: it hands out the EMV service. */
    private static final class LocalServiceManager implements IServiceManager {
        private final EmvService emv = new EmvService();

        @Override
        public android.os.IBinder getEmv() {
            return emv;
        }
    }
}
