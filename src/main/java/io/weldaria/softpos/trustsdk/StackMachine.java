/*
 * Runs single integer opcodes against a fixed seven-slot stack. Callers set the public input
 * fields operand and objectValue before a call and read comparison or objectResult after it. The
 * int and object arrays share one stackTop index, so a slot is read as an int or an object
 * depending on the opcode that touches it, and stack depth carries over from one call to the next.
 * Object slots 4, 5 and 6 also act as registers: the constructors load 4 and 5, and some opcodes
 * copy from or store into 4 to 6. Opcode 4 sets the read cursor that opcodes 5 and 6 then walk
 * upward.
 */
package io.weldaria.softpos.trustsdk;

/**
 * Small stack interpreter: each opcode passed to {@link #execute(int)} works on the
 * int and object stacks. Known opcodes return 0, unknown opcodes are returned unchanged.
 */
public class StackMachine {
    /**
     * Output flag or value written by opcodes 5, 20, 22, 35, 39 and 42; it keeps its old value
     * until one of those runs.
     */
    public int comparison;
    public double doubleValue;
    public long longValue;
    /**
     * Capacity is seven per array, so a push past index 6 throws ArrayIndexOutOfBoundsException. A
     * stack that reaches index 4 or higher also overwrites the register slots.
     */
    private final int[] intStack = new int[7];
    private final long[] longStack = new long[7];
    private final float[] floatStack = new float[7];
    private final double[] doubleStack = new double[7];
    private final Object[] objectStack = new Object[7];
    /**
     * Index of the next free slot, shared by every typed array; the top value sits at stackTop -
     * 1.
     */
    private int stackTop;
    /**
     * Cursor for sequential reads by opcodes 5 and 6; it starts at -1, so opcode 4 must run before
     * either of them.
     */
    private int readIndex;

    /**
     * Input for opcode 4 (how many entries to drop) and opcode 17 (the int to push).
     */
    public int operand;
    public float floatValue;
    /**
     * Input pushed by opcode 1 and used by opcode 24 as the single entry of a fresh stack.
     */
    public Object objectValue;
    /**
     * Output of opcodes 6 and 16, each of which clears the slot it moves the object out of.
     */
    public Object objectResult;
    public long secondLongValue;
    public float secondFloatValue;
    public double secondDoubleValue;

    /**
     * Several opcodes write a constant into the free slot just above the top as scratch and then
     * fold it into the top, leaving depth unchanged. Int arithmetic wraps on overflow.
     */
    public int execute(int bytecode) {
        switch (bytecode) {
            case 1:
                objectStack[stackTop++] = objectValue;
                return 0;
            case 2: {
                // duplicate the top object, move the copy into slot 5, then duplicate again
                int top = stackTop;
                stackTop = top + 1;
                objectStack[top] = objectStack[top - 1];
                stackTop = top;
                final Object tmp = objectStack[top];
                objectStack[top] = null;
                objectStack[5] = tmp;
                stackTop = top + 1;
                objectStack[top] = objectStack[top - 1];
                return 0;
            }
            case 3: {
                // pop the top object into slot 6 and push 1 in its place
                int top = stackTop - 1;
                stackTop = top;
                final Object tmp = objectStack[top];
                objectStack[top] = null;
                objectStack[6] = tmp;
                stackTop = top + 1;
                intStack[top] = 1;
                return 0;
            }
            case 4:
                // Drops operand entries without clearing them, then points readIndex at the first
                // dropped slot so opcodes 5 and 6 can read them upward.
                stackTop -= operand;
                readIndex = stackTop;
                return 0;
            case 5:
                comparison = intStack[readIndex++];
                return 0;
            case 6:
                objectResult = objectStack[readIndex];
                objectStack[readIndex++] = null;
                return 0;
            case 7:
                objectStack[stackTop++] = objectStack[4];
                return 0;
            case 8:
                stackTop--;
                objectStack[stackTop] = null;
                return 0;
            case 9:
                objectStack[stackTop++] = objectStack[6];
                return 0;
            case 10:
                intStack[stackTop++] = 1;
                return 0;
            case 11:
                objectStack[stackTop++] = null;
                return 0;
            case 12:
                objectStack[stackTop++] = objectStack[5];
                return 0;
            case 13:
                intStack[stackTop++] = 2;
                return 0;
            case 14:
                intStack[stackTop] = 2;
                // Replaces the top with its remainder mod 2, using Java's sign-following
                // remainder: 7 gives 1 and -7 gives -1.
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 15:
                break;
            case 16:
                // Takes the top object without lowering stackTop, so the emptied slot still counts
                // as part of the stack.
                objectResult = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                break;
            case 17:
                intStack[stackTop++] = operand;
                return 0;
            case 18:
                intStack[stackTop] = 55;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            case 19: {
                // copy the top int and reduce the copy modulo 128
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = intStack[top - 1];
                stackTop = top + 2;
                intStack[top + 1] = 128;
                stackTop = top + 1;
                intStack[top] %= intStack[top + 1];
                return 0;
            }
            case 20:
                stackTop--;
                // Pops an int; comparison becomes 1 when it was nonzero. Opcode 39 is the inverse.
                comparison = intStack[stackTop] == 0 ? 0 : 1;
                return 0;
            case 21: {
                int top = stackTop++;
                objectStack[top] = null;
                final Object array = objectStack[top];
                objectStack[top] = null;
                intStack[top] = ((int[]) array).length;
                return 0;
            }
            case 22:
                comparison = intStack[--stackTop];
                return 0;
            case 23:
                intStack[stackTop++] = 0;
                return 0;
            case 24:
                // Clears only indices below the old stackTop, so a register slot survives only
                // when the stack was shallower than that slot's index.
                for (int index = stackTop - 1; index >= 0; index--) {
                    objectStack[index] = null;
                }
                stackTop = 1;
                objectStack[0] = objectValue;
                return 0;
            case 25:
                intStack[stackTop++] = 41;
                return 0;
            case 26: {
                int top = stackTop;
                stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] % intStack[top - 1];
                stackTop = top - 2;
                objectStack[top - 2] = null;
                return 0;
            }
            case 27:
                intStack[stackTop++] = 65;
                return 0;
            case 28: {
                // Replaces the top two ints with their sum twice and then pushes 128, one entry
                // deeper overall. For example, 100 and 60 become 160, 160, 128, and a following
                // opcode 29 leaves 160, 32.
                int top = stackTop;
                stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] + intStack[top - 1];
                stackTop = top;
                intStack[top - 1] = intStack[top - 2];
                stackTop = top + 1;
                intStack[top] = 128;
                return 0;
            }
            case 29:
                stackTop--;
                // Pops the divisor and replaces the new top with the remainder; a zero divisor
                // throws ArithmeticException.
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 30: {
                int top = stackTop;
                stackTop = top + 1;
                intStack[top] = 93;
                stackTop = top + 2;
                intStack[top + 1] = 0;
                stackTop = top + 1;
                intStack[top] /= intStack[top + 1];
                return 0;
            }
            case 31:
                intStack[stackTop++] = 31;
                return 0;
            case 32:
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] * intStack[stackTop];
                return 0;
            case 33:
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            case 34:
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                return 0;
            case 35:
                // Peeks at the top int without popping, unlike opcode 22.
                comparison = intStack[stackTop - 1];
                return 0;
            case 36:
                intStack[stackTop++] = 5;
                return 0;
            case 37: {
                // Replaces the top two ints with their sum written twice, so depth is unchanged: 3
                // and 4 become 7 and 7.
                int top = stackTop;
                stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] + intStack[top - 1];
                stackTop = top;
                intStack[top - 1] = intStack[top - 2];
                return 0;
            }
            case 38:
                intStack[stackTop] = 128;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 39:
                stackTop--;
                comparison = intStack[stackTop] != 0 ? 0 : 1;
                return 0;
            case 40:
                intStack[stackTop++] = 53;
                return 0;
            case 41: {
                int top = stackTop++;
                intStack[top] = intStack[top - 1];
                return 0;
            }
            case 42: {
                // pop two objects and compare them by reference
                int top = stackTop;
                stackTop = top - 2;
                final Object first = objectStack[top - 2];
                objectStack[top - 2] = null;
                final Object second = objectStack[top - 1];
                objectStack[top - 1] = null;
                // comparison is 1 only when both slots held the same reference, including two
                // nulls.
                comparison = first != second ? 0 : 1;
                return 0;
            }
            case 43: {
                // Pops the top object into register slot 5, replacing whatever the constructor
                // stored there.
                stackTop--;
                final Object tmp = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[5] = tmp;
                return 0;
            }
            case 44:
                intStack[stackTop++] = 128;
                return 0;
            case 45:
                objectStack[stackTop++] = objectStack[4];
                objectStack[stackTop++] = objectStack[5];
                return 0;
            case 46:
                // Adds the constant to the top and then pushes a copy: 10 becomes 95, 95. Opcodes
                // 47 and 48 do the same with their own constants.
                intStack[stackTop] = 85;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 47:
                intStack[stackTop] = 111;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 48:
                intStack[stackTop] = 63;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 49:
                intStack[stackTop] = 49;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            default:
                // Opcode 0 also ends up here and returns 0, so a zero return does not by itself
                // prove an opcode was handled.
                return bytecode;
        }
        return 0;
    }

    public StackMachine(Object first, Object second) {
        // constructor arguments live in object slots 4 and 5
        objectStack[4] = first;
        objectStack[5] = second;
        stackTop = 0;
        readIndex = -1;
    }

    public StackMachine(Object first) {
        // Leaves slot 5 null, so opcodes 12 and 45 push null until opcode 2 or 43 fills that slot.
        objectStack[4] = first;
        stackTop = 0;
        readIndex = -1;
    }

}
