/*
 * Runs a small stack machine: a caller sets the public operand and input fields, calls executeOp
 * with an opcode, then reads resultInt or accumulator. Five eight-slot arrays share one
 * stackPointer, so a push to any typed array advances the same index. basePointer marks a frame
 * that opcode 4 sets and opcodes 5 and 9 then read upward. Object slots 5, 6 and 7 hold the
 * constructor arguments and are read back by several opcodes, while opcode 2 can overwrite slot 7.
 * Unknown opcodes leave all state untouched.
 */
package io.weldaria.softpos.library;

public class ReaderCoreBuilder {
    /**
     * Integer operand stack, indexed by the shared stackPointer, so its entries line up by
     * position with the other typed arrays.
     */
    private final int[] intStack;
    private final long[] longStack;
    private final float[] floatStack;
    private final double[] doubleStack;
    private final Object[] objectStack;
    /**
     * Immediate input for opcodes 4 and 6: the count of entries to drop and the int to push.
     */
    public int operand;
    /**
     * Output of opcodes 7, 9, 11, 24 and 28; every other opcode leaves it unchanged.
     */
    public int resultInt;
    public float auxFloat;
    public double auxDouble;
    public long auxLong;
    public double scratchDouble;
    public float scratchFloat;
    public long scratchLong;
    /**
     * Pushed by opcode 1 and made the only object entry by opcode 45.
     */
    public Object input;
    /**
     * Receives the object removed by opcode 5 or 13.
     */
    public Object accumulator;
    /**
     * Next free index shared by all five arrays; it starts at 0, and any push past index 7 throws
     * ArrayIndexOutOfBoundsException.
     */
    private int stackPointer;
    /**
     * Frame start for opcodes 5 and 9; it stays -1 until opcode 4 runs, so either opcode called
     * earlier reads index -1 and throws.
     */
    private int basePointer;

    /**
     * Stores the three arguments in object slots 5, 6 and 7, leaving indices 0 to 4 for pushes.
     */
    public ReaderCoreBuilder(Object source, Object target, Object context) {
        this.intStack = new int[8];
        this.longStack = new long[8];
        this.floatStack = new float[8];
        this.doubleStack = new double[8];
        this.objectStack = new Object[8];
        this.objectStack[5] = source;
        this.objectStack[6] = target;
        this.objectStack[7] = context;
        this.stackPointer = 0;
        this.basePointer = -1;
    }

    /**
     * Same layout with slot 7 left null, so opcodes 12, 37 and 43 push null there until opcode 2
     * stores a value.
     */
    public ReaderCoreBuilder(Object operand, Object type) {
        this.intStack = new int[8];
        this.longStack = new long[8];
        this.floatStack = new float[8];
        this.doubleStack = new double[8];
        this.objectStack = new Object[8];
        this.objectStack[5] = operand;
        this.objectStack[6] = type;
        this.stackPointer = 0;
        this.basePointer = -1;
    }

    /**
     * executeOp executes an operation. Return 0 if operation is completed,
     * otherwise return operation code.
     */
    public int executeOp(int className) {
        // Each case moves stackPointer itself; a case that writes at stackPointer without
        // incrementing uses that free slot as scratch.
        switch (className) {
            case 1: {
                this.objectStack[stackPointer] = this.input;
                stackPointer++;
                break;
            }
            // Pops the top object into slot 7, replacing the third constructor argument, and
            // clears the vacated slot.
            case 2: {
                stackPointer--;
                this.objectStack[7] = this.objectStack[stackPointer];
                this.objectStack[stackPointer] = null;
                break;
            }
            case 3: {
                this.objectStack[stackPointer] = this.objectStack[5];
                stackPointer++;
                break;
            }
            case 4: {
                // Drops operand entries without clearing them and starts a frame at the new top;
                // with stackPointer 3 and operand 2 both pointers become 1, so opcode 5 next reads
                // objectStack[1].
                stackPointer -= this.operand;
                this.basePointer = stackPointer;
                break;
            }
            case 5: {
                // Takes frame entries bottom first, in push order, clearing each one as
                // basePointer moves up.
                Object value = this.objectStack[basePointer];
                this.objectStack[basePointer] = null;
                basePointer++;
                this.accumulator = value;
                break;
            }
            case 6: {
                this.intStack[stackPointer] = this.operand;
                stackPointer++;
                break;
            }
            case 7: {
                stackPointer--;
                this.resultInt = this.intStack[stackPointer];
                break;
            }
            case 8: {
                this.objectStack[stackPointer] = this.objectStack[6];
                stackPointer++;
                break;
            }
            case 9: {
                // Reads the int frame upward like opcode 5 but leaves the entry in place.
                this.resultInt = this.intStack[basePointer];
                basePointer++;
                break;
            }
            case 10: {
                // Pushes slot 5 into objectStack and then 1 into intStack at the next index, so
                // the two values sit at adjacent positions in different arrays and the pointer
                // grows by two.
                this.objectStack[stackPointer] = this.objectStack[5];
                stackPointer++;
                this.intStack[stackPointer] = 1;
                stackPointer++;
                break;
            }
            case 11: {
                stackPointer--;
                Object operand0 = this.objectStack[stackPointer];
                this.objectStack[stackPointer] = null;
                stackPointer--;
                Object operand1 = this.objectStack[stackPointer];
                this.objectStack[stackPointer] = null;
                // Compares by reference, not equals; resultInt is 1 only when both popped slots
                // held the same object or both were null.
                this.resultInt = operand0 == operand1 ? 1 : 0;
                break;
            }
            case 12: {
                this.objectStack[stackPointer] = this.objectStack[7];
                stackPointer++;
                break;
            }
            case 13: {
                // Moves the top object into accumulator without lowering stackPointer, so the
                // emptied slot still counts as occupied.
                Object value = this.objectStack[stackPointer - 1];
                this.objectStack[stackPointer - 1] = null;
                this.accumulator = value;
                break;
            }
            case 14: {
                this.intStack[stackPointer] = 2;
                stackPointer++;
                break;
            }
            case 15: {
                this.intStack[stackPointer] = 2;
                // Reduces the top int modulo 2 in place; 7 becomes 1 and -7 becomes -1, since Java
                // keeps the dividend's sign.
                this.intStack[stackPointer - 1] %= this.intStack[stackPointer];
                break;
            }
            case 16: {
                stackPointer--;
                this.objectStack[stackPointer] = null;
                break;
            }
            case 17: {
                this.intStack[stackPointer] = 2;
                stackPointer++;
                this.intStack[stackPointer] = 2;
                stackPointer++;
                break;
            }
            case 18: {
                stackPointer--;
                // Pops the divisor, reduces the int below it, then drops one more position and
                // clears its object slot; ints 9 and 4 leave 1 at the lower index with the pointer
                // two lower.
                this.intStack[stackPointer - 1] %= this.intStack[stackPointer];
                stackPointer--;
                this.objectStack[stackPointer] = null;
                break;
            }
            case 19: {
                break;
            }
            case 20: {
                this.intStack[stackPointer] = 115;
                // Adds 115 to the top int in place; the sum wraps on int overflow.
                this.intStack[stackPointer - 1] += this.intStack[stackPointer];
                break;
            }
            case 21: {
                this.intStack[stackPointer] = this.intStack[stackPointer - 1];
                stackPointer++;
                break;
            }
            case 22: {
                this.intStack[stackPointer] = 128;
                // Reduces the top int modulo 128 in place; 300 becomes 44, and negative values
                // stay negative.
                this.intStack[stackPointer - 1] %= this.intStack[stackPointer];
                break;
            }
            case 23: {
                stackPointer--;
                this.intStack[stackPointer - 1] %= this.intStack[stackPointer];
                break;
            }
            case 24: {
                stackPointer--;
                // Pops and sets resultInt to 1 when the value was zero, the inverse of opcode 28.
                this.resultInt = this.intStack[stackPointer] == 0 ? 1 : 0;
                break;
            }
            case 25: {
                this.intStack[stackPointer] = 111;
                stackPointer++;
                break;
            }
            case 26: {
                stackPointer--;
                this.intStack[stackPointer - 1] += this.intStack[stackPointer];
                break;
            }
            case 27: {
                // Duplicates the top int and pushes 128 above it, so opcode 23 can reduce the copy
                // modulo 128 while the original stays below.
                this.intStack[stackPointer] = this.intStack[stackPointer - 1];
                stackPointer++;
                this.intStack[stackPointer] = 128;
                stackPointer++;
                break;
            }
            case 28: {
                stackPointer--;
                this.resultInt = this.intStack[stackPointer] == 0 ? 0 : 1;
                break;
            }
            case 29: {
                this.intStack[stackPointer] = 43;
                this.intStack[stackPointer - 1] += this.intStack[stackPointer];
                break;
            }
            case 30: {
                this.intStack[stackPointer] = 3;
                stackPointer++;
                this.intStack[stackPointer] = 3;
                stackPointer++;
                stackPointer--;
                // The second 3 is popped straight back and multiplied in, so the net effect is one
                // pushed 9.
                this.intStack[stackPointer - 1] *= this.intStack[stackPointer];
                break;
            }
            case 31: {
                this.intStack[stackPointer] = 0;
                stackPointer++;
                break;
            }
            case 32: {
                this.intStack[stackPointer] = 1;
                stackPointer++;
                break;
            }
            case 33: {
                this.intStack[stackPointer] = 23;
                stackPointer++;
                break;
            }
            case 34: {
                this.intStack[stackPointer] = 31;
                stackPointer++;
                break;
            }
            case 35: {
                this.intStack[stackPointer] = 2;
                // Reduces the top int modulo 2, then lowers the pointer and clears the object slot
                // at that index, leaving the reduced int just above the new top.
                this.intStack[stackPointer - 1] %= this.intStack[stackPointer];
                stackPointer--;
                this.objectStack[stackPointer] = null;
                break;
            }
            case 36: {
                this.intStack[stackPointer] = 47;
                // Adds 47 to the top int and pushes a copy of the sum; 10 leaves 57 and 57.
                this.intStack[stackPointer - 1] += this.intStack[stackPointer];
                this.intStack[stackPointer] = this.intStack[stackPointer - 1];
                stackPointer++;
                break;
            }
            case 37: {
                this.objectStack[stackPointer] = this.objectStack[6];
                stackPointer++;
                this.objectStack[stackPointer] = this.objectStack[7];
                stackPointer++;
                break;
            }
            case 38: {
                this.intStack[stackPointer] = 2;
                stackPointer++;
                this.intStack[stackPointer] = 2;
                // Reduces the pushed 2 modulo the scratch 2, so the new entry is always 0.
                this.intStack[stackPointer - 1] %= this.intStack[stackPointer];
                break;
            }
            case 39: {
                this.intStack[stackPointer] = 25;
                stackPointer++;
                break;
            }
            case 40: {
                this.intStack[stackPointer] = 37;
                stackPointer++;
                break;
            }
            case 41: {
                stackPointer--;
                // Pops the addend, adds it to the int below and pushes a copy, so the pointer ends
                // where it started; 4 and 6 leave 10 and 10.
                this.intStack[stackPointer - 1] += this.intStack[stackPointer];
                this.intStack[stackPointer] = this.intStack[stackPointer - 1];
                stackPointer++;
                break;
            }
            case 42: {
                this.intStack[stackPointer] = 128;
                stackPointer++;
                break;
            }
            case 43: {
                this.objectStack[stackPointer] = this.objectStack[5];
                stackPointer++;
                this.objectStack[stackPointer] = this.objectStack[6];
                stackPointer++;
                this.objectStack[stackPointer] = this.objectStack[7];
                stackPointer++;
                break;
            }
            case 44: {
                this.intStack[stackPointer] = 54;
                stackPointer++;
                this.intStack[stackPointer] = 0;
                this.intStack[stackPointer - 1] /= this.intStack[stackPointer];
                break;
            }
            case 45: {
                // Clears only object slots below the old pointer; higher slots, including 5 to 7
                // when the pointer was below them, keep their values, and the int arrays are
                // untouched.
                for (int i = stackPointer - 1; i >= 0; i--) {
                    this.objectStack[i] = null;
                }
                stackPointer = 1;
                this.objectStack[0] = this.input;
                break;
            }
            case 46: {
                this.intStack[stackPointer] = 3;
                // Adds 3 to the top int and pushes a copy of the sum, the same pattern as opcode
                // 36.
                this.intStack[stackPointer - 1] += this.intStack[stackPointer];
                this.intStack[stackPointer] = this.intStack[stackPointer - 1];
                stackPointer++;
                break;
            }
            case 47: {
                this.intStack[stackPointer] = 5;
                stackPointer++;
                break;
            }
            default:
                // Unrecognised opcodes, including negatives, are returned as-is instead of 0, so
                // callers can tell they were not handled.
                return className;
        }
        return 0;
    }

}
