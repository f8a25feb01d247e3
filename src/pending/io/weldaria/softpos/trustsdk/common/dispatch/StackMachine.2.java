/*
 * Runs a tiny stack machine with the same layout as StackEvaluator but its own opcode numbering,
 * adding fused instructions that add a constant and duplicate in one step. The caller sets operand
 * or inputObject, calls execute, then reads outnum or resultObject. All three constructors set sp
 * to 0 and readPointer to -1; the int and Object forms also store their argument in slot 4 of the
 * matching array, which opcodes 33 and 4 push. One stack pointer serves all five arrays.
 */
package io.weldaria.softpos.trustsdk.common.dispatch;

/**
 * Small stack interpreter: each call to {@link #execute(int)} runs one numbered
 * instruction against the internal stacks and returns 0, or returns the opcode
 * itself when it is not known.
 */
public class StackMachine {

    public StackMachine(final int value) {
        sp=0;
        stacki[4]=value;
        readPointer = -1;
    }
    /**
     * Leaves slot 4 at its defaults, 0 in the int array and null in the object array.
     */
    public StackMachine() {
        sp=0;
        readPointer = -1;
    }

    public StackMachine(final Object in)
    {
        sp=0;
        stacko[4]=in;
        readPointer = -1;
    }

    public long leftl;
    public long rightl;
    public Object resultObject;
    public double leftd;
    /**
     * Read by opcode 1 as a count to drop and by opcode 3 as a value to push.
     */
    public int operand;
    public double rightd;
    public float leftf;
    public int outnum;
    public Object inputObject;
    public float rightf;

    private final int[] stacki = new int[5];
    private final long[] stackl = new long[5];
    private final float[] stackf = new float[5];
    private final double[] stackd = new double[5];
    private final Object[] stacko = new Object[5];

    private int sp;
    /**
     * Set only by opcode 1 and advanced by opcodes 2 and 11.
     */
    private int readPointer;

    public int execute(int opcode) {
        switch (opcode) {
            case 1:
                // With sp 4 and operand 3, both sp and readPointer become 1.
                readPointer = sp -= operand;
                break;
            case 2: {
                int index = readPointer++;
                Object value = stacko[index];
                stacko[index] = null;
                resultObject = value;
                break;
            }
            case 3:
                stacki[sp++] = operand;
                break;
            case 4:
                stacko[sp++] = stacko[4];
                break;
            case 5:
                stacki[sp++] = 2;
                stacki[sp++] = 2;
                // 2 % 2 leaves a single 0, so sp rises by one overall.
                stacki[sp-2] %= stacki[--sp];
                break;
            case 6:
                stacko[--sp] = null;
                break;
            case 7:
                break;
            case 8:
                outnum = stacki[sp-1];
                break;
            case 9:
                stacki[sp++] = 29;
                // Adds 29 to the top, so [4] ends as [33, 33].
                stacki[sp-2] += stacki[--sp];
                // duplicate the top value
                stacki[sp] = stacki[sp-1];
                sp++;
                break;
            case 10:
                stacki[sp++] = 128;
                break;
            case 11:
                outnum = stacki[readPointer++];
                break;
            case 12:
                stacki[sp-2] %= stacki[--sp];
                break;
            case 13:
                stacki[sp++] = 2;
                break;
            case 14:
                outnum = stacki[--sp] != 0 ? 0 : 1;
                break;
            case 15:
                stacki[sp++] = 33;
                stacki[sp-2] += stacki[--sp];
                stacki[sp] = stacki[sp-1];
                sp++;
                break;
            case 16:
                stacki[sp++] = 128;
                stacki[sp-2] %= stacki[--sp];
                break;
            case 17:
                stacki[sp++] = 2;
                stacki[sp-2] %= stacki[--sp];
                break;
            case 18:
                stacki[sp++] = 87;
                stacki[sp-2] += stacki[--sp];
                stacki[sp] = stacki[sp-1];
                sp++;
                break;
            case 19:
                stacki[sp++] = 99;
                break;
            case 20:
                stacki[sp-2] += stacki[--sp];
                stacki[sp] = stacki[sp-1];
                sp++;
                // Leaves the divisor on top: [5, 6] becomes [11, 11, 128], and a following opcode
                // 12 turns that into [11, 11].
                stacki[sp++] = 128;
                break;
            case 21:
                outnum = stacki[--sp] == 0 ? 0 : 1;
                break;
            case 22:
                stacki[sp-2] %= stacki[--sp];
                // Because sp is shared, this second pop also drops the remainder: with sp 2 the
                // modulus leaves sp 1, then this nulls object slot 0 and leaves sp 0, though
                // stacki[0] still holds the value.
                stacko[--sp] = null;
                break;
            case 23:
                stacki[sp++] = 17;
                break;
            case 24:
                stacki[sp-2] += stacki[--sp];
                break;
            case 25:
                stacki[sp] = stacki[sp-1];
                sp++;
                break;
            case 26: {
                // Takes the top object without moving sp, unlike opcode 2, which reads at
                // readPointer.
                Object value = stacko[sp-1];
                stacko[sp-1] = null;
                resultObject = value;
                break;
            }
            case 27:
                stacki[sp++] = 64;
                break;
            case 28:
                stacki[sp++] = 0;
                stacki[sp-2] /= stacki[--sp];
                stacko[--sp] = null;
                break;
            case 29:
                outnum = stacki[--sp];
                break;
            case 30:
                stacki[sp++] = 1;
                break;
            case 31:
                stacki[sp++] = 0;
                break;
            case 32:
                // clear the object stack and start over with the input object
                for (int i = sp - 1; i >= 0; i--) {
                    stacko[i] = null;
                }
                // The depth becomes 1 whatever it was; int values stay in their array but lie
                // above the new depth, and only stacko[0] is live.
                sp = 1;
                stacko[0] = inputObject;
                break;
            case 33:
                // Pushes the int given to the int constructor, or 0 for the other constructors,
                // unless a push has since reached index 4.
                stacki[sp++] = stacki[4];
                break;
            case 34:
                stacki[sp++] = 25;
                break;
            case 35:
                stacki[sp-2] += stacki[--sp];
                stacki[sp] = stacki[sp-1];
                sp++;
                break;
            case 36:
                stacki[sp++] = 57;
                // Adds 57 without duplicating, unlike opcodes 9, 15 and 18.
                stacki[sp-2] += stacki[--sp];
                break;
            default:
                // Unknown opcodes are echoed back with no state changed, as in StackEvaluator.
                return opcode;
        }
        return 0;
    }

}
