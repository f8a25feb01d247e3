// Stand-in for the Melvelia base SDK's contactless search callback.
package com.melvelia.basesdk.device.picc;

public abstract class OnPICCCardHandleListener {
    /** resultCode 1: a card was found. */
    public abstract void handleCardReaderResult(int resultCode, PICCCardSearchResult result);
}
