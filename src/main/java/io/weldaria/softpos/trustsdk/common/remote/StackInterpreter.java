/*
 * Runs one instruction at a time against a small stack machine. Its int, long, float, double and
 * object arrays share a single stack index, and execute reads and writes only the int and object
 * arrays. A caller sets objectArgument or intArgument, calls execute with an opcode, and then
 * reads objectRegister or intRegister. Slots 4 to 6 of the object array double as registers seeded
 * by the constructors, so a stack kept at most four deep leaves them intact. Opcode 3 must run
 * before opcodes 4 and 12, because the cursor starts at -1.
 */
package io.weldaria.softpos.trustsdk.common.remote;

/**
 * Small operand-stack interpreter. Slots 4 to 6 of the object stack hold the
 * values passed to the constructor and act as registers.
 */
public class StackInterpreter {

    public float spareFloat1;
    public long spareLong1;
    public double spareDouble1;
    /**
     * Operand that opcodes 1 and 36 push; the caller sets it before execute.
     */
    public Object objectArgument;
    /**
     * Used by opcode 5 as a value to push and by opcode 3 as a count of entries to drop.
     */
    public int intArgument;
    /**
     * Result slot for opcodes 4 and 17, which move an object off the stack.
     */
    public Object objectRegister;
    /**
     * Result slot for opcodes 7, 12, 16, 18 and 29; opcodes 16, 18 and 29 leave only 0 or 1 here.
     */
    public int intRegister;
    public long spareLong2;
    public double spareDouble2;
    public float spareFloat2;

    /**
     * Index i pairs with objectStack[i] through the shared stackTop, so a plain int push such as
     * opcode 5 leaves the object slot at that index unchanged.
     */
    private final int[] intStack;
    private final long[] longStack;
    private final float[] floatStack;
    private final double[] doubleStack;
    private final Object[] objectStack;

    /**
     * Next free slot for both the int and object stacks; pushing when it already equals 7 throws
     * ArrayIndexOutOfBoundsException, since every array has length 7.
     */
    private int stackTop;
    /**
     * Read position for opcodes 4 and 12, which walk upward from it; it stays -1 until opcode 3
     * sets it.
     */
    private int cursor;

    /**
     * Three-value form: slots 4, 5 and 6 receive the arguments in order, and the stack starts
     * empty at slot 0.
     */
    public StackInterpreter(Object objectRegister, Object anchor, Object length) {
        this.intStack = new int[7];
        this.longStack = new long[7];
        this.floatStack = new float[7];
        this.doubleStack = new double[7];
        this.objectStack = new Object[7];
        this.objectStack[4] = objectRegister;
        this.objectStack[5] = anchor;
        this.objectStack[6] = length;
        this.stackTop = 0;
        this.cursor = -1;
    }

    /**
     * Two-value form: only slots 4 and 5 are filled, so opcodes 15 and 47 push null from slot 6
     * until opcode 2 or 37 stores something there.
     */
    public StackInterpreter(Object anchor, Object length) {
        this.intStack = new int[7];
        this.longStack = new long[7];
        this.floatStack = new float[7];
        this.doubleStack = new double[7];
        this.objectStack = new Object[7];
        this.objectStack[4] = anchor;
        this.objectStack[5] = length;
        this.stackTop = 0;
        this.cursor = -1;
    }

    /**
     * Executes one instruction. Returns 0 when the opcode is known, otherwise
     * the opcode itself.
     */
    public int execute(int opcode) {
        // Each case moves stackTop itself; popping an empty stack indexes -1 and throws
        // ArrayIndexOutOfBoundsException, so pushes and pops must balance.
        switch (opcode) {
            case 1:
                this.objectStack[this.stackTop++] = this.objectArgument;
                break;
            case 2:
                // The freed slot is nulled so the array keeps no extra reference to the moved
                // object.
                Object popped = this.objectStack[--this.stackTop];
                this.objectStack[this.stackTop] = null;
                this.objectStack[6] = popped;
                break;
            case 3:
                // Drops intArgument entries at once without clearing them and marks the new top as
                // the cursor start; for example, stackTop 4 with intArgument 2 leaves both at 2,
                // so opcode 4 then reads slot 2 and then slot 3.
                this.stackTop -= this.intArgument;
                this.cursor = this.stackTop;
                break;
            case 4:
                Object taken = this.objectStack[this.cursor];
                this.objectStack[this.cursor++] = null;
                this.objectRegister = taken;
                break;
            case 5:
                this.intStack[this.stackTop++] = this.intArgument;
                break;
            case 6:
                // Pushes register slot 4; opcodes 8 and 15 do the same for slots 5 and 6.
                this.objectStack[this.stackTop++] = this.objectStack[4];
                break;
            case 7:
                this.intRegister = this.intStack[--this.stackTop];
                break;
            case 8:
                this.objectStack[this.stackTop++] = this.objectStack[5];
                break;
            case 9:
                // Replaces the top object in place with register slot 4, leaving the depth
                // unchanged.
                this.objectStack[this.stackTop - 1] = null;
                this.objectStack[this.stackTop - 1] = this.objectStack[4];
                break;
            case 10:
                Object popped5 = this.objectStack[--this.stackTop];
                this.objectStack[this.stackTop] = null;
                this.objectStack[5] = popped5;
                break;
            case 11:
                this.objectStack[this.stackTop - 1] = null;
                this.objectStack[this.stackTop - 1] = this.objectStack[5];
                break;
            case 12:
                // Reads ints upward from the cursor without clearing them or moving stackTop.
                this.intRegister = this.intStack[this.cursor++];
                break;
            case 13:
                // Duplicates the top object and then pushes int 1 at the next index, so depth
                // grows by two: from stackTop 1, the copy lands in objectStack[1], the 1 lands in
                // intStack[2], and stackTop ends at 3.
                this.objectStack[this.stackTop] = this.objectStack[this.stackTop - 1];
                this.stackTop++;
                this.intStack[this.stackTop++] = 1;
                break;
            case 14:
                this.objectStack[this.stackTop] = this.objectStack[this.stackTop - 1];
                this.stackTop++;
                break;
            case 15:
                this.objectStack[this.stackTop++] = this.objectStack[6];
                break;
            case 16:
                // Pops two objects and compares them by reference with ==, not equals, so two
                // distinct but equal strings give 0.
                this.stackTop -= 2;
                Object first = this.objectStack[this.stackTop];
                this.objectStack[this.stackTop] = null;
                Object second = this.objectStack[this.stackTop + 1];
                this.objectStack[this.stackTop + 1] = null;
                this.intRegister = first == second ? 1 : 0;
                break;
            case 17:
                // Nulls the top slot without lowering stackTop, so that slot still counts as
                // occupied.
                Object top = this.objectStack[this.stackTop - 1];
                this.objectStack[this.stackTop - 1] = null;
                this.objectRegister = top;
                break;
            case 18:
                this.intRegister = this.intStack[--this.stackTop] != 0 ? 1 : 0;
                break;
            case 19:
                this.intStack[this.stackTop++] = 2;
                break;
            case 20:
                // The target index stackTop - 2 is evaluated before --stackTop runs, so the result
                // lands on the lower operand: [7, 3] becomes [1]. Java's % keeps the dividend's
                // sign, so [-7, 3] becomes [-1], and a zero divisor throws ArithmeticException.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] % this.intStack[--this.stackTop];
                break;
            case 21:
                // Pops and discards the top object, nulling its slot.
                this.objectStack[--this.stackTop] = null;
                break;
            case 22:
                // Uses the free int slot above the top as scratch for the divisor, so the top is
                // reduced modulo 2 in place and stackTop does not move.
                this.intStack[this.stackTop] = 2;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] % this.intStack[this.stackTop];
                break;
            case 23:
                // Adds 53 to the top int and pushes a copy: [10] becomes [63, 63].
                this.intStack[this.stackTop] = 53;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
                break;
            case 24:
                // The same in-place modulo as opcode 22, but by 128: [300] stays one deep and
                // becomes [44].
                this.intStack[this.stackTop] = 128;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] % this.intStack[this.stackTop];
                break;
            case 25:
                this.intStack[this.stackTop++] = 71;
                break;
            case 26:
                // Replaces the two top ints with their sum twice and then pushes 128: [3, 4]
                // becomes [7, 7, 128].
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] + this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 2];
                this.intStack[this.stackTop++] = 128;
                break;
            case 27:
                // Adds 31 to the top int in place, using the slot above as scratch; opcodes 39 and
                // 43 do the same with 37 and 3.
                this.intStack[this.stackTop] = 31;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
                break;
            case 28:
                // Duplicates the top int and reduces the copy modulo 128: [200] becomes [200, 72].
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
                this.intStack[this.stackTop] = 128;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] % this.intStack[this.stackTop];
                break;
            case 29:
                this.intRegister = this.intStack[--this.stackTop] == 0 ? 1 : 0;
                break;
            case 30:
                this.intStack[this.stackTop++] = 5;
                this.intStack[this.stackTop++] = 4;
                break;
            case 31:
                // Integer division with the same index order as opcode 20, truncating toward zero:
                // [7, 2] becomes [3] and [-7, 2] becomes [-3].
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] / this.intStack[--this.stackTop];
                break;
            case 32:
                this.intStack[this.stackTop++] = 2;
                break;
            case 33:
                this.intStack[this.stackTop++] = 58;
                break;
            case 34:
                this.intStack[this.stackTop++] = 56;
                break;
            case 35:
                this.intStack[this.stackTop++] = 68;
                break;
            case 36:
                // Every occupied object slot is nulled, including register slots 4 to 6 when
                // stackTop reaches past them. Then objectArgument is placed at slot 0 and stackTop
                // becomes 1, while the ints are left as they were.
                for (int index = this.stackTop - 1; index >= 0; index--) {
                    this.objectStack[index] = null;
                }

                this.objectStack[this.stackTop = 0] = this.objectArgument;
                this.stackTop++;
                break;
            case 37:
                // The push and pop cancel out, so the net effect is that slot 6 receives the
                // current top object, which stays on the stack, and then slot 5 is pushed; depth
                // grows by one.
                this.objectStack[this.stackTop] = this.objectStack[this.stackTop - 1];
                this.stackTop++;
                Object duplicate = this.objectStack[--this.stackTop];
                this.objectStack[this.stackTop] = null;
                this.objectStack[6] = duplicate;
                this.objectStack[this.stackTop] = this.objectStack[5];
                this.stackTop++;
                break;
            case 38:
                break;
            case 39:
                this.intStack[this.stackTop] = 37;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
                break;
            case 40:
                // Duplicates the top int and pushes 128, growing the stack by two: [5] becomes [5,
                // 5, 128].
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
                this.intStack[this.stackTop++] = 128;
                break;
            case 41:
                // Pushes slot 4 and then slot 5; opcode 47 pushes slot 5 and then slot 6.
                this.objectStack[this.stackTop] = this.objectStack[4];
                this.stackTop++;
                this.objectStack[this.stackTop] = this.objectStack[5];
                this.stackTop++;
                break;
            case 42:
                this.intStack[this.stackTop] = 2;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] % this.intStack[this.stackTop];
                this.objectStack[--this.stackTop] = null;
                break;
            case 43:
                this.intStack[this.stackTop] = 3;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
                break;
            case 44:
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
                break;
            case 45:
                this.intStack[this.stackTop++] = 128;
                break;
            case 46:
                this.intStack[this.stackTop++] = 65;
                break;
            case 47:
                this.objectStack[this.stackTop] = this.objectStack[5];
                this.stackTop++;
                this.objectStack[this.stackTop] = this.objectStack[6];
                this.stackTop++;
                break;
            case 48:
                this.objectStack[this.stackTop++] = null;
                this.intStack[this.stackTop - 1] = ((int[])this.objectStack[this.stackTop - 1]).length;
                break;
            case 49:
                this.intStack[this.stackTop++] = 85;
                break;
            case 50:
                this.intStack[this.stackTop++] = 72;
                break;
            case 51:
                this.intStack[this.stackTop] = 59;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
                break;
            case 52:
                this.objectStack[this.stackTop++] = null;
                break;
            case 53:
                // The top object must be an int[] or a ClassCastException follows. Its length goes
                // to the int side of the same index and the object slot is nulled, so the depth is
                // unchanged.
                Object array = this.objectStack[this.stackTop - 1];
                this.objectStack[this.stackTop - 1] = null;
                this.intStack[this.stackTop - 1] = ((int[])array).length;
                break;
            case 54:
                this.intStack[this.stackTop++] = 111;
                break;
            case 55:
                // Pops two ints and leaves their sum; overflow wraps, so Integer.MAX_VALUE plus 1
                // gives Integer.MIN_VALUE.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] + this.intStack[--this.stackTop];
                break;
            case 56:
                this.intStack[this.stackTop++] = 1;
                break;
            case 57:
                this.intStack[this.stackTop++] = 0;
                break;
            default:
                // Unknown opcodes come back unchanged with no state touched; because known opcodes
                // return 0, an opcode of 0 also yields 0 and cannot be told apart from success.
                return opcode;
        }

        return 0;
    }

}
