/*
 * Interprets integer opcodes one at a time against five parallel typed stacks that share a single
 * top index, so an int and an object pushed at the same depth use the same slot number. A caller
 * sets initial and operand, calls execute repeatedly, and reads outcomes from register and result.
 * The two constructor objects live in the highest object slots and are copied onto the stack by
 * opcodes 2, 27 and 33. Opcode 3 has to run before opcodes 4 or 14, because the read pointer
 * starts at -1 and they index with it.
 */
package io.weldaria.softpos.trustsdk.common.vm;

/**
 * Small stack machine: each call to {@link #execute(int)} runs one opcode.
 * Returns 0 when the opcode was handled, otherwise the opcode itself.
 */
public class Dispatch {
    public Object initial;
    /**
     * Every stack has six slots; pushing past index 5 or popping below 0 throws
     * ArrayIndexOutOfBoundsException rather than growing the stack.
     */
    private final int[] intStack = new int[6];
    private final long[] longStack = new long[6];
    private final float[] floatStack = new float[6];
    private final double[] doubleStack = new double[6];
    private final Object[] objectStack = new Object[6];
    /**
     * Holds the last value produced by opcodes 14, 17, 23 and 31.
     */
    public int register = 0;
    public long scratchLong = 0;
    public long scratchLongCache = 0;
    public float scratchFloat = 0.0f;
    public float scratchFloatCache = 0.0f;
    public double scratchDouble = 0.0d;
    public double scratchDoubleCache = 0.0d;
    /**
     * Set by opcodes 4 and 10 to the object they remove from the stack.
     */
    public Object result = null;
    /**
     * Supplied by the caller before opcodes 3 and 11: the count of slots to drop, or the int to
     * push.
     */
    public int operand = 0;
    /**
     * Index of the next free slot, shared by all five typed stacks.
     */
    private int stackTop = 0;
    /**
     * Set by opcode 3 to the new stack top, so opcodes 4 and 14 can walk upward through the slots
     * just dropped.
     */
    private int readPointer = 0;

    public Dispatch(Object first, Object second) {
        // Slots 4 and 5 hold the constructor arguments, so a stack deeper than four entries writes
        // over them.
        this.objectStack[4] = first;
        this.objectStack[5] = second;
        this.stackTop = 0;
        this.readPointer = -1;
    }

    public int execute(int opcode) {
        switch (opcode) {
            case 1:
                this.objectStack[this.stackTop++] = this.initial;
                return 0;
            case 2:
                this.objectStack[this.stackTop++] = this.objectStack[5];
                return 0;
            case 3:
                // Drops operand slots and points the reader at the lowest dropped one; with
                // stackTop 4 and operand 2 both become 2, and opcode 4 then reads slots 2 and 3 in
                // turn.
                this.readPointer = this.stackTop -= this.operand;
                return 0;
            case 4: {
                int index = this.readPointer;
                this.readPointer = index + 1;
                Object value = this.objectStack[index];
                // Nulling the slot releases the reference once it has been moved into result.
                this.objectStack[index] = null;
                this.result = value;
                return 0;
            }
            case 5:
                this.objectStack[this.stackTop++] = null;
                return 0;
            case 6: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 2;
                this.stackTop = top + 2;
                this.intStack[top + 1] = 2;
                return 0;
            }
            case 7: {
                int top = this.stackTop;
                this.stackTop = top - 1;
                // Pops the divisor and replaces the next value with the remainder, so [7, 3]
                // becomes [1]; a zero divisor throws ArithmeticException.
                this.intStack[top - 2] = this.intStack[top - 2] % this.intStack[top - 1];
                return 0;
            }
            case 8:
                this.objectStack[--this.stackTop] = null;
                return 0;
            case 9:
                return 0;
            case 10: {
                // Takes the top object without moving the stack pointer
                int top = this.stackTop;
                Object value = this.objectStack[top - 1];
                this.objectStack[top - 1] = null;
                this.result = value;
                return 0;
            }
            case 11:
                this.intStack[this.stackTop++] = this.operand;
                return 0;
            case 12: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 31;
                this.stackTop = top;
                // The pushed 31 is consumed at once, so the depth is unchanged: a top of 5 becomes
                // 36.
                this.intStack[top - 1] = this.intStack[top - 1] + this.intStack[top];
                return 0;
            }
            case 13: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                // Duplicates the top int.
                this.intStack[top] = this.intStack[top - 1];
                return 0;
            }
            case 14:
                this.register = this.intStack[this.readPointer++];
                return 0;
            case 15: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 128;
                this.stackTop = top;
                // Java keeps the dividend's sign, so 200 becomes 72 but -130 becomes -2.
                this.intStack[top - 1] = this.intStack[top - 1] % this.intStack[top];
                return 0;
            }
            case 16: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 2;
                this.stackTop = top;
                this.intStack[top - 1] = this.intStack[top - 1] % this.intStack[top];
                return 0;
            }
            case 17:
                // Logical not of the popped int: 0 gives 1 and anything else gives 0; opcode 31 is
                // the inverse.
                this.register = this.intStack[--this.stackTop] != 0 ? 0 : 1;
                return 0;
            case 18:
                this.intStack[this.stackTop++] = 3;
                return 0;
            case 19:
                this.intStack[this.stackTop++] = 0;
                return 0;
            case 20: {
                int top = this.stackTop;
                this.stackTop = top - 1;
                // After dividing, the top drops two places and that object slot is nulled, so the
                // quotient stays in the int slot just above the new top; [9, 2] leaves 4 there.
                this.intStack[top - 2] = this.intStack[top - 2] / this.intStack[top - 1];
                this.stackTop = top - 2;
                this.objectStack[top - 2] = null;
                return 0;
            }
            case 21: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 47;
                this.stackTop = top;
                this.intStack[top - 1] = this.intStack[top - 1] + this.intStack[top];
                return 0;
            }
            case 22:
                this.intStack[this.stackTop++] = 2;
                return 0;
            case 23:
                this.register = this.intStack[--this.stackTop];
                return 0;
            case 24:
                this.intStack[this.stackTop++] = 0;
                return 0;
            case 25:
                this.intStack[this.stackTop++] = 1;
                return 0;
            case 26:
                // Clears the object stack and leaves only the initial object on it
                for (int i = this.stackTop - 1; i >= 0; i--) {
                    this.objectStack[i] = null;
                }
                // Only slots below the old top are cleared, so slots 4 and 5 keep the constructor
                // arguments whenever the top was at most 4.
                this.stackTop = 1;
                this.objectStack[0] = this.initial;
                return 0;
            case 27:
                this.objectStack[this.stackTop++] = this.objectStack[4];
                return 0;
            case 28: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 2;
                this.stackTop = top;
                this.intStack[top - 1] = this.intStack[top - 1] % this.intStack[top];
                // Unlike opcode 16, the remainder is then popped together with its object slot,
                // lowering the depth by one.
                this.stackTop = top - 1;
                this.objectStack[top - 1] = null;
                return 0;
            }
            case 29: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 83;
                this.stackTop = top;
                this.intStack[top - 1] = this.intStack[top - 1] + this.intStack[top];
                return 0;
            }
            case 30: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                // Pushes a copy reduced modulo 128 and keeps the original below it: [200] becomes
                // [200, 72].
                this.intStack[top] = this.intStack[top - 1];
                this.stackTop = top + 2;
                this.intStack[top + 1] = 128;
                this.stackTop = top + 1;
                this.intStack[top] %= this.intStack[top + 1];
                return 0;
            }
            case 31:
                this.register = this.intStack[--this.stackTop] == 0 ? 0 : 1;
                return 0;
            case 32: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 125;
                this.stackTop = top;
                this.intStack[top - 1] = this.intStack[top - 1] + this.intStack[top];
                // Duplicates the sum, so [10] becomes [135, 135].
                this.stackTop = top + 1;
                this.intStack[top] = this.intStack[top - 1];
                return 0;
            }
            case 33: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                // Pushes the first constructor argument, then the second, as opcodes 27 and 2
                // would in that order.
                this.objectStack[top] = this.objectStack[4];
                this.stackTop = top + 2;
                this.objectStack[top + 1] = this.objectStack[5];
                return 0;
            }
            case 34: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 89;
                this.stackTop = top + 2;
                this.intStack[top + 1] = 0;
                return 0;
            }
            case 35: {
                int top = this.stackTop;
                this.stackTop = top - 1;
                // Integer division truncates toward zero: [7, 2] becomes [3] and [-7, 2] becomes
                // [-3].
                this.intStack[top - 2] = this.intStack[top - 2] / this.intStack[top - 1];
                return 0;
            }
            case 36:
                this.intStack[this.stackTop++] = 29;
                return 0;
            case 37:
                this.intStack[this.stackTop++] = 75;
                return 0;
            default:
                // Unknown opcodes change no state, so the caller can detect and handle them.
                return opcode;
        }
    }
}
