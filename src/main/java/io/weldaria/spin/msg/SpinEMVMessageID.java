/*
 * Outcome codes read from the third byte of an outcome set, 0x10 to 0x80 in steps of 0x10.
 */
package io.weldaria.spin.msg;

public enum SpinEMVMessageID {
    SP_MSG_OUTCOME_APPROVED((byte) 0x10),
    SP_MSG_OUTCOME_DECLINED((byte) 0x20),
    SP_MSG_OUTCOME_ONLINE_REQUEST((byte) 0x30),
    SP_MSG_OUTCOME_END_APPLICATION((byte) 0x40),
    SP_MSG_OUTCOME_SELECT_NEXT((byte) 0x50),
    SP_MSG_OUTCOME_TRY_ANOTHER_INTERFACE((byte) 0x60),
    SP_MSG_OUTCOME_TRY_AGAIN((byte) 0x70),
    SP_MSG_OUTCOME_ONLINE_APPROVED((byte) 0x80),
    SP_MSG_OUTCOME_NOT_APPLICABLE((byte) 0xF0);

    public final byte id;
    SpinEMVMessageID(byte id) {
        this.id = id;
    }

    /**
     * Because id is a signed byte, 0x80 and 0xF0 match only when the byte itself is passed. As
     * ints, 128 and 240 fall through to SP_MSG_OUTCOME_NOT_APPLICABLE, which SpinEMVMessageSignal
     * also returns for every signal.
     */
    public static SpinEMVMessageID valueOf(int i) {
        for (SpinEMVMessageID s : values()) {
            if (s.id == i)
                return s;
        }
        return SP_MSG_OUTCOME_NOT_APPLICABLE;
    }
}
