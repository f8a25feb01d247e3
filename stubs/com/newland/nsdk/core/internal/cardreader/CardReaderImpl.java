// Stand-in for the Newland NSDK's card reader module of a terminal with no card presented: a
// search is accepted and finds nothing, cancel succeeds, the contact slot is empty.
package com.newland.nsdk.core.internal.cardreader;

import com.newland.nsdk.core.api.common.card.contact.ContactCardSlot;
import com.newland.nsdk.core.api.common.cardreader.CardReaderListener;
import com.newland.nsdk.core.api.common.cardreader.CardReaderParameters;
import com.newland.nsdk.core.api.common.cardreader.CardType;
import com.newland.nsdk.core.api.internal.cardreader.CardReader;

public class CardReaderImpl implements CardReader {
    private CardReaderListener listener;

    @Override
    public synchronized void openCardReader(CardType[] cardTypes, int timeoutSeconds, CardReaderParameters parameters,
            CardReaderListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void cancelCardReader() {
        listener = null;
    }

    @Override
    public boolean checkCardSlotStatus(ContactCardSlot slot) {
        return false;
    }
}
