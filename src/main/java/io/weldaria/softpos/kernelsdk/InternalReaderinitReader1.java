/*
 * Runs single instructions of a small stack machine, one opcode per call to execute. Five typed
 * stacks share one top index, so an int and an object pushed at the same depth sit at the same
 * index. Object slots 4 and 5 hold the constructor's consts and upvalues, and opcodes 1, 5 and 26
 * copy them onto the stack. Callers set inputObject and frameSize before the opcodes that read
 * them, and read results afterwards from intRegister or resultObject.
 */
package io.weldaria.softpos.kernelsdk;

public class InternalReaderinitReader1 {
    /**
     * Each of the five arrays has six slots, so a push past index 5 throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack;
    private final long[] longStack;
    private final float[] floatStack;
    private final double[] doubleStack;
    private final Object[] objectStack;
    public int intRegister;
    public long longRegister;
    public float floatRegister;
    public double doubleRegister;
    public Object resultObject;
    public Object inputObject;
    public int frameSize;
    public long longValue;
    public float scratchFloat;
    public double scratchDouble;
    /**
     * Index of the next free slot, shared by every typed stack.
     */
    private int stackTop;
    /**
     * Starts at -1, so opcodes 4 and 16 fail with an index exception until opcode 3 has set it.
     */
    private int basePointer;

    public InternalReaderinitReader1(Object consts, Object upvalues) {
        intStack = new int[6];
        longStack = new long[6];
        floatStack = new float[6];
        doubleStack = new double[6];
        objectStack = new Object[6];
        // These stay intact only while pushes stay below index 4, since ordinary pushes write the
        // same array.
        objectStack[4] = consts;
        objectStack[5] = upvalues;
        stackTop = 0;
        basePointer = -1;
    }

    // Runs one stack-machine instruction; returns 0 when handled, else the unknown opcode.
    public int execute(int addr) {
        switch (addr) {
            case 1:
                objectStack[stackTop++] = objectStack[5];
                return 0;
            case 2:
                objectStack[stackTop++] = inputObject;
                return 0;
            case 3:
                // Drops frameSize entries, then marks the new top as the base that opcodes 4 and
                // 16 read upward from, one entry per call.
                stackTop -= frameSize;
                basePointer = stackTop;
                return 0;
            case 4: {
                Object val = objectStack[basePointer++];
                // Clearing the slot keeps the array from holding the reference after it moves to
                // resultObject.
                objectStack[basePointer - 1] = null;
                resultObject = val;
                return 0;
            }
            case 5:
                objectStack[stackTop++] = objectStack[4];
                return 0;
            case 6:
                intStack[stackTop++] = frameSize;
                return 0;
            case 7:
                objectStack[--stackTop] = null;
                return 0;
            case 8:
                intStack[stackTop++] = 2;
                return 0;
            case 9:
                // A zero divisor throws ArithmeticException. Both operands are popped, so the
                // remainder is left above the top and discarded, unlike opcode 15, which keeps it.
                intStack[stackTop - 2] %= intStack[stackTop - 1];
                stackTop -= 2;
                objectStack[stackTop] = null;
                return 0;
            case 10:
                // Opcodes 10 and 11 reach the final return 0, so 10 does nothing.
                break;
            case 11:
                intStack[stackTop++] = 25;
                break;
            case 12:
                intStack[stackTop - 2] += intStack[stackTop - 1];
                stackTop--;
                return 0;
            case 13:
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 14:
                intStack[stackTop++] = 128;
                return 0;
            case 15:
                intStack[stackTop - 2] %= intStack[stackTop - 1];
                stackTop--;
                return 0;
            case 16:
                intRegister = intStack[basePointer++];
                return 0;
            case 17:
                // Pops the top and turns any nonzero value into 1.
                intRegister = (intStack[--stackTop] == 0) ? 0 : 1;
                return 0;
            case 18: {
                // stackTop is not lowered, so the emptied slot still counts as part of the stack.
                Object val = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                resultObject = val;
                return 0;
            }
            case 19:
                objectStack[stackTop++] = null;
                return 0;
            case 20:
                // Uses the slot above the top as scratch. For example, a top of 5 becomes 106 and
                // a copy is pushed, leaving 106, 106.
                intStack[stackTop] = 101;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 21:
                intRegister = (intStack[--stackTop] != 0) ? 0 : 1;
                return 0;
            case 22:
                intRegister = intStack[--stackTop];
                return 0;
            case 23:
                intStack[stackTop++] = 62;
                return 0;
            case 24:
                intStack[stackTop++] = 39;
                return 0;
            case 25:
                // Only object references are cleared. The int and other typed entries stay in the
                // arrays.
                for (int i = stackTop - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                stackTop = 1;
                objectStack[0] = inputObject;
                return 0;
            case 26:
                objectStack[stackTop++] = objectStack[4];
                objectStack[stackTop++] = objectStack[5];
                return 0;
            case 27:
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                return 0;
            case 28:
                intStack[stackTop++] = 41;
                return 0;
            case 29:
                // Duplicates the top, then reduces the copy modulo 128. For example, 300 leaves
                // 300, 44.
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop++] = 128;
                stackTop--;
                intStack[stackTop - 1] %= intStack[stackTop];
                return 0;
            case 30:
                // The remainder replaces the top in place, and the scratch slot above it is not
                // counted.
                intStack[stackTop] = 2;
                intStack[stackTop - 1] %= intStack[stackTop];
                return 0;
            case 31:
                intStack[stackTop] = 53;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 32:
                intStack[stackTop] = 128;
                intStack[stackTop - 1] %= intStack[stackTop];
                return 0;
            default:
                return addr;
        }
        return 0;
    }
}
