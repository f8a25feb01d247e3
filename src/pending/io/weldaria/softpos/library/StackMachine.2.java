/*
 * Runs one opcode per execute call over Object and int stacks that share one stackTop index, so
 * every push or pop moves the same slot position in both arrays. Inputs come in through intOperand
 * and constant, and results leave through intResult and objectResult. The constructor places its
 * two arguments in Object slots 3 and 4, leaving slots 0 to 2 for pushes, and sets readIndex to
 * -1. Opcode 3 sets readIndex and must precede the sequential reads done by opcodes 4 and 14,
 * while opcode 24 resets the stack to hold constant alone.
 */
package io.weldaria.softpos.library;

/**
 * Small stack machine that runs one opcode per call. Returns 0 when the opcode
 * was handled, otherwise the opcode itself.
 */
public class StackMachine {
    public int intResult;
    public long longResult;
    /**
     * Object input that opcode 2 pushes and that opcode 24 keeps as the sole entry after a reset.
     */
    public Object constant;
    public float floatResult;
    public float floatOperand;
    public long longOperand;
    public double doubleResult;
    /**
     * Int input: the count of slots dropped by opcode 3 and the value pushed by opcode 6.
     */
    public int intOperand;
    public Object objectResult;
    public double doubleOperand;
    /**
     * Capacity five, with slots 3 and 4 preloaded by the constructor; all five arrays share
     * stackTop.
     */
    private final int[] intStack = new int[5];
    private final long[] longStack = new long[5];
    private final float[] floatStack = new float[5];
    private final double[] doubleStack = new double[5];
    private final Object[] objectStack = new Object[5];
    private int stackTop;
    /**
     * Read cursor set by opcode 3 and advanced by opcodes 4 and 14.
     */
    private int readIndex;

    public int execute(int opcode) {
        int trueValue = 1;
        switch (opcode) {
            case 1:
                // Pushes a copy of the second constructor argument.
                objectStack[stackTop++] = objectStack[4];
                return 0;
            case 2:
                objectStack[stackTop++] = constant;
                return 0;
            case 3:
                // Drops intOperand slots and aims readIndex at the new top, so with stackTop 4 and
                // intOperand 3 both become 1 and reads start at slot 1.
                readIndex = stackTop -= intOperand;
                return 0;
            case 4:
                {
                    int index = readIndex;
                    readIndex = index + 1;
                    Object value = objectStack[index];
                    // Nulling after the read lets the handed-over reference go from the stack.
                    objectStack[index] = null;
                    objectResult = value;
                    return 0;
                }
            case 5:
                // Pushes a copy of the first constructor argument.
                objectStack[stackTop++] = objectStack[3];
                return 0;
            case 6:
                intStack[stackTop++] = intOperand;
                return 0;
            case 7:
                // Pops one slot, clearing its Object reference.
                objectStack[--stackTop] = null;
                return 0;
            case 8:
                intStack[stackTop++] = 2;
                return 0;
            case 9:
                {
                    int top = stackTop;
                    stackTop = top - 1;
                    // Pops the divisor: 9 under 4 leaves 1, with one fewer slot.
                    intStack[top - 2] = intStack[top - 2] % intStack[top - 1];
                    return 0;
                }
            case 10:
                break;
            case 11:
                // Pushes 45; the break ends in the shared return 0.
                intStack[stackTop++] = 45;
                break;
            case 12:
                {
                    int top = stackTop;
                    int last = top - 1;
                    stackTop = last;
                    // Adds the two top ints and overwrites the top with the sum, keeping the
                    // depth: 3, 4 becomes 7, 7.
                    intStack[top - 2] = intStack[top - 2] + intStack[last];
                    stackTop = top;
                    intStack[last] = intStack[top - 2];
                    return 0;
                }
            case 13:
                {
                    int top = stackTop;
                    stackTop = top + 1;
                    intStack[top] = 128;
                    stackTop = top;
                    // Pushes and pops 128 to reduce the top int modulo 128 in place, so 300
                    // becomes 44.
                    intStack[top - 1] = intStack[top - 1] % intStack[top];
                    return 0;
                }
            case 14:
                // Reads the next slot upward from readIndex without changing stackTop.
                intResult = intStack[readIndex++];
                return 0;
            case 15:
                // Pops an int and normalizes it to 0 or 1, whereas opcode 31 negates it.
                intResult = intStack[--stackTop] == 0 ? 0 : trueValue;
                return 0;
            case 16:
                {
                    int top = stackTop;
                    stackTop = top + 1;
                    intStack[top] = 65;
                    stackTop = top;
                    intStack[top - 1] = intStack[top - 1] + intStack[top];
                    stackTop = top + 1;
                    // Adds 65 to the top int and pushes a copy, so 1 becomes 66, 66.
                    intStack[top] = intStack[top - 1];
                    return 0;
                }
            case 17:
                intStack[stackTop++] = 128;
                return 0;
            case 18:
                {
                    int top = stackTop;
                    stackTop = top + 1;
                    intStack[top] = 2;
                    stackTop = top;
                    // Reduces the top int modulo 2 in place.
                    intStack[top - 1] = intStack[top - 1] % intStack[top];
                    return 0;
                }
            case 19:
                {
                    int top = stackTop;
                    // Hands over the top Object and nulls its slot while stackTop stays put.
                    Object value = objectStack[top - 1];
                    objectStack[top - 1] = null;
                    objectResult = value;
                    return 0;
                }
            case 20:
                intStack[stackTop++] = 58;
                return 0;
            case 21:
                {
                    int top = stackTop;
                    stackTop = top + 1;
                    intStack[top] = 0;
                    stackTop = top;
                    intStack[top - 1] = intStack[top - 1] / intStack[top];
                    stackTop = top - 1;
                    objectStack[top - 1] = null;
                    return 0;
                }
            case 22:
                intResult = intStack[--stackTop];
                return 0;
            case 23:
                intStack[stackTop++] = 73;
                return 0;
            case 24:
                // Clears Object slots 0 to stackTop-1, then leaves constant as the only entry at
                // slot 0.
                for (int i = stackTop - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                stackTop = 1;
                objectStack[0] = constant;
                return 0;
            case 25:
                {
                    int top = stackTop;
                    stackTop = top + 1;
                    intStack[top] = 2;
                    stackTop = top;
                    // Reduces the top int modulo 2, then drops the slot and nulls its Object
                    // reference.
                    intStack[top - 1] = intStack[top - 1] % intStack[top];
                    stackTop = top - 1;
                    objectStack[top - 1] = null;
                    return 0;
                }
            case 26:
                intStack[stackTop++] = 67;
                return 0;
            case 27:
                {
                    int top = stackTop;
                    stackTop = top - 1;
                    // Pops the top int and adds it into the one below: 3, 4 becomes 7.
                    intStack[top - 2] = intStack[top - 2] + intStack[top - 1];
                    return 0;
                }
            case 28:
                {
                    int top = stackTop;
                    stackTop = top + 1;
                    // Duplicates the top int and reduces the copy modulo 128, so 300 becomes 300,
                    // 44.
                    intStack[top] = intStack[top - 1];
                    stackTop = top + 2;
                    intStack[top + 1] = 128;
                    stackTop = top + 1;
                    intStack[top] %= intStack[top + 1];
                    return 0;
                }
            case 29:
                {
                    int top = stackTop;
                    stackTop = top + 1;
                    intStack[top] = 22;
                    stackTop = top + 2;
                    intStack[top + 1] = 0;
                    stackTop = top + 1;
                    intStack[top] /= intStack[top + 1];
                    return 0;
                }
            case 30:
                {
                    int top = stackTop;
                    stackTop = top + 1;
                    intStack[top] = 21;
                    stackTop = top;
                    intStack[top - 1] = intStack[top - 1] + intStack[top];
                    stackTop = top + 1;
                    // Adds 21 to the top int and duplicates the sum.
                    intStack[top] = intStack[top - 1];
                    return 0;
                }
            case 31:
                // Logical negation of the popped int: 0 gives 1 and any other value gives 0.
                intResult = intStack[--stackTop] != 0 ? 0 : trueValue;
                return 0;
            case 32:
                objectStack[stackTop++] = null;
                return 0;
            case 33:
                intStack[stackTop++] = 0;
                return 0;
            case 34:
                intStack[stackTop++] = 1;
                return 0;
            case 35:
                {
                    int top = stackTop;
                    stackTop = top + 1;
                    // Pushes both constructor arguments, first then second.
                    objectStack[top] = objectStack[3];
                    stackTop = top + 2;
                    objectStack[top + 1] = objectStack[4];
                    return 0;
                }
            case 36:
                {
                    int top = stackTop;
                    stackTop = top - 1;
                    intStack[top - 2] = intStack[top - 2] % intStack[top - 1];
                    stackTop = top - 2;
                    // Takes the remainder of the two top ints, then drops both slots and clears
                    // the lower Object slot.
                    objectStack[top - 2] = null;
                    return 0;
                }
            case 37:
                intStack[stackTop++] = 27;
                return 0;
            case 38:
                {
                    int top = stackTop;
                    stackTop = top + 1;
                    intStack[top] = 2;
                    stackTop = top + 2;
                    intStack[top + 1] = 2;
                    stackTop = top + 1;
                    // Pushes 2 and 2 and folds them into 2 % 2, so the net effect is pushing a
                    // single 0.
                    intStack[top] %= intStack[top + 1];
                    return 0;
                }
            case 39:
                {
                    int top = stackTop;
                    stackTop = top + 1;
                    intStack[top] = 67;
                    stackTop = top;
                    // Adds 67 to the top int and duplicates the sum.
                    intStack[top - 1] = intStack[top - 1] + intStack[top];
                    stackTop = top + 1;
                    intStack[top] = intStack[top - 1];
                    return 0;
                }
            case 40:
                intStack[stackTop++] = 71;
                return 0;
            case 41:
                intStack[stackTop++] = 0;
                return 0;
            case 42:
                {
                    int top = stackTop;
                    stackTop = top - 1;
                    // Integer quotient of the two top ints, truncated toward zero so 7 / 2 gives
                    // 3, then both slots are dropped and the lower Object slot is cleared.
                    intStack[top - 2] = intStack[top - 2] / intStack[top - 1];
                    stackTop = top - 2;
                    objectStack[top - 2] = null;
                    return 0;
                }
            default:
                // Unhandled opcodes come back unchanged as the return value.
                return opcode;
        }
        return 0;
    }

    public StackMachine(Object firstArgument, Object secondArgument) {
        // The arguments occupy the top two of the five slots.
        objectStack[3] = firstArgument;
        objectStack[4] = secondArgument;
        stackTop = 0;
        readIndex = -1;
    }
}
