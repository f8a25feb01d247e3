/*
 * Runs a small stack machine: each call to execute performs one numbered step on five parallel
 * typed arrays (int, long, float, double, Object) that share a single top-of-stack index, so a
 * slot number means the same position in whichever array matches the value's type. Callers feed
 * inputs through the public fields initialValue and operand, and read outputs from intResult,
 * longResult and objectResult after the relevant step. Object slots 7 and 8 hold the constructor
 * arguments and are copied onto the stack by several steps. Reading a group of pushed values needs
 * step 3 first, which fixes readIndex, followed by steps 4, 7 or 18 in push order.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers;

public class KernelCountry {
    public double doubleResult;
    public float floatResult;
    public Object initialValue;
    public long longValue;
    public float floatValue;
    public Object objectResult;
    public int operand;
    public long longResult;
    public double doubleValue;
    public int intResult;

    /**
     * All five arrays have 9 slots, so any push at index 9 throws ArrayIndexOutOfBoundsException,
     * and an object push that reaches index 7 or 8 overwrites the constructor objects kept there.
     */
    private final int[] intStack;
    private final double[] doubleStack;
    private final float[] floatStack;
    private final long[] longStack;
    private final Object[] objectStack;

    /**
     * Cursor for the sequential reads of steps 4, 7 and 18; it stays -1 until step 3 runs, so
     * those reads throw before then.
     */
    private int readIndex;
    /**
     * Shared by all five arrays: a push writes one array at this index and leaves the same index
     * in the other arrays untouched.
     */
    private int stackTop;

    public KernelCountry(Object initialObject) {
        this.intStack = new int[9];
        this.longStack = new long[9];
        this.floatStack = new float[9];
        this.doubleStack = new double[9];
        this.objectStack = new Object[9];
        // Slot 7 sits inside the stack arrays; steps 5, 37 and 46 copy it from there. Slot 8 stays
        // null with this constructor, so steps 1, 6, 20 and 46 push null.
        this.objectStack[7] = initialObject;
        this.readIndex = -1;
        this.stackTop = 0;
    }

    public KernelCountry(Object object1, Object object2) {
        this.intStack = new int[9];
        this.longStack = new long[9];
        this.floatStack = new float[9];
        this.doubleStack = new double[9];
        this.objectStack = new Object[9];
        // Both objects are stored above the working area so that shallow pushes from index 0 do
        // not reach them.
        this.objectStack[7] = object1;
        this.objectStack[8] = object2;
        this.readIndex = -1;
        this.stackTop = 0;
    }

    /**
     * Dispatches on i and returns 0 for every handled step; an unknown i is returned unchanged, so
     * a nonzero return marks an unhandled step, while i = 0 also returns 0.
     */
    public int execute(int i) {
        int result = i;
        Object objectResult;
        Object array;
        switch (i) {
            case 1:
                /* push object slot 8 */
                this.objectStack[this.stackTop++] = this.objectStack[8];
                return 0;
            case 2:
                /* push initialValue */
                this.objectStack[this.stackTop++] = this.initialValue;
                return 0;
            case 3:
                /* pop operand entries, read from there */
                this.readIndex = this.stackTop -= this.operand;
                return 0;
            case 4:
                /* objectResult */
                objectResult = this.objectStack[this.readIndex];
                // The slot is cleared after the read so the stack array does not keep a reference
                // once the value has been handed to objectResult.
                this.objectStack[this.readIndex++] = null;
                this.objectResult = objectResult;
                return 0;
            case 5:
                /* push object slot 7 */
                this.objectStack[this.stackTop++] = this.objectStack[7];
                return 0;
            case 6:
                /* push object slot 8 and long 0 */
                this.objectStack[this.stackTop] = this.objectStack[8];
                // The object and the long occupy consecutive slots, object first, which is the
                // order steps 4 and 7 expect when they read this pair back after step 3.
                this.longStack[this.stackTop + 1] = 0L;
                this.stackTop += 2;
                return 0;
            case 7:
                /* longResult */
                this.longResult = this.longStack[this.readIndex++];
                return 0;
            case 8:
                /* iconst_2 */
                this.intStack[this.stackTop++] = 2;
                return 0;
            case 9:
                /* irem_2 */
                this.intStack[this.stackTop] = 2;
                ++this.stackTop;
                // Replaces the top int by its remainder modulo 2, for example 7 becomes 1 and -7
                // becomes -1, because Java's % keeps the sign of the dividend.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] % this.intStack[this.stackTop - 1];
                --this.stackTop;
                return 0;
            case 10:
                /* pop1 */
                this.objectStack[--this.stackTop] = null;
                return 0;
            case 11:
                /* objectResult_null */
                objectResult = this.objectStack[this.stackTop - 1];
                // Takes the top object without lowering stackTop, so the emptied slot still counts
                // as part of the stack.
                this.objectStack[this.stackTop - 1] = null;
                this.objectResult = objectResult;
                return 0;
            case 12:
                /* nop */
                return 0;
            case 13:
                /* bipush_operand_int */
                this.intStack[this.stackTop++] = this.operand;
                return 0;
            case 14:
                /* iadd_115 */
                this.intStack[this.stackTop] = 115;
                ++this.stackTop;
                // Adds 115 to the top int, for example 5 becomes 120; the sum wraps on int
                // overflow.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] + this.intStack[this.stackTop - 1];
                --this.stackTop;
                return 0;
            case 15:
                /* dup int */
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                ++this.stackTop;
                return 0;
            case 16:
                /* iconst_128 */
                this.intStack[this.stackTop++] = 128;
                return 0;
            case 17:
                /* irem */
                --this.stackTop;
                // Pops the divisor and leaves the remainder in its place, for example 300 and 128
                // leave 44; a zero divisor throws ArithmeticException.
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] % this.intStack[this.stackTop];
                return 0;
            case 18:
                /* intResult */
                this.intResult = this.intStack[this.readIndex++];
                return 0;
            case 19:
                /* intResult_1_else_0 */
                --this.stackTop;
                // Pops the top int and turns it into a flag: 0 stays 0 and any other value,
                // negative ones included, gives 1.
                this.intResult = (this.intStack[this.stackTop] == 0 ? 0 : 1);
                return 0;
            case 20:
                /* push object slot 8 and long 1 */
                this.objectStack[this.stackTop] = this.objectStack[8];
                // Same layout as step 6 but with long 1 in the second slot.
                this.longStack[this.stackTop + 1] = 1;
                this.stackTop += 2;
                return 0;
            case 21:
                /* intResult_pop */
                this.intResult = this.intStack[--this.stackTop];
                return 0;
            case 22:
                /* iconst_60 */
                this.intStack[this.stackTop++] = 60;
                return 0;
            case 23:
                /* bipush_22 */
                this.intStack[this.stackTop++] = 22;
                return 0;
            case 24:
                /* dup object */
                this.objectStack[this.stackTop] = this.objectStack[this.stackTop - 1];
                ++this.stackTop;
                return 0;
            case 25:
                /* push 2 % 2 */
                this.intStack[this.stackTop] = 2;
                ++this.stackTop;
                this.intStack[this.stackTop] = 2;
                ++this.stackTop;
                // Pushes 2 twice and folds them at once, leaving a single 0 on the stack.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] % this.intStack[this.stackTop - 1];
                --this.stackTop;
                return 0;
            case 26:
                /* bipush_103 */
                this.intStack[this.stackTop++] = 103;
                return 0;
            case 27:
                /* iadd */
                --this.stackTop;
                // Pops the top int and adds it to the one below, for example 4 and 6 leave 10.
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
                return 0;
            case 28:
                /* dup int, push 128 */
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                ++this.stackTop;
                this.intStack[this.stackTop] = 128;
                ++this.stackTop;
                return 0;
            case 29:
                /* intResult_0_else_1 */
                --this.stackTop;
                // The inverse of step 19: a popped 0 gives 1 and any nonzero value gives 0.
                this.intResult = (this.intStack[this.stackTop] != 0 ? 0 : 1);
                return 0;
            case 30:
                /* aconst_null */
                this.objectStack[this.stackTop++] = null;
                return 0;
            case 31:
                /* int array length */
                array = this.objectStack[this.stackTop - 1];
                this.objectStack[this.stackTop - 1] = null;
                // A top object that is not an int[] throws ClassCastException, and a null one
                // throws NullPointerException.
                this.intStack[this.stackTop - 1] = ((int[]) array).length;
                --this.stackTop;
                this.objectStack[this.stackTop] = null;
                return 0;
            case 32:
                /* iconst_83 */
                this.intStack[this.stackTop++] = 83;
                return 0;
            case 33:
                /* irem_128 */
                this.intStack[this.stackTop] = 128;
                ++this.stackTop;
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] % this.intStack[this.stackTop - 1];
                --this.stackTop;
                return 0;
            case 34:
                /* iconst_int_1 */
                this.intStack[this.stackTop++] = 1;
                return 0;
            case 35:
                /* iconst_0 */
                this.intStack[this.stackTop++] = 0;
                return 0;
            case 36:
                /* reset_stack */
                for (int index = this.stackTop - 1; index >= 0; index--) {
                    this.objectStack[index] = null;
                }
                // The stack restarts with exactly one entry, initialValue at slot 0, so callers
                // must set initialValue before this step.
                this.stackTop = 1;
                this.objectStack[this.stackTop - 1] = this.initialValue;
                return 0;
            case 37:
                /* push object slot 7 and null */
                this.objectStack[this.stackTop] = this.objectStack[7];
                ++this.stackTop;
                this.objectStack[this.stackTop] = null;
                ++this.stackTop;
                return 0;
            case 38:
                /* iconst_3 */
                this.intStack[this.stackTop++] = 3;
                return 0;
            case 39:
                /* bipush_55 */
                this.intStack[this.stackTop++] = 55;
                return 0;
            case 40:
                /* push null and int 1 */
                this.objectStack[this.stackTop] = null;
                ++this.stackTop;
                this.intStack[this.stackTop] = 1;
                ++this.stackTop;
                return 0;
            case 41:
                /* iadd and dup */
                --this.stackTop;
                // Adds the top two ints and duplicates the sum, for example 3 and 4 leave 7, 7.
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                ++this.stackTop;
                return 0;
            case 42:
                /* bipush_107 */
                this.intStack[this.stackTop++] = 107;
                return 0;
            case 43:
                /* intResult_peek */
                this.intResult = this.intStack[this.stackTop - 1];
                return 0;
            case 44:
                /* dup int, irem_128 */
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                ++this.stackTop;
                this.intStack[this.stackTop] = 128;
                ++this.stackTop;
                // Keeps the original value and pushes its remainder modulo 128 above it, for
                // example 300 leaves 300, 44.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] % this.intStack[this.stackTop - 1];
                --this.stackTop;
                return 0;
            case 45:
                /* iadd_121 and dup */
                this.intStack[this.stackTop] = 121;
                ++this.stackTop;
                // Adds 121 and duplicates the result, for example 10 leaves 131, 131.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] + this.intStack[this.stackTop - 1];
                --this.stackTop;
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                ++this.stackTop;
                return 0;
            case 46:
                /* push object slots 7 and 8 */
                this.objectStack[this.stackTop] = this.objectStack[7];
                ++this.stackTop;
                this.objectStack[this.stackTop] = this.objectStack[8];
                ++this.stackTop;
                return 0;
            case 47:
                /* iconst_2_2 */
                this.intStack[this.stackTop++] = 2;
                // Unlike step 25, the two values stay separate until a later remainder step such
                // as 17 combines them.
                this.intStack[this.stackTop++] = 2;
                return 0;
            case 48:
                /* irem, pop object */
                --this.stackTop;
                // Combines the top two ints by remainder, then lowers stackTop once more and
                // clears the object slot at the new top.
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] % this.intStack[this.stackTop];
                --this.stackTop;
                this.objectStack[this.stackTop] = null;
                return 0;
            case 49:
                /* iadd_75 */
                this.intStack[this.stackTop] = 75;
                ++this.stackTop;
                // Adds 75 to the top int, for example 25 becomes 100.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] + this.intStack[this.stackTop - 1];
                --this.stackTop;
                return 0;
            case 50:
                /* push null, take its array length */
                this.objectStack[this.stackTop] = null;
                ++this.stackTop;
                array = this.objectStack[this.stackTop - 1];
                this.objectStack[this.stackTop - 1] = null;
                this.intStack[this.stackTop - 1] = ((int[]) array).length;
                --this.stackTop;
                this.objectStack[this.stackTop] = null;
                return 0;
            case 51:
                /* iconst_9 */
                this.intStack[this.stackTop++] = 9;
                return 0;
            case 52:
                /* bipush_57 */
                this.intStack[this.stackTop++] = 57;
                return 0;
            case 53:
                /* bipush_89 */
                this.intStack[this.stackTop++] = 89;
                return 0;
            case 54:
                /* iadd_125 */
                this.intStack[this.stackTop] = 125;
                ++this.stackTop;
                // Adds 125 to the top int, for example 3 becomes 128.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] + this.intStack[this.stackTop - 1];
                --this.stackTop;
                return 0;
            case 55:
                /* bipush_19 */
                this.intStack[this.stackTop++] = 19;
                return 0;
            case 56:
                /* bipush_24 */
                this.intStack[this.stackTop++] = 24;
                return 0;
            case 57:
                /* bipush_75 */
                this.intStack[this.stackTop++] = 75;
                return 0;
            case 58:
                /* bipush_41 */
                this.intStack[this.stackTop++] = 41;
                return 0;
            case 59:
                /* iadd_45 */
                this.intStack[this.stackTop++] = 45;
                --this.stackTop;
                // Pushes 45 and immediately adds it to the value below, so the net effect is top
                // plus 45, for example 5 becomes 50.
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
                return 0;
            case 60:
                /* bipush_49 */
                this.intStack[this.stackTop++] = 49;
                return 0;
            default:
                // Leaves every array and both indices untouched, so an unknown step has no effect
                // on the machine's state.
                return result;
        }
    }

}
