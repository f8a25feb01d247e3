package app.security.crypto;

public class RoundState {
    public int left;
    public int right;
    public int index;


    public static void reverseInts(int[] array) {
        for (int i = 0; i < array.length / 2; i++) {
            int temp = array[i];
            array[i] = array[array.length - i - 1];
            array[array.length - i - 1] = temp;
        }
    }


    public static int roundFunction(int r) {
        CipherTables tables = CipherTables.instance;
        return (((tables.sBoxes[0][(r >>> 24) & 0xFF] +
                tables.sBoxes[1][(r >>> 16) & 0xFF]) ^
                tables.sBoxes[2][(r >>> 8) & 0xFF]) +
                tables.sBoxes[3][r & 0xFF]);
    }
}
