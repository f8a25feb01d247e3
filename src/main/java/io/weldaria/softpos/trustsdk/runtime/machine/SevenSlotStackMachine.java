/*
 * Runs single opcodes on a seven-slot machine whose int and object arrays share one top index, so
 * each slot number names both an int and an object position. Constructor arguments sit in object
 * slots 5 and 6, and frame starts at -1, so opcode 2 must run before opcodes 3 or 7 read through
 * frame, and more than five pushes overwrite the stored arguments. A caller sets nextState and
 * outputValue, feeds opcodes to step one at a time, and reads results from returnValue and
 * pendingValue.
 */
package io.weldaria.softpos.trustsdk.runtime.machine;

/**
 * Small stack machine with an int stack and an object stack; {@link #step(int)} runs one opcode.
 */
public class SevenSlotStackMachine
{
    private final int[] intStack;
    private final long[] longStack;
    private final float[] floatStack;
    private final double[] doubleStack;
    /**
     * Pushed by opcode 9.
     */
    public Object outputValue;
    /**
     * Receives the object taken by opcodes 3 and 13.
     */
    public Object pendingValue;
    /**
     * Written only by opcodes 7, 18 and 23.
     */
    public int returnValue;
    public double doubleValue;
    public long longValue;
    public float floatValue;
    public double doubleRegister;
    private final Object[] objectStack;
    // Index of the next free stack slot.
    private int top;
    // Read index set below the top by opcode 2 and advanced by opcodes 3 and 7.
    private int frame;
    public long longRegister;
    public float floatRegister;
    /**
     * Count pushed by opcode 6 and subtracted from top by opcode 2.
     */
    public int nextState;
    
    // Executes one opcode; returns 0 when it was handled, otherwise the opcode itself.
    public int step(final int operand) {
        switch (operand) {
            case 2: {
                // Marks the last nextState slots as arguments. frame points at the first of
                // them, and later pushes reuse those slots.
                this.frame = (this.top -= this.nextState);
                break;
            }
            case 6: {
                this.intStack[this.top++] = this.nextState;
                break;
            }
            case 9: {
                this.objectStack[this.top++] = this.outputValue;
                break;
            }
            case 4: {
                // Pushes the first constructor argument, held in slot 5.
                this.objectStack[this.top++] = this.objectStack[5];
                break;
            }
            case 5: {
                final Object[] objects = this.objectStack;
                final int index = this.top;
                this.top = index + 1;
                // Duplicates the top object: [x] becomes [x, x].
                objects[index] = this.objectStack[index - 1];
                break;
            }
            case 1: {
                // Pushes slot 5 then slot 6, so the second argument ends on top.
                final Object[] objects = this.objectStack;
                final int index = this.top;
                this.top = index + 1;
                objects[index] = this.objectStack[5];
                this.objectStack[this.top++] = this.objectStack[6];
                break;
            }
            case 7: {
                final int[] ints = this.intStack;
                // Reads the int at frame into returnValue and advances frame; since frame is -1
                // until opcode 2 runs, this must come after it.
                final int index = this.frame;
                this.frame = index + 1;
                this.returnValue = ints[index];
                break;
            }
            case 10: {
                // Reserves three slots, nulling each object reference so none keeps a stale value.
                final Object[] objects = this.objectStack;
                final int index = this.top;
                this.top = index + 1;
                objects[index] = null;
                this.objectStack[this.top++] = null;
                this.objectStack[this.top++] = null;
                break;
            }
            case 3: {
                final Object[] objects = this.objectStack;
                // Takes the next argument at frame into pendingValue and clears its slot, walking
                // the arguments in push order.
                final int index = this.frame;
                this.frame = index + 1;
                final Object value = objects[index];
                objects[index] = null;
                this.pendingValue = value;
                break;
            }
            case 13: {
                final Object[] objects = this.objectStack;
                // Moves the top object into pendingValue and clears it but leaves top unchanged,
                // so the slot still counts as occupied.
                final int index = this.top - 1;
                final Object value = objects[index];
                objects[index] = null;
                this.pendingValue = value;
                break;
            }
            case 11: {
                final int[] ints = this.intStack;
                final int index = this.top;
                this.top = index + 1;
                ints[index] = 2;
                this.intStack[this.top++] = 2;
                break;
            }
            case 15: {
                final int[] ints = this.intStack;
                final int index = this.top;
                this.top = index + 1;
                ints[index] = 19;
                break;
            }
            case 16: {
                final int newTop = this.top - 1;
                this.top = newTop;
                final int index = newTop - 1;
                // Pops b and adds it into a: [2, 3] becomes [5].
                this.intStack[index] += this.intStack[this.top];
                break;
            }
            case 20: {
                final int[] ints = this.intStack;
                final int index = this.top;
                this.top = index + 1;
                ints[index] = 75;
                break;
            }
            case 23: {
                // Pops an int; returnValue is 1 for any nonzero value and 0 for zero.
                this.returnValue = ((this.intStack[--this.top] == 0) ? 0 : 1);
                break;
            }
            case 8: {
                final int newTop = this.top - 1;
                this.top = newTop;
                final int index = newTop - 1;
                // Pops b and ORs it into a: [4, 1] becomes [5].
                this.intStack[index] |= this.intStack[this.top];
                break;
            }
            case 18: {
                // Inverse test: returnValue is 1 only when the popped int is zero.
                this.returnValue = ((this.intStack[--this.top] != 0) ? 0 : 1);
                break;
            }
            case 21: {
                final int newTop = this.top - 1;
                this.top = newTop;
                final int index = newTop - 1;
                // Adds the top two ints, copies the sum back into the popped slot and pushes 128
                // above it: [2, 3] becomes [5, 5, 128], one slot deeper.
                this.intStack[index] += this.intStack[this.top];
                this.intStack[this.top] = this.intStack[this.top - 1];
                this.top += 2;
                this.intStack[this.top - 1] = 128;
                break;
            }
            case 14: {
                break;
            }
            case 12: {
                final int newTop = this.top - 1;
                this.top = newTop;
                final int index = newTop - 1;
                // Computes the int remainder as opcode 22 does, then pops one more slot and clears
                // its object reference, so top falls by two; a zero divisor throws
                // ArithmeticException.
                this.intStack[index] %= this.intStack[this.top];
                final Object[] objects = this.objectStack;
                final int cleared = this.top - 1;
                this.top = cleared;
                objects[cleared] = null;
                break;
            }
            case 19: {
                // Writes 2 into the free slot above top as scratch without pushing, so the top int
                // becomes its remainder modulo 2: 7 becomes 1, and -7 becomes -1.
                this.intStack[this.top] = 2;
                final int[] ints = this.intStack;
                final int index = this.top - 1;
                ints[index] %= this.intStack[this.top];
                break;
            }
            case 17: {
                final int[] ints = this.intStack;
                final int afterCopy = this.top + 1;
                this.top = afterCopy;
                // Copies the top int, pushes 128 and folds it into the copy, leaving the original
                // under its remainder: [300] becomes [300, 44].
                ints[afterCopy - 1] = ints[this.top - 2];
                final int afterPush = this.top + 1;
                this.top = afterPush;
                ints[afterPush - 1] = 128;
                final int afterMod = this.top - 1;
                this.top = afterMod;
                ints[afterMod - 1] %= ints[this.top];
                break;
            }
            case 22: {
                final int newTop = this.top - 1;
                this.top = newTop;
                final int index = newTop - 1;
                // Pops the divisor and keeps the remainder in the slot below.
                this.intStack[index] %= this.intStack[this.top];
                break;
            }
            default: {
                return operand;
            }
        }
        return 0;
    }
    
    /**
     * Places the two arguments in object slots 5 and 6, the last two of seven.
     */
    public SevenSlotStackMachine(final Object first, final Object second) {
        this.intStack = new int[7];
        this.longStack = new long[7];
        this.floatStack = new float[7];
        this.doubleStack = new double[7];
        (this.objectStack = new Object[7])[5] = first;
        this.objectStack[6] = second;
        this.top = 0;
        // frame stays invalid until opcode 2 runs; reading through it first would index -1 and
        // throw ArrayIndexOutOfBoundsException.
        this.frame = -1;
    }
}
