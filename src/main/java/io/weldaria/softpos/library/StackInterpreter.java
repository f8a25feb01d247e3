/*
 * Executes single opcodes of a small stack machine, one opcode per call to execute, against
 * 17-slot arrays. Int and object values share one pointer into those arrays. Callers set
 * intOperand or inputObject before an opcode that reads them, and read intRegister or
 * objectRegister afterwards. Opcodes move values between the operand area and the local slots, do
 * int arithmetic in place, and turn tests into 0 or 1 in intRegister. Opcode 3 opens a read window
 * that opcodes 4 and 18 then step through, so it must run before them.
 */
package io.weldaria.softpos.library;

/**
 * Small stack machine: each opcode works on shared int/object stacks that use a
 * single stack pointer, and results are written to the public registers.
 * Object slots 10 to 16 hold local values.
 */
public class StackInterpreter {
    public double doubleRegister;

    /**
     * Operand for opcodes 3 and 5; set it before calling execute with either of them.
     */
    public int intOperand;

    public double doubleValue;

    public long longValue;

    public float floatValue;

    /**
     * Pushed by opcode 1 and left as the only entry by opcode 39.
     */
    public Object inputObject;

    /**
     * Receives the result of opcodes 6, 18, 20, 32 and 50.
     */
    public int intRegister;

    /**
     * Receives the object taken by opcodes 4 and 22.
     */
    public Object objectRegister;

    public long longRegister;

    public float floatRegister;

    private final int[] intStack;

    private final long[] longStack;

    private final float[] floatStack;

    private final double[] doubleStack;

    private final Object[] objectStack;

    /**
     * An int push and an object push both advance this pointer, so each index is one stack entry
     * that may live in either array. Depth must stay under 10 to keep pushes off the local slots.
     */
    private int intStackTop;

    /**
     * Stays -1 until opcode 3 sets it. Opcodes 4 and 18 index with it, so running them first
     * throws ArrayIndexOutOfBoundsException.
     */
    private int readIndex;

    public StackInterpreter(
            Object objectToUse,
            Object resultDelegate) {

        intStack = new int[17];
        longStack = new long[17];
        floatStack = new float[17];
        doubleStack = new double[17];
        objectStack = new Object[17];

        // Slots 12 to 16 start null here; opcodes 10, 12, 13, 2 and 11 fill them later.
        objectStack[10] = objectToUse;
        objectStack[11] = resultDelegate;

        intStackTop = 0;
        readIndex = -1;
    }

    public StackInterpreter(
            Object objectToUse,
            Object resultDelegate,
            Object finallyDelegate) {

        intStack = new int[17];
        longStack = new long[17];
        floatStack = new float[17];
        doubleStack = new double[17];
        objectStack = new Object[17];

        objectStack[10] = objectToUse;
        objectStack[11] = resultDelegate;
        // Only this constructor fills slot 12 up front, the slot that opcodes 14, 40 and 46 push.
        objectStack[12] = finallyDelegate;

        intStackTop = 0;
        readIndex = -1;
    }

    /**
     * Runs one opcode. Returns 0 when the opcode was handled, otherwise the opcode itself.
     */
    public int execute(int startAddress) {
        switch (startAddress) {
            case 1:
                objectStack[intStackTop++] = inputObject;
                return 0;

            case 2: {
                // Pops the top object into slot 16 and pushes slot 10 in its place, so depth is
                // unchanged.
                Object value = objectStack[--intStackTop];
                objectStack[intStackTop] = null;
                objectStack[16] = value;
                objectStack[intStackTop++] = objectStack[10];
                return 0;
            }

            case 3:
                // Drops intOperand entries at once and points readIndex at the lowest dropped
                // slot. Example: top 5 and operand 3 give top 2 and readIndex 2, so opcode 4 then
                // reads slot 2 and moves readIndex to 3.
                readIndex = intStackTop -= intOperand;
                return 0;

            case 4: {
                Object value = objectStack[readIndex];
                // Clears the slot as it reads, so the array stops holding the reference.
                objectStack[readIndex++] = null;
                objectRegister = value;
                return 0;
            }

            case 5:
                intStack[intStackTop++] = intOperand;
                return 0;

            case 6:
                intRegister = intStack[--intStackTop];
                return 0;

            case 7:
                // Opcodes 7, 8, 14, 15, 16, 17, 21, 40, 46 and 54 only copy local slots onto the
                // stack, in the order written.
                objectStack[intStackTop++] = objectStack[11];
                return 0;

            case 8:
                objectStack[intStackTop++] = objectStack[10];
                return 0;

            case 9: {
                Object value = objectStack[--intStackTop];
                objectStack[intStackTop] = null;
                objectStack[11] = value;
                return 0;
            }

            case 10: {
                Object value = objectStack[--intStackTop];
                objectStack[intStackTop] = null;
                objectStack[12] = value;
                return 0;
            }

            case 11: {
                // Like opcode 2, but the popped object goes to slot 13.
                Object value = objectStack[--intStackTop];
                objectStack[intStackTop] = null;
                objectStack[13] = value;
                objectStack[intStackTop++] = objectStack[10];
                return 0;
            }

            case 12: {
                Object value = objectStack[--intStackTop];
                objectStack[intStackTop] = null;
                objectStack[14] = value;
                return 0;
            }

            case 13: {
                Object value = objectStack[--intStackTop];
                objectStack[intStackTop] = null;
                objectStack[15] = value;
                return 0;
            }

            case 14:
                objectStack[intStackTop++] = objectStack[12];
                objectStack[intStackTop++] = objectStack[13];
                objectStack[intStackTop++] = objectStack[10];
                return 0;

            case 15:
                objectStack[intStackTop++] = objectStack[11];
                objectStack[intStackTop++] = objectStack[10];
                return 0;

            case 16:
                objectStack[intStackTop++] = objectStack[14];
                return 0;

            case 17:
                objectStack[intStackTop++] = objectStack[15];
                return 0;

            case 18:
                intRegister = intStack[readIndex++];
                return 0;

            case 19:
                intStack[intStackTop++] = 1;
                return 0;

            case 20: {
                // Pops two objects and compares references, not equals(): intRegister is 1 only
                // for the same instance.
                intStackTop -= 2;
                Object first = objectStack[intStackTop];
                objectStack[intStackTop] = null;
                Object second = objectStack[intStackTop + 1];
                objectStack[intStackTop + 1] = null;
                intRegister = (first != second) ? 0 : 1;
                return 0;
            }

            case 21:
                objectStack[intStackTop++] = objectStack[16];
                return 0;

            case 22: {
                // Takes the top object into objectRegister and nulls its slot without moving the
                // pointer, so depth stays the same.
                Object value = objectStack[intStackTop - 1];
                objectStack[intStackTop - 1] = null;
                objectRegister = value;
                return 0;
            }

            case 23:
                intStack[intStackTop++] = 2;
                intStack[intStackTop++] = 2;
                return 0;

            case 24:
                // Pops the divisor and leaves the remainder in its place; for example [7, 2]
                // becomes [1]. Java's % keeps the sign of the dividend.
                intStackTop -= 1;
                intStack[intStackTop - 1] %= intStack[intStackTop];
                return 0;

            case 25:
                objectStack[--intStackTop] = null;
                return 0;

            case 26:
                break;

            case 27:
                intStack[intStackTop++] = 2;
                break;

            case 28:
                // Uses the slot just above the top as scratch for the 2, so depth is unchanged; 7
                // becomes 1. Opcode 31 does the same with 128, so 130 becomes 2.
                intStack[intStackTop] = 2;
                intStack[intStackTop - 1] %= intStack[intStackTop];
                return 0;

            case 29:
                intStack[intStackTop++] = 63;
                return 0;

            case 30:
                // Adds the top into the entry below and copies the sum back, so both entries hold
                // it: [3, 4] becomes [7, 7].
                intStack[intStackTop - 2] += intStack[intStackTop - 1];
                intStack[intStackTop - 1] = intStack[intStackTop - 2];
                return 0;

            case 31:
                intStack[intStackTop] = 128;
                intStack[intStackTop - 1] %= intStack[intStackTop];
                return 0;

            case 32:
                // Pops the top; intRegister is 1 for any nonzero value. Opcode 50 gives the
                // inverse.
                intRegister = (intStack[--intStackTop] == 0) ? 0 : 1;
                return 0;

            case 33:
                objectStack[intStackTop++] = null;
                return 0;

            case 34: {
                Object array = objectStack[intStackTop - 1];
                objectStack[intStackTop - 1] = null;
                // Replaces the top object with its length in the same index. It must be an int[],
                // or the cast throws ClassCastException.
                intStack[intStackTop - 1] = ((int[]) array).length;
                return 0;
            }

            case 35:
                // Adds 75 to the top and pushes a copy: [5] becomes [80, 80]. Opcodes 42 and 53 do
                // the same with 117 and 93.
                intStack[intStackTop] = 75;
                intStack[intStackTop - 1] += intStack[intStackTop];
                intStack[intStackTop] = intStack[intStackTop - 1];
                intStackTop++;
                return 0;

            case 36:
                intStack[intStackTop++] = 103;
                return 0;

            case 37:
                intStack[intStackTop - 2] += intStack[intStackTop - 1];
                intStack[intStackTop - 1] = intStack[intStackTop - 2];
                // Same as opcode 30 followed by a push of 128: [3, 4] becomes [7, 7, 128].
                intStack[intStackTop++] = 128;
                return 0;

            case 38:
                intStack[intStackTop++] = 0;
                return 0;

            case 39:
                // Nulls every object entry below the pointer, then restarts the stack with
                // inputObject as its single entry. Int slots keep their old values.
                for (int objectStackIndex = intStackTop - 1; objectStackIndex >= 0; objectStackIndex--) {
                    objectStack[objectStackIndex] = null;
                }
                intStackTop = 1;
                objectStack[0] = inputObject;
                return 0;

            case 40:
                objectStack[intStackTop++] = objectStack[12];
                return 0;

            case 41:
                intStack[intStackTop] = 2;
                // Takes the remainder in place, then pops that same entry and nulls its object
                // slot, so the remainder is left only above the new top.
                intStack[intStackTop - 1] %= intStack[intStackTop];
                objectStack[--intStackTop] = null;
                return 0;

            case 42:
                intStack[intStackTop] = 117;
                intStack[intStackTop - 1] += intStack[intStackTop];
                intStack[intStackTop] = intStack[intStackTop - 1];
                intStackTop++;
                return 0;

            case 43:
                intStack[intStackTop] = 58;
                intStack[intStackTop + 1] = 0;
                intStackTop++;
                intStack[intStackTop - 1] /= intStack[intStackTop];
                return 0;

            case 44:
                intStack[intStackTop++] = 23;
                return 0;

            case 45:
                intStack[intStackTop++] = 81;
                return 0;

            case 46:
                objectStack[intStackTop++] = objectStack[10];
                objectStack[intStackTop++] = objectStack[11];
                objectStack[intStackTop++] = objectStack[12];
                return 0;

            case 47:
                intStack[intStackTop++] = 55;
                return 0;

            case 48:
                intStackTop -= 1;
                // Pops the top and adds it into the entry below: [3, 4] becomes [7].
                intStack[intStackTop - 1] += intStack[intStackTop];
                return 0;

            case 49:
                // Pushes a copy of the top int.
                intStack[intStackTop] = intStack[intStackTop - 1];
                intStackTop++;
                return 0;

            case 50:
                intRegister = (intStack[--intStackTop] != 0) ? 0 : 1;
                return 0;

            case 51:
                intStack[intStackTop++] = 113;
                return 0;

            case 52:
                // Pushes the top modulo 128 above it: [200] becomes [200, 72].
                intStack[intStackTop] = intStack[intStackTop - 1];
                intStack[intStackTop + 1] = 128;
                intStack[intStackTop] %= intStack[intStackTop + 1];
                intStackTop++;
                return 0;

            case 53:
                intStack[intStackTop] = 93;
                intStack[intStackTop - 1] += intStack[intStackTop];
                intStack[intStackTop] = intStack[intStackTop - 1];
                intStackTop++;
                return 0;

            case 54:
                objectStack[intStackTop++] = objectStack[10];
                objectStack[intStackTop++] = objectStack[11];
                return 0;

            case 55:
                intStack[intStackTop++] = 16;
                intStack[intStackTop++] = 0;
                return 0;

            case 56:
                intStackTop -= 1;
                // Pops the divisor, divides the entry below, then pops the quotient too. Depth
                // drops by two: [10, 2] leaves 5 just above the new top.
                intStack[intStackTop - 1] /= intStack[intStackTop];
                objectStack[--intStackTop] = null;
                return 0;

            case 57:
                intStack[intStackTop++] = 85;
                return 0;

            case 58:
                intStack[intStackTop++] = 56;
                return 0;

            default:
                // Unknown opcodes change nothing and are returned, so the caller can tell them
                // apart from the 0 of a handled one.
                return startAddress;
        }
        // Reached by opcodes 26 and 27 through break; 26 does nothing.
        return 0;
    }
}
