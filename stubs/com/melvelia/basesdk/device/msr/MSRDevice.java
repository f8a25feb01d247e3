// Stand-in for the Melvelia base SDK's magnetic-stripe reader com.melvelia.basesdk.device.msr
// .MSRDevice, as MelveliaDevice calls it. No card is swiped: a search keeps waiting and never
// reports tracks.
package com.melvelia.basesdk.device.msr;

public class MSRDevice {
    private OnMSRCardHandlerListener listener;

    public MSRDevice() {
    }

    /** Starts waiting for a swipe for up to timeoutMillis; the listener hears of the tracks. */
    public synchronized void listenForSwipe(OnMSRCardHandlerListener listener, int timeoutMillis) {
        this.listener = listener;
    }
}
