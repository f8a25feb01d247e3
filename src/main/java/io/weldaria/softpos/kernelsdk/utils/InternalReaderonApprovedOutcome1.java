/*
 * Interprets short opcode sequences over a five-slot operand stack; the int, long, float, double
 * and object arrays share one stack pointer, so each position is one slot read through whichever
 * array an opcode uses. The constructor parks a value in slot 4 for opcode 4 to copy to the top. A
 * caller sets input and popCount, calls execute once per opcode and reads intResult or result
 * afterwards. Reads at readIndex work only after opcode 1 has run.
 */
package io.weldaria.softpos.kernelsdk.utils;

public class InternalReaderonApprovedOutcome1  {

    private final int[] intStack = new int[5];
    private final long[] longStack = new long[5];
    private final float[] floatStack = new float[5];
    private final double[] doubleStack = new double[5];
    private final Object[] objectStack = new Object[5];
    private int sp;
    /**
     * Starts at -1; opcode 1 points it just above the new top so opcodes 2 and 11 can read the
     * dropped slots upward, one slot per call.
     */
    private int readIndex;
    public int popCount;
    public int intResult;
    public long longValue;
    public float floatValue;
    public double doubleOperand;
    public Object input;
    public Object result;
    public float floatResult;
    public double doubleResult;
    public long longOperand;

    // Runs a single opcode on the operand stacks; returns 0 when handled, otherwise the opcode itself.
    public int execute(int cmd) {
        switch (cmd) {
            case 1:
                // discard
                sp = sp - popCount;
                readIndex = sp;
                break;
            case 2:
                // return []
                result = objectStack[readIndex];
                objectStack[readIndex++] = null;
                break;
            case 3:
                // inward []
                objectStack[sp++] = input;
                break;
            case 4:
                // ldo 4
                objectStack[sp] = objectStack[4];
                sp++;
                break;
            case 5:
                // ldc 2, ldc 2
                intStack[sp++] = 2;
                intStack[sp++] = 2;
                break;
            case 6:
                // % pop push, pop
                sp--;
                intStack[sp - 1] %= intStack[sp];
                sp--;
                objectStack[sp] = null;
                break;
            case 7:
                // out []
                result = objectStack[sp - 1];
                objectStack[sp - 1] = null;
                break;
            case 8:
                break;
            case 9:
                // push popCount
                intStack[sp++] =  popCount;
                break;
            case 10:
                // ldc 113, + pop push, dup push
                intStack[sp++] = 113;
                sp--;
                intStack[sp - 1] += intStack[sp];
                intStack[sp] = intStack[sp - 1];
                sp++;
                break;
            case 11:
                // out.r 0
                intResult = intStack[readIndex++];
                break;
            case 12:
                // ldc 128, % pop push
                intStack[sp++] = 128;
                sp--;
                intStack[sp - 1] %= intStack[sp];
                break;
            case 13:
                // ldc 2
                intStack[sp++] = 2;
                break;
            case 14:
                // % pop push
                sp--;
                intStack[sp - 1] %= intStack[sp];
                break;
            case 15:
                // is zero pop
                intResult = intStack[--sp] != 0 ? 0 : 1;
                break;
            case 16:
                // ldc 123, + pop push, dup push
                intStack[sp++] = 123;
                sp--;
                intStack[sp - 1] += intStack[sp];
                intStack[sp] = intStack[sp - 1];
                sp++;
                break;
            case 17:
                // ldc 128
                intStack[sp++] = 128;
                break;
            case 18:
                // ldc 2, % pop push
                intStack[sp++] = 2;
                sp--;
                intStack[sp - 1] %= intStack[sp];
                break;
            case 19:
                // is non-zero pop
                intResult = intStack[--sp] == 0 ? 0 : 1;
                break;
            case 20:
                // ldc 20
                intStack[sp++] = 20;
                break;
            case 21:
                // ldc 0, / pop push
                intStack[sp++] = 0;
                sp--;
                intStack[sp - 1] /= intStack[sp];
                break;
            case 22:
                // pop
                objectStack[--sp] = null;
                break;
            case 23:
                // out pop
                intResult = intStack[--sp];
                break;
            case 24:
                // ldc 23
                intStack[sp++] = 23;
                break;
            case 25:
                // ldc 11
                intStack[sp++] = 11;
                break;
            case 26:
                // reset with input
                for (int index = sp - 1; index >= 0; index--) {
                    objectStack[index] = null;
                }
                sp = 1;
                objectStack[0] = input;
                break;
            default:
                // Opcode 0 also lands here and returns 0, the same as a handled opcode.
                return cmd;
        }

        return 0;

    }


    public InternalReaderonApprovedOutcome1 (Object value) {
        // Slot 4 is also the fifth stack position, so a fifth push overwrites this value.
        objectStack[4] = value;
        sp = 0;
        readIndex = -1;
    }

}
