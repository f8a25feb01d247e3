/*
 * Runs one instruction per call against five parallel operand arrays (int, long, float, double,
 * Object) that share a single top index, so a slot number names a stack position whatever its
 * type. Callers set a public *Arg field, call execute with a key, then read the matching *Result
 * field. Execute returns 0 for a handled key and echoes any other key back. The constructor parks
 * its option object in object slot 8 and leaves the read cursor at -1, so key 1 must run before
 * any key that reads through the cursor. Stack state persists between calls, so a sequence of keys
 * acts as a program only in the order it is issued.
 */
package io.weldaria.softpos.library;

/**
 * Small stack machine: each call to {@link #execute(int)} runs one instruction
 * on typed operand stacks. Known keys return 0, unknown keys are returned unchanged.
 */
public class StackInterpreter {
    /**
     * Input operands: a caller fills the relevant *Arg field before calling execute, and each push
     * key copies it onto the stack of its own type, while key 1 uses intArg as a count.
     */
    public int intArg;
    public float floatArg;
    /**
     * Outputs written by execute; each keeps its last value until another key overwrites it, so a
     * caller should read it right after the call that produced it.
     */
    public float floatResult;
    public long longResult;
    public Object objectResult;
    public int intResult;
    public double doubleResult;
    public long longArg;
    public Object objectArg;
    public double doubleArg;
    /**
     * Nine slots per type, all indexed by stackTop; a push of one type leaves the other arrays'
     * slot at that position untouched, and a push at position 9 throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[9];
    private final long[] longStack = new long[9];
    private final float[] floatStack = new float[9];
    private final double[] doubleStack = new double[9];
    /**
     * Slot 8 holds the constructor's option, so a ninth push overwrites it before key 4 can copy
     * it again.
     */
    private final Object[] objectStack = new Object[9];
    /**
     * Index of the next free slot, shared by all five arrays; the top value sits at stackTop - 1.
     */
    private int stackTop;
    /**
     * Separate read cursor that walks upward without changing stackTop; it is repositioned only by
     * key 1 and advanced by each cursor read.
     */
    private int programCounter;

    /**
     * Most keys push a constant or argument, pop or peek into a result field, or combine the top
     * slots in place. Keys 1 to 87 return 0; any other value, including 0 and negatives, falls to
     * default and is returned without touching state.
     */
    public int execute(int key) {
        switch(key) {
            case 1 :
            {
                // Drops intArg slots at once and points the cursor at the new top, so later cursor
                // reads walk up through the dropped values; e.g. stackTop 5 and intArg 2 give
                // stackTop 3 and cursor 3.
                stackTop -= intArg;
                programCounter = stackTop;
                break;
            }
            case 2 :
            {
                // Reads the object at the cursor and advances it; clearing the slot leaves the
                // reference only in objectResult.
                final int index = programCounter++;
                final Object valTemp = objectStack[index];
                objectStack[index] = null;
                objectResult = valTemp;
                break;
            }
            case 3 :
            {
                objectStack[stackTop++] = objectArg;
                break;
            }
            case 4 :
            {
                // Pushes the option object kept in slot 8 by the constructor.
                objectStack[stackTop++] = objectStack[8];
                break;
            }
            case 5 :
            {
                final int[] temp = intStack;
                // Pushes two 2s, growing the stack by two.
                temp[stackTop++] = 2;
                temp[stackTop++] = 2;
                break;
            }
            case 6 :
            {
                final int[] temp = intStack;
                stackTop--;
                // Pops two int operands, computing their remainder into the slot that is then
                // dropped, and clears that slot's object reference.
                temp[stackTop - 1] = temp[stackTop - 1] % temp[stackTop];
                stackTop--;
                objectStack[stackTop] = null;
                break;
            }
            case 7 :
            {
                // Does nothing but still returns 0, so it counts as a known key.
                break;
            }
            case 8 :
            {
                // Takes the top object into objectResult and nulls its slot but leaves stackTop
                // unchanged, so the position stays occupied by null.
                final Object valTemp = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                objectResult = valTemp;
                break;
            }
            case 9 :
            {
                intStack[stackTop++] = intArg;
                break;
            }
            case 10 :
            {
                // Pushes a fixed int; the keys below that push a single literal differ only in the
                // value.
                intStack[stackTop++] = 53;
                break;
            }
            case 11 :
            {
                final int[] temp = intStack;
                stackTop--;
                // Pops the top and adds it into the slot beneath, a net pop of one.
                temp[stackTop - 1] = temp[stackTop - 1] + temp[stackTop];
                break;
            }
            case 12 :
            {
                final int[] temp = intStack;
                // Duplicates the top, then reduces the copy modulo 128 in place, leaving [x, x %
                // 128]; e.g. 300 becomes [300, 44], and -5 becomes [-5, -5] because Java's
                // remainder keeps the dividend's sign.
                temp[stackTop] = temp[stackTop - 1];
                stackTop++;
                temp[stackTop++] = 128;
                stackTop--;
                temp[stackTop - 1] = temp[stackTop - 1] % temp[stackTop];
                break;
            }
            case 13 :
            {
                // Reads the int at the cursor and advances it; throws
                // ArrayIndexOutOfBoundsException while the cursor is still -1 from the
                // constructor.
                intResult = intStack[programCounter++];
                break;
            }
            case 14 :
            {
                stackTop--;
                // Pops the top and reports 1 if it was nonzero, 0 otherwise; key 31 is the inverse
                // test.
                intResult = (intStack[stackTop] == 0) ? 0 : 1;
                break;
            }
            case 15 :
            {
                final int[] temp = intStack;
                // Replaces the top with its remainder by 2: 7 gives 1, -7 gives -1.
                temp[stackTop++] = 2;
                stackTop--;
                temp[stackTop - 1] = temp[stackTop - 1] % temp[stackTop];
                break;
            }
            case 16 :
            {
                // Pushes null and then casts it to int[] to read a length, so this key always ends
                // in NullPointerException.
                objectStack[stackTop++] = null;
                final Object valTemp = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((int[]) valTemp).length;
                break;
            }
            case 17 :
            {
                stackTop--;
                objectStack[stackTop] = null;
                break;
            }
            case 18 :
            {
                intStack[stackTop++] = 27;
                break;
            }
            case 19 :
            {
                final int[] temp = intStack;
                stackTop--;
                // Adds the top two, duplicates the sum and pushes 128, leaving [s, s, 128]; e.g.
                // [3, 4] becomes [7, 7, 128], and key 20 next gives [7, 7].
                temp[stackTop - 1] = temp[stackTop - 1] + temp[stackTop];
                temp[stackTop] = temp[stackTop - 1];
                stackTop++;
                temp[stackTop++] = 128;
                break;
            }
            case 20 :
            {
                final int[] temp = intStack;
                stackTop--;
                // Remainder of the second value by the top, a net pop of one; a zero divisor
                // throws ArithmeticException.
                temp[stackTop - 1] = temp[stackTop - 1] % temp[stackTop];
                break;
            }
            case 21 :
            {
                intStack[stackTop++] = 2;
                break;
            }
            case 22 :
            {
                final int[] temp = intStack;
                // Pushes 93 and a 0 divisor, so the integer division always throws
                // ArithmeticException before returning.
                temp[stackTop++] = 93;
                temp[stackTop++] = 0;
                stackTop--;
                temp[stackTop - 1] = temp[stackTop - 1] / temp[stackTop];
                break;
            }
            case 23 :
            {
                // Pops the top int into intResult.
                intResult = intStack[--stackTop];
                break;
            }
            case 24 :
            {
                intStack[stackTop++] = 0;
                break;
            }
            case 25 :
            {
                intStack[stackTop++] = 1;
                break;
            }
            case 26 :
            {
                intStack[stackTop++] = 12;
                break;
            }
            case 27 :
            {
                intStack[stackTop++] = 15;
                break;
            }
            case 28 :
            {
                // Nulls every object slot below the current top and restarts the stack with
                // objectArg as its only entry; the int, long and float arrays keep stale values,
                // and slot 8 survives unless the stack was already nine deep.
                for(int i = stackTop - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                stackTop = 1;
                objectStack[0] = objectArg;
                break;
            }
            case 29 :
            {
                final int[] temp = intStack;
                // Duplicates the top int.
                temp[stackTop] = temp[stackTop - 1];
                stackTop++;
                break;
            }
            case 30 :
            {
                final int[] temp = intStack;
                // Replaces the top with its remainder by 128.
                temp[stackTop++] = 128;
                stackTop--;
                temp[stackTop - 1] = temp[stackTop - 1] % temp[stackTop];
                break;
            }
            case 31 :
            {
                stackTop--;
                // Pops the top and reports 1 when it was zero, 0 otherwise.
                intResult = (intStack[stackTop] != 0) ? 0 : 1;
                break;
            }
            case 32 :
            {
                objectStack[stackTop++] = null;
                break;
            }
            case 33 :
            {
                longStack[stackTop++] = longArg;
                break;
            }
            case 34 :
            {
                // Peeks the top long without popping it.
                longResult = longStack[stackTop - 1];
                break;
            }
            case 35 :
            {
                intStack[stackTop++] = 75;
                break;
            }
            case 36 :
            {
                final int[] temp = intStack;
                // Duplicates the top and pushes 128 without reducing, leaving [x, x, 128].
                temp[stackTop] = temp[stackTop - 1];
                stackTop++;
                temp[stackTop++] = 128;
                break;
            }
            case 37 :
            {
                intStack[stackTop++] = 14;
                break;
            }
            case 38 :
            {
                intStack[stackTop++] = 35;
                break;
            }
            case 39 :
            {
                intStack[stackTop++] = 1;
                break;
            }
            case 40 :
            {
                intStack[stackTop++] = 9;
                break;
            }
            case 41 :
            {
                final int[] temp = intStack;
                // Pushes two 2s and takes their remainder, a net push of a single 0.
                temp[stackTop++] = 2;
                temp[stackTop++] = 2;
                stackTop--;
                temp[stackTop - 1] = temp[stackTop - 1] % temp[stackTop];
                break;
            }
            case 42 :
            {
                intStack[stackTop++] = 123;
                break;
            }
            case 43 :
            {
                intStack[stackTop++] = 87;
                break;
            }
            case 44 :
            {
                // Peeks the top int without popping it.
                intResult = intStack[stackTop - 1];
                break;
            }
            case 45 :
            {
                intStack[stackTop++] = 47;
                break;
            }
            case 46 :
            {
                intStack[stackTop++] = 128;
                break;
            }
            case 47 :
            {
                final int[] temp = intStack;
                temp[stackTop++] = 78;
                temp[stackTop++] = 0;
                stackTop--;
                temp[stackTop - 1] = temp[stackTop - 1] / temp[stackTop];
                break;
            }
            case 48 :
            {
                intStack[stackTop++] = 99;
                break;
            }
            case 49 :
            {
                intStack[stackTop++] = 24;
                break;
            }
            case 50 :
            {
                intStack[stackTop++] = 11;
                break;
            }
            case 51 :
            {
                final int[] temp = intStack;
                // Adds 71 to the top in place; keys 52, 54 and 58 do the same with other
                // constants.
                temp[stackTop++] = 71;
                stackTop--;
                temp[stackTop - 1] = temp[stackTop - 1] + temp[stackTop];
                break;
            }
            case 52 :
            {
                final int[] temp = intStack;
                temp[stackTop++] = 97;
                stackTop--;
                temp[stackTop - 1] = temp[stackTop - 1] + temp[stackTop];
                break;
            }
            case 53 :
            {
                // Replaces the top array with its length, then pops that position and clears its
                // object slot; the cast throws ClassCastException for a non-int[] object and
                // NullPointerException for null.
                final Object valTemp = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((int[]) valTemp).length;
                stackTop--;
                objectStack[stackTop] = null;
                break;
            }
            case 54 :
            {
                final int[] temp = intStack;
                temp[stackTop++] = 115;
                stackTop--;
                temp[stackTop - 1] = temp[stackTop - 1] + temp[stackTop];
                break;
            }
            case 55 :
            {
                intStack[stackTop++] = 82;
                break;
            }
            case 56 :
            {
                intStack[stackTop++] = 0;
                break;
            }
            case 57 :
            {
                final int[] temp = intStack;
                // Integer division of the second value by the top, then one more pop that clears
                // the object slot, shrinking the stack by two.
                stackTop--;
                temp[stackTop - 1] = temp[stackTop - 1] / temp[stackTop];
                stackTop--;
                objectStack[stackTop] = null;
                break;
            }
            case 58 :
            {
                final int[] temp = intStack;
                temp[stackTop++] = 37;
                stackTop--;
                temp[stackTop - 1] = temp[stackTop - 1] + temp[stackTop];
                break;
            }
            case 59 :
            {
                intStack[stackTop++] = 63;
                break;
            }
            case 60 :
            {
                final int[] temp = intStack;
                temp[stackTop++] = 55;
                temp[stackTop++] = 0;
                break;
            }
            case 61 :
            {
                intStack[stackTop++] = 38;
                break;
            }
            case 62 :
            {
                final int[] temp = intStack;
                temp[stackTop++] = 0;
                temp[stackTop++] = 0;
                temp[stackTop++] = 0;
                break;
            }
            case 63 :
            {
                final float[] temp = floatStack;
                temp[stackTop++] = 0f;
                temp[stackTop++] = 0f;
                break;
            }
            case 64 :
            {
                // Reads the float at the cursor and advances it.
                floatResult = floatStack[programCounter++];
                break;
            }
            case 65 :
            {
                floatStack[stackTop++] = floatArg;
                break;
            }
            case 66 :
            {
                // Compares the top float with 0f, leaving 1, 0 or -1 in the int slot; NaN gives -1
                // because both tests fail.
                final float[] temp = floatStack;
                temp[stackTop++] = 0f;
                stackTop--;
                final float temp1 = temp[stackTop - 1];
                final float temp2 = temp[stackTop];
                intStack[stackTop - 1] = (temp1 > temp2) ? 1 : ((temp1 == temp2) ? 0 : -1);
                break;
            }
            case 67 :
            {
                intStack[stackTop++] = 22;
                break;
            }
            case 68 :
            {
                final int[] temp = intStack;
                // With [a, b, c] on top, computes b >> c, then a minus that, narrowed to char so
                // the result is its low 16 bits unsigned; e.g. [100, 64, 2] gives 84 and [0, 4, 2]
                // gives 65535.
                stackTop--;
                temp[stackTop - 1] = temp[stackTop - 1] >> temp[stackTop];
                stackTop--;
                temp[stackTop - 1] = (char) (temp[stackTop - 1] - temp[stackTop]);
                break;
            }
            case 69 :
            {
                final int[] temp = intStack;
                temp[stackTop++] = 9;
                temp[stackTop++] = 0;
                break;
            }
            case 70 :
            {
                final int[] temp = intStack;
                temp[stackTop++] = 0;
                temp[stackTop++] = 0;
                break;
            }
            case 71 :
            {
                // Reads the long at the cursor and advances it.
                longResult = longStack[programCounter++];
                break;
            }
            case 72 :
            {
                final int[] temp = intStack;
                // Shifts the top right by 16 with sign fill: 0x12345678 gives 0x1234, and negative
                // values stay negative.
                temp[stackTop++] = 16;
                stackTop--;
                temp[stackTop - 1] = temp[stackTop - 1] >> temp[stackTop];
                break;
            }
            case 73 :
            {
                final int[] temp = intStack;
                stackTop--;
                temp[stackTop - 1] = temp[stackTop - 1] - temp[stackTop];
                break;
            }
            case 74 :
            {
                floatStack[stackTop++] = 0f;
                break;
            }
            case 75 :
            {
                final float[] temp = floatStack;
                // Compares the top float with 0f as key 66 does, then adds that -1, 0 or 1 to the
                // int beneath, a net pop of one; e.g. int 5 under float 2.5 gives 6.
                temp[stackTop++] = 0f;
                stackTop--;
                final float temp1 = temp[stackTop - 1];
                final float temp2 = temp[stackTop];
                intStack[stackTop - 1] = (temp1 > temp2) ? 1 : ((temp1 == temp2) ? 0 : -1);
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            }
            case 76 :
            {
                intStack[stackTop++] = 16;
                break;
            }
            case 77 :
            {
                final int[] temp = intStack;
                stackTop--;
                temp[stackTop - 1] = temp[stackTop - 1] >> temp[stackTop];
                break;
            }
            case 78 :
            {
                intStack[stackTop++] = 48;
                break;
            }
            case 79 :
            {
                final int[] temp = intStack;
                stackTop--;
                // Subtracts the top from the value beneath and narrows to char, so 3 - 5 gives
                // 65534 rather than -2.
                temp[stackTop - 1] = (char) (temp[stackTop - 1] - temp[stackTop]);
                break;
            }
            case 80 :
            {
                intStack[stackTop++] = 18;
                break;
            }
            case 81 :
            {
                final int[] temp = intStack;
                // Same as key 68 without narrowing: [100, 64, 2] gives 84 but [0, 4, 2] gives -1.
                stackTop--;
                temp[stackTop - 1] = temp[stackTop - 1] >> temp[stackTop];
                stackTop--;
                temp[stackTop - 1] = temp[stackTop - 1] - temp[stackTop];
                break;
            }
            case 82 :
            {
                final float[] temp = floatStack;
                // Compares the top float with 0f and narrows the result to char, so a negative or
                // NaN input yields 65535 instead of -1.
                temp[stackTop++] = 0f;
                stackTop--;
                final float temp1 = temp[stackTop - 1];
                final float temp2 = temp[stackTop];
                intStack[stackTop - 1] = (temp1 > temp2) ? 1 : ((temp1 == temp2) ? 0 : -1);
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                break;
            }
            case 83 :
            {
                longStack[stackTop++] = 0L;
                break;
            }
            case 84 :
            {
                final int[] temp = intStack;
                // Compares the two top longs, writing -1, 0 or 1 into the int slot of the lower
                // one and popping the upper; e.g. longs 3 and 9 give -1.
                stackTop--;
                temp[stackTop - 1] = (longStack[stackTop - 1] < longStack[stackTop])?-1:(longStack[stackTop - 1] == longStack[stackTop])?0
                :1;
                break;
            }
            case 85 :
            {
                intStack[stackTop++] = 41;
                break;
            }
            case 86 :
            {
                final int[] temp = intStack;
                // Takes the top modulo 2, then pops that result and clears its object slot, a net
                // pop of one.
                temp[stackTop++] = 2;
                stackTop--;
                temp[stackTop - 1] = temp[stackTop - 1] % temp[stackTop];
                stackTop--;
                objectStack[stackTop] = null;
                break;
            }
            case 87 :
            {
                intStack[stackTop++] = 39;
                break;
            }
            default:
                return key;
        }
        return 0;
    }

    public StackInterpreter(Object option) {
        // Parks the option in the highest object slot, where key 4 can copy it and pushes below
        // position 8 leave it alone.
        objectStack[8] = option;
        stackTop = 0;
        // The cursor starts before slot 0, so cursor reads fail until key 1 positions it.
        programCounter = -1;
    }
}
