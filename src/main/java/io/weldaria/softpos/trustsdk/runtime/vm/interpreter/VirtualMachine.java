/*
 * Executes one-byte opcodes against five stacks of nine entries each (int, long, float, double and
 * Object) that share a single stack pointer, so an int push and an object push advance the same
 * index. The caller sets operand if needed, calls execute once per instruction, and reads
 * condition or accumulator afterwards. Each case pushes a constant or a register slot, pops into
 * slot 6, 7 or 8, folds the top ints with + or %, or sets condition. Code 0x03 must run before
 * 0x04 or 0x0e, because basePointer starts at -1. Any index outside 0 to 8 throws
 * ArrayIndexOutOfBoundsException.
 */
package io.weldaria.softpos.trustsdk.runtime.vm.interpreter;

/**
 * Small stack-based interpreter. Slots 5 to 8 of the object stack double as
 * registers that several instructions read from and write to.
 */
public class VirtualMachine {

    /**
     * Read by 0x05, which pushes it, and by 0x03, which subtracts it from the stack pointer, so it
     * must be set before execute is called with those codes.
     */
    public int operand;
    /**
     * Pushed by 0x01 and 0x1b. The constructor does not assign it, so it stays null until set from
     * outside, while the constructor's input argument goes into object slot 5.
     */
    public Object input;

    /**
     * Receives the object taken by 0x04 or 0x12.
     */
    public Object accumulator;
    /**
     * 0x11, 0x14, 0x15 and 0x21 store 1 for true and 0 for false here, while 0x07 and 0x0e copy a
     * raw int.
     */
    public int condition;

    public double doubleA;
    public double doubleB;
    public float floatA;
    public float floatB;
    public long longA;
    public long longB;

    private final int[] intStack;
    private final long[] longStack;
    private final float[] floatStack;
    private final double[] doubleStack;
    private final Object[] objectStack;

    /**
     * Index of the next free entry, shared by every stack, so the top is at stackPointer - 1.
     */
    private int stackPointer;
    /**
     * Set by 0x03 and advanced by 0x04 and 0x0e, which read upward from the frame start without
     * popping.
     */
    private int basePointer;

    public VirtualMachine(Object input, Object output) {
        this.intStack = new int[9];
        this.longStack = new long[9];
        this.floatStack = new float[9];
        this.doubleStack = new double[9];
        this.objectStack = new Object[9];
        // Slots 5 and 6 are seeded here, while slots 7 and 8 stay null until 0x0a, 0x19 or 0x02
        // fill them.
        this.objectStack[5] = input;
        this.objectStack[6] = output;
        this.stackPointer = 0;
        this.basePointer = -1;
    }

    /**
     * Runs one instruction. Returns 0 when the instruction was handled,
     * otherwise the instruction itself.
     */
    public int execute(int instruction) {
        // Unlisted codes, including 0, fall to default; since default returns the code, a result
        // of 0 for code 0 looks the same as a handled instruction.
        switch (instruction) {
            case 0x01 -> {
                this.objectStack[this.stackPointer++] = this.input;
                return 0;
            }
            case 0x02 -> {
                // Clears the vacated entry so the stack keeps no stale reference, then parks the
                // value in slot 8 for a later push by 0x10.
                Object value = this.objectStack[--this.stackPointer];
                this.objectStack[this.stackPointer] = null;
                this.objectStack[8] = value;
                return 0;
            }
            case 0x1b -> {
                // clear the object stack and restart it with the input
                for (int index = this.stackPointer - 1; index >= 0; index--) {
                    this.objectStack[index] = null;
                }
                // Afterwards the stack holds one entry, the input field at index 0; entries at or
                // above the old stackPointer are not cleared.
                this.stackPointer = 1;
                this.objectStack[0] = this.input;
                return 0;
            }
            case 0x07 -> {
                // No 0/1 normalising happens here: a popped 7 leaves condition at 7.
                this.condition = this.intStack[--this.stackPointer];
                return 0;
            }
            case 0x1f -> {
                this.intStack[this.stackPointer++] = 0x11;
                return 0;
            }
            case 0x06 -> {
                this.objectStack[this.stackPointer++] = this.objectStack[5];
                return 0;
            }
            case 0x0c -> {
                this.objectStack[this.stackPointer++] = this.objectStack[7];
                return 0;
            }
            case 0x27 -> {
                this.intStack[this.stackPointer++] = 0x80;
                return 0;
            }
            case 0x29 -> {
                // Pushes 0x80 and folds it with %, so the top int becomes its remainder and the
                // depth is unchanged: 300 becomes 44, and -5 stays -5 because Java % keeps the
                // dividend's sign.
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                this.intStack[sp] = 0x80;
                this.stackPointer = sp;
                this.intStack[sp - 1] = this.intStack[sp - 1] % this.intStack[sp];
                return 0;
            }
            case 0x10 -> {
                this.objectStack[this.stackPointer++] = this.objectStack[8];
                return 0;
            }
            case 0x04 -> {
                // Takes the entry at basePointer rather than the top, clears it and moves
                // basePointer up, leaving stackPointer alone; while basePointer is still -1 this
                // throws.
                Object value = this.objectStack[this.basePointer];
                this.objectStack[this.basePointer++] = null;
                this.accumulator = value;
                return 0;
            }
            case 0x0f -> {
                // Duplicates the top object; the two entries then share one reference.
                this.objectStack[this.stackPointer] = this.objectStack[this.stackPointer - 1];
                this.stackPointer++;
                return 0;
            }
            case 0x05 -> {
                this.intStack[this.stackPointer++] = this.operand;
                return 0;
            }
            case 0x2f -> {
                this.intStack[this.stackPointer++] = 0;
                return 0;
            }
            case 0x2e -> {
                this.intStack[this.stackPointer++] = 1;
                return 0;
            }
            case 0x08 -> {
                this.objectStack[this.stackPointer++] = this.objectStack[6];
                return 0;
            }
            case 0x0a -> {
                Object value = this.objectStack[--this.stackPointer];
                this.objectStack[this.stackPointer] = null;
                this.objectStack[7] = value;
                return 0;
            }
            case 0x0b -> {
                this.objectStack[this.stackPointer++] = null;
                return 0;
            }
            case 0x09 -> {
                Object value = this.objectStack[--this.stackPointer];
                this.objectStack[this.stackPointer] = null;
                this.objectStack[6] = value;
                return 0;
            }
            case 0x1a -> {
                // Replaces the top object with slot 7, keeping the depth the same.
                this.objectStack[--this.stackPointer] = null;
                this.objectStack[this.stackPointer++] = this.objectStack[7];
                return 0;
            }
            case 0x17 -> {
                // Pushes slot 7 and then slot 6, so slot 6 ends on top; 0x22 does the same with
                // slots 5 and 6.
                this.objectStack[this.stackPointer++] = this.objectStack[7];
                this.objectStack[this.stackPointer++] = this.objectStack[6];
                return 0;
            }
            case 0x15 -> {
                Object value = this.objectStack[--this.stackPointer];
                this.objectStack[this.stackPointer] = null;
                // Pops an object and sets condition to 1 only when it is null.
                this.condition = value == null ? 1 : 0;
                return 0;
            }
            case 0x14 -> {
                int left = this.intStack[--this.stackPointer];
                // Pops an int and sets condition to 1 for any nonzero value; 0x21 is the reverse.
                this.condition = left != 0 ? 1 : 0;
                return 0;
            }
            case 0x28 -> {
                // Adds 0x63 to the top int in place, then pushes a copy of the sum, so the depth
                // grows by one: a top of 1 ends as 100, 100.
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                this.intStack[sp] = 0x63;
                this.stackPointer = sp;
                this.intStack[sp - 1] = this.intStack[sp - 1] + this.intStack[sp];
                this.stackPointer = sp + 1;
                this.intStack[sp] = this.intStack[sp - 1];
                return 0;
            }
            case 0x20 -> {
                // add, duplicate the sum, then push 0x80
                int sp = this.stackPointer;
                this.stackPointer = sp - 1;
                this.intStack[sp - 2] = this.intStack[sp - 2] + this.intStack[sp - 1];
                this.stackPointer = sp;
                this.intStack[sp - 1] = this.intStack[sp - 2];
                this.stackPointer = sp + 1;
                this.intStack[sp] = 0x80;
                return 0;
            }
            case 0x0d -> {
                // The object and the int land at adjacent indexes of different arrays, because
                // both pushes advance the one shared pointer.
                this.objectStack[this.stackPointer++] = this.objectStack[5];
                this.intStack[this.stackPointer++] = 0x01;
                return 0;
            }
            case 0x03 -> {
                // Drops both pointers by operand, marking the frame that 0x04 and 0x0e read from:
                // stackPointer 4 with operand 3 sets both to 1. An operand larger than the depth
                // makes them negative, and the next access throws.
                this.basePointer = this.stackPointer = this.stackPointer - this.operand;
                return 0;
            }
            case 0x0e -> {
                // Copies the int at basePointer into condition and advances, without popping.
                this.condition = this.intStack[this.basePointer++];
                return 0;
            }
            case 0x11 -> {
                // Pops two objects and compares them with ==, not equals, so two equal but
                // distinct strings give 0.
                int sp = this.stackPointer;
                this.stackPointer = sp - 2;
                Object left = this.objectStack[sp - 2];
                this.objectStack[sp - 2] = null;
                Object right = this.objectStack[sp - 1];
                this.objectStack[sp - 1] = null;
                this.condition = left == right ? 1 : 0;
                return 0;
            }
            case 0x13 -> {
                // duplicate the top and pop the copy into slot 6
                int sp = this.stackPointer;
                // The net depth is unchanged, and the original top stays in place.
                this.stackPointer = sp + 1;
                this.objectStack[sp] = this.objectStack[sp - 1];
                this.stackPointer = sp;
                Object value = this.objectStack[sp];
                this.objectStack[sp] = null;
                this.objectStack[6] = value;
                return 0;
            }
            case 0x12 -> {
                // Moves the top object into accumulator and clears its entry, but leaves
                // stackPointer where it was.
                Object value = this.objectStack[this.stackPointer - 1];
                this.objectStack[this.stackPointer - 1] = null;
                this.accumulator = value;
                return 0;
            }
            case 0x19 -> {
                // push slot 6, duplicate it and pop the copy into slot 7
                int sp = this.stackPointer;
                // In effect slot 6 is copied into slot 7 and also stays pushed once, so the depth
                // grows by one.
                this.stackPointer = sp + 1;
                this.objectStack[sp] = this.objectStack[6];
                this.stackPointer = sp + 2;
                this.objectStack[sp + 1] = this.objectStack[sp];
                this.stackPointer = sp + 1;
                Object value = this.objectStack[sp + 1];
                this.objectStack[sp + 1] = null;
                this.objectStack[7] = value;
                return 0;
            }
            case 0x1e -> {
                // Does nothing but still reports the instruction as handled.
                return 0;
            }
            case 0x24 -> {
                // Stores the remainder of the top two ints and then drops it too, clearing the
                // object entry at that index, so the depth falls by two. A zero divisor throws
                // ArithmeticException.
                int sp = this.stackPointer;
                this.stackPointer = sp - 1;
                this.intStack[sp - 2] = this.intStack[sp - 2] % this.intStack[sp - 1];
                this.stackPointer = sp - 2;
                this.objectStack[sp - 2] = null;
                return 0;
            }
            case 0x2a -> {
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                // The same fold as 0x29 with 2: 7 becomes 1, and -7 becomes -1.
                this.intStack[sp] = 0x02;
                this.stackPointer = sp;
                this.intStack[sp - 1] = this.intStack[sp - 1] % this.intStack[sp];
                return 0;
            }
            case 0x2d -> {
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                this.intStack[sp] = this.intStack[sp - 1];
                return 0;
            }
            case 0x21 -> {
                int left = this.intStack[--this.stackPointer];
                this.condition = left == 0 ? 1 : 0;
                return 0;
            }
            case 0x1c -> {
                this.intStack[this.stackPointer++] = 0x02;
                return 0;
            }
            case 0x22 -> {
                this.objectStack[this.stackPointer++] = this.objectStack[5];
                this.objectStack[this.stackPointer++] = this.objectStack[6];
                return 0;
            }
            case 0x23 -> {
                this.intStack[this.stackPointer++] = 0x02;
                this.intStack[this.stackPointer++] = 0x02;
                return 0;
            }
            case 0x25 -> {
                this.intStack[this.stackPointer++] = 0x4f;
                return 0;
            }
            case 0x1d -> {
                int sp = this.stackPointer;
                this.stackPointer = sp - 1;
                // Pops the divisor and leaves the remainder on top: 17, 5 becomes 2. A zero
                // divisor throws ArithmeticException.
                this.intStack[sp - 2] = this.intStack[sp - 2] % this.intStack[sp - 1];
                return 0;
            }
            case 0x16 -> {
                this.objectStack[--this.stackPointer] = null;
                return 0;
            }
            case 0x26 -> {
                // add, then duplicate the sum
                int sp = this.stackPointer;
                this.stackPointer = sp - 1;
                // The depth is unchanged: 3, 4 becomes 7, 7, and sums wrap on int overflow.
                this.intStack[sp - 2] = this.intStack[sp - 2] + this.intStack[sp - 1];
                this.stackPointer = sp;
                this.intStack[sp - 1] = this.intStack[sp - 2];
                return 0;
            }
            case 0x18 -> {
                // copy the top into slot 6, leaving it on the stack
                int sp = this.stackPointer;
                this.stackPointer = sp - 1;
                Object value = this.objectStack[sp - 1];
                this.objectStack[sp - 1] = null;
                this.objectStack[6] = value;
                this.stackPointer = sp;
                this.objectStack[sp - 1] = value;
                return 0;
            }
            case 0x2b -> {
                this.intStack[this.stackPointer++] = 0x6f;
                return 0;
            }
            case 0x2c -> {
                int sp = this.stackPointer;
                this.stackPointer = sp - 1;
                // Folds the top two ints into the lower entry and drops the upper one: 3, 4
                // becomes 7.
                this.intStack[sp - 2] = this.intStack[sp - 2] + this.intStack[sp - 1];
                return 0;
            }
            default -> {
                return instruction;
            }
        }
    }
}
