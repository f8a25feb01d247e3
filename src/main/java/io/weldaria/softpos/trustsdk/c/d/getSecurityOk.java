/*
 * Implements a small stack machine: a caller feeds opcodes one at a time to execute, which pushes,
 * pops and combines values on five parallel typed arrays indexed by a single shared stackTop.
 * Object opcodes and int opcodes move the same pointer, so one slot index may hold an int in one
 * array and an object in another, and the caller's opcode sequence must keep them in step. Results
 * leave the frame through flag (conditions), objectResult (objects) and values left on the int
 * stack. readIndex supports a second, forward-reading cursor that opcode 4 positions below the
 * current top.
 */
package io.weldaria.softpos.trustsdk.c.d;

/**
 * Operand stack frame for interpreted opcodes. Slots 7 and 8 of the object
 * stack hold the two constructor arguments.
 */
public class getSecurityOk {
    /**
     * Index 8 doubles as an int register for opcodes 15 and 16; it is separate from
     * objectStack[8].
     */
    private final int[] intStack = new int[9];
    private final long[] longStack = new long[9];
    private final float[] floatStack = new float[9];
    private final double[] doubleStack = new double[9];
    /**
     * Every array has nine slots, so object pushes must keep stackTop below 7 or they overwrite
     * the constructor arguments; index 9 or above throws ArrayIndexOutOfBoundsException.
     */
    private final Object[] objectStack = new Object[9];
    public double doubleSlot;
    public double doubleValue;
    public float floatSlot;
    public float floatValue;
    public int flag;
    public long longAccumulator;
    public long longValue;
    public Object objectRegister;
    public Object objectResult;
    public int operand;
    /**
     * Starts at -1, so opcodes 5 and 13 throw until opcode 4 has set it.
     */
    private int readIndex;
    private int stackTop;

    /** Runs one opcode; returns 0 when handled, otherwise the opcode itself. */
    public int execute(int opcode) {
        // Several cases write a constant one slot above the top without incrementing stackTop,
        // using that slot only as scratch for the right-hand operand.
        switch (opcode) {
            case 1:
                objectStack[stackTop++] = objectStack[8];
                return 0;
            case 2:
                objectStack[stackTop] = objectStack[stackTop - 1];
                stackTop++;
                return 0;
            case 3:
                // Pops and clears the top object; flag becomes 1 for non-null and 0 for null.
                Object tmpObj = objectStack[stackTop -= 1];
                objectStack[stackTop] = null;
                flag = tmpObj == null ? 0 : 1;
                return 0;
            case 4:
                // Drops operand slots from the stack and points readIndex at the first dropped
                // one, so opcodes 5 and 13 can then read them upward in push order.
                readIndex = (stackTop -= operand);
                return 0;
            case 5:
                Object tmpObj2 = objectStack[readIndex];
                objectStack[readIndex++] = null;
                objectResult = tmpObj2;
                return 0;
            case 6:
                objectStack[stackTop++] = objectRegister;
                return 0;
            case 7:
                objectStack[--stackTop] = null;
                objectStack[stackTop++] = null;
                return 0;
            case 8:
                // Pops two objects and compares them by reference, not equals; flag is 1 only for
                // the same instance.
                Object tmpObj3 = objectStack[(stackTop -= 2)];
                objectStack[stackTop] = null;
                Object otherObj = objectStack[stackTop + 1];
                objectStack[stackTop + 1] = null;
                flag = tmpObj3 == otherObj ? 1 : 0;
                return 0;
            case 9:
                objectStack[stackTop] = null;
                stackTop++;
                objectStack[stackTop++] = null;
                return 0;
            case 10:
                intStack[stackTop++] = 127;
                return 0;
            case 11:
                intStack[stackTop++] = operand;
                return 0;
            case 12:
                // Computes below + (top >> 16) and leaves one value; with 5 under 196608, 196608
                // >> 16 is 3 and the result is 8.
                intStack[stackTop] = 16;
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            case 13:
                flag = intStack[readIndex++];
                return 0;
            case 14:
                intStack[stackTop++] = 0;
                return 0;
            case 15:
                // Pops into the int register at index 8; opcode 16 pushes it back.
                intStack[8] = intStack[stackTop -= 1];
                return 0;
            case 16:
                intStack[stackTop++] = intStack[8];
                return 0;
            case 17:
                Object tmpObj4 = objectStack[stackTop -= 1];
                objectStack[stackTop] = null;
                Object tmpObj5 = objectStack[stackTop -= 1];
                objectStack[stackTop] = null;
                objectStack[stackTop] = tmpObj4;
                stackTop++;
                objectStack[stackTop++] = tmpObj5;
                return 0;
            case 18:
                stackTop--;
                // Pops an int index, then replaces the int[] reference beneath it with the
                // element; with array {4, 9} and index 1 the slot ends up holding 9, and its
                // object slot is cleared.
                Object arrayRef = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((int[]) arrayRef)[intStack[stackTop]];
                return 0;
            case 19:
                flag = intStack[--stackTop];
                return 0;
            case 20:
                // Saves the popped object into slot 8 and pushes slot 7 in its place, leaving
                // stackTop unchanged.
                objectStack[8] = objectStack[--stackTop];
                objectStack[stackTop++] = objectStack[7];
                return 0;
            case 21:
                objectStack[--stackTop] = null;
                return 0;
            case 22:
                objectStack[stackTop++] = objectStack[7];
                return 0;
            case 23:
                objectStack[stackTop] = null;
                stackTop++;
                objectStack[stackTop++] = null;
                intStack[stackTop++] = 127;
                return 0;
            case 24:
                intStack[stackTop++] = 16;
                return 0;
            case 25:
                // Three-operand form a - (b >> c); for 100, 64, 4 it gives 100 - 4 = 96.
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                return 0;
            case 26:
                intStack[stackTop] = 2;
                stackTop++;
                intStack[stackTop++] = 2;
                return 0;
            case 27:
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 28:
                // Pushes 2 and 2 then reduces them with %, so the net effect is one pushed 0.
                intStack[stackTop] = 2;
                stackTop++;
                intStack[stackTop++] = 2;
                stackTop--;
                intStack[stackTop - 1] %= intStack[stackTop];
                return 0;
            case 29:
                intStack[stackTop++] = 2;
                return 0;
            case 30:
                // Reduces the top int modulo 2 in place, then lowers stackTop below it and clears
                // that object slot, discarding the result from the stack.
                intStack[stackTop] = 2;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                objectStack[--stackTop] = null;
                return 0;
            case 32:
                return 0;
            case 31:
                // Pops the divisor, takes the remainder, then pops that remainder as well.
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                objectStack[--stackTop] = null;
                return 0;
            case 33:
                intStack[stackTop++] = 105;
                return 0;
            case 34:
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            case 35:
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 36:
                intStack[stackTop++] = 128;
                return 0;
            case 37:
                intStack[stackTop] = 2;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 38:
                flag = intStack[--stackTop] == 0 ? 0 : 1;
                return 0;
            case 39:
                intStack[stackTop++] = 15;
                return 0;
            case 40:
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                stackTop++;
                // Copies the sum upward, so [3, 4] becomes [7, 7].
                intStack[stackTop - 1] = intStack[stackTop - 2];
                return 0;
            case 41:
                intStack[stackTop] = 128;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 42:
                intStack[stackTop++] = 4;
                return 0;
            case 43:
                intStack[stackTop] = 2;
                intStack[stackTop - 1] = intStack[stackTop - 1] >>> intStack[stackTop];
                objectStack[--stackTop] = null;
                return 0;
            case 44:
                intStack[stackTop++] = 1;
                return 0;
            case 45:
                intStack[stackTop++] = 10;
                return 0;
            case 46:
                intStack[stackTop++] = 2;
                return 0;
            case 47:
                intStack[stackTop++] = 69;
                return 0;
            case 48:
                objectResult = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                return 0;
            case 49:
                intStack[stackTop++] = 3;
                return 0;
            case 50:
                // Duplicates the top and reduces only the copy modulo 128; [300] becomes [300,
                // 44], and since Java % keeps the dividend's sign, [-5] becomes [-5, -5].
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop] = 128;
                intStack[stackTop - 1] %= intStack[stackTop];
                return 0;
            case 51:
                // Adds 21 to the top in place and pushes a copy, so [10] becomes [31, 31].
                intStack[stackTop] = 21;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
        }
        // Any opcode without a case is returned unchanged; opcode 0 has no case and also returns
        // 0.
        return opcode;
    }


    public getSecurityOk(Object _this, Object in) {
        objectStack[7] = _this;
        objectStack[8] = in;
        stackTop = 0;
        // Left at -1 until opcode 4 runs.
        readIndex = -1;
    }
}
