// Stand-in for the Wiseasy (WangPOS) SDK 4 card service wangpos.sdk4.libbasebinder.BankCard, as
// WiseasyV2Device and WiseasyV2Reader call it. It behaves as a terminal with no card presented:
// the reader opens and closes, detection never finds a card, an APDU gets no answer.
package wangpos.sdk4.libbasebinder;

import android.content.Context;

public class BankCard {
    /** Status the SDK returns when an operation succeeded. */
    private static final int SUCCESS = 0;
    /** Status the SDK returns when no card is in the field. */
    private static final int NO_CARD = -1;

    public BankCard(Context context) {
    }

    /** Opens (mode 1) or closes (mode 2) the card reader of the given slot type. */
    public int openCloseCardReader(int cardType, int mode) {
        return SUCCESS;
    }

    /** Looks for a card; with no card presented nothing is written to the response. */
    public int cardReaderDetact(int slot, int cardType, int flags, byte[] response, int[] responseLength,
            String prompt) {
        if (responseLength != null && responseLength.length > 0) {
            responseLength[0] = 0;
        }
        return NO_CARD;
    }

    /** Sends an APDU to the card; with no card there is no answer. */
    public int sendAPDU(int slot, byte[] apdu, int apduLength, byte[] response, int[] responseLength) {
        if (responseLength != null && responseLength.length > 0) {
            responseLength[0] = 0;
        }
        return NO_CARD;
    }

    /** Checks that the contactless card is still in the field. */
    public int piccDetect() {
        return NO_CARD;
    }
}
