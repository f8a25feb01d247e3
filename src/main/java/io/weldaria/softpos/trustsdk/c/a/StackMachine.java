/*
 * Interprets one numbered instruction per call against five parallel typed arrays that share a
 * single stack pointer, so a slot index names the same position whether it holds an int, long,
 * float, double or object. A caller picks a constructor to seed argument slots from 17 upward.
 * Before an instruction that pushes an input, it writes that input into the public parameter
 * fields or objectInput, then calls execute once per code in whatever order its program needs.
 * Results come back through flag, objectResult, longResult and floatResult, read after the
 * instruction that sets them. The cursor reads (codes 4, 7, 26, 175) depend on code 3 having
 * positioned readPointer first.
 */
package io.weldaria.softpos.trustsdk.c.a;

/**
 * Small stack machine. Slots 0..16 of the stacks are the operand stack, the
 * higher slots hold the constructor arguments and local values.
 */
public class StackMachine {

    /**
     * Condition output of the test instructions (10, 38, 77, 107, 116, 150, 165, 248), which store
     * 1 or 0; codes 4 and 20 instead copy a raw int into it, so it can hold any value.
     */
    public int flag;
    /**
     * Filled only by code 175 from the read cursor; it keeps its value until that code runs again.
     */
    public float floatResult;
    public double doubleResult;
    /**
     * Filled by code 26 from the read cursor.
     */
    public long longResult;
    /**
     * Filled by code 7, which takes the object at the read cursor and nulls its slot, and by code
     * 79, which takes the top object and nulls it without popping.
     */
    public Object objectResult;

    /**
     * Inputs the caller sets before the instruction that consumes them: intParam is pushed by code
     * 5 and is also the number of slots code 3 drops; floatParam, doubleParam and longParam are
     * pushed by codes 46, 305 and 27.
     */
    public int intParam;
    public float floatParam;
    public double doubleParam;
    public long longParam;
    /**
     * Pushed by code 1, and after the reset in code 237 it is the only object left on the stack,
     * in slot 0.
     */
    public Object objectInput;

    /**
     * A push writes only the array of its own type, so the other four arrays at that index keep
     * stale values, and an instruction must read a slot from the array it was written to. Besides
     * the argument slots, execute uses 24 to 31 as named locals for objects and 29 for an int. No
     * instruction checks depth: a push past slot 16 writes over argument slots, and one past 31
     * throws ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[32];
    private final long[] longStack = new long[32];
    private final float[] floatStack = new float[32];
    private final double[] doubleStack = new double[32];
    private final Object[] objectStack = new Object[32];
    /**
     * Index of the next free slot, so the top value is at stackPointer - 1; several instructions
     * also use the slot at stackPointer itself as scratch.
     */
    private int stackPointer;
    /**
     * Starts at -1, so codes 4, 7, 26 and 175 would index out of range unless code 3 has set the
     * cursor first; each of those reads advances it by one.
     */
    private int readPointer;

    /**
     * Objects go to slots 17 to 20 and ints to 21 to 23 in argument order; because slot numbers
     * are shared across arrays, code 74 finds intInput0 at slot 21 while objectStack[21] stays
     * null.
     */
    public StackMachine(
            Object objectInput0,
            Object objectInput1,
            Object objectInput2,
            Object objectInput3,
            int intInput0,
            int intInput1,
            int intInput2) {

        objectStack[17] = objectInput0;
        objectStack[18] = objectInput1;
        objectStack[19] = objectInput2;
        objectStack[20] = objectInput3;
        intStack[21] = intInput0;
        intStack[22] = intInput1;
        intStack[23] = intInput2;
        this.stackPointer = 0;
        this.readPointer = -1;
    }

    /**
     * Types alternate with argument order: objects at 17, 19, 21 and 22, ints at 18 and 20, so
     * each index is filled in only one of the two arrays.
     */
    public StackMachine(
            Object objectInput0,
            int intInput0,
            Object objectInput1,
            int intInput1,
            Object objectInput2,
            Object objectInput3) {

        objectStack[17] = objectInput0;
        intStack[18] = intInput0;
        objectStack[19] = objectInput1;
        intStack[20] = intInput1;
        objectStack[21] = objectInput2;
        objectStack[22] = objectInput3;
        this.stackPointer = 0;
        this.readPointer = -1;
    }

    /**
     * All five arguments are objects in slots 17 to 21; the int arrays at those slots keep their
     * initial 0.
     */
    public StackMachine(Object objectInput0,
                        Object objectInput1,
                        Object objectInput2,
                        Object objectInput3,
                        Object objectInput4) {
        objectStack[17] = objectInput0;
        objectStack[18] = objectInput1;
        objectStack[19] = objectInput2;
        objectStack[20] = objectInput3;
        objectStack[21] = objectInput4;
        this.stackPointer = 0;
        this.readPointer = -1;
    }


    /**
     * The int argument lands in slot 17, which codes 418 and 419 read and write, and the objects
     * in 18 and 19.
     */
    public StackMachine(int intInput0, Object objectInput1, Object objectInput2) {
        this.intStack[17] = intInput0;
        objectStack[18] = objectInput1;
        objectStack[19] = objectInput2;
        this.stackPointer = 0;
        this.readPointer = -1;
    }


    /**
     * Objects fill 17 to 19 and ints fill 20 and 21, so code 247 pushes intInput0 and code 74
     * pushes intInput1.
     */
    public StackMachine(Object objectInput0,
                        Object objectInput1,
                        Object objectInput2,
                        int intInput0,
                        int intInput1) {
        objectStack[17] = objectInput0;
        objectStack[18] = objectInput1;
        objectStack[19] = objectInput2;
        intStack[20] = intInput0;
        intStack[21] = intInput1;

        stackPointer = 0;
        readPointer = -1;
    }

    /**
     * Objects fill 17, 18, 20, 22 and 23 and ints fill 19 and 21, matching argument order.
     */
    public StackMachine(
            Object objectInput0,
            Object objectInput1,
            int intInput0,
            Object objectInput2,
            int intInput1,
            Object objectInput3,
            Object objectInput4) {
        objectStack[17] = objectInput0;
        objectStack[18] = objectInput1;
        intStack[19] = intInput0;
        objectStack[20] = objectInput2;
        intStack[21] = intInput1;
        objectStack[22] = objectInput3;
        objectStack[23] = objectInput4;

        stackPointer = 0;
        readPointer = -1;
    }


    /**
     * Runs one instruction. Returns 0 when the instruction was handled,
     * otherwise the unknown instruction code.
     */
    public int execute(int call) {
        // Java evaluates an array target's index before the right-hand side. So in forms like
        // intStack[sp - 2] = intStack[sp - 2] - intStack[--sp], the target stays at the old sp - 2
        // and the pre-decrement only selects the top operand and pops it. Several cases write a
        // constant into intStack[stackPointer], the free slot above the top, and use it as an
        // operand without pushing it.
        switch (call) {
            case 1:
                objectStack[stackPointer++] = objectInput;
                return 0;
            case 2:
                intStack[stackPointer++] = 1;
                intStack[stackPointer++] = 0;
                return 0;
            // Drops intParam slots at once and points readPointer at the lowest of them, so the
            // cursor reads then walk them upward in push order. Example: stackPointer 5 and
            // intParam 2 give stackPointer 3 and readPointer 3, so the next two reads take slot 3
            // and then slot 4. The dropped values stay in the arrays until read or overwritten.
            case 3:
                readPointer = (stackPointer -= intParam);
                return 0;
            // Copies the int at the cursor into flag and advances; unlike code 7 it leaves the
            // slot as it was.
            case 4:
                flag = intStack[readPointer++];
                return 0;
            case 5:
                intStack[stackPointer++] = intParam;
                return 0;
            case 6:
                intStack[stackPointer++] = 0;
                intStack[stackPointer++] = 0;
                return 0;
            // Nulls the slot after handing its object to objectResult, so the stack array no
            // longer holds that reference.
            case 7:
                objectResult = objectStack[readPointer];
                objectStack[readPointer++] = null;
                return 0;
            // Subtracts the top int from the one below and pops one. Example: [7, 3] becomes [4].
            // Overflow wraps as Java int arithmetic does.
            case 8:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        - intStack[--stackPointer];
                return 0;
            // Parks the top object in local 31 and puts slot 21's object in its place, so depth is
            // unchanged; code 112 later pushes local 31 back.
            case 9:
                objectStack[31] = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = objectStack[21];
                return 0;
            // Pops an int and sets flag to 1 for any nonzero value and 0 for zero; code 38 gives
            // the reverse.
            case 10:
                flag = intStack[--stackPointer] == 0 ? 0 : 1;
                return 0;
            case 11:
                objectStack[stackPointer++] = objectStack[21];
                return 0;
            // Copies the top object into local 29 without popping it; the null goes to the free
            // slot above the top, not to the copied slot.
            case 12:
                objectStack[29] = objectStack[stackPointer - 1];
                objectStack[stackPointer] = null;
                return 0;
            // Bitwise AND of the top two ints, popping one. Example: [12, 10] becomes [8].
            case 13:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        & intStack[--stackPointer];
                return 0;
            case 14:
                objectStack[stackPointer++] = objectStack[29];
                return 0;
            // Duplicates the top object: the target index is the old stackPointer, taken before
            // the post-increment, and the source is the old top. Example: [a] becomes [a, a]. Only
            // the object array is copied.
            case 15:
                objectStack[stackPointer] = objectStack[stackPointer++ - 1];
                return 0;
            case 16:
                objectStack[stackPointer++] = objectStack[17];
                return 0;
            // Pops the top object into local 29 and nulls the vacated slot; codes 18, 19, 63, 64,
            // 67, 68, 87, 88, 149 and 256 do the same for other slots.
            case 17:
                objectStack[29] = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            case 18:
                objectStack[28] = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            case 19:
                objectStack[30] = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            // Pops an int into flag unchanged, so here flag is not limited to 0 or 1.
            case 20:
                flag = intStack[--stackPointer];
                return 0;
            case 21:
                objectStack[stackPointer++] = objectStack[28];
                return 0;
            // Pushes an int literal; like every single int push, it leaves the object array at
            // that index holding whatever was there before.
            case 22:
                intStack[stackPointer++] = 30;
                return 0;
            // Arithmetic right shift of the top int by 22, with the shift count placed in the
            // scratch slot above, so depth stays the same. Example: 1073741824 becomes 256; a
            // negative value stays negative because the sign bit is copied in.
            case 23:
                intStack[stackPointer] = 22;
                intStack[stackPointer - 1] = intStack[stackPointer - 1]
                        >> intStack[stackPointer];
                return 0;
            case 24:
                intStack[stackPointer++] = -1;
                return 0;
            // Pushes long 0; a long takes one slot here, not two.
            case 25:
                longStack[stackPointer++] = 0;
                return 0;
            // Reads the long at the cursor into longResult and advances; it needs code 3 to have
            // run, like the other cursor reads.
            case 26:
                longResult = longStack[readPointer++];
                return 0;
            // Pushes whatever longParam holds when the call is made, so the caller must set it
            // first.
            case 27:
                longStack[stackPointer++] = longParam;
                return 0;
            case 28:
                intStack[stackPointer++] = 5923;
                return 0;
            // Compares the two top longs, giving -1 when the lower is smaller, 0 when equal and 1
            // otherwise. It adds that to the int below and keeps the low 16 bits through the char
            // cast. Example: int 10 under longs 5 and 9 gives -1, then 9. With 0 instead of 10,
            // the sum -1 becomes 65535. Three slots go in and one comes out.
            case 29:
                intStack[--stackPointer - 1] = (longStack[stackPointer - 1]
                        < longStack[stackPointer]) ? -1
                        : ((longStack[stackPointer - 1] == longStack[stackPointer])
                        ? 0 : 1);
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        + intStack[--stackPointer];
                intStack[stackPointer - 1] = (char) intStack[stackPointer - 1];
                return 0;
            case 30:
                objectStack[stackPointer++] = objectStack[19];
                return 0;
            case 31:
                intStack[stackPointer++] = 17;
                return 0;
            // Shifts the top int right by 16, subtracts it from the int below and pops one.
            // Example: [100, 196608] gives 196608 >> 16 = 3 and leaves [97].
            case 32:
                intStack[stackPointer] = 16;
                intStack[stackPointer - 1] = intStack[stackPointer - 1]
                        >> intStack[stackPointer];
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        - intStack[--stackPointer];
                return 0;
            case 33:
                intStack[stackPointer++] = 16;
                return 0;
            // Takes three ints [a, b, s], leaves a + (b >> s) and then pushes -1. Example: [5, 64,
            // 3] becomes [13, -1].
            case 34:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        >> intStack[--stackPointer];
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        + intStack[--stackPointer];
                intStack[stackPointer++] = -1;
                return 0;
            // Long compare of the two top slots into one int: -1 when lower < top, 0 when equal, 1
            // otherwise.
            case 35:
                intStack[--stackPointer - 1] = (longStack[stackPointer - 1]
                        < longStack[stackPointer]) ? -1
                        : ((longStack[stackPointer - 1] == longStack[stackPointer])
                        ? 0 : 1);
                return 0;
            // Adds the top two ints and keeps the low 16 bits. Example: [65535, 2] gives 65537,
            // stored as 1.
            case 36:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        + intStack[--stackPointer];
                intStack[stackPointer - 1] = (char) intStack[stackPointer - 1];
                return 0;
            case 37:
                objectStack[stackPointer++] = objectStack[20];
                return 0;
            // Pops an int and sets flag to 1 only when it is zero.
            case 38:
                flag = intStack[--stackPointer] != 0 ? 0 : 1;
                return 0;
            case 39:
                intStack[stackPointer++] = 1;
                return 0;
            case 40:
                intStack[stackPointer++] = 0;
                return 0;
            case 41:
                intStack[stackPointer++] = 4;
                intStack[stackPointer++] = 0;
                return 0;
            // Adds 20 to the top int in place through the scratch slot, then pushes 6 into that
            // same slot.
            case 42:
                intStack[stackPointer] = 20;
                intStack[stackPointer - 1] = intStack[stackPointer - 1]
                        + intStack[stackPointer];
                intStack[stackPointer++] = 6;
                return 0;
            // Shifts the lower int right by the top int and pops one. Java uses only the low five
            // bits of an int shift count, so a count of 33 shifts by 1.
            case 43:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        >> intStack[--stackPointer];
                return 0;
            case 44:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        + intStack[--stackPointer];
                return 0;
            case 45:
                intStack[stackPointer++] = 48;
                return 0;
            // Pushes floatParam as it stands at the time of the call.
            case 46:
                floatStack[stackPointer++] = floatParam;
                return 0;
            // Compares the top float with 0: 1 when above, 0 when equal, and -1 when below or NaN,
            // since NaN fails both tests. It writes that int over the float's slot, subtracts it
            // from the int below and pops. Example: int 10 under float -2.5 gives -1, then 11.
            case 47:
                floatStack[stackPointer] = 0;
                intStack[stackPointer - 1] = (floatStack[stackPointer - 1]
                        > floatStack[stackPointer]) ? 1
                        : ((floatStack[stackPointer - 1] == floatStack[stackPointer])
                        ? 0 : -1);
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        - intStack[--stackPointer];
                return 0;
            case 48:
                intStack[stackPointer++] = 28532;
                return 0;
            case 49:
                floatStack[stackPointer++] = 0;
                return 0;
            // Float compare of the two top slots, added to the int below and cut to 16 bits; NaN
            // on either side counts as -1. Example: int 0 under floats 1.0 and 2.0 gives -1, which
            // becomes 65535.
            case 50:
                intStack[--stackPointer - 1] = (floatStack[stackPointer - 1]
                        > floatStack[stackPointer]) ? 1
                        : ((floatStack[stackPointer - 1] == floatStack[stackPointer])
                        ? 0 : -1);
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        + intStack[--stackPointer];
                intStack[stackPointer - 1] = (char) intStack[stackPointer - 1];
                return 0;
            // Replaces the top object with slot 18's without changing depth.
            case 51:
                objectStack[stackPointer - 1] = objectStack[18];
                return 0;
            // Saves the top int into local 21, then overwrites the object at the same slot with
            // slot 18's. The int there stays, so one slot now carries both values. Code 53 does
            // the same with local 22.
            case 52:
                intStack[21] = intStack[stackPointer - 1];
                objectStack[stackPointer - 1] = objectStack[18];
                return 0;
            case 53:
                intStack[22] = intStack[stackPointer - 1];
                objectStack[stackPointer - 1] = objectStack[18];
                return 0;
            // Copies the top object into local 23 without popping; as in code 12, the null lands
            // on the free slot above.
            case 54:
                objectStack[23] = objectStack[stackPointer - 1];
                objectStack[stackPointer] = null;
                return 0;
            case 55:
                objectStack[stackPointer++] = objectStack[23];
                return 0;
            // Pops an int into slot 18; code 57 pushes it back, code 177 increments it and code
            // 164 pushes it for comparison.
            case 56:
                intStack[18] = intStack[--stackPointer];
                return 0;
            case 57:
                intStack[stackPointer++] = intStack[18];
                return 0;
            case 58:
                intStack[stackPointer++] = 24;
                return 0;
            case 59:
                intStack[stackPointer++] = 48;
                intStack[stackPointer++] = 0;
                return 0;
            case 60:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        - intStack[--stackPointer];
                intStack[stackPointer++] = 51;
                return 0;
            case 61:
                intStack[stackPointer - 1] = (char) intStack[stackPointer - 1];
                return 0;
            case 62:
                objectStack[stackPointer++] = null;
                return 0;
            case 63:
                objectStack[24] = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            case 64:
                objectStack[25] = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            case 65:
                intStack[stackPointer++] = 6;
                return 0;
            case 66:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        - intStack[--stackPointer];
                intStack[stackPointer++] = 77;
                intStack[stackPointer++] = 0;
                return 0;
            case 67:
                objectStack[26] = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            case 68:
                objectStack[27] = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            // Pushes local 29 and then argument slot 20 as two object slots.
            case 69:
                objectStack[stackPointer++] = objectStack[29];
                objectStack[stackPointer++] = objectStack[20];
                return 0;
            case 70:
                objectStack[stackPointer++] = objectStack[24];
                return 0;
            case 71:
                objectStack[stackPointer++] = objectStack[25];
                return 0;
            case 72:
                objectStack[stackPointer++] = objectStack[26];
                return 0;
            case 73:
                objectStack[stackPointer++] = objectStack[27];
                return 0;
            // Pushes int slot 21; code 75 does the same for 22. The value is a constructor
            // argument unless codes such as 52, 82, 183 or 193 have since changed that slot.
            case 74:
                intStack[stackPointer++] = intStack[21];
                return 0;
            case 75:
                intStack[stackPointer++] = intStack[22];
                return 0;
            // Pushes object local 29 and int slot 18 in two slots, the object below.
            case 76:
                objectStack[stackPointer++] = objectStack[29];
                intStack[stackPointer++] = intStack[18];
                return 0;
            // Pops two objects and sets flag to 1 only when both are the same reference (==, not
            // equals). After the pre-decrement, the compare reads the old top - 1 and the old top;
            // both slots are then nulled and stackPointer ends two lower.
            case 77:
                flag = (objectStack[--stackPointer
                        - 1] == objectStack[stackPointer]) ? 1 : 0;
                objectStack[stackPointer - 1] = null;
                objectStack[stackPointer--] = null;
                return 0;
            case 78:
                objectStack[stackPointer++] = objectStack[30];
                return 0;
            // Copies the top object into objectResult and nulls its slot, but stackPointer does
            // not move, so the slot still counts as occupied.
            case 79:
                objectResult = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                return 0;
            // Stores the top int into slot 18 and replaces the object in that same slot with local
            // 29.
            case 80:
                intStack[18] = intStack[stackPointer - 1];
                objectStack[stackPointer - 1] = objectStack[29];
                return 0;
            case 81:
                intStack[22] = intStack[--stackPointer];
                return 0;
            case 82:
                intStack[21] = intStack[--stackPointer];
                return 0;
            // Swaps the top object out to local 27 and puts local 29 in its place; codes 84, 85
            // and 86 do this for 26, 24 and 23.
            case 83:
                objectStack[27] = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = objectStack[29];
                return 0;
            case 84:
                objectStack[26] = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = objectStack[29];
                return 0;
            case 85:
                objectStack[24] = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = objectStack[29];
                return 0;
            case 86:
                objectStack[23] = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = objectStack[29];
                return 0;
            // Pops into slot 20, which is also an argument slot, so later reads of slot 20 see
            // this object instead of the constructor's.
            case 87:
                objectStack[20] = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            case 88:
                objectStack[19] = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            // Arithmetic right shift of the top int by 16 in place. Example: -65536 gives -1,
            // 196608 gives 3.
            case 89:
                intStack[stackPointer] = 16;
                intStack[stackPointer - 1] = intStack[stackPointer - 1]
                        >> intStack[stackPointer];
                return 0;
            case 90:
                intStack[stackPointer++] = 82;
                return 0;
            case 91:
                intStack[stackPointer++] = 8;
                return 0;
            // Takes [a, b, s] and leaves a - (b >> s). Example: [10, 48, 4] gives 10 - 3 = 7.
            case 92:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        >> intStack[--stackPointer];
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        - intStack[--stackPointer];
                return 0;
            // Compares the top long with 0 using the free slot above and writes -1, 0 or 1 into
            // the int array at the same slot; depth is unchanged, but the value must now be read
            // as an int.
            case 93:
                longStack[stackPointer] = 0;
                intStack[stackPointer - 1] = (longStack[stackPointer - 1]
                        < longStack[stackPointer]) ? -1
                        : ((longStack[stackPointer - 1] == longStack[stackPointer])
                        ? 0 : 1);
                return 0;
            // Subtracts and keeps 16 bits. Example: [1, 2] gives -1, stored as 65535.
            case 94:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        - intStack[--stackPointer];
                intStack[stackPointer - 1] = (char) intStack[stackPointer - 1];
                return 0;
            case 95:
                intStack[stackPointer++] = 19;
                return 0;
            case 96:
                intStack[stackPointer++] = 88;
                return 0;
            // Adds the top two ints and pushes a literal; codes 122, 124, 125, 141, 144 and 145
            // follow the same add-then-push shape with other literals.
            case 97:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        + intStack[--stackPointer];
                intStack[stackPointer++] = 20587;
                return 0;
            case 98:
                intStack[stackPointer++] = 107;
                return 0;
            case 99:
                intStack[stackPointer++] = 19447;
                return 0;
            case 100:
                intStack[stackPointer++] = 13;
                return 0;
            case 101:
                intStack[stackPointer++] = 18;
                return 0;
            case 102:
                intStack[stackPointer] = 8;
                intStack[stackPointer - 1] = intStack[stackPointer - 1]
                        >> intStack[stackPointer];
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        - intStack[--stackPointer];
                return 0;
            case 103:
                intStack[stackPointer++] = 137;
                intStack[stackPointer++] = 0;
                return 0;
            // Float compare of the top slot with 0 (NaN gives -1), with the result added to the
            // int below and one slot popped.
            case 104:
                floatStack[stackPointer] = 0;
                intStack[stackPointer - 1] = (floatStack[stackPointer - 1]
                        > floatStack[stackPointer]) ? 1
                        : ((floatStack[stackPointer - 1] == floatStack[stackPointer])
                        ? 0 : -1);
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        + intStack[--stackPointer];
                return 0;
            case 105:
                intStack[stackPointer++] = 5780;
                return 0;
            case 106:
                objectStack[--stackPointer] = null;
                return 0;
            // Pops an object, sets flag to 1 when it is not null and nulls the slot; code 150 is
            // the null test.
            case 107:
                flag = objectStack[--stackPointer] != null ? 1 : 0;
                objectStack[stackPointer] = null;
                return 0;
            // Removes the object just below the top: the top moves down one slot and its old slot
            // is nulled. Example: [a, b] becomes [b].
            case 108:
                objectStack[stackPointer - 2] = objectStack[stackPointer - 1];
                objectStack[--stackPointer] = null;
                return 0;
            // Duplicates the top object beneath the second one. Example: [a, b] becomes [b, a, b].
            // The last line reads objectStack[stackPointer], the copy of b written first, before
            // incrementing, while its target index comes from the old pointer.
            case 109:
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = objectStack[stackPointer - 2];
                objectStack[stackPointer - 2] = objectStack[stackPointer++];
                return 0;
            // Swaps the two top objects through a temporary; ints in those slots stay where they
            // are.
            case 110: {
                Object top = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = objectStack[stackPointer - 2];
                objectStack[stackPointer - 2] = top;
                return 0;
            }
            // Expects [array, value, index] with the value object below the index int, rearranges
            // them to [array, index, value] and stores value into array[index], popping all three.
            // A non-Object[] array throws ClassCastException, an out-of-range index
            // ArrayIndexOutOfBoundsException, and a wrong element type ArrayStoreException.
            // stackPointer is lowered before the store, so after any of these the three slots are
            // already gone.
            case 111: {
                int top = stackPointer;
                objectStack[top - 1] = objectStack[top - 2];
                objectStack[top - 2] = null;
                intStack[top - 2] = intStack[top - 1];
                stackPointer = top - 3;
                Object array = objectStack[top - 3];
                objectStack[top - 3] = null;
                Object[] target = (Object[]) array;
                Object value = objectStack[top - 1];
                objectStack[top - 1] = null;
                target[intStack[top - 2]] = value;
                return 0;
            }
            case 112:
                objectStack[stackPointer++] = objectStack[31];
                return 0;
            case 113:
                intStack[stackPointer++] = 13;
                intStack[stackPointer++] = 0;
                return 0;
            // Stores [array, index, value] as array[index] = value and pops all three. Codes 147,
            // 255, 263, 266, 290, 321, 348, 378, 432 and 433 open with this store and then push or
            // rearrange further.
            case 114: {
                int top = stackPointer;
                stackPointer = top - 3;
                Object array = objectStack[top - 3];
                objectStack[top - 3] = null;
                Object[] target = (Object[]) array;
                Object value = objectStack[top - 1];
                objectStack[top - 1] = null;
                target[intStack[top - 2]] = value;
                return 0;
            }
            // Duplicates the top object beneath the next two. Example: [a, b, c] becomes [c, a, b,
            // c].
            case 115:
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = objectStack[stackPointer - 2];
                objectStack[stackPointer - 2] = objectStack[stackPointer - 3];
                objectStack[stackPointer - 3] = objectStack[stackPointer++];
                return 0;
            // Pops two ints and sets flag to 1 when they are equal.
            case 116:
                stackPointer -= 2;
                flag = intStack[stackPointer]
                        == intStack[stackPointer + 1] ? 1 : 0;
                return 0;
            // Turns the top slot from an object into int 0 without moving: the object is nulled
            // and the int set.
            case 117:
                objectStack[stackPointer - 1] = null;
                intStack[stackPointer - 1] = 0;
                return 0;
            // Saves the top object into slot 18 and puts local 23's object in its place.
            case 118:
                objectStack[18] = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = objectStack[23];
                return 0;
            // Saves the top object in local 28, replaces it with slot 18's, then pushes the saved
            // one back on top. Example: [x] becomes [slot18, x], with local 28 also holding x.
            case 119:
                objectStack[28] = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = objectStack[18];
                objectStack[stackPointer++] = objectStack[28];
                return 0;
            // Pushes argument slot 20 as an object and int slot 22 above it.
            case 120:
                objectStack[stackPointer++] = objectStack[20];
                intStack[stackPointer++] = intStack[22];
                return 0;
            case 121:
                intStack[stackPointer++] = 27;
                return 0;
            case 122:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        + intStack[--stackPointer];
                intStack[stackPointer++] = 155;
                return 0;
            case 123:
                intStack[stackPointer++] = 36;
                return 0;
            case 124:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        + intStack[--stackPointer];
                intStack[stackPointer++] = 182;
                return 0;
            case 125:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        + intStack[--stackPointer];
                intStack[stackPointer++] = 26785;
                return 0;
            case 126:
                intStack[stackPointer++] = 26;
                return 0;
            case 127:
                intStack[stackPointer++] = 155;
                return 0;
            case 128:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        >> intStack[--stackPointer];
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        + intStack[--stackPointer];
                return 0;
            // Compares the top float with 0 in place, leaving -1, 0 or 1 in the int array at that
            // slot; NaN gives -1.
            case 129:
                floatStack[stackPointer] = 0;
                intStack[stackPointer - 1] = (floatStack[stackPointer - 1]
                        > floatStack[stackPointer]) ? 1
                        : ((floatStack[stackPointer - 1] == floatStack[stackPointer])
                        ? 0 : -1);
                return 0;
            case 130:
                intStack[stackPointer++] = 33;
                return 0;
            case 131:
                intStack[stackPointer++] = 217;
                intStack[stackPointer++] = 0;
                return 0;
            case 132:
                objectStack[stackPointer++] = objectStack[18];
                return 0;
            // Copies the second object up to a new top and the old top down into the second slot;
            // the middle slot keeps the old top. Example: [a, b] becomes [b, b, a].
            case 133:
                objectStack[stackPointer] = objectStack[stackPointer - 2];
                objectStack[stackPointer - 2] = objectStack[stackPointer - 1];
                stackPointer++;
                return 0;
            // Inserts int 0 beneath the top object: the object moves up one slot, and its old slot
            // is nulled and takes int 0. Example: [arr, x] becomes [arr, 0, x], the layout code
            // 114 stores.
            case 134:
                intStack[stackPointer] = 0;
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                intStack[stackPointer - 1] = intStack[stackPointer++];
                return 0;
            case 135:
                intStack[stackPointer++] = 22;
                return 0;
            // Duplicates the top object and pushes int 0. Example: [a] becomes [a, a, 0].
            case 136:
                objectStack[stackPointer] = objectStack[stackPointer++ - 1];
                intStack[stackPointer++] = 0;
                return 0;
            // Rotates the top three objects so the top moves to the bottom of the three, using the
            // free slot as a temporary that is nulled afterwards. Example: [a, b, c] becomes [c,
            // a, b].
            case 137:
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = objectStack[stackPointer - 2];
                objectStack[stackPointer - 2] = objectStack[stackPointer - 3];
                objectStack[stackPointer - 3] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            // Pops an int into local 29; code 139 pushes it back, followed by int slot 22.
            case 138:
                intStack[29] = intStack[--stackPointer];
                return 0;
            case 139:
                intStack[stackPointer++] = intStack[29];
                intStack[stackPointer++] = intStack[22];
                return 0;
            case 140:
                intStack[stackPointer++] = 251;
                return 0;
            case 141:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        + intStack[--stackPointer];
                intStack[stackPointer++] = 22999;
                return 0;
            // Nulls the top object without popping, so the slot still counts toward depth.
            case 142:
                objectStack[stackPointer - 1] = null;
                return 0;
            case 143:
                objectStack[stackPointer++] = objectStack[25];
                intStack[stackPointer++] = 8;
                return 0;
            case 144:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        + intStack[--stackPointer];
                intStack[stackPointer++] = 268;
                return 0;
            case 145:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        + intStack[--stackPointer];
                intStack[stackPointer++] = 30284;
                return 0;
            case 146:
                objectStack[18] = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = objectStack[27];
                return 0;
            // Stores array[index] = value as code 114 does, then places local 31 in the array's
            // old slot, so three slots are removed and one added.
            case 147: {
                int top = stackPointer;
                stackPointer = top - 3;
                Object array = objectStack[top - 3];
                objectStack[top - 3] = null;
                Object[] target = (Object[]) array;
                Object value = objectStack[top - 1];
                objectStack[top - 1] = null;
                target[intStack[top - 2]] = value;
                stackPointer = top - 2;
                objectStack[top - 3] = objectStack[31];
                return 0;
            }
            // Negates the top int; -2147483648 comes back unchanged because of int overflow.
            case 148:
                intStack[stackPointer - 1] = -intStack[stackPointer - 1];
                return 0;
            case 149:
                objectStack[18] = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            case 150:
                flag = objectStack[--stackPointer] == null ? 1 : 0;
                objectStack[stackPointer] = null;
                return 0;
            case 151:
                intStack[stackPointer++] = 32;
                intStack[stackPointer++] = 0;
                return 0;
            case 152:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        + intStack[--stackPointer];
                intStack[stackPointer++] = 277;
                return 0;
            // Long compare of the two top slots, subtracted from the int below. Example: int 4
            // under longs 9 and 2 gives 1, then 3.
            case 153:
                intStack[--stackPointer - 1] = (longStack[stackPointer - 1]
                        < longStack[stackPointer]) ? -1
                        : ((longStack[stackPointer - 1] == longStack[stackPointer])
                        ? 0 : 1);
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        - intStack[--stackPointer];
                return 0;
            case 154:
                intStack[stackPointer++] = 23228;
                return 0;
            case 155:
                intStack[stackPointer++] = 307;
                return 0;
            case 156:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        - intStack[--stackPointer];
                intStack[stackPointer++] = 0;
                intStack[stackPointer++] = 0;
                return 0;
            case 157:
                intStack[stackPointer++] = 3;
                intStack[stackPointer++] = 0;
                return 0;
            case 158:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        + intStack[--stackPointer];
                intStack[stackPointer++] = 333;
                return 0;
            // Long compare of the two top slots, added to the int below. Example: int 4 under
            // longs 2 and 9 gives -1, then 3.
            case 159:
                intStack[--stackPointer - 1] = (longStack[stackPointer - 1]
                        < longStack[stackPointer]) ? -1
                        : ((longStack[stackPointer - 1] == longStack[stackPointer])
                        ? 0 : 1);
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        + intStack[--stackPointer];
                return 0;
            case 160:
                intStack[stackPointer++] = 20974;
                return 0;
            // Float compare of the two top slots, subtracted from the int below. Example: int 5
            // under floats 3.0 and 3.0 gives 0 and leaves 5.
            case 161:
                intStack[--stackPointer - 1] = (floatStack[stackPointer - 1]
                        > floatStack[stackPointer]) ? 1
                        : ((floatStack[stackPointer - 1] == floatStack[stackPointer])
                        ? 0 : -1);
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        - intStack[--stackPointer];
                return 0;
            // Nulls the object at the new slot, then pushes the length of the array in local 27. A
            // local 27 that is not an Object[] throws ClassCastException, and a null there throws
            // NullPointerException.
            case 162:
                objectStack[stackPointer] = null;
                intStack[stackPointer++] = ((Object[]) objectStack[27])
                        .length;
                return 0;
            // Pops an array and stores its length in int slot 20, nulling the object first.
            // Example: a 4-element array leaves intStack[20] = 4 and the stack one shorter.
            case 163: {
                Object array = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                intStack[stackPointer - 1] = ((Object[]) array).length;
                intStack[20] = intStack[--stackPointer];
                return 0;
            }
            // Pushes int slots 18 and 20 in that order, the operands code 165 compares.
            case 164:
                intStack[stackPointer++] = intStack[18];
                intStack[stackPointer++] = intStack[20];
                return 0;
            // Pops two ints and sets flag to 1 when the lower is less than the top. After code 164
            // this tests intStack[18] < intStack[20]: with 3 and 5 the flag is 1, with 5 and 5 it
            // is 0. Code 248 gives the reverse.
            case 165:
                stackPointer -= 2;
                flag = intStack[stackPointer] >= intStack[stackPointer
                        + 1] ? 0 : 1;
                return 0;
            // Takes [array, index], loads array[index] into object slot 21, then reuses the
            // array's slot for local 24, so two slots become one. Example: [arr, 2] leaves slot 21
            // = arr[2] and local 24 on top.
            case 166: {
                Object array = objectStack[--stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                objectStack[21] = ((Object[]) array)[intStack[stackPointer]];
                objectStack[stackPointer - 1] = objectStack[24];
                return 0;
            }
            case 167:
                intStack[stackPointer++] = 28;
                intStack[stackPointer++] = 0;
                intStack[stackPointer++] = 0;
                return 0;
            case 168:
                intStack[stackPointer++] = 336;
                return 0;
            case 169:
                intStack[--stackPointer - 1] = (floatStack[stackPointer - 1]
                        > floatStack[stackPointer]) ? 1
                        : ((floatStack[stackPointer - 1] == floatStack[stackPointer])
                        ? 0 : -1);
                return 0;
            case 170:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        + intStack[--stackPointer];
                intStack[stackPointer++] = 31992;
                return 0;
            case 171:
                intStack[stackPointer++] = 30;
                intStack[stackPointer++] = 0;
                return 0;
            case 172:
                intStack[stackPointer++] = 10;
                intStack[stackPointer++] = 0;
                return 0;
            case 173:
                intStack[stackPointer++] = 25;
                return 0;
            case 174:
                intStack[stackPointer++] = 365;
                return 0;
            // Reads the float at the cursor into floatResult and advances.
            case 175:
                floatResult = floatStack[readPointer++];
                return 0;
            case 176:
                intStack[stackPointer++] = 24176;
                intStack[stackPointer++] = 0;
                return 0;
            // Pops and nulls an object, then adds 1 to int slot 18, the same slot code 164 pushes
            // for comparison; code 193 steps slot 21 instead.
            case 177:
                objectStack[--stackPointer] = null;
                intStack[18] = intStack[18] + 1;
                return 0;
            // Stores the top object at index 0 of the array below it and pops both. It first
            // builds index 0 in the int array at the value's old slot, as code 134 does. Example:
            // [arr, x] leaves arr[0] = x and the stack two shorter.
            case 178: {
                int top = stackPointer;
                intStack[top] = 0;
                objectStack[top] = objectStack[top - 1];
                objectStack[top - 1] = null;
                intStack[top - 1] = intStack[top];
                stackPointer = top - 2;
                Object array = objectStack[top - 2];
                objectStack[top - 2] = null;
                Object[] target = (Object[]) array;
                Object value = objectStack[top];
                objectStack[top] = null;
                target[intStack[top - 1]] = value;
                return 0;
            }
            // Exchanges an object and an int between the two top slots: [object X, int I] becomes
            // [int I, object X], with the lower object slot nulled.
            case 179:
                objectStack[stackPointer - 1] = objectStack[stackPointer - 2];
                objectStack[stackPointer - 2] = null;
                intStack[stackPointer - 2] = intStack[stackPointer - 1];
                return 0;
            // Keeps the low 8 bits as a signed byte, then negates. Example: 200 becomes -56, then
            // 56; 128 becomes -128, then 128.
            case 180:
                intStack[stackPointer - 1] = (byte) intStack[stackPointer - 1];
                intStack[stackPointer - 1] = -intStack[stackPointer - 1];
                return 0;
            // Copies the top object into slot 18 by pushing a duplicate and popping it into the
            // slot; depth ends unchanged and the free slot above is nulled.
            case 181:
                objectStack[stackPointer] = objectStack[stackPointer++ - 1];
                objectStack[18] = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            // Copies slot 18 into slot 20 through one push and pop, then pushes int 0, so depth
            // grows by one.
            case 182:
                objectStack[stackPointer++] = objectStack[18];
                objectStack[20] = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                intStack[stackPointer++] = 0;
                return 0;
            // Saves the top int into slot 21, nulls the object there and writes into that slot the
            // length of the array in slot 20. Example: top 7 with a 10-element array leaves
            // intStack[21] = 7 and 10 on top.
            case 183:
                intStack[21] = intStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                intStack[stackPointer - 1] = ((Object[]) objectStack[20])
                        .length;
                return 0;
            // Pushes element intStack[21] of the array in slot 20, building [array, index] in the
            // free slots and collapsing it to one. Example: slot 20 = {p, q, r} and slot 21 = 1
            // push q; depth grows by one.
            case 184: {
                int top = stackPointer;
                objectStack[top] = objectStack[20];
                intStack[top + 1] = intStack[21];
                stackPointer = top + 1;
                Object array = objectStack[top];
                objectStack[top] = null;
                objectStack[top] = ((Object[]) array)[intStack[top + 1]];
                return 0;
            }
            case 185:
                objectStack[28] = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = objectStack[24];
                return 0;
            case 186:
                intStack[stackPointer++] = 29;
                return 0;
            case 187:
                intStack[stackPointer++] = 0;
                intStack[stackPointer++] = 0;
                intStack[stackPointer++] = 0;
                return 0;
            case 188:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        + intStack[--stackPointer];
                intStack[stackPointer++] = 31945;
                return 0;
            // Swaps the two top objects, then pushes null above them.
            case 189: {
                Object top = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = objectStack[stackPointer - 2];
                objectStack[stackPointer - 2] = top;
                objectStack[stackPointer++] = null;
                return 0;
            }
            case 190:
                intStack[stackPointer++] = 25;
                intStack[stackPointer++] = 0;
                return 0;
            case 191:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        + intStack[--stackPointer];
                intStack[stackPointer++] = 365;
                return 0;
            case 192:
                intStack[stackPointer++] = 24176;
                return 0;
            case 193:
                objectStack[--stackPointer] = null;
                intStack[21] = intStack[21] + 1;
                return 0;
            case 194:
                intStack[stackPointer++] = 31;
                return 0;
            // Narrows the top int to a signed byte. Example: 300 becomes 44 and 255 becomes -1.
            case 195:
                intStack[stackPointer - 1] = (byte) intStack[stackPointer - 1];
                return 0;
            case 196:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        + intStack[--stackPointer];
                intStack[stackPointer++] = 0;
                return 0;
            case 197:
                intStack[stackPointer++] = 5924;
                return 0;
            case 198:
                intStack[stackPointer++] = 9;
                return 0;
            case 199:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        - intStack[--stackPointer];
                intStack[stackPointer++] = 391;
                return 0;
            case 200:
                intStack[stackPointer++] = 47;
                return 0;
            case 201:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        >> intStack[--stackPointer];
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        - intStack[--stackPointer];
                intStack[stackPointer++] = 399;
                return 0;
            case 202:
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 2;
                return 0;
            // Remainder of the lower int by the top, popping one. The sign follows the dividend,
            // so [-7, 2] gives -1; a zero divisor throws ArithmeticException.
            case 203:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        % intStack[--stackPointer];
                return 0;
            // Pushes 2 and 2 and then replaces them with 2 % 2, so the net effect is one added
            // slot holding 0.
            case 204:
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 2;
                intStack[--stackPointer - 1] %= intStack[stackPointer];
                return 0;
            case 205:
                intStack[stackPointer++] = 2;
                return 0;
            case 206:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        % intStack[--stackPointer];
                objectStack[--stackPointer] = null;
                return 0;
            // Adds 115 to the top int in place through the scratch slot.
            case 207:
                intStack[stackPointer] = 115;
                intStack[stackPointer - 1] = intStack[stackPointer - 1]
                        + intStack[stackPointer];
                return 0;
            // Duplicates the top int and pushes 128. Example: [5] becomes [5, 5, 128].
            case 208:
                intStack[stackPointer] = intStack[stackPointer++ - 1];
                intStack[stackPointer++] = 128;
                return 0;
            // Replaces the top int by its remainder mod 2 through the scratch slot: 7 gives 1, -7
            // gives -1.
            case 209:
                intStack[stackPointer] = 2;
                intStack[stackPointer - 1] = intStack[stackPointer - 1]
                        % intStack[stackPointer];
                return 0;
            case 210:
                intStack[stackPointer++] = 117;
                return 0;
            // Adds the top two ints, duplicates the sum and pushes 128. Example: [3, 4] becomes
            // [7, 7, 128]. On the middle line, the target index is taken before the post-increment
            // and the source index sp - 2 after it, which is the sum's slot.
            case 211:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        + intStack[--stackPointer];
                intStack[stackPointer++] = intStack[stackPointer - 2];
                intStack[stackPointer++] = 128;
                return 0;
            case 212:
                intStack[stackPointer++] = 101;
                return 0;
            case 213:
                intStack[stackPointer] = intStack[stackPointer++ - 1];
                return 0;
            // Top int mod 128 in place: 300 gives 44, -1 stays -1.
            case 214:
                intStack[stackPointer] = 128;
                intStack[stackPointer - 1] = intStack[stackPointer - 1]
                        % intStack[stackPointer];
                return 0;
            case 215:
                intStack[stackPointer++] = 67;
                return 0;
            // Adds the top two ints and duplicates the sum. Example: [3, 4] becomes [7, 7].
            case 216:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        + intStack[--stackPointer];
                intStack[stackPointer++] = intStack[stackPointer - 2];
                return 0;
            case 217:
                intStack[stackPointer++] = 128;
                return 0;
            case 218:
                intStack[stackPointer++] = 89;
                intStack[stackPointer++] = 0;
                intStack[--stackPointer - 1] /= intStack[stackPointer];
                return 0;
            // Turns [x] into [x, x % 128]. Example: [200] becomes [200, 72].
            case 219:
                intStack[stackPointer] = intStack[stackPointer++ - 1];
                intStack[stackPointer++] = 128;
                intStack[--stackPointer - 1] %= intStack[stackPointer];
                return 0;
            // Adds 87 to the top int and duplicates the result. Example: [10] becomes [97, 97].
            // Codes 221, 412, 424, 426 and 445 do the same with other literals.
            case 220:
                intStack[stackPointer] = 87;
                intStack[stackPointer - 1] = intStack[stackPointer - 1]
                        + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer++ - 1];
                return 0;
            case 221:
                intStack[stackPointer] = 67;
                intStack[stackPointer - 1] = intStack[stackPointer - 1]
                        + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer++ - 1];
                return 0;
            case 222:
                intStack[stackPointer++] = 119;
                return 0;
            case 223:
                intStack[stackPointer++] = 85;
                return 0;
            case 224:
                intStack[stackPointer++] = 105;
                return 0;
            case 225:
                intStack[stackPointer++] = 69;
                return 0;
            case 226:
                intStack[stackPointer++] = 0;
                return 0;
            // Int division of the lower by the top, truncating toward zero: [-7, 2] gives -3; a
            // zero divisor throws ArithmeticException.
            case 227:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        / intStack[--stackPointer];
                return 0;
            case 228:
                intStack[stackPointer++] = 92;
                return 0;
            case 229:
                intStack[stackPointer++] = 59;
                return 0;
            case 230:
                intStack[stackPointer++] = 97;
                return 0;
            case 231:
                intStack[stackPointer++] = 70;
                return 0;
            case 232:
                intStack[stackPointer++] = 57;
                return 0;
            case 233:
                intStack[stackPointer++] = 52;
                return 0;
            case 234:
                intStack[stackPointer++] = 83;
                return 0;
            case 235:
                intStack[stackPointer++] = 15;
                return 0;
            case 236:
                intStack[stackPointer++] = 14;
                return 0;
            // Resets the operand stack: nulls every object slot below the current pointer and
            // leaves one slot holding objectInput. Int, long, float and double values, and all
            // slots from the old pointer up, including arguments and locals, are left as they
            // were.
            case 237:
                for (int i = stackPointer; --i >= 0; ) {
                    objectStack[i] = null;
                }
                stackPointer = 1;
                objectStack[0] = objectInput;
                return 0;
            case 238:
                intStack[stackPointer++] = 33;
                intStack[stackPointer++] = 0;
                return 0;
            case 239:
                intStack[stackPointer++] = 445;
                return 0;
            // Shifts the top int right by 8 and keeps 16 bits. Example: -256 becomes -1, stored as
            // 65535.
            case 240:
                intStack[stackPointer] = 8;
                intStack[stackPointer - 1] = intStack[stackPointer - 1]
                        >> intStack[stackPointer];
                intStack[stackPointer - 1] = (char) intStack[stackPointer - 1];
                return 0;
            case 241:
                intStack[stackPointer++] = 20;
                return 0;
            case 242:
                intStack[stackPointer++] = 480;
                return 0;
            case 243:
                intStack[stackPointer++] = 15;
                intStack[stackPointer++] = 0;
                return 0;
            case 244:
                intStack[stackPointer++] = 498;
                return 0;
            case 245:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        >> intStack[--stackPointer];
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        + intStack[--stackPointer];
                intStack[stackPointer++] = 32689;
                return 0;
            case 246:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        + intStack[--stackPointer];
                intStack[stackPointer++] = 513;
                intStack[stackPointer++] = 0;
                return 0;
            case 247:
                intStack[stackPointer++] = intStack[20];
                return 0;
            // Pops two ints and sets flag to 1 when the lower is greater than or equal to the top.
            case 248:
                stackPointer -= 2;
                flag = intStack[stackPointer] < intStack[stackPointer
                        + 1] ? 0 : 1;
                return 0;
            case 249:
                intStack[stackPointer++] = 4;
                return 0;
            case 250:
                intStack[stackPointer++] = 528;
                return 0;
            case 251:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        >> intStack[--stackPointer];
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        + intStack[--stackPointer];
                intStack[stackPointer++] = -48;
                return 0;
            // Copies the top object into slot 23, leaving it on the stack, then pushes int 0.
            // Example: [x] becomes [x, 0] with slot 23 = x.
            case 252:
                objectStack[stackPointer] = objectStack[stackPointer++ - 1];
                objectStack[23] = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                intStack[stackPointer++] = 0;
                return 0;
            case 253:
                intStack[--stackPointer - 1] = (longStack[stackPointer - 1]
                        < longStack[stackPointer]) ? -1
                        : ((longStack[stackPointer - 1] == longStack[stackPointer])
                        ? 0 : 1);
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        + intStack[--stackPointer];
                intStack[stackPointer++] = 537;
                return 0;
            case 254:
                intStack[stackPointer++] = 27099;
                return 0;
            // Performs the array store of code 114, then places slot 23's object where the array
            // was.
            case 255: {
                int top = stackPointer;
                stackPointer = top - 3;
                Object array = objectStack[top - 3];
                objectStack[top - 3] = null;
                Object[] target = (Object[]) array;
                Object value = objectStack[top - 1];
                objectStack[top - 1] = null;
                target[intStack[top - 2]] = value;
                stackPointer = top - 2;
                objectStack[top - 3] = objectStack[23];
                return 0;
            }
            case 256:
                objectStack[23] = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            case 257:
                objectStack[stackPointer++] = objectStack[23];
                intStack[stackPointer++] = intStack[20];
                return 0;
            case 258:
                intStack[stackPointer++] = 544;
                intStack[stackPointer++] = 0;
                return 0;
            case 259:
                intStack[stackPointer++] = 28418;
                return 0;
            case 260:
                intStack[--stackPointer - 1] = (longStack[stackPointer - 1]
                        < longStack[stackPointer]) ? -1
                        : ((longStack[stackPointer - 1] == longStack[stackPointer])
                        ? 0 : 1);
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        - intStack[--stackPointer];
                intStack[stackPointer++] = 546;
                return 0;
            // Pushes int 0 and then two float zeros, each in its own slot.
            case 261:
                intStack[stackPointer++] = 0;
                floatStack[stackPointer++] = 0;
                floatStack[stackPointer++] = 0;
                return 0;
            // Swaps the two top objects, then inserts int 1 under the new top. Example: [a, b]
            // becomes [b, 1, a], the layout code 114 stores as b[1] = a. Code 264 does the same
            // with index 0.
            case 262: {
                Object top = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = objectStack[stackPointer - 2];
                objectStack[stackPointer - 2] = top;
                intStack[stackPointer] = 1;
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                intStack[stackPointer - 1] = intStack[stackPointer++];
                return 0;
            }
            // Stores array[index] = value, then rearranges the two objects left below from [L, U]
            // to [U, L, U]. Example: [L, U, arr, 2, v] leaves arr[2] = v and [U, L, U], so depth
            // drops by two.
            case 263: {
                int top = stackPointer;
                stackPointer = top - 3;
                Object array = objectStack[top - 3];
                objectStack[top - 3] = null;
                Object[] target = (Object[]) array;
                Object value = objectStack[top - 1];
                objectStack[top - 1] = null;
                target[intStack[top - 2]] = value;
                stackPointer = top - 2;
                Object upper = objectStack[top - 4];
                objectStack[top - 4] = null;
                objectStack[top - 3] = upper;
                Object lower = objectStack[top - 5];
                objectStack[top - 5] = null;
                objectStack[top - 4] = lower;
                objectStack[top - 5] = upper;
                return 0;
            }
            case 264: {
                Object top = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = objectStack[stackPointer - 2];
                objectStack[stackPointer - 2] = top;
                intStack[stackPointer] = 0;
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                intStack[stackPointer - 1] = intStack[stackPointer++];
                return 0;
            }
            case 265:
                intStack[stackPointer++] = 12;
                return 0;
            // Stores array[index] = value, pushes a copy of the object below the array, then
            // pushes int 1. Example: [o, arr, 0, v] leaves arr[0] = v and [o, o, 1], one slot
            // shorter.
            case 266: {
                int top = stackPointer;
                stackPointer = top - 3;
                Object array = objectStack[top - 3];
                objectStack[top - 3] = null;
                Object[] target = (Object[]) array;
                Object value = objectStack[top - 1];
                objectStack[top - 1] = null;
                target[intStack[top - 2]] = value;
                stackPointer = top - 2;
                objectStack[top - 3] = objectStack[top - 4];
                stackPointer = top - 1;
                intStack[top - 2] = 1;
                return 0;
            }
            // Stores the top object into argument slot 20 and puts slot 23's object in its place.
            case 267:
                objectStack[20] = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = objectStack[23];
                return 0;
            // Makes the same reorder as code 133, [a, b] to [b, b, a], then pushes int 0.
            case 268:
                objectStack[stackPointer] = objectStack[stackPointer - 2];
                objectStack[stackPointer - 2] = objectStack[stackPointer - 1];
                stackPointer++;
                intStack[stackPointer++] = 0;
                return 0;
            case 269:
                intStack[stackPointer++] = -38;
                return 0;
            case 270:
                intStack[stackPointer++] = 40;
                return 0;
            case 271:
                intStack[stackPointer++] = 561;
                return 0;
            case 272:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        + intStack[--stackPointer];
                intStack[stackPointer++] = 601;
                intStack[stackPointer++] = 0;
                return 0;
            case 273:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        + intStack[--stackPointer];
                intStack[stackPointer++] = 22307;
                return 0;
            case 274:
                intStack[stackPointer++] = 49;
                return 0;
            case 275:
                intStack[stackPointer] = 16;
                intStack[stackPointer - 1] = intStack[stackPointer - 1]
                        >> intStack[stackPointer];
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        + intStack[--stackPointer];
                return 0;
            case 276:
                intStack[stackPointer++] = 615;
                return 0;
            case 277:
                intStack[stackPointer++] = 32;
                return 0;
            case 278:
                intStack[stackPointer++] = 663;
                return 0;
            case 279:
                intStack[stackPointer++] = 10;
                return 0;
            case 280:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        + intStack[--stackPointer];
                intStack[stackPointer++] = 528;
                return 0;
            case 281:
                intStack[stackPointer] = 24;
                intStack[stackPointer - 1] = intStack[stackPointer - 1]
                        >> intStack[stackPointer];
                return 0;
            case 282:
                intStack[stackPointer++] = 0;
                intStack[stackPointer++] = 7;
                return 0;
            case 283:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        + intStack[--stackPointer];
                intStack[stackPointer++] = 537;
                intStack[stackPointer++] = 0;
                return 0;
            case 284:
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 0;
                return 0;
            case 285:
                intStack[stackPointer++] = 544;
                return 0;
            case 286:
                intStack[stackPointer++] = 28417;
                intStack[stackPointer++] = 0;
                return 0;
            case 287:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        + intStack[--stackPointer];
                intStack[stackPointer++] = 546;
                return 0;
            case 288:
                intStack[stackPointer++] = 11;
                intStack[stackPointer++] = 0;
                return 0;
            // Turns [a, b] into [b, null, a], like code 133 except that the middle object slot is
            // nulled.
            case 289:
                objectStack[stackPointer] = objectStack[stackPointer - 2];
                objectStack[stackPointer - 2] = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                stackPointer++;
                return 0;
            // Does the same swap and store as code 111, then places local 24 where the array was.
            case 290: {
                int top = stackPointer;
                objectStack[top - 1] = objectStack[top - 2];
                objectStack[top - 2] = null;
                intStack[top - 2] = intStack[top - 1];
                stackPointer = top - 3;
                Object array = objectStack[top - 3];
                objectStack[top - 3] = null;
                Object[] target = (Object[]) array;
                Object value = objectStack[top - 1];
                objectStack[top - 1] = null;
                target[intStack[top - 2]] = value;
                stackPointer = top - 2;
                objectStack[top - 3] = objectStack[24];
                return 0;
            }
            case 291:
                intStack[stackPointer++] = 39;
                return 0;
            // Compares the top long with 0, adds the result to the int below and pops one.
            // Example: int 5 under long -3 gives -1, then 4.
            case 292:
                longStack[stackPointer] = 0;
                intStack[stackPointer - 1] = (longStack[stackPointer - 1]
                        < longStack[stackPointer]) ? -1
                        : ((longStack[stackPointer - 1] == longStack[stackPointer])
                        ? 0 : 1);
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        + intStack[--stackPointer];
                return 0;
            case 293:
                intStack[stackPointer] = 8;
                intStack[stackPointer - 1] = intStack[stackPointer - 1]
                        >> intStack[stackPointer];
                return 0;
            case 294:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        >> intStack[--stackPointer];
                intStack[stackPointer - 1] = (char) intStack[stackPointer - 1];
                return 0;
            case 295:
                intStack[stackPointer++] = 695;
                return 0;
            case 296:
                intStack[stackPointer++] = 32732;
                return 0;
            case 297:
                intStack[stackPointer] = 22;
                intStack[stackPointer - 1] = intStack[stackPointer - 1]
                        >> intStack[stackPointer];
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        - intStack[--stackPointer];
                return 0;
            case 298:
                intStack[--stackPointer - 1] = (longStack[stackPointer - 1]
                        < longStack[stackPointer]) ? -1
                        : ((longStack[stackPointer - 1] == longStack[stackPointer])
                        ? 0 : 1);
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        + intStack[--stackPointer];
                intStack[stackPointer++] = 615;
                return 0;
            case 299:
                intStack[stackPointer++] = 35;
                return 0;
            case 300:
                intStack[--stackPointer - 1] = (longStack[stackPointer - 1]
                        < longStack[stackPointer]) ? -1
                        : ((longStack[stackPointer - 1] == longStack[stackPointer])
                        ? 0 : 1);
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        - intStack[--stackPointer];
                intStack[stackPointer++] = 727;
                return 0;
            case 301:
                floatStack[stackPointer++] = 0;
                floatStack[stackPointer++] = 0;
                return 0;
            // Moves the top object into slot 23 and turns its slot into int 0.
            case 302:
                objectStack[23] = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                intStack[stackPointer - 1] = 0;
                return 0;
            case 303:
                intStack[stackPointer++] = 7;
                intStack[stackPointer++] = 0;
                return 0;
            case 304:
                intStack[stackPointer++] = 537;
                return 0;
            // Pushes doubleParam as set by the caller.
            case 305:
                doubleStack[stackPointer++] = doubleParam;
                return 0;
            // Compares the top double with 0 into the int array at the same slot; NaN gives -1.
            case 306:
                doubleStack[stackPointer] = 0;
                intStack[stackPointer - 1] = (doubleStack[stackPointer - 1]
                        > doubleStack[stackPointer]) ? 1
                        : ((doubleStack[stackPointer - 1] == doubleStack[stackPointer])
                        ? 0 : -1);
                return 0;
            case 307:
                intStack[stackPointer++] = 28417;
                return 0;
            case 308:
                intStack[stackPointer++] = 546;
                return 0;
            case 309:
                intStack[stackPointer++] = 11;
                return 0;
            // Moves the top object up one slot and nulls its old slot. Example: [a] becomes [null,
            // a].
            case 310:
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                stackPointer++;
                return 0;
            case 311:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        - intStack[--stackPointer];
                intStack[stackPointer++] = 561;
                return 0;
            case 312:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        >> intStack[--stackPointer];
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        - intStack[--stackPointer];
                intStack[stackPointer++] = 0;
                return 0;
            case 313:
                intStack[stackPointer] = 6;
                intStack[stackPointer - 1] = intStack[stackPointer - 1]
                        >> intStack[stackPointer];
                return 0;
            case 314:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        - intStack[--stackPointer];
                intStack[stackPointer++] = 760;
                intStack[stackPointer++] = 0;
                return 0;
            // Pushes long 0 and compares the long below against it, then subtracts the result from
            // the int below that. Example: int 3 under long 8 gives 1, then 2.
            case 315:
                longStack[stackPointer++] = 0;
                intStack[--stackPointer - 1] = (longStack[stackPointer - 1]
                        < longStack[stackPointer]) ? -1
                        : ((longStack[stackPointer - 1] == longStack[stackPointer])
                        ? 0 : 1);
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        - intStack[--stackPointer];
                return 0;
            case 316:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        - intStack[--stackPointer];
                intStack[stackPointer++] = 615;
                return 0;
            case 317:
                intStack[stackPointer++] = 788;
                return 0;
            case 318:
                intStack[stackPointer++] = 22843;
                return 0;
            case 319:
                intStack[stackPointer] = 2;
                intStack[stackPointer - 1] = intStack[stackPointer - 1]
                        % intStack[stackPointer];
                objectStack[--stackPointer] = null;
                return 0;
            case 320:
                intStack[stackPointer++] = 109;
                return 0;
            case 321: {
                int top = stackPointer;
                stackPointer = top - 3;
                Object array = objectStack[top - 3];
                objectStack[top - 3] = null;
                Object[] target = (Object[]) array;
                Object value = objectStack[top - 1];
                objectStack[top - 1] = null;
                target[intStack[top - 2]] = value;
                stackPointer = top - 2;
                objectStack[top - 3] = objectStack[24];
                return 0;
            }
            case 322:
                intStack[stackPointer++] = 120;
                return 0;
            case 323:
                floatStack[stackPointer] = 1;
                intStack[stackPointer - 1] = (floatStack[stackPointer - 1]
                        > floatStack[stackPointer]) ? 1
                        : ((floatStack[stackPointer - 1] == floatStack[stackPointer])
                        ? 0 : -1);
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        % intStack[--stackPointer];
                return 0;
            // Duplicates the top object and pushes int 1. Example: [a] becomes [a, a, 1].
            case 324:
                objectStack[stackPointer] = objectStack[stackPointer++ - 1];
                intStack[stackPointer++] = 1;
                return 0;
            case 325:
                intStack[stackPointer++] = 3;
                return 0;
            // Logical right shift, with zeros filling from the left. Example: [-16, 28] becomes
            // [15], where >> would give -1.
            case 326:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        >>> intStack[--stackPointer];
                return 0;
            case 327:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        + intStack[--stackPointer];
                objectStack[--stackPointer] = null;
                return 0;
            case 328:
                intStack[stackPointer++] = 51;
                return 0;
            case 329:
                intStack[stackPointer++] = 61;
                return 0;
            case 330:
                intStack[stackPointer++] = 38;
                return 0;
            case 331:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        + intStack[--stackPointer];
                intStack[stackPointer++] = 820;
                return 0;
            case 332:
                intStack[stackPointer++] = 31610;
                return 0;
            // Float compare of the two top slots, added to the int below without truncation.
            // Example: int 7 under floats 2.0 and 1.0 gives 8.
            case 333:
                intStack[--stackPointer - 1] = (floatStack[stackPointer - 1]
                        > floatStack[stackPointer]) ? 1
                        : ((floatStack[stackPointer - 1] == floatStack[stackPointer])
                        ? 0 : -1);
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        + intStack[--stackPointer];
                return 0;
            case 334:
                intStack[stackPointer++] = 21;
                return 0;
            case 335:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        - intStack[--stackPointer];
                intStack[stackPointer++] = 857;
                return 0;
            // Replaces the top object with int 4, nulling the object.
            case 336:
                objectStack[stackPointer - 1] = null;
                intStack[stackPointer - 1] = 4;
                return 0;
            case 337:
                doubleStack[stackPointer++] = 0;
                return 0;
            // Double compare of the two top slots, added to the int below; NaN gives -1.
            case 338:
                intStack[--stackPointer - 1] = (doubleStack[stackPointer - 1]
                        > doubleStack[stackPointer]) ? 1
                        : ((doubleStack[stackPointer - 1] == doubleStack[stackPointer])
                        ? 0 : -1);
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        + intStack[--stackPointer];
                return 0;
            case 339:
                intStack[stackPointer++] = 878;
                return 0;
            case 340:
                intStack[stackPointer++] = 882;
                longStack[stackPointer++] = 0;
                return 0;
            case 341:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        - intStack[--stackPointer];
                intStack[stackPointer++] = 16584;
                return 0;
            case 342:
                intStack[--stackPointer - 1] = (floatStack[stackPointer - 1]
                        > floatStack[stackPointer]) ? 1
                        : ((floatStack[stackPointer - 1] == floatStack[stackPointer])
                        ? 0 : -1);
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        + intStack[--stackPointer];
                intStack[stackPointer++] = 497;
                return 0;
            case 343:
                intStack[stackPointer++] = 32688;
                return 0;
            case 344:
                intStack[stackPointer++] = intStack[23];
                return 0;
            case 345:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        - intStack[--stackPointer];
                intStack[stackPointer++] = 514;
                return 0;
            // Moves the top object into local 24 and leaves int 2 in its slot; codes 353 and 354
            // do this for locals 26 and 27 with 7 and 0.
            case 346:
                objectStack[24] = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                intStack[stackPointer - 1] = 2;
                return 0;
            // Moves the top object into local 25, leaves int 0 in its slot, then pushes int slot
            // 23. Example: [x] becomes [0, n] with n from intStack[23].
            case 347:
                objectStack[25] = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                intStack[stackPointer - 1] = 0;
                intStack[stackPointer++] = intStack[23];
                return 0;
            // Performs the array store of code 114, then places local 25 where the array was.
            case 348: {
                int top = stackPointer;
                stackPointer = top - 3;
                Object array = objectStack[top - 3];
                objectStack[top - 3] = null;
                Object[] target = (Object[]) array;
                Object value = objectStack[top - 1];
                objectStack[top - 1] = null;
                target[intStack[top - 2]] = value;
                stackPointer = top - 2;
                objectStack[top - 3] = objectStack[25];
                return 0;
            }
            case 349:
                intStack[23] = intStack[--stackPointer];
                return 0;
            case 350:
                intStack[stackPointer++] = 898;
                return 0;
            case 351:
                intStack[stackPointer++] = 30451;
                return 0;
            case 352:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        - intStack[--stackPointer];
                intStack[stackPointer++] = 907;
                return 0;
            case 353:
                objectStack[26] = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                intStack[stackPointer - 1] = 7;
                return 0;
            case 354:
                objectStack[27] = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                intStack[stackPointer - 1] = 0;
                return 0;
            case 355:
                intStack[stackPointer++] = 7;
                return 0;
            case 356:
                intStack[stackPointer++] = 917;
                return 0;
            case 357:
                intStack[stackPointer++] = 62;
                return 0;
            // Pushes the object in local 27, then int 1, then int slot 23, each in its own slot.
            case 358:
                objectStack[stackPointer++] = objectStack[27];
                intStack[stackPointer++] = 1;
                intStack[stackPointer++] = intStack[23];
                return 0;
            case 359:
                intStack[stackPointer++] = 923;
                intStack[stackPointer++] = 0;
                return 0;
            case 360:
                intStack[stackPointer] = 16;
                intStack[stackPointer - 1] = intStack[stackPointer - 1]
                        >> intStack[stackPointer];
                intStack[stackPointer - 1] = (char) intStack[stackPointer - 1];
                return 0;
            case 361:
                intStack[stackPointer++] = 60;
                return 0;
            case 362:
                objectStack[stackPointer++] = objectStack[27];
                intStack[stackPointer++] = 2;
                return 0;
            case 363:
                intStack[stackPointer++] = 935;
                return 0;
            // Compares the top long with 0 and keeps 16 bits, so a negative long ends as 65535,
            // zero as 0 and a positive one as 1.
            case 364:
                longStack[stackPointer] = 0;
                intStack[stackPointer - 1] = (longStack[stackPointer - 1]
                        < longStack[stackPointer]) ? -1
                        : ((longStack[stackPointer - 1] == longStack[stackPointer])
                        ? 0 : 1);
                intStack[stackPointer - 1] = (char) intStack[stackPointer - 1];
                return 0;
            case 365:
                intStack[stackPointer++] = 58;
                objectStack[stackPointer++] = null;
                return 0;
            case 366:
                objectStack[stackPointer++] = objectStack[27];
                intStack[stackPointer++] = 3;
                return 0;
            case 367:
                intStack[stackPointer++] = intStack[23];
                intStack[stackPointer++] = 0;
                intStack[stackPointer++] = 0;
                return 0;
            case 368:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        - intStack[--stackPointer];
                intStack[stackPointer++] = 956;
                return 0;
            case 369:
                intStack[stackPointer++] = 54;
                objectStack[stackPointer++] = null;
                return 0;
            case 370:
                intStack[stackPointer++] = intStack[23];
                intStack[stackPointer++] = 0;
                return 0;
            case 371:
                intStack[stackPointer++] = 969;
                return 0;
            // Adds the top two ints, then pushes int 0 and float 0 in two further slots.
            case 372:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        + intStack[--stackPointer];
                intStack[stackPointer++] = 0;
                floatStack[stackPointer++] = 0;
                return 0;
            case 373:
                intStack[--stackPointer - 1] = (floatStack[stackPointer - 1]
                        > floatStack[stackPointer]) ? 1
                        : ((floatStack[stackPointer - 1] == floatStack[stackPointer])
                        ? 0 : -1);
                intStack[stackPointer - 1] = (char) intStack[stackPointer - 1];
                return 0;
            case 374:
                intStack[stackPointer++] = 46;
                objectStack[stackPointer++] = null;
                return 0;
            case 375:
                intStack[stackPointer++] = 5;
                intStack[stackPointer++] = intStack[23];
                intStack[stackPointer++] = 0;
                return 0;
            case 376:
                intStack[stackPointer++] = 0;
                intStack[stackPointer++] = 1;
                return 0;
            case 377:
                intStack[stackPointer++] = 982;
                return 0;
            // Stores array[index] = value, places local 27 where the array was, then adds int 6
            // above it, so depth drops by one.
            case 378: {
                int top = stackPointer;
                stackPointer = top - 3;
                Object array = objectStack[top - 3];
                objectStack[top - 3] = null;
                Object[] target = (Object[]) array;
                Object value = objectStack[top - 1];
                objectStack[top - 1] = null;
                target[intStack[top - 2]] = value;
                stackPointer = top - 2;
                objectStack[top - 3] = objectStack[27];
                stackPointer = top - 1;
                intStack[top - 2] = 6;
                return 0;
            }
            case 379:
                intStack[stackPointer++] = 1;
                intStack[stackPointer++] = 1;
                intStack[stackPointer++] = 1;
                return 0;
            case 380:
                intStack[stackPointer++] = 1;
                intStack[stackPointer++] = 1;
                return 0;
            case 381:
                intStack[stackPointer++] = 11;
                intStack[stackPointer++] = 0;
                intStack[stackPointer++] = 0;
                return 0;
            case 382:
                intStack[stackPointer++] = 1008;
                return 0;
            case 383:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        + intStack[--stackPointer];
                intStack[stackPointer++] = -1;
                intStack[stackPointer++] = 0;
                return 0;
            // Pushes int slot 21 and then object slot 20 in separate slots; code 385 does the same
            // with int 22 and object 19.
            case 384:
                intStack[stackPointer++] = intStack[21];
                objectStack[stackPointer++] = objectStack[20];
                return 0;
            case 385:
                intStack[stackPointer++] = intStack[22];
                objectStack[stackPointer++] = objectStack[19];
                return 0;
            case 386:
                intStack[stackPointer++] = 46;
                return 0;
            case 387:
                intStack[stackPointer++] = 1017;
                return 0;
            case 388:
                intStack[stackPointer++] = 93;
                return 0;
            // Changes nothing and reports the code as handled.
            case 389:
                return 0;
            case 390:
                intStack[stackPointer++] = 99;
                return 0;
            case 391:
                intStack[stackPointer++] = 123;
                return 0;
            case 392:
                intStack[stackPointer++] = 86;
                return 0;
            case 393:
                intStack[stackPointer++] = 2;
                return 0;
            case 394:
                objectStack[stackPointer++] = objectStack[17];
                intStack[stackPointer++] = intStack[18];
                return 0;
            case 395:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        >> intStack[--stackPointer];
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        - intStack[--stackPointer];
                intStack[stackPointer - 1] = (char) intStack[stackPointer - 1];
                return 0;
            case 396:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        + intStack[--stackPointer];
                intStack[stackPointer++] = 1063;
                return 0;
            case 397:
                objectStack[stackPointer++] = objectStack[22];
                return 0;
            case 398:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        - intStack[--stackPointer];
                intStack[stackPointer++] = 1074;
                return 0;
            case 399:
                intStack[stackPointer++] = 21359;
                return 0;
            // Pushes object slot 18 and then int 2048 above it.
            case 400:
                objectStack[stackPointer++] = objectStack[18];
                intStack[stackPointer++] = 2048;
                return 0;
            case 401:
                intStack[stackPointer] = 22;
                intStack[stackPointer - 1] = intStack[stackPointer - 1]
                        >> intStack[stackPointer];
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        + intStack[--stackPointer];
                return 0;
            case 402:
                intStack[stackPointer++] = 1077;
                return 0;
            case 403:
                intStack[stackPointer++] = 5;
                return 0;
            case 404:
                intStack[stackPointer++] = 1117;
                return 0;
            case 405:
                intStack[stackPointer++] = 34;
                return 0;
            // Narrows the top int to a signed byte and adds it to the int below. Example: [10,
            // 250] reads 250 as -6 and leaves [4].
            case 406:
                intStack[stackPointer - 1] = (byte) intStack[stackPointer - 1];
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        + intStack[--stackPointer];
                return 0;
            case 407:
                intStack[stackPointer++] = 1120;
                return 0;
            case 408:
                intStack[stackPointer++] = 17518;
                return 0;
            case 409:
                intStack[stackPointer] = 24;
                intStack[stackPointer - 1] = intStack[stackPointer - 1]
                        >> intStack[stackPointer];
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        + intStack[--stackPointer];
                return 0;
            case 410:
                intStack[stackPointer++] = 1153;
                return 0;
            case 411:
                objectStack[stackPointer++] = objectStack[18];
                objectStack[stackPointer++] = objectStack[21];
                return 0;
            case 412:
                intStack[stackPointer] = 55;
                intStack[stackPointer - 1] = intStack[stackPointer - 1]
                        + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer++ - 1];
                return 0;
            case 413:
                intStack[stackPointer++] = 23;
                return 0;
            case 414:
                intStack[stackPointer] = 45;
                intStack[stackPointer - 1] = intStack[stackPointer - 1]
                        + intStack[stackPointer];
                return 0;
            case 415:
                intStack[stackPointer++] = 45;
                return 0;
            case 416:
                intStack[stackPointer++] = 4;
                intStack[stackPointer++] = 4;
                intStack[--stackPointer - 1] %= intStack[stackPointer];
                return 0;
            case 417:
                intStack[stackPointer++] = 94;
                return 0;
            case 418:
                intStack[stackPointer++] = intStack[17];
                return 0;
            // Pops an int into slot 17, which the constructor taking an int first fills; code 418
            // pushes it back.
            case 419:
                intStack[17] = intStack[--stackPointer];
                return 0;
            case 420:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        + intStack[--stackPointer];
                intStack[stackPointer++] = 6;
                return 0;
            // Stores the top int into slot 18 and replaces the object in the same slot with
            // argument slot 19's.
            case 421:
                intStack[18] = intStack[stackPointer - 1];
                objectStack[stackPointer - 1] = objectStack[19];
                return 0;
            case 422:
                intStack[20] = intStack[--stackPointer];
                return 0;
            // Pushes int slots 17 and 18 in that order.
            case 423:
                intStack[stackPointer++] = intStack[17];
                intStack[stackPointer++] = intStack[18];
                return 0;
            case 424:
                intStack[stackPointer] = 83;
                intStack[stackPointer - 1] = intStack[stackPointer - 1]
                        + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer++ - 1];
                return 0;
            case 425:
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 0;
                intStack[--stackPointer - 1] /= intStack[stackPointer];
                return 0;
            case 426:
                intStack[stackPointer] = 3;
                intStack[stackPointer - 1] = intStack[stackPointer - 1]
                        + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer++ - 1];
                return 0;
            case 427:
                intStack[stackPointer] = 2;
                intStack[stackPointer - 1] = intStack[stackPointer - 1]
                        >> intStack[stackPointer];
                objectStack[--stackPointer] = null;
                return 0;
            case 428:
                intStack[stackPointer] = 61;
                intStack[stackPointer - 1] = intStack[stackPointer - 1]
                        + intStack[stackPointer];
                return 0;
            case 429:
                intStack[stackPointer++] = 44;
                return 0;
            case 430:
                intStack[stackPointer++] = 58;
                return 0;
            case 431:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        - intStack[--stackPointer];
                intStack[stackPointer++] = 1157;
                intStack[stackPointer++] = 0;
                return 0;
            // Combines code 111 and code 263: value and index are swapped into place, array[index]
            // = value is stored, and the two objects below go from [L, U] to [U, L, U].
            case 432: {
                int top = stackPointer;
                objectStack[top - 1] = objectStack[top - 2];
                objectStack[top - 2] = null;
                intStack[top - 2] = intStack[top - 1];
                stackPointer = top - 3;
                Object array = objectStack[top - 3];
                objectStack[top - 3] = null;
                Object[] target = (Object[]) array;
                Object value = objectStack[top - 1];
                objectStack[top - 1] = null;
                target[intStack[top - 2]] = value;
                stackPointer = top - 2;
                Object upper = objectStack[top - 4];
                objectStack[top - 4] = null;
                objectStack[top - 3] = upper;
                Object lower = objectStack[top - 5];
                objectStack[top - 5] = null;
                objectStack[top - 4] = lower;
                objectStack[top - 5] = upper;
                return 0;
            }
            // Stores array[index] = value, then pushes a copy of the object below the array.
            // Example: [o, arr, 1, v] becomes [o, o] with arr[1] = v.
            case 433: {
                int top = stackPointer;
                stackPointer = top - 3;
                Object array = objectStack[top - 3];
                objectStack[top - 3] = null;
                Object[] target = (Object[]) array;
                Object value = objectStack[top - 1];
                objectStack[top - 1] = null;
                target[intStack[top - 2]] = value;
                stackPointer = top - 2;
                objectStack[top - 3] = objectStack[top - 4];
                return 0;
            }
            // Pushes object slot 17, int slot 19 and object slot 20 as three separate slots.
            case 434:
                objectStack[stackPointer++] = objectStack[17];
                intStack[stackPointer++] = intStack[19];
                objectStack[stackPointer++] = objectStack[20];
                return 0;
            case 435:
                objectStack[stackPointer++] = objectStack[22];
                objectStack[stackPointer++] = objectStack[23];
                return 0;
            case 436:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        - intStack[--stackPointer];
                intStack[stackPointer++] = 1161;
                return 0;
            case 437:
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        - intStack[--stackPointer];
                intStack[stackPointer++] = 1;
                return 0;
            // Pushes int slot 21 and then object slot 22 above it.
            case 438:
                intStack[stackPointer++] = intStack[21];
                objectStack[stackPointer++] = objectStack[22];
                return 0;
            case 439:
                intStack[stackPointer++] = 40;
                intStack[stackPointer++] = 0;
                intStack[stackPointer++] = 0;
                return 0;
            case 440:
                intStack[stackPointer++] = 1199;
                return 0;
            case 441:
                intStack[stackPointer++] = 1239;
                return 0;
            case 442:
                intStack[stackPointer] = 24;
                intStack[stackPointer - 1] = intStack[stackPointer - 1]
                        >> intStack[stackPointer];
                intStack[stackPointer - 2] = intStack[stackPointer - 2]
                        - intStack[--stackPointer];
                return 0;
            case 443:
                intStack[stackPointer++] = 5329;
                return 0;
            // Replaces the top object with slot 18's and pushes slot 19's above it.
            case 444:
                objectStack[stackPointer - 1] = objectStack[18];
                objectStack[stackPointer++] = objectStack[19];
                return 0;
            case 445:
                intStack[stackPointer] = 45;
                intStack[stackPointer - 1] = intStack[stackPointer - 1]
                        + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer++ - 1];
                return 0;
        }
        // Any code with no case, including 0 and negative numbers, comes back unchanged and leaves
        // all state as it was, so a caller can treat a nonzero return as an unhandled code.
        return call;
    }


}
