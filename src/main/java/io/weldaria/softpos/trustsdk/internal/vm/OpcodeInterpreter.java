/*
 * A small stack machine that a caller drives one opcode at a time. The caller sets intOperand or
 * objectInput, calls executeOpcode, then reads intAccumulator or objectResult. The int and object
 * arrays share one stackTop index, so logical slot i is intStack[i] together with objectStack[i].
 * Object slots 4 and 5 hold the constructor arguments and stay there until a push or a reset
 * reaches them. Opcodes this class does not handle come back to the caller unchanged.
 */
package io.weldaria.softpos.trustsdk.internal.vm;

/**
 * VM for executing opcode programs
 */
public class OpcodeInterpreter {

    /**
     * Creates the VM with {@code load} stored in object slot 4.
     */
     public  OpcodeInterpreter (Object load) {
        this.objectStack[4] = load;
        this.stackTop = 0;
        this.framePointer = -1;
    }
    /**
     * Creates the VM with {@code load} in object slot 4 and {@code load2} in object slot 5.
     */
    public OpcodeInterpreter (Object load, Object load2) {
        this.objectStack[4] = load;
        this.objectStack[5] = load2;
        this.stackTop = 0;
        this.framePointer = -1;
    }
    
    /**
     * Read by case 2 as a slot count and pushed as a value by case 10.
     */
    public int intOperand;
    /**
     * Pushed by case 4 and placed at slot 0 by the reset in case 26.
     */
    public Object objectInput;
    public long longAccumulator;
    public double doubleAccumulator;
    /**
     * Written by cases 13, 16, 23, 33 and 35.
     */
    public int intAccumulator;
    public float floatAccumulator;
    /**
     * Set by cases 3 and 17, which also clear the object slot they read.
     */
    public Object objectResult;
    public long longRegister;
    public float floatRegister;
    public double doubleRegister;
    /**
     * Each array has six slots, so a push at index 6, or a pop below index 0, throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[6];
    private final long[] longStack = new long[6];
    private final float[] floatStack = new float[6];
    private final double[] doubleStack = new double[6];
    private final Object[] objectStack = new Object[6];
    /**
     * Index of the next free slot, shared by every typed array, so one push or pop moves all of
     * them together.
     */
    private int stackTop;
    /**
     * Stays at -1 until case 2 runs, so cases 3 and 13 throw if they come first.
     */
    private int framePointer;

    /**
     * Executes a single opcode.
     * @param opcode the opcode to execute
     * @return 0 if the opcode was handled, otherwise the opcode itself
     */ 
    public int executeOpcode(int opcode) {
        switch (opcode) {
            case 1: {
                // Pushes the slot 4 object reference itself, not a copy.
                this.objectStack[this.stackTop++] = this.objectStack[4];
                return 0;
            }
            case 2: {
                // Drops intOperand slots and starts the frame at the new top. For example,
                // stackTop 3 with intOperand 2 gives stackTop 1 and framePointer 1.
                this.framePointer = (this.stackTop -= this.intOperand);
                return 0;
            }
            case 3: {
                // Walks the frame set by case 2 one slot per call and clears each object slot as
                // it is read.
                this.objectResult = this.objectStack[this.framePointer];
                this.objectStack[this.framePointer++] = null;
                return 0;
            }
            case 4: {
                this.objectStack[this.stackTop++] = this.objectInput;
                return 0;
            }
            case 5: {
                this.objectStack[this.stackTop++] = this.objectStack[5];
                return 0;
            }
            case 6: {
                // The slot is nulled so the popped reference is not kept alive.
                this.objectStack[--this.stackTop] = null;
                return 0;
            }
            case 7: {
                this.intStack[this.stackTop++] = 2;
                return 0;
            }
            case 8: {
                final int top = this.stackTop;
                this.stackTop = top - 1;
                final int[] intStack = this.intStack;
                final int index = top - 2;
                // Takes the remainder of the second value by the top value, then sets stackTop to
                // top-2, so both operands count as popped. For example, [7, 3] leaves 1 in
                // intStack[top-2] with the depth down by two. A zero divisor throws
                // ArithmeticException.
                intStack[index] %= this.intStack[this.stackTop];
                this.objectStack[this.stackTop = top - 2] = null;
                return 0;
            }
            case 9: {
                return 0;
            }
            case 10: {
                this.intStack[this.stackTop++] = this.intOperand;
                return 0;
            }
            case 11: {
                this.intStack[this.stackTop++] = 5;
                return 0;
            }
            case 12: {
                final int top = this.stackTop;
                this.stackTop = top - 1;
                final int[] intStack2 = this.intStack;
                final int index = top - 2;
                // Both slots end up holding the sum and the depth does not change. For example,
                // [4, 6] becomes [10, 10].
                intStack2[index] += this.intStack[this.stackTop];
                this.stackTop = top;
                this.intStack[this.stackTop - 1] = this.intStack[top - 2];
                return 0;
            }
            case 13: {
                // Reads int slots in frame order, in step with case 3 for objects.
                this.intAccumulator = this.intStack[this.framePointer++];
                return 0;
            }
            case 14: {
                final int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 128;
                this.stackTop = top;
                // The pushed 128 is popped straight away, so the top value becomes top % 128 in
                // place. Java keeps the dividend's sign, so -130 becomes -2.
                this.intStack[top - 1] %= this.intStack[top];
                return 0;
            }
            case 15: {
                final int top = this.stackTop;
                this.stackTop = top - 1;
                final int[] intStack3 = this.intStack;
                final int index = top - 2;
                intStack3[index] %= this.intStack[this.stackTop];
                return 0;
            }
            case 16: {
                // Pops one value and turns it into a 0/1 flag; case 35 gives the opposite flag.
                this.intAccumulator = ((this.intStack[--this.stackTop] == 0) ? 0 : 1);
                return 0;
            }
            case 17: {
                // Peeks rather than pops: the object slot is cleared but stackTop stays where it
                // was.
                this.objectResult = this.objectStack[this.stackTop - 1];
                this.objectStack[this.stackTop - 1] = null;
                return 0;
            }
            case 18: {
                this.objectStack[this.stackTop++] = null;
                return 0;
            }
            case 19: {
                this.intStack[this.stackTop++] = 73;
                return 0;
            }
            case 20: {
                final int top = this.stackTop;
                this.stackTop = top - 1;
                final int[] intStack4 = this.intStack;
                final int index = top - 2;
                intStack4[index] += this.intStack[this.stackTop];
                return 0;
            }
            case 21: {
                // The left-hand index is evaluated before stackTop++, so this copies the top value
                // into the next slot, a duplicate.
                this.intStack[this.stackTop] = this.intStack[this.stackTop++ - 1];
                return 0;
            }
            case 22: {
                this.intStack[this.stackTop++] = 128;
                return 0;
            }
            case 23: {
                this.intAccumulator = this.intStack[--this.stackTop];
                return 0;
            }
            case 24: {
                this.intStack[this.stackTop++] = 52;
                return 0;
            }
            case 25: {
                this.intStack[this.stackTop++] = 59;
                return 0;
            }
            case 26: {
                // Clears only the object slots below stackTop. Slots 4 and 5 keep their
                // constructor objects unless the stack had grown past them. Int slots and
                // framePointer are left as they are.
                for (int i = this.stackTop - 1; i >= 0; --i) {
                    this.objectStack[i] = null;
                }
                this.stackTop = 1;
                this.objectStack[0] = this.objectInput;
                return 0;
            }
            case 27: {
                final int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 2;
                this.stackTop = top + 2;
                this.intStack[top + 1] = 2;
                this.stackTop = top + 1;
                // Pushes 2 and 2, then folds them with %, so the net effect is one pushed 0.
                this.intStack[top] %= this.intStack[this.stackTop];
                return 0;
            }
            case 28: {
                final int top = this.stackTop;
                this.stackTop = top + 1;
                // Duplicates the top value and pushes 128 above it, so the depth grows by two.
                this.intStack[top] = this.intStack[top - 1];
                this.stackTop = top + 2;
                this.intStack[top + 1] = 128;
                return 0;
            }
            case 29: {
                final int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 2;
                this.stackTop = top;
                // Reduces the top value mod 2 in place. For example, 7 becomes 1 and -7 becomes
                // -1.
                this.intStack[top - 1] %= this.intStack[top];
                return 0;
            }
            case 30: {
                final int top = this.stackTop;
                final Object array = this.objectStack[top - 1];
                this.objectStack[top - 1] = null;
                // Swaps the top object, which must be an int[], for its length in the same slot. A
                // null throws NullPointerException and any other type throws ClassCastException.
                this.intStack[top - 1] = ((int[])array).length;
                return 0;
            }
            case 31: {
                this.intStack[this.stackTop++] = 0;
                return 0;
            }
            case 32: {
                this.intStack[this.stackTop++] = 1;
                return 0;
            }
            case 33: {
                // Copies the top value without popping it.
                this.intAccumulator = this.intStack[this.stackTop - 1];
                return 0;
            }
            case 34: {
                final int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 115;
                this.stackTop = top;
                // Adds 115 to the top value, wrapping on overflow, and then duplicates the result.
                this.intStack[top - 1] += this.intStack[top];
                this.stackTop = top + 1;
                this.intStack[top] = this.intStack[top - 1];
                return 0;
            }
            case 35: {
                this.intAccumulator = ((this.intStack[--this.stackTop] != 0) ? 0 : 1);
                return 0;
            }
            case 36: {
                this.intStack[this.stackTop++] = 22;
                return 0;
            }
            case 37: {
                this.intStack[this.stackTop++] = 0;
                return 0;
            }
            case 38: {
                final int top = this.stackTop;
                this.stackTop = top - 1;
                final int[] intStack5 = this.intStack;
                final int index = top - 2;
                // Same shape as case 8 but with integer division, which truncates toward zero, so
                // [7, 2] gives 3 in the vacated slot.
                intStack5[index] /= this.intStack[this.stackTop];
                this.objectStack[this.stackTop = top - 2] = null;
                return 0;
            }
            case 39: {
                final int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 67;
                this.stackTop = top;
                // Adds 67 to the top value, then duplicates it as case 34 does.
                this.intStack[top - 1] += this.intStack[top];
                this.stackTop = top + 1;
                this.intStack[top] = this.intStack[top - 1];
                return 0;
            }
            case 40: {
                final int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 29;
                this.stackTop = top;
                // Adds 29 to the top value in place, with no duplicate.
                this.intStack[top - 1] += this.intStack[top];
                return 0;
            }
            case 41: {
                final int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = this.intStack[top - 1];
                this.stackTop = top + 2;
                this.intStack[top + 1] = 128;
                this.stackTop = top + 1;
                // Leaves the original value and its remainder mod 128. For example, [200] becomes
                // [200, 72].
                this.intStack[top] %= this.intStack[this.stackTop];
                return 0;
            }
            case 42: {
                final int top = this.stackTop;
                final Object array = this.objectStack[top - 1];
                this.objectStack[top - 1] = null;
                // Same as case 30, but then pops the slot holding the length, so the depth drops
                // by one.
                this.intStack[top - 1] = ((int[])array).length;
                this.objectStack[this.stackTop = top - 1] = null;
                return 0;
            }
            case 43: {
                this.intStack[this.stackTop++] = 65;
                return 0;
            }
            case 44: {
                this.intStack[this.stackTop++] = 68;
                return 0;
            }
            case 45: {
                this.intStack[this.stackTop++] = 95;
                return 0;
            }
            case 46: {
                this.intStack[this.stackTop++] = 70;
                return 0;
            }
            case 47: {
                final int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 2;
                this.stackTop = top + 2;
                // Pushes two copies of 2, the same as case 27 before its final %.
                this.intStack[top + 1] = 2;
                return 0;
            }
            case 48: {
                this.intStack[this.stackTop++] = 25;
                return 0;
            }
            case 49: {
                this.intStack[this.stackTop++] = 55;
                return 0;
            }
            case 50: {
                final int top = this.stackTop;
                this.stackTop = top - 1;
                final int[] intStack6 = this.intStack;
                final int index = top - 2;
                // Leaves the sum in both slots as case 12 does, then pushes 128. For example, [4,
                // 6] becomes [10, 10, 128].
                intStack6[index] += this.intStack[this.stackTop];
                this.stackTop = top;
                this.intStack[top - 1] = this.intStack[top - 2];
                this.stackTop = top + 1;
                this.intStack[top] = 128;
                return 0;
            }
        }
        // A nonzero return means this class did not handle the opcode, and the caller must deal
        // with it. No state has been changed.
        return opcode;
    }
}
