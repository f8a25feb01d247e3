package cipher.decode.state;

/** Cursor of the pairwise string decoder of SunmiPayDevice's card callback. */
public final class PairCursor {
    public int index;
}
