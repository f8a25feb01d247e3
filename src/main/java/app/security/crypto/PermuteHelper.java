package app.security.crypto;

public class PermuteHelper {

    public int maskValue;
    public int offset;

    /**
     * Reorders {@code origin}: up to four entries whose bit at their index in {@code information}
     * equals {@code bitValue} are placed in result[0..4); all other entries are placed starting at
     * result[4]. Once that second region is full, the remaining entries follow the first group.
     *
     * @param information bitmask used to check each element's bit at its index
     * @param origin      source array to permute
     * @param bitValue    expected bit value to match (0 or 1)
     * @return new char[] containing the permuted characters
     */
    public static char[] permuteChars(long information, char[] origin, int bitValue) {
        final int total = origin.length;
        char[] output = new char[total];

        int writePos = 0;            // index for the first group (bit == bitValue)
        int secondaryStart = 4;      // the second group always starts at index 4
        int secondaryPos = secondaryStart; // next position for the secondary group

        for (int i = 0; i < origin.length; i++) {
            // extract bit i from information
            long shifted = information >>> i;
            int bit = (int) (shifted & 1L);

            if (bit == bitValue && writePos < 4) {
                // up to 4 slots for this group
                output[writePos] = origin[i];
                writePos++;
                continue;
            }

            // If the other group has room starting at secondaryStart, place there.
            if (secondaryPos < total) {
                output[secondaryPos] = origin[i];
                secondaryPos++;
                continue;
            }

            // Second region is full; continue after the first group
            output[writePos] = origin[i];
            writePos++;
        }

        return output;

    }


}
