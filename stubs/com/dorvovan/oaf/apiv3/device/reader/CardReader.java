// Stand-in for the Dorvovan card reader (com.dorvovan.oaf.apiv3.device.reader.CardReader), which
// no registry serves. It behaves as a reader with no card presented: searches find no card, opening
// and closing a slot succeed, and an APDU gets no answer.
package com.dorvovan.oaf.apiv3.device.reader;

import android.content.Context;
import java.util.Set;

public class CardReader {
    private static CardReader instance;
    private OnCardInfoListener pending;

    public static synchronized CardReader getInstance(Context context) {
        if (instance == null) {
            instance = new CardReader();
        }
        return instance;
    }

    /** Searches the given slots for up to timeoutMs; the listener hears of a card found. */
    public void searchCard(Set<CardSlotTypeEnum> slots, int timeoutMs, OnCardInfoListener listener) {
        pending = listener;
    }

    public boolean stopSearch() {
        pending = null;
        return true;
    }

    public boolean open(CardSlotTypeEnum slot) {
        return true;
    }

    public boolean close(CardSlotTypeEnum slot) {
        return true;
    }

    /** Sends an APDU to the card in the slot; null when there is no card. */
    public byte[] exchangeApdu(CardSlotTypeEnum slot, byte[] apdu) {
        return null;
    }
}
