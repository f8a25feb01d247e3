/*
 * Interprets one integer opcode per call to execute, acting on five parallel fixed-size arrays
 * (int, long, float, double and Object) that all share the single index stackTop, so a push of any
 * type claims that index in every array. Callers feed values in through input and the public
 * operand fields, and read them back through result, longResult, floatResult and condition. Op 1
 * sets readPos to the new top, and ops 2, 13, 43 and 160 then read upward from it, so op 1 must
 * run before any of them. refStack slots 10 to 12 and intStack slot 13 double as fixed registers
 * that many opcodes load and store. execute returns 0 after a handled opcode and the opcode itself
 * for any value outside 1 to 201.
 */
package io.weldaria.softpos.trustsdk.c.c;

/**
 * A stack-based interpreter driven by integer opcodes.
 * Typed values share one stack pointer; execute(op) returns 0 for a
 * handled opcode and the opcode itself for an unknown one.
 */
public class StackMachine {

    /**
     * Each array holds 14 slots, so a push that moves stackTop past 13 throws
     * ArrayIndexOutOfBoundsException. Because index i is shared, an int written at i and a ref
     * written at i coexist, and the opcode decides which array it reads. Indices 10 to 13 also
     * serve as registers, so a stack deeper than 10 would overwrite refStack[10] onward.
     */
    private final int[] intStack     = new int[14];
    private final long[] longStack   = new long[14];
    private final float[] floatStack  = new float[14];
    private final double[] doubleStack = new double[14];
    /**
     * refStack[10] to [12] are registers: the constructors seed 10 and 11, ops 39, 131 and 190
     * store into 11 or 12, and ops 4, 57, 61, 96 and 166 push them without clearing them.
     */
    private final Object[] refStack   = new Object[14];
    /**
     * stackTop is the next free index: pops pre-decrement it and pushes post-increment it. It
     * stays put when an op pops one type and pushes another at the same index, as op 41 does.
     */
    private int stackTop;   // index for pushing
    /**
     * readPos starts at -1, and only op 1 moves it to a valid index; ops 2, 13, 43 and 160 read at
     * readPos and then advance it by one, so successive reads walk upward through the slots op 1
     * dropped.
     */
    private int readPos;    // index for reading

    /* ---- user-visible slots ---- */
    public Object input;
    /**
     * result receives the ref taken by op 2 or op 8; no other opcode writes it.
     */
    public Object result;
    /**
     * stackOffset is the number of slots op 1 drops, and op 9 pushes it as an int. A value larger
     * than stackTop makes stackTop negative, and the next indexed access throws.
     */
    public int    stackOffset;
    /**
     * condition is written by ops 13, 15, 19, 26, 40, 171, 177 and 189. The zero, null and
     * identity tests store 0 or 1, while ops 13, 19 and 177 copy a raw int.
     */
    public int    condition;     // flag for branch decisions
    /**
     * longOperand, floatOperand and doubleOperand are pushed unchanged by ops 45, 75 and 93
     * respectively, so they must be set before those calls.
     */
    public long   longOperand;
    public float  floatOperand;
    /**
     * floatResult is set only by op 160, and longResult below only by op 43.
     */
    public float  floatResult;
    public double doubleOperand;
    public double scratchDouble;
    public long   longResult;

    /* ---- construction ---- */

    /** Init with two named refs at [10] and [11], reset both pointers. */
    public StackMachine(Object ref10, Object ref11) {
        // Registers 10 and 11 are seeded here. refStack[12] and intStack[13] keep their array
        // defaults (null and 0) until an opcode stores into them.
        refStack[10] = ref10;
        refStack[11] = ref11;
        // stackTop 0 means an empty stack; readPos -1 marks that op 1 has not yet run.
        stackTop = 0;
        readPos  = -1;
    }

    /** Init with one ref at [10], reset both pointers. */
    public StackMachine(Object ref10) {
        // Same as the two-ref form, except refStack[11] stays null until op 39, 131 or 190 writes
        // it.
        refStack[10] = ref10;
        stackTop = 0;
        readPos  = -1;
    }

    /* ===== Dispatch ===== */

    public int execute(int op) {
        // Binary int ops pop b from stackTop-1 and fold it into the new top, so [a, b] becomes [a
        // op b] with the deeper value on the left. Cases 7 and 8 leave the switch with break and
        // reach the trailing return 0.
        switch (op) {
            case 1: {
                // Drop stackOffset slots and read from the new top
                stackTop -= stackOffset;
                // Reads start at the lowest dropped slot. Worked: stackTop 5 and stackOffset 2
                // give stackTop 3 and readPos 3; a following op 13 reads intStack[3], the first of
                // the two dropped values, and readPos becomes 4.
                readPos = stackTop;
                return 0;
            }
            case 2: {
                // Pop ref from read position into result
                int pos = readPos++;
                // readPos advances after each read, so repeated op 2 calls return the dropped refs
                // in the order they were pushed. The slot is nulled so the array no longer holds
                // the object.
                Object top = refStack[pos];
                refStack[pos] = null;
                result = top;
                return 0;
            }
            // input is read at call time, so it must be set before op 3 or op 22.
            case 3: {
                // Push input onto ref stack
                refStack[stackTop++] = input;
                return 0;
            }
            // Pushes the reference held in register 10; the register itself is left in place.
            case 4: {
                // Push ref[10]
                refStack[stackTop++] = refStack[10];
                return 0;
            }
            case 5: {
                // Push 2, push 2, mod => 2 % 2 = 0
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                // The second 2 is popped at once as the divisor, so the net effect is one push,
                // and 0 sits at the index where the first 2 went.
                int b = intStack[--stackTop];
                intStack[stackTop - 1] %= b;
                return 0;
            }
            // Nulling the slot on pop releases the reference held by the array.
            case 6: {
                // Drop top ref
                refStack[--stackTop] = null;
                return 0;
            }
            // Does nothing; break falls through to the return 0 after the switch.
            case 7:
                break;
            case 8: {
                // Read ref from top (peek), clear it
                result = refStack[stackTop - 1];
                refStack[stackTop - 1] = null;
                break;
            }
            // Pushes the same count that op 1 would drop.
            case 9: {
                // Push stackOffset to int stack
                intStack[stackTop++] = stackOffset;
                return 0;
            }
            case 10: {
                intStack[stackTop++] = 103;
                return 0;
            }
            case 11: {
                // Add, duplicate the sum, push 128
                int b = intStack[--stackTop];
                intStack[stackTop - 1] += b;
                // stackTop++ followed by a copy from stackTop-2 is the duplicate idiom used
                // throughout: the new slot gets the value just below it.
                stackTop++;
                intStack[stackTop - 1] = intStack[stackTop - 2];
                intStack[stackTop++] = 128;
                return 0;
            }
            case 12: {
                // a % b
                int b = intStack[--stackTop];
                intStack[stackTop - 1] %= b;
                return 0;
            }
            case 13: {
                // Reads without popping; readPos must already be valid from op 1.
                condition = intStack[readPos++];
                return 0;
            }
            case 14: {
                intStack[stackTop++] = 2;
                return 0;
            }
            case 15: {
                // Pops the int and sets condition to 1 for zero: 0 gives 1 and 7 gives 0. Op 26 is
                // the inverse test.
                condition = (intStack[--stackTop] == 0) ? 1 : 0;
                return 0;
            }
            case 16: {
                intStack[stackTop++] = 19;
                return 0;
            }
            case 17: {
                intStack[stackTop++] = 0;
                return 0;
            }
            case 18: {
                // a / b, then drop the ref below
                int b = intStack[--stackTop];
                intStack[stackTop - 1] /= b;
                refStack[--stackTop] = null;
                return 0;
            }
            case 19: {
                // Pops the raw int into condition, so any nonzero value, not just 1, can reach the
                // caller.
                condition = intStack[--stackTop];
                return 0;
            }
            case 20: {
                intStack[stackTop++] = 25;
                return 0;
            }
            case 21: {
                intStack[stackTop++] = 53;
                return 0;
            }
            // Only slots below stackTop are cleared, so registers 10 to 12 survive whenever
            // stackTop was at most 10. Afterwards the stack holds exactly one ref, input, at index
            // 0.
            case 22: {
                // Clear all refs from top down to 0, set ref[0] = input
                for (int i = stackTop - 1; i >= 0; i--) {
                    refStack[i] = null;
                }
                stackTop = 1;
                refStack[0] = input;
                return 0;
            }
            case 23: {
                // a % 2
                intStack[stackTop++] = 2;
                // The push and pop of 2 cancel, leaving top % 2 in place: 7 gives 1 and -7 gives
                // -1.
                int b = intStack[--stackTop];
                intStack[stackTop - 1] %= b;
                return 0;
            }
            case 24: {
                // a + 3, duplicated
                intStack[stackTop++] = 3;
                // Worked: top 10 becomes [13, 13], one slot higher.
                int b = intStack[--stackTop];
                intStack[stackTop - 1] += b;
                stackTop++;
                intStack[stackTop - 1] = intStack[stackTop - 2];
                return 0;
            }
            case 25: {
                intStack[stackTop++] = 128;
                return 0;
            }
            case 26: {
                // Pops the int and sets condition to 1 for any nonzero value.
                condition = (intStack[--stackTop] != 0) ? 1 : 0;
                return 0;
            }
            case 27: {
                // Reserves a slot holding a null ref, which op 40 would report as 0 and op 171 as
                // 1.
                refStack[stackTop++] = null;
                return 0;
            }
            case 28: {
                // a + 113
                intStack[stackTop++] = 113;
                // The sum wraps on overflow: Integer.MAX_VALUE + 113 becomes negative.
                int b = intStack[--stackTop];
                intStack[stackTop - 1] += b;
                return 0;
            }
            // Worked: top 9 gives [9, 9, 128], two slots higher.
            case 29: {
                // Duplicate int top, push 128
                stackTop++;
                intStack[stackTop - 1] = intStack[stackTop - 2];
                intStack[stackTop++] = 128;
                return 0;
            }
            case 30: {
                // Push a null ref and take its length as an int[]
                int top = stackTop;
                stackTop = top + 1;
                refStack[top] = null;
                Object o = refStack[top];
                refStack[top] = null;
                intStack[top] = ((int[]) o).length;
                return 0;
            }
            case 31: {
                intStack[stackTop++] = 0;
                return 0;
            }
            case 32: {
                intStack[stackTop++] = 1;
                return 0;
            }
            case 33: {
                intStack[stackTop++] = 32;
                return 0;
            }
            case 34: {
                intStack[stackTop++] = 17;
                return 0;
            }
            case 35: {
                intStack[stackTop++] = 125;
                return 0;
            }
            // Worked: [2, 3] becomes [5, 5].
            case 36: {
                // Add, duplicate the sum
                int b = intStack[--stackTop];
                intStack[stackTop - 1] += b;
                stackTop++;
                intStack[stackTop - 1] = intStack[stackTop - 2];
                return 0;
            }
            case 37: {
                intStack[stackTop++] = 68;
                return 0;
            }
            // Copies the reference, not the object; both slots then point at the same instance,
            // which op 189 would report as identical.
            case 38: {
                // Duplicate ref top
                stackTop++;
                refStack[stackTop - 1] = refStack[stackTop - 2];
                return 0;
            }
            // Worked: refs [p, q] with q on top leave q in refStack[11], p in refStack[12], and
            // stackTop two lower.
            case 39: {
                // Pop two refs into ref[11] and ref[12]
                Object o = refStack[--stackTop];
                refStack[stackTop] = null;
                refStack[11] = o;
                o = refStack[--stackTop];
                refStack[stackTop] = null;
                refStack[12] = o;
                return 0;
            }
            case 40: {
                Object o = refStack[--stackTop];
                refStack[stackTop] = null;
                // condition is 1 when the popped ref is non-null, the reverse of op 171.
                condition = (o == null) ? 0 : 1;
                return 0;
            }
            // The int pop and the ref push use the same index, so stackTop ends where it started.
            // Op 56 does the store alone, and op 48 pushes the saved value back.
            case 41: {
                // Move int top to slot 13, put ref[12] in its place
                intStack[13] = intStack[--stackTop];
                refStack[stackTop++] = refStack[12];
                return 0;
            }
            case 42: {
                // The long lands at the index just above the int, so the pair takes two slots; ops
                // 137, 138 and 148 follow the same pattern with other int values.
                intStack[stackTop++] = 4;
                longStack[stackTop++] = 0L;
                return 0;
            }
            case 43: {
                // Like op 13 but for the long array; it relies on op 1 having set readPos.
                longResult = longStack[readPos++];
                return 0;
            }
            case 44: {
                int b = intStack[--stackTop];
                intStack[stackTop - 1] += b;
                return 0;
            }
            case 45: {
                longStack[stackTop++] = longOperand;
                return 0;
            }
            // The -1, 0 or 1 result is written into intStack at the index of the deeper long, so
            // two long slots become one int slot. Worked: 3 and 9 give -1.
            case 46: {
                // Long compare
                long lb = longStack[--stackTop];
                long la = longStack[stackTop - 1];
                intStack[stackTop - 1] = (la < lb) ? -1 : (la == lb) ? 0 : 1;
                return 0;
            }
            case 47: {
                // Keeps the low 16 bits as an unsigned value: -1 becomes 65535 and 70000 becomes
                // 4464.
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                return 0;
            }
            case 48: {
                intStack[stackTop++] = intStack[13];
                return 0;
            }
            case 49: {
                intStack[stackTop++] = 4;
                return 0;
            }
            case 50: {
                intStack[stackTop++] = 0;
                intStack[stackTop++] = 0;
                return 0;
            }
            case 51: {
                // Operand order is below minus top: [10, 3] gives 7.
                int b = intStack[--stackTop];
                intStack[stackTop - 1] -= b;
                return 0;
            }
            case 52: {
                // (a >> 22) added to the value below
                intStack[stackTop++] = 22;
                // Worked: [5, 8388608] gives 8388608 >> 22 = 2, then 5 + 2 = 7, leaving the stack
                // one slot lower than on entry.
                int b = intStack[--stackTop];
                intStack[stackTop - 1] >>= b;
                b = intStack[--stackTop];
                intStack[stackTop - 1] += b;
                return 0;
            }
            case 53: {
                // Acts as op 41 followed by op 49: the int goes to intStack[13], ref[12] takes its
                // index, and 4 is pushed above it.
                intStack[13] = intStack[--stackTop];
                refStack[stackTop++] = refStack[12];
                intStack[stackTop++] = 4;
                return 0;
            }
            case 54: {
                intStack[stackTop++] = 8;
                return 0;
            }
            case 55: {
                // The top is the shift count for the value below, and the shifted value is added
                // to the one below that: [1, 256, 4] gives 1 + 16 = 17 before the constant is
                // pushed.
                int b = intStack[--stackTop];
                intStack[stackTop - 1] >>= b;
                b = intStack[--stackTop];
                intStack[stackTop - 1] += b;
                intStack[stackTop++] = 27076;
                return 0;
            }
            case 56: {
                // Pops into register intStack[13]; op 48 reads it back.
                intStack[13] = intStack[--stackTop];
                return 0;
            }
            case 57: {
                // Pushes ref[12] and then an int 0 at the next index, two slots in all; op 118
                // adds one more int.
                refStack[stackTop++] = refStack[12];
                intStack[stackTop++] = 0;
                return 0;
            }
            case 58: {
                intStack[stackTop++] = 6;
                return 0;
            }
            case 59: {
                int b = intStack[--stackTop];
                intStack[stackTop - 1] += b;
                intStack[stackTop++] = 258;
                return 0;
            }
            case 60: {
                intStack[stackTop++] = 16;
                // Worked: [10, 131072] gives 131072 >> 16 = 2, then 10 - 2 = 8.
                int b = intStack[--stackTop];
                intStack[stackTop - 1] >>= b;
                b = intStack[--stackTop];
                intStack[stackTop - 1] -= b;
                return 0;
            }
            case 61: {
                refStack[stackTop++] = refStack[12];
                return 0;
            }
            case 62: {
                intStack[stackTop++] = 7;
                return 0;
            }
            case 63: {
                intStack[stackTop++] = 16;
                // An arithmetic shift keeps the sign: -65536 >> 16 gives -1.
                int b = intStack[--stackTop];
                intStack[stackTop - 1] >>= b;
                return 0;
            }
            case 64: {
                int b = intStack[--stackTop];
                intStack[stackTop - 1] -= b;
                intStack[stackTop++] = 257;
                return 0;
            }
            case 65: {
                // Byte-cast the top, then subtract
                intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
                // Worked: [10, 200] casts 200 to -56, then 10 - (-56) = 66.
                int b = intStack[--stackTop];
                intStack[stackTop - 1] -= b;
                return 0;
            }
            case 66: {
                int b = intStack[--stackTop];
                intStack[stackTop - 1] += b;
                intStack[stackTop++] = 256;
                return 0;
            }
            case 67: {
                intStack[stackTop++] = 16;
                return 0;
            }
            case 68: {
                // Order: [x, a, s] gives x - (a >> s). A shift count outside 0 to 31 is masked to
                // its low five bits.
                int b = intStack[--stackTop];
                intStack[stackTop - 1] >>= b;
                b = intStack[--stackTop];
                intStack[stackTop - 1] -= b;
                return 0;
            }
            case 69: {
                // Same as op 53 but pushes 1 after ref[12]; op 103 pushes 2.
                intStack[13] = intStack[--stackTop];
                refStack[stackTop++] = refStack[12];
                intStack[stackTop++] = 1;
                return 0;
            }
            case 70: {
                intStack[stackTop++] = 3;
                return 0;
            }
            case 71: {
                intStack[stackTop++] = 24;
                return 0;
            }
            case 72: {
                // [x, a, s] gives x + (a >> s), and then the constant is pushed.
                int b = intStack[--stackTop];
                intStack[stackTop - 1] >>= b;
                b = intStack[--stackTop];
                intStack[stackTop - 1] += b;
                intStack[stackTop++] = 248;
                return 0;
            }
            case 73: {
                longStack[stackTop++] = 0L;
                return 0;
            }
            case 74: {
                // The long comparison lands at the index of the deeper long and is then added to
                // the int just below it: int 4 with longs 2 and 7 gives 4 + (-1) = 3.
                long lb = longStack[--stackTop];
                long la = longStack[stackTop - 1];
                intStack[stackTop - 1] = (la < lb) ? -1 : (la == lb) ? 0 : 1;
                int b = intStack[--stackTop];
                intStack[stackTop - 1] += b;
                return 0;
            }
            case 75: {
                floatStack[stackTop++] = floatOperand;
                return 0;
            }
            case 76: {
                // Compare float top with 0 (NaN gives -1)
                floatStack[stackTop++] = 0.0F;
                // The pushed 0 is popped at once, so the float top is compared with zero and
                // replaced by an int at the same index: 2.5 gives 1, and -0.0 gives 0.
                float fb = floatStack[--stackTop];
                float fa = floatStack[stackTop - 1];
                intStack[stackTop - 1] = (fa > fb) ? 1 : (fa == fb) ? 0 : -1;
                return 0;
            }
            case 77: {
                intStack[stackTop++] = 12;
                return 0;
            }
            case 78: {
                // Worked: [3, 5] gives -2, which the char cast keeps as 65534.
                int b = intStack[--stackTop];
                intStack[stackTop - 1] -= b;
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                return 0;
            }
            case 79: {
                intStack[stackTop++] = 4;
                intStack[stackTop++] = 0;
                return 0;
            }
            case 80: {
                intStack[stackTop++] = 5;
                return 0;
            }
            case 81: {
                int b = intStack[--stackTop];
                intStack[stackTop - 1] -= b;
                intStack[stackTop++] = 253;
                return 0;
            }
            case 82: {
                intStack[stackTop++] = 48;
                intStack[stackTop++] = 0;
                intStack[stackTop++] = 0;
                return 0;
            }
            case 83: {
                intStack[stackTop++] = 48;
                return 0;
            }
            case 84: {
                intStack[stackTop++] = 9;
                return 0;
            }
            case 85: {
                // Worked: [-8, 1] gives -4. The count is masked to five bits, so 33 acts as 1.
                int b = intStack[--stackTop];
                intStack[stackTop - 1] >>= b;
                return 0;
            }
            case 86: {
                int b = intStack[--stackTop];
                intStack[stackTop - 1] -= b;
                intStack[stackTop++] = 253;
                intStack[stackTop++] = 0;
                return 0;
            }
            case 87: {
                intStack[stackTop++] = 9;
                intStack[stackTop++] = 0;
                return 0;
            }
            case 88: {
                intStack[stackTop++] = 0;
                intStack[stackTop++] = 0;
                intStack[stackTop++] = 0;
                return 0;
            }
            case 89: {
                refStack[stackTop++] = refStack[12];
                intStack[stackTop++] = 3;
                return 0;
            }
            case 90: {
                int b = intStack[--stackTop];
                intStack[stackTop - 1] >>= b;
                b = intStack[--stackTop];
                intStack[stackTop - 1] += b;
                intStack[stackTop++] = 17;
                return 0;
            }
            case 91: {
                intStack[stackTop++] = 48;
                intStack[stackTop++] = 0;
                return 0;
            }
            case 92: {
                int b = intStack[--stackTop];
                intStack[stackTop - 1] += b;
                intStack[stackTop++] = 0;
                return 0;
            }
            case 93: {
                doubleStack[stackTop++] = doubleOperand;
                return 0;
            }
            case 94: {
                doubleStack[stackTop++] = 0.0;
                return 0;
            }
            case 95: {
                // Double compare (NaN gives -1)
                double db = doubleStack[--stackTop];
                // da is the deeper value, and the int result replaces it at its index. Worked: 1.5
                // and 1.5 give 0.
                double da = doubleStack[stackTop - 1];
                intStack[stackTop - 1] = (da > db) ? 1 : (da == db) ? 0 : -1;
                return 0;
            }
            case 96: {
                refStack[stackTop++] = refStack[11];
                return 0;
            }
            case 97: {
                // a % 2, then drop the ref below
                intStack[stackTop++] = 2;
                // The ref cleared is at the remainder's own index, so stackTop ends one below its
                // entry value.
                int b = intStack[--stackTop];
                intStack[stackTop - 1] %= b;
                refStack[--stackTop] = null;
                return 0;
            }
            case 98: {
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                return 0;
            }
            case 99: {
                // Pops the divisor, takes the remainder, then clears the ref at the remainder's
                // index, so stackTop ends two below its entry value; a zero divisor throws
                // ArithmeticException.
                int b = intStack[--stackTop];
                intStack[stackTop - 1] %= b;
                refStack[--stackTop] = null;
                return 0;
            }
            case 100: {
                intStack[stackTop++] = 119;
                return 0;
            }
            case 101: {
                // 2 >>> 3
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 3;
                // The 3 is consumed at once, leaving a net single push of the result, 0.
                int b = intStack[--stackTop];
                intStack[stackTop - 1] >>>= b;
                return 0;
            }
            case 102: {
                intStack[stackTop++] = 117;
                int b = intStack[--stackTop];
                intStack[stackTop - 1] += b;
                return 0;
            }
            case 103: {
                intStack[13] = intStack[--stackTop];
                refStack[stackTop++] = refStack[12];
                intStack[stackTop++] = 2;
                return 0;
            }
            case 104: {
                intStack[stackTop++] = 1;
                intStack[stackTop++] = 1;
                return 0;
            }
            case 105: {
                // An unsigned shift fills with zeros: [-8, 1] gives 2147483644.
                int b = intStack[--stackTop];
                intStack[stackTop - 1] >>>= b;
                return 0;
            }
            case 106: {
                intStack[stackTop++] = 0;
                intStack[stackTop++] = 1;
                return 0;
            }
            case 107: {
                intStack[stackTop++] = 85;
                // Java uses only the low five bits of an int shift count, so 85 shifts by 21:
                // 2097152 >> 85 gives 1.
                int b = intStack[--stackTop];
                intStack[stackTop - 1] >>= b;
                return 0;
            }
            case 108: {
                // [3, 2] gives 12; bits shifted past bit 31 are lost.
                int b = intStack[--stackTop];
                intStack[stackTop - 1] <<= b;
                return 0;
            }
            case 109: {
                intStack[stackTop++] = 5;
                int b = intStack[--stackTop];
                intStack[stackTop - 1] += b;
                return 0;
            }
            case 110: {
                // Duplicate int top, then mod 128
                stackTop++;
                intStack[stackTop - 1] = intStack[stackTop - 2];
                intStack[stackTop++] = 128;
                // Java's % keeps the dividend's sign: 300 gives [300, 44] and -5 gives [-5, -5].
                int b = intStack[--stackTop];
                intStack[stackTop - 1] %= b;
                return 0;
            }
            case 111: {
                intStack[stackTop++] = 3;
                return 0;
            }
            case 112: {
                longStack[stackTop++] = 1L;
                return 0;
            }
            case 113: {
                // Worked: int 3 below longs 5 and 1 gives a compare of 1, then 3 << 1 = 6, which
                // the char cast leaves as 6. A result of -1 acts as a shift by 31 because the
                // count is masked.
                long lb = longStack[--stackTop];
                long la = longStack[stackTop - 1];
                intStack[stackTop - 1] = (la < lb) ? -1 : (la == lb) ? 0 : 1;
                int b = intStack[--stackTop];
                intStack[stackTop - 1] <<= b;
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                return 0;
            }
            case 114: {
                intStack[stackTop++] = 63;
                return 0;
            }
            case 115: {
                intStack[stackTop++] = 111;
                int b = intStack[--stackTop];
                intStack[stackTop - 1] += b;
                return 0;
            }
            case 116: {
                // Duplicate int top
                stackTop++;
                intStack[stackTop - 1] = intStack[stackTop - 2];
                return 0;
            }
            case 117: {
                intStack[stackTop++] = 128;
                int b = intStack[--stackTop];
                intStack[stackTop - 1] %= b;
                return 0;
            }
            case 118: {
                refStack[stackTop++] = refStack[12];
                intStack[stackTop++] = 4;
                intStack[stackTop++] = 0;
                return 0;
            }
            case 119: {
                // Divides below by top, truncating toward zero (-7 / 2 gives -3), then pushes the
                // constant; a zero divisor throws ArithmeticException.
                int b = intStack[--stackTop];
                intStack[stackTop - 1] /= b;
                intStack[stackTop++] = 44;
                return 0;
            }
            case 120: {
                intStack[stackTop++] = 47;
                // Worked: 100 / 47 gives 2, and -100 / 47 gives -2.
                int b = intStack[--stackTop];
                intStack[stackTop - 1] /= b;
                return 0;
            }
            case 121: {
                // The product wraps on overflow: 65536 * 65536 gives 0.
                int b = intStack[--stackTop];
                intStack[stackTop - 1] *= b;
                return 0;
            }
            case 122: {
                intStack[stackTop++] = 2357;
                return 0;
            }
            case 123: {
                intStack[stackTop++] = 1;
                return 0;
            }
            case 124: {
                // A zero divisor throws ArithmeticException before the constant is pushed.
                int b = intStack[--stackTop];
                intStack[stackTop - 1] %= b;
                intStack[stackTop++] = 4708;
                return 0;
            }
            case 125: {
                intStack[stackTop++] = 57;
                // The shift count 57 is masked to 25, so [3, 1] gives 3 * (1 << 25) = 100663296.
                int b = intStack[--stackTop];
                intStack[stackTop - 1] <<= b;
                b = intStack[--stackTop];
                intStack[stackTop - 1] *= b;
                return 0;
            }
            case 126: {
                intStack[stackTop++] = 71;
                // Adds 71, then duplicates: 5 gives [76, 76].
                int b = intStack[--stackTop];
                intStack[stackTop - 1] += b;
                stackTop++;
                intStack[stackTop - 1] = intStack[stackTop - 2];
                return 0;
            }
            case 127: {
                intStack[stackTop++] = 21;
                return 0;
            }
            case 128: {
                intStack[stackTop++] = 83;
                return 0;
            }
            case 129: {
                intStack[stackTop++] = 93;
                return 0;
            }
            case 130: {
                intStack[stackTop++] = 86;
                return 0;
            }
            case 131: {
                // Duplicate ref top and pop the copy into ref[11]
                stackTop++;
                refStack[stackTop - 1] = refStack[stackTop - 2];
                // Net effect: the ref stack is unchanged, and refStack[11] holds a copy of its
                // top.
                Object o = refStack[--stackTop];
                refStack[stackTop] = null;
                refStack[11] = o;
                return 0;
            }
            case 132: {
                intStack[stackTop++] = 16;
                intStack[stackTop++] = 0;
                return 0;
            }
            case 133: {
                int b = intStack[--stackTop];
                intStack[stackTop - 1] -= b;
                intStack[stackTop++] = 20;
                return 0;
            }
            case 134: {
                intStack[stackTop++] = 1;
                intStack[stackTop++] = 6;
                intStack[stackTop++] = 0;
                return 0;
            }
            case 135: {
                longStack[stackTop++] = 0L;
                // Compares the long top with zero, then subtracts the -1, 0 or 1 from the int
                // below: int 10 with long -4 gives 10 - (-1) = 11.
                long lb = longStack[--stackTop];
                long la = longStack[stackTop - 1];
                intStack[stackTop - 1] = (la < lb) ? -1 : (la == lb) ? 0 : 1;
                int b = intStack[--stackTop];
                intStack[stackTop - 1] -= b;
                return 0;
            }
            case 136: {
                intStack[stackTop++] = 231;
                return 0;
            }
            case 137: {
                intStack[stackTop++] = 3;
                longStack[stackTop++] = 0L;
                return 0;
            }
            case 138: {
                intStack[stackTop++] = 7;
                longStack[stackTop++] = 0L;
                return 0;
            }
            case 139: {
                int b = intStack[--stackTop];
                intStack[stackTop - 1] -= b;
                intStack[stackTop++] = 230;
                return 0;
            }
            case 140: {
                intStack[stackTop++] = 16;
                // [x, a] gives x + (a >> 16): [1, 131072] gives 3.
                int b = intStack[--stackTop];
                intStack[stackTop - 1] >>= b;
                b = intStack[--stackTop];
                intStack[stackTop - 1] += b;
                return 0;
            }
            case 141: {
                // [x, a, s] gives x + (a >> s), with s masked to five bits.
                int b = intStack[--stackTop];
                intStack[stackTop - 1] >>= b;
                b = intStack[--stackTop];
                intStack[stackTop - 1] += b;
                return 0;
            }
            case 142: {
                int b = intStack[--stackTop];
                intStack[stackTop - 1] += b;
                intStack[stackTop++] = 35;
                intStack[stackTop++] = 0;
                return 0;
            }
            case 143: {
                intStack[stackTop++] = 0;
                intStack[stackTop++] = 9;
                return 0;
            }
            case 144: {
                // [x, a, s] gives x - (a >> s), and then the constant is pushed.
                int b = intStack[--stackTop];
                intStack[stackTop - 1] >>= b;
                b = intStack[--stackTop];
                intStack[stackTop - 1] -= b;
                intStack[stackTop++] = 234;
                return 0;
            }
            case 145: {
                int b = intStack[--stackTop];
                intStack[stackTop - 1] -= b;
                intStack[stackTop++] = 45;
                return 0;
            }
            case 146: {
                // Same as op 74 but subtracting: int 4 with longs 7 and 2 gives 4 - 1 = 3.
                long lb = longStack[--stackTop];
                long la = longStack[stackTop - 1];
                intStack[stackTop - 1] = (la < lb) ? -1 : (la == lb) ? 0 : 1;
                int b = intStack[--stackTop];
                intStack[stackTop - 1] -= b;
                return 0;
            }
            case 147: {
                intStack[stackTop++] = 54;
                return 0;
            }
            case 148: {
                intStack[stackTop++] = 8;
                longStack[stackTop++] = 0L;
                return 0;
            }
            case 149: {
                int b = intStack[--stackTop];
                intStack[stackTop - 1] += b;
                intStack[stackTop++] = 59;
                return 0;
            }
            case 150: {
                intStack[stackTop++] = 16085;
                return 0;
            }
            case 151: {
                // Compare long top with 0
                longStack[stackTop++] = 0L;
                // The pushed 0 is popped straight back as lb, so the long top is replaced by its
                // sign as an int: -9 gives -1.
                long lb = longStack[--stackTop];
                long la = longStack[stackTop - 1];
                intStack[stackTop - 1] = (la < lb) ? -1 : (la == lb) ? 0 : 1;
                return 0;
            }
            case 152: {
                int b = intStack[--stackTop];
                intStack[stackTop - 1] += b;
                intStack[stackTop++] = 66;
                return 0;
            }
            case 153: {
                intStack[stackTop++] = -1;
                intStack[stackTop++] = 0;
                intStack[stackTop++] = 0;
                return 0;
            }
            case 154: {
                intStack[stackTop++] = 8;
                // [x, a] gives x + (a >> 8): [1, 512] gives 3.
                int b = intStack[--stackTop];
                intStack[stackTop - 1] >>= b;
                b = intStack[--stackTop];
                intStack[stackTop - 1] += b;
                return 0;
            }
            case 155: {
                intStack[stackTop++] = 73;
                return 0;
            }
            case 156: {
                // Shift, then char cast: [-256, 4] gives -16, kept as 65520.
                int b = intStack[--stackTop];
                intStack[stackTop - 1] >>= b;
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                return 0;
            }
            case 157: {
                intStack[stackTop++] = 10;
                return 0;
            }
            case 158: {
                int b = intStack[--stackTop];
                intStack[stackTop - 1] += b;
                intStack[stackTop++] = 81;
                return 0;
            }
            case 159: {
                // Takes three slots: the int, then two floats at the next two indices.
                intStack[stackTop++] = 2582;
                floatStack[stackTop++] = 0.0F;
                floatStack[stackTop++] = 0.0F;
                return 0;
            }
            case 160: {
                // Reads the float at readPos and advances it, like op 13 does for ints.
                floatResult = floatStack[readPos++];
                return 0;
            }
            case 161: {
                // 65535 + 1 gives 65536, which the char cast wraps to 0.
                int b = intStack[--stackTop];
                intStack[stackTop - 1] += b;
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                return 0;
            }
            case 162: {
                intStack[stackTop++] = 223;
                return 0;
            }
            case 163: {
                floatStack[stackTop++] = 0.0F;
                return 0;
            }
            case 164: {
                // Float compare (NaN gives -1), then subtract
                float fb = floatStack[--stackTop];
                // The comparison result replaces the deeper float and is subtracted from the int
                // below: int 5 with floats 1 and 2 gives 5 - (-1) = 6.
                float fa = floatStack[stackTop - 1];
                intStack[stackTop - 1] = (fa > fb) ? 1 : (fa == fb) ? 0 : -1;
                int b = intStack[--stackTop];
                intStack[stackTop - 1] -= b;
                return 0;
            }
            case 165: {
                intStack[stackTop++] = 6;
                intStack[stackTop++] = 0;
                return 0;
            }
            case 166: {
                // Replace ref top with ref[11], then push ref[10]
                refStack[--stackTop] = null;
                // Ends one slot higher than on entry, with ref[10] above ref[11].
                refStack[stackTop++] = refStack[11];
                refStack[stackTop++] = refStack[10];
                return 0;
            }
            case 167: {
                intStack[stackTop++] = 41;
                return 0;
            }
            case 168: {
                // Adds 57, then duplicates: 1 gives [58, 58].
                intStack[stackTop++] = 57;
                int b = intStack[--stackTop];
                intStack[stackTop - 1] += b;
                stackTop++;
                intStack[stackTop - 1] = intStack[stackTop - 2];
                return 0;
            }
            case 169: {
                intStack[stackTop++] = 23;
                return 0;
            }
            case 170: {
                intStack[stackTop++] = 18;
                return 0;
            }
            case 171: {
                Object o = refStack[--stackTop];
                refStack[stackTop] = null;
                // condition is 1 for a null ref, so a slot filled by op 27 yields 1.
                condition = (o != null) ? 0 : 1;
                return 0;
            }
            case 172: {
                intStack[stackTop++] = 31;
                return 0;
            }
            case 173: {
                // Multiply, then put ref[10] in the freed slot
                int b = intStack[--stackTop];
                intStack[stackTop - 1] *= b;
                refStack[stackTop++] = refStack[10];
                return 0;
            }
            case 174: {
                // [a, b] gives (a + b) * 31: [2, 3] gives 155.
                int b = intStack[--stackTop];
                intStack[stackTop - 1] += b;
                intStack[stackTop++] = 31;
                b = intStack[--stackTop];
                intStack[stackTop - 1] *= b;
                return 0;
            }
            case 175: {
                // The 31 is pushed and popped at once, so the top is multiplied in place: 4 gives
                // 124.
                intStack[stackTop++] = 31;
                int b = intStack[--stackTop];
                intStack[stackTop - 1] *= b;
                return 0;
            }
            case 176: {
                int b = intStack[--stackTop];
                intStack[stackTop - 1] += b;
                intStack[stackTop++] = 31;
                return 0;
            }
            case 177: {
                // Copies the top int into condition without popping it, unlike op 19.
                condition = intStack[stackTop - 1];
                return 0;
            }
            case 178: {
                intStack[stackTop++] = 123;
                int b = intStack[--stackTop];
                intStack[stackTop - 1] += b;
                stackTop++;
                intStack[stackTop - 1] = intStack[stackTop - 2];
                return 0;
            }
            case 179: {
                intStack[stackTop++] = 11;
                int b = intStack[--stackTop];
                intStack[stackTop - 1] += b;
                return 0;
            }
            case 180: {
                intStack[stackTop++] = 109;
                int b = intStack[--stackTop];
                intStack[stackTop - 1] += b;
                stackTop++;
                intStack[stackTop - 1] = intStack[stackTop - 2];
                return 0;
            }
            case 181: {
                intStack[stackTop++] = 61;
                int b = intStack[--stackTop];
                intStack[stackTop - 1] += b;
                return 0;
            }
            case 182: {
                intStack[stackTop++] = 77;
                return 0;
            }
            case 183: {
                intStack[stackTop++] = 7;
                int b = intStack[--stackTop];
                intStack[stackTop - 1] += b;
                stackTop++;
                intStack[stackTop - 1] = intStack[stackTop - 2];
                return 0;
            }
            case 184: {
                // Top minus 2 in place: 1 gives -1.
                intStack[stackTop++] = 2;
                int b = intStack[--stackTop];
                intStack[stackTop - 1] -= b;
                return 0;
            }
            case 185: {
                intStack[stackTop++] = 81;
                return 0;
            }
            case 186: {
                intStack[stackTop++] = 65;
                return 0;
            }
            case 187: {
                intStack[stackTop++] = 45;
                return 0;
            }
            case 188: {
                intStack[stackTop++] = 47;
                return 0;
            }
            case 189: {
                // Pop two refs, condition = identical
                stackTop -= 2;
                Object first = refStack[stackTop];
                refStack[stackTop] = null;
                Object second = refStack[stackTop + 1];
                refStack[stackTop + 1] = null;
                condition = (first != second) ? 0 : 1;
                return 0;
            }
            case 190: {
                // A single pop into register refStack[11]; op 96 pushes it back.
                Object o = refStack[--stackTop];
                refStack[stackTop] = null;
                refStack[11] = o;
                return 0;
            }
            case 191: {
                intStack[stackTop++] = 89;
                return 0;
            }
            case 192: {
                intStack[stackTop++] = 71;
                return 0;
            }
            case 193: {
                intStack[stackTop++] = 61;
                int b = intStack[--stackTop];
                intStack[stackTop - 1] += b;
                stackTop++;
                intStack[stackTop - 1] = intStack[stackTop - 2];
                return 0;
            }
            case 194: {
                intStack[stackTop++] = 121;
                int b = intStack[--stackTop];
                intStack[stackTop - 1] += b;
                return 0;
            }
            case 195: {
                intStack[stackTop++] = 5;
                int b = intStack[--stackTop];
                intStack[stackTop - 1] += b;
                stackTop++;
                intStack[stackTop - 1] = intStack[stackTop - 2];
                return 0;
            }
            case 196: {
                intStack[stackTop++] = 59;
                int b = intStack[--stackTop];
                intStack[stackTop - 1] += b;
                stackTop++;
                intStack[stackTop - 1] = intStack[stackTop - 2];
                return 0;
            }
            case 197: {
                intStack[stackTop++] = 41;
                int b = intStack[--stackTop];
                intStack[stackTop - 1] += b;
                return 0;
            }
            case 198: {
                intStack[stackTop++] = 79;
                return 0;
            }
            case 199: {
                intStack[stackTop++] = 26;
                return 0;
            }
            case 200: {
                intStack[stackTop++] = 88;
                return 0;
            }
            case 201: {
                intStack[stackTop++] = 55;
                return 0;
            }

            // Any op not matched, including 0 and negative values, returns itself. Since op 0 then
            // returns 0, a caller cannot tell it apart from a handled opcode by the return value.
            default:
                return op;   // unknown opcode
        }

        // Reached only by the cases that break, 7 and 8.
        return 0;
    }
}
