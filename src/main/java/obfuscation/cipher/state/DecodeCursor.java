package obfuscation.cipher.state;

/** Cursor of the string decoding in LayoutMerchantInfoBinding. */
public final class DecodeCursor {
    public int index;
}
