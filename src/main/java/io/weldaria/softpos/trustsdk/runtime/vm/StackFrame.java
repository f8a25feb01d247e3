/*
 * Interprets one opcode per call against five parallel typed stacks that share one depth counter,
 * stackTop, so an int push and an object push at the same depth use the same index. Callers set
 * operand or inputValue, call execute once per opcode, and read objectResult or flag afterwards.
 * An unhandled opcode is returned as is, so the caller can pass it on. Object slots 4 and 5 hold
 * the constructor arguments, and several opcodes push or copy them. The read cursor pc starts at
 * -1, so opcode 3 must run before any opcode that reads through pc.
 */
package io.weldaria.softpos.trustsdk.runtime.vm;

/**
 * Small stack machine: {@link #execute(int)} runs one opcode and returns 0,
 * or returns the opcode unchanged when this frame does not handle it.
 */
public class StackFrame {


    public Object inputValue;
    public double doubleResult;
    public int operand;
    public float floatValue;

    public Object objectResult;
    public float floatResult;
    public int flag;
    public double doubleOperand;
    public long longResult;
    public long longOperand;



    /**
     * Each stack has six slots. A push at depth 4 or 5 overwrites the constructor objects in
     * objectStack, and a push at depth 6 throws ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[6];
    private final long[] longStack = new long[6];
    private final float[] floatStack = new float[6];
    private final double[] doubleStack = new double[6];
    private final Object[] objectStack = new Object[6];
    private int stackTop;
    /**
     * Read cursor for opcodes that take entries from a lower depth upward. It stays -1 until
     * opcode 3 sets it, and a read at -1 throws.
     */
    private int pc;

    public int execute(int opcode) {
        switch (opcode) {

            case 0b1:
                this.objectStack[this.stackTop++] = this.inputValue;
                return 0;

            // Depth ends where it started, and the top object is replaced by the object in slot 5.
            case 0b10: {
                int top = this.stackTop;
                this.stackTop = top - 1;
                this.objectStack[top - 1] = null;
                this.stackTop = top;
                this.objectStack[top - 1] = this.objectStack[5];
                return 0;
            }

            // Drops operand entries and points pc at the new top. For example, depth 4 with
            // operand 2 leaves stackTop and pc both at 2, so later pc reads walk the dropped slots
            // 2 and 3.
            case 0b11:
                this.pc = this.stackTop -= this.operand;
                return 0;

            // Moves the object at pc into objectResult, clears its slot, and advances pc to the
            // next dropped entry.
            case 0b100: {
                int index = this.pc++;
                Object value = this.objectStack[index];
                this.objectStack[index] = null;
                this.objectResult = value;
                return 0;
            }

            case 0b101: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 2;
                this.stackTop = top + 2;
                this.intStack[top + 1] = 2;
                return 0;
            }

            // Replaces the second int with second % top and pops one, so 7, 2 becomes 1. A zero
            // divisor throws ArithmeticException.
            case 0b110: {
                int top = this.stackTop;
                this.stackTop = top - 1;
                this.intStack[top - 2] = this.intStack[top - 2] % this.intStack[top - 1];
                return 0;
            }

            case 0b111:
                this.objectStack[--this.stackTop] = null;
                return 0;

            case 0b1000:
                // no-op
                return 0;

            case 0b1001:
                this.intStack[this.stackTop++] = this.operand;
                return 0;

            // Adds 11 to the top int and then duplicates it one slot deeper, so 5 becomes 16, 16.
            case 0b1010: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 11;
                this.stackTop = top;
                this.intStack[top - 1] = this.intStack[top - 1] + this.intStack[top];
                this.stackTop = top + 1;
                this.intStack[top] = this.intStack[top - 1];
                return 0;
            }

            // Uses the free slot above the top as scratch for 128, so depth is unchanged. 300
            // becomes 44, and because Java's % keeps the sign, -5 stays -5.
            case 0b1011: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 128;
                this.stackTop = top;
                this.intStack[top - 1] = this.intStack[top - 1] % this.intStack[top];
                return 0;
            }

            case 0b1100:
                this.flag = this.intStack[this.pc++];
                return 0;

            case 0b1101: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 2;
                this.stackTop = top;
                this.intStack[top - 1] = this.intStack[top - 1] % this.intStack[top];
                return 0;
            }

            // Pops an int and sets flag to 1 when it was zero, the reverse of opcode 26.
            case 0b1110:
                flag = (this.intStack[--this.stackTop] != 0) ? 0 : 1;
                return 0;

            case 0b1111:
                this.intStack[this.stackTop++] = 33;
                return 0;

            // Replaces the top two ints with two copies of their sum, keeping depth, so 3, 4
            // becomes 7, 7.
            case 0b10000: {
                int top = this.stackTop;
                this.stackTop = top - 1;
                this.intStack[top - 2] = this.intStack[top - 2] + this.intStack[top - 1];
                this.stackTop = top;
                this.intStack[top - 1] = this.intStack[top - 2];
                return 0;
            }

            case 0b10001:
                this.intStack[this.stackTop++] = 128;
                return 0;

            case 0b10010:
                this.intStack[this.stackTop++] = 2;
                return 0;

            case 0b10011:
                this.objectStack[this.stackTop++] = this.objectStack[4];
                return 0;

            case 0b10100:
                this.objectStack[this.stackTop++] = this.objectStack[5];
                return 0;

            // Writes the remainder to the lower slot but then lowers stackTop by two. The value is
            // left just above the new top, and the object slot at that depth is cleared.
            case 0b10101: {
                int top = this.stackTop;
                this.stackTop = top - 1;
                this.intStack[top - 2] = this.intStack[top - 2] % this.intStack[top - 1];
                this.stackTop = top - 2;
                this.objectStack[top - 2] = null;
                return 0;
            }

            // Copies the top object into objectResult and clears its slot without lowering
            // stackTop.
            case 0b10110: {
                int top = this.stackTop;
                Object value = this.objectStack[top - 1];
                this.objectStack[top - 1] = null;
                this.objectResult = value;
                return 0;
            }

            case 0b10111:
                this.intStack[this.stackTop++] = 55;
                return 0;

            case 0b11000: {
                int top = this.stackTop;
                this.stackTop = top - 1;
                this.intStack[top - 2] = this.intStack[top - 2] + this.intStack[top - 1];
                return 0;
            }

            case 0b11001: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = this.intStack[top - 1];
                return 0;
            }

            // Pops an int and sets flag to 0 for zero and 1 otherwise.
            case 0b11010:
                flag = (this.intStack[--this.stackTop] == 0) ? 0 : 1;
                return 0;

            case 0b11011:
                this.intStack[this.stackTop++] = 109;
                return 0;

            // Leaves the sum of the top two ints twice with 128 pushed above, one slot deeper: 3,
            // 4 becomes 7, 7, 128.
            case 0b11100: {
                int top = this.stackTop;
                this.stackTop = top - 1;
                this.intStack[top - 2] = this.intStack[top - 2] + this.intStack[top - 1];
                this.stackTop = top;
                this.intStack[top - 1] = this.intStack[top - 2];
                this.stackTop = top + 1;
                this.intStack[top] = 128;
                return 0;
            }

            // Every handled opcode returns 0, so a nonzero result means the caller must dispatch
            // elsewhere. Opcode 0 is not handled, yet it also yields 0.
            default:
                return opcode;
        }
    }


    /**
     * Puts the two objects in object slots 4 and 5 and starts with an empty stack and pc at -1.
     */
    public StackFrame(Object objectResult1, Object objectResult2) {
        this.objectStack[4] = objectResult1;
        this.objectStack[5] = objectResult2;
        this.stackTop = 0;
        this.pc = -1;
    }


}
