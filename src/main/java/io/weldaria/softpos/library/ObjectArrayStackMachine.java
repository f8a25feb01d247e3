/*
 * Interprets one instruction per execute call over an eight-slot frame whose int and object arrays
 * share the index sp. Slots 4 and 5 hold the constructor inputs. Slots 6 and 7 act as two object
 * variables: opcodes 2, 7, 26 and 27 store into them, and opcodes 10, 11 and 28 load from them.
 * The caller sets input and auxInt and reads flag and result. Opcode 4 must run before opcodes 5
 * and 12, which read upward from readSp.
 */
package io.weldaria.softpos.library;

public class ObjectArrayStackMachine {

    private final int[] intStack = new int[8];
    private final long[] longStack = new long[8];
    private final float[] floatStack = new float[8];
    private final double[] doubleStack = new double[8];
    private final Object[] objStack = new Object[8];

    public float auxFloat;
    public double auxDouble;
    public long auxLong;
    public int flag;
    public int auxInt;
    public double auxDouble2;
    public float auxFloat2;
    public long auxLong2;
    public Object input;
    public Object result;
    private int sp;
    private int readSp;

    public ObjectArrayStackMachine(Object in0, Object in1) {
        objStack[4] = in0;
        objStack[5] = in1;
        sp = 0;
        readSp = -1;
    }

    /**
     * Keeps the int input in intStack[5], which opcodes 8 and 27 push. objStack[5] stays null
     * here.
     */
    public ObjectArrayStackMachine(Object in0, int in1) {
        objStack[4] = in0;
        intStack[5] = in1;
        sp = 0;
        readSp = -1;
    }

    /**
     * Runs a single instruction; returns 0 when the opcode was handled, otherwise the opcode itself.
     */
    public int execute(int opcode) {
        switch (opcode) {
            case 1:
                objStack[sp++] = input;
                return 0;
            case 2: {
                // Pops the top object into variable slot 6 and clears its stack slot.
                Object value = objStack[--sp];
                objStack[sp] = null;
                objStack[6] = value;
                return 0;
            }
            case 3:
                intStack[sp++] = 1;
                return 0;
            case 4:
                // Drops auxInt slots and sets readSp to the new top: sp 5 with auxInt 2 gives 3.
                readSp = sp -= auxInt;
                return 0;
            case 5:
                // readSp is -1 until opcode 4 runs, so this read would throw
                // ArrayIndexOutOfBoundsException.
                flag = intStack[readSp++];
                return 0;
            case 6:
                objStack[sp] = objStack[sp - 1];
                sp++;
                return 0;
            case 7: {
                // Moves the top object into slot 7 and writes 0 into the same slot's int half,
                // turning the entry into an int without moving sp.
                Object value = objStack[sp - 1];
                objStack[sp - 1] = null;
                objStack[7] = value;
                intStack[sp - 1] = 0;
                return 0;
            }
            case 8:
                intStack[sp++] = intStack[5];
                return 0;
            case 9: {
                // Pops array, index and value, from bottom to top. A non-Object[] target throws
                // ClassCastException, a bad index throws ArrayIndexOutOfBoundsException, and a
                // mismatched element type throws ArrayStoreException.
                sp -= 3;
                Object target = objStack[sp];
                objStack[sp] = null;
                Object[] array = (Object[]) target;
                int index = intStack[sp + 1];
                Object value = objStack[sp + 2];
                objStack[sp + 2] = null;
                array[index] = value;
                return 0;
            }
            case 10:
                objStack[sp++] = objStack[6];
                return 0;
            case 11: {
                // Pushes slot 7 twice, then turns the upper copy into that Object[]'s length,
                // leaving the array below its length.
                objStack[sp] = objStack[7];
                objStack[sp + 1] = objStack[sp];
                sp += 2;
                Object array = objStack[sp - 1];
                objStack[sp - 1] = null;
                intStack[sp - 1] = ((Object[]) array).length;
                return 0;
            }
            case 12:
                result = objStack[readSp];
                objStack[readSp++] = null;
                return 0;
            case 13:
                // Computes 2 % 2 in place, so the net effect is one pushed 0, with a leftover 2 in
                // the free slot above.
                intStack[sp] = 2;
                intStack[sp + 1] = 2;
                sp++;
                intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
                return 0;
            case 14:
                objStack[--sp] = null;
                return 0;
            case 15:
                return 0;
            case 16:
                result = objStack[sp - 1];
                objStack[sp - 1] = null;
                return 0;
            case 17:
                intStack[sp++] = auxInt;
                return 0;
            case 18:
                intStack[sp++] = 121;
                return 0;
            case 19:
                // Adds the top two into both slots, then pushes 128 for opcode 20. For example,
                // 100 and 200 become 300, 300 and 128.
                intStack[sp - 2] = intStack[sp - 2] + intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp++] = 128;
                return 0;
            case 20:
                // Pops the divisor and replaces the new top with its remainder. After the example
                // above, 300 becomes 44.
                sp--;
                intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
                return 0;
            case 21:
                intStack[sp] = 2;
                intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
                return 0;
            case 22:
                flag = intStack[--sp] == 0 ? 1 : 0;
                return 0;
            case 23:
                objStack[sp++] = null;
                return 0;
            case 24:
                // Adds 19 to the top and pushes the sum again: 1 becomes 20 and 20.
                intStack[sp] = 19;
                intStack[sp - 1] = intStack[sp - 1] + intStack[sp];
                intStack[sp] = intStack[sp - 1];
                sp++;
                return 0;
            case 25:
                intStack[sp++] = 128;
                return 0;
            case 26: {
                Object value = objStack[sp - 1];
                objStack[sp - 1] = null;
                objStack[6] = value;
                intStack[sp - 1] = 1;
                return 0;
            }
            case 27: {
                // Stores into slot 7 as opcode 7 does, then also pushes the int input.
                Object value = objStack[sp - 1];
                objStack[sp - 1] = null;
                objStack[7] = value;
                intStack[sp - 1] = 0;
                intStack[sp++] = intStack[5];
                return 0;
            }
            case 28:
                // Pushes slot 6, then slot 7 twice, growing sp by three.
                objStack[sp] = objStack[6];
                objStack[sp + 1] = objStack[7];
                objStack[sp + 2] = objStack[sp + 1];
                sp += 3;
                return 0;
            case 29: {
                Object array = objStack[sp - 1];
                objStack[sp - 1] = null;
                intStack[sp - 1] = ((Object[]) array).length;
                return 0;
            }
            case 30:
                flag = intStack[--sp];
                return 0;
            case 31:
                intStack[sp++] = 30;
                return 0;
            case 32:
                intStack[sp++] = 76;
                return 0;
            case 33:
                intStack[sp++] = 7;
                return 0;
            case 34:
                // The cleared slots include the input and variable slots once sp exceeds 4. The
                // frame then restarts with input as its only entry.
                for (int i = sp - 1; i >= 0; i--) {
                    objStack[i] = null;
                }
                sp = 1;
                objStack[0] = input;
                return 0;
            case 35:
                objStack[sp++] = objStack[4];
                return 0;
            case 36:
                objStack[sp++] = objStack[5];
                return 0;
            case 37:
                intStack[sp] = 2;
                intStack[sp + 1] = 2;
                sp += 2;
                return 0;
            case 38:
                // Pops the divisor, stores the remainder in the new top, then pops once more,
                // clearing that slot's object half.
                sp--;
                intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
                objStack[--sp] = null;
                return 0;
            case 39:
                intStack[sp++] = 3;
                return 0;
            case 40:
                sp--;
                intStack[sp - 1] = intStack[sp - 1] + intStack[sp];
                return 0;
            case 41:
                // Keeps the top and pushes its remainder by 128: 300 becomes 300 and 44.
                intStack[sp] = intStack[sp - 1];
                intStack[sp + 1] = 128;
                sp++;
                intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
                return 0;
            case 42:
                flag = intStack[--sp] != 0 ? 1 : 0;
                return 0;
            case 43:
                // Divides 1 by 0, so this opcode always ends in ArithmeticException.
                intStack[sp] = 1;
                intStack[sp + 1] = 0;
                sp++;
                intStack[sp - 1] = intStack[sp - 1] / intStack[sp];
                return 0;
            case 44:
                intStack[sp++] = 0;
                return 0;
            default:
                return opcode;
        }
    }
}
