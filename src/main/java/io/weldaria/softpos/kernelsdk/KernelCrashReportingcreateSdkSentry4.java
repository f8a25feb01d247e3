/*
 * Interprets integer opcodes one call at a time over six-slot int and object arrays. Both arrays
 * share a single top index, so a push onto either one advances the slot used by both. inputObject
 * and argCount are public inputs that the opcodes read, and flagValue and poppedObject carry
 * results out. The two constructor objects sit in object slots 4 and 5, and opcodes 1, 20 and 28
 * copy them onto the top. Opcodes that read through readPointer need opcode 3 to run first,
 * because readPointer starts at -1.
 */
package io.weldaria.softpos.kernelsdk;

/**
 * Small stack machine that runs one opcode per call on its int and object stacks.
 */
public class KernelCrashReportingcreateSdkSentry4 {
    public double doubleScratch;
    public long longResult;
    public Object poppedObject;
    public float floatResult;
    public long longScratch;
    public double doubleResult;
    public float floatScratch;
    public int argCount;
    public int flagValue;
    public Object inputObject;
    /**
     * Each array holds six slots, so a push past index 5 throws ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[6];
    private final long[] longStack = new long[6];
    private final float[] floatStack = new float[6];
    private final double[] doubleStack = new double[6];
    private final Object[] objectStack = new Object[6];
    /**
     * Next free slot, used as the index into both intStack and objectStack.
     */
    private int stackTop;
    private int readPointer;

    // Returns 0 when the opcode was handled, otherwise the opcode itself.
    public int execute(int opcode) {
        switch (opcode) {
            case 1:
                objectStack[stackTop++] = objectStack[5];
                return 0;
            case 2:
                objectStack[stackTop++] = inputObject;
                return 0;
            case 3:
                // Drops the argCount topmost entries and points readPointer at the first of them,
                // so arguments are read back in push order. Example: stackTop 5 and argCount 2
                // give stackTop 3, and opcodes 4 and 14 then read slots 3 and 4.
                stackTop -= argCount;
                readPointer = stackTop;
                return 0;
            case 4:
                // Hands out the argument object at readPointer and clears its slot without moving
                // stackTop.
                poppedObject = objectStack[readPointer];
                objectStack[readPointer++] = null;
                return 0;
            case 5:
                objectStack[stackTop++] = null;
                return 0;
            case 6:
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                return 0;
            case 7:
                // Stores the second int modulo the top int in the lower slot, then steps stackTop
                // down again and clears that object slot. Example: ints 7 and 2 in slots 1 and 2
                // with stackTop 3 give intStack[1] = 1 and stackTop 1. Java's % keeps the
                // dividend's sign, and a zero divisor throws ArithmeticException.
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                objectStack[--stackTop] = null;
                return 0;
            case 8:
                // Reads and clears the top object slot but leaves stackTop in place.
                poppedObject = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                return 0;
            case 9:
                return 0;
            case 10:
                intStack[stackTop++] = argCount;
                return 0;
            case 11:
                // Adds 49 to the top int and then duplicates the sum; a top of 3 becomes 52, 52.
                intStack[stackTop++] = 49;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                // The target index is fixed before the right side is evaluated, so this copies
                // slot stackTop-1 (the old top) into the new slot, which duplicates the top.
                intStack[stackTop++] = intStack[stackTop - 2];
                return 0;
            case 12:
                intStack[stackTop++] = 128;
                return 0;
            case 13:
                // Replaces the second int with its remainder by the top; a top of 0 throws
                // ArithmeticException.
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 14:
                // Reads the next argument int into flagValue and advances readPointer.
                flagValue = intStack[readPointer++];
                return 0;
            case 15:
                // Pops the top int and turns it into 0 or 1.
                flagValue = intStack[--stackTop] == 0 ? 0 : 1;
                return 0;
            case 16:
                intStack[stackTop++] = 2;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 17:
                intStack[stackTop++] = 11;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            case 18:
                // Duplicates the top int, for the same evaluation-order reason as opcode 11.
                intStack[stackTop++] = intStack[stackTop - 2];
                return 0;
            case 19:
                intStack[stackTop++] = 2;
                return 0;
            case 20:
                objectStack[stackTop++] = objectStack[4];
                objectStack[stackTop++] = objectStack[5];
                return 0;
            case 21:
                // Reduces the top int modulo 2, then steps stackTop down and clears that object
                // slot; a top of 5 becomes 1 below the new top.
                intStack[stackTop++] = 2;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                objectStack[--stackTop] = null;
                return 0;
            case 22:
                intStack[stackTop++] = 75;
                return 0;
            case 23:
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            case 24:
                // Pops the top int; flagValue is 1 only when that value was 0.
                flagValue = intStack[--stackTop] != 0 ? 0 : 1;
                return 0;
            case 25:
                objectStack[--stackTop] = null;
                return 0;
            case 26:
                intStack[stackTop++] = 91;
                return 0;
            case 27:
                // Duplicates the top int and pushes 128 above it: x becomes x, x, 128.
                intStack[stackTop++] = intStack[stackTop - 2];
                intStack[stackTop++] = 128;
                return 0;
            case 28:
                objectStack[stackTop++] = objectStack[4];
                return 0;
            case 29:
                intStack[stackTop++] = 6;
                intStack[stackTop++] = 0;
                return 0;
            case 30:
                // Integer division truncates toward zero (-7 / 2 is -3); afterwards stackTop drops
                // and the object slot is cleared as in opcode 7.
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
                objectStack[--stackTop] = null;
                return 0;
            case 31:
                flagValue = intStack[--stackTop];
                return 0;
            case 32:
                intStack[stackTop++] = 10;
                return 0;
            case 33:
                intStack[stackTop++] = 37;
                return 0;
            case 34:
                intStack[stackTop++] = 98;
                return 0;
            case 35:
                intStack[stackTop++] = 45;
                return 0;
            case 36:
                // Clears object slots from the top down, keeps int values, and restarts with
                // inputObject in slot 0; slots 4 and 5 stay set only when stackTop was at most 4.
                for (int i = stackTop - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                stackTop = 1;
                objectStack[0] = inputObject;
                return 0;
        }
        return opcode;
    }

    public KernelCrashReportingcreateSdkSentry4(Object firstSlot, Object secondSlot) {
        objectStack[4] = firstSlot;
        objectStack[5] = secondSlot;
        stackTop = 0;
        readPointer = -1;
    }
}
