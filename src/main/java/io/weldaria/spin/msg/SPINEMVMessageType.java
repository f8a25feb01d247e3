/*
 * Maps the first byte of a message to a UI signal or an outcome set. Matching uses the signed
 * byte, and any unknown code falls back to NOT_APPLICABLE.
 */
package io.weldaria.spin.msg;

public enum SPINEMVMessageType {
    SP_MSG_TYPE_UI_SIGNAL((byte) 0x00),
    SP_MSG_TYPE_OUTCOME_SET((byte) 0x10),
    SP_MSG_TYPE_NOT_APPLICABLE((byte) 0xF0);

    public final byte id;

    SPINEMVMessageType(byte id) {
        this.id = id;
    }

    public static SPINEMVMessageType valueOf(int i) {
        for (SPINEMVMessageType e : values()) {
            if (e.id == i)
                return e;
        }
        return SP_MSG_TYPE_NOT_APPLICABLE;
    }
}
