/*
 * Runs a small stack machine in which each call to execute takes an opcode and performs one step
 * on arrays that share a single top index, moving values between them and the public input,
 * output, operand and result fields. Object slots 5 to 7 also hold the constructor arguments, and
 * several opcodes copy them onto the stack or overwrite them. Callers set operand or input before
 * an opcode that reads it and read result or output afterwards. Opcode 4 must run before 5 or 10
 * so that readIndex is valid.
 */
package io.weldaria.softpos.library;

public class accesstranslate {

    public Object   input,output;
    public float    spareFloat,spareFloatValue;
    public long     spareLong,spareLongValue;
    public double   spareDouble,spareDoubleValue;
    public int      operand,result;

    /**
     * All five arrays are indexed by the same top, so pushing an int also moves past the object
     * slot at that index. Pushing beyond index 7 throws ArrayIndexOutOfBoundsException.
     */
    private final int[]      intStack = new int[8];
    private final long[]     longStack = new long[8];
    private final float[]    floatStack = new float[8];
    private final double[]   doubleStack = new double[8];
    private final Object[]   objectStack = new Object[8];
    /**
     * readIndex starts at -1, so running opcode 5 or 10 before opcode 4 throws.
     */
    private       int        top,readIndex;

    /**
     * The arguments live in object slots 5 to 7, which are also ordinary stack positions, so an
     * object push that reaches index 5 replaces Arg1.
     */
    public accesstranslate(Object Arg1,Object Arg2,Object Arg3) {
        this.objectStack[5] = Arg1;
        this.objectStack[6] = Arg2;
        this.objectStack[7] = Arg3;
        this.top = 0;
        this.readIndex = -1;
    }

    /**
     * Slot 7 stays null here, so opcodes 12 and 35 push null in place of a third argument.
     */
    public accesstranslate(Object Arg1,Object Arg2) {
        this.objectStack[5] = Arg1;
        this.objectStack[6] = Arg2;
        this.top = 0;
        this.readIndex = -1;
    }

    /**
     * Each case that completes returns 0, and a code with no case is returned unchanged, so a
     * nonzero return marks an unhandled code.
     */
    public int execute(int methodSequence) {
        switch(methodSequence){
            case 1:{
                this.objectStack[this.top++] = this.input;
                return 0;
            }
            case 2:{
                // Pops the top object into argument slot 7 and clears the stack slot it came from.
                int tmp2 = --this.top;
                Object parameter = this.objectStack[tmp2];
                this.objectStack[tmp2] = null;
                this.objectStack[7] = parameter;
                methodSequence = 0;
                return methodSequence;
            }
            case 3:{
                this.objectStack[this.top++] = this.objectStack[5];
                return 0;
            }
            case 4:{
                // Drops operand entries and points readIndex at the first dropped one. For
                // example, top 3 and operand 2 give top 1 and readIndex 1, so opcode 5 then reads
                // slot 1 and then slot 2.
                this.readIndex = this.top -= this.operand;
                return 0;
            }
            case 5:{
                // Reads above top, taking the values left by opcode 4 and clearing each slot as
                // readIndex advances.
                Object t1 = this.objectStack[this.readIndex];
                this.objectStack[this.readIndex++] = null;
                this.output = t1;
                return 0;
            }
            case 6:{
                this.intStack[this.top++] = this.operand;
                return 0;
            }
            case 7:{
                this.result = this.intStack[--this.top];
                return 0;
            }
            case 8:{
                this.objectStack[this.top++] = this.objectStack[6];
                return 0;
            }
            case 9: {
                // Moves the top object into argument slot 6 and puts slot 5's value in its place.
                // With top 2, slot 1 goes to slot 6, slot 1 then gets slot 5, and top stays 2.
                int tmp2 = --this.top;
                Object parameter = this.objectStack[tmp2];
                this.objectStack[tmp2] = null;
                this.objectStack[6] = parameter;
                this.top = tmp2 + 1;
                this.objectStack[tmp2] = this.objectStack[5];
                return 0;
            }
            case 10:{
                // Reads without changing top, so repeated calls walk upward from where opcode 4
                // left readIndex.
                this.result = this.intStack[this.readIndex++];
                return 0;
            }
            case 11:{
                this.intStack[this.top++] = 1;
                return 0;
            }
            case 12:{
                this.objectStack[this.top++] = this.objectStack[7];
                return 0;
            }
            case 13:{
                // Compares the top two objects by reference, not with equals, and pops both. The
                // result is 1 only when both are the same instance.
                int tmp2 = this.top - 1;
                Object t1 = this.objectStack[tmp2 - 1];
                this.objectStack[tmp2 - 1] = null;
                Object t2 = this.objectStack[tmp2];
                this.objectStack[tmp2] = null;
                this.top = tmp2 - 1;
                this.result = t1 == t2 ? 1 : 0;
                return 0;
            }
            case 14:{
                // peek the top object into output without popping
                int tmp2 = this.top - 1;
                Object parameter = this.objectStack[tmp2];
                // The slot is cleared but top does not move, so the next push at this index
                // overwrites it.
                this.objectStack[tmp2] = null;
                this.output = parameter;
                return 0;
            }
            case 15:{
                this.intStack[this.top++] = 2;
                return 0;
            }
            case 16:{
                // Net top falls by two. With top 3, int slot 1 becomes int[1] % int[2], then top
                // drops to 1 and object slot 1 is cleared, which leaves the remainder just above
                // top. A zero divisor throws ArithmeticException.
                --this.top;
                this.intStack[this.top - 1] = this.intStack[this.top - 1] % this.intStack[this.top];
                this.objectStack[--this.top] = null;
                return 0;
            }
            case 17:{
                return 0;
            }
            case 18:{
                this.intStack[this.top++] = 2;
                this.intStack[this.top++] = 2;
                return 0;
            }
            case 19:{
                // The left index is evaluated before --top, so the pushed 19 is added into the
                // value below it and top ends where it began. For example, 5 becomes 24.
                this.intStack[this.top++] = 19;
                this.intStack[this.top - 2] = this.intStack[this.top - 2] + this.intStack[--this.top];                       // +

                return 0;
            }
            case 20:{
                // Leaves the original value and its remainder by 128, so 300 becomes 300, 44.
                // Java's % keeps the dividend's sign, so -5 stays -5.
                this.intStack[this.top] = this.intStack[this.top - 1];						// duplicate
                this.top++;
                this.intStack[this.top++] = 128;
                --this.top;
                this.intStack[this.top - 1] = this.intStack[this.top - 1] % this.intStack[this.top];				// modulo
                return 0;
            }
            case 21:{
                --this.top;
                this.intStack[this.top - 1] = this.intStack[this.top - 1] % this.intStack[this.top];
                return 0;
            }
            case 22:{
                // Pops the int and reduces it to 1 if it is nonzero and 0 if it is zero.
                this.result = this.intStack[--this.top] != 0 ? 1 : 0;
                return 0;
            }
            case 23:{
                this.intStack[this.top++] = 3;
                return 0;
            }
            case 24:{
                --this.top;
                this.intStack[this.top - 1] = this.intStack[this.top - 1] + this.intStack[this.top];
                return 0;
            }
            case 25:{
                this.intStack[this.top] = this.intStack[this.top - 1];						// dup
                this.top++;
                return 0;
            }
            case 26:{
                this.intStack[this.top++] = 128;
                return 0;
            }
            case 27:{
                // Replaces the top int with its remainder by 2 without changing top.
                this.intStack[this.top++] = 2;
                --this.top;
                this.intStack[this.top - 1] = this.intStack[this.top - 1] % this.intStack[this.top];   // modulo
                return 0;
            }
            case 28:{
                this.intStack[this.top++] = 0;
                return 0;
            }
            case 29:{
                this.intStack[this.top++] = 69;
                // Uses the same push-then-add pattern as opcode 19, adding 69 in place.
                this.intStack[this.top - 2] = this.intStack[this.top - 2] + this.intStack[--this.top];                       // +

                return 0;
            }
            case 30:{
                this.intStack[this.top] = this.intStack[this.top - 1];						// duplicate
                this.top++;
                this.intStack[this.top++] = 128;
                return 0;
            }
            case 31:{
                this.objectStack[this.top++] = null;
                Object parameter = this.objectStack[this.top - 1];
                this.objectStack[this.top - 1] = null;
                this.intStack[this.top - 1] = ((int[])parameter).length;
                this.objectStack[--this.top] = null;
                return 0;
            }
            case 32:{
                this.intStack[this.top++] = 31;
                return 0;
            }
            case 33:{
                this.intStack[this.top++] = 92;
                return 0;
            }
            case 34: {
                // Clears every object slot below top, including argument slots 5 to 7 when top is
                // above them, then restarts the stack with input alone.
                for (int bid = this.top - 1; bid >= 0; bid--) {
                    this.objectStack[bid] = null;
                }
                this.top = 0;
                this.objectStack[this.top++] = this.input;
                return 0;
            }
            case 35:{
                this.objectStack[this.top++] = this.objectStack[5];
                this.objectStack[this.top++] = this.objectStack[6];
                this.objectStack[this.top++] = this.objectStack[7];
                return 0;
            }
            case 36:{
                this.objectStack[--this.top] = null;
                return 0;
            }
            case 37: {
                this.intStack[this.top++] = 83;
                // Adds 83 in place, then duplicates the sum.
                this.intStack[this.top - 2] = this.intStack[this.top - 2] + this.intStack[--this.top];						// +
                this.intStack[this.top] = this.intStack[this.top - 1];						// dup
                this.top++;
                return 0;
            }
            case 38: {
                this.intStack[this.top++] = 128;
                // Replaces the top int with its remainder by 128 and leaves top unchanged.
                this.intStack[this.top - 2] = this.intStack[this.top - 2] % this.intStack[--this.top];						// modulo
                return 0;
            }
            case 39:{
                this.intStack[this.top++] = 65;
                return 0;
            }
            case 40: {
                this.objectStack[this.top++] = null;
                return 0;
            }
            case 41:{
                // The net effect is to push 0. The two 2s reduce to 2 % 2 at the first pushed
                // index, and top ends one above where it began.
                this.intStack[this.top++] = 2;
                this.intStack[this.top++] = 2;
                --this.top;
                this.intStack[this.top - 1] = this.intStack[this.top - 1] % this.intStack[this.top];				// modulo
                return 0;
            }
            case 42:{
                this.intStack[this.top++] = 113;
                return 0;
            }
            case 43:{
                // Adds the top two ints and then duplicates the sum, so top is unchanged overall.
                --this.top;
                this.intStack[this.top - 1] = this.intStack[this.top - 1] + this.intStack[this.top];
                this.intStack[this.top] = this.intStack[this.top - 1];						// dup
                this.top++;
                return 0;
            }
            case 44: {
                this.intStack[this.top++] = 51;
                // Adds 51 in place, as opcode 19 does with 19.
                this.intStack[this.top - 2] = this.intStack[this.top - 2] + this.intStack[--this.top];						// +
                return 0;
            }
            case 45:{
                this.objectStack[this.top++] = this.objectStack[5];
                this.objectStack[this.top++] = this.objectStack[6];
                return 0;
            }
            case 46:{
                // The top object must be an int[]: anything else throws ClassCastException, and
                // null throws NullPointerException. Its length is stored in the int slot at the
                // same index, then top drops, which leaves the length just above top.
                Object parameter = this.objectStack[this.top - 1];
                this.objectStack[this.top - 1] = null;
                this.intStack[this.top - 1] = ((int[])parameter).length;
                this.objectStack[--this.top] = null;
                return 0;
            }
            default:
                return methodSequence;
        }
    }
}
