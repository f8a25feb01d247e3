/*
 * Runs a small stack machine one instruction at a time. Each executeOpcode call applies one
 * numbered case to shared stacks and returns 0, or returns an unknown opcode unchanged. Five
 * parallel arrays share one stackTop, so an int push and an object push land on the same slot
 * index. Callers supply input through the public value and operand fields and read answers from
 * intResult and objectResult. The constructors preload object slots 4 to 6 and set readIndex to
 * -1, so case 3 must run before the indexed reads of cases 4 and 9.
 */
package io.weldaria.softpos.kernelsdk;

/**
 * Small stack machine: executeOpcode runs one instruction and returns 0,
 * or the opcode itself when it is not recognised.
 */
public class InternalReaderonMessageSet1 {
    /**
     * Each stack has seven slots. The constructors seed indices 4, 5 and 6 of objectStack, and any
     * push that reaches those indices writes over them.
     */
    private final int[] intStack = new int[7];
    private final long[] longStack = new long[7];
    private final float[] floatStack = new float[7];
    private final double[] doubleStack = new double[7];
    private final Object[] objectStack = new Object[7];

    /**
     * Next free slot, shared by every stack array: a push writes at stackTop and then increments
     * it, and a pop decrements it first.
     */
    private int stackTop;
    /**
     * Cursor for sequential reads from the block that case 3 marks off; it stays -1 until case 3
     * runs.
     */
    private int readIndex;

    public float floatValue;
    public long longValue;
    public double doubleValue;
    public Object objectResult, value;
    public int intResult, operand;
    public float spareFloat;
    public long intSpare;
    public double doubleSpare;

    /**
     * Stack-pointer arithmetic has no bounds check, so a pop on an empty stack or a push past slot
     * 6 throws ArrayIndexOutOfBoundsException.
     */
    public int executeOpcode(int opcode) {
        switch (opcode) {
            case 1:
                objectStack[stackTop++] = value;
                break;

            // Clears the top slot and restores stackTop, so the net effect is objectStack[top] =
            // objectStack[4] with the depth unchanged.
            case 2: {
                int top = stackTop - 1;
                --stackTop;
                objectStack[top] = null;
                stackTop = top + 1;
                objectStack[top] = objectStack[4];
                break;
            }

            // Drops operand slots at once and points readIndex at the first of them. For example,
            // stackTop 5 with operand 3 leaves stackTop 2 and readIndex 2, so cases 4 and 9 then
            // read slots 2, 3 and 4 in order.
            case 3:
                stackTop -= operand;
                readIndex = stackTop;
                break;

            // Takes the next object from the block opened by case 3 and nulls its slot, so the
            // stack no longer holds that reference.
            case 4: {
                int index = readIndex++;
                Object temp = objectStack[index];
                objectStack[index] = null;
                objectResult = temp;
                break;
            }

            case 5:
                intStack[stackTop++] = operand;
                break;

            // Pops one slot and clears its object reference; the int at that index is left as it
            // was.
            case 6:
                --stackTop;
                objectStack[stackTop] = null;
                break;

            case 7:
                objectStack[stackTop++] = objectStack[5];
                break;

            case 8:
                objectStack[stackTop++] = objectStack[4];
                break;

            // Reads the next int from the block opened by case 3 without moving stackTop.
            case 9:
                intResult = intStack[readIndex++];
                break;

            case 10:
                intStack[stackTop++] = 1;
                break;

            // Pushes 2 twice and folds the pair with remainder, leaving 2 % 2 = 0 as the new top,
            // so the net depth grows by one.
            case 11:
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;

            // Hands the top object out through objectResult and nulls its slot, but leaves
            // stackTop unchanged.
            case 12: {
                Object temp = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                objectResult = temp;
                break;
            }

            case 13:
                break;

            case 14:
                intStack[stackTop++] = 77;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;

            case 15:
                // Duplicates the top int: the new slot copies the one below it.
                stackTop++;
                intStack[stackTop - 1] = intStack[stackTop - 2];
                break;

            case 16:
                intStack[stackTop++] = 128;
                break;

            case 17:
                // Pops the divisor and replaces the new top with top % divisor. Java's % keeps the
                // dividend's sign, so -5 % 2 gives -1.
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;

            case 18:
                intStack[stackTop++] = 2;
                break;

            case 19:
                // Pops an int and sets intResult to 1 if it was non-zero, otherwise 0.
                --stackTop;
                intResult = (intStack[stackTop] != 0) ? 1 : 0;
                break;

            case 20:
                intStack[stackTop++] = 77;
                break;

            case 21:
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;

            case 22:
                stackTop++;
                intStack[stackTop - 1] = intStack[stackTop - 2];
                intStack[stackTop++] = 128;
                break;

            case 23:
                // Pushes 2 and folds it straight into the top, so a top of 7 becomes 7 % 2 = 1.
                intStack[stackTop++] = 2;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;

            case 24:
                objectStack[stackTop++] = objectStack[6];
                break;

            case 25:
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                break;

            case 26:
                intStack[stackTop++] = 63;
                break;

            case 27:
                // Adds the top two ints and duplicates the sum, so 3 and 4 leave 7, 7.
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                stackTop++;
                intStack[stackTop - 1] = intStack[stackTop - 2];
                break;

            case 28:
                intStack[stackTop++] = 128;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;

            case 29:
                intStack[stackTop++] = 12;
                break;

            case 30:
                intStack[stackTop++] = 0;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
                break;

            case 31:
                --stackTop;
                intResult = intStack[stackTop];
                break;

            case 32:
                intStack[stackTop++] = 19;
                break;

            case 33:
                intStack[stackTop++] = 67;
                break;

            case 34:
                // Nulls every object slot below the old stackTop, then leaves a single slot
                // holding value. Ints are not cleared, and slots at or above the old stackTop keep
                // their contents, including the preloaded 4 to 6 when the stack was shallower.
                for (int i = stackTop - 1; i >= 0; --i) {
                    objectStack[i] = null;
                }
                stackTop = 1;
                objectStack[0] = value;
                break;

            case 35:
                objectStack[stackTop++] = objectStack[5];
                objectStack[stackTop++] = objectStack[6];
                break;

            case 36:
                // Reduces the top int modulo 2 and then pops that slot, so the remainder is
                // discarded and only the slot's object reference is cleared.
                intStack[stackTop++] = 2;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                --stackTop;
                objectStack[stackTop] = null;
                break;

            case 37:
                intStack[stackTop++] = 123;
                break;

            case 38:
                intStack[stackTop++] = 83;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;

            case 39:
                // Duplicates the top int and reduces the copy modulo 128, so 300 leaves 300, 44.
                stackTop++;
                intStack[stackTop - 1] = intStack[stackTop - 2];
                intStack[stackTop++] = 128;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;

            case 40:
                intStack[stackTop++] = 60;
                intStack[stackTop++] = 0;
                break;

            case 41:
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
                stackTop--;
                objectStack[stackTop] = null;
                break;

            case 42:
                intStack[stackTop++] = 86;
                break;

            case 43:
                intStack[stackTop++] = 25;
                break;

            case 44:
                intStack[stackTop++] = 49;
                break;

            case 45:
                // Adds the top two ints, duplicates the sum and pushes 128, so a following case 17
                // would reduce the copy modulo 128.
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                stackTop++;
                intStack[stackTop - 1] = intStack[stackTop - 2];
                intStack[stackTop++] = 128;
                break;

            case 46:
                // Pops an int and sets intResult to 1 when it was zero, the inverse of case 19.
                --stackTop;
                intResult = (intStack[stackTop] == 0) ? 1 : 0;
                break;

            default:
                // Opcode 0 has no case, so it also returns 0, the same value as a successful step.
                return opcode;
        }
        return 0;
    }

    /**
     * Seeds object slots 4, 5 and 6, which cases 2, 7, 8, 24 and 35 copy from. Because readIndex
     * starts at -1, a read before case 3 indexes -1 and throws.
     */
    public InternalReaderonMessageSet1(Object arg0, Object arg1, Object arg2) {
        objectStack[4] = arg0;
        objectStack[5] = arg1;
        objectStack[6] = arg2;
        stackTop = 0;
        readIndex = -1;
    }

    /**
     * Slot 6 stays null here, so cases 24 and 35 push null in its place.
     */
    public InternalReaderonMessageSet1(Object arg0, Object arg1) {
        objectStack[4] = arg0;
        objectStack[5] = arg1;
        stackTop = 0;
        readIndex = -1;
    }
}
