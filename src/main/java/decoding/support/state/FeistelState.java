package decoding.support.state;

/** Block state of CellInfo's block decoder: the position and the two halves. */
public class FeistelState {
    public int index;
    public int left;
    public int right;

    /** Reverses the round keys in place (the tree's e.b.a.InternalReaderclose1.reverseArray). */
    public static void flipSubkeys(int[] keys) {
        e.b.a.InternalReaderclose1.reverseArray(keys);
    }

    /** Round function of the block decoder (the tree's e.b.a.InternalReaderclose1.sboxRound). */
    public static int roundFunction(int value) {
        return e.b.a.InternalReaderclose1.sboxRound(value);
    }
}
