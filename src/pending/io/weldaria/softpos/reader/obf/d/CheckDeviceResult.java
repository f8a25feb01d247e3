package io.weldaria.softpos.reader.obf.d;

public class CheckDeviceResult {

    public int value;
    public int total;
    public int index;



    /**
     * Reverses the ordering of elements in the given array of ints.
     */
    public static void reverse(int[] vals) {
        for (int i = 0; i < vals.length / 2; i++) {
            int temp = vals[i];
            vals[i] = vals[vals.length - 1 - i];
            vals[vals.length - 1 - i] = temp;
        }
    }

    /**
     * Substitutes each byte of the 32-bit input with its mapping in the 4 substitution tables and combines the results into a 32-bit output.
     */
    public static int substitute(int n) {
        return
            (healthCheck.instance.sBoxes[0][n >>> 24 &       0xFF] +
             healthCheck.instance.sBoxes[1][n >>> 16 &       0xFF] ^
             healthCheck.instance.sBoxes[2][n >>>  8 &       0xFF]) +
             healthCheck.instance.sBoxes[3][n        &       0xFF];
    }

}
