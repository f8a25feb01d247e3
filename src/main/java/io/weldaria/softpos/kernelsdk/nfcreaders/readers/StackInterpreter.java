/*
 * Executes one opcode per call to execute over five parallel seven-slot arrays that share one
 * stackPointer, so ints and objects at the same depth use the same index. Callers fill input and
 * operand before the opcodes that consume them and collect result or status after. Object slots 4
 * to 6 hold the constructor arguments, and opcodes 3, 7, 20, 24 and 35 copy them onto the stack.
 * Opcode 4 drops entries and marks them as a frame that opcodes 5 and 15 walk upward via
 * programCounter.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers;

/**
 * Small stack machine driven by opcodes; slots 4 to 6 of the object stack
 * hold the constructor arguments.
 */
public class StackInterpreter {
    /**
     * Every array is seven long and shares stackPointer; an index outside 0..6 throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[7];
    private final long[] longStack = new long[7];
    private final float[] floatStack = new float[7];
    private final double[] doubleStack = new double[7];
    private final Object[] objectStack = new Object[7];
    /**
     * Points at the next free slot: pushes post-increment and pops pre-decrement.
     */
    private int stackPointer;
    /**
     * Starts at -1 until opcode 4 sets it, then opcodes 5 and 15 read it and advance it.
     */
    private int programCounter;

    public Object input;
    public Object result;
    /**
     * Opcode 4 drops this many entries, and opcode 6 pushes it as an int.
     */
    public int operand;

    /**
     * Opcodes 16 and 19 store 0 or 1 with opposite meanings, while opcodes 15 and 31 store a raw
     * int.
     */
    public int status;

    public float floatAccumulator;
    public double doubleRegister;
    public long longAccumulator;
    public long longRegister;
    public float floatRegister;
    public double scalar;
    /**
     * Handled opcodes return 0, and any value outside 1..40 is returned unchanged.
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
                // With stackPointer 5 and operand 2, both stackPointer and the frame cursor become
                // 3.
                stackPointer -= operand;
                programCounter = stackPointer;
                return 0;
            case 5:
                // Hands the object at the frame cursor to result, clears it and advances the
                // cursor.
                Object aObject = objectStack[programCounter];
                objectStack[programCounter++] = null;
                result = aObject;
                return 0;
            case 6:
                intStack[stackPointer++] = operand;
                return 0;
            case 7:
                // Replaces the top object with slot 5 while stackPointer stays put.
                objectStack[stackPointer - 1] = null;
                objectStack[stackPointer - 1] = objectStack[5];
                return 0;
            case 8:
                intStack[stackPointer++] = 2;
                return 0;
            case 9:
                // Pops the divisor and keeps the remainder below it; unlike opcode 25, no object
                // entry is cleared.
                --stackPointer;
                intStack[stackPointer - 1] %= intStack[stackPointer];
                return 0;
            case 10:
                // Copies the top object to result and nulls its slot, leaving stackPointer
                // unchanged.
                Object bObject = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                result = bObject;
                return 0;
            case 11:
                return 0;
            case 12:
                // Adds 17 to the top in place, using the free slot as scratch.
                intStack[stackPointer] = 17;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            case 13:
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                return 0;
            case 14:
                intStack[stackPointer] = 128;
                stackPointer++;
                return 0;
            case 15:
                status = intStack[programCounter++];
                return 0;
            case 16:
                status = intStack[--stackPointer] != 0 ? 0 : 1;
                return 0;
            case 17:
                intStack[stackPointer] = 77;
                stackPointer++;
                return 0;
            case 18:
                // Adds the top into the entry below, overwrites the top with the sum, then pushes
                // 128, so 3,4 become 7,7,128.
                intStack[stackPointer - 2] += intStack[stackPointer - 1];
                intStack[stackPointer - 1] = intStack[stackPointer - 2];
                intStack[stackPointer] = 128;
                stackPointer++;
                return 0;
            case 19:
                // Pops, and sets status to 1 only when the popped int was nonzero.
                status = intStack[--stackPointer] == 0 ? 0 : 1;
                return 0;
            case 20:
                objectStack[stackPointer] = objectStack[6];
                stackPointer++;
                return 0;
            case 21:
                // Pushes 2, then reduces it modulo 2 using scratch, for a net single push of 0.
                intStack[stackPointer] = 2;
                stackPointer++;
                intStack[stackPointer] = 2;
                intStack[stackPointer - 1] %= intStack[stackPointer];
                return 0;
            case 22:
                intStack[stackPointer] = 1;
                stackPointer++;
                return 0;
            case 23:
                --stackPointer;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            case 24:
                objectStack[stackPointer] = objectStack[5];
                stackPointer++;
                return 0;
            case 25:
                // Pops the divisor, stores the remainder below it, then pops and clears one object
                // slot. For 7,2 at stackPointer 3, this leaves 1 at index 1 with stackPointer 1.
                --stackPointer;
                intStack[stackPointer - 1] %= intStack[stackPointer];
                objectStack[--stackPointer] = null;
                return 0;
            case 26:
                intStack[stackPointer] = 21;
                stackPointer++;
                return 0;
            case 27:
                // Reduces the top modulo 2 in place; Java keeps the sign, so -7 gives -1.
                intStack[stackPointer] = 2;
                intStack[stackPointer - 1] %= intStack[stackPointer];
                return 0;
            case 28:
                intStack[stackPointer] = 52;
                stackPointer++;
                intStack[stackPointer] = 0;
                stackPointer++;
                return 0;
            case 29:
                // Like opcode 25 but with integer division; a zero divisor throws
                // ArithmeticException.
                --stackPointer;
                intStack[stackPointer - 1] /= intStack[stackPointer];
                objectStack[--stackPointer] = null;
                return 0;
            case 30:
                intStack[stackPointer] = 47;
                stackPointer++;
                return 0;
            case 31:
                status = intStack[--stackPointer];
                return 0;
            case 32:
                intStack[stackPointer] = 1;
                stackPointer++;
                return 0;
            case 33:
                intStack[stackPointer] = 0;
                stackPointer++;
                return 0;
            case 34:
                // Clears every object slot below stackPointer, including slots 4 to 6 when they
                // lie below it, then leaves input as the only entry.
                for (int i = stackPointer - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                stackPointer = 1;
                objectStack[0] = input;
                return 0;

            case 35:
                // Pushes slot 5 before slot 6, so slot 6 ends on top.
                objectStack[stackPointer] = objectStack[4];
                stackPointer++;
                objectStack[stackPointer] = objectStack[5];
                stackPointer++;
                return 0;
            case 36:
                // Adds 95 to the top and pushes a copy, so 5 becomes 100,100.
                intStack[stackPointer] = 95;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                return 0;
            case 37:
                intStack[stackPointer] = 123;
                stackPointer++;
                return 0;
            case 38:
                intStack[stackPointer] = 27;
                stackPointer++;
                intStack[stackPointer] = 0;
                intStack[stackPointer - 1] /= intStack[stackPointer];
                return 0;
            case 39:
                intStack[stackPointer] = 38;
                stackPointer++;
                return 0;
            case 40:
                intStack[stackPointer] = 37;
                stackPointer++;
                return 0;

            default:
                return nextState;
        }
    }
    /**
     * Stores the arguments in slots 4 to 6 with an empty stack and no frame marked.
     */
    public StackInterpreter(Object first, Object second, Object third) {
        objectStack[4] = first;
        objectStack[5] = second;
        objectStack[6] = third;
        stackPointer = 0;
        programCounter = -1;
    }
    /**
     * Slot 6 stays null, so opcode 20 pushes null.
     */
    public StackInterpreter(Object first, Object second) {
        objectStack[4] = first;
        objectStack[5] = second;
        stackPointer = 0;
        programCounter = -1;
    }
}
