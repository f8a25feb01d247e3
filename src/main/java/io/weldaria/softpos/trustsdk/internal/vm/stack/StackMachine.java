/*
 * Runs one instruction per call of execute against a shared set of typed operand stacks and
 * registers, so that a caller can drive a program by setting inputValue, longValue or operand and
 * then passing opcodes in sequence. All five stacks are indexed by the single stackTop, so each
 * slot's value lives in whichever typed array the last instruction wrote for it. Object slots 7, 8
 * and 9 double as fixed storage for constructor arguments and popped values, and pushes that reach
 * those indices overwrite them. Results come back through intRegister or objectRegister, or stay
 * on the stacks for later opcodes.
 */
package io.weldaria.softpos.trustsdk.internal.vm.stack;

/**
 * State of a small stack-based interpreter: typed operand stacks plus registers
 * that each opcode passed to {@link #execute(int)} reads or updates.
 */
public class StackMachine {
    /**
     * Set by opcodes 5 and 15 from an object slot, for the caller to read after execute returns.
     */
    public Object objectRegister;
    /**
     * Set by opcodes 7, 11, 13, 32 and 36; opcodes 13, 32 and 36 leave only 1 or 0 here.
     */
    public int intRegister;

    /**
     * Pushed by opcode 1, and placed alone at slot 0 by opcode 39.
     */
    public Object inputValue;
    public long longValue;
    public float floatValue;
    public double doubleValue;

    public long spareLong;
    public float spareFloat;
    public double spareDouble;

    private final int[] intStack = new int[10];
    private final long[] longStack = new long[10];
    private final float[] floatStack = new float[10];
    private final double[] doubleStack = new double[10];
    private final Object[] objectStack = new Object[10];

    private int stackTop;
    private int readIndex;

    /**
     * Consumed by opcode 4 as a slot count and by opcode 6 as an int to push, so it must be set
     * before either runs.
     */
    public int operand;

    /**
     * A readIndex of -1 means opcodes 5 and 11 would fail with an index error until opcode 4 has
     * opened a read window.
     */
    public StackMachine(Object arg0, Object arg1) {
        objectStack[7] = arg0;
        objectStack[8] = arg1;
        stackTop = 0;
        readIndex = -1;
    }

    /**
     * Same as the two-argument form, but also fills slot 9, which opcodes 14, 17, 40 and 45 push.
     */
    public StackMachine(Object arg0, Object arg1, Object arg2) {
        objectStack[7] = arg0;
        objectStack[8] = arg1;
        objectStack[9] = arg2;
        stackTop = 0;
        readIndex = -1;
    }

    /**
     * Each handled opcode returns 0; stackTop past 9 or below 0 raises
     * ArrayIndexOutOfBoundsException, and a zero divisor in 27, 29, 49 or 58 raises
     * ArithmeticException.
     */
    public int execute(int opcode) {
        switch (opcode) {
            case 1 -> {
                objectStack[stackTop++] = inputValue;
                return 0;
            }
            case 2 -> {
                // Pops the top object, clears its slot, and stores it in slot 9, replacing
                // whatever slot 9 held.
                var value = objectStack[--stackTop];
                objectStack[stackTop] = null;
                objectStack[9] = value;
                return 0;
            }
            case 3 -> {
                objectStack[stackTop++] = objectStack[7];
                return 0;
            }
            case 4 -> {
                // Drops operand slots at once and marks their lowest one as the start of a read
                // window, so later 5 and 11 read the dropped values upward; with stackTop 5 and
                // operand 2, readIndex becomes 3.
                stackTop -= operand;
                readIndex = stackTop;
                return 0;
            }
            case 5 -> {
                // Reads and clears one object from the window and moves readIndex up by one.
                var value = objectStack[readIndex];
                objectStack[readIndex++] = null;
                objectRegister = value;
                return 0;
            }
            case 6 -> {
                intStack[stackTop++] = operand;
                return 0;
            }
            case 7 -> {
                // Pops the top int into intRegister.
                intRegister = intStack[--stackTop];
                return 0;
            }
            case 8 -> {
                objectStack[stackTop++] = objectStack[8];
                return 0;
            }
            case 9 -> {
                // Discards the top object and clears its slot.
                objectStack[--stackTop] = null;
                return 0;
            }
            case 10 -> {
                // Since slot target has just received slot 7's value, the second push copies that
                // same value, so slot 7 is pushed twice, followed by the int 1; stackTop rises by
                // three.
                int target = stackTop;
                objectStack[stackTop++] = objectStack[7];
                objectStack[stackTop++] = objectStack[target];
                intStack[stackTop++] = 1;
                return 0;
            }
            case 11 -> {
                // Reads an int from the window without clearing it, moving readIndex up.
                intRegister = intStack[readIndex++];
                return 0;
            }
            case 12 -> {
                // Duplicates the top object.
                int index = stackTop;
                objectStack[stackTop++] = objectStack[index - 1];
                return 0;
            }
            case 13 -> {
                // Pops two objects and sets intRegister to 1 only when both are the same
                // reference, not when they are merely equal.
                int top = stackTop;
                stackTop = top - 2;
                Object first = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object second = objectStack[top - 1];
                objectStack[top - 1] = null;
                intRegister = (first == second) ? 1 : 0;
                return 0;
            }
            case 14 -> {
                objectStack[stackTop++] = objectStack[9];
                return 0;
            }
            case 15 -> {
                // Takes the top object into objectRegister and clears its slot but keeps stackTop,
                // so the slot stays counted as filled.
                int top = stackTop;
                var value = objectStack[top - 1];
                objectStack[top - 1] = null;
                objectRegister = value;
                return 0;
            }
            case 16 -> {
                int base = stackTop;
                objectStack[stackTop++] = objectStack[7];
                objectStack[stackTop++] = objectStack[base];
                intStack[stackTop++] = 2;
                return 0;
            }
            case 17 -> {
                // Duplicates the top object, then pushes slot 9 above it.
                int base = stackTop;
                objectStack[stackTop++] = objectStack[base - 1];
                objectStack[stackTop++] = objectStack[9];
                return 0;
            }
            case 18 -> {
                intStack[stackTop++] = 52;
                return 0;
            }
            case 19 -> {
                longStack[stackTop++] = longValue;
                return 0;
            }
            case 20 -> {
                longStack[stackTop++] = 0L;
                return 0;
            }
            case 21 -> {
                // Compares the top two longs and leaves -1, 0 or 1 as an int in the lower slot;
                // with 5 below 3 the result is 1, and the stack shrinks by one.
                int top = stackTop;
                stackTop = top - 1;
                long left = longStack[top - 2];
                long right = longStack[stackTop];
                intStack[top - 2] = (left < right) ? -1 : (left == right ? 0 : 1);
                return 0;
            }
            case 22 -> {
                // Subtracts the top int from the one beneath it: [10, 3] becomes [7].
                int top = stackTop;
                stackTop = top - 1;
                intStack[top - 2] -= intStack[stackTop];
                return 0;
            }
            case 23 -> {
                // Narrows the top int to a signed byte in place; 200 becomes -56.
                int index = stackTop;
                intStack[index - 1] = (byte) intStack[index - 1];
                return 0;
            }
            case 24 -> {
                intStack[stackTop++] = 47;
                intStack[stackTop++] = 0;
                return 0;
            }
            case 25 -> {
                intStack[stackTop++] = 0;
                return 0;
            }
            case 26 -> {
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                return 0;
            }
            case 27 -> {
                // Takes the remainder of the lower int by the top int, then drops both slots and
                // clears the object slot at the new top.
                int top = stackTop;
                stackTop = top - 1;
                intStack[top - 2] %= intStack[stackTop];
                stackTop = top - 2;
                objectStack[stackTop] = null;
                return 0;
            }
            case 28 -> {
                intStack[stackTop++] = 2;
                return 0;
            }
            case 29 -> {
                // Java remainder keeps the dividend's sign: [7, 3] becomes [1] and [-7, 3] becomes
                // [-1].
                int top = stackTop;
                stackTop = top - 1;
                intStack[top - 2] %= intStack[stackTop];
                return 0;
            }
            case 30 -> {
                // Adds 55 to the top int and pushes a copy of the sum; [10] becomes [65, 65].
                int v = stackTop;
                intStack[v] = 55;
                intStack[v - 1] += intStack[v];
                intStack[v] = intStack[v - 1];
                stackTop = v + 1;
                return 0;
            }
            case 31 -> {
                // Uses the free slot above the top as scratch and reduces the top int modulo 128
                // in place; 300 becomes 44, while -5 stays -5.
                int v = stackTop;
                intStack[v] = 128;
                intStack[v - 1] %= intStack[v];
                return 0;
            }
            case 32 -> {
                // Pops an int and sets intRegister to 1 when it was zero, else 0.
                intRegister = (intStack[--stackTop] == 0) ? 1 : 0;
                return 0;
            }
            case 33 -> {
                // Pushes null and then reads its array length.
                int top = stackTop;
                stackTop = top + 1;
                objectStack[top] = null;
                Object array = objectStack[top];
                objectStack[top] = null;
                intStack[top] = ((int[]) array).length;
                stackTop = top;
                objectStack[top] = null;
                return 0;
            }
            case 34 -> {
                intStack[stackTop++] = 97;
                return 0;
            }
            case 35 -> {
                // Adds the top int into the one below, copies the sum to the top, then pushes 128;
                // [3, 4] becomes [7, 7, 128].
                int base = stackTop;
                intStack[base - 2] += intStack[base - 1];
                intStack[base - 1] = intStack[base - 2];
                intStack[base] = 128;
                stackTop = base + 1;
                return 0;
            }
            case 36 -> {
                // Pops an int and sets intRegister to 1 when it was nonzero, else 0.
                intRegister = (intStack[--stackTop] != 0) ? 1 : 0;
                return 0;
            }
            case 37 -> {
                intStack[stackTop++] = 3;
                return 0;
            }
            case 38 -> {
                intStack[stackTop++] = 1;
                return 0;
            }
            case 39 -> {
                // Clears every object slot below stackTop, then restarts the stack with inputValue
                // as its only entry; int and long slots are left as they were.
                for (int i = stackTop - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                stackTop = 1;
                objectStack[0] = inputValue;
                return 0;
            }
            case 40 -> {
                // Pushes slot 9 and then slot 7.
                objectStack[stackTop++] = objectStack[9];
                objectStack[stackTop++] = objectStack[7];
                return 0;
            }
            case 41 -> {
                // Computes 2 % 2 in the two free slots, so the net effect is one pushed 0.
                int base = stackTop;
                intStack[base] = 2;
                intStack[base + 1] = 2;
                intStack[base] %= intStack[base + 1];
                stackTop = base + 1;
                return 0;
            }
            case 42 -> {
                // Does nothing and reports success.
                return 0;
            }
            case 43 -> {
                intStack[stackTop++] = 69;
                return 0;
            }
            case 44 -> {
                // Reduces the top int modulo 2 in place, using the slot above as scratch.
                int v = stackTop;
                intStack[v] = 2;
                intStack[v - 1] %= intStack[v];
                return 0;
            }
            case 45 -> {
                // Pushes slot 8 and then slot 9.
                objectStack[stackTop++] = objectStack[8];
                objectStack[stackTop++] = objectStack[9];
                return 0;
            }
            case 46 -> {
                // Adds 107 to the top int in place without changing stackTop.
                int v = stackTop;
                intStack[v] = 107;
                intStack[v - 1] += intStack[v];
                return 0;
            }
            case 47 -> {
                // Pushes the top int modulo 128 above the original; [300] becomes [300, 44].
                int base = stackTop;
                intStack[base] = intStack[base - 1];
                intStack[base + 1] = 128;
                intStack[base] %= intStack[base + 1];
                stackTop = base + 1;
                return 0;
            }
            case 48 -> {
                intStack[stackTop++] = 0;
                return 0;
            }
            case 49 -> {
                // Integer division truncates toward zero: [7, 2] becomes [3] and [-7, 2] becomes
                // [-3].
                int top = stackTop;
                stackTop = top - 1;
                intStack[top - 2] /= intStack[stackTop];
                return 0;
            }
            case 50 -> {
                // Adds 97 to the top int and pushes a copy of the sum, growing the stack by one.
                int v = stackTop;
                intStack[v] = 97;
                intStack[v - 1] += intStack[v];
                intStack[v] = intStack[v - 1];
                stackTop = v + 1;
                return 0;
            }
            case 51 -> {
                intStack[stackTop++] = 128;
                return 0;
            }
            case 52 -> {
                intStack[stackTop++] = 49;
                return 0;
            }
            case 53 -> {
                intStack[stackTop++] = 34;
                return 0;
            }
            case 54 -> {
                // Pushes slot 7 and then slot 8.
                objectStack[stackTop++] = objectStack[7];
                objectStack[stackTop++] = objectStack[8];
                return 0;
            }
            case 55 -> {
                // Adds 67 to the top int and pushes a copy of the sum.
                int v = stackTop;
                intStack[v] = 67;
                intStack[v - 1] += intStack[v];
                intStack[v] = intStack[v - 1];
                stackTop = v + 1;
                return 0;
            }
            case 56 -> {
                // Adds 47 to the top int and pushes a copy of the sum.
                int v = stackTop;
                intStack[v] = 47;
                intStack[v - 1] += intStack[v];
                intStack[v] = intStack[v - 1];
                stackTop = v + 1;
                return 0;
            }
            case 57 -> {
                intStack[stackTop++] = 38;
                return 0;
            }
            case 58 -> {
                // Divides the lower int by the top int, then drops both slots and clears the
                // object slot at the new top.
                int top = stackTop;
                stackTop = top - 1;
                intStack[top - 2] /= intStack[stackTop];
                stackTop = top - 2;
                objectStack[stackTop] = null;
                return 0;
            }
            default -> {
                // Hands back an opcode that has no case, so callers can tell it apart from the 0
                // of a handled one; opcode 0 itself lands here and also returns 0.
                return opcode;
            }
        }
    }
}
