/*
 * Interprets integer opcodes over seven-slot int and object arrays that share one top index. The
 * single constructor object waits in object slot 4, and opcode 4 copies it onto the top.
 * inputObject and argCount feed the opcodes, while resultValue and poppedObject carry results out.
 * Opcode 1 must run before opcodes 2 and 12, because readPointer starts at -1.
 */
package io.weldaria.softpos.kernelsdk;

/**
 * Small stack machine that runs one opcode per call on its int and object stacks.
 */
public class KernelCrashReportingcreateSentry73 {
    public double scratchDouble;
    public int argCount;
    public Object poppedObject;
    public double doubleResult;
    public int resultValue;
    public Object inputObject;
    public float floatScratch;
    public long longScratch;
    public long longResult;
    public float floatResult;
    private final int[] intStack = new int[7];
    private final long[] longStack = new long[7];
    private final float[] floatStack = new float[7];
    private final double[] doubleStack = new double[7];
    private final Object[] objectStack = new Object[7];
    private int stackTop;
    private int readPointer;

    // Returns 0 when the opcode was handled, otherwise the opcode itself.
    public int execute(int opcode) {
        switch (opcode) {
            case 1:
                // Drops the argCount topmost entries and points readPointer at the first one, so
                // arguments are read in push order; stackTop 6 with argCount 3 leaves both at 3.
                stackTop -= argCount;
                readPointer = stackTop;
                return 0;
            case 2:
                // Hands out the argument object at readPointer and clears its slot.
                poppedObject = objectStack[readPointer];
                objectStack[readPointer++] = null;
                return 0;
            case 3:
                objectStack[stackTop++] = inputObject;
                return 0;
            case 4:
                objectStack[stackTop++] = objectStack[4];
                return 0;
            case 5:
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                return 0;
            case 6:
                // Remainder of the second int by the top, then one more step down, clearing that
                // object slot: ints 9 and 4 in slots 2 and 3 with stackTop 4 leave intStack[2] = 1
                // and stackTop 2.
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                objectStack[--stackTop] = null;
                return 0;
            case 7:
                break;
            case 8:
                // Reads and clears the top object slot without moving stackTop.
                poppedObject = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                break;
            case 9:
                intStack[stackTop++] = argCount;
                return 0;
            case 10:
                intStack[stackTop++] = 25;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            case 11:
                // Duplicates the top (the index is fixed before the right side reads stackTop -
                // 2), then reduces the copy modulo 128: 300 becomes 300, 44.
                intStack[stackTop++] = intStack[stackTop - 2];
                intStack[stackTop++] = 128;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 12:
                // Reads the next argument int into resultValue.
                resultValue = intStack[readPointer++];
                return 0;
            case 13:
                intStack[stackTop++] = 2;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 14:
                // Pops the top int and turns it into 0 or 1.
                resultValue = intStack[--stackTop] == 0 ? 0 : 1;
                return 0;
            case 15:
                objectStack[stackTop++] = null;
                return 0;
            case 16:
                objectStack[--stackTop] = null;
                return 0;
            case 17:
                intStack[stackTop++] = 101;
                return 0;
            case 18:
                // Adds the two top ints, then duplicates the sum: 4 and 5 become 9, 9.
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop++] = intStack[stackTop - 2];
                return 0;
            case 19:
                // Reduces the top modulo 128 in place; negative values stay negative, so -5 stays
                // -5.
                intStack[stackTop++] = 128;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 20:
                intStack[stackTop++] = 2;
                return 0;
            case 21:
                // A zero top int throws ArithmeticException here.
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 22:
                resultValue = intStack[--stackTop];
                return 0;
            case 23:
                intStack[stackTop++] = 0;
                return 0;
            case 24:
                intStack[stackTop++] = 1;
                return 0;
            case 25:
                // Clears object slots from the top down, keeps int values, and restarts with
                // inputObject in slot 0.
                for (int i = stackTop - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                stackTop = 1;
                objectStack[0] = inputObject;
                return 0;
        }
        return opcode;
    }

    /**
     * Only object slot 4 is filled; the other slots start null.
     */
    public KernelCrashReportingcreateSentry73(Object firstSlot) {
        objectStack[4] = firstSlot;
        stackTop = 0;
        readPointer = -1;
    }
}
