/*
 * Interprets one numeric opcode per call against five parallel typed arrays that share a single
 * top index, so an int, long, float or object at a given position all use the same slot number.
 * Callers set the public input fields, call execute for each opcode in turn, and read outputs from
 * result, flag, floatResult and longResult. The constructors place objects in object slots 8 and
 * 9, which later opcodes copy onto the stack or replace. Opcode 2 fixes a read position from
 * argCount, and opcodes 3, 13, 59 and 81 then read values upward from that position.
 */
package io.weldaria.softpos.trustsdk.c.b;

/**
 * Small stack-based interpreter: each opcode pushes, pops or combines values
 * on typed stacks and exchanges them with the public registers.
 */
public class StackMachine {
    /**
     * Each typed array has ten slots indexed by stackTop, so any index outside 0 to 9 throws
     * ArrayIndexOutOfBoundsException. Many opcodes write a scratch constant at stackTop itself,
     * one past the top, and then combine it with the top entry.
     */
    private final int[] intStack = new int[10];
    private final long[] longStack = new long[10];
    private final float[] floatStack = new float[10];
    private final double[] doubleStack = new double[10];
    /**
     * Slots 8 and 9 hold the constructor arguments. Opcodes 1, 47, 53, 95 and 97 push them, and
     * opcode 108 overwrites slot 9.
     */
    private final Object[] objectStack = new Object[10];

    /**
     * Opcode 2 subtracts this from stackTop before reading, and opcode 10 pushes it as an int.
     */
    public int argCount;
    public double doubleRegister;
    /**
     * Opcode 86 pushes this onto the long stack.
     */
    public long longInput;
    public long longResult;
    /**
     * Opcode 60 pushes this onto the float stack.
     */
    public float floatInput;
    public float floatResult;
    public double doubleValue;
    /**
     * Opcode 4 pushes this, and after opcode 21 it becomes the only object entry, at slot 0.
     */
    public Object objectInput;
    /**
     * Opcodes 3 and 9 set this and null the slot they read, so the object is not also kept on the
     * stack.
     */
    public Object result;
    /**
     * Opcodes 14, 24, 94 and 107 set this to 0 or 1. Opcodes 13, 18 and 99 copy a raw int into it.
     */
    public int flag;
    /**
     * Shared by all five typed arrays: a push of any type advances it by one.
     */
    private int stackTop;

    /**
     * Starts at -1 and gets a real position only from opcode 2, so run opcode 2 before any of the
     * read opcodes 3, 13, 59 or 81.
     */
    private int readIndex;


    /**
     * Stores both arguments in reserved object slots 8 and 9 and starts with an empty stack.
     */
    public StackMachine(Object param1, Object param2) {
        objectStack[8] = param1;
        objectStack[9] = param2;
        stackTop = 0;
        readIndex = -1;
    }

    /**
     * Slot 9 keeps its default null here, so opcode 53 pushes null and opcode 47 pushes the
     * argument followed by null.
     */
    public StackMachine(Object param) {
        objectStack[8] = param;
        stackTop = 0;
        readIndex = -1;
    }


    /**
     * Runs a single opcode. Returns 0 for known opcodes, otherwise the opcode itself.
     */
    public int execute(int code) {

        // Handled opcodes return 0, and unhandled ones are returned unchanged through default.
        // Code 0 is unhandled, yet it still returns 0, so its result looks the same as a handled
        // opcode's.
        switch (code) {
            case 1:
                objectStack[stackTop++] = objectStack[8];
                break;
            case 2:
                // Example: with stackTop 5 and argCount 2, stackTop becomes 3 and readIndex 3.
                // Slots 3 and 4 keep their values, and the read opcodes take them in order while
                // later pushes may overwrite them.
                stackTop -= argCount;
                readIndex = stackTop;
                break;
            case 3:
                // Reads at readIndex, clears the slot, then advances, so repeated opcode 3 calls
                // drain objects upward.
                Object tmp_value = objectStack[readIndex];
                objectStack[readIndex++] = null;
                result = tmp_value;
                break;
            case 4:
                objectStack[stackTop++] = objectInput;
                break;
            case 5:
                intStack[stackTop++] = 2;
                break;
            case 6:
                // Puts the divisor 2 in the scratch slot and replaces the top with top % 2; the
                // height does not change. Java remainder keeps the dividend's sign, so -3 gives
                // -1.
                intStack[stackTop] = 2;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;
            case 7:
                --stackTop;
                objectStack[stackTop] = null;
                break;
            // Has no break, so it runs into case 8 and returns 0 directly. The top object slot is
            // cleared, but stackTop does not move.
            case 9:
                Object tmp_result = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                result = tmp_result;
            case 8:
                return 0;
            case 10:
                intStack[stackTop++] = argCount;
                break;
            case 11:
                // Adds 91 to the top in place, for example 10 becomes 101.
                intStack[stackTop] = 91;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            case 12:
                // Duplicates the top, then reduces the copy mod 128: [200] becomes [200, 72].
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop] = 128;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;
            case 13:
                // Reads an int at readIndex into flag and advances readIndex.
                flag = intStack[readIndex++];
                break;
            case 14:
                --stackTop;
                // Pops the top and sets flag to 1 for any nonzero value, 0 otherwise.
                flag = (intStack[stackTop] == 0) ? 0 : 1;
                break;
            case 15:
                // Pops the divisor and leaves the remainder, for example [17, 5] becomes [2]. A
                // zero divisor throws ArithmeticException.
                intStack[stackTop - 2] = intStack[stackTop - 2] % intStack[stackTop - 1];
                --stackTop;
                break;
            case 16:
                intStack[stackTop] = 25;
                stackTop++;
                intStack[stackTop] = 0;
                stackTop++;
                break;
            case 17:
                // Integer division truncates toward zero, for example [-7, 2] becomes [-3]. A zero
                // divisor throws ArithmeticException.
                intStack[stackTop - 2] = intStack[stackTop - 2] / intStack[stackTop - 1];
                --stackTop;
                break;
            case 18:
                stackTop--;
                // Pops the top and copies the raw int into flag.
                flag = intStack[stackTop];
                break;
            case 19:
                intStack[stackTop++] = 40;
                break;
            case 20:
                intStack[stackTop++] = 55;
                break;
            case 21:
                // Clears only the object slots below the old top, and the other typed arrays keep
                // their old values. Slots 8 and 9 are cleared only if the old top reached past
                // them.
                for (int index = stackTop - 1; index >= 0; --index) {
                    objectStack[index] = null;
                }

                stackTop = 1;
                objectStack[0] = objectInput;
                break;
            case 22:
                intStack[stackTop++] = 119;
                break;
            case 23:
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                --stackTop;
                break;
            case 24:
                --stackTop;
                // Opposite of opcode 14: flag is 1 only when the popped int is zero.
                flag = (intStack[stackTop] != 0) ? 0 : 1;
                break;
            case 25:
                // Adds 105 and duplicates the sum, for example [10] becomes [115, 115].
                intStack[stackTop] = 105;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 26:
                intStack[stackTop] = 128;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;
            case 27:
                intStack[stackTop] = 2;
                stackTop++;
                intStack[stackTop] = 2;
                stackTop++;
                break;
            case 28:
                intStack[stackTop] = 29;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 29:
                intStack[stackTop++] = 128;
                break;
            case 30:
                intStack[stackTop++] = 79;
                break;
            case 31:
                --stackTop;
                // After stepping down one slot it adds the top two, duplicates the sum and pushes
                // 128: [3, 4] becomes [7, 7, 128].
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop] = 128;
                stackTop++;
                break;
            case 32:
                objectStack[stackTop++] = null;
                break;
            case 33:
                intStack[stackTop++] = 34;
                break;
            case 34:
                intStack[stackTop++] = 50;
                break;
            case 35:
                // Computes the remainder into the lower operand, then drops that entry as well and
                // nulls its object slot, so the stack ends two entries shorter.
                intStack[stackTop - 2] = intStack[stackTop - 2] % intStack[stackTop - 1];
                --stackTop;
                objectStack[--stackTop] = null;
                break;
            case 36:
                intStack[stackTop] = 87;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            case 37:
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 38:
                // Replaces the int[] on top with its length in the same slot, for example an
                // int[4] becomes 4. Any other type throws ClassCastException, and null throws
                // NullPointerException.
                Object objectResult = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                int len = ((int[]) objectResult).length;
                intStack[stackTop - 1] = len;
                break;
            case 39:
                intStack[stackTop++] = 75;
                break;
            case 40:
                // Computes the length as opcode 38 does, then pops that entry, so the stack ends
                // one shorter.
                Object fooStack = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                int valueLen = ((int[]) fooStack).length;
                intStack[stackTop - 1] = valueLen;
                objectStack[--stackTop] = null;
                break;
            case 41:
                intStack[stackTop++] = 1;
                break;
            case 42:
                intStack[stackTop++] = 0;
                break;
            case 43:
                intStack[stackTop++] = 31;
                break;
            case 44:
                // Sums the top two and duplicates the result: [2, 3] becomes [5, 5].
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                --stackTop;
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 45:
                intStack[stackTop] = 115;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            case 46:
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop] = 128;
                stackTop++;
                break;
            case 47:
                // Pushes slot 8, then slot 9, so slot 9's object ends on top.
                objectStack[stackTop] = objectStack[8];
                stackTop++;
                objectStack[stackTop] = objectStack[9];
                stackTop++;
                break;
            case 48:
                intStack[stackTop] = 43;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            case 49:
                intStack[stackTop++] = 73;
                break;
            case 50:
                // Adds 117 to the top in place.
                intStack[stackTop] = 117;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            case 51:
                intStack[stackTop++] = 92;
                break;
            case 52:
                intStack[stackTop++] = 13;
                break;
            case 53:
                objectStack[stackTop++] = objectStack[9];
                break;
            case 54:
                // Writes 2 as the dividend and 2 as the scratch divisor, so the net effect is
                // pushing 0.
                intStack[stackTop] = 2;
                stackTop++;
                intStack[stackTop] = 2;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;
            case 55:
                intStack[stackTop++] = 69;
                break;
            case 56:
                intStack[stackTop++] = 74;
                break;
            case 57:
                intStack[stackTop++] = 0;
                break;
            case 58:
                // Sums the top two, then pushes 124 and 0: [a, b] becomes [a+b, 124, 0].
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                --stackTop;
                intStack[stackTop] = 124;
                stackTop++;
                intStack[stackTop] = 0;
                stackTop++;
                break;
            case 59:
                // Reads the float at readIndex and advances readIndex, in the same way opcode 3
                // reads objects.
                floatResult = floatStack[readIndex++];
                break;
            case 60:
                floatStack[stackTop++] = floatInput;
                break;
            case 61:
                floatStack[stackTop++] = 0.0F;
                // Pushes two zeros onto the float stack.
                floatStack[stackTop] = 0.0F;
                stackTop++;
                break;
            case 62:
                floatStack[stackTop] = 0.0F;
                // Compares the top float with a scratch 0 and stores -1, 0 or 1 into the int slot
                // at the same index. NaN gives -1 because it is neither greater than nor equal to
                // 0.
                intStack[stackTop - 1] = floatStack[stackTop - 1] > floatStack[stackTop] ? 1 : (floatStack[stackTop - 1] == floatStack[stackTop] ? 0 : -1);
                break;
            case 63:
                // Subtracts, then narrows to short: 40000 - 0 becomes -25536.
                intStack[stackTop - 2] -= intStack[stackTop - 1];
                --stackTop;
                intStack[stackTop - 1] = (short) intStack[stackTop - 1];
                break;
            case 64:
                intStack[stackTop++] = -6;
                break;
            case 65:
                intStack[stackTop] = 16;
                // Arithmetic shift right by 16 keeps the sign, so -65536 becomes -1.
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                break;
            case 66:
                intStack[stackTop - 2] -= intStack[stackTop - 1];
                --stackTop;
                break;
            case 67:
                intStack[stackTop++] = 0;
                intStack[stackTop] = 0;
                stackTop++;
                break;
            case 68:
                // Narrows to byte, so 200 becomes -56.
                intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
                break;
            case 69:
                intStack[stackTop++] = 16;
                break;
            case 70:
                intStack[stackTop - 2] = intStack[stackTop - 2] >> intStack[stackTop - 1];
                --stackTop;
                break;
            case 71:
                intStack[stackTop++] = 49;
                break;
            case 72:
                intStack[stackTop - 2] -= intStack[stackTop - 1];
                --stackTop;
                intStack[stackTop - 1] = (short) intStack[stackTop - 1];
                intStack[stackTop] = -14;
                stackTop++;
                break;
            case 73:
                intStack[stackTop - 2] -= intStack[stackTop - 1];
                --stackTop;
                intStack[stackTop] = -59;
                stackTop++;
                break;
            case 74:
                // Shifts and then subtracts in one step: [a, b, s] becomes [a - (b >> s)], for
                // example [100, 256, 4] gives [84].
                intStack[stackTop - 2] = intStack[stackTop - 2] >> intStack[stackTop - 1];
                --stackTop;
                intStack[stackTop - 2] = intStack[stackTop - 2] - intStack[stackTop - 1];
                --stackTop;
                break;
            case 75:
                intStack[stackTop - 1] = (short) intStack[stackTop - 1];
                intStack[stackTop] = -12;
                stackTop++;
                break;
            case 76:
                intStack[stackTop] = 16;
                // Leaves a - (b >> 16): [10, 131072] becomes [8].
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                intStack[stackTop - 2] = intStack[stackTop - 2] - intStack[stackTop - 1];
                --stackTop;
                break;
            case 77:
                intStack[stackTop] = 16;
                // Leaves a + (b >> 16): [10, 131072] becomes [12].
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                --stackTop;
                break;
            case 78:
                intStack[stackTop++] = 17;
                break;
            case 79:
                intStack[stackTop++] = 48;
                break;
            case 80:
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                --stackTop;
                intStack[stackTop - 1] = (short) intStack[stackTop - 1];
                break;
            case 81:
                longResult = longStack[readIndex++];
                break;
            case 82:
                longStack[stackTop++] = 0L;
                break;
            case 83:
                // Leaves (byte)(a >> s): [4096, 4] gives 256, which narrows to 0.
                intStack[stackTop - 2] = intStack[stackTop - 2] >> intStack[stackTop - 1];
                --stackTop;
                intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
                break;
            case 84:
                // Leaves a + (b >> s) and then pushes -98.
                intStack[stackTop - 2] = intStack[stackTop - 2] >> intStack[stackTop - 1];
                --stackTop;
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                --stackTop;
                intStack[stackTop] = -98;
                stackTop++;
                break;
            case 85:
                intStack[stackTop - 1] = (short) intStack[stackTop - 1];
                intStack[stackTop] = -1;
                stackTop++;
                break;
            case 86:
                longStack[stackTop++] = longInput;
                break;
            case 87:
                // Compares the two longs and writes -1, 0 or 1 into the int slot of the lower
                // operand: [5L, 9L] becomes [-1].
                intStack[stackTop - 2] = longStack[stackTop - 2] < longStack[stackTop - 1] ? -1 : (longStack[stackTop - 2] == longStack[stackTop - 1] ? 0 : 1);
                --stackTop;
                break;
            case 88:
                intStack[stackTop++] = -120;
                break;
            case 89:
                intStack[stackTop - 1] = (short) intStack[stackTop - 1];
                break;
            case 90:
                intStack[stackTop++] = 6;
                // The int 6 and the long 0 go into consecutive indices, so one opcode advances
                // stackTop by two.
                longStack[stackTop++] = 0L;
                break;
            case 91:
                intStack[stackTop++] = 41;
                break;
            case 92:
                intStack[stackTop] = 33;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 93:
                intStack[stackTop] = 31;
                // Multiplies the top by 31 in place, for example 3 becomes 93. Overflow wraps as
                // int arithmetic.
                intStack[stackTop - 1] = intStack[stackTop - 1] * intStack[stackTop];
                break;
            case 94:
                Object obj_result = objectStack[--stackTop];
                objectStack[stackTop] = null;
                // Pops an object and sets flag to 1 only if it is null.
                flag = (obj_result == null) ? 1 : 0;
                break;
            case 95:
                intStack[stackTop] = 31;
                intStack[stackTop - 1] = intStack[stackTop - 1] * intStack[stackTop];
                // Multiplies the int top by 31, then pushes the slot 8 object at the next index.
                objectStack[stackTop] = objectStack[8];
                stackTop++;
                break;
            case 96:
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                --stackTop;
                intStack[stackTop] = 31;
                stackTop++;
                break;
            case 97:
                intStack[stackTop - 2] = intStack[stackTop - 2] * intStack[stackTop - 1];
                --stackTop;
                objectStack[stackTop] = objectStack[8];
                stackTop++;
                break;
            case 98:
                intStack[stackTop - 2] = intStack[stackTop - 2] * intStack[stackTop - 1];
                --stackTop;
                break;
            case 99:
                // Copies the top int into flag without popping it.
                flag = intStack[stackTop - 1];
                break;
            case 100:
                // Reduces the top mod 2, then pops it, so the net effect is removing one entry and
                // nulling its object slot.
                intStack[stackTop] = 2;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                --stackTop;
                objectStack[stackTop] = null;
                break;
            case 101:
                intStack[stackTop] = 11;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 102:
                intStack[stackTop] = 73;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            case 103:
                intStack[stackTop++] = 99;
                break;
            case 104:
                intStack[stackTop] = 27;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            case 105:
                intStack[stackTop++] = 35;
                break;
            case 106:
                intStack[stackTop++] = 43;
                break;
            case 107:
                // Pops two objects and compares them by reference with ==, not equals().
                Object v_value = objectStack[--stackTop];
                objectStack[stackTop] = null;
                Object c_value = objectStack[--stackTop];
                objectStack[stackTop] = null;
                flag = v_value == c_value ? 1 : 0;
                break;
            case 108:
                // Pops the top object into slot 9, which replaces what opcodes 47 and 53 push
                // afterwards.
                Object lastObject = objectStack[--stackTop];
                objectStack[stackTop] = null;
                objectStack[9] = lastObject;
                break;
            case 109:
                intStack[stackTop++] = 7;
                break;
            case 110:
                intStack[stackTop] = 17;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            case 111:
                intStack[stackTop++] = 47;
                break;
            case 112:
                intStack[stackTop] = 51;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            case 113:
                intStack[stackTop++] = 78;
                break;
            case 114:
                intStack[stackTop++] = 82;
                break;
            case 115:
                intStack[stackTop++] = 87;
                break;
            default:
                return code;
        }
        // Reached by every handled opcode except 9 and 8, which return 0 themselves.
        return 0;
    }
}
