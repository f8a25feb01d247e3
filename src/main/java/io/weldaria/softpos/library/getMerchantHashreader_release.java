/*
 * Runs one opcode per call against fixed seven-slot stacks, where the int and object arrays share
 * a single stack pointer, so one slot index can hold an int and an object at once. The caller sets
 * the public operand and input fields before a call and reads value or result afterward. The
 * constructor parks its two arguments in object slots 5 and 6, and opcodes 6, 7, 22 and 33 copy
 * them back onto the top. Opcode 3 must run before 4 or 15, because the read cursor starts at -1
 * and indexing with it throws.
 */
package io.weldaria.softpos.library;

/**
 * Small stack machine: each opcode passed to {@link #execute(int)} performs one
 * step on the int and object stacks and returns 0, unknown opcodes are returned unchanged.
 */
public class getMerchantHashreader_release {

    /**
     * Count used by opcode 3 to drop slots, and the value pushed by opcode 5.
     */
    public int operand;
    public long longSlot;
    public double doubleSlot;
    public float floatSlot;
    public float floatSlot2;
    /**
     * Object pushed by opcode 1 and reinstalled at slot 0 by opcode 32.
     */
    public Object input;
    public long counter;
    /**
     * Receives the object taken by opcodes 4 and 11.
     */
    public Object result;
    /**
     * Receives the int popped or read by opcodes 15, 17, 26 and 29.
     */
    public int value;
    public double doubleSlot2;
    private final int[] intStack = new int[7];
    private final long[] longStack = new long[7];
    private final float[] floatStack = new float[7];
    private final double[] doubleStack = new double[7];
    private final Object[] objectStack = new Object[7];
    /**
     * Index of the next free slot in every stack; pushing an eighth element throws
     * ArrayIndexOutOfBoundsException.
     */
    private int stackPointer;
    /**
     * Cursor for reading upward from the slot that opcode 3 lowered the pointer to.
     */
    private int readIndex;

    public int execute(int pc) {
        switch (pc) {
            case 1:
                objectStack[stackPointer++] = input;
                break;
            case 2:
                stackPointer--;
                objectStack[stackPointer] = null;
                break;
            case 3:
                // Lowers the pointer by operand and points the cursor at the new top, e.g. pointer
                // 4 with operand 2 sets both to 2, so opcodes 4 and 15 then read slots 2 and 3 in
                // order.
                readIndex = stackPointer -= operand;
                break;
            case 4:
                Object taken = objectStack[readIndex++];
                // Clearing the slot drops the stack's reference once it is copied to result.
                objectStack[readIndex - 1] = null;
                result = taken;
                break;
            case 5:
                intStack[stackPointer++] = operand;
                break;
            case 6:
                objectStack[stackPointer++] = objectStack[5];
                break;
            case 7:
                // replaces the top object with the second constructor argument
                objectStack[--stackPointer] = null;
                objectStack[stackPointer++] = objectStack[6];
                break;
            case 8:
                intStack[stackPointer++] = 2;
                break;
            case 9:
                // The left index is computed before the pre-decrement, so with pointer 3 this
                // stores slot 1 % slot 2, then the next line lowers the pointer to 1 and clears
                // object slot 1, leaving the remainder in int slot 1; a zero divisor throws
                // ArithmeticException.
                intStack[stackPointer - 2] %= intStack[--stackPointer];
                objectStack[--stackPointer] = null;
                break;
            case 11:
                // takes the top object without moving the stack pointer
                result = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                break;
            case 29:
                value = intStack[--stackPointer];
                break;
            case 10:
                break;
            case 31:
                intStack[stackPointer++] = 0;
                break;
            case 30:
                intStack[stackPointer++] = 1;
                break;
            case 12:
                intStack[stackPointer++] = 25;
                break;
            case 35:
                stackPointer += 1;
                intStack[stackPointer - 1] = 35;
                stackPointer -= 1;
                // Net effect adds 35 to the top int without changing the pointer: the constant is
                // written one slot above, then summed into the top.
                intStack[stackPointer - 1] += intStack[stackPointer];
                break;
            case 36:
                intStack[stackPointer++] = 29;
                break;
            case 37:
                objectStack[stackPointer++] = null;
                break;
            case 32:
                int index = stackPointer - 1;
                // Walks down from the top clearing object references; int slots keep their old
                // values.
                while (index >= 0) {
                    objectStack[index--] = null;
                }
                // Leaves a single element, the input object, on the stack.
                stackPointer = 1;
                objectStack[0] = input;
                break;
            case 14:
                // Duplicates the top int.
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                break;
            case 26:
                // Pushes nothing back; value is 1 only when the popped int was 0.
                value = intStack[--stackPointer] != 0 ? 0 : 1;
                break;
            case 42:
                intStack[stackPointer++] = 66;
                break;
            case 13:
                // Same evaluation order as opcode 9: with [3, 4] and pointer 2, slot 0 becomes 7
                // and the pointer drops to 1.
                intStack[stackPointer - 2] += intStack[--stackPointer];
                break;
            case 43:
                intStack[stackPointer++] = 28;
                break;
            case 25:
                stackPointer += 1;
                intStack[stackPointer - 1] = intStack[stackPointer - 2];
                stackPointer += 1;
                intStack[stackPointer - 1] = 128;
                stackPointer -= 1;
                // Leaves the original and a copy reduced mod 128, e.g. [200] becomes [200, 72];
                // Java's % keeps the dividend's sign, so -3 stays -3.
                intStack[stackPointer - 1] %= intStack[stackPointer];
                break;
            case 19:
                stackPointer += 1;
                intStack[stackPointer - 1] = 91;
                stackPointer -= 1;
                // Adds 91 to the top, then pushes a copy of the sum.
                intStack[stackPointer - 1] += intStack[stackPointer];
                stackPointer += 1;
                intStack[stackPointer - 1] = intStack[stackPointer - 2];
                break;
            case 22:
                objectStack[stackPointer++] = objectStack[6];
                break;
            case 40:
                stackPointer += 1;
                intStack[stackPointer - 1] = 9;
                stackPointer -= 1;
                intStack[stackPointer - 1] += intStack[stackPointer];
                break;
            case 16:
                stackPointer += 1;
                intStack[stackPointer - 1] = 128;
                stackPointer -= 1;
                // Reduces the top int mod 128 in place.
                intStack[stackPointer - 1] %= intStack[stackPointer];
                break;
            case 33:
                objectStack[stackPointer++] = objectStack[5];
                objectStack[stackPointer++] = objectStack[6];
                break;
            case 27:
                intStack[stackPointer++] = 74;
                intStack[stackPointer++] = 0;
                break;
            case 20:
                intStack[stackPointer++] = 128;
                break;
            case 18:
                stackPointer += 1;
                intStack[stackPointer - 1] = 2;
                stackPointer -= 1;
                intStack[stackPointer - 1] %= intStack[stackPointer];
                break;
            case 28:
                // Integer division truncating toward zero, e.g. 7 / 2 gives 3 and -7 / 2 gives -3;
                // a divisor of 0 throws ArithmeticException.
                intStack[stackPointer - 2] /= intStack[--stackPointer];
                break;
            case 24:
                stackPointer += 1;
                intStack[stackPointer - 1] = 107;
                stackPointer -= 1;
                intStack[stackPointer - 1] += intStack[stackPointer];
                break;
            case 39:
                stackPointer += 1;
                intStack[stackPointer - 1] = 15;
                stackPointer -= 1;
                intStack[stackPointer - 1] += intStack[stackPointer];
                stackPointer += 1;
                intStack[stackPointer - 1] = intStack[stackPointer - 2];
                break;
            case 38:
                // replaces the top object (an int array) with its length
                Object array = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                // Throws ClassCastException if the object is not an int array and
                // NullPointerException if it is null.
                intStack[stackPointer - 1] = ((int[]) array).length;
                break;
            case 34:
                stackPointer += 1;
                intStack[stackPointer - 1] = 2;
                stackPointer -= 1;
                // Reduces the top mod 2, giving -1 for odd negatives, then the next lines drop
                // that slot and clear its object.
                intStack[stackPointer - 1] %= intStack[stackPointer];
                stackPointer -= 1;
                objectStack[stackPointer] = null;
                break;
            case 41:
                stackPointer += 1;
                intStack[stackPointer - 1] = intStack[stackPointer - 2];
                stackPointer += 1;
                intStack[stackPointer - 1] = 128;
                // Leaves [x, x, 128] so a following opcode 21 can replace the copy with x % 128.
                break;
            case 23:
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 2;
                break;
            case 21:
                // Pops the divisor and stores the remainder in the slot below, without clearing an
                // object slot as opcode 9 does.
                intStack[stackPointer - 2] %= intStack[--stackPointer];
                break;
            case 15:
                // Reads upward from the cursor without moving the stack pointer.
                value = intStack[readIndex++];
                break;
            case 17:
                // value is 1 for any nonzero popped int.
                value = intStack[--stackPointer] == 0 ? 0 : 1;
                break;
            default:
                return pc;
        }
        // Opcode 10 also reaches here, so it is accepted as a no-op rather than echoed back as
        // unknown.
        return 0;
    }

    public getMerchantHashreader_release(Object firstArgument, Object secondArgument) {
        // Slots 5 and 6 are ordinary stack slots, so a push reaching index 5 or 6 replaces these
        // arguments.
        objectStack[5] = firstArgument;
        objectStack[6] = secondArgument;
        stackPointer = 0;
        // -1 makes opcodes 4 and 15 fail until opcode 3 sets the cursor.
        readIndex = -1;
    }

}
