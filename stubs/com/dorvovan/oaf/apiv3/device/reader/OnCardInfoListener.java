// Stand-in for the Dorvovan card-search listener (com.dorvovan.oaf.apiv3.device.reader), which no
// registry serves.
package com.dorvovan.oaf.apiv3.device.reader;

public interface OnCardInfoListener {
    void onCardInfo(CardSlotTypeEnum slot, CardInfoEntity info);
}
