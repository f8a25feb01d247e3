/*
 * Runs a small stack machine over an int stack and an object stack, one opcode per call to
 * execute. Both stacks share one stack pointer, so a push on either one moves the top for both.
 * Slots 3 to 6 of the object stack double as fixed registers: the constructor fills 3 and 4, and
 * later opcodes save values into 5 and 6 or load them back. Callers set operandCount and
 * inputObject before the opcodes that read them, and use opcode 3 before opcodes 4 or 21.
 */
package io.weldaria.softpos.library;

public class StackInterpreter {
    /**
     * Pushes start at index 0, so the stack must stay below depth 3 or it overwrites the register
     * slots 3 to 6 of objectStack.
     */
    private final int[] intStack = new int[7];
    private final float[] floatStack = new float[7];
    private final Object[] objectStack = new Object[7];
    private final long[] longStack = new long[7];
    private final double[] doubleStack = new double[7];
    public double doubleRegister;
    public double doubleRegister2;
    public long longRegister;
    public Object lastObject;
    public int intResult;
    public float floatRegister;
    public float floatRegister2;
    public int operandCount;
    public Object inputObject;
    private int stackPointer;
    private int readIndex;
    public long pendingLong;

    public StackInterpreter(Object first, Object second) {
        this.objectStack[3] = first;
        this.objectStack[4] = second;
        this.stackPointer = 0;
        // A read index of -1 marks that no operands have been selected yet; opcode 3 sets a real
        // index.
        this.readIndex = -1;
    }

    // Runs one opcode; returns 0 when it was handled, otherwise the opcode itself.
    public int execute(int opcode) {
        switch (opcode) {
            case 1:
                this.objectStack[this.stackPointer++] = this.objectStack[4];
                break;
            case 2:
                this.objectStack[this.stackPointer++] = this.inputObject;
                break;
            case 3:
                // Drops operandCount entries and points readIndex at the lowest of them. Opcodes 4
                // and 21 then walk upward, reading the operands in the order they were pushed.
                this.stackPointer -= this.operandCount;
                this.readIndex = this.stackPointer;
                break;
            case 4:
                this.lastObject = this.objectStack[this.readIndex];
                Object[] stack = this.objectStack;
                int i = this.readIndex;
                this.readIndex = i + 1;
                // Clears the slot after reading, so the popped operand is no longer held by the
                // stack.
                stack[i] = null;
                break;
            case 5:
                this.intStack[this.stackPointer++] = this.operandCount;
                break;
            case 6:
                this.stackPointer--;
                // Turns the popped int into a flag: 0 stays 0 and any other value, such as -3,
                // becomes 1. Opcode 10 gives the inverse.
                this.intResult = this.intStack[this.stackPointer] == 0 ? 0 : 1;
                break;
            case 7:
                this.objectStack[this.stackPointer++] = this.objectStack[3];
                break;
            case 8:
                // Duplicates the top, stores the copy in slot 5, then pops it again. The net
                // effect is that slot 5 gets the top value and the stack is left as it was.
                this.objectStack[this.stackPointer] = this.objectStack[this.stackPointer - 1];
                this.stackPointer++;
                this.objectStack[5] = this.objectStack[this.stackPointer - 1];
                this.objectStack[this.stackPointer - 1] = null;
                this.stackPointer--;
                break;
            case 9:
                // Swaps the top for the slot 4 register and keeps the old top in slot 6, leaving
                // the depth unchanged.
                this.stackPointer--;
                this.objectStack[6] = this.objectStack[this.stackPointer];
                this.objectStack[this.stackPointer] = null;
                this.stackPointer++;
                this.objectStack[this.stackPointer - 1] = this.objectStack[4];
                break;
            case 10:
                this.stackPointer--;
                this.intResult = this.intStack[this.stackPointer] == 0 ? 1 : 0;
                break;
            case 11:
                this.objectStack[this.stackPointer++] = this.objectStack[6];
                break;
            case 12:
                this.stackPointer--;
                this.objectStack[this.stackPointer] = null;
                break;
            case 13:
                this.objectStack[this.stackPointer++] = this.objectStack[5];
                break;
            case 14:
                this.stackPointer--;
                this.objectStack[4] = this.objectStack[this.stackPointer];
                this.objectStack[this.stackPointer] = null;
                break;
            case 15:
                this.intStack[this.stackPointer++] = 2;
                break;
            case 16:
                this.intStack[this.stackPointer++] = 2;
                // With 7 on top, 2 is pushed and 7 % 2 = 1 lands in the old top slot. The pointer
                // then falls by two, so that result sits just above the stack and is no longer on
                // it.
                this.intStack[this.stackPointer - 2] = this.intStack[this.stackPointer - 2] % this.intStack[this.stackPointer - 1];
                this.stackPointer -= 2;
                this.objectStack[this.stackPointer] = null;
                break;
            case 17:
                break;
            case 18:
                this.intStack[this.stackPointer++] = 41;
                // Adds 41 to the top in place, so a top of 10 becomes 51. Opcode 25 does the same
                // with 33.
                this.intStack[this.stackPointer - 2] = this.intStack[this.stackPointer - 2] + this.intStack[this.stackPointer - 1];
                this.stackPointer--;
                break;
            case 19:
                this.intStack[this.stackPointer] = this.intStack[this.stackPointer - 1];
                this.stackPointer++;
                break;
            case 20:
                this.intStack[this.stackPointer++] = 128;
                break;
            case 21:
                // Unlike opcode 4, this reads an int at readIndex and leaves the slot as it is.
                this.intResult = this.intStack[this.readIndex];
                this.readIndex++;
                break;
            case 22:
                this.stackPointer--;
                // Replaces the second value with second % top, so a stack of 17 then 5 becomes 2.
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 1] % this.intStack[this.stackPointer];
                break;
            case 23:
                // Takes the top object out by nulling its slot, but leaves the pointer where it
                // is.
                this.lastObject = this.objectStack[this.stackPointer - 1];
                this.objectStack[this.stackPointer - 1] = null;
                break;
            case 24:
                this.objectStack[this.stackPointer++] = null;
                break;
            case 25:
                this.intStack[this.stackPointer++] = 33;
                this.intStack[this.stackPointer - 2] = this.intStack[this.stackPointer - 2] + this.intStack[this.stackPointer - 1];
                this.stackPointer--;
                break;
            case 26:
                this.stackPointer--;
                this.intResult = this.intStack[this.stackPointer];
                break;
            case 27:
                this.intStack[this.stackPointer++] = 67;
                break;
            case 28:
                this.intStack[this.stackPointer++] = 57;
                break;
            case 29:
                this.intStack[this.stackPointer++] = 73;
                break;
            case 30:
                this.intStack[this.stackPointer++] = 66;
                break;
            case 31:
                this.intStack[this.stackPointer++] = 9;
                break;
            case 32:
                this.intStack[this.stackPointer++] = 5;
                break;
            case 33:
                this.intStack[this.stackPointer++] = 17;
                break;
            case 34:
                this.intStack[this.stackPointer++] = 56;
                break;
            case 35:
                this.stackPointer--;
                // Clears every object slot from the old top down to index 0. The int stack keeps
                // its values.
                while (this.stackPointer >= 0) {
                    this.objectStack[this.stackPointer] = null;
                    this.stackPointer--;
                }
                // Resets the stack to one entry holding inputObject.
                this.stackPointer = 1;
                this.objectStack[0] = this.inputObject;
                break;
            default:
                return opcode;
        }
        return 0;
    }
}
