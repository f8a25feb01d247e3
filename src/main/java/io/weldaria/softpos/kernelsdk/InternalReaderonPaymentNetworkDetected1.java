/*
 * Runs one instruction at a time of a small stack machine whose int and object stacks share a
 * single stackPointer, so a push onto either stack takes that same index in the other. Callers set
 * the public operand and current fields before an opcode that reads them, then read result or
 * register afterwards. The constructors place their arguments in object slots 5 to 7, which
 * several opcodes copy onto the top. Opcode 4 must run before opcode 5 or 15, since readIndex
 * starts at -1.
 */
package io.weldaria.softpos.kernelsdk;

public class InternalReaderonPaymentNetworkDetected1 {

    // Runs a single stack-machine instruction; returns 0 when handled, otherwise the opcode itself.
    public int execute(int p0) {
        // Each push writes at stackPointer and then increments it, so more than eight live entries
        // throws ArrayIndexOutOfBoundsException.
        switch (p0) {
            case 1:
                objectStack[stackPointer++] = current;
                return 0;

            case 2:
                objectStack[--stackPointer] = null;
                return 0;

            case 3:
                objectStack[stackPointer++] = objectStack[5];
                return 0;

            case 4:
                // Drops operand entries and marks where they began, so opcodes 5 and 15 then walk
                // forward through them in push order; stackPointer 4 with operand 3 leaves both at
                // 1.
                readIndex = stackPointer -= operand;
                return 0;

            case 5:
                {
                    // Reads from readIndex rather than the top, and nulls the slot so the object
                    // moves to register without a reference left on the stack.
                    int index = readIndex++;
                    Object value = objectStack[index];
                    objectStack[index] = null;
                    register = value;
                }
                return 0;

            case 6:
                intStack[stackPointer++] = operand;
                return 0;

            case 7:
                objectStack[--stackPointer] = null;
                objectStack[stackPointer++] = objectStack[6];
                return 0;

            case 8:
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 2;
                return 0;

            case 9:
                // Java evaluates the left index first, so the remainder of second-from-top by top
                // lands at stackPointer - 2, and the object pop then lowers stackPointer onto that
                // slot; 7 and 3 leave 1 just above the new top.
                intStack[stackPointer - 2] = intStack[stackPointer - 2] % intStack[--stackPointer];
                objectStack[--stackPointer] = null;
                return 0;

            case 10:
                {
                    int index = stackPointer - 1;
                    Object value = objectStack[index];
                    objectStack[index] = null;
                    register = value;
                }
                return 0;

            case 11:
                return 0;

            case 12:
                // Uses the free slot at stackPointer as scratch for the constant and adds it into
                // the top without moving stackPointer, so a top of 5 becomes 72.
                intStack[stackPointer] = 67;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                return 0;

            case 13:
                // Duplicates the top and pushes 128 above it, two pushes in all.
                intStack[stackPointer] = intStack[stackPointer - 1];
                intStack[stackPointer + 1] = 128;
                stackPointer += 2;
                return 0;

            case 14:
                // Unlike opcode 9, the remainder stays as the new top: 7 and 3 become 1, with one
                // entry popped.
                intStack[stackPointer - 2] = intStack[stackPointer - 2] % intStack[--stackPointer];
                return 0;

            case 15:
                // With readIndex still -1 because opcode 4 has not run, this throws.
                result = intStack[readIndex++];
                return 0;

            case 16:
                intStack[stackPointer++] = 2;
                return 0;

            case 17:
                // Pops the top and maps it to 0 or 1, with any nonzero value giving 1; opcode 36
                // gives the inverse.
                result = intStack[--stackPointer] == 0 ? 0 : 1;
                return 0;

            case 18:
                intStack[stackPointer++] = 19;
                return 0;

            case 19:
                intStack[stackPointer - 2] = intStack[stackPointer - 2] + intStack[--stackPointer];
                return 0;

            case 20:
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                return 0;

            case 21:
                intStack[stackPointer] = 128;
                // Java's % keeps the sign of the dividend, so 300 becomes 44 but -3 stays -3.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                return 0;

            case 22:
                intStack[stackPointer] = 2;
                // Reduces the top to its parity; an odd negative value gives -1, not 1.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                return 0;

            case 23:
                objectStack[--stackPointer] = null;
                objectStack[stackPointer++] = objectStack[5];
                return 0;

            case 24:
                objectStack[stackPointer++] = objectStack[6];
                return 0;

            case 25:
                objectStack[stackPointer++] = null;
                return 0;

            case 26:
                {
                    int index = stackPointer - 1;
                    Object value = objectStack[index];
                    objectStack[index] = null;
                    // The length is stored at the popped object's index, so the array is replaced
                    // by an int top; a null or non-int[] object throws.
                    intStack[index] = ((int[]) value).length;
                }
                return 0;

            case 27:
                result = intStack[--stackPointer];
                return 0;

            case 28:
                intStack[stackPointer++] = 2;
                return 0;

            case 29:
                intStack[stackPointer++] = 99;
                return 0;

            case 30:
                // Clears each object slot from the top down to 0, then restarts the stack with
                // current as its only entry.
                for (int index = stackPointer - 1; index >= 0; index--) {
                    objectStack[index] = null;
                }
                stackPointer = 1;
                objectStack[0] = current;
                return 0;

            case 31:
                objectStack[stackPointer++] = objectStack[7];
                return 0;

            case 32:
                intStack[stackPointer] = 2;
                intStack[stackPointer + 1] = 2;
                // Pushes 0, as 2 % 2 is 0.
                intStack[stackPointer] %= intStack[stackPointer + 1];
                stackPointer++;
                return 0;

            case 33:
                intStack[stackPointer] = 89;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                return 0;

            case 34:
                objectStack[stackPointer++] = objectStack[5];
                objectStack[stackPointer++] = objectStack[6];
                return 0;

            case 35:
                intStack[stackPointer] = 75;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                return 0;

            case 36:
                result = intStack[--stackPointer] != 0 ? 0 : 1;
                return 0;

            case 37:
                intStack[stackPointer++] = 49;
                return 0;

            case 38:
                intStack[stackPointer] = intStack[stackPointer - 1];
                intStack[stackPointer + 1] = 128;
                // Pushes the top modulo 128 above the untouched original, so 300 gives 300 then
                // 44.
                intStack[stackPointer] %= intStack[stackPointer + 1];
                stackPointer++;
                return 0;

            case 39:
                intStack[stackPointer] = 53;
                // Adds 53 to the top and then duplicates the sum, so 10 becomes 63, 63.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                return 0;

            case 40:
                intStack[stackPointer++] = 1;
                return 0;

            case 41:
                intStack[stackPointer++] = 0;
                return 0;

        }
        return p0;

    }

    /**
     * Stores the three arguments in object slots 5, 6 and 7; a readIndex of -1 means no block has
     * been marked by opcode 4 yet.
     */
    public InternalReaderonPaymentNetworkDetected1(Object context, Object value, Object type) {
        objectStack[5] = context;
        objectStack[6] = value;
        objectStack[7] = type;
        stackPointer = 0;
        readIndex = -1;
    }

    /**
     * Leaves slot 7 null, so opcode 31 pushes null for instances built this way.
     */
    public InternalReaderonPaymentNetworkDetected1(Object context, Object value) {
        objectStack[5] = context;
        objectStack[6] = value;
        stackPointer = 0;
        readIndex = -1;
    }

    public double doubleRegister;

    public long longValue;

    public float floatValue;

    /**
     * Pushed by opcode 1 and installed as the only entry by opcode 30.
     */
    public Object current;

    /**
     * Written by opcodes 15, 17, 27 and 36 for the caller to read.
     */
    public int result;

    /**
     * Receives objects removed from the stack by opcodes 5 and 10.
     */
    public Object register;

    /**
     * Read by opcode 4 as a count of entries to drop and by opcode 6 as a value to push.
     */
    public int operand;

    public float floatRegister;

    public long longRegister;

    public double doubleValue;

    /**
     * Eight entries bound the depth of both stacks, including the scratch slot above the top that
     * some opcodes write.
     */
    private final int[] intStack = new int[8];

    private final long[] longStack = new long[8];

    private final float[] floatStack = new float[8];

    private final double[] doubleStack = new double[8];

    private final Object[] objectStack = new Object[8];

    private int stackPointer;

    private int readIndex;

}
