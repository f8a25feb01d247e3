/*
 * Interprets opcode sequences over an eleven-slot operand stack in which the int, long, float,
 * double and object arrays share one stack pointer. Constructors store up to four values in slots
 * 7 to 10: objects in 7, 8 and 10 and an int in 9. Opcodes 1, 30, 35 and 38 copy stored values
 * onto the top, and opcode 37 replaces slot 8. A caller sets objectInput and popCount, calls
 * execute once per opcode and reads intOutput, longResult or objectResult; reads at readIndex need
 * opcode 2 to have run first.
 */
package io.weldaria.softpos.kernelsdk.utils;

public class InternalReaderonCardDataRetrieved1  {

    private final int[] intStack = new int[11];
    private final long[] longStack = new long[11];
    private final float[] floatStack = new float[11];
    private final double[] doubleStack = new double[11];
    private final Object[] objectStack = new Object[11];
    /**
     * Next free slot, shared by every typed array; the values stored in slots 7 to 10 stay intact
     * only while no push writes at index 7 or above.
     */
    private int sp;
    /**
     * Holds -1 until opcode 2 sets it to the new top; opcodes 3, 14 and 47 then read upward from
     * there.
     */
    private int readIndex;
    public int intOutput;
    public long longResult;
    public float floatResult;
    public double doubleOutput;
    public Object objectInput;
    public double doubleInput;
    public long longOutput;
    /**
     * Number of slots opcode 2 drops; opcode 10 pushes it as an int.
     */
    public int popCount;
    public float floatValue;
    public Object objectResult;

    // Runs a single opcode on the operand stacks; returns 0 when handled, otherwise the opcode itself.
    public int execute(int cmd) {
        switch (cmd) {
            case 1:
                // ldo 7
                objectStack[sp] = objectStack[7];
                sp++;
                break;
            case 2:
                // discard
                sp = sp - popCount;
                readIndex = sp;
                break;
            case 3:
                // return []
                objectResult = objectStack[readIndex];
                objectStack[readIndex++] = null;
                break;
            case 4:
                // inward []
                objectStack[sp++] = objectInput;
                break;
            case 5:
                // ldc 2, ldc 2
                intStack[sp++] = 2;
                intStack[sp++] = 2;
                break;
            case 6:
                // % pop push
                sp--;
                intStack[sp - 1] %= intStack[sp];
                break;
            case 7:
                // pop
                objectStack[--sp] = null;
                break;
            case 8:
                break;
            case 9:
                // out []
                objectResult = objectStack[sp - 1];
                objectStack[sp - 1] = null;
                break;
            case 10:
                // push popCount
                intStack[sp++] = popCount;
                break;
            case 11:
                // ldc 57, + pop push
                intStack[sp++] = 57;
                sp--;
                intStack[sp - 1] += intStack[sp];
                break;
            case 12:
                // dup push
                intStack[sp] = intStack[sp - 1];
                sp++;
                break;
            case 13:
                // ldc 128
                intStack[sp++] = 128;
                break;
            case 14:
                // out.r 0
                intOutput = intStack[readIndex++];
                break;
            case 15:
                // ldc 2
                intStack[sp++] = 2;
                break;
            case 16:
                // is non-zero pop
                intOutput = intStack[--sp] == 0 ? 0 : 1;
                break;
            case 17: {
                // ldnull, arraylen push pop
                objectStack[sp++] = null;
                Object array = objectStack[sp - 1];
                objectStack[sp - 1] = null;
                intStack[sp - 1] = ((int[]) array).length;
                sp--;
                objectStack[sp] = null;
                break;
            }
            case 18:
                // out pop
                intOutput = intStack[--sp];
                break;
            case 19:
                // ldc 1
                intStack[sp++] = 1;
                break;
            case 20:
                // ldc 0
                intStack[sp++] = 0;
                break;
            case 21:
                // reset with input
                for (int index = sp - 1; index >= 0; index--) {
                    objectStack[index] = null;
                }
                sp = 1;
                objectStack[0] = objectInput;
                break;
            case 22:
                // ldc 2, % pop push, pop
                intStack[sp++] = 2;
                sp--;
                intStack[sp - 1] %= intStack[sp];
                sp--;
                objectStack[sp] = null;
                break;
            case 23:
                // ldc 55
                intStack[sp++] = 55;
                break;
            case 24:
                // + pop push, dup push, ldc 128
                sp--;
                intStack[sp - 1] += intStack[sp];
                intStack[sp] = intStack[sp - 1];
                sp++;
                intStack[sp++] = 128;
                break;
            case 25:
                // is zero pop
                intOutput = intStack[--sp] != 0 ? 0 : 1;
                break;
            case 26:
                // ldnull
                objectStack[sp++] = null;
                break;
            case 27: {
                // arraylen
                Object array = objectStack[sp - 1];
                objectStack[sp - 1] = null;
                intStack[sp - 1] = ((int[]) array).length;
                break;
            }
            case 28:
                // ldc 60
                intStack[sp++] = 60;
                break;
            case 29:
                // ldc 66
                intStack[sp++] = 66;
                break;
            case 30:
                // ldo 8
                objectStack[sp] = objectStack[8];
                sp++;
                break;
            case 31:
                // ldc 2, ldc 2, % pop push
                intStack[sp++] = 2;
                intStack[sp++] = 2;
                sp--;
                intStack[sp - 1] %= intStack[sp];
                break;
            case 32:
                // ldc 61
                intStack[sp++] = 61;
                break;
            case 33:
                // + pop push
                sp--;
                intStack[sp - 1] += intStack[sp];
                break;
            case 34:
                // ldc 2, % pop push
                intStack[sp++] = 2;
                sp--;
                intStack[sp - 1] %= intStack[sp];
                break;
            case 35:
                // ldo 9
                intStack[sp] = intStack[9];
                sp++;
                break;
            case 36:
                // and pop push
                sp--;
                intStack[sp - 1] &= intStack[sp];
                break;
            case 37: {
                // outward []
                sp--;
                Object value = objectStack[sp];
                objectStack[sp] = null;
                objectStack[8] = value;
                break;
            }
            case 38:
                // ldo 7, ldo 8
                objectStack[sp++] = objectStack[7];
                objectStack[sp++] = objectStack[8];
                break;
            case 39:
                // ldc 69, + pop push
                intStack[sp++] = 69;
                sp--;
                intStack[sp - 1] += intStack[sp];
                break;
            case 40:
                // dup push, ldc 128
                intStack[sp] = intStack[sp - 1];
                sp++;
                intStack[sp++] = 128;
                break;
            case 41:
                // ldc 92
                intStack[sp++] = 92;
                break;
            case 42:
                // ldc 0
                intStack[sp++] = 0;
                break;
            case 43:
                // / pop push, pop
                sp--;
                intStack[sp - 1] /= intStack[sp];
                sp--;
                objectStack[sp] = null;
                break;
            case 44:
                // ldc 123, + pop push, dup push
                intStack[sp++] = 123;
                sp--;
                intStack[sp - 1] += intStack[sp];
                intStack[sp] = intStack[sp - 1];
                sp++;
                break;
            case 45:
                // ldc 40
                intStack[sp++] = 40;
                break;
            case 46:
                // ldc 0L
                longStack[sp++] = 0L;
                break;
            case 47:
                // out.r long
                longResult = longStack[readIndex++];
                break;
            case 48:
                // - pop push, ldc 30
                sp--;
                intStack[sp - 1] -= intStack[sp];
                intStack[sp++] = 30;
                break;
            case 49:
                // ldc 16, >> pop push, - pop push
                intStack[sp++] = 16;
                sp--;
                intStack[sp - 1] >>= intStack[sp];
                sp--;
                intStack[sp - 1] -= intStack[sp];
                break;
            case 50:
                // ldc 0, ldc 296, ldc 0
                intStack[sp++] = 0;
                intStack[sp++] = 296;
                intStack[sp++] = 0;
                break;
            case 51:
                // ldc 41
                intStack[sp++] = 41;
                break;
            case 52:
                // ldc 83
                intStack[sp++] = 83;
                break;
            case 53:
                // ldc 128, % pop push
                intStack[sp++] = 128;
                sp--;
                intStack[sp - 1] %= intStack[sp];
                break;
            case 54: {
                // is null pop
                sp--;
                Object value = objectStack[sp];
                objectStack[sp] = null;
                intOutput = value != null ? 0 : 1;
                break;
            }
            case 55:
                // peek
                intOutput = intStack[sp - 1];
                break;
            case 56:
                // ldc 87, + pop push
                intStack[sp++] = 87;
                sp--;
                intStack[sp - 1] += intStack[sp];
                break;
            case 57: {
                // arraylen, pop
                Object array = objectStack[sp - 1];
                objectStack[sp - 1] = null;
                intStack[sp - 1] = ((int[]) array).length;
                sp--;
                objectStack[sp] = null;
                break;
            }
            case 58: {
                // same reference pop pop
                sp -= 2;
                Object first = objectStack[sp];
                objectStack[sp] = null;
                Object second = objectStack[sp + 1];
                objectStack[sp + 1] = null;
                intOutput = first != second ? 0 : 1;
                break;
            }
            case 59:
                // % pop push, pop
                sp--;
                intStack[sp - 1] %= intStack[sp];
                sp--;
                objectStack[sp] = null;
                break;
            case 60:
                // ldc 123
                intStack[sp++] = 123;
                break;
            case 61:
                // ldc 67, + pop push
                intStack[sp++] = 67;
                sp--;
                intStack[sp - 1] += intStack[sp];
                break;
            case 62:
                // ldc 21
                intStack[sp++] = 21;
                break;
            case 63:
                // + pop push, dup push
                sp--;
                intStack[sp - 1] += intStack[sp];
                intStack[sp] = intStack[sp - 1];
                sp++;
                break;
            case 64:
                // ldc 30
                intStack[sp++] = 30;
                break;
            case 65:
                // ldc 77
                intStack[sp++] = 77;
                break;
            default:
                // Opcode 0 also lands here and returns 0, the same as a handled opcode.
                return cmd;
        }

        return 0;

    }


    /**
     * Slots a constructor leaves unset keep the array defaults, null or 0; sp starts empty and
     * readIndex at -1 until opcode 2.
     */
    public InternalReaderonCardDataRetrieved1 (Object first, Object second, int number, Object third) {
        objectStack[7] = first;
        objectStack[8] = second;
        intStack[9] = number;
        objectStack[10] = third;
        sp = 0;
        readIndex = -1;
    }

    /**
     * Slots 9 and 10 stay at their defaults, so opcode 35 pushes 0.
     */
    public InternalReaderonCardDataRetrieved1 (Object first, Object second) {
        objectStack[7] = first;
        objectStack[8] = second;
        sp = 0;
        readIndex = -1;
    }

    /**
     * Only slot 7 is set; slot 8 stays null until opcode 37 stores one.
     */
    public InternalReaderonCardDataRetrieved1 (Object first) {
        objectStack[7] = first;
        sp = 0;
        readIndex = -1;
    }

}
