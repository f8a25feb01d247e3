/*
 * Runs a small stack machine that executes one opcode per call to execute, keeping its state
 * between calls in fixed-size arrays and public fields. The int and object stacks share one
 * stackPointer, so a push to either stack moves the same slot index for both. Two references
 * passed to the constructor sit in object slots 3 and 4, and load opcodes copy them onto the
 * stack. Callers set objectInput and operandCount before the opcodes that read them, then read
 * intResult or objectResult afterwards.
 */
package io.weldaria.softpos.trustsdk;

/**
 * Small stack machine: each call to {@link #execute(int)} runs one opcode
 * against the int and object stacks and returns 0, or the opcode itself if it is unknown.
 */
public class OpcodeInterpreter {
    /**
     * Holds five slots, indexed by the same stackPointer as objectStack. A push at index 5 throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[5];
    private final long[] longStack = new long[5];
    private final float[] floatStack = new float[5];
    private final double[] doubleStack = new double[5];
    /**
     * Slots 3 and 4 hold the constructor references. An object push that reaches index 3 or 4
     * replaces them, so later loads of either reference see the replacement.
     */
    private final Object[] objectStack = new Object[5];

    private int stackPointer;
    /**
     * Starts at -1, so opcodes 4 and 6 throw ArrayIndexOutOfBoundsException until opcode 3 has set
     * it to a real index.
     */
    private int framePointer;

    public Object objectInput;
    public int intResult;
    public long longRegister;
    public float floatRegister;
    public double doubleRegister;
    public Object objectResult;
    /**
     * Read by opcode 3 as the number of slots to drop and pushed by opcode 13.
     */
    public int operandCount;
    public float floatAccumulator;
    public long longTemp;
    public double doubleTemp;

    public OpcodeInterpreter(Object input) {
        // Slot 4 stays null with this constructor, so opcodes 1, 7 and 19 push null.
        objectStack[3] = input;
        stackPointer = 0;
        framePointer = -1;
    }

    public OpcodeInterpreter(Object input, Object extra) {
        objectStack[3] = input;
        objectStack[4] = extra;
        stackPointer = 0;
        framePointer = -1;
    }

    public int execute(int opcode) {
        switch (opcode) {
            case 1: // LOAD_REF_B
                objectStack[stackPointer++] = objectStack[4];
                return 0;

            case 2: // LOAD_INPUT
                objectStack[stackPointer++] = objectInput;
                return 0;

            case 3: // POP_FRAME
                // Drops operandCount slots and marks the new top as the frame start. For example,
                // with stackPointer 3 and operandCount 2, both pointers become 1.
                framePointer = stackPointer -= operandCount;
                return 0;

            case 4: // TAKE_REF_FROM_FRAME
                // Advances framePointer, so repeated calls take successive frame slots. Clearing
                // the slot drops the stack's reference to the taken object.
                objectResult = objectStack[framePointer++];
                objectStack[framePointer - 1] = null;
                return 0;

            case 5: // LOAD_INT_ZERO
                intStack[stackPointer++] = 0;
                return 0;

            case 6: // TAKE_INT_FROM_FRAME
                intResult = intStack[framePointer++];
                return 0;

            case 7: // REPLACE_TOP_WITH_REF_B
                objectStack[--stackPointer] = null;
                objectStack[stackPointer++] = objectStack[4];
                return 0;

            case 8: // LOAD_REF_A
                objectStack[stackPointer++] = objectStack[3];
                return 0;

            case 13: // LOAD_OPERAND_COUNT
                intStack[stackPointer++] = operandCount;
                return 0;

            case 14: // LOAD_123
                intStack[stackPointer++] = 123;
                return 0;

            case 9: // LOAD_101
                intStack[stackPointer++] = 101;
                return 0;

            case 10: // LOAD_TWO_TWICE
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 2;
                return 0;

            case 11: // MODULO_THEN_CLEAR_REF
                stackPointer--;
                // Java's remainder keeps the sign of the dividend. A zero divisor throws
                // ArithmeticException.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                // Pops a second slot and clears its reference, so the remainder is left below
                // stackPointer. For example, ints [7, 2] with stackPointer 2 leave intStack[0] = 1
                // and stackPointer 0.
                objectStack[--stackPointer] = null;
                return 0;

            case 12: // NOP
                return 0;

            case 15: // ADD_DUP_LOAD_128
                stackPointer--;
                // For example, ints [5, 3] with stackPointer 2 become [8, 8, 128] with
                // stackPointer 3.
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                intStack[stackPointer + 1] = 128;
                stackPointer = stackPointer + 2;
                return 0;

            case 16: // MODULO_SIMPLE
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                return 0;

            case 17: // LOAD_TWO
                intStack[stackPointer++] = 2;
                return 0;

            case 18: // BOOLEANIZE
                int temp = stackPointer;
                stackPointer = temp - 1;
                // Pops the top, so the tested value leaves the stack. Any nonzero value, including
                // negatives, gives 1.
                intResult = (intStack[stackPointer] != 0) ? 1 : 0;
                return 0;

            case 19: // REPLACE_TOP_WITH_REF_B_LOAD_REF_A
                objectStack[--stackPointer] = null;
                objectStack[stackPointer] = objectStack[4];
                objectStack[stackPointer + 1] = objectStack[3];
                // Net effect is one slot more than before: the top is replaced, and then the
                // second reference is pushed above it.
                stackPointer += 2;
                return 0;

            case 20: // LOAD_24
                intStack[stackPointer++] = 24;
                return 0;

            case 21: // RETURN_INT_FROM_STACK
                intResult = intStack[stackPointer - 1];
                stackPointer--;
                return 0;

            case 22: // LOAD_16
                intStack[stackPointer++] = 16;
                return 0;

            case 23: // LOAD_69
                intStack[stackPointer++] = 69;
                return 0;

            case 24: // LOAD_ONE
                intStack[stackPointer++] = 1;
                return 0;

            case 25: // REPLACE_TOP_WITH_REF_A
                objectStack[--stackPointer] = null;
                objectStack[stackPointer++] = objectStack[3];
                return 0;

            case 26: // LOAD_117
                intStack[stackPointer++] = 117;
                return 0;

            case 27: // LOAD_119
                intStack[stackPointer++] = 119;
                return 0;

            case 28: // ADD
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                return 0;

            case 29: // DUP
                int dup = stackPointer++;
                // Needs at least one value on the stack. With stackPointer 0 it reads index -1 and
                // throws.
                intStack[dup] = intStack[dup - 1];
                return 0;

            case 30: // LOAD_128
                intStack[stackPointer++] = 128;
                return 0;

            case 31: // NOT_BOOL
                // Pops the top and stores its logical negation, so 0 gives 1 and any other value
                // gives 0.
                int testResult = intStack[--stackPointer];
                intResult = (testResult == 0) ? 1 : 0;
                return 0;

            case 32: // MODULO_2
                // Pushing and then popping the constant leaves the stack height unchanged. The top
                // becomes top % 2, so -3 becomes -1.
                intStack[stackPointer++] = 2;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                return 0;

            case 33: // POP_REF
                objectStack[--stackPointer] = null;
                return 0;

            case 34: // LOAD_MINUS_ONE
                intStack[stackPointer++] = -1;
                return 0;

            case 35: // ADD_89
                intStack[stackPointer++] = 89;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                return 0;

            case 36: // MODULO_128
                intStack[stackPointer++] = 128;
                stackPointer--;
                // For example, a top of 200 becomes 72.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                return 0;

            case 37: // ADD_7_DUP
                intStack[stackPointer++] = 7;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                // Leaves the sum twice, adding one slot. For example, [10] with stackPointer 1
                // becomes [17, 17] with stackPointer 2.
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                return 0;

            default:
                // Returning the opcode itself lets the caller tell an unhandled code apart from
                // the 0 that every handled opcode returns.
                return opcode;
        }
    }
}
