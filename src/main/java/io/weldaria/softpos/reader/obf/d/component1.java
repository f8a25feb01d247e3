/*
 * Builds a new char array in which elements whose seed bit equals mode fill the first four slots,
 * while the others fill the slots from index four onward.
 */
package io.weldaria.softpos.reader.obf.d;

public class component1 {

    public int first;
    public int second;

    public static char[] permute(long seed, char[] data, int mode) {
        char[] result = new char[data.length];
        int i = 0, j = 4;

        for (int k = 0; k < data.length; k++) {
            boolean flag = ((seed >>> k) & 1) == mode;

            // Example: seed 0b0101, mode 1 and "abcdef" give "acefbd"; arrays shorter than four
            // come back unchanged.
            if ((flag && i < 4) || (j >= data.length)) {
                result[i++] = data[k];
            } else {
                result[j++] = data[k];
            }
        }

        return result;
    }
}
