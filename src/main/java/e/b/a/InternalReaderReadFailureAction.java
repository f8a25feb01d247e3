package e.b.a;

public class InternalReaderReadFailureAction {
    public int failureCode;
    public int failureCount;
    public int index;
    public int length;

    static {
        System.loadLibrary("");
    }

    public static native void u(Object first, Object second);

    /** The decoders' loop step, called under this name by the device decoders: it is {@link #u}. */
    public static void advance(Object first, Object second) {
        u(first, second);
    }
}
