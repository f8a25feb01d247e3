package cipher.runtime.state;

/** Loop state of KernelLogger's string decoder. */
public class InternalReadercancelReading1 {
    public int index;
}
