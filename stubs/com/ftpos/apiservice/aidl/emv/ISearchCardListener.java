// Stand-in for the Feitian EMV card-search listener AIDL interface
// (com.ftpos.apiservice.aidl.emv.ISearchCardListener), as FeitianOnCardSearch implements it.
package com.ftpos.apiservice.aidl.emv;

import android.os.Bundle;

public interface ISearchCardListener {
    void onCardInsert();

    void onCardTapped();

    void onCardSwiped(Bundle data);

    void onError(int error);

    abstract class Stub implements ISearchCardListener {
        public Stub() {
        }
    }
}
