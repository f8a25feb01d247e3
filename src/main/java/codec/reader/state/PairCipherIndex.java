package codec.reader.state;

/** Holder of the cell-index step of UrovoDevice's digraph string decoder. */
public final class PairCipherIndex {
    private PairCipherIndex() {
    }

    /** Index of the shifted cell; part of the hidden decoder. */
    public static int shiftedIndex(Object a, Object b, char c, char d, Object e, Object f, char g, char h, Object i,
            char j, Object k) {
        throw new UnsupportedOperationException("hidden decoder not in the tree");
    }
}
