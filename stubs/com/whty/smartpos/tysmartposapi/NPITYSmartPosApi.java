// Stand-in for the WHTY (Tianyu) smart-POS API (com.whty.smartpos.tysmartposapi.NPITYSmartPosApi),
// which no registry serves. It behaves as a terminal with no card presented: the NFC field opens
// and closes, the search finds no card, and a card exchange fails.
package com.whty.smartpos.tysmartposapi;

import android.content.Context;
import com.whty.smartpos.tysmartposapi.ccid.listener.TYCardSearchedListener;

public class NPITYSmartPosApi {
    /** Outcome of a card exchange: status 0 and the response as hex, or an error status. */
    public static class TransmitResult {
        public final int statusCode;
        public final String data;

        public TransmitResult(int statusCode, String data) {
            this.statusCode = statusCode;
            this.data = data;
        }
    }

    /** Status of an exchange with no card in the field. */
    public static final int NO_CARD = -1;

    private static NPITYSmartPosApi instance;
    private TYCardSearchedListener listener;
    private boolean nfcOpen;

    public static synchronized NPITYSmartPosApi get(Context context) {
        if (instance == null) {
            instance = new NPITYSmartPosApi();
        }
        return instance;
    }

    public void setOnCardSearchListener(TYCardSearchedListener listener) {
        this.listener = listener;
    }

    public boolean openNFC() {
        nfcOpen = true;
        return true;
    }

    public boolean closeNFC() {
        nfcOpen = false;
        return true;
    }

    public TransmitResult transmitRF(byte[] apdu) {
        return new TransmitResult(NO_CARD, "");
    }
}
