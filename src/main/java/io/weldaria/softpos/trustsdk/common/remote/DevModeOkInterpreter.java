/*
 * Runs a small stack machine in which each execute call carries out one numbered opcode and
 * returns 0, or returns the opcode unchanged when it has no case. The int stack and the object
 * stack share the single index stackTop, so one push or pop moves both views at once. Object slots
 * 7 and 8 double as registers that opcodes load and store. The caller drives the machine by
 * setting operand or input before the opcodes that read them and reading flag or accumulator
 * afterwards.
 */
package io.weldaria.softpos.trustsdk.common.remote;

/**
 * Small stack-based interpreter: each call to {@link #execute(int)} runs one opcode
 * against the int and object stacks. Returns 0 when the opcode was handled, otherwise
 * the opcode itself.
 */
public class DevModeOkInterpreter {
    // buffers
    private final int[] intStack = new int[9];
    private final long[] longStack = new long[9];
    private final float[] floatStack = new float[9];
    private final double[] doubleStack = new double[9];
    private final Object[] objectStack = new Object[9];
    // private instance variables
    private int stackTop;
    /**
     * Starts at -1, so opcodes 4 and 7 only index safely after opcode 3 has set it.
     */
    private int basePointer;
    // public attributes
    public Object input;
    public Object accumulator;
    public int operand;
    public int flag;
    public long longValue;
    public long longRegister;
    public float floatValue;
    public float secondFloatValue;
    public double doubleValue;
    public double secondDoubleValue;

    /**
     * The argument goes into object slot 7, not into the input field, which opcodes 2 and 46 push
     * and which stays null until the caller assigns it.
     */
    public DevModeOkInterpreter(Object input) {
        this.objectStack[7] = input;
        this.stackTop = 0;
        this.basePointer = -1;
    }

    /**
     * Example: execute(8) with operand 5 pushes 5 and returns 0, while execute(99) changes nothing
     * and returns 99.
     */
    public int execute(int opcode) {
        switch (opcode) {
        case 1:
            this.objectStack[this.stackTop++] = this.objectStack[7];
            break;
        case 2:
            this.objectStack[this.stackTop++] = this.input;
            break;
        case 3:
            // Drops operand entries from the top, and basePointer then marks the lowest of them,
            // so opcodes 4 and 7 read them bottom-up, in push order.
            this.basePointer = this.stackTop -= this.operand;
            break;
        case 4:
            this.accumulator = this.objectStack[this.basePointer]; this.objectStack[this.basePointer++] = null;
            break;
        case 5:
            this.intStack[this.stackTop++] = 1;
            break;
        case 6:
            this.intStack[this.stackTop++] = 0;
            break;
        case 7:
            this.flag = this.intStack[this.basePointer++];
            break;
        case 8:
            this.intStack[this.stackTop++] = this.operand;
            break;
        case 9:
            // Pops b and replaces a with a - b, so pushing 9 then 4 leaves 5.
            --this.stackTop; this.intStack[this.stackTop-1] -= this.intStack[this.stackTop];
            break;
        case 10:
            this.objectStack[--this.stackTop] = null;
            break;
        case 11:
            // push the slot-7 object, then duplicate it
            this.objectStack[this.stackTop++] = this.objectStack[7]; this.objectStack[this.stackTop] = this.objectStack[this.stackTop-1]; this.stackTop++;
            break;
        case 12: {
            // Pops the top object into register slot 8 and clears the freed stack entry.
            this.stackTop--; Object value = this.objectStack[this.stackTop]; this.objectStack[this.stackTop] = null; this.objectStack[8] = value;
            break;
        }
        case 13:
            if (this.intStack[--this.stackTop] != 0) this.flag = 1; else this.flag = 0;
            break;
        case 14:
            this.accumulator = this.objectStack[this.stackTop-1]; this.objectStack[this.stackTop-1] = null;
            break;
        case 15:
            this.objectStack[this.stackTop++] = this.objectStack[8];
            break;
        case 16:
            this.intStack[this.stackTop++] = 2;
            break;
        case 17:
            // Uses the slot above the top as scratch for the divisor 2, so a top of 7 becomes 1,
            // and then drops one level, clearing that object entry.
            this.intStack[this.stackTop] = 2; this.intStack[this.stackTop-1] %= this.intStack[this.stackTop]; this.objectStack[--this.stackTop] = null;
            break;
        case 18:
            // Integer remainder by a popped zero throws ArithmeticException, as do opcodes 22 and
            // 43.
            --this.stackTop; this.intStack[this.stackTop-1] %= this.intStack[this.stackTop]; this.objectStack[--this.stackTop] = null;
            break;
        case 19:
            // Adds 89 to the top in place; the scratch slot above the top is not pushed.
            this.intStack[this.stackTop] = 89; this.intStack[this.stackTop-1] += this.intStack[this.stackTop];
            break;
        case 20:
            this.intStack[this.stackTop] = this.intStack[this.stackTop-1]; this.stackTop++;
            break;
        case 21:
            this.intStack[this.stackTop++] = 128;
            break;
        case 22:
            --this.stackTop; this.intStack[this.stackTop-1] %= this.intStack[this.stackTop];
            break;
        case 23:
            this.intStack[this.stackTop++] = 5;
            break;
        case 24:
            --this.stackTop; this.intStack[this.stackTop-1] <<= this.intStack[this.stackTop]; this.objectStack[--this.stackTop] = null;
            break;
        case 25:
            this.intStack[this.stackTop] = 59; this.intStack[this.stackTop-1] += this.intStack[this.stackTop];
            break;
        case 26:
            // Duplicates the top and pushes 128, so a following opcode 22 leaves a copy reduced
            // modulo 128.
            this.intStack[this.stackTop] = this.intStack[this.stackTop-1]; this.stackTop++; this.intStack[this.stackTop++] = 128;
            break;
        case 27:
            if (this.intStack[--this.stackTop] == 0) this.flag = 1; else this.flag = 0;
            break;
        case 28:
            this.flag = this.intStack[--this.stackTop];
            break;
        case 29:
            this.intStack[this.stackTop++] = 91;
            break;
        case 30:
            this.intStack[this.stackTop++] = 92;
            break;
        case 31:
            // The left index is taken before stackTop++, and the right side then reads the new
            // stackTop minus 2, so this duplicates the top object.
            this.objectStack[this.stackTop++] = this.objectStack[this.stackTop-2];
            break;
        case 32:
            // Pops an object and sets flag to 1 when it is non-null, otherwise 0.
            this.stackTop--; if (this.objectStack[this.stackTop] != null) this.flag = 1; else this.flag = 0; this.objectStack[this.stackTop] = null;
            break;
        case 33:
            this.intStack[this.stackTop++] = 2; this.intStack[this.stackTop++] = 2;
            break;
        case 34:
            break;
        case 35:
            this.intStack[this.stackTop++] = 71;
            break;
        case 36:
            // Pops b and adds it into a, then duplicates the sum by the same index order as opcode
            // 31, so 3 and 4 become 7 and 7.
            --this.stackTop; this.intStack[this.stackTop-1] += this.intStack[this.stackTop]; this.intStack[this.stackTop++] = this.intStack[this.stackTop-2];
            break;
        case 37:
            this.intStack[this.stackTop] = 128; this.intStack[this.stackTop-1] %= this.intStack[this.stackTop];
            break;
        case 38: {
            // Copies the top object into slot 8 without popping; only the entry above the top is
            // cleared.
            Object value = this.objectStack[this.stackTop-1]; this.objectStack[this.stackTop] = null; this.objectStack[8] = value;
            break;
        }
        case 39:
            this.objectStack[this.stackTop++] = null;
            break;
        case 40:
            this.intStack[this.stackTop++] = 117;
            break;
        case 41:
            this.intStack[this.stackTop] = 2; this.intStack[this.stackTop-1] %= this.intStack[this.stackTop];
            break;
        case 42:
            this.intStack[this.stackTop++] = 85; this.intStack[this.stackTop++] = 0;
            break;
        case 43:
            --this.stackTop; this.intStack[this.stackTop-1] /= this.intStack[this.stackTop]; this.objectStack[--this.stackTop] = null;
            break;
        case 44:
            this.intStack[this.stackTop++] = 39;
            break;
        case 45:
            this.intStack[this.stackTop++] = 42;
            break;
        case 46:
            // reset the object stack, leaving only the input on it
            for (int index = this.stackTop - 1; index >= 0; index--) {
                this.objectStack[index] = null;
            }
            this.stackTop = 1; this.objectStack[0] = this.input;
            break;
        case 47:
            this.objectStack[this.stackTop-1] = null;
            break;
        case 48: {
            // Pops into register slot 7, the same slot opcodes 1 and 11 push from.
            this.stackTop--; Object value = this.objectStack[this.stackTop]; this.objectStack[this.stackTop] = null; this.objectStack[7] = value;
            break;
        }
        case 49:
            this.intStack[this.stackTop++] = 1; this.intStack[this.stackTop++] = 0; this.intStack[this.stackTop++] = 0;
            break;
        case 50:
            --this.stackTop; this.intStack[this.stackTop-1] += this.intStack[this.stackTop];
            break;
        case 51:
            // add 3 to the top value, then duplicate it
            this.intStack[this.stackTop] = 3; this.intStack[this.stackTop-1] += this.intStack[this.stackTop]; this.intStack[this.stackTop] = this.intStack[this.stackTop-1]; this.stackTop++;
            break;
        case 52:
            this.intStack[this.stackTop++] = 11;
            break;
        case 53:
            // push a copy of the top value modulo 128
            this.intStack[this.stackTop] = this.intStack[this.stackTop-1]; this.intStack[this.stackTop+1] = 128; this.intStack[this.stackTop] %= this.intStack[this.stackTop+1]; this.stackTop++;
            break;
        case 54:
            this.intStack[this.stackTop++] = 15;
            break;
        case 55:
            this.intStack[this.stackTop++] = 55;
            break;

        default:
            return opcode;
        }
        return 0;
    }

}
