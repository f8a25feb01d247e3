/*
 * Runs single opcodes over seven-slot typed stacks that share one top index, reading the public
 * operand, input and value fields and leaving output in result, loaded and flag. The constructor
 * stores its argument in object slot 6, which opcode 2 pushes back. Opcode 3 must come before 4, 6
 * or 15, because those read at a cursor that starts at -1.
 */
package io.weldaria.softpos.library;

/** Small stack-based interpreter; each call to {@link #execute(int)} runs one opcode. */
public class SourceStackMachine {
    /**
     * Because stackTop indexes every array, seven pushes of any mix of types fill them all, and an
     * eighth throws ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[7];
    private final long[] longStack = new long[7];
    private final float[] floatStack = new float[7];
    private final double[] doubleStack = new double[7];
    private final Object[] objectStack = new Object[7];
    private int stackTop;
    private int pc;
    public Object result;
    public int operand;
    public Object input;
    public long value;
    public long loaded;
    public float scratchFloat;
    public float scratchFloat2;
    public double scratchDouble;
    public double scratchDouble2;
    public int flag;
    
    /** Runs one opcode; returns 0 when it was handled, otherwise the opcode itself. */
    public int execute(int opcode) {
        switch (opcode) {
        case 1:
            objectStack[stackTop++] = input;
            return 0;
        case 2:
            objectStack[stackTop++] = objectStack[6];
            return 0;
        case 4:
            // Reads and clears the object at the cursor, then advances it; the cursor is the
            // lowest slot opcode 3 dropped.
            result = objectStack[pc++];
            objectStack[pc - 1] = null;
            return 0;
        case 5:
            longStack[stackTop++] = value;
            return 0;
        case 6:
            // Reads without popping; e.g. opcode 5, then opcode 3 with operand 1, then this reads
            // value back from slot 0.
            loaded = longStack[pc++];
            return 0;
        case 7:
            intStack[stackTop++] = 2;
            intStack[stackTop++] = 2;
            return 0;
        case 9:
            objectStack[--stackTop] = null;
            return 0;
        case 10:
            result = objectStack[stackTop - 1];
            objectStack[stackTop - 1] = null;
            return 0;
        case 11:
            break;
        case 12:
            intStack[stackTop++] = operand;
            return 0;
        case 13:
            intStack[stackTop++] = 115;
            return 0;
        case 15:
            flag = intStack[pc++];
            return 0;
        case 17:
            flag = intStack[--stackTop] != 0 ? 0 : 1;
            return 0;
        case 3:
            // Drops operand slots and points the cursor at the first of them.
            stackTop -= operand;
            pc = stackTop;
            return 0;
        case 8:
            stackTop -= 1;
            // Pops the divisor; a zero divisor throws ArithmeticException, and a negative dividend
            // gives a negative remainder.
            intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
            return 0;
        case 14:
            // add the top two values and duplicate the sum
            stackTop -= 1;
            intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
            intStack[stackTop] = intStack[stackTop - 1];
            stackTop += 1;
            return 0;
        case 16:
            // 128 goes into the free slot as a scratch divisor, so the top is replaced by its
            // remainder without a push.
            intStack[stackTop] = 128;
            intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
            return 0;
        case 18:
            // stackTop ends where it started: the 2 is written just above the top and used as the
            // divisor, e.g. a top of 7 becomes 1.
            stackTop += 1;
            intStack[stackTop - 1] = 2;
            stackTop -= 1;
            intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
            return 0;
        default:
            // Unrecognised opcodes come back unchanged and leave all state alone.
            return opcode;
        }
        return 0;
    }

    public SourceStackMachine(Object input_) {
        // Slot 6 is the last slot, so it keeps the argument until a seventh entry is pushed.
        objectStack[6] = input_;
        stackTop = 0;
        pc = -1;
    }
}
