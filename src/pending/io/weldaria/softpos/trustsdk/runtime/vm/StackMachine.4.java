/*
 * Interprets one opcode per call to step against five parallel fixed-size stacks (int, long,
 * float, double and Object) that share a single depth counter, so the type of a value is set by
 * which array the opcode reads at that depth. Callers load operands through the public intOperand,
 * input, longValue, floatValue and doubleValue fields, push them with the matching opcodes, and
 * read answers from the public result fields. Object slots 11 to 15 and int slots 13 and 14 serve
 * as named locals that keep their values while pushes and pops happen at lower depths. Opcode 3
 * must run before the result opcodes that read through basePointer, because the constructor leaves
 * that index at -1.
 */
package io.weldaria.softpos.trustsdk.runtime.vm;

/**
 * Stack-based interpreter. Each opcode passed to {@link #step(int)} works on typed
 * operand stacks; it returns 0 when the opcode was handled, otherwise the opcode itself.
 */
public class StackMachine {
    /**
     * Input registers. Opcode 16 pushes intOperand as an int, and opcode 3 uses it as the number
     * of slots to drop. Opcodes 2, 10, 32 and 68 push input, longValue, floatValue and
     * doubleValue, and opcode 122 also reads input.
     */
    public int intOperand;
    public Object input;
    public long longValue;
    public float floatValue;
    public double doubleValue;

    /**
     * Receives popped ints (113), ints read through basePointer (9), and the 0/1 answers of the
     * tests in opcodes 62, 64, 65 and 124.
     */
    public int intResult;
    /**
     * Set only by opcode 45, which reads the long at basePointer and then advances basePointer.
     */
    public long longResult;
    /**
     * Set only by opcode 33, in the same basePointer-driven way as longResult.
     */
    public float floatResult;
    public double doubleResult;
    /**
     * Filled by opcode 4 through basePointer and by opcode 85 from the top of the stack; both null
     * the source slot, so this field ends up holding the only reference.
     */
    public Object objectResult;

    /**
     * All five arrays are indexed by the same stackPointer, so each depth holds one live value,
     * typed by whichever array the last opcode wrote there, while the other arrays keep stale
     * entries at that depth. Each array has 16 entries, and any index past 15 or below 0 throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[16];
    private final long[] longStack = new long[16];
    private final float[] floatStack = new float[16];
    private final double[] doubleStack = new double[16];
    /**
     * Entries 11 to 15 act as fixed object locals, and entry 11 starts as the constructor
     * argument. Operand pushes that reach depth 11 overwrite these locals, so operand depth has to
     * stay below 11 wherever they are still needed.
     */
    private final Object[] objectStack = new Object[16];
    /**
     * Next free depth for every typed stack at once; it starts at 0.
     */
    private int stackPointer;
    /**
     * Read cursor for result opcodes 4, 9, 33 and 45, each of which reads at this index and then
     * adds one. Opcode 3 sets it.
     */
    private int basePointer;

    /**
     * Operators pop their right operand from the top and overwrite the slot below with the result,
     * so a binary operation starting at depth n leaves its result at depth n-2. Several opcodes
     * fuse a constant push with the operation that follows it (for example 20, 89, 92 and 101),
     * where the push and the immediate pop cancel and only the net effect remains.
     */
    public int step(int op) {
        switch (op) {
            case 1:
                // Pushes object local 11, which holds the constructor argument until opcode 126,
                // 134 or 154 replaces it.
                objectStack[stackPointer ++] = objectStack[11];
                return 0;
            case 2:
                objectStack[stackPointer ++] = input;
                return 0;
            case 3:
                // Drops intOperand slots and points basePointer at the lowest dropped one, so
                // later result opcodes read those values from the bottom up. For example, with
                // stackPointer 5 and intOperand 2, slots 3 and then 4 are read. Dropped slots keep
                // their contents, which is what lets the result opcodes still find them.
                stackPointer -= intOperand;
                basePointer = stackPointer;
                return 0;
            case 5:
                // Duplicates the top object into the next free slot.
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                stackPointer ++;
                return 0;
            case 4:
                {
                // basePointer has already advanced when the next line runs, which is why that line
                // clears basePointer - 1, the slot just read.
                objectResult = objectStack[basePointer ++];
                objectStack[basePointer - 1] = null;
                }
                return 0;
            case 8:
                intStack[stackPointer ++] = 7;
                intStack[stackPointer ++] = 0;
                return 0;
            case 9:
                intResult = intStack[basePointer ++];
                return 0;
            case 20:
                {
                // Net effect is an arithmetic right shift of the top int by 16: 0x12345678 becomes
                // 0x1234, and the sign is kept, so -65536 becomes -1.
                intStack[stackPointer ++] = 16;
                int shift = intStack[-- stackPointer];
                intStack[stackPointer - 1] = intStack[stackPointer - 1]>>shift;
                }
                return 0;
            case 6:
                {
                // Moves the top object into local 12 and nulls the vacated slot so the stack keeps
                // no extra reference.
                Object tmp = objectStack[-- stackPointer];
                objectStack[stackPointer] = null;
                objectStack[12] = tmp;
                }
                // The left-hand index is evaluated before the right side runs, so with
                // stackPointer 3 the write goes to slot 3 and reads slot 4 - 2 = 2, which
                // duplicates the current top.
                objectStack[stackPointer ++] = objectStack[stackPointer - 2];
                return 0;
            case 7:
                {
                // Pops the top object into local 13 without pushing anything back.
                Object tmp = objectStack[-- stackPointer];
                objectStack[stackPointer] = null;
                objectStack[13] = tmp;
                }
                return 0;
            case 10:
                longStack[stackPointer ++] = longValue;
                return 0;
            case 11:
                longStack[stackPointer ++] = 0;
                return 0;
            case 12:
                {
                // Pops long z and compares it with the long y below as -1, 0 or 1, writing that
                // into the int array at y's depth, then subtracts it from the int beneath. With
                // int 10 under longs 5 and 3, the result is 10 - 1 = 9.
                long z = longStack[-- stackPointer];
                long y = longStack[stackPointer - 1];
                intStack[stackPointer - 1] = y < z ? -1 : (y == z ? 0 : 1);
                int diff = intStack[-- stackPointer];
                intStack[stackPointer - 1] -= diff;
                }
                return 0;
            case 13:
                // Discards the top object and clears its reference.
                objectStack[-- stackPointer] = null;
                return 0;
            case 14:
                objectStack[stackPointer ++] = objectStack[13];
                return 0;
            case 15:
                intStack[stackPointer ++] = 21341;
                intStack[stackPointer ++] = 0;
                intStack[stackPointer ++] = 0;
                return 0;
            case 16:
                intStack[stackPointer ++] = intOperand;
                return 0;
            case 17:
                {
                // Adds the top two ints with silent wraparound, so Integer.MAX_VALUE + 1 gives
                // Integer.MIN_VALUE.
                int y0 = intStack[-- stackPointer];
                intStack[stackPointer - 1] += y0;
                }
                return 0;
            case 18:
                // Replaces the top object with local 13 while the depth stays the same.
                objectStack[-- stackPointer] = null;
                objectStack[stackPointer ++] = objectStack[13];
                return 0;
            case 19:
                intStack[stackPointer ++] = 17881;
                return 0;
            case 21:
                {
                // Subtracts the top int from the one beneath: 9 under 4 leaves 5.
                int y1 = intStack[-- stackPointer];
                intStack[stackPointer - 1] -= y1;
                }
                return 0;
            case 22:
                intStack[stackPointer ++] = 0;
                intStack[stackPointer ++] = 0;
                return 0;
            case 23:
                intStack[stackPointer ++] = 0;
                return 0;
            case 24:
                intStack[stackPointer ++] = 5;
                intStack[stackPointer ++] = 0;
                return 0;
            case 25:
                intStack[stackPointer ++] = 1;
                return 0;
            case 26:
                intStack[stackPointer ++] = 16;
                return 0;
            case 27:
                {
                // Shifts the second int right by the top int with sign extension, using only the
                // low five bits of the count. So -16 >> 2 gives -4, and a count of 33 acts like 1.
                int y4 = intStack[-- stackPointer];
                intStack[stackPointer - 1] = intStack[stackPointer - 1]>>y4;
                }
                return 0;
            case 28:
                objectStack[stackPointer ++] = null;
                return 0;
            case 29:
                // Pushes int 0, then a null object one depth higher.
                intStack[stackPointer ++] = 0;
                objectStack[stackPointer ++] = null;
                return 0;
            case 30:
                // Pushes null, then the int 62 one depth above it.
                objectStack[stackPointer ++] = null;
                intStack[stackPointer ++] = 62;
                return 0;
            case 31:
                intStack[stackPointer ++] = 19;
                return 0;
            case 33:
                floatResult = floatStack[basePointer ++];
                return 0;
            case 32:
                floatStack[stackPointer ++] = floatValue;
                return 0;
            case 34:
                intStack[stackPointer ++] = 9;
                return 0;
            case 35:
                intStack[stackPointer ++] = 8;
                return 0;
            case 36:
                {
                // Shifts the middle int right by the top int, then adds the shifted value to the
                // int below. With 10, 64 and 4 on the stack this leaves 10 + (64 >> 4) = 14 at the
                // lowest depth.
                int y3 = intStack[-- stackPointer];
                intStack[stackPointer - 1] = intStack[stackPointer - 1]>>y3;
                int sum = intStack[-- stackPointer];
                intStack[stackPointer - 1] += sum;
                }
                return 0;
            case 37:
                intStack[stackPointer ++] = 6;
                return 0;
            case 38:
                {
                floatStack[stackPointer ++] = 0;
                // Compares the top float with 0 and writes 1, 0 or -1 into the int array at the
                // same depth. NaN fails both > and ==, so it yields -1, while -0.0f equals 0 and
                // yields 0.
                float fb = floatStack[-- stackPointer];
                float fa = floatStack[stackPointer - 1];
                intStack[stackPointer - 1] = fa > fb ? 1 : (fa == fb ? 0 : -1);
                }
                return 0;
            case 39:
                intStack[stackPointer ++] = 10;
                return 0;
            case 40:
                intStack[stackPointer ++] = 6984;
                intStack[stackPointer ++] = 0;
                return 0;
            case 41:
                intStack[stackPointer ++] = 7;
                return 0;
            case 42:
                // Keeps only the low eight bits and sign-extends them: 200 becomes -56 and 300
                // becomes 44.
                intStack[stackPointer - 1] = (byte)intStack[stackPointer - 1];
                return 0;
            case 43:
                intStack[stackPointer ++] = 12;
                return 0;
            case 44:
                intStack[stackPointer ++] = 17788;
                return 0;
            case 45:
                longResult = longStack[basePointer ++];
                return 0;
            case 46:
                intStack[stackPointer ++] = 48;
                return 0;
            case 47:
                intStack[stackPointer ++] = 12096;
                return 0;
            case 48:
                intStack[stackPointer ++] = 6841;
                return 0;
            case 49:
                intStack[stackPointer ++] = 23;
                intStack[stackPointer ++] = 0;
                return 0;
            case 50:
                intStack[stackPointer ++] = 18582;
                return 0;
            case 52:
                intStack[stackPointer ++] = 18;
                return 0;
            case 51:
                {
                longStack[stackPointer ++] = 0;
                // Compares the top long with 0 and adds the -1/0/1 result to the int below: a long
                // of -7 over an int of 10 leaves 9.
                long nb = longStack[-- stackPointer];
                long na = longStack[stackPointer - 1];
                intStack[stackPointer - 1] = na < nb ? -1 : (na == nb ? 0 : 1);
                int y = intStack[-- stackPointer];
                intStack[stackPointer - 1] += y;
                }
                return 0;
            case 53:
                intStack[stackPointer ++] = 14519;
                return 0;
            case 54:
                intStack[stackPointer ++] = 14;
                return 0;
            case 55:
                {
                intStack[stackPointer ++] = 16;
                // Adds the top int shifted right by 16 to the int beneath: 0x30000 over 5 gives 5
                // + 3 = 8.
                int y5 = intStack[-- stackPointer];
                intStack[stackPointer - 1] = intStack[stackPointer - 1]>>y5;
                int y6 = intStack[-- stackPointer];
                intStack[stackPointer - 1] += y6;
                }
                return 0;
            case 56:
                {
                // Like opcode 36, but subtracts the shifted value: 100, 64 and 2 leave 100 - 16 =
                // 84.
                int y7 = intStack[-- stackPointer];
                intStack[stackPointer - 1] = intStack[stackPointer - 1]>>y7;
                int diff = intStack[-- stackPointer];
                intStack[stackPointer - 1] -= diff;
                }
                return 0;
            case 57:
                intStack[stackPointer ++] = 2851;
                intStack[stackPointer ++] = 0;
                intStack[stackPointer ++] = 0;
                return 0;
            case 59:
                intStack[stackPointer ++] = 11;
                return 0;
            case 58:
                {
                // Two-long comparison as in opcode 12, except that the -1/0/1 result is added to
                // the int beneath instead of subtracted.
                long z8 = longStack[-- stackPointer];
                long y8 = longStack[stackPointer - 1];
                intStack[stackPointer - 1] = y8 < z8 ? -1 : (y8 == z8 ? 0 : 1);
                int sum = intStack[-- stackPointer];
                intStack[stackPointer - 1] += sum;
                }
                return 0;
            case 60:
                {
                longStack[stackPointer ++] = 0;
                // Compares the top long with 0 and subtracts the sign from the int below: a long
                // of 4 over an int of 10 leaves 9.
                long nb1 = longStack[-- stackPointer];
                long na1 = longStack[stackPointer - 1];
                intStack[stackPointer - 1] = na1 < nb1 ? -1 : (na1 == nb1 ? 0 : 1);
                int y = intStack[-- stackPointer];
                intStack[stackPointer - 1] -= y;
                }
                return 0;
            case 61:
                intStack[stackPointer ++] = 10;
                intStack[stackPointer ++] = 0;
                return 0;
            case 64:
                // Pops an int and sets intResult to 1 only when it was 0. Opcode 65 is the reverse
                // and maps any nonzero value, such as -5, to 1.
                intResult = intStack[-- stackPointer] != 0 ? 0 : 1;
                return 0;
            case 63:
                {
                Object tmp = objectStack[-- stackPointer];
                objectStack[stackPointer] = null;
                objectStack[14] = tmp;
                }
                return 0;
            case 62:
                {
                // Pops an object and reports whether it is present: 1 when non-null, 0 for null.
                // Opcode 124 gives the inverse answer.
                Object tmp = objectStack[-- stackPointer];
                objectStack[stackPointer] = null;
                intResult = tmp == null ? 0 : 1;
                }
                return 0;
            case 65:
                intResult = intStack[-- stackPointer] == 0 ? 0 : 1;
                return 0;
            case 66:
                objectStack[stackPointer ++] = objectStack[14];
                return 0;
            case 67:
                {
                // Stores the popped object in local 14, then pushes local 13 at the same depth.
                Object tmp = objectStack[-- stackPointer];
                objectStack[stackPointer] = null;
                objectStack[14] = tmp;
                }
                objectStack[stackPointer ++] = objectStack[13];
                return 0;
            case 68:
                doubleStack[stackPointer ++] = doubleValue;
                return 0;
            case 70:
                doubleStack[stackPointer ++] = 0;
                return 0;
            case 71:
                {
                // Pops two doubles, with the top one as db, and pushes 1, 0 or -1 as da is
                // greater, equal or otherwise; any NaN operand gives -1. The int lands at the
                // lower double's depth.
                double db = doubleStack[-- stackPointer];
                double da = doubleStack[-- stackPointer];
                intStack[stackPointer ++] = da > db ? 1 : (da == db ? 0 : -1);
                }
                return 0;
            case 69:
                intStack[stackPointer ++] = 17;
                intStack[stackPointer ++] = 0;
                return 0;
            case 72:
                intStack[stackPointer ++] = 48;
                intStack[stackPointer ++] = 0;
                return 0;
            case 73:
                {
                // The duplicate is popped straight into local 14, so the net effect copies the top
                // object into local 14 and leaves it on the stack.
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                stackPointer ++;
                Object tmp = objectStack[-- stackPointer];
                objectStack[stackPointer] = null;
                objectStack[14] = tmp;
                }
                return 0;
            case 76:
                // Pops an int into int local 14, which opcode 78 pushes back, then pushes object
                // local 13 at the freed depth.
                intStack[14] = intStack[-- stackPointer];
                objectStack[stackPointer ++] = objectStack[13];
                return 0;
            case 94:
                // Duplicates the top int.
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer ++;
                return 0;
            case 75:
                intStack[stackPointer ++] = 3719;
                return 0;
            case 74:
                intStack[stackPointer ++] = 18077;
                intStack[stackPointer ++] = 0;
                return 0;
            case 77:
                intStack[stackPointer ++] = 4;
                return 0;
            case 78:
                intStack[stackPointer ++] = intStack[14];
                return 0;
            case 79:
                intStack[stackPointer ++] = 6080;
                return 0;
            case 80:
                intStack[stackPointer ++] = 4;
                // The long 0 lands one depth above the int 4, so later opcodes read different
                // arrays at the two depths.
                longStack[stackPointer ++] = 0;
                return 0;
            case 81:
                {
                // Pops two longs and pushes their comparison with the lower one first: 2 under 9
                // gives -1.
                long nb2 = longStack[-- stackPointer];
                long na2 = longStack[-- stackPointer];
                intStack[stackPointer ++] = na2 < nb2 ? -1 : (na2 == nb2 ? 0 : 1);
                }
                return 0;
            case 82:
                intStack[stackPointer ++] = 11527;
                intStack[stackPointer ++] = 0;
                intStack[stackPointer ++] = 0;
                return 0;
            case 83:
                // Replaces the top object with local 11.
                objectStack[-- stackPointer] = null;
                objectStack[stackPointer ++] = objectStack[11];
                return 0;
            case 84:
                objectStack[stackPointer ++] = objectStack[12];
                return 0;
            case 85:
                {
                // Hands the top object to objectResult and clears the slot without moving
                // stackPointer, so the depth still counts the now-null entry.
                objectResult = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                }
                return 0;
            case 86:
                intStack[stackPointer ++] = 2;
                intStack[stackPointer ++] = 2;
                return 0;
            case 88:
                intStack[stackPointer ++] = 2;
                return 0;
            case 87:
                {
                // Remainder of the second int by the top int. The sign follows the dividend, so -7
                // % 3 is -1, and a zero divisor throws ArithmeticException.
                int y15 = intStack[-- stackPointer];
                intStack[stackPointer - 1] = intStack[stackPointer - 1]%y15;
                }
                return 0;
            case 90:
                {
                int y19 = intStack[-- stackPointer];
                intStack[stackPointer - 1] = intStack[stackPointer - 1]%y19;
                objectStack[-- stackPointer] = null;
                }
                return 0;
            case 89:
                {
                intStack[stackPointer ++] = 2;
                // Net effect is remainder by 2 of the top int: 7 gives 1 and -7 gives -1.
                int y23 = intStack[-- stackPointer];
                intStack[stackPointer - 1] = intStack[stackPointer - 1]%y23;
                }
                return 0;
            case 91:
                {
                intStack[stackPointer ++] = 57;
                // Adds 57 to the top int and leaves two copies of the sum, so 10 becomes 67 and
                // 67. Opcodes 108, 109, 110, 142 and 143 do the same with other constants.
                int y28 = intStack[-- stackPointer];
                intStack[stackPointer - 1] += y28;
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer ++;
                }
                return 0;
            case 92:
                {
                intStack[stackPointer ++] = 128;
                // Net remainder by 128: 300 gives 44 and -300 gives -44.
                int y24 = intStack[-- stackPointer];
                intStack[stackPointer - 1] = intStack[stackPointer - 1]%y24;
                }
                return 0;
            case 95:
                intStack[stackPointer ++] = 128;
                return 0;
            case 93:
                intStack[stackPointer ++] = 75;
                return 0;
            case 96:
                intStack[stackPointer ++] = 81;
                return 0;
            case 97:
                {
                int y33 = intStack[-- stackPointer];
                // Adds the top two ints, then pushes a copy of the sum. As in opcode 6, the index
                // is fixed before the increment, so the right side reads the slot that holds the
                // sum.
                intStack[stackPointer - 1] += y33;
                intStack[stackPointer ++] = intStack[stackPointer - 2];
                }
                return 0;
            case 98:
                intStack[stackPointer ++] = 69;
                return 0;
            case 99:
                intStack[stackPointer ++] = 0;
                return 0;
            case 100:
                {
                int y34 = intStack[-- stackPointer];
                intStack[stackPointer - 1] /= y34;
                objectStack[-- stackPointer] = null;
                }
                return 0;
            case 101:
                {
                intStack[stackPointer ++] = 17;
                int y36 = intStack[-- stackPointer];
                intStack[stackPointer - 1] += y36;
                }
                return 0;
            case 102:
                intStack[stackPointer ++] = 14223;
                return 0;
            case 103:
                {
                longStack[stackPointer ++] = 0;
                // Replaces the top long with its sign as an int at the same depth: 5 gives 1, 0
                // gives 0 and -5 gives -1.
                long nb3 = longStack[-- stackPointer];
                long na3 = longStack[stackPointer - 1];
                intStack[stackPointer - 1] = na3 < nb3 ? -1 : (na3 == nb3 ? 0 : 1);
                }
                return 0;
            case 105:
                intStack[stackPointer ++] = 79;
                return 0;
            case 104:
                {
                // Integer division truncates toward zero, so -7 / 2 gives -3. Dividing by 0 throws
                // ArithmeticException, and Integer.MIN_VALUE / -1 wraps back to Integer.MIN_VALUE.
                int y38 = intStack[-- stackPointer];
                intStack[stackPointer - 1] /= y38;
                }
                return 0;
            case 106:
                intStack[stackPointer ++] = 4;
                intStack[stackPointer ++] = 5;
                return 0;
            case 107:
                intStack[stackPointer ++] = 117;
                return 0;
            case 108:
                {
                intStack[stackPointer ++] = 25;
                int y40 = intStack[-- stackPointer];
                intStack[stackPointer - 1] += y40;
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer ++;
                }
                return 0;
            case 109:
                {
                intStack[stackPointer ++] = 83;
                int y42 = intStack[-- stackPointer];
                intStack[stackPointer - 1] += y42;
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer ++;
                }
                return 0;
            case 110:
                {
                intStack[stackPointer ++] = 79;
                int y44 = intStack[-- stackPointer];
                intStack[stackPointer - 1] += y44;
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer ++;
                }
                return 0;
            case 111:
                {
                // Takes the length of a null array reference, so this always throws.
                objectStack[stackPointer ++] = null;
                Object arrayRef = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                intStack[stackPointer - 1] = ((int[]) arrayRef).length;
                }
                return 0;
            case 112:
                {
                intStack[stackPointer ++] = 23;
                int y46 = intStack[-- stackPointer];
                intStack[stackPointer - 1] += y46;
                }
                return 0;
            case 113:
                intResult = intStack[--stackPointer];
                return 0;
            case 114:
                intStack[stackPointer ++] = 36;
                return 0;
            case 116:
                intStack[stackPointer ++] = 96;
                return 0;
            case 120:
                intStack[stackPointer ++] = 5;
                return 0;
            case 115:
                intStack[stackPointer ++] = 90;
                return 0;
            case 117:
                intStack[stackPointer ++] = 37;
                return 0;
            case 118:
                intStack[stackPointer ++] = 71;
                return 0;
            case 119:
                intStack[stackPointer ++] = 54;
                return 0;
            case 121:
                intStack[stackPointer ++] = 30;
                return 0;
            case 122:
                // Nulls every object slot below stackPointer, then makes input the only entry.
                // When stackPointer was above 11, the loop also clears the object locals from slot
                // 11 up to it; the int, long, float and double arrays are left as they are.
                for (int i = stackPointer - 1; i >= 0; i--) objectStack[i] = null;
                stackPointer = 1;
                objectStack[0] = input;
                return 0;
            case 124:
                {
                Object tmp = objectStack[-- stackPointer];
                objectStack[stackPointer] = null;
                // Opposite of opcode 62: 1 for null and 0 for any object.
                intResult = tmp != null ? 0 : 1;
                }
                return 0;
            case 123:
                {
                Object tmp = objectStack[-- stackPointer];
                objectStack[stackPointer] = null;
                // Moves the top object into local 12 and pushes local 11 in its place.
                objectStack[12] = tmp;
                }
                objectStack[stackPointer ++] = objectStack[11];
                return 0;
            case 125:
                {
                // Replaces the top object with local 12.
                objectStack[-- stackPointer] = null;
                objectStack[stackPointer ++] = objectStack[12];
                }
                return 0;
            case 127:
                intStack[stackPointer ++] = 29581;
                intStack[stackPointer ++] = 0;
                return 0;
            case 126:
                {
                Object tmp = objectStack[-- stackPointer];
                objectStack[stackPointer] = null;
                // Overwrites local 11, which until now held the constructor argument, with the
                // popped object, then pushes local 12.
                objectStack[11] = tmp;
                }
                objectStack[stackPointer ++] = objectStack[12];
                return 0;
            case 128:
                {
                intStack[stackPointer ++] = 20;
                int y2 = intStack[-- stackPointer];
                intStack[stackPointer - 1] += y2;
                }
                return 0;
            case 129:
                {
                Object tmp = objectStack[-- stackPointer];
                objectStack[stackPointer] = null;
                objectStack[13] = tmp;
                }
                objectStack[stackPointer ++] = objectStack[12];
                return 0;
            case 130:
                intStack[stackPointer ++] = 32204;
                return 0;
            case 131:
                // Pops an int into int local 13, which opcode 133 pushes back. This slot is also
                // part of the int operand region, so a push that reaches depth 13 overwrites it.
                intStack[13] = intStack[-- stackPointer];
                return 0;
            case 133:
                intStack[stackPointer ++] = intStack[13];
                return 0;
            case 132:
                intStack[stackPointer ++] = 20047;
                return 0;
            case 134:
                {
                // Same copy-to-local pattern as opcode 73, but the target is local 11.
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                stackPointer ++;
                Object tmp = objectStack[-- stackPointer];
                objectStack[stackPointer] = null;
                objectStack[11] = tmp;
                }
                return 0;
            case 136:
                {
                intStack[stackPointer ++] = 2;
                int y17 = intStack[-- stackPointer];
                intStack[stackPointer - 1] = intStack[stackPointer - 1]%y17;
                objectStack[-- stackPointer] = null;
                }
                return 0;
            case 135:
                intStack[stackPointer ++] = 17;
                return 0;
            case 137:
                intStack[stackPointer ++] = 1;
                return 0;
            case 138:
                {
                // Keeps the original int and pushes its remainder by 128 above it: 200 becomes
                // 200, 72.
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer ++;
                intStack[stackPointer ++] = 128;
                int y18 = intStack[-- stackPointer];
                intStack[stackPointer - 1] %= y18;
                }
                return 0;
            case 139:
                {
                // Leaves x, x and 128 on the stack, which is the operand set that opcode 87 or a
                // remainder step expects next.
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer ++;
                intStack[stackPointer ++] = 128;
                }
                return 0;
            case 140:
                intStack[stackPointer ++] = 30753;
                return 0;
            case 141:
                {
                int y21 = intStack[-- stackPointer];
                // Shifts in zeros from the left: -16 >>> 28 gives 15, whereas -16 >> 28 would give
                // -1.
                intStack[stackPointer - 1] = intStack[stackPointer - 1]>>>y21;
                }
                return 0;
            case 142:
                {
                intStack[stackPointer ++] = 7;
                int y26 = intStack[-- stackPointer];
                intStack[stackPointer - 1] += y26;
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer ++;
                }
                return 0;
            case 143:
                {
                intStack[stackPointer ++] = 119;
                int y30 = intStack[-- stackPointer];
                intStack[stackPointer - 1] += y30;
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer ++;
                }
                return 0;
            case 144:
                intStack[stackPointer ++] = 87;
                return 0;
            case 145:
                intStack[stackPointer ++] = 35;
                return 0;
            case 146:
                intStack[stackPointer ++] = 64;
                return 0;
            case 147:
                intStack[stackPointer ++] = 45;
                return 0;
            case 148:
                intStack[stackPointer ++] = 53;
                return 0;
            case 149:
                intStack[stackPointer ++] = 3;
                return 0;
            case 150:
                intStack[stackPointer ++] = 55;
                return 0;
            case 151:
                intStack[stackPointer ++] = 76;
                return 0;
            case 152:
                intStack[stackPointer ++] = 46;
                return 0;
            case 153:
                {
                Object tmp = objectStack[-- stackPointer];
                objectStack[stackPointer] = null;
                objectStack[12] = tmp;
                }
                return 0;
            case 154:
                {
                Object tmp = objectStack[-- stackPointer];
                objectStack[stackPointer] = null;
                objectStack[11] = tmp;
                }
                return 0;
            case 155:
                objectStack[stackPointer ++] = objectStack[11];
                intStack[stackPointer ++] = 0;
                return 0;
            case 156:
                {
                // Moves the top object into local 14 and pushes the int 7 at the freed depth.
                Object tmp = objectStack[-- stackPointer];
                objectStack[stackPointer] = null;
                objectStack[14] = tmp;
                }
                intStack[stackPointer ++] = 7;
                return 0;
            case 157:
                {
                // Pops the top object into local 15, the reference that opcodes 160 to 169 push
                // back as their next store target, and pushes int 0 at the freed depth.
                Object tmp = objectStack[-- stackPointer];
                objectStack[stackPointer] = null;
                objectStack[15] = tmp;
                }
                intStack[stackPointer ++] = 0;
                return 0;
            case 158:
                {
                floatStack[stackPointer ++] = 0;
                float fb1 = floatStack[-- stackPointer];
                float fa1 = floatStack[stackPointer - 1];
                // Compares the top float with 0 and adds the -1/0/1 result to the int beneath:
                // float 2.5 over int 4 leaves 5, and NaN adds -1.
                intStack[stackPointer - 1] = fa1 > fb1 ? 1 : (fa1 == fb1 ? 0 : -1);
                int y = intStack[-- stackPointer];
                intStack[stackPointer - 1] += y;
                }
                return 0;
            case 159:
                {
                // Stores an object into an array: array, index and value are popped.
                stackPointer -= 3;
                Object arrayRef = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                Object[] storeArray = (Object[]) arrayRef;
                // Operands sit at consecutive depths: the array lowest, the int index one above,
                // and the value on top. A non-Object[] reference throws ClassCastException, a bad
                // index throws ArrayIndexOutOfBoundsException, and a value the element type
                // rejects throws ArrayStoreException. In each of these cases stackPointer has
                // already dropped by 3.
                int idx = intStack[stackPointer + 1];
                Object storeValue = objectStack[stackPointer + 2];
                objectStack[stackPointer + 2] = null;
                storeArray[idx] = storeValue;
                }
                return 0;
            case 161:
                {
                // Performs the same store as opcode 159, then pushes local 15 and index 2 so the
                // next store opcode targets element 2. Opcode 160 starts this chain at index 1,
                // and opcodes 163, 165 and 169 push indexes 3, 4 and 6.
                stackPointer -= 3;
                Object arrayRef2 = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                Object[] storeArray2 = (Object[]) arrayRef2;
                int idx2 = intStack[stackPointer + 1];
                Object storeValue2 = objectStack[stackPointer + 2];
                objectStack[stackPointer + 2] = null;
                storeArray2[idx2] = storeValue2;
                objectStack[stackPointer ++] = objectStack[15];
                intStack[stackPointer ++] = 2;
                }
                return 0;
            case 160:
                objectStack[stackPointer ++] = objectStack[15];
                intStack[stackPointer ++] = 1;
                return 0;
            case 162:
                intStack[stackPointer ++] = 15;
                intStack[stackPointer ++] = 0;
                return 0;
            case 163:
                {
                stackPointer -= 3;
                Object arrayRef3 = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                Object[] storeArray3 = (Object[]) arrayRef3;
                int idx3 = intStack[stackPointer + 1];
                Object storeValue3 = objectStack[stackPointer + 2];
                objectStack[stackPointer + 2] = null;
                storeArray3[idx3] = storeValue3;
                objectStack[stackPointer ++] = objectStack[15];
                intStack[stackPointer ++] = 3;
                }
                return 0;
            case 164:
                intStack[stackPointer ++] = 26292;
                return 0;
            case 165:
                {
                stackPointer -= 3;
                Object arrayRef4 = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                Object[] storeArray4 = (Object[]) arrayRef4;
                int idx4 = intStack[stackPointer + 1];
                Object storeValue4 = objectStack[stackPointer + 2];
                objectStack[stackPointer + 2] = null;
                storeArray4[idx4] = storeValue4;
                objectStack[stackPointer ++] = objectStack[15];
                intStack[stackPointer ++] = 4;
                }
                return 0;
            case 166:
                {
                stackPointer -= 3;
                Object arrayRef5 = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                Object[] storeArray5 = (Object[]) arrayRef5;
                int idx5 = intStack[stackPointer + 1];
                Object storeValue5 = objectStack[stackPointer + 2];
                objectStack[stackPointer + 2] = null;
                storeArray5[idx5] = storeValue5;
                // Unlike its neighbours, this pushes local 15 with no index after it.
                objectStack[stackPointer ++] = objectStack[15];
                }
                return 0;
            case 167:
                intStack[stackPointer ++] = 5;
                return 0;
            case 168:
                intStack[stackPointer ++] = 15;
                return 0;
            case 169:
                {
                stackPointer -= 3;
                Object arrayRef6 = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                Object[] storeArray6 = (Object[]) arrayRef6;
                int idx6 = intStack[stackPointer + 1];
                Object storeValue6 = objectStack[stackPointer + 2];
                objectStack[stackPointer + 2] = null;
                storeArray6[idx6] = storeValue6;
                objectStack[stackPointer ++] = objectStack[15];
                intStack[stackPointer ++] = 6;
                }
                return 0;
            case 170:
                {
                int y51 = intStack[-- stackPointer];
                // Bitwise AND of the top two ints: 0x1F3 & 0xFF gives 0xF3.
                intStack[stackPointer - 1] = intStack[stackPointer - 1]&y51;
                }
                return 0;
            case 172:
                {
                // Adds the top two ints, duplicates the sum and pushes 128. There is no return
                // here, so control falls into case 171, which only returns 0.
                int y53 = intStack[-- stackPointer];
                intStack[stackPointer - 1] += y53;
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer ++;
                intStack[stackPointer ++] = 128;
                }
            case 171:
                return 0;
            case 173:
                intStack[stackPointer ++] = 123;
                return 0;
            case 174:
                intStack[stackPointer ++] = 59;
                intStack[stackPointer ++] = 0;
                return 0;
            case 175:
                intStack[stackPointer ++] = 51;
                return 0;
            case 176:
                intStack[stackPointer ++] = 42;
                return 0;
        }
        // Any opcode without a case ends up here and is returned unchanged; for 0 this equals the
        // handled result.
        return op;
    }

    /**
     * The argument is stored only in object slot 11. The public input field, pushed by opcodes 2
     * and 122, is a separate field that this constructor does not set.
     */
    public StackMachine(Object input) {
        objectStack[11] = input;
        stackPointer = 0;
        basePointer = -1;
    }
}
