/*
 * Runs small integer opcodes against five parallel typed arrays that share one top index, so a
 * slot number names the same position whether an int or an object sits there. The constructors
 * place one or two values in object slots 4 and 5. Several instructions read or overwrite those
 * slots as fixed locals, while the same arrays also serve as the operand stack. A caller sets
 * input and argCount, calls execute once per opcode, and reads back result and condition after the
 * read and test instructions. Opcode 3 must run before opcodes 4 or 18, since those read through
 * markPointer.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers;

/** A small stack machine; each call to {@link #execute(int)} runs one instruction. */
public class KernelCrashReporting {

    public double scratchDouble;

    public long longRegister;

    public double doubleRegister;

    /** The value taken off the stack by the last read instruction. */
    public Object result;

    public long scratchLong;

    /** The value pushed by the instructions that load the input. */
    public Object input;

    public float floatRegister;

    /** The number of values dropped from the stack when a mark is set. */
    public int argCount;

    /** The outcome of the last test instruction. */
    public int condition;

    public float scratchFloat;

    /** The int stack. */
    private final int[] intStack;

    /** The long stack. */
    private final long[] longStack;

    /** The float stack. */
    private final float[] floatStack;

    /** The double stack. */
    private final double[] doubleStack;

    /** The Object stack. */
    private final Object[] objectStack;

    /** The index of the next free stack slot. */
    private int stackTop;

    /** The index of the next stack element to be read. */
    private int markPointer;

    /**
     * Executes one instruction.
     *
     * @param opcode the instruction to run.
     * @return 0 if the instruction was run, else the unknown opcode.
     */
    public int execute(final int opcode) {
        // Each case works on stackTop directly: a push writes at stackTop and raises it, and a pop
        // lowers it first and then reads that slot. With six slots per array, a push past index 5
        // throws ArrayIndexOutOfBoundsException, and a push reaching index 4 or 5 overwrites a
        // constructor value. Opcode 0 has no case, so it reaches the default and returns 0, the
        // same as a run instruction.
        switch (opcode) {
            case 1:
                objectStack[stackTop++] = input;
                break;

            case 2:
                objectStack[stackTop++] = objectStack[5];
                break;

            case 3:
                // Drops argCount values and points markPointer at the lowest dropped slot, so
                // later reads walk them upward. For example, stackTop 5 and argCount 2 give
                // stackTop 3 and markPointer 3. If argCount exceeds stackTop, both become negative
                // and the next read throws.
                markPointer = stackTop -= argCount;
                break;

            case 4: {
                // Reads the slot markPointer names and advances it, so repeated opcode 4 returns
                // the dropped values in the order they were pushed. Each slot is cleared after it
                // is read.
                int index = markPointer++;
                Object value = objectStack[index];
                objectStack[index] = null;
                result = value;
                break;
            }

            case 5:
                objectStack[stackTop++] = objectStack[4];
                break;

            case 6: {
                int index = --stackTop;
                Object value = objectStack[index];
                objectStack[index] = null;
                // The popped object maps to 1 when it is non-null and to 0 when it is null.
                condition = value == null ? 0 : 1;
                break;
            }

            case 7: {
                int top = stackTop++;
                // Copies the top object into the next slot, duplicating it, and stackTop grows by
                // one.
                objectStack[top] = objectStack[top - 1];
                break;
            }

            case 8: {
                int top = stackTop;
                // Unlike a pop, this leaves stackTop where it is, so the slot is still counted but
                // now holds null.
                Object value = objectStack[top - 1];
                objectStack[top - 1] = null;
                result = value;
                break;
            }

            case 9: {
                // With stackTop T, both writes clear slot T-1 and stackTop ends at T again. The
                // net effect is that the top object is nulled without being popped.
                int top = stackTop;
                stackTop = top - 1;
                objectStack[top - 1] = null;
                stackTop = top;
                objectStack[top - 1] = null;
                break;
            }

            case 10:
                intStack[stackTop++] = 2;
                break;

            case 11: {
                // Pushes 2 and folds it into the int below as a remainder, then drops stackTop to
                // T-1 and clears the object in that slot. With T 3 and intStack[2] = 7, slot 2
                // ends up holding 1 while stackTop becomes 2.
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 2;
                stackTop = top;
                intStack[top - 1] = intStack[top - 1] % intStack[top];
                stackTop = top - 1;
                objectStack[top - 1] = null;
                break;
            }

            case 12:
                break;

            case 13:
                intStack[stackTop++] = argCount;
                break;

            case 14:
                intStack[stackTop++] = 67;
                break;

            case 15: {
                int top = stackTop;
                stackTop = top - 1;
                // Pops two ints and leaves their sum, so [a, b] at slots T-2 and T-1 becomes [a+b]
                // with stackTop T-1. The sum wraps on overflow, as Java int addition does.
                intStack[top - 2] = intStack[top - 2] + intStack[top - 1];
                break;
            }

            case 16: {
                int top = stackTop;
                stackTop = top + 1;
                // Duplicates the top int and pushes 128 above it, so [300] becomes [300, 300,
                // 128]. Opcode 17 can then turn the copy into 300 % 128 = 44.
                intStack[top] = intStack[top - 1];
                stackTop = top + 2;
                intStack[top + 1] = 128;
                break;
            }

            case 17: {
                int top = stackTop;
                stackTop = top - 1;
                // Pops two ints and leaves a % b. Java keeps the sign of the dividend, so -5 % 128
                // is -5, and a zero divisor throws ArithmeticException.
                intStack[top - 2] = intStack[top - 2] % intStack[top - 1];
                break;
            }

            case 18:
                // Reads the int at markPointer and advances the pointer, the int counterpart of
                // opcode 4, but it leaves the slot uncleared.
                condition = intStack[markPointer++];
                break;

            case 19:
                // Pops an int and sets condition to 1 only when that int was zero, the reverse of
                // opcode 22.
                condition = intStack[--stackTop] != 0 ? 0 : 1;
                break;

            case 20:
                intStack[stackTop++] = 113;
                break;

            case 21: {
                int top = stackTop;
                // Adds the top two ints, duplicates the sum and pushes 128, so [a, b] becomes
                // [a+b, a+b, 128]. The stack grows by one slot overall.
                stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] + intStack[top - 1];
                stackTop = top;
                intStack[top - 1] = intStack[top - 2];
                stackTop = top + 1;
                intStack[top] = 128;
                break;
            }

            case 22:
                condition = intStack[--stackTop] == 0 ? 0 : 1;
                break;

            case 23: {
                int top = stackTop;
                // Adds 55 to the top int in place and then duplicates it, so [x] becomes [x+55,
                // x+55]. Opcodes 47, 57 and 62 do the same with 35, 43 and 61.
                stackTop = top + 1;
                intStack[top] = 55;
                stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                stackTop = top + 1;
                intStack[top] = intStack[top - 1];
                break;
            }

            case 24: {
                int top = stackTop;
                // Replaces the top int with its remainder by 128 without changing the depth, so
                // 300 becomes 44 and 127 stays 127.
                stackTop = top + 1;
                intStack[top] = 128;
                stackTop = top;
                intStack[top - 1] = intStack[top - 1] % intStack[top];
                break;
            }

            case 25:
                // Pops an int and stores it unchanged in condition, so the value is not reduced to
                // a 0 or 1 flag. Opcode 55 does the same without popping.
                condition = intStack[--stackTop];
                break;

            case 26:
                intStack[stackTop++] = 1;
                break;

            case 27:
                intStack[stackTop++] = 0;
                break;

            case 28: {
                int top = stackTop;
                // Duplicates the top object, pops the copy into slot 5, and then pushes int 0 at
                // the same slot number. Slot 5 gets the top object, which also stays on the stack.
                // The new top slot holds 0 in the int array and null in the object array.
                stackTop = top + 1;
                objectStack[top] = objectStack[top - 1];
                stackTop = top;
                Object value = objectStack[top];
                objectStack[top] = null;
                objectStack[5] = value;
                stackTop = top + 1;
                intStack[top] = 0;
                break;
            }

            case 29: {
                // stores the top object into the array below it at the given int index
                int top = stackTop;
                // The three operands sit at slots T-3, T-2 and T-1: the array as an object, the
                // index as an int and the value as an object. stackTop falls to T-3, and only the
                // two object slots are cleared. A non-array, null, bad index or incompatible value
                // makes the cast or the store throw.
                int index = top - 3;
                stackTop = index;
                Object array = objectStack[index];
                objectStack[index] = null;
                Object[] elements = (Object[]) array;
                int position = intStack[top - 2];
                Object value = objectStack[top - 1];
                objectStack[top - 1] = null;
                elements[position] = value;
                break;
            }

            case 30:
                intStack[stackTop++] = 60;
                break;

            case 31:
                // Pops the top object and clears its slot so no reference to it remains.
                objectStack[--stackTop] = null;
                break;

            case 32: {
                int top = stackTop;
                // Pushes two copies of 2 in a single instruction.
                stackTop = top + 1;
                intStack[top] = 2;
                stackTop = top + 2;
                intStack[top + 1] = 2;
                break;
            }

            case 33: {
                int top = stackTop;
                stackTop = top + 1;
                // Adds 13 to the top int in place and leaves the depth unchanged. Opcode 76 does
                // the same with 15.
                intStack[top] = 13;
                stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                break;
            }

            case 34: {
                int top = stackTop;
                stackTop = top + 1;
                // Duplicates the top int.
                intStack[top] = intStack[top - 1];
                break;
            }

            case 35: {
                int top = stackTop;
                // Replaces the top int with its remainder by 2 in place, so 7 becomes 1 and -7
                // becomes -1.
                stackTop = top + 1;
                intStack[top] = 2;
                stackTop = top;
                intStack[top - 1] = intStack[top - 1] % intStack[top];
                break;
            }

            case 36:
                intStack[stackTop++] = 3;
                break;

            case 37: {
                // Pops the top object into slot 5, replacing the second stored value.
                int index = --stackTop;
                Object value = objectStack[index];
                objectStack[index] = null;
                objectStack[5] = value;
                break;
            }

            case 38: {
                int top = stackTop;
                // Pushes two slots at once: int 82 in the lower slot and the slot 4 object in the
                // upper slot.
                stackTop = top + 1;
                intStack[top] = 82;
                stackTop = top + 2;
                objectStack[top + 1] = objectStack[4];
                break;
            }

            case 39:
                intStack[stackTop++] = 46;
                break;

            case 40:
                intStack[stackTop++] = 21;
                break;

            case 41:
                intStack[stackTop++] = 51;
                break;

            case 42:
                intStack[stackTop++] = 11;
                break;

            case 43: {
                int top = stackTop;
                // Pushes 2 twice and folds them together, so the net effect is one pushed 0, since
                // 2 % 2 = 0.
                stackTop = top + 1;
                intStack[top] = 2;
                stackTop = top + 2;
                intStack[top + 1] = 2;
                stackTop = top + 1;
                intStack[top] %= intStack[top + 1];
                break;
            }

            case 44:
                intStack[stackTop++] = 7;
                break;

            case 45:
                intStack[stackTop++] = 22;
                break;

            case 46: {
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 0;
                stackTop = top;
                intStack[top - 1] = intStack[top - 1] / intStack[top];
                break;
            }

            case 47: {
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 35;
                stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                stackTop = top + 1;
                intStack[top] = intStack[top - 1];
                break;
            }

            case 48:
                intStack[stackTop++] = 128;
                break;

            case 49:
                intStack[stackTop++] = 39;
                break;

            case 50:
                intStack[stackTop++] = 0;
                break;

            case 51: {
                int top = stackTop;
                // Pops two ints and leaves a / b, truncated toward zero, so -7 / 2 is -3. A zero
                // divisor throws ArithmeticException.
                stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] / intStack[top - 1];
                break;
            }

            case 52:
                intStack[stackTop++] = 79;
                break;

            case 53:
                objectStack[stackTop++] = null;
                break;

            case 54:
                // Clears every object slot below stackTop, then restarts the stack with only input
                // in slot 0. Slots 4 and 5 are cleared only when stackTop is above them, and the
                // int slots are left as they are.
                for (int i = stackTop - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }

                stackTop = 1;
                objectStack[0] = input;
                break;

            case 55:
                // Copies the top int into condition without popping it.
                condition = intStack[stackTop - 1];
                break;

            case 56:
                intStack[stackTop++] = 33;
                break;

            case 57: {
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 43;
                stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                stackTop = top + 1;
                intStack[top] = intStack[top - 1];
                break;
            }

            case 58:
                intStack[stackTop++] = 37;
                break;

            case 59: {
                int top = stackTop;
                stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] + intStack[top - 1];
                stackTop = top;
                intStack[top - 1] = intStack[top - 2];
                break;
            }

            case 60: {
                int top = stackTop;
                // Replaces the top object, which must be an int[], with its length in the int
                // array at the same slot, so the depth stays the same. Any other type throws
                // ClassCastException, and null throws NullPointerException.
                Object array = objectStack[top - 1];
                objectStack[top - 1] = null;
                intStack[top - 1] = ((int[]) array).length;
                break;
            }

            case 61: {
                int top = stackTop;
                stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] % intStack[top - 1];
                stackTop = top - 2;
                objectStack[top - 2] = null;
                break;
            }

            case 62: {
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 61;
                stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                stackTop = top + 1;
                intStack[top] = intStack[top - 1];
                break;
            }

            case 63:
                intStack[stackTop++] = 17;
                break;

            case 64: {
                int top = stackTop;
                // Reads the length the way opcode 60 does, then lowers stackTop past that slot and
                // clears the object there.
                Object array = objectStack[top - 1];
                objectStack[top - 1] = null;
                intStack[top - 1] = ((int[]) array).length;
                stackTop = top - 1;
                objectStack[top - 1] = null;
                break;
            }

            case 65: {
                int top = stackTop;
                // Pushes both stored values, with slot 4 below slot 5.
                stackTop = top + 1;
                objectStack[top] = objectStack[4];
                stackTop = top + 2;
                objectStack[top + 1] = objectStack[5];
                break;
            }

            case 66: {
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 74;
                stackTop = top + 2;
                intStack[top + 1] = 0;
                stackTop = top + 1;
                intStack[top] /= intStack[top + 1];
                break;
            }

            case 67:
                intStack[stackTop++] = 92;
                break;

            case 68:
                intStack[stackTop++] = 44;
                break;

            case 69:
                intStack[stackTop++] = 19;
                break;

            case 70:
                intStack[stackTop++] = 73;
                break;

            case 71:
                intStack[stackTop++] = 15;
                break;

            case 72:
                intStack[stackTop++] = 40;
                break;

            case 73:
                intStack[stackTop++] = 85;
                break;

            case 74:
                intStack[stackTop++] = 107;
                break;

            case 75:
                intStack[stackTop++] = 54;
                break;

            case 76: {
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 15;
                stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                break;
            }

            case 77: {
                int top = stackTop;
                stackTop = top + 1;
                // Duplicates the top int and reduces the copy modulo 128, so [300] becomes [300,
                // 44].
                intStack[top] = intStack[top - 1];
                stackTop = top + 2;
                intStack[top + 1] = 128;
                stackTop = top + 1;
                intStack[top] %= intStack[top + 1];
                break;
            }

            case 78:
                intStack[stackTop++] = 14;
                break;

            case 79:
                intStack[stackTop++] = 29;
                break;

            default:
                return opcode;
        }

        return 0;
    }

    /**
     * Creates a machine with one stored value.
     *
     * @param arg1 the value kept in object slot 4.
     */
    public KernelCrashReporting(final Object arg1) {
        // All five arrays get six slots, which bounds the depth of every stack.
        this.intStack = new int[6];
        this.longStack = new long[6];
        this.floatStack = new float[6];
        this.doubleStack = new double[6];
        this.objectStack = new Object[6];

        this.objectStack[4] = arg1;
        this.stackTop = 0;
        // markPointer starts at -1, so opcode 4 or 18 run before any opcode 3 reads index -1 and
        // throws.
        this.markPointer = -1;
    }

    /**
     * Creates a machine with two stored values.
     *
     * @param arg1 the value kept in object slot 4.
     * @param arg2 the value kept in object slot 5.
     */
    public KernelCrashReporting(final Object arg1, final Object arg2) {
        // Uses the same layout as the one-value constructor, with slot 5 filled as well.
        this.intStack = new int[6];
        this.longStack = new long[6];
        this.floatStack = new float[6];
        this.doubleStack = new double[6];
        this.objectStack = new Object[6];

        this.objectStack[4] = arg1;
        this.objectStack[5] = arg2;
        this.stackTop = 0;
        this.markPointer = -1;
    }
}
