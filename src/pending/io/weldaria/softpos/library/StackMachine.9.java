package io.weldaria.softpos.library;

/**
 * Small stack machine with an int stack and an object stack that share one
 * stack pointer. Slots 4 and 5 of the object stack hold the two values passed
 * to the constructor.
 */
public class StackMachine {

    /**
     * All five stacks share stackPointer and hold six slots, and no push is bounds-checked, so a
     * seventh value throws ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[6];
    private final long[] longStack = new long[6];
    private final float[] floatStack = new float[6];
    private final double[] doubleStack = new double[6];
    private final Object[] objectStack = new Object[6];
    public float floatRegister;
    public long spareLong;
    public double doubleRegisterA;
    public double doubleRegisterB;
    public long spareLongB;
    public Object inputValue;
    public Object resultValue;
    private int stackPointer;
    private int argBase;
    public int compareResult;
    public int argCount;
    public float spareFloat;

    /**
     * Stores the two given values in the fixed object-stack slots 4 and 5.
     */
    public StackMachine(
            Object classLoader,
            Object oe) {
        // These slots are also ordinary stack slots: once the stack reaches depth 5 or 6, pushes
        // overwrite them.
        objectStack[4] = classLoader;
        objectStack[5] = oe;
        stackPointer = 0;
        // A value of -1 makes operations 4 and 6 throw until operation 3 has set a real base.
        argBase = -1;
    }

    /**
     * Executes a single operation.
     *
     * @param operation the code of the operation to execute
     * @return 0 if the operation is known, otherwise the operation code itself
     */
    public int execute(int operation) {
        switch (operation) {
            case 1:
                objectStack[stackPointer++] = inputValue;
                return 0;
            case 2:
                objectStack[stackPointer++] = objectStack[5];
                return 0;
            case 3:
                // Drop the arguments and remember where they started
                argBase = stackPointer -= argCount;
                return 0;
            case 4: {
                Object value = objectStack[argBase];
                // Nulling the slot releases the reference while argBase moves past it.
                objectStack[argBase] = null;
                argBase++;
                resultValue = value;
                return 0;
            }
            case 5:
                intStack[stackPointer++] = argCount;
                return 0;
            case 6:
                compareResult = intStack[argBase++];
                return 0;
            case 7:
                intStack[stackPointer++] = 2;
                return 0;
            case 8:
                // Remainder of the two top values, then discard the result as well
                stackPointer--;
                // The sign follows the dividend, so -5 % 2 gives -1. A zero divisor throws
                // ArithmeticException.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                stackPointer--;
                objectStack[stackPointer] = null;
                return 0;
            case 9:
                resultValue = objectStack[stackPointer - 1];
                // stackPointer is left unchanged, so the emptied slot still counts as occupied.
                objectStack[stackPointer - 1] = null;
                return 0;
            case 10:
                break;
            case 11:
                intStack[stackPointer++] = 123;
                break;
            case 12:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                return 0;
            case 13:
                // Duplicate the top value
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                return 0;
            case 14:
                intStack[stackPointer++] = 128;
                return 0;
            case 15:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                return 0;
            case 16:
                // Top value modulo 2
                intStack[stackPointer] = 2;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                return 0;
            case 17:
                // A popped zero gives 1, the opposite of operation 21.
                compareResult = intStack[--stackPointer] != 0 ? 0 : 1;
                return 0;
            case 18:
                objectStack[stackPointer] = objectStack[4];
                objectStack[stackPointer + 1] = objectStack[5];
                stackPointer += 2;
                return 0;
            case 19:
                // Add 91 to the top value and duplicate it
                intStack[stackPointer] = 91;
                // For example, 10 becomes 101 and appears twice. Overflow wraps silently.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                return 0;
            case 20:
                // Top value modulo 128
                intStack[stackPointer] = 128;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                return 0;
            case 21:
                compareResult = intStack[--stackPointer] == 0 ? 0 : 1;
                return 0;
            case 22:
                objectStack[stackPointer++] = objectStack[4];
                return 0;
            case 23:
                objectStack[stackPointer++] = null;
                return 0;
            case 24:
                objectStack[--stackPointer] = null;
                return 0;
            case 25:
                compareResult = intStack[--stackPointer];
                return 0;
            case 26:
                intStack[stackPointer++] = 35;
                return 0;
            case 27:
                intStack[stackPointer++] = 45;
                return 0;
            case 28:
                // Clear the object stack and leave only the input value on it
                for (int pos = stackPointer - 1; pos >= 0; pos--) {
                    objectStack[pos] = null;
                }
                stackPointer = 1;
                objectStack[0] = inputValue;
                return 0;
            default:
                // Code 0 also lands here and returns 0, the same value as a known operation.
                return operation;
        }
        return 0;
    }
}
