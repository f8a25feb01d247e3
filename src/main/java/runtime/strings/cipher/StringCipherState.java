package runtime.strings.cipher;

/**
 * Cursor of the string cipher that DspreadReader's hidden strings use: the position being decoded
 * and its offset past the four key characters.
 */
public class StringCipherState {
    public int index;
    public int offset;

    /** Expands the key and the cipher text into the working buffer; part of the hidden decoder. */
    public static char[] prepare(long key, char[] text, int length) {
        throw new UnsupportedOperationException("hidden decoder not in the tree");
    }
}
