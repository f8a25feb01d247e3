package e.b.a;

/** Holder of the S-box rows that InternalReaderclose1.sboxRound reads; the rows are not in the tree. */
public class EmvKt {
    public static EmvKt instance = new EmvKt();
    public int[][] rows;
}
