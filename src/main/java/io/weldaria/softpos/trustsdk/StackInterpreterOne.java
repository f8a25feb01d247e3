/*
 * Runs one opcode per call to step against five parallel typed stacks that share a single stack
 * pointer, so an int and an object pushed at the same sp occupy the same depth. Callers set
 * objectInput or argCount before a step and read intValue or objectValue after it. The two
 * constructor objects sit in the top two slots. Opcode 3 must set readPos before opcodes 4 or 9
 * read through it. Known opcodes return 0, and any other code is returned unchanged.
 */
package io.weldaria.softpos.trustsdk;

/**
 * Small stack machine: each call to {@link #step(int)} executes one opcode
 * against typed operand stacks.
 */
public class StackInterpreterOne {

    public Object objectInput;
    public int intValue;
    public long longValue;
    public float floatValue;
    public double doubleValue;
    public Object objectValue;
    public int argCount;
    public long longValue2;
    public float floatValue2;
    public double doubleValue2;

    /**
     * Eleven slots: indexes 9 and 10 hold the constructor objects, so pushes must stay at index 8
     * or below to keep them intact.
     */
    final private int[] intStack = new int[11];
    final private long[] longStack = new long[11];
    final private float[] floatStack = new float[11];
    final private double[] doubleStack = new double[11];
    final private Object[] objectStack = new Object[11];
    private int sp;
    /**
     * Starts at -1, so reading arguments before opcode 3 runs throws
     * ArrayIndexOutOfBoundsException.
     */
    private int readPos;

    public StackInterpreterOne(Object first, Object second) {
        objectStack[9] = first;
        objectStack[10] = second;
        sp = 0;
        readPos = -1;
    }

    public int step(final int scratch) {
        int jumpTarget = 0;
        switch (scratch) {
            case 1: {
                objectStack[sp++] = objectInput;
                break;
            }
            case 2: {
                objectStack[sp++] = objectStack[10];
                break;
            }
            case 3: {
                // Drops argCount entries from the top and marks where they start: with sp 5 and
                // argCount 2, sp and readPos both become 3, and later reads walk indexes 3 and 4.
                sp -= argCount;
                readPos = sp;
                break;
            }
            case 4: {
                objectValue = objectStack[readPos];
                objectStack[readPos++] = null;
                break;
            }
            case 5: {
                intStack[sp++] = argCount;
                break;
            }
            case 6: {
                intStack[sp++] = 16;
                break;
            }
            case 7: {
                --sp;
                // Java masks the shift count to its low five bits, so a count of 33 shifts by 1.
                intStack[sp - 1] = intStack[sp - 1] >> intStack[sp];
                break;
            }
            case 8: {
                --sp;
                intStack[sp - 1] = intStack[sp - 1] - intStack[sp];
                break;
            }
            case 9: {
                intValue = intStack[readPos++];
                break;
            }
            case 10: {
                objectStack[sp++] = null;
                break;
            }
            case 11: {
                intStack[sp++] = 15400;
                break;
            }
            case 12: {
                intStack[sp++] = 48;
                break;
            }
            case 13: {
                intStack[sp++] = 3301;
                break;
            }
            case 14: {
                intStack[sp++] = 8;
                break;
            }
            case 15: {
                // Leaves a - (b >> c) from the top three ints: [10, 64, 2] gives 64 >> 2 = 16,
                // then 10 - 16 = -6.
                --sp;
                intStack[sp - 1] = intStack[sp - 1] >> intStack[sp];
                --sp;
                intStack[sp - 1] = intStack[sp - 1] - intStack[sp];
                break;
            }
            case 16: {
                intStack[sp++] = 2;
                intStack[sp++] = 2;
                break;
            }
            case 17: {
                --sp;
                // A zero divisor throws ArithmeticException.
                intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
                break;
            }
            case 18: {
                objectStack[--sp] = null;
                break;
            }
            case 19: {
                break;
            }
            case 20: {
                // Takes the top object without lowering sp, leaving an empty slot at that depth.
                objectValue = objectStack[sp - 1];
                objectStack[sp - 1] = null;
                break;
            }
            case 21: {
                // Adds 15 to the top int and duplicates the sum: a top of 3 becomes 18, 18.
                intStack[sp++] = 15;
                --sp;
                intStack[sp - 1] = intStack[sp - 1] + intStack[sp];
                intStack[sp + 1 - 1] = intStack[sp - 1];
                ++sp;
                break;
            }
            case 22: {
                // The remainder keeps the dividend's sign, so 300 gives 44 and -5 stays -5.
                intStack[sp++] = 128;
                --sp;
                intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
                break;
            }
            case 23: {
                intStack[sp++] = 2;
                break;
            }
            case 24: {
                // Logical negation of the popped int: 0 gives 1, anything else gives 0.
                intValue = intStack[--sp] == 0 ? 1 : 0;
                break;
            }
            default: {
                // unknown code
                return scratch;
            }
        }
        return jumpTarget;
    }
}
