/*
 * Mutable holder of five public ints and two public chars, with no logic.
 */
package app.crypto.cipher;

public class Receipts {
    public int code;
    public int id;
    public int length;
    public int offset;
    public char separator;
    public int start;
    public char symbol;
}
