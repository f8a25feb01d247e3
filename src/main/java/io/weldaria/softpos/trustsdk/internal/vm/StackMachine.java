package io.weldaria.softpos.trustsdk.internal.vm;

/**
 * Small interpreter over fixed-size typed stacks. Each opcode passed to
 * {@link #execute(int)} mutates the stacks and the public registers.
 */
public class StackMachine {

    public int operand;

    private final int[] intStack;

    private final long[] longStack;

    private final float[] floatStack;

    private final double[] doubleStack;

    private final Object[] objectStack;

    private int stackTop;

    private int cursor;

    public Object popped;

    public int flag;

    public float scratchFloat2;
    public float scratchFloat;
    public long scratchLong2;
    public long scratchLong;
    public double scratchDouble2;
    public double scratchDouble;
    public Object contextObject;

    /**
     * Stack entries grow upward from index 0 and share one index space across all five typed
     * arrays, so an int and an object at the same depth occupy the same slot number. Slots 4 and 5
     * hold the constructor arguments and slot 6 is a save slot, so a stack deeper than four
     * entries overwrites them. Index 7 is out of bounds.
     */
    public StackMachine(Object first, Object second) {
        // Stays -1 until opcode 2 runs, so opcodes 3 and 22 throw ArrayIndexOutOfBoundsException
        // if used before it.
        this.cursor = -1;
        this.stackTop = 0;
        this.intStack = new int[7];
        this.longStack = new long[7];
        this.floatStack = new float[7];
        this.doubleStack = new double[7];
        this.objectStack = new Object[7];
        this.objectStack[5] = second;
        this.objectStack[4] = first;
        // scratch fields left null/0
    }

    /**
     * Executes one opcode.
     *
     * @return 0 for a handled opcode, otherwise the opcode itself.
     */
    public int execute(int intByteOrLessCode) {
        // Opcode 0 falls to default and also returns 0, so it cannot be told apart from a handled
        // opcode.
        switch (intByteOrLessCode) {
            case 1: // push slot 4
                objectStack[stackTop ++] = objectStack[4];
                return 0;

            // With stackTop 5 and operand 2, both stackTop and cursor become 3, and opcodes 3 and
            // 22 then read slots 3 and 4.
            case 2: // drop operand entries, cursor starts at the new top
                cursor = stackTop -= operand;
                return 0;

            case 3: { // read object at cursor and advance
                int index = cursor ++;
                Object value = objectStack[index];
                // Clears the read slot so the reference is no longer held by the stack.
                objectStack[index] = null;
                popped = value;
                return 0;
            }

            case 4:  // push context object
                objectStack[stackTop ++] = contextObject;
                return 0;

            case 5: // push slot 5
                objectStack[stackTop ++] = objectStack[5];
                return 0;

            case 6: { // duplicate top
                Object top = objectStack[stackTop - 1];
                objectStack[stackTop ++] = top;
                return 0;
            }

            case 7: { // flag = stack.pop() == null
                Object value = objectStack[-- stackTop];
                objectStack[stackTop] = null;
                flag = value == null ? 1 : 0;
                return 0;
            }

            case 8: // pop and discard
                objectStack[-- stackTop] = null;
                return 0;

            case 9: { // take top without moving the stack pointer
                Object top = objectStack[stackTop - 1];
                // stackTop is unchanged, so the entry still counts but now holds null.
                objectStack[stackTop - 1] = null;
                popped = top;
                return 0;
            }

            case 10: // push null
                objectStack[stackTop ++] = null;
                return 0;

            case 11: { // save top into slot 6, replace it with slot 4
                Object value = objectStack[-- stackTop];
                objectStack[stackTop] = null;
                objectStack[6] = value;
                objectStack[stackTop ++] = objectStack[4];
                return 0;
            }

            case 12: // push operand
                intStack[stackTop ++] = operand;
                return 0;

            case 13: // push slot 6
                objectStack[stackTop ++] = objectStack[6];
                return 0;

            case 14: { // flag = (stack.pop() != 0) ? 1 : 0
                int value = intStack[-- stackTop];
                flag = value != 0 ? 1 : 0;
                return 0;
            }

            case 15: // push 2
                intStack[stackTop ++] = 2;
                return 0;

            case 16: { // top %= 2, then pop the object slot
                // The int slot just above the top serves as scratch for the divisor. Java % keeps
                // the dividend's sign, so 7 becomes 1 and -7 becomes -1.
                intStack[stackTop] = 2;
                intStack[stackTop - 1] = (intStack[stackTop - 1] % intStack[stackTop]);
                // Drops the object at the same depth as the reduced int.
                objectStack[-- stackTop] = null;
                return 0;
            }

            case 18: // push 107
                intStack[stackTop ++] = 107;
                return 0;

            case 17: // no-op
                return 0;

            // For entries 3 and 4 the result is 7 and 7. Depth is unchanged.
            case 19: { // top-1 += top, then copy the sum onto top
                stackTop --;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                stackTop += 1;
                intStack[stackTop - 1] = intStack[stackTop - 2];
                return 0;
            }

            case 20: // push 128
                intStack[stackTop ++] = 128;
                return 0;

            case 21: //  top-1 = top-1 % top
                stackTop --;
                // Throws ArithmeticException when top is 0.
                intStack[stackTop - 1] = (intStack[stackTop - 1] % intStack[stackTop]);
                return 0;

            case 22: // read int at cursor and advance
                flag = intStack[cursor ++];
                return 0;

            case 23: // push slot 5, slot 4
                objectStack[stackTop ++] = objectStack[5];
                objectStack[stackTop ++] = objectStack[4];
                return 0;

            case 24: { // top += 103
                // Uses the free slot as scratch and keeps the depth, so 5 becomes 108.
                intStack[stackTop] = 103;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            }

            case 25: { // duplicate top
                int temp = intStack[stackTop - 1];
                intStack[stackTop] = temp;
                stackTop += 1;
                return 0;
            }

            case 26: // top %= 2
                intStack[stackTop] = 2;
                intStack[stackTop - 1] = (intStack[stackTop - 1] % intStack[stackTop]);
                return 0;

            case 27: { // replace top int[] by its length
                Object value = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                // Throws ClassCastException unless the entry is an int[], and NullPointerException
                // if it is null.
                intStack[stackTop - 1] = ((int[]) value).length;
                return 0;
            }

            case 28: { // flag = stack.pop()
                int value = intStack[-- stackTop];
                flag = value;
                return 0;
            }

            case 29: // push 28
                intStack[stackTop ++] = 28;
                return 0;

            case 30: // push 18
                intStack[stackTop ++] = 18;
                return 0;

            case 31: // push 31
                intStack[stackTop ++] = 31;
                return 0;

            case 32: // push 5
                intStack[stackTop ++] = 5;
                return 0;

            case 33: // push 65
                intStack[stackTop ++] = 65;
                return 0;

            case 34: // push 48
                intStack[stackTop ++] = 48;
                return 0;

            case 35: { // clear object stack, then push context object
                // This local shadows the field, so the field cursor is left unchanged. Only object
                // slots below the old top are cleared; int slots keep their values.
                int cursor = stackTop - 1;
                while (cursor >= 0) {
                    objectStack[cursor] = null;
                    cursor -= 1;
                }
                stackTop = 1;
                objectStack[0] = contextObject;
            }
            return 0;

            case 36:  // push 2 twice
                intStack[stackTop ++] = 2;
                intStack[stackTop ++] = 2;
                return 0;

            case 37: // push 11
                intStack[stackTop ++] = 11;
                return 0;

            case 38: //  top-1 = top-1 + top
                stackTop --;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;

            case 39: // push top % 128
                // Needs two free slots. 300 leaves 300 and pushes 44.
                intStack[stackTop] = intStack[stackTop - 1];
                intStack[stackTop + 1] = 128;
                intStack[stackTop] = intStack[stackTop] % intStack[stackTop + 1];
                stackTop += 1;
                return 0;

            case 40: { // flag = (stack.pop() == 0) ? 1 : 0
                int value = intStack[-- stackTop];
                flag = (value == 0) ? 1 : 0;
                return 0;
            }

            case 41: // top += 27, then duplicate it
                // 5 becomes 32 and 32.
                intStack[stackTop - 1] = intStack[stackTop - 1] + 27;
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop = stackTop + 1;
                return 0;

            default:
                return intByteOrLessCode;
        }
    }
}
