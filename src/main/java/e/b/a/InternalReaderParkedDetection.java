/*
 * Plain holder of four public int fields, with no behavior.
 */
package e.b.a;

public class InternalReaderParkedDetection {
    public int parkedX;
    public int parkedY;
    public int index;
    public int seed;
}
