/*
 * Implements a small stack interpreter: callers set the public input fields, call execute once per
 * opcode, and then read results from flag, resultObject or doubleRegister. Five typed arrays of
 * eight slots share one depth counter, so a push to any of them raises the depth for all. Object
 * slots 6 and 7 hold the two constructor values, which several opcodes copy onto the stack or swap
 * with its top. Opcode 4 marks a frame of operand entries, which opcodes 5, 7 and 20 then read
 * upward one at a time.
 */
package io.weldaria.softpos.trustsdk.c.d.a;

public class DeviceStatus {
    /**
     * Each array is indexed by the same stackTop, so a depth beyond six reaches object slots 6 and
     * 7, which the constructor fills.
     */
    private final int[] intStack = new int[8];
    private final long[] longStack = new long[8];
    private final float[] floatStack = new float[8];
    private final double[] doubleStack = new double[8];
    private final Object[] objectStack = new Object[8];
    private int stackTop;
    /**
     * Start of the frame set by opcode 4; it stays at -1 until that opcode runs.
     */
    private int framePointer;

    /**
     * Pushed by opcodes 8 and 37. It is separate from the constructor's first argument, which
     * lives in object slot 6.
     */
    public Object initialValue;
    /**
     * Used by opcode 4 as the count of entries to pop, and pushed as an int by opcode 17.
     */
    public int operand;
    public double inputDouble;
    public double doubleRegister;
    public long startTime;
    public long longRegister;
    public float inputFloat;
    public float floatRegister;
    public Object resultObject;
    /**
     * Set from a popped value by opcodes 3, 22 and 28, and from the frame by opcode 20.
     */
    public int flag;

    // Runs one stack-machine instruction; returns 0 when handled, or the opcode itself when unknown.
    public int execute(int opcode) {
        // Unknown opcodes come back unchanged, so opcode 0 also returns 0 and the caller cannot
        // tell it from a handled opcode.
        switch (opcode) {
            case 1:
                this.objectStack[this.stackTop++] = this.objectStack[7];
                return 0;
            case 2:
                // The left index is evaluated first, so the right side sees the raised depth and
                // reads the old top. With a depth of 3, it writes slot 3 from slot 2.
                this.objectStack[this.stackTop++] = this.objectStack[this.stackTop - 2];
                return 0;
            case 3:
                // Pops an object and clears its slot so no reference stays behind, then records
                // whether the object was non-null.
                Object topVal = this.objectStack[--this.stackTop];
                this.objectStack[this.stackTop] = null;
                this.flag = topVal != null ? 1 : 0;
                return 0;
            case 6:
                this.doubleStack[this.stackTop++] = this.inputDouble;
                return 0;
            case 7:
                this.doubleRegister = this.doubleStack[this.framePointer++];
                return 0;
            case 12:
                this.objectStack[this.stackTop++] = this.objectStack[6];
                return 0;
            case 15:
                return 0;
            case 21:
                // The depth drops before the right operand is read, so the second value is divided
                // by the top and the remainder replaces it: ints [10, 4] become [2].
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] % this.intStack[--this.stackTop];
                return 0;
            case 24:
                this.intStack[this.stackTop] = 63;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
                return 0;
            case 27:
                this.intStack[this.stackTop++] = 2;
                return 0;
            case 28:
                this.flag = this.intStack[--this.stackTop];
                return 0;
            case 29:
                this.intStack[this.stackTop++] = 1;
                return 0;
            case 30:
                this.intStack[this.stackTop++] = 0;
                return 0;
            case 31:
                this.resultObject = this.objectStack[this.stackTop - 1];
                this.objectStack[this.stackTop - 1] = null;
                return 0;
            case 32:
                this.intStack[this.stackTop] = 93;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
                return 0;
            case 33:
                this.objectStack[this.stackTop++] = this.objectStack[6];
                this.objectStack[this.stackTop++] = this.objectStack[7];
                return 0;
            case 34:
                // Always divides by zero.
                this.intStack[this.stackTop++] = 35;
                this.intStack[this.stackTop++] = 0;
                this.stackTop--;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] / this.intStack[this.stackTop];
                return 0;
            case 35:
                this.intStack[this.stackTop++] = 59;
                return 0;
            case 36:
                this.intStack[this.stackTop++] = 56;
                return 0;
            case 37:
                // Clears every object slot below the depth, then resets the depth to one with
                // initialValue as the only entry.
                for (int i = this.stackTop - 1; i >= 0; i--) {
                    this.objectStack[i] = null;
                }
                this.stackTop = 1;
                this.objectStack[0] = this.initialValue;
                return 0;
            case 4:
                // Pops operand entries and starts the frame at the new depth, so the popped
                // entries become the frame.
                this.stackTop -= this.operand;
                this.framePointer = this.stackTop;
                return 0;
            case 5:
                // Takes the next frame object, clears its slot and advances the frame pointer.
                this.resultObject = this.objectStack[this.framePointer];
                this.objectStack[this.framePointer] = null;
                this.framePointer++;
                return 0;
            case 8:
                this.objectStack[this.stackTop++] = this.initialValue;
                return 0;
            case 9:
                this.objectStack[--this.stackTop] = null;
                return 0;
            case 10:
                this.objectStack[this.stackTop++] = null;
                return 0;
            case 11:
                // Moves the top object into slot 7 and puts slot 6 in its place, so the depth is
                // unchanged.
                this.stackTop--;
                this.objectStack[7] = this.objectStack[this.stackTop];
                this.objectStack[this.stackTop] = null;
                this.stackTop++;
                this.objectStack[this.stackTop - 1] = this.objectStack[6];
                return 0;
            case 13:
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 2;
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 2;
                return 0;
            case 14:
                this.stackTop--;
                // With ints [7, 3], slot 0 becomes 1, then the depth falls to zero and object slot
                // 0 is cleared.
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] % this.intStack[this.stackTop];
                this.stackTop--;
                this.objectStack[this.stackTop] = null;
                return 0;
            case 16:
                this.intStack[this.stackTop++] = 2;
                this.intStack[this.stackTop++] = 2;
                // The two pushed 2s fold to 0, which leaves one extra int of 0 on the stack.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] % this.intStack[this.stackTop - 1];
                this.stackTop--;
                return 0;
            case 17:
                this.intStack[this.stackTop++] = this.operand;
                return 0;
            case 18:
                this.intStack[this.stackTop++] = 105;
                return 0;
            case 19:
                this.stackTop--;
                // Adds the top two ints, duplicates the sum and pushes 128, so [5, 4] becomes [9,
                // 9, 128].
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
                this.stackTop++;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 2];
                this.intStack[this.stackTop++] = 128;
                return 0;
            case 20:
                this.flag = this.intStack[this.framePointer];
                this.framePointer++;
                return 0;
            case 22:
                this.flag = this.intStack[--this.stackTop] != 0 ? 1 : 0;
                return 0;
            case 23:
                // Replaces the top int with its remainder by two. Because Java's remainder keeps
                // the sign, odd values give 1 or -1 and even values give 0.
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 2;
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] % this.intStack[this.stackTop - 1];
                this.stackTop--;
                return 0;
            case 25:
                this.stackTop++;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 2];
                return 0;
            case 26:
                // Leaves the old top modulo 128, so 300 becomes 44, while -5 stays -5 because the
                // remainder keeps the sign.
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 128;
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] % this.intStack[this.stackTop - 1];
                this.stackTop--;
                return 0;
            default:
                return opcode;
        }
    }

    public DeviceStatus(Object initialValue, Object resultObject) {
        // The two arguments sit in the highest object slots. The stack starts empty, and no frame
        // exists until opcode 4 runs.
        this.objectStack[6] = initialValue;
        this.objectStack[7] = resultObject;
        this.stackTop = 0;
        this.framePointer = -1;
    }
}
