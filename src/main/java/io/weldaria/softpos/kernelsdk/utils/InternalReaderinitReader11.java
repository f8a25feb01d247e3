/*
 * Runs one instruction at a time on a typed stack whose five parallel arrays share a single
 * stackPointer. A slot index holds an int, long, float, double or object value, depending on which
 * array an instruction touches. Callers set the public registers (seed, intOperand, longRegister,
 * floatRegister) before an instruction that reads them, then read result, longResult, floatResult
 * or condition afterwards. Object slot 5 holds the constructor input and is pushed by code 2. To
 * read out a frame, run code 3 first; it drops intOperand slots and points readIndex at the lowest
 * dropped slot, and then codes 4, 9, 11 or 22 each read that slot and advance readIndex by one.
 */
package io.weldaria.softpos.kernelsdk.utils;

/**
 * Small stack machine: each call to {@link #executeOp(int)} runs one instruction and
 * returns 0 when the instruction is known, otherwise the instruction code itself.
 */
public class InternalReaderinitReader11 {
    /**
     * Pushed by code 1, and placed alone in slot 0 by the reset in code 47.
     */
    public Object seed;
    /**
     * Receives the object read by code 4 or code 27.
     */
    public Object result;
    public long longRegister;
    public long longResult;
    public double doubleRegister;
    public double doubleValue;
    public float floatRegister;
    public float floatResult;
    /**
     * Used both as the value pushed by code 5 and as the number of slots code 3 drops.
     */
    public int intOperand;
    /**
     * Set to 1 or 0 by the test codes 6, 12, 16 and 33, but codes 11 and 41 copy a raw int slot
     * into it, so it can hold any int.
     */
    public int condition;

    /**
     * Every array has six slots and is indexed by the same stackPointer, so a push at index 5
     * lands on the slot the object array uses for the input.
     */
    private final int[] intStack = new int[6];
    private final long[] longStack = new long[6];
    private final float[] floatStack = new float[6];
    private final double[] doubleStack = new double[6];
    private final Object[] objectStack = new Object[6];
    private int stackPointer;
    /**
     * Starts at -1, so a read code run before code 3 indexes slot -1 and throws
     * ArrayIndexOutOfBoundsException.
     */
    private int readIndex;

    public InternalReaderinitReader11(Object input) {
        this.objectStack[5] = input;
        this.stackPointer = 0;
        this.readIndex = -1;
    }
    /**
     * Returns 0 for codes 1 through 47 and hands any other code back unchanged. Popping an int,
     * long or float leaves the old value in its array, while popping an object nulls its slot.
     */
    public int executeOp(int branchCode) {
        switch (branchCode) {
            case 1:
                this.objectStack[this.stackPointer++] = this.seed;
                return 0;
            case 2:
                this.objectStack[this.stackPointer++] = this.objectStack[5];
                return 0;
            case 3:
                // Example: with stackPointer 4 and intOperand 3, both stackPointer and readIndex
                // become 1, and the following reads take slots 1, 2 and 3 in order.
                this.stackPointer -= this.intOperand;
                this.readIndex = this.stackPointer;
                return 0;
            case 4:
                this.result = this.objectStack[this.readIndex];
                // Nulls the slot after copying it, so each frame object is released once it has
                // been read.
                this.objectStack[this.readIndex++] = null;
                return 0;
            case 5:
                this.intStack[this.stackPointer++] = this.intOperand;
                return 0;
            case 6:
                this.stackPointer -= 2;
                // Pops two ints and sets condition to 1 when the lower is greater than or equal to
                // the upper; for example, slots 7 then 3 give 1.
                this.condition = this.intStack[this.stackPointer] >= this.intStack[this.stackPointer + 1] ? 1 : 0;
                return 0;
            case 7:
                this.intStack[this.stackPointer++] = 33;
                return 0;
            case 8:
                this.longStack[this.stackPointer++] = this.longRegister;
                return 0;
            case 9:
                this.longResult = this.longStack[this.readIndex++];
                return 0;
            case 10:
                this.intStack[this.stackPointer++] = 128;
                return 0;
            case 11:
                this.condition = this.intStack[this.readIndex++];
                return 0;
            case 12:
                --this.stackPointer;
                // Pops one object; condition becomes 1 when it was non-null.
                this.condition = this.objectStack[this.stackPointer] != null ? 1 : 0;
                this.objectStack[this.stackPointer] = null;
                return 0;
            case 13:
                this.objectStack[this.stackPointer] = this.objectStack[this.stackPointer - 1];
                this.stackPointer++;
                return 0;
            case 14:
                this.intStack[this.stackPointer++] = 1;
                // Takes two slots: int 1 at the current index and long 0 at the next, so
                // stackPointer grows by two.
                this.longStack[this.stackPointer++] = 0L;
                return 0;
            case 15:
                this.stackPointer--;
                this.intStack[this.stackPointer - 1] += this.intStack[this.stackPointer];
                return 0;
            case 16:
                --this.stackPointer;
                this.condition = this.objectStack[this.stackPointer] == null ? 1 : 0;
                this.objectStack[this.stackPointer] = null;
                return 0;
            case 17:
                --this.stackPointer;
                this.objectStack[this.stackPointer] = null;
                return 0;
            case 18:
                this.intStack[this.stackPointer++] = 1;
                return 0;
            case 19:
                this.intStack[this.stackPointer++] = 16;
                return 0;
            case 20:
                --this.stackPointer;
                // Two pops in one call: with ints 5, 12, 2 on top, 12 >> 2 gives 3, then 5 + 3
                // leaves 8 in a single slot.
                this.intStack[this.stackPointer - 1] >>= this.intStack[this.stackPointer];
                --this.stackPointer;
                this.intStack[this.stackPointer - 1] += this.intStack[this.stackPointer];
                return 0;
            case 21:
                this.intStack[this.stackPointer++] = 1;
                // Takes three slots: int 1, then float 0 twice.
                this.floatStack[this.stackPointer++] = 0.0F;
                this.floatStack[this.stackPointer++] = 0.0F;
                return 0;
            case 22:
                this.floatResult = this.floatStack[this.readIndex++];
                return 0;
            case 23:
                this.floatStack[this.stackPointer++] = this.floatRegister;
                return 0;
            case 24:
                // Writes float 0 just above the top without moving stackPointer. It compares the
                // top float with it, giving 1, 0 or -1 (NaN yields -1), stores that int in the top
                // slot, then adds it into the int below. For example, top float 2.5 over int 4
                // leaves 5.
                this.floatStack[this.stackPointer] = 0.0F;
                this.intStack[this.stackPointer - 1] = this.floatStack[this.stackPointer - 1] > this.floatStack[this.stackPointer] ? 1 : (this.floatStack[this.stackPointer - 1] == this.floatStack[this.stackPointer] ? 0 : -1);
                --this.stackPointer;
                this.intStack[this.stackPointer - 1] += this.intStack[this.stackPointer];
                return 0;
            case 25:
                --this.stackPointer;
                this.intStack[this.stackPointer - 1] >>= this.intStack[this.stackPointer];
                return 0;
            case 26:
                --this.stackPointer;
                this.intStack[this.stackPointer - 1] -= this.intStack[this.stackPointer];
                return 0;
            case 27:
                // Peeks rather than pops: the top object goes to result and its slot is nulled,
                // but stackPointer stays where it was.
                this.result = this.objectStack[this.stackPointer - 1];
                this.objectStack[this.stackPointer - 1] = null;
                return 0;
            case 28:
                // Pushes 2 and 2 and reduces one by the other, so the net effect is a single new
                // slot holding 0.
                this.intStack[this.stackPointer++] = 2;
                this.intStack[this.stackPointer++] = 2;
                --this.stackPointer;
                this.intStack[this.stackPointer - 1] %= this.intStack[this.stackPointer];
                return 0;
            case 29:
                return 0;
            case 30:
                this.intStack[this.stackPointer++] = 81;
                return 0;
            case 31:
                // Adds the top int into the one below, then re-pushes a copy of the sum; 4 and 6
                // end as 10, 10 with stackPointer unchanged.
                --this.stackPointer;
                this.intStack[this.stackPointer - 1] += this.intStack[this.stackPointer];
                ++this.stackPointer;
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 2];
                return 0;
            case 32:
                // Java % keeps the dividend's sign, so -130 becomes -2 while 130 becomes 2.
                this.intStack[this.stackPointer++] = 128;
                --this.stackPointer;
                this.intStack[this.stackPointer - 1] %= this.intStack[this.stackPointer];
                return 0;
            case 33:
                --this.stackPointer;
                this.condition = this.intStack[this.stackPointer] != 0 ? 1 : 0;
                return 0;
            case 34:
                // Reduces the top modulo 2; a negative odd value gives -1.
                this.intStack[this.stackPointer++] = 2;
                --this.stackPointer;
                this.intStack[this.stackPointer - 1] %= this.intStack[this.stackPointer];
                return 0;
            case 35:
                --this.stackPointer;
                // Unsigned shift, so the sign bit is not copied: -8 >>> 28 gives 15.
                this.intStack[this.stackPointer - 1] >>>= this.intStack[this.stackPointer];
                return 0;
            case 36:
                this.intStack[this.stackPointer++] = 103;
                return 0;
            case 37:
                this.intStack[this.stackPointer] = this.intStack[this.stackPointer - 1];
                this.stackPointer++;
                return 0;
            case 38:
                --this.stackPointer;
                // A zero top value throws ArithmeticException from the %.
                this.intStack[this.stackPointer - 1] %= this.intStack[this.stackPointer];
                return 0;
            case 39:
                this.intStack[this.stackPointer++] = 2;
                return 0;
            case 40:
                this.intStack[this.stackPointer++] = 28;
                return 0;
            case 41:
                // Pops the top int into condition unchanged, without mapping it to 0 or 1.
                this.condition = this.intStack[--this.stackPointer];
                return 0;
            case 42:
                this.intStack[this.stackPointer++] = 46;
                return 0;
            case 43:
                this.intStack[this.stackPointer++] = 62;
                return 0;
            case 44:
                this.intStack[this.stackPointer++] = 0;
                return 0;
            case 45:
                this.intStack[this.stackPointer++] = 27;
                return 0;
            case 46:
                this.intStack[this.stackPointer++] = 26;
                return 0;
            case 47:
                // Clears the object slots below stackPointer, then restarts the stack with seed as
                // its only entry. Int, long and float slots keep their old values.
                for (int i = this.stackPointer - 1; i >= 0; --i) {
                    this.objectStack[i] = null;
                }
                this.stackPointer = 1;
                this.objectStack[0] = this.seed;
                return 0;
            default:
                break;
        }
        // Unknown codes come back as-is so the caller can tell them apart from the 0 of a handled
        // code.
        return branchCode;
    }
}
