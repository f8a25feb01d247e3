/*
 * Runs a small stack machine that handles one opcode per call to execute. Callers set operand or
 * inputValue, call execute, and then read compareResult or poppedValue. All typed arrays share one
 * stackPointer, but the opcodes shown use only the int and Object arrays. The constructors seed
 * fixed slots (objects at 5, 6 and 8, an int at 7), which some opcodes read and opcodes 32 and 54
 * overwrite. Opcode 1 must run before opcodes 2 and 13, because it sets the readIndex cursor that
 * they advance.
 */
package io.weldaria.softpos.kernelsdk;

public class code {
    /**
     * Holds the flag or integer result of opcodes 13, 15, 17, 38, 50 and 53, for the caller to
     * read after execute returns.
     */
    public int compareResult;

    /**
     * Argument read by opcode 1, as the number of slots to rewind, and by opcode 10, as the value
     * to push; set it before calling execute.
     */
    public int operand;

    /**
     * Receives the object taken by opcode 2 (forward read) or opcode 9 (peek-and-clear of the
     * top).
     */
    public Object poppedValue;

    public double doubleRegister;

    public long longRegister;

    public float floatRegister;

    public float floatValue;

    public long longValue;

    public double wideValue;

    /**
     * Pushed by opcode 3, and used by opcode 20 as the only entry of a freshly reset stack; unlike
     * slot 5 it can change between calls.
     */
    public Object inputValue;

    /**
     * Shares its index space with objectStack through stackPointer; slot 7 is seeded by the
     * four-argument constructor and read by opcodes 30 and 39. Any access beyond index 8 throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[9];

    private final  long[] longStack = new long[9];

    private final float[] floatStack = new float[9];

    private final double[] doubleStack = new double[9];

    /**
     * Slots 5, 6 and 8 are seeded by the constructors, so a push that reaches index 5 writes over
     * the seeded input.
     */
    private final Object[] objectStack = new Object[9];

    /**
     * Next free slot, shared by all typed arrays; pushes post-increment it and pops pre-decrement
     * it.
     */
    private int stackPointer;

    /**
     * Cursor for the forward reads of opcodes 2 and 13; it starts at -1, so either of those run
     * before opcode 1 throws ArrayIndexOutOfBoundsException.
     */
    private int readIndex;

    // Runs a single stack-machine instruction; returns 0 when the opcode is handled, otherwise the opcode itself.
    public int execute(int i) {
        switch (i) {
            case 1: {
                // Rewinds by operand slots and points readIndex at the first of them, so opcodes 2
                // and 13 then read that block bottom-up; with stackPointer 4 and operand 2, both
                // become 2.
                stackPointer = stackPointer - operand;
                this.readIndex = stackPointer;
                return 0;
            }
            case 2: {
                Object o = objectStack[readIndex];
                // The slot is nulled as it is read, so the array no longer keeps the taken
                // reference.
                objectStack[readIndex++] = null;

                poppedValue = o;
                return 0;
            }
            case 3: {
                objectStack[stackPointer++] = inputValue;
                return 0;
            }
            case 4: {
                // Pushes the object seeded in slot 5 by the constructor, not the inputValue field.
                objectStack[stackPointer++] = objectStack[5];
                return 0;
            }
            case 5: {
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 2;
                return 0;
            }
            case 6: {
                // The remainder keeps the sign of the dividend, so -7 % 3 is -1; a zero divisor
                // throws ArithmeticException.
                int value = intStack[--stackPointer];
                int left = intStack[stackPointer - 1];
                intStack[stackPointer - 1] = left % value;
                return 0;
            }
            case 7: {
                objectStack[--stackPointer] = null;
                return 0;
            }
            case 8:
                // Falls through to the final return 0, so opcode 8 does nothing yet still reports
                // the opcode as handled.
                break;
            case 9: {
                // Peeks rather than pops: stackPointer stays unchanged, so the slot is still
                // counted but now holds null.
                Object o = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                this.poppedValue = o;
                return 0;
            }
            case 10: {
                intStack[stackPointer++] = operand;
                return 0;
            }
            case 11: {
                // The net effect is to add the constant to the top and then duplicate it, so a top
                // of 10 becomes 75, 75.
                intStack[stackPointer++] = 65;
                int second = intStack[--stackPointer];
                int first = intStack[stackPointer - 1];
                intStack[stackPointer - 1] = first + second;
                int top = intStack[stackPointer - 1];
                intStack[stackPointer++] = top;
                return 0;
            }
            case 12: {
                intStack[stackPointer++] = 128;
                return 0;
            }
            case 13: {
                this.compareResult = this.intStack[readIndex++];
                return 0;
            }
            case 14: {
                intStack[stackPointer++] = 2;
                return 0;
            }
            case 15: {
                int value = intStack[--stackPointer];
                // Turns the popped int into a flag: 0 stays 0 and any nonzero value becomes 1;
                // opcode 38 gives the inverse.
                this.compareResult = (value == 0) ? 0 : 1;
                return 0;
            }
            case 16: {
                int index = stackPointer++;
                objectStack[index] = null;
                Object o = objectStack[index];
                objectStack[index] = null;
                intStack[index] = ((int[]) o).length;
                return 0;
            }
            case 17: {
                this.compareResult = intStack[--stackPointer];
                return 0;
            }
            case 18: {
                intStack[stackPointer++] = 0;
                return 0;
            }
            case 19: {
                intStack[stackPointer++] = 1;
                return 0;
            }
            case 20: {
                // Clears only the object slots below the current stackPointer; int slots keep
                // their values, and seeded slots 5 and 6 are cleared only when the stack was
                // deeper than them.
                for (int j = stackPointer - 1; j >= 0; j--) {
                    objectStack[j] = null;
                }
                stackPointer = 0;
                objectStack[stackPointer++] = inputValue;
                return 0;
            }
            case 21: {
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 2;
                // Java evaluates the left index before the right operand's decrement, so with
                // stackPointer s the result 2 % 2 = 0 lands in slot s and stackPointer ends at s +
                // 1; opcodes 5 then 6 give the same result.
                intStack[stackPointer - 2] %= intStack[--stackPointer];
                return 0;
            }
            case 22: {
                intStack[stackPointer++] = 47;
                int second = intStack[--stackPointer];
                int first = intStack[stackPointer - 1];
                intStack[stackPointer - 1] = first + second;
                int top = intStack[stackPointer - 1];
                intStack[stackPointer++] = top;
                return 0;
            }
            case 23: {
                intStack[stackPointer++] = 128;
                // Reduces the previous top modulo the pushed constant in place, so 300 becomes 44
                // and -5 stays -5.
                intStack[stackPointer - 2] = intStack[stackPointer - 2] % intStack[--stackPointer];
                return 0;
            }
            case 24: {
                intStack[stackPointer++] = 2;
                intStack[stackPointer - 2] = intStack[stackPointer - 2] % intStack[--stackPointer];
                return 0;
            }
            case 25: {
                intStack[stackPointer++] = 83;
                intStack[stackPointer++] = 0;
                return 0;
            }
            case 26: {
                int divisor = intStack[--stackPointer];
                int dividend = intStack[stackPointer - 1];
                // Integer division truncates toward zero, so -7 / 2 is -3; a zero divisor throws
                // ArithmeticException, and Integer.MIN_VALUE / -1 wraps back to Integer.MIN_VALUE.
                intStack[stackPointer - 1] = dividend / divisor;
                return 0;
            }
            case 27: {
                objectStack[stackPointer++] = objectStack[6];
                return 0;
            }
            case 28: {
                intStack[stackPointer++] = 73;
                intStack[stackPointer - 2] += intStack[--stackPointer];
                int top = intStack[stackPointer - 1];
                intStack[stackPointer++] = top;
                return 0;
            }
            case 29: {
                objectStack[stackPointer++] = null;
                return 0;
            }
            case 30: {
                // Pushes the slot-7 register and then 1; opcode 31 then ANDs them to leave the low
                // bit, so 7 gives 1 and 6 gives 0. Opcodes 39 then 40 give the same result.
                intStack[stackPointer++] = this.intStack[7];
                intStack[stackPointer++] = 1;
                return 0;
            }
            case 31: {
                int second = intStack[--stackPointer];
                intStack[stackPointer - 1] = intStack[stackPointer - 1] & second;
                return 0;
            }
            case 32: {
                // Moves the top object into slot 6, replacing the output seeded by the
                // constructor.
                --stackPointer;
                Object value = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                objectStack[6] = value;
                return 0;
            }
            case 33: {
                objectStack[stackPointer++] = objectStack[5];
                objectStack[stackPointer++] = objectStack[6];
                return 0;
            }
            case 34: {
                intStack[stackPointer++] = 33;
                return 0;
            }
            case 35: {
                int second = intStack[--stackPointer];
                intStack[stackPointer - 1] += second;
                return 0;
            }
            case 36: {
                // Keeps the original value below its remainder, so 300 leaves 300 then 44; opcode
                // 52 followed by opcode 6 gives the same stack.
                int top = intStack[stackPointer - 1];
                intStack[stackPointer++] = top;
                intStack[stackPointer++] = 128;
                intStack[stackPointer - 2] = intStack[stackPointer - 2] % intStack[--stackPointer];
                return 0;
            }
            case 37: {
                intStack[stackPointer++] = 51;
                int second = intStack[--stackPointer];
                int first = intStack[stackPointer - 1];
                intStack[stackPointer - 1] = first + second;
                int top = intStack[stackPointer - 1];
                intStack[stackPointer++] = top;
                return 0;
            }
            case 38: {
                int value = intStack[--stackPointer];
                this.compareResult = (value != 0) ? 0 : 1;
                return 0;
            }
            case 39: {
                intStack[stackPointer++] = intStack[7];
                return 0;
            }
            case 40: {
                intStack[stackPointer++] = 1;
                intStack[stackPointer - 2] &= intStack[--stackPointer];
                return 0;
            }
            case 41: {
                intStack[stackPointer++] = 29;
                return 0;
            }
            case 42: {
                intStack[stackPointer++] = 12;
                return 0;
            }
            case 43: {
                intStack[stackPointer++] = -1;
                return 0;
            }
            case 44: {
                intStack[stackPointer++] = 48;
                return 0;
            }
            case 45: {
                int second = intStack[--stackPointer];
                intStack[stackPointer - 1] -= second;
                return 0;
            }
            case 46: {
                intStack[stackPointer++] = 41;
                return 0;
            }
            case 47: {
                intStack[stackPointer++] = 39;
                return 0;
            }
            case 48: {
                int second = intStack[--stackPointer];
                intStack[stackPointer - 1] += second;
                int top = intStack[stackPointer - 1];
                intStack[stackPointer++] = top;
                return 0;
            }
            case 49: {
                intStack[stackPointer++] = 48;
                intStack[stackPointer++] = 0;
                return 0;
            }
            case 50: {
                this.compareResult = intStack[stackPointer - 1];
                return 0;
            }
            case 51: {
                intStack[stackPointer++] = 77;
                return 0;
            }
            case 52: {
                int top = intStack[stackPointer - 1];
                intStack[stackPointer++] = top;
                intStack[stackPointer++] = 128;
                return 0;
            }
            case 53: {
                // Compares references with ==, not equals; both operands are popped and their
                // slots cleared in either branch.
                if (objectStack[--stackPointer] == objectStack[--stackPointer]) {
                    this.compareResult = 1;
                    objectStack[stackPointer + 1] = null;
                    objectStack[stackPointer] = null;
                } else {
                    objectStack[stackPointer + 1] = null;
                    this.compareResult = 0;
                    objectStack[stackPointer] = null;
                }
                return 0;
            }
            case 54: {
                // The stack depth is unchanged: the old top is stored in slot 6 and replaced on
                // the stack by the object from slot 5.
                Object value = objectStack[--stackPointer];
                objectStack[stackPointer++] = null;
                objectStack[6] = value;
                objectStack[stackPointer - 1] = objectStack[5];
                return 0;
            }
            case 55: {
                intStack[stackPointer++] = 105;
                int second = intStack[--stackPointer];
                int first = intStack[stackPointer - 1];
                intStack[stackPointer - 1] = first + second;
                int top = intStack[stackPointer - 1];
                intStack[stackPointer++] = top;
                return 0;
            }
            case 56: {
                intStack[stackPointer++] = 37;
                intStack[stackPointer - 2] += intStack[--stackPointer];
                return 0;
            }
            case 57: {
                intStack[stackPointer++] = 58;
                return 0;
            }
            case 58: {
                intStack[stackPointer++] = 75;
                return 0;
            }
            default:
                // Returns an unknown opcode unchanged so the caller can tell it apart from the 0
                // returned for a handled one.
                return i;
        }
        return 0;
    }

    /**
     * Seeds the register slots the opcodes read; readIndex starts at -1 until opcode 1 sets it.
     */
    public code(Object input, Object output, int registerNumber, Object value) {
        objectStack[5] = input;
        objectStack[6] = output;
        intStack[7] = registerNumber;
        objectStack[8] = value;
        stackPointer = 0;
        readIndex = -1;
    }

    /**
     * Leaves intStack[7] at 0 and objectStack[8] null.
     */
    public code(Object input, Object output) {
        objectStack[5] = input;
        objectStack[6] = output;
        stackPointer = 0;
        readIndex = -1;
    }

    /**
     * Seeds only slot 5, so opcodes that read slot 6 get null, and opcodes 30 and 39 push 0.
     */
    public code(Object input) {
        objectStack[5] = input;
        stackPointer = 0;
        readIndex = -1;
    }
}
