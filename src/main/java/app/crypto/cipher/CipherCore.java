package app.crypto.cipher;

public class CipherCore {
    /**
     * Runs the Feistel rounds on one block; for decryption the subkey array
     * is reversed before and restored after. Writes the two output halves to {@code out}.
     */
    public static void processBlock(int left, int right, boolean encrypt, int rounds, int[] subkeys, int[][] sBoxes, int[] out) {
        if (!encrypt) {
            reverse(subkeys);
        }
        int round = 0;
        while (round < rounds) {
            int mixed = left ^ subkeys[round];
            // The unsigned shift already yields 0 to 255, so no mask is needed.
            int sum = sBoxes[0][mixed >>> 24] + sBoxes[1][(mixed >>> 16) & 255];
            // Evaluates as right ^ ((S2 ^ sum) + S3).
            left = right ^ (sBoxes[2][(mixed >>> 8) & 255] ^ sum) + sBoxes[3][mixed & 255];
            round++;
            right = mixed;
        }
        int outRight = left ^ subkeys[subkeys.length - 2];
        int outLeft = right ^ subkeys[subkeys.length - 1];
        if (!encrypt) {
            reverse(subkeys);
        }
        out[0] = outLeft;
        out[1] = outRight;
    }

    private static void reverse(int[] values) {
        for (int i = 0; i < values.length / 2; i++) {
            int tmp = values[i];
            values[i] = values[(values.length - i) - 1];
            values[(values.length - i) - 1] = tmp;
        }
    }
}
