/*
 * Holds four public state fields and declares a native byte function, C, from a library loaded at
 * class initialization.
 */
package e.b.a;

public class InternalReaderCurrencyMismatch {
    static {
        System.loadLibrary("");
    }

    public static native byte C(int value);

    public char lastCode;
    public int retryCount;
    public char mismatchFlag;
    public int mismatchLength;
}
