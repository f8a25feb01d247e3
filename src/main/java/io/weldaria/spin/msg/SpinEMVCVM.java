/*
 * Decodes the CVM byte of an outcome set into one of four codes, 0x00 to 0x30 in steps of 0x10;
 * any other value, including 0xF0, yields SP_MSG_CVM_NOT_APPLICABLE.
 */
package io.weldaria.spin.msg;

public enum SpinEMVCVM {
    SP_MSG_CVM_NO_CVM((byte)0x00),
    SP_MSG_CVM_OBTAIN_SIGNATURE((byte)0x10),
    SP_MSG_CVM_OBTAIN_ONLINE((byte)0x20),
    SP_MSG_CVM_CONFIRMATION_CODE((byte)0x30),
    SP_MSG_CVM_NOT_APPLICABLE((byte)0xF0);

    public final byte id;

    SpinEMVCVM(byte id)
    {
        this.id = id;
    }
    public static SpinEMVCVM valueOf(int i)
    {
        for(SpinEMVCVM s : values())
        {
            if(s.id == i)
                return s;
        }
        return SP_MSG_CVM_NOT_APPLICABLE;
    }
}
