package reader;

/** Holder of the table step that KernelSDKDelegate's digraph string decoder calls. */
public class InternalReader {
    /** Table step of the decoder; the decoder is not in the tree. */
    public static char decodeChar(char value) {
        throw new UnsupportedOperationException("hidden decoder not in the tree");
    }
}
