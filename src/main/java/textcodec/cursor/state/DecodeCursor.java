package textcodec.cursor.state;

/** Cursor of AndroidDevice's table-string decoder. */
public final class DecodeCursor {
    public int position;
}
