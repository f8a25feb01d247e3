/*
 * Implements a tiny interpreter in which each runOpcode call applies one fixed stack operation,
 * picked by an integer code, to five parallel typed arrays that share a single top index. Callers
 * set input, operand or longValue before a call and read result, intRegister or longRegister after
 * it. The constructors park their arguments in object slots 6 to 8, which opcodes copy onto the
 * stack or, for opcode 2, overwrite. Opcode 3 must run before the sequential reads of opcodes 4,
 * 11 and 12. Handled codes return 0 and unknown ones are returned unchanged.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers;

/*
 * Small stack machine: values are pushed onto typed stacks, and the results of
 * operations are left in the public register fields.
 */
public class InternalReadertryAgain1 {
    /**
     * Receives the object taken by opcode 4 (sequential read) or opcode 17 (peek at the top);
     * nothing resets it, so it keeps the last value written.
     */
    public Object result;
    /**
     * Read by opcode 5, which pushes it as an int, and by opcode 3, which uses it as the count of
     * entries to drop.
     */
    public int operand;
    /**
     * Pushed by opcode 1 and placed in slot 0 by the reset opcode 44.
     */
    public Object input;
    public double doubleRegisterA;
    public double doubleRegisterB;
    /**
     * Only source for the long stack: opcode 9 pushes it.
     */
    public long longValue;
    /**
     * Holds a popped int (7), an int read at the cursor (11), or a 0/1 flag from the identity test
     * (14) and the zero tests (25, 29).
     */
    public int intRegister;
    /**
     * Filled only by opcode 12, from the long stack at the read cursor.
     */
    public long longRegister;
    public float floatRegisterA;
    public float floatRegisterB;

    /**
     * All typed arrays are indexed by the one stackTop, so an int at position k and an object at
     * position k use the same logical slot; with nine entries, a push at index 9 throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[9];
    private final long[] longStack = new long[9];
    private final float[] floatStack = new float[9];
    private final double[] doubleStack = new double[9];
    // slots 6, 7 and 8 hold the constructor arguments
    private final Object[] objectStack = new Object[9];

    /**
     * Next free index shared by every typed array; object pushes write at this index, so it has to
     * stay below 6 for slots 6 to 8 to keep the constructor arguments.
     */
    private int stackTop;
    /**
     * Cursor for the in-order reads of opcodes 4, 11 and 12; it starts at -1, so opcode 3 must set
     * it before any read.
     */
    private int readIndex;

    /*

    kind of function caller, based on the number give it runs different processes

    * */
    public int runOpcode(int opcode) {
        switch (opcode) {
            case 1: {
                this.objectStack[this.stackTop++] = input;
                return 0;
            }
            case 2: {
                int index = this.stackTop - 1;
                this.stackTop = index;
                Object value = this.objectStack[index];
                this.objectStack[this.stackTop] = null;
                // Moves the popped top object into slot 8, replacing any third constructor
                // argument.
                this.objectStack[8] = value;
                return 0;
            }
            case 3: {
                // Drops operand entries at once and points readIndex at the lowest of them, so
                // opcodes 4, 11 and 12 then walk them upward in push order; stackTop 5 with
                // operand 2 gives stackTop 3 and readIndex 3, then reads slots 3 and 4.
                this.stackTop -= this.operand;
                this.readIndex = this.stackTop;
                return 0;
            }
            case 4: {
                Object[] stack = this.objectStack;
                int index = this.readIndex++;
                Object value = stack[index];
                // Clears the read slot and advances the cursor, but stackTop is untouched.
                this.objectStack[index] = null;
                this.result = value;
                return 0;
            }
            case 5: {
                this.intStack[this.stackTop++] = this.operand;
                return 0;
            }
            case 6: {
                this.objectStack[this.stackTop++] = this.objectStack[6];
                return 0;
            }
            case 7: {
                // Pops by lowering stackTop first and then reading at the new index.
                this.intRegister = this.intStack[this.stackTop = this.stackTop - 1];
                return 0;
            }
            case 8: {
                this.objectStack[this.stackTop++] = this.objectStack[7];
                return 0;
            }
            case 9: {
                this.longStack[this.stackTop++] = this.longValue;
                return 0;
            }
            case 10: {
                Object[] stack = this.objectStack;
                // Two pushes on the shared index: the object takes position k and the constant 1
                // takes k+1; from stackTop 0 this leaves slot 6's object at 0, int 1 at 1 and
                // stackTop at 2.
                int index = this.stackTop++;
                stack[index] = this.objectStack[6];
                int[] ints = this.intStack;
                int intIndex = this.stackTop;
                this.stackTop = intIndex + 1;
                ints[intIndex] = 1;
                return 0;
            }
            case 11: {
                // Unlike opcode 7, this leaves stackTop alone, reads at the cursor and then
                // advances it.
                this.intRegister = this.intStack[this.readIndex++];
                return 0;
            }
            case 12: {
                this.longRegister = this.longStack[this.readIndex++];
                return 0;
            }
            case 13: {
                this.objectStack[this.stackTop++] = this.objectStack[8];
                return 0;
            }
            case 14: {
                int top = this.stackTop;
                this.stackTop -= 2;
                Object first = this.objectStack[this.stackTop];
                this.objectStack[this.stackTop] = null;
                Object second = this.objectStack[top - 1];
                this.objectStack[top - 1] = null;
                // Compares with ==, not equals(), so two null entries count as equal and give 1;
                // both slots are cleared and stackTop drops by two.
                this.intRegister = first == second ? 1 : 0;
                return 0;
            }
            case 15: {
                this.objectStack[this.stackTop++] = null;
                return 0;
            }
            case 16: {
                Object[] stack = this.objectStack;
                int index = this.stackTop++;
                stack[index] = this.objectStack[6];
                int[] ints = this.intStack;
                int intIndex = this.stackTop;
                this.stackTop = intIndex + 1;
                // Same pair of pushes as opcode 10, but the object is followed by int 2.
                ints[intIndex] = 2;
                return 0;
            }
            case 17: {
                Object value = this.objectStack[this.stackTop - 1];
                // Peeks rather than pops: the top slot is nulled but stackTop is not lowered, so
                // the position still counts as occupied.
                this.objectStack[this.stackTop - 1] = null;
                this.result = value;
                return 0;
            }
            case 18: {
                this.intStack[this.stackTop++] = 2;
                return 0;
            }
            case 19: {
                int top = this.stackTop;
                --this.stackTop;
                // Int remainder of the two top entries; a second decrement then clears the object
                // slot at the remainder's own index, so stackTop falls by two and the remainder
                // sits at intStack[stackTop], just past the live top. A zero divisor throws
                // ArithmeticException.
                this.intStack[top - 2] = this.intStack[top - 2] % this.intStack[top - 1];
                this.objectStack[--this.stackTop] = null;
                return 0;
            }
            case 20: {
                // Accepted no-op that returns 0 without touching any state.
                return 0;
            }
            case 21: {
                this.intStack[this.stackTop++] = 17;
                int top = this.stackTop--;
                // Pushes 17 and at once folds it into the entry below, so the top int grows by 17
                // in place; 5 becomes 22 and stackTop is unchanged.
                this.intStack[top - 2] = this.intStack[top - 2] + this.intStack[top - 1];
                return 0;
            }
            case 22: {
                // Duplicates the top int, then pushes 128, raising stackTop by two: [x] becomes
                // [x, x, 128].
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
                this.intStack[this.stackTop++] = 128;
                return 0;
            }
            case 23: {
                int top = this.stackTop;
                --this.stackTop;
                // Pops the divisor and replaces the dividend with the remainder; Java's % takes
                // the dividend's sign.
                this.intStack[top - 2] = this.intStack[top - 2] % this.intStack[top - 1];
                return 0;
            }
            case 24: {
                this.intStack[this.stackTop++] = 2;
                int top = this.stackTop--;
                // The top int becomes its remainder mod 2 in place: 7 gives 1 and -7 gives -1.
                this.intStack[top - 2] = this.intStack[top - 2] % this.intStack[top - 1];
                return 0;
            }
            case 25: {
                int top = this.stackTop;
                --this.stackTop;
                // Pops the top int and sets intRegister to 1 for any non-zero value and 0 for
                // zero; opcode 29 gives the inverse flag.
                this.intRegister = this.intStack[top - 1] == 0 ? 0 : 1;
                return 0;
            }
            case 26: {
                this.objectStack[--this.stackTop] = null;
                return 0;
            }
            case 27: {
                this.intStack[this.stackTop++] = 7;
                return 0;
            }
            case 28: {
                int top = this.stackTop;
                this.intStack[top - 2] = this.intStack[top - 2] + this.intStack[top - 1];
                // Writes the sum over both operands without popping, then pushes 128: [3, 4]
                // becomes [7, 7, 128], with stackTop up by one.
                this.intStack[top - 1] = this.intStack[top - 2];
                this.intStack[this.stackTop++] = 128;
                return 0;
            }
            case 29: {
                int top = this.stackTop;
                --this.stackTop;
                this.intRegister = this.intStack[top - 1] != 0 ? 0 : 1;
                return 0;
            }
            case 30: {
                this.intStack[this.stackTop++] = 59;
                return 0;
            }
            case 31: {
                int top = this.stackTop;
                this.intStack[top - 2] = this.intStack[top - 2] + this.intStack[top - 1];
                // Same in-place double sum as opcode 28 without the extra push: [3, 4] becomes [7,
                // 7].
                this.intStack[top - 1] = this.intStack[top - 2];
                return 0;
            }
            case 32: {
                this.intStack[this.stackTop++] = 128;
                return 0;
            }
            case 33: {
                this.intStack[this.stackTop++] = 125;
                return 0;
            }
            case 34: {
                int top = this.stackTop;
                --this.stackTop;
                this.intStack[top - 2] = this.intStack[top - 2] + this.intStack[top - 1];
                return 0;
            }
            case 35: {
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
                return 0;
            }
            case 36: {
                this.intStack[this.stackTop++] = 128;
                int top = this.stackTop--;
                // Reduces the top int modulo 128 in place; 300 becomes 44.
                this.intStack[top - 2] = this.intStack[top - 2] % this.intStack[top - 1];
                return 0;
            }
            case 37: {
                this.intStack[this.stackTop++] = 53;
                return 0;
            }
            case 38: {
                this.intStack[this.stackTop++] = 52;
                return 0;
            }
            case 39: {
                this.intStack[this.stackTop++] = 70;
                return 0;
            }
            case 40: {
                this.intStack[this.stackTop++] = 62;
                return 0;
            }
            case 41: {
                this.intStack[this.stackTop++] = 23;
                return 0;
            }
            case 42: {
                this.intStack[this.stackTop++] = 1;
                return 0;
            }
            case 43: {
                this.intStack[this.stackTop++] = 0;
                return 0;
            }
            case 44: {

                // Nulls only the object positions below stackTop, so positions at or above it,
                // such as 6 to 8 when stackTop is at most 6, keep their contents; the int, long,
                // float and double arrays and readIndex are not reset.
                for(int i = this.stackTop - 1; i >= 0; --i) {
                    this.objectStack[i] = null;
                }

                // Restarts the stack with input as its single entry at position 0.
                this.stackTop = 1;
                this.objectStack[0] = this.input;
                return 0;


            }
            case 45: {
                this.intStack[this.stackTop++] = 69;
                int top = this.stackTop--;
                // Adds 69 to the top int in place.
                this.intStack[top - 2] = this.intStack[top - 2] + this.intStack[top - 1];
                return 0;
            }
            case 46: {
                this.objectStack[this.stackTop++] = this.objectStack[7];
                // Pushes slot 7 and then slot 8, so slot 8's value ends on top.
                this.objectStack[this.stackTop++] = this.objectStack[8];
                return 0;
            }
            case 47: {
                this.intStack[this.stackTop++] = 2;
                int top = this.stackTop--;
                this.intStack[top - 2] = this.intStack[top - 2] % this.intStack[top - 1];
                // After the top int becomes its remainder mod 2, the object slot at that same
                // index is cleared and stackTop is lowered, leaving the remainder just past the
                // live top, as in opcode 19.
                this.objectStack[--this.stackTop] = null;
                return 0;
            }
            case 48: {
                this.intStack[this.stackTop++] = 51;
                return 0;
            }
            case 49: {
                this.intStack[this.stackTop++] = 27;
                int top = this.stackTop--;
                this.intStack[top - 2] = this.intStack[top - 2] + this.intStack[top - 1];
                // Adds 27 to the top int and then duplicates it: [5] becomes [32, 32].
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
                return 0;
            }
            case 50: {
                this.intStack[this.stackTop++] = 13;
                this.intStack[this.stackTop++] = 0;
                return 0;
            }
            case 51: {
                int top = this.stackTop;
                --this.stackTop;
                // Like opcode 19 but with integer division, which truncates toward zero (7 / 2 is
                // 3, -7 / 2 is -3) and throws ArithmeticException for a zero divisor.
                this.intStack[top - 2] = this.intStack[top - 2] / this.intStack[top - 1];
                this.objectStack[--this.stackTop] = null;
                return 0;
            }
            case 52: {
                this.objectStack[this.stackTop++] = this.objectStack[6];
                // Pushes both stored arguments, slot 6 first, so slot 7's value ends on top.
                this.objectStack[this.stackTop++] = this.objectStack[7];
                return 0;
            }
            case 53: {
                this.intStack[this.stackTop++] = 49;
                return 0;
            }
            default: {
                // Unknown codes come back unchanged so they can be told apart from handled ones;
                // opcode 0 also lands here and returns 0.
                return opcode;
            }
        }
    }

    /**
     * The two-argument form leaves slot 8 null until opcode 2 moves a value there.
     */
    public InternalReadertryAgain1(Object input,Object input2) {
        this.objectStack[6] = input;
        this.objectStack[7] = input2;
        this.stackTop = 0;
        this.readIndex = -1;
    }
    public InternalReadertryAgain1(Object input, Object input2, Object input3) {
        this.objectStack[6] = input;
        this.objectStack[7] = input2;
        // Fills slot 8 as well, so opcodes 13 and 46 push this third argument until opcode 2
        // replaces it.
        this.objectStack[8] = input3;
        this.stackTop = 0;
        this.readIndex = -1;
    }
}
