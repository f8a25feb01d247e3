/*
 * Interprets a small stack-based instruction set one opcode at a time: a host sets the public
 * input fields, calls execute with an opcode, then reads condition or the result fields. Five
 * typed arrays of 14 slots share one stackTop index, so a push of any type claims the next slot in
 * all of them, and each opcode decides which array a slot is read from. Object slots 11, 12 and 13
 * and int slot 11 also serve as fixed registers, and the constructor seeds object slot 11 with its
 * argument. Opcode 3 marks a block of slots that opcodes 4, 9, 25 and 47 then read in order
 * through basePointer, so opcode 3 must run before them.
 */
package io.weldaria.softpos.trustsdk.common.a;

public class KeyRequestL14638 {
    /**
     * The five arrays are parallel: slot i of every array belongs to the same stack position, and
     * only the opcode that reads it knows which type is meaningful there. For example, opcode 26
     * writes int 22 into slot s and long 0 into slot s+1. Pushing with stackTop at 14, or reading
     * below slot 0, throws ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[14];
    private final long[] longStack = new long[14];
    private final float[] floatStack = new float[14];
    private final double[] doubleStack = new double[14];
    private final Object[] objectStack = new Object[14];
    /**
     * Index of the next free slot; the top value sits at stackTop - 1. Most opcodes move it by
     * exactly the number of values they push or pop, but some rearranging opcodes set it several
     * times within one case.
     */
    private int stackTop;
    /**
     * Read cursor for values released by opcode 3; it starts at -1, so any reader that runs before
     * opcode 3 indexes slot -1 and throws.
     */
    private int basePointer;
    /* Variables accessible by hosts */
    public int condition;
    /**
     * Read only by opcode 6, which pushes it as an int, and by opcode 3, which uses it as the
     * number of slots to release. The condition field above is written by opcodes 9, 12, 35, 104,
     * 112, 115, 138 and 182; several of them store 0 or 1, while 9, 104 and 115 copy a raw int.
     */
    public int operand;
    /**
     * longResult is filled only by opcode 25, floatResult by opcode 47, and result by opcodes 4
     * and 15, so a host reads the field that matches the opcode it just ran.
     */
    public long longResult;
    public float floatResult;
    public double doubleResult;
    public Object result;
    /**
     * Pushed by opcode 2, and placed in slot 0 by opcode 116 after it resets the object stack.
     */
    public Object objectInput;

    /**
     * Each of these three inputs is pushed by exactly one opcode: longInput by 41, floatInput by
     * 48 and doubleInput by 27.
     */
    public long longInput;
    public float floatInput;
    public double doubleInput;

    /* Runs a single opcode; returns 0 when it was handled, otherwise the opcode itself */
    public int execute(int opcode) {
        // No opcode checks bounds, types or divisors itself; ArrayIndexOutOfBounds, ClassCast,
        // ArrayStore and Arithmetic exceptions propagate to the caller, possibly after stackTop
        // has already been changed.
        switch (opcode) {
            case 1: {
                // Object slot 11 is the register filled by the constructor and by opcode 68; this
                // pushes a copy and leaves the register intact. Slot 11 is also an ordinary stack
                // position, so a stack eleven values deep writes into it.
                final Object value = objectStack[11];
                objectStack[stackTop++] = value;
                break;
            }
            case 2: {
                // Pushes whatever the host last stored in objectInput, including null.
                objectStack[stackTop++] = objectInput;
                break;
            }
            case 3: {
                // Releases the top operand slots and points basePointer at the first of them.
                // Example: stackTop 5 and operand 2 give basePointer 3 and stackTop 3, so later
                // readers take slot 3 and then slot 4. The released values stay in the arrays
                // until overwritten by new pushes.
                basePointer = stackTop - operand;
                stackTop = basePointer;
                break;
            }
            case 4: {
                // Reads the next released object, clears that slot so the stack no longer
                // references it, and advances basePointer for the following reader.
                final Object value = objectStack[basePointer];
                objectStack[basePointer++] = null;
                result = value;
                break;
            }
            case 5: {
                objectStack[stackTop++] = null;
                break;
            }
            case 6: {
                // Pushes the host-supplied operand as an int, so the host must set operand before
                // this call.
                intStack[stackTop++] = operand;
                break;
            }
            case 7: {
                intStack[stackTop++] = 127;
                break;
            }
            case 8: {
                intStack[stackTop++] = 16;
                break;
            }
            case 9: {
                // Copies the next released int into condition without clearing it; opcodes 25 and
                // 47 read the long and float arrays the same way.
                condition = intStack[basePointer++];
                break;
            }
            case 10: {
                // Pops c and b and replaces a with a + (b >> c). Example: a 10, b 96, c 4 gives 96
                // >> 4 = 6 and a result of 16. The shift is arithmetic and Java uses only the low
                // five bits of c.
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            }
            case 11: {
                final Object value = objectStack[stackTop - 1];
                objectStack[stackTop++] = value;
                break;
            }
            case 12: {
                // Pops an object, clears its slot, and sets condition to 1 when it was non-null
                // and to 0 for null; opcode 138 stores the reverse.
                --stackTop;
                final Object value = objectStack[stackTop];
                objectStack[stackTop] = null;
                condition = value == null ? 0 : 1;
                break;
            }
            case 13: {
                // Swaps the top two objects, reading both before writing so that neither is lost.
                final Object upper = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                final Object lower = objectStack[stackTop - 2];
                objectStack[stackTop - 2] = null;
                objectStack[stackTop - 1] = lower;
                objectStack[stackTop - 2] = upper;
                break;
            }
            case 14: {
                --stackTop;
                objectStack[stackTop] = null;
                break;
            }
            case 15: {
                // Hands the top object to result and clears the slot, but stackTop is not lowered,
                // so the emptied slot still counts as occupied.
                final Object value = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                result = value;
                break;
            }
            case 16: {
                intStack[stackTop++] = 1;
                break;
            }
            case 17: {
                // Starting from objects A B, the first exchange produces B A B across three slots,
                // the second swaps the top pair to B B A, and stackTop then moves two past the old
                // top with int 0 in the last slot. The net effect is A B to B B A, 0.
                final int top = stackTop;
                stackTop = top + 1;
                final Object upper = objectStack[top - 1];
                objectStack[top - 1] = null;
                objectStack[top] = upper;
                final Object lower = objectStack[top - 2];
                objectStack[top - 2] = null;
                objectStack[top - 1] = lower;
                objectStack[top - 2] = upper;
                final Object pushed = objectStack[top];
                objectStack[top] = null;
                final Object below = objectStack[top - 1];
                objectStack[top - 1] = null;
                objectStack[top] = below;
                objectStack[top - 1] = pushed;
                stackTop = top + 2;
                intStack[top + 1] = 0;
                break;
            }
            case 18: {
                // Moves the object from slot s-2 up to s-1 and the int from s-1 down to s-2, so an
                // object beneath an int becomes an int beneath an object without changing
                // stackTop.
                final Object value = objectStack[stackTop - 2];
                objectStack[stackTop - 2] = null;
                objectStack[stackTop - 1] = value;
                intStack[stackTop - 2] = intStack[stackTop - 1];
                break;
            }
            case 19: {
                // Array store: slot top-3 holds an Object[], top-2 the int index and top-1 the
                // value. After the store an int 0 is left in slot top-3, so three values become
                // one. If the cast or store throws, stackTop has already dropped by three and the
                // array slot has been cleared.
                final int top = stackTop;
                stackTop = top - 3;
                final Object target = objectStack[top - 3];
                objectStack[top - 3] = null;
                final Object[] array = (Object[]) target;
                final int index = intStack[top - 2];
                final Object value = objectStack[top - 1];
                objectStack[top - 1] = null;
                array[index] = value;
                stackTop = top - 2;
                intStack[top - 3] = 0;
                break;
            }
            case 20: {
                intStack[stackTop++] = 17019;
                break;
            }
            case 21: {
                intStack[stackTop++] = 16;
                // Pushes 16 and then applies the opcode 10 sequence, so a b becomes a + (b >> 16).
                // Example: a 1 and b 196608 give 196608 >> 16 = 3 and a result of 4.
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            }
            case 22: {
                // Keeps the low 16 bits as an unsigned value: -1 becomes 65535 and 70000 becomes
                // 4464.
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                break;
            }
            case 23: {
                intStack[stackTop++] = 22;
                break;
            }
            case 24: {
                intStack[stackTop++] = 8;
                --stackTop;
                // Leaves a - (b >> 8) in place of a and b. Example: a 10 and b 512 give 2 and a
                // result of 8. Opcodes 37, 77, 142 and 163 do the same with other shift amounts or
                // with addition.
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                break;
            }
            case 25: {
                longResult = longStack[basePointer++];
                break;
            }
            case 26: {
                // Occupies two slots: the int goes into slot s and the long into slot s+1, as the
                // shared index advances once per push.
                intStack[stackTop++] = 22;
                longStack[stackTop++] = 0;
                break;
            }
            case 27: {
                doubleStack[stackTop++] = doubleInput;
                break;
            }
            case 28: {
                // Subtracts the top int from the one below it, then pushes 0 on top of the
                // difference.
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                intStack[stackTop++] = 0;
                break;
            }
            case 29: {
                doubleStack[stackTop++] = 0;
                break;
            }
            case 30: {
                --stackTop;
                // Compares two doubles as 1 for greater, 0 for equal and -1 otherwise, so a NaN on
                // either side yields -1. The char cast then turns -1 into 65535, leaving 0, 1 or
                // 65535.
                intStack[stackTop - 1] = doubleStack[stackTop - 1] > doubleStack[stackTop] ? 1 : doubleStack[stackTop - 1] == doubleStack[stackTop] ? 0 : -1;
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                break;
            }
            case 31: {
                intStack[stackTop++] = 13;
                break;
            }
            case 32: {
                intStack[stackTop++] = 0;
                break;
            }
            case 33: {
                // Same array store as opcode 19, but nothing is left behind: stackTop drops by
                // three.
                final int top = stackTop;
                stackTop = top - 3;
                final Object target = objectStack[top - 3];
                objectStack[top - 3] = null;
                final Object[] array = (Object[]) target;
                final int index = intStack[top - 2];
                final Object value = objectStack[top - 1];
                objectStack[top - 1] = null;
                array[index] = value;
                break;
            }
            case 34: {
                // Copies the top object under the two below it, then drops the extra top copy, so
                // A B C becomes C A B with stackTop unchanged.
                final int top = stackTop;
                stackTop = top + 1;
                final Object upper = objectStack[top - 1];
                objectStack[top - 1] = null;
                objectStack[top] = upper;
                final Object middle = objectStack[top - 2];
                objectStack[top - 2] = null;
                objectStack[top - 1] = middle;
                final Object lower = objectStack[top - 3];
                objectStack[top - 3] = null;
                objectStack[top - 2] = lower;
                objectStack[top - 3] = upper;
                stackTop = top;
                objectStack[top] = null;
                break;
            }
            case 35: {
                --stackTop;
                // Pops an int and sets condition to 1 for any nonzero value; opcode 112 stores the
                // reverse.
                condition = intStack[stackTop] == 0 ? 0 : 1;
                break;
            }
            case 36: {
                objectStack[stackTop++] = null;
                objectStack[stackTop++] = null;
                intStack[stackTop++] = 127;
                break;
            }
            case 37: {
                intStack[stackTop++] = 22;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                break;
            }
            case 38: {
                intStack[stackTop++] = 17019;
                intStack[stackTop++] = 0;
                break;
            }
            case 39: {
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                break;
            }
            case 40: {
                intStack[stackTop++] = 23;
                intStack[stackTop++] = 0;
                break;
            }
            case 41: {
                longStack[stackTop++] = longInput;
                break;
            }
            case 42: {
                longStack[stackTop++] = 0;
                break;
            }
            case 43: {
                --stackTop;
                // Long comparison: -1 when the lower value is smaller, 0 when equal, 1 when
                // larger; both long slots are consumed and the int lands in the lower slot.
                intStack[stackTop - 1] = longStack[stackTop - 1] < longStack[stackTop] ? -1 : longStack[stackTop - 1] == longStack[stackTop] ? 0 : 1;
                break;
            }
            case 44: {
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            }
            case 45: {
                intStack[stackTop++] = 127;
                intStack[stackTop++] = 0;
                break;
            }
            case 46: {
                floatStack[stackTop++] = 0;
                break;
            }
            case 47: {
                floatResult = floatStack[basePointer++];
                break;
            }
            case 48: {
                floatStack[stackTop++] = floatInput;
                break;
            }
            case 49: {
                // Compares the top float with 0 and adds the result to the int below. Example: int
                // 5 and float -2.5 give -1 and a sum of 4; a NaN float also counts as -1.
                floatStack[stackTop++] = 0;
                --stackTop;
                intStack[stackTop - 1] = floatStack[stackTop - 1] > floatStack[stackTop] ? 1 : floatStack[stackTop - 1] == floatStack[stackTop] ? 0 : -1;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            }
            case 50: {
                objectStack[stackTop++] = null;
                objectStack[stackTop++] = null;
                break;
            }
            case 51: {
                intStack[stackTop++] = 126;
                break;
            }
            case 52: {
                --stackTop;
                // Shifts and then keeps the low 16 bits as a signed value. Example: 131072 >> 1 is
                // 65536, which the short cast turns into 0.
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                intStack[stackTop - 1] = (short) intStack[stackTop - 1];
                break;
            }
            case 53: {
                intStack[stackTop++] = -87;
                break;
            }
            case 54: {
                intStack[stackTop++] = 48;
                break;
            }
            case 55: {
                intStack[stackTop++] = 95;
                break;
            }
            case 56: {
                // Keeps the low 8 bits as a signed value, so 200 becomes -56 and 255 becomes -1.
                intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
                break;
            }
            case 57: {
                intStack[stackTop++] = 2;
                break;
            }
            case 58: {
                // Copies the top object beneath the one under it: A B becomes B A B, and stackTop
                // grows by one.
                final int top = stackTop;
                stackTop = top + 1;
                final Object upper = objectStack[top - 1];
                objectStack[top - 1] = null;
                objectStack[top] = upper;
                final Object lower = objectStack[top - 2];
                objectStack[top - 2] = null;
                objectStack[top - 1] = lower;
                objectStack[top - 2] = upper;
                break;
            }
            case 59: {
                final int top = stackTop;
                // Swaps the top two objects, then inserts int 1 between them: A B becomes B, 1, A.
                // Opcode 136 is the same with 0.
                final Object upper = objectStack[top - 1];
                objectStack[top - 1] = null;
                final Object lower = objectStack[top - 2];
                objectStack[top - 2] = null;
                objectStack[top - 1] = lower;
                objectStack[top - 2] = upper;
                stackTop = top + 1;
                intStack[top] = 1;
                final Object moved = objectStack[top - 1];
                objectStack[top - 1] = null;
                objectStack[top] = moved;
                intStack[top - 1] = intStack[top];
                break;
            }
            case 60: {
                final int top = stackTop;
                // Performs the opcode 19 store, then rearranges the two objects that sat below the
                // array. With X and Y there, the result is Y Y X in the three slots from top-5,
                // and stackTop ends at top-2.
                stackTop = top - 3;
                final Object target = objectStack[top - 3];
                objectStack[top - 3] = null;
                final Object[] array = (Object[]) target;
                final int index = intStack[top - 2];
                final Object value = objectStack[top - 1];
                objectStack[top - 1] = null;
                array[index] = value;
                stackTop = top - 2;
                final Object deeper = objectStack[top - 4];
                objectStack[top - 4] = null;
                objectStack[top - 3] = deeper;
                final Object deepest = objectStack[top - 5];
                objectStack[top - 5] = null;
                objectStack[top - 4] = deepest;
                objectStack[top - 5] = deeper;
                final Object upper = objectStack[top - 3];
                objectStack[top - 3] = null;
                final Object lower = objectStack[top - 4];
                objectStack[top - 4] = null;
                objectStack[top - 3] = lower;
                objectStack[top - 4] = upper;
                break;
            }
            case 61: {
                --stackTop;
                // Arithmetic right shift in which only the low five bits of the count are used; a
                // count of 33 shifts by 1 and a count of 32 leaves the value unchanged.
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                break;
            }
            case 62: {
                intStack[stackTop++] = 35;
                break;
            }
            case 63: {
                intStack[stackTop++] = 22;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                break;
            }
            case 64: {
                intStack[stackTop++] = 11;
                break;
            }
            case 65: {
                intStack[stackTop++] = 0;
                intStack[stackTop++] = 0;
                break;
            }
            case 66: {
                // Duplicates the top object and then pushes int 1, so stackTop grows by two.
                final Object value = objectStack[stackTop - 1];
                objectStack[stackTop++] = value;
                intStack[stackTop++] = 1;
                break;
            }
            case 67: {
                // Swaps the top two objects and pushes a null above them.
                final Object upper = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                final Object lower = objectStack[stackTop - 2];
                objectStack[stackTop - 2] = null;
                objectStack[stackTop - 1] = lower;
                objectStack[stackTop - 2] = upper;
                objectStack[stackTop++] = null;
                break;
            }
            case 68: {
                --stackTop;
                // Pops into register slot 11, replacing the value the constructor stored there.
                final Object value = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[11] = value;
                break;
            }
            case 69: {
                intStack[stackTop++] = 32;
                break;
            }
            case 70: {
                --stackTop;
                // Pops into register slot 12 and leaves int 0 in the freed position, so the depth
                // stays the same.
                final Object value = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[12] = value;
                intStack[stackTop++] = 0;
                break;
            }
            case 71: {
                longStack[stackTop++] = 0;
                --stackTop;
                // Compares the top long with 0, giving -1, 0 or 1 as an int in the slot below;
                // opcodes 73 and 167 then add or subtract that result from the next int.
                intStack[stackTop - 1] = longStack[stackTop - 1] < longStack[stackTop] ? -1 : longStack[stackTop - 1] == longStack[stackTop] ? 0 : 1;
                break;
            }
            case 72: {
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                // Subtracts the top int from the one below it, then pushes -1.
                intStack[stackTop++] = -1;
                break;
            }
            case 73: {
                longStack[stackTop++] = 0;
                --stackTop;
                intStack[stackTop - 1] = longStack[stackTop - 1] < longStack[stackTop] ? -1 : longStack[stackTop - 1] == longStack[stackTop] ? 0 : 1;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            }
            case 74: {
                intStack[stackTop - 1] = (short) intStack[stackTop - 1];
                break;
            }
            case 75: {
                intStack[stackTop++] = -88;
                break;
            }
            case 76: {
                intStack[stackTop++] = 16;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                break;
            }
            case 77: {
                intStack[stackTop++] = 22;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            }
            case 78: {
                intStack[stackTop++] = 40;
                break;
            }
            case 79: {
                --stackTop;
                // Float comparison: 1 for greater, 0 for equal, -1 otherwise, so a NaN gives -1.
                intStack[stackTop - 1] = floatStack[stackTop - 1] > floatStack[stackTop] ? 1 : floatStack[stackTop - 1] == floatStack[stackTop] ? 0 : -1;
                break;
            }
            case 80: {
                final int top = stackTop;
                // Performs the opcode 19 store, then leaves register 12's object in slot top-3 and
                // int 1 in slot top-2, turning three values into two.
                stackTop = top - 3;
                final Object target = objectStack[top - 3];
                objectStack[top - 3] = null;
                final Object[] array = (Object[]) target;
                final int index = intStack[top - 2];
                final Object value = objectStack[top - 1];
                objectStack[top - 1] = null;
                array[index] = value;
                stackTop = top - 2;
                objectStack[top - 3] = objectStack[12];
                stackTop = top - 1;
                intStack[top - 2] = 1;
                break;
            }
            case 81: {
                --stackTop;
                // Pops c and b and leaves a - (b >> c). Example: a 20, b 64 and c 3 give 8 and a
                // result of 12.
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                break;
            }
            case 82: {
                floatStack[stackTop++] = 0;
                --stackTop;
                intStack[stackTop - 1] = floatStack[stackTop - 1] > floatStack[stackTop] ? 1 : floatStack[stackTop - 1] == floatStack[stackTop] ? 0 : -1;
                break;
            }
            case 83: {
                intStack[stackTop++] = 39;
                intStack[stackTop++] = 0;
                break;
            }
            case 84: {
                final int top = stackTop;
                stackTop = top - 3;
                // Performs the opcode 19 store, then places register 12's object where the array
                // was, so three values become that one object.
                final Object target = objectStack[top - 3];
                objectStack[top - 3] = null;
                final Object[] array = (Object[]) target;
                final int index = intStack[top - 2];
                final Object value = objectStack[top - 1];
                objectStack[top - 1] = null;
                array[index] = value;
                stackTop = top - 2;
                objectStack[top - 3] = objectStack[12];
                break;
            }
            case 85: {
                final Object value = objectStack[stackTop - 1];
                // Duplicates the top and pops the copy into register 12, which copies the top
                // object into the register without removing it; opcode 127 does the same and then
                // pushes null.
                objectStack[stackTop++] = value;
                --stackTop;
                final Object popped = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[12] = popped;
                break;
            }
            case 86: {
                objectStack[stackTop++] = null;
                intStack[stackTop++] = 127;
                intStack[stackTop++] = 0;
                break;
            }
            case 87: {
                final Object value = objectStack[12];
                objectStack[stackTop++] = value;
                break;
            }
            case 88: {
                --stackTop;
                final Object value = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[12] = value;
                break;
            }
            case 89: {
                final Object upper = objectStack[stackTop - 1];
                // Swaps the top two objects and pops the new top, which removes the object that
                // sat under the top: A B becomes B.
                objectStack[stackTop - 1] = null;
                final Object lower = objectStack[stackTop - 2];
                objectStack[stackTop - 2] = null;
                objectStack[stackTop - 1] = lower;
                objectStack[stackTop - 2] = upper;
                --stackTop;
                objectStack[stackTop] = null;
                break;
            }
            case 90: {
                final int top = stackTop;
                stackTop = top + 1;
                // Same rearrangement as opcode 17 without the final int: A B becomes B B A, and
                // stackTop grows by one.
                final Object upper = objectStack[top - 1];
                objectStack[top - 1] = null;
                objectStack[top] = upper;
                final Object lower = objectStack[top - 2];
                objectStack[top - 2] = null;
                objectStack[top - 1] = lower;
                objectStack[top - 2] = upper;
                final Object pushed = objectStack[top];
                objectStack[top] = null;
                final Object below = objectStack[top - 1];
                objectStack[top - 1] = null;
                objectStack[top] = below;
                objectStack[top - 1] = pushed;
                break;
            }
            case 91: {
                final int top = stackTop;
                // First applies the opcode 18 exchange, so the operands are expected as array,
                // value object, int index. The store then runs and a null object is left in slot
                // top-3.
                final Object moved = objectStack[top - 2];
                objectStack[top - 2] = null;
                objectStack[top - 1] = moved;
                intStack[top - 2] = intStack[top - 1];
                stackTop = top - 3;
                final Object target = objectStack[top - 3];
                objectStack[top - 3] = null;
                final Object[] array = (Object[]) target;
                final int index = intStack[top - 2];
                final Object value = objectStack[top - 1];
                objectStack[top - 1] = null;
                array[index] = value;
                stackTop = top - 2;
                objectStack[top - 3] = null;
                break;
            }
            case 92: {
                intStack[stackTop++] = 46;
                break;
            }
            case 93: {
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                intStack[stackTop++] = 29160;
                break;
            }
            case 94: {
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                // Subtracts, then keeps the low 16 bits unsigned. Example: 3 - 5 is -2, which
                // becomes 65534.
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                break;
            }
            case 95: {
                intStack[stackTop++] = 10;
                break;
            }
            case 96: {
                intStack[stackTop++] = 56;
                break;
            }
            case 97: {
                doubleStack[stackTop++] = 0;
                --stackTop;
                intStack[stackTop - 1] = doubleStack[stackTop - 1] > doubleStack[stackTop] ? 1 : doubleStack[stackTop - 1] == doubleStack[stackTop] ? 0 : -1;
                break;
            }
            case 98: {
                intStack[stackTop++] = 15;
                intStack[stackTop++] = 0;
                break;
            }
            case 99: {
                objectStack[stackTop++] = null;
                objectStack[stackTop++] = null;
                intStack[stackTop++] = 128;
                break;
            }
            case 100: {
                // Pops and clears the top object. The 34 goes into the freed int slot, which no
                // longer counts, and is copied into int register 11, so the lasting effect is that
                // register 11 holds 34.
                --stackTop;
                objectStack[stackTop] = null;
                intStack[stackTop] = 34;
                intStack[11] = intStack[stackTop];
                break;
            }
            case 101: {
                --stackTop;
                objectStack[stackTop] = null;
                intStack[stackTop++] = 2;
                break;
            }
            case 102: {
                --stackTop;
                // Int slot 11 serves as a separate register, read back by opcode 103; it shares
                // its index with stack slot 11, so a stack that deep overlaps it.
                intStack[11] = intStack[stackTop];
                break;
            }
            case 103: {
                intStack[stackTop++] = intStack[11];
                break;
            }
            case 104: {
                // Copies the top int into condition without popping it, unlike opcode 115.
                condition = intStack[stackTop - 1];
                break;
            }
            case 105: {
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                break;
            }
            case 106: {
                --stackTop;
                // Java remainder keeps the sign of the dividend: -7 % 3 is -1. A zero divisor
                // throws ArithmeticException after stackTop has already been lowered.
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;
            }
            case 107: {
                intStack[stackTop++] = 2;
                --stackTop;
                // Remainder by 2: 7 gives 1, and -7 gives -1 rather than 1.
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;
            }
            case 108: {
                // Adds 119 to the top int and then duplicates the sum. Example: 10 becomes 129,
                // 129. Opcodes 175, 177, 195 and 203 do the same with other addends.
                intStack[stackTop++] = 119;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            }
            case 109: {
                intStack[stackTop++] = 128;
                --stackTop;
                // Remainder by 128: 300 gives 44, and -1 stays -1 because the sign follows the
                // dividend.
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;
            }
            case 110: {
                intStack[stackTop++] = 113;
                break;
            }
            case 111: {
                // Keeps x and pushes x % 128 above it, using the slot above the new top as scratch
                // for the divisor. Example: 300 becomes 300, 44.
                intStack[stackTop] = intStack[stackTop - 1];
                intStack[stackTop + 1] = 128;
                intStack[stackTop] %= intStack[stackTop + 1];
                stackTop++;
                break;
            }
            case 112: {
                --stackTop;
                // Pops an int and sets condition to 1 only when it is zero.
                condition = intStack[stackTop] != 0 ? 0 : 1;
                break;
            }
            case 113: {
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            }
            case 114: {
                intStack[stackTop++] = 128;
                break;
            }
            case 115: {
                // Pops the top int straight into condition, without reducing it to 0 or 1.
                condition = intStack[--stackTop];
                break;
            }
            case 116: {
                // Clears every object slot below stackTop, then makes objectInput the only value
                // on the stack. Object slots at or above the old stackTop, such as registers 11 to
                // 13 on a short stack, are not cleared, and the primitive arrays are left as they
                // were.
                for (int i = stackTop - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                stackTop = 1;
                objectStack[0] = objectInput;
                break;
            }
            case 117: {
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop++] = -1;
                break;
            }
            case 118: {
                --stackTop;
                // Adds, keeps the low 16 bits signed, then pushes -88. Example: 32767 + 1 becomes
                // -32768.
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop - 1] = (short) intStack[stackTop - 1];
                intStack[stackTop++] = -88;
                break;
            }
            case 119: {
                intStack[stackTop++] = 96;
                break;
            }
            case 120: {
                intStack[stackTop++] = 8;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                intStack[stackTop++] = 17020;
                break;
            }
            case 121: {
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                // Adds and keeps the low 16 bits unsigned, so 65535 + 2 becomes 1.
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                break;
            }
            case 122: {
                --stackTop;
                // Compares the top two doubles, giving 1, 0 or -1 with NaN counting as -1, and
                // subtracts the result from the int below them.
                intStack[stackTop - 1] = doubleStack[stackTop - 1] > doubleStack[stackTop] ? 1 : doubleStack[stackTop - 1] == doubleStack[stackTop] ? 0 : -1;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                break;
            }
            case 123: {
                intStack[stackTop++] = 35;
                intStack[stackTop++] = 0;
                break;
            }
            case 124: {
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop++] = 0;
                break;
            }
            case 125: {
                intStack[stackTop++] = 12;
                break;
            }
            case 126: {
                final int top = stackTop;
                stackTop = top + 1;
                // Puts a null beneath the top object: A becomes null A.
                objectStack[top] = null;
                final Object pushed = objectStack[top];
                objectStack[top] = null;
                final Object below = objectStack[top - 1];
                objectStack[top - 1] = null;
                objectStack[top] = below;
                objectStack[top - 1] = pushed;
                break;
            }
            case 127: {
                final Object value = objectStack[stackTop - 1];
                objectStack[stackTop++] = value;
                --stackTop;
                final Object popped = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[12] = popped;
                objectStack[stackTop++] = null;
                break;
            }
            case 128: {
                // Inserts int 0 beneath the top object: X becomes 0, X, with stackTop one higher.
                final int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 0;
                final Object moved = objectStack[top - 1];
                objectStack[top - 1] = null;
                objectStack[top] = moved;
                intStack[top - 1] = intStack[top];
                break;
            }
            case 129: {
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                intStack[stackTop++] = 22;
                break;
            }
            case 130: {
                floatStack[stackTop++] = 0;
                --stackTop;
                intStack[stackTop - 1] = floatStack[stackTop - 1] > floatStack[stackTop] ? 1 : floatStack[stackTop - 1] == floatStack[stackTop] ? 0 : -1;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                break;
            }
            case 131: {
                intStack[stackTop++] = 72;
                break;
            }
            case 132: {
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                intStack[stackTop++] = 4;
                // After the char cast, pushes two more ints, so stackTop grows by two.
                intStack[stackTop++] = 0;
                break;
            }
            case 133: {
                final int top = stackTop;
                stackTop = top + 1;
                // Copies the top object beneath the two below it: A B C becomes C A B C.
                final Object upper = objectStack[top - 1];
                objectStack[top - 1] = null;
                objectStack[top] = upper;
                final Object middle = objectStack[top - 2];
                objectStack[top - 2] = null;
                objectStack[top - 1] = middle;
                final Object lower = objectStack[top - 3];
                objectStack[top - 3] = null;
                objectStack[top - 2] = lower;
                objectStack[top - 3] = upper;
                break;
            }
            case 134: {
                // Pushes register 12, then register 11, then null: three new slots.
                final Object first = objectStack[12];
                objectStack[stackTop++] = first;
                final Object second = objectStack[11];
                objectStack[stackTop++] = second;
                objectStack[stackTop++] = null;
                break;
            }
            case 135: {
                final int top = stackTop;
                // Uses the opcode 91 operand order (array, value, index) for the store, then
                // rearranges the two objects that sat below the array: X Y becomes Y X Y from slot
                // top-5.
                final Object moved = objectStack[top - 2];
                objectStack[top - 2] = null;
                objectStack[top - 1] = moved;
                intStack[top - 2] = intStack[top - 1];
                stackTop = top - 3;
                final Object target = objectStack[top - 3];
                objectStack[top - 3] = null;
                final Object[] array = (Object[]) target;
                final int index = intStack[top - 2];
                final Object value = objectStack[top - 1];
                objectStack[top - 1] = null;
                array[index] = value;
                stackTop = top - 2;
                final Object deeper = objectStack[top - 4];
                objectStack[top - 4] = null;
                objectStack[top - 3] = deeper;
                final Object deepest = objectStack[top - 5];
                objectStack[top - 5] = null;
                objectStack[top - 4] = deepest;
                objectStack[top - 5] = deeper;
                break;
            }
            case 136: {
                final int top = stackTop;
                // Swaps the top two objects, then inserts int 0 between them: A B becomes B, 0, A.
                final Object upper = objectStack[top - 1];
                objectStack[top - 1] = null;
                final Object lower = objectStack[top - 2];
                objectStack[top - 2] = null;
                objectStack[top - 1] = lower;
                objectStack[top - 2] = upper;
                stackTop = top + 1;
                intStack[top] = 0;
                final Object moved = objectStack[top - 1];
                objectStack[top - 1] = null;
                objectStack[top] = moved;
                intStack[top - 1] = intStack[top];
                break;
            }
            case 137: {
                --stackTop;
                // Float comparison as in opcode 79, followed by a push of 17019.
                intStack[stackTop - 1] = floatStack[stackTop - 1] > floatStack[stackTop] ? 1 : floatStack[stackTop - 1] == floatStack[stackTop] ? 0 : -1;
                intStack[stackTop++] = 17019;
                break;
            }
            case 138: {
                --stackTop;
                // Pops an object and sets condition to 1 only for null.
                final Object value = objectStack[stackTop];
                objectStack[stackTop] = null;
                condition = value != null ? 0 : 1;
                break;
            }
            case 139: {
                intStack[stackTop++] = 20;
                break;
            }
            case 140: {
                --stackTop;
                // Adds, then shifts the sum right by 6. Example: 100 + 92 is 192, and 192 >> 6 is
                // 3.
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop++] = 6;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                break;
            }
            case 141: {
                intStack[stackTop - 1] = (short) intStack[stackTop - 1];
                intStack[stackTop++] = -88;
                break;
            }
            case 142: {
                intStack[stackTop++] = 8;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            }
            case 143: {
                // Same steps as opcode 17 but leaves int 1 on top: A B becomes B B A, 1.
                final int top = stackTop;
                stackTop = top + 1;
                final Object upper = objectStack[top - 1];
                objectStack[top - 1] = null;
                objectStack[top] = upper;
                final Object lower = objectStack[top - 2];
                objectStack[top - 2] = null;
                objectStack[top - 1] = lower;
                objectStack[top - 2] = upper;
                final Object pushed = objectStack[top];
                objectStack[top] = null;
                final Object below = objectStack[top - 1];
                objectStack[top - 1] = null;
                objectStack[top] = below;
                objectStack[top - 1] = pushed;
                stackTop = top + 2;
                intStack[top + 1] = 1;
                break;
            }
            case 144: {
                final int top = stackTop;
                // Same exchange and store as opcode 91, but stackTop ends three below the old top
                // with nothing left behind.
                final Object moved = objectStack[top - 2];
                objectStack[top - 2] = null;
                objectStack[top - 1] = moved;
                intStack[top - 2] = intStack[top - 1];
                stackTop = top - 3;
                final Object target = objectStack[top - 3];
                objectStack[top - 3] = null;
                final Object[] array = (Object[]) target;
                final int index = intStack[top - 2];
                final Object value = objectStack[top - 1];
                objectStack[top - 1] = null;
                array[index] = value;
                break;
            }
            case 145: {
                intStack[stackTop++] = 76;
                break;
            }
            case 146: {
                intStack[stackTop++] = 48;
                intStack[stackTop++] = 0;
                intStack[stackTop++] = 0;
                break;
            }
            case 147: {
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                intStack[stackTop++] = 24;
                break;
            }
            case 148: {
                intStack[stackTop++] = 11;
                intStack[stackTop++] = 0;
                break;
            }
            case 149: {
                floatStack[stackTop++] = 0;
                floatStack[stackTop++] = 0;
                break;
            }
            case 150: {
                // Performs the opcode 19 store, then copies the object below the array into the
                // array's slot and leaves int 1 above it: X with the three store operands becomes
                // X X 1.
                final int top = stackTop;
                stackTop = top - 3;
                final Object target = objectStack[top - 3];
                objectStack[top - 3] = null;
                final Object[] array = (Object[]) target;
                final int index = intStack[top - 2];
                final Object value = objectStack[top - 1];
                objectStack[top - 1] = null;
                array[index] = value;
                stackTop = top - 2;
                objectStack[top - 3] = objectStack[top - 4];
                stackTop = top - 1;
                intStack[top - 2] = 1;
                break;
            }
            case 151: {
                // Swaps the top two objects and puts a null beneath the new top: A B becomes B
                // null A.
                final int top = stackTop;
                final Object upper = objectStack[top - 1];
                objectStack[top - 1] = null;
                final Object lower = objectStack[top - 2];
                objectStack[top - 2] = null;
                objectStack[top - 1] = lower;
                objectStack[top - 2] = upper;
                stackTop = top + 1;
                objectStack[top] = null;
                final Object pushed = objectStack[top];
                objectStack[top] = null;
                final Object below = objectStack[top - 1];
                objectStack[top - 1] = null;
                objectStack[top] = below;
                objectStack[top - 1] = pushed;
                break;
            }
            case 152: {
                // Same store as opcode 19, but the int left in slot top-3 is 74 rather than 0.
                final int top = stackTop;
                stackTop = top - 3;
                final Object target = objectStack[top - 3];
                objectStack[top - 3] = null;
                final Object[] array = (Object[]) target;
                final int index = intStack[top - 2];
                final Object value = objectStack[top - 1];
                objectStack[top - 1] = null;
                array[index] = value;
                stackTop = top - 2;
                intStack[top - 3] = 74;
                break;
            }
            case 153: {
                intStack[stackTop++] = 48;
                intStack[stackTop++] = 0;
                break;
            }
            case 154: {
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                intStack[stackTop++] = 1;
                break;
            }
            case 155: {
                intStack[stackTop++] = 24;
                break;
            }
            case 156: {
                intStack[stackTop++] = 99;
                break;
            }
            case 157: {
                // Shifts right by 16 and keeps the low 16 bits unsigned. Example: -65536 >> 16 is
                // -1, which becomes 65535.
                intStack[stackTop++] = 16;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                break;
            }
            case 158: {
                intStack[stackTop++] = 28;
                break;
            }
            case 159: {
                --stackTop;
                // Object slot 13 is a third register, read back by opcode 161.
                final Object value = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[13] = value;
                break;
            }
            case 160: {
                // Pushes a null and pops it straight into register 13, which leaves register 13
                // null and the depth unchanged.
                objectStack[stackTop++] = null;
                --stackTop;
                final Object value = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[13] = value;
                break;
            }
            case 161: {
                final Object value = objectStack[13];
                objectStack[stackTop++] = value;
                break;
            }
            case 162: {
                intStack[stackTop++] = 16;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                intStack[stackTop - 1] = (short) intStack[stackTop - 1];
                break;
            }
            case 163: {
                intStack[stackTop++] = 24;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            }
            case 164: {
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                intStack[stackTop++] = 93;
                break;
            }
            case 165: {
                doubleStack[stackTop++] = 0;
                --stackTop;
                intStack[stackTop - 1] = doubleStack[stackTop - 1] > doubleStack[stackTop] ? 1 : doubleStack[stackTop - 1] == doubleStack[stackTop] ? 0 : -1;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            }
            case 166: {
                --stackTop;
                // Shifts, keeps the low 16 bits signed, then pushes -88; opcode 162 performs the
                // shift and cast with a fixed count of 16.
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                intStack[stackTop - 1] = (short) intStack[stackTop - 1];
                intStack[stackTop++] = -88;
                break;
            }
            case 167: {
                longStack[stackTop++] = 0;
                --stackTop;
                intStack[stackTop - 1] = longStack[stackTop - 1] < longStack[stackTop] ? -1 : longStack[stackTop - 1] == longStack[stackTop] ? 0 : 1;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                break;
            }
            case 168: {
                intStack[stackTop++] = -79;
                intStack[stackTop++] = 0;
                break;
            }
            case 169: {
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
                break;
            }
            // Handled as a no-op, so it returns 0 rather than being reported back as unknown.
            case 170:
                break;
            case 171: {
                // Computes a % b, which throws on a zero divisor, then pops that slot too and
                // clears its object, so the remainder is not kept on the stack.
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                --stackTop;
                objectStack[stackTop] = null;
                break;
            }
            case 172: {
                intStack[stackTop++] = 21;
                break;
            }
            case 173: {
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                // The index stackTop++ is evaluated before the right-hand side, so stackTop - 2
                // there names the slot holding the new sum. The sequence leaves a+b, a+b, 128.
                // Example: 3 and 4 become 7, 7, 128.
                intStack[stackTop++] = intStack[stackTop - 2];
                intStack[stackTop++] = 128;
                break;
            }
            case 174: {
                intStack[stackTop++] = 123;
                break;
            }
            case 175: {
                intStack[stackTop++] = 43;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            }
            case 176: {
                intStack[stackTop++] = 107;
                break;
            }
            case 177: {
                intStack[stackTop++] = 105;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            }
            case 178: {
                intStack[stackTop++] = 45;
                break;
            }
            case 179: {
                intStack[stackTop++] = 23;
                break;
            }
            case 180: {
                intStack[stackTop++] = 42;
                break;
            }
            case 181: {
                intStack[stackTop++] = -2;
                break;
            }
            case 182: {
                // Pops two ints and sets condition to 1 only when they are equal.
                stackTop -= 2;
                condition = intStack[stackTop] != intStack[stackTop + 1] ? 0 : 1;
                break;
            }
            case 183: {
                intStack[stackTop++] = -1;
                break;
            }
            case 184: {
                intStack[stackTop++] = -89;
                break;
            }
            case 185: {
                --stackTop;
                intStack[stackTop - 1] = longStack[stackTop - 1] < longStack[stackTop] ? -1 : longStack[stackTop - 1] == longStack[stackTop] ? 0 : 1;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            }
            case 186: {
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop++] = -30;
                break;
            }
            case 187: {
                objectStack[stackTop++] = null;
                intStack[stackTop++] = 128;
                break;
            }
            case 188: {
                --stackTop;
                intStack[stackTop - 1] = longStack[stackTop - 1] < longStack[stackTop] ? -1 : longStack[stackTop - 1] == longStack[stackTop] ? 0 : 1;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                intStack[stackTop++] = 0;
                break;
            }
            case 189: {
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                intStack[stackTop++] = -99;
                intStack[stackTop++] = 0;
                break;
            }
            case 190: {
                final Object first = objectStack[11];
                objectStack[stackTop++] = first;
                // The second read sees the slot just written, so register 11 is pushed twice.
                final Object second = objectStack[stackTop - 1];
                objectStack[stackTop++] = second;
                break;
            }
            case 191: {
                intStack[stackTop - 1] = (short) intStack[stackTop - 1];
                intStack[stackTop++] = -89;
                break;
            }
            case 192: {
                --stackTop;
                intStack[stackTop - 1] = longStack[stackTop - 1] < longStack[stackTop] ? -1 : longStack[stackTop - 1] == longStack[stackTop] ? 0 : 1;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                intStack[stackTop++] = 90;
                break;
            }
            case 193: {
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;
            }
            case 194: {
                intStack[stackTop++] = 33;
                break;
            }
            case 195: {
                intStack[stackTop++] = 45;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            }
            case 196: {
                longStack[stackTop++] = 1;
                --stackTop;
                intStack[stackTop - 1] = longStack[stackTop - 1] < longStack[stackTop] ? -1 : longStack[stackTop - 1] == longStack[stackTop] ? 0 : 1;
                --stackTop;
                // Compares the top long with 1 and multiplies the int below by the result.
                // Example: a long of 0 gives -1, so 7 becomes -7.
                intStack[stackTop - 1] = intStack[stackTop - 1] * intStack[stackTop];
                break;
            }
            case 197: {
                intStack[stackTop++] = 0;
                intStack[stackTop++] = 1;
                break;
            }
            case 198: {
                intStack[stackTop - 1] = (short) intStack[stackTop - 1];
                intStack[stackTop++] = 122;
                break;
            }
            case 199: {
                intStack[stackTop++] = 1;
                intStack[stackTop++] = 1;
                break;
            }
            case 200: {
                --stackTop;
                // Integer division truncates toward zero: -7 / 2 is -3. A zero divisor throws
                // ArithmeticException, and Integer.MIN_VALUE / -1 wraps back to Integer.MIN_VALUE.
                intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
                break;
            }
            case 201: {
                --stackTop;
                // Logical shift fills with zeros: -8 >>> 28 gives 15, while -8 >> 28 would give
                // -1.
                intStack[stackTop - 1] = intStack[stackTop - 1] >>> intStack[stackTop];
                break;
            }
            case 202: {
                intStack[stackTop++] = 107;
                intStack[stackTop++] = 1;
                break;
            }
            case 203: {
                intStack[stackTop++] = 21;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            }
            case 204: {
                intStack[stackTop++] = 3;
                break;
            }
            case 205: {
                intStack[stackTop++] = 5;
                break;
            }
            case 206: {
                intStack[stackTop++] = 75;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            }
            case 207: {
                objectStack[stackTop++] = null;
                objectStack[stackTop++] = null;
                intStack[stackTop++] = 109;
                break;
            }
            case 208: {
                intStack[stackTop++] = 29;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            }
            case 209: {
                --stackTop;
                // Pops c and b and divides a by b >>> c. Example: a 100, b 40 and c 2 give 10 and
                // a result of 10; a zero shifted divisor throws.
                intStack[stackTop - 1] = intStack[stackTop - 1] >>> intStack[stackTop];
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
                break;
            }
            case 210: {
                intStack[stackTop++] = 36;
                --stackTop;
                // Multiplies by 36 and keeps the low 16 bits signed. Example: 1000 * 36 is 36000,
                // which becomes -29536.
                intStack[stackTop - 1] = intStack[stackTop - 1] * intStack[stackTop];
                intStack[stackTop - 1] = (short) intStack[stackTop - 1];
                break;
            }
            case 211: {
                intStack[stackTop++] = 27;
                break;
            }
            case 212: {
                longStack[stackTop++] = 1;
                --stackTop;
                intStack[stackTop - 1] = longStack[stackTop - 1] < longStack[stackTop] ? -1 : longStack[stackTop - 1] == longStack[stackTop] ? 0 : 1;
                --stackTop;
                // Compares the top long with 1 and shifts the int below left by the result. A
                // comparison of -1 becomes a count of 31 after masking, so 1 turns into
                // Integer.MIN_VALUE.
                intStack[stackTop - 1] = intStack[stackTop - 1] << intStack[stackTop];
                break;
            }
            case 213: {
                longStack[stackTop++] = 1;
                break;
            }
            case 214: {
                --stackTop;
                intStack[stackTop - 1] = longStack[stackTop - 1] < longStack[stackTop] ? -1 : longStack[stackTop - 1] == longStack[stackTop] ? 0 : 1;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                intStack[stackTop++] = 62;
                break;
            }
            case 215: {
                --stackTop;
                // Shifts left and keeps the low 8 bits signed. Example: 1 << 7 is 128, which
                // becomes -128.
                intStack[stackTop - 1] = intStack[stackTop - 1] << intStack[stackTop];
                intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
                break;
            }
            case 216: {
                intStack[stackTop++] = 121;
                break;
            }
            case 217: {
                intStack[stackTop++] = 66;
                break;
            }
            case 218: {
                intStack[stackTop++] = 54;
                break;
            }
            case 219: {
                intStack[stackTop++] = 81;
                break;
            }
            case 220: {
                intStack[stackTop++] = 44;
                break;
            }
            default:
                // Unknown opcodes change no state and are handed back, so the caller can treat any
                // nonzero return as unhandled.
                return opcode;
        }
        // Only a handled opcode reaches this point; opcode 0 itself has no case and returns 0
        // through the default branch.
        return 0;
    }

    /**
     * The argument becomes object register 11, readable through opcodes 1, 134 and 190 until
     * opcode 68 replaces it.
     */
    public KeyRequestL14638(Object input) {
        this.objectStack[11] = input;
        this.stackTop = 0;
        // The -1 makes any basePointer reader fail until opcode 3 has set a real position.
        this.basePointer = -1;
    }
}
