/*
 * Interprets numbered opcodes on a small stack machine whose int, long, float, double and object
 * arrays share one stackTop index, so slot i of each array is the same stack position holding a
 * value of that type. Each execute call performs one opcode. The public fields input, argCount,
 * longArg and floatArg carry values in, and condition and result carry values out. Slots 10 to 15
 * of the same arrays serve as fixed registers filled by the constructors, so operands stay below
 * slot 10 to leave them intact. Opcode 2 opens a frame over the last argCount entries, which
 * opcodes 3 and 14 then read from the lowest up.
 */
package io.weldaria.softpos.trustsdk;

public class getPin {
    /**
     * Holds int operands at stack positions and, at slot 14, the int register set by the
     * six-argument constructor; with 16 entries, a push at stackTop 16 throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack;
    private final double[] doubleStack;
    /**
     * Touched only by opcodes 59, 60 and 61, which push longs and compare them into an int.
     */
    private final long[] longStack;
    /**
     * Touched only by opcodes 103, 105 and 106.
     */
    private final float[] floatStack;
    /**
     * References at stack positions; slots 10 to 13 and 15 are registers, and pops null out the
     * vacated slot so the array does not keep the popped object reachable.
     */
    private final Object[] objectStack;

    /**
     * Index of the next free slot, shared by every typed array; starts at 0.
     */
    private int stackTop;
    /**
     * Read cursor into the frame set by opcode 2; it is -1 until then, so running opcode 3 or 14
     * first indexes -1 and throws.
     */
    private int basePointer;


    // Runs a single opcode; returns 0 when handled, otherwise the unknown opcode itself.
    public int execute(int instruction) {

        // Binary operators written as intStack[stackTop - 2] op intStack[--stackTop] rely on Java
        // evaluating the left side's index before the decrement on the right, so the result lands
        // in the lower operand's slot, which becomes the new top; e.g. [7, 3] with % leaves [1].
        switch(instruction) {
            case 1:
                objectStack[stackTop++] = objectStack[10];
                break;
            case 2:
                // Drops the top argCount entries by moving stackTop down and leaves basePointer at
                // the first dropped slot; with stackTop 5 and argCount 2, both become 3.
                basePointer = stackTop - argCount;
                stackTop = basePointer;
                break;
            case 3:
                // Moves the frame entry into result and clears it, advancing basePointer so the
                // next call reads the following argument.
                result = objectStack[basePointer];
                objectStack[basePointer++] = null;
                break;
            case 4:
                objectStack[stackTop++] = input;
                break;
            case 5:
                // Pushes 2 twice and folds them with %, so the net effect is one pushed 0 (2 % 2).
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                intStack[stackTop - 2] = intStack[stackTop - 2] % intStack[stackTop - 1];
                stackTop--;
                break;
            case 6:
                objectStack[--stackTop] = null;
                break;
            case 7:
                // Nop
                break;
            case 8:
                // Hands the top reference to result and clears the slot without lowering stackTop,
                // so the position stays counted on the stack.
                result = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                break;
            case 9:
                intStack[stackTop++] = argCount;
                break;
            case 10:
                // Adds 17 to the top int in place; e.g. 4 becomes 21.
                intStack[stackTop++] = 17;
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                stackTop--;
                break;
            case 11:
                // Duplicates the top int; the other typed arrays keep whatever they held at the
                // new slot.
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 12:
                intStack[stackTop++] = 128;
                break;
            case 13:
                // Java % keeps the dividend's sign, so -5 % 128 gives -5, and a zero divisor
                // throws ArithmeticException.
                intStack[stackTop - 2] = intStack[stackTop - 2] % intStack[--stackTop];
                break;
            case 14:
                // Reads the frame int at basePointer into condition and advances the cursor,
                // without touching stackTop.
                condition = (intStack[basePointer++]);
                break;
            case 15:
                intStack[stackTop++] = 2;
                intStack[stackTop - 2] = intStack[stackTop - 2] % intStack[stackTop - 1];
                stackTop--;
                break;
            case 16:
                // Pops and normalizes to 1 for any nonzero value and 0 otherwise; opcode 19 gives
                // the inverse, 27 copies the raw value and 118 reads it without popping.
                condition = (intStack[--stackTop] == 0 ? 0 : 1);
                break;
            case 17:
                intStack[stackTop++] = 61;
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                stackTop--;
                // After 61 is added, the sum is duplicated, so 4 becomes [65, 65].
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 18:
                intStack[stackTop++] = 2;
                break;
            case 19:
                condition = (intStack[--stackTop] == 0 ? 1 : 0);
                break;
            case 20:
                objectStack[stackTop++] = objectStack[11];
                break;
            case 21:
                objectStack[stackTop++] = objectStack[10];
                objectStack[stackTop++] = objectStack[11];
                break;
            case 22:
                intStack[stackTop++] = 105;
                break;
            case 23:
                // Pops the addend, adds it, duplicates the sum and pushes 128; [10, 17] becomes
                // [27, 27, 128].
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[--stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop++] = 128;
                break;
            case 24:
                objectStack[stackTop++] = null;
                break;
            case 25:
                intStack[stackTop++] = 33;
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                stackTop--;
                break;
            case 26:
                // Reduces the top int modulo 128 in place; 300 becomes 44.
                intStack[stackTop++] = 128;
                intStack[stackTop - 2] = intStack[stackTop - 2] % intStack[stackTop - 1];
                stackTop--;
                break;
            case 27:
                condition = intStack[--stackTop];
                break;
            case 28:
                intStack[stackTop++] = 85;
                break;
            case 29:
                intStack[stackTop++] = 56;
                break;
            case 30:
                // Clears every reference below stackTop, then restarts the stack with input as its
                // only entry; int, long and float slots keep their old values, and a stack that
                // had grown past slot 10 would also lose its register references.
                for (int index = stackTop - 1; index >= 0; index--)
                  objectStack[index] = null;
                objectStack[0] = input;
                stackTop = 1;
                break;
            case 31:
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                break;
            case 32:
                intStack[stackTop++] = 41;
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                stackTop--;
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 33:
                intStack[stackTop++] = 29;
                break;
            case 34:
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[--stackTop];
                break;
            case 35:
                intStack[stackTop++] = 95;
                break;
            case 36:
                intStack[stackTop++] = 18;
                break;
            case 37:
                intStack[stackTop++] = 101;
                break;
            case 38:
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop++] = 128;
                break;
            case 39:
                intStack[stackTop++] = 2;
                intStack[stackTop - 2] = intStack[stackTop - 2] % intStack[stackTop - 1];
                stackTop--;
                // After the top is taken modulo 2, that result is discarded and its object slot
                // nulled, so the net effect is one pop.
                objectStack[--stackTop] = null;
                break;
            case 40:
                intStack[stackTop++] = 75;
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                stackTop--;
                break;
            case 41:
                intStack[stackTop++] = 41;
                break;
            case 42:
                intStack[stackTop++] = 1;
                break;
            case 43:
                intStack[stackTop++] = 0;
                break;
            case 44:
                intStack[stackTop++] = 13;
                break;
            case 45:
                intStack[stackTop++] = 91;
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                stackTop--;
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 46:
                intStack[stackTop++] = 16;
                break;
            case 47:
                intStack[stackTop++] = 9;
                break;
            case 48:
                intStack[stackTop++] = 4;
                break;
            case 49:
                intStack[stackTop++] = 10;
                break;
            case 50:
                objectStack[stackTop] = objectStack[stackTop - 1];
                stackTop++;
                break;
            case 51: {
                // Pops the top reference into register slot 11, clearing the vacated slot.
                Object popped = objectStack[--stackTop];
                objectStack[stackTop] = null;
                objectStack[11] = popped;
                break;
            }
            case 52: {
                // Duplicates and then pops into slot 12, so register 12 receives a copy of the top
                // while the stack keeps it.
                objectStack[stackTop] = objectStack[stackTop - 1];
                stackTop++;
                Object popped = objectStack[--stackTop];
                objectStack[stackTop] = null;
                objectStack[12] = popped;
                break;
            }
            case 53:
                intStack[stackTop++] = 8;
                break;
            case 54:
                // Narrows the top int to a byte before subtracting it, so a top of 200 counts as
                // -56 and [10, 200] becomes [66].
                intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
                intStack[stackTop - 2] = intStack[stackTop - 2] - intStack[--stackTop];
                break;
            case 55:
                // Pushes register 12 and then the ints 0 and 9, which adds three positions in all.
                objectStack[stackTop++] = objectStack[12];
                intStack[stackTop++] = 0;
                intStack[stackTop++] = 9;
                break;
            case 56:
                intStack[stackTop - 2] = intStack[stackTop - 2] - intStack[--stackTop];
                // Subtracts the top from the value beneath, then pushes 212 above the difference.
                intStack[stackTop++] = 212;
                break;
            case 57:
                intStack[stackTop++] = 16;
                // The arithmetic shift keeps the sign: -65536 >> 16 gives -1.
                intStack[stackTop - 2] = intStack[stackTop - 2] >> intStack[stackTop - 1];
                stackTop--;
                break;
            case 58:
                intStack[stackTop - 2] = intStack[stackTop - 2] - intStack[--stackTop];
                break;
            case 59:
                longStack[stackTop++] = longArg;
                break;
            case 60:
                longStack[stackTop++] = 0;
                break;
            case 61:
                // Pops two longs and leaves -1, 0 or 1 as an int in the lower slot; after the
                // decrement, stackTop - 1 is the lower operand and stackTop the upper, so [5L, 3L]
                // yields 1.
                intStack[stackTop - 2] = longStack[stackTop - 2] < longStack[--stackTop] ? -1 : (longStack[stackTop - 1] == longStack[stackTop] ? 0 : 1);
                break;
            case 62:
                objectStack[stackTop++] = objectStack[12];
                break;
            case 63:
                intStack[stackTop++] = 24;
                break;
            case 64:
                // Shifts the middle value right by the top and adds it to the value beneath: [a,
                // b, s] becomes [a + (b >> s)].
                intStack[stackTop - 2] = intStack[stackTop - 2] >> intStack[--stackTop];
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                stackTop--;
                break;
            case 65:
                // Replaces the top reference with register 11 and leaves stackTop where it was.
                objectStack[--stackTop] = null;
                objectStack[stackTop++] = objectStack[11];
                break;
            case 66:
                intStack[stackTop++] = 5;
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                stackTop--;
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 67:
                intStack[stackTop++] = 1;
                intStack[stackTop++] = 0;
                // Divides 1 by the pushed 0, which throws ArithmeticException in Java int
                // arithmetic, so this opcode never returns normally; opcodes 72 and 79 behave the
                // same with 74 and 55.
                intStack[stackTop - 2] = intStack[stackTop - 2] / intStack[--stackTop];
                break;
            case 68:
                intStack[stackTop++] = 93;
                break;
            case 69:
                intStack[stackTop++] = 79;
                break;
            case 70:
                intStack[stackTop++] = 77;
                break;
            case 71:
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[--stackTop];
                // Adds the top two ints and duplicates the sum; [2, 3] becomes [5, 5].
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 72:
                intStack[stackTop++] = 74;
                intStack[stackTop++] = 0;
                intStack[stackTop - 2] = intStack[stackTop - 2] / intStack[--stackTop];
                break;
            case 73:
                intStack[stackTop++] = 3;
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                stackTop--;
                break;
            case 74:
                intStack[stackTop++] = 117;
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                stackTop--;
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 75: {
                // Treats the top reference as an int[] (ClassCastException otherwise) and writes
                // its length at that position; the last line then nulls the slot and lowers
                // stackTop by one.
                Object array = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((int[]) array).length;
                objectStack[--stackTop] = null;
                break;
            }
            case 76:
                intStack[stackTop++] = 78;
                break;
            case 77:
                intStack[stackTop++] = 39;
                break;
            case 78:
                intStack[stackTop++] = 107;
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                stackTop--;
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 79:
                intStack[stackTop++] = 55;
                intStack[stackTop++] = 0;
                intStack[stackTop - 2] = intStack[stackTop - 2] / intStack[--stackTop];
                break;
            case 80:
                intStack[stackTop++] = 53;
                break;
            case 81:
                intStack[stackTop++] = 67;
                break;
            case 82:
                objectStack[stackTop++] = objectStack[13];
                break;
            case 83:
                // Pushes registers 11, 12 and 13 in that order, so register 13 ends on top.
                objectStack[stackTop++] = objectStack[11];
                objectStack[stackTop++] = objectStack[12];
                objectStack[stackTop++] = objectStack[13];
                break;
            case 84:
                intStack[stackTop++] = 71;
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                stackTop--;
                break;
            case 85:
                intStack[stackTop++] = 60;
                intStack[stackTop++] = 0;
                break;
            case 86:
                intStack[stackTop - 2] = intStack[stackTop - 2] / intStack[--stackTop];
                break;
            case 87:
                intStack[stackTop++] = 65;
                break;
            case 88:
                // Reads the int register in slot 14, which only the six-argument constructor sets;
                // with the other constructors it is 0.
                intStack[stackTop++] = intStack[14];
                break;
            case 89:
                // Bitwise AND of the two top ints, e.g. [6, 4] gives [4].
                intStack[stackTop - 2] = intStack[stackTop - 2] & intStack[--stackTop];
                break;
            case 90:
                intStack[stackTop++] = intStack[14];
                intStack[stackTop++] = 2;
                break;
            case 91: {
                Object popped = objectStack[--stackTop];
                objectStack[stackTop] = null;
                objectStack[12] = popped;
                break;
            }
            case 92:
                intStack[stackTop++] = intStack[14];
                intStack[stackTop++] = 4;
                // Masks register 14 with 4, leaving 4 when that bit is set and 0 otherwise; e.g. 6
                // & 4 = 4.
                intStack[stackTop - 2] = intStack[stackTop - 2] & intStack[stackTop - 1];
                stackTop--;
                break;
            case 93: {
                Object popped = objectStack[--stackTop];
                objectStack[stackTop] = null;
                objectStack[13] = popped;
                break;
            }
            case 94:
                // Computes the remainder into the lower slot, then discards it too and nulls that
                // object slot, so two entries leave the stack in total.
                intStack[stackTop - 2] = intStack[stackTop - 2] % intStack[--stackTop];
                stackTop--;
                objectStack[stackTop] = null;
                break;
            case 95:
                intStack[stackTop++] = 59;
                break;
            case 96:
                intStack[stackTop++] = 83;
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                stackTop--;
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 97:
                intStack[stackTop++] = 3;
                intStack[stackTop++] = 5;
                intStack[stackTop - 2] = intStack[stackTop - 2] % intStack[stackTop - 1];
                stackTop--;
                break;
            case 98:
                intStack[stackTop++] = 55;
                break;
            case 99:
                intStack[stackTop++] = 88;
                break;
            case 100:
                intStack[stackTop++] = 87;
                break;
            case 101:
                intStack[stackTop++] = 36;
                break;
            case 102:
                intStack[stackTop++] = 12;
                intStack[stackTop++] = 0;
                break;
            case 103:
                floatStack[stackTop++] = floatArg;
                break;
            case 104:
                intStack[stackTop++] = 199;
                break;
            case 105:
                floatStack[stackTop++] = 0.0f;
                break;
            case 106:
                // Pops two floats and leaves 1 if lower > upper, 0 if they are equal, and -1
                // otherwise; a NaN operand fails both tests and gives -1.
                intStack[stackTop - 2] = floatStack[stackTop - 2] > floatStack[--stackTop] ? 1 : (floatStack[stackTop - 1] == floatStack[stackTop] ? 0 : -1);
                break;
            case 107:
                intStack[stackTop++] = 6;
                intStack[stackTop++] = 0;
                break;
            case 108:
                intStack[stackTop++] = 20;
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                stackTop--;
                // Adds 20 to the top and pushes 6 above it, so 1 becomes [21, 6].
                intStack[stackTop++] = 6;
                break;
            case 109:
                intStack[stackTop - 2] = intStack[stackTop - 2] >> intStack[--stackTop];
                break;
            case 110:
                intStack[stackTop++] = 0;
                intStack[stackTop++] = 0;
                break;
            case 111:
                intStack[stackTop++] = 5;
                break;
            case 112:
                intStack[stackTop++] = 22;
                // Shifts the top right by 22 and adds it to the value beneath; [5, 4194304] gives
                // [6] because 4194304 >> 22 is 1.
                intStack[stackTop - 2] = intStack[stackTop - 2] >> intStack[stackTop - 1];
                stackTop--;
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                stackTop--;
                break;
            case 113:
                intStack[stackTop++] = 6;
                break;
            case 114:
                intStack[stackTop++] = 73;
                break;
            case 115:
                intStack[stackTop++] = 31;
                break;
            case 116:
                intStack[stackTop - 2] = intStack[stackTop - 2] * intStack[--stackTop];
                objectStack[stackTop++] = objectStack[10];
                break;
            case 117:
                intStack[stackTop++] = 31;
                // Multiplies the top by 31, wrapping on int overflow, then pushes register 10; 3
                // becomes 93 with register 10 above it.
                intStack[stackTop - 2] = intStack[stackTop - 2] * intStack[stackTop - 1];
                stackTop--;
                objectStack[stackTop++] = objectStack[10];
                break;
            case 118:
                condition = (intStack[stackTop - 1]);
                break;
            case 119:
                intStack[stackTop++] = 23;
                break;
            case 120:
                // Both --stackTop run before the comparison, popping two references; condition is
                // 1 only when both are the same object (reference identity, not equals), and the
                // two nulls afterwards clear the popped slots.
                condition = objectStack[--stackTop] != objectStack[--stackTop] ? 0 : 1;
                objectStack[stackTop] = null;
                objectStack[stackTop + 1] = null;
                break;
            case 121:
                // Pops the top into register 11, then pushes register 10 into the freed position.
                objectStack[11] = objectStack[--stackTop];
                objectStack[stackTop] = null;
                objectStack[stackTop++] = objectStack[10];
                break;
            case 122:
                intStack[stackTop++] = 5;
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                stackTop--;
                break;
        case 123:
            intStack[stackTop++] = 91;
            break;
        case 124:
            // Duplicates the top and reduces the copy modulo 128: 300 becomes [300, 44].
            intStack[stackTop] = intStack[stackTop - 1];
            stackTop++;
            intStack[stackTop++] = 128;
            intStack[stackTop - 2] = intStack[stackTop - 2] % intStack[stackTop - 1];
            stackTop--;
            break;
        case 126:
            intStack[stackTop++] = 15;
            break;
        case 125:
            intStack[stackTop++] = 40;
            break;
        // Returns the opcode itself; opcode 0 has no case, so it also yields 0 and reads the same
        // as a handled opcode.
        default:
            return instruction;
        }
        return 0;
    }

    /**
     * The value pushed by opcode 103.
     */
    public float floatArg;

    /**
     * Written by opcodes 14, 16, 19, 27, 118 and 120, each overwriting the previous value.
     */
    public int condition;

    /**
     * The frame size used by opcode 2 and the value pushed by opcode 9.
     */
    public int argCount;

    public long timestampValue;

    public double doubleValue;

    /**
     * Receives a reference from opcode 3 or 8, and the slot it came from is nulled.
     */
    public Object result;


    /**
     * The value pushed by opcode 59.
     */
    public long longArg;

    public float ratio;

    public double scale;

    /**
     * Pushed by opcode 4 and placed at slot 0 by opcode 30.
     */
    public Object input;

    /**
     * Seeds register slots 10 to 15 in the shared arrays, with slot 14 the only register kept in
     * intStack; stackTop 0 and basePointer -1 mean an empty stack with no frame yet.
     */
    public getPin(Object register10, Object register11, Object register12, Object register13, int register14, Object register15) {
        this.intStack = new int[16];
        this.longStack = new long[16];
        this.floatStack = new float[16];
        this.doubleStack = new double[16];
        this.objectStack = new Object[16];
        this.objectStack[10] = register10;
        this.objectStack[11] = register11;
        this.objectStack[12] = register12;
        this.objectStack[13] = register13;
        this.intStack[14] = register14;
        this.objectStack[15] = register15;
        this.stackTop = 0;
        this.basePointer = -1;
    }

    /**
     * Same layout with registers 10 to 13 only, so slot 14 stays 0 and slot 15 stays null.
     */
    public getPin(Object register10, Object register11, Object register12, Object register13) {
        this.intStack = new int[16];
        this.longStack = new long[16];
        this.floatStack = new float[16];
        this.doubleStack = new double[16];
        this.objectStack = new Object[16];
        this.objectStack[10] = register10;
        this.objectStack[11] = register11;
        this.objectStack[12] = register12;
        this.objectStack[13] = register13;
        this.stackTop = 0;
        this.basePointer = -1;
    }

    /**
     * Sets only registers 10 and 11, so opcodes that read slot 12 or 13 push null.
     */
    public getPin(Object register10, Object register11) {
        this.intStack = new int[16];
        this.longStack = new long[16];
        this.floatStack = new float[16];
        this.doubleStack = new double[16];
        this.objectStack = new Object[16];
        this.objectStack[10] = register10;
        this.objectStack[11] = register11;
        this.stackTop = 0;
        this.basePointer = -1;
    }

    /**
     * Sets only register 10; every other register slot keeps its default of null or 0.
     */
    public getPin(Object register10) {
        this.intStack = new int[16];
        this.longStack = new long[16];
        this.floatStack = new float[16];
        this.doubleStack = new double[16];
        this.objectStack = new Object[16];
        this.objectStack[10] = register10;
        this.stackTop = 0;
        this.basePointer = -1;
    }
}
