package decoder.cipher.state;

/** Cursor of FeitianOnCardSearch's table-string decoder. */
public final class DecodeCursor {
    public int index;
}
