/*
 * Runs a small stack machine one numeric opcode per call: the caller sets intOperand and
 * inputValue, calls executeOpcode repeatedly, then reads result and comparisonResult. The int and
 * object stacks share the single index stackTop, so a push on one side moves the other side's top
 * as well. The constructors place caller values in object slots 5 to 7, which opcodes 3, 7, 34, 37
 * and 41 copy onto the top. Opcode 4 sets readIndex, from which opcodes 5 and 17 read forward
 * through earlier entries. All state persists between calls, so the opcode sequence alone decides
 * what each step sees.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers;

/**
 * A small stack-based machine driven by numeric opcodes.
 */
public class KernelCrashReportingSdkSentry {

    // Stack pointer shared by the int and object stacks
    private int stackTop;

    // Stack arrays
    private final int[] intStack = new int[8];
    private final long[] longStack = new long[8];
    private final float[] floatStack = new float[8];
    private final double[] doubleStack = new double[8];
    /**
     * Slots 5 to 7 hold the constructor values, but the same indices are reused as ordinary stack
     * entries once more than five entries are pushed.
     */
    private final Object[] objectStack = new Object[8];

    // General purpose registers
    public int intOperand;
    /**
     * Receives the object taken by opcode 14 (current top) or opcode 5 (at readIndex); the source
     * slot is cleared to null afterwards.
     */
    public Object result;
    /**
     * Set to 0 or 1 by opcodes 9, 19 and 26, and to a raw int copied from the stack by opcodes 17
     * and 28.
     */
    public int comparisonResult;
    private int readIndex;

    // Further state fields
    public long cachedLong;
    public float cachedFloat;
    public Object inputValue;
    public long savedLong;
    public double cachedDouble;
    public float savedFloat;
    public double savedDouble;

    /**
     * Creates a new machine with two values preset in object slots 5 and 6.
     *
     * @param context value stored in object slot 5
     * @param key     value stored in object slot 6
     */
    public KernelCrashReportingSdkSentry(Object context, Object key) {
        this.objectStack[5] = context;
        this.objectStack[6] = key;
        // stackTop points one past the top entry, so pushing at 8 or popping at 0 indexes outside
        // the arrays and throws ArrayIndexOutOfBoundsException.
        this.stackTop = 0;
        // readIndex starts at -1, so opcode 4 must run before opcode 5 or 17, which would
        // otherwise index slot -1 and throw.
        this.readIndex = -1;
    }

    /**
     * Creates a new machine with three values preset in object slots 5, 6 and 7.
     *
     * @param context value stored in object slot 5
     * @param keyHash value stored in object slot 6
     * @param unused  value stored in object slot 7
     */
    public KernelCrashReportingSdkSentry(Object context, Object keyHash, Object unused) {
        this.objectStack[5] = context;
        this.objectStack[6] = keyHash;
        this.objectStack[7] = unused;
        this.stackTop = 0;
        this.readIndex = -1;
    }

    /**
     * Executes a single opcode.
     *
     * @param opcode The opcode to execute
     * @return 0 if the opcode is known, otherwise the opcode itself
     */
    public int executeOpcode(int opcode) {
        // Any opcode not listed, including 0, reaches default; since 0 is also the success value,
        // opcode 0 cannot be told apart from a handled opcode by the return alone.
        switch (opcode) {
            case 35:
                // Stores the divisor 2 in the free slot above the top, reduces the top to its
                // remainder (7 becomes 1), then drops that entry and clears its object slot.
                intStack[stackTop] = 2;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                stackTop -= 1;
                objectStack[stackTop] = null;
                break;
            case 16:
                // Adds the top two ints and leaves the sum in both slots: [3, 4] becomes [7, 7],
                // with stackTop unchanged.
                stackTop -= 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                stackTop += 1;
                intStack[stackTop - 1] = intStack[stackTop - 2];
                break;
            case 33:
                // Clears object slots only from the old top down to 0; slots at or above the old
                // top keep their values. The stack then restarts with inputValue as its sole
                // entry.
                while (--stackTop >= 0) {
                    objectStack[stackTop] = null;
                }
                stackTop = 1;
                objectStack[0] = inputValue;
                break;
            case 27:
                intStack[stackTop] = 0;
                intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
                break;
            case 20:
                // Uses the slot above the top as scratch for the constant, then adds it to the top
                // in place, so a top of 5 becomes 44; opcodes 23, 39 and 43 work the same way with
                // their own constants.
                intStack[stackTop] = 39;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            case 13:
                break;
            case 6:
                intStack[stackTop] = intOperand;
                stackTop += 1;
                break;
            case 9:
                stackTop -= 1;
                // Pops an object and sets comparisonResult to 1 when it was null, 0 otherwise;
                // opcode 26 uses the same 0/1 sense for a zero int, and opcode 19 the reverse.
                Object tempValue = objectStack[stackTop];
                objectStack[stackTop] = null;
                comparisonResult = (tempValue != null) ? 0 : 1;
                break;
            case 4:
                // Drops intOperand entries at once and marks the new top as where opcodes 5 and 17
                // start reading; the dropped values stay in the arrays for them. Example: stackTop
                // 4 and intOperand 2 give stackTop 2 and readIndex 2.
                stackTop -= intOperand;
                readIndex = stackTop;
                break;
            case 12:
                // Reduces the top to its remainder by 2 in place; stackTop is unchanged.
                intStack[stackTop] = 2;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;
            case 1:
                objectStack[stackTop] = inputValue;
                stackTop += 1;
                break;
            case 42:
                // Adds the constant to the top in place and then pushes a copy: [5] becomes [106,
                // 106].
                intStack[stackTop] = 101;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                stackTop += 1;
                intStack[stackTop - 1] = intStack[stackTop - 2];
                break;
            case 31:
                intStack[stackTop] = 1;
                stackTop += 1;
                break;
            case 36:
                intStack[stackTop] = 15;
                stackTop += 1;
                break;
            case 17:
                comparisonResult = intStack[readIndex];
                readIndex += 1;
                break;
            case 26:
                stackTop -= 1;
                comparisonResult = (intStack[stackTop] != 0) ? 0 : 1;
                break;
            case 34:
                objectStack[stackTop] = objectStack[7];
                stackTop += 1;
                break;
            case 18:
                // Java's remainder keeps the dividend's sign, so a top of -130 becomes -2 and 300
                // becomes 44.
                intStack[stackTop] = 128;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;
            case 37:
                objectStack[stackTop] = objectStack[5];
                stackTop += 1;
                objectStack[stackTop] = objectStack[6];
                stackTop += 1;
                objectStack[stackTop] = objectStack[7];
                stackTop += 1;
                break;
            case 41:
                objectStack[stackTop] = objectStack[5];
                stackTop += 1;
                objectStack[stackTop] = objectStack[6];
                stackTop += 1;
                break;
            case 23:
                intStack[stackTop] = 69;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            case 38:
                // The net effect is a push of 0, because the pushed 2 is reduced by the scratch 2
                // written above it.
                intStack[stackTop] = 2;
                stackTop += 1;
                intStack[stackTop] = 2;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;
            case 2:
                stackTop -= 1;
                objectStack[stackTop] = null;
                break;
            case 28:
                stackTop -= 1;
                comparisonResult = intStack[stackTop];
                break;
            case 19:
                stackTop -= 1;
                comparisonResult = (intStack[stackTop] == 0) ? 0 : 1;
                break;
            case 30:
                intStack[stackTop] = 21;
                stackTop += 1;
                break;
            case 14:
                // The top object is taken but stackTop is not decremented, so the emptied slot
                // still counts as an entry until a later pop.
                result = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                break;
            case 5:
                result = objectStack[readIndex];
                objectStack[readIndex] = null;
                readIndex += 1;
                break;
            case 22:
                // Pops the divisor and reduces the entry below it: [17, 5] becomes [2]; a zero
                // divisor throws ArithmeticException.
                stackTop -= 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;
            case 39:
                intStack[stackTop] = 19;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            case 3:
                objectStack[stackTop] = objectStack[5];
                stackTop += 1;
                break;
            case 11:
                intStack[stackTop] = 2;
                stackTop += 1;
                break;
            case 25:
                intStack[stackTop] = 128;
                stackTop += 1;
                break;
            case 7:
                // Replaces the top object with the value in slot 6; stackTop ends where it
                // started.
                stackTop -= 1;
                objectStack[stackTop] = null;
                stackTop += 1;
                objectStack[stackTop - 1] = objectStack[6];
                break;
            case 43:
                intStack[stackTop] = 93;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            case 40:
                objectStack[stackTop] = null;
                stackTop += 1;
                intStack[stackTop - 1] = ((int[]) objectStack[stackTop - 1]).length;
                objectStack[stackTop - 1] = null;
                break;
            case 29:
                intStack[stackTop] = 12;
                stackTop += 1;
                break;
            case 10:
                // Pushes a null object; the int slot at that index keeps whatever it held before.
                objectStack[stackTop] = null;
                stackTop += 1;
                break;
            case 24:
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop += 1;
                break;
            case 32:
                intStack[stackTop] = 0;
                stackTop += 1;
                break;
            case 15:
                intStack[stackTop] = 93;
                stackTop += 1;
                break;
            case 21:
                // Duplicates the top and reduces only the copy by 128, keeping the original below:
                // [300] becomes [300, 44].
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop += 1;
                intStack[stackTop] = 128;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;
            case 8:
                // Duplicates only the object top; the int slot at the new index is left as it was.
                objectStack[stackTop] = objectStack[stackTop - 1];
                stackTop += 1;
                break;
            default:
                return opcode;
        }
        return 0;
    }
}
