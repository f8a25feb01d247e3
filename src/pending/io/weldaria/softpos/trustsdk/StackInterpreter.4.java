/*
 * Runs a small opcode interpreter whose typed arrays share one stack pointer, so a slot index is
 * the same depth in the int, float and object arrays, and an opcode may read one type and write
 * another at that depth. Callers set the public input fields operand, floatOperand and inputObject
 * before calling execute, then read intResult, floatResult or objectResult afterwards. Opcode 3
 * sets a frame base that opcodes 4, 7 and 11 then read upward from, and opcode 31 resets the
 * object stack to hold only inputObject. Every array has 11 slots, so pushing past 11 or popping
 * below 0 throws ArrayIndexOutOfBoundsException.
 */
package io.weldaria.softpos.trustsdk;

/**
 * Small stack machine: each call to {@link #execute(int)} runs one opcode against typed
 * operand stacks. Unknown opcodes are returned unchanged; handled ones return 0.
 */
public class StackInterpreter {
    /**
     * All five arrays are indexed by the one shared stackPointer; the constructor preloads object
     * slots 9 and 10, and pushes that reach those depths overwrite them.
     */
    private final int[] intStack = new int[11];
    private final long[] longStack = new long[11];
    private final float[] floatStack = new float[11];
    private final double[] doubleStack = new double[11];
    private final Object[] objectStack = new Object[11];
    private int stackPointer;
    /**
     * Starts at -1, so opcodes 4, 7 and 11 throw until opcode 3 has set it to a valid depth.
     */
    private int basePointer;
    public double doubleValue;
    public int operand;
    public int intResult;
    public Object inputObject;
    public float floatOperand;
    public double doubleResult;
    public long longValue;
    public Object objectResult;
    public long longResult;
    public float floatResult;

    public int execute(int newPc) {
        int type = 1;
        switch (newPc) {
            case 1:
                this.objectStack[this.stackPointer++] = this.inputObject;
                return 0;
            case 2:
                this.objectStack[this.stackPointer++] = this.objectStack[10];
                return 0;
            case 3:
                // Drops operand slots and makes the new top the base; with stackPointer 5 and
                // operand 2, basePointer becomes 3, and later base reads take slots 3 and 4 in
                // turn.
                this.stackPointer -= this.operand;
                this.basePointer = this.stackPointer;
                return 0;
            case 4:
                this.objectResult = this.objectStack[this.basePointer++];
                // Clears the slot just read so the object is not kept; the float and int base
                // reads leave their slots as they are.
                this.objectStack[this.basePointer - 1] = null;
                return 0;
            case 5:
                this.intStack[this.stackPointer++] = 15823;
                return 0;
            case 6:
                this.floatStack[this.stackPointer++] = 0.0f;
                return 0;
            case 7:
                this.floatResult = this.floatStack[this.basePointer++];
                return 0;
            case 8:
                this.floatStack[this.stackPointer++] = this.floatOperand;
                return 0;
            case 9: {
                this.stackPointer--;
                // Reads two floats but writes the -1, 0 or 1 result into the int array at the
                // lower slot, so the next int opcode sees it.
                float left = this.floatStack[this.stackPointer - 1];
                float right = this.floatStack[this.stackPointer];
                // NaN compares as -1 and -0.0 equals 0.0
                this.intStack[this.stackPointer - 1] = left > right ? 1 : left == right ? 0 : -1;
                return 0;
            }
            case 10:
                this.stackPointer--;
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 1] + this.intStack[this.stackPointer];
                return 0;
            case 11:
                this.intResult = this.intStack[this.basePointer++];
                return 0;
            case 12:
                this.objectStack[this.stackPointer++] = null;
                return 0;
            case 13:
                this.intStack[this.stackPointer++] = this.operand;
                return 0;
            case 14:
                this.intStack[this.stackPointer++] = 0;
                return 0;
            case 15:
                this.stackPointer--;
                // Subtracts the top int from the one below it: [10, 3] becomes [7].
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 1] - this.intStack[this.stackPointer];
                return 0;
            case 16:
                // Duplicates the top object.
                this.objectStack[this.stackPointer] = this.objectStack[this.stackPointer - 1];
                this.stackPointer++;
                return 0;
            case 17:
                this.intStack[this.stackPointer++] = 1847;
                return 0;
            case 18:
                // The net effect is an arithmetic right shift of the top int by 16, which keeps
                // the sign: -65536 becomes -1.
                this.intStack[this.stackPointer++] = 16;
                this.stackPointer--;
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 1] >> this.intStack[this.stackPointer];
                return 0;
            case 19:
                // Pushes 2 twice, then replaces both with 2 % 2, so a single 0 is left on top.
                this.intStack[this.stackPointer++] = 2;
                this.intStack[this.stackPointer++] = 2;
                this.stackPointer--;
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 1] % this.intStack[this.stackPointer];
                return 0;
            case 20:
                this.objectStack[--this.stackPointer] = null;
                return 0;
            case 21:
                // Unlike opcode 20, this does not lower stackPointer, so the emptied slot still
                // counts as part of the stack.
                this.objectResult = this.objectStack[this.stackPointer - 1];
                this.objectStack[this.stackPointer - 1] = null;
                return 0;
            case 22:
                // Cases 22 and 23 break to the final return 0, so they also report as handled.
                break;
            case 23:
                this.intStack[this.stackPointer++] = 117;
                break;
            case 24:
                // Adds the top two ints, then repeats the sum above itself: [3, 4] becomes [7, 7].
                this.stackPointer--;
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 1] + this.intStack[this.stackPointer];
                this.stackPointer++;
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 2];
                return 0;
            case 25:
                this.intStack[this.stackPointer++] = 128;
                return 0;
            case 26:
                this.stackPointer--;
                // Takes the remainder of the lower int divided by the top one; a 0 divisor throws
                // ArithmeticException.
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 1] % this.intStack[this.stackPointer];
                return 0;
            case 27:
                this.intStack[this.stackPointer++] = 2;
                return 0;
            case 28:
                this.stackPointer--;
                // Pops the top int and turns it into 1 or 0 through type, which is always 1 here.
                if (this.intStack[this.stackPointer] != 0) {
                    this.intResult = type;
                } else {
                    this.intResult = type - 1;
                }
                return 0;
            case 29:
                this.intResult = this.intStack[--this.stackPointer];
                return 0;
            case 30:
                this.intStack[this.stackPointer++] = 1;
                return 0;
            case 31:
                // Nulls each object slot below the current top, working downward, then restarts
                // with inputObject as the only entry; basePointer and the other arrays are left
                // untouched.
                int i = this.stackPointer;
                while (true) {
                    int i2 = i - 1;
                    if (i <= 0) {
                        this.stackPointer = 1;
                        this.objectStack[0] = this.inputObject;
                        return 0;
                    }
                    this.objectStack[i2] = null;
                    i = i2;
                }
            default:
                return newPc;
        }
        return 0;
    }

    public StackInterpreter(Object obj, Object obj2) {
        // Slots 9 and 10 sit near the top of the 11-slot array, so they stay set while the stack
        // is shallow; opcode 2 pushes slot 10.
        this.objectStack[9] = obj;
        this.objectStack[10] = obj2;
        this.stackPointer = 0;
        this.basePointer = -1;
    }
}
