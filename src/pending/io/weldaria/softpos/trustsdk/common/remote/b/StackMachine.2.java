/*
 * Interprets one integer opcode per call to execute, working on five typed stacks that share a
 * single top index and reporting results through public fields such as jumpResult, result and
 * longValue. Callers set operand or input before the opcodes that read them, then call execute
 * once for each opcode. A nonzero return hands back an opcode the switch does not handle. Object
 * slots 9 and 10 hold the constructor arguments and act as fixed registers. readIndex starts at -1
 * and is set by opcode 2 before the sequential reads of opcodes 3, 14 and 30.
 */
package io.weldaria.softpos.trustsdk.common.remote.b;

public class StackMachine {
    /**
     * All five arrays are indexed by the same stackTop, so slot n means the same depth whatever
     * type sits there. Nothing checks bounds, so a push past index 10 throws
     * ArrayIndexOutOfBoundsException. Object pushes must stay below slot 9 to leave the stored
     * arguments intact.
     */
    private final int[] intStack = new int[11];
    private final long[] longStack = new long[11];
    private final float[] floatStack = new float[11];
    private final double[] doubleStack = new double[11];
    private final Object[] objectStack = new Object[11];
    
    /**
     * Index of the next free slot. Pops decrement it before reading, and pushes write and then
     * increment.
     */
    private int stackTop;
    /**
     * Cursor for the in-order reads of opcodes 3, 14 and 30. Each read uses the current value and
     * then advances it, so it must first be set by opcode 2 or the -1 index throws.
     */
    private int readIndex;
    
    // Temporary storage variables
    public int operand;
    /**
     * Opcodes 37, 16 and 48 store 1 or 0 here, and opcodes 21, 39 and 14 copy an int into it.
     */
    public int jumpResult;
    public long longValue;
    public long longScratch;
    public float floatValue;
    public float floatAccumulator;
    public double doubleValue;
    public double doubleScratch;
    /**
     * Receives the object taken off the stack by opcodes 8 and 3.
     */
    public Object result;
    /**
     * Read by opcodes 4 and 24, so it must be assigned before either runs.
     */
    public Object input;

    /**
     * Stores both arguments in register slots 9 and 10, above the working area, where opcodes 1,
     * 47 and 49 read them.
     */
    public StackMachine(Object param1Object1, Object param1Object2) {
        this.objectStack[9] = param1Object1;
        this.objectStack[10] = param1Object2;
        this.stackTop = 0;
        this.readIndex = -1;
    }

    /**
     * Slot 10 starts as null here, so opcodes 47 and 49 push null until opcode 50 stores an object
     * there.
     */
    public StackMachine(Object param1Object1) {
        this.objectStack[9] = param1Object1;
        this.stackTop = 0;
        this.readIndex = -1;
    }

    // Runs a single opcode; returns 0 when handled, otherwise the opcode itself.
    public int execute(int param1Int) {
        // Constant 1, used as the true value when a comparison sets jumpResult.
        int i = 1;
        switch (param1Int) {
            // Opcode 0 also lands here and returns 0, so its return looks like a handled opcode's.
            default:
                return param1Int;
            // Constant pushes like this one write a literal into intStack at stackTop and advance
            // it.
            case 59:
                this.intStack[this.stackTop++] = 51;
                return 0;
            case 58:
                this.intStack[this.stackTop++] = 20;
                return 0;
            case 57:
                this.intStack[this.stackTop++] = 92;
                return 0;
            case 56:
                this.objectStack[this.stackTop++] = null;
                return 0;
            case 55:
                this.intStack[this.stackTop++] = 128;
                return 0;
            case 54:
                this.intStack[this.stackTop++] = 115;
                return 0;
            case 53:
                this.intStack[this.stackTop++] = 79;
                return 0;
            // Pushes 43 and then folds it into the previous int, so the net effect adds 43 to the
            // top value with stackTop unchanged, e.g. 10 becomes 53. Opcodes 51 and 40 do the same
            // with 37 and 53.
            case 52: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 43;
                this.stackTop = top;
                this.intStack[top - 1] = this.intStack[top - 1] + this.intStack[top];
                return 0;
            }
            case 51: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 37;
                this.stackTop = top;
                this.intStack[top - 1] = this.intStack[top - 1] + this.intStack[top];
                return 0;
            }
            // Pops an object into register slot 10 and clears the vacated stack slot so the stack
            // keeps no stale reference.
            case 50: {
                int top = this.stackTop - 1;
                this.stackTop = top;
                Object value = this.objectStack[top];
                this.objectStack[top] = null;
                this.objectStack[10] = value;
                return 0;
            }
            case 49:
                this.objectStack[this.stackTop++] = this.objectStack[10];
                return 0;
            // Pops two objects and compares them by reference, not equals(). jumpResult is 1 only
            // when both slots hold the same instance, and two nulls count as the same.
            case 48: {
                int top = this.stackTop;
                this.stackTop = top - 2;
                Object first = this.objectStack[top - 2];
                this.objectStack[top - 2] = null;
                Object second = this.objectStack[top - 1];
                this.objectStack[top - 1] = null;
                this.jumpResult = first != second ? 0 : i;
                return 0;
            }
            // Pushes register 9 and then register 10, so register 10 ends on top.
            case 47: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.objectStack[top] = this.objectStack[9];
                this.stackTop = top + 2;
                this.objectStack[top + 1] = this.objectStack[10];
                return 0;
            }
            case 46:
                this.intStack[this.stackTop++] = 26;
                return 0;
            case 45:
                this.intStack[this.stackTop++] = 17;
                return 0;
            case 44: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.objectStack[top] = null;
                Object value = this.objectStack[top];
                this.objectStack[top] = null;
                this.intStack[top] = ((int[]) value).length;
                return 0;
            }
            // Duplicates the top int, e.g. [7] becomes [7, 7].
            case 43: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = this.intStack[top - 1];
                return 0;
            }
            case 42:
                this.intStack[this.stackTop++] = 123;
                return 0;
            // Duplicates the top int and pushes 128 above it, so the stack grows by two.
            case 41: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = this.intStack[top - 1];
                this.stackTop = top + 2;
                this.intStack[top + 1] = 128;
                return 0;
            }
            case 40: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 53;
                this.stackTop = top;
                this.intStack[top - 1] = this.intStack[top - 1] + this.intStack[top];
                return 0;
            }
            // Peeks at the top int without popping it, unlike opcode 21.
            case 39:
                this.jumpResult = this.intStack[this.stackTop - 1];
                return 0;
            case 38: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 2;
                this.stackTop = top + 2;
                this.intStack[top + 1] = 2;
                return 0;
            }
            // Pops an int and sets jumpResult to 1 when it was zero. Opcode 16 is the inverse
            // test.
            case 37: {
                int top = --this.stackTop;
                this.jumpResult = this.intStack[top] != 0 ? 0 : i;
                return 0;
            }
            // Adds 59 to the top int and then duplicates the sum, e.g. [5] becomes [64, 64].
            case 36: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 59;
                this.stackTop = top;
                this.intStack[top - 1] = this.intStack[top - 1] + this.intStack[top];
                this.stackTop = top + 1;
                this.intStack[top] = this.intStack[top - 1];
                return 0;
            }
            // Pushes 2 twice and reduces them with %, so the net effect is one new slot holding 0.
            case 35: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 2;
                this.stackTop = top + 2;
                this.intStack[top + 1] = 2;
                this.stackTop = top + 1;
                this.intStack[top] %= this.intStack[top + 1];
                return 0;
            }
            case 34:
                this.intStack[this.stackTop++] = 41;
                return 0;
            // Subtracts the top from the value below it, e.g. [9, 4] becomes [5].
            case 33: {
                int top = this.stackTop;
                this.stackTop = top - 1;
                this.intStack[top - 2] = this.intStack[top - 2] - this.intStack[top - 1];
                return 0;
            }
            case 32:
                this.intStack[this.stackTop++] = 48;
                return 0;
            case 31:
                this.intStack[this.stackTop++] = 12;
                return 0;
            // Reads the long at readIndex and advances it. This requires an earlier opcode 2.
            case 30:
                this.longValue = this.longStack[this.readIndex++];
                return 0;
            case 29:
                this.longStack[this.stackTop++] = 0L;
                return 0;
            case 28:
                this.intStack[this.stackTop++] = 229;
                return 0;
            // Arithmetic right shift, so the sign is kept. Java uses only the low five bits of the
            // count, so a count of 33 shifts by 1.
            case 27: {
                int top = this.stackTop;
                this.stackTop = top - 1;
                this.intStack[top - 2] = this.intStack[top - 2] >> this.intStack[top - 1];
                return 0;
            }
            case 26:
                this.intStack[this.stackTop++] = 16;
                return 0;
            case 25:
                this.intStack[this.stackTop++] = 23;
                return 0;
            // Clears only the object slots below the old top and restarts the stack with input
            // alone in slot 0. Int and long entries are left in place but fall outside the live
            // range.
            case 24:
                for (int i2 = this.stackTop - 1; i2 >= 0; --i2) {
                    this.objectStack[i2] = null;
                }
                this.stackTop = 1;
                this.objectStack[0] = this.input;
                return 0;
            case 23:
                this.intStack[this.stackTop++] = 0;
                return 0;
            case 22:
                this.intStack[this.stackTop++] = 1;
                return 0;
            case 21:
                this.jumpResult = this.intStack[--this.stackTop];
                return 0;
            case 20: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 36;
                this.stackTop = top + 2;
                this.intStack[top + 1] = 0;
                this.stackTop = top + 1;
                this.intStack[top] /= this.intStack[top + 1];
                return 0;
            }
            // Replaces the top int with its remainder by 128. Java's % keeps the sign of the
            // dividend, so -130 becomes -2.
            case 19: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 128;
                this.stackTop = top;
                this.intStack[top - 1] = this.intStack[top - 1] % this.intStack[top];
                return 0;
            }
            // Adds the top two ints and then duplicates the sum, e.g. [3, 4] becomes [7, 7].
            case 18: {
                int top = this.stackTop;
                this.stackTop = top - 1;
                this.intStack[top - 2] = this.intStack[top - 2] + this.intStack[top - 1];
                this.stackTop = top;
                this.intStack[top - 1] = this.intStack[top - 2];
                return 0;
            }
            case 17:
                this.intStack[this.stackTop++] = 85;
                return 0;
            case 16: {
                int top = --this.stackTop;
                this.jumpResult = this.intStack[top] == 0 ? 0 : i;
                return 0;
            }
            // Reduces the top int modulo 2. Negative odd values give -1, so -3 becomes -1.
            case 15: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 2;
                this.stackTop = top;
                this.intStack[top - 1] = this.intStack[top - 1] % this.intStack[top];
                return 0;
            }
            // Reads the int at readIndex into jumpResult and advances the cursor.
            case 14:
                this.jumpResult = this.intStack[this.readIndex++];
                return 0;
            // Keeps the original value and pushes its remainder by 128 above it, e.g. [300]
            // becomes [300, 44].
            case 13: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = this.intStack[top - 1];
                this.stackTop = top + 2;
                this.intStack[top + 1] = 128;
                this.stackTop = top + 1;
                this.intStack[top] %= this.intStack[top + 1];
                return 0;
            }
            // Pops the top int and adds it into the one below.
            case 12: {
                int top = this.stackTop;
                this.stackTop = top - 1;
                this.intStack[top - 2] = this.intStack[top - 2] + this.intStack[top - 1];
                return 0;
            }
            case 11:
                this.intStack[this.stackTop++] = 99;
                return 0;
            // Pushes the caller-supplied operand field.
            case 10:
                this.intStack[this.stackTop++] = this.operand;
                return 0;
            // Does nothing but counts as handled.
            case 9:
                return 0;
            // Moves the top object into result and nulls its slot. stackTop is unchanged, so the
            // slot stays counted as occupied and now holds null.
            case 8: {
                int top = this.stackTop;
                Object value = this.objectStack[top - 1];
                this.objectStack[top - 1] = null;
                this.result = value;
                return 0;
            }
            // Pops and discards the top object.
            case 7: {
                int top = --this.stackTop;
                this.objectStack[top] = null;
                return 0;
            }
            // Pops the divisor and replaces the value below with the remainder, e.g. [17, 5]
            // becomes [2].
            case 6: {
                int top = this.stackTop;
                this.stackTop = top - 1;
                this.intStack[top - 2] = this.intStack[top - 2] % this.intStack[top - 1];
                return 0;
            }
            case 5:
                this.intStack[this.stackTop++] = 2;
                return 0;
            // Pushes the input field onto the object stack.
            case 4:
                this.objectStack[this.stackTop++] = this.input;
                return 0;
            // Takes the object at readIndex into result, clears that slot and advances the cursor.
            case 3: {
                int index = this.readIndex;
                this.readIndex = index + 1;
                Object value = this.objectStack[index];
                this.objectStack[index] = null;
                this.result = value;
                return 0;
            }
            // Drops operand slots from the stack and points readIndex at the first dropped slot,
            // so opcodes 3, 14 and 30 can read them back in push order. For example, stackTop 5
            // with operand 2 sets both to 3, and reads then use slots 3 and 4.
            case 2:
                this.readIndex = this.stackTop -= this.operand;
                return 0;
            // Pushes register slot 9, the first constructor argument.
            case 1:
                this.objectStack[this.stackTop++] = this.objectStack[9];
                return 0;
        }
    }
}
