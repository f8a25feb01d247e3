/*
 * Interprets single opcodes against a small fixed-depth stack whose int and object arrays share
 * one index, so each slot is read as an int or an object depending on the opcode. Callers pass
 * values in through the public input and operand fields, call execute once per step, and read
 * results back from accumulator and condition. Slot 4 of the object stack doubles as a register:
 * the one-argument constructor seeds it, opcode 32 overwrites it and several opcodes push it back.
 * Opcode 2 must run before opcodes 3 or 14, because readIndex starts at -1.
 */
package io.weldaria.softpos.library;

/**
 * Small stack machine: each call to {@link #execute(int)} runs one opcode against the
 * int and object stacks and returns 0, or returns the opcode itself when it is not handled.
 */
public class invokeSuspend {

    /**
     * Receives the object read by opcodes 3 and 7; execute only writes it, never reads it.
     */
    public Object accumulator = null;
    /**
     * Object pushed by opcodes 1 and 22; execute never changes it.
     */
    public Object input = null;
    /**
     * Set by opcodes 14, 15, 19 and 27: opcodes 15 and 27 normalise it to 0 or 1, while 14 and 19
     * copy a raw int.
     */
    public int condition = 0;
    /**
     * Number of slots dropped by opcode 2, and the value pushed by opcode 9.
     */
    public int operand = 0;
    public float scratchFloat = 0;
    public float scratchFloat2 = 0;
    public long scratchLong = 0;
    public double scratchDouble = 0;
    public long scratchLong2 = 0;
    public double scratchDouble2 = 0;

    /**
     * Every stack holds five slots, so pushing past index 4 throws ArrayIndexOutOfBoundsException,
     * and an object push to index 4 overwrites the register slot.
     */
    private final int[] intStack = new int[5];
    /**
     * Shared top for intStack and objectStack: a push on either one advances it, so one index
     * names an int in one array and an object in the other.
     */
    private int stackTop;
    /**
     * Cursor for the upward reads done by opcodes 3 and 14; opcode 2 positions it.
     */
    private int readIndex;
    private final long[] longStack = new long[5];

    private final float[] floatStack = new float[5];

    private final double[] doubleStack = new double[5];
    /**
     * Index 4 is also read and written as a fixed register by opcodes 23, 32, 33, 34, 38 and 40.
     */
    private final Object[] objectStack = new Object[5];

    /**
     * Any opcode outside 1 to 50 falls to default, and an opcode of 0 therefore returns 0, the
     * same value a handled opcode returns.
     */
    public int execute(int opcode) {
        switch (opcode) {
            case 1:
                objectStack[stackTop++] = input;
                break;
            case 2:
                // Drops operand slots and points readIndex at the first dropped slot so later
                // reads walk upward; for example, stackTop 4 with operand 2 leaves stackTop and
                // readIndex both at 2.
                stackTop -= operand;
                readIndex = stackTop;
                break;
            case 3:
                // Takes the next object at readIndex and clears that slot; stackTop is not
                // touched.
                accumulator = objectStack[readIndex];
                objectStack[readIndex++] = null;
                break;
            case 4:
                intStack[stackTop++] = 2;
                break;
            case 5:
                // Pushes 2 and then takes modulo 2, so the top becomes its parity; a negative odd
                // value gives -1, because Java's % keeps the sign of the dividend.
                intStack[stackTop++] = 2;
                stackTop--;
                intStack[stackTop - 1] %= intStack[stackTop];
                break;
            case 6:
                objectStack[--stackTop] = null;
                break;
            case 7:
                // Copies the top object out and clears it, but unlike opcode 6 it leaves stackTop
                // unchanged.
                accumulator = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                break;
            case 8:
                break;
            case 9:
                intStack[stackTop++] = operand;
                break;
            case 10:
                intStack[stackTop++] = 105;
                break;
            case 11:
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                // Java evaluates the left index before the right side, so this copies the new sum
                // into the next slot: [3,4] with stackTop 2 becomes [7,7] with stackTop 2.
                intStack[stackTop++] = intStack[stackTop - 2];
                break;
            case 12:
                intStack[stackTop++] = 128;
                break;
            case 13:
                stackTop--;
                // A zero divisor throws ArithmeticException.
                intStack[stackTop - 1] %= intStack[stackTop];
                break;
            case 14:
                condition = intStack[readIndex++];
                break;
            case 15:
                condition = intStack[--stackTop] == 0 ? 0 : 1;
                break;
            case 16:
                objectStack[stackTop++] = null;
                break;
            case 17:
                intStack[stackTop++] = 43;
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                break;
            case 18:
                // Duplicates the top int, then pushes 128 above it.
                intStack[stackTop++] = intStack[stackTop - 2];
                intStack[stackTop++] = 128;
                break;
            case 19:
                condition = intStack[--stackTop];
                break;
            case 20:
                intStack[stackTop++] = 1;
                break;
            case 21:
                intStack[stackTop++] = 0;
                break;
            case 22:
                // Clears every object slot below stackTop, including slot 4 when it is in range,
                // then leaves a single slot holding input.
                for (int i = stackTop - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                stackTop = 1;
                objectStack[0] = input;
                break;
            case 23:
                objectStack[stackTop++] = objectStack[4];
                break;
            case 24:
                intStack[stackTop++] = 93;
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                break;
            case 25:
                intStack[stackTop++] = intStack[stackTop - 2];
                break;
            case 26:
                intStack[stackTop++] = 128;
                stackTop--;
                intStack[stackTop - 1] %= intStack[stackTop];
                break;
            case 27:
                condition = intStack[--stackTop] != 0 ? 0 : 1;
                break;
            case 28: {
                // Replaces the top object with its length, stored as an int in the same slot;
                // anything other than an int[] throws ClassCastException, and null throws
                // NullPointerException.
                Object array = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((int[]) array).length;
                break;
            }
            case 29:
                intStack[stackTop++] = 14;
                break;
            case 30:
                intStack[stackTop++] = 21;
                break;
            case 31:
                intStack[stackTop++] = 11;
                break;
            case 32: {
                // Duplicates the top object, moves the copy into register slot 4 and reuses the
                // freed slot for an int 0; for example, stackTop 1 holding array A ends with
                // objectStack[4] = A, intStack[1] = 0 and stackTop 2.
                objectStack[stackTop++] = objectStack[stackTop - 2];
                stackTop--;
                Object value = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[4] = value;
                intStack[stackTop++] = 0;
                break;
            }
            case 33: {
                // Takes an array, an int index and a value from three consecutive slots and stores
                // value into array[index], then refills the lowest slot with the register object;
                // a bad index throws ArrayIndexOutOfBoundsException.
                stackTop -= 3;
                Object array = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object[] target = (Object[]) array;
                int index = intStack[stackTop + 1];
                Object value = objectStack[stackTop + 2];
                objectStack[stackTop + 2] = null;
                target[index] = value;
                stackTop += 1;
                objectStack[stackTop - 1] = objectStack[4];
                break;
            }
            case 34: {
                // Does the same store as opcode 33, then also pushes int 2 above the register
                // object.
                stackTop -= 3;
                Object array = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object[] target = (Object[]) array;
                int index = intStack[stackTop + 1];
                Object value = objectStack[stackTop + 2];
                objectStack[stackTop + 2] = null;
                target[index] = value;
                stackTop += 1;
                objectStack[stackTop - 1] = objectStack[4];
                intStack[stackTop++] = 2;
                break;
            }
            case 35: {
                // Does the same store, but all three slots stay popped, so stackTop ends three
                // lower.
                stackTop -= 3;
                Object array = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object[] target = (Object[]) array;
                int index = intStack[stackTop + 1];
                Object value = objectStack[stackTop + 2];
                objectStack[stackTop + 2] = null;
                target[index] = value;
                break;
            }
            case 36:
                intStack[stackTop++] = 3;
                break;
            case 37:
                intStack[stackTop++] = 4;
                break;
            case 38:
                objectStack[stackTop++] = objectStack[4];
                intStack[stackTop++] = 5;
                break;
            case 39:
                intStack[stackTop++] = 6;
                break;
            case 40:
                objectStack[stackTop++] = objectStack[4];
                intStack[stackTop++] = 7;
                break;
            case 41:
                intStack[stackTop++] = 8;
                break;
            case 42:
                intStack[stackTop++] = 9;
                break;
            case 43:
                intStack[stackTop++] = 10;
                break;
            case 44:
                // Pushes 2 twice and then computes 2 % 2, so the net effect is one pushed 0.
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                stackTop--;
                intStack[stackTop - 1] %= intStack[stackTop];
                break;
            case 45:
                intStack[stackTop++] = 97;
                break;
            case 46:
                intStack[stackTop++] = 95;
                break;
            case 47:
                intStack[stackTop++] = 0;
                break;
            case 48:
                stackTop--;
                // Integer division truncates toward zero, so -7 / 2 gives -3; a zero divisor
                // throws ArithmeticException.
                intStack[stackTop - 1] /= intStack[stackTop];
                break;
            case 49:
                intStack[stackTop++] = 47;
                break;
            case 50:
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                // As in opcode 11, this adds the top two ints and duplicates the sum, then pushes
                // 128 on top, for a net growth of one slot.
                intStack[stackTop++] = intStack[stackTop - 2];
                intStack[stackTop++] = 128;
                break;
            default:
                return opcode;
        }
        return 0;
    }

    public invokeSuspend(Object accumulator) {
        super();
        // The argument becomes register slot 4, not the accumulator field, so opcodes 23, 38 and
        // 40 can push it.
        objectStack[4] = accumulator;
        stackTop = 0;
        // Starting at -1 means opcode 3 or 14 run before any opcode 2 indexes -1 and throws.
        readIndex = -1;
    }

    public invokeSuspend() {
        super();
        // With no argument, slot 4 stays null until opcode 32 sets it.
        stackTop = 0;
        readIndex = -1;
    }
}
