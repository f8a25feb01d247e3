/*
 * Interprets one integer instruction code per call to execute, moving ints, longs and objects
 * across five typed arrays that share a single stackPointer, so a slot index means the same
 * position in every array. A constructor places its arguments into the local slots and resets the
 * pointers; the caller then sets frameSize, receiver or longValue as needed and drives execute
 * repeatedly. Instructions report outcomes through the public fields result and flag rather than
 * the return value. Case 3 must run before cases 4 and 17, since those read from readIndex, which
 * starts at -1. An unrecognised code is returned unchanged so the caller can handle it.
 */
package io.weldaria.softpos.library;

/**
 * Small stack machine; slots 8 to 13 of the stacks double as local variables.
 */
public class otherAmount {

    /**
     * Local slots sit inside the same 14-element arrays as the operand stack, so pushes leave
     * locals intact only while stackPointer stays below 8.
     */
    private static final int I_LOCAL_0 = 8;
    private static final int I_LOCAL_1 = 9;
    private static final int I_LOCAL_2 = 10;
    private static final int I_LOCAL_3 = 11;
    private static final int I_LOCAL_4 = 12;
    private static final int I_LOCAL_5 = 13;

    /**
     * Each typed array is indexed by the same stackPointer; an instruction picks which array to
     * read or write, so an int and an object can occupy the same slot number independently.
     */
    private final int intStack[] = new int[14];

    private final long longStack[] = new long[14];
    private final float floatStack[] = new float[14];
    private final double doubleStack[] = new double[14];
    private final Object objectStack[] = new Object[14];
    /**
     * stackPointer is the next free slot; readIndex is a second cursor that case 3 sets and cases
     * 4 and 17 advance upward.
     */
    private int stackPointer, readIndex;

    /**
     * result receives objects taken off the stack by cases 4 and 11; receiver is pushed by case 2
     * and becomes the sole entry when case 26 resets the stack.
     */
    public Object result, receiver;
    /**
     * Set by cases 17, 18, 23, 33 and 52; 18 and 52 store 1 for zero or null and 0 otherwise,
     * while 33 stores the reverse.
     */
    public int flag;
    /**
     * Number of slots case 3 drops from the stack, and the value case 13 pushes.
     */
    public int frameSize;
    public long longValue;
    public float floatValue;
    public double doubleValue;
    public long longField;
    public float floatField;
    public double doubleField;

    /**
     * Object local 0 holds the first argument; readIndex -1 marks that no frame has been dropped
     * yet.
     */
    public otherAmount(Object onUpdate) {
        this.objectStack[I_LOCAL_0] = onUpdate;
        this.stackPointer = 0;
        this.readIndex = -1;
    }

    /**
     * The int goes into the int array's local 1, which case 40 pushes; it is separate from the
     * object local 1 set by the third constructor.
     */
    public otherAmount(Object onUpdate, int value) {
        this.objectStack[I_LOCAL_0] = onUpdate;
        this.intStack[I_LOCAL_1] = value;
        this.stackPointer = 0;
        this.readIndex = -1;
    }

    public otherAmount(Object onUpdate, Object onFinish) {
        this.objectStack[I_LOCAL_0] = onUpdate;
        this.objectStack[I_LOCAL_1] = onFinish;
        this.stackPointer = 0;
        this.readIndex = -1;
    }

    /**
     * Executes a single instruction.
     *
     * @param extraN the instruction code
     * @return 0 when the instruction was handled, otherwise {@code extraN}
     */
    public int execute(int extraN) {

        // Ops that write a constant at intStack[stackPointer] without incrementing use that slot
        // as scratch, so only the value below it changes.
        switch (extraN) {
            case 1:
                objectStack[stackPointer++] = objectStack[I_LOCAL_1];
                break;
            case 2:
                objectStack[stackPointer++] = receiver;
                break;
            case 14:
                intStack[stackPointer++] = 29;
                break;
            case 8:
                intStack[stackPointer++] = 2;
                break;
            case 9:
                stackPointer--;
                // Pops the divisor and leaves the remainder in its place, e.g. ints [7, 2] with
                // stackPointer 2 become [1] with stackPointer 1.
                intStack[stackPointer - 1] %= intStack[stackPointer];
                break;
            case 10:
                objectStack[--stackPointer] = null;
                break;
            case 11:
                result = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                break;
            case 28:
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 2;
                break;
            case 29:
                stackPointer--;
                // Same remainder as case 9, then one further slot is popped and its object
                // reference cleared, so the net depth drops by two.
                intStack[stackPointer - 1] %= intStack[stackPointer];
                objectStack[--stackPointer] = null;
                break;
            case 30:
                intStack[stackPointer++] = 65;
                break;
            case 15:
                stackPointer--;
                intStack[stackPointer - 1] += intStack[stackPointer];
                break;
            case 16:
                // The index is taken before the increment while the right side sees the new
                // pointer, so this copies the top value; [x] becomes [x, x, 128].
                intStack[stackPointer++] = intStack[stackPointer - 2];
                intStack[stackPointer++] = 128;
                break;
            case 31:
                // The left index is fixed before the pop, so the top is added into the value below
                // it; [a, b] ends as [a+b, a+b, 128].
                intStack[stackPointer - 2] += intStack[--stackPointer];
                intStack[stackPointer++] = intStack[stackPointer - 2];
                intStack[stackPointer++] = 128;
                break;
            case 32:
                // Reduces the top value modulo 2 in place without changing depth, e.g. 7 becomes
                // 1; case 36 does the same with 128.
                intStack[stackPointer] = 2;
                intStack[stackPointer - 1] %= intStack[stackPointer];
                break;
            case 17:
                flag = intStack[readIndex++];
                break;
            case 18:
                flag = intStack[--stackPointer] != 0 ? 0 : 1;
                break;
            case 33:
                flag = intStack[--stackPointer] == 0 ? 0 : 1;
                break;
            case 34:
                intStack[stackPointer++] = 33;
                break;
            case 35:
                // The post-increment on the right makes this a duplicate of the top int: [x]
                // becomes [x, x].
                intStack[stackPointer] = intStack[stackPointer++ - 1];
                break;
            case 3:
                // Drops frameSize slots and points readIndex at the first dropped slot, e.g.
                // stackPointer 5 and frameSize 2 give stackPointer 3 and readIndex 3, so case 17
                // then reads intStack[3].
                readIndex = (stackPointer -= frameSize);
                break;
            case 36:
                intStack[stackPointer] = 128;
                intStack[stackPointer - 1] %= intStack[stackPointer];
                break;
            case 37:
                objectStack[stackPointer++] = null;
                intStack[stackPointer - 1] = ((int[]) objectStack[stackPointer - 1]).length;
                break;
            case 38:
                intStack[stackPointer++] = 63;
                break;
            case 39:
                intStack[stackPointer++] = 77;
                break;
            case 40:
                intStack[stackPointer++] = intStack[I_LOCAL_1];
                break;
            case 41:
                intStack[stackPointer] = 2;
                intStack[stackPointer - 1] %= intStack[stackPointer];
                objectStack[--stackPointer] = null;
                break;
            case 42:
                intStack[stackPointer++] = 37;
                break;
            case 43:
                intStack[stackPointer] = 3;
                intStack[stackPointer - 1] += intStack[stackPointer];
                break;
            case 44:
                // Duplicates the top and reduces the copy modulo 128, so [200] becomes [200, 72].
                intStack[stackPointer++] = intStack[stackPointer - 2];
                intStack[stackPointer] = 128;
                intStack[stackPointer - 1] %= intStack[stackPointer];
                break;
            case 45:
                intStack[stackPointer++] = 64;
                break;
            case 46:
                intStack[stackPointer] = 113;
                intStack[stackPointer - 1] += intStack[stackPointer];
                break;
            case 19:
                objectStack[stackPointer++] = objectStack[I_LOCAL_0];
                break;
            case 47:
                intStack[stackPointer++] = 19;
                break;
            case 48:
                intStack[stackPointer++] = 128;
                break;
            case 4:
                // Takes the object at readIndex, advances past it, and clears the slot it came
                // from.
                result = objectStack[readIndex++];
                objectStack[readIndex - 1] = null;
                break;
            case 49:
                intStack[stackPointer] = 89;
                // Adds 89 to the top and then duplicates the sum, so [10] becomes [99, 99]; cases
                // 72 and 73 follow the same pattern with 57 and 73.
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer++] = intStack[stackPointer - 2];
                break;
            case 50:
                intStack[stackPointer++] = 47;
                break;
            case 51:
                // The top array's length is written to the int slot, then that slot is popped,
                // leaving the length one position above the new top.
                intStack[stackPointer - 1] = ((int[]) objectStack[stackPointer - 1]).length;
                objectStack[--stackPointer] = null;
                break;
            case 20:
                objectStack[stackPointer++] = objectStack[stackPointer - 2];
                break;
            case 52:
                // After the pop, stackPointer already indexes the popped slot, so the second line
                // clears that reference.
                flag = objectStack[--stackPointer] != null ? 0 : 1;
                objectStack[stackPointer] = null;
                break;
            case 21:
                objectStack[stackPointer++] = null;
                break;
            case 53:
                objectStack[stackPointer++] = null;
                objectStack[stackPointer++] = null;
                break;
            case 5:
                objectStack[stackPointer++] = objectStack[I_LOCAL_0];
                // The right side reads the slot just filled with local 0, so this pushes local 0
                // twice.
                objectStack[stackPointer++] = objectStack[stackPointer - 2];
                break;
            case 22:
                // Replaces the top array reference with its length at the same depth, clearing the
                // object so the int array alone holds the slot.
                intStack[stackPointer - 1] = ((int[]) objectStack[stackPointer - 1]).length;
                objectStack[stackPointer - 1] = null;
                break;
            case 54:
                intStack[stackPointer++] = 127;
                break;
            case 55:
                stackPointer--;
                intStack[stackPointer - 1] -= intStack[stackPointer];
                break;
            case 6:
                objectStack[I_LOCAL_2] = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                break;
            case 56:
                objectStack[I_LOCAL_3] = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                break;
            case 57:
                objectStack[stackPointer++] = objectStack[I_LOCAL_3];
                break;
            case 58:
                objectStack[I_LOCAL_1] = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                break;
            case 59:
                intStack[stackPointer++] = 16;
                break;
            case 60:
                // Consumes three ints [a, b, c] and leaves a - (b >> c); for example [100, 40, 2]
                // gives 40 >> 2 = 10 and then 90, with Java using only the low five bits of c.
                stackPointer -= 2;
                intStack[stackPointer] >>= intStack[stackPointer + 1];
                intStack[stackPointer - 1] -= intStack[stackPointer];
                break;
            case 61:
                objectStack[I_LOCAL_4] = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                break;
            case 62:
                objectStack[stackPointer++] = objectStack[I_LOCAL_4];
                break;
            case 63:
                longStack[stackPointer++] = longValue;
                break;
            case 64:
                // A zero long in the scratch slot makes this the sign of the top long as -1, 0 or
                // 1; that sign is then subtracted from the int below, e.g. int 5 under long -7
                // gives 5 - (-1) = 6.
                longStack[stackPointer] = 0L;
                intStack[stackPointer - 1] = (longStack[stackPointer - 1] <
                        longStack[stackPointer]) ? -1 : ((
                        longStack[stackPointer - 1] == longStack[stackPointer]) ? 0 : 1);
                stackPointer--;
                intStack[stackPointer - 1] -= intStack[stackPointer];
                break;
            case 65:
                objectStack[I_LOCAL_5] = objectStack[--stackPointer];
                // Stores the top object into local 5 and then writes it back to the same slot, so
                // it remains on the stack; case 68 does this with local 1.
                objectStack[stackPointer++] = objectStack[stackPointer - 1];
                break;
            case 66:
                objectStack[I_LOCAL_3] = objectStack[--stackPointer];
                // Moves the top object into local 3 and replaces it with local 0 at the same
                // depth; case 69 does the same with local 4.
                objectStack[stackPointer++] = objectStack[I_LOCAL_0];
                break;
            case 67:
                intStack[stackPointer++] = 127;
                intStack[stackPointer++] = 0;
                break;
            case 68:
                objectStack[I_LOCAL_1] = objectStack[--stackPointer];
                objectStack[stackPointer++] = objectStack[stackPointer - 1];
                break;
            case 69:
                objectStack[I_LOCAL_4] = objectStack[--stackPointer];
                objectStack[stackPointer++] = objectStack[I_LOCAL_0];
                break;
            case 70:
                intStack[I_LOCAL_5] = intStack[--stackPointer];
                break;
            case 71:
                objectStack[stackPointer++] = objectStack[I_LOCAL_1];
                objectStack[stackPointer++] = objectStack[I_LOCAL_2];
                // Pushes object locals 1 and 2 and then int local 5, adding three slots in that
                // order.
                intStack[stackPointer++] = intStack[I_LOCAL_5];
                break;
            case 72:
                intStack[stackPointer] = 57;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer++] = intStack[stackPointer - 2];
                break;
            case 73:
                intStack[stackPointer] = 73;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer++] = intStack[stackPointer - 2];
                break;
            case 74:
                intStack[stackPointer++] = 49;
                intStack[stackPointer] = 0;
                intStack[stackPointer - 1] /= intStack[stackPointer];
                break;

            case 7:
                objectStack[stackPointer++] = objectStack[I_LOCAL_2];
                break;
            case 27:
                objectStack[stackPointer++] = objectStack[I_LOCAL_0];
                objectStack[stackPointer++] = objectStack[stackPointer - 2];
                // After pushing local 0 twice, one copy is popped into local 2, so the net effect
                // is one push of local 0 and local 2 set to it.
                objectStack[I_LOCAL_2] = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                break;
            case 23:
                flag = intStack[--stackPointer];
                break;
            case 24:
                intStack[stackPointer++] = 0;
                break;
            case 25:
                intStack[stackPointer++] = 1;
                break;
            case 26:
                // Clears every object slot in use, from the top down, then leaves receiver as the
                // only entry; int and long slots keep their old values.
                for (int i = stackPointer - 1; i >= 0; i--) objectStack[i] = null;
                objectStack[0] = receiver;
                stackPointer = 1;
                break;
            case 12:
                break;
            case 13:
                intStack[stackPointer++] = frameSize;
                break;
            default:
                // Returning the code signals that this instruction was not handled here.
                return extraN;
        }
        return 0;
    }

}
