/*
 * Executes single opcodes of a small stack machine in which one stack pointer indexes parallel
 * typed arrays (int, long, float, double, Object), so a slot's type is decided by which array an
 * opcode reads or writes there. Callers load the input fields (intOperand, longConstant,
 * floatConstant, argument) before a call and read condition, longResult or objectResult
 * afterwards. Opcode 1 must run before any opcode that reads through readIndex (2, 10, 63), since
 * readIndex starts at -1 and a read there throws ArrayIndexOutOfBoundsException. Object slots 6
 * and 7 carry the constructor values and are reached by opcodes 4, 88 and 90.
 */
package io.weldaria.softpos.trustsdk.internal.vm;

/**
 * Stack-based interpreter: each opcode passed to {@link #execute(int)} works on the typed
 * operand stacks and reports its outcome through the public result fields.
 */
public class StackInterpreter {

    /**
     * Input read by opcode 3, which pushes it, and by opcode 1, which uses it as the number of
     * slots to drop; the caller sets it before execute.
     */
    public int intOperand;
    /**
     * Input pushed onto the long stack by opcode 66.
     */
    public long longConstant;
    /**
     * Input pushed onto the float stack by opcode 70.
     */
    public float floatConstant;
    public double doubleValue;
    /**
     * Input pushed by opcode 57 and placed in slot 0 by opcode 26.
     */
    public Object argument;
    /**
     * Output of the branch opcodes (7, 10, 12, 18, 21, 89, 91); its polarity differs by opcode,
     * e.g. 12 gives 1 for a nonzero value while 91 gives 0 for equal ints.
     */
    public int condition;
    /**
     * Output of opcode 63, copied from the long slot at readIndex.
     */
    public long longResult;
    public float floatResult;
    public double doubleResult;
    /**
     * Output of opcodes 2 and 14, which move an object out of its slot and null the slot.
     */
    public Object objectResult;
    /**
     * Next free slot, shared by every typed array; a push when it is 8 throws
     * ArrayIndexOutOfBoundsException.
     */
    private int stackPointer;
    /**
     * Read cursor set by opcode 1 and advanced by opcodes 2, 10 and 63.
     */
    private int readIndex;
    /**
     * All arrays have eight entries and share stackPointer; several pops null the object entry so
     * the reference is released, but numeric entries are left as they are, so stale numbers stay
     * above the top.
     */
    private final int[] intStack = new int[8];
    private final long[] longStack = new long[8];
    private final float[] floatStack = new float[8];
    private final double[] doubleStack = new double[8];
    private final Object[] objectStack = new Object[8];

    // Object slots 6 and 7 hold the values passed at construction.
    public StackInterpreter(Object primary, Object secondary) {
        // These slots lie inside the same eight-entry array the stack uses, and pushes grow upward
        // from slot 0 toward them.
        this.objectStack[6] = primary;
        this.objectStack[7] = secondary;
        this.stackPointer = 0;
        // -1 marks that opcode 1 has not run yet.
        this.readIndex = -1;
    }

    /**
     * Slot 7 stays null here until opcode 90 stores into it, so opcode 88 pushes null and opcode
     * 89 compares against null in that case.
     */
    public StackInterpreter(Object primary) {
        this.objectStack[6] = primary;
        this.stackPointer = 0;
        this.readIndex = -1;
    }

    /** Runs one opcode; returns 0 when handled, otherwise the opcode itself. */
    public int execute(int opcode) {
        // Each case ends either with break or with return 0, so both paths yield 0; the early
        // returns of the branch cases only skip the shared return at the end.
        switch(opcode) {
            case 1:
                // Drops intOperand slots at once and points readIndex at the lowest dropped slot,
                // so opcodes 2, 10 and 63 can then walk the dropped values upward in push order.
                // Example: sp 5 with intOperand 3 gives sp 2 and readIndex 2, reading slots 2, 3,
                // 4.
                this.stackPointer -= this.intOperand;
                this.readIndex = this.stackPointer;
                break;
            case 2:
                {
                    // Takes the object at readIndex, nulls the slot so the reference is released,
                    // and advances readIndex by one.
                    int index = this.readIndex;
                    this.readIndex = index + 1;
                    Object value = this.objectStack[index];
                    this.objectStack[index] = null;
                    this.objectResult = value;
                }
                break;
            case 3:
                this.intStack[this.stackPointer++] = this.intOperand;
                break;
            case 4:
                // Pushes the value held in slot 6.
                this.objectStack[this.stackPointer++] = this.objectStack[6];
                break;
            case 5:
                this.intStack[this.stackPointer++] = 2;
                break;
            case 6:
                // Pops the divisor, leaves the remainder at the lower slot, then pops that slot
                // too and nulls its object entry, so both operands leave the stack. A zero divisor
                // throws ArithmeticException.
                this.stackPointer = this.stackPointer - 1;
                this.intStack[this.stackPointer - 1] %= this.intStack[this.stackPointer];
                this.stackPointer = this.stackPointer - 1;
                this.objectStack[this.stackPointer] = null;
                break;
            case 7:
                // Peeks the top int into condition without popping it.
                this.condition = this.intStack[this.stackPointer - 1];
                return 0;
            case 8:
                // Opcode 8 does nothing and still returns 0.
                break;
            case 9:
                // Pushes 3, adds it to the value below and copies the sum over the pushed 3,
                // leaving the sum twice: 5 becomes 8, 8. Opcodes 31, 44, 47, 56 and 83 do the same
                // with 45, 53, 25, 17 and 1.
                this.stackPointer = this.stackPointer + 1;
                this.intStack[this.stackPointer - 1] = 3;
                this.intStack[this.stackPointer - 2] += this.intStack[this.stackPointer - 1];
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 2];
                break;
            case 10:
                // Reads the int at readIndex and advances it, the int counterpart of opcode 2.
                this.condition = this.intStack[this.readIndex++];
                return 0;
            case 11:
                // Replaces the top int with its remainder by 128; Java keeps the dividend's sign,
                // so -130 gives -2 and 300 gives 44.
                this.stackPointer = this.stackPointer + 1;
                this.intStack[this.stackPointer - 1] = 128;
                this.stackPointer = this.stackPointer - 1;
                this.intStack[this.stackPointer - 1] %= this.intStack[this.stackPointer];
                break;
            case 12:
                // Pops and sets condition 1 for a nonzero value, 0 for zero.
                this.condition = this.intStack[--this.stackPointer] == 0 ? 0 : 1;
                return 0;
            case 13:
                // Pops the divisor and leaves top % divisor; a zero divisor throws
                // ArithmeticException.
                this.stackPointer = this.stackPointer - 1;
                this.intStack[this.stackPointer - 1] %= this.intStack[this.stackPointer];
                break;
            case 14:
                {
                    // Moves the top object into objectResult and nulls its slot, but leaves
                    // stackPointer unchanged, so the slot stays counted on the stack.
                    Object value = this.objectStack[this.stackPointer - 1];
                    this.objectStack[this.stackPointer - 1] = null;
                    this.objectResult = value;
                }
                break;
            case 15:
                {
                    this.stackPointer = this.stackPointer + 1;
                    this.objectStack[this.stackPointer - 1] = null;
                    Object array = this.objectStack[this.stackPointer - 1];
                    this.objectStack[this.stackPointer - 1] = null;
                    int[] values = (int[])array;
                    this.intStack[this.stackPointer - 1] = values.length;
                    this.stackPointer = this.stackPointer - 1;
                    this.objectStack[this.stackPointer] = null;
                }
                break;
            case 16:
                // Adds 3 to the top int in place; opcodes 40, 82, 84, 87, 92, 93 and 94 do the
                // same with 37, 111, 47, 25, 9, 23 and 5.
                this.stackPointer = this.stackPointer + 1;
                this.intStack[this.stackPointer - 1] = 3;
                this.stackPointer = this.stackPointer - 1;
                this.intStack[this.stackPointer - 1] += this.intStack[this.stackPointer];
                break;
            case 17:
                this.stackPointer = this.stackPointer + 1;
                // Duplicates the top int.
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 2];
                break;
            case 18:
                // Inverse of opcode 12: condition 1 only when the popped int is zero.
                this.condition = this.intStack[--this.stackPointer] != 0 ? 0 : 1;
                return 0;
            case 19:
                {
                    this.stackPointer = this.stackPointer + 1;
                    this.objectStack[this.stackPointer - 1] = null;
                    Object array = this.objectStack[this.stackPointer - 1];
                    this.objectStack[this.stackPointer - 1] = null;
                    int[] values = (int[])array;
                    this.intStack[this.stackPointer - 1] = values.length;
                }
                break;
            case 20:
                // Pops one slot and nulls its object entry.
                this.objectStack[--this.stackPointer] = null;
                break;
            case 21:
                // Pops the top int straight into condition without reducing it to 0 or 1.
                this.condition = this.intStack[--this.stackPointer];
                return 0;
            case 22:
                // This and the other single-line pushes of a literal each add one fixed int and
                // nothing else; several opcodes push the same value, e.g. 49 and 52 both push 0.
                this.intStack[this.stackPointer++] = 88;
                break;
            case 23:
                this.intStack[this.stackPointer++] = 96;
                break;
            case 24:
                this.intStack[this.stackPointer++] = 3;
                break;
            case 25:
                this.intStack[this.stackPointer++] = 13;
                break;
            case 26:
                {
                    // Nulls every object entry from the top down to slot 0, then resets the stack
                    // to one slot holding argument. Example: sp 4 clears slots 3 to 0, leaving sp
                    // 1 with slot 0 set to argument; int, long and float entries are not cleared.
                    int slot = this.stackPointer - 1;

                    while(slot >= 0) {
                        this.objectStack[slot] = null;
                        --slot;
                    }

                    this.stackPointer = 1;
                    this.objectStack[0] = this.argument;
                }
                break;
            case 27:
                this.intStack[this.stackPointer++] = 17;
                break;
            case 28:
                // Pops and adds the popped int to the new top; int addition wraps on overflow.
                this.stackPointer = this.stackPointer - 1;
                this.intStack[this.stackPointer - 1] += this.intStack[this.stackPointer];
                break;
            case 29:
                // Duplicates the top int and pushes 128 above it, ready for a following remainder
                // such as opcode 13: 300 becomes 300, 300, 128.
                this.stackPointer = this.stackPointer + 1;
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 2];
                this.stackPointer = this.stackPointer + 1;
                this.intStack[this.stackPointer - 1] = 128;
                break;
            case 30:
                this.stackPointer = this.stackPointer + 1;
                // Replaces the top int with its remainder by 2: 7 gives 1, -7 gives -1.
                this.intStack[this.stackPointer - 1] = 2;
                this.stackPointer = this.stackPointer - 1;
                this.intStack[this.stackPointer - 1] %= this.intStack[this.stackPointer];
                break;
            case 31:
                this.stackPointer = this.stackPointer + 1;
                this.intStack[this.stackPointer - 1] = 45;
                this.intStack[this.stackPointer - 2] += this.intStack[this.stackPointer - 1];
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 2];
                break;
            case 32:
                this.intStack[this.stackPointer++] = 128;
                break;
            case 33:
                // Pushes a null object.
                this.objectStack[this.stackPointer++] = null;
                break;
            case 34:
                {
                    // Replaces the top object, which must be an int array, with its length in the
                    // same slot's int entry; any other type throws ClassCastException and null
                    // throws NullPointerException.
                    Object array = this.objectStack[this.stackPointer - 1];
                    this.objectStack[this.stackPointer - 1] = null;
                    this.intStack[this.stackPointer - 1] = ((int[])array).length;
                }
                break;
            case 35:
                this.intStack[this.stackPointer++] = 25;
                break;
            case 36:
                this.intStack[this.stackPointer++] = 57;
                break;
            case 37:
                this.intStack[this.stackPointer++] = 99;
                break;
            case 38:
                // Adds the two top ints and duplicates the sum: 4, 6 becomes 10, 10.
                this.stackPointer = this.stackPointer - 1;
                this.intStack[this.stackPointer - 1] += this.intStack[this.stackPointer];
                this.stackPointer = this.stackPointer + 1;
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 2];
                break;
            case 39:
                this.intStack[this.stackPointer++] = 41;
                break;
            case 40:
                this.stackPointer = this.stackPointer + 1;
                this.intStack[this.stackPointer - 1] = 37;
                this.stackPointer = this.stackPointer - 1;
                this.intStack[this.stackPointer - 1] += this.intStack[this.stackPointer];
                break;
            case 41:
                this.intStack[this.stackPointer++] = 19;
                break;
            case 42:
                // Works like opcode 38 and then pushes 128: 4, 6 becomes 10, 10, 128.
                this.stackPointer = this.stackPointer - 1;
                this.intStack[this.stackPointer - 1] += this.intStack[this.stackPointer];
                this.stackPointer = this.stackPointer + 1;
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 2];
                this.stackPointer = this.stackPointer + 1;
                this.intStack[this.stackPointer - 1] = 128;
                break;
            case 43:
                // Pushes 2 twice.
                this.stackPointer = this.stackPointer + 1;
                this.intStack[this.stackPointer - 1] = 2;
                this.stackPointer = this.stackPointer + 1;
                this.intStack[this.stackPointer - 1] = 2;
                break;
            case 44:
                this.stackPointer = this.stackPointer + 1;
                this.intStack[this.stackPointer - 1] = 53;
                this.intStack[this.stackPointer - 2] += this.intStack[this.stackPointer - 1];
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 2];
                break;
            case 45:
                // Pushes 38 and then 0.
                this.stackPointer = this.stackPointer + 1;
                this.intStack[this.stackPointer - 1] = 38;
                this.stackPointer = this.stackPointer + 1;
                this.intStack[this.stackPointer - 1] = 0;
                break;
            case 46:
                // Integer division truncating toward zero (7 / -2 gives -3), then pops the
                // quotient slot too and nulls its object entry, so both operands leave; a zero
                // divisor throws ArithmeticException.
                this.stackPointer = this.stackPointer - 1;
                this.intStack[this.stackPointer - 1] /= this.intStack[this.stackPointer];
                this.stackPointer = this.stackPointer - 1;
                this.objectStack[this.stackPointer] = null;
                break;
            case 47:
                this.stackPointer = this.stackPointer + 1;
                this.intStack[this.stackPointer - 1] = 25;
                this.intStack[this.stackPointer - 2] += this.intStack[this.stackPointer - 1];
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 2];
                break;
            case 48:
                this.intStack[this.stackPointer++] = 34;
                break;
            case 49:
                this.intStack[this.stackPointer++] = 0;
                break;
            case 50:
                // Pops the divisor and leaves the truncated quotient; -7 / 2 gives -3.
                this.stackPointer = this.stackPointer - 1;
                this.intStack[this.stackPointer - 1] /= this.intStack[this.stackPointer];
                break;
            case 51:
                this.intStack[this.stackPointer++] = 1;
                break;
            case 52:
                this.intStack[this.stackPointer++] = 0;
                break;
            case 53:
                this.intStack[this.stackPointer++] = 36;
                break;
            case 54:
                this.intStack[this.stackPointer++] = 6;
                break;
            case 55:
                this.intStack[this.stackPointer++] = 53;
                break;
            case 56:
                this.stackPointer = this.stackPointer + 1;
                this.intStack[this.stackPointer - 1] = 17;
                this.intStack[this.stackPointer - 2] += this.intStack[this.stackPointer - 1];
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 2];
                break;
            case 57:
                // Pushes argument onto the object stack.
                this.objectStack[this.stackPointer++] = this.argument;
                break;
            case 58:
                this.intStack[this.stackPointer++] = 107;
                break;
            case 59:
                this.intStack[this.stackPointer++] = 10;
                break;
            case 60:
                this.intStack[this.stackPointer++] = 29;
                break;
            case 61:
                this.intStack[this.stackPointer++] = 91;
                break;
            case 62:
                this.intStack[this.stackPointer++] = 93;
                break;
            case 63:
                // Reads the long at readIndex and advances it.
                this.longResult = this.longStack[this.readIndex++];
                return 0;
            case 64:
                this.longStack[this.stackPointer++] = 0L;
                break;
            case 65:
                this.stackPointer = this.stackPointer + 1;
                this.intStack[this.stackPointer - 1] = 16;
                this.stackPointer = this.stackPointer - 1;
                // Arithmetic right shift of the top int by 16 keeps the sign: -65536 gives -1,
                // 131072 gives 2.
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 1] >> this.intStack[this.stackPointer];
                break;
            case 66:
                this.longStack[this.stackPointer++] = this.longConstant;
                break;
            case 67:
                this.stackPointer = this.stackPointer - 1;
                // Pops two longs into one int slot holding -1, 0 or 1 as the lower is less than,
                // equal to or greater than the upper; 5 against 9 gives -1.
                this.intStack[this.stackPointer - 1] = this.longStack[this.stackPointer - 1] < this.longStack[this.stackPointer] ? -1 : (this.longStack[this.stackPointer - 1] == this.longStack[this.stackPointer] ? 0 : 1);
                break;
            case 68:
                this.intStack[this.stackPointer++] = 16;
                break;
            case 69:
                this.stackPointer = this.stackPointer - 1;
                // Shifts by the popped int; Java uses only its low five bits, so a count of 33
                // shifts by 1.
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 1] >> this.intStack[this.stackPointer];
                break;
            case 70:
                this.floatStack[this.stackPointer++] = this.floatConstant;
                break;
            case 71:
                this.floatStack[this.stackPointer++] = 0.0F;
                break;
            case 72:
                this.stackPointer = this.stackPointer - 1;
                // Compares the two top floats into -1, 0 or 1 (NaN on either side gives -1 because
                // both tests fail), then pops that result and subtracts it from the int beneath:
                // with 10 below and floats 2.0, 1.0 the slot becomes 9.
                this.intStack[this.stackPointer - 1] = this.floatStack[this.stackPointer - 1] > this.floatStack[this.stackPointer] ? 1 : (this.floatStack[this.stackPointer - 1] == this.floatStack[this.stackPointer] ? 0 : -1);
                this.stackPointer = this.stackPointer - 1;
                this.intStack[this.stackPointer - 1] -= this.intStack[this.stackPointer];
                break;
            case 73:
                this.intStack[this.stackPointer++] = 21;
                break;
            case 74:
                this.stackPointer = this.stackPointer + 1;
                this.intStack[this.stackPointer - 1] = 31;
                this.stackPointer = this.stackPointer - 1;
                // Multiplies the top int by 31 in place, wrapping on overflow.
                this.intStack[this.stackPointer - 1] *= this.intStack[this.stackPointer];
                break;
            case 75:
                this.intStack[this.stackPointer++] = 31;
                break;
            case 76:
                this.stackPointer = this.stackPointer - 1;
                // Pops and multiplies the new top by the popped int.
                this.intStack[this.stackPointer - 1] *= this.intStack[this.stackPointer];
                break;
            case 77:
                // Pops one slot, nulling its object entry, and pushes int 1 in its place, so the
                // depth is unchanged.
                this.objectStack[--this.stackPointer] = null;
                this.intStack[this.stackPointer++] = 1;
                break;
            case 78:
                // Adds the two top ints, then multiplies the sum by 31: 2, 3 becomes 155.
                this.stackPointer = this.stackPointer - 1;
                this.intStack[this.stackPointer - 1] += this.intStack[this.stackPointer];
                this.stackPointer = this.stackPointer + 1;
                this.intStack[this.stackPointer - 1] = 31;
                this.stackPointer = this.stackPointer - 1;
                this.intStack[this.stackPointer - 1] *= this.intStack[this.stackPointer];
                break;
            case 79:
                // Adds the two top ints and pushes 31 above the sum, leaving the multiply to a
                // later opcode such as 76.
                this.stackPointer = this.stackPointer - 1;
                this.intStack[this.stackPointer - 1] += this.intStack[this.stackPointer];
                this.stackPointer = this.stackPointer + 1;
                this.intStack[this.stackPointer - 1] = 31;
                break;
            case 80:
                // Takes the top int modulo 2 in place, then pops that slot and nulls its object
                // entry, so the net effect is one slot dropped.
                this.stackPointer = this.stackPointer + 1;
                this.intStack[this.stackPointer - 1] = 2;
                this.stackPointer = this.stackPointer - 1;
                this.intStack[this.stackPointer - 1] %= this.intStack[this.stackPointer];
                this.stackPointer = this.stackPointer - 1;
                this.objectStack[this.stackPointer] = null;
                break;
            case 81:
                // Pushes 2 and 2, then reduces them to 2 % 2, so the net result is a single pushed
                // 0.
                this.stackPointer = this.stackPointer + 1;
                this.intStack[this.stackPointer - 1] = 2;
                this.stackPointer = this.stackPointer + 1;
                this.intStack[this.stackPointer - 1] = 2;
                this.stackPointer = this.stackPointer - 1;
                this.intStack[this.stackPointer - 1] %= this.intStack[this.stackPointer];
                break;
            case 82:
                this.stackPointer = this.stackPointer + 1;
                this.intStack[this.stackPointer - 1] = 111;
                this.stackPointer = this.stackPointer - 1;
                this.intStack[this.stackPointer - 1] += this.intStack[this.stackPointer];
                break;
            case 83:
                this.stackPointer = this.stackPointer + 1;
                this.intStack[this.stackPointer - 1] = 1;
                this.intStack[this.stackPointer - 2] += this.intStack[this.stackPointer - 1];
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 2];
                break;
            case 84:
                this.stackPointer = this.stackPointer + 1;
                this.intStack[this.stackPointer - 1] = 47;
                this.stackPointer = this.stackPointer - 1;
                this.intStack[this.stackPointer - 1] += this.intStack[this.stackPointer];
                break;
            case 85:
                // Duplicates the top int and replaces the copy with its remainder by 128: 300
                // becomes 300, 44.
                this.stackPointer = this.stackPointer + 1;
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 2];
                this.stackPointer = this.stackPointer + 1;
                this.intStack[this.stackPointer - 1] = 128;
                this.stackPointer = this.stackPointer - 1;
                this.intStack[this.stackPointer - 1] %= this.intStack[this.stackPointer];
                break;
            case 86:
                this.intStack[this.stackPointer++] = 69;
                break;
            case 87:
                this.stackPointer = this.stackPointer + 1;
                this.intStack[this.stackPointer - 1] = 25;
                this.stackPointer = this.stackPointer - 1;
                this.intStack[this.stackPointer - 1] += this.intStack[this.stackPointer];
                break;
            case 88:
                // Pushes the object held in slot 7.
                this.objectStack[this.stackPointer++] = this.objectStack[7];
                break;
            case 89:
                {
                    // Pops two objects, nulling both slots, and sets condition 1 only when they
                    // are the same reference; equal but distinct objects give 0.
                    this.stackPointer = this.stackPointer - 2;
                    Object first = this.objectStack[this.stackPointer];
                    this.objectStack[this.stackPointer] = null;
                    Object second = this.objectStack[this.stackPointer + 1];
                    this.objectStack[this.stackPointer + 1] = null;
                    this.condition = first != second ? 0 : 1;
                }
                return 0;
            case 90:
                {
                    // Pops the top object into slot 7, replacing the value set at construction;
                    // later runs of opcode 88 push the new value.
                    this.stackPointer = this.stackPointer - 1;
                    Object value = this.objectStack[this.stackPointer];
                    this.objectStack[this.stackPointer] = null;
                    this.objectStack[7] = value;
                }
                break;
            case 91:
                // Pops two ints and sets condition 0 when they are equal, 1 otherwise, the
                // opposite polarity of opcode 89.
                this.stackPointer = this.stackPointer - 2;
                this.condition = this.intStack[this.stackPointer] == this.intStack[this.stackPointer + 1] ? 0 : 1;
                return 0;
            case 92:
                this.stackPointer = this.stackPointer + 1;
                this.intStack[this.stackPointer - 1] = 9;
                this.stackPointer = this.stackPointer - 1;
                this.intStack[this.stackPointer - 1] += this.intStack[this.stackPointer];
                break;
            case 93:
                this.stackPointer = this.stackPointer + 1;
                this.intStack[this.stackPointer - 1] = 23;
                this.stackPointer = this.stackPointer - 1;
                this.intStack[this.stackPointer - 1] += this.intStack[this.stackPointer];
                break;
            case 94:
                this.stackPointer = this.stackPointer + 1;
                this.intStack[this.stackPointer - 1] = 5;
                this.stackPointer = this.stackPointer - 1;
                this.intStack[this.stackPointer - 1] += this.intStack[this.stackPointer];
                break;
            case 95:
                this.intStack[this.stackPointer++] = 8;
                break;
            case 96:
                this.intStack[this.stackPointer++] = 86;
                break;
            case 97:
                this.intStack[this.stackPointer++] = 2;
                break;
            case 98:
                this.intStack[this.stackPointer++] = 52;
                break;
            case 99:
                this.intStack[this.stackPointer++] = 63;
                break;
            case 100:
                this.intStack[this.stackPointer++] = 50;
                break;
            // Unknown opcodes change no state and return the opcode itself, so a caller can tell
            // them from the handled ones, which return 0.
            default:
                return opcode;
        }

        return 0;
    }
}
