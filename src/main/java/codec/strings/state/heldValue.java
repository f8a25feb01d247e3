package codec.strings.state;

/** Cursor of KozenDevice's table-string decoder. */
public final class heldValue {
    public int position;
}
