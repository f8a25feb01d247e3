/*
 * Holds a single public int field and has no behavior.
 */
package e.b.a;

public class valueOf 
{
    public int heldValue;
}
