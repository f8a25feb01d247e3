/*
 * Runs numbered instructions against five parallel typed arrays (int, long, float, double, object)
 * that share one stack pointer, plus a separate frame pointer. A constructor places an object in
 * local slot 14, and optionally an int, long or object in slot 15 of the matching array. Callers
 * set the public input fields (objectArgument, intArgument, floatValue, longValue) before calling
 * execute, then read popped, intResult, longResult or floatResult after it. Opcode 3 sets the
 * frame pointer that opcodes 4, 16, 44 and 74 read and advance; until then it is -1. Each index
 * holds one logical entry, and its value lives only in the array of its type.
 */
package io.weldaria.softpos.library;

/**
 * Small stack machine. Each typed stack shares one stack pointer; slots 14 and up
 * are used as local variables.
 */
public class profileId {

    /**
     * Pushed by opcode 1, and by opcode 29 as the sole entry after it clears the object stack.
     */
    public Object objectArgument;
    /**
     * Read by opcode 3 as the number of entries to drop and by opcode 13 as an int to push.
     */
    public int intArgument;

    public double doubleValue;
    public double doubleResult;

    /**
     * Pushed onto the long stack by opcode 79.
     */
    public long longValue;
    /**
     * Set by opcode 44 from the frame slot, which then advances.
     */
    public long longResult;

    /**
     * Pushed onto the float stack by opcode 75.
     */
    public float floatValue;
    /**
     * Set by opcode 74 from the frame slot, which then advances.
     */
    public float floatResult;

    /**
     * Set by opcode 4 from the frame and by opcode 11 from the stack top.
     */
    public Object popped;
    /**
     * Set by opcodes 16, 18, 22, 26, 69 and 81.
     */
    public int intResult;

    /**
     * Indices 0 to 26 serve as both stack and locals, so the stack must stay below index 14 or
     * pushes overwrite locals; a write at index 27 throws ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[27];
    private final long[] longStack = new long[27];
    private final float[] floatStack = new float[27];
    private final double[] doubleStack = new double[27];
    private final Object[] objectStack = new Object[27];
    /**
     * Index of the next free slot, shared by every typed array. A push on one array does not touch
     * the same index in the others.
     */
    private int stackPointer;
    /**
     * Starts at -1 and is set only by opcode 3. Frame reads take the value at this index and then
     * increment it.
     */
    private int framePointer;

    /**
     * Runs a single instruction. Returns 0, or the opcode itself when it is not known.
     */
    public int execute(int opcode) {
        int temp;
        switch (opcode) {
            case 1:
                // Pushes the objectArgument field. Opcode 5 instead pushes the constructor argument
                // held in local 14.
                objectStack[stackPointer++] = objectArgument;
                return 0;
            case 2:
                // Pushes object local 15, which only the (Object, Object) constructor or opcode 71
                // fills.
                objectStack[stackPointer++] = objectStack[15];
                return 0;
            case 3:
                // Drops intArgument entries at once and marks the new top as the start of the
                // values that the framePointer reads return.
                framePointer = stackPointer -= intArgument;
                return 0;
            case 4:
                // The stack pointer is unchanged. The slot just read is nulled after the
                // increment, so the array drops its reference.
                popped = objectStack[framePointer++];
                objectStack[framePointer - 1] = null;
                return 0;
            case 5:
                objectStack[stackPointer++] = objectStack[14];
                return 0;
            case 6:
                // Copies the top into the free slot, then into local 16, then clears the free
                // slot. The net effect is local 16 = top, with the top left in place and the
                // pointer unchanged, unlike opcode 57, which pops.
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                objectStack[16] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            case 7:
                objectStack[stackPointer++] = objectStack[16];
                return 0;
            case 8:
                intStack[(stackPointer++)] = 2;
                intStack[(stackPointer++)] = 2;
                return 0;
            case 9:
                stackPointer -= 1;
                // Pops the divisor and replaces the new top with the remainder. Java % keeps the
                // sign of the dividend: 7,2 gives 1 and -7,2 gives -1. A zero divisor throws
                // ArithmeticException.
                intStack[(stackPointer - 1)] = intStack[(stackPointer - 1)] % intStack[stackPointer];
                return 0;
            case 10:
                objectStack[--stackPointer] = null;
                return 0;
            case 11:
                // Unlike opcode 10, the pointer does not move, so the now-null slot is still
                // counted as an entry.
                popped = objectStack[(stackPointer - 1)];
                objectStack[(stackPointer - 1)] = null;
                return 0;
            case 12:
                // No operation; returns 0 like every known opcode.
                return 0;
            case 13:
                intStack[stackPointer++] = intArgument;
                return 0;
            case 14:
                intStack[stackPointer++] = 119;
                return 0;
            case 15:
                stackPointer -= 1;
                // Adds the top two ints, duplicates the sum and pushes 128. Example: 3,4 becomes
                // 7,7,128.
                intStack[(stackPointer - 1)] = intStack[(stackPointer - 1)] + intStack[stackPointer];
                intStack[(stackPointer)] = intStack[(stackPointer - 1)];
                stackPointer++;
                intStack[stackPointer++] = 128;
                return 0;
            case 16:
                intResult = intStack[framePointer++];
                return 0;
            case 17:
                intStack[(stackPointer++)] = 2;
                return 0;
            case 18:
                // Pops an int; any nonzero value, negative included, gives 1. Opcode 22 gives the
                // inverse.
                intResult = intStack[--stackPointer] == 0 ? 0 : 1;
                return 0;
            case 19:
                intStack[(stackPointer++)] = 63;
                return 0;
            case 20:
                stackPointer -= 1;
                intStack[(stackPointer - 1)] = intStack[(stackPointer - 1)] + intStack[stackPointer];
                intStack[(stackPointer)] = intStack[(stackPointer - 1)];
                stackPointer++;
                return 0;
            case 21:
                // Leaves top mod 128 in place. Example: 300 becomes 44, while -5 stays -5 because
                // % keeps the sign.
                intStack[(stackPointer++)] = 128;
                stackPointer -= 1;
                intStack[(stackPointer - 1)] = intStack[(stackPointer - 1)] % intStack[stackPointer];
                return 0;
            case 22:
                intResult = intStack[--stackPointer] != 0 ? 0 : 1;
                return 0;
            case 23:
                intStack[(stackPointer++)] = 2;
                stackPointer -= 1;
                intStack[(stackPointer - 1)] = intStack[(stackPointer - 1)] % intStack[stackPointer];
                return 0;
            case 24:
                // Pushes local 14 and also copies it into local 16. The pointer ends up one
                // higher.
                objectStack[stackPointer++] = objectStack[14];
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                objectStack[16] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            case 25:
                objectStack[stackPointer++] = null;
                return 0;
            case 26:
                // Pops the top int into intResult.
                intResult = intStack[--stackPointer];
                return 0;
            case 27:
                intStack[(stackPointer++)] = 0;
                return 0;
            case 28:
                intStack[(stackPointer++)] = 1;
                return 0;
            case 29:
                // Nulls every object slot below the pointer, including any local at 14 or above
                // that lies under it. The int, long, float and double stacks are not cleared. The
                // machine then restarts with objectArgument as the only entry.
                for (temp = stackPointer - 1; temp >= 0; temp--) {
                    objectStack[temp] = null;
                }
                // The loop runs from stackPointer - 1 down to 0, so with an empty stack nothing is
                // cleared before the reset.
                stackPointer = 0;
                objectStack[stackPointer++] = objectArgument;
                return 0;
            case 30:
                // After the top int is reduced mod 2, the pointer is decremented and the object
                // slot at that index is nulled. The remainder stays in the int array above the
                // pointer and no longer counts as an entry.
                intStack[(stackPointer++)] = 2;
                stackPointer -= 1;
                intStack[(stackPointer - 1)] = intStack[(stackPointer - 1)] % intStack[stackPointer];
                objectStack[--stackPointer] = null;
                return 0;
            case 31:
                intStack[(stackPointer++)] = 111;
                return 0;
            case 32:
                stackPointer -= 1;
                // Pops the top int and adds it to the one below. Example: 3,4 becomes 7.
                intStack[(stackPointer - 1)] = intStack[(stackPointer - 1)] + intStack[stackPointer];
                return 0;
            case 33:
                // Duplicates the top int.
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                return 0;
            case 34:
                intStack[stackPointer++] = 128;
                return 0;
            case 35:
                intStack[(stackPointer++)] = 33;
                stackPointer -= 1;
                intStack[(stackPointer - 1)] = intStack[(stackPointer - 1)] + intStack[stackPointer];
                intStack[(stackPointer)] = intStack[(stackPointer - 1)];
                stackPointer++;
                return 0;
            case 36:
                intStack[stackPointer++] = 12;
                return 0;
            case 37:
                intStack[stackPointer++] = 0;
                return 0;
            case 38:
                stackPointer -= 1;
                // Integer division truncates toward zero: -7,2 gives -3. A zero divisor throws
                // ArithmeticException.
                intStack[(stackPointer - 1)] = intStack[(stackPointer - 1)] / intStack[stackPointer];
                return 0;
            case 39:
                intStack[(stackPointer++)] = 58;
                return 0;
            case 40:
                intStack[stackPointer++] = 23;
                return 0;
            case 41:
                // Pushes local 14 twice. The second copy is read from the slot just written.
                objectStack[stackPointer++] = objectStack[14];
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                stackPointer++;
                return 0;
            case 42:
                // Pops the top object into local 17 and nulls its former slot.
                objectStack[17] = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            case 43:
                // Pushes long local 15, which only the (Object, long) constructor sets.
                longStack[stackPointer++] = longStack[15];
                return 0;
            case 44:
                longResult = longStack[framePointer++];
                return 0;
            case 45:
                objectStack[(stackPointer++)] = objectStack[17];
                return 0;
            case 46:
                stackPointer -= 1;
                // Takes the remainder of the top two ints, then drops one more entry the same way
                // as opcode 30.
                intStack[(stackPointer - 1)] = intStack[(stackPointer - 1)] % intStack[stackPointer];
                objectStack[--stackPointer] = null;
                return 0;
            case 47:
                intStack[stackPointer++] = 31;
                return 0;
            case 48:
                intStack[(stackPointer++)] = 97;
                stackPointer -= 1;
                // Adds 97 to the top int and duplicates the sum.
                intStack[(stackPointer - 1)] = intStack[(stackPointer - 1)] + intStack[stackPointer];
                intStack[(stackPointer)] = intStack[(stackPointer - 1)];
                stackPointer++;
                return 0;
            case 49:
                // Same copy pattern as opcode 6, but into local 17.
                objectStack[(stackPointer)] = objectStack[stackPointer - 1];
                objectStack[17] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            case 50:
                intStack[stackPointer++] = 69;
                return 0;
            case 51:
                intStack[(stackPointer++)] = 37;
                stackPointer -= 1;
                intStack[(stackPointer - 1)] = intStack[(stackPointer - 1)] + intStack[stackPointer];
                return 0;
            case 52:
                // Pushes int local 15, which only the (Object, int) constructor sets.
                intStack[stackPointer++] = intStack[15];
                return 0;
            case 53:
                // 2 % 2 is 0, so the net effect is a single pushed 0.
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 2;
                stackPointer--;
                intStack[stackPointer - 1] %= intStack[stackPointer];
                return 0;
            case 54:
                intStack[stackPointer++] = 111;
                stackPointer -= 1;
                intStack[(stackPointer - 1)] = intStack[(stackPointer - 1)] + intStack[stackPointer];
                intStack[(stackPointer)] = intStack[(stackPointer - 1)];
                stackPointer++;
                return 0;
            case 55:
                intStack[(stackPointer++)] = 23;
                stackPointer -= 1;
                intStack[(stackPointer - 1)] = intStack[(stackPointer - 1)] + intStack[stackPointer];
                intStack[(stackPointer)] = intStack[(stackPointer - 1)];
                stackPointer++;
                return 0;
            case 56:
                // Duplicates the top object reference; no copy of the object is made.
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                stackPointer++;
                return 0;
            case 57:
                // Pops the top object into local 16.
                objectStack[16] = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            case 58:
                intStack[(stackPointer++)] = 89;
                stackPointer -= 1;
                intStack[(stackPointer - 1)] = intStack[(stackPointer - 1)] + intStack[stackPointer];
                return 0;
            case 59:
                intStack[(stackPointer++)] = 69;
                stackPointer -= 1;
                intStack[(stackPointer - 1)] = intStack[(stackPointer - 1)] + intStack[stackPointer];
                return 0;
            case 60:
                // Duplicates the top and reduces the copy mod 128. Example: 200 becomes 200,72.
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                intStack[stackPointer++] = 128;
                stackPointer--;
                intStack[(stackPointer - 1)] = intStack[(stackPointer - 1)] % intStack[stackPointer];
                return 0;
            case 61:
                intStack[stackPointer++] = 50;
                return 0;
            case 62:
                intStack[(stackPointer++)] = 78;
                return 0;
            case 63:
                intStack[(stackPointer++)] = 87;
                stackPointer -= 1;
                intStack[(stackPointer - 1)] = intStack[(stackPointer - 1)] + intStack[stackPointer];
                intStack[(stackPointer)] = intStack[(stackPointer - 1)];
                stackPointer++;
                return 0;
            case 64:
                intStack[(stackPointer++)] = 39;
                stackPointer -= 1;
                intStack[(stackPointer - 1)] = intStack[(stackPointer - 1)] + intStack[stackPointer];
                return 0;
            case 65:
                // Same as opcode 60 without the remainder step, so it leaves three entries: value,
                // value, 128.
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                intStack[stackPointer++] = 128;
                return 0;
            case 66:
                intStack[(stackPointer++)] = 81;
                stackPointer -= 1;
                intStack[(stackPointer - 1)] = intStack[(stackPointer - 1)] + intStack[stackPointer];
                return 0;
            case 67:
                intStack[stackPointer++] = 121;
                return 0;
            case 68:
                intStack[(stackPointer++)] = 25;
                stackPointer -= 1;
                intStack[(stackPointer - 1)] = intStack[(stackPointer - 1)] + intStack[stackPointer];
                return 0;
            case 69:
                // Pops an object; intResult is 1 when it is null. Opcode 81 gives the inverse.
                intResult = (objectStack[(--stackPointer)] == null) ? 1 : 0;
                objectStack[stackPointer] = null;
                return 0;
            case 70:
                // Arithmetic-shifts the top right by 16 and subtracts the result from the entry
                // below. Example: 10 under 196608 gives 196608>>16 = 3, then 10 - 3 = 7. The shift
                // copies the sign bit, so negative values stay negative.
                intStack[stackPointer++] = 16;
                stackPointer -= 1;
                intStack[(stackPointer - 1)] = intStack[(stackPointer - 1)] >> intStack[stackPointer];
                stackPointer -= 1;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                return 0;
            case 71:
                // Pops into object local 15, replacing whatever the constructor stored there.
                objectStack[15] = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            case 72:
                // Copies the top object into local 18 without popping.
                objectStack[18] = objectStack[stackPointer - 1];
                return 0;
            case 73:
                floatStack[stackPointer++] = 0.0f;
                return 0;
            case 74:
                floatResult = floatStack[framePointer++];
                return 0;
            case 75:
                floatStack[stackPointer++] = floatValue;
                return 0;
            case 76:
                // The pre-decrement runs before the right side is evaluated. The floats at the top
                // two indices are compared, giving 1 when greater, 0 when equal and -1 otherwise,
                // including NaN. That result is subtracted from the int two slots below. Example:
                // int 5 under floats 1.0 and 2.0 gives -1, then 5 - (-1) = 6, and the pointer
                // drops by two.
                intStack[(--stackPointer) - 1] = floatStack[stackPointer - 1] > floatStack[stackPointer] ? 1 : ((floatStack[stackPointer - 1] == floatStack[stackPointer]) ? 0 : -1);
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                return 0;
            case 77:
                objectStack[20] = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            case 78:
                // Pushes object local 20, which opcode 77 sets.
                objectStack[stackPointer++] = objectStack[20];
                return 0;
            case 79:
                longStack[stackPointer++] = longValue;
                return 0;
            case 80:
                // Copies the top long into local 17 and puts local 14 in the object slot at the
                // same index. The pointer is unchanged.
                longStack[17] = longStack[(stackPointer - 1)];
                objectStack[stackPointer - 1] = objectStack[14];
                return 0;
            case 81:
                intResult = (objectStack[(--stackPointer)] != null) ? 1 : 0;
                objectStack[stackPointer] = null;
                return 0;
            case 82:
                // Clears the object and long slots at the top index without moving the pointer.
                objectStack[stackPointer - 1] = null;
                longStack[stackPointer - 1] = 0L;
                return 0;
            case 83:
                // Pops the top long into local 19.
                longStack[19] = longStack[--stackPointer];
                return 0;
            case 84:
                intStack[stackPointer++] = 55;
                intStack[stackPointer++] = 0;
                return 0;
            case 85:
                // Pushes two 0.0f floats, the operands for a following comparison such as opcode
                // 76 or 86.
                floatStack[stackPointer++] = 0;
                floatStack[stackPointer++] = 0;
                return 0;
            case 86:
                // Same comparison as opcode 76, but the result is added to the int below. Example:
                // 5 under floats 2.0 and 1.0 gives 1, then 6.
                intStack[(--stackPointer) - 1] = floatStack[stackPointer - 1] > floatStack[stackPointer] ? 1 : ((floatStack[stackPointer - 1] == floatStack[stackPointer]) ? 0 : -1);
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                return 0;
            case 87:
                // Copies the top object into local 23 without popping.
                objectStack[23] = objectStack[stackPointer - 1];
                return 0;
            case 88:
                // Pops the top int into local 21, which opcode 100 pushes back.
                intStack[21] = intStack[--stackPointer];
                return 0;
            case 89:
                intStack[(stackPointer++)] = 48;
                return 0;
            case 90:
                // Negates the top int in place. Integer.MIN_VALUE overflows back to itself.
                intStack[(stackPointer - 1)] = -intStack[(stackPointer - 1)];
                return 0;
            case 91:
                // Pops into object local 24. Opcodes 92 and 100 read it back.
                objectStack[24] = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            case 92:
                objectStack[stackPointer++] = objectStack[24];
                return 0;
            case 93:
                // Pops into object local 22, which opcode 101 pushes.
                objectStack[22] = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            case 94:
                // Copies the top object into local 25 without popping.
                objectStack[25] = objectStack[stackPointer - 1];
                return 0;
            case 95:
                // Saves the top into local 23, then replaces the top with local 14. The null store
                // is overwritten at once.
                objectStack[23] = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                objectStack[(stackPointer - 1)] = objectStack[14];
                return 0;
            case 96:
                // Same as opcode 95, but saves into local 24.
                objectStack[24] = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                objectStack[(stackPointer - 1)] = objectStack[14];
                return 0;
            case 97:
                // Saves the top int into int local 25 and puts local 14 in the object slot at that
                // index. The pointer is unchanged.
                intStack[25] = intStack[stackPointer - 1];
                objectStack[(stackPointer - 1)] = objectStack[14];
                return 0;
            case 98:
                // Saves the top object into local 26 and replaces it with object local 15.
                objectStack[26] = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                objectStack[(stackPointer - 1)] = objectStack[15];
                return 0;
            case 99:
                // Pushes three entries: object local 16, then long locals 17 and 19. Each value
                // sits only in its own typed array at its index.
                objectStack[stackPointer++] = objectStack[16];
                longStack[stackPointer++] = longStack[17];
                longStack[stackPointer++] = longStack[19];
                return 0;
            case 100:
                // Pushes object local 24, int local 21 and object local 26 at three successive
                // indices.
                objectStack[stackPointer++] = objectStack[24];
                intStack[stackPointer++] = intStack[21];
                objectStack[stackPointer++] = objectStack[26];
                return 0;
            case 101:
                objectStack[stackPointer++] = objectStack[22];
                return 0;
            case 102:
                // Pushes int local 25, then object local 23.
                intStack[stackPointer++] = intStack[25];
                objectStack[stackPointer++] = objectStack[23];
                return 0;
            case 103:
                // Adds 107 to the top int and duplicates the sum.
                intStack[(stackPointer++)] = 107;
                stackPointer -= 1;
                intStack[(stackPointer - 1)] = intStack[(stackPointer - 1)] + intStack[stackPointer];
                intStack[(stackPointer)] = intStack[(stackPointer - 1)];
                stackPointer++;
                return 0;
            case 104:
                intStack[(stackPointer++)] = 61;
                stackPointer -= 1;
                intStack[(stackPointer - 1)] = intStack[(stackPointer - 1)] + intStack[stackPointer];
                return 0;
            default:
                // Returns the opcode unchanged. Because 0 has no case, opcode 0 also returns 0,
                // the same value a known opcode returns.
                return opcode;
        }
    }

    /**
     * Seeds object local 14. The stack starts empty, and the frame pointer is -1 until opcode 3
     * runs.
     */
    public profileId(Object input) {
        this.objectStack[14] = input;
        stackPointer = 0;
        framePointer = -1;
    }

    /**
     * Also seeds int local 15, which opcode 52 pushes.
     */
    public profileId(Object input, int _int) {
        this.objectStack[14] = input;
        this.intStack[15] = _int;
        stackPointer = 0;
        framePointer = -1;
    }

    /**
     * Also seeds long local 15, which opcode 43 pushes.
     */
    public profileId(Object input, long _long) {
        this.objectStack[14] = input;
        this.longStack[15] = _long;
        stackPointer = 0;
        framePointer = -1;
    }

    /**
     * Also seeds object local 15, which opcode 2 pushes and opcode 98 copies in.
     */
    public profileId(Object input, Object _obj) {
        this.objectStack[14] = input;
        this.objectStack[15] = _obj;
        stackPointer = 0;
        framePointer = -1;
    }

}
