/*
 * Runs one instruction at a time for a small stack machine built on five typed stacks of six slots
 * each. The constructor stores its two arguments in object slots 4 and 5. A caller sets operand or
 * input and then calls execute with an opcode. Most opcodes push constants, input or those two
 * objects, combine the top int values, or move a value into result or objectRegister. Opcode 3
 * opens a frame that opcodes 4 and 6 read upward from, and opcode 29 rebuilds the object stack
 * around input.
 */
package io.weldaria.softpos.library;

/**
 * Small stack machine: {@link #execute(int)} runs one instruction and returns 0,
 * or returns the opcode itself when it is not handled here.
 */
public class getPinJobCallBackreader_release {
    public int operand;
    public float floatRegister;
    public long longRegister;
    public Object objectRegister;
    public int result;
    public double scratchDoubleB;
    public float scratchFloat;
    public long scratchLong;
    public double scratchDoubleA;
    public Object input;
    /**
     * All five arrays are indexed by the single stackTop, so pushing an int also moves the
     * position that the next object push will use.
     */
    private final int[] intStack;
    private final long[] longStack;
    private final float[] floatStack;
    private final double[] doubleStack;
    private final Object[] objectStack;
    private int stackTop;
    /**
     * Starts at -1, so calling opcode 4 or 6 before opcode 3 indexes -1 and throws
     * ArrayIndexOutOfBoundsException.
     */
    private int frameBase;

    /**
     * Returns 0 after a handled opcode and otherwise returns pc unchanged, so any unhandled
     * nonzero opcode can be told apart by the return value; opcode 10 changes nothing but still
     * counts as handled.
     */
    public int execute(int pc) {
        switch (pc) {
            case 1:
                objectStack[stackTop++] = input;
                return 0;
            case 2:
                objectStack[stackTop++] = objectStack[5];
                return 0;
            case 3:
                // Drops operand slots in one step and marks the new top as the frame start; with
                // stackTop 3 and operand 2 the frame begins at slot 1.
                stackTop -= operand;
                frameBase = stackTop;
                return 0;
            case 4:
                objectRegister = objectStack[frameBase];
                // The slot is nulled as it is read, and frameBase advances so the next call reads
                // the slot above.
                objectStack[frameBase++] = null;
                return 0;
            case 5:
                intStack[stackTop++] = operand;
                return 0;
            case 6:
                result = intStack[frameBase++];
                return 0;
            case 7:
                // Pushes 2 twice and then reduces them with remainder, so the net effect is one
                // new slot holding 2 % 2 = 0.
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 8:
                objectStack[--stackTop] = null;
                return 0;
            case 9:
                // Takes the top object without popping; stackTop is unchanged, so the emptied slot
                // is still counted as part of the stack.
                objectRegister = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                return 0;
            case 10:
                return 0;
            case 11:
                intStack[stackTop++] = 107;
                return 0;
            case 12:
                // add the top two values, then duplicate the sum
                stackTop--;
                // With 3 and 4 on top the stack ends as 7, 7, so the depth is the same as before
                // the add.
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                stackTop++;
                intStack[stackTop - 1] = intStack[stackTop - 2];
                return 0;
            case 13:
                intStack[stackTop++] = 128;
                return 0;
            case 14:
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 15:
                // Pops the top int and stores 1 for any nonzero value and 0 for zero; opcode 24
                // stores the opposite.
                result = intStack[--stackTop] == 0 ? 0 : 1;
                return 0;
            case 16:
                intStack[stackTop++] = 2;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 17:
                // Same add-and-duplicate sequence as opcode 12 with 51 as the addend, so a top of
                // 10 becomes 61, 61 and the depth grows by one.
                intStack[stackTop++] = 51;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                stackTop++;
                intStack[stackTop - 1] = intStack[stackTop - 2];
                return 0;
            case 18:
                intStack[stackTop++] = 2;
                return 0;
            case 19:
                // Pushes the first constructor argument and then the second, so the second ends on
                // top.
                objectStack[stackTop++] = objectStack[4];
                objectStack[stackTop++] = objectStack[5];
                return 0;
            case 20:
                intStack[stackTop++] = 73;
                return 0;
            case 21:
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            case 22:
                // Duplicates the top int by copying the slot just below the new top.
                stackTop++;
                intStack[stackTop - 1] = intStack[stackTop - 2];
                return 0;
            case 23:
                intStack[stackTop++] = 43;
                return 0;
            case 24:
                result = intStack[--stackTop] != 0 ? 0 : 1;
                return 0;
            case 25:
                objectStack[stackTop++] = null;
                return 0;
            case 26:
                result = intStack[--stackTop];
                return 0;
            case 27:
                intStack[stackTop++] = 0;
                return 0;
            case 28:
                intStack[stackTop++] = 1;
                return 0;
            case 29:
                int index;
                // Nulls object slots from the current top down to slot 0; slots at or above
                // stackTop, including the preloaded 4 and 5 when stackTop is 4 or less, keep their
                // contents.
                for (index = stackTop - 1; index >= 0; index--) {
                    objectStack[index] = null;
                }
                // Afterwards input is the only counted object; frameBase is left as it was.
                stackTop = 1;
                objectStack[0] = input;
                return 0;
            default:
                return pc;
        }
    }

    public getPinJobCallBackreader_release(Object first, Object second) {
        // Because the index is shared, six live values in total across all stack types is the
        // limit, and a seventh push throws ArrayIndexOutOfBoundsException.
        intStack = new int[6];
        longStack = new long[6];
        floatStack = new float[6];
        doubleStack = new double[6];
        objectStack = new Object[6];
        objectStack[4] = first;
        objectStack[5] = second;
        stackTop = 0;
        frameBase = -1;
    }
}
