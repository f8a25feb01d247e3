package decoder.support.state;

/** Cursor of the pairwise string decoding in ActivityTransactionReceiptBinding. */
public final class PairDecodeState {
    public int position;
    public char first;
    public char second;
    public int firstRow;
    public int firstColumn;
    public int secondRow;
    public int secondColumn;
}
