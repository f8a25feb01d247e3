package reader;

/** Cursor of the key-stream string decoder (DspreadReader.USBClass): position and mixed key char. */
public class ReaderCursor {
    public int index;
    public char result;

    /** Read index of the key stream; part of the hidden decoder. */
    public static int nextKeyIndex(Object cursor) {
        throw new UnsupportedOperationException("hidden decoder not in the tree");
    }
}
