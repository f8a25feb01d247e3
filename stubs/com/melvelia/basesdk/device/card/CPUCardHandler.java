// Stand-in for the CPU-card channel of the Melvelia base SDK (the object its contactless and contact
// readers hand out to talk to a smart card), as MelveliaDevice and IccCardHandler call it. No card
// is presented: connect and disconnect do nothing, an APDU gets no answer (null).
package com.melvelia.basesdk.device.card;

public class CPUCardHandler {
    public CPUCardHandler() {
    }

    public void connect() {
    }

    public void disconnect() {
    }

    /** Sends a command APDU to the card; with no card there is no response. */
    public byte[] transmit(byte[] apdu) {
        return null;
    }
}
