/*
 * Interprets a small stack-machine instruction set, running one opcode per call to execute. It
 * works over five parallel arrays that share one stack pointer, so each slot can hold an int,
 * long, float, double or object. A constructor seeds fixed local slots from its arguments. The
 * caller fills the public input fields before issuing the opcodes that push them, and reads
 * outcomes back from flag, result and longResult afterwards. Opcode 3 cuts off a counted block of
 * entries, and later reads walk through that block in order via readIndex.
 */
package io.weldaria.softpos.kernelsdk;

public class readVas {
    /**
     * Indices from 0 upward hold the operand stack, while objectStack 7 to 12 and intStack 8 and
     * 11 serve as fixed locals, so the stack must stay under seven entries or a push overwrites a
     * local.
     */
    private final int[] intStack = new int[13];

    private final long[] longStack = new long[13];

    private final float[] floatStack = new float[13];

    private final double[] doubleStack = new double[13];

    private final Object[] objectStack = new Object[13];

    /**
     * Depth shared by all five arrays: a pop lowers it but usually clears only the object slot, so
     * a stale int or float can remain above it.
     */
    private int stackTop;

    /**
     * Start of the block cut off by opcode 3, advanced by opcodes 4, 16 and 42; it starts at -1,
     * so those reads need opcode 3 first or they index -1 and throw
     * ArrayIndexOutOfBoundsException.
     */
    private int readIndex;

    /**
     * Number of entries opcode 3 drops, and the value opcode 12 pushes; set it before issuing
     * either.
     */
    public int operand;

    /**
     * Pushed by opcode 2, and made the sole stack entry by opcode 67.
     */
    public Object input;

    /**
     * Outcome of the test opcodes; polarity differs by opcode, as 9 sets 1 for null while 25 sets
     * 1 for non-null.
     */
    public int flag;

    public Object result;

    public long longInput;

    public long longResult;

    public float floatInput;

    public double doubleInputA;

    public float floatInputA;

    public double doubleInputB;

    /**
     * Places second at local 9 and number at int local 8, leaving object local 8 null, so opcodes
     * 5, 17, 21, 34 and 40 read null from it.
     */
    public readVas(final Object first, final int number, final Object second){
        this.objectStack[7] = first;
        this.intStack[8] = number;
        this.objectStack[9] = second;
        this.stackTop = 0;
        this.readIndex = -1;
    }

    /**
     * Places second at local 8 and leaves local 9 null and int local 8 at zero, so opcode 70
     * pushes 0.
     */
    public readVas(final Object first, final Object second){
        this.objectStack[7] = first;
        this.objectStack[8] = second;
        this.stackTop = 0;
        this.readIndex = -1;
    }

    // Runs a single stack-machine instruction; returns 0 when handled, or the opcode itself when unknown.
    public int execute(int opcode) {
            // Most cases return 0 directly; 72 and 73 break and reach the final return, while
            // default returns the opcode unchanged.
            switch (opcode) {
                case 1:
                    this.objectStack[this.stackTop++] = this.objectStack[7];
                    return 0;
                case 2:
                    this.objectStack[this.stackTop++] = this.input;
                    return 0;
                case 3:
                    // Drops operand entries at once and marks the first dropped slot, so 4, 16 and
                    // 42 read them bottom to top; with stack a, b, c and operand 2, readIndex
                    // points at b.
                    this.stackTop -= this.operand;
                    this.readIndex = this.stackTop;
                    return 0;
                case 4: {
                    var value = this.objectStack[this.readIndex++];
                    // Clears the slot just read so the dropped block keeps no references.
                    this.objectStack[this.readIndex - 1] = null;
                    this.result = value;
                    return 0;
                }
                case 5:
                    this.objectStack[this.stackTop++] = this.objectStack[8];
                    return 0;
                case 6: {
                    // Net effect: local 9 becomes null and one null entry is left on the stack,
                    // because the pushed null is popped into local 9 and pushed again.
                    this.objectStack[this.stackTop++] = null;
                    var value = this.objectStack[--this.stackTop];
                    this.objectStack[this.stackTop] = null;
                    this.objectStack[9] = value;
                    this.objectStack[this.stackTop++] = null;
                    return 0;
                }
                case 7: {
                    // Stores the top into local 10, then the pushed-and-popped null lands in local
                    // 11; net one entry removed.
                    var value = this.objectStack[--this.stackTop];
                    this.objectStack[this.stackTop] = null;
                    this.objectStack[10] = value;
                    this.objectStack[this.stackTop++] = null;
                    var next = this.objectStack[--this.stackTop];
                    this.objectStack[this.stackTop] = null;
                    this.objectStack[11] = next;
                    return 0;
                }
                case 8: {
                    // Copies the top into local 12 and duplicates it, turning stack x into x, x.
                    this.objectStack[this.stackTop] = this.objectStack[this.stackTop - 1];
                    var value = this.objectStack[this.stackTop];
                    this.objectStack[this.stackTop] = null;
                    this.objectStack[12] = value;
                    this.objectStack[this.stackTop] = this.objectStack[this.stackTop - 1];
                    this.stackTop++;
                    return 0;
                }
                case 9: {
                    var value = this.objectStack[--this.stackTop];
                    this.objectStack[this.stackTop] = null;
                    this.flag = (value != null) ? 0 : 1;
                    return 0;
                }
                case 10:
                    this.stackTop--;
                    this.objectStack[this.stackTop] = null;
                    return 0;
                case 11:
                    this.intStack[this.stackTop++] = -1;
                    return 0;
                case 12:
                    this.intStack[this.stackTop++] = this.operand;
                    return 0;
                case 13: {
                    // Swaps the top two object entries without changing depth.
                    var upper = this.objectStack[this.stackTop - 1];
                    this.objectStack[this.stackTop - 1] = null;
                    var lower = this.objectStack[this.stackTop - 2];
                    this.objectStack[this.stackTop - 2] = null;
                    this.objectStack[this.stackTop - 1] = lower;
                    this.objectStack[this.stackTop - 2] = upper;
                    return 0;
                }
                case 14: {
                    // Pops the int index, then replaces the int[] beneath it with the element
                    // there; arr {5, 6, 7} and index 2 become 7. A non-int[] throws
                    // ClassCastException and a bad index ArrayIndexOutOfBoundsException.
                    this.stackTop--;
                    var array = this.objectStack[this.stackTop - 1];
                    this.objectStack[this.stackTop - 1] = null;
                    this.intStack[this.stackTop - 1] = ((int[])array)[this.intStack[this.stackTop]];
                    return 0;
                }
                case 15:
                    this.flag = this.intStack[--this.stackTop];
                    return 0;
                case 16:
                    // Reads the next int of the block cut off by opcode 3.
                    this.flag = this.intStack[this.readIndex++];
                    return 0;
                case 17: {
                    // Moves the top into local 9 and puts local 8 in its place, keeping depth.
                    var value = this.objectStack[this.stackTop - 1];
                    this.objectStack[this.stackTop - 1] = null;
                    this.objectStack[9] = value;
                    this.objectStack[this.stackTop - 1] = this.objectStack[8];
                    return 0;
                }
                case 18: {
                    var value = this.objectStack[--this.stackTop];
                    this.objectStack[this.stackTop] = null;
                    this.objectStack[10] = value;
                    return 0;
                }
                case 19: {
                    var value = this.objectStack[--this.stackTop];
                    this.objectStack[this.stackTop] = null;
                    this.objectStack[11] = value;
                    return 0;
                }
                case 20: {
                    var value = this.objectStack[--this.stackTop];
                    this.objectStack[this.stackTop] = null;
                    this.objectStack[9] = value;
                    return 0;
                }
                case 21: {
                    var value = this.objectStack[this.stackTop - 1];
                    this.objectStack[this.stackTop - 1] = null;
                    this.objectStack[10] = value;
                    this.objectStack[this.stackTop - 1] = this.objectStack[8];
                    return 0;
                }
                case 22: {
                    // Compares references with ==, not equals, so two equal but distinct objects
                    // give 0.
                    this.stackTop -= 2;
                    var first = this.objectStack[this.stackTop];
                    this.objectStack[this.stackTop] = null;
                    var second = this.objectStack[this.stackTop + 1];
                    this.objectStack[this.stackTop + 1] = null;
                    this.flag = (first == second) ? 1 : 0;
                    return 0;
                }
                case 23: {
                    var value = this.objectStack[--this.stackTop];
                    this.objectStack[this.stackTop] = null;
                    this.objectStack[12] = value;
                    return 0;
                }
                case 24:
                    this.objectStack[this.stackTop++] = this.objectStack[9];
                    return 0;
                case 25: {
                    var value = this.objectStack[--this.stackTop];
                    this.objectStack[this.stackTop] = null;
                    this.flag = (value != null) ? 1 : 0;
                    return 0;
                }
                case 26:
                    this.objectStack[this.stackTop++] = this.objectStack[10];
                    return 0;
                case 27:
                    this.objectStack[this.stackTop++] = this.objectStack[11];
                    return 0;
                case 28:
                    this.objectStack[this.stackTop++] = this.objectStack[12];
                    return 0;
                case 29:
                    // Pops into int local 11; opcode 30 pushes it back.
                    this.intStack[11] = this.intStack[--this.stackTop];
                    return 0;
                case 30:
                    this.intStack[this.stackTop++] = this.intStack[11];
                    return 0;
                case 31:
                    this.intStack[this.stackTop++] = 0;
                    return 0;
                case 32:
                    // Adds 20 to the top int, then pushes 6, using the slot above the top as
                    // scratch; 44 becomes 64, 6.
                    this.intStack[this.stackTop] = 20;
                    this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
                    this.intStack[this.stackTop++] = 6;
                    return 0;
                case 33:
                    // Computes a - (b >> c) from stack a, b, c; after opcode 32 on a, 44 that
                    // gives a - (64 >> 6) = a - 1.
                    this.stackTop--;
                    this.intStack[this.stackTop - 1] >>= this.intStack[this.stackTop];
                    this.stackTop--;
                    this.intStack[this.stackTop - 1] -= this.intStack[this.stackTop];
                    return 0;
                case 34:
                    this.objectStack[this.stackTop++] = this.objectStack[8];
                    // Pushes two entries: object local 8, then int local 11.
                    this.intStack[this.stackTop++] = this.intStack[11];
                    return 0;
                case 35:
                    this.intStack[this.stackTop++] = 22050;
                    return 0;
                case 36:
                    this.floatStack[this.stackTop++] = this.floatInput;
                    return 0;
                case 37:
                    this.floatStack[this.stackTop++] = 0.00f;
                    return 0;
                case 38:
                    this.stackTop--;
                    // Leaves 1 if the lower float is greater, 0 if equal, else -1; a NaN on either
                    // side fails both tests and gives -1.
                    this.intStack[this.stackTop - 1] = ((this.floatStack[this.stackTop - 1] > (this.floatStack[this.stackTop]))) ? 1 : ((this.floatStack[this.stackTop - 1] == (this.floatStack[this.stackTop])) ? 0 : -1);
                    return 0;
                case 39:
                    this.stackTop--;
                    this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
                    return 0;
                case 40: {
                    // Same as opcode 21, then also pushes int local 11.
                    var value = this.objectStack[this.stackTop - 1];
                    this.objectStack[this.stackTop - 1] = null;
                    this.objectStack[10] = value;
                    this.objectStack[this.stackTop - 1] = this.objectStack[8];
                    this.intStack[this.stackTop++] = this.intStack[11];
                    return 0;
                }
                case 41:
                    this.longStack[this.stackTop++] = this.longInput;
                    return 0;
                case 42:
                    // Reads the next long of the block cut off by opcode 3.
                    this.longResult = this.longStack[this.readIndex++];
                    return 0;
                case 43: {
                    // Copies the top into result and nulls its object slot, but stackTop is
                    // unchanged.
                    var value = this.objectStack[this.stackTop - 1];
                    this.objectStack[this.stackTop - 1] = null;
                    this.result = value;
                    return 0;
                }
                case 44:
                    this.intStack[this.stackTop++] = 2;
                    this.intStack[this.stackTop++] = 2;
                    return 0;
                case 45:
                    // Stack o, a, b: computes a % b, then pops that too and clears its object
                    // slot, leaving o on top; b = 0 throws ArithmeticException.
                    this.stackTop--;
                    this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
                    this.stackTop--;
                    this.objectStack[this.stackTop] = null;
                    return 0;
                case 46:
                    this.intStack[this.stackTop++] = 2;
                    return 0;
                case 47:
                    // Replaces the top int with its remainder by 2 in place; Java's % keeps the
                    // dividend's sign, so -3 gives -1.
                    this.intStack[this.stackTop] = 2;
                    this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
                    return 0;
                case 48:
                    // Pushes 2 twice, then folds them as 2 % 2, so the net effect is pushing 0.
                    this.intStack[this.stackTop++] = 2;
                    this.intStack[this.stackTop++] = 2;
                    this.stackTop--;
                    this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
                    return 0;
                case 49:
                    this.intStack[this.stackTop++] = 1;
                    return 0;
                case 50:
                    // Duplicates the top and reduces the copy modulo 128: 300 becomes 300, 44.
                    this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                    this.stackTop++;
                    this.intStack[this.stackTop++] = 128;
                    this.stackTop--;
                    this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
                    return 0;
                case 51:
                    // flag is 1 when the popped int is zero; opcode 56 gives the reverse.
                    this.flag = (this.intStack[--this.stackTop] != 0) ? 0 : 1;
                    return 0;
                case 52:
                    this.stackTop--;
                    // Pops the divisor and reduces the int beneath; a zero divisor throws
                    // ArithmeticException.
                    this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
                    return 0;
                case 53:
                    this.objectStack[this.stackTop++] = null;
                    return 0;
                case 54:
                    // Adds 3 to the top and duplicates it: 5 becomes 8, 8.
                    this.intStack[this.stackTop] = 3;
                    this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
                    this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                    this.stackTop++;
                    return 0;
                case 55:
                    this.intStack[this.stackTop] = 128;
                    // Reduces the top in place modulo 128, unlike 50 which keeps the original.
                    this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
                    return 0;
                case 56:
                    this.flag = (this.intStack[--this.stackTop] == 0) ? 0 : 1;
                    return 0;
                case 57:
                    this.intStack[this.stackTop++] = 95;
                    return 0;
                case 58:
                    this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                    this.stackTop++;
                    return 0;
                case 59:
                    this.intStack[this.stackTop] = 3;
                    this.intStack[this.stackTop - 1] -= this.intStack[this.stackTop];
                    return 0;
                case 60:
                    this.intStack[this.stackTop++] = 45;
                    return 0;
                case 61:
                    this.intStack[this.stackTop++] = 46;
                    return 0;
                case 62:
                    this.intStack[this.stackTop++] = 10;
                    return 0;
                case 63:
                    this.intStack[this.stackTop++] = 75;
                    return 0;
                case 64:
                    this.intStack[this.stackTop++] = 57;
                    return 0;
                case 65:
                    this.intStack[this.stackTop++] = 58;
                    return 0;
                case 66:
                    this.intStack[this.stackTop++] = 36;
                    return 0;
                case 67:
                    // Clears object slots below stackTop, then resets the stack to the single
                    // entry input; locals stay untouched while depth is under seven.
                    for (int i = this.stackTop - 1; i >= 0; i--) {
                        this.objectStack[i] = null;
                    }
                    this.stackTop = 1;
                    this.objectStack[0] = this.input;
                    return 0;
                case 68: {
                    // Copies the top into local 10 and pushes local 9 above it, adding one entry.
                    this.objectStack[this.stackTop] = this.objectStack[this.stackTop - 1];
                    var value = this.objectStack[this.stackTop];
                    this.objectStack[this.stackTop] = null;
                    this.objectStack[10] = value;
                    this.objectStack[this.stackTop++] = this.objectStack[9];
                    return 0;
                }
                case 69: {
                    // Stack x becomes local 7, x, with x also stored in local 9.
                    var value = this.objectStack[this.stackTop - 1];
                    this.objectStack[this.stackTop - 1] = null;
                    this.objectStack[9] = value;
                    this.objectStack[this.stackTop - 1] = this.objectStack[7];
                    this.objectStack[this.stackTop++] = this.objectStack[9];
                    return 0;
                }
                case 70:
                    // Pushes the number given to the three-argument constructor.
                    this.intStack[this.stackTop++] = this.intStack[8];
                    return 0;
                case 71:
                    this.objectStack[this.stackTop] = this.objectStack[this.stackTop - 1];
                    this.stackTop++;
                    return 0;
                case 72:
                    // Does nothing and reaches the final return 0.
                    break;
                case 73:
                    this.intStack[this.stackTop++] = 55;
                    break;
                case 74: {
                    // Replaces the int[] at the top with its length as an int.
                    var array = this.objectStack[this.stackTop - 1];
                    this.objectStack[this.stackTop - 1] = null;
                    this.intStack[this.stackTop - 1] = ((int[])array).length;
                    return 0;
                }
                case 75:
                    this.intStack[this.stackTop++] = 1;
                    return 0;
                default:
                    return opcode;
            }
            // Reached only by opcodes 72 and 73, which break instead of returning.
            return 0;
        }
}
