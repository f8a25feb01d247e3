/*
 * Interprets one opcode per call to execute, using five parallel nine-position arrays (int, long,
 * float, double, Object) that share a single stack pointer, so one position can hold an int and an
 * object at once. A caller sets the public operand or objectValue field before an opcode that
 * consumes it, calls execute, and reads result or objectResult afterwards. Positions 4 to 8 double
 * as registers, which the constructors and the store opcodes fill, while pushes start at position
 * 0. Opcode 1 rewinds the pointer and sets a read cursor, which opcodes 2 and 13 then walk forward
 * through the values just dropped.
 */
package io.weldaria.softpos.trustsdk.runtime.vm;

/**
 * Small stack-based interpreter. {@link #execute(int)} runs a single opcode and returns 0,
 * or returns the opcode itself when it is not known. Slots 4 to 8 of the stacks hold
 * the constructor arguments and working registers.
 */
public class StackMachine {

    public double doubleSlot;
    public float floatSlot;
    public long longSlot;
    public double doubleSlot2;
    public float floatSlot2;
    public long longSlot2;
    /**
     * Input for opcode 9, which pushes it as an int, and for opcode 1, where it is the count of
     * positions to drop.
     */
    public int operand;
    /**
     * Output of opcodes 13, 15, 19 and 26; no other opcode changes it.
     */
    public int result;
    /**
     * Input object for opcode 3, which pushes it, and for opcode 29, which places it at position 0
     * after the reset.
     */
    public Object objectValue;
    /**
     * Output of opcodes 2 and 8.
     */
    public Object objectResult;
    /**
     * All five arrays are indexed by the same stackPointer, so an object push advances the pointer
     * without touching intStack at that position, and an int push leaves objectStack there
     * unchanged.
     */
    private final int[] intStack = new int[9];
    private final long[] longStack = new long[9];
    private final float[] floatStack = new float[9];
    private final double[] doubleStack = new double[9];
    private final Object[] objectStack = new Object[9];
    /**
     * Next free position; the top of the stack is stackPointer - 1. It starts at 0, so a stack
     * deeper than four positions reaches the register positions 4 to 8.
     */
    private int stackPointer;
    /**
     * Read cursor for opcodes 2 and 13. It is -1 from construction until opcode 1 sets it, so
     * those opcodes rely on opcode 1 running first.
     */
    private int readIndex;

    public int execute(int command) {
        switch (command) {
            case 1:
                // Drops operand positions and points readIndex at the first of them, so they can
                // be read back in push order. Example: stackPointer 5 with operand 2 sets both to
                // 3, and opcode 13 then reads position 3, then position 4.
                readIndex = stackPointer -= operand;
                return 0;
            case 2:
                // Reads the object at the cursor, clears that position and advances the cursor by
                // one.
                Object next = objectStack[readIndex++];
                objectStack[readIndex - 1] = null;
                objectResult = next;
                return 0;
            case 3:
                objectStack[stackPointer++] = objectValue;
                return 0;
            case 4:
                objectStack[stackPointer++] = objectStack[4];
                return 0;
            case 5:
                // Pushes 2 twice; the compound assignment then pops one and reduces the other, so
                // position s becomes 2 % 2 = 0. The net effect is a single pushed 0.
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 2;
                intStack[--stackPointer - 1] %= intStack[stackPointer];
                return 0;

            case 6:
                // Pops an object by clearing the top position; the int at that position is left as
                // it was.
                objectStack[--stackPointer] = null;
                return 0;
            case 7:
                return 0;
            case 8:
                // Takes the top object without popping it. The position is cleared but
                // stackPointer stays, so the next push lands above the emptied slot.
                Object top = objectStack[stackPointer - 1];

                objectStack[stackPointer -1] = null;
                objectResult = top;
                return 0;
            case 9:
                intStack[stackPointer++] = operand;
                return 0;
            case 10:
                intStack[stackPointer++] = 69;
                return 0;
            case 11:
                // Adds the top two ints into the lower one and pops, then duplicates the sum.
                // Example: [3, 4] with stackPointer 2 becomes [7, 7] with stackPointer 2.
                intStack[stackPointer - 2] = (intStack[stackPointer - 2] + intStack[--stackPointer]);
                intStack[stackPointer++] = intStack[stackPointer - 2];
                return 0;
            case 12:
                intStack[stackPointer++] = 128;
                return 0;
            case 13:
                // Reads the int at the cursor and advances the cursor; unlike opcode 26 it does
                // not move stackPointer.
                int tmp = intStack[readIndex++];
                result =  tmp;
                return 0;
            case 14:
                intStack[stackPointer - 2] = (intStack[stackPointer - 2] % intStack[--stackPointer]);
                return 0;
            case 15:
                // Pops the top int and sets result to 1 when it was 0, otherwise to 0. Opcode 19
                // does the inverse.
                int isZero =  (this.intStack[--stackPointer] != 0) ? 0 : 1;
                result = isZero;
                return 0;
            case 16:
                // Writes the constant into the free position above the top without advancing the
                // pointer, then reduces the top in place. Example: a top of 7 becomes 7 % 2 = 1.
                intStack[stackPointer] = 2;
                intStack[stackPointer - 1] = (intStack[stackPointer - 1] % intStack[stackPointer]);
                return 0;
            case 17:
                intStack[stackPointer++] = 61;
                return 0;
            case 18:
                intStack[stackPointer++] = 2;
                return 0;
            case 19:
                int isNonZero = (intStack[--stackPointer] == 0) ? 0 : 1;
                result = isNonZero;
                return 0;
            case 20:
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 2;
                return 0;
            case 21:
                // Adds 21 to the top in place; the scratch value stays in the free position above
                // it.
                intStack[stackPointer] = 21;
                intStack[stackPointer - 1] = (intStack[stackPointer - 1] + intStack[stackPointer]);
                return 0;
            case 22:
                // Duplicates the top int. The left index is taken before the increment and the
                // right index after it, so both refer to the old top.
                intStack[stackPointer++] = intStack[stackPointer - 2];
                return 0;
            case 23:
                // Adds 13 to the top in place, then duplicates the result.
                intStack[stackPointer] = 13;
                intStack[stackPointer - 1] = (intStack[stackPointer - 1] + intStack[stackPointer]);
                intStack[stackPointer++] = intStack[stackPointer - 2];
                return 0;
            case 24:
                intStack[stackPointer] = 128;
                intStack[stackPointer - 1] = (intStack[stackPointer - 1] % intStack[stackPointer]);
                return 0;
            case 25:
                objectStack[stackPointer++] = null;
                int[] array = (int[]) objectStack[stackPointer - 1];

                objectStack[stackPointer - 1] = null;
                intStack[stackPointer - 1] = array.length;
                return 0;
            case 26:
                // Pops the top int into result.
                result =  this.intStack[--stackPointer];
                return 0;
            case 27:
                intStack[stackPointer++] = 0;
                return 0;
            case 28:
                intStack[stackPointer++] = 1;
                return 0;
            case 29:
                // Clears every object position below stackPointer, then restarts the stack with
                // objectValue as its only entry. When stackPointer was above 4, register positions
                // are cleared as well.
                for (int i = stackPointer - 1; i >= 0; i--)
                    objectStack[i] = null;
                stackPointer = 1;
                objectStack[0] = objectValue;
                return 0;
            case 30:
                // Replaces the top two ints with their remainder, then drops one more position, so
                // stackPointer falls by two in total.
                intStack[stackPointer - 2] = (intStack[stackPointer - 2] % intStack[--stackPointer]);
                objectStack[--stackPointer] = null;
                return 0;
            case 31:
                intStack[stackPointer++] = 75;
                return 0;
            case 32:
                intStack[stackPointer] = 117;
                intStack[stackPointer - 1] = (intStack[stackPointer - 1] + intStack[stackPointer]);
                intStack[stackPointer++] = intStack[stackPointer - 2];
                return 0;
            case 33:
                objectStack[stackPointer++] = null;
                return 0;
            case 34:
                // Replaces the top object with the length of the int array it holds. The length
                // goes into intStack at the same position and the object slot is cleared; a value
                // that is not an int[] throws ClassCastException.
                Object arrayObject = objectStack[stackPointer - 1];

                objectStack[stackPointer - 1] = null;
                intStack[stackPointer - 1] = ((int[]) arrayObject).length;
                return 0;
            case 35:
                intStack[stackPointer++] = 74;
                return 0;
            case 36:
                intStack[stackPointer++] = 50;
                return 0;
            case 37:
                intStack[stackPointer++] = 37;
                return 0;
            case 38:
                intStack[stackPointer++] = 49;
                return 0;
            case 39:
                // Adds the top two ints, duplicates the sum and pushes 128, leaving [sum, sum,
                // 128].
                intStack[stackPointer - 2] = (intStack[stackPointer - 2] + intStack[--stackPointer]);
                intStack[stackPointer++] = intStack[stackPointer - 2];
                intStack[stackPointer++] = 128;
                return 0;
            case 40:
                intStack[stackPointer++] = 80;
                return 0;
            case 41:
                intStack[stackPointer++] = 62;
                return 0;
            case 42:
                intStack[stackPointer] = 67;
                intStack[stackPointer - 1] = (intStack[stackPointer - 1] + intStack[stackPointer]);
                intStack[stackPointer++] = intStack[stackPointer - 2];
                return 0;
            case 43:
                intStack[stackPointer++] = 82;
                intStack[stackPointer++] = 0;
                return 0;
            case 44:
                // Works like opcode 30 but uses integer division; a zero divisor throws
                // ArithmeticException.
                intStack[stackPointer - 2] = (intStack[stackPointer - 2] / intStack[--stackPointer]);
                objectStack[--stackPointer] = null;
                return 0;
            case 45:
                intStack[stackPointer++] = 89;
                return 0;
            case 46:
                intStack[stackPointer - 2] = (intStack[stackPointer - 2] + intStack[--stackPointer]);
                return 0;
            case 47:
                // Duplicates the top, then reduces the copy modulo 128 in place, leaving [x, x %
                // 128]. With x = 300 that is [300, 44].
                intStack[stackPointer++] = intStack[stackPointer - 2];
                intStack[stackPointer] = 128;
                intStack[stackPointer - 1] = (intStack[stackPointer - 1] % intStack[stackPointer]);
                return 0;
            case 48:
                intStack[stackPointer++] = 57;
                return 0;
            case 49:
                intStack[stackPointer++] = 95;
                return 0;
            case 50:
                // Pushes the two objects given to the two-object constructor, first then second.
                objectStack[stackPointer++] = objectStack[4];
                objectStack[stackPointer++] = objectStack[5];
                return 0;
            case 51:
                intStack[stackPointer++] = 3;
                return 0;
            case 52:
                objectStack[stackPointer++] = objectStack[5];
                return 0;
            case 53:
                intStack[stackPointer++] = 98;
                return 0;
            case 54:
                intStack[stackPointer++] = 0;
                return 0;
            case 55:
                intStack[stackPointer - 2] = (intStack[stackPointer - 2] / intStack[--stackPointer]);
                return 0;
            case 56:
                intStack[stackPointer++] = 81;
                return 0;
            case 57:
                intStack[stackPointer++] = 94;
                return 0;
            case 58:
                intStack[stackPointer++] = 65;
                return 0;
            case 59:
                intStack[stackPointer++] = intStack[stackPointer - 2];
                intStack[stackPointer++] = 128;
                return 0;
            case 60:
                intStack[stackPointer++] = 119;
                return 0;
            case 61:
                Object topArray = objectStack[stackPointer - 1];

                objectStack[stackPointer - 1] = null;
                // The position is also popped after the length is written, so the length remains
                // in intStack just above the new top.
                intStack[stackPointer - 1] = ((int[]) topArray).length;
                objectStack[--stackPointer] = null;
                return 0;
            case 62:
                intStack[stackPointer] = 25;
                intStack[stackPointer - 1] = (intStack[stackPointer - 1] + intStack[stackPointer]);
                intStack[stackPointer++] = intStack[stackPointer - 2];
                return 0;
            case 63:
                objectStack[stackPointer++] = objectStack[6];
                return 0;
            case 64:
                // Pushes position 4's object, duplicates it, then pops the copy into position 7.
                // The net effect is one push plus a copy in register 7.
                objectStack[stackPointer++] = objectStack[4];
                objectStack[stackPointer++] = objectStack[stackPointer - 2];

                objectStack[7] = objectStack[--stackPointer];

                objectStack[stackPointer] = null;
                return 0;
            case 65:
                // Duplicates the top object.
                objectStack[stackPointer++] = objectStack[stackPointer - 2];
                return 0;
            case 66:
                // Moves the top object into register 8 and puts the int from register 5 at the
                // same stack position, so the depth is unchanged.
                objectStack[8] = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;

                intStack[stackPointer - 1] = (this.intStack[5]);
                return 0;
            case 67:
                objectStack[stackPointer++] = objectStack[8];
                objectStack[stackPointer++] = objectStack[6];
                return 0;
            case 68:
                objectStack[stackPointer++] = objectStack[7];
                return 0;
            case 69:
                intStack[stackPointer++] = 109;
                return 0;
            case 70:
                objectStack[stackPointer++] = null;
                Object pushedArray = objectStack[stackPointer - 1];

                objectStack[stackPointer - 1] = null;
                intStack[stackPointer - 1] = ((int[]) pushedArray).length;
                objectStack[--stackPointer] = null;
                return 0;
            case 71:
                intStack[stackPointer] = 51;
                intStack[stackPointer - 1] = (intStack[stackPointer - 1] + intStack[stackPointer]);
                intStack[stackPointer++] = intStack[stackPointer - 2];
                return 0;
            case 72:
                // Pops the top object into register 7 and clears the vacated position; opcode 73
                // does the same for register 8.
                objectStack[7] = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            case 73:
                objectStack[8] = objectStack[--stackPointer];

                objectStack[stackPointer] = null;
                return 0;
            case 74:

                // Pushes the int given to the three-argument constructor.
                intStack[stackPointer++] = intStack[5];
                return 0;
            case 75:
                objectStack[stackPointer++] = objectStack[8];
                return 0;
            case 76:
                intStack[stackPointer++] = 5;
                return 0;
        }
        return command;
    }
    
    /**
     * Fills object position 4, int position 5 and object position 6. objectStack[5] stays null, so
     * opcodes 50 and 52 push null with this constructor.
     */
    public StackMachine(Object obj, int i, Object extra) {
        objectStack[4] = obj;
        intStack[5] = i;
        objectStack[6] = extra;
        stackPointer = 0;
        readIndex = -1;
    }

    /**
     * Fills object positions 4 and 5. intStack[5], which opcodes 66 and 74 read, stays 0.
     */
    public StackMachine(Object obj, Object second) {
        objectStack[4] = obj;
        objectStack[5] = second;
        stackPointer = 0;
        readIndex = -1;
    }

    /**
     * Fills only object position 4. Opcodes that read positions 5 or 6 see null or 0.
     */
    public StackMachine(Object obj) {
        objectStack[4] = obj;
        stackPointer = 0;
        readIndex = -1;
    }
}
