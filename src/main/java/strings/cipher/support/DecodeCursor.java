package strings.cipher.support;

/** Cursor of Emv.kt's keyed string decoder: the position and the offset past the key block. */
public class DecodeCursor {
    public int index;
    public int offset;

    /** Key-block setup of the decoder; the decoder is not in the tree. */
    public static char[] prepare(long key, char[] chars, int offset) {
        throw new UnsupportedOperationException("hidden decoder not in the tree");
    }
}
