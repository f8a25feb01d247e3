/*
 * Runs a Feistel block transform over two 32-bit halves, using a key array and four 256-entry
 * S-box tables, and declares a native routine whose library loads when the class initializes. For
 * decryption, processBlock reverses the caller's key array in place before the rounds and reverses
 * it back afterward.
 */
package e.b.a;

public class InternalReaderCompanion {
    /**
     * Swaps mirrored pairs in place, so the middle element of an odd-length array stays put.
     */
    private static void reverseInts(int theInts[]) {
        for (int i = 0; i < theInts.length / 2; i++) {
            int temp = theInts[i];
            theInts[i] = theInts[theInts.length - i - 1];
            theInts[theInts.length - i - 1] = temp;
        }
    }

    public static native void n(Object data, Object keyExpressions);

    /** The decoders' loop step, called under this name by the device decoders: it is {@link #n}. */
    public static void advance(Object first, Object second) {
        n(first, second);
    }

    static {
        System.loadLibrary("");
    }

    public static void processBlock(int L, int R, boolean encrypting,
                                    int totalRounds, int encryptionKeys[], int sBoxes[][], int output[])
    {

        if (encrypting == false) {
            reverseInts(encryptionKeys);
        }

        int idx = 0;
        int tmp = 0;

        // Feistel rounds with an S-box round function
        for (int i = 0; i < totalRounds; i++) {
            // Each round uses the next key word in order, so encryptionKeys needs at least
            // totalRounds entries or this throws ArrayIndexOutOfBoundsException.
            tmp = L ^ encryptionKeys[idx++];
            // The S-box entries for the top two bytes are added, the third byte's entry is XORed,
            // and the low byte's entry is added, all wrapping modulo 2^32.
            int f = sBoxes[0][(int)((tmp>>>24)&0xFF)] + sBoxes[1][(int)((tmp>>>16)&0xFF)];
            f ^= sBoxes[2][(int)((tmp>>> 8)&0xFF)];
            f += sBoxes[3][(int)((tmp     )&0xFF)];
            L = R ^ f;
            R = tmp;
        }

        L ^= encryptionKeys[encryptionKeys.length - 2];
        R ^= encryptionKeys[encryptionKeys.length - 1];
        if (encrypting == false) {
            reverseInts(encryptionKeys);
        }

        // The halves go out swapped, R first, which undoes the exchange done by the last round.
        output[0] = R;
        output[1] = L;
    }

}
