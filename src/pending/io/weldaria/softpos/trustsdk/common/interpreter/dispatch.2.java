/*
 * Runs a small opcode interpreter in which each call to execute performs one numbered step on
 * fixed eight-slot int and object stacks. A single stackPointer indexes both stacks, so an int and
 * an object can sit at the same index. The constructors place their arguments in object slots 5 to
 * 7, which later opcodes copy onto the stack or overwrite. Results go to the public intResult and
 * objectResult fields, and operands are read from the public operand field. Opcode 3 sets
 * markPointer, and opcodes 4 and 10 then read upward from that mark.
 */
package io.weldaria.softpos.trustsdk.common.interpreter;

/**
 * Small stack machine: each call to {@link #execute(int)} runs one opcode
 * against the internal stacks.
 */
public class dispatch{
    /**
     * Stores input, res and output in object slots 5, 6 and 7, separately from the public input
     * field. markPointer starts at -1, so opcode 3 must run before opcodes 4 or 10 read through
     * it.
     */
    public dispatch(Object input, Object res, Object output) {
        objectStack[5] = input;
        objectStack[6] = res;
        objectStack[7] = output;
        stackPointer = 0;
        markPointer=-1;
    }
    /**
     * The two-argument form puts output in slot 6, not slot 7, so opcodes that read slot 7 see
     * null here.
     */
    public dispatch(Object input, Object output) {
        objectStack[5] = input;
        objectStack[6] = output;
        stackPointer = 0;
        markPointer=-1;
    }

    /**
     * Returns 0 when the opcode is handled, otherwise the opcode itself. There is no case 0, so
     * execute(0) also returns 0.
     */
    public int execute(int instructionPointer){
        switch (instructionPointer){
            case 37: { // clear the object stack and push the input
                // Nulls indexes sp-1 down to 0, then leaves a depth of one holding the public
                // input field rather than slot 5.
                int index = stackPointer - 1;
                while (index >= 0) {
                    objectStack[index--] = null;
                }
                stackPointer = 1;
                objectStack[0] = input;
                return 0;
            }
            case 19: {
                // Adds the top two ints, duplicates the sum and then pushes 128. For example [5,7]
                // becomes [12,12,128].
                int top = stackPointer;
                intStack[top - 2] += intStack[--stackPointer];
                intStack[stackPointer] = intStack[top - 2];
                stackPointer = top + 1;
                intStack[top] = 128;
                return 0;
            }
            case 9: {
                int top = stackPointer++;
                objectStack[top] = objectStack[top - 1];
                return 0;
            }
            case 44: {
                intStack[stackPointer++] = 3;
                return 0;
            }
            case 42: {
                intStack[stackPointer++] = 45;
                return 0;
            }
            case 34 :{
                objectStack[--stackPointer] = null;
                return 0;
            }
            case 27: {
                intStack[stackPointer++] = 128;
                return 0;
            }
            case 40: {
                objectStack[stackPointer++] = null;
                return 0;
            }
            case 26: {
                // Pushing 3 and then stepping back leaves 3 just above the top, where it is added
                // in. The result is duplicated, so [4] becomes [7,7].
                intStack[stackPointer++] = 3;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                return 0;
            }
            case 8: {
                objectStack[stackPointer++] = objectStack[5];
                return 0;
            }
            case 1: {
                // Pushes the public input field, which neither constructor sets.
                objectStack[stackPointer++] = input;
                return 0;
            }
            case 31: {
                int top = stackPointer++;
                intStack[top] = intStack[top - 1];
                return 0;
            }
            case 11: {
                intStack[stackPointer++] = 1;
                return 0;
            }
            case 2: {
                // Pops the top object into slot 7, then pushes slot 5 in the slot just freed.
                objectStack[7] = objectStack[--stackPointer];
                objectStack[stackPointer++] = objectStack[5];
                return 0;
            }
            case 32: {
                // Pushes slot 6 and then slot 7, with slot 7 ending on top.
                int slot = stackPointer;
                stackPointer += 2;
                objectStack[slot++] = objectStack[6];
                objectStack[slot] = objectStack[7];
                return 0;
            }
            case 13: { // reference equality of the two top objects
                stackPointer = stackPointer - 2;
                // intResult is 1 when both references are identical, including when both are null.
                boolean different = (objectStack[stackPointer] != (objectStack[stackPointer + 1]));
                objectStack[stackPointer] = null;
                objectStack[stackPointer + 1] = null;
                intResult = different ? 0 : 1;
                return 0;
            }
            case 21: {
                // Pops an int and sets intResult to 1 only when it was zero.
                intResult = intStack[--stackPointer] == 0 ? 1 : 0;
                return 0;
            }
            case 14: {
                // Reads the top object and nulls it but leaves stackPointer unchanged.
                objectResult = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                return 0;
            }
            case 43: {
                intStack[stackPointer++] = 72;
                return 0;
            }
            case 16: {
                int top = stackPointer;
                // Stores the second-from-top int modulo the top one, then drops two slots and
                // nulls an object. With ints [10,3] and depth 2, index 0 becomes 1 and the depth
                // ends at 0.
                intStack[stackPointer - 2] = intStack[top - 2] % intStack[--stackPointer];
                objectStack[--stackPointer] = null;
                return 0;
            }
            case 12: {
                objectStack[stackPointer++] = objectStack[7];
                return 0;
            }
            case 25: {
                // The 2 is pushed and popped only to serve as the divisor. The top int then
                // becomes its remainder mod 2, and one slot is dropped, so [9] leaves 1 at index 0
                // with a depth of 0.
                intStack[stackPointer++] = 2;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                objectStack[--stackPointer] = null;
                return 0;
            }
            case 33: {
                int slot = stackPointer++;
                intStack[slot++] = 80;
                intStack[slot] = 0;
                intStack[slot - 1] /= intStack[slot];
                return 0;
            }
            case 20: {
                int top = stackPointer;
                // Pops the top int and replaces the one beneath it with the remainder, so [10,3]
                // becomes [1].
                intStack[stackPointer - 2] = intStack[top - 2] % intStack[--stackPointer];
                return 0;
            }
            case 24: { // LICONST_0
                intStack[stackPointer++] = 0;
                return 0;
            }
            case 18: {
                intStack[stackPointer++] = 41;
                return 0;
            }
            case 17: { // NOP
                return 0;
            }
            case 5: { // PUSH
                intStack[stackPointer++] = operand;
                return 0;
            }
            case 30: {
                // Adds 33 to the top int in place, so 10 becomes 43.
                intStack[stackPointer++] = 33;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                return 0;
            }
            case 6: {
                // Pops the top int into intResult.
                intResult = intStack[--stackPointer];
                return 0;
            }
            case 3: {
                // Drops operand slots and marks the new top, so that opcodes 4 and 10 can read the
                // dropped values from the bottom up. For example, a depth of 3 with operand 2
                // gives depth 1 and mark 1.
                markPointer = stackPointer -= operand;
                return 0;
            }
            case 4: {
                // Each call hands out the next marked object, clears its slot and moves the mark
                // up by one.
                objectResult = objectStack[markPointer];
                objectStack[markPointer++] = null;
                return 0;
            }
            case 22: {
                // Leaves the top int as its remainder mod 2 without changing the depth, so 9
                // becomes 1.
                intStack[stackPointer++] = 2;
                int divisorIndex = --stackPointer;
                intStack[divisorIndex - 1] = intStack[divisorIndex - 1] % intStack[divisorIndex];
                return 0;
            }
            case 10: {
                // Reads the next marked int and advances the mark. Unlike opcode 4, it clears
                // nothing.
                intResult = intStack[markPointer++];
                return 0;
            }
            case 28: {
                // Pops an int and sets intResult to 1 for any nonzero value.
                intResult = intStack[--stackPointer] == 0 ? 0 : 1;
                return 0;
            }
            case 39: {
                intStack[stackPointer++] = 67;
                return 0;
            }
            case 38: {
                // Pushes slot 5 and then slot 6, with slot 6 ending on top.
                int slot = stackPointer;
                stackPointer += 2;
                objectStack[slot++] = objectStack[5];
                objectStack[slot] = objectStack[6];
                return 0;
            }
            case 36: {
                intStack[stackPointer++] = 19;
                return 0;
            }
            case 35: {
                intStack[stackPointer++] = 97;
                return 0;
            }

            case 41: { // array length
                // The top object must be an int[], or the cast throws ClassCastException. Its
                // length is written to the int slot at the same index, and then the depth drops by
                // one, so the length sits just above the new top.
                Object array = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                intStack[stackPointer - 1] = ((int[]) array).length;
                objectStack[--stackPointer] = null;
                return 0;
            }
            case 7: {
                objectStack[stackPointer++] = objectStack[6];
                return 0;
            }
            case 29: {
                // Pushes two 2s, raising the depth by two.
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 2;
                return 0;
            }
            case 23: {
                intStack[stackPointer++] = 55;
                return 0;
            }
            case 15: {
                intStack[stackPointer++] = 2;
                return 0;
            }
        }
        return instructionPointer; // unknown opcode is handed back to the caller
    }

    // operands and results
    public long   longOperand;
    /**
     * Read by opcodes 5 and 3, which take it as a pushed value and as a drop count respectively.
     */
    public int    operand;
    public double doubleOperand;
    public Object input;
    public float  floatOperand;
    public double doubleResult;
    public long   longResult;
    public int    intResult;
    public float  floatResult;
    public Object	objectResult;

    // fixed stacks, size 8
    private final int    [] intStack		= new int    [8];
    private final long   [] longStack		= new long   [8];
    private final float  [] floatStack		= new float  [8];
    private final double [] doubleStack	= new double [8];
    /**
     * Holds the stack objects at indexes 0 to 4 and the constructor arguments at 5 to 7, so pushes
     * that reach index 5 replace those arguments.
     */
    private final Object [] objectStack	= new Object [8];

    private       int    stackPointer; //pointer (index) into top of current stack
    /**
     * Holds -1 until opcode 3 sets it.
     */
    private       int    markPointer; //index of the marked stack position


}
