/*
 * Interprets single int opcodes against a six-slot int stack and a six-slot object stack that
 * share one top index, so a push or pop moves both stacks together. The constructor puts two
 * objects in object slots 4 and 5. Opcodes push those objects, the public input field or
 * constants, and arithmetic opcodes combine the top ints. Opcodes 33, 21, 17 and 15 write the
 * result field, and opcodes 11 and 4 write accumulator. Callers set operand or input before the
 * opcodes that read them, and opcode 3 must set the frame pointer before opcodes 15 or 4 use it.
 */
package io.weldaria.softpos.trustsdk.core.vm.interpreter;

/**
 * Small stack interpreter: each opcode passed to {@link #execute(int)} works on the
 * int and object stacks and the public registers.
 */
public class StackMachine {

    /**
     * Only the int and object stacks are touched by execute. Both are indexed by stackTop, so each
     * stack position has one int slot and one object slot, and a seventh push throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[6];
    private final long[] longStack = new long[6];
    private final float[] floatStack = new float[6];
    private final double[] doubleStack = new double[6];
    private final Object[] objectStack = new Object[6];

    private int stackTop;
    /**
     * Starts at -1, so it points at no valid slot until opcode 3 sets it; opcodes 15 and 4 read
     * from it and advance it by one.
     */
    private int framePointer;
    public double doubleValue;
    public Object input;
    public long longValue;
    public int operand;
    public float floatValue;
    public int result;
    public long longRegister;
    public Object accumulator;
    public double doubleRegister;
    public float floatRegister;

    public StackMachine(Object primary, Object secondary) {
        // Slots 4 and 5 are also the fifth and sixth stack positions, so a stack deeper than four
        // entries writes over these objects.
        this.objectStack[4] = primary;
        this.objectStack[5] = secondary;
        this.stackTop = 0;
        this.framePointer = -1;
    }

    /** Runs one opcode; returns 0 when it is known, otherwise the opcode itself. */
    public int execute(int opcode) {
        switch (opcode) {

            case 32:this.intStack[this.stackTop++] = 128;
                break;
            case 37:this.intStack[this.stackTop++] = 25;
                break;
            case 8:this.intStack[this.stackTop++] = 2;
                this.intStack[this.stackTop++] = 2;
                break;
            case 42:this.intStack[this.stackTop++] = 84;
                break;
            case 41:this.intStack[this.stackTop++] = 53;
                break;
            case 24:this.intStack[this.stackTop++] = 2;
                break;
            // Adds 39 to the top int and duplicates the sum. Java fixes the assignment's target
            // index before stackTop++ runs, so a top value of 10 leaves 49, 49.
            case 40:this.intStack[this.stackTop++] = 39;
                this.stackTop--;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
                this.intStack[this.stackTop] = this.intStack[this.stackTop++ - 1];
                break;
            case 34:this.intStack[this.stackTop++] = 2;
                break;
            // Duplicates the top int by the same index order: the target is the old top slot and
            // the source is the entry below it.
            case 13:this.intStack[this.stackTop] = this.intStack[this.stackTop++ - 1];
                break;
            case 12:this.intStack[this.stackTop++] = 79;
                this.stackTop--;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
                break;
            case 19:this.stackTop--;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
                break;
            case 5:this.intStack[this.stackTop++] = this.operand;
                break;
            // Pops two ints, pushes their sum, then copies it up once more, so 3, 4 becomes 7, 7.
            case 38:this.stackTop--;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
                this.stackTop++;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 2];
                break;
            case 31:this.intStack[this.stackTop++] = 83;
                this.stackTop--;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
                this.intStack[this.stackTop] = this.intStack[this.stackTop++ - 1];
                break;
            // Integer division truncates toward zero, and a zero divisor throws
            // ArithmeticException; 7, 2 leaves 3.
            case 29:this.stackTop--;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] / this.intStack[this.stackTop];
                break;
            case 28:this.intStack[this.stackTop++] = 65;
                this.intStack[this.stackTop++] = 0;
                break;
            case 26:this.objectStack[this.stackTop++] = this.objectStack[4];
                this.objectStack[this.stackTop++] = this.objectStack[5];
                break;
            case 33:this.result = this.intStack[--this.stackTop];
                break;
            // Duplicates the top int and reduces the copy modulo 128, keeping the original below
            // it: 300 becomes 300, 44. Java's remainder keeps the dividend's sign, so -5 gives -5,
            // -5.
            case 20:this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
                this.intStack[this.stackTop++] = 128;
                this.stackTop--;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] % this.intStack[this.stackTop];
                break;
            case 10:
                break;
            case 18:this.intStack[this.stackTop++] = 93;
                break;
            case 22:this.objectStack[this.stackTop++] = this.objectStack[5];
                break;
            // Logical not of the popped int: result is 1 only when it was zero, while opcode 17
            // below sets 1 for any nonzero value.
            case 21:this.result = this.intStack[--this.stackTop] != 0 ? 0 : 1;
                break;
            // Copies the top object into accumulator and clears its slot without lowering
            // stackTop.
            case 11:this.accumulator = this.objectStack[this.stackTop - 1];
                this.objectStack[this.stackTop - 1] = null;
                break;
            // Computes a remainder, then drops it too and clears the object slot at that position,
            // so two entries leave the stack and none is kept.
            case 9:this.stackTop--;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] % this.intStack[this.stackTop];
                this.stackTop--;
                this.objectStack[this.stackTop] = null;
                break;
            case 25:this.stackTop--;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] % this.intStack[this.stackTop];
                break;
            case 17:this.result = this.intStack[--this.stackTop] == 0 ? 0 : 1;
                break;
            // Replaces the top object with the secondary constructor object, keeping the depth
            // unchanged.
            case 6:this.objectStack[--this.stackTop] = null;
                this.objectStack[this.stackTop++] = this.objectStack[5];
                break;
            case 39:this.objectStack[this.stackTop++] = null;
                break;
            case 15:this.result = this.intStack[this.framePointer++];
                break;
            case 2:this.objectStack[--this.stackTop] = null;
                this.objectStack[this.stackTop++] = this.objectStack[4];
                break;
            // Drops operand entries and points framePointer at the lowest dropped one, so opcodes
            // 15 and 4 read them back in push order; at depth 5 with operand 2 both become 3.
            case 3:this.framePointer = this.stackTop -= this.operand;
                break;
            case 30:this.objectStack[--this.stackTop] = null;
                break;
            // Moves the object at the frame pointer into accumulator, clearing its slot and
            // advancing to the next one.
            case 4:Object popped = this.objectStack[this.framePointer];
                this.objectStack[this.framePointer++] = null;
                this.accumulator = popped;
                break;
            case 23:this.intStack[this.stackTop++] = 101;
                this.stackTop--;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
                break;
            case 1:this.objectStack[this.stackTop++] = this.input;
                break;
            case 16:this.intStack[this.stackTop++] = 2;
                this.stackTop--;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] % this.intStack[this.stackTop];
                break;
            case 14:this.intStack[this.stackTop++] = 128;
                this.stackTop--;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] % this.intStack[this.stackTop];
                break;
            case 7:this.objectStack[this.stackTop++] = this.objectStack[4];
                break;
            case 27:this.intStack[this.stackTop++] = 63;
                this.stackTop--;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
                this.intStack[this.stackTop] = this.intStack[this.stackTop++ - 1];
                break;
            // Clears every object slot below stackTop, then resets to a one-entry stack holding
            // input; int slots keep their values.
            case 36:for (int i = this.stackTop - 1; i >= 0; i--)
                    this.objectStack[i] = null;
                this.stackTop = 1;
                this.objectStack[0] = this.input;
                break;
            case 35:this.intStack[this.stackTop++] = 46;
                break;
            default:
                // Unknown opcodes change no state and are returned so the caller can handle them.
                return opcode;
        }
        return 0;
    }

}
