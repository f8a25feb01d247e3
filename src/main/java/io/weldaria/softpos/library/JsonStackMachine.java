/*
 * Runs one opcode per call against five parallel typed arrays that share a single stackPointer, so
 * the int, long and object entries at one index belong to the same slot. Callers set input,
 * operand or longOperand before a call and read result, longValue or flag afterwards. Index 12 of
 * objectStack holds the constructor value, and opcode 2 pushes a copy of it. Opcode 3 pops operand
 * slots at once and moves readIndex to the new top, and opcodes 4, 7 and 8 then read those popped
 * slots in push order.
 */
package io.weldaria.softpos.library;

/**
 * Small interpreter working on typed stacks that share one stack pointer.
 */
public class JsonStackMachine {

    public Object input;
    public double doubleValue;
    public float floatValue;
    public Object result;
    // State fields.
    public int operand;
    public long longValue;
    public long longOperand;
    public int flag;
    public double otherDouble;
    public float otherFloat;
    private final int[] intStack = new int[13];
    private final long[] longStack = new long[13];
    private final float[] floatStack = new float[13];
    private final double[] doubleStack = new double[13];

    private final Object[] objectStack = new Object[13];
    // Indices in the stacks.
    private int stackPointer;
    /**
     * Starts at -1, so opcode 3 must run before any read through it, or the read throws
     * ArrayIndexOutOfBoundsException.
     */
    private int readIndex;

    // Returns 0 for a known opcode, otherwise the opcode itself.
    public int execute(final int key) {
        switch (key) {
            case 0x00000001: {
                objectStack[stackPointer++] = input;
                break;
            }
            case 0x00000002: {
                final Object[] a = objectStack;
                a[stackPointer++] = a[12];
                break;
            }
            case 0x00000003: {
                // With stackPointer 3 and operand 2, both indices become 1, so the next reads
                // start at the older of the two popped slots.
                stackPointer -= operand;
                readIndex = stackPointer;
                break;
            }
            case 0x00000004: {
                final Object[] src = objectStack;
                result = src[readIndex];
                // Clearing the slot drops the array's reference to the object just read.
                src[readIndex++] = null;
                break;
            }
            case 0x00000005: {
                longStack[stackPointer++] = longOperand;
                break;
            }
            case 0x00000006: {
                intStack[stackPointer++] = operand;
                break;
            }
            case 0x00000007: {
                longValue = longStack[readIndex++];
                break;
            }
            case 0x00000008: {
                flag = intStack[readIndex++];
                break;
            }
            case 0x00000009: {
                intStack[stackPointer++] = 2;
                break;
            }
            case 0x0000000a: {
                // The divisor is popped first and the left operand is replaced by the remainder,
                // e.g. 7 and 3 leave 1; a zero divisor throws ArithmeticException.
                intStack[stackPointer - 2] %= intStack[--stackPointer];
                break;
            }
            case 0x0000000b: {
                objectStack[--stackPointer] = null;
                break;
            }
            case 0x0000000c: {
                final Object[] src = objectStack;
                result = src[stackPointer - 1];
                // Unlike opcode 11, this leaves stackPointer unchanged, so the slot stays counted
                // but holds null.
                src[stackPointer - 1] = null;
                break;
            }
            case 0x0000000d: {
                // No operation.
                break;
            }
            case 0x0000000e: {
                // The constant is staged in the free slot above the top, added into the top, then
                // the sum is pushed: a top of 5 becomes 116 and 116 is pushed.
                intStack[stackPointer] = 111;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                break;
            }
            case 0x0000000f: {
                intStack[stackPointer++] = 128;
                break;
            }
            case 0x00000010: {
                // Pops the top int; any non-zero value gives flag 1.
                flag = intStack[--stackPointer] == 0 ? 0 : 1;
                break;
            }
            default:
                return key;
        }
        return 0;
    }

    /**
     * Stores value at index 12, above the slots the first pushes use, and leaves readIndex at -1
     * until opcode 3 sets it.
     */
    public JsonStackMachine(Object value) {
        objectStack[12] = value;
        stackPointer = 0;
        readIndex = -1;
    }

}
