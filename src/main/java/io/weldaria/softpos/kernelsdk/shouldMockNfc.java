package io.weldaria.softpos.kernelsdk;

/**
 * All five typed stacks share one stackPointer and have four slots each, so a fifth push of any
 * type throws ArrayIndexOutOfBoundsException.
 */
public class shouldMockNfc {
    public Object inputObject;
    public float floatRegister;
    public Object objectResult;
    public long longRegister;
    public int intConstant;
    public long longStorage;
    public double doubleRegister;
    public int testResult;
    private final int[] intStack = new int[4];
    private final long[] longStack = new long[4];
    private final float[] floatStack = new float[4];
    private final double[] doubleStack = new double[4];
    private final Object[] objectStack = new Object[4];
    private int stackPointer;
    public float floatValue;
    private int readIndex;
    public double doubleValue;

    // Runs one stack-machine instruction; returns 0 when handled, otherwise the opcode itself.
    public int execute(int opcode) {
        switch (opcode) {
            case 8:
                return 0;
            case 1:
                objectStack[stackPointer++] = objectStack[3];
                return 0;
            case 2:
                // Drops intConstant entries and points readIndex at the first dropped slot, so
                // opcodes 3 and 14 can read them back in push order.
                readIndex = (stackPointer -= intConstant);
                return 0;
            case 3:
                // readIndex starts at -1, so this and opcode 14 throw unless opcode 2 has run
                // first.
                objectResult = objectStack[readIndex++];
                objectStack[readIndex - 1] = null;
                return 0;
            case 4:
                // This pushes the public field, which the constructor does not set; the
                // constructor argument is only reachable through slot 3 via opcode 1.
                objectStack[stackPointer++] = inputObject;
                return 0;
            case 5:
                objectStack[--stackPointer] = null;
                return 0;
            case 6:
                intStack[stackPointer++] = 2;
                return 0;
            case 7:
                intStack[stackPointer++] = 2;
                stackPointer -= 1;

                // Net effect replaces the top int with top % 2, leaving the pointer unchanged;
                // Java keeps the dividend's sign, so -3 gives -1.
                intStack[(stackPointer - 1)] %= intStack[stackPointer];
                return 0;
            case 9:
                intStack[stackPointer++] = intConstant;
                break;
            case 10:
                intStack[stackPointer++] = 83;
                return 0;
            case 11:
                stackPointer -= 1;

                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            case 12:
                stackPointer += 1;

                intStack[stackPointer - 1] = intStack[stackPointer - 2];
                return 0;
            case 13:
                intStack[stackPointer++] = 128;
                return 0;
            case 14:
                testResult = intStack[readIndex++];
                return 0;
            case 15:
                stackPointer -= 1;

                intStack[stackPointer - 1] %= intStack[stackPointer];
                return 0;
            case 16:
                testResult = (intStack[--stackPointer] == 0 ? 0 : 1);
                return 0;
            case 17:
                objectResult = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                return 0;
            case 18:
                objectStack[stackPointer++] = null;
                return 0;
            case 19:
                intStack[stackPointer++] = 65;
                return 0;
            case 20:
                stackPointer += 1;

                // Duplicates the top, then reduces the copy mod 128: [300] becomes [300, 44].
                intStack[(stackPointer - 1)] = intStack[stackPointer - 2];
                stackPointer += 1;

                intStack[stackPointer - 1] = 128;
                stackPointer -= 1;

                intStack[stackPointer - 1] %= intStack[stackPointer];
                return 0;
            case 21:
                testResult = (intStack[--stackPointer] != 0 ? 0 : 1);
                return 0;
            case 22:
                intStack[stackPointer++] = 30;
                return 0;
            case 23:
                stackPointer += 1;

                intStack[(stackPointer - 1)] = 0;
                stackPointer -= 1;

                intStack[stackPointer - 1] /= intStack[stackPointer];
                return 0;
            case 24:
                testResult = intStack[--stackPointer];
                return 0;
            case 25:
                intStack[stackPointer++] = 1;
                return 0;
            case 26:
                intStack[stackPointer++] = 0;
                return 0;
            case 27:
                // Only slots below stackPointer are cleared, so slot 3 survives unless the stack
                // was full.
                for (int i = stackPointer - 1; i >= 0; --i) {
                    objectStack[i] = null;
                }
                stackPointer = 1;
                objectStack[0] = inputObject;
                return 0;
            case 28:
                stackPointer += 1;

                intStack[(stackPointer - 1)] = 69;
                stackPointer -= 1;

                // Adds 69 to the top, then duplicates it: [1] becomes [70, 70].
                intStack[stackPointer - 1] += intStack[stackPointer];
                stackPointer += 1;

                intStack[stackPointer - 1] = intStack[stackPointer - 2];
                return 0;
            default:
                return opcode;
        }
        return 0;
    }

    public shouldMockNfc(Object inputObject) {
        objectStack[3] = inputObject;
        stackPointer = 0;
        readIndex = -1;
    }
}
