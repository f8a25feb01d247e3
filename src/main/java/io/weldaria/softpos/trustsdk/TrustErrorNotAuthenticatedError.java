/*
 * Runs a small stack machine one opcode at a time: the caller fills the public input fields, calls
 * runOp with an opcode, then reads intResult, floatResult or objectResult. All five typed arrays
 * are indexed by the one stackPointer, so a push of any type takes the next index. Opcodes 17, 20
 * and 24 also combine values from neighbouring indices of different arrays. Opcodes 3, 8, 26, 27
 * and 52 copy stored arguments onto the stack, and opcodes 2 and 10 overwrite them. readIndex
 * starts at -1, so opcode 4 has to run before the in-order reads of opcodes 5, 14 and 25.
 */
package io.weldaria.softpos.trustsdk;

/**
 * Small stack machine: each opcode passed to {@link #runOp(int)} works on typed
 * stacks that share one stack pointer. Object slots 10 to 12 hold the constructor arguments.
 */
public class TrustErrorNotAuthenticatedError {
    /**
     * intInput is pushed by opcode 6 and is also the drop count for opcode 4; intResult receives
     * pops, tests and comparisons.
     */
    public int intInput;
    public int intResult;

    public float floatInput;
    public float floatResult;

    public long longOperand;
    public long longValue;

    public double doubleInput;
    public double doubleOperand;

    /**
     * objectInput is pushed by opcode 1 and becomes the single entry left by opcode 51.
     */
    public Object objectInput;
    public Object objectResult;

    /**
     * Each array has thirteen slots, and indices 10 to 12 of objectStack double as argument
     * storage, so the stack must stay at ten entries or fewer or a push overwrites an argument.
     */
    private final int[] intStack = new int[13];
    private final long[] longStack = new long[13];
    private final float[] floatStack = new float[13];
    private final double[] doubleStack = new double[13];
    private final Object[] objectStack = new Object[13];

    /**
     * Next free index in every array; pushes post-increment it and pops pre-decrement it.
     */
    private int stackPointer;
    /**
     * Next index for the bottom-up reads of opcodes 5, 14 and 25; opcode 4 sets it.
     */
    private int readIndex;

    /** Runs one opcode; returns 0 when it is known, otherwise the opcode itself. */
    public int runOp(int opcode) {
        int i;
        // Opcode 0 falls to the default branch and also yields 0, so a 0 return alone does not
        // separate a handled opcode from opcode 0.
        switch (opcode) {
    case 1:
            i = 0;
            objectStack[stackPointer++] = objectInput;
            break;
    case 2: {
            i = 0;
            Object value = objectStack[--stackPointer];
            objectStack[stackPointer] = null;
            objectStack[12] = value;
            break;
    }
    case 3:
            i = 0;
            objectStack[stackPointer++] = objectStack[10];
            break;
    case 4:
            i = 0;
            // Drops intInput entries and starts reading at the first dropped one, e.g.
            // stackPointer 5 with intInput 3 gives stackPointer 2 and reads of indices 2, 3, 4.
            stackPointer -= intInput;
            readIndex = stackPointer;
            break;
    case 5:
            i = 0;
            // Nulls the slot after reading so the array keeps no reference to a value that is
            // already off the stack.
            objectResult = objectStack[readIndex++];
            objectStack[readIndex - 1] = null;
            break;
    case 6:
            i = 0;
            intStack[stackPointer++] = intInput;
            break;
    case 7:
            intResult = intStack[--stackPointer];
            i = 0;
            break;
    case 8:
            i = 0;
            objectStack[stackPointer++] = objectStack[11];
            break;
    case 9:
            i = 0;
            // Duplicates the top object reference.
            objectStack[stackPointer] = objectStack[stackPointer - 1];
            stackPointer++;
            break;
    case 10: {
            i = 0;
            Object value = objectStack[--stackPointer];
            objectStack[stackPointer] = null;
            objectStack[11] = value;
            break;
    }
    case 11:
            // Pops an object and reports 1 when it is non-null, 0 when it is null.
            intResult = objectStack[--stackPointer] == null ? 0 : 1;
            i = 0;
            objectStack[stackPointer] = null;
            break;
    case 12:
            i = 0;
            intStack[stackPointer++] = 0;
            intStack[stackPointer++] = 18;
            break;
    case 13:
            i = 0;
            floatStack[stackPointer++] = 0.0f;
            floatStack[stackPointer++] = 0.0f;
            break;
    case 14:
            i = 0;
            floatResult = floatStack[readIndex++];
            break;
    case 15:
            i = 0;
            floatStack[stackPointer++] = floatInput;
            break;
    case 16:
            floatStack[stackPointer++] = 0.0f;
            i = 0;
            break;
    case 17: {
            // Pops two floats and adds their comparison sign to the int below them. With int 5 at
            // index 0 and floats 2.0 and 1.0 at indices 1 and 2, stackPointer 3 becomes 1 and
            // intStack[0] becomes 6.
            i = 0;
            stackPointer--;
            int top = stackPointer;
            int comparison = (floatStack[top - 1] > floatStack[top] ? 1 : (floatStack[top - 1] == floatStack[top] ? 0 : -1));
            intStack[top - 1] = comparison;
            stackPointer = top - 1;
            intStack[top - 2] = intStack[top - 2] + intStack[top - 1];
            break;
    }
    case 18:
            intStack[stackPointer++] = 146;
            i = 0;
            break;
    case 19:
            intStack[stackPointer++] = 8;
            i = 0;
            break;
    case 20: {
            i = 0;
            // Shifts the int at top-1 right by the int at top, then subtracts the result from the
            // int below. With [100, 64, 3] this gives 64 >> 3 = 8, then 100 - 8 = 92 as the single
            // entry left.
            stackPointer--;
            int top = stackPointer;
            intStack[top - 1] = intStack[top - 1] >> intStack[top];
            stackPointer = top - 1;
            intStack[top - 2] = intStack[top - 2] - intStack[top - 1];
            break;
    }
    case 21:
            longStack[stackPointer++] = longOperand;
            i = 0;
            break;
    case 22:
            intStack[stackPointer++] = 10;
            i = 0;
            break;
    case 23:
            longStack[stackPointer++] = 0;
            i = 0;
            break;
    case 24: {
            i = 0;
            // Same shape as opcode 17 for longs: the int below gets -1, 0 or 1 added for less,
            // equal or greater.
            stackPointer--;
            int top = stackPointer;
            intStack[top - 1] = longStack[top - 1] < longStack[top] ? -1 : longStack[top - 1] == longStack[top] ? 0 : 1;
            stackPointer = top - 1;
            intStack[top - 2] = intStack[top - 2] + intStack[top - 1];
            break;
    }
    case 25:
            intResult = intStack[readIndex++];
            i = 0;
            break;
    case 26:
            i = 0;
            objectStack[stackPointer++] = objectStack[10];
            // The int 1 goes to intStack one index above the pushed object, so together they take
            // two stack slots.
            intStack[stackPointer++] = 1;
            break;
    case 27:
            i = 0;
            objectStack[stackPointer++] = objectStack[12];
            break;
    case 28: {
            stackPointer -= 2;
            // Compares references with ==, not equals, so two distinct but equal objects give 0.
            Object left = objectStack[stackPointer];
            i = 0;
            objectStack[stackPointer] = null;
            Object right = objectStack[stackPointer + 1];
            objectStack[stackPointer + 1] = null;
            intResult = left == right ? 1 : 0;
            break;
    }
    case 29: {
            int top = stackPointer;
            // Moves the top object into objectResult and clears its slot without lowering
            // stackPointer.
            Object value = objectStack[top - 1];
            objectStack[top - 1] = null;
            objectResult = value;
            i = 0;
            break;
    }
    case 30:
            i = 0;
            intStack[stackPointer++] = 2;
            intStack[stackPointer++] = 2;
            break;
    case 31: {
            i = 0;
            stackPointer--;
            int top = stackPointer;
            // Pops the divisor and replaces the next int with the remainder; Java's % keeps the
            // dividend's sign (-7 % 2 is -1), and a zero divisor throws ArithmeticException.
            intStack[top - 1] = intStack[top - 1] % intStack[top];
            break;
    }
    case 32:
            objectStack[--stackPointer] = null;
            i = 0;
            break;
    case 33:
            i = 0;
            break;
    case 34: {
            // The push and pop net out to adding 71 to the top int in place.
            i = 0;
            intStack[stackPointer++] = 71;
            stackPointer--;
            int top = stackPointer;
            intStack[top - 1] = intStack[top - 1] + intStack[top];
            break;
    }
    case 35:
            i = 0;
            // Duplicates the top int and then pushes 128 above the copy.
            intStack[stackPointer] = intStack[stackPointer - 1];
            stackPointer++;
            intStack[stackPointer++] = 128;
            break;
    case 36:
            i = 0;
            intStack[stackPointer++] = 2;
            break;
    case 37:
            // Logical NOT of the popped int; opcode 58 is the opposite test.
            intResult = intStack[--stackPointer] == 0 ? 1 : 0;
            i = 0;
            break;
    case 38:
            i = 0;
            intStack[stackPointer++] = 9;
            break;
    case 39: {
            i = 0;
            stackPointer--;
            // Adds the top two ints and leaves two copies of the sum, e.g. [4, 6] becomes [10,
            // 10].
            int top = stackPointer;
            intStack[top - 1] = intStack[top - 1] + intStack[top];
            stackPointer = top + 1;
            intStack[top] = intStack[top - 1];
            break;
    }
    case 40: {
            i = 0;
            // Net effect is top int % 128 in place, e.g. 300 becomes 44 and -1 stays -1.
            intStack[stackPointer++] = 128;
            stackPointer--;
            int top = stackPointer;
            intStack[top - 1] = intStack[top - 1] % intStack[top];
            break;
    }
    case 41:
            i = 0;
            intStack[stackPointer++] = 0;
            break;
    case 42:
            i = 0;
            intStack[stackPointer++] = 1;
            break;
    case 43:
            i = 0;
            intStack[stackPointer++] = 101;
            break;
    case 44: {
            i = 0;
            stackPointer--;
            int top = stackPointer;
            intStack[top - 1] = intStack[top - 1] + intStack[top];
            break;
    }
    case 45:
            i = 0;
            intStack[stackPointer] = intStack[stackPointer - 1];
            stackPointer++;
            break;
    case 46: {
            i = 0;
            // Net effect is top int % 2 in place, giving -1, 0 or 1.
            intStack[stackPointer++] = 2;
            stackPointer--;
            int top = stackPointer;
            intStack[top - 1] = intStack[top - 1] % intStack[top];
            break;
    }
    case 47:
            i = 0;
            intStack[stackPointer++] = 83;
            break;
    case 48: {
            i = 0;
            intStack[stackPointer++] = 0;
            stackPointer--;
            int top = stackPointer;
            intStack[top - 1] = intStack[top - 1] / intStack[top];
            break;
    }
    case 49:
            i = 0;
            intStack[stackPointer++] = 27;
            break;
    case 50:
            i = 0;
            intStack[stackPointer++] = 18;
            break;
    case 51:
            i = 0;
            // Clears only objectStack below the pointer; the other arrays keep stale values that
            // later pushes overwrite.
            for (int index = stackPointer - 1; index >= 0; index--) {
                objectStack[index] = null;
            }
            stackPointer = 1;
            objectStack[0] = objectInput;
            break;
    case 52:
            i = 0;
            objectStack[stackPointer++] = objectStack[10];
            objectStack[stackPointer++] = objectStack[11];
            objectStack[stackPointer++] = objectStack[12];
            break;
    case 53: {
            i = 0;
            // Net effect is a single push of 0, because 2 % 2 replaces the first 2.
            intStack[stackPointer++] = 2;
            intStack[stackPointer++] = 2;
            stackPointer--;
            int top = stackPointer;
            intStack[top - 1] = intStack[top - 1] % intStack[top];
            break;
    }
    case 54:
            i = 0;
            intStack[stackPointer++] = 17;
            break;
    case 55: {
            i = 0;
            stackPointer--;
            int top = stackPointer;
            intStack[top - 1] = intStack[top - 1] + intStack[top];
            // Like opcode 39, then pushes 128, so [4, 6] becomes [10, 10, 128].
            stackPointer = top + 1;
            intStack[top] = intStack[top - 1];
            intStack[stackPointer++] = 128;
            break;
    }
    case 56: {
            i = 0;
            // Net effect is adding 19 to the top int in place.
            intStack[stackPointer++] = 19;
            stackPointer--;
            int top = stackPointer;
            intStack[top - 1] = intStack[top - 1] + intStack[top];
            break;
    }
    case 57:
            i = 0;
            intStack[stackPointer++] = 128;
            break;
    case 58:
            i = 0;
            // Pops an int and reports 1 for any nonzero value.
            intResult = intStack[--stackPointer] == 0 ? 0 : 1;
            break;
    case 59:
            i = 0;
            objectStack[stackPointer++] = null;
            break;
    case 60:
            i = 0;
            intStack[stackPointer++] = 53;
            break;
    case 61:
            i = 0;
            intStack[stackPointer++] = 28;
            break;
    case 62:
            i = 0;
            intStack[stackPointer++] = 19;
            break;
    case 63:
            i = 0;
            intStack[stackPointer++] = 72;
            break;
    case 64:
            i = 0;
            intStack[stackPointer++] = 26;
            break;
    default:
            // Returning the opcode lets the caller see that it was not handled; the stack is left
            // unchanged.
            return opcode;
        }
        return i;
    }

    public TrustErrorNotAuthenticatedError(Object firstValue, Object secondValue, Object thirdValue) {
        objectStack[10] = firstValue;
        objectStack[11] = secondValue;
        objectStack[12] = thirdValue;
        stackPointer = 0;
        // readIndex of -1 marks that no opcode 4 has set a read position yet.
        readIndex = -1;
    }

    public TrustErrorNotAuthenticatedError(Object firstValue, Object secondValue) {
        // The two-argument form leaves slot 12 at its default null, so opcodes 27 and 52 push null
        // for it.
        objectStack[10] = firstValue;
        objectStack[11] = secondValue;
        stackPointer = 0;
        readIndex = -1;
    }
}
