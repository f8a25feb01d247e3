/*
 * Interprets one opcode per call against parallel typed arrays that share a single stackPointer.
 * Position i of the int array and position i of the object array are the same stack slot, and each
 * opcode chooses which array it uses. A caller sets operand or inputObject, calls execute, and
 * then reads resultFlag or resultObject. Opcode 1 drops operand entries and points programCounter
 * at the lowest of them, so opcodes 2 and 16 can read them back upward, one per call. Object slot
 * 4 holds the first constructor value, which opcode 4 pushes again.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers;

/**
 * Stack-based instruction interpreter used by the reader.
 */
public class InternalReaderrestartTrx1 {

    /**
     * Each array has six slots. A push at index 6 throws ArrayIndexOutOfBoundsException, and a
     * push at index 4 or 5 overwrites the constructor values, so the working stack must stay at
     * four entries or fewer.
     */
    private final int[] intStack = new int[6];
    private final long[] longStack = new long[6];
    private final float[] floatStack = new float[6];
    private final double[] doubleStack = new double[6];
    private final Object[] objectStack = new Object[6];

    /**
     * Index of the next free slot, used by all five arrays; the live entries are 0 to stackPointer
     * - 1.
     */
    private int stackPointer;
    /**
     * Starts at -1, so it is valid only after opcode 1 sets it; opcode 2 or 16 run before that
     * would index -1 and throw.
     */
    private int programCounter;

    /**
     * Set by opcodes 6, 16, 18, 23 and 24, either as a 0/1 test result or as a raw int.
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
     * Read by opcode 1 as a count of entries to drop and by opcode 11 as a value to push.
     */
    public int operand;
    /**
     * Pushed by opcode 3, and made the only entry by opcode 29.
     */
    public Object inputObject;

    /**
     * Puts the values in the top slots, above the working area, and leaves the stack empty.
     */
    public InternalReaderrestartTrx1(Object init1, int init2) {
        objectStack[4] = init1;
        intStack[5] = init2;

        stackPointer = 0;
        programCounter = -1;
    }

    public InternalReaderrestartTrx1(Object init1, Object init2) {
        objectStack[4] = init1;
        objectStack[5] = init2;

        stackPointer = 0;
        programCounter = -1;
    }

    /******************************************************************
     * Runs one instruction; returns 0 once handled, or the opcode itself
     * when it is unknown.
     */
    public int execute(int opcode) {
        // Cases that break instead of returning still reach the final return 0, so every known
        // opcode yields 0 and only the default branch hands the opcode back.
        switch (opcode) {
            case 1:
                // Drops operand entries at once and aims programCounter at the lowest of them.
                // With stackPointer 3 and operand 2, both become 1, so the next opcode 2 or 16
                // reads slot 1 and then slot 2.
                this.programCounter = this.stackPointer -= operand;
                return 0;
            case 2:
                {
                    Object[] objects = this.objectStack;
                    int index = this.programCounter;
                    this.programCounter = index + 1;
                    Object value = objects[index];
                    // Clears the consumed slot, so the array holds no reference to the object once
                    // it is handed out.
                    objects[index] = null;
                    resultObject = value;
                    return 0;
                }
            case 3:
                this.objectStack[this.stackPointer++] = inputObject;
                return 0;
            case 4:
                {
                    Object[] objects = this.objectStack;
                    // Pushes a copy of slot 4; the constructor value itself stays where it is.
                    objects[this.stackPointer++] = objects[4];
                    return 0;
                }
            case 5:
                {
                    // duplicate the top object
                    Object[] objects = this.objectStack;
                    int sp = this.stackPointer;
                    this.stackPointer = sp + 1;
                    objects[sp] = objects[sp - 1];
                    return 0;
                }
            case 6:
                {
                    // Pops the top object and keeps only whether it was null: 1 for non-null, 0
                    // for null.
                    int top = this.stackPointer - 1;
                    this.stackPointer = top;
                    Object[] objects = this.objectStack;
                    Object value = objects[top];
                    objects[top] = null;
                    resultFlag = value == null ? 0 : 1;
                    return 0;
                }
            case 7:
                {
                    int top = --this.stackPointer;
                    this.objectStack[top] = null;
                    return 0;
                }
            case 8:
                this.intStack[this.stackPointer++] = 2;
                return 0;
            case 9:
                {
                    // push 2, take the remainder, then drop the result and clear the object slot
                    int[] ints = this.intStack;
                    int sp = this.stackPointer;
                    this.stackPointer = sp + 1;
                    ints[sp] = 2;
                    this.stackPointer = sp;
                    ints[sp - 1] = ints[sp - 1] % ints[sp];
                    int top = this.stackPointer = sp - 1;
                    this.objectStack[top] = null;
                    return 0;
                }
            case 10:
                // No-op.
                break;
            case 11:
                // Pushes operand as an int; the break leads to the same return 0 as the other
                // cases.
                this.intStack[this.stackPointer++] = operand;
                break;
            case 12:
                this.intStack[this.stackPointer++] = 93;
                return 0;
            case 13:
                {
                    // add the two top ints and duplicate the sum
                    int sp = this.stackPointer;
                    int top = sp - 1;
                    this.stackPointer = top;
                    int[] ints = this.intStack;
                    // For example, ints 5, 7 at stackPointer 2 become 12, 12, and stackPointer
                    // stays 2.
                    ints[sp - 2] = ints[sp - 2] + ints[top];
                    this.stackPointer = sp;
                    ints[top] = ints[sp - 2];
                    return 0;
                }
            case 14:
                this.intStack[this.stackPointer++] = 128;
                return 0;
            case 15:
                {
                    int sp = this.stackPointer;
                    // Pops the divisor and replaces the int below it with the remainder, so 13, 5
                    // becomes 3. The sign follows the dividend, so -7 % 5 is -2, and a zero
                    // divisor throws ArithmeticException.
                    int top = this.stackPointer = sp - 1;
                    int[] ints = this.intStack;
                    ints[sp - 2] = ints[sp - 2] % ints[top];
                    return 0;
                }
            case 16:
                // Reads the next argument slot set up by opcode 1 and advances programCounter; the
                // stack depth does not change.
                resultFlag = this.intStack[this.programCounter++];
                return 0;
            case 17:
                {
                    int[] ints = this.intStack;
                    int sp = this.stackPointer;
                    this.stackPointer = sp + 1;
                    // The 2 is written one slot above the top only as a scratch divisor, so the
                    // top becomes its value % 2 with the depth unchanged; 7 gives 1 and -7 gives
                    // -1.
                    ints[sp] = 2;
                    this.stackPointer = sp;
                    ints[sp - 1] = ints[sp - 1] % ints[sp];
                    return 0;
                }
            case 18:
                {
                    int top = --this.stackPointer;
                    // Pops an int and sets 1 when it is zero, 0 otherwise; opcode 23 is the
                    // inverse test.
                    resultFlag = this.intStack[top] != 0 ? 0 : 1;
                    return 0;
                }
            case 19:
                {
                    Object[] objects = this.objectStack;
                    int sp = this.stackPointer;
                    Object value = objects[sp - 1];
                    // Hands out the top object and clears its slot without lowering stackPointer,
                    // so that position stays counted as in use with a null in it.
                    objects[sp - 1] = null;
                    resultObject = value;
                    return 0;
                }
            case 20:
                {
                    // pushes 26 and 0, then divides by zero
                    int[] ints = this.intStack;
                    int sp = this.stackPointer;
                    int next = this.stackPointer = sp + 1;
                    ints[sp] = 26;
                    this.stackPointer = sp + 2;
                    ints[next] = 0;
                    int divisor = this.stackPointer = sp + 1;
                    ints[sp] /= ints[divisor];
                    return 0;
                }
            case 21:
                this.intStack[this.stackPointer++] = 37;
                return 0;
            case 22:
                {
                    int[] ints = this.intStack;
                    int sp = this.stackPointer;
                    this.stackPointer = sp + 1;
                    ints[sp] = 128;
                    this.stackPointer = sp;
                    // Same scratch-slot pattern as opcode 17, with 128: 300 gives 44, while -5
                    // stays -5.
                    ints[sp - 1] = ints[sp - 1] % ints[sp];
                    return 0;
                }
            case 23:
                {
                    int top = --this.stackPointer;
                    resultFlag = this.intStack[top] == 0 ? 0 : 1;
                    return 0;
                }
            case 24:
                // Pops the top int into resultFlag unchanged.
                resultFlag = this.intStack[--this.stackPointer];
                return 0;
            case 25:
                this.intStack[this.stackPointer++] = 95;
                return 0;
            case 26:
                this.intStack[this.stackPointer++] = 90;
                return 0;
            case 27:
                this.intStack[this.stackPointer++] = 0;
                return 0;
            case 28:
                this.intStack[this.stackPointer++] = 1;
                return 0;
            case 29:
                {
                    // Clears every object slot in use from the top down, then restarts the stack
                    // with inputObject as its only entry. Slots at or above the old stackPointer,
                    // including the constructor slots, are left as they were.
                    for (int index = this.stackPointer - 1; index >= 0; index--) {
                        this.objectStack[index] = null;
                    }
                    Object[] objects = this.objectStack;
                    this.stackPointer = 1;
                    objects[0] = inputObject;
                    return 0;
                }
            case 30:
                {
                    int sp = this.stackPointer;
                    int top = this.stackPointer = sp - 1;
                    int[] ints = this.intStack;
                    ints[sp - 2] = ints[sp - 2] % ints[top];
                    // After the remainder is stored, stackPointer also drops below it, so the
                    // result is discarded: 13, 5 at stackPointer 2 leaves stackPointer 0, with
                    // object slot 0 cleared.
                    int below = this.stackPointer = sp - 2;
                    this.objectStack[below] = null;
                    return 0;
                }
            case 31:
                {
                    int[] ints = this.intStack;
                    int sp = this.stackPointer;
                    this.stackPointer = sp + 1;
                    ints[sp] = 69;
                    this.stackPointer = sp;
                    // Adds 69 to the top int in place, so 10 becomes 79; overflow wraps as Java
                    // int addition does.
                    ints[sp - 1] = ints[sp - 1] + ints[sp];
                    return 0;
                }
            case 32:
                {
                    // duplicate the top int
                    int[] ints = this.intStack;
                    int sp = this.stackPointer;
                    this.stackPointer = sp + 1;
                    ints[sp] = ints[sp - 1];
                    return 0;
                }
            default:
                return opcode;
        }
        return 0;
    }
}
