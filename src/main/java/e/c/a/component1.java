/*
 * Holds two public char fields and two public int fields, with no behaviour.
 */
package e.c.a;

public class component1 {
    public char delimiter;
    public int count;
    public int index;
    public char separator;
}
