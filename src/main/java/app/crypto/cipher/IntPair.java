/*
 * Holds two public mutable ints with no methods; callers set and read them directly.
 */
package app.crypto.cipher;

public class IntPair {
    public int first;
    public int second;
}
