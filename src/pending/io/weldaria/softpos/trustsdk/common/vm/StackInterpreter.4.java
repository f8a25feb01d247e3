/*
 * Implements a small interpreter over five parallel 16-slot arrays that share one stack pointer,
 * so each position has an int, long, float, double and object cell. A constructor stores up to
 * three objects, or one object and a long, in fixed register slots and resets both pointers. After
 * that, execute is called once per opcode. Before calling it, set operand or inputObject where the
 * opcode reads them. Results come back through public fields: flag holds test outcomes, and
 * resultObject and longValue hold values read through the frame pointer. Opcode 3 must run before
 * opcodes 4, 19 or 91, because those read from the position that opcode 3 sets.
 */
package io.weldaria.softpos.trustsdk.common.vm;

/**
 * Small stack machine. Slots 9 to 15 of the object stack and slot 10 of the
 * long stack serve as registers; lower slots hold the operand stack.
 */
public class StackInterpreter {
    /**
     * Every array is indexed by the same stackPointer, so an int push and an object push at one
     * position use the same slot. Popping an object clears only its object cell, and popping an
     * int clears nothing.
     */
    private final int[] intStack = new int[16];
    private final long[] longStack = new long[16];
    private final float[] floatStack = new float[16];
    private final double[] doubleStack = new double[16];
    /**
     * Registers live at slots 9 to 15, and the operand stack grows upward from slot 0. The stack
     * must therefore stay below slot 9, or a push overwrites a register.
     */
    private final Object[] objectStack = new Object[16];
    /**
     * Index of the next free slot. Pushes write and then increment it, and pops decrement it and
     * then read.
     */
    private int stackPointer;
    /**
     * Set to -1 until opcode 3 runs. Reading through it before then with opcode 4, 19 or 91
     * indexes -1 and throws ArrayIndexOutOfBoundsException.
     */
    private int framePointer;
    /**
     * Read by opcode 3 as the number of slots to drop, and by opcode 6 as the int to push.
     */
    public int operand;
    /**
     * Written by opcode 91 from the long cell at the frame pointer.
     */
    public long longValue;
    public float floatValue;
    public double doubleValue;
    /**
     * Written by opcode 4, which reads at the frame pointer, and by opcode 67, which takes the top
     * object.
     */
    public Object resultObject;
    /**
     * Read by opcode 2, which pushes it, and by opcode 41, which makes it the only stack entry.
     */
    public Object inputObject;
    public float secondFloatValue;
    public long secondLongValue;
    public double secondDoubleValue;
    /**
     * Opcodes 7, 38, 45 and 53 store 1 or 0 here. Opcodes 19 and 39 copy a raw int, so after them
     * it can hold any value.
     */
    public int flag;

    /**
     * The seed goes into long slot 10, which opcode 92 pushes. The object goes into register 9.
     */
    public StackInterpreter(Object param, long seed) {
        objectStack[9] = param;
        longStack[10] = seed;
        stackPointer = 0;
        framePointer = -1;
    }

    /**
     * Fills registers 9 and 10 and leaves long slot 10 at zero.
     */
    public StackInterpreter(Object paramA, Object paramB) {
        objectStack[9] = paramA;
        objectStack[10] = paramB;
        stackPointer = 0;
        framePointer = -1;
    }

    /**
     * Fills registers 9, 10 and 11 and leaves the remaining registers null until an opcode stores
     * into them.
     */
    public StackInterpreter(Object paramA, Object paramB, Object paramC) {
        objectStack[9] = paramA;
        objectStack[10] = paramB;
        objectStack[11] = paramC;
        stackPointer = 0;
        framePointer = -1;
    }

    /** Runs one opcode; returns 0 when it was handled, otherwise the opcode itself. */
    public int execute(int opcode) {
        // Case 28 breaks out and reaches the final return 0 without changing any state. Any opcode
        // outside 1 to 100, including zero and negatives, hits default and comes back unchanged.
        switch (opcode) {
            case 1:
                objectStack[stackPointer++] = objectStack[10];
                return 0;
            case 2:
                objectStack[stackPointer++] = inputObject;
                return 0;
            case 3:
                // Drops operand slots without clearing them and marks the lowest dropped slot as
                // the read cursor. For example, with stackPointer 5 and operand 2, both pointers
                // become 3, and slots 3 and 4 are then read in that order.
                stackPointer -= operand;
                framePointer = stackPointer;
                return 0;
            case 4:
                // Clears the cell it reads so the object is not kept alive by the array. It then
                // advances the cursor to the next dropped slot.
                Object popped = objectStack[framePointer];
                objectStack[framePointer++] = null;
                resultObject = popped;
                return 0;
            case 5:
                int stackPos = --stackPointer;
                Object newValue = objectStack[stackPos];
                // Nulls the vacated cell before storing into register 10, so the value is
                // referenced only from the register. Opcodes 9, 10, 13, 14 and 15 follow the same
                // pattern for registers 11 to 15.
                objectStack[stackPos] = null;
                objectStack[10] = newValue;
                return 0;
            case 6:
                intStack[stackPointer++] = operand;
                return 0;
            case 7:
                stackPos = --stackPointer;
                flag = (intStack[stackPos] != 0) ? 1 : 0;
                return 0;
            case 8:
                // Copies only the object cell. The int cell of the new slot keeps whatever value
                // it held before.
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                stackPointer++;
                return 0;
            case 9:
                stackPos = --stackPointer;
                newValue = objectStack[stackPos];
                objectStack[stackPos] = null;
                objectStack[11] = newValue;
                return 0;
            case 10:
                stackPos = --stackPointer;
                newValue = objectStack[stackPos];
                objectStack[stackPos] = null;
                objectStack[12] = newValue;
                return 0;
            case 11:
                objectStack[stackPointer++] = objectStack[11];
                return 0;
            case 12:
                objectStack[stackPointer++] = objectStack[9];
                return 0;
            case 13:
                stackPos = --stackPointer;
                newValue = objectStack[stackPos];
                objectStack[stackPos] = null;
                objectStack[13] = newValue;
                return 0;
            case 14:
                stackPos = --stackPointer;
                newValue = objectStack[stackPos];
                objectStack[stackPos] = null;
                objectStack[14] = newValue;
                return 0;
            case 15:
                stackPos = --stackPointer;
                newValue = objectStack[stackPos];
                objectStack[stackPos] = null;
                objectStack[15] = newValue;
                return 0;
            case 16:
                stackPos = --stackPointer;
                // Pops and discards the value, clearing the cell.
                objectStack[stackPos] = null;
                return 0;
            case 17:
                objectStack[stackPointer++] = objectStack[13];
                return 0;
            case 18:
                // Net effect: the top object is replaced by register 14, then register 15 is
                // pushed. With stackPointer 4, slot 3 becomes register 14, slot 4 becomes register
                // 15, and stackPointer ends at 5.
                stackPos = stackPointer--;
                objectStack[stackPointer] = null;
                stackPointer = stackPos;
                objectStack[stackPos - 1] = objectStack[14];
                objectStack[stackPointer++] = objectStack[15];
                return 0;
            case 19:
                // Unlike opcode 7, the int is copied without conversion to 0 or 1.
                flag = intStack[framePointer++];
                return 0;
            case 20:
                intStack[stackPointer++] = 2;
                return 0;
            case 21:
                // Copies the top object into register 13 through the scratch slot above it. It
                // then reuses that slot as a pushed int 0, so the stack grows by one with the
                // original object still below.
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                stackPointer++;
                stackPointer--;
                newValue = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                objectStack[13] = newValue;
                intStack[stackPointer] = 0;
                stackPointer++;
                return 0;
            case 22:
                // Array store. Register 12 is pushed as the value, with the array expected two
                // slots down and the index just under the value. With stackPointer 5, the array
                // comes from slot 3, the index from int slot 4 and the value from slot 5.
                // stackPointer ends at 3. A non-array throws ClassCastException and a bad index
                // throws ArrayIndexOutOfBoundsException.
                stackPos = stackPointer++;
                objectStack[stackPos] = objectStack[12];
                stackPointer = stackPos - 2;
                newValue = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                Object[] array = (Object[]) newValue;
                int index = intStack[stackPos - 1];
                Object arrayValue = objectStack[stackPos];
                objectStack[stackPos] = null;
                array[index] = arrayValue;
                return 0;
            case 23:
                intStack[stackPointer++] = 1;
                return 0;
            case 24:
                // Same store with array, index and value all already on the stack. The three slots
                // are consumed, and stackPointer falls by 3.
                stackPos = stackPointer;
                stackPointer = stackPos - 3;
                newValue = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                Object[] arrayC = (Object[]) newValue;
                int indexC = intStack[stackPos - 2];
                Object valueC = objectStack[stackPos - 1];
                objectStack[stackPos - 1] = null;
                arrayC[indexC] = valueC;
                return 0;
            case 25:
                // Replaces the top object with register 11 without moving stackPointer. Opcodes
                // 43, 44 and 51 do the same with registers 12, 10 and 13.
                stackPos = stackPointer--;
                objectStack[stackPointer] = null;
                stackPointer = stackPos;
                objectStack[stackPos - 1] = objectStack[11];
                return 0;
            case 26:
                // Net effect: pushes the int 0. With stackPointer 3, slots 3 and 4 both receive 2,
                // and slot 3 becomes 2 % 2 = 0. stackPointer ends at 4, so the 2 left in slot 4 is
                // off the stack.
                intStack[stackPointer] = 2;
                stackPointer++;
                intStack[stackPointer] = 2;
                stackPos = stackPointer - 1;
                intStack[stackPos] = intStack[stackPos] % intStack[stackPointer];
                return 0;
            case 27:
                // Replaces the top int with its remainder mod 2 in place. Java's % keeps the
                // dividend's sign, so -3 becomes -1.
                intStack[stackPointer] = 2;
                stackPointer++;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                return 0;
            case 28:
                break;
            case 29:
                // Adds 31 to the top int and then duplicates it. For example, 10 becomes 41, 41,
                // and the stack grows by one.
                intStack[stackPointer] = 31;
                stackPointer++;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                return 0;
            case 30:
                // Replaces the top int with its remainder mod 128, sign following the dividend.
                intStack[stackPointer] = 128;
                stackPointer++;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                return 0;
            case 31:
                intStack[stackPointer++] = 59;
                return 0;
            case 32:
                // Pops two ints and pushes their sum. Overflow wraps as ordinary int addition.
                stackPos = --stackPointer;
                intStack[stackPos - 1] = intStack[stackPos - 1] + intStack[stackPos];
                return 0;
            case 33:
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                return 0;
            case 34:
                intStack[stackPointer++] = 128;
                return 0;
            case 35:
                // Pops two ints and pushes the lower one modulo the upper one. A zero divisor
                // throws ArithmeticException.
                stackPos = --stackPointer;
                intStack[stackPos - 1] = intStack[stackPos - 1] % intStack[stackPos];
                return 0;
            case 36:
                intStack[stackPointer++] = 69;
                return 0;
            case 37:
                // Replaces the top two ints with their sum written twice. For example, 5 and 7
                // become 12, 12.
                stackPos = --stackPointer;
                intStack[stackPos - 1] = intStack[stackPos - 1] + intStack[stackPos];
                stackPointer++;
                intStack[stackPos] = intStack[stackPos - 1];
                return 0;
            case 38:
                stackPos = --stackPointer;
                // Opposite test to opcode 7: flag is 1 only when the popped int is zero.
                flag = (intStack[stackPos] == 0) ? 1 : 0;
                return 0;
            case 39:
                flag = intStack[--stackPointer];
                return 0;
            case 40:
                intStack[stackPointer++] = 0;
                return 0;
            case 41:
                // Nulls the object cells from the old top down to slot 0, leaving int and long
                // cells as they were. inputObject then becomes the single entry.
                for (int i = stackPointer - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                stackPointer = 1;
                objectStack[0] = inputObject;
                return 0;
            case 42:
                // Net effect: register 12 takes register 9's value, and register 9 is pushed. The
                // first write, read and clear at the same slot only route the value into register
                // 12.
                objectStack[stackPointer] = objectStack[9];
                stackPointer++;
                stackPointer--;
                newValue = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                objectStack[12] = newValue;
                objectStack[stackPointer] = objectStack[9];
                stackPointer++;
                return 0;
            case 43:
                stackPos = stackPointer--;
                objectStack[stackPointer] = null;
                stackPointer = stackPos;
                objectStack[stackPos - 1] = objectStack[12];
                return 0;
            case 44:
                stackPos = stackPointer--;
                objectStack[stackPointer] = null;
                stackPointer = stackPos;
                objectStack[stackPos - 1] = objectStack[10];
                return 0;
            case 45:
                stackPos = --stackPointer;
                // Sets flag to 1 when the popped object is non-null. Opcode 53 is the inverse
                // check.
                Object popValue = objectStack[stackPos];
                objectStack[stackPos] = null;
                flag = (popValue != null) ? 1 : 0;
                return 0;
            case 46:
                // Moves the top object into register 12. That slot is then refilled with register
                // 13, and register 11 is pushed above it, so the stack grows by one.
                stackPos = --stackPointer;
                newValue = objectStack[stackPos];
                objectStack[stackPos] = null;
                objectStack[12] = newValue;
                stackPointer++;
                objectStack[stackPos] = objectStack[13];
                objectStack[stackPointer++] = objectStack[11];
                return 0;
            case 47:
                // Moves the top object into register 13 and reuses the slot as an int 0.
                // stackPointer is unchanged, and opcode 57 does the same with register 12.
                stackPos = --stackPointer;
                newValue = objectStack[stackPos];
                objectStack[stackPos] = null;
                objectStack[13] = newValue;
                stackPointer++;
                intStack[stackPos] = 0;
                return 0;
            case 48:
                // Same array store as opcode 22 with register 12 as the value. Afterwards the
                // array's slot holds register 13 and stackPointer sits just above it, so the stack
                // shrinks by one. For example, from 5 it goes to 4 with register 13 in slot 3.
                stackPos = stackPointer++;
                objectStack[stackPos] = objectStack[12];
                stackPointer = stackPos - 2;
                newValue = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                array = (Object[]) newValue;
                index = intStack[stackPos - 1];
                arrayValue = objectStack[stackPos];
                objectStack[stackPos] = null;
                array[index] = arrayValue;
                stackPointer = stackPos - 1;
                objectStack[stackPos - 2] = objectStack[13];
                return 0;
            case 49:
                objectStack[stackPointer++] = null;
                return 0;
            case 50:
                objectStack[stackPointer++] = objectStack[12];
                return 0;
            case 51:
                stackPos = stackPointer--;
                objectStack[stackPointer] = null;
                stackPointer = stackPos;
                objectStack[stackPos - 1] = objectStack[13];
                return 0;
            case 52:
                objectStack[stackPointer] = objectStack[11];
                stackPos = stackPointer++;
                intStack[stackPointer] = 1;
                stackPointer++;
                return 0;
            case 53:
                // Sets flag to 1 when the popped object is null.
                stackPos = --stackPointer;
                popValue = objectStack[stackPos];
                objectStack[stackPos] = null;
                flag = (popValue == null) ? 1 : 0;
                return 0;
            case 54:
                // Three-slot array store as in opcode 24, after which register 12 is left where
                // the array was. With stackPointer 6, slots 3 to 5 are consumed and stackPointer
                // ends at 4.
                stackPos = stackPointer;
                stackPointer = stackPos - 3;
                newValue = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                array = (Object[]) newValue;
                index = intStack[stackPos - 2];
                arrayValue = objectStack[stackPos - 1];
                objectStack[stackPos - 1] = null;
                array[index] = arrayValue;
                stackPointer = stackPos - 2;
                objectStack[stackPos - 3] = objectStack[12];
                return 0;
            case 55:
                // Moves the top object into register 12 and puts register 9 in its place, so the
                // depth is unchanged. Opcode 82 does the same with register 13.
                stackPos = --stackPointer;
                Object value3 = objectStack[stackPos];
                objectStack[stackPos] = null;
                objectStack[12] = value3;
                stackPointer = stackPos + 1;
                objectStack[stackPos] = objectStack[9];
                return 0;
            case 56:
                // Pushes two objects, register 13 below register 11.
                objectStack[stackPointer] = objectStack[13];
                stackPointer++;
                objectStack[stackPointer] = objectStack[11];
                stackPointer++;
                return 0;
            case 57:
                stackPos = --stackPointer;
                newValue = objectStack[stackPos];
                objectStack[stackPos] = null;
                objectStack[12] = newValue;
                stackPointer++;
                intStack[stackPos] = 0;
                return 0;
            case 58:
                objectStack[stackPointer++] = objectStack[14];
                return 0;
            case 59:
                // The pushed constants here and in the neighbouring opcodes are taken as they are.
                intStack[stackPointer++] = 17573;
                return 0;
            case 60:
                intStack[stackPointer] = 16;
                // Pops the top int x and adds x >> 16 to the int below. The shift is arithmetic,
                // so negative x stays negative. For example, with 1 below and 196608 on top, the
                // result is 1 + 3 = 4.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] >> intStack[stackPointer];
                stackPos = --stackPointer;
                intStack[stackPos - 1] = intStack[stackPos - 1] + intStack[stackPos];
                return 0;
            case 61:
                // Replaces the top object with register 13, then pushes register 14.
                stackPos = stackPointer--;
                objectStack[stackPointer] = null;
                stackPointer = stackPos;
                objectStack[stackPos - 1] = objectStack[13];
                objectStack[stackPointer++] = objectStack[14];
                return 0;
            case 62:
                // Same array store as opcode 22, but with register 11 as the stored value.
                stackPos = stackPointer++;
                objectStack[stackPos] = objectStack[11];
                stackPointer = stackPos - 2;
                newValue = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                array = (Object[]) newValue;
                index = intStack[stackPos - 1];
                arrayValue = objectStack[stackPos];
                objectStack[stackPos] = null;
                array[index] = arrayValue;
                return 0;
            case 63:
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 2;
                return 0;
            case 64:
                // Division by zero throws ArithmeticException. The remainder goes into the lower
                // int cell before stackPointer drops past it.
                stackPos = --stackPointer;
                intStack[stackPos - 1] = intStack[stackPos - 1] % intStack[stackPos];
                stackPos = --stackPointer;
                objectStack[stackPos] = null;
                return 0;
            case 65:
                // Adds 107 to the top int and duplicates it. Opcodes 66 and 72 do the same with 35
                // and 101.
                intStack[stackPointer] = 107;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                return 0;
            case 66:
                intStack[stackPointer] = 35;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                return 0;
            case 67:
                stackPos = stackPointer;
                // Takes the top object into resultObject and nulls its cell, but leaves
                // stackPointer in place.
                Object value1 = objectStack[stackPos - 1];
                objectStack[stackPos - 1] = null;
                resultObject = value1;
                return 0;
            case 68:
                intStack[stackPointer++] = 45;
                intStack[stackPointer++] = 0;
                return 0;
            case 69:
                stackPos = --stackPointer;
                // Integer division truncates toward zero. A zero divisor throws
                // ArithmeticException, and Integer.MIN_VALUE / -1 wraps to Integer.MIN_VALUE.
                intStack[stackPos - 1] = intStack[stackPos - 1] / intStack[stackPos];
                stackPos = --stackPointer;
                objectStack[stackPos] = null;
                return 0;
            case 70:
                // Adds 81 to the top int in place. Opcodes 73, 77 and 78 do the same with 7, 33
                // and 73.
                intStack[stackPointer] = 81;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                return 0;
            case 71:
                // Duplicates the top int and reduces the copy mod 128. For example, 300 becomes
                // 300, 44.
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                intStack[stackPointer] = 128;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                return 0;
            case 72:
                intStack[stackPointer] = 101;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                return 0;
            case 73:
                intStack[stackPointer] = 7;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                return 0;
            case 74:
                intStack[stackPointer++] = 64;
                return 0;
            case 75:
                intStack[stackPointer++] = 57;
                return 0;
            case 76:
                stackPos = stackPointer;
                // Same as opcode 21, except the copied top object goes to register 11.
                objectStack[stackPos] = objectStack[stackPos - 1];
                stackPointer++;
                stackPointer--;
                newValue = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                objectStack[11] = newValue;
                intStack[stackPointer] = 0;
                stackPointer++;
                return 0;
            case 77:
                intStack[stackPointer] = 33;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                return 0;
            case 78:
                intStack[stackPointer] = 73;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                return 0;
            case 79:
                intStack[stackPointer++] = 28;
                return 0;
            case 80:
                intStack[stackPointer++] = 51;
                return 0;
            case 81:
                stackPos = stackPointer;
                // Net effect: register 12 receives register 9. The stack is unchanged, because the
                // slot at stackPointer is used only as scratch and is cleared again.
                objectStack[stackPos] = objectStack[9];
                newValue = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                objectStack[12] = newValue;
                return 0;
            case 82:
                stackPos = --stackPointer;
                newValue = objectStack[stackPos];
                objectStack[stackPos] = null;
                objectStack[13] = newValue;
                stackPointer = stackPos + 1;
                objectStack[stackPos] = objectStack[9];
                return 0;
            case 83:
                objectStack[stackPointer] = objectStack[14];
                stackPos = stackPointer++;
                intStack[stackPointer] = 2;
                stackPointer++;
                return 0;
            case 84:
                stackPos = stackPointer;
                // Copies the top object into register 12 through the scratch slot at stackPointer.
                // The depth does not change.
                objectStack[stackPos] = objectStack[stackPos - 1];
                newValue = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                objectStack[12] = newValue;
                return 0;
            case 85:
                stackPos = stackPointer;
                // Stores register 10 at index 0 of the array on top, popping the array. This uses
                // the two slots above the top as scratch, so those slots must also lie below the
                // registers.
                intStack[stackPos] = 0;
                objectStack[stackPos + 1] = objectStack[10];
                stackPointer = stackPos - 1;
                newValue = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                array = (Object[]) newValue;
                index = intStack[stackPos];
                arrayValue = objectStack[stackPos + 1];
                objectStack[stackPos + 1] = null;
                array[index] = arrayValue;
                return 0;
            case 86:
                // Pushes two slots: an int 1, then register 15 as an object.
                intStack[stackPointer++] = 1;
                objectStack[stackPointer++] = objectStack[15];
                return 0;
            case 87:
                intStack[stackPointer++] = 63;
                return 0;
            case 88:
                intStack[stackPointer++] = 7;
                return 0;
            case 89:
                // Replaces the top object with register 13 and then duplicates it.
                stackPos = stackPointer--;
                objectStack[stackPointer] = null;
                stackPointer = stackPos;
                objectStack[stackPos - 1] = objectStack[13];
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                stackPointer++;
                return 0;
            case 90:
                // Pushes register 14 and then an int 1 in the next slot. Opcodes 52 and 83 push
                // register 11 with 1 and register 14 with 2.
                objectStack[stackPointer] = objectStack[14];
                stackPos = stackPointer++;
                intStack[stackPointer] = 1;
                stackPointer++;
                return 0;
            case 91:
                // Reads the long cell at the frame pointer and advances it. The same cursor is
                // shared with opcodes 4 and 19.
                longValue = longStack[framePointer++];
                return 0;
            case 92:
                // Long slot 10 holds the seed passed to the first constructor. Otherwise it is
                // zero.
                longStack[stackPointer++] = longStack[10];
                return 0;
            case 93:
                // Pushes register 13 twice.
                objectStack[stackPointer] = objectStack[13];
                stackPos = stackPointer++;
                objectStack[stackPointer] = objectStack[stackPos];
                stackPointer++;
                return 0;
            case 94:
                stackPos = stackPointer;
                // The top object must be an int[], or ClassCastException is thrown.
                newValue = objectStack[stackPos - 1];
                objectStack[stackPos - 1] = null;
                intStack[stackPos - 1] = ((int[]) newValue).length;
                stackPointer = stackPos - 1;
                objectStack[stackPointer] = null;
                return 0;
            case 95:
                intStack[stackPointer++] = 27;
                return 0;
            case 96:
                stackPos = --stackPointer;
                // Replaces the top two ints with their sum twice, then pushes 128. For example,
                // 100 and 60 become 160, 160, 128.
                intStack[stackPos - 1] = intStack[stackPos - 1] + intStack[stackPos];
                stackPointer++;
                intStack[stackPos] = intStack[stackPos - 1];
                intStack[stackPointer++] = 128;
                return 0;
            case 97:
                intStack[stackPointer++] = 66;
                return 0;
            case 98:
                intStack[stackPointer++] = 60;
                return 0;
            case 99:
                intStack[stackPointer++] = 33;
                return 0;
            case 100:
                intStack[stackPointer++] = 92;
                return 0;
            default:
                return opcode;
        }
        // Reached only by opcode 28, since every other handled case returns directly.
        return 0;
    }

}
