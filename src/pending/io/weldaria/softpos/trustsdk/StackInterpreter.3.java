/*
 * Runs a small stack machine one opcode per call to execute, against parallel typed arrays that
 * share one stackPointer, so an int push and an object push claim the same slot index. Object
 * slots 5, 6, 7 and 10 and int slots 8 and 9 also serve as fixed locals that opcodes load and
 * store by absolute index. Opcode 3 places cursor at the first of the last argCount pushed values,
 * after which opcodes 4 and 9 read them in order into result and flag. Outcomes leave through the
 * public result and flag fields.
 */
package io.weldaria.softpos.trustsdk;

/**
 * Small stack machine: each call to {@link #execute(int)} runs one opcode against the
 * typed operand stacks and returns 0, or returns the opcode itself when it is not handled here.
 */
public class StackInterpreter {
    public int flag;
    public Object result;
    public Object input;
    /**
     * Number of stack entries opcode 3 rewinds over; opcode 6 also pushes it as an int.
     */
    public int argCount;

    /**
     * Eleven slots per array; a push past index 10 or a pop at stackPointer 0 throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[11];
    public double scratchDouble;
    private final float[] floatStack = new float[11];
    private final long[] longStack = new long[11];
    private final Object[] objectStack = new Object[11];
    public long scratchLong;
    public float scratchFloat;
    private final double[] doubleStack = new double[11];
    private int stackPointer;

    /**
     * Read position for arguments, advanced by opcodes 4 and 9 independently of stackPointer.
     */
    private int cursor;

    public double accumulatorDouble;
    public float accumulatorFloat;
    public long accumulatorLong;

    /**
     * Returns 0 for every opcode from 1 to 39 and the opcode itself for anything else, so the
     * caller can tell unhandled values apart.
     */
    public int execute(int w) {
        switch (w) {
            case 1:
                objectStack[stackPointer++] = input;
                return 0;
            case 2:
                objectStack[stackPointer++] = objectStack[6];
                return 0;
            case 3:
                // With stackPointer 5 and argCount 2, both become 3, so cursor points at the older
                // of the two arguments.
                cursor = (stackPointer -= argCount);
                return 0;
            case 4:
                result = objectStack[cursor++];
                // Clears the slot after reading so the array keeps no reference to the taken
                // value.
                objectStack[cursor - 1] = null;
                return 0;
            case 5:
                intStack[stackPointer++] = 4;
                return 0;


            case 6:
                intStack[stackPointer++] = argCount;
                return 0;
            case 7:
                intStack[stackPointer++] = 16;
                return 0;

            case 8:
                // Java fixes the target index before the decrement on the right, so with ints a,
                // b, c on top this stores b >> c and then a minus that: 10, 8, 2 gives 8 >> 2 = 2
                // and 10 - 2 = 8, leaving one value.
                intStack[stackPointer - 2] = (intStack[stackPointer - 2] >> intStack[--stackPointer]);
                intStack[stackPointer - 2] = (intStack[stackPointer - 2] - intStack[--stackPointer]);
                return 0;


            case 9:
                flag = intStack[cursor++];
                return 0;


            case 10: {
                Object value = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[6] = value;
                return 0;
            }
            case 11: {
                Object value = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[7] = value;
                return 0;
            }
            case 12:
                // Pushing then popping 0 leaves stackPointer unchanged and resets intStack[8] to
                // 0.
                intStack[stackPointer++] = 0;
                intStack[8] = intStack[--stackPointer];
                return 0;
            case 13:
                intStack[9] = intStack[--stackPointer];
                return 0;
            case 14:
                intStack[stackPointer++] = intStack[8];
                return 0;
            case 15:
                intStack[stackPointer++] = intStack[9];
                return 0;


            case 16:
                // Pops two ints; flag is 0 when the lower one is at least the upper one, so
                // pushing 3 then 5 gives flag 1.
                flag = (intStack[stackPointer -= 2] >= intStack[stackPointer + 1] ? 0 : 1);
                return 0;


            case 17: {
                Object value = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[10] = value;
                // Moves the top object out to slot 10 and puts slot 7 in its place, so stack depth
                // is unchanged.
                objectStack[stackPointer++] = objectStack[7];
                return 0;
            }
            case 18:
                objectStack[stackPointer++] = objectStack[10];
                return 0;
            case 19:
                objectStack[--stackPointer] = null;
                intStack[8]++;
                return 0;
            case 20:
                objectStack[stackPointer++] = objectStack[7];
                return 0;
            case 21:
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 2;
                return 0;
            case 22:
                // Pops the divisor and replaces the dividend with the remainder: 7 and 2 leave 1.
                intStack[stackPointer - 2] = (intStack[stackPointer - 2] % intStack[stackPointer = stackPointer - 1]);
                return 0;
            case 23:
                objectStack[--stackPointer] = null;
                return 0;
            case 24:
                // Falls out of the switch to the shared return 0.
                break;
            case 25:
                // Takes the top object without lowering stackPointer, leaving a null slot on the
                // stack.
                result = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                return 0;
            case 26:
                intStack[stackPointer++] = 49;
                return 0;
            case 28:
                // Writes the divisor into the free slot above the top without moving stackPointer,
                // then reduces the top in place: 300 becomes 44.
                intStack[stackPointer] = 128;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                return 0;
            case 29:
                intStack[stackPointer] = 2;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                return 0;

            case 30:
                flag = (intStack[--stackPointer] == 0 ? 0 : 1);
                return 0;
            case 31:
                objectStack[stackPointer++] = null;
                return 0;


            case 32:
                intStack[stackPointer++] = 47;
                return 0;
            case 33:
                // Adds the top two ints, duplicates the sum and pushes 128 above it, so 5 and 6
                // leave 11, 11, 128.
                intStack[stackPointer - 2] = (intStack[stackPointer - 2] + intStack[--stackPointer]);
                intStack[stackPointer++] = intStack[stackPointer - 2];
                intStack[stackPointer++] = 128;
                return 0;
            case 34:
                objectStack[stackPointer++] = objectStack[6];
                intStack[stackPointer++] = intStack[8];
                return 0;
            case 27:
                intStack[stackPointer - 2] = (intStack[stackPointer - 2] + intStack[--stackPointer]);
                intStack[stackPointer++] = intStack[stackPointer - 2];
                return 0;
            case 35:
                objectStack[--stackPointer] = null;
                intStack[8] += 70;
                return 0;
            case 36:
                flag = intStack[--stackPointer];
                return 0;
            case 37:
                intStack[stackPointer++] = 0;
                return 0;
            case 38:
                intStack[stackPointer++] = 1;
                return 0;

            case 39:
                // Clears every slot below stackPointer, including the fixed slots 5 to 10 when the
                // stack reaches above them, then leaves input as the only entry.
                for (int i = stackPointer - 1; i >= 0; i--) objectStack[i] = null;
                stackPointer = 1;
                objectStack[0] = input;
                return 0;
            default:
                return w;
        }

        return 0;
    }

    public StackInterpreter(Object input, Object object) {
        // The input argument goes into object slot 5, not into the input field that opcodes 1 and
        // 39 read.
        objectStack[5] = input;
        objectStack[6] = object;
        stackPointer = 0;
        // cursor starts at -1, so opcodes 4 and 9 throw until opcode 3 has set it.
        cursor = -1;
    }


}
