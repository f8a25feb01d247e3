/*
 * Interprets one opcode at a time over five parallel five-slot stacks (int, long, float, double,
 * Object) that share one stackPointer, so a push of any type moves the same index. Callers set
 * operand or loadedObject before an opcode and read flag or result after it. A second index,
 * readPointer, is set by opcode 0x002 and walks upward from a frame base for 0x003 and 0x00D.
 */
package io.weldaria.softpos.kernelsdk;

/**
 * Small stack machine: {@link #execute(int)} runs one opcode and returns 0,
 * or returns the opcode itself when it is not handled.
 */
public class environment {
    private final int[] intStack = new int[5];
    private final long[] longStack = new long[5];
    private final float[] floatStack = new float[5];
    private final double[] doubleStack = new double[5];
    private final Object[] objectStack = new Object[5];

    /**
     * Shared by every stack; a push made when it is 5 throws ArrayIndexOutOfBoundsException.
     */
    private int stackPointer;
    /**
     * Starts at -1, so 0x003 or 0x00D before any 0x002 indexes slot -1 and throws.
     */
    private int readPointer;
    public int operand;
    public int flag;
    public Object result;
    public Object loadedObject;
    public double doubleRegister;
    public float floatRegister;
    public long longRegister;
    public long longValue;
    public float floatValue;
    public double doubleValue;

    public environment(Object initialObject) {
        // Slot 4 is also the highest stack slot, so a push made when stackPointer is 4 replaces
        // this object.
        objectStack[4] = initialObject;
        stackPointer = 0;
        readPointer = -1;
    }

    public int execute(int opcode) {
        switch(opcode) {
            case 0x001:
                objectStack[stackPointer++] = objectStack[4];
                return 0;

            case 0x002:
                // Drops operand entries and makes the new top the base that readPointer advances
                // from; with stackPointer 3 and operand 2, both become 1.
                readPointer = stackPointer -= operand;
                return 0;

            case 0x003:
                Object returnValue = objectStack[readPointer];
                // Clears the slot and advances, so repeated 0x003 hands out the frame's objects
                // bottom-up.
                objectStack[readPointer++] = null;
                result = returnValue;
                return 0;

            case 0x004:
                objectStack[stackPointer++] = loadedObject;
                return 0;

            case 0x005:
                // Net effect is one pushed 0 (2 % 2), raising stackPointer by one.
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 2;
                stackPointer--;
                intStack[stackPointer - 1] %= intStack[stackPointer];
                return 0;

            case 0x006:
                objectStack[--stackPointer] = null;
                return 0;

            case 0x007:
                // Reads the top object and clears its slot but leaves stackPointer unchanged.
                Object finalResult = objectStack[stackPointer-1];
                objectStack[stackPointer-1] = null;
                result = finalResult;
                return 0;

            case 0x008:
                return 0;

            case 0x009:
                intStack[stackPointer++] = operand;
                return 0;

            case 0x00A:
                intStack[stackPointer++] = 87;
                return 0;

            case 0x00B:
                // add the top two values and leave the sum in both slots
                intStack[stackPointer-2] = intStack[stackPointer-2] + intStack[stackPointer-1];
                intStack[stackPointer-1] = intStack[stackPointer-2];
                return 0;

            case 0x00C:
                intStack[stackPointer++] = 128;
                return 0;

            case 0x00D:
                flag = intStack[readPointer++];
                return 0;

            case 0x00E:
                stackPointer--;
                // Pops the divisor: [7, 2] becomes [1]; a zero divisor throws ArithmeticException.
                intStack[stackPointer-1] = intStack[stackPointer-1] % intStack[stackPointer];
                return 0;

            case 0x00F:
                // Uses the free slot above the top as scratch without moving stackPointer, so the
                // top becomes top % 2, e.g. 5 gives 1 and -3 gives -1 under Java's sign rule;
                // needs stackPointer below 5.
                intStack[stackPointer] = 2;
                intStack[stackPointer-1] = intStack[stackPointer-1] % intStack[stackPointer];
                return 0;

            case 0x010:
                // Pops and sets flag to 1 for any nonzero value, so 5 and -1 both give 1.
                flag = intStack[--stackPointer] == 0 ? 0 : 1;
                return 0;

            case 0x011:
                objectStack[stackPointer++] = null;
                return 0;

            case 0x012:
                intStack[stackPointer++] = 33;
                return 0;

            case 0x013:
                stackPointer--;
                intStack[stackPointer-1] = intStack[stackPointer-1] + intStack[stackPointer];
                return 0;

            case 0x014:
                // Duplicates the top and then pushes 128: [x] becomes [x, x, 128].
                intStack[stackPointer] = intStack[stackPointer-1];
                stackPointer++;
                intStack[stackPointer++] = 128;
                return 0;

            case 0x015:
                intStack[stackPointer++] = 2;
                return 0;

            case 0x016:
                // 72 / 0: always throws ArithmeticException
                intStack[stackPointer++] = 72;
                intStack[stackPointer++] = 0;
                stackPointer--;
                intStack[stackPointer-1] /= intStack[stackPointer];
                return 0;

            case 0x017:
                // Pops the value into flag as is, without reducing it to 0 or 1.
                flag = intStack[--stackPointer];
                return 0;

            case 0x018:
                intStack[stackPointer++] = 0;
                return 0;

            case 0x019:
                intStack[stackPointer++] = 1;
                return 0;

            case 0x01A:
                // Clears only object slots below stackPointer; int values and readPointer keep
                // their state, and slot 4 survives unless stackPointer was 5.
                for(int i = stackPointer-1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                stackPointer = 1;
                objectStack[0] = loadedObject;
                return 0;

            default:
                return opcode;
        }
    }
}
