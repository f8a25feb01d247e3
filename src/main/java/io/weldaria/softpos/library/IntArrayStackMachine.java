/*
 * Interprets one instruction per execute call over a five-slot frame whose int and object arrays
 * share the index intSp. The caller loads two objects through the constructor, passes values in
 * operand and input, and reads flag and result. Opcode 3 must run before opcodes 4 and 11, which
 * read upward from objSp.
 */
package io.weldaria.softpos.library;

public class IntArrayStackMachine {

    private final int[] intStack = new int[5];
    private final long[] longStack = new long[5];
    private final float[] floatStack = new float[5];
    private final double[] doubleStack = new double[5];
    private final Object[] objStack = new Object[5];

    public float auxFloat;
    public double auxDouble;
    public long auxLong;
    public int flag;
    public int operand;
    public Object input;
    public Object result;

    public float scratchFloat;
    public double scratchDouble;
    public long scratchLong;
    private int intSp;
    private int objSp;

    /**
     * Slots 3 and 4 hold the inputs, leaving three operand slots below them. objSp starts at -1,
     * so reads through it throw until opcode 3 sets it.
     */
    public IntArrayStackMachine(Object in0, Object in1) {
        objStack[3] = in0;
        objStack[4] = in1;
        intSp = 0;
        objSp = -1;
    }

    /**
     * Runs a single instruction; returns 0 when the opcode was handled, otherwise the opcode itself.
     */
    public int execute(int opcode) {
        // An opcode without a case is returned as is, so opcode 0 also yields 0, the same value as
        // a handled instruction.
        switch (opcode) {
            case 1:
                objStack[intSp++] = objStack[4];
                return 0;
            case 2:
                objStack[intSp++] = input;
                return 0;
            case 3:
                // Drops operand slots and aims the read cursor at the new top: intSp 3 with
                // operand 2 leaves both at 1.
                objSp = intSp -= operand;
                return 0;
            case 4:
                // Before opcode 3 has run this reads index -1 and throws
                // ArrayIndexOutOfBoundsException.
                result = objStack[objSp];
                objStack[objSp++] = null;
                return 0;
            case 5:
                objStack[intSp++] = objStack[3];
                return 0;
            case 6:
                intStack[intSp++] = 2;
                return 0;
            case 7:
                // Takes the top's remainder by 2 (7 gives 1), then lowers intSp past that slot and
                // clears its object half.
                intStack[intSp] = 2;
                intStack[intSp - 1] = intStack[intSp - 1] % intStack[intSp];
                objStack[--intSp] = null;
                return 0;
            case 8:
                return 0;
            case 9:
                intStack[intSp++] = operand;
                return 0;
            case 10:
                // Adds 75 to the top and pushes a copy of the sum: a top of 5 leaves 80 and 80.
                intStack[intSp] = 75;
                intStack[intSp - 1] = intStack[intSp - 1] + intStack[intSp];
                intStack[intSp] = intStack[intSp - 1];
                intSp++;
                return 0;
            case 11:
                flag = intStack[objSp++];
                return 0;
            case 12:
                // Replaces the top with its remainder by 128 without moving intSp: 300 becomes 44,
                // and the 128 stays in the free slot above.
                intStack[intSp] = 128;
                intStack[intSp - 1] = intStack[intSp - 1] % intStack[intSp];
                return 0;
            case 13:
                // Pops the divisor and stores second % divisor in the new top. A zero divisor
                // throws ArithmeticException.
                intSp--;
                intStack[intSp - 1] = intStack[intSp - 1] % intStack[intSp];
                return 0;
            case 14:
                flag = intStack[--intSp] == 0 ? 1 : 0;
                return 0;
            case 15:
                intStack[intSp++] = 89;
                return 0;
            case 16:
                intStack[intSp - 2] = intStack[intSp - 2] + intStack[intSp - 1];
                intStack[intSp - 1] = intStack[intSp - 2];
                return 0;
            case 17:
                flag = intStack[--intSp] != 0 ? 1 : 0;
                return 0;
            case 18:
                intStack[intSp] = 2;
                intStack[intSp - 1] = intStack[intSp - 1] % intStack[intSp];
                return 0;
            case 19:
                result = objStack[intSp - 1];
                objStack[intSp - 1] = null;
                return 0;
            case 20:
                objStack[intSp++] = null;
                return 0;
            case 21: {
                // Casts the top object to int[], so any other type throws. The length goes into
                // that slot's int half before intSp drops past it.
                Object array = objStack[intSp - 1];
                objStack[intSp - 1] = null;
                intStack[intSp - 1] = ((int[]) array).length;
                objStack[--intSp] = null;
                return 0;
            }
            case 22:
                flag = intStack[--intSp];
                return 0;
            case 23:
                intStack[intSp++] = 94;
                return 0;
            case 24:
                intStack[intSp++] = 24;
                return 0;
            case 25:
                // Clears only the object slots below intSp, which include input slot 3 once intSp
                // exceeds 3. It then leaves input as the single entry.
                for (int i = intSp - 1; i >= 0; i--) {
                    objStack[i] = null;
                }
                intSp = 1;
                objStack[0] = input;
                return 0;
            default:
                return opcode;
        }
    }
}
