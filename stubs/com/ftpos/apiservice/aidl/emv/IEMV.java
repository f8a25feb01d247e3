// Stand-in for the Feitian EMV service AIDL interface (com.ftpos.apiservice.aidl.emv.IEMV), as
// FeitianOnCardSearch calls it.
package com.ftpos.apiservice.aidl.emv;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IEMV {
    /** Starts a card search with the given options; the listener hears what is found. */
    void searchCard(Bundle params, ISearchCardListener listener) throws RemoteException;

    abstract class Stub implements IEMV {
        /** The EMV service behind the binder, or null when the binder is not one. */
        public static IEMV asInterface(IBinder binder) {
            return binder instanceof IEMV ? (IEMV) binder : null;
        }
    }
}
