package reader;

/** Loop state of KernelSDKDelegate's digraph string decoder. */
public class InternalReaderinitReader1 {
    public int position;
    public char first;
    public char second;
    public int firstRow;
    public int firstColumn;
    public int secondRow;
    public int secondColumn;
}
