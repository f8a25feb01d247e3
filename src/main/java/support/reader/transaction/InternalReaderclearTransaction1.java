package support.reader.transaction;

/** Cursor of MelveliaReader's char-mixing string decoder: its key and position. */
public final class InternalReaderclearTransaction1 {
    public int key;
    public int index;
}
