/*
 * Interprets integer opcodes as a small stack machine over fixed eight-slot arrays, with exec
 * running one instruction per call. The int stack and the object stack share one stackTop index,
 * so a push onto either moves the top of both. Object slots 5, 6 and 7 hold the constructor
 * arguments, and several opcodes copy them onto the stack. Results leave through public fields:
 * flag for tests and reads, popped for removed objects. A caller sets input and popCount before
 * running the opcodes that read them, and must run opcode 2 before 24 or 3, since cursor starts at
 * -1.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers;

public class KernelCallBack {

    private final int[] intStack = new int[8];
    private final long[] longStack = new long[8];
    private final float[] floatStack = new float[8];
    private final double[] doubleStack = new double[8];
    /**
     * Indices 5 to 7 are both stack positions and argument storage, so a stack deeper than five
     * entries overwrites the constructor arguments.
     */
    private final Object[] objectStack = new Object[8];
    public KernelCallBack(Object obj, Object paramField) {
        objectStack[5] = obj;
        objectStack[6] = paramField;
        // stackTop 0 means both stacks are empty, and cursor -1 means no read window has been set
        // by opcode 2 yet.
        stackTop = 0;
        cursor = -1;
    }

    public KernelCallBack(Object obj, Object paramField, Object scope) {
        objectStack[5] = obj;
        objectStack[6] = paramField;
        objectStack[7] = scope;
        stackTop = 0;
        cursor = -1;
    }

    // Runs a single stack-machine instruction; unknown instructions are returned unchanged.
    public int exec(int instruction) {
        // Several cases use the slot at stackTop, just above the top, as uncounted scratch, so
        // whatever that slot held is overwritten.
        switch (instruction) {
            default:
                return instruction;

            case 35: {  // duplicate top int
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            }
            case 19: {
                intStack[stackTop++] = 2;
                break;
            }
            // Drops popCount entries and points cursor at the new top, so 24 and 3 then read
            // upward through the dropped region; stackTop 5 with popCount 2 gives stackTop 3 and
            // cursor 3.
            case 2: {
                stackTop -= popCount;
                cursor = stackTop;
                break;
            }
            case 14: {
                // Pops the top int and sets flag to 1 for nonzero and 0 for zero; 38 keeps the raw
                // value and 52 inverts the test.
                flag = (intStack[--stackTop] != 0) ? 1 : 0;
                break;
            }
            case 38: {
                flag = intStack[--stackTop];
                break;
            }
            case 52: {
                flag = (intStack[--stackTop] == 0) ? 1 : 0;
                break;
            }
            // Adds 31 to the top int and then pushes a copy, so a top of 10 ends as 41, 41.
            case 49: {
                intStack[stackTop++] = 31;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                // The left index is taken before stackTop++ and the right side after it, so
                // stackTop - 2 names the sum just written.
                intStack[stackTop++] = intStack[stackTop - 2];
                break;
            }
            case 27: {
                intStack[stackTop++] = 71;
                intStack[stackTop++] = 0;
                break;
            }
            case 43: {
                intStack[stackTop++] = 42;
                break;
            }
            case 29: {
                intStack[stackTop++] = 73;
                break;
            }
            case 40: {
                intStack[stackTop++] = 23;
                break;
            }
            // Pushes 2 and takes the top mod 2, then pops that result too, so the net effect
            // removes the original top int and nulls the object slot at that index; a top of 7
            // yields 1, which is discarded.
            case 20: {
                intStack[stackTop++] = 2;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % (intStack[stackTop]);
                stackTop--;
                objectStack[stackTop] = null;
                break;
            }
            case 47: {
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                break;
            }
            case 42: {
                intStack[stackTop++] = 25;
                break;
            }
            // Pops the divisor, stores the remainder, then pops that as well, leaving two fewer
            // ints; a divisor of 0 throws ArithmeticException, as it does for every int % and /
            // here.
            case 33: {
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % (intStack[stackTop]);
                stackTop--;
                objectStack[stackTop] = null;
                break;
            }
            case 12: {
                stackTop -= 2;
                // Removes the top two ints and sets flag to 1 only when they are equal.
                flag = intStack[stackTop] == intStack[stackTop + 1] ? 1 : 0;
                break;
            }
            case 21: {
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % (intStack[stackTop]);
                break;
            }
            case 28: {
                stackTop--;
                // Integer division truncates toward zero, so 7 / 2 gives 3 and -7 / 2 gives -3.
                intStack[stackTop - 1] = intStack[stackTop - 1] / (intStack[stackTop]);
                break;
            }
            case 50: {
                intStack[stackTop++] = 29;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + (intStack[stackTop]);
                break;
            }
            case 37: {
                // Adds 85 to the top through the scratch slot, then duplicates it, so a top of 5
                // becomes 90, 90.
                intStack[stackTop] = 85;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            }
            case 23: {
                // Adds the top two ints and pushes a copy of the sum, so 3, 4 becomes 7, 7.
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + (intStack[stackTop]);
                stackTop++;
                intStack[stackTop - 1] = intStack[stackTop - 2];
                break;
            }
            case 30: {
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + (intStack[stackTop]);
                break;
            }
            case 24: {
                // Reads the int at cursor into flag and advances cursor; with cursor still at -1
                // this throws ArrayIndexOutOfBoundsException.
                flag = intStack[cursor++];
                break;
            }
            case 54: {
                // Adds, duplicates the sum and pushes 128, so 3, 4 becomes 7, 7, 128.
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                stackTop++;
                intStack[stackTop - 1] = intStack[stackTop - 2];
                stackTop++;
                intStack[stackTop - 1] = 128;
                break;
            }
            case 34: {
                intStack[stackTop] = 7;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            }
            case 3: {
                // Moves the object at cursor into popped, nulls its slot and advances cursor,
                // leaving stackTop unchanged.
                this.popped = objectStack[cursor++];
                objectStack[(cursor) - 1] = null;
                break;
            }
            case 18: {
                // Copies the top object to popped and nulls it without decrementing stackTop, so
                // the emptied slot stays counted.
                this.popped = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                break;
            }
            case 9: {  // moves the top object into slot 6
                // The copy passes through the scratch slot above the top, so the top object itself
                // stays on the stack while slot 6 receives it.
                objectStack[stackTop] = objectStack[stackTop - 1];
                Object top = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[6] = top;
                break;
            }
            case 5: {
                // Overwrites the top object with slot 5, leaving stackTop where it started; opcode
                // 6 does the same with slot 6.
                stackTop -= 1;
                objectStack[stackTop] = null;
                stackTop++;
                objectStack[stackTop - 1] = objectStack[5];
                break;
            }
            case 6: {
                stackTop -= 1;
                objectStack[stackTop] = null;
                stackTop++;
                objectStack[stackTop - 1] = objectStack[6];
                break;
            }
            case 56: {
                objectStack[stackTop++] = objectStack[5];
                objectStack[stackTop++] = objectStack[6];
                break;
            }
            case 45: {  // clear the stack and leave only the input on it
                // Nulls every counted slot, including argument slots 5 to 7 when stackTop is past
                // them; stackTop 7 clears slots 5 and 6.
                for (int i = stackTop - 1; i >= 0; i--) objectStack[i] = null;
                stackTop = 1;
                objectStack[0] = input;
                break;
            }
            case 15: {  // duplicate top object
                objectStack[stackTop] = objectStack[stackTop - 1];
                stackTop++;
                break;
            }
            case 17: {
                objectStack[--stackTop] = null;
                break;
            }
            case 48: {
                break;
            }
            case 25: {
                // Reduces the top to its remainder mod 128 in place; Java % keeps the sign, so
                // -130 gives -2.
                intStack[stackTop] = 128;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;
            }
            case 26: {
                intStack[stackTop] = 2;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;
            }
            case 31: {
                intStack[stackTop] = intStack[stackTop - 1];
                intStack[stackTop + 1] = 128;
                stackTop += 2;
                break;
            }
            case 51: {
                // Pushes top % 128 above the original, so 300 becomes 300, 44; the 128 written at
                // stackTop + 1 stays uncounted.
                intStack[stackTop] = intStack[stackTop - 1];
                intStack[stackTop + 1] = 128;
                intStack[stackTop] %= intStack[stackTop + 1];
                stackTop++;
                break;
            }
            case 36: {
                intStack[stackTop++] = 128;
                break;
            }
            case 11: {
                intStack[stackTop++] = 1;
                break;
            }
            case 22: {
                intStack[stackTop++] = 11;
                break;
            }
            case 16: {
                // Clears the top entry of both stacks without popping it.
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = 0;
                break;
            }
            case 4: {
                // Pushes popCount as set by the caller.
                intStack[stackTop++] = popCount;
                break;
            }
            case 41: {
                intStack[stackTop++] = 4;
                break;
            }
            case 13: {
                intStack[stackTop++] = 0;
                break;
            }
            case 39: {
                intStack[stackTop++] = 30;
                break;
            }
            case 32: {
                intStack[stackTop++] = 4;
                break;
            }
            case 53: {
                intStack[stackTop++] = 3;
                break;
            }
            case 55: {
                intStack[stackTop++] = 75;
                break;
            }
            case 46: {
                // After the two-argument constructor slot 7 is null, so this pushes null.
                objectStack[stackTop++] = objectStack[7];
                break;
            }
            case 57: {
                intStack[stackTop++] = 69;
                intStack[stackTop++] = 0;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] / (intStack[stackTop]);
                break;
            }
            case 1: {
                objectStack[stackTop++] = input;
                break;
            }
            case 7: {
                objectStack[stackTop++] = objectStack[5];
                break;
            }
            case 8: {
                // Pops an object and sets flag to 1 when it is non-null.
                Object top = objectStack[--stackTop];
                objectStack[stackTop] = null;
                flag = top == null ? 0 : 1;
                break;
            }
            case 10: {
                objectStack[stackTop++] = objectStack[6];
                break;
            }
            case 44: {
                intStack[stackTop++] = 15;
                break;
            }
        }
        // Every handled case ends here, so a known opcode returns 0.
        return 0;
    }


    public float auxFloat;
    public long auxLong;
    public double auxDouble;
    public long scratchLong;
    public float scratchFloat;
    public double scratchDouble;
    /**
     * Read by opcodes 1 and 45; the caller sets it before running them.
     */
    public Object input;
    /**
     * Result register written by opcodes 14, 38, 52, 12, 24 and 8.
     */
    public int flag;
    /**
     * Shared top index for both stacks; it points one past the top entry.
     */
    private int stackTop;
    /**
     * Read position for opcodes 24 and 3, set only by opcode 2.
     */
    private int cursor;
    /**
     * Receives the object taken by opcodes 3 and 18.
     */
    public Object popped;
    /**
     * Count of entries dropped by opcode 2 and the value pushed by opcode 4.
     */
    public int popCount;
}
