/*
 * Interprets one opcode per call against parallel typed arrays that share a single stackPointer,
 * so the int and object arrays address the same stack positions and each opcode picks the array it
 * works on. A caller sets operand or inputObject, calls execute, and then reads resultFlag or
 * resultObject. Object slots 6, 7 and 8 act as fixed storage above the stack: the constructors
 * fill them, opcode 2 rewrites slot 8, and opcodes 7, 8, 10, 13 and 34 push copies of them. Opcode
 * 3 drops operand entries and points programCounter at them, so opcodes 4 and 11 can read them
 * back one per call.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers;

/**
 * Stack-based instruction interpreter used by the reader.
 */
public class InternalReaderspinEmvListener1 {

    /**
     * Each array has nine slots, with indices 6 to 8 holding fixed objects, so the working stack
     * must stay at six entries or fewer; a push at index 9 throws ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[9];
    private final long[] longStack = new long[9];
    private final float[] floatStack = new float[9];
    private final double[] doubleStack = new double[9];
    private final Object[] objectStack = new Object[9];

    /**
     * Index of the next free slot, used by every array; the live entries are 0 to stackPointer -
     * 1.
     */
    private int stackPointer;
    /**
     * Starts at -1, so opcodes 4 and 11 are valid only after opcode 3 has set it.
     */
    private int programCounter;

    /**
     * Set by opcodes 6, 11, 12, 22 and 43, either as a 0/1 test result or as a raw int.
     */
    public int resultFlag;
    public long resultLong;
    public long auxLong;
    public float resultFloat;
    public float auxFloat;
    public double resultDouble;
    public double auxDouble;
    public Object resultObject;

    /**
     * Read by opcode 3 as a count of entries to drop and by opcode 5 as a value to push.
     */
    public int operand;
    /**
     * Pushed by opcode 1, and made the only entry by opcode 30.
     */
    public Object inputObject;

    /**
     * Fills all three fixed slots and leaves the working stack empty.
     */
    public InternalReaderspinEmvListener1(Object init1, Object init2, Object init3) {
        objectStack[6] = init1;
        objectStack[7] = init2;
        objectStack[8] = init3;

        stackPointer = 0;
        programCounter = -1;
    }

    /**
     * Leaves slot 8 null until opcode 2 stores into it, so opcode 13 pushes null before then.
     */
    public InternalReaderspinEmvListener1(Object init1, Object init2) {
        objectStack[6] = init1;
        objectStack[7] = init2;

        stackPointer = 0;
        programCounter = -1;
    }

    /******************************************************************
     * Runs one instruction; returns 0 once handled, or the opcode itself
     * when it is unknown.
     */
    public int execute(int opcode) {
        // Cases ending in break still reach the final return 0, so every known opcode yields 0 and
        // only the default branch returns the opcode.
        switch (opcode) {
            case 1:
                this.objectStack[this.stackPointer++] = inputObject;
                return 0;
            case 2:
                {
                    // store the top object into slot 8 and replace it with slot 6
                    int sp = this.stackPointer;
                    int top = sp - 1;
                    this.stackPointer = top;
                    Object[] objects = this.objectStack;
                    Object value = objects[top];
                    objects[top] = null;
                    objects[8] = value;
                    // The depth is unchanged: the pointer is lowered to take the object and then
                    // restored before slot 6 is written in its place.
                    this.stackPointer = sp;
                    objects[top] = objects[6];
                    return 0;
                }
            case 3:
                // Drops operand entries and aims programCounter at the lowest of them; with
                // stackPointer 4 and operand 3, both become 1.
                this.programCounter = this.stackPointer -= operand;
                return 0;
            case 4:
                {
                    Object[] objects = this.objectStack;
                    int index = this.programCounter;
                    this.programCounter = index + 1;
                    Object value = objects[index];
                    // Clears the consumed slot, so the array keeps no reference to the handed-out
                    // object.
                    objects[index] = null;
                    resultObject = value;
                    return 0;
                }
            case 5:
                this.intStack[this.stackPointer++] = operand;
                return 0;
            case 6:
                // Pops the top int into resultFlag unchanged.
                resultFlag = this.intStack[--this.stackPointer];
                return 0;
            case 7:
                {
                    Object[] objects = this.objectStack;
                    objects[this.stackPointer++] = objects[7];
                    return 0;
                }
            case 8:
                {
                    Object[] objects = this.objectStack;
                    objects[this.stackPointer++] = objects[6];
                    return 0;
                }
            case 9:
                // Pushes a null object, which opcode 12 can then compare by reference.
                this.objectStack[this.stackPointer++] = null;
                return 0;
            case 10:
                {
                    Object[] objects = this.objectStack;
                    int sp = this.stackPointer;
                    int next = this.stackPointer = sp + 1;
                    // Pushes the slot-6 object and then an int 1 at the next position, so the two
                    // new top entries are of different types and stackPointer rises by two.
                    objects[sp] = objects[6];
                    int[] ints = this.intStack;
                    this.stackPointer = sp + 2;
                    ints[next] = 1;
                    return 0;
                }
            case 11:
                // Reads the next argument slot set up by opcode 3 and advances programCounter
                // without changing the stack depth.
                resultFlag = this.intStack[this.programCounter++];
                return 0;
            case 12:
                {
                    // pop two objects and compare them by reference
                    int sp = this.stackPointer;
                    int below = sp - 2;
                    this.stackPointer = below;
                    Object[] objects = this.objectStack;
                    Object first = objects[below];
                    objects[below] = null;
                    Object second = objects[sp - 1];
                    objects[sp - 1] = null;
                    // For example, two pushes of slot 6 give 1, while slot 6 against a pushed null
                    // gives 0 unless slot 6 is itself null.
                    resultFlag = first != second ? 0 : 1;
                    return 0;
                }
            case 13:
                {
                    Object[] objects = this.objectStack;
                    // Pushes whatever slot 8 holds, which is null after the two-argument
                    // constructor until opcode 2 runs.
                    objects[this.stackPointer++] = objects[8];
                    return 0;
                }
            case 14:
                {
                    Object[] objects = this.objectStack;
                    int sp = this.stackPointer;
                    Object value = objects[sp - 1];
                    // Hands out the top object and clears its slot without lowering stackPointer,
                    // so the position stays in use holding null.
                    objects[sp - 1] = null;
                    resultObject = value;
                    return 0;
                }
            case 15:
                {
                    int[] ints = this.intStack;
                    int sp = this.stackPointer;
                    int next = this.stackPointer = sp + 1;
                    ints[sp] = 2;
                    this.stackPointer = sp + 2;
                    ints[next] = 2;
                    int divisor = this.stackPointer = sp + 1;
                    // The net effect is a single pushed 0, since 2 % 2 is 0; stackPointer ends one
                    // above where it started.
                    ints[sp] %= ints[divisor];
                    return 0;
                }
            case 16:
                {
                    int top = --this.stackPointer;
                    // Pops and discards the top object, clearing its slot.
                    this.objectStack[top] = null;
                    return 0;
                }
            case 17:
                this.intStack[this.stackPointer++] = 2;
                return 0;
            case 18:
                {
                    int[] ints = this.intStack;
                    int sp = this.stackPointer;
                    this.stackPointer = sp + 1;
                    ints[sp] = 2;
                    this.stackPointer = sp;
                    // The 2 sits one slot above the top only as a scratch divisor, so the top
                    // becomes its value % 2 with the depth unchanged.
                    ints[sp - 1] = ints[sp - 1] % ints[sp];
                    return 0;
                }
            case 19:
                this.intStack[this.stackPointer++] = 103;
                return 0;
            case 20:
                {
                    // add the two top ints and duplicate the sum
                    int sp = this.stackPointer;
                    int top = sp - 1;
                    this.stackPointer = top;
                    int[] ints = this.intStack;
                    // For example, 4, 9 become 13, 13.
                    ints[sp - 2] = ints[sp - 2] + ints[top];
                    this.stackPointer = sp;
                    ints[top] = ints[sp - 2];
                    return 0;
                }
            case 21:
                {
                    int[] ints = this.intStack;
                    int sp = this.stackPointer;
                    this.stackPointer = sp + 1;
                    ints[sp] = 128;
                    this.stackPointer = sp;
                    // Replaces the top with its remainder by 128: 300 gives 44, while -5 stays -5.
                    ints[sp - 1] = ints[sp - 1] % ints[sp];
                    return 0;
                }
            case 22:
                {
                    int top = --this.stackPointer;
                    // Pops an int and sets 1 when it is non-zero, 0 when it is zero.
                    resultFlag = this.intStack[top] == 0 ? 0 : 1;
                    return 0;
                }
            case 23:
                this.intStack[this.stackPointer++] = 77;
                return 0;
            case 24:
                {
                    int sp = this.stackPointer;
                    int top = sp - 1;
                    this.stackPointer = top;
                    int[] ints = this.intStack;
                    // Adds, duplicates the sum, then pushes 128: 4, 9 at stackPointer 2 become 13,
                    // 13, 128 at stackPointer 3.
                    ints[sp - 2] = ints[sp - 2] + ints[top];
                    this.stackPointer = sp;
                    ints[top] = ints[sp - 2];
                    this.stackPointer = sp + 1;
                    ints[sp] = 128;
                    return 0;
                }
            case 25:
                {
                    int sp = this.stackPointer;
                    int top = this.stackPointer = sp - 1;
                    int[] ints = this.intStack;
                    // Pops the divisor and stores the remainder below it; a zero divisor throws
                    // ArithmeticException.
                    ints[sp - 2] = ints[sp - 2] % ints[top];
                    return 0;
                }
            case 26:
                this.intStack[this.stackPointer++] = 39;
                return 0;
            case 27:
                this.intStack[this.stackPointer++] = 16;
                return 0;
            case 28:
                this.intStack[this.stackPointer++] = 84;
                return 0;
            case 29:
                this.intStack[this.stackPointer++] = 98;
                return 0;
            case 30:
                {
                    // Clears every object slot in use and restarts the stack with inputObject
                    // alone; the fixed slots 6 to 8 survive as long as stackPointer was 6 or less.
                    for (int index = this.stackPointer - 1; index >= 0; index--) {
                        this.objectStack[index] = null;
                    }
                    Object[] objects = this.objectStack;
                    this.stackPointer = 1;
                    objects[0] = inputObject;
                    return 0;
                }
            case 31:
                // No-op.
                break;
            case 32:
                {
                    int[] ints = this.intStack;
                    int sp = this.stackPointer;
                    this.stackPointer = sp + 1;
                    ints[sp] = 55;
                    this.stackPointer = sp;
                    // Adds 55 to the top int in place, so 10 becomes 65; the break still ends in
                    // return 0.
                    ints[sp - 1] = ints[sp - 1] + ints[sp];
                    break;
                }
            case 33:
                {
                    int[] ints = this.intStack;
                    int sp = this.stackPointer;
                    int next = this.stackPointer = sp + 1;
                    // Copies the top and replaces the copy with its remainder by 128, so x becomes
                    // x, x % 128; 200 becomes 200, 72, and the depth grows by one.
                    ints[sp] = ints[sp - 1];
                    this.stackPointer = sp + 2;
                    ints[next] = 128;
                    int divisor = this.stackPointer = sp + 1;
                    ints[sp] %= ints[divisor];
                    return 0;
                }
            case 34:
                {
                    Object[] objects = this.objectStack;
                    int sp = this.stackPointer;
                    int next = this.stackPointer = sp + 1;
                    // Pushes slot 6 and then slot 7, so slot 7 ends on top.
                    objects[sp] = objects[6];
                    this.stackPointer = sp + 2;
                    objects[next] = objects[7];
                    return 0;
                }
            case 35:
                {
                    int[] ints = this.intStack;
                    int sp = this.stackPointer;
                    int next = this.stackPointer = sp + 1;
                    // Pushes two 2s, raising stackPointer by two.
                    ints[sp] = 2;
                    this.stackPointer = sp + 2;
                    ints[next] = 2;
                    return 0;
                }
            case 36:
                {
                    int[] ints = this.intStack;
                    int sp = this.stackPointer;
                    this.stackPointer = sp + 1;
                    ints[sp] = 61;
                    this.stackPointer = sp;
                    // Adds 61 to the top and then duplicates it, so 10 becomes 71, 71.
                    ints[sp - 1] = ints[sp - 1] + ints[sp];
                    this.stackPointer = sp + 1;
                    ints[sp] = ints[sp - 1];
                    return 0;
                }
            case 37:
                this.intStack[this.stackPointer++] = 128;
                return 0;
            case 38:
                this.intStack[this.stackPointer++] = 79;
                return 0;
            case 39:
                this.intStack[this.stackPointer++] = 9;
                return 0;
            case 40:
                this.intStack[this.stackPointer++] = 87;
                return 0;
            case 41:
                {
                    int sp = this.stackPointer;
                    int top = this.stackPointer = sp - 1;
                    int[] ints = this.intStack;
                    // Pops the top int and adds it into the one below: 4, 9 becomes 13.
                    ints[sp - 2] = ints[sp - 2] + ints[top];
                    return 0;
                }
            case 42:
                {
                    // duplicate the top int
                    int[] ints = this.intStack;
                    int sp = this.stackPointer;
                    this.stackPointer = sp + 1;
                    ints[sp] = ints[sp - 1];
                    return 0;
                }
            case 43:
                {
                    int top = --this.stackPointer;
                    // Pops an int and sets 1 when it is zero, the inverse of opcode 22.
                    resultFlag = this.intStack[top] != 0 ? 0 : 1;
                    return 0;
                }
            default:
                return opcode;
        }
        return 0;
    }
}
