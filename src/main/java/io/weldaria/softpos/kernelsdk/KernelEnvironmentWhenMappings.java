/*
 * Implements a small interpreter over five parallel typed arrays of eleven entries that share one
 * stack pointer. Callers set an operand field, call execute with an opcode, then read the matching
 * result field. Constructors seed slots 5 through 10 as locals: objects in 5–8 and 10, an int in
 * 9. The operand stack grows upward from index 0, and opcodes copy values between those locals and
 * the stack. A typical run pushes constants or locals, applies arithmetic or bitwise steps that
 * pop the right-hand value into the left, then pops or peeks a result; cursor reads need opcode 1
 * first.
 */
package io.weldaria.softpos.kernelsdk;

/* Small stack machine: each opcode passed to execute() performs one push, pop or arithmetic step. */
public class KernelEnvironmentWhenMappings {
    /**
     * The typed arrays are all indexed by the one stackTop, so an entry's type depends only on
     * which opcode wrote it. With eleven entries, pushing more than five values overwrites the
     * local at slot 5, and index 11 throws ArrayIndexOutOfBoundsException.
     */
    private final double[] doubleStack = new double[11];
    public double doubleOperand;
    public double doubleResult;
    private final float[] floatStack = new float[11];
    public float floatOperand;
    public float floatResult;
    private final int[] intStack = new int[11];
    /**
     * Read by opcode 9 as the value to push and by opcode 1 as the number of entries to drop.
     */
    public int intOperand;
    /**
     * Receives popped or peeked ints (opcodes 12, 23, 86) and the 0/1 outcomes of tests 15, 22 and
     * 91.
     */
    public int intResult;
    private final long[] longStack = new long[11];
    public long longOperand;
    public long longResult;
    private final Object[] objectStack = new Object[11];
    /**
     * Read by opcode 3 as the object to push and by opcode 26 as the new sole stack entry.
     */
    public Object objectOperand;
    /**
     * Set by opcode 2 from the read cursor and by opcode 8 from the top slot.
     */
    public Object objectResult;
    /**
     * Cursor for reading entries upward from the point opcode 1 leaves it at. Constructors set it
     * to -1, so a read by opcode 2, 12 or 75 before any opcode 1 indexes -1 and throws
     * ArrayIndexOutOfBoundsException.
     */
    private int readIndex;
    /**
     * Index of the next free entry, shared by every typed array; a push writes here and then
     * increments.
     */
    private int stackTop;

    /* Returns 0 for a handled opcode, otherwise the opcode itself. */
    public int execute(int i) {
        // The 1 that tests 15, 22 and 91 write into intResult when their condition holds.
        int trueValue = 1;
        switch (i) {
            case 1:
                // Drops intOperand entries and points the read cursor at the new top, so later
                // reads walk the dropped entries in push order. Example: depth 3 with intOperand 2
                // gives stackTop 1 and readIndex 1; opcode 12 then reads ints[1], then ints[2].
                this.readIndex = this.stackTop -= intOperand;
                return 0;
            case 2:
                {
                    // Reads the object at the cursor, nulls that slot so the array does not keep
                    // the reference, and advances the cursor by one.
                    Object[] objects = this.objectStack;
                    int index = this.readIndex;
                    this.readIndex = index + 1;
                    Object value = objects[index];
                    objects[index] = null;
                    objectResult = value;
                    return 0;
                }
            case 3:
                // Pushes objectOperand onto the object stack.
                this.objectStack[this.stackTop++] = objectOperand;
                return 0;
            case 4:
                {
                    Object[] objects = this.objectStack;
                    // Pushes the local in slot 5 without removing it from slot 5.
                    objects[this.stackTop++] = objects[5];
                    return 0;
                }
            case 5:
                {
                    // Pushes 2 and 2, then replaces them with 2 % 2 = 0, leaving a net push of one
                    // zero entry.
                    int[] ints = this.intStack;
                    int top = this.stackTop;
                    int next = this.stackTop = top + 1;
                    ints[top] = 2;
                    this.stackTop = top + 2;
                    ints[next] = 2;
                    int second = this.stackTop = top + 1;
                    ints[top] %= ints[second];
                    return 0;
                }
            case 6:
                {
                    // Pops one entry, nulling the object slot; since the index is shared, this
                    // also drops an int entry.
                    int index = --this.stackTop;
                    this.objectStack[index] = null;
                    return 0;
                }
            // No effect; the break leads to the final return 0.
            case 7:
                break;
            case 8:
                {
                    // Hands the top object to objectResult and nulls its slot, but leaves stackTop
                    // unchanged, so the slot stays counted and now holds null.
                    Object[] objects = this.objectStack;
                    int top = this.stackTop;
                    Object value = objects[top - 1];
                    objects[top - 1] = null;
                    objectResult = value;
                    break;
                }
            case 9:
                // Pushes intOperand.
                this.intStack[this.stackTop++] = intOperand;
                return 0;
            case 10:
                {
                    // Adds 45 to the top int in place: it pushes 45 and pops it back into the sum,
                    // so depth is unchanged.
                    int[] ints = this.intStack;
                    int top = this.stackTop;
                    this.stackTop = top + 1;
                    ints[top] = 45;
                    this.stackTop = top;
                    ints[top - 1] = ints[top - 1] + ints[top];
                    return 0;
                }
            case 11:
                {
                    // Duplicates the top int.
                    int[] ints = this.intStack;
                    int top = this.stackTop;
                    this.stackTop = top + 1;
                    ints[top] = ints[top - 1];
                    return 0;
                }
            case 12:
                // Reads the int at the cursor set by opcode 1 and advances the cursor.
                intResult = this.intStack[this.readIndex++];
                return 0;
            case 13:
                {
                    // Replaces the top int with its remainder by 128. Java's % keeps the
                    // dividend's sign, so 300 gives 44 but -130 gives -2.
                    int[] ints = this.intStack;
                    int top = this.stackTop;
                    this.stackTop = top + 1;
                    ints[top] = 128;
                    this.stackTop = top;
                    ints[top - 1] = ints[top - 1] % ints[top];
                    return 0;
                }
            case 14:
                // Pushes a fixed constant; the one-line cases below follow the same pattern with
                // other constants.
                this.intStack[this.stackTop++] = 2;
                return 0;
            case 15:
                {
                    // Pops an int and sets intResult to 1 if it was zero, otherwise 0.
                    int index = --this.stackTop;
                    intResult = this.intStack[index] != 0 ? 0 : trueValue;
                    return 0;
                }
            case 16:
                {
                    // Pops the top int and stores below % top in the entry beneath. Example: [17,
                    // 5] becomes [2]; a zero divisor throws ArithmeticException.
                    int top = this.stackTop;
                    int next = this.stackTop = top - 1;
                    int[] ints = this.intStack;
                    ints[top - 2] = ints[top - 2] % ints[next];
                    return 0;
                }
            case 17:
                this.intStack[this.stackTop++] = 12;
                return 0;
            case 18:
                {
                    int[] ints = this.intStack;
                    int top = this.stackTop;
                    this.stackTop = top + 1;
                    ints[top] = 0;
                    this.stackTop = top;
                    ints[top - 1] = ints[top - 1] / ints[top];
                    int index = this.stackTop = top - 1;
                    this.objectStack[index] = null;
                    return 0;
                }
            case 19:
                this.intStack[this.stackTop++] = 125;
                return 0;
            case 20:
                {
                    // Pops the top int and adds it into the entry beneath, e.g. [3, 4] becomes
                    // [7].
                    int top = this.stackTop;
                    int next = this.stackTop = top - 1;
                    int[] ints = this.intStack;
                    ints[top - 2] = ints[top - 2] + ints[next];
                    return 0;
                }
            case 21:
                this.intStack[this.stackTop++] = 128;
                return 0;
            case 22:
                {
                    // Pops an int and sets intResult to 1 if it was nonzero, otherwise 0.
                    int index = --this.stackTop;
                    intResult = this.intStack[index] == 0 ? 0 : trueValue;
                    return 0;
                }
            case 23:
                // Pops the top int into intResult.
                intResult = this.intStack[--this.stackTop];
                return 0;
            case 24:
                this.intStack[this.stackTop++] = 47;
                return 0;
            case 25:
                this.intStack[this.stackTop++] = 67;
                return 0;
            case 26:
                {
                    // Nulls every object entry below stackTop, then makes objectOperand the only
                    // entry. Slots at or above the old stackTop, including locals 5–10 when the
                    // stack was shallower, are not cleared.
                    for (int index = this.stackTop - 1; index >= 0; index--) {
                        this.objectStack[index] = null;
                    }
                    Object[] objects = this.objectStack;
                    this.stackTop = 1;
                    objects[0] = objectOperand;
                    return 0;
                }
            case 27:
                this.intStack[this.stackTop++] = 41;
                return 0;
            case 28:
                {
                    // Pops and adds into the entry beneath, copies the sum back on top, then
                    // pushes 128. Example: [3, 4] becomes [7, 7, 128], with stackTop up by one.
                    int top = this.stackTop;
                    int index = top - 1;
                    this.stackTop = index;
                    int[] ints = this.intStack;
                    ints[top - 2] = ints[top - 2] + ints[index];
                    this.stackTop = top;
                    ints[index] = ints[top - 2];
                    this.stackTop = top + 1;
                    ints[top] = 128;
                    return 0;
                }
            case 29:
                // Pushes a null object entry.
                this.objectStack[this.stackTop++] = null;
                return 0;
            case 30:
                this.intStack[this.stackTop++] = 80;
                return 0;
            case 31:
                this.intStack[this.stackTop++] = 79;
                return 0;
            case 32:
                this.intStack[this.stackTop++] = 19;
                return 0;
            case 33:
                {
                    int[] ints = this.intStack;
                    int top = this.stackTop;
                    int next = this.stackTop = top + 1;
                    ints[top] = 14;
                    this.stackTop = top + 2;
                    ints[next] = 0;
                    int second = this.stackTop = top + 1;
                    ints[top] /= ints[second];
                    return 0;
                }
            case 34:
                this.intStack[this.stackTop++] = 34;
                return 0;
            case 35:
                this.intStack[this.stackTop++] = 98;
                return 0;
            case 36:
                {
                    // Pushes 2 and then 2, raising the depth by two.
                    int[] ints = this.intStack;
                    int top = this.stackTop;
                    int next = this.stackTop = top + 1;
                    ints[top] = 2;
                    this.stackTop = top + 2;
                    ints[next] = 2;
                    return 0;
                }
            case 37:
                this.intStack[this.stackTop++] = 83;
                return 0;
            case 38:
                this.intStack[this.stackTop++] = 69;
                return 0;
            case 39:
                this.intStack[this.stackTop++] = 0;
                return 0;
            case 40:
                {
                    // Stores below % top in slot top-2, then drops stackTop to top-2 and nulls
                    // that object slot. The net pop is two entries, and the remainder sits just
                    // above the new top.
                    int top = this.stackTop;
                    int next = this.stackTop = top - 1;
                    int[] ints = this.intStack;
                    ints[top - 2] = ints[top - 2] % ints[next];
                    int index = this.stackTop = top - 2;
                    this.objectStack[index] = null;
                    return 0;
                }
            case 41:
                {
                    // Adds 125 to the top int in place.
                    int[] ints = this.intStack;
                    int top = this.stackTop;
                    this.stackTop = top + 1;
                    ints[top] = 125;
                    this.stackTop = top;
                    ints[top - 1] = ints[top - 1] + ints[top];
                    return 0;
                }
            case 42:
                {
                    // Duplicates the top int and pushes 128 above it, giving a divisor ready for a
                    // binary remainder such as opcode 16.
                    int[] ints = this.intStack;
                    int top = this.stackTop;
                    int next = this.stackTop = top + 1;
                    ints[top] = ints[top - 1];
                    this.stackTop = top + 2;
                    ints[next] = 128;
                    return 0;
                }
            case 43:
                this.intStack[this.stackTop++] = 88;
                return 0;
            case 44:
                this.intStack[this.stackTop++] = 18;
                return 0;
            case 45:
                {
                    // Replaces the top int with its remainder by 2, then drops stackTop by one and
                    // nulls that object slot. The remainder is left just above the new top.
                    int[] ints = this.intStack;
                    int top = this.stackTop;
                    this.stackTop = top + 1;
                    ints[top] = 2;
                    this.stackTop = top;
                    ints[top - 1] = ints[top - 1] % ints[top];
                    int index = this.stackTop = top - 1;
                    this.objectStack[index] = null;
                    return 0;
                }
            case 46:
                this.intStack[this.stackTop++] = 17;
                return 0;
            case 47:
                {
                    // Pushes a copy of the top int reduced modulo 128 while keeping the original.
                    // Example: [300] becomes [300, 44].
                    int[] ints = this.intStack;
                    int top = this.stackTop;
                    int next = this.stackTop = top + 1;
                    ints[top] = ints[top - 1];
                    this.stackTop = top + 2;
                    ints[next] = 128;
                    int second = this.stackTop = top + 1;
                    ints[top] %= ints[second];
                    return 0;
                }
            case 48:
                {
                    // Replaces the top int with its remainder by 2; odd negatives give -1, e.g. -3
                    // % 2 = -1.
                    int[] ints = this.intStack;
                    int top = this.stackTop;
                    this.stackTop = top + 1;
                    ints[top] = 2;
                    this.stackTop = top;
                    ints[top - 1] = ints[top - 1] % ints[top];
                    return 0;
                }
            case 49:
                {
                    // Pushes 60 and then 0, raising the depth by two.
                    int[] ints = this.intStack;
                    int top = this.stackTop;
                    int next = this.stackTop = top + 1;
                    ints[top] = 60;
                    this.stackTop = top + 2;
                    ints[next] = 0;
                    return 0;
                }
            case 50:
                {
                    // Divides the entry beneath by the top int (Java integer division truncates
                    // toward zero), then drops stackTop to top-2 and nulls that object slot, for a
                    // net pop of two.
                    int top = this.stackTop;
                    int next = this.stackTop = top - 1;
                    int[] ints = this.intStack;
                    ints[top - 2] = ints[top - 2] / ints[next];
                    int index = this.stackTop = top - 2;
                    this.objectStack[index] = null;
                    return 0;
                }
            case 51:
                this.intStack[this.stackTop++] = 86;
                return 0;
            case 52:
                this.intStack[this.stackTop++] = 28;
                return 0;
            case 53:
                {
                    // The next three cases push the local in slot 6, 7 or 8 without removing it.
                    Object[] objects = this.objectStack;
                    objects[this.stackTop++] = objects[6];
                    return 0;
                }
            case 54:
                {
                    Object[] objects = this.objectStack;
                    objects[this.stackTop++] = objects[7];
                    return 0;
                }
            case 55:
                {
                    Object[] objects = this.objectStack;
                    objects[this.stackTop++] = objects[8];
                    return 0;
                }
            case 56:
                {
                    // Pushes locals 6 and 7, in that order.
                    Object[] objects = this.objectStack;
                    int top = this.stackTop;
                    int next = this.stackTop = top + 1;
                    objects[top] = objects[6];
                    this.stackTop = top + 2;
                    objects[next] = objects[7];
                    return 0;
                }
            case 57:
                {
                    // Adds 3 to the top int and then duplicates it, e.g. [5] becomes [8, 8].
                    int[] ints = this.intStack;
                    int top = this.stackTop;
                    this.stackTop = top + 1;
                    ints[top] = 3;
                    this.stackTop = top;
                    ints[top - 1] = ints[top - 1] + ints[top];
                    this.stackTop = top + 1;
                    ints[top] = ints[top - 1];
                    return 0;
                }
            case 58:
                {
                    // Pushes the int local in slot 9 and then 1.
                    int[] ints = this.intStack;
                    int top = this.stackTop;
                    int next = this.stackTop = top + 1;
                    ints[top] = ints[9];
                    this.stackTop = top + 2;
                    ints[next] = 1;
                    return 0;
                }
            case 59:
                {
                    // Pops the top int and ANDs it into the entry beneath, e.g. [6, 3] becomes
                    // [2].
                    int top = this.stackTop;
                    int next = this.stackTop = top - 1;
                    int[] ints = this.intStack;
                    ints[top - 2] = ints[top - 2] & ints[next];
                    return 0;
                }
            case 60:
                {
                    // Pops the top object into local slot 6, nulling the vacated stack slot.
                    int index = this.stackTop - 1;
                    this.stackTop = index;
                    Object[] objects = this.objectStack;
                    Object value = objects[index];
                    objects[index] = null;
                    objects[6] = value;
                    return 0;
                }
            case 61:
                {
                    // Pushes the int local in slot 9.
                    int[] ints = this.intStack;
                    ints[this.stackTop++] = ints[9];
                    return 0;
                }
            case 62:
                {
                    // Masks the top int with 2 in place, e.g. 7 becomes 2.
                    int[] ints = this.intStack;
                    int top = this.stackTop;
                    this.stackTop = top + 1;
                    ints[top] = 2;
                    this.stackTop = top;
                    int below = ints[top - 1];
                    ints[top - 1] = ints[top] & below;
                    return 0;
                }
            case 63:
                {
                    // Pops the top object into local slot 7.
                    int index = this.stackTop - 1;
                    this.stackTop = index;
                    Object[] objects = this.objectStack;
                    Object value = objects[index];
                    objects[index] = null;
                    objects[7] = value;
                    return 0;
                }
            case 64:
                {
                    // Masks the top int with 4 in place, e.g. 7 becomes 4.
                    int[] ints = this.intStack;
                    int top = this.stackTop;
                    this.stackTop = top + 1;
                    ints[top] = 4;
                    this.stackTop = top;
                    int below = ints[top - 1];
                    ints[top - 1] = ints[top] & below;
                    return 0;
                }
            case 65:
                {
                    // Pops the top object into local slot 8.
                    int index = this.stackTop - 1;
                    this.stackTop = index;
                    Object[] objects = this.objectStack;
                    Object value = objects[index];
                    objects[index] = null;
                    objects[8] = value;
                    return 0;
                }
            case 66:
                {
                    // Pushes locals 5 and 6, in that order.
                    Object[] objects = this.objectStack;
                    int top = this.stackTop;
                    int next = this.stackTop = top + 1;
                    objects[top] = objects[5];
                    this.stackTop = top + 2;
                    objects[next] = objects[6];
                    return 0;
                }
            case 67:
                {
                    // Pushes locals 7 and 8, in that order.
                    Object[] objects = this.objectStack;
                    int top = this.stackTop;
                    int next = this.stackTop = top + 1;
                    objects[top] = objects[7];
                    this.stackTop = top + 2;
                    objects[next] = objects[8];
                    return 0;
                }
            case 68:
                {
                    // Adds 37 to the top int and duplicates the result.
                    int[] ints = this.intStack;
                    int top = this.stackTop;
                    this.stackTop = top + 1;
                    ints[top] = 37;
                    this.stackTop = top;
                    ints[top - 1] = ints[top - 1] + ints[top];
                    this.stackTop = top + 1;
                    ints[top] = ints[top - 1];
                    return 0;
                }
            case 69:
                {
                    // Writes ints[9] AND 0 into one new entry, so the net effect is pushing a
                    // single 0.
                    int[] ints = this.intStack;
                    int top = this.stackTop;
                    int next = this.stackTop = top + 1;
                    ints[top] = ints[9];
                    this.stackTop = top + 2;
                    ints[next] = 0;
                    int second = this.stackTop = top + 1;
                    ints[top] &= ints[second];
                    return 0;
                }
            case 70:
                this.intStack[this.stackTop++] = 35;
                return 0;
            case 71:
                this.intStack[this.stackTop++] = 0;
                return 0;
            case 72:
                this.intStack[this.stackTop++] = 1;
                return 0;
            case 73:
                this.intStack[this.stackTop++] = 48;
                return 0;
            case 74:
                {
                    // Writes 23 to the int array at the current top and 0L to the long array at
                    // the next index. The two pushed entries have different types but share the
                    // one stack pointer.
                    int[] ints = this.intStack;
                    int top = this.stackTop;
                    int next = this.stackTop = top + 1;
                    ints[top] = 23;
                    long[] longs = this.longStack;
                    this.stackTop = top + 2;
                    longs[next] = 0L;
                    return 0;
                }
            case 75:
                // Reads the long at the cursor set by opcode 1 and advances the cursor.
                longResult = this.longStack[this.readIndex++];
                return 0;
            case 76:
                {
                    // Pops the top int and subtracts it from the entry beneath, e.g. [10, 3]
                    // becomes [7].
                    int top = this.stackTop;
                    int next = this.stackTop = top - 1;
                    int[] ints = this.intStack;
                    ints[top - 2] = ints[top - 2] - ints[next];
                    return 0;
                }
            case 77:
                this.intStack[this.stackTop++] = 6;
                return 0;
            case 78:
                this.intStack[this.stackTop++] = 11;
                return 0;
            case 79:
                {
                    // Shifts the top int right by 16 with sign extension: 0x12345 becomes 0x1, and
                    // -65536 becomes -1.
                    int[] ints = this.intStack;
                    int top = this.stackTop;
                    this.stackTop = top + 1;
                    ints[top] = 16;
                    this.stackTop = top;
                    ints[top - 1] = ints[top - 1] >> ints[top];
                    return 0;
                }
            case 80:
                {
                    // Adds 13 to the top int in place.
                    int[] ints = this.intStack;
                    int top = this.stackTop;
                    this.stackTop = top + 1;
                    ints[top] = 13;
                    this.stackTop = top;
                    ints[top - 1] = ints[top - 1] + ints[top];
                    return 0;
                }
            case 81:
                {
                    int[] ints = this.intStack;
                    int top = this.stackTop;
                    int next = this.stackTop = top + 1;
                    ints[top] = 71;
                    this.stackTop = top + 2;
                    ints[next] = 0;
                    int second = this.stackTop = top + 1;
                    ints[top] /= ints[second];
                    return 0;
                }
            case 82:
                this.intStack[this.stackTop++] = 9;
                return 0;
            case 83:
                this.intStack[this.stackTop++] = 51;
                return 0;
            case 84:
                {
                    // Multiplies the top int by 31 in place (e.g. 2 becomes 62), then pushes local
                    // 5 above it.
                    int[] ints = this.intStack;
                    int top = this.stackTop;
                    this.stackTop = top + 1;
                    ints[top] = 31;
                    this.stackTop = top;
                    ints[top - 1] = ints[top - 1] * ints[top];
                    Object[] objects = this.objectStack;
                    this.stackTop = top + 1;
                    objects[top] = objects[5];
                    return 0;
                }
            case 85:
                {
                    // Pops and adds into the entry beneath, then multiplies that sum by 31,
                    // computing (a + b) * 31. Example: [2, 3] becomes [155], with the net depth
                    // down by one.
                    int top = this.stackTop;
                    int index = top - 1;
                    this.stackTop = index;
                    int[] ints = this.intStack;
                    ints[top - 2] = ints[top - 2] + ints[index];
                    this.stackTop = top;
                    ints[index] = 31;
                    int second = this.stackTop = top - 1;
                    ints[top - 2] = ints[top - 2] * ints[second];
                    return 0;
                }
            case 86:
                // Copies the top int into intResult without popping it.
                intResult = this.intStack[this.stackTop - 1];
                return 0;
            case 87:
                {
                    // Adds 123 to the top int in place.
                    int[] ints = this.intStack;
                    int top = this.stackTop;
                    this.stackTop = top + 1;
                    ints[top] = 123;
                    this.stackTop = top;
                    ints[top - 1] = ints[top - 1] + ints[top];
                    return 0;
                }
            case 88:
                {
                    // Adds 33 to the top int in place.
                    int[] ints = this.intStack;
                    int top = this.stackTop;
                    this.stackTop = top + 1;
                    ints[top] = 33;
                    this.stackTop = top;
                    ints[top - 1] = ints[top - 1] + ints[top];
                    return 0;
                }
            case 89:
                this.intStack[this.stackTop++] = 55;
                return 0;
            case 90:
                this.intStack[this.stackTop++] = 10;
                return 0;
            case 91:
                {
                    // Pops two objects and sets intResult to 1 only if both are the same reference
                    // (==, not equals). Two distinct but equal strings give 0.
                    int top = this.stackTop;
                    int index = top - 2;
                    this.stackTop = index;
                    Object[] objects = this.objectStack;
                    Object first = objects[index];
                    objects[index] = null;
                    Object second = objects[top - 1];
                    objects[top - 1] = null;
                    intResult = first != second ? 0 : trueValue;
                    return 0;
                }
            case 92:
                {
                    // Pops the top object into local 6 and pushes local 5 in its place, so the
                    // depth is unchanged.
                    int top = this.stackTop;
                    int index = top - 1;
                    this.stackTop = index;
                    Object[] objects = this.objectStack;
                    Object value = objects[index];
                    objects[index] = null;
                    objects[6] = value;
                    this.stackTop = top;
                    objects[index] = objects[5];
                    return 0;
                }
            case 93:
                {
                    // Adds 97 to the top int and duplicates the result.
                    int[] ints = this.intStack;
                    int top = this.stackTop;
                    this.stackTop = top + 1;
                    ints[top] = 97;
                    this.stackTop = top;
                    ints[top - 1] = ints[top - 1] + ints[top];
                    this.stackTop = top + 1;
                    ints[top] = ints[top - 1];
                    return 0;
                }
            case 94:
                {
                    // Pops and adds into the entry beneath, then copies the sum back on top. [3,
                    // 4] becomes [7, 7] with the depth unchanged.
                    int top = this.stackTop;
                    int index = top - 1;
                    this.stackTop = index;
                    int[] ints = this.intStack;
                    ints[top - 2] = ints[top - 2] + ints[index];
                    this.stackTop = top;
                    ints[index] = ints[top - 2];
                    return 0;
                }
            case 95:
                {
                    // Adds 19 to the top int and duplicates the result.
                    int[] ints = this.intStack;
                    int top = this.stackTop;
                    this.stackTop = top + 1;
                    ints[top] = 19;
                    this.stackTop = top;
                    ints[top - 1] = ints[top - 1] + ints[top];
                    this.stackTop = top + 1;
                    ints[top] = ints[top - 1];
                    return 0;
                }
            case 96:
                this.intStack[this.stackTop++] = 4;
                return 0;
            case 97:
                this.intStack[this.stackTop++] = 14;
                return 0;
            case 98:
                this.intStack[this.stackTop++] = 5;
                return 0;
            case 99:
                this.intStack[this.stackTop++] = 7;
                return 0;
            case 100:
                this.intStack[this.stackTop++] = 29;
                return 0;
            case 101:
                this.intStack[this.stackTop++] = 97;
                return 0;
            // Unknown opcodes change no state and are returned as given. Opcode 0 therefore also
            // returns 0, the same value a handled opcode returns.
            default:
                return i;
        }
        // Reached only by opcodes 7 and 8, which leave the switch through break.
        return 0;
    }

    /**
     * Seeds locals 5 and 6 and starts with an empty stack. The read cursor stays at -1 until
     * opcode 1 runs.
     */
    public KernelEnvironmentWhenMappings(Object slot5, Object slot6) {
        this.objectStack[5] = slot5;
        this.objectStack[6] = slot6;
        this.stackTop = 0;
        this.readIndex = -1;
    }

    /**
     * Seeds object locals 5–8, the int local at slot 9 that opcodes 58, 61 and 69 read, and object
     * slot 10.
     */
    public KernelEnvironmentWhenMappings(Object slot5, Object slot6, Object slot7, Object slot8, int i, Object slot10) {
        this.objectStack[5] = slot5;
        this.objectStack[6] = slot6;
        this.objectStack[7] = slot7;
        this.objectStack[8] = slot8;
        this.intStack[9] = i;
        this.objectStack[10] = slot10;
        this.stackTop = 0;
        this.readIndex = -1;
    }

    /**
     * Seeds object locals 5–8. The int at slot 9 keeps Java's default of 0.
     */
    public KernelEnvironmentWhenMappings(Object slot5, Object slot6, Object slot7, Object slot8) {
        this.objectStack[5] = slot5;
        this.objectStack[6] = slot6;
        this.objectStack[7] = slot7;
        this.objectStack[8] = slot8;
        this.stackTop = 0;
        this.readIndex = -1;
    }

    /**
     * Seeds only local 5; every other slot keeps its array default of null or 0.
     */
    public KernelEnvironmentWhenMappings(Object slot5) {
        this.objectStack[5] = slot5;
        this.stackTop = 0;
        this.readIndex = -1;
    }
}
