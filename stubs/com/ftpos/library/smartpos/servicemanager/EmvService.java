// Stand-in for the EMV service of a Feitian terminal with no card presented: a card search is
// accepted and finds nothing.
package com.ftpos.library.smartpos.servicemanager;

import android.os.Binder;
import android.os.Bundle;
import com.ftpos.apiservice.aidl.emv.IEMV;
import com.ftpos.apiservice.aidl.emv.ISearchCardListener;

final class EmvService extends Binder implements IEMV {
    private ISearchCardListener listener;

    @Override
    public synchronized void searchCard(Bundle params, ISearchCardListener listener) {
        this.listener = listener;
    }
}
