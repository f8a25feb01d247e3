// Stand-in for the Newland NSDK's card search callback, as NewlandDevice implements it.
package com.newland.nsdk.core.api.common.cardreader;

import com.newland.nsdk.core.api.common.card.contactless.ContactlessCardInfo;
import com.newland.nsdk.core.api.common.card.contactless.ContactlessCardType;
import com.newland.nsdk.core.api.common.card.magcard.MagCardInfo;

public interface CardReaderListener {
    void onTimeout();

    void onCancel();

    void onError(int errorCode, String message);

    void onFindMagCard(MagCardInfo magCardInfo);

    void onFindContactCard();

    void onFindContactlessCard(ContactlessCardType type, ContactlessCardInfo cardInfo);
}
