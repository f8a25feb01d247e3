/*
 * Runs a small bytecode-style interpreter over fixed seven-slot stacks that all share one top
 * index. The constructor puts three input objects in object slots 4 to 6 and resets the stack
 * pointers. The caller then feeds codes one at a time to step, which pushes constants, does int
 * arithmetic and moves objects between the stack and the public registers. The caller sets
 * pendingValue and argCount before the codes that read them, and reads results back from
 * intOperand and operand.
 */
package io.weldaria.softpos.library;

/**
 * Small stack machine: {@link #step(int)} runs one instruction on the
 * int and object stacks and returns 0, or the code itself when it is unknown.
 */
public class PinJobStatePinResult {

    /**
     * Integer result register: cases 5, 17, 18 and 24 write it, and nothing in step reads it.
     */
    public int intOperand;

    public long longRegister;

    public float floatValue;

    /**
     * Every case moves the one shared stackTop, so intStack and objectStack grow from the same
     * index, and a push onto one leaves that slot of the other untouched.
     */
    public int step(int code) {
        switch (code) {
            case 1: {
                // Drops argCount entries at once and points readPointer at the new top; argCount must not
                // exceed stackTop.
                this.readPointer = this.stackTop -= this.argCount;
                return 0;
            }
            case 2: {
                // Reads forward from readPointer instead of popping at stackTop, and nulls the
                // slot so the stack drops its reference. The constructor sets readPointer to -1,
                // so case 1 must run before this case or case 17.
                int idx = this.readPointer++;
                Object o = this.objectStack[idx];
                this.objectStack[idx] = null;
                this.operand = o;
                return 0;
            }
            case 3: {
                this.objectStack[this.stackTop++] = this.pendingValue;
                return 0;
            }
            case 4: {
                // Slots 4 to 6 hold the constructor's three inputs, so cases 4, 7, 28 and 29 push
                // copies of them.
                this.objectStack[this.stackTop++] = this.objectStack[4];
                return 0;
            }
            case 5: {
                int idx = --this.stackTop;
                Object o = this.objectStack[idx];
                this.objectStack[idx] = null;
                // Pops and keeps only whether the object was present: 1 for an object, 0 for null.
                this.intOperand = o == null ? 0 : 1;
                return 0;
            }
            case 6: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                // Duplicates the top object, so stackTop must be at least 1.
                this.objectStack[top] = this.objectStack[top - 1];
                return 0;
            }
            case 7: {
                this.objectStack[this.stackTop++] = this.objectStack[5];
                return 0;
            }
            case 8: {
                this.objectStack[--this.stackTop] = null;
                return 0;
            }
            case 9: {
                int top = this.stackTop;
                // Unlike case 5, stackTop is not lowered, so the top slot is still counted but now
                // holds null.
                Object o = this.objectStack[top - 1];
                this.objectStack[top - 1] = null;
                this.operand = o;
                return 0;
            }
            case 10: {
                // The net effect is pushing 0: 2 and 2 are pushed, the top is popped, and the
                // remaining 2 becomes 2 % 2 = 0.
                this.intStack[this.stackTop++] = 2;
                this.intStack[this.stackTop++] = 2;
                this.stackTop--;
                this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
                return 0;
            }
            case 11: {
                this.intStack[this.stackTop++] = 2;
                return 0;
            }
            case 12: {
                // Replaces the top int with its remainder by 2, so 7 becomes 1. Java's % keeps the
                // dividend's sign, so -7 becomes -1.
                this.intStack[this.stackTop++] = 2;
                this.stackTop--;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] % this.intStack[this.stackTop];
                return 0;
            }
            case 13: {
                this.intStack[this.stackTop++] = this.argCount;
                return 0;
            }
            case 14: {
                this.intStack[this.stackTop++] = 35;
                return 0;
            }
            case 15: {
                // Adds the top two ints, duplicates the sum and then pushes 128. With 3 and 4 on
                // top the stack ends with 7, 7, 128, and case 16 then turns the last two into 7 %
                // 128 = 7.
                this.stackTop--;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
                this.intStack[this.stackTop++] = 128;
                return 0;
            }
            case 16: {
                this.stackTop--;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] % this.intStack[this.stackTop];
                return 0;
            }
            case 17: {
                this.intOperand = this.intStack[this.readPointer++];
                return 0;
            }
            case 18: {
                // Logical negation that pops the value: 0 gives 1 and any nonzero value gives 0.
                this.intOperand = this.intStack[--this.stackTop] != 0 ? 0 : 1;
                return 0;
            }
            case 19: {
                this.intStack[this.stackTop++] = 80;
                this.intStack[this.stackTop++] = 0;
                this.stackTop--;
                this.intStack[this.stackTop - 1] /= this.intStack[this.stackTop];
                return 0;
            }
            case 20: {
                this.intStack[this.stackTop++] = 53;
                return 0;
            }
            case 21: {
                this.stackTop--;
                // Same add-and-duplicate as case 15 without the trailing 128, so 3 and 4 become 7,
                // 7.
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
                return 0;
            }
            case 22: {
                // Reduces the top int modulo 128, so 300 becomes 44.
                this.intStack[this.stackTop++] = 128;
                this.stackTop--;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] % this.intStack[this.stackTop];
                return 0;
            }
            case 23: {
                this.intStack[this.stackTop++] = 5;
                this.intStack[this.stackTop++] = 3;
                return 0;
            }
            case 24: {
                this.intOperand = this.intStack[--this.stackTop];
                return 0;
            }
            case 25: {
                this.intStack[this.stackTop++] = 0;
                return 0;
            }
            case 26: {
                this.intStack[this.stackTop++] = 1;
                return 0;
            }
            case 27: {
                // clear the object stack, then leave only the input value on it
                for (int i = this.stackTop - 1; i >= 0; i--) {
                    this.objectStack[i] = null;
                }
                this.stackTop = 1;
                this.objectStack[0] = this.pendingValue;
                return 0;
            }
            case 28: {
                this.objectStack[this.stackTop++] = this.objectStack[4];
                this.objectStack[this.stackTop++] = this.objectStack[5];
                return 0;
            }
            case 29: {
                this.objectStack[this.stackTop++] = this.objectStack[6];
                return 0;
            }
            case 30: {
                return 0;
            }
            case 31: {
                this.intStack[this.stackTop++] = 65;
                this.stackTop--;
                // Adds 65 to the top int and duplicates the sum, so 1 becomes 66, 66.
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
                return 0;
            }
            case 32: {
                this.intStack[this.stackTop++] = 20;
                return 0;
            }
            case 33: {
                this.intStack[this.stackTop++] = 0;
                return 0;
            }
            case 34: {
                this.stackTop--;
                // Integer division truncates toward zero, so 7 / 2 gives 3 and -7 / 2 gives -3. A
                // zero divisor throws ArithmeticException.
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] / this.intStack[this.stackTop];
                return 0;
            }
            case 35: {
                this.intStack[this.stackTop++] = 64;
                return 0;
            }
            case 36: {
                this.intStack[this.stackTop++] = 30;
                return 0;
            }
            default:
                return code;
        }
    }

    public PinJobStatePinResult(Object result,
                                Object exception,
                                Object objectInputB) {
        // The inputs sit in slots 4 to 6, and pushes reach those slots once stackTop passes 3.
        objectStack[4] = result;
        objectStack[5] = exception;
        objectStack[6] = objectInputB;
        this.stackTop = 0;
        // Minus one means no read position is set yet; case 1 sets a real one.
        this.readPointer = -1;
    }

    /**
     * Each array holds seven entries, so stackTop must stay from 0 to 7. Going past either end
     * throws ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[7];

    private final long[] longStack = new long[7];

    private final float[] floatStack = new float[7];

    private final double[] doubleStack = new double[7];

    private final Object[] objectStack = new Object[7];

    /**
     * Points at the next free slot for both the int and object stacks.
     */
    private int stackTop;

    private int readPointer;

    /**
     * Input value that case 3 pushes and that case 27 leaves as the only stack entry.
     */
    public Object pendingValue;

    /**
     * Object result register, filled by cases 2 and 9.
     */
    public Object operand;

    public long longValue;

    public double doubleValue;

    public double doubleRegister;

    /**
     * Count that case 1 drops from the stack and that case 13 pushes as an int.
     */
    public int argCount;

    public float floatRegister;
}
