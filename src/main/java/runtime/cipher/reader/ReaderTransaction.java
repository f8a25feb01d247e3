package runtime.cipher.reader;

/** Loop state of KernelUiMessageKt's string decoder: the key and the position. */
public class ReaderTransaction {
    public int key;
    public int index;
}
