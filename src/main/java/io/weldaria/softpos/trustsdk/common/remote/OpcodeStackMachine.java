/*
 * Runs one integer opcode per call to execute, moving values among typed stacks of nine slots and
 * a set of public input and output fields. All the stacks share one top index, stackTop, so a push
 * on any stack advances the slot used by every stack, and int and object values at the same index
 * sit side by side. Constructors preload object slots 6 to 8 or long slot 6, which several opcodes
 * copy onto the top; pushes that reach those indexes overwrite them. Callers set operand,
 * longInput or objectInput before the opcode that reads them, then read flag or a result field
 * after it.
 */
package io.weldaria.softpos.trustsdk.common.remote;

/**
 * Small stack machine: each opcode passed to {@link #execute(int)} pushes, pops or
 * combines values on typed stacks of nine slots.
 */
public class OpcodeStackMachine {
    /**
     * Each stack holds nine slots, so any push or scratch write at index 9 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[9];
    private final long[] longStack = new long[9];
    private final float[] floatStack = new float[9];
    private final double[] doubleStack = new double[9];
    private final Object[] objectStack = new Object[9];
    
    /**
     * Index of the next free slot, shared by every stack; it starts at 0 and each push raises it
     * by one.
     */
    private int stackTop;
    
    // Position from which opcodes 3, 15 and 32 read; set by opcode 2.
    private int readIndex;
    
    /**
     * Value pushed by opcode 12 and the number of slots dropped by opcode 2.
     */
    public int operand;
    
    /**
     * Output of opcodes 15, 16, 19 and 43; opcodes 16 and 43 store only 0 or 1.
     */
    public int flag;
    
    /**
     * Pushed onto the long stack by opcode 31.
     */
    public long longInput;
    
    public float floatInput;
    
    public double doubleInput;
    
    /**
     * Pushed by opcode 1 and made the single bottom entry by opcode 22.
     */
    public Object objectInput;
    
    /**
     * Set by opcode 32 from readIndex, and by opcode 63 as a peek at the top that does not pop.
     */
    public long longResult;
    
    public float floatResult;
    
    public double doubleResult;
    
    /**
     * Set by opcodes 3 and 10; both clear the source slot after reading it.
     */
    public Object objectResult;
    
    /**
     * Runs a single opcode. Returns 0 when the opcode is known, otherwise the opcode itself.
     */
    public int execute(int programCounter) {
        // stackTop - 1 is the top value, so any case that reads the top of an empty stack indexes
        // -1 and throws.
        switch (programCounter) {
            case 11:
                break;
            case 12:
                intStack[stackTop++] = operand;
                break;
            case 15:
                // Reads at readIndex and advances it, so repeated calls walk upward from where
                // opcode 2 left it; before any opcode 2 the index is -1 and the read throws.
                flag = intStack[readIndex++];
                break;
            case 19:
                flag = intStack[--stackTop];
                break;
            case 31:
                longStack[stackTop++] = longInput;
                break;
            case 32:
                longResult = longStack[readIndex++];
                break;
            case 44:
                // Writes 123 into the free slot as scratch, adds it to the top, then copies the
                // sum up and pushes it, leaving two equal values: a top of 5 becomes 128, 128.
                intStack[stackTop] = 123;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 63:
                longResult = longStack[stackTop - 1];
                break;
            case 67:
                intStack[stackTop++] = 71;
                break;
            case 75:
                longStack[stackTop++] = longStack[6];
                break;
            case 78:
                intStack[stackTop++] = 0;
                break;
            case 82:
                // Copies the three preloaded objects in constructor order; with stackTop at 7 or
                // more the third push runs past the nine slots.
                objectStack[stackTop++] = objectStack[6];
                objectStack[stackTop++] = objectStack[7];
                objectStack[stackTop++] = objectStack[8];
                break;
            case 1:
                objectStack[stackTop++] = objectInput;
                break;
            case 28: {
                // The pushed slot is null, so reading its length throws.
                objectStack[stackTop++] = null;
                Object array = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((int[]) array).length;
                break;
            }
            case 35:
                objectStack[stackTop++] = objectStack[8];
                break;
            case 43:
                // Sets flag to 1 for any nonzero popped value and to 0 for zero; opcode 16 maps
                // the other way round.
                flag = intStack[--stackTop] == 0 ? 0 : 1;
                break;
            case 5:
                objectStack[stackTop++] = null;
                break;
            case 4:
                objectStack[stackTop++] = objectStack[6];
                break;
            case 9:
                // Drops the top object and clears its slot so the stack keeps no stale reference.
                objectStack[--stackTop] = null;
                break;
            case 66:
                objectStack[stackTop++] = objectStack[6];
                objectStack[stackTop++] = objectStack[7];
                break;
            case 53:
                intStack[stackTop] = 101;
                // Same duplicate-and-add steps as opcode 44, with 101 as the addend.
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 77:
                intStack[stackTop++] = 85;
                break;
            case 50:
                intStack[stackTop++] = 48;
                break;
            case 33:
                intStack[stackTop] = 2;
                // Replaces the top int with its remainder by 2, which keeps the dividend's sign
                // (-3 gives -1), then drops the top object slot, so stackTop falls by one.
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                objectStack[--stackTop] = null;
                break;
            case 57:
                intStack[stackTop++] = 97;
                break;
            case 51:
                intStack[stackTop] = 101;
                // Adds 101 to the top in place; stackTop does not move, so the 101 left in the
                // free slot is scratch that the next push overwrites.
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            case 49:
                intStack[stackTop++] = 45;
                break;
            case 34:
                intStack[stackTop++] = 53;
                break;
            case 23:
                objectStack[stackTop++] = objectStack[6];
                // Pushes the first preloaded object with a null above it.
                objectStack[stackTop++] = null;
                break;
            case 72:
                intStack[stackTop] = 65;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 24:
                intStack[stackTop++] = 2;
                break;
            case 81:
                intStack[stackTop++] = 99;
                break;
            case 16:
                flag = intStack[--stackTop] != 0 ? 0 : 1;
                break;
            case 58:
                intStack[stackTop++] = 74;
                break;
            case 80:
                intStack[stackTop++] = 51;
                break;
            case 42:
                // Duplicates the top and pushes 128 above it; stackTop must be at most 7 before
                // the call or the second write throws.
                intStack[stackTop] = intStack[stackTop - 1];
                intStack[stackTop + 1] = 128;
                stackTop += 2;
                break;
            case 46:
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 45:
                intStack[stackTop++] = 63;
                break;
            case 60:
                intStack[stackTop++] = 103;
                break;
            case 64:
                intStack[stackTop] = 35;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            case 39:
                intStack[stackTop] = 67;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 62:
                intStack[stackTop] = 11;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            case 54:
                intStack[stackTop++] = 25;
                break;
            case 65:
                intStack[stackTop++] = 37;
                break;
            case 69:
                intStack[stackTop++] = 11;
                break;
            case 71:
                intStack[stackTop++] = 65;
                break;
            case 68:
                // Divides by a pushed zero, so this always throws.
                intStack[stackTop] = 37;
                intStack[stackTop + 1] = 0;
                stackTop++;
                intStack[stackTop - 1] /= intStack[stackTop];
                break;
            case 83:
                intStack[stackTop++] = 107;
                break;
            case 30:
                intStack[stackTop++] = 82;
                break;
            case 18: {
                // Expects an int[] in the top object slot and swaps it for its length at the same
                // index of the int stack, without moving stackTop; a null there throws
                // NullPointerException and any other type throws ClassCastException.
                Object array = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((int[]) array).length;
                break;
            }
            case 6:
                objectStack[stackTop++] = objectStack[7];
                break;
            case 7:
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                break;
            case 13:
                intStack[stackTop++] = 109;
                break;
            case 17:
                intStack[stackTop] = 2;
                // Remainder by 2 in place, without the object pop that opcode 33 adds.
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;
            case 20:
                intStack[stackTop++] = 1;
                break;
            case 29:
                intStack[stackTop++] = 94;
                break;
            case 38:
                // Copies the top into the free slot, writes 128 one slot higher, advances by one
                // and reduces the copy modulo 128: a top of 300 leaves 300 and 44. The write above
                // needs stackTop at most 7.
                intStack[stackTop] = intStack[stackTop - 1];
                intStack[stackTop + 1] = 128;
                stackTop++;
                intStack[stackTop - 1] %= intStack[stackTop];
                break;
            case 48: {
                // Same length swap as opcode 18, then a pop that clears the object slot and lowers
                // stackTop, so the length sits in the int slot just above the new top.
                Object array = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((int[]) array).length;
                objectStack[--stackTop] = null;
                break;
            }
            case 21:
                intStack[stackTop++] = 0;
                break;
            case 25:
                intStack[stackTop++] = 69;
                break;
            case 10:
                // Hands the top object to objectResult and clears its slot but keeps stackTop, so
                // that slot stays counted as in use while holding null.
                objectResult = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                break;
            case 8:
                // Pops the divisor and stores the remainder in the new top: 7 under 3 leaves 1 and
                // one slot fewer. A zero divisor throws ArithmeticException.
                intStack[stackTop - 2] = intStack[stackTop - 2] % intStack[--stackTop];
                break;
            case 61:
                intStack[stackTop] = 61;
                intStack[stackTop + 1] = 0;
                stackTop++;
                intStack[stackTop - 1] /= intStack[stackTop];
                break;
            case 26:
                // Writes the sum of the top two ints into both slots without popping: 4 and 6
                // become 10 and 10.
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                intStack[stackTop - 1] = intStack[stackTop - 2];
                break;
            case 40:
                intStack[stackTop++] = 19;
                break;
            case 55:
                intStack[stackTop++] = 30;
                break;
            case 37:
                intStack[stackTop] = 107;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            case 47:
                intStack[stackTop++] = 128;
                break;
            case 79:
                // Integer division of the second value by the popped top, truncating toward zero,
                // so -7 over 2 gives -3.
                intStack[stackTop - 2] = intStack[stackTop - 2] / intStack[--stackTop];
                break;
            case 22:
                // Clears only the object slots below stackTop, so preloaded slots 6 to 8 survive
                // whenever stackTop was 6 or less, then restarts the stack with objectInput as its
                // single entry.
                for (int i = stackTop - 1; i >= 0; --i) objectStack[i] = null;
                stackTop = 1;
                objectStack[0] = objectInput;
                break;
            case 41:
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[--stackTop];
                break;
            case 3:
                // Reads and clears the object at readIndex, then advances it through the region
                // opcode 2 released.
                objectResult = objectStack[readIndex];
                objectStack[readIndex++] = null;
                break;
            case 36:
                // Two pops: the remainder lands at the first new top, then the object slot there
                // is cleared and stackTop falls again, a net drop of two that leaves the remainder
                // in the int slot just above the new top.
                intStack[stackTop - 2] = intStack[stackTop - 2] % intStack[--stackTop];
                objectStack[--stackTop] = null;
                break;
            case 52:
                intStack[stackTop] = 40;
                intStack[stackTop + 1] = 0;
                stackTop++;
                intStack[stackTop - 1] /= intStack[stackTop];
                break;
            case 14:
                // Writes the sum of the top two into both, as opcode 26 does, then pushes 128.
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                intStack[stackTop - 1] = intStack[stackTop - 2];
                intStack[stackTop++] = 128;
                break;
            case 56:
                intStack[stackTop++] = 31;
                break;
            case 76:
                intStack[stackTop++] = 59;
                break;
            case 27:
                intStack[stackTop] = 128;
                // Reduces the top modulo 128 in place; a top of 200 becomes 72.
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;
            case 70:
                intStack[stackTop++] = 77;
                break;
            case 73: {
                objectStack[stackTop++] = null;
                Object array = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((int[]) array).length;
                objectStack[--stackTop] = null;
                break;
            }
            case 2:
                // Drops operand slots at once and points readIndex at the lowest dropped slot, so
                // opcodes 3, 15 and 32 read the dropped values upward in push order; with stackTop
                // 3 and operand 2, both become 1. Dropped object slots are not cleared here.
                stackTop -= operand;
                readIndex = stackTop;
                break;
            case 74:
                intStack[stackTop] = 21;
                // Duplicate-and-add steps of opcode 44 with 21 as the addend.
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 59:
                intStack[stackTop++] = 78;
                break;
            default:
                // Unknown opcodes change no state and are returned as given; opcode 0 also lands
                // here and returns 0, the same value a known opcode returns.
                return programCounter;
        }
        return 0;
    }
    
    public OpcodeStackMachine(final long longInput) {
        stackTop = 0;
        // readIndex starts at -1 in every constructor, so a read through it before opcode 2
        // throws.
        readIndex = -1;
        // Read back only by opcode 75, which pushes a copy and leaves slot 6 in place.
        longStack[6] = longInput;
    }
    
    public OpcodeStackMachine() {
        stackTop = 0;
        readIndex = -1;
    }
    
    public OpcodeStackMachine(final Object objectInput, final Object objectInput2) {
        stackTop = 0;
        readIndex = -1;
        // Preloaded slots are read by index, never popped, by opcodes 4, 6, 23, 35, 66 and 82.
        objectStack[6] = objectInput;
        objectStack[7] = objectInput2;
    }
    
    public OpcodeStackMachine(final Object objectInput) {
        stackTop = 0;
        readIndex = -1;
        // Only slot 6 is set, so opcodes that copy slot 7 or 8 push null for this machine.
        objectStack[6] = objectInput;
    }
    
    public OpcodeStackMachine(final Object objectInput, final Object objectInput2, final Object objectInput3) {
        stackTop = 0;
        readIndex = -1;
        objectStack[6] = objectInput;
        objectStack[7] = objectInput2;
        // Slot 8 is reached by opcodes 35 and 82.
        objectStack[8] = objectInput3;
    }
}
