/*
 * Interprets one integer opcode per call against six-slot typed stacks that share one top index,
 * stackTop, so an int push and an object clear move the same pointer. Callers pass inputs through
 * objectRegister and intRegister and read results from poppedObject and poppedInt after the
 * matching opcode. The read cursor readIndex starts at -1 and is set by opcode 3, so opcodes 4 and
 * 12 need opcode 3 first or they index -1 and throw. Every handled opcode returns 0; any other
 * returns itself.
 */
package io.weldaria.softpos.library;

/**
 * Small stack-based interpreter: each opcode passed to {@link #execute(int)} works on
 * typed operand stacks and on the public input/output registers.
 */
public class StackMachine {
    public float floatRegister;
    public long longRegister;
    /**
     * Input for opcodes 2 and 27, which push it or leave it as the only object entry.
     */
    public Object objectRegister;
    /**
     * Count dropped by opcode 3 and the value pushed by opcode 9.
     */
    public int intRegister;
    /**
     * Output of opcodes 4 and 7, which also null the source slot so the stack no longer holds that
     * reference.
     */
    public Object poppedObject;
    /**
     * Output of opcodes 12 and 24, which give the raw int, and of 14 and 20, which give 0 or 1;
     * opcode 20 gives 1 only when the popped value was 0.
     */
    public int poppedInt;
    public float poppedFloat;
    public long poppedLong;
    public double doubleScratch;
    public double doubleResult;
    private final int[] intStack;
    private final long[] longStack;
    private final float[] floatStack;
    private final double[] doubleStack;
    // Slot 5 of the object stack keeps the object given to the constructor.
    private final Object[] objectStack;
    /**
     * Single index into every typed stack; each array has six slots, so a seventh push without
     * pops throws ArrayIndexOutOfBoundsException.
     */
    private int stackTop;
    private int readIndex;

    public StackMachine(Object initial) {
        this.intStack = new int[6];
        this.longStack = new long[6];
        this.floatStack = new float[6];
        this.doubleStack = new double[6];
        this.objectStack = new Object[6];
        // This value survives only while stackTop stays below 5, because a push at stackTop 5
        // overwrites the slot.
        this.objectStack[5] = initial;
        this.stackTop = 0;
        this.readIndex = -1;
    }

    public int execute(int opcode) {
        switch (opcode) {
            case 1:
                // Copies the constructor value to the top and leaves it in slot 5.
                this.objectStack[this.stackTop++] = this.objectStack[5];
                return 0;
            case 2:
                this.objectStack[this.stackTop++] = this.objectRegister;
                return 0;
            case 3:
                // Drops intRegister entries and makes opcodes 4 and 12 read upward from the new top.
                this.stackTop -= this.intRegister;
                this.readIndex = this.stackTop;
                return 0;
            case 4:
                this.poppedObject = this.objectStack[this.readIndex];
                this.objectStack[this.readIndex++] = null;
                return 0;
            case 5:
                this.intStack[this.stackTop++] = 2;
                return 0;
            case 6:
                --this.stackTop;
                // Pops the divisor and replaces the next int with the remainder, so 7 and 3 give
                // 1. It then pops that entry as well and clears its object slot. A zero divisor
                // throws ArithmeticException.
                this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
                this.objectStack[--this.stackTop] = null;
                return 0;
            case 7:
                this.poppedObject = this.objectStack[this.stackTop - 1];
                this.objectStack[this.stackTop - 1] = null;
                return 0;
            case 9:
                this.intStack[this.stackTop++] = this.intRegister;
                return 0;
            case 10:
                // Writes the constant into the free slot above the top and adds it to the top
                // value, so stackTop is unchanged; a top of 5 becomes 32.
                this.intStack[this.stackTop] = 27;
                this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
                return 0;
            case 11:
                // Duplicates the top int and then pushes 128, raising stackTop by two.
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
                this.intStack[this.stackTop++] = 128;
                return 0;
            case 12:
                this.poppedInt = this.intStack[this.readIndex++];
                return 0;
            case 13:
                // Pops the divisor and keeps the remainder as the new top, so 9 and 4 leave 1.
                this.intStack[this.stackTop - 2] %= this.intStack[--this.stackTop];
                return 0;
            case 14:
                this.poppedInt = this.intStack[--this.stackTop] == 0 ? 0 : 1;
                return 0;
            case 15:
                this.intStack[this.stackTop++] = 2;
                // Pushes 2 and reduces it modulo 2, so the new top is always 0.
                this.intStack[this.stackTop] = 2;
                this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
                return 0;
            case 16:
                this.objectStack[--this.stackTop] = null;
                return 0;
            case 17:
                this.intStack[this.stackTop] = 63;
                this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
                return 0;
            case 18:
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
                return 0;
            case 19:
                this.intStack[this.stackTop++] = 128;
                return 0;
            case 20:
                this.poppedInt = this.intStack[--this.stackTop] != 0 ? 0 : 1;
                return 0;
            case 21:
                this.intStack[this.stackTop] = 89;
                this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
                return 0;
            case 22:
                this.intStack[this.stackTop] = 2;
                this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
                return 0;
            case 23:
                this.objectStack[this.stackTop++] = null;
                this.intStack[this.stackTop - 1] = ((int[])this.objectStack[this.stackTop - 1]).length;
                this.objectStack[this.stackTop - 1] = null;
                return 0;
            case 24:
                this.poppedInt = this.intStack[--this.stackTop];
                return 0;
            case 25:
                this.intStack[this.stackTop++] = 1;
                return 0;
            case 26:
                this.intStack[this.stackTop++] = 0;
                return 0;
            case 27:
                // Clears only the object slots below stackTop, then leaves one entry,
                // objectRegister.
                for (int i = this.stackTop - 1; i >= 0; --i) {
                    this.objectStack[i] = null;
                }
                this.stackTop = 1;
                this.objectStack[0] = this.objectRegister;
                return 0;
            case 28:
                this.intStack[this.stackTop++] = 89;
                return 0;
            case 29:
                --this.stackTop;
                // Pops the top, adds it into the entry below and pushes a copy of the sum, so 3, 4
                // becomes 7, 7 with stackTop unchanged.
                this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
                return 0;
            case 30:
                this.intStack[this.stackTop] = 128;
                // Java's % keeps the sign of the dividend, so -130 becomes -2, not 126.
                this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
                return 0;
            case 31:
                this.intStack[this.stackTop++] = 25;
                return 0;
            case 32:
                this.intStack[this.stackTop++] = 62;
                return 0;
        }
        // Opcode 8 does nothing but still counts as handled by returning 0.
        if (opcode == 8) {
            return 0;
        }
        // Any other opcode, including 0 and negatives, is returned unchanged so the caller can
        // tell it was not handled.
        return opcode;
    }
}
