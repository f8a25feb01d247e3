/*
 * Pairs each UI message code with an int taken from R.string. valueOf finds a constant by its
 * code, and getStringId returns the stored int. getStringName maps that int back to a field name
 * by reflection, so a decoded SpinEMVMessageSignal can give either form.
 */
package io.weldaria.spin.msg;

import io.weldaria.spin.R;

public enum SpinEMVMessageIdentifier {
    SP_MSG_IDENTIFIER_NONE((byte)0x00, R.string.NONE),
    SP_MSG_IDENTIFIER_APPROVED((byte)0x03, R.string.APPROVED),
    SP_MSG_IDENTIFIER_NOT_AUTHORIZED((byte)0x07, R.string.NOT_AUTHORIZED),
    SP_MSG_IDENTIFIER_PLEASE_ENTER_YOUR_PIN((byte)0x09, R.string.PLEASE_ENTER_YOUR_PIN),
    SP_MSG_IDENTIFIER_PLEASE_REMOVE_CARD((byte)0x10, R.string.PLEASE_REMOVE_CARD),
    SP_MSG_IDENTIFIER_WELCOME((byte)0x14, R.string.WELCOME),
    SP_MSG_IDENTIFIER_PRESENT_CARD((byte)0x15, R.string.PRESENT_CARD),
    SP_MSG_IDENTIFIER_PROCESSING((byte)0x16, R.string.PROCESSING),
    SP_MSG_IDENTIFIER_CARD_READ_OK((byte)0x17, R.string.CARD_READ_OK),
    SP_MSG_IDENTIFIER_INSERT_OR_SWIPE_CARD((byte)0x18,R.string.INSERT_OR_SWIPE_CARD),
    SP_MSG_IDENTIFIER_PLEASE_PRESENT_ONE_CARD_ONLY((byte)0x19, R.string.PLEASE_PRESENT_ONE_CARD_ONLY),
    SP_MSG_IDENTIFIER_APPROVED_PLEASE_SIGN((byte)0x1A, R.string.APPROVED_PLEASE_SIGN),
    SP_MSG_IDENTIFIER_AUTHORIZING_PLEASE_WAIT((byte)0x1B, R.string.AUTHORIZING_PLEASE_WAIT),
    SP_MSG_IDENTIFIER_INSERT_SWIPE_OR_TRY_ANOTHER_CARD((byte)0x1C, R.string.INSERT_SWIPE_OR_TRY_ANOTHER_CARD),
    SP_MSG_IDENTIFIER_PLEASE_INSERT_CARD((byte)0x1D, R.string.PLEASE_INSERT_CARD),
    SP_MSG_IDENTIFIER_SEE_PHONE_FOR_INSTRUCTIONS((byte)0x20, R.string.SEE_PHONE_FOR_INSTRUCTIONS),
    SP_MSG_IDENTIFIER_PRESENT_CARD_AGAIN((byte)0x21, R.string.PRESENT_CARD_AGAIN),
    SP_MSG_IDENTIFIER_CLEAR((byte)0x1E, R.string.CLEAR),
    SP_MSG_IDENTIFIER_PROCESSING_ERROR((byte)0x0F, R.string.PROCESSING_ERROR),
    SP_MSG_IDENTIFIER_PROCESSING_UNLOCK_PHONE((byte)0x30, R.string.UNLOCK_PHONE);

    public final byte id;
    public final int string_id;

    SpinEMVMessageIdentifier(byte id, int string_id) {
        this.id = id;
        this.string_id = string_id;
    }

    /**
     * Unknown codes return SP_MSG_IDENTIFIER_NONE, the same constant as code 0x00, so the two
     * cases cannot be told apart here. Declaration order is not numeric (0x1E and 0x0F come late),
     * which affects ordinal() and values() but not this lookup.
     */
    public static SpinEMVMessageIdentifier valueOf(int i) {
        for (SpinEMVMessageIdentifier msgId : values()) {
            if (msgId.id == i)
                return msgId;
        }
        return SP_MSG_IDENTIFIER_NONE;
    }

    public int getStringId() {
        return string_id;
    }

    /** The name of the string resource this identifier shows, as the kernel SDK looks it up. */
    public String getStringName() {
        // Scans the public fields of R.string and returns the name of the first one whose int
        // equals string_id. If two fields share a value, the order that getFields returns decides
        // which name wins.
        for (java.lang.reflect.Field field : R.string.class.getFields()) {
            try {
                if (field.getInt(null) == string_id) return field.getName();
            } catch (IllegalAccessException ignored) {
            }
        }
        // Falls back to the enum constant's own name when no field matches.
        return name();
    }

}
