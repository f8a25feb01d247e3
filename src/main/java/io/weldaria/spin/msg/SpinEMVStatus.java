package io.weldaria.spin.msg;

/**
 * Status of a UI request (the reader's state to show beside the message).
 */
public enum SpinEMVStatus {
    SP_MSG_STATUS_NOT_READY((byte) 0x00),
    SP_MSG_STATUS_IDLE((byte) 0x01),
    SP_MSG_STATUS_READY_TO_READ((byte) 0x02),
    SP_MSG_STATUS_PROCESSING((byte) 0x03),
    SP_MSG_STATUS_CARD_READ_SUCCESSFULLY((byte) 0x04),
    SP_MSG_STATUS_PROCESSING_ERROR((byte) 0x05),
    SP_MSG_STATUS_NOT_APPLICABLE((byte) 0xFF);

    public final byte id;

    SpinEMVStatus(byte id) {
        this.id = id;
    }

    /**
     * Matches the signed byte value, so 0xFF matches -1. An unmatched value gives NOT_APPLICABLE.
     */
    public static SpinEMVStatus valueOf(int i) {
        for (SpinEMVStatus e : values()) {
            if (e.id == i)
                return e;
        }
        return SP_MSG_STATUS_NOT_APPLICABLE;
    }
}
