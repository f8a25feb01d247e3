package app.security.crypto;

public class FeistelCipher {

    public FeistelCipher() {

    }


    public static void cryptBlock(int left, int right, boolean decrypting, int totalRounds, int[] subKeys, int[][] sBoxes, int[] output) {

        // Reverse subKeys unless decrypting
        if (!decrypting) {
            reverseWords(subKeys);
        }

        for (int round = 0; round < totalRounds; round++) {
            int temp = left ^ subKeys[round];
            int sumValue =
                    ((sBoxes[0][(temp >>> 24) & 0xFF] +
                            sBoxes[1][(temp >>> 16) & 0xFF]) ^
                            sBoxes[2][(temp >>> 8) & 0xFF]) +
                            sBoxes[3][temp & 0xFF];
            left = right ^ sumValue;
            right = temp;
        }

        // Swap left/right and apply final subKeys
        int finalLeft = right ^ subKeys[subKeys.length - 1];
        int finalRight = left ^ subKeys[subKeys.length - 2];

        // Restore the previous subKeys order
        if (!decrypting) {
            reverseWords(subKeys);
        }

        output[0] = finalLeft;
        output[1] = finalRight;
    }

    /**
     * Reverses the order of elements in an integer array.
     */
    private static void reverseWords(int[] words) {
        for (int i = 0; i < words.length / 2; i++) {
            int tmp = words[i];
            words[i] = words[words.length - i - 1];
            words[words.length - i - 1] = tmp;
        }
    }
}
