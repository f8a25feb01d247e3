// Stand-in for the Newland NSDK's contactless CPU card: no card is in the field, so activation and
// APDU exchange fail with an NSDKException; deactivation succeeds.
package com.newland.nsdk.core.internal.card.contactless;

import com.newland.nsdk.core.api.common.exception.NSDKException;
import com.newland.nsdk.core.api.internal.card.contactless.CPUContactlessCard;

public class CPUContactlessCardImpl implements CPUContactlessCard {
    /** Error code of an operation with no card in the field. */
    private static final int NO_CARD = -1;

    public CPUContactlessCardImpl() {
    }

    @Override
    public void activate() throws NSDKException {
        throw new NSDKException(NO_CARD, "no contactless card in the field");
    }

    @Override
    public void deactivate() {
    }

    @Override
    public byte[] performAPDU(byte[] apdu) throws NSDKException {
        throw new NSDKException(NO_CARD, "no contactless card in the field");
    }
}
