package app.crypto.cipher;

public class CharPermutation {
    public int count;
    public int mode;

    /**
     * Puts chars whose mask bit equals {@code bit} into the first four slots
     * (in order) and the remaining chars from slot four on. Once the back
     * slots are used up, chars go to the front slots again.
     */
    public static char[] permute(long mask, char[] chars, int bit) {
        int length = chars.length;
        char[] result = new char[length];
        int front = 0;
        int back = 4;
        for (int index = 0; index < chars.length; index++) {
            // For index 64 and up the shift count wraps modulo 64, so mask bits are reused.
            if ((((mask >>> index) & 1) == ((long) bit)) && front < 4) {
                result[front] = chars[index];
            } else {
                if (back < length) {
                    result[back] = chars[index];
                    back++;
                    continue;
                }
                // Reached only once back equals length; front is then below four, so no filled
                // slot is overwritten.
                result[front] = chars[index];
            }
            front++;
        }
        return result;
    }
}
