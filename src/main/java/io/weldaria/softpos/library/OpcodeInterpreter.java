/*
 * Interprets a stream of opcodes, one per call to execute, over five parallel arrays of 12 slots
 * that share one stack pointer. A caller loads operand, longOperand or input before a call and
 * reads result or returnValue after it. Constructors seed slots 8 to 11 with their arguments, and
 * several opcodes copy those slots onto the stack or write back into slot 9. Opcode 1 must run
 * before opcodes 2 or 12, since it moves the read position off its start value of -1. An unknown
 * opcode changes nothing and is handed back to the caller.
 */
package io.weldaria.softpos.library;

/**
 * Small stack machine: the int, long, float, double and object stacks share one stack pointer,
 * and each call to {@link #execute(int)} runs a single opcode against them.
 */
public class OpcodeInterpreter extends Object {
    public float floatOperand;
    /**
     * Pushed onto the long stack by opcode 52.
     */
    public long longOperand;
    public float floatResult;
    public long longResult;
    /**
     * Pushed onto the object stack by opcode 3; opcode 25 puts it in slot 0 when it resets the
     * stack.
     */
    public Object input;
    /**
     * Written by opcodes 12, 15, 22, 37, 67 and 72; each write replaces the previous value.
     */
    public int result;
    /**
     * Set by opcodes 2 and 8 from an object slot, and that slot is cleared.
     */
    public Object returnValue;
    /**
     * Read by opcode 1 as the number of slots to drop, and by opcode 9 as a value to push.
     */
    public int operand;
    public double doubleOperand;
    public double doubleResult;
    /**
     * All stacks are indexed by the same pointer, so an int, a long and an object can sit at one
     * depth. Slots 8 to 11 also hold constructor arguments, and a push that reaches index 8 or
     * above overwrites them.
     */
    private final int[] intStack;
    private final long[] longStack;
    private final float[] floatStack;
    private final double[] doubleStack;
    private final Object[] objectStack;
    /**
     * Points one past the top slot. Every push is a post-increment, and every pop is a
     * pre-decrement.
     */
    private int stackPointer;
    // Read position into the stacks, set below the stack pointer by opcode 1
    private int instructionPointer;

    /**
     * The read position starts at -1, so opcodes 2 and 12 would index -1 until opcode 1 runs.
     */
    public OpcodeInterpreter(Object first) {
        this.intStack = new int[12];
        this.longStack = new long[12];
        this.floatStack = new float[12];
        this.doubleStack = new double[12];
        this.objectStack = new Object[12];
        // Opcodes 4, 41 and 73 push slot 8, so it must hold the value they expect.
        this.objectStack[8] = first;
        this.stackPointer = 0;
        this.instructionPointer = -1;
    }

    public OpcodeInterpreter(Object first, Object second) {
        this.intStack = new int[12];
        this.longStack = new long[12];
        this.floatStack = new float[12];
        this.doubleStack = new double[12];
        this.objectStack = new Object[12];
        this.objectStack[8] = first;
        // Opcodes 34 and 41 read slot 9, while opcodes 40 and 73 overwrite it.
        this.objectStack[9] = second;
        this.stackPointer = 0;
        this.instructionPointer = -1;
    }

    public OpcodeInterpreter(Object first, Object second, int flags, Object extra) {
        this.intStack = new int[12];
        this.longStack = new long[12];
        this.floatStack = new float[12];
        this.doubleStack = new double[12];
        this.objectStack = new Object[12];
        this.objectStack[8] = first;
        this.objectStack[9] = second;
        // Opcode 39 reads slot 10 for its low bit. Only this constructor sets it, so the others
        // leave it at 0.
        this.intStack[10] = flags;
        this.objectStack[11] = extra;
        this.stackPointer = 0;
        this.instructionPointer = -1;
    }

    /**
     * Runs one opcode. Returns 0 when the opcode is known, otherwise the opcode itself.
     */
    public int execute(int opcode) {
        // Opcodes 7 and 8 break out to the shared return 0 after the switch, and every other known
        // opcode returns 0 directly.
        switch(opcode) {
            // Drops operand slots and starts reading at the new top. For example, with the pointer
            // at 5 and operand 2, both pointers become 3.
            case 1: {
                this.stackPointer -= this.operand;
                this.instructionPointer = this.stackPointer;
                return 0;
            }

            // Takes the object at the read position, clears it and moves the read position up by
            // one. The stack pointer is not changed.
            case 2: {
                Object value = this.objectStack[this.instructionPointer++];
                this.objectStack[this.instructionPointer - 1] = ((Object)null);
                this.returnValue = value;
                return 0;
            }

            case 3: {
                Object[] objects = this.objectStack;
                int index = this.stackPointer++;
                objects[index] = this.input;
                return 0;
            }

            case 4: {
                Object[] objects = this.objectStack;
                objects[this.stackPointer++] = objects[8];
                return 0;
            }

            // Pushes 2 and 2, then folds them with %, so the net effect is one pushed 0, since 2 %
            // 2 = 0.
            case 5: {
                int[] ints = this.intStack;
                int index = this.stackPointer++;
                ints[index] = 2;
                this.intStack[this.stackPointer++] = 2;
                index = --this.stackPointer - 1;
                ints[index] %= this.intStack[this.stackPointer];
                return 0;
            }

            // Pops an object and nulls its slot, so the array does not keep it reachable.
            case 6: {
                --this.stackPointer;
                this.objectStack[this.stackPointer] = ((Object)null);
                return 0;
            }

            case 7: {
                break;
            }

            // Moves the top object into returnValue and clears it, but leaves the stack pointer
            // where it was.
            case 8: {
                Object value = this.objectStack[this.stackPointer - 1];
                this.objectStack[this.stackPointer - 1] = ((Object)null);
                this.returnValue = value;
                break;
            }

            case 9: {
                int[] ints = this.intStack;
                int index = this.stackPointer++;
                ints[index] = this.operand;
                return 0;
            }

            // Adds 123 to the top int by pushing the constant and folding it in. For example, 5
            // becomes 128.
            case 10: {
                int[] ints = this.intStack;
                int index = this.stackPointer++;
                ints[index] = 123;
                index = --this.stackPointer - 1;
                ints[index] += this.intStack[this.stackPointer];
                return 0;
            }

            // Duplicates the top int, because index - 1 is the old top, then pushes 128. For
            // example, [7] becomes [7, 7, 128].
            case 11: {
                int[] ints = this.intStack;
                int index = this.stackPointer++;
                ints[index] = this.intStack[this.stackPointer - 2];
                this.intStack[this.stackPointer++] = 128;
                return 0;
            }

            case 12: {
                // Reads from the frame base set by opcode 1 and advances it, so repeated calls
                // walk up the frame.
                this.result = this.intStack[this.instructionPointer++];
                return 0;
            }

            case 13: {
                // Pops the divisor and replaces the new top with the remainder. Java's % keeps the
                // sign of the dividend, so -7 % 3 gives -1.
                int index = --this.stackPointer;
                this.intStack[this.stackPointer - 1] %= this.intStack[index];
                return 0;
            }

            // Leaves top % 2 on the stack: 1 or 0 for non-negative values, and -1 for odd
            // negatives.
            case 14: {
                this.intStack[this.stackPointer++] = 2;
                int index = --this.stackPointer - 1;
                this.intStack[index] %= this.intStack[this.stackPointer];
                return 0;
            }

            case 15: {
                int index = --this.stackPointer;
                // Pops the top int into result as a flag: 1 when it is non-zero, otherwise 0.
                this.result = this.intStack[index] == 0 ? 0 : 1;
                return 0;
            }

            case 16: {
                int[] ints = this.intStack;
                int index = this.stackPointer++;
                ints[index] = 1;
                return 0;
            }

            case 17: {
                int index = --this.stackPointer;
                int[] ints = this.intStack;
                int target = this.stackPointer - 1;
                ints[target] += this.intStack[index];
                return 0;
            }

            // Java fixes the left-hand index before it evaluates the right side, so stackPointer -
            // 2 there is the old top. The net effect is to duplicate the top and reduce the copy
            // mod 128. For example, [300] becomes [300, 44].
            case 18: {
                this.intStack[this.stackPointer++] = this.intStack[this.stackPointer - 2];
                this.intStack[this.stackPointer++] = 128;
                this.intStack[--this.stackPointer - 1] %= this.intStack[this.stackPointer];
                return 0;
            }

            case 19: {
                this.intStack[this.stackPointer++] = 2;
                return 0;
            }

            case 20: {
                this.intStack[this.stackPointer++] = 12;
                return 0;
            }

            case 21: {
                this.intStack[this.stackPointer++] = 0;
                int index = --this.stackPointer - 1;
                this.intStack[index] /= this.intStack[this.stackPointer];
                return 0;
            }

            case 22: {
                // Pops the top int into result, unchanged.
                int index = --this.stackPointer;
                this.result = this.intStack[index];
                return 0;
            }

            case 23: {
                this.intStack[this.stackPointer++] = 0;
                return 0;
            }

            case 24: {
                this.intStack[this.stackPointer++] = 1;
                return 0;
            }

            case 25: {
                // Clears every object slot below the pointer, then starts a fresh stack of one
                // holding input. Int and long slots are left as they were.
                for(int i = this.stackPointer - 1; i >= 0; --i) {
                    this.objectStack[i] = ((Object)null);
                }

                this.objectStack[0] = this.input;
                this.stackPointer = 1;
                return 0;
            }

            case 26: {
                this.intStack[this.stackPointer++] = 2;
                this.intStack[this.stackPointer++] = 2;
                return 0;
            }

            case 27: {
                // Pops the divisor and applies % to the new top, then pops again and clears the
                // object slot at that depth. The pointer ends two below where it started.
                int index = --this.stackPointer;
                this.intStack[this.stackPointer - 1] %= this.intStack[index];
                this.objectStack[--this.stackPointer] = ((Object)null);
                return 0;
            }

            case 28: {
                // Adds 105 to the int under the new push and overwrites the pushed slot with the
                // sum. For example, [10] becomes [115, 115].
                this.intStack[this.stackPointer++] = 105;
                this.intStack[this.stackPointer - 2] += this.intStack[this.stackPointer - 1];
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 2];
                return 0;
            }

            case 29: {
                this.intStack[this.stackPointer++] = 128;
                return 0;
            }

            case 30: {
                this.intStack[this.stackPointer++] = 3;
                return 0;
            }

            case 31: {
                this.intStack[this.stackPointer++] = 61;
                this.intStack[this.stackPointer++] = 0;
                int[] ints = this.intStack;
                int index = --this.stackPointer - 1;
                ints[index] /= this.intStack[this.stackPointer];
                return 0;
            }

            case 32: {
                this.intStack[this.stackPointer++] = 34;
                return 0;
            }

            case 33: {
                this.intStack[this.stackPointer++] = 62;
                return 0;
            }

            case 34: {
                // Pushes the object held in slot 9.
                Object[] objects = this.objectStack;
                int index = this.stackPointer++;
                objects[index] = this.objectStack[9];
                return 0;
            }

            case 35: {
                // Adds 49 to the top int. For example, 1 becomes 50.
                this.intStack[this.stackPointer++] = 49;
                int index = --this.stackPointer - 1;
                this.intStack[index] += this.intStack[this.stackPointer];
                return 0;
            }

            case 36: {
                // Copies the top int into the next slot, duplicating it.
                int index = this.stackPointer++;
                this.intStack[index] = this.intStack[index - 1];
                return 0;
            }

            case 37: {
                int index = --this.stackPointer;
                // This is the inverse of opcode 15: result is 1 only when the popped int is 0.
                this.result = this.intStack[index] == 0 ? 1 : 0;
                return 0;
            }

            case 38: {
                // Pushes an empty object slot.
                this.objectStack[this.stackPointer++] = ((Object)null);
                return 0;
            }

            case 39: {
                // Pushes bit 0 of slot 10. With flags 6 this pushes 0, and with flags 7 it pushes
                // 1.
                int[] ints = this.intStack;
                int index = this.stackPointer++;
                ints[index] = this.intStack[10];
                this.intStack[this.stackPointer++] = 1;
                this.intStack[--this.stackPointer - 1] &= this.intStack[this.stackPointer];
                return 0;
            }

            case 40: {
                // Pops an object into slot 9 and clears the slot it came from.
                int index = --this.stackPointer;
                Object value = this.objectStack[index];
                this.objectStack[index] = ((Object)null);
                this.objectStack[9] = value;
                return 0;
            }

            case 41: {
                // Pushes slot 8 and then slot 9, so slot 9 ends on top.
                Object[] objects = this.objectStack;
                int index = this.stackPointer++;
                objects[index] = this.objectStack[8];
                this.objectStack[this.stackPointer++] = this.objectStack[9];
                return 0;
            }

            case 42: {
                // Reduces the top int mod 2 without moving the pointer, then pops once and clears
                // the object at that depth.
                int index = this.stackPointer++;
                this.intStack[index] = 2;
                this.stackPointer--;
                this.intStack[index - 1] %= this.intStack[index];
                this.objectStack[--this.stackPointer] = ((Object)null);
                return 0;
            }

            case 43: {
                // Pushes 3 and 5, then divides them. Integer division gives 3 / 5 = 0, so the net
                // effect is one pushed 0.
                this.intStack[this.stackPointer++] = 3;
                this.intStack[this.stackPointer++] = 5;
                this.intStack[--this.stackPointer - 1] /= this.intStack[this.stackPointer];
                return 0;
            }

            case 44: {
                // Same pattern as opcode 28 with 113. For example, [0] becomes [113, 113].
                this.intStack[this.stackPointer++] = 113;
                this.intStack[this.stackPointer - 2] += this.intStack[this.stackPointer - 1];
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 2];
                return 0;
            }

            case 45: {
                // Reduces the top int mod 128 in place. For example, 130 becomes 2.
                this.intStack[this.stackPointer++] = 128;
                int index = --this.stackPointer - 1;
                this.intStack[index] %= this.intStack[this.stackPointer];
                return 0;
            }

            case 46: {
                this.intStack[this.stackPointer++] = 22;
                return 0;
            }

            case 47: {
                this.intStack[this.stackPointer++] = 66;
                return 0;
            }

            case 48: {
                this.intStack[this.stackPointer++] = 30;
                return 0;
            }

            case 49: {
                this.intStack[this.stackPointer++] = 55;
                return 0;
            }

            case 50: {
                this.intStack[this.stackPointer++] = 16;
                return 0;
            }

            case 51: {
                // Uses the top three ints [a, b, s] and leaves a - (b >> s). The shift is
                // arithmetic, and Java uses only the low 5 bits of s. For example, [100, 64, 3]
                // becomes [92].
                int index = --this.stackPointer;
                this.intStack[index - 1] >>= this.intStack[index];
                index = --this.stackPointer;
                this.intStack[index - 1] -= this.intStack[index];
                return 0;
            }

            case 52: {
                // The long is stored at the shared pointer, so later int opcodes at that depth see
                // whatever int was left in that slot.
                this.longStack[this.stackPointer++] = this.longOperand;
                return 0;
            }

            case 53: {
                // Pushes two int zeros.
                this.intStack[this.stackPointer++] = 0;
                this.intStack[this.stackPointer++] = 0;
                return 0;
            }

            case 54: {
                // Pushes a long 0.
                this.longStack[this.stackPointer++] = 0L;
                return 0;
            }

            case 55: {
                // Compares the two top longs as -1, 0 or 1, stores that as an int at the lower
                // long's depth, then subtracts it from the int below. For example, ints [10] with
                // longs 3 and 8 gives -1, so the result is [11].
                int index = --this.stackPointer;
                this.intStack[index - 1] = (this.longStack[index - 1] < this.longStack[index] ? -1 : (this.longStack[index - 1] == this.longStack[index] ? 0 : 1));
                index = --this.stackPointer;
                this.intStack[index - 1] -= this.intStack[index];
                return 0;
            }

            case 56: {
                // Pops the shift count and shifts the new top right with sign extension. For
                // example, -16 >> 2 gives -4.
                int index = --this.stackPointer;
                this.intStack[index - 1] >>= this.intStack[index];
                return 0;
            }

            case 57: {
                // Pops, adds into the new top, then pushes -36.
                --this.stackPointer;
                this.intStack[this.stackPointer - 1] += this.intStack[this.stackPointer];
                this.intStack[this.stackPointer++] = -36;
                return 0;
            }

            case 58: {
                // Pushes 48 and then 0.
                this.intStack[this.stackPointer++] = 48;
                this.intStack[this.stackPointer++] = 0;
                return 0;
            }

            case 59: {
                // Pops b and leaves a - b on top.
                int index = --this.stackPointer;
                this.intStack[index - 1] -= this.intStack[index];
                return 0;
            }

            case 60: {
                // Narrows the top int to a signed 16-bit value, so 40000 becomes -25536, then
                // pushes -120.
                this.intStack[this.stackPointer - 1] = (short) this.intStack[this.stackPointer - 1];
                this.intStack[this.stackPointer++] = -120;
                return 0;
            }

            case 61: {
                // Same as opcode 51 but adds. For example, [100, 64, 3] gives 100 + 8 = 108.
                int index = --this.stackPointer;
                this.intStack[index - 1] >>= this.intStack[index];
                index = --this.stackPointer;
                this.intStack[index - 1] += this.intStack[index];
                return 0;
            }

            case 62: {
                // Narrows the top int to a signed 8-bit value. For example, 200 becomes -56.
                this.intStack[this.stackPointer - 1] = (byte) this.intStack[this.stackPointer - 1];
                return 0;
            }

            case 63: {
                this.intStack[this.stackPointer++] = 41;
                return 0;
            }

            case 64: {
                this.intStack[this.stackPointer++] = 123;
                return 0;
            }

            case 65: {
                // Adds the two top ints and pushes a copy of the sum. For example, [2, 3] becomes
                // [5, 5].
                int index = --this.stackPointer;
                this.intStack[index - 1] += this.intStack[index];
                this.intStack[this.stackPointer++] = this.intStack[index - 1];
                return 0;
            }

            case 66: {
                this.intStack[this.stackPointer++] = 80;
                return 0;
            }

            case 67: {
                // Copies the top int into result without popping it.
                this.result = this.intStack[this.stackPointer - 1];
                return 0;
            }

            case 68: {
                this.intStack[this.stackPointer++] = 73;
                return 0;
            }

            case 69: {
                // Same pattern as opcode 28 with 33. For example, [1] becomes [34, 34].
                this.intStack[this.stackPointer++] = 33;
                this.intStack[this.stackPointer - 2] += this.intStack[this.stackPointer - 1];
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 2];
                return 0;
            }

            case 70: {
                this.intStack[this.stackPointer++] = 67;
                return 0;
            }

            case 71: {
                this.intStack[this.stackPointer++] = 82;
                return 0;
            }

            case 72: {
                // Pops two objects, clears both slots and sets result to 1 only when they are the
                // same reference; equals is not called.
                int index = this.stackPointer - 2;
                this.stackPointer = index;
                Object first = this.objectStack[index];
                this.objectStack[index] = ((Object)null);
                Object second = this.objectStack[index + 1];
                this.objectStack[index + 1] = ((Object)null);
                this.result = first == second ? 1 : 0;
                return 0;
            }

            case 73: {
                // Pops an object into slot 9, then pushes slot 8 in its place.
                int index = --this.stackPointer;
                Object value = this.objectStack[index];
                this.objectStack[index] = ((Object)null);
                this.objectStack[9] = value;
                this.objectStack[this.stackPointer++] = this.objectStack[8];
                return 0;
            }

            case 74: {
                // Increments the top int and duplicates it. For example, [4] becomes [5, 5].
                this.intStack[this.stackPointer++] = 1;
                this.intStack[this.stackPointer - 2] += this.intStack[this.stackPointer - 1];
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 2];
                return 0;
            }

            case 75: {
                // Casts the top object to int[] and writes its length into the int slot at that
                // depth. A null object throws NullPointerException, and any other type throws
                // ClassCastException. The pointer then drops by one, so the length stays just
                // above the new top.
                Object array = this.objectStack[this.stackPointer - 1];
                this.objectStack[this.stackPointer - 1] = ((Object)null);
                this.intStack[this.stackPointer - 1] = ((int[])array).length;
                this.objectStack[--this.stackPointer] = ((Object)null);
                return 0;
            }

            case 76: {
                this.intStack[this.stackPointer++] = 47;
                return 0;
            }

            case 77: {
                this.intStack[this.stackPointer++] = 99;
                return 0;
            }

            case 78: {
                this.intStack[this.stackPointer++] = 11;
                return 0;
            }

            case 79: {
                this.intStack[this.stackPointer++] = 61;
                return 0;
            }

            default:
                // Unknown opcodes return their own number and leave all state untouched, so the
                // caller can tell them apart from handled ones.
                return opcode;
        }

        return 0;
    }
}
