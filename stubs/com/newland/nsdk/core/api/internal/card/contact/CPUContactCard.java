// Stand-in for the Newland NSDK's contact CPU card interface, as NewlandDevice calls it.
package com.newland.nsdk.core.api.internal.card.contact;

import com.newland.nsdk.core.api.common.exception.NSDKException;

public interface CPUContactCard {
    /** Powers the card up and returns its ATR. */
    byte[] powerUp() throws NSDKException;

    void powerDown() throws NSDKException;

    byte[] performAPDU(byte[] apdu) throws NSDKException;
}
