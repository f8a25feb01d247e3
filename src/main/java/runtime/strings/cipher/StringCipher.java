package runtime.strings.cipher;

/** Steps of the string cipher that DspreadReader's hidden strings use; the decoder is not in the tree. */
public final class StringCipher {
    private StringCipher() {
    }

    public static char decodeChar(int value, int offset, long key) {
        throw new UnsupportedOperationException("hidden decoder not in the tree");
    }

    public static void advance(Object state, Object next) {
        throw new UnsupportedOperationException("hidden decoder not in the tree");
    }
}
