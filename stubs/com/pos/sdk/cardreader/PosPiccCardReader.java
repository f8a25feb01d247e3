// Stand-in for the Kozen POS SDK's com.pos.sdk.cardreader.PosPiccCardReader (contactless card
// reader), as KozenDevice calls it: the reader opens and closes, detection finds no card
// (returns -1, which ends KozenDevice's detection loop), an APDU gets no answer.
package com.pos.sdk.cardreader;

import com.pos.sdk.utils.PosByteArray;

public class PosPiccCardReader {
    private static final int SUCCESS = 0;
    private static final int NO_CARD = -1;

    PosPiccCardReader() {
    }

    public int open() {
        return SUCCESS;
    }

    public int close() {
        return SUCCESS;
    }

    /** Looks for a card in the field: 0 when one is found, -1 when there is none. */
    public int detect() {
        return NO_CARD;
    }

    public int removeCard() {
        return SUCCESS;
    }

    /** Sends an APDU; the response data and status words go to the two buffers (left empty). */
    public int transmitApdu(byte[] apdu, PosByteArray response, PosByteArray status) {
        return NO_CARD;
    }
}
