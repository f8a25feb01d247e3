/*
 * Runs one opcode per call to execute on a six-slot machine. Its int, long, float, double and
 * object arrays all share a single stackTop, so a slot index means the same position in every
 * array. The two constructor arguments sit in object slots 4 and 5, which leaves slots 0 to 3 as
 * working space before pushes reach them. operand and inputObject must hold their values before an
 * opcode reads them, and intResult or outputObject carry results out afterwards. Opcode 2 must run
 * before opcodes 3 or 7, which walk upward from readPointer.
 */
package io.weldaria.softpos.trustsdk;

/**
 * Small stack machine: each opcode passed to {@link #execute(int)} works on the typed stacks
 * and the public registers. Unknown opcodes are returned unchanged.
 */
public class BitwiseInterpreter {
    public long longValue;
    public double doubleValue;
    /**
     * Count that opcode 2 drops from the stack, and the value that opcode 4 pushes; it must be set
     * before either runs.
     */
    public int operand;
    /**
     * Object pushed by opcodes 9 and 28.
     */
    public Object inputObject;
    public double secondDouble;
    public float secondFloat;
    public float floatValue;
    public long secondLong;
    /**
     * Set by opcodes 3 and 13 to the object they take out of its slot.
     */
    public Object outputObject;
    /**
     * Set by opcodes 7, 17 and 25.
     */
    public int intResult;
    private final int[] intStack;
    private final long[] longStack;
    private final float[] floatStack;
    private final double[] doubleStack;
    private final Object[] objectStack;
    private int stackTop;
    /**
     * Starts at -1, so opcodes 3 and 7 throw ArrayIndexOutOfBoundsException until opcode 2 has set
     * it.
     */
    private int readPointer;

    public BitwiseInterpreter(Object firstArgument, Object secondArgument) {
        this.intStack = new int[6];
        this.longStack = new long[6];
        this.floatStack = new float[6];
        this.doubleStack = new double[6];
        this.objectStack = new Object[6];
        this.objectStack[4] = firstArgument;
        this.objectStack[5] = secondArgument;
        this.stackTop = 0;
        this.readPointer = -1;
    }

    /**
     * Returns 0 after a handled opcode and the opcode itself otherwise. Opcode 0 falls to the
     * default and also returns 0, so the result cannot tell it apart from a handled one. Pushing
     * past slot 5 or popping below slot 0 throws ArrayIndexOutOfBoundsException.
     */
    public int execute(int opcode) {
        switch (opcode) {
            case 1: {
                this.objectStack[this.stackTop] = this.objectStack[4];
                ++this.stackTop;
                this.objectStack[this.stackTop] = this.objectStack[5];
                ++this.stackTop;
                break;
            }
            case 2: {
                // Drops operand entries and points readPointer at the lowest dropped slot, so
                // later reads return them in push order: with stackTop 3 and operand 2, both
                // become 1, and opcode 3 then reads slot 1, then slot 2.
                this.readPointer = this.stackTop -= this.operand;
                break;
            }
            case 3: {
                // Nulling the slot after the read releases the reference while readPointer moves
                // on to the next dropped entry.
                Object result = this.objectStack[this.readPointer++];
                this.objectStack[this.readPointer - 1] = null;
                this.outputObject = result;
                break;
            }
            case 4: {
                this.intStack[this.stackTop++] = this.operand;
                break;
            }
            case 5: {
                this.objectStack[this.stackTop] = this.objectStack[4];
                ++this.stackTop;
                // Copies the slot just written, so both new entries hold the first argument.
                this.objectStack[this.stackTop] = this.objectStack[this.stackTop - 1];
                ++this.stackTop;
                break;
            }
            case 6: {
                // The target index is taken before --stackTop runs, so the result lands in the
                // lower of the two entries and one entry is popped: with 4 and 1 on top, 5 is
                // left.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] | this.intStack[--this.stackTop];
                break;
            }
            case 7: {
                this.intResult = this.intStack[this.readPointer++];
                break;
            }
            case 8: {
                this.objectStack[this.stackTop++] = this.objectStack[4];
                break;
            }
            case 9: {
                this.objectStack[this.stackTop++] = this.inputObject;
                break;
            }
            case 10: {
                this.intStack[this.stackTop++] = 2;
                break;
            }
            case 11: {
                // Java remainder keeps the dividend's sign, so -3 and 2 give -1; a zero divisor
                // throws ArithmeticException.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] % this.intStack[--this.stackTop];
                break;
            }
            case 12: {
                this.objectStack[--this.stackTop] = null;
                break;
            }
            case 13: {
                // Unlike opcode 12, this leaves stackTop in place, so the now-null slot still
                // counts as a stack entry.
                Object result = this.objectStack[this.stackTop - 1];
                this.objectStack[this.stackTop - 1] = null;
                this.outputObject = result;
                break;
            }
            case 14: {
                break;
            }
            case 15: {
                // add 111 to the top entry, then duplicate it
                this.intStack[this.stackTop++] = 111;
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] + this.intStack[this.stackTop - 1];
                --this.stackTop;
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                ++this.stackTop;
                break;
            }
            case 16: {
                this.intStack[this.stackTop++] = 128;
                break;
            }
            case 17: {
                // Pops the entry and sets intResult to 1 only when it was 0.
                this.intResult = this.intStack[--this.stackTop] == 0 ? 1 : 0;
                break;
            }
            case 18: {
                this.intStack[this.stackTop++] = 2;
                // Leaves the top entry modulo 2: 7 becomes 1, and -7 becomes -1.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] % this.intStack[this.stackTop - 1];
                --this.stackTop;
                break;
            }
            case 19: {
                this.intStack[this.stackTop++] = 21;
                break;
            }
            case 20: {
                // divides by zero, so this opcode always throws ArithmeticException
                this.intStack[this.stackTop++] = 0;
                // When the division throws, stackTop has already been decremented back to its
                // value on entry to this opcode, so the stack depth is unchanged.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] / this.intStack[--this.stackTop];
                this.objectStack[--this.stackTop] = null;
                break;
            }
            case 21: {
                this.intStack[this.stackTop++] = 9;
                break;
            }
            case 22: {
                // Int addition wraps on overflow, so Integer.MAX_VALUE plus 1 gives
                // Integer.MIN_VALUE.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] + this.intStack[--this.stackTop];
                break;
            }
            case 23: {
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                ++this.stackTop;
                break;
            }
            case 24: {
                this.intStack[this.stackTop++] = 128;
                // 300 becomes 44; a negative value keeps its sign, so -5 stays -5.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] % this.intStack[this.stackTop - 1];
                --this.stackTop;
                break;
            }
            case 25: {
                this.intResult = this.intStack[--this.stackTop];
                break;
            }
            case 26: {
                this.intStack[this.stackTop++] = 47;
                break;
            }
            case 27: {
                this.intStack[this.stackTop++] = 70;
                break;
            }
            case 28: {
                // Only slots below stackTop are cleared, so argument slots 4 and 5 survive unless
                // the stack had grown over them; afterwards inputObject is the only entry.
                while (this.stackTop > 0) {
                    this.objectStack[--this.stackTop] = null;
                }

                this.objectStack[this.stackTop++] = this.inputObject;
                break;
            }
            default: {
                // Unknown opcodes come back unchanged so the caller can see they were not handled.
                return opcode;
            }
        }

        return 0;
    }
}
