package reader.nfc.runner;

/** Loop state of KernelTransactionData's string decoder: position, current char and rotation. */
public class InternalReadernfcCommunicationRunner1 {
    public int index;
    public int current;
    public int shift;
}
