/*
 * Runs a small stack machine that the caller drives one opcode at a time through execute, passing
 * values in through inputValue and operand and reading them back from result and outputValue. The
 * constructors load objects into slots 6, 7 and 8 of objectStack, which act as registers, and
 * reset stackTop to 0 and cursor to -1. Object and int pushes share the single stackTop index, so
 * an object and an int pushed in turn land in different slots. Opcode 3 must run before opcodes 4
 * and 9, which read upward from cursor.
 */
package io.weldaria.softpos.trustsdk;

public class TrustErrorInterruptedError {
    /**
     * Fills all three register slots; stackTop 0 makes the first push land in slot 0, below the
     * registers.
     */
    public TrustErrorInterruptedError(Object arg6, Object arg7, Object arg8) {
        super();
        this.objectStack[6] = arg6;
        this.objectStack[7] = arg7;
        this.objectStack[8] = arg8;
        this.stackTop = 0;
        this.cursor = -1;
    }

    /**
     * Leaves register slot 8 null, so opcodes 11, 16, 36 and 40 copy null for it until opcode 2
     * stores into slot 8.
     */
    public TrustErrorInterruptedError(Object arg6, Object arg7) {
        super();
        this.objectStack[6] = arg6;
        this.objectStack[7] = arg7;
        this.stackTop = 0;
        this.cursor = -1;
    }

    /**
     * Starts at -1, so opcodes 4 or 9 run before opcode 3 index out of range and throw
     * ArrayIndexOutOfBoundsException.
     */
    private int cursor;
    private final double[] doubleStack = new double[9];
    private final float[] floatStack = new float[9];
    private final int[] intStack = new int[9];
    private final long[] longStack = new long[9];
    /**
     * Slots 6 to 8 are the registers; a stack deeper than six entries writes over them, because
     * both use this one array.
     */
    private final Object[] objectStack = new Object[9];
    /**
     * Read by opcode 3 as the number of slots to drop and by opcode 5 as the int to push.
     */
    public int operand;
    public Object outputValue;
    /**
     * Written by opcodes 7, 9, 12, 23 and 48.
     */
    public int result;
    public Object inputValue;
    public float floatOperand;
    public float floatResult;
    public long longOperand;
    public long longResult;
    public double doubleOperand;
    public double doubleResult;
    /**
     * Index of the next free slot, shared by intStack and objectStack.
     */
    private int stackTop;

    /**
     * Executes a single stack-machine instruction. Returns 0 when the opcode was
     * handled, otherwise the opcode itself.
     */
    public int execute(int stop) {
        int one = 1;
        // Opcode 0 also reaches default, which returns 0, the same value as a handled opcode.
        switch (stop) {
            case 1: {
                this.objectStack[this.stackTop++] = this.inputValue;
                break;
            }
            case 2: {
                // Moves the top object into register 8 and nulls the vacated slot; on an empty
                // stack the index is -1 and the access throws.
                --this.stackTop;
                Object value = this.objectStack[this.stackTop];
                this.objectStack[this.stackTop] = null;
                this.objectStack[8] = value;
                break;
            }
            case 3: {
                // With stackTop 5 and operand 2, stackTop becomes 3 and cursor 3, so opcodes 4 and
                // 9 then read slots 3 and 4 in push order.
                this.stackTop -= this.operand;
                this.cursor = this.stackTop;
                break;
            }
            case 4: {
                // Takes the object at cursor and clears it, so each dropped object can be read out
                // once.
                Object value = this.objectStack[this.cursor];
                this.objectStack[this.cursor] = null;
                this.cursor += one;
                this.outputValue = value;
                break;
            }
            case 5: {
                this.intStack[this.stackTop++] = this.operand;
                break;
            }
            case 6: {
                this.objectStack[this.stackTop] = this.objectStack[6];
                ++this.stackTop;
                break;
            }
            case 7: {
                --this.stackTop;
                this.result = this.intStack[this.stackTop];
                break;
            }
            case 8: {
                this.objectStack[this.stackTop] = this.objectStack[7];
                ++this.stackTop;
                break;
            }
            case 9: {
                // Unlike opcode 4, this leaves the int in place.
                this.result = this.intStack[this.cursor];
                ++this.cursor;
                break;
            }
            case 10: {
                // Pushes register 6 and then the int 1 in the next slot: from stackTop 1, the
                // object goes to slot 1, the 1 to slot 2, and stackTop ends at 3.
                this.objectStack[this.stackTop] = this.objectStack[6];
                ++this.stackTop;
                this.intStack[this.stackTop] = one;
                ++this.stackTop;
                break;
            }
            case 11: {
                this.objectStack[this.stackTop] = this.objectStack[8];
                ++this.stackTop;
                break;
            }
            case 12: {
                this.stackTop -= 2;
                Object first = this.objectStack[this.stackTop];
                this.objectStack[this.stackTop] = null;
                Object second = this.objectStack[this.stackTop + 1];
                this.objectStack[this.stackTop + 1] = null;
                // Compares references, not equals, so two equal but distinct objects give result
                // 0.
                int same = first != second ? 0 : one;
                this.result = same;
                break;
            }
            case 13: {
                // Takes the top object without lowering stackTop, leaving a null entry on the
                // stack.
                Object value = this.objectStack[this.stackTop - 1];
                this.objectStack[this.stackTop - 1] = null;
                this.outputValue = value;
                break;
            }
            case 14: {
                // Moves the top object into register 7 and puts register 6 in its place; stackTop
                // ends where it began.
                this.stackTop -= one;
                Object value = this.objectStack[this.stackTop];
                this.objectStack[this.stackTop] = null;
                this.objectStack[7] = value;
                ++this.stackTop;
                this.objectStack[this.stackTop - one] = this.objectStack[6];
                break;
            }
            case 15: {
                --this.stackTop;
                this.objectStack[this.stackTop] = null;
                break;
            }
            case 16: {
                // Same as opcode 14, but the replacement comes from register 8.
                this.stackTop -= one;
                Object value = this.objectStack[this.stackTop];
                this.objectStack[this.stackTop] = null;
                this.objectStack[7] = value;
                ++this.stackTop;
                this.objectStack[this.stackTop - one] = this.objectStack[8];
                break;
            }
            case 17: {
                // Discards the top object and puts register 7 in its slot; depth is unchanged.
                --this.stackTop;
                this.objectStack[this.stackTop] = null;
                ++this.stackTop;
                this.objectStack[this.stackTop - one] = this.objectStack[7];
                break;
            }
            case 18: {
                this.intStack[this.stackTop++] = 2;
                break;
            }
            case 19: {
                // From stackTop 3 with ints 9 and 4 in slots 1 and 2: stackTop becomes 2, slot 1
                // gets 9 % 4 = 1, then stackTop drops to 1 and object slot 1 is cleared. A zero
                // divisor throws ArithmeticException.
                this.stackTop -= one;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] % this
                        .intStack[this.stackTop];
                --this.stackTop;
                this.objectStack[this.stackTop] = null;
                break;
            }
            case 20: {
                // Adds 119 to the top int and duplicates the sum: top 5 becomes 124 with a copy of
                // 124 above it. The 119 written in the free slot is then overwritten by the copy.
                this.intStack[this.stackTop] = 119;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this
                        .intStack[this.stackTop];
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                ++this.stackTop;
                break;
            }
            case 21: {
                this.intStack[this.stackTop++] = 128;
                break;
            }
            case 22: {
                // Pops the divisor and replaces the next int with the remainder, e.g. 300 and 128
                // leave 44.
                this.stackTop -= one;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] % this
                        .intStack[this.stackTop];
                break;
            }
            case 23: {
                --this.stackTop;
                // Pops an int and sets result to 1 only when it was zero; opcode 48 is its
                // inverse.
                int flag = this.intStack[this.stackTop] != 0 ? 0 : one;
                this.result = flag;
                break;
            }
            case 24: {
                // Adds 7 to the top int in place; the 7 sits above stackTop and is not counted.
                this.intStack[this.stackTop] = 7;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this
                        .intStack[this.stackTop];
                break;
            }
            case 25: {
                // Duplicates the top int.
                this.intStack[this.stackTop] = this.intStack[this.stackTop - one];
                ++this.stackTop;
                break;
            }
            case 26: {
                // Java % keeps the sign of the dividend, so a top of -3 becomes -1, not 1.
                this.intStack[this.stackTop] = 2;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] % this
                        .intStack[this.stackTop];
                break;
            }
            case 27: {
                this.objectStack[this.stackTop] = null;
                ++this.stackTop;
                Object value = this.objectStack[this.stackTop - 1];
                this.objectStack[this.stackTop - 1] = null;
                this.intStack[this.stackTop - 1] = ((int[]) value).length;
                break;
            }
            case 28: {
                this.intStack[this.stackTop++] = 0;
                break;
            }
            case 29: {
                this.intStack[this.stackTop++] = one;
                break;
            }
            case 30: {
                int index;
                // Clears every object slot below stackTop and restarts with inputValue as the only
                // entry; int slots keep their old values.
                for(index = this.stackTop - one; index >= 0; --index) {
                    this.objectStack[index] = null;
                }

                this.stackTop = 0;
                this.objectStack[this.stackTop] = this.inputValue;
                ++this.stackTop;
                break;
            }
            case 31: {
                // Pushes two ints of 2; stackTop rises by 2.
                this.intStack[this.stackTop] = 2;
                ++this.stackTop;
                this.intStack[this.stackTop] = 2;
                ++this.stackTop;
                break;
            }
            case 32: {
                // Does nothing but still counts as handled and returns 0.
                break;
            }
            case 33: {
                this.intStack[this.stackTop++] = 11;
                break;
            }
            case 34: {
                // Adds the top two ints and leaves two copies of the sum: ints 3 and 4 in slots 0
                // and 1 become 7 and 7, and stackTop stays 2.
                this.stackTop -= one;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this
                        .intStack[this.stackTop];
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                ++this.stackTop;
                break;
            }
            case 35: {
                // Reduces the top int modulo 128 in place: 300 becomes 44, while -1 stays -1.
                this.intStack[this.stackTop] = 128;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] % this
                        .intStack[this.stackTop];
                break;
            }
            case 36: {
                // Pushes registers 6, 7 and 8 in that order, so the next pop yields register 8.
                this.objectStack[this.stackTop] = this.objectStack[6];
                ++this.stackTop;
                this.objectStack[this.stackTop] = this.objectStack[7];
                ++this.stackTop;
                this.objectStack[this.stackTop] = this.objectStack[8];
                ++this.stackTop;
                break;
            }
            case 37: {
                // Same shape as opcode 20, adding 55 instead of 119.
                this.intStack[this.stackTop] = 55;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this
                        .intStack[this.stackTop];
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                ++this.stackTop;
                break;
            }
            case 38: {
                // Pushes a null placeholder object.
                this.objectStack[this.stackTop++] = null;
                break;
            }
            case 39: {
                // Same as opcode 24 but also duplicates the sum: top 5 becomes 12 with 12 above
                // it.
                this.intStack[this.stackTop] = 7;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this
                        .intStack[this.stackTop];
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                ++this.stackTop;
                break;
            }
            case 40: {
                // Pushes registers 7 and 8, with 8 on top.
                this.objectStack[this.stackTop] = this.objectStack[7];
                ++this.stackTop;
                this.objectStack[this.stackTop] = this.objectStack[8];
                ++this.stackTop;
                break;
            }
            case 41: {
                // Pushes 92 and then 0, so 0 is on top.
                this.intStack[this.stackTop] = 92;
                ++this.stackTop;
                this.intStack[this.stackTop] = 0;
                ++this.stackTop;
                break;
            }
            case 42: {
                // Integer division truncates toward zero: 7 / 2 gives 3 and -7 / 2 gives -3; a
                // zero divisor throws ArithmeticException.
                --this.stackTop;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] / this
                        .intStack[this.stackTop];
                break;
            }
            case 43: {
                this.intStack[this.stackTop++] = 2;
                break;
            }
            case 44: {
                this.intStack[this.stackTop++] = 50;
                break;
            }
            case 45: {
                // Pushes registers 6 and 7, with 7 on top.
                this.objectStack[this.stackTop] = this.objectStack[6];
                ++this.stackTop;
                this.objectStack[this.stackTop] = this.objectStack[7];
                ++this.stackTop;
                break;
            }
            case 46: {
                // Pushes 2 and 2, then folds them into 2 % 2 = 0, for a net push of a single 0:
                // from stackTop 1, slot 1 holds 0 and stackTop ends at 2.
                this.intStack[this.stackTop] = 2;
                ++this.stackTop;
                this.intStack[this.stackTop] = 2;
                ++this.stackTop;
                --this.stackTop;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] % this
                        .intStack[this.stackTop];
                break;
            }
            case 47: {
                this.intStack[this.stackTop++] = 7;
                break;
            }
            case 48: {
                --this.stackTop;
                // Sets result to 1 when the popped int is nonzero.
                int flag = this.intStack[this.stackTop] == 0 ? 0 : one;
                this.result = flag;
                break;
            }
            default: {
                // Hands back the unrecognised opcode so the caller can tell it apart from a
                // handled one.
                return stop;
            }
        }

        return 0;
    }
}
