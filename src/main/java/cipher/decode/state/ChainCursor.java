package cipher.decode.state;

/** Cursor of SunmiPayDevice's table-string decoder. */
public final class ChainCursor {
    public int index;
}
