/*
 * Implements a small stack machine whose int and object stacks share one top index, advanced one
 * instruction at a time through execute. The public fields operand and input feed instructions 2,
 * 4, 6 and 61, and flag and result carry their outcomes back out. Instructions push constants or
 * objects, fold arithmetic into the top int slots, move objects in and out of object slots 4 and
 * 5, and test values into flag. Instruction 2 drops operand slots at once and sets a read cursor,
 * which instructions 3 and 20 then walk forward over the dropped values.
 */
package io.weldaria.softpos.trustsdk.common.a;

/**
 * Does no bounds checking of its own: each stack has six slots, so a push past index 5 or a pop
 * below 0 throws ArrayIndexOutOfBoundsException out of execute.
 */
public class Interpreter {
    /**
     * Pushed by instruction 6 and placed in slot 0 by the reset in instruction 61; the
     * constructor's argument goes to object slot 4, not to this field.
     */
    public Object input;
    /**
     * Serves both as the number of slots dropped by instruction 2 and as the value pushed by
     * instruction 4.
     */
    public int operand;
    public double scratchDoubleA;
    public double scratchDoubleB;
    public float scratchFloatA;
    public float scratchFloatB;
    public long scratchLong;
    public long scratchLongB;
    /**
     * Written by instructions 5, 8, 20, 23 and 26: 5, 8 and 23 store 0 or 1, while 20 and 26 copy
     * a raw int.
     */
    public int flag;
    /**
     * Set by instruction 3 from the read cursor, or by instruction 14 from the top of the object
     * stack.
     */
    public Object result;

    // Runs one stack-machine instruction; returns 0 when it was handled, otherwise the instruction itself.
    public int execute(int instruction) {
        // The 1 that the tests in instructions 5, 8 and 23 store in flag.
        int one = 1;
        // Apart from the default branch, every case returns 0; cases 13 and 14 leave the switch by
        // break and reach the final return 0.
        switch (instruction) {
            case 1:
                // Copies object slot 4, which the constructor filled, onto the top; slot 4 is also
                // ordinary stack space, so a push made at depth 4 overwrites it.
                objectStack[stackTop++] = objectStack[4];
                return 0;

            case 2:
                // Drops operand slots at once and points readPos at the lowest one; for example,
                // stackTop 4 with operand 3 leaves stackTop 1 and readPos 1, so instructions 3 and
                // 20 read slots 1, 2 and 3 in push order; the object slots are not cleared here.
                readPos = stackTop -= operand;
                return 0;

            case 3: {
                // Takes the next dropped slot into result and nulls it; while readPos is still -1
                // from the constructor, this index is out of range and throws.
                Object result2 = objectStack[readPos];
                objectStack[readPos++] = null;
                this.result = result2;
                return 0;
            }

            case 4:
                // Pushes operand onto the int stack.
                intStack[stackTop++] = operand;
                return 0;

            case 5: {
                int index = --stackTop;
                // Pops an int: 0 gives flag 0 and any other value gives 1; instruction 23 uses the
                // opposite sense.
                flag = intStack[index] == 0 ? 0 : one;
                return 0;
            }

            case 6:
                objectStack[stackTop++] = input;
                return 0;

            case 7:
                objectStack[stackTop++] = null;
                return 0;

            case 8: {
                int index = stackTop - 1;
                stackTop = index;
                Object popped = objectStack[index];
                objectStack[index] = null;
                // Pops and clears an object: a non-null value gives flag 0 and null gives 1.
                flag = popped != null ? 0 : one;
                return 0;
            }

            case 9: {
                Object[] objects = objectStack;
                int top = stackTop;
                stackTop = top + 1;
                // Duplicates the top object; this needs at least one slot on the stack, because
                // stackTop 0 reads index -1.
                objects[top] = objects[top - 1];
                return 0;
            }

            case 10: {
                int index = --stackTop;
                // Nulling the popped slot drops the stack's reference to the object.
                objectStack[index] = null;
                return 0;
            }

            case 11:
                intStack[stackTop++] = 2;
                return 0;

            case 12: {
                int[] ints = intStack;
                int top = stackTop;
                stackTop = top + 1;
                ints[top] = 2;
                stackTop = top;
                // Pushes 2 and folds it into the value below, so the net effect is top = top % 2
                // at the same depth; Java's remainder keeps the sign of the dividend, so 7 gives 1
                // and -7 gives -1.
                ints[top - 1] = ints[top - 1] % ints[top];
                return 0;
            }

            case 13:
                // A no-op that leaves the switch and returns 0 below.
                break;

            case 14: {
                Object[] objects = objectStack;
                int top = stackTop;
                Object popped = objects[top - 1];
                objects[top - 1] = null;
                // Copies the top object into result and nulls its slot, but stackTop does not
                // move, so the depth stays the same.
                result = popped;
                break;
            }

            case 15: {
                int[] ints = intStack;
                int top = stackTop;
                // Pushes two copies of the constant 2.
                int next = stackTop = top + 1;
                ints[top] = 2;
                stackTop = top + 2;
                ints[next] = 2;
                return 0;
            }

            case 16: {
                int top = stackTop;
                int last = stackTop = top - 1;
                int[] ints = intStack;
                // Pops the divisor and leaves second % top in its place, so [9, 4] becomes [1]; a
                // zero divisor throws ArithmeticException.
                ints[top - 2] = ints[top - 2] % ints[last];
                return 0;
            }

            case 17: {
                int top = stackTop;
                int last = stackTop = top - 1;
                int[] ints = intStack;
                ints[top - 2] = ints[top - 2] % ints[last];
                // After the remainder is stored, stackTop drops to its index as well, so both ints
                // leave the stack and the object slot at the lower index is nulled; the depth
                // falls by two.
                int below = stackTop = top - 2;
                objectStack[below] = null;
                return 0;
            }

            case 18: {
                int[] ints = intStack;
                int top = stackTop;
                stackTop = top + 1;
                ints[top] = 29;
                stackTop = top;
                // Adds 29 to the top and then duplicates it, so [5] becomes [34, 34]; the sum
                // wraps on int overflow.
                ints[top - 1] = ints[top - 1] + ints[top];
                stackTop = top + 1;
                ints[top] = ints[top - 1];
                return 0;
            }

            case 19:
                intStack[stackTop++] = 128;
                return 0;

            case 20:
                // Copies the int at the read cursor into flag and advances the cursor, stepping
                // over the same dropped slots as instruction 3.
                flag = intStack[readPos++];
                return 0;

            case 21: {
                int[] ints = intStack;
                int top = stackTop;
                stackTop = top + 1;
                ints[top] = 121;
                stackTop = top;
                ints[top - 1] = ints[top - 1] + ints[top];
                return 0;
            }

            case 22: {
                int[] ints = intStack;
                int top = stackTop;
                stackTop = top + 1;
                // Duplicates the top int.
                ints[top] = ints[top - 1];
                return 0;
            }

            case 23: {
                int index = --stackTop;
                // Pops an int: nonzero gives flag 0 and zero gives 1, the opposite of instruction
                // 5.
                flag = intStack[index] != 0 ? 0 : one;
                return 0;
            }

            case 24: {
                int[] ints = intStack;
                int top = stackTop;
                stackTop = top + 1;
                ints[top] = 55;
                stackTop = top;
                ints[top - 1] = ints[top - 1] + ints[top];
                return 0;
            }

            case 25: {
                int[] ints = intStack;
                int top = stackTop;
                int next = stackTop = top + 1;
                ints[top] = ints[top - 1];
                stackTop = top + 2;
                ints[next] = 128;
                int divisor = stackTop = top + 1;
                // The net effect turns [x] into [x, x % 128], so [300] becomes [300, 44], and the
                // original stays below the remainder.
                ints[top] %= ints[divisor];
                return 0;
            }

            case 26:
                // Pops an int straight into flag, unlike 5 and 23, which reduce it to 0 or 1.
                flag = intStack[--stackTop];
                return 0;

            case 27:
                intStack[stackTop++] = 0;
                return 0;

            case 28:
                intStack[stackTop++] = 1;
                return 0;

            case 29: {
                Object[] objects = objectStack;
                int top = stackTop;
                int next = stackTop = top + 1;
                // Pushes two copies of object slot 4.
                objects[top] = objects[4];
                stackTop = top + 2;
                objects[next] = objects[top];
                return 0;
            }

            case 30: {
                int index = stackTop - 1;
                stackTop = index;
                Object[] objects = objectStack;
                Object popped = objects[index];
                objects[index] = null;
                // Pops the top object into slot 5, which instruction 31 pushes back; because slot
                // 5 is shared with the stack, the stored object survives only while pushes stay
                // below index 5.
                objects[5] = popped;
                return 0;
            }

            case 31:
                objectStack[stackTop++] = objectStack[5];
                return 0;

            case 32: {
                int[] ints = intStack;
                int top = stackTop;
                stackTop = top + 1;
                ints[top] = 2;
                stackTop = top;
                ints[top - 1] = ints[top - 1] % ints[top];
                int below = stackTop = top - 1;
                // Computes top % 2 and then pops it, nulling the object slot at that index; the
                // depth drops by one.
                objectStack[below] = null;
                return 0;
            }

            case 33: {
                int[] ints = intStack;
                int top = stackTop;
                stackTop = top + 1;
                ints[top] = 105;
                stackTop = top;
                // Adds 105 to the top, then duplicates the sum.
                ints[top - 1] = ints[top - 1] + ints[top];
                stackTop = top + 1;
                ints[top] = ints[top - 1];
                return 0;
            }

            case 34: {
                int[] ints = intStack;
                int top = stackTop;
                stackTop = top + 1;
                ints[top] = 85;
                stackTop = top;
                ints[top - 1] = ints[top - 1] + ints[top];
                return 0;
            }

            case 35: {
                int[] ints = intStack;
                int top = stackTop;
                int next = stackTop = top + 1;
                ints[top] = ints[top - 1];
                stackTop = top + 2;
                // Turns [x] into [x, x, 128], setting up a remainder by 128 that instruction 16
                // can finish.
                ints[next] = 128;
                return 0;
            }

            case 36: {
                int[] ints = intStack;
                int top = stackTop;
                int next = stackTop = top + 1;
                // Pushes 5 and then 0.
                ints[top] = 5;
                stackTop = top + 2;
                ints[next] = 0;
                return 0;
            }

            case 37: {
                int top = stackTop;
                int last = stackTop = top - 1;
                int[] ints = intStack;
                // Integer division truncates toward zero, so [7, 2] gives 3 and [-7, 2] gives -3;
                // both ints then leave the stack and the object slot at the lower index is nulled;
                // a zero divisor throws ArithmeticException.
                ints[top - 2] = ints[top - 2] / ints[last];
                int below = stackTop = top - 2;
                objectStack[below] = null;
                return 0;
            }

            case 38: {
                int[] ints = intStack;
                int top = stackTop;
                stackTop = top + 1;
                ints[top] = 71;
                stackTop = top;
                ints[top - 1] = ints[top - 1] + ints[top];
                stackTop = top + 1;
                ints[top] = ints[top - 1];
                return 0;
            }

            case 39: {
                int[] ints = intStack;
                int top = stackTop;
                stackTop = top + 1;
                ints[top] = 7;
                stackTop = top;
                ints[top - 1] = ints[top - 1] + ints[top];
                return 0;
            }

            case 40: {
                int[] ints = intStack;
                int top = stackTop;
                stackTop = top + 1;
                ints[top] = 128;
                stackTop = top;
                ints[top - 1] = ints[top - 1] % ints[top];
                return 0;
            }

            case 41: {
                int[] ints = intStack;
                int top = stackTop;
                stackTop = top + 1;
                ints[top] = 39;
                stackTop = top;
                ints[top - 1] = ints[top - 1] + ints[top];
                stackTop = top + 1;
                ints[top] = ints[top - 1];
                return 0;
            }

            case 42: {
                int[] ints = intStack;
                int top = stackTop;
                int next = stackTop = top + 1;
                ints[top] = 49;
                stackTop = top + 2;
                ints[next] = 0;
                return 0;
            }

            case 43: {
                int top = stackTop;
                int last = stackTop = top - 1;
                int[] ints = intStack;
                // Computes the same quotient as instruction 37 but keeps it on the stack, so the
                // depth drops by only one.
                ints[top - 2] = ints[top - 2] / ints[last];
                return 0;
            }

            case 44: {
                int[] ints = intStack;
                int top = stackTop;
                stackTop = top + 1;
                ints[top] = 119;
                stackTop = top;
                ints[top - 1] = ints[top - 1] + ints[top];
                return 0;
            }

            case 45: {
                int[] ints = intStack;
                int top = stackTop;
                stackTop = top + 1;
                ints[top] = 45;
                stackTop = top;
                ints[top - 1] = ints[top - 1] + ints[top];
                return 0;
            }

            case 46: {
                int[] ints = intStack;
                int top = stackTop;
                Object[] objects = objectStack;
                Object popped = objects[top - 1];
                objects[top - 1] = null;
                // Writes the length of the int[] on top into the int slot at the same index, and
                // the next line moves stackTop below it; a non-int[] throws ClassCastException and
                // null throws NullPointerException.
                ints[top - 1] = ((int[]) popped).length;
                objects[stackTop = top - 1] = null;
                return 0;
            }

            case 47: {
                int[] ints = intStack;
                int top = stackTop;
                stackTop = top + 1;
                ints[top] = 33;
                stackTop = top;
                ints[top - 1] = ints[top - 1] + ints[top];
                stackTop = top + 1;
                ints[top] = ints[top - 1];
                return 0;
            }

            case 48: {
                Object[] objects = objectStack;
                int top = stackTop;
                stackTop = top + 1;
                objects[top] = null;
                int[] ints = intStack;
                Object popped = objects[top];
                objects[top] = null;
                ints[top] = ((int[]) popped).length;
                return 0;
            }

            case 49: {
                int[] ints = intStack;
                int top = stackTop;
                stackTop = top + 1;
                ints[top] = 119;
                stackTop = top;
                ints[top - 1] = ints[top - 1] + ints[top];
                stackTop = top + 1;
                ints[top] = ints[top - 1];
                return 0;
            }

            case 50:
                intStack[stackTop++] = 3;
                return 0;

            case 51: {
                int top = stackTop;
                int last = top - 1;
                stackTop = last;
                int[] ints = intStack;
                // The net effect turns [a, b] into [a+b, a+b, 128], so [3, 4] becomes [7, 7, 128].
                ints[top - 2] = ints[top - 2] + ints[last];
                stackTop = top;
                ints[last] = ints[top - 2];
                stackTop = top + 1;
                ints[top] = 128;
                return 0;
            }

            case 52:
                intStack[stackTop++] = 10;
                return 0;

            case 53:
                intStack[stackTop++] = 44;
                return 0;

            case 54:
                intStack[stackTop++] = 66;
                return 0;

            case 55:
                intStack[stackTop++] = 50;
                return 0;

            case 56:
                intStack[stackTop++] = 40;
                return 0;

            case 57:
                intStack[stackTop++] = 79;
                return 0;

            case 58:
                intStack[stackTop++] = 88;
                return 0;

            case 59:
                intStack[stackTop++] = 92;
                return 0;

            case 60:
                intStack[stackTop++] = 97;
                return 0;

            case 61: {
                // Nulls every object slot below stackTop, from the top down; slots at or above
                // stackTop, including 4 and 5 on a shallow stack, keep their objects, and the int
                // stack is left as it is.
                for (int index = stackTop - 1; index >= 0; index--) {
                    objectStack[index] = null;
                }
                // Restarts the stack with one slot holding the input field.
                stackTop = 1;
                objectStack[0] = input;
                return 0;
            }

            case 62: {
                int[] ints = intStack;
                int top = stackTop;
                stackTop = top + 1;
                ints[top] = 21;
                stackTop = top;
                ints[top - 1] = ints[top - 1] + ints[top];
                return 0;
            }

            case 63: {
                int top = stackTop;
                int last = top - 1;
                stackTop = last;
                int[] ints = intStack;
                // Turns [a, b] into [a+b, a+b].
                ints[top - 2] = ints[top - 2] + ints[last];
                stackTop = top;
                ints[last] = ints[top - 2];
                return 0;
            }

            case 64:
                intStack[stackTop++] = 67;
                return 0;

            case 65: {
                int top = stackTop;
                int last = stackTop = top - 1;
                int[] ints = intStack;
                // Turns [a, b] into [a+b].
                ints[top - 2] = ints[top - 2] + ints[last];
                return 0;
            }

            case 66: {
                int[] ints = intStack;
                int top = stackTop;
                int next = stackTop = top + 1;
                ints[top] = 29;
                stackTop = top + 2;
                ints[next] = 0;
                int divisor = stackTop = top + 1;
                ints[top] /= ints[divisor];
                return 0;
            }

            case 67:
                intStack[stackTop++] = 101;
                return 0;

            case 68: {
                int[] ints = intStack;
                int top = stackTop;
                stackTop = top + 1;
                ints[top] = 11;
                stackTop = top;
                ints[top - 1] = ints[top - 1] + ints[top];
                stackTop = top + 1;
                ints[top] = ints[top - 1];
                return 0;
            }

            case 69: {
                int[] ints = intStack;
                int top = stackTop;
                Object popped = objectStack[top - 1];
                objectStack[top - 1] = null;
                // Replaces the int[] on top with its length in the int slot at the same index; the
                // depth does not change and the object slot is nulled.
                ints[top - 1] = ((int[]) popped).length;
                return 0;
            }

            case 70: {
                int[] ints = intStack;
                int top = stackTop;
                stackTop = top + 1;
                ints[top] = 23;
                stackTop = top;
                ints[top - 1] = ints[top - 1] + ints[top];
                stackTop = top + 1;
                ints[top] = ints[top - 1];
                return 0;
            }

            case 71: {
                int[] ints = intStack;
                int top = stackTop;
                int next = stackTop = top + 1;
                ints[top] = 42;
                stackTop = top + 2;
                ints[next] = 0;
                int divisor = stackTop = top + 1;
                ints[top] /= ints[divisor];
                return 0;
            }

            case 72: {
                int[] ints = intStack;
                int top = stackTop;
                stackTop = top + 1;
                ints[top] = 117;
                stackTop = top;
                ints[top - 1] = ints[top - 1] + ints[top];
                stackTop = top + 1;
                ints[top] = ints[top - 1];
                return 0;
            }

            case 73:
                intStack[stackTop++] = 113;
                return 0;

            case 74:
                intStack[stackTop++] = 77;
                return 0;

            case 75:
                intStack[stackTop++] = 33;
                return 0;

            case 76:
                intStack[stackTop++] = 53;
                return 0;

            case 77:
                intStack[stackTop++] = 75;
                return 0;

            case 78:
                intStack[stackTop++] = 80;
                return 0;

            case 79:
                intStack[stackTop++] = 43;
                return 0;

            case 80:
                intStack[stackTop++] = 15;
                return 0;

            case 81:
                intStack[stackTop++] = 2;
                return 0;

            case 82:
                intStack[stackTop++] = 51;
                return 0;

            case 83:
                intStack[stackTop++] = 55;
                return 0;

            case 84:
                intStack[stackTop++] = 1;
                return 0;

            case 85:
                intStack[stackTop++] = 29;
                return 0;

            default:
                // Codes with no case, 0 included, come back unchanged; for 0 this return value
                // matches the one for a handled instruction.
                return instruction;
        }
        return 0;
    }


    /**
     * The int and object stacks are parallel arrays indexed by the shared stackTop, so an int push
     * leaves the object at that index in place, and the reverse holds too.
     */
    private final int[] intStack = new int[6];
    private final long[] longStack = new long[6];
    private final float[] floatStack = new float[6];
    private final double[] doubleStack = new double[6];
    /**
     * Slots 4 and 5 double as fixed registers for instructions 1, 29, 30 and 31 while the stack
     * stays below them.
     */
    private final Object[] objectStack = new Object[6];

    public Interpreter(Object input) {
        // Puts the argument in object slot 4 for instructions 1 and 29; the public input field is
        // not set here.
        objectStack[4] = input;
        stackTop = 0;
        // readPos starts at -1, so instruction 3 or 20 run before any instruction 2 indexes -1 and
        // throws.
        readPos = -1;
    }

    /**
     * The next free index for both stacks, which equals the current depth.
     */
    private int stackTop;
    /**
     * The read cursor over slots dropped by instruction 2, advanced by instructions 3 and 20.
     */
    private int readPos;

}
