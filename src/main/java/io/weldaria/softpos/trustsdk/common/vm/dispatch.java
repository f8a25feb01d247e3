/*
 * Runs one step of a small stack machine per call over parallel 14-slot int and object arrays. A
 * slot index names one entry in each array. The caller sets input and frameSize, feeds opcode
 * numbers to execute one at a time, and reads result and flag between calls. The stack pointer sp
 * grows upward from 0, and slots 7 to 13 also act as named locals, so a stack deeper than seven
 * entries writes over those locals. Test opcodes write flag instead of pushing, with 0 meaning the
 * tested condition held. Opcodes with no case come back unchanged so the caller can deal with
 * them.
 */
package io.weldaria.softpos.trustsdk.common.vm;

/**
 * Small stack machine. Each call to {@link #execute(int)} runs one opcode against the
 * int and object stacks; slots 7 to 13 of those arrays also serve as local variables.
 */
public class dispatch {
    /**
     * A value in intStack and an object in objectStack at the same index form one slot. Opcodes
     * that turn an object into an int null the object side, so a popped array is no longer held by
     * the machine.
     */
    private final int[] intStack = new int[14];
    private final long[] longStack = new long[14];
    private final float[] floatStack = new float[14];
    private final double[] doubleStack = new double[14];
    private final Object[] objectStack = new Object[14];
    /**
     * sp is the next free slot: pushes write at sp and then increment, and pops decrement first.
     * readPos starts at -1 and becomes a usable index only after opcode 3.
     */
    private int sp, readPos;

    /**
     * The number of slots opcode 3 drops from the stack; opcode 33 pushes it as an int.
     */
    public int frameSize;
    /**
     * input is pushed by opcode 1 and placed in slot 0 by opcode 75. result receives the object
     * taken by opcode 4 or 28.
     */
    public Object input, result;
    /**
     * Set to 0 or 1 by opcodes 13, 38, 47, 66 and 129, where 0 means the condition held. Opcodes
     * 36, 43 and 133 copy a raw int into it instead.
     */
    public int flag;
    public double scratchDouble, scratchDouble2;
    public float scratchFloat, scratchFloat2;
    public long scratchLong, scratchLong2;

    /** Runs one opcode; returns 0 when it was handled, otherwise the opcode itself. */
    public int execute(int pc) {
        switch (pc) {
            case 1: objectStack[sp++] = input; return 0;
            case 2: objectStack[sp++] = objectStack[7]; return 0;
            // Drops frameSize slots and points readPos at the new top, so opcodes 4 and 36 can
            // read the dropped slots back in push order. Example: sp 5 and frameSize 2 give sp 3
            // and readPos 3, so reads take slot 3 and then slot 4. Opcode 4 or 36 must not run
            // before this, because readPos -1 would throw.
            case 3: sp -= frameSize; readPos = sp; return 0;
            // Moves the object at readPos into result, clears that slot and advances readPos. sp
            // does not change.
            case 4: {
                int i = readPos++;
                Object o = objectStack[i];
                objectStack[i] = null;
                result = o;
                return 0;
            }
            // Pushes two slots: the int 2, then the object held in local 7.
            case 5: {
                int s = sp;
                sp = s + 1;
                intStack[s] = 2;
                sp = s + 2;
                objectStack[s + 1] = objectStack[7];
                return 0;
            }
            // Replaces the byte[] on top with its length. sp does not change, and the object side
            // is cleared first.
            case 6: {
                Object o = objectStack[sp-1];
                objectStack[sp-1] = null;
                intStack[sp-1] = ((byte[]) o).length;
                return 0;
            }
            // Pops the top and multiplies it into the new top, so [3, 4] becomes [12].
            case 7: {
                int i = --sp;
                intStack[sp-1] = intStack[sp-1] * intStack[i];
                return 0;
            }
            case 8: {
                // Allocates a char[] whose length is the top int and moves it into local 8. The
                // top slot is left holding int 0 with no object, and sp does not change.
                objectStack[sp-1] = new char[intStack[sp-1]];
                int i = sp - 1;
                objectStack[8] = objectStack[i]; objectStack[i] = null;
                intStack[i] = 0;
                return 0;
            }
            case 9: {
                // Copies the top int into local 9 and zeroes the top in place.
                int i = sp - 1;
                intStack[9] = intStack[i];
                intStack[i] = 0;
                return 0;
            }
            case 10: {
                // Saves the top int in local 10. It then overwrites the top with the length of the
                // byte[] in local 7, so a null or non-byte[] local 7 throws here. The object
                // written into the slot is removed again at once.
                int i = sp - 1;
                intStack[10] = intStack[i];
                objectStack[i] = objectStack[7];
                Object o = objectStack[i]; objectStack[i] = null;
                intStack[i] = ((byte[]) o).length;
                return 0;
            }
            case 11: {
                // Pops the top int into local 11.
                int i = --sp;
                intStack[11] = intStack[i];
                return 0;
            }
            case 12: {
                // Pushes local 10 and then local 11, the order that opcode 13 compares.
                intStack[sp++] = intStack[10];
                intStack[sp++] = intStack[11];
                return 0;
            }
            case 13: {
                // Pops two ints and sets flag 0 when the lower one is at least the upper one.
                // Locals 10 = 4 and 11 = 4 give 0; locals 10 = 3 and 11 = 4 give 1.
                sp -= 2;
                flag = (intStack[sp] >= intStack[sp+1]) ? 0 : 1;
                return 0;
            }
            case 14: {
                // Reads the byte[] on top at index local 10 and pops that slot. The value is kept
                // in local 12 and also left in the int slot just above the new top. The byte is
                // sign-extended, so a byte of -16 becomes int -16.
                int s = sp;
                intStack[s] = intStack[10];
                Object o = objectStack[s-1]; objectStack[s-1] = null;
                intStack[s-1] = ((byte[]) o)[intStack[s]];
                sp = s - 1;
                intStack[12] = intStack[s-1];
                return 0;
            }
            case 15: {
                // Uses the free slot sp as scratch and leaves sp unchanged. Local 13 gets the old
                // value of local 9, and local 9 goes up by one: local 9 = 4 gives local 13 = 4 and
                // local 9 = 5.
                int i = sp;
                intStack[i] = intStack[9];
                intStack[9]++;
                intStack[13] = intStack[i];
                return 0;
            }
            case 16: {
                // Pushes local 12 AND 255, which clears the sign extension. Example: -16 & 255 =
                // 240.
                int s = sp;
                intStack[s] = 255;
                intStack[s+1] = intStack[12];
                sp = s + 1;
                intStack[s] &= intStack[s+1];
                return 0;
            }
            case 17: {
                // Pops the top int into local 12.
                int i = --sp;
                intStack[12] = intStack[i];
                return 0;
            }
            case 18: {
                // Pushes three slots: the char[] held in local 8, the int 2, and local 13.
                objectStack[sp++] = objectStack[8];
                intStack[sp++] = 2;
                intStack[sp++] = intStack[13];
                return 0;
            }
            case 19: {
                int i = sp++;
                intStack[i] = intStack[12];
                return 0;
            }
            case 20: {
                int i = sp++;
                intStack[i] = 16;
                return 0;
            }
            // Turns the top three slots (a char[], a dividend, a divisor) into one int: the char
            // at index dividend/divisor, with sp lowered by two. Example: table, 240, 16 gives
            // table[15]. Integer division truncates, so a negative dividend gives a negative
            // index, which throws.
            case 21: {
                int s = sp;
                sp = s - 1;
                intStack[s-2] = intStack[s-2] / intStack[s-1];
                sp = s - 2;
                Object o = objectStack[s-3]; objectStack[s-3] = null;
                intStack[s-3] = ((char[]) o)[intStack[s-2]];
                return 0;
            }
            case 22: {
                // Pops a char[], an index and a value, and stores the value narrowed to char. The
                // object slot is then refilled with local 8's array, which becomes the new top at
                // sp - 2.
                int s = sp;
                int i = s - 3;
                sp = i;
                Object o = objectStack[i]; objectStack[i] = null;
                ((char[]) o)[intStack[s-2]] = (char) intStack[s-1];
                sp = s - 2;
                objectStack[i] = objectStack[8];
                return 0;
            }
            case 23: {
                // Pushes 2 * local 13; local 13 = 4 pushes 8. Slot sp + 1 is used as scratch.
                int s = sp;
                intStack[s] = 2;
                intStack[s+1] = intStack[13];
                sp = s + 1;
                intStack[s] *= intStack[s+1];
                return 0;
            }
            case 24: {
                // Adds 1 to the top in place; slot sp only holds the constant, so 8 becomes 9.
                intStack[sp] = 1;
                intStack[sp-1] = intStack[sp-1] + intStack[sp];
                return 0;
            }
            case 25: {
                // Uses five slots: target char[], target index, table char[], value, divisor. It
                // stores table[value % divisor] into target[target index], leaving sp five lower.
                // Example: target, 9, table, 240, 16 sets target[9] = table[0], because 240 % 16 =
                // 0.
                int s = sp;
                sp = s - 1;
                intStack[s-2] = intStack[s-2] % intStack[s-1];
                sp = s - 2;
                Object o = objectStack[s-3]; objectStack[s-3] = null;
                intStack[s-3] = ((char[]) o)[intStack[s-2]];
                sp = s - 5;
                Object o1 = objectStack[s-5]; objectStack[s-5] = null;
                ((char[]) o1)[intStack[s-4]] = (char) intStack[s-3];
                return 0;
            }
            case 26: {
                // Advances local 10 without touching the stack.
                intStack[10]++;
                return 0;
            }
            case 27: {
                int i = sp++;
                objectStack[i] = objectStack[8];
                return 0;
            }
            case 28: {
                // Copies the top object into result and clears it there; sp does not change.
                Object o = objectStack[sp-1];
                objectStack[sp-1] = null;
                result = o;
                return 0;
            }
            case 29: {
                intStack[sp++] = 2;
                intStack[sp++] = 2;
                return 0;
            }
            case 30: {
                // Pops the divisor and writes the remainder into the new top. It then pops that
                // slot as well and clears its object side, so the net is two pops and the
                // remainder sits just above the new top.
                int i = --sp;
                intStack[i-1] = intStack[i-1] % intStack[i];
                objectStack[--sp] = null;
                return 0;
            }
            case 31: {
                // Pops and takes the remainder: [7, 2] becomes [1]. Java's % keeps the dividend's
                // sign, so -7 % 2 gives -1.
                int i = --sp;
                intStack[i-1] = intStack[i-1] % intStack[i];
                return 0;
            }
            case 32: {
                // Pops one slot and clears its object side.
                int i = --sp;
                objectStack[i] = null;
                return 0;
            }
            case 33: {
                int i = sp++;
                intStack[i] = frameSize;
                return 0;
            }
            case 34: {
                // Adds 53 to the top and then duplicates it: [10] becomes [63, 63].
                int s = sp;
                intStack[s] = 53;
                intStack[s-1] = intStack[s-1] + intStack[s];
                sp = s + 1;
                intStack[s] = intStack[s-1];
                return 0;
            }
            case 35: {
                int i = sp++;
                intStack[i] = 128;
                return 0;
            }
            case 36: {
                // Moves the int at readPos into flag and advances readPos. sp does not change, so
                // this reads slots released by opcode 3.
                int i = readPos;
                readPos = i + 1;
                flag = intStack[i];
                return 0;
            }
            case 37: {
                int i = sp++;
                intStack[i] = 2;
                return 0;
            }
            case 38: {
                // Pops an int; flag becomes 0 when that int was nonzero.
                int c = intStack[--sp];
                flag = (c != 0) ? 0 : 1;
                return 0;
            }
            case 39: {
                int i = sp++;
                intStack[i] = 77;
                return 0;
            }
            case 40: {
                // Pops and adds: [2, 5] becomes [7].
                int i = --sp;
                intStack[i-1] = intStack[i-1] + intStack[i];
                return 0;
            }
            case 41: {
                // Pushes the top modulo 128 and keeps the original below it: [300] becomes [300,
                // 44].
                int s = sp;
                intStack[s] = intStack[s-1];
                intStack[s+1] = 128;
                sp = s + 1;
                intStack[s] %= intStack[s+1];
                return 0;
            }
            case 42: {
                // Replaces the top with top % 2 in place: 7 gives 1 and -7 gives -1.
                intStack[sp] = 2;
                intStack[sp-1] = intStack[sp-1] % intStack[sp];
                return 0;
            }
            case 43: {
                // Pops the top int straight into flag with no conversion.
                int c = intStack[--sp];
                flag = c;
                return 0;
            }
            case 44: {
                int i = sp++;
                intStack[i] = 0;
                return 0;
            }
            case 45: {
                int i = sp++;
                intStack[i] = 1;
                return 0;
            }
            case 46: {
                // Pushes the object from local 7 and then fills the next slot with the object
                // stored at sp + 2, above the new top; sp rises by two.
                int s = sp;
                objectStack[s] = objectStack[7];
                sp = s + 2;
                objectStack[s+1] = objectStack[s+2];
                return 0;
            }
            case 47: {
                // Pops an object and clears it; flag becomes 0 when it was non-null.
                int i = --sp;
                Object o = objectStack[i]; objectStack[i] = null;
                flag = (o != null) ? 0 : 1;
                return 0;
            }
            case 48: {
                // Copies the top object into local 7; the stack top keeps its object and sp does
                // not change.
                int s = sp;
                objectStack[s] = objectStack[s-1];
                Object o = objectStack[s]; objectStack[s] = null;
                objectStack[7] = o;
                return 0;
            }
            case 49: {
                // Duplicates the top int: [6] becomes [6, 6].
                int i1 = sp++;
                intStack[i1] = intStack[i1-1];
                return 0;
            }
            case 50: {
                // Pops the top int into local 8 and halves the new top: [10, 3] becomes [5] with
                // local 8 = 3.
                int i = sp - 1;
                intStack[8] = intStack[i];
                intStack[i] = 2;
                sp = i;
                intStack[i-1] = intStack[i-1] / intStack[i];
                return 0;
            }
            case 51: {
                // Replaces the top with a new byte[] of that length, and a negative length throws
                // NegativeArraySizeException. The int side of the slot still holds the length.
                objectStack[sp-1] = new byte[intStack[sp-1]];
                return 0;
            }
            case 52: {
                // Pops the top object into local 9.
                int i1 = --sp;
                objectStack[9] = objectStack[i1]; objectStack[i1] = null;
                return 0;
            }
            case 53: {
                // Sets local 10 to 0, using slot sp as scratch; sp does not change.
                intStack[sp] = 0;
                intStack[10] = intStack[sp];
                return 0;
            }
            case 54: {
                intStack[sp++] = intStack[10];
                intStack[sp++] = intStack[8];
                return 0;
            }
            case 55: {
                // Pushes the object held in local 9, then local 10 as an int.
                objectStack[sp++] = objectStack[9];
                intStack[sp++] = intStack[10];
                return 0;
            }
            case 56: {
                // Pops and divides; a zero divisor throws ArithmeticException, and the result
                // truncates toward zero, so -7 / 2 = -3.
                int i = --sp;
                intStack[i-1] = intStack[i-1] / intStack[i];
                return 0;
            }
            case 57: {
                objectStack[sp++] = objectStack[7];
                intStack[sp++] = intStack[10];
                return 0;
            }
            case 58: {
                // Shifts the top left by 4 in place: 5 becomes 80.
                intStack[sp] = 4;
                intStack[sp-1] = intStack[sp-1] << intStack[sp];
                return 0;
            }
            case 59: {
                // Narrows the top to the byte range (200 becomes -56), then pushes local 7's
                // object and local 10.
                intStack[sp-1] = ((byte)(intStack[sp-1]));
                objectStack[sp++] = objectStack[7];
                intStack[sp++] = intStack[10];
                return 0;
            }
            case 60: {
                intStack[sp-1] = ((byte)(intStack[sp-1]));
                return 0;
            }
            case 61: {
                // Adds the top two and narrows the sum to a byte: 100 + 100 = 200 gives -56.
                int i = --sp;
                intStack[i-1] = intStack[i-1] + intStack[i];
                intStack[i-1] = ((byte)(intStack[i-1]));
                return 0;
            }
            case 62: {
                // Pops a byte[], an index and a value and stores the value as a byte, then
                // advances local 10 by two.
                int s = sp;
                int i = s - 3;
                sp = i;
                Object o = objectStack[i]; objectStack[i] = null;
                ((byte[]) o)[intStack[s-2]] = (byte) intStack[s-1];
                intStack[10] += 2;
                return 0;
            }
            case 63: {
                int i = sp++;
                objectStack[i] = objectStack[9];
                return 0;
            }
            case 64: {
                // Takes the top modulo 2, then pops that slot and clears its object side. The
                // remainder is left just above the new top.
                intStack[sp] = 2;
                intStack[sp-1] = intStack[sp-1] % intStack[sp];
                objectStack[--sp] = null;
                return 0;
            }
            case 65: {
                int i = sp++;
                intStack[i] = 43;
                return 0;
            }
            case 66: {
                // Pops an int; flag becomes 0 when it was zero.
                int c = intStack[--sp];
                flag = (c == 0) ? 0 : 1;
                return 0;
            }
            case 67: {
                intStack[sp] = 125;
                intStack[sp-1] = intStack[sp-1] + intStack[sp];
                return 0;
            }
            case 68: {
                intStack[sp] = 128;
                intStack[sp-1] = intStack[sp-1] % intStack[sp];
                return 0;
            }
            case 69: {
                // Duplicates the top object into the next slot.
                int i = sp++;
                objectStack[i] = objectStack[i-1];
                return 0;
            }
            case 70: {
                // Always throws ArithmeticException, since it divides 71 by 0. sp has already
                // risen by one when the exception leaves this method.
                int s = sp;
                intStack[s] = 71;
                intStack[s+1] = 0;
                sp = s + 1;
                intStack[s] /= intStack[s+1];
                return 0;
            }
            case 71: {
                // This opcode and the three after it each push one fixed int and nothing else.
                int i = sp++;
                intStack[i] = 36;
                return 0;
            }
            case 72: {
                int i = sp++;
                intStack[i] = 69;
                return 0;
            }
            case 73: {
                int i = sp++;
                intStack[i] = 47;
                return 0;
            }
            case 74: {
                int i = sp++;
                intStack[i] = 45;
                return 0;
            }
            case 75: {
                // Clears every object slot below sp, including locals if sp was above 7, then
                // restarts the stack with input alone in slot 0. Int values are left as they were.
                for (int i = sp-1; i >= 0; i--) objectStack[i] = null;
                sp = 1; objectStack[0] = input;
                return 0;
            }
            case 76: {
                // Copies the top int into local 8 through slot sp; sp does not change.
                int s = sp;
                intStack[s] = intStack[s-1];
                intStack[8] = intStack[s];
                return 0;
            }
            case 77: {
                intStack[sp] = 2;
                intStack[sp-1] = intStack[sp-1] / intStack[sp];
                return 0;
            }
            case 78: {
                // Same as opcode 8 but with a byte[] that goes into local 9: the top slot is left
                // as int 0 with no object.
                objectStack[sp-1] = new byte[intStack[sp-1]];
                int i = sp - 1;
                objectStack[9] = objectStack[i]; objectStack[i] = null;
                intStack[i] = 0;
                return 0;
            }
            case 79: {
                // Pops the top int into local 10.
                int i = --sp;
                intStack[10] = intStack[i];
                return 0;
            }
            case 80: {
                int i = sp++;
                intStack[i] = intStack[10];
                return 0;
            }
            case 81: {
                int i = sp++;
                intStack[i] = intStack[8];
                return 0;
            }
            case 82: {
                // Pushes local 10 / 2 with truncation, so 7 pushes 3.
                int s = sp;
                intStack[s] = intStack[10];
                intStack[s+1] = 2;
                sp = s + 1;
                intStack[s] /= intStack[s+1];
                return 0;
            }
            case 83: {
                // Pushes three slots: local 7's object, local 10, and the int 1.
                objectStack[sp++] = objectStack[7];
                intStack[sp++] = intStack[10];
                intStack[sp++] = 1;
                return 0;
            }
            case 84: {
                // Pops and ORs into the new top: [64, 5] becomes [69].
                int i = --sp;
                intStack[i-1] = intStack[i-1] | intStack[i];
                return 0;
            }
            case 85: {
                // Narrows the value on top and then does what opcode 62 does. The narrowing does
                // not change the stored byte, since the store casts to byte anyway.
                int s = sp;
                intStack[s-1] = ((byte)(intStack[s-1]));
                int i = s - 3;
                sp = i;
                Object o = objectStack[i]; objectStack[i] = null;
                ((byte[]) o)[intStack[s-2]] = (byte) intStack[s-1];
                intStack[10] += 2;
                return 0;
            }
            case 86: {
                // Pushes 2 % 2, which is 0; slot sp + 1 is only scratch.
                int s = sp;
                intStack[s] = 2;
                intStack[s+1] = 2;
                sp = s + 1;
                intStack[s] %= intStack[s+1];
                return 0;
            }
            // No effect; break leads to the return 0 after the switch.
            case 87:
                break;
            case 88: {
                // Adds 51 to the top in place. It leaves through break and the trailing return 0,
                // so the caller sees the same 0 as for other opcodes.
                intStack[sp] = 51;
                intStack[sp-1] = intStack[sp-1] + intStack[sp];
                break;
            }
            case 89: {
                // Stores the sum of the top two in both of those slots, with sp unchanged: [3, 4]
                // becomes [7, 7].
                int s = sp;
                int i = s - 1;
                intStack[s-2] = intStack[s-2] + intStack[i];
                intStack[i] = intStack[s-2];
                return 0;
            }
            case 90: {
                objectStack[sp++] = null;
                return 0;
            }
            case 91: {
                int i = sp++;
                intStack[i] = 50;
                return 0;
            }
            case 92: {
                int i = sp++;
                intStack[i] = 38;
                return 0;
            }
            case 93: {
                int i = sp++;
                intStack[i] = 98;
                return 0;
            }
            case 94: {
                int i = sp++;
                intStack[i] = 13;
                return 0;
            }
            case 95: {
                // Multiplies the top two, allocates a char[] of that size and moves it into local
                // 8, lowering sp by two. Example: [5, 2] gives a char[10].
                int s = sp;
                sp = s - 1;
                intStack[s-2] = intStack[s-2] * intStack[s-1];
                objectStack[s-2] = new char[intStack[s-2]];
                int i = s - 2;
                sp = i;
                objectStack[8] = objectStack[i]; objectStack[i] = null;
                return 0;
            }
            case 96: {
                // Sets local 10 to 0 and pushes 0.
                int s = sp;
                intStack[s] = 0;
                intStack[10] = intStack[s];
                sp = s + 1;
                intStack[s] = 0;
                return 0;
            }
            case 97: {
                // Pops the top int into local 9.
                int i = --sp;
                intStack[9] = intStack[i];
                return 0;
            }
            case 98: {
                intStack[sp++] = intStack[11];
                intStack[sp++] = intStack[9];
                return 0;
            }
            case 99: {
                // Pushes the sign-extended byte of local 7's byte[] at index local 11. sp rises by
                // one, and the object side of the new slot is cleared.
                int s = sp;
                objectStack[s] = objectStack[7];
                intStack[s+1] = intStack[11];
                sp = s + 1;
                Object o = objectStack[s]; objectStack[s] = null;
                intStack[s] = ((byte[]) o)[intStack[s+1]];
                return 0;
            }
            case 100: {
                // Advances local 10, moves the top int into local 13 and overwrites the top with
                // 255; sp does not change.
                intStack[10]++;
                int i = sp - 1;
                intStack[13] = intStack[i];
                intStack[i] = 255;
                return 0;
            }
            case 101: {
                // ANDs the top with local 12 in place: 255 and -16 give 240.
                int s = sp;
                intStack[s] = intStack[12];
                intStack[s-1] = intStack[s] & intStack[s-1];
                return 0;
            }
            case 102: {
                // Divides the top by 16 in place: 240 becomes 15.
                intStack[sp] = 16;
                intStack[sp-1] = intStack[sp-1] / intStack[sp];
                return 0;
            }
            case 103: {
                // Uses four slots: target char[], target index, table char[], table index. It
                // copies table[table index] into target[target index] and then leaves local 8's
                // array as the only remaining slot. Example: target, 8, table, 15 sets target[8] =
                // table[15].
                int s = sp;
                sp = s - 1;
                Object o = objectStack[s-2]; objectStack[s-2] = null;
                intStack[s-2] = ((char[]) o)[intStack[s-1]];
                int i = s - 4;
                sp = i;
                Object o1 = objectStack[i]; objectStack[i] = null;
                ((char[]) o1)[intStack[s-3]] = (char) intStack[s-2];
                sp = s - 3;
                objectStack[i] = objectStack[8];
                return 0;
            }
            case 104: {
                int i = sp++;
                intStack[i] = intStack[13];
                return 0;
            }
            case 105: {
                // Pops an index and replaces the char[] below it with the char at that index, as
                // an int.
                int s = sp;
                sp = s - 1;
                Object o = objectStack[s-2]; objectStack[s-2] = null;
                intStack[s-2] = ((char[]) o)[intStack[s-1]];
                return 0;
            }
            case 106: {
                // Pops a char[], an index and a value; the value is narrowed to 16 bits, so 65601
                // is stored as 65.
                int s = sp;
                int i = s - 3;
                sp = i;
                Object o = objectStack[i]; objectStack[i] = null;
                ((char[]) o)[intStack[s-2]] = (char) intStack[s-1];
                return 0;
            }
            case 107: {
                // Advances local 11 without touching the stack.
                intStack[11]++;
                return 0;
            }
            case 108: {
                // Pops the top object into local 7 and resets local 9 to 0 through the vacated int
                // slot.
                int i = sp - 1;
                Object o = objectStack[i]; objectStack[i] = null;
                objectStack[7] = o;
                intStack[i] = 0;
                sp = i;
                intStack[9] = intStack[i];
                return 0;
            }
            case 109: {
                // Replaces the char[] on top with its length, clearing the object side.
                Object o = objectStack[sp-1];
                objectStack[sp-1] = null;
                intStack[sp-1] = ((char[]) o).length;
                return 0;
            }
            case 110: {
                intStack[sp++] = intStack[9];
                intStack[sp++] = intStack[10];
                return 0;
            }
            case 111: {
                int i = sp++;
                intStack[i] = intStack[9];
                return 0;
            }
            case 112: {
                // Pops the index, reads the char[] below at that index, and saves the char in
                // local 11. That slot then takes local 7's object while its int side keeps the
                // char value.
                int s = sp;
                sp = s - 1;
                Object o = objectStack[s-2]; objectStack[s-2] = null;
                intStack[s-2] = ((char[]) o)[intStack[s-1]];
                int i = s - 2;
                sp = i;
                intStack[11] = intStack[i];
                sp = s - 1;
                objectStack[i] = objectStack[7];
                return 0;
            }
            case 113: {
                int i = sp++;
                intStack[i] = intStack[11];
                return 0;
            }
            case 114: {
                intStack[9]++;
                return 0;
            }
            case 115: {
                // Adds 109 to the top and then duplicates the sum.
                int s = sp;
                intStack[s] = 109;
                intStack[s-1] = intStack[s-1] + intStack[s];
                sp = s + 1;
                intStack[s] = intStack[s-1];
                return 0;
            }
            case 116: {
                // Pushes 4 / 2, which is 2.
                int s = sp;
                intStack[s] = 4;
                intStack[s+1] = 2;
                sp = s + 1;
                intStack[s] /= intStack[s+1];
                return 0;
            }
            case 117: {
                int i = sp++;
                intStack[i] = 11;
                return 0;
            }
            case 118: {
                // Stores the sum of the top two in both slots as opcode 89 does, then pushes 128:
                // [3, 4] becomes [7, 7, 128].
                int s = sp;
                int i = s - 1;
                intStack[s-2] = intStack[s-2] + intStack[i];
                intStack[i] = intStack[s-2];
                sp = s + 1;
                intStack[s] = 128;
                return 0;
            }
            case 119: {
                // Shifts the top right by 4 with sign kept (-32 gives -2), then pops that slot and
                // clears its object side.
                intStack[sp] = 4;
                intStack[sp-1] = intStack[sp-1] >> intStack[sp];
                objectStack[--sp] = null;
                return 0;
            }
            case 120: {
                intStack[sp] = 23;
                intStack[sp-1] = intStack[sp-1] + intStack[sp];
                return 0;
            }
            case 121: {
                // Pushes local 8's object, then local 9 as an int.
                objectStack[sp++] = objectStack[8];
                intStack[sp++] = intStack[9];
                return 0;
            }
            case 122: {
                // Adds 107 to local 9 directly.
                intStack[9] += 107;
                return 0;
            }
            case 123: {
                int i = sp++;
                intStack[i] = 15;
                return 0;
            }
            case 124: {
                int i = sp++;
                intStack[i] = 27;
                return 0;
            }
            case 125: {
                int i = sp++;
                intStack[i] = 52;
                return 0;
            }
            case 126: {
                int i = sp++;
                intStack[i] = 19;
                return 0;
            }
            case 127: {
                int i = sp++;
                intStack[i] = 14;
                return 0;
            }
            case 128: {
                int i = sp++;
                intStack[i] = 48;
                return 0;
            }
            // Pops two ints; flag becomes 0 only when the lower is strictly greater, unlike opcode
            // 13, which also accepts equality.
            case 129: {
                sp -= 2;
                flag = (intStack[sp] > intStack[sp+1]) ? 0 : 1;
                return 0;
            }
            case 130: {
                // Pushes int local 7, which the int constructor sets and the object constructor
                // leaves at 0.
                int i = sp++;
                intStack[i] = intStack[7];
                return 0;
            }
            case 131: {
                intStack[sp++] = intStack[7];
                intStack[sp++] = 58;
                return 0;
            }
            case 132: {
                // Pops and subtracts the popped value from the new top: [10, 3] becomes [7].
                int i = --sp;
                intStack[i-1] = intStack[i-1] - intStack[i];
                return 0;
            }
            case 133: {
                // Copies the top into flag without popping, unlike opcode 43.
                int c = intStack[sp-1];
                flag = c;
                return 0;
            }
            case 134: {
                // Operand order matters to opcodes 13 and 129: after this push, opcode 129 gives
                // flag 0 when 65 is greater than local 7.
                intStack[sp++] = 65;
                intStack[sp++] = intStack[7];
                return 0;
            }
            case 135: {
                intStack[sp++] = intStack[7];
                intStack[sp++] = 71;
                return 0;
            }
            case 136: {
                // Subtracts 65 from the top, then pushes 10: [70] becomes [5, 10].
                int s = sp;
                intStack[s] = 65;
                intStack[s-1] = intStack[s-1] - intStack[s];
                sp = s + 1;
                intStack[s] = 10;
                return 0;
            }
            case 137: {
                intStack[sp++] = 97;
                intStack[sp++] = intStack[7];
                return 0;
            }
            case 138: {
                intStack[sp++] = intStack[7];
                intStack[sp++] = 103;
                return 0;
            }
            case 139: {
                // Pushes local 7 minus 97, using slot sp + 1 as scratch.
                int s = sp;
                intStack[s] = intStack[7];
                intStack[s+1] = 97;
                sp = s + 1;
                intStack[s] -= intStack[s+1];
                return 0;
            }
            case 140: {
                int i = sp++;
                intStack[i] = 10;
                return 0;
            }
            case 141: {
                int i = sp++;
                intStack[i] = 18;
                return 0;
            }
            case 142: {
                // Shifts the top right by 16 with sign kept: 65536 gives 1 and -1 stays -1.
                intStack[sp] = 16;
                intStack[sp-1] = intStack[sp-1] >> intStack[sp];
                return 0;
            }
            case 143: {
                int i = sp++;
                intStack[i] = 39;
                return 0;
            }
            case 144: {
                // Adds 21 to the top and then duplicates the sum.
                int s = sp;
                intStack[s] = 21;
                intStack[s-1] = intStack[s-1] + intStack[s];
                sp = s + 1;
                intStack[s] = intStack[s-1];
                return 0;
            }
            case 145: {
                intStack[sp] = 7;
                intStack[sp-1] = intStack[sp-1] + intStack[sp];
                return 0;
            }
            case 146: {
                int i = sp++;
                intStack[i] = 65;
                return 0;
            }
            case 147: {
                // Pushes a copy of the top and then 128 without reducing: [300] becomes [300, 300,
                // 128]. A following opcode 31 gives [300, 44].
                int s = sp;
                intStack[s] = intStack[s-1];
                intStack[s+1] = 128;
                sp = s + 2;
                return 0;
            }
            case 148: {
                int i = sp++;
                intStack[i] = 21;
                return 0;
            }
            case 149: {
                int s = sp;
                intStack[s] = 123;
                intStack[s-1] = intStack[s-1] + intStack[s];
                sp = s + 1;
                intStack[s] = intStack[s-1];
                return 0;
            }
            case 150: {
                int s = sp;
                intStack[s] = 113;
                intStack[s-1] = intStack[s-1] + intStack[s];
                sp = s + 1;
                intStack[s] = intStack[s-1];
                return 0;
            }
            case 151: {
                int i = sp++;
                intStack[i] = 75;
                return 0;
            }
            case 152: {
                int i = sp++;
                intStack[i] = 30;
                return 0;
            }
            case 153: {
                int i = sp++;
                intStack[i] = 46;
                return 0;
            }
            case 154: {
                int i = sp++;
                intStack[i] = 49;
                return 0;
            }
            default:
                // Opcode 0 also lands here and returns 0, the same value a handled opcode returns.
                return pc;
        }
        // Reached only by opcodes 87 and 88, which use break.
        return 0;
    }

    /**
     * Places f in int local 7 for opcodes such as 130 and 131. Object local 7 stays null, so
     * opcodes that cast it to byte[] fail until opcode 48 or 108 sets it.
     */
    public dispatch(int f) { intStack[7] = f; sp = 0; readPos = -1; }

    /**
     * Places s in object local 7, where opcodes 2, 10 and 99 read it; int local 7 stays 0.
     */
    public dispatch(Object s) { objectStack[7] = s; sp = 0; readPos = -1; }
}
