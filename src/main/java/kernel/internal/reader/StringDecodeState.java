package kernel.internal.reader;

/** Cursor of WiseasyV2Device's string decoder: position, current char and rotation. */
public final class StringDecodeState {
    public int index;
    public char current;
    public int rotation;
}
