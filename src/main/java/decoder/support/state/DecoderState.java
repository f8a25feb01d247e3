package decoder.support.state;

/** Cursor of the string decoding in LayoutReconcilHeaderBinding. */
public final class DecoderState {
    public int length;
    public int position;
}
