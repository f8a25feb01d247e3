/*
 * Runs one opcode per call over five parallel typed arrays that share a single stack pointer, so a
 * value pushed as an int and then converted reads and writes the same index in the float or double
 * array. Indices 8 and up act as locals: the constructors seed object slots 8 to 10 and int slots
 * 9 and 10, while opcodes keep a double array in object slot 11, an object in slot 12, a counter
 * in int slot 13, a half value in int slot 14 and a float in float slot 15. Callers set argCount,
 * floatConstant, doubleConstant and input, issue execute calls in order, and read condition,
 * result and doubleResult back. Branching is up to the caller, which reads condition after the
 * compare opcodes. Opcode 28 must run before 29, 48 and 62, because those read at programCounter,
 * which starts at -1.
 */
package io.weldaria.softpos.kernelsdk.utils;

/**
 * Small stack machine: each call to {@link #execute(int)} runs one opcode against
 * typed value stacks. Slots 8 to 15 of the stacks hold locals rather than stack entries.
 */
public class CardOption {
    /**
     * Number of trailing stack entries that opcode 28 drops from the stack, and the value opcode
     * 44 pushes.
     */
    public int argCount;
    /**
     * Set to 0 or 1 by opcodes 10, 18, 21, 49 and 51, and to a raw stack value by 48 and 56;
     * opcodes only write it and never read it.
     */
    public int condition;
    /**
     * Filled by opcodes 38 and 62, which also clear the object slot they take it from.
     */
    public Object result;
    public long longValue;
    /**
     * Pushed by opcode 16 and compared with other floats by opcodes 17 and 20.
     */
    public float floatConstant;
    public float scratchFloat;
    /**
     * Pushed by opcode 23 and used as a factor by opcode 24.
     */
    public double doubleConstant;
    /**
     * Written by opcode 29 from the double slot at programCounter.
     */
    public double doubleResult;
    /**
     * Index 0 to 7 is the working stack and 8 to 15 hold locals, so the stack depth has to stay
     * below 8, or pushes overwrite the locals.
     */
    private final int[] intStack = new int[16];
    public long scratchLong;
    private final long[] longStack = new long[16];
    private final float[] floatStack = new float[16];
    private final double[] doubleStack = new double[16];
    /**
     * Pushed by opcode 63 and left as the only stack entry by opcode 74.
     */
    public Object input;
    private final Object[] objectStack = new Object[16];
    /**
     * Index of the next free slot, shared by all five arrays; a pop below zero gives a negative
     * index and an ArrayIndexOutOfBoundsException.
     */
    private int stackTop;
    /**
     * Stays at -1 until opcode 28 runs; after that, opcodes 29, 48 and 62 each read one slot and
     * step it forward.
     */
    private int programCounter;

    /**
     * Keeps source and the two ints in the local slots, where opcodes 60, 1 and 25 push them from.
     */
    public CardOption(Object source, int first, int second) {
        this.objectStack[8] = source;
        this.intStack[9] = first;
        this.intStack[10] = second;
        this.stackTop = 0;
        this.programCounter = -1;
    }

    /**
     * Leaves int slots 9 and 10 at zero, so with this constructor opcodes 1 and 25 push 0.
     */
    public CardOption(Object first, Object second, Object third) {
        this.objectStack[8] = first;
        this.objectStack[9] = second;
        this.objectStack[10] = third;
        this.stackTop = 0;
        this.programCounter = -1;
    }

    /**
     * Runs a single opcode. Returns 0 when the opcode was handled, otherwise the opcode itself.
     */
    public int execute(int opcode) {
        int[] ints;
        switch (opcode) {
            // Pushes the first int argument from local slot 9.
            case 1:
                ints = this.intStack;
                ints[this.stackTop++] = ints[9];
                return 0;
            // Takes the int on top as a length, moves a new double array of that length into local
            // 11, and puts int local 9 where the length was, so the depth stays the same. Example:
            // with [4] on top, local 11 becomes a double[4] and the top becomes the first
            // argument.
            case 2: {
                ints = this.intStack;
                int top = this.stackTop;
                this.objectStack[top - 1] = new double[ints[top - 1]];
                this.stackTop = top - 1;
                Object array = this.objectStack[top - 1];
                this.objectStack[top - 1] = null;
                this.objectStack[11] = array;
                this.stackTop = top;
                this.intStack[top - 1] = this.intStack[9];
                return 0;
            }
            // Swaps the length on top for a short array in the object slot at the same index,
            // without changing the depth; a negative length throws NegativeArraySizeException.
            case 3: {
                ints = this.intStack;
                int top = this.stackTop;
                this.objectStack[top - 1] = new short[ints[top - 1]];
                return 0;
            }
            // Pops an object into local 12 and clears its stack slot.
            case 4: {
                int top = --this.stackTop;
                Object value = this.objectStack[top];
                this.objectStack[top] = null;
                this.objectStack[12] = value;
                return 0;
            }
            case 5:
                ints = this.intStack;
                ints[this.stackTop++] = 0;
                return 0;
            // Pops the int on top into the counter local 13, which opcodes 8, 11, 22, 31 and 36
            // use.
            case 6: {
                ints = this.intStack;
                int top = --this.stackTop;
                ints[13] = ints[top];
                return 0;
            }
            // Halves the top int with truncating division, stores it in local 14 and pops it.
            // Example: 7 gives 3, and -7 gives -3.
            case 7: {
                ints = this.intStack;
                int top = this.stackTop;
                this.stackTop++;
                ints[top] = 2;
                this.stackTop = top;
                ints[top - 1] /= ints[top];
                this.stackTop = top - 1;
                ints[14] = ints[top - 1];
                return 0;
            }
            case 8:
                ints = this.intStack;
                ints[this.stackTop++] = ints[13];
                return 0;
            case 9:
                ints = this.intStack;
                ints[this.stackTop++] = ints[14];
                return 0;
            // Pops two ints and sets condition to 1 when the lower one is smaller. Example: [2, 5]
            // gives 1, [5, 5] gives 0.
            case 10: {
                ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top - 2;
                this.condition = ints[top - 2] < ints[top - 1] ? 1 : 0;
                return 0;
            }
            // Pushes the counter as a float (its int slot holds the same value) and then pushes
            // int local 9 above it, which is the layout opcode 13 divides with.
            case 11: {
                ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints[top] = ints[13];
                this.floatStack[top] = ints[top];
                this.stackTop = top + 2;
                ints[top + 1] = ints[9];
                return 0;
            }
            case 12:
                ints = this.intStack;
                ints[this.stackTop++] = 2;
                return 0;
            // Expects [float, a, b], divides a by b as integers, and then divides the float by
            // that quotient, leaving one entry. Example: 6.0 with 10 and 2 gives 6.0 / 5.0 = 1.2,
            // while 5 and 2 first give 2, so 6.0 / 2.0 = 3.0.
            case 13: {
                ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top - 1;
                ints[top - 2] /= ints[top - 1];
                this.floatStack[top - 2] = (float) ints[top - 2];
                this.stackTop = top - 2;
                this.floatStack[top - 3] /= this.floatStack[top - 2];
                return 0;
            }
            // Copies the top float into a new slot above it.
            case 14: {
                int top = this.stackTop++;
                this.floatStack[top] = this.floatStack[top - 1];
                return 0;
            }
            // Pops the top float into float local 15, which opcode 19 pushes back.
            case 15: {
                int top = --this.stackTop;
                this.floatStack[15] = this.floatStack[top];
                return 0;
            }
            case 16:
                this.floatStack[this.stackTop++] = this.floatConstant;
                return 0;
            // Pops one slot and replaces the two compared floats with -1, 0 or 1 in the int array.
            // Followed by 18, condition is 1 when left is not below right, or when either is NaN.
            case 17: {
                ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top - 1;
                float left = this.floatStack[top - 2];
                float right = this.floatStack[top - 1];
                // NaN compares as greater
                ints[top - 2] = left < right ? -1 : (left == right ? 0 : 1);
                return 0;
            }
            // Pops an int and sets condition to 1 unless it is negative.
            case 18: {
                ints = this.intStack;
                int top = --this.stackTop;
                this.condition = ints[top] < 0 ? 0 : 1;
                return 0;
            }
            case 19:
                this.floatStack[this.stackTop++] = this.floatStack[15];
                return 0;
            // Same layout as opcode 17, but followed by 21 it sets condition to 1 only when left
            // is strictly greater, so NaN gives 0.
            case 20: {
                ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top - 1;
                float left = this.floatStack[top - 2];
                float right = this.floatStack[top - 1];
                // NaN compares as less
                ints[top - 2] = left > right ? 1 : (left == right ? 0 : -1);
                return 0;
            }
            // Pops an int and sets condition to 1 only when it is positive.
            case 21: {
                ints = this.intStack;
                int top = --this.stackTop;
                this.condition = ints[top] <= 0 ? 0 : 1;
                return 0;
            }
            // Pushes the double array from local 11 and the counter, which is the array and index
            // layout that opcode 30 stores into once a double is pushed on top.
            case 22: {
                ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.objectStack[top] = this.objectStack[11];
                this.stackTop = top + 2;
                ints[top + 1] = ints[13];
                return 0;
            }
            case 23:
                this.doubleStack[this.stackTop++] = this.doubleConstant;
                return 0;
            // Turns the top int into a double, pops it and multiplies the double below by it.
            // Example: [2.5, 4] becomes [10.0].
            case 24: {
                ints = this.intStack;
                int top = this.stackTop - 1;
                this.doubleStack[top] = ints[top];
                top = --this.stackTop;
                this.doubleStack[top - 1] *= this.doubleStack[top];
                return 0;
            }
            case 25:
                ints = this.intStack;
                ints[this.stackTop++] = ints[10];
                return 0;
            // Widens the top int to a double in place without changing the depth.
            case 26: {
                ints = this.intStack;
                int top = this.stackTop - 1;
                this.doubleStack[top] = ints[top];
                return 0;
            }
            case 27: {
                int top = --this.stackTop;
                this.doubleStack[top - 1] /= this.doubleStack[top];
                return 0;
            }
            // Drops argCount entries without clearing them and points programCounter at the first
            // one dropped. Example: depth 5 with argCount 2 sets both to 3.
            case 28:
                this.programCounter = this.stackTop -= this.argCount;
                return 0;
            // Reads the double slot at programCounter and steps it, so repeated calls walk upward
            // over the dropped entries.
            case 29:
                this.doubleResult = this.doubleStack[this.programCounter++];
                return 0;
            // Pops array, index and double and stores the double in the array, clearing the
            // array's object slot; a bad index throws ArrayIndexOutOfBoundsException.
            case 30: {
                ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top - 3;
                Object array = this.objectStack[top - 3];
                this.objectStack[top - 3] = null;
                ((double[]) array)[ints[top - 2]] = this.doubleStack[top - 1];
                return 0;
            }
            // Pushes three entries: object local 12, the counter, and the double array from local
            // 11.
            case 31: {
                ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.objectStack[top] = this.objectStack[12];
                this.stackTop = top + 2;
                ints[top + 1] = ints[13];
                this.stackTop = top + 3;
                this.objectStack[top + 2] = this.objectStack[11];
                return 0;
            }
            // Reads the array from the object slot under the top and the index from the top int,
            // pops one, and puts the loaded double where the array was.
            case 32: {
                ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top - 1;
                Object array = this.objectStack[top - 2];
                this.objectStack[top - 2] = null;
                this.doubleStack[top - 2] = ((double[]) array)[ints[top - 1]];
                return 0;
            }
            // Pops the top double and multiplies the one below by it.
            case 33: {
                int top = --this.stackTop - 1;
                this.doubleStack[top] *= this.doubleStack[top + 1];
                return 0;
            }
            // Narrows the top double to int in place with Java's cast rules: it truncates toward
            // zero, NaN gives 0, and values beyond the int range clamp to its limits.
            case 34: {
                ints = this.intStack;
                int top = this.stackTop - 1;
                ints[top] = (int) this.doubleStack[top];
                return 0;
            }
            // Pops array, index and value and stores the value narrowed to short. Example: 70000
            // is stored as 4464, the low 16 bits.
            case 35: {
                ints = this.intStack;
                int top = this.stackTop;
                ints[top - 1] = (short) ints[top - 1];
                this.stackTop = top - 3;
                Object array = this.objectStack[top - 3];
                this.objectStack[top - 3] = null;
                ((short[]) array)[ints[top - 2]] = (short) ints[top - 1];
                return 0;
            }
            // Increments the counter local 13 in place without touching the stack.
            case 36:
                ints = this.intStack;
                ints[13]++;
                return 0;
            case 37:
                this.objectStack[this.stackTop++] = this.objectStack[12];
                return 0;
            // Copies the top object into result and clears the slot, but leaves stackTop where it
            // was.
            case 38: {
                int top = this.stackTop;
                Object value = this.objectStack[top - 1];
                this.objectStack[top - 1] = null;
                this.result = value;
                return 0;
            }
            // Replaces the top int with its remainder by 2, which keeps the sign of the dividend:
            // -3 gives -1.
            case 39: {
                ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints[top] = 2;
                this.stackTop = top;
                ints[top - 1] %= ints[top];
                return 0;
            }
            // Pops an object and clears its slot so the array does not keep holding it.
            case 40: {
                int top = --this.stackTop;
                this.objectStack[top] = null;
                return 0;
            }
            // Computes the top int modulo 2 in place, then pops that entry and clears its object
            // slot, leaving the remainder past the new top.
            case 41: {
                ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints[top] = 2;
                this.stackTop = top;
                ints[top - 1] %= ints[top];
                this.stackTop = top - 1;
                this.objectStack[top - 1] = null;
                return 0;
            }
            case 42: {
                ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints[top] = 2;
                this.stackTop = top + 2;
                ints[top + 1] = 2;
                return 0;
            }
            // Pops the divisor and replaces the entry below with the remainder; a zero divisor
            // throws ArithmeticException.
            case 43: {
                ints = this.intStack;
                int top = this.stackTop;
                top--;
                ints[top - 1] %= ints[top];
                this.stackTop = top;
                return 0;
            }
            case 44:
                ints = this.intStack;
                ints[this.stackTop++] = this.argCount;
                return 0;
            case 45:
                ints = this.intStack;
                ints[this.stackTop++] = 15;
                return 0;
            // Pops the top int and adds it to the one below, wrapping on overflow.
            case 46: {
                ints = this.intStack;
                int top = this.stackTop;
                top--;
                ints[top - 1] += ints[top];
                this.stackTop = top;
                return 0;
            }
            // Duplicates the top int and pushes 128 above the copy; a following opcode 43 then
            // reduces the copy modulo 128.
            case 47: {
                ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints[top] = ints[top - 1];
                this.stackTop = top + 2;
                ints[top + 1] = 128;
                return 0;
            }
            // Reads the int slot at programCounter and steps it, like opcode 29 does for doubles.
            case 48:
                ints = this.intStack;
                this.condition = ints[this.programCounter++];
                return 0;
            // Pops an int and sets condition to 1 when it is nonzero.
            case 49: {
                ints = this.intStack;
                int top = --this.stackTop;
                this.condition = ints[top] == 0 ? 0 : 1;
                return 0;
            }
            case 50:
                ints = this.intStack;
                ints[this.stackTop++] = 93;
                return 0;
            // Pops an int and sets condition to 1 when it is zero, the reverse of opcode 49.
            case 51: {
                ints = this.intStack;
                int top = --this.stackTop;
                this.condition = ints[top] != 0 ? 0 : 1;
                return 0;
            }
            // Adds 61 to the top int and pushes a copy of the sum. Example: [10] becomes [71, 71].
            case 52: {
                ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints[top] = 61;
                this.stackTop = top;
                ints[top - 1] += ints[top];
                this.stackTop = top + 1;
                ints[top] = ints[top - 1];
                return 0;
            }
            case 53:
                ints = this.intStack;
                ints[this.stackTop++] = 128;
                return 0;
            // Pushes 4 and then 3, so 3 ends up on top.
            case 54: {
                ints = this.intStack;
                int top = this.stackTop++;
                ints[top] = 4;
                top = this.stackTop++;
                ints[top] = 3;
                return 0;
            }
            // Divides the entry under the top by the top, then drops both and clears the object
            // slot of the lower one, leaving the quotient past the new top.
            case 55: {
                ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top - 1;
                ints[top - 2] /= ints[top - 1];
                this.stackTop = top - 2;
                this.objectStack[top - 2] = null;
                return 0;
            }
            // Pops the top int into condition without turning it into 0 or 1.
            case 56:
                ints = this.intStack;
                this.condition = ints[--this.stackTop];
                return 0;
            case 57:
                ints = this.intStack;
                ints[this.stackTop++] = 66;
                return 0;
            case 58:
                ints = this.intStack;
                ints[this.stackTop++] = 47;
                return 0;
            case 59:
                ints = this.intStack;
                ints[this.stackTop++] = 1;
                return 0;
            case 60:
                this.objectStack[this.stackTop++] = this.objectStack[8];
                return 0;
            case 61:
                this.objectStack[this.stackTop++] = this.objectStack[9];
                return 0;
            // Takes the object at programCounter into result, clears the slot and steps
            // programCounter.
            case 62: {
                int index = this.programCounter++;
                this.result = this.objectStack[index];
                this.objectStack[index] = null;
                return 0;
            }
            case 63:
                this.objectStack[this.stackTop++] = this.input;
                return 0;
            case 64:
                this.objectStack[this.stackTop++] = this.objectStack[10];
                return 0;
            // No-op that reaches the shared return 0 at the end of the method.
            case 65:
                break;
            // Adds 81 to the top int and pushes a copy; like opcode 65, it exits through the
            // shared return 0.
            case 66: {
                ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints[top] = 81;
                this.stackTop = top;
                ints[top - 1] += ints[top];
                this.stackTop = top + 1;
                ints[top] = ints[top - 1];
                break;
            }
            // Reduces the top int modulo 128 in place. Example: 300 gives 44, and -5 stays -5.
            case 67: {
                ints = this.intStack;
                int top = this.stackTop;
                this.stackTop++;
                ints[top] = 128;
                this.stackTop = top;
                ints[top - 1] %= ints[top];
                return 0;
            }
            case 68:
                ints = this.intStack;
                ints[this.stackTop++] = 34;
                return 0;
            case 69: {
                ints = this.intStack;
                int top = this.stackTop;
                this.stackTop++;
                ints[top] = 0;
                this.stackTop = top;
                ints[top - 1] /= ints[top];
                return 0;
            }
            // Adds 85 to the top int in place, wrapping past Integer.MAX_VALUE.
            case 70: {
                ints = this.intStack;
                int top = this.stackTop;
                this.stackTop++;
                ints[top] = 85;
                this.stackTop = top;
                ints[top - 1] += ints[top];
                return 0;
            }
            // Pushes a copy of the top int and reduces only that copy modulo 128. Example: [300]
            // becomes [300, 44].
            case 71: {
                ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints[top] = ints[top - 1];
                this.stackTop = top + 2;
                ints[top + 1] = 128;
                this.stackTop = top + 1;
                ints[top] %= ints[top + 1];
                return 0;
            }
            case 72:
                ints = this.intStack;
                ints[this.stackTop++] = 13;
                return 0;
            case 73:
                ints = this.intStack;
                ints[this.stackTop++] = 91;
                return 0;
            // Clears only the slots below stackTop, so the locals at index 8 and up survive while
            // the depth stays under 8.
            case 74:
                // reset the object stack, leaving only the input on it
                for (int index = this.stackTop - 1; index >= 0; --index) {
                    this.objectStack[index] = null;
                }
                this.stackTop = 1;
                this.objectStack[0] = this.input;
                return 0;
            // Unknown opcodes change nothing and come back unchanged, so a caller can tell them
            // apart from the 0 that handled opcodes return.
            default:
                return opcode;
        }
        return 0;
    }

}
