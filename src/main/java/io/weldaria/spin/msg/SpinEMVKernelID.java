/*
 * Decodes the kernel ID, the second byte of every message that SpinEMVMessageSerialization reads.
 */
package io.weldaria.spin.msg;

public enum SpinEMVKernelID {
    CONTACT_KERNEL_ID((byte) 0x00),
    MASTERCARD_KERNEL_ID((byte) 0x02),
    VISA_KERNEL_ID((byte) 0x03),
    AMEX_KERNEL_ID((byte) 0x04),
    DISCOVER_KERNEL_ID((byte) 0x06),
    PURE_KERNEL_ID((byte) 0x2D),
    WELDARIA_KERNEL_ID((byte) 0x99),
    UNKNOWN_KERNEL_ID((byte) 0xFF);

    public final byte id;

    SpinEMVKernelID(byte id) {
        this.id = id;
    }

    /**
     * Matching uses the signed byte: the byte 0x99 matches WELDARIA_KERNEL_ID, but the int 153
     * does not and gives UNKNOWN_KERNEL_ID.
     */
    public static SpinEMVKernelID valueOf(int i) {
        for (SpinEMVKernelID e : values()) {
            if (e.id == i)
                return e;
        }
        return UNKNOWN_KERNEL_ID;
    }
}
