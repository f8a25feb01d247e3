/*
 * Interprets one opcode per call to `execute` on a small stack frame built from parallel typed
 * arrays of 12 entries each. All the arrays share one stack pointer, `stackTop`, so a position
 * holds an int, long or Object value according to which array the opcode touches. Object slots 8
 * to 11 and int slot 11 serve as fixed registers outside the stack; the constructors load their
 * arguments into Object slots 8 and 9. A caller sets `input`, `argCount` or `longInput`, steps
 * opcodes through `execute`, and reads `result`, `condition` or `longResult` afterwards. Opcode 2
 * must run before any opcode that reads through `readIndex`.
 */
package io.weldaria.softpos.trustsdk.core.vm;

/**
 * Holds one frame of interpreter state; nothing here synchronises, so each instance is meant to be
 * driven by one thread at a time.
 */
public  class StackMachine {
    /**
     * Value pushed by opcode 4 and placed as the only stack entry by the reset in opcode 24; set
     * by the caller before those opcodes run.
     */
    public Object input;
    /**
     * Receives an Object taken from the stack, by opcode 3 through the read cursor or by opcode 7
     * from the top slot.
     */
    public Object result;
 
    /**
     * Number of stack entries that opcode 2 pops and turns into a readable argument block; opcode
     * 9 also pushes it as an int.
     */
    public int argCount;
    /**
     * Int lane of the frame; index 11 doubles as a register written by opcodes 56 and 65 and read
     * by opcode 64, so int stack depth must stay below 11 when that register is in use.
     */
    private final int[] intStack = new int[12];
    /**
     * Flag or value for the caller to branch on: opcodes 15, 35, 55, 109 and 119 store 1 or 0,
     * while 13, 21 and 113 copy a raw int into it.
     */
    public int condition;
    /**
     * Long lane sharing `stackTop` with the other arrays; opcodes 60, 62 and 48 write it and 63
     * and 77 compare its top two entries.
     */
    private final long[] longStack = new long[12];
    /**
     * Caller-supplied long pushed by opcode 60.
     */
    public long longInput;
    /**
     * Filled by opcode 47 from the long lane at the read cursor.
     */
    public long longResult;
     private final float[] floatStack = new float[12];
    public float floatScratch;
    public float floatSlot;
     private final double[] doubleStack = new double[12];
    public double doubleScratch;
    public double doubleSlot;
    
    /**
     * Object lane; slots 8 to 11 act as registers, so any object push that reaches index 8
     * overwrites register 8, and a push at index 12 throws ArrayIndexOutOfBoundsException.
     */
    private final Object[] objectStack = new Object[12];
    /**
     * Shared depth of all lanes; push-style opcodes write at this index and then raise it,
     * pop-style opcodes lower it first.
     */
    private int stackTop ;
   /**
    * Cursor for sequential reads of an argument block; it starts at -1, so opcodes 3, 13 or 47
    * throw ArrayIndexOutOfBoundsException unless opcode 2 has run first.
    */
   private int readIndex;

    /**
     * Stores the two arguments in register slots 8 and 9 and starts with an empty stack and no
     * readable argument block.
     */
    public StackMachine(Object first, Object second) {
        objectStack[8] = first;
        objectStack[9] = second;
        stackTop = 0;
        readIndex = -1;
    }

    /**
     * Same as the two-argument form, but register slot 9 stays null, so opcodes that read slot 9,
     * such as 78, 118 and 120, see null until opcode 44 or 121 fills it.
     */
    public StackMachine(Object first) {
        objectStack[8] = first ;
 
        stackTop = 0;
        readIndex = -1;
    }

    // Runs a single instruction; returns 0 when the opcode is handled, otherwise the opcode itself.
public int execute( int opcode) {
        // Written as the "true" result of the flag opcodes, which always store 1 or 0 into
        // `condition`.
        int trueValue = 1;
        switch (opcode) {
            // Pushes a copy of register 8, the constructor's first argument.
            case 1: {
                Object[] objects = this.objectStack;
                objects[this.stackTop++] = objects[8];
                return 0;
            }
            // Pops `argCount` entries and points the read cursor at the first of them; for
            // example, with a depth of 5 and an `argCount` of 2, both `stackTop` and `readIndex`
            // become 3, so later reads walk slots 3 and 4.
            case 2:
                this.readIndex = this.stackTop -= argCount;
                return 0;
            // Reads the next Object from the argument block and nulls its slot, so the frame no
            // longer references the popped argument; the cursor advances by one each time.
            case 3: {
                Object[] objects = this.objectStack;
                int read = this.readIndex;
                this.readIndex = read + 1;
                Object value = objects[read];
                objects[read] = null;
                result = value;
                return 0;
            }
            case 4:
                this.objectStack[this.stackTop++] = input;
                return 0;
            // Pushes 2 and 2, then stores 2 % 2 into the lower one and drops the upper one, so the
            // net effect is a push of 0 with a stale 2 left above the top.
            case 5: {
                int[] ints = this.intStack;
                int top = this.stackTop;
                int idx = this.stackTop = top + 1;
                ints[top] = 2;
                this.stackTop = top + 2;
                ints[idx] = 2;
                int idx2 = this.stackTop = top + 1;
                ints[top] %= ints[idx2];
                return 0;
            }
            // Pops an Object and nulls the freed slot.
            case 6: {
                int idx = --this.stackTop;
                this.objectStack[idx] = null;
                return 0;
            }
            // Copies the top Object into `result` and nulls that slot without lowering `stackTop`,
            // so the depth still counts the emptied slot.
            case 7: {
                Object[] objects = this.objectStack;
                int top = this.stackTop;
                Object value = objects[top - 1];
                objects[top - 1] = null;
                result = value;
                return 0;
            }
            // Breaks out of the switch instead of returning; control then reaches the final
            // `return 0`, so the caller sees the same result as for any handled opcode.
            case 8:
                break;
            // Pushes `argCount` as an int and then also falls through to the final `return 0`.
            case 9:
                this.intStack[this.stackTop++] = argCount;
                break;
            case 10:
                this.intStack[this.stackTop++] = 111;
                return 0;
            // Integer add of the top two ints; for example, a stack of 7, 5 becomes 12 and the
            // depth drops by one, wrapping silently on overflow.
            case 11: {
                int top = this.stackTop;
                int idx = this.stackTop = top - 1;
                int[] ints = this.intStack;
                ints[top - 2] = ints[top - 2] + ints[idx];
                return 0;
            }
            // Pushes the top int modulo 128 on top of the original; for example, 300 gives 44, and
            // -5 gives -5, because Java's remainder keeps the sign of the dividend.
            case 12: {
                int[] ints = this.intStack;
                int top = this.stackTop;
                int idx = this.stackTop = top + 1;
                ints[top] = ints[top - 1];
                this.stackTop = top + 2;
                ints[idx] = 128;
                int idx2 = this.stackTop = top + 1;
                ints[top] %= ints[idx2];
                return 0;
            }
            // Reads the next int of the argument block into `condition` and advances the cursor.
            case 13:
                condition = this.intStack[this.readIndex++];
                return 0;
            case 14:
                this.intStack[this.stackTop++] = 2;
                return 0;
            // Pops an int and sets `condition` to 1 when it is non-zero and to 0 when it is zero.
            case 15: {
                int idx = --this.stackTop;
                condition = this.intStack[idx] == 0 ? 0 : trueValue;
                return 0;
            }
            // Remainder of the second int by the top int, popping one; a top value of 0 throws
            // ArithmeticException.
            case 16: {
                int top = this.stackTop;
                int idx = this.stackTop = top - 1;
                int[] ints = this.intStack;
                ints[top - 2] = ints[top - 2] % ints[idx];
                return 0;
            }
            case 17:
                this.intStack[this.stackTop++] = 15;
                return 0;
            // Adds the top two ints, duplicates the sum and pushes 128, so a stack of 3, 4 ends as
            // 7, 7, 128 with the depth up by one.
            case 18: {
                int top = this.stackTop;
                int idx = top - 1;
                this.stackTop = idx;
                int[] ints = this.intStack;
                ints[top - 2] = ints[top - 2] + ints[idx];
                this.stackTop = top;
                ints[idx] = ints[top - 2];
                this.stackTop = top + 1;
                ints[top] = 128;
                return 0;
            }
            case 19:
                this.objectStack[this.stackTop++] = null;
                return 0;
            // Replaces the top Object, which must be an int[], with its length in the int lane and
            // nulls the Object slot; the cast throws ClassCastException for another type and a
            // null entry throws NullPointerException. The last step also lowers `stackTop` by one,
            // so the length sits at the slot just above the new top.
            case 20: {
                int[] ints = this.intStack;
                int top = this.stackTop;
                Object[] objects = this.objectStack;
                Object value = objects[top - 1];
                objects[top - 1] = null;
                ints[top - 1] = ((int[]) value).length;
                objects[this.stackTop = top - 1] = null;
                return 0;
            }
            // Pops an int and copies its raw value into `condition`.
            case 21:
                condition = this.intStack[--this.stackTop];
                return 0;
            case 22:
                this.intStack[this.stackTop++] = 1;
                return 0;
            case 23:
                this.intStack[this.stackTop++] = 0;
                return 0;
            // Nulls every Object slot below the current depth and then leaves `input` as the only
            // entry at depth 1; int and long slots keep their old contents, and registers 8 to 11
            // are not cleared unless the depth had reached them.
            case 24: {
                for (int i = this.stackTop - 1; i >= 0; i--) {
                    this.objectStack[i] = null;
                }
                Object[] objects = this.objectStack;
                this.stackTop = 1;
                objects[0] = input;
                return 0;
            }
            // Adds 9 to the top int and pushes a copy of the sum; for example, 3 becomes 12, 12.
            case 25: {
                int[] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints[top] = 9;
                this.stackTop = top;
                ints[top - 1] = ints[top - 1] + ints[top];
                this.stackTop = top + 1;
                ints[top] = ints[top - 1];
                return 0;
            }
            case 26:
                this.intStack[this.stackTop++] = 128;
                return 0;
            // Replaces the top int with its remainder by 2, giving 1, 0 or -1 depending on sign.
            case 27: {
                int[] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints[top] = 2;
                this.stackTop = top;
                ints[top - 1] = ints[top - 1] % ints[top];
                return 0;
            }
            // The temporary constant is written one slot above the top and then consumed, so the
            // depth is unchanged and only the top int grows by 45.
            case 28: {
                int[] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints[top] = 45;
                this.stackTop = top;
                ints[top - 1] = ints[top - 1] + ints[top];
                return 0;
            }
            // Duplicates the top int and pushes 128 above it, a net rise of two; for example, 300
            // becomes 300, 300, 128.
            case 29: {
                int[] ints = this.intStack;
                int top = this.stackTop;
                int idx = this.stackTop = top + 1;
                ints[top] = ints[top - 1];
                this.stackTop = top + 2;
                ints[idx] = 128;
                return 0;
            }
            case 30:
                this.intStack[this.stackTop++] = 91;
                return 0;
            case 31:
                this.intStack[this.stackTop++] = 63;
                return 0;
            case 32:
                this.intStack[this.stackTop++] = 47;
                return 0;
            // Duplicates the top int.
            case 33: {
                int[] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints[top] = ints[top - 1];
                return 0;
            }
            // Replaces the top int with its remainder by 128.
            case 34: {
                int[] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints[top] = 128;
                this.stackTop = top;
                ints[top - 1] = ints[top - 1] % ints[top];
                return 0;
            }
            // Pops an int and sets `condition` to 1 when it is zero and to 0 when it is non-zero,
            // the inverse of opcode 15.
            case 35: {
                int idx = --this.stackTop;
                condition = this.intStack[idx] != 0 ? 0 : trueValue;
                return 0;
            }
            // Adds 89 to the top int and pushes a copy of the result.
            case 36: {
                int[] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints[top] = 89;
                this.stackTop = top;
                ints[top - 1] = ints[top - 1] + ints[top];
                this.stackTop = top + 1;
                ints[top] = ints[top - 1];
                return 0;
            }
            case 37: {
                int[] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints[top] = 81;
                this.stackTop = top;
                ints[top - 1] = ints[top - 1] + ints[top];
                return 0;
            }
            case 38: {
                int[] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints[top] = 11;
                this.stackTop = top;
                ints[top - 1] = ints[top - 1] + ints[top];
                return 0;
            }
            case 39:
                this.intStack[this.stackTop++] = 19;
                return 0;
            case 40:
                this.intStack[this.stackTop++] = 98;
                return 0;
            // Adds 63 to the top int and pushes a copy of the result.
            case 41: {
                int[] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints[top] = 63;
                this.stackTop = top;
                ints[top - 1] = ints[top - 1] + ints[top];
                this.stackTop = top + 1;
                ints[top] = ints[top - 1];
                return 0;
            }
            // Pushes the int 59 followed by the int 0.
            case 42: {
                int[] ints = this.intStack;
                int top = this.stackTop;
                int idx = this.stackTop = top + 1;
                ints[top] = 59;
                this.stackTop = top + 2;
                ints[idx] = 0;
                return 0;
            }
            // Integer division of the second int by the top int, rounding toward zero, so -7 / 2
            // gives -3; a zero divisor throws ArithmeticException.
            case 43: {
                int top = this.stackTop;
                int idx = this.stackTop = top - 1;
                int[] ints = this.intStack;
                ints[top - 2] = ints[top - 2] / ints[idx];
                return 0;
            }
            // Copies the top Object into register 9 without changing the stack; the temporary copy
            // one slot above the top is nulled again.
            case 44: {
                Object[] objects = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objects[top] = objects[top - 1];
                this.stackTop = top;
                Object value = objects[top];
                objects[top] = null;
                objects[9] = value;
                return 0;
            }
            // Duplicates the top Object reference.
            case 45: {
                Object[] objects = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objects[top] = objects[top - 1];
                return 0;
            }
            // Pops the top Object into register 10.
            case 46: {
                int idx = this.stackTop - 1;
                this.stackTop = idx;
                Object[] objects = this.objectStack;
                Object value = objects[idx];
                objects[idx] = null;
                objects[10] = value;
                return 0;
            }
            // Reads the next long of the argument block into `longResult` and advances the cursor.
            case 47:
                longResult = this.longStack[this.readIndex++];
                return 0;
            // Pushes the int 17182 and then places 0L in the long lane of the next slot, so the
            // two values occupy different arrays at adjacent positions.
            case 48: {
                int[] ints = this.intStack;
                int top = this.stackTop;
                int idx = this.stackTop = top + 1;
                ints[top] = 17182;
                long[] longs = this.longStack;
                this.stackTop = top + 2;
                longs[idx] = 0L;
                return 0;
            }
            case 49: {
                int top = this.stackTop;
                int idx = this.stackTop = top - 1;
                int[] ints = this.intStack;
                ints[top - 2] = ints[top - 2] - ints[idx];
                return 0;
            }
            // Swaps the top Object for register 10's value and then pushes the int 7 above it.
            case 50: {
                int top = this.stackTop;
                int idx = top - 1;
                this.stackTop = idx;
                Object[] objects = this.objectStack;
                objects[idx] = null;
                this.stackTop = top;
                objects[idx] = objects[10];
                int[] ints = this.intStack;
                this.stackTop = top + 1;
                ints[top] = 7;
                return 0;
            }
            case 51:
                this.intStack[this.stackTop++] = 16;
                return 0;
            // Arithmetic right shift of the second int by the top int, popping one; Java uses only
            // the low five bits of the shift count, and the sign bit is kept.
            case 52: {
                int top = this.stackTop;
                int idx = this.stackTop = top - 1;
                int[] ints = this.intStack;
                ints[top - 2] = ints[top - 2] >> ints[idx];
                return 0;
            }
            // Truncates the top int to an unsigned 16-bit value; for example, -1 becomes 65535 and
            // 70000 becomes 4464.
            case 53: {
                int[] ints = this.intStack;
                int top = this.stackTop;
                ints[top - 1] = (char) ints[top - 1];
                return 0;
            }
            // Replaces the top Object with register 8 in place.
            case 54: {
                int top = this.stackTop;
                int idx = top - 1;
                this.stackTop = idx;
                Object[] objects = this.objectStack;
                objects[idx] = null;
                this.stackTop = top;
                objects[idx] = objects[8];
                return 0;
            }
            // Pops an Object and sets `condition` to 1 when it is non-null and to 0 when it is
            // null.
            case 55: {
                int idx = this.stackTop - 1;
                this.stackTop = idx;
                Object[] objects = this.objectStack;
                Object value = objects[idx];
                objects[idx] = null;
                condition = value == null ? 0 : trueValue;
                return 0;
            }
            // Pops an int into int register 11, where opcode 64 can push it back later.
            case 56: {
                int idx = --this.stackTop;
                int[] ints = this.intStack;
                ints[11] = ints[idx];
                return 0;
            }
            // Pushes register 10's Object and then the int 3.
            case 57: {
                Object[] objects = this.objectStack;
                int top = this.stackTop;
                int idx = this.stackTop = top + 1;
                objects[top] = objects[10];
                int[] ints = this.intStack;
                this.stackTop = top + 2;
                ints[idx] = 3;
                return 0;
            }
            case 58:
                this.intStack[this.stackTop++] = 7;
                return 0;
            // Shifts the top int right by 16 and subtracts the result from the int below, popping
            // one; for example, 5 and 196608 give 5 - 3 = 2.
            case 59: {
                int[] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints[top] = 16;
                this.stackTop = top;
                ints[top - 1] = ints[top - 1] >> ints[top];
                int idx = this.stackTop = top - 1;
                ints[top - 2] = ints[top - 2] - ints[idx];
                return 0;
            }
            case 60:
                this.longStack[this.stackTop++] = longInput;
                return 0;
            case 61:
                this.intStack[this.stackTop++] = 12762;
                return 0;
            case 62:
                this.longStack[this.stackTop++] = 0L;
                return 0;
            // Compares the top two longs to -1, 0 or 1 and subtracts that from the int below them,
            // truncated to 16 bits; the depth drops by two. For example, 0 with longs 4 and 9
            // gives 0 - (-1) = 1, and 0 with 9 and 4 gives 65535.
            case 63: {
                int top = this.stackTop;
                int idx = this.stackTop = top - 1;
                int[] ints = this.intStack;
                long[] longs = this.longStack;
                long left = longs[top - 2];
                long right = longs[idx];
                ints[top - 2] = left < right ? -1 : left == right ? 0 : 1;
                int idx2 = this.stackTop = top - 2;
                ints[top - 3] = ints[top - 3] - ints[idx2];
                ints[top - 3] = (char) ints[top - 3];
                return 0;
            }
            case 64: {
                int[] ints = this.intStack;
                ints[this.stackTop++] = ints[11];
                return 0;
            }
            // Moves the top int into int register 11 and then reuses that same stack position for
            // register 10's Object, so the depth is unchanged.
            case 65: {
                int top = this.stackTop;
                int idx = top - 1;
                this.stackTop = idx;
                int[] ints = this.intStack;
                ints[11] = ints[idx];
                Object[] objects = this.objectStack;
                this.stackTop = top;
                objects[idx] = objects[10];
                return 0;
            }
            // Subtracts the top int from the one below and then pushes 10.
            case 66: {
                int top = this.stackTop;
                int idx = top - 1;
                this.stackTop = idx;
                int[] ints = this.intStack;
                ints[top - 2] = ints[top - 2] - ints[idx];
                this.stackTop = top;
                ints[idx] = 10;
                return 0;
            }
            // Pops the top Object into register 11, which opcode 71 pushes back.
            case 67: {
                int idx = this.stackTop - 1;
                this.stackTop = idx;
                Object[] objects = this.objectStack;
                Object value = objects[idx];
                objects[idx] = null;
                objects[11] = value;
                return 0;
            }
            case 68: {
                Object[] objects = this.objectStack;
                objects[this.stackTop++] = objects[10];
                return 0;
            }
            case 69:
                this.intStack[this.stackTop++] = 13860;
                return 0;
            case 70:
                this.intStack[this.stackTop++] = 48;
                return 0;
            case 71: {
                Object[] objects = this.objectStack;
                objects[this.stackTop++] = objects[11];
                return 0;
            }
            case 72:
                this.intStack[this.stackTop++] = 3;
                return 0;
            case 73:
                this.intStack[this.stackTop++] = 14;
                return 0;
            // Pushes the ints 48, 0 and 0, a rise of three.
            case 74: {
                int[] ints = this.intStack;
                int top = this.stackTop;
                int idx = this.stackTop = top + 1;
                ints[top] = 48;
                int idx2 = this.stackTop = top + 2;
                ints[idx] = 0;
                this.stackTop = top + 3;
                ints[idx2] = 0;
                return 0;
            }
            // Subtracts the top int from the one below and keeps the low 16 bits unsigned; for
            // example, 3 - 5 gives 65534.
            case 75: {
                int top = this.stackTop;
                int idx = this.stackTop = top - 1;
                int[] ints = this.intStack;
                ints[top - 2] = ints[top - 2] - ints[idx];
                ints[top - 2] = (char) ints[top - 2];
                return 0;
            }
            case 76:
                this.intStack[this.stackTop++] = 27582;
                return 0;
            // Three-way comparison of the second long with the top long, leaving -1, 0 or 1 as an
            // int in the lower slot and popping one.
            case 77: {
                int top = this.stackTop;
                int idx = this.stackTop = top - 1;
                int[] ints = this.intStack;
                long[] longs = this.longStack;
                long left = longs[top - 2];
                long right = longs[idx];
                ints[top - 2] = left < right ? -1 : left == right ? 0 : 1;
                return 0;
            }
            // Replaces the top Object with register 9 in place.
            case 78: {
                int top = this.stackTop;
                int idx = top - 1;
                this.stackTop = idx;
                Object[] objects = this.objectStack;
                objects[idx] = null;
                this.stackTop = top;
                objects[idx] = objects[9];
                return 0;
            }
            // Pushes 2 and 2 without combining them, unlike opcode 5.
            case 79: {
                int[] ints = this.intStack;
                int top = this.stackTop;
                int idx = this.stackTop = top + 1;
                ints[top] = 2;
                this.stackTop = top + 2;
                ints[idx] = 2;
                return 0;
            }
            // Stores the remainder of the two top ints in the lower slot, then lowers the depth by
            // two and nulls the Object slot there, so the remainder sits at the new top index
            // rather than below it.
            case 80: {
                int top = this.stackTop;
                int idx = this.stackTop = top - 1;
                int[] ints = this.intStack;
                ints[top - 2] = ints[top - 2] % ints[idx];
                int idx2 = this.stackTop = top - 2;
                this.objectStack[idx2] = null;
                return 0;
            }
            // Replaces the top int with its remainder by 2, then lowers the depth by one and nulls
            // the Object slot at the new top.
            case 81: {
                int[] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints[top] = 2;
                this.stackTop = top;
                ints[top - 1] = ints[top - 1] % ints[top];
                int idx = this.stackTop = top - 1;
                this.objectStack[idx] = null;
                return 0;
            }
            case 82: {
                int[] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints[top] = 45;
                this.stackTop = top;
                ints[top - 1] = ints[top - 1] + ints[top];
                this.stackTop = top + 1;
                ints[top] = ints[top - 1];
                return 0;
            }
            // Pushes register 10's Object and then the int 2.
            case 83: {
                Object[] objects = this.objectStack;
                int top = this.stackTop;
                int idx = this.stackTop = top + 1;
                objects[top] = objects[10];
                int[] ints = this.intStack;
                this.stackTop = top + 2;
                ints[idx] = 2;
                return 0;
            }
            // Left shift of the second int by the top int (low five bits of the count), then
            // pushes 102 above the result.
            case 84: {
                int top = this.stackTop;
                int idx = top - 1;
                this.stackTop = idx;
                int[] ints = this.intStack;
                ints[top - 2] = ints[top - 2] << ints[idx];
                this.stackTop = top;
                ints[idx] = 102;
                return 0;
            }
            case 85:
                this.intStack[this.stackTop++] = 94;
                return 0;
            case 86: {
                int[] ints = this.intStack;
                int top = this.stackTop;
                int idx = this.stackTop = top + 1;
                ints[top] = 1;
                this.stackTop = top + 2;
                ints[idx] = 0;
                return 0;
            }
            // Unsigned right shift, then truncation to 16 bits; for example, -1 shifted by 8 gives
            // 16777215, which is kept as 65535.
            case 87: {
                int top = this.stackTop;
                int idx = this.stackTop = top - 1;
                int[] ints = this.intStack;
                ints[top - 2] = ints[top - 2] >>> ints[idx];
                ints[top - 2] = (char) ints[top - 2];
                return 0;
            }
            case 88: {
                int[] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints[top] = 53;
                this.stackTop = top;
                ints[top - 1] = ints[top - 1] + ints[top];
                return 0;
            }
            // Pushes 5 % 2, which is 1, leaving a stale 2 one slot above the top.
            case 89: {
                int[] ints = this.intStack;
                int top = this.stackTop;
                int idx = this.stackTop = top + 1;
                ints[top] = 5;
                this.stackTop = top + 2;
                ints[idx] = 2;
                int idx2 = this.stackTop = top + 1;
                ints[top] %= ints[idx2];
                return 0;
            }
            // Adds 47 to the top int and pushes a copy of the result.
            case 90: {
                int[] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints[top] = 47;
                this.stackTop = top;
                ints[top - 1] = ints[top - 1] + ints[top];
                this.stackTop = top + 1;
                ints[top] = ints[top - 1];
                return 0;
            }
            // Adds the top two ints and pushes 17 above the sum.
            case 91: {
                int top = this.stackTop;
                int idx = top - 1;
                this.stackTop = idx;
                int[] ints = this.intStack;
                ints[top - 2] = ints[top - 2] + ints[idx];
                this.stackTop = top;
                ints[idx] = 17;
                return 0;
            }
            case 92:
                this.intStack[this.stackTop++] = -1;
                return 0;
            case 93: {
                int[] ints = this.intStack;
                int top = this.stackTop;
                int idx = this.stackTop = top + 1;
                ints[top] = 48;
                this.stackTop = top + 2;
                ints[idx] = 0;
                return 0;
            }
            case 94:
                this.intStack[this.stackTop++] = 13397;
                return 0;
            case 95:
                this.intStack[this.stackTop++] = 17291;
                return 0;
            case 96: {
                // Computes a + (b >> c) from the top three ints and pops two; for example, 1, 32,
                // 2 gives 1 + 8 = 9.
                int top = this.stackTop;
                int idx = this.stackTop = top - 1;
                int[] ints = this.intStack;
                ints[top - 2] = ints[top - 2] >> ints[idx];
                int idx2 = this.stackTop = top - 2;
                ints[top - 3] = ints[top - 3] + ints[idx2];
                return 0;
            }
            case 97:
                this.intStack[this.stackTop++] = 30;
                return 0;
            case 98:
                this.intStack[this.stackTop++] = 6;
                return 0;
            case 99: {
                int[] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints[top] = 22;
                this.stackTop = top;
                ints[top - 1] = ints[top - 1] >> ints[top];
                return 0;
            }
            case 100:
                this.intStack[this.stackTop++] = 36;
                return 0;
            case 101:
                this.intStack[this.stackTop++] = 5;
                return 0;
            // Subtracts the top int from the one below and then pushes 42.
            case 102: {
                int top = this.stackTop;
                int idx = top - 1;
                this.stackTop = idx;
                int[] ints = this.intStack;
                ints[top - 2] = ints[top - 2] - ints[idx];
                this.stackTop = top;
                ints[idx] = 42;
                return 0;
            }
            case 103: {
                int[] ints = this.intStack;
                int top = this.stackTop;
                int idx = this.stackTop = top + 1;
                ints[top] = 0;
                this.stackTop = top + 2;
                ints[idx] = 0;
                return 0;
            }
            // Adds the top two ints and then pushes 7158 and 0, a net rise of one.
            case 104: {
                int top = this.stackTop;
                int idx = top - 1;
                this.stackTop = idx;
                int[] ints = this.intStack;
                ints[top - 2] = ints[top - 2] + ints[idx];
                this.stackTop = top;
                ints[idx] = 7158;
                this.stackTop = top + 1;
                ints[top] = 0;
                return 0;
            }
            case 105:
                this.intStack[this.stackTop++] = 17256;
                return 0;
            case 106:
                this.intStack[this.stackTop++] = 41;
                return 0;
            case 107: {
                int[] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints[top] = 125;
                this.stackTop = top;
                ints[top - 1] = ints[top - 1] + ints[top];
                return 0;
            }
            // Multiplies the top int by 31 and pushes register 8's Object above it, so the product
            // stays in the int lane and the object takes the next slot.
            case 108: {
                int[] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints[top] = 31;
                this.stackTop = top;
                ints[top - 1] = ints[top - 1] * ints[top];
                Object[] objects = this.objectStack;
                this.stackTop = top + 1;
                objects[top] = objects[8];
                return 0;
            }
            // Pops an Object and sets `condition` to 1 when it is null and to 0 otherwise, the
            // inverse of opcode 55.
            case 109: {
                int idx = this.stackTop - 1;
                this.stackTop = idx;
                Object[] objects = this.objectStack;
                Object value = objects[idx];
                objects[idx] = null;
                condition = value != null ? 0 : trueValue;
                return 0;
            }
            case 110:
                this.intStack[this.stackTop++] = 31;
                return 0;
            case 111: {
                int top = this.stackTop;
                int idx = this.stackTop = top - 1;
                int[] ints = this.intStack;
                ints[top - 2] = ints[top - 2] * ints[idx];
                return 0;
            }
            // Multiplies the top two ints into the lower slot and then puts register 8's Object at
            // the freed position, leaving the depth unchanged.
            case 112: {
                int top = this.stackTop;
                int idx = top - 1;
                this.stackTop = idx;
                int[] ints = this.intStack;
                ints[top - 2] = ints[top - 2] * ints[idx];
                Object[] objects = this.objectStack;
                this.stackTop = top;
                objects[idx] = objects[8];
                return 0;
            }
            // Copies the top int into `condition` without popping it.
            case 113:
                condition = this.intStack[this.stackTop - 1];
                return 0;
            case 114: {
                int[] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints[top] = 25;
                this.stackTop = top;
                ints[top - 1] = ints[top - 1] + ints[top];
                return 0;
            }
            case 115:
                this.intStack[this.stackTop++] = 59;
                return 0;
            case 116:
                this.intStack[this.stackTop++] = 49;
                return 0;
            case 117: {
                int[] ints = this.intStack;
                int top = this.stackTop;
                int idx = this.stackTop = top + 1;
                ints[top] = 4;
                this.stackTop = top + 2;
                ints[idx] = 2;
                return 0;
            }
            // Pushes registers 8 and 9, in that order.
            case 118: {
                Object[] objects = this.objectStack;
                int top = this.stackTop;
                int idx = this.stackTop = top + 1;
                objects[top] = objects[8];
                this.stackTop = top + 2;
                objects[idx] = objects[9];
                return 0;
            }
            // Pops two Objects and sets `condition` to 1 only when they are the same reference;
            // equal but distinct objects give 0 because `!=` compares identity.
            case 119: {
                int top = this.stackTop;
                int idx = top - 2;
                this.stackTop = idx;
                Object[] objects = this.objectStack;
                Object value = objects[idx];
                objects[idx] = null;
                Object value2 = objects[top - 1];
                objects[top - 1] = null;
                condition = value != value2 ? 0 : trueValue;
                return 0;
            }
            case 120: {
                Object[] objects = this.objectStack;
                objects[this.stackTop++] = objects[9];
                return 0;
            }
            // Pops the top Object into register 9 and puts register 8 at the same position, so the
            // depth is unchanged.
            case 121: {
                int top = this.stackTop;
                int idx = top - 1;
                this.stackTop = idx;
                Object[] objects = this.objectStack;
                Object value = objects[idx];
                objects[idx] = null;
                objects[9] = value;
                this.stackTop = top;
                objects[idx] = objects[8];
                return 0;
            }
            case 122:
                this.intStack[this.stackTop++] = 103;
                return 0;
            case 123:
                this.intStack[this.stackTop++] = 9;
                return 0;
            case 124: {
                int[] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints[top] = 43;
                this.stackTop = top;
                ints[top - 1] = ints[top - 1] + ints[top];
                return 0;
            }
            case 125:
                this.intStack[this.stackTop++] = 82;
                return 0;
            case 126:
                this.intStack[this.stackTop++] = 81;
                return 0;
            case 127:
                this.intStack[this.stackTop++] = 76;
                return 0;
            case 128:
                this.intStack[this.stackTop++] = 3;
                return 0;
            // Unknown opcodes leave the frame untouched, and returning the opcode itself lets the
            // caller tell them apart from handled ones, assuming the caller never issues opcode 0.
            default:
                return opcode;
        }
        return 0;
    }
}
