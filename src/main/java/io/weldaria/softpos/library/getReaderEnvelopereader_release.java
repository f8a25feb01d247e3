/*
 * Interprets one opcode per execute call over fixed five-slot stacks, pushing constants, combining
 * the top ints with + or %, moving objects, or writing an outcome into result or lastValue. The
 * int and object arrays share one stackPointer, so the caller must issue opcodes in an order that
 * keeps each slot's type consistent. The constructor stores two objects in object slots 3 and 4
 * and resets the pointer, and opcode 23 resets it again with initialValue at the bottom. A caller
 * reads result or lastValue after running the opcode that sets it.
 */
package io.weldaria.softpos.library;

// Small stack machine: each call to execute runs one instruction on the frame stacks.
public class getReaderEnvelopereader_release {
    public double doubleReg;
    public double doubleReg2;
    public Object lastValue;
    public float floatReg;
    public float floatReg2;
    public int result;
    public long longReg;
    public long longReg2;
    public int frameSize;

    /**
     * Every stack array is indexed by the same stackPointer, so a slot counts as int or object
     * according to the opcode that last wrote it; a push beyond index 4 throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[5];
    private final long[] longStack = new long[5];
    private final float[] floatStack = new float[5];
    private final double[] doubleStack = new double[5];
    private final Object[] objectStack = new Object[5];
    private int stackPointer;
    public Object initialValue;
    /**
     * Is -1 until opcode 3 sets it, and only opcodes 4 and 6 advance it.
     */
    private int readIndex;

    /**
     * Each handled opcode returns 0, while default returns _pc, so any nonzero return tells the
     * caller the opcode was not recognised.
     */
    public int execute(int _pc) {
        switch(_pc) {
            case 1:
            { objectStack[stackPointer++] = objectStack[4]; return 0; }
            case 2:
            { objectStack[stackPointer++] = initialValue; return 0; }
            // Drops frameSize slots and points readIndex at the first dropped one, so opcodes 4
            // and 6 read them upward in push order; with stackPointer 4 and frameSize 2, both
            // become 2.
            case 3:
            { readIndex = stackPointer -= frameSize; return 0; }
            case 4:
            { lastValue = objectStack[readIndex]; objectStack[readIndex++] = null; return 0; }
            case 5:
            { intStack[stackPointer++] = frameSize; return 0; }
            case 6:
            { result = intStack[readIndex++]; return 0; }
            case 7:
            { intStack[stackPointer++] = 2; return 0; }
            case 8:
            { intStack[stackPointer++] = 2; intStack[stackPointer - 2] = intStack[stackPointer - 2] % intStack[stackPointer - 1]; stackPointer -= 2; objectStack[stackPointer] = null; return 0; }
            // Takes the top object but leaves stackPointer unchanged, so the emptied slot still
            // counts as occupied.
            case 9:
            { lastValue = objectStack[stackPointer - 1]; objectStack[stackPointer - 1] = null; return 0; }
            case 10:
            { break; }
            case 11:
            { intStack[stackPointer++] = 79; break; }
            // Java fixes the target index stackPointer - 2 before --stackPointer runs, so stack
            // [5, 7] with stackPointer 2 becomes [12] with stackPointer 1.
            case 12:
            { intStack[stackPointer - 2] += intStack[--stackPointer]; return 0; }
            case 13:
            { intStack[stackPointer] = intStack[stackPointer - 1]; stackPointer++; return 0; }
            // Java's % keeps the dividend's sign, so -200 becomes -72, not 56, and the top stays
            // within -127..127.
            case 14:
            { intStack[stackPointer++] = 128; intStack[stackPointer - 2] = intStack[stackPointer - 2] % intStack[stackPointer - 1]; stackPointer--; return 0; }
            // Same evaluation order as opcode 12: the second value is divided by the popped top,
            // so [7, 3] becomes [1].
            case 15:
            { intStack[stackPointer - 2] = intStack[stackPointer - 2] % intStack[--stackPointer]; return 0; }
            // Opcodes 16 and 30 pop an int and turn it into a flag: 16 sets result to 1 for zero,
            // 30 sets it to 1 for nonzero.
            case 16:
            { result = intStack[--stackPointer] != 0 ? 0 : 1; return 0; }
            case 17:
            { objectStack[stackPointer++] = null; return 0; }
            // Replaces the top object with its int[] length in the same slot; any other type
            // throws ClassCastException and null throws NullPointerException.
            case 18:
            { Object value = objectStack[stackPointer - 1]; objectStack[stackPointer - 1] = null; intStack[stackPointer - 1] = ((int[])value).length; return 0; }
            case 19:
            { objectStack[--stackPointer] = null; return 0; }
            case 20:
            { result = intStack[--stackPointer]; return 0; }
            case 21:
            { intStack[stackPointer++] = 0; return 0; }
            case 22:
            { intStack[stackPointer++] = 1; return 0; }
            // Nulls every occupied object slot, including 3 and 4 when stackPointer is above them,
            // then leaves initialValue alone at slot 0.
            case 23:
            { for (int i = stackPointer - 1; i >= 0; i--) objectStack[i] = null; stackPointer = 0; objectStack[stackPointer++] = initialValue; return 0; }
            case 24:
            { objectStack[stackPointer++] = objectStack[3]; objectStack[stackPointer++] = objectStack[4]; return 0; }
            case 25:
            { intStack[stackPointer++] = 2; intStack[stackPointer++] = 2; return 0; }
            case 26:
            { intStack[stackPointer - 2] = intStack[stackPointer - 2] % intStack[--stackPointer]; objectStack[--stackPointer] = null; return 0; }
            case 27:
            { intStack[stackPointer++] = 115; intStack[stackPointer - 2] = intStack[stackPointer - 2] + intStack[stackPointer - 1]; stackPointer--; return 0; }
            case 28:
            { intStack[stackPointer] = intStack[stackPointer - 1]; stackPointer++; intStack[stackPointer++] = 128; intStack[stackPointer - 2] = intStack[stackPointer - 2] % intStack[stackPointer - 1]; stackPointer--; return 0; }
            case 29:
            { intStack[stackPointer++] = 2; intStack[stackPointer - 2] = intStack[stackPointer - 2] % intStack[stackPointer - 1]; stackPointer--; return 0; }
            case 30:
            { result = intStack[--stackPointer] == 0 ? 0 : 1; return 0; }
            case 31:
            { intStack[stackPointer++] = 45; return 0; }
            case 32:
            { intStack[stackPointer++] = 0; intStack[stackPointer - 2] = intStack[stackPointer - 2] / intStack[stackPointer - 1]; stackPointer -= 2; objectStack[stackPointer] = null; return 0; }
            case 33:
            { intStack[stackPointer++] = 58; return 0; }
            case 34:
            { intStack[stackPointer++] = 11; return 0; }
            default:
                return _pc;
        }
        return 0;
    }

    public getReaderEnvelopereader_release(Object reader_release, Object readerenvelope) {
        // Slots 3 and 4 are read back by opcodes 1 and 24, but they lie in the push area, so a
        // push at stackPointer 3 or 4 replaces them.
        objectStack[3] = reader_release;
        objectStack[4] = readerenvelope;
        stackPointer = 0;
        readIndex = -1;
    }

}
