/*
 * Runs a small stack-based instruction set one opcode at a time: the caller sets one of the public
 * operand fields, calls step with a code, and reads one of the public result fields. Five typed
 * arrays of 25 slots share one index, so slot k can hold an int, a long, a float, a double and an
 * object side by side, and each opcode reads the array its operation needs. The operand stack
 * grows upward from slot 0 under stackTop, while slots 12 to 24 serve as fixed locals that the
 * constructors seed with their arguments and many opcodes load, store, compare or count with. Test
 * opcodes put 0 or 1 into intResult for the caller to act on, and case 2 with cases 3, 15, 25 and
 * 46 hands a block of popped values back through readIndex.
 */
package io.weldaria.softpos.library;

/**
 * Stack-based interpreter. {@link #step(int)} executes one instruction and returns 0,
 * or the instruction code itself when it is unknown.
 */
public class MerchantUrlStackMachine {
    /**
     * Written by the test opcodes (always 0 or 1), by case 104 (a popped int), case 412 (the top
     * int, not popped) and case 3 (a sequential read); it keeps its last value until one of these
     * runs again.
     */
    public int intResult;
    /**
     * Read by case 8, which pushes it, and by case 2, which uses it as the count of slots to pop
     * into the read window.
     */
    public int intOperand;
    /**
     * Written by case 15 from the read window and by case 87 from the top slot; both null the slot
     * they read, so this field then holds the only reference the machine kept.
     */
    public Object objectResult;
    /**
     * Pushed by case 20 onto the long array at the current top.
     */
    public long longOperand;
    /**
     * Pushed by case 13, and also placed in slot 0 by case 107 when that case resets the stack to
     * one entry.
     */
    public Object objectOperand;
    /**
     * Written only by case 25, which reads the long array at the read cursor.
     */
    public long longResult;
    /**
     * Pushed by case 4; no other shown case reads it.
     */
    public double doubleOperand;
    /**
     * Pushed by case 47 onto the float array.
     */
    public float floatOperand;
    /**
     * Written only by case 46, the float form of the sequential read.
     */
    public float floatResult;
    /**
     * Binary int operations leave their result in the lower of the two slots and never clear the
     * upper one, so ints above stackTop are stale leftovers rather than zeros.
     */
    private final int[] intStack = new int[25];
    private final long[] longStack = new long[25];
    private final float[] floatStack = new float[25];
    private final double[] doubleStack = new double[25];
    /**
     * Unlike the primitive arrays, object slots are usually set to null as they are popped, which
     * drops the array's hold on the reference; index 12 always receives the first constructor
     * argument and 13 to 24 act as further object locals.
     */
    private final Object[] objectStack = new Object[25];
    public double scratchDouble;
    /**
     * Index of the first free slot: a push writes at stackTop and then increments, a pop
     * decrements first. Several opcodes also write at stackTop without moving it, using the free
     * slot as an uncounted operand. Because locals start at index 12, a depth that reached 12
     * would write over them.
     */
    private int stackTop;
    /**
     * Cursor for sequential reads; it is -1 until case 2 sets it, and each of cases 3, 15, 25 and
     * 46 reads at it and then advances it by one.
     */
    private int readIndex;

    /**
     * Seeds object local 12 with the argument; stackTop 0 means an empty operand stack and
     * readIndex -1 means no read window has been opened yet.
     */
    public MerchantUrlStackMachine(Object first) {
        this.objectStack[12] = first;
        stackTop = 0;
        readIndex = -1;
    }

    /**
     * Each case ends with stackTop just past its last push. Codes without a case, including 0 and
     * any negative code, reach default and return pc unchanged, so step(0) returns 0 exactly as a
     * handled code does.
     */
    public int step(int pc) {
        switch (pc) {
            case 1: {
                // Pushes two ints, 18 then 0; with stackTop 3 beforehand they land in slots 3 and
                // 4 and stackTop ends at 5.
                intStack[stackTop++] = 18;
                intStack[stackTop++] = 0;
                break;
            }
            case 2: {
                // Pops intOperand slots at once and points readIndex at the lowest of them, so
                // following reads return the popped values bottom first. Example: stackTop 5 and
                // intOperand 3 leave both stackTop and readIndex at 2, and three reads give slots
                // 2, 3 and 4. A negative intOperand raises stackTop instead, and one larger than
                // the depth makes both indices negative, which fails on the next array access.
                readIndex = stackTop -= intOperand;
                break;
            }
            case 3: {
                // Reads one int at the cursor and advances; if the slot's last write went to
                // another typed array, the int returned is whatever that array held there earlier.
                intResult = intStack[readIndex++];
                break;
            }
            case 4: {
                // Only doubleStack changes at the new slot, so the int and object entries at that
                // index keep stale values.
                doubleStack[stackTop++] = doubleOperand;
                break;
            }
            case 5: {
                // Pushes double 0.0, the usual right operand for the comparison in case 6.
                doubleStack[stackTop++] = 0.0D;
                break;
            }
            case 6: {
                // Compares the two top doubles into an int at the lower slot: 1 when the lower is
                // greater, 0 when equal, -1 otherwise. Both tests are false for NaN, so any NaN
                // operand yields -1; for example 2.5 under 1.0 gives 1, and 1.0 under NaN gives
                // -1.
                stackTop--;
                intStack[stackTop - 1] = doubleStack[stackTop - 1] > doubleStack[stackTop] ? 1 : (doubleStack[stackTop - 1] == doubleStack[stackTop] ? 0 : -1);
                break;
            }
            case 7: {
                // aTop keeps the entry depth so both operands are addressed after stackTop moves;
                // the decrement and increment cancel, leaving the difference in the lower slot and
                // the constant in the upper one. Example: 10 under 3 becomes 7 under 0x750c with
                // the depth unchanged.
                int aTop = stackTop;
                stackTop--;

                intStack[aTop - 2] -= intStack[aTop - 1];
                stackTop++;
                intStack[aTop - 1] = 0x750c;
                break;
            }
            case 8: {
                intStack[stackTop++] = intOperand;
                break;
            }
            case 9: {
                // Shift by a fixed 16 without a push: the amount goes into the free slot at
                // stackTop, which is not counted, and the top is shifted arithmetically. Example:
                // 196608 becomes 3, and -65536 becomes -1 because the sign bit is copied in.
                intStack[stackTop] = 16;
                intStack[stackTop - 1] >>= intStack[stackTop];
                break;
            }
            case 10: {
                // Adds the top two ints and keeps only the low 16 bits as an unsigned value
                // through the char cast. Example: 65535 plus 2 is 65537, which becomes 1; -1 plus
                // 0 becomes 65535.
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                break;
            }
            case 11: {
                // Pushes 14 and then 0, raising the depth by two.
                intStack[stackTop++] = 14;
                intStack[stackTop++] = 0;
                break;
            }
            case 12: {
                // Pushes int 0; unlike case 81, which pushes a null object, this writes only the
                // int array and leaves the object entry at that index as it was.
                intStack[stackTop++] = 0;
                break;
            }
            case 13: {
                // Pushes the caller's objectOperand; the same field also seeds slot 0 in case 107.
                objectStack[stackTop++] = objectOperand;
                break;
            }
            case 14: {
                // Subtracts the top from the int below and pops one: 10 under 3 leaves 7. The
                // result wraps on overflow, so Integer.MIN_VALUE minus 1 gives Integer.MAX_VALUE.
                int aTop = stackTop;
                stackTop--;

                intStack[aTop - 2] -= intStack[aTop - 1];
                break;
            }
            case 15: {
                // Object form of case 3; the slot is nulled right after the read, so the popped
                // reference survives only in objectResult.
                objectResult = objectStack[readIndex];
                objectStack[readIndex++] = null;
                break;
            }
            case 16: {
                // Pops an object and nulls its slot; the int, long, float and double entries at
                // that index stay as they were.
                objectStack[--stackTop] = null;
                break;
            }
            case 17: {
                // Pushes object local 12, which every constructor fills with its first argument
                // and case 592 can later replace.
                objectStack[stackTop] = objectStack[12];
                stackTop++;
                break;
            }
            case 18: {
                // Pushes 33; like every literal push it writes only intStack, so the object entry
                // at that index keeps any earlier reference until some other opcode nulls it.
                intStack[stackTop++] = 33;
                break;
            }
            case 19: {
                // Plain int addition of the top two, popping one; it wraps on overflow, so
                // Integer.MAX_VALUE plus 1 gives Integer.MIN_VALUE.
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                break;
            }
            case 20: {
                // Pushes the caller's long; the other arrays at that slot are left untouched.
                longStack[stackTop++] = longOperand;
                break;
            }
            case 21: {
                intStack[stackTop++] = 0x7bbe;
                break;
            }
            case 22: {
                // Pushes long 0, for instance as the right operand of the long comparison in case
                // 23.
                longStack[stackTop++] = 0L;
                break;
            }
            case 23: {
                // Long comparison with the opposite test order from cases 6 and 48: -1 when the
                // lower value is less, 0 when equal, 1 otherwise. Example: 5 under 9 yields -1 in
                // the lower int slot.
                stackTop--;
                intStack[stackTop - 1] = longStack[stackTop - 1] < longStack[stackTop] ? -1 : (longStack[stackTop - 1] == longStack[stackTop] ? 0 : 1);
                break;
            }
            case 24: {
                // Truncates the top to 16 unsigned bits in place and then pushes 22; for example
                // 70000 becomes 4464 before the push.
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                intStack[stackTop++] = 22;
                break;
            }
            case 25: {
                // Long form of case 3, reading the long array at the read cursor and advancing it.
                longResult = longStack[readIndex++];
                break;
            }
            case 26: {
                // Duplicates the top object reference; both slots then refer to the same instance,
                // since only the reference is assigned.
                objectStack[stackTop] = objectStack[stackTop - 1];
                stackTop++;
                break;
            }
            case 27: {
                stackTop--;
                // Pops into object local 13; nulling the vacated slot leaves local 13 as the only
                // place in the array holding that reference.
                objectStack[13] = objectStack[stackTop];
                objectStack[stackTop] = null;
                break;
            }
            case 28: {
                // Pushes object local 13 without clearing the local, so the reference is held
                // twice afterwards.
                objectStack[stackTop++] = objectStack[13];
                break;
            }
            case 29: {
                // Pushes three ints, 54, 0 and 0, raising the depth by three.
                intStack[stackTop++] = 54;
                intStack[stackTop++] = 0;
                intStack[stackTop++] = 0;
                break;
            }
            case 30: {
                // Truncates the top to 16 unsigned bits and pushes 8 above it.
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                intStack[stackTop++] = 8;
                break;
            }
            case 31: {
                intStack[stackTop++] = 16;
                break;
            }
            case 32: {
                // Takes three ints a, b, c from bottom to top and leaves a + (b >> c). Example:
                // 100, 64, 2 gives 100 + 16 = 116. Java masks the shift count to its low 5 bits,
                // so c = 33 shifts by 1.
                stackTop--;
                intStack[stackTop - 1] >>= intStack[stackTop];
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                break;
            }
            case 33: {
                intStack[stackTop++] = 1;
                break;
            }
            case 34: {
                // Moves the top object into local 15 and reuses its slot for int 0; the object
                // entry is nulled first, so the new top carries no reference and is meant to be
                // read as an int.
                stackTop--;
                objectStack[15] = objectStack[stackTop];
                objectStack[stackTop] = null;
                intStack[stackTop++] = 0;
                break;
            }
            case 35: {
                // Stores into an Object[] taken from three slots: the array object at the base,
                // the int index above it and the object value on top, then pushes local 15. The
                // cast throws ClassCastException for any other array, a null array gives
                // NullPointerException, an index outside 0 to length minus 1 gives
                // ArrayIndexOutOfBoundsException, and a value that does not fit the array's
                // runtime element type gives ArrayStoreException.
                stackTop -= 3;
                Object array = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object[] elements = (Object[]) array;
                int index = intStack[stackTop + 1];
                Object value = objectStack[stackTop + 2];
                objectStack[stackTop + 2] = null;
                elements[index] = value;
                objectStack[stackTop++] = objectStack[15];
                break;
            }
            case 36: {
                // Pops into object local 14 and pushes int 1 into the freed slot, so the depth is
                // unchanged.
                stackTop--;
                objectStack[14] = objectStack[stackTop];
                objectStack[stackTop] = null;
                intStack[stackTop++] = 1;
                break;
            }
            case 37: {
                // Raises the depth by three: object local 14, object local 13, then int 1.
                objectStack[stackTop++] = objectStack[14];
                objectStack[stackTop++] = objectStack[13];
                intStack[stackTop++] = 1;
                break;
            }
            case 38: {
                // Pops into local 15, then pushes int 0 and object local 12; the net depth rises
                // by one.
                stackTop--;
                objectStack[15] = objectStack[stackTop];
                objectStack[stackTop] = null;
                intStack[stackTop++] = 0;
                objectStack[stackTop++] = objectStack[12];
                break;
            }
            case 39: {
                // Same Object[] store as case 35 with the same exceptions, but nothing is pushed
                // afterwards, so the depth drops by three.
                stackTop -= 3;
                Object array = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object[] elements = (Object[]) array;
                int index = intStack[stackTop + 1];
                Object value = objectStack[stackTop + 2];
                objectStack[stackTop + 2] = null;
                elements[index] = value;
                break;
            }
            case 40: {
                objectStack[stackTop++] = objectStack[15];
                break;
            }
            case 41: {
                // Pops into object local 14 without pushing anything back; case 36 does the same
                // but also pushes 1.
                stackTop--;
                objectStack[14] = objectStack[stackTop];
                objectStack[stackTop] = null;
                break;
            }
            case 42: {
                // Pushes int 62 and then long 0 in the next slot; the two values sit in different
                // typed arrays at consecutive indices.
                intStack[stackTop++] = 62;
                longStack[stackTop++] = 0L;
                break;
            }
            case 43: {
                // Adds the top two ints and pushes -1 above the sum.
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop++] = -1;
                break;
            }
            case 44: {
                // Truncates the top to 16 bits, then pushes int 31 and float 0.0, so the depth
                // rises by two.
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                intStack[stackTop++] = 31;
                floatStack[stackTop++] = 0.0f;
                break;
            }
            case 45: {
                floatStack[stackTop++] = 0.0f;
                break;
            }
            case 46: {
                // Float form of case 3, reading the float array at the read cursor and advancing
                // it.
                floatResult = floatStack[readIndex++];
                break;
            }
            case 47: {
                // Pushes the caller's float, for instance as an operand of the comparison in case
                // 48.
                floatStack[stackTop++] = floatOperand;
                break;
            }
            case 48: {
                // Float comparison with the same result order as case 6: 1, 0 or -1, and -1
                // whenever either operand is NaN.
                stackTop--;
                intStack[stackTop - 1] = floatStack[stackTop - 1] > floatStack[stackTop] ? 1 : (floatStack[stackTop - 1] == floatStack[stackTop] ? 0 : -1);
                break;
            }
            case 49: {
                objectStack[stackTop] = objectStack[14];
                stackTop++;
                break;
            }
            case 50: {
                intStack[stackTop++] = 94;
                break;
            }
            case 51: {
                intStack[stackTop++] = 48;
                break;
            }
            case 52: {
                // Adds the top two ints and pushes the constant 24535 above the sum.
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop++] = 24535;
                break;
            }
            case 53: {
                // In-place 16-bit unsigned truncation: -1 becomes 65535, and values from 0 to
                // 65535 are unchanged.
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                break;
            }
            case 54: {
                intStack[stackTop++] = 14;
                break;
            }
            case 55: {
                intStack[stackTop++] = 48;
                intStack[stackTop++] = 0;
                break;
            }
            case 56: {
                // Copies the top object into local 15 through the free slot, which is then nulled,
                // so the top stays on the stack; that freed slot next takes int 0 and becomes the
                // new top.
                objectStack[stackTop] = objectStack[stackTop - 1];
                objectStack[15] = objectStack[stackTop];
                objectStack[stackTop] = null;
                intStack[stackTop++] = 0;
                break;
            }
            case 57: {
                // Same as case 56 but copies into local 14 and pushes 1 instead of 0.
                objectStack[stackTop] = objectStack[stackTop - 1];
                objectStack[14] = objectStack[stackTop];
                objectStack[stackTop] = null;
                intStack[stackTop++] = 1;
                break;
            }
            case 58: {
                // Pushes object local 12 and then object local 13, raising the depth by two.
                objectStack[stackTop] = objectStack[12];
                stackTop++;
                objectStack[stackTop] = objectStack[13];
                stackTop++;
                break;
            }
            case 59: {
                intStack[stackTop++] = 106;
                break;
            }
            case 60: {
                // Adds 20 to the top in place, using the free slot at stackTop as the uncounted
                // operand; for example 5 becomes 25.
                intStack[stackTop] = 20;
                intStack[stackTop - 1] += intStack[stackTop];
                break;
            }
            case 61: {
                // Arithmetic shift right by 6 in place: 640 becomes 10 and -64 becomes -1.
                intStack[stackTop] = 6;
                intStack[stackTop - 1] >>= intStack[stackTop];
                break;
            }
            case 62: {
                intStack[stackTop++] = 26782;
                break;
            }
            case 63: {
                // Adds the top two ints, truncates the sum to 16 bits, and pushes 39 above it.
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                intStack[stackTop++] = 39;
                break;
            }
            case 64: {
                intStack[stackTop++] = 93;
                break;
            }
            case 65: {
                intStack[stackTop++] = 24536;
                break;
            }
            case 66: {
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                intStack[stackTop++] = 12;
                break;
            }
            case 67: {
                // Like case 56 but copies the top object into local 13 before pushing 0.
                objectStack[stackTop] = objectStack[stackTop - 1];
                objectStack[13] = objectStack[stackTop];
                objectStack[stackTop] = null;
                intStack[stackTop++] = 0;
                break;
            }
            case 68: {
                // Object[] store as in case 35 with the same exceptions, after which local 13 is
                // pushed instead of local 15.
                stackTop -= 3;
                Object array = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object[] elements = (Object[]) array;
                int index = intStack[stackTop + 1];
                Object value = objectStack[stackTop + 2];
                objectStack[stackTop + 2] = null;
                elements[index] = value;
                objectStack[stackTop++] = objectStack[13];
                break;
            }
            case 69: {
                // Pops into object local 15, nulling the vacated slot.
                stackTop--;
                objectStack[15] = objectStack[stackTop];
                objectStack[stackTop] = null;
                break;
            }
            case 70: {
                // Pushes object local 15 and then object local 14, so local 14 ends on top.
                objectStack[stackTop] = objectStack[15];
                stackTop++;
                objectStack[stackTop] = objectStack[14];
                stackTop++;
                break;
            }
            case 71: {
                // Copies the top object into local 13 and keeps it on the stack; the scratch slot
                // at stackTop is nulled again so it holds no extra reference.
                objectStack[stackTop] = objectStack[stackTop - 1];
                objectStack[13] = objectStack[stackTop];
                objectStack[stackTop] = null;
                break;
            }
            case 72: {
                // Pushes int 0 and then object local 12, so the int sits below the object.
                intStack[stackTop++] = 0;
                objectStack[stackTop++] = objectStack[12];
                break;
            }
            case 73: {
                objectStack[stackTop] = objectStack[12];
                stackTop++;
                objectStack[stackTop] = objectStack[14];
                stackTop++;
                break;
            }
            case 74: {
                intStack[stackTop++] = 0x91;
                break;
            }
            case 75: {
                intStack[stackTop++] = 0x7238;
                break;
            }
            case 76: {
                intStack[stackTop++] = 48;
                intStack[stackTop++] = 0;
                intStack[stackTop++] = 0;
                break;
            }
            case 77: {
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                intStack[stackTop++] = 14;
                break;
            }
            case 78: {
                // Compares the top float with 0.0 and adds the -1, 0 or 1 outcome to the int
                // below, ending one slot lower than it started. Example: int 5 under float 2.5
                // leaves 6; under -0.0 it leaves 5, because -0.0 equals 0.0.
                stackTop++;
                floatStack[stackTop - 1] = 0.0f;
                stackTop--;
                intStack[stackTop - 1] = floatStack[stackTop - 1] > floatStack[stackTop] ? 1 : (floatStack[stackTop - 1] == floatStack[stackTop] ? 0 : -1);
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                break;
            }
            case 79: {
                // Replaces the top object with local 12; the pop and the push cancel, so only the
                // reference changes.
                stackTop--;
                objectStack[stackTop] = null;
                stackTop++;
                objectStack[stackTop - 1] = objectStack[12];
                break;
            }
            case 80: {
                // Null test that pops: intResult is 1 for null and 0 for any object, the reverse
                // of case 129.
                stackTop--;
                intResult = objectStack[stackTop] != null ? 0 : 1;
                objectStack[stackTop] = null;
                break;
            }
            case 81: {
                objectStack[stackTop++] = null;
                break;
            }
            case 82: {
                intStack[stackTop++] = 0xa1;
                break;
            }
            case 83: {
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                intStack[stackTop++] = 28;
                break;
            }
            case 84: {
                intStack[stackTop++] = 0;
                intStack[stackTop++] = 0;
                break;
            }
            case 85: {
                // Pushes int 38 and then long 0 in the next slot.
                intStack[stackTop++] = 38;
                longStack[stackTop++] = 0L;
                break;
            }
            case 86: {
                // Replaces the top object with local 13, keeping the depth.
                stackTop--;
                objectStack[stackTop] = null;
                stackTop++;
                objectStack[stackTop - 1] = objectStack[13];
                break;
            }
            case 87: {
                // Hands the top object to objectResult and nulls its slot but leaves stackTop
                // where it was, so that slot still counts toward the depth and now holds null.
                objectResult = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                break;
            }
            case 88: {
                intStack[stackTop++] = 0xbc;
                break;
            }
            case 89: {
                // Shifts the int below right by the popped top, with the count masked to 5 bits:
                // 256 under 4 gives 16, and 256 under 36 also gives 16.
                stackTop--;
                intStack[stackTop - 1] >>= intStack[stackTop];
                break;
            }
            case 90: {
                intStack[stackTop++] = 0x25;
                break;
            }
            case 91: {
                // Pushes 2 twice, leaving two new slots on the stack.
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                break;
            }
            case 92: {
                // Remainder of the int below by the top; the sign follows the dividend, so -7
                // under 3 gives -1, and a zero divisor throws ArithmeticException.
                stackTop--;
                intStack[stackTop - 1] %= intStack[stackTop];
                break;
            }
            case 93: {
                intStack[stackTop++] = 2;
                break;
            }
            case 94: {
                intStack[stackTop++] = 5;
                break;
            }
            case 95: {
                // Adds the top two, duplicates the sum and pushes 128 above it, leaving three
                // slots: sum, sum, 128.
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop++] = 128;
                break;
            }
            case 96: {
                // Remainder by 2 in place through the scratch slot: 7 gives 1, -7 gives -1, 6
                // gives 0.
                intStack[stackTop] = 2;
                intStack[stackTop - 1] %= intStack[stackTop];
                break;
            }
            case 97: {
                // Pops an int and sets intResult to 1 when it is non-zero and 0 when it is zero;
                // case 101 gives the opposite.
                stackTop--;
                intResult = intStack[stackTop] == 0 ? 0 : 1;
                break;
            }
            case 98: {
                // Pushes 4 twice and subtracts them, so the net effect is a single new slot
                // holding 0.
                intStack[stackTop++] = 4;
                intStack[stackTop++] = 4;
                stackTop--;
                intStack[stackTop - 1] -= intStack[stackTop];
                break;
            }
            case 99: {
                // Adds 85 to the top in place through the scratch slot, with no change in depth.
                intStack[stackTop] = 85;
                intStack[stackTop - 1] += intStack[stackTop];
                break;
            }
            case 100: {
                // Duplicates the top int and pushes 128 on it: 300 becomes 300, 300, 128.
                stackTop++;
                intStack[stackTop - 1] = intStack[stackTop - 2];
                stackTop++;
                intStack[stackTop - 1] = 0x80;
                break;
            }
            case 101: {
                stackTop--;
                // Pops an int and sets intResult to 1 when it is zero, 0 otherwise, the opposite
                // of case 97.
                intResult = intStack[stackTop] != 0 ? 0 : 1;
                break;
            }
            case 102: {
                intStack[stackTop++] = 91;
                intStack[stackTop++] = 0;
                stackTop--;
                intStack[stackTop - 1] /= intStack[stackTop];
                break;
            }
            case 103: {
                // Adds 11 to the top in place through the scratch slot.
                intStack[stackTop] = 11;
                intStack[stackTop - 1] += intStack[stackTop];
                break;
            }
            case 104: {
                // Pops the top int into intResult; case 412 reads the same slot without popping.
                intResult = intStack[--stackTop];
                break;
            }
            case 105: {
                intStack[stackTop++] = 39;
                break;
            }
            case 106: {
                intStack[stackTop++] = 61;
                break;
            }
            case 107: {
                {
                    // Resets the operand stack to one entry: each live object slot below stackTop
                    // is nulled, then slot 0 takes objectOperand. Only the object array is
                    // cleared, and the loop stops below stackTop, so locals at 12 and above stay
                    // intact while the depth is under 12.
                    for (int ps = stackTop - 1; ps >= 0; ps--) {
                        objectStack[ps] = null;
                    }
                }
                stackTop = 1;
                objectStack[0] = objectOperand;
                break;
            }
            case 108: {
                // Pushes int 226 and then long 0 in the next slot.
                intStack[stackTop++] = 226;
                longStack[stackTop++] = 0L;
                break;
            }
            case 109: {
                // Shifts right by 16 and then truncates to 16 unsigned bits, which leaves the high
                // half of the int as a value from 0 to 65535; for example -65536 shifts to -1 and
                // ends as 65535.
                intStack[stackTop] = 16;
                intStack[stackTop - 1] >>= intStack[stackTop];
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                break;
            }
            case 110: {
                intStack[stackTop++] = 17;
                break;
            }
            case 111: {
                intStack[stackTop++] = 32;
                break;
            }
            case 112: {
                // Copies the top object into local 14 without popping it, then pushes local 13
                // above it.
                objectStack[14] = objectStack[stackTop - 1];
                objectStack[stackTop++] = objectStack[13];
                break;
            }
            case 113: {
                // Computes the remainder of the top two ints and then also pops the slot holding
                // it, nulling that slot's object entry; the depth drops by two and the remainder
                // does not stay on the stack, though a zero divisor still throws
                // ArithmeticException.
                stackTop--;
                intStack[stackTop - 1] %= intStack[stackTop];
                stackTop--;
                objectStack[stackTop] = null;
                break;
            }
            case 114: {
                // Adds 29 to the top in place through the scratch slot.
                intStack[stackTop] = 29;
                intStack[stackTop - 1] += intStack[stackTop];
                break;
            }
            case 115: {
                // Duplicates the top int; the object entry of the new slot is not touched.
                stackTop++;
                intStack[stackTop - 1] = intStack[stackTop - 2];
                break;
            }
            case 116: {
                intStack[stackTop++] = 0x80;
                break;
            }
            case 117: {
                // Adds 49 to the top in place and duplicates the result, so 1 becomes 50, 50.
                intStack[stackTop] = 49;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            }
            case 118: {
                // Remainder by 128 in place: 300 gives 44 and -5 stays -5.
                intStack[stackTop] = 128;
                intStack[stackTop - 1] %= intStack[stackTop];
                break;
            }
            case 119: {
                intStack[stackTop++] = 57;
                break;
            }
            case 120: {
                intStack[stackTop++] = 0xf3;
                break;
            }
            case 121: {
                // Shifts the top right by 16 and adds it to the int below, popping one: 7 under
                // 131072 gives 9.
                intStack[stackTop] = 16;
                intStack[stackTop - 1] >>= intStack[stackTop];
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                break;
            }
            case 122: {
                intStack[stackTop++] = 25;
                break;
            }
            case 123: {
                // Arithmetic shift right by 8 in place: 512 becomes 2.
                intStack[stackTop] = 8;
                intStack[stackTop - 1] >>= intStack[stackTop];
                break;
            }
            case 124: {
                // Takes the top modulo 2 through the scratch slot and then pops it with its object
                // entry nulled, so the depth drops by one.
                intStack[stackTop] = 2;
                intStack[stackTop - 1] %= intStack[stackTop];
                stackTop--;
                objectStack[stackTop] = null;
                break;
            }
            case 125: {
                // Pushes 2 twice and takes the remainder, leaving a single new slot holding 0.
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                stackTop--;
                intStack[stackTop - 1] %= intStack[stackTop];
                break;
            }
            case 126: {
                intStack[stackTop++] = 9;
                break;
            }
            case 127: {
                intStack[stackTop++] = 67;
                break;
            }
            case 128: {
                intStack[stackTop++] = 36;
                break;
            }
            case 129: {
                // Pops and sets intResult to 0 for null and 1 for any reference.
                stackTop--;
                intResult = objectStack[stackTop] == null ? 0 : 1;
                objectStack[stackTop] = null;
                break;
            }
            case 130: {
                intStack[stackTop++] = 0x10c;
                break;
            }
            case 131: {
                // Compares the top float with 0.0 in place, replacing it with an int 1, 0 or -1; a
                // NaN top gives -1.
                floatStack[stackTop] = 0.0f;
                intStack[stackTop - 1] = floatStack[stackTop - 1] > floatStack[stackTop] ? 1 : (floatStack[stackTop - 1] == floatStack[stackTop] ? 0 : -1);
                break;
            }
            case 132: {
                // Subtracts the top from the int below, truncates to 16 bits and pushes 34.
                stackTop--;
                intStack[stackTop - 1] -= intStack[stackTop];
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                intStack[stackTop++] = 34;
                break;
            }
            case 133: {
                intStack[stackTop++] = 0x12f;
                break;
            }
            case 134: {
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                intStack[stackTop++] = 19;
                break;
            }
            case 135: {
                // Long form of case 78: compares the top long with 0 and adds the outcome to the
                // int below. Example: int 10 under long -3 yields 9.
                stackTop++;
                longStack[stackTop - 1] = 0L;
                stackTop--;
                intStack[stackTop - 1] = longStack[stackTop - 1] < longStack[stackTop] ? -1 : (longStack[stackTop - 1] == longStack[stackTop] ? 0 : 1);
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                break;
            }
            case 136: {
                // Does nothing, yet still returns 0 like every handled code.
                break;
            }
            case 137: {
                intStack[stackTop] = 59;
                intStack[stackTop - 1] += intStack[stackTop];
                break;
            }
            case 138: {
                intStack[stackTop++] = 3;
                break;
            }
            case 139: {
                intStack[stackTop++] = 0x7d;
                break;
            }
            case 140: {
                // Adds 3 in place and duplicates; cases 141, 142 and the others written this way
                // differ only in the addend.
                intStack[stackTop] = 3;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            }
            case 141: {
                intStack[stackTop] = 37;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            }
            case 142: {
                intStack[stackTop] = 51;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            }
            case 143: {
                // Pops into local 14 and pushes local 13 and then local 14 again, so the popped
                // object is back on top with local 13 beneath it.
                stackTop--;
                objectStack[14] = objectStack[stackTop];
                objectStack[stackTop++] = objectStack[13];
                objectStack[stackTop++] = objectStack[14];
                break;
            }
            case 144: {
                intStack[stackTop++] = 0x63;
                break;
            }
            case 145: {
                intStack[stackTop++] = 62;
                break;
            }
            case 146: {
                intStack[stackTop++] = 0x35;
                break;
            }
            case 147: {
                intStack[stackTop++] = 0x15;
                break;
            }
            case 148: {
                intStack[stackTop++] = 69;
                break;
            }
            case 149: {
                intStack[stackTop++] = 0x5f;
                break;
            }
            case 150: {
                intStack[stackTop++] = 0x142;
                break;
            }
            case 151: {
                intStack[stackTop++] = 8;
                break;
            }
            case 152: {
                // Compares the top float with 0.0 in place and subtracts the outcome from the int
                // below: int 4 under float -1.5 gives 4 - (-1) = 5.
                floatStack[stackTop] = 0.0f;
                intStack[stackTop - 1] = floatStack[stackTop - 1] > floatStack[stackTop] ? 1 : (floatStack[stackTop - 1] == floatStack[stackTop] ? 0 : -1);
                stackTop--;
                intStack[stackTop - 1] -= intStack[stackTop];
                break;
            }
            case 153: {
                intStack[stackTop++] = 0x23;
                break;
            }
            case 154: {
                // Pushes three int zeros.
                intStack[stackTop++] = 0;
                intStack[stackTop++] = 0;
                intStack[stackTop++] = 0;
                break;
            }
            case 155: {
                intStack[stackTop++] = 0x165;
                break;
            }
            case 156: {
                // Adds the top two ints and pushes the constant 0x35f1 above the sum.
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop++] = 0x35f1;
                break;
            }
            case 157: {
                intStack[stackTop++] = 13;
                break;
            }
            case 158: {
                // Pushes int 0 and two null objects, three slots in all.
                intStack[stackTop++] = 0;
                objectStack[stackTop++] = null;
                objectStack[stackTop++] = null;
                break;
            }
            case 159: {
                intStack[stackTop++] = 31;
                objectStack[stackTop++] = null;
                break;
            }
            case 160: {
                // Copies the top object into local 15 without popping it.
                objectStack[15] = objectStack[stackTop - 1];
                break;
            }
            case 161: {
                // Saves the top object in local 16 and replaces it with local 12, keeping the
                // depth.
                objectStack[16] = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = objectStack[12];
                break;
            }
            case 162: {
                // Pushes locals 16, 15 and 14 in that order, so local 14 ends on top.
                objectStack[stackTop] = objectStack[16];
                stackTop++;
                objectStack[stackTop] = objectStack[15];
                stackTop++;
                objectStack[stackTop] = objectStack[14];
                stackTop++;
                break;
            }
            case 163: {
                intStack[stackTop++] = 49;
                break;
            }
            case 164: {
                // Pushes 4 twice and shifts, which leaves a single new 0 since 4 >> 4 is 0.
                intStack[stackTop++] = 4;
                intStack[stackTop++] = 4;
                stackTop--;
                intStack[stackTop - 1] >>= intStack[stackTop];
                break;
            }
            case 165: {
                // Adds 87 to the top in place through the scratch slot.
                intStack[stackTop] = 87;
                intStack[stackTop - 1] += intStack[stackTop];
                break;
            }
            case 166: {
                intStack[stackTop++] = 0x22;
                break;
            }
            case 167: {
                intStack[stackTop++] = 18;
                break;
            }
            case 168: {
                intStack[stackTop++] = 6;
                break;
            }
            case 169: {
                intStack[stackTop++] = 0x38;
                break;
            }
            case 170: {
                intStack[stackTop++] = 0x173;
                break;
            }
            case 171: {
                // Subtracts the top from the int below and pushes the constant 0x3c93.
                stackTop--;
                intStack[stackTop - 1] -= intStack[stackTop];
                intStack[stackTop++] = 0x3c93;
                break;
            }
            case 172: {
                // Subtracts and truncates to 16 bits: 5 under 3 gives 2, while 3 under 5 gives -2,
                // which the cast turns into 65534.
                stackTop--;
                intStack[stackTop - 1] -= intStack[stackTop];
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                break;
            }
            case 173: {
                intStack[stackTop++] = 20;
                break;
            }
            case 174: {
                intStack[stackTop++] = 391;
                break;
            }
            case 175: {
                // Shifts right by the popped count and truncates: -1 under 4 stays -1 after the
                // shift and ends as 65535.
                stackTop--;
                intStack[stackTop - 1] >>= intStack[stackTop];
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                break;
            }
            case 176: {
                intStack[stackTop++] = 0x198;
                break;
            }
            case 177: {
                intStack[stackTop++] = 0x149;
                break;
            }
            case 178: {
                // Replaces the top object with local 14, keeping the depth.
                stackTop--;
                objectStack[stackTop] = null;
                stackTop++;
                objectStack[stackTop - 1] = objectStack[14];
                break;
            }
            case 179: {
                intStack[stackTop++] = 0x1bb;
                break;
            }
            case 180: {
                // Shifts the top right by 8 and subtracts it from the int below: 10 under 768
                // gives 10 - 3 = 7.
                intStack[stackTop] = 8;
                intStack[stackTop - 1] >>= intStack[stackTop];
                stackTop--;
                intStack[stackTop - 1] -= intStack[stackTop];
                break;
            }
            case 181: {
                // Pushes int 13075 and then long 0 in the next slot.
                intStack[stackTop++] = 13075;
                longStack[stackTop++] = 0L;
                break;
            }
            case 182: {
                intStack[stackTop++] = 37;
                longStack[stackTop++] = 0L;
                break;
            }
            case 183: {
                intStack[stackTop++] = 41;
                break;
            }
            case 184: {
                intStack[stackTop++] = 480;
                intStack[stackTop++] = 0;
                intStack[stackTop++] = 0;
                break;
            }
            case 185: {
                // Pushes int -1 and then long 0 in the next slot.
                intStack[stackTop++] = -1;
                longStack[stackTop++] = 0L;
                break;
            }
            case 186: {
                intStack[stackTop++] = 42;
                break;
            }
            case 187: {
                // From three ints a, b, c leaves a - (b >> c): 100, 64, 2 gives 84.
                stackTop--;
                intStack[stackTop - 1] >>= intStack[stackTop];
                stackTop--;
                intStack[stackTop - 1] -= intStack[stackTop];
                break;
            }
            case 188: {
                // Pushes object local 14 and then object local 15.
                objectStack[stackTop] = objectStack[14];
                stackTop++;
                objectStack[stackTop] = objectStack[15];
                stackTop++;
                break;
            }
            case 189: {
                intStack[stackTop++] = 0x20a;
                break;
            }
            case 190: {
                // Pushes object local 15 and then two int zeros.
                objectStack[stackTop++] = objectStack[15];
                intStack[stackTop++] = 0;
                intStack[stackTop++] = 0;
                break;
            }
            case 191: {
                // Pops an int; intResult is 1 only when it is positive, so 0 and negatives give 0.
                stackTop--;
                intResult = intStack[stackTop] <= 0 ? 0 : 1;
                break;
            }
            case 192: {
                intStack[stackTop++] = 560;
                break;
            }
            case 193: {
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                intStack[stackTop++] = 37;
                break;
            }
            case 194: {
                intStack[stackTop++] = 597;
                break;
            }
            case 195: {
                stackTop--;
                // Pops an int into int local 15; int and object locals share indices, so index 15
                // can hold unrelated values in both arrays at once.
                intStack[15] = intStack[stackTop];
                break;
            }
            case 196: {
                // Pushes int local 15, the value case 195 stores.
                intStack[stackTop++] = intStack[15];
                break;
            }
            case 197: {
                // Pushes object local 13 and then object local 14.
                objectStack[stackTop] = objectStack[13];
                stackTop++;
                objectStack[stackTop] = objectStack[14];
                stackTop++;
                break;
            }
            case 198: {
                // Pushes object local 13 and then object local 12.
                objectStack[stackTop] = objectStack[13];
                stackTop++;
                objectStack[stackTop] = objectStack[12];
                stackTop++;
                break;
            }
            case 199: {
                intStack[stackTop++] = 659;
                break;
            }
            case 200: {
                intStack[stackTop++] = 0x5923;
                break;
            }
            case 201: {
                // Subtracts, truncates to 16 bits and pushes 31.
                stackTop--;
                intStack[stackTop - 1] -= intStack[stackTop];
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                intStack[stackTop++] = 31;
                break;
            }
            case 202: {
                // Replaces the top object with local 14 and then pushes local 15, raising the
                // depth by one.
                stackTop--;
                objectStack[stackTop] = null;
                stackTop++;
                objectStack[stackTop - 1] = objectStack[14];
                objectStack[stackTop++] = objectStack[15];
                break;
            }
            case 203: {
                intStack[stackTop++] = 0x2b1;
                break;
            }
            case 204: {
                // Subtracts the top from the int below and pushes -1.
                stackTop--;
                intStack[stackTop - 1] -= intStack[stackTop];
                intStack[stackTop++] = -1;
                break;
            }
            case 205: {
                intStack[stackTop++] = 30;
                break;
            }
            case 206: {
                // Shifts the top right by 16 and subtracts it from the int below: 100 under 196608
                // gives 97.
                intStack[stackTop] = 16;
                intStack[stackTop - 1] >>= intStack[stackTop];
                stackTop--;
                intStack[stackTop - 1] -= intStack[stackTop];
                break;
            }
            case 207: {
                // Saves the top object in local 15 and puts local 13 in its place; the depth is
                // unchanged.
                objectStack[15] = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = objectStack[13];
                break;
            }
            case 208: {
                // Mirror of case 207: the top goes to local 13 and local 15 takes its place.
                objectStack[13] = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = objectStack[15];
                break;
            }
            case 209: {
                intStack[stackTop++] = 720;
                break;
            }
            case 210: {
                intStack[stackTop++] = 0x59cf;
                break;
            }
            case 211: {
                intStack[stackTop++] = 756;
                break;
            }
            case 212: {
                intStack[stackTop++] = 3037;
                break;
            }
            case 213: {
                intStack[stackTop++] = 791;
                break;
            }
            case 214: {
                // Subtracts the top from the int below and then pushes two more ints, 14864 and 0.
                stackTop--;
                intStack[stackTop - 1] -= intStack[stackTop];
                intStack[stackTop++] = 14864;
                intStack[stackTop++] = 0;
                break;
            }
            case 215: {
                intStack[stackTop++] = 58;
                break;
            }
            case 216: {
                // Compares the top long with 0 in place, leaving an int -1, 0 or 1 in its slot;
                // for example long 7 becomes int 1.
                stackTop++;
                longStack[stackTop - 1] = 0L;
                stackTop--;
                intStack[stackTop - 1] = longStack[stackTop - 1] < longStack[stackTop] ? -1 : (longStack[stackTop - 1] == longStack[stackTop] ? 0 : 1);
                break;
            }
            case 217: {
                // Adds 109 to the top in place through the scratch slot.
                intStack[stackTop] = 109;
                intStack[stackTop - 1] += intStack[stackTop];
                break;
            }
            case 218: {
                intStack[stackTop++] = 27;
                break;
            }
            case 219: {
                intStack[stackTop++] = 97;
                intStack[stackTop++] = 0;
                stackTop--;
                intStack[stackTop - 1] /= intStack[stackTop];
                break;
            }
            case 220: {
                intStack[stackTop++] = 40;
                break;
            }
            case 221: {
                intStack[stackTop++] = 0x53;
                break;
            }
            case 222: {
                intStack[stackTop++] = 0x350;
                break;
            }
            case 223: {
                // Subtracts the top from the int below, then pushes 28920 and 0.
                stackTop--;
                intStack[stackTop - 1] -= intStack[stackTop];
                intStack[stackTop++] = 28920;
                intStack[stackTop++] = 0;
                break;
            }
            case 224: {
                intStack[stackTop++] = 0x368;
                break;
            }
            case 225: {
                // Narrows the top int to a signed byte: 200 becomes -56 and 256 becomes 0.
                intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
                break;
            }
            case 226: {
                intStack[stackTop++] = 40;
                intStack[stackTop++] = 0;
                intStack[stackTop++] = 0;
                break;
            }
            case 227: {
                intStack[stackTop] = 23;
                intStack[stackTop - 1] += intStack[stackTop];
                break;
            }
            case 228: {
                // Keeps the top and pushes its remainder by 128 above it: 300 becomes 300, 44, and
                // -130 becomes -130, -2.
                stackTop++;
                intStack[stackTop - 1] = intStack[stackTop - 2];
                stackTop++;
                intStack[stackTop - 1] = 0x80;
                stackTop--;
                intStack[stackTop - 1] %= intStack[stackTop];
                break;
            }
            case 229: {
                intStack[stackTop++] = 89;
                intStack[stackTop++] = 0;
                break;
            }
            case 230: {
                // Divides the int below by the top, truncating toward zero, then pops the quotient
                // slot too and nulls its object entry; the depth drops by two and a zero divisor
                // throws ArithmeticException.
                stackTop--;
                intStack[stackTop - 1] /= intStack[stackTop];
                stackTop--;
                objectStack[stackTop] = null;
                break;
            }
            case 231: {
                // Adds 7 to the top in place and duplicates the result.
                intStack[stackTop] = 7;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            }
            case 232: {
                intStack[stackTop++] = 15;
                break;
            }
            case 233: {
                intStack[stackTop++] = 0x391;
                break;
            }
            case 234: {
                intStack[stackTop++] = -1;
                break;
            }
            case 235: {
                // Subtracts, truncates to 16 bits and pushes 16.
                stackTop--;
                intStack[stackTop - 1] -= intStack[stackTop];
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                intStack[stackTop++] = 16;
                break;
            }
            case 236: {
                // Pops two ints, a the lower and b the upper; intResult is 1 only when a > b, so 5
                // and 3 give 1 and 3 and 3 give 0.
                stackTop -= 2;
                intResult = intStack[stackTop] <= intStack[stackTop + 1] ? 0 : 1;
                break;
            }
            case 237: {
                intStack[stackTop++] = 0x3a2;
                break;
            }
            case 238: {
                // Compares the top two longs, then subtracts the -1, 0 or 1 from the int below
                // them: int 10 under longs 2 and 5 gives 10 - (-1) = 11.
                stackTop--;
                intStack[stackTop - 1] = longStack[stackTop - 1] < longStack[stackTop] ? -1 : (longStack[stackTop - 1] == longStack[stackTop] ? 0 : 1);
                stackTop--;
                intStack[stackTop - 1] -= intStack[stackTop];
                break;
            }
            case 239: {
                intStack[stackTop++] = 13600;
                longStack[stackTop++] = 0L;
                break;
            }
            case 240: {
                // Copies the top object into local 14 and keeps it on the stack.
                objectStack[stackTop] = objectStack[stackTop - 1];
                objectStack[14] = objectStack[stackTop];
                objectStack[stackTop] = null;
                break;
            }
            case 241: {
                intStack[stackTop++] = 0x3b7;
                break;
            }
            case 242: {
                // Adds the top two ints and then pushes -1 and 0.
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop++] = -1;
                intStack[stackTop++] = 0;
                break;
            }
            case 243: {
                // Truncates the top to 16 bits and pushes 30.
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                intStack[stackTop++] = 30;
                break;
            }
            case 244: {
                intStack[stackTop++] = 0x3d3;
                break;
            }
            case 245: {
                intStack[stackTop++] = 0x67f;
                break;
            }
            case 246: {
                intStack[stackTop++] = 0x3f6;
                break;
            }
            case 247: {
                intStack[stackTop++] = 22;
                break;
            }
            case 248: {
                intStack[stackTop++] = 24;
                break;
            }
            case 249: {
                intStack[stackTop++] = 0x40d;
                break;
            }
            case 250: {
                // Compares the top two floats and adds the outcome to the int beneath them: int 10
                // under 1.0 and 2.0 gives 9.
                stackTop--;
                intStack[stackTop - 1] = floatStack[stackTop - 1] > floatStack[stackTop] ? 1 : (floatStack[stackTop - 1] == floatStack[stackTop] ? 0 : -1);
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                break;
            }
            case 251: {
                intStack[stackTop++] = 0x42b;
                break;
            }
            case 252: {
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                intStack[stackTop++] = 31;
                break;
            }
            case 253: {
                intStack[stackTop++] = 0x44a;
                break;
            }
            case 254: {
                // Subtracts the top from the int below and pushes the constant 0x412e.
                stackTop--;
                intStack[stackTop - 1] -= intStack[stackTop];
                intStack[stackTop++] = 0x412e;
                break;
            }
            case 255: {
                intStack[stackTop++] = 31;
                break;
            }
            case 256: {
                intStack[stackTop++] = 0x469;
                break;
            }
            case 257: {
                intStack[stackTop++] = 34;
                intStack[stackTop++] = 0;
                break;
            }
            case 258: {
                intStack[stackTop++] = 0x48b;
                break;
            }
            case 259: {
                intStack[stackTop++] = 0x4aa;
                break;
            }
            case 260: {
                stackTop--;
                intStack[stackTop - 1] -= intStack[stackTop];
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                intStack[stackTop++] = 26;
                break;
            }
            case 261: {
                // Clears the top object to null in place; the depth ends where it started.
                stackTop--;
                objectStack[stackTop] = null;
                stackTop++;
                objectStack[stackTop - 1] = null;
                break;
            }
            case 262: {
                // Pushes object locals 12, 15 and 13, in that order.
                objectStack[stackTop] = objectStack[12];
                stackTop++;
                objectStack[stackTop] = objectStack[15];
                stackTop++;
                objectStack[stackTop] = objectStack[13];
                stackTop++;
                break;
            }
            case 263: {
                intStack[stackTop++] = 1220;
                break;
            }
            case 264: {
                // Leaves a - (b >> c) from three ints, as case 187 does, and then pushes 28000.
                stackTop--;
                intStack[stackTop - 1] >>= intStack[stackTop];
                stackTop--;
                intStack[stackTop - 1] -= intStack[stackTop];
                intStack[stackTop++] = 28000;
                break;
            }
            case 265: {
                // Subtracts, truncates to 16 bits and pushes 33.
                stackTop--;
                intStack[stackTop - 1] -= intStack[stackTop];
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                intStack[stackTop++] = 33;
                break;
            }
            case 266: {
                intStack[stackTop++] = 0x4e5;
                break;
            }
            case 267: {
                // Subtracts, truncates to 16 bits and pushes 29.
                stackTop--;
                intStack[stackTop - 1] -= intStack[stackTop];
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                intStack[stackTop++] = 29;
                break;
            }
            case 268: {
                intStack[stackTop++] = 0x502;
                break;
            }
            case 269: {
                intStack[stackTop++] = 0x364c;
                intStack[stackTop++] = 0;
                break;
            }
            case 270: {
                // Adds the top two ints and pushes 6 above the sum.
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop++] = 6;
                break;
            }
            case 271: {
                // Pops one slot, nulling its object entry, then pushes 1308 and 0 into the freed
                // slot and the next; the depth rises by one.
                stackTop--;
                objectStack[stackTop] = null;
                intStack[stackTop++] = 1308;
                intStack[stackTop++] = 0;
                break;
            }
            case 272: {
                // Adds, truncates to 16 bits and pushes 32.
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                intStack[stackTop++] = 32;
                break;
            }
            case 273: {
                intStack[stackTop++] = 109;
                break;
            }
            case 274: {
                // Adds 19 to the top in place and duplicates the result.
                intStack[stackTop] = 19;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            }
            case 275: {
                intStack[stackTop] = 79;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            }
            case 276: {
                intStack[stackTop] = 119;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            }
            case 277: {
                intStack[stackTop++] = 0x25f6;
                break;
            }
            case 278: {
                // Pushes long 1 onto the long array.
                longStack[stackTop++] = 1L;
                break;
            }
            case 279: {
                // Compares the top two longs and uses the -1, 0 or 1 as a shift count on the int
                // below, then pushes 26106. Java masks the count to 5 bits, so -1 shifts by 31:
                // int 5 under longs 1 and 2 becomes 0, and -5 becomes -1.
                stackTop--;
                intStack[stackTop - 1] = longStack[stackTop - 1] < longStack[stackTop] ? -1 : (longStack[stackTop - 1] == longStack[stackTop] ? 0 : 1);
                stackTop--;
                intStack[stackTop - 1] >>= intStack[stackTop];
                intStack[stackTop++] = 26106;
                break;
            }
            case 280: {
                stackTop--;
                // Shifts left by the popped count: 3 under 4 gives 48; bits moved past bit 31 are
                // lost.
                intStack[stackTop - 1] <<= intStack[stackTop];
                break;
            }
            case 281: {
                intStack[stackTop++] = 73;
                break;
            }
            case 282: {
                // Adds 63 to the top in place through the scratch slot.
                intStack[stackTop] = 63;
                intStack[stackTop - 1] += intStack[stackTop];
                break;
            }
            case 283: {
                intStack[stackTop] = 53;
                intStack[stackTop - 1] += intStack[stackTop];
                break;
            }
            case 284: {
                intStack[stackTop] = 123;
                intStack[stackTop - 1] += intStack[stackTop];
                break;
            }
            case 285: {
                intStack[stackTop++] = 1341;
                break;
            }
            case 286: {
                intStack[stackTop] = 22;
                // Arithmetic shift right by 22 in place: 8388608 becomes 2.
                intStack[stackTop - 1] >>= intStack[stackTop];
                break;
            }
            case 287: {
                intStack[stackTop++] = 28765;
                break;
            }
            case 288: {
                // Adds the comparison of the top two longs to the int below: int 0 under longs 9
                // and 4 gives 1.
                stackTop--;
                intStack[stackTop - 1] = longStack[stackTop - 1] < longStack[stackTop] ? -1 : (longStack[stackTop - 1] == longStack[stackTop] ? 0 : 1);
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                break;
            }
            case 289: {
                intStack[stackTop++] = 1371;
                break;
            }
            case 290: {
                intStack[stackTop++] = 0x57c;
                break;
            }
            case 291: {
                intStack[stackTop++] = 0x7c66;
                break;
            }
            case 292: {
                // Writes 39 as a scratch shift count, which Java masks to 7, shifts the top
                // unsigned, then takes the int below modulo that result. Example: 1000 under 1280
                // gives 1280 >>> 7 = 10 and 1000 % 10 = 0; a shifted value of 0 throws
                // ArithmeticException.
                intStack[stackTop] = 39;
                intStack[stackTop - 1] >>>= intStack[stackTop];
                stackTop--;
                intStack[stackTop - 1] %= intStack[stackTop];
                break;
            }
            case 293: {
                intStack[stackTop++] = 90;
                break;
            }
            case 294: {
                intStack[stackTop++] = 116;
                break;
            }
            case 295: {
                stackTop--;
                // Multiplies the top two ints with wrapping overflow: 65536 times 65536 gives 0.
                intStack[stackTop - 1] *= intStack[stackTop];
                break;
            }
            case 296: {
                intStack[stackTop++] = 0x59e;
                break;
            }
            case 297: {
                intStack[stackTop++] = 0x5ae;
                break;
            }
            case 298: {
                intStack[stackTop++] = 27407;
                break;
            }
            case 299: {
                intStack[stackTop++] = 0x5c2;
                break;
            }
            case 300: {
                // Pushes int 0 and then float 0.0 in the next slot.
                intStack[stackTop++] = 0;
                floatStack[stackTop++] = 0.0f;
                break;
            }
            case 301: {
                intStack[stackTop++] = 29;
                break;
            }
            case 302: {
                intStack[stackTop++] = 0x5de;
                break;
            }
            case 303: {
                // Adds the comparison of the top two longs to the int below and then pushes 1.
                stackTop--;
                intStack[stackTop - 1] = longStack[stackTop - 1] < longStack[stackTop] ? -1 : (longStack[stackTop - 1] == longStack[stackTop] ? 0 : 1);
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop++] = 1;
                break;
            }
            case 304: {
                // Truncates the top to 16 bits and pushes 32.
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                intStack[stackTop++] = 32;
                break;
            }
            case 305: {
                intStack[stackTop++] = 0x600;
                break;
            }
            case 306: {
                // Compares the top long with 0 and subtracts the outcome from the int below: int 5
                // under long -9 gives 6.
                stackTop++;
                longStack[stackTop - 1] = 0L;
                stackTop--;
                intStack[stackTop - 1] = longStack[stackTop - 1] < longStack[stackTop] ? -1 : (longStack[stackTop - 1] == longStack[stackTop] ? 0 : 1);
                stackTop--;
                intStack[stackTop - 1] -= intStack[stackTop];
                break;
            }
            case 307: {
                // Shifts by the popped count, truncates to 16 bits and pushes 23.
                stackTop--;
                intStack[stackTop - 1] >>= intStack[stackTop];
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                intStack[stackTop++] = 23;
                break;
            }
            case 308: {
                intStack[stackTop++] = 1558;
                break;
            }
            case 309: {
                intStack[stackTop++] = 1587;
                break;
            }
            case 310: {
                // Shifts right by 22 and truncates: -4194304 shifts to -1 and ends as 65535.
                intStack[stackTop] = 22;
                intStack[stackTop - 1] >>= intStack[stackTop];
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                break;
            }
            case 311: {
                // Pops into object local 16; cases such as 162, 312 and 399 read it back.
                stackTop--;
                objectStack[16] = objectStack[stackTop];
                objectStack[stackTop] = null;
                break;
            }
            case 312: {
                // Pushes object local 16 and then object local 15.
                objectStack[stackTop] = objectStack[16];
                stackTop++;
                objectStack[stackTop] = objectStack[15];
                stackTop++;
                break;
            }
            case 313: {
                // Pops into object local 14 and pushes 0x651 into the freed slot.
                stackTop--;
                objectStack[14] = objectStack[stackTop];
                objectStack[stackTop] = null;
                intStack[stackTop++] = 0x651;
                break;
            }
            case 314: {
                // Pushes object local 14 and then object local 13.
                objectStack[stackTop] = objectStack[14];
                stackTop++;
                objectStack[stackTop] = objectStack[13];
                stackTop++;
                break;
            }
            case 315: {
                // Adds 85 to the top in place and duplicates the result.
                intStack[stackTop] = 85;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            }
            case 316: {
                intStack[stackTop] = 67;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            }
            case 317: {
                intStack[stackTop++] = 4;
                break;
            }
            case 318: {
                // Shifts the int below unsigned by the popped count and then pops the result too,
                // nulling its object entry; the depth drops by two.
                stackTop--;
                intStack[stackTop - 1] >>>= intStack[stackTop];
                stackTop--;
                objectStack[stackTop] = null;
                break;
            }
            case 319: {
                intStack[stackTop] = 111;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            }
            case 320: {
                intStack[stackTop++] = 52;
                break;
            }
            case 321: {
                intStack[stackTop++] = 0;
                break;
            }
            case 322: {
                // Integer division truncating toward zero: -7 under 2 gives -3. A zero divisor
                // throws ArithmeticException, and Integer.MIN_VALUE divided by -1 wraps to
                // Integer.MIN_VALUE.
                stackTop--;
                intStack[stackTop - 1] /= intStack[stackTop];
                break;
            }
            case 323: {
                intStack[stackTop++] = 1;
                break;
            }
            case 324: {
                intStack[stackTop++] = 82;
                break;
            }
            case 325: {
                intStack[stackTop++] = 77;
                break;
            }
            case 326: {
                intStack[stackTop++] = 71;
                break;
            }
            case 327: {
                intStack[stackTop++] = 0x672;
                intStack[stackTop++] = 0;
                break;
            }
            case 328: {
                stackTop--;
                // Subtracts the top from the int below and pushes the constant 0x2d6c.
                intStack[stackTop - 1] -= intStack[stackTop];
                intStack[stackTop++] = 0x2d6c;
                break;
            }
            case 329: {
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                intStack[stackTop++] = 16;
                break;
            }
            case 330: {
                // Overwrites the top object with local 12 and then duplicates it, so local 12
                // fills the top two slots.
                objectStack[stackTop - 1] = objectStack[12];
                objectStack[stackTop] = objectStack[stackTop - 1];
                stackTop++;
                break;
            }
            case 331: {
                // Adds 1 to the top in place through the scratch slot.
                intStack[stackTop] = 1;
                intStack[stackTop - 1] += intStack[stackTop];
                break;
            }
            case 332: {
                intStack[stackTop++] = 1664;
                break;
            }
            case 333: {
                intStack[stackTop++] = 4613;
                break;
            }
            case 334: {
                // Computes a - (b >> c) from three ints as case 187 does and then truncates to 16
                // bits: 0, 8, 1 gives -4 and then 65532.
                stackTop--;
                intStack[stackTop - 1] >>= intStack[stackTop];
                stackTop--;
                intStack[stackTop - 1] -= intStack[stackTop];
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                break;
            }
            case 335: {
                // Replaces the top object with local 12 and pushes int 0 above it.
                objectStack[stackTop - 1] = objectStack[12];
                intStack[stackTop++] = 0;
                break;
            }
            case 336: {
                intStack[stackTop++] = 1686;
                break;
            }
            case 337: {
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                intStack[stackTop++] = 29;
                break;
            }
            case 338: {
                // Pushes 0x6b4 and then two int zeros.
                intStack[stackTop++] = 0x6b4;
                intStack[stackTop++] = 0;
                intStack[stackTop++] = 0;
                break;
            }
            case 339: {
                stackTop--;
                // Adds the top two ints and pushes 27027 above the sum.
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop++] = 27027;
                break;
            }
            case 340: {
                intStack[stackTop++] = 0x6d0;
                break;
            }
            case 341: {
                stackTop--;
                // Adds the top two ints and pushes 21548 above the sum.
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop++] = 21548;
                break;
            }
            case 342: {
                // Adds the comparison of the top two longs to the int below and truncates: int 0
                // under longs 1 and 2 gives -1, then 65535.
                stackTop--;
                intStack[stackTop - 1] = longStack[stackTop - 1] < longStack[stackTop] ? -1 : (longStack[stackTop - 1] == longStack[stackTop] ? 0 : 1);
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                break;
            }
            case 343: {
                intStack[stackTop++] = 0x6ef;
                break;
            }
            case 344: {
                // Subtracts the comparison of the top two longs from the int below and truncates:
                // int 0 under longs 2 and 1 gives -1, then 65535.
                stackTop--;
                intStack[stackTop - 1] = longStack[stackTop - 1] < longStack[stackTop] ? -1 : (longStack[stackTop - 1] == longStack[stackTop] ? 0 : 1);
                stackTop--;
                intStack[stackTop - 1] -= intStack[stackTop];
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                break;
            }
            case 345: {
                intStack[stackTop++] = 0x710;
                break;
            }
            case 346: {
                // Truncates the top to 16 bits and pushes 41.
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                intStack[stackTop++] = 41;
                break;
            }
            case 347: {
                objectStack[stackTop++] = null;
                Object array = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((int[]) array).length;
                stackTop--;
                objectStack[stackTop] = null;
                break;
            }
            case 348: {
                intStack[stackTop++] = 81;
                break;
            }
            case 349: {
                // Adds the top two ints and duplicates the sum, so the depth stays the same.
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            }
            case 350: {
                intStack[stackTop++] = 0x44;
                break;
            }
            case 351: {
                intStack[stackTop++] = 0x739;
                break;
            }
            case 352: {
                // Pushes two float zeros, raising the depth by two.
                floatStack[stackTop++] = 0.0f;
                floatStack[stackTop++] = 0.0f;
                break;
            }
            case 353: {
                // Truncates the top to 16 bits and pushes 13.
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                intStack[stackTop++] = 13;
                break;
            }
            case 354: {
                intStack[stackTop++] = 10;
                break;
            }
            case 355: {
                objectStack[stackTop] = objectStack[13];
                objectStack[stackTop + 1] = objectStack[stackTop + 2];
                stackTop += 2;
                break;
            }
            case 356: {
                intStack[stackTop] = 59;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            }
            case 357: {
                intStack[stackTop++] = 90;
                intStack[stackTop++] = 0;
                stackTop--;
                intStack[stackTop - 1] /= intStack[stackTop];
                break;
            }
            case 358: {
                intStack[stackTop++] = 0x69;
                break;
            }
            case 359: {
                intStack[stackTop++] = 98;
                break;
            }
            case 360: {
                intStack[stackTop++] = 28;
                break;
            }
            case 361: {
                intStack[stackTop++] = 7;
                break;
            }
            case 362: {
                intStack[stackTop++] = 0x3b;
                break;
            }
            case 363: {
                intStack[stackTop++] = 1862;
                break;
            }
            case 364: {
                // Shifts the top right by 22 and subtracts it from the int below: 10 under 8388608
                // gives 8.
                intStack[stackTop] = 22;
                intStack[stackTop - 1] >>= intStack[stackTop];
                stackTop--;
                intStack[stackTop - 1] -= intStack[stackTop];
                break;
            }
            case 365: {
                stackTop--;
                objectStack[stackTop] = null;
                objectStack[13] = objectStack[stackTop];
                break;
            }
            case 366: {
                // Adds 5 to the top in place and duplicates the result.
                intStack[stackTop] = 5;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            }
            case 367: {
                intStack[stackTop++] = 0x758;
                break;
            }
            case 368: {
                // Subtracts the top from the int below and pushes 16080.
                stackTop--;
                intStack[stackTop - 1] -= intStack[stackTop];
                intStack[stackTop++] = 16080;
                break;
            }
            case 369: {
                intStack[stackTop++] = 12;
                break;
            }
            case 370: {
                // Pops into object local 14 and pushes 0x762 into the freed slot.
                stackTop--;
                objectStack[14] = objectStack[stackTop];
                objectStack[stackTop] = null;
                intStack[stackTop++] = 0x762;
                break;
            }
            case 371: {
                // Truncates the top to 16 bits and then pushes 16 and 0.
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                intStack[stackTop++] = 16;
                intStack[stackTop++] = 0;
                break;
            }
            case 372: {
                // Pushes object local 14 and then the int 0x772.
                objectStack[stackTop++] = objectStack[14];
                intStack[stackTop++] = 0x772;
                break;
            }
            case 373: {
                intStack[stackTop++] = 16;
                intStack[stackTop++] = 0;
                intStack[stackTop++] = 0;
                break;
            }
            case 374: {
                // Pops an int into int local 14, the slot the constructor with an int third
                // argument fills and case 431 reads.
                stackTop--;
                intStack[14] = intStack[stackTop];
                break;
            }
            case 375: {
                intStack[stackTop++] = 1922;
                break;
            }
            case 376: {
                intStack[stackTop++] = 0x2538;
                break;
            }
            case 377: {
                // Pops into object local 16 and zeroes int local 17 through the freed slot. Int
                // local 17 is read by case 379 and raised by case 401, and case 378 stores into
                // int local 18, which case 381 reads.
                stackTop--;
                objectStack[16] = objectStack[stackTop];
                objectStack[stackTop] = null;
                intStack[stackTop] = 0;
                intStack[17] = intStack[stackTop];
                break;
            }
            case 378: {
                stackTop--;
                intStack[18] = intStack[stackTop];
                break;
            }
            case 379: {
                intStack[stackTop++] = intStack[17];
                break;
            }
            case 380: {
                // Pops two ints, a the lower and b the upper; intResult is 1 only when a < b. With
                // int local 17 at 3 and local 18 at 5 pushed by cases 379 and 381 the result is 1,
                // and once case 401 has raised local 17 to 5 it is 0.
                stackTop -= 2;
                intResult = intStack[stackTop] >= intStack[stackTop + 1] ? 0 : 1;
                break;
            }
            case 381: {
                intStack[stackTop++] = intStack[18];
                break;
            }
            case 382: {
                // Copies the top object into local 19 and keeps it on the stack; the scratch slot
                // is nulled again.
                objectStack[stackTop] = objectStack[stackTop - 1];
                objectStack[19] = objectStack[stackTop];
                objectStack[stackTop] = null;
                break;
            }
            case 383: {
                intStack[stackTop++] = 0x78a;
                break;
            }
            case 384: {
                intStack[stackTop++] = 3;
                intStack[stackTop++] = 0;
                break;
            }
            case 385: {
                // Pops into object local 20, then pushes object local 19 and the constant 1931;
                // the depth rises by one.
                stackTop--;
                objectStack[20] = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[stackTop++] = objectStack[19];
                intStack[stackTop++] = 1931;
                break;
            }
            case 386: {
                intStack[stackTop++] = 26;
                break;
            }
            case 387: {
                stackTop--;
                // Pops into object local 19, nulling the vacated slot.
                objectStack[19] = objectStack[stackTop];
                objectStack[stackTop] = null;
                break;
            }
            case 388: {
                stackTop--;
                // Pops into object local 21, nulling the vacated slot.
                objectStack[21] = objectStack[stackTop];
                objectStack[stackTop] = null;
                break;
            }
            case 389: {
                // Zeroes int local 22 through the free slot and then pushes object local 19 over
                // that slot. Cases 391 and 392 read int local 22 and case 397 increments it; int
                // local 23 is stored by case 390.
                intStack[stackTop] = 0;
                intStack[22] = intStack[stackTop];
                objectStack[stackTop++] = objectStack[19];
                break;
            }
            case 390: {
                stackTop--;
                intStack[23] = intStack[stackTop];
                break;
            }
            case 391: {
                // Pushes int locals 22 and 23 in that order, the operand order case 380 compares.
                stackTop++;
                intStack[stackTop - 1] = intStack[22];
                stackTop++;
                intStack[stackTop - 1] = intStack[23];
                break;
            }
            case 392: {
                // Pushes object local 19 and then int local 22, giving the array-below-index
                // layout that case 417 loads from.
                objectStack[stackTop] = objectStack[19];
                stackTop++;
                intStack[stackTop] = intStack[22];
                stackTop++;
                break;
            }
            case 393: {
                stackTop--;
                // Pops an int into int local 24; case 394 pushes it back.
                intStack[24] = intStack[stackTop];
                break;
            }
            case 394: {
                intStack[stackTop++] = intStack[24];
                break;
            }
            case 395: {
                stackTop--;
                // Pops into object local 24, the highest index in the arrays; case 396 pushes it
                // after local 21.
                objectStack[24] = objectStack[stackTop];
                objectStack[stackTop] = null;
                break;
            }
            case 396: {
                objectStack[stackTop++] = objectStack[21];
                objectStack[stackTop++] = objectStack[24];
                break;
            }
            case 397: {
                // Increments int local 22 in place with no stack traffic; it wraps from
                // Integer.MAX_VALUE to Integer.MIN_VALUE.
                intStack[22]++;
                break;
            }
            case 398: {
                objectStack[stackTop++] = objectStack[21];
                break;
            }
            case 399: {
                objectStack[stackTop++] = objectStack[16];
                break;
            }
            case 400: {
                objectStack[stackTop++] = objectStack[20];
                break;
            }
            case 401: {
                // Increments int local 17 in place, the counter that case 379 pushes.
                intStack[17]++;
                break;
            }
            case 402: {
                intStack[stackTop++] = 0x7a6;
                break;
            }
            case 403: {
                intStack[stackTop++] = 22;
                intStack[stackTop++] = 0;
                break;
            }
            case 404: {
                // Replaces the top object with int local 15 and pushes int local 14, so the depth
                // rises by one and the top two are ints.
                stackTop--;
                objectStack[stackTop] = null;
                stackTop++;
                intStack[stackTop - 1] = intStack[15];
                stackTop++;
                intStack[stackTop - 1] = intStack[14];
                break;
            }
            case 405: {
                intStack[stackTop] = 91;
                intStack[stackTop - 1] += intStack[stackTop];
                break;
            }
            case 406: {
                // Replaces an int[] on top with its length and nulls the object entry: an int[5]
                // becomes 5. A non-int[] top throws ClassCastException and null throws
                // NullPointerException.
                Object array = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((int[]) array).length;
                break;
            }
            case 407: {
                intStack[stackTop] = 97;
                intStack[stackTop - 1] += intStack[stackTop];
                break;
            }
            case 408: {
                // Adds 13 to the top in place and duplicates the result.
                intStack[stackTop] = 13;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            }
            case 409: {
                intStack[stackTop++] = 4;
                break;
            }
            case 410: {
                intStack[stackTop++] = 76;
                break;
            }
            case 411: {
                // Pops two objects and sets intResult to 1 only when both slots hold the very same
                // reference; two distinct but equal strings give 0, and two nulls give 1.
                stackTop -= 2;
                Object left = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object right = objectStack[stackTop + 1];
                objectStack[stackTop + 1] = null;
                intResult = left != right ? 0 : 1;
                break;
            }
            case 412: {
                // Copies the top int into intResult without popping it.
                intResult = intStack[stackTop - 1];
                break;
            }
            case 413: {
                intStack[stackTop] = 39;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            }
            case 414: {
                intStack[stackTop] = 73;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            }
            case 415: {
                intStack[stackTop++] = 0x61;
                break;
            }
            case 416: {
                // Swaps the top two objects without changing the depth; the primitive entries at
                // those slots stay where they were.
                Object upper = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = objectStack[stackTop - 2];
                objectStack[stackTop - 2] = upper;
                break;
            }
            case 417: {
                // Loads from an int[]: the array sits below the int index and both collapse into
                // the loaded int. Example: {7, 8, 9} under index 2 yields 9, and index 3 throws
                // ArrayIndexOutOfBoundsException.
                stackTop--;
                Object array = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((int[]) array)[intStack[stackTop]];
                break;
            }
            case 418: {
                intStack[stackTop++] = 65;
                break;
            }
            case 419: {
                objectStack[stackTop++] = null;
                Object array = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((int[]) array).length;
                break;
            }
            case 420: {
                intStack[stackTop] = 125;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            }
            case 421: {
                intStack[stackTop++] = 87;
                break;
            }
            case 422: {
                intStack[stackTop++] = 46;
                break;
            }
            case 423: {
                // Pushes object local 13 and then the int 1922.
                objectStack[stackTop++] = objectStack[13];
                intStack[stackTop++] = 1922;
                break;
            }
            case 424: {
                stackTop--;
                // Subtracts the top from the int below and pushes 9529.
                intStack[stackTop - 1] -= intStack[stackTop];
                intStack[stackTop++] = 9529;
                break;
            }
            case 425: {
                // Zeroes int local 15 and pushes object local 13. Int local 15 is read by cases
                // 427 and 428 and raised by case 432, while case 426 stores int local 16.
                intStack[stackTop] = 0;
                intStack[15] = intStack[stackTop];
                objectStack[stackTop++] = objectStack[13];
                break;
            }
            case 426: {
                stackTop--;
                intStack[16] = intStack[stackTop];
                break;
            }
            case 427: {
                // Pushes int locals 15 then 16; case 430 can then test them for equality.
                stackTop++;
                intStack[stackTop - 1] = intStack[15];
                stackTop++;
                intStack[stackTop - 1] = intStack[16];
                break;
            }
            case 428: {
                // Pushes object local 13 and int local 15, the array-below-index order that case
                // 417 reads.
                objectStack[stackTop] = objectStack[13];
                stackTop++;
                intStack[stackTop] = intStack[15];
                stackTop++;
                break;
            }
            case 429: {
                intStack[stackTop++] = 0x7bc;
                break;
            }
            case 430: {
                // Pops two ints; intResult is 1 when they are equal and 0 otherwise.
                stackTop -= 2;
                intResult = intStack[stackTop] != intStack[stackTop + 1] ? 0 : 1;
                break;
            }
            case 431: {
                // Pushes int local 14, which the constructor with an int third argument sets and
                // case 374 can overwrite.
                intStack[stackTop++] = intStack[14];
                break;
            }
            case 432: {
                // Increments int local 15 in place, wrapping at Integer.MAX_VALUE.
                intStack[15]++;
                break;
            }
            case 433: {
                intStack[stackTop] = 21;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            }
            case 434: {
                intStack[stackTop++] = 0x33;
                break;
            }
            case 435: {
                objectStack[stackTop++] = objectStack[13];
                intStack[stackTop++] = 16555;
                break;
            }
            case 436: {
                intStack[stackTop++] = 1;
                intStack[stackTop++] = 1;
                break;
            }
            case 437: {
                intStack[stackTop++] = 30710;
                break;
            }
            case 438: {
                // Pushes the float 2.0 onto the float array.
                floatStack[stackTop++] = 2.0f;
                break;
            }
            case 439: {
                // Compares the top two floats, adds the outcome to the int below and truncates to
                // 16 bits: int 0 under 1.0 and 2.0 gives -1, then 65535.
                stackTop--;
                intStack[stackTop - 1] = floatStack[stackTop - 1] > floatStack[stackTop] ? 1 : (floatStack[stackTop - 1] == floatStack[stackTop] ? 0 : -1);
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                break;
            }
            case 440: {
                intStack[stackTop++] = 0x6c;
                break;
            }
            case 441: {
                intStack[stackTop++] = 92;
                break;
            }
            case 442: {
                // Adds 49 to the top in place through the scratch slot, without duplicating it.
                intStack[stackTop] = 49;
                intStack[stackTop - 1] += intStack[stackTop];
                break;
            }
            case 443: {
                intStack[stackTop++] = 0x4f;
                break;
            }
            case 444: {
                intStack[stackTop++] = 60;
                break;
            }
            case 445: {
                intStack[stackTop++] = 0x7c9;
                break;
            }
            case 446: {
                // Truncates the top to 16 bits and pushes 47.
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                intStack[stackTop++] = 47;
                break;
            }
            case 447: {
                intStack[stackTop++] = 1922;
                intStack[stackTop++] = 0;
                break;
            }
            case 448: {
                // Pushes int 9529 and then long 0 in the next slot.
                intStack[stackTop++] = 9529;
                longStack[stackTop++] = 0L;
                break;
            }
            case 449: {
                intStack[stackTop++] = 55;
                intStack[stackTop++] = 48;
                break;
            }
            case 450: {
                // Zeroes int local 17 through the free slot without changing the depth; case 377
                // does the same while also popping into local 16.
                intStack[stackTop] = 0;
                intStack[17] = intStack[stackTop];
                break;
            }
            case 451: {
                // Pushes object local 15 and then int local 17, the array-below-index layout that
                // case 417 loads from.
                objectStack[stackTop] = objectStack[15];
                stackTop++;
                intStack[stackTop] = intStack[17];
                stackTop++;
                break;
            }
            case 452: {
                intStack[stackTop++] = 1979;
                break;
            }
            case 453: {
                objectStack[stackTop] = objectStack[14];
                objectStack[stackTop + 1] = objectStack[stackTop + 2];
                stackTop += 2;
                break;
            }
            case 454: {
                // Pops two objects, nulling both slots.
                stackTop--;
                objectStack[stackTop] = null;
                stackTop--;
                objectStack[stackTop] = null;
                break;
            }
            case 455: {
                // Pushes object local 16 and then object local 19.
                objectStack[stackTop] = objectStack[16];
                stackTop++;
                objectStack[stackTop] = objectStack[19];
                stackTop++;
                break;
            }
            case 456: {
                intStack[stackTop++] = 0x7f8;
                break;
            }
            case 457: {
                intStack[stackTop++] = 0x81b;
                break;
            }
            case 458: {
                stackTop--;
                // Pops into object local 17; case 464 pushes it back.
                objectStack[17] = objectStack[stackTop];
                objectStack[stackTop] = null;
                break;
            }
            case 459: {
                intStack[stackTop++] = 9529;
                intStack[stackTop++] = 0;
                break;
            }
            case 460: {
                objectStack[stackTop++] = objectStack[13];
                intStack[stackTop++] = 1880;
                break;
            }
            case 461: {
                intStack[stackTop++] = 0x3ecf;
                intStack[stackTop++] = 0;
                break;
            }
            case 462: {
                intStack[stackTop++] = 11;
                intStack[stackTop++] = 0;
                break;
            }
            case 463: {
                // Adds the top two ints and shifts the sum right by 6 through the scratch slot: 60
                // plus 4 is 64, which becomes 1.
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = 6;
                intStack[stackTop - 1] >>= intStack[stackTop];
                break;
            }
            case 464: {
                objectStack[stackTop++] = objectStack[17];
                break;
            }
            case 465: {
                stackTop--;
                intStack[stackTop - 1] -= intStack[stackTop];
                intStack[stackTop++] = 0x3ece;
                break;
            }
            case 466: {
                // Subtracts the comparison of the top two floats from the int below: int 0 under
                // 3.0 and 1.0 gives -1.
                stackTop--;
                intStack[stackTop - 1] = floatStack[stackTop - 1] > floatStack[stackTop] ? 1 : (floatStack[stackTop - 1] == floatStack[stackTop] ? 0 : -1);
                stackTop--;
                intStack[stackTop - 1] -= intStack[stackTop];
                break;
            }
            case 467: {
                objectStack[stackTop++] = objectStack[13];
                intStack[stackTop++] = 1878;
                break;
            }
            case 468: {
                intStack[stackTop++] = 0x3ecf;
                break;
            }
            case 469: {
                intStack[stackTop++] = 11;
                break;
            }
            case 470: {
                intStack[stackTop++] = 1879;
                break;
            }
            case 471: {
                intStack[stackTop++] = 0x3ece;
                break;
            }
            case 472: {
                // Truncates the top to 16 bits and then pushes 11 and 0.
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                intStack[stackTop++] = 11;
                intStack[stackTop++] = 0;
                break;
            }
            case 473: {
                // Adds 47 to the top in place through the scratch slot.
                intStack[stackTop] = 47;
                intStack[stackTop - 1] += intStack[stackTop];
                break;
            }
            case 474: {
                intStack[stackTop++] = 84;
                break;
            }
            case 475: {
                // Pushes object local 19 without clearing the local.
                objectStack[stackTop++] = objectStack[19];
                break;
            }
            case 476: {
                // Adds 115 to the top in place and duplicates the result.
                intStack[stackTop] = 115;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            }
            case 477: {
                intStack[stackTop] = 103;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            }
            case 478: {
                // Divides the top by 4, truncating toward zero, and then pops the quotient with
                // its object entry nulled; the depth drops by one.
                stackTop++;
                intStack[stackTop - 1] = 4;
                stackTop--;
                intStack[stackTop - 1] /= intStack[stackTop];
                stackTop--;
                objectStack[stackTop] = null;
                break;
            }
            case 479: {
                intStack[stackTop] = 95;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            }
            case 480: {
                // Adds 61 to the top in place through the scratch slot.
                intStack[stackTop] = 61;
                intStack[stackTop - 1] += intStack[stackTop];
                break;
            }
            case 481: {
                stackTop++;
                intStack[stackTop - 1] = 0;
                stackTop--;
                intStack[stackTop - 1] /= intStack[stackTop];
                stackTop--;
                objectStack[stackTop] = null;
                break;
            }
            case 482: {
                intStack[stackTop++] = 2106;
                break;
            }
            case 483: {
                intStack[stackTop++] = 0x50a0;
                break;
            }
            case 484: {
                // Truncates the top to 16 bits and then pushes 17 and 0.
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                intStack[stackTop++] = 17;
                intStack[stackTop++] = 0;
                break;
            }
            case 485: {
                intStack[stackTop] = 7;
                intStack[stackTop - 1] += intStack[stackTop];
                break;
            }
            case 486: {
                intStack[stackTop++] = 85;
                break;
            }
            case 487: {
                intStack[stackTop++] = 89;
                break;
            }
            case 488: {
                intStack[stackTop++] = 0x84b;
                break;
            }
            case 489: {
                // Pushes local 15 and swaps it with the previous top, so local 15 ends one below
                // the top: [x] becomes [local 15, x].
                objectStack[stackTop] = objectStack[15];
                Object upper = objectStack[stackTop];
                objectStack[stackTop] = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = upper;
                stackTop++;
                break;
            }
            case 490: {
                stackTop--;
                objectStack[14] = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[15] = objectStack[stackTop];
                break;
            }
            case 491: {
                // Saves the top object in local 16 and replaces it with local 14.
                objectStack[16] = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = objectStack[14];
                break;
            }
            case 492: {
                intStack[stackTop++] = 0x862;
                break;
            }
            case 493: {
                intStack[stackTop++] = 2175;
                break;
            }
            case 494: {
                intStack[stackTop++] = 2207;
                intStack[stackTop++] = 0;
                intStack[stackTop++] = 0;
                break;
            }
            case 495: {
                intStack[stackTop++] = 19646;
                break;
            }
            case 496: {
                intStack[stackTop++] = 28;
                intStack[stackTop++] = 0;
                intStack[stackTop++] = 0;
                break;
            }
            case 497: {
                // Replaces the top object with local 17, keeping the depth.
                stackTop--;
                objectStack[stackTop] = null;
                stackTop++;
                objectStack[stackTop - 1] = objectStack[17];
                break;
            }
            case 498: {
                // Pushes object locals 12, 17 and 14, in that order.
                objectStack[stackTop] = objectStack[12];
                stackTop++;
                objectStack[stackTop] = objectStack[17];
                stackTop++;
                objectStack[stackTop] = objectStack[14];
                stackTop++;
                break;
            }
            case 499: {
                intStack[stackTop++] = 2235;
                break;
            }
            case 500: {
                intStack[stackTop++] = 2269;
                break;
            }
            case 501: {
                // Pushes two null objects and then the int 31.
                objectStack[stackTop++] = null;
                objectStack[stackTop++] = null;
                intStack[stackTop++] = 31;
                break;
            }
            case 502: {
                intStack[stackTop++] = 0x8fa;
                break;
            }
            case 503: {
                // Subtracts the top from the int below and pushes 0.
                stackTop--;
                intStack[stackTop - 1] -= intStack[stackTop];
                intStack[stackTop++] = 0;
                break;
            }
            case 504: {
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                intStack[stackTop++] = 24;
                break;
            }
            case 505: {
                objectStack[stackTop++] = null;
                objectStack[stackTop++] = null;
                break;
            }
            case 506: {
                // Pushes object local 17 and then object local 13.
                objectStack[stackTop] = objectStack[17];
                stackTop++;
                objectStack[stackTop] = objectStack[13];
                stackTop++;
                break;
            }
            case 507: {
                intStack[stackTop++] = 2322;
                break;
            }
            case 508: {
                objectStack[stackTop] = objectStack[12];
                objectStack[stackTop + 1] = objectStack[stackTop + 2];
                stackTop += 2;
                break;
            }
            case 509: {
                // Saves the top object in local 14, puts local 12 in its place and duplicates it,
                // leaving local 12 in the top two slots.
                objectStack[14] = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = objectStack[12];
                objectStack[stackTop] = objectStack[stackTop - 1];
                stackTop++;
                break;
            }
            case 510: {
                // Moves the top object into local 18, leaving null in its slot, and pushes local
                // 12 above that null.
                objectStack[18] = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                objectStack[stackTop++] = objectStack[12];
                break;
            }
            case 511: {
                // Pushes object local 18 and then a null.
                objectStack[stackTop++] = objectStack[18];
                objectStack[stackTop++] = null;
                break;
            }
            case 512: {
                // Pushes int 1 and then a null object in the next slot.
                intStack[stackTop++] = 1;
                objectStack[stackTop++] = null;
                break;
            }
            case 513: {
                intStack[stackTop++] = 0x933;
                intStack[stackTop++] = 0;
                break;
            }
            case 514: {
                // Adds the top two ints and pushes 0x5357 above the sum.
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop++] = 0x5357;
                break;
            }
            case 515: {
                // Adds the comparison of the top two doubles to the int below: int 3 under 2.0 and
                // 1.0 gives 4.
                stackTop--;
                intStack[stackTop - 1] = doubleStack[stackTop - 1] > doubleStack[stackTop] ? 1 : (doubleStack[stackTop - 1] == doubleStack[stackTop] ? 0 : -1);
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                break;
            }
            case 516: {
                // Truncates the top to 16 bits and then pushes 40 and 0.
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                intStack[stackTop++] = 40;
                intStack[stackTop++] = 0;
                break;
            }
            case 517: {
                stackTop--;
                // Pops into object local 18; cases 518, 519, 523 and 527 read it back.
                objectStack[18] = objectStack[stackTop];
                objectStack[stackTop] = null;
                break;
            }
            case 518: {
                // Moves the top object to local 19 and replaces it with local 18.
                objectStack[19] = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = objectStack[18];
                break;
            }
            case 519: {
                objectStack[stackTop++] = objectStack[18];
                break;
            }
            case 520: {
                // Pops an int into int local 20 and reuses that slot for object local 19, so the
                // depth is unchanged and the top is now an object.
                stackTop--;
                intStack[20] = intStack[stackTop];
                objectStack[stackTop] = objectStack[19];
                stackTop++;
                break;
            }
            case 521: {
                intStack[stackTop++] = intStack[20];
                break;
            }
            case 522: {
                stackTop--;
                // Pops into object local 20, which is separate from the int local 20 that cases
                // 520 and 521 use.
                objectStack[20] = objectStack[stackTop];
                objectStack[stackTop] = null;
                break;
            }
            case 523: {
                // Saves the top object in local 21 and replaces it with local 18.
                objectStack[21] = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = objectStack[18];
                break;
            }
            case 524: {
                // Pops the top into local 22 and the next one into local 19, nulling both slots;
                // the depth drops by two.
                stackTop--;
                objectStack[22] = objectStack[stackTop];
                objectStack[stackTop] = null;
                stackTop--;
                objectStack[19] = objectStack[stackTop];
                objectStack[stackTop] = null;
                break;
            }
            case 525: {
                objectStack[stackTop++] = objectStack[22];
                break;
            }
            case 526: {
                // Swaps the top two objects and pushes local 21 over them: [a, b] becomes [b, a,
                // local 21].
                Object upper = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = objectStack[stackTop - 2];
                objectStack[stackTop - 2] = upper;
                objectStack[stackTop++] = objectStack[21];
                break;
            }
            case 527: {
                // Pushes object local 19 and then object local 18.
                objectStack[stackTop] = objectStack[19];
                stackTop++;
                objectStack[stackTop] = objectStack[18];
                stackTop++;
                break;
            }
            case 528: {
                intStack[stackTop++] = 0x95b;
                break;
            }
            case 529: {
                stackTop--;
                // Adds the top two ints and pushes 4325 above the sum.
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop++] = 4325;
                break;
            }
            case 530: {
                // Arithmetic shift right by 24 in place: 50331648 becomes 3.
                intStack[stackTop] = 24;
                intStack[stackTop - 1] >>= intStack[stackTop];
                break;
            }
            case 531: {
                // Adds, truncates to 16 bits and pushes 64.
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                intStack[stackTop++] = 64;
                break;
            }
            case 532: {
                intStack[stackTop++] = 0x99b;
                break;
            }
            case 533: {
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                intStack[stackTop++] = 38;
                break;
            }
            case 534: {
                intStack[stackTop++] = 0x9c1;
                break;
            }
            case 535: {
                // Subtracts, truncates to 16 bits and pushes 41.
                stackTop--;
                intStack[stackTop - 1] -= intStack[stackTop];
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                intStack[stackTop++] = 41;
                break;
            }
            case 536: {
                intStack[stackTop++] = 0x9e8;
                break;
            }
            case 537: {
                intStack[stackTop++] = 20926;
                break;
            }
            case 538: {
                stackTop--;
                intStack[stackTop - 1] -= intStack[stackTop];
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                intStack[stackTop++] = 28;
                break;
            }
            case 539: {
                stackTop--;
                objectStack[16] = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[15] = objectStack[stackTop];
                break;
            }
            case 540: {
                intStack[stackTop++] = 0xa05;
                break;
            }
            case 541: {
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                intStack[stackTop++] = 34;
                break;
            }
            case 542: {
                // Sets object local 15 to null through the free slot, which is itself left null,
                // so the depth is unchanged.
                objectStack[stackTop] = null;
                objectStack[15] = objectStack[stackTop];
                break;
            }
            case 543: {
                // Pushes object local 15 and then object local 16.
                objectStack[stackTop] = objectStack[15];
                stackTop++;
                objectStack[stackTop] = objectStack[16];
                stackTop++;
                break;
            }
            case 544: {
                // Adds 123 to the top in place and duplicates the result.
                intStack[stackTop] = 123;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            }
            case 545: {
                intStack[stackTop] = 77;
                intStack[stackTop - 1] += intStack[stackTop];
                break;
            }
            case 546: {
                intStack[stackTop++] = 3;
                break;
            }
            case 547: {
                intStack[stackTop] = 31;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            }
            case 548: {
                intStack[stackTop++] = 75;
                break;
            }
            case 549: {
                stackTop++;
                intStack[stackTop - 1] = 0;
                stackTop--;
                intStack[stackTop - 1] /= intStack[stackTop];
                break;
            }
            case 550: {
                intStack[stackTop++] = 74;
                break;
            }
            case 551: {
                // Copies the top object into local 13 without popping.
                objectStack[13] = objectStack[stackTop - 1];
                break;
            }
            case 552: {
                intStack[stackTop++] = 2599;
                break;
            }
            case 553: {
                // Adds, truncates to 16 bits and pushes 24.
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                intStack[stackTop++] = 24;
                break;
            }
            case 554: {
                intStack[stackTop++] = 2623;
                break;
            }
            case 555: {
                intStack[stackTop++] = 19;
                break;
            }
            case 556: {
                // Adds 75 to the top in place and duplicates the result.
                intStack[stackTop] = 75;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            }
            case 557: {
                intStack[stackTop++] = 0x65;
                break;
            }
            case 558: {
                // Pushes one slot that carries both the int 16 and a new zero-filled byte[16], so
                // later opcodes can read it either as a length or as the array.
                stackTop++;
                intStack[stackTop - 1] = 16;
                objectStack[stackTop - 1] = new byte[intStack[stackTop - 1]];
                break;
            }
            case 559: {
                // Removes the second object and keeps the top: [a, b] becomes [b], and the slot
                // that held b is nulled.
                Object upper = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = objectStack[stackTop - 2];
                objectStack[stackTop - 2] = upper;
                stackTop--;
                objectStack[stackTop] = null;
                break;
            }
            case 560: {
                // Pops two objects, nulling both, and pushes local 17; the depth drops by one.
                stackTop--;
                objectStack[stackTop] = null;
                stackTop--;
                objectStack[stackTop] = null;
                objectStack[stackTop++] = objectStack[17];
                break;
            }
            case 561: {
                // Duplicates the top object beneath the second: [b, a] becomes [a, b, a].
                Object first = objectStack[stackTop - 1];
                Object second = objectStack[stackTop - 2];
                objectStack[stackTop] = first;
                objectStack[stackTop - 1] = second;
                objectStack[stackTop - 2] = first;
                stackTop++;
                break;
            }
            case 562: {
                // Reorders array, value, index into array, index, value by moving the object up
                // one slot and the int down one slot, then performs the Object[] store of case 39
                // with the same exceptions.
                objectStack[stackTop - 1] = objectStack[stackTop - 2];
                objectStack[stackTop - 2] = null;
                intStack[stackTop - 2] = intStack[stackTop - 1];
                stackTop -= 3;
                Object array = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object[] elements = (Object[]) array;
                int index = intStack[stackTop + 1];
                Object value = objectStack[stackTop + 2];
                objectStack[stackTop + 2] = null;
                elements[index] = value;
                break;
            }
            case 563: {
                intStack[stackTop++] = 9;
                intStack[stackTop++] = 0;
                break;
            }
            case 564: {
                // Duplicates the top object two places down: [c, b, a] becomes [a, c, b, a].
                Object first = objectStack[stackTop - 1];
                objectStack[stackTop] = first;
                objectStack[stackTop - 1] = objectStack[stackTop - 2];
                objectStack[stackTop - 2] = objectStack[stackTop - 3];
                objectStack[stackTop - 3] = first;
                stackTop++;
                break;
            }
            case 565: {
                // Saves the top object in local 15 and replaces it with local 12.
                objectStack[15] = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = objectStack[12];
                break;
            }
            case 566: {
                // Copies the top object into local 16 without popping and pushes local 15 above
                // it.
                objectStack[16] = objectStack[stackTop - 1];
                objectStack[stackTop++] = objectStack[15];
                break;
            }
            case 567: {
                // Adds 9 to the top in place and duplicates the result.
                intStack[stackTop] = 9;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            }
            case 568: {
                // Like case 558 but with length 4: the new slot holds int 4 and a zero-filled
                // byte[4].
                stackTop++;
                intStack[stackTop - 1] = 4;
                objectStack[stackTop - 1] = new byte[intStack[stackTop - 1]];
                break;
            }
            case 569: {
                // Pops the top into local 14 and discards the object below it; the depth drops by
                // two.
                stackTop--;
                objectStack[14] = objectStack[stackTop];
                objectStack[stackTop] = null;
                stackTop--;
                objectStack[stackTop] = null;
                break;
            }
            case 570: {
                // Inserts int 0 under the top object: [x] becomes [0, x]; the old slot keeps 0 as
                // its int and has its object nulled.
                intStack[stackTop] = 0;
                objectStack[stackTop] = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = intStack[stackTop];
                stackTop++;
                break;
            }
            case 571: {
                // Duplicates the top object and pushes int 0, adding two slots.
                objectStack[stackTop] = objectStack[stackTop - 1];
                stackTop++;
                intStack[stackTop++] = 0;
                break;
            }
            case 572: {
                // Rotates the top three objects so the top moves to the bottom of them: [c, b, a]
                // becomes [a, c, b]; the depth is unchanged and the free slot above is nulled.
                Object first = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = objectStack[stackTop - 2];
                objectStack[stackTop - 2] = objectStack[stackTop - 3];
                objectStack[stackTop - 3] = first;
                objectStack[stackTop] = null;
                break;
            }
            case 573: {
                // Pushes int 0 and then a null object in the next slot.
                intStack[stackTop++] = 0;
                objectStack[stackTop++] = null;
                break;
            }
            case 574: {
                intStack[stackTop++] = 30;
                objectStack[stackTop++] = null;
                break;
            }
            case 575: {
                // Replaces the object side of the top slot with a new byte array whose length is
                // that slot's int, leaving the int in place: 8 yields a zero-filled byte[8], and a
                // negative length throws NegativeArraySizeException.
                objectStack[stackTop - 1] = new byte[intStack[stackTop - 1]];
                break;
            }
            case 576: {
                objectStack[stackTop] = null;
                objectStack[stackTop + 1] = objectStack[stackTop + 2];
                stackTop += 2;
                break;
            }
            case 577: {
                // Saves the top object in local 13 and replaces it with local 14.
                objectStack[13] = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = objectStack[14];
                break;
            }
            case 578: {
                // Pushes object local 15 and then the int 8.
                objectStack[stackTop++] = objectStack[15];
                intStack[stackTop++] = 8;
                break;
            }
            case 579: {
                // Pops into object local 17 and pushes 5 into the freed slot.
                stackTop--;
                objectStack[17] = objectStack[stackTop];
                objectStack[stackTop] = null;
                intStack[stackTop++] = 5;
                break;
            }
            case 580: {
                // Pops into object local 18 and pushes 0 into the freed slot.
                stackTop--;
                objectStack[18] = objectStack[stackTop];
                objectStack[stackTop] = null;
                intStack[stackTop++] = 0;
                break;
            }
            case 581: {
                // Object[] store as in case 35 with the same exceptions, after which local 18 is
                // pushed.
                stackTop -= 3;
                Object array = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object[] elements = (Object[]) array;
                int index = intStack[stackTop + 1];
                Object value = objectStack[stackTop + 2];
                objectStack[stackTop + 2] = null;
                elements[index] = value;
                objectStack[stackTop++] = objectStack[18];
                break;
            }
            case 582: {
                // Pushes int 4 and then object local 17.
                intStack[stackTop++] = 4;
                objectStack[stackTop++] = objectStack[17];
                break;
            }
            case 583: {
                intStack[stackTop++] = 2654;
                break;
            }
            case 584: {
                // Adds the top two ints and pushes 0 above the sum.
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop++] = 0;
                break;
            }
            case 585: {
                // Shifts right by 6 and truncates: -64 becomes -1 and then 65535.
                intStack[stackTop] = 6;
                intStack[stackTop - 1] >>= intStack[stackTop];
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                break;
            }
            case 586: {
                // Pushes two null objects and then the int 62.
                objectStack[stackTop++] = null;
                objectStack[stackTop++] = null;
                intStack[stackTop++] = 62;
                break;
            }
            case 587: {
                Object array = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((int[]) array).length;
                stackTop--;
                objectStack[stackTop] = null;
                break;
            }
            case 588: {
                intStack[stackTop++] = 0x75;
                break;
            }
            case 589: {
                intStack[stackTop++] = 0x77;
                break;
            }
            case 590: {
                intStack[stackTop++] = 2655;
                break;
            }
            case 591: {
                // Pushes 0x49d8 and then two int zeros.
                intStack[stackTop++] = 0x49d8;
                intStack[stackTop++] = 0;
                intStack[stackTop++] = 0;
                break;
            }
            case 592: {
                // Pops into object local 12, replacing the first constructor argument for every
                // later read of that slot, such as cases 17, 58 and 79.
                stackTop--;
                objectStack[12] = objectStack[stackTop];
                objectStack[stackTop] = null;
                break;
            }
            case 593: {
                intStack[stackTop++] = 0xa7c;
                intStack[stackTop++] = 0;
                break;
            }
            case 594: {
                // Truncates the top to 16 bits and pushes 26.
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                intStack[stackTop++] = 26;
                break;
            }
            case 595: {
                intStack[stackTop] = 19;
                intStack[stackTop - 1] += intStack[stackTop];
                break;
            }
            case 596: {
                intStack[stackTop] = 15;
                intStack[stackTop - 1] += intStack[stackTop];
                break;
            }
            case 597: {
                intStack[stackTop++] = 62;
                intStack[stackTop++] = 0;
                stackTop--;
                intStack[stackTop - 1] /= intStack[stackTop];
                break;
            }
            case 598: {
                intStack[stackTop++] = 3;
                intStack[stackTop++] = 0;
                break;
            }
            case 599: {
                intStack[stackTop++] = 0x2d;
                break;
            }
            case 600: {
                intStack[stackTop++] = 0x4e;
                break;
            }
            case 601: {
                intStack[stackTop++] = 2710;
                break;
            }
            case 602: {
                // Pushes object locals 12, 13 and 14, in that order.
                objectStack[stackTop] = objectStack[12];
                stackTop++;
                objectStack[stackTop] = objectStack[13];
                stackTop++;
                objectStack[stackTop] = objectStack[14];
                stackTop++;
                break;
            }
            case 603: {
                intStack[stackTop++] = 2734;
                break;
            }
            case 604: {
                intStack[stackTop++] = 14629;
                intStack[stackTop++] = 0;
                break;
            }
            case 605: {
                // Adds 99 to the top in place and duplicates the result.
                intStack[stackTop] = 99;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            }
            case 606: {
                intStack[stackTop++] = 2763;
                break;
            }
            case 607: {
                // Adds the top two ints and pushes 0x6437 above the sum.
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop++] = 0x6437;
                break;
            }
            case 608: {
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                intStack[stackTop++] = 0x27;
                break;
            }
            case 609: {
                intStack[stackTop++] = 0xaf1;
                break;
            }
            case 610: {
                intStack[stackTop++] = 0xb0d;
                break;
            }
            case 611: {
                // Adds, truncates to 16 bits and pushes 0x19.
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                intStack[stackTop++] = 0x19;
                break;
            }
            case 612: {
                // Moves the top object to local 14 and replaces it with local 16.
                objectStack[14] = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = objectStack[16];
                break;
            }
            case 613: {
                intStack[stackTop++] = 0xb26;
                break;
            }
            case 614: {
                // Adds 101 to the top in place and duplicates the result.
                intStack[stackTop] = 101;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            }
            case 615: {
                intStack[stackTop] = 51;
                intStack[stackTop - 1] += intStack[stackTop];
                break;
            }
            case 616: {
                intStack[stackTop++] = 0x37;
                break;
            }
            case 617: {
                intStack[stackTop++] = 96;
                break;
            }
            case 618: {
                intStack[stackTop++] = 70;
                break;
            }
            case 619: {
                // Adds 1 to the top in place and duplicates it: 4 becomes 5, 5.
                intStack[stackTop] = 1;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            }
            case 620: {
                intStack[stackTop++] = 0x17;
                break;
            }
            case 621: {
                // Adds 89 to the top in place and duplicates the result.
                intStack[stackTop] = 89;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            }
            case 622: {
                intStack[stackTop++] = 33;
                intStack[stackTop++] = 0;
                stackTop--;
                intStack[stackTop - 1] /= intStack[stackTop];
                break;
            }
            case 623: {
                // Adds 69 to the top in place and duplicates the result.
                intStack[stackTop] = 69;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            }
            default: {
                // Returns the code unchanged for anything without a case; for 0 that returned
                // value is 0.
                return pc;
            }
        }
        // Reached by every handled case after its break.
        return 0;
    }

    /**
     * Seeds object locals 12 and 13; the stack starts empty and no read window is open.
     */
    public MerchantUrlStackMachine(Object first, Object second) {
        objectStack[12] = first;
        objectStack[13] = second;
        stackTop = 0;
        readIndex = -1;
    }

    /**
     * Seeds object locals 12 to 14; no int local is set, so int local 14 keeps its default 0.
     */
    public MerchantUrlStackMachine(Object first, Object second, Object third) {
        objectStack[12] = first;
        objectStack[13] = second;
        objectStack[14] = third;
        stackTop = 0;
        readIndex = -1;
    }

    /**
     * Puts the int argument into int local 14 rather than the object array, where case 431 pushes
     * it and case 374 can overwrite it; object local 14 stays null.
     */
    public MerchantUrlStackMachine(Object first, Object second, int third) {
        objectStack[12] = first;
        objectStack[13] = second;
        intStack[14] = third;
        stackTop = 0;
        readIndex = -1;
    }

    /**
     * Seeds object locals 12 to 15 from the four arguments in order.
     */
    public MerchantUrlStackMachine(Object first, Object second, Object third, Object fourth) {
        objectStack[12] = first;
        objectStack[13] = second;
        objectStack[14] = third;
        objectStack[15] = fourth;
        stackTop = 0;
        readIndex = -1;
    }

    /**
     * Seeds object locals 12 to 16, the most any constructor fills; locals 17 to 24 only receive
     * values that step stores.
     */
    public MerchantUrlStackMachine(Object first, Object second, Object third, Object fourth, Object fifth) {
        objectStack[12] = first;
        objectStack[13] = second;
        objectStack[14] = third;
        objectStack[15] = fourth;
        objectStack[16] = fifth;
        stackTop = 0;
        readIndex = -1;
    }
}
