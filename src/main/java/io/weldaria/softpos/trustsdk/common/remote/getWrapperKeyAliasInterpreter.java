/*
 * Runs a small stack program one instruction at a time. A caller builds an instance with up to
 * four values seeded into the local slots, then calls execute once per opcode, and reads
 * intResult, longResult or objectResult after the opcodes that set them. Five parallel arrays
 * share one stack pointer, so each slot has int, long, float, double and object halves, and each
 * instruction picks the halves it needs; an array store, for example, takes the array from one
 * slot's object half and the index from the next slot's int half. Values enter only through
 * argCount, objectInput, longInput and floatInput, which must be set before the opcode that reads
 * them, and opcode 2 must run before any opcode that reads arguments.
 */
package io.weldaria.softpos.trustsdk.common.remote;

/**
 * Stack machine that runs one opcode per call. Slots 11 to 17 of the stacks
 * hold the local variables; the slots below them form the operand stack.
 */
public class getWrapperKeyAliasInterpreter {
    /**
     * Written only by opcode 56, which reads the next long argument.
     */
    public long longResult;
    /**
     * Number of slots that opcode 2 pops as an argument block; opcode 9 pushes it as an int. The
     * caller sets it before either runs.
     */
    public int argCount;
    public double doubleValue;
    /**
     * Pushed by opcode 4 and placed in object slot 0 by opcode 21.
     */
    public Object objectInput;
    /**
     * Pushed into a long half by opcode 55.
     */
    public long longInput;
    /**
     * Written by opcode 3 from the argument block and by opcode 7 from the top of the stack.
     */
    public Object objectResult;
    /**
     * Pushed into a float half by opcode 110.
     */
    public float floatInput;
    /**
     * Written by opcodes 12, 14, 18, 23, 47 and 162, each described at its case.
     */
    public int intResult;
    public double doubleResult;
    public float floatResult;
    /**
     * All five arrays are indexed by the one stackPointer, so a push into one array leaves the
     * other arrays' entries at that slot unchanged. With 18 entries and locals from slot 11 up,
     * operand depth has to stay within slots 0 to 10, or pushes overwrite the locals.
     */
    private final int[] intStack = new int[18];
    private final long[] longStack = new long[18];
    private final float[] floatStack = new float[18];
    private final double[] doubleStack = new double[18];
    private final Object[] objectStack = new Object[18];
    /**
     * Index of the next free slot; the top operand sits at stackPointer - 1. Several opcodes write
     * a scratch value at stackPointer itself without moving the pointer.
     */
    private int stackPointer;
    /**
     * Next argument slot to read, set by opcode 2 and advanced by opcodes 3, 12 and 56. It starts
     * at -1, so an argument read before opcode 2 indexes -1 and throws
     * ArrayIndexOutOfBoundsException.
     */
    private int readIndex;

    /** Returns 0 when the opcode was handled, otherwise the opcode itself. */
    public int execute(int opcode) {
        // Handled opcodes return 0; cases 8 and 9 reach the final return after the switch. Other
        // values come back unchanged through the default, so an opcode of 0 also returns 0. Java
        // fixes the index on the left of = or op= before the right side runs. So in
        // intStack[stackPointer - 2] %= intStack[--stackPointer] the index uses the old pointer,
        // and the result lands in the lower operand.
        switch (opcode) {
            // Pushes local object 11 and leaves the local in place.
            case 1 -> {
                objectStack[stackPointer++] = objectStack[11];
                return 0;
            }
            case 2 -> {
                // Example: with stackPointer 5 and argCount 2, both fields become 3, and the
                // arguments are read from slots 3 and 4 in push order. The popped slots are not
                // cleared here; opcode 3 clears each object as it reads it.
                readIndex = stackPointer -= argCount;
                return 0;
            }
            case 3 -> {
                // Nulls the slot after reading, so the stack keeps no reference to the argument.
                Object v = objectStack[readIndex];
                objectStack[readIndex++] = null;
                objectResult = v;
                return 0;
            }
            case 4 -> {
                objectStack[stackPointer++] = objectInput;
                return 0;
            }
            case 5 -> {
                intStack[stackPointer++] = 2;
                return 0;
            }
            case 6 -> {
                // Example: with stackPointer 3 and int slots 1 and 2 holding 7 and 3, slot 1
                // becomes 1 and the pointer falls to 2. The next line then drops slot 1 as well
                // and clears its object half, so depth falls by two.
                intStack[stackPointer - 2] %= intStack[--stackPointer];
                objectStack[--stackPointer] = null;
                return 0;
            }
            case 7 -> {
                // Copies the top object to objectResult and clears it, but stackPointer does not
                // move, so the slot stays counted with a null object half.
                Object v = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                objectResult = v;
                return 0;
            }
            // Case 8 does nothing. Case 9 pushes argCount without a return. Both end at the shared
            // return 0 after the switch.
            case 8 -> {
            }
            case 9 -> intStack[stackPointer++] = argCount;
            case 10 -> {
                intStack[stackPointer++] = 1;
                return 0;
            }
            case 11 -> {
                // Pops the top int and adds it to the one below, then duplicates the sum and
                // pushes 128. Example: ints 5, 3 at stackPointer 2 become 8, 8, 128 at
                // stackPointer 3.
                --stackPointer;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer++] = intStack[stackPointer - 2];
                intStack[stackPointer++] = 128;
                return 0;
            }
            case 12 -> {
                // Reads the next int argument. Int halves hold no references, so unlike opcode 3
                // nothing is cleared.
                intResult = intStack[readIndex++];
                return 0;
            }
            case 13 -> {
                intStack[stackPointer - 2] %= intStack[--stackPointer];
                return 0;
            }
            case 14 -> {
                // Pops an int and reports 1 for any nonzero value and 0 for zero; opcode 23 gives
                // the inverse.
                intResult = intStack[--stackPointer] == 0 ? 0 : 1;
                return 0;
            }
            case 15 -> {
                // Uses the free slot as scratch for the divisor, so the top int becomes its
                // remainder modulo 2 and depth is unchanged. A negative odd value gives -1,
                // because Java's remainder takes the sign of the dividend.
                intStack[stackPointer] = 2;
                intStack[stackPointer - 1] %= intStack[stackPointer];
                return 0;
            }
            case 16 -> {
                intStack[stackPointer++] = 20;
                intStack[stackPointer++] = 0;
                intStack[--stackPointer - 1] /= intStack[stackPointer];
                return 0;
            }
            case 17 -> {
                // Pops the top slot and clears its object half.
                objectStack[--stackPointer] = null;
                return 0;
            }
            case 18 -> {
                // Pops the top int into intResult.
                intResult = intStack[--stackPointer];
                return 0;
            }
            case 19 -> {
                intStack[stackPointer++] = 1;
                return 0;
            }
            case 20 -> {
                intStack[stackPointer++] = 0;
                return 0;
            }
            case 21 -> {
                // Clears each object half from the top down to slot 0, then restarts the stack
                // with objectInput as its only entry. Int, long and float halves keep their old
                // values, and the loop stops below stackPointer, so it does not touch the locals.
                for (int i = stackPointer - 1; i >= 0; i--) objectStack[i] = null;
                stackPointer = 1;
                objectStack[0] = objectInput;
                return 0;
            }
            case 22 -> {
                intStack[stackPointer++] = 0x49;
                return 0;
            }
            case 23 -> {
                intResult = intStack[--stackPointer] != 0 ? 0 : 1;
                return 0;
            }
            case 24 -> {
                // Adds 33 to the top int and duplicates it. The constant goes first into the free
                // slot, which the duplicate then overwrites. Example: a top of 10 gives 43, 43.
                // Cases 68, 72, 104, 105, 142, 150 and 161 follow the same pattern with other
                // constants.
                intStack[stackPointer] = 33;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer++] = intStack[stackPointer - 2];
                return 0;
            }
            case 25 -> {
                intStack[stackPointer++] = 128;
                return 0;
            }
            case 26 -> {
                intStack[stackPointer++] = 3;
                return 0;
            }
            case 27 -> {
                // The target index is taken before the increment and the source after it, so this
                // copies the top object one slot up, a duplicate.
                objectStack[stackPointer++] = objectStack[stackPointer - 2];
                return 0;
            }
            case 28 -> {
                // Pops the top object into local 14 and clears the vacated slot. Cases 44, 46, 48,
                // 60, 124 and 155 do the same for locals 13, 15, 16, 17, 12 and 11.
                objectStack[14] = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            case 29 -> {
                // Array store over the top three slots: the Object[] comes from the lowest slot's
                // object half, the index from the middle slot's int half, and the value from the
                // top slot's object half. Example: at stackPointer 6 it uses array slot 3, index
                // int 4 and value object 5, then leaves the pointer at 3. A non-array object
                // throws ClassCastException, a bad index throws ArrayIndexOutOfBoundsException,
                // and a value of the wrong element type throws ArrayStoreException.
                stackPointer -= 3;
                ((Object[])objectStack[stackPointer])[intStack[stackPointer + 1]] = objectStack[stackPointer + 2];
                objectStack[stackPointer + 2] = null;
                // Reuses the array's slot to push local 14, so depth falls by two in total. Cases
                // 30, 33 and 37 then also push an int.
                objectStack[stackPointer++] = objectStack[14];
                return 0;
            }
            case 30 -> {
                stackPointer -= 3;
                ((Object[])objectStack[stackPointer])[intStack[stackPointer + 1]] = objectStack[stackPointer + 2];
                objectStack[stackPointer + 2] = null;
                objectStack[stackPointer++] = objectStack[14];
                // Leaves local 14 with the int 2 above it, ready to serve as the array and index
                // of another store.
                intStack[stackPointer++] = 2;
                return 0;
            }
            case 31 -> {
                intStack[stackPointer++] = 12;
                return 0;
            }
            case 32 -> {
                // Copies the top object into local 14 without popping, by way of the free slot,
                // which is then cleared. Cases 92, 102 and 122 do the same for local 15, and case
                // 153 for local 13.
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                objectStack[14] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            case 33 -> {
                stackPointer -= 3;
                ((Object[])objectStack[stackPointer])[intStack[stackPointer + 1]] = objectStack[stackPointer + 2];
                objectStack[stackPointer + 2] = null;
                objectStack[stackPointer++] = objectStack[14];
                intStack[stackPointer++] = 1;
                return 0;
            }
            case 34 -> {
                stackPointer -= 3;
                ((Object[])objectStack[stackPointer])[intStack[stackPointer + 1]] = objectStack[stackPointer + 2];
                // Unlike the other store cases, clears the array slot and pushes nothing, so depth
                // falls by three.
                objectStack[stackPointer] = null;
                objectStack[stackPointer + 2] = null;
                return 0;
            }
            case 35 -> {
                objectStack[stackPointer++] = objectStack[14];
                return 0;
            }
            case 36 -> {
                intStack[stackPointer++] = 4;
                return 0;
            }
            case 37 -> {
                stackPointer -= 3;
                ((Object[])objectStack[stackPointer])[intStack[stackPointer + 1]] = objectStack[stackPointer + 2];
                objectStack[stackPointer + 2] = null;
                objectStack[stackPointer++] = objectStack[14];
                intStack[stackPointer++] = 5;
                return 0;
            }
            case 38 -> {
                intStack[stackPointer++] = 6;
                return 0;
            }
            case 39 -> {
                // Pushes local 14 with an int in the next slot's int half. Cases 41 and 43 differ
                // only in that int.
                objectStack[stackPointer++] = objectStack[14];
                intStack[stackPointer++] = 7;
                return 0;
            }
            case 40 -> {
                intStack[stackPointer++] = 8;
                return 0;
            }
            case 41 -> {
                objectStack[stackPointer++] = objectStack[14];
                intStack[stackPointer++] = 9;
                return 0;
            }
            case 42 -> {
                intStack[stackPointer++] = 10;
                return 0;
            }
            case 43 -> {
                objectStack[stackPointer++] = objectStack[14];
                intStack[stackPointer++] = 11;
                return 0;
            }
            case 44 -> {
                objectStack[13] = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            case 45 -> {
                objectStack[stackPointer++] = objectStack[12];
                return 0;
            }
            case 46 -> {
                objectStack[15] = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            case 47 -> {
                // Pops an object and reports 1 when it is non-null and 0 when it is null.
                intResult = objectStack[--stackPointer] == null ? 0 : 1;
                objectStack[stackPointer] = null;
                return 0;
            }
            case 48 -> {
                objectStack[16] = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            case 49 -> {
                objectStack[stackPointer++] = objectStack[16];
                return 0;
            }
            case 50 -> {
                objectStack[stackPointer++] = objectStack[15];
                return 0;
            }
            case 51 -> {
                // Moves the top object into local 15, then fills the freed slot with local 14, so
                // depth is unchanged.
                objectStack[15] = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[stackPointer++] = objectStack[14];
                return 0;
            }
            case 52 -> {
                // Pops into local 17 and leaves int 0 in the freed slot, an index that a later
                // store such as case 53 can use.
                objectStack[17] = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                intStack[stackPointer++] = 0;
                return 0;
            }
            case 53 -> {
                stackPointer -= 3;
                ((Object[])objectStack[stackPointer])[intStack[stackPointer + 1]] = objectStack[stackPointer + 2];
                objectStack[stackPointer + 2] = null;
                // Same store as case 29, but the freed slot is refilled from local 17 instead of
                // local 14.
                objectStack[stackPointer++] = objectStack[17];
                return 0;
            }
            case 54 -> {
                objectStack[stackPointer++] = objectStack[13];
                return 0;
            }
            case 55 -> {
                // Only the long half of the slot is written; opcodes 87 and 90 compare long
                // halves.
                longStack[stackPointer++] = longInput;
                return 0;
            }
            case 56 -> {
                // Reads the next long argument.
                longResult = longStack[readIndex++];
                return 0;
            }
            case 57 -> {
                // Pops into local 15, then pushes local 12 into the freed slot.
                objectStack[15] = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[stackPointer++] = objectStack[12];
                return 0;
            }
            case 58 -> {
                objectStack[stackPointer++] = objectStack[15];
                objectStack[stackPointer++] = objectStack[12];
                return 0;
            }
            case 59 -> {
                objectStack[stackPointer++] = objectStack[11];
                objectStack[stackPointer++] = objectStack[12];
                return 0;
            }
            case 60 -> {
                objectStack[17] = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            case 61 -> {
                objectStack[stackPointer++] = objectStack[17];
                objectStack[stackPointer++] = objectStack[12];
                return 0;
            }
            case 62 -> {
                // Pops into local 13, then pushes locals 15 and 13, so the popped value is back on
                // top with local 15 beneath it.
                objectStack[13] = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[stackPointer++] = objectStack[15];
                objectStack[stackPointer++] = objectStack[13];
                return 0;
            }
            case 63 -> {
                objectStack[stackPointer++] = objectStack[13];
                objectStack[stackPointer++] = objectStack[11];
                return 0;
            }
            case 64 -> {
                // Puts 0 in the free slot as the index, then replaces the top object with element
                // 0 of it read as an Object[]. An empty array throws
                // ArrayIndexOutOfBoundsException.
                intStack[stackPointer] = 0;
                objectStack[stackPointer - 1] = ((Object[])objectStack[stackPointer - 1])[intStack[stackPointer]];
                return 0;
            }
            case 65 -> {
                objectStack[12] = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[stackPointer++] = objectStack[15];
                return 0;
            }
            case 66 -> {
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 2;
                return 0;
            }
            case 67 -> {
                // Pushes 2 and 2, then stores their remainder in the lower one. This leaves a
                // single 0, one slot above the old depth.
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 2;
                intStack[--stackPointer - 1] %= intStack[stackPointer];
                return 0;
            }
            case 68 -> {
                intStack[stackPointer] = 5;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer++] = intStack[stackPointer - 2];
                return 0;
            }
            case 69 -> {
                // Adds 103 to the top int in place, using the free slot as scratch. Cases 74, 147,
                // 160, 163 and 164 do the same with other constants and no duplicate.
                intStack[stackPointer] = 103;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            }
            case 70 -> {
                // Duplicates the top int and pushes 128 above it.
                intStack[stackPointer++] = intStack[stackPointer - 2];
                intStack[stackPointer++] = 128;
                return 0;
            }
            case 71 -> {
                objectStack[stackPointer++] = null;
                return 0;
            }
            case 72 -> {
                intStack[stackPointer] = 99;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer++] = intStack[stackPointer - 2];
                return 0;
            }
            case 73 -> {
                objectStack[stackPointer++] = null;
                intStack[stackPointer - 1] = ((int[])objectStack[stackPointer - 1]).length;
                objectStack[--stackPointer] = null;
                return 0;
            }
            case 74 -> {
                intStack[stackPointer] = 21;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            }
            case 75 -> {
                // Pushes the top int's remainder modulo 128 above the original. Example: 300 gives
                // 300, 44, and -5 gives -5, -5, because the remainder keeps the dividend's sign.
                intStack[stackPointer++] = intStack[stackPointer - 2];
                intStack[stackPointer++] = 128;
                intStack[--stackPointer - 1] %= intStack[stackPointer];
                return 0;
            }
            case 76 -> {
                intStack[stackPointer++] = 49;
                return 0;
            }
            case 77 -> {
                intStack[stackPointer++] = 96;
                return 0;
            }
            case 78 -> {
                intStack[stackPointer++] = 75;
                return 0;
            }
            case 79 -> {
                intStack[stackPointer++] = 82;
                return 0;
            }
            case 80 -> {
                intStack[stackPointer++] = 84;
                return 0;
            }
            case 81 -> {
                intStack[stackPointer++] = 20611;
                return 0;
            }
            case 82 -> {
                intStack[stackPointer] = 22;
                // With ints a below b, computes a - (b >> 22) and pops one slot. Example: a 100
                // and b 8388608 give 100 - 2 = 98. The arithmetic shift keeps b's sign, so a
                // negative b rounds toward negative infinity.
                intStack[stackPointer - 1] >>= intStack[stackPointer];
                intStack[stackPointer - 2] -= intStack[--stackPointer];
                return 0;
            }
            case 83 -> {
                Object v = objectStack[stackPointer - 1];
                // Swaps the top two objects.
                objectStack[stackPointer - 1] = objectStack[stackPointer - 2];
                objectStack[stackPointer - 2] = v;
                return 0;
            }
            case 84 -> {
                Object v = objectStack[stackPointer - 1];
                // With object a below b, leaves b, b, a with a on top and depth one higher. Cases
                // 96 and 137 do the same and then push int 0 or 1.
                objectStack[stackPointer] = objectStack[stackPointer - 2];
                objectStack[stackPointer - 2] = v;
                stackPointer++;
                return 0;
            }
            case 85 -> {
                // Expects the array, then a value object, then an int index. Moving the value up
                // one slot and the index down one gives the array, index, value order the store
                // reads. The store then clears the array and value slots and pushes nothing, so
                // depth drops by three.
                objectStack[stackPointer - 1] = objectStack[stackPointer - 2];
                objectStack[stackPointer - 2] = null;
                intStack[stackPointer - 2] = intStack[stackPointer - 1];
                stackPointer -= 3;
                ((Object[])objectStack[stackPointer])[intStack[stackPointer + 1]] = objectStack[stackPointer + 2];
                objectStack[stackPointer] = null;
                objectStack[stackPointer + 2] = null;
                return 0;
            }
            case 86 -> {
                // Pushes a long zero, for comparison by opcode 87 or 90.
                longStack[stackPointer++] = 0L;
                return 0;
            }
            case 87 -> {
                // Compares the two top longs and puts Long.compare's result, negative, zero or
                // positive, in the lower slot's int half, then pops the upper slot.
                intStack[stackPointer - 2] = Long.compare(longStack[stackPointer - 2], longStack[--stackPointer]);
                return 0;
            }
            case 88 -> {
                intStack[stackPointer - 2] += intStack[--stackPointer];
                return 0;
            }
            case 89 -> {
                intStack[stackPointer++] = 6006;
                return 0;
            }
            case 90 -> {
                // Compares the two top longs, then adds the result to the int below them, leaving
                // one slot where there were three. Example: int 4 under longs 7 and 9 leaves a
                // value less than 4.
                intStack[stackPointer - 2] = Long.compare(longStack[stackPointer - 2], longStack[--stackPointer]);
                intStack[stackPointer - 2] += intStack[--stackPointer];
                return 0;
            }
            case 91 -> {
                // Duplicates the top object and pushes int 0 above it.
                objectStack[stackPointer++] = objectStack[stackPointer - 2];
                intStack[stackPointer++] = 0;
                return 0;
            }
            case 92 -> {
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                objectStack[15] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                objectStack[stackPointer++] = objectStack[11];
                return 0;
            }
            case 93 -> {
                // Pushes the int half of local 13; only the four-argument constructor sets it.
                intStack[stackPointer++] = intStack[13];
                return 0;
            }
            case 94 -> {
                Object v = objectStack[stackPointer - 1];
                // Swaps the top two objects and pushes a copy of the old top, so a, b becomes b,
                // a, b.
                objectStack[stackPointer - 1] = objectStack[stackPointer - 2];
                objectStack[stackPointer - 2] = v;
                objectStack[stackPointer++] = v;
                return 0;
            }
            case 95 -> {
                Object v = objectStack[stackPointer - 1];
                // With object a below b, swaps them, then pushes int 1 and moves it under a. This
                // leaves b as the array, 1 as the index and a as the value for a following store.
                objectStack[stackPointer - 1] = objectStack[stackPointer - 2];
                objectStack[stackPointer - 2] = v;
                intStack[stackPointer++] = 1;
                objectStack[stackPointer - 1] = objectStack[stackPointer - 2];
                objectStack[stackPointer - 2] = null;
                intStack[stackPointer - 2] = intStack[stackPointer - 1];
                return 0;
            }
            case 96 -> {
                Object v = objectStack[stackPointer - 1];
                objectStack[stackPointer] = objectStack[stackPointer - 2];
                objectStack[stackPointer - 2] = v;
                stackPointer++;
                intStack[stackPointer++] = 0;
                return 0;
            }
            case 97 -> {
                intStack[stackPointer++] = 48;
                return 0;
            }
            case 98 -> {
                intStack[stackPointer++] = 0;
                intStack[stackPointer++] = 0;
                return 0;
            }
            case 99 -> {
                // Same store as case 29, then copies the object just below the consumed array into
                // the freed slot. Case 135 also pushes int 1.
                stackPointer -= 3;
                ((Object[])objectStack[stackPointer])[intStack[stackPointer + 1]] = objectStack[stackPointer + 2];
                objectStack[stackPointer + 2] = null;
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                stackPointer++;
                return 0;
            }
            case 100 -> {
                // Copies the top object beneath the two under it, so a, b, c becomes c, a, b, c.
                Object v = objectStack[stackPointer - 1];
                objectStack[stackPointer] = v;
                objectStack[stackPointer - 1] = objectStack[stackPointer - 2];
                objectStack[stackPointer - 2] = objectStack[stackPointer - 3];
                objectStack[stackPointer - 3] = v;
                stackPointer++;
                return 0;
            }
            case 101 -> {
                // Copies local 15 into local 13 by a push and a pop, then clears the slot it used.
                objectStack[stackPointer++] = objectStack[15];
                objectStack[13] = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            case 102 -> {
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                objectStack[15] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                objectStack[stackPointer++] = objectStack[13];
                return 0;
            }
            case 103 -> {
                // Pops into local 13 and pushes local 15 into the freed slot. Case 114 does the
                // same with local 12 and case 123 with locals 14 and 15.
                objectStack[13] = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[stackPointer++] = objectStack[15];
                return 0;
            }
            case 104 -> {
                intStack[stackPointer] = 47;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer++] = intStack[stackPointer - 2];
                return 0;
            }
            case 105 -> {
                intStack[stackPointer] = 53;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer++] = intStack[stackPointer - 2];
                return 0;
            }
            case 106 -> {
                intStack[stackPointer++] = 18;
                intStack[stackPointer++] = 0;
                return 0;
            }
            case 107 -> {
                // Divides the lower int by the top one and pops one slot. Java truncates toward
                // zero, so -7 / 2 gives -3, and a zero divisor throws ArithmeticException.
                intStack[stackPointer - 2] /= intStack[--stackPointer];
                return 0;
            }
            case 108 -> {
                intStack[stackPointer++] = 21;
                return 0;
            }
            case 109 -> {
                // Trades halves across the top two slots: the lower object moves up into the top
                // slot, and the top int moves down into the lower slot. An object, int pair
                // becomes an int, object pair with depth unchanged. Cases 127 and 133 push 0
                // first.
                objectStack[stackPointer - 1] = objectStack[stackPointer - 2];
                objectStack[stackPointer - 2] = null;
                intStack[stackPointer - 2] = intStack[stackPointer - 1];
                return 0;
            }
            case 110 -> {
                floatStack[stackPointer++] = floatInput;
                return 0;
            }
            case 111 -> {
                floatStack[stackPointer++] = 0.0F;
                return 0;
            }
            case 112 -> {
                float left = floatStack[stackPointer - 2];
                float right = floatStack[--stackPointer];
                // Gives 1, 0 or -1. If either float is NaN, both tests fail and the result is -1.
                // The next line adds it to the int below the two floats, leaving one slot where
                // there were three.
                intStack[stackPointer - 1] = left > right ? 1 : left == right ? 0 : -1;
                intStack[stackPointer - 2] += intStack[--stackPointer];
                return 0;
            }
            case 113 -> {
                Object v = objectStack[stackPointer - 1];
                // Swaps the top two objects and pushes null.
                objectStack[stackPointer - 1] = objectStack[stackPointer - 2];
                objectStack[stackPointer - 2] = v;
                objectStack[stackPointer++] = null;
                return 0;
            }
            case 114 -> {
                objectStack[13] = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[stackPointer++] = objectStack[12];
                return 0;
            }
            case 115 -> {
                // Pops into local 12 and reuses the same slot for a null, so depth is unchanged.
                objectStack[12] = objectStack[--stackPointer];
                objectStack[stackPointer++] = null;
                return 0;
            }
            case 116 -> {
                objectStack[15] = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[stackPointer++] = objectStack[13];
                objectStack[stackPointer++] = objectStack[15];
                return 0;
            }
            case 117 -> {
                // Swaps and then pops, which removes the object that was second from the top: a, b
                // becomes b.
                Object v = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = objectStack[stackPointer - 2];
                objectStack[stackPointer - 2] = v;
                objectStack[--stackPointer] = null;
                return 0;
            }
            case 118 -> {
                // Supplies index 0, arranges the top two slots as index and value, stores the
                // value into element 0 of the array beneath, and drops all three slots.
                intStack[stackPointer++] = 0;
                objectStack[stackPointer - 1] = objectStack[stackPointer - 2];
                objectStack[stackPointer - 2] = null;
                intStack[stackPointer - 2] = intStack[stackPointer - 1];
                stackPointer -= 3;
                ((Object[])objectStack[stackPointer])[intStack[stackPointer + 1]] = objectStack[stackPointer + 2];
                objectStack[stackPointer] = null;
                objectStack[stackPointer + 2] = null;
                return 0;
            }
            case 119 -> {
                // Subtracts the top int from the one below and pops one slot.
                intStack[stackPointer - 2] -= intStack[--stackPointer];
                return 0;
            }
            case 120 -> {
                // Rotates the top three objects so the top moves to the bottom: a, b, c becomes c,
                // a, b. The free slot above is cleared too.
                Object v = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = objectStack[stackPointer - 2];
                objectStack[stackPointer - 2] = objectStack[stackPointer - 3];
                objectStack[stackPointer - 3] = v;
                objectStack[stackPointer] = null;
                return 0;
            }
            case 121 -> {
                // Pushes local 12 followed by null.
                objectStack[stackPointer++] = objectStack[12];
                objectStack[stackPointer++] = null;
                return 0;
            }
            case 122 -> {
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                objectStack[15] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            case 123 -> {
                objectStack[14] = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[stackPointer++] = objectStack[15];
                return 0;
            }
            case 124 -> {
                objectStack[12] = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            case 125 -> {
                intStack[stackPointer++] = 20;
                return 0;
            }
            case 126 -> {
                // Computes a + (b >> 6) for the top two ints a and b and pops one slot. Case 140
                // does the same with a shift of 16.
                intStack[stackPointer] = 6;
                intStack[stackPointer - 1] >>= intStack[stackPointer];
                intStack[stackPointer - 2] += intStack[--stackPointer];
                return 0;
            }
            case 127 -> {
                intStack[stackPointer++] = 0;
                objectStack[stackPointer - 1] = objectStack[stackPointer - 2];
                objectStack[stackPointer - 2] = null;
                intStack[stackPointer - 2] = intStack[stackPointer - 1];
                return 0;
            }
            case 128 -> {
                intStack[stackPointer++] = 16;
                return 0;
            }
            case 129 -> {
                // Shifts the lower int right by the top int. Java uses only the low five bits of
                // the count, so a count of 33 shifts by 1.
                intStack[stackPointer - 2] >>= intStack[--stackPointer];
                return 0;
            }
            case 130 -> {
                intStack[stackPointer++] = 6008;
                return 0;
            }
            case 131 -> {
                Object v = objectStack[stackPointer - 1];
                // Swaps the top two objects and pushes int 1.
                objectStack[stackPointer - 1] = objectStack[stackPointer - 2];
                objectStack[stackPointer - 2] = v;
                intStack[stackPointer++] = 1;
                return 0;
            }
            case 132 -> {
                // After the store, copies the top object beneath the one under it: a, b becomes b,
                // a, b, one slot deeper.
                stackPointer -= 3;
                ((Object[])objectStack[stackPointer])[intStack[stackPointer + 1]] = objectStack[stackPointer + 2];
                objectStack[stackPointer + 2] = null;
                Object v = objectStack[stackPointer - 1];
                objectStack[stackPointer] = v;
                objectStack[stackPointer - 1] = objectStack[stackPointer - 2];
                objectStack[stackPointer - 2] = v;
                stackPointer++;
                return 0;
            }
            case 133 -> {
                Object v = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = objectStack[stackPointer - 2];
                objectStack[stackPointer - 2] = v;
                intStack[stackPointer++] = 0;
                objectStack[stackPointer - 1] = objectStack[stackPointer - 2];
                objectStack[stackPointer - 2] = null;
                intStack[stackPointer - 2] = intStack[stackPointer - 1];
                return 0;
            }
            case 134 -> {
                // Shifts the top int right by 8 in place, with the free slot holding the count.
                intStack[stackPointer] = 8;
                intStack[stackPointer - 1] >>= intStack[stackPointer];
                return 0;
            }
            case 135 -> {
                stackPointer -= 3;
                ((Object[])objectStack[stackPointer])[intStack[stackPointer + 1]] = objectStack[stackPointer + 2];
                objectStack[stackPointer + 2] = null;
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                stackPointer++;
                intStack[stackPointer++] = 1;
                return 0;
            }
            case 136 -> {
                // Pushes local 15 followed by int 0.
                objectStack[stackPointer++] = objectStack[15];
                intStack[stackPointer++] = 0;
                return 0;
            }
            case 137 -> {
                Object v = objectStack[stackPointer - 1];
                objectStack[stackPointer] = objectStack[stackPointer - 2];
                objectStack[stackPointer - 2] = v;
                stackPointer++;
                intStack[stackPointer++] = 1;
                return 0;
            }
            case 138 -> {
                intStack[stackPointer++] = 26083;
                return 0;
            }
            case 139 -> {
                intStack[stackPointer++] = 32327;
                return 0;
            }
            case 140 -> {
                intStack[stackPointer] = 16;
                intStack[stackPointer - 1] >>= intStack[stackPointer];
                intStack[stackPointer - 2] += intStack[--stackPointer];
                return 0;
            }
            case 141 -> {
                // Copies local 14 into local 12 through the stack, then clears the slot it used.
                objectStack[stackPointer++] = objectStack[14];
                objectStack[12] = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            case 142 -> {
                intStack[stackPointer] = 7;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer++] = intStack[stackPointer - 2];
                return 0;
            }
            case 143 -> {
                // Replaces the top int with its remainder modulo 128 and keeps depth.
                intStack[stackPointer] = 128;
                intStack[stackPointer - 1] %= intStack[stackPointer];
                return 0;
            }
            case 144 -> {
                intStack[stackPointer++] = 5;
                return 0;
            }
            case 145 -> {
                // Adds the top two ints, pops one slot and duplicates the sum.
                intStack[stackPointer - 2] += intStack[--stackPointer];
                intStack[stackPointer++] = intStack[stackPointer - 2];
                return 0;
            }
            case 146 -> {
                // Writes the length of the top object, read as an int[], into that slot's int
                // half. It then drops the slot and clears its object half.
                intStack[stackPointer - 1] = ((int[])objectStack[stackPointer - 1]).length;
                objectStack[--stackPointer] = null;
                return 0;
            }
            case 147 -> {
                intStack[stackPointer] = 43;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            }
            case 148 -> {
                intStack[stackPointer++] = 43;
                return 0;
            }
            case 149 -> {
                intStack[stackPointer++] = 53;
                return 0;
            }
            case 150 -> {
                intStack[stackPointer] = 51;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer++] = intStack[stackPointer - 2];
                return 0;
            }
            case 151 -> {
                intStack[stackPointer++] = 48;
                intStack[stackPointer++] = 0;
                return 0;
            }
            case 152 -> {
                intStack[stackPointer++] = 39;
                return 0;
            }
            case 153 -> {
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                objectStack[13] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            case 154 -> {
                // Replaces the top object with local 11 and keeps depth.
                objectStack[stackPointer - 1] = null;
                objectStack[stackPointer - 1] = objectStack[11];
                return 0;
            }
            case 155 -> {
                objectStack[11] = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            case 156 -> {
                // Pops into local 14 and pushes locals 13 and 14, so the popped value is back on
                // top.
                objectStack[14] = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[stackPointer++] = objectStack[13];
                objectStack[stackPointer++] = objectStack[14];
                return 0;
            }
            case 157 -> {
                intStack[stackPointer++] = 119;
                return 0;
            }
            case 158 -> {
                // Duplicates the top int.
                intStack[stackPointer++] = intStack[stackPointer - 2];
                return 0;
            }
            case 159 -> {
                intStack[stackPointer++] = 123;
                return 0;
            }
            case 160 -> {
                intStack[stackPointer] = 41;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            }
            case 161 -> {
                intStack[stackPointer] = 37;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer++] = intStack[stackPointer - 2];
                return 0;
            }
            case 162 -> {
                // Copies the top int to intResult without popping, unlike case 18.
                intResult = intStack[stackPointer - 1];
                return 0;
            }
            case 163 -> {
                intStack[stackPointer] = 57;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            }
            case 164 -> {
                intStack[stackPointer] = 69;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            }
            case 165 -> {
                intStack[stackPointer++] = 33;
                return 0;
            }
            default -> {
                return opcode;
            }
        }
        return 0;
    }

    /**
     * Seeds locals 11, 12 and 14 as objects and local 13 as an int. This is the only constructor
     * that fills slot 14 or the int half of slot 13. stackPointer 0 starts an empty operand stack,
     * and readIndex -1 shows that opcode 2 has not yet opened an argument block.
     */
    public getWrapperKeyAliasInterpreter(Object slot11, Object slot12, int slot13, Object slot14) {
        objectStack[11] = slot11;
        objectStack[12] = slot12;
        intStack[13] = slot13;
        objectStack[14] = slot14;
        stackPointer = 0;
        readIndex = -1;
    }

    /**
     * Seeds object locals 11 to 13; locals 14 to 17 start null.
     */
    public getWrapperKeyAliasInterpreter(Object slot11, Object slot12, Object slot13) {
        objectStack[11] = slot11;
        objectStack[12] = slot12;
        objectStack[13] = slot13;
        stackPointer = 0;
        readIndex = -1;
    }

    /**
     * Seeds object locals 11 and 12 only.
     */
    public getWrapperKeyAliasInterpreter(Object slot11, Object slot12) {
        objectStack[11] = slot11;
        objectStack[12] = slot12;
        stackPointer = 0;
        readIndex = -1;
    }

    /**
     * Seeds local 11 only; the other locals start null or zero.
     */
    public getWrapperKeyAliasInterpreter(Object slot11) {
        objectStack[11] = slot11;
        stackPointer = 0;
        readIndex = -1;
    }
}
