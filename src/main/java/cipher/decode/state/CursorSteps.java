package cipher.decode.state;

/** Holder of the block step of SunmiPayDevice's block-cipher string decoder. */
public final class CursorSteps {
    private CursorSteps() {
    }

    /** Moves to the next block; part of the hidden decoder. */
    public static void advance(Object cursor, Object next) {
        throw new UnsupportedOperationException("hidden decoder not in the tree");
    }
}
