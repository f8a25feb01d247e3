package codec.text.state;

/** Cursor of WiseasyV2Reader's relative string decoder: position, current and previous char, count. */
public final class DecodeState {
    public int index;
    public char current;
    public char previous;
    public int count;
}
