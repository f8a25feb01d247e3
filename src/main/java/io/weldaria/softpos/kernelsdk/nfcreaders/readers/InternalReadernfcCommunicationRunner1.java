/*
 * Interprets one opcode per call against fixed-size parallel stacks. The caller drives the program
 * by passing opcodes to execute and reading the public fields afterwards. Callers set input or
 * operand before an opcode that consumes them, and read flag or result after one that produces
 * them. A single stackTop indexes both the int stack and the object stack, and basePointer is a
 * second cursor for reading entries that opcode 3 has dropped. The constructors seed the upper
 * object slots, and some opcodes copy those slots onto the stack or overwrite slot 7.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers;

/**
 * Small stack machine: each call to {@link #execute(int)} runs one instruction
 * on the int and object stacks. Slots 5 to 7 of the object stack hold the
 * constructor arguments.
 */
public class InternalReadernfcCommunicationRunner1 {
    public float floatSlot;
    public long longSlot;
    public double doubleSlot;
    /**
     * Value pushed by opcodes 1 and 37; the caller must set it before issuing either one.
     */
    public Object input;
    /**
     * Written by opcodes 7, 10, 11, 15, 25 and 30; of these, 10, 15, 25 and 30 write only 0 or 1.
     */
    public int flag;
    public double doubleTemp;
    public float floatTemp;
    public long longTemp;
    /**
     * Caller-supplied argument: opcode 5 pushes it as an int, and opcode 3 lowers stackTop by it.
     */
    public int operand;
    /**
     * Object handed back by opcodes 4 and 18.
     */
    public Object result;
    /**
     * Every array has eight slots, so any index outside 0..7 reached through stackTop or
     * basePointer throws ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[8];
    private final long[] longStack = new long[8];
    private final float[] floatStack = new float[8];
    private final double[] doubleStack = new double[8];
    private final Object[] objectStack = new Object[8];
    /**
     * Next free index, shared by intStack and objectStack. An int push and an object push both
     * advance this one counter, so pushing one kind leaves an untouched slot at that index in the
     * other array.
     */
    private int stackTop;
    /**
     * Read cursor for opcodes 4 and 11. It starts at -1, so opcode 3 must run before either of
     * them, or they index -1 and throw.
     */
    private int basePointer;

    /** Runs one instruction; returns 0 when it was known, otherwise the opcode itself. */
    public int execute(int phase) {
        // Unhandled opcodes fall to default and come back unchanged, which lets the caller tell
        // them from handled ones (0). Opcode 0 also yields 0 by this rule.
        switch (phase) {
            case 1: {
                Object[] objects = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objects[top] = this.input;
                return 0;
            }
            // Pops the top object into slot 7 and nulls the popped slot, so the array keeps no
            // reference above stackTop.
            case 2: {
                int index = this.stackTop - 1;
                this.stackTop = index;
                Object value = this.objectStack[index];
                this.objectStack[index] = null;
                this.objectStack[7] = value;
                return 0;
            }
            case 3:
                // Drops operand entries from the top and points basePointer at the lowest dropped
                // slot, so opcodes 4 and 11 can then walk those entries upward. For example,
                // stackTop 4 and operand 3 set both to 1.
                this.basePointer = this.stackTop -= this.operand;
                return 0;
            // Moves the object at basePointer into result, clears that slot and advances the
            // cursor by one.
            case 4: {
                Object[] objects = this.objectStack;
                int base = this.basePointer;
                this.basePointer = base + 1;
                Object value = objects[base];
                objects[base] = null;
                this.result = value;
                return 0;
            }
            case 5: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = this.operand;
                return 0;
            }
            // Pushes a copy of the first constructor argument.
            case 6: {
                Object[] objects = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objects[top] = objects[5];
                return 0;
            }
            // Pops an int into flag; the popped slot keeps its value, only the counter moves.
            case 7: {
                int index = this.stackTop - 1;
                this.stackTop = index;
                this.flag = this.intStack[index];
                return 0;
            }
            case 8: {
                Object[] objects = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objects[top] = objects[6];
                return 0;
            }
            // Duplicates the top object; with stackTop at 0 it reads index -1 and throws.
            case 9: {
                Object[] objects = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objects[top] = objects[top - 1];
                return 0;
            }
            // Pops an object and sets flag to 1 if it was non-null, 0 if null.
            case 10: {
                int index = this.stackTop - 1;
                this.stackTop = index;
                Object value = this.objectStack[index];
                this.objectStack[index] = null;
                this.flag = value == null ? 0 : 1;
                return 0;
            }
            // Unlike opcode 7, reads through basePointer, so stackTop is left untouched.
            case 11: {
                int base = this.basePointer;
                this.basePointer = base + 1;
                this.flag = this.intStack[base];
                return 0;
            }
            case 12: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 0;
                return 0;
            }
            case 13: {
                int index = this.stackTop - 1;
                this.stackTop = index;
                this.objectStack[index] = null;
                return 0;
            }
            case 14: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 1;
                return 0;
            }
            // Pops two objects and compares them by reference (!=), not with equals. flag is 1
            // only for the identical instance or two nulls.
            case 15: {
                int top = this.stackTop;
                int index = top - 2;
                this.stackTop = index;
                Object[] objects = this.objectStack;
                Object first = objects[index];
                objects[index] = null;
                Object second = objects[top - 1];
                objects[top - 1] = null;
                this.flag = first != second ? 0 : 1;
                return 0;
            }
            // Pushes a copy of the top object and then slot 7, growing the stack by two. For
            // example, from stackTop 2 it fills indexes 2 and 3 and ends at 4.
            case 16: {
                Object[] objects = this.objectStack;
                int top = this.stackTop;
                int next = this.stackTop = top + 1;
                objects[top] = objects[top - 1];
                this.stackTop = top + 2;
                objects[next] = objects[7];
                return 0;
            }
            case 17: {
                Object[] objects = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objects[top] = objects[7];
                return 0;
            }
            // Moves the top object into result but keeps stackTop, so that slot stays counted
            // while holding null.
            case 18: {
                Object[] objects = this.objectStack;
                int top = this.stackTop;
                Object value = objects[top - 1];
                objects[top - 1] = null;
                this.result = value;
                return 0;
            }
            case 19: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 2;
                return 0;
            }
            // Pops the divisor and replaces the next int with the remainder. Java % keeps the
            // dividend's sign, so -7 and 2 give -1, and a zero divisor throws ArithmeticException.
            case 20: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                int[] ints = this.intStack;
                ints[top - 2] = ints[top - 2] % ints[index];
                return 0;
            }
            case 21: {
                int[] ints = this.intStack;
                int top = this.stackTop;
                int next = this.stackTop = top + 1;
                ints[top] = 2;
                this.stackTop = top + 2;
                ints[next] = 2;
                return 0;
            }
            case 22: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                int[] ints = this.intStack;
                ints[top - 2] = ints[top - 2] % ints[index];
                int cleared = this.stackTop = top - 2;
                this.objectStack[cleared] = null;
                return 0;
            }
            // Adds 15 to the top int in place: it pushes the constant, drops back to the same top
            // and sums, so the depth is unchanged. For example, 100 becomes 115.
            case 23: {
                int[] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints[top] = 15;
                this.stackTop = top;
                ints[top - 1] = ints[top - 1] + ints[top];
                return 0;
            }
            // Pushes the top int reduced modulo 128 and keeps the original below it. For example,
            // 300 leaves 300 and then 44, one deeper than before.
            case 24: {
                int[] ints = this.intStack;
                int top = this.stackTop;
                int next = this.stackTop = top + 1;
                ints[top] = ints[top - 1];
                this.stackTop = top + 2;
                ints[next] = 128;
                int divisor = this.stackTop = top + 1;
                ints[top] %= ints[divisor];
                return 0;
            }
            case 25: {
                // Pops an int; flag is 1 when it was zero, the reverse of opcode 30.
                int index = --this.stackTop;
                this.flag = this.intStack[index] != 0 ? 0 : 1;
                return 0;
            }
            case 26: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                // Pushes a literal; the other single-constant opcodes follow this same three-step
                // shape.
                this.intStack[top] = 93;
                return 0;
            }
            // Pops two ints and pushes their sum, wrapping on overflow as Java int addition does.
            case 27: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                int[] ints = this.intStack;
                ints[top - 2] = ints[top - 2] + ints[index];
                return 0;
            }
            case 28: {
                int[] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints[top] = ints[top - 1];
                return 0;
            }
            case 29: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 128;
                return 0;
            }
            case 30: {
                int index = --this.stackTop;
                this.flag = this.intStack[index] == 0 ? 0 : 1;
                return 0;
            }
            case 31: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 65;
                return 0;
            }
            // Moves the top object to slot 7 and puts the first constructor argument in its place.
            // stackTop returns to its starting value, so the depth is unchanged.
            case 32: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                Object[] objects = this.objectStack;
                Object value = objects[index];
                objects[index] = null;
                objects[7] = value;
                this.stackTop = top;
                objects[index] = objects[5];
                return 0;
            }
            case 33: {
                int[] ints = this.intStack;
                int top = this.stackTop;
                int next = this.stackTop = top + 1;
                ints[top] = 87;
                this.stackTop = top + 2;
                ints[next] = 0;
                int divisor = this.stackTop = top + 1;
                ints[top] /= ints[divisor];
                return 0;
            }
            case 34: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 97;
                return 0;
            }
            case 35: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 1;
                return 0;
            }
            case 36: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 76;
                return 0;
            }
            // Resets the object stack to just input by clearing every occupied slot from the top
            // down to 0 and setting stackTop to 1. Slots at or above the old stackTop, such as the
            // constructor slots when the stack was shallow, are kept. The int stack is not
            // touched.
            case 37: {
                for (int index = this.stackTop - 1; index >= 0; index--) {
                    this.objectStack[index] = null;
                }
                this.stackTop = 1;
                this.objectStack[0] = this.input;
                return 0;
            }
            case 38:
                // A no-op that still reports the opcode as handled.
                return 0;
            case 39: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 73;
                return 0;
            }
            case 40: {
                Object[] objects = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objects[top] = null;
                int[] ints = this.intStack;
                Object value = objects[top];
                objects[top] = null;
                ints[top] = ((int[]) value).length;
                return 0;
            }
            case 41: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 37;
                return 0;
            }
            case 42: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 10;
                return 0;
            }
            // Adds 83 to the top int and then duplicates the sum, so the depth grows by one. For
            // example, 10 becomes 93 twice.
            case 43: {
                int[] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints[top] = 83;
                this.stackTop = top;
                ints[top - 1] = ints[top - 1] + ints[top];
                this.stackTop = top + 1;
                ints[top] = ints[top - 1];
                return 0;
            }
            // Reduces the top int modulo 128 in place; a negative value stays negative, so -130
            // gives -2.
            case 44: {
                int[] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints[top] = 128;
                this.stackTop = top;
                ints[top - 1] = ints[top - 1] % ints[top];
                return 0;
            }
            case 45: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 51;
                return 0;
            }
            // Pops two ints, pushes their sum and duplicates it, leaving the depth unchanged. For
            // example, 5 and 7 leave 12 and 12.
            case 46: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                int[] ints = this.intStack;
                ints[top - 2] = ints[top - 2] + ints[index];
                this.stackTop = top;
                ints[index] = ints[top - 2];
                return 0;
            }
            case 47: {
                Object[] objects = this.objectStack;
                int top = this.stackTop;
                int next = this.stackTop = top + 1;
                objects[top] = objects[5];
                this.stackTop = top + 2;
                objects[next] = objects[6];
                return 0;
            }
            // Same shape as opcode 43, using 49: it adds in place and then duplicates.
            case 48: {
                int[] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints[top] = 49;
                this.stackTop = top;
                ints[top - 1] = ints[top - 1] + ints[top];
                this.stackTop = top + 1;
                ints[top] = ints[top - 1];
                return 0;
            }
            case 49: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 83;
                return 0;
            }
            // Reduces the top int modulo 2 in place, giving 1, 0 or -1 according to the dividend's
            // sign.
            case 50: {
                int[] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints[top] = 2;
                this.stackTop = top;
                ints[top - 1] = ints[top - 1] % ints[top];
                return 0;
            }
            default:
                return phase;
        }
    }

    /**
     * Leaves slot 7 null, so opcodes 16 and 17 push null until opcode 2 or 32 stores something
     * there.
     */
    public InternalReadernfcCommunicationRunner1(Object first, Object second) {
        this.objectStack[5] = first;
        this.objectStack[6] = second;
        this.stackTop = 0;
        this.basePointer = -1;
    }

    /**
     * Fills all three argument slots, so opcodes 16 and 17 can read slot 7 from the start.
     */
    public InternalReadernfcCommunicationRunner1(Object first, Object second, Object third) {
        this.objectStack[5] = first;
        this.objectStack[6] = second;
        this.objectStack[7] = third;
        this.stackTop = 0;
        this.basePointer = -1;
    }
}
