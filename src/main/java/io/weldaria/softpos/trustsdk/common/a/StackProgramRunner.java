/*
 * Runs one opcode per execute call on a tiny stack machine. Its int and object arrays, seven slots
 * each, share one stack pointer. Flag and result carry outcomes out, while argCount and input feed
 * operands in. Argument reads by opcodes 3 and 13 rely on opcode 2 having set readPos, which
 * starts at -1. Unknown opcodes are returned unchanged with no state modified.
 */
package io.weldaria.softpos.trustsdk.common.a;

/**
 * Small stack machine: each call to {@link #execute(int)} runs one opcode
 * against the typed stacks and returns 0, or the opcode itself if it is unknown.
 */
public class StackProgramRunner {

    /**
     * All typed arrays use the same sp; more than seven net pushes throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[7];
    private final long[] longStack = new long[7];
    private final float[] floatStack = new float[7];
    private final double[] doubleStack = new double[7];
    private final Object[] objectStack = new Object[7];
    private int sp;
    /**
     * Start of the argument window set by opcode 2.
     */
    private int readPos;

    public int argCount;
    public Object input;
    public Object result;

    public long total;
    public long tally;
    public double level;
    public float weight;
    public int flag;
    public float ratio;
    public double bias;


    public StackProgramRunner(Object input) {
        // The argument is kept only in objectStack[4], which opcode 1 pushes; opcode 4 pushes the
        // separate input field instead.
        objectStack[4] = input;
        sp = 0;
        readPos = -1;
    }

    public int execute(int opcode) {
        switch (opcode) {
            case 1:
                objectStack[sp++] = objectStack[4];
                return 0;
            case 17: {
                // push 128 and take the remainder
                int top = sp;
                sp = top + 1;
                intStack[top] = 128;
                sp = top;
                // With 300 on top it becomes 300 % 128 = 44; the pushed 128 stays above sp.
                intStack[top - 1] = intStack[top - 1] % intStack[top];
                return 0;
            }
            case 6: {
                int top = sp;
                sp = top - 1;
                // Pops the divisor: with 10 under 4 the lower slot becomes 2; a zero divisor
                // throws ArithmeticException.
                intStack[top - 2] %= intStack[sp];
                return 0;
            }
            case 18: {
                int value = intStack[--sp];
                // Zero gives 1 and anything else 0; opcode 15 gives the opposite.
                flag = ((value) == 0) ? 1 : 0;
                return 0;
            }
            case 15: {
                int value = intStack[--sp];
                flag = ((value) != 0) ? 1 : 0;
                return 0;
            }
            case 16: {
                // push 101, add, duplicate the sum
                int top = sp;
                sp = top + 1;
                intStack[top] = 101;
                sp = top;
                // With 5 on top, 5 + 101 = 106 replaces it and a copy is pushed above, so sp ends
                // one higher.
                intStack[top - 1] += intStack[top];
                sp = top + 1;
                intStack[top] = intStack[top - 1];
                return 0;
            }
            case 5:
                intStack[sp++] = 2;
                return 0;
            case 13:
                // Reads the int at readPos and advances it without moving sp.
                flag = intStack[readPos++];
                return 0;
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
            case 8: {
                // take the top object as result without moving the stack pointer
                int top = sp;
                Object value = objectStack[top - 1];
                objectStack[top - 1] = null;
                result = value;
                return 0;
            }
            case 9:
                return 0;
            case 11: {
                // push 23, add, duplicate the sum
                int top = sp;
                sp = top + 1;
                intStack[top] = 23;
                sp = top;
                intStack[top - 1] += intStack[top];
                sp = top + 1;
                // With 2 on top, 2 + 23 = 25 replaces it and a copy 25 is pushed.
                intStack[top] = intStack[top - 1];
                return 0;
            }
            case 12:
                intStack[sp++] = 128;
                return 0;
            case 14: {
                // push 2 and take the remainder
                int top = sp;
                sp = top + 1;
                intStack[top] = 2;
                sp = top;
                intStack[top - 1] = intStack[top - 1] % intStack[top];
                return 0;
            }
            case 4:
                objectStack[sp++] = input;
                return 0;
            case 2:
                // With sp 3 and argCount 2, sp and readPos become 1, so slots 1 and 2 are the
                // arguments.
                sp -= argCount;
                readPos = sp;
                return 0;
            case 10:
                intStack[sp++] = argCount;
                return 0;
            case 7: {
                int top = --sp;
                objectStack[top] = null;
                return 0;
            }
        }
        // A nonzero return tells the caller the opcode had no case.
        return opcode;
    }
}
