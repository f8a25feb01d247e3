/*
 * A caller sets the public operand fields and input, calls execute with a sequence of opcodes, and
 * reads the results back from output and intResult. The constructor's two objects live in
 * objectStack slots 4 and 5, which cases 6, 7, 18 and 33 copy onto the stack. Int and object
 * values share one stackTop, so a push or pop moves every typed stack together. Case 3 must run
 * before cases 4 or 13, because readIndex starts at -1.
 */
package io.weldaria.softpos.library;

// Small stack machine: each call runs one opcode and returns 0, or returns the opcode itself if it is unknown.
public class getReadVasCallBackreader_release {
    public Object output;
    /**
     * Parallel six-slot stacks all indexed by stackTop; going past index 5 throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[6];
    private final long[] longStack = new long[6];
    private final float[] floatStack = new float[6];
    private final double[] doubleStack = new double[6];
    private final Object[] objectStack = new Object[6];
    private int stackTop;
    /**
     * Cursor for the upward reads done by cases 4 and 13; only case 3 positions it.
     */
    private int readIndex;
    public Object input;

    public int execute(int opcode) {
        switch (opcode) {
            case 1: 
                // Pushes the current input object.
                this.objectStack[this.stackTop++] = this.input;
                break;
            case 2: 
                // Pops one object and nulls its slot.
                int stackTopMinusOne = this.stackTop - 1;
                this.stackTop = stackTopMinusOne;
                this.objectStack[stackTopMinusOne] = null;
                break;
            case 3: 
                // Drops intOperand entries and points readIndex at the new top, so that cases 4
                // and 13 read from there upward.
                this.stackTop -= this.intOperand;
                this.readIndex = this.stackTop;
                break;
            case 4: 
                // Reads the object at readIndex, advances the cursor and clears the slot it read.
                Object output = this.objectStack[this.readIndex++];
                this.objectStack[this.readIndex - 1] = null;
                this.output = output;
                break;
            case 5: 
                // Pushes the caller-set intOperand.
                this.intStack[this.stackTop++] = this.intOperand;
                break;
            case 6: 
                this.objectStack[this.stackTop++] = this.objectStack[4];
                break;
            case 7: 
                // Leaves stackTop unchanged and overwrites the top object slot with the
                // constructor's second object.
                int stackTop = this.stackTop;
                this.stackTop--;
                this.objectStack[stackTop - 1] = null;
                this.stackTop = stackTop;
                this.objectStack[stackTop - 1] = this.objectStack[5];
                break;
            case 8: 
                // Pushes 2 and 2, then folds them: stackTop ends one higher than at entry, holding
                // 2 % 2 = 0.
                int[] ints = this.intStack;
                int stackTop1 = this.stackTop;
                this.stackTop = stackTop1 + 1;
                ints[stackTop1] = 2;
                this.stackTop = stackTop1 + 2;
                ints[stackTop1 + 1] = 2;
                this.stackTop = stackTop1 + 1;
                ints[stackTop1] %= ints[stackTop1 + 1];
                break;
            case 9: 
                break;
            case 10: 
                // Copies the top object to output and clears its slot without moving stackTop.
                this.output = this.objectStack[this.stackTop - 1];
                this.objectStack[this.stackTop - 1] = null;
                break;
            case 11: 
                this.intStack[this.stackTop++] = 3;
                break;
            case 12: 
                // Adds the top two ints, copies the sum into the top slot, then pushes 128; for
                // example 5 and 3 become 8, 8, 128.
                int stackTop4 = this.stackTop;
                this.stackTop--;
                int[] ints2 = this.intStack;
                ints2[stackTop4 - 2] = ints2[stackTop4 - 2] + this.intStack[this.stackTop];
                this.stackTop = stackTop4;
                ints2[stackTop4 - 1] = ints2[stackTop4 - 2];
                this.intStack[this.stackTop++] = 128;
                break;
            case 13: 
                // Reads the int at readIndex into intResult and advances the cursor.
                this.intResult = this.intStack[this.readIndex++];
                break;
            case 14: 
                // Replaces the second int from the top with itself modulo the top int and pops one
                // entry; a zero top int throws ArithmeticException.
                int stackTop5 = this.stackTop;
                this.stackTop--;
                int[] ints3 = this.intStack;
                ints3[stackTop5 - 2] = ints3[stackTop5 - 2] % this.intStack[this.stackTop];
                break;
            case 15: 
                this.intStack[this.stackTop++] = 2;
                break;
            // Pops an int into intResult as a logical NOT: 0 gives 1, anything else gives 0.
            case 16: 
                this.stackTop--;
                this.intResult = this.intStack[this.stackTop];
                if (this.intResult != 0) {
                    this.intResult = 0;
                } else {
                    this.intResult = 1;
                }
                break;
            case 17: 
                this.intStack[this.stackTop++] = 17;
                break;
            case 18: 
                this.objectStack[this.stackTop++] = this.objectStack[5];
                break;
            case 19: 
                // Pushes 2 and then lowers stackTop below the starting top: 7 becomes 7 % 2 = 1 in
                // the slot just above the new top, and that slot's object is cleared.
                int[] ints4 = this.intStack;
                int stackTop6 = this.stackTop;
                this.stackTop = stackTop6 + 1;
                ints4[stackTop6] = 2;
                this.stackTop = stackTop6;
                ints4[stackTop6 - 1] = ints4[stackTop6 - 1] % ints4[stackTop6];
                this.stackTop = stackTop6 - 1;
                this.objectStack[this.stackTop] = null;
                break;
            case 20: 
                this.intStack[this.stackTop++] = 113;
                break;
            case 21: 
                // Adds the top two ints and stores the sum in both slots without moving stackTop;
                // 4 and 6 become 10 and 10.
                int stackTop7 = this.stackTop;
                this.stackTop--;
                int[] ints5 = this.intStack;
                ints5[stackTop7 - 2] = ints5[stackTop7 - 2] + this.intStack[this.stackTop];
                this.stackTop = stackTop7;
                ints5[stackTop7 - 1] = ints5[stackTop7 - 2];
                break;
            case 22: 
                // Replaces the top int with its remainder modulo 128; stackTop is unchanged.
                int[] ints6 = this.intStack;
                int stackTop8 = this.stackTop;
                this.stackTop = stackTop8 + 1;
                ints6[stackTop8] = 128;
                this.stackTop = stackTop8;
                ints6[stackTop8 - 1] = ints6[stackTop8 - 1] % ints6[stackTop8];
                break;
            case 23: 
                // Replaces the top int with its remainder modulo 2; stackTop is unchanged.
                int[] ints7 = this.intStack;
                int stackTop9 = this.stackTop;
                this.stackTop = stackTop9 + 1;
                ints7[stackTop9] = 2;
                this.stackTop = stackTop9;
                ints7[stackTop9 - 1] = ints7[stackTop9 - 1] % ints7[stackTop9];
                break;
            case 24: 
                // Pops an int into intResult as a boolean: 0 stays 0, anything else becomes 1.
                this.stackTop--;
                this.intResult = this.intStack[this.stackTop];
                if (this.intResult == 0) {
                    this.intResult = 0;
                } else {
                    this.intResult = 1;
                }
                break;
            case 25: 
                this.objectStack[this.stackTop++] = null;
                break;
            case 26: 
                // Replaces the top object, which must be an int[], with its length in the int
                // slot; any other type throws ClassCastException and null throws
                // NullPointerException.
                int[] ints8 = this.intStack;
                int stackTop10 = this.stackTop;
                Object[] objects = this.objectStack;
                Object o = objects[stackTop10 - 1];
                objects[stackTop10 - 1] = null;
                ints8[stackTop10 - 1] = ((int[]) o).length;
                break;
            case 27: 
                // Pops the top int into intResult.
                this.intResult = this.intStack[--this.stackTop];
                break;
            case 28: 
                this.intStack[this.stackTop++] = 48;
                break;
            case 29: 
                this.intStack[this.stackTop++] = 87;
                break;
            case 30: 
                // Nulls every object slot below stackTop, then restarts the stack with input as
                // its only entry.
                for (int stackTopMinusOneAgain = this.stackTop - 1; stackTopMinusOneAgain >= 0; stackTopMinusOneAgain--) {
                    this.objectStack[stackTopMinusOneAgain] = null;
                }
                this.stackTop = 1;
                this.objectStack[0] = this.input;
                break;
            case 31: 
                // Adds 115 to the top int and duplicates the sum: 10 becomes 125, 125.
                int[] ints9 = this.intStack;
                int stackTop11 = this.stackTop;
                this.stackTop = stackTop11 + 1;
                ints9[stackTop11] = 115;
                this.stackTop = stackTop11;
                ints9[stackTop11 - 1] = ints9[stackTop11 - 1] + ints9[stackTop11];
                this.stackTop = stackTop11 + 1;
                ints9[stackTop11] = ints9[stackTop11 - 1];
                break;
            case 32: 
                this.intStack[this.stackTop++] = 128;
                break;
            case 33: 
                // Pushes the constructor's first object and then its second.
                Object[] objects1 = this.objectStack;
                int stackTop15 = this.stackTop;
                this.stackTop = stackTop15 + 1;
                objects1[stackTop15] = objects1[4];
                this.stackTop = stackTop15 + 2;
                objects1[stackTop15 + 1] = objects1[5];
                break;
            case 34: 
                this.intStack[this.stackTop++] = 0;
                break;
            case 35: 
                this.intStack[this.stackTop++] = 1;
                break;
            case 36: 
                int[] ints13 = this.intStack;
                int stackTop17 = this.stackTop;
                this.stackTop = stackTop17 + 1;
                ints13[stackTop17] = 2;
                this.stackTop = stackTop17 + 2;
                ints13[stackTop17 + 1] = 2;
                break;
            case 37: 
                // Takes the second int from the top modulo the top int, then drops both entries
                // and clears the object slot at the new stackTop.
                int stackTop18 = this.stackTop;
                this.stackTop = stackTop18 - 1;
                int[] ints14 = this.intStack;
                ints14[stackTop18 - 2] = ints14[stackTop18 - 2] % ints14[stackTop18 - 1];
                this.stackTop = stackTop18 - 2;
                this.objectStack[stackTop18 - 2] = null;
                break;
            case 38: 
                // Adds 61 to the top int and duplicates the sum: 10 becomes 71, 71.
                int[] ints15 = this.intStack;
                int stackTop19 = this.stackTop;
                this.stackTop = stackTop19 + 1;
                ints15[stackTop19] = 61;
                this.stackTop = stackTop19;
                ints15[stackTop19 - 1] = ints15[stackTop19 - 1] + ints15[stackTop19];
                this.stackTop = stackTop19 + 1;
                ints15[stackTop19] = ints15[stackTop19 - 1];
                break;
            case 39: 
                // Adds 17 to the top int and duplicates the sum: 10 becomes 27, 27.
                int[] ints16 = this.intStack;
                int stackTop20 = this.stackTop;
                this.stackTop = stackTop20 + 1;
                ints16[stackTop20] = 17;
                this.stackTop = stackTop20;
                ints16[stackTop20 - 1] = ints16[stackTop20 - 1] + ints16[stackTop20];
                this.stackTop = stackTop20 + 1;
                ints16[stackTop20] = ints16[stackTop20 - 1];
                break;
            case 40: 
                this.intStack[this.stackTop++] = 71;
                break;
            case 41: 
                this.intStack[this.stackTop++] = 58;
                break;
            default:
                return opcode;
        }
        return 0;
    }

    /**
     * Operand read by cases 3 and 5; it must be set before those opcodes run.
     */
    public int intOperand;
    public long longRegister;
    public float floatRegister;
    public double doubleOperand;
    public float floatValue;
    public long longValue;
    /**
     * Written by cases 13, 16, 24 and 27.
     */
    public int intResult;
    public double doubleValue;

    /**
     * Places first and second in object slots 4 and 5, starts with an empty stack and leaves
     * readIndex at -1 until case 3 sets it.
     */
    public getReadVasCallBackreader_release(Object first, Object second) {
        this.objectStack[4] = first;
        this.objectStack[5] = second;
        this.stackTop = 0;
        this.readIndex = -1;
    }
}
