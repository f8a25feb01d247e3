/*
 * Executes one opcode per execute call against parallel int and Object stacks that share a single
 * stackTop index, so each slot position is addressed by both arrays and pops null the Object slot
 * to release its reference. Callers set inputs through intOperand and objectRegister before the
 * matching opcode and read outputs from intResult and objectResult afterwards. The two constructor
 * arguments sit in Object slots 4 and 5 and are pushed by copy. Opcode 3 must run before the
 * sequential reads of opcodes 4 and 6, since readIndex starts at -1.
 */
package io.weldaria.softpos.library;

/**
 * Small stack machine that runs one opcode per call. Returns 0 when the opcode
 * was handled, otherwise the opcode itself.
 */
public class ReaderStackMachine {
    public float floatResult;
    public long longResult;
    public float floatOperand;
    public int intOperand;
    public double doubleOperand;
    public int intResult;
    public double doubleResult;
    public long longOperand;
    public Object objectRegister;
    public Object objectResult;
    /**
     * Int and Object stacks are indexed by the same stackTop, so capacity six covers slots 0 to 5,
     * with slots 4 and 5 preloaded by the constructor.
     */
    private final int[] intStack = new int[6];
    private final long[] longStack = new long[6];
    private final float[] floatStack = new float[6];
    private final double[] doubleStack = new double[6];
    private final Object[] objectStack = new Object[6];
    /**
     * Next free slot, shared by all five arrays.
     */
    private int stackTop;
    /**
     * Cursor for sequential reads, set by opcode 3 and advanced by opcodes 4 and 6; it stays -1
     * until opcode 3 runs.
     */
    private int readIndex;

    public int execute(int opcode) {
        // Value opcode 14 reports when the popped int is zero.
        int trueValue = 1;
        switch (opcode) {
            case 1:
                objectStack[stackTop++] = objectRegister;
                return 0;
            case 2:
                // Pushes a copy of the second constructor argument; slot 5 keeps its value.
                objectStack[stackTop++] = objectStack[5];
                return 0;
            case 3:
                // Drops intOperand slots and points readIndex at the new top, so later opcodes 4
                // or 6 read those dropped slots upward in push order; with stackTop 3 and
                // intOperand 2, both become 1.
                readIndex = stackTop -= intOperand;
                return 0;
            case 4:
                {
                    int index = readIndex;
                    readIndex = index + 1;
                    Object value = objectStack[index];
                    // Clearing the slot after the read releases the reference once it is handed
                    // over through objectResult.
                    objectStack[index] = null;
                    objectResult = value;
                    return 0;
                }
            case 5:
                intStack[stackTop++] = intOperand;
                return 0;
            case 6:
                intResult = intStack[readIndex++];
                return 0;
            case 7:
                intStack[stackTop++] = 2;
                return 0;
            case 8:
                {
                    int top = stackTop;
                    stackTop = top + 1;
                    intStack[top] = 2;
                    stackTop = top;
                    // Pushing 2 and popping it again leaves x % 2 in the slot below, so 7 becomes
                    // 1; stackTop then drops below that slot, discarding it and nulling its Object
                    // slot.
                    intStack[top - 1] = intStack[top - 1] % intStack[top];
                    stackTop = top - 1;
                    objectStack[top - 1] = null;
                    return 0;
                }
            case 9:
                {
                    int top = stackTop;
                    // Takes the top Object and nulls its slot but leaves stackTop unchanged.
                    Object value = objectStack[top - 1];
                    objectStack[top - 1] = null;
                    objectResult = value;
                    return 0;
                }
            case 10:
                break;
            case 11:
                {
                    int top = stackTop;
                    stackTop = top + 1;
                    intStack[top] = 121;
                    stackTop = top;
                    // Adds 121 to the top int and pushes a copy of the sum, so 5 becomes 126, 126
                    // and stackTop grows by one; the break reaches the same return 0 as the other
                    // cases.
                    intStack[top - 1] = intStack[top - 1] + intStack[top];
                    stackTop = top + 1;
                    intStack[top] = intStack[top - 1];
                    break;
                }
            case 12:
                intStack[stackTop++] = 128;
                return 0;
            case 13:
                {
                    int top = stackTop;
                    stackTop = top - 1;
                    // Pops the top int as divisor: 300 under 128 leaves 44, with stackTop one
                    // lower.
                    intStack[top - 2] = intStack[top - 2] % intStack[top - 1];
                    return 0;
                }
            case 14:
                // Logical negation: a popped 0 gives 1, any other value gives 0.
                intResult = intStack[--stackTop] != 0 ? 0 : trueValue;
                return 0;
            case 15:
                objectStack[stackTop++] = null;
                return 0;
            case 16:
                objectStack[--stackTop] = null;
                return 0;
            case 17:
                intResult = intStack[--stackTop];
                return 0;
            case 18:
                intStack[stackTop++] = 0;
                return 0;
            case 19:
                intStack[stackTop++] = 1;
                return 0;
            case 20:
                // Nulls every Object slot below stackTop, then restarts the stack holding only
                // objectRegister at slot 0.
                for (int i = stackTop - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                stackTop = 1;
                objectStack[0] = objectRegister;
                return 0;
            case 21:
                // Pushes a copy of the first constructor argument.
                objectStack[stackTop++] = objectStack[4];
                return 0;
            case 22:
                {
                    int top = stackTop;
                    stackTop = top + 1;
                    // Pushes two ints, both 2.
                    intStack[top] = 2;
                    stackTop = top + 2;
                    intStack[top + 1] = 2;
                    return 0;
                }
            case 23:
                {
                    int top = stackTop;
                    stackTop = top - 1;
                    // Remainder of the two top ints, then both slots are dropped and the lower
                    // Object slot is cleared.
                    intStack[top - 2] = intStack[top - 2] % intStack[top - 1];
                    stackTop = top - 2;
                    objectStack[top - 2] = null;
                    return 0;
                }
            case 24:
                {
                    int top = stackTop;
                    stackTop = top + 1;
                    intStack[top] = 95;
                    stackTop = top;
                    // Adds 95 to the top int and pushes a copy, so 2 becomes 97, 97.
                    intStack[top - 1] = intStack[top - 1] + intStack[top];
                    stackTop = top + 1;
                    intStack[top] = intStack[top - 1];
                    return 0;
                }
            case 25:
                {
                    int top = stackTop;
                    stackTop = top + 1;
                    intStack[top] = 128;
                    stackTop = top;
                    // Replaces the top int with its remainder modulo 128 without changing depth;
                    // Java's % keeps the dividend's sign, so -3 stays -3.
                    intStack[top - 1] = intStack[top - 1] % intStack[top];
                    return 0;
                }
            case 26:
                {
                    int top = stackTop;
                    stackTop = top + 1;
                    intStack[top] = 2;
                    stackTop = top;
                    // The same in-place remainder with 2, so odd positive values give 1 and even
                    // values 0.
                    intStack[top - 1] = intStack[top - 1] % intStack[top];
                    return 0;
                }
            case 27:
                {
                    int top = stackTop;
                    stackTop = top + 1;
                    intStack[top] = 97;
                    stackTop = top;
                    // Adds 97 to the top int and duplicates the sum.
                    intStack[top - 1] = intStack[top - 1] + intStack[top];
                    stackTop = top + 1;
                    intStack[top] = intStack[top - 1];
                    return 0;
                }
            default:
                // Unknown opcodes are echoed back so the caller can tell they were not handled.
                return opcode;
        }
        return 0;
    }

    public ReaderStackMachine(Object firstArgument, Object secondArgument) {
        // The arguments live in the top two slots, above the working slots that are pushed from 0
        // upward.
        objectStack[4] = firstArgument;
        objectStack[5] = secondArgument;
        stackTop = 0;
        readIndex = -1;
    }
}
