/*
 * Interprets a small instruction set: the caller feeds opcodes one at a time to execute and reads
 * results back from public fields. One stackPointer indexes five parallel arrays, so each slot
 * holds one operand, and the opcode decides whether it is read as an int, long or object. Fixed
 * locals live at indices 11 to 18 of the same arrays. The caller sets input and frameSize before
 * the opcodes that read them, and reads condition, resultObject and longResult after the opcodes
 * that write them. readPointer starts at -1, so opcode 3 must set a frame base before opcodes 4,
 * 12 or 129 run.
 */
package io.weldaria.softpos.trustsdk.common.a;

/**
 * Small stack machine: each opcode works on typed operand stacks, while slots
 * from index 11 upward hold the values passed to the constructors and locals.
 */
public class checkGCMLocationSettinglambda0 {
    /**
     * Set by the caller; opcode 1 pushes it and opcode 24 places it at slot 0.
     */
    public Object input;
    /**
     * Overwritten by opcode 4, which takes it from the frame, and by opcode 19, which takes it
     * from the top; each call replaces the previous value.
     */
    public Object resultObject;
    /**
     * Branch flag for the caller. Opcodes 13, 32 and 79 set 1 for nonzero, non-null or positive,
     * and 18 and 58 give the inverse. Opcodes 12 and 21 copy a raw int, so the value is not
     * limited to 0 and 1.
     */
    public int condition;
    /**
     * All five arrays have 19 slots and share indices: operands grow from index 0 and locals sit
     * at 11 and above, so operand depth must stay at 11 or less for local 11 to keep its value.
     */
    private final int[] intStack = new int[19];
    private final long[] longStack = new long[19];
    private final float[] floatStack = new float[19];
    private final double[] doubleStack = new double[19];
    private final Object[] objectStack = new Object[19];
    /**
     * Next free slot for every typed array at once; an int push followed by an object push lands
     * them at consecutive indices n and n+1.
     */
    private int stackPointer;
    /**
     * Base of the frame that opcode 3 cuts off the top; opcodes 4, 12 and 129 each read one slot
     * and advance it.
     */
    private int readPointer;
    /**
     * Number of slots opcode 3 drops from the top to form the read frame; opcode 8 also pushes it
     * as an int.
     */
    public int frameSize;
    /**
     * Written only by opcode 129, from the current frame slot.
     */
    public long longResult;
    /**
     * Caller-supplied long that opcode 122 pushes.
     */
    public long longValue;
    public float floatResult;
    public float floatValue;
    public double doubleValue;
    public double otherDouble;

    /**
     * Runs a single opcode. Returns 0 when the opcode was handled, otherwise the opcode itself.
     */
    public int execute(int opcode) {
        switch (opcode) {
            case 1: {
                objectStack[stackPointer++] = input;
                return 0;
            }
            case 2: {
                objectStack[stackPointer++] = objectStack[12];
                return 0;
            }
            case 3: {
                // Example: stackPointer 7 and frameSize 3 give stackPointer 4 and readPointer 4,
                // so later frame reads take slots 4, 5 and 6 in order. Those slots are not cleared
                // here. A frameSize larger than stackPointer makes both pointers negative, and the
                // next access through them throws ArrayIndexOutOfBoundsException.
                stackPointer = stackPointer - frameSize;
                readPointer = stackPointer;
                return 0;
            }
            case 4: {
                // Reads upward through the frame and nulls each slot after taking it, so calling
                // this opcode again yields the next frame object.
                Object r = objectStack[readPointer++];
                objectStack[readPointer - 1] = null;
                resultObject = r;
                return 0;
            }
            case 5: {
                // Pushes 2 at n and 2 at n+1, stores 2 % 2 = 0 at n, then drops n+1, so the net
                // effect is one int 0 pushed.
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 2;
                intStack[stackPointer - 2] = intStack[stackPointer - 2] % intStack[stackPointer - 1];
                stackPointer--;
                return 0;
            }
            case 6: {
                // Drops the top slot and nulls its object reference so the array does not keep it
                // reachable.
                objectStack[--stackPointer] = null;
                return 0;
            }
            case 7: {
                // Handled with no effect; unlike an unknown opcode, it still returns 0.
                return 0;
            }
            case 8: {
                intStack[stackPointer++] = frameSize;
                return 0;
            }
            case 9: {
                intStack[stackPointer++] = 63;
                return 0;
            }
            case 10: {
                // Pops the right operand, adds, duplicates the sum and pushes 128. For example,
                // [5, 3] becomes [8, 8, 128], and a following opcode 11 turns that into [8, 8].
                int rhs = intStack[--stackPointer];
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + rhs;
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                intStack[stackPointer++] = 128;
                return 0;
            }
            case 11: {
                stackPointer--;
                // Java remainder keeps the sign of the dividend: -130 % 128 is -2. A zero divisor
                // throws ArithmeticException after the pointer has already dropped.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                return 0;
            }
            case 12: {
                // Reads the frame slot at readPointer and advances it, without touching
                // stackPointer.
                condition = intStack[readPointer++];
                return 0;
            }
            case 13: {
                // Pops an int and normalises it to 0 or 1.
                condition = intStack[--stackPointer] == 0 ? 0 : 1;
                return 0;
            }
            case 14: {
                // Pushes 2 and immediately consumes it as the divisor, so the top becomes its
                // remainder mod 2: 7 gives 1 and -7 gives -1.
                intStack[stackPointer++] = 2;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                return 0;
            }
            case 15: {
                intStack[stackPointer++] = 43;
                return 0;
            }
            case 16: {
                // Adds and then duplicates the sum: [5, 3] becomes [8, 8].
                int rhs = intStack[--stackPointer];
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + rhs;
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                return 0;
            }
            case 17: {
                // Leaves the top as its remainder mod 128: 300 becomes 44, and -5 stays -5.
                intStack[stackPointer++] = 128;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                return 0;
            }
            case 18: {
                // Inverse of opcode 13: a popped 0 sets 1, and any other value sets 0.
                condition = intStack[--stackPointer] != 0 ? 0 : 1;
                return 0;
            }
            case 19: {
                // Takes the top object without lowering stackPointer, so the emptied slot still
                // counts toward the depth.
                Object r = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                resultObject = r;
                return 0;
            }
            case 20: {
                objectStack[stackPointer++] = null;
                intStack[stackPointer - 1] = ((int[]) objectStack[stackPointer - 1]).length;
                objectStack[stackPointer - 1] = null;
                return 0;
            }
            case 21: {
                // Copies the popped int as is, unlike opcode 13, which normalises it.
                condition = intStack[--stackPointer];
                return 0;
            }
            case 22: {
                intStack[stackPointer++] = 1;
                return 0;
            }
            case 23: {
                intStack[stackPointer++] = 0;
                return 0;
            }
            case 24: {
                // Nulls only the object slots below the current depth. The int and long arrays,
                // and locals at or above the depth, keep their values. The stack is then restarted
                // with input as its single entry.
                for (int i = stackPointer - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                objectStack[0] = input;
                stackPointer = 1;
                return 0;
            }
            case 25: {
                // Pushes local 11, which every constructor seeds with its first argument.
                objectStack[stackPointer++] = objectStack[11];
                return 0;
            }
            case 26: {
                // Moves the top object into local 13 and nulls the vacated stack slot.
                Object value = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[13] = value;
                return 0;
            }
            case 27: {
                // Replaces the top object with local 13 in place; the depth is unchanged.
                int index = --stackPointer;
                objectStack[index] = null;
                stackPointer++;
                objectStack[index] = objectStack[13];
                return 0;
            }
            case 28: {
                // Duplicates the top object reference; both slots then refer to the same object.
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                stackPointer++;
                return 0;
            }
            case 29: {
                Object value = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[14] = value;
                return 0;
            }
            case 30: {
                objectStack[stackPointer++] = objectStack[13];
                return 0;
            }
            case 31: {
                int index = --stackPointer;
                objectStack[index] = null;
                stackPointer++;
                objectStack[index] = objectStack[12];
                return 0;
            }
            case 32: {
                // A non-null top sets 1. The slot is popped and cleared either way.
                condition = objectStack[--stackPointer] == null ? 0 : 1;
                objectStack[stackPointer] = null;
                return 0;
            }
            case 33: {
                Object value = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[15] = value;
                return 0;
            }
            case 34: {
                objectStack[stackPointer++] = objectStack[14];
                return 0;
            }
            case 35: {
                objectStack[stackPointer++] = objectStack[15];
                return 0;
            }
            case 36: {
                // Moves the top into local 15 and puts local 14 in its place. For example, top X
                // with local 14 L leaves local 15 = X and top L, at the same depth.
                int index = --stackPointer;
                Object value = objectStack[index];
                objectStack[index] = null;
                objectStack[15] = value;
                stackPointer++;
                objectStack[index] = objectStack[14];
                return 0;
            }
            case 37: {
                Object value = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[12] = value;
                return 0;
            }
            case 38: {
                intStack[stackPointer++] = 2;
                return 0;
            }
            case 39: {
                // With ints a, b at n-2, n-1, this stores a % b at n-2 and then lowers the pointer
                // to n-2, nulling that object slot. The depth falls by two, and the remainder
                // stays in intStack just above the new top.
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                objectStack[--stackPointer] = null;
                return 0;
            }
            case 40: {
                intStack[stackPointer++] = 2;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                objectStack[--stackPointer] = null;
                return 0;
            }
            case 41: {
                intStack[stackPointer++] = 39;
                return 0;
            }
            case 42: {
                // Plain int add with Java wraparound: Integer.MAX_VALUE + 1 gives
                // Integer.MIN_VALUE.
                int rhs = intStack[--stackPointer];
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + rhs;
                return 0;
            }
            case 43: {
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                return 0;
            }
            case 44: {
                intStack[stackPointer++] = 128;
                return 0;
            }
            case 45: {
                intStack[stackPointer++] = 69;
                intStack[stackPointer++] = 0;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] / intStack[stackPointer];
                return 0;
            }
            case 46: {
                intStack[stackPointer++] = 123;
                return 0;
            }
            case 47: {
                // Keeps the original and pushes its remainder mod 128: [200] becomes [200, 72].
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                intStack[stackPointer++] = 128;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                return 0;
            }
            case 48: {
                objectStack[stackPointer++] = null;
                return 0;
            }
            case 49: {
                Object value = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                // Replaces an int[] on top with its length, for example int[5] becomes 5, and
                // clears the object reference. A top that is not an int[] throws
                // ClassCastException, and a null top throws NullPointerException.
                intStack[stackPointer - 1] = ((int[]) value).length;
                return 0;
            }
            case 50: {
                // Adds 21 and duplicates: [10] becomes [31, 31].
                intStack[stackPointer++] = 21;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                return 0;
            }
            case 51: {
                intStack[stackPointer++] = 5;
                return 0;
            }
            case 52: {
                // Same pattern as opcode 39 but with division, truncating toward zero. A zero
                // divisor throws ArithmeticException after the pointer has dropped by one.
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] / intStack[stackPointer];
                objectStack[--stackPointer] = null;
                return 0;
            }
            case 53: {
                intStack[stackPointer++] = 79;
                return 0;
            }
            case 54: {
                // Duplicates the top int and pushes 128, ready for a remainder step like opcode
                // 11.
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                intStack[stackPointer++] = 128;
                return 0;
            }
            case 55: {
                intStack[stackPointer++] = 53;
                return 0;
            }
            case 56: {
                intStack[stackPointer++] = 97;
                return 0;
            }
            case 57: {
                // Pops two objects: the top goes to local 13 and the one below to local 14. For
                // example, [A, B] with B on top gives 13 = B and 14 = A.
                Object first = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[13] = first;
                Object second = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[14] = second;
                return 0;
            }
            case 58: {
                // Inverse of opcode 32: a null top sets 1.
                condition = objectStack[--stackPointer] != null ? 0 : 1;
                objectStack[stackPointer] = null;
                return 0;
            }
            case 59: {
                int index = --stackPointer;
                objectStack[index] = null;
                stackPointer++;
                objectStack[index] = objectStack[14];
                return 0;
            }
            case 60: {
                int index = --stackPointer;
                objectStack[index] = null;
                stackPointer++;
                objectStack[index] = objectStack[15];
                return 0;
            }
            case 61: {
                intStack[stackPointer++] = 111;
                return 0;
            }
            case 62: {
                intStack[stackPointer++] = 95;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                // Same add-and-duplicate pattern as opcode 50, with 95 as the addend.
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                return 0;
            }
            case 63: {
                // Like opcode 57 but targets locals 14 and 15: [A, B] gives 14 = B and 15 = A.
                Object first = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[14] = first;
                Object second = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[15] = second;
                return 0;
            }
            case 64: {
                Object value = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[16] = value;
                return 0;
            }
            case 65: {
                objectStack[stackPointer++] = objectStack[16];
                // Pushes local 16 and then local 14, so local 14 ends on top.
                objectStack[stackPointer++] = objectStack[14];
                return 0;
            }
            case 66: {
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 2;
                return 0;
            }
            case 67: {
                intStack[stackPointer++] = 89;
                return 0;
            }
            case 68: {
                intStack[stackPointer++] = 3;
                stackPointer--;
                // Adds 3 and duplicates: [4] becomes [7, 7].
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                return 0;
            }
            case 69: {
                intStack[stackPointer++] = 1;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                return 0;
            }
            case 70: {
                intStack[stackPointer++] = 4;
                return 0;
            }
            case 71: {
                int index = --stackPointer;
                // Moves the top into local 15 and replaces it with local 12, at the same depth.
                Object value = objectStack[index];
                objectStack[index] = null;
                objectStack[15] = value;
                stackPointer++;
                objectStack[index] = objectStack[12];
                return 0;
            }
            case 72: {
                int index = --stackPointer;
                Object value = objectStack[index];
                objectStack[index] = null;
                objectStack[13] = value;
                stackPointer++;
                objectStack[index] = objectStack[11];
                return 0;
            }
            case 73: {
                // The duplicate is popped straight into local 15, so the net effect copies the top
                // to local 15 and leaves the stack as it was.
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                stackPointer++;
                Object value = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[15] = value;
                return 0;
            }
            case 74: {
                int index = --stackPointer;
                Object value = objectStack[index];
                objectStack[index] = null;
                objectStack[15] = value;
                stackPointer++;
                objectStack[index] = objectStack[11];
                return 0;
            }
            case 75: {
                Object value = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[17] = value;
                return 0;
            }
            case 76: {
                objectStack[stackPointer++] = objectStack[17];
                return 0;
            }
            case 77: {
                objectStack[stackPointer++] = objectStack[13];
                objectStack[stackPointer++] = objectStack[16];
                return 0;
            }
            case 78: {
                int index = --stackPointer;
                objectStack[index] = null;
                stackPointer++;
                objectStack[index] = objectStack[16];
                return 0;
            }
            case 79: {
                // Zero and negative values give 0; only a positive int gives 1.
                condition = intStack[--stackPointer] <= 0 ? 0 : 1;
                return 0;
            }
            case 80: {
                objectStack[stackPointer++] = objectStack[15];
                // Pushes local 15 and then local 16, leaving local 16 on top.
                objectStack[stackPointer++] = objectStack[16];
                return 0;
            }
            case 81: {
                intStack[stackPointer++] = 5;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                return 0;
            }
            case 82: {
                intStack[stackPointer++] = 87;
                return 0;
            }
            case 83: {
                intStack[stackPointer++] = 15;
                return 0;
            }
            case 84: {
                intStack[stackPointer++] = 0;
                return 0;
            }
            case 85: {
                // The push and pop cancel out, so this copies local 11 into local 13 with no
                // change in depth.
                objectStack[stackPointer++] = objectStack[11];
                Object value = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[13] = value;
                return 0;
            }
            case 86: {
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                stackPointer++;
                Object value = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[13] = value;
                return 0;
            }
            case 87: {
                // Copies the top into local 14 and then duplicates it: [X] becomes [X, X], with
                // local 14 = X.
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                stackPointer++;
                Object value = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[14] = value;
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                stackPointer++;
                return 0;
            }
            case 88: {
                objectStack[stackPointer++] = objectStack[16];
                return 0;
            }
            case 89: {
                intStack[stackPointer++] = 4000;
                return 0;
            }
            case 90: {
                intStack[stackPointer++] = 6000;
                return 0;
            }
            case 91: {
                // Copies local 14 into local 16 through a temporary slot that is left null.
                objectStack[stackPointer++] = objectStack[14];
                Object value = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[16] = value;
                return 0;
            }
            case 92: {
                int index = --stackPointer;
                // Moves the top into local 13 and leaves a null in its place, so the depth is
                // unchanged.
                Object value = objectStack[index];
                objectStack[index] = null;
                objectStack[13] = value;
                stackPointer++;
                objectStack[index] = null;
                return 0;
            }
            case 93: {
                // Copies the top into local 18 and leaves the stack as it was.
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                stackPointer++;
                Object value = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[18] = value;
                return 0;
            }
            case 94: {
                intStack[stackPointer++] = 10;
                return 0;
            }
            case 95: {
                objectStack[stackPointer++] = objectStack[18];
                return 0;
            }
            case 96: {
                objectStack[stackPointer++] = objectStack[13];
                // Pushes local 13 followed by an empty object slot.
                objectStack[stackPointer++] = null;
                return 0;
            }
            case 97: {
                Object value = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[18] = value;
                return 0;
            }
            case 98: {
                objectStack[stackPointer++] = objectStack[13];
                objectStack[stackPointer++] = objectStack[17];
                return 0;
            }
            case 99: {
                int index = --stackPointer;
                // Pop-and-restore: local 14 receives the top value, and the top still holds it
                // afterwards.
                Object value = objectStack[index];
                objectStack[index] = null;
                objectStack[14] = value;
                stackPointer++;
                objectStack[index] = value;
                return 0;
            }
            case 100: {
                intStack[stackPointer++] = 8192;
                return 0;
            }
            case 101: {
                int index = --stackPointer;
                // Moves the top into local 12 and leaves a null in its place; this replaces the
                // second constructor argument.
                Object value = objectStack[index];
                objectStack[index] = null;
                objectStack[12] = value;
                stackPointer++;
                objectStack[index] = null;
                return 0;
            }
            case 102: {
                objectStack[stackPointer++] = objectStack[12];
                objectStack[stackPointer++] = null;
                return 0;
            }
            case 103: {
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                stackPointer++;
                Object value = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[14] = value;
                return 0;
            }
            case 104: {
                int index = --stackPointer;
                Object value = objectStack[index];
                objectStack[index] = null;
                objectStack[14] = value;
                stackPointer++;
                objectStack[index] = objectStack[12];
                // Stashes the top in local 14, replaces it with local 12 and pushes local 13: [X]
                // becomes [L12, L13] with local 14 = X.
                objectStack[stackPointer++] = objectStack[13];
                return 0;
            }
            case 105: {
                int index = --stackPointer;
                objectStack[index] = null;
                stackPointer++;
                objectStack[index] = objectStack[18];
                return 0;
            }
            case 106: {
                int index = --stackPointer;
                objectStack[index] = null;
                stackPointer++;
                // Blanks the top object slot without changing the depth.
                objectStack[index] = null;
                return 0;
            }
            case 107: {
                intStack[stackPointer++] = 51;
                return 0;
            }
            case 108: {
                intStack[stackPointer++] = 41;
                return 0;
            }
            case 109: {
                intStack[stackPointer++] = 77;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                return 0;
            }
            case 110: {
                intStack[stackPointer++] = 9;
                return 0;
            }
            case 111: {
                intStack[stackPointer++] = 28;
                return 0;
            }
            case 112: {
                intStack[stackPointer++] = 2;
                // Puts int 2 at slot n and a null object at n+1, one typed operand per slot.
                objectStack[stackPointer++] = null;
                return 0;
            }
            case 113: {
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                stackPointer++;
                Object value = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[12] = value;
                return 0;
            }
            case 114: {
                intStack[stackPointer++] = 64;
                // Fills three consecutive slots: int 64, a null object, then int 2.
                objectStack[stackPointer++] = null;
                intStack[stackPointer++] = 2;
                return 0;
            }
            case 115: {
                int index = --stackPointer;
                Object value = objectStack[index];
                objectStack[index] = null;
                objectStack[13] = value;
                stackPointer++;
                objectStack[index] = objectStack[12];
                return 0;
            }
            case 116: {
                intStack[stackPointer++] = 64;
                return 0;
            }
            case 117: {
                objectStack[stackPointer++] = null;
                intStack[stackPointer++] = 2;
                objectStack[stackPointer++] = null;
                return 0;
            }
            case 118: {
                intStack[stackPointer++] = 47;
                return 0;
            }
            case 119: {
                objectStack[stackPointer++] = objectStack[12];
                intStack[stackPointer++] = 47;
                objectStack[stackPointer++] = null;
                return 0;
            }
            case 120: {
                int index = --stackPointer;
                Object value = objectStack[index];
                objectStack[index] = null;
                objectStack[14] = value;
                stackPointer++;
                // Copies the top into local 14 as opcode 99 does, then pushes local 13 above it.
                objectStack[index] = value;
                objectStack[stackPointer++] = objectStack[13];
                return 0;
            }
            case 121: {
                intStack[stackPointer++] = 115;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                return 0;
            }
            case 122: {
                // Pushes the caller-set longValue field.
                longStack[stackPointer++] = longValue;
                return 0;
            }
            case 123: {
                longStack[stackPointer] = longStack[stackPointer - 1];
                stackPointer++;
                return 0;
            }
            case 124: {
                // Pops a long into long local 12, overwriting the value the two-argument
                // constructor stored there.
                longStack[12] = longStack[--stackPointer];
                return 0;
            }
            case 125: {
                stackPointer--;
                // Example: [100, 7] with long local 12 = 5 computes 100 / 7 = 14, stores 14 in
                // long local 14 and leaves [5]. A zero divisor throws ArithmeticException.
                longStack[stackPointer - 1] = longStack[stackPointer - 1] / longStack[stackPointer];
                longStack[14] = longStack[--stackPointer];
                longStack[stackPointer++] = longStack[12];
                return 0;
            }
            case 126: {
                stackPointer--;
                // Long remainder, keeping the dividend's sign: [100, 7] becomes [2].
                longStack[stackPointer - 1] = longStack[stackPointer - 1] % longStack[stackPointer];
                return 0;
            }
            case 127: {
                stackPointer--;
                longStack[stackPointer - 1] = longStack[stackPointer - 1] * longStack[stackPointer];
                // Multiplies and pops the product into long local 16: [6, 7] stores 42 and lowers
                // the depth by two.
                longStack[16] = longStack[--stackPointer];
                return 0;
            }
            case 128: {
                longStack[stackPointer++] = longStack[14];
                return 0;
            }
            case 129: {
                // Reads the long frame slot at readPointer, which opcode 3 must have set
                // beforehand.
                longResult = longStack[readPointer++];
                return 0;
            }
            case 130: {
                longStack[stackPointer++] = longStack[16];
                return 0;
            }
            case 131: {
                intStack[stackPointer++] = 21;
                return 0;
            }
            case 132: {
                longStack[stackPointer] = longStack[stackPointer - 1];
                stackPointer++;
                // Net effect copies the top long into long local 12 without popping it.
                longStack[12] = longStack[--stackPointer];
                return 0;
            }
            case 133: {
                stackPointer--;
                // Bitwise xor of the top two longs: 6 ^ 3 gives 5.
                longStack[stackPointer - 1] = longStack[stackPointer - 1] ^ longStack[stackPointer];
                return 0;
            }
            case 134: {
                // Pops the top into long local 14 and pushes long local 12 in its place.
                longStack[14] = longStack[--stackPointer];
                longStack[stackPointer++] = longStack[12];
                return 0;
            }
            case 135: {
                stackPointer--;
                longStack[stackPointer - 1] = longStack[stackPointer - 1] / longStack[stackPointer];
                return 0;
            }
            case 136: {
                stackPointer--;
                // Bitwise or: 4 | 1 gives 5.
                longStack[stackPointer - 1] = longStack[stackPointer - 1] | longStack[stackPointer];
                return 0;
            }
            case 137: {
                longStack[16] = longStack[--stackPointer];
                return 0;
            }
            case 138: {
                longStack[stackPointer++] = longStack[14];
                // Pushes long locals 14 and then 16, leaving 16 on top.
                longStack[stackPointer++] = longStack[16];
                return 0;
            }
            case 139: {
                intStack[stackPointer++] = 18;
                return 0;
            }
        }
        // Opcodes outside 1 to 139 reach here with no field or slot changed and are returned as
        // given. Opcode 0 therefore also returns 0, just like a handled opcode.
        return opcode;
    }

    public checkGCMLocationSettinglambda0(Object o) {
        // Seeds local 11 only; other object locals stay null and the numeric arrays stay zero.
        objectStack[11] = o;
        stackPointer = 0;
        // Stays at -1 until opcode 3 sets a frame base.
        readPointer = -1;
    }

    public checkGCMLocationSettinglambda0(Object o, long l) {
        objectStack[11] = o;
        // The long goes to long local 12, the slot that opcodes 125 and 134 push back and opcodes
        // 124 and 132 overwrite.
        longStack[12] = l;
        stackPointer = 0;
        readPointer = -1;
    }

    public checkGCMLocationSettinglambda0(Object o, Object o2, Object o3) {
        objectStack[11] = o;
        // Locals 11, 12 and 13 are the slots that opcodes 25, 2 and 30 push.
        objectStack[12] = o2;
        objectStack[13] = o3;
        stackPointer = 0;
        readPointer = -1;
    }

    public checkGCMLocationSettinglambda0(Object o, Object o2) {
        objectStack[11] = o;
        // Local 12 receives the second object, which opcode 2 pushes and opcodes 31, 71, 104 and
        // 115 put in place of the top.
        objectStack[12] = o2;
        stackPointer = 0;
        readPointer = -1;
    }
}
