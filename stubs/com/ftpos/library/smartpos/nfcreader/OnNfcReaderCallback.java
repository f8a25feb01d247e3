// Stand-in for the Feitian smart-POS NFC reader callback (com.ftpos.library.smartpos.nfcreader),
// which no registry serves: the callbacks FeitianReader's EnableReaderCallback implements.
package com.ftpos.library.smartpos.nfcreader;

public interface OnNfcReaderCallback {
    void onCardATR(byte[] atr);

    void onError(int code);
}
