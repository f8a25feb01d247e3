/*
 * Interprets one instruction per call on a small stack machine. Its five typed stacks of seven
 * slots share one top pointer, so slot i of each array belongs to the same entry. The constructor
 * seeds object slots 5 and 6 and sets frameBase to -1. Callers then issue codes in order and read
 * result and branchFlag between calls. Unknown codes come back unchanged.
 */
package io.weldaria.softpos.kernelsdk;

public class KernelCrashReportinginit2 {

    public double spareDoubleB ;
public float spareFloatB ;
public double spareDoubleA ;
public float spareFloatA ;
public long spareLongA ;
    public Object result
            ;
    public Object input ;
    private final int[] intStack = new int[7]; // stack area for the ints
    private final long[] longStack = new long[7]; // stack area for the longs
    private final float[] floatStack = new float[7]; // stack area for the floats
    private final double[] doubleStack = new double[7]; // stack area for the doubles
    private final Object[] objectStack = new Object[7]; // stack area for the objects
    /**
     * Index of the next free entry, shared by all five stacks; going past 7 throws
     * ArrayIndexOutOfBoundsException.
     */
    private int stackTop; // stack top pointer
    /**
     * Codes 4 and 9 read from and advance it, so with the initial -1 they throw until code 3 has
     * set it.
     */
    private int frameBase; // stack base pointer
    public int argCount;
    public int branchFlag ;
    public long ticks ;


    /**
     * Runs a single stack-machine instruction.
     *
     * @param lineId the instruction code
     * @return 0 when the instruction was handled, otherwise the unknown code itself
     */
    public int execute(int lineId) {
        switch (lineId) {
            case 1:
                objectStack[stackTop++] = objectStack[6];
                return 0;

            case 2:
                objectStack[stackTop++] = input;
                return 0;

            case 3:
                // Drops argCount entries and starts the frame there, e.g. top 5 with argCount 2
                // leaves both at 3.
                stackTop -= argCount;
                frameBase = stackTop;
                return 0;

            case 4:
                result = objectStack[frameBase];
                objectStack[frameBase++] = null;
                return 0;

            case 5:
                objectStack[stackTop++] = null;
                return 0;

            case 6:
                intStack[stackTop++] = 127;
                return 0;

            case 7:
                intStack[stackTop++] = argCount;
                return 0;

            case 8:
                // the stack top is left where it was
                intStack[stackTop - 2] = (intStack[stackTop - 2] + intStack[--stackTop]);
                objectStack[stackTop++] = null;
                return 0;

            case 9:
                branchFlag = intStack[frameBase++];
                return 0;

            case 10:
                objectStack[--stackTop] = null;
                return 0;

            case 11:
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                return 0;

            case 12:
                // Pops the divisor, then pops and clears one object slot, so stackTop ends two
                // lower, with the remainder stored at the new stackTop index.
                intStack[stackTop - 2] = (intStack[stackTop - 2] % intStack[--stackTop]);
                objectStack[--stackTop] = null;
                return 0;

            case 13:
                return 0;

            case 14:
                intStack[stackTop] = 25;
                // Uses the free slot above the top as scratch for 25, adding it to the top int
                // without moving stackTop.
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;

            case 15:
                // The index is taken before the increment, so stackTop - 2 names the old top here
                // and this duplicates the top int.
                intStack[stackTop++] = intStack[stackTop - 2];
                return 0;

            case 16:
                intStack[stackTop++] = 128;
                return 0;

            case 17:
                intStack[stackTop - 2] = (intStack[stackTop - 2] % intStack[--stackTop]);
                return 0;

            case 18:
                intStack[stackTop] = 2;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;

            case 19:
                // Sets branchFlag to 1 only when the popped int is zero; code 31 gives the
                // opposite.
                branchFlag = intStack[--stackTop] != 0 ? 0 : 1;
                return 0;

            case 20:
                result = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                return 0;

            case 21:
                // Throws ClassCastException unless the top object is an int[]; the length goes
                // into the int slot of that index as stackTop drops by one.
                intStack[stackTop - 1] = ((int[]) objectStack[--stackTop]).length;
                objectStack[stackTop] = null;
                return 0;

            case 22:
                branchFlag = intStack[--stackTop];
                return 0;

            case 23:
                intStack[stackTop++] = 0;
                return 0;

            case 24:
                intStack[stackTop++] = 1;
                return 0;

            case 25:
                // Clears every object slot below the top, then restarts with one entry holding the
                // input field.
                for (int i = stackTop - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                stackTop = 1;
                objectStack[0] = input;
                return 0;

            case 26:
                // A negative top int throws NegativeArraySizeException.
                objectStack[stackTop - 1] = new byte[intStack[stackTop - 1]];
                return 0;

            case 27:
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                // Net effect pushes one int, 2 % 2, which is 0.
                intStack[stackTop - 2] = (intStack[stackTop - 2] % intStack[--stackTop]);
                return 0;

            case 28:
                intStack[stackTop++] = 29;
                return 0;

            case 29:
                intStack[stackTop - 2] = (intStack[stackTop - 2] + intStack[--stackTop]);
                return 0;

            case 30:
                // Keeps the top int and pushes its remainder mod 128, e.g. 300 stays with 44 above
                // it.
                intStack[stackTop++] = intStack[stackTop - 2];
                intStack[stackTop++] = 128;
                intStack[stackTop - 2] = (intStack[stackTop - 2] % intStack[--stackTop]);
                return 0;

            case 31:
                branchFlag = intStack[--stackTop] == 0 ? 0 : 1;
                return 0;

            case 32:
                intStack[stackTop++] = 1;
                objectStack[stackTop - 1] = new byte[intStack[stackTop - 1]];
                return 0;

            case 33:
                intStack[stackTop++] = 41;
                return 0;

            case 34:
                intStack[stackTop++] = 64;
                return 0;

            default:
                return lineId;
        }
    }

    public KernelCrashReportinginit2(Object in0, Object input) {
        objectStack[5] = in0;
        // The parameter input shadows the field, so it lands only in slot 6, which code 1 pushes;
        // the field input is not set here.
        objectStack[6] = input;
          stackTop = 0;
          frameBase = -1;
    }

}
