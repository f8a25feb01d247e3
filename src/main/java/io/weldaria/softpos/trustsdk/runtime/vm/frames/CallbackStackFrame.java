/*
 * Runs the same kind of one-opcode stack machine under a different opcode numbering. Extra
 * operations push constants, null, the accumulator or a duplicate, and set flag from an int. Ints
 * and objects share one depth counter. The caller sets operand or accumulator, calls execute per
 * opcode, then reads objectResult or flag. Opcode 3 must run before opcodes 4 or 14, which read
 * through pc starting at -1.
 */
package io.weldaria.softpos.trustsdk.runtime.vm.frames;

/**
 * Small stack machine: {@link #execute(int)} runs one opcode and returns 0,
 * or returns the opcode unchanged when this frame does not handle it.
 */
public class CallbackStackFrame {


    public Object objectResult ;
    public Object accumulator;
    public double doubleValue;
    public float floatValue;
    public int operand;
    public long longValue;

    public float floatOperand;
    public double doubleOperand2;
    public int flag;
    public long longOperand;

    private final int[] intStack = new int[6];
    private final long[] longStack = new long[6];
    private final float[] floatStack = new float[6];
    private final double[] doubleStack = new double[6];
    /**
     * Object slots 4 and 5 hold the constructor arguments, and a push that reaches depth 4 or 5
     * overwrites them.
     */
    private final Object[] objectStack = new Object[6];
    private int stackTop;
    private int pc;

    public int execute(int opcode) {
        switch (opcode) {
            case 0b1:
                this.objectStack[this.stackTop++] = this.objectStack[5];
                return 0;

            case 0b10:
                this.objectStack[this.stackTop++] = this.accumulator;
                return 0;

            case 0b11:
                this.pc = this.stackTop -= this.operand;
                return 0;

            case 0b100:
                this.objectResult = this.objectStack[this.pc++];
                this.objectStack[this.pc - 1] = null;
                return 0;

            case 0b101:
                // The left index is taken before the stackTop++ on the right, so slot t receives
                // slot t-1. This duplicates the top object one slot deeper.
                this.objectStack[this.stackTop] = this.objectStack[this.stackTop++ - 1];
                return 0;

            case 0b110:
                this.intStack[this.stackTop] = 2;
                this.stackTop += 2;
                this.intStack[this.stackTop - 1] = 2;
                return 0;

            case 0b111:
                // The stackTop-2 index is evaluated before the pre-decrement, so the second int
                // becomes second % top. The next line lowers depth again and clears that object
                // slot, two down in total.
                this.intStack[this.stackTop - 2] %= this.intStack[--this.stackTop];

                this.objectStack[--this.stackTop] = null;
                return 0;

            case 0b1000:
                this.objectResult = this.objectStack[this.stackTop -1];

                this.objectStack[this.stackTop -1] = null;
                return 0;

            case 0b1001:
                // no-op
                return 0;

            case 0b1010:
                this.intStack[this.stackTop++] = this.operand;
                return 0;

            case 0b1011:
                this.intStack[this.stackTop++] = 39;
                return 0;

            case 0b1100:
                // The sum lands in the lower slot, and the next line copies it one slot up,
                // restoring depth, so 3, 4 becomes 7, 7.
                this.intStack[this.stackTop - 2] += this.intStack[--this.stackTop];
                this.intStack[this.stackTop] = this.intStack[this.stackTop++ - 1];
                return 0;

            case 0b1101:
                this.intStack[this.stackTop++] = 128;
                return 0;

            case 0b1110:
                this.flag = this.intStack[this.pc++];
                return 0;

            case 0b1111:
                this.intStack[this.stackTop - 2] %= this.intStack[--this.stackTop];
                return 0;

            case 0b10000:
                this.intStack[this.stackTop++] = 2;
                return 0;

            case 0b10001:
                this.flag = this.intStack[--this.stackTop] == 0 ? 0 : 1;
                return 0;

            case 0b10010:
                this.objectStack[this.stackTop++] = null;
                return 0;

            case 0b10011:
                this.objectStack[--this.stackTop] = null;
                return 0;

            case 0b10100:
                this.flag = this.intStack[--this.stackTop];
                return 0;

            case 0b10101:
                this.intStack[this.stackTop++] = 1;
                return 0;

            case 0b10110:
                this.intStack[this.stackTop++] = 0;
                //ZERO
                return 0;

            // Clears every object slot below stackTop, including slots 4 and 5 when depth exceeds
            // them, and then leaves the accumulator as the only entry.
            case 0b10111:
                for (int i = this.stackTop - 1; i >= 0; --i){
                        this.objectStack[i] = null;

                }
                this.objectStack[0] = this.accumulator;
                this.stackTop = 1;
                return 0;

            // Reads the top int into flag without popping, unlike opcode 20.
            case 0b11000:
                this.flag = this.intStack[this.stackTop - 1];
                return 0;

            // Adds 53 to the top int, using the free slot above as scratch. Depth is unchanged, so
            // 10 becomes 63.
            case 0b11001:
               this.intStack[this.stackTop] = 53;
               this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
                return 0;

            // Pushes top % 128 above the original and uses two slots above the top, so stackTop
            // must be at most 4. For example, 200 becomes 200, 72.
            case 0b11010:
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop + 1] = 128;
                this.intStack[this.stackTop] %= this.intStack[this.stackTop + 1];
                this.stackTop++;
                return 0;

            // Replaces the top int in place with its remainder by 2, so 7 becomes 1 and -7 becomes
            // -1.
            case 0b11011:
                this.intStack[this.stackTop] = 2;
                this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
                return 0;

            default:
                return opcode;
        }


    }

    /**
     * Only slot 4 is set, so slot 5 keeps its default null, which opcode 1 would push.
     */
    public  CallbackStackFrame(Object objectResult1) {

        this.objectStack[4] = objectResult1;
        this.stackTop = 0;
        this.pc = -1;
    }

    /**
     * Gives the same start state, with a second object in slot 5 for opcode 1 to push.
     */
    public CallbackStackFrame(Object objectResult1,Object  objectResult2) {

        this.objectStack[4] = objectResult1;
        this.objectStack[5] = objectResult2;
        this.stackTop = 0;
        this.pc = -1;
    }



}
