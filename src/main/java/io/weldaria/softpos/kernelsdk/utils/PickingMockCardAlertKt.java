/*
 * Interprets integer opcodes, one per call, against five parallel typed arrays (int, long, float,
 * double, Object) that share a single depth counter, so a value pushed to any type sits at the
 * same index as in the other arrays. Many opcodes push a small constant, or pop two ints and push
 * an arithmetic result. Some read the public fields intValue, floatValue and constant as inputs
 * and write result, flag and longValue as outputs. The constructors place their arguments in
 * object slots 6 and 7, which several opcodes copy onto the stack. Opcode 2 must run before
 * opcodes 3, 13 and 49, because those read through readIndex, which starts at -1.
 */
package io.weldaria.softpos.kernelsdk.utils;

/**
 * Small stack machine: each call executes one opcode against typed operand stacks.
 * Object slots 6 and 7 hold the values passed to the constructor.
 */
public class PickingMockCardAlertKt {

    // ---------- runtime state ----------

    public Object result;
    /**
     * Input read only by opcode 46, which pushes it onto the float array at the current depth.
     */
    public float floatValue;
    public double doubleValue;
    public double secondDoubleValue;
    /**
     * Input for two opcodes: opcode 2 uses it as the count of entries to drop, and opcode 9 pushes
     * it as an int.
     */
    public int intValue;
    public float secondFloatValue;
    /**
     * Output written by opcode 49 from the long array at readIndex.
     */
    public long longValue;
    public long secondLongValue;
    /**
     * Output of the test opcodes (13, 15, 23, 25, 66, 73, 86); some store a 0/1 outcome and others
     * copy an int unchanged.
     */
    public int flag;
    /**
     * Pushed by opcode 4 and installed at slot 0 by opcode 28 when that opcode resets the stack.
     */
    public Object constant;

    /**
     * One depth counter shared by all five arrays: index i in intStack, floatStack and objectStack
     * is the same stack slot seen as a different type.
     */
    private int stackTop;
    /**
     * Cursor for reading upward from a point that opcode 2 sets; until then it is -1, so opcodes
     * 3, 13 and 49 would index -1 and throw ArrayIndexOutOfBoundsException.
     */
    private int readIndex;

    /**
     * Each array holds 8 slots. Object slots 6 and 7 keep the constructor values, so an object
     * push at depth 6 or 7 overwrites them, and any index past 7 throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int[]    intStack    = new int[8];
    private final long[]   longStack   = new long[8];
    private final float[]  floatStack  = new float[8];
    private final double[] doubleStack = new double[8];
    private final Object[] objectStack = new Object[8];

    // ---------- opcode dispatch ----------

    public int executeOpcode(int opcode) {
        switch (opcode) {

            case  1: {
                // Copies the first constructor value onto the top of the stack.
                objectStack[stackTop++] = objectStack[6];
                return 0;
            }
            case  2: {
                // Drops intValue entries and points readIndex at the new top, so later reads walk
                // upward through the dropped entries in push order. With depth 5 and intValue 2,
                // the depth becomes 3 and the reads take slots 3 and then 4.
                stackTop -= intValue;
                readIndex = stackTop;
                return 0;
            }
            case  3: {
                Object value = objectStack[readIndex++];
                // Clears the slot after taking its value, so the stack keeps no reference to an
                // object that has already been handed out through result.
                objectStack[readIndex - 1] = null;
                result = value;
                return 0;
            }
            case  4: {
                objectStack[stackTop++] = constant;
                return 0;
            }
            case  5: {
                int index = stackTop;
                stackTop = index + 1;
                // Pushes 2 twice, raising the depth by two.
                intStack[index] = 2;
                stackTop = index + 2;
                intStack[index + 1] = 2;
                return 0;
            }
            case  6: {
                stackTop--;
                // Pops the divisor and replaces the entry below with the remainder. It then pops
                // that result too and clears its object slot, so the net effect is two entries
                // removed.
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                stackTop--;
                objectStack[stackTop] = null;
                return 0;
            }
            case  7: {
                return 0;
            }
            case  8: {
                // Peeks at the top object without changing the depth, then clears only its object
                // slot.
                result = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                return 0;
            }
            case  9: {
                intStack[stackTop++] = intValue;
                return 0;
            }
            case 10: {
                intStack[stackTop++] = 0xF;
                return 0;
            }
            case 11: {
                stackTop--;
                // Adds the top two ints, duplicates the sum and pushes 128. Starting from [3, 4],
                // the stack becomes [7, 7, 128].
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                int dst = stackTop;
                stackTop = dst + 1;
                intStack[dst] = intStack[stackTop - 2];
                intStack[stackTop++] = 0x80;
                return 0;
            }
            case 12: {
                stackTop--;
                // Remainder takes the sign of the dividend (-7 % 2 is -1), and a zero divisor
                // throws ArithmeticException.
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            }
            case 13: {
                flag = intStack[readIndex++];
                return 0;
            }
            case 14: {
                intStack[stackTop++] = 2;
                return 0;
            }
            case 15: {
                // Pops an int and sets flag to 1 when it was zero; opcode 23 stores the opposite
                // outcome.
                flag = intStack[--stackTop] == 0 ? 1 : 0;
                return 0;
            }
            case 16: {
                intStack[stackTop++] = 0x49;
                stackTop--;
                // Pushes 0x49 and folds it into the entry below, so the depth stays the same and
                // the top int rises by 0x49.
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            }
            case 17: {
                int dst = stackTop;
                stackTop = dst + 1;
                // Duplicates the top int.
                intStack[dst] = intStack[dst - 1];
                return 0;
            }
            case 18: {
                intStack[stackTop++] = 0x80;
                stackTop--;
                // Replaces the top int with its remainder by 128. 300 becomes 44, and -1 stays -1
                // because the sign of the dividend is kept.
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            }
            case 19: {
                intStack[stackTop++] = 2;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            }
            case 20: {
                // Pops one slot and clears its object entry.
                objectStack[--stackTop] = null;
                return 0;
            }
            case 21: {
                intStack[stackTop++] = 0x43;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            }
            case 22: {
                intStack[stackTop++] = 0x80;
                return 0;
            }
            case 23: {
                flag = intStack[--stackTop] == 0 ? 0 : 1;
                return 0;
            }
            case 24: {
                int dst = stackTop;
                stackTop = dst + 1;
                objectStack[dst] = null;
                Object array = objectStack[dst];
                objectStack[dst] = null;
                intStack[dst] = ((int[]) array).length;
                stackTop = dst;
                objectStack[dst] = null;
                return 0;
            }
            case 25: {
                // Pops an int and stores it in flag unchanged, unlike opcodes 15 and 23, which
                // store a 0/1 outcome.
                flag = intStack[--stackTop];
                return 0;
            }
            case 26: {
                intStack[stackTop++] = 0;
                return 0;
            }
            case 27: {
                intStack[stackTop++] = 1;
                return 0;
            }
            case 28: {
                // Clears every object slot below the current depth, then restarts with constant as
                // the only entry. Slots at or above the old depth, including 6 and 7 when the
                // depth was lower, are left untouched.
                for (int i = stackTop - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                stackTop = 1;
                objectStack[0] = constant;
                return 0;
            }
            case 29: {
                intStack[stackTop++] = 0x65;
                return 0;
            }
            case 30: {
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                int dst = stackTop;
                stackTop = dst + 1;
                // Adds the top two ints and then duplicates the sum, so [3, 4] becomes [7, 7].
                intStack[dst] = intStack[stackTop - 2];
                return 0;
            }
            case 31: {
                intStack[stackTop++] = 0x2D;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            }
            case 32: {
                int dst = stackTop;
                stackTop = dst + 1;
                intStack[dst] = intStack[dst - 1];
                // Duplicates the top int and pushes 128 above it, ready for a following remainder
                // step.
                intStack[stackTop++] = 0x80;
                return 0;
            }
            case 33: {
                int dst = stackTop;
                stackTop = dst + 1;
                // Pushes 0x55 and then 0, raising the depth by two.
                intStack[dst] = 0x55;
                intStack[stackTop++] = 0;
                return 0;
            }
            case 34: {
                stackTop--;
                // Integer division truncates toward zero (-7 / 2 is -3). A zero divisor throws
                // ArithmeticException, and Integer.MIN_VALUE / -1 wraps back to Integer.MIN_VALUE.
                intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
                return 0;
            }
            case 35: {
                int saved = stackTop;
                stackTop = saved + 1;
                intStack[saved] = 2;
                intStack[stackTop++] = 2;
                stackTop = saved + 1;
                // Pushes 2 and 2, then folds them to 2 % 2, so the net effect is one pushed 0.
                intStack[saved] = intStack[saved] % intStack[stackTop];
                return 0;
            }
            case 36: {
                intStack[stackTop++] = 0x31;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            }
            case 37: {
                intStack[stackTop++] = 0x13;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                int dst = stackTop;
                ++stackTop;
                // Adds 0x13 to the top int and then duplicates the result; [1] becomes [20, 20].
                // Opcodes 41, 64, 74, 79, 90, 91 and 94 follow the same pattern with other
                // constants.
                intStack[dst] = intStack[stackTop - 2];
                return 0;
            }
            case 38: {
                intStack[stackTop++] = 0x14;
                return 0;
            }
            case 39: {
                intStack[stackTop++] = 63;
                return 0;
            }
            case 40: {
                intStack[stackTop++] = 2;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                // Takes the top int modulo 2 (so 7 becomes 1), then pops that slot and clears its
                // object entry, leaving the depth one lower than before.
                objectStack[--stackTop] = null;
                return 0;
            }
            case 41: {
                intStack[stackTop++] = 0x41;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                int dst = stackTop;
                ++stackTop;
                intStack[dst] = intStack[stackTop - 2];
                return 0;
            }
            case 42: {
                intStack[stackTop++] = 0x37;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            }
            case 43: {
                intStack[stackTop++] = 0x12;
                return 0;
            }
            case 44: {
                intStack[stackTop++] = 0;
                return 0;
            }
            case 45: {
                objectStack[stackTop++] = null;
                return 0;
            }
            case 46: {
                floatStack[stackTop++] = floatValue;
                return 0;
            }
            case 47: {
                // Compares the float at the top with 0.0f, writing 1, 0 or -1 into the int array
                // at that slot. NaN gives -1 because it is neither greater than nor equal to 0.
                floatStack[stackTop++] = 0.0f;
                stackTop--;
                float lhs = floatStack[stackTop - 1];
                float rhs = floatStack[stackTop];
                intStack[stackTop - 1] = (lhs > rhs ? 1 : (lhs == rhs ? 0 : -1));
                stackTop--;
                // Subtracts the comparison result from the int below. With int 5 beneath float
                // 2.5, the comparison gives 1 and the stack ends as [4].
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                return 0;
            }
            case 48: {
                int dst = stackTop;
                stackTop = dst + 1;
                // Pushes an empty object slot and then 128, raising the depth by two.
                objectStack[dst] = null;
                intStack[stackTop++] = 0x80;
                return 0;
            }
            case 49: {
                // Reads the long at readIndex and advances the cursor, so it depends on opcode 2
                // having run first.
                longValue = longStack[readIndex++];
                return 0;
            }
            case 50: {
                longStack[stackTop++] = 0L;
                return 0;
            }
            case 51: {
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                // Adds the top two ints, then pushes an empty object slot above the sum, so the
                // depth is unchanged overall.
                objectStack[stackTop++] = null;
                return 0;
            }
            case 52: {
                objectStack[stackTop++] = null;
                // Pushes an empty object slot and then 127, raising the depth by two.
                intStack[stackTop++] = 0x7F;
                return 0;
            }
            case 53: {
                intStack[stackTop++] = 0x10;
                stackTop--;
                // Arithmetic right shift by 16 keeps the sign: -65536 becomes -1 and 0x30000
                // becomes 3.
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                return 0;
            }
            case 54: {
                stackTop--;
                // Subtracts the top int from the one below, then pushes an empty object slot,
                // leaving the depth unchanged.
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                objectStack[stackTop++] = null;
                return 0;
            }
            case 55: {
                intStack[stackTop++] = 0x7F;
                return 0;
            }
            case 56: {
                intStack[stackTop++] = 0x10;
                return 0;
            }
            case 57: {
                stackTop--;
                // Java uses only the low five bits of the shift count, so shifting by 33 acts like
                // shifting by 1.
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                return 0;
            }
            case 58: {
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                return 0;
            }
            case 59: {
                intStack[stackTop++] = 0x18;
                return 0;
            }
            case 60: {
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            }
            case 61: {
                objectStack[stackTop++] = null;
                intStack[stackTop++] = 0x7E;
                return 0;
            }
            case 62: {
                int dst = stackTop;
                stackTop = dst + 1;
                intStack[dst] = 0x30;
                intStack[stackTop++] = 0;
                return 0;
            }
            case 63: {
                intStack[stackTop++] = 41;
                return 0;
            }
            case 64: {
                intStack[stackTop++] = 0x63;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                int dst = stackTop;
                ++stackTop;
                intStack[dst] = intStack[stackTop - 2];
                return 0;
            }
            case 65: {
                intStack[stackTop++] = 0x1F;
                stackTop--;
                // Multiplies the top int by 31 and then pushes the first constructor value. The
                // int is the entry below the new object slot.
                intStack[stackTop - 1] = intStack[stackTop - 1] * intStack[stackTop];
                objectStack[stackTop++] = objectStack[6];
                return 0;
            }
            case 66: {
                Object value = objectStack[--stackTop];
                objectStack[stackTop] = null;
                flag = (value == null) ? 1 : 0;
                return 0;
            }
            case 67: {
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop++] = 0x1F;
                stackTop--;
                // Adds the top two ints and multiplies the sum by 31, so [2, 3] becomes [155].
                // Overflow wraps silently under int arithmetic.
                intStack[stackTop - 1] = intStack[stackTop - 1] * intStack[stackTop];
                return 0;
            }
            case 68: {
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop++] = 0x1F;
                return 0;
            }
            case 69: {
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] * intStack[stackTop];
                objectStack[stackTop++] = objectStack[6];
                return 0;
            }
            case 70: {
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] * intStack[stackTop];
                return 0;
            }
            case 71: {
                intStack[stackTop++] = 0x1F;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] * intStack[stackTop];
                return 0;
            }
            case 72: {
                intStack[stackTop++] = 0x1F;
                return 0;
            }
            case 73: {
                // Copies the top int into flag without popping it, so the value stays available to
                // later opcodes.
                flag = intStack[stackTop - 1];
                return 0;
            }
            case 74: {
                intStack[stackTop++] = 0x6D;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                int dst = stackTop;
                ++stackTop;
                intStack[dst] = intStack[stackTop - 2];
                return 0;
            }
            case 75: {
                intStack[stackTop++] = 0x45;
                return 0;
            }
            case 76: {
                // Push 4 and 5, then subtract the top from the one below it.
                int idx = stackTop;
                stackTop = idx + 1;
                intStack[idx] = 4;
                stackTop = idx + 2;
                intStack[idx + 1] = 5;
                stackTop = idx + 1;
                // Pushes 4 and 5 and subtracts, so the net effect is one pushed -1.
                intStack[idx] -= intStack[stackTop];
                return 0;
            }
            case 77: {
                intStack[stackTop++] = 0x17;
                return 0;
            }
            case 78: {
                int dst = stackTop;
                stackTop = dst + 1;
                intStack[dst] = intStack[dst - 1];
                intStack[stackTop++] = 0x80;
                stackTop = dst + 1;
                // Duplicates the top int and replaces the copy with its remainder by 128, so [300]
                // becomes [300, 44].
                intStack[dst] %= intStack[stackTop];
                return 0;
            }
            case 79: {
                intStack[stackTop++] = 0x4F;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                int dst = stackTop;
                ++stackTop;
                intStack[dst] = intStack[stackTop - 2];
                return 0;
            }
            case 80: {
                intStack[stackTop++] = 8;
                return 0;
            }
            case 81: {
                int dst = stackTop;
                stackTop = dst + 1;
                intStack[dst] = 59;
                return 0;
            }
            case 82: {
                intStack[stackTop++] = 80;
                return 0;
            }
            case 83: {
                intStack[stackTop++] = 94;
                return 0;
            }
            case 84: {
                intStack[stackTop++] = 0x55;
                return 0;
            }
            case 85: {
                intStack[stackTop++] = 27;
                return 0;
            }
            case 86: {
                stackTop -= 2;
                Object a = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object b = objectStack[stackTop + 1];
                objectStack[stackTop + 1] = null;
                // Compares references, not equals(): flag is 1 only when both popped entries are
                // the same object, or both are null.
                flag = (a != b) ? 0 : 1;
                return 0;
            }
            case 87: {
                int idx = stackTop;
                stackTop = idx + 1;
                objectStack[idx] = objectStack[6];
                stackTop = idx + 2;
                // Pushes both constructor values, first then second. With the one-argument
                // constructor the second push is null.
                objectStack[idx + 1] = objectStack[7];
                return 0;
            }
            case 88: {
                objectStack[stackTop++] = objectStack[7];
                return 0;
            }
            case 89: {
                --stackTop;
                Object value = objectStack[stackTop];
                objectStack[stackTop] = null;
                // Pops an object into slot 7, replacing the second constructor value, then pushes
                // the first constructor value in its place.
                objectStack[7] = value;
                objectStack[stackTop++] = objectStack[6];
                return 0;
            }
            case 90: {
                intStack[stackTop++] = 0x37;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                int dst = stackTop;
                ++stackTop;
                intStack[dst] = intStack[stackTop - 2];
                return 0;
            }
            case 91: {
                intStack[stackTop++] = 0x45;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                int dst = stackTop;
                ++stackTop;
                intStack[dst] = intStack[stackTop - 2];
                return 0;
            }
            case 92: {
                intStack[stackTop++] = 0x65;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            }
            case 93: {
                int dst = stackTop;
                stackTop = dst + 1;
                intStack[dst] = 0x3D;
                return 0;
            }
            case 94: {
                intStack[stackTop++] = 0x75;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                int dst = stackTop;
                ++stackTop;
                intStack[dst] = intStack[stackTop - 2];
                return 0;
            }
            case 95: {
                Object array = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                // Replaces the top object with its length as an int in the same slot. A null entry
                // throws NullPointerException, and anything other than an int[] throws
                // ClassCastException.
                intStack[stackTop - 1] = ((int[]) array).length;
                return 0;
            }
            case 96: {
                intStack[stackTop++] = 0x4E;
                return 0;
            }
            case 97: {
                int dst = stackTop;
                stackTop = dst + 1;
                intStack[dst] = 0x31;
                return 0;
            }
            case 98: {
                intStack[stackTop++] = 0x38;
                return 0;
            }
            case 99: {
                intStack[stackTop++] = 30;
                return 0;
            }
            case 100: {
                intStack[stackTop++] = 0x44;
                return 0;
            }

            default:
                return opcode;
        }
    }

    // ---------- constructors ----------

    public PickingMockCardAlertKt(Object value) {
        // The one-argument form leaves slot 7 null, so opcodes 87 and 88 push null for it.
        objectStack[6] = value;
        stackTop  = 0;
        readIndex = -1;
    }

    public PickingMockCardAlertKt(Object a, Object b) {
        objectStack[6] = a;
        objectStack[7] = b;
        stackTop  = 0;
        readIndex = -1;
    }
}
