// Stand-in for the Feitian smart-POS library's card-search callback
// (com.ftpos.library.smartpos.emv.OnSearchCardCallback), as FeitianOnCardSearch calls it and
// FeitianDevice implements it.
package com.ftpos.library.smartpos.emv;

import android.os.Bundle;

public interface OnSearchCardCallback {
    /** A card was found: 1 inserted, 2 tapped, 3 swiped; data holds what the search read, if anything. */
    void onSuccess(int cardType, Bundle data);

    void onError(int errorCode);
}
