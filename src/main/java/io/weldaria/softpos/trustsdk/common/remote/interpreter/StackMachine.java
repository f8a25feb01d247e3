/*
 * Interprets one opcode per execute call against five parallel operand arrays that share a single
 * stackTop index, so the value at a given depth lives in whichever typed array last wrote that
 * slot. Callers set the public input fields before an opcode that consumes them, then read
 * intResult or objectResult after it returns. Object slots 10 and 11 sit above the working stack,
 * so pushes must keep stackTop below 10 to leave them intact. Opcode 1 must run before opcodes 2
 * and 14, because it places readIndex on the first slot those opcodes read.
 */
package io.weldaria.softpos.trustsdk.common.remote.interpreter;

/**
 * Small stack machine: each opcode pushes, pops or combines values on typed
 * operand stacks. Object slots 10 and 11 hold the constructor arguments.
 */
public class StackMachine {

    /**
     * Every array has twelve slots indexed by the same stackTop, and no opcode checks bounds, so
     * overflow or underflow surfaces as ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[12];
    private final long[] longStack = new long[12];
    private final float[] floatStack = new float[12];
    private final double[] doubleStack = new double[12];
    private final Object[] objectStack = new Object[12];
    /**
     * Index of the next free slot; the top value sits at stackTop - 1.
     */
    private int stackTop;
    /**
     * Stays -1 until opcode 1 runs, so opcodes 2 and 14 issued earlier index out of range.
     */
    private int readIndex;

    public StackMachine(Object input, Object result) {
        objectStack[10] = input;
        objectStack[11] = result;
        stackTop = 0;
        readIndex = -1;
    }

    /**
     * With this constructor slot 11 stays null until opcode 53 stores into it.
     */
    public StackMachine(Object input) {
        objectStack[10] = input;
        stackTop = 0;
        readIndex = -1;
    }

    /**
     * Output registers: opcodes 14, 16, 20, 41 and 46 write intResult, and opcodes 2 and 9 write
     * objectResult.
     */
    public int intResult;
    public long longResult;
    public float floatResult;
    public double doubleResult;
    public Object objectResult;
    /**
     * Operand for opcode 1, the number of slots to drop, and for opcode 10, the value to push.
     */
    public int constant;
    public long longValue;
    public float floatValue;
    /**
     * Pushed by opcode 3 and installed as the sole stack entry by opcode 43.
     */
    public Object inputObject;
    /**
     * Pushed onto the double array by opcode 25.
     */
    public double doubleInput;

    /** Runs one opcode; returns 0 when handled, otherwise the opcode itself. */
    public int execute(int opcode) {
        // Unlisted opcodes come back unchanged, so an opcode of 0 returns the same value as a
        // handled one.
        switch (opcode) {
            case 1:
                // Drops constant slots and points readIndex at the lowest of them, so later reads
                // walk them in push order; with stackTop 5 and constant 2, stackTop and readIndex
                // both become 3, and opcode 2 then reads slots 3 and 4.
                stackTop -= constant;
                readIndex = stackTop;
                return 0;
            case 2:
                objectResult = objectStack[readIndex];
                // Clearing the slot releases the reference while readIndex advances past it.
                objectStack[readIndex] = null;
                readIndex++;
                return 0;
            case 3:
                objectStack[stackTop++] = inputObject;
                return 0;
            case 4:
                objectStack[stackTop] = objectStack[10];
                stackTop++;
                return 0;
            case 5:
                intStack[stackTop++] = 2;
                return 0;
            case 6:
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 7:
                --stackTop;
                objectStack[stackTop] = null;
                return 0;
            case 8:
                break;
            case 9:
                // Peeks at the top object and nulls its slot, but stackTop stays where it was.
                objectResult = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                break;
            case 10:
                intStack[stackTop++] = constant;
                return 0;
            case 11:
                intStack[stackTop++] = 43;
                return 0;
            case 12:
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            case 13:
                // Duplicates the top int and pushes 128 above the copy, raising stackTop by two.
                intStack[stackTop] = intStack[stackTop - 1];
                intStack[stackTop + 1] = 128;
                stackTop += 2;
                return 0;
            case 14:
                intResult = intStack[readIndex];
                readIndex++;
                return 0;
            case 15:
                // Uses the free slot as scratch for the divisor, so the top value is replaced by
                // itself mod 2 without changing stackTop; 7 becomes 1.
                intStack[stackTop] = 2;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 16:
                // Pops the top int and records 1 if it was nonzero, 0 otherwise; opcode 20 records
                // the inverse.
                intResult = intStack[--stackTop] == 0 ? 0 : 1;
                return 0;
            case 17:
                intStack[stackTop++] = 67;
                return 0;
            case 18:
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 19:
                intStack[stackTop++] = 128;
                return 0;
            case 20:
                intResult = intStack[--stackTop] != 0 ? 0 : 1;
                return 0;
            case 21:
                intStack[stackTop++] = 0;
                return 0;
            case 22:
                intStack[stackTop++] = 23;
                return 0;
            case 23:
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = 223;
                stackTop++;
                return 0;
            case 24:
                intStack[stackTop] = 48;
                intStack[stackTop + 1] = 0;
                stackTop += 2;
                return 0;
            case 25:
                doubleStack[stackTop++] = doubleInput;
                return 0;
            case 26:
                intStack[stackTop] = 8;
                intStack[stackTop + 1] = 0;
                stackTop += 2;
                return 0;
            case 27:
                doubleStack[stackTop++] = 0;
                return 0;
            case 28: {
                --stackTop;
                // Compares the top two doubles into an int of 1, 0 or -1, then adds that result to
                // the int below them; with int 4 under doubles 1.5 and 0.0, the stack ends with 5
                // and stackTop drops by two.
                double left = doubleStack[stackTop - 1];
                double right = doubleStack[stackTop];
                intStack[stackTop - 1] = left > right ? 1 : left == right ? 0 : -1;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            }
            case 29:
                intStack[stackTop++] = 0;
                intStack[stackTop++] = 16;
                intStack[stackTop++] = 0;
                return 0;
            case 30:
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                return 0;
            case 31:
                intStack[stackTop++] = 216;
                return 0;
            case 32:
                intStack[stackTop++] = 16;
                return 0;
            case 33:
                --stackTop;
                // Computes a + (b >> c) from the top three ints a, b, c; with 10, 64 and 4 the
                // result is 14.
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            case 34:
                intStack[stackTop++] = 14;
                return 0;
            case 35:
                intStack[stackTop++] = 41;
                return 0;
            case 36:
                // Pushes 2 and 2 and reduces them with mod, so the net effect is one pushed 0.
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 37:
                intStack[stackTop++] = 69;
                return 0;
            case 38:
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                // After adding the top two ints, duplicates the sum and pushes 128 above it.
                intStack[stackTop] = intStack[stackTop - 1];
                intStack[stackTop + 1] = 128;
                stackTop += 2;
                return 0;
            case 39:
                objectStack[stackTop] = null;
                stackTop++;
                return 0;
            case 40: {
                Object array = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                // The top object must be an int[], or the cast throws ClassCastException; its
                // length then replaces it in the same slot, on the int array.
                intStack[stackTop - 1] = ((int[]) array).length;
                return 0;
            }
            case 41:
                intResult = intStack[--stackTop];
                return 0;
            case 42:
                intStack[stackTop++] = 1;
                return 0;
            case 43:
                // Clears only object slots below stackTop, so slots 10 and 11 survive as long as
                // stackTop stays under 10.
                for (int i = stackTop - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                stackTop = 1;
                objectStack[0] = inputObject;
                return 0;
            case 44:
                intStack[stackTop++] = 31;
                return 0;
            case 45:
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] * intStack[stackTop];
                return 0;
            case 46:
                intResult = intStack[stackTop - 1];
                return 0;
            case 47:
                intStack[stackTop++] = 83;
                return 0;
            case 48:
                intStack[stackTop++] = 119;
                return 0;
            case 49:
                intStack[stackTop++] = 48;
                return 0;
            case 50:
                intStack[stackTop++] = 0;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
                return 0;
            case 51: {
                stackTop -= 2;
                Object first = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object second = objectStack[stackTop + 1];
                objectStack[stackTop + 1] = null;
                // Compares by reference identity, not equals, and records 1 only when both popped
                // objects are the same instance.
                intResult = first != second ? 0 : 1;
                return 0;
            }
            case 52:
                objectStack[stackTop] = objectStack[11];
                stackTop++;
                return 0;
            case 53: {
                stackTop--;
                Object value = objectStack[stackTop];
                objectStack[stackTop] = null;
                // Pops the top object into slot 11, replacing the second constructor argument for
                // later reads by opcodes 52 and 61.
                objectStack[11] = value;
                return 0;
            }
            case 54:
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                return 0;
            case 55:
                --stackTop;
                // Takes the top two ints mod, then drops the next slot as an object, nulling it.
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                --stackTop;
                objectStack[stackTop] = null;
                return 0;
            case 56:
                intStack[stackTop++] = 59;
                return 0;
            case 57:
                intStack[stackTop++] = 65;
                intStack[stackTop++] = 0;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
                return 0;
            case 58:
                intStack[stackTop++] = 13;
                return 0;
            case 59:
                // Writes 128 above the copy but raises stackTop only once, so the copy is
                // immediately reduced mod 128; with 300 on top, 300 stays and 44 is pushed.
                intStack[stackTop] = intStack[stackTop - 1];
                intStack[stackTop + 1] = 128;
                stackTop++;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 60:
                intStack[stackTop++] = 11;
                return 0;
            case 61:
                objectStack[stackTop] = objectStack[10];
                // Pushes slot 10 and then slot 11, leaving the slot 11 object on top.
                objectStack[stackTop + 1] = objectStack[11];
                stackTop += 2;
                return 0;
            case 62:
                intStack[stackTop++] = 88;
                return 0;
            case 63:
                intStack[stackTop++] = 98;
                return 0;
            case 64:
                intStack[stackTop++] = 39;
                return 0;
            case 65:
                intStack[stackTop++] = 42;
                return 0;
            default:
                return opcode;
        }
        return 0;
    }

}
