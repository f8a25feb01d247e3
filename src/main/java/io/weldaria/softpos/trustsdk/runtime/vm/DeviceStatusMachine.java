/*
 * Interprets one opcode per call to execute, moving values between caller-visible registers
 * (input, operand, result, accumulator) and five parallel typed stacks. All five stacks share one
 * stackTop index. Object slots 4 and 5 hold the constructor arguments for later opcodes to copy or
 * replace. A caller sets input or operand, calls execute with a sequence of opcodes, and reads
 * result or accumulator afterward. Opcodes 2 and 12 read from readIndex, so opcode 1 must run
 * before them.
 */
package io.weldaria.softpos.trustsdk.runtime.vm;

/**
 * Small stack machine: each opcode passed to {@link #execute(int)} pushes, pops
 * or combines values on the typed stacks.
 */
public class DeviceStatusMachine {
    public long timestampMillis;
    public long deadlineMillis;
    public double ratio;
    /**
     * Object register pushed by opcodes 3 and 29; set it before running either.
     */
    public Object input;
    public float scale;
    /**
     * Output register for objects, written by opcodes 2 and 7.
     */
    public Object result;
    /**
     * Int output register, written by opcodes 12, 14, 21, 24, 44 and 48.
     */
    public int accumulator;
    /**
     * Read by opcode 1 as a count of slots to drop, and pushed by opcode 9.
     */
    public int operand;
    public double weight;
    public float threshold;
    /**
     * The arrays share stackTop, so slot n is the same depth in each; any access at index 6 or
     * above throws ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack;
    private final long[] longStack;
    private final float[] floatStack;
    private final double[] doubleStack;
    private final Object[] objectStack;
    private int stackTop;
    /**
     * Starts at -1, so opcodes 2 and 12 throw until opcode 1 has set it to a real slot.
     */
    private int readIndex;

    {
        intStack = new int[6];
    }

    {
        longStack = new long[6];
    }

    {
        floatStack = new float[6];
    }

    {
        doubleStack = new double[6];
    }

    {
        objectStack = new Object[6];
    }

    public DeviceStatusMachine(Object first, Object second)
    {
        objectStack[4] = first;
        objectStack[5] = second;
        stackTop = 0;
        readIndex = -1;

    }

    /**
     * Leaves object slot 5 null, so opcodes 49 and 50 push null for it.
     */
    public DeviceStatusMachine(Object first)
    {
        objectStack[4] = first;
        stackTop = 0;
        readIndex = -1;
    }

    /** Runs one opcode; returns 0 when it was handled, otherwise the opcode itself. */
    public int execute(int opcode)
    {
        switch (opcode)
        {

            case 1:
                // Drops operand slots and points readIndex at the first dropped one: with stackTop
                // 3 and operand 2, both become 1, and opcode 12 then reads intStack[1].
                stackTop -= operand;
                readIndex = stackTop;
                return 0;
            case 2:
                // Reads upward from readIndex and clears each slot read, so repeated calls drain
                // the dropped region in order.
                result = objectStack[readIndex++];
                objectStack[readIndex-1] = null;
                return 0;
            case 3:
                objectStack[stackTop++] = input;
                return 0;
            case 4:
                objectStack[stackTop++] = objectStack[(4)];
                return 0;
            case 5:
                intStack[stackTop++] = 2;
                return 0;
            case 6:
                // Java evaluates the left index first: with stackTop t, slot t-2 takes the
                // remainder by slot t-1 and one slot is popped. The next line pops a second slot.
                // A zero top throws ArithmeticException, and so does opcode 18 in the same way.
                intStack[(stackTop--) - 2] %= intStack[stackTop];
                objectStack[--stackTop] = null;
                return 0;
            case 7:
                // Copies and clears the top object without moving stackTop.
                result = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                return 0;
            case 9:
                // Falls through to case 8, which does nothing else and returns 0.
                intStack[stackTop++] = operand;
            case 8:
                return 0;
            case 10:
                intStack[stackTop++] = 85;
                return 0;
            case 11:
                intStack[(stackTop--) - 2] += intStack[stackTop];
                // The index is taken before the increment, so this duplicates the top: after the
                // add, [15] becomes [15, 15], then 128 is pushed.
                intStack[stackTop++] = intStack[stackTop - 2];
                intStack[stackTop++] = 128;
                return 0;
            case 12:
                accumulator = intStack[readIndex++];
                return 0;
            case 13:
                intStack[(stackTop--) - 2] %= intStack[stackTop];
                return 0;
            case 14:
                accumulator = intStack[--stackTop] == 0 ? 0 : 1;
                return 0;
            case 15:
                // Uses the free slot at stackTop as scratch without pushing; cases 19, 39, 41 and
                // 46 do the same.
                intStack[stackTop] = 2;
                intStack[stackTop-1] %= intStack[stackTop];
                return 0;
            case 16:
                intStack[stackTop++] = 26;
                return 0;
            case 17:
                intStack[stackTop++] = 0;
                return 0;
            case 18:
                intStack[(stackTop--) - 2] /= intStack[stackTop];
                objectStack[--stackTop] = null;
                return 0;
            case 19:
                intStack[stackTop] = 65;
                intStack[stackTop-1] += intStack[stackTop];
                // Duplicates the top after adding 65; with a top of 10 the stack ends [..., 75,
                // 75].
                intStack[stackTop++] = intStack[stackTop - 2];
                return 0;
            case 20:
                intStack[stackTop++] = 128;
                return 0;
            case 21:
                accumulator = intStack[--stackTop] != 0 ? 0 : 1;
                return 0;
            case 22:
                objectStack[stackTop++] = null;
                return 0;
            case 23:
                objectStack[--stackTop] = null;
                return 0;
            case 24:
                accumulator = intStack[--stackTop];
                return 0;
            case 25:
                intStack[stackTop++] = 30;
                return 0;
            case 26:
                intStack[stackTop++] = 2;
                return 0;
            case 27:
                intStack[stackTop++] = 3;
                return 0;
            case 28:
                intStack[stackTop++] = 88;
                return 0;
            case 29:
                // Clears only the object slots below stackTop, then restarts the stack with input
                // alone at slot 0.
                for(int index = stackTop -1; index >= 0; --index){
                    objectStack[index] = null;
                }
                stackTop = 1;
                objectStack[0] = input;
                return 0;
            case 30:
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                // Net effect is one pushed 0, since 2 % 2 is 0.
                stackTop--;
                intStack[stackTop-1] %= intStack[stackTop];
                return 0;
            case 31:
                intStack[stackTop++] = 5;
                return 0;
            case 32:
                intStack[(stackTop--) - 2] += intStack[stackTop];
                return 0;
            case 33:
                intStack[stackTop++] = intStack[stackTop-2];
                intStack[stackTop++] = 128;
                return 0;
            case 34:
                intStack[stackTop++] = 0;
                return 0;
            case 35:
                intStack[stackTop++] = 1;
                return 0;
            case 36:
                intStack[stackTop++] = 1277;
                return 0;
            case 37:
                intStack[(stackTop--) - 2] -= intStack[stackTop];
                return 0;
            case 38:
                intStack[stackTop++] = 41;
                return 0;
            case 39:
                intStack[stackTop] = 31;
                intStack[stackTop-1] += intStack[stackTop];
                return 0;
            case 40:
                intStack[stackTop++] = intStack[stackTop-2];
                return 0;
            case 41:
                intStack[stackTop] = 128;
                intStack[stackTop-1] %= intStack[stackTop];
                return 0;
            case 42:
                intStack[stackTop++] = 31;
                return 0;
            case 43:
                // Multiplies without popping and overwrites the top object slot with saved slot 4.
                intStack[stackTop - 2] *= intStack[stackTop - 1];
                objectStack[stackTop-1] = objectStack[4];
                return 0;
            case 44:
                accumulator = intStack[stackTop-1];
                return 0;
            case 45:
                intStack[stackTop++] = 65;
                return 0;
            case 46:
                intStack[stackTop] = 75;
                intStack[stackTop-1] += intStack[stackTop];
                intStack[stackTop++] = intStack[stackTop - 2];
                return 0;
            case 47:
                intStack[(stackTop--) - 2] *= intStack[stackTop];
                return 0;
            case 48:
                // Both operands are popped before the compare; this checks reference identity, not
                // equals, setting 1 when the two objects are the same.
                accumulator = objectStack[--stackTop] != objectStack[--stackTop] ? 0 : 1;
                objectStack[stackTop + 1] = null;
                objectStack[stackTop] = null;
                return 0;
            case 49:
                objectStack[stackTop++] = objectStack[(4)];
                objectStack[stackTop++] = objectStack[(5)];
                return 0;
            case 50:
                objectStack[stackTop++] = objectStack[5];
                return 0;
            case 51:
                // Replaces saved slot 5 with the popped object, which opcodes 49 and 50 then push.
                objectStack[(5)] = objectStack[--stackTop];
                objectStack[stackTop] = null;
                return 0;
            case 52:
                intStack[stackTop++] = 109;
                return 0;
            case 53:
                intStack[stackTop++] = 15;
                return 0;
            case 54:
                intStack[stackTop++] = 67;
                return 0;
            case 55:
                intStack[stackTop++] = 37;
                return 0;
            case 56:
                intStack[stackTop++] = 75;
                return 0;
            case 57:
                intStack[stackTop++] = 13;
                return 0;
            case 58:
                intStack[stackTop++] = 35;
                return 0;


            default:
                // Unhandled opcodes come back unchanged, so a nonzero return tells the caller
                // nothing ran.
                return opcode;
        }
    }
}
