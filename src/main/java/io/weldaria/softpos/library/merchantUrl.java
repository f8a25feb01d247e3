/*
 * Runs a small stack machine one instruction per call. A caller sets operand or input, calls
 * execute with an opcode, and then reads accumulator or output. Ints and object references sit in
 * two parallel arrays that share one stack pointer, so a push or pop of either kind moves the same
 * index. Object slots 7 to 9 keep the constructor arguments, which several opcodes copy onto the
 * stack, and opcode 2 can overwrite slot 9. A mark set by opcode 4 lets later opcodes read entries
 * upward from a saved position.
 */
package io.weldaria.softpos.library;

/** Small stack machine; execute() runs a single instruction. */
public class merchantUrl {


    /** SECTION 1: variable and table definitions.
     */
    public long spareLong, spareLong2;
    public double spareDouble, spareDouble2;

    /**
     * Immediate value that opcode 4 uses as a drop count and opcode 6 pushes as an int.
     */
    public int operand;
    /**
     * input is pushed by opcodes 1 and 36, and output is set by opcodes 5 and 20.
     */
    public Object input, output;

    /**
     * Shares its index with objectStack, so an int and an object can occupy the same slot number.
     */
    private final int[] intStack = new int[10];
    private final long[] longStack = new long[10];
    private final float[] spareFloatArray = new float[10];
    private final double[] spareDoubleArray = new double[10];
    // slots 7, 8 and 9 hold the constructor arguments
    private final Object[] objectStack = new Object[10];
    public float spareFloat, spareFloat2;

    /**
     * Result register for the pop, compare and null-test opcodes; 1 means true and 0 means false
     * in the test opcodes.
     */
    public int accumulator;

    /**
     * Next free slot; the stack grows upward from slot 0.
     */
    private int stackTop;
    /**
     * Starts at -1, so opcodes 5 and 14 need opcode 4 to run before them.
     */
    private int markIndex;

    /** SECTION 2: Constructor[s]
     */

    public merchantUrl(Object p0, Object p1, Object p2) {
        objectStack[7] = p0;
        objectStack[8] = p1;
        objectStack[9] = p2;
        stackTop = 0;
        markIndex = -1;
    }

    /**
     * Slot 9 stays null here until opcode 2 stores into it.
     */
    public merchantUrl(Object p0, Object p1) {
        objectStack[7] = p0;
        objectStack[8] = p1;
        stackTop = 0;
        markIndex = -1;
    }

    /** SECTION 3: The actual script.
     */

    public int execute(int phase) {
        Object olocal_o0, olocal_o1;

        // Each case is one opcode that returns 0 after it runs; any other value falls to default.
        switch(phase) {
            case 1:
                objectStack[stackTop++] = input;
                break;
            case 2:
                // Pops the top object, clears its slot, and stores it as the third argument in
                // slot 9.
                olocal_o0 = objectStack[--stackTop];
                objectStack[stackTop] = null;
                objectStack[9] = olocal_o0;
                break;
            case 3:
                objectStack[stackTop++] =
                        objectStack[7];
                break;
            case 4:
                // Drops operand entries without clearing them and marks the new top, so opcodes 5
                // and 14 can then read the dropped entries from the bottom up.
                stackTop-=(operand);
                markIndex = stackTop;
                break;
            case 5:
                // Reads the object at the mark into output, clears that slot, and advances the
                // mark by one.
                output = objectStack[markIndex++];objectStack[markIndex-1] = null;
                break;
            case 6:
                intStack[stackTop++] = operand;
                break;
            case 7:
                accumulator = intStack[--stackTop];
                break;
            case 8:
                objectStack[stackTop++] =
                        objectStack[8];
                break;
            case 9:
                objectStack[stackTop] =
                        objectStack[stackTop-1];
                stackTop++;
                break;
            case 10:
                olocal_o0 = objectStack[--stackTop];
                objectStack[stackTop] = null;
                // Null test: a null top object gives 1 and any other object gives 0, and the entry
                // is popped.
                accumulator = (olocal_o0 == null)?1:0;
                break;
            case 11:
                objectStack[--stackTop] = null;
                break;
            case 12:
                objectStack[stackTop++] = null;
                break;
            case 13:
                intStack[stackTop++] = 20;
                break;
            case 14:
                // Reads the int at the mark without clearing it and advances the mark.
                accumulator = intStack[markIndex++];
                break;
            case 15:
                intStack[stackTop++] = 0;
                break;
            case 16:
                // Java evaluates the index stackTop-2 before the decrement on the right, so this
                // subtracts the top from the entry below and pops once; ints [9, 4] with stackTop
                // 2 become [5] with stackTop 1.
                intStack[stackTop-2] -= intStack[--stackTop];
                break;
            case 17:
                objectStack[stackTop++] =
                        objectStack[7];
                intStack[stackTop++] = 1;
                break;
            case 18:
                stackTop -= 2;
                // Pops two objects and compares them by reference, not with equals.
                olocal_o0 = objectStack[stackTop];objectStack[stackTop] = null;
                olocal_o1 = objectStack[stackTop+1];objectStack[stackTop+1] = null;
                accumulator = (olocal_o0 == olocal_o1)?1:0;
                break;
            case 19:
                objectStack[stackTop++] =
                        objectStack[9];
                break;
            case 20:
                olocal_o0 = objectStack[stackTop-1];
                // Moves the top object to output but keeps stackTop, leaving a null slot on top.
                objectStack[stackTop-1] = null;output = olocal_o0;
                break;
            case 21:
                intStack[stackTop++] = 2;
                break;
            case 22:
                // Remainder in Java keeps the sign of the dividend, so [-7, 2] gives -1.
                intStack[stackTop-2] %= intStack[--stackTop];
                break;
            case 23:
                break;
            case 24:
                intStack[stackTop++] = 57;
                break;
            case 25:
                intStack[stackTop-2] += intStack[--stackTop];
                break;
            case 26:
                // Duplicates the top int and then pushes 128, adding two entries.
                intStack[stackTop] = intStack[stackTop-1];
                stackTop++;
                intStack[stackTop++] = 128;
                break;
            case 27:
                accumulator = (intStack[--stackTop] == 0)?1:0;
                break;
            case 28:
                olocal_o0 = objectStack[stackTop-1];
                objectStack[stackTop-1] = null;
                // Replaces the top object, cast to int[], with its length in the same slot; a
                // non-array object throws ClassCastException.
                intStack[stackTop-1] = ((int[]) olocal_o0).length;
                break;
            case 29:
                intStack[stackTop++] = 105;
                // Adds 105 to the top int and duplicates the sum, so a top of 3 becomes [108,
                // 108].
                intStack[stackTop-2] += intStack[--stackTop];
                intStack[stackTop] = intStack[stackTop-1];
                stackTop++;
                break;
            case 30:
                intStack[stackTop++] = 128;
                break;
            case 31:
                accumulator = (intStack[--stackTop] != 0)?1:0;
                break;
            case 32:
                intStack[stackTop++] = 2;
                intStack[stackTop-2] %= intStack[--stackTop];
                break;
            case 33:
                intStack[stackTop++] = 75;
                break;
            case 34:
                intStack[stackTop-2] += intStack[--stackTop];
                intStack[stackTop] = intStack[stackTop-1];
                stackTop++;
                break;
            case 35:
                intStack[stackTop++] = 1;
                break;
            case 36:
                while (stackTop>0) objectStack[--stackTop] = null;
                // Clears every live object slot, then restarts the stack holding only input.
                stackTop = 1;
                objectStack[0] = input;
                break;
            case 37:
                intStack[stackTop++] = 2;
                intStack[stackTop-2] %= intStack[--stackTop];
                // After the mod by 2, pops one more slot and clears its object.
                objectStack[--stackTop] = null;
                break;
            case 38:
                intStack[stackTop++] = 109;
                break;
            case 39:
                intStack[stackTop++] = 35;
                break;
            case 40:
                intStack[stackTop++] = 0;
                break;
            case 41:
                // Integer division truncates toward zero, so [7, 2] gives 3, and a zero divisor
                // throws ArithmeticException.
                intStack[stackTop-2] /= intStack[--stackTop];
                objectStack[--stackTop] = null;
                break;
            case 42:
                objectStack[stackTop++] =
                        objectStack[8];
                objectStack[stackTop++] =
                        objectStack[9];
                break;
            case 43:
                intStack[stackTop-2] %= intStack[--stackTop];
                objectStack[--stackTop] = null;
                break;
            case 44:
                intStack[stackTop++] = 53;
                break;
            case 45:
                intStack[stackTop] = intStack[stackTop-1];
                stackTop++;
                intStack[stackTop++] = 128;
                // Keeps the original and pushes its low residue, so 300 becomes [300, 44].
                intStack[stackTop-2] %= intStack[--stackTop];
                break;
            case 46:
                objectStack[stackTop++] =
                        objectStack[7];
                objectStack[stackTop++] =
                        objectStack[8];
                objectStack[stackTop++] =
                        objectStack[9];
                break;
            case 47:
                olocal_o0 = objectStack[stackTop-1];
                objectStack[stackTop-1] = null;
                // Same as opcode 28, but the slot is then popped and cleared, leaving the length
                // above stackTop.
                intStack[stackTop-1] = ((int[]) olocal_o0).length;objectStack[--stackTop] = null;
                break;
            case 48:
                intStack[stackTop++] = 14;
                break;
            case 49:
                objectStack[stackTop++] =
                        objectStack[7];
                objectStack[stackTop++] =
                        objectStack[8];
                break;
            case 50:
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                break;
            case 51:
                intStack[stackTop++] = 83;
                // Adds 83 to the top int and duplicates the sum.
                intStack[stackTop-2] += intStack[--stackTop];
                intStack[stackTop] = intStack[stackTop-1];
                stackTop++;
                break;
            case 52:
                intStack[stackTop++] = 77;
                break;
            case 53:
                intStack[stackTop++] = 28;
                break;

            default:
                // Unknown opcodes leave the state unchanged and return their own value, so a
                // nonzero result tells the caller the opcode was not handled.
                return phase;
        }
        return 0;
    }
}
