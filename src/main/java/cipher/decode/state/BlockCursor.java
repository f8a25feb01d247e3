package cipher.decode.state;

/** Block state of SunmiPayDevice's block-cipher string decoder: position and the two halves. */
public final class BlockCursor {
    public int index;
    public int left;
    public int right;

    /** Key-schedule step of the decoder; part of the hidden decoder. */
    public static void swapKeyOrder(int[] keys) {
        throw new UnsupportedOperationException("hidden decoder not in the tree");
    }

    /** Round function of the decoder; part of the hidden decoder. */
    public static int roundFunction(int half) {
        throw new UnsupportedOperationException("hidden decoder not in the tree");
    }
}
