/*
 * Interprets small integer opcodes over five parallel typed stacks of six slots each, all indexed
 * by one shared top, stackTop. The constructor puts its two arguments in object slots 4 and 5, and
 * later opcodes copy them onto the stack. Callers pass values in through operand and currentValue
 * and read results from result and status. A second index, cursor, is set by opcode 3 and walks
 * upward over the dropped slots, so opcodes 4 and 14 read them in the order they were pushed.
 */
package io.weldaria.softpos.library;

public class onStateChanged {
    /**
     * Count of slots dropped by opcode 3, and the literal pushed by opcode 9.
     */
    public int operand;

    public long scratchLong;

    public double scratchDouble;

    public float scratchFloat;

    /**
     * Pushed by opcode 1, and placed as the only entry by opcode 25.
     */
    public Object currentValue;

    public long extraLong;

    /**
     * Filled by opcodes 4 and 7, each of which also nulls the object slot it read.
     */
    public Object result;

    /**
     * Set by opcodes 14, 16 and 22; opcode 16 reduces the popped int to 0 or 1.
     */
    public int status;

    public double extraDouble;

    public float extraFloat;
    private final int[] intStack = new int[6];
    private final long[] longStack = new long[6];
    private final float[] floatStack = new float[6];
    private final double[] doubleStack = new double[6];
    private final Object[] objectStack = new Object[6];
    /**
     * All five arrays share this index, so an int push and an object push advance the same slot.
     */
    private int stackTop;
    /**
     * Starts at -1, so opcode 3 must run before opcode 4 or 14 reads through it.
     */
    private int cursor;

    // Runs one opcode against the stacks; returns 0 when handled, otherwise the opcode itself.
    public int execute(int opcode) {
        switch(opcode)
        {
            case 1:
                objectStack[stackTop++] = currentValue;
                return 0;
            case 2:
                objectStack[stackTop++] = objectStack[5];
                return 0;
            case 3:
                // Example: stackTop 5 with operand 2 sets both stackTop and cursor to 3, so opcode
                // 4 then reads slot 3 and then slot 4.
                stackTop -= operand;
                cursor = stackTop;
                return 0;
            case 4:
                result = objectStack[cursor];
                objectStack[(cursor++)] = null;
                return 0;
            case 19:
                // Writes 128 into the free slot above the top without advancing stackTop, then
                // reduces the top modulo 128; 300 becomes 44.
                intStack[(stackTop - 1)] %= intStack[stackTop] = 128;
                return 0;
            case 5:
                intStack[(stackTop++)] = 2;
                intStack[(stackTop++)] = 2;
                return 0;
            case 6:
                // The remainder lands in slot stackTop-2, which the second decrement then pops
                // along with its object entry, so stackTop falls by two.
                intStack[(stackTop - 2)] %= intStack[(--stackTop)];
                objectStack[(--stackTop)] = null;
                return 0;
            case 7:
                result = objectStack[(stackTop - 1)];
                objectStack[(stackTop - 1)] = null;
                return 0;
            case 8:
                return 0;
            case 9:
                intStack[(stackTop++)] = operand;
                return 0;
            case 10:
                intStack[(stackTop++)] = 31;
                return 0;
            case 11:
                intStack[(stackTop - 2)] += intStack[(--stackTop)];
                return 0;
            case 12:
                // Duplicates the top and pushes 128 above it, so a following opcode 13 would leave
                // the copy modulo 128.
                intStack[stackTop] = intStack[(stackTop - 1)];
                intStack[(stackTop + 1)] = 128;
                stackTop += 2;
                return 0;
            case 13:
                intStack[(stackTop - 2)] %= intStack[(--stackTop)];
                return 0;
            case 14:
                status = intStack[(cursor++)];
                return 0;
            case 15:
                intStack[(stackTop++)] = 2;
                return 0;
            case 16:
                status = (intStack[(--stackTop)] == 0 ? 0 : 1);
                return 0;
            case 17:
                intStack[(stackTop++)] = 21;
                return 0;
            case 18:
                intStack[(stackTop - 2)] += intStack[(--stackTop)];
                // The left index is taken before stackTop-2 is read, so the sum is pushed a second
                // time; [3, 4] becomes [7, 7].
                intStack[(stackTop++)] = intStack[(stackTop - 2)];
                return 0;
            case 31:
                intStack[(stackTop++)] = 75;
                return 0;
            case 20:
                objectStack[(stackTop++)] = null;
                return 0;
            case 21:
                objectStack[(--stackTop)] = null;
                return 0;
            case 22:
                status = intStack[(--stackTop)];
                return 0;
            case 23:
                intStack[(stackTop++)] = 0;
                return 0;
            case 24:
                intStack[(stackTop++)] = 1;
                return 0;
            case 25:
                int index = stackTop;
                // Only slots below stackTop are cleared before the stack restarts with
                // currentValue as its single entry.
                while (--index >= 0) {
                    objectStack[index] = null;
                }
                stackTop = 1;
                objectStack[0] = currentValue;
                return 0;
            case 30:
                intStack[(stackTop++)] = 10;
                return 0;
            case 26:
                objectStack[(stackTop++)] = objectStack[4];
                objectStack[(stackTop++)] = objectStack[5];
                return 0;
            case 27:
                // Works like opcode 19 but adds 49 in place instead; 5 becomes 54.
                intStack[(stackTop - 1)] += intStack[stackTop] = 49;
                return 0;
            case 28:
                // Pushes the top modulo 128 and keeps the original below it; 200 yields 200 then
                // 72, with 128 left in the slot above the top.
                intStack[stackTop] = intStack[(stackTop - 1)];
                intStack[(stackTop + 1)] = 128;
                intStack[stackTop] %= intStack[(stackTop + 1)];
                stackTop++;
                return 0;
            case 29:
                objectStack[(stackTop++)] = objectStack[4];
                return 0;
        }
        return opcode;
    }

    public onStateChanged(Object parameter1, Object parameter2)
    {
        // Slots 4 and 5 sit above the usual push range; opcodes 2, 26 and 29 copy them onto the
        // top.
        objectStack[4] = parameter1;
        objectStack[5] = parameter2;
        stackTop = 0;
        cursor = -1;
    }
}
