/*
 * Runs integer action codes against five parallel stacks, one per type (int, long, float, double,
 * Object), that all share the single top index stackTop. A caller sets operand or input, calls
 * execute, then reads intResult or objectResult. Object slots 4 and 5 hold the constructor
 * arguments, which actions 25 and 2 copy onto the top. Action 3 sets a separate read cursor,
 * objectPopIndex, and actions 4 and 6 read upward from it; action 3 must run first, because the
 * cursor starts at -1.
 */
package io.weldaria.softpos.library;

/**
 * Small stack machine: each action code pushes, pops or combines values on the
 * typed stacks and may publish a value through the public result fields.
 */
public class component2reader_release {
    /**
     * Every typed array is indexed by the same stackTop, so a push onto one type leaves the
     * matching slot of the other arrays as it was, and six slots bound the depth of all of them.
     */
    private final int[] intStack = new int[6];
    private final long[] longStack = new long[6];
    private final float[] floatStack = new float[6];
    private final double[] doubleStack = new double[6];
    private final Object[] objectStack = new Object[6];
    /**
     * Action 5 pushes this value, and action 3 uses it as the number of entries to drop.
     */
    public int operand;
    /**
     * Action 1 pushes this object, and action 24 makes it the only object on the stack.
     */
    public Object input;
    public int intResult;
    public long longAccumulator;
    public float floatRegister;
    public double doubleRegister;
    public Object objectResult;
    public long longSlot;
    public float floatSlot;
    public double doubleSlot;
    /**
     * Points at the next free slot; the occupied entries are 0 to stackTop-1.
     */
    private int stackTop;
    /**
     * Read cursor for actions 4 and 6, placed by action 3 and moved up by one on each read.
     */
    private int objectPopIndex;

    /**
     * Starts with an empty stack and the cursor at -1.
     */
    public component2reader_release(Object stateA, Object stateB) {
        this.objectStack[4] = stateA;
        this.objectStack[5] = stateB;
        this.stackTop = 0;
        this.objectPopIndex = -1;
    }

    /**
     * Returns 0 for each handled code from 1 to 39, so any non-zero return means the code was not
     * recognised.
     */
    public int execute(int action) {
        switch (action) {
            case 1 -> {
                this.objectStack[this.stackTop++] = this.input;
                return 0;
            }
            case 2 -> {
                this.objectStack[this.stackTop++] = this.objectStack[5];
                return 0;
            }
            case 3 -> {
                // Drops operand entries and points the cursor at the first dropped slot; with
                // stackTop 3 and operand 2, both become 1, and later reads take slot 1 and then
                // slot 2.
                this.stackTop -= this.operand;
                this.objectPopIndex = this.stackTop;
                return 0;
            }
            case 4 -> {
                // Takes the object at the cursor, clears that slot and advances, so repeated calls
                // return dropped entries in the order they were pushed.
                int index = this.objectPopIndex++;
                Object value = this.objectStack[index];
                this.objectStack[index] = null;
                this.objectResult = value;
                return 0;
            }
            case 5 -> {
                this.intStack[this.stackTop++] = this.operand;
                return 0;
            }
            case 6 -> {
                // Reads the int at the cursor without clearing it, and advances the cursor that
                // action 4 also uses.
                this.intResult = this.intStack[this.objectPopIndex++];
                return 0;
            }
            case 7 -> {
                this.intStack[this.stackTop++] = 2;
                return 0;
            }
            case 8 -> {
                // The free slot at the top serves as scratch for the constant divisor. The top int
                // becomes its remainder mod 2 and is then popped, for example [7] becomes stackTop
                // 0 with intStack[0] equal to 1.
                this.intStack[this.stackTop] = 2;
                int index = this.stackTop - 1;
                int value = this.intStack[index];
                this.intStack[index] = value % this.intStack[this.stackTop];
                --this.stackTop;
                this.objectStack[this.stackTop] = null;
                return 0;
            }
            case 9 -> {
                return 0;
            }
            case 10 -> {
                int index = this.stackTop - 1;
                Object value = this.objectStack[index];
                this.objectStack[index] = null;
                this.objectResult = value;
                return 0;
            }
            case 11 -> {
                // Adds 123 to the top int in place without changing the depth, so 5 becomes 128.
                this.intStack[this.stackTop] = 123;
                int index = this.stackTop - 1;
                int value = this.intStack[index];
                this.intStack[index] = value + this.intStack[this.stackTop];
                return 0;
            }
            case 12 -> {
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                ++this.stackTop;
                return 0;
            }
            case 13 -> {
                // Reduces the top int mod 128 in place, so 300 becomes 44; Java's remainder keeps
                // the sign, so -3 stays -3.
                this.intStack[this.stackTop] = 128;
                int index = this.stackTop - 1;
                int value = this.intStack[index];
                this.intStack[index] = value % this.intStack[this.stackTop];
                return 0;
            }
            case 14 -> {
                // Pops the top int and sets intResult to 1 when it was zero and 0 otherwise;
                // action 33 gives the opposite test.
                int index = --this.stackTop;
                this.intResult = (this.intStack[index] != 0) ? 0 : 1;
                return 0;
            }
            case 15 -> {
                // Same remainder mod 2 as action 8, but the result stays on the stack.
                this.intStack[this.stackTop] = 2;
                int index = this.stackTop - 1;
                int value = this.intStack[index];
                this.intStack[index] = value % this.intStack[this.stackTop];
                return 0;
            }
            case 16 -> {
                this.objectStack[this.stackTop++] = null;
                return 0;
            }
            case 17 -> {
                int index = --this.stackTop;
                this.objectStack[index] = null;
                return 0;
            }
            case 18 -> {
                // Adds 9 to the top int in place.
                this.intStack[this.stackTop] = 9;
                int index = this.stackTop - 1;
                int value = this.intStack[index];
                this.intStack[index] = value + this.intStack[this.stackTop];
                return 0;
            }
            case 19 -> {
                this.intStack[this.stackTop++] = 128;
                return 0;
            }
            case 20 -> {
                // Pops the divisor and replaces the next int with the remainder: [300, 128]
                // becomes [44] with stackTop 1.
                this.stackTop--;
                int index = this.stackTop;
                int value = this.intStack[index - 1];
                this.intStack[index - 1] = value % this.intStack[index];
                return 0;
            }
            case 21 -> {
                // Pops the top int into intResult.
                this.intResult = this.intStack[--this.stackTop];
                return 0;
            }
            case 22 -> {
                this.intStack[this.stackTop++] = 0;
                return 0;
            }
            case 23 -> {
                this.intStack[this.stackTop++] = 1;
                return 0;
            }
            case 24 -> {
                // Clears every occupied object slot before input becomes the sole entry at slot 0.
                for (int index = this.stackTop - 1; index >= 0; --index) {
                    this.objectStack[index] = null;
                }
                this.stackTop = 1;
                this.objectStack[0] = this.input;
                return 0;
            }
            case 25 -> {
                this.objectStack[this.stackTop++] = this.objectStack[4];
                return 0;
            }
            case 26 -> {
                // Computes the same remainder as action 20, then pops that result as well, so two
                // entries are consumed.
                this.stackTop--;
                int index = this.stackTop;
                int value = this.intStack[index - 1];
                this.intStack[index - 1] = value % this.intStack[index];
                this.stackTop--;
                this.objectStack[this.stackTop] = null;
                return 0;
            }
            case 27 -> {
                this.intStack[this.stackTop++] = 29;
                return 0;
            }
            case 28 -> {
                // Pops the top int and adds it into the one below: [3, 4] becomes [7].
                this.stackTop--;
                int index = this.stackTop;
                int value = this.intStack[index - 1];
                this.intStack[index - 1] = value + this.intStack[index];
                return 0;
            }
            case 29 -> {
                // Duplicates the top int and pushes 128, so a following action 20 leaves x
                // alongside x mod 128.
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                ++this.stackTop;
                this.intStack[this.stackTop] = 128;
                ++this.stackTop;
                return 0;
            }
            case 30 -> {
                this.objectStack[this.stackTop++] = null;
                int index = this.stackTop - 1;
                Object value = this.objectStack[index];
                this.objectStack[index] = null;
                this.intStack[index] = ((int[]) value).length;
                return 0;
            }
            case 31 -> {
                // Adds 59 to the top int in place.
                this.intStack[this.stackTop] = 59;
                int index = this.stackTop - 1;
                int value = this.intStack[index];
                this.intStack[index] = value + this.intStack[this.stackTop];
                return 0;
            }
            case 32 -> {
                // Does actions 29 and 20 in one step: [200] becomes [200, 72], one entry deeper.
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                ++this.stackTop;
                this.intStack[this.stackTop] = 128;
                ++this.stackTop;
                int index = this.stackTop - 1;
                this.intStack[index - 1] = this.intStack[index - 1] % this.intStack[index];
                --this.stackTop;
                return 0;
            }
            case 33 -> {
                int index = --this.stackTop;
                // Pops the top int; intResult is 1 for any non-zero value and 0 for zero.
                this.intResult = (this.intStack[index] == 0) ? 0 : 1;
                return 0;
            }
            case 34 -> {
                this.intStack[this.stackTop++] = 16;
                return 0;
            }
            case 35 -> {
                this.intStack[this.stackTop] = 0;
                int index = this.stackTop - 1;
                int value = this.intStack[index];
                this.intStack[index] = value / this.intStack[this.stackTop];
                return 0;
            }
            case 36 -> {
                this.intStack[this.stackTop++] = 92;
                return 0;
            }
            case 37 -> {
                this.intStack[this.stackTop++] = 88;
                return 0;
            }
            case 38 -> {
                this.intStack[this.stackTop++] = 93;
                return 0;
            }
            case 39 -> {
                this.intStack[this.stackTop++] = 66;
                return 0;
            }
            default -> {
                // Unknown action codes are handed back to the caller.
                return action;
            }
        }
    }
}
