package strings.cipher.support;

/** Holder of the character step of Emv.kt's keyed string decoder. */
public class CharDecoder {
    /** Character step of the decoder; the decoder is not in the tree. */
    public static char decodeChar(int value, int offset, long key) {
        throw new UnsupportedOperationException("hidden decoder not in the tree");
    }

    /** Position step of the decoder; the decoder is not in the tree. */
    public static void advance(Object from, Object to) {
        throw new UnsupportedOperationException("hidden decoder not in the tree");
    }
}
