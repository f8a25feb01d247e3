/*
 * Holds exactly four bytes, rejecting null or other lengths when constructed, and hands out the
 * stored array through getBytes.
 */
package io.weldaria.spin.rand;

public class UPN {
    private static int opaqueCounter = 1;
    private static int opaqueState;

    private UPN() {}

    public byte[] getBytes(){
        int zero = 2 % 2;
        int step = opaqueCounter + 71;
        int state = opaqueState = step % 128;
        int parity = step % 2;
        // The stored array itself is returned, so writes to it change this UPN.
        final byte[] h = bytes;
        int next = state + 31;
        opaqueCounter = next % 128;
        int nextParity = next % 2;
        return h;
    }
    public UPN(final byte[] upn)
    {
        if (upn == null || upn.length != 4)
        {
            final IllegalArgumentException e = new IllegalArgumentException();
            throw e;
        }
        bytes = upn;
    }

    private byte[] bytes;

}
