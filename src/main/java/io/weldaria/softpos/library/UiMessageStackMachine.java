/*
 * Interprets single numeric opcodes over five parallel typed stacks that share one top index.
 * Public fields act as the input and output registers around each step. A caller sets input,
 * argCount or floatInput, calls execute with an opcode, and reads intResult or objectResult
 * afterwards. State persists between calls, so a sequence of opcodes builds on earlier ones.
 * Object slots 5 and 6 are filled by the constructors and are then read or replaced by several
 * opcodes as fixed registers.
 */
package io.weldaria.softpos.library;

/**
 * Small stack machine. {@link #execute(int)} runs one opcode against the typed
 * stacks and returns 0, or the opcode itself when it is not known.
 */
public class UiMessageStackMachine {

    /**
     * Number of entries that opcode 1 drops and treats as arguments; opcode 9 pushes it as an int.
     */
    public int argCount;
    /**
     * Object that opcode 3 pushes and that opcode 27 places alone at the bottom of a reset stack.
     */
    public Object input;
    /**
     * Written only by opcodes 13, 16, 22, 47, 48 and 56.
     */
    public int intResult;
    public float floatInput;
    /**
     * Receives the object taken by opcode 2 or 8; each of them clears the slot it reads from.
     */
    public Object objectResult;
    public long longResult;
    public double doubleResult;
    public long longAux;


    public float floatAux;
    public double doubleAux;
    /**
     * All five arrays are indexed by the single stackTop, so a push of one type also moves past
     * the matching slots of the other arrays without writing them. A value is only meaningful when
     * read back from the array it was pushed into.
     */
    private final int[] intStack = new int[7];
    private final long[] longStack = new long[7];
    private final float[] floatStack = new float[7];
    private final double[] doubleStack = new double[7];
    private final Object[] objectStack = new Object[7];
    private int stackTop;
    /**
     * Starts at -1, so opcode 1 must set it before opcode 2 or 13 runs; those opcodes read at the
     * current value and then advance it.
     */
    private int dataPointer;

    /**
     * Pushes write at stackTop and then increment it. Binary operations decrement first, combine
     * slot stackTop - 1 with slot stackTop, and store the result in the lower slot.
     */
    public int execute(int opcode) {
        int intAux, intAux1, intAux2;
        Object objectAux, objectAux2;
        switch(opcode) {
            // Pushes 128 and takes the remainder, the same step as opcode 14. For example 300
            // becomes 44, while a negative value keeps its sign, so -1 stays -1.
            case 21:
                intStack[stackTop++] = 128;
                this.stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 43:
                intStack[stackTop++] = 41;
                return 0;
            case 41:
                floatStack[stackTop++] = 0;
                return 0;
            case 60:
                intStack[stackTop++] = 69;
                return 0;
            case 23:
                intStack[stackTop++] = 89;
                return 0;
            case 19:
                this.stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            case 61:
                intStack[stackTop++] = 84;
                return 0;
            case 25:
                intStack[stackTop++] = 1;
                return 0;
            case 45:
                intStack[stackTop++] = 43;
                return 0;
            // Pushes another reference to the slot 5 register; the register itself keeps its
            // value.
            case 4:
                objectStack[stackTop++] = objectStack[5];
                return 0;
            // Duplicates the top int and pushes 128 above it without reducing anything yet.
            case 50:
                intAux = intStack[stackTop - 1];
                intStack[stackTop++] = intAux;
                intStack[stackTop++] = 128;
                return 0;
            case 14:
                this.stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 18:
                intStack[stackTop++] = 39;
                return 0;
            case 49:
                intStack[stackTop++] = 51;
                return 0;
            case 38:
                intStack[stackTop++] = 47;
                return 0;
            // Three-way compare of the lower float against the upper one, written to the int
            // stack. 2.5 against 1.0 gives 1, equal values give 0, and a NaN operand falls through
            // to -1.
            case 42:
                this.stackTop--;
                float floatAux2 = floatStack[stackTop - 1];
                float floatAux1 = floatStack[stackTop];
                intStack[stackTop - 1] = floatAux2 > floatAux1 ? 1 : floatAux2 == floatAux1 ? 0 : -1;
                return 0;
            // Moves the top object into register slot 6 and nulls its old stack slot.
            case 29:
                this.stackTop--;
                objectAux = objectStack[this.stackTop];
                objectStack[this.stackTop] = null;
                objectStack[6] = objectAux;
                return 0;
            case 53:
                intStack[stackTop++] = 0;
                this.stackTop--;
                intAux2 = intStack[stackTop - 1];
                intAux1 = intStack[stackTop];
                intStack[stackTop - 1] = intAux2 / intAux1;
                return 0;
            // Copies the top object into objectResult and nulls its slot, but leaves stackTop
            // unchanged.
            case 8:
                intAux2 = stackTop - 1;
                objectAux = objectStack[intAux2];
                objectStack[intAux2] = null;
                objectResult = objectAux;
                return 0;
            case 10:
                intStack[stackTop++] = 7;
                return 0;
            case 52:
                intStack[stackTop++] = 83;
                return 0;
            // Pushes the slot 5 register and then the slot 6 register, so slot 6 ends on top.
            case 55:
                objectStack[stackTop++] = objectStack[5];
                objectStack[stackTop++] = objectStack[6];
                return 0;
            case 40:
                floatStack[stackTop++] = floatInput;
                return 0;
            case 22:
                intResult = intStack[--stackTop];
                return 0;
            // Hands over the object at the data pointer, clears that slot and advances the
            // pointer. Repeated calls therefore deliver the arguments marked by opcode 1 in push
            // order.
            case 2:
                intAux = dataPointer;

                dataPointer = intAux + 1;
                objectAux = objectStack[intAux];
                objectStack[intAux] = null;
                objectResult = objectAux;
                return 0;
            // Takes the remainder of the top two ints, then pops that result as well and nulls the
            // object slot at its position.
            case 33:
                this.stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                this.stackTop--;
                objectStack[this.stackTop] = null;
                return 0;
            case 26:
                intStack[stackTop++] = 0;
                return 0;
            case 9:
                intAux2 = stackTop++;
                intStack[intAux2] = argCount;
                return 0;
            // Adds the top two ints, duplicates the sum and pushes 128. For example 100 and 60
            // leave 160, 160, 128.
            case 46:
                this.stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop++] = 128;
                return 0;
            case 12:
                intStack[stackTop++] = 128;
                return 0;
            // Pops the top object, nulls its slot, then pushes the slot 6 register into that same
            // position.
            case 32:
                this.stackTop--;
                objectStack[stackTop] = null;
                objectStack[stackTop++] = objectStack[6];
                return 0;
            case 3:
                intAux = stackTop++;
                objectStack[intAux] = input;
                return 0;
            // Drops the last argCount entries and points dataPointer at the first of them. With
            // stackTop 3 and argCount 2, the stack shrinks to 1 and opcode 2 or 13 then reads
            // slots 1 and 2 in turn.
            case 1:
                stackTop -= argCount;
                dataPointer = stackTop;
                return 0;
            // Nulls every object slot below the old top, then restarts the stack with input as its
            // only entry.
            case 27:
                intAux = stackTop;
                while (--intAux >= 0) {
                    objectStack[intAux] = null;
                }
                stackTop = 1;
                objectStack[0] = input;
                return 0;
            // Pushes 2 and 2 and takes their remainder, so the net effect is a single pushed 0.
            case 5:
                intAux = stackTop++;
                intStack[intAux] = 2;
                stackTop++;
                intStack[intAux + 1] = 2;
                this.stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            // Pops the top int and sets intResult to 1 when it is non-zero and to 0 when it is
            // zero; opcode 47 gives the inverse.
            case 16:
                intAux2 = --stackTop;
                intResult = intStack[intAux2] == 0 ? 0 : 1;
                return 0;
            case 36:
                intStack[stackTop++] = 2;
                this.stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            // Duplicates the top int and reduces the copy modulo 128; 200 leaves 200 and 72.
            case 35:
                intAux = stackTop - 1;
                intStack[stackTop++] = intStack[intAux];
                intStack[stackTop++] = 128;
                this.stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 15:
                intStack[stackTop++] = 2;
                return 0;
            case 6:
                intAux = stackTop - 1;
                objectStack[intAux] = null;
                this.stackTop--;
                return 0;
            case 20:
                intAux = stackTop - 1;
                intStack[stackTop++] = intStack[intAux];
                return 0;
            case 28:
                intAux = stackTop - 1;
                objectStack[stackTop++] = objectStack[intAux];
                return 0;
            case 54:
                intStack[stackTop++] = 50;
                return 0;
            // Stores the top object in slot 6 as opcode 29 does, then pushes the slot 5 register
            // into the freed position.
            case 58:
                this.stackTop--;
                objectAux = objectStack[this.stackTop];
                objectStack[this.stackTop] = null;
                objectStack[6] = objectAux;
                stackTop++;
                objectStack[stackTop - 1] = objectStack[5];

                return 0;
            // Adds the top two ints and leaves two copies of the sum.
            case 11:
                this.stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            // Reduces the top int modulo 2, then pops that result and nulls the object slot at its
            // position.
            case 44:
                intStack[stackTop++] = 2;
                this.stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                this.stackTop--;
                objectStack[this.stackTop] = null;
                return 0;
            case 24:
                intStack[stackTop++] = 27;
                return 0;
            case 34:
                intStack[stackTop++] = 13;
                return 0;
            // Pops two objects and clears both slots. intResult is set to 1 only when both are the
            // same reference, because == is used rather than equals.
            case 56:
                this.stackTop -= 2;
                objectAux = objectStack[this.stackTop];
                objectStack[this.stackTop] = null;
                objectAux2 = objectStack[this.stackTop + 1];
                objectStack[this.stackTop + 1] = null;
                intResult = objectAux == objectAux2 ? 1 : 0;
                return 0;
            case 57:
                objectStack[stackTop++] = objectStack[6];
                return 0;
            // Casts the top object to int[] and writes its length into the int slot at that
            // position, then pops the entry. Any other type throws ClassCastException, and null
            // throws NullPointerException.
            case 37:
                intAux = stackTop - 1;
                objectAux = objectStack[intAux];
                objectStack[intAux] = null;
                intStack[intAux] = ((int[]) objectAux).length;
                objectStack[--stackTop] = null;
                return 0;
            case 30:
                intStack[stackTop++] = 0;
                intStack[stackTop++] = 0;
                return 0;
            // Works like opcode 2, but reads an int at the data pointer into intResult.
            case 13:
                intAux = dataPointer;

                dataPointer = intAux + 1;
                intResult = intStack[intAux];
                return 0;
            case 17:
                stackTop++;
                objectStack[stackTop - 1] = null;
                return 0;
            case 39:
                intStack[stackTop++] = 60;
                return 0;
            // Subtracts the top int from the one below it; 10 then 3 leaves 7.
            case 31:
                this.stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                return 0;
            case 59:
                intStack[stackTop++] = 63;
                return 0;
            // Copies the top int into intResult without popping it.
            case 48:
                intAux = stackTop - 1;
                intResult = intStack[intAux];
                return 0;
            case 47:
                intAux2 = --stackTop;
                intResult = intStack[intAux2] == 0 ? 1 : 0;
                return 0;
            // Adds 103 to the top int and duplicates the sum; 5 leaves 108 and 108.
            case 51:
                this.intStack[this.stackTop++] = 103;
                this.stackTop--;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
                return 0;
            case 7:
                return 0;
            // Unknown opcodes change no state and come back as the return value. An unknown opcode
            // 0 therefore looks the same as success.
            default:
                return opcode;
        }
    }

    /**
     * Puts A in object slot 5 and B in slot 6, the fixed registers, with an empty stack and no
     * data pointer set.
     */
    public UiMessageStackMachine(Object A,Object B) {
        objectStack[5] = A;
        objectStack[6] = B;
        stackTop = 0;
        dataPointer = -1;
    }

    /**
     * Leaves slot 6 null until opcode 29 or 58 stores into it.
     */
    public UiMessageStackMachine(Object A) {
        objectStack[5] = A;
        stackTop = 0;
        dataPointer = -1;
    }
}
