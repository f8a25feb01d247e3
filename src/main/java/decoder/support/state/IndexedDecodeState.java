package decoder.support.state;

/** Cursor of the indexed string decoding in ActivityReconciliationReceiptBinding. */
public final class IndexedDecodeState {
    public int count;
    public int length;
}
