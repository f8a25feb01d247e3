package cipher.state.holder;

/** Cursor of the block string decoding in LayoutReceiptTransactionHeaderBinding. */
public final class BlockState {
    public int position;
}
