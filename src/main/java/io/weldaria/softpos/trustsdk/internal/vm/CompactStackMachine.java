/*
 * Interprets one instruction per call on six-entry typed stacks that all share one stackTop, so an
 * int push and an object push use the same slot number in different arrays. A caller steps a
 * program by passing opcodes to execute in order and then reads the public fields it writes,
 * mainly objectValue and comparison. Object slots 4 and 5 hold the two constructor values, which
 * opcodes 3, 4 and 11 copy onto the stack. Opcode 1 sets up a frame, and opcodes 2 and 8 then read
 * entries upward from it.
 */
package io.weldaria.softpos.trustsdk.internal.vm;

public class CompactStackMachine {
    public Object objectValue;
    public int comparison;
    public long longValue;
    public float floatRegister;
    public double doubleValue;
    public long longOperand;
    public int intRegister;
    public float floatArgument;
    public double doubleRegister;
    public Object objectRegister;
    private final long[] longStack = new long[6];
    private final float[] floatStack = new float[6];
    private final double[] doubleStack = new double[6];
    private final Object[] objectStack = new Object[6];
    private final int[] intStack = new int[6];
    /**
     * Next free slot in every array; indices 0 through stackTop - 1 are live, and a push past
     * index 5 throws ArrayIndexOutOfBoundsException.
     */
    private int stackTop;
    private int framePointer;

    // Runs a single instruction; returns 0 when the opcode is handled, otherwise the opcode itself.
    public int execute(int opcode) {
        int index;
        Object[] objects;
        switch(opcode) {
            case 1:
                // Drops intRegister entries at once and points framePointer at the lowest dropped
                // one: stackTop 4 with intRegister 2 gives stackTop 2 and framePointer 2, so later
                // frame reads return slots 2 then 3 in push order.
                this.stackTop -= this.intRegister;
                this.framePointer = this.stackTop;
                return 0;
            case 2:
                objects = this.objectStack;
                index = this.framePointer++;
                Object frameValue = objects[index];
                // Clearing the slot releases the object, and the cursor advance lets repeated
                // opcode 2 calls walk the frame upward.
                objects[index] = null;
                this.objectValue = frameValue;
                return 0;
            case 3:
                objects = this.objectStack;
                index = this.stackTop++;
                // Pushes slot 4 then slot 5, leaving the second constructor value on top.
                objects[index] = objects[4];
                this.stackTop++;
                objects[index + 1] = objects[5];
                return 0;
            case 4:
                this.objectStack[this.stackTop++] = this.objectStack[4];
                return 0;
            case 5:
                objects = this.objectStack;
                int dupIndex = this.stackTop++;
                objects[dupIndex] = objects[dupIndex - 1];
                return 0;
            case 6:
                this.intStack[this.stackTop++] = this.intRegister;
                return 0;
            case 7:
                int[] orInts = this.intStack;
                --this.stackTop;
                orInts[this.stackTop - 1] |= orInts[this.stackTop];
                return 0;
            case 8:
                this.comparison = this.intStack[this.framePointer++];
                return 0;
            case 9:
                this.objectStack[this.stackTop++] = this.objectRegister;
                return 0;
            case 10:
                this.objectStack[this.stackTop++] = null;
                return 0;
            case 11:
                objects = this.objectStack;
                index = this.stackTop++;
                objects[index] = null;
                this.stackTop++;
                objects[index + 1] = objects[4];
                return 0;
            case 12:
                int[] pairInts = this.intStack;
                index = this.stackTop++;
                pairInts[index] = 2;
                this.stackTop++;
                pairInts[index + 1] = 2;
                return 0;
            case 13:
                int[] modInts = this.intStack;
                --this.stackTop;
                // Stores the remainder in the lower int slot, then drops one more slot and clears
                // its object entry, so stackTop ends two below its start: with stackTop 3 and ints
                // [x, 7, 3], the result 1 lands in ints[1] and stackTop becomes 1.
                modInts[this.stackTop - 1] %= modInts[this.stackTop];
                this.objectStack[--this.stackTop] = null;
                return 0;
            case 14:
                Object[] topObjects = this.objectStack;
                Object topValue = topObjects[this.stackTop - 1];
                topObjects[this.stackTop - 1] = null;
                this.objectValue = topValue;
                return 0;
            case 15:
                return 0;
            case 16:
                this.intStack[this.stackTop++] = 35;
                return 0;
            case 17:
                int[] addInts = this.intStack;
                --this.stackTop;
                addInts[this.stackTop - 1] += addInts[this.stackTop];
                return 0;
            case 18:
                int[] copyInts = this.intStack;
                index = this.stackTop++;
                copyInts[index] = copyInts[index - 1];
                this.stackTop++;
                copyInts[index + 1] = 128;
                return 0;
            case 19:
                int[] remInts = this.intStack;
                --this.stackTop;
                // Java remainder keeps the dividend's sign, so -7 % 2 is -1, and a zero divisor
                // throws ArithmeticException.
                remInts[this.stackTop - 1] %= remInts[this.stackTop];
                return 0;
            case 20:
                this.intStack[this.stackTop++] = 2;
                return 0;
            case 21:
                // Pops the top int and sets comparison to 1 for any nonzero value; opcode 25 does
                // the opposite test.
                this.comparison = this.intStack[--this.stackTop] == 0 ? 0 : 1;
                return 0;
            case 22:
                this.intStack[this.stackTop++] = 61;
                return 0;
            case 23:
                int top = this.stackTop;
                this.stackTop = top - 1;
                int[] sumInts = this.intStack;
                // Adds the top two ints, writes the sum into both slots, then pushes 128: [5, 3]
                // becomes [8, 8, 128].
                sumInts[top - 2] += sumInts[top - 1];
                sumInts[top - 1] = sumInts[top - 2];
                this.stackTop = top + 1;
                sumInts[top] = 128;
                return 0;
            case 24:
                int[] halfInts = this.intStack;
                index = this.stackTop++;
                halfInts[index] = 2;
                this.stackTop = index;
                // Pushes 2 and folds it straight back in as a remainder, so stackTop is unchanged
                // and the top becomes its parity, e.g. 7 becomes 1.
                halfInts[index - 1] %= halfInts[index];
                return 0;
            case 25:
                this.comparison = this.intStack[--this.stackTop] != 0 ? 0 : 1;
                return 0;
            default:
                return opcode;
        }
    }

    public CompactStackMachine(Object first, Object second) {
        this.objectStack[4] = first;
        this.objectStack[5] = second;
        // framePointer starts at -1, so opcodes 2 and 8 only read a real frame after opcode 1 has
        // run.
        this.stackTop = 0;
        this.framePointer = -1;
    }
}
