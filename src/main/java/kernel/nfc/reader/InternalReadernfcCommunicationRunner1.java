package kernel.nfc.reader;

/** Loop state of the string decoder of Vibrator: position, current char and rotation. */
public class InternalReadernfcCommunicationRunner1 {
    public int loopIndex;
    public int currentChar;
    public int shift;
}
