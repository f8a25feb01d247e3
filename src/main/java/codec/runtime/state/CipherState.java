package codec.runtime.state;

/** Loop state of MsrCardHandler's keyed string decoder: the position and the last mixed key char. */
public class CipherState {
    public int index;
    public char output;
}
