// Stand-in for the Melvelia base SDK's contact reader com.melvelia.basesdk.device.icc.ICCCardDevice,
// as MelveliaDevice and IccCardHandler call it. No card is inserted: a search keeps waiting and
// never reports a card.
package com.melvelia.basesdk.device.icc;

import com.melvelia.basesdk.device.card.CPUCardHandler;

public class ICCCardDevice {
    private final CPUCardHandler cpuCardHandler = new CPUCardHandler();
    private OnICCCardHandlerListener listener;

    public ICCCardDevice() {
    }

    /** Starts looking for an inserted card for up to timeoutMillis; the listener hears of a card. */
    public synchronized void listenForCard(OnICCCardHandlerListener listener, int timeoutMillis) {
        this.listener = listener;
    }

    public CPUCardHandler getCpuCardHandler() {
        return cpuCardHandler;
    }
}
