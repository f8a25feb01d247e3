/*
 * Runs a small stack machine, one opcode per call to execute, over five parallel typed arrays of
 * 16 slots. All five arrays share one top index, so a push to the int array also moves the top for
 * the long, float, double and object arrays. Callers put inputs in the operand fields and the
 * first object field before running an opcode, and read outputs from intResult, longResult and
 * secondObject afterwards. Opcode 3 must run before the opcodes that read through the cursor (4, 7
 * and 24). Opcode 3 sets the cursor to the bottom of a block of slots, and those opcodes then step
 * through the block upward.
 */
package io.weldaria.softpos.library;

/**
 * Small stack machine: each opcode passed to {@link #execute(int)} pushes, pops or combines
 * values on typed operand stacks, reading its inputs from the operand fields and leaving
 * its outputs in the result fields.
 */
public class StackInterpreter {
    public float floatOperand;
    public long longResult;
    public double doubleResult;
    public int intOperand;
    public float floatResult;
    public int intResult;
    public double doubleOperand;
    public long longOperand;
    /**
     * Only opcode 1 reads this field, and it takes the value current at that moment. The
     * constructor never assigns it, so it stays null until a caller sets it.
     */
    public Object firstObject;
    /**
     * Opcodes 4 and 43 write this field, and each overwrites the last object taken.
     */
    public Object secondObject;
    /**
     * Slot i of every typed array belongs to the same stack position, because one shared top
     * indexes all five arrays.
     */
    private final int[] intStack = new int[16];
    private final long[] longStack = new long[16];
    private final float[] floatStack = new float[16];
    private final double[] doubleStack = new double[16];
    private final Object[] objectStack = new Object[16];
    /**
     * Index of the next free slot, shared by every typed array. It grows on push and shrinks on
     * pop.
     */
    private int top;
    /**
     * Read position for opcodes 4, 7 and 24. Each of those opcodes advances it by one after
     * reading.
     */
    private int cursor;

    public StackInterpreter(Object firstObject, Object secondObject) {
        // The constructor preloads the two highest object slots. Opcode 2 later pushes slot 15.
        // These values last only until pushes reach index 14 or 15 and overwrite them.
        this.objectStack[14] = firstObject;
        this.objectStack[15] = secondObject;
        this.top = 0;
        // With the cursor at -1, running a cursor-reading opcode before opcode 3 fails with
        // ArrayIndexOutOfBoundsException.
        this.cursor = -1;
    }

    /** Runs one opcode; returns 0 when it was handled, otherwise the opcode itself. */
    public int execute(int opcode) {
        // Nothing checks the bounds. Pushing past 16 slots, or popping below zero, throws
        // ArrayIndexOutOfBoundsException.
        switch (opcode) {
            case 1:
                this.objectStack[this.top++] = this.firstObject;
                return 0;
            case 2: {
                Object[] objects = this.objectStack;
                int sp = this.top;
                this.top = sp + 1;
                objects[sp] = objects[15];
                return 0;
            }
            case 3: {
                // Drops intOperand slots and points the cursor at the new top. The dropped values
                // stay in the arrays so they can be read in push order. For example, with top 5
                // and intOperand 2, both top and cursor become 3, and reads take slot 3 and then
                // slot 4.
                int base = this.top - this.intOperand;
                this.top = base;
                this.cursor = base;
                return 0;
            }
            case 4: {
                Object[] objects = this.objectStack;
                int index = this.cursor;
                this.cursor = index + 1;
                Object value = objects[index];
                // Clears the object slot as it is consumed, so the array no longer holds the
                // reference.
                objects[index] = null;
                this.secondObject = value;
                return 0;
            }
            case 5: {
                int[] ints = this.intStack;
                int sp = this.top;
                this.top = sp + 1;
                ints[sp] = this.intOperand;
                return 0;
            }
            case 6: {
                int[] ints = this.intStack;
                int sp = this.top;
                this.top = sp + 1;
                ints[sp] = 0;
                return 0;
            }
            case 7: {
                int[] ints = this.intStack;
                int index = this.cursor;
                this.cursor = index + 1;
                this.intResult = ints[index];
                return 0;
            }
            case 8: {
                int sp = this.top;
                int last = sp - 1;
                this.top = last;
                int[] ints = this.intStack;
                int target = sp - 2;
                // Pops b and replaces a with a - b. For example, [10, 3] with top 2 becomes [7]
                // with top 1.
                ints[target] = ints[target] - ints[last];
                return 0;
            }
            case 9: {
                int[] ints = this.intStack;
                int sp = this.top;
                this.top = sp + 1;
                ints[sp] = 16;
                return 0;
            }
            case 10: {
                int sp = this.top;
                int last = sp - 1;
                this.top = last;
                int[] ints = this.intStack;
                int target = sp - 2;
                // Two pops in one step: the top int shifts the one below it, and the result is
                // added to the third. For example, [5, 64, 4] becomes 64 >> 4 = 4, then 5 + 4 = 9,
                // leaving top reduced by 2.
                ints[target] = ints[target] >> ints[last];
                int newLast = sp - 2;
                this.top = newLast;
                int newTarget = sp - 3;
                ints[newTarget] = ints[newTarget] + ints[newLast];
                return 0;
            }
            case 11: {
                int[] ints = this.intStack;
                int sp = this.top;
                int next = sp + 1;
                this.top = next;
                ints[sp] = 0;
                // Pushes two zeros, so top grows by 2.
                this.top = sp + 2;
                ints[next] = 0;
                return 0;
            }
            case 12: {
                long[] longs = this.longStack;
                int sp = this.top;
                this.top = sp + 1;
                longs[sp] = this.longOperand;
                return 0;
            }
            case 13: {
                int sp = this.top;
                int last = sp - 1;
                this.top = last;
                int[] ints = this.intStack;
                int target = sp - 2;
                ints[target] = ints[target] - ints[last];
                // Subtracts as opcode 8 does, then reuses the freed slot to push a constant, so
                // top ends where it started.
                this.top = sp;
                ints[last] = -109;
                return 0;
            }
            case 14: {
                long[] longs = this.longStack;
                int sp = this.top;
                this.top = sp + 1;
                longs[sp] = 0;
                // The 0 pushed above is popped at once, so it works only as the right-hand side of
                // the comparison. The top long is compared with zero, giving -1, 0 or 1. That sign
                // is then added to the int below. For example, ints[0] = 5 and longs[1] = -3 with
                // top 2 give ints[0] = 4 with top 1.
                this.top = sp;
                int[] ints = this.intStack;
                int last = sp - 1;
                long left = longs[last];
                long right = longs[sp];
                ints[last] = left < right ? -1 : left == right ? 0 : 1;
                int newLast = sp - 1;
                this.top = newLast;
                int target = sp - 2;
                ints[target] = ints[target] + ints[newLast];
                return 0;
            }
            case 15: {
                int[] ints = this.intStack;
                int sp = this.top;
                // Narrows the top int to 16 bits in place with sign extension. For example, 40000
                // becomes -25536.
                ints[sp - 1] = (short) ints[sp - 1];
                return 0;
            }
            case 16: {
                int[] ints = this.intStack;
                int sp = this.top;
                // Narrows the top int to 8 bits in place. For example, 200 becomes -56.
                ints[sp - 1] = (byte) ints[sp - 1];
                return 0;
            }
            case 17: {
                Object[] objects = this.objectStack;
                int sp = this.top;
                this.top = sp + 1;
                // Duplicates the top object reference.
                objects[sp] = objects[sp - 1];
                return 0;
            }
            case 18: {
                int[] ints = this.intStack;
                int sp = this.top;
                this.top = sp + 1;
                ints[sp] = -57;
                return 0;
            }
            case 19: {
                int[] ints = this.intStack;
                int sp = this.top;
                int next = sp + 1;
                this.top = next;
                ints[sp] = 48;
                this.top = sp + 2;
                ints[next] = 0;
                return 0;
            }
            case 20: {
                int sp = this.top;
                int last = sp - 1;
                this.top = last;
                int[] ints = this.intStack;
                int target = sp - 2;
                // Pops b and replaces a with a + b.
                ints[target] = ints[target] + ints[last];
                return 0;
            }
            case 21: {
                int[] ints = this.intStack;
                int sp = this.top;
                int next = sp + 1;
                this.top = next;
                ints[sp] = -106;
                this.top = sp + 2;
                ints[next] = 0;
                return 0;
            }
            case 22: {
                int sp = this.top;
                int last = sp - 1;
                this.top = last;
                int[] ints = this.intStack;
                int target = sp - 2;
                ints[target] = ints[target] - ints[last];
                int truncated = sp - 2;
                // Subtracts and then narrows the difference to short. For example, 30000 -
                // (-10000) = 40000 is stored as -25536.
                ints[truncated] = (short) ints[truncated];
                return 0;
            }
            case 23: {
                long[] longs = this.longStack;
                int sp = this.top;
                this.top = sp + 1;
                longs[sp] = 0;
                return 0;
            }
            case 24: {
                long[] longs = this.longStack;
                int index = this.cursor;
                this.cursor = index + 1;
                // Reads the long at the cursor into longResult without changing top.
                this.longResult = longs[index];
                return 0;
            }
            case 25: {
                int[] ints = this.intStack;
                int sp = this.top;
                this.top = sp + 1;
                ints[sp] = 8;
                int shifted = sp - 1;
                this.top = sp;
                // Pushes 8, shifts the top int right by it, and subtracts the result from the int
                // below. For example, [1000, 512] becomes 512 >> 8 = 2, then 1000 - 2 = 998,
                // leaving top 1.
                ints[shifted] = ints[shifted] >> ints[sp];
                int last = sp - 1;
                this.top = last;
                int target = sp - 2;
                ints[target] = ints[target] - ints[last];
                return 0;
            }
            case 26: {
                int sp = this.top;
                int last = sp - 1;
                this.top = last;
                int[] ints = this.intStack;
                int target = sp - 2;
                ints[target] = ints[target] >> ints[last];
                return 0;
            }
            case 27: {
                int sp = this.top;
                int last = sp - 1;
                this.top = last;
                int[] ints = this.intStack;
                int target = sp - 2;
                ints[target] = ints[target] + ints[last];
                // After the add, two new values are pushed, so [a, b] with top 2 ends as [a + b,
                // -58, 0] with top 3.
                this.top = sp;
                ints[last] = -58;
                this.top = sp + 1;
                ints[sp] = 0;
                return 0;
            }
            case 28: {
                double[] doubles = this.doubleStack;
                int sp = this.top;
                this.top = sp + 1;
                doubles[sp] = this.doubleOperand;
                return 0;
            }
            case 29: {
                double[] doubles = this.doubleStack;
                int sp = this.top;
                this.top = sp + 1;
                doubles[sp] = 0.0d;
                return 0;
            }
            case 30: {
                int sp = this.top;
                int last = sp - 1;
                this.top = last;
                int[] ints = this.intStack;
                double[] doubles = this.doubleStack;
                int target = sp - 2;
                double left = doubles[target];
                double right = doubles[last];
                // If either double is NaN, neither test holds, so the comparison yields -1. The
                // comparison is then subtracted from the int at sp - 3, and a constant is pushed
                // into the freed slot, so top ends at sp - 1.
                ints[target] = left > right ? 1 : left == right ? 0 : -1;
                int newLast = sp - 2;
                this.top = newLast;
                int newTarget = sp - 3;
                ints[newTarget] = ints[newTarget] - ints[newLast];
                this.top = sp - 1;
                ints[newLast] = 119;
                return 0;
            }
            case 31: {
                int sp = this.top;
                int last = sp - 1;
                this.top = last;
                int[] ints = this.intStack;
                int target = sp - 2;
                // Same two-pop pattern as opcode 10, but the shifted value is subtracted instead
                // of added.
                ints[target] = ints[target] >> ints[last];
                int newLast = sp - 2;
                this.top = newLast;
                int newTarget = sp - 3;
                ints[newTarget] = ints[newTarget] - ints[newLast];
                return 0;
            }
            case 32: {
                int[] ints = this.intStack;
                int sp = this.top;
                // Narrows the top int to short and then pushes a zero above it.
                ints[sp - 1] = (short) ints[sp - 1];
                this.top = sp + 1;
                ints[sp] = 0;
                return 0;
            }
            case 33: {
                float[] floats = this.floatStack;
                int sp = this.top;
                this.top = sp + 1;
                floats[sp] = this.floatOperand;
                return 0;
            }
            case 34: {
                int sp = this.top;
                int last = sp - 1;
                this.top = last;
                int[] ints = this.intStack;
                int target = sp - 2;
                ints[target] = ints[target] - ints[last];
                this.top = sp;
                ints[last] = -57;
                return 0;
            }
            case 35: {
                float[] floats = this.floatStack;
                int sp = this.top;
                this.top = sp + 1;
                floats[sp] = 0.0f;
                return 0;
            }
            case 36: {
                int sp = this.top;
                int last = sp - 1;
                this.top = last;
                int[] ints = this.intStack;
                float[] floats = this.floatStack;
                int target = sp - 2;
                float left = floats[target];
                float right = floats[last];
                // Compares the two floats into an int sign. A NaN operand gives -1. The result
                // sits in the lower float's slot, and top drops by one.
                ints[target] = left > right ? 1 : left == right ? 0 : -1;
                return 0;
            }
            case 37: {
                int sp = this.top;
                int last = sp - 1;
                this.top = last;
                int[] ints = this.intStack;
                int target = sp - 2;
                ints[target] = ints[target] - ints[last];
                this.top = sp;
                ints[last] = 37;
                return 0;
            }
            case 38: {
                float[] floats = this.floatStack;
                int sp = this.top;
                this.top = sp + 1;
                floats[sp] = 0.0f;
                // As in opcode 14, the pushed 0.0f is popped again and used only as the comparison
                // value. The sign of the top float against zero is added to the int below. A NaN
                // counts as -1.
                this.top = sp;
                int[] ints = this.intStack;
                int last = sp - 1;
                float left = floats[last];
                float right = floats[sp];
                ints[last] = left > right ? 1 : left == right ? 0 : -1;
                int newLast = sp - 1;
                this.top = newLast;
                int target = sp - 2;
                ints[target] = ints[target] + ints[newLast];
                return 0;
            }
            case 39: {
                int[] ints = this.intStack;
                int sp = this.top;
                // Narrows the top int to short and then pushes two zeros.
                ints[sp - 1] = (short) ints[sp - 1];
                int next = sp + 1;
                this.top = next;
                ints[sp] = 0;
                this.top = sp + 2;
                ints[next] = 0;
                return 0;
            }
            case 40: {
                int[] ints = this.intStack;
                int sp = this.top;
                int next = sp + 1;
                this.top = next;
                ints[sp] = 2;
                this.top = sp + 2;
                ints[next] = 2;
                this.top = sp + 1;
                // Pushes 2 twice and replaces the pair with 2 % 2, so the net effect is one pushed
                // zero.
                ints[sp] = ints[sp] % ints[sp + 1];
                return 0;
            }
            case 41: {
                Object[] objects = this.objectStack;
                int last = this.top - 1;
                this.top = last;
                // Pops an object and nulls its slot so the reference is released.
                objects[last] = null;
                return 0;
            }
            case 42:
                // Does nothing; the break reaches the final return 0.
                break;
            case 43: {
                Object[] objects = this.objectStack;
                int sp = this.top;
                Object value = objects[sp - 1];
                // Moves the top object into secondObject and clears the slot without lowering top,
                // so the emptied position still counts as occupied.
                objects[sp - 1] = null;
                this.secondObject = value;
                break;
            }
            case 44: {
                int[] ints = this.intStack;
                int sp = this.top;
                this.top = sp + 1;
                ints[sp] = 17;
                this.top = sp;
                // Adds 17 to the top int in place; the pushed constant is popped again at once.
                ints[sp - 1] = ints[sp - 1] + ints[sp];
                return 0;
            }
            case 45: {
                int[] ints = this.intStack;
                int sp = this.top;
                this.top = sp + 1;
                // Duplicates the top int.
                ints[sp] = ints[sp - 1];
                return 0;
            }
            case 46: {
                int[] ints = this.intStack;
                int sp = this.top;
                this.top = sp + 1;
                ints[sp] = 128;
                this.top = sp;
                // Replaces the top int with its remainder modulo 128. Java's % keeps the
                // dividend's sign, so -130 gives -2.
                ints[sp - 1] = ints[sp - 1] % ints[sp];
                return 0;
            }
            case 47: {
                int last = this.top - 1;
                this.top = last;
                // Pops an int and reduces it to 0 or 1: any nonzero value gives 1.
                this.intResult = this.intStack[last] == 0 ? 0 : 1;
                return 0;
            }
            case 48: {
                int[] ints = this.intStack;
                int sp = this.top;
                this.top = sp + 1;
                ints[sp] = 2;
                this.top = sp;
                // Same as opcode 46 with divisor 2. For example, -3 gives -1 and 7 gives 1.
                ints[sp - 1] = ints[sp - 1] % ints[sp];
                return 0;
            }
            default:
                // Unhandled opcodes come back unchanged so the caller can detect them. Opcode 0
                // also lands here and returns 0, the same value a handled opcode returns.
                return opcode;
        }
        // Reached only through the break in opcodes 42 and 43.
        return 0;
    }
}
