/*
 * Executes one opcode per step call against five-slot typed stacks that share one stack pointer,
 * with the constructor's object kept in slot 4 for opcode 1 to push. Callers set objectInput and
 * argCount before a step and read intValue or objectValue after it. Opcode 2 must run before
 * opcodes 3 or 12, because readPos starts at -1. Unknown codes are returned unchanged, and known
 * ones return 0.
 */
package io.weldaria.softpos.trustsdk;

/**
 * Small stack machine: each call to {@link #step(int)} executes one opcode
 * against typed operand stacks.
 */
public class StackInterpreterThree {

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

    final private int[] intStack = new int[5];
    final private long[] longStack = new long[5];
    final private float[] floatStack = new float[5];
    final private double[] doubleStack = new double[5];
    final private Object[] objectStack = new Object[5];
    private int sp;
    private int readPos;

    public StackInterpreterThree(Object stored) {
        objectStack[4] = stored;
        sp = 0;
        readPos = -1;
    }

    public int step(final int scratch) {
        int jumpTarget = 0;
        switch (scratch) {
            case 1: {
                objectStack[sp++] = objectStack[4];
                break;
            }
            case 2: {
                // Marks the start of the top argCount entries: with sp 4 and argCount 3, readPos
                // becomes 1.
                sp -= argCount;
                readPos = sp;
                break;
            }
            case 3: {
                objectValue = objectStack[readPos];
                objectStack[readPos++] = null;
                break;
            }
            case 4: {
                objectStack[sp++] = objectInput;
                break;
            }
            case 5: {
                intStack[sp++] = 2;
                break;
            }
            case 6: {
                --sp;
                // Takes the int remainder, then pops and clears one object slot below it, so sp
                // drops by two in total.
                intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
                objectStack[--sp] = null;
                break;
            }
            case 7: {
                break;
            }
            case 8: {
                objectValue = objectStack[sp - 1];
                objectStack[sp - 1] = null;
                break;
            }
            case 9: {
                intStack[sp++] = argCount;
                break;
            }
            case 10: {
                intStack[sp++] = 27;
                break;
            }
            case 11: {
                --sp;
                // Adds, duplicates the sum and pushes 128, so a following opcode 13 yields sum %
                // 128 with a copy of the sum left below: [5, 27] becomes 32, 32, 128.
                intStack[sp - 1] = intStack[sp - 1] + intStack[sp];
                intStack[sp + 1 - 1] = intStack[sp - 1];
                ++sp;
                intStack[sp++] = 128;
                break;
            }
            case 12: {
                intValue = intStack[readPos++];
                break;
            }
            case 13: {
                --sp;
                intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
                break;
            }
            case 14: {
                // Sets intValue to 1 for a nonzero popped int and 0 for zero; opcode 16 gives the
                // inverse.
                intValue = intStack[--sp] == 0 ? 0 : 1;
                break;
            }
            case 15: {
                intStack[sp++] = 81;
                break;
            }
            case 16: {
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
