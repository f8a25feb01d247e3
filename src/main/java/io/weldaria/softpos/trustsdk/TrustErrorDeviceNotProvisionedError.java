/*
 * Runs a small stack machine over five parallel arrays of nine slots each (object, int, long,
 * float, double), which share one push index. Callers set objectInput or intInput, call execute
 * with an opcode, and read objectResult, intResult or longResult. Constructors preload fixed slots
 * 5 to 8 and reset both cursors. Opcodes that read below the top need earlier pushes, and opcodes
 * that read through programCounter need opcode 1 to have set it first.
 */
package io.weldaria.softpos.trustsdk;

/**
 * Each instance holds its own stacks, so one instance serves one sequence of execute calls.
 */
public class TrustErrorDeviceNotProvisionedError {
    /**
     * Slots 5, 6 and 8 hold constructor arguments, and slot 6 can be replaced by opcode 36; pushes
     * past index 4 write into these same slots.
     */
    private final Object[] objectStack = new Object[9];
    /**
     * Slot 7 holds the int constructor argument, which opcodes 34 and 43 push.
     */
    private final int[] intStack = new int[9];
    private final long[] longStack = new long[9];
    private final float[] floatStack = new float[9];
    private final double[] doubleStack = new double[9];
    /**
     * Starts at -1, so opcodes 2, 12 and 47 would index out of bounds until opcode 1 sets it.
     */
    private int programCounter;
    /**
     * One index for all five arrays: pushing an int at slot n leaves objectStack[n] and
     * longStack[n] unchanged.
     */
    private int stackPointer;
    /**
     * Value pushed or stored by opcodes 3, 23 and 36's callers; read only when those opcodes run.
     */
    public Object objectInput;
    /**
     * Read by opcode 1 as a drop count and by opcode 9 as the value to push.
     */
    public int intInput;
    public float scratchFloat;
    public double scratchDouble;
    /**
     * Output registers, overwritten by the opcode that sets them and otherwise left as before.
     */
    public Object objectResult;
    public int intResult;
    public long longResult;
    public long scratchLong;
    public float scratchFloat2;
    public double scratchDouble2;

    /**
     * Codes 1 to 58 return 0 after running; any other code is returned unchanged, so a nonzero
     * result means the code was not handled (0 itself also returns 0).
     */
    public int execute(int p_instructionIndex) {
        switch (p_instructionIndex) {
            default:
                return p_instructionIndex;
            case 1:
                // Drops intInput entries and starts reading there, e.g. stackPointer 5 and
                // intInput 2 give both 3, so later reads go up from slot 3.
                stackPointer -= intInput;
                programCounter = stackPointer;
                return 0;
            case 2:
                // Retrieve the object from the object stack
                Object extractedObject = objectStack[programCounter];

// Clear the object in the object stack to prevent holding the reference
                objectStack[programCounter] = null;

// Increment the program counter
                programCounter++;

// Store the extracted object in the object result register
                objectResult = extractedObject;

                break;
            case 3:
                objectStack[stackPointer++] = objectInput;
                break;
            case 4:
                objectStack[stackPointer++] = objectStack[5];
                break;
            case 5:
                // Pushes two 2s, raising stackPointer by two.
                intStack[stackPointer++] = 2;
                stackPointer = stackPointer + 1;
                intStack[stackPointer - 1] = 2;
                break;
            case 6:
                // Computes a % b but lowers stackPointer by two, so the remainder sits just above
                // the new top, e.g. [7,3] with stackPointer 2 leaves intStack[0] = 1 and
                // stackPointer 0.
                intStack[stackPointer - 2] = intStack[stackPointer - 2] % intStack[stackPointer - 1];
                stackPointer -= 2;
                objectStack[stackPointer] = null;
                break;


            case 7:
                // Takes the top object without lowering stackPointer.
                Object retrievedObject = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                objectResult = retrievedObject;
                break;
            case 8:
                break;
            case 9:
                intStack[stackPointer++] = intInput;
                break;
            case 10:
                // Uses the slot above the top as scratch, so the top grows by 105 in place, e.g.
                // 30 becomes 135.
                intStack[stackPointer] = 105;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                break;
            case 11:
                // Duplicates the top, then reduces the copy mod 128, e.g. 300 gives [300, 44];
                // Java's % keeps the sign, so -5 stays -5.
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                intStack[stackPointer] = 128;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                break;

            case 12:
                // Reads upward from programCounter, the slot opcode 1 chose.
                intResult = intStack[programCounter++];
                break;

            case 13:
                intStack[stackPointer++] = 2;
                break;
            case 14:
                // Replaces the two top values with their remainder, e.g. [9,4] becomes [1].
                intStack[stackPointer - 2] = intStack[stackPointer - 2] % intStack[stackPointer - 1];
                stackPointer--;
                break;
            case 15:
                // Pops the top and gives 1 for any nonzero value, 0 for zero.
                intResult = intStack[--stackPointer] == 0 ? 0 : 1;

                break;
            case 16:
                intStack[stackPointer++] = 97;
                break;
            case 17:
                // Writes the sum into both top slots, then pushes 128, e.g. [3,4] becomes
                // [7,7,128].
                intStack[stackPointer - 2] = intStack[stackPointer - 2] + intStack[stackPointer - 1];
                intStack[stackPointer - 1] = intStack[stackPointer - 2];
                intStack[stackPointer++] = 128;
                break;
            case 18:
                objectStack[stackPointer++] = null;
                intStack[stackPointer - 1] = ((int[]) objectStack[stackPointer - 1]).length;
                objectStack[stackPointer - 1] = null;
                break;
            case 19:
                // Pops one slot and clears its object reference.
                objectStack[--stackPointer] = null;
                break;
            case 20:
                intResult = intStack[--stackPointer];
                break;
            case 21:
                intStack[stackPointer++] = 0;
                break;
            case 22:
                intStack[stackPointer++] = 1;
                break;
            case 23:
                // Clear every used entry of the object stack
                for (int i = stackPointer - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }

                // Set the stack pointer to the start of the array
                stackPointer = 0;

                // Push the object input as the only entry
                objectStack[stackPointer++] = objectInput;
                break;
            case 24:
                // Pushes 2 and then reduces it by 2 in place, so the new top is 0.
                intStack[stackPointer++] = 2;
                intStack[stackPointer] = 2;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                break;
            case 25:
                // Adds 19 to the top and pushes a copy, e.g. 10 becomes [29,29].
                intStack[stackPointer] = 19;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                break;
            case 26:
                // Reduces the top mod 128 in place, using the slot above as scratch.
                intStack[stackPointer] = 128;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                break;
            case 27:
                // Top becomes its parity by %, so -3 gives -1.
                intStack[stackPointer] = 2;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                break;

            case 28:
                intStack[stackPointer++] = 71;
                break;
            case 29:

                // Stores the sum in both top slots without moving stackPointer, e.g. [3,4] becomes
                // [7,7].
                intStack[stackPointer - 2] = intStack[stackPointer - 2] + intStack[stackPointer - 1];
                intStack[stackPointer - 1] = intStack[stackPointer - 2];
                break;
            case 30:
                // Inverse of opcode 15: 1 only when the popped value is zero.
                intResult = intStack[--stackPointer] != 0 ? 0 : 1;
                break;
            case 31:
                // Pushes the object held in slot 6.
                objectStack[stackPointer++] = objectStack[6];
                break;
            case 32:
                // Same as opcode 25 with 125, e.g. 3 becomes [128,128].
                intStack[stackPointer] = 125;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                break;
            case 33:
                intStack[stackPointer++] = 128;
                break;
            case 34:
                // Slot 7 is 0 unless the four-argument constructor set it.
                intStack[stackPointer++] = intStack[7];
                break;
            case 35:
                intStack[stackPointer] = 1;
                // Keeps the low bit, so -3 gives 1, unlike opcode 27.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] & intStack[stackPointer];
                break;

            case 36:
                // Pops the top object into slot 6, so later opcodes 31 and 37 push this value
                // instead of the constructor's.
                Object poppedObject = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[6] = poppedObject;
                break;
            case 37:
                // Pushes slot 5 then slot 6, leaving slot 6 on top, the order opcode 54 then
                // compares.
                objectStack[stackPointer++] = objectStack[5];
                objectStack[stackPointer++] = objectStack[6];
                break;
            case 38:
                // Reduces the top mod 2, then pops it, leaving the remainder just above the new
                // top.
                intStack[stackPointer] = 2;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                stackPointer--;

                objectStack[stackPointer] = null;
                break;

            case 39:
                intStack[stackPointer] = 107;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                break;
            case 40:
                intStack[stackPointer++] = 49;
                break;
            case 41:
                // Java indexes the left side before --stackPointer runs, so [3,4] at stackPointer
                // 2 stores 7 into slot 0 and leaves stackPointer 1.
                intStack[stackPointer - 2] = intStack[stackPointer - 2] + intStack[--stackPointer];
                break;

            case 42:
                // Duplicates the top int.
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                break;
            case 43:
                // Pushes the slot 7 int and then 0.
                intStack[stackPointer++] = intStack[7];
                intStack[stackPointer++] = 0;
                break;
            case 44:
                // Bitwise AND of the two top values, popping one as in opcode 41.
                intStack[stackPointer - 2] = intStack[stackPointer - 2] & intStack[--stackPointer];
                break;
            case 45:
                intStack[stackPointer++] = 30;
                break;
            case 46:
                // Long pushes share stackPointer, so a long push also moves the int and object
                // tops.
                longStack[stackPointer++] = 0;
                break;
            case 47:
                // Reads longs upward from programCounter, like opcode 12 does for ints.
                longResult = longStack[programCounter++];
                break;
            case 48:
                intStack[stackPointer++] = 41;
                break;
            case 49:
                intStack[stackPointer++] = 111;
                break;
            case 50:
                objectStack[stackPointer++] = null;
                break;
            case 51:
                Object arrayObject = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                intStack[stackPointer - 1] = ((int[]) arrayObject).length;
                stackPointer--;
                objectStack[stackPointer] = null;
                break;
            case 52:
                // Peeks at the top without popping.
                intResult = intStack[stackPointer - 1];
                break;
            case 53:
                intStack[stackPointer] = 29;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                break;
            case 54:
                stackPointer -= 2;
                // Pops two objects and compares references with ==, not equals, clearing both
                // slots.
                Object firstObject = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                Object secondObject = objectStack[stackPointer + 1];
                objectStack[stackPointer + 1] = null;
                intResult = firstObject == secondObject ? 1 : 0;
                break;
            case 55:
                // Same as opcode 25 with 113.
                intStack[stackPointer] = 113;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                break;
            case 56:
                // Same as opcode 25 with 91.
                intStack[stackPointer] = 91;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                break;
            case 57:
                intStack[stackPointer++] = 4;
                break;

            case 58:
                intStack[stackPointer++] = 56;
                break;


        }
        // Every handled opcode ends here with 0.
        return 0;
    }

    /**
     * Preloads slots 5, 6, 7 and 8; stackPointer 0 and programCounter -1 are the state opcodes
     * expect at start.
     */
    public TrustErrorDeviceNotProvisionedError(Object p_objectInput1, Object p_objectInput2, int p_intInput1, Object p_objectInput3) {
        this.objectStack[5] = p_objectInput1;
        this.objectStack[6] = p_objectInput2;
        this.intStack[7] = p_intInput1;
        this.objectStack[8] = p_objectInput3;
        stackPointer = 0;
        programCounter = -1;
    }

    /**
     * Leaves intStack[7] at 0 and objectStack[8] null.
     */
    public TrustErrorDeviceNotProvisionedError(Object p_objectInput1, Object p_objectInput2) {
        this.objectStack[5] = p_objectInput1;
        this.objectStack[6] = p_objectInput2;
        stackPointer = 0;
        programCounter = -1;
    }

    /**
     * Leaves slot 6 null, so opcodes 31 and 37 push null until opcode 36 stores an object there.
     */
    public TrustErrorDeviceNotProvisionedError(Object p_objectInput1) {
        this.objectStack[5] = p_objectInput1;
        stackPointer = 0;
        programCounter = -1;
    }
}
