/*
 * Implements a six-slot stack machine run one opcode at a time through execute, following the same
 * pattern as the eight-slot machine above. The caller supplies objectArgument and intArgument and
 * then reads objectValue or intValue. A single stackPointer is shared by the int and object
 * stacks. The constructor seeds object slots 4 and 5, which opcodes 1, 2 and 10 copy onto the top.
 * Because readIndex starts at -1, opcode 3 has to precede opcodes 4 and 7.
 */
package io.weldaria.softpos.library;

public class PinJobStatePin {

    // Registers
    public long longValue;
    public long longRegister;
    /**
     * Set by opcode 4 (the slot at readIndex) or opcode 12 (the top slot).
     */
    public Object objectValue;
    /**
     * Holds the outcome of opcodes 7, 11, 20, 24 and 25.
     */
    public int intValue;
    /**
     * Pushed by opcode 9 and placed in slot 0 by opcode 28.
     */
    public Object objectArgument;
    public float floatValue;
    public float floatRegister;
    /**
     * Used by opcode 3 as a drop count and pushed as a value by opcode 6.
     */
    public int intArgument;
    public double doubleValue;
    public double doubleRegister;

    // Stacks
    private final int[] intStack = new int[6];
    /**
     * Six entries per stack, so a seventh push throws ArrayIndexOutOfBoundsException.
     */
    private final long[] longStack = new long[6];
    private final float[] floatStack = new float[6];
    private final double[] doubleStack = new double[6];
    private final Object[] objectStack = new Object[6];

    private int stackPointer, readIndex;

    // Runs one opcode on the stacks; unknown opcodes are returned unchanged, handled ones return 0.
    public int execute(int op) {
        switch (op) {
        case 1:
            objectStack[stackPointer++] = objectStack[4];
            break;
        case 2:
            objectStack[stackPointer++] = objectStack[5];
            break;
        case 3:
            // Drops intArgument entries and starts the upward read position at the lowest dropped
            // slot.
            stackPointer -= intArgument;
            readIndex = stackPointer;
            break;
        case 4:
            {
                int index = readIndex++;
                Object value = objectStack[index];
                objectStack[index] = null;
                objectValue = value;
            }
            break;
        case 5:
            {
                // Duplicates the top object, which requires at least one entry; with depth 0 the
                // read at index -1 throws.
                int top = stackPointer++;
                objectStack[top] = objectStack[top - 1];
            }
            break;
        case 6:
            intStack[stackPointer++] = intArgument;
            break;
        case 7:
            intValue = intStack[readIndex++];
            break;
        case 8:
            // Pops one int and ORs it into the next; with 4 then 1 on top, the stack ends with 5.
            stackPointer--;
            intStack[stackPointer - 1] |= intStack[stackPointer];
            break;
        case 9:
            objectStack[stackPointer++] = objectArgument;
            break;
        case 10:
            // Pushes null and then slot 4, so a following opcode 11 yields 1 only when slot 4 is
            // null.
            objectStack[stackPointer++] = null;
            objectStack[stackPointer++] = objectStack[4];
            break;
        case 11:
            {
                // Compares the top two objects by reference; intValue is 1 only if they are the
                // same object or both null.
                stackPointer -= 2;
                Object left = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                Object right = objectStack[stackPointer + 1];
                objectStack[stackPointer + 1] = null;
                intValue = left == right ? 1 : 0;
            }
            break;
        case 12:
            {
                // Clears the top slot but leaves stackPointer where it was.
                Object value = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                objectValue = value;
            }
            break;
        case 13:
            intStack[stackPointer++] = 2;
            break;
        case 14:
            stackPointer--;
            intStack[stackPointer - 1] %= intStack[stackPointer];
            break;
        case 15:
            objectStack[--stackPointer] = null;
            break;
        case 16:
            break;
        case 17:
            intStack[stackPointer++] = 103;
            stackPointer--;
            intStack[stackPointer - 1] += intStack[stackPointer];
            break;
        case 18:
            {
                int top = stackPointer++;
                intStack[top] = intStack[top - 1];
            }
            break;
        case 19:
            intStack[stackPointer++] = 128;
            break;
        case 20:
            intValue = intStack[--stackPointer] == 0 ? 1 : 0;
            break;
        case 21:
            // Reduces the top to its remainder by 2 at the same depth; 7 becomes 1 and -7 becomes
            // -1.
            intStack[stackPointer++] = 2;
            stackPointer--;
            intStack[stackPointer - 1] %= intStack[stackPointer];
            break;
        case 22:
            intStack[stackPointer++] = 68;
            intStack[stackPointer++] = 0;
            stackPointer--;
            intStack[stackPointer - 1] /= intStack[stackPointer];
            break;
        case 23:
            intStack[stackPointer++] = 71;
            stackPointer--;
            intStack[stackPointer - 1] += intStack[stackPointer];
            break;
        case 24:
            intValue = intStack[--stackPointer] != 0 ? 1 : 0;
            break;
        case 25:
            // Pops the top int into intValue as is, whereas opcodes 20 and 24 reduce it to 0 or 1.
            intValue = intStack[--stackPointer];
            break;
        case 26:
            intStack[stackPointer++] = 1;
            break;
        case 27:
            intStack[stackPointer++] = 0;
            break;
        case 28:
            // Clear the object stack and restart it with the input object
            for (int i = stackPointer - 1; i >= 0; i--) {
                objectStack[i] = null;
            }
            // Depth is reset to 1 whatever it was, and the seeded slots 4 and 5 are untouched
            // unless the old depth reached them.
            stackPointer = 1;
            objectStack[0] = objectArgument;
            break;
        default:
            return op;
        }
        return 0;
    }

    /**
     * Pushing five entries fills slots 0 to 4 and overwrites the first argument, so deep stacks
     * lose these seeded values.
     */
    public PinJobStatePin(Object printer, Object print) {
        objectStack[4] = printer;
        objectStack[5] = print;
        stackPointer = 0;
        readIndex = -1;
    }
}
