/*
 * Runs one opcode per call to execute against five parallel seven-slot arrays that share a single
 * stackPointer. An int and an object pushed at the same depth therefore sit at the same index in
 * different arrays. Callers set input and operand before the opcodes that read them, then read
 * result or status afterwards. The constructors place their arguments in object slots 4 to 6, and
 * several opcodes copy them onto the stack. Opcode 4 marks a frame that opcodes 5 and 13 then read
 * upward through programCounter.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers;

/**
 * Small stack machine driven by opcodes; slots 4 to 6 of the object stack
 * hold the constructor arguments.
 */
public class StackEvaluator {
    /**
     * All five arrays are seven long and indexed by the one stackPointer, so any index outside
     * 0..6 throws ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[7];
    private final long[] longStack = new long[7];
    private final float[] floatStack = new float[7];
    private final double[] doubleStack = new double[7];
    private final Object[] objectStack = new Object[7];
    /**
     * Index of the next free slot: pushes write here and then increment, and pops decrement first.
     */
    private int stackPointer;
    /**
     * Starts at -1, becomes a real index only through opcode 4, and is read and advanced by
     * opcodes 5 and 13.
     */
    private int programCounter;

    /**
     * Pushed by opcode 1, and becomes the single remaining entry after opcode 38.
     */
    public Object input;
    public Object result;
    /**
     * Used as a drop count by opcode 4 and as the value pushed by opcode 6.
     */
    public int operand;
    /**
     * Opcodes 16 and 27 write 0 or 1 with opposite senses, while opcodes 13 and 35 copy a raw int.
     */
    public int status;

    public float floatOperand;
    public double doubleResult;
    public float floatRegister;
    public double doubleRegister;
    public long longAccumulator;
    public long longRegister;

    /**
     * Returns 0 for each handled opcode, and returns the argument unchanged for any value outside
     * 1..38.
     */
    public int execute(int nextState) {
        switch (nextState) {
            case 1:
                objectStack[stackPointer++] = input;
                return 0;
            case 2:
                objectStack[--stackPointer] = null;
                return 0;
            case 3:
                objectStack[stackPointer++] = objectStack[4];
                return 0;
            case 4:
                // Drops operand entries and records the new top as the frame start; with
                // stackPointer 5 and operand 2, both become 3.
                stackPointer -= operand;
                programCounter = stackPointer;
                return 0;
            case 5:
                // Moves the object at the frame cursor into result, clears its slot and advances
                // the cursor.
                Object aObject = objectStack[programCounter];
                objectStack[programCounter++] = null;
                result = aObject;
                return 0;
            case 6:
                intStack[stackPointer++] = operand;
                return 0;
            case 7:
                objectStack[stackPointer++] = objectStack[5];
                return 0;
            case 8:
                intStack[stackPointer++] = 2;
                return 0;
            case 9:
                // Pops the divisor and stores the remainder one slot below, then pops and clears
                // the object slot under it. For ints 7,2 at stackPointer 3, this leaves 1 at index
                // 1 with stackPointer 1.
                --stackPointer;
                intStack[stackPointer - 1] %= intStack[stackPointer];
                objectStack[--stackPointer] = null;
                return 0;
            case 10:
                // Peeks the top object into result and clears its slot, without moving
                // stackPointer.
                Object bObject = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                result = bObject;
                return 0;
            case 11:
                return 0;
            case 12:
                // Uses the free slot as scratch to add 9 to the top, then pushes a copy, so 5
                // becomes 14,14.
                intStack[stackPointer] = 9;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                return 0;
            case 13:
                status = intStack[programCounter++];
                return 0;
            case 14:
                // Reduces the top modulo 128 in place. Java keeps the sign, so 300 gives 44 and -5
                // stays -5.
                intStack[stackPointer] = 128;
                intStack[stackPointer - 1] %= intStack[stackPointer];
                return 0;
            case 15:
                intStack[stackPointer] = 2;
                intStack[stackPointer - 1] %= intStack[stackPointer];
                return 0;
            case 16:
                // Pops, and sets status to 1 only when the popped int was zero.
                status = intStack[--stackPointer] != 0 ? 0 : 1;
                return 0;
            case 17:
                intStack[stackPointer] = 31;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            case 18:
                // Leaves value, copy, 128 on the stack, so a following opcode 19 reduces the copy
                // modulo 128.
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                intStack[stackPointer] = 128;
                stackPointer++;
                return 0;
            case 19:
                // Pops the divisor and replaces the entry below with the remainder; a zero divisor
                // throws ArithmeticException.
                --stackPointer;
                intStack[stackPointer - 1] %= intStack[stackPointer];
                return 0;
            case 20:
                // Slot 6 stays null when the two-argument constructor was used.
                objectStack[stackPointer] = objectStack[6];
                stackPointer++;
                return 0;
            case 21:
                intStack[stackPointer] = 2;
                stackPointer++;
                intStack[stackPointer] = 2;
                stackPointer++;
                return 0;
            case 22:
                intStack[stackPointer] = 45;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            case 23:
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                return 0;
            case 24:
                objectStack[stackPointer] = objectStack[5];
                stackPointer++;
                objectStack[stackPointer] = objectStack[6];
                stackPointer++;
                return 0;
            case 25:
                intStack[stackPointer] = 13;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                return 0;
            case 26:
                intStack[stackPointer] = 128;
                stackPointer++;
                return 0;
            case 27:
                status = intStack[--stackPointer] == 0 ? 0 : 1;
                return 0;
            case 28:
                intStack[stackPointer] = 57;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            case 29:
                objectStack[stackPointer] = objectStack[4];
                stackPointer++;
                objectStack[stackPointer] = objectStack[5];
                stackPointer++;
                return 0;
            case 30:
                intStack[stackPointer] = 19;
                stackPointer++;
                return 0;
            case 31:
                // Pops and adds into the entry below, so 3,4 become 7.
                --stackPointer;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            case 32:
                // Pushes a copy of the top and reduces it modulo 128, with a net rise of one: 200
                // gives 200,72.
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                intStack[stackPointer] = 128;
                intStack[stackPointer - 1] %= intStack[stackPointer];
                return 0;
            case 33:
                intStack[stackPointer] = 4;
                stackPointer++;
                intStack[stackPointer] = 0;
                stackPointer++;
                return 0;
            case 34:
                // Same shape as opcode 9 but with integer division; a zero divisor throws
                // ArithmeticException.
                --stackPointer;
                intStack[stackPointer - 1] /= intStack[stackPointer];
                objectStack[--stackPointer] = null;
                return 0;
            case 35:
                status = intStack[--stackPointer];
                return 0;
            case 36:
                intStack[stackPointer] = 59;
                stackPointer++;
                return 0;
            case 37:
                intStack[stackPointer] = 96;
                stackPointer++;
                return 0;
            case 38:
                // Nulls every object slot below stackPointer, including slots 4 to 6 when they lie
                // below it, then restarts the stack with input alone.
                for (int i = stackPointer - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                stackPointer = 1;
                objectStack[0] = input;
                return 0;

            default:
                return nextState;
        }
    }
    /**
     * Stores the arguments in slots 4 to 6 and starts with an empty stack and no frame marked.
     */
    public StackEvaluator(Object first, Object second, Object third) {
        objectStack[4] = first;
        objectStack[5] = second;
        objectStack[6] = third;
        stackPointer = 0;
        programCounter = -1;
    }
    /**
     * Leaves slot 6 null, so opcodes 20 and 24 push null.
     */
    public StackEvaluator(Object first, Object second) {
        objectStack[4] = first;
        objectStack[5] = second;
        stackPointer = 0;
        programCounter = -1;
    }
}
