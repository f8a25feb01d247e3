/*
 * Runs one opcode per call to execute against five fixed-size stacks that share one top index.
 * Public fields carry values in and out: input and operand are read by some opcodes, and result
 * and flag are written by others. The constructors preload object slots 5, 6 and 7, which several
 * opcodes copy back onto the stack. Opcode 34 rebuilds the object stack so that input is the only
 * entry, at slot 0.
 */
package io.weldaria.softpos.library;

/**
 * Small stack machine: each call to {@link #execute(int)} runs one instruction
 * on the int and object stacks.
 */
public class PinJobStatePinError {

    /**
     * Pushed by opcodes 1 and 34. Set it before running either of them.
     */
    public Object input;

    /**
     * Written by opcodes 3 and 13 and never read by execute, so callers read it after running one
     * of those opcodes.
     */
    public Object result;

    /**
     * Opcode 2 uses it as the number of slots to drop, and opcode 4 pushes it as an int.
     */
    public int operand;

    /**
     * Opcodes 11, 24 and 29 set it to 0 or 1, while opcodes 6 and 9 copy a raw int into it.
     */
    public int flag;

    public float spareFloat1;

    public float spareFloat2;

    public double spareDouble1;

    public double spareDouble2;

    public long spareLong1;

    public long spareLong2;

    /**
     * Every stack is indexed by the shared stackTop, so int and object pushes interleave on one
     * depth. Going past eight slots throws ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[8];
    private final long[] longStack = new long[8];
    private final float[] floatStack = new float[8];
    private final double[] doubleStack = new double[8];
    private final Object[] objectStack = new Object[8];
    /**
     * Index of the next free slot, which is also the current depth.
     */
    private int stackTop;
    /**
     * Stays at -1 until opcode 2 sets it. Opcodes 3 and 9 then read upward from it.
     */
    private int basePointer;

    /**
     * Runs one instruction. Returns 0 when the instruction is known, otherwise the given value.
     */
    public int execute(int state) {
        switch (state) {
            case 1:
                objectStack[stackTop++] = input;
                break;
            case 2:
                // Lowers stackTop by operand and sets basePointer to the same value. For example,
                // with stackTop 4 and operand 3 both become 1.
                basePointer = stackTop -= operand;
                break;
            case 3:
                // Reads the object at basePointer, moves basePointer up one, and then clears the
                // slot it just read.
                result = objectStack[basePointer++];
                objectStack[(basePointer - 1)] = null;
                break;
            case 4:
                intStack[stackTop++] = operand;
                break;
            case 5:
                // Moves the top object into slot 7 and puts slot 5 in its place, so the depth is
                // unchanged.
                objectStack[7] = objectStack[--stackTop];
                objectStack[stackTop] = null;

                objectStack[stackTop++] = objectStack[5];
                break;
            case 6:
                flag = intStack[--stackTop];
                break;
            case 7:
                objectStack[stackTop++] = objectStack[6];
                break;
            case 8:
                objectStack[stackTop++] = objectStack[5];
                break;
            case 9:
                flag = intStack[basePointer++];
                break;
            case 10:
                intStack[stackTop++] = 1;
                break;
            case 11:
                // Compares references with ==, not equals. It then pops both operands.
                flag = (objectStack[(stackTop - 2)] == objectStack[(stackTop - 1)]) ? 1 : 0;
                objectStack[(stackTop - 2)] = null;
                objectStack[(stackTop - 1)] = null;
                stackTop -= 2;
                break;
            case 12:
                objectStack[stackTop++] = objectStack[7];
                break;
            case 13:
                // Copies the top object to result and nulls that slot, but stackTop is left
                // unchanged.
                result = objectStack[(stackTop - 1)];
                objectStack[(stackTop - 1)] = null;
                break;
            case 14:
                intStack[stackTop++] = 2;
                break;
            case 15:
                // The left index and the left value are read before the decrement. For example,
                // [7,3] with a depth of 2 becomes [1] with a depth of 1.
                intStack[(stackTop - 2)] = intStack[(stackTop - 2)] % intStack[--stackTop];
                break;
            case 16:
                objectStack[--stackTop] = null;
                break;
            case 17:
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                break;
            case 18:
                // Applies the same modulo as opcode 15 and then pops one more object slot, so the
                // depth drops by two.
                intStack[(stackTop - 2)] = intStack[(stackTop - 2)] % intStack[--stackTop];
                objectStack[--stackTop] = null;
                break;
            case 19:
                break;
            case 20:
                intStack[stackTop++] = 21;
                break;
            case 21:
                intStack[(stackTop - 2)] = intStack[(stackTop - 2)] + intStack[--stackTop];
                break;
            case 22:
                // Duplicates the top int.
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 23:
                intStack[stackTop++] = 128;
                break;
            case 24:
                flag = intStack[--stackTop] == 0 ? 1 : 0;
                break;
            case 25:
                intStack[stackTop++] = 65;
                break;
            case 26:
                // Replaces the top two ints with their sum twice. For example, [4,5] becomes
                // [9,9], and the depth is unchanged.
                intStack[(stackTop - 2)] = intStack[(stackTop - 2)] + intStack[(stackTop - 1)];
                intStack[(stackTop - 1)] = intStack[(stackTop - 2)];
                break;
            case 27:
                // Writes 128 into the free slot without advancing, then reduces the top modulo
                // 128. For example, 300 becomes 44.
                intStack[stackTop] = 128;
                intStack[(stackTop - 1)] = intStack[(stackTop - 1)] % intStack[stackTop];
                break;
            case 28:
                intStack[stackTop] = 2;
                intStack[(stackTop - 1)] = intStack[(stackTop - 1)] % intStack[stackTop];
                break;
            case 29:
                flag = intStack[--stackTop] != 0 ? 1 : 0;
                break;
            case 30:
                intStack[stackTop] = 99;
                // Adds 99 to the top and duplicates the sum. For example, [1] becomes [100,100].
                intStack[(stackTop - 1)] = intStack[(stackTop - 1)] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 31:
                intStack[stackTop++] = 117;
                break;
            case 32:
                objectStack[stackTop++] = null;
                break;
            case 33:
                intStack[stackTop++] = 0;
                break;
            case 34:
                // Nulls every slot below the current depth. Slots at or above it keep their
                // contents.
                for (int i = stackTop - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                stackTop = 1;
                objectStack[0] = input;
                break;
            case 35:
                intStack[stackTop++] = 53;
                break;
            case 36:
                objectStack[stackTop++] = objectStack[5];
                objectStack[stackTop++] = objectStack[6];
                objectStack[stackTop++] = objectStack[7];
                break;
            case 37:
                // Reduces the top modulo 2 and then pops it, so the depth drops by one.
                intStack[stackTop] = 2;
                intStack[(stackTop - 1)] = intStack[(stackTop - 1)] % intStack[stackTop];
                objectStack[--stackTop] = null;
                break;
            case 38:
                intStack[stackTop] = 103;
                intStack[(stackTop - 1)] = intStack[(stackTop - 1)] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 39:
                intStack[stackTop++] = 47;
                break;
            case 40:
                // Adds the top two ints and stores the sum in both slots, then pushes 128.
                intStack[(stackTop - 2)] = intStack[(stackTop - 2)] + intStack[(stackTop - 1)];
                intStack[(stackTop - 1)] = intStack[(stackTop - 2)];
                intStack[stackTop++] = 128;
                break;
            case 41:
                objectStack[stackTop++] = objectStack[5];
                objectStack[stackTop++] = objectStack[6];
                break;
            case 42:
                intStack[stackTop++] = 12;
                break;
            case 43:
                intStack[stackTop] = 0;
                intStack[(stackTop - 1)] = intStack[(stackTop - 1)] / intStack[stackTop];
                objectStack[--stackTop] = null;
                break;
            case 44:
                intStack[stackTop++] = 62;
                break;
            case 45:
                intStack[stackTop++] = 23;
                break;
            case 46:
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                // Pushes 2 and 2 and then takes their remainder, leaving a single 0 on top.
                intStack[(stackTop - 2)] = intStack[(stackTop - 2)] % intStack[--stackTop];
                break;
            case 47:
                intStack[stackTop] = 99;
                // Adds 99 to the top in place without duplicating it.
                intStack[(stackTop - 1)] = intStack[(stackTop - 1)] + intStack[stackTop];
                break;
            case 48:
                // Duplicates the top int and pushes 128 above the copy.
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop++] = 128;
                break;
            case 49:
                intStack[stackTop++] = 98;
                break;
            case 50:
                intStack[stackTop++] = 0;
                break;
            case 51:
                // Divides the second int by the top one, then pops one more object slot.
                intStack[(stackTop - 2)] = intStack[(stackTop - 2)] / intStack[--stackTop];
                objectStack[--stackTop] = null;
                break;
            case 52:
                intStack[stackTop++] = 17;
                break;
            default:
                // An unknown opcode comes back unchanged, so only a 0 return marks a handled
                // instruction. Opcode 0 also falls through to here and returns 0.
                return state;
        }
        return 0;
    }

    /**
     * Preloads slots 5, 6 and 7 with the three arguments and starts with an empty stack.
     */
    public PinJobStatePinError(Object input, Object error, Object e) {
        this.objectStack[5] = input;
        this.objectStack[6] = error;
        this.objectStack[7] = e;
        stackTop = 0;
        basePointer = -1;
    }

    /**
     * Leaves slot 7 null, so opcodes that copy slot 7 push null.
     */
    public PinJobStatePinError(Object input, Object error) {
        this.objectStack[5] = input;
        this.objectStack[6] = error;
        stackTop = 0;
        basePointer = -1;
    }
}
