/*
 * Interprets single numbered instructions over five parallel typed arrays that share one stack
 * pointer, so a slot index means the same position whichever type an instruction reads or writes.
 * Callers set the public operand fields, call execute with an instruction number, then read
 * intResult, longResult or objectResult. The constructor seeds fixed slots that some instructions
 * later copy onto the stack. The frame pointer starts at -1 and must be placed by instruction 3
 * before instructions 4, 12 or 20 read through it. Each array holds 15 slots, so a push or read
 * outside that range throws ArrayIndexOutOfBoundsException.
 */
package io.weldaria.softpos.kernelsdk.utils;

/**
 * Small stack machine: each call to {@link #execute(int)} runs one instruction
 * and returns 0, or returns the instruction number itself if it is unknown.
 */
public class InternalReaderonMessageSet1 {

    /**
     * Typed stacks all indexed by the shared stackTop; a push into one type leaves the other
     * arrays at that index untouched.
     */
    private final int[] intStack = new int[15];
    private final long[] longStack = new long[15];
    private final float[] floatStack = new float[15];
    private final double[] doubleStack = new double[15];
    private final Object[] objectStack = new Object[15];
    /**
     * Index of the next free slot in every typed array; pushes that reach index 10 or beyond land
     * on the slots the constructor seeded and overwrite them.
     */
    private int stackTop;
    /**
     * Read cursor placed by instruction 3 and advanced by each read in instructions 4, 12 and 20.
     */
    private int framePointer;
    /**
     * Inputs copied onto the stack by instructions 2, 5, 24 and 48, or used as a drop count by
     * instruction 3.
     */
    public int intOperand;
    public float floatOperand;
    public double spareDouble1;
    public double spareDouble2;
    public Object operand;
    public Object objectResult;
    public int intResult;
    public long longResult;
    public float spareFloat;
    public long spareLong;

    /**
     * Runs one instruction against the current stack state and returns 0; an unknown number comes
     * back unchanged, so the caller can tell it was not handled.
     */
    public int execute(int instructionPointer) {
        switch (instructionPointer) {
            case 1:
                this.objectStack[this.stackTop++] = this.objectStack[11];
                return 0;
            case 2:
                this.objectStack[this.stackTop++] = this.operand;
                return 0;
            case 3:
                // Drops intOperand slots and points the frame at the new top, so later frame reads
                // walk upward through what was dropped; a top of 5 with intOperand 2 gives top and
                // frame 3.
                this.stackTop -= this.intOperand;
                this.framePointer = this.stackTop;
                return 0;
            case 4:
                // Reading through the frame also nulls the object slot and advances the frame, so
                // the next read takes the slot above.
                objectResult = this.objectStack[this.framePointer];
                this.objectStack[this.framePointer++] = null;
                return 0;
            case 5:
                this.intStack[this.stackTop++] = this.intOperand;
                return 0;
            case 6:
                this.intStack[this.stackTop++] = 31;
                return 0;
            case 7:
                // Pops two ints and sets intResult to 1 when the lower one is not less than the
                // upper; [3, 5] gives 0 and [5, 5] gives 1.
                this.stackTop -= 2;
                this.intResult = this.intStack[this.stackTop] < this.intStack[this.stackTop + 1] ? 0 : 1;
                return 0;
            case 8:
                this.intStack[this.stackTop++] = 16;
                return 0;
            // Pushes 16 and shifts right by it, leaving the high half of the int; 0x30000 becomes
            // 3, and the arithmetic shift keeps the sign.
            case 9:
                this.intStack[this.stackTop++] = 16;
                --this.stackTop;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] >> this.intStack[this.stackTop];
                return 0;
            case 10:
                --this.stackTop;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
                return 0;
            case 11:
                this.intStack[this.stackTop++] = 10;
                return 0;
            case 12:
                this.intResult = this.intStack[this.framePointer++];
                return 0;
            case 13:
                this.intStack[this.stackTop++] = 0;
                return 0;
            // Subtracts the top from the one below and then pushes 0, so the stack ends at the
            // same height it started.
            case 14:
                --this.stackTop;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] - this.intStack[this.stackTop];
                this.intStack[this.stackTop++] = 0;
                return 0;
            case 15:
                this.intStack[this.stackTop++] = 108;
                return 0;
            case 16:
                this.intStack[this.stackTop++] = 0;
                this.intStack[this.stackTop++] = 0;
                return 0;
            // Pops an object, sets intResult to 1 if it was non-null and 0 if null, and clears the
            // slot.
            case 17:
                --this.stackTop;
                boolean bool = this.objectStack[this.stackTop] == null;
                this.objectStack[this.stackTop] = null;
                this.intResult = bool ? 0 : 1;
                return 0;
            case 18:
                this.objectStack[this.stackTop] = this.objectStack[this.stackTop - 1];
                this.stackTop++;
                return 0;
            case 19:
                this.longStack[this.stackTop++] = this.longStack[12];
                return 0;
            case 20:
                longResult = this.longStack[this.framePointer++];
                return 0;
            case 21:
                this.intStack[this.stackTop++] = this.intStack[14];
                return 0;
            case 22:
                this.objectStack[--this.stackTop] = null;
                return 0;
            case 23:
                this.intStack[this.stackTop++] = 8;
                this.intStack[this.stackTop++] = 0;
                this.intStack[this.stackTop++] = 0;
                return 0;
            case 24:
                this.floatStack[this.stackTop++] = this.floatOperand;
                return 0;
            case 25:
                this.intStack[this.stackTop++] = 3;
                return 0;
            // Compares the float at the top with 0.0 and writes -1, 0 or 1 into the int array at
            // that slot; NaN gives -1 because both comparisons fail.
            case 26:
                this.floatStack[this.stackTop++] = 0.0f;
                --this.stackTop;
                this.intStack[this.stackTop - 1] = this.floatStack[this.stackTop - 1] > this.floatStack[this.stackTop] ? 1
                        : this.floatStack[this.stackTop - 1] == this.floatStack[this.stackTop] ? 0 : -1;
                return 0;
            case 27:
                --this.stackTop;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
                this.intStack[this.stackTop++] = 1;
                return 0;
            case 28:
                this.intStack[this.stackTop++] = 111;
                return 0;
            case 29:
                this.intStack[this.stackTop++] = 2;
                return 0;
            // Takes the int remainder, then pops and nulls the object slot below it, dropping two
            // slots in total; a divisor of 0 throws ArithmeticException.
            case 30:
                --this.stackTop;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] % this.intStack[this.stackTop];
                this.objectStack[--this.stackTop] = null;
                return 0;
            case 31:
                return 0;
            case 32:
                this.intStack[this.stackTop++] = 59;
                return 0;
            // Duplicates the top int.
            case 33:
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
                return 0;
            case 34:
                this.intStack[this.stackTop++] = 128;
                return 0;
            case 35:
                --this.stackTop;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] % this.intStack[this.stackTop];
                return 0;
            // Pops an int and sets intResult to 1 when it was zero, otherwise 0.
            case 36:
                --this.stackTop;
                int isZero = this.intStack[this.stackTop] == 0 ? 1 : 0;
                this.intResult = isZero;
                return 0;
            // Peeks at the top object into objectResult and nulls that slot without lowering
            // stackTop.
            case 37:
                objectResult = this.objectStack[this.stackTop - 1];
                this.objectStack[this.stackTop - 1] = null;
                return 0;
            // Pushes the seeded long and then the seeded int onto two consecutive slots.
            case 38:
                this.longStack[this.stackTop++] = this.longStack[12];
                this.intStack[this.stackTop++] = this.intStack[14];
                return 0;
            case 39:
                this.objectStack[this.stackTop++] = null;
                return 0;
            // Adds 47 to the top int and duplicates the sum; 10 becomes 57, with a second 57
            // pushed above it.
            case 40:
                this.intStack[this.stackTop++] = 47;
                --this.stackTop;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
                return 0;
            case 41:
                this.intStack[this.stackTop++] = 33;
                --this.stackTop;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
                return 0;
            case 42:
                this.intStack[this.stackTop++] = 2;
                --this.stackTop;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] % this.intStack[this.stackTop];
                return 0;
            case 43:
                this.intStack[this.stackTop++] = 83;
                return 0;
            case 44:
                --this.stackTop;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
                return 0;
            // Reduces the top modulo 128; 300 gives 44, and -1 gives -1 because Java's remainder
            // keeps the dividend's sign.
            case 45:
                this.intStack[this.stackTop++] = 128;
                --this.stackTop;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] % this.intStack[this.stackTop];
                return 0;
            case 46:
                this.intResult = this.intStack[--this.stackTop];
                return 0;
            case 47:
                this.intStack[this.stackTop++] = 1;
                return 0;
            // Resets the object stack to a single slot holding operand; only slots below the old
            // top are cleared, so seeded slots at or above it survive.
            case 48:
                for (int i = this.stackTop - 1; i >= 0; --i) {
                    this.objectStack[i] = null;
                }
                this.stackTop = 1;
                this.objectStack[0] = this.operand;
                return 0;
            default:
                return instructionPointer;
        }
    }

    /**
     * Places the arguments in fixed slots 10, 11, 12 and 14, which instructions 1, 19, 21 and 38
     * copy from; framePointer -1 means no frame has been placed yet.
     */
    public InternalReaderonMessageSet1(Object firstObject, Object secondObject, long longValue, int intValue) {
        this.objectStack[10] = firstObject;
        this.objectStack[11] = secondObject;
        this.longStack[12] = longValue;
        this.intStack[14] = intValue;
        this.stackTop = 0;
        this.framePointer = -1;
    }
}
