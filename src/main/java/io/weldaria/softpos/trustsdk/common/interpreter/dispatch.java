package io.weldaria.softpos.trustsdk.common.interpreter;

/**
 * Small stack machine that runs single operations selected by an operation code.
 * <p>
 * Values live on typed operand stacks of 6 slots each; object slots 4 and 5
 * hold the two values passed to the constructor.
 */
public class dispatch {
    private final int[] intStack = new int[6];             // Operand stack (integer lane)
    private final long[] longStack = new long[6];            // Operand stack (long lane)
    private final float[] floatStack = new float[6];           // Operand stack (float lane)
    private final double[] doubleStack = new double[6];           // Operand stack (double lane)
    private final Object[] objectStack = new Object[6];          // Operand stack (object lane)
    /**
     * One index shared by every lane; a push writes one lane only, and more than 6 live entries
     * throw ArrayIndexOutOfBoundsException.
     */
    private int stackTop;        // Position for new values
    private int readIndex;        // Position for reading operands

    public int intResult;            // Integer operation output
    public long longResult;
    public float floatResult;
    public double doubleResult;
    public Object objectResult;        // Reference operation output

    public Object argument;      // Value pushed by operations 2 and 23

    public int operand;       // Instruction operand (stack adjustment, literal value)

    public long longValue;
    public float floatValue;
    public double doubleValue;

    /**
     * Dispatches to the operation implementation identified by opCode.
     *
     * @param opCode code identifying which operation to run
     * @return 0 on success, or opCode if unhandled by this dispatcher
     */
    public int execute(int opCode) {
        switch (opCode) {
            case 17:
                // Gives 1 only when the popped value is 0; case 28 is the reverse.
                intResult = intStack[--stackTop] != 0 ? 0 : 1;
                return 0;

            case 24:
                objectStack[stackTop++] = objectStack[4];
                return 0;

            case 29:
                intStack[stackTop++] = 97;
                return 0;

            case 27:
                intStack[stackTop] = 128;
                // The slot at stackTop is only scratch space, so stackTop is unchanged and the top
                // value is replaced in place: 300 becomes 44, and a negative value stays negative.
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;

            case 32:
                objectStack[stackTop] = objectStack[4];
                objectStack[stackTop + 1] = objectStack[5];
                stackTop += 2;
                return 0;

            case 34:
                intStack[stackTop++] = 78;
                return 0;

            case 28:
                intResult = intStack[--stackTop] == 0 ? 0 : 1;
                return 0;

            case 2:
                objectStack[stackTop++] = argument;
                return 0;

            case 30:
                // The index --stackTop runs before the right side is read, so this adds the two
                // top values and pops one: [5, 3] with stackTop 2 becomes [8] with stackTop 1.
                intStack[--stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;

            case 5:
                objectStack[stackTop++] = null;
                return 0;

            case 9:
                // Takes the top object without moving stackTop, leaving a null in that slot.
                objectResult = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                return 0;

            case 25:
                intStack[stackTop] = 2;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;

            case 23:
                for (int i = stackTop - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                // Object slots 4 and 5 are cleared too when stackTop was above 4.
                stackTop = 1;
                objectStack[0] = argument;
                return 0;

            case 33:
                intStack[stackTop++] = 17;
                return 0;

            case 3:
                // Drops operand entries and points readIndex at the first dropped one, so cases 4
                // and 15 then read them upward.
                readIndex = stackTop -= operand;
                return 0;

            case 11:
                intStack[stackTop] = 91;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;

            case 6:
                intStack[stackTop] = 2;
                intStack[stackTop + 1] = 2;
                // Always pushes 0, since 2 % 2 = 0.
                intStack[stackTop] %= intStack[stackTop + 1];
                stackTop++;
                return 0;

            case 4:
                objectResult = objectStack[readIndex];
                objectStack[readIndex++] = null;
                return 0;

            case 19:
                // Same pop-then-combine order as case 30; the division truncates toward zero (7 /
                // 2 = 3), and a zero divisor throws ArithmeticException.
                intStack[--stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
                return 0;

            case 26:
                intStack[stackTop] = 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                // Increments the top value and pushes a copy: [4] becomes [5, 5].
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;

            case 18:
                intStack[stackTop] = 27;
                intStack[stackTop + 1] = 0;
                stackTop += 2;
                return 0;

            case 15:
                intResult = intStack[readIndex++];
                return 0;

            case 31:
                intStack[stackTop] = intStack[stackTop - 1];
                intStack[stackTop + 1] = 128;
                stackTop += 2;
                return 0;

            case 13:
                intStack[stackTop++] = 128;
                return 0;

            case 21:
                intStack[stackTop++] = 1;
                return 0;

            case 22:
                intStack[stackTop++] = 0;
                return 0;

            case 20:
                intResult = intStack[--stackTop];
                return 0;

            case 1:
                objectStack[stackTop++] = objectStack[5];
                return 0;

            case 10:
                intStack[stackTop++] = operand;
                return 0;

            case 12:
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;

            case 14:
                // The remainder takes the sign of the dividend: -7 % 2 = -1.
                intStack[--stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;

            case 8:
                break;

            case 16:
                intStack[stackTop++] = 2;
                return 0;

            case 7:
                objectStack[--stackTop] = null;
                return 0;

            default:
                // Code 0 also returns 0, so it cannot be told apart from success.
                return opCode;
        }
        return 0;
    }

    /**
     * Creates a dispatch context holding p1/p2 in object slots 4 and 5.
     * <p>
     * Execution starts with stackTop=0 (empty) and readIndex=-1 (nothing to read).
     */
    public dispatch(Object p1, Object p2) {
        objectStack[4] = p1;
        objectStack[5] = p2;
        stackTop = 0;
        // Cases 4 and 15 need case 3 to run first; at -1 they throw.
        readIndex = -1;
    }
}
