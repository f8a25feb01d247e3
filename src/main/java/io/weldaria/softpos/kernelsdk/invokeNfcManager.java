/*
 * Interprets one opcode at a time over int, long, float, double and Object stacks of five slots
 * that share one stackPointer. Inputs arrive through operand and inputObject, and results leave
 * through flag and result. framePointer, set by 0x009, reads int entries upward into flag through
 * 0x00A. Some opcodes combine steps, such as 0x003 doing a remainder and two pops.
 */
package io.weldaria.softpos.kernelsdk;

/**
 * Small stack machine: {@link #execute(int)} runs one opcode and returns 0,
 * or returns the opcode itself when it is not handled.
 */
public class invokeNfcManager {
    private final int[] intStack = new int[5];
    private final long[] longStack = new long[5];
    private final float[] floatStack = new float[5];
    private final double[] doubleStack = new double[5];
    private final Object[] objectStack = new Object[5];

    private int stackPointer;
    private int framePointer;
    public int operand;
    public int flag;
    public Object result;
    public Object inputObject;
    public double doubleRegister;
    public float floatRegister;
    public long longRegister;
    public long longValue;
    public float floatValue;
    public double doubleValue;

    public invokeNfcManager(Object initialObject) {
        // A push made when stackPointer is 4 overwrites this slot.
        objectStack[4] = initialObject;
        stackPointer = 0;
        framePointer = -1;
    }

    public int execute(int opcode) {
        switch(opcode) {
            case 0x001:
                objectStack[stackPointer++] = inputObject;
                return 0;
            case 0x002:
                // Pairs with 0x003, which reduces these to 2 % 2 = 0 and then pops that too,
                // leaving stackPointer where it began.
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 2;
                return 0;
            case 0x003:
                stackPointer--;
                intStack[stackPointer-1] = intStack[stackPointer-1] % intStack[stackPointer];
                // The second pop also clears the object slot at the new top, so this opcode lowers
                // stackPointer by two in total.
                stackPointer--;
                objectStack[stackPointer] = null;
                return 0;
            case 0x004:
                return 0;
            case 0x005:
                // Takes the top object and clears its slot without popping.
                Object temp = objectStack[stackPointer-1];
                objectStack[stackPointer-1] = null;
                result = temp;
                return 0;
            case 0x006:
                intStack[stackPointer++] = operand;
                return 0;
            case 0x007:
                // add 91 to the top value, then duplicate it
                int value1 = 91;
                intStack[stackPointer] = value1;
                intStack[stackPointer-1] = intStack[stackPointer-1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer-1];
                stackPointer++;
                return 0;
            case 0x008:
                intStack[stackPointer++] = 128;
                return 0;
            case 0x009:
                // Drops operand entries; the new top becomes the base framePointer reads from,
                // e.g. stackPointer 4 with operand 3 gives 1 for both.
                framePointer = stackPointer -= operand;
                return 0;
            case 0x00A:
                flag = intStack[framePointer++];
                return 0;
            case 0x00B:
                // Pops the divisor after the remainder: [9, 4] becomes [1]; a zero divisor throws
                // ArithmeticException.
                intStack[stackPointer-2] = intStack[stackPointer-2] % intStack[stackPointer-1];
                stackPointer--;
                return 0;
            case 0x00C:
                intStack[stackPointer++] = 2;
                return 0;
            case 0x00D:
                // Pops and sets flag to 1 for any nonzero value.
                flag = intStack[--stackPointer] == 0 ? 0 : 1;
                return 0;
            case 0x00E:
                intStack[stackPointer++] = 91;
                return 0;
            case 0x00F:
                intStack[stackPointer-2] = intStack[stackPointer-2] + intStack[stackPointer-1];
                stackPointer--;
                return 0;
            case 0x0010:
                // Copies the top into the next slot, then keeps that copy modulo 128, using the
                // slot after it as scratch: [300] becomes [300, 44]. Needs two free slots.
                int result1 = intStack[stackPointer] = intStack[stackPointer-1];
                intStack[stackPointer+1] = 128;
                intStack[stackPointer] = result1 % intStack[stackPointer+1];
                stackPointer++;
                return 0;
            case 0x0011:
                // The top becomes top % 2 in place via the scratch slot above it; stackPointer is
                // unchanged.
                intStack[stackPointer] = 2;
                intStack[stackPointer-1] = intStack[stackPointer-1] % intStack[stackPointer];
                return 0;
            default:
                return opcode;
        }
    }
}
