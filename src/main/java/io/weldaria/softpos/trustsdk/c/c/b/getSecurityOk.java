/*
 * Interprets single integer opcodes on a small stack machine whose int and object stacks share one
 * stack pointer, so a push of either kind raises the same depth. Callers set operand or firstArg,
 * then call execute once per opcode, and read results from the public result and flag fields. The
 * constructor stores its two arguments in object slots 4 and 5, which opcodes 2, 5 and 20 copy
 * onto the stack. A separate read cursor, set by opcode 3, is used by opcodes 4 and 14.
 */
package io.weldaria.softpos.trustsdk.c.c.b;

public class getSecurityOk {
    public int operand, flag;
    private final int[] intStack = new int[6];
    public Object result;
    public double doubleOperand, doubleAccumulator;
    private final double[] doubleStack = new double[6];
    public float floatOperand, floatResult;
    private final float[] floatStack = new float[6];
    public long longRegister, longScratch;
    private final long[] longStack = new long[6];
    public Object firstArg;
    private final Object[] objectStack = new Object[6];
    /**
     * programCounter starts at -1, so opcodes 4 and 14 throw ArrayIndexOutOfBoundsException until
     * opcode 3 has set it.
     */
    private int stackPointer, programCounter;

    // Runs one opcode; returns 0 when it was handled, otherwise the opcode itself.
    public int execute(int opcode) {
        // Opcode 0 falls to the default and returns 0, so the caller sees it as handled.
        switch (opcode) {
            case 1:
                objectStack[stackPointer++] = firstArg;
                return 0;
            case 2:
                objectStack[stackPointer++] = objectStack[5];
                return 0;
            case 3:
                // Drops operand entries and points the read cursor at the new top: with
                // stackPointer 4 and operand 2, both become 2, and opcodes 4 or 14 then read from
                // slot 2 upward.
                stackPointer -= operand;
                programCounter = stackPointer;
                return 0;
            case 4:
                result = objectStack[programCounter];
                objectStack[programCounter++] = null;
                return 0;
            case 5:
                objectStack[stackPointer++] = objectStack[4];
                return 0;
            case 6:
                intStack[stackPointer++] = 2;
                return 0;
            case 7:
                // Uses the free slot above the top as the divisor, then lowers the pointer past
                // the remainder: a top of 7 leaves 1 in that slot with stackPointer one lower.
                intStack[stackPointer] = 2;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                objectStack[--stackPointer] = null;
                return 0;
            case 8:
                return 0;
            case 9:
                // Copies the top object into result and clears its slot but leaves stackPointer
                // unchanged, unlike opcode 22, which pops.
                result = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                return 0;
            case 10:
                intStack[stackPointer++] = operand;
                return 0;
            case 11:
                intStack[stackPointer++] = 63;
                return 0;
            case 12:
                // Pops two values, pushes their sum twice and then 128: [5, 9] becomes [14, 14,
                // 128].
                --stackPointer;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                intStack[stackPointer++] = 128;
                return 0;
            case 13:
                --stackPointer;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                return 0;
            case 14:
                flag = intStack[programCounter++];
                return 0;
            case 15:
                // Reduces the top in place modulo 2 without moving the pointer; Java's remainder
                // keeps the dividend's sign, so -3 gives -1.
                intStack[stackPointer] = 2;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                return 0;
            case 16:
                --stackPointer;
                // Pops the top and sets flag to 1 only when it was zero; opcode 28 sets it the
                // opposite way.
                flag = intStack[stackPointer] != 0 ? 0 : 1;
                return 0;
            case 17:
                intStack[stackPointer++] = 93;
                return 0;
            case 18:
                --stackPointer;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                return 0;
            case 19:
                intStack[stackPointer++] = 128;
                return 0;
            case 20:
                objectStack[stackPointer++] = objectStack[4];
                objectStack[stackPointer++] = objectStack[5];
                return 0;
            case 21:
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 2;
                return 0;
            case 22:
                objectStack[--stackPointer] = null;
                return 0;
            case 23:
                intStack[stackPointer++] = 109;
                return 0;
            case 24:
                intStack[stackPointer] = 128;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                return 0;
            case 25:
                intStack[stackPointer++] = 53;
                return 0;
            case 26:
                --stackPointer;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                return 0;
            case 27:
                // Duplicates the top int: the target index is taken before the post-increment, so
                // slot n receives slot n-1.
                intStack[stackPointer] = intStack[stackPointer++ - 1];
                return 0;
            case 28:
                --stackPointer;
                flag = intStack[stackPointer] == 0 ? 0 : 1;
                return 0;
            default:
                return opcode;
        }
    }

    public getSecurityOk(Object object, Object test) {
        // Slots 4 and 5 are in the same array the stack grows through, so a push that reaches
        // index 4 replaces the stored object.
        objectStack[4] = object;
        objectStack[5] = test;
        stackPointer = 0;
        programCounter = -1;
    }

}
