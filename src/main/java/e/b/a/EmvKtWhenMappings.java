/*
 * Plain holder of two char and two int public fields, with no behavior.
 */
package e.b.a;

public class EmvKtWhenMappings {
    public char mappingChar;
    public int mappingInt;
    public int index;
    public char result;
}
