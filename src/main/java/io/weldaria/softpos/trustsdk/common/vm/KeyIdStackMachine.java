/*
 * Runs one integer opcode per execute call on a small stack machine whose int, float and object
 * stacks have seven slots each and share one stackPointer, so an int, float or object at index n
 * sits at the same depth. A caller sets input, argument and floatValue, calls execute in sequence,
 * and reads result and condition between calls. The constructor keeps its input in object slot 6,
 * and opcode 2 pushes that slot. Opcode 3 must run before opcodes 4 or 8, because readPointer
 * starts at -1 and those opcodes read from it.
 */
package io.weldaria.softpos.trustsdk.common.vm;

public class KeyIdStackMachine {

    /* method arguments and return value */
    public Object result;
    /**
     * Pushed by opcode 1, apart from the constructor input kept in object slot 6.
     */
    public Object input;
    /**
     * Pushed as a value by opcode 5, and used by opcode 3 as the count of slots to drop.
     */
    public int argument;
    /**
     * Written by opcodes 7, 8, 16, 17, 27 and 30; opcodes 16 and 27 give opposite values for the
     * same popped int, e.g. 5 gives 1 under opcode 16 and 0 under opcode 27.
     */
    public int condition;

    /* VM registers */
    public long longValue;
    /**
     * Pushed onto the float stack by opcode 35 for the comparisons in opcodes 37 and 45.
     */
    public float floatValue;
    public double doubleValue;
    public long scratchLong;
    public float scratchFloat;
    public double scratchDouble;

    /* VM "stacks" */
    private final int[] intStack = new int[7];
    private final long[] longStack = new long[7];
    private final float[] floatStack = new float[7];
    private final double[] doubleStack = new double[7];
    private final Object[] objectStack = new Object[7];
    /**
     * Next free index, shared by the int, float and object stacks.
     */
    private int stackPointer;
    /**
     * Start of the frame marked by opcode 3; opcodes 4 and 8 read upward from it.
     */
    private int readPointer;

    /* The VM itself: runs one opcode, returns 0 if handled, else the opcode */
    public int execute(int opcode) {
        // Unknown opcodes fall to default and come back unchanged; opcode 0 also lands there and
        // returns 0, the same value a handled opcode returns.
        switch(opcode) {
            case 1:
                objectStack[stackPointer++] = input;
                return 0;
            case 2:
                objectStack[stackPointer++] = objectStack[6];
                return 0;
            case 3:
                // Drops argument slots and points readPointer at the lowest dropped one, e.g. with
                // stackPointer 5 and argument 2 both become 3, so slots 3 and 4 can then be read
                // in order.
                readPointer = stackPointer -= argument;
                return 0;
            case 4:
                Object obj4 = objectStack[readPointer++];
                // Clears the slot just read, so the stack keeps no reference to the returned
                // object.
                objectStack[readPointer-1] = null;
                result = obj4;
                return 0;
            case 5:
                intStack[stackPointer++] = argument;
                return 0;
            case 6:
                intStack[stackPointer++] = 31;
                return 0;
            case 7:
                stackPointer -= 2;
                // Pops two; condition is 0 when the lower value is smaller, e.g. [2,5] gives 0 and
                // [5,2] gives 1.
                condition = intStack[stackPointer] < intStack[stackPointer + 1] ? 0 : 1;
                return 0;
            case 8:
                // Reads without moving stackPointer, walking up the frame one int per call.
                condition = intStack[readPointer++];
                return 0;
            case 9:
                intStack[stackPointer++] = 40;
                intStack[stackPointer++] = 0;
                return 0;
            case 10:
                stackPointer--;
                // The sum replaces the lower value and a zero is left on top, keeping the depth:
                // [3,4] becomes [7,0].
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = 0;
                stackPointer++;
                return 0;
            case 11:
                intStack[stackPointer++] = 0;
                return 0;
            case 12:
                intStack[stackPointer++] = 5442;
                return 0;
            case 13:
                intStack[stackPointer++] = 48;
                return 0;
            case 14:
                stackPointer--;
                // Adds and pops one: [3,4] becomes [7].
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                return 0;
            case 15:
                // The char cast keeps the low 16 bits as unsigned, e.g. -1 becomes 65535.
                intStack[stackPointer - 1] = (char)intStack[stackPointer - 1];
                return 0;
            case 16:
                int a16 = intStack[--stackPointer];
                condition = a16 != 0 ? 1 : 0;
                return 0;
            case 17:
                // Copies the top int into condition without popping it; opcode 30 does the same
                // but pops.
                condition = intStack[stackPointer-1];
                return 0;
            case 18:
                intStack[stackPointer++] = 1;
                return 0;
            case 22:
                return 0;
            case 23:
                intStack[stackPointer++] = 1;
                return 0;
            case 24:
                stackPointer--;
                // Adds and duplicates: [3,4] becomes [7,7].
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                return 0;
            case 19:
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 2;
                return 0;
            case 20:
                stackPointer--;
                // Java remainder takes the dividend's sign, e.g. -5 % 2 is -1; a zero divisor
                // throws ArithmeticException.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                return 0;
            case 21:
                // Pops one slot and nulls its object entry; the int or float at that index stays
                // as it was.
                objectStack[--stackPointer] = null;
                return 0;
            case 25:
                intStack[stackPointer++] = 128;
                stackPointer--;
                // The top becomes its remainder by 128, e.g. 300 gives 44 and -3 stays -3.
                intStack[stackPointer-1] = intStack[stackPointer-1] % intStack[stackPointer];
                return 0;
            case 26:
                intStack[stackPointer++] = 2;
                return 0;
            case 27:
                int a27 = intStack[--stackPointer];
                condition = a27 != 0 ? 0 : 1;
                return 0;
            case 28:
                intStack[stackPointer++] = 69;
                stackPointer--;
                // Adds 69 to the top, so with the duplicate below [1] becomes [70,70].
                intStack[stackPointer-1] = intStack[stackPointer-1] + intStack[stackPointer];
                // duplicate the top value
                intStack[stackPointer] = intStack[stackPointer-1];
                stackPointer++;
                return 0;
            case 29:
                intStack[stackPointer++] = 2;
                stackPointer--;
                intStack[stackPointer-1] = intStack[stackPointer-1] % intStack[stackPointer];
                return 0;
            case 30:
                condition = intStack[--stackPointer];
                return 0;
            case 31:
                intStack[stackPointer++] = 34;
                return 0;
            case 32:
                // The byte cast keeps the low 8 bits as signed, e.g. 200 becomes -56.
                intStack[stackPointer-1] = (byte)intStack[stackPointer-1];
                return 0;
            case 33:
                stackPointer--;
                intStack[stackPointer-1] = intStack[stackPointer-1] - intStack[stackPointer];
                // Subtracts the top from the value below, then pushes 40: [10,3] becomes [7,40].
                intStack[stackPointer] = 40;
                stackPointer++;
                return 0;
            case 34:
                intStack[stackPointer++] = 0;
                intStack[stackPointer++] = 0;
                return 0;
            case 35:
                floatStack[stackPointer++] = floatValue;
                return 0;
            case 36:
                floatStack[stackPointer++] = 0.0f;
                return 0;
            case 37:
                stackPointer--;
                // Compares two floats at adjacent depths and stores 1, 0 or -1 in the int slot of
                // the lower one; if either is NaN both tests fail, so the result is -1.
                intStack[stackPointer-1] = floatStack[stackPointer-1] > floatStack[stackPointer] ? 1 : (floatStack[stackPointer-1] == floatStack[stackPointer] ? 0 : -1);
                return 0;
            case 38:
                intStack[stackPointer++] = 2;
                stackPointer--;
                intStack[stackPointer-1] = intStack[stackPointer-1] % intStack[stackPointer];
                // Pops the slot holding the remainder and nulls its object entry, so the net
                // effect is one slot dropped with the remainder left above the pointer.
                objectStack[--stackPointer] = null;
                return 0;
            case 39:
                intStack[stackPointer++] = 121;
                return 0;
            case 40:
                // duplicate the top value
                intStack[stackPointer] = intStack[stackPointer-1];
                stackPointer++;
                return 0;
            case 41:
                intStack[stackPointer++] = 81;
                return 0;
            case 42:
                intStack[stackPointer-1] = (byte)intStack[stackPointer-1];
                stackPointer--;
                // The top is cast to byte, multiplied into the value below, and 10 is pushed:
                // [3,200] becomes [-168,10].
                intStack[stackPointer-1] = intStack[stackPointer-1] * intStack[stackPointer];
                intStack[stackPointer] = 10;
                stackPointer++;
                return 0;
            case 43:
                intStack[stackPointer++] = 1;
                intStack[stackPointer++] = 0;
                return 0;
            case 44:
                stackPointer--;
                // Subtracts the top from the value below: [10,3] becomes [7].
                intStack[stackPointer-1] = intStack[stackPointer-1] - intStack[stackPointer];
                return 0;
            case 45:
                floatStack[stackPointer++] = 0.0f;
                stackPointer--;
                // Compares the top float with 0.0f and stores 1, 0 or -1 in the int slot at that
                // depth, e.g. 2.5f gives 1.
                intStack[stackPointer-1] = floatStack[stackPointer-1] > floatStack[stackPointer] ? 1 : (floatStack[stackPointer-1] == floatStack[stackPointer] ? 0 : -1);
                return 0;
            case 46:
                intStack[stackPointer++] = 38;
                return 0;
            case 47:
                intStack[stackPointer++] = 16;
                return 0;
            case 48:
                stackPointer--;
                // The arithmetic shift keeps the sign and uses only the low 5 bits of the count,
                // e.g. [-16,2] becomes [-4].
                intStack[stackPointer-1] = intStack[stackPointer-1] >> intStack[stackPointer];
                return 0;
            case 49:
                stackPointer--;
                intStack[stackPointer-1] = intStack[stackPointer-1] - intStack[stackPointer];
                // Same subtract-then-push pattern as opcode 33, with another constant pushed.
                intStack[stackPointer] = 75;
                stackPointer++;
                return 0;
            case 50:
                stackPointer--;
                intStack[stackPointer-1] = intStack[stackPointer-1] - intStack[stackPointer];
                intStack[stackPointer] = 26354;
                stackPointer++;
                return 0;
            case 51:
                intStack[stackPointer++] = 8;
                stackPointer--;
                // Shifts the top right by 8 and adds it to the value below: [1,768] becomes [4].
                intStack[stackPointer-1] = intStack[stackPointer-1] >> intStack[stackPointer];
                stackPointer--;
                intStack[stackPointer-1] = intStack[stackPointer-1] + intStack[stackPointer];
                return 0;
            case 52:
                intStack[stackPointer++] = 95;
                return 0;
            case 53:
                // Keeps the original and pushes its remainder by 128: [300] becomes [300,44].
                intStack[stackPointer] = intStack[stackPointer-1];
                stackPointer++;
                intStack[stackPointer++] = 128;
                stackPointer--;
                intStack[stackPointer-1] = intStack[stackPointer-1] % intStack[stackPointer];
                return 0;
            case 54:
                intStack[stackPointer++] = 123;
                stackPointer--;
                // Adds 123, so with the duplicate below [1] becomes [124,124].
                intStack[stackPointer-1] = intStack[stackPointer-1] + intStack[stackPointer];
                // duplicate the top value
                intStack[stackPointer] = intStack[stackPointer-1];
                stackPointer++;
                return 0;
            case 55:
                intStack[stackPointer++] = 128;
                return 0;
            case 56:
                intStack[stackPointer++] = 102;
                return 0;
            case 57:
                stackPointer--;
                // Adds, duplicates and pushes 128, ending one slot deeper than it started: [3,4]
                // becomes [7,7,128].
                intStack[stackPointer-1] = intStack[stackPointer-1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer-1];
                stackPointer++;
                intStack[stackPointer++] = 128;
                return 0;
            case 58:
                intStack[stackPointer++] = 4;
                return 0;
            case 59:
                intStack[stackPointer++] = 49;
                return 0;
            default:
                return opcode;
        }
    }

    /* constructor to set up method arguments */
    public KeyIdStackMachine(Object input) {
        // Slot 6 is the highest object slot, so an object push reaching index 6, or opcode 21 or
        // 38 popping from depth 7, overwrites it.
        objectStack[6] = input;
        stackPointer = 0;
        // At -1, opcodes 4 and 8 throw until opcode 3 has set a frame.
        readPointer = -1;
    }

}
