/*
 * Interprets one opcode per call of a small stack machine. The machine keeps five parallel typed
 * arrays that all share a single stackPointer, so pushing a long or an object also moves the top
 * for ints. Object slots 10, 11 and 12 serve as fixed registers: the constructor loads 10 and 11,
 * and opcodes copy values between the stack and these slots. Callers pass values in through the
 * public fields objectInput, longConstant and operand, and read results back from result,
 * longResult and objectResult after each execute call.
 */
package io.weldaria.softpos.trustsdk;

public class TrustErrorSecurityErrorY3975 {
    /**
     * Each array has 13 slots and is indexed by the same stackPointer. Object slots 10 to 12
     * double as registers, so a push at stackPointer 10 writes into a register slot.
     */
    private final int[] intStack;
    private final long[] longStack;
    private final float[] floatStack;
    private final double[] doubleStack;
    private final Object[] objectStack;
    private int stackPointer;
    /**
     * Starts at -1. Opcodes 4, 8 and 29 index with it, so opcode 3 must set it before they run, or
     * the read is at index -1.
     */
    private int framePointer;
    public Object objectInput;
    public long longConstant;
    public float floatValue;
    public double doubleValue;
    public int operand;
    public int result;
    public Object objectResult;
    public long longResult;
    public float floatRegister;
    public double doubleRegister;

    /**
     * Runs a single stack-machine instruction.
     * Returns 0 once the instruction has run, or the opcode itself if it is unknown.
     */
    public int execute(int opcode) {
        // Each case returns 0, so any nonzero return means an unknown opcode. Opcode 0 has no case
        // and also returns 0.
        switch (opcode) {
            case 1:
                objectStack[stackPointer++] = objectStack[11];
                return 0;
            case 2:
                objectStack[stackPointer++] = objectInput;
                return 0;
            case 3:
                // Drops operand entries, and the frame begins at the new top. Example:
                // stackPointer 5 and operand 2 give both pointers 3, so later frame reads start
                // with the first entry dropped.
                framePointer = stackPointer -= operand;
                return 0;
            case 4: {
                Object obj = objectStack[framePointer];
                // Clears the slot as it moves the object into objectResult, and advances
                // framePointer so the next read takes the entry above.
                objectStack[framePointer++] = null;
                objectResult = obj;
                return 0;
            }
            case 5:
                intStack[stackPointer++] = operand;
                return 0;
            case 6:
                // Uses the free slot above the top as scratch for the shift count. The net effect
                // pops one entry and leaves a - (b >> 16); for example, a = 100 and b = 0x30000
                // give 97.
                intStack[stackPointer] = 16;
                intStack[stackPointer - 1] >>= intStack[stackPointer];
                stackPointer--;
                intStack[stackPointer - 1] -= intStack[stackPointer];
                return 0;
            case 7:
                intStack[stackPointer++] = 0;
                return 0;
            case 8:
                result = intStack[framePointer++];
                return 0;
            case 9:
                longStack[stackPointer++] = longConstant;
                return 0;
            case 10:
                longStack[stackPointer++] = 0L;
                return 0;
            case 11: {
                long left = longStack[stackPointer - 2];
                long right = longStack[stackPointer - 1];
                // Long comparisons leave -1, 0 or 1 in the int array at the same index. The short
                // cast cannot change these values, and the top int is overwritten with -23, so the
                // depth stays the same.
                intStack[stackPointer - 2] = left < right ? -1 : left == right ? 0 : 1;
                intStack[stackPointer - 2] = (short) intStack[stackPointer - 2];
                intStack[stackPointer - 1] = -23;
                return 0;
            }
            case 12: {
                // Writes 0 as scratch above the top, so the top long is compared against zero. A
                // top value of -5 leaves -1 in the int slot.
                longStack[stackPointer] = 0L;
                long left = longStack[stackPointer - 1];
                long right = longStack[stackPointer];
                intStack[stackPointer - 1] = left < right ? -1 : left == right ? 0 : 1;
                return 0;
            }
            case 13:
                stackPointer--;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            case 14:
                intStack[stackPointer++] = 77;
                return 0;
            case 15:
                intStack[stackPointer++] = 16;
                return 0;
            case 16:
                // Pops the shift count and then the shifted value, leaving a + (b >> c). The right
                // shift is arithmetic and keeps the sign.
                stackPointer--;
                intStack[stackPointer - 1] >>= intStack[stackPointer];
                stackPointer--;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            case 17:
                // Narrows to a byte, so 200 becomes -56.
                intStack[stackPointer - 1] = (byte) intStack[stackPointer - 1];
                return 0;
            case 18:
                objectStack[--stackPointer] = null;
                return 0;
            case 19:
                objectStack[stackPointer++] = objectStack[10];
                return 0;
            case 20: {
                // Compares the top long with 0 and then pops, leaving the int below it minus that
                // sign.
                longStack[stackPointer] = 0L;
                long left = longStack[stackPointer - 1];
                long right = longStack[stackPointer];
                intStack[stackPointer - 1] = left < right ? -1 : left == right ? 0 : 1;
                stackPointer--;
                intStack[stackPointer - 1] -= intStack[stackPointer];
                return 0;
            }
            case 21:
                // Narrows to a short, so 70000 becomes 4464.
                intStack[stackPointer - 1] = (short) intStack[stackPointer - 1];
                return 0;
            case 22:
                intStack[stackPointer++] = -32;
                return 0;
            case 23:
                intStack[stackPointer] = 16;
                intStack[stackPointer - 1] >>= intStack[stackPointer];
                return 0;
            case 24:
                intStack[stackPointer++] = 52;
                return 0;
            case 25:
                stackPointer--;
                intStack[stackPointer - 1] -= intStack[stackPointer];
                return 0;
            case 26:
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                stackPointer++;
                return 0;
            case 27:
                // Pops the top and sets result to 1 for any nonzero value.
                result = (intStack[--stackPointer] == 0) ? 0 : 1;
                return 0;
            case 28:
                intStack[stackPointer++] = -22;
                return 0;
            case 29:
                longResult = longStack[framePointer++];
                return 0;
            case 30:
                // Adds the top into the entry below it and then overwrites the top with 103, so
                // the depth stays the same.
                intStack[stackPointer - 2] += intStack[stackPointer - 1];
                intStack[stackPointer - 1] = 103;
                return 0;
            case 31:
                stackPointer--;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer - 1] = (byte) intStack[stackPointer - 1];
                return 0;
            case 32:
                intStack[stackPointer++] = -1;
                return 0;
            case 33:
                // Narrows the top to a short and then pushes -9 and 0.
                intStack[stackPointer - 1] = (short) intStack[stackPointer - 1];
                intStack[stackPointer++] = -9;
                intStack[stackPointer++] = 0;
                return 0;
            case 34: {
                // Compares the two top longs and subtracts the sign from the int three down. It
                // then writes 46 over the lower compared slot and pops one entry.
                long left = longStack[stackPointer - 2];
                long right = longStack[stackPointer - 1];
                intStack[stackPointer - 2] = left < right ? -1 : left == right ? 0 : 1;
                intStack[stackPointer - 3] -= intStack[stackPointer - 2];
                intStack[stackPointer - 2] = 46;
                stackPointer--;
                return 0;
            }
            case 35:
                stackPointer--;
                intStack[stackPointer - 1] >>= intStack[stackPointer];
                return 0;
            case 36:
                stackPointer--;
                intStack[stackPointer - 1] -= intStack[stackPointer];
                intStack[stackPointer - 1] = (byte) intStack[stackPointer - 1];
                return 0;
            case 37:
                objectStack[stackPointer - 1] = null;
                objectStack[stackPointer - 1] = objectStack[10];
                return 0;
            case 38: {
                // Pops the top object into register slot 11. Opcode 1 pushes it back and opcode 43
                // copies it over the top.
                Object obj = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[11] = obj;
                return 0;
            }
            case 39:
                // Narrows only the top to a byte before adding it to the entry below. Opcode 31
                // instead narrows the sum.
                intStack[stackPointer - 1] = (byte) intStack[stackPointer - 1];
                stackPointer--;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            case 40:
                intStack[stackPointer++] = -23;
                return 0;
            case 41:
                intStack[stackPointer++] = -93;
                return 0;
            case 42: {
                // Pops one entry first, so the compare covers the new top and the slot just above
                // it. The sign lands on the new top.
                stackPointer--;
                long left = longStack[stackPointer - 1];
                long right = longStack[stackPointer];
                intStack[stackPointer - 1] = left < right ? -1 : left == right ? 0 : 1;
                return 0;
            }
            case 43:
                objectStack[stackPointer - 1] = null;
                objectStack[stackPointer - 1] = objectStack[11];
                return 0;
            case 44:
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 2;
                return 0;
            case 45:
                stackPointer--;
                // After the remainder, the second pop leaves the result only in the slot just
                // above the new top. It also clears the object in that slot, so the net depth
                // change is -2.
                intStack[stackPointer - 1] %= intStack[stackPointer];
                stackPointer--;
                objectStack[stackPointer] = null;
                return 0;
            case 46:
                return 0;
            case 47:
                // Adds 59 to the top and duplicates it, so 5 becomes 64 and 64.
                intStack[stackPointer] = 59;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                return 0;
            case 48:
                intStack[stackPointer] = 128;
                // Uses Java remainder, which keeps the dividend's sign, so -130 becomes -2.
                intStack[stackPointer - 1] %= intStack[stackPointer];
                return 0;
            case 49:
                intStack[stackPointer++] = 2;
                return 0;
            case 50:
                stackPointer--;
                intStack[stackPointer - 1] %= intStack[stackPointer];
                return 0;
            case 51: {
                // Moves the top object into objectResult without popping, leaving a null slot on
                // the stack.
                Object obj = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                objectResult = obj;
                return 0;
            }
            case 52:
                objectStack[stackPointer++] = null;
                return 0;
            case 53:
                intStack[stackPointer++] = 11;
                return 0;
            case 54:
                // Adds the top into the second entry, copies the sum over the top and pushes 128.
                // For example, 3 and 4 become 7, 7 and 128.
                intStack[stackPointer - 2] += intStack[stackPointer - 1];
                intStack[stackPointer - 1] = intStack[stackPointer - 2];
                intStack[stackPointer] = 128;
                stackPointer++;
                return 0;
            case 55:
                // Pops the top and sets result to 1 only when the value is zero, the inverse of
                // opcode 27.
                result = (intStack[--stackPointer] != 0) ? 0 : 1;
                return 0;
            case 56:
                result = intStack[--stackPointer];
                return 0;
            case 57:
                intStack[stackPointer++] = 90;
                return 0;
            case 58:
                intStack[stackPointer++] = 35;
                return 0;
            case 59:
                intStack[stackPointer++] = 51;
                return 0;
            case 60:
                intStack[stackPointer++] = 88;
                return 0;
            case 61:
                // Only object slots below the top are cleared, so int and long slots keep their
                // old values after the reset. The stack then holds only objectInput.
                for (int i = stackPointer - 1; i >= 0; --i) {
                    objectStack[i] = null;
                }
                stackPointer = 0;
                objectStack[stackPointer++] = objectInput;
                return 0;
            case 62: {
                Object obj = objectStack[--stackPointer];
                // Pops the top object and sets result to 1 when it is not null.
                objectStack[stackPointer] = null;
                result = (obj == null) ? 0 : 1;
                return 0;
            }
            case 63: {
                Object obj = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                // Stores the popped object in register slot 12, which opcode 67 pushes back.
                objectStack[12] = obj;
                return 0;
            }
            case 64:
                intStack[stackPointer++] = 1;
                return 0;
            case 65:
                stackPointer--;
                intStack[stackPointer - 1] -= intStack[stackPointer];
                // Subtracts and then narrows to a short.
                intStack[stackPointer - 1] = (short) intStack[stackPointer - 1];
                return 0;
            case 66:
                intStack[stackPointer++] = -17;
                return 0;
            case 67:
                objectStack[stackPointer++] = objectStack[12];
                return 0;
            case 68:
                // Computes 2 % 2 in scratch slots, so the net effect is a push of 0.
                intStack[stackPointer] = 2;
                intStack[stackPointer + 1] = 2;
                intStack[stackPointer] %= intStack[stackPointer + 1];
                stackPointer++;
                return 0;
            case 69:
                intStack[stackPointer] = 2;
                // Leaves the sign of the dividend, so -3 becomes -1.
                intStack[stackPointer - 1] %= intStack[stackPointer];
                return 0;
            case 70:
                // Adds 55 to the top and then duplicates it.
                intStack[stackPointer] = 55;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                return 0;
            case 71:
                intStack[stackPointer++] = 128;
                return 0;
            case 72:
                intStack[stackPointer++] = 25;
                return 0;
            case 73:
                // Stores the sum in both top slots, so the depth stays the same.
                intStack[stackPointer - 2] += intStack[stackPointer - 1];
                intStack[stackPointer - 1] = intStack[stackPointer - 2];
                return 0;
            case 74:
                intStack[stackPointer++] = 2;
                return 0;
            case 75:
                intStack[stackPointer] = 0;
                intStack[stackPointer - 1] /= intStack[stackPointer];
                stackPointer--;
                objectStack[stackPointer] = null;
                return 0;
            case 76:
                intStack[stackPointer] = 67;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            case 77:
                // Duplicates the top and pushes 128 above it.
                intStack[stackPointer] = intStack[stackPointer - 1];
                intStack[stackPointer + 1] = 128;
                stackPointer += 2;
                return 0;
            case 78:
                intStack[stackPointer] = 84;
                intStack[stackPointer + 1] = 0;
                stackPointer++;
                intStack[stackPointer - 1] /= intStack[stackPointer];
                return 0;
            case 79:
                // Opcodes 79 and 80 push their own opcode value.
                intStack[stackPointer++] = 79;
                return 0;
            case 80:
                intStack[stackPointer++] = 80;
                return 0;
            default:
                return opcode;
        }
    }

    /**
     * Fills the register slots before any opcode runs: slot 10 holds in1 and slot 11 holds out1.
     * It starts with an empty stack and sets framePointer to -1, which leaves it unset until
     * opcode 3 runs.
     */
    public TrustErrorSecurityErrorY3975(Object in1, Object out1) {
        intStack = new int[13];
        longStack = new long[13];
        floatStack = new float[13];
        doubleStack = new double[13];
        objectStack = new Object[13];
        objectStack[10] = in1;
        objectStack[11] = out1;
        stackPointer = 0;
        framePointer = -1;
    }
}
