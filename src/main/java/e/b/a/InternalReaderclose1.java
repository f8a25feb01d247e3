package e.b.a;

public class InternalReaderclose1 {public static void reverseArray(int[] array) {
    for (int i = 0; i < array.length / 2; i++) {
        int temp = array[i];
        array[i] = array[array.length - i - 1];
        array[array.length - i - 1] = temp;
    }
}
    /** The block decoders' key reversal, called under this name: it is {@link #reverseArray}. */
    public static void reorderKey(int[] array) {
        reverseArray(array);
    }

    /** The block decoders' round function, called under this name: it is {@link #sboxRound}. */
    public static int roundFunction(int sBox) {
        return sboxRound(sBox);
    }

    public static int sboxRound(int sBox) {
        EmvKt tables = EmvKt.instance;
        return (tables.rows[0][sBox >>> 24 & 255] + tables.rows[1][sBox >>> 16 & 255]
                ^ tables.rows[2][sBox >>> 8 & 255])
                + tables.rows[3][sBox & 255];
    }

    public int closeFlag;
    public int closeCount;
    public int closeIndex;
    public int index;
    public int left;
    public int right;

}
