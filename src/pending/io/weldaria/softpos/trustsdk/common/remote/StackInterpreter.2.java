/*
 * Executes a tiny bytecode one opcode at a time: a caller sets operand and input, calls execute
 * with an opcode, then reads flag or result. One index, stackTop, addresses the int stack and the
 * object stack alike, so an int push also moves past an object slot, and the reverse. Object slots
 * 4, 5 and 6 are filled by the constructors and read back by several opcodes as fixed registers.
 * readIndex is a second cursor that opcode 3 positions and opcodes 4 and 10 walk upward. Execute
 * returns 0 for each handled opcode.
 */
package io.weldaria.softpos.trustsdk.common.remote;

/**
 * Small stack machine: each call of {@link #execute(int)} runs one opcode against
 * the int and object stacks, reading {@link #operand} and {@link #input} and writing
 * {@link #flag} and {@link #result}.
 */
public class StackInterpreter {
    public Object input;
    public Object result;

    public float floatValue;
    public double firstDoubleValue;
    public double secondDoubleValue;
    public long longValue;
    public long secondLongValue;
    public float secondFloatValue;

    /**
     * Read by opcode 5, which pushes it, and by opcode 3, which drops that many entries from the
     * stack top.
     */
    public int operand;
    /**
     * Outcome of the test opcodes: 6 and 10 copy an int, 13 reports reference identity, 22 gives 1
     * for zero and 30 gives 1 for nonzero.
     */
    public int flag;
    /**
     * Next free slot, shared by all five arrays; with seven slots each, reaching index 7 throws
     * ArrayIndexOutOfBoundsException.
     */
    private int stackTop;
    private final int[] intStack = new int[7];
    private final long[] longStack = new long[7];
    private final float[] floatStack = new float[7];
    private final double[] doubleStack = new double[7];
    private final Object[] objectStack = new Object[7];

    /**
     * Runs a single opcode. Returns 0 for a known opcode, otherwise the opcode itself.
     */
    public int execute(int programCounter) {
        switch (programCounter) {
            case 1:
                objectStack[stackTop++] = input;
                return 0;
            case 2:
                // move the top object into slot 6 and replace it with slot 4
                stackTop -= 1;
                Object temp = objectStack[stackTop];
                objectStack[stackTop] = null;
                // Writing slot 6 here changes what later opcodes 12, 14 and 45 push.
                objectStack[6] = temp;
                stackTop += 1;
                objectStack[stackTop - 1] = objectStack[4];
                return 0;
            case 3:
                // readIndex becomes the new top, which is the first of the operand entries just
                // dropped, so opcodes 4 and 10 read them back in push order; for stackTop 5 and
                // operand 2, readIndex is 3. Until this runs readIndex is -1 and opcodes 4 and 10
                // would throw.
                readIndex = stackTop -= operand;
                return 0;
            case 4:
                Object tempVal = objectStack[readIndex];
                // Clearing the slot after reading drops the stack's reference to the object.
                objectStack[readIndex] = null;
                readIndex += 1;
                result = tempVal;
                return 0;
            case 5:
                intStack[stackTop++] = operand;
                return 0;
            case 6:
                stackTop -= 1;
                Integer popped = intStack[stackTop];
                flag = popped;
                return 0;
            case 7:
                objectStack[stackTop++] = objectStack[5];
                return 0;
            case 8:
                objectStack[stackTop++] = objectStack[4];
                return 0;
            case 9:
                objectStack[stackTop++] = null;
                return 0;
            case 10:
                Integer read = intStack[readIndex++];
                flag = read;
                return 0;
            case 11:
                intStack[stackTop++] = 1;
                return 0;
            case 12:
                // Duplicates the top object, then pushes slot 6 above it, raising depth by two.
                objectStack[stackTop] = objectStack[stackTop - 1];
                stackTop++;
                objectStack[stackTop++] = objectStack[6];
                return 0;
            case 13:
                stackTop -= 2;
                Object lower = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object upper = objectStack[stackTop + 1];
                objectStack[stackTop + 1] = null;
                // Compares by reference with ==, not equals, so two equal but distinct objects
                // give flag 0.
                Boolean same = lower == upper;
                flag = same ? 1 : 0;
                return 0;
            case 14:
                objectStack[stackTop++] = objectStack[6];
                return 0;
            case 15:
                // Unlike the pops, this leaves stackTop unchanged, so the emptied slot still
                // counts in the depth.
                Object tempVal1 = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                result = tempVal1;
                return 0;
            case 16:
                // Pushes 2 and 2 and reduces them with %, so the net effect is a single pushed 0.
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                stackTop -= 1;
                intStack[stackTop - 1] %= intStack[stackTop];
                return 0;
            case 17:
                stackTop -= 1;
                objectStack[stackTop] = null;
                return 0;
            case 18:
                // Adds 93 to the top int in place; int addition wraps on overflow.
                intStack[stackTop++] = 93;
                stackTop -= 1;
                intStack[stackTop - 1] += intStack[stackTop];
                return 0;
            case 19:
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 20:
                intStack[stackTop++] = 128;
                return 0;
            case 21:
                stackTop -= 1;
                // Pops the divisor and replaces the new top with the remainder; a zero divisor
                // throws ArithmeticException.
                intStack[stackTop - 1] %= intStack[stackTop];
                return 0;
            case 22:
                stackTop -= 1;
                flag = (intStack[stackTop] != 0) ? 0 : 1;
                return 0;
            case 23:
                intStack[stackTop++] = 2;
                stackTop -= 1;
                intStack[stackTop - 1] %= intStack[stackTop];
                return 0;
            case 24:
                intStack[stackTop++] = 87;
                intStack[stackTop++] = 0;
                return 0;
            case 25:
                stackTop -= 1;
                // Divides the top two ints into one, then decrements the shared index again to
                // drop and null the object slot below; depth falls by two.
                intStack[stackTop - 1] /= intStack[stackTop];
                stackTop -= 1;
                objectStack[stackTop] = null;
                return 0;
            case 26:
                intStack[stackTop++] = 125;
                return 0;
            case 27:
                stackTop -= 1;
                intStack[stackTop - 1] += intStack[stackTop];
                return 0;
            case 28:
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop++] = 128;
                return 0;
            case 29:
                intStack[stackTop++] = 2;
                return 0;
            case 30:
                stackTop -= 1;
                Integer poppedValue = intStack[stackTop];
                flag = (poppedValue == 0) ? 0 : 1;
                return 0;
            case 31:
                intStack[stackTop++] = 5;
                intStack[stackTop++] = 2;
                stackTop -= 1;
                // Pushes 5 and 2 and shifts, netting a pushed 1 since 5 >>> 2 is 1.
                intStack[stackTop - 1] >>>= intStack[stackTop];
                return 0;
            case 32:
                intStack[stackTop++] = 0;
                return 0;
            case 33:
                intStack[stackTop++] = 92;
                return 0;
            case 34:
                intStack[stackTop++] = 29;
                return 0;
            case 35:
                // clear the object stack and restart it with the input
                int count = stackTop;
                // Nulls every slot below stackTop; when stackTop exceeds 4 this also wipes the
                // slots set by the constructor.
                for (int i = count - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                // Depth restarts at one with input at slot 0.
                stackTop = 1;
                objectStack[stackTop - 1] = input;
                return 0;
            case 36:
                intStack[stackTop++] = 2;
                stackTop -= 1;
                intStack[stackTop - 1] %= intStack[stackTop];
                stackTop -= 1;
                // As in opcode 25, the shared index drops once more so the object slot below is
                // nulled.
                objectStack[stackTop] = null;
                return 0;
            case 37:
                // Recognised no-op: returns 0 so it is not reported as unknown.
                return 0;
            case 38:
                intStack[stackTop++] = 115;
                stackTop -= 1;
                intStack[stackTop - 1] += intStack[stackTop];
                return 0;
            case 39:
                intStack[stackTop++] = 128;
                stackTop -= 1;
                int dividend = intStack[stackTop - 1];
                int divisor = intStack[stackTop];
                // Java % takes the sign of the dividend, so -5 % 128 is -5, not 123.
                intStack[stackTop - 1] = dividend % divisor;
                return 0;
            case 40:
                intStack[stackTop++] = 34;
                return 0;
            case 41:
                intStack[stackTop++] = 0;
                return 0;
            case 42:
                stackTop -= 1;
                intStack[stackTop - 1] /= intStack[stackTop];
                return 0;
            case 43:
                intStack[stackTop++] = 58;
                return 0;
            case 44:
                intStack[stackTop++] = 79;
                return 0;
            case 45:
                objectStack[stackTop++] = objectStack[5];
                objectStack[stackTop++] = objectStack[6];
                return 0;
            case 46:
                intStack[stackTop++] = 25;
                return 0;
            case 47:
                stackTop -= 1;
                // Adds the top two ints, duplicates the sum and pushes 128, so 10 and 20 become
                // 30, 30, 128, ready for opcode 21.
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop += 1;
                intStack[stackTop++] = 128;
                return 0;
            case 48:
                intStack[stackTop++] = 5;
                stackTop -= 1;
                // Adds 5 to the top and duplicates it: a top of 7 becomes 12, 12.
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 49:
                intStack[stackTop++] = 83;
                return 0;
            case 50:
                // Duplicates the top and reduces the copy mod 128: a top of 300 becomes 300, 44.
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop++] = 128;
                stackTop -= 1;
                intStack[stackTop - 1] %= intStack[stackTop];
                return 0;
            case 51:
                intStack[stackTop++] = 21;
                return 0;
            case 52:
                intStack[stackTop++] = 99;
                return 0;
            default:
                // Unknown opcodes come back unchanged so the caller can tell them from handled
                // ones; opcode 0 is also unknown but returns 0.
                return programCounter;
        }
    }

    /**
     * Read cursor for opcodes 4 and 10; -1 until opcode 3 sets it.
     */
    private int readIndex;

    public StackInterpreter(
            Object policyConfigBytes,
            Object fetchPath,
            Object verifyPath) {
        // Slots 4 to 6 act as registers, not as pushed entries; a stack deep enough to reach them
        // overwrites them.
        objectStack[4] = policyConfigBytes;
        objectStack[5] = fetchPath;
        objectStack[6] = verifyPath;
        stackTop = 0;
        readIndex = -1;
    }

    public StackInterpreter(
            Object policyConfigBytes,
            Object fetchPath) {
        // Slot 6 stays null here, so opcodes 12, 14 and 45 push null with this constructor.
        objectStack[4] = policyConfigBytes;
        objectStack[5] = fetchPath;
        stackTop = 0;
        readIndex = -1;
    }
}
