/*
 * Runs one opcode per executeOp call against seven-slot typed stacks that share one stack pointer,
 * so int and object pushes move the same index. The constructor stores its seed argument in object
 * slot 4, and opcode 4 pushes that slot. Opcodes 3 and 26 use the public seed field instead.
 * Opcode 1 lowers the pointer by stackOffset and starts a read cursor there, which opcodes 2 and
 * 15 then step upward. Computed values leave through the public result field, and removed objects
 * through lastPopped.
 */
package io.weldaria.softpos.kernelsdk;

/**
 * Small stack machine: each call to {@link #executeOp(int)} executes one opcode.
 */
public class KernelCrashReportingFallbackSdkSentry {
    public Object lastPopped;
    public Object seed;
    public int result;
    public int stackOffset;
    public float scratchFloat;
    public float scratchFloat2;
    public double scratchDouble;
    public double scratchDouble2;
    public long scratchLong;
    public long scratchLong2;
    private final Object[] objectStack;
    private int readIndex;
    private final int[] intStack;
    private int stackPointer;
    private final long[] longStack;
    private final float[] floatStack;
    private final double[] doubleStack;

    /**
     * The pointer starts at 0 and the read cursor at -1. Opcodes 2 and 15 therefore need opcode 1
     * first, or they index slot -1 and throw. A fifth push lands in slot 4 and overwrites the
     * stored seed.
     */
    public KernelCrashReportingFallbackSdkSentry(Object seed) {
        this.intStack = new int[7];
        this.longStack = new long[7];
        this.floatStack = new float[7];
        this.doubleStack = new double[7];
        this.objectStack = new Object[7];
        this.objectStack[4] = seed;
        this.stackPointer = 0;
        this.readIndex = -1;
    }

    /** Returns 0 when the opcode was handled, otherwise the opcode itself. */
    public int executeOp(int seed) {
        // The parameter named seed is the opcode, not the seed field, which opcodes 3 and 26 reach
        // through this.seed. An unmatched value, including 0, is returned as given.
        switch (seed) {
            case 1:
                // Sets both pointer and cursor to stackPointer - stackOffset. For example, pointer
                // 5 with offset 3 leaves both at 2, exposing slots 2 to 4 to cursor reads.
                this.readIndex = this.stackPointer -= this.stackOffset;
                return 0;
            case 2: {
                int index = this.readIndex;
                this.readIndex = index + 1;
                // Takes the object at the cursor, clears that slot and moves the cursor up one.
                java.lang.Object popped = this.objectStack[index];
                this.objectStack[index] = null;
                this.lastPopped = popped;
                return 0;
            }
            case 3:
                this.objectStack[this.stackPointer++] = this.seed;
                return 0;
            case 4: {
                java.lang.Object[] objectStack = this.objectStack;
                int stackPointer = this.stackPointer;
                this.stackPointer = stackPointer + 1;
                objectStack[stackPointer] = objectStack[4];
                return 0;
            }
            case 5:
                this.intStack[this.stackPointer++] = 2;
                return 0;
            case 6: {
                // Two steps in one. First it pushes 2 and reduces the top int modulo 2, so 7
                // becomes 1 and -7 becomes -1. Then it drops one more entry and nulls its object
                // slot, for a net pointer change of minus one that leaves the remainder just above
                // the new pointer.
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 2;
                int next = this.stackPointer;
                this.stackPointer = next - 1;
                ints[next - 2] = ints[next - 2] % ints[next - 1];
                java.lang.Object[] objects = this.objectStack;
                int last = this.stackPointer - 1;
                this.stackPointer = last;
                objects[last] = null;
                return 0;
            }
            case 7: {
                int index = this.stackPointer - 1;
                // Clears the top object without moving the pointer, unlike opcode 22, which also
                // lowers it.
                java.lang.Object popped = this.objectStack[index];
                this.objectStack[index] = null;
                this.lastPopped = popped;
                return 0;
            }
            case 8:
                return 0;
            case 9:
                this.intStack[this.stackPointer++] = this.stackOffset;
                return 0;
            case 10:
                this.intStack[this.stackPointer++] = 29;
                return 0;
            case 11: {
                this.stackPointer--;
                int[] ints = this.intStack;
                int top = this.stackPointer;
                // Pops the top int and adds it into the entry below.
                ints[top - 1] = ints[top - 1] + ints[top];
                return 0;
            }
            case 12: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                // Duplicates the top int. It needs at least one entry, because on an empty stack
                // it reads slot -1.
                ints[top] = ints[top - 1];
                return 0;
            }
            case 13:
                this.intStack[this.stackPointer++] = 128;
                return 0;
            case 14: {
                this.stackPointer--;
                int[] ints = this.intStack;
                int top = this.stackPointer;
                // Pops the divisor and leaves the remainder in the entry below. With 128 pushed by
                // opcode 13, a value of 300 becomes 300 % 128 = 44.
                ints[top - 1] = ints[top - 1] % ints[top];
                return 0;
            }
            case 15:
                this.result = this.intStack[this.readIndex++];
                return 0;
            case 16:
                // Pops the top int and sets result to 1 for any nonzero value; opcode 19 gives the
                // reverse test.
                this.result = this.intStack[--this.stackPointer] == 0 ? 0 : 1;
                return 0;
            case 17: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 115;
                int next = this.stackPointer;
                this.stackPointer = next - 1;
                // Adds 115 to the top int in place, so 10 becomes 125, and the pointer ends where
                // it started.
                ints[next - 2] = ints[next - 2] + ints[next - 1];
                return 0;
            }
            case 18: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 2;
                // Pushes a copy of the top int and then 128, so [x] becomes [x, x, 128]. Opcode 14
                // can then turn this into x % 128 while keeping x below it.
                ints[top] = ints[top - 1];
                ints[top + 1] = 128;
                return 0;
            }
            case 19:
                this.result = this.intStack[--this.stackPointer] == 0 ? 1 : 0;
                return 0;
            case 20: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 2;
                int next = this.stackPointer;
                this.stackPointer = next - 1;
                ints[next - 2] = ints[next - 2] % ints[next - 1];
                return 0;
            }
            case 21: {
                java.lang.Object[] objects = this.objectStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                objects[top] = null;
                int[] ints = this.intStack;
                java.lang.Object value = objects[top];
                objects[top] = null;
                ints[top] = ((int[]) value).length;
                return 0;
            }
            case 22: {
                java.lang.Object[] objects = this.objectStack;
                int top = this.stackPointer - 1;
                this.stackPointer = top;
                objects[top] = null;
                return 0;
            }
            case 23:
                this.result = this.intStack[--this.stackPointer];
                return 0;
            case 24:
                this.intStack[this.stackPointer++] = 4;
                return 0;
            case 25:
                this.intStack[this.stackPointer++] = 33;
                return 0;
            case 26:
                // Empties every object slot under the pointer, then restarts the stack with only
                // the seed field at slot 0; the int slots are not cleared.
                for (int i = this.stackPointer - 1; i >= 0; i--) {
                    this.objectStack[i] = null;
                }
                this.stackPointer = 1;
                this.objectStack[0] = this.seed;
                return 0;
            default:
                return seed;
        }
    }
}
