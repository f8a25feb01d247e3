/*
 * Runs a small stack machine one labelled step at a time. A constructor places one, two or four
 * arguments in object slots 16 to 19 and resets the stack. The caller then feeds label numbers to
 * execute, and each label pushes, pops or combines values on five typed arrays that all share one
 * index, stackTop. Slots 16 to 22 of those arrays also act as fixed locals that some labels save
 * to or load from. Results leave through public fields: compareResult for branch tests,
 * objectResult and longResult for values, with framePointer-based reads valid only after label 3
 * has set up a frame.
 */
package io.weldaria.softpos.kernelsdk;

public class KernelCrashReportingcreateSentry8lvlFromName1 {
    /**
     * Pushed by label 1, and label 53 re-seeds stack slot 0 with it; no constructor sets it.
     */
    public Object input;
    /**
     * Pushed onto the long stack by label 39.
     */
    public long savedLong;
    public double savedDouble;
    public float floatResult;
    public float savedFloat;
    public double doubleResult;
    /**
     * Count of entries that label 3 drops from the stack; label 9 also pushes it as an int.
     */
    public int frameSize;
    /**
     * Written by label 33 from the frame region.
     */
    public long longResult;
    /**
     * Branch outcome for the caller: most tests store 1 or 0, while labels 8, 63 and 77 store a
     * raw int.
     */
    public int compareResult;
    public Object objectResult;

    // Operand stacks
    private final int[] intStack = new int[23];
    /**
     * All five arrays share stackTop, so a push on one type moves the index for every type and
     * leaves the other arrays' entries at that index as they were.
     */
    private final long[] longStack = new long[23];
    private final float[] floatStack = new float[23];
    private final double[] doubleStack = new double[23];
    private final Object[] objectStack = new Object[23];

    /**
     * Index of the next free slot; the top value sits at stackTop - 1.
     */
    private int stackTop;
    /**
     * Reading position for labels 4, 8 and 33, which advance it upward after each read.
     */
    private int framePointer;

    // Runs one step; returns 0 when the label is handled, otherwise the label itself
    public int execute(int labelIndex) {
        // Label 18 does nothing, and any label without a case, such as 0 or 86, is returned
        // unchanged for the caller to handle.
        switch (labelIndex) {
            case 18:
                return 0;

            case 1:
                objectStack[stackTop++] = input;
                return 0;

            case 2:
                objectStack[stackTop++] = objectStack[17];
                return 0;

            case 3:
                // Drops frameSize entries and points framePointer at the lowest dropped slot, so
                // later frame reads walk them bottom-up; for example stackTop 5 and frameSize 2
                // give 3 for both, and reads then take slot 3 and then slot 4.
                stackTop -= frameSize;
                framePointer = stackTop;
                return 0;

            case 4:
                // The read happens before the increment, so framePointer - 1 on the next line is
                // the slot just read, which is then cleared.
                objectResult = objectStack[framePointer++];
                objectStack[framePointer - 1] = null;
                return 0;

            case 5:
                intStack[stackTop++] = 59;
                return 0;

            case 6:
                intStack[stackTop++] = 0;
                intStack[stackTop++] = 0;
                return 0;

            case 7:
                intStack[stackTop++] = 0;
                return 0;

            case 8:
                compareResult = intStack[framePointer++];
                return 0;

            case 9:
                intStack[stackTop++] = frameSize;
                return 0;

            case 10:
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                // The byte cast wraps the sum into -128..127, so 100 + 50 = 150 becomes -106.
                intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
                return 0;

            case 11:
                intStack[stackTop++] = 27;
                intStack[stackTop++] = 0;
                intStack[stackTop++] = 0;
                return 0;

            case 12:
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;

            case 13:
                // Pops one entry and clears its object slot.
                objectStack[--stackTop] = null;
                return 0;

            case 14:
                // Copies the top object into the scratch slot at stackTop, stores it in local slot
                // 17 and clears the scratch slot, so the value is saved without popping it.
                objectStack[stackTop] = objectStack[stackTop - 1];
                objectStack[17] = objectStack[stackTop];
                objectStack[stackTop] = null;
                return 0;

            case 15:
                objectStack[stackTop++] = objectStack[16];
                objectStack[stackTop++] = objectStack[17];
                return 0;

            case 16:
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                return 0;

            case 17:
                stackTop--;
                // Java % keeps the dividend's sign, so -7 % 2 is -1, and a zero divisor throws
                // ArithmeticException.
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;

            case 19:
                intStack[stackTop++] = 71;
                return 0;

            case 20:
                // Duplicates the top int.
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;

            case 21:
                // Pushes 128 and at once reduces with it, so the net effect is top %= 128: 300
                // becomes 44 and -5 stays -5.
                intStack[stackTop++] = 128;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;

            case 22:
                // Pops an int and sets compareResult to 1 only when it was zero.
                compareResult = intStack[--stackTop] != 0 ? 0 : 1;
                return 0;

            case 23:
                // Net effect is top %= 2, giving 0, 1, or -1 for odd negatives.
                intStack[stackTop++] = 2;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;

            case 24:
                objectStack[stackTop++] = objectStack[18];
                return 0;

            case 25:
                objectStack[stackTop++] = objectStack[19];
                return 0;

            case 26:
                intStack[stackTop++] = 98;
                intStack[stackTop++] = 0;
                return 0;

            case 27:
                stackTop--;
                // Subtracts the top from the entry below, wraps the difference to a byte (0 - 200
                // = -200 becomes 56), then pushes 26 on top of it.
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
                intStack[stackTop++] = 26;
                return 0;

            case 28:
                intStack[stackTop++] = 16;
                stackTop--;
                // Arithmetic right shift by 16 keeps the sign; the shifted value is then
                // subtracted from the entry below, so [5, 0x30000] gives 5 - 3 = 2.
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                return 0;

            case 29:
                objectStack[stackTop++] = objectStack[16];
                return 0;

            case 30:
                stackTop--;
                // Pops an object, clears its slot, and sets compareResult to 1 when it was null.
                Object obj = objectStack[stackTop];
                objectStack[stackTop] = null;
                compareResult = obj != null ? 0 : 1;
                return 0;

            case 31:
                // Same pattern as label 14, but the top object is saved into local slot 20 without
                // popping.
                objectStack[stackTop] = objectStack[stackTop - 1];
                objectStack[20] = objectStack[stackTop];
                objectStack[stackTop] = null;
                return 0;

            case 32:
                intStack[stackTop++] = 48;
                // The int 48 and the long 0 go to consecutive indexes, so this label raises
                // stackTop by two.
                longStack[stackTop++] = 0L;
                return 0;

            case 33:
                longResult = longStack[framePointer++];
                return 0;

            case 34:
                // Pops an int into local slot 22; label 38 later copies it into slot 21.
                intStack[22] = intStack[--stackTop];
                return 0;

            case 35:
                stackTop--;
                objectStack[17] = objectStack[stackTop];
                objectStack[stackTop] = null;
                return 0;

            case 36:
                intStack[stackTop++] = 58;
                intStack[stackTop++] = 0;
                return 0;

            case 37:
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                return 0;

            case 38:
                // Uses the free slot at stackTop as scratch and leaves stackTop unchanged.
                intStack[stackTop] = intStack[22];
                intStack[21] = intStack[stackTop];
                return 0;

            case 39:
                longStack[stackTop++] = savedLong;
                return 0;

            case 40:
                objectStack[stackTop] = objectStack[stackTop - 1];
                stackTop++;
                return 0;

            case 41:
                stackTop--;
                Object obj2 = objectStack[stackTop];
                objectStack[stackTop] = null;
                // The reverse of label 30: compareResult is 1 when the popped object is non-null.
                compareResult = obj2 != null ? 1 : 0;
                return 0;

            case 42:
                objectStack[stackTop++] = objectStack[20];
                return 0;

            case 43:
                intStack[stackTop++] = intStack[21];
                return 0;

            case 44:
                longStack[stackTop++] = 0L;
                return 0;

            case 45:
                stackTop--;
                objectStack[22] = objectStack[stackTop];
                objectStack[stackTop] = null;
                return 0;

            case 46:
                stackTop -= 2;
                // Pops two ints and sets compareResult to 1 only when they are equal.
                compareResult = intStack[stackTop] != intStack[stackTop + 1] ? 0 : 1;
                return 0;

            case 47:
                intStack[stackTop++] = 1;
                return 0;

            case 48:
                // The popped int goes into local slot 17, and object slot 16 is then pushed twice
                // from the same position, so the stack ends one entry deeper.
                stackTop--;
                intStack[17] = intStack[stackTop];
                objectStack[stackTop] = objectStack[16];
                stackTop++;
                objectStack[stackTop] = objectStack[stackTop - 1];
                stackTop++;
                return 0;

            case 49:
                intStack[21] = intStack[--stackTop];
                return 0;

            case 50:
                objectStack[stackTop++] = objectStack[22];
                return 0;

            case 51:
                intStack[stackTop++] = intStack[21];
                objectStack[stackTop++] = objectStack[19];
                return 0;

            case 52:
                intStack[stackTop++] = intStack[17];
                return 0;

            case 53:
                // Clears every object entry below stackTop and restarts with input alone at slot
                // 0; int, long and other slots are not touched.
                for (int i = stackTop - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                stackTop = 1;
                objectStack[0] = input;
                return 0;

            case 54:
                intStack[stackTop++] = 25;
                return 0;

            case 55:
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                stackTop--;
                // 2 % 2 is always 0, so the net effect is pushing a single int 0.
                intStack[stackTop - 1] %= intStack[stackTop];
                return 0;

            case 56:
                intStack[stackTop++] = 115;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;

            case 57:
                // Duplicates the top int and pushes 128, setting up a later % 128 through label
                // 17.
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop++] = 128;
                return 0;

            case 58:
                intStack[stackTop++] = 2;
                return 0;

            case 59:
                // The reverse of label 22: compareResult is 1 when the popped int is non-zero.
                compareResult = intStack[--stackTop] == 0 ? 0 : 1;
                return 0;

            case 60:
                // Takes the top object into objectResult and clears the slot, but stackTop stays
                // where it is.
                objectResult = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                return 0;

            case 61:
                objectStack[stackTop++] = null;
                return 0;

            case 62:
                Object arr = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                // The top must be an int[]: null throws NullPointerException and any other type
                // throws ClassCastException. The length is written into the int slot at that
                // index, which is then popped, so the length ends up just above the new top.
                intStack[stackTop - 1] = ((int[]) arr).length;
                objectStack[--stackTop] = null;
                return 0;

            case 63:
                compareResult = intStack[--stackTop];
                return 0;

            case 64:
                intStack[stackTop++] = 34;
                return 0;

            case 65:
                intStack[stackTop++] = 4;
                return 0;

            case 66:
                intStack[stackTop++] = 47;
                intStack[stackTop++] = 0;
                intStack[stackTop++] = 0;
                return 0;

            case 67:
                intStack[stackTop++] = 15;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;

            case 68:
                intStack[stackTop++] = 128;
                return 0;

            case 69:
                intStack[stackTop++] = 53;
                return 0;

            case 70:
                Object arr2 = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                // Replaces the top int[] with its length in place, keeping the same depth.
                intStack[stackTop - 1] = ((int[]) arr2).length;
                return 0;

            case 71:
                intStack[stackTop++] = 79;
                return 0;

            case 72:
                intStack[stackTop++] = 7;
                return 0;

            case 73:
                objectStack[stackTop++] = objectStack[17];
                objectStack[stackTop++] = objectStack[16];
                return 0;

            case 74:
                intStack[stackTop++] = 113;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                // After adding 113, the sum is duplicated so one copy stays for later use.
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;

            case 75:
                intStack[stackTop++] = 17;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;

            case 76:
                intStack[stackTop++] = 2;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                stackTop--;
                // After the % 2, one more index is popped and its object slot cleared.
                objectStack[stackTop] = null;
                return 0;

            case 77:
                // Peeks at the top int without popping it.
                compareResult = intStack[stackTop - 1];
                return 0;

            case 78:
                intStack[stackTop++] = 107;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;

            case 79:
                intStack[stackTop++] = 13;
                return 0;

            case 80:
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                // Adds, duplicates the sum and pushes 128, setting up a % 128 as in label 57.
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop++] = 128;
                return 0;

            case 81:
                intStack[stackTop++] = 21;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;

            case 82:
                intStack[stackTop++] = 88;
                intStack[stackTop++] = 0;
                return 0;

            case 83:
                stackTop--;
                // Integer division truncates toward zero (-7 / 2 = -3) and throws
                // ArithmeticException on a zero divisor; a further index is then popped and its
                // object cleared.
                intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
                objectStack[--stackTop] = null;
                return 0;

            case 84:
                intStack[stackTop++] = 99;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;

            case 85:
                objectStack[stackTop++] = null;
                Object arr3 = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((int[]) arr3).length;
                return 0;

            default:
                return labelIndex;
        }
    }

    // Arguments are kept in object stack slots 16 and up
    public KernelCrashReportingcreateSentry8lvlFromName1(Object p1) {
        // Only slot 16 is filled here, so labels that read slots 17 to 19 see null.
        objectStack[16] = p1;
        stackTop = 0;
        // Stays at -1 until label 3 sets it, so a frame read before that indexes -1 and throws
        // ArrayIndexOutOfBoundsException.
        framePointer = -1;
    }

    /**
     * Fills all four argument slots, 16 to 19, which labels 24, 25, 29 and others push.
     */
    public KernelCrashReportingcreateSentry8lvlFromName1(Object p1, Object p2, Object p3, Object p4) {
        objectStack[16] = p1;
        objectStack[17] = p2;
        objectStack[18] = p3;
        objectStack[19] = p4;
        stackTop = 0;
        framePointer = -1;
    }

    public KernelCrashReportingcreateSentry8lvlFromName1(Object p1, Object p2) {
        objectStack[16] = p1;
        objectStack[17] = p2;
        stackTop = 0;
        framePointer = -1;
    }
}
