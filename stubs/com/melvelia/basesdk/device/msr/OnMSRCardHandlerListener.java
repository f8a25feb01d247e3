// Stand-in for the Melvelia base SDK's magnetic-stripe swipe callback.
package com.melvelia.basesdk.device.msr;

public abstract class OnMSRCardHandlerListener {
    /** resultCode 1: a card was swiped and trackData holds its tracks. */
    public abstract void handleCardReaderResult(int resultCode, MSRTrackData trackData);
}
