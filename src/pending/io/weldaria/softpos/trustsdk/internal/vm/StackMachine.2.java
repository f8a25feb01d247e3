/*
 * Runs a small register-and-stack interpreter driven one opcode at a time through execute, so a
 * caller steers it by choosing which opcode numbers to send and in what order. Five typed arrays
 * (int, long, float, double, Object) share one depth counter, stackTop, so a push to any of them
 * moves the top for all of them. Object slots 7, 8 and 9 also act as fixed registers: the
 * constructors fill 7 and 8, and several opcodes copy values into or out of 7, 8 and 9. Values
 * come in through the public input fields and go out through the public result fields. Cases 7,
 * 44, 52 and 6 read at readPointer, which starts at -1, so case 5 must run before any of them.
 */
package io.weldaria.softpos.trustsdk.internal.vm;

/**
 * Small stack-based interpreter: each opcode passed to {@link #execute(int)} performs one
 * operation on the typed stacks or moves a value between the stacks and the public fields.
 */
public class StackMachine
{
    /**
     * Read by case 5 as the number of entries to drop before reading begins, and pushed as an int
     * by case 8; the caller sets it before sending those opcodes.
     */
    public int count;
    public double doubleInput;
    public double doubleOutput;
    public float floatInput;
    public float floatResult;
    public long longInput;
    public long longResult;
    public int result;
    /**
     * Pushed onto the object stack by case 1, and placed at index 0 by the reset in case 42.
     */
    public Object input;
    /**
     * Set only by cases 6 and 30; each also nulls the array slot the value came from.
     */
    public Object objectResult;
    
    /**
     * Every typed array is indexed by the same stackTop, so an int push at depth 3 leaves index 3
     * of the other arrays holding whatever they held before, and a later read of another type at
     * that index sees that older value.
     */
    private final int[] intStack;
    private final long[] longStack;
    private final float[] floatStack;
    private final double[] doubleStack;
    private final Object[] objectStack;
    
    /**
     * Holds the shared depth; index stackTop - 1 is the top. Each array has 10 slots, so a push
     * with stackTop at 10 throws ArrayIndexOutOfBoundsException.
     */
    private int stackTop;
    /**
     * Starts at -1 and is set by case 5 to the depth left after dropping count entries. The read
     * cases then walk upward from there, one slot per call.
     */
    private int readPointer;
	
    /**
     * Places first in register slot 7 and second in register slot 8. Slot 9 starts null until case
     * 3 stores into it.
     */
    public StackMachine(Object first, Object second)
    {
        this.intStack = new int[10];
        this.longStack = new long[10];
        this.floatStack = new float[10];
        this.doubleStack = new double[10];
        this.objectStack = new Object[10];
        this.objectStack[7] = first;
        this.objectStack[8] = second;
        this.stackTop = 0;
        this.readPointer = -1;
    }
    
    /**
     * Leaves register slot 8 null, so cases 80, 28 and 79 read null from it until case 2 or 81
     * writes it.
     */
    public StackMachine(Object first)
    {
        this.intStack = new int[10];
        this.longStack = new long[10];
        this.floatStack = new float[10];
        this.doubleStack = new double[10];
        this.objectStack = new Object[10];
        this.objectStack[7] = first;
        this.stackTop = 0;
        this.readPointer = -1;
    }
    
    /**
     * Returns 0 for every opcode that has a case and returns the opcode itself otherwise. Opcode 0
     * has no case and therefore also returns 0.
     */
    public int execute(int opcode)
    {
        switch (opcode)
        {
            case 1: {
                // Depth rises by one.
                this.objectStack[this.stackTop++] = this.input;
                return 0;
            }
            case 91: {
                // Pushes a literal onto the int stack. The other one-line cases that store a
                // constant at stackTop++ work the same way, and each raises the shared depth by
                // one.
                this.intStack[this.stackTop++] = 22;
                return 0;
            }
            case 15: {
                this.intStack[this.stackTop++] = 18;
                return 0;
            }
            case 85: {
                this.intStack[this.stackTop++] = 75;
                return 0;
            }
            case 31: {
                // Changes no state at all and just reports the opcode as handled.
                return 0;
            }
            case 4: {
                this.intStack[this.stackTop++] = 1;
                return 0;
            }
            case 12: {
                // Drops the top slot, nulls it, then restores the depth and writes register slot 9
                // into that same slot. The net effect replaces the top object with slot 9 at
                // unchanged depth, e.g. with stackTop 3, objectStack[2] becomes slot 9 and
                // stackTop stays 3.
                final int n3 = this.stackTop;
                final int n4 = this.stackTop - 1;
                this.stackTop = n4;
                final Object[] objectStack = this.objectStack;
                final int n5 = n4;
                objectStack[n5] = null;
                this.stackTop = n3;
                objectStack[n5] = this.objectStack[9];
                return 0;
            }
            case 13: {
                this.intStack[this.stackTop++] = 14;
                return 0;
            }
            case 46: {
                // Pushes 0.0f and pops it again, then compares the float at index stackTop - 1
                // with it and writes 1, 0 or -1 into the int array at that same index. Depth is
                // unchanged. A NaN fails both the > and == tests and yields -1. For example,
                // floatStack[3] = 2.5 with stackTop 4 gives intStack[3] = 1.
                final float[] floatStack = this.floatStack;
                final int n6 = this.stackTop;
                this.stackTop = n6 + 1;
                floatStack[n6] = 0.0f;
                this.stackTop = n6;
                final int[] intStack2 = this.intStack;
                final int n7 = n6 - 1;
                final float v = floatStack[n6 - 1];
                final float n8 = floatStack[n6];
                int n9;
                if (v > n8) {
                    n9 = 1;
                }
                else if (v == n8) {
                    n9 = 0;
                }
                else {
                    n9 = -1;
                }
                intStack2[n7] = n9;
                return 0;
            }
            case 51: {
                // Pushes int 1, then long 0 at the next index, so depth rises by two.
                final int[] intStack3 = this.intStack;
                final int n10 = this.stackTop;
                final int stackTop = n10 + 1;
                this.stackTop = stackTop;
                intStack3[n10] = 1;
                final long[] longStack = this.longStack;
                this.stackTop = n10 + 2;
                longStack[stackTop] = 0L;
                return 0;
            }
            case 83: {
                this.intStack[this.stackTop++] = 51;
                return 0;
            }
            case 3: {
                // Pops the top object, nulls its slot and keeps it in register slot 9, where cases
                // 12 and 26 can read it back.
                final Object[] objectStack2 = this.objectStack;
                final int n11 = --this.stackTop;
                final Object o = objectStack2[n11];
                objectStack2[n11] = null;
                final Object[] objectStack3 = this.objectStack;
                objectStack3[9] = o;
                return 0;
            }
            case 86: {
                // Pushes 128 and pops it, so the top int becomes its remainder by 128 at unchanged
                // depth. Java's % keeps the dividend's sign: 300 becomes 44 and -130 becomes -2.
                final int[] intStack4 = this.intStack;
                final int n12 = this.stackTop;
                this.stackTop = n12 + 1;
                intStack4[n12] = 128;
                this.stackTop = n12;
                final int[] intStack5 = this.intStack;
                final int n13 = n12 - 1;
                intStack5[n13] %= this.intStack[n12];
                return 0;
            }
            case 33: {
                // Adds the top int into the one below it, copies that sum back over the old top,
                // then pushes 128. For example, [5, 3] becomes [8, 8, 128], so depth grows by one.
                final int n14 = this.stackTop;
                final int n15 = this.stackTop - 1;
                this.stackTop = n15;
                final int[] intStack6 = this.intStack;
                final int n16 = n14 - 2;
                intStack6[n16] += this.intStack[n15];
                this.stackTop = n14;
                this.intStack[n15] = this.intStack[n14 - 2];
                this.intStack[this.stackTop++] = 128;
                return 0;
            }
            case 68: {
                // Reduces the top int modulo 2, then lowers the depth by one and nulls the object
                // slot at that index. The remainder stays in the int array just above the new top,
                // and the net depth change is minus one.
                final int[] intStack7 = this.intStack;
                final int n17 = this.stackTop;
                this.stackTop = n17 + 1;
                intStack7[n17] = 2;
                this.stackTop = n17;
                final int[] intStack8 = this.intStack;
                final int n18 = n17 - 1;
                intStack8[n18] %= this.intStack[n17];
                final Object[] objectStack4 = this.objectStack;
                final int stackTop2 = n17 - 1;
                this.stackTop = stackTop2;
                objectStack4[stackTop2] = null;
                return 0;
            }
            case 40: {
                this.intStack[this.stackTop++] = 61;
                return 0;
            }
            case 78: {
                // Pops two objects and nulls both slots. It then sets result to 1 only when they
                // are the same reference (==, not equals), otherwise 0, so depth falls by two.
                final int n19 = this.stackTop;
                final int n20 = this.stackTop - 2;
                this.stackTop = n20;
                final Object[] objectStack5 = this.objectStack;
                final int n21 = n20;
                final Object o2 = objectStack5[n21];
                objectStack5[n21] = null;
                final Object o3 = objectStack5[n19 - 1];
                objectStack5[n19 - 1] = null;
                int result = (o2 == o3) ? 1 : 0;
                this.result = result;
                return 0;
            }
            case 52: {
                // Reads the long at readPointer and advances it, so successive calls return the
                // entries in push order. With readPointer still at -1 the read throws
                // ArrayIndexOutOfBoundsException.
                this.longResult = this.longStack[this.readPointer++];
                return 0;
            }
            case 90: {
                this.intStack[this.stackTop++] = 84;
                return 0;
            }
            case 77: {
                this.intStack[this.stackTop++] = 52;
                return 0;
            }
            case 48: {
                this.intStack[this.stackTop++] = 25;
                return 0;
            }
            case 62: {
                this.intStack[this.stackTop++] = 31;
                return 0;
            }
            case 44: {
                // Float counterpart of case 52: reads floatStack[readPointer], then advances
                // readPointer.
                this.floatResult = this.floatStack[this.readPointer++];
                return 0;
            }
            case 59: {
                // Multiplies the top int by 31, then puts register slot 7 into the object array at
                // the index the 31 briefly occupied. For example, top 3 becomes 93 and depth rises
                // by one, with the new top being slot 7's object.
                final int[] intStack10 = this.intStack;
                final int n24 = this.stackTop;
                this.stackTop = n24 + 1;
                intStack10[n24] = 31;
                this.stackTop = n24;
                final int[] intStack11 = this.intStack;
                final int n25 = n24 - 1;
                intStack11[n25] *= this.intStack[n24];
                final Object[] objectStack6 = this.objectStack;
                final int stackTop4 = n24 + 1;
                this.stackTop = stackTop4;
                objectStack6[n24] = objectStack6[7];
                return 0;
            }
            case 19: {
                this.intStack[this.stackTop++] = 16;
                return 0;
            }
            case 37: {
                // Pushes 16 and then 0, so depth grows by two.
                final int[] intStack12 = this.intStack;
                final int n26 = this.stackTop;
                this.stackTop = n26 + 1;
                intStack12[n26] = 16;
                this.stackTop = n26 + 2;
                this.intStack[n26 + 1] = 0;
                return 0;
            }
            case 75: {
                // Adds 1 to the top int in place. Integer overflow wraps, so Integer.MAX_VALUE
                // becomes Integer.MIN_VALUE.
                final int[] intStack13 = this.intStack;
                final int n28 = this.stackTop;
                this.stackTop = n28 + 1;
                intStack13[n28] = 1;
                this.stackTop = n28;
                final int[] intStack14 = this.intStack;
                final int n29 = n28 - 1;
                intStack14[n29] += this.intStack[n28];
                return 0;
            }
            case 73: {
                // Adds 61 to the top int in place at unchanged depth.
                final int[] intStack15 = this.intStack;
                final int n30 = this.stackTop;
                this.stackTop = n30 + 1;
                intStack15[n30] = 61;
                this.stackTop = n30;
                final int[] intStack16 = this.intStack;
                final int n31 = n30 - 1;
                intStack16[n31] += this.intStack[n30];
                return 0;
            }
            case 32: {
                this.intStack[this.stackTop++] = 107;
                return 0;
            }
            case 92: {
                this.intStack[this.stackTop++] = 54;
                return 0;
            }
            case 2: {
                // Copies the top object into register slot 8, then duplicates it on the stack. The
                // intermediate pop and null are overwritten by the second copy, so the net effect
                // is that slot 8 holds the top object and depth grows by one.
                final Object[] objectStack7 = this.objectStack;
                final int stackTop6 = this.stackTop;
                this.stackTop = stackTop6 + 1;
                objectStack7[stackTop6] = objectStack7[stackTop6 - 1];
                final Object dup = objectStack7[stackTop6];
                this.stackTop = stackTop6;
                objectStack7[stackTop6] = null;
                objectStack7[8] = dup;
                this.stackTop = stackTop6 + 1;
                objectStack7[stackTop6] = objectStack7[stackTop6 - 1];
                return 0;
            }
            case 27: {
                // Writes 17 at the current top index and 0 above it, which matches pushing both
                // values: depth rises by two.
                final int[] intStack17 = this.intStack;
                final int n32 = this.stackTop;
                intStack17[n32] = 17;
                this.stackTop = n32 + 2;
                this.intStack[n32 + 1] = 0;
                return 0;
            }
            case 80: {
                final Object[] objectStack8 = this.objectStack;
                // Pushes register slot 8, which is null under the one-argument constructor until
                // something writes that slot.
                objectStack8[this.stackTop++] = objectStack8[8];
                return 0;
            }
            case 54: {
                // Pushes 2 twice, so depth rises by two.
                final int[] intStack18 = this.intStack;
                final int stackTop7 = this.stackTop;
                this.stackTop = stackTop7 + 1;
                intStack18[stackTop7] = 2;
                this.stackTop = stackTop7 + 2;
                this.intStack[stackTop7 + 1] = 2;
                return 0;
            }
            case 58: {
                final int[] intStack19 = this.intStack;
                final int stackTop8 = this.stackTop;
                this.stackTop = stackTop8 + 1;
                intStack19[stackTop8] = 0;
                this.stackTop = stackTop8;
                final int[] intStack20 = this.intStack;
                final int n33 = stackTop8 - 1;
                intStack20[n33] /= this.intStack[stackTop8];
                return 0;
            }
            case 22: {
                // Compares the floats at indices stackTop-2 and stackTop-1 and writes the sign (1,
                // 0 or -1, with NaN giving -1) into intStack[stackTop-2]. It then pops both and
                // adds that sign into the int at stackTop-3. For example, stackTop 5 with floats
                // 1.0 and 2.0 lowers intStack[2] by 1 and leaves stackTop at 3.
                final int n34 = this.stackTop;
                final int n35 = this.stackTop - 1;
                this.stackTop = n35;
                final int[] intStack21 = this.intStack;
                final float[] floatStack3 = this.floatStack;
                final int n36 = n34 - 2;
                final float v2 = floatStack3[n36];
                final float n37 = floatStack3[n35];
                int n38;
                if (v2 > n37) {
                    n38 = 1;
                }
                else if (v2 == n37) {
                    n38 = 0;
                }
                else {
                    n38 = -1;
                }
                intStack21[n36] = n38;
                final int stackTop9 = n34 - 2;
                this.stackTop = stackTop9;
                this.intStack[n34 - 3] += this.intStack[stackTop9];
                return 0;
            }
            case 89: {
                this.intStack[this.stackTop++] = 35;
                return 0;
            }
            case 43: {
                // Pushes 1, 0 and 0, so depth rises by three.
                final int[] intStack22 = this.intStack;
                final int stackTop10 = this.stackTop;
                this.stackTop = stackTop10 + 1;
                intStack22[stackTop10] = 1;
                this.stackTop = stackTop10 + 2;
                this.intStack[stackTop10 + 1] = 0;
                this.stackTop = stackTop10 + 3;
                this.intStack[stackTop10 + 2] = 0;
                return 0;
            }
            case 24: {
                // Arithmetic right shift of the top int by 8, which keeps the sign: 4660 becomes
                // 18 and -256 becomes -1.
                final int[] intStack23 = this.intStack;
                final int n39 = this.stackTop;
                this.stackTop = n39 + 1;
                intStack23[n39] = 8;
                this.stackTop = n39;
                final int[] intStack24 = this.intStack;
                final int n40 = n39 - 1;
                intStack24[n40] >>= this.intStack[n39];
                return 0;
            }
            case 57: {
                // Duplicates the top int and then pushes 128 above the copy, so depth rises by
                // two; case 34 can then take the copy modulo 128.
                final int[] intStack25 = this.intStack;
                final int stackTop11 = this.stackTop;
                this.stackTop = stackTop11 + 1;
                intStack25[stackTop11] = this.intStack[stackTop11 - 1];
                this.stackTop = stackTop11 + 2;
                this.intStack[stackTop11 + 1] = 128;
                return 0;
            }
            case 65: {
                // Pops the top object, nulls its slot and pushes int 1 at the same index, so depth
                // is unchanged.
                final int n41 = this.stackTop - 1;
                this.stackTop = n41;
                this.objectStack[n41] = null;
                this.intStack[this.stackTop++] = 1;
                return 0;
            }
            case 71: {
                this.intStack[this.stackTop++] = 128;
                return 0;
            }
            case 36: {
                // Replaces the top int with its remainder by 2, giving -1, 0 or 1 because Java
                // keeps the dividend's sign.
                final int[] intStack27 = this.intStack;
                final int n44 = this.stackTop;
                this.stackTop = n44 + 1;
                intStack27[n44] = 2;
                this.stackTop = n44;
                final int[] intStack28 = this.intStack;
                final int n45 = n44 - 1;
                intStack28[n45] %= this.intStack[n44];
                return 0;
            }
            case 64: {
                // Pops the top int and adds it into the new top, then pushes 31, so [a, b] becomes
                // [a+b, 31] at unchanged depth.
                final int n46 = this.stackTop - 1;
                this.stackTop = n46;
                final int[] intStack29 = this.intStack;
                final int n47 = n46;
                intStack29[n47 - 1] += this.intStack[n47];
                this.intStack[this.stackTop++] = 31;
                return 0;
            }
            case 60: {
                // Pops the top int and sets result to 1 if it is nonzero, else 0; case 35 gives
                // the inverse.
                final int[] intStack30 = this.intStack;
                final int n48 = this.stackTop - 1;
                this.stackTop = n48;
                int result2;
                if (intStack30[n48] == 0) {
                    result2 = 0;
                }
                else {
                    result2 = 1;
                }
                this.result = result2;
                return 0;
            }
            case 35: {
                final int[] intStack31 = this.intStack;
                final int n49 = this.stackTop - 1;
                this.stackTop = n49;
                int result3;
                if (intStack31[n49] != 0) {
                    result3 = 0;
                }
                else {
                    result3 = 1;
                }
                this.result = result3;
                return 0;
            }
            case 5: {
                // Drops count entries at once and points readPointer at the first of them, so
                // cases 7, 44, 52 and 6 return them in push order. For example, stackTop 6 with
                // count 2 gives stackTop 4, and the next reads use index 4 and then index 5.
                this.stackTop -= this.count;
                this.readPointer = this.stackTop;
                return 0;
            }
            case 11: {
                final Object[] objectStack9 = this.objectStack;
                // Pushes register slot 7, the first constructor argument.
                objectStack9[this.stackTop++] = objectStack9[7];
                return 0;
            }
            case 39: {
                final int[] intStack32 = this.intStack;
                // Pops the top int into result.
                final int n50 = --this.stackTop;
                this.result = intStack32[n50];
                return 0;
            }
            case 28: {
                // Replaces the top object with register slot 8 at unchanged depth; the
                // intermediate pop and null are overwritten straight away.
                final int stackTop12 = this.stackTop;
                final int n51 = this.stackTop - 1;
                this.stackTop = n51;
                this.objectStack[n51] = null;
                this.stackTop = stackTop12;
                this.objectStack[n51] = this.objectStack[8];
                return 0;
            }
            case 42: {
                // Nulls every object slot below the current depth, then restarts with input alone
                // at index 0. Int, long and float entries are not cleared, only hidden by the new
                // depth of 1.
                for (int i = this.stackTop - 1; i >= 0; --i) {
                    this.objectStack[i] = null;
                }
                this.stackTop = 1;
                this.objectStack[0] = this.input;
                return 0;
            }
            case 14: {
                // Arithmetic right shift of the top int by 22 at unchanged depth.
                final int[] intStack33 = this.intStack;
                final int n52 = this.stackTop;
                this.stackTop = n52 + 1;
                intStack33[n52] = 22;
                this.stackTop = n52;
                final int[] intStack34 = this.intStack;
                final int n53 = n52 - 1;
                intStack34[n53] >>= this.intStack[n52];
                return 0;
            }
            case 18: {
                // Pops the top int and subtracts it from the new top, so [a, b] becomes [a-b].
                final int[] intStack35 = this.intStack;
                final int stackTop13 = this.stackTop - 1;
                this.stackTop = stackTop13;
                final int[] array = intStack35;
                final int n54 = stackTop13;
                array[n54 - 1] -= this.intStack[n54];
                return 0;
            }
            case 70: {
                // Adds the top int into the one below and copies the sum over the old top, so [5,
                // 3] becomes [8, 8] at unchanged depth.
                final int n55 = this.stackTop;
                final int n56 = this.stackTop - 1;
                this.stackTop = n56;
                final int[] intStack36 = this.intStack;
                final int n57 = n55 - 2;
                intStack36[n57] += this.intStack[n56];
                this.stackTop = n55;
                this.intStack[n56] = this.intStack[n55 - 2];
                return 0;
            }
            case 56: {
                this.intStack[this.stackTop++] = 111;
                return 0;
            }
            case 17: {
                // Pops the shift count and shifts the new top right arithmetically. Java uses only
                // the low 5 bits of the count, so a count of 33 shifts by 1.
                final int[] intStack37 = this.intStack;
                final int n58 = this.stackTop - 1;
                this.stackTop = n58;
                final int[] intStack38 = intStack37;
                final int n59 = n58;
                intStack38[n59 - 1] >>= this.intStack[n59];
                return 0;
            }
            case 55: {
                // Pops b and replaces a with a % b, then drops one more position and nulls that
                // object slot, so net depth falls by two. A zero b throws ArithmeticException.
                final int n60 = this.stackTop - 1;
                this.stackTop = n60;
                final int[] intStack39 = this.intStack;
                final int n61 = n60;
                intStack39[n61 - 1] %= this.intStack[n61];
                final Object[] objectStack10 = this.objectStack;
                final int stackTop14 = n60 - 1;
                this.stackTop = stackTop14;
                objectStack10[stackTop14] = null;
                return 0;
            }
            case 69: {
                this.intStack[this.stackTop++] = 69;
                return 0;
            }
            case 21: {
                this.floatStack[this.stackTop++] = 0.0f;
                return 0;
            }
            case 50: {
                // Pushes long 0 and pops it, then writes the sign of the long at stackTop-1 into
                // the int array at that index. It then pops that sign and subtracts it from the
                // int below. For example, stackTop 3 with longStack[2] = -7 and intStack[1] = 10
                // leaves intStack[1] = 11 and stackTop 2.
                final long[] longStack2 = this.longStack;
                final int n62 = this.stackTop;
                this.stackTop = n62 + 1;
                longStack2[n62] = 0L;
                this.stackTop = n62;
                final int[] intStack40 = this.intStack;
                final int n63 = n62 - 1;
                final long v3 = longStack2[n62 - 1];
                final long n64 = longStack2[n62];
                int n65;
                if (v3 < n64) {
                    n65 = -1;
                }
                else if (v3 == n64) {
                    n65 = 0;
                }
                else {
                    n65 = 1;
                }
                intStack40[n63] = n65;
                final int stackTop15 = this.stackTop - 1;
                this.stackTop = stackTop15;
                this.intStack[n62 - 2] -= this.intStack[stackTop15];
                return 0;
            }
            case 8: {
                this.intStack[this.stackTop++] = this.count;
                return 0;
            }
            case 29: {
                // Pushes 2 twice and folds them with %, so the net effect is one pushed 0.
                final int[] intStack41 = this.intStack;
                final int n66 = this.stackTop;
                this.stackTop = n66 + 1;
                intStack41[n66] = 2;
                this.stackTop = n66 + 2;
                this.intStack[n66 + 1] = 2;
                this.stackTop = n66 + 1;
                this.intStack[n66] %= this.intStack[n66 + 1];
                return 0;
            }
            case 7: {
                // Reads the int at readPointer into result and advances readPointer; this needs
                // case 5 to have positioned readPointer first.
                this.result = this.intStack[this.readPointer++];
                return 0;
            }
            case 41: {
                this.intStack[this.stackTop++] = 49;
                return 0;
            }
            case 20: {
                // Pushes the caller-supplied floatInput; case 49 does the same for longInput.
                this.floatStack[this.stackTop++] = this.floatInput;
                return 0;
            }
            case 49: {
                this.longStack[this.stackTop++] = this.longInput;
                return 0;
            }
            case 88: {
                // Copies the top int above itself and reduces the copy modulo 128, using index
                // stackTop+1 as scratch. For example, top 300 gives [300, 44], so depth rises by
                // one.
                final int[] intStack42 = this.intStack;
                final int n67 = this.stackTop;
                intStack42[n67] = intStack42[n67 - 1];
                this.stackTop = n67 + 2;
                this.intStack[n67 + 1] = 128;
                final int stackTop16 = n67 + 1;
                this.stackTop = stackTop16;
                intStack42[n67] %= intStack42[stackTop16];
                return 0;
            }
            case 6: {
                final Object[] objectStack11 = this.objectStack;
                // Takes the object at readPointer into objectResult, nulls that slot and advances
                // readPointer.
                final int n68 = this.readPointer++;
                final Object o4 = objectStack11[n68];
                objectStack11[n68] = null;
                this.objectResult = o4;
                return 0;
            }
            case 72: {
                final int[] intStack44 = this.intStack;
                // Adds 37 to the top int in place.
                final int n69 = this.stackTop;
                this.stackTop = n69 + 1;
                intStack44[n69] = 37;
                this.stackTop = n69;
                intStack44[n69 - 1] += intStack44[n69];
                return 0;
            }
            case 16: {
                this.intStack[this.stackTop++] = 8;
                return 0;
            }
            case 74: {
                final int[] intStack45 = this.intStack;
                // Writes 4 and 5, then divides 4 by 5, which truncates to 0, so the net effect is
                // pushing 0.
                final int n70 = this.stackTop;
                intStack45[n70] = 4;
                this.stackTop = n70 + 2;
                this.intStack[n70 + 1] = 5;
                this.stackTop = n70 + 1;
                this.intStack[n70] /= this.intStack[n70 + 1];
                return 0;
            }
            case 47: {
                final int[] intStack46 = this.intStack;
                // Arithmetic right shift by 24 at unchanged depth, so -1 stays -1.
                final int n71 = this.stackTop;
                this.stackTop = n71 + 1;
                intStack46[n71] = 24;
                this.stackTop = n71;
                final int[] intStack47 = this.intStack;
                final int n72 = n71 - 1;
                intStack47[n72] >>= this.intStack[n71];
                return 0;
            }
            case 79: {
                final Object[] objectStack12 = this.objectStack;
                // Pushes register slot 7, then slot 8, so depth rises by two.
                final int n73 = this.stackTop;
                objectStack12[n73] = objectStack12[7];
                this.stackTop = n73 + 2;
                objectStack12[n73 + 1] = objectStack12[8];
                return 0;
            }
            case 30: {
                final Object[] objectStack13 = this.objectStack;
                // Moves the top object into objectResult and nulls its slot but leaves stackTop
                // unchanged, so the top reads null afterwards.
                final int n74 = this.stackTop - 1;
                final Object o5 = objectStack13[n74];
                objectStack13[n74] = null;
                this.objectResult = o5;
                return 0;
            }
            case 81: {
                final int stackTop17 = this.stackTop;
                // Pops the top object into register slot 8, then puts slot 7 at that same index,
                // so depth is unchanged.
                final int n75 = this.stackTop - 1;
                this.stackTop = n75;
                final Object[] objectStack14 = this.objectStack;
                final int n76 = n75;
                final Object o6 = objectStack14[n76];
                objectStack14[n76] = null;
                this.objectStack[8] = o6;
                this.stackTop = stackTop17;
                objectStack14[n75] = objectStack14[7];
                return 0;
            }
            case 66: {
                // Peeks at the top int into result without popping.
                this.result = this.intStack[this.stackTop - 1];
                return 0;
            }
            case 45: {
                // Pushes 0.0f twice.
                final float[] floatStack2 = this.floatStack;
                final int n77 = this.stackTop;
                this.stackTop = n77 + 1;
                floatStack2[n77] = 0.0f;
                this.stackTop = n77 + 2;
                floatStack2[n77 + 1] = 0.0f;
                return 0;
            }
            case 84: {
                this.intStack[this.stackTop++] = 97;
                return 0;
            }
            case 82: {
                final int[] intStack48 = this.intStack;
                // Pops two ints and sets result to 0 when they are equal and 1 otherwise, which is
                // the opposite sense to case 78's 1-if-same.
                final int n78 = this.stackTop;
                this.stackTop = n78 - 2;
                this.result = ((intStack48[n78 - 2] == intStack48[n78 - 1]) ? 0 : 1);
                return 0;
            }
            case 38: {
                final int[] intStack49 = this.intStack;
                // Pops b and divides a by it. Division truncates toward zero, so -7/2 gives -3,
                // and a zero divisor throws ArithmeticException.
                final int n79 = this.stackTop - 1;
                this.stackTop = n79;
                intStack49[n79 - 1] /= intStack49[n79];
                return 0;
            }
            case 34: {
                final int[] intStack51 = this.intStack;
                // Pops b and replaces a with a % b at the new top.
                final int n82 = this.stackTop - 1;
                this.stackTop = n82;
                final int n83 = n82;
                intStack51[n83 - 1] %= this.intStack[n83];
                return 0;
            }
            case 10: {
                final int[] intStack52 = this.intStack;
                // Pops b and adds it into a, so [a, b] becomes [a+b].
                final int n84 = this.stackTop;
                final int n85 = this.stackTop - 1;
                this.stackTop = n85;
                intStack52[n84 - 2] += this.intStack[n85];
                return 0;
            }
            case 53: {
                this.intStack[this.stackTop++] = 41;
                return 0;
            }
            case 9: {
                this.intStack[this.stackTop++] = 0;
                return 0;
            }
            case 23: {
                this.intStack[this.stackTop++] = 20;
                return 0;
            }
            case 25: {
                // Pops the top object and nulls its slot.
                final int n86 = --this.stackTop;
                this.objectStack[n86] = null;
                return 0;
            }
            case 26: {
                final Object[] objectStack15 = this.objectStack;
                // Pushes register slot 9, the object last stored by case 3.
                objectStack15[this.stackTop++] = objectStack15[9];
                return 0;
            }
            case 61: {
                // Duplicates the top int.
                final int[] intStack53 = this.intStack;
                final int n87 = this.stackTop;
                this.stackTop = n87 + 1;
                intStack53[n87] = intStack53[n87 - 1];
                return 0;
            }
            case 63: {
                // Pops b and multiplies it into a; the product wraps on overflow.
                final int n88 = this.stackTop;
                final int n89 = n88 - 1;
                this.stackTop = n89;
                final int[] intStack54 = this.intStack;
                intStack54[n88 - 2] *= intStack54[n89];
                return 0;
            }
            case 67: {
                this.intStack[this.stackTop++] = 2;
                return 0;
            }
            case 76: {
                this.intStack[this.stackTop++] = 4;
                return 0;
            }
            case 87: {
                final int[] intStack55 = this.intStack;
                // Adds 63 to the top int in place.
                final int n90 = this.stackTop;
                this.stackTop = n90 + 1;
                intStack55[n90] = 63;
                this.stackTop = n90;
                intStack55[n90 - 1] += intStack55[n90];
                return 0;
            }
            default: {
                // Any opcode without a case leaves all state untouched and is returned as given,
                // so callers can tell it apart from the 0 that handled cases return.
                return opcode;
            }
        }
    }
}
