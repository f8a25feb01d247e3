/*
 * Runs one instruction at a time on a five-slot typed stack whose parallel arrays share one
 * stackPointer. Callers set intOperand, initialObject and the other registers before an
 * instruction and read result or intResult after it. Slot 4 holds the constructor input, either in
 * the object array (pushed by code 4) or in the int array (pushed by code 38). Frames are read by
 * running code 1, which drops intOperand slots and sets readIndex to the new stackPointer, and
 * then codes 2 or 12, which read successive slots upward.
 */
package io.weldaria.softpos.kernelsdk.utils;

/**
 * Small stack machine: each call to {@link #executeOp(int)} runs one instruction and
 * returns 0 when the instruction is known, otherwise the instruction code itself.
 */
public class InternalReadernfcCommunicationRunner1 {
    /**
     * Receives the object read by code 2 or code 19.
     */
    public Object result;
    /**
     * Becomes the only entry of the stack after the reset in code 25.
     */
    public Object initialObject;
    public long longRegister;
    public long longResult;
    public double doubleRegister;
    public double doubleResult;
    public float floatRegister;
    public float floatResult;
    /**
     * Used both as the value pushed by code 3 and as the number of slots code 1 drops.
     */
    public int intOperand;
    /**
     * Holds a peeked or popped int from codes 7, 12 and 22, or a 1/0 test outcome from codes 14
     * and 31.
     */
    public int intResult;

    /**
     * Five slots each, so a push at index 4 overwrites the constructor input in that array.
     */
    private final int[] intStack = new int[5];
    private final long[] longStack = new long[5];
    private final float[] floatStack = new float[5];
    private final double[] doubleStack = new double[5];
    private final Object[] objectStack = new Object[5];
    private int stackPointer;
    private int readIndex;

    public InternalReadernfcCommunicationRunner1(Object input) {
        this.objectStack[4] = input;
        this.stackPointer = 0;
        this.readIndex = -1;
    }

    /**
     * The int input sits in int slot 4; with the other constructors that slot starts at Java's
     * default 0.
     */
    public InternalReadernfcCommunicationRunner1(int input) {
        this.intStack[4] = input;
        this.stackPointer = 0;
        this.readIndex = -1;
    }

    public InternalReadernfcCommunicationRunner1() {
        this.stackPointer = 0;
        this.readIndex = -1;
    }

    /**
     * Returns 0 for codes 1 through 41 and passes any other code back unchanged.
     */
    public int executeOp(int branchCode) {
        switch (branchCode) {
            case 1:
                // Example: stackPointer 3 and intOperand 2 set both stackPointer and readIndex to
                // 1. readIndex starts at -1, so reading before this throws
                // ArrayIndexOutOfBoundsException.
                this.stackPointer -= this.intOperand;
                this.readIndex = this.stackPointer;
                return 0;
            case 2:
                this.result = this.objectStack[this.readIndex];
                this.objectStack[this.readIndex++] = null;
                return 0;
            case 3:
                this.intStack[this.stackPointer++] = this.intOperand;
                return 0;
            case 4:
                this.objectStack[this.stackPointer++] = this.objectStack[4];
                return 0;
            case 5:
                this.intStack[this.stackPointer++] = 2;
                return 0;
            case 6:
                // Reduces the int below the top modulo the top, then pops one more slot and nulls
                // its object entry, so stackPointer falls by two.
                --this.stackPointer;
                this.intStack[this.stackPointer - 1] %= this.intStack[this.stackPointer];
                --this.stackPointer;
                this.objectStack[this.stackPointer] = null;
                return 0;
            case 7:
                // Peeks at the top int without popping it.
                this.intResult = this.intStack[this.stackPointer - 1];
                return 0;
            case 8:
                return 0;
            case 9:
                this.intStack[this.stackPointer++] = 65;
                return 0;
            case 10:
                --this.stackPointer;
                this.intStack[this.stackPointer - 1] += this.intStack[this.stackPointer];
                ++this.stackPointer;
                // Adds the top int into the one below and then re-pushes a copy of the sum; 4 and
                // 6 end as 10, 10.
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 2];
                return 0;
            case 11:
                this.intStack[this.stackPointer++] = 128;
                return 0;
            case 12:
                this.intResult = this.intStack[this.readIndex++];
                return 0;
            case 13:
                --this.stackPointer;
                this.intStack[this.stackPointer - 1] %= this.intStack[this.stackPointer];
                return 0;
            case 14:
                --this.stackPointer;
                // Pops the top int; intResult becomes 1 when it was non-zero. Code 31 gives the
                // opposite test.
                this.intResult = this.intStack[this.stackPointer] != 0 ? 1 : 0;
                return 0;
            case 15:
                this.intStack[this.stackPointer++] = 47;
                return 0;
            case 16:
                --this.stackPointer;
                this.intStack[this.stackPointer - 1] += this.intStack[this.stackPointer];
                return 0;
            case 17:
                // Duplicates the top int and pushes 128 above the copy, a net gain of two slots.
                this.intStack[this.stackPointer] = this.intStack[this.stackPointer - 1];
                this.stackPointer++;
                this.intStack[this.stackPointer++] = 128;
                return 0;
            case 18:
                this.intStack[this.stackPointer++] = 2;
                --this.stackPointer;
                this.intStack[this.stackPointer - 1] %= this.intStack[this.stackPointer];
                return 0;
            case 19:
                this.result = this.objectStack[this.stackPointer - 1];
                this.objectStack[this.stackPointer - 1] = null;
                return 0;
            case 20:
                this.intStack[this.stackPointer++] = 32;
                this.intStack[this.stackPointer++] = 0;
                return 0;
            case 21:
                --this.stackPointer;
                // Integer division truncates toward zero, so -7 / 2 gives -3, and a zero divisor
                // throws ArithmeticException. The next pop then nulls the object at that index.
                this.intStack[this.stackPointer - 1] /= this.intStack[this.stackPointer];
                --this.stackPointer;
                this.objectStack[this.stackPointer] = null;
                return 0;
            case 22:
                this.intResult = this.intStack[--this.stackPointer];
                return 0;
            case 23:
                this.intStack[this.stackPointer++] = 1;
                return 0;
            case 24:
                this.intStack[this.stackPointer++] = 0;
                return 0;
            case 25:
                // Clears the object slots below stackPointer and restarts with initialObject as
                // the sole entry; int slots keep their values.
                for (int i = this.stackPointer - 1; i >= 0; --i) {
                    this.objectStack[i] = null;
                }
                this.stackPointer = 1;
                this.objectStack[0] = this.initialObject;
                return 0;
            case 26:
                // Pushes 2 and 2 and reduces one by the other, leaving a single new slot holding
                // 0.
                this.intStack[this.stackPointer++] = 2;
                this.intStack[this.stackPointer++] = 2;
                --this.stackPointer;
                this.intStack[this.stackPointer - 1] %= this.intStack[this.stackPointer];
                return 0;
            case 27:
                --this.stackPointer;
                this.objectStack[this.stackPointer] = null;
                return 0;
            case 28:
                this.intStack[this.stackPointer++] = 71;
                return 0;
            case 29:
                this.intStack[this.stackPointer++] = 128;
                --this.stackPointer;
                // Java % keeps the sign, so -130 reduces to -2.
                this.intStack[this.stackPointer - 1] %= this.intStack[this.stackPointer];
                return 0;
            case 30:
                // Adds 9 to the top int and duplicates the sum: a top value of 5 ends as 14, 14.
                this.intStack[this.stackPointer++] = 9;
                --this.stackPointer;
                this.intStack[this.stackPointer - 1] += this.intStack[this.stackPointer];
                ++this.stackPointer;
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 2];
                return 0;
            case 31:
                --this.stackPointer;
                this.intResult = this.intStack[this.stackPointer] == 0 ? 1 : 0;
                return 0;
            case 32:
                // Reduces the top modulo 2, then pops one more slot and nulls its object entry.
                this.intStack[this.stackPointer++] = 2;
                --this.stackPointer;
                this.intStack[this.stackPointer - 1] %= this.intStack[this.stackPointer];
                --this.stackPointer;
                this.objectStack[this.stackPointer] = null;
                return 0;
            case 33:
                this.intStack[this.stackPointer++] = 49;
                return 0;
            case 34:
                this.intStack[this.stackPointer] = this.intStack[this.stackPointer - 1];
                this.stackPointer++;
                return 0;
            case 35:
                this.intStack[this.stackPointer++] = 0;
                return 0;
            case 36:
                this.intStack[this.stackPointer++] = 32;
                return 0;
            case 37:
                this.intStack[this.stackPointer++] = 8;
                return 0;
            case 38:
                this.intStack[this.stackPointer++] = this.intStack[4];
                return 0;
            case 39:
                // Pushes a null object; code 19 or code 2 would later hand it out as result.
                this.objectStack[this.stackPointer++] = null;
                return 0;
            case 40:
                this.intStack[this.stackPointer++] = 89;
                return 0;
            case 41:
                this.intStack[this.stackPointer++] = 70;
                return 0;
            default:
                // Unhandled codes are returned so the caller can distinguish them from a handled
                // 0.
                return branchCode;
        }

    }
}
