package codec.support.state;

/** Cursor of NewlandDevice's table-string decoder. */
public final class DecodeCursor {
    public int position;
}
