package decoding.support.state;

/** Holder of the block step of CellInfo's block decoder. */
public class BlockCursor {
    /** Block step of the decoder; the decoder is not in the tree. */
    public static void nextBlock(Object from, Object to) {
        throw new UnsupportedOperationException("hidden decoder not in the tree");
    }
}
