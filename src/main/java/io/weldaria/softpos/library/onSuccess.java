/*
 * Interprets one opcode per call to execute by pushing constants, doing int arithmetic and moving
 * references on an 11-slot stack. A single top index addresses an int array and an object array in
 * parallel. Slots 7 to 10 double as registers that the constructors fill, so pushes must keep
 * stackTop at or below 7 to leave them intact. Results leave through the public fields intResult
 * and returnValue, while the returned int only signals whether the opcode was known. Opcode 2 must
 * run before opcodes 3 and 13, since it sets the readIndex they walk upward from.
 */
package io.weldaria.softpos.library;

/**
 * Small stack machine: each call to {@link #execute(int)} runs one opcode
 * against the int and object stacks.
 */
public class onSuccess {

    /**
     * The int and object arrays share stackTop, so an int push into slot i leaves whatever
     * reference slot i already held, and an object push leaves the old int there.
     */
    private final int[] intStack = new int[11];
    private final long[] longStack = new long[11];
    private final float[] floatStack = new float[11];
    private final double[] doubleStack = new double[11];
    /**
     * Slot 7 holds the constructor's context, slot 8 its returnValue argument, and slot 10 its
     * scratchRef; intStack[9] holds the constructor's intResult argument, which opcodes 33 and 41
     * push.
     */
    private final Object[] objectStack = new Object[11];

    /**
     * Opcode 2 drops this many slots to begin a read, and opcode 9 pushes it as an int.
     */
    public int argCount;
    /**
     * Opcodes 4 and 30 read this field, not the constructor argument of the same name, which goes
     * to objectStack[7]; until it is assigned from outside they push null.
     */
    public Object context;
    /**
     * Opcodes 13, 16, 20, 27, 52 and 56 write this field; none of the opcodes read it back.
     */
    public int intResult;
    public long scratchLong;
    public long scratchLong2;
    public float scratchFloat;
    public float floatAccumulator;
    public double scratchDoubleA;
    public double scratchDoubleB;
    /**
     * Opcodes 3 and 8 write this field, which is separate from objectStack[8], the slot that
     * opcodes 31, 35 and 36 use.
     */
    public Object returnValue;

    private int stackTop;
    /**
     * Starts at -1, so running opcode 3 or 13 before opcode 2 indexes -1 and throws
     * ArrayIndexOutOfBoundsException.
     */
    private int readIndex;

    /**
     * The register slots are set directly, and the stack starts empty below them.
     */
    public onSuccess(Object context, Object returnValue, int intResult, Object scratchRef) {
        this.objectStack[7] = context;
        this.objectStack[8] = returnValue;
        this.intStack[9] = intResult;
        this.objectStack[10] = scratchRef;
        this.stackTop = 0;
        this.readIndex = -1;
    }

    /**
     * Leaves intStack[9] at 0 and objectStack[10] at null.
     */
    public onSuccess(Object context, Object returnValue) {
        this.objectStack[7] = context;
        this.objectStack[8] = returnValue;
        this.stackTop = 0;
        this.readIndex = -1;
    }

    /**
     * Only slot 7 is filled; slot 8 stays null until opcode 35 stores into it.
     */
    public onSuccess(Object context) {
        this.objectStack[7] = context;
        this.stackTop = 0;
        this.readIndex = -1;
    }

    /**
     * Runs one opcode. Returns 0 when the opcode was handled, otherwise the
     * unknown opcode itself.
     */
    public int execute(int pc) {
        // Each handled case sets pc to 0 and loops once more, so 0 reaches the default branch and
        // returns 0; an opcode outside 1 to 63 returns itself on the first pass.
        while (true) {
            int result;

            switch (pc) {
                case 1:
                    objectStack[stackTop++] = objectStack[7];
                    pc = 0;
                    break;
                case 2:
                    // Drops argCount slots and marks the new top as the read start, for example
                    // stackTop 3 with argCount 2 leaves both stackTop and readIndex at 1.
                    readIndex = stackTop -= argCount;
                    pc = 0;
                    break;
                case 3:
                    pc = 0;
                    // The slot is cleared after the read, so each argument reference can be taken
                    // out only once.
                    returnValue = objectStack[readIndex];
                    objectStack[readIndex++] = null;
                    break;
                case 4:
                    objectStack[stackTop++] = context;
                    pc = 0;
                    break;
                case 5:
                    intStack[stackTop++] = 2;
                    intStack[stackTop++] = 2;
                    pc = 0;
                    break;
                case 6:
                    // With ints [x, 7, 2] and stackTop 3, slot 1 becomes 7 % 2 = 1, and then
                    // stackTop drops to 1 while clearing object slot 1, so the remainder stays
                    // just above the new top.
                    intStack[stackTop - 2] %= intStack[--stackTop];
                    objectStack[--stackTop] = null;
                    pc = 0;
                    break;
                case 7:
                    pc = 0;
                    break;
                case 8:
                    pc = 0;
                    returnValue = objectStack[stackTop - 1];
                    objectStack[stackTop - 1] = null;
                    break;
                case 9:
                    intStack[stackTop++] = argCount;
                    pc = 0;
                    break;
                case 10:
                    intStack[stackTop++] = 91;
                    pc = 0;
                    break;
                case 11:
                    // The sum is then duplicated, because the left index is evaluated before
                    // stackTop moves: [5, 3] becomes [8, 8] with stackTop still 2.
                    intStack[stackTop - 2] += intStack[--stackTop];
                    intStack[stackTop++] = intStack[stackTop - 2];
                    pc = 0;
                    break;
                case 12:
                    intStack[stackTop++] = 128;
                    pc = 0;
                    break;
                case 13:
                    intResult = intStack[readIndex++];
                    pc = 0;
                    break;
                case 14:
                    intStack[stackTop - 2] %= intStack[--stackTop];
                    pc = 0;
                    break;
                case 15:
                    intStack[stackTop++] = 2;
                    pc = 0;
                    break;
                case 16:
                    // Pops the value and stores 1 in intResult only when it was zero.
                    result = (intStack[--stackTop] == 0 ? 1 : 0);
                    pc = 0;
                    intResult = result;
                    break;
                case 17:
                    // The slot at stackTop holds the constant only as scratch, and stackTop does
                    // not move, so the top value simply grows by 43.
                    intStack[stackTop] = 43;
                    intStack[stackTop - 1] += intStack[stackTop];
                    pc = 0;
                    break;
                case 18:
                    // Copies the top into the next slot and reduces the copy by 128 using the slot
                    // above as scratch, so 200 becomes [200, 72]; Java's % keeps the sign, so -5
                    // gives -5.
                    intStack[stackTop] = intStack[stackTop - 1];
                    stackTop += 2;
                    intStack[stackTop - 1] = 128;
                    stackTop--;
                    intStack[stackTop - 1] %= intStack[stackTop];
                    pc = 0;
                    break;
                case 19:
                    intStack[stackTop] = 2;
                    intStack[stackTop - 1] %= intStack[stackTop];
                    pc = 0;
                    break;
                case 20:
                    // Pops the value and stores 1 in intResult when it was nonzero.
                    result = (intStack[--stackTop] != 0 ? 1 : 0);
                    pc = 0;
                    intResult = result;
                    break;
                case 21:
                    objectStack[--stackTop] = null;
                    pc = 0;
                    break;
                case 22:
                    // Adds 31 in place and then duplicates the sum, so a top of 10 becomes [41,
                    // 41].
                    intStack[stackTop] = 31;
                    intStack[stackTop - 1] += intStack[stackTop];
                    intStack[stackTop] = intStack[stackTop - 1];
                    stackTop++;
                    pc = 0;
                    break;
                case 23:
                    intStack[stackTop] = 128;
                    intStack[stackTop - 1] %= intStack[stackTop];
                    pc = 0;
                    break;
                case 24:
                    objectStack[stackTop++] = null;
                    pc = 0;
                    break;
                case 25:
                    intStack[stackTop++] = 25;
                    pc = 0;
                    break;
                case 26:
                    intStack[stackTop - 2] += intStack[--stackTop];
                    pc = 0;
                    break;
                case 27:
                    intResult = intStack[--stackTop];
                    pc = 0;
                    break;
                case 28:
                    intStack[stackTop++] = 0;
                    pc = 0;
                    break;
                case 29:
                    intStack[stackTop++] = 1;
                    pc = 0;
                    break;
                case 30:
                    // Clears every reference below the current top, then restarts the stack with
                    // the context field as its only entry.
                    for (result = stackTop - 1; result >= 0; result--)
                        objectStack[result] = null;
                    stackTop = 1;
                    objectStack[0] = context;
                    pc = 0;
                    break;
                case 31:
                    // Pushes the register reference from slot 8, not the returnValue field.
                    objectStack[stackTop++] = objectStack[8];
                    pc = 0;
                    break;
                case 32:
                    intStack[stackTop] = 7;
                    intStack[stackTop - 1] += intStack[stackTop];
                    intStack[stackTop] = intStack[stackTop - 1];
                    stackTop++;
                    pc = 0;
                    break;
                case 33:
                    // Pushes the stored int register followed by 1, in that order, for a later
                    // binary opcode such as 34.
                    intStack[stackTop++] = intStack[9];
                    intStack[stackTop++] = 1;
                    pc = 0;
                    break;
                case 34:
                    intStack[stackTop - 2] &= intStack[--stackTop];
                    pc = 0;
                    break;
                case 35:
                    // Pops a reference into register slot 8 and clears the slot it came from.
                    Object tmpRef0 = objectStack[--stackTop];
                    objectStack[stackTop] = null;
                    objectStack[8] = tmpRef0;
                    pc = 0;
                    break;
                case 36:
                    objectStack[stackTop++] = objectStack[7];
                    objectStack[stackTop++] = objectStack[8];
                    pc = 0;
                    break;
                case 37:
                    intStack[stackTop] = 27;
                    intStack[stackTop - 1] += intStack[stackTop];
                    pc = 0;
                    break;
                case 38:
                    intStack[stackTop] = intStack[stackTop - 1];
                    stackTop++;
                    pc = 0;
                    break;
                case 39:
                    Object tmpRef1 = objectStack[stackTop - 1];
                    objectStack[stackTop - 1] = null;
                    // The reference must be an int array: anything else throws ClassCastException
                    // and null throws NullPointerException; the length lands in the int slot that
                    // is then dropped below the top.
                    intStack[stackTop - 1] = ((int[]) tmpRef1).length;
                    objectStack[--stackTop] = null;
                    pc = 0;
                    break;
                case 40:
                    intStack[stackTop++] = 73;
                    pc = 0;
                    break;
                case 41:
                    intStack[stackTop++] = intStack[9];
                    pc = 0;
                    break;
                case 42:
                    intStack[stackTop++] = 15;
                    intStack[stackTop++] = 0;
                    pc = 0;
                    break;
                case 43:
                    intStack[stackTop] = 20;
                    intStack[stackTop - 1] += intStack[stackTop];
                    pc = 0;
                    break;
                case 44:
                    intStack[stackTop++] = 6;
                    pc = 0;
                    break;
                case 45:
                    // Arithmetic shift, so the sign is kept, and Java uses only the low five bits
                    // of the count, so a count of 33 shifts by 1.
                    intStack[stackTop - 2] >>= intStack[--stackTop];
                    pc = 0;
                    break;
                case 46:
                    // Subtracts the top from the one below it, then pushes 118.
                    intStack[stackTop - 2] -= intStack[--stackTop];
                    intStack[stackTop++] = 118;
                    pc = 0;
                    break;
                case 47:
                    intStack[stackTop++] = 0;
                    intStack[stackTop++] = 0;
                    intStack[stackTop++] = 0;
                    pc = 0;
                    break;
                case 48:
                    // Narrows to a signed byte, so 200 becomes -56 and 300 becomes 44.
                    intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
                    pc = 0;
                    break;
                case 49:
                    intStack[stackTop++] = 41;
                    pc = 0;
                    break;
                case 50:
                    intStack[stackTop] = 95;
                    intStack[stackTop - 1] += intStack[stackTop];
                    intStack[stackTop] = intStack[stackTop - 1];
                    stackTop++;
                    pc = 0;
                    break;
                case 51:
                    objectStack[stackTop++] = null;
                    Object tmpRef2 = objectStack[stackTop - 1];
                    objectStack[stackTop - 1] = null;
                    intStack[stackTop - 1] = ((int[]) tmpRef2).length;
                    objectStack[--stackTop] = null;
                    pc = 0;
                    break;
                case 52:
                    pc = 0;
                    // Copies the top into intResult without popping it.
                    intResult = intStack[stackTop - 1];
                    break;
                case 53:
                    intStack[stackTop] = 87;
                    intStack[stackTop - 1] += intStack[stackTop];
                    pc = 0;
                    break;
                case 54:
                    // Duplicates the top and pushes 128, leaving a divisor ready for opcode 14's
                    // remainder.
                    intStack[stackTop] = intStack[stackTop - 1];
                    stackTop++;
                    intStack[stackTop++] = 128;
                    pc = 0;
                    break;
                case 55:
                    intStack[stackTop] = 81;
                    intStack[stackTop - 1] += intStack[stackTop];
                    intStack[stackTop] = intStack[stackTop - 1];
                    stackTop++;
                    pc = 0;
                    break;
                case 56:
                    Object tmpRef3 = objectStack[--stackTop];
                    objectStack[stackTop] = null;
                    Object tmpRef4 = objectStack[--stackTop];
                    objectStack[stackTop] = null;
                    // Compares references by identity, so two distinct but equal objects give 0.
                    result = (tmpRef3 == tmpRef4 ? 1 : 0);
                    pc = 0;
                    intResult = result;
                    break;
                case 57:
                    intStack[stackTop++] = 33;
                    pc = 0;
                    break;
                case 58:
                    intStack[stackTop++] = 103;
                    pc = 0;
                    break;
                case 59:
                    intStack[stackTop++] = 37;
                    pc = 0;
                    break;
                case 60:
                    intStack[stackTop++] = 0;
                    pc = 0;
                    break;
                case 61:
                    // Integer division truncates toward zero, so -7 / 2 gives -3, and a zero
                    // divisor throws ArithmeticException.
                    intStack[stackTop - 2] /= intStack[--stackTop];
                    pc = 0;
                    break;
                case 62:
                    intStack[stackTop++] = 58;
                    pc = 0;
                    break;
                case 63:
                    intStack[stackTop++] = 16;
                    pc = 0;
                    break;
                default:
                    return pc;
            }
        }
    }
}
