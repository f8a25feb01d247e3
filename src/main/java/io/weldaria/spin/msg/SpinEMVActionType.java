/*
 * Byte codes for action types, 0x00 to 0x05, with 0xFF as the fallback constant.
 */
package io.weldaria.spin.msg;

public enum SpinEMVActionType {
    SP_MSG_ACTION_SELECT_APPLICATION((byte) 0x00),
    SP_MSG_ACTION_CONFIRM_APPLICATION((byte) 0x01),
    SP_MSG_ACTION_SELECT_LANGUAGE((byte) 0x02),
    SP_MSG_ACTION_ENTER_ONLINE_PIN((byte) 0x03),
    SP_MSG_ACTION_ENTER_OFFLINE_PIN((byte) 0x04),
    SP_MSG_ACTION_VOICE_REFERRALS((byte) 0x05),
    SP_CONTACT_MSG_ACTION_NOT_APPLICABLE((byte) 0xFF);

    public final byte id;

    SpinEMVActionType(byte id) {
        this.id = id;
    }

    /**
     * id is a signed byte, so pass the raw byte. As an int, 255 matches nothing, though it still
     * lands on the fallback, so an unknown code cannot be told apart from a real 0xFF.
     */
    public static SpinEMVActionType valueOf(int i) {
        for (SpinEMVActionType e : values()) {
            if (e.id == i)
                return e;
        }
        return SP_CONTACT_MSG_ACTION_NOT_APPLICABLE;
    }
}
