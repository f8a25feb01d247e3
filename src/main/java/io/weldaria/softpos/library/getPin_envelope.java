/*
 * Interprets numbered opcodes over a 14-slot frame held as five parallel typed arrays. Each
 * constructor fills some of the local slots from 7 upward and resets the operand stack. The caller
 * then passes opcodes to execute, which moves values between the stack, the locals and the public
 * fields. Values come in through input, count, longValue and floatValue, and results go out
 * through flag, accumulator and longAccumulator. Case 2 must run before the indexed reads of cases
 * 3, 13 and 52. The operand stack must stay below slot 7, or it overwrites the locals.
 */
package io.weldaria.softpos.library;

/**
 * Small stack machine: locals live in fixed slots of the stacks (7 and up),
 * the operand stack grows from slot 0.
 */
public class getPin_envelope {

    /**
     * The five arrays form one frame indexed in parallel: a slot index names the same position in
     * each array, and the opcode decides which array it uses. An int and an object can therefore
     * share an index without clashing. Slots 7, 8, 9 and 13 are object locals, 10 is a long local
     * and 12 is an int local, as the constructors fill them.
     */
    private final int intStack[] = new int[14];
    private final long longStack[] = new long[14];
    private final float floatStack[] = new float[14];
    private final double doubleStack[] = new double[14];
    private final Object objectStack[] = new Object[14];

    /**
     * Index of the next free operand slot, so the top value sits at stackTop - 1. Pushes write at
     * stackTop++. Binary opcodes decrement first and then read their operands at stackTop - 1 and
     * stackTop.
     */
    private int stackTop;

    /**
     * The public fields are the exchange with the caller. Opcodes read input, count, longValue and
     * floatValue to push values or pop a block. They write flag, accumulator and longAccumulator,
     * which the caller reads after execute returns.
     */
    public int flag;
    public Object input;
    public Object accumulator;
    public int count;
    public double doubleValue;
    public long longAccumulator;
    public float floatValue;
    public double doubleAccumulator;
    public float floatAccumulator;
    public long longValue;

    /**
     * Cursor for reading a popped block from the bottom up after case 2. The value -1 means no
     * block is open.
     */
    private int readIndex;

    /**
     * Fills object locals 7 and 8 only; slots 9, 10 and 12 keep their defaults of null or 0, so
     * opcodes 50, 53 and 57 then push null or 0.
     */
    public getPin_envelope(Object o, Object o2) {
        objectStack[7] = o;

        this.objectStack[8] = o2;
        stackTop = 0;
        readIndex = -1;
    }

    /**
     * Runs one instruction.
     *
     * @return 0 if the opcode was handled, otherwise the opcode itself
     */
    public int execute(int i) {
        // Each case is one opcode acting on the top of the operand stack; many cases fuse a
        // constant push with the arithmetic that consumes it. Opcodes outside 1 to 116 change
        // nothing and come back unchanged, so a nonzero return marks an unknown opcode. Opcode 0
        // returns 0, just as a handled opcode does.
        switch (i) {
            case 1: {
                objectStack[stackTop++] = this.
                        objectStack[7];
                return 0;
            }
            case 2: {
                // Pops count slots at once and points readIndex at the lowest of them, so cases 3,
                // 13 and 52 read them in push order. Example: with stackTop 5 and count 2,
                // stackTop becomes 3 and reads take slot 3, then slot 4.
                stackTop = stackTop - count;
                readIndex = stackTop;
                return 0;
            }
            case 3: {
                // Moves the object at readIndex into accumulator and nulls the slot so the frame
                // drops the reference, then advances the cursor.
                accumulator = objectStack[readIndex];
                objectStack[readIndex++] = null;
                return 0;
            }
            case 4: {
                objectStack[stackTop++] = input;
                return 0;
            }
            case 5: {
                intStack[stackTop++] = 2;
                return 0;
            }
            case 6: {
                stackTop = stackTop - 1;
                // Replaces the two top ints with the lower modulo the upper. The remainder takes
                // the sign of the dividend, so -7 over 2 leaves -1, and a zero divisor throws
                // ArithmeticException.
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];

                return 0;
            }
            case 7: {
                stackTop = stackTop - 1;
                objectStack[stackTop] = null;

                return 0;
            }
            case 8: {
                // Peeks the top object into accumulator and clears its slot, but leaves stackTop
                // where it was.
                accumulator = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;

                return 0;
            }
            case 9: {
                return 0;
            }
            case 10: {
                // Pushes the caller-supplied count as an int.
                intStack[stackTop++] = count;
                return 0;
            }
            case 11: {
                // Adds 57 to the top int in place; the constant is pushed and consumed at once, so
                // depth is unchanged and 10 becomes 67.
                intStack[stackTop++] = 57;
                stackTop = stackTop - 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];

                return 0;
            }
            case 12: {
                // the index is already incremented when the value is read
                intStack[stackTop++] =
                        intStack[stackTop - 2];
                // After the duplicate, 128 goes on top, leaving x, x, 128; running case 6 next
                // turns this into x, x % 128, the result case 25 gives in one step.
                intStack[stackTop++] = 128;
                return 0;
            }
            case 13: {
                // Reads the int at readIndex into flag and advances the cursor; like case 3, it
                // needs case 2 to have opened a block first.
                flag = intStack[readIndex++];
                return 0;
            }
            case 14: {
                stackTop = stackTop - 1;
                // Pops the top int and sets flag to 1 when it was zero and to 0 otherwise, the
                // inverse of case 41.
                flag = intStack[stackTop] != 0 ? 0
                        : 1;
                return 0;
            }
            case 15: {
                intStack[stackTop++] = 24;
                intStack[stackTop++] = 0;
                return 0;
            }
            case 16: {
                stackTop = stackTop - 1;
                // Integer division of the lower int by the upper, truncating toward zero: -7 / 2
                // gives -3. A zero divisor throws ArithmeticException.
                intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];

                return 0;
            }
            case 17: {
                intStack[stackTop++] = 73;
                stackTop = stackTop - 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];

                return 0;
            }
            case 18: {
                intStack[stackTop++] = 25;
                intStack[stackTop++] = 0;
                stackTop = stackTop - 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];

                return 0;
            }
            case 19: {
                // Pops the top int straight into flag, unlike case 97, which copies it and leaves
                // the stack as it was.
                flag = intStack[--stackTop];
                return 0;
            }
            case 20: {
                intStack[stackTop++] = 1;
                return 0;
            }
            case 21: {
                intStack[stackTop++] = 0;
                return 0;
            }
            case 22: {
                // Nulls every object slot from the current top down to 0 so no references linger,
                // then restarts the operand stack with input as its only entry. The int, long and
                // float slots keep stale values until later pushes overwrite them.
                for (int i6 = stackTop - 1; i6 >= 0; i6--) {
                    objectStack[i6] = null;
                }
                stackTop = 0;
                objectStack[stackTop++] = input;
                return 0;
            }
            case 23: {
                intStack[stackTop++] = 117;
                return 0;
            }
            case 24: {
                stackTop = stackTop - 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];

                return 0;
            }
            case 25: {
                // Duplicates the top int and reduces the copy modulo 128, leaving x and x % 128.
                // For 300 that is 300 and 44; for -5 it is -5 and -5, because the remainder keeps
                // the dividend's sign.
                intStack[stackTop++] =
                        intStack[stackTop - 2];
                intStack[stackTop++] = 128;
                stackTop = stackTop - 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];

                return 0;
            }
            case 26: {
                // Reduces the top int modulo 2 in place: 7 becomes 1 and -7 becomes -1.
                intStack[stackTop++] = 2;
                stackTop = stackTop - 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];

                return 0;
            }
            case 27: {
                // Adds 75 to the top int and duplicates the sum, so 10 becomes 85, 85. Cases 33,
                // 39, 55, 70, 98 and 112 follow the same pattern with other constants.
                intStack[stackTop++] = 75;
                stackTop = stackTop - 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];

                intStack[stackTop++] =
                        intStack[stackTop - 2];
                return 0;
            }
            case 28: {
                intStack[stackTop++] = 128;
                stackTop = stackTop - 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];

                return 0;
            }
            case 29: {
                // Pushes the caller-supplied longValue into the long array at the next slot.
                longStack[stackTop++] = longValue;
                return 0;
            }
            case 30: {
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                return 0;
            }
            case 31: {
                stackTop = stackTop - 1;
                // After the remainder, a second decrement drops the slot holding it and nulls that
                // slot's object entry. The remainder stays in intStack at index stackTop, just
                // above the new top.
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];

                objectStack[--stackTop] = null;
                return 0;
            }
            case 32: {
                // Copies the top long into longAccumulator without popping it.
                longAccumulator = longStack[stackTop - 1];
                return 0;
            }
            case 33: {
                intStack[stackTop++] = 119;
                stackTop = stackTop - 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];

                intStack[stackTop++] =
                        intStack[stackTop - 2];
                return 0;
            }
            case 34: {
                intStack[stackTop++] = 25;
                return 0;
            }
            case 35: {
                intStack[stackTop++] = 21;
                return 0;
            }
            case 36: {
                objectStack[stackTop++] = null;
                return 0;
            }
            case 37: {
                intStack[stackTop++] = 83;
                return 0;
            }
            case 38: {
                intStack[stackTop++] = 18;
                return 0;
            }
            case 39: {
                intStack[stackTop++] = 93;
                stackTop = stackTop - 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];

                intStack[stackTop++] =
                        intStack[stackTop - 2];
                return 0;
            }
            case 40: {
                intStack[stackTop++] = 128;
                return 0;
            }
            case 41: {
                stackTop = stackTop - 1;
                // Pops the top int and sets flag to 1 when it is nonzero, else 0.
                flag = intStack[stackTop] != 0 ? 1
                        : 0;
                return 0;
            }
            case 42: {
                intStack[stackTop++] = 123;
                return 0;
            }
            case 43: {
                intStack[stackTop++] = 25;
                intStack[stackTop++] = 0;
                return 0;
            }
            case 44: {
                stackTop = stackTop - 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];

                // As in case 31, the quotient is left at index stackTop, just above the new top,
                // and that slot's object entry is cleared.
                objectStack[--stackTop] = null;
                return 0;
            }
            case 45: {
                intStack[stackTop++] = 14;
                return 0;
            }
            case 46: {
                intStack[stackTop++] = 97;
                return 0;
            }
            case 47: {
                intStack[stackTop++] = 23;
                return 0;
            }
            case 48: {
                intStack[stackTop++] = 35;
                stackTop = stackTop - 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];

                return 0;
            }
            case 49: {
                objectStack[stackTop++] = this.
                        objectStack[8];
                return 0;
            }
            case 50: {
                objectStack[stackTop++] = this.
                        objectStack[9];
                return 0;
            }
            case 51: {
                // Pushes object locals 8 and 9 in that order, so local 9 ends on top.
                objectStack[stackTop++] = this.
                        objectStack[8];
                objectStack[stackTop++] = this.
                        objectStack[9];
                return 0;
            }
            case 52: {
                // Reads the long at readIndex into longAccumulator and advances the cursor; this
                // is the long counterpart of case 13.
                longAccumulator = longStack[readIndex++];
                return 0;
            }
            case 53: {
                // Pushes long local 10, which is 0 unless the four- or six-argument constructor or
                // case 63 has set it.
                longStack[stackTop++] =
                        longStack[10];
                return 0;
            }
            case 54: {
                // Computes 2 % 2 and leaves a single 0 on the stack.
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                stackTop = stackTop - 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];

                return 0;
            }
            case 55: {
                intStack[stackTop++] = 31;
                stackTop = stackTop - 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];

                intStack[stackTop++] =
                        intStack[stackTop - 2];
                return 0;
            }
            case 56: {
                objectStack[stackTop++] = null;
                Object array = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((int[]) array).length;
                stackTop = stackTop - 1;
                objectStack[stackTop] = null;
                return 0;
            }
            case 57: {
                // Pushes int local 12, which only the six-argument constructor sets; after the
                // other constructors it is 0.
                intStack[stackTop++] =
                        intStack[12];
                return 0;
            }
            case 58: {
                // Masks the top int to its lowest bit: 6 becomes 0 and 7 becomes 1.
                intStack[stackTop++] = 1;
                stackTop = stackTop - 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] & intStack[stackTop];

                return 0;
            }
            case 59: {
                // Pops the top object into object local 8, clearing the operand slot so the
                // reference lives only in the local.
                Object value = objectStack[--stackTop];
                objectStack[stackTop] = null;
                this.objectStack[8] = value;

                return 0;
            }
            case 60: {
                // Pushes bit 1 of int local 12 as 0 or 2, without shifting it down: with local 12
                // equal to 6 the result is 2. Case 62 does the same with mask 4, which gives 4 for
                // 6.
                intStack[stackTop++] =
                        intStack[12];
                intStack[stackTop++] = 2;
                stackTop = stackTop - 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] & intStack[stackTop];

                return 0;
            }
            case 61: {
                // Works like case 59 but stores into object local 9.
                Object value = objectStack[--stackTop];
                objectStack[stackTop] = null;
                this.objectStack[9] = value;

                return 0;
            }
            case 62: {
                intStack[stackTop++] =
                        intStack[12];
                intStack[stackTop++] = 4;
                stackTop = stackTop - 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] & intStack[stackTop];

                return 0;
            }
            case 63: {
                // Pops the top long into long local 10; the object entry at that operand slot is
                // left untouched, since the arrays are separate.
                longStack[10] = longStack[--stackTop];

                return 0;
            }
            case 64: {
                // Pushes object locals 7, 8 and 9 in order, taking three operand slots.
                objectStack[stackTop++] = this.
                        objectStack[7];
                objectStack[stackTop++] = this.
                        objectStack[8];
                objectStack[stackTop++] = this.
                        objectStack[9];
                return 0;
            }
            case 65: {
                intStack[stackTop++] = 59;
                return 0;
            }
            case 66: {
                // Replaces the top object, which must be an int array, with its length in the int
                // array at the same slot, so depth is unchanged. A null top throws
                // NullPointerException, and any other type throws ClassCastException.
                Object array = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((int[]) array).length;
                return 0;
            }
            case 67: {
                intStack[stackTop++] = 65;
                return 0;
            }
            case 68: {
                // Leaves the single int 2, the result of 4 / 2.
                intStack[stackTop++] = 4;
                intStack[stackTop++] = 2;
                stackTop = stackTop - 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];

                return 0;
            }
            case 69: {
                intStack[stackTop++] = 17;
                stackTop = stackTop - 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];

                return 0;
            }
            case 70: {
                intStack[stackTop++] = 21;
                stackTop = stackTop - 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];

                intStack[stackTop++] =
                        intStack[stackTop - 2];
                return 0;
            }
            case 71: {
                intStack[stackTop++] = 19;
                return 0;
            }
            case 72: {
                intStack[stackTop++] = 52;
                return 0;
            }
            case 73: {
                floatStack[stackTop++] = floatValue;
                return 0;
            }
            case 74: {
                intStack[stackTop++] = 22;
                stackTop = stackTop - 1;
                // Arithmetic right shift of the top int by 22, keeping the sign: 8388608 becomes 2
                // and -1 stays -1.
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];

                return 0;
            }
            case 75: {
                // Compares the top float with 0.0F and writes the result into the int slot at the
                // same index: 1 if greater, 0 if equal, and -1 if less or NaN. The char cast turns
                // -1 into 65535, so the results are 0, 1 or 65535.
                floatStack[stackTop++] = 0.0F;
                stackTop = stackTop - 1;
                float f = floatStack[stackTop - 1];
                float f2 = floatStack[stackTop];
                intStack[stackTop - 1] = f > f2 ? 1 : f == f2 ? 0 : -1;
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                return 0;
            }
            case 76: {
                intStack[stackTop++] = 31;
                return 0;
            }
            case 77: {
                intStack[stackTop++] = 16;
                stackTop = stackTop - 1;
                // Shifts the top int right by 16 with sign extension: -65536 becomes -1 and 131072
                // becomes 2.
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];

                return 0;
            }
            case 78: {
                stackTop = stackTop - 1;
                // Subtracts the upper int from the lower: 5 then 3 leaves 2.
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];

                return 0;
            }
            case 79: {
                intStack[stackTop++] = 16;
                return 0;
            }
            case 80: {
                stackTop = stackTop - 1;
                // Shifts the lower int right by the upper one. Java uses only the low five bits of
                // the count, so a count of 33 shifts by 1.
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];

                return 0;
            }
            case 81: {
                stackTop = stackTop - 1;
                // Subtracts as in case 78, then pushes 1.
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];

                intStack[stackTop++] = 1;
                return 0;
            }
            case 82: {
                longStack[stackTop++] = 0L;
                return 0;
            }
            case 83: {
                // Compares the two top longs into the int slot of the lower one as -1, 0 or 1,
                // then subtracts that result from the int beneath. Example: int 5 under longs 3
                // and 7 gives -1, and 5 - (-1) leaves 6. Three slots go in and one comes out.
                stackTop = stackTop - 1;
                long l = longStack[stackTop - 1];
                long l2 = longStack[stackTop];
                intStack[stackTop - 1] = l < l2 ? -1 : l == l2 ? 0 : 1;
                stackTop = stackTop - 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];

                return 0;
            }
            case 84: {
                // Truncates the top int to its low 16 bits as an unsigned char value, so -1
                // becomes 65535 and 70000 becomes 4464, then pushes 12.
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                intStack[stackTop++] = 12;
                return 0;
            }
            case 85: {
                intStack[stackTop++] = 44;
                return 0;
            }
            case 86: {
                intStack[stackTop++] = 48;
                return 0;
            }
            case 87: {
                intStack[stackTop++] = 0;
                intStack[stackTop++] = 0;
                return 0;
            }
            case 88: {
                intStack[stackTop++] = 17234;
                return 0;
            }
            case 89: {
                stackTop = stackTop - 1;
                // Subtracts, truncates the difference to 16 unsigned bits, then pushes 11: 3 minus
                // 5 gives -2, which is stored as 65534.
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];

                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                intStack[stackTop++] = 11;
                return 0;
            }
            case 90: {
                floatStack[stackTop++] = 0.0F;
                return 0;
            }
            case 91: {
                stackTop = stackTop - 1;
                // Compares the two top floats without the char cast of case 75, so -1 stays
                // negative. NaN on either side also yields -1.
                float f = floatStack[stackTop - 1];
                float f2 = floatStack[stackTop];
                intStack[stackTop - 1] = f > f2 ? 1 : f == f2 ? 0 : -1;
                return 0;
            }
            case 92: {
                intStack[stackTop++] = 41;
                return 0;
            }
            case 93: {
                intStack[stackTop++] = 2;
                stackTop = stackTop - 1;
                // Reduces the top int modulo 2, then drops that slot the same way case 31 does.
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];

                objectStack[--stackTop] = null;
                return 0;
            }
            case 94: {
                intStack[stackTop++] = 121;
                stackTop = stackTop - 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];

                return 0;
            }
            case 95: {
                stackTop = stackTop - 1;
                // Multiplies the two top ints; overflow wraps within 32 bits.
                intStack[stackTop - 1] = intStack[stackTop - 1] * intStack[stackTop];

                return 0;
            }
            case 96: {
                intStack[stackTop++] = 31;
                stackTop = stackTop - 1;
                // Multiplies the top int by 31: 3 becomes 93.
                intStack[stackTop - 1] = intStack[stackTop - 1] * intStack[stackTop];

                return 0;
            }
            case 97: {
                // Copies the top int into flag and leaves it on the stack.
                flag = intStack[stackTop - 1];
                return 0;
            }
            case 98: {
                intStack[stackTop++] = 123;
                stackTop = stackTop - 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];

                intStack[stackTop++] =
                        intStack[stackTop - 2];
                return 0;
            }
            case 99: {
                intStack[stackTop++] = 71;
                return 0;
            }
            case 100: {
                // Duplicates the top int, so 4 becomes 4, 4.
                intStack[stackTop++] =
                        intStack[stackTop - 2];
                return 0;
            }
            case 101: {
                intStack[stackTop++] = 29;
                return 0;
            }
            case 102: {
                stackTop = stackTop - 1;
                // Adds the two top ints, then pushes object local 7 into the object array at the
                // next slot, leaving the sum just below it in the int array.
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];

                objectStack[stackTop++] = objectStack[7];
                return 0;
            }
            case 103: {
                stackTop = stackTop - 1;
                // Shifts the lower int right by the upper, then takes the result modulo 22. A
                // negative value stays negative: -100 shifted by 1 gives -50, and -50 % 22 gives
                // -6.
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];

                intStack[stackTop++] = 22;
                stackTop = stackTop - 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];

                return 0;
            }
            case 104: {
                intStack[stackTop++] = 4;
                return 0;
            }
            case 105: {
                intStack[stackTop++] = 15;
                return 0;
            }
            case 106: {
                // Pops two objects and sets flag to 1 only when both are the same reference; equal
                // but distinct objects give 0. Both slots are nulled.
                stackTop = stackTop - 2;
                Object obj = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object other = objectStack[stackTop + 1];
                objectStack[stackTop + 1] = null;
                flag = obj == other ? 1
                        : 0;
                return 0;
            }
            case 107: {
                stackTop = stackTop - 1;
                // Compares the two top longs, lower against upper, and leaves -1, 0 or 1 in the
                // int array at the lower's slot: 3 against 7 gives -1.
                long l3 = longStack[stackTop - 1];
                long l4 = longStack[stackTop];
                intStack[stackTop - 1] = l3 < l4 ? -1 : l3 == l4 ? 0 : 1;
                return 0;
            }
            case 108: {
                intStack[stackTop++] = 61;
                return 0;
            }
            case 109: {
                stackTop = stackTop - 1;
                // Adds the two top ints, duplicates the sum and pushes 128, leaving x, x, 128 as
                // case 12 does.
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];

                intStack[stackTop++] = intStack[stackTop - 2];
                intStack[stackTop++] = 128;
                return 0;
            }
            case 110: {
                intStack[stackTop++] = 121;
                return 0;
            }
            case 111: {
                intStack[stackTop++] = 9;
                stackTop = stackTop - 1;
                // Adds 9 to the top int in place.
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];

                return 0;
            }
            case 112: {
                intStack[stackTop++] = 125;
                stackTop = stackTop - 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];

                intStack[stackTop++] =
                        intStack[stackTop - 2];
                return 0;
            }
            case 113: {
                intStack[stackTop++] = 51;
                return 0;
            }
            case 114: {
                intStack[stackTop++] = 8;
                return 0;
            }
            case 115: {
                intStack[stackTop++] = 9;
                return 0;
            }
            case 116: {
                intStack[stackTop++] = 80;
                return 0;
            }
        }
        return i;
    }

    /**
     * Fills only object local 7; every other local keeps its default.
     */
    public getPin_envelope(Object o) {
        objectStack[7] = o;

        stackTop = 0;
        readIndex = -1;
    }

    /**
     * This is the only constructor that sets int local 12, so the reads of cases 57, 60 and 62 see
     * a value other than 0 only when the object is built this way. It also sets object local 13.
     */
    public getPin_envelope(Object o, Object o2, Object o3, long l, int i, Object obj) {
        objectStack[7] = o;

        this.objectStack[8] = o2;
        this.objectStack[9] = o3;
        longStack[10] = l;
        intStack[12] = i;
        this.objectStack[13] = obj;
        stackTop = 0;
        readIndex = -1;
    }

    /**
     * Fills object locals 7 to 9 and long local 10, leaving int local 12 at 0.
     */
    public getPin_envelope(Object o, Object o2, Object o3, long l) {
        objectStack[7] = o;

        this.objectStack[8] = o2;
        this.objectStack[9] = o3;
        longStack[10] = l;
        stackTop = 0;
        readIndex = -1;
    }
}
