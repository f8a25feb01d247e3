/*
 * Runs a small interpreter over five parallel five-slot stacks (int, long, float, double, Object)
 * that all share one stack pointer, so a push or pop on any typed stack moves the same index. A
 * caller sets the public operand and input fields, calls execute with opcodes one at a time, and
 * reads flag and result afterwards. A constructor first seeds object slot 3, and optionally int
 * slot 4, and puts the program counter at -1. Unknown opcodes come back unchanged, so a return
 * value of 0 is the only sign an opcode was handled.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers;

/**
 * Small stack machine: each opcode passed to {@link #execute(int)} works on the typed stacks.
 */
public class InternalReaderonDeclinedOutcome1 {
    /**
     * operand is read by opcodes 2 and 8; flag is written by opcodes 11, 14, 23 and 25.
     */
    public int operand, flag;
    public long auxLong, auxLong2;
    public float auxFloat, auxFloat2;
    public double auxDouble, auxDouble2;
    /**
     * input is pushed by opcode 4 and placed in slot 0 by opcode 28; result receives an object
     * taken off the stack by opcodes 3 and 15.
     */
    public Object input, result;
    /**
     * Five slots each, so pushing past index 4 throws ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[5];
    private final long[] longStack = new long[5];
    private final float[] floatStack = new float[5];
    private final double[] doubleStack = new double[5];
    private final Object[] objectStack = new Object[5];
    /**
     * programCounter is a second index into the same stacks, set by opcode 2 and advanced by
     * opcodes 3 and 11.
     */
    private int stackPointer, programCounter;

    /** Returns 0 when the opcode was handled, otherwise the opcode itself. */
    public int execute(int opcode) {
        int index1, index2;
        Object tmpObject;
        switch (opcode) {
            case 1:
                // Pushes the object the constructor stored in slot 3.
                objectStack[stackPointer++] = objectStack[3];
                return 0;
            case 2:
                // Drops operand entries and points programCounter at the new top, e.g.
                // stackPointer 4 with operand 2 leaves both at 2.
                programCounter = stackPointer -= operand;
                return 0;
            case 3:
                // Moves the object at programCounter into result, clears that slot and advances
                // the counter.
                index1 = programCounter++;
                tmpObject = objectStack[index1];
                objectStack[index1] = null;
                result = tmpObject;
                return 0;
            case 4:
                objectStack[stackPointer++] = input;
                return 0;
            case 5:
                // Pushes 2 twice and then folds them with modulo, so the net effect is one pushed
                // 0.
                index1 = stackPointer;
                stackPointer = index1 + 1;
                intStack[index1] = 2;
                stackPointer = index1 + 2;
                intStack[index1 + 1] = 2;
                stackPointer = index1 + 1;
                intStack[index1] %= intStack[index1 + 1];
                return 0;
            case 6:
                // Pops the top object and clears its slot.
                objectStack[--stackPointer] = null;
                return 0;
            case 7:
                // Falls through to the final return 0, the same outcome as a handled opcode.
                break;
            case 8:
                intStack[stackPointer++] = operand;
                break;
            case 9:
                // Adds 89 to the top int without changing the depth, e.g. 10 becomes 99.
                index1 = stackPointer;
                stackPointer = index1 + 1;
                intStack[index1] = 89;
                stackPointer = index1;
                intStack[index1 - 1] = intStack[index1 - 1] + intStack[index1];
                return 0;
            case 10:
                // Duplicates the top int and then pushes 128, raising the depth by two.
                index1 = stackPointer;
                stackPointer = index1 + 1;
                intStack[index1] = intStack[index1 - 1];
                stackPointer = index1 + 2;
                intStack[index1 + 1] = 128;
                return 0;
            case 11:
                // Copies the int at programCounter into flag and advances the counter.
                flag = intStack[programCounter++];
                return 0;
            case 12:
                // Pops the top and replaces the next entry with the remainder, e.g. 7 then 3
                // leaves 1.
                index1 = stackPointer;
                stackPointer = index1 - 1;
                intStack[index1 - 2] = intStack[index1 - 2] % intStack[index1 - 1];
                return 0;
            case 13:
                intStack[stackPointer++] = 2;
                return 0;
            case 14:
                // Pops the top and turns it into 1 for nonzero or 0 for zero.
                flag = intStack[--stackPointer] == 0 ? 0 : 1;
                return 0;
            case 15:
                // Takes the top object into result and clears its slot, but leaves stackPointer
                // unchanged.
                tmpObject = objectStack[stackPointer-1];
                objectStack[stackPointer-1] = null;
                result = tmpObject;
                return 0;
            case 16:
                intStack[stackPointer++] = 82;
                return 0;
            case 17:
                intStack[stackPointer++] = 0;
                return 0;
            case 18:
                index1 = stackPointer;
                stackPointer = index1 - 1;
                intStack[index1 - 2] = intStack[index1 - 2] / intStack[index1 - 1];
                return 0;
            case 19:
                intStack[stackPointer++] = 57;
                return 0;
            case 20:
                index1 = stackPointer;
                stackPointer = index1 - 1;
                intStack[index1 - 2] = intStack[index1 - 2] + intStack[index1 - 1];
                return 0;
            case 21:
                index1 = stackPointer;
                stackPointer = index1 + 1;
                intStack[index1] = intStack[index1 - 1];
                return 0;
            case 22:
                intStack[stackPointer++] = 128;
                return 0;
            case 23:
                // The inverse test of opcode 14: a popped zero gives flag 1.
                flag = intStack[--stackPointer] != 0 ? 0 : 1;
                return 0;
            case 24:
                // Reduces the top int to its remainder mod 2 in place, e.g. 7 becomes 1.
                index1 = stackPointer;
                stackPointer = index1 + 1;
                intStack[index1] = 2;
                stackPointer = index1;
                intStack[index1 - 1] = intStack[index1 - 1] % intStack[index1];
                return 0;
            case 25:
                flag = intStack[--stackPointer];
                return 0;
            case 26:
                intStack[stackPointer++] = 96;
                return 0;
            case 27:
                intStack[stackPointer++] = 60;
                return 0;
            case 28:
                // Clears every object slot below stackPointer, then leaves input alone at slot 0
                // with depth 1.
                for (index1 = stackPointer - 1; index1 >= 0; index1--)
                    objectStack[index1] = null;
                stackPointer = 1;
                objectStack[0] = input;
                return 0;
            case 29:
                // Reduces the top int mod 2, then pops that position and clears its object slot.
                index1 = stackPointer;
                stackPointer = index1 + 1;
                intStack[index1] = 2;
                stackPointer = index1;
                intStack[index1 - 1] = intStack[index1 - 1] % intStack[index1];
                stackPointer = index1 - 1;
                objectStack[index1 - 1] = null;
                return 0;
            case 30:
                intStack[stackPointer++] = 61;
                return 0;
            case 31:
                // Pops and adds into the entry below, pushes a copy of the sum and then 128, e.g.
                // 3,4 becomes 7,7,128.
                index1 = stackPointer;
                index2 = index1 - 1;
                stackPointer = index2;
                intStack[index1 - 2] = intStack[index1 - 2] + intStack[index2];
                stackPointer = index1;
                intStack[index2] = intStack[index1 - 2];
                stackPointer = index1 + 1;
                intStack[index1] = 128;
                return 0;
            case 32:
                intStack[stackPointer++] = 83;
                return 0;
            case 33:
                index1 = stackPointer;
                stackPointer = index1 + 1;
                intStack[index1] = 0;
                stackPointer = index1;
                intStack[index1 - 1] = intStack[index1 - 1] / intStack[index1];
                stackPointer = index1 - 1;
                objectStack[index1 - 1] = null;
                return 0;
            case 34:
                intStack[stackPointer++] = 1;
                return 0;
            case 35:
                intStack[stackPointer++] = 0;
                return 0;
            default:
                return opcode;
        }
        return 0;
    }

    /**
     * Stores the object in slot 3 and key in int slot 4; stackPointer 0 and programCounter -1 mark
     * an empty stack.
     */
    public InternalReaderonDeclinedOutcome1(Object input, int key) {
        objectStack[3] = input;
        intStack[4] = key;
        stackPointer = 0;
        programCounter = -1;
    }
    /**
     * Same setup without seeding int slot 4.
     */
    public InternalReaderonDeclinedOutcome1(Object auxObject) {
        objectStack[3] = auxObject;
        stackPointer = 0;
        programCounter = -1;
    }
}
