/*
 * Interprets one numeric opcode per execute call over five parallel arrays that share a single
 * depth counter, so an int pushed at one index and an object pushed at the next sit in successive
 * slots across the arrays. Callers set input and operand, step opcodes, and read result and
 * conditionResult back from public fields. Opcode 3 sets the read cursor that opcodes 4 and 7 walk
 * upward; the cursor starts at -1, so reading before opcode 3 indexes out of bounds. Depth is
 * fixed at ten, and pushes reaching index 7, 8 or 9 overwrite the constructor slots.
 */
package io.weldaria.softpos.kernelsdk.utils;

/**
 * Small stack machine: each call to {@link #execute(int)} runs one opcode against the
 * typed stacks. Slots 7, 8 and 9 hold the values given to the constructors.
 */
public class InternalReaderrestartTrx1 {

    /**
     * Every array here is indexed by the same stackTop and none grows, so a push at depth 10
     * throws ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[10];
    private final long[] longStack = new long[10];
    private final float[] floatStack = new float[10];
    private final double[] doubleStack = new double[10];
    private final Object[] objectStack = new Object[10];
    /**
     * Index of the next free slot: pushes write here then increment, pops decrement first.
     */
    private int stackTop;

    /**
     * Set by opcode 3 to the lowest slot it drops; opcodes 4 and 7 read forward from it.
     */
    private int readPointer;
    /**
     * Receives the object taken by opcode 4 or 16.
     */
    public Object result;
    /**
     * Read by opcode 3 as a slot count to drop and by opcode 5 as an int to push.
     */
    public int operand;
    /**
     * Pushed by opcode 1 and placed at slot 0 by opcode 23.
     */
    public Object input;
    /**
     * Opcodes 6, 25, 35 and 62 set it to 0 or 1; opcodes 7 and 21 copy a raw int into it.
     */
    public int conditionResult;

    public float floatA;
    public float floatB;
    public long longA;
    public double doubleA;
    public double doubleB;
    public long longValue;

    // Returns 0 for a known opcode, otherwise the opcode itself.
    public int execute(int pc) {
        // An opcode with no case returns itself; opcode 0 has no case, so it also comes back as 0.
        switch (pc) {

            case 1:
                objectStack[stackTop++] = input;
                return 0;
            case 2:
                objectStack[stackTop++] = objectStack[8];
                return 0;
            case 3:
                // Drops operand slots and points the cursor at the lowest dropped one, so opcodes
                // 4 and 7 then read them in push order: with depth 5 and operand 2, stackTop and
                // readPointer both become 3.
                readPointer = stackTop -= operand;
                return 0;
            case 4: {
                // Advances the cursor and clears the slot it read, so the array no longer holds
                // the reference.
                final Object value = objectStack[readPointer++];
                objectStack[readPointer - 1] = null;
                result = value;
                return 0;
            }
            case 5:
                intStack[stackTop++] = operand;
                return 0;
            case 6:
                // Pops an int: 1 if it was nonzero, else 0.
                conditionResult = intStack[--stackTop] == 0 ? 0 : 1;
                return 0;
            case 7:
                // Copies the int at the cursor unchanged and advances it; stackTop does not move.
                conditionResult = intStack[readPointer++];
                return 0;
            case 8:
                intStack[stackTop++] = 1;
                return 0;
            case 9:
                intStack[stackTop++] = 2;
                return 0;
            case 10:
                // Reduces the top int modulo 2 in place, using the free slot above as scratch
                // without moving stackTop; -7 becomes -1 because Java's % keeps the dividend's
                // sign.
                intStack[stackTop] = 2;
                intStack[stackTop - 1] %= intStack[stackTop];
                return 0;
            case 11:
                objectStack[--stackTop] = null;
                return 0;
            case 12:
                return 0;
            case 13:
                intStack[stackTop++] = 15;
                return 0;
            case 14:
                // Adds the top into the int below, copies the sum over the top and pushes 128:
                // [10, 5] becomes [15, 15, 128].
                intStack[stackTop - 2] += intStack[stackTop - 1];
                intStack[stackTop - 1] = intStack[stackTop - 2];
                intStack[stackTop++] = 128;
                return 0;
            case 15:
                // Replaces the second int with second % top and pops: [300, 128] becomes [44].
                intStack[stackTop - 2] %= intStack[stackTop - 1];
                stackTop--;
                return 0;
            case 16: {
                // Unlike opcode 4, this leaves stackTop unchanged after moving the top object to
                // result.
                final Object value = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                result = value;
                return 0;
            }
            case 17:
                objectStack[stackTop++] = null;
                return 0;
            case 18:
                // Adds 35 to the top and duplicates the sum: [7] becomes [42, 42]; opcodes 64 and
                // 77 do the same with 73 and 83.
                intStack[stackTop] = 35;
                intStack[stackTop - 1] = intStack[stackTop] + intStack[stackTop - 1];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 19:
                intStack[stackTop++] = 128;
                return 0;
            case 20:
                intStack[stackTop++] = 68;
                intStack[stackTop++] = 0;
                stackTop--;
                intStack[stackTop - 1] /= intStack[stackTop];
                return 0;
            case 21:
                conditionResult = intStack[--stackTop];
                return 0;
            case 22:
                intStack[stackTop++] = 0;
                return 0;
            case 23: {
                // Clears every object slot below stackTop, including slots 7 to 9 once depth
                // passed them, then restarts with input as the only entry.
                for (int i = stackTop - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                objectStack[0] = input;
                stackTop = 1;
                return 0;
            }
            case 24:
                // Pushes the int given to the three-argument constructor; other constructors leave
                // it 0, the array default.
                intStack[stackTop++] = intStack[8];
                return 0;
            case 25:
                // Pops two ints and sets 0 when the lower is less than the upper, else 1: [3, 5]
                // gives 0. Java evaluates the left index before the decrement on the right.
                conditionResult = intStack[stackTop - 2] < intStack[stackTop-- - 1] ? 0 : 1;
                stackTop--;
                return 0;
            case 26:
                intStack[stackTop++] = 18;
                return 0;
            case 27:
                // Shifts the top right by 16, subtracts it from the int below and pops: [10,
                // 131072] becomes [8].
                intStack[stackTop] = 16;
                intStack[stackTop - 1] >>= intStack[stackTop];
                intStack[stackTop - 2] -= intStack[stackTop - 1];
                stackTop--;
                return 0;
            case 28:
                objectStack[stackTop++] = objectStack[9];
                return 0;
            case 29: {
                // Pushes the slot-8 int and then a null object at the next index, raising depth by
                // two.
                intStack[stackTop++] = intStack[8];
                objectStack[stackTop++] = null;
                return 0;
            }
            case 30:
                intStack[stackTop++] = 4;
                return 0;
            case 31:
                // Reduces the second int modulo the top, nulls the second object slot, then drops
                // both slots, so the remainder is left above stackTop.
                intStack[stackTop - 2] %= intStack[stackTop - 1];
                objectStack[stackTop - 2] = null;
                stackTop -= 2;
                return 0;
            case 32:
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                return 0;
            case 33:
                // Adds 107 to the top in place; opcode 82 does the same with 33.
                intStack[stackTop] = 107;
                intStack[stackTop - 1] = intStack[stackTop] + intStack[stackTop - 1];
                return 0;
            case 34:
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 35:
                // Inverse of opcode 6: 0 when the popped int is nonzero, 1 when zero.
                conditionResult = intStack[--stackTop] != 0 ? 0 : 1;
                return 0;
            case 36:
                intStack[stackTop++] = 101;
                return 0;
            case 37:
                intStack[stackTop - 2] += intStack[stackTop - 1];
                stackTop--;
                return 0;
            case 38:
                // Duplicates the top and reduces the copy modulo 128: [250] becomes [250, 122].
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop++] = 128;
                intStack[stackTop - 2] %= intStack[stackTop - 1];
                stackTop--;
                return 0;
            case 39:
                intStack[stackTop++] = 3;
                return 0;
            case 40:
                // Subtracts 5 from the top in place: [12] becomes [7].
                intStack[stackTop] = 5;
                intStack[stackTop - 1] -= intStack[stackTop];
                return 0;
            case 41:
                intStack[stackTop++] = 87;
                return 0;
            case 42:
                // Same sum-and-copy as opcode 14 but pushes nothing after.
                intStack[stackTop - 2] += intStack[stackTop - 1];
                intStack[stackTop - 1] = intStack[stackTop - 2];
                return 0;
            case 43:
                intStack[stackTop++] = 107;
                return 0;
            case 44:
                intStack[stackTop++] = 76;
                return 0;
            case 45:
                intStack[stackTop - 2] *= intStack[stackTop - 1];
                stackTop--;
                return 0;
            case 46:
                // Java uses only the low five bits of the shift count, so a count of 33 shifts by
                // 1.
                intStack[stackTop - 2] <<= intStack[stackTop - 1];
                stackTop--;
                return 0;
            case 47:
                intStack[stackTop++] = 73;
                return 0;
            case 48:
                intStack[stackTop++] = 20;
                return 0;
            case 49:
                intStack[stackTop++] = 36;
                return 0;
            case 50:
                intStack[stackTop++] = 83;
                return 0;
            case 51:
                intStack[stackTop++] = 6;
                return 0;
            case 52:
                intStack[stackTop++] = 17;
                return 0;
            case 53:
                // The long lands at the shared index, so the int slot at that index keeps whatever
                // it held.
                longStack[stackTop++] = longValue;
                return 0;
            case 54: {
                // Compares the top long with 0 to get -1, 0 or 1, drops it and adds that sign to
                // the int below: with 4 under a pushed longValue of -9, the int becomes 3.
                longStack[stackTop] = 0;
                final long left = longStack[stackTop - 1], right = longStack[stackTop];
                intStack[stackTop - 1] = left < right ? -1 : (left == right ? 0 : 1);
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            }
            case 55:
                // The left index is taken at the old stackTop before the increment on the right,
                // so slot t receives a copy of slot t-1.
                objectStack[stackTop] = objectStack[stackTop++ - 1];
                return 0;
            case 56:
                // A null object then int 4 at the next index, two slots in all.
                objectStack[stackTop++] = null;
                intStack[stackTop++] = 4;
                return 0;
            case 57:
                // Net effect pushes one 0: two 2s go on, one comes off, and 2 % 2 leaves 0.
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                stackTop--;
                intStack[stackTop - 1] %= intStack[stackTop];
                return 0;
            case 58:
                intStack[stackTop++] = 97;
                return 0;
            case 59:
                intStack[stackTop++] = 71;
                return 0;
            case 60:
                intStack[stackTop++] = 82;
                return 0;
            case 61:
                objectStack[stackTop++] = objectStack[7];
                return 0;
            case 62: {
                // Pops an object: 0 when it was null, 1 otherwise.
                final Object value = objectStack[--stackTop];
                objectStack[stackTop] = null;
                conditionResult = value == null ? 0 : 1;
                return 0;
            }
            case 63: {
                // Int 3 then the slot-7 object at the next index; opcode 81 does the same with 6.
                intStack[stackTop++] = 3;
                objectStack[stackTop++] = objectStack[7];
                return 0;
            }
            case 64:
                intStack[stackTop] = 73;
                intStack[stackTop - 1] = intStack[stackTop] + intStack[stackTop - 1];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 65:
                // Top modulo 128 in place: [200] becomes [72].
                intStack[stackTop] = 128;
                intStack[stackTop - 1] %= intStack[stackTop];
                return 0;
            case 66: {
                // Replaces the top object with the length of its int array, stored at the same
                // index in the int stack; a value that is not an int[] throws ClassCastException.
                final Object value = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((int[]) value).length;
                return 0;
            }
            case 67:
                intStack[stackTop++] = 41;
                return 0;
            case 68:
                intStack[stackTop++] = 68;
                return 0;
            case 69:
                intStack[stackTop++] = 34;
                return 0;
            case 70:
                intStack[stackTop++] = 67;
                return 0;
            case 71:
                intStack[stackTop++] = 90;
                return 0;
            case 72:
                intStack[stackTop++] = 119;
                return 0;
            case 73:
                intStack[stackTop++] = 123;
                return 0;
            case 74:
                intStack[stackTop++] = 42;
                return 0;
            case 75:
                intStack[stackTop++] = 59;
                return 0;
            case 76:
                intStack[stackTop++] = 5;
                return 0;
            case 77:
                intStack[stackTop] = 83;
                intStack[stackTop - 1] = intStack[stackTop] + intStack[stackTop - 1];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 78:
                intStack[stackTop++] = 55;
                return 0;
            case 79:
                intStack[stackTop++] = 65;
                return 0;
            case 80:
                intStack[stackTop++] = 3;
                return 0;
            case 81:
                intStack[stackTop++] = 6;
                objectStack[stackTop++] = objectStack[7];
                return 0;
            case 82:
                intStack[stackTop] = 33;
                intStack[stackTop - 1] = intStack[stackTop] + intStack[stackTop - 1];
                return 0;
            case 83: {
                final Object value = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((int[]) value).length;
                objectStack[stackTop - 1] = null;
                stackTop--;
                return 0;
            }
            case 84:
                intStack[stackTop++] = 19;
                return 0;
            case 85:
                // Reduces the top modulo 2, nulls that object slot and pops it, so the result sits
                // above stackTop.
                intStack[stackTop] = 2;
                intStack[stackTop - 1] %= intStack[stackTop];
                objectStack[stackTop - 1] = null;
                stackTop--;
                return 0;
            case 86: {
                objectStack[stackTop++] = null;
                final Object value = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((int[]) value).length;
                return 0;
            }
            case 87:
                intStack[stackTop++] = 79;
                return 0;
        }
        return pc;
    }

    /**
     * Only slot 7 is loaded; the stack starts empty with the cursor at -1.
     */
    public InternalReaderrestartTrx1(Object first) {
        objectStack[7] = first;
        this.stackTop = 0;
        this.readPointer = -1;
    }

    /**
     * The int goes into slot 8, which opcodes 24 and 29 push.
     */
    public InternalReaderrestartTrx1(Object first, int value, Object second) {
        objectStack[7] = first;
        intStack[8] = value;
        objectStack[9] = second;
        this.stackTop = 0;
        this.readPointer = -1;
    }

    /**
     * Slot 8 holds the second object, which opcode 2 pushes.
     */
    public InternalReaderrestartTrx1(Object first, Object second) {
        objectStack[7] = first;
        objectStack[8] = second;
        this.stackTop = 0;
        this.readPointer = -1;
    }
}
