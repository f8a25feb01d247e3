/*
 * Runs one opcode per execute call on a tiny stack machine whose seven-slot int and object arrays
 * share one stack pointer. Outcomes are published in flag and result, and unknown opcodes come
 * back unchanged. Opcode 2 must run before the argument reads 3 and 14, because readPos starts at
 * -1. Opcode 1 pushes the constructor argument from objectStack[4], while opcode 4 pushes the
 * separate public input field.
 */
package io.weldaria.softpos.trustsdk.common.a;

/**
 * Small stack machine: each call to {@link #execute(int)} runs one opcode
 * against the typed stacks and returns 0, or the opcode itself if it is unknown.
 */
public class PinBody {
    private final int[] intStack = new int[7];
    private final long[] longStack = new long[7];
    private final float[] floatStack = new float[7];
    private final double[] doubleStack = new double[7];
    private final Object[] objectStack = new Object[7];
    /**
     * Next free slot, shared by every typed array; more than seven net pushes throws
     * ArrayIndexOutOfBoundsException.
     */
    private int sp;
    /**
     * Start of the argument window; stays -1 until opcode 2 runs.
     */
    private int readPos;

    public int argCount;
    public Object input;
    public Object result;

    public long offset;
    public int flag;
    public float weight;
    public double scale;
    public long counter;
    public float threshold;
    public double limit;


    public PinBody(Object input) {
        // Only objectStack[4] receives the argument; the input field stays null until assigned.
        objectStack[4] = input;
        sp = 0;
        readPos = -1;
    }

    public int execute(int opcode) {
        switch (opcode) {
            case 3: {
                // take the next argument object
                int pos = readPos;
                readPos = pos + 1;
                Object value = objectStack[pos];
                // Clearing the slot leaves result as the only holder of the argument.
                objectStack[pos] = null;
                result = value;
                return 0;
            }
            case 7: {
                int top = --sp;
                objectStack[top] = null;
                return 0;
            }
            case 12: {
                // add the two top ints, duplicate the sum, push 128
                int top = sp;
                int below = top - 1;
                sp = below;
                // With 3 above 4 and sp 2, slot 0 becomes 7, slot 1 gets a copy 7, slot 2 gets
                // 128, and sp ends at 3.
                intStack[top - 2] += intStack[below];
                sp = top;
                intStack[below] = intStack[top - 2];
                sp = top + 1;
                intStack[top] = 128;
                return 0;
            }
            case 16:
                intStack[sp++] = 41;
                return 0;
            case 5:
                intStack[sp++] = 2;
                return 0;
            case 8:
                return 0;
            case 9: {
                // take the top object as result without moving the stack pointer
                int top = sp;
                Object value = objectStack[top - 1];
                objectStack[top - 1] = null;
                result = value;
                return 0;
            }
            case 6: {
                // push 2 and take the remainder
                int top = sp;
                sp = top + 1;
                intStack[top] = 2;
                sp = top;
                // With 9 on top it becomes 9 % 2 = 1; the pushed 2 stays above sp.
                intStack[top - 1] = intStack[top - 1] % intStack[top];
                return 0;
            }
            case 14:
                // Reads the int at readPos and advances it without moving sp.
                flag = intStack[readPos++];
                return 0;
            case 1:
                objectStack[sp++] = objectStack[4];
                return 0;
            case 4:
                objectStack[sp++] = input;
                return 0;
            case 10:
                intStack[sp++] = argCount;
                return 0;
            case 11:
                intStack[sp++] = 83;
                return 0;
            case 15: {
                int value = intStack[--sp];
                // Zero becomes 1 and anything else 0; opcode 17 gives the opposite.
                flag = (value) == 0 ? 1 : 0;
                return 0;
            }
            case 2:
                // With sp 4 and argCount 3, sp and readPos become 1, so slots 1 to 3 are read in
                // order by opcodes 3 and 14.
                sp -= argCount;
                readPos = sp;
                return 0;
            case 17: {
                int value = intStack[--sp];
                flag = ((value) != 0) ? 1 : 0;
                return 0;
            }
            case 13: {
                int top = sp;
                sp = top - 1;
                // Pops the divisor: with 10 under 3 the lower slot becomes 1; a zero divisor
                // throws ArithmeticException.
                intStack[top - 2] %= intStack[sp];
                return 0;
            }
            default:
                // A nonzero return means the opcode had no case and nothing changed.
                return opcode;
        }
    }
}
