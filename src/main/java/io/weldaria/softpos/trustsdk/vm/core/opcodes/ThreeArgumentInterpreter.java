/*
 * Executes one stack-machine instruction per call over nine-slot typed arrays that share a single
 * stackPointer, with object slots 6 to 8 reserved for the constructor arguments, which opcodes
 * 0x18, 0x01, 0x05 and 0x06 copy onto the stack. Inputs come through intOperand and objectInput,
 * and outputs land in intValue and objectResult. Opcode 0x03 rebases the stack and sets
 * programCounter, after which 0x04 and 0x11 read slots upward from there; before that,
 * programCounter is -1 and those reads throw ArrayIndexOutOfBoundsException. Several opcodes push
 * literal ints, some of them combined with an add or a modulo in one step.
 */
package io.weldaria.softpos.trustsdk.vm.core.opcodes;

/**
 * Stack machine that runs one opcode per call to {@link #execute(int)}.
 * Object stack slots 6 to 8 hold the constructor arguments.
 */
public class ThreeArgumentInterpreter {
    public Object objectResult;
    public Object objectInput;
    public int intValue;
    public float floatResult;
    public double doubleValue;
    public double doubleOperand;
    /**
     * Operand for 0x03, which drops this many slots, and for 0x0D, which pushes it.
     */
    public int intOperand;
    public long longValue;
    public long longOperand;
    public float floatOperand;

    private final int[] intStack = new int[9];
    private final long[] longStack = new long[9];
    private final float[] floatStack = new float[9];
    private final double[] doubleStack = new double[9];
    /**
     * Slots 0 to 5 are free for pushes; an object push at index 6 or higher overwrites a stored
     * argument, and index 9 throws.
     */
    private final Object[] objectStack = new Object[9];

    private int stackPointer;
    private int programCounter;

    /** Returns 0 when the opcode was handled, otherwise the opcode itself. */
    public int execute(int opcode) {
        switch (opcode) {
        case 0x01:
            objectStack[stackPointer++] = objectStack[7];
            return 0;
        case 0x02:
            objectStack[stackPointer++] = objectInput;
            return 0;
        case 0x03:
            // With stackPointer 5 and intOperand 3, both become 2.
            stackPointer -= intOperand;
            programCounter = stackPointer;
            return 0;
        case 0x04:
            // Takes the object at programCounter, advances it, then nulls the slot just read.
            objectResult = objectStack[programCounter++];
            objectStack[programCounter - 1] = null;
            return 0;
        case 0x05:
            objectStack[stackPointer++] = objectStack[8];
            return 0;
        case 0x06:
            // Pushes the three stored arguments in slot order 6, 7, 8, a net rise of three.
            var i6 = stackPointer++;
            var i7 = stackPointer++;
            stackPointer++;
            objectStack[i6] = objectStack[6];
            objectStack[i7] = objectStack[7];
            objectStack[i7 + 1] = objectStack[8];
            return 0;
        case 0x07:
            objectStack[stackPointer++] = null;
            return 0;
        case 0x08:
            intStack[stackPointer++] = 0x2;
            return 0;
        case 0x09:
            intStack[stackPointer++] = 0x2;
            stackPointer--;
            intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
            return 0;
        case 0x0A:
            objectStack[--stackPointer] = null;
            return 0;
        case 0x0B:
            break;
        case 0x0C:
            // Reads the top object without lowering stackPointer, leaving an emptied slot that
            // still counts as occupied.
            objectResult = objectStack[stackPointer - 1];
            objectStack[stackPointer - 1] = null;
            break;
        case 0x0D:
            intStack[stackPointer++] = intOperand;
            return 0;
        case 0x0E:
            intStack[stackPointer++] = 0x5D;
            return 0;
        case 0x0F:
            stackPointer--;
            intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
            return 0;
        case 0x10:
            // Duplicates the top int and reduces the copy modulo 128: [200] becomes [200, 72].
            intStack[stackPointer] = intStack[stackPointer - 1];
            stackPointer++;
            intStack[stackPointer++] = 0x80;
            stackPointer--;
            intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
            return 0;
        case 0x11:
            intValue = intStack[programCounter++];
            return 0;
        case 0x12:
            // Pops and writes 1 when the value was 0, else 0; 0x1E writes the opposite.
            intValue = intStack[--stackPointer] != 0 ? 0 : 1;
            return 0;
        case 0x13:
            // Requires an int[] on top (otherwise ClassCastException, or NullPointerException for
            // null); its length goes into intStack at that index, and the pop that follows leaves
            // the length just above stackPointer.
            var array19 = objectStack[stackPointer - 1];
            objectStack[stackPointer - 1] = null;
            intStack[stackPointer - 1] = ((int[]) array19).length;
            objectStack[--stackPointer] = null;
            return 0;
        case 0x14:
            intValue = intStack[--stackPointer];
            return 0;
    case 0x15:
            intStack[stackPointer++] = 0x5A;
            return 0;
    case 0x16:
            intStack[stackPointer++] = 0x24;
            return 0;
    case 0x17:
        // The loop body runs once: it nulls every occupied object slot, then restarts with
        // objectInput alone at slot 0; an argument in slots 6 to 8 is cleared only if stackPointer
        // was above its index.
        var stackPointerCopy = stackPointer;
        var localsCopy = objectStack;
        while (true) {
            while (--stackPointerCopy >= 0) {
                localsCopy[stackPointerCopy] = null;
            }
            stackPointer = 1;
            objectStack[0] = objectInput;
            return 0;
        }
    case 0x18:
        objectStack[stackPointer++] = objectStack[6];
        return 0;
    case 0x19:
        // Pushes 2 % 2, a net single 0.
        intStack[stackPointer++] = 0x2;
        intStack[stackPointer++] = 0x2;
        stackPointer--;
        intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
        return 0;
    case 0x1A:
        // Adds 47 to the top int; 0x1D likewise adds 109.
        intStack[stackPointer++] = 0x2F;
        stackPointer--;
        intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
        return 0;
    case 0x1B:
        stackPointer--;
        intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
        return 0;
    case 0x1C:
        // Replaces the top int[] with its length in place, unlike 0x13, which then pops.
        var array28 = objectStack[stackPointer - 1];
        objectStack[stackPointer - 1] = null;
        intStack[stackPointer - 1] = ((int[]) array28).length;
        return 0;
    case 0x1D:
        intStack[stackPointer++] = 0x6D;
        stackPointer--;
        intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
        return 0;
    case 0x1E:
        intValue = intStack[--stackPointer] == 0 ? 0 : 1;
        return 0;
    case 0x1F:
        intStack[stackPointer++] = 0x48;
        return 0;
    case 0x20:
        intStack[stackPointer++] = 0x55;
        return 0;
    case 0x21:
        intStack[stackPointer++] = 0x57;
        return 0;
    case 0x22:
        intStack[stackPointer] = intStack[stackPointer - 1];
        stackPointer++;
        return 0;
    case 0x23:
        intStack[stackPointer++] = 0x80;
        stackPointer--;
        intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
        return 0;
    case 0x24:
        intStack[stackPointer++] = 0x4B;
        return 0;
    case 0x25:
        // Adds, duplicates the sum and pushes 128: [4, 5] becomes [9, 9, 128], so a following 0x1B
        // would yield 9 % 128 = 9.
        stackPointer--;
        intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
        intStack[stackPointer] = intStack[stackPointer - 1];
        stackPointer++;
        intStack[stackPointer++] = 0x80;
        return 0;
    default:
        // Unrecognized opcodes are returned unchanged; handled ones give 0.
        return opcode;
        }

        return 0;
    }

    public ThreeArgumentInterpreter(Object objectInput) {
        // Fills only slot 6, so opcodes that copy slots 7 or 8 push null.
        objectStack[6] = objectInput;
        stackPointer = 0;
        programCounter = -1;
    }

    public ThreeArgumentInterpreter(Object objectInput, Object objectOperand, Object objectResult) {
        // The third parameter goes to slot 8, not to the objectResult field, and the objectInput
        // field is not set here.
        objectStack[6] = objectInput;
        objectStack[7] = objectOperand;
        objectStack[8] = objectResult;
        stackPointer = 0;
        programCounter = -1;
    }
}
