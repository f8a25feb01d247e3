/*
 * Runs single opcodes on an eight-slot machine whose int and object arrays share one top index, so
 * each slot number names both an int and an object position. The constructors put their arguments
 * in object slots 4 to 7 and set frame to -1, so opcode 3 must run before opcodes 4 or 14 read
 * through frame, and pushes past slot 3 overwrite the stored arguments. A caller sets operandCount
 * and input, feeds opcodes to step one at a time, and reads results from the public flag and
 * popped fields.
 */
package io.weldaria.softpos.trustsdk.runtime.machine;

/**
 * Stack machine with an int stack and an object stack; {@link #step(int)} runs one opcode.
 */
public class EightSlotStackMachine
{
    private final int[] intStack;
    private final long[] longStack;
    private final float[] floatStack;
    private final double[] doubleStack;
    /**
     * Pushed by opcode 2 and put back into slot 0 by opcode 35.
     */
    public Object input;
    /**
     * Receives the object taken by opcodes 4 and 10.
     */
    public Object popped;
    /**
     * Written only by opcodes 14, 17, 27 and 32.
     */
    public int flag;
    public double doubleValue;
    public long longValue;
    public float floatValue;
    public double doubleRegister;
    private final Object[] objectStack;
    // Index of the next free stack slot.
    private int top;
    // Read index set below the top by opcode 3 and advanced by opcodes 4 and 14.
    private int frame;
    public long longRegister;
    public float floatRegister;
    /**
     * Count pushed by opcode 12 and subtracted from top by opcode 3.
     */
    public int operandCount;
    
    // Executes one opcode; returns 0 when it was handled, otherwise the opcode itself.
    public int step(final int operand) {
        switch (operand) {
            case 12: {
                this.intStack[this.top++] = this.operandCount;
                break;
            }
            case 7: {
                // Pushes object slot 6 and then slot 5, so slot 5 ends on top.
                final Object[] objects = this.objectStack;
                final int index = this.top;
                this.top = index + 1;
                objects[index] = this.objectStack[6];
                this.objectStack[this.top++] = this.objectStack[5];
                break;
            }
            case 20: {
                final int[] ints = this.intStack;
                final int index = this.top;
                this.top = index + 1;
                // Duplicates the top int by reading the slot just below the new top: [4] becomes
                // [4, 4].
                ints[index] = this.intStack[index - 1];
                break;
            }
            case 25: {
                final int[] ints = this.intStack;
                final int index = this.top;
                // Uses the free slot above top as scratch without pushing, so the net effect adds
                // 67 to the top int: 5 becomes 72 and top is unchanged.
                ints[index] = 67;
                final int below = this.top - 1;
                ints[below] += this.intStack[this.top];
                break;
            }
            case 21: {
                this.intStack[this.top++] = 128;
                break;
            }
            case 2: {
                this.objectStack[this.top++] = this.input;
                break;
            }
            case 13: {
                final int[] ints = this.intStack;
                final int index = this.top;
                this.top = index + 1;
                // Pushes 125, adds it into the int below, then copies that sum over the pushed
                // slot: [3] becomes [128, 128], one slot deeper than before.
                ints[index] = 125;
                final int below = this.top - 2;
                ints[below] += this.intStack[this.top - 1];
                ints[this.top - 1] = this.intStack[below];
                break;
            }
            case 29: {
                this.intStack[this.top++] = 3;
                break;
            }
            case 10: {
                final Object[] objects = this.objectStack;
                final int index = this.top - 1;
                final Object value = objects[index];
                // Moves the top object into popped and clears its slot but leaves top unchanged,
                // so the cleared slot still counts as occupied.
                objects[index] = null;
                this.popped = value;
                break;
            }
            case 4: {
                final Object[] objects = this.objectStack;
                final int index = this.frame;
                // Takes the next argument at frame and clears its slot; frame starts at -1, so
                // opcode 3 must have set it first.
                this.frame = index + 1;
                final Object value = objects[index];
                objects[index] = null;
                this.popped = value;
                break;
            }
            case 30: {
                final int newTop = this.top - 1;
                this.top = newTop;
                final int index = newTop - 1;
                // Pops b, adds it into a, then writes the sum back into b's old slot and restores
                // top: [2, 5] becomes [7, 7].
                this.intStack[index] += this.intStack[this.top];
                this.intStack[this.top] = this.intStack[this.top - 1];
                ++this.top;
                break;
            }
            case 3: {
                // Drops operandCount slots from the top and points frame at the first dropped one,
                // so opcodes 4 and 14 read them back in push order while new pushes reuse them.
                this.frame = (this.top -= this.operandCount);
                break;
            }
            case 1: {
                final Object[] objects = this.objectStack;
                final int index = this.top;
                this.top = index + 1;
                // Pushes the second constructor argument, held in slot 5.
                objects[index] = this.objectStack[5];
                break;
            }
            case 15: {
                final int[] ints = this.intStack;
                final int index = this.top;
                this.top = index + 1;
                ints[index] = 128;
                final int newTop = this.top - 1;
                this.top = newTop;
                final int below = newTop - 1;
                // Pushing 128 and popping it straight back leaves top as it was and reduces the
                // top int modulo 128: 300 becomes 44, while -5 stays -5 because Java's % keeps the
                // sign.
                ints[below] %= this.intStack[this.top];
                break;
            }
            case 6: {
                // Slot 7 holds the fourth argument only with the four-argument constructor and is
                // null otherwise.
                this.objectStack[this.top++] = this.objectStack[7];
                break;
            }
            case 11: {
                break;
            }
            case 33: {
                this.intStack[this.top++] = 20;
                break;
            }
            case 32: {
                this.flag = this.intStack[--this.top];
                break;
            }
            case 22: {
                final Object[] objects = this.objectStack;
                final int newTop = this.top + 1;
                this.top = newTop;
                // Duplicates the top object reference into the next slot.
                objects[newTop - 1] = this.objectStack[this.top - 2];
                break;
            }
            case 19: {
                final int[] ints = this.intStack;
                final int index = this.top;
                ints[index] = 73;
                final int below = this.top - 1;
                // Same scratch-slot pattern as opcode 25, adding 73 instead: 5 becomes 78.
                ints[below] += this.intStack[this.top];
                break;
            }
            case 26: {
                final int[] ints = this.intStack;
                final int afterCopy = this.top + 1;
                this.top = afterCopy;
                // Copies the top int, pushes 128 and folds it into the copy, leaving the original
                // beneath its remainder: [300] becomes [300, 44].
                ints[afterCopy - 1] = ints[this.top - 2];
                final int afterPush = this.top + 1;
                this.top = afterPush;
                ints[afterPush - 1] = 128;
                final int afterMod = this.top - 1;
                this.top = afterMod;
                ints[afterMod - 1] %= ints[this.top];
                break;
            }
            case 28: {
                this.intStack[this.top] = 2;
                final int[] ints = this.intStack;
                final int index = this.top - 1;
                // Takes the top int modulo 2 through the scratch slot with top unchanged: 7
                // becomes 1.
                ints[index] %= this.intStack[this.top];
                break;
            }
            case 18: {
                final int newTop = this.top - 1;
                this.top = newTop;
                final int index = newTop - 1;
                // Pops the divisor and keeps the remainder in the slot below; a zero divisor
                // throws ArithmeticException.
                this.intStack[index] %= this.intStack[this.top];
                break;
            }
            case 9: {
                final int newTop = this.top - 1;
                this.top = newTop;
                final int index = newTop - 1;
                // Computes the int remainder as opcode 18 does, then pops one more slot and clears
                // its object reference, so top falls by two in total.
                this.intStack[index] %= this.intStack[this.top];
                final Object[] objects = this.objectStack;
                final int cleared = this.top - 1;
                this.top = cleared;
                objects[cleared] = null;
                break;
            }
            case 17: {
                // flag becomes 1 for any nonzero popped int and 0 for zero.
                this.flag = ((this.intStack[--this.top] == 0) ? 0 : 1);
                break;
            }
            case 31: {
                final Object[] objects = this.objectStack;
                final int index = this.top;
                this.top = index + 1;
                objects[index] = null;
                final Object array = objects[index];
                objects[index] = null;
                this.intStack[index] = ((int[]) array).length;
                this.top = index;
                objects[index] = null;
                break;
            }
            case 23: {
                // Pushing 2 twice and folding them with % nets one pushed 0, since 2 % 2 is 0.
                this.intStack[this.top++] = 2;
                this.intStack[this.top++] = 2;
                --this.top;
                this.intStack[this.top - 1] %= this.intStack[this.top];
                break;
            }
            case 16: {
                this.intStack[this.top++] = 2;
                break;
            }
            case 27: {
                // Inverse test: flag is 1 only when the popped int is zero.
                this.flag = ((this.intStack[--this.top] != 0) ? 0 : 1);
                break;
            }
            case 35: {
                // Clears every object slot below top and restarts the stack with input alone in
                // slot 0; slots at or above the old top, including any stored arguments there, are
                // kept.
                for (int index = this.top - 1; index >= 0; --index) {
                    this.objectStack[index] = null;
                }
                this.top = 1;
                this.objectStack[0] = this.input;
                break;
            }
            case 8: {
                this.intStack[this.top++] = 2;
                this.intStack[this.top++] = 2;
                break;
            }
            case 34: {
                this.intStack[this.top++] = 43;
                break;
            }
            case 24: {
                // Pops one slot and nulls its object reference so the slot keeps no stale value.
                this.objectStack[--this.top] = null;
                break;
            }
            case 5: {
                this.objectStack[this.top++] = this.objectStack[6];
                break;
            }
            case 14: {
                // Reads the int at frame into flag and advances frame, the int counterpart of
                // opcode 4.
                this.flag = this.intStack[this.frame++];
                break;
            }
            default: {
                return operand;
            }
        }
        return 0;
    }
    
    /**
     * Stores the two arguments in object slots 4 and 5; slots 6 and 7 stay null, so opcodes 5, 6
     * and 7 push null with this constructor.
     */
    public EightSlotStackMachine(final Object first, final Object second) {
        this.intStack = new int[8];
        this.longStack = new long[8];
        this.floatStack = new float[8];
        this.doubleStack = new double[8];
        (this.objectStack = new Object[8])[4] = first;
        this.objectStack[5] = second;
        this.top = 0;
        // frame stays invalid until opcode 3 runs; reading through it first indexes -1 and throws
        // ArrayIndexOutOfBoundsException.
        this.frame = -1;
    }
    
    /**
     * Fills all four argument slots, 4 to 7, in order.
     */
    public EightSlotStackMachine(final Object first, final Object second, final Object third, final Object fourth) {
        this.intStack = new int[8];
        this.longStack = new long[8];
        this.floatStack = new float[8];
        this.doubleStack = new double[8];
        (this.objectStack = new Object[8])[4] = first;
        this.objectStack[5] = second;
        this.objectStack[6] = third;
        this.objectStack[7] = fourth;
        this.top = 0;
        this.frame = -1;
    }
}
