/*
 * Runs single opcodes against one shared stack index that addresses five parallel typed arrays, so
 * slot n holds an int, long, float, double or object depending on which opcode last wrote it. The
 * constructors park their arguments in object slots from 13 upward, and the working stack grows
 * from slot 0 below them. Several opcodes copy those parked values onto the stack, and 0x07, 0x26
 * and 0x30 write popped values back into slots 14 and 15. Callers set public fields such as
 * operand, input and longConstant before a call and read condition and result after it.
 */
package io.weldaria.softpos.trustsdk;

// Small stack machine: each call runs one opcode and returns 0, or the opcode itself when it is unknown.
public class StackMachine {
    /**
     * All five arrays have length 18 and share the single stackTop index; slots 13 to 17 of the
     * object array hold constructor arguments, so an object push past slot 12 lands on them.
     */
    private final int[] intStack = new int[18];
    private final long[] longStack = new long[18];
    private final float[] floatStack = new float[18];
    private final double[] doubleStack = new double[18];
    private final Object[] objectStack = new Object[18];

    /**
     * Next free slot; pushes write at stackTop and then increment it, whatever the element type.
     */
    private int stackTop;
    /**
     * Read cursor for 0x02 and 0x12; it starts at -1, so 0x01 must run first or the array access
     * throws ArrayIndexOutOfBoundsException.
     */
    private int programCounter;

    /**
     * Read by 0x01 as the number of slots to rewind and by 0x10 as a value to push.
     */
    public int operand;

    /**
     * Set by 0x05, 0x14 and 0x19 to only 0 or 1, while 0x12 and 0x1b copy a raw int into it.
     */
    public int condition;

    public long longValue;
    public long longConstant;

    public float floatValue;
    public float floatAccumulator;

    public double doubleValue;
    public double doubleAccumulator;

    /**
     * Pushed by 0x03 and placed in slot 0 by 0x20 when the stack is reset.
     */
    public Object input;

    public Object result;

    /**
     * Leaves slots 15 to 17 null, so 0x08, 0x21 and 0x29 push null unless 0x07 or 0x30 has since
     * written slot 15.
     */
    public StackMachine(Object arg0, Object arg1) {
        objectStack[13] = arg0;
        objectStack[14] = arg1;

        stackTop = 0;
        programCounter = -1;
    }

    public StackMachine(Object arg0, Object arg1, Object arg2, Object arg3, Object arg4) {
        objectStack[13] = arg0;
        objectStack[14] = arg1;
        objectStack[15] = arg2;
        objectStack[16] = arg3;
        objectStack[17] = arg4;

        stackTop = 0;
        programCounter = -1;
    }

    /**
     * Only slot 13 is filled; slot 14 stays null until 0x07 or 0x26 writes it.
     */
    public StackMachine(Object arg0) {
        objectStack[13] = arg0;

        stackTop = 0;
        programCounter = -1;
    }

    public int execute(int opcode) {
        switch(opcode) {
            // Drops the top operand entries without clearing them and points programCounter at the
            // first dropped slot, so 0x02 can read them back upward. Example: stackTop 5 and
            // operand 2 give stackTop 3 and programCounter 3, and two 0x02 calls then yield slots
            // 3 and 4.
            case 0x01: programCounter = stackTop = stackTop - operand; return 0;
            case 0x02: {
                // Reads at the cursor rather than the top, nulls the slot so it no longer holds
                // the reference, and leaves stackTop unchanged.
                final var index = programCounter;
                programCounter = index + 1;
                final var value = objectStack[index];
                objectStack[index] = null;
                result = value; return 0;
            }
            case 0x03: objectStack[stackTop++] = input; return 0;
            case 0x04: objectStack[stackTop++] = objectStack[13]; return 0;
            case 0x05: {
                final var index = stackTop - 1;
                stackTop = index;
                final var value = objectStack[index];
                objectStack[index] = null;
                // A null gives condition 1, a non-null gives 0.
                condition = value != null ? 0 : 1; return 0;
            }
            case 0x06: {
                final var top = stackTop;

                stackTop = top + 1;
                objectStack[top] = objectStack[top - 1]; return 0;
            }
            case 0x07: {
                // The top object goes to slot 14 and the one below to slot 15. Example: stack a, b
                // with stackTop 2 ends with slot 14 = b, slot 15 = a and stackTop 0.
                final var top = stackTop;

                var index = top - 1;
                stackTop = index;
                final var first = objectStack[index];
                objectStack[index] = null;
                objectStack[14] = first;

                index = top - 2;
                stackTop = index;
                final var second = objectStack[index];
                objectStack[index] = null;
                objectStack[15] = second; return 0;
            }
            case 0x08: objectStack[stackTop++] = objectStack[15]; return 0;
            case 0x09: objectStack[stackTop++] = objectStack[14]; return 0;
            case 0x0a: {
                final var top = stackTop;
                final var value = objectStack[top - 1];
                objectStack[top - 1] = null;
                result = value; return 0;
            }
            case 0x0b: {
                final var index = --stackTop;
                objectStack[index] = null; return 0;
            }
            case 0x0c: objectStack[stackTop++] = null; return 0;
            case 0x0d: intStack[stackTop++] = 2; return 0;
            case 0x0e: {
                final var top = stackTop;

                stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] % intStack[top - 1];

                stackTop = top - 2;
                objectStack[top - 2] = null; return 0;
            }
            case 0x0f: return 0;
            case 0x10: intStack[stackTop++] = operand; return 0;
            case 0x11: {
                // Adds 71 to the top int in place, then duplicates it. Example: top int 10 with
                // stackTop 1 ends as 81, 81 with stackTop 2.
                final var top = stackTop;

                stackTop = top + 1;
                intStack[top] = 71;
                stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                stackTop = top + 1;
                intStack[top] = intStack[top - 1]; return 0;
            }
            // Reads the int at the cursor, not the top, then advances the cursor; stackTop is
            // untouched.
            case 0x12: condition = intStack[programCounter++]; return 0;
            case 0x13: {
                // Reduces the top int modulo 128 in place; Java % keeps the dividend's sign, so
                // 300 becomes 44 and -5 stays -5.
                final var top = stackTop;

                stackTop = top + 1;
                intStack[top] = 128;
                stackTop = top;
                intStack[top - 1] = intStack[top - 1] % intStack[top]; return 0;
            }
            // Nonzero gives condition 0 and zero gives 1, the reverse of 0x19.
            case 0x14: condition = intStack[--stackTop] != 0 ? 0 : 1; return 0;
            case 0x15: {
                final var top = stackTop;

                stackTop = top + 1;
                intStack[top] = 2;
                stackTop = top;
                intStack[top - 1] = intStack[top - 1] % intStack[top]; return 0;
            }
            case 0x16: intStack[stackTop++] = 35; return 0;
            case 0x17: {
                // Pops two ints, pushes their sum twice and then pushes 128. Example: 3, 4 with
                // stackTop 2 ends as 7, 7, 128 with stackTop 3.
                final var top = stackTop;

                stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] + intStack[top - 1];
                stackTop = top;
                intStack[top - 1] = intStack[top - 2];
                stackTop = top + 1;
                intStack[top] = 128; return 0;
            }
            case 0x18: {
                // Pops the divisor and leaves the remainder in the slot below, e.g. 17, 5 becomes
                // 2.
                final var top = stackTop;

                stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] % intStack[top - 1]; return 0;
            }
            case 0x19: condition = intStack[--stackTop] == 0 ? 0 : 1; return 0;
            case 0x1a: {
                final var top = stackTop;

                stackTop = top + 1;
                intStack[top] = 93;
                stackTop = top + 2;
                intStack[top + 1] = 0;
                stackTop = top + 1;
                intStack[top] /= intStack[top + 1]; return 0;
            }
            case 0x1b: condition = intStack[--stackTop]; return 0;
            case 0x1c: intStack[stackTop++] = 1; return 0;
            case 0x1d: intStack[stackTop++] = 0; return 0;
            case 0x1e: intStack[stackTop++] = 1; return 0;
            case 0x1f: intStack[stackTop++] = 9; return 0;
            case 0x20: {
                // Nulls every occupied object slot from the top down, then restarts the stack with
                // input as its only entry; the slots from 13 up are cleared only when stackTop had
                // reached them.
                for(var i = stackTop - 1; i >= 0; i--)
                    objectStack[i] = null;

                stackTop = 1;
                objectStack[0] = input; return 0;
            }
            case 0x21: objectStack[stackTop++] = objectStack[16]; return 0;
            case 0x22: {
                final var top = stackTop;

                stackTop = top + 1;
                objectStack[top] = objectStack[14];
                stackTop = top + 2;
                objectStack[top + 1] = objectStack[top]; return 0;
            }
            case 0x23: longStack[stackTop++] = longConstant; return 0;
            case 0x24: longStack[stackTop++] = 0L; return 0;
            case 0x25: {
                // Compares the top two longs to -1, 0 or 1 and subtracts that from the int beneath
                // them, leaving stackTop two lower. Example: stackTop 3, int 10 in slot 0 and
                // longs 5 and 7 give -1, so slot 0 becomes 11 and stackTop 1.
                final var top = stackTop;

                stackTop = top - 1;
                final var left = longStack[top - 2];
                final var right = longStack[top - 1];
                intStack[top - 2] = left < right ? -1 : left == right ? 0 : 1;
                stackTop = top - 2;
                intStack[top - 3] = intStack[top - 3] - intStack[top - 2]; return 0;
            }
            case 0x26: {
                // Moves the top object into slot 14 and puts slot 15's value in its place, so
                // stackTop ends where it began.
                final var top = stackTop;

                final var index = top - 1;
                stackTop = index;
                final var value = objectStack[index];
                objectStack[index] = null;
                objectStack[14] = value;
                stackTop = top;
                objectStack[index] = objectStack[15]; return 0;
            }
            case 0x27: {
                final var top = stackTop;

                // Swaps the top two objects without moving stackTop.
                final var first = objectStack[top - 1];
                objectStack[top - 1] = null;
                final var second = objectStack[top - 2];
                objectStack[top - 2] = null;
                objectStack[top - 1] = second;
                objectStack[top - 2] = first; return 0;
            }
            case 0x28: {
                // Pops an index and leaves the element of the int[] beneath it as an int in that
                // slot. A non-int[] object throws ClassCastException and a bad index throws
                // ArrayIndexOutOfBoundsException. The object slot is nulled because it now holds
                // an int.
                final var top = stackTop;

                stackTop = top - 1;
                final var array = objectStack[top - 2];
                objectStack[top - 2] = null;
                intStack[top - 2] = ((int[]) array)[intStack[top - 1]]; return 0;
            }
            case 0x29: objectStack[stackTop++] = objectStack[17]; return 0;
            case 0x2a: intStack[stackTop++] = 4987; return 0;
            case 0x2b: {
                final var top = stackTop;

                stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] - intStack[top - 1]; return 0;
            }
            case 0x2c: {
                final var top = stackTop;

                stackTop = top + 1;
                objectStack[top] = null;
                stackTop = top + 2;
                objectStack[top + 1] = null; return 0;
            }
            case 0x2d: {
                // Pushes a null object, then the int 62, so the two new slots use different typed
                // arrays.
                final var top = stackTop;

                stackTop = top + 1;
                objectStack[top] = null;
                stackTop = top + 2;
                intStack[top + 1] = 62; return 0;
            }
            case 0x2e: {
                final var top = stackTop;

                stackTop = top + 1;
                objectStack[top] = null;
                stackTop = top + 2;
                objectStack[top + 1] = null;
                stackTop = top + 3;
                objectStack[top + 2] = null; return 0;
            }
            case 0x2f: {
                // Same values as 0x2d in the reverse order: int 62 first, then a null object.
                final var top = stackTop;

                stackTop = top + 1;
                intStack[top] = 62;
                stackTop = top + 2;
                objectStack[top + 1] = null; return 0;
            }
            case 0x30: {
                final var top = stackTop;

                final var index = top - 1;
                stackTop = index;
                final var value = objectStack[index];
                objectStack[index] = null;
                objectStack[15] = value;
                stackTop = top;
                objectStack[index] = objectStack[13]; return 0;
            }
            case 0x31: {
                // Pushes slot 14, then slot 15, so slot 15 ends on top.
                final var top = stackTop;

                stackTop = top + 1;
                objectStack[top] = objectStack[14];
                stackTop = top + 2;
                objectStack[top + 1] = objectStack[15]; return 0;
            }
            case 0x32: {
                // Pushes 2 and 2 and folds them with %, which nets one new int 0 on top.
                final var top = stackTop;

                stackTop = top + 1;
                intStack[top] = 2;
                stackTop = top + 2;
                intStack[top + 1] = 2;
                stackTop = top + 1;
                intStack[top] %= intStack[top + 1]; return 0;
            }
            case 0x33: {
                final var top = stackTop;

                stackTop = top + 1;
                intStack[top] = 61;
                stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top]; return 0;
            }
            case 0x34: {
                final var top = stackTop;

                stackTop = top + 1;
                intStack[top] = intStack[top - 1]; return 0;
            }
            case 0x35: intStack[stackTop++] = 128; return 0;
            case 0x36: {
                // Same as 0x11 with 105: top int 10 becomes 115 and is duplicated.
                final var top = stackTop;

                stackTop = top + 1;
                intStack[top] = 105;
                stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                stackTop = top + 1;
                intStack[top] = intStack[top - 1]; return 0;
            }
            case 0x37: intStack[stackTop++] = 67; return 0;
        }

        // An unknown opcode changes no state and comes back as-is, so a caller can tell it apart
        // from the 0 of a handled one.
        return opcode;
    }
}
