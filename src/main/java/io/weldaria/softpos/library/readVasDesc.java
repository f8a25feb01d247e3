/*
 * Runs a tiny interpreter that a caller drives one step at a time: it sets input and operand,
 * calls execute with a label, then reads result or flag. The steps push, pop, do arithmetic or
 * test values on parallel int and object arrays that share one stack pointer, so an index names
 * the same position in both. The constructor preloads object slots 4 to 6, which labels 1, 7 and
 * 34 push. A separate read cursor starts at -1, and label 2 must set it before labels 3 or 18 read
 * through it.
 */
package io.weldaria.softpos.library;

// Small stack machine: each label runs one operation on the int and object stacks.
public class readVasDesc {
    public Object input;
    public Object result;
    /**
     * Each array has seven slots, so any step that takes stackPointer past index 6 throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[7];
    private final long[] longStack = new long[7];
    private final float[] floatStack = new float[7];
    private final double[] doubleStack = new double[7];
    private final Object[] objectStack = new Object[7];
    /**
     * Shared by the int and object arrays; pushing onto one also moves the top of the other.
     */
    private int stackPointer;
    /**
     * Read cursor used by labels 3 and 18, which advance it by one per read.
     */
    private int codeIndex;
    /**
     * Caller-supplied argument, read only by label 2 (slots to drop) and label 14 (value to push).
     */
    public int operand;
    /**
     * Test output: labels 6, 19 and 27 set 0 or 1, while labels 18 and 30 copy a raw int.
     */
    public int flag;
    public double doubleReg, doubleReg2;
    public float floatReg, floatReg2;
    public long longReg, longReg2;

    /**
     * Every handled label resets label to 0, which falls to default, so one call runs exactly one
     * step and returns 0. An unhandled label comes back unchanged with no effect.
     */
    public int execute(int label) {
        while (true) {
            switch (label) {
                case 1:
                    objectStack[stackPointer++] = objectStack[4];
                    label = 0;
                    break;
                case 2:
                    // Drops operand slots and points the cursor at the lowest dropped one, so
                    // labels 3 and 18 then walk them bottom-up; for example, pointer 5 and operand
                    // 2 give pointer 3 and cursor 3.
                    stackPointer -= operand;
                    codeIndex = stackPointer;
                    label = 0;
                    break;
                case 3:
                    result = objectStack[codeIndex];
                    objectStack[codeIndex++] = null;
                    label = 0;
                    break;
                case 4:
                    objectStack[stackPointer++] = input;
                    label = 0;
                    break;
                case 5:
                    // The left index is evaluated before the increment, so the top at p-1 is
                    // copied into p and the pointer becomes p+1, which duplicates the top.
                    objectStack[stackPointer] = objectStack[stackPointer++ - 1];
                    label = 0;
                    break;
                case 6:
                    flag = (objectStack[--stackPointer] == null) ? 0 : 1;
                    objectStack[stackPointer] = null;
                    label = 0;
                    break;
                case 7:
                    objectStack[stackPointer++] = objectStack[5];
                    label = 0;
                    break;
                case 8:
                    objectStack[--stackPointer] = null;
                    label = 0;
                    break;
                case 9:
                    intStack[stackPointer++] = 2;
                    label = 0;
                    break;
                case 10:
                    stackPointer--;
                    // A zero divisor on top throws ArithmeticException here, and the same holds
                    // for labels 24 and 29.
                    intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                    label = 0;
                    break;
                case 11:
                    // The net effect is a single pushed 0, because 2 % 2 is stored in the first of
                    // the two pushed slots.
                    intStack[stackPointer++] = 2;
                    intStack[stackPointer++] = 2;
                    stackPointer--;
                    intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                    label = 0;
                    break;
                case 12:
                    // Peeks only: the slot is cleared, but the pointer stays, so the next push
                    // overwrites it.
                    result = objectStack[stackPointer - 1];
                    objectStack[stackPointer - 1] = null;
                    label = 0;
                    break;
                case 13:
                    label = 0;
                    break;
                case 14:
                    intStack[stackPointer++] = operand;
                    label = 0;
                    break;
                case 15:
                    intStack[stackPointer++] = 7;
                    label = 0;
                    break;
                case 16:
                    stackPointer--;
                    // Replaces the two top values with their sum twice; for example, [3, 4]
                    // becomes [7, 7].
                    intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                    intStack[stackPointer] = intStack[stackPointer - 1];
                    stackPointer++;
                    label = 0;
                    break;
                case 17:
                    intStack[stackPointer++] = 128;
                    label = 0;
                    break;
                case 18:
                    flag = intStack[codeIndex++];
                    label = 0;
                    break;
                case 19:
                    flag = (intStack[--stackPointer] == 0) ? 1 : 0;
                    label = 0;
                    break;
                case 20:
                    // Uses the slot above the top as scratch; a top of 5 becomes 42 and is
                    // duplicated, raising the pointer by one.
                    intStack[stackPointer] = 37;
                    intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                    intStack[stackPointer] = intStack[stackPointer - 1];
                    stackPointer++;
                    label = 0;
                    break;
                case 21:
                    intStack[stackPointer] = 2;
                    // Works in place without moving the pointer; for example, a top of 7 becomes
                    // 1.
                    intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                    label = 0;
                    break;
                case 22:
                    intStack[stackPointer++] = 5;
                    label = 0;
                    break;
                case 23:
                    intStack[stackPointer++] = 4;
                    label = 0;
                    break;
                case 24:
                    stackPointer--;
                    intStack[stackPointer - 1] = intStack[stackPointer - 1] / intStack[stackPointer];
                    label = 0;
                    break;
                case 25:
                    intStack[stackPointer] = 83;
                    intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                    label = 0;
                    break;
                case 26:
                    // Pushes the top's remainder by 128 above it; for example, [300] becomes [300,
                    // 44].
                    intStack[stackPointer] = intStack[stackPointer - 1];
                    stackPointer++;
                    intStack[stackPointer] = 128;
                    intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                    label = 0;
                    break;
                case 27:
                    flag = (intStack[--stackPointer] == 0) ? 0 : 1;
                    label = 0;
                    break;
                case 28:
                    intStack[stackPointer] = 68;
                    intStack[stackPointer + 1] = 0;
                    stackPointer += 2;
                    label = 0;
                    break;
                case 29:
                    stackPointer--;
                    // The pointer falls by two overall, so the quotient stays in a slot now above
                    // the top, and the object at that index is cleared.
                    intStack[stackPointer - 1] = intStack[stackPointer - 1] / intStack[stackPointer];
                    objectStack[--stackPointer] = null;
                    label = 0;
                    break;
                case 30:
                    flag = intStack[--stackPointer];
                    label = 0;
                    break;
                case 31:
                    intStack[stackPointer++] = 1;
                    label = 0;
                    break;
                case 32:
                    intStack[stackPointer++] = 0;
                    label = 0;
                    break;
                case 33:
                    // Clears every object slot below the pointer, including the preloaded slots 4
                    // to 6 whenever the pointer is above them.
                    for (int i = stackPointer; --i >= 0; ) {
                        objectStack[i] = null;
                    }
                    stackPointer = 1;
                    objectStack[0] = input;
                    label = 0;
                    break;
                case 34:
                    objectStack[stackPointer++] = objectStack[6];
                    label = 0;
                    break;
                case 35:
                    intStack[stackPointer] = 71;
                    intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                    label = 0;
                    break;
                case 36:
                    intStack[stackPointer++] = 93;
                    label = 0;
                    break;
                case 37:
                    stackPointer--;
                    intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                    intStack[stackPointer] = intStack[stackPointer - 1];
                    stackPointer++;
                    // Behaves like label 16 and then pushes 128; for example, [3, 4] becomes [7,
                    // 7, 128].
                    intStack[stackPointer++] = 128;
                    label = 0;
                    break;
                default:
                    return label;
            }
        }
    }

    public readVasDesc(Object first, Object second, Object third) {
        // Slots 4 to 6 are fixed sources that labels 1, 7 and 34 copy from; pushes that reach
        // these indices overwrite them.
        objectStack[4] = first;
        objectStack[5] = second;
        objectStack[6] = third;
        stackPointer = 0;
        // Starts below zero, so label 3 or 18 run before any label 2 throws
        // ArrayIndexOutOfBoundsException.
        codeIndex = -1;
    }

}
