package support.text.cipher;

/** Block halves and cursor of the string decoding in LayoutReceiptContentBinding. */
public final class FeistelState {
    public int index;
    public int left;
    public int right;

    public static void permuteKeys(int[] roundKeys) {
        throw new UnsupportedOperationException("hidden decoder not in the tree");
    }

    public static int roundFunction(int half) {
        throw new UnsupportedOperationException("hidden decoder not in the tree");
    }
}
