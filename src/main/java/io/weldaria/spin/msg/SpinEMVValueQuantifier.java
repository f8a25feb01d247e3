package io.weldaria.spin.msg;

/**
 * Says what the value of a UI request is: nothing, an amount or a balance.
 */
public enum SpinEMVValueQuantifier {
    SP_MSG_VALUE_QUANTIFIER_NONE((byte) 0x00),
    SP_MSG_VALUE_QUANTIFIER_AMOUNT((byte) 0x10),
    SP_MSG_VALUE_QUANTIFIER_BALANCE((byte) 0x20);

    public final byte id;

    SpinEMVValueQuantifier(byte id) {
        this.id = id;
    }

    /**
     * An unmatched value gives NONE.
     */
    public static SpinEMVValueQuantifier valueOf(int i) {
        for (SpinEMVValueQuantifier e : values()) {
            if (e.id == i)
                return e;
        }
        return SP_MSG_VALUE_QUANTIFIER_NONE;
    }
}
