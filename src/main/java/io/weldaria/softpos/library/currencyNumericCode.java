/*
 * Runs a single-step stack machine: a caller sets the public input fields, calls executeOpcode
 * with one opcode at a time, and reads the public result fields afterwards. Five arrays of 11
 * slots hold int, long, float, double and object values, but all of them share one stackPointer. A
 * push of any type therefore moves the top for every array, and a slot's type depends only on
 * which opcode later reads that index. Opcode 1 drops a given number of slots and points
 * programCounter at the first dropped one. Opcodes 2, 13, 55 and 69 then read those slots upward
 * in order.
 */
package io.weldaria.softpos.library;

/**
 * Small stack machine: each opcode applies one operation to the typed stacks,
 * with values passed in and out through the public fields.
 */
public class currencyNumericCode {
    public long longInput;

    /**
     * Count of slots that opcode 1 drops, and the value that opcode 9 pushes.
     */
    public int intInput;

    public double doubleValue;

    public int intResult;

    public double doubleResult;

    public long longResult;

    public float floatResult;

    public float floatInput;

    public Object objectInput;

    public Object objectResult;

    /**
     * Every typed stack is indexed by the same stackPointer. Several opcodes also use the slot at
     * stackPointer, one above the top, as scratch, so that slot's old content is lost.
     */
    private final int[] intStack = new int[11];

    private final long[] longStack = new long[11];

    private final float[] floatStack = new float[11];

    private final double[] doubleStack = new double[11];

    private final Object[] objectStack = new Object[11];

    /**
     * Index of the next free slot, shared by all five arrays; the top value sits at stackPointer -
     * 1.
     */
    private int stackPointer;

    /**
     * Read cursor for opcodes 2, 13, 55 and 69. Only opcode 1 and the constructor assign it, and
     * each read moves it up by one.
     */
    private int programCounter;

    /**
     * Executes exactly one instruction per call. There is no loop or jump, so the caller decides
     * the order of opcodes and which input fields to set before each call.
     */
    public int executeOpcode(int opcode) {
        switch (opcode) {
            case 1:
                // Drops intInput slots and aims the read cursor at the lowest dropped slot. For
                // example, stackPointer 5 with intInput 2 leaves both at 3, so the next two reads
                // return slots 3 and 4. The dropped values stay in the arrays until they are
                // overwritten.
                this.programCounter = this.stackPointer -= this.intInput;
                return 0;
            case 2: {
                // Reads the object at the cursor and clears that slot, so the array no longer
                // refers to it.
                Object value = this.objectStack[this.programCounter];
                this.objectStack[this.programCounter++] = null;
                this.objectResult = value;
                return 0;
            }
            case 3:
                this.objectStack[this.stackPointer++] = this.objectInput;
                return 0;
            case 4:
                // Pushes the object the constructor stored in slot 10.
                this.objectStack[this.stackPointer++] = this.objectStack[10];
                return 0;
            case 5:
                // The net effect is one push of 0. Java evaluates the left index before
                // --stackPointer, so 2 % 2 lands in the lower slot and the second 2 is popped.
                this.intStack[this.stackPointer++] = 2;
                this.intStack[this.stackPointer++] = 2;
                this.intStack[this.stackPointer - 2] %= this.intStack[--this.stackPointer];
                return 0;
            case 6:
                // Pops an object slot and clears it.
                this.objectStack[--this.stackPointer] = null;
                return 0;
            case 7:
                return 0;
            case 8:
                // Peeks at the top object without popping it. Its slot is nulled but stackPointer
                // stays, so the top slot now reads null.
                this.objectResult = this.objectStack[this.stackPointer - 1];
                this.objectStack[this.stackPointer - 1] = null;
                return 0;
            case 9:
                this.intStack[this.stackPointer++] = this.intInput;
                return 0;
            case 10:
                // Adds 51 to the top int, using the slot above the top as scratch; stackPointer
                // does not move.
                this.intStack[this.stackPointer] = 51;
                this.intStack[this.stackPointer - 1] += this.intStack[this.stackPointer];
                return 0;
            case 11:
                // Duplicates the top int, then pushes 128. The left index is taken before the
                // increment, so slot n receives the value of slot n - 1.
                this.intStack[this.stackPointer] = this.intStack[this.stackPointer++ - 1];
                this.intStack[this.stackPointer++] = 128;
                return 0;
            case 12:
                // Binary remainder: with stackPointer n, slot n-2 becomes slot n-2 % slot n-1 and
                // the pointer drops to n - 1. A zero divisor throws ArithmeticException.
                this.intStack[this.stackPointer - 2] %= this.intStack[--this.stackPointer];
                return 0;
            case 13:
                // Returns the int at the read cursor and moves the cursor up.
                this.intResult = this.intStack[this.programCounter++];
                return 0;
            case 14:
                // Pops the top int and maps it to 1 when it is non-zero and 0 when it is zero;
                // opcode 27 gives the opposite.
                this.intResult = this.intStack[--this.stackPointer] == 0 ? 0 : 1;
                return 0;
            case 15:
                this.intStack[this.stackPointer] = 2;
                // Replaces the top int with its remainder by 2 in place. Java's % keeps the sign,
                // so -3 gives -1.
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 1] % this.intStack[this.stackPointer];
                return 0;
            case 16:
                this.intStack[this.stackPointer++] = 52;
                this.intStack[this.stackPointer++] = 0;
                this.intStack[this.stackPointer - 2] /= this.intStack[--this.stackPointer];
                return 0;
            case 17:
                // Adds 95 to the top, then duplicates the sum: a top of 5 becomes 100, 100.
                // Opcodes 29, 34 and 37 do the same with 117, 67 and 31.
                this.intStack[this.stackPointer] = 95;
                this.intStack[this.stackPointer - 1] += this.intStack[this.stackPointer];
                this.intStack[this.stackPointer] = this.intStack[this.stackPointer - 1];
                this.stackPointer++;
                return 0;
            case 18:
                this.intStack[this.stackPointer++] = 128;
                return 0;
            case 19:
                // Pops the top int into intResult.
                this.intResult = this.intStack[--this.stackPointer];
                return 0;
            case 20:
                this.intStack[this.stackPointer++] = 0;
                return 0;
            case 21:
                this.intStack[this.stackPointer++] = 1;
                return 0;
            case 22:
                // Clear the object stack and restart it with the input object.
                for (int i = this.stackPointer - 1; i >= 0; i--) {
                    this.objectStack[i] = null;
                }
                // Only the object slots below stackPointer are cleared. The int, long and float
                // arrays keep their contents, and the read cursor is not reset.
                this.stackPointer = 1;
                this.objectStack[0] = this.objectInput;
                return 0;
            case 23:
                this.intStack[this.stackPointer++] = 2;
                return 0;
            case 24:
                this.intStack[this.stackPointer] = 3;
                this.intStack[this.stackPointer - 1] += this.intStack[this.stackPointer];
                return 0;
            case 25:
                // Duplicates the top int.
                this.intStack[this.stackPointer] = this.intStack[this.stackPointer++ - 1];
                return 0;
            case 26:
                this.intStack[this.stackPointer] = 128;
                // Replaces the top int with its remainder by 128 in place.
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 1] % this.intStack[this.stackPointer];
                return 0;
            case 27:
                this.intResult = this.intStack[--this.stackPointer] != 0 ? 0 : 1;
                return 0;
            case 28:
                this.objectStack[this.stackPointer++] = null;
                return 0;
            case 29:
                this.intStack[this.stackPointer] = 117;
                this.intStack[this.stackPointer - 1] += this.intStack[this.stackPointer];
                this.intStack[this.stackPointer] = this.intStack[this.stackPointer - 1];
                this.stackPointer++;
                return 0;
            case 30:
                this.intStack[this.stackPointer++] = 55;
                return 0;
            case 31:
                this.intStack[this.stackPointer++] = 30;
                return 0;
            case 32:
                this.intStack[this.stackPointer++] = 9;
                return 0;
            case 33:
                // Pops the top int and adds it into the one below.
                this.intStack[this.stackPointer - 2] += this.intStack[--this.stackPointer];
                return 0;
            case 34:
                this.intStack[this.stackPointer] = 67;
                this.intStack[this.stackPointer - 1] += this.intStack[this.stackPointer];
                this.intStack[this.stackPointer] = this.intStack[this.stackPointer - 1];
                this.stackPointer++;
                return 0;
            case 35:
                this.intStack[this.stackPointer++] = 2;
                this.intStack[this.stackPointer++] = 2;
                return 0;
            case 36:
                this.intStack[this.stackPointer - 2] %= this.intStack[--this.stackPointer];
                // After the remainder is stored, the pointer drops once more and the object slot
                // at that index is cleared. With stackPointer n, the pointer ends at n - 2 and the
                // remainder sits just above the new top.
                this.objectStack[--this.stackPointer] = null;
                return 0;
            case 37:
                this.intStack[this.stackPointer] = 31;
                this.intStack[this.stackPointer - 1] += this.intStack[this.stackPointer];
                this.intStack[this.stackPointer] = this.intStack[this.stackPointer - 1];
                this.stackPointer++;
                return 0;
            case 38:
                this.intStack[this.stackPointer++] = 105;
                return 0;
            case 39:
                this.intStack[this.stackPointer] = 97;
                this.intStack[this.stackPointer - 1] += this.intStack[this.stackPointer];
                return 0;
            case 40:
                this.intStack[this.stackPointer++] = 45;
                return 0;
            case 41:
                // Adds the top two ints, duplicates the sum and pushes 128, leaving sum, sum, 128.
                this.intStack[this.stackPointer - 2] += this.intStack[--this.stackPointer];
                this.intStack[this.stackPointer] = this.intStack[this.stackPointer - 1];
                this.stackPointer++;
                this.intStack[this.stackPointer++] = 128;
                return 0;
            case 42:
                this.intStack[this.stackPointer++] = 53;
                return 0;
            case 43:
                // Keeps the top and pushes its remainder by 128 beside it, so 300 leaves 300, 44.
                this.intStack[this.stackPointer] = this.intStack[this.stackPointer - 1];
                this.stackPointer++;
                this.intStack[this.stackPointer++] = 128;
                this.intStack[this.stackPointer - 2] %= this.intStack[--this.stackPointer];
                return 0;
            case 44:
                this.intStack[this.stackPointer] = 85;
                this.intStack[this.stackPointer - 1] += this.intStack[this.stackPointer];
                return 0;
            case 45:
                this.intStack[this.stackPointer++] = 81;
                return 0;
            case 46:
                this.intStack[this.stackPointer++] = 0;
                return 0;
            case 47:
                // Works like opcode 36 but with integer division, which rounds toward zero; a zero
                // divisor throws ArithmeticException.
                this.intStack[this.stackPointer - 2] /= this.intStack[--this.stackPointer];
                this.objectStack[--this.stackPointer] = null;
                return 0;
            case 48:
                this.intStack[this.stackPointer++] = 66;
                return 0;
            case 49:
                this.intStack[this.stackPointer++] = 21;
                return 0;
            case 50:
                this.intStack[this.stackPointer++] = 256;
                return 0;
            case 51:
                this.intStack[this.stackPointer++] = 16;
                return 0;
            case 52:
                // Arithmetic right shift of the second int by the top. Java uses only the low five
                // bits of the count, so 33 shifts by 1.
                this.intStack[this.stackPointer - 2] = this.intStack[this.stackPointer - 2] >> this.intStack[--this.stackPointer];
                return 0;
            case 53:
                this.intStack[this.stackPointer++] = 25;
                return 0;
            case 54:
                this.intStack[this.stackPointer] = 16;
                // Shifts the top right by 16, adds the result into the int below and pops the top.
                // For example, 5 below 196608 gives 8.
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 1] >> this.intStack[this.stackPointer];
                this.intStack[this.stackPointer - 2] += this.intStack[--this.stackPointer];
                return 0;
            case 55:
                // Returns the long at the read cursor and moves the cursor up.
                this.longResult = this.longStack[this.programCounter++];
                return 0;
            case 56:
                this.intStack[this.stackPointer++] = 23;
                // The int and the long go to consecutive slots because the arrays share one
                // pointer, so the pointer rises by two.
                this.longStack[this.stackPointer++] = 0L;
                return 0;
            case 57:
                this.floatStack[this.stackPointer++] = this.floatInput;
                return 0;
            case 58:
                this.floatStack[this.stackPointer++] = 0.0F;
                return 0;
            case 59: {
                this.stackPointer--;
                float left = this.floatStack[this.stackPointer - 1];
                float right = this.floatStack[this.stackPointer];
                // Pops the top float and writes the compare of the two into the int array at the
                // lower slot: 1 if greater, 0 if equal, otherwise -1. A NaN on either side
                // therefore yields -1.
                this.intStack[this.stackPointer - 1] = left > right ? 1 : (left == right ? 0 : -1);
                return 0;
            }
            case 60:
                this.longStack[this.stackPointer++] = this.longInput;
                return 0;
            case 61:
                this.longStack[this.stackPointer++] = 0L;
                return 0;
            case 62: {
                this.stackPointer--;
                // With stackPointer n, compares long slots n-2 and n-1 and writes -1, 0 or 1 into
                // int slot n-2. It then subtracts that from int slot n-3 and leaves the pointer at
                // n - 2. For example, int 10 under longs 5 and 7 gives 11.
                long left = this.longStack[this.stackPointer - 1];
                long right = this.longStack[this.stackPointer];
                this.intStack[this.stackPointer - 1] = left < right ? -1 : (left == right ? 0 : 1);
                this.intStack[this.stackPointer - 2] -= this.intStack[--this.stackPointer];
                return 0;
            }
            case 63:
                this.intStack[this.stackPointer++] = 254;
                return 0;
            case 64:
                this.intStack[this.stackPointer - 2] += this.intStack[--this.stackPointer];
                // After adding the top two ints, pushes -34 and then 48.
                this.intStack[this.stackPointer++] = -34;
                this.intStack[this.stackPointer++] = 48;
                return 0;
            case 65:
                this.intStack[this.stackPointer - 2] += this.intStack[--this.stackPointer];
                this.intStack[this.stackPointer++] = 14;
                return 0;
            case 66: {
                // Compares the top long with 0 through the scratch slot, without popping the long
                // first. The sign is then subtracted from the int below and the top is popped, so
                // int 4 under long -9 becomes 5.
                this.longStack[this.stackPointer] = 0L;
                long left = this.longStack[this.stackPointer - 1];
                long right = this.longStack[this.stackPointer];
                this.intStack[this.stackPointer - 1] = left < right ? -1 : (left == right ? 0 : 1);
                this.intStack[this.stackPointer - 2] -= this.intStack[--this.stackPointer];
                return 0;
            }
            case 67:
                this.intStack[this.stackPointer++] = 8;
                return 0;
            case 68:
                this.intStack[this.stackPointer++] = 250;
                return 0;
            case 69:
                // Returns the float at the read cursor and moves the cursor up.
                this.floatResult = this.floatStack[this.programCounter++];
                return 0;
            case 70: {
                this.stackPointer--;
                float left = this.floatStack[this.stackPointer - 1];
                float right = this.floatStack[this.stackPointer];
                // Same compare as opcode 59, with NaN giving -1, then subtracted from the int
                // below as in opcode 62; the pointer ends two lower.
                this.intStack[this.stackPointer - 1] = left > right ? 1 : (left == right ? 0 : -1);
                this.intStack[this.stackPointer - 2] -= this.intStack[--this.stackPointer];
                return 0;
            }
            case 71:
                this.intStack[this.stackPointer++] = 18;
                this.intStack[this.stackPointer++] = 0;
                return 0;
            case 72:
                this.intStack[this.stackPointer++] = 10;
                this.intStack[this.stackPointer++] = 0;
                return 0;
            case 73:
                this.intStack[this.stackPointer++] = 255;
                return 0;
            case 74:
                this.intStack[this.stackPointer++] = 14;
                return 0;
            case 75:
                this.intStack[this.stackPointer++] = 0;
                this.intStack[this.stackPointer++] = 0;
                return 0;
            case 76:
                // Pops the top int and subtracts it from the one below.
                this.intStack[this.stackPointer - 2] -= this.intStack[--this.stackPointer];
                return 0;
            case 77:
                this.intStack[this.stackPointer++] = 48;
                return 0;
            case 78:
                this.intStack[this.stackPointer++] = 41;
                return 0;
            case 79:
                this.intStack[this.stackPointer++] = 99;
                return 0;
            default:
                // Unknown opcodes come back unchanged while handled ones return 0. Opcode 0 has no
                // case, so it also returns 0 and does nothing.
                return opcode;
        }
    }

    public currencyNumericCode(Object initialObject) {
        // Slot 10 is the last slot of the object stack, while pushes start from slot 0.
        this.objectStack[10] = initialObject;
        this.stackPointer = 0;
        // The cursor starts at -1, so opcodes 2, 13, 55 and 69 need opcode 1 to set it first.
        this.programCounter = -1;
    }
}
