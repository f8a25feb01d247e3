// Stand-in for the Melvelia base SDK's contactless reader com.melvelia.basesdk.device.picc
// .PICCCardDevice, as MelveliaDevice and MelveliaReader call it. No card is presented: a search
// keeps waiting and never reports a card; cancel ends it.
package com.melvelia.basesdk.device.picc;

import com.melvelia.basesdk.device.card.CPUCardHandler;

public class PICCCardDevice {
    private final CPUCardHandler cpuCard = new CPUCardHandler();
    private OnPICCCardHandleListener listener;

    public PICCCardDevice() {
    }

    /** Starts looking for a contactless card for up to timeoutMillis; the listener hears of a card. */
    public synchronized void listenForCard(OnPICCCardHandleListener listener, int timeoutMillis) {
        this.listener = listener;
    }

    /** Stops a search that is under way. */
    public synchronized void cancel() {
        listener = null;
    }

    public CPUCardHandler getCpuCard() {
        return cpuCard;
    }
}
