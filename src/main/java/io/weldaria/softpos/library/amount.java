/*
 * Steps a caller-driven sequence of opcodes, one per execute call, over parallel int, double and
 * object stacks that all share the single stackPointer index. The caller sets input, operand or
 * doubleOperand before the call that consumes them, and reads condition or result afterwards.
 * Because one pointer serves every stack, an int and an object pushed at the same depth sit at the
 * same index in different arrays. Pops that touch objects null the slot so the array drops the
 * reference. readPointer is a second cursor, placed by opcode 1, for reading forward through slots
 * the pointer has just left.
 */
package io.weldaria.softpos.library;

// Small stack machine: each opcode passed to execute() works on the typed stacks below.
// Slots 7..14 of the stacks hold the values given to the constructors.
public class amount {

    /**
     * Output flag for the caller, written by opcodes 13, 15, 20, 23, 34, 125 and 127, either as a
     * raw int or as 0/1 from a test; no opcode reads it back.
     */
    public int condition;
    /**
     * Input read by opcode 1, as the number of entries to drop, and by opcode 9, as an int to
     * push; it must be set before either call.
     */
    public int operand;
    public long longValue;
    public float unusedFloat;
    public float unusedFloat2;
    public double unusedDouble;
    public long unusedLong;
    /**
     * Object pushed by opcode 3, and placed alone at slot 0 by opcode 26.
     */
    public Object input;
    /**
     * Receives the object taken by opcode 2, at the read cursor, or by opcode 8, at the top; both
     * also null the slot they read.
     */
    public Object result;
    /**
     * Value pushed onto the double stack by opcode 62.
     */
    public double doubleOperand;
    /**
     * Fifteen slots per stack, indexes 0 to 14. Pushes start at index 0 and grow upward, so a push
     * that reaches index 7 overwrites a constructor-filled slot of that array, and a push at index
     * 15 throws ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[15];
    private final long[] longStack = new long[15];
    private final float[] floatStack = new float[15];
    private final double[] doubleStack = new double[15];
    private final Object[] objectStack = new Object[15];
    /**
     * Index of the next free slot, shared by every stack. The top value sits at stackPointer - 1,
     * so a pop lowers the pointer before reading.
     */
    private int stackPointer;
    /**
     * Forward-reading cursor used by opcodes 2 and 13. It starts at -1, so opcode 1 has to run
     * before either of them, or the read lands on index -1 and throws.
     */
    private int readPointer;

    /**
     * Fills object slots 7 and 8 only, so right after this constructor int slots 10 and 13, which
     * opcodes 90, 94, 97, 99, 101, 104 and 107 read, still hold 0.
     */
    public amount(Object local7, Object local8) {
        this.objectStack[7] = local7;
        this.objectStack[8] = local8;
        // The stack starts empty and the read cursor starts unset; every constructor ends with
        // this same pair of assignments.
        this.stackPointer = 0;
        this.readPointer = -1;
    }

    /**
     * Six-value form: objects in slots 7, 8, 9, 11 and 12 and an int in slot 10. Int slot 13 and
     * object slot 14 keep their defaults, 0 and null.
     */
    public amount(Object local7, Object local8, Object local9, int intLocal10, Object local11, Object local12) {
        this.objectStack[7] = local7;
        this.objectStack[8] = local8;
        this.objectStack[9] = local9;
        this.intStack[10] = intLocal10;
        this.objectStack[11] = local11;
        this.objectStack[12] = local12;
        this.stackPointer = 0;
        this.readPointer = -1;
    }

    /**
     * Single-value form: only object slot 7 is set, so opcodes that copy object slots 8, 9, 11 or
     * 12 push null after this constructor.
     */
    public amount(Object local7) {
        this.objectStack[7] = local7;
        this.stackPointer = 0;
        this.readPointer = -1;
    }

    /**
     * Full form, filling every slot from 7 to 14, with ints at 10 and 13 and objects elsewhere. It
     * is the only constructor that sets int slot 13.
     */
    public amount(Object local7, Object local8, Object local9, int intLocal10, Object local11, Object local12, int intLocal13, Object local14) {
        this.objectStack[7] = local7;
        this.objectStack[8] = local8;
        this.objectStack[9] = local9;
        this.intStack[10] = intLocal10;
        this.objectStack[11] = local11;
        this.objectStack[12] = local12;
        this.intStack[13] = intLocal13;
        this.objectStack[14] = local14;
        this.stackPointer = 0;
        this.readPointer = -1;
    }

    /**
     * Returns 0 for each handled opcode and the opcode itself otherwise, so a nonzero return means
     * the opcode was not handled. Opcode 0 falls to the default branch but still returns 0, its
     * own value. Binary int operations take the right operand from stackPointer - 1, write the
     * result one slot below and lower the pointer by one.
     */
    public int execute(int opcode) {
        switch (opcode) {
            case 1: {
                // Drops operand entries and starts the read cursor at the new top, so the dropped
                // slots can then be read forward by opcodes 2 and 13. With stackPointer 5 and
                // operand 2, both pointers become 3, and slots 3 and 4 are read next. The slots
                // are not cleared here.
                int sp = this.stackPointer - this.operand;
                this.stackPointer = sp;
                this.readPointer = sp;
                return 0;
            }
            case 2: {
                Object[] objects = this.objectStack;
                // Reads at the cursor, then advances it by one; nulling the slot afterwards leaves
                // no reference to the taken object in the array.
                int rp = this.readPointer;
                this.readPointer = rp + 1;
                Object value = objects[rp];
                objects[rp] = null;
                this.result = value;
                return 0;
            }
            case 3: {
                Object[] objects = this.objectStack;
                // Pushes the current input object; the int and double slots at that index keep
                // whatever they held.
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                objects[sp] = this.input;
                return 0;
            }
            case 4: {
                Object[] objects = this.objectStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                // Copies constructor slot 7 onto the stack; slot 7 keeps its value.
                objects[sp] = objects[7];
                return 0;
            }
            case 5: {
                // Pushes 2 and 2 and reduces them with %, so the net effect is one new int 0 on
                // top, with the pointer one higher.
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 2;
                this.stackPointer = sp + 2;
                ints[sp + 1] = 2;
                this.stackPointer = sp + 1;
                ints[sp] = ints[sp] % ints[sp + 1];
                return 0;
            }
            case 6: {
                // Pops one entry and clears only its object slot; an int or double at that index
                // stays in place above the pointer.
                int sp = this.stackPointer - 1;
                this.stackPointer = sp;
                this.objectStack[sp] = null;
                return 0;
            }
            // Does nothing, but still counts as handled and returns 0.
            case 7:
                return 0;
            case 8: {
                // Takes the top object into result and nulls it without lowering stackPointer, so
                // that slot stays counted on the stack and now holds null.
                Object[] objects = this.objectStack;
                int sp = this.stackPointer;
                Object value = objects[sp - 1];
                objects[sp - 1] = null;
                this.result = value;
                return 0;
            }
            case 9: {
                // Pushes the caller-set operand as an int.
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = this.operand;
                return 0;
            }
            case 10: {
                // Adds 87 to the top int, then duplicates the sum, raising the pointer by one: a
                // top of 3 becomes 90, 90.
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 87;
                this.stackPointer = sp;
                ints[sp - 1] = ints[sp - 1] + ints[sp];
                this.stackPointer = sp + 1;
                ints[sp] = ints[sp - 1];
                return 0;
            }
            case 11: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 128;
                return 0;
            }
            case 12: {
                // Pops the divisor and replaces the value below with the remainder. Java's % keeps
                // the sign of the dividend, so -5 % 128 gives -5, and a zero divisor throws
                // ArithmeticException.
                int sp = this.stackPointer - 1;
                this.stackPointer = sp;
                int[] ints = this.intStack;
                ints[sp - 1] = ints[sp - 1] % ints[sp];
                return 0;
            }
            case 13: {
                int[] ints = this.intStack;
                // Copies the int at the cursor into condition and advances the cursor. Unlike
                // opcode 2, it clears nothing, because int slots hold no references.
                int rp = this.readPointer;
                this.readPointer = rp + 1;
                this.condition = ints[rp];
                return 0;
            }
            case 14: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 2;
                return 0;
            }
            case 15: {
                // Pops an int and sets condition to 1 when it is nonzero and to 0 when it is zero;
                // opcode 20 uses the opposite sense.
                int sp = this.stackPointer - 1;
                this.stackPointer = sp;
                this.condition = this.intStack[sp] == 0 ? 0 : 1;
                return 0;
            }
            case 16: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 97;
                return 0;
            }
            case 17: {
                // Pops the top int and adds it into the one below; overflow wraps, as int
                // arithmetic does.
                int sp = this.stackPointer - 1;
                this.stackPointer = sp;
                int[] ints = this.intStack;
                ints[sp - 1] = ints[sp - 1] + ints[sp];
                return 0;
            }
            case 18: {
                int[] ints = this.intStack;
                // Duplicates the top int. The pointer must be at least 1 here, or index -1 is
                // read.
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = ints[sp - 1];
                return 0;
            }
            case 19: {
                // Reduces the top int modulo 128 in place, leaving the depth unchanged: 300
                // becomes 44 and -130 becomes -2.
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 128;
                this.stackPointer = sp;
                ints[sp - 1] = ints[sp - 1] % ints[sp];
                return 0;
            }
            case 20: {
                // Pops an int and sets condition to 1 only when it is zero.
                int sp = this.stackPointer - 1;
                this.stackPointer = sp;
                this.condition = this.intStack[sp] != 0 ? 0 : 1;
                return 0;
            }
            case 21: {
                // Pushes 28, then 0, as two separate ints, raising the pointer by two.
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 28;
                this.stackPointer = sp + 2;
                ints[sp + 1] = 0;
                return 0;
            }
            case 22: {
                // Divides the second int by the top, truncating toward zero (7 / -2 gives -3). It
                // then pops that quotient as well and clears its object slot, so the depth drops
                // by two and the quotient is left above the pointer.
                int sp = this.stackPointer - 1;
                this.stackPointer = sp;
                int[] ints = this.intStack;
                ints[sp - 1] = ints[sp - 1] / ints[sp];
                this.stackPointer = sp - 1;
                this.objectStack[sp - 1] = null;
                return 0;
            }
            case 23: {
                // Pops an int and stores it unchanged in condition, so any value, not just 0 or 1,
                // can come out.
                int sp = this.stackPointer - 1;
                this.stackPointer = sp;
                this.condition = this.intStack[sp];
                return 0;
            }
            case 24: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 44;
                return 0;
            }
            case 25: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 70;
                return 0;
            }
            case 26: {
                // Nulls every object slot from the top down to 0, then makes input the only entry,
                // at slot 0, with the pointer at 1. Int and double slots and the read cursor are
                // not touched, and slots at or above the old pointer keep their contents.
                for (int index = this.stackPointer - 1; index >= 0; index--) {
                    this.objectStack[index] = null;
                }
                Object[] objects = this.objectStack;
                this.stackPointer = 1;
                objects[0] = this.input;
                return 0;
            }
            case 27: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 105;
                return 0;
            }
            case 28: {
                // Pushes a copy of the top int reduced modulo 128 and keeps the original below it:
                // 200 becomes 200, 72.
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = ints[sp - 1];
                this.stackPointer = sp + 2;
                ints[sp + 1] = 128;
                this.stackPointer = sp + 1;
                ints[sp] = ints[sp] % ints[sp + 1];
                return 0;
            }
            case 29: {
                // Replaces the top int with its remainder modulo 2: 7 becomes 1, and -7 becomes
                // -1, because % keeps the dividend's sign.
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 2;
                this.stackPointer = sp;
                ints[sp - 1] = ints[sp - 1] % ints[sp];
                return 0;
            }
            case 30: {
                // Pushes a null object, which only raises the pointer; the int slot at that index
                // keeps its old value.
                Object[] objects = this.objectStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                objects[sp] = null;
                return 0;
            }
            case 31: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 1;
                return 0;
            }
            case 32: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 0;
                return 0;
            }
            case 33: {
                // Reduces the top int modulo 2, then pops it and clears its object slot. The net
                // effect is a pop of one entry, with the remainder left above the pointer.
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 2;
                this.stackPointer = sp;
                ints[sp - 1] = ints[sp - 1] % ints[sp];
                this.stackPointer = sp - 1;
                this.objectStack[sp - 1] = null;
                return 0;
            }
            case 34:
                // Peeks rather than pops: condition takes the top int and the pointer stays where
                // it was.
                this.condition = this.intStack[this.stackPointer - 1];
                return 0;
            case 35: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 65;
                return 0;
            }
            case 36: {
                // Adds the top two ints, duplicates the sum and pushes 128 above it, raising the
                // pointer by one: 3, 4 becomes 7, 7, 128.
                int sp = this.stackPointer;
                this.stackPointer = sp - 1;
                int[] ints = this.intStack;
                ints[sp - 2] = ints[sp - 2] + ints[sp - 1];
                this.stackPointer = sp;
                ints[sp - 1] = ints[sp - 2];
                this.stackPointer = sp + 1;
                ints[sp] = 128;
                return 0;
            }
            case 37: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 79;
                return 0;
            }
            case 38: {
                // Same as opcode 36 without the final push: a, b becomes a+b, a+b, and the depth
                // is unchanged.
                int sp = this.stackPointer;
                this.stackPointer = sp - 1;
                int[] ints = this.intStack;
                ints[sp - 2] = ints[sp - 2] + ints[sp - 1];
                this.stackPointer = sp;
                ints[sp - 1] = ints[sp - 2];
                return 0;
            }
            case 39: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 61;
                return 0;
            }
            case 40: {
                // Adds 67 to the top int in place, leaving the depth unchanged.
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 67;
                this.stackPointer = sp;
                ints[sp - 1] = ints[sp - 1] + ints[sp];
                return 0;
            }
            case 41: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 40;
                return 0;
            }
            case 42: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 33;
                return 0;
            }
            case 43: {
                // Takes the remainder of the top two ints, then pops that result and clears its
                // object slot, so the depth drops by two.
                int sp = this.stackPointer - 1;
                this.stackPointer = sp;
                int[] ints = this.intStack;
                ints[sp - 1] = ints[sp - 1] % ints[sp];
                this.stackPointer = sp - 1;
                this.objectStack[sp - 1] = null;
                return 0;
            }
            case 44: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 9;
                return 0;
            }
            case 45: {
                // Pushes 54, then 0, as two separate ints.
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 54;
                this.stackPointer = sp + 2;
                ints[sp + 1] = 0;
                return 0;
            }
            case 46: {
                // Integer division truncating toward zero; Integer.MIN_VALUE / -1 wraps back to
                // Integer.MIN_VALUE instead of throwing.
                int sp = this.stackPointer - 1;
                this.stackPointer = sp;
                int[] ints = this.intStack;
                ints[sp - 1] = ints[sp - 1] / ints[sp];
                return 0;
            }
            case 47: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 89;
                return 0;
            }
            case 48: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 25;
                return 0;
            }
            case 49: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 22;
                return 0;
            }
            case 50: {
                // Arithmetic right shift by the popped count. Java uses only the low five bits of
                // the count, so a shift by 33 acts as a shift by 1, and negative values stay
                // negative: -16 >> 2 gives -4.
                int sp = this.stackPointer - 1;
                this.stackPointer = sp;
                int[] ints = this.intStack;
                ints[sp - 1] = ints[sp - 1] >> ints[sp];
                return 0;
            }
            case 51: {
                // Subtracts the top int from the one below: with a, b on the stack, the result is
                // a - b.
                int sp = this.stackPointer - 1;
                this.stackPointer = sp;
                int[] ints = this.intStack;
                ints[sp - 1] = ints[sp - 1] - ints[sp];
                return 0;
            }
            case 52: {
                // Shifts the top int right by 8 in place: 1000 becomes 3.
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 8;
                this.stackPointer = sp;
                ints[sp - 1] = ints[sp - 1] >> ints[sp];
                return 0;
            }
            case 53: {
                // Narrows the top int to a signed byte and widens it back, keeping the low eight
                // bits with their sign: 200 becomes -56 and 300 becomes 44.
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                ints[sp - 1] = (byte) ints[sp - 1];
                return 0;
            }
            case 54: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 12;
                return 0;
            }
            case 55: {
                // Pushes two zero ints, raising the pointer by two.
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 0;
                this.stackPointer = sp + 2;
                ints[sp + 1] = 0;
                return 0;
            }
            case 56: {
                // Subtracts the top int from the one below and writes 110 into the slot just
                // freed, so the depth is unchanged: a, b becomes a - b, 110.
                int sp = this.stackPointer;
                this.stackPointer = sp - 1;
                int[] ints = this.intStack;
                ints[sp - 2] = ints[sp - 2] - ints[sp - 1];
                this.stackPointer = sp;
                ints[sp - 1] = 110;
                return 0;
            }
            case 57: {
                // Subtracts, then narrows the difference to a signed byte: 10, 20 gives -10, and
                // 0, 200 gives -200, which narrows to 56.
                int sp = this.stackPointer - 1;
                this.stackPointer = sp;
                int[] ints = this.intStack;
                ints[sp - 1] = ints[sp - 1] - ints[sp];
                ints[sp - 1] = (byte) ints[sp - 1];
                return 0;
            }
            case 58: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 14;
                return 0;
            }
            case 59: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 16;
                return 0;
            }
            case 60: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                // Pushes 14, then 0, as two separate ints.
                this.stackPointer = sp + 1;
                ints[sp] = 14;
                this.stackPointer = sp + 2;
                ints[sp + 1] = 0;
                return 0;
            }
            case 61: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 18;
                return 0;
            }
            case 62: {
                // Pushes doubleOperand onto the double stack at the shared pointer; the int and
                // object slots at that index are left as they were.
                double[] doubles = this.doubleStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                doubles[sp] = this.doubleOperand;
                return 0;
            }
            case 63: {
                double[] doubles = this.doubleStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                doubles[sp] = 0.0d;
                return 0;
            }
            case 64: {
                // Compares the top two doubles, pops one entry and writes -1, 0 or 1 into the int
                // slot of the lower one: 2.5, 1.0 gives 1. If either value is NaN, both tests fail
                // and the result is -1.
                int sp = this.stackPointer - 1;
                this.stackPointer = sp;
                int[] ints = this.intStack;
                double[] doubles = this.doubleStack;
                double left = doubles[sp - 1];
                double right = doubles[sp];
                ints[sp - 1] = left > right ? 1 : left == right ? 0 : -1;
                return 0;
            }
            case 65: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 41;
                return 0;
            }
            case 66: {
                // Adds 15 to the top int in place.
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 15;
                this.stackPointer = sp;
                ints[sp - 1] = ints[sp - 1] + ints[sp];
                return 0;
            }
            case 67: {
                Object[] objects = this.objectStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                objects[sp] = null;
                int[] ints = this.intStack;
                Object value = objects[sp];
                objects[sp] = null;
                ints[sp] = ((int[]) value).length;
                this.stackPointer = sp;
                objects[sp] = null;
                return 0;
            }
            case 68: {
                // Adds 95 to the top int in place.
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 95;
                this.stackPointer = sp;
                ints[sp - 1] = ints[sp - 1] + ints[sp];
                return 0;
            }
            case 69: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 17;
                this.stackPointer = sp + 2;
                ints[sp + 1] = 0;
                this.stackPointer = sp + 1;
                ints[sp] = ints[sp] / ints[sp + 1];
                return 0;
            }
            case 70: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 55;
                return 0;
            }
            case 71: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 47;
                return 0;
            }
            case 72: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 84;
                return 0;
            }
            case 73: {
                // Adds 9 to the top int in place.
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 9;
                this.stackPointer = sp;
                ints[sp - 1] = ints[sp - 1] + ints[sp];
                return 0;
            }
            case 74: {
                // Pushes 23, then 0, as two separate ints.
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 23;
                this.stackPointer = sp + 2;
                ints[sp + 1] = 0;
                return 0;
            }
            case 75: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 38;
                return 0;
            }
            case 76: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 62;
                return 0;
            }
            case 77: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 91;
                this.stackPointer = sp;
                ints[sp - 1] = ints[sp - 1] + ints[sp];
                return 0;
            }
            case 78: {
                // Adds 73 to the top int and duplicates the sum, as opcode 10 does with 87.
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 73;
                this.stackPointer = sp;
                ints[sp - 1] = ints[sp - 1] + ints[sp];
                this.stackPointer = sp + 1;
                ints[sp] = ints[sp - 1];
                return 0;
            }
            case 79: {
                // Pushes 2 and 2 and leaves both on the stack, unlike opcode 5, which reduces them
                // to one value.
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 2;
                this.stackPointer = sp + 2;
                ints[sp + 1] = 2;
                return 0;
            }
            case 80: {
                // Adds 75 to the top int and duplicates the sum.
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 75;
                this.stackPointer = sp;
                ints[sp - 1] = ints[sp - 1] + ints[sp];
                this.stackPointer = sp + 1;
                ints[sp] = ints[sp - 1];
                return 0;
            }
            case 81: {
                // Adds 79 to the top int in place, without duplicating.
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 79;
                this.stackPointer = sp;
                ints[sp - 1] = ints[sp - 1] + ints[sp];
                return 0;
            }
            case 82: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 27;
                return 0;
            }
            case 83: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 101;
                this.stackPointer = sp;
                ints[sp - 1] = ints[sp - 1] + ints[sp];
                return 0;
            }
            case 84: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 99;
                return 0;
            }
            case 85: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 96;
                return 0;
            }
            case 86: {
                // Copies constructor object slot 8 onto the stack; opcodes 87, 88 and 89 do the
                // same for slots 9, 11 and 12.
                Object[] objects = this.objectStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                objects[sp] = objects[8];
                return 0;
            }
            case 87: {
                Object[] objects = this.objectStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                objects[sp] = objects[9];
                return 0;
            }
            case 88: {
                Object[] objects = this.objectStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                objects[sp] = objects[11];
                return 0;
            }
            case 89: {
                Object[] objects = this.objectStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                objects[sp] = objects[12];
                return 0;
            }
            case 90: {
                // Pushes object slots 8 and 9, then int slot 10, raising the pointer by three. The
                // int goes into the int array at the third new index, and the object slot at that
                // index is left as it was.
                Object[] objects = this.objectStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                objects[sp] = objects[8];
                this.stackPointer = sp + 2;
                objects[sp + 1] = objects[9];
                int[] ints = this.intStack;
                this.stackPointer = sp + 3;
                ints[sp + 2] = ints[10];
                return 0;
            }
            case 91: {
                // Pushes object slots 11 and 12 in that order, so slot 12 ends up on top.
                Object[] objects = this.objectStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                objects[sp] = objects[11];
                this.stackPointer = sp + 2;
                objects[sp + 1] = objects[12];
                return 0;
            }
            case 92: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 35;
                return 0;
            }
            case 93: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 93;
                this.stackPointer = sp + 2;
                ints[sp + 1] = 0;
                this.stackPointer = sp + 1;
                ints[sp] = ints[sp] / ints[sp + 1];
                return 0;
            }
            case 94: {
                // Pushes int slot 13 and then the mask 1. If opcode 95 runs next, the result is
                // slot 13's lowest bit: 6 gives 0 and 7 gives 1.
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = ints[13];
                this.stackPointer = sp + 2;
                ints[sp + 1] = 1;
                return 0;
            }
            case 95: {
                // Pops the top int and ANDs it into the one below.
                int sp = this.stackPointer - 1;
                this.stackPointer = sp;
                int[] ints = this.intStack;
                ints[sp - 1] = ints[sp - 1] & ints[sp];
                return 0;
            }
            case 96: {
                // Pops the top object into constructor slot 8, replacing what was there; opcodes
                // 98, 103 and 105 do the same for slots 9, 11 and 12.
                int sp = this.stackPointer - 1;
                this.stackPointer = sp;
                Object[] objects = this.objectStack;
                Object value = objects[sp];
                objects[sp] = null;
                objects[8] = value;
                return 0;
            }
            case 97: {
                // Pushes int slot 13 masked with 2 in one step. The result is 2 or 0, not 1 or 0:
                // 6 gives 2 and 5 gives 0.
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = ints[13];
                this.stackPointer = sp + 2;
                ints[sp + 1] = 2;
                this.stackPointer = sp + 1;
                ints[sp] = ints[sp] & ints[sp + 1];
                return 0;
            }
            case 98: {
                int sp = this.stackPointer - 1;
                this.stackPointer = sp;
                Object[] objects = this.objectStack;
                Object value = objects[sp];
                objects[sp] = null;
                objects[9] = value;
                return 0;
            }
            case 99: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                // Pushes int slot 13 and then the mask 4, leaving both on the stack for a later
                // AND.
                ints[sp] = ints[13];
                this.stackPointer = sp + 2;
                ints[sp + 1] = 4;
                return 0;
            }
            case 100: {
                int[] ints = this.intStack;
                // Pops an int into int slot 10, the slot that opcodes 90 and 107 copy out.
                int sp = this.stackPointer - 1;
                this.stackPointer = sp;
                ints[10] = ints[sp];
                return 0;
            }
            case 101: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = ints[13];
                return 0;
            }
            case 102: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 8;
                return 0;
            }
            case 103: {
                int sp = this.stackPointer - 1;
                this.stackPointer = sp;
                Object[] objects = this.objectStack;
                Object value = objects[sp];
                objects[sp] = null;
                objects[11] = value;
                return 0;
            }
            case 104: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                // Pushes int slot 13 and then the mask 16, leaving both on the stack.
                ints[sp] = ints[13];
                this.stackPointer = sp + 2;
                ints[sp + 1] = 16;
                return 0;
            }
            case 105: {
                int sp = this.stackPointer - 1;
                this.stackPointer = sp;
                Object[] objects = this.objectStack;
                Object value = objects[sp];
                objects[sp] = null;
                objects[12] = value;
                return 0;
            }
            case 106: {
                // Pushes object slots 8 and 9, as opcode 90 does but without the int from slot 10.
                Object[] objects = this.objectStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                objects[sp] = objects[8];
                this.stackPointer = sp + 2;
                objects[sp + 1] = objects[9];
                return 0;
            }
            case 107: {
                // Pushes int slot 10, then object slot 11 at the next index, so the two values sit
                // at adjacent indexes in different arrays.
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = ints[10];
                Object[] objects = this.objectStack;
                this.stackPointer = sp + 2;
                objects[sp + 1] = objects[11];
                return 0;
            }
            case 108: {
                // Adds 111 to the top int and duplicates the sum.
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 111;
                this.stackPointer = sp;
                ints[sp - 1] = ints[sp - 1] + ints[sp];
                this.stackPointer = sp + 1;
                ints[sp] = ints[sp - 1];
                return 0;
            }
            case 109: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 29;
                return 0;
            }
            case 110: {
                // Pushes 4 and 5 and shifts; 4 >> 5 gives 0, so the net effect is a push of 0.
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 4;
                this.stackPointer = sp + 2;
                ints[sp + 1] = 5;
                this.stackPointer = sp + 1;
                ints[sp] = ints[sp] >> ints[sp + 1];
                return 0;
            }
            case 111: {
                int[] ints = this.intStack;
                // Adds 85 to the top int and duplicates the sum.
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 85;
                this.stackPointer = sp;
                ints[sp - 1] = ints[sp - 1] + ints[sp];
                this.stackPointer = sp + 1;
                ints[sp] = ints[sp - 1];
                return 0;
            }
            case 112: {
                Object[] objects = this.objectStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                objects[sp] = null;
                int[] ints = this.intStack;
                Object value = objects[sp];
                objects[sp] = null;
                ints[sp] = ((int[]) value).length;
                return 0;
            }
            case 113: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 89;
                this.stackPointer = sp;
                ints[sp - 1] = ints[sp - 1] + ints[sp];
                return 0;
            }
            case 114: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 86;
                return 0;
            }
            case 115: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 31;
                return 0;
            }
            case 116: {
                // Pops the top int and multiplies it into the one below; overflow wraps silently
                // in int arithmetic.
                int sp = this.stackPointer - 1;
                this.stackPointer = sp;
                int[] ints = this.intStack;
                ints[sp - 1] = ints[sp - 1] * ints[sp];
                return 0;
            }
            case 117: {
                // Multiplies the top int by 31 in place: 7 becomes 217.
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 31;
                this.stackPointer = sp;
                ints[sp - 1] = ints[sp - 1] * ints[sp];
                return 0;
            }
            case 118: {
                // Adds the top two ints, then multiplies the sum by 31 using the freed slot for
                // the constant, popping one entry overall: 2, 5 gives 217.
                int sp = this.stackPointer;
                this.stackPointer = sp - 1;
                int[] ints = this.intStack;
                ints[sp - 2] = ints[sp - 2] + ints[sp - 1];
                this.stackPointer = sp;
                ints[sp - 1] = 31;
                this.stackPointer = sp - 1;
                ints[sp - 2] = ints[sp - 2] * ints[sp - 1];
                return 0;
            }
            case 119: {
                // Adds 57 to the top int and duplicates the sum.
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 57;
                this.stackPointer = sp;
                ints[sp - 1] = ints[sp - 1] + ints[sp];
                this.stackPointer = sp + 1;
                ints[sp] = ints[sp - 1];
                return 0;
            }
            case 120: {
                // Adds 77 to the top int and duplicates the sum.
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 77;
                this.stackPointer = sp;
                ints[sp - 1] = ints[sp - 1] + ints[sp];
                this.stackPointer = sp + 1;
                ints[sp] = ints[sp - 1];
                return 0;
            }
            case 121: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 51;
                return 0;
            }
            case 122: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 0;
                this.stackPointer = sp;
                ints[sp - 1] = ints[sp - 1] / ints[sp];
                this.stackPointer = sp - 1;
                this.objectStack[sp - 1] = null;
                return 0;
            }
            case 123: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 83;
                return 0;
            }
            case 124: {
                // Pushes object slots 7 and 8 in that order, ready for a comparison such as opcode
                // 125.
                Object[] objects = this.objectStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                objects[sp] = objects[7];
                this.stackPointer = sp + 2;
                objects[sp + 1] = objects[8];
                return 0;
            }
            case 125: {
                // Pops two objects and sets condition to 1 only when both are the same reference.
                // It compares with ==, not equals, so two equal but distinct strings give 0; both
                // slots are nulled.
                int sp = this.stackPointer;
                this.stackPointer = sp - 2;
                Object[] objects = this.objectStack;
                Object first = objects[sp - 2];
                objects[sp - 2] = null;
                Object second = objects[sp - 1];
                objects[sp - 1] = null;
                this.condition = first == second ? 1 : 0;
                return 0;
            }
            case 126: {
                // Moves the top object into constructor slot 8 and puts slot 7's object in its
                // place, leaving the depth unchanged. With X on top, slot 8 becomes X and the top
                // becomes slot 7's value.
                int sp = this.stackPointer;
                this.stackPointer = sp - 1;
                Object[] objects = this.objectStack;
                Object value = objects[sp - 1];
                objects[sp - 1] = null;
                objects[8] = value;
                this.stackPointer = sp;
                objects[sp - 1] = objects[7];
                return 0;
            }
            case 127: {
                // Pops two ints and sets condition to 0 when they are equal and 1 when they
                // differ, the reverse sense of opcode 125. The int slots are not cleared.
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp - 2;
                this.condition = ints[sp - 2] == ints[sp - 1] ? 0 : 1;
                return 0;
            }
            case 128: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 45;
                return 0;
            }
            case 129: {
                // Adds 113 to the top int and duplicates the sum.
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 113;
                this.stackPointer = sp;
                ints[sp - 1] = ints[sp - 1] + ints[sp];
                this.stackPointer = sp + 1;
                ints[sp] = ints[sp - 1];
                return 0;
            }
            case 130: {
                // Adds 31 to the top int and duplicates the sum.
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 31;
                this.stackPointer = sp;
                ints[sp - 1] = ints[sp - 1] + ints[sp];
                this.stackPointer = sp + 1;
                ints[sp] = ints[sp - 1];
                return 0;
            }
            case 131: {
                // Adds 63 to the top int and duplicates the sum.
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 63;
                this.stackPointer = sp;
                ints[sp - 1] = ints[sp - 1] + ints[sp];
                this.stackPointer = sp + 1;
                ints[sp] = ints[sp - 1];
                return 0;
            }
            case 132: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 56;
                return 0;
            }
            case 133: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 52;
                return 0;
            }
            case 134: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 78;
                return 0;
            }
            case 135: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 26;
                return 0;
            }
            case 136: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 80;
                return 0;
            }
            // Any opcode not listed comes back unchanged, which tells the caller that nothing was
            // done.
            default:
                return opcode;
        }
    }
}
