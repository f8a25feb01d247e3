/*
 * Interprets integer opcodes against parallel stacks: int, long, float, double and Object arrays
 * of eleven cells share one index, stackTop, so each slot can hold a value of any of the five
 * types and the opcode picks which array it reads. Callers seed inputs through the public fields
 * (inputObject, longValue, floatValue, doubleOperand, stackOffset) or through the constructors.
 * They then call execute in sequence and read intResult, longResult, objectRegister or
 * floatRegister afterwards. Object cells 8, 9 and 10 and int cell 9 act as fixed registers. Opcode
 * 3 must run before any opcode that reads through readIndex, because readIndex starts at -1.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders;

/**
 * Small stack machine: each opcode passed to {@link #execute(int)} works on typed
 * operand stacks and the public operand and result fields.
 */
public class CardOption {
    /**
     * Set by the test and pop opcodes 5, 7, 11, 17, 104 and 122, and by the sequential read opcode
     * 13; callers read it after execute returns.
     */
    public int intResult;
    /**
     * Filled only by opcode 50, from the long cell at readIndex.
     */
    public long longResult;
    /**
     * Input that opcode 65 pushes onto the double stack; execute never writes it.
     */
    public double doubleOperand;


    /**
     * Number of slots opcode 3 drops from the top before it sets readIndex; opcode 14 also pushes
     * this value as an int.
     */
    public int stackOffset;


    /**
     * Each typed array has eleven cells, so a push while stackTop is 11 throws
     * ArrayIndexOutOfBoundsException. Int cell 9 doubles as a register: the third constructor sets
     * it and opcodes 12 and 111 push it.
     */
    private final int[] intStack = new int[11];

    /**
     * Holds long operands; opcodes 32, 35 and 55 compare the top two and write the result into the
     * int cell of the lower one.
     */
    private final long[] longStack = new long[11];

    /**
     * Compared by opcodes 47 and 61; a NaN on either side yields -1, because both the greater-than
     * test and the equality test fail.
     */
    private final float[] floatStack = new float[11];

    /**
     * Compared by opcode 67 in the same way as floats, with NaN also giving -1.
     */
    private final double[] doubleStack = new double[11];

    /**
     * Cells 8, 9 and 10 serve as object registers: the constructors fill 8 and 9, and opcode 10
     * sets 10. A stack that grows to index 8 writes into these cells, since stack slots and
     * registers share the same indexes.
     */
    private final Object[] objectStack = new Object[11];

    /**
     * Index of the next free slot, shared by all five arrays; a pop decrements it and then reads
     * the cell at the new value.
     */
    private int stackTop;

    /**
     * Cursor for opcodes 4, 13, 50 and 60, which read upward from the slot that opcode 3 sets. It
     * starts at -1, so a read before opcode 3 throws ArrayIndexOutOfBoundsException.
     */
    private int readIndex;

    /**
     * Runs one opcode. Returns 0 when the opcode is handled, otherwise the opcode itself.
     */
    public int execute(int opcode) {
        // Binary opcodes rely on Java evaluating an array index before the right-hand side. In
        // intStack[stackTop - 2] -= intStack[--stackTop] the target index uses the old top, so
        // ints [7, 3] with stackTop 2 leave 7 - 3 = 4 in slot 0 and stackTop 1.
        switch (opcode) {
            case 1:
                // Pushes object register 8, the first constructor argument.
                this.objectStack[this.stackTop++] = this.objectStack[8];
                return 0;
            case 2:
                this.objectStack[this.stackTop++] = inputObject;
                return 0;
            case 3:
                // Drops stackOffset slots and points readIndex at the new top, so the dropped
                // slots can then be read in order; with stackTop 5 and stackOffset 2, both end at
                // 3.
                this.readIndex = this.stackTop -= stackOffset;
                return 0;
            case 4:
                // Moves the object at readIndex into objectRegister, nulls that cell and advances
                // the cursor, so repeated calls walk the dropped slots from the bottom up.
                objectRegister = objectStack[readIndex];
                objectStack[readIndex++] = null;
                return 0;
            case 5: {
                Object value = this.objectStack[--this.stackTop];
                // Popped object cells are nulled so the array no longer holds the reference; the
                // int and other typed cells of that slot keep their values.
                this.objectStack[this.stackTop] = null;
                // intResult is 1 when the popped object is non-null and 0 when it is null; opcode
                // 7 gives the inverse.
                intResult = value == null ? 0 : 1;
                return 0;
            }
            case 6:
                // Takes the top object into objectRegister without popping: stackTop stays where
                // it is and the slot now holds null.
                objectRegister = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                return 0;
            case 7: {
                Object value = this.objectStack[--this.stackTop];
                this.objectStack[this.stackTop] = null;
                intResult = value != null ? 0 : 1;
                return 0;
            }
            case 8:
                objectStack[stackTop] = objectStack[stackTop - 1];
                ++stackTop;
                return 0;
            case 9:
                // The pop and push hit the same slot, so the net effect clears the top object cell
                // and leaves stackTop unchanged.
                this.objectStack[--this.stackTop] = null;
                this.objectStack[this.stackTop++] = null;
                return 0;
            case 10:
                // Pops the top object into register 10, which opcodes 19 and 82 later push back.
                this.objectStack[10] = this.objectStack[--this.stackTop];
                this.objectStack[this.stackTop] = null;
                return 0;
            case 11:
                // Pops an int and sets intResult to 1 when it is non-zero and 0 when it is zero;
                // opcode 17 gives the inverse.
                intResult = (this.intStack[--this.stackTop] == 0) ? 0 : 1;
                return 0;
            case 12:
                this.intStack[this.stackTop++] = this.intStack[9];
                return 0;
            case 13:
                // Reads ints upward from readIndex and leaves the cells in place.
                intResult = intStack[readIndex++];
                return 0;
            case 14:
                this.intStack[this.stackTop++] = stackOffset;
                return 0;
            case 15:
                this.intStack[this.stackTop++] = 1;
                this.intStack[this.stackTop++] = 0;
                return 0;
            case 16:
                this.intStack[this.stackTop - 2] -= this.intStack[--this.stackTop];
                return 0;
            case 17:
                intResult = (this.intStack[--this.stackTop] != 0) ? 0 : 1;
                return 0;
            case 18:
                // Negates the top int in place; under int overflow, Integer.MIN_VALUE stays
                // unchanged.
                this.intStack[this.stackTop - 1] = -this.intStack[this.stackTop - 1];
                return 0;
            case 19:
                this.objectStack[this.stackTop++] = this.objectStack[10];
                return 0;
            case 20:
                this.intStack[this.stackTop++] = 1;
                return 0;
            case 21:
                this.intStack[this.stackTop++] = 0;
                this.intStack[this.stackTop++] = 0;
                this.intStack[this.stackTop++] = 0;
                return 0;
            case 22:
                this.intStack[this.stackTop++] = 0;
                return 0;
            case 23:
                this.intStack[this.stackTop - 2] += this.intStack[--this.stackTop];
                return 0;
            case 24:
                // Pushes 16 and at once pops it back as the shift count, so the net effect is
                // second + (top >> 16). With [5, 196608] the shifted value is 3 and one slot
                // holding 8 remains.
                this.intStack[++this.stackTop - 1] = 16;
                --this.stackTop;
                this.intStack[this.stackTop - 1] >>= this.intStack[this.stackTop];
                this.intStack[this.stackTop - 2] += this.intStack[--this.stackTop];
                return 0;
            case 25:
                this.intStack[this.stackTop++] = 16;
                return 0;
            case 26:
                // Turns three operands into one, a - (b >> c) with c on top.
                this.intStack[this.stackTop - 2] >>= this.intStack[--this.stackTop];
                this.intStack[this.stackTop - 2] -= this.intStack[--this.stackTop];
                return 0;
            case 27:
                this.intStack[this.stackTop++] = 0;
                this.intStack[this.stackTop++] = 0;
                return 0;
            case 28:
                this.intStack[this.stackTop++] = 3;
                return 0;
            case 29:
                this.intStack[this.stackTop++] = 48;
                return 0;
            case 30:
                this.intStack[this.stackTop++] = -1;
                return 0;
            case 31:
                this.longStack[this.stackTop++] = longValue;
                return 0;
            case 32: {
                long left = this.longStack[this.stackTop - 2];
                long right = this.longStack[--this.stackTop];
                // Compares the lower long with the upper one, giving -1, 0 or 1, and writes that
                // into the int cell at the lower long's slot. It then adds this to the int below,
                // leaving one int.
                this.intStack[this.stackTop - 1] = left < right ? -1 : left == right ? 0 : 1;
                this.intStack[this.stackTop - 2] += this.intStack[--this.stackTop];
                return 0;
            }
            case 33:
                this.intStack[this.stackTop - 1] = (char) this.intStack[this.stackTop - 1];
                return 0;
            case 34:
                this.longStack[this.stackTop++] = 0;
                return 0;
            case 35: {
                long left = this.longStack[this.stackTop - 2];
                long right = this.longStack[--this.stackTop];
                // A plain long comparison: two long slots become one int slot holding -1, 0 or 1.
                this.intStack[this.stackTop - 1] = left < right ? -1 : left == right ? 0 : 1;
                return 0;
            }
            case 36:
                this.intStack[this.stackTop++] = 2;
                return 0;
            case 37:
                this.intStack[this.stackTop++] = 16;
                --this.stackTop;
                // Computes a - (b >> 16), where b is the top int.
                this.intStack[this.stackTop - 1] >>= this.intStack[this.stackTop];
                this.intStack[this.stackTop - 2] -= this.intStack[--this.stackTop];
                return 0;
            case 38:
                this.intStack[this.stackTop++] = 22;
                return 0;
            case 39:
                this.intStack[this.stackTop - 2] >>= this.intStack[--this.stackTop];
                return 0;
            case 40:
                this.intStack[this.stackTop++] = -47;
                this.intStack[this.stackTop++] = 48;
                return 0;
            case 41:
                this.intStack[this.stackTop++] = 4;
                return 0;
            case 42:
                this.intStack[this.stackTop++] = 8;
                --this.stackTop;
                // Shifts the top int arithmetically right by 8; the sign bit is copied in, so a
                // negative value stays negative.
                this.intStack[this.stackTop - 1] >>= this.intStack[this.stackTop];
                return 0;
            case 43:
                this.intStack[this.stackTop - 2] -= this.intStack[--this.stackTop];
                this.intStack[this.stackTop++] = 25176;
                return 0;
            case 44:
                this.intStack[this.stackTop++] = 8;
                this.intStack[this.stackTop++] = 0;
                return 0;
            case 45:
                this.floatStack[this.stackTop++] = floatValue;
                return 0;
            case 46:
                this.floatStack[this.stackTop++] = 0.0F;
                return 0;
            case 47:
                // Writes a float comparison into the lower slot's int cell: 1 if the lower value
                // is greater, 0 if equal, otherwise -1, which covers any NaN. The condition reads
                // floatStack[stackTop - 2] before --stackTop runs, and the equality test then
                // reads the same pair through the new top.
                this.intStack[this.stackTop - 2] = ((this.floatStack[this.stackTop - 2] > this.floatStack[--this.stackTop]) ? 1 : (this.floatStack[this.stackTop - 1] == this.floatStack[this.stackTop]) ? 0 : -1);
                return 0;
            case 48:
                this.intStack[this.stackTop++] = 2;
                this.intStack[this.stackTop++] = 0;
                return 0;
            case 49:
                this.intStack[this.stackTop++] = 10;
                return 0;
            case 50:
                // Reads longs upward from readIndex into longResult.
                longResult = longStack[readIndex++];
                return 0;
            case 51:
                this.intStack[this.stackTop++] = 20397;
                return 0;
            case 52:
                this.intStack[this.stackTop - 2] -= this.intStack[--this.stackTop];
                // Subtracts, then casts to char, which keeps the low 16 bits as an unsigned value;
                // -1 becomes 65535.
                this.intStack[this.stackTop - 1] = (char) this.intStack[this.stackTop - 1];
                return 0;
            case 53:
                this.intStack[this.stackTop++] = 7;
                return 0;
            case 54:
                this.intStack[this.stackTop - 2] -= this.intStack[--this.stackTop];
                // Re-occupies the freed slot and stores 3 there, so the net result is the
                // difference plus a pushed 3.
                ++this.stackTop;
                this.intStack[this.stackTop - 1] = 3;
                return 0;
            case 55: {
                long left = this.longStack[this.stackTop - 2];
                long right = this.longStack[--this.stackTop];
                // Compares two longs, subtracts that sign from the int below, then pushes an int
                // 0.
                this.intStack[this.stackTop - 1] = left < right ? -1 : left == right ? 0 : 1;
                this.intStack[this.stackTop - 2] -= this.intStack[--this.stackTop];
                this.intStack[this.stackTop++] = 0;
                return 0;
            }
            case 56:
                this.intStack[this.stackTop++] = 12;
                return 0;
            case 57:
                this.intStack[this.stackTop - 2] += this.intStack[--this.stackTop];
                ++this.stackTop;
                this.intStack[this.stackTop - 1] = 2;
                return 0;
            case 58:
                // Narrows the top int to a byte and sign-extends it: 200 becomes -56.
                this.intStack[this.stackTop - 1] = (byte) this.intStack[this.stackTop - 1];
                return 0;
            case 59:
                this.intStack[this.stackTop++] = 16;
                this.intStack[this.stackTop++] = 0;
                this.intStack[this.stackTop++] = 0;
                return 0;
            case 60:
                // Reads floats upward from readIndex into floatRegister.
                floatRegister = floatStack[readIndex++];
                return 0;
            case 61:
                // Writes 0.0f one slot above the top float and drops it again so it serves as the
                // right-hand operand. The sign of the top float, with NaN giving -1, is then
                // subtracted from the int below it.
                ++this.stackTop;
                this.floatStack[this.stackTop - 1] = 0.0F;
                --this.stackTop;
                this.intStack[this.stackTop - 1] = ((this.floatStack[this.stackTop - 1] > this.floatStack[this.stackTop]) ? 1 : (this.floatStack[this.stackTop - 1] == this.floatStack[this.stackTop]) ? 0 : -1);
                this.intStack[this.stackTop - 2] -= this.intStack[--this.stackTop];
                return 0;
            case 62:
                this.intStack[this.stackTop++] = 31;
                return 0;
            case 63:
                this.intStack[this.stackTop - 2] += this.intStack[--this.stackTop];
                ++this.stackTop;
                this.intStack[this.stackTop - 1] = 1;
                return 0;
            case 64:
                this.intStack[this.stackTop++] = 34;
                this.intStack[this.stackTop++] = 0;
                return 0;
            case 65:
                this.doubleStack[this.stackTop++] = doubleOperand;
                return 0;
            case 66:
                this.doubleStack[this.stackTop++] = 0;
                return 0;
            case 67:
                this.intStack[this.stackTop - 2] = ((this.doubleStack[this.stackTop - 2] > this.doubleStack[--this.stackTop]) ? 1 : (this.doubleStack[this.stackTop - 1] == this.doubleStack[this.stackTop]) ? 0 : -1);
                // Compares doubles as opcode 47 compares floats, then adds the result to the int
                // beneath.
                this.intStack[this.stackTop - 2] += this.intStack[--this.stackTop];
                return 0;
            case 68:
                this.intStack[this.stackTop++] = 3;
                this.intStack[this.stackTop++] = 0;
                return 0;
            case 69:
                this.intStack[this.stackTop - 2] += this.intStack[--this.stackTop];
                // After the addition, pushes a long 0 into the freed slot.
                this.longStack[this.stackTop++] = 0;
                return 0;
            case 70:
                this.intStack[this.stackTop++] = 37;
                return 0;
            case 71:
                this.intStack[this.stackTop++] = 48;
                this.intStack[this.stackTop++] = 0;
                return 0;
            case 72:
                this.intStack[this.stackTop - 2] += this.intStack[--this.stackTop];
                this.intStack[this.stackTop - 1] = (char) this.intStack[this.stackTop - 1];
                return 0;
            case 73:
                this.intStack[this.stackTop++] = 38;
                this.intStack[this.stackTop++] = 0;
                return 0;
            case 74:
                this.intStack[this.stackTop++] = 10;
                this.intStack[this.stackTop++] = 0;
                return 0;
            case 75:
                this.intStack[this.stackTop++] = 49;
                return 0;
            case 76:
                this.objectStack[--this.stackTop] = null;
                this.objectStack[this.stackTop++] = this.objectStack[8];
                return 0;
            case 77:
                this.intStack[this.stackTop++] = 51;
                return 0;
            case 78:
                this.intStack[this.stackTop++] = 20;
                return 0;
            case 79:
                this.intStack[this.stackTop++] = 22;
                --this.stackTop;
                this.intStack[this.stackTop - 1] >>= this.intStack[this.stackTop];
                return 0;
            case 80:
                // Pops the top object into register 8, replacing the first constructor argument
                // for later opcodes 1, 76 and 111.
                this.objectStack[8] = this.objectStack[--this.stackTop];
                this.objectStack[this.stackTop] = null;
                return 0;
            case 81:
                this.objectStack[--this.stackTop] = null;
                return 0;
            case 82:
                this.objectStack[--this.stackTop] = null;
                this.objectStack[this.stackTop++] = this.objectStack[10];
                return 0;
            case 83:
                // Net effect: the top slot is popped and register 8 ends up null, because the
                // value moved into it is the null written just before.
                this.objectStack[--this.stackTop] = null;
                this.objectStack[this.stackTop++] = null;
                this.objectStack[8] = this.objectStack[--this.stackTop];
                this.objectStack[this.stackTop] = null;
                return 0;
            case 84:
                this.intStack[this.stackTop++] = 2;
                --this.stackTop;
                // Java's remainder takes the dividend's sign, so -5 % 2 is -1 and the result is
                // -1, 0 or 1.
                this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
                return 0;
            case 85:
                this.intStack[this.stackTop++] = 2;
                --this.stackTop;
                this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
                // Then pops the slot holding the remainder and nulls its object cell, so the stack
                // ends one slot lower than before the opcode.
                this.objectStack[--this.stackTop] = null;
                return 0;
            case 86:
                this.intStack[this.stackTop++] = 2;
                this.intStack[this.stackTop++] = 2;
                // Computes 2 % 2 on the two pushed constants, so the net effect is a single pushed
                // 0.
                this.intStack[this.stackTop - 2] %= this.intStack[--this.stackTop];
                return 0;
            case 87:
                // Takes the remainder of the second int by the top, then pops the result's slot as
                // opcode 85 does.
                this.intStack[this.stackTop - 2] %= this.intStack[--this.stackTop];
                this.objectStack[--this.stackTop] = null;
                return 0;
            case 88:
                this.intStack[this.stackTop++] = 87;
                --this.stackTop;
                // Adds 87 to the top int and duplicates the sum: with x on top, the stack ends
                // with x + 87 twice.
                this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
                this.intStack[++this.stackTop - 1] = this.intStack[this.stackTop - 2];
                return 0;
            case 89:
                this.intStack[this.stackTop++] = 128;
                --this.stackTop;
                // The remainder keeps the dividend's sign, so the result lies between -127 and
                // 127.
                this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
                return 0;
            case 90:
                this.intStack[this.stackTop - 2] %= this.intStack[--this.stackTop];
                return 0;
            case 91:
                this.intStack[this.stackTop++] = 111;
                return 0;
            case 92:
                // Folds three ints into their product: [a, b, c] first becomes b * c, then a times
                // that; overflow wraps silently.
                this.intStack[this.stackTop - 2] *= this.intStack[--this.stackTop];
                this.intStack[this.stackTop - 2] *= this.intStack[--this.stackTop];
                return 0;
            case 93:
                this.intStack[this.stackTop++] = 49;
                --this.stackTop;
                this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
                return 0;
            case 94:
                // Duplicates the top int, then reduces the copy modulo 128, so [x] becomes [x, x %
                // 128]. The left index uses the incremented stackTop, while the right side reads
                // stackTop - 2 after the increment, which is the original top.
                this.intStack[++this.stackTop - 1] = this.intStack[this.stackTop - 2];
                ++this.stackTop;
                this.intStack[this.stackTop - 1] = 128;
                --this.stackTop;
                this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
                return 0;
            case 95:
                this.intStack[this.stackTop++] = 82;
                return 0;
            case 96:
                // Integer division truncates toward zero; a zero divisor throws
                // ArithmeticException.
                this.intStack[this.stackTop - 2] /= this.intStack[--this.stackTop];
                return 0;
            case 97:
                // Java uses only the low five bits of an int shift count, so a count of 33 shifts
                // by 1.
                this.intStack[this.stackTop - 2] <<= this.intStack[--this.stackTop];
                return 0;
            case 98:
                this.intStack[this.stackTop++] = 3;
                --this.stackTop;
                this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
                this.intStack[++this.stackTop - 1] = this.intStack[this.stackTop - 2];
                return 0;
            case 99:
                this.intStack[this.stackTop++] = 21;
                return 0;
            case 100:
                this.intStack[this.stackTop - 2] += this.intStack[--this.stackTop];
                // Duplicates the sum: the target index is taken before the increment and the
                // source index stackTop - 2 after it, so both name adjacent slots with the sum on
                // the lower one.
                this.intStack[this.stackTop++] = this.intStack[this.stackTop - 2];
                return 0;
            case 101:
                this.intStack[++this.stackTop - 1] = this.intStack[this.stackTop - 2];
                return 0;
            case 102:
                this.intStack[this.stackTop++] = 33;
                return 0;
            case 103:
                this.intStack[++this.stackTop - 1] = this.intStack[this.stackTop - 2];
                this.intStack[this.stackTop++] = 128;
                return 0;
            case 104:
                // Pops the top int into intResult; opcode 122 reads it without popping.
                intResult = this.intStack[--this.stackTop];
                return 0;
            case 105:
                this.intStack[this.stackTop++] = 65;
                return 0;
            case 106:
                this.intStack[this.stackTop++] = 35;
                return 0;
            case 107:
                this.intStack[this.stackTop++] = 55;
                return 0;
            case 108:
                this.intStack[this.stackTop++] = 11;
                return 0;
            case 109:
                this.intStack[this.stackTop++] = 81;
                return 0;
            case 110:
                // Clears every object cell from the top down to slot 0, then restarts with one
                // slot holding inputObject. Cells at stackTop and above keep their values,
                // including registers 8 to 10 while the stack is below them. Int, long, float and
                // double cells are not cleared, and readIndex is left as it was.
                for (int index = this.stackTop - 1; index >= 0; index--) {
                    this.objectStack[index] = null;
                }
                this.stackTop = 1;
                this.objectStack[0] = inputObject;
                return 0;
            case 111:
                // Pushes two slots: register 8 as an object, then int register 9 in the next slot,
                // the pair that the third constructor stores.
                this.objectStack[this.stackTop++] = this.objectStack[8];
                this.intStack[this.stackTop++] = this.intStack[9];
                return 0;
            case 112:
                this.intStack[this.stackTop++] = 2;
                this.intStack[this.stackTop++] = 2;
                return 0;
            case 113:
                // Falls out of the switch to the final return 0, so it acts as a handled no-op.
                break;
            case 114:
                this.intStack[this.stackTop++] = 91;
                --this.stackTop;
                // Adds 91 to the top int and duplicates the sum, as opcodes 88, 98 and 123 do with
                // their own constants.
                this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
                this.intStack[++this.stackTop - 1] = this.intStack[this.stackTop - 2];
                return 0;
            case 115:
                this.intStack[this.stackTop++] = 64;
                this.intStack[this.stackTop++] = 0;
                this.intStack[this.stackTop - 2] /= this.intStack[--this.stackTop];
                return 0;
            case 116:
                this.intStack[this.stackTop++] = 29;
                --this.stackTop;
                this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
                return 0;
            case 117:
                this.intStack[this.stackTop++] = 128;
                return 0;
            case 118: {
                this.objectStack[this.stackTop++] = null;
                Object array = this.objectStack[this.stackTop - 1];
                this.objectStack[this.stackTop - 1] = null;
                this.intStack[this.stackTop - 1] = ((int[]) array).length;
                this.objectStack[--this.stackTop] = null;
                return 0;
            }
            case 119:
                this.intStack[this.stackTop++] = 44;
                return 0;
            case 120:
                this.intStack[this.stackTop++] = 52;
                return 0;
            case 121:
                this.intStack[this.stackTop++] = 38;
                return 0;
            case 122:
                intResult = this.intStack[this.stackTop - 1];
                return 0;
            case 123:
                this.intStack[this.stackTop++] = 23;
                --this.stackTop;
                this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
                this.intStack[++this.stackTop - 1] = this.intStack[this.stackTop - 2];
                return 0;
            case 124:
                this.objectStack[this.stackTop++] = null;
                return 0;
            case 125:
                this.intStack[this.stackTop++] = 13;
                --this.stackTop;
                this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
                return 0;
            case 126:
                this.objectStack[--this.stackTop] = null;
                // Pops an object slot and reuses that same slot for an int 0, so stackTop ends
                // where it began.
                this.intStack[this.stackTop++] = 0;
                return 0;
            case 127:
                this.intStack[this.stackTop++] = 53;
                return 0;
            case 128: {
                this.objectStack[this.stackTop++] = null;
                Object array = this.objectStack[this.stackTop - 1];
                this.objectStack[this.stackTop - 1] = null;
                this.intStack[this.stackTop - 1] = ((int[]) array).length;
                return 0;
            }
            case 129:
                this.intStack[this.stackTop++] = 105;
                return 0;
            case 130:
                // Pushes object register 9, which only the first constructor sets.
                this.objectStack[this.stackTop++] = this.objectStack[9];
                return 0;
            case 131:
                this.intStack[this.stackTop++] = 69;
                return 0;
            default:
                // Opcode 0 has no case and also lands here, so it returns 0, the same value a
                // handled opcode returns.
                return opcode;
        }
        return 0;
    }

    public CardOption(Object obj, Object obj2) {
        // Places the two arguments in object registers 8 and 9. stackTop 0 and readIndex -1 mark
        // an empty stack with no read region.
        objectStack[8] = obj;
        objectStack[9] = obj2;
        stackTop = 0;
        readIndex = -1;
    }

    public CardOption() {
        // Leaves every register null or zero, so opcodes 1, 12, 19 and 130 push those defaults.
        stackTop = 0;
        readIndex = -1;
    }

    public CardOption(Object obj, int value) {
        // Stores the object in register 8 and the int in int cell 9, which opcode 111 pushes
        // together.
        objectStack[8] = obj;
        intStack[9] = value;
        stackTop = 0;
        readIndex = -1;
    }

    /**
     * Input pushed by opcode 31.
     */
    public long longValue;
    /**
     * Input pushed by opcode 45.
     */
    public float floatValue;

    /**
     * Output of opcodes 4 and 6.
     */
    public Object objectRegister;

    /**
     * Pushed by opcode 2 and placed in slot 0 by opcode 110.
     */
    public Object inputObject;
    /**
     * Output of opcode 60.
     */
    public float floatRegister;
    public double doubleRegister;
}
