/*
 * Runs one opcode at a time of a small stack interpreter whose state lives in the instance.
 * Callers set input and operandCount, call execute once per opcode, and read flag and result
 * between calls. One stackPointer indexes both intStack and objectStack, so int pushes and object
 * pushes advance the same counter and use the same slot index in different arrays. Object slots 6
 * to 9 double as registers that the constructors fill and that several opcodes load or store.
 * Opcode 2 must run before opcode 3 or 9, because readIndex starts at -1.
 */
package io.weldaria.softpos.trustsdk;

/**
 * Small stack machine: each opcode passed to {@link #execute(int)} performs one operation on the
 * int and object stacks. Object slots 6 to 9 hold the constructor arguments and scratch values.
 */
public class TrustErrorMissingHuaweiSafetyDetectApiKey {
    /**
     * Shares stackPointer with objectStack, and ten slots bound the depth: a push at index 10
     * throws ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[10];

    private final long[] longStack = new long[10];

    private final float[] floatStack = new float[10];

    private final double[] doubleStack = new double[10];

    /**
     * Pushed objects start at index 0 and registers sit at 6 to 9 in the same array, so once the
     * depth reaches 7 a push writes over a register.
     */
    private final Object[] objectStack = new Object[10];

    public double scratchDoubleA;

    public double scratchDoubleB;

    public long scratchLongA;

    public long scratchLongB;

    public float scratchFloatA;

    public float scratchFloatB;

    /**
     * Pushed by opcode 1, and reinstalled by opcode 45 as the only stack entry.
     */
    public Object input;

    /**
     * Set by opcodes 3 and 14, which each take an object from the stack and null its slot.
     */
    public Object result;

    /**
     * Holds a 1 or 0 outcome from tests 29, 52, 13 and 18, or a raw int popped by opcode 6 or read
     * by opcode 9.
     */
    public int flag;

    /**
     * Read by opcode 4, which pushes it as an int, and by opcode 2, which uses it as the number of
     * entries to drop.
     */
    public int operandCount;

    /**
     * Next free slot for both stacks; 0 after construction.
     */
    private int stackPointer;

    /**
     * Start of the block released by opcode 2. Until then it is -1, so opcode 3 or 9 would index
     * -1 and throw.
     */
    private int readIndex;

    // Returns 0 for a known opcode, otherwise the opcode itself.
    public int execute(int program) {
        // Opcode 0 falls to default and so also returns 0, which a caller cannot tell apart from a
        // handled opcode.
        switch (program) {
            case 1:
                objectStack[stackPointer++] = input;
                return 0;
            case 11:
                // Duplicate the top object.
                stackPointer++;
                objectStack[stackPointer - 1] = objectStack[stackPointer - 2];
                return 0;
            case 19:
                stackPointer--;
                objectStack[stackPointer] = null;
                return 0;
            case 49:
                objectStack[stackPointer++] = null;
                return 0;
            // Nulls every occupied slot below stackPointer, then restarts the stack with input as
            // its only entry.
            case 45:
                for (int i = stackPointer - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                stackPointer = 1;
                objectStack[0] = input;
                return 0;
            case 64:
                intStack[stackPointer++] = 52;
                return 0;
            // Pops an int; flag becomes 1 for any nonzero value, so -3 also gives 1.
            case 29:
                stackPointer--;
                flag = intStack[stackPointer] != 0 ? 1 : 0;
                return 0;
            case 50:
                intStack[stackPointer++] = 29;
                return 0;
            case 30:
                intStack[stackPointer++] = 22;
                return 0;
            // Moves the top object into register 7 and nulls its stack slot, so the array does not
            // keep the popped reference.
            case 15:
                stackPointer--;
                Object obj1 = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                objectStack[7] = obj1;
                return 0;
            case 56:
                objectStack[stackPointer++] = objectStack[6];
                objectStack[stackPointer++] = objectStack[7];
                return 0;
            // Two pushes into different arrays: the object lands at objectStack[n] and 1 at
            // intStack[n+1], leaving intStack[n] and objectStack[n+1] as they were.
            case 10:
                objectStack[stackPointer++] = objectStack[6];
                intStack[stackPointer++] = 1;
                return 0;
            case 8:
                objectStack[stackPointer++] = objectStack[6];
                return 0;
            case 4:
                intStack[stackPointer++] = operandCount;
                return 0;
            case 53:
                objectStack[stackPointer++] = null;
                intStack[stackPointer - 1] = ((int[]) objectStack[stackPointer - 1]).length;
                objectStack[--stackPointer] = null;
                return 0;
            // Swaps the top object out to register 8 and puts register 6 in its place, so the
            // depth is unchanged.
            case 5:
                stackPointer--;
                obj1 = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                objectStack[8] = obj1;
                objectStack[stackPointer++] = objectStack[6];
                return 0;
            case 35:
                intStack[stackPointer++] = 5;
                return 0;
            case 41:
                intStack[stackPointer++] = 0;
                return 0;
            case 43:
                intStack[stackPointer++] = 28;
                return 0;
            // Adds 15 to the top int and leaves the sum twice: [10] becomes [25, 25].
            case 54:
                intStack[stackPointer++] = 15;
                intStack[stackPointer - 2] = intStack[stackPointer - 1] + intStack[stackPointer - 2];
                intStack[stackPointer - 1] = intStack[stackPointer - 2];
                return 0;
            case 59:
                intStack[stackPointer++] = 4;
                return 0;
            // Net effect adds 55 to the top int: [10] becomes [65].
            case 47:
                intStack[stackPointer++] = 55;
                intStack[stackPointer - 2] = intStack[stackPointer - 2] + intStack[stackPointer - 1];
                stackPointer--;
                return 0;
            case 57:
                intStack[stackPointer++] = 47;
                intStack[stackPointer++] = 0;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] / intStack[stackPointer];
                return 0;
            case 23:
                intStack[stackPointer++] = 2;
                return 0;
            case 46:
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 2;
                return 0;
            // Computes 2 % 2, so the net effect is a single pushed 0.
            case 22:
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 2;
                intStack[stackPointer - 2] = intStack[stackPointer - 2] % intStack[stackPointer - 1];
                stackPointer--;
                return 0;
            // Replaces the top int with its remainder mod 2. Java keeps the sign, so 7 gives 1 and
            // -7 gives -1.
            case 24:
                intStack[stackPointer++] = 2;
                intStack[stackPointer - 2] = intStack[stackPointer - 2] % intStack[stackPointer - 1];
                stackPointer--;
                return 0;
            // Duplicates the top int and pushes 128: [x] becomes [x, x, 128], the operands opcode
            // 28 reduces.
            case 27:
                stackPointer++;
                intStack[stackPointer - 1] = intStack[stackPointer - 2];
                intStack[stackPointer++] = 128;
                return 0;
            // Pops the divisor and leaves the remainder: [300, 128] becomes [44].
            case 28:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                return 0;
            // The double decrement drops the slot that holds the remainder. The net effect pops
            // the original top int and nulls the object slot at that same index.
            case 60:
                intStack[stackPointer++] = 2;
                intStack[stackPointer - 2] = intStack[stackPointer - 2] % intStack[stackPointer - 1];
                stackPointer -= 2;
                objectStack[stackPointer] = null;
                return 0;
            case 33:
                stackPointer++;
                intStack[stackPointer - 1] = intStack[stackPointer - 2];
                return 0;
            // Adds the top two ints, keeps the sum twice and pushes 128: [3, 4] becomes [7, 7,
            // 128].
            case 51:
                intStack[stackPointer - 2] = intStack[stackPointer - 2] + intStack[stackPointer - 1];
                intStack[stackPointer - 1] = intStack[stackPointer - 2];
                intStack[stackPointer++] = 128;
                return 0;
            case 34:
                intStack[stackPointer++] = 128;
                return 0;
            // Pops into register 7, then pushes register 8 and register 7, a net depth gain of
            // one.
            case 20:
                stackPointer--;
                obj1 = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                objectStack[7] = obj1;
                objectStack[stackPointer++] = objectStack[8];
                objectStack[stackPointer++] = objectStack[7];
                return 0;
            // Keeps the original int and pushes its remainder mod 128: [300] becomes [300, 44].
            case 48:
                stackPointer++;
                intStack[stackPointer - 1] = intStack[stackPointer - 2];
                intStack[stackPointer++] = 128;
                intStack[stackPointer - 2] = intStack[stackPointer - 2] % intStack[stackPointer - 1];
                stackPointer--;
                return 0;
            case 12:
                objectStack[stackPointer++] = objectStack[8];
                return 0;
            // Pops two objects and compares references rather than calling equals(), so two
            // distinct but equal strings give 0.
            case 13:
                stackPointer -= 2;
                obj1 = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                Object obj2 = objectStack[stackPointer + 1];
                objectStack[stackPointer + 1] = null;
                flag = obj1 == obj2 ? 1 : 0;
                return 0;
            // After opcode 2, the first call returns the lowest released entry, the one pushed
            // first, and later calls move upward.
            case 3:
                obj1 = objectStack[readIndex];
                objectStack[readIndex++] = null;
                result = obj1;
                return 0;
            // Clears the top slot but leaves stackPointer in place, so the next push goes one slot
            // higher.
            case 14:
                obj1 = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                result = obj1;
                return 0;
            case 7:
                objectStack[stackPointer++] = objectStack[7];
                return 0;
            // Releases operandCount entries at once without clearing them, so opcodes 3 and 9 can
            // still read them in push order.
            case 2:
                stackPointer -= operandCount;
                readIndex = stackPointer;
                return 0;
            // Uses the same readIndex as opcode 3, so mixing the two opcodes advances one shared
            // cursor.
            case 9:
                flag = intStack[readIndex++];
                return 0;
            case 6:
                flag = intStack[--stackPointer];
                return 0;
            case 39:
                intStack[stackPointer++] = 75;
                intStack[stackPointer++] = 0;
                return 0;
            case 63:
                intStack[stackPointer++] = 8;
                return 0;
            // Adds 99 and keeps the sum twice: [1] becomes [100, 100].
            case 61:
                intStack[stackPointer++] = 99;
                intStack[stackPointer - 2] = intStack[stackPointer - 2] + intStack[stackPointer - 1];
                intStack[stackPointer - 1] = intStack[stackPointer - 2];
                return 0;
            // Same shape as opcode 61 with 119: [1] becomes [120, 120].
            case 62:
                intStack[stackPointer++] = 119;
                intStack[stackPointer - 2] = intStack[stackPointer - 2] + intStack[stackPointer - 1];
                intStack[stackPointer - 1] = intStack[stackPointer - 2];
                return 0;
            case 21:
                objectStack[stackPointer++] = objectStack[9];
                objectStack[stackPointer++] = objectStack[7];
                return 0;
            case 38:
                // Pops and adds: [3, 4] becomes [7].
                intStack[stackPointer - 2] = intStack[stackPointer - 2] + intStack[stackPointer - 1];
                stackPointer--;
                return 0;
            // Pops an object; flag is 1 only for null.
            case 18:
                stackPointer--;
                Object obj = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                flag = obj == null ? 1 : 0;
                return 0;
            // Arithmetic right shift by 4 keeps the sign: 100 gives 6 and -100 gives -7.
            case 36:
                intStack[stackPointer++] = 4;
                intStack[stackPointer - 2] = intStack[stackPointer - 2] >> intStack[stackPointer - 1];
                stackPointer--;
                return 0;
            case 32:
                intStack[stackPointer++] = 61;
                intStack[stackPointer - 2] = intStack[stackPointer - 2] + intStack[stackPointer - 1];
                stackPointer--;
                return 0;
            // Pops into register 9 and pushes register 7 in its place.
            case 17:
                stackPointer--;
                obj1 = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                objectStack[9] = obj1;
                objectStack[stackPointer++] = objectStack[7];
                return 0;
            case 16:
                stackPointer--;
                obj = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                objectStack[8] = obj;
                return 0;
            case 37:
                intStack[stackPointer++] = 47;
                return 0;
            case 31:
                intStack[stackPointer++] = 0;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] / intStack[stackPointer];
                return 0;
            // Integer division truncates toward zero: [-7, 2] becomes [-3].
            case 40:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] / intStack[stackPointer];
                return 0;
            // Inverse of opcode 29: flag is 1 only when the popped int is 0.
            case 52:
                stackPointer--;
                flag = intStack[stackPointer] == 0 ? 1 : 0;
                return 0;
            // Remainder mod 128 keeps the sign, so 200 gives 72 and -5 stays -5.
            case 55:
                intStack[stackPointer++] = 128;
                intStack[stackPointer - 2] = intStack[stackPointer - 2] % intStack[stackPointer - 1];
                stackPointer--;
                return 0;
            case 42:
                intStack[stackPointer++] = 1;
                return 0;
            case 26:
                intStack[stackPointer++] = 89;
                intStack[stackPointer - 2] = intStack[stackPointer - 2] + intStack[stackPointer - 1];
                stackPointer--;
                return 0;
            // Handled no-op: returns 0 and touches no state.
            case 25:
                return 0;
            case 58:
                intStack[stackPointer++] = 92;
                return 0;
            case 44:
                intStack[stackPointer++] = 43;
                return 0;
            // Leaves all stacks, registers and pointers untouched.
            default:
                return program;
        }
    }

    /**
     * Registers 6 to 8 take the three arguments, and readIndex -1 marks that opcode 2 has not yet
     * released a block.
     */
    public TrustErrorMissingHuaweiSafetyDetectApiKey(Object input1, Object input2, Object input3) {
        objectStack[6] = input1;
        objectStack[7] = input2;
        objectStack[8] = input3;
        stackPointer = 0;
        readIndex = -1;
    }

    /**
     * Register 8 stays null here, so opcodes 12 and 20 push null until opcode 5 or 16 fills it.
     */
    public TrustErrorMissingHuaweiSafetyDetectApiKey(Object input1, Object input2) {
        objectStack[6] = input1;
        objectStack[7] = input2;
        stackPointer = 0;
        readIndex = -1;
    }
}
