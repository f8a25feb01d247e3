/*
 * Interprets one opcode per step call over five-slot typed stacks that all share one stack
 * pointer, so an int push and an object push advance the same index. The constructor puts the
 * context object in object slot 3 and the seed argument in slot 4. Opcodes 2 and 21 push copies of
 * those slots, while opcode 1 and the reset opcode use the public seed field instead. Opcode 3
 * lowers the stack pointer by stackOffset and starts a read cursor there, which opcodes 4 and 14
 * then advance one slot at a time. Integer results reach callers through the public result field,
 * and removed objects through lastPopped.
 */
package io.weldaria.softpos.kernelsdk;

/**
 * Small stack machine: each call to {@link #step(int)} executes one opcode.
 */
public class KernelCrashReportingBreadcrumb {
    public Object seed;
    public int stackOffset;
    public int result;
    public Object lastPopped;
    public double scratchDouble;
    public double scratchDouble2;
    public float scratchFloat;
    public float scratchFloat2;
    public long scratchLong;
    public long scratchLong2;
    private int readIndex;
    private int stackPointer;

    /**
     * Every stack here has five slots and is indexed by the same stackPointer, so a sixth push
     * with no pop throws ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[5];
    private final long[] longStack = new long[5];
    private final float[] floatStack = new float[5];
    private final double[] doubleStack = new double[5];
    private final Object[] objectStack = new Object[5];

    /**
     * The pointer starts at 0, so the fourth push lands in slot 3 and overwrites the context.
     * readIndex starts at -1, so opcodes 4 and 14 need an earlier opcode 3, or they index slot -1
     * and throw.
     */
    public KernelCrashReportingBreadcrumb(Object context, Object seed) {
        this.objectStack[3] = context;
        this.objectStack[4] = seed;
        this.stackPointer = 0;
        this.readIndex = -1;
    }

    /** Returns 0 when the opcode was handled, otherwise the opcode itself. */
    public int step(int ip) {
        // Opcode 0 has no case of its own, so it falls to default and also returns 0, which looks
        // the same as a handled opcode.
        switch (ip) {
            case 1:
                objectStack[this.stackPointer++] = this.seed;
                return 0;
            case 2:
                objectStack[this.stackPointer++] = objectStack[4];
                return 0;
            case 3: {
                // Both stackPointer and readIndex become stackPointer - stackOffset. For example,
                // pointer 4 with offset 2 leaves both at 2, so the two top entries are then read
                // upward by the cursor instead of popped.
                this.readIndex = this.stackPointer -= this.stackOffset;
                return 0;
            }
            case 4: {
                // Reads the object under the cursor, clears that slot and moves the cursor up one,
                // so repeated calls walk upward through the entries released by opcode 3.
                int index = this.readIndex;
                this.readIndex = index + 1;
                Object popped = objectStack[index];
                objectStack[index] = null;
                this.lastPopped = popped;
                return 0;
            }
            case 5:
                objectStack[this.stackPointer++] = null;
                return 0;
            case 6:
                intStack[this.stackPointer++] = 2;
                intStack[this.stackPointer++] = 2;
                return 0;
            case 7:
                this.stackPointer--;
                // Binary remainder. The pointer drops first, so stackPointer indexes the divisor
                // and the entry below it takes the result. Java % keeps the sign of the dividend,
                // so -5 % 2 gives -1.
                intStack[this.stackPointer - 1] = (intStack[this.stackPointer - 1] % intStack[this.stackPointer]);
                return 0;
            case 8:
                objectStack[--this.stackPointer] = null;
                return 0;
            case 9: {
                // Unlike opcode 8, this does not move the pointer, so the emptied slot still
                // counts as part of the stack.
                Object popped = objectStack[this.stackPointer - 1];
                objectStack[this.stackPointer - 1] = null;
                this.lastPopped = popped;
                return 0;
            }
            case 10:
                return 0;
            case 11:
                intStack[this.stackPointer++] = this.stackOffset;
                return 0;
            case 12: {
                intStack[this.stackPointer++] = 67;
                this.stackPointer--;
                // Adds 67 to the top value and then duplicates the sum, so a top of 5 becomes two
                // entries of 72 and the stack grows by one.
                intStack[this.stackPointer - 1] = (intStack[this.stackPointer - 1] + intStack[this.stackPointer]);
                intStack[this.stackPointer] = intStack[this.stackPointer - 1];
                this.stackPointer++;
                return 0;
            }
            case 13:
                intStack[this.stackPointer++] = 128;
                this.stackPointer--;
                // Reduces the top value modulo 128, so 200 becomes 72. Running opcode 24 first
                // keeps the original value just below the remainder.
                intStack[this.stackPointer - 1] = (intStack[this.stackPointer - 1] % intStack[this.stackPointer]);
                return 0;
            case 14:
                this.result = intStack[this.readIndex++];
                return 0;
            case 15:
                intStack[this.stackPointer++] = 2;
                this.stackPointer--;
                intStack[this.stackPointer - 1] = (intStack[this.stackPointer - 1] % intStack[this.stackPointer]);
                return 0;
            case 16: {
                int popped = intStack[--this.stackPointer];
                // Pops the top int and sets result to 1 only when that int was zero, and to 0
                // otherwise.
                this.result = (popped == 0) ? 1 : 0;
                return 0;
            }
            case 17:
                this.result = intStack[--this.stackPointer];
                return 0;
            case 18:
                intStack[this.stackPointer++] = 39;
                return 0;
            case 19:
                intStack[this.stackPointer++] = 55;
                return 0;
            case 20: {
                // Clears every object slot below the pointer, including the context and seed slots
                // when the pointer was above them. It then leaves only the seed field at slot 0,
                // and the int slots keep their old values.
                for (int i = this.stackPointer - 1; i >= 0; i--) objectStack[i] = null;
                this.stackPointer = 1;
                objectStack[0] = this.seed;
                return 0;
            }
            case 21:
                objectStack[this.stackPointer++] = objectStack[3];
                return 0;
            case 22:
                intStack[this.stackPointer++] = 95;
                return 0;
            case 23:
                this.stackPointer--;
                intStack[this.stackPointer - 1] = (intStack[this.stackPointer - 1] + intStack[this.stackPointer]);
                return 0;
            case 24: {
                // Duplicates the top int and pushes 128 above it, a net growth of two slots: [x]
                // becomes [x, x, 128].
                intStack[this.stackPointer] = intStack[this.stackPointer - 1];
                this.stackPointer++;
                intStack[this.stackPointer++] = 128;
                return 0;
            }
            case 25:
                intStack[this.stackPointer++] = 2;
                return 0;
            case 26:
                intStack[this.stackPointer++] = 52;
                intStack[this.stackPointer++] = 0;
                return 0;
            case 27:
                this.stackPointer--;
                intStack[this.stackPointer - 1] = (intStack[this.stackPointer - 1] / intStack[this.stackPointer]);
                return 0;
            case 28:
                intStack[this.stackPointer++] = 0;
                return 0;
            case 29:
                intStack[this.stackPointer++] = 1;
                return 0;
            default:
                return ip;
        }
    }
}
