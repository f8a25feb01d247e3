/*
 * Runs a small stack machine one instruction at a time: each call to execute carries out the
 * operation for one opcode on five parallel 33-slot arrays (int, long, float, double and Object)
 * that share a single stack pointer, so a slot holds whichever type its last writer used. Slots
 * from 16 upward act as named variables: the constructors seed some of them and many opcodes store
 * into them or push them, while pushes start at slot 0. Callers feed values through the public
 * input fields and read outcomes from compareResult and the other result fields. A nonzero return
 * from execute marks an opcode it has no case for. The result readers that go by index need case 3
 * to run first, because resultIndex starts at -1.
 */
package io.weldaria.softpos.trustsdk.common.a;

/**
 * Each instance keeps its own slots, stack pointer and result fields; the constructors differ only
 * in which named slots (16 to 21) they seed before the first execute call.
 */
public class LocationSettingWorkerA14813 {

    /**
     * All five arrays are indexed by the same slot number and by stackTop. Pushing an int advances
     * the pointer for every array, so writing a slot as one type leaves the other four arrays'
     * entries at that index as they were, and a reader must know which array the producer wrote.
     */
    private final int[] intStack = new int[33];
    private final long[] longStack = new long[33];
    private final float[] floatStack = new float[33];
    private final double[] doubleStack = new double[33];
    /**
     * The only array whose entries are set to null when popped, in most pop and store cases, so
     * popped references are not held; the primitive arrays keep their old values above the
     * pointer.
     */
    private final Object[] objectStack = new Object[33];

    /**
     * Index of the first free slot: a push writes at stackTop and then increments it, a pop
     * decrements and then reads. Many cases also write a constant into the free slot at stackTop
     * without moving it, using it as a scratch second operand, which still needs stackTop to be
     * below 33.
     */
    private int stackTop;

    /**
     * Carries out one opcode and returns 0, or returns the opcode itself when no case matches, so
     * a nonzero result tells the caller the opcode was not handled. Opcode 0 reaches the default
     * and returns 0, so it looks the same as a handled opcode. Exceptions from casts, array
     * indexing or division by zero reach the caller unchanged, and the stack pointer may already
     * have moved by then.
     */
    public int execute(int opcode) {
        switch (opcode) {
            case 1:
                objectStack[stackTop++] = objectStack[17];
                return 0;
            // Pushes the caller-supplied objectInput, the same value case 30 places in slot 0 when
            // it resets the stack.
            case 2:
                objectStack[stackTop++] = objectInput;
                return 0;
            // Pops argCount slots at once and records where they start in resultIndex, so the
            // readers in cases 4, 10, 56, 131 and 197 walk them upward from the lowest. Example:
            // with stackTop 5 and argCount 2 both become 3, and the next two reads take slot 3 and
            // then slot 4. The popped slots are not cleared here.
            case 3:
                resultIndex = stackTop -= argCount;
                return 0;
            // Moves the object at resultIndex into objectResult, nulls that slot so the array no
            // longer holds the reference, and advances resultIndex for the next read.
            case 4:
                Object tmpObj4 = objectStack[resultIndex];
                objectStack[resultIndex++] = null;
                objectResult = tmpObj4;
                return 0;
            case 5:
                intStack[stackTop++] = intStack[18];
                return 0;
            // Pops two ints and sets compareResult to 1 when the one pushed first is at least the
            // one pushed second, else 0: 7 then 3 gives 1, 3 then 7 gives 0. Both values stay in
            // intStack, but above the pointer.
            case 6:
                stackTop -= 2;
                compareResult = intStack[stackTop] >= intStack[stackTop + 1] ? 1 : 0;
                return 0;
            // Pushes a constant int; like the other single-constant pushes it leaves the long,
            // float, double and object entries of that slot untouched.
            case 7:
                intStack[stackTop++] = 0x6;
                return 0;
            case 8:
                objectStack[stackTop++] = objectStack[16];
                return 0;
            // Pushes object slots 17 and 16 and then int slot 18, three pushes in all, so the int
            // lands in a slot whose object entry is whatever was stored there before.
            case 9:
                Object tmpObj9 = objectStack[17];
                objectStack[stackTop++] = tmpObj9;
                objectStack[stackTop++] = objectStack[16];
                intStack[stackTop++] = intStack[18];
                return 0;
            // Unlike case 27 this reads at resultIndex, not at the top, and leaves stackTop alone;
            // without case 3 first it reads slot -1 and throws ArrayIndexOutOfBoundsException.
            case 10: // return int
                compareResult = intStack[resultIndex++];
                return 0;
            // Pushes object slot 16 and then int slot 18, the same pair as the last two pushes of
            // case 9.
            case 11:
                Object tmpInt11 = objectStack[16];
                objectStack[stackTop++] = tmpInt11;
                intStack[stackTop++] = intStack[18];
                return 0;
            case 12:
                objectStack[stackTop++] = objectStack[19];
                return 0;
            // Pops the top slot and nulls its object entry, which discards a reference without
            // reading it.
            case 13:
                stackTop -= 1;
                objectStack[stackTop] = null;
                return 0;
            case 14:
                intStack[stackTop++] = 0x2;
                return 0;
            // Puts the remainder of the two top ints into the lower slot, then pops that slot as
            // well and nulls its object entry. The stack ends two slots lower, and the remainder
            // is left only in intStack above the pointer.
            case 15:
                stackTop -= 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                stackTop -= 1;
                objectStack[stackTop] = null;
                return 0;
            // Case 16 does nothing and case 17 pushes argCount; both break to the return 0 after
            // the switch instead of returning directly, which gives the same result.
            case 16:
                break;
            case 17:
                intStack[stackTop++] = argCount;
                break;
            case 18:
                intStack[stackTop++] = 0x33;
                return 0;
            // Pops the top int, adds it into the one below and duplicates the sum, so the height
            // is unchanged: 4 and 6 become 10 and 10.
            case 19:
                stackTop -= 1;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop += 1;
                return 0;
            // Reduces the top int modulo 128 in place, with the free slot above as the divisor.
            // Java's % keeps the dividend's sign, so 300 gives 44 and -5 stays -5.
            case 20:
                intStack[stackTop] = 0x80;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            // Pops the int and sets compareResult to 1 only for zero, the reverse of case 33.
            case 21: // ifeq
                stackTop -= 1;
                compareResult = intStack[stackTop] != 0 ? 0 : 1;
                return 0;
            // Reduces the top int modulo 2 in place: 7 gives 1 and -7 gives -1, since the sign
            // follows the dividend.
            case 22:
                intStack[stackTop] = 0x2;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 23:
                intStack[stackTop++] = 0x57;
                return 0;
            case 24: // add_int
                stackTop -= 1;
                intStack[stackTop - 1] += intStack[stackTop];
                return 0;
            // Duplicates the top int and pushes 128 above the copy, leaving operands for a later
            // remainder such as case 26 while the original stays below.
            case 25:
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop++] = 0x80;
                return 0;
            // A zero divisor throws ArithmeticException; -7 and 3 give -1.
            case 26: // rem_int
                stackTop -= 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            // Pops the top int, whereas case 81 only reads it.
            case 27: // return int
                compareResult = intStack[--stackTop];
                return 0;
            case 28:
                intStack[stackTop++] = 0x35;
                return 0;
            case 29:
                intStack[stackTop++] = 0x60;
                return 0;
            // Resets the stack to a single entry: nulls every object slot from stackTop-1 down to
            // 0, sets stackTop to 1 and puts objectInput in slot 0. Primitive slots keep their
            // values, and named object slots from 16 up are cleared only when stackTop was above
            // them.
            case 30:
                for (int i = stackTop - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                stackTop = 1;
                objectStack[0] = objectInput;
                return 0;
            // Pushes int slot 20 and then the constant 4, two slots in all.
            case 31:
                intStack[stackTop++] = intStack[20];
                intStack[stackTop++] = 0x4;
                return 0;
            // Bitwise AND of the two top ints into one: 12 and 10 give 8.
            case 32: // and_int
                stackTop -= 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] & intStack[stackTop];
                return 0;
            // Pops the int; compareResult becomes 1 for any nonzero value, negatives included.
            case 33: // ifne
                stackTop -= 1;
                compareResult = intStack[stackTop] == 0 ? 0 : 1;
                return 0;
            // Pushes null and immediately pops it into object slot 19, so the only effect is slot
            // 19 becoming null; stackTop ends where it started.
            case 34:
                objectStack[stackTop++] = null;
                stackTop -= 1;
                Object tmpObj34 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[19] = tmpObj34;
                return 0;
            // Pushes object slot 16 and then slot 17, the reverse order of case 9's first two
            // pushes.
            case 35:
                objectStack[stackTop++] = objectStack[16];
                Object objB35 = objectStack[17];
                objectStack[stackTop++] = objB35;
                return 0;
            // Pushes int slot 18 and then object slot 19, using two consecutive slots of different
            // arrays.
            case 36:
                intStack[stackTop++] = intStack[18];
                objectStack[stackTop++] = objectStack[19];
                return 0;
            // Pushes 2 and 2 and then replaces them with 2 % 2, so the net effect is a single push
            // of 0.
            case 37:
                intStack[stackTop++] = 0x2;
                intStack[stackTop++] = 0x2;
                stackTop -= 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            // Adds 5 to the top int in place, staging the constant in the free slot above: 10
            // becomes 15. Cases 41, 84, 105, 313 and 342 do the same with other constants.
            case 38:
                intStack[stackTop] = 0x5;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            // Duplicates the top int; the new slot's object and other entries are not copied.
            case 39:
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 40:
                intStack[stackTop++] = intStack[20];
                intStack[stackTop++] = 0x5;
                return 0;
            case 41:
                intStack[stackTop] = 0x9;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            // Duplicates the top int and reduces the copy modulo 128, leaving the original below
            // and the remainder on top: 300 becomes 300 and 44.
            case 42:
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop++] = 0x80;
                stackTop -= 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 43:
                intStack[stackTop++] = 0x46;
                return 0;
            case 44:
                intStack[stackTop++] = 0x2c;
                return 0;
            case 45:
                intStack[stackTop++] = 0x1;
                return 0;
            case 46:
                intStack[stackTop++] = 0x0;
                return 0;
            case 47:
                intStack[stackTop++] = 0x12;
                return 0;
            case 48:
                intStack[stackTop++] = 0x1a;
                return 0;
            case 49:
                intStack[stackTop++] = intStack[17];
                return 0;
            // Pushes three ints, 5, 0 and 0, in that order.
            case 50:
                intStack[stackTop++] = 0x5;
                intStack[stackTop++] = 0x0;
                intStack[stackTop++] = 0x0;
                return 0;
            // The value pushed second is subtracted from the value pushed first: 9 then 4 gives 5.
            case 51: // sub_int
                stackTop -= 1;
                intStack[stackTop - 1] -= intStack[stackTop];
                return 0;
            case 52:
                intStack[stackTop++] = 0x4;
                intStack[stackTop++] = 0x0;
                intStack[stackTop++] = 0x0;
                return 0;
            // Adds the two top ints into one and then pushes a constant, so the height is
            // unchanged. Cases 77, 128, 222, 247 and 266 follow the same pattern with other
            // constants.
            case 53:
                stackTop -= 1;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop++] = 0xd9;
                return 0;
            // Reads the top object without lowering stackTop, although the slot is nulled, so the
            // slot still counts as in use.
            case 54: // return object
                Object tmpObj54 = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                objectResult = tmpObj54;
                return 0;
            // Pushes ints 1 and 6 and then a long 0, three slots in total; the long's slot keeps
            // whatever int entry it had.
            case 55:
                intStack[stackTop++] = 0x1;
                intStack[stackTop++] = 0x6;
                longStack[stackTop++] = 0x0;
                return 0;
            // Reads at resultIndex and advances it, so like the other indexed readers it needs
            // case 3 first.
            case 56: // return long
                longResult = longStack[resultIndex++];
                return 0;
            // Subtracts the top int from the one below and then pushes two constants, so the stack
            // ends one slot higher.
            case 57:
                stackTop -= 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                intStack[stackTop++] = 0xd9;
                intStack[stackTop++] = 0x0;
                return 0;
            // Pushes the caller-supplied doubleInput.
            case 58:
                doubleStack[stackTop++] = doubleInput;
                return 0;
            // Compares the top double with 0.0, writes -1, 0 or 1 as an int into the double's
            // slot, then adds that to the int below: 10 under -2.5 gives 9. NaN is neither greater
            // nor equal, so it counts as -1.
            case 59:
                doubleStack[stackTop++] = 0.0D;
                stackTop -= 1;
                double d59 = doubleStack[stackTop - 1];
                double d59b = doubleStack[stackTop];
                intStack[stackTop - 1] = d59 > d59b ? 1 : (d59 == d59b ? 0 : -1);
                stackTop -= 1;
                intStack[stackTop - 1] += intStack[stackTop];
                return 0;
            case 60:
                intStack[stackTop++] = 0x30;
                return 0;
            // Integer.MIN_VALUE negates to itself because int arithmetic wraps.
            case 61: // neg_int
                intStack[stackTop - 1] = -intStack[stackTop - 1];
                return 0;
            case 62:
                intStack[stackTop++] = 0x5;
                return 0;
            // Adds 0x5d to the top int and duplicates the sum, so the height grows by one. Cases
            // 65, 83, 104, 215, 299, 332, 343 and 344 do the same with other constants.
            case 63:
                intStack[stackTop] = 0x5d;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 64:
                intStack[stackTop++] = 0x80;
                return 0;
            case 65:
                intStack[stackTop] = 0x3f;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            // Pushes a null reference, for example as an argument or to be popped into a named
            // slot.
            case 66:
                objectStack[stackTop++] = null;
                return 0;
            // Pops the reference and nulls its slot; compareResult is 1 for any non-null object.
            case 67: // ifnonnull
                stackTop--;
                Object localObject67 = objectStack[stackTop];
                objectStack[stackTop] = null;
                compareResult = localObject67 == null ? 0 : 1;
                return 0;
            // Duplicates the top reference, so both slots point at the same object.
            case 68:
                objectStack[stackTop] = objectStack[stackTop - 1];
                stackTop++;
                return 0;
            // Pops an object into slot 18 and pushes int 0. With cases 70 to 75 and 80 this forms
            // a counted walk over an Object[] in slot 18, with the index in int slot 19 and the
            // length in int slot 20.
            case 69:
                stackTop -= 1;
                Object localObject69 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[18] = localObject69;
                intStack[stackTop++] = 0x0;
                return 0;
            // Pops the int into index slot 19, then pushes the array from slot 18 and replaces it
            // with its length. A value in slot 18 that is not an Object[] throws
            // ClassCastException, and null throws NullPointerException.
            case 70:
                stackTop--;
                intStack[19] = intStack[stackTop];
                objectStack[stackTop++] = objectStack[18];
                Object tmpObj70 = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((Object[]) tmpObj70).length;
                return 0;
            // Pops the top int into slot 20, the length that case 74 pushes back for the
            // comparison.
            case 71:
                stackTop -= 1;
                intStack[20] = intStack[stackTop];
                return 0;
            case 72:
                intStack[stackTop++] = intStack[19];
                return 0;
            // Pops two ints and sets compareResult to 1 when the first is below the second. With
            // the index from case 72 and the length from case 74, index 2 and length 3 give 1,
            // index 3 gives 0.
            case 73:
                stackTop -= 2;
                compareResult = intStack[stackTop] >= intStack[stackTop + 1] ? 0 : 1;
                return 0;
            case 74:
                intStack[stackTop++] = intStack[20];
                return 0;
            // Pushes the array in slot 18 and the index in int slot 19, then replaces both with
            // the element at that index. An index outside 0 to length-1 throws
            // ArrayIndexOutOfBoundsException.
            case 75:
                objectStack[stackTop++] = objectStack[18];
                intStack[stackTop++] = intStack[19];
                stackTop -= 1;
                Object tmpObj75 = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                objectStack[stackTop - 1] = ((Object[]) tmpObj75)[intStack[stackTop]];
                return 0;
            case 76:
                intStack[stackTop++] = 0x1;
                intStack[stackTop++] = 0x1b;
                return 0;
            case 77:
                stackTop -= 1;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop++] = 0xf4;
                return 0;
            // Arithmetic shift right by 16 in place; the sign bit is copied in, so 0x12345678
            // gives 0x1234 and -65536 gives -1.
            case 78:
                intStack[stackTop] = 0x10;
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                return 0;
            case 79:
                intStack[stackTop++] = 0xc;
                intStack[stackTop++] = 0x0;
                return 0;
            // Changes named slot 19 directly and leaves the stack alone.
            case 80: // inc int
                intStack[19]++;
                return 0;
            // Reads the top int without popping it.
            case 81: // return int
                compareResult = intStack[stackTop - 1];
                return 0;
            // Pops the top object into slot 17, the slot the two-object constructor seeds.
            case 82:
                stackTop -= 1;
                Object tmpObj82 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[17] = tmpObj82;
                return 0;
            case 83:
                intStack[stackTop] = 0x59;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 84:
                intStack[stackTop] = 0x77;
                intStack[stackTop - 1] += intStack[stackTop];
                return 0;
            case 85:
                intStack[stackTop++] = 0x5;
                return 0;
            case 86:
                intStack[stackTop++] = 0x3;
                return 0;
            case 87:
                intStack[stackTop++] = 0x28;
                return 0;
            case 88:
                objectStack[stackTop++] = objectStack[16];
                intStack[stackTop++] = 0x1;
                return 0;
            case 89:
                longStack[stackTop++] = longInput;
                return 0;
            case 90:
                intStack[stackTop++] = 0xf;
                return 0;
            case 91:
                longStack[stackTop++] = 0x0;
                return 0;
            // Compares the two top longs into -1, 0 or 1 in the lower long's slot, adds that to
            // the int below and pushes 0xf2. Example: int 5 under longs 3 and 7 becomes 4, and the
            // constant goes on top.
            case 92:
                stackTop -= 1;
                long l92 = longStack[stackTop - 1];
                long l92b = longStack[stackTop];
                intStack[stackTop - 1] = l92 < l92b ? -1 : (l92 == l92b ? 0 : 1);
                stackTop -= 1;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop++] = 0xf2;
                return 0;
            // Compares the two top longs, leaving -1, 0 or 1 as an int in the lower slot; unlike
            // the float and double cases there is no unordered outcome.
            case 93:
                stackTop -= 1;
                long l93 = longStack[stackTop - 1];
                long l93b = longStack[stackTop];
                intStack[stackTop - 1] = l93 < l93b ? -1 : (l93 == l93b ? 0 : 1);
                return 0;
            case 94:
                intStack[stackTop++] = 0xe;
                return 0;
            // Arithmetic shift right by 22 in place, scratch count in the free slot: 0x40000000
            // gives 256.
            case 95:
                intStack[stackTop] = 0x16;
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                return 0;
            case 96:
                objectStack[stackTop++] = objectStack[18];
                return 0;
            case 97:
                objectStack[stackTop++] = objectStack[17];
                objectStack[stackTop++] = objectStack[18];
                return 0;
            case 98:
                stackTop -= 1;
                Object tmpObj98 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[19] = tmpObj98;
                return 0;
            case 99:
                intStack[stackTop++] = 0x25;
                return 0;
            case 100:
                intStack[stackTop++] = 0x56;
                return 0;
            // Arithmetic shift right by 24, keeping only the top byte with its sign: 0x7F000000
            // gives 127 and 0x80000000 gives -128.
            case 101:
                intStack[stackTop] = 0x18;
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                return 0;
            // Reduces the top int modulo 2 in place, then pops that slot and nulls its object
            // entry, so the net effect is one pop.
            case 102:
                intStack[stackTop] = 0x2;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                stackTop -= 1;
                objectStack[stackTop] = null;
                return 0;
            case 103:
                intStack[stackTop++] = 0x7;
                return 0;
            case 104:
                intStack[stackTop] = 0x53;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 105:
                intStack[stackTop] = 0x15;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            case 106:
                intStack[stackTop++] = 0x17;
                return 0;
            case 107:
                intStack[stackTop++] = 0xf4;
                return 0;
            case 108:
                intStack[stackTop++] = 0x16;
                return 0;
            // Java uses only the low five bits of the shift count, so a count of 33 shifts by 1.
            case 109: // shr_int
                stackTop -= 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                return 0;
            case 110:
                intStack[stackTop++] = 0x9;
                return 0;
            case 111:
                intStack[stackTop++] = 0x30;
                intStack[stackTop++] = 0x0;
                return 0;
            // Pops the top object into slot 20, the array used by the walk in cases 303 to 311.
            case 112:
                stackTop -= 1;
                Object tmpObj112 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[20] = tmpObj112;
                return 0;
            case 113:
                objectStack[stackTop++] = objectStack[16];
                objectStack[stackTop++] = objectStack[20];
                return 0;
            case 114:
                objectStack[stackTop++] = objectStack[20];
                return 0;
            case 115:
                intStack[stackTop++] = 0x0;
                intStack[stackTop++] = 0x6;
                return 0;
            case 116:
                intStack[stackTop++] = 0x0;
                intStack[stackTop++] = 0x0;
                return 0;
            case 117:
                intStack[stackTop++] = 0xf5;
                return 0;
            case 118:
                intStack[stackTop++] = 0x3;
                intStack[stackTop++] = 0x0;
                return 0;
            // Pushes object slot 20 and then the ints 0 and 15, three slots in all.
            case 119:
                objectStack[stackTop++] = objectStack[20];
                intStack[stackTop++] = 0x0;
                intStack[stackTop++] = 0xf;
                return 0;
            // Compares the two top longs and subtracts the -1, 0 or 1 from the int below: 5 under
            // 3 and 7 gives 6.
            case 120:
                stackTop -= 1;
                long l120 = longStack[stackTop - 1];
                long l120b = longStack[stackTop];
                intStack[stackTop - 1] = l120 < l120b ? -1 : (l120 == l120b ? 0 : 1);
                stackTop -= 1;
                intStack[stackTop - 1] -= intStack[stackTop];
                return 0;
            case 121:
                intStack[stackTop++] = 0xf8;
                return 0;
            case 122:
                intStack[stackTop++] = 0x10;
                return 0;
            case 123:
                intStack[stackTop++] = 0x9;
                intStack[stackTop++] = 0x0;
                return 0;
            case 124:
                intStack[stackTop++] = 0xa;
                return 0;
            case 125:
                intStack[stackTop++] = 0x1e;
                intStack[stackTop++] = 0x0;
                return 0;
            case 126:
                objectStack[stackTop++] = objectStack[20];
                intStack[stackTop++] = 0x1;
                return 0;
            case 127:
                intStack[stackTop++] = 0x11;
                intStack[stackTop++] = 0x0;
                return 0;
            case 128:
                stackTop -= 1;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop++] = 0xf2;
                return 0;
            case 129:
                intStack[stackTop++] = 0xb;
                intStack[stackTop++] = 0;
                return 0;
            case 130:
                intStack[stackTop++] = 0x13;
                return 0;
            // Reads at resultIndex and advances it, so it needs case 3 first.
            case 131: // return double
                doubleResult = doubleStack[resultIndex++];
                return 0;
            // The float literal is widened to the double 1.0 when stored; case 137 does the same
            // with 0.0.
            case 132: // const double_1
                doubleStack[stackTop++] = 1.0f;
                return 0;
            case 133:
                intStack[stackTop++] = 0x15;
                return 0;
            case 134:
                intStack[stackTop++] = 0x8;
                return 0;
            case 135:
                intStack[stackTop++] = 0x30;
                intStack[stackTop++] = 0x0;
                intStack[stackTop++] = 0x0;
                return 0;
            // Pops the top object into slot 21 and pushes int 1 in its place, so the height is
            // unchanged.
            case 136:
                intStack[stackTop++] = 0x6;
                intStack[stackTop++] = 0x0;
                intStack[stackTop++] = 0x0;
                return 0;
            case 137: // const double_0
                doubleStack[stackTop++] = 0.0f;
                return 0;
            case 138:
                stackTop -= 1;
                Object tmpObj138 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[21] = tmpObj138;
                intStack[stackTop++] = 0x1;
                return 0;
            case 139:
                stackTop -= 1;
                Object tmpObj139 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[22] = tmpObj139;
                return 0;
            // Pushes object slot 19 as the value, then does an array store: pops an Object[], an
            // int index and the value, writes array[index] = value and nulls the object entries of
            // the array and value slots. A wrong array type throws ClassCastException, a bad index
            // ArrayIndexOutOfBoundsException and an unfitting value ArrayStoreException. Cases
            // 143, 150, 154, 158, 167, 175, 181, 234, 235, 260, 278, 312 and 326 use the same
            // three-slot layout.
            case 140:
                objectStack[stackTop++] = objectStack[19];
                stackTop -= 3;
                Object localObject140 = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object[] list140 = (Object[]) localObject140;
                int index140 = intStack[stackTop + 1];
                Object object140 = objectStack[(stackTop + 2)];
                objectStack[stackTop + 2] = null;
                list140[index140] = object140;
                return 0;
            case 141:
                objectStack[stackTop++] = objectStack[22];
                return 0;
            // Copies the top object into slot 22 through the free slot above, nulls that slot
            // again and then pushes int 0 into it, so the reference stays on the stack. Cases 153,
            // 156, 166, 171, 189 and 253 do the same for slots 24, 26, 28, 29, 21 and 25.
            case 142:
                objectStack[stackTop] = objectStack[stackTop - 1];
                Object tmpObj142 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[22] = tmpObj142;
                intStack[stackTop++] = 0x0;
                return 0;
            case 143:
                objectStack[stackTop++] = objectStack[20];
                stackTop -= 3;
                Object localObject143 = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object[] list143 = (Object[]) localObject143;
                int index143 = intStack[stackTop + 1];
                Object object143 = objectStack[(stackTop + 2)];
                objectStack[stackTop + 2] = null;
                list143[index143] = object143;
                return 0;
            // Pops the top object into slot 19 and pushes the ints 1 and 0x14, so the stack ends
            // one slot higher.
            case 144:
                stackTop--;
                Object localObject144 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[19] = localObject144;
                intStack[stackTop++] = 0x1;
                intStack[stackTop++] = 0x14;
                return 0;
            case 145:
                intStack[stackTop++] = 0xf2;
                return 0;
            case 146:
                intStack[stackTop++] = 0x3;
                return 0;
            case 147:
                intStack[stackTop++] = 0xb;
                return 0;
            // Pops a shift count and shifts the int below right by it, then pops that result and
            // subtracts it from the int under it: 100 under 64 and 4 gives 64 >> 4 = 4, then 100 -
            // 4 = 96.
            case 148:
                stackTop -= 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                stackTop -= 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                return 0;
            case 149:
                stackTop -= 1;
                Object tmpObj149 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[23] = tmpObj149;
                return 0;
            // Array store with the value already on the stack, as described at case 140, followed
            // by a push of slot 23.
            case 150:
                stackTop -= 3;
                Object localObject150 = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object[] list150 = (Object[]) localObject150;
                int index150 = intStack[stackTop + 1];
                Object tmpObj150 = objectStack[(stackTop + 2)];
                objectStack[stackTop + 2] = null;
                list150[index150] = tmpObj150;
                objectStack[stackTop++] = objectStack[23];
                return 0;
            // Pops the top object into slot 20, then pushes slot 22 and int 1, so the stack ends
            // one slot higher.
            case 151:
                stackTop -= 1;
                Object tmpObj151 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[20] = tmpObj151;
                objectStack[stackTop++] = objectStack[22];
                intStack[stackTop++] = 0x1;
                return 0;
            case 152:
                intStack[stackTop++] = 0x5;
                intStack[stackTop++] = 0;
                return 0;
            case 153:
                objectStack[stackTop] = objectStack[stackTop - 1];
                Object tmpObj153 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[24] = tmpObj153;
                intStack[stackTop++] = 0x0;
                return 0;
            // Array store as in case 150, but the reference pushed afterwards comes from slot 24.
            case 154:
                stackTop -= 3;
                Object localObject154 = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object[] list154 = (Object[]) localObject154;
                int index154 = intStack[stackTop + 1];
                Object tmpObj154 = objectStack[(stackTop + 2)];
                objectStack[stackTop + 2] = null;
                list154[index154] = tmpObj154;
                objectStack[stackTop++] = objectStack[24];
                return 0;
            case 155:
                stackTop -= 1;
                Object tmpObj155 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[24] = tmpObj155;
                return 0;
            case 156:
                objectStack[stackTop] = objectStack[stackTop - 1];
                Object tmpObj156 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[26] = tmpObj156;
                intStack[stackTop++] = 0x0;
                return 0;
            case 157:
                objectStack[stackTop++] = objectStack[24];
                return 0;
            // Array store with no push afterwards, so the stack ends three slots lower.
            case 158:
                stackTop -= 3;
                Object localObject158 = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object[] list158 = (Object[]) localObject158;
                int index158 = intStack[stackTop + 1];
                Object tmpObj158 = objectStack[(stackTop + 2)];
                objectStack[stackTop + 2] = null;
                list158[index158] = tmpObj158;
                return 0;
            case 159:
                objectStack[stackTop++] = objectStack[26];
                return 0;
            case 160:
                stackTop -= 1;
                Object tmpObj160 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[25] = tmpObj160;
                return 0;
            case 161:
                stackTop -= 1;
                Object tmpObj161 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[26] = tmpObj161;
                return 0;
            // Pushes object slot 21 and int 0, typically the array and index of an element access.
            case 162:
                objectStack[stackTop++] = objectStack[21];
                intStack[stackTop++] = 0x0;
                return 0;
            case 163:
                intStack[stackTop++] = 0xd;
                return 0;
            case 164:
                intStack[stackTop++] = 0xf1;
                return 0;
            case 165:
                intStack[stackTop++] = 0xc;
                return 0;
            case 166:
                objectStack[stackTop] = objectStack[stackTop - 1];
                Object tmpObj166 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[28] = tmpObj166;
                intStack[stackTop++] = 0x0;
                return 0;
            case 167:
                objectStack[stackTop++] = objectStack[22];
                stackTop -= 3;
                Object localObject167 = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object[] list167 = (Object[]) localObject167;
                int index167 = intStack[stackTop + 1];
                Object object167 = objectStack[(stackTop + 2)];
                objectStack[stackTop + 2] = null;
                list167[index167] = object167;
                return 0;
            case 168:
                objectStack[stackTop++] = objectStack[28];
                return 0;
            case 169:
                stackTop -= 1;
                Object tmpObj169 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[27] = tmpObj169;
                return 0;
            case 170:
                objectStack[stackTop++] = objectStack[21];
                return 0;
            case 171:
                objectStack[stackTop] = objectStack[stackTop - 1];
                Object tmpObj171 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[29] = tmpObj171;
                intStack[stackTop++] = 0x0;
                return 0;
            case 172:
                objectStack[stackTop++] = objectStack[29];
                return 0;
            case 173:
                stackTop -= 1;
                Object tmpObj173 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[28] = tmpObj173;
                return 0;
            case 174:
                stackTop--;
                Object localObject174 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[30] = localObject174;
                intStack[stackTop++] = 0x0;
                return 0;
            // Array store, then pushes slot 30 and int 1, leaving an array and index ready for
            // another access.
            case 175:
                stackTop -= 3;
                Object tmpArr175 = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object[] list175 = (Object[]) tmpArr175;
                int index175 = intStack[stackTop + 1];
                Object object175 = objectStack[(stackTop + 2)];
                objectStack[stackTop + 2] = null;
                list175[index175] = object175;
                objectStack[stackTop++] = objectStack[30];
                intStack[stackTop++] = 0x1;
                return 0;
            case 176:
                objectStack[stackTop++] = objectStack[30];
                return 0;
            case 177:
                stackTop -= 1;
                Object tmpObj177 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[29] = tmpObj177;
                return 0;
            case 178:
                intStack[stackTop++] = 0xf3;
                return 0;
            // Shifts the top int right by 16 and subtracts the result from the int below: 10 under
            // 0x30000 gives 10 - 3 = 7.
            case 179:
                intStack[stackTop] = 0x10;
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                stackTop -= 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                return 0;
            case 180:
                stackTop -= 1;
                Object tmpObj180 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[24] = tmpObj180;
                intStack[stackTop++] = 0x0;
                return 0;
            case 181:
                stackTop -= 3;
                Object tmpArr181 = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object[] list181 = (Object[]) tmpArr181;
                int index181 = intStack[stackTop + 1];
                Object object181 = objectStack[(stackTop + 2)];
                objectStack[stackTop + 2] = null;
                list181[index181] = object181;
                objectStack[stackTop++] = objectStack[24];
                intStack[stackTop++] = 0x1;
                return 0;
            case 182:
                stackTop -= 1;
                Object tmpObj182 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[30] = tmpObj182;
                return 0;
            // Copies object slot 16 into slot 24 by pushing and popping it, so stackTop ends where
            // it started.
            case 183:
                objectStack[stackTop++] = objectStack[16];
                stackTop -= 1;
                Object objB183 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[24] = objB183;
                return 0;
            // Discards the top object, nulling it, and pushes slot 24 in its place, so the height
            // is unchanged. Cases 185, 257, 261, 301 and 302 replace the top with slots 21, 27,
            // 29, 20 and 17.
            case 184:
                stackTop -= 1;
                objectStack[stackTop] = null;
                objectStack[stackTop++] = objectStack[24];
                return 0;
            case 185:
                stackTop -= 1;
                objectStack[stackTop] = null;
                objectStack[stackTop++] = objectStack[21];
                return 0;
            case 186:
                intStack[stackTop++] = 0x1;
                intStack[stackTop++] = 0x4;
                return 0;
            case 187:
                intStack[stackTop++] = 0xfa;
                return 0;
            // Pushes int 1 and then a long 0 in the next slot.
            case 188:
                intStack[stackTop++] = 0x1;
                longStack[stackTop++] = 0x0;
                return 0;
            case 189:
                objectStack[stackTop] = objectStack[stackTop - 1];
                Object tmpObj189 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[21] = tmpObj189;
                intStack[stackTop++] = 0x0;
                return 0;
            case 190:
                stackTop -= 1;
                Object tmpObj190 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[21] = tmpObj190;
                return 0;
            // Pops the top object into slot 24 and then pushes slots 30 and 19, one slot higher in
            // all.
            case 191:
                stackTop -= 1;
                Object localObject191 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[24] = localObject191;
                objectStack[stackTop++] = objectStack[30];
                objectStack[stackTop++] = objectStack[19];
                return 0;
            // Pushes object slots 20 and 23; cases 194 and 283 to 287 push other groups of named
            // slots in the order written.
            case 192:
                objectStack[stackTop++] = objectStack[20];
                objectStack[stackTop++] = objectStack[23];
                return 0;
            case 193:
                objectStack[stackTop++] = objectStack[25];
                return 0;
            case 194:
                objectStack[stackTop++] = objectStack[27];
                objectStack[stackTop++] = objectStack[28];
                objectStack[stackTop++] = objectStack[29];
                return 0;
            case 195:
                intStack[stackTop++] = 0x24;
                return 0;
            // Pushes int 0 and then a float 0 in the next slot; case 228 does the same with int 6.
            case 196:
                intStack[stackTop++] = 0;
                floatStack[stackTop++] = 0.0f;
                return 0;
            // Reads at resultIndex and advances it, so it needs case 3 first.
            case 197: // return float
                floatResult = floatStack[resultIndex++];
                return 0;
            case 198:
                // Pushes the caller-supplied floatInput.
                floatStack[stackTop++] = floatInput;
                return 0;
            case 199:
                floatStack[stackTop++] = 0.0f;
                return 0;
            // Compares the two top floats into 1, 0 or -1 (the literal 0xffffffff) in the lower
            // float's slot, then adds it to the int below. NaN on either side gives -1.
            case 200:
                stackTop -= 1;
                float f200 = floatStack[stackTop - 1];
                float f200b = floatStack[stackTop];
                intStack[stackTop - 1] = f200 > f200b ? 0x1 : (f200 == f200b ? 0x0 : 0xffffffff);
                stackTop -= 1;
                intStack[stackTop - 1] += intStack[stackTop];
                return 0;
            // Adds the two top ints, duplicates the sum and pushes 128, leaving operands for a
            // later remainder: 100 and 200 become 300, 300 and 128.
            case 201:
                stackTop -= 1;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop++] = 0x80;
                return 0;
            case 202:
                intStack[stackTop++] = 0x5;
                intStack[stackTop++] = 0x5;
                return 0;
            // Multiplies the two top ints into one; the product wraps on overflow, so 65536 times
            // 65536 gives 0.
            case 203:
                stackTop -= 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] * intStack[stackTop];
                return 0;
            case 204:
                intStack[stackTop++] = 0x1f;
                return 0;
            case 205:
                intStack[stackTop++] = 0x7b;
                return 0;
            // Pops the top object into slot 18 and pushes the ints 0 and 0x2a.
            case 206:
                stackTop -= 1;
                Object localObject206 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[18] = localObject206;
                intStack[stackTop++] = 0x0;
                intStack[stackTop++] = 0x2a;
                return 0;
            // Shifts the top int right by 16 and adds the result to the int below: 10 under
            // 0x30000 gives 13.
            case 207:
                intStack[stackTop] = 0x10;
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                stackTop -= 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            case 208:
                intStack[stackTop++] = 0xf0;
                return 0;
            // Compares the top float with 0.0 and subtracts the -1, 0 or 1 from the int below: 10
            // under -1.5 gives 11.
            case 209:
                floatStack[stackTop++] = 0.0f;
                stackTop -= 1;
                float f209 = floatStack[stackTop - 1];
                float f209b = floatStack[stackTop];
                intStack[stackTop - 1] = f209 > f209b ? 0x1 : (f209 == f209b ? 0x0 : 0xffffffff);
                stackTop -= 1;
                intStack[stackTop - 1] -= intStack[stackTop];
                return 0;
            // Compares the two top longs and adds the -1, 0 or 1 to the int below: 5 under 7 and 3
            // gives 6.
            case 210:
                stackTop -= 1;
                long l210 = longStack[stackTop - 1];
                long l210b = longStack[stackTop];
                intStack[stackTop - 1] = l210 < l210b ? -1 : (l210 == l210b ? 0 : 1);
                stackTop -= 1;
                intStack[stackTop - 1] += intStack[stackTop];
                return 0;
            // Pops the top object into slot 20 and pushes slot 18 in its place.
            case 211:
                stackTop -= 1;
                Object tmpObj211 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[20] = tmpObj211;
                objectStack[stackTop++] = objectStack[18];
                return 0;
            // Compares the top float with 0.0 and adds the -1, 0 or 1 to the int below: 10 under
            // 2.5 gives 11.
            case 212:
                floatStack[stackTop++] = 0.0f;
                stackTop -= 1;
                float f212 = floatStack[stackTop - 1];
                float f212b = floatStack[stackTop];
                intStack[stackTop - 1] = f212 > f212b ? 0x1 : (f212 == f212b ? 0x0 : 0xffffffff);
                stackTop -= 1;
                intStack[stackTop - 1] += intStack[stackTop];
                return 0;
            case 213:
                stackTop -= 1;
                Object tmpObj213 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[21] = tmpObj213;
                intStack[stackTop++] = 0;
                return 0;
            case 214:
                intStack[stackTop++] = 0x49;
                return 0;
            case 215:
                intStack[stackTop] = 0x71;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 216:
                intStack[stackTop++] = 0x0;
                intStack[stackTop++] = 0x17;
                return 0;
            // Pops a shift count, shifts the int below, adds the shifted value to the int under it
            // and then pushes 0xf3. Example: 1 under 64 and 4 gives 1 + 4 = 5, with the constant
            // on top.
            case 217:
                stackTop -= 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                stackTop -= 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop++] = 0xf3;
                return 0;
            // The pushed 0 serves only as the right operand; the result replaces the long's slot
            // as an int, so -8 gives -1.
            case 218: // lcmp 0
                longStack[stackTop++] = 0x0;
                stackTop -= 1;
                long l218 = longStack[stackTop - 1];
                long l218b = longStack[stackTop];
                intStack[stackTop - 1] = l218 < l218b ? -1 : (l218 == l218b ? 0 : 1);
                return 0;
            // Compares the two top floats and subtracts the -1, 0 or 1 from the int below; NaN
            // gives -1, so the int rises by one.
            case 219:
                stackTop -= 1;
                float f219 = floatStack[stackTop - 1];
                float f219b = floatStack[stackTop];
                intStack[stackTop - 1] = f219 > f219b ? 0x1 : (f219 == f219b ? 0x0 : 0xffffffff);
                stackTop -= 1;
                intStack[stackTop - 1] -= intStack[stackTop];
                return 0;
            case 220:
                stackTop -= 1;
                Object localObject220 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[19] = localObject220;
                intStack[stackTop++] = 0x0;
                return 0;
            // Pushes object slot 20 and the ints 0 and 0xffffffd6; that literal is negative as an
            // int because its top bit is set.
            case 221:
                objectStack[stackTop++] = objectStack[20];
                intStack[stackTop++] = 0x0;
                intStack[stackTop++] = 0xffffffd6;
                return 0;
            case 222:
                stackTop -= 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop++] = 0xf5;
                return 0;
            case 223:
                intStack[stackTop++] = 0x0;
                intStack[stackTop++] = 0xd;
                return 0;
            // Narrows the top int to a signed byte in place: 200 becomes -56 and 256 becomes 0.
            case 224:
                intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
                return 0;
            case 225:
                stackTop -= 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                intStack[stackTop++] = 0xf9;
                return 0;
            // Narrows the top int to a signed byte and subtracts it from the int below: 10 under
            // 200 gives 10 - (-56) = 66.
            case 226:
                intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
                stackTop -= 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                return 0;
            // Compares the top double with 0.0 and subtracts the -1, 0 or 1 from the int below: 10
            // under 3.0 gives 9.
            case 227:
                doubleStack[stackTop++] = 0.0f;
                stackTop -= 1;
                double d227 = doubleStack[stackTop - 1];
                double d227b = doubleStack[stackTop];
                intStack[stackTop - 1] = d227 > d227b ? 1 : (d227 == d227b ? 0 : -1);
                stackTop -= 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                return 0;
            case 228:
                intStack[stackTop++] = 0x6;
                floatStack[stackTop++] = 0.0f;
                return 0;
            // Compares the two top floats and leaves 1, 0 or -1 as an int in the lower slot; NaN
            // yields -1.
            case 229:
                stackTop -= 1;
                float f229 = floatStack[stackTop - 1];
                float f229b = floatStack[stackTop];
                intStack[stackTop - 1] = f229 > f229b ? 0x1 : (f229 == f229b ? 0x0 : 0xffffffff);
                return 0;
            case 230:
                intStack[stackTop++] = 0x1f;
                intStack[stackTop++] = 0x0;
                return 0;
            // Compares the top long with 0 and subtracts the -1, 0 or 1 from the int below: 10
            // under -4 gives 11.
            case 231:
                longStack[stackTop++] = 0x0;
                stackTop -= 1;
                long l231 = longStack[stackTop - 1];
                long l231b = longStack[stackTop];
                intStack[stackTop - 1] = l231 < l231b ? -1 : (l231 == l231b ? 0 : 1);
                stackTop -= 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                return 0;
            case 232:
                intStack[stackTop++] = 0;
                intStack[stackTop++] = 21;
                return 0;
            // Compares the top long with 0 and adds the -1, 0 or 1 to the int below: 10 under -4
            // gives 9.
            case 233:
                longStack[stackTop++] = 0x0;
                stackTop -= 1;
                long l233 = longStack[stackTop - 1];
                long l233b = longStack[stackTop];
                intStack[stackTop - 1] = l233 < l233b ? -1 : (l233 == l233b ? 0 : 1);
                stackTop -= 1;
                intStack[stackTop - 1] += intStack[stackTop];
                return 0;
            // Pushes slot 19 as the value, does the array store described at case 140 and then
            // pushes slot 22.
            case 234:
                objectStack[stackTop++] = objectStack[19];
                stackTop -= 3;
                Object localObject234 = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object[] list234 = (Object[]) localObject234;
                int index234 = intStack[stackTop + 1];
                Object object234 = objectStack[(stackTop + 2)];
                objectStack[stackTop + 2] = null;
                list234[index234] = object234;
                objectStack[stackTop++] = objectStack[22];
                return 0;
            case 235:
                stackTop -= 3;
                Object localObject235 = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object[] list235 = (Object[]) localObject235;
                int index235 = intStack[stackTop + 1];
                Object object235 = objectStack[(stackTop + 2)];
                objectStack[stackTop + 2] = null;
                list235[index235] = object235;
                objectStack[stackTop++] = objectStack[22];
                return 0;
            case 236:
                stackTop -= 1;
                Object tmpObj236 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[19] = tmpObj236;
                intStack[stackTop++] = 0x1;
                intStack[stackTop++] = 0x15;
                return 0;
            case 237:
                stackTop -= 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                intStack[stackTop++] = 0xf3;
                return 0;
            case 238:
                stackTop -= 1;
                Object tmpObj238 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[22] = tmpObj238;
                intStack[stackTop++] = 0x0;
                return 0;
            case 239:
                intStack[stackTop++] = 0xf6;
                return 0;
            // Copies the top object into slot 23 without pushing anything; the free slot above
            // carries the copy and is nulled again. Cases 251, 255, 258, 267, 271 and 320 do the
            // same for slots 24, 26, 30, 28, 21 and 25.
            case 240:
                objectStack[stackTop] = objectStack[stackTop - 1];
                Object tmpObj240 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[23] = tmpObj240;
                return 0;
            case 241:
                objectStack[stackTop++] = objectStack[23];
                return 0;
            // Discards the top object and pushes the ints 1 and 0x15, so the stack ends one slot
            // higher.
            case 242:
                stackTop -= 1;
                objectStack[stackTop] = null;
                intStack[stackTop++] = 0x1;
                intStack[stackTop++] = 0x15;
                return 0;
            case 243:
                stackTop -= 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                intStack[stackTop++] = 0xf2;
                return 0;
            // Shifts the top int right by 24 and subtracts the result from the int below: 10 under
            // 0x05000000 gives 5.
            case 244:
                intStack[stackTop] = 0x18;
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                stackTop -= 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                return 0;
            case 245:
                stackTop -= 1;
                Object tmpObj245 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[27] = tmpObj245;
                objectStack[stackTop++] = objectStack[22];
                return 0;
            case 246:
                intStack[stackTop++] = 0x0;
                intStack[stackTop++] = 0x8;
                return 0;
            case 247:
                stackTop -= 1;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop++] = 0xf5;
                intStack[stackTop++] = 0x0;
                return 0;
            // Compares the top double with 0.0 and leaves -1, 0 or 1 as an int in its slot; NaN
            // gives -1.
            case 248:
                doubleStack[stackTop++] = 0.0f;
                stackTop -= 1;
                double d248 = doubleStack[stackTop - 1];
                double d248b = doubleStack[stackTop];
                intStack[stackTop - 1] = d248 > d248b ? 1 : (d248 == d248b ? 0 : -1);
                return 0;
            case 249:
                stackTop -= 1;
                Object localObject249 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[28] = localObject249;
                intStack[stackTop++] = 0x0;
                return 0;
            case 250:
                objectStack[stackTop++] = objectStack[27];
                return 0;
            case 251:
                objectStack[stackTop] = objectStack[stackTop - 1];
                Object tmpObj251 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[24] = tmpObj251;
                return 0;
            case 252:
                stackTop -= 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                intStack[stackTop++] = 0xf3;
                intStack[stackTop++] = 0x0;
                return 0;
            case 253:
                objectStack[stackTop] = objectStack[stackTop - 1];
                Object tmpObj253 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[25] = tmpObj253;
                intStack[stackTop++] = 0x0;
                return 0;
            case 254:
                objectStack[stackTop++] = objectStack[25];
                intStack[stackTop++] = 0x1;
                return 0;
            case 255:
                objectStack[stackTop] = objectStack[stackTop - 1];
                Object tmpObj255 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[26] = tmpObj255;
                return 0;
            // Copies object slot 16 into slot 27 by pushing and popping it, with no net change to
            // stackTop.
            case 256:
                objectStack[stackTop++] = objectStack[16];
                stackTop -= 1;
                Object tmpObj256 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[27] = tmpObj256;
                return 0;
            case 257:
                stackTop -= 1;
                objectStack[stackTop] = null;
                objectStack[stackTop++] = objectStack[27];
                return 0;
            case 258:
                objectStack[stackTop] = objectStack[stackTop - 1];
                Object tmpObj258 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[30] = tmpObj258;
                return 0;
            case 259:
                objectStack[stackTop++] = objectStack[30];
                intStack[stackTop++] = 0x1;
                return 0;
            case 260:
                stackTop -= 3;
                Object localObject260 = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object[] list260 = (Object[]) localObject260;
                int index260 = intStack[stackTop + 1];
                Object object260 = objectStack[(stackTop + 2)];
                objectStack[stackTop + 2] = null;
                list260[index260] = object260;
                objectStack[stackTop++] = objectStack[30];
                return 0;
            case 261:
                stackTop -= 1;
                objectStack[stackTop] = null;
                objectStack[stackTop++] = objectStack[29];
                return 0;
            // Pushes slot 28 twice, so two stack slots hold the same reference.
            case 262:
                objectStack[stackTop++] = objectStack[28];
                objectStack[stackTop] = objectStack[stackTop - 1];
                stackTop++;
                return 0;
            case 263:
                stackTop -= 1;
                Object tmpObj263 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[26] = tmpObj263;
                objectStack[stackTop++] = objectStack[21];
                return 0;
            case 264:
                intStack[stackTop++] = 0x1;
                intStack[stackTop++] = 0xb;
                return 0;
            case 265:
                stackTop -= 1;
                Object tmpObj265 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[27] = tmpObj265;
                intStack[stackTop++] = 0x1;
                intStack[stackTop++] = 0x15;
                return 0;
            case 266:
                stackTop -= 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop++] = 0xf1;
                return 0;
            case 267:
                objectStack[stackTop] = objectStack[stackTop - 1];
                Object tmpObj267 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[28] = tmpObj267;
                return 0;
            case 268:
                objectStack[stackTop++] = objectStack[28];
                intStack[stackTop++] = 0x1;
                return 0;
            // Subtracts the top int from the one below, then pushes 0xf5 and a long 0, one slot
            // higher in all.
            case 269:
                stackTop -= 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                intStack[stackTop++] = 0xf5;
                longStack[stackTop++] = 0x0;
                return 0;
            case 270:
                intStack[stackTop++] = 0x4;
                return 0;
            case 271:
                objectStack[stackTop] = objectStack[stackTop - 1];
                Object tmpObj271 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[21] = tmpObj271;
                return 0;
            // Pops the top object into slot 30, then copies slot 16 into slot 31 through the
            // stack; the net effect is one pop.
            case 272:
                stackTop -= 1;
                Object tmpObj272 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[30] = tmpObj272;
                objectStack[stackTop++] = objectStack[16];
                stackTop -= 1;
                Object tmpObj272b = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[31] = tmpObj272b;
                return 0;
            case 273:
                objectStack[stackTop++] = objectStack[31];
                return 0;
            // Discards the top object and pushes int 1 into the same slot, so the height is
            // unchanged.
            case 274:
                stackTop -= 1;
                objectStack[stackTop] = null;
                intStack[stackTop++] = 0x1;
                return 0;
            // Pushes int 11 and then two float zeros, three slots in all.
            case 275:
                intStack[stackTop++] = 0xb;
                floatStack[stackTop++] = 0.0f;
                floatStack[stackTop++] = 0.0f;
                return 0;
            // Pops a shift count, shifts the int below and adds the result to the int under it: 1
            // under 64 and 4 gives 5.
            case 276:
                stackTop -= 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                stackTop -= 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            // Pops the top object into slot 31, then pushes int 0 and object slot 21, one slot
            // higher in all.
            case 277:
                stackTop -= 1;
                Object tmpObj277 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[31] = tmpObj277;
                intStack[stackTop++] = 0x0;
                objectStack[stackTop++] = objectStack[21];
                return 0;
            case 278:
                stackTop -= 3;
                Object localObject278 = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object[] list278 = (Object[]) localObject278;
                int index278 = intStack[stackTop + 1];
                Object object278 = objectStack[(stackTop + 2)];
                objectStack[stackTop + 2] = null;
                list278[index278] = object278;
                objectStack[stackTop++] = objectStack[31];
                return 0;
            case 279:
                stackTop -= 1;
                Object tmpObj279 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[32] = tmpObj279;
                return 0;
            // Pushes slot 32 and duplicates it, leaving the same reference in two slots.
            case 280:
                objectStack[stackTop++] = objectStack[32];
                objectStack[stackTop] = objectStack[stackTop - 1];
                stackTop++;
                return 0;
            case 281:
                stackTop -= 1;
                Object tmpObj281 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[31] = tmpObj281;
                return 0;
            case 282:
                objectStack[stackTop++] = objectStack[32];
                return 0;
            case 283:
                objectStack[stackTop++] = objectStack[29];
                objectStack[stackTop++] = objectStack[30];
                return 0;
            case 284:
                objectStack[stackTop++] = objectStack[21];
                objectStack[stackTop++] = objectStack[31];
                return 0;
            case 285:
                objectStack[stackTop++] = objectStack[22];
                objectStack[stackTop++] = objectStack[20];
                return 0;
            case 286:
                objectStack[stackTop++] = objectStack[19];
                objectStack[stackTop++] = objectStack[23];
                return 0;
            case 287:
                objectStack[stackTop++] = objectStack[26];
                objectStack[stackTop++] = objectStack[24];
                objectStack[stackTop++] = objectStack[25];
                return 0;
            case 288:
                intStack[stackTop++] = 0xffffffe3;
                return 0;
            case 289:
                intStack[stackTop++] = 0x23;
                return 0;
            case 290:
                stackTop -= 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                intStack[stackTop++] = 0xe9;
                return 0;
            case 291:
                intStack[stackTop++] = 0x56;
                intStack[stackTop++] = 0x0;
                return 0;
            case 292:
                intStack[stackTop++] = 0x2;
                intStack[stackTop++] = 0x2;
                return 0;
            // Pushes 4 and 4 and replaces them with 4 / 4, so the net effect is one push of 1.
            case 293:
                intStack[stackTop++] = 0x4;
                intStack[stackTop++] = 0x4;
                stackTop -= 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
                return 0;
            case 294:
                intStack[stackTop++] = 0x1d;
                return 0;
            case 295:
                intStack[stackTop++] = 0x61;
                return 0;
            // Pops into int slot 17, the slot the (Object, int) constructor seeds and case 49
            // pushes.
            case 296:
                intStack[17] = intStack[--stackTop];
                return 0;
            // Discards the top object, then pushes 0 and pops it into int slot 17; the net effect
            // is one pop with int slot 17 set to 0.
            case 297:
                stackTop -= 1;
                objectStack[stackTop] = null;
                intStack[stackTop++] = 0x0;
                intStack[17] = intStack[--stackTop];
                return 0;
            case 298:
                intStack[stackTop++] = 0x3;
                intStack[stackTop++] = 0x4;
                return 0;
            case 299:
                intStack[stackTop] = 0x1b;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 300:
                intStack[stackTop++] = 0x4d;
                return 0;
            case 301:
                stackTop -= 1;
                objectStack[stackTop] = null;
                objectStack[stackTop++] = objectStack[20];
                return 0;
            case 302:
                stackTop -= 1;
                objectStack[stackTop] = null;
                objectStack[stackTop++] = objectStack[17];
                return 0;
            // Pops an Object[] into slot 20 and pushes 0. With cases 304 to 311 this walks the
            // array in slot 20, using int slot 21 as the index and int slot 22 as the length.
            case 303:
                stackTop -= 1;
                Object tmpObj303 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[20] = tmpObj303;
                intStack[stackTop++] = 0x0;
                return 0;
            case 304:
                intStack[21] = intStack[--stackTop];
                return 0;
            // Replaces the top reference with its Object[] length and pops that length into int
            // slot 22; the net effect is one pop.
            case 305:
                Object tmpObj305 = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((Object[]) tmpObj305).length;
                intStack[22] = intStack[--stackTop];
                return 0;
            case 306:
                intStack[stackTop++] = intStack[21];
                return 0;
            case 307:
                intStack[stackTop++] = intStack[22];
                return 0;
            // Pushes the array in slot 20 and the index in int slot 21, then replaces both with
            // that element; an index outside the array throws ArrayIndexOutOfBoundsException.
            case 308:
                objectStack[stackTop++] = objectStack[20];
                intStack[stackTop++] = intStack[21];
                stackTop -= 1;
                Object objB308 = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                objectStack[stackTop - 1] = ((Object[]) objB308)[intStack[stackTop]];
                return 0;
            // Replaces the top Object[] with its length and nulls the reference; null throws
            // NullPointerException.
            case 309:
                Object tmpObj309 = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((Object[]) tmpObj309).length;
                return 0;
            // Pops two ints and sets compareResult to 1 only when they are equal: 3 and 3 give 1,
            // 3 and 4 give 0.
            case 310:
                stackTop -= 2;
                compareResult = intStack[stackTop] != intStack[stackTop + 1] ? 0 : 1;
                return 0;
            case 311:
                intStack[21]++;
                return 0;
            // Pushes slot 19 as the value, does the array store described at case 140 and then
            // pushes slot 20.
            case 312:
                objectStack[stackTop++] = objectStack[19];
                stackTop -= 3;
                Object localObject312 = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object[] list312 = (Object[]) localObject312;
                int index312 = intStack[stackTop + 1];
                Object object312 = objectStack[(stackTop + 2)];
                objectStack[stackTop + 2] = null;
                list312[index312] = object312;
                objectStack[stackTop++] = objectStack[20];
                return 0;
            case 313:
                intStack[stackTop] = 0x59;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            case 314:
                intStack[stackTop++] = 0x5d;
                return 0;
            case 315:
                intStack[stackTop++] = 0x1c;
                return 0;
            // Stores the popped int in slot 22, the index case 330 reads and case 322 advances.
            case 316: // pop int
                intStack[22] = intStack[--stackTop];
                return 0;
            // Pushes the Object[] in slot 21 and pops it again, writing its length into the freed
            // slot and then into int slot 23, so the height is unchanged. With cases 316, 318, 322
            // and 330 this walks slot 21 using int slot 22 as the index and 23 as the length.
            case 317:
                objectStack[stackTop++] = objectStack[21];
                stackTop -= 1;
                Object tmpObj317 = objectStack[stackTop];
                objectStack[stackTop] = null;
                intStack[stackTop] = ((Object[]) tmpObj317).length;
                intStack[23] = intStack[stackTop];
                return 0;
            case 318:
                intStack[stackTop++] = intStack[23];
                return 0;
            // Pops an index and replaces the array below it with the element; the element
            // reference overwrites the array entry, so no separate nulling is needed.
            case 319:
                stackTop -= 1;
                objectStack[stackTop - 1] = ((Object[]) objectStack[stackTop - 1])[intStack[stackTop]];
                return 0;
            case 320:
                objectStack[stackTop] = objectStack[stackTop - 1];
                Object tmpObj320 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[25] = tmpObj320;
                return 0;
            // Loads element 0 of the Object[] on top, staging the index 0 in the free slot above;
            // an empty array throws ArrayIndexOutOfBoundsException.
            case 321:
                intStack[stackTop] = 0x0;
                Object tmpObj321 = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                objectStack[stackTop - 1] = ((Object[]) tmpObj321)[intStack[stackTop]];
                return 0;
            case 322:
                intStack[22]++;
                return 0;
            case 323:
                stackTop -= 1;
                Object localObject323 = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[18] = localObject323;
                return 0;
            case 324:
                objectStack[stackTop++] = objectStack[18];
                objectStack[stackTop++] = objectStack[17];
                return 0;
            // Pushes int 0 and then the double in slot 19, which the constructor taking a double
            // seeds.
            case 325:
                intStack[stackTop++] = 0x0;
                doubleStack[stackTop++] = doubleStack[19];
                return 0;
            case 326:
                stackTop -= 3;
                Object localObject326 = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object[] tmpObj326 = (Object[]) localObject326;
                int index326 = intStack[stackTop + 1];
                Object tmpObj326b = objectStack[(stackTop + 2)];
                objectStack[stackTop + 2] = null;
                tmpObj326[index326] = tmpObj326b;
                objectStack[stackTop++] = objectStack[21];
                return 0;
            case 327:
                intStack[stackTop++] = 0x37;
                return 0;
            case 328:
                intStack[stackTop++] = 0x11;
                return 0;
            case 329:
                intStack[stackTop++] = 0x27;
                return 0;
            // Pushes the array in slot 21 and the index in int slot 22, then replaces both with
            // that element.
            case 330:
                objectStack[stackTop++] = objectStack[21];
                intStack[stackTop++] = intStack[22];
                stackTop -= 1;
                Object objB330 = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                objectStack[stackTop - 1] = ((Object[]) objB330)[intStack[stackTop]];
                return 0;
            case 331:
                objectStack[stackTop++] = null;
                Object tmpArr331 = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((int[]) tmpArr331).length;
                stackTop -= 1;
                objectStack[stackTop] = null;
                return 0;
            case 332:
                intStack[stackTop] = 0x35;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 333:
                intStack[stackTop++] = 0x5c;
                return 0;
            case 334:
                intStack[stackTop++] = 0x4c;
                return 0;
            case 335:
                intStack[stackTop++] = 0x53;
                return 0;
            case 336:
                intStack[stackTop++] = 0x1;
                return 0;
            // Replaces the top reference with the length of it as an int[]; any other array type
            // throws ClassCastException.
            case 337:
                intStack[stackTop++] = 0x6f;
                return 0;
            case 338:
                Object localObject338 = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((int[]) localObject338).length;
                return 0;
            case 339:
                intStack[stackTop++] = 0x52;
                return 0;
            case 340:
                intStack[stackTop++] = 0x4d;
                intStack[stackTop++] = 0x0;
                return 0;
            // Rounds toward zero: -7 / 2 gives -3. Integer.MIN_VALUE / -1 wraps to
            // Integer.MIN_VALUE, and a zero divisor throws ArithmeticException.
            case 341: // div_int
                stackTop -= 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
                return 0;
            case 342:
                intStack[stackTop] = 0x55;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            case 343:
                intStack[stackTop] = 0x21;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 344:
                intStack[stackTop] = 0x51;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            // Unknown opcodes leave every slot, the pointer and all fields as they were.
            default:
                return opcode;
        }
        // Reached only by cases 16 and 17, which break instead of returning.
        return 0;
    }


    /**
     * Number of slots case 3 pops and hands to the result readers; case 17 also pushes it as an
     * int. No constructor sets it, so callers assign it directly.
     */
    public int argCount;

    /**
     * Pushed by case 2 and placed in slot 0 by the reset in case 30.
     */
    public Object objectInput;
    /**
     * Outcome of the test cases, 1 meaning the condition held, and also the int result of cases
     * 10, 27 and 81; each such case overwrites it.
     */
    public int compareResult;
    /**
     * longInput is pushed by case 89, and longResult is set by case 56 from the slot at
     * resultIndex.
     */
    public long longInput, longResult;
    /**
     * Pushed by case 198.
     */
    public float floatInput;
    /**
     * Set by case 197 from the slot at resultIndex.
     */
    public float floatResult;
    /**
     * Set by case 4 from the slot at resultIndex and by case 54 from the top slot.
     */
    public Object objectResult;
    /**
     * Stays -1 until case 3 runs; every indexed result reader uses it and then adds one.
     */
    private int resultIndex;
    /**
     * doubleInput is pushed by case 58, and doubleResult is set by case 131 from the slot at
     * resultIndex.
     */
    public double doubleInput, doubleResult;

    /**
     * Leaves every named slot at its array default (0, 0.0 or null) and sets resultIndex to -1, so
     * indexed result reads need case 3 first.
     */
    public LocationSettingWorkerA14813() {
        stackTop = 0;
        resultIndex = -1;
    }

    /**
     * Seeds object slots 16 and 17, the ones cases 1, 8, 9 and 35 push.
     */
    public LocationSettingWorkerA14813(Object arg1, Object arg2) {
        objectStack[16] = arg1;
        objectStack[17] = arg2;
        stackTop = 0;
        resultIndex = -1;
    }

    /**
     * Seeds object slot 16 and int slot 17, which case 49 pushes and cases 296 and 297 overwrite;
     * object slot 17 stays null.
     */
    public LocationSettingWorkerA14813(Object arg1, int arg2) {
        objectStack[16] = arg1;
        intStack[17] = arg2;
        stackTop = 0;
        resultIndex = -1;
    }

    /**
     * Seeds object slots 16 to 18; slot 18 is the array the walk in cases 69 to 80 reads.
     */
    public LocationSettingWorkerA14813(Object arg1, Object arg2, Object arg3) {
        objectStack[16] = arg1;
        objectStack[17] = arg2;
        objectStack[18] = arg3;
        stackTop = 0;
        resultIndex = -1;
    }

    /**
     * Seeds object slots 16 to 18 and double slot 19, the value case 325 pushes.
     */
    public LocationSettingWorkerA14813(Object arg1, Object arg2, Object arg3, double arg4) {
        objectStack[16] = arg1;
        objectStack[17] = arg2;
        objectStack[18] = arg3;
        doubleStack[19] = arg4;
        stackTop = 0;
        resultIndex = -1;
    }

    /**
     * Seeds object slots 16 to 19; slot 19 is the value that cases 140, 234 and 312 store into an
     * array.
     */
    public LocationSettingWorkerA14813(Object arg1, Object arg2, Object arg3, Object arg4) {
        objectStack[16] = arg1;
        objectStack[17] = arg2;
        objectStack[18] = arg3;
        objectStack[19] = arg4;
        stackTop = 0;
        resultIndex = -1;
    }

    /**
     * Seeds int slot 18, read by cases 5, 9, 11 and 36, between the object slots 16, 17 and 19.
     */
    public LocationSettingWorkerA14813(Object arg1, Object arg2, int arg3, Object arg4) {
        objectStack[16] = arg1;
        objectStack[17] = arg2;
        intStack[18] = arg3;
        objectStack[19] = arg4;
        stackTop = 0;
        resultIndex = -1;
    }

    /**
     * Seeds object slots 16, 17, 19 and 21 and int slots 18 and 20; int slot 20 is what cases 31,
     * 40 and 74 push.
     */
    public LocationSettingWorkerA14813(Object arg1, Object arg2, int arg3, Object arg4, int arg5, Object arg6) {
        objectStack[16] = arg1;
        objectStack[17] = arg2;
        intStack[18] = arg3;
        objectStack[19] = arg4;
        intStack[20] = arg5;
        objectStack[21] = arg6;
        stackTop = 0;
        resultIndex = -1;
    }


}
