/*
 * Interprets one-byte opcodes against five parallel six-slot stacks that all share the single
 * index top, so an int push also moves past an object slot and the reverse. Object slots 3, 4 and
 * 5 double as fixed registers set by the constructor and by opcodes 0x06 and 0x08, and pushes that
 * reach them overwrite them. Operands come in through count and argument, and results leave
 * through the public fields result and output.
 */
package io.weldaria.softpos.trustsdk;

public class TrustErrorNetworkErrorJ10612 {
    /**
     * Capacity is six for every stack, so pushing past index 5 or popping below 0 throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[6];
    private final long[] longStack = new long[6];
    private final float[] floatStack = new float[6];
    private final double[] doubleStack = new double[6];
    private final Object[] objectStack = new Object[6];
    private int top, mark;
    public double ratio, threshold;
    public float weight, tolerance;
    public long startTime, deadline;
    public int result, count;
    public Object output, argument;

    public TrustErrorNetworkErrorJ10612(Object arg, Object output) {
        // The constructor's output parameter goes into register slot 4, not into the output field.
        objectStack[3] = arg;
        objectStack[4] = output;
        top = 0;
        // mark stays -1 until opcode 0x03 sets it, so 0x04 and 0x13 need 0x03 first or they read
        // index -1 and throw.
        mark = -1;
    }

    // Runs a single stack operation; known opcodes return 0, unknown ones are returned unchanged.
    public int execute(int value) {
        switch (value) {
            case 0x01:
                objectStack[top++] = objectStack[4];
                return 0;
            case 0x02:
                objectStack[top++] = argument;
                return 0;
            case 0x03:
                // Drops count entries and points the read cursor at the new top, e.g. top 4 and
                // count 2 give top 2 and mark 2.
                mark = top -= count;
                return 0;
            case 0x04: {
                // Reads forward from mark rather than popping, so top does not change.
                int index = mark++;
                Object popped = objectStack[index];
                objectStack[index] = null;
                output = popped;
                return 0;
            }
            case 0x05:
                objectStack[top++] = objectStack[3];
                return 0;
            case 0x06: {
                // Moves the top object into register slot 5.
                Object popped = objectStack[--top];
                objectStack[top] = null;
                objectStack[5] = popped;
                return 0;
            }
            case 0x07:
                objectStack[--top] = null;
                objectStack[top++] = objectStack[4];
                return 0;
            case 0x08: {
                // Stores the top object in slot 4 and puts slot 5's object in its place.
                Object popped = objectStack[--top];
                objectStack[top] = null;
                objectStack[4] = popped;
                objectStack[top++] = objectStack[5];
                return 0;
            }
            case 0x09:
                objectStack[--top] = null;
                return 0;
            case 0x0a:
                intStack[top++] = 2;
                intStack[top++] = 2;
                return 0;
            case 0x0b:
                // Lowers top by two in all and clears the object slot at the new top; a zero
                // divisor throws ArithmeticException.
                top--;
                intStack[top - 1] %= intStack[top];
                objectStack[--top] = null;
                return 0;
            case 0x0c:
                return 0;
            case 0x0d:
                intStack[top++] = count;
                return 0;
            case 0x0e:
                intStack[top++] = 7;
                return 0;
            case 0x0f:
                top--;
                intStack[top - 1] += intStack[top];
                return 0;
            case 0x10:
                top++;
                intStack[top - 1] = intStack[top - 2];
                return 0;
            case 0x11:
                intStack[top++] = 128;
                return 0;
            case 0x12:
                top--;
                intStack[top - 1] %= intStack[top];
                return 0;
            case 0x13:
                // Reads at the cursor without changing top.
                result = intStack[mark++];
                return 0;
            case 0x14:
                intStack[top++] = 2;
                // Leaves x % 2 in place; Java keeps the dividend's sign, so -3 gives -1.
                top--;
                intStack[top - 1] %= intStack[top];
                return 0;
            case 0x15:
                top--;
                // Logical not: a popped 0 gives 1, anything else gives 0.
                result = intStack[top] != 0 ? 0 : 1;
                return 0;
            case 0x16:
                // Moves the top object out but leaves top unchanged, so the slot stays counted as
                // used.
                output = objectStack[top - 1];
                objectStack[top - 1] = null;
                return 0;
            case 0x17:
                objectStack[top++] = null;
                return 0;
            case 0x18:
                intStack[top++] = 13;
                return 0;
            case 0x19:
                intStack[top++] = 128;
                top--;
                // For example 300 becomes 44, while -5 stays -5.
                intStack[top - 1] %= intStack[top];
                return 0;
            case 0x1a:
                intStack[top++] = 2;
                return 0;
            case 0x1b:
                top--;
                result = intStack[top] == 0 ? 0 : 1;
                return 0;
            case 0x1c:
                result = intStack[--top];
                return 0;
            case 0x1d:
                intStack[top++] = 23;
                return 0;
            case 0x1e:
                intStack[top++] = 26;
                return 0;
            case 0x1f:
                // Clears every object slot below top, including registers 3 to 5 when top exceeds
                // 3, then leaves argument as the only entry.
                for (int i = top - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                top = 1;
                objectStack[0] = argument;
                return 0;
            case 0x20:
                intStack[top++] = 121;
                return 0;
            case 0x21:
                // Adds and duplicates: [5, 6] becomes [11, 11]; sums wrap on int overflow.
                top--;
                intStack[top - 1] += intStack[top];
                top += 1;
                intStack[top - 1] = intStack[top - 2];
                return 0;
            case 0x22:
                // Adds 101 to the top value, e.g. 20 becomes 121.
                intStack[top++] = 101;
                top--;
                intStack[top - 1] += intStack[top];
                return 0;
            case 0x23:
                // Duplicates the top and pushes 128, so a following 0x12 reduces the copy modulo
                // 128 and keeps the original below it.
                top++;
                intStack[top - 1] = intStack[top - 2];
                intStack[top++] = 128;
                return 0;
            default:
                return value;
        }
    }
}
