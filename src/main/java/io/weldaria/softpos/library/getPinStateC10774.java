/*
 * Runs one instruction at a time for a small stack machine built on five typed stacks of ten slots
 * each. The constructor stores its two arguments in object slots 8 and 9. Opcode 3 opens a frame
 * from operand. Opcodes 4, 9 and 12 then read upward from the frame into objectResult, longResult
 * and result, all advancing the same frameBase. The remaining opcodes push constants or objects,
 * do int arithmetic on the top of the stack, or pop a truth value into result.
 */
package io.weldaria.softpos.library;

/**
 * Small stack machine: {@link #execute(int)} runs one instruction and returns 0,
 * or returns the opcode itself when it is not handled here.
 */
public class getPinStateC10774 {
    public float floatScratchB;
    public int operand;
    public float floatScratch;
    public long longScratch;
    public double doubleResult;
    public double doubleScratch;
    public Object objectResult;
    public int result;
    public long longResult;
    public Object input;
    /**
     * All five arrays share stackTop, so a push to any one of them uses up that index in the
     * others.
     */
    private final int[] intStack;
    private final long[] longStack;
    private final float[] floatStack;
    private final double[] doubleStack;
    private final Object[] objectStack;
    private int stackTop;
    /**
     * Stays -1 until opcode 3 runs, so frame reads before then index -1 and throw.
     */
    private int frameBase;

    public int execute(int pc) {
        switch (pc) {
            case 1:
                objectStack[stackTop++] = input;
                return 0;
            case 2:
                // Pushes the second constructor argument, held in slot 9.
                objectStack[stackTop++] = objectStack[9];
                return 0;
            case 3:
                // Pops operand slots at once; with stackTop 5 and operand 2 the frame starts at
                // slot 3.
                stackTop -= operand;
                frameBase = stackTop;
                return 0;
            case 4:
                objectResult = objectStack[frameBase];
                objectStack[frameBase++] = null;
                return 0;
            case 5:
                intStack[stackTop++] = 3;
                return 0;
            case 6:
                intStack[stackTop++] = operand;
                return 0;
            case 7:
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            case 8:
                intStack[stackTop++] = 28;
                return 0;
            case 9:
                // Uses the same frameBase as opcodes 4 and 12, so mixing long, int and object
                // reads walks one shared sequence of slots.
                longResult = longStack[frameBase++];
                return 0;
            case 10:
                // Pushes long 0 and advances the shared index past the matching int and object
                // slots.
                longStack[stackTop++] = 0L;
                return 0;
            case 11:
                // add the top two values and truncate the sum to a byte
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                // The cast keeps the low eight bits as a signed value, so 100 + 50 = 150 becomes
                // -106.
                intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
                return 0;
            case 12:
                result = intStack[frameBase++];
                return 0;
            case 13:
                stackTop++;
                // Duplicates the top object by copying the slot below the new top.
                objectStack[stackTop - 1] = objectStack[stackTop - 2];
                return 0;
            case 14:
                intStack[stackTop++] = 2;
                return 0;
            case 15:
                stackTop--;
                // The remainder is written one slot below the new top and then dropped when
                // stackTop falls again, so two ints leave the count and that object slot is
                // nulled.
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                objectStack[--stackTop] = null;
                return 0;
            case 16:
                objectResult = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                return 0;
            case 17:
                return 0;
            case 18:
                // Adds 25 and duplicates the sum, so a top of 7 becomes 32, 32.
                intStack[stackTop++] = 25;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                stackTop++;
                intStack[stackTop - 1] = intStack[stackTop - 2];
                return 0;
            case 19:
                intStack[stackTop++] = 128;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 20:
                // Pops the top int and stores 1 only when it is zero.
                result = intStack[--stackTop] != 0 ? 0 : 1;
                return 0;
            case 21:
                intStack[stackTop++] = 2;
                stackTop--;
                // Remainder by 2 keeps the sign of the dividend, so -3 gives -1.
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            default:
                return pc;
        }
    }

    public getPinStateC10774(Object first, Object second) {
        // Ten slots per array give a combined limit of ten live values, with slots 8 and 9
        // preloaded.
        intStack = new int[10];
        longStack = new long[10];
        floatStack = new float[10];
        doubleStack = new double[10];
        objectStack = new Object[10];
        objectStack[8] = first;
        objectStack[9] = second;
        stackTop = 0;
        frameBase = -1;
    }
}
