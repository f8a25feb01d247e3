// Stand-in for the Dorvovan card-slot enum (com.dorvovan.oaf.apiv3.device.reader), which no
// registry serves: the slots the reader and device name.
package com.dorvovan.oaf.apiv3.device.reader;

public enum CardSlotTypeEnum {
    ICC1,
    RF,
    SWIPE
}
