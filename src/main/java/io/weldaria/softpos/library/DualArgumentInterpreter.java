/*
 * Runs one stack operation per execute call, chosen by an integer code. The caller sets operand or
 * initialValue beforehand and reads flag or objectResult afterwards. The int and object stacks
 * share the pointer objectTop within six slots, and the two constructor arguments sit at object
 * slots 4 and 5 inside that same range. Code 3 pops a block and points readIndex at its bottom so
 * codes 4 and 8 can walk it upward. Unhandled codes are returned as is, and handled ones return 0.
 */
package io.weldaria.softpos.library;

/**
 * Small stack-based interpreter: each opcode passed to {@link #execute(int)} manipulates
 * the shared stack pointer and the typed operand stacks. Slots 4 and 5 of the object
 * stack hold the two constructor arguments.
 */
public class DualArgumentInterpreter {

    /**
     * Each stack holds six slots indexed by objectTop, so a push past index 5 throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[6];
    private final long[] longStack = new long[6];
    private final float[] floatStack = new float[6];
    private final double[] doubleStack = new double[6];
    private final Object[] objectStack = new Object[6];

    private int objectTop;
    /**
     * Forward read cursor shared by codes 4 and 8, set by code 3.
     */
    private int readIndex;

    /**
     * Read by code 3 as a pop count and by code 5 as the int to push.
     */
    public int operand;
    /**
     * Set to 0 or 1 by the test codes 12, 20 and 25, and to a raw int by codes 8 and 29.
     */
    public int flag;
    public Object objectResult;
    public long longResult;
    public float floatResult;
    public double doubleResult;
    /**
     * Pushed by code 9 and placed at slot 0 by the reset code 32.
     */
    public Object initialValue;
    public long longValue;
    public float floatValue;
    public double doubleValue;

    public int execute(int entry) {
        switch (entry) {
            case 1:
                objectStack[objectTop++] = objectStack[4];
                return 0;
            case 2:
                objectStack[objectTop++] = objectStack[5];
                return 0;
            case 3:
                // Drops operand entries at once and marks the bottom of the dropped block, so with
                // top 3 and operand 2, readIndex becomes 1 and later reads hit slots 1 then 2.
                objectTop -= operand;
                readIndex = objectTop;
                return 0;
            case 4:
                Object readValue = objectStack[readIndex];
                // Nulls the slot as it reads so no reference is kept; objectTop is not changed.
                objectStack[readIndex++] = null;
                objectResult = readValue;
                return 0;
            case 5:
                intStack[objectTop++] = operand;
                return 0;
            case 6:
                objectStack[objectTop++] = objectStack[4];
                // objectTop is bumped before the right side is read, so with a starting top t this
                // copies slot t, the first argument just pushed, leaving it on the stack twice.
                objectStack[objectTop++] = objectStack[objectTop - 2];
                return 0;
            case 7:
                objectTop--;
                // Pops the top int and ORs it into the new top.
                intStack[objectTop - 1] |= intStack[objectTop];
                return 0;
            case 8:
                flag = intStack[readIndex++];
                return 0;
            case 9:
                objectStack[objectTop++] = initialValue;
                return 0;
            case 10:
                objectStack[objectTop++] = null;
                objectStack[objectTop++] = objectStack[4];
                return 0;
            case 11:
                objectStack[objectTop] = objectStack[objectTop - 1];
                objectTop++;
                return 0;
            case 12:
                // Pops two objects and sets flag to 1 only when they are the same reference, not
                // merely equal by equals.
                objectTop -= 2;
                Object first = objectStack[objectTop];
                objectStack[objectTop] = null;
                Object second = objectStack[objectTop + 1];
                objectStack[objectTop + 1] = null;
                flag = (first == second) ? 1 : 0;
                return 0;
            case 13:
                Object peeked = objectStack[objectTop - 1];
                // Hands back the top object and clears its slot without lowering objectTop.
                objectStack[objectTop - 1] = null;
                objectResult = peeked;
                return 0;
            case 14:
                intStack[objectTop++] = 2;
                // Pushes 2 twice and reduces them, leaving 2 % 2 = 0 on top.
                intStack[objectTop++] = 2;
                objectTop--;
                intStack[objectTop - 1] %= intStack[objectTop];
                return 0;
            case 15:
                objectStack[--objectTop] = null;
                return 0;
            case 16:
                return 0;
            case 17:
                // Adds 15 to the top int and then duplicates the sum, e.g. top 10 becomes 25, 25.
                intStack[objectTop++] = 15;
                objectTop--;
                intStack[objectTop - 1] += intStack[objectTop];
                intStack[objectTop] = intStack[objectTop - 1];
                objectTop++;
                return 0;
            case 18:
                intStack[objectTop++] = 128;
                objectTop--;
                // Java % keeps the dividend's sign, so -5 % 128 gives -5, not 123.
                intStack[objectTop - 1] %= intStack[objectTop];
                return 0;
            case 19:
                intStack[objectTop++] = 2;
                return 0;
            case 20:
                flag = (intStack[--objectTop] != 0) ? 1 : 0;
                return 0;
            case 21:
                objectTop--;
                // A zero divisor on top throws ArithmeticException.
                intStack[objectTop - 1] %= intStack[objectTop];
                return 0;
            case 22:
                intStack[objectTop++] = 39;
                return 0;
            case 23:
                objectTop--;
                intStack[objectTop - 1] += intStack[objectTop];
                return 0;
            case 24:
                intStack[objectTop] = intStack[objectTop - 1];
                objectTop++;
                // Duplicates the top int and pushes 128 above it.
                intStack[objectTop++] = 128;
                return 0;
            case 25:
                // Inverse of code 20: flag is 1 when the popped int is 0.
                flag = (intStack[--objectTop] != 0) ? 0 : 1;
                return 0;
            case 26:
                intStack[objectTop++] = 2;
                objectTop--;
                intStack[objectTop - 1] %= intStack[objectTop];
                return 0;
            case 27:
                objectStack[objectTop++] = null;
                return 0;
            case 28:
                objectTop--;
                // The popped object must be an int[] (ClassCastException otherwise,
                // NullPointerException on null); its length goes into the int slot at the new top
                // index without raising objectTop again.
                intStack[objectTop] = ((int[]) objectStack[objectTop]).length;
                objectStack[objectTop] = null;
                return 0;
            case 29:
                flag = intStack[--objectTop];
                return 0;
            case 30:
                intStack[objectTop++] = 42;
                return 0;
            case 31:
                intStack[objectTop++] = 51;
                return 0;
            case 32:
                // Clears object slots below the top and restarts with one entry holding
                // initialValue; slots from objectTop upward keep their contents, so the arguments
                // survive while objectTop is at most 4.
                for (int slot = objectTop - 1; slot >= 0; slot--) objectStack[slot] = null;
                objectTop = 1;
                objectStack[0] = initialValue;
                return 0;
            default:
                // Unknown codes come back unchanged, so a nonzero return means the code was not
                // handled; entry 0 also yields 0.
                return entry;
        }
    }

    public DualArgumentInterpreter(Object firstArgument, Object secondArgument) {
        objectStack[4] = firstArgument;
        objectStack[5] = secondArgument;
        objectTop = 0;
        // -1 until code 3 runs, so code 4 or 8 before that reads index -1 and throws
        // ArrayIndexOutOfBoundsException.
        readIndex = -1;
    }
}
