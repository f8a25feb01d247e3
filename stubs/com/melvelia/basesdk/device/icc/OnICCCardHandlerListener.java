// Stand-in for the Melvelia base SDK's contact card search callback.
package com.melvelia.basesdk.device.icc;

public abstract class OnICCCardHandlerListener {
    /** resultCode 1: a card was inserted. */
    public abstract void handleCardReaderResult(int resultCode, ICCCardSearchResult result);
}
