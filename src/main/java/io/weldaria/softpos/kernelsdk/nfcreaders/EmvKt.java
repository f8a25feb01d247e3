/*
 * Runs a tiny stack machine one opcode at a time: each call to execute looks up one instruction by
 * number, changes the typed stacks or the output fields, and returns 0, or returns the number
 * unchanged if no case matches. Int and object values share one stack pointer, so a push to either
 * stack moves the same index, and each stack holds at most five entries before Java throws an
 * index error. Callers set input and frameSize before the opcodes that read them, then read status
 * or result afterwards.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders;

public class EmvKt {
    private final int[] intStack = new int[5];
    private final long[] longStack = new long[5];
    private final float[] floatStack = new float[5];
    private final double[] doubleStack = new double[5];
    /**
     * The constructor places its two arguments in slots 3 and 4, above the empty part of the
     * stack.
     */
    private final Object[] objectStack = new Object[5];
    public Object result;
    private int stackPointer;
    /**
     * Starts at -1, so opcodes 4 and 14 need opcode 3 to run first, or they index -1 and throw.
     */
    private int framePointer;
    public int status;
    public Object input;
    public int frameSize;
    public long longRegister;
    public long longResult;
    public float floatRegister;
    public float floatResult;
    public double doubleRegister;
    public double doubleResult;

    public EmvKt(Object input1, Object input2) {
        objectStack[3] = input1;
        objectStack[4] = input2;
        stackPointer = 0;
        framePointer = -1;
    }

    // Runs a single stack-machine instruction; returns 0 when handled, otherwise pc unchanged.
    public int execute(int pc) {
        switch (pc) {
            case 1:
                objectStack[stackPointer++] = input;
                return 0;
            case 2:
                objectStack[stackPointer++] = objectStack[4];
                return 0;
            case 3:
                // Drops the stack by frameSize and makes the new top the base of the frame.
                this.framePointer = stackPointer -= frameSize;
                return 0;
            case 4:
                {
                    Object value = objectStack[framePointer];
                    objectStack[framePointer++] = null;
                    result = value;
                    return 0;
                }
            case 5:
                // Pushes 2 twice, then 2 % 2 leaves a single 0 on the int stack.
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 2;
                stackPointer--;
                intStack[stackPointer - 1] %= intStack[stackPointer];
                return 0;
            case 6:
                objectStack[--stackPointer] = null;
                return 0;
            case 7:
                return 0;
            case 8:
                intStack[stackPointer++] = frameSize;
                return 0;
            case 9:
                intStack[stackPointer++] = 45;
                return 0;
            case 10:
                stackPointer--;
                // Pops the top and adds it to the one below; 45 then 10 becomes 55.
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            case 11:
                // Copies the top int into the next slot, so it is now on the stack twice.
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                return 0;
            case 12:
                intStack[stackPointer++] = 128;
                return 0;
            case 13:
                stackPointer--;
                // Java's remainder takes the dividend's sign; 200 then 128 gives 72, and a zero
                // divisor throws ArithmeticException.
                intStack[stackPointer - 1] %= intStack[stackPointer];
                return 0;
            case 14:
                status = intStack[framePointer++];
                return 0;
            case 15:
                intStack[stackPointer++] = 2;
                return 0;
            case 16:
                // Pops the top int and turns it into a flag: 0 stays 0, any other value gives 1.
                status = (intStack[--stackPointer] == 0) ? 0 : 1;
                return 0;
            case 17:
                // Reads the top object and clears its slot, but the stack pointer stays where it
                // was.
                result = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                return 0;
            case 18:
                objectStack[stackPointer++] = null;
                return 0;
            case 19:
                status = intStack[--stackPointer];
                return 0;
            case 20:
                intStack[stackPointer++] = 10;
                return 0;
            case 21:
                intStack[stackPointer++] = 55;
                return 0;
            case 22:
                // Clear the object stack and leave only the input on it
                for (int i = stackPointer - 1; i >= 0; i--) {
                    // Clears only the slots below the pointer; the int stack is left as it is.
                    objectStack[i] = null;
                }
                stackPointer = 1;
                objectStack[0] = input;
                return 0;
            default:
                return pc;
        }
    }
}
