package cipher.decode.state;

/** Cursor of the long-keyed string decoder of SunmiPayDevice's card callback. */
public final class LongCursor {
    public int index;
}
