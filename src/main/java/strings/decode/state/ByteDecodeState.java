package strings.decode.state;

/** Cursor of the string decoding in LayoutReceiptTransactionMessageBinding. */
public final class ByteDecodeState {
    public int index;
    public int counter;
    public char current;
    public char previous;
}
