package io.weldaria.softpos.trustsdk.c.c;

/**
 * Small stack machine: each call to {@link #execute(int)} runs one opcode
 * against the int and object stacks and returns 0, or returns the opcode
 * itself when it is not handled here.
 */
public class doWork {
    /**
     * The typed stacks share the single index stackTop, so pushing an int and pushing an object
     * move the same pointer, and the int at index i sits beside the object at index i; with seven
     * slots each, stackTop past 6 throws ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[7];
    private final long[] longStack = new long[7];
    private final float[] floatStack = new float[7];
    private final double[] doubleStack = new double[7];
    /**
     * Indexes 5 and 6 hold the constructor arguments, which ops 1 and 9 read back; because they
     * are part of this same array, a push that lands on either index replaces that argument.
     */
    private final Object[] objectStack = new Object[7];
    /**
     * Ops 6, 11 and 19 store a 1 or 0 outcome here, and ops 7 and 30 copy an int into it.
     */
    public int intResult;
    /**
     * Op 4 pushes this value onto the object stack, and op 38 places it in slot 0.
     */
    public Object result;
    /**
     * Receives the object taken by op 3 or op 20.
     */
    public Object current;
    /**
     * Op 5 pushes this value as an int, and op 2 uses it as the number of slots to drop.
     */
    public int argument;
    public long scratchLong;
    public long scratchLongB;
    public float scratchFloat;
    public float scratchFloatB;
    public double scratchDouble;
    public double scratchDoubleB;
    private int stackTop;
    /**
     * Cursor for the sequential reads of ops 3 and 7; it stays -1 until op 2 sets it, so those ops
     * must come after op 2.
     */
    private int readPos;

    public int execute(int op) {
        switch (op) {
            case 1: {
                objectStack[stackTop++] = objectStack[5];
                return 0;
            }
            case 2: {
                // Drops argument slots and points readPos at the first dropped slot; with stackTop
                // 4 and argument 3, both become 1, so later op 3 or op 7 calls read slots 1, 2 and
                // 3 in order.
                readPos = stackTop -= argument;
                return 0;
            }
            case 3: {
                Object value = objectStack[readPos];
                // Clears the slot after reading, so the stack no longer keeps the reference.
                objectStack[readPos++] = null;
                current = value;
                return 0;
            }
            case 4: {
                objectStack[stackTop++] = result;
                return 0;
            }
            case 5: {
                intStack[stackTop++] = argument;
                return 0;
            }
            case 6: {
                // Sets intResult to 1 when the popped int is 0. Op 19 is the inverse.
                intResult = intStack[--stackTop] == 0 ? 1 : 0;
                return 0;
            }
            case 7: {
                // Unlike op 3, this leaves the int slot unchanged.
                intResult = intStack[readPos++];
                return 0;
            }
            case 8: {
                intStack[stackTop++] = 1;
                return 0;
            }
            case 9: {
                objectStack[stackTop++] = objectStack[6];
                return 0;
            }
            case 10: {
                int i = stackTop++;
                // Duplicates the top object; with stackTop 0 the read at index -1 throws.
                objectStack[i] = objectStack[i - 1];
                return 0;
            }
            case 11: {
                Object value = objectStack[--stackTop];
                objectStack[stackTop] = null;
                // Pops one object and sets intResult to 1 only for null.
                intResult = value == null ? 1 : 0;
                return 0;
            }
            case 12: {
                objectStack[--stackTop] = null;
                return 0;
            }
            case 13: {
                // Pushes 2 twice and folds the pair with %; from top 3, slots 3 and 4 get 2, then
                // stackTop returns to 4 and slot 3 becomes 2 % 2 = 0, a net push of 0.
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 2;
                stackTop = top + 2;
                intStack[top + 1] = 2;
                stackTop = top + 1;
                intStack[top] %= intStack[top + 1];
                return 0;
            }
            case 14: {
                return 0;
            }
            case 15: {
                intStack[stackTop++] = 17;
                return 0;
            }
            case 16: {
                // Adds the top two ints into the lower slot, copies the sum above it and pushes
                // 128; the ints 5 and 9 become 14, 14, 128, so the stack grows by one.
                int top = stackTop;
                stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] + intStack[top - 1];
                stackTop = top;
                intStack[top - 1] = intStack[top - 2];
                stackTop = top + 1;
                intStack[top] = 128;
                return 0;
            }
            case 17: {
                int top = stackTop;
                stackTop = top - 1;
                // Pops the divisor and replaces the dividend with the remainder; Java's % keeps
                // the dividend's sign, so -5 % 3 is -2, and a zero divisor throws
                // ArithmeticException.
                intStack[top - 2] = intStack[top - 2] % intStack[top - 1];
                return 0;
            }
            case 18: {
                intStack[stackTop++] = 2;
                return 0;
            }
            case 19: {
                intResult = intStack[--stackTop] != 0 ? 1 : 0;
                return 0;
            }
            case 20: {
                int top = stackTop;
                // Takes the top object without lowering stackTop, so that slot is left holding
                // null.
                Object value = objectStack[top - 1];
                objectStack[top - 1] = null;
                current = value;
                return 0;
            }
            case 21: {
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 66;
                stackTop = top + 2;
                // Pushes 66 and then 0, a net growth of two slots.
                intStack[top + 1] = 0;
                return 0;
            }
            case 22: {
                int top = stackTop;
                stackTop = top - 1;
                // Integer division truncates toward zero, so 7 / 2 gives 3; stackTop then drops
                // again and the object in that slot is cleared, a net drop of two slots.
                intStack[top - 2] = intStack[top - 2] / intStack[top - 1];
                stackTop = top - 2;
                objectStack[top - 2] = null;
                return 0;
            }
            case 23: {
                intStack[stackTop++] = 59;
                return 0;
            }
            case 24: {
                int top = stackTop;
                // Pushes 2 and folds it into the slot below, so the top int becomes its value mod
                // 2: 0 or 1 for non-negative values and -1 for negative odd ones.
                stackTop = top + 1;
                intStack[top] = 2;
                stackTop = top;
                intStack[top - 1] = intStack[top - 1] % intStack[top];
                return 0;
            }
            case 25: {
                objectStack[stackTop++] = null;
                return 0;
            }
            case 26: {
                int top = stackTop;
                Object value = objectStack[top - 1];
                objectStack[top - 1] = null;
                // The top object must be an int[], otherwise a ClassCastException is thrown; its
                // length goes into the int slot at the same index, which then lies at stackTop, so
                // the next push overwrites it.
                intStack[top - 1] = ((int[]) value).length;
                stackTop = top - 1;
                objectStack[top - 1] = null;
                return 0;
            }
            case 27: {
                int top = stackTop;
                stackTop = top + 1;
                // Adds 15 to the top int in place, so 10 becomes 25.
                intStack[top] = 15;
                stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                return 0;
            }
            case 28: {
                int top = stackTop;
                stackTop = top + 1;
                // Duplicates the top int.
                intStack[top] = intStack[top - 1];
                return 0;
            }
            case 29: {
                intStack[stackTop++] = 128;
                return 0;
            }
            case 30: {
                intResult = intStack[--stackTop];
                return 0;
            }
            case 31: {
                intStack[stackTop++] = 11;
                return 0;
            }
            case 32: {
                intStack[stackTop++] = 38;
                return 0;
            }
            case 33: {
                intStack[stackTop++] = 74;
                return 0;
            }
            case 34: {
                intStack[stackTop++] = 29;
                return 0;
            }
            case 35: {
                intStack[stackTop++] = 0;
                return 0;
            }
            case 36: {
                intStack[stackTop++] = 50;
                return 0;
            }
            case 37: {
                intStack[stackTop++] = 63;
                return 0;
            }
            case 38: {
                // Clears every object slot below stackTop, then restarts the stack with result as
                // its only entry.
                for (int i = stackTop - 1; i >= 0; --i) {
                    objectStack[i] = null;
                }
                stackTop = 1;
                objectStack[0] = result;
                return 0;
            }
            case 39: {
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 61;
                stackTop = top;
                // Adds 61 to the top int and pushes a copy, so 4 leaves 65, 65.
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                stackTop = top + 1;
                intStack[top] = intStack[top - 1];
                return 0;
            }
            case 40: {
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 128;
                stackTop = top;
                // Reduces the top int mod 128; -130 gives -2 because the sign follows the
                // dividend.
                intStack[top - 1] = intStack[top - 1] % intStack[top];
                return 0;
            }
            case 41: {
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 40;
                stackTop = top + 2;
                intStack[top + 1] = 0;
                stackTop = top + 1;
                // The divisor is the 0 pushed just before, so this raises ArithmeticException and
                // the op never returns normally.
                intStack[top] /= intStack[top + 1];
                return 0;
            }
            case 42: {
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 7;
                stackTop = top;
                // Adds 7 to the top int and then duplicates it, so 1 gives 8, 8.
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                stackTop = top + 1;
                intStack[top] = intStack[top - 1];
                return 0;
            }
            case 43: {
                intStack[stackTop++] = 2;
                return 0;
            }
            case 44: {
                intStack[stackTop++] = 85;
                return 0;
            }
            default: {
                // Unhandled opcodes are returned as they are; since every handled op returns 0, a
                // nonzero return marks an op this method did not run.
                return op;
            }
        }
    }

    public doWork(Object firstArg, Object secondArg) {
        // Stores the two arguments in object slots 5 and 6 and starts with an empty stack and no
        // read position.
        objectStack[5] = firstArg;
        objectStack[6] = secondArg;
        stackTop = 0;
        readPos = -1;
    }
}
