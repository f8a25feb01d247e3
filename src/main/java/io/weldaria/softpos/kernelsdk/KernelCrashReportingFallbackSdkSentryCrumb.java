/*
 * Steps a small interpreter one opcode per executeInstruction call, keeping int and object values
 * in parallel seven-slot arrays that share one stack pointer. The seed given to the constructor
 * sits in object slot 4 and is pushed by opcode 1, while opcodes 4 and 23 use the public seed
 * field. Opcode 2 lowers the pointer by stackOffset and opens a read cursor at the new position,
 * which opcodes 3 and 13 use. Results come out through result and lastPopped.
 */
package io.weldaria.softpos.kernelsdk;

/**
 * Small stack machine: each call to {@link #executeInstruction(int)} executes one opcode.
 */
public class KernelCrashReportingFallbackSdkSentryCrumb {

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

    private final int[] intStack = new int[7];
    private final long[] longStack = new long[7];
    private final float[] floatStack = new float[7];
    private final double[] doubleStack = new double[7];
    private final Object[] objectStack = new Object[7];

    /**
     * With the pointer at 0, the fifth push lands in slot 4 and replaces the stored seed. The
     * cursor starts at -1, so opcode 2 must run before opcode 3 or 13.
     */
    public KernelCrashReportingFallbackSdkSentryCrumb(Object seed) {
        this.objectStack[4] = seed;
        this.stackPointer = 0;
        this.readIndex = -1;
    }

    /** Returns 0 when the opcode was handled, otherwise the opcode itself. */
    public int executeInstruction(int ip) {
        // Opcode 0 reaches default and returns 0, the same value a handled opcode returns.
        switch (ip) {
            case 1:
                this.objectStack[this.stackPointer++] = objectStack[4];
                return 0;
            case 2:
                // Pointer and cursor both become stackPointer - stackOffset. For example, 6 minus
                // 2 gives 4, leaving slots 4 and 5 for the cursor to read.
                this.readIndex = this.stackPointer -= this.stackOffset;
                return 0;
            case 3: {
                // The post-increment moves the cursor first, so readIndex - 1 is the slot just
                // read, and that slot is then cleared.
                Object popped = objectStack[this.readIndex++];
                objectStack[this.readIndex - 1] = null;
                this.lastPopped = popped;
                return 0;
            }
            case 4:
                objectStack[this.stackPointer++] = this.seed;
                return 0;
            case 5:
                intStack[this.stackPointer++] = 2;
                return 0;
            case 6: {
                this.stackPointer--;
                intStack[this.stackPointer - 1] = (intStack[this.stackPointer - 1] % intStack[this.stackPointer]);
                return 0;
            }
            case 7: {
                // Pops and discards the top object, nulling its slot.
                objectStack[--this.stackPointer] = null;
                return 0;
            }
            case 8: {
                // Clears the top object but keeps the pointer where it was.
                Object popped = objectStack[this.stackPointer - 1];
                objectStack[this.stackPointer - 1] = null;
                this.lastPopped = popped;
                return 0;
            }
            case 9:
                return 0;
            case 10:
                intStack[this.stackPointer++] = this.stackOffset;
                return 0;
            case 11: {
                intStack[this.stackPointer++] = 21;
                this.stackPointer--;
                // Adds 21 to the top int in place. The push and pop cancel out, so the pointer is
                // unchanged.
                intStack[this.stackPointer - 1] = (intStack[this.stackPointer - 1] + intStack[this.stackPointer]);
                return 0;
            }
            case 12: {
                // Duplicates the top value and reduces the copy modulo 128, so [300] becomes [300,
                // 44], a net growth of one slot.
                intStack[this.stackPointer] = intStack[this.stackPointer - 1];
                this.stackPointer++;
                this.stackPointer++;
                intStack[this.stackPointer - 1] = 128;
                this.stackPointer--;
                intStack[this.stackPointer - 1] = (intStack[this.stackPointer - 1] % intStack[this.stackPointer]);
                return 0;
            }
            case 13:
                this.result = intStack[this.readIndex++];
                return 0;
            case 14:
                intStack[this.stackPointer++] = 2;
                this.stackPointer--;
                // Replaces the top int with its remainder mod 2: 1 or -1 for odd values and 0 for
                // even ones.
                intStack[this.stackPointer - 1] = (intStack[this.stackPointer - 1] % intStack[this.stackPointer]);
                return 0;
            case 15: {
                int popped = intStack[--this.stackPointer];
                // Pops the top int and sets result to 1 only when it was zero; opcode 18 gives the
                // reverse.
                this.result = (popped == 0) ? 1 : 0;
                return 0;
            }
            case 16:
                this.intStack[this.stackPointer++] = 41;
                return 0;
            case 17:
                this.stackPointer--;
                intStack[this.stackPointer - 1] = (intStack[this.stackPointer - 1] + intStack[this.stackPointer]);
                return 0;
            case 18: {
                int popped = intStack[--this.stackPointer];
                this.result = (popped == 0) ? 0 : 1;
                return 0;
            }
            case 19:
                this.intStack[this.stackPointer++] = 33;
                this.stackPointer++;
                intStack[this.stackPointer - 1] = 0;
                this.stackPointer--;
                intStack[this.stackPointer - 1] = (intStack[this.stackPointer - 1] / intStack[this.stackPointer]);
                return 0;
            case 20:
                this.result = intStack[--this.stackPointer];
                return 0;
            case 21:
                intStack[this.stackPointer++] = 67;
                return 0;
            case 22:
                intStack[this.stackPointer++] = 9;
                return 0;
            case 23:
                // Clears every object slot below the pointer and restarts with only the seed field
                // at slot 0; int values are left in place.
                for (int i = this.stackPointer - 1; i >= 0; i--) objectStack[i] = null;
                this.stackPointer = 1;
                objectStack[0] = this.seed;
                return 0;
            default:
                return ip;
        }
    }
}
