// Stand-in for the Newland NSDK's card kinds a card search looks for.
package com.newland.nsdk.core.api.common.cardreader;

public enum CardType {
    CONTACT_CARD,
    CONTACTLESS_CARD,
    MAG_CARD
}
