package e.b.a;

public class InternalReaderclose1 {public static void reverseArray(int[] array) {
    for (int i = 0; i < array.length / 2; i++) {
        int temp = array[i];
        array[i] = array[array.length - i - 1];
        array[array.length - i - 1] = temp;
    }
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

}
