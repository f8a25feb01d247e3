/*
 * Runs a small interpreter one opcode at a time: the caller sets input and immediate, calls
 * execute, then reads result, condition or longResult. All five typed arrays share the single
 * stackTop index. A push into one array therefore also moves the slot used by the others. Slots 10
 * to 13 of objectStack serve as registers holding the constructor arguments and two scratch
 * values. Opcode 3 pops a block and aims readIndex at its bottom, after which opcodes 4, 14 and 18
 * read that block upward. Any opcode without a case is returned unchanged so the caller can handle
 * it.
 */
package io.weldaria.softpos.trustsdk;

// Small stack machine: each call to execute runs one opcode against the shared stacks.
public class StackMachine {
    public int condition;
    public float floatValue;
    public Object input;
    public Object result;
    public long longResult;
    public double doubleValue;
    public int immediate;
    public long longValue;
    public double doubleResult;
    public float floatResult;
    /**
     * Every array has 14 slots, indexes 0 to 13; a stack that grows to index 10 or beyond writes
     * over the register slots 10 to 13 of objectStack.
     */
    private final int[] intStack = new int[14];
    private final long[] longStack = new long[14];
    private final float[] floatStack = new float[14];
    private final double[] doubleStack = new double[14];
    private final Object[] objectStack = new Object[14];
    /**
     * Next free slot, shared by all five arrays; a push writes at stackTop and then increments it,
     * a pop decrements first.
     */
    private int stackTop;
    /**
     * Read cursor into a block popped by opcode 3; starts at -1, so opcodes 4, 14 and 18 index out
     * of bounds unless opcode 3 has run first.
     */
    private int readIndex;

    // Returns 0 for a handled opcode, otherwise the opcode itself.
    public int execute(int opcode) {
        switch (opcode) {
            case 1:
                objectStack[stackTop++] = input;
                return 0;
            case 2:
                // Pops the top object into register 11, then pushes register 10 in its place.
                objectStack[11] = objectStack[--stackTop];
                objectStack[stackTop] = null;
                objectStack[stackTop++] = objectStack[10];
                return 0;
            case 3:
                // Drops immediate entries and points readIndex at the first of them; with stackTop
                // 5 and immediate 2, both become 3, so later reads take slot 3 then slot 4.
                readIndex = stackTop -= immediate;
                return 0;
            case 4:
                result = objectStack[readIndex++];
                // Clears the object slot just read so the popped block holds no references.
                objectStack[readIndex - 1] = null;
                return 0;
            case 5:
                objectStack[12] = objectStack[--stackTop];
                objectStack[stackTop] = null;
                return 0;
            case 6:
                objectStack[stackTop++] = objectStack[12];
                return 0;
            case 7:
                intStack[stackTop++] = immediate;
                return 0;
            case 8:
                condition = intStack[--stackTop] == 0 ? 0 : 1;
                return 0;
            case 9:
                objectStack[13] = objectStack[--stackTop];
                objectStack[stackTop] = null;
                objectStack[stackTop++] = objectStack[11];
                return 0;
            case 10:
                objectStack[stackTop++] = objectStack[13];
                return 0;
            case 11:
                objectStack[--stackTop] = null;
                return 0;
            case 12:
                // Copies the top object into register 12 without popping it; slot stackTop serves
                // only as scratch and is cleared again.
                objectStack[stackTop] = objectStack[stackTop - 1];
                objectStack[12] = objectStack[stackTop];
                objectStack[stackTop] = null;
                return 0;
            case 13:
                intStack[stackTop++] = 0;
                return 0;
            case 14:
                condition = intStack[readIndex++];
                return 0;
            case 15:
                // The left index is computed before the decrement, so with ints [5, 3] and
                // stackTop 2 this stores 8 at slot 0 and leaves stackTop 1.
                intStack[stackTop - 2] += intStack[--stackTop];
                return 0;
            case 16:
                intStack[stackTop++] = -1;
                return 0;
            case 17:
                longStack[stackTop++] = 0;
                return 0;
            case 18:
                longResult = longStack[readIndex++];
                return 0;
            case 19:
                intStack[stackTop - 2] -= intStack[--stackTop];
                return 0;
            case 20:
                // Keeps the low 16 bits, sign extended: 0x18000 becomes -32768.
                intStack[stackTop - 1] = (short) intStack[stackTop - 1];
                return 0;
            case 21:
                intStack[stackTop++] = -70;
                return 0;
            case 22:
                // Uses the free slot above the top as scratch for the shift count, shifts the top
                // right by 16, adds it into the entry below, and pops: [1, 0x30000] gives [4].
                intStack[stackTop] = 16;
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                intStack[stackTop - 2] += intStack[--stackTop];
                return 0;
            case 23:
                intStack[stackTop - 2] += intStack[--stackTop];
                intStack[stackTop++] = -87;
                intStack[stackTop++] = 0;
                return 0;
            case 24:
                intStack[stackTop++] = 0;
                intStack[stackTop++] = 0;
                return 0;
            case 25:
                // Keeps the low 8 bits, sign extended: 200 becomes -56.
                intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
                return 0;
            case 26:
                objectStack[stackTop++] = objectStack[11];
                return 0;
            case 27:
                intStack[stackTop++] = 2;
                return 0;
            case 28:
                // Reduces the top int modulo 2 in place, then decrements stackTop and clears that
                // object slot, so the reduced value is left above the top.
                intStack[stackTop] = 2;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                objectStack[--stackTop] = null;
                return 0;
            case 29:
                intStack[stackTop] = 2;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 30:
                return 0;
            case 31:
                result = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                return 0;
            case 32:
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                return 0;
            case 33:
                // Pops the divisor and stores the remainder below it, then pops once more and
                // clears that object slot.
                intStack[stackTop - 2] %= intStack[--stackTop];
                objectStack[--stackTop] = null;
                return 0;
            case 34:
                intStack[stackTop++] = 23;
                return 0;
            case 35:
                intStack[stackTop - 2] += intStack[--stackTop];
                // After adding the top two ints, duplicates the sum: the write index is the old
                // stackTop, while the read uses the incremented stackTop minus 2, which is the
                // sum's slot. Then it pushes 128.
                intStack[stackTop++] = intStack[stackTop - 2];
                intStack[stackTop++] = 128;
                return 0;
            case 36:
                intStack[stackTop - 2] %= intStack[--stackTop];
                return 0;
            case 37:
                condition = intStack[--stackTop] != 0 ? 0 : 1;
                return 0;
            case 38:
                // Pops into register 13, then pushes register 11 and the popped value back, so
                // register 11 ends up directly beneath it.
                objectStack[13] = objectStack[--stackTop];
                objectStack[stackTop] = null;
                objectStack[stackTop++] = objectStack[11];
                objectStack[stackTop++] = objectStack[13];
                return 0;
            case 39:
                intStack[stackTop++] = 85;
                intStack[stackTop++] = 0;
                intStack[stackTop - 2] /= intStack[--stackTop];
                return 0;
            case 40:
                intStack[stackTop++] = 69;
                return 0;
            case 41:
                intStack[stackTop++] = intStack[stackTop - 2];
                intStack[stackTop++] = 128;
                return 0;
            case 42:
                intStack[stackTop++] = 4;
                intStack[stackTop++] = 3;
                return 0;
            case 43:
                intStack[stackTop - 2] <<= intStack[--stackTop];
                return 0;
            case 44:
                condition = intStack[--stackTop];
                return 0;
            case 45:
                intStack[stackTop++] = 80;
                return 0;
            case 46:
                intStack[stackTop++] = 28;
                return 0;
            case 47:
                intStack[stackTop++] = 1;
                return 0;
            case 48:
                // Clears only the slots below stackTop, so registers 10 to 13 survive while the
                // stack is shorter than 10, then restarts the stack with input as its only entry.
                for (int i = stackTop - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }

                objectStack[0] = input;
                stackTop = 1;
                return 0;
            case 49:
                intStack[stackTop] = 16;
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                return 0;
            case 50:
                intStack[stackTop++] = 16;
                return 0;
            case 51:
                // With ints [a, b, s], computes b >> s, pops, subtracts that from a, pops again,
                // then pushes 30, leaving [a - (b >> s), 30].
                intStack[stackTop - 2] = intStack[stackTop - 2] >> intStack[--stackTop];
                intStack[stackTop - 2] -= intStack[--stackTop];
                intStack[stackTop++] = 30;
                return 0;
            case 52:
                intStack[stackTop] = 8;
                // Shifts the top arithmetically right by 8 using the scratch slot, subtracts it
                // from the entry below, and pops.
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                intStack[stackTop - 2] -= intStack[--stackTop];
                return 0;
            case 53:
                objectStack[stackTop++] = objectStack[10];
                return 0;
            case 54:
                intStack[stackTop++] = 41;
                return 0;
            case 55:
                intStack[stackTop++] = 25;
                return 0;
            case 56:
                condition = intStack[stackTop - 1];
                return 0;
            case 57:
                intStack[stackTop++] = 87;
                return 0;
            case 58:
                intStack[stackTop - 2] += intStack[--stackTop];
                intStack[stackTop++] = intStack[stackTop - 2];
                return 0;
            case 59:
                intStack[stackTop++] = 128;
                return 0;
            case 60:
                intStack[stackTop] = 97;
                // Adds 97 to the top int in place, then duplicates the result.
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop++] = intStack[stackTop - 2];
                return 0;
            case 61:
                objectStack[stackTop++] = objectStack[10];
                objectStack[stackTop++] = objectStack[11];
                return 0;
            case 62:
                stackTop -= 2;
                // Compares object references with ==, not equals, and clears both popped slots.
                condition = objectStack[stackTop] == objectStack[stackTop + 1] ? 1 : 0;
                objectStack[stackTop] = null;
                objectStack[stackTop + 1] = null;
                return 0;
            case 63:
                intStack[stackTop++] = 33;
                return 0;
            case 64:
                // Pushes a copy of the top int, since the right side reads stackTop - 2 after the
                // increment.
                intStack[stackTop++] = intStack[stackTop - 2];
                return 0;
            case 65:
                intStack[stackTop++] = 73;
                return 0;
            case 66:
                intStack[stackTop++] = 93;
                return 0;
            case 67:
                intStack[stackTop++] = 74;
                return 0;
            default:
                return opcode;
        }
    }

    public StackMachine(Object input, Object input2) {
        // Register 11 gets the second argument; opcodes 9, 26, 38 and 61 push it.
        objectStack[10] = input;
        objectStack[11] = input2;
        stackTop = 0;
        readIndex = -1;
    }

    public StackMachine(Object input) {
        // Register 11 stays null here, so opcodes that push register 11 push null.
        objectStack[10] = input;
        stackTop = 0;
        readIndex = -1;
    }
}
