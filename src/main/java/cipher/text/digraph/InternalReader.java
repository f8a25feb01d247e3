package cipher.text.digraph;

/** Holder of the table step of KozenReader's digraph string decoder. */
public final class InternalReader {
    private InternalReader() {
    }

    /** Maps one table char; part of the hidden decoder. */
    public static char mapChar(char value) {
        throw new UnsupportedOperationException("hidden decoder not in the tree");
    }
}
