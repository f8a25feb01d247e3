/*
 * Interprets one opcode per call of execute against five parallel typed arrays that share a single
 * stack pointer, so an int push and an object push at the same depth use the same index in
 * different arrays. The object array also serves as register storage: slots 13 and 14 hold the
 * constructor arguments, and slots 15 to 21 receive objects popped by opcodes 7 to 15, which
 * opcodes 8, 10 and 15 to 18 push back. Callers set input and frameSize before the opcodes that
 * read them, and take the outcome from result or accumulator. execute returns 0 for each handled
 * opcode, including 20 and 21, and otherwise returns the opcode it was given.
 */
package io.weldaria.softpos.trustsdk.vm.frame;

/**
 * Operand stacks and registers of a small stack machine. Each call to
 * {@link #execute(int)} performs a single instruction.
 */
public class StackFrame {
    /**
     * Int operand stack; stackPointer is the next free slot, so the top is at stackPointer - 1.
     */
    private final int[] intStack = new int[22];
    private final long[] longStack = new long[22];
    private final float[] floatStack = new float[22];
    private final double[] doubleStack = new double[22];
    /**
     * Indices below 13 form the stack and indices 13 to 21 are fixed registers, so the stack must
     * stay under 13 entries or a push overwrites the first argument.
     */
    private final Object[] objectStack = new Object[22];
    /**
     * Next free index, used by every array alike; starts at 0.
     */
    private int stackPointer;
    /**
     * Read cursor set by opcode 3; opcodes 4 and 12 read at it and then move it up by one. It
     * starts at -1, so opcode 3 must run before either of them, or the read indexes -1 and throws
     * ArrayIndexOutOfBoundsException.
     */
    private int basePointer;

    /**
     * Number of entries opcode 3 drops from the stack; opcode 21 pushes it as an int.
     */
    public int frameSize;
    /**
     * Object pushed by opcode 2 and placed at slot 0 by opcode 41.
     */
    public Object input;
    public Object result;
    /**
     * Written by opcodes 12, 26, 34 and 38.
     */
    public int accumulator;
    public long tempLong;
    public float tempFloat;
    public double tempDouble;
    public long tempLongB;
    public float tempFloatB;
    public double tempDoubleB;

    public StackFrame(Object firstArgument, Object secondArgument) {
        // These registers lie above the stack region, so the arguments survive pops and the reset
        // in opcode 41 while the stack stays below 13.
        this.objectStack[13] = firstArgument;
        this.objectStack[14] = secondArgument;
        this.stackPointer = 0;
        this.basePointer = -1;
    }

    /**
     * Runs one instruction. Returns 0 when the instruction was handled,
     * otherwise the unknown opcode.
     */
    public int execute(int opcode) {
        switch (opcode) {
            case 1:
                {
                    Object[] objects = this.objectStack;
                    objects[this.stackPointer++] = objects[14];
                    return 0;
                }
            case 2:
                this.objectStack[this.stackPointer++] = this.input;
                return 0;
            case 3:
                // Drops frameSize entries and points basePointer at the lowest one dropped, so
                // opcodes 4 and 12 then read them bottom-up; with stackPointer 5 and frameSize 2
                // both become 3. The entries keep their values until read.
                this.basePointer = this.stackPointer -= this.frameSize;
                return 0;
            case 4:
                {
                    Object[] objects = this.objectStack;
                    int base = this.basePointer;
                    this.basePointer = base + 1;
                    // The slot is cleared after reading so the array holds no reference to the
                    // returned object.
                    Object value = objects[base];
                    objects[base] = null;
                    this.result = value;
                    return 0;
                }
            case 5:
                {
                    // Pops and discards the top object.
                    int top = --this.stackPointer;
                    this.objectStack[top] = null;
                    return 0;
                }
            case 6:
                {
                    Object[] objects = this.objectStack;
                    objects[this.stackPointer++] = objects[13];
                    return 0;
                }
            case 7:
                {
                    // Opcodes 7, 9, 11 and 14 share this shape: pop the top object into one
                    // register (15, 17, 19 or 20 respectively).
                    int top = this.stackPointer - 1;
                    this.stackPointer = top;
                    Object[] objects = this.objectStack;
                    Object value = objects[top];
                    objects[top] = null;
                    objects[15] = value;
                    return 0;
                }
            case 8:
                {
                    int sp = this.stackPointer;
                    int top = sp - 1;
                    this.stackPointer = top;
                    Object[] objects = this.objectStack;
                    Object value = objects[top];
                    objects[top] = null;
                    objects[16] = value;
                    // Restoring stackPointer turns the pop into a replace: the top object moves to
                    // register 16 and register 13 takes its slot, leaving the depth unchanged.
                    // Opcode 10 does the same with register 18.
                    this.stackPointer = sp;
                    objects[top] = objects[13];
                    return 0;
                }
            case 9:
                {
                    int top = this.stackPointer - 1;
                    this.stackPointer = top;
                    Object[] objects = this.objectStack;
                    Object value = objects[top];
                    objects[top] = null;
                    objects[17] = value;
                    return 0;
                }
            case 10:
                {
                    int sp = this.stackPointer;
                    int top = sp - 1;
                    this.stackPointer = top;
                    Object[] objects = this.objectStack;
                    Object value = objects[top];
                    objects[top] = null;
                    objects[18] = value;
                    this.stackPointer = sp;
                    objects[top] = objects[13];
                    return 0;
                }
            case 11:
                {
                    int top = this.stackPointer - 1;
                    this.stackPointer = top;
                    Object[] objects = this.objectStack;
                    Object value = objects[top];
                    objects[top] = null;
                    objects[19] = value;
                    return 0;
                }
            case 12:
                // Successive calls walk the dropped int frame from basePointer toward the old top.
                this.accumulator = this.intStack[this.basePointer++];
                return 0;
            case 13:
                this.intStack[this.stackPointer++] = 0;
                return 0;
            case 14:
                {
                    int top = this.stackPointer - 1;
                    this.stackPointer = top;
                    Object[] objects = this.objectStack;
                    Object value = objects[top];
                    objects[top] = null;
                    objects[20] = value;
                    return 0;
                }
            case 15:
                {
                    int sp = this.stackPointer;
                    int top = sp - 1;
                    this.stackPointer = top;
                    Object[] objects = this.objectStack;
                    Object value = objects[top];
                    objects[top] = null;
                    // The top object moves to register 21, its slot is refilled from register 15,
                    // and register 16 is pushed above it, so the depth grows by one; with
                    // stackPointer 2 it ends at 3, holding register 15 at index 1 and register 16
                    // at index 2.
                    objects[21] = value;
                    this.stackPointer = sp;
                    objects[top] = objects[15];
                    this.stackPointer = sp + 1;
                    objects[sp] = objects[16];
                    return 0;
                }
            case 16:
                {
                    Object[] objects = this.objectStack;
                    objects[this.stackPointer++] = objects[21];
                    return 0;
                }
            case 17:
                {
                    Object[] objects = this.objectStack;
                    int sp = this.stackPointer;
                    // Pushes registers 17, 18 and 19 in that order, leaving 19 on top.
                    int second = this.stackPointer = sp + 1;
                    objects[sp] = objects[17];
                    int third = this.stackPointer = sp + 2;
                    objects[second] = objects[18];
                    this.stackPointer = sp + 3;
                    objects[third] = objects[19];
                    return 0;
                }
            case 18:
                {
                    Object[] objects = this.objectStack;
                    objects[this.stackPointer++] = objects[20];
                    return 0;
                }
            case 19:
                {
                    int[] ints = this.intStack;
                    int sp = this.stackPointer;
                    int next = this.stackPointer = sp + 1;
                    ints[sp] = 2;
                    this.stackPointer = sp + 2;
                    ints[next] = 2;
                    // Pushes 2 twice, then pops the second and stores 2 % 2 into the first, so the
                    // net effect is one int 0 pushed.
                    int divisorIndex = this.stackPointer = sp + 1;
                    ints[sp] %= ints[divisorIndex];
                    return 0;
                }
            case 20:
                // Opcodes 20 and 21 leave the switch by break and reach the final return 0, the
                // same result as the cases that return directly.
                break;
            case 21:
                this.intStack[this.stackPointer++] = this.frameSize;
                break;
            case 22:
                {
                    int[] ints = this.intStack;
                    int sp = this.stackPointer;
                    this.stackPointer = sp + 1;
                    ints[sp] = 89;
                    this.stackPointer = sp;
                    // Adds 89 to the top int in place; the 89 is written to the slot above but
                    // stackPointer is restored, so the depth is unchanged. Opcode 35 does the same
                    // with 85, and overflow wraps as Java int arithmetic does.
                    ints[sp - 1] = ints[sp - 1] + ints[sp];
                    return 0;
                }
            case 23:
                {
                    int[] ints = this.intStack;
                    int sp = this.stackPointer;
                    this.stackPointer = sp + 1;
                    // Duplicates the top int.
                    ints[sp] = ints[sp - 1];
                    return 0;
                }
            case 24:
                {
                    int[] ints = this.intStack;
                    int sp = this.stackPointer;
                    this.stackPointer = sp + 1;
                    ints[sp] = 128;
                    this.stackPointer = sp;
                    // Replaces the top int with its remainder modulo 128; Java % keeps the sign of
                    // the dividend, so 300 gives 44 and -5 stays -5. Opcode 25 does the same with
                    // 2.
                    ints[sp - 1] = ints[sp - 1] % ints[sp];
                    return 0;
                }
            case 25:
                {
                    int[] ints = this.intStack;
                    int sp = this.stackPointer;
                    this.stackPointer = sp + 1;
                    ints[sp] = 2;
                    this.stackPointer = sp;
                    ints[sp - 1] = ints[sp - 1] % ints[sp];
                    return 0;
                }
            case 26:
                {
                    int top = --this.stackPointer;
                    // Pops the top int and sets accumulator to 1 for nonzero and 0 for zero;
                    // opcode 34 inverts this.
                    this.accumulator = this.intStack[top] == 0 ? 0 : 1;
                    return 0;
                }
            case 27:
                {
                    Object[] objects = this.objectStack;
                    int sp = this.stackPointer;
                    int next = this.stackPointer = sp + 1;
                    // Pushes the first constructor argument, then the second, leaving the second
                    // on top.
                    objects[sp] = objects[13];
                    this.stackPointer = sp + 2;
                    objects[next] = objects[14];
                    return 0;
                }
            case 28:
                {
                    Object[] objects = this.objectStack;
                    int sp = this.stackPointer;
                    // Moves the top object into result and clears its slot without lowering
                    // stackPointer, so the depth still counts the now-null slot.
                    Object value = objects[sp - 1];
                    objects[sp - 1] = null;
                    this.result = value;
                    return 0;
                }
            case 29:
                this.intStack[this.stackPointer++] = 9;
                return 0;
            case 30:
                {
                    int sp = this.stackPointer;
                    int top = this.stackPointer = sp - 1;
                    int[] ints = this.intStack;
                    // Pops the top int and adds it into the one below.
                    ints[sp - 2] = ints[sp - 2] + ints[top];
                    return 0;
                }
            case 31:
                {
                    int[] ints = this.intStack;
                    int sp = this.stackPointer;
                    int next = this.stackPointer = sp + 1;
                    // Duplicates the top int and pushes 128 without reducing; following this with
                    // opcode 32 gives the same stack as opcode 36.
                    ints[sp] = ints[sp - 1];
                    this.stackPointer = sp + 2;
                    ints[next] = 128;
                    return 0;
                }
            case 32:
                {
                    int sp = this.stackPointer;
                    int top = this.stackPointer = sp - 1;
                    int[] ints = this.intStack;
                    // Pops the top int as divisor and replaces the one below with the remainder; a
                    // zero divisor throws ArithmeticException.
                    ints[sp - 2] = ints[sp - 2] % ints[top];
                    return 0;
                }
            case 33:
                this.intStack[this.stackPointer++] = 2;
                return 0;
            case 34:
                {
                    int top = --this.stackPointer;
                    this.accumulator = this.intStack[top] != 0 ? 0 : 1;
                    return 0;
                }
            case 35:
                {
                    int[] ints = this.intStack;
                    int sp = this.stackPointer;
                    this.stackPointer = sp + 1;
                    ints[sp] = 85;
                    this.stackPointer = sp;
                    ints[sp - 1] = ints[sp - 1] + ints[sp];
                    return 0;
                }
            case 36:
                {
                    int[] ints = this.intStack;
                    int sp = this.stackPointer;
                    int next = this.stackPointer = sp + 1;
                    ints[sp] = ints[sp - 1];
                    this.stackPointer = sp + 2;
                    ints[next] = 128;
                    // Equivalent to opcode 31 then 32: keeps the original and leaves above it a
                    // copy reduced modulo 128, so 300 becomes 300 under 44.
                    int divisorIndex = this.stackPointer = sp + 1;
                    ints[sp] %= ints[divisorIndex];
                    return 0;
                }
            case 37:
                this.objectStack[this.stackPointer++] = null;
                return 0;
            case 38:
                // Pops the top int into accumulator.
                this.accumulator = this.intStack[--this.stackPointer];
                return 0;
            case 39:
                this.intStack[this.stackPointer++] = 62;
                return 0;
            case 40:
                this.intStack[this.stackPointer++] = 4;
                return 0;
            case 41:
                {
                    // Reset the object stack so that it holds only the input.
                    for (int index = this.stackPointer - 1; index >= 0; index--) {
                        this.objectStack[index] = null;
                    }
                    // Only indices below the old stackPointer are cleared; registers 13 to 21 and
                    // the int stack keep their contents.
                    Object[] objects = this.objectStack;
                    this.stackPointer = 1;
                    objects[0] = this.input;
                    return 0;
                }
            default:
                // An unknown opcode changes no state.
                return opcode;
        }
        return 0;
    }
}
