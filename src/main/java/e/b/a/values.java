/*
 * Holds a single public int field, with no behavior.
 */
package e.b.a;

public class values {
    public int channelValue;
}
