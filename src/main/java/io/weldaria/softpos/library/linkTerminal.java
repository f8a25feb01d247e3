/*
 * Runs one instruction per call over five parallel typed arrays that all use a single stack
 * pointer. Indices 8 to 12 of those arrays act as fixed slots: the constructors fill them and some
 * opcodes read or overwrite them. A caller sets operandValue or inputValue before an instruction
 * that consumes it, and reads resultInt or resultObject after an instruction that produces it.
 * Opcode 1 positions a read cursor that opcodes 2 and 12 then advance, so it has to run before
 * either of them. Each handled opcode returns 0, and any other value comes back unchanged.
 */
package io.weldaria.softpos.library;

/**
 * Small stack machine: each call to {@link #executeOpcode(int)} runs a single instruction
 * against the typed stacks and the public registers.
 */
public class linkTerminal {
    /**
     * Output register written by opcodes 12, 15, 20, 35, 52, 91, 92 and 94; it holds either a read
     * int or a 0/1 test outcome.
     */
    public int resultInt;
    public float floatResult;
    /**
     * Output register written by opcodes 2 and 8, which take an object off the object array.
     */
    public Object resultObject;
    public long longResult;
    public double doubleResult;
    /**
     * Input register: opcode 1 uses it as the number of entries to drop, and opcode 9 pushes it.
     */
    public int operandValue;
    public double doubleSlot;
    public long longSlot;
    public float floatSlot;
    /**
     * Input register pushed by opcode 3 and installed as the sole entry by opcode 62.
     */
    public Object inputValue;
    /**
     * All five arrays have 13 entries and share stackPointer, so a push on one type moves the
     * position for all. The running stack sits in the low indices, and a push at index 8 or beyond
     * writes into the constructor slots.
     */
    private final int[] intStack = new int[13];
    private final long[] longStack = new long[13];
    private final float[] floatStack = new float[13];
    private final double[] doubleStack = new double[13];
    /**
     * Popped object entries are set to null (opcodes 2, 6, 8, 35 and others), so the array drops
     * references to values no longer on the stack.
     */
    private final Object[] objectStack = new Object[13];
    /**
     * Index of the next free entry: pushes write and then increment, pops decrement and then read.
     */
    private int stackPointer;
    /**
     * Starts at -1; if opcode 2 or 12 runs before opcode 1 has set it, the index -1 throws
     * ArrayIndexOutOfBoundsException.
     */
    private int readCursor;

    /**
     * Changes the arrays, the pointer and the registers in place. It returns 0 for handled
     * opcodes; an unlisted opcode is returned with no state touched, so a caller can detect it,
     * except for 0 itself.
     */
    public int executeOpcode(int opcode) {
        switch (opcode) {
            // Drops operandValue entries at once and points readCursor at the lowest dropped one,
            // so they can be read back in push order. With stackPointer 5 and operandValue 2, both
            // become 3, and opcode 12 then reads index 3 and then index 4.
            case 1:
                this.readCursor = this.stackPointer = this.stackPointer - this.operandValue;
                return 0;
            // Takes the object at readCursor into resultObject, clears that entry and moves the
            // cursor up; stackPointer is not changed.
            case 2:
                Object[] objects = this.objectStack;
                int cursor = this.readCursor;
                this.readCursor = cursor + 1;
                Object item = objects[cursor];
                objects[cursor] = null;
                this.resultObject = item;
                return 0;
            // Pushes inputValue, which the caller sets beforehand.
            case 3:
                this.objectStack[this.stackPointer++] = this.inputValue;
                return 0;
            // Pushes the object from slot 8, which every constructor fills.
            case 4:
                Object[] objects2 = this.objectStack;
                objects2[this.stackPointer++] = objects2[8];
                return 0;
            // Pushes 2 twice and folds them with remainder. The net effect is one push of 2 % 2 =
            // 0, leaving stackPointer one higher.
            case 5:
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                int slot = this.stackPointer = sp + 1;
                ints[sp] = 2;
                this.stackPointer = sp + 2;
                ints[slot] = 2;
                int slot2 = this.stackPointer = sp + 1;
                ints[sp] = ints[sp] % ints[slot2];
                return 0;
            // Pops one object and clears its entry without reporting it.
            case 6:
                int slot3 = this.stackPointer - 1;
                this.stackPointer = slot3;
                this.objectStack[slot3] = null;
                return 0;
            // Does nothing; the break reaches the shared return 0 below the switch.
            case 7:
                break;
            // Copies the top object to resultObject and clears its entry but leaves stackPointer
            // where it was, so the position stays counted with a null in it.
            case 8:
                Object[] objects3 = this.objectStack;
                int sp2 = this.stackPointer;
                Object item2 = objects3[sp2 - 1];
                objects3[sp2 - 1] = null;
                this.resultObject = item2;
                break;
            case 9:
                this.intStack[this.stackPointer++] = this.operandValue;
                return 0;
            case 10:
                this.intStack[this.stackPointer++] = 111;
                return 0;
            // Adds the top two ints and leaves the sum in both positions, keeping the depth: [3,
            // 4] becomes [7, 7].
            case 11:
                int sp3 = this.stackPointer;
                int slot4 = sp3 - 1;
                this.stackPointer = slot4;
                int[] ints2 = this.intStack;
                ints2[sp3 - 2] = ints2[sp3 - 2] + ints2[slot4];
                this.stackPointer = sp3;
                ints2[slot4] = ints2[sp3 - 2];
                return 0;
            // Reads the int at readCursor and advances the cursor; it pairs with opcode 1, which
            // sets the cursor.
            case 12:
                this.resultInt = this.intStack[this.readCursor++];
                return 0;
            // Reduces the top int modulo 128 in place, using the briefly pushed 128 as the
            // divisor. 300 becomes 44, and because Java's % keeps the sign of the dividend, -5
            // stays -5.
            case 13:
                int[] ints3 = this.intStack;
                int sp4 = this.stackPointer;
                this.stackPointer = sp4 + 1;
                ints3[sp4] = 128;
                this.stackPointer = sp4;
                ints3[sp4 - 1] = ints3[sp4 - 1] % ints3[sp4];
                return 0;
            case 14:
                this.intStack[this.stackPointer++] = 2;
                return 0;
            // Pops an int and sets resultInt to 1 for any nonzero value, 0 otherwise.
            case 15:
                int slot5 = this.stackPointer - 1;
                this.stackPointer = slot5;
                this.resultInt = this.intStack[slot5] == 0 ? 0 : 1;
                return 0;
            // Pops divisor b and replaces a with a % b; a zero divisor throws ArithmeticException.
            case 16:
                int sp5 = this.stackPointer;
                int slot6 = this.stackPointer = sp5 - 1;
                int[] ints4 = this.intStack;
                ints4[sp5 - 2] = ints4[sp5 - 2] % ints4[slot6];
                return 0;
            case 17:
                int[] ints5 = this.intStack;
                int sp6 = this.stackPointer;
                this.stackPointer = sp6 + 1;
                ints5[sp6] = 69;
                this.stackPointer = sp6;
                ints5[sp6 - 1] = ints5[sp6 - 1] + ints5[sp6];
                return 0;
            // Duplicates the top int and pushes 128 above it, growing the depth by two: [x]
            // becomes [x, x, 128], ready for opcode 16.
            case 18:
                int[] ints6 = this.intStack;
                int sp7 = this.stackPointer;
                int slot7 = this.stackPointer = sp7 + 1;
                ints6[sp7] = ints6[sp7 - 1];
                this.stackPointer = sp7 + 2;
                ints6[slot7] = 128;
                return 0;
            // Replaces the top int by its remainder modulo 2: 7 becomes 1 and -7 becomes -1.
            case 19:
                int[] ints7 = this.intStack;
                int sp8 = this.stackPointer;
                this.stackPointer = sp8 + 1;
                ints7[sp8] = 2;
                this.stackPointer = sp8;
                ints7[sp8 - 1] = ints7[sp8 - 1] % ints7[sp8];
                return 0;
            // Pops an int and sets resultInt to 1 when it was zero, the inverse test of opcode 15.
            case 20:
                int slot8 = this.stackPointer - 1;
                this.stackPointer = slot8;
                this.resultInt = this.intStack[slot8] != 0 ? 0 : 1;
                return 0;
            case 21:
                this.intStack[this.stackPointer++] = 65;
                return 0;
            case 22:
                int sp9 = this.stackPointer;
                int slot9 = this.stackPointer = sp9 - 1;
                int[] ints8 = this.intStack;
                ints8[sp9 - 2] = ints8[sp9 - 2] + ints8[slot9];
                return 0;
            // Pushes a copy of the top reduced modulo 128 and keeps the original below it: [300]
            // becomes [300, 44].
            case 23:
                int[] ints9 = this.intStack;
                int sp10 = this.stackPointer;
                int slot10 = this.stackPointer = sp10 + 1;
                ints9[sp10] = ints9[sp10 - 1];
                this.stackPointer = sp10 + 2;
                ints9[slot10] = 128;
                int slot11 = this.stackPointer = sp10 + 1;
                ints9[sp10] = ints9[sp10] % ints9[slot11];
                return 0;
            case 24:
                this.intStack[this.stackPointer++] = 27;
                return 0;
            case 25:
                Object[] objects4 = this.objectStack;
                int sp11 = this.stackPointer;
                this.stackPointer = sp11 + 1;
                objects4[sp11] = objects4[sp11 - 1];
                return 0;
            // Pops the top object B into slot 9, copies the object beneath it, A, into B's old
            // entry, then pops that copy into slot 10. A stays on the stack, now one entry
            // shallower: [A, B] leaves [A], with slot 9 = B and slot 10 = A.
            case 26:
                int sp12 = this.stackPointer;
                int slot12 = sp12 - 1;
                this.stackPointer = slot12;
                Object[] objects5 = this.objectStack;
                Object item3 = objects5[slot12];
                objects5[slot12] = null;
                objects5[9] = item3;
                this.stackPointer = sp12;
                objects5[slot12] = objects5[sp12 - 2];
                int slot13 = sp12 - 1;
                this.stackPointer = slot13;
                Object other = objects5[slot13];
                objects5[slot13] = null;
                objects5[10] = other;
                return 0;
            case 27:
                this.intStack[this.stackPointer++] = -1;
                return 0;
            // Pops b and stores a - b, then pushes 17112 and 0 above it: [10, 3] becomes [7,
            // 17112, 0], one deeper than before.
            case 28:
                int sp13 = this.stackPointer;
                int slot14 = sp13 - 1;
                this.stackPointer = slot14;
                int[] ints10 = this.intStack;
                ints10[sp13 - 2] = ints10[sp13 - 2] - ints10[slot14];
                this.stackPointer = sp13;
                ints10[slot14] = 17112;
                this.stackPointer = sp13 + 1;
                ints10[sp13] = 0;
                return 0;
            case 29:
                this.intStack[this.stackPointer++] = 0;
                return 0;
            // Casts the top int to char and back, keeping its low 16 bits as an unsigned value: -1
            // becomes 65535, and 70000 becomes 4464.
            case 30:
                int[] ints11 = this.intStack;
                int sp14 = this.stackPointer;
                ints11[sp14 - 1] = (char) ints11[sp14 - 1];
                return 0;
            case 31:
                this.intStack[this.stackPointer++] = 13;
                return 0;
            // Shifts the top int right by 16 with sign extension: 196608 becomes 3, and -65536
            // becomes -1.
            case 32:
                int[] ints12 = this.intStack;
                int sp15 = this.stackPointer;
                this.stackPointer = sp15 + 1;
                ints12[sp15] = 16;
                this.stackPointer = sp15;
                ints12[sp15 - 1] = ints12[sp15 - 1] >> ints12[sp15];
                return 0;
            // Pops b and replaces a with a - b.
            case 33:
                int sp16 = this.stackPointer;
                int slot15 = this.stackPointer = sp16 - 1;
                int[] ints13 = this.intStack;
                ints13[sp16 - 2] = ints13[sp16 - 2] - ints13[slot15];
                return 0;
            // Replaces the top object with the object in slot 8 without changing the depth.
            case 34:
                int sp17 = this.stackPointer;
                int slot16 = sp17 - 1;
                this.stackPointer = slot16;
                Object[] objects6 = this.objectStack;
                objects6[slot16] = null;
                this.stackPointer = sp17;
                objects6[slot16] = objects6[8];
                return 0;
            // Pops an object and sets resultInt to 1 if it was non-null.
            case 35:
                int slot17 = this.stackPointer - 1;
                this.stackPointer = slot17;
                Object[] objects7 = this.objectStack;
                Object item4 = objects7[slot17];
                objects7[slot17] = null;
                this.resultInt = item4 == null ? 0 : 1;
                return 0;
            // Moves the top object into slot 11 and puts slot 10's object in its place, keeping
            // the depth.
            case 36:
                int sp18 = this.stackPointer;
                int slot18 = sp18 - 1;
                this.stackPointer = slot18;
                Object[] objects8 = this.objectStack;
                Object item5 = objects8[slot18];
                objects8[slot18] = null;
                objects8[11] = item5;
                this.stackPointer = sp18;
                objects8[slot18] = objects8[10];
                return 0;
            // Shifts the top int right by 16, then pops it and adds it into the int below: [5,
            // 196608] becomes [8].
            case 37:
                int[] ints14 = this.intStack;
                int sp19 = this.stackPointer;
                this.stackPointer = sp19 + 1;
                ints14[sp19] = 16;
                this.stackPointer = sp19;
                ints14[sp19 - 1] = ints14[sp19 - 1] >> ints14[sp19];
                int slot19 = this.stackPointer = sp19 - 1;
                ints14[sp19 - 2] = ints14[sp19 - 2] + ints14[slot19];
                return 0;
            case 38:
                this.intStack[this.stackPointer++] = 48;
                return 0;
            // Keeps the low 16 bits of the top int as opcode 30 does, then pushes 12.
            case 39:
                int[] ints15 = this.intStack;
                int sp20 = this.stackPointer;
                ints15[sp20 - 1] = (char) ints15[sp20 - 1];
                this.stackPointer = sp20 + 1;
                ints15[sp20] = 12;
                return 0;
            case 40:
                int[] ints16 = this.intStack;
                int sp21 = this.stackPointer;
                int slot20 = this.stackPointer = sp21 + 1;
                ints16[sp21] = 0;
                this.stackPointer = sp21 + 2;
                ints16[slot20] = 0;
                return 0;
            // Pushes slot 11's object, which opcode 36 stores.
            case 41:
                Object[] objects9 = this.objectStack;
                objects9[this.stackPointer++] = objects9[11];
                return 0;
            // Pushes slot 9's object, which a constructor or opcode 26 or 71 sets.
            case 42:
                Object[] objects10 = this.objectStack;
                objects10[this.stackPointer++] = objects10[9];
                return 0;
            // Computes the top int modulo 2 in place, then pops that entry and clears the object
            // at the same index. The net effect is a pop of one entry; the remainder stays in the
            // array above the pointer.
            case 43:
                int[] ints17 = this.intStack;
                int sp22 = this.stackPointer;
                this.stackPointer = sp22 + 1;
                ints17[sp22] = 2;
                this.stackPointer = sp22;
                ints17[sp22 - 1] = ints17[sp22 - 1] % ints17[sp22];
                int slot21 = this.stackPointer = sp22 - 1;
                this.objectStack[slot21] = null;
                return 0;
            // Computes a % b into a's entry, then drops both operands and clears the object at a's
            // index, so the depth falls by two. A zero b throws before any of this is stored.
            case 44:
                int sp23 = this.stackPointer;
                int slot22 = this.stackPointer = sp23 - 1;
                int[] ints18 = this.intStack;
                ints18[sp23 - 2] = ints18[sp23 - 2] % ints18[slot22];
                int slot23 = this.stackPointer = sp23 - 2;
                this.objectStack[slot23] = null;
                return 0;
            // Adds 7 to the top int and pushes a copy: [1] becomes [8, 8].
            case 45:
                int[] ints19 = this.intStack;
                int sp24 = this.stackPointer;
                this.stackPointer = sp24 + 1;
                ints19[sp24] = 7;
                this.stackPointer = sp24;
                ints19[sp24 - 1] = ints19[sp24 - 1] + ints19[sp24];
                this.stackPointer = sp24 + 1;
                ints19[sp24] = ints19[sp24 - 1];
                return 0;
            case 46:
                this.intStack[this.stackPointer++] = 128;
                return 0;
            case 47:
                int[] ints20 = this.intStack;
                int sp25 = this.stackPointer;
                int slot24 = this.stackPointer = sp25 + 1;
                ints20[sp25] = 2;
                this.stackPointer = sp25 + 2;
                ints20[slot24] = 5;
                return 0;
            // Pops the shift count and shifts the next int right without sign extension, using
            // only the low five bits of the count as Java does: [-1, 28] becomes [15].
            case 48:
                int sp26 = this.stackPointer;
                int slot25 = this.stackPointer = sp26 - 1;
                int[] ints21 = this.intStack;
                ints21[sp26 - 2] = ints21[sp26 - 2] >>> ints21[slot25];
                return 0;
            // Adds 123 to the top int and duplicates the result.
            case 49:
                int[] ints22 = this.intStack;
                int sp27 = this.stackPointer;
                this.stackPointer = sp27 + 1;
                ints22[sp27] = 123;
                this.stackPointer = sp27;
                ints22[sp27 - 1] = ints22[sp27 - 1] + ints22[sp27];
                this.stackPointer = sp27 + 1;
                ints22[sp27] = ints22[sp27 - 1];
                return 0;
            case 50:
                int[] ints23 = this.intStack;
                int sp28 = this.stackPointer;
                this.stackPointer = sp28 + 1;
                ints23[sp28] = 77;
                this.stackPointer = sp28;
                ints23[sp28 - 1] = ints23[sp28 - 1] + ints23[sp28];
                return 0;
            // Duplicates the top int.
            case 51:
                int[] ints24 = this.intStack;
                int sp29 = this.stackPointer;
                this.stackPointer = sp29 + 1;
                ints24[sp29] = ints24[sp29 - 1];
                return 0;
            // Pops the top int into resultInt.
            case 52:
                this.resultInt = this.intStack[--this.stackPointer];
                return 0;
            case 53:
                this.intStack[this.stackPointer++] = 50;
                return 0;
            case 54:
                this.intStack[this.stackPointer++] = 75;
                return 0;
            case 55:
                this.intStack[this.stackPointer++] = 69;
                return 0;
            case 56:
                int[] ints25 = this.intStack;
                int sp30 = this.stackPointer;
                this.stackPointer = sp30 + 1;
                ints25[sp30] = 95;
                this.stackPointer = sp30;
                ints25[sp30 - 1] = ints25[sp30 - 1] + ints25[sp30];
                return 0;
            case 57:
                this.intStack[this.stackPointer++] = 39;
                return 0;
            // Adds the top two ints and leaves the sum in both positions as opcode 11 does, then
            // pushes 128: [3, 4] becomes [7, 7, 128].
            case 58:
                int sp31 = this.stackPointer;
                int slot26 = sp31 - 1;
                this.stackPointer = slot26;
                int[] ints26 = this.intStack;
                ints26[sp31 - 2] = ints26[sp31 - 2] + ints26[slot26];
                this.stackPointer = sp31;
                ints26[slot26] = ints26[sp31 - 2];
                this.stackPointer = sp31 + 1;
                ints26[sp31] = 128;
                return 0;
            case 59:
                int[] ints27 = this.intStack;
                int sp32 = this.stackPointer;
                int slot27 = this.stackPointer = sp32 + 1;
                ints27[sp32] = 91;
                this.stackPointer = sp32 + 2;
                ints27[slot27] = 0;
                return 0;
            // Divides a by b, truncating toward zero, then drops both operands and clears the
            // object at a's index as opcode 44 does. A zero b throws ArithmeticException.
            case 60:
                int sp33 = this.stackPointer;
                int slot28 = this.stackPointer = sp33 - 1;
                int[] ints28 = this.intStack;
                ints28[sp33 - 2] = ints28[sp33 - 2] / ints28[slot28];
                int slot29 = this.stackPointer = sp33 - 2;
                this.objectStack[slot29] = null;
                return 0;
            case 61:
                this.intStack[this.stackPointer++] = 1;
                return 0;
            // Clears the object entries from stackPointer - 1 down to 0, then resets the stack to
            // a single entry holding inputValue. Int entries and object entries from the old
            // stackPointer upward keep their contents.
            case 62:
                for (int slot30 = this.stackPointer - 1; slot30 >= 0; slot30--) {
                    this.objectStack[slot30] = null;
                }
                Object[] objects11 = this.objectStack;
                this.stackPointer = 1;
                objects11[0] = this.inputValue;
                return 0;
            // Pushes slot 10's object.
            case 63:
                Object[] objects12 = this.objectStack;
                objects12[this.stackPointer++] = objects12[10];
                return 0;
            case 64:
                this.intStack[this.stackPointer++] = 43;
                return 0;
            case 65:
                this.objectStack[this.stackPointer++] = null;
                return 0;
            // Treats the top object as an int[] and puts its length into the int array at the same
            // index. The object entry is cleared before the cast, so it is already null if a
            // non-array throws ClassCastException or a null throws NullPointerException.
            case 66:
                int[] ints29 = this.intStack;
                int sp34 = this.stackPointer;
                Object[] objects13 = this.objectStack;
                Object item6 = objects13[sp34 - 1];
                objects13[sp34 - 1] = null;
                ints29[sp34 - 1] = ((int[]) item6).length;
                return 0;
            case 67:
                this.intStack[this.stackPointer++] = 36;
                return 0;
            case 68:
                this.intStack[this.stackPointer++] = 56;
                return 0;
            // Pushes the int in slot 11, which only the five-argument constructor writes; under
            // the other constructors it starts at 0.
            case 69:
                int[] ints30 = this.intStack;
                ints30[this.stackPointer++] = ints30[11];
                return 0;
            // Masks the top int with 1, keeping its lowest bit: 7 becomes 1 and -2 becomes 0.
            case 70:
                int[] ints31 = this.intStack;
                int sp35 = this.stackPointer;
                this.stackPointer = sp35 + 1;
                ints31[sp35] = 1;
                this.stackPointer = sp35;
                int slot31 = ints31[sp35 - 1];
                ints31[sp35 - 1] = ints31[sp35] & slot31;
                return 0;
            // Pops the top object into slot 9.
            case 71:
                int slot32 = this.stackPointer - 1;
                this.stackPointer = slot32;
                Object[] objects14 = this.objectStack;
                Object item7 = objects14[slot32];
                objects14[slot32] = null;
                objects14[9] = item7;
                return 0;
            // Pops b and bitwise-ANDs it into a.
            case 72:
                int sp36 = this.stackPointer;
                int slot33 = this.stackPointer = sp36 - 1;
                int[] ints32 = this.intStack;
                ints32[sp36 - 2] = ints32[sp36 - 2] & ints32[slot33];
                return 0;
            // Pops the top object into slot 10.
            case 73:
                int slot34 = this.stackPointer - 1;
                this.stackPointer = slot34;
                Object[] objects15 = this.objectStack;
                Object item8 = objects15[slot34];
                objects15[slot34] = null;
                objects15[10] = item8;
                return 0;
            case 74:
                int[] ints33 = this.intStack;
                int sp37 = this.stackPointer;
                int slot35 = this.stackPointer = sp37 + 1;
                ints33[sp37] = 2;
                this.stackPointer = sp37 + 2;
                ints33[slot35] = 2;
                return 0;
            case 75:
                this.intStack[this.stackPointer++] = 107;
                return 0;
            case 76:
                int[] ints34 = this.intStack;
                int sp38 = this.stackPointer;
                this.stackPointer = sp38 + 1;
                ints34[sp38] = 15;
                this.stackPointer = sp38;
                ints34[sp38 - 1] = ints34[sp38 - 1] + ints34[sp38];
                return 0;
            // Pushes two zeros and divides them. Integer 0 / 0 throws ArithmeticException, which
            // leaves stackPointer one above its starting value.
            case 77:
                int[] ints35 = this.intStack;
                int sp39 = this.stackPointer;
                int slot36 = this.stackPointer = sp39 + 1;
                ints35[sp39] = 0;
                this.stackPointer = sp39 + 2;
                ints35[slot36] = 0;
                int slot37 = this.stackPointer = sp39 + 1;
                ints35[sp39] = ints35[sp39] / ints35[slot37];
                return 0;
            // Adds 47 to the top int and duplicates the result.
            case 78:
                int[] ints36 = this.intStack;
                int sp40 = this.stackPointer;
                this.stackPointer = sp40 + 1;
                ints36[sp40] = 47;
                this.stackPointer = sp40;
                ints36[sp40 - 1] = ints36[sp40 - 1] + ints36[sp40];
                this.stackPointer = sp40 + 1;
                ints36[sp40] = ints36[sp40 - 1];
                return 0;
            case 79:
                this.intStack[this.stackPointer++] = 51;
                return 0;
            case 80:
                this.intStack[this.stackPointer++] = 67;
                return 0;
            case 81:
                this.intStack[this.stackPointer++] = 28;
                return 0;
            case 82:
                this.intStack[this.stackPointer++] = 46;
                return 0;
            // Pushes -23 and then 48.
            case 83:
                int[] ints37 = this.intStack;
                int sp41 = this.stackPointer;
                int slot38 = this.stackPointer = sp41 + 1;
                ints37[sp41] = -23;
                this.stackPointer = sp41 + 2;
                ints37[slot38] = 48;
                return 0;
            // Pushes 48, 0 and 0, growing the depth by three.
            case 84:
                int[] ints38 = this.intStack;
                int sp42 = this.stackPointer;
                int slot39 = this.stackPointer = sp42 + 1;
                ints38[sp42] = 48;
                int slot40 = this.stackPointer = sp42 + 2;
                ints38[slot39] = 0;
                this.stackPointer = sp42 + 3;
                ints38[slot40] = 0;
                return 0;
            case 85:
                this.intStack[this.stackPointer++] = 54;
                return 0;
            // Keeps the low 16 bits of the top int, then pushes 15.
            case 86:
                int[] ints39 = this.intStack;
                int sp43 = this.stackPointer;
                ints39[sp43 - 1] = (char) ints39[sp43 - 1];
                this.stackPointer = sp43 + 1;
                ints39[sp43] = 15;
                return 0;
            case 87:
                this.intStack[this.stackPointer++] = 41;
                return 0;
            // Adds 53 to the top int and duplicates the result.
            case 88:
                int[] ints40 = this.intStack;
                int sp44 = this.stackPointer;
                this.stackPointer = sp44 + 1;
                ints40[sp44] = 53;
                this.stackPointer = sp44;
                ints40[sp44 - 1] = ints40[sp44 - 1] + ints40[sp44];
                this.stackPointer = sp44 + 1;
                ints40[sp44] = ints40[sp44 - 1];
                return 0;
            case 89:
                this.intStack[this.stackPointer++] = 31;
                return 0;
            // Multiplies a by b into a's entry, then restores the depth so b's int stays in place
            // and slot 8's object fills the object entry at that index: ints [3, 4] become [12,
            // 4].
            case 90:
                int sp45 = this.stackPointer;
                int slot41 = sp45 - 1;
                this.stackPointer = slot41;
                int[] ints41 = this.intStack;
                ints41[sp45 - 2] = ints41[sp45 - 2] * ints41[slot41];
                Object[] objects16 = this.objectStack;
                this.stackPointer = sp45;
                objects16[slot41] = objects16[8];
                return 0;
            // Pops an object and sets resultInt to 1 if it was null, the inverse of opcode 35.
            case 91:
                int slot42 = this.stackPointer - 1;
                this.stackPointer = slot42;
                Object[] objects17 = this.objectStack;
                Object item9 = objects17[slot42];
                objects17[slot42] = null;
                this.resultInt = item9 != null ? 0 : 1;
                return 0;
            // Copies the top int to resultInt without popping it.
            case 92:
                this.resultInt = this.intStack[this.stackPointer - 1];
                return 0;
            case 93:
                int[] ints42 = this.intStack;
                int sp46 = this.stackPointer;
                this.stackPointer = sp46 + 1;
                ints42[sp46] = 11;
                this.stackPointer = sp46;
                ints42[sp46 - 1] = ints42[sp46 - 1] + ints42[sp46];
                return 0;
            // Pops two objects and sets resultInt to 1 if they are the same reference, compared
            // with == rather than equals; both entries are cleared.
            case 94:
                int sp47 = this.stackPointer;
                int slot43 = sp47 - 2;
                this.stackPointer = slot43;
                Object[] objects18 = this.objectStack;
                Object item10 = objects18[slot43];
                objects18[slot43] = null;
                Object other2 = objects18[sp47 - 1];
                objects18[sp47 - 1] = null;
                this.resultInt = item10 != other2 ? 0 : 1;
                return 0;
            case 95:
                int[] ints43 = this.intStack;
                int sp48 = this.stackPointer;
                this.stackPointer = sp48 + 1;
                ints43[sp48] = 5;
                this.stackPointer = sp48;
                ints43[sp48 - 1] = ints43[sp48 - 1] + ints43[sp48];
                return 0;
            case 96:
                this.intStack[this.stackPointer++] = 15;
                return 0;
            case 97:
                this.intStack[this.stackPointer++] = 93;
                return 0;
            case 98:
                this.intStack[this.stackPointer++] = 7;
                return 0;
            case 99:
                this.intStack[this.stackPointer++] = 11;
                return 0;
            case 100:
                this.intStack[this.stackPointer++] = 72;
                return 0;
            case 101:
                this.intStack[this.stackPointer++] = 33;
                return 0;
            case 102:
                this.intStack[this.stackPointer++] = 61;
                return 0;
            case 103:
                this.intStack[this.stackPointer++] = 99;
                return 0;
            // Unknown opcodes change nothing and are returned so the caller can see they were not
            // run.
            default:
                return opcode;
        }
        // Reached only by opcodes 7 and 8, which break instead of returning.
        return 0;
    }

    /**
     * Seeds object slots 8 and 9 and starts with an empty stack; readCursor stays -1 until opcode
     * 1 sets it.
     */
    public linkTerminal(Object activity, Object extras) {
        this.objectStack[8] = activity;
        this.objectStack[9] = extras;
        this.stackPointer = 0;
        this.readCursor = -1;
    }

    /**
     * Seeds object slots 8, 9, 10 and 12 and int slot 11; it is the only constructor that writes
     * the int that opcode 69 pushes.
     */
    public linkTerminal(Object stringParams, Object context, Object callback, int terminalId, Object processingObj) {
        this.objectStack[8] = stringParams;
        this.objectStack[9] = context;
        this.objectStack[10] = callback;
        this.intStack[11] = terminalId;
        this.objectStack[12] = processingObj;
        this.stackPointer = 0;
        this.readCursor = -1;
    }

    /**
     * Seeds object slots 8 to 10; slots 11 and 12 stay null.
     */
    public linkTerminal(Object contextParam, Object programName, Object errorMsg) {
        this.objectStack[8] = contextParam;
        this.objectStack[9] = programName;
        this.objectStack[10] = errorMsg;
        this.stackPointer = 0;
        this.readCursor = -1;
    }

    /**
     * Seeds only slot 8, so opcodes that push from slots 9 to 11 push null until opcodes 26, 36,
     * 71 or 73 fill those slots.
     */
    public linkTerminal(Object robotContext) {
        this.objectStack[8] = robotContext;
        this.stackPointer = 0;
        this.readCursor = -1;
    }
}
