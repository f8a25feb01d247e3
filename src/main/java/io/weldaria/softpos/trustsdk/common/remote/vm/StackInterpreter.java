/*
 * Implements a fixed-size operand stack machine that a caller drives one opcode at a time through
 * execute, setting the public operand or argument field before a call and reading result or
 * lastPopped afterwards. Int and object values sit in parallel seven-slot arrays indexed by the
 * same stackTop, so a push on either array raises the height for both. The constructors preload
 * object slots 5 and 6, which opcodes 4, 42 and 45 read or replace. A second index, cursor, starts
 * at -1 and is set by opcode 1, after which opcodes 2 and 13 read upward from it.
 */
package io.weldaria.softpos.trustsdk.common.remote.vm;

/**
 * Small stack machine: each opcode passed to {@link #execute(int)} works on the
 * int and object operand stacks, which share one stack pointer.
 */
public class StackInterpreter
{
    /**
     * Every array has seven slots, so a push past index 6 throws ArrayIndexOutOfBoundsException,
     * and object pushes that reach slot 5 or 6 overwrite the preloaded references.
     */
    private final int[] intStack = new int[7];
    private final long[] longStack = new long[7];
    private final float[] floatStack = new float[7];
    private final double[] doubleStack = new double[7];
    private final Object[] objectStack = new Object[7];

    /**
     * stackTop is the next free slot; cursor is a separate read position that only opcodes 1, 2
     * and 13 touch.
     */
    private int stackTop;
    private int cursor;

    public int operand;
    public long longValue;
    public float floatValue;
    public double scratchDouble;
    public float scratchFloat;
    public double altDouble;
    public long timestamp;
    public int result;
    public Object argument, lastPopped;

    /**
     * Fills the two reserved object slots and starts with an empty stack.
     */
    public StackInterpreter(
        Object primary,
        Object secondary)
    {
        objectStack[5] = primary;
        objectStack[6] = secondary;
        stackTop = 0;
        cursor = -1;
    }

    /**
     * Each handled opcode returns 0, and an unknown one returns its own value, so a nonzero return
     * tells the caller the opcode was not handled.
     */
    public int execute(int state) {
        Object obj;
        switch (state)
        {
            case 1:
                // Drops operand slots without clearing them and aims cursor at the new top, so
                // opcodes 2 and 13 can walk up through the dropped values; stackTop 4 with operand
                // 3 gives stackTop 1 and cursor 1.
                stackTop -= operand;
                cursor = stackTop;
                return 0;
            case 2: {
                int index = cursor++;
                obj = objectStack[index];
                objectStack[index] = null;
                lastPopped = obj;
                return 0;
            }
            case 3: {
                objectStack[stackTop++] = argument;
                return 0;
            }
            case 4: {
                objectStack[stackTop++] = objectStack[5];
                return 0;
            }
            case 5:
                intStack[stackTop++] = 2;
                return 0;
            case 6:
                // Uses the free slot as scratch without raising stackTop, then reduces the top in
                // place; 7 becomes 1, and -7 becomes -1 because Java remainder keeps the
                // dividend's sign.
                intStack[stackTop] = 2;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 7: {
                objectStack[--stackTop] = null;
                return 0;
            }
            case 8:
                break;
            case 9: {
                // Moves the top object into lastPopped and clears its slot, but leaves stackTop
                // where it was.
                obj = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                lastPopped = obj;
                return 0;
            }
            case 10:
                intStack[stackTop++] = operand;
                return 0;
            case 11:
                // Adds 35 to the top in place, using the free slot only as scratch.
                intStack[stackTop] = 35;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            case 12:
                // Pushes the top value mod 128 above it; a top of 300 pushes 44 and raises the
                // height by one.
                intStack[stackTop] = intStack[stackTop - 1];
                intStack[stackTop + 1] = 128;
                intStack[stackTop] = intStack[stackTop] % intStack[stackTop + 1];
                stackTop = stackTop + 1;
                return 0;
            case 13:
                result = intStack[cursor++];
                return 0;
            case 14:
                // Pops the top; result is 1 when it was zero and 0 otherwise, the inverse of
                // opcode 29.
                result = (intStack[--stackTop] != 0) ? 0 : 1;
                return 0;
            case 15: {
                // Pops the divisor and replaces the new top with the remainder, so [17, 5] becomes
                // [2]; a zero divisor throws ArithmeticException.
                int divisor = intStack[stackTop - 1];
                stackTop = stackTop - 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] % divisor;
                return 0;
            }
            case 16: {
                int top = stackTop;
                stackTop = top + 1;
                objectStack[top] = null;
                Object array = objectStack[top];
                objectStack[top] = null;
                intStack[top] = ((int[]) array).length;
                stackTop = top;
                objectStack[top] = null;
                return 0;
            }
            case 17:
                result = intStack[--stackTop];
                return 0;
            case 18:
                intStack[stackTop++] = 72;
                return 0;
            case 19:
                intStack[stackTop++] = 83;
                return 0;
            case 20: {
                // Clears every object slot below stackTop and leaves a one-element stack holding
                // argument; slots at or above the old top, including 5 and 6 when the height was
                // at most 5, keep their references.
                int index = stackTop;
                while ((--index) >= 0) {
                    objectStack[index] = null;
                }
                stackTop = 1;
                objectStack[0] = argument;
                return 0;
            }
            case 21:
                intStack[stackTop++] = 16;
                return 0;
            case 22: {
                // Arithmetic shift, so the sign is kept and Java uses only the low five bits of
                // the count; [-16, 2] becomes [-4].
                int shift = intStack[stackTop - 1];
                stackTop = stackTop - 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] >> shift;
                return 0;
            }
            case 23: {
                // Pops the subtrahend and subtracts it from the new top; [10, 3] becomes [7].
                int subtrahend = intStack[stackTop - 1];
                stackTop = stackTop - 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] - subtrahend;
                return 0;
            }
            case 24:
                intStack[stackTop++] = 41;
                return 0;
            case 25:
                // Pushes 2 % 2, that is 0, and raises the height by one.
                intStack[stackTop] = 2;
                intStack[stackTop + 1] = 2;
                intStack[stackTop] = intStack[stackTop] % intStack[stackTop + 1];
                stackTop = stackTop + 1;
                return 0;
            case 26:
                intStack[stackTop++] = 13;
                return 0;
            case 27: {
                // Pops and adds with wrap-around on overflow.
                int addend = intStack[stackTop - 1];
                stackTop = stackTop - 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] + addend;
                return 0;
            }
            case 28: {
                // Pushes a copy of the top and then 128, raising the height by two so that opcode
                // 15 can reduce the copy mod 128.
                int copy = intStack[stackTop - 1];
                intStack[stackTop] = copy;
                intStack[stackTop + 1] = 128;
                stackTop = stackTop + 2;
                return 0;
            }
            case 29:
                result = (intStack[--stackTop] == 0) ? 0 : 1;
                return 0;
            case 30:
                intStack[stackTop++] = 86;
                return 0;
            case 31:
                intStack[stackTop++] = 0;
                return 0;
            case 32: {
                // Integer division truncates toward zero, so [-7, 2] becomes [-3]; a zero divisor
                // throws ArithmeticException.
                int divisor = intStack[stackTop - 1];
                stackTop = stackTop - 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] / divisor;
                return 0;
            }
            case 33:
                intStack[stackTop++] = 4;
                return 0;
            case 34:
                intStack[stackTop++] = 85;
                return 0;
            case 35:
                intStack[stackTop] = 2;
                intStack[stackTop + 1] = 2;
                stackTop = stackTop + 2;
                return 0;
            case 36:
                // Peeks at the top without popping it.
                result = intStack[stackTop - 1];
                return 0;
            case 37:
                intStack[stackTop++] = 11;
                return 0;
            case 38: {
                // Adds the top into the slot below and then copies that sum back over the top,
                // keeping the height; [4, 6] becomes [10, 10].
                int top = stackTop;
                int below = top - 1;
                stackTop = below;
                intStack[top - 2] = intStack[top - 2] + intStack[below];
                stackTop = top;
                intStack[stackTop - 1] = intStack[stackTop - 2];
                return 0;
            }
            case 39:
                // Reduces the top mod 128 in place; 130 becomes 2.
                intStack[stackTop] = 128;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 40:
                intStack[stackTop] = 53;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            case 41: {
                // Pops two objects; result is 1 only when both are the same reference, since the
                // test uses identity rather than equals.
                int top = stackTop;
                int base = top - 2;
                stackTop = base;
                Object left = objectStack[base];
                objectStack[base] = null;
                Object right = objectStack[top - 1];
                objectStack[top - 1] = null;
                result = (left != right) ? 0 : 1;
                return 0;
            }
            case 42:
                objectStack[stackTop++] = objectStack[6];
                return 0;
            case 43:
                intStack[stackTop++] = 1;
                return 0;
            case 44:
                intStack[stackTop++] = 0;
                return 0;
            case 45: {
                // Stores the top object in slot 6 and puts the slot 5 reference in its place,
                // keeping the height.
                int top = stackTop;
                int position = top - 1;
                stackTop = position;
                Object ref = objectStack[position];
                objectStack[position] = null;
                objectStack[6] = ref;
                stackTop = top;
                objectStack[position] = objectStack[5];
                return 0;
            }
            case 46: {
                int divisor = intStack[stackTop - 1];
                intStack[stackTop - 2] = intStack[stackTop - 2] % divisor;
                stackTop = stackTop - 2;
                objectStack[stackTop] = null;
                return 0;
            }
            case 47:
                // Adds 11 to the top and then duplicates it, so [5] becomes [16, 16].
                intStack[stackTop] = 11;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop = stackTop + 1;
                return 0;
            case 48:
                intStack[stackTop++] = 50;
                return 0;
            case 49:
                intStack[stackTop] = 13;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            case 50:
                intStack[stackTop] = 71;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            case 51: {
                // Duplicates the top int.
                int top = stackTop;
                stackTop = stackTop + 1;
                intStack[top] = intStack[top - 1];
                return 0;
            }
            case 52:
                intStack[stackTop++] = 32;
                return 0;
            case 53:
                intStack[stackTop++] = 94;
                return 0;
            default:
                return state;
        }
        return 0;
    }

    /**
     * Leaves slot 6 null, so opcode 42 pushes null until opcode 45 stores a reference there.
     */
    public StackInterpreter(Object primary)
    {
        objectStack[5] = primary;
        stackTop = 0;
        cursor = -1;
    }
}
