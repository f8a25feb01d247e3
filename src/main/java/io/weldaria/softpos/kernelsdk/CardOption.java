/*
 * Runs a small stack machine one opcode at a time. A caller sets the operand field it needs, calls
 * execute with an opcode, and then reads intResult, longResult or objectResult. Five typed arrays
 * of ten slots share one position counter, so slot n may hold an int, long, float or object
 * depending on which opcode last wrote it, and each opcode chooses which array to read. The
 * constructors seed object slots 8 and 9 and int slot 9 as fixed inputs that several opcodes copy
 * onto the stack. A separate read cursor, set by opcode 1, walks upward through popped slots to
 * hand their values back one by one.
 */
package io.weldaria.softpos.kernelsdk;

public class CardOption {

    /**
     * Callers set an operand field before the opcode that consumes it: 3 and 25 read
     * objectOperand, 13 pushes intOperand, 1 uses intOperand as a count, 89 reads floatOperand and
     * 96 reads longOperand. Afterwards they read a result field. Results are never cleared between
     * calls, so a value stays until the next opcode of that kind overwrites it.
     */
    public float floatResult;
    public long longResult;
    public Object objectOperand;
    public Object objectResult;
    public int intResult;
    public double doubleResult;
    public int intOperand;
    public float floatOperand;
    public long longOperand;
    public double doubleOperand;

    /**
     * These are parallel stacks indexed by the same stackTop, so pushing an int to slot 3 leaves
     * slot 3 of the other arrays untouched. Mixed opcodes such as 92, which reads floats and
     * writes ints at the same positions, depend on the program keeping types in step. Slots 8 and
     * 9 also hold the constructor inputs, so a stack deeper than eight entries overwrites them,
     * and an eleventh push throws ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[10];
    private final long[] longStack = new long[10];
    private final float[] floatStack = new float[10];
    private final double[] doubleStack = new double[10];
    private final Object[] objectStack2 = new Object[10];

    /**
     * Index of the next free slot; the top value sits at stackTop - 1. Many opcodes write a
     * constant into slot stackTop as scratch space without moving the counter.
     */
    private int stackTop;
    /**
     * Cursor used by opcodes 2, 8 and 98, which read at it and then advance it upward. It starts
     * at -1, so such a read before opcode 1 has set it indexes -1 and throws
     * ArrayIndexOutOfBoundsException.
     */
    private int readIndex;

    /**
     * Executes a single opcode against the operand stacks.
     * Returns 0 when the opcode was handled, otherwise the opcode itself.
     */
    public int execute(int bci2) {
        // s snapshots stackTop so a case can still address slots relative to the old top after it
        // has moved the counter.
        int s;
        Object obj;
        float fValue1, fValue2;
        switch (bci2) {
            case 1:
                // Drops the top intOperand entries and points the read cursor at the lowest
                // dropped slot, so later reads return them bottom first. With stackTop 5 and
                // intOperand 3, both become 2, and reads then visit slots 2, 3 and 4; the values
                // stay in the arrays until read.
                readIndex = stackTop -= intOperand;
                break;
            case 2:
                // Reads the object at the cursor and nulls the slot, so the array no longer holds
                // a reference once the value is handed out.
                s = readIndex++;
                obj = objectStack2[s];
                objectStack2[s] = null;
                objectResult = obj;
                break;
            case 3:
                objectStack2[stackTop++] = objectOperand;
                break;
            case 4:
                // Pushes the first constructor object from slot 8; the slot keeps its value, so it
                // can be pushed again later.
                objectStack2[stackTop++] = objectStack2[8];
                break;
            case 5:
                objectStack2[stackTop++] = null;
                objectStack2[stackTop++] = null;
                break;
            case 6:
                objectStack2[stackTop++] = null;
                break;
            case 7:
                // Pushes a literal int; the many one-line push cases below differ only in the
                // value.
                intStack[stackTop++] = 3;
                break;
            case 8:
                // Reads the int at the cursor without clearing anything, unlike the object read in
                // case 2.
                intResult = intStack[readIndex++];
                break;
            case 9:
                intStack[stackTop++] = 2;
                break;
            case 10:
                // Writes 2 into the free slot as divisor and replaces the top with top % 2. It
                // then pops that result and clears its object slot, so one entry leaves the stack
                // and the remainder is not kept: a top of 7 becomes 1 and is discarded.
                s = stackTop;
                intStack[s] = 2;
                intStack[s - 1] = intStack[s - 1] % intStack[s];
                stackTop = s - 1;
                objectStack2[s - 1] = null;
                break;
            // Handled without any effect, but it still counts as handled and returns 0.
            case 11:
                break;
            case 12:
                // Hands out the top object without popping: the slot is nulled but stackTop stays,
                // so the stack keeps an empty entry there.
                objectResult = objectStack2[stackTop - 1];
                objectStack2[stackTop - 1] = null;
                break;
            case 13:
                intStack[stackTop++] = intOperand;
                break;
            case 14:
                intStack[stackTop++] = 37;
                break;
            case 15:
                // Pops two ints and leaves their sum in the lower slot: with 3 under 4, stackTop
                // drops by one and the slot that held 3 now holds 7.
                s = stackTop;
                stackTop = s - 1;
                intStack[s - 2] = intStack[s - 2] + intStack[s - 1];
                break;
            case 16:
                // Duplicates the top and reduces the copy modulo 128, leaving the original below
                // it. Top 300 gives 300 then 44; resetting stackTop to s + 1 undoes the temporary
                // push of 128, and a negative value keeps its sign, so -5 stays -5.
                s = stackTop;
                intStack[stackTop++] = intStack[s - 1];
                intStack[stackTop++] = 128;
                stackTop = s + 1;
                intStack[s] %= intStack[s + 1];
                break;
            case 17:
                // Pops two ints and leaves the remainder of the lower by the upper: 10 under 3
                // becomes 1.
                s = stackTop;
                stackTop = s - 1;
                intStack[s - 2] = intStack[s - 2] % intStack[s - 1];
                break;
            case 18:
                // Pops the top int and sets intResult to 1 when it was zero and to 0 otherwise;
                // case 34 makes the opposite test.
                intResult = intStack[--stackTop] != 0 ? 0 : 1;
                break;
            case 19:
                intStack[stackTop++] = 27;
                break;
            case 20:
                intStack[stackTop++] = 0;
                break;
            case 21:
                // Divides the second entry by the top as case 47 does, then pops the quotient too
                // and clears its object slot, so two entries leave the stack. Integer division
                // truncates toward zero, so -7 / 2 gives -3.
                s = stackTop;
                stackTop = s - 1;
                intStack[s - 2] = intStack[s - 2] / intStack[s - 1];
                stackTop = s - 2;
                objectStack2[s - 2] = null;
                break;
            case 22:
                // Pops the top int into intResult; case 108 reads the same value without popping.
                intResult = intStack[--stackTop];
                break;
            case 23:
                intStack[stackTop++] = 93;
                break;
            case 24:
                intStack[stackTop++] = 75;
                break;
            case 25:
                // Resets the stack by nulling the object slots below stackTop and making
                // objectOperand the only entry at slot 0. Slots at or above the old top survive,
                // which keeps the constructor inputs at 8 and 9 when the stack was shorter, and
                // the read cursor keeps its value.
                for (int i = stackTop - 1; i >= 0; i--) {
                    objectStack2[i] = null;
                }
                stackTop = 1;
                objectStack2[0] = objectOperand;
                break;
            case 26:
                // Pushes two nulls and then the slot 8 object, so that object ends up on top.
                objectStack2[stackTop++] = null;
                objectStack2[stackTop++] = null;
                objectStack2[stackTop++] = objectStack2[8];
                break;
            case 27:
                // Uses two positions: an int 3 at the first and a null object at the second, so
                // stackTop rises by two.
                intStack[stackTop++] = 3;
                objectStack2[stackTop++] = null;
                break;
            case 28:
                // Reduces the top modulo 2 in place, using the free slot above as scratch divisor:
                // 9 becomes 1, and -9 becomes -1 because Java's remainder keeps the dividend's
                // sign.
                s = stackTop;
                intStack[s] = 2;
                intStack[s - 1] = intStack[s - 1] % intStack[s];
                break;
            case 29:
                objectStack2[--stackTop] = null;
                break;
            case 30:
                // Adds 7 to the top in place and pushes a copy of the sum: a top of 5 leaves 12
                // and 12. The push overwrites the scratch constant, and cases 37, 56, 57, 79 and
                // others of this shape differ only in the constant.
                s = stackTop;
                intStack[s] = 7;
                intStack[s - 1] = intStack[s - 1] + intStack[s];
                intStack[stackTop++] = intStack[s - 1];
                break;
            case 31:
                intStack[stackTop++] = 128;
                break;
            case 32:
                // Adds 27 to the top in place without pushing; the constant stays in the free slot
                // until the next push. Cases 42, 71, 73, 76 and others of this shape differ only
                // in the constant.
                s = stackTop;
                intStack[s] = 27;
                intStack[s - 1] = intStack[s - 1] + intStack[s];
                break;
            case 33:
                s = stackTop;
                intStack[stackTop++] = intStack[s - 1];
                break;
            case 34:
                intResult = intStack[--stackTop] == 0 ? 0 : 1;
                break;
            case 35:
                objectStack2[stackTop++] = null;
                objectStack2[stackTop++] = objectStack2[9];
                break;
            case 36:
                // Pushes 2 and 2, then folds them with % into a single entry, so the stack grows
                // by one entry holding 0.
                s = stackTop;
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                stackTop = s + 1;
                intStack[s] %= intStack[s + 1];
                break;
            case 37:
                s = stackTop;
                intStack[s] = 11;
                intStack[s - 1] = intStack[s - 1] + intStack[s];
                intStack[stackTop++] = intStack[s - 1];
                break;
            case 38:
                // Reduces the top modulo 128 in place, so 300 becomes 44.
                s = stackTop;
                intStack[s] = 128;
                intStack[s - 1] = intStack[s - 1] % intStack[s];
                break;
            case 39:
                objectStack2[stackTop++] = objectStack2[9];
                objectStack2[stackTop++] = objectStack2[8];
                break;
            case 40:
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                break;
            case 41:
                // Pushes three entries: the slot 8 object, the slot 9 object, then null on top.
                objectStack2[stackTop++] = objectStack2[8];
                objectStack2[stackTop++] = objectStack2[9];
                objectStack2[stackTop++] = null;
                break;
            case 42:
                s = stackTop;
                intStack[s] = 109;
                intStack[s - 1] = intStack[s - 1] + intStack[s];
                break;
            case 43:
                // Duplicates the top and pushes 128 above it; a following case 17 turns x, x, 128
                // into x, x % 128, the same result case 16 gives in one step.
                s = stackTop;
                intStack[stackTop++] = intStack[s - 1];
                intStack[stackTop++] = 128;
                break;
            case 44:
                objectStack2[stackTop++] = objectStack2[8];
                objectStack2[stackTop++] = objectStack2[9];
                break;
            case 45:
                intStack[stackTop++] = 51;
                break;
            case 46:
                intStack[stackTop++] = 63;
                intStack[stackTop++] = 0;
                break;
            case 47:
                // Pops two ints and leaves the quotient of the lower by the upper: 10 under 3
                // becomes 3.
                s = stackTop;
                stackTop = s - 1;
                intStack[s - 2] = intStack[s - 2] / intStack[s - 1];
                break;
            case 48:
                intStack[stackTop++] = 78;
                break;
            case 49:
                intStack[stackTop++] = 73;
                break;
            case 50:
                objectStack2[stackTop++] = objectStack2[8];
                objectStack2[stackTop++] = null;
                break;
            case 51:
                intStack[stackTop++] = 121;
                break;
            case 52:
                intStack[stackTop++] = 19;
                break;
            case 53:
                s = stackTop;
                intStack[s] = 0;
                intStack[s - 1] = intStack[s - 1] / intStack[s];
                stackTop = s - 1;
                objectStack2[s - 1] = null;
                break;
            case 54:
                intStack[stackTop++] = 0;
                break;
            case 55:
                intStack[stackTop++] = 1;
                break;
            case 56:
                s = stackTop;
                intStack[s] = 101;
                intStack[s - 1] = intStack[s - 1] + intStack[s];
                intStack[stackTop++] = intStack[s - 1];
                break;
            case 57:
                s = stackTop;
                intStack[s] = 93;
                intStack[s - 1] = intStack[s - 1] + intStack[s];
                intStack[stackTop++] = intStack[s - 1];
                break;
            case 58:
                s = stackTop;
                intStack[stackTop++] = 33;
                intStack[stackTop++] = 0;
                stackTop = s + 1;
                intStack[s] /= intStack[s + 1];
                break;
            case 59:
                intStack[stackTop++] = 52;
                break;
            case 60:
                intStack[stackTop++] = 87;
                break;
            case 61:
                objectStack2[stackTop++] = null;
                objectStack2[stackTop++] = objectStack2[8];
                break;
            case 62:
                intStack[stackTop++] = 99;
                break;
            case 63:
                // Adds the top two ints, keeps the sum in the lower slot and duplicates it, so 3
                // and 4 become 7 and 7 with stackTop unchanged.
                s = stackTop;
                stackTop = s - 1;
                intStack[s - 2] = intStack[s - 2] + intStack[s - 1];
                stackTop = s;
                intStack[s - 1] = intStack[s - 2];
                break;
            case 64:
                s = stackTop;
                objectStack2[stackTop++] = null;
                obj = objectStack2[s];
                objectStack2[s] = null;
                intStack[s] = ((int[]) obj).length;
                break;
            case 65:
                intStack[stackTop++] = 95;
                break;
            case 66:
                s = stackTop;
                intStack[stackTop++] = 39;
                intStack[stackTop++] = 0;
                stackTop = s + 1;
                intStack[s] /= intStack[s + 1];
                break;
            case 67:
                intStack[stackTop++] = 83;
                break;
            case 68:
                // Pops an object, nulling its slot, and sets intResult to 1 when it was non-null
                // and 0 when it was null.
                s = --stackTop;
                obj = objectStack2[s];
                objectStack2[s] = null;
                intResult = obj == null ? 0 : 1;
                break;
            case 69:
                s = stackTop;
                // Duplicates the top object reference; both slots then refer to the same object.
                objectStack2[stackTop++] = objectStack2[s - 1];
                break;
            case 70:
                // Same as case 21 but with the remainder: both entries leave the stack and the
                // object slot of the lower one is cleared.
                s = stackTop;
                stackTop = s - 1;
                intStack[s - 2] = intStack[s - 2] % intStack[s - 1];
                stackTop = s - 2;
                objectStack2[s - 2] = null;
                break;
            case 71:
                s = stackTop;
                intStack[s] = 105;
                intStack[s - 1] = intStack[s - 1] + intStack[s];
                break;
            case 72:
                s = stackTop;
                objectStack2[stackTop++] = null;
                obj = objectStack2[s];
                objectStack2[s] = null;
                intStack[s] = ((int[]) obj).length;
                stackTop = s;
                objectStack2[s] = null;
                break;
            case 73:
                s = stackTop;
                intStack[s] = 87;
                intStack[s - 1] = intStack[s - 1] + intStack[s];
                break;
            case 74:
                // Pushes the slot 8 object twice.
                objectStack2[stackTop++] = objectStack2[8];
                objectStack2[stackTop++] = objectStack2[8];
                break;
            case 75:
                intStack[stackTop++] = 89;
                break;
            case 76:
                s = stackTop;
                intStack[s] = 17;
                intStack[s - 1] = intStack[s - 1] + intStack[s];
                break;
            case 77:
                s = stackTop;
                intStack[s] = 63;
                intStack[s - 1] = intStack[s - 1] + intStack[s];
                break;
            case 78:
                intStack[stackTop++] = 15;
                break;
            case 79:
                s = stackTop;
                intStack[s] = 123;
                intStack[s - 1] = intStack[s - 1] + intStack[s];
                intStack[stackTop++] = intStack[s - 1];
                break;
            case 80:
                intStack[stackTop++] = 47;
                break;
            case 81:
                intStack[stackTop++] = 13;
                break;
            case 82:
                intStack[stackTop++] = 81;
                break;
            case 83:
                intStack[stackTop++] = 9;
                break;
            case 84:
                intStack[stackTop++] = 14;
                break;
            case 85:
                objectStack2[stackTop++] = objectStack2[9];
                break;
            case 86:
                // Pops the top object into slot 9, replacing the second constructor input that
                // cases 35, 39, 41, 44 and 85 push later.
                s = --stackTop;
                obj = objectStack2[s];
                objectStack2[s] = null;
                objectStack2[9] = obj;
                break;
            case 87:
                intStack[stackTop++] = 76;
                intStack[stackTop++] = 0;
                intStack[stackTop++] = 0;
                break;
            case 88:
                // Narrows the top int to a signed byte in place: 200 becomes -56 and 130 becomes
                // -126, while values from -128 to 127 are unchanged.
                s = stackTop;
                intStack[stackTop - 1] = (byte) intStack[s - 1];
                break;
            case 89:
                floatStack[stackTop++] = floatOperand;
                break;
            case 90:
                intStack[stackTop++] = 32;
                break;
            case 91:
                floatStack[stackTop++] = 0.0F;
                break;
            case 92:
                // Compares the two floats on top, giving 1, 0 or -1, pops both, and subtracts that
                // result from the int just below them. With int 5 under floats 2.5 and 1.0 the
                // comparison gives 1, so the int becomes 4 and stackTop falls by two; a NaN
                // operand gives -1 since neither test holds.
                s = stackTop;
                stackTop = s - 1;
                fValue1 = floatStack[s - 2];
                fValue2 = floatStack[s - 1];
                intStack[s - 2] = fValue1 > fValue2 ? 1 : fValue1 == fValue2 ? 0 : -1;
                stackTop = s - 2;
                intStack[s - 3] = intStack[s - 3] - intStack[s - 2];
                break;
            case 93:
                intStack[stackTop++] = 41;
                break;
            case 94:
                intStack[stackTop++] = 59;
                break;
            case 95:
                // Works like case 63 and then pushes 128: 3 and 4 become 7, 7, 128, ready for case
                // 17 to leave 7 and 7 % 128.
                s = stackTop;
                stackTop = s - 1;
                intStack[s - 2] = intStack[s - 2] + intStack[s - 1];
                stackTop = s;
                intStack[s - 1] = intStack[s - 2];
                intStack[stackTop++] = 128;
                break;
            case 96:
                // Long values use their own array but the shared counter, so this push occupies a
                // slot index the other types also see.
                longStack[stackTop++] = longOperand;
                break;
            case 97:
                intStack[stackTop++] = -1;
                break;
            case 98:
                // Reads a long at the cursor, in the same way case 8 reads ints.
                longResult = longStack[readIndex++];
                break;
            case 99:
                s = stackTop;
                intStack[s] = 117;
                intStack[s - 1] = intStack[s - 1] + intStack[s];
                break;
            case 100:
                intStack[stackTop++] = 55;
                break;
            case 101:
                intStack[stackTop++] = 85;
                break;
            case 102:
                intStack[stackTop++] = 67;
                break;
            case 103:
                intStack[stackTop++] = 6;
                break;
            case 104:
                s = stackTop;
                intStack[s] = 29;
                intStack[s - 1] = intStack[s - 1] + intStack[s];
                intStack[stackTop++] = intStack[s - 1];
                break;
            case 105:
                intStack[stackTop++] = 25;
                break;
            case 106:
                intStack[stackTop++] = 71;
                break;
            case 107:
                s = stackTop;
                intStack[s] = 69;
                intStack[s - 1] = intStack[s - 1] + intStack[s];
                break;
            case 108:
                intResult = intStack[stackTop - 1];
                break;
            case 109:
                s = stackTop;
                intStack[s] = 61;
                intStack[s - 1] = intStack[s - 1] + intStack[s];
                break;
            case 110:
                s = stackTop;
                intStack[stackTop++] = 96;
                intStack[stackTop++] = 0;
                stackTop = s + 1;
                intStack[s] /= intStack[s + 1];
                break;
            case 111:
                s = stackTop;
                intStack[s] = 59;
                intStack[s - 1] = intStack[s - 1] + intStack[s];
                intStack[stackTop++] = intStack[s - 1];
                break;
            case 112:
                intStack[stackTop++] = 4;
                break;
            case 113:
                intStack[stackTop++] = 44;
                break;
            case 114:
                s = stackTop;
                // Increments the top int in place, using the free slot for the constant 1.
                intStack[s] = 1;
                intStack[s - 1] = intStack[s - 1] + intStack[s];
                break;
            case 115:
                intStack[stackTop++] = 88;
                break;
            case 116:
                intStack[stackTop++] = 50;
                break;
            case 117:
                s = stackTop;
                intStack[s] = 43;
                intStack[s - 1] = intStack[s - 1] + intStack[s];
                intStack[stackTop++] = intStack[s - 1];
                break;
            case 118:
                s = stackTop;
                intStack[s] = 115;
                intStack[s - 1] = intStack[s - 1] + intStack[s];
                intStack[stackTop++] = intStack[s - 1];
                break;
            case 119:
                s = stackTop;
                // Replaces the top object, which has to be an int[], with its length stored in the
                // int array at the same slot, and nulls the object slot. An int[4] on top becomes
                // 4 without moving stackTop, and any other non-null object type throws
                // ClassCastException.
                obj = objectStack2[s - 1];
                objectStack2[s - 1] = null;
                intStack[s - 1] = ((int[]) obj).length;
                break;
            case 120:
                intStack[stackTop++] = 72;
                break;
            case 121:
                intStack[stackTop++] = 39;
                break;
            case 122:
                s = stackTop;
                intStack[s] = 19;
                intStack[s - 1] = intStack[s - 1] + intStack[s];
                intStack[stackTop++] = intStack[s - 1];
                break;
            case 123:
                s = stackTop;
                intStack[s] = 65;
                intStack[s - 1] = intStack[s - 1] + intStack[s];
                intStack[stackTop++] = intStack[s - 1];
                break;
            case 124:
                s = stackTop;
                intStack[s] = 37;
                intStack[s - 1] = intStack[s - 1] + intStack[s];
                break;
            case 125:
                intStack[stackTop++] = 5;
                break;
            case 126:
                intStack[stackTop++] = 29;
                break;
            case 127:
                // Pushes the int given to the first constructor, kept in int slot 9.
                intStack[stackTop++] = intStack[9];
                break;
            case 128:
                s = stackTop;
                intStack[s] = 91;
                intStack[s - 1] = intStack[s - 1] + intStack[s];
                break;
            case 129:
                s = stackTop;
                // Same as case 119, but it also pops the length, so the array leaves the stack and
                // only its size is computed.
                obj = objectStack2[s - 1];
                objectStack2[s - 1] = null;
                intStack[s - 1] = ((int[]) obj).length;
                stackTop = s - 1;
                objectStack2[s - 1] = null;
                break;
            case 130:
                intStack[stackTop++] = 49;
                break;
            case 131:
                s = stackTop;
                intStack[s] = 87;
                intStack[s - 1] = intStack[s - 1] + intStack[s];
                intStack[stackTop++] = intStack[s - 1];
                break;
            case 132:
                intStack[stackTop++] = 65;
                break;
            case 133:
                s = stackTop;
                intStack[s] = 0;
                intStack[s - 1] = intStack[s - 1] / intStack[s];
                break;
            case 134:
                s = stackTop;
                intStack[s] = 21;
                intStack[s - 1] = intStack[s - 1] + intStack[s];
                intStack[stackTop++] = intStack[s - 1];
                break;
            case 135:
                intStack[stackTop++] = 25;
                intStack[stackTop++] = 0;
                break;
            case 136:
                intStack[stackTop++] = 8;
                break;
            case 137:
                intStack[stackTop++] = 68;
                break;
            case 138:
                intStack[stackTop++] = 92;
                break;
            case 139:
                s = stackTop;
                intStack[s] = 57;
                intStack[s - 1] = intStack[s - 1] + intStack[s];
                intStack[stackTop++] = intStack[s - 1];
                break;
            case 140:
                s = stackTop;
                intStack[s] = 75;
                intStack[s - 1] = intStack[s - 1] + intStack[s];
                intStack[stackTop++] = intStack[s - 1];
                break;
            case 141:
                intStack[stackTop++] = 21;
                break;
            case 142:
                intStack[stackTop++] = 91;
                break;
            case 143:
                intStack[stackTop++] = 35;
                break;
            case 144:
                s = stackTop;
                intStack[s] = 77;
                intStack[s - 1] = intStack[s - 1] + intStack[s];
                intStack[stackTop++] = intStack[s - 1];
                break;
            case 145:
                s = stackTop;
                intStack[s] = 85;
                intStack[s - 1] = intStack[s - 1] + intStack[s];
                break;
            case 146:
                s = stackTop;
                intStack[stackTop++] = 4;
                intStack[stackTop++] = 0;
                stackTop = s + 1;
                intStack[s] /= intStack[s + 1];
                break;
            case 147:
                intStack[stackTop++] = 38;
                break;
            case 148:
                intStack[stackTop++] = 123;
                break;
            case 149:
                s = stackTop;
                intStack[s] = 111;
                intStack[s - 1] = intStack[s - 1] + intStack[s];
                break;
            case 150:
                intStack[stackTop++] = 79;
                break;
            case 151:
                s = stackTop;
                intStack[s] = 31;
                intStack[s - 1] = intStack[s - 1] + intStack[s];
                intStack[stackTop++] = intStack[s - 1];
                break;
            case 152:
                s = stackTop;
                intStack[s] = 71;
                intStack[s - 1] = intStack[s - 1] + intStack[s];
                intStack[stackTop++] = intStack[s - 1];
                break;
            case 153:
                intStack[stackTop++] = 115;
                break;
            case 154:
                intStack[stackTop++] = 33;
                break;
            case 155:
                intStack[stackTop++] = 23;
                break;
            case 156:
                intStack[stackTop++] = 77;
                break;
            case 157:
                intStack[stackTop++] = 64;
                break;
            case 158:
                intStack[stackTop++] = 57;
                break;
            case 159:
                s = stackTop;
                intStack[s] = 53;
                intStack[s - 1] = intStack[s - 1] + intStack[s];
                intStack[stackTop++] = intStack[s - 1];
                break;
            case 160:
                intStack[stackTop++] = 11;
                break;
            case 161:
                intStack[stackTop++] = 28;
                break;
            case 162:
                intStack[stackTop++] = 43;
                break;
            default:
                // Opcodes outside 1 to 162 change no state and come back unchanged, which tells
                // the caller they were not handled. Opcode 0 also lands here and returns 0, the
                // same value a handled opcode returns.
                return bci2;
        }
        return 0;
    }

    /**
     * Seeds object slot 8 and int slot 9 and starts with an empty stack and the read cursor at -1;
     * object slot 9 stays null.
     */
    public CardOption(Object obj, int i) {
        objectStack2[8] = obj;
        intStack[9] = i;
        stackTop = 0;
        readIndex = -1;
    }

    /**
     * Seeds object slots 8 and 9 for the opcodes that copy them; int slot 9 keeps its default of
     * 0.
     */
    public CardOption(Object obj, Object obj2) {
        objectStack2[8] = obj;
        objectStack2[9] = obj2;
        stackTop = 0;
        readIndex = -1;
    }

    /**
     * Seeds only object slot 8; slot 9 of the object and int arrays keeps its default of null or
     * 0.
     */
    public CardOption(Object obj) {
        objectStack2[8] = obj;
        stackTop = 0;
        readIndex = -1;
    }
}
