/*
 * Plain holder of one char and two int public fields.
 */
package e.b.a;

public class InternalReaderclearTransaction21 {
    public char clearFlag;
    public int		clearCount;
    public int		clearStatus;
}
