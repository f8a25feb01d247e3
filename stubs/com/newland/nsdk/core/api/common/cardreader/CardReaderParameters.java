// Stand-in for the Newland NSDK's card search parameters: contactless card types and contact slots.
package com.newland.nsdk.core.api.common.cardreader;

import com.newland.nsdk.core.api.common.card.contact.ContactCardSlot;
import com.newland.nsdk.core.api.common.card.contactless.ContactlessCardType;

public class CardReaderParameters {
    private ContactlessCardType[] contactlessCardTypes;
    private ContactCardSlot[] cardSlots;

    public CardReaderParameters() {
    }

    public void setContactlessCardTypes(ContactlessCardType[] contactlessCardTypes) {
        this.contactlessCardTypes = contactlessCardTypes;
    }

    public void setCardSlots(ContactCardSlot[] cardSlots) {
        this.cardSlots = cardSlots;
    }
}
