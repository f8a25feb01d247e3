/*
 * Interprets one integer opcode per call to execute against five typed arrays of eleven slots. All
 * five arrays share one stack pointer, stackTop, so a push to any of them advances the same index.
 * Callers set the public operand fields (objectOperand, intOperand, longOperand, doubleOperand)
 * before execute and read objectResult or intResult after it. Object slots 7 to 10 also act as
 * fixed registers: the constructors fill 7 and 8, and several opcodes load from or store to 7, 8,
 * 9 and 10. Opcode 2 sets programCounter as the base that opcodes 3 and 12 read upward from, so it
 * must run before them.
 */
package io.weldaria.softpos.library;

/**
 * Small stack machine: each call to {@link #execute(int)} runs one opcode against
 * typed value stacks that share a single stack pointer.
 */
public class getEnglishPaymentText {

    /**
     * Every typed array is indexed by the same stackTop, so an object stack deeper than seven
     * entries reaches the slots that opcodes also use as registers 7 to 10.
     */
    private final int[] intStack = new int[11];
    private final long[] longStack = new long[11];
    private final float[] floatStack = new float[11];
    private final double[] doubleStack = new double[11];
    private final Object[] objectStack = new Object[11];
    /**
     * Index of the next free slot: a push writes at stackTop and then increments it, and a pop
     * decrements it first; both constructors start it at 0.
     */
    private int stackTop;
    /**
     * Set only by opcode 2 and advanced by opcodes 3 and 12; both constructors start it at -1, so
     * it holds a usable index only after opcode 2.
     */
    private int programCounter;

    /** Runs one opcode; returns 0 when it is handled, otherwise the opcode itself. */
    public int execute(int instruction) {
        // Opcode 0 has no case and reaches default, which returns 0, the same value a handled
        // opcode returns.
        switch (instruction) {
            case 1:
                // Pushes register slot 7, which a constructor filled with its first argument.
                objectStack[stackTop++] = objectStack[7];
                break;
            case 2:
                // Sets both the stack pointer and programCounter to stackTop minus intOperand.
                // Opcodes 3 and 12 then read upward from that base.
                programCounter = stackTop -= intOperand;
                break;
            case 3:
                // Takes the object at the base and nulls its slot; for example, after opcode 2
                // with stackTop 5 and intOperand 2, successive calls read slots 3, then 4.
                objectResult = objectStack[programCounter++];
                objectStack[programCounter - 1] = null;
                break;
            case 4:
                objectStack[stackTop++] = objectOperand;
                break;
            case 5:
                // Pushes two ints, both 2.
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                break;
            case 6:
                // Pops the divisor, stores the remainder one slot lower, then pops again while
                // clearing that object slot, so two entries leave the stack and the remainder sits
                // just above the new top.
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                objectStack[--stackTop] = null;
                break;
            case 7:
                // Peeks rather than pops: the top object moves to objectResult and its slot is
                // nulled, but stackTop stays where it was.
                objectResult = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                break;
            case 8:
                break;
            case 9:
                intStack[stackTop++] = intOperand;
                break;
            case 10:
                // The constant is written above the top only as scratch: the top int gains 125 and
                // a copy of the sum is pushed, so a top of 3 becomes 128, 128.
                intStack[stackTop] = 125;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 11:
                // Reduces the top int modulo 128 in place; Java's % keeps the dividend's sign, so
                // -130 becomes -2, not 126.
                intStack[stackTop] = 128;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;
            case 12:
                // Unlike opcode 3, reads the int at the base without clearing it, then advances
                // the base.
                intResult = intStack[programCounter++];
                break;
            case 13:
                // Pops an int and reports 1 for any nonzero value; opcode 29 gives the inverse.
                intResult = intStack[--stackTop] == 0 ? 0 : 1;
                break;
            case 14:
                // Top int modulo 2 in place; a top of -3 yields -1.
                intStack[stackTop] = 2;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;
            case 15:
                objectStack[stackTop++] = null;
                break;
            case 16: {
                // The top object is cast to int[], so any other type throws ClassCastException;
                // its length replaces it in the int array at the same index, with stackTop
                // unchanged.
                Object array = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((int[]) array).length;
                break;
            }
            case 17:
                objectStack[--stackTop] = null;
                break;
            case 18:
                intResult = intStack[--stackTop];
                break;
            case 19:
                intStack[stackTop++] = 1;
                break;
            case 20:
                intStack[stackTop++] = 0;
                break;
            case 21:
                // Clears every object slot below stackTop and leaves objectOperand as the only
                // entry. If stackTop was above 7, the fixed register slots are cleared as well.
                for (int i = stackTop - 1; i >= 0; i--) objectStack[i] = null;
                stackTop = 1;
                objectStack[0] = objectOperand;
                break;
            case 22:
                intStack[stackTop++] = 2;
                break;
            case 23:
                intStack[stackTop++] = 61;
                break;
            case 24:
                // Java fixes the target index stackTop - 2 and reads the left operand before
                // --stackTop runs, so with [4, 6] and stackTop 2 the sum 10 lands in slot 0 and
                // stackTop becomes 1.
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[--stackTop];
                break;
            case 25:
                // Duplicates the top int and pushes 128 above it, turning [x] into [x, x, 128],
                // the shape opcode 26 consumes.
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop++] = 128;
                break;
            case 26:
                // Binary remainder using the same evaluation order as opcode 24: [300, 128]
                // becomes [44].
                intStack[stackTop - 2] = intStack[stackTop - 2] % intStack[--stackTop];
                break;
            case 27:
                // Same shape as opcode 10, adding 5 and pushing a copy of the sum.
                intStack[stackTop] = 5;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 28:
                intStack[stackTop++] = 128;
                break;
            case 29:
                intResult = intStack[--stackTop] != 0 ? 0 : 1;
                break;
            case 30:
                intStack[stackTop++] = 71;
                break;
            case 31:
                intStack[stackTop] = 87;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 32:
                intStack[stackTop++] = 66;
                break;
            case 33:
                intStack[stackTop] = 0;
                // divides by zero, so this always throws ArithmeticException
                intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
                objectStack[--stackTop] = null;
                break;
            case 34:
                intStack[stackTop++] = 77;
                break;
            case 35:
                intStack[stackTop++] = 54;
                break;
            case 36:
                // Duplicates the top object.
                objectStack[stackTop] = objectStack[stackTop - 1];
                stackTop++;
                break;
            case 37: {
                // Pops the top object into register slot 8, nulling the slot it came from.
                Object value = objectStack[--stackTop];
                objectStack[stackTop] = null;
                objectStack[8] = value;
                break;
            }
            case 38: {
                // Copies the top object into register slot 9 without popping it; the slot above
                // the top serves only as scratch and ends up null.
                objectStack[stackTop] = objectStack[stackTop - 1];
                Object copy = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[9] = copy;
                break;
            }
            case 39:
                intStack[stackTop++] = 9;
                intStack[stackTop++] = 0;
                break;
            case 40:
                intStack[stackTop++] = 20;
                break;
            case 41:
                intStack[stackTop++] = 6;
                break;
            case 42:
                // Arithmetic shift that keeps the sign; Java uses only the low five bits of the
                // count, so a count of 33 shifts by 1.
                intStack[stackTop - 2] = intStack[stackTop - 2] >> intStack[--stackTop];
                break;
            case 43:
                objectStack[stackTop - 1] = null;
                // Replaces the top object with register slot 9 while leaving stackTop unchanged.
                objectStack[stackTop - 1] = objectStack[9];
                break;
            case 44:
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 0;
                break;
            case 45:
                doubleStack[stackTop++] = doubleOperand;
                break;
            case 46:
                doubleStack[stackTop++] = 0.0;
                break;
            case 47:
                // Pushes 1, 0 or -1; when either value is NaN, neither > nor == holds, so the
                // result is -1.
                double d2 = doubleStack[--stackTop];
                double d1 = doubleStack[--stackTop];
                intStack[stackTop++] = d1 > d2 ? 1 : d1 == d2 ? 0 : -1;
                break;
            case 48:
                // Subtracts the top from the one beneath: [10, 3] becomes [7].
                intStack[stackTop - 2] = intStack[stackTop - 2] - intStack[--stackTop];
                break;
            case 49:
                objectStack[stackTop - 1] = null;
                objectStack[stackTop - 1] = objectStack[7];
                break;
            case 50:
                // Pops an object and reports 1 when it is non-null; opcode 75 gives the inverse.
                intResult = objectStack[--stackTop] == null ? 0 : 1;
                objectStack[stackTop] = null;
                break;
            case 51: {
                // Moves the top object into register slot 10 and puts register slot 9 in its
                // place.
                Object value = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                objectStack[10] = value;
                objectStack[stackTop - 1] = objectStack[9];
                break;
            }
            case 52:
                intStack[stackTop++] = 8;
                break;
            case 53:
                intStack[stackTop++] = 0;
                intStack[stackTop++] = 0;
                break;
            case 54:
                objectStack[stackTop++] = objectStack[10];
                break;
            case 55:
                objectStack[stackTop++] = objectStack[8];
                break;
            case 56:
                intStack[stackTop] = 2;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                objectStack[--stackTop] = null;
                break;
            case 57:
                intStack[stackTop++] = 111;
                break;
            case 58:
                // Adds the top two ints without popping and writes the sum into both slots: [2, 3]
                // becomes [5, 5].
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                intStack[stackTop - 1] = intStack[stackTop - 2];
                break;
            case 59: {
                Object value = objectStack[--stackTop];
                objectStack[stackTop] = null;
                objectStack[10] = value;
                break;
            }
            case 60:
                objectStack[stackTop++] = objectStack[9];
                break;
            case 61:
                intStack[stackTop++] = 91;
                intStack[stackTop++] = 1;
                intStack[stackTop++] = 1;
                break;
            case 62:
                intStack[stackTop++] = 31;
                break;
            case 63:
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 64:
                intStack[stackTop++] = 38;
                break;
            case 65:
                intStack[stackTop++] = 24;
                break;
            case 66:
                intStack[stackTop++] = 5;
                break;
            case 67:
                intStack[stackTop++] = 0;
                intStack[stackTop++] = 0;
                intStack[stackTop++] = 0;
                break;
            case 68:
                intStack[stackTop++] = 10;
                break;
            case 69:
                longStack[stackTop++] = longOperand;
                break;
            case 70:
                // Pushes 0L and pops it again so it becomes the right side of the comparison; the
                // long beneath is compared with zero, and its sign (-1, 0 or 1) is added into the
                // int below, so int 10 with long -7 gives 9 and the stack shrinks by one.
                longStack[stackTop++] = 0L;
                long l2 = longStack[--stackTop];
                long l1 = longStack[--stackTop];
                intStack[stackTop++] = l1 < l2 ? -1 : l1 == l2 ? 0 : 1;
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[--stackTop];
                break;
            case 71:
                intStack[stackTop++] = 41;
                break;
            case 72:
                intStack[stackTop] = 121;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 73:
                // Multiplies the top two ints; a product beyond int range wraps.
                intStack[stackTop - 2] = intStack[stackTop - 2] * intStack[--stackTop];
                break;
            case 74:
                // Adds the top two ints, then multiplies by 31 through a pushed constant: [2, 3]
                // becomes [155].
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[--stackTop];
                intStack[stackTop++] = 31;
                intStack[stackTop - 2] = intStack[stackTop - 2] * intStack[--stackTop];
                break;
            case 75:
                intResult = objectStack[--stackTop] != null ? 0 : 1;
                objectStack[stackTop] = null;
                break;
            case 76:
                // Copies the top int to intResult without popping it.
                intResult = intStack[stackTop - 1];
                break;
            case 77:
                intStack[stackTop++] = 107;
                break;
            case 78:
                // Combines opcodes 25 and 26: keeps the original and pushes its remainder, so
                // [300] becomes [300, 44].
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop++] = 128;
                intStack[stackTop - 2] = intStack[stackTop - 2] % intStack[--stackTop];
                break;
            case 79:
                intStack[stackTop++] = 49;
                break;
            case 80:
                // Unsigned shift fills with zeros: -1 shifted by 28 gives 15.
                intStack[stackTop - 2] = intStack[stackTop - 2] >>> intStack[--stackTop];
                break;
            case 81:
                // Same shift as opcode 80, then pushes 1.
                intStack[stackTop - 2] = intStack[stackTop - 2] >>> intStack[--stackTop];
                intStack[stackTop++] = 1;
                break;
            case 82:
                // Shifts the second int by the top without popping the count, and puts register
                // slot 7 in the object slot at the count's index.
                intStack[stackTop - 2] = intStack[stackTop - 2] >>> intStack[stackTop - 1];
                objectStack[stackTop - 1] = objectStack[7];
                break;
            case 83:
                // Adds 47 to the top int in place and, unlike opcode 10, pushes no copy; opcodes
                // 91 and 92 follow the same pattern with 81 and 121.
                intStack[stackTop] = 47;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            case 84:
                // Multiplies the top int by 3, then pops it and clears its object slot, so the
                // product stays just above the new top.
                intStack[stackTop] = 3;
                intStack[stackTop - 1] = intStack[stackTop - 1] * intStack[stackTop];
                objectStack[--stackTop] = null;
                break;
            case 85:
                intStack[stackTop++] = 15;
                break;
            case 86:
                intStack[stackTop++] = 78;
                break;
            case 87:
                // Pops two objects and reports 1 only when they are the same reference (== rather
                // than equals); both slots are nulled.
                Object o = objectStack[--stackTop];
                objectStack[stackTop] = null;
                intResult = o == objectStack[--stackTop] ? 1 : 0;
                objectStack[stackTop] = null;
                break;
            case 88:
                // Pushes register slot 7 and then slot 8, leaving slot 8's value on top.
                objectStack[stackTop++] = objectStack[7];
                objectStack[stackTop++] = objectStack[8];
                break;
            case 89: {
                // Stores the top object in register slot 8 and puts register slot 7 in its place.
                Object value = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                objectStack[8] = value;
                objectStack[stackTop - 1] = objectStack[7];
                break;
            }
            case 90:
                // Pushes 2 and 2 and then takes their remainder, which leaves a single 0 pushed.
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                intStack[stackTop - 2] = intStack[stackTop - 2] % intStack[--stackTop];
                break;
            case 91:
                intStack[stackTop] = 81;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            case 92:
                intStack[stackTop] = 121;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            case 93:
                intStack[stackTop] = 101;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 94:
                intStack[stackTop] = 119;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 95:
                intStack[stackTop++] = 70;
                break;
            case 96:
                intStack[stackTop++] = 62;
                break;
            case 97:
                intStack[stackTop++] = 75;
                break;
            case 98:
                intStack[stackTop++] = 5;
                break;
            default:
                return instruction;
        }
        return 0;
    }

    /**
     * Input for opcodes 4 and 21; set it before calling execute.
     */
    public Object objectOperand;
    /**
     * Written by opcodes 3 and 7.
     */
    public Object objectResult;
    /**
     * Pushed by opcode 9, and the number of entries opcode 2 drops.
     */
    public int intOperand;
    public long longOperand;
    public float floatRegister;
    public double doubleOperand;
    /**
     * Written by opcodes 12, 13, 18, 29, 50, 75, 76 and 87; any other opcode leaves the previous
     * value in place.
     */
    public int intResult;
    public float altFloatRegister;
    public double altDoubleRegister;
    public long altLongRegister;

    /**
     * Puts primary in register slot 7 and secondary in slot 8, which opcodes 1, 49, 55, 88 and 89
     * read.
     */
    public getEnglishPaymentText(Object primary, Object secondary) {
        objectStack[7] = primary;
        objectStack[8] = secondary;
        stackTop = 0;
        programCounter = -1;
    }

    /**
     * Leaves register slot 8 null, so opcodes 55 and 88 push null until opcode 37 or 89 stores
     * something there.
     */
    public getEnglishPaymentText(Object primary) {
        objectStack[7] = primary;
        stackTop = 0;
        programCounter = -1;
    }

}
