/*
 * Runs the same kind of single-opcode stack machine as updateReaderState over a nine-slot frame,
 * with the int and object arrays sharing one stackTop index. The constructors put their arguments
 * in object slots 6, 7 and 8, and opcodes 6, 7, 24, 29 and 37 copy them onto the stack. Ints leave
 * through operand, objects through result, and stackOffset feeds opcodes 3 and 5. Opcode 3 must
 * run before 4 or 16, since pc starts at -1 and only opcode 3 sets it. Known opcodes return 0 and
 * any other value comes back unchanged.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers;

/**
 * Small stack machine: each opcode passed to {@link #execute(int)} works on the
 * shared stack pointer and the typed stacks.
 */
public class updateUiMessage {

    /**
     * Output register here: opcodes 16, 18, 20 and 28 write to it, and no opcode reads it.
     */
    public int operand;
    /**
     * Input for opcode 3, which drops this many entries, and for opcode 5, which pushes it as an
     * int.
     */
    public int stackOffset;
    public long auxLong;
    private final int[] intStack = new int[9];
    private final long[] longStack = new long[9];
    private final float[] floatStack = new float[9];
    private final double[] doubleStack = new double[9];
    private final Object[] objectStack = new Object[9];
    private int stackTop;
    private int pc;
    public float auxFloat;
    public double auxDouble;
    public Object result;
    public long spareLong;
    public float spareFloat;
    public double spareDouble;
    public Object initialValue;

    /**
     * Returns 0 for every handled opcode and the opcode itself for any other, so callers can treat
     * a nonzero return as an unknown code.
     */
    public int execute(int opcode) {
        int val;
        int top;

        switch (opcode) {
            case 1:
                objectStack[stackTop++] = initialValue;
                return 0;
            case 2:
                objectStack[--stackTop] = null;
                return 0;
            case 3:
                // Lowers the stack by stackOffset and leaves pc there, so opcodes 4 and 16 read
                // the dropped entries in upward order.
                stackTop -= stackOffset;
                pc = stackTop;
                return 0;
            case 4:
                result = objectStack[pc];
                objectStack[pc++] = null;
                return 0;
            case 5:
                intStack[stackTop++] = stackOffset;
                return 0;
            case 6:
                objectStack[stackTop++] = objectStack[6];
                return 0;
            case 7:
                // Replaces the top object with the value in slot 7 without changing the stack
                // height.
                top = --stackTop;
                objectStack[top] = null;
                stackTop++;
                objectStack[top] = objectStack[7];
                return 0;
            case 8:
                top = stackTop++;
                objectStack[top] = objectStack[top - 1];
                return 0;
            case 9:
                intStack[stackTop++] = 2;
                return 0;
            case 10:
                stackTop--;
                int t = intStack[stackTop - 1] % intStack[stackTop];
                intStack[stackTop - 1] = t;
                return 0;
            case 11:
                return 0;
            case 12:
                result = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                return 0;
            case 13:
                intStack[stackTop++] = 55;
                stackTop--;
                // Adds 55 to the top int in place, so 10 becomes 65.
                val = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop - 1] = val;
                return 0;
            case 14:
                top = stackTop++;
                intStack[top] = intStack[top - 1];
                return 0;
            case 15:
                intStack[stackTop++] = 128;
                return 0;
            case 16:
                // Reads the int at pc and then advances pc, so repeated calls read successive
                // dropped entries.
                operand = intStack[pc++];
                return 0;
            case 17:
                intStack[stackTop++] = 2;
                stackTop--;
                val = intStack[stackTop - 1] % intStack[stackTop];
                intStack[stackTop - 1] = val;
                return 0;
            case 18:
                val = (intStack[--stackTop] != 0 ? 1 : 0);
                operand = val;
                return 0;
            case 19:
                objectStack[stackTop++] = null;
                return 0;
            case 20:
                operand = intStack[--stackTop];
                return 0;
            case 21:
                intStack[stackTop++] = 91;
                return 0;
            case 22:
                intStack[stackTop++] = 58;
                return 0;
            case 23:

                // Clears only slots below stackTop, so the constructor values in slots 6 to 8
                // survive when stackTop is 6 or less.
                for (int i = stackTop - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                stackTop = 0;
                objectStack[stackTop++] = initialValue;
                return 0;
            case 24:
                // After the two-argument constructor slot 8 is null, so this and opcode 29 push
                // null in its place.
                objectStack[stackTop++] = objectStack[8];
                return 0;
            case 25:
                intStack[stackTop++] = 2;
                stackTop--;
                // Pushes 2 and replaces the value below it with its remainder, then pops that
                // entry as well and clears its object slot; 7 leaves 1 beyond the top.
                val = intStack[stackTop - 1] % intStack[stackTop];
                intStack[stackTop - 1] = val;
                objectStack[--stackTop] = null;
                return 0;
            case 26:
                intStack[stackTop++] = 101;
                stackTop--;
                val = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop - 1] = val;
                return 0;
            case 27:
                top = stackTop++;
                // Duplicates the top int and reduces the copy modulo 128, so [300] becomes [300,
                // 44].
                intStack[top] = intStack[top - 1];
                intStack[stackTop++] = 128;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 28:
                // Stores 1 in operand when the popped int is 0, and 0 otherwise.
                int negated = (intStack[--stackTop] == 0 ? 1 : 0);
                operand = negated;
                return 0;
            case 29:
                objectStack[stackTop++] = objectStack[6];
                objectStack[stackTop++] = objectStack[7];
                objectStack[stackTop++] = objectStack[8];
                return 0;
            case 30:
                intStack[stackTop++] = 49;
                stackTop--;
                val = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop - 1] = val;
                return 0;
            case 31:
                top = stackTop++;
                intStack[top] = intStack[top - 1];
                intStack[stackTop++] = 128;
                return 0;
            case 32:
                intStack[stackTop++] = 15;
                return 0;
            case 33:
                stackTop--;
                int v = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop - 1] = v;
                intStack[stackTop++] = v;
                intStack[stackTop++] = 128;
                return 0;
            case 34:
                int[] ia = intStack;
                top = stackTop;
                // Replaces the top object with its length as an int at the same index without
                // moving stackTop; a null entry throws NullPointerException and any non-int[]
                // object throws ClassCastException.
                Object px = objectStack[top - 1];
                objectStack[top - 1] = null;
                ia[top - 1] = ((int[]) px).length;
                return 0;
            case 35:
                intStack[stackTop++] = 12;
                return 0;
            case 36:
                intStack[stackTop++] = 52;
                return 0;
            case 37:
                objectStack[stackTop++] = objectStack[6];
                objectStack[stackTop++] = objectStack[7];
                return 0;
            case 38:
                intStack[stackTop++] = 1;
                return 0;
            case 39:
                intStack[stackTop++] = 0;
                return 0;
            default:
                return opcode;
        }
    }

    /**
     * Pushes write into the same slots as these arguments once stackTop reaches 6, so they are
     * only kept while the stack stays below that height.
     */
    public updateUiMessage(Object param1, Object param2, Object param3) {
        objectStack[6] = param1;
        objectStack[7] = param2;
        objectStack[8] = param3;
        stackTop = 0;
        pc = -1;
    }

    /**
     * Leaves slot 8 null, which opcodes 24 and 29 then push as is.
     */
    public updateUiMessage(Object param1, Object param2) {
        objectStack[6] = param1;
        objectStack[7] = param2;
        stackTop = 0;
        pc = -1;
    }
}
