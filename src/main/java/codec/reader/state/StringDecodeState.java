package codec.reader.state;

/** Cursor of UrovoDevice's position-keyed string decoder: position and offset past the key chars. */
public final class StringDecodeState {
    public int position;
    public int offset;

    /** Expands the key and the cipher text into the working buffer; part of the hidden decoder. */
    public static char[] unpack(long key, char[] text, int length) {
        throw new UnsupportedOperationException("hidden decoder not in the tree");
    }
}
