/*
 * Runs a tiny stack machine one instruction per execute call: the caller sets operand fields such
 * as intOperand or inputObject, calls execute with an opcode, then reads intOut or resultObject.
 * The five typed arrays share one stack pointer, so a push onto any of them advances the same
 * depth. Slot 4 of the object array holds the constructor argument, which opcode 2 pushes. Opcode
 * 3 rewinds the depth and marks a read position, from which opcodes 4 and 6 then read upward.
 */
package io.weldaria.softpos.trustsdk.common.dispatch;

/**
 * Small stack interpreter: each call to {@link #execute(int)} runs one numbered
 * instruction against the internal stacks and returns 0, or returns the opcode
 * itself when it is not known.
 */
public class StackEvaluator {

    public long longOut;
    public int intOut;
    public Object resultObject;
    public double doubleInput;
    public float floatOut;
    public float floatOperand;
    public long longSlot;
    /**
     * Read by opcode 3 as a count to drop and by opcode 7 as a value to push.
     */
    public int intOperand;
    public double doubleSlot;
    public Object inputObject;

    private final int[] intStack = new int[5];
    private final long[] longStack = new long[5];
    private final float[] floatStack = new float[5];
    private final double[] doubleStack = new double[5];
    private final Object[] objectStack = new Object[5];

    /**
     * Index of the next free slot, shared by all five arrays.
     */
    private int sp;

    /**
     * Starts at -1, so opcodes 4 and 6 index -1 and throw ArrayIndexOutOfBoundsException until
     * opcode 3 has set it.
     */
    private int readPointer;

    public StackEvaluator(final Object in)
    {
        sp=0;
        objectStack[4]=in;
        readPointer = -1;
    }

    public int execute(int opcode) {
        switch (opcode) {
            case 1:
                objectStack[sp++] = inputObject;
                break;
            case 2:
                objectStack[sp++] = objectStack[4];
                break;
            case 3:
                // With sp 3 and intOperand 2, both sp and readPointer become 1.
                readPointer = sp -= intOperand;
                break;
            case 4: {
                int index = readPointer++;
                Object value = objectStack[index];
                // Clearing the slot as it is read drops the array's reference to the object.
                objectStack[index] = null;
                resultObject = value;
                break;
            }
            case 5:
                intStack[sp++] = 21467;
                intStack[sp++] = 0;
                break;
            case 6:
                intOut = intStack[readPointer++];
                break;
            case 7:
                intStack[sp++] = intOperand;
                break;
            case 8:
                // Pops the top and adds it into the entry below: [5, 7] becomes [12].
                intStack[sp-2] += intStack[--sp];
                break;
            case 9:
                // Yields 1 for zero and 0 otherwise; opcode 25 is the opposite test.
                intOut = intStack[--sp] != 0 ? 0 : 1;
                break;
            case 10:
                // Peeks, leaving sp unchanged.
                intOut = intStack[sp-1];
                break;
            case 11:
                intStack[sp++] = 1;
                break;
            case 12:
                intStack[sp++] = 0;
                break;
            case 13:
                intStack[sp++] = 2;
                break;
            case 14:
                intStack[sp++] = 2;
                // Leaves the top's remainder mod 2: 7 becomes 1.
                intStack[sp-2] %= intStack[--sp];
                break;
            case 15:
                objectStack[--sp] = null;
                break;
            case 16:
                break;
            case 17:
                intStack[sp++] = 17;
                break;
            case 18:
                // duplicate the top value, then reduce it modulo 128
                intStack[sp] = intStack[sp-1];
                sp++;
                intStack[sp++] = 128;
                // With top 300, the copy becomes 300 % 128 = 44, leaving [300, 44]; Java's % keeps
                // the sign, so -3 stays -3.
                intStack[sp-2] %= intStack[--sp];
                break;
            case 19:
                intStack[sp-2] %= intStack[--sp];
                break;
            case 20:
                intStack[sp++] = 7848;
                break;
            case 21:
                // Integer division truncates toward zero: [7, 2] becomes [3].
                intStack[sp-2] /= intStack[--sp];
                break;
            case 22:
                intStack[sp++] = 45;
                break;
            case 23:
                intStack[sp] = intStack[sp-1];
                sp++;
                break;
            case 24:
                intStack[sp++] = 128;
                intStack[sp-2] %= intStack[--sp];
                break;
            case 25:
                intOut = intStack[--sp] == 0 ? 0 : 1;
                break;
            case 26:
                intOut = intStack[--sp];
                break;
            case 27:
                intStack[sp++] = 16;
                break;
            case 28:
                intStack[sp++] = 27;
                break;
            case 29:
                intStack[sp++] = 14;
                break;
            case 30:
                intStack[sp++] = 1;
                break;
            default:
                // Unknown opcodes change no state and echo the opcode, so callers can tell them
                // apart from the 0 of success.
                return opcode;
        }
        return 0;
    }

}
