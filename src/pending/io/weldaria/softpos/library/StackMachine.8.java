/*
 * Executes one opcode per call on five parallel nine-slot typed arrays that share one
 * stackPointer, with callers passing values in through fields such as input, operand and
 * floatValue and reading result and flag back. Indices 6 and 7 of objectStack hold the constructor
 * values and index 8 serves as a scratch register, so a push into index 6 or higher overwrites
 * them. Several opcodes build char arrays: one allocates, another parks the array in index 8 and
 * pushes an index and a char code, and a store opcode writes that char and pushes the array back
 * from index 8. Opcode 3 bulk-pops and positions readIndex for opcodes 4 and 10.
 */
package io.weldaria.softpos.library;

/**
 * Small interpreter working on typed stacks that share one stack pointer.
 */
public class StackMachine {
    // State fields.
    public Object input;
    public Object result;

    public float floatValue;

    public double doubleValue;

    public long longValue;

    public int flag;
    public int operand;

    public double otherDouble;

    public float otherFloat;

    public long otherLong;

    private final int[] intStack = new int[9];
    private final long[] longStack = new long[9];
    private final float[] floatStack = new float[9];
    private final double[] doubleStack = new double[9];
    private final Object[] objectStack = new Object[9];

    // Indices in the stacks.
    private int stackPointer;
    /**
     * Starts at -1, so opcode 3 must run before opcodes 4 or 10, or those throw
     * ArrayIndexOutOfBoundsException.
     */
    private int readIndex;

    // Returns 0 for a known opcode, otherwise the opcode itself.
    public int execute(final int key) {
        switch (key) {
            case 0x00000001: {
                final Object[] dst = objectStack;
                // Pushes the second constructor value, or whatever opcode 22 last stored at index
                // 7.
                dst[stackPointer++] = dst[7];
                break;
            }
            case 0x00000002: {
                objectStack[stackPointer++] = input;
                break;
            }
            case 0x00000003: {
                // With stackPointer 4 and operand 3, both indices become 1, so later reads walk
                // the popped slots from the oldest upward.
                stackPointer -= operand;
                readIndex = stackPointer;
                break;
            }
            case 0x00000004: {
                final Object[] src = objectStack;
                result = src[readIndex];
                src[readIndex++] = null;
                break;
            }
            case 0x00000005: {
                // The length 1 is written to intStack at the same index before allocating, so the
                // slot carries both the length and the new one-char array.
                intStack[stackPointer] = 1;
                objectStack[stackPointer] = new char[intStack[stackPointer]];
                stackPointer++;
                break;
            }
            case 0x00000006: {
                final Object[] a = objectStack;
                // Duplicates the top reference, so both slots point to the same object.
                a[stackPointer] = a[stackPointer - 1];
                stackPointer++;
                break;
            }
            case 0x00000007: {
                // Run after opcode 6, this leaves the stack as the array, index 0 and char code
                // 95, the triple opcode 8 consumes, with a copy of the array parked at index 8.
                final Object a = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[8] = a;
                intStack[stackPointer++] = 0;
                intStack[stackPointer++] = 95;
                break;
            }
            case 0x00000008: {
                // Pops the triple array, index, value: [arr, 0, 95] stores char 95 at arr[0]; then
                // pushes the array from index 8 and an int 0 above it. A wrong type throws
                // ClassCastException and a bad index ArrayIndexOutOfBoundsException.
                final Object a = objectStack[stackPointer -= 3];
                objectStack[stackPointer] = null;
                ((char[]) a)[intStack[stackPointer + 1]] = (char) intStack[stackPointer + 2];
                objectStack[stackPointer++] = objectStack[8];
                intStack[stackPointer++] = 0;
                break;
            }
            case 0x00000009: {
                intStack[stackPointer++] = 0;
                intStack[stackPointer++] = 6;
                objectStack[stackPointer++] = null;
                break;
            }
            case 0x0000000a: {
                flag = intStack[readIndex++];
                break;
            }
            case 0x0000000b: {
                intStack[stackPointer++] = operand;
                break;
            }
            case 0x0000000c: {
                final Object a = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[8] = a;
                break;
            }
            case 0x0000000d: {
                intStack[stackPointer++] = 4;
                break;
            }
            case 0x0000000e: {
                stackPointer -= 2;
                // Pops two ints and sets flag 0 when the lower slot is less than the upper, else
                // 1: pushing 3 then 5 gives 0.
                flag = intStack[stackPointer] < intStack[stackPointer + 1] ? 0 : 1;
                break;
            }
            case 0x0000000f: {
                intStack[stackPointer++] = 1;
                break;
            }
            case 0x00000010: {
                intStack[stackPointer++] = 0;
                break;
            }
            case 0x00000011: {
                // Gives flag 0 for non-zero, the inverse of opcode 31.
                flag = intStack[--stackPointer] != 0 ? 0 : 1;
                break;
            }
            case 0x00000012: {
                intStack[stackPointer++] = 19;
                break;
            }
            case 0x00000013: {
                floatStack[stackPointer++] = floatValue;
                break;
            }
            case 0x00000014: {
                // Compares the top float with 0 and replaces it by -1, 0 or 1 (NaN gives -1).
                floatStack[stackPointer] = 0f;
                final float a = floatStack[stackPointer - 1];
                final float b = floatStack[stackPointer];
                intStack[stackPointer - 1] = a > b ? 1 : a == b ? 0 : -1;
                break;
            }
            case 0x00000015: {
                // Pops the upper int and adds it into the one below: 2 and 3 leave 5.
                intStack[stackPointer - 2] += intStack[--stackPointer];
                break;
            }
            case 0x00000016: {
                final Object a = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                // Replaces the second constructor value at index 7, which opcode 1 pushes
                // afterwards.
                objectStack[7] = a;
                break;
            }
            case 0x00000017: {
                final Object[] src = objectStack;
                result = src[stackPointer - 1];
                src[stackPointer - 1] = null;
                // Unlike opcode 28, stackPointer is not moved, so the slot stays counted but holds
                // null.
                break;
            }
            case 0x00000018: {
                final Object[] a = objectStack;
                a[stackPointer++] = a[8];
                break;
            }
            case 0x00000019: {
                intStack[stackPointer++] = 3;
                break;
            }
            case 0x0000001a: {
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 2;
                break;
            }
            case 0x0000001b: {
                intStack[stackPointer - 2] %= intStack[--stackPointer];
                break;
            }
            case 0x0000001c: {
                objectStack[--stackPointer] = null;
                break;
            }
            case 0x0000001d: {
                intStack[stackPointer++] = 13;
                break;
            }
            case 0x0000001e: {
                // Duplicates the top int and pushes 128 above it: [5] becomes [5, 5, 128].
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                intStack[stackPointer++] = 128;
                break;
            }
            case 0x0000001f: {
                flag = intStack[--stackPointer] == 0 ? 0 : 1;
                break;
            }
            case 0x00000020: {
                intStack[stackPointer] = 2;
                // Reduces the top int modulo 2 in place without popping, using the slot above as
                // scratch; an odd negative value gives -1 under Java's remainder rule.
                intStack[stackPointer - 1] %= intStack[stackPointer];
                break;
            }
            case 0x00000021: {
                // Replaces the top length with a new char array of that length, keeps the length
                // in intStack and pushes a second reference; a negative length throws
                // NegativeArraySizeException.
                objectStack[stackPointer - 1] = new char[intStack[stackPointer - 1]];
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                stackPointer++;
                break;
            }
            case 0x00000022: {
                intStack[stackPointer++] = 93;
                break;
            }
            case 0x00000023: {
                // Same store as opcode 8, but without pushing the int 0 afterwards.
                final Object a = objectStack[stackPointer -= 3];
                objectStack[stackPointer] = null;
                ((char[]) a)[intStack[stackPointer + 1]] = (char) intStack[stackPointer + 2];
                objectStack[stackPointer++] = objectStack[8];
                break;
            }
            case 0x00000024: {
                intStack[stackPointer++] = 1;
                intStack[stackPointer++] = 1;
                break;
            }
            case 0x00000025: {
                intStack[stackPointer++] = 66;
                break;
            }
            case 0x00000026: {
                objectStack[stackPointer++] = null;
                break;
            }
            case 0x00000027: {
                intStack[stackPointer] = 119;
                // A top of 10 becomes 129 and 129 is pushed, leaving two equal ints.
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                break;
            }
            case 0x00000028: {
                intStack[stackPointer++] = 128;
                break;
            }
            case 0x00000029: {
                intStack[stackPointer++] = 2;
                break;
            }
            case 0x0000002a: {
                intStack[stackPointer] = 5;
                // Subtracts 5 from the top int, then pops that slot and clears its object entry,
                // so stackPointer drops by one.
                intStack[stackPointer - 1] -= intStack[stackPointer];
                objectStack[--stackPointer] = null;
                break;
            }
            case 0x0000002b: {
                // Pops the top int into flag unchanged, unlike opcodes 17 and 31, which reduce it
                // to 0 or 1.
                flag = intStack[--stackPointer];
                break;
            }
            default:
                return key;
        }
        return 0;
    }

    /**
     * Places the two values at indices 6 and 7, above the working slots 0 to 5.
     */
    public StackMachine(Object first, Object second) {
        objectStack[6] = first;
        objectStack[7] = second;
        stackPointer = 0;
        readIndex = -1;
    }

}
