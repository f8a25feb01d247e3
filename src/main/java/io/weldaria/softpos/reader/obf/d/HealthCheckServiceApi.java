/*
 * Runs a keyed 64-bit Feistel transform on two 32-bit halves, using a subkey array and four
 * byte-indexed mixing tables; the reverse direction is the same routine with the subkeys reversed.
 */
package io.weldaria.softpos.reader.obf.d;

public class HealthCheckServiceApi {

    /**
     * Runs the Feistel rounds over one 64-bit block; the subkeys are used in reverse order when not going forward.
     */
    public static void encryptBlock(
            int inLeft,
            int inRight,
            boolean forward,
            int round,
            int[] subkeys,
            int[][] mixer,
            int[] outBlock
    ) {
        // Reverses the caller's array in place, and the matching reversal after the loop restores
        // it; subkeys must hold at least round entries, and the final two in the current order are
        // applied after the loop.
        if (!forward) {
            reverse(subkeys);
        }

        for (int k = 0; k < round; k++) {
            int mix = subkeys[k] ^ inLeft;
            // Round function: splits mix into four bytes, high byte first, each indexing its own
            // table, so mixer needs four rows of at least 256 entries.
            inLeft = inRight ^ (((
                    mixer[0][mix >>> 24 & 0xFF]
                            + mixer[1][mix >>> 16 & 0xFF]
            ) ^ mixer[2][mix >>> 8 & 0xFF])
                    + mixer[3][mix & 0xFF]);
            inRight = mix;
        }

        int mix = subkeys[subkeys.length - 2] ^ inLeft;
        inRight ^= subkeys[subkeys.length - 1];


        if (!forward) {
            reverse(subkeys);
        }


        // Halves are written in swapped order, undoing the exchange made by the last round.
        outBlock[0] = inRight;
        outBlock[1] = mix;
    }


    private static void reverse(int[] vals) {
        for (int i = 0; i < vals.length / 2; i++) {
            int temp = vals[i];
            vals[i] = vals[vals.length - 1 - i];
            vals[vals.length - 1 - i] = temp;
        }
    }

}
