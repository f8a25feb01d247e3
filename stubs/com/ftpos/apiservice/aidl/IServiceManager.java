// Stand-in for the Feitian service manager AIDL interface (com.ftpos.apiservice.aidl.IServiceManager),
// as FeitianOnCardSearch calls it.
package com.ftpos.apiservice.aidl;

import android.os.IBinder;

public interface IServiceManager {
    /** The binder of the EMV service. */
    IBinder getEmv() throws android.os.RemoteException;
}
