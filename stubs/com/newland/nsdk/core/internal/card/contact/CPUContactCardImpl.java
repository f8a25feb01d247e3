// Stand-in for the Newland NSDK's contact CPU card in a slot: no card is inserted, so power-up and
// APDU exchange fail with an NSDKException; power-down succeeds.
package com.newland.nsdk.core.internal.card.contact;

import com.newland.nsdk.core.api.common.card.contact.ContactCardSlot;
import com.newland.nsdk.core.api.common.exception.NSDKException;
import com.newland.nsdk.core.api.internal.card.contact.CPUContactCard;

public class CPUContactCardImpl implements CPUContactCard {
    /** Error code of an operation on an empty slot. */
    private static final int NO_CARD = -1;

    private final ContactCardSlot slot;

    public CPUContactCardImpl(ContactCardSlot slot) {
        this.slot = slot;
    }

    @Override
    public byte[] powerUp() throws NSDKException {
        throw new NSDKException(NO_CARD, "no card in slot " + slot);
    }

    @Override
    public void powerDown() {
    }

    @Override
    public byte[] performAPDU(byte[] apdu) throws NSDKException {
        throw new NSDKException(NO_CARD, "no card in slot " + slot);
    }
}
