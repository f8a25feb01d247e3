/*
 * Mutable holder for a single public int, with no methods or checks.
 */
package app.crypto.cipher;

public class ReceiptContent {
    public int value;
}
