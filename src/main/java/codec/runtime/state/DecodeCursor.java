package codec.runtime.state;

/** Loop cursor of MelveliaDevice's string decoder. */
public class DecodeCursor {
    public int index;
}
