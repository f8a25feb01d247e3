/*
 * Interprets single stack-machine opcodes passed to execute. It works on five typed arrays of nine
 * slots that share one stackOffset pointer, so an int push and an object push at the same depth
 * use the same index. The constructor puts its two arguments in object slots 7 and 8, which
 * several opcodes read or overwrite. Callers pass data in through longArg and result, and read it
 * back from value and condition. A separate decodeCounter reads frame entries upward; it starts at
 * -1, so opcode 3 must set it before opcodes 4 or 8 run, or the index throws.
 */
package io.weldaria.softpos.trustsdk.c;

public class DeviceStatusS12298 {
    // Runs one stack-machine instruction. Returns 0 when the opcode was handled,
    // otherwise the unhandled opcode itself.
    public int execute(int code) {
        switch (code) {
            case 1:
                objectStack[stackOffset++] = result;
                return 0;
            case 2:
                objectStack[stackOffset++] = objectStack[8];
                return 0;
            case 3:
                // Pops frameSize entries at once and points decodeCounter at the first popped
                // slot, e.g. stackOffset 6 and frameSize 2 give 4 for both.
                decodeCounter = stackOffset -= frameSize;
                return 0;
            case 4: {
                // Reads frame entries in push order and clears each slot so the array no longer
                // holds the reference.
                Object popped = objectStack[decodeCounter];
                objectStack[decodeCounter++] = null;
                value = popped;
                return 0;
            }
            case 5:
                objectStack[stackOffset++] = objectStack[7];
                objectStack[stackOffset++] = objectStack[8];
                return 0;
            case 6:
                intStack[stackOffset++] = 34;
                intStack[stackOffset++] = 0;
                return 0;
            case 7:
                intStack[stackOffset++] = 0;
                return 0;
            case 8:
                condition = intStack[decodeCounter++];
                return 0;
            case 9:
                intStack[stackOffset++] = frameSize;
                return 0;
            case 10:
                stackOffset--;
                // Adds the top int into the one below, e.g. [10, 3] becomes [13].
                intStack[stackOffset - 1] += intStack[stackOffset];
                return 0;
            case 11:
                objectStack[--stackOffset] = null;
                return 0;
            case 12: {
                // swap the two topmost objects
                Object top = objectStack[stackOffset - 1];
                objectStack[stackOffset - 1] = objectStack[stackOffset - 2];
                objectStack[stackOffset - 2] = top;
                return 0;
            }
            case 13:
                condition = intStack[--stackOffset];
                return 0;
            case 14: {
                // int array load: array below, index on top
                stackOffset--;
                // The index sits one above the array reference. The loaded element goes into the
                // array slot's int twin and the object slot is cleared. A value that is not an
                // int[] throws ClassCastException.
                Object array = objectStack[stackOffset - 1];
                objectStack[stackOffset - 1] = null;
                intStack[stackOffset - 1] = ((int[]) array)[intStack[stackOffset]];
                return 0;
            }
            case 15:
                objectStack[stackOffset++] = null;
                return 0;
            case 16: {
                // Moves the top object into value and clears its slot but leaves stackOffset
                // unchanged, so the next push lands above the emptied slot.
                Object top = objectStack[stackOffset - 1];
                objectStack[stackOffset - 1] = null;
                value = top;
                return 0;
            }
            case 17: {
                Object popped = objectStack[--stackOffset];
                objectStack[stackOffset] = null;
                // Replaces the object the constructor put in slot 8, so later opcodes 2 and 5 push
                // the new object.
                objectStack[8] = popped;
                return 0;
            }
            case 18:
                objectStack[stackOffset++] = objectStack[7];
                return 0;
            case 19:
                intStack[stackOffset++] = 2;
                return 0;
            case 20:
                // The free slot above the top holds the divisor. The remainder, e.g. 7 % 2 = 1, is
                // left behind when stackOffset drops, so the net effect pops the top.
                intStack[stackOffset] = 2;
                intStack[stackOffset - 1] %= intStack[stackOffset];
                objectStack[--stackOffset] = null;
                return 0;
            case 21:
                // The net effect is a single push of 0, since 2 % 2 is left once one slot is
                // dropped.
                intStack[stackOffset++] = 2;
                intStack[stackOffset++] = 2;
                stackOffset--;
                intStack[stackOffset - 1] %= intStack[stackOffset];
                return 0;
            case 22:
                intStack[stackOffset++] = 11;
                return 0;
            case 23:
                // Duplicates the top and reduces the copy modulo 128, e.g. [300] becomes [300,
                // 44]; Java remainder keeps the sign, so -5 stays -5.
                intStack[stackOffset] = intStack[stackOffset - 1];
                intStack[stackOffset + 1] = 128;
                stackOffset++;
                intStack[stackOffset - 1] %= intStack[stackOffset];
                return 0;
            case 24:
                stackOffset--;
                intStack[stackOffset - 1] %= intStack[stackOffset];
                return 0;
            case 25:
                condition = intStack[--stackOffset] == 0 ? 0 : 1;
                return 0;
            case 26:
                // The net effect is a push of 48, since 3 << 4 is computed after dropping the
                // pushed 4.
                intStack[stackOffset++] = 3;
                intStack[stackOffset++] = 4;
                stackOffset--;
                intStack[stackOffset - 1] <<= intStack[stackOffset];
                return 0;
            case 27:
                intStack[stackOffset++] = 93;
                return 0;
            case 28:
                intStack[stackOffset++] = 24;
                return 0;
            case 29:
                longStack[stackOffset++] = longArg;
                return 0;
            case 30:
                intStack[stackOffset++] = 30;
                return 0;
            case 31: {
                // long compare
                stackOffset--;
                // Drops one slot and writes -1, 0 or 1 into the lower slot's int twin, e.g. 5
                // against 9 gives -1.
                long aa = longStack[stackOffset - 1];
                long bb = longStack[stackOffset];
                intStack[stackOffset - 1] = aa < bb ? -1 : aa == bb ? 0 : 1;
                return 0;
            }
            case 32:
                stackOffset--;
                // Subtracts the top from the one below, e.g. [10, 3] becomes [7].
                intStack[stackOffset - 1] -= intStack[stackOffset];
                return 0;
            case 33:
                intStack[stackOffset++] = 1;
                return 0;
            case 34:
                // Falls through to the final return 0, as opcode 35 does after its push.
                break;
            case 35:
                intStack[stackOffset++] = 21;
                break;
            case 36:
                // Adds the top into the one below and copies the sum back without popping, e.g.
                // [3, 4] becomes [7, 7].
                intStack[stackOffset - 2] += intStack[stackOffset - 1];
                intStack[stackOffset - 1] = intStack[stackOffset - 2];
                return 0;
            case 37:
                intStack[stackOffset++] = 128;
                return 0;
            case 38:
                // The inverse of opcode 25: condition becomes 1 only for a zero top.
                condition = intStack[--stackOffset] != 0 ? 0 : 1;
                return 0;
            case 39:
                // Adds 79 to the top in place, using the slot above only as scratch.
                intStack[stackOffset] = 79;
                intStack[stackOffset - 1] += intStack[stackOffset];
                return 0;
            case 40:
                // Pushes a copy of the top and then 128, growing the stack by two, so opcode 24
                // can take the remainder.
                intStack[stackOffset] = intStack[stackOffset - 1];
                intStack[stackOffset + 1] = 128;
                stackOffset += 2;
                return 0;
            case 41:
                intStack[stackOffset++] = 60;
                return 0;
            case 42:
                intStack[stackOffset++] = 38;
                return 0;
            case 43:
                // reset the object stack to hold only the result
                for (int slot = stackOffset - 1; slot >= 0; slot--) {
                    objectStack[slot] = null;
                }
                stackOffset = 1;
                objectStack[0] = result;
                return 0;
            default:
                // Unhandled opcodes come back unchanged, so the caller can tell them apart from 0.
                return code;
        }
        return 0;
    }

    /**
     * Each array has nine slots; pushing past index 8 throws ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[9];
    private final long[] longStack = new long[9];
    private final float[] floatStack = new float[9];
    private final double[] doubleStack = new double[9];
    private final Object[] objectStack = new Object[9];
    private int stackOffset, decodeCounter;
    public int condition;
    public long longArg, longValue;
    public float floatArg, floatValue;
    public double doubleArg, doubleValue;
    public Object result, value;
    public DeviceStatusS12298(Object o, Object i) {
        objectStack[7] = o;
        objectStack[8] = i;
        stackOffset = 0;
        decodeCounter = -1;
    }

    /**
     * The number of entries opcode 3 pops as one frame; opcode 9 pushes this count as an int.
     */
    public int frameSize;
}
