/*
 * Runs a small stack interpreter one opcode per call to execute, over five parallel typed arrays
 * of seven slots each. Callers set the input fields, call execute with a sequence of opcodes, and
 * read the result fields between calls. Every case moves the single shared stackTop index, so slot
 * i of each array belongs to the same stack position. The constructors preload object slots 5 and
 * 6, which opcodes 4, 69, 73 and 75 read or write. execute returns 0 for a handled opcode and
 * hands any other code back unchanged.
 */
package io.weldaria.softpos.library;

public class StackMachine {
    /**
     * The arrays are parallel: an int can be written at the index an object was just taken from,
     * as opcode 29 does. The capacity is seven, so pushing at index 7 throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[7];
    private final long[] longStack = new long[7];
    private final float[] floatStack = new float[7];
    private final double[] doubleStack = new double[7];
    private final Object[] objectStack = new Object[7];
    /**
     * stackTop counts the occupied slots. The top value is at stackTop - 1, and binary opcodes
     * decrement first so the two operands sit at stackTop - 1 and stackTop.
     */
    private int stackTop;
    /**
     * This starts at -1, which is no valid index, so opcode 1 must run before opcodes 2, 14 or 62,
     * which read upward from it one slot per call.
     */
    private int programCounter;
    /**
     * Opcode 1 uses this to drop several slots at once, and opcode 9 pushes it as an int.
     */
    public int popCount;

    /**
     * Opcodes write these for the caller to read after execute returns. An opcode that writes none
     * of them leaves their old values in place.
     */
    public int resultInt;
    public long resultLong;
    public float resultFloat;
    public double resultDouble;
    public Object resultObject;

    /**
     * Opcode 3 pushes inputLong; opcodes 22 and 34 push inputObject.
     */
    public long inputLong;
    public float inputFloat;
    public double inputDouble;
    public Object inputObject;

    public int execute(int opcode) {
        switch (opcode) {
            case 1:
                // This lowers the top and points programCounter at the first discarded slot, so
                // opcodes 2, 14 and 62 can read the dropped values back in order. Example: with
                // stackTop 5 and popCount 2, both become 3.
                programCounter = stackTop -= popCount;
                break;
            case 2:
                // The object slot is cleared after it is read so the stack no longer holds that
                // reference.
                resultObject = objectStack[programCounter++];
                objectStack[programCounter - 1] = null;
                break;
            case 3:
                longStack[stackTop++] = inputLong;
                break;
            case 4:
                // Pushes a second reference to the first constructor object without removing it
                // from slot 5.
                objectStack[stackTop++] = objectStack[5];
                break;
            case 5:
                intStack[stackTop++] = 2;
                break;
            case 6:
                // Takes the remainder of the two top ints, then pops once more and clears that
                // object slot. The depth falls by two, and the remainder stays in intStack just
                // above the new top. Example: [7, 3] leaves 1 in the vacated slot.
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                stackTop--;
                objectStack[stackTop] = null;
                break;
            case 7:
                // Reads the top long but does not pop it.
                this.resultLong = longStack[stackTop - 1];
                break;
            case 8:
                // Does nothing but still returns 0, so the caller treats it as handled.
                break;
            case 9:
                intStack[stackTop++] = this.popCount;
                break;
            case 10:
                intStack[stackTop++] = 9;
                break;
            case 11:
                // Adds the two top ints, then copies the sum back above itself, so the depth does
                // not change. Example: [4, 6] becomes [10, 10].
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 12:
                intStack[stackTop++] = 128;
                break;
            case 13:
                stackTop--;
                // Java's % takes the sign of the dividend: -7 % 3 is -1, and 7 % -3 is 1.
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;
            case 14:
                // Reads the int at programCounter and advances it, leaving stackTop alone.
                this.resultInt = intStack[programCounter++];
                break;
            case 15:
                // Pops an int and returns 1 for any nonzero value and 0 for zero. Opcode 31 gives
                // the inverse.
                this.resultInt = intStack[--stackTop] == 0 ? 0 : 1;
                break;
            case 16:
                // The object is taken out but stackTop stays, so the slot is still counted while
                // it holds null.
                resultObject = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                break;
            case 17:
                intStack[stackTop++] = 19;
                break;
            case 18:
                intStack[stackTop] = 0;
                intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
                stackTop--;
                objectStack[stackTop] = null;
                break;
            case 19:
                // Pops the top int into resultInt.
                this.resultInt = intStack[--stackTop];
                break;
            case 20:
                intStack[stackTop++] = 38;
                break;

            case 21:
                intStack[stackTop++] = 56;
                break;
            case 22:
                // Clears every occupied object slot from the top down, which also clears slots 5
                // and 6 when stackTop is above them. It then restarts with inputObject alone at
                // slot 0; the int and long slots keep their old contents.
                for (int i = stackTop - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                stackTop = 1;
                objectStack[0] = inputObject;
                break;
            case 23:
                // Pushes 2 twice and folds them with %, so the net effect is one extra int equal
                // to 0.
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;

            case 24:
                // Pops the top entry and clears its object slot.
                objectStack[--stackTop] = null;
                break;
            case 25:
                // Adds 113 to the top int, then duplicates it. Example: [10] becomes [123, 123].
                intStack[stackTop++] = 113;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 26:
                // Replaces the top int with its remainder by 128 at the same depth. Example: 300
                // becomes 44, and -1 becomes -1.
                intStack[stackTop++] = 128;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;
            case 27:
                // Replaces the top int with its remainder by 2: 0 or 1 for non-negative values, -1
                // for negative odd ones.
                intStack[stackTop++] = 2;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;
            case 28:
                // Pushes an empty object slot.
                objectStack[stackTop++] = null;
                break;
            case 29:
                // The cast throws ClassCastException unless the top is an int[], and a null top
                // throws NullPointerException. The length goes into the int slot at the same
                // index, and that slot is then popped, so the length stays just above the new top.
                Object array = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((int[]) array).length;
                stackTop--;
                objectStack[stackTop] = null;
                break;
            case 30:
                intStack[stackTop++] = 7;
                break;
            case 31:
                // Pops an int and returns 1 only for zero.
                this.resultInt = intStack[--stackTop] != 0 ? 0 : 1;
                break;
            case 32:
                intStack[stackTop++] = 98;
                break;
            case 33:
                intStack[stackTop++] = 3;
                break;
            case 34:
                objectStack[stackTop++] = inputObject;
                break;
            case 35:
                intStack[stackTop++] = 21;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 36:
                intStack[stackTop++] = 17;
                break;
            case 37:
                // Adds and duplicates as in opcode 11, then pushes 128 as the divisor for a
                // following remainder opcode.
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop++] = 128;
                break;
            case 38:
                intStack[stackTop++] = 45;
                break;
            case 39:
                intStack[stackTop++] = 99;
                break;
            case 40:
                // Copies the top int to resultInt without popping it.
                this.resultInt = intStack[stackTop - 1];
                break;
            case 41:
                // Adds 47 to the top int, with no duplicate.
                intStack[stackTop++] = 47;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            case 42:
                // Duplicates the top int. The object slot at the new index keeps whatever it held.
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 43:
                intStack[stackTop++] = 64;
                intStack[stackTop++] = 0;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
                break;
            case 44:
                intStack[stackTop++] = 85;
                break;
            case 45:
                intStack[stackTop++] = 4;
                break;
            case 46:
                intStack[stackTop++] = 1;
                break;
            case 47:
                intStack[stackTop++] = 0;
                break;

            case 48:
                // Pushes two ints equal to 2, a pair that opcode 13 would fold to 0.
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                break;
            case 49:
                intStack[stackTop++] = 43;
                break;
            case 50:
                // Pops two ints and pushes their sum; overflow wraps around.
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            case 51:
                intStack[stackTop++] = 28;
                intStack[stackTop++] = 0;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
                break;
            case 52:
                intStack[stackTop++] = 78;
                break;
            case 53:
                intStack[stackTop++] = 40;
                break;
            case 54:
                intStack[stackTop++] = 59;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            case 55:
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop++] = 128;
                break;
            case 56:
                intStack[stackTop++] = 35;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 57:
                intStack[stackTop++] = 84;
                intStack[stackTop++] = 0;
                break;
            case 58:
                // Integer division truncates toward zero: 7 / 2 is 3, and -7 / 2 is -3.
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
                break;
            case 59:
                intStack[stackTop++] = 58;
                break;
            case 60:
                intStack[stackTop++] = 97;
                break;
            case 61:
                intStack[stackTop++] = 99;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            case 62:
                // Reads the long at programCounter and advances it, as opcode 14 does for ints.
                this.resultLong = longStack[programCounter++];
                break;
            case 63:
                intStack[stackTop++] = 41;
                break;
            case 64:
                intStack[stackTop++] = 31;
                break;
            case 65:
                // Multiplies the two top ints; the product wraps modulo 2^32 on overflow.
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] * intStack[stackTop];
                break;
            case 66:
                // Folds (a + b) * 31 into one int. Example: [2, 3] becomes [155].
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop++] = 31;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] * intStack[stackTop];
                break;
            case 67:
                // Pops an object and returns 1 only if it is null.
                this.resultInt = objectStack[--stackTop] == null ? 1 : 0;
                objectStack[stackTop] = null;
                break;
            case 68:
                // Adds, then pushes 31 so that opcode 65 can multiply by it next.
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop++] = 31;
                break;
            case 69:
                // Multiplies, then pushes the first constructor object onto the slot above the
                // product.
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] * intStack[stackTop];
                objectStack[stackTop++] = objectStack[5];
                break;
            case 70:
                intStack[stackTop++] = 41;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            case 71:
                // Keeps the top int and pushes its remainder by 128 above it. Example: [300]
                // becomes [300, 44].
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop++] = 128;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;
            case 72:
                intStack[stackTop++] = 123;
                break;

            case 73:
                // Pushes the object held in slot 6, which opcode 75 may have replaced.
                objectStack[stackTop++] = this.objectStack[6];
                break;
            case 74:
                // Pops two objects and compares them by reference, giving 1 when they are the same
                // instance. Opcode 78 gives the inverse.
                stackTop -= 2;
                this.resultInt = objectStack[stackTop] == objectStack[stackTop + 1] ? 1 : 0;
                objectStack[stackTop] = objectStack[stackTop + 1] = null;
                break;

            case 75:
                // Moves the top object into slot 6 and puts the first constructor object in its
                // place, so the depth does not change.
                stackTop--;
                objectStack[6] = objectStack[stackTop];
                objectStack[stackTop++] = objectStack[5];
                break;
            case 76:
                // Compares the two top longs and writes -1, 0 or 1 into the int slot of the lower
                // one; the long values are not cleared. Example: 3 against 5 gives -1.
                stackTop--;
                intStack[stackTop - 1] = longStack[stackTop - 1] < longStack[stackTop] ? -1 : longStack[stackTop - 1] == longStack[stackTop] ? 0 : 1;
                break;
            case 77:
                stackTop -= 2;
                // Pops two ints and returns 0 when they are equal, otherwise 1.
                this.resultInt = intStack[stackTop] == intStack[stackTop + 1] ? 0 : 1;
                break;
            case 78:
                stackTop -= 2;
                this.resultInt = objectStack[stackTop] == objectStack[stackTop + 1] ? 0 : 1;
                objectStack[stackTop] = null;
                objectStack[stackTop + 1] = null;
                break;
            case 79:
                intStack[stackTop++] = 5;
                break;
            case 80:
                // Adds 117 to the top int and duplicates the sum, the same pattern as opcodes 25,
                // 35 and 81 with other constants.
                intStack[stackTop++] = 117;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 81:
                intStack[stackTop++] = 51;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 82:
                intStack[stackTop++] = 27;
                break;
            case 83:
                intStack[stackTop++] = 65;
                break;
            case 84:
                intStack[stackTop++] = 37;
                break;
            case 85:
                intStack[stackTop++] = 81;
                break;
            case 86:
                intStack[stackTop++] = 92;
                break;
            case 87:
                intStack[stackTop++] = 54;
                break;
            case 88:
                intStack[stackTop++] = 25;
                break;
            case 89:
                intStack[stackTop++] = 80;
                break;

            default:
                // An unknown opcode comes back unchanged so the caller can detect it. Opcode 0
                // also lands here and returns 0, the same value a handled opcode returns.
                return opcode;

        }
        return 0;
    }

    /**
     * The objects go to the top two slots while stackTop is 0. Pushes that reach index 5 or 6
     * overwrite them.
     */
    public StackMachine(
            Object o1,
            Object o2
    ) {
        objectStack[5] = o1;
        objectStack[6] = o2;
        stackTop = 0;
        programCounter = -1;
    }

    /**
     * Slot 6 is left null here, so opcode 73 pushes null until opcode 75 stores something there.
     */
    public StackMachine(Object o1) {
        objectStack[5] = o1;
        stackTop = 0;
        programCounter = -1;
    }
}
