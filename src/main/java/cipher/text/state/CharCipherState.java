package cipher.text.state;

/** Loop state of KernelConfigResult's string decoder: position, current char and rotation. */
public class CharCipherState {
    public int index;
    public char currentChar;
    public int shift;
}
