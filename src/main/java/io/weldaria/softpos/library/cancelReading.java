/*
 * A small stack interpreter: execute applies one opcode per call to five typed arrays that share
 * one depth index, stackTop, plus a frame pointer. The public fields act as registers. Callers set
 * localCount or currentObject before the opcodes that read them, and read boolResult or lastObject
 * afterwards. The constructor places three arguments in object slots 3 to 5, and opcodes 1, 7, 32
 * and 33 copy them onto the top.
 */
package io.weldaria.softpos.library;

public class cancelReading {
    /**
     * Every array is indexed by the same stackTop, so an int push and an object push use the same
     * depth. Going past six entries throws ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[6];
    private final long[] longStack = new long[6];
    private final float[] floatStack = new float[6];
    private final double[] doubleStack = new double[6];
    private final Object[] objectStack = new Object[6];
    public Object currentObject;
    public Object lastObject;
    public int localCount;
    public int boolResult;
    public long longRegister;
    public float floatRegister;
    public double doubleRegister;
    public long longAccumulator;
    public float floatAccumulator;
    public double doubleAccumulator;
    /**
     * stackTop is the next free slot. Pushing past depth 3 writes over the argument slots.
     */
    private int stackTop;
    /**
     * framePointer stays -1 until opcode 2 sets it. Opcodes 3 and 16 read from it before then only
     * at an invalid index.
     */
    private int framePointer;

    public cancelReading(Object arg0, Object arg1, Object arg2) {
        objectStack[3] = arg0;
        objectStack[4] = arg1;
        objectStack[5] = arg2;
        stackTop = 0;
        framePointer = -1;
    }

    // Runs a single opcode on the operand stacks; returns 0 when handled, otherwise the opcode itself.
    public int execute(int opcode) {
        switch (opcode) {
            case 1 :
                objectStack[stackTop++] = objectStack[3];
                break;

            case 2 :
                // Drops localCount entries and starts the frame at the new top. For example,
                // stackTop 4 with localCount 2 leaves both values at 2.
                framePointer = stackTop -= localCount;
                break;

            case 3 :
                // Reads the frame slot, advances past it and clears it, so the array keeps no
                // reference to the object.
                lastObject = objectStack[framePointer++];
                objectStack[framePointer - 1] = null;
                break;

            case 4 :
                objectStack[stackTop++] = currentObject;
                break;

            case 5 :
                // Pops the top object, sets boolResult to 1 when it is non-null, and clears the
                // slot.
                boolResult = objectStack[--stackTop] == null? 0 : 1;
                objectStack[stackTop] = null;
                break;

            case 6 :
                objectStack[stackTop] = objectStack[stackTop - 1];
                stackTop++;
                break;

            case 7 :
                objectStack[stackTop++] = objectStack[4];
                break;

            case 8 :
                objectStack[--stackTop] = null;
                break;

            case 9 :
                lastObject = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                break;

            case 10 :
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                // Pushes 2 and 2 and then folds them into 2 % 2, so the net effect is one pushed
                // 0.
                intStack[stackTop - 2] = intStack[stackTop - 2] % intStack[--stackTop];
                break;

            case 11 :
                intStack[stackTop++] = 2;
                break;

            case 12 :
                intStack[stackTop - 2] = intStack[stackTop - 2] % intStack[--stackTop];
                break;

            case 13 :
                intStack[stackTop++] = localCount;
                break;

            case 14 :
                intStack[stackTop++] = 119;
                break;

            case 15 :
                // Adds the top two ints, then pushes a copy of the sum and 128. For example, 3,4
                // becomes 7,7,128.
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[--stackTop];
                intStack[stackTop++] = intStack[stackTop - 2];
                intStack[stackTop++] = 128;
                break;

            case 16 :
                // Reads the int at the frame pointer and advances it. stackTop is unchanged.
                boolResult = intStack[framePointer++];
                break;

            case 17 :
                boolResult = intStack[--stackTop] == 0? 0 : 1;
                break;

            case 18 :
                objectStack[stackTop++] = null;
                break;

            case 19 :
                intStack[stackTop++] = 55;
                break;

            case 20 :
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[--stackTop];
                break;

            case 21 :
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;

            case 22 :
                intStack[stackTop++] = 128;
                break;

            case 23 :
                // Uses the free slot as scratch without moving stackTop, so only the top changes.
                // For example, 5 becomes 5 % 2 = 1.
                intStack[stackTop] = 2;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;

            case 24 :
                // Uses the same scratch-slot pattern to add 7 to the top in place.
                intStack[stackTop] = 7;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;

            case 25 :
                // The inverse of opcode 17: boolResult is 1 only when the popped int is zero.
                boolResult = intStack[--stackTop] != 0? 0 : 1;
                break;

            case 26 :
                intStack[stackTop++] = 5;
                intStack[stackTop++] = 3;
                // The two pushes fold into a single pushed 8.
                intStack[stackTop - 2] += intStack[--stackTop];
                break;

            case 27 :
                boolResult = intStack[--stackTop];
                break;

            case 28 :
                intStack[stackTop++] = 39;
                break;

            case 29 :
                intStack[stackTop++] = 1;
                break;

            case 30 :
                intStack[stackTop++] = 50;
                break;

            case 31 :
                // Clears every live object slot, then leaves currentObject as the only entry at
                // depth 1.
                for (int i = stackTop - 1; i >= 0; --i) {
                    objectStack[i] = null;
                }
                stackTop = 1;
                objectStack[0] = currentObject;
                break;

            case 32 :
                objectStack[stackTop++] = objectStack[3];
                objectStack[stackTop++] = objectStack[4];
                break;

            case 33 :
                objectStack[stackTop++] = objectStack[5];
                break;

            case 34 :
                break;

            case 35 :
                intStack[stackTop++] = 77;
                break;

            case 36 :
                // Duplicates the top, then replaces the copy with copy % 128. For example, 300
                // becomes 300,44.
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop++] = 128;
                intStack[stackTop - 2] = intStack[stackTop - 2] % intStack[--stackTop];
                break;

            case 37 :
                // Swaps the top object for its array length at the same depth. A non-int[] value
                // throws ClassCastException, and null throws NullPointerException.
                Object value = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((int[]) value).length;
                break;

            case 38 :
                intStack[stackTop++] = 1;
                break;

            case 39 :
                intStack[stackTop++] = 0;
                break;

            default :
                // Unhandled opcodes come back to the caller. Opcode 0 also yields 0, the same as a
                // handled opcode.
                return opcode;
        }
        return 0;
    }
}
