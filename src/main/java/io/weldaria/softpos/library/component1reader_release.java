/*
 * Runs one numbered instruction per execute call over fixed six-slot stacks that all share a
 * single top index, so an int push and an object push at the same depth use the same position.
 * Callers pass values in through operand and inputObject and read results from intResult and
 * objectResult. The constructor seeds object slots 4 and 5, which cases 1, 25 and 29 push again.
 * Case 3 sets a frame pointer that cases 4 and 6 then walk upward.
 */
package io.weldaria.softpos.library;

/**
 * Small stack machine: each call to {@link #execute(int)} runs one instruction
 * against the int and object stacks and returns 0, or the instruction itself if unknown.
 */
public class component1reader_release {
    public int intResult;
    public long longRegister;
    public double doubleRegister;
    public int operand;
    public float floatRegister;
    public float floatRegister2;
    public Object inputObject;
    public long longRegister2;
    public double doubleRegister2;
    public Object objectResult;
    /**
     * Every push and pop goes through stackTop. With six slots, going deeper than six throws
     * ArrayIndexOutOfBoundsException, and pushes that reach index 4 or 5 overwrite the captured
     * objects.
     */
    private final int[] intStack = new int[6];
    private final long[] longStack = new long[6];
    private final float[] floatStack = new float[6];
    private final double[] doubleStack = new double[6];
    private final Object[] objectStack = new Object[6];
    private int stackTop;
    private int framePointer;

    public int execute(int caseIndex) {
        switch (caseIndex) {
            case 1:
                {
                    objectStack[stackTop++] = objectStack[5];
                    return 0;
                }
            case 2:
                objectStack[stackTop++] = inputObject;
                return 0;
            case 3:
                // Drops operand slots and starts the frame at the new top. For example, stackTop 3
                // with operand 2 leaves both stackTop and framePointer at 1.
                framePointer = stackTop -= operand;
                return 0;
            case 4:
                objectResult = objectStack[framePointer++];
                // The slot is cleared after being read, so the stack keeps no reference to the
                // returned object.
                objectStack[framePointer - 1] = null;
                return 0;
            case 5:
                intStack[stackTop++] = operand;
                return 0;
            case 6:
                intResult = intStack[framePointer++];
                return 0;
            case 7:
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                return 0;
            case 8:
                // The index stackTop-2 is evaluated before the decrement. With ints 7 and 3 at
                // depth 2, slot 0 becomes 1. The object pop below then lowers stackTop to 0.
                intStack[stackTop - 2] %= intStack[--stackTop];
                objectStack[--stackTop] = null;
                return 0;
            case 9:
                objectResult = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                return 0;
            case 10:
                return 0;
            case 11:
                intStack[stackTop++] = 25;
                stackTop -= 1;
                // The net effect adds 25 to the top int without changing depth, so 10 becomes 35.
                intStack[stackTop - 1] += intStack[stackTop];
                return 0;
            case 12:
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop++] = 128;
                // Keeps the original value and pushes its remainder by 128. A top of 300 becomes
                // 300 followed by 44.
                intStack[stackTop - 2] %= intStack[stackTop - 1];
                stackTop -= 1;
                return 0;
            case 13:
                intStack[stackTop++] = 2;
                stackTop -= 1;
                intStack[stackTop - 1] %= intStack[stackTop];
                return 0;
            case 14:
                // The popped value is turned into a flag: intResult is 1 for any nonzero value and
                // 0 for zero.
                intResult = (intStack[--stackTop] == 0) ? 0 : 1;
                return 0;
            case 15:
                intStack[stackTop++] = 55;
                stackTop -= 1;
                intStack[stackTop - 1] += intStack[stackTop];
                return 0;
            case 16:
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 17:
                intStack[stackTop++] = 128;
                return 0;
            case 18:
                // The index is taken before the decrement, so the second-from-top slot receives
                // the result. For example, 9 and 4 become 1, one slot shallower.
                intStack[stackTop - 2] %= intStack[--stackTop];
                return 0;
            case 19:
                intStack[stackTop++] = 82;
                intStack[stackTop++] = 0;
                stackTop -= 1;
                intStack[stackTop - 1] /= intStack[stackTop];
                return 0;
            case 20:
                objectStack[--stackTop] = null;
                return 0;
            case 21:
                intResult = intStack[--stackTop];
                return 0;
            case 22:
                intStack[stackTop++] = 0;
                return 0;
            case 23:
                intStack[stackTop++] = 1;
                return 0;
            case 24:
                // Only slots below stackTop are cleared. When stackTop is 4 or less, the captured
                // objects in slots 4 and 5 stay in place.
                for (int i = stackTop - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                stackTop = 0;
                objectStack[stackTop++] = inputObject;
                return 0;
            case 25:
                objectStack[stackTop++] = objectStack[4];
                objectStack[stackTop++] = objectStack[5];
                return 0;
            case 26:
                intStack[stackTop++] = 63;
                return 0;
            case 27:
                // Uses the same evaluation order as case 18: the top is added into the slot
                // beneath it, and depth drops by one.
                intStack[stackTop - 2] += intStack[--stackTop];
                return 0;
            case 28:
                // This is the inverse of case 14: intResult is 1 only when the popped value is
                // zero.
                intResult = (intStack[--stackTop] != 0) ? 0 : 1;
                return 0;
            case 29:
                objectStack[stackTop++] = objectStack[4];
                return 0;
            case 30:
                objectStack[stackTop++] = null;
                Object array = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((int[]) array).length;
                stackTop -= 1;
                objectStack[stackTop] = null;
                return 0;
        }
        return caseIndex;
    }

    public component1reader_release(Object captured0, Object captured1) {
        objectStack[4] = captured0;
        objectStack[5] = captured1;
        stackTop = 0;
        // framePointer stays at -1 until case 3 assigns it.
        framePointer = -1;
    }
}
