/*
 * Runs a small stack machine one instruction at a time. The caller sets input or operand, calls
 * execute with an instruction number, and then reads result or lastPopped. The int and object
 * arrays share the single stackTop index, so each position holds an int or an object depending on
 * which instruction last wrote it. Slot 4 of the object array also serves as a holding register,
 * read or written by instructions 20 and 31 to 35 and 45. Instruction 2 sets readIndex so that
 * instructions 3 and 12 can walk back up through the entries it just dropped.
 */
package io.weldaria.softpos.library;

/**
 * Small stack machine that runs one instruction per call.
 */
public class getCode_text {

    /**
     * Integer stack; it shares stackTop with objectStack, so intStack[i] and objectStack[i] are
     * one logical position.
     */
    private final int[] intStack = new int[5];
    /**
     * Next entry read by instructions 3 and 12; it stays at -1 until instruction 2 sets it.
     */
    private       int readIndex;
    private       int stackTop;

    private final long[]   longStack   = new long  [5];
    private final float[]  floatStack  = new float [5];
    private final double[] doubleStack = new double[5];
    /**
     * Object stack; index 4 is also read and written directly as a register, apart from pushes and
     * pops.
     */
    private final Object[] objectStack = new Object[5];

    /**
     * input is what instructions 1 and 19 push; lastPopped receives the object taken by
     * instructions 3 and 6.
     */
    public Object input, lastPopped;

    /**
     * operand is read by instructions 2 and 8; result is written by instructions 12, 14, 16 and
     * 24.
     */
    public int operand, result;

    public double scratchDouble, extraDouble;
    public long   scratchLong  , extraLong;
    public float  scratchFloat , extraFloat;

    public getCode_text(Object input) {
        // The argument goes into object slot 4, not into the input field, so instructions 20 and
        // 45 reach it but 1 and 19 do not.
        this.objectStack[4] = input;
        this.stackTop  = 0;
        this.readIndex = -1;
    }

    public getCode_text() {
        this.stackTop  = 0;
        this.readIndex = -1;
    }

    /**
     * Returns 0 after a handled instruction and the instruction number otherwise, so a nonzero
     * return means it was not recognised; 0 is not a case and also returns 0.
     */
    public int execute(int instruction) {
        switch (instruction) {
            case 1:
                this.objectStack[this.stackTop++] = input;
                break;
            case 2:
                // Drops operand entries and points readIndex at the first dropped one; e.g.
                // stackTop 3 with operand 2 gives stackTop 1 and readIndex 1, so instruction 12
                // then reads intStack[1] and moves on to 2.
                this.stackTop -= operand;
                this.readIndex = this.stackTop;
                break;
            case 3:
                this.lastPopped = this.objectStack[this.readIndex];
                this.objectStack[this.readIndex++] = null;
                break;
            case 4:
                this.intStack[this.stackTop++] = 2;
                this.intStack[this.stackTop++] = 2;
                // The left index is fixed before --stackTop runs, so from stackTop t this stores 2
                // % 2 in slot t and leaves stackTop at t+1: in effect it pushes 0.
                this.intStack[this.stackTop - 2] %= this.intStack[--this.stackTop];
                break;
            case 5:
                this.objectStack[--this.stackTop] = null;
                break;
            case 6:
                // Copies the top object to lastPopped and clears its slot without lowering
                // stackTop.
                this.lastPopped = this.objectStack[this.stackTop - 1];
                this.objectStack[this.stackTop - 1] = null;
                break;
            case 7:
                break;
            case 8:
                this.intStack[this.stackTop++] = this.operand;
                break;
            case 9:
                this.intStack[this.stackTop++] = 121;
                // Adds 121 to the top int, and the next two lines duplicate the sum; e.g. a top of
                // 7 ends as two entries of 128, with stackTop one higher.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] + this.intStack[--this.stackTop];
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
                break;
            case 10:
                this.intStack[this.stackTop++] = 128;
                break;
            case 11:
                // Replaces the second int with second % top and pops one; Java's % keeps the
                // dividend's sign, so -3 % 2 gives -1.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] % this.intStack[--this.stackTop];
                break;
            case 12:
                this.result = this.intStack[this.readIndex++];
                break;
            case 13:
                this.intStack[this.stackTop++] = 2;
                break;
            case 14:
                // Pops the top int and sets result to 0 when it was zero and 1 otherwise;
                // instruction 24 gives the inverse.
                this.result = (this.intStack[--this.stackTop] == 0) ? 0 : 1;
                break;
            case 15:
                this.objectStack[this.stackTop++] = null;
                break;
            case 16:
                this.result = this.intStack[--this.stackTop];
                break;
            case 17:
                this.intStack[this.stackTop++] = 0;
                break;
            case 18:
                this.intStack[this.stackTop++] = 1;
                break;
            case 19:
                // Clears every object position below stackTop, then restarts with the input field
                // as the only entry.
                for (int i = this.stackTop - 1; i >= 0; --i) {
                    this.objectStack[i] = null;
                }
                this.stackTop = 1;
                this.objectStack[0] = this.input;
                break;
            case 20:
                this.objectStack[this.stackTop++] = this.objectStack[4];
                break;
            case 21:
                this.intStack[this.stackTop++] = 2;
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] % this.intStack[--this.stackTop];
                // The remainder was stored in the new top position; lowering stackTop again
                // removes that position too and clears its object view.
                this.objectStack[--this.stackTop] = null;
                break;
            case 22:
                this.intStack[this.stackTop++] = 27;
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] + this.intStack[--this.stackTop];
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
                break;
            case 23:
                this.intStack[this.stackTop++] = 2;
                // Reduces the top int modulo 2 in place; e.g. 7 becomes 1.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] % this.intStack[--this.stackTop];
                break;
            case 24:
                this.result = (this.intStack[--this.stackTop] != 0) ? 0 : 1;
                break;
            case 25:
                this.intStack[this.stackTop++] = 103;
                break;
            case 26:
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] + this.intStack[--this.stackTop];
                break;
            case 27:
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
                break;
            case 28:
                this.intStack[this.stackTop++] = 128;
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] % this.intStack[--this.stackTop];
                break;
            case 29:
                this.intStack[this.stackTop++] = 13;
                break;
            case 30:
                // Duplicates the top object reference, so both positions refer to the same object.
                this.objectStack[this.stackTop] = this.objectStack[this.stackTop - 1];
                this.stackTop++;
                break;
            case 31: {
                // Move the top object into slot 4 and leave an int 0 in its place.
                Object popped = this.objectStack[this.stackTop - 1];
                this.objectStack[this.stackTop - 1] = null;
                this.objectStack[4] = popped;
                // Worked chain: a stack of [arr, arr] becomes [arr, 0] with arr in slot 4, and
                // pushing a value gives the [array, index, value] layout instruction 32 expects.
                this.intStack[this.stackTop - 1] = 0;
                break;
            }
            case 32: {
                Object[]  array = (Object[])this.objectStack[this.stackTop - 3];
                this.objectStack[this.stackTop - 3] = null;
                // Stores the value at array[index], then puts the slot-4 object back where the
                // array was and sets the index to 1, so [arr, 0, v] becomes [arr, 1]; instructions
                // 33 and 34 do the same with 2 and 3.
                array[this.intStack[this.stackTop - 2]] = this.objectStack[this.stackTop - 1];
                this.objectStack[this.stackTop - 1] = null;
                this.objectStack[this.stackTop - 3] = this.objectStack[4];
                this.intStack[this.stackTop - 2] = 1;
                this.stackTop -= 1;
                break;
            }
            case 33: {
                Object[]  array = (Object[])this.objectStack[this.stackTop - 3];
                this.objectStack[this.stackTop - 3] = null;
                array[this.intStack[this.stackTop - 2]] = this.objectStack[this.stackTop - 1];
                this.objectStack[this.stackTop - 1] = null;
                this.objectStack[this.stackTop - 3] = this.objectStack[4];
                this.intStack[this.stackTop - 2] = 2;
                this.stackTop -= 1;
                break;
            }
            case 34: {
                Object[]  array = (Object[])this.objectStack[this.stackTop - 3];
                this.objectStack[this.stackTop - 3] = null;
                array[this.intStack[this.stackTop - 2]] = this.objectStack[this.stackTop - 1];
                this.objectStack[this.stackTop - 1] = null;
                this.objectStack[this.stackTop - 3] = this.objectStack[4];
                this.intStack[this.stackTop - 2] = 3;
                this.stackTop -= 1;
                break;
            }
            case 35: {
                Object[]  array = (Object[])this.objectStack[this.stackTop - 3];
                this.objectStack[this.stackTop - 3] = null;
                array[this.intStack[this.stackTop - 2]] = this.objectStack[this.stackTop - 1];
                this.objectStack[this.stackTop - 1] = null;
                this.objectStack[this.stackTop - 3] = this.objectStack[4];
                // Stores the element and keeps only the slot-4 object, dropping both index and
                // value.
                this.stackTop -= 2;
                break;
            }
            case 36:
                this.intStack[this.stackTop++] = 4;
                break;
            case 37:
                this.intStack[this.stackTop++] = 5;
                break;
            case 38: {
                Object[] array = (Object[])this.objectStack[this.stackTop - 3];
                this.objectStack[this.stackTop - 3] = null;
                array[this.intStack[this.stackTop - 2]] = this.objectStack[this.stackTop - 1];
                this.objectStack[this.stackTop - 1] = null;
                // Stores the element and drops array, index and value together, without putting
                // the slot-4 object back.
                this.stackTop -= 3;
                break;
            }
            case 39:
                this.intStack[this.stackTop++] = 6;
                break;
            case 40:
                this.intStack[this.stackTop++] = 7;
                break;
            case 41:
                this.intStack[this.stackTop++] = 8;
                break;
            case 42:
                this.intStack[this.stackTop++] = 9;
                break;
            case 43:
                this.intStack[this.stackTop++] = 10;
                break;
            case 44:
                this.intStack[this.stackTop++] = 11;
                break;
            case 45:
                // Pushes the slot-4 object and the index 12 in one step, so only a value push is
                // needed before a store.
                this.objectStack[this.stackTop++] = this.objectStack[4];
                this.intStack[this.stackTop++] = 12;
                break;
            case 46:
                this.intStack[this.stackTop++] = 2;
                this.intStack[this.stackTop++] = 2;
                break;
            case 47:
                // Same as instruction 21 but with a divisor taken from the stack instead of the
                // fixed 2.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] % this.intStack[--this.stackTop];
                this.objectStack[--this.stackTop] = null;
                break;
            case 48:
                this.intStack[this.stackTop++] = 113;
                break;
            case 49:
                // Duplicates the top int and pushes 128, so a following instruction 11 leaves the
                // original and the copy % 128.
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
                this.intStack[this.stackTop++] = 128;
                break;
            default:
                // Unknown instructions are handed back to the caller.
                return instruction;
        }
        return 0;
    }
}
