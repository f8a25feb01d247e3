package cipher.state.holder;

/** Cursor of the digraph string decoding in LayoutReceiptTransactionContactlessBinding. */
public final class DigraphState {
    public int position;
    public char first;
    public char second;
    public int firstRow;
    public int firstColumn;
    public int secondRow;
    public int secondColumn;
}
