/*
 * Executes one operation per call on parallel int and object stack slots that share a single top
 * index, so a position pushed as an int and one pushed as an object occupy the same slot. A caller
 * sets input and stackBase, invokes execute repeatedly, and reads flag and result afterward.
 * Opcode 2 rewinds the top by stackBase and sets the read index that opcodes 3 and 13 then walk
 * upward. Object slot 4 holds the constructor argument, which opcode 1 pushes.
 */
package io.weldaria.softpos.trustsdk.common.dispatch;

/**
 * Small stack-based interpreter with a reduced opcode set. Each opcode passed to
 * {@link #execute(int)} performs one operation on the typed stacks.
 */
public class CompactStackMachine {

    /**
     * Seven slots per type, all indexed by the same stackTop; a push past index 6 throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[7];
    private final long[] longStack = new long[7];
    private final float[] floatStack = new float[7];
    private final double[] doubleStack = new double[7];
    private final Object[] objectStack = new Object[7];

    private int stackTop;
    // Read index used by opcodes 3 and 13 after opcode 2 has set it.
    private int programCounter;
    /**
     * Set by the caller; opcode 2 subtracts it from the top and opcode 9 pushes it as an int.
     */
    public int stackBase;

    /**
     * Overwritten by opcodes 13, 14, 19 and 22.
     */
    public int flag;
    public long scratchLong;
    public double scratchDouble;
    public float scratchFloat;
    public long tempLong;
    public double tempDouble;
    public float tempFloat;
    public Object input;
    /**
     * Written by opcodes 3 and 7 with an object taken from the stack.
     */
    public Object result;


    public CompactStackMachine(final Object param) {
        objectStack[4] = param;
        this.stackTop = 0;
        // Starting at -1 makes opcodes 3 and 13 throw ArrayIndexOutOfBoundsException until opcode
        // 2 has run.
        this.programCounter = -1;
    }

    /**
     * Runs a single opcode. Returns 0 when the opcode was handled, otherwise the opcode itself.
     */
    public int execute(final int opcode) {
        switch(opcode) {
            case 1: {
                objectStack[stackTop++] = objectStack[4];
                return 0;
            }

            case 2: {
                // Example: top 5 and stackBase 3 give top 2, so the next opcode 3 reads object
                // slot 2.
                programCounter = (stackTop -= stackBase);
                return 0;
            }

            case 3: {
                final Object value = objectStack[programCounter];
                objectStack[programCounter++] = null;
                result = value;
                return 0;
            }

            case 4: {
                objectStack[stackTop++] = input;
                return 0;
            }

            case 5: {
                intStack[stackTop++] = 2;
                return 0;
            }

            case 6: {
                intStack[stackTop] = 2;
                // The 2 is written above the top only to serve as the divisor. Java's % keeps the
                // sign, so 7 gives 1 and -7 gives -1. The reduced slot is then popped and its
                // object slot cleared.
                intStack[stackTop - 1] %= intStack[stackTop];
                stackTop--;
                objectStack[stackTop] = null;
                return 0;
            }

            case 7: {
                // Takes the top object without lowering stackTop, leaving null in that slot.
                final Object value = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                result = value;
                return 0;
            }

            case 8: {
                return 0;
            }

            case 9: {
                intStack[stackTop++] = stackBase;
                return 0;
            }

            case 10: {
                intStack[stackTop++] = 93;
                return 0;
            }

            case 11: {
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                return 0;
            }

            case 12: {
                // Pushes a copy of the top reduced modulo 128, e.g. 300 stays and 44 is pushed
                // above it; the 128 is left just above the new top.
                intStack[stackTop] = intStack[stackTop - 1];
                intStack[stackTop + 1] = 128;
                intStack[stackTop] %= intStack[stackTop + 1];
                stackTop++;
                return 0;
            }

            case 13: {
                flag = intStack[programCounter++];
                return 0;
            }

            case 14: {
                // Pops and stores the logical negation: 0 gives flag 1 and any other value gives
                // 0; opcode 19 stores the opposite.
                flag = intStack[--stackTop] != 0 ? 0 : 1;
                return 0;
            }

            case 15: {
                stackTop--;
                // Pops the divisor and leaves the remainder in the slot below; a zero divisor
                // throws ArithmeticException.
                intStack[stackTop - 1] %= intStack[stackTop];
                return 0;
            }

            case 16: {
                intStack[stackTop++] = 97;
                return 0;
            }

            case 17: {
                // Adds the top into the slot beneath and copies the sum back to the top without
                // moving stackTop, so [3, 4] becomes [7, 7].
                intStack[stackTop - 2] += intStack[stackTop - 1];
                intStack[stackTop - 1] = intStack[stackTop - 2];
                return 0;
            }

            case 18: {
                intStack[stackTop++] = 128;
                return 0;
            }

            case 19: {
                flag = intStack[--stackTop] == 0 ? 0 : 1;
                return 0;
            }

            case 20: {
                objectStack[stackTop++] = null;
                return 0;
            }

            case 21: {
                objectStack[--stackTop] = null;
                return 0;
            }

            case 22: {
                flag = intStack[--stackTop];
                return 0;
            }

            case 23: {
                intStack[stackTop++] = 46;
                return 0;
            }

            case 24: {
                intStack[stackTop++] = 17;
                return 0;
            }

            case 25: {
                // Clears each object slot below the old top, then restarts the stack holding only
                // input in slot 0. Slots at or above the old top keep their objects, including
                // slot 4 when the old top was at most 4.
                for (int index = stackTop - 1; index >= 0; index--) {
                    objectStack[index] = null;
                }
                stackTop = 1;
                objectStack[0] = input;
                return 0;
            }

            default: {
                // An unknown opcode leaves all state untouched and comes back as the return value.
                return opcode;
            }
        }
    }
}
