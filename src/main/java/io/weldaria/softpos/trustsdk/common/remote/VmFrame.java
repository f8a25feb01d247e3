/*
 * Interprets single opcodes for a small stack machine whose int, long, float, double and object
 * arrays all share one top index, so a push of either kind claims the same slot number in every
 * array. A caller sets operand (and pendingValue where needed) and then calls execute once per
 * opcode, reading outcomes from result and lastPopped. Opcode 1 drops operand slots and starts a
 * read cursor that opcodes 2 and 17 advance, giving in-order access to the dropped values. Object
 * slots 4 and 5 also hold the constructor's value and a value saved by opcode 7.
 */
package io.weldaria.softpos.trustsdk.common.remote;

/**
 * Operand stacks and registers of a small stack machine; {@link #execute(int)} runs one opcode.
 */
public class VmFrame {
    /**
     * Every stack array has six slots indexed by the shared stackTop, so a push with stackTop at 6
     * throws ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack;

    private final long[] longStack;

    private final float[] floatStack;

    private final double[] doubleStack;

    /**
     * Slot 4 keeps the constructor argument and slot 5 the value saved by opcode 7; a push made
     * while stackTop is 4 or 5 writes into those same slots.
     */
    private final Object[] objectStack;

    /**
     * stackTop is the next free slot in all arrays; readPos is the cursor set by opcode 1 and
     * advanced by opcodes 2 and 17.
     */
    private int stackTop, readPos;

    /**
     * Number of slots opcode 1 drops; opcode 5 pushes it as an int.
     */
    public int operand;

    /**
     * Written by opcodes 6, 17, 18 and 26.
     */
    public int result;

    public long longValue;

    public float floatValue;

    public double doubleValue;

    /**
     * Pushed by opcode 3 and put in slot 0 by opcode 40; the constructor stores its argument in
     * slot 4, not here.
     */
    public Object pendingValue;

    /**
     * Written by opcodes 2 and 9.
     */
    public Object lastPopped;

    public long longRegister;

    public float floatRegister;

    public double doubleRegister;

    public VmFrame(Object pendingValue) {
        this.intStack = new int[6];
        this.longStack = new long[6];
        this.floatStack = new float[6];
        this.doubleStack = new double[6];
        this.objectStack = new Object[6];
        this.objectStack[4] = pendingValue;
        this.stackTop = 0;
        // Opcode 2 or 17 before any opcode 1 indexes -1 and throws.
        this.readPos = -1;
    }

    /** Runs one opcode; returns 0 when handled, otherwise the opcode itself. */
    public int execute(int pc) {
        switch (pc) {
            case 1:
                // Example: stackTop 3 and operand 2 give stackTop 1 and readPos 1, so two opcode
                // 17 calls return intStack[1] and then intStack[2].
                readPos = stackTop -= operand;
                return 0;
            case 2: {
                int slot = readPos++;
                Object value = objectStack[slot];
                // Clearing the slot drops the frame's reference to the taken object.
                objectStack[slot] = null;
                lastPopped = value;
                return 0;
            }
            case 3:
                objectStack[stackTop++] = pendingValue;
                return 0;
            case 4:
                objectStack[stackTop++] = objectStack[4];
                return 0;
            case 5:
                intStack[stackTop++] = operand;
                return 0;
            case 6:
                // Pops the top int; any nonzero value gives 1 and zero gives 0, while opcode 18
                // gives the reverse.
                result = intStack[--stackTop] == 0 ? 0 : 1;
                return 0;
            case 7: {
                int slot = --stackTop;
                Object value = objectStack[slot];
                objectStack[slot] = null;
                objectStack[5] = value;
                return 0;
            }
            case 8:
                objectStack[stackTop++] = objectStack[5];
                return 0;
            case 9: {
                // Takes the top object without moving the stack pointer
                Object value = objectStack[stackTop - 1];
                // The slot stays counted in stackTop, so a later read of it yields null.
                objectStack[stackTop - 1] = null;
                lastPopped = value;
                return 0;
            }
            case 10:
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                return 0;
            case 11: {
                int divisor = intStack[--stackTop];
                // Java's % keeps the dividend's sign, e.g. -7 % 2 is -1, and a zero divisor throws
                // ArithmeticException.
                intStack[stackTop - 1] = intStack[stackTop - 1] % divisor;
                // Popping again removes the remainder's slot too, so opcode 11 takes two slots off
                // overall: [7, 2] leaves stackTop two lower.
                objectStack[--stackTop] = null;
                return 0;
            }
            case 12:
                intStack[stackTop++] = 2;
                return 0;
            case 13: {
                intStack[stackTop++] = 2;
                int divisor = intStack[--stackTop];
                intStack[stackTop - 1] = intStack[stackTop - 1] % divisor;
                // Pushing 2 and popping it leaves one net pop after the modulo, so opcode 13
                // lowers stackTop by one.
                objectStack[--stackTop] = null;
                return 0;
            }
            case 14: {
                intStack[stackTop++] = 41;
                int addend = intStack[--stackTop];
                // Addition wraps on overflow; e.g. 10 becomes 51.
                intStack[stackTop - 1] = intStack[stackTop - 1] + addend;
                return 0;
            }
            case 15:
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                // Example: top 300 becomes [300, 300, 128], and opcode 16 then leaves [300, 44].
                intStack[stackTop++] = 128;
                return 0;
            case 16: {
                int divisor = intStack[--stackTop];
                intStack[stackTop - 1] = intStack[stackTop - 1] % divisor;
                return 0;
            }
            case 17:
                result = intStack[readPos++];
                return 0;
            case 18:
                result = intStack[--stackTop] != 0 ? 0 : 1;
                return 0;
            case 19: {
                intStack[stackTop++] = 2;
                int divisor = intStack[--stackTop];
                intStack[stackTop - 1] = intStack[stackTop - 1] % divisor;
                return 0;
            }
            case 20:
                intStack[stackTop++] = 3;
                intStack[stackTop++] = 3;
                return 0;
            case 21: {
                int addend = intStack[--stackTop];
                intStack[stackTop - 1] = intStack[stackTop - 1] + addend;
                // The sum's slot is popped as well, so opcode 21 removes two slots.
                objectStack[--stackTop] = null;
                return 0;
            }
            case 22:
                intStack[stackTop++] = 13;
                return 0;
            case 23: {
                int addend = intStack[--stackTop];
                intStack[stackTop - 1] = intStack[stackTop - 1] + addend;
                return 0;
            }
            case 24:
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 25: {
                intStack[stackTop++] = 128;
                int divisor = intStack[--stackTop];
                // Example: 300 becomes 44, while -5 stays -5.
                intStack[stackTop - 1] = intStack[stackTop - 1] % divisor;
                return 0;
            }
            case 26:
                result = intStack[--stackTop];
                return 0;
            case 27:
                intStack[stackTop++] = 47;
                return 0;
            case 28:
                intStack[stackTop++] = 49;
                return 0;
            case 29:
                intStack[stackTop++] = 14;
                return 0;
            case 30:
                intStack[stackTop++] = 83;
                return 0;
            case 31:
                objectStack[--stackTop] = null;
                return 0;
            case 32:
                // Opcode 32 changes nothing and reaches the final return 0.
                break;
            case 33: {
                intStack[stackTop++] = 113;
                int addend = intStack[--stackTop];
                // Adds 113 to the top and duplicates it, leaving via break to return 0.
                intStack[stackTop - 1] = intStack[stackTop - 1] + addend;
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            }
            case 34:
                intStack[stackTop++] = 128;
                return 0;
            case 35:
                intStack[stackTop++] = 31;
                return 0;
            case 36:
                objectStack[stackTop++] = null;
                return 0;
            case 37: {
                int slot = stackTop - 1;
                Object array = objectStack[slot];
                objectStack[slot] = null;
                // A non-int[] object throws ClassCastException and a null one throws
                // NullPointerException; the length is written at the popped slot's index, which
                // becomes the new stackTop.
                intStack[slot] = ((int[]) array).length;
                stackTop = slot;
                objectStack[slot] = null;
                return 0;
            }
            case 38:
                intStack[stackTop++] = 1;
                return 0;
            case 39:
                intStack[stackTop++] = 0;
                return 0;
            case 40: {
                // Clears the object stack and leaves only the input on it
                for (int slot = stackTop - 1; slot >= 0; slot--) {
                    objectStack[slot] = null;
                }
                stackTop = 1;
                objectStack[0] = pendingValue;
                return 0;
            }
            case 41: {
                intStack[stackTop++] = 53;
                int addend = intStack[--stackTop];
                intStack[stackTop - 1] = intStack[stackTop - 1] + addend;
                return 0;
            }
            case 42: {
                intStack[stackTop++] = 51;
                int addend = intStack[--stackTop];
                intStack[stackTop - 1] = intStack[stackTop - 1] + addend;
                // Adds 51 to the top and duplicates the sum, e.g. 2 gives [53, 53].
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            }
            default:
                // Unknown opcodes change no state; opcode 0 also lands here and returns 0, the
                // same as a handled opcode.
                return pc;
        }
        return 0;
    }
}
