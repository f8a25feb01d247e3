/*
 * Decodes the alternate-interface byte of an outcome set: 0x00 is the only named code, and every
 * other value falls back to NOT_APPLICABLE.
 */
package io.weldaria.spin.msg;

public enum SpinEMVAltInterface {
    SP_MSG_ALT_INTERFACE_PRESENCE_CONTACT_CHIP((byte) 0x00),
    SP_MSG_ALT_INTERFACE_PRESENCE_NOT_APPLICABLE((byte) 0xF0);

    public final byte id;

    SpinEMVAltInterface(byte id) {
        this.id = id;
    }

    public static SpinEMVAltInterface valueOf(int i) {
        for (SpinEMVAltInterface e : values()) {
            if (e.id == i)
                return e;
        }
        return SP_MSG_ALT_INTERFACE_PRESENCE_NOT_APPLICABLE;

    }
}
