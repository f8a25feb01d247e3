/*
 * Implements a small stack machine. Each call to execute runs one numbered instruction against
 * five parallel typed arrays that share a single top-of-stack index, so a slot's current value
 * lives in whichever array the instruction last wrote for it. Values come in through the public
 * fields operand, objectInput, floatInput and longInput, and come out through result, longResult
 * and objectResult. Object slots 9 to 12 act as fixed registers: the constructors load slot 9 and
 * optionally slot 10, and opcodes 44, 45 and 71 fill slots 10, 11 and 12. Case 2 pops a block of
 * slots and points basePointer at its bottom, after which cases 3, 14 and 67 read that block
 * upward one slot per call.
 */
package io.weldaria.softpos.library;

public class PinJobStateCompaniondropUpdatesAfterEndedState11 {

    /**
     * All five arrays are indexed by the same stackTop, so slot i may hold an int, long, float or
     * object depending on the opcode that wrote it. Any index of 13 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[13];
    private final long[] longStack = new long[13];
    private final float[] floatStack = new float[13];
    private final double[] doubleStack = new double[13];
    /**
     * Indices 9 to 12 of this array double as registers, while the operand stack grows upward from
     * 0 in the same array, so a push at depth 9 or more writes into those register slots.
     */
    private final Object[] objectStack = new Object[13];
    /**
     * Index of the next free slot. Pushes write at stackTop and then increment it, and pops
     * decrement it first.
     */
    private int stackTop;
    /**
     * Set only by case 2 to the bottom of a just-popped block, and advanced by cases 3, 14 and 67
     * as they read it. The initial value of -1 makes those reads throw
     * ArrayIndexOutOfBoundsException until case 2 has run.
     */
    private int basePointer;
    /**
     * Holds an int popped or peeked by cases 14, 22 and 113, or a 0/1 flag from the test opcodes
     * 16, 27, 70, 112 and 125.
     */
    public int result;
    public long longResult;
    public float floatInput;
    public float floatOutput;
    public double doubleInput;
    public double doubleOutput;
    /**
     * Pushed by case 4, and used by case 24 as the sole entry of a reset stack.
     */
    public Object objectInput;
    public Object objectResult;
    /**
     * Serves two purposes: case 9 pushes it as a value, and case 2 uses it as the number of slots
     * to pop.
     */
    public int operand;
    public long longInput;

    /**
     * Execute a single stack machine instruction
     *
     * @param offset opcode of the instruction to execute
     * @return <code>0</code> if the opcode was handled, otherwise the opcode itself
     */
    public int execute(final int offset) {
        // Cases that work on the stack compute indices from a local copy of stackTop, then restore
        // or adjust stackTop step by step. The net depth change is therefore the last value
        // assigned to stackTop, not the first.
        switch (offset) {
            case 1:
                // Pushes the object held in register slot 9, which the constructors set to target.
                objectStack[stackTop++] = objectStack[9];
                return 0;
            case 2:
                // Pops operand slots in one step and marks the popped block for sequential reads.
                // For example, with stackTop 5 and operand 2, both fields become 3, and case 14
                // then reads intStack[3] and then intStack[4], in the order those values were
                // pushed.
                basePointer = stackTop -= operand;
                return 0;
            case 3: {
                // Reads the next slot of the popped block and clears its object reference, so the
                // array does not keep the value reachable.
                int base = basePointer;
                basePointer = base + 1;
                Object value = objectStack[base];
                objectStack[base] = null;
                objectResult = value;
                return 0;
            }
            case 4:
                objectStack[stackTop++] = objectInput;
                return 0;
            // Pushes two int 2 values, so depth grows by two.
            case 5: {
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 2;
                stackTop = top + 2;
                intStack[top + 1] = 2;
                return 0;
            }
            // Computes second % top into slot top-2 and then drops both slots, clearing the lower
            // object slot. Depth falls by two, and the remainder is left above the new top. For
            // example, at top 4 this computes intStack[2] %= intStack[3] and ends with stackTop 2.
            // A zero divisor throws ArithmeticException.
            case 6: {
                int top = stackTop;
                stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] % intStack[top - 1];
                stackTop = top - 2;
                objectStack[top - 2] = null;
                return 0;
            }
            // Copies the top object into objectResult and nulls its slot, but leaves stackTop
            // where it was.
            case 7: {
                int top = stackTop;
                Object value = objectStack[top - 1];
                objectStack[top - 1] = null;
                objectResult = value;
                return 0;
            }
            // Does nothing except report the opcode as handled.
            case 8:
                return 0;
            case 9:
                intStack[stackTop++] = operand;
                return 0;
            case 10:
                intStack[stackTop++] = 21;
                return 0;
            // Adds the two top ints and then duplicates the sum, so depth is unchanged. For
            // example, [4, 5] becomes [9, 9].
            case 11: {
                int top = stackTop;
                stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] + intStack[top - 1];
                stackTop = top;
                intStack[top - 1] = intStack[top - 2];
                return 0;
            }
            case 12:
                intStack[stackTop++] = 128;
                return 0;
            // Remainder of second by top, popping one. Java's % takes the sign of the dividend, so
            // -7 % 3 gives -1.
            case 13: {
                int top = stackTop;
                stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] % intStack[top - 1];
                return 0;
            }
            case 14:
                // Reads the popped block at basePointer, as set by case 2, and advances
                // basePointer by one.
                result = intStack[basePointer++];
                return 0;
            case 15:
                intStack[stackTop++] = 2;
                return 0;
            case 16:
                // Logical NOT of the popped int: result is 1 only when the value was 0.
                result = intStack[--stackTop] != 0 ? 0 : 1;
                return 0;
            case 17:
                intStack[stackTop++] = 7;
                return 0;
            case 18: {
                int top = stackTop;
                stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] + intStack[top - 1];
                return 0;
            }
            // Duplicates the top int.
            case 19: {
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = intStack[top - 1];
                return 0;
            }
            case 20: {
                int top = stackTop;
                stackTop = top + 1;
                objectStack[top] = null;
                Object value = objectStack[top];
                objectStack[top] = null;
                intStack[top] = ((int[]) value).length;
                return 0;
            }
            // Pops an object slot and clears it to release the reference.
            case 21:
                objectStack[--stackTop] = null;
                return 0;
            case 22:
                result = intStack[--stackTop];
                return 0;
            case 23:
                intStack[stackTop++] = 57;
                return 0;
            // Resets the stack to one entry. It nulls every object slot below the old top, then
            // puts objectInput at slot 0. Register slots 9 to 12 survive only while the old
            // stackTop was 9 or less. basePointer is not reset.
            case 24:
                for (int index = stackTop - 1; index >= 0; index--) {
                    objectStack[index] = null;
                }
                stackTop = 1;
                objectStack[0] = objectInput;
                return 0;
            // Writes 2 above the top, reduces the top int modulo 2 in place, and then pops that
            // slot and clears its object reference. Depth falls by one, leaving the parity below
            // the new top. For example, 7 gives 1 at the old top index.
            case 25: {
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 2;
                stackTop = top;
                intStack[top - 1] = intStack[top - 1] % intStack[top];
                stackTop = top - 1;
                objectStack[top - 1] = null;
                return 0;
            }
            // Adds 119 to the top int and duplicates the sum, so depth grows by one. For example,
            // 1 becomes [120, 120].
            case 26: {
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 119;
                stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                stackTop = top + 1;
                intStack[top] = intStack[top - 1];
                return 0;
            }
            case 27:
                // Converts the popped int to a flag: result is 0 for zero and 1 for any other
                // value.
                result = intStack[--stackTop] == 0 ? 0 : 1;
                return 0;
            case 28: {
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 46;
                stackTop = top + 2;
                intStack[top + 1] = 0;
                return 0;
            }
            // Integer division of second by top, popping one. It truncates toward zero, so -7 / 2
            // gives -3, and a zero divisor throws ArithmeticException.
            case 29: {
                int top = stackTop;
                stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] / intStack[top - 1];
                return 0;
            }
            case 30:
                intStack[stackTop++] = 73;
                return 0;
            case 31:
                intStack[stackTop++] = 28;
                return 0;
            // Replaces the top int with its remainder modulo 2 without changing depth. A negative
            // odd value yields -1, not 1.
            case 32: {
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 2;
                stackTop = top;
                intStack[top - 1] = intStack[top - 1] % intStack[top];
                return 0;
            }
            // Adds 41 to the top int and duplicates the result, growing depth by one.
            case 33: {
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 41;
                stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                stackTop = top + 1;
                intStack[top] = intStack[top - 1];
                return 0;
            }
            case 34:
                objectStack[stackTop++] = null;
                return 0;
            case 35:
                intStack[stackTop++] = 92;
                return 0;
            case 36:
                intStack[stackTop++] = 72;
                return 0;
            // Pushes 2 twice and then folds them with %, so the net effect is a single pushed 0,
            // because 2 % 2 = 0.
            case 37: {
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 2;
                stackTop = top + 2;
                intStack[top + 1] = 2;
                stackTop = top + 1;
                intStack[top] %= intStack[top + 1];
                return 0;
            }
            case 38:
                intStack[stackTop++] = 47;
                return 0;
            // Adds the two top ints, duplicates the sum, and pushes 128. Depth grows by one. For
            // example, [3, 4] becomes [7, 7, 128].
            case 39: {
                int top = stackTop;
                stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] + intStack[top - 1];
                stackTop = top;
                intStack[top - 1] = intStack[top - 2];
                stackTop = top + 1;
                intStack[top] = 128;
                return 0;
            }
            case 40: {
                // Replaces the top object slot with the length of the int array it holds, stored
                // in intStack at the same index. A null throws NullPointerException, and any other
                // type throws ClassCastException.
                int top = stackTop;
                Object value = objectStack[top - 1];
                objectStack[top - 1] = null;
                intStack[top - 1] = ((int[]) value).length;
                return 0;
            }
            case 41:
                intStack[stackTop++] = 29;
                return 0;
            case 42:
                intStack[stackTop++] = 40;
                return 0;
            // Duplicates the top object reference. The referenced object itself is not copied.
            case 43: {
                int top = stackTop;
                stackTop = top + 1;
                objectStack[top] = objectStack[top - 1];
                return 0;
            }
            // Pops the top object into register slot 10, replacing the value set by the
            // constructor.
            case 44: {
                int index = stackTop - 1;
                stackTop = index;
                Object value = objectStack[index];
                objectStack[index] = null;
                objectStack[10] = value;
                return 0;
            }
            // Duplicates the top object and then pops the duplicate into register slot 11. The net
            // effect is a copy into the register with no change in depth.
            case 45: {
                int top = stackTop;
                stackTop = top + 1;
                objectStack[top] = objectStack[top - 1];
                stackTop = top;
                Object value = objectStack[top];
                objectStack[top] = null;
                objectStack[11] = value;
                return 0;
            }
            case 46:
                intStack[stackTop++] = 1;
                return 0;
            case 47:
                intStack[stackTop++] = 130;
                return 0;
            case 48:
                intStack[stackTop++] = 16;
                return 0;
            case 49: {
                int top = stackTop;
                stackTop = top - 1;
                // Arithmetic right shift of second by top, popping one. Java uses only the low 5
                // bits of the shift count, so a count of 33 shifts by 1.
                intStack[top - 2] = intStack[top - 2] >> intStack[top - 1];
                return 0;
            }
            case 50: {
                int top = stackTop;
                stackTop = top - 1;
                // Second minus top, popping one. For example, [10, 3] becomes [7].
                intStack[top - 2] = intStack[top - 2] - intStack[top - 1];
                return 0;
            }
            case 51:
                intStack[stackTop++] = 4;
                return 0;
            case 52:
                // Uses floatStack at the shared index, so a later int opcode at this slot will not
                // see the value.
                floatStack[stackTop++] = floatInput;
                return 0;
            case 53:
                intStack[stackTop++] = 0;
                return 0;
            case 54:
                floatStack[stackTop++] = 0.0F;
                return 0;
            case 55: {
                int top = stackTop;
                stackTop = top - 1;
                float left = floatStack[top - 2];
                float right = floatStack[top - 1];
                // Three-way float compare into an int slot. If either operand is NaN, both tests
                // fail and the result is -1.
                intStack[top - 2] = left > right ? 1 : left == right ? 0 : -1;
                return 0;
            }
            case 56:
                intStack[stackTop++] = 3;
                return 0;
            // Drops the top object, puts register 11 in its place, and then pushes int 1. Depth
            // grows by one.
            case 57: {
                int top = stackTop;
                stackTop = top - 1;
                objectStack[top - 1] = null;
                stackTop = top;
                objectStack[top - 1] = objectStack[11];
                stackTop = top + 1;
                intStack[top] = 1;
                return 0;
            }
            case 58:
                intStack[stackTop++] = 123;
                return 0;
            case 59: {
                int top = stackTop;
                stackTop = top + 1;
                // Pushes two int zeros.
                intStack[top] = 0;
                stackTop = top + 2;
                intStack[top + 1] = 0;
                return 0;
            }
            case 60:
                longStack[stackTop++] = longInput;
                return 0;
            case 61: {
                // Pushes 0L and compares the long below it with it, giving the sign -1, 0 or 1.
                // That sign is then added into the int two slots down. Depth falls by one. For
                // example, int 5 under long -7 becomes 4.
                int top = stackTop;
                stackTop = top + 1;
                longStack[top] = 0L;
                stackTop = top;
                long left = longStack[top - 1];
                long right = longStack[top];
                intStack[top - 1] = left < right ? -1 : left == right ? 0 : 1;
                stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] + intStack[top - 1];
                return 0;
            }
            case 62: {
                // Adds the two top ints, then writes 2 into the freed slot. Depth is unchanged.
                int top = stackTop;
                stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] + intStack[top - 1];
                stackTop = top;
                intStack[top - 1] = 2;
                return 0;
            }
            case 63: {
                // Shifts the top int right by 16 and adds it into the int below, popping one. For
                // example, [1, 196608] gives 1 + 3 = 4.
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 16;
                stackTop = top;
                intStack[top - 1] = intStack[top - 1] >> intStack[top];
                stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] + intStack[top - 1];
                return 0;
            }
            case 64: {
                // Pushes register 11 and then int 1.
                int top = stackTop;
                stackTop = top + 1;
                objectStack[top] = objectStack[11];
                stackTop = top + 2;
                intStack[top + 1] = 1;
                return 0;
            }
            case 65: {
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 122;
                stackTop = top + 2;
                intStack[top + 1] = 0;
                return 0;
            }
            // Subtracts top from second, then writes 13 into the freed slot. Depth is unchanged.
            case 66: {
                int top = stackTop;
                stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] - intStack[top - 1];
                stackTop = top;
                intStack[top - 1] = 13;
                return 0;
            }
            case 67:
                // Long counterpart of case 14, reading the popped block at basePointer.
                longResult = longStack[basePointer++];
                return 0;
            case 68:
                longStack[stackTop++] = 0L;
                return 0;
            case 69: {
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 4;
                stackTop = top + 2;
                intStack[top + 1] = 0;
                return 0;
            }
            case 70: {
                // Pops an object and sets result to 1 when it was non-null, else 0.
                int index = stackTop - 1;
                stackTop = index;
                Object value = objectStack[index];
                objectStack[index] = null;
                result = value == null ? 0 : 1;
                return 0;
            }
            case 71: {
                // Pops the top object into register slot 12.
                int index = stackTop - 1;
                stackTop = index;
                Object value = objectStack[index];
                objectStack[index] = null;
                objectStack[12] = value;
                return 0;
            }
            case 72:
                objectStack[stackTop++] = objectStack[11];
                return 0;
            // Pushes int 125 and then long 0L in adjacent slots.
            case 73: {
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 125;
                stackTop = top + 2;
                longStack[top + 1] = 0L;
                return 0;
            }
            case 74: {
                int top = stackTop;
                stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] - intStack[top - 1];
                stackTop = top;
                intStack[top - 1] = 12;
                return 0;
            }
            case 75:
                intStack[stackTop++] = 24;
                return 0;
            case 76: {
                // Computes third - (second >> top), popping two. For example, [10, 16, 2] gives 10
                // - 4 = 6.
                int top = stackTop;
                stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] >> intStack[top - 1];
                stackTop = top - 2;
                intStack[top - 3] = intStack[top - 3] - intStack[top - 2];
                return 0;
            }
            case 77:
                intStack[stackTop++] = 10;
                return 0;
            case 78:
                objectStack[stackTop++] = objectStack[12];
                return 0;
            case 79:
                objectStack[stackTop++] = objectStack[10];
                return 0;
            case 80:
                intStack[stackTop++] = 99;
                return 0;
            case 81: {
                int top = stackTop;
                stackTop = top + 1;
                objectStack[top] = objectStack[11];
                stackTop = top + 2;
                intStack[top + 1] = 0;
                return 0;
            }
            case 82:
                intStack[stackTop++] = 43;
                return 0;
            case 83:
                longStack[stackTop++] = 1L;
                return 0;
            case 84:
                intStack[stackTop++] = 26;
                return 0;
            case 85: {
                // Pushes 39 and uses it as an unsigned shift count, which Java masks to 39 & 31 =
                // 7. It then divides the int below by that shifted value and pops one. For
                // example, [100, 256] gives 256 >>> 7 = 2, and 100 / 2 = 50.
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 39;
                stackTop = top;
                intStack[top - 1] = intStack[top - 1] >>> intStack[top];
                stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] / intStack[top - 1];
                return 0;
            }
            case 86: {
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 35;
                stackTop = top + 2;
                intStack[top + 1] = 0;
                return 0;
            }
            case 87:
                intStack[stackTop++] = 113;
                return 0;
            case 88: {
                // Adds the top two ints, then drops the sum along with its slot, clearing the
                // object reference. Depth falls by two.
                int top = stackTop;
                stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] + intStack[top - 1];
                stackTop = top - 2;
                objectStack[top - 2] = null;
                return 0;
            }
            case 89: {
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 116;
                stackTop = top + 2;
                intStack[top + 1] = 0;
                return 0;
            }
            case 90: {
                // Subtracts, then writes 17 and pushes 0, so depth grows by one: [a, b] becomes
                // [a-b, 17, 0].
                int top = stackTop;
                stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] - intStack[top - 1];
                stackTop = top;
                intStack[top - 1] = 17;
                stackTop = top + 1;
                intStack[top] = 0;
                return 0;
            }
            case 91: {
                int top = stackTop;
                stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] + intStack[top - 1];
                stackTop = top;
                intStack[top - 1] = 16;
                return 0;
            }
            case 92:
                // Narrows the top int to a signed byte in place. For example, 200 becomes -56 and
                // 127 stays 127.
                intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
                return 0;
            case 93:
                intStack[stackTop++] = 103;
                return 0;
            case 94: {
                // Shifts the top int right by 16 and subtracts that from the int below, popping
                // one.
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 16;
                stackTop = top;
                intStack[top - 1] = intStack[top - 1] >> intStack[top];
                stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] - intStack[top - 1];
                return 0;
            }
            case 95:
                intStack[stackTop++] = 8;
                return 0;
            case 96: {
                // Replaces the top long with its sign compared to zero as an int (-1, 0 or 1),
                // without changing depth.
                int top = stackTop;
                stackTop = top + 1;
                longStack[top] = 0L;
                stackTop = top;
                long left = longStack[top - 1];
                long right = longStack[top];
                intStack[top - 1] = left < right ? -1 : left == right ? 0 : 1;
                return 0;
            }
            case 97:
                intStack[stackTop++] = 112;
                return 0;
            case 98: {
                int top = stackTop;
                stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] - intStack[top - 1];
                stackTop = top;
                intStack[top - 1] = 16;
                return 0;
            }
            case 99: {
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 16;
                stackTop = top;
                // Sign-preserving shift, so -65536 becomes -1 rather than 65535.
                intStack[top - 1] = intStack[top - 1] >> intStack[top];
                return 0;
            }
            case 100: {
                int top = stackTop;
                stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] + intStack[top - 1];
                stackTop = top;
                intStack[top - 1] = 9;
                return 0;
            }
            case 101:
                intStack[stackTop++] = 22;
                return 0;
            case 102: {
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 112;
                stackTop = top + 2;
                intStack[top + 1] = 0;
                return 0;
            }
            case 103: {
                int top = stackTop;
                stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] + intStack[top - 1];
                stackTop = top;
                intStack[top - 1] = 15;
                return 0;
            }
            case 104: {
                int top = stackTop;
                stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] - intStack[top - 1];
                stackTop = top;
                intStack[top - 1] = 11;
                return 0;
            }
            case 105:
                intStack[stackTop++] = 41;
                return 0;
            case 106: {
                // Adds 89 to the top int in place.
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 89;
                stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                return 0;
            }
            case 107: {
                // Duplicates the top int and reduces the copy modulo 128, so depth grows by one.
                // For example, 300 gives [300, 44], and -5 gives [-5, -5] because the remainder
                // keeps the dividend's sign.
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = intStack[top - 1];
                stackTop = top + 2;
                intStack[top + 1] = 128;
                stackTop = top + 1;
                intStack[top] %= intStack[top + 1];
                return 0;
            }
            case 108:
                intStack[stackTop++] = 31;
                return 0;
            case 109: {
                int top = stackTop;
                stackTop = top - 1;
                // Product of the top two ints, popping one. Overflow wraps around in 32-bit two's
                // complement.
                intStack[top - 2] = intStack[top - 2] * intStack[top - 1];
                return 0;
            }
            case 110: {
                // Multiplies the top int by 31 in place, then pushes register 9. Depth grows by
                // one.
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 31;
                stackTop = top;
                intStack[top - 1] = intStack[top - 1] * intStack[top];
                stackTop = top + 1;
                objectStack[top] = objectStack[9];
                return 0;
            }
            case 111: {
                // Computes (second + top) * 31, popping one. For example, [2, 3] gives 155.
                int top = stackTop;
                stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] + intStack[top - 1];
                stackTop = top;
                intStack[top - 1] = 31;
                stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] * intStack[top - 1];
                return 0;
            }
            case 112: {
                // Inverse of case 70: result is 1 only when the popped object was null.
                int index = stackTop - 1;
                stackTop = index;
                Object value = objectStack[index];
                objectStack[index] = null;
                result = value != null ? 0 : 1;
                return 0;
            }
            case 113:
                // Peeks at the top int without popping it.
                result = intStack[stackTop - 1];
                return 0;
            case 114:
                intStack[stackTop++] = 33;
                return 0;
            case 115: {
                // Replaces the top int with its remainder modulo 128, keeping its sign.
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 128;
                stackTop = top;
                intStack[top - 1] = intStack[top - 1] % intStack[top];
                return 0;
            }
            case 116: {
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 67;
                stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                return 0;
            }
            case 117: {
                int top = stackTop;
                stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] / intStack[top - 1];
                // Divides second by top and then divides that quotient by 51, popping one. For
                // example, [1020, 2] gives 510 and then 10.
                stackTop = top;
                intStack[top - 1] = 51;
                stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] / intStack[top - 1];
                return 0;
            }
            case 118: {
                // Arithmetic shift, then writes 33 into the freed slot. Depth is unchanged.
                int top = stackTop;
                stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] >> intStack[top - 1];
                stackTop = top;
                intStack[top - 1] = 33;
                return 0;
            }
            case 119: {
                int top = stackTop;
                stackTop = top - 1;
                // Unsigned shift fills with zeros, so -1 >>> 28 gives 15, whereas >> would give
                // -1.
                intStack[top - 2] = intStack[top - 2] >>> intStack[top - 1];
                return 0;
            }
            case 120: {
                // Adds 105 to the top int and duplicates the sum.
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 105;
                stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                stackTop = top + 1;
                intStack[top] = intStack[top - 1];
                return 0;
            }
            case 121:
                intStack[stackTop++] = 64;
                return 0;
            case 122:
                intStack[stackTop++] = 0;
                return 0;
            case 123:
                intStack[stackTop++] = 4;
                return 0;
            case 124:
                intStack[stackTop++] = 82;
                return 0;
            case 125: {
                // Pops two objects and sets result to 1 only when both are the same reference. Two
                // separate objects that are equal still give 0.
                int top = stackTop;
                stackTop = top - 2;
                Object left = objectStack[top - 2];
                objectStack[top - 2] = null;
                Object right = objectStack[top - 1];
                objectStack[top - 1] = null;
                result = left != right ? 0 : 1;
                return 0;
            }
            case 126:
                intStack[stackTop++] = 119;
                return 0;
            case 127: {
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 103;
                stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                return 0;
            }
            case 128: {
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 99;
                stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                return 0;
            }
            case 129:
                intStack[stackTop++] = 105;
                return 0;
            case 130: {
                // Pushes register 9 and then register 10. With the one-argument constructor,
                // register 10 is null unless case 44 has filled it.
                int top = stackTop;
                stackTop = top + 1;
                objectStack[top] = objectStack[9];
                stackTop = top + 2;
                objectStack[top + 1] = objectStack[10];
                return 0;
            }
            case 131: {
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 6;
                stackTop = top + 2;
                intStack[top + 1] = 0;
                stackTop = top + 1;
                intStack[top] /= intStack[top + 1];
                return 0;
            }
            case 132:
                intStack[stackTop++] = 95;
                return 0;
            case 133:
                intStack[stackTop++] = 1;
                return 0;
            case 134:
                intStack[stackTop++] = 68;
                return 0;
            default:
                // Returning the opcode lets a nonzero return mark an unhandled instruction. Opcode
                // 0 also lands here and returns 0, the same value handled opcodes return.
                return offset;
        }
    }

    /**
     * Loads target into register 9 and request into register 10. Sets basePointer to -1, which
     * forbids block reads until case 2 has run.
     */
    public PinJobStateCompaniondropUpdatesAfterEndedState11(final Object target, final Object request) {
        objectStack[9] = target;
        objectStack[10] = request;
        stackTop = 0;
        basePointer = -1;
    }

    /**
     * Same as the two-argument form, but leaves register 10 null.
     */
    public PinJobStateCompaniondropUpdatesAfterEndedState11(final Object target) {
        objectStack[9] = target;
        stackTop = 0;
        basePointer = -1;
    }
}
