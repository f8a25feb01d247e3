// Stand-in for the Urovo SDK's contact card reader android.device.IccManager, as UrovoDevice calls
// it: the reader opens and closes, no card is inserted, so activation and APDU exchange return -1.
package android.device;

public class IccManager {
    private static final int SUCCESS = 0;
    private static final int NO_CARD = -1;

    public IccManager() {
    }

    /** Opens the reader of the given slot with the given card type and voltage. */
    public int open(byte slot, byte cardType, byte voltage) {
        return SUCCESS;
    }

    /** Powers up the inserted card and writes its ATR; -1 when no card is inserted. */
    public int activate(byte[] atr) {
        return NO_CARD;
    }

    /** Sends an APDU and returns the response length; -1 when no card is inserted. */
    public int apduTransmit(byte[] apdu, int apduLength, byte[] response, byte[] status) {
        return NO_CARD;
    }

    public int deactivate() {
        return SUCCESS;
    }

    public int IccClose() {
        return SUCCESS;
    }

    public int close() {
        return SUCCESS;
    }
}
