// Stand-in for the Sunmi card-reading service interface (com.sunmi.pay.hardware.aidlv2.readcard),
// which no registry serves: only the members the readers call.
package com.sunmi.pay.hardware.aidlv2.readcard;

public interface ReadCardOptV2 {
    /** Searches the given card types (AidlConstants.CardType flags) for up to timeout seconds. */
    void checkCard(int cardType, CheckCardCallbackV2 callback, int timeout);

    void cancelCheckCard();

    void cardOff(int cardType);

    /** Sends an APDU; returns the response length written to apduRecv, or a negative error code. */
    int smartCardExchange(int cardType, byte[] apduSend, byte[] apduRecv);

    /** Sends an APDU to the card of the given type; the response length, or a negative error code. */
    int transmitApdu(int cardType, byte[] apduSend, byte[] apduRecv);
}
