/*
 * Executes single stack-machine instructions chosen by opcode, keeping state between calls in
 * five-slot typed arrays that all share one stackPointer index, so an int and an object at the
 * same depth sit at the same slot number. Callers set operands in public fields (intValue,
 * objectInput) before an opcode and read outputs (intResult, objectResult) after it. Opcode 0x01
 * rebases the stack and sets programCounter, which 0x02 and 0x0E then use to read slots upward;
 * until 0x01 runs, programCounter is -1 and those reads throw ArrayIndexOutOfBoundsException.
 */
package io.weldaria.softpos.trustsdk.vm.core.opcodes;

/**
 * Stack machine that runs one opcode per call to {@link #execute(int)}.
 * Object stack slot 4 holds the constructor argument.
 */
public class OneArgumentInterpreter {
    public double doubleResult;
    /**
     * Operand for 0x01, which drops this many slots, and for 0x0A, which pushes it.
     */
    public int intValue;
    public long longValue;

    public double doubleOperand;
    /**
     * Output of 0x02 and 0x09; each takes an object out of its slot and nulls that slot.
     */
    public Object objectResult;
    /**
     * Output of 0x0E, 0x10 and 0x13.
     */
    public int intResult;
    public long longOperand;
    public float floatValue;


    public float floatOperand;


    private final int[] intStack = new int[5];
    private final long[] longStack = new long[5];
    private final float[] floatStack = new float[5];
    private final double[] doubleStack = new double[5];
    /**
     * Index 4 holds the constructor argument, so an object push made while stackPointer is 4
     * replaces it, and any push at 5 throws.
     */
    private final Object[] objectStack = new Object[5];

    /**
     * Pushed by 0x03 and placed at slot 0 by 0x16; the constructor does not set it.
     */
    public Object objectInput;

    private int stackPointer;
    private int programCounter;

    /** Returns 0 when the opcode was handled, otherwise the opcode itself. */
    public int execute(int opcode) {
        switch (opcode) {
        case 0x01:
            // With stackPointer 3 and intValue 2 both become 1, so later 0x02 or 0x0E reads begin
            // at slot 1.
            stackPointer -= intValue;
            programCounter = stackPointer;
            return 0;
        case 0x02:
            objectResult = objectStack[programCounter];
            objectStack[programCounter++] = null;
            return 0;
        case 0x03:
            objectStack[stackPointer++] = objectInput;
            return 0;
        case 0x04:
            // Pushes the stored argument and then an empty slot, a net rise of two.
            var i2 = stackPointer++;
            objectStack[i2] = objectStack[4];
            stackPointer++;
            objectStack[i2 + 1] = null;
            return 0;
        case 0x05:
            intStack[stackPointer++] = 0x2;
            return 0;
        case 0x06:
            // Pops the divisor and leaves the remainder in the dividend's slot; Java % keeps the
            // dividend's sign, and a zero divisor throws ArithmeticException.
            stackPointer--;
            var i10 = intStack[stackPointer - 1];
            var i11 = intStack[stackPointer];
            intStack[stackPointer - 1] = i10 % i11;
            return 0;
        case 0x07:
            objectStack[--stackPointer] = null;
            return 0;
        case 0x08:
            break;
        case 0x09:
            // Reads the top object without lowering stackPointer, so the emptied slot still counts
            // as occupied.
            objectResult = objectStack[stackPointer - 1];
            objectStack[stackPointer - 1] = null;
            break;
        case 0x0A:
            intStack[stackPointer++] = intValue;
            return 0;
        case 0x0B:
            intStack[stackPointer++] = 0x3F;
            return 0;
        case 0x0C:
            // Adds the top two ints and duplicates the sum: [4, 5] becomes [9, 9] with
            // stackPointer unchanged overall.
            stackPointer--;
            intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
            intStack[stackPointer] = intStack[stackPointer - 1];
            stackPointer++;
            return 0;
        case 0x0D:
            // Reduces the top int modulo 128: 300 becomes 44, and -5 stays -5.
            intStack[stackPointer++] = 0x80;
            stackPointer--;
            intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
            return 0;
        case 0x0E:
            intResult = intStack[programCounter++];
            return 0;
        case 0x0F:
            intStack[stackPointer++] = 0x2;
            stackPointer--;
            intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
            return 0;
        case 0x10:
            // Pops and writes 1 when the popped value was 0, otherwise 0.
            intResult = intStack[--stackPointer] != 0x0 ? 0 : 1;
            return 0;
        case 0x11:
            intStack[stackPointer++] = 0x1E;
            intStack[stackPointer++] = 0x0;
            return 0;
        case 0x12:
            // Truncating division of the top two ints; the second decrement then drops the
            // quotient's slot too and nulls the object slot at that index, so the quotient stays
            // in intStack just above stackPointer.
            stackPointer--;
            var i15 = intStack[stackPointer - 1];
            var i16 = intStack[stackPointer];
            intStack[stackPointer - 1] = i15 / i16;
            objectStack[--stackPointer] = null;
            return 0;
        case 0x13:
            intResult = intStack[--stackPointer];
            break;
        case 0x14:
            intStack[stackPointer++] = 0x0;
            return 0;
        case 0x15:
            intStack[stackPointer++] = 0x1;
            return 0;
        case 0x16:
        // Nulls every occupied object slot from stackPointer-1 down to 0, then restarts with
        // objectInput as the single entry; the argument in slot 4 is lost as well when
        // stackPointer was 5.
        var stackPointerCopy = stackPointer;
        var objectStackCopy = objectStack;
        for(--stackPointerCopy;stackPointerCopy >= 0;objectStackCopy[stackPointerCopy] = null,stackPointerCopy--);
        stackPointer = 1;
        objectStack[0] = objectInput;
    return 0;
        case 0x17:
            objectStack[stackPointer++] = objectStack[4];
            return 0;
        case 0x18:
            // Pushes 2 % 2, leaving one 0 on top.
            intStack[stackPointer++] = 0x2;
            intStack[stackPointer++] = 0x2;
            stackPointer--;
            intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
            return 0;
        case 0x19:
            // Adds 31 to the top int.
            intStack[stackPointer++] = 0x1F;
            stackPointer--;
            intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
            return 0;
        case 0x1A:
            intStack[stackPointer] = intStack[stackPointer - 1];
            stackPointer++;
            return 0;
        case 0x1B:
            intStack[stackPointer++] = 0x5;
            return 0;
        case 0x1C:
            intStack[stackPointer++] = 0x80;
            return 0;
        default:
            // Unknown opcodes are handed back so the caller can tell they were not run.
            return opcode;
        }

        return 0;
    }

    public OneArgumentInterpreter(Object objectInput) {
        // Stores the argument only in its reserved slot.
        objectStack[4] = objectInput;
        stackPointer = 0;
        programCounter = -1;
    }
}
