/*
 * Runs single-integer opcodes against a small stack machine whose int, long, float, double and
 * object arrays all share one stack pointer, so any push takes the next index in its own array.
 * Callers set operand or operandInt before the opcodes that read them, call execute once per
 * opcode, and then read the outcome from flag or resultObject. The constructors put two or three
 * arguments in object slots 5 to 7, which several opcodes copy onto the stack. Opcode 4 sets a
 * read index that opcodes 5 and 13 then walk upward.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers;

public class InternalReaderinitReader1 {
    public int operandInt;           // set before opcodes [4,6]
    public Object operand;           // set before opcodes [1,39]
    public int flag;                 // set by opcodes [7,9,12,13,16,25]
    public double doubleRegister;
    public Object resultObject;      // set by opcodes [5,17]
    public long longRegister;
    public long longRegister2;
    public float floatRegister;
    public float floatRegister2;
    public double doubleRegister2;
    private final int[] intStack = new int[8];                // int operand stack
    private final long[] longStack = new long[8];            // long operand stack
    private final float[] floatStack = new float[8];          // float operand stack
    private final double[] doubleStack = new double[8];        // double operand stack
    private final Object[] objectStack = new Object[8];        // object operand stack (slots 5-7 hold the constructor arguments)
    private int stackPointer;                        // stack pointer shared by the operand stacks
    private int readIndex;                        // read position set by opcode 4, advanced by opcodes 5 and 13

    // Runs one opcode; returns 0 when handled, otherwise the opcode itself.
    public int execute(int instruction) {
        // A push writes at stackPointer and then increments it, and a pop decrements it first. A
        // depth above 8 or below 0 throws ArrayIndexOutOfBoundsException, and pushes at depth 5 to
        // 7 land in the same slots that hold the constructor arguments. Opcode 0 falls to default
        // and so also returns 0.
        switch (instruction) {
            case 1:
                this.objectStack[this.stackPointer++] = this.operand;
                return 0;
            case 2:
                // Pops the top object into slot 7, replacing any third constructor argument.
                Object value = this.objectStack[--this.stackPointer];
                this.objectStack[this.stackPointer] = null;
                this.objectStack[7] = value;
                break;
            case 3:
                this.objectStack[this.stackPointer++] = this.objectStack[5];
                break;
            case 4:
                // Drops operandInt entries and marks where they began. For example, with depth 3
                // and operandInt 2, both stackPointer and readIndex become 1.
                this.readIndex = this.stackPointer -= this.operandInt;
                break;
            case 5:
                // Takes the object at readIndex and clears its slot. Repeated calls hand back the
                // dropped entries from the bottom up, which is why readIndex advances.
                this.resultObject = this.objectStack[this.readIndex];
                this.objectStack[this.readIndex++] = null;
                break;
            case 6:
                this.intStack[this.stackPointer++] = this.operandInt;
                break;
            case 7:
                this.flag = this.intStack[--this.stackPointer];
                break;
            case 8:
                this.objectStack[this.stackPointer++] = this.objectStack[6];
                break;
            case 9:
                // Pops an int and sets flag to 1 only for a strictly positive value, so 0 and
                // negatives give 0.
                this.flag = this.intStack[--this.stackPointer] > 0 ? 1 : 0;
                break;
            case 10:
                this.intStack[this.stackPointer++] = 1;
                break;
            case 11:
                this.intStack[this.stackPointer++] = 0;
                break;
            case 12:
                this.flag = this.intStack[--this.stackPointer] != 0 ? 1 : 0;
                break;
            case 13:
                // Reads the int at readIndex without touching stackPointer. It needs opcode 4
                // first, or index -1 is read.
                this.flag = this.intStack[this.readIndex++];
                break;
            case 14:
                this.objectStack[this.stackPointer++] = this.objectStack[5];
                // The int lands one index above the object, so this opcode raises the depth by
                // two.
                this.intStack[this.stackPointer++] = 1;
                break;
            case 15:
                this.objectStack[this.stackPointer++] = this.objectStack[7];
                break;
            case 16:
                // Pops two objects and compares them by reference, so two equal but distinct
                // objects give flag 0.
                this.stackPointer -= 2;
                Object first = this.objectStack[this.stackPointer];
                this.objectStack[this.stackPointer] = null;
                Object second = this.objectStack[this.stackPointer + 1];
                this.objectStack[this.stackPointer + 1] = null;
                this.flag = first == second ? 1 : 0;
                break;
            case 17:
                // Takes the top object without moving the pointer, leaving a null slot that still
                // counts as stack depth.
                this.resultObject = this.objectStack[this.stackPointer - 1];
                this.objectStack[this.stackPointer - 1] = null;
                break;
            case 18:
                this.intStack[this.stackPointer++] = 2;
                break;
            case 19:
                this.stackPointer--;
                // Computes the remainder of the two top ints into the lower slot, then also drops
                // that slot and clears its object entry. For example, [10, 3] leaves 1 at the old
                // index but a depth of 0.
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 1] % this.intStack[this.stackPointer];
                this.objectStack[--this.stackPointer] = null;
                break;
            case 20:
                break;
            case 21:
                this.intStack[this.stackPointer++] = 113;
                break;
            case 22:
                this.stackPointer--;
                // Adds the two top ints, so [3, 4] becomes [7].
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 1] + this.intStack[this.stackPointer];
                break;
            case 23:
                // Duplicates the top int and then pushes 128, so [x] becomes [x, x, 128].
                this.intStack[this.stackPointer] = this.intStack[this.stackPointer - 1];
                ++this.stackPointer;
                this.intStack[this.stackPointer++] = 128;
                break;
            case 24:
                this.stackPointer--;
                // Remainder follows Java rules: [10, 3] gives [1], [-7, 3] gives [-1], and a zero
                // divisor throws ArithmeticException.
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 1] % this.intStack[this.stackPointer];
                break;
            case 25:
                this.flag = this.intStack[--this.stackPointer] == 0 ? 1 : 0;
                break;
            case 26:
                // Replaces the top int with its remainder by 2. For example, 7 becomes 1.
                this.intStack[this.stackPointer++] = 2;
                --this.stackPointer;
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 1] % this.intStack[this.stackPointer];
                break;
            case 27:
                // Adds 121 to the top int and duplicates the sum. For example, 5 becomes [126,
                // 126].
                this.intStack[this.stackPointer++] = 121;
                --this.stackPointer;
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 1] + this.intStack[this.stackPointer];
                this.intStack[this.stackPointer] = this.intStack[this.stackPointer - 1];
                ++this.stackPointer;
                break;
            case 28:
                this.intStack[this.stackPointer++] = 128;
                break;
            case 29:
                this.intStack[this.stackPointer++] = 89;
                break;
            case 30:
                this.stackPointer--;
                // Adds the two top ints and duplicates the sum, so [3, 4] becomes [7, 7].
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 1] + this.intStack[this.stackPointer];
                this.intStack[this.stackPointer] = this.intStack[this.stackPointer - 1];
                ++this.stackPointer;
                break;
            case 31:
                this.intStack[this.stackPointer++] = 50;
                break;
            case 32:
                this.intStack[this.stackPointer++] = 54;
                break;
            case 33:
                this.intStack[this.stackPointer++] = 69;
                break;
            case 34:
                // Keeps the top int and pushes a copy reduced modulo 128. For example, [300]
                // becomes [300, 44].
                this.intStack[this.stackPointer] = this.intStack[this.stackPointer - 1];
                ++this.stackPointer;
                this.intStack[this.stackPointer++] = 128;
                --this.stackPointer;
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 1] % this.intStack[this.stackPointer];
                break;
            case 35:
                this.intStack[this.stackPointer++] = 76;
                // Pushes two ints, leaving 0 on top.
                this.intStack[this.stackPointer++] = 0;
                break;
            case 36:
                this.stackPointer--;
                // Divides the two top ints with truncation toward zero, then drops the quotient
                // slot too. For example, [10, 3] leaves 3 stored at the old index with depth 0.
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 1] / this.intStack[this.stackPointer];
                this.objectStack[--this.stackPointer] = null;
                break;
            case 37:
                this.intStack[this.stackPointer++] = 97;
                break;
            case 38:
                this.intStack[this.stackPointer++] = 27;
                break;
            case 39:
                // Clears every object slot below the current pointer, then restarts the stack with
                // operand as its only entry. Slots at or above the old pointer, such as the
                // argument slots, are kept.
                while (--this.stackPointer >= 0) {
                    this.objectStack[this.stackPointer] = null;
                }
                this.stackPointer = 1;
                this.objectStack[0] = this.operand;
                break;
            case 40:
                this.objectStack[this.stackPointer++] = this.objectStack[5];
                this.objectStack[this.stackPointer++] = this.objectStack[6];
                break;
            case 41:
                // Pushes 2 % 2, so the net effect is a single 0 on the stack.
                this.intStack[this.stackPointer++] = 2;
                this.intStack[this.stackPointer++] = 2;
                --this.stackPointer;
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 1] % this.intStack[this.stackPointer];
                break;
            case 42:
                // Discards the top object.
                this.objectStack[--this.stackPointer] = null;
                break;
            case 43:
                this.intStack[this.stackPointer++] = 119;
                break;
            case 44:
                // Duplicates the top int.
                this.intStack[this.stackPointer] = this.intStack[this.stackPointer - 1];
                ++this.stackPointer;
                break;
            case 45:
                this.objectStack[this.stackPointer++] = this.objectStack[6];
                this.objectStack[this.stackPointer++] = this.objectStack[7];
                break;
            case 46:
                this.intStack[this.stackPointer++] = 26;
                this.intStack[this.stackPointer++] = 0;
                break;
            case 47:
                this.stackPointer--;
                // Integer division, so [10, 3] becomes [3], and a zero divisor throws
                // ArithmeticException.
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 1] / this.intStack[this.stackPointer];
                break;
            case 48:
                // Adds 61 to the top int in place.
                this.intStack[this.stackPointer++] = 61;
                --this.stackPointer;
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 1] + this.intStack[this.stackPointer];
                break;
            case 49:
                // Reduces the top int modulo 128 in place.
                this.intStack[this.stackPointer++] = 128;
                --this.stackPointer;
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 1] % this.intStack[this.stackPointer];
                break;
            case 50:
                this.objectStack[this.stackPointer++] = null;
                break;
            case 51:
                // Replaces the top object with its length as an int, then pops that slot as well.
                // Anything other than an int[] throws ClassCastException.
                Object array = this.objectStack[this.stackPointer - 1];
                this.objectStack[this.stackPointer - 1] = null;
                this.intStack[this.stackPointer - 1] = ((int[]) array).length;
                this.objectStack[--this.stackPointer] = null;
                break;
            default:
                return instruction;
        }
        return 0;
    }

    /**
     * readIndex starts at -1, so running opcode 5 or 13 before opcode 4 indexes -1 and throws.
     */
    public InternalReaderinitReader1(Object first, Object second) {
        this.objectStack[5] = first;
        this.objectStack[6] = second;
        this.stackPointer = 0;
        this.readIndex = -1;
    }

    /**
     * Behaves like the two-argument form but also fills slot 7, which opcode 15 pushes and opcode
     * 2 overwrites.
     */
    public InternalReaderinitReader1(Object first, Object second, Object third) {
        this.objectStack[5] = first;
        this.objectStack[6] = second;
        this.objectStack[7] = third;
        this.stackPointer = 0;
        this.readIndex = -1;
    }
}
