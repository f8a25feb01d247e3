/*
 * Holds three int fields plus two static helpers: an in-place array reversal and a byte-wise
 * lookup through four substitution boxes kept in the shared CipherState instance.
 */
package app.crypto.cipher;

public class BlockCipherTables {
    public int first;
    public int second;
    public int third;

    public static void reverse(int[] values) {
        // Swaps mirrored pairs up to the midpoint, so an odd-length array keeps its middle
        // element.
        for (int i = 0; i < values.length / 2; i++) {
            int tmp = values[i];
            values[i] = values[(values.length - i) - 1];
            values[(values.length - i) - 1] = tmp;
        }
    }

    /** Round function over the four substitution boxes of the shared cipher state. */
    public static int substitute(int half) {
        CipherState s = CipherState.instance;
        // Bytes of half, high to low, index boxes 0 to 3: (b0 + b1) ^ b2, then + b3, with int
        // overflow wrapping.
        return ((s.sBoxes[0][(half >>> 24) & 255] + s.sBoxes[1][(half >>> 16) & 255]) ^ s.sBoxes[2][(half >>> 8) & 255]) + s.sBoxes[3][half & 255];
    }
}
