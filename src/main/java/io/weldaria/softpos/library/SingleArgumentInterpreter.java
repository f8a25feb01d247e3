/*
 * Runs one stack operation per execute call, chosen by an integer code. The caller sets operand or
 * initialValue beforehand and reads intResult or objectResult afterwards. The int and object
 * stacks share the pointer objectTop within five slots, and the single constructor argument sits
 * at object slot 4, which code 1 pushes. Code 3 pops a block of operand entries and points intTop
 * at its bottom so codes 4 and 16 can read it upward. Unhandled codes are returned as is, and
 * handled ones return 0.
 */
package io.weldaria.softpos.library;

/**
 * Small stack-based interpreter: each opcode passed to {@link #execute(int)} manipulates
 * the shared stack pointer and the typed operand stacks. Slot 4 of the object stack
 * holds the constructor argument.
 */
public class SingleArgumentInterpreter {

    private final int[] intStack = new int[5];
    private final long[] longStack = new long[5];
    private final float[] floatStack = new float[5];
    private final double[] doubleStack = new double[5];
    private final Object[] objectStack = new Object[5];

    private int objectTop;
    /**
     * Forward read cursor for codes 4 and 16, set by code 3 rather than by pushes.
     */
    private int intTop;

    /**
     * Pop count for code 3 and value pushed by code 6.
     */
    public int operand;
    /**
     * Receives a raw int from codes 7 and 16, and 0 or 1 from the tests in codes 19 and 22.
     */
    public int intResult;
    public long longResult;
    public float floatResult;
    public double doubleResult;
    public Object objectResult;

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
                objectStack[objectTop++] = initialValue;
                return 0;
            case 3:
                objectTop -= operand;
                intTop = objectTop;
                return 0;
            case 4:
                Object readValue = objectStack[intTop];
                objectStack[intTop++] = null;
                objectResult = readValue;
                return 0;
            case 5:
                // Swaps the top two objects in place, clearing each slot before rewriting it.
                Object upper = objectStack[objectTop - 1];
                objectStack[objectTop - 1] = null;
                Object lower = objectStack[objectTop - 2];
                objectStack[objectTop - 2] = null;
                objectStack[objectTop - 1] = lower;
                objectStack[objectTop - 2] = upper;
                return 0;
            case 6:
                intStack[objectTop++] = operand;
                return 0;
            case 7:
                intResult = intStack[--objectTop];
                return 0;
            case 8:
                objectTop--;
                Object array = objectStack[objectTop - 1];
                objectStack[objectTop - 1] = null;
                // Pops an index and replaces the int[] below it with that element, so array {4, 9}
                // with index 1 leaves 9; a bad index throws ArrayIndexOutOfBoundsException.
                intStack[objectTop - 1] = ((int[]) array)[intStack[objectTop]];
                return 0;
            case 9:
                Object peeked = objectStack[objectTop - 1];
                // Returns the top object and clears its slot but keeps objectTop.
                objectStack[objectTop - 1] = null;
                objectResult = peeked;
                return 0;
            case 10:
                intStack[objectTop++] = 2;
                // Pushes 2 twice, leaving two entries for a following code 11.
                intStack[objectTop] = 2;
                objectTop++;
                return 0;
            case 11:
                objectTop--;
                // A zero on top throws ArithmeticException, and the result takes the dividend's
                // sign.
                intStack[objectTop - 1] %= intStack[objectTop];
                return 0;
            case 12:
                objectStack[--objectTop] = null;
                return 0;
            case 13:
                return 0;
            case 14:
                intStack[objectTop++] = 115;
                objectTop--;
                // Adds 115 to the top int, e.g. 5 becomes 120.
                intStack[objectTop - 1] += intStack[objectTop];
                return 0;
            case 15:
                intStack[objectTop] = intStack[objectTop - 1];
                objectTop++;
                return 0;
            case 16:
                // Reads the next entry of the block selected by code 3 and advances the cursor.
                intResult = intStack[intTop++];
                return 0;
            case 17:
                intStack[objectTop++] = 128;
                objectTop--;
                // Top int modulo 128; -130 gives -2 because Java keeps the dividend's sign.
                intStack[objectTop - 1] %= intStack[objectTop];
                return 0;
            case 18:
                intStack[objectTop++] = 2;
                return 0;
            case 19:
                // intResult is 1 when the popped int is zero, the reverse of code 22.
                intResult = (intStack[--objectTop] != 0) ? 0 : 1;
                return 0;
            case 20:
                intStack[objectTop++] = 111;
                return 0;
            case 21:
                objectTop--;
                intStack[objectTop - 1] += intStack[objectTop];
                // Adds the top two ints and duplicates the sum, leaving two copies.
                intStack[objectTop] = intStack[objectTop - 1];
                objectTop++;
                return 0;
            case 22:
                intResult = (intStack[--objectTop] == 0) ? 0 : 1;
                return 0;
            case 23:
                objectStack[objectTop++] = null;
                return 0;
            case 24:
                Object lengthArray = objectStack[objectTop - 1];
                objectStack[objectTop - 1] = null;
                // Replaces an int[] on top with its length in place; a non-array throws
                // ClassCastException.
                intStack[objectTop - 1] = ((int[]) lengthArray).length;
                return 0;
            case 25:
                intStack[objectTop++] = 46;
                return 0;
            case 26:
                intStack[objectTop++] = 50;
                return 0;
            case 27:
                // Nulls object slots below the top and restarts with one entry holding
                // initialValue; slot 4 survives while objectTop is at most 4.
                for (int slot = objectTop - 1; slot >= 0; slot--) objectStack[slot] = null;
                objectTop = 1;
                objectStack[0] = initialValue;
                return 0;
            default:
                // Unknown codes are echoed back, so a nonzero return means the code was not
                // handled.
                return entry;
        }
    }

    public SingleArgumentInterpreter(Object argument) {
        objectStack[4] = argument;
        objectTop = 0;
        // -1 until code 3 sets the cursor, so code 4 or 16 before that throws
        // ArrayIndexOutOfBoundsException.
        intTop = -1;
    }
}
