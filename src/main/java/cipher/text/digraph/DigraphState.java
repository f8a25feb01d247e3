package cipher.text.digraph;

/** Cursor of KozenReader's digraph string decoder: position, the char pair and its cells. */
public final class DigraphState {
    public int index;
    public char first;
    public char second;
    public int row;
    public int col;
    public int firstRow;
    public int secondRow;
}
