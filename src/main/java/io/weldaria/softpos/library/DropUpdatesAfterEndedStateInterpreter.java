/*
 * Runs a small stack machine one instruction per call: a caller sets the public input fields
 * (input, operand, floatOperand), calls execute with an opcode, and reads back flag, objectResult
 * or longResult. A single top index serves every typed array, so each push or pop moves the
 * position for all types at once, and each position holds its value in whichever array the opcode
 * used. Object positions 8 to 11 act as locals that persist between calls, and opcodes copy them
 * onto the stack or pop values into them. Entries dropped in a batch by opcode 4 can then be read
 * back in order through a separate read cursor.
 */
package io.weldaria.softpos.library;

/**
 * Stack-machine state: each call to {@link #execute(int)} runs one instruction against
 * typed operand stacks. Slots 8 to 11 of the object stack hold local values.
 */
public class DropUpdatesAfterEndedStateInterpreter {

    /**
     * Pushed onto the object stack by opcode 1, so set it before that call.
     */
    public Object input;
    public Object objectResult;
    /**
     * Written by the null, reference, int-zero and read-out opcodes. Each write replaces the
     * previous value, so read it before issuing the next such opcode.
     */
    public int flag;
    /**
     * Holds the number of entries opcode 4 drops from the stack, and the int value that opcode 12
     * pushes.
     */
    public int operand;
    public float floatOperand;
    public long longResult;
    public long longValue;
    public float floatResult;
    public double doubleResult;
    public double doubleValue;
    /**
     * The arrays have 12 positions and share one top index. An object pushed at position 8 or
     * above overwrites a local, and any push at position 12 throws ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[12];
    private final long[] longStack = new long[12];
    private final float[] floatStack = new float[12];
    private final double[] doubleStack = new double[12];
    private final Object[] objectStack = new Object[12];
    private int stackTop;
    /**
     * Cursor for reading a dropped batch. It stays -1 until opcode 4 runs, so opcodes 5, 11 and 13
     * throw ArrayIndexOutOfBoundsException if called before that.
     */
    private int readIndex;

    /**
     * Seeds locals 8 and 9. Locals 10 and 11 stay null until opcodes 3, 7 or 18 fill them.
     */
    public DropUpdatesAfterEndedStateInterpreter(Object dispatcher, Object bindingExpr0) {
        objectStack[8] = dispatcher;
        objectStack[9] = bindingExpr0;
        stackTop = 0;
        readIndex = -1;
    }

    /**
     * Leaves local 9 null until opcode 3 or 78 stores into it, so opcode 25 pushes null before
     * then.
     */
    public DropUpdatesAfterEndedStateInterpreter(Object dispatcher) {
        objectStack[8] = dispatcher;
        stackTop = 0;
        readIndex = -1;
    }

    /**
     * Each handled opcode returns 0 and any other value comes back unchanged, which lets the
     * caller detect an unknown opcode. The exception is 0 itself, which also returns 0.
     */
    public int execute(int bytecodeIndex) {
        switch (bytecodeIndex) {
            case 1:
                objectStack[stackTop++] = input;
                return 0;

            case 2:
                objectStack[stackTop] = objectStack[stackTop - 1];
                stackTop++;
                return 0;

            // Pops the top object into local 9 and the next one into local 10, then pushes local
            // 8, shrinking the depth by one. For stack [x, y] with y on top, local 9 becomes y,
            // local 10 becomes x, and the stack becomes [local 8].
            case 3:
                final Object first = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                stackTop--;
                objectStack[9] = first;
                final Object second = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                stackTop--;
                objectStack[10] = second;
                stackTop++;
                objectStack[stackTop - 1] = objectStack[8];
                return 0;

            // Discards operand entries and points the read cursor at the first of them, so opcodes
            // 5, 11 and 13 can fetch them bottom-up. With stackTop 5 and operand 2, the top
            // becomes 3 and reads start at position 3.
            case 4:
                stackTop -= operand;
                readIndex = stackTop;
                return 0;

            // Takes the next dropped object and clears its slot. The int and long reads leave
            // their slots as they are.
            case 5:
                objectResult = objectStack[readIndex];
                objectStack[readIndex] = null;
                readIndex++;
                return 0;

            // Sets flag to 1 for a non-null object and 0 for null; opcode 56 gives the inverse.
            case 6:
                final Object tested = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                stackTop--;
                flag = (tested == null) ? 0 : 1;
                return 0;

            // Moves the top object into local 11 and puts local 10 in its place, leaving the depth
            // unchanged.
            case 7:
                final Object saved = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                stackTop--;
                objectStack[11] = saved;
                stackTop++;
                objectStack[stackTop - 1] = objectStack[10];
                return 0;

            case 8:
                objectStack[stackTop++] = null;
                return 0;

            // Pushes two entries: a null object, then the int 128 at the next position.
            case 9:
                objectStack[stackTop++] = null;
                intStack[stackTop++] = 128;
                return 0;

            case 10:
                longStack[stackTop++] = 0;
                return 0;

            // Reads from the long array at the cursor, so it returns a meaningful value only where
            // a long was pushed at that position.
            case 11:
                longResult = longStack[readIndex++];
                return 0;

            case 12:
                intStack[stackTop++] = operand;
                return 0;

            case 13:
                flag = intStack[readIndex++];
                return 0;

            // Pops the top int and adds it into the one below, so [4, 6] gives [10].
            case 14:
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                return 0;

            case 15:
                objectStack[stackTop++] = objectStack[11];
                return 0;

            case 16:
                stackTop--;
                objectStack[stackTop] = null;
                return 0;

            case 17:
                objectStack[stackTop++] = objectStack[8];
                return 0;

            case 18:
                final Object stored = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                stackTop--;
                objectStack[11] = stored;
                return 0;

            case 19:
                objectStack[stackTop++] = objectStack[10];
                return 0;

            case 20:
                floatStack[stackTop++] = floatOperand;
                return 0;

            // Pushes 0.0f and compares the float below against it, storing 1, 0 or -1 as an int at
            // that float's position. It then subtracts this from the int below. With int 5 under
            // float 2.5, the compare gives 1 and the result is 4.
            case 21:
                floatStack[stackTop++] = 0;
                stackTop--;
                // NaN compares as less, and 0.0 equals -0.0
                intStack[stackTop - 1] = floatStack[stackTop - 1] > floatStack[stackTop] ? 1 : floatStack[stackTop - 1] == floatStack[stackTop] ? 0 : -1;
                stackTop--;
                intStack[stackTop - 1] -= intStack[stackTop];
                return 0;

            case 22:
                intStack[stackTop++] = 127;
                return 0;

            case 23:
                intStack[stackTop++] = 16;
                return 0;

            // Arithmetic shift keeps the sign, so -32 >> 2 is -8; opcode 38 shifts in zeros
            // instead.
            case 24:
                stackTop--;
                intStack[stackTop - 1] >>= intStack[stackTop];
                return 0;

            case 25:
                objectStack[stackTop++] = objectStack[9];
                return 0;

            // Pushes 2 and 2 and reduces them with %, so the net effect is a single pushed 0.
            case 26:
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                stackTop--;
                intStack[stackTop - 1] %= intStack[stackTop];
                return 0;

            // Copies the top object to objectResult and clears its slot, but leaves stackTop where
            // it was. The position therefore still counts toward the depth.
            case 27:
                final Object peeked = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                objectResult = peeked;
                return 0;

            case 28:
                return 0;

            case 29:
                intStack[stackTop++] = 2;
                return 0;

            // Reduces the two top ints with %, then drops one more entry and nulls its object
            // slot, shrinking the depth by two.
            case 30:
                stackTop--;
                intStack[stackTop - 1] %= intStack[stackTop];
                stackTop--;
                objectStack[stackTop] = null;
                return 0;

            case 31:
                intStack[stackTop++] = 101;
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                return 0;

            case 32:
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;

            case 33:
                intStack[stackTop++] = 128;
                return 0;

            // Java % keeps the dividend's sign, so [-130, 128] gives -2, not 126.
            case 34:
                stackTop--;
                intStack[stackTop - 1] %= intStack[stackTop];
                return 0;

            // Pops an int and sets flag to 0 when it was zero and 1 otherwise, the opposite of
            // opcode 63.
            case 35:
                stackTop--;
                flag = (intStack[stackTop] == 0) ? 0 : 1;
                return 0;

            case 36:
                objectStack[stackTop++] = null;
                objectStack[stackTop++] = null;
                return 0;

            // Pushes two entries at consecutive positions: an int, then a long.
            case 37:
                intStack[stackTop++] = 2887;
                longStack[stackTop++] = 0x1;
                return 0;

            // Logical shift fills with zeros, so -1 >>> 28 is 15.
            case 38:
                stackTop--;
                intStack[stackTop - 1] >>>= intStack[stackTop];
                return 0;

            case 39:
                intStack[stackTop++] = 105;
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;

            // Has the same effect as pushing 128 and then running opcode 34.
            case 40:
                intStack[stackTop++] = 128;
                stackTop--;
                intStack[stackTop - 1] %= intStack[stackTop];
                return 0;

            case 41:
                intStack[stackTop++] = 2;
                stackTop--;
                intStack[stackTop - 1] %= intStack[stackTop];
                return 0;

            case 42:
                intStack[stackTop++] = 11713;
                return 0;

            // Compares the float on top with 1.0f and uses the -1, 0 or 1 result as the shift
            // count for the int below. Java uses only the low five bits of an int shift count, so
            // -1 shifts by 31. An int of 40 under 0.5f becomes 0, and under 2.0f it becomes 20.
            case 43:
                floatStack[stackTop++] = 1.0F;
                stackTop--;
                // NaN compares as less, and 0.0 equals -0.0
                intStack[stackTop - 1] = floatStack[stackTop - 1] > floatStack[stackTop] ? 1 : floatStack[stackTop - 1] == floatStack[stackTop] ? 0 : -1;
                stackTop--;
                intStack[stackTop - 1] >>= intStack[stackTop];
                return 0;

            // Pops the top int into flag, whereas opcode 60 reads it and leaves it in place.
            case 44:
                stackTop--;
                flag = intStack[stackTop];
                return 0;

            case 45:
                intStack[stackTop++] = 23;
                return 0;

            case 46:
                intStack[stackTop++] = 60;
                return 0;

            case 47:
                intStack[stackTop++] = 0;
                return 0;

            case 48:
                intStack[stackTop++] = 1;
                return 0;

            case 49:
                intStack[stackTop++] = 36;
                return 0;

            case 50:
                intStack[stackTop++] = 4;
                return 0;

            case 51:
                intStack[stackTop++] = 16;
                stackTop--;
                intStack[stackTop - 1] >>= intStack[stackTop];
                return 0;

            case 52:
                intStack[stackTop++] = 48;
                intStack[stackTop++] = 0;
                return 0;

            case 53:
                intStack[stackTop++] = 41;
                return 0;

            case 54:
                intStack[stackTop++] = 2;
                stackTop--;
                intStack[stackTop - 1] %= intStack[stackTop];
                stackTop--;
                objectStack[stackTop] = null;
                return 0;

            case 55:
                intStack[stackTop++] = 75;
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;

            case 56:
                final Object checked = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                stackTop--;
                flag = (checked != null) ? 0 : 1;
                return 0;

            // Multiplies the top int by 31, so 3 becomes 93. Opcode 58 adds and pushes 31 again,
            // and opcode 59 multiplies, so chaining them folds several ints into one running
            // value.
            case 57:
                intStack[stackTop++] = 31;
                stackTop--;
                intStack[stackTop - 1] *= intStack[stackTop];
                return 0;

            case 58:
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop++] = 31;
                return 0;

            // Multiplies the two top ints, then pushes local 8 as an object at the freed position.
            case 59:
                stackTop--;
                intStack[stackTop - 1] *= intStack[stackTop];
                objectStack[stackTop++] = objectStack[8];
                return 0;

            case 60:
                flag = intStack[stackTop - 1];
                return 0;

            case 61:
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                return 0;

            case 62:
                intStack[stackTop++] = 19;
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;

            case 63:
                stackTop--;
                flag = (intStack[stackTop] != 0) ? 0 : 1;
                return 0;

            // Adds 91 to the top int without duplicating it. The add-and-duplicate variants, such
            // as 39, 55 and 62, leave a copy on top.
            case 64:
                intStack[stackTop++] = 91;
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                return 0;

            // Duplicates the top int and pushes 128 above it, so opcode 34 can reduce the copy
            // while the original stays below.
            case 65:
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop++] = 128;
                return 0;

            case 66:
                intStack[stackTop++] = 3;
                return 0;

            case 67:
                intStack[stackTop++] = 5;
                return 0;

            // Adds the two top ints, then drops one more entry and clears its object slot.
            case 68:
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                stackTop--;
                objectStack[stackTop] = null;
                return 0;

            case 69:
                intStack[stackTop++] = 119;
                return 0;

            case 70:
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop++] = 128;
                return 0;

            case 71:
                intStack[stackTop++] = 105;
                return 0;

            case 72:
                intStack[stackTop++] = 11;
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;

            case 73:
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 3;
                return 0;

            case 74:
                stackTop--;
                intStack[stackTop - 1] *= intStack[stackTop];
                stackTop--;
                objectStack[stackTop] = null;
                return 0;

            case 75:
                intStack[stackTop++] = 14;
                return 0;

            case 76:
                intStack[stackTop++] = 25;
                return 0;

            // Pops two objects and compares references rather than calling equals. The flag is 1
            // only when both are the same instance, which includes two nulls.
            case 77:
                stackTop -= 2;
                Object a = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object b = objectStack[stackTop + 1];
                objectStack[stackTop + 1] = null;
                flag = (a != b) ? 0 : 1;
                return 0;

            // Pops the top object into local 9; opcode 18 does the same for local 11.
            case 78:
                final Object moved = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                stackTop--;
                objectStack[9] = moved;
                return 0;

            case 79:
                intStack[stackTop++] = 59;
                return 0;

            case 80:
                intStack[stackTop++] = 47;
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;

            case 81:
                intStack[stackTop++] = 31;
                return 0;

            case 82:
                intStack[stackTop++] = 29;
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;

            case 83:
                intStack[stackTop++] = 0;
                return 0;

            case 84:
                intStack[stackTop++] = 90;
                return 0;

            case 85:
                intStack[stackTop++] = 52;
                return 0;

            case 86:
                intStack[stackTop++] = 6;
                return 0;

            case 87:
                intStack[stackTop++] = 72;
                return 0;

            // Unknown opcodes leave every field and stack untouched.
            default:
                return bytecodeIndex;
        }
    }
}
