/*
 * Runs one integer instruction code at a time against a small operand machine. Callers put inputs
 * in the public fields, call execute once per instruction, and read the outcome from flag and
 * result. The int, long and object arrays all share one index, stackTop, so slot i of each array
 * together makes one stack entry, and there are ten slots. Slots 6 to 9 also act as local
 * variables: the constructors seed them and some instructions read or write them. To read several
 * values, call instruction 1 to rewind the stack and set readPos, then call instruction 2 or 13 to
 * step forward over the popped values.
 */
package io.weldaria.softpos.library;

/**
 * Small stack machine: each instruction code passed to {@link #execute(int)} works on
 * typed operand stacks, the public fields carry values in and out.
 */
public class trustKeystore {
    /**
     * Pushing an eleventh entry throws ArrayIndexOutOfBoundsException. Because slots 6 to 9 lie
     * inside the stack area, a stack deeper than six entries writes over those seeded locals.
     */
    private final int[] intStack = new int [10];
    private final long[] longStack = new long [10];
    private final float[] floatStack = new float [10];
    private final double[] doubleStack = new double [10];
    private final Object[] objectStack = new Object [10];
    /**
     * stackTop is the next free slot in every typed array. readPos is the cursor that instructions
     * 2 and 13 advance; it holds -1 until instruction 1 sets it.
     */
    private int stackTop, readPos;

    /**
     * Written by instructions 13, 16, 19, 30, 55 and 59, either as a 0/1 truth value or as a
     * copied int.
     */
    public int flag;

    /**
     * intInput is read by instructions 1 and 9, longInput by 48, and pendingObject by 3 and 33.
     */
    public int intInput;
    public long longInput;
    public float floatInput;
    public double doubleInput;
    public Object pendingObject;

    public long longOutput;
    public float floatOutput;
    public double doubleOutput;
    /**
     * Filled by instructions 2 and 7 with an object taken from the object array.
     */
    public Object result;

    /** Runs one instruction; returns 0 when handled, else the unknown instruction code. */
    public int execute(int pendingIntInsn) {
        // Cases 8 and 9 break out to the final return 0 instead of returning inside the switch, so
        // they report success the same way as the other cases.
        switch (pendingIntInsn) {
            case 1:
                // Drops intInput entries and points readPos at the first one dropped. For example,
                // with entries in slots 0 to 2 and intInput 3, both stackTop and readPos become 0,
                // and later reads visit slots 0, 1 and 2 in the order they were pushed.
                readPos = stackTop -= intInput;
                return 0;
            case 2:
            {
                int pos = readPos;
                readPos = pos + 1;
                Object value = objectStack[pos];
                // Clearing the slot after reading it stops the array from holding on to the
                // object.
                objectStack[pos] = null;
                result = value;
                return 0;
            }
            case 3:
                objectStack[stackTop++] = pendingObject;
                return 0;
            case 4:
                // Pushes the object kept in local slot 6.
                objectStack[stackTop++] = objectStack[6];
                return 0;
            case 5:
            {
                int top = stackTop;
                stackTop = top + 1;
                // Pushes two entries, each holding 2, and moves stackTop up by two.
                intStack[top] = 2;
                stackTop = top + 2;
                intStack[top + 1] = 2;
                return 0;
            }
            case 6:
            {
                int top = stackTop;
                stackTop = top - 1;
                // Pops both operands and leaves the remainder at slot top-2, just above the new
                // stackTop. For example, 17 and 5 give 2. Java's remainder takes the sign of the
                // dividend, and a zero divisor throws ArithmeticException.
                intStack[top - 2] = intStack[top - 2] % intStack[top - 1];
                stackTop = top - 2;
                objectStack[top - 2] = null;
                return 0;
            }
            case 7:
            {
                int top = stackTop;
                // Reads the top object into result without moving stackTop, so only the array slot
                // is emptied.
                Object value = objectStack[top - 1];
                objectStack[top - 1] = null;
                result = value;
                return 0;
            }
            case 8:
                break;
            case 9:
                intStack[stackTop++] = intInput;
                break;
            case 10:
                intStack[stackTop++] = 109;
                return 0;
            case 11:
            {
                int top = stackTop;
                stackTop = top - 1;
                // Adds the top two ints and keeps the sum in place of the lower one; overflow
                // wraps as in Java int arithmetic.
                intStack[top - 2] = intStack[top - 2] + intStack[top - 1];
                return 0;
            }
            case 12:
            {
                int top = stackTop;
                stackTop = top + 1;
                // Copies the top entry and then pushes 128. For example, [5] becomes [5, 5, 128].
                intStack[top] = intStack[top - 1];
                stackTop = top + 2;
                intStack[top + 1] = 128;
                return 0;
            }
            case 13:
                // Reads at readPos and then advances it, so repeated calls walk forward through
                // the entries rewound by instruction 1.
                flag = intStack[readPos++];
                return 0;
            case 14:
            {
                int top = stackTop;
                stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] % intStack[top - 1];
                return 0;
            }
            case 15:
            {
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 2;
                stackTop = top;
                // Replaces the top with its remainder by 2 and leaves the depth unchanged. For
                // example, 7 becomes 1 and -7 becomes -1.
                intStack[top - 1] = intStack[top - 1] % intStack[top];
                return 0;
            }
            case 16:
                // Pops the top; flag becomes 1 for any nonzero value and 0 for zero.
                flag = intStack[--stackTop] == 0 ? 0 : 1;
                return 0;
            case 17:
            {
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 39;
                stackTop = top;
                // Adds 39 to the top entry in place.
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                return 0;
            }
            case 18:
                intStack[stackTop++] = 2;
                return 0;
            case 19:
                // The opposite test to instruction 16: flag is 1 only when the popped value is
                // zero.
                flag = intStack[--stackTop] != 0 ? 0 : 1;
                return 0;
            case 20:
            {
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 2;
                stackTop = top + 2;
                intStack[top + 1] = 2;
                stackTop = top + 1;
                // Pushes 2 and 2, then reduces them, so the net effect is one pushed entry holding
                // 2 % 2, which is 0.
                intStack[top] %= intStack[top + 1];
                return 0;
            }
            case 21:
                // Pops one entry and clears its object slot.
                objectStack[--stackTop] = null;
                return 0;
            case 22:
                intStack[stackTop++] = 105;
                return 0;
            case 23:
            {
                int top = stackTop;
                stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] + intStack[top - 1];
                stackTop = top;
                // Adds the top two and then duplicates the sum. For example, [3, 4] becomes [7,
                // 7], so the depth does not change.
                intStack[top - 1] = intStack[top - 2];
                return 0;
            }
            case 24:
                intStack[stackTop++] = 128;
                return 0;
            case 25:
            {
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 65;
                stackTop = top;
                // Adds 65 to the top entry in place.
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                return 0;
            }
            case 26:
            {
                int top = stackTop;
                stackTop = top + 1;
                // Duplicates the top int entry.
                intStack[top] = intStack[top - 1];
                return 0;
            }
            case 27:
            {
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 128;
                stackTop = top;
                // Replaces the top with its remainder by 128. For example, 300 becomes 44 and -5
                // stays -5.
                intStack[top - 1] = intStack[top - 1] % intStack[top];
                return 0;
            }
            case 28:
                objectStack[stackTop++] = null;
                return 0;
            case 29:
            {
                int top = stackTop;
                Object value = objectStack[top - 1];
                objectStack[top - 1] = null;
                // Replaces the top object with the length of that int array in the same slot; any
                // other type throws ClassCastException.
                intStack[top - 1] = ((int[]) value).length;
                return 0;
            }
            case 30:
                // Pops into flag, whereas instruction 55 copies the top into flag without popping.
                flag = intStack[--stackTop];
                return 0;
            case 31:
                intStack[stackTop++] = 32;
                return 0;
            case 32:
                intStack[stackTop++] = 37;
                return 0;
            case 33:
            {
                // Clears only the slots below stackTop, then restarts the stack with pendingObject
                // as its single entry. Slots at or above the old stackTop, such as the locals,
                // keep their values.
                for (int i = stackTop - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                stackTop = 1;
                objectStack[0] = pendingObject;
                return 0;
            }
            case 34:
                objectStack[stackTop++] = objectStack[7];
                return 0;
            case 35:
                intStack[stackTop++] = 40;
                return 0;
            case 36:
                intStack[stackTop++] = 73;
                return 0;
            case 37:
                intStack[stackTop++] = intStack[8];
                return 0;
            case 38:
            {
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 1;
                stackTop = top;
                int value = intStack[top - 1];
                // Keeps only the lowest bit of the top. For example, 6 becomes 0 and 7 becomes 1.
                intStack[top - 1] = intStack[top] & value;
                return 0;
            }
            case 39:
            {
                int top = stackTop - 1;
                stackTop = top;
                // Pops the top object and stores it in local slot 7, which instructions 34 and 40
                // read.
                Object value = objectStack[top];
                objectStack[top] = null;
                objectStack[7] = value;
                return 0;
            }
            case 40:
            {
                int top = stackTop;
                stackTop = top + 1;
                // Pushes local slot 6 and then local slot 7, so slot 7's object ends up on top.
                objectStack[top] = objectStack[6];
                stackTop = top + 2;
                objectStack[top + 1] = objectStack[7];
                return 0;
            }
            case 41:
            {
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 83;
                stackTop = top;
                // Adds 83 to the top and then duplicates it. For example, [1] becomes [84, 84].
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                stackTop = top + 1;
                intStack[top] = intStack[top - 1];
                return 0;
            }
            case 42:
                intStack[stackTop++] = 98;
                return 0;
            case 43:
            {
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 0;
                stackTop = top;
                intStack[top - 1] = intStack[top - 1] / intStack[top];
                return 0;
            }
            case 44:
                intStack[stackTop++] = 1;
                return 0;
            case 45:
                intStack[stackTop++] = 0;
                return 0;
            case 46:
                intStack[stackTop++] = 17;
                return 0;
            case 47:
                intStack[stackTop++] = 68;
                return 0;
            case 48:
                // Long values use the same stackTop as ints, so this push also takes a slot index
                // from the int and object arrays.
                longStack[stackTop++] = longInput;
                return 0;
            case 49:
                longStack[stackTop++] = 0L;
                return 0;
            case 50:
            {
                int top = stackTop;
                stackTop = top - 1;
                long left = longStack[top - 2];
                long right = longStack[top - 1];
                // Compares the top two longs and leaves -1, 0 or 1 as an int in the lower slot.
                // For example, 2L and 9L give -1, and the depth drops by one.
                intStack[top - 2] = left < right ? -1 : left == right ? 0 : 1;
                return 0;
            }
            case 51:
                intStack[stackTop++] = 41;
                return 0;
            case 52:
                intStack[stackTop++] = 107;
                return 0;
            case 53:
                intStack[stackTop++] = 58;
                return 0;
            case 54:
                intStack[stackTop++] = 89;
                return 0;
            case 55:
                flag = intStack[stackTop - 1];
                return 0;
            case 56:
            {
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 93;
                stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                return 0;
            }
            case 57:
                intStack[stackTop++] = 62;
                return 0;
            case 58:
            {
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 13;
                stackTop = top;
                // Adds 13 to the top and then duplicates it. For example, [2] becomes [15, 15].
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                stackTop = top + 1;
                intStack[top] = intStack[top - 1];
                return 0;
            }
            case 59:
            {
                int top = stackTop;
                stackTop = top - 2;
                Object o = objectStack[top - 2];
                objectStack[top - 2] = null;
                Object o1 = objectStack[top - 1];
                objectStack[top - 1] = null;
                // Pops two objects; flag is 1 only when both are the same reference, because
                // identity is compared rather than equals.
                flag = o != o1 ? 0 : 1;
                return 0;
            }
            case 60:
            {
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 2;
                stackTop = top;
                // Works out the remainder by 2 in place, then pops that entry and clears its
                // object slot, so the remainder is left only above stackTop.
                intStack[top - 1] = intStack[top - 1] % intStack[top];
                stackTop = top - 1;
                objectStack[top - 1] = null;
                return 0;
            }
            case 61:
            {
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 35;
                stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                return 0;
            }
            case 62:
                intStack[stackTop++] = 45;
                return 0;
            case 63:
            {
                int top = stackTop;
                stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] + intStack[top - 1];
                stackTop = top;
                // Adds the top two, duplicates the sum and pushes 128. For example, [3, 4] becomes
                // [7, 7, 128].
                intStack[top - 1] = intStack[top - 2];
                stackTop = top + 1;
                intStack[top] = 128;
                return 0;
            }
            case 64:
            {
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = intStack[top - 1];
                stackTop = top + 2;
                intStack[top + 1] = 128;
                stackTop = top + 1;
                // Pushes the top's remainder by 128 while keeping the original below it. For
                // example, [300] becomes [300, 44].
                intStack[top] %= intStack[top + 1];
                return 0;
            }
            case 65:
                intStack[stackTop++] = 23;
                return 0;
            case 66:
                intStack[stackTop++] = 85;
                return 0;
            case 67:
                intStack[stackTop++] = 76;
                return 0;
            case 68:
                intStack[stackTop++] = 44;
                return 0;
            case 69:
                intStack[stackTop++] = 12;
                return 0;
            default:
                // Returns an unhandled code unchanged so the caller can tell it apart from
                // success, which is 0. This works only for nonzero codes.
                return pendingIntInsn;
        }
        return 0;
    }

    /**
     * Each constructor starts with an empty stack and readPos at -1; they differ only in which
     * local slots they seed.
     */
    public trustKeystore(final Object local6) {
        objectStack[6] = local6;
        stackTop = 0;
        readPos = -1;
    }

    public trustKeystore(final Object local6, Object local7) {
        objectStack[6] = local6;
        objectStack[7] = local7;
        stackTop = 0;
        readPos = -1;
    }

    /**
     * Seeds object slots 6, 7 and 9 and int slot 8. Instruction 37 pushes int slot 8.
     */
    public trustKeystore(final Object local6, Object local7, int intLocal8, Object local9) {
        objectStack[6] = local6;
        objectStack[7] = local7;
        intStack[8] = intLocal8;
        objectStack[9] = local9;
        stackTop = 0;
        readPos = -1;
    }
}
