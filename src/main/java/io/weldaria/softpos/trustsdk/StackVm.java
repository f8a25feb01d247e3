/*
 * Interprets one opcode per call against five typed stacks of 11 slots each, which all share one
 * stack pointer. A value pushed at depth n goes into index n of its own array, and the other
 * arrays keep whatever they already hold at n. Opcodes read the public inputs intConst, longConst,
 * argument and doubleValue, and write results to accumulator, condFlag and longValue. Object slots
 * 9 and 10 start with the constructor arguments, which opcodes 1, 75 and 76 reach directly. Opcode
 * 2 must run before any opcode that reads through readPointer, because readPointer starts at -1
 * and reading there throws ArrayIndexOutOfBoundsException.
 */
package io.weldaria.softpos.trustsdk;

/**
 * Small stack interpreter. {@link #execute(int)} runs one opcode and returns 0,
 * or the opcode itself when it is not known.
 */
public class StackVm {
    /**
     * Receives the object taken by opcode 3 (at readPointer) or by opcode 8 (the top of the
     * stack).
     */
    public Object accumulator;
    /**
     * Pushed by opcode 4, and by opcode 24 after that opcode clears the object stack.
     */
    public Object argument;
    /**
     * Set to 0 or 1 by the test opcodes 14, 31, 67 and 74, or to a raw int by opcodes 13, 21 and
     * 68.
     */
    public int condFlag;
    /**
     * Opcode 2 uses this as the number of slots to drop, and opcode 10 pushes it as a value.
     */
    public int intConst;
    public double doubleConst;
    public long longConst;
    public float floatConst;

    /**
     * Written by opcode 44 from the slot at readPointer.
     */
    public long longValue;
    public float floatValue;
    /**
     * Pushed onto the double stack by opcode 47.
     */
    public double doubleValue;

    /**
     * Every array is indexed by the shared sp, so pushing past index 10 or popping below 0 throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[11];
    private final long[] longStack = new long[11];
    private final float[] floatStack = new float[11];
    private final double[] doubleStack = new double[11];
    // Slots 9 and 10 hold the constructor arguments.
    private final Object[] objectStack = new Object[11];

    private int sp;
    /**
     * Marks the start of a read window set by opcode 2; opcodes 3, 13 and 44 read at this index
     * and then move it up by one.
     */
    private int readPointer;

    public StackVm(Object first, Object second) {
        objectStack[9] = first;
        objectStack[10] = second;
        sp = 0;
        readPointer = -1;
    }

    /**
     * Slot 10 stays null with this constructor, so opcode 75 pushes null.
     */
    public StackVm(Object first) {
        objectStack[9] = first;
        sp = 0;
        readPointer = -1;
    }

    /**
     * Any opcode without a case reaches the default branch and is returned unchanged; opcode 9
     * does nothing and returns 0. Exceptions from a bad stack depth or an integer division by zero
     * reach the caller.
     */
    public int execute(int opcode) {
        switch (opcode) {
            case  1:
                objectStack[sp++] = objectStack[9];
                break;

            case  2:
                // Drops intConst slots and points readPointer at the first dropped slot. For
                // example, sp 5 with intConst 2 gives sp 3 and readPointer 3, so the two dropped
                // values can be read in the order they were pushed.
                sp -= intConst;
                readPointer = sp;
                break;

            case  3:
                accumulator = objectStack[readPointer];
                // Clears the slot as it is read, so the stack keeps no reference to the object.
                objectStack[readPointer++] = null;
                break;

            case  4:
                objectStack[sp++] = argument;
                break;

            case  5:
                intStack[sp++] = 2;
                intStack[sp++] = 2;
                break;

            case  6:
                --sp;
                intStack[sp - 1] %= intStack[sp];
                break;

            case  7:
                objectStack[--sp] = null;
                break;

            case  8:
                // Peeks rather than pops: sp does not change, and the top slot is left holding
                // null.
                accumulator = objectStack[sp - 1];
                objectStack[sp - 1] = null;
                break;

            case  9:
                break;

            case 10:
                intStack[sp++] = intConst;
                break;

            case 11:
                // Pushes 1, adds it to the value below, then duplicates the sum: [5] becomes [6,
                // 6].
                intStack[sp++] = 1;
                --sp;
                intStack[sp - 1] += intStack[sp];
                intStack[sp] = intStack[sp - 1];
                sp++;
                break;

            case 12:
                intStack[sp++] = 128;
                --sp;
                intStack[sp - 1] %= intStack[sp];
                break;

            case 13:
                // Reads the int at readPointer and moves the pointer up, without changing sp.
                condFlag = intStack[readPointer++];
                break;

            case 14:
                // Pops the top int and sets condFlag to 1 when it is nonzero.
                condFlag = (intStack[--sp] == 0) ? 0 : 1;
                break;

            case 15:
                intStack[sp++] = 2;
                --sp;
                intStack[sp - 1] %= intStack[sp];
                break;

            case 16:
                intStack[sp++] = 87;
                --sp;
                intStack[sp - 1] += intStack[sp];
                intStack[sp] = intStack[sp - 1];
                sp++;
                break;

            case 17:
                intStack[sp++] = 2;
                break;

            case 18:
                intStack[sp++] = 3;
                break;

            case 19:
                intStack[sp++] = 0;
                break;

            case 20:
                --sp;
                // Divides the second value by the top value, rounding toward zero; a zero divisor
                // throws ArithmeticException.
                intStack[sp - 1] /= intStack[sp];
                break;

            case 21:
                condFlag = intStack[--sp];
                break;

            case 22:
                intStack[sp++] = 0;
                break;

            case 23:
                intStack[sp++] = 1;
                break;

            case 24:
                // Clears object slots from sp-1 down to 0, then restarts the stack with argument
                // as its only entry. Primitive slots keep their old values.
                for (int i = sp - 1; i >= 0; --i) objectStack[i] = null;
                sp = 0;
                objectStack[sp++] = argument;
                break;

            case 25:
                // Leaves 2 and 0 on top, since 2 % 2 is 0.
                intStack[sp++] = 2;
                intStack[sp++] = 2;
                --sp;
                intStack[sp - 1] %= intStack[sp];
                break;

            case 26:
                intStack[sp++] = 21;
                break;

            case 27:
                --sp;
                intStack[sp - 1] += intStack[sp];
                break;

            case 28:
                // Duplicates the top and pushes 128: [x] becomes [x, x, 128].
                intStack[sp] = intStack[sp - 1];
                sp++;
                intStack[sp++] = 128;
                break;

            case 29:
                intStack[sp++] = 125;
                --sp;
                intStack[sp - 1] += intStack[sp];
                intStack[sp] = intStack[sp - 1];
                sp++;
                break;

            case 30:
                intStack[sp++] = 128;
                break;

            case 31:
                // The inverse of opcode 14: a popped zero gives 1 and anything else gives 0.
                condFlag = (intStack[--sp] == 0) ? 1 : 0;
                break;

            case 32:
                objectStack[sp++] = null;
                break;

            case 33:
                intStack[sp++] = 75;
                break;

            case 34:
                intStack[sp++] = 16;
                break;

            case 35:
                intStack[sp] = intStack[sp - 1];
                sp++;
                break;

            case 36:
                intStack[sp++] = 99;
                --sp;
                intStack[sp - 1] += intStack[sp];
                break;

            case 37:
                // [300] becomes [300, 44], since 300 % 128 = 44. Java's % keeps the sign of the
                // dividend, so -300 gives -44.
                intStack[sp] = intStack[sp - 1];
                sp++;
                intStack[sp++] = 128;
                --sp;
                intStack[sp - 1] %= intStack[sp];
                break;

            case 38:
                intStack[sp++] = 52;
                intStack[sp++] = 0;
                --sp;
                intStack[sp - 1] /= intStack[sp];
                break;

            case 39:
                intStack[sp++] = 47;
                break;

            case 40:
                intStack[sp++] = 51;
                break;

            case 41:
                // Shifts the top right by 24 with sign extension and subtracts the result from the
                // value below: [10, 0x05000000] gives 10 - 5 = 5.
                intStack[sp++] = 24;
                --sp;
                intStack[sp - 1] >>= intStack[sp];
                --sp;
                intStack[sp - 1] -= intStack[sp];
                break;

            case 42:
                intStack[sp++] = -16;
                break;

            case 43:
                longStack[sp++] = 0L;
                break;

            case 44:
                longValue = longStack[readPointer++];
                break;

            case 45:
                --sp;
                // Subtracts the top from the second value, keeps only the low 16 bits as a signed
                // short, then pushes -96: a difference of 70000 becomes 4464.
                intStack[sp - 1] -= intStack[sp];
                intStack[sp - 1] = (short)intStack[sp - 1];
                intStack[sp++] = -96;
                break;

            case 46:
                intStack[sp++] = 0;
                intStack[sp++] = 0;
                break;

            case 47:
                doubleStack[sp++] = doubleValue;
                break;

            case 48:
                doubleStack[sp++] = 0.0;
                --sp;
                // Compares the double in the top slot with 0.0 and stores -1, 0 or 1 as an int in
                // that same slot; NaN falls through to -1. The byte cast leaves these three values
                // unchanged.
                intStack[sp - 1] = (doubleStack[sp - 1] > doubleStack[sp]) ? 1 : ((doubleStack[sp - 1] == doubleStack[sp]) ? 0 : -1);
                intStack[sp - 1] = (byte)intStack[sp - 1];
                break;

            case 49:
                --sp;
                intStack[sp - 1] >>= intStack[sp];
                --sp;
                intStack[sp - 1] -= intStack[sp];
                break;

            case 50:
                --sp;
                intStack[sp - 1] += intStack[sp];
                // Adds, truncates to a signed short (40000 becomes -25536), then pushes -96.
                intStack[sp - 1] = (short)intStack[sp - 1];
                intStack[sp++] = -96;
                break;

            case 51:
                doubleStack[sp++] = 0.0;
                --sp;
                // Makes the same comparison as opcode 48, then subtracts its result from the int
                // below.
                intStack[sp - 1] = (doubleStack[sp - 1] > doubleStack[sp]) ? 1 : ((doubleStack[sp - 1] == doubleStack[sp]) ? 0 : -1);
                --sp;
                intStack[sp - 1] -= intStack[sp];
                break;

            case 52:
                --sp;
                intStack[sp - 1] += intStack[sp];
                intStack[sp++] = 0;
                break;

            case 53:
                // Keeps the low 8 bits as a signed byte: 200 becomes -56.
                intStack[sp - 1] = (byte)intStack[sp - 1];
                break;

            case 54:
                intStack[sp++] = 48;
                break;

            case 55:
                --sp;
                intStack[sp - 1] += intStack[sp];
                intStack[sp++] = -69;
                intStack[sp++] = 0;
                break;

            case 56:
                longStack[sp++] = longConst;
                break;

            case 57:
                longStack[sp++] = 0L;
                --sp;
                // Compares the long in the top slot with 0 and stores -1, 0 or 1 in the int stack
                // at that slot.
                intStack[sp - 1] = (longStack[sp - 1] < longStack[sp]) ? -1 : ((longStack[sp - 1] == longStack[sp]) ? 0 : 1);
                break;

            case 58:
                --sp;
                intStack[sp - 1] -= intStack[sp];
                break;

            case 59:
                intStack[sp - 1] = (short)intStack[sp - 1];
                intStack[sp++] = -96;
                break;

            case 60:
                --sp;
                // [a, b, c] becomes [a + (b >> c)]. The shift uses only the low 5 bits of c, so c
                // = 33 shifts by 1.
                intStack[sp - 1] >>= intStack[sp];
                --sp;
                intStack[sp - 1] += intStack[sp];
                break;

            case 61:
                --sp;
                // Compares the two top longs as signed values and adds the -1, 0 or 1 result to
                // the int below.
                intStack[sp - 1] = (longStack[sp - 1] < longStack[sp]) ? -1 : ((longStack[sp - 1] == longStack[sp]) ? 0 : 1);
                --sp;
                intStack[sp - 1] += intStack[sp];
                break;

            case 62:
                intStack[sp++] = 41;
                break;

            case 63:
                --sp;
                // Puts the remainder in the second int, then pops once more and nulls the object
                // slot at that index, which leaves the remainder above sp.
                intStack[sp - 1] %= intStack[sp];
                objectStack[--sp] = null;
                break;

            case 64:
                intStack[sp++] = 53;
                --sp;
                intStack[sp - 1] += intStack[sp];
                break;

            case 65:
                intStack[sp++] = 31;
                --sp;
                // Multiplies the top int by 31; the int product wraps on overflow.
                intStack[sp - 1] *= intStack[sp];
                break;

            case 66:
                // [3, 4] becomes [217]: the sum 7 times 31, with wrapping on overflow.
                --sp;
                intStack[sp - 1] += intStack[sp];
                intStack[sp++] = 31;
                --sp;
                intStack[sp - 1] *= intStack[sp];
                break;

            case 67:
                // Sets condFlag to 1 when the top object is null, and pops that object.
                condFlag = (objectStack[--sp] == null) ? 1 : 0;
                objectStack[sp] = null;
                break;

            case 68:
                // Reads the top int without popping it.
                condFlag = intStack[sp - 1];
                break;

            case 69:
                intStack[sp++] = 39;
                --sp;
                intStack[sp - 1] += intStack[sp];
                break;

            case 70:
                intStack[sp++] = 109;
                break;

            case 71:
                --sp;
                intStack[sp - 1] += intStack[sp];
                intStack[sp] = intStack[sp - 1];
                sp++;
                intStack[sp++] = 128;
                break;

            case 72:
                intStack[sp++] = 52;
                break;

            case 73:
                intStack[sp++] = 60;
                break;

            case 74:
                sp -= 2;
                // Uses reference identity, not equals, so two distinct but equal objects give 0.
                condFlag = (objectStack[sp] == objectStack[sp + 1]) ? 1 : 0;
                objectStack[sp] = null;
                objectStack[sp + 1] = null;
                break;

            case 75:
                objectStack[sp++] = objectStack[10];
                break;

            case 76: {
                // Pops the top object into slot 10, so later uses of opcode 75 push this object
                // instead of the second constructor argument.
                Object top = objectStack[--sp];
                objectStack[sp] = null;
                objectStack[10] = top;
                break;
            }

            case 77:
                intStack[sp++] = 59;
                break;

            case 78:
                intStack[sp++] = 113;
                --sp;
                intStack[sp - 1] += intStack[sp];
                break;

            case 79:
                intStack[sp++] = 3;
                --sp;
                intStack[sp - 1] += intStack[sp];
                break;

            default:
                return opcode;
        }

        return 0;
    }
}
