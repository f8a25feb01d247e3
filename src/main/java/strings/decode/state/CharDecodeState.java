package strings.decode.state;

/** Cursor of the string decoding in LayoutReceiptsBinding. */
public final class CharDecodeState {
    public int length;
    public int position;
}
