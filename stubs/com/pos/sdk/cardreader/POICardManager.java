// Stand-in for the Kozen POS SDK's com.pos.sdk.cardreader.POICardManager (the card-reader manager
// of a Kozen terminal), as KozenDevice and KozenReader call it: it hands out the contact (ICC) and
// contactless (PICC) readers of a terminal with no card presented.
package com.pos.sdk.cardreader;

import android.content.Context;

public class POICardManager {
    private static POICardManager instance;

    private final PosIccCardReader iccCardReader = new PosIccCardReader();
    private final PosPiccCardReader piccCardReader = new PosPiccCardReader();

    private POICardManager() {
    }

    public static synchronized POICardManager getDefault(Context context) {
        if (instance == null) {
            instance = new POICardManager();
        }
        return instance;
    }

    public PosIccCardReader getIccCardReader() {
        return iccCardReader;
    }

    public PosPiccCardReader getPiccCardReader() {
        return piccCardReader;
    }
}
