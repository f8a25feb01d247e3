/*
 * Executes one integer opcode per call against five typed arrays (int, object, long, float,
 * double) that all use the same stackPointer. A given slot index therefore holds whichever kind of
 * value the last opcode wrote there. Callers set the public operand fields, call execute once per
 * opcode, and read objectResult, longResult, floatResult and flag. Object slots 8 and 9 are filled
 * by the constructors and reloaded by several opcodes, so a working stack that grows past index 7
 * overwrites them. Opcode 2 drops intOperand slots and points pc at the lowest dropped slot, and
 * opcodes 3, 13, 164 and 167 then read those slots back upward.
 */
package io.weldaria.softpos.kernelsdk.utils;

/**
 * Small stack machine: each opcode passed to {@link #execute(int)} works on typed
 * operand stacks and on the public operand/result fields.
 */
public class InternalReaderinitReader1 {

    /**
     * Read only when an opcode runs. Opcode 4 pushes it, and opcode 26 places it in slot 0 after
     * clearing the stack, so it must be set before either opcode executes.
     */
    public Object inputObject;
    /**
     * Written by opcode 3, which reads at the cursor, and by opcode 9, which reads the top slot;
     * both null the object slot they read.
     */
    public Object objectResult;
    /**
     * Has two uses: opcode 2 treats it as the number of slots to drop, and opcode 10 pushes it as
     * an int value.
     */
    public int intOperand;
    /**
     * Condition output. Opcodes 15, 30, 315, 320 and 321 write 0 or 1, while opcodes 13, 23 and 55
     * copy a raw stack int, so flag can hold any int.
     */
    public int flag;
    /**
     * Pushed onto the long array by opcode 198.
     */
    public long longOperand;
    /**
     * Filled only by opcode 164, which reads the long at the cursor and advances it.
     */
    public long longResult;
    /**
     * Pushed onto the float array by opcode 49.
     */
    public float floatOperand;
    /**
     * Opcode 50 copies the top float here without popping it, and opcode 167 reads the float at
     * the cursor and advances it.
     */
    public float floatResult;
    /**
     * Pushed onto the double array by opcode 237.
     */
    public double doubleOperand;
    public double doubleRegister;
    /**
     * Each typed array has exactly 10 slots and no growth; a push made while stackPointer is
     * already 10 throws ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[10];
    /**
     * Besides serving as stack slots, indices 8 and 9 hold the constructor arguments, and opcode
     * 155 can replace index 9.
     */
    private final Object[] objectStack = new Object[10];
    private final long[] longStack = new long[10];
    private final float[] floatStack = new float[10];
    private final double[] doubleStack = new double[10];
    /**
     * Index of the next free slot, shared by all five arrays. A push writes only one array at that
     * index, so the other arrays keep whatever older values they held there.
     */
    private int stackPointer;
    // read cursor into the stacks, set by opcode 2
    private int pc;

    /**
     * Runs one opcode. Returns 0 when the opcode is known, otherwise the opcode itself.
     */
    public int execute(int input) {
        // Most binary int opcodes follow one pattern: stackPointer is decremented so the right
        // operand sits at stackPointer, and the slot below it is overwritten with left op right.
        // Opcodes that push a literal and then apply an operator fold a constant into the current
        // top. Opcodes that push after operating leave a fresh value above the result.
        switch (input) {
            case 1:
                // Pushes the reference stored in slot 8 and leaves slot 8 as it was, so the same
                // reference can be pushed repeatedly.
                objectStack[stackPointer++] = objectStack[8];
                break;
            case 2:
                // No bounds check is made: an intOperand larger than stackPointer makes it
                // negative, and the next access throws. The dropped slots keep their values for
                // the cursor reads, and any push before those reads overwrites them. Example:
                // stackPointer 5 and intOperand 3 leave stackPointer and pc at 2, so successive
                // cursor reads return slots 2, 3 and 4.
                stackPointer = stackPointer - intOperand;
                pc = stackPointer;
                break;
            case 3:
                // Reads at pc and then advances it. pc stays -1 from construction until opcode 2
                // sets it, so running this opcode first throws ArrayIndexOutOfBoundsException.
                objectResult = objectStack[pc];
                // Clears the consumed slot, as the other object-consuming opcodes in this switch
                // do with the slot they read.
                objectStack[pc++] = null;
                break;
            case 4:
                // Reads inputObject as it is at this call; the value is not captured when the
                // machine is constructed.
                objectStack[stackPointer++] = inputObject;
                break;
            case 5:
                // Grows the depth by two, with both new int slots holding 2.
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 2;
                break;
            case 6:
                // Remainder follows Java's % rule, so the sign comes from the dividend: [-7, 3]
                // gives -1, and a zero divisor throws ArithmeticException.
                stackPointer--;
                intStack[(stackPointer - 1)] = (intStack[(stackPointer - 1)] % intStack[stackPointer]);
                break;
            case 7:
                // Pops one object slot and nulls it; the int, long, float and double entries at
                // that index stay as they were.
                objectStack[--stackPointer] = null;
                break;
            case 8:
                // A known opcode with no effect, so execute still returns 0 for it.
                break;
            case 9:
                // Moves the top object into objectResult and nulls its slot but does not change
                // stackPointer, so the slot still counts as occupied and now holds null.
                objectResult = objectStack[(stackPointer - 1)];
                objectStack[(stackPointer - 1)] = null;
                break;
            case 10:
                // Pushes the current value of intOperand as an int.
                intStack[stackPointer++] = intOperand;
                break;
            case 11:
                // Like most cases below, this one only pushes a fixed int literal; each such push
                // needs one free slot.
                intStack[stackPointer++] = 59;
                break;
            case 12:
                // Adds the top two ints and then duplicates the sum, leaving the depth unchanged:
                // [5, 7] becomes [12, 12].
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                break;
            case 13:
                // Copies the int at the cursor into flag as a raw value and moves the cursor to
                // the next dropped slot.
                flag = intStack[pc++];
                break;
            case 14:
                // Reduces the top int modulo 128 in place: 300 becomes 44, and -130 becomes -2
                // because the sign follows the dividend.
                intStack[stackPointer++] = 128;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                break;
            case 15:
                // Pops the top int and sets flag to 1 when it was zero, otherwise 0; opcode 30
                // sets the opposite value.
                flag = (intStack[--stackPointer] == 0) ? 1 : 0;
                break;
            case 16:
                // Top modulo 2 in place: an odd positive value gives 1, an odd negative value
                // gives -1, and an even value gives 0.
                intStack[stackPointer++] = 2;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                break;
            case 17:
                intStack[stackPointer++] = 99;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                break;
            case 18:
                intStack[stackPointer++] = 128;
                break;
            case 19:
                // The net effect is one new slot holding 0: two 2s are pushed, then the upper one
                // is consumed by 2 % 2.
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 2;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                break;
            case 20:
                intStack[stackPointer++] = 29;
                break;
            case 21:
                intStack[stackPointer++] = 2;
                break;
            case 22:
                // Pushes a null object slot, which opcode 315 reports as null and opcode 320
                // treats as equal to another null.
                objectStack[stackPointer++] = null;
                break;
            case 23:
                // Pops the top int into flag without turning it into 0 or 1.
                flag = intStack[--stackPointer];
                break;
            case 24:
                intStack[stackPointer++] = 0;
                break;
            case 25:
                intStack[stackPointer++] = 1;
                break;
            case 26:
                // Nulls object slots from the current top down to index 0. When stackPointer was 9
                // or 10, this also clears slot 8, and at 10 slot 9 too. The int, long, float and
                // double arrays are left untouched.
                for (int i = stackPointer - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                // After the reset the depth is exactly one, with inputObject in slot 0.
                stackPointer = 1;
                objectStack[0] = inputObject;
                break;
            case 27:
                // Computes the remainder of the top two ints and then pops the result's index as
                // an object slot, so the depth falls by two. From depth n, the remainder stays in
                // intStack[n-2] just above the new top, and objectStack[n-2] is nulled.
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                objectStack[--stackPointer] = null;
                break;
            case 28:
                // Adds 95 to the top int in place without duplicating it; the depth is unchanged.
                intStack[stackPointer++] = 95;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                break;
            case 29:
                // Duplicates the top int and reduces only the copy modulo 128, keeping the
                // original below it: [300] becomes [300, 44].
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                intStack[stackPointer++] = 128;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                break;
            case 30:
                // Pops the top int and sets flag to 1 when it was non-zero, otherwise 0.
                flag = (intStack[--stackPointer] == 0) ? 0 : 1;
                break;
            case 31:
                intStack[stackPointer++] = 71;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                break;
            case 32:
                // Duplicates the top int into the next slot: [9] becomes [9, 9].
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                break;
            case 33:
                intStack[stackPointer++] = 27;
                break;
            case 34:
                intStack[stackPointer++] = 0;
                break;
            case 35:
                stackPointer--;
                // Integer division truncates toward zero: [-7, 2] gives -3. A zero divisor throws
                // ArithmeticException.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] / intStack[stackPointer];
                break;
            case 36:
                intStack[stackPointer++] = 31;
                break;
            case 37:
                intStack[stackPointer++] = 20;
                break;
            case 38:
                intStack[stackPointer++] = 89;
                break;
            case 39:
                stackPointer--;
                // Plain addition of the top two ints; overflow wraps, so Integer.MAX_VALUE + 1
                // gives Integer.MIN_VALUE.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                break;
            case 40:
                // Reduces the top int modulo 2 and then pops that index as an object slot, so the
                // depth falls by one from where it started. The remainder stays in intStack at the
                // vacated index.
                intStack[stackPointer++] = 2;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                objectStack[--stackPointer] = null;
                break;
            case 41:
                intStack[stackPointer++] = 13;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                break;
            case 42:
                // Adds 37 and duplicates the sum, so the depth grows by one: [1] becomes [38, 38].
                intStack[stackPointer++] = 37;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                break;
            case 43:
                intStack[stackPointer++] = 81;
                break;
            case 44:
                intStack[stackPointer++] = 51;
                break;
            case 45:
                // Duplicates the top int and pushes an unreduced 128 above it, leaving [x, x, 128]
                // for a later remainder such as opcode 6.
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                intStack[stackPointer++] = 128;
                break;
            case 46:
                // Pushes 40 and then 0 in consecutive int slots.
                intStack[stackPointer++] = 40;
                intStack[stackPointer++] = 0;
                break;
            case 47:
                intStack[stackPointer++] = 62;
                break;
            case 48:
                intStack[stackPointer++] = 88;
                break;
            case 49:
                // Pushes the current floatOperand onto the float array at stackPointer.
                floatStack[stackPointer++] = floatOperand;
                break;
            case 50:
                // Peeks at the top float without popping, so the float remains on the stack after
                // floatResult is set.
                floatResult = floatStack[stackPointer - 1];
                break;
            case 51:
                intStack[stackPointer++] = 21;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                break;
            case 52: {
                // Replaces the top object with the length of the int array it holds. The object
                // slot is nulled and the length goes into intStack at the same index, so the depth
                // is unchanged. A non-int[] value throws ClassCastException, and null throws
                // NullPointerException.
                Object value = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                intStack[stackPointer - 1] = ((int[]) value).length;
                break;
            }
            case 53:
                intStack[stackPointer++] = 93;
                break;
            case 54:
                intStack[stackPointer++] = 8;
                break;
            case 55:
                // Peeks at the top int into flag without popping it, unlike opcode 23.
                flag = intStack[stackPointer - 1];
                break;
            case 56:
                intStack[stackPointer++] = 39;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                break;
            case 57:
                intStack[stackPointer++] = 95;
                intStack[stackPointer++] = 0;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] / intStack[stackPointer];
                break;
            case 58:
                intStack[stackPointer++] = 125;
                break;
            case 59:
                // Adds the top two ints, duplicates the sum and pushes 128 above it: [5, 7]
                // becomes [12, 12, 128].
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                intStack[stackPointer++] = 128;
                break;
            case 60: {
                objectStack[stackPointer++] = null;
                Object value = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                intStack[stackPointer - 1] = ((int[]) value).length;
                break;
            }
            case 61:
                intStack[stackPointer++] = 94;
                break;
            case 62:
                intStack[stackPointer++] = 53;
                break;
            case 63:
                intStack[stackPointer++] = 22;
                break;
            case 64:
                intStack[stackPointer++] = 58;
                break;
            case 65:
                intStack[stackPointer++] = 115;
                break;
            case 66:
                intStack[stackPointer++] = 35;
                break;
            case 67:
                intStack[stackPointer++] = 23;
                break;
            case 68:
                // Adds 69 to the top int and duplicates the sum, growing the depth by one.
                intStack[stackPointer++] = 69;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                break;
            case 69:
                intStack[stackPointer++] = 74;
                intStack[stackPointer++] = 0;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] / intStack[stackPointer];
                break;
            case 70:
                intStack[stackPointer++] = 81;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                break;
            case 71:
                intStack[stackPointer++] = 44;
                break;
            case 72:
                intStack[stackPointer++] = 47;
                break;
            case 73:
                intStack[stackPointer++] = 107;
                break;
            case 74:
                intStack[stackPointer++] = 91;
                break;
            case 75:
                intStack[stackPointer++] = 101;
                break;
            case 76:
                intStack[stackPointer++] = 19;
                break;
            case 77:
                intStack[stackPointer++] = 21;
                break;
            case 78:
                intStack[stackPointer++] = 45;
                break;
            case 79:
                intStack[stackPointer++] = 105;
                break;
            case 80:
                intStack[stackPointer++] = 55;
                break;
            case 81:
                // Pushes 1 and then 0, so 0 ends up on top.
                intStack[stackPointer++] = 1;
                intStack[stackPointer++] = 0;
                break;
            case 82:
                intStack[stackPointer++] = 97;
                break;
            case 83:
                intStack[stackPointer++] = 83;
                break;
            case 84:
                intStack[stackPointer++] = 0;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] / intStack[stackPointer];
                break;
            case 85:
                intStack[stackPointer++] = 75;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                break;
            case 86:
                intStack[stackPointer++] = 57;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                break;
            case 87:
                intStack[stackPointer++] = 93;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                break;
            case 88:
                intStack[stackPointer++] = 82;
                break;
            case 89:
                intStack[stackPointer++] = 51;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                break;
            case 90:
                intStack[stackPointer++] = 34;
                intStack[stackPointer++] = 0;
                break;
            case 91:
                intStack[stackPointer++] = 1;
                break;
            case 92:
                intStack[stackPointer++] = 101;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                break;
            case 93:
                intStack[stackPointer++] = 41;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                break;
            case 94:
                // Adds 11 in place without duplicating; opcode 97 adds the same constant and also
                // duplicates the result.
                intStack[stackPointer++] = 11;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                break;
            case 95:
                intStack[stackPointer++] = 119;
                break;
            case 96:
                intStack[stackPointer++] = 83;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                break;
            case 97:
                intStack[stackPointer++] = 11;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                break;
            case 98:
                intStack[stackPointer++] = 25;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                break;
            case 99:
                intStack[stackPointer++] = 85;
                break;
            case 100:
                intStack[stackPointer++] = 11;
                break;
            case 101:
                intStack[stackPointer++] = 121;
                break;
            case 102:
                intStack[stackPointer++] = 61;
                break;
            case 103:
                intStack[stackPointer++] = 49;
                break;
            case 104:
                intStack[stackPointer++] = 57;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                break;
            case 105:
                intStack[stackPointer++] = 31;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                break;
            case 106:
                intStack[stackPointer++] = 92;
                break;
            case 107:
                stackPointer--;
                // Divides the top two ints and then pops the quotient's index as an object slot,
                // so the depth falls by two. The quotient stays in intStack just above the new
                // top.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] / intStack[stackPointer];
                objectStack[--stackPointer] = null;
                break;
            case 108:
                intStack[stackPointer++] = 15;
                break;
            case 109:
                intStack[stackPointer++] = 66;
                break;
            case 110:
                intStack[stackPointer++] = 71;
                break;
            case 111:
                intStack[stackPointer++] = 61;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                break;
            case 112:
                intStack[stackPointer++] = 63;
                break;
            case 113:
                intStack[stackPointer++] = 25;
                break;
            case 114:
                intStack[stackPointer++] = 66;
                intStack[stackPointer++] = 0;
                break;
            case 115:
                intStack[stackPointer++] = 55;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                break;
            case 116:
                intStack[stackPointer++] = 109;
                break;
            case 117:
                intStack[stackPointer++] = 19;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                break;
            case 118:
                intStack[stackPointer++] = 3;
                break;
            case 119:
                intStack[stackPointer++] = 77;
                break;
            case 120:
                intStack[stackPointer++] = 65;
                break;
            case 121:
                intStack[stackPointer++] = 75;
                break;
            case 122:
                intStack[stackPointer++] = 54;
                break;
            case 123:
                intStack[stackPointer++] = 69;
                break;
            case 124:
                intStack[stackPointer++] = 96;
                break;
            case 125:
                intStack[stackPointer++] = 68;
                break;
            case 126:
                intStack[stackPointer++] = 97;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                break;
            case 127: {
                objectStack[stackPointer++] = null;
                Object value = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                intStack[stackPointer - 1] = ((int[]) value).length;
                objectStack[--stackPointer] = null;
                break;
            }
            case 128:
                intStack[stackPointer++] = 9;
                break;
            case 129:
                intStack[stackPointer++] = 13;
                break;
            case 130:
                intStack[stackPointer++] = 85;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                break;
            case 131:
                intStack[stackPointer++] = 99;
                break;
            case 132:
                intStack[stackPointer++] = 49;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                break;
            case 133:
                intStack[stackPointer++] = 36;
                break;
            case 134:
                intStack[stackPointer++] = 57;
                break;
            case 135:
                intStack[stackPointer++] = 85;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                break;
            case 136:
                intStack[stackPointer++] = 62;
                intStack[stackPointer++] = 0;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] / intStack[stackPointer];
                break;
            case 137:
                intStack[stackPointer++] = 24;
                break;
            case 138:
                intStack[stackPointer++] = 79;
                break;
            case 139:
                intStack[stackPointer++] = 95;
                break;
            case 140:
                intStack[stackPointer++] = 56;
                break;
            case 141:
                intStack[stackPointer++] = 113;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                break;
            case 142:
                intStack[stackPointer++] = 23;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                break;
            case 143:
                intStack[stackPointer++] = 55;
                intStack[stackPointer++] = 0;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] / intStack[stackPointer];
                break;
            case 144:
                intStack[stackPointer++] = 74;
                break;
            case 145:
                intStack[stackPointer++] = 113;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                break;
            case 146:
                intStack[stackPointer++] = 52;
                break;
            case 147:
                intStack[stackPointer++] = 77;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                break;
            case 148:
                intStack[stackPointer++] = 87;
                break;
            case 149:
                intStack[stackPointer++] = 32;
                break;
            case 150:
                intStack[stackPointer++] = 61;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                break;
            case 151:
                intStack[stackPointer++] = 103;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                break;
            case 152:
                intStack[stackPointer++] = 37;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                break;
            case 153:
                intStack[stackPointer++] = 29;
                intStack[stackPointer++] = 0;
                break;
            case 154:
                // Duplicates the top object, so both slots hold the same reference.
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                stackPointer++;
                break;
            case 155: {
                // Pops the top object into slot 9, replacing the second constructor argument.
                // Later reads of slot 9 by opcodes 193, 226, 258, 284 and 319 see this value.
                Object value = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[9] = value;
                break;
            }
            case 156:
                // Pushes two zero ints, growing the depth by two.
                intStack[stackPointer++] = 0;
                intStack[stackPointer++] = 0;
                break;
            case 157:
                stackPointer--;
                // Subtracts right from left: [10, 3] gives 7.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                break;
            case 158:
                intStack[stackPointer++] = 48;
                break;
            case 159:
                // Narrows the top int to an unsigned 16-bit char value: -1 becomes 65535 and 65537
                // becomes 1.
                intStack[stackPointer - 1] = (char) intStack[stackPointer - 1];
                break;
            case 160:
                intStack[stackPointer++] = 16;
                stackPointer--;
                // The arithmetic right shift by 16 keeps the sign: -65536 becomes -1 and 196608
                // becomes 3.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] >> intStack[stackPointer];
                break;
            case 161:
                stackPointer--;
                // Subtracts the top two ints and then pushes 13 above the difference, so the depth
                // is unchanged.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                intStack[stackPointer++] = 13;
                break;
            case 162:
                intStack[stackPointer++] = 16;
                stackPointer--;
                // [a, b] becomes a - (b >> 16): with a = 100 and b = 196608, b >> 16 is 3 and the
                // result is 97.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] >> intStack[stackPointer];
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                break;
            case 163:
                intStack[stackPointer++] = 8;
                stackPointer--;
                // Arithmetic right shift by 8 in place: 4660 becomes 18.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] >> intStack[stackPointer];
                break;
            case 164:
                // Reads the long at the cursor into longResult and advances the cursor; this needs
                // opcode 2 to have run first.
                longResult = longStack[pc++];
                break;
            case 165:
                // Pushes a long zero; the int array at that index keeps whatever value it already
                // held.
                longStack[stackPointer++] = 0L;
                break;
            case 166:
                stackPointer--;
                // Subtracts the top two ints, then pushes 8 and 0 above the difference, so the
                // depth grows by one.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                intStack[stackPointer++] = 8;
                intStack[stackPointer++] = 0;
                break;
            case 167:
                // Reads the float at the cursor into floatResult and advances the cursor, just as
                // opcode 164 does for longs.
                floatResult = floatStack[pc++];
                break;
            case 168:
                // Pushes two float zeros, growing the depth by two.
                floatStack[stackPointer++] = 0.0F;
                floatStack[stackPointer++] = 0.0F;
                break;
            case 169: {
                // Compares the top float with 0.0f and subtracts the comparison value from the int
                // below: [i = 5, f = -2.5] gives 5 - (-1) = 6. NaN is neither greater nor equal,
                // so it counts as -1.
                floatStack[stackPointer++] = 0.0F;
                stackPointer--;
                float left = floatStack[stackPointer - 1];
                float right = floatStack[stackPointer];
                intStack[stackPointer - 1] = left > right ? 1 : left == right ? 0 : -1;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                break;
            }
            case 170:
                // Pushes the literal 282.
                intStack[stackPointer++] = 282;
                break;
            case 171:
                stackPointer--;
                // Adds the top two ints and narrows the sum to char: [65535, 2] gives 65537, which
                // becomes 1.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer - 1] = (char) intStack[stackPointer - 1];
                break;
            case 172:
                // Pushes int 40 and then long 0L at the next index, so the two values sit in
                // different arrays at adjacent slots.
                intStack[stackPointer++] = 40;
                longStack[stackPointer++] = 0L;
                break;
            case 173:
                stackPointer--;
                // Adds the top two ints and then pushes 8 above the sum.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer++] = 8;
                break;
            case 174:
                intStack[stackPointer++] = 16;
                break;
            case 175:
                stackPointer--;
                // [a, b, s] becomes a - (b >> s). Java uses only the low five bits of s, so s = 33
                // shifts by 1.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] >> intStack[stackPointer];
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                break;
            case 176:
                stackPointer--;
                // Shifts the second int right by the popped top int, keeping the sign.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] >> intStack[stackPointer];
                break;
            case 177:
                intStack[stackPointer++] = 72;
                break;
            case 178:
                intStack[stackPointer++] = 8;
                stackPointer--;
                // [a, b] becomes a - (b >> 8): with a = 10 and b = 512, the result is 8.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] >> intStack[stackPointer];
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                break;
            case 179:
                intStack[stackPointer++] = 48;
                // Pushes 48, 0 and 0, growing the depth by three.
                intStack[stackPointer++] = 0;
                intStack[stackPointer++] = 0;
                break;
            case 180:
                stackPointer--;
                // Subtracts and then narrows to char: [0, 1] gives -1, stored as 65535.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                intStack[stackPointer - 1] = (char) intStack[stackPointer - 1];
                break;
            case 181:
                intStack[stackPointer++] = 106;
                break;
            case 182:
                intStack[stackPointer++] = 16;
                stackPointer--;
                // [a, b] becomes a + (b >> 16): with a = 1 and b = 131072, the result is 3.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] >> intStack[stackPointer];
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                break;
            case 183:
                stackPointer--;
                // Shifts and then narrows to char: [-1, 4] gives -1 >> 4 = -1, stored as 65535.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] >> intStack[stackPointer];
                intStack[stackPointer - 1] = (char) intStack[stackPointer - 1];
                break;
            case 184:
                intStack[stackPointer++] = 117;
                break;
            case 185:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                // Subtracts the top two ints and then pushes 17 above the difference.
                intStack[stackPointer++] = 17;
                break;
            case 186:
                // Pushes a float zero, typically as the right operand of a later float comparison.
                floatStack[stackPointer++] = 0.0F;
                break;
            case 187: {
                stackPointer--;
                // For [i, f1, f2], compares f1 with f2 (1, 0 or -1, with NaN giving -1), subtracts
                // that from i and narrows to char. With i = 0 and f1 > f2, the result is 0 - 1 =
                // -1, stored as 65535.
                float left = floatStack[stackPointer - 1];
                float right = floatStack[stackPointer];
                intStack[stackPointer - 1] = left > right ? 1 : left == right ? 0 : -1;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                intStack[stackPointer - 1] = (char) intStack[stackPointer - 1];
                break;
            }
            case 188:
                // Pushes 135, 0 and 0, growing the depth by three.
                intStack[stackPointer++] = 135;
                intStack[stackPointer++] = 0;
                intStack[stackPointer++] = 0;
                break;
            case 189:
                stackPointer--;
                // Subtracts the top two ints and then pushes 10 above the difference.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                intStack[stackPointer++] = 10;
                break;
            case 190:
                stackPointer--;
                // Adds the top two ints and then pushes 25873 above the sum.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer++] = 25873;
                break;
            case 191:
                intStack[stackPointer++] = 144;
                break;
            case 192:
                stackPointer--;
                // Adds the top two ints and then pushes -34 above the sum.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer++] = -34;
                break;
            case 193:
                // Pushes slot 9 and then slot 8, so slot 8's reference ends on top. With the
                // one-argument constructor, slot 9 is null unless opcode 155 has filled it.
                objectStack[stackPointer++] = objectStack[9];
                objectStack[stackPointer++] = objectStack[8];
                break;
            case 194:
                intStack[stackPointer++] = 157;
                break;
            case 195:
                intStack[stackPointer++] = 48;
                intStack[stackPointer++] = 0;
                break;
            case 196:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                intStack[stackPointer++] = 15;
                break;
            case 197:
                intStack[stackPointer++] = 173;
                break;
            case 198:
                // Pushes the current longOperand onto the long array.
                longStack[stackPointer++] = longOperand;
                break;
            case 199:
                intStack[stackPointer++] = 12;
                break;
            case 200: {
                // For [i, l1, l2], adds the long comparison value (-1, 0 or 1) to i: with i = 10
                // and l1 < l2, the result is 9.
                stackPointer--;
                long left = longStack[stackPointer - 1];
                long right = longStack[stackPointer];
                intStack[stackPointer - 1] = left < right ? -1 : left == right ? 0 : 1;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                break;
            }
            case 201:
                intStack[stackPointer++] = 186;
                break;
            case 202:
                stackPointer--;
                // Subtracts the top two ints, then pushes 11 and 0, growing the depth by one.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                intStack[stackPointer++] = 11;
                intStack[stackPointer++] = 0;
                break;
            case 203: {
                // Compares the top two longs in place, so the two long slots become a single int
                // slot holding -1, 0 or 1.
                stackPointer--;
                long left = longStack[stackPointer - 1];
                long right = longStack[stackPointer];
                intStack[stackPointer - 1] = left < right ? -1 : left == right ? 0 : 1;
                break;
            }
            case 204:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                // Subtracts the top two ints and then pushes 1 above the difference.
                intStack[stackPointer++] = 1;
                break;
            case 205:
                intStack[stackPointer++] = 197;
                break;
            case 206:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                intStack[stackPointer++] = 9;
                intStack[stackPointer++] = 0;
                break;
            case 207:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                intStack[stackPointer++] = 25499;
                break;
            case 208:
                // Narrows to a signed byte: 200 becomes -56 and 255 becomes -1.
                intStack[stackPointer - 1] = (byte) intStack[stackPointer - 1];
                break;
            case 209:
                intStack[stackPointer++] = 206;
                intStack[stackPointer++] = 0;
                break;
            case 210:
                intStack[stackPointer++] = 32215;
                break;
            case 211:
                intStack[stackPointer++] = 218;
                break;
            case 212:
                intStack[stackPointer++] = 15;
                intStack[stackPointer++] = 0;
                break;
            case 213:
                intStack[stackPointer++] = 12844;
                break;
            case 214:
                intStack[stackPointer++] = 234;
                intStack[stackPointer++] = 0;
                break;
            case 215:
                intStack[stackPointer++] = 249;
                break;
            case 216: {
                // Compares two longs, adds the result to the int below, and then pushes 12 above
                // the sum.
                stackPointer--;
                long left = longStack[stackPointer - 1];
                long right = longStack[stackPointer];
                intStack[stackPointer - 1] = left < right ? -1 : left == right ? 0 : 1;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer++] = 12;
                break;
            }
            case 217:
                intStack[stackPointer++] = 259;
                break;
            case 218:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer++] = 9;
                break;
            case 219:
                intStack[stackPointer++] = 268;
                break;
            case 220:
                intStack[stackPointer++] = 10;
                break;
            case 221:
                // For [a, b], narrows b to a byte, adds it to a and pushes 0: [10, 200] gives
                // [-46, 0].
                intStack[stackPointer - 1] = (byte) intStack[stackPointer - 1];
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer++] = 0;
                break;
            case 222:
                intStack[stackPointer++] = 277;
                break;
            case 223:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer++] = 14;
                break;
            case 224:
                intStack[stackPointer++] = 8;
                stackPointer--;
                // [a, b] becomes a + (b >> 8): [1, 512] gives 3.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] >> intStack[stackPointer];
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                break;
            case 225: {
                // Compares the top float with 0.0f in place: 2.5 gives 1, and -0.0f gives 0
                // because -0.0f == 0.0f is true in Java.
                floatStack[stackPointer++] = 0.0F;
                stackPointer--;
                float left = floatStack[stackPointer - 1];
                float right = floatStack[stackPointer];
                intStack[stackPointer - 1] = left > right ? 1 : left == right ? 0 : -1;
                break;
            }
            case 226:
                // Replaces the top object with the reference in slot 9, leaving the depth
                // unchanged.
                objectStack[--stackPointer] = null;
                objectStack[stackPointer++] = objectStack[9];
                break;
            case 227:
                intStack[stackPointer++] = 291;
                // Pushes int 291 and then long 0L at the next index.
                longStack[stackPointer++] = 0L;
                break;
            case 228:
                stackPointer--;
                // Subtracts the top two ints, then pushes 18 and 0.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                intStack[stackPointer++] = 18;
                intStack[stackPointer++] = 0;
                break;
            case 229:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                // Subtracts the top two ints and then pushes 0 above the difference.
                intStack[stackPointer++] = 0;
                break;
            case 230:
                intStack[stackPointer++] = 309;
                break;
            case 231: {
                stackPointer--;
                // Compares two floats and subtracts the result from the int below; NaN on either
                // side gives -1, so the int goes up by one.
                float left = floatStack[stackPointer - 1];
                float right = floatStack[stackPointer];
                intStack[stackPointer - 1] = left > right ? 1 : left == right ? 0 : -1;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                break;
            }
            case 232:
                intStack[stackPointer++] = 26;
                intStack[stackPointer++] = 0;
                intStack[stackPointer++] = 0;
                break;
            case 233:
                intStack[stackPointer++] = 335;
                break;
            case 234:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer++] = 17;
                break;
            case 235: {
                stackPointer--;
                // Compares two floats and adds the result to the int below, so a greater-than
                // result adds 1.
                float left = floatStack[stackPointer - 1];
                float right = floatStack[stackPointer];
                intStack[stackPointer - 1] = left > right ? 1 : left == right ? 0 : -1;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                break;
            }
            case 236:
                intStack[stackPointer++] = 352;
                intStack[stackPointer++] = 0;
                break;
            case 237:
                // Pushes the current doubleOperand onto the double array.
                doubleStack[stackPointer++] = doubleOperand;
                break;
            case 238:
                // Pushes a double zero, typically as the right operand of opcode 239 or 266.
                doubleStack[stackPointer++] = 0.0;
                break;
            case 239: {
                stackPointer--;
                // Compares two doubles (NaN giving -1) and subtracts the result from the int
                // below: [4, 1.5, 1.5] gives 4.
                double left = doubleStack[stackPointer - 1];
                double right = doubleStack[stackPointer];
                intStack[stackPointer - 1] = left > right ? 1 : left == right ? 0 : -1;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                break;
            }
            case 240:
                intStack[stackPointer++] = 13;
                intStack[stackPointer++] = 0;
                break;
            case 241:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                // Subtracts the top two ints and then pushes 11748 above the difference.
                intStack[stackPointer++] = 11748;
                break;
            case 242:
                intStack[stackPointer++] = 365;
                break;
            case 243:
                // [a, b, s] becomes a + (b >> s): [1, 256, 4] gives 17.
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] >> intStack[stackPointer];
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                break;
            case 244:
                // Pushes 388, 0 and 0, growing the depth by three.
                intStack[stackPointer++] = 388;
                intStack[stackPointer++] = 0;
                intStack[stackPointer++] = 0;
                break;
            case 245:
                intStack[stackPointer++] = 409;
                break;
            case 246:
                intStack[stackPointer++] = 21;
                // Pushes int 21 and then long 0L at the next index.
                longStack[stackPointer++] = 0L;
                break;
            case 247:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                intStack[stackPointer++] = 14713;
                break;
            case 248:
                intStack[stackPointer++] = 430;
                break;
            case 249: {
                // Compares the top long with 0L in place: -5 gives -1, and 0 gives 0.
                longStack[stackPointer++] = 0L;
                stackPointer--;
                long left = longStack[stackPointer - 1];
                long right = longStack[stackPointer];
                intStack[stackPointer - 1] = left < right ? -1 : left == right ? 0 : 1;
                break;
            }
            case 250:
                stackPointer--;
                // Adds the top two ints and then pushes 1 above the sum.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer++] = 1;
                break;
            case 251:
                intStack[stackPointer++] = 442;
                // Pushes int 442 and then float 0.0f at the next index.
                floatStack[stackPointer++] = 0.0F;
                break;
            case 252: {
                stackPointer--;
                // Compares two floats, subtracts the result from the int below, and then pushes
                // 15.
                float left = floatStack[stackPointer - 1];
                float right = floatStack[stackPointer];
                intStack[stackPointer - 1] = left > right ? 1 : left == right ? 0 : -1;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                intStack[stackPointer++] = 15;
                break;
            }
            case 253:
                intStack[stackPointer++] = 458;
                break;
            case 254: {
                stackPointer--;
                // Compares two longs and subtracts the result from the int below: [3, 2L, 9L]
                // gives 3 - (-1) = 4.
                long left = longStack[stackPointer - 1];
                long right = longStack[stackPointer];
                intStack[stackPointer - 1] = left < right ? -1 : left == right ? 0 : 1;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                break;
            }
            case 255:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                // Subtracts the top two ints and then pushes 18919 above the difference.
                intStack[stackPointer++] = 18919;
                break;
            case 256:
                intStack[stackPointer++] = 468;
                intStack[stackPointer++] = 0;
                break;
            case 257:
                intStack[stackPointer++] = 480;
                break;
            case 258:
                // Replaces the top object with slot 9 and pushes slot 8 above it, so the depth
                // grows by one.
                objectStack[--stackPointer] = null;
                objectStack[stackPointer++] = objectStack[9];
                objectStack[stackPointer++] = objectStack[8];
                break;
            case 259:
                intStack[stackPointer++] = 497;
                break;
            case 260:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                intStack[stackPointer++] = 20;
                break;
            case 261:
                intStack[stackPointer++] = 4989;
                break;
            case 262:
                intStack[stackPointer++] = 22;
                stackPointer--;
                // Arithmetic right shift of the top int by 22 in place.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] >> intStack[stackPointer];
                break;
            case 263:
                intStack[stackPointer++] = 517;
                break;
            case 264:
                // Pushes three zero ints, growing the depth by three.
                intStack[stackPointer++] = 0;
                intStack[stackPointer++] = 0;
                intStack[stackPointer++] = 0;
                break;
            case 265:
                intStack[stackPointer++] = 8;
                intStack[stackPointer++] = 0;
                break;
            case 266: {
                stackPointer--;
                // Compares two doubles, adds the result to the int below, and then pushes 5629.
                double left = doubleStack[stackPointer - 1];
                double right = doubleStack[stackPointer];
                intStack[stackPointer - 1] = left > right ? 1 : left == right ? 0 : -1;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer++] = 5629;
                break;
            }
            case 267:
                intStack[stackPointer++] = 525;
                // Pushes int 525 and then long 0L at the next index.
                longStack[stackPointer++] = 0L;
                break;
            case 268:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                // Subtracts the top two ints, then pushes -1 and 0.
                intStack[stackPointer++] = -1;
                intStack[stackPointer++] = 0;
                break;
            case 269:
                intStack[stackPointer++] = 539;
                break;
            case 270:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                // Adds the top two ints, then pushes 6276 and 0.
                intStack[stackPointer++] = 6276;
                intStack[stackPointer++] = 0;
                break;
            case 271:
                intStack[stackPointer++] = 548;
                break;
            case 272:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                // Adds the top two ints and then pushes -1 above the sum.
                intStack[stackPointer++] = -1;
                break;
            case 273:
                intStack[stackPointer++] = 559;
                break;
            case 274: {
                // Compares the top long with 0L and subtracts the sign from the int below: [7, 5L]
                // gives 7 - 1 = 6.
                longStack[stackPointer++] = 0L;
                stackPointer--;
                long left = longStack[stackPointer - 1];
                long right = longStack[stackPointer];
                intStack[stackPointer - 1] = left < right ? -1 : left == right ? 0 : 1;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                break;
            }
            case 275:
                intStack[stackPointer++] = 568;
                break;
            case 276:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                // Subtracts the top two ints and then pushes 12 above the difference.
                intStack[stackPointer++] = 12;
                break;
            case 277:
                intStack[stackPointer++] = 582;
                break;
            case 278:
                intStack[stackPointer++] = 24134;
                break;
            case 279:
                intStack[stackPointer++] = 595;
                break;
            case 280:
                intStack[stackPointer++] = 614;
                break;
            case 281:
                intStack[stackPointer++] = 14;
                break;
            case 282:
                intStack[stackPointer++] = 629;
                break;
            case 283:
                intStack[stackPointer++] = -1;
                break;
            case 284:
                // Pushes the reference in slot 9 and then int 641 at the next index, growing the
                // depth by two.
                objectStack[stackPointer++] = objectStack[9];
                intStack[stackPointer++] = 641;
                break;
            case 285:
                intStack[stackPointer++] = 7;
                break;
            case 286:
                intStack[stackPointer++] = 649;
                break;
            case 287:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                // Subtracts the top two ints and then pushes 9 above the difference.
                intStack[stackPointer++] = 9;
                break;
            case 288:
                intStack[stackPointer++] = 658;
                break;
            case 289:
                intStack[stackPointer++] = 4405;
                break;
            case 290:
                intStack[stackPointer++] = 664;
                break;
            case 291:
                stackPointer--;
                // Adds the top two ints, then pushes 13 and 0.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer++] = 13;
                intStack[stackPointer++] = 0;
                break;
            case 292:
                intStack[stackPointer++] = 5703;
                break;
            case 293:
                intStack[stackPointer++] = 677;
                break;
            case 294: {
                stackPointer--;
                float left = floatStack[stackPointer - 1];
                float right = floatStack[stackPointer];
                // Compares two floats, adds the result to the int below, and then pushes 10.
                intStack[stackPointer - 1] = left > right ? 1 : left == right ? 0 : -1;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer++] = 10;
                break;
            }
            case 295:
                intStack[stackPointer++] = 686;
                intStack[stackPointer++] = 0;
                break;
            case 296:
                intStack[stackPointer++] = 693;
                break;
            case 297:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                // Adds the top two ints and then pushes 18 above the sum.
                intStack[stackPointer++] = 18;
                break;
            case 298:
                intStack[stackPointer++] = 15291;
                break;
            case 299:
                intStack[stackPointer++] = 711;
                break;
            case 300:
                intStack[stackPointer++] = 17;
                break;
            case 301:
                intStack[stackPointer++] = 12174;
                intStack[stackPointer++] = 0;
                break;
            case 302: {
                stackPointer--;
                float left = floatStack[stackPointer - 1];
                float right = floatStack[stackPointer];
                // Compares the top two floats in place, so the two float slots become one int slot
                // holding 1, 0 or -1.
                intStack[stackPointer - 1] = left > right ? 1 : left == right ? 0 : -1;
                break;
            }
            case 303:
                intStack[stackPointer++] = 728;
                intStack[stackPointer++] = 0;
                intStack[stackPointer++] = 0;
                break;
            case 304:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer++] = 10;
                break;
            case 305:
                intStack[stackPointer++] = 739;
                break;
            case 306: {
                stackPointer--;
                float left = floatStack[stackPointer - 1];
                float right = floatStack[stackPointer];
                // Compares two floats and then narrows to char, so a less-than or NaN result is
                // stored as 65535 rather than -1.
                intStack[stackPointer - 1] = left > right ? 1 : left == right ? 0 : -1;
                intStack[stackPointer - 1] = (char) intStack[stackPointer - 1];
                break;
            }
            case 307:
                intStack[stackPointer++] = 41;
                break;
            case 308:
                stackPointer--;
                // Multiplies the top two ints and then pushes the slot 8 reference at the next
                // index, so the product stays directly below it.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] * intStack[stackPointer];
                objectStack[stackPointer++] = objectStack[8];
                break;
            case 309:
                stackPointer--;
                // Multiplication wraps on overflow: 65536 * 65536 gives 0.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] * intStack[stackPointer];
                break;
            case 310:
                intStack[stackPointer++] = 31;
                stackPointer--;
                // Multiplies the top int by 31 and then pushes the slot 8 reference above the
                // product.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] * intStack[stackPointer];
                objectStack[stackPointer++] = objectStack[8];
                break;
            case 311:
                stackPointer--;
                // Adds the top two ints and then pushes 31 above the sum, ready for a multiply
                // such as opcode 309.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer++] = 31;
                break;
            case 312:
                stackPointer--;
                // Adds and then multiplies by 31: [2, 3] gives 155.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer++] = 31;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] * intStack[stackPointer];
                break;
            case 313:
                // Pops an object slot and pushes int 1 at the same index, so the depth is
                // unchanged but the slot now holds an int.
                objectStack[--stackPointer] = null;
                intStack[stackPointer++] = 1;
                break;
            case 314:
                // Multiplies the top int by 31 in place: 7 becomes 217.
                intStack[stackPointer++] = 31;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] * intStack[stackPointer];
                break;
            case 315: {
                // Pops the top object and sets flag to 1 only when it was null.
                Object value = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                flag = (value == null) ? 1 : 0;
                break;
            }
            case 316:
                intStack[stackPointer++] = 5;
                break;
            case 317:
                intStack[stackPointer++] = 105;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                break;
            case 318:
                intStack[stackPointer++] = 37;
                break;
            case 319:
                objectStack[stackPointer++] = objectStack[9];
                break;
            case 320: {
                // Pops two objects and sets flag to 1 only when both slots hold the same reference
                // or both are null. Equal but distinct objects give 0 because == is used, not
                // equals.
                stackPointer -= 2;
                Object first = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                Object second = objectStack[stackPointer + 1];
                objectStack[stackPointer + 1] = null;
                flag = (first == second) ? 1 : 0;
                break;
            }
            case 321:
                // Pops two ints and sets flag to 1 when they differ, 0 when equal; neither int
                // slot is cleared.
                stackPointer -= 2;
                flag = (intStack[stackPointer] == intStack[stackPointer + 1]) ? 0 : 1;
                break;
            case 322:
                intStack[stackPointer++] = 45;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                break;
            case 323:
                // Adds 3 to the top int and duplicates the sum, growing the depth by one.
                intStack[stackPointer++] = 3;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                break;
            case 324:
                intStack[stackPointer++] = 4;
                break;
            case 325:
                intStack[stackPointer++] = 50;
                break;
            case 326:
                intStack[stackPointer++] = 46;
                break;
            default:
                // An unknown opcode changes nothing and is returned as is. Opcode 0 also lands
                // here and returns 0, the same value a handled opcode returns.
                return input;
        }
        return 0;
    }

    /**
     * Stores the two arguments in object slots 8 and 9, where opcodes such as 1, 193, 258 and 319
     * reload them. The stack starts empty at index 0.
     */
    public InternalReaderinitReader1(Object input1, Object input2) {
        objectStack[8] = input1;
        objectStack[9] = input2;
        this.stackPointer = 0;
        // With pc at -1, any cursor read throws until opcode 2 sets pc.
        pc = -1;
    }

    /**
     * Leaves slot 9 null, so opcodes that push slot 9 push null until opcode 155 stores a value
     * there.
     */
    public InternalReaderinitReader1(Object input) {
        objectStack[8] = input;
        this.stackPointer = 0;
        pc = -1;
    }
}
