/*
 * Mutable holder of two public ints and two public chars, with no logic.
 */
package app.crypto.cipher;

public class ReceiptBody {
    public int id;
    public int length;
    public char marker;
    public char separator;
}
