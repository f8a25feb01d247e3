/*
 * Interprets one opcode per call for a small stack machine whose int, long, float, double and
 * object arrays share a single stack pointer, so one slot index names the same position in every
 * array. Object slots 5 through 9 also serve as registers: the constructors fill 5, 6 and
 * optionally 7, and many opcodes copy between these registers and the stack top. Callers pass data
 * through the public fields: input is pushed onto the stack, operand parameterises opcodes 4 and
 * 6, and result and output receive values. Opcode 4 must run before opcodes 5 and 15, because
 * markPointer starts at -1.
 */
package io.weldaria.softpos.trustsdk.common.remote;

public class StackMachine {

    public float floatValue;
    public long longValue;
    public double doubleValue;
    /**
     * Pushed by opcode 1, and placed in slot 0 when opcode 51 resets the stack.
     */
    public Object input;
    /**
     * Receives the object taken by opcode 5 (at the mark) or opcode 18 (at the top).
     */
    public Object output;

    /**
     * Opcode 4 reads it as a count of slots to drop, and opcode 6 reads it as the int to push.
     */
    public int operand;
    /**
     * Opcodes 7 and 15 set it to a stack int; opcodes 16, 24, 38 and 45 set it to 1 for true and 0
     * for false.
     */
    public int result;
    public long tempLong;
    public float tempFloat;
    public double tempDouble;
    /**
     * Index of the next free slot, shared by every typed array, so an object push followed by an
     * int push puts them in consecutive slots rather than at the same depth.
     */
    private int stackPointer;
    /**
     * Read cursor that opcode 4 sets to the new stack top; opcodes 5 and 15 read at it and move it
     * up one slot each.
     */
    private int markPointer;
    /**
     * Each array holds ten slots, and pushes index them directly, so going past index 9 throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[10];
    private final long[] longStack = new long[10];
    private final float[] floatStack = new float[10];
    private final double[] doubleStack = new double[10];
    /**
     * Indices 5 to 9 of this array are the registers, stored in the same array the operand stack
     * uses.
     */
    private final Object[] objectStack = new Object[10];

    // Runs a single instruction; returns 0 when the opcode is handled, otherwise the opcode itself.
    public int execute(int opcode) {
        Object value;
        Object first;
        Object second;
        int top;
        int index;
        switch (opcode) {
            case 1:
                this.objectStack[this.stackPointer++] = this.input;
                return 0;
            case 2:
                // Pops the top object into register 9 and nulls the vacated slot, so the stack
                // keeps no stale reference; opcode 17 pushes it back.
                top = --this.stackPointer;
                value = this.objectStack[top];
                this.objectStack[top] = null;
                this.objectStack[9] = value;
                return 0;
            case 3:
                this.objectStack[this.stackPointer++] = this.objectStack[5];
                return 0;
            case 4:
                // Drops operand slots and marks where they began: with stackPointer 4 and operand
                // 3, both pointers become 1, and opcodes 5 and 15 then walk slots 1, 2, 3.
                this.markPointer = this.stackPointer -= this.operand;
                return 0;
            case 5:
                // Hands the marked object to output and nulls its slot; the slot sits above the
                // stack top after opcode 4, so it is cleared here.
                value = this.objectStack[this.markPointer];
                this.objectStack[this.markPointer++] = null;
                this.output = value;
                return 0;
            case 6:
                this.intStack[this.stackPointer++] = this.operand;
                return 0;
            case 7:
                // Pops the top int into result; the int array is not cleared, since it holds no
                // references.
                this.result = this.intStack[--this.stackPointer];
                return 0;
            case 8:
                this.objectStack[this.stackPointer++] = this.objectStack[6];
                return 0;
            case 9:
                top = this.stackPointer;
                // Saves the top object in register 7 and puts register 5 in its place, leaving
                // stackPointer where it was.
                index = --this.stackPointer;
                value = this.objectStack[index];
                this.objectStack[index] = null;
                this.objectStack[7] = value;
                this.stackPointer = top;
                this.objectStack[index] = this.objectStack[5];
                return 0;
            case 10:
                top = --this.stackPointer;
                value = this.objectStack[top];
                this.objectStack[top] = null;
                this.objectStack[8] = value;
                return 0;
            case 11:
                this.objectStack[this.stackPointer++] = this.objectStack[7];
                this.objectStack[this.stackPointer++] = null;
                this.objectStack[this.stackPointer++] = this.objectStack[5];
                return 0;
            case 12:
                this.objectStack[this.stackPointer++] = this.objectStack[5];
                this.objectStack[this.stackPointer++] = this.objectStack[7];
                return 0;
            case 13:
                this.objectStack[this.stackPointer++] = this.objectStack[8];
                return 0;
            case 14:
                this.objectStack[this.stackPointer++] = this.objectStack[5];
                // Object and int land in consecutive slots: with stackPointer 2, register 5 goes
                // to object slot 2 and 1 goes to int slot 3.
                this.intStack[this.stackPointer++] = 1;
                return 0;
            case 15:
                // Unlike opcode 5 this neither clears the slot nor checks the array type; it reads
                // the int at the mark and advances.
                this.result = this.intStack[this.markPointer++];
                return 0;
            case 16:
                // Pops two objects and compares them by reference, not with equals, so two
                // distinct but equal objects give 0.
                first = this.objectStack[top = --this.stackPointer];
                this.objectStack[top] = null;
                second = this.objectStack[index = --this.stackPointer];
                this.objectStack[index] = null;
                this.result = first == second ? 1 : 0;
                return 0;
            case 17:
                this.objectStack[this.stackPointer++] = this.objectStack[9];
                return 0;
            case 18:
                // Copies the top object to output and nulls the slot, but leaves stackPointer
                // unchanged.
                value = this.objectStack[this.stackPointer - 1];
                this.objectStack[this.stackPointer - 1] = null;
                this.output = value;
                return 0;
            case 19:
                top = --this.stackPointer;
                value = this.objectStack[top];
                this.objectStack[top] = null;
                this.objectStack[7] = value;
                return 0;
            case 20:
                top = this.stackPointer;
                // Duplicates the top object, then pushes register 7 above the copy, a net growth
                // of two slots.
                this.objectStack[top] = this.objectStack[top - 1];
                this.objectStack[top + 1] = this.objectStack[7];
                this.stackPointer = top + 2;
                return 0;
            case 21:
                this.objectStack[this.stackPointer++] = this.objectStack[5];
                this.intStack[this.stackPointer++] = 2;
                return 0;
            case 22:
                top = this.stackPointer;
                this.objectStack[top] = this.objectStack[top - 1];
                this.stackPointer = top + 1;
                return 0;
            case 23:
                top = this.stackPointer;
                // Same as opcode 9 except the displaced top object goes to register 8.
                index = --this.stackPointer;
                value = this.objectStack[index];
                this.objectStack[index] = null;
                this.objectStack[8] = value;
                this.stackPointer = top;
                this.objectStack[index] = this.objectStack[5];
                return 0;
            case 24:
                // Pops one object; result is 1 only when it is null.
                second = this.objectStack[top = --this.stackPointer];
                this.objectStack[top] = null;
                this.result = second == null ? 1 : 0;
                return 0;
            case 25:
                top = this.stackPointer;
                index = --this.stackPointer;
                // Overwrites the top slot in place with a null object and int -1, without changing
                // the stack height.
                this.objectStack[index] = null;
                this.intStack[index] = -1;
                this.stackPointer = top;
                return 0;
            case 26:
                // Swaps the top two objects by popping both and pushing them back in reverse
                // order.
                first = this.objectStack[--this.stackPointer];
                this.objectStack[this.stackPointer] = null;
                second = this.objectStack[--this.stackPointer];
                this.objectStack[this.stackPointer] = null;
                this.objectStack[this.stackPointer++] = first;
                this.objectStack[this.stackPointer++] = second;
                return 0;
            case 27:
                top = this.stackPointer;
                this.stackPointer = top - 1;
                value = this.objectStack[top - 2];
                this.objectStack[top - 2] = null;
                // Array load: the slot below the top holds an int array and the top slot its
                // index; the element replaces the array reference, so a stack of [arr, 2] becomes
                // [arr[2]] as an int, and a bad cast or index throws.
                this.intStack[top - 2] = ((int[]) value)[this.intStack[top - 1]];
                return 0;
            case 28:
                top = --this.stackPointer;
                value = this.objectStack[top];
                this.objectStack[top] = null;
                this.objectStack[6] = value;
                return 0;
            case 29:
                this.objectStack[this.stackPointer++] = this.objectStack[7];
                this.objectStack[this.stackPointer++] = null;
                return 0;
            case 30:
                top = this.stackPointer;
                index = top - 1;
                // Moves the top object into register 6, puts register 7 in its place, then pushes
                // a null slot.
                value = this.objectStack[index];
                this.objectStack[index] = null;
                this.objectStack[6] = value;
                this.objectStack[index] = this.objectStack[7];
                this.objectStack[top] = null;
                this.stackPointer = top + 1;
                return 0;
            case 31:
                this.intStack[this.stackPointer++] = 2;
                return 0;
            case 32:
                index = --this.stackPointer;
                // Pops the divisor and replaces the next int with the remainder, e.g. 17 and 5
                // leave 2; a zero divisor throws ArithmeticException.
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 1] % this.intStack[index];
                return 0;
            case 33:
                this.objectStack[--this.stackPointer] = null;
                return 0;
            case 34:
                index = --this.stackPointer;
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 1] % this.intStack[index];
                // After the remainder this also drops the slot holding it, so the remainder stays
                // only in the int array above the top.
                this.objectStack[--this.stackPointer] = null;
                return 0;
            case 35:
                top = this.stackPointer;
                // Writes 2 twice and keeps the remainder 2 % 2, so it pushes 0.
                this.intStack[top] = 2;
                this.intStack[top + 1] = 2;
                this.stackPointer = top + 1;
                this.intStack[top] %= this.intStack[top + 1];
                return 0;
            case 36:
                top = this.stackPointer;
                // Adds 15 to the top int and pushes a copy: a top of 3 becomes 18 with another 18
                // above it.
                this.intStack[top] = 15;
                this.intStack[top - 1] += this.intStack[top];
                this.intStack[top] = this.intStack[top - 1];
                this.stackPointer = top + 1;
                return 0;
            case 37:
                this.intStack[this.stackPointer++] = 128;
                return 0;
            case 38:
                top = --this.stackPointer;
                this.result = this.intStack[top] == 0 ? 1 : 0;
                return 0;
            case 39:
                this.intStack[this.stackPointer++] = 23;
                return 0;
            case 40:
                index = --this.stackPointer;
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 1] + this.intStack[index];
                return 0;
            case 41:
                top = this.stackPointer;
                // Copies the top int and takes the copy modulo 128, keeping the original below:
                // 300 leaves 300 and 44.
                this.intStack[top] = this.intStack[top - 1];
                this.intStack[top + 1] = 128;
                this.stackPointer = top + 1;
                this.intStack[top] %= this.intStack[top + 1];
                return 0;
            case 42:
                top = this.stackPointer;
                // Replaces the top int with its remainder mod 2 in place; the 2 is written as
                // scratch into the free slot above the top.
                this.intStack[top] = 2;
                this.intStack[top - 1] %= this.intStack[top];
                return 0;
            case 43:
                this.intStack[this.stackPointer++] = 107;
                return 0;
            case 44:
                top = this.stackPointer;
                // Pushes a copy of the top int and then 128, without dividing, so a following
                // opcode 32 can take the remainder.
                this.intStack[top] = this.intStack[top - 1];
                this.intStack[top + 1] = 128;
                this.stackPointer = top + 2;
                return 0;
            case 45:
                top = --this.stackPointer;
                // Pops one int; result is 1 when it is nonzero, the opposite of opcode 38.
                this.result = this.intStack[top] != 0 ? 1 : 0;
                return 0;
            case 46:
                this.objectStack[this.stackPointer++] = null;
                return 0;
            case 47:
                this.intStack[this.stackPointer++] = 51;
                return 0;
            case 48:
                this.intStack[this.stackPointer++] = 83;
                return 0;
            case 49:
                this.intStack[this.stackPointer++] = 0;
                return 0;
            case 50:
                this.intStack[this.stackPointer++] = 1;
                return 0;
            case 51:
                // Resets the stack by nulling every slot below the old top, which also clears
                // register slots if the stack had reached them, then leaves only input in slot 0.
                top = this.stackPointer - 1;
                while (top >= 0) {
                    this.objectStack[top] = null;
                    --top;
                }
                this.stackPointer = 1;
                this.objectStack[0] = this.input;
                return 0;
            case 52:
                this.objectStack[this.stackPointer++] = this.objectStack[7];
                return 0;
            case 53:
                // Does nothing but still counts as handled, so it returns 0 rather than its
                // opcode.
                return 0;
            case 54:
                top = this.stackPointer;
                this.intStack[top] = 77;
                // Same pattern as opcode 36 with 77: a top of 1 becomes 78 and a copy of 78 is
                // pushed.
                this.intStack[top - 1] += this.intStack[top];
                this.intStack[top] = this.intStack[top - 1];
                this.stackPointer = top + 1;
                return 0;
            case 55:
                this.objectStack[this.stackPointer++] = this.objectStack[5];
                this.objectStack[this.stackPointer++] = this.objectStack[6];
                this.objectStack[this.stackPointer++] = this.objectStack[7];
                return 0;
            case 56:
                top = this.stackPointer;
                this.intStack[top] = 123;
                this.intStack[top - 1] += this.intStack[top];
                this.intStack[top] = this.intStack[top - 1];
                this.stackPointer = top + 1;
                return 0;
            case 57:
                top = this.stackPointer;
                this.intStack[top] = 91;
                this.intStack[top - 1] += this.intStack[top];
                this.intStack[top] = this.intStack[top - 1];
                this.stackPointer = top + 1;
                return 0;
            case 58:
                this.objectStack[this.stackPointer++] = this.objectStack[5];
                this.objectStack[this.stackPointer++] = this.objectStack[6];
                return 0;
            case 59:
                top = this.stackPointer;
                this.intStack[top] = 17;
                // Adds 17 to the top int in place; unlike opcodes 36, 54, 56 and 57 it pushes no
                // copy.
                this.intStack[top - 1] += this.intStack[top];
                return 0;
            case 60:
                this.intStack[this.stackPointer++] = 79;
                return 0;
            case 61:
                this.objectStack[this.stackPointer++] = null;
                this.intStack[this.stackPointer - 1] = ((int[]) this.objectStack[this.stackPointer - 1]).length;
                this.objectStack[this.stackPointer - 1] = null;
                return 0;
            case 62:
                this.intStack[this.stackPointer++] = 42;
                return 0;
        }
        return opcode;
    }

    public StackMachine(Object first, Object second) {
        // The constructors load registers 5 and 6, and optionally 7; the stack starts empty and
        // the mark unset at -1.
        this.objectStack[5] = first;
        this.objectStack[6] = second;
        this.stackPointer = 0;
        this.markPointer = -1;
    }

    public StackMachine(Object first, Object second, Object third) {
        this.objectStack[5] = first;
        this.objectStack[6] = second;
        this.objectStack[7] = third;
        this.stackPointer = 0;
        this.markPointer = -1;
    }
}
