/*
 * Mutable holder for two public ints, with no methods or validation.
 */
package app.crypto.cipher;

public class ReceiptMessage {
    public int code;
    public int size;
}
