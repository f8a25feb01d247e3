/*
 * Runs one numbered instruction per execute call against five parallel typed arrays that share a
 * single stack pointer, so a slot index holds an int, long or object depending on which
 * instruction last wrote it. Object slots 11 to 17 act as registers: the constructors seed 11 to
 * 13, and instructions move values between these registers and the stack top. The caller supplies
 * values through objectInput, longInput and intOperand, reads branch outcomes from condition and a
 * produced object from objectResult, and chooses the next code itself. execute returns 0 for each
 * handled code and the code itself otherwise. Case 3 must run before case 4 or 11, because the
 * constructors leave codeIndex at -1.
 */
package io.weldaria.softpos.kernelsdk;

// Small stack machine; execute runs one instruction per call
public class KernelCrashReportingcreateSentry71 {

    /**
     * Set by the caller before case 1, which pushes it, or case 23, which places it at object slot
     * 0 after a reset.
     */
    public Object objectInput;
    /**
     * Pushed onto the long array by case 88, where case 90 or 104 can later compare it.
     */
    public long longInput;
    /**
     * Receives an object taken off the stack by case 4 (at the cursor) or case 18 (at the top);
     * the slot it came from is nulled.
     */
    public Object objectResult;
    /**
     * Branch flag for the caller: cases 14, 32, 42 and 60 store only 0 or 1, while cases 11 and 20
     * copy a raw int, so any value can appear here.
     */
    public int condition;

    // stacks
    private final int[] intStack = new int[19];
    /**
     * Same 19-slot layout as the int array; cases 88 and 103 push longs here and cases 90 and 104
     * compare the two top entries.
     */
    private final long[] longStack = new long[19];
    private final float[] floatStack = new float[19];
    private final double[] doubleStack = new double[19];
    /**
     * Indices below 11 serve as the working stack and 11 to 17 as registers; pushes write the same
     * array, so a stack deeper than 11 entries lands on the registers, and any index past 18
     * throws ArrayIndexOutOfBoundsException.
     */
    private final Object[] objectStack = new Object[19];

    // stack pointers
    private int stackPointer;
    /**
     * Forward read cursor: case 3 sets it to the lowered stack pointer, and cases 4 and 11 read at
     * it and advance, so they walk upward through the entries case 3 dropped.
     */
    private int codeIndex;

    // public slots not read by execute
    public float floatInput;
    /**
     * Read by case 3 as the number of entries to drop and by case 8 as an int to push.
     */
    public int intOperand;
    public double doubleInput;
    public float floatSlot;
    public long longSlot;
    public double doubleSlot;

    /**
     * stackPointer is the next free slot, so the top is at stackPointer - 1; binary int cases
     * combine the two top entries into the lower slot and drop the upper one. No bounds or type
     * checks are made: underflow, a non-array where an array is expected, or a zero divisor raise
     * the usual Java runtime exceptions.
     */
    public int execute(int code) {
        switch (code) {
case 1: {
        objectStack[stackPointer++] = objectInput;
        return 0;
    }
case 2: {
        // Pushes register 12, which only the multi-object constructors fill.
        objectStack[stackPointer++] = objectStack[12];
        return 0;
    }
case 3: {
        // Drops intOperand entries and points the cursor at the lowest dropped slot: stackPointer
        // 6 with intOperand 2 leaves both at 4, so cases 4 and 11 then read slots 4 and 5 in that
        // order.
        codeIndex = stackPointer -= intOperand;
        return 0;
    }
case 4: {
        // After the post-increment, codeIndex - 1 is the slot just read, so that slot is cleared
        // and the array keeps no stray reference.
        var value = objectStack[codeIndex++];
        objectStack[codeIndex - 1] = null;
        objectResult = value;
        return 0;
    }
case 5: {
        // Pushes 2 and 2, then reduces them with %, so the net effect is one pushed 0: with
        // stackPointer 3, slots 3 and 4 get 2, the pointer drops to 4, and slot 3 becomes 2 % 2 =
        // 0.
        stackPointer = stackPointer + 1;
        intStack[stackPointer - 1] = 2;
        stackPointer = stackPointer + 1;
        intStack[stackPointer - 1] = 2;
        stackPointer = stackPointer + -1;
        intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
        return 0;
    }
case 6: {
        // Pops one object slot and nulls it; the int and long values at that index are left as
        // they were.
        objectStack[--stackPointer] = null;
        return 0;
    }
case 7: {
        // Does nothing but still returns 0, which tells the caller the code was handled.
        return 0;
    }
case 8: {
        intStack[stackPointer++] = intOperand;
        return 0;
    }
case 9: {
        stackPointer = stackPointer + 1;
        // Adds 77 to the top int and duplicates the sum: top 5 becomes 82 with another 82 above
        // it.
        intStack[stackPointer - 1] = 77;
        stackPointer = stackPointer + -1;
        intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
        stackPointer = stackPointer + 1;
        intStack[stackPointer - 1] = intStack[stackPointer - 2];
        return 0;
    }
case 10: {
        stackPointer = stackPointer + 1;
        // Java remainder keeps the dividend's sign, so 300 gives 44 and -5 stays -5.
        intStack[stackPointer - 1] = 128;
        stackPointer = stackPointer + -1;
        intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
        return 0;
    }
case 11: {
        // Takes the next cursor entry from the int array rather than the object array, so slots
        // dropped by case 3 can feed either condition or objectResult.
        condition = intStack[codeIndex++];
        return 0;
    }
case 12: {
        intStack[stackPointer++] = 2;
        return 0;
    }
case 13: {
        // The decrement and increment cancel; the two top ints a (below) and b (top) become a % b,
        // and the pointer drops by one, so 17 and 5 give 2; b equal to 0 throws
        // ArithmeticException.
        stackPointer = stackPointer + -1;
        stackPointer = stackPointer + 1;
        intStack[stackPointer - 2] = intStack[stackPointer - 2] % intStack[stackPointer - 1];
        stackPointer = stackPointer + -1;
        return 0;
    }
case 14: {
        stackPointer = stackPointer + -1;
        // Pops the int and sets condition to 1 for any non-zero value and 0 for zero; case 60
        // gives the inverse.
        condition = intStack[stackPointer + 0] == 0 ? 0 : 1;
        return 0;
    }
case 15: {
        stackPointer = stackPointer + 1;
        // Same shape as case 9 with 23 as the addend; cases 59, 63, 98, 105 and 119 use 19, 7, 45,
        // 71 and 101.
        intStack[stackPointer - 1] = 23;
        stackPointer = stackPointer + -1;
        intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
        stackPointer = stackPointer + 1;
        intStack[stackPointer - 1] = intStack[stackPointer - 2];
        return 0;
    }
case 16: {
        intStack[stackPointer++] = 128;
        return 0;
    }
case 17: {
        stackPointer = stackPointer + 1;
        // x % 2 yields 1, 0 or -1, so a negative odd top gives -1 rather than 1.
        intStack[stackPointer - 1] = 2;
        stackPointer = stackPointer + -1;
        intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
        return 0;
    }
case 18: {
        // Unlike case 4, the pointer does not move, so the top slot holds null until something
        // overwrites it.
        var value = objectStack[stackPointer - 1];
        objectStack[stackPointer - 1] = null;
        objectResult = value;
        return 0;
    }
case 19: {
        objectStack[stackPointer++] = null;
        return 0;
    }
case 20: {
        // Pops the int unchanged, so condition can take values other than 0 and 1.
        condition = intStack[--stackPointer];
        return 0;
    }
case 21: {
        intStack[stackPointer++] = 92;
        return 0;
    }
case 22: {
        intStack[stackPointer++] = 24;
        return 0;
    }
case 23: {
        // Nulls every object slot below the current pointer and then restarts the stack with
        // objectInput as its only entry; a pointer above 11 at this point also wipes the registers
        // below it.
        for (int index = stackPointer - 1; index >= 0; index--) {
            objectStack[index] = null;
        }
        stackPointer = 1;
        objectStack[0] = objectInput;
        return 0;
    }
case 24: {
        // Pushes register 11, which every constructor sets.
        objectStack[stackPointer++] = objectStack[11];
        return 0;
    }
case 25: {
        intStack[stackPointer++] = 0;
        return 0;
    }
case 26: {
        // Pops the top object into register 13 and nulls its stack slot; cases 28, 33, 45, 67 and
        // 80 do the same for registers 15, 14, 16, 12 and 17.
        var index = stackPointer = stackPointer + -1;
        var value = objectStack[index + 0];
        objectStack[index + 0] = null;
        objectStack[13] = value;
        return 0;
    }
case 27: {
        // Moves the top into register 14 and puts register 11 in its place, so the depth ends
        // where it started; case 44 does the same into register 15 and case 79 into register 16.
        var index = stackPointer = stackPointer + -1;
        var value = objectStack[index + 0];
        objectStack[index + 0] = null;
        objectStack[14] = value;
        stackPointer = stackPointer + 1;
        objectStack[index] = objectStack[11];
        return 0;
    }
case 28: {
        var index = stackPointer = stackPointer + -1;
        var value = objectStack[index + 0];
        objectStack[index + 0] = null;
        objectStack[15] = value;
        return 0;
    }
case 29: {
        objectStack[stackPointer++] = objectStack[14];
        return 0;
    }
case 30: {
        var index = stackPointer = stackPointer + -1;
        // Replaces the top object with register 12 without changing the depth; cases 40, 84, 95
        // and 115 do the same with registers 14, 16, 15 and 13.
        objectStack[index + 0] = null;
        stackPointer = stackPointer + 1;
        objectStack[index] = objectStack[12];
        return 0;
    }
case 31: {
        // Duplicates the top object reference, so both slots point to the same instance.
        objectStack[stackPointer + 0] = objectStack[stackPointer + -1];
        stackPointer = stackPointer + 1;
        return 0;
    }
case 32: {
        var index = stackPointer = stackPointer + -1;
        var value = objectStack[index + 0];
        objectStack[index + 0] = null;
        // Pops the object and sets condition to 1 when it was non-null; case 42 inverts this.
        condition = value == null ? 0 : 1;
        return 0;
    }
case 33: {
        var index = stackPointer = stackPointer + -1;
        var value = objectStack[index + 0];
        objectStack[index + 0] = null;
        objectStack[14] = value;
        return 0;
    }
case 34: {
        stackPointer = stackPointer + 1;
        objectStack[stackPointer - 1] = objectStack[15];
        stackPointer = stackPointer + 1;
        objectStack[stackPointer - 1] = objectStack[13];
        return 0;
    }
case 35: {
        intStack[stackPointer++] = 1;
        return 0;
    }
case 36: {
        // Pushes index 0 and register 14, then pops the array beneath them and stores: with an
        // array at slot 2, the pointer goes from 3 to 5 and back to 2, and array[0] receives
        // register 14. The cast throws ClassCastException when that entry is not an Object[].
        stackPointer = stackPointer + 1;
        intStack[stackPointer - 1] = 0;
        stackPointer = stackPointer + 1;
        objectStack[stackPointer - 1] = objectStack[14];
        stackPointer = stackPointer + -3;
        var value = objectStack[stackPointer];
        objectStack[stackPointer] = null;
        Object[] array = (Object[]) value;
        int slot = intStack[stackPointer + 1];
        var element = objectStack[stackPointer + 2];
        objectStack[stackPointer + 2] = null;
        array[slot] = element;
        return 0;
    }
case 37: {
        objectStack[stackPointer++] = objectStack[15];
        return 0;
    }
case 38: {
        var index = stackPointer = stackPointer + -1;
        // Overwrites the top object with null while keeping the depth.
        objectStack[index + 0] = null;
        stackPointer = stackPointer + 1;
        objectStack[index] = null;
        return 0;
    }
case 39: {
        // Round-trips register 11 through the stack to copy it into register 14, then pushes
        // register 11 again, for a net push of one; cases 94 and 114 do the same into registers 15
        // and 13.
        stackPointer = stackPointer + 1;
        objectStack[stackPointer - 1] = objectStack[11];
        stackPointer = stackPointer + -1;
        var value = objectStack[stackPointer];
        objectStack[stackPointer] = null;
        objectStack[14] = value;
        stackPointer = stackPointer + 1;
        objectStack[stackPointer - 1] = objectStack[11];
        return 0;
    }
case 40: {
        var index = stackPointer = stackPointer + -1;
        objectStack[index + 0] = null;
        stackPointer = stackPointer + 1;
        objectStack[index] = objectStack[14];
        return 0;
    }
case 41: {
        stackPointer = stackPointer + 1;
        objectStack[stackPointer - 1] = objectStack[15];
        stackPointer = stackPointer + 1;
        objectStack[stackPointer - 1] = objectStack[13];
        stackPointer = stackPointer + 1;
        // The pushed 1 sits in the int array at its own index, beside the two object pushes,
        // because each slot holds whatever kind its writer chose.
        intStack[stackPointer - 1] = 1;
        return 0;
    }
case 42: {
        var index = stackPointer = stackPointer + -1;
        var value = objectStack[index + 0];
        objectStack[index + 0] = null;
        condition = value != null ? 0 : 1;
        return 0;
    }
case 43: {
        // Array store: the three top slots hold, from low to high, the array (object array), the
        // index (int array) and the element (object array). All three are consumed and both object
        // slots nulled; a wrong element type throws ArrayStoreException. Cases 55, 72, 83 and 91
        // repeat this and then push a register.
        stackPointer = stackPointer + -3;
        var value = objectStack[stackPointer];
        objectStack[stackPointer] = null;
        Object[] array = (Object[]) value;
        int slot = intStack[stackPointer + 1];
        var element = objectStack[stackPointer + 2];
        objectStack[stackPointer + 2] = null;
        array[slot] = element;
        return 0;
    }
case 44: {
        var index = stackPointer = stackPointer + -1;
        var value = objectStack[index + 0];
        objectStack[index + 0] = null;
        objectStack[15] = value;
        stackPointer = stackPointer + 1;
        objectStack[index] = objectStack[11];
        return 0;
    }
case 45: {
        var index = stackPointer = stackPointer + -1;
        var value = objectStack[index + 0];
        objectStack[index + 0] = null;
        objectStack[16] = value;
        return 0;
    }
case 46: {
        stackPointer = stackPointer + 1;
        objectStack[stackPointer - 1] = objectStack[13];
        stackPointer = stackPointer + 1;
        intStack[stackPointer - 1] = 1;
        return 0;
    }
case 47: {
        // Pops into register 14, then pushes index 0 and register 16 above the object now on top,
        // so a following store such as case 43 writes register 16 into element 0 of that object.
        var index = stackPointer = stackPointer + -1;
        var value = objectStack[index + 0];
        objectStack[index + 0] = null;
        objectStack[14] = value;
        stackPointer = stackPointer + 1;
        intStack[stackPointer - 1] = 0;
        stackPointer = stackPointer + 1;
        objectStack[stackPointer - 1] = objectStack[16];
        return 0;
    }
case 48: {
        intStack[stackPointer++] = 14;
        return 0;
    }
case 49: {
        stackPointer = stackPointer + 1;
        intStack[stackPointer - 1] = 16;
        stackPointer = stackPointer + -1;
        // The arithmetic shift keeps the sign: 0x12345 >> 16 is 1, and -65536 >> 16 is -1.
        intStack[stackPointer - 1] = intStack[stackPointer - 1] >> intStack[stackPointer];
        return 0;
    }
case 50: {
        stackPointer = stackPointer + -1;
        stackPointer = stackPointer + 1;
        // Subtracts the top from the entry below it: 10 and 3 give 7.
        intStack[stackPointer - 2] = intStack[stackPointer - 2] - intStack[stackPointer - 1];
        stackPointer = stackPointer + -1;
        return 0;
    }
case 51: {
        // Narrows the top int to a signed byte in place: 200 becomes -56, and 100 stays 100.
        intStack[stackPointer + -1] = (byte) intStack[stackPointer - 1];
        return 0;
    }
case 52: {
        intStack[stackPointer++] = 4;
        return 0;
    }
case 53: {
        stackPointer = stackPointer + 1;
        intStack[stackPointer - 1] = 20;
        stackPointer = stackPointer + -1;
        intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
        return 0;
    }
case 54: {
        stackPointer = stackPointer + 1;
        // Shifts the top right by 6 and adds the result to the entry beneath: 10 below 128 ends as
        // a single 12, one entry shorter than at the start.
        intStack[stackPointer - 1] = 6;
        stackPointer = stackPointer + -1;
        intStack[stackPointer - 1] = intStack[stackPointer - 1] >> intStack[stackPointer];
        stackPointer = stackPointer + -1;
        intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
        return 0;
    }
case 55: {
        stackPointer = stackPointer + -3;
        var value = objectStack[stackPointer];
        objectStack[stackPointer] = null;
        Object[] array = (Object[]) value;
        int slot = intStack[stackPointer + 1];
        var element = objectStack[stackPointer + 2];
        objectStack[stackPointer + 2] = null;
        array[slot] = element;
        stackPointer = stackPointer + 1;
        objectStack[stackPointer - 1] = objectStack[14];
        return 0;
    }
case 56: {
        objectStack[stackPointer++] = objectStack[13];
        return 0;
    }
case 57: {
        // Computes a % b into the lower slot like case 13, but then lowers the pointer by two
        // more, so the pointer ends at that slot and the object entry there is nulled; case 106
        // does the same with division.
        stackPointer = stackPointer + -1;
        stackPointer = stackPointer + 1;
        intStack[stackPointer - 2] = intStack[stackPointer - 2] % intStack[stackPointer - 1];
        stackPointer = stackPointer + -2;
        objectStack[stackPointer] = null;
        return 0;
    }
case 58: {
        // Pushes 2 and 2 without reducing them, unlike case 5.
        stackPointer = stackPointer + 1;
        intStack[stackPointer - 1] = 2;
        stackPointer = stackPointer + 1;
        intStack[stackPointer - 1] = 2;
        return 0;
    }
case 59: {
        stackPointer = stackPointer + 1;
        intStack[stackPointer - 1] = 19;
        stackPointer = stackPointer + -1;
        intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
        stackPointer = stackPointer + 1;
        intStack[stackPointer - 1] = intStack[stackPointer - 2];
        return 0;
    }
case 60: {
        stackPointer = stackPointer + -1;
        condition = intStack[stackPointer + 0] != 0 ? 0 : 1;
        return 0;
    }
case 61: {
        intStack[stackPointer++] = 123;
        return 0;
    }
case 62: {
        stackPointer = stackPointer + -1;
        // Adds the two top ints and duplicates the sum: 4 and 9 give 13, 13.
        intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
        stackPointer = stackPointer + 1;
        intStack[stackPointer - 1] = intStack[stackPointer - 2];
        return 0;
    }
case 63: {
        stackPointer = stackPointer + 1;
        intStack[stackPointer - 1] = 7;
        stackPointer = stackPointer + -1;
        intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
        stackPointer = stackPointer + 1;
        intStack[stackPointer - 1] = intStack[stackPointer - 2];
        return 0;
    }
case 64: {
        // Pops into register 13, then passes register 11 through the vacated slot into register
        // 14; the depth ends one lower.
        var index = stackPointer = stackPointer + -1;
        var value = objectStack[index + 0];
        objectStack[index + 0] = null;
        objectStack[13] = value;
        stackPointer = stackPointer + 1;
        objectStack[index] = objectStack[11];
        stackPointer = stackPointer + -1;
        var value1 = objectStack[stackPointer + 0];
        objectStack[stackPointer + 0] = null;
        objectStack[14] = value1;
        return 0;
    }
case 65: {
        var index = stackPointer = stackPointer + -1;
        objectStack[index + 0] = null;
        stackPointer = stackPointer + 1;
        objectStack[index] = objectStack[15];
        stackPointer = stackPointer + 1;
        objectStack[stackPointer - 1] = objectStack[13];
        return 0;
    }
case 66: {
        objectStack[stackPointer + 0] = objectStack[stackPointer + -1];
        // Copies the top object into the free slot above it, moves it from there into register 14,
        // then writes int 0 at that same index, so register 14 gets the top without popping it and
        // the depth grows by one; cases 71 and 86 do this for registers 12 and 13.
        var value = objectStack[stackPointer + 0];
        objectStack[stackPointer + 0] = null;
        objectStack[14] = value;
        stackPointer = stackPointer + 1;
        intStack[stackPointer - 1] = 0;
        return 0;
    }
case 67: {
        var index = stackPointer = stackPointer + -1;
        var value = objectStack[index + 0];
        objectStack[index + 0] = null;
        objectStack[12] = value;
        return 0;
    }
case 68: {
        stackPointer = stackPointer + 1;
        objectStack[stackPointer - 1] = objectStack[11];
        stackPointer = stackPointer + 1;
        objectStack[stackPointer - 1] = objectStack[13];
        return 0;
    }
case 69: {
        // Copies register 11 into register 14 through the stack, leaving the depth unchanged; case
        // 118 does the same into register 13.
        stackPointer = stackPointer + 1;
        objectStack[stackPointer - 1] = objectStack[11];
        stackPointer = stackPointer + -1;
        var value = objectStack[stackPointer];
        objectStack[stackPointer] = null;
        objectStack[14] = value;
        return 0;
    }
case 70: {
        stackPointer = stackPointer + 1;
        objectStack[stackPointer - 1] = objectStack[15];
        stackPointer = stackPointer + 1;
        objectStack[stackPointer - 1] = objectStack[12];
        stackPointer = stackPointer + 1;
        intStack[stackPointer - 1] = 1;
        return 0;
    }
case 71: {
        objectStack[stackPointer + 0] = objectStack[stackPointer + -1];
        var value = objectStack[stackPointer + 0];
        objectStack[stackPointer + 0] = null;
        objectStack[12] = value;
        stackPointer = stackPointer + 1;
        intStack[stackPointer - 1] = 0;
        return 0;
    }
case 72: {
        stackPointer = stackPointer + 1;
        objectStack[stackPointer - 1] = objectStack[13];
        // Needs the array and index already on the stack: register 13 becomes the element, the
        // store consumes all three, and register 12 is pushed in their place.
        stackPointer = stackPointer + -3;
        var value = objectStack[stackPointer];
        objectStack[stackPointer] = null;
        Object[] array = (Object[]) value;
        int slot = intStack[stackPointer + 1];
        var element = objectStack[stackPointer + 2];
        objectStack[stackPointer + 2] = null;
        array[slot] = element;
        stackPointer = stackPointer + 1;
        objectStack[stackPointer - 1] = objectStack[12];
        return 0;
    }
case 73: {
        intStack[stackPointer++] = 63;
        return 0;
    }
case 74: {
        stackPointer = stackPointer + -1;
        stackPointer = stackPointer + 1;
        intStack[stackPointer - 2] = intStack[stackPointer - 2] + intStack[stackPointer - 1];
        stackPointer = stackPointer + -1;
        return 0;
    }
case 75: {
        // Duplicates the top int into the free slot above it.
        intStack[stackPointer + 0] = intStack[stackPointer + -1];
        stackPointer = stackPointer + 1;
        return 0;
    }
case 76: {
        stackPointer = stackPointer + 1;
        intStack[stackPointer - 1] = 43;
        stackPointer = stackPointer + -1;
        intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
        return 0;
    }
case 77: {
        stackPointer = stackPointer + 1;
        // Duplicates the top int and pushes 128 above it, leaving the copy and 128 as the two top
        // entries for a binary case.
        intStack[stackPointer - 1] = intStack[stackPointer - 2];
        stackPointer = stackPointer + 1;
        intStack[stackPointer - 1] = 128;
        return 0;
    }
case 78: {
        // Net effect: register 14 takes the popped top and register 15 takes register 11, with the
        // depth one lower.
        var index = stackPointer = stackPointer + -1;
        var value = objectStack[index + 0];
        objectStack[index + 0] = null;
        objectStack[14] = value;
        stackPointer = stackPointer + 1;
        objectStack[index] = objectStack[11];
        stackPointer = stackPointer + -1;
        var value1 = objectStack[stackPointer + 0];
        objectStack[stackPointer + 0] = null;
        objectStack[15] = value1;
        return 0;
    }
case 79: {
        var index = stackPointer = stackPointer + -1;
        var value = objectStack[index + 0];
        objectStack[index + 0] = null;
        objectStack[16] = value;
        stackPointer = stackPointer + 1;
        objectStack[index] = objectStack[11];
        return 0;
    }
case 80: {
        var index = stackPointer = stackPointer + -1;
        var value = objectStack[index + 0];
        objectStack[index + 0] = null;
        objectStack[17] = value;
        return 0;
    }
case 81: {
        var index = stackPointer = stackPointer + -1;
        objectStack[index + 0] = null;
        stackPointer = stackPointer + 1;
        // Replaces the top with register 16 and duplicates it, so two slots reference register
        // 16's object.
        objectStack[index] = objectStack[16];
        stackPointer = stackPointer + 1;
        objectStack[stackPointer - 1] = objectStack[stackPointer - 2];
        return 0;
    }
case 82: {
        objectStack[stackPointer++] = objectStack[17];
        return 0;
    }
case 83: {
        stackPointer = stackPointer + -3;
        var value = objectStack[stackPointer];
        objectStack[stackPointer] = null;
        Object[] array = (Object[]) value;
        int slot = intStack[stackPointer + 1];
        var element = objectStack[stackPointer + 2];
        objectStack[stackPointer + 2] = null;
        array[slot] = element;
        stackPointer = stackPointer + 1;
        objectStack[stackPointer - 1] = objectStack[15];
        return 0;
    }
case 84: {
        var index = stackPointer = stackPointer + -1;
        objectStack[index + 0] = null;
        stackPointer = stackPointer + 1;
        objectStack[index] = objectStack[16];
        return 0;
    }
case 85: {
        stackPointer = stackPointer + 1;
        objectStack[stackPointer - 1] = objectStack[14];
        stackPointer = stackPointer + 1;
        intStack[stackPointer - 1] = 2;
        return 0;
    }
case 86: {
        objectStack[stackPointer + 0] = objectStack[stackPointer + -1];
        var value = objectStack[stackPointer + 0];
        objectStack[stackPointer + 0] = null;
        objectStack[13] = value;
        stackPointer = stackPointer + 1;
        intStack[stackPointer - 1] = 0;
        return 0;
    }
case 87: {
        stackPointer = stackPointer + 1;
        intStack[stackPointer - 1] = 45;
        stackPointer = stackPointer + 1;
        intStack[stackPointer - 1] = 0;
        return 0;
    }
case 88: {
        longStack[stackPointer++] = longInput;
        return 0;
    }
case 89: {
        intStack[stackPointer + -1] = (byte) intStack[stackPointer - 1];
        stackPointer = stackPointer + 1;
        intStack[stackPointer - 1] = 2;
        return 0;
    }
case 90: {
        stackPointer = stackPointer + 1;
        // Pushes 0L and compares the long below it against that, giving -1, 0 or 1, then adds the
        // result to the int below: int 5 under long -3 ends as 4, and the depth drops by one.
        longStack[stackPointer - 1] = 0;
        stackPointer = stackPointer + -1;
        intStack[stackPointer - 1] = (longStack[stackPointer - 1] < longStack[stackPointer] ? -1 : (longStack[stackPointer - 1] == longStack[stackPointer] ? 0 : 1));
        stackPointer = stackPointer + -1;
        intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
        return 0;
    }
case 91: {
        stackPointer = stackPointer + -3;
        var value = objectStack[stackPointer];
        objectStack[stackPointer] = null;
        Object[] array = (Object[]) value;
        int slot = intStack[stackPointer + 1];
        var element = objectStack[stackPointer + 2];
        objectStack[stackPointer + 2] = null;
        array[slot] = element;
        stackPointer = stackPointer + 1;
        objectStack[stackPointer - 1] = objectStack[13];
        return 0;
    }
case 92: {
        stackPointer = stackPointer + 1;
        intStack[stackPointer - 1] = 1;
        stackPointer = stackPointer + 1;
        objectStack[stackPointer - 1] = objectStack[12];
        return 0;
    }
case 93: {
        stackPointer = stackPointer + 1;
        objectStack[stackPointer - 1] = objectStack[11];
        stackPointer = stackPointer + 1;
        objectStack[stackPointer - 1] = objectStack[14];
        return 0;
    }
case 94: {
        stackPointer = stackPointer + 1;
        objectStack[stackPointer - 1] = objectStack[11];
        stackPointer = stackPointer + -1;
        var value = objectStack[stackPointer];
        objectStack[stackPointer] = null;
        objectStack[15] = value;
        stackPointer = stackPointer + 1;
        objectStack[stackPointer - 1] = objectStack[11];
        return 0;
    }
case 95: {
        var index = stackPointer = stackPointer + -1;
        objectStack[index + 0] = null;
        stackPointer = stackPointer + 1;
        objectStack[index] = objectStack[15];
        return 0;
    }
case 96: {
        var index = stackPointer = stackPointer + -1;
        objectStack[index + 0] = null;
        stackPointer = stackPointer + 1;
        objectStack[index] = objectStack[16];
        stackPointer = stackPointer + 1;
        objectStack[stackPointer - 1] = objectStack[17];
        return 0;
    }
case 97: {
        objectStack[stackPointer + 0] = objectStack[stackPointer + -1];
        var value = objectStack[stackPointer + 0];
        objectStack[stackPointer + 0] = null;
        objectStack[15] = value;
        return 0;
    }
case 98: {
        stackPointer = stackPointer + 1;
        intStack[stackPointer - 1] = 45;
        stackPointer = stackPointer + -1;
        intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
        stackPointer = stackPointer + 1;
        intStack[stackPointer - 1] = intStack[stackPointer - 2];
        return 0;
    }
case 99: {
        intStack[stackPointer++] = 5;
        return 0;
    }
case 100: {
        // Copies the top object into register 15 through the slot above it, leaving that slot null
        // and the depth unchanged; case 100 does the same for register 13.
        objectStack[stackPointer + 0] = objectStack[stackPointer + -1];
        var value = objectStack[stackPointer + 0];
        objectStack[stackPointer + 0] = null;
        objectStack[13] = value;
        return 0;
    }
case 101: {
        intStack[stackPointer++] = 12;
        return 0;
    }
case 102: {
        intStack[stackPointer++] = 3;
        return 0;
    }
case 103: {
        longStack[stackPointer++] = 1;
        return 0;
    }
case 104: {
        stackPointer = stackPointer + -1;
        // Compares the two top longs and writes -1, 0 or 1 as an int into the lower slot: 7 under
        // 9 gives -1.
        intStack[stackPointer - 1] = (longStack[stackPointer - 1] < longStack[stackPointer] ? -1 : (longStack[stackPointer - 1] == longStack[stackPointer] ? 0 : 1));
        return 0;
    }
case 105: {
        stackPointer = stackPointer + 1;
        intStack[stackPointer - 1] = 71;
        stackPointer = stackPointer + -1;
        intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
        stackPointer = stackPointer + 1;
        intStack[stackPointer - 1] = intStack[stackPointer - 2];
        return 0;
    }
case 106: {
        stackPointer = stackPointer + -1;
        stackPointer = stackPointer + 1;
        // Integer division truncates toward zero (-7 / 2 is -3) and throws on a zero divisor; the
        // pointer then drops below the quotient, as in case 57.
        intStack[stackPointer - 2] = intStack[stackPointer - 2] / intStack[stackPointer - 1];
        stackPointer = stackPointer + -2;
        objectStack[stackPointer] = null;
        return 0;
    }
case 107: {
        stackPointer = stackPointer + 1;
        intStack[stackPointer - 1] = 69;
        stackPointer = stackPointer + -1;
        intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
        return 0;
    }
case 108: {
        // Cases 108 to 112, 121 and 124 to 132, like 12, 16, 21, 22, 25, 35, 48, 52, 61, 73, 99,
        // 101 and 102, each push one fixed int and nothing else.
        intStack[stackPointer++] = 51;
        return 0;
    }
case 109: {
        intStack[stackPointer++] = 71;
        return 0;
    }
case 110: {
        intStack[stackPointer++] = 27;
        return 0;
    }
case 111: {
        intStack[stackPointer++] = 78;
        return 0;
    }
case 112: {
        intStack[stackPointer++] = 67;
        return 0;
    }
case 113: {
        stackPointer = stackPointer + -1;
        // Adds the two top ints, duplicates the sum and pushes 128, growing the depth by one: 3
        // and 4 become 7, 7, 128.
        intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
        stackPointer = stackPointer + 1;
        intStack[stackPointer - 1] = intStack[stackPointer - 2];
        stackPointer = stackPointer + 1;
        intStack[stackPointer - 1] = 128;
        return 0;
    }
case 114: {
        stackPointer = stackPointer + 1;
        objectStack[stackPointer - 1] = objectStack[11];
        stackPointer = stackPointer + -1;
        var value = objectStack[stackPointer];
        objectStack[stackPointer] = null;
        objectStack[13] = value;
        stackPointer = stackPointer + 1;
        objectStack[stackPointer - 1] = objectStack[11];
        return 0;
    }
case 115: {
        var index = stackPointer = stackPointer + -1;
        objectStack[index + 0] = null;
        stackPointer = stackPointer + 1;
        objectStack[index] = objectStack[13];
        return 0;
    }
case 116: {
        var index = stackPointer = stackPointer + -1;
        objectStack[index + 0] = null;
        stackPointer = stackPointer + 1;
        objectStack[index] = objectStack[14];
        stackPointer = stackPointer + 1;
        objectStack[stackPointer - 1] = objectStack[stackPointer - 2];
        return 0;
    }
case 117: {
        stackPointer = stackPointer + 1;
        // Net effect: pushes register 12 and also copies it into register 13.
        objectStack[stackPointer - 1] = objectStack[12];
        stackPointer = stackPointer + 1;
        objectStack[stackPointer - 1] = objectStack[stackPointer - 2];
        stackPointer = stackPointer + -1;
        var value = objectStack[stackPointer];
        objectStack[stackPointer] = null;
        objectStack[13] = value;
        return 0;
    }
case 118: {
        stackPointer = stackPointer + 1;
        objectStack[stackPointer - 1] = objectStack[11];
        stackPointer = stackPointer + -1;
        var value = objectStack[stackPointer];
        objectStack[stackPointer] = null;
        objectStack[13] = value;
        return 0;
    }
case 119: {
        stackPointer = stackPointer + 1;
        intStack[stackPointer - 1] = 101;
        stackPointer = stackPointer + -1;
        intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
        stackPointer = stackPointer + 1;
        intStack[stackPointer - 1] = intStack[stackPointer - 2];
        return 0;
    }
case 120: {
        stackPointer = stackPointer + 1;
        intStack[stackPointer - 1] = 3;
        stackPointer = stackPointer + -1;
        intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
        return 0;
    }
case 121: {
        intStack[stackPointer++] = 93;
        return 0;
    }
case 122: {
        stackPointer = stackPointer + 1;
        intStack[stackPointer - 1] = 2;
        stackPointer = stackPointer + 1;
        intStack[stackPointer - 1] = 3;
        return 0;
    }
case 123: {
        stackPointer = stackPointer + -1;
        stackPointer = stackPointer + 1;
        // Multiplies the two top ints; overflow wraps at 32 bits, so 65536 * 65536 gives 0.
        intStack[stackPointer - 2] = intStack[stackPointer - 2] * intStack[stackPointer - 1];
        stackPointer = stackPointer + -1;
        return 0;
    }
case 124: {
        intStack[stackPointer++] = 103;
        return 0;
    }
case 125: {
        intStack[stackPointer++] = 28;
        return 0;
    }
case 126: {
        intStack[stackPointer++] = 0;
        return 0;
    }
case 127: {
        intStack[stackPointer++] = 89;
        return 0;
    }
case 128: {
        intStack[stackPointer++] = 19;
        return 0;
    }
case 129: {
        intStack[stackPointer++] = 72;
        return 0;
    }
case 130: {
        intStack[stackPointer++] = 31;
        return 0;
    }
case 131: {
        intStack[stackPointer++] = 7;
        return 0;
    }
case 132: {
        intStack[stackPointer++] = 33;
        return 0;
    }
            default:
                // Unknown codes come back unchanged so the caller can tell them apart; code 0 also
                // lands here and returns 0, the same value as a handled code.
                return code;
        }
    }

    public KernelCrashReportingcreateSentry71(Object argument0, long argument1) {
        // Seeds register 11 and puts the long at long slot 12; object register 12 stays null, so
        // case 2 pushes null for this instance.
        objectStack[11] = argument0;
        longStack[12] = argument1;
        // Leaves the cursor unset; running case 4 or 11 before case 3 indexes -1 and throws.
        codeIndex = -1;
    }

    public KernelCrashReportingcreateSentry71(Object argument0, Object argument1, Object argument2) {
        // Fills registers 11 to 13; registers 14 to 17 start null until a case pops into them.
        objectStack[11] = argument0;
        objectStack[12] = argument1;
        objectStack[13] = argument2;
        codeIndex = -1;
    }

    public KernelCrashReportingcreateSentry71(Object argument0, Object argument1) {
        // Leaves register 13 null, so cases that push it, such as case 56, push null.
        objectStack[11] = argument0;
        objectStack[12] = argument1;
        codeIndex = -1;
    }
}
