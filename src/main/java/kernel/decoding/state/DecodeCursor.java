package kernel.decoding.state;

/** Loop cursor of Vas's field decoder. */
public class DecodeCursor {
    public int index;
}
