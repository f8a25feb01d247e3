/*
 * Interprets single opcodes for a small stack machine whose operand stack and variable slots are
 * five parallel typed arrays, all indexed by one shared slot number. Both constructors load slot 8
 * with the input object and slots 9 and 10 with two more values (objects or ints); the caller then
 * feeds opcodes one at a time to execute. Ops move values between the stack and fixed slots (11
 * holds a double array, 12 a short array, 13 a loop counter) and do int and double arithmetic,
 * leaving branch outcomes in compareResult and final values in resultDouble or resultObject. Op 15
 * must run before ops 16, 33 or 49, which read from programCounter.
 */
package io.weldaria.softpos.kernelsdk.utils;

public class InternalReader {
    public int argCount;
    public Object inputObject;
    public float floatTemp;
    public double constantDouble;
    public long tempLong;
    public double resultDouble;
    public int compareResult;
    public Object resultObject;
    public long scratchLong;
    public float scratchFloat;
    /**
     * One slot number addresses all five arrays, so a slot can hold an int, long, float, double
     * and object side by side; ops pick which array to read by the type they expect.
     */
    private final int[] intStack = new int[14];
    private final long[] longStack = new long[14];
    private final float[] floatStack = new float[14];
    private final double[] doubleStack = new double[14];
    private final Object[] objectStack = new Object[14];
    /**
     * Index of the next free slot; pushes write at stackTop and then increment, and pops decrement
     * first, so the top value sits at stackTop - 1.
     */
    private int stackTop;
    /**
     * Starts at -1, so ops 16, 33 and 49 throw ArrayIndexOutOfBoundsException until op 15 sets it
     * to a real slot.
     */
    private int programCounter;

    public InternalReader(Object input, Object second, Object third) {
        objectStack[8] = input;
        objectStack[9] = second;
        objectStack[10] = third;
        stackTop = 0;
        programCounter = -1;
    }

    /**
     * Same slot layout as the object constructor, except that slots 9 and 10 are filled in the int
     * array.
     */
    public InternalReader(Object input, int value, int other) {
        objectStack[8] = input;
        intStack[9] = value;
        intStack[10] = other;
        stackTop = 0;
        programCounter = -1;
    }

    // Runs one stack-machine instruction; returns 0 when handled, otherwise the unknown opcode.
    public int execute(int op) {
        switch (op) {
            case 1: {
                // Pushes the count from slot 9 and allocates a double array of that size in the
                // same slot; a negative count throws NegativeArraySizeException.
                int top = stackTop++;
                intStack[top] = intStack[9];
                objectStack[top] = new double[intStack[top]];
                return 0;
            }
            case 2: {
                stackTop--;
                Object value = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[11] = value;
                return 0;
            }
            case 3:
                intStack[stackTop++] = intStack[9];
                return 0;
            case 4:
                // Replaces the top int with a short array of that length, keeping the slot in
                // place.
                objectStack[stackTop - 1] = new short[intStack[stackTop - 1]];
                return 0;
            case 5: {
                stackTop--;
                Object value = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[12] = value;
                return 0;
            }
            case 6:
                // Writes 0 at the free slot without pushing, then copies it into the counter slot
                // 13.
                intStack[stackTop] = 0;
                intStack[13] = intStack[stackTop];
                return 0;
            case 7:
                intStack[stackTop++] = intStack[13];
                intStack[stackTop++] = intStack[9];
                return 0;
            case 8:
                stackTop -= 2;
                // compareResult is 0 when counter >= limit; e.g. counter 3 and limit 3 give 0,
                // counter 2 gives 1.
                compareResult = intStack[stackTop] >= intStack[stackTop + 1] ? 0 : 1;
                return 0;
            case 9:
                objectStack[stackTop++] = objectStack[11];
                return 0;
            case 10:
                intStack[stackTop++] = intStack[13];
                return 0;
            case 11:
                doubleStack[stackTop++] = constantDouble;
                return 0;
            case 12:
                // Widens the top int to double in place; the int copy stays in the slot.
                doubleStack[stackTop - 1] = intStack[stackTop - 1];
                return 0;
            case 13:
                stackTop--;
                doubleStack[stackTop - 1] = doubleStack[stackTop - 1] * doubleStack[stackTop];
                return 0;
            case 14: {
                int top = stackTop++;
                intStack[top] = intStack[10];
                doubleStack[top] = intStack[top];
                return 0;
            }
            case 15:
                // Drops argCount values and points programCounter at the lowest dropped slot, so
                // ops 16, 33 and 49 can read those values upward in order.
                programCounter = stackTop -= argCount;
                return 0;
            case 16:
                resultDouble = doubleStack[programCounter++];
                return 0;
            case 17:
                stackTop--;
                // Pops and divides twice, so three doubles a, b, c become (a / b) / c.
                doubleStack[stackTop - 1] = doubleStack[stackTop - 1] / doubleStack[stackTop];
                stackTop--;
                doubleStack[stackTop - 1] = doubleStack[stackTop - 1] / doubleStack[stackTop];
                return 0;
            case 18: {
                // Pops a triplet whose three parts sit in three consecutive slots: the array in
                // slot s, the index in slot s+1 and the double in slot s+2.
                stackTop -= 3;
                Object value = objectStack[stackTop];
                objectStack[stackTop] = null;
                ((double[]) value)[intStack[stackTop + 1]] = doubleStack[stackTop + 2];
                // Pushes the short array and the counter, which are the first two of the three
                // operands op 22 pops.
                stackTop++;
                objectStack[stackTop - 1] = objectStack[12];
                stackTop++;
                intStack[stackTop - 1] = intStack[13];
                return 0;
            }
            case 19:
                objectStack[stackTop++] = objectStack[11];
                intStack[stackTop++] = intStack[13];
                return 0;
            case 20: {
                stackTop--;
                // Pops the index, then replaces the array below it with the element it selects.
                Object value = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                doubleStack[stackTop - 1] = ((double[]) value)[intStack[stackTop]];
                return 0;
            }
            case 21:
                stackTop--;
                doubleStack[stackTop - 1] = doubleStack[stackTop - 1] * doubleStack[stackTop];
                // Multiplies, truncates toward zero to int, then narrows to short; e.g. 0.5 *
                // 40000 gives 20000, while 2 * 20000 = 40000 wraps to -25536.
                intStack[stackTop - 1] = (int) doubleStack[stackTop - 1];
                intStack[stackTop - 1] = (short) intStack[stackTop - 1];
                return 0;
            case 22: {
                // Pops array, index and value from slots s, s+1, s+2 and stores the value narrowed
                // to short.
                stackTop -= 3;
                Object value = objectStack[stackTop];
                objectStack[stackTop] = null;
                ((short[]) value)[intStack[stackTop + 1]] = (short) intStack[stackTop + 2];
                return 0;
            }
            case 23:
                intStack[13]++;
                return 0;
            case 24: {
                // Takes the top object as the result and clears its slot, but leaves stackTop
                // unchanged.
                Object value = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                resultObject = value;
                return 0;
            }
            case 25:
                objectStack[stackTop++] = objectStack[12];
                return 0;
            case 26:
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                return 0;
            case 27:
                stackTop--;
                // Replaces the second int with its remainder by the top int (e.g. 7 % 2 = 1), then
                // drops one more slot and clears its object.
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                stackTop--;
                objectStack[stackTop] = null;
                return 0;
            case 28:
                intStack[stackTop++] = 2;
                return 0;
            case 29:
                // Uses the free slot as a scratch divisor of 2 without pushing it, then pops.
                intStack[stackTop] = 2;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                stackTop--;
                objectStack[stackTop] = null;
                return 0;
            case 30:
                intStack[stackTop++] = argCount;
                return 0;
            case 31:
                intStack[stackTop++] = 93;
                return 0;
            case 32:
                // Sum of the top two ints goes into both slots, so the stack height stays the
                // same; e.g. 3 and 4 become 7 and 7.
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                intStack[stackTop - 1] = intStack[stackTop - 2];
                return 0;
            case 33:
                compareResult = intStack[programCounter++];
                return 0;
            case 34:
                // Reduces the top int modulo 128 in place, with the free slot as scratch; Java's
                // remainder keeps the sign, so -130 gives -2.
                intStack[stackTop] = 128;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 35:
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 36:
                // compareResult is 0 when the popped int is nonzero, the inverse of op 38.
                compareResult = intStack[--stackTop] != 0 ? 0 : 1;
                return 0;
            case 37:
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                intStack[stackTop - 1] = intStack[stackTop - 2];
                intStack[stackTop++] = 128;
                return 0;
            case 38:
                compareResult = intStack[--stackTop] == 0 ? 0 : 1;
                return 0;
            case 39:
                // Subtracts the counter from the top double in place, with the free slot as
                // scratch; e.g. 10.0 and counter 3 give 7.0.
                intStack[stackTop] = intStack[13];
                doubleStack[stackTop] = intStack[stackTop];
                doubleStack[stackTop - 1] = doubleStack[stackTop - 1] - doubleStack[stackTop];
                return 0;
            case 40:
                // Multiplies the top double by the int in slot 10, widened to double, leaving the
                // stack height the same.
                intStack[stackTop] = intStack[10];
                doubleStack[stackTop] = intStack[stackTop];
                doubleStack[stackTop - 1] = doubleStack[stackTop - 1] * doubleStack[stackTop];
                return 0;
            case 41:
                stackTop--;
                doubleStack[stackTop - 1] = doubleStack[stackTop - 1] / doubleStack[stackTop];
                return 0;
            case 42: {
                // Reads element counter of the slot 11 double array and pushes it as a double,
                // using the next two slots as scratch.
                objectStack[stackTop] = objectStack[11];
                intStack[stackTop + 1] = intStack[13];
                Object value = objectStack[stackTop];
                objectStack[stackTop] = null;
                doubleStack[stackTop] = ((double[]) value)[intStack[stackTop + 1]];
                stackTop++;
                return 0;
            }
            case 43:
                intStack[13] += 17;
                return 0;
            case 44:
                compareResult = intStack[--stackTop];
                return 0;
            case 45:
                intStack[stackTop++] = 1;
                return 0;
            case 46:
                intStack[stackTop++] = 0;
                return 0;
            case 47:
                intStack[stackTop++] = 16;
                return 0;
            case 48:
                intStack[stackTop++] = 54;
                return 0;
            case 49: {
                // Reads the object at programCounter as the result, clears it and advances, so
                // repeated calls walk the slots that op 15 set aside.
                int index = programCounter++;
                Object value = objectStack[index];
                objectStack[index] = null;
                resultObject = value;
                return 0;
            }
            case 50:
                objectStack[stackTop++] = inputObject;
                return 0;
            case 51:
                objectStack[stackTop++] = objectStack[8];
                objectStack[stackTop++] = objectStack[9];
                return 0;
            case 52:
                objectStack[stackTop++] = objectStack[10];
                return 0;
            case 53:
                break;
            case 54:
                intStack[stackTop] = 5;
                // Adds 5 to the top int, with the free slot as scratch.
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            case 55:
                // Duplicates the top int.
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 56:
                intStack[stackTop++] = 128;
                return 0;
            case 57:
                objectStack[stackTop++] = null;
                return 0;
            case 58:
                objectStack[--stackTop] = null;
                return 0;
            case 59:
                intStack[stackTop++] = 79;
                return 0;
            case 60: {
                Object value = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                // Replaces the top object, which must be an int array, with its length.
                intStack[stackTop - 1] = ((int[]) value).length;
                return 0;
            }
            case 61:
                intStack[stackTop++] = 56;
                return 0;
            case 62:
                intStack[stackTop++] = 0;
                return 0;
            case 63:
                intStack[stackTop++] = 58;
                return 0;
            case 64:
                intStack[stackTop++] = 50;
                return 0;
            case 65:
                // Clears every object slot below stackTop, then restarts the stack with
                // inputObject as its only entry.
                for (int i = stackTop - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                stackTop = 1;
                objectStack[0] = inputObject;
                return 0;
            default:
                return op;
        }
        // Ops 53 and 54 break out of the switch to here, so they also report 0.
        return 0;
    }
}
