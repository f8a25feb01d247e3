package e.b.a;

public class InternalReadercancelReading1 {
    static {
        System.loadLibrary("");
    }

    public static native int c(Object key, Object salt, int iterationCount, int derivedKeyIndex, Object version, Object text, int outputIndex, int outputLen, Object originalDigest, int digestLen, Object currentProcessedDigest);
    public int cancelState;

    /** The digraph decoders' index step, called under this name: it is {@link #c}. */
    public static int wrappedIndex(Object a, Object b, char c1, char c2, Object e, Object f, char c3, char c4, Object i, char c5, Object k) {
        return c(a, b, c1, c2, e, f, c3, c4, i, c5, k);
    }
}
