/*
 * Interprets single numbered instructions over two parallel 13-entry arrays, one of ints and one
 * of objects, which share one stack pointer, so each position holds either kind and pushing an int
 * leaves the object entry at that position as it was. Object positions 5 to 12 double as local
 * variables, and the constructor seeds 5, 6 and 7 from its three arguments. The public fields
 * offset and arg feed instructions 3, 12, 1 and 67; tests leave 1 or 0 in int0, and results land
 * in padding1. Instruction 3 must run before 4 or 11, because the frame pointer starts at -1.
 */
package io.weldaria.softpos.trustsdk;

/**
 * Small stack machine: {@link #execute(int)} runs one instruction on the int and
 * object stacks, with object slots 5 to 12 used as local variables.
 */
public class TrustErrorSecurityErrorBaseLinFailedError {
    /**
     * Int side of the operand stack; int instructions read and write it at the same indices the
     * object instructions use in stackW.
     */
    private final int[] stack = new int[13];
    private final long[] stackX = new long[13];
    private final float[] stackY = new float[13];
    private final double[] stackZ = new double[13];
    /**
     * Object side of the stack. Entries 0 to 4 are free for operands; once the depth passes 5,
     * pushes write over the local slots 5 to 12, and any index past 12 throws
     * ArrayIndexOutOfBoundsException.
     */
    private final Object[] stackW = new Object[13];
    /**
     * Count of entries in use, shared by both arrays; the next push goes to this index.
     */
    private int stack_pointer;
    /**
     * Start of the current frame, set by instruction 3 and advanced by 4 and 11 as they read frame
     * entries in push order.
     */
    private int base_pointer;

    /**
     * Number of top entries that instruction 3 turns into a frame; instruction 12 also pushes it
     * as an int.
     */
    public int offset;
    /**
     * Receives 1 or 0 from the tests in 5, 18, 31 and 44, and a plain int from 11 and 60.
     */
    public int int0;

    /**
     * Pushed by instructions 1 and 67. The constructor parameter of the same name shadows this
     * field, so the constructor does not set it and it stays null until assigned from outside.
     */
    public Object arg;
    public long longX;
    public long longY;
    public float floatX;
    public float floatY;
    public double doubleZ;
    public double doubleW;

    /**
     * Puts the three arguments into local slots 5, 6 and 7 and starts with an empty stack and no
     * frame.
     */
    public TrustErrorSecurityErrorBaseLinFailedError(Object arg, Object argX, Object argXX) {
        stackW[5] = arg;
        stackW[6] = argX;
        stackW[7] = argXX;
        stack_pointer = 0;
        base_pointer = -1;
    }

    /**
     * Result register, filled by instructions 4 and 51.
     */
    public Object padding1;

    /**
     * Runs one instruction. Returns 0 for a known instruction, otherwise the
     * instruction number itself.
     */
    public int execute(int frame) {
        // Each case updates stack_pointer itself; popping an object also nulls its entry, so no
        // reference is kept above the top.
        switch(frame) {
            case 1: // push arg
                stackW[stack_pointer++] = arg;
                break;
            case 2: // push slot 6
                stackW[stack_pointer++] = stackW[6];
                break;
            case 3: // new frame
                // Example: with depth 3 and offset 2, depth becomes 1 and base_pointer 1, so the
                // two entries pushed last sit at 1 and 2 for instruction 4 to read.
                base_pointer = (stack_pointer -= offset);
                break;
            case 4: // take next frame value as result
                // Reads at base_pointer without changing stack_pointer; before any instruction 3
                // the index is -1 and the access throws.
                Object frameValue = stackW[base_pointer];
                stackW[base_pointer++] = null;
                padding1 = frameValue;
                break;
            case 5: // pop, non-null check
                Object checked = stackW[--stack_pointer];
                stackW[stack_pointer] = null;
                int0 = checked != null ? 1 : 0;
                break;
            case 6: // push slot 7
                stackW[stack_pointer++] = stackW[7];
                break;
            case 7: // drop
                stackW[--stack_pointer] = null;
                break;
            case 8: // push slot 5
                stackW[stack_pointer++] = stackW[5];
                break;
            case 9: // pop to slot 7, pop to slot 12, push slot 7
                // Depth drops by one with the old top back on top: stack [a, b] leaves slot 7 = b,
                // slot 12 = a and stack [b].
                Object first9 = stackW[--stack_pointer];
                stackW[stack_pointer] = null;
                stackW[7] = first9;
                Object second9 = stackW[--stack_pointer];
                stackW[stack_pointer] = null;
                stackW[12] = second9;
                stackW[stack_pointer++] = stackW[7];
                break;
            case 10: // pop to slot 8
                Object value10 = stackW[--stack_pointer];
                stackW[stack_pointer] = null;
                stackW[8] = value10;
                break;
            case 11: // read next frame int
                // Reads the int side at the frame position and advances it; like 4, it needs a
                // frame from instruction 3.
                int0 = stack[base_pointer++];
                break;
            case 12: // push offset
                stack[stack_pointer++] = offset;
                break;
            case 13: // push 10
                stack[stack_pointer++] = 10;
                break;
            case 14: // pop to slot 7
                Object value14 = stackW[--stack_pointer];
                stackW[stack_pointer] = null;
                stackW[7] = value14;
                break;
            case 15: // push slot 8
                stackW[stack_pointer++] = stackW[8];
                break;
            case 16: // pop to slot 9
                Object value16 = stackW[--stack_pointer];
                stackW[stack_pointer] = null;
                stackW[9] = value16;
                break;
            case 17: // push slot 9
                stackW[stack_pointer++] = stackW[9];
                break;
            case 18: // pop int, non-zero check
                // Only the int array is read; the object entry at the popped index stays as it
                // was.
                int0 = stack[--stack_pointer] != 0 ? 1 : 0;
                break;
            case 19: // pop to slot 10, push slot 7
                Object value19 = stackW[--stack_pointer];
                stackW[stack_pointer] = null;
                stackW[10] = value19;
                stackW[stack_pointer++] = stackW[7];
                break;
            case 20: // push slot 10
                stackW[stack_pointer++] = stackW[10];
                break;
            case 21: // pop to slot 8, pop to slot 10, push slot 8
                // Same shape as 9: [a, b] gives slot 8 = b, slot 10 = a and stack [b].
                Object first21 = stackW[--stack_pointer];
                stackW[stack_pointer] = null;
                stackW[8] = first21;
                Object second21 = stackW[--stack_pointer];
                stackW[stack_pointer] = null;
                stackW[10] = second21;
                stackW[stack_pointer++] = stackW[8];
                break;
            case 22: // swap
                // Needs at least two entries; only the object side moves, and the int entries stay
                // where they are.
                Object top22 = stackW[stack_pointer - 1];
                stackW[stack_pointer - 1] = null;
                Object below22 = stackW[stack_pointer - 2];
                stackW[stack_pointer - 2] = null;
                stackW[stack_pointer - 1] = below22;
                stackW[stack_pointer - 2] = top22;
                break;
            case 23: // push slot 12
                stackW[stack_pointer++] = stackW[12];
                break;
            case 24: // pop to slot 6
                Object value24 = stackW[--stack_pointer];
                stackW[stack_pointer] = null;
                stackW[6] = value24;
                break;
            case 25: // pop to slot 6, push slot 5
                Object value25 = stackW[--stack_pointer];
                stackW[stack_pointer] = null;
                stackW[6] = value25;
                stackW[stack_pointer++] = stackW[5];
                break;
            case 26: // pop to slot 7, copy slot 6 to slot 9
                // Pushing slot 6 and popping it straight back leaves the depth one lower overall,
                // with slot 9 equal to slot 6.
                Object value26 = stackW[--stack_pointer];
                stackW[stack_pointer] = null;
                stackW[7] = value26;
                stackW[stack_pointer++] = stackW[6];
                Object copy26 = stackW[--stack_pointer];
                stackW[stack_pointer] = null;
                stackW[9] = copy26;
                break;
            case 27: // push slot 6, push 10
                // Pushes an object and then an int at the next index, so depth grows by two with
                // the int on top.
                stackW[stack_pointer++] = stackW[6];
                stack[stack_pointer++] = 10;
                break;
            case 28: // pop to slot 10, push slot 9
                Object value28 = stackW[--stack_pointer];
                stackW[stack_pointer] = null;
                stackW[10] = value28;
                stackW[stack_pointer++] = stackW[9];
                break;
            case 29: // pop to slot 9, push slot 10, push slot 9
                // Depth grows by one: [x] becomes [slot 10, x], with x also stored in slot 9.
                Object value29 = stackW[--stack_pointer];
                stackW[stack_pointer] = null;
                stackW[9] = value29;
                stackW[stack_pointer++] = stackW[10];
                stackW[stack_pointer++] = stackW[9];
                break;
            case 30: // pop to slot 9, pop to slot 12, push slot 8
                Object first30 = stackW[--stack_pointer];
                stackW[stack_pointer] = null;
                stackW[9] = first30;
                Object second30 = stackW[--stack_pointer];
                stackW[stack_pointer] = null;
                stackW[12] = second30;
                stackW[stack_pointer++] = stackW[8];
                break;
            case 31: // pop, null check
                Object nullChecked = stackW[--stack_pointer];
                stackW[stack_pointer] = null;
                int0 = nullChecked == null ? 1 : 0;
                break;
            case 32: // dup, pop to slot 11
                // Copying the top upward and popping it back leaves the depth unchanged; the net
                // effect is slot 11 = top.
                stackW[stack_pointer] = stackW[stack_pointer - 1];
                stack_pointer++;
                Object value32 = stackW[--stack_pointer];
                stackW[stack_pointer] = null;
                stackW[11] = value32;
                break;
            case 33: // push slot 11
                stackW[stack_pointer++] = stackW[11];
                break;
            case 34: // push 2 % 2, leave 2 above it
                // Example at depth 0: stack[0] becomes 2 % 2 = 0 and depth 1, with 2 left at
                // stack[1] above the top.
                stack[stack_pointer++] = 2;
                stack[stack_pointer++] = 2;
                stack[stack_pointer - 2] = stack[stack_pointer - 1] % stack[stack_pointer - 2];
                stack_pointer--;
                break;
            case 35: // push 2
                stack[stack_pointer++] = 2;
                break;
            case 36: // remainder by 2, drop
                // At depth s with 7 at s-1, stack[s-1] becomes 1; the last line then pops that
                // entry, so depth ends at s-1 and the remainder is not kept as an operand.
                stack[stack_pointer++] = 2;
                stack[stack_pointer - 2] = stack[stack_pointer - 2] % stack[stack_pointer - 1];
                stack_pointer--;
                stackW[--stack_pointer] = null;
                break;
            case 37: // push 2, push 2
                stack[stack_pointer++] = 2;
                stack[stack_pointer++] = 2;
                break;
            case 38: // remainder, drop
                // The left index is evaluated before --stack_pointer, so with 7 and 3 on top
                // stack[s-2] becomes 1; the drop then pops that result too, leaving depth s-2.
                stack[stack_pointer - 2] = stack[stack_pointer - 2] % stack[--stack_pointer];
                stackW[--stack_pointer] = null;
                break;
            case 39: // remainder by 2
                stack[stack_pointer++] = 2;
                stack[stack_pointer - 2] = stack[stack_pointer - 2] % stack[stack_pointer - 1];
                stack_pointer--;
                break;
            case 40: // no-op
                break;
            case 41: // push 49
                stack[stack_pointer++] = 49;
                break;
            case 42: // add, dup, push 128
                // Example: [5, 4] becomes [9, 9, 128]; the sum overwrites both operands and depth
                // grows by one.
                stack[stack_pointer - 2] = stack[stack_pointer - 1] + stack[stack_pointer - 2];
                stack[stack_pointer - 1] = stack[stack_pointer - 2];
                stack[stack_pointer++] = 128;
                break;
            case 43: // remainder
                // Like 38 without the drop: [7, 3] gives [1], with depth down by one.
                stack[stack_pointer - 2] = stack[stack_pointer - 2] % stack[--stack_pointer];
                break;
            case 44: // pop int, zero check
                int value44 = stack[--stack_pointer];
                int0 = value44 != 0 ? 0 : 1;
                break;
            case 45: // push 3
                stack[stack_pointer++] = 3;
                break;
            case 46: // subtract, drop
                // [9, 4] leaves 5 at the lower index, and then both entries are dropped from the
                // depth.
                stack[stack_pointer - 2] = stack[stack_pointer - 2] - stack[--stack_pointer];
                stackW[--stack_pointer] = null;
                break;
            case 47: // push 39
                stack[stack_pointer++] = 39;
                break;
            case 48: // add
                // The sum wraps on int overflow, as Java int addition does.
                stack[stack_pointer - 2] = stack[stack_pointer - 2] + stack[--stack_pointer];
                break;
            case 49: // dup int
                stack[stack_pointer] = stack[stack_pointer - 1];
                stack_pointer++;
                break;
            case 50: // push 128
                stack[stack_pointer++] = 128;
                break;
            case 51: // take top as result
                // Unlike 4, the top stays counted in stack_pointer after its object is moved out,
                // so depth is unchanged.
                Object top51 = stackW[stack_pointer - 1];
                stackW[stack_pointer - 1] = null;
                padding1 = top51;
                break;
            case 52: // pop to slot 10
                Object value52 = stackW[--stack_pointer];
                stackW[stack_pointer] = null;
                stackW[10] = value52;
                break;
            case 53: // push slot 7, push slot 10
                stackW[stack_pointer++] = stackW[7];
                stackW[stack_pointer++] = stackW[10];
                break;
            case 54: // push slot 10, swap
                stackW[stack_pointer++] = stackW[10];
                // Puts slot 10 beneath the old top: [x] becomes [slot 10, x].
                Object top54 = stackW[stack_pointer - 1];
                stackW[stack_pointer - 1] = null;
                Object below54 = stackW[stack_pointer - 2];
                stackW[stack_pointer - 2] = null;
                stackW[stack_pointer - 1] = below54;
                stackW[stack_pointer - 2] = top54;
                break;
            case 55: // push 19
                stack[stack_pointer++] = 19;
                break;
            case 56: // divide by 0, drop
                stack[stack_pointer++] = 0;
                stack[stack_pointer - 2] = stack[stack_pointer - 2] / stack[--stack_pointer];
                stackW[--stack_pointer] = null;
                break;
            case 57: // push 73
                stack[stack_pointer++] = 73;
                break;
            case 58: // dup int, remainder by 128
                // Keeps the value and puts its remainder above it: [300] becomes [300, 44]. Java's
                // % keeps the dividend's sign, so -5 gives -5, not 123.
                stack[stack_pointer] = stack[stack_pointer - 1];
                stack_pointer++;
                stack[stack_pointer++] = 128;
                stack[stack_pointer - 2] = stack[stack_pointer - 2] % stack[stack_pointer - 1];
                stack_pointer--;
                break;
            case 59: // push 79
                stack[stack_pointer++] = 79;
                break;
            case 60: // pop int
                int0 = stack[--stack_pointer];
                break;
            case 61: // push 78
                stack[stack_pointer++] = 78;
                break;
            case 62: // push 26
                stack[stack_pointer++] = 26;
                break;
            case 63: // push 98
                stack[stack_pointer++] = 98;
                break;
            case 64: // push 96
                stack[stack_pointer++] = 96;
                break;
            case 65: // push 48
                stack[stack_pointer++] = 48;
                break;
            case 66: // push 1
                stack[stack_pointer++] = 1;
                break;
            case 67: // clear, leave only arg
                // Only object entries below the old top are cleared; int entries and base_pointer
                // stay, and a depth above 5 also wipes the locals in that range.
                for(int k = stack_pointer - 1; k >= 0; k--) stackW[k] = null;
                stack_pointer = 1;
                stackW[0] = arg;
                break;
            case 68: // push slot 5, push slot 6
                stackW[stack_pointer++] = stackW[5];
                stackW[stack_pointer++] = stackW[6];
                break;
            case 69: // add 73
                // [x] becomes [x + 73], wrapping on int overflow.
                stack[stack_pointer++] = 73;
                stack[stack_pointer - 2] = stack[stack_pointer - 1] + stack[stack_pointer - 2];
                stack_pointer--;
                break;
            case 70: // remainder by 128
                stack[stack_pointer++] = 128;
                stack[stack_pointer - 2] = stack[stack_pointer - 2] % stack[stack_pointer - 1];
                stack_pointer--;
                break;
            case 71: // push 103
                stack[stack_pointer++] = 103;
                break;
            default:
                // Returning the unknown number lets the caller tell it apart from the 0 returned
                // for a handled instruction.
                return frame;
        }
        return 0;
    }
}
