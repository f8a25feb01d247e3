package nfc.reader.runner;

/** Loop state of CellInfoList's string decoder: position, current char and rotation. */
public class InternalReadernfcCommunicationRunner1 {
    public int index;
    public char value;
    public int shift;
}
