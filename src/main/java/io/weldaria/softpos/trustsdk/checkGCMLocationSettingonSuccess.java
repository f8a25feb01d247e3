/*
 * Interprets one opcode per call against a small typed stack. The caller sets operand fields such
 * as intArg, longArg and inputObject, calls execute once per opcode, and reads condition,
 * objectResult and longResult afterwards. One stack pointer indexes four parallel arrays of 13
 * slots, so a slot's type is whatever array an opcode touches, and an int and an object can share
 * an index. Object slots 8 to 12 and int slot 11 act as fixed registers, filled by the
 * constructors and by the pop-to-register opcodes. Opcode 1 pops a block and rewinds readIndex so
 * that opcodes 2, 12 and 76 can drain it from the bottom up.
 */
package io.weldaria.softpos.trustsdk;

/**
 * Small stack machine. {@link #execute(int)} runs one opcode and returns 0,
 * or the opcode itself when it is not handled. Object slots 8 to 12 double as registers.
 */
public class checkGCMLocationSettingonSuccess {
    /**
     * Int view of the shared stack. Index 11 also serves as a counter register for opcodes 38, 41,
     * 43 and 47, so int pushes must stay below slot 11 to leave it intact.
     */
    private final int[] intStack = new int[13];
    /**
     * Next free slot for every typed array at once. Each push writes at stackTop and then
     * increments it, and each pop decrements it first. Starts at 0.
     */
    private int stackTop = 0;
    /**
     * Operand for opcode 1, which takes it as the number of slots to pop, and for opcode 3, which
     * pushes it.
     */
    public int intArg;
    /**
     * Set to 0 or 1 by the test opcodes 5, 24, 42, 67, 87 and 93, or to a raw int by opcodes 12
     * and 17, for the caller to branch on.
     */
    public int condition;

    /**
     * Long view of the same slots. Opcodes 75, 89 and 98 write it, and opcodes 76 and 98 read it.
     */
    private final long[] longStack = new long[13];
    /**
     * Value pushed by opcode 75.
     */
    public long longArg;
    /**
     * Filled by opcode 76 from the slot at readIndex.
     */
    public long longResult;


    private final float[] floatStack = new float[13];
    public float floatAccumulator;
    public float floatRegister;

    private final double[] doubleStack = new double[13];
    public double doubleValue;
    public double doubleRegister;

    /**
     * Object view of the shared stack. Indices 8 to 12 are registers, so a stack deeper than 8
     * would overwrite them. Pops set the vacated slot to null, so the array holds no reference to
     * the popped object.
     */
    private final Object[] objectStack = new Object[13];
    /**
     * Output of opcodes 2 and 25.
     */
    public Object objectResult;
    /**
     * Cursor for sequential reads after opcode 1. It is -1 until then, so a read opcode issued
     * first throws ArrayIndexOutOfBoundsException.
     */
    private int readIndex;
    /**
     * Pushed by opcode 6 and placed in slot 0 by opcode 74.
     */
    public Object inputObject;

    /**
     * Runs one opcode and returns 0, or returns the opcode unchanged when no case matches. Binary
     * operations take the deeper slot as the left operand: after pushing 7 and then 3, opcode 11
     * leaves 4. Several cases write a constant to intStack[stackTop] as scratch without moving the
     * pointer, which overwrites that slot's old int. No bounds are checked, so stepping outside
     * the 13 slots throws ArrayIndexOutOfBoundsException.
     */
    public int execute(int opcode) {
        switch (opcode) {
            // Pops intArg slots at once and points readIndex at the lowest of them. With stackTop
            // 5 and intArg 3, stackTop becomes 2 and readIndex 2, so later reads return slots 2, 3
            // and 4 in push order. The popped values stay in the arrays until they are read.
            case 1:
                stackTop -= intArg;
                readIndex = stackTop;
                break;
            // Reads the next popped object, advances readIndex and clears the slot it read.
            case 2:
                objectResult = objectStack[readIndex];
                objectStack[readIndex++] = null;
                break;
            case 3:
                intStack[stackTop++] = intArg;
                break;
            // Pushes object register 9.
            case 4:
                objectStack[stackTop++] = objectStack[9];
                break;
            // Pops the top int and sets condition to 1 when it was nonzero.
            case 5:
                condition = intStack[--stackTop] != 0 ? 1 : 0;
                break;
            case 6:
                objectStack[stackTop++] = inputObject;
                break;
            // Duplicates the top object. Java evaluates the left-hand index before the right-hand
            // stackTop++, so with stackTop 3, slot 3 receives slot 2 and stackTop ends at 4.
            case 7:
                objectStack[stackTop] = objectStack[stackTop++ - 1];
                break;
            // Pops an object into register 10. Opcodes 15 and 16 do the same for registers 9 and
            // 11.
            case 8:
                Object obj10 = objectStack[--stackTop];
                objectStack[stackTop] = null;
                objectStack[10] = obj10;
                break;
            // Bitwise AND of the top two ints, with the result left in the lower slot.
            case 9:
                stackTop -= 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] & intStack[stackTop];
                break;
            // Pushes register 10 twice.
            case 10:
                objectStack[stackTop] = objectStack[10];
                objectStack[stackTop + 1] = objectStack[stackTop];
                stackTop += 2;
                break;
            case 11:
                stackTop -= 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                break;
            // Sets condition to the next popped int without clearing it, and advances readIndex.
            case 12:
                condition = intStack[readIndex++];
                break;
            case 13:
                objectStack[stackTop] = objectStack[8];
                objectStack[stackTop + 1] = objectStack[9];
                stackTop += 2;
                break;
            case 14:
                objectStack[stackTop++] = objectStack[10];
                break;
            case 15:
                Object obj11 = objectStack[--stackTop];
                objectStack[stackTop] = null;
                objectStack[9] = obj11;
                break;
            case 16:
                Object obj12 = objectStack[--stackTop];
                objectStack[stackTop] = null;
                objectStack[11] = obj12;
                break;
            // Sets condition to the popped int as it is, without reducing it to 0 or 1.
            case 17:
                condition = intStack[--stackTop];
                break;
            case 18:
                objectStack[stackTop++] = objectStack[8];
                break;
            // Swaps the top two objects in place. Each slot is cleared before it is rewritten, and
            // the final contents match a plain swap.
            case 19:
                Object obj = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                Object obj2 = objectStack[stackTop - 2];
                objectStack[stackTop - 2] = null;
                objectStack[stackTop - 1] = obj2;
                objectStack[stackTop - 2] = obj;
                break;
            // Int array load: pops the index, then replaces the int[] below it with the element.
            // With an int[] {4, 9} under index 1, the stack ends one slot shorter with 9 on top. A
            // null or non-int[] slot throws.
            case 20:
                stackTop -= 1;
                Object obj3 = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((int[]) obj3)[intStack[stackTop]];
                break;
            case 21:
                objectStack[stackTop] = objectStack[8];
                objectStack[stackTop + 1] = objectStack[10];
                stackTop += 2;
                break;
            case 22:
                intStack[stackTop++] = 1;
                break;
            case 23:
                objectStack[stackTop++] = objectStack[11];
                break;
            // Compares the top two objects by reference, not with equals, and pops both. Condition
            // is 1 only when they are the same object or both null.
            case 24:
                stackTop -= 2;
                Object obj4 = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object obj5 = objectStack[stackTop + 1];
                objectStack[stackTop + 1] = null;
                condition = obj4 != obj5 ? 0 : 1;
                break;
            // Copies the top object to objectResult and clears the slot. stackTop does not change,
            // so the slot still counts as occupied.
            case 25:
                Object obj6 = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                objectResult = obj6;
                break;
            case 26:
                intStack[stackTop++] = 2;
                break;
            case 27:
                intStack[stackTop++] = 0;
                break;
            case 28:
                intStack[stackTop++] = 48;
                break;
            // Adds the top two ints, then pushes -114 above the sum.
            case 29:
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop++] = -114;
                break;
            // Arithmetic right shift of the top int by 16, using the slot above as scratch. 196608
            // becomes 3, and negative values keep their sign.
            case 30:
                intStack[stackTop] = 16;
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                break;
            // Subtracts, then narrows the result to 16 bits: 40000 minus 0 gives (short) 40000,
            // which is -25536.
            case 31:
                stackTop -= 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                intStack[stackTop - 1] = (short) intStack[stackTop - 1];
                break;
            case 32:
                intStack[stackTop++] = -100;
                break;
            // Shifts the top int right by 22, then subtracts that result from the int below it.
            case 33:
                intStack[stackTop] = 22;
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                stackTop -= 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                break;
            case 34:
                intStack[stackTop++] = 16;
                break;
            case 35:
                stackTop -= 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                break;
            // Narrows the top int to a signed byte: 200 becomes -56.
            case 36:
                intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
                break;
            // Array store: the three slots from the new top hold an Object[], an int index and the
            // value, in that order. The array and value slots are cleared afterwards.
            case 37:
                stackTop -= 3;
                Object obj7 = objectStack[stackTop];
                objectStack[stackTop] = null;
                ((Object[]) obj7)[intStack[stackTop + 1]] = objectStack[stackTop + 2];
                objectStack[stackTop + 2] = null;
                break;
            // Pops an int into the counter register intStack[11] and pushes object register 10 in
            // its place.
            case 38:
                intStack[11] = intStack[--stackTop];
                objectStack[stackTop++] = objectStack[10];
                break;
            // Replaces the top Object[] with its length. A null slot throws NullPointerException.
            case 39:
                Object obj8 = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((Object[]) obj8).length;
                break;
            // Discards the top object slot.
            case 40:
                objectStack[--stackTop] = null;
                break;
            case 41:
                intStack[stackTop++] = intStack[11];
                break;
            // Sets condition to 1 when the popped int is zero or negative, and to 0 when it is
            // positive.
            case 42:
                condition = intStack[--stackTop] > 0 ? 0 : 1;
                break;
            // Pushes object register 10 and counter 11 as an object/int pair in consecutive slots,
            // the layout opcode 44 loads from.
            case 43:
                objectStack[stackTop] = objectStack[10];
                intStack[stackTop + 1] = intStack[11];
                stackTop += 2;
                break;
            // Object array load: pops the int index and replaces the Object[] below it with the
            // element at that index.
            case 44:
                stackTop -= 1;
                Object obj9 = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                objectStack[stackTop - 1] = ((Object[]) obj9)[intStack[stackTop]];
                break;
            // Pops an object into register 12, then pushes registers 9 and 12.
            case 45:
                Object obj13 = objectStack[--stackTop];
                objectStack[stackTop] = null;
                objectStack[12] = obj13;
                objectStack[stackTop] = objectStack[9];
                objectStack[stackTop + 1] = objectStack[12];
                stackTop += 2;
                break;
            case 46:
                objectStack[stackTop++] = objectStack[12];
                break;
            // Increments the counter register without touching the stack.
            case 47:
                intStack[11]++;
                break;
            // Three ints a, b and c become a + (b >> c). With 5, 64 and 2 the result is 5 + 16 =
            // 21.
            case 48:
                stackTop -= 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                stackTop -= 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            // Pushes 2 % 2, which is 0, using the slot above as scratch.
            case 49:
                intStack[stackTop] = 2;
                intStack[stackTop + 1] = 2;
                intStack[stackTop] = intStack[stackTop] % intStack[stackTop + 1];
                stackTop++;
                break;
            case 50:
                intStack[stackTop] = 2;
                intStack[stackTop + 1] = 2;
                stackTop += 2;
                break;
            // Takes the remainder of the top two ints, then pops and nulls the slot holding it.
            // The stack shrinks by two, and the remainder is left just above the new top. A zero
            // divisor throws ArithmeticException.
            case 51:
                stackTop -= 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                objectStack[--stackTop] = null;
                break;
            // Java's remainder keeps the sign of the dividend: -7 and 3 give -1.
            case 52:
                stackTop -= 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;
            case 53:
                intStack[stackTop++] = 25;
                break;
            // Adds the top two ints and duplicates the sum.
            case 54:
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 55:
                intStack[stackTop++] = 128;
                break;
            // Pushes a null object slot and then reads it as an int[], so this case always throws
            // NullPointerException before the later lines run.
            case 56:
                objectStack[stackTop++] = null;
                intStack[stackTop - 1] = ((int[]) objectStack[stackTop - 1]).length;
                objectStack[stackTop - 1] = null;
                break;
            // Adds 73 to the top int in place and pushes a copy: 10 becomes 83, 83.
            case 57:
                intStack[stackTop] = 73;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 58:
                // Takes the top int modulo 2 in place. -3 gives -1, not 1.
                intStack[stackTop] = 2;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;
            case 59:
                intStack[stackTop++] = 3;
                break;
            // Adds 4 to the top int, then pops and clears that slot, so the sum sits just above
            // the new top.
            case 60:
                intStack[stackTop] = 4;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                stackTop -= 1;
                objectStack[stackTop] = null;
                break;
            case 61:
                intStack[stackTop++] = 29;
                break;
            case 62:
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            // Duplicates the top int and pushes 128 above the copy.
            case 63:
                intStack[stackTop] = intStack[stackTop - 1];
                intStack[stackTop + 1] = 128;
                stackTop += 2;
                break;
            case 64:
                intStack[stackTop++] = 41;
                break;
            // Duplicates the top int.
            case 65:
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            // Takes the top int modulo 128 in place. 300 gives 44, and -5 stays -5.
            case 66:
                intStack[stackTop] = 128;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;
            // Sets condition to 1 when the popped int is zero.
            case 67:
                condition = intStack[--stackTop] != 0 ? 0 : 1;
                break;
            case 68:
                intStack[stackTop++] = 26;
                break;
            case 69:
                intStack[stackTop++] = 12;
                break;
            case 70:
                intStack[stackTop++] = 40;
                break;
            case 71:
                intStack[stackTop++] = 19;
                break;
            case 72:
                intStack[stackTop++] = 70;
                break;
            case 73:
                intStack[stackTop++] = 9;
                break;
            // Resets the frame by clearing every object slot below the old top, then leaves
            // inputObject alone in slot 0. Int and long slots are not cleared. Registers 8 to 12
            // survive only when the old top was at most 8.
            case 74:
                for (int i = stackTop - 1; i >= 0; --i) {
                    objectStack[i] = null;
                }
                stackTop = 1;
                objectStack[0] = inputObject;
                break;
            // Pushes longArg at the index shared with the int and object arrays.
            case 75:
                longStack[stackTop++] = longArg;
                break;
            // Reads the next popped long into longResult and advances readIndex, as opcodes 2 and
            // 12 do.
            case 76:
                longResult = longStack[readIndex++];
                break;
            case 77:
                intStack[stackTop++] = 100;
                break;
            // Pops an object into register 10 and pushes register 8 into the freed slot.
            case 78:
                Object obj14 = objectStack[--stackTop];
                objectStack[stackTop] = null;
                objectStack[10] = obj14;
                objectStack[stackTop++] = objectStack[8];
                break;
            // Is recognised but does nothing, so it still returns 0.
            case 79:
                break;
            case 80:
                intStack[stackTop] = 53;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            // Pops the shift count and the value, shifts, adds the result to the int below, then
            // pushes -72.
            case 81:
                stackTop -= 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                stackTop -= 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop++] = -72;
                break;
            // Pushes two zero ints.
            case 82:
                intStack[stackTop] = 0;
                intStack[stackTop + 1] = 0;
                stackTop += 2;
                break;
            case 83:
                intStack[stackTop - 1] = (short) intStack[stackTop - 1];
                break;
            case 84:
                intStack[stackTop++] = -111;
                break;
            // Adds 20 to the top int in place without pushing.
            case 85:
                intStack[stackTop] = 20;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            // Shifts the top int right by 6, then narrows it to a byte.
            case 86:
                intStack[stackTop] = 6;
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
                break;
            // Pops an object and sets condition to 1 when it was not null.
            case 87:
                condition = objectStack[--stackTop] != null ? 1 : 0;
                objectStack[stackTop] = null;
                break;
            case 88:
                intStack[stackTop] = 16;
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                stackTop -= 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                break;
            case 89:
                longStack[stackTop++] = 0L;
                break;
            // Adds the top two ints, narrows the sum to short, then pushes -112.
            case 90:
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop - 1] = (short) intStack[stackTop - 1];
                intStack[stackTop++] = -112;
                break;
            case 91:
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop++] = -48;
                break;
            case 92:
                stackTop -= 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
                break;
            // Pops two ints and sets condition to 1 when they are equal.
            case 93:
                stackTop -= 2;
                condition = intStack[stackTop] != intStack[stackTop + 1] ? 0 : 1;
                break;
            // Replaces the top object with int 0 at the same index, keeping the depth.
            case 94:
                objectStack[--stackTop] = null;
                intStack[stackTop++] = 0;
                break;
            case 95:
                intStack[stackTop++] = 59;
                break;
            case 96:
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop - 1] = (short) intStack[stackTop - 1];
                break;
            case 97:
                intStack[stackTop++] = -115;
                break;
            // Compares the long at the top against 0 and stores -1, 0 or 1 in the int view of that
            // slot. A top long of -5 leaves -1. The pushed zero is popped again.
            case 98:
                longStack[stackTop++] = 0L;
                stackTop--;
                intStack[stackTop - 1] = longStack[stackTop - 1] < longStack[stackTop] ? -1 : (longStack[stackTop - 1] == longStack[stackTop] ? 0 : 1);
                break;
            case 99:
                // Shifts the top int right by 8 and narrows it to a byte: 130816 >> 8 is 511,
                // which narrows to -1.
                intStack[stackTop] = 8;
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
                break;
            // Pushes two nulls, then register 8.
            case 100:
                objectStack[stackTop] = null;
                objectStack[stackTop + 1] = null;
                objectStack[stackTop + 2] = objectStack[8];
                stackTop += 3;
                break;
            case 101:
                objectStack[stackTop++] = null;
                break;
            // Pushes int 3 and a null object as two slots.
            case 102:
                intStack[stackTop] = 3;
                objectStack[stackTop + 1] = null;
                stackTop += 2;
                break;
            case 103:
                objectStack[stackTop] = null;
                objectStack[stackTop + 1] = null;
                stackTop += 2;
                break;
            case 104:
                intStack[stackTop++] = 69;
                break;
            case 105:
                intStack[stackTop] = 19;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 106:
                intStack[stackTop] = 99;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 107:
                intStack[stackTop++] = 87;
                break;
            case 108:
                intStack[stackTop] = 115;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            // Pushes the top int modulo 128 above it, leaving the original below.
            case 109:
                intStack[stackTop] = intStack[stackTop - 1];
                intStack[stackTop + 1] = 128;
                intStack[stackTop] = intStack[stackTop] % intStack[stackTop + 1];
                stackTop++;
                break;
            case 110:
                intStack[stackTop++] = 101;
                break;
            // Adds the top two ints, duplicates the sum and pushes 128 above the copy.
            case 111:
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                intStack[stackTop + 1] = 128;
                stackTop += 2;
                break;
            case 112:
                intStack[stackTop++] = 4;
                break;
            case 113:
                intStack[stackTop++] = 43;
                break;
            case 114:
                intStack[stackTop++] = 62;
                break;
            case 115:
                intStack[stackTop++] = 51;
                break;
            // Takes the top int modulo 2, then pops and nulls that slot.
            case 116:
                intStack[stackTop] = 2;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                stackTop -= 1;
                objectStack[stackTop] = null;
                break;
            case 117:
                intStack[stackTop] = 107;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            // Pushes null, then register 9.
            case 118:
                objectStack[stackTop] = null;
                objectStack[stackTop + 1] = objectStack[9];
                stackTop += 2;
                break;
            // Pops an object into register 9 and pushes register 8.
            case 119:
                Object obj15 = objectStack[--stackTop];
                objectStack[stackTop] = null;
                objectStack[9] = obj15;
                objectStack[stackTop] = objectStack[8];
                stackTop += 1;
                break;
            case 120:
                intStack[stackTop] = 35;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            case 121:
                intStack[stackTop] = 9;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            // Pushes 95 and 0.
            case 122:
                intStack[stackTop] = 95;
                intStack[stackTop + 1] = 0;
                stackTop += 2;
                break;
            // Divides the top two ints, then pops and nulls one more slot. A zero divisor, as
            // opcode 122 leaves, throws ArithmeticException.
            case 123:
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
                objectStack[--stackTop] = null;
                break;
            case 124:
                intStack[stackTop++] = 37;
                break;
            case 125:
                intStack[stackTop++] = 67;
                break;
            case 126:
                intStack[stackTop++] = 34;
                break;
            case 127:
                intStack[stackTop] = 79;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 128:
                intStack[stackTop++] = 75;
                break;
            // Divides a pushed 93 by a pushed 0, so this case always throws ArithmeticException
            // and leaves the 93 on the stack.
            case 129:
                intStack[stackTop] = 93;
                intStack[stackTop + 1] = 0;
                stackTop += 2;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
                break;
            case 130:
                intStack[stackTop++] = 79;
                break;
            case 131:
                intStack[stackTop] = 117;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            // Writes the int[] length into the top slot, then pops that slot, so the stack shrinks
            // by one. A null or non-int[] slot still throws first.
            case 132:
                intStack[stackTop - 1] = ((int[]) objectStack[stackTop - 1]).length;
                objectStack[--stackTop] = null;
                break;
            case 133:
                intStack[stackTop++] = 61;
                break;
            // Replaces the top int[] with its length, keeping the depth.
            case 134:
                Object obj16 = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((int[]) obj16).length;
                break;
            case 135:
                intStack[stackTop++] = 46;
                break;
            case 136:
                intStack[stackTop++] = 91;
                break;
            case 137:
                intStack[stackTop] = 23;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 138:
                intStack[stackTop++] = 109;
                break;
            case 139:
                intStack[stackTop++] = 60;
                break;
            // Divides the top int by 0, so this case always throws ArithmeticException.
            case 140:
                intStack[stackTop] = 0;
                intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
                break;
            default:
                return opcode;
        }

        return 0;
    }

    /**
     * Seeds object register 8. readIndex starts at -1 until opcode 1 sets it.
     */
    public checkGCMLocationSettingonSuccess(Object obj) {
        objectStack[8] = obj;
        stackTop = 0;
        readIndex = -1;
    }

    /**
     * Leaves all registers null.
     */
    public checkGCMLocationSettingonSuccess() {
        stackTop = 0;
        readIndex = -1;
    }

    /**
     * Seeds object registers 8 and 9.
     */
    public checkGCMLocationSettingonSuccess(Object obj, Object obj2) {
        objectStack[8] = obj;
        objectStack[9] = obj2;
        stackTop = 0;
        readIndex = -1;
    }
}
