package support.text.cipher;

/** Cursor of the string decoding in LayoutReceiptTransactionBodyBinding. */
public final class XorCipherState {
    public int index;
    public int offset;

    public static char[] transform(long key, char[] chars, int length) {
        throw new UnsupportedOperationException("hidden decoder not in the tree");
    }
}
