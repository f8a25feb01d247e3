package reader.decode.state;

/** Loop cursor of VasParser's string decoder. */
public class DecodeCursor {
    public int index;
}
