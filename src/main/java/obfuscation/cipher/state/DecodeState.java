package obfuscation.cipher.state;

/** Cursor of the string decoding in LayoutCardSchemeDetailsBinding. */
public final class DecodeState {
    public int length;
    public int index;
}
