/*
 * Interprets one integer opcode per call against five parallel arrays (int, long, float, double
 * and Object) that all use one index, stackTop, so each position can hold a value of any of those
 * types and the opcode decides which array it reads. The execute method reads its inputs from the
 * public fields objectInput, intOperand, longValue and floatValue. It leaves its results in
 * intRegister, longRegister and objectRegister. Opcode 6 has to run before opcodes 7, 8 or 58,
 * because it sets mark to the start of a block of dropped slots that those opcodes then read
 * upward one at a time. Object slots 10, 11 and 12 keep their values across calls; the
 * constructors set them, and opcodes 3, 4 and 107 write them.
 */
package io.weldaria.softpos.trustsdk.c.c;

/**
 * Small interpreter with parallel typed stacks that share one stack pointer.
 * Slots 10 to 12 of the object stack hold values kept across opcodes.
 */
public class StackMachine {
    /**
     * Written in this class only by opcode 58, which copies the long at mark and then advances
     * mark.
     */
    public long longRegister;
    /**
     * Read by opcode 1, which pushes it, and by opcode 84, which makes it the only stack entry.
     */
    public Object objectInput;
    /**
     * Result register for opcodes 7, 54, 78, 81, 91, 106 and 108; each of them overwrites the
     * previous value.
     */
    public int intRegister;
    public double doubleValue;
    /**
     * Pushed onto the float stack by opcode 36.
     */
    public float floatValue;
    /**
     * Pushed onto the long stack by opcode 21.
     */
    public long longValue;
    /**
     * Each stack array has 13 slots, indices 0 to 12, and all of them share stackTop, so index i
     * in every array belongs to the same stack position.
     */
    private final int[] intStack;
    private final long[] longStack;
    private final float[] floatStack;
    private final double[] doubleStack;
    /**
     * Indices 10, 11 and 12 also serve as persistent registers, so object pushes must stay below
     * depth 10 or they overwrite them; for example, with stackTop at 10, opcode 1 writes
     * objectInput over the primary value.
     */
    private final Object[] objectStack;
    /**
     * Number of occupied positions; the top value sits at stackTop - 1, and the next push writes
     * at stackTop.
     */
    private int stackTop;
    /**
     * Read cursor into a block released by opcode 6; it is -1 until that opcode first runs, so
     * opcodes 7, 8 or 58 run before it index -1 and throw ArrayIndexOutOfBoundsException.
     */
    private int mark;
    /**
     * Set by opcode 8, from the object at mark, and by opcode 49, from the top object; both clear
     * the slot they read.
     */
    public Object objectRegister;
    /**
     * Number of slots opcode 6 drops, and the value opcode 10 pushes.
     */
    public int intOperand;
    public float floatField;
    public double doubleField;

    /**
     * Stores primary in object slot 10, which opcodes 9 and 86 push from; slots 11 and 12 start
     * out null.
     */
    public StackMachine(Object primary) {
        this.intStack = new int[13];
        this.longStack = new long[13];
        this.floatStack = new float[13];
        this.doubleStack = new double[13];
        this.objectStack = new Object[13];
        this.objectStack[10] = primary;
        this.stackTop = 0;
        this.mark = -1;
    }

    /**
     * Same as the one-argument form, but also fills slot 11, which opcodes 46 and 105 push from.
     */
    public StackMachine(Object primary, Object secondary) {
        this.intStack = new int[13];
        this.longStack = new long[13];
        this.floatStack = new float[13];
        this.doubleStack = new double[13];
        this.objectStack = new Object[13];
        this.objectStack[10] = primary;
        this.objectStack[11] = secondary;
        this.stackTop = 0;
        this.mark = -1;
    }

    /**
     * Runs a single opcode. Returns 0 when the opcode was handled, otherwise the opcode itself.
     */
    public int execute(int opcode) {
        // Opcodes 1 to 119 are handled, and each handled case returns 0; the default returns the
        // opcode so a caller can spot an unknown one, although an opcode of 0 also returns 0.
        // Binary int operations pop the top slot and combine it into the slot below, so the result
        // stays at stackTop - 1.
        switch(opcode) {
            case 1:
                this.objectStack[this.stackTop++] = this.objectInput;
                return 0;
            case 2:
                // Duplicates the top object: the left index is evaluated before stackTop++, so
                // with stackTop 3 this copies slot 2 into slot 3 and leaves stackTop at 4.
                this.objectStack[this.stackTop] = this.objectStack[this.stackTop++ - 1];
                return 0;
            case 3: {
                // Pops the top object into slot 11 and then duplicates the new top, so the stack
                // [A, B] becomes [A, A] with B held in slot 11.
                --this.stackTop;
                Object value = this.objectStack[this.stackTop];
                this.objectStack[this.stackTop] = null;
                this.objectStack[11] = value;
                this.objectStack[this.stackTop] = this.objectStack[this.stackTop++ - 1];
                return 0;
            }
            case 4: {
                // Pops the top object into slot 12, the slot that opcodes 11, 13, 24 and 45 read.
                --this.stackTop;
                Object value = this.objectStack[this.stackTop];
                this.objectStack[this.stackTop] = null;
                this.objectStack[12] = value;
                return 0;
            }
            case 5:
                this.intStack[this.stackTop++] = 0;
                return 0;
            case 6:
                // Drops intOperand slots and points mark at the first dropped one; with stackTop 5
                // and intOperand 3, stackTop and mark both become 2, and three reads by 7, 8 or 58
                // take slots 2, 3 and 4. The dropped slots are not cleared, which is why those
                // reads still see their values.
                this.stackTop -= this.intOperand;
                this.mark = this.stackTop;
                return 0;
            case 7:
                // Reads a slot freed by opcode 6 and moves mark up by one, so repeated calls walk
                // the block in push order.
                this.intRegister = this.intStack[this.mark++];
                return 0;
            case 8:
                this.objectRegister = this.objectStack[this.mark];
                // Clears the object slot after reading it.
                this.objectStack[this.mark++] = null;
                return 0;
            case 9:
                this.objectStack[this.stackTop++] = this.objectStack[10];
                return 0;
            case 10:
                this.intStack[this.stackTop++] = this.intOperand;
                return 0;
            case 11:
                // Replaces the top object with slot 12 and pushes an int 0 above it; starting at
                // stackTop t, position t-1 gets slot 12's object, position t gets 0, and stackTop
                // ends at t+1.
                this.stackTop--;
                this.objectStack[this.stackTop] = null;
                this.objectStack[this.stackTop] = this.objectStack[12];
                this.stackTop += 2;
                this.intStack[this.stackTop - 1] = 0;
                return 0;
            case 12:
                this.objectStack[--this.stackTop] = null;
                return 0;
            case 13:
                this.objectStack[this.stackTop++] = this.objectStack[12];
                return 0;
            case 14:
                this.intStack[this.stackTop++] = 0;
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 0;
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 0;
                return 0;
            case 15:
                --this.stackTop;
                this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
                return 0;
            case 16:
                this.intStack[this.stackTop++] = 95;
                return 0;
            case 17:
                // Computes a + (b >> 16) from the top two ints a and b, using an arithmetic shift
                // that keeps the sign; for a = 10 and b = 0x30000 the result is 13.
                this.intStack[this.stackTop++] = 16;
                --this.stackTop;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] >> this.intStack[this.stackTop];
                --this.stackTop;
                this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
                return 0;
            case 18:
                // Narrows the top int to a short, so 70000 becomes 4464, then pushes -38.
                this.intStack[this.stackTop - 1] = (short)this.intStack[this.stackTop - 1];
                this.stackTop++;
                this.intStack[this.stackTop - 1] = -38;
                return 0;
            case 19:
                // Computes a + (byte) b: the top value is narrowed to a byte before the add, so a
                // b of 200 counts as -56.
                this.intStack[this.stackTop - 1] = (byte)this.intStack[this.stackTop - 1];
                --this.stackTop;
                this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
                return 0;
            case 20:
                this.intStack[this.stackTop++] = 114;
                return 0;
            case 21:
                this.longStack[this.stackTop++] = this.longValue;
                return 0;
            case 22:
                // Pushes long 0 and compares the long below it against that 0, writing -1, 0 or 1
                // into the int slot at the same position; the long stays in its own array, but
                // that position now reads as an int.
                this.longStack[this.stackTop++] = 0L;
                this.stackTop--;
                this.intStack[this.stackTop - 1] = this.longStack[this.stackTop - 1] == this.longStack[this.stackTop] ? 0 : (this.longStack[this.stackTop - 1] < this.longStack[this.stackTop] ? -1 : 1);
                return 0;
            case 23:
                // Adds and then wraps the sum to a byte, so 100 + 100 = 200 becomes -56.
                --this.stackTop;
                this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
                this.intStack[this.stackTop - 1] = (byte)this.intStack[this.stackTop - 1];
                return 0;
            case 24:
                // Clears the top object, then puts slot 12's object in its place.
                this.objectStack[--this.stackTop] = null;
                this.objectStack[this.stackTop++] = this.objectStack[12];
                return 0;
            case 25:
                this.intStack[this.stackTop++] = 0;
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 0;
                return 0;
            case 26:
                this.intStack[this.stackTop++] = 96;
                return 0;
            case 27:
                this.intStack[this.stackTop++] = 16;
                this.stackTop--;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] >> this.intStack[this.stackTop];
                return 0;
            case 28:
                --this.stackTop;
                this.intStack[this.stackTop - 1] -= this.intStack[this.stackTop];
                return 0;
            case 29:
                this.intStack[this.stackTop - 1] = (short)this.intStack[this.stackTop - 1];
                return 0;
            case 30:
                this.intStack[this.stackTop++] = -38;
                return 0;
            case 31:
                this.intStack[this.stackTop++] = 48;
                return 0;
            case 32:
                // Subtracts the top from the slot below (below minus top), then pushes 87.
                --this.stackTop;
                this.intStack[this.stackTop - 1] -= this.intStack[this.stackTop];
                ++this.stackTop;
                this.intStack[this.stackTop - 1] = 87;
                return 0;
            case 33:
                --this.stackTop;
                this.intStack[this.stackTop - 1] -= this.intStack[this.stackTop];
                this.intStack[this.stackTop - 1] = (byte)this.intStack[this.stackTop - 1];
                return 0;
            case 34:
                // Leaves a - signum(L), where L is the long on top and a is the int below it; with
                // a = 5 and L = -7, the comparison gives -1 and the result is 6.
                this.longStack[this.stackTop++] = 0L;
                this.stackTop--;
                this.intStack[this.stackTop - 1] = this.longStack[this.stackTop - 1] == this.longStack[this.stackTop] ? 0 : (this.longStack[this.stackTop - 1] < this.longStack[this.stackTop] ? -1 : 1);
                --this.stackTop;
                this.intStack[this.stackTop - 1] -= this.intStack[this.stackTop];
                return 0;
            case 35:
                this.intStack[this.stackTop++] = 127;
                return 0;
            case 36:
                this.floatStack[this.stackTop++] = this.floatValue;
                return 0;
            case 37:
                this.floatStack[this.stackTop++] = 0.0F;
                return 0;
            case 38:
                // Float compare: 0 if the two are equal, 1 if the lower value is greater,
                // otherwise -1, so a NaN on either side gives -1.
                --this.stackTop;
                this.intStack[this.stackTop - 1] = this.floatStack[this.stackTop - 1] == this.floatStack[this.stackTop] ? 0 : (this.floatStack[this.stackTop - 1] > this.floatStack[this.stackTop] ? 1 : -1);
                return 0;
            case 39:
                this.intStack[this.stackTop - 1] = (short)this.intStack[this.stackTop - 1];
                ++this.stackTop;
                this.intStack[this.stackTop - 1] = -37;
                return 0;
            case 40:
                this.intStack[this.stackTop++] = 22;
                return 0;
            case 41:
                --this.stackTop;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] >> this.intStack[this.stackTop];
                return 0;
            case 42:
                this.intStack[this.stackTop++] = -41;
                return 0;
            case 43:
                this.intStack[this.stackTop - 1] = (byte)this.intStack[this.stackTop - 1];
                return 0;
            case 44:
                this.intStack[this.stackTop++] = 1;
                return 0;
            case 45:
                // Pushes the slot 12 object and then an int 1 above it, which advances stackTop by
                // two.
                this.objectStack[this.stackTop] = this.objectStack[12];
                this.stackTop += 2;
                this.intStack[this.stackTop - 1] = 1;
                return 0;
            case 46:
                --this.stackTop;
                this.objectStack[this.stackTop] = null;
                // Clears the top object, then puts slot 11's object in its place.
                this.objectStack[this.stackTop++] = this.objectStack[11];
                return 0;
            case 47:
                this.intStack[this.stackTop++] = 2;
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 2;
                return 0;
            case 48:
                --this.stackTop;
                // The remainder takes the sign of the dividend, as Java's % does, and a zero
                // divisor throws ArithmeticException.
                this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
                return 0;
            case 49:
                // Moves the top object into objectRegister but leaves stackTop unchanged, so the
                // emptied slot still counts as occupied.
                this.objectRegister = this.objectStack[this.stackTop - 1];
                this.objectStack[this.stackTop - 1] = null;
                return 0;
            case 50:
                // Does nothing but still reports the opcode as handled.
                return 0;
            case 51:
                this.intStack[this.stackTop++] = 63;
                --this.stackTop;
                this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
                return 0;
            case 52:
                // Duplicates the top int, as opcode 2 does for objects.
                this.intStack[this.stackTop] = this.intStack[this.stackTop++ - 1];
                return 0;
            case 53:
                this.intStack[this.stackTop++] = 128;
                return 0;
            case 54:
                --this.stackTop;
                // Pops an int and stores 1 if it was nonzero and 0 if it was zero; opcode 78
                // stores the inverse.
                this.intRegister = this.intStack[this.stackTop] == 0 ? 0 : 1;
                return 0;
            case 55:
                this.intStack[this.stackTop++] = 2;
                --this.stackTop;
                // Because a % 2 keeps the dividend's sign, -3 gives -1 rather than 1.
                this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
                return 0;
            case 56:
                --this.stackTop;
                this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
                ++this.stackTop;
                this.intStack[this.stackTop - 1] = 111;
                return 0;
            case 57:
                --this.stackTop;
                this.intStack[this.stackTop - 1] -= this.intStack[this.stackTop];
                // Subtracts and wraps the result to a short, so 0 - 40000 becomes 25536.
                this.intStack[this.stackTop - 1] = (short)this.intStack[this.stackTop - 1];
                return 0;
            case 58:
                this.longRegister = this.longStack[this.mark++];
                return 0;
            case 59:
                this.intStack[this.stackTop++] = -39;
                // Pushes int -39 and then a long 0 in the next position, two positions in total.
                this.longStack[this.stackTop++] = 0L;
                return 0;
            case 60:
                --this.stackTop;
                this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
                ++this.stackTop;
                this.intStack[this.stackTop - 1] = 100;
                return 0;
            case 61:
                this.intStack[this.stackTop++] = -16;
                return 0;
            case 62:
                --this.stackTop;
                this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
                this.intStack[this.stackTop - 1] = (short)this.intStack[this.stackTop - 1];
                ++this.stackTop;
                this.intStack[this.stackTop - 1] = -38;
                return 0;
            case 63:
                this.longStack[this.stackTop++] = 0L;
                return 0;
            case 64:
                --this.stackTop;
                // Compares the top two longs, giving -1, 0 or 1 as lcmp does, then adds that
                // result to the int below them.
                this.intStack[this.stackTop - 1] = this.longStack[this.stackTop - 1] == this.longStack[this.stackTop] ? 0 : (this.longStack[this.stackTop - 1] < this.longStack[this.stackTop] ? -1 : 1);
                --this.stackTop;
                this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
                return 0;
            case 65:
                this.intStack[this.stackTop++] = 87;
                return 0;
            case 66:
                --this.stackTop;
                this.intStack[this.stackTop - 1] = this.longStack[this.stackTop - 1] == this.longStack[this.stackTop] ? 0 : (this.longStack[this.stackTop - 1] < this.longStack[this.stackTop] ? -1 : 1);
                return 0;
            case 67:
                this.intStack[this.stackTop++] = 16;
                return 0;
            case 68:
                this.intStack[this.stackTop++] = -49;
                return 0;
            case 69:
                this.intStack[this.stackTop++] = 16;
                this.stackTop--;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] >> this.intStack[this.stackTop];
                // Computes a - (b >> 16); for a = 5 and b = 0x20000 the result is 3.
                --this.stackTop;
                this.intStack[this.stackTop - 1] -= this.intStack[this.stackTop];
                return 0;
            case 70:
                this.intStack[this.stackTop++] = -38;
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 0;
                return 0;
            case 71:
                this.intStack[this.stackTop++] = -23;
                return 0;
            case 72:
                this.intStack[this.stackTop++] = 2;
                return 0;
            case 73:
                --this.stackTop;
                // Float compare as in opcode 38, then adds the result to the int below the two
                // floats.
                this.intStack[this.stackTop - 1] = this.floatStack[this.stackTop - 1] == this.floatStack[this.stackTop] ? 0 : (this.floatStack[this.stackTop - 1] > this.floatStack[this.stackTop] ? 1 : -1);
                --this.stackTop;
                this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
                return 0;
            case 74:
                this.intStack[this.stackTop++] = -99;
                return 0;
            case 75:
                this.intStack[this.stackTop++] = 41;
                return 0;
            case 76:
                this.intStack[this.stackTop++] = 37;
                return 0;
            case 77:
                --this.stackTop;
                this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
                // Adds, duplicates the sum and pushes 128, leaving sum, sum, 128 on top.
                this.intStack[this.stackTop] = this.intStack[this.stackTop++ - 1];
                this.intStack[this.stackTop++] = 128;
                return 0;
            case 78:
                --this.stackTop;
                this.intRegister = this.intStack[this.stackTop] != 0 ? 0 : 1;
                return 0;
            case 79:
                this.intStack[this.stackTop++] = 77;
                return 0;
            case 80:
                this.intStack[this.stackTop++] = 0;
                --this.stackTop;
                this.intStack[this.stackTop - 1] /= this.intStack[this.stackTop];
                return 0;
            case 81:
                this.intRegister = this.intStack[--this.stackTop];
                return 0;
            case 82:
                this.intStack[this.stackTop++] = 68;
                return 0;
            case 83:
                this.intStack[this.stackTop++] = 56;
                return 0;
            case 84:
                // Clears every object slot from the top down to 0, then leaves a single entry
                // holding objectInput. Int, long and float values are not cleared, and slots 10 to
                // 12 are cleared only when stackTop was above their index.
                for(int index = this.stackTop - 1; index >= 0; --index) {
                    this.objectStack[index] = null;
                }

                this.stackTop = 1;
                this.objectStack[0] = this.objectInput;
                return 0;
            case 85:
                --this.stackTop;
                this.objectStack[this.stackTop] = null;
                // Replaces the top object with an int 1, clearing the object entry at that
                // position.
                this.intStack[this.stackTop++] = 1;
                return 0;
            case 86:
                this.intStack[this.stackTop++] = 31;
                --this.stackTop;
                // Multiplies the top int by 31, then pushes the slot 10 object.
                this.intStack[this.stackTop - 1] *= this.intStack[this.stackTop];
                this.objectStack[this.stackTop++] = this.objectStack[10];
                return 0;
            case 87:
                this.intStack[this.stackTop++] = 31;
                return 0;
            case 88:
                --this.stackTop;
                this.intStack[this.stackTop - 1] *= this.intStack[this.stackTop];
                return 0;
            case 89:
                --this.stackTop;
                this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
                ++this.stackTop;
                this.intStack[this.stackTop - 1] = 31;
                return 0;
            case 90:
                --this.stackTop;
                this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
                ++this.stackTop;
                this.intStack[this.stackTop - 1] = 31;
                --this.stackTop;
                // Computes (a + b) * 31 from the top two ints, so a = 2 and b = 3 give 155.
                this.intStack[this.stackTop - 1] *= this.intStack[this.stackTop];
                return 0;
            case 91:
                // Copies the top int into intRegister without popping it, unlike opcode 81.
                this.intRegister = this.intStack[this.stackTop - 1];
                return 0;
            case 92:
                --this.stackTop;
                this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
                // After the remainder, the next pop takes the same position that now holds it, so
                // stackTop drops by two in all and the object entry at that position is cleared.
                this.objectStack[--this.stackTop] = null;
                return 0;
            case 93:
                this.intStack[this.stackTop++] = 2;
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 2;
                --this.stackTop;
                // Pushes 2 twice and takes 2 % 2, so the net effect is one pushed 0.
                this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
                return 0;
            case 94:
                this.intStack[this.stackTop++] = 83;
                return 0;
            case 95:
                --this.stackTop;
                this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
                ++this.stackTop;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 2];
                return 0;
            case 96:
                this.intStack[this.stackTop++] = 128;
                --this.stackTop;
                // The remainder by 128 keeps the sign: 200 gives 72 and -5 gives -5.
                this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
                return 0;
            case 97:
                this.intStack[this.stackTop++] = 33;
                --this.stackTop;
                this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
                return 0;
            case 98:
                // Duplicates the top int and pushes 128 above it.
                this.intStack[this.stackTop] = this.intStack[this.stackTop++ - 1];
                ++this.stackTop;
                this.intStack[this.stackTop - 1] = 128;
                return 0;
            case 99:
                this.intStack[this.stackTop++] = 51;
                --this.stackTop;
                this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
                ++this.stackTop;
                // Adds 51 to the top int and duplicates the result.
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 2];
                return 0;
            case 100:
                this.intStack[this.stackTop++] = 93;
                return 0;
            case 101:
                this.intStack[this.stackTop++] = 15;
                --this.stackTop;
                this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
                ++this.stackTop;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 2];
                return 0;
            case 102:
                this.intStack[this.stackTop++] = 13;
                --this.stackTop;
                this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
                return 0;
            case 103:
                this.intStack[this.stackTop++] = 24;
                return 0;
            case 104:
                this.intStack[this.stackTop++] = 34;
                return 0;
            case 105:
                this.objectStack[this.stackTop++] = this.objectStack[11];
                return 0;
            case 106: {
                // Pops two objects and sets intRegister to 1 only when they are the same
                // reference; equals is not called, so equal but distinct objects give 0.
                this.stackTop -= 2;
                Object left = this.objectStack[this.stackTop];
                this.objectStack[this.stackTop] = null;
                Object right = this.objectStack[this.stackTop + 1];
                this.objectStack[this.stackTop + 1] = null;
                this.intRegister = left != right ? 0 : 1;
                return 0;
            }
            case 107: {
                --this.stackTop;
                Object value = this.objectStack[this.stackTop];
                this.objectStack[this.stackTop] = null;
                // Pops the top object into slot 11, replacing any secondary value the constructor
                // stored there.
                this.objectStack[11] = value;
                return 0;
            }
            case 108:
                this.stackTop -= 2;
                // Pops two ints and sets intRegister to 0 when they are equal and 1 when they
                // differ, the reverse of opcode 106's polarity.
                this.intRegister = this.intStack[this.stackTop] == this.intStack[this.stackTop + 1] ? 0 : 1;
                return 0;
            case 109:
                this.intStack[this.stackTop++] = 15;
                return 0;
            case 110:
                this.objectStack[this.stackTop++] = null;
                return 0;
            case 111: {
                // Replaces the top object with the length of that int array, stored in the same
                // position; a null throws NullPointerException, and any other type throws
                // ClassCastException.
                Object array = this.objectStack[this.stackTop - 1];
                this.objectStack[this.stackTop - 1] = null;
                this.intStack[this.stackTop - 1] = ((int[]) array).length;
                return 0;
            }
            case 112:
                this.intStack[this.stackTop++] = 91;
                return 0;
            case 113:
                this.intStack[this.stackTop++] = 9;
                return 0;
            case 114:
                this.intStack[this.stackTop++] = 109;
                --this.stackTop;
                this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
                return 0;
            case 115:
                this.intStack[this.stackTop++] = 79;
                return 0;
            case 116:
                this.intStack[this.stackTop++] = 25;
                return 0;
            case 117:
                this.intStack[this.stackTop++] = 23;
                return 0;
            case 118:
                this.intStack[this.stackTop++] = 70;
                return 0;
            case 119:
                this.intStack[this.stackTop++] = 89;
                return 0;
            // Unknown opcodes leave the stack untouched and are returned unchanged.
            default:
                return opcode;
        }
    }
}
