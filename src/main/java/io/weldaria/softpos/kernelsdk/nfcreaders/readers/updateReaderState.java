/*
 * Runs one opcode per call to execute against a six-slot frame whose int and object arrays share
 * one stackTop index, so a push to either array moves the same pointer. The constructor puts its
 * two arguments in object slots 4 and 5, and opcodes 2, 5 and 25 copy them onto the stack. Results
 * leave through the public flag and result fields. Opcode 3 must run before 4 or 16, because pc
 * starts at -1 and only opcode 3 sets it.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers;

/**
 * Small stack machine: each opcode passed to {@link #execute(int)} works on the
 * shared stack pointer and the typed stacks.
 */
public class updateReaderState {

    /**
     * Output register for tests and int pops: opcodes 7, 18 and 21 store 1 or 0 here, and opcodes
     * 16 and 22 copy a raw int.
     */
    public int flag;
    public float spareFloat;
    public double spareDouble;
    public long spareLong;
    public Object result;
    public int operand;
    public long stackOffset;
    public float auxFloat;
    public double auxDouble;
    public Object initialValue;
    /**
     * Six slots per type; the constructor values sit in slots 4 and 5 of objectStack, and pushes
     * write into those same slots once stackTop reaches 4.
     */
    private final int[] intStack = new int[6];
    private final long[] longStack = new long[6];
    private final float[] floatStack = new float[6];
    private final double[] doubleStack = new double[6];
    private final Object[] objectStack = new Object[6];

    private int stackTop;
    private int pc;

    /**
     * Returns 0 for each handled opcode and the opcode itself otherwise, so a nonzero return marks
     * an unknown code (opcode 0 also returns 0).
     */
    public int execute(int opcode) {

        int val;
        int top;

        switch (opcode) {
            case 1:
                objectStack[stackTop++] = initialValue;
                return 0;
            case 2:
                objectStack[stackTop++] = objectStack[5];
                return 0;
            case 3:
                // Drops operand entries and leaves pc at the new top, so opcodes 4 and 16 can then
                // walk upward through the dropped entries.
                stackTop -= operand;
                pc = stackTop;
                return 0;
            case 4:
                result = objectStack[pc];
                objectStack[pc++] = null;
                return 0;
            case 5:
                objectStack[stackTop++] = objectStack[4];
                return 0;
            case 6:
                top = stackTop++;
                objectStack[top] = objectStack[top - 1];
                return 0;
            case 7:
                // Stores 1 in flag when the top object is non-null, then pops that object and
                // clears its slot.
                val = (objectStack[stackTop - 1] != null) ? 1 : 0;
                objectStack[--stackTop] = null;
                flag = val;
                return 0;
            case 8:
                objectStack[--stackTop] = null;
                return 0;
            case 9:
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                return 0;
            case 10:
                stackTop--;
                // Pops the divisor and leaves the remainder below it, then pops again and clears
                // that object slot, so the remainder stays in intStack beyond the top; a zero
                // divisor throws ArithmeticException.
                int t = intStack[stackTop - 1] % intStack[stackTop];
                intStack[stackTop - 1] = t;
                objectStack[--stackTop] = null;
                return 0;
            case 11:
                return 0;
            case 12:
                intStack[stackTop++] = operand;
                return 0;
            case 13:
                intStack[stackTop++] = 17;
                return 0;
            case 14:
                stackTop--;
                // With [3, 4] this leaves [7, 7, 128]: the sum replaces both operands, is pushed
                // once more, and 128 goes on top.
                int v = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop - 1] = v;
                intStack[stackTop++] = v;
                intStack[stackTop++] = 128;
                return 0;
            case 15:
                stackTop--;
                // Java remainder keeps the dividend's sign, so -5 % 128 gives -5, not 123.
                t = intStack[stackTop - 1] % intStack[stackTop];
                intStack[stackTop - 1] = t;
                return 0;
            case 16:
                flag = intStack[pc++];
                return 0;
            case 17:
                intStack[stackTop++] = 2;
                return 0;
            case 18:
                val = (intStack[--stackTop] != 0 ? 1 : 0);
                flag = val;
                return 0;
            case 19:
                intStack[stackTop++] = 35;
                return 0;
            case 20:
                intStack[stackTop++] = 2;
                stackTop--;
                t = intStack[stackTop - 1] % intStack[stackTop];
                intStack[stackTop - 1] = t;
                return 0;
            case 21:
                val = (intStack[--stackTop] == 0 ? 1 : 0);
                flag = val;
                return 0;
            case 22:
                flag = intStack[--stackTop];
                return 0;
            case 23:
                intStack[stackTop++] = 1;
                return 0;
            case 24:
                intStack[stackTop++] = 0;
                return 0;
            case 25:
                objectStack[stackTop++] = objectStack[4];
                objectStack[stackTop++] = objectStack[5];
                return 0;
            case 26:
                result = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                return 0;
            case 27:
                intStack[stackTop++] = 29;
                return 0;
            case 28:
                stackTop--;
                v = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop - 1] = v;
                intStack[stackTop++] = v;
                return 0;
            case 29:
                intStack[stackTop++] = 128;
                stackTop--;
                t = intStack[stackTop - 1] % intStack[stackTop];
                intStack[stackTop - 1] = t;
                return 0;
            case 30:
                intStack[stackTop++] = 3;
                return 0;
            case 31:
                intStack[stackTop++] = 128;
                return 0;
            case 32:
                objectStack[stackTop++] = null;
                return 0;
            case 33:
                // Clears only slots below stackTop; if stackTop is 4 or less, slots 4 and 5 keep
                // the constructor values.
                for (int i = stackTop - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                stackTop = 0;
                objectStack[stackTop++] = initialValue;
                return 0;
            default:
                return opcode;
        }
    }

    public updateReaderState(Object param1, Object param2) {
        objectStack[4] = param1;
        objectStack[5] = param2;
        stackTop = 0;
        // pc stays -1 until opcode 3 runs, so opcode 4 or 16 before that indexes -1 and throws.
        pc = -1;
    }
}
