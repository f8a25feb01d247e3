package e.b.a;

public class InternalReaderReadFailureAction {
    public int failureCode;
    public int failureCount;

    static {
        System.loadLibrary("");
    }

    public static native void u(Object first, Object second);
}
