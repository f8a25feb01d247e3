package e.b.a;

public class InternalReadercancelReading1 {
    static {
        System.loadLibrary("");
    }

    public static native int c(Object key, Object salt, int iterationCount, int derivedKeyIndex, Object version, Object text, int outputIndex, int outputLen, Object originalDigest, int digestLen, Object currentProcessedDigest);
    public int cancelState;
}
