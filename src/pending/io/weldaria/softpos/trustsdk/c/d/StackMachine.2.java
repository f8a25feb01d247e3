/*
 * Interprets one numeric instruction per call to step against five typed arrays of nine slots that
 * share one stack pointer, so a slot index names the same position in whichever array an
 * instruction touches. Object slots 6, 7 and 8 also act as registers: the constructors load slot 6
 * (and 7), and instructions copy values into and out of them. Callers pass data in through the
 * public input, operand and doubleOperand fields and read result, output or doubleResult after the
 * matching step. A separate read cursor, set by instruction 7, lets instructions 8, 9 and 13 walk
 * upward over slots that were dropped from the stack.
 */
package io.weldaria.softpos.trustsdk.c.d;

/**
 * Small stack-based interpreter: each call to {@link #step(int)} executes one instruction
 * against typed stacks that share a single stack pointer.
 */
public class StackMachine {

    /**
     * No push or pop is bounds checked, so a sequence that drives the depth past 9 or below 0
     * throws ArrayIndexOutOfBoundsException; a stack deeper than 6 also overwrites the object
     * registers in slots 6 to 8.
     */
    private final int intStack[] = new int[9];
    private final long longStack[] = new long[9];
    private final float floatStack[] = new float[9];
    private final double doubleStack[] = new double[9];
    private final Object objectStack[] = new Object[9];

    /**
     * Index of the next free slot, used by all five arrays at once.
     */
    private int stackTop;
    /**
     * Starts at -1, so instructions 8, 9 or 13 run before instruction 7 index slot -1 and throw.
     */
    private int readPos;
    /**
     * Pushed by instruction 5 and used by instruction 7 as the count of slots to drop.
     */
    public int operand;
    public long longOperand;
    public float floatValue;
    public double doubleOperand;
    /**
     * Written by instructions 9, 26, 32, 37, 44 and 48.
     */
    public int result;
    public long longValue;
    public float floatValue2;
    public double doubleResult;
    /**
     * Pushed by instruction 1 and placed in slot 0 when instruction 46 resets the stack.
     */
    public Object input;
    public Object output;


    /**
     * Executes a single instruction. Returns 0 when the instruction was handled,
     * otherwise the unknown instruction code itself.
     */
    public int step(int ins) {
        // Cases that move stackTop several times index from this entry value, not from the current
        // pointer.
        int top = stackTop;
        Object value;
        Object other;

        switch (ins) {
            case 1:
                objectStack[stackTop++] = input;
                return 0;
            case 2:
                // Duplicates the top object, moves that copy into register 7, then duplicates the
                // top again, so the depth grows by one and register 7 also holds the old top.
                stackTop = top + 1;
                objectStack[top] = objectStack[top - 1];
                stackTop = top;
                value = objectStack[top];
                objectStack[top] = null;
                objectStack[7] = value;
                stackTop = top + 1;
                objectStack[top] = objectStack[top - 1];
                return 0;
            case 3:
                // Pops the top object into register 8 and clears its old slot.
                stackTop = top - 1;
                value = objectStack[top - 1];
                objectStack[top - 1] = null;
                objectStack[8] = value;
                return 0;
            case 4:
                intStack[stackTop++] = 28513;
                return 0;
            case 5:
                intStack[stackTop++] = operand;
                return 0;
            case 6:
                intStack[stackTop++] = 8;
                return 0;
            case 7:
                // With stackTop 5 and operand 2 this sets both stackTop and readPos to 3, so
                // instruction 9 then reads slots 3 and 4, whose values stay in the arrays until
                // something overwrites them.
                readPos = (stackTop -= operand);
                return 0;
            case 8:
                // Takes the object at the cursor, clears that slot and advances, so repeated calls
                // hand out dropped objects in ascending order.
                value = objectStack[readPos];
                objectStack[readPos] = null;
                readPos++;
                output = value;
                return 0;
            case 9:
                result = intStack[readPos++];
                return 0;
            case 10:
                // For ints [10, 16, 2] this computes 16 >> 2 = 4, then 10 - 4 = 6, and lowers the
                // depth by two.
                stackTop = top - 1;
                intStack[top - 2] >>= intStack[top - 1];
                stackTop = top - 2;
                intStack[top - 3] -= intStack[top - 2];
                return 0;
            case 11:
                doubleStack[stackTop++] = doubleOperand;
                return 0;
            case 12:
                objectStack[stackTop++] = objectStack[6];
                return 0;
            case 13:
                doubleResult = doubleStack[readPos++];
                return 0;
            case 14:
                // Pops and discards the top object, clearing its slot.
                objectStack[--stackTop] = null;
                return 0;
            case 15:
                objectStack[stackTop++] = objectStack[8];
                return 0;
            case 16:
                intStack[stackTop++] = 6599;
                return 0;
            case 17:
                intStack[stackTop++] = 0;
                return 0;
            case 18:
                stackTop = top - 1;
                // Pops the top int and adds it into the one beneath.
                intStack[top - 2] += intStack[top - 1];
                return 0;
            case 19:
                objectStack[stackTop++] = objectStack[7];
                return 0;
            case 20:
                // Pushes 2 twice and folds them into 2 % 2, so the net effect is one 0 pushed.
                stackTop = top + 1;
                intStack[top] = 2;
                stackTop = top + 2;
                intStack[top + 1] = 2;
                stackTop = top + 1;
                intStack[top] %= intStack[top + 1];
                return 0;
            case 21:
                // Moves the top object to output and clears its slot without lowering the depth.
                value = objectStack[top - 1];
                objectStack[top - 1] = null;
                output = value;
                return 0;
            case 22:
                // Both this case and the next leave through the final return 0, so the caller sees
                // them as handled.
                break;
            case 23:
                stackTop = top + 1;
                intStack[top] = 45;
                stackTop = top;
                intStack[top - 1] += intStack[top];
                break;
            case 24:
                stackTop = top + 1;
                // Duplicates the top int and reduces the copy modulo 128; Java's % keeps the sign,
                // so 300 gives 44 and -5 stays -5.
                intStack[top] = intStack[top - 1];
                stackTop = top + 2;
                intStack[top + 1] = 128;
                stackTop = top + 1;
                intStack[top] %= intStack[top + 1];
                return 0;
            case 25:
                stackTop = top + 1;
                // Replaces the top int with its remainder modulo 2, which is -1 for negative odd
                // values.
                intStack[top] = 2;
                stackTop = top;
                intStack[top - 1] %= intStack[top];
                return 0;
            case 26:
                // Pops the top int; result is 1 only when that value was zero.
                result = intStack[--stackTop] != 0 ? 0 : 1;
                return 0;
            case 27:
                // Arithmetic-shifts the top int right by 8 and adds it into the int beneath,
                // popping one; for [5, 0x1234] this leaves 5 + 0x12 = 23.
                stackTop = top + 1;
                intStack[top] = 8;
                stackTop = top;
                intStack[top - 1] >>= intStack[top];
                stackTop = top - 1;
                intStack[top - 2] += intStack[top - 1];
                return 0;
            case 28:
                intStack[stackTop++] = 23016;
                return 0;
            case 29:
                // Narrows the top int to a signed byte before subtracting it from the one beneath,
                // so 200 counts as -56 and x becomes x + 56.
                intStack[top - 1] = (byte) intStack[top - 1];
                stackTop = top - 1;
                intStack[top - 2] -= intStack[top - 1];
                return 0;
            case 30:
                intStack[stackTop++] = 41;
                return 0;
            case 31:
                stackTop = top + 1;
                intStack[top] = 11;
                stackTop = top;
                intStack[top - 1] += intStack[top];
                return 0;
            case 32:
                // Pops the top int; result is 1 whenever that value is nonzero.
                result = intStack[--stackTop] == 0 ? 0 : 1;
                return 0;
            case 33:
                intStack[stackTop++] = 31;
                return 0;
            case 34:
                // Multiplies the top two ints into the lower slot, puts the depth back to its
                // entry value and copies register 6 into the top object slot.
                stackTop = top - 1;
                intStack[top - 2] *= intStack[top - 1];
                stackTop = top;
                objectStack[top - 1] = objectStack[6];
                return 0;
            case 35:
                stackTop = top + 1;
                intStack[top] = 2;
                stackTop = top + 2;
                intStack[top + 1] = 2;
                return 0;
            case 36:
                // Stores the remainder of the top two ints in the lower slot, lowers the depth by
                // two and clears that object slot.
                stackTop = top - 1;
                intStack[top - 2] %= intStack[top - 1];
                stackTop = top - 2;
                objectStack[top - 2] = null;
                return 0;
            case 37:
                // Reads the top int without popping it.
                result = intStack[stackTop - 1];
                return 0;
            case 38:
                // Adds a constant to the top int and then duplicates it; instructions 51 and 52
                // follow the same pattern with other constants.
                stackTop = top + 1;
                intStack[top] = 99;
                stackTop = top;
                intStack[top - 1] += intStack[top];
                stackTop = top + 1;
                intStack[top] = intStack[top - 1];
                return 0;
            case 39:
                intStack[stackTop++] = 128;
                return 0;
            case 40:
                stackTop = top - 1;
                intStack[top - 2] %= intStack[top - 1];
                return 0;
            case 41:
                intStack[stackTop++] = 2;
                return 0;
            case 42:
                intStack[stackTop++] = 9;
                return 0;
            case 43:
                objectStack[stackTop++] = null;
                return 0;
            case 44:
                result = intStack[--stackTop];
                return 0;
            case 45:
                intStack[stackTop++] = 1;
                return 0;
            case 46:
                // Clears only the object slots below the current depth; the primitive arrays and
                // any registers above the depth keep their values.
                for (int i = stackTop - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                stackTop = 1;
                objectStack[0] = input;
                return 0;
            case 47:
                // Pushes register 6 and then register 7.
                stackTop = top + 1;
                objectStack[top] = objectStack[6];
                stackTop = top + 2;
                objectStack[top + 1] = objectStack[7];
                return 0;
            case 48:
                // Pops two objects and compares them by reference with ==, not with equals.
                stackTop = top - 2;
                value = objectStack[top - 2];
                objectStack[top - 2] = null;
                other = objectStack[top - 1];
                objectStack[top - 1] = null;
                result = (value == other ? 1 : 0);
                return 0;
            case 49:
                // Pops the top object into register 7.
                stackTop = top - 1;
                value = objectStack[top - 1];
                objectStack[top - 1] = null;
                objectStack[7] = value;
                return 0;
            case 50:
                intStack[stackTop++] = 47;
                return 0;
            case 51:
                stackTop = top + 1;
                intStack[top] = 47;
                stackTop = top;
                intStack[top - 1] += intStack[top];
                stackTop = top + 1;
                intStack[top] = intStack[top - 1];
                return 0;
            case 52:
                stackTop = top + 1;
                intStack[top] = 21;
                stackTop = top;
                intStack[top - 1] += intStack[top];
                stackTop = top + 1;
                intStack[top] = intStack[top - 1];
                return 0;
            case 53:
                // Casts the top object to int[] (ClassCastException for any other type,
                // NullPointerException on null), stores its length in the int slot at that
                // position and lowers the depth by one.
                value = objectStack[top - 1];
                objectStack[top - 1] = null;
                intStack[top - 1] = ((int[]) value).length;
                stackTop = top - 1;
                objectStack[top - 1] = null;
                return 0;
            case 54:
                stackTop = top + 1;
                intStack[top] = 17;
                stackTop = top;
                intStack[top - 1] += intStack[top];
                return 0;
            case 55:
                intStack[stackTop++] = 95;
                return 0;
            case 56:
                intStack[stackTop++] = 18;
                return 0;
            // Unknown codes come back unchanged so the caller can tell them apart from the 0 of a
            // handled instruction.
            default:
                return ins;
        }
        return 0;
    }

    public StackMachine(Object tmp, Object tmp2) {

        // Both values go straight into the register slots; the stack itself starts empty.
        objectStack[6] = tmp;
        objectStack[7] = tmp2;
        stackTop = 0;
        readPos = -1;
    }

    /**
     * Register 7 stays null, so instructions 19 and 47 push null until instruction 2 or 49 sets
     * it.
     */
    public StackMachine(Object tmp) {
        objectStack[6] = tmp;
        stackTop = 0;
        readPos = -1;
    }
}
