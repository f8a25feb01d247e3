// Stand-in for the Newland NSDK's card reader module interface, as NewlandDevice calls it.
package com.newland.nsdk.core.api.internal.cardreader;

import com.newland.nsdk.core.api.common.card.contact.ContactCardSlot;
import com.newland.nsdk.core.api.common.cardreader.CardReaderListener;
import com.newland.nsdk.core.api.common.cardreader.CardReaderParameters;
import com.newland.nsdk.core.api.common.cardreader.CardType;
import com.newland.nsdk.core.api.common.exception.NSDKException;

public interface CardReader {
    /** Starts a search for the given card kinds for up to timeoutSeconds; the listener hears the outcome. */
    void openCardReader(CardType[] cardTypes, int timeoutSeconds, CardReaderParameters parameters,
            CardReaderListener listener) throws NSDKException;

    void cancelCardReader() throws NSDKException;

    /** Whether a card sits in the given contact slot. */
    boolean checkCardSlotStatus(ContactCardSlot slot) throws NSDKException;
}
