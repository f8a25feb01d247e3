// Stand-in for the Feitian smart-POS NFC reader (com.ftpos.library.smartpos.nfcreader.NfcReader),
// which no registry serves. It behaves as a reader with no card in its field: opening succeeds,
// the card search finds nothing, and APDUs get no answer.
package com.ftpos.library.smartpos.nfcreader;

import android.content.Context;

public class NfcReader {
    private static NfcReader instance;
    private OnNfcReaderCallback pending;

    public static synchronized NfcReader getInstance(Context context) {
        if (instance == null) {
            instance = new NfcReader();
        }
        return instance;
    }

    /** Starts looking for a card for up to timeoutMs; the callback hears of a card found. */
    public int openCard(long timeoutMs, OnNfcReaderCallback callback) {
        pending = callback;
        return 0;
    }

    /** Sends an APDU to the card; null when no card is there. */
    public byte[] sendApdu(byte[] apdu) {
        return null;
    }

    public int close() {
        pending = null;
        return 0;
    }
}
