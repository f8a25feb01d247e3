/*
 * Runs a small stack machine one opcode at a time: the caller feeds opcodes to execute, and any
 * opcode it does not know is handed back for the caller to handle. An int array and an Object
 * array share a single stack pointer, so a slot index means the same position in both. Object
 * slots 4 to 6 hold the constructor arguments, which opcodes copy onto the stack, and results come
 * back through the public result and accumulator fields. Opcode 2 must run before opcodes 3 and 9,
 * which read from the frame it sets.
 */
package io.weldaria.softpos.kernelsdk;

public class InternalReaderinitReader11 {
    public double doubleSlot;
    public long longSlot;
    public float floatSlot;
    public double doubleValue;
    /**
     * Set by the test and pop opcodes (12, 27, 30) and by the int reads (9, 31), so a caller reads
     * it right after the opcode that fills it.
     */
    public int result;
    /**
     * Receives an object taken off the stack by opcodes 3 and 19.
     */
    public Object accumulator;
    /**
     * Caller-set count used by opcode 2 and pushed as an int by opcode 4.
     */
    public int operand;
    public long longValue;
    public float floatValue;
    /**
     * Pushed by opcode 1 and placed in slot 0 when opcode 45 resets the stack.
     */
    public Object input;

    private final int[] intStack;
    private final long[] longStack;
    private final float[] floatStack;
    private final double[] doubleStack;
    private final Object[] objectStack;
    /**
     * Index of the next free slot in both stacks at once; with seven slots, a push at index 7
     * throws ArrayIndexOutOfBoundsException, and an object push at index 4 to 6 replaces the
     * constructor argument held there.
     */
    private int stackTop;
    /**
     * Starts at -1, so opcodes 3 and 9 fail with an index error unless opcode 2 has set a frame
     * first.
     */
    private int readIndex;

    // Runs one opcode; returns 0 when it is handled, otherwise the opcode itself.
    public int execute(int opcode) {
        switch (opcode) {
            case 1:
                objectStack[stackTop++] = input;
                return 0;
            case 2:
                // Drops operand slots and points readIndex at the lowest one dropped; with
                // stackTop 3 and operand 2, both become 1, and opcodes 3 and 9 then read slots 1,
                // 2 and so on in order.
                readIndex = stackTop -= operand;
                return 0;
            case 3:
                Object accumulatorRef = objectStack[readIndex];
                // Clearing the slot after reading it drops the stack's reference, so the object
                // stays reachable only through accumulator.
                objectStack[readIndex++] = null;
                accumulator = accumulatorRef;
                return 0;
            case 4:
                intStack[stackTop++] = operand;
                return 0;
            case 5:
                // Net effect: the top object is replaced by the slot 4 argument and stackTop ends
                // where it began.
                int topSave = stackTop;
                stackTop = topSave - 1;
                objectStack[topSave - 1] = null;
                stackTop = topSave;
                objectStack[topSave - 1] = objectStack[4];
                return 0;
            case 6:
                topSave = stackTop;
                stackTop = topSave - 1;
                objectStack[topSave - 1] = null;
                stackTop = topSave;
                objectStack[topSave - 1] = objectStack[5];
                return 0;
            case 7:
                objectStack[stackTop++] = objectStack[4];
                return 0;
            case 8:
                intStack[stackTop++] = 0;
                return 0;
            case 9:
                result = intStack[readIndex++];
                return 0;
            case 10:
                topSave = stackTop;
                stackTop = topSave + 1;
                // Duplicates the top object.
                objectStack[topSave] = objectStack[topSave - 1];
                return 0;
            case 11:
                topSave = stackTop - 1;
                --stackTop;
                Object val5 = objectStack[topSave];
                objectStack[topSave] = null;
                // Pops the top object into slot 5, replacing the stored argument that opcodes 6,
                // 13, 46 and 49 read.
                objectStack[5] = val5;
                return 0;
            case 12:
                topSave = stackTop - 1;
                --stackTop;
                val5 = objectStack[topSave];
                objectStack[topSave] = null;
                result = val5 != null ? 1 : 0;
                return 0;
            case 13:
                topSave = stackTop;
                stackTop = topSave + 1;
                objectStack[topSave] = objectStack[5];
                stackTop = topSave + 2;
                objectStack[stackTop - 1] = objectStack[4];
                return 0;
            case 14:
                --stackTop;
                objectStack[stackTop] = null;
                return 0;
            case 15:
                intStack[stackTop++] = 2;
                return 0;
            case 16:
                topSave = stackTop;
                --stackTop;
                // Pops the divisor and leaves the remainder in its place; a stack of 7, 2 becomes
                // 1. A zero divisor throws ArithmeticException, as in opcode 42.
                intStack[topSave - 2] %= intStack[topSave - 1];
                return 0;
            case 17:
                topSave = stackTop;
                stackTop = topSave + 1;
                intStack[stackTop - 1] = 2;
                stackTop = topSave + 2;
                intStack[stackTop - 1] = 2;
                return 0;
            case 18:
                topSave = stackTop;
                --stackTop;
                intStack[topSave - 2] %= intStack[topSave - 1];
                // Both operands are dropped, so the remainder stays in the slot just above the new
                // top and only a later push overwrites it.
                stackTop = topSave - 2;
                objectStack[stackTop] = null;
                return 0;
            case 19:
                topSave = stackTop;
                // Takes the top object into accumulator but leaves stackTop unchanged, so a null
                // now sits at the top.
                val5 = objectStack[topSave - 1];
                objectStack[topSave - 1] = null;
                accumulator = val5;
                return 0;
            case 20:
                // Leaves the switch and reaches the final return 0, so it is handled like any
                // other opcode but has no effect.
                break;
            case 21:{
                topSave = stackTop;
                stackTop = topSave + 1;
                intStack[topSave] = 2;
                stackTop = topSave + 2;
                intStack[topSave + 1] = 2;
                stackTop = topSave + 1;
                // 2 % 2 leaves one 0 pushed, with stackTop one above where it began.
                intStack[topSave] %= intStack[topSave + 1];
                break;
            }
            case 22:
                intStack[stackTop++] = 47;
                return 0;
            case 23:
                topSave = stackTop;
                --stackTop;
                intStack[topSave - 2] += intStack[topSave - 1];
                return 0;
            case 24:
                topSave = stackTop;
                // Duplicates the top int.
                intStack[stackTop++] = intStack[topSave - 1];
                return 0;
            case 25:
                topSave = stackTop;
                stackTop = topSave + 1;
                intStack[stackTop - 1] = 128;
                stackTop = topSave;
                // Reduces the top int modulo 128 in place: 200 becomes 72, while -5 stays -5
                // because Java's remainder keeps the dividend's sign.
                intStack[topSave - 1] %= intStack[stackTop];
                return 0;
            case 26:
                topSave = stackTop;
                stackTop = topSave + 1;
                intStack[stackTop - 1] = 2;
                stackTop = topSave;
                intStack[topSave - 1] %= intStack[stackTop];
                return 0;
            case 27:
                int index = --stackTop;
                result = intStack[index] != 0 ? 1 : 0;
                return 0;
            case 28:
                topSave = stackTop;
                stackTop = topSave + 1;
                intStack[stackTop - 1] = 109;
                stackTop = topSave;
                // Adds 109 to the top int and then pushes a copy, so 10 becomes 119, 119.
                intStack[topSave - 1] += intStack[stackTop];
                stackTop = topSave + 1;
                intStack[topSave] = intStack[topSave - 1];
                return 0;
            case 29:
                intStack[stackTop++] = 128;
                return 0;
            case 30:
                index = --stackTop;
                result = intStack[index] == 0 ? 1 : 0;
                return 0;
            case 31:
                result = intStack[--stackTop];
                return 0;
            case 32:
                intStack[stackTop++] = 29;
                return 0;
            case 33:
                intStack[stackTop++] = 84;
                return 0;
            case 34:
                intStack[stackTop++] = 1;
                return 0;
            case 35:
                intStack[stackTop++] = 97;
                return 0;
            case 36:
                intStack[stackTop++] = 79;
                return 0;
            case 37:
                objectStack[stackTop++] = objectStack[6];
                return 0;
            case 38:
                intStack[stackTop++] = 115;
                return 0;
            case 39:
                topSave = stackTop;
                --stackTop;
                intStack[topSave - 2] += intStack[topSave - 1];
                stackTop = topSave;
                // Pops and adds, then pushes a copy of the sum: a stack of 3, 4 becomes 7, 7.
                intStack[topSave - 1] = intStack[stackTop - 2];
                return 0;
            case 40:
                intStack[stackTop++] = 30;
                return 0;
            case 41:
                intStack[stackTop++] = 0;
                return 0;
            case 42:
                topSave = stackTop;
                --stackTop;
                intStack[topSave - 2] /= intStack[topSave - 1];
                return 0;
            case 43:
                intStack[stackTop++] = 61;
                return 0;
            case 44:
                intStack[stackTop++] = 33;
                return 0;
            case 45:
                // The loop clears every object slot from the top down to slot 0; once stackTop is
                // above 4 this also wipes the stored arguments in slots 4 to 6.
                for (int i = stackTop - 1; i >= 0; --i) {
                    objectStack[i] = null;
                }
                // Resets to a single element that holds input.
                stackTop = 1;
                objectStack[0] = input;
                return 0;
            case 46:
                // Pushes the three stored arguments in slot order 4, 5, 6.
                topSave = stackTop;
                stackTop = topSave + 1;
                objectStack[topSave] = objectStack[4];
                stackTop = topSave + 2;
                objectStack[topSave + 1] = objectStack[5];
                stackTop = topSave + 3;
                objectStack[topSave + 2] = objectStack[6];
                return 0;
            case 47:
                topSave = stackTop;
                stackTop = topSave + 1;
                intStack[stackTop - 1] = 83;
                stackTop = topSave;
                // Adds 83 to the top int in place; opcode 48 does the same with 101.
                intStack[topSave - 1] += intStack[topSave];
                return 0;
            case 48:
                topSave = stackTop;
                stackTop = topSave + 1;
                intStack[stackTop - 1] = 101;
                stackTop = topSave;
                intStack[topSave - 1] += intStack[topSave];
                return 0;
            case 49:
                objectStack[stackTop++] = objectStack[5];
                return 0;
            case 50:
                intStack[stackTop++] = 21;
                return 0;
            case 51:
                topSave = stackTop;
                // A stack of 3, 4 becomes 7, 7, 128, which is the combined effect of opcodes 39
                // and 29.
                --stackTop;
                intStack[topSave - 2] += intStack[topSave - 1];
                stackTop = topSave;
                intStack[topSave - 1] = intStack[topSave - 2];
                stackTop = topSave + 1;
                intStack[topSave] = 128;
                return 0;
            case 52:
                intStack[stackTop++] = 1;
                return 0;
            case 53:
                topSave = stackTop;
                stackTop = topSave + 1;
                objectStack[topSave] = null;
                val5 = objectStack[topSave];
                objectStack[topSave] = null;
                intStack[topSave] = ((int[]) val5).length;
                stackTop = topSave;
                objectStack[topSave] = null;
                return 0;
            default:
                // The opcode comes back unchanged so the caller can tell handled from unknown,
                // since 0 means handled.
                return opcode;
        }

        return 0;
    }

    /**
     * Puts the three arguments in the reserved object slots 4, 5 and 6, leaving slots 0 to 3 for
     * the working stack.
     */
    public InternalReaderinitReader11(Object initReaderObj, Object requestObj, Object mockReaderObj) {
        intStack = new int[7];
        longStack = new long[7];
        floatStack = new float[7];
        doubleStack = new double[7];
        objectStack = new Object[7];

        objectStack[4] = initReaderObj;
        objectStack[5] = requestObj;
        objectStack[6] = mockReaderObj;
        stackTop = 0;
        readIndex = -1;
    }

    /**
     * Leaves slot 6 empty, so opcodes 37 and 46 push null for it.
     */
    public InternalReaderinitReader11(Object initReaderObj, Object protectedData) {
        intStack = new int[7];
        longStack = new long[7];
        floatStack = new float[7];
        doubleStack = new double[7];
        objectStack = new Object[7];

        objectStack[4] = initReaderObj;
        objectStack[5] = protectedData;

        stackTop = 0;
        readIndex = -1;
    }
}
