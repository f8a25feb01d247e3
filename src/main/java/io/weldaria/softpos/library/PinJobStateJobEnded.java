/*
 * Interprets single opcodes of a small stack machine whose state lives in this object's fields and
 * arrays. Each execute call moves values on parallel int and object operand arrays that share one
 * stackTop index, and may copy a value out to accumulator or result for the caller to read. Object
 * slots 6 to 10 act as named storage: the constructors fill 6 to 8, opcodes 47, 42, 57 and 48
 * write 8, 9 and 10, and opcodes 1, 40, 44, 46, 49 and 50 push them back. The caller sets argument
 * and frameSize, then calls execute one opcode at a time; opcode 2 must run before opcodes 3 or
 * 13, because cursor starts at -1.
 */
package io.weldaria.softpos.library;

public class PinJobStateJobEnded {
    /**
     * Output of opcodes 13, 15, 24, 37 and 51; the test and compare opcodes leave exactly 0 or 1
     * here.
     */
    public int result;
    public long longRegister;
    /**
     * Written by opcodes 3 and 7, each of which also clears the object slot it took the value
     * from.
     */
    public Object accumulator;
    public float floatRegister;
    /**
     * Never assigned inside the class; opcodes 4 and 29 push it, so the caller must set it before
     * using them.
     */
    public Object argument;
    /**
     * Read only by opcodes 2 and 9; for opcode 2 it is the number of entries to drop, and it must
     * not exceed stackTop or the new index goes negative.
     */
    public int frameSize;
    public float floatRegisterTwo;
    public long scratchLong;
    public double doubleRegister;
    public double doubleRegisterTwo;
    /**
     * The int and object arrays are indexed through the same stackTop, so pushing on one side
     * leaves the other side's entry at that index untouched. Eleven slots cap the depth; any push
     * past index 10 throws ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[11];
    private final long[] longStack = new long[11];
    private final float[] floatStack = new float[11];
    private final double[] doubleStack = new double[11];
    /**
     * Slots 6 to 10 double as storage, so operand depth must stay below 6 or pushes write over the
     * stored objects.
     */
    private final Object[] objectStack = new Object[11];
    /**
     * Index of the next free slot, shared by both the int and object arrays.
     */
    private int stackTop;
    /**
     * Read position for opcodes 3 and 13, which walk upward from where opcode 2 leaves it.
     */
    private int cursor;

    public PinJobStateJobEnded(Object first, Object second, Object third) {
        Object[] objects = objectStack;
        // These three land in storage slots 6 to 8, read back later by opcodes 1, 40, 46 and 49.
        objects[6] = first;
        objects[7] = second;
        objects[8] = third;
        stackTop = 0;
        // -1 marks that no frame has been dropped yet; running opcode 3 or 13 in this state
        // indexes -1 and throws.
        cursor = -1;
    }

    public PinJobStateJobEnded(Object first) {
        // Slots 7 and 8 stay null here, so opcodes 40, 46 and 49 push null until opcode 47 fills
        // slot 8.
        objectStack[6] = first;
        stackTop = 0;
        cursor = -1;
    }

    // Runs one stack-machine instruction; returns 0 when the opcode is handled, otherwise the opcode itself.
    public int execute(int opcode) {
        switch (opcode) {
            case 1: {
                Object[] objects = objectStack;
                int top = stackTop;
                stackTop = top + 1;
                // Pushes storage slot 6 without clearing it, so it can be pushed again.
                objects[top] = objects[6];
                return 0;
            }
            case 2: {
                // Drops frameSize entries and points cursor at the lowest dropped one, so later
                // opcodes 3 and 13 read the dropped entries back in push order. With stackTop 5
                // and frameSize 2, both become 3.
                int newTop = stackTop - frameSize;
                stackTop = newTop;
                cursor = newTop;
                return 0;
            }
            case 3: {
                Object[] objects = objectStack;
                int position = cursor;
                cursor = position + 1;
                // Takes the object at cursor, nulls that slot, and advances cursor by one;
                // stackTop is not changed.
                Object value = objects[position];
                objects[position] = null;
                accumulator = value;
                return 0;
            }
            case 4: {
                Object[] objects = objectStack;
                int top = stackTop;
                stackTop = top + 1;
                objects[top] = argument;
                return 0;
            }
            case 5: {
                int[] ints = intStack;
                int top = stackTop;
                stackTop = top + 1;
                // Pushes two int 2 values in one step.
                ints[top] = 2;
                stackTop = top + 2;
                ints[top + 1] = 2;
                return 0;
            }
            case 6: {
                int top = stackTop;
                int newTop = top - 1;
                stackTop = newTop;
                int[] ints = intStack;
                // Stores second-from-top modulo top, but then lowers stackTop by two, so both
                // operands and the remainder end up above the top: with [7, 3] the remainder 1 is
                // written yet depth drops by two. A zero divisor throws ArithmeticException.
                ints[top - 2] = ints[top - 2] % ints[newTop];
                int resultSlot = top - 2;
                stackTop = resultSlot;
                objectStack[resultSlot] = null;
                return 0;
            }
            case 7: {
                Object[] objects = objectStack;
                int top = stackTop;
                // Copies the top object into accumulator and nulls its slot, but stackTop stays
                // the same, so that slot still counts as occupied.
                Object value = objects[top - 1];
                objects[top - 1] = null;
                accumulator = value;
                return 0;
            }
            case 8:
                // Accepted and reported as handled, with no change to state.
                return 0;
            case 9: {
                int[] ints = intStack;
                int top = stackTop;
                stackTop = top + 1;
                // Pushes the current frameSize as an int.
                ints[top] = frameSize;
                return 0;
            }
            case 10: {
                int[] ints = intStack;
                int top = stackTop;
                stackTop = top + 1;
                // Opcodes 10, 14, 21, 25, 26, 27, 28, 31, 35, 38, 39, 54, 56, 60, 61 and 64 each
                // push one fixed int constant and change nothing else.
                ints[top] = 19;
                return 0;
            }
            case 11: {
                int top = stackTop;
                int newTop = top - 1;
                stackTop = newTop;
                int[] ints = intStack;
                // Pops the top int and adds it into the one below: [4, 9] becomes [13].
                ints[top - 2] = ints[top - 2] + ints[newTop];
                return 0;
            }
            case 12: {
                int[] ints = intStack;
                int top = stackTop;
                stackTop = top + 1;
                // Duplicates the top int, then reduces the copy modulo 128, leaving the original
                // under it: [300] becomes [300, 44]. Java's remainder keeps the dividend's sign,
                // so [-5] becomes [-5, -5].
                ints[top] = ints[top - 1];
                stackTop = top + 2;
                ints[top + 1] = 128;
                int divisorSlot = stackTop - 1;
                stackTop = divisorSlot;
                ints[top] = ints[top] % ints[divisorSlot];
                return 0;
            }
            case 13: {
                int[] ints = intStack;
                int position = cursor;
                cursor = position + 1;
                // Loads the int at cursor into result and advances cursor, the int counterpart of
                // opcode 3.
                result = ints[position];
                return 0;
            }
            case 14: {
                int[] ints = intStack;
                int top = stackTop;
                stackTop = top + 1;
                ints[top] = 2;
                return 0;
            }
            case 15: {
                int[] ints = intStack;
                int newTop = stackTop - 1;
                stackTop = newTop;
                // Pops the top int and maps it to a boolean: any nonzero value gives 1, zero gives
                // 0. Opcode 37 is the inverse test.
                result = ints[newTop] == 0 ? 0 : 1;
                return 0;
            }
            case 16: {
                int top = stackTop;
                int newTop = top - 1;
                stackTop = newTop;
                int[] ints = intStack;
                // Pops the divisor and leaves second-from-top modulo it in place: [17, 5] becomes
                // [2]. A zero divisor throws ArithmeticException.
                ints[top - 2] = ints[top - 2] % ints[newTop];
                return 0;
            }
            case 17: {
                Object[] objects = objectStack;
                int top = stackTop;
                stackTop = top + 1;
                // Pushes a null object, which opcodes 51 and 41 can then compare or copy.
                objects[top] = null;
                return 0;
            }
            case 18: {
                int[] ints = intStack;
                int top = stackTop;
                Object[] objects = objectStack;
                Object value = objects[top - 1];
                objects[top - 1] = null;
                // The top object must be an int[]: any other type throws ClassCastException and
                // null throws NullPointerException. The length goes to the int slot at the same
                // index, but stackTop then drops below it, so the length ends up above the top.
                ints[top - 1] = ((int[]) value).length;
                stackTop = top - 1;
                objectStack[top - 1] = null;
                return 0;
            }
            case 19: {
                int[] ints = intStack;
                int top = stackTop;
                stackTop = top + 1;
                ints[top] = 31;
                stackTop = top;
                // Adds 31 to the top int in place with no net change in depth: [5] becomes [36].
                ints[top - 1] = ints[top - 1] + ints[top];
                return 0;
            }
            case 20: {
                int[] ints = intStack;
                int top = stackTop;
                stackTop = top + 1;
                // Duplicates the top int.
                ints[top] = ints[top - 1];
                return 0;
            }
            case 21: {
                int[] ints = intStack;
                int top = stackTop;
                stackTop = top + 1;
                ints[top] = 128;
                return 0;
            }
            case 22: {
                int[] ints = intStack;
                int top = stackTop;
                stackTop = top + 1;
                ints[top] = 2;
                stackTop = top;
                // Reduces the top int modulo 2 in place: 7 gives 1, -7 gives -1, because of Java's
                // signed remainder.
                ints[top - 1] = ints[top - 1] % ints[top];
                return 0;
            }
            case 23: {
                Object[] objects = objectStack;
                int top = stackTop;
                stackTop = top + 1;
                objects[top] = null;
                int[] ints = intStack;
                Object value = objects[top];
                objects[top] = null;
                ints[top] = ((int[]) value).length;
                stackTop = top;
                objects[top] = null;
                return 0;
            }
            case 24: {
                int[] ints = intStack;
                int newTop = stackTop - 1;
                stackTop = newTop;
                // Pops the top int into result.
                result = ints[newTop];
                return 0;
            }
            case 25: {
                int[] ints = intStack;
                int top = stackTop;
                stackTop = top + 1;
                ints[top] = 80;
                return 0;
            }
            case 26: {
                int[] ints = intStack;
                int top = stackTop;
                stackTop = top + 1;
                ints[top] = 29;
                return 0;
            }
            case 27: {
                int[] ints = intStack;
                int top = stackTop;
                stackTop = top + 1;
                ints[top] = 0;
                return 0;
            }
            case 28: {
                int[] ints = intStack;
                int top = stackTop;
                stackTop = top + 1;
                ints[top] = 1;
                return 0;
            }
            case 29: {
                int index = stackTop - 1;
                // Nulls every object slot below stackTop, then makes argument the only entry.
                // Storage slots 6 to 10 survive unless stackTop was above them. The int array is
                // not cleared.
                while (index >= 0) {
                    objectStack[index] = null;
                    index--;
                }
                Object[] objects = objectStack;
                stackTop = 1;
                objects[0] = argument;
                return 0;
            }
            case 30: {
                Object[] objects = objectStack;
                int newTop = stackTop - 1;
                stackTop = newTop;
                // Pops one object and nulls its slot so the reference is released.
                objects[newTop] = null;
                return 0;
            }
            case 31: {
                int[] ints = intStack;
                int top = stackTop;
                stackTop = top + 1;
                ints[top] = 123;
                return 0;
            }
            case 32: {
                int[] ints = intStack;
                int top = stackTop;
                stackTop = top + 1;
                ints[top] = 128;
                stackTop = top;
                // Reduces the top int modulo 128 in place: 300 gives 44.
                ints[top - 1] = ints[top - 1] % ints[top];
                return 0;
            }
            case 33: {
                int[] ints = intStack;
                int top = stackTop;
                stackTop = top + 1;
                ints[top] = 98;
                stackTop = top + 2;
                // Pushes 98 and then 0 as two int entries.
                ints[top + 1] = 0;
                return 0;
            }
            case 34: {
                int top = stackTop;
                int newTop = top - 1;
                stackTop = newTop;
                int[] ints = intStack;
                // Integer division truncates toward zero: [7, 2] gives [3] and [-7, 2] gives [-3].
                // A zero divisor throws ArithmeticException.
                ints[top - 2] = ints[top - 2] / ints[newTop];
                return 0;
            }
            case 35: {
                int[] ints = intStack;
                int top = stackTop;
                stackTop = top + 1;
                ints[top] = 75;
                return 0;
            }
            case 36: {
                int top = stackTop;
                int newTop = top - 1;
                stackTop = newTop;
                int[] ints = intStack;
                // Adds the top two ints, duplicates the sum, then pushes 128: [3, 4] becomes [7,
                // 7, 128], ready for a following modulo or division.
                ints[top - 2] = ints[top - 2] + ints[newTop];
                stackTop = top;
                ints[newTop] = ints[top - 2];
                stackTop = top + 1;
                ints[top] = 128;
                return 0;
            }
            case 37: {
                int[] ints = intStack;
                int newTop = stackTop - 1;
                stackTop = newTop;
                // Pops the top int; zero gives result 1 and any nonzero value gives 0.
                result = ints[newTop] != 0 ? 0 : 1;
                return 0;
            }
            case 38: {
                int[] ints = intStack;
                int top = stackTop;
                stackTop = top + 1;
                ints[top] = 43;
                return 0;
            }
            case 39: {
                int[] ints = intStack;
                int top = stackTop;
                stackTop = top + 1;
                ints[top] = 78;
                return 0;
            }
            case 40: {
                Object[] objects = objectStack;
                int top = stackTop;
                stackTop = top + 1;
                // Pushes storage slot 8.
                objects[top] = objects[8];
                return 0;
            }
            case 41: {
                Object[] objects = objectStack;
                int top = stackTop;
                stackTop = top + 1;
                // Duplicates the top object reference; both entries refer to the same object.
                objects[top] = objects[top - 1];
                return 0;
            }
            case 42: {
                int newTop = stackTop - 1;
                stackTop = newTop;
                Object[] objects = objectStack;
                Object value = objects[newTop];
                objects[newTop] = null;
                // Pops the top object into storage slot 9, replacing what was there.
                objects[9] = value;
                return 0;
            }
            case 43: {
                int[] ints = intStack;
                int top = stackTop;
                int newTop = top - 1;
                stackTop = newTop;
                // Bitwise AND of the top two ints: [12, 10] gives [8].
                ints[top - 2] = ints[top - 2] & ints[newTop];
                return 0;
            }
            case 44: {
                Object[] objects = objectStack;
                int top = stackTop;
                stackTop = top + 1;
                // Pushes storage slot 9.
                objects[top] = objects[9];
                return 0;
            }
            case 45: {
                int top = stackTop;
                int newTop = top - 1;
                stackTop = newTop;
                int[] ints = intStack;
                // Second-from-top minus top: [10, 3] gives [7]. Overflow wraps as in Java int
                // arithmetic.
                ints[top - 2] = ints[top - 2] - ints[newTop];
                return 0;
            }
            case 46: {
                Object[] objects = objectStack;
                int top = stackTop;
                int next = top + 1;
                stackTop = next;
                // Pushes slot 6 and then slot 8, so slot 8's value ends on top.
                objects[top] = objects[6];
                stackTop = top + 2;
                objects[next] = objects[8];
                return 0;
            }
            case 47: {
                int newTop = stackTop - 1;
                stackTop = newTop;
                Object[] objects = objectStack;
                Object value = objects[newTop];
                objects[newTop] = null;
                // Pops the top object into storage slot 8, replacing the value the three-argument
                // constructor put there.
                objects[8] = value;
                return 0;
            }
            case 48: {
                int top = stackTop;
                int newTop = top - 1;
                stackTop = newTop;
                Object[] objects = objectStack;
                Object value = objects[newTop];
                objects[newTop] = null;
                // Moves the top object into slot 10 and puts slot 9's value where it was, so depth
                // is unchanged: top X with slot 9 holding Y gives top Y and slot 10 X.
                objects[10] = value;
                stackTop = top;
                objects[newTop] = objects[9];
                return 0;
            }
            case 49: {
                Object[] objects = objectStack;
                int top = stackTop;
                int next = top + 1;
                stackTop = next;
                // Pushes slot 7 and then slot 9, with slot 9's value on top.
                objects[top] = objects[7];
                stackTop = top + 2;
                objects[next] = objects[9];
                return 0;
            }
            case 50: {
                Object[] objects = objectStack;
                int top = stackTop;
                stackTop = top + 1;
                // Pushes storage slot 10.
                objects[top] = objects[10];
                return 0;
            }
            case 51: {
                int top = stackTop;
                int newTop = top - 2;
                stackTop = newTop;
                Object[] objects = objectStack;
                Object left = objects[newTop];
                objects[newTop] = null;
                Object right = objects[top - 1];
                objects[top - 1] = null;
                // Pops two objects and sets result to 1 only when both are the same reference
                // (==), not when they are merely equal by equals(); two nulls give 1.
                result = left != right ? 0 : 1;
                return 0;
            }
            case 52: {
                int[] ints = intStack;
                int top = stackTop;
                stackTop = top + 1;
                ints[top] = 16;
                stackTop = top;
                // Arithmetic right shift by 16 of the top, then subtracted from the entry below:
                // [100000, 131072] gives 131072 >> 16 = 2, then [99998]. The shift keeps the sign,
                // so negative tops stay negative.
                ints[top - 1] = ints[top - 1] >> ints[top];
                int newTop = top - 1;
                stackTop = newTop;
                ints[top - 2] = ints[top - 2] - ints[newTop];
                return 0;
            }
            case 53: {
                int[] ints = intStack;
                int top = stackTop;
                stackTop = top + 1;
                ints[top] = 49;
                stackTop = top;
                // Adds 49 to the top int, then duplicates it: [5] becomes [54, 54]. Opcodes 62 and
                // 63 do the same with 61 and 37.
                ints[top - 1] = ints[top - 1] + ints[top];
                stackTop = top + 1;
                ints[top] = ints[top - 1];
                return 0;
            }
            case 54: {
                int[] ints = intStack;
                int top = stackTop;
                stackTop = top + 1;
                ints[top] = 39;
                return 0;
            }
            case 55: {
                int top = stackTop;
                int newTop = top - 1;
                stackTop = newTop;
                int[] ints = intStack;
                ints[top - 2] = ints[top - 2] + ints[newTop];
                stackTop = top;
                // Adds the top two ints and duplicates the sum: [3, 4] becomes [7, 7].
                ints[newTop] = ints[top - 2];
                return 0;
            }
            case 56: {
                int[] ints = intStack;
                int top = stackTop;
                stackTop = top + 1;
                ints[top] = 93;
                return 0;
            }
            case 57: {
                Object[] objects = objectStack;
                int top = stackTop;
                stackTop = top + 1;
                // Copies the top object into slot 9 while leaving it on the stack, unlike opcode
                // 42 which pops it.
                objects[top] = objects[top - 1];
                stackTop = top;
                Object value = objects[top];
                objects[top] = null;
                objects[9] = value;
                return 0;
            }
            case 58: {
                int[] ints = intStack;
                int top = stackTop;
                stackTop = top + 1;
                ints[top] = 75;
                stackTop = top + 2;
                // Pushes 75 and then 0 as two int entries.
                ints[top + 1] = 0;
                return 0;
            }
            case 59: {
                int top = stackTop;
                int newTop = top - 1;
                stackTop = newTop;
                int[] ints = intStack;
                // Same as opcode 6 but with integer division: the quotient is written yet stackTop
                // drops two, so [9, 2] leaves 4 above the top. A zero divisor throws
                // ArithmeticException.
                ints[top - 2] = ints[top - 2] / ints[newTop];
                int resultSlot = top - 2;
                stackTop = resultSlot;
                objectStack[resultSlot] = null;
                return 0;
            }
            case 60: {
                int[] ints = intStack;
                int top = stackTop;
                stackTop = top + 1;
                ints[top] = 10;
                return 0;
            }
            case 61: {
                int[] ints = intStack;
                int top = stackTop;
                stackTop = top + 1;
                ints[top] = 50;
                return 0;
            }
            case 62: {
                int[] ints = intStack;
                int top = stackTop;
                stackTop = top + 1;
                ints[top] = 61;
                stackTop = top;
                ints[top - 1] = ints[top - 1] + ints[top];
                stackTop = top + 1;
                ints[top] = ints[top - 1];
                return 0;
            }
            case 63: {
                int[] ints = intStack;
                int top = stackTop;
                stackTop = top + 1;
                ints[top] = 37;
                stackTop = top;
                ints[top - 1] = ints[top - 1] + ints[top];
                stackTop = top + 1;
                ints[top] = ints[top - 1];
                return 0;
            }
            case 64: {
                int[] ints = intStack;
                int top = stackTop;
                stackTop = top + 1;
                ints[top] = 0;
                return 0;
            }
            default:
                // Any opcode without a case returns its own value unchanged, so a nonzero return
                // tells the caller the opcode was not handled here.
                return opcode;
        }
    }
}
