/*
 * Runs one instruction at a time for another small stack machine built on five typed stacks of six
 * slots each. The constructor stores its two arguments in object slots 4 and 5. A caller sets
 * operand or input and then calls execute with an opcode. Opcode 1 opens a frame from operand, and
 * opcodes 2 and 7 then read upward from it into objectResult and result. The other opcodes push
 * constants or objects, apply OR, add or remainder to the top ints, or pop a truth value into
 * result. Opcode 28 rebuilds the object stack around input.
 */
package io.weldaria.softpos.library;

/**
 * Small stack machine: {@link #execute(int)} runs one instruction and returns 0,
 * or returns the opcode itself when it is not handled here.
 */
public class getPinPositionreader_release {
    public int operand;
    public double doubleInput;
    public int result;
    public float floatScratch;
    public double doubleScratch;
    public float floatResult;
    public long longResult;
    public long longScratch;
    public Object objectResult;
    public Object input;
    /**
     * Every typed array shares stackTop, so pushing to one stack advances the index used by all of
     * them.
     */
    private final int[] intStack;
    private final long[] longStack;
    private final float[] floatStack;
    private final double[] doubleStack;
    private final Object[] objectStack;
    private int stackTop;
    /**
     * Stays -1 until opcode 1 sets it, so opcodes 2 and 7 must come after opcode 1 or they index
     * -1.
     */
    private int frameBase;

    /**
     * Returns 0 after a handled opcode and returns pc for anything else, which lets the caller
     * spot an unhandled nonzero opcode.
     */
    public int execute(int pc) {
        switch (pc) {
            case 1:
                // Pops operand slots at once; with stackTop 4 and operand 3 the frame starts at
                // slot 1.
                stackTop -= operand;
                frameBase = stackTop;
                return 0;
            case 2:
                objectResult = objectStack[frameBase];
                objectStack[frameBase++] = null;
                return 0;
            case 3:
                objectStack[stackTop++] = objectStack[4];
                objectStack[stackTop++] = objectStack[5];
                return 0;
            case 4:
                objectStack[stackTop++] = objectStack[4];
                // Pushes the first constructor argument twice; the second copy is read from the
                // slot that was just written.
                stackTop++;
                objectStack[stackTop - 1] = objectStack[stackTop - 2];
                return 0;
            case 5:
                intStack[stackTop++] = operand;
                return 0;
            case 6:
                stackTop--;
                // Combines the top two ints with bitwise OR, so 5 and 2 become 7.
                intStack[stackTop - 1] = intStack[stackTop - 1] | intStack[stackTop];
                return 0;
            case 7:
                result = intStack[frameBase++];
                return 0;
            case 8:
                objectStack[stackTop++] = objectStack[4];
                return 0;
            case 9:
                objectStack[stackTop++] = input;
                return 0;
            case 10:
                objectStack[stackTop++] = null;
                return 0;
            case 11:
                // Leaves two 2s on the stack for opcode 12 to reduce.
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                return 0;
            case 12:
                stackTop--;
                // From depth n the remainder, 0 after opcode 11, is written at n-2, and then
                // stackTop drops to n-2. Depth returns to its value before opcode 11, and the
                // object slot at that index is nulled.
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                objectStack[--stackTop] = null;
                return 0;
            case 13:
                // Reads the top object without moving stackTop, so the nulled slot stays counted.
                objectResult = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                return 0;
            case 14:
                return 0;
            case 15:
                // Pushes 1 and adds it, incrementing the top int in place, so 6 becomes 7.
                intStack[stackTop++] = 1;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            case 16:
                stackTop++;
                intStack[stackTop - 1] = intStack[stackTop - 2];
                return 0;
            case 17:
                intStack[stackTop++] = 128;
                stackTop--;
                // Java remainder keeps the sign of the dividend, so 300 becomes 44 but -130
                // becomes -2.
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 18:
                intStack[stackTop++] = 2;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 19:
                result = intStack[--stackTop] == 0 ? 0 : 1;
                return 0;
            case 20:
                objectStack[--stackTop] = null;
                return 0;
            case 21:
                intStack[stackTop++] = 121;
                stackTop--;
                // Adds 121 to the top int in place, so 10 becomes 131 and the depth does not
                // change.
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            case 22:
                intStack[stackTop++] = 128;
                return 0;
            case 23:
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 24:
                // Pops the top int and stores 1 only when it is zero, which is the reverse of
                // opcode 19.
                result = intStack[--stackTop] != 0 ? 0 : 1;
                return 0;
            case 25:
                result = intStack[--stackTop];
                return 0;
            case 26:
                intStack[stackTop++] = 0;
                return 0;
            case 27:
                intStack[stackTop++] = 1;
                return 0;
            case 28:
                int index;
                // Nulls object slots from the current top down to slot 0; slots at or above
                // stackTop keep their contents, including the preloaded 4 and 5 when stackTop is 4
                // or less.
                for (index = stackTop - 1; index >= 0; index--) {
                    objectStack[index] = null;
                }
                stackTop = 1;
                objectStack[0] = input;
                return 0;
            default:
                return pc;
        }
    }

    public getPinPositionreader_release(Object first, Object second) {
        // Six slots per array mean at most six live values in total across all stack types.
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
