/*
 * Interprets one numbered instruction per call against a set of typed stacks. The caller drives
 * the sequence by calling execute repeatedly and reading flag and resultObject between calls. The
 * int and object arrays share one stackPointer, so each position holds either an int or an object.
 * Slots 10 to 15 of the object array and slot 14 of the int array also serve as fixed locals.
 * Tests leave their outcome in flag instead of pushing it.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers;

public class InternalReadercancelReading1 {

    /**
     * Slot 14 also serves as a local: instruction 40 stores into it and instruction 41 pushes it
     * back.
     */
    private final int[] intStack = new int[16];
    private final long[] longStack = new long[16];
    private final float[] floatStack = new float[16];
    private final double[] doubleStack = new double[16];
    /**
     * Slots 10 and 11 are filled by the constructor, and instructions 15, 21, 30, 31, 42 and 43
     * write slots 12 to 15, so pushes that reach index 10 would overwrite these locals.
     */
    private final Object[] objectStack = new Object[16];
    /**
     * stackPointer is the next free index, shared by all typed arrays; basePointer is a read
     * cursor that only instruction 3 positions, for instructions 4 and 7 to walk upward.
     */
    private int stackPointer, basePointer;

    // Runs one stack-machine instruction; unknown codes are returned unchanged.
    public int execute(final int location) {
        switch (location) {
            case 1:
                objectStack[stackPointer++] = objectStack[11];
                return 0;
            case 2:
                objectStack[stackPointer++] = auxObject;
                return 0;
            case 3:
                // Drops scratchInt entries and points basePointer at the lowest one, so later 4
                // and 7 calls read them bottom first; with stackPointer 5 and scratchInt 2, both
                // become 3.
                stackPointer -= scratchInt;
                basePointer=stackPointer;
                return 0;
            case 4:
                // Reads from the block set up by instruction 3 and clears the slot, so the object
                // does not stay referenced from the array.
                resultObject = objectStack[basePointer++];
                objectStack[basePointer-1] = null;
                return 0;
            case 5:
                intStack[stackPointer++] = 3650;
                return 0;
            case 6:
                intStack[stackPointer++] = 0;
                return 0;
            case 7:
                // Takes the next int of the same block, advancing the shared cursor that
                // instruction 4 also uses.
                flag = intStack[basePointer++];
                return 0;
            case 8:
                intStack[stackPointer++] = scratchInt;
                return 0;
            case 9:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]+intStack[stackPointer - 1];
                stackPointer--;
                return 0;
            case 10:
                // Truncates to an unsigned 16-bit value, so -1 becomes 65535 and 70000 becomes
                // 4464.
                intStack[stackPointer - 1] = (char) intStack[stackPointer - 1];
                return 0;
            case 11:
                intStack[stackPointer++] = 48;
                return 0;
            case 12:
                intStack[stackPointer++] = 0;
                intStack[stackPointer++] = 0;
                return 0;
            case 13:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]-intStack[stackPointer - 1];
                stackPointer--;
                return 0;
            case 14:
                objectStack[stackPointer] = objectStack[stackPointer-1];
                stackPointer++;
                return 0;
            case 15:
                // Moves the top object into local 12, then pushes local 11 and an int 0 into two
                // separate positions, leaving the stack one higher than before.
                stackPointer--;
                objectStack[12] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                objectStack[stackPointer++] = objectStack[11];
                intStack[stackPointer++] = 0;
                return 0;
            case 16:
                stackPointer--;
                // Null gives flag 1 here; instruction 33 uses the opposite sense, with null giving
                // 0.
                flag = objectStack[stackPointer] == null ? 1 : 0;
                objectStack[stackPointer] = null;
                return 0;
            case 17:
                stackPointer--;
                objectStack[stackPointer] = null;
                return 0;
            case 18:
                objectStack[stackPointer++] = null;
                return 0;
            case 19:
                stackPointer--;
                objectStack[11] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            case 20:
                // Nonzero gives 1; instruction 23 inverts this, so zero gives 1.
                flag = intStack[--stackPointer] == 0 ? 0 : 1;
                return 0;
            case 21:
                stackPointer--;
                objectStack[13] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            case 22:
                objectStack[stackPointer++] = objectStack[13];
                return 0;
            case 23:
                flag = intStack[--stackPointer] != 0 ? 0 : 1;
                return 0;
            case 24:
                intStack[stackPointer++] = 2965;
                return 0;
            case 25:
                stackPointer -= 2;
                // Equal values give 0 and unequal give 1; instruction 27 reverses the sense.
                flag = intStack[stackPointer] == intStack[stackPointer + 1] ? 0 : 1;
                return 0;
            case 26:
                intStack[stackPointer++] = 1003;
                return 0;
            case 27:
                stackPointer -= 2;
                flag = intStack[stackPointer] != intStack[stackPointer + 1] ? 0 : 1;
                return 0;
            case 28:
                // Copies the top object out but leaves stackPointer in place, so the slot stays
                // reserved and holds null.
                resultObject = objectStack[stackPointer-1];
                objectStack[stackPointer-1] = null;
                return 0;
            case 29:
                intStack[stackPointer++] = 1027;
                return 0;
            case 30:
                // Stashes the top object in local 14, then replaces it with a new 255-byte array
                // without moving the pointer.
                objectStack[14] = objectStack[stackPointer-1];
                objectStack[stackPointer-1] = null;
                intStack[stackPointer-1] = 255;
                objectStack[stackPointer-1] = new byte[intStack[stackPointer-1]];
                return 0;
            case 31:
                stackPointer--;
                objectStack[15] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            case 32:
                objectStack[stackPointer++] = objectStack[14];
                return 0;
            case 33:
                stackPointer--;
                flag = objectStack[stackPointer] == null ? 0 : 1;
                objectStack[stackPointer] = null;
                return 0;
            case 34:
                intStack[stackPointer++] = 128;
                intStack[stackPointer++] = 6;
                // Pushes three ints at once, raising the stack by three.
                intStack[stackPointer++] = 770;
                return 0;
            case 35:
                intStack[stackPointer++] = 1033;
                return 0;
            case 36:
                objectStack[stackPointer++] = objectStack[15];
                // The object and the int land in consecutive positions, because each push advances
                // the shared pointer.
                intStack[stackPointer++] = 255;
                return 0;
            case 37:
                intStack[stackPointer++] = 60;
                return 0;
            case 38:
                objectStack[stackPointer-1] = null;
                return 0;
            case 39:
                objectStack[stackPointer-1] = null;
                intStack[stackPointer-1] = 0;
                return 0;
            case 40:
                intStack[14] = intStack[stackPointer-1];
                stackPointer--;
                return 0;
            case 41:
                objectStack[stackPointer++] = objectStack[15];
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = intStack[14];
                return 0;
            case 42:
                objectStack[15] = objectStack[stackPointer-1];
                objectStack[stackPointer-1] = null;
                // Copies the top object into local 15 while leaving it on the stack.
                objectStack[stackPointer-1] = objectStack[15];
                return 0;
            case 43:
                // Turns the stack top x into local 12 followed by x, so x ends up above.
                objectStack[14] = objectStack[stackPointer-1];
                objectStack[stackPointer-1] = null;
                objectStack[stackPointer-1] = objectStack[12];
                objectStack[stackPointer++] = objectStack[14];
                return 0;
            case 44:
                objectStack[stackPointer++] = objectStack[12];
                return 0;
            case 45:
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 2;
                return 0;
            case 46:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]%intStack[stackPointer - 1];
                stackPointer--;
                return 0;
            case 47:
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 2;
                // Computes 2 % 2, so the net effect is a single pushed 0.
                intStack[stackPointer-2] = intStack[stackPointer-2]%intStack[stackPointer-1];
                stackPointer--;
                return 0;
            case 48:
                intStack[stackPointer++] = 2;
                return 0;
            case 49:
                intStack[stackPointer++] = 2;
                // Replaces the top with its remainder modulo 2; 7 becomes 1 and -7 becomes -1
                // under Java's sign rule.
                intStack[stackPointer-2] = intStack[stackPointer-2]%intStack[stackPointer-1];
                stackPointer--;
                return 0;
            case 50:
                intStack[stackPointer++] = 5;
                return 0;
            case 51:
                // Duplicates the top int, then pushes 128: [x] becomes [x, x, 128].
                intStack[stackPointer] = intStack[stackPointer-1];
                stackPointer++;
                intStack[stackPointer++] = 128;
                return 0;
            case 52:
                intStack[stackPointer++] = 7;
                return 0;
            case 53:
                // The pointer is never decremented, so [a, b] becomes [a+b, a+b, 128]; with 3 and
                // 4 the result is [7, 7, 128].
                intStack[stackPointer - 2] = intStack[stackPointer - 2]+intStack[stackPointer - 1];
                intStack[stackPointer-1] = intStack[stackPointer-2];
                intStack[stackPointer++] = 128;
                return 0;
            case 54:
                // The constant is written just above the top as scratch, not pushed; [x] becomes
                // [x+61, x+61].
                intStack[stackPointer] = 61;
                intStack[stackPointer-1] = intStack[stackPointer-1]+intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer-1];
                stackPointer++;
                return 0;
            case 55:
                intStack[stackPointer] = 128;
                // Reduces the top modulo 128 in place, with no net push; 200 becomes 72.
                intStack[stackPointer-1] = intStack[stackPointer-1]%intStack[stackPointer];
                return 0;
            case 56:
                intStack[stackPointer] = 41;
                // Adds 41 to the top in place, using the free slot above as scratch.
                intStack[stackPointer-1] = intStack[stackPointer-1]+intStack[stackPointer];
                return 0;
            case 57:
                intStack[stackPointer] = intStack[stackPointer-1];
                stackPointer++;
                return 0;
            case 58:
                intStack[stackPointer++] = 128;
                return 0;
            case 59:
                intStack[stackPointer++] = 123;
                return 0;
            case 60:
                // Pops the int straight into flag, without turning it into 0 or 1.
                flag = intStack[--stackPointer];
                return 0;
            case 61:
                intStack[stackPointer++] = 1;
                return 0;
            case 62:
                intStack[stackPointer++] = 2;
                return 0;
            case 63:
                intStack[stackPointer++] = 74;
                return 0;
            case 64:
                intStack[stackPointer++] = 75;
                return 0;
            case 65:
                intStack[stackPointer++] = 57;
                return 0;
            case 66:
                intStack[stackPointer++] = 16;
                return 0;
            case 67:
                intStack[stackPointer++] = 47;
                return 0;
            default:
                return location;
        }
    }

    public int flag;
    public Object auxObject;
    public double doubleValue;
    public long longValue;
    public float floatValue;
    public int scratchInt;
    public long scratchLong;
    public float scratchFloat;
    public double scratchDouble;
    public Object resultObject;

    /**
     * firstObject and secondObject go into locals 10 and 11, outside the operand region that
     * pushes start filling at index 0.
     */
    public InternalReadercancelReading1(final Object firstObject, final Object secondObject) {
        objectStack[10] = firstObject;
        objectStack[11] = secondObject;

        stackPointer = 0;
        // Stays -1 until instruction 3 sets it, so 4 and 7 depend on 3 having run first.
        basePointer = -1;
    }
}
