package cipher.decode.state;

/** Cursor of SunmiPayDevice's rotating string decoder: position, current char and rotation. */
public final class RotationCursor {
    public int index;
    public char current;
    public int rotation;
}
