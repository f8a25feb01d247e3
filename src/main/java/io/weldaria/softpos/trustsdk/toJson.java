/*
 * Runs one instruction per call against parallel typed arrays that act as operand stacks and, at
 * fixed high indices, as argument slots filled by the constructors. A caller sets the public input
 * fields (operand, objectArg, longOperand) before calling execute and reads objectResult or
 * comparisonResult afterwards, so each call's inputs and outputs pass through shared instance
 * state rather than through parameters. Opcode 1 must run before opcodes 2 or 13, because those
 * read at programCounter, which every constructor leaves at -1. Every array holds 14 slots, so a
 * push with stackPointer at 14 throws ArrayIndexOutOfBoundsException.
 */
package io.weldaria.softpos.trustsdk;

/**
 * Small stack machine: each opcode works on typed operand stacks that share one stack pointer.
 * {@link #execute(int)} returns 0 for a handled opcode and the opcode itself otherwise.
 */
public class toJson {
    /**
     * Index of the next free slot. One counter serves every typed array, so an int pushed at slot
     * k and an object pushed at slot k both use index k, each in its own array.
     */
    private int stackPointer;
    /**
     * Read cursor that opcode 1 sets to the new stack top. Opcodes 2 and 13 read at it and advance
     * upward through the slots that opcode 1 dropped.
     */
    private int programCounter;

    /**
     * Index 12 also carries the int constructor argument, which opcodes 66 and 69 read, so pushing
     * an int onto slot 12 replaces it.
     */
    private final int[] intStack = new int[14];
    private final long[] longStack = new long[14];

    private final float[] floatStack = new float[14];

    private final double[] doubleStack = new double[14];

    /**
     * Indices 9 to 13 hold constructor arguments and the values that opcodes such as 33, 36, 68
     * and 70 park there. A push that reaches one of those indices overwrites the parked value.
     */
    private final Object[] objectStack = new Object[14];

    public float floatRegister;
    /**
     * Input that opcode 1 reads as the number of slots to drop and opcode 9 reads as the int to
     * push.
     */
    public int operand;

    /**
     * Input that opcode 3 pushes and opcode 26 places at slot 0.
     */
    public Object objectArg;

    /**
     * Output of opcodes 2 and 8, which move an object out of its slot and leave that slot null.
     */
    public Object objectResult;

    public float floatValue;

    /**
     * Output of the test opcodes. Most set 0 or 1, while opcodes 13, 23 and 89 copy a raw int from
     * the int stack.
     */
    public int comparisonResult;

    /**
     * Input that opcode 39 pushes onto the long stack.
     */
    public long longOperand;

    public long longValue;

    public double doubleOperand;

    public double doubleValue;

    /**
     * Most binary int opcodes lower stackPointer by one and write the result over the left operand
     * at top-2, so push a, push b, then the operation leaves one value.
     */
    public int execute(int opcode) {
        switch (opcode) {
            // Drops operand slots and points programCounter at the first dropped one, so later
            // opcode 2 or 13 calls read those slots bottom-up. For example, stackPointer 5 with
            // operand 2 sets both counters to 3, and two opcode 2 calls then yield slot 3 and then
            // slot 4.
            case 1:
                programCounter = stackPointer -= operand;
                return 0;
            // Reads at the cursor rather than the stack top and nulls the slot so the object is
            // not held after it is handed out. stackPointer is unchanged.
            case 2: {
                int index = programCounter++;
                Object value = objectStack[index];
                objectStack[index] = null;
                objectResult = value;
                return 0;
            }
            case 3:
                objectStack[stackPointer++] = objectArg;
                return 0;
            // Pushes the argument parked at slot 9 without removing it, so it can be pushed again
            // and again.
            case 4:
                objectStack[stackPointer++] = objectStack[9];
                return 0;
            case 5:
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 2;
                return 0;
            // Writes the remainder of the top two ints into slot top-2 and then drops both slots,
            // so the result sits just above the new top and is no longer on the stack. The object
            // slot at that index is nulled as well. Example: ints 7 and 3 put 1 in slot top-2, and
            // stackPointer ends two lower.
            case 6: {
                int top = stackPointer;
                stackPointer = top - 1;
                intStack[top - 2] = intStack[top - 2] % intStack[top - 1];
                stackPointer = top - 2;
                objectStack[top - 2] = null;
                return 0;
            }
            case 7:
                break;
            // Moves the top object into objectResult and nulls its slot but leaves stackPointer
            // where it was, so the next push goes above the emptied slot.
            case 8: {
                int top = stackPointer;
                Object value = objectStack[top - 1];
                objectStack[top - 1] = null;
                objectResult = value;
                break;
            }
            case 9:
                intStack[stackPointer++] = operand;
                return 0;
            case 10:
                intStack[stackPointer++] = 73;
                return 0;
            // Adds the top two ints into the lower slot. Java int addition wraps, so 2147483647
            // plus 1 gives -2147483648.
            case 11: {
                int top = stackPointer;
                stackPointer = top - 1;
                intStack[top - 2] = intStack[top - 2] + intStack[top - 1];
                return 0;
            }
            case 12: {
                int top = stackPointer;
                stackPointer = top + 1;
                intStack[top] = intStack[top - 1];
                return 0;
            }
            // Reads an int at programCounter and advances the cursor without touching
            // stackPointer. It consumes the slots dropped by opcode 1 in the same bottom-up order
            // as opcode 2.
            case 13:
                comparisonResult = intStack[programCounter++];
                return 0;
            // Replaces the top int with its remainder by 128, so 300 becomes 44. Java's remainder
            // keeps the dividend's sign, so -300 becomes -44.
            case 14: {
                int top = stackPointer;
                stackPointer = top + 1;
                intStack[top] = 128;
                stackPointer = top;
                intStack[top - 1] = intStack[top - 1] % intStack[top];
                return 0;
            }
            case 15:
                intStack[stackPointer++] = 2;
                return 0;
            // Pops an int and sets comparisonResult to 1 when the int is nonzero and 0 when it is
            // zero. Opcode 48 gives the inverse.
            case 16: {
                int top = --stackPointer;
                comparisonResult = intStack[top] == 0 ? 0 : 1;
                return 0;
            }
            // Plain remainder of the top two ints: 7 and 3 leave 1, with one fewer slot. A zero
            // divisor throws ArithmeticException.
            case 17: {
                int top = stackPointer;
                stackPointer = top - 1;
                intStack[top - 2] = intStack[top - 2] % intStack[top - 1];
                return 0;
            }
            case 18: {
                int top = stackPointer;
                stackPointer = top + 1;
                objectStack[top] = null;
                Object value = objectStack[top];
                objectStack[top] = null;
                intStack[top] = ((int[]) value).length;
                return 0;
            }
            // Pops an object and clears its slot so the array keeps no reference above the stack
            // top.
            case 19:
                objectStack[--stackPointer] = null;
                return 0;
            // Adds 55 to the top int in place, and stackPointer ends where it began.
            case 20: {
                int top = stackPointer;
                stackPointer = top + 1;
                intStack[top] = 55;
                stackPointer = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                return 0;
            }
            // Keeps the top int and pushes its remainder by 128 above it, so 300 leaves 300 and
            // 44, one slot higher.
            case 21: {
                int top = stackPointer;
                stackPointer = top + 1;
                intStack[top] = intStack[top - 1];
                stackPointer = top + 2;
                intStack[top + 1] = 128;
                stackPointer = top + 1;
                intStack[top] %= intStack[top + 1];
                return 0;
            }
            case 22: {
                int top = stackPointer;
                stackPointer = top + 1;
                intStack[top] = 2;
                stackPointer = top;
                intStack[top - 1] = intStack[top - 1] % intStack[top];
                return 0;
            }
            // Pops the top int into comparisonResult unchanged, unlike opcode 16, which reduces it
            // to 0 or 1.
            case 23:
                comparisonResult = intStack[--stackPointer];
                return 0;
            case 24:
                intStack[stackPointer++] = 83;
                return 0;
            case 25:
                intStack[stackPointer++] = 14;
                return 0;
            // Clears every object slot below stackPointer, then restarts the stack with objectArg
            // as its only entry. Slots at or above the old stackPointer keep their values, and
            // that includes parked slots 9 to 13 whenever stackPointer was lower than those
            // indices.
            case 26:
                for (int i = stackPointer - 1; i >= 0; i--) objectStack[i] = null;
                stackPointer = 1;
                objectStack[0] = objectArg;
                return 0;
            // Pushes 2, pushes 2, and reduces them with remainder, so the net effect is one new
            // int equal to 0.
            case 27: {
                int top = stackPointer;
                stackPointer = top + 1;
                intStack[top] = 2;
                stackPointer = top + 2;
                intStack[top + 1] = 2;
                stackPointer = top + 1;
                intStack[top] %= intStack[top + 1];
                return 0;
            }
            case 28: {
                int top = stackPointer;
                stackPointer = top + 1;
                intStack[top] = 83;
                stackPointer = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                return 0;
            }
            case 29:
                intStack[stackPointer++] = 128;
                return 0;
            case 30:
                objectStack[stackPointer++] = null;
                return 0;
            case 31:
                intStack[stackPointer++] = 9;
                return 0;
            case 32:
                intStack[stackPointer++] = 31;
                return 0;
            // Duplicates the top object, then pops the copy into slot 10 and the original into
            // slot 11. Both slots end up holding the same reference, and the stack is one lower
            // than before.
            case 33: {
                int top = stackPointer;
                stackPointer = top + 1;
                objectStack[top] = objectStack[top - 1];
                stackPointer = top;
                Object first = objectStack[top];
                objectStack[top] = null;
                objectStack[10] = first;
                stackPointer = top - 1;
                Object second = objectStack[top - 1];
                objectStack[top - 1] = null;
                objectStack[11] = second;
                return 0;
            }
            // Pops an object and sets comparisonResult to 1 when it is non-null and 0 when it is
            // null. Opcode 87 gives the inverse.
            case 34: {
                int top = --stackPointer;
                Object value = objectStack[top];
                objectStack[top] = null;
                comparisonResult = value == null ? 0 : 1;
                return 0;
            }
            case 35: {
                int top = stackPointer;
                stackPointer = top + 1;
                objectStack[top] = objectStack[top - 1];
                return 0;
            }
            // Pops the top object into slot 12, from where opcode 42 can push it back.
            case 36: {
                int top = --stackPointer;
                Object value = objectStack[top];
                objectStack[top] = null;
                objectStack[12] = value;
                return 0;
            }
            case 37:
                objectStack[stackPointer++] = objectStack[11];
                return 0;
            // Reserves two slots, a null object at the old top and the int 128 one above, so the
            // new top holds an int. Opcodes 44 and 51 do the same with 127 and 10.
            case 38: {
                int top = stackPointer;
                stackPointer = top + 1;
                objectStack[top] = null;
                stackPointer = top + 2;
                intStack[top + 1] = 128;
                return 0;
            }
            case 39:
                longStack[stackPointer++] = longOperand;
                return 0;
            case 40:
                longStack[stackPointer++] = 0L;
                return 0;
            // Compares the top two longs as Long.compare does, giving -1, 0 or 1, and subtracts
            // that result from the int three slots down, which is left on top. With int 5 under
            // longs 2 and 9, the comparison gives -1 and the int becomes 5 minus -1, which is 6.
            case 41: {
                int top = stackPointer;
                stackPointer = top - 1;
                long left = longStack[top - 2];
                long right = longStack[top - 1];
                intStack[top - 2] = left < right ? -1 : left == right ? 0 : 1;
                stackPointer = top - 2;
                intStack[top - 3] = intStack[top - 3] - intStack[top - 2];
                return 0;
            }
            case 42:
                objectStack[stackPointer++] = objectStack[12];
                return 0;
            // Parks the top object in slot 12 and puts slot 11's object in its place, so
            // stackPointer ends unchanged.
            case 43: {
                int top = stackPointer;
                stackPointer = top - 1;
                Object value = objectStack[top - 1];
                objectStack[top - 1] = null;
                objectStack[12] = value;
                stackPointer = top;
                objectStack[top - 1] = objectStack[11];
                return 0;
            }
            case 44: {
                int top = stackPointer;
                stackPointer = top + 1;
                objectStack[top] = null;
                stackPointer = top + 2;
                intStack[top + 1] = 127;
                return 0;
            }
            // Shifts the top int right by 16 with sign extension, so 0x12340000 becomes 0x1234 and
            // -65536 becomes -1.
            case 45: {
                int top = stackPointer;
                stackPointer = top + 1;
                intStack[top] = 16;
                stackPointer = top;
                intStack[top - 1] = intStack[top - 1] >> intStack[top];
                return 0;
            }
            case 46:
                objectStack[stackPointer++] = objectStack[10];
                return 0;
            case 47: {
                int top = stackPointer;
                stackPointer = top + 1;
                intStack[top] = 3;
                stackPointer = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                return 0;
            }
            // Pops an int and sets comparisonResult to 1 only when that int is zero.
            case 48: {
                int top = --stackPointer;
                comparisonResult = intStack[top] != 0 ? 0 : 1;
                return 0;
            }
            case 49:
                intStack[stackPointer++] = 41;
                return 0;
            // Adds the top two ints and duplicates the sum, so 4 and 5 become 9 and 9 with
            // stackPointer unchanged overall.
            case 50: {
                int top = stackPointer;
                stackPointer = top - 1;
                intStack[top - 2] = intStack[top - 2] + intStack[top - 1];
                stackPointer = top;
                intStack[top - 1] = intStack[top - 2];
                return 0;
            }
            case 51: {
                int top = stackPointer;
                stackPointer = top + 1;
                objectStack[top] = null;
                stackPointer = top + 2;
                intStack[top + 1] = 10;
                return 0;
            }
            case 52:
                intStack[stackPointer++] = 21;
                return 0;
            // Folds three ints with two remainders, computing a % (b % c). With 100, 17 and 10, it
            // takes 17 % 10 = 7 and then 100 % 7 = 2, leaving one slot.
            case 53: {
                int top = stackPointer;
                stackPointer = top - 1;
                intStack[top - 2] = intStack[top - 2] % intStack[top - 1];
                stackPointer = top - 2;
                intStack[top - 3] = intStack[top - 3] % intStack[top - 2];
                return 0;
            }
            case 54:
                intStack[stackPointer++] = 0;
                return 0;
            case 55:
                intStack[stackPointer++] = 1;
                return 0;
            // Replaces the top int with its remainder by 2, then drops that slot and nulls the
            // object at its index. The computed value is left just above the new top.
            case 56: {
                int top = stackPointer;
                stackPointer = top + 1;
                intStack[top] = 2;
                stackPointer = top;
                intStack[top - 1] = intStack[top - 1] % intStack[top];
                stackPointer = top - 1;
                objectStack[top - 1] = null;
                return 0;
            }
            case 57:
                intStack[stackPointer++] = 37;
                return 0;
            // Duplicates the top int and pushes 128 above it, which sets up the operands for a
            // following remainder such as opcode 17.
            case 58: {
                int top = stackPointer;
                stackPointer = top + 1;
                intStack[top] = intStack[top - 1];
                stackPointer = top + 2;
                intStack[top + 1] = 128;
                return 0;
            }
            // Adds 101 to the top int and duplicates the result, so 1 becomes 102 and 102. Opcodes
            // 60, 71, 90, 91 and 105 follow the same pattern with other constants.
            case 59: {
                int top = stackPointer;
                stackPointer = top + 1;
                intStack[top] = 101;
                stackPointer = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                stackPointer = top + 1;
                intStack[top] = intStack[top - 1];
                return 0;
            }
            case 60: {
                int top = stackPointer;
                stackPointer = top + 1;
                intStack[top] = 83;
                stackPointer = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                stackPointer = top + 1;
                intStack[top] = intStack[top - 1];
                return 0;
            }
            case 61:
                intStack[stackPointer++] = 99;
                return 0;
            // Pushes slot 10's object and then slot 11's, so slot 11's object ends on top.
            case 62: {
                int top = stackPointer;
                stackPointer = top + 1;
                objectStack[top] = objectStack[10];
                stackPointer = top + 2;
                objectStack[top + 1] = objectStack[11];
                return 0;
            }
            case 63: {
                int top = stackPointer;
                stackPointer = top + 1;
                intStack[top] = 119;
                stackPointer = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                return 0;
            }
            case 64:
                intStack[stackPointer++] = 7;
                return 0;
            case 65: {
                int top = stackPointer;
                stackPointer = top + 1;
                intStack[top] = 0;
                stackPointer = top;
                intStack[top - 1] = intStack[top - 1] / intStack[top];
                return 0;
            }
            // Pushes the int argument of the five-argument constructor. The other constructors
            // leave intStack[12] at 0 unless a push has reached that slot.
            case 66:
                intStack[stackPointer++] = intStack[12];
                return 0;
            // Bitwise AND of the top two ints, so 12 and 10 leave 8.
            case 67: {
                int top = stackPointer;
                stackPointer = top - 1;
                intStack[top - 2] = intStack[top - 2] & intStack[top - 1];
                return 0;
            }
            // Pops the top object into slot 10, replacing whatever a constructor or an earlier
            // opcode put there.
            case 68: {
                int top = --stackPointer;
                Object value = objectStack[top];
                objectStack[top] = null;
                objectStack[10] = value;
                return 0;
            }
            // Pushes intStack[12] masked with 2, giving 2 when bit 1 is set and 0 otherwise. An
            // input of 6 gives 2, and 5 gives 0.
            case 69: {
                int top = stackPointer;
                stackPointer = top + 1;
                intStack[top] = intStack[12];
                stackPointer = top + 2;
                intStack[top + 1] = 2;
                stackPointer = top + 1;
                intStack[top] &= intStack[top + 1];
                return 0;
            }
            case 70: {
                int top = --stackPointer;
                Object value = objectStack[top];
                objectStack[top] = null;
                objectStack[11] = value;
                return 0;
            }
            case 71: {
                int top = stackPointer;
                stackPointer = top + 1;
                intStack[top] = 21;
                stackPointer = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                stackPointer = top + 1;
                intStack[top] = intStack[top - 1];
                return 0;
            }
            case 72: {
                int top = stackPointer;
                stackPointer = top + 1;
                objectStack[top] = null;
                Object value = objectStack[top];
                objectStack[top] = null;
                intStack[top] = ((int[]) value).length;
                stackPointer = top;
                objectStack[top] = null;
                return 0;
            }
            case 73:
                intStack[stackPointer++] = 67;
                return 0;
            case 74:
                intStack[stackPointer++] = 65;
                return 0;
            case 75:
                intStack[stackPointer++] = 86;
                return 0;
            case 76:
                intStack[stackPointer++] = 59;
                return 0;
            case 77:
                intStack[stackPointer++] = 97;
                return 0;
            case 78:
                intStack[stackPointer++] = 10;
                return 0;
            case 79:
                intStack[stackPointer++] = 1;
                return 0;
            // Pushes two null object slots.
            case 80:
                objectStack[stackPointer++] = null;
                objectStack[stackPointer++] = null;
                return 0;
            case 81:
                intStack[stackPointer++] = 127;
                return 0;
            case 82:
                intStack[stackPointer++] = 16;
                return 0;
            // Shifts the lower int right by the top int with sign extension. Java uses only the
            // low five bits of the count, so a count of 33 shifts by 1.
            case 83: {
                int top = stackPointer;
                stackPointer = top - 1;
                intStack[top - 2] = intStack[top - 2] >> intStack[top - 1];
                return 0;
            }
            // Reserves three slots: two null objects and the int 126 on top.
            case 84: {
                int top = stackPointer;
                stackPointer = top + 1;
                objectStack[top] = null;
                stackPointer = top + 2;
                objectStack[top + 1] = null;
                stackPointer = top + 3;
                intStack[top + 2] = 126;
                return 0;
            }
            // Uses the same long comparison as opcode 41 but adds the result to the int below.
            // With int 5 under longs 2 and 9, the int becomes 4.
            case 85: {
                int top = stackPointer;
                stackPointer = top - 1;
                long left = longStack[top - 2];
                long right = longStack[top - 1];
                intStack[top - 2] = left < right ? -1 : left == right ? 0 : 1;
                stackPointer = top - 2;
                intStack[top - 3] = intStack[top - 3] + intStack[top - 2];
                return 0;
            }
            case 86: {
                int top = stackPointer;
                stackPointer = top + 1;
                intStack[top] = 9;
                stackPointer = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                return 0;
            }
            // Pops an object and sets comparisonResult to 1 only when that object was null.
            case 87: {
                int top = --stackPointer;
                Object value = objectStack[top];
                objectStack[top] = null;
                comparisonResult = value != null ? 0 : 1;
                return 0;
            }
            // Multiplies the top two ints with Java's wrapping arithmetic, so 65536 times 65536
            // gives 0.
            case 88: {
                int top = stackPointer;
                stackPointer = top - 1;
                intStack[top - 2] = intStack[top - 2] * intStack[top - 1];
                return 0;
            }
            // Copies the top int into comparisonResult without popping it, so the value stays on
            // the stack for later opcodes.
            case 89:
                comparisonResult = intStack[stackPointer - 1];
                return 0;
            case 90: {
                int top = stackPointer;
                stackPointer = top + 1;
                intStack[top] = 93;
                stackPointer = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                stackPointer = top + 1;
                intStack[top] = intStack[top - 1];
                return 0;
            }
            case 91: {
                int top = stackPointer;
                stackPointer = top + 1;
                intStack[top] = 31;
                stackPointer = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                stackPointer = top + 1;
                intStack[top] = intStack[top - 1];
                return 0;
            }
            case 92: {
                int top = stackPointer;
                stackPointer = top + 1;
                intStack[top] = 49;
                stackPointer = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                return 0;
            }
            case 93:
                intStack[stackPointer++] = 3;
                intStack[stackPointer++] = 3;
                return 0;
            // Subtracts the top int from the one below it, so 10 and 3 leave 7.
            case 94: {
                int top = stackPointer;
                stackPointer = top - 1;
                intStack[top - 2] = intStack[top - 2] - intStack[top - 1];
                return 0;
            }
            case 95:
                intStack[stackPointer++] = 80;
                return 0;
            case 96:
                intStack[stackPointer++] = 82;
                return 0;
            case 97:
                intStack[stackPointer++] = 54;
                return 0;
            case 98:
                intStack[stackPointer++] = 6;
                return 0;
            case 99:
                intStack[stackPointer++] = 19;
                return 0;
            // Pops two objects and sets comparisonResult to 1 only when both slots held the same
            // reference. It compares identity with ==, not equals, so two nulls count as the same.
            case 100: {
                int top = stackPointer;
                stackPointer = top - 2;
                Object obj1 = objectStack[top - 2];
                objectStack[top - 2] = null;
                Object obj2 = objectStack[top - 1];
                objectStack[top - 1] = null;
                comparisonResult = obj1 != obj2 ? 0 : 1;
                return 0;
            }
            // Parks the top object in slot 10 and replaces it with slot 9's object, so
            // stackPointer ends unchanged.
            case 101: {
                int top = stackPointer;
                stackPointer = top - 1;
                Object value = objectStack[top - 1];
                objectStack[top - 1] = null;
                objectStack[10] = value;
                stackPointer = top;
                objectStack[top - 1] = objectStack[9];
                return 0;
            }
            // Adds the top two ints, duplicates the sum and pushes 128 above it, so 4 and 5 become
            // 9, 9 and 128.
            case 102: {
                int top = stackPointer;
                stackPointer = top - 1;
                intStack[top - 2] = intStack[top - 2] + intStack[top - 1];
                stackPointer = top;
                intStack[top - 1] = intStack[top - 2];
                stackPointer = top + 1;
                intStack[top] = 128;
                return 0;
            }
            case 103: {
                int top = stackPointer;
                stackPointer = top + 1;
                intStack[top] = 85;
                stackPointer = top + 2;
                intStack[top + 1] = 0;
                stackPointer = top + 1;
                intStack[top] /= intStack[top + 1];
                return 0;
            }
            case 104: {
                int top = stackPointer;
                stackPointer = top + 1;
                intStack[top] = 7;
                stackPointer = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                return 0;
            }
            case 105: {
                int top = stackPointer;
                stackPointer = top + 1;
                intStack[top] = 63;
                stackPointer = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                stackPointer = top + 1;
                intStack[top] = intStack[top - 1];
                return 0;
            }
            case 106:
                intStack[stackPointer++] = 11;
                return 0;
            // Unknown opcodes change no state and are handed back, so the caller can tell them
            // apart from handled ones.
            default:
                return opcode;
        }
        // Only opcodes 7 and 8 get here, because they break instead of returning. Opcode 7 changes
        // nothing.
        return 0;
    }


    /**
     * Parks two arguments in object slots 9 and 10, which opcodes 4 and 46 push and opcode 101
     * reads, and starts with an empty stack.
     */
    public toJson(Object objectArg0, Object objectArg1) {
        objectStack[9] = objectArg0;
        objectStack[10] = objectArg1;
        stackPointer = 0;
        programCounter = -1;
    }

    /**
     * The only constructor that sets intStack[12], which opcodes 66 and 69 push. It also fills
     * object slots 9 to 11 and 13.
     */
    public toJson(Object objectArg0, Object objectArg1, Object objectArg2, int intArg3, Object objectArg4) {
        objectStack[9] = objectArg0;
        objectStack[10] = objectArg1;
        objectStack[11] = objectArg2;
        intStack[12] = intArg3;
        objectStack[13] = objectArg4;
        stackPointer = 0;
        programCounter = -1;
    }

    /**
     * Fills object slots 9 to 11, so opcodes 37 and 62 can push slot 11 without an earlier opcode
     * 33 or 70.
     */
    public toJson(Object objectArg0, Object objectArg1, Object objectArg2) {
        objectStack[9] = objectArg0;
        objectStack[10] = objectArg1;
        objectStack[11] = objectArg2;
        stackPointer = 0;
        programCounter = -1;
    }

    /**
     * Fills only slot 9. Slots 10 and 11 stay null until opcodes such as 33, 68 or 70 park values
     * there.
     */
    public toJson(Object objectArg0) {
        objectStack[9] = objectArg0;
        stackPointer = 0;
        programCounter = -1;
    }
}
