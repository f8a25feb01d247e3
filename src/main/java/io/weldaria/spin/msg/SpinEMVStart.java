package io.weldaria.spin.msg;

/**
 * Where a transaction restarts after an outcome (A to D), or NOT_APPLICABLE.
 */
public enum SpinEMVStart {
    SP_MSG_START_A((byte) 0x00),
    SP_MSG_START_B((byte) 0x10),
    SP_MSG_START_C((byte) 0x20),
    SP_MSG_START_D((byte) 0x30),
    SP_MSG_START_NOT_APPLICABLE((byte) 0xF0);

    public final byte id;

    SpinEMVStart(byte id) {
        this.id = id;
    }

    /**
     * Matches the signed byte value, so 0xF0 matches -16. An unmatched value gives NOT_APPLICABLE.
     */
    public static SpinEMVStart valueOf(int i) {
        for (SpinEMVStart e : values()) {
            if (e.id == i)
                return e;
        }
        return SP_MSG_START_NOT_APPLICABLE;
    }
}
