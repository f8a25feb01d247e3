// Stand-in for the Kozen POS SDK's com.pos.sdk.cardreader.PosIccCardReader (contact card reader),
// as KozenDevice calls it: no card is inserted, so an APDU gets no answer.
package com.pos.sdk.cardreader;

import com.pos.sdk.utils.PosByteArray;

public class PosIccCardReader {
    /** Result code of an exchange with no card. */
    private static final int NO_CARD = -1;

    PosIccCardReader() {
    }

    /** Sends an APDU; the response data and status words go to the two buffers (left empty). */
    public int transmitApdu(byte[] apdu, PosByteArray response, PosByteArray status) {
        return NO_CARD;
    }
}
