/*
 * Runs a small operand-stack interpreter one instruction per call: the caller sets the public
 * input and operand fields, calls execute with an opcode, then reads result or condition. The int
 * and object stacks share one stack pointer, so a slot holds an int or a reference depending on
 * which opcode last wrote it. Indexes 8 to 10 double as local slots; int slots 9 and 10 act as int
 * locals. Opcodes build byte arrays, store bytes into them and do sums, remainders and division on
 * ints. Opcode 3 has to run before opcodes 4 and 25, because it sets the cursor they read from.
 */
package io.weldaria.softpos.kernelsdk;

/**
 * Small stack machine: {@link #execute(int)} runs one opcode and returns 0 when it was handled,
 * otherwise the opcode itself. Slots 8 to 10 of the object stack hold the constructor arguments.
 */
public class InternalReadernfcCommunicationRunner1 {
    /**
     * Shares its indexes with objectStack; slots 9 and 10 also serve as int locals, written by
     * opcodes 12 and 13 and read by 14 and 17.
     */
    private final int[] intStack = new int[11];
    private final long[] longStack = new long[11];
    private final float[] floatStack = new float[11];
    private final double[] doubleStack = new double[11];
    /**
     * The stack grows upward from index 0, so at a depth of 8 a push lands on the local slots, and
     * a push past index 10 throws ArrayIndexOutOfBoundsException.
     */
    private final Object[] objectStack = new Object[11];
    /**
     * Next free slot, shared by every stack array; the top value sits at stackPointer - 1.
     */
    private int stackPointer;
    /**
     * Cursor used by opcodes 4 and 25 to walk a block of values in push order; it starts at -1
     * until opcode 3 sets it.
     */
    private int readIndex;
    /**
     * Pushed by opcodes 1 and 48.
     */
    public Object input;
    /**
     * Set by opcode 4 from the read cursor and by opcode 31 from the top of the stack.
     */
    public Object result;
    /**
     * Count of slots for opcode 3 to drop, or the int that opcode 5 pushes.
     */
    public int operand;
    /**
     * Outcome of a test: opcodes 8 and 9 set 0 or 1, while 25 and 40 copy an int as it is.
     */
    public int condition;
    public long longValueA;
    public long longValueB;
    public float floatValueA;
    public float floatValueB;
    public double doubleValueA;
    public double doubleValueB;

    public int execute(int opcode) {
        switch (opcode) {
            case 1: {
                objectStack[stackPointer++] = input;
                return 0;
            }
            case 2: {
                objectStack[--stackPointer] = null;
                objectStack[stackPointer++] = objectStack[8];
                return 0;
            }
            case 3: {
                // Drops operand slots and points the read cursor at the lowest of them, so that
                // after operand 2 on a depth of 5 the cursor is 3.
                stackPointer -= operand;
                readIndex = stackPointer;
                return 0;
            }
            case 4: {
                // Clears the slot it reads so the array does not keep the reference alive.
                result = objectStack[readIndex];
                objectStack[readIndex++] = null;
                return 0;
            }
            case 5: {
                intStack[stackPointer++] = operand;
                return 0;
            }
            case 6: {
                objectStack[--stackPointer] = null;
                objectStack[stackPointer++] = objectStack[9];
                return 0;
            }
            case 7: {
                objectStack[stackPointer++] = objectStack[8];
                return 0;
            }
            case 8: {
                // Pops an int and sets condition to 1 only when it was zero; opcode 9 gives the
                // inverse.
                condition = intStack[--stackPointer] == 0 ? 1 : 0;
                return 0;
            }
            case 9: {
                condition = intStack[--stackPointer] == 0 ? 0 : 1;
                return 0;
            }
            case 10: {
                intStack[stackPointer++] = 1;
                return 0;
            }
            case 11: {
                intStack[stackPointer++] = 0;
                return 0;
            }
            case 12: {
                // Copies the top int into the free slot above it without moving the pointer, so
                // the value stays on the stack and also reaches int local 9.
                intStack[stackPointer] = intStack[stackPointer - 1];
                intStack[9] = intStack[stackPointer];
                return 0;
            }
            case 13: {
                intStack[10] = intStack[--stackPointer];
                return 0;
            }
            case 14: {
                intStack[stackPointer++] = intStack[9];
                return 0;
            }
            case 15: {
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                stackPointer++;
                return 0;
            }
            case 16: {
                // The length int on top is turned into a byte array of that length in the same
                // slot; a negative length throws NegativeArraySizeException.
                objectStack[stackPointer - 1] = new byte[intStack[stackPointer - 1]];
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                Object value = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                // The array stays on top of the stack and is also kept in local 9, leaving the
                // depth unchanged.
                objectStack[9] = value;
                return 0;
            }
            case 17: {
                // Puts int local 10 just above the top, cut to a byte with sign extension, so 200
                // becomes -56.
                intStack[stackPointer] = intStack[10];
                intStack[stackPointer] = (byte) intStack[stackPointer];
                // Before this the stack is array, index; after it the array, index and value sit
                // at stackPointer, +1 and +2, and all three are off the stack.
                stackPointer -= 2;
                Object array = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                ((byte[]) array)[intStack[stackPointer + 1]] = (byte) intStack[stackPointer + 2];
                return 0;
            }
            case 18: {
                objectStack[stackPointer++] = objectStack[9];
                return 0;
            }
            case 19: {
                objectStack[stackPointer - 1] = new byte[intStack[stackPointer - 1]];
                return 0;
            }
            case 20: {
                Object value = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[9] = value;
                return 0;
            }
            case 21: {
                // Pops array, index and value, stores the value as a byte, then reuses the array
                // slot to push object local 9.
                stackPointer -= 3;
                Object array = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                ((byte[]) array)[intStack[stackPointer + 1]] = (byte) intStack[stackPointer + 2];
                stackPointer++;
                objectStack[stackPointer - 1] = objectStack[9];
                return 0;
            }
            case 22: {
                objectStack[stackPointer - 1] = new byte[intStack[stackPointer - 1]];
                // Duplicates the new array, leaving two references to it on top.
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                stackPointer++;
                return 0;
            }
            case 23: {
                Object value = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[9] = value;
                // The popped slot is reused for the int 0, so depth stays the same.
                intStack[stackPointer++] = 0;
                return 0;
            }
            case 24: {
                Object value = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[9] = value;
                intStack[stackPointer++] = 0;
                objectStack[stackPointer++] = objectStack[8];
                return 0;
            }
            case 25: {
                // Reads ints in the order opcode 3 exposed them, advancing one slot per call.
                condition = intStack[readIndex++];
                return 0;
            }
            case 26: {
                intStack[stackPointer++] = 2;
                return 0;
            }
            case 27: {
                --stackPointer;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                objectStack[--stackPointer] = null;
                return 0;
            }
            case 28: {
                intStack[stackPointer++] = 2;
                --stackPointer;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                return 0;
            }
            case 29: {
                objectStack[--stackPointer] = null;
                return 0;
            }
            case 30: {
                return 0;
            }
            case 31: {
                result = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                break;
            }
            case 32: {
                intStack[stackPointer++] = 21;
                return 0;
            }
            case 33: {
                --stackPointer;
                // Adds the top two ints and keeps two copies of the sum with 128 above them; 100
                // and 50 leave 150, 150, 128.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                intStack[stackPointer++] = 128;
                return 0;
            }
            case 34: {
                --stackPointer;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                return 0;
            }
            case 35: {
                intStack[stackPointer++] = 3;
                intStack[stackPointer++] = 2;
                --stackPointer;
                // Net effect is one pushed 6, as 3 times 2.
                intStack[stackPointer - 1] *= intStack[stackPointer];
                return 0;
            }
            case 36: {
                intStack[stackPointer++] = 49;
                return 0;
            }
            case 37: {
                --stackPointer;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                return 0;
            }
            case 38: {
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                return 0;
            }
            case 39: {
                intStack[stackPointer++] = 128;
                --stackPointer;
                // Java keeps the sign of the dividend, so -5 gives -5, not 123.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                return 0;
            }
            case 40: {
                condition = intStack[--stackPointer];
                return 0;
            }
            case 41: {
                intStack[stackPointer++] = 0;
                return 0;
            }
            case 42: {
                intStack[stackPointer++] = 4;
                return 0;
            }
            case 43: {
                objectStack[stackPointer++] = objectStack[10];
                return 0;
            }
            case 44: {
                intStack[stackPointer++] = 89;
                return 0;
            }
            case 45: {
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                intStack[stackPointer++] = 128;
                --stackPointer;
                // Keeps the original below its remainder by 128: 300 leaves 300, 44.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                return 0;
            }
            case 46: {
                objectStack[stackPointer++] = null;
                return 0;
            }
            case 47: {
                Object array = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                // The top reference must be an int[]; any other type throws ClassCastException.
                intStack[stackPointer - 1] = ((int[]) array).length;
                return 0;
            }
            case 48: {
                // Clears every object slot in use but not the int slots, then restarts the stack
                // with input as its only entry.
                for (int index = stackPointer - 1; index >= 0; index--) {
                    objectStack[index] = null;
                }
                stackPointer = 1;
                objectStack[0] = input;
                return 0;
            }
            case 49: {
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 2;
                --stackPointer;
                // Pushes 2 % 2, so the net effect is one pushed 0.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                return 0;
            }
            case 50: {
                intStack[stackPointer++] = 45;
                --stackPointer;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                return 0;
            }
            case 51: {
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                intStack[stackPointer++] = 128;
                return 0;
            }
            case 52: {
                objectStack[stackPointer++] = objectStack[9];
                objectStack[stackPointer++] = objectStack[10];
                return 0;
            }
            case 53: {
                objectStack[stackPointer++] = objectStack[8];
                objectStack[stackPointer++] = objectStack[9];
                return 0;
            }
            case 54: {
                intStack[stackPointer++] = 103;
                return 0;
            }
            case 55: {
                intStack[stackPointer++] = 95;
                return 0;
            }
            case 56: {
                --stackPointer;
                // Integer division truncates toward zero, so -7 / 2 gives -3; a zero divisor
                // throws ArithmeticException.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] / intStack[stackPointer];
                return 0;
            }
            case 57: {
                intStack[stackPointer++] = 37;
                return 0;
            }
            case 58: {
                intStack[stackPointer++] = 5;
                return 0;
            }
            default:
                // A nonzero return tells the caller the opcode was not handled here, and no state
                // has changed.
                return opcode;
        }
        return 0;
    }

    /**
     * Object local 10 stays null here, so opcodes 43 and 52 push null for it.
     */
    public InternalReadernfcCommunicationRunner1(Object input, Object input1) {
        objectStack[8] = input;
        objectStack[9] = input1;
        stackPointer = 0;
        // -1 makes opcodes 4 and 25 throw if they run before opcode 3 has set a cursor.
        readIndex = -1;
    }

    /**
     * Same setup as the two-argument form, plus a third value in object local 10.
     */
    public InternalReadernfcCommunicationRunner1(Object input, Object input1, Object input2) {
        objectStack[8] = input;
        objectStack[9] = input1;
        objectStack[10] = input2;
        stackPointer = 0;
        readIndex = -1;
    }
}
