/*
 * Runs one opcode per call to execute on an eleven-slot machine whose typed arrays share one
 * stackTop, with the two constructor arguments in object slots 9 and 10. Besides int and object
 * stack work, it pushes longs, either from longRegister or as zero. It compares the top two longs
 * into an int entry, which opcodes 23 or 25 can turn into intResult. operand, longRegister and
 * inputObject must be set before the opcodes that read them. readPointer starts at -1 and only
 * opcode 3 sets it, so opcodes 4 and 7 need opcode 3 to have run first.
 */
package io.weldaria.softpos.trustsdk;

/**
 * Small stack machine: each opcode passed to {@link #execute(int)} works on the typed stacks
 * and the public registers. Unknown opcodes are returned unchanged.
 */
public class LongCompareInterpreter {
    public int intResult;
    /**
     * Pushed onto the long stack by opcode 5.
     */
    public long longRegister;
    public float floatRegister;
    public double doubleRegister;
    public float secondFloat;
    public double secondDouble;
    /**
     * Count dropped by opcode 3 and value pushed by opcode 11.
     */
    public int operand;
    public long longOperand;
    public Object inputObject;
    public Object outputObject;
    private final int[] intStack;
    private final long[] longStack;
    private final float[] floatStack;
    private final double[] doubleStack;
    private final Object[] objectStack;
    private int stackTop;
    private int readPointer;

    public LongCompareInterpreter(Object firstArgument, Object secondArgument) {
        this.intStack = new int[11];
        this.longStack = new long[11];
        this.floatStack = new float[11];
        this.doubleStack = new double[11];
        this.objectStack = new Object[11];
        this.objectStack[9] = firstArgument;
        this.objectStack[10] = secondArgument;
        this.stackTop = 0;
        this.readPointer = -1;
    }

    public int execute(int opcode) {
        switch (opcode) {
            case 1: {
                // Pushes the second constructor argument, held in slot 10.
                this.objectStack[this.stackTop++] = this.objectStack[10];
                break;
            }
            case 2: {
                this.objectStack[this.stackTop++] = this.inputObject;
                break;
            }
            case 3: {
                // Drops operand entries and marks the lowest dropped slot, so opcodes 4 and 7 read
                // them upward in push order.
                this.readPointer = this.stackTop -= this.operand;
                break;
            }
            case 4: {
                Object result = this.objectStack[this.readPointer++];
                this.objectStack[this.readPointer - 1] = null;
                this.outputObject = result;
                break;
            }
            case 5: {
                this.longStack[this.stackTop++] = this.longRegister;
                break;
            }
            case 6: {
                this.longStack[this.stackTop++] = 0L;
                break;
            }
            case 7: {
                this.intResult = this.intStack[this.readPointer++];
                break;
            }
            case 8: {
                // The result goes into the int array at the lower long's position and one entry is
                // popped. Pushing longRegister 5 with opcode 5 and then zero with opcode 6 leaves
                // 1 here, and opcode 23 would then set intResult to 1.
                this.intStack[this.stackTop - 2] = this.compare(this.longStack[this.stackTop - 2], this.longStack[--this.stackTop]);
                break;
            }
            case 9: {
                // Duplicates the top object reference, so both slots refer to the same object.
                this.objectStack[this.stackTop] = this.objectStack[this.stackTop - 1];
                ++this.stackTop;
                break;
            }
            case 10: {
                this.intStack[this.stackTop++] = 1;
                break;
            }
            case 11: {
                this.intStack[this.stackTop++] = this.operand;
                break;
            }
            case 12: {
                this.intStack[this.stackTop++] = 16;
                break;
            }
            case 13: {
                // shift right, then subtract the shifted value from the entry below
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] >> this.intStack[--this.stackTop];
                // Uses three entries and leaves one: with 100, 64 and 4 on top, 64 >> 4 gives 4,
                // and 100 - 4 leaves 96. The shift is arithmetic, and Java uses only the low five
                // bits of the count.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] - this.intStack[--this.stackTop];
                break;
            }
            case 14: {
                this.objectStack[this.stackTop++] = null;
                break;
            }
            case 15: {
                this.intStack[this.stackTop++] = 2;
                // Pushes two 2s, a pair that opcode 16 would reduce to 2 % 2 = 0.
                this.intStack[this.stackTop++] = 2;
                break;
            }
            case 16: {
                // Remainder of the lower entry by the top one, keeping the dividend's sign; a zero
                // divisor throws ArithmeticException.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] % this.intStack[--this.stackTop];
                break;
            }
            case 17: {
                this.objectStack[--this.stackTop] = null;
                break;
            }
            case 18: {
                // stackTop is not lowered, so the emptied slot stays on the stack.
                Object result = this.objectStack[this.stackTop - 1];
                this.objectStack[this.stackTop - 1] = null;
                this.outputObject = result;
                break;
            }
            case 19: {
                break;
            }
            case 20: {
                // The char literal is widened to its int code.
                this.intStack[this.stackTop++] = 'C';
                break;
            }
            case 21: {
                // add the top two entries and leave the sum in both slots
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] + this.intStack[this.stackTop - 1];
                // stackTop is unchanged: with 3 and 4 on top, both slots become 7.
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 2];
                break;
            }
            case 22: {
                this.intStack[this.stackTop++] = 128;
                break;
            }
            case 23: {
                // Pops the entry and sets intResult to 1 for any nonzero value, 0 otherwise.
                this.intResult = this.intStack[--this.stackTop] != 0 ? 1 : 0;
                break;
            }
            case 24: {
                this.intStack[this.stackTop++] = 2;
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] % this.intStack[this.stackTop - 1];
                --this.stackTop;
                break;
            }
            case 25: {
                this.intResult = this.intStack[--this.stackTop];
                break;
            }
            case 26: {
                this.intStack[this.stackTop++] = 0;
                break;
            }
            case 27: {
                // Clears every object slot below stackTop, leaving inputObject as the sole entry;
                // slots 9 and 10 keep the arguments unless the stack had reached them.
                while (this.stackTop > 0) {
                    this.objectStack[--this.stackTop] = null;
                }

                this.objectStack[this.stackTop++] = this.inputObject;
                break;
            }
            default: {
                // Returns the unknown opcode; handled opcodes return 0, and so does opcode 0
                // through this branch.
                return opcode;
            }
        }

        return 0;
    }

    private int compare(long left, long right) {
        // Gives -1, 0 or 1 by comparing rather than subtracting, so extreme values such as
        // Long.MIN_VALUE and Long.MAX_VALUE cannot overflow the result.
        return left < right ? -1 : (left == right ? 0 : 1);
    }
}
