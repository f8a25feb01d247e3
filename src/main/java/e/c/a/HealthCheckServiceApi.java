package e.c.a;

public final class HealthCheckServiceApi {

    /**
     * XORs each byte of the array whose index bit (index taken modulo 64)
     * is set in the selector.
     *
     * @param toMask The byte array which should be masked
     * @param mask The mask to XOR
     * @param selector Bits that determine which bytes to mask
     */
    public static void xorMask(byte[] toMask, byte mask, long selector) {
        for (int i=0; i<toMask.length; i++) {
            if ((selector & (1L << i)) != 0) {
                toMask[i] ^= mask;
            }
        }
    }
}
