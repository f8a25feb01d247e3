/*
 * Runs a second small stack machine with the same layout as its sibling. Each executeMappingOpcode
 * call applies one numbered case to six-slot parallel stacks that share a single stackTop, and
 * returns 0 or the unrecognised opcode. Input comes through objectValue and operand, and results
 * leave through intResult and objectResult. The constructor seeds object slots 4 and 5, and case 3
 * must set readIndex before cases 4 and 13 read from it, because it starts at -1. Unlike its
 * sibling, it can build a byte array on the stack.
 */
package io.weldaria.softpos.kernelsdk;

/**
 * Small stack machine: executeMappingOpcode runs one instruction and returns 0,
 * or the opcode itself when it is not recognised.
 */
public class InternalReaderonMessageSet1WhenMappings {
    /**
     * Six slots per stack. Slots 4 and 5 of objectStack start as the constructor arguments and are
     * overwritten by any push that reaches them.
     */
    private final int[] intStack = new int[6];
    private final long[] longStack = new long[6];
    private final float[] floatStack = new float[6];
    private final double[] doubleStack = new double[6];
    private final Object[] objectStack = new Object[6];

    /**
     * Shared by every stack array, so an int push and an object push at the same depth use the
     * same index.
     */
    private int stackTop;
    private int readIndex;

    public float floatValue;
    public long longResult, spareLong;
    public double value, doubleValue;
    public Object objectResult, objectValue;
    public int intResult, operand;
    public float spareFloat;

    public int executeMappingOpcode(int opcode) {
        switch (opcode) {
            case 1:
                objectStack[stackTop++] = objectStack[5];
                break;

            case 2:
                objectStack[stackTop++] = objectValue;
                break;

            case 3:
                // Drops operand slots and sets readIndex to the first dropped slot, so stackTop 4
                // with operand 2 gives stackTop 2 and readIndex 2.
                stackTop -= operand;
                readIndex = stackTop;
                break;

            case 4: {
                int index = readIndex++;
                Object temp = objectStack[index];
                objectStack[index] = null;
                objectResult = temp;
                break;
            }

            case 5:
                objectStack[stackTop++] = objectStack[4];
                break;

            case 6:
                --stackTop;
                objectStack[stackTop] = null;
                break;

            case 7:
                intStack[stackTop++] = 2;
                break;

            case 8:
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;

            case 9:
                break;

            case 10:
                intStack[stackTop++] = operand;
                break;

            case 11:
                // Adds 3 to the top int and duplicates the result, so 5 becomes 8, 8.
                intStack[stackTop++] = 3;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;

            case 12:
                intStack[stackTop++] = 128;
                break;

            case 13:
                intResult = intStack[readIndex++];
                break;

            case 14:
                intStack[stackTop++] = 2;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;

            case 15:
                --stackTop;
                intResult = (intStack[stackTop] == 0) ? 1 : 0;
                break;

            case 16:
                // Hands out the top object and nulls its slot without popping it.
                Object temp = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                objectResult = temp;
                break;

            case 17:
                objectStack[stackTop++] = null;
                break;

            case 18:
                --stackTop;
                intResult = intStack[stackTop];
                break;

            case 19:
                intStack[stackTop++] = 29;
                break;

            case 20:
                intStack[stackTop++] = 44;
                break;

            case 21:
                // Nulls object slots below the old stackTop and leaves one slot holding
                // objectValue; the ints are not cleared.
                for (int i = stackTop - 1; i >= 0; --i) {
                    objectStack[i] = null;
                }
                stackTop = 1;
                objectStack[0] = objectValue;
                break;

            case 22:
                intStack[stackTop++] = 0;
                break;

            case 23:
                // Replaces the top object with a byte array whose length is the int at the same
                // index. After case 10 with operand 16, the top becomes new byte[16]; a negative
                // length throws NegativeArraySizeException.
                objectStack[stackTop - 1] = new byte[intStack[stackTop - 1]];
                break;

            case 24:
                // Reduces the top int modulo 2, then pops that slot, so the remainder is
                // discarded.
                intStack[stackTop++] = 2;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                stackTop--;
                objectStack[stackTop] = null;
                break;

            case 25:
                intStack[stackTop++] = 113;
                break;

            case 26:
                // Adds the top two ints and duplicates the sum, so 3 and 4 leave 7, 7.
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                stackTop++;
                intStack[stackTop - 1] = intStack[stackTop - 2];
                break;

            case 27:
                intStack[stackTop++] = 128;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;

            case 28:
                --stackTop;
                intResult = (intStack[stackTop] != 0) ? 1 : 0;
                break;

            case 29:
                intStack[stackTop++] = 17;
                break;

            case 30:
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;

            case 31:
                // Duplicates the top int and reduces the copy modulo 128, so 130 leaves 130, 2.
                stackTop++;
                intStack[stackTop - 1] = intStack[stackTop - 2];
                intStack[stackTop++] = 128;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;

            case 32:
                intStack[stackTop++] = 10;
                break;

            case 33:
                intStack[stackTop++] = 0;
                break;

            case 34:
                // Replaces the top two ints with their quotient truncated toward zero: 7 / 2 gives
                // 3 and -7 / 2 gives -3. A zero divisor throws ArithmeticException.
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
                break;

            case 35:
                intStack[stackTop++] = 92;
                break;

            case 36:
                intStack[stackTop++] = 94;
                break;
            default:
                // Opcode 0 has no case, so it also returns 0, the same value as success.
                return opcode;
        }
        return 0;
    }

    /**
     * readIndex starts at -1, so case 3 must run before any indexed read.
     */
    public InternalReaderonMessageSet1WhenMappings(Object arg0, Object arg1) {
        objectStack[4] = arg0;
        objectStack[5] = arg1;
        stackTop = 0;
        readIndex = -1;
    }
}
