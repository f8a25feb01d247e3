package io.weldaria.spin.msg;

/**
 * What the kernel expects back from an online request: EMV data, any response, or nothing.
 */
public enum SpinEMVOnlineResponseData {
    SP_MSG_ONLINE_RESPONSE_DATA_EMV_DATA((byte) 0x00),
    SP_MSG_ONLINE_RESPONSE_DATA_ANY((byte) 0x10),
    SP_MSG_ONLINE_RESPONSE_DATA_NOT_APPLICABLE((byte) 0xF0);

    public final byte id;

    SpinEMVOnlineResponseData(byte id) {
        this.id = id;
    }

    /**
     * Matches the signed byte value, so 0xF0 matches -16. An unmatched value gives NOT_APPLICABLE.
     */
    public static SpinEMVOnlineResponseData valueOf(int i) {
        for (SpinEMVOnlineResponseData e : values()) {
            if (e.id == i)
                return e;
        }
        return SP_MSG_ONLINE_RESPONSE_DATA_NOT_APPLICABLE;
    }
}
