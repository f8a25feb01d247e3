/*
 * Executes one opcode per step call on thirteen-slot typed stacks sharing one stack pointer.
 * Besides int and object operations, it can push floatValue and fold a comparison of it with zero
 * into an int sum. Callers set objectInput, argCount or floatValue before a step and read intValue
 * or objectValue after it. Opcode 3 must run before opcodes 4 or 6, since readPos starts at -1.
 * The two constructor objects occupy slots 11 and 12, and unknown codes are returned unchanged
 * while known ones return 0.
 */
package io.weldaria.softpos.trustsdk;

/**
 * Small stack machine: each call to {@link #step(int)} executes one opcode
 * against typed operand stacks.
 */
public class StackInterpreterTwo {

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
     * Pushes must stay at index 10 or below so slots 11 and 12 keep the constructor objects.
     */
    final private int[] intStack = new int[13];
    final private long[] longStack = new long[13];
    final private float[] floatStack = new float[13];
    final private double[] doubleStack = new double[13];
    final private Object[] objectStack = new Object[13];
    private int sp;
    private int readPos;

    public StackInterpreterTwo(Object first, Object second) {
        objectStack[11] = first;
        objectStack[12] = second;
        sp = 0;
        readPos = -1;
    }

    public int step(final int scratch) {
        int jumpTarget = 0;
        switch (scratch) {
            case 1: {
                objectStack[sp++] = objectStack[12];
                break;
            }
            case 2: {
                objectStack[sp++] = objectInput;
                break;
            }
            case 3: {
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
                intStack[sp++] = 1;
                break;
            }
            case 6: {
                intValue = intStack[readPos++];
                break;
            }
            case 7: {
                // Because all stacks share sp, this float occupies the same depth an int would,
                // and opcode 9 later replaces it there with an int result.
                floatStack[sp++] = floatValue;
                break;
            }
            case 8: {
                intStack[sp++] = 6;
                intStack[sp++] = 0;
                break;
            }
            case 9: {
                floatStack[sp++] = 0.0F;
                --sp;
                // float compare: 1 if greater, 0 if equal, -1 otherwise (including NaN)
                intStack[sp - 1] = floatStack[sp - 1] > floatStack[sp] ? 1 : (floatStack[sp - 1] == floatStack[sp] ? 0 : -1);
                --sp;
                // The comparison result is added to the int beneath: [5, 2.5f] gives 5 + 1 = 6,
                // and a NaN gives 5 - 1 = 4.
                intStack[sp - 1] = intStack[sp - 1] + intStack[sp];
                break;
            }
            case 10: {
                intStack[sp++] = 237;
                break;
            }
            case 11: {
                intStack[sp++] = argCount;
                break;
            }
            case 12: {
                intStack[sp++] = 0;
                break;
            }
            case 13: {
                --sp;
                intStack[sp - 1] = intStack[sp - 1] - intStack[sp];
                break;
            }
            case 14: {
                intStack[sp++] = 5;
                break;
            }
            case 15: {
                intStack[sp++] = 48;
                break;
            }
            case 16: {
                --sp;
                intStack[sp - 1] = intStack[sp - 1] + intStack[sp];
                break;
            }
            case 17: {
                objectStack[sp++] = null;
                break;
            }
            case 18: {
                intStack[sp++] = 1;
                intStack[sp++] = 7;
                break;
            }
            case 19: {
                intStack[sp++] = 16;
                break;
            }
            case 20: {
                --sp;
                // Leaves a - (b >> c) from the top three ints and then pushes 242: [10, 64, 2]
                // becomes -6, 242.
                intStack[sp - 1] = intStack[sp - 1] >> intStack[sp];
                --sp;
                intStack[sp - 1] = intStack[sp - 1] - intStack[sp];
                intStack[sp++] = 242;
                break;
            }
            case 21: {
                --sp;
                intStack[sp - 1] = intStack[sp - 1] >> intStack[sp];
                --sp;
                // Same shape as opcode 20 but adds, and pushes nothing after: [10, 64, 2] becomes
                // 10 + 16 = 26.
                intStack[sp - 1] = intStack[sp - 1] + intStack[sp];
                break;
            }
            case 22: {
                intStack[sp++] = 2;
                intStack[sp++] = 2;
                --sp;
                // The pushed pair reduces to 2 % 2, so the net effect is one pushed 0.
                intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
                break;
            }
            case 23: {
                objectStack[--sp] = null;
                break;
            }
            case 24: {
                objectValue = objectStack[sp - 1];
                objectStack[sp - 1] = null;
                break;
            }
            case 25: {
                break;
            }
            case 26: {
                intStack[sp++] = 7;
                break;
            }
            case 27: {
                --sp;
                // Adds the top two ints and duplicates the sum: [4, 7] becomes 11, 11.
                intStack[sp - 1] = intStack[sp - 1] + intStack[sp];
                intStack[sp + 1 - 1] = intStack[sp - 1];
                ++sp;
                break;
            }
            case 28: {
                intStack[sp++] = 128;
                --sp;
                // The remainder keeps the dividend's sign: 300 gives 44, and -5 stays -5.
                intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
                break;
            }
            case 29: {
                // Logical negation of the popped int: 0 gives 1, anything else gives 0.
                intValue = intStack[--sp] == 0 ? 1 : 0;
                break;
            }
            case 30: {
                intStack[sp++] = 2;
                --sp;
                // Parity with sign: 7 gives 1, -3 gives -1, and 4 gives 0.
                intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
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
