/*
 * Runs one opcode per execute call on a seven-slot machine whose int and object arrays share a
 * single stackTop index, so pushing an int also moves the top that object opcodes use. The
 * constructors place inputs in fixed slots (an object at 4, an int at 5, a second object at 6) and
 * leave stackTop at 0 and pc at -1. Opcodes push constants or inputs, add to or take remainders of
 * the top ints, and test or compare objects. They report through the public flag and result
 * fields, which a caller reads after each step. Opcode 4 sets pc, and opcodes 5 and 21 then read
 * forward from it.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers;

/**
 * Small stack machine: each opcode passed to {@link #execute(int)} works on the
 * int and object stacks and may set {@code flag} or {@code result}.
 */
public class KernelCrashReportingNoopSdkSentry {
    /**
     * Opcode 6 pushes it and opcode 37 puts it back into slot 0; no constructor sets it, so
     * callers assign it directly.
     */
    public Object baseValue;
    /**
     * Opcodes 2, 8, 9 and 22 set it to 0 or 1, while 21 and 32 copy a raw int into it.
     */
    public int flag;
    /**
     * Opcodes 5 and 23 set it to an object taken from a slot, and clear that slot.
     */
    public Object result;
    /**
     * One index shared by intStack and objectStack; every push or pop of either kind moves it.
     */
    private int stackTop;
    /**
     * Opcode 4 subtracts it from stackTop, and opcode 17 pushes it as an int.
     */
    public int stackOffset;
    /**
     * Seven slots only, so stackTop past 6 or below 0 makes the next access throw
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[7];
    private final long[] longStack = new long[7];
    private final float[] floatStack = new float[7];
    private final double[] doubleStack = new double[7];
    private final Object[] objectStack = new Object[7];
    /**
     * Starts at -1, so opcode 4 must run before 5 or 21, or they index slot -1 and throw.
     */
    private int pc;
    public double doubleField;
    public double auxDouble;
    public long auxLong;
    public float auxFloat;
    public float extraFloat;
    public long extraLong;

    /**
     * Returns 0 for a handled opcode and returns an unknown opcode unchanged, so a nonzero return
     * means the opcode was not recognized.
     */
    public int execute(int opcode) {
        switch (opcode) {
            case 1: {
                // Pushes the three-argument constructor's last argument, kept in slot 6.
                this.objectStack[this.stackTop++] = this.objectStack[6];
                return 0;
            }
            case 2: {
                // Pops an object and sets flag to 1 if it was non-null, else 0.
                int index = --this.stackTop;
                Object value = this.objectStack[index];
                this.objectStack[index] = null;
                this.flag = value != null ? 1 : 0;
                return 0;
            }
            case 34: {
                this.intStack[this.stackTop++] = 1;
                return 0;
            }
            case 31: {
                // Reads the top object as an int[] and writes its length into the same slot's int,
                // then lowers stackTop by one, so the length sits just above the new top.
                int top = this.stackTop;
                Object array = this.objectStack[top - 1];
                this.objectStack[top - 1] = null;
                this.intStack[top - 1] = ((int[]) array).length;
                this.stackTop = top - 1;
                this.objectStack[top - 1] = null;
                return 0;
            }
            // Replaces the top int with its remainder by 2 through a temporary push and pop; 7
            // gives 1 and -7 gives -1, since Java's remainder keeps the dividend's sign.
            case 14: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 2;
                this.stackTop = top;
                this.intStack[top - 1] = this.intStack[top - 1] % this.intStack[top];
                return 0;
            }
            case 37: {
                // Clears only object slots below stackTop, so inputs in slots at or above it
                // survive the reset.
                for (int i = this.stackTop - 1; i >= 0; --i) {
                    this.objectStack[i] = null;
                }
                // Restarts the stack with baseValue as its single entry.
                this.stackTop = 1;
                this.objectStack[0] = this.baseValue;
                return 0;
            }
            case 27: {
                this.intStack[this.stackTop++] = 128;
                return 0;
            }
            // Adds 13 to the top int and pushes a copy: 5 becomes 18, 18. The sum wraps on int
            // overflow.
            case 44: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 13;
                this.stackTop = top;
                this.intStack[top - 1] = this.intStack[top - 1] + this.intStack[top];
                this.stackTop = top + 1;
                this.intStack[top] = this.intStack[top - 1];
                return 0;
            }
            // Computes a % b from the top two ints and pops both, so the remainder sits just above
            // the new top. A zero divisor throws ArithmeticException.
            case 16: {
                int top = this.stackTop;
                this.stackTop = top - 1;
                this.intStack[top - 2] = this.intStack[top - 2] % this.intStack[top - 1];
                this.stackTop = top - 2;
                this.objectStack[top - 2] = null;
                return 0;
            }
            default: {
                return opcode;
            }
            // Net effect pushes 0, because both temporary operands are 2 and 2 % 2 is 0.
            case 43: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 2;
                this.stackTop = top + 2;
                this.intStack[top + 1] = 2;
                this.stackTop = top + 1;
                this.intStack[top] %= this.intStack[top + 1];
                return 0;
            }
            case 24: {
                this.objectStack[this.stackTop++] = null;
                return 0;
            }
            case 32: {
                // Pops the top int straight into flag with no reduction to 0 or 1.
                this.flag = this.intStack[--this.stackTop];
                return 0;
            }
            case 11: {
                // Pushes the constructor's first argument, kept in slot 4.
                this.objectStack[this.stackTop++] = this.objectStack[4];
                return 0;
            }
            case 46: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.objectStack[top] = null;
                Object array = this.objectStack[top];
                this.objectStack[top] = null;
                this.intStack[top] = ((int[]) array).length;
                return 0;
            }
            // Same as opcode 44 with 125: a top of 3 becomes 128, 128.
            case 45: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 125;
                this.stackTop = top;
                this.intStack[top - 1] = this.intStack[top - 1] + this.intStack[top];
                this.stackTop = top + 1;
                this.intStack[top] = this.intStack[top - 1];
                return 0;
            }
            case 36: {
                this.intStack[this.stackTop++] = 33;
                return 0;
            }
            case 9: {
                int index = --this.stackTop;
                // Sets flag to 1 when the popped int is zero, the inverse of opcode 22.
                this.flag = this.intStack[index] != 0 ? 0 : 1;
                return 0;
            }
            case 6: {
                this.objectStack[this.stackTop++] = this.baseValue;
                return 0;
            }
            case 50: {
                this.intStack[this.stackTop++] = 45;
                return 0;
            }
            case 42: {
                this.intStack[this.stackTop++] = 37;
                return 0;
            }
            case 21: {
                // Reads the int at pc, then advances pc; stackTop is not touched.
                this.flag = this.intStack[this.pc++];
                return 0;
            }
            case 49: {
                this.intStack[this.stackTop++] = 39;
                return 0;
            }
            // Reduces the top int modulo 128: 300 becomes 44.
            case 39: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 128;
                this.stackTop = top;
                this.intStack[top - 1] = this.intStack[top - 1] % this.intStack[top];
                return 0;
            }
            // Adds 123 to the top int in place and, unlike opcode 44, pushes no copy.
            case 25: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 123;
                this.stackTop = top;
                this.intStack[top - 1] = this.intStack[top - 1] + this.intStack[top];
                return 0;
            }
            case 23: {
                int top = this.stackTop;
                // Copies the top object to result and clears its slot, but leaves stackTop
                // unchanged.
                Object value = this.objectStack[top - 1];
                this.objectStack[top - 1] = null;
                this.result = value;
                return 0;
            }
            case 38: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 53;
                this.stackTop = top;
                this.intStack[top - 1] = this.intStack[top - 1] + this.intStack[top];
                this.stackTop = top + 1;
                this.intStack[top] = this.intStack[top - 1];
                return 0;
            }
            case 10: {
                // Pushes the int given to the three-argument constructor.
                this.intStack[this.stackTop++] = this.intStack[5];
                return 0;
            }
            case 4: {
                // Lowers stackTop by stackOffset and points pc at the new top: stackTop 5 with
                // offset 2 leaves both at 3.
                this.pc = this.stackTop -= this.stackOffset;
                return 0;
            }
            case 47: {
                this.intStack[this.stackTop++] = 113;
                return 0;
            }
            case 5: {
                // Moves the object at pc into result, clears that slot, then advances pc.
                int index = this.pc++;
                Object value = this.objectStack[index];
                this.objectStack[index] = null;
                this.result = value;
                return 0;
            }
            case 29: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 75;
                this.stackTop = top;
                this.intStack[top - 1] = this.intStack[top - 1] + this.intStack[top];
                return 0;
            }
            case 18: {
                this.intStack[this.stackTop++] = 65;
                return 0;
            }
            case 22: {
                int index = --this.stackTop;
                this.flag = this.intStack[index] == 0 ? 0 : 1;
                return 0;
            }
            case 28: {
                int top = this.stackTop;
                // Replaces the top object, which must be an int[], with its length in the int
                // slot; stackTop does not move.
                Object array = this.objectStack[top - 1];
                this.objectStack[top - 1] = null;
                this.intStack[top - 1] = ((int[]) array).length;
                return 0;
            }
            case 17: {
                this.intStack[this.stackTop++] = this.stackOffset;
                return 0;
            }
            case 3: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.objectStack[top] = this.objectStack[top - 1];
                return 0;
            }
            case 7: {
                // Net effect clears the top object slot, and stackTop ends where it began.
                int top = this.stackTop;
                this.stackTop = top - 1;
                this.objectStack[top - 1] = null;
                this.stackTop = top;
                this.objectStack[top - 1] = null;
                return 0;
            }
            case 8: {
                int top = this.stackTop;
                this.stackTop = top - 2;
                // Pops two objects and sets flag to 1 only if they are the same reference, so
                // equal but distinct objects give 0.
                Object first = this.objectStack[top - 2];
                this.objectStack[top - 2] = null;
                Object second = this.objectStack[top - 1];
                this.objectStack[top - 1] = null;
                this.flag = first != second ? 0 : 1;
                return 0;
            }
            case 19: {
                // Adds the top two ints, duplicates the sum and pushes 128: 3, 4 become 7, 7, 128,
                // one slot higher than before.
                int top = this.stackTop;
                this.stackTop = top - 1;
                this.intStack[top - 2] = this.intStack[top - 2] + this.intStack[top - 1];
                this.stackTop = top;
                this.intStack[top - 1] = this.intStack[top - 2];
                this.stackTop = top + 1;
                this.intStack[top] = 128;
                return 0;
            }
            case 20: {
                // Pops the divisor and leaves a % b in its place: 10, 3 become 1.
                int top = this.stackTop;
                this.stackTop = top - 1;
                this.intStack[top - 2] = this.intStack[top - 2] % this.intStack[top - 1];
                return 0;
            }
            case 40: {
                this.intStack[this.stackTop++] = 16;
                return 0;
            }
            case 35: {
                this.intStack[this.stackTop++] = 41;
                return 0;
            }
            case 30: {
                // Pushes a copy of the top int reduced modulo 128 above the original: 200 becomes
                // 200, 72.
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = this.intStack[top - 1];
                this.stackTop = top + 2;
                this.intStack[top + 1] = 128;
                this.stackTop = top + 1;
                this.intStack[top] %= this.intStack[top + 1];
                return 0;
            }
            case 41: {
                this.intStack[this.stackTop++] = 91;
                return 0;
            }
            case 33: {
                this.intStack[this.stackTop++] = 0;
                return 0;
            }
            case 26: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = this.intStack[top - 1];
                return 0;
            }
            case 13: {
                this.intStack[this.stackTop++] = 2;
                return 0;
            }
            case 12: {
                int index = --this.stackTop;
                this.objectStack[index] = null;
                return 0;
            }
            // Opcode 15 does nothing and leaves the switch to return 0.
            case 15:
                break;
            case 48: {
                // Pops two ints and leaves their sum: 2, 5 become 7.
                int top = this.stackTop;
                this.stackTop = top - 1;
                this.intStack[top - 2] = this.intStack[top - 2] + this.intStack[top - 1];
                return 0;
            }
        }
        return 0;
    }

    /**
     * Stores the object in slot 4 for opcode 11; slots 5 and 6 keep their defaults of 0 and null.
     */
    public KernelCrashReportingNoopSdkSentry(Object object) {
        this.objectStack[4] = object;
        this.stackTop = 0;
        this.pc = -1;
    }

    /**
     * Fills slots 4, 5 and 6 for opcodes 11, 10 and 1. Ordinary pushes also reach these slots once
     * stackTop gets to them.
     */
    public KernelCrashReportingNoopSdkSentry(Object object, int n, Object object2) {
        this.objectStack[4] = object;
        this.intStack[5] = n;
        this.objectStack[6] = object2;
        this.stackTop = 0;
        this.pc = -1;
    }
}
