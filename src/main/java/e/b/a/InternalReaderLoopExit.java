/*
 * Plain holder of public loop and exit state fields, with no behavior.
 */
package e.b.a;

public class InternalReaderLoopExit {

    public char exitFlag;
    public int loopIndex;
    public int loopLimit;
    public int exitStart;
    public int exitEnd;
    public char exitChar;
    public int loopCount;
}
