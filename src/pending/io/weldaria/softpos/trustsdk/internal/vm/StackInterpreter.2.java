/*
 * Runs a small stack machine one opcode per call: a caller sets the public input, operand and
 * tickCount fields, calls execute, and reads results back from accumulator and flag. Five parallel
 * arrays of depth 9 share one stackTop, so an int, long and object at the same index belong to the
 * same logical slot, and each opcode chooses which array it touches. Object slots 7 and 8 hold the
 * constructor arguments. readIndex is a second cursor that opcode 1 sets and opcodes 2 and 13
 * advance.
 */
package io.weldaria.softpos.trustsdk.internal.vm;

/**
 * Small stack machine: {@link #execute(int)} runs one opcode and returns 0 when it was
 * handled, or the opcode itself when it is not known.
 */
public class StackInterpreter {
    public Object input;
    public Object accumulator;
    /**
     * Count of slots dropped by opcode 1 and the value pushed by opcode 10.
     */
    public int operand;
    /**
     * Branch result: opcodes 15, 20 and 43 write 0 or 1, while 13, 22 and 35 copy a raw int into
     * it.
     */
    public int flag;
    public long tickCount;
    public long spareLong;
    public double spareDoubleOne;
    public double spareDoubleTwo;
    public float spareFloatOne;
    public float spareFloatTwo;

    /**
     * Index of the next free slot in every typed array; a push writes at stackTop then increments,
     * while a pop decrements first.
     */
    private int stackTop;
    /**
     * Starts at -1, so opcode 2 or 13 before any opcode 1 indexes -1 and throws
     * ArrayIndexOutOfBoundsException.
     */
    private int readIndex;

    /**
     * Depth 9 covers indices 0 to 8; a push at stackTop 9 throws, and an object push at 7 or 8
     * writes over the constructor argument held there.
     */
    private final int[] intStack = new int[9];
    private final long[] longStack = new long[9];
    private final float[] floatStack = new float[9];
    private final double[] doubleStack = new double[9];
    private final Object[] objectStack = new Object[9];

    /**
     * Keeps x in object slot 7 and y in slot 8, above the low indices that pushes use first;
     * opcodes 4 and 44 push them and opcode 45 replaces slot 8.
     */
    public StackInterpreter(Object x, Object y) {
        this.objectStack[7] = x;
        this.objectStack[8] = y;
        this.stackTop = 0;
        this.readIndex = -1;
    }

    /**
     * Leaves slot 8 null, so opcode 44 then pushes null.
     */
    public StackInterpreter(Object x) {
        this.objectStack[7] = x;
        this.stackTop = 0;
        this.readIndex = -1;
    }

    /**
     * Returns 0 for each handled case; an unhandled opcode comes back unchanged, so execute(0)
     * also yields 0 through the default branch.
     */
    public int execute(int opcode) {
        switch (opcode) {
            case 1:
                // Drops operand slots without clearing them and points readIndex at the new top,
                // so opcodes 2 and 13 can then read the dropped values upward; with stackTop 5 and
                // operand 2, both become 3.
                this.stackTop -= this.operand;
                this.readIndex = this.stackTop;
                break;

            case 2:
                // Reads the object at readIndex, advances the cursor and nulls the slot it came
                // from.
                Object objTop = objectStack[this.readIndex++];
                objectStack[this.readIndex - 1] = null;
                this.accumulator = objTop;
                break;
            case 3:
                objectStack[this.stackTop++] = this.input;
                break;

            case 4:
                this.objectStack[this.stackTop] = this.objectStack[7];
                this.stackTop++;
                break;

            case 5:
                intStack[this.stackTop++] = 2;
                intStack[this.stackTop++] = 2;
                break;

            case 6:
                // Pops the divisor and leaves the remainder in place of the value below; Java
                // keeps the dividend's sign, so -7 by 3 gives -1, and a zero divisor throws
                // ArithmeticException.
                int intA = this.intStack[this.stackTop-- - 1];
                this.intStack[this.stackTop-1] = this.intStack[this.stackTop-1] % intA;
                break;

            case 7:
                this.objectStack[--this.stackTop] = null;
                break;
            case 8:
                // Hands the top object to accumulator and clears its slot but leaves stackTop
                // unchanged, so the emptied slot still counts as occupied.
                Object objA2 = this.objectStack[this.stackTop - 1];
                this.objectStack[this.stackTop - 1] = null;

                this.accumulator = objA2;
                break;

            case 9:
                break;

            case 10:
                this.intStack[this.stackTop++] = this.operand;
                break;

            case 11:
                // Pushing a constant and folding it back in nets to adding 121 to the top int, so
                // 10 becomes 131; opcodes 16, 32 and 47 follow the same pattern with 47, 117 and
                // 21.
                intStack[this.stackTop++] = 121;
                this.stackTop--;
                intStack[this.stackTop-1] = this.intStack[this.stackTop-1] + intStack[this.stackTop];
                break;

            case 12:
                // Duplicates the top and reduces the copy modulo 128, so 300 leaves 300 below 44.
                int intA5 = this.intStack[this.stackTop-1];
                this.intStack[this.stackTop++] = intA5;
                this.intStack[this.stackTop++] = 128;
                this.stackTop--;
                this.intStack[this.stackTop-1] = this.intStack[this.stackTop-1] % this.intStack[this.stackTop];
                break;

            case 13:
                this.flag = this.intStack[this.readIndex++];
                break;

            case 14:
                this.intStack[this.stackTop++] = 2;
                break;

            case 15:
                // Pops the top int; flag is 1 only when it was zero, and opcode 20 is the inverse
                // test.
                this.flag = this.intStack[this.stackTop-- -1] == 0 ? 1 : 0;
                break;

            case 16:
                this.intStack[this.stackTop++] = 47;
                this.stackTop--;
                this.intStack[this.stackTop-1] = this.intStack[this.stackTop-1] + this.intStack[this.stackTop];
                break;

            case 17:
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
                break;

            case 18:
                this.intStack[this.stackTop++] = 128;
                break;

            case 19:
                this.intStack[this.stackTop++] = 2;
                this.stackTop--;
                this.intStack[this.stackTop-1] = this.intStack[this.stackTop-1] % this.intStack[this.stackTop];
                break;

            case 20:

                this.flag = this.intStack[this.stackTop-- -1] == 0 ? 0 : 1;
                break;

            case 21:
                this.objectStack[this.stackTop++] = null;
                break;

            case 22:
                this.stackTop--;
                this.flag = this.intStack[this.stackTop];
                break;

            case 23:
                this.intStack[this.stackTop++] = 62;
                break;

            case 24:
                this.intStack[this.stackTop++] = 34;
                break;

            case 25:
                // Clears only object slots below the old top; the int, long, float and double
                // arrays keep their stale values, and slots 7 and 8 survive when the top was at
                // most 7.
                for(int i = this.stackTop-1; i >= 0; i--) {
                    this.objectStack[i] = null;
                }
                // The stack restarts holding just input at index 0.
                this.stackTop = 1;
                this.objectStack[stackTop-1] = this.input;
                break;

            case 26:
                // Long pushes share stackTop, so opcode 29 expects two longs pushed just above an
                // int.
                this.longStack[this.stackTop++] = this.tickCount;
                break;

            case 27:
                this.intStack[this.stackTop++] = 5232;
                break;

            case 28:
                this.longStack[this.stackTop++] = 0L;
                break;

            case 29:
                // Compares the two top longs as -1, 0 or 1, pops both, and subtracts that result
                // from the int beneath: int 5 with longs 3 and 7 compares to -1 and leaves 6.
                this.intStack[this.stackTop-2] =
                        (this.longStack[this.stackTop-2] < this.longStack[this.stackTop-1] ? -1 :
                                (this.longStack[this.stackTop-2] == this.longStack[this.stackTop-1] ? 0 : 1));
                this.stackTop -= 2;
                this.intStack[this.stackTop-1] = this.intStack[this.stackTop-1] - this.intStack[this.stackTop];
                break;

            case 30:
                this.intStack[this.stackTop++] = 41;
                break;

            case 31:
                // Pushes 2 twice and folds them by remainder, so the net effect is pushing 0.
                this.intStack[this.stackTop++] = 2;
                this.intStack[this.stackTop++] = 2;
                this.stackTop--;
                this.intStack[this.stackTop-1] = this.intStack[this.stackTop-1] % this.intStack[this.stackTop];
                break;

            case 32:
                int intA18 = 117;
                this.intStack[this.stackTop++] = intA18;
                this.stackTop--;
                this.intStack[this.stackTop-1] = this.intStack[this.stackTop-1] + intStack[this.stackTop];
                break;

            case 33:
                // Reduces the top int modulo 128 in place, so 300 becomes 44; opcode 19 does the
                // same with 2.
                this.intStack[this.stackTop++] = 128; //2*2*2*2*2*2*2
                this.stackTop--;
                this.intStack[this.stackTop-1] = this.intStack[this.stackTop-1] % intStack[this.stackTop];
                break;

            case 34:
                this.intStack[this.stackTop-2] = this.intStack[this.stackTop-2] % this.intStack[this.stackTop-- -1];
                this.objectStack[--this.stackTop] = null;
                break;

            case 35:
                this.flag = this.intStack[this.stackTop-1];
                break;

            case 36:
                this.intStack[this.stackTop++] = 105; //3*35
                break;

            case 37:
                // Pops the top int and adds it into the one below.
                this.intStack[this.stackTop-2] = this.intStack[this.stackTop-2] + this.intStack[this.stackTop-- -1];
                break;

            case 38:
                // Duplicates the top and pushes 128, leaving the pair ready for a remainder
                // through opcode 6.
                intA = this.intStack[this.stackTop-1];
                this.intStack[this.stackTop++] = intA;

                this.intStack[this.stackTop++] = 128;
                break;

            case 39:
                this.objectStack[this.stackTop++] = null;
                Object objTop5 = this.objectStack[this.stackTop-1];
                this.objectStack[this.stackTop-1] = null;

                this.intStack[this.stackTop-1] = ((int[]) objTop5).length;
                this.objectStack[this.stackTop-1] = null;
                this.stackTop--;
                break;

            case 40:
                // Adds 43 to the top and then duplicates the sum; opcode 46 does the same with 41,
                // and opcode 49 adds the top two before duplicating.
                intA18 = 43;
                this.intStack[this.stackTop++] = intA18;
                this.stackTop--;
                this.intStack[this.stackTop-1] = this.intStack[this.stackTop-1] + this.intStack[this.stackTop];
                this.intStack[this.stackTop] = this.intStack[this.stackTop-1];
                this.stackTop++;
                break;

            case 41:
                this.intStack[this.stackTop++] = 1;
                break;

            case 42:
                this.intStack[this.stackTop++] = 0;
                break;

            case 43:
                // Pops two objects and sets flag to 1 only when they are the same reference,
                // without consulting equals.
                this.stackTop -= 2;
                Object objA = this.objectStack[this.stackTop];
                this.objectStack[this.stackTop] = null;

                Object objB = this.objectStack[this.stackTop+1];
                this.objectStack[this.stackTop+1] = null;

                flag = objA != objB ? 0 : 1;
                break;

            case 44:
                this.objectStack[this.stackTop] = this.objectStack[8];
                this.stackTop++;
                break;

            case 45:
                // Moves the popped object into slot 8 and puts the slot 7 object at the same stack
                // position, so depth is unchanged.
                this.stackTop--;
                objTop = this.objectStack[this.stackTop];
                this.objectStack[this.stackTop] = null;

                this.objectStack[8] = objTop;
                stackTop++;
                this.objectStack[this.stackTop-1] = this.objectStack[7];
                break;

            case 46:
                this.intStack[this.stackTop++] = 41;
                this.stackTop--;
                this.intStack[this.stackTop-1] = this.intStack[this.stackTop-1] + intStack[this.stackTop];
                this.intStack[this.stackTop] = this.intStack[this.stackTop-1];
                this.stackTop++;

                break;

            case 47:
                this.intStack[this.stackTop++] = 21;
                this.stackTop--;
                this.intStack[this.stackTop-1] = this.intStack[this.stackTop-1] + this.intStack[this.stackTop];
                break;

            case 48:
                this.intStack[this.stackTop++] = 71;
                break;

            case 49:
                this.stackTop--;
                this.intStack[this.stackTop-1] = this.intStack[this.stackTop-1] + this.intStack[this.stackTop];
                this.intStack[this.stackTop] = this.intStack[this.stackTop-1];
                this.stackTop++;
                break;

            case 50:
                this.intStack[this.stackTop++] = 86;
                break;

            case 51:
                this.intStack[this.stackTop++] = 4;
                break;

            default:
                return opcode;
        }
        return 0;
    }
}
