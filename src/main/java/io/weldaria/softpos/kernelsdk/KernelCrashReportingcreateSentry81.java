/*
 * Runs a small stack machine one instruction at a time: a caller fills the public input fields,
 * calls execute with a sequence of opcodes, and then reads result, longResult or testResult. Five
 * typed arrays share one stackTop index, so a slot number names the same position whichever type
 * is stored there, and each opcode picks the array by the kind of value it moves. Slots 12 to 18
 * double as fixed registers that the constructors seed and that certain opcodes load or store, so
 * the working stack must stay below slot 12 to leave them intact. readIndex starts at -1 and only
 * becomes usable after opcode 3 sets it.
 */
package io.weldaria.softpos.kernelsdk;

public class KernelCrashReportingcreateSentry81 {
    /**
     * Used two ways: opcode 3 drops this many slots, and opcode 13 pushes it as an int.
     */
    public int operand;
    public double doubleValue;
    /**
     * Pushed onto the long stack by opcode 98.
     */
    public long longOperand;
    public float floatValue;
    /**
     * Pushed by opcodes 1 and 27; the constructor argument is stored in register slot 12 instead,
     * not here.
     */
    public Object input;
    /**
     * All five stacks have 19 slots and are indexed by the same stackTop, so slot k of every array
     * belongs to the same stack position.
     */
    private final int[] intStack = new int[19];
    private final long[] longStack = new long[19];
    private final float[] floatStack = new float[19];
    private final double[] doubleStack = new double[19];
    private final Object[] objectStack = new Object[19];
    /**
     * Next free slot, shared by all five arrays; a push writes at stackTop and then increments it,
     * and a pop decrements it first.
     */
    private int stackTop;
    /**
     * Read cursor for opcodes 4, 18 and 54; opcode 3 sets it to the new stackTop, and each read
     * advances it by one.
     */
    private int readIndex;
    /**
     * Set by opcode 4 from the read cursor and by opcode 11 from the top object slot.
     */
    public Object result;
    public long longResult;
    public float floatTemp;
    public double doubleTemp;
    /**
     * Holds the outcome of opcodes 18, 20, 24, 32 and 56; opcodes 20 and 32 use opposite
     * conventions for zero.
     */
    public int testResult;

    // Executes a single instruction; returns 0 when handled, otherwise the opcode itself.
    public int execute(int opcode) {
        // Every case below returns 0; cases 12 and 13 break instead and reach the final return 0,
        // which gives the same result.
        switch(opcode) {
            case 1: {
                objectStack[stackTop++] = input;
                return 0;
            }
            case 2: {
                objectStack[stackTop++] = objectStack[13];
                return 0;
            }
            case 3: {
                // Example: with stackTop 5 and operand 2, stackTop and readIndex both become 3, so
                // later reads by opcodes 4, 18 or 54 see slots 3 and 4 in push order.
                stackTop -= operand;
                readIndex = stackTop;
                return 0;
            }
            case 4: {
                // Takes the object at the read cursor and nulls that slot so the stack holds no
                // reference to it; stackTop is not changed.
                result = objectStack[readIndex];
                objectStack[readIndex++] = null;
                return 0;
            }
            case 5: {
                objectStack[stackTop++] = objectStack[12];
                // Pushes register 12 and then copies it into the next slot, leaving two references
                // on the stack.
                objectStack[stackTop] = objectStack[stackTop - 1];
                stackTop++;
                return 0;
            }
            case 6: {
                stackTop--;
                Object value = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[14] = value;
                return 0;
            }
            case 7: {
                objectStack[stackTop++] = objectStack[14];
                return 0;
            }
            case 8: {
                intStack[stackTop++] = 2;
                return 0;
            }
            case 9: {
                stackTop--;
                // Java's remainder keeps the sign of the dividend, so -7 % 2 gives -1, and a zero
                // divisor throws ArithmeticException.
                intStack[stackTop - 1] %= intStack[stackTop];
                return 0;
            }
            case 10: {
                stackTop--;
                objectStack[stackTop] = null;
                return 0;
            }
            case 11: {
                // Reads the top object without moving stackTop and clears its slot, so the
                // position stays counted but holds null.
                result = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                return 0;
            }
            case 12: {
                break;
            }
            case 13: {
                intStack[stackTop++] = operand;
                break;
            }
            case 14: {
                intStack[stackTop++] = 47;
                return 0;
            }
            case 15: {
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                return 0;
            }
            case 16: {
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            }
            case 17: {
                intStack[stackTop++] = 128;
                return 0;
            }
            case 18: {
                testResult = intStack[readIndex++];
                return 0;
            }
            case 19: {
                // Writes the divisor 2 just above the top without pushing it, then reduces the top
                // in place: 7 becomes 1.
                intStack[stackTop] = 2;
                intStack[stackTop - 1] %= intStack[stackTop];
                return 0;
            }
            case 20: {
                stackTop--;
                // Sets testResult to 1 for a nonzero value and 0 for zero; opcode 32 uses the
                // reverse.
                testResult = intStack[stackTop] == 0 ? 0 : 1;
                return 0;
            }
            case 21: {
                // Adds 43 in place and then duplicates the sum: a top of 10 leaves 53 and 53.
                intStack[stackTop] = 43;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            }
            case 22: {
                intStack[stackTop] = 128;
                // In-place remainder by 128: 300 becomes 44, while -5 stays -5 because the sign
                // follows the dividend.
                intStack[stackTop - 1] %= intStack[stackTop];
                return 0;
            }
            case 23: {
                objectStack[stackTop++] = null;
                Object value = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((int[]) value).length;
                stackTop--;
                objectStack[stackTop] = null;
                return 0;
            }
            case 24: {
                stackTop--;
                testResult = intStack[stackTop];
                return 0;
            }
            case 25: {
                intStack[stackTop++] = 35;
                return 0;
            }
            case 26: {
                intStack[stackTop++] = 60;
                return 0;
            }
            case 27: {
                // Nulls every object slot below stackTop before the reset so that no stale
                // reference survives; int and long slots are left as they are, since a later push
                // overwrites them.
                for (int slot = stackTop - 1; slot >= 0; slot--) {
                    objectStack[slot] = null;
                }
                stackTop = 0;
                objectStack[stackTop++] = input;
                return 0;
            }
            case 28: {
                // After the in-place remainder, stackTop drops by one, which discards the slot
                // below the remainder's position and nulls its object entry.
                intStack[stackTop] = 2;
                intStack[stackTop - 1] %= intStack[stackTop];
                stackTop--;
                objectStack[stackTop] = null;
                return 0;
            }
            case 29: {
                intStack[stackTop++] = 71;
                return 0;
            }
            case 30: {
                // Duplicates the top int and pushes 128, setting up a following remainder by 128.
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop++] = 128;
                return 0;
            }
            case 31: {
                intStack[stackTop] = 5;
                intStack[stackTop - 1] += intStack[stackTop];
                return 0;
            }
            case 32: {
                stackTop--;
                // Sets testResult to 1 only when the popped value is zero.
                testResult = intStack[stackTop] != 0 ? 0 : 1;
                return 0;
            }
            case 33: {
                objectStack[stackTop++] = objectStack[12];
                return 0;
            }
            case 34: {
                // Copies the top object into register 14 without popping it; the scratch slot
                // above the top is nulled again right away.
                objectStack[stackTop] = objectStack[stackTop - 1];
                Object value = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[14] = value;
                return 0;
            }
            case 35: {
                // Pops the divisor, takes the remainder, then pops one more slot and nulls its
                // object entry.
                stackTop--;
                intStack[stackTop - 1] %= intStack[stackTop];
                stackTop--;
                objectStack[stackTop] = null;
                return 0;
            }
            case 36: {
                intStack[stackTop++] = 101;
                return 0;
            }
            case 37: {
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            }
            case 38: {
                // Adds 101 in place and duplicates: a top of 27 leaves 128 and 128.
                intStack[stackTop] = 101;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            }
            case 39: {
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                return 0;
            }
            case 40: {
                intStack[stackTop++] = 95;
                return 0;
            }
            case 41: {
                objectStack[stackTop++] = null;
                return 0;
            }
            case 42: {
                intStack[stackTop++] = 99;
                return 0;
            }
            case 43: {
                stackTop--;
                // Pops and adds, duplicates the sum, then pushes 128, ready for a remainder.
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop++] = 128;
                return 0;
            }
            case 44: {
                intStack[stackTop++] = 68;
                return 0;
            }
            case 45: {
                objectStack[stackTop] = objectStack[stackTop - 1];
                stackTop++;
                return 0;
            }
            case 46: {
                intStack[stackTop++] = intStack[13];
                return 0;
            }
            case 47: {
                // Pushes 2, then writes 2 above it and reduces in place, so the net effect is a
                // single pushed 0.
                intStack[stackTop++] = 2;
                intStack[stackTop] = 2;
                intStack[stackTop - 1] %= intStack[stackTop];
                return 0;
            }
            case 48: {
                intStack[stackTop++] = 87;
                return 0;
            }
            case 49: {
                intStack[stackTop] = 53;
                intStack[stackTop - 1] += intStack[stackTop];
                return 0;
            }
            case 50: {
                // Duplicates the top and reduces only the copy modulo 128: 200 leaves 200 and 72.
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop] = 128;
                intStack[stackTop - 1] %= intStack[stackTop];
                return 0;
            }
            case 51: {
                intStack[stackTop++] = 72;
                intStack[stackTop++] = 0;
                return 0;
            }
            case 52: {
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                // The cast keeps the low 8 bits as a signed value: 100 + 100 = 200 narrows to -56,
                // and then 14 is pushed.
                intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
                intStack[stackTop++] = 14;
                return 0;
            }
            case 53: {
                longStack[stackTop++] = 0;
                return 0;
            }
            case 54: {
                longResult = longStack[readIndex++];
                return 0;
            }
            case 55: {
                stackTop--;
                intStack[stackTop - 1] -= intStack[stackTop];
                return 0;
            }
            case 56: {
                stackTop--;
                Object value = objectStack[stackTop];
                objectStack[stackTop] = null;
                // Sets testResult to 0 for a non-null object and 1 for null, and clears the popped
                // slot.
                testResult = value != null ? 0 : 1;
                return 0;
            }
            case 57: {
                intStack[stackTop++] = 0;
                return 0;
            }
            case 58: {
                intStack[stackTop++] = 28;
                return 0;
            }
            case 59: {
                intStack[stackTop++] = -1;
                return 0;
            }
            case 60: {
                // The char cast keeps the low 16 bits unsigned: -1 becomes 65535.
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                return 0;
            }
            case 61: {
                stackTop--;
                Object value = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[15] = value;
                return 0;
            }
            case 62: {
                objectStack[stackTop++] = objectStack[15];
                return 0;
            }
            case 63: {
                // Stores the popped object in register 13, the same slot the third constructor
                // seeds and opcode 2 reads, then pushes register 12.
                stackTop--;
                Object value = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[13] = value;
                objectStack[stackTop++] = objectStack[12];
                return 0;
            }
            case 64: {
                intStack[stackTop] = 16;
                // Arithmetic shift by 16 in place, so the sign is kept: -65536 becomes -1. Java
                // uses only the low five bits of an int shift count.
                intStack[stackTop - 1] >>= intStack[stackTop];
                return 0;
            }
            case 65: {
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop++] = 32;
                return 0;
            }
            case 66: {
                stackTop--;
                // Stores the popped object in register 16 and pushes it back, so it ends up both
                // on the stack and in the register.
                Object value = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[16] = value;
                objectStack[stackTop++] = value;
                return 0;
            }
            case 67: {
                stackTop--;
                Object value = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[14] = value;
                objectStack[stackTop++] = objectStack[12];
                return 0;
            }
            case 68: {
                intStack[stackTop++] = 70;
                return 0;
            }
            case 69: {
                intStack[stackTop++] = 16;
                return 0;
            }
            case 70: {
                stackTop--;
                // Pops the shift count and shifts the value beneath it; like every int shift here,
                // the count is taken modulo 32.
                intStack[stackTop - 1] >>= intStack[stackTop];
                return 0;
            }
            case 71: {
                intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
                return 0;
            }
            case 72: {
                stackTop--;
                Object value = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[17] = value;
                return 0;
            }
            case 73: {
                objectStack[stackTop++] = objectStack[17];
                return 0;
            }
            case 74: {
                stackTop--;
                Object value = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[16] = value;
                return 0;
            }
            case 75: {
                // Int register 17 is separate from object register 17 used by opcodes 72 and 73,
                // since they are different arrays.
                intStack[17] = intStack[--stackTop];
                return 0;
            }
            case 76: {
                intStack[stackTop++] = 4;
                return 0;
            }
            case 77: {
                // Saves the top object (expected to be an array) in register 18 without popping
                // it, then pushes int index 0 above it. That is the layout opcode 83 consumes.
                objectStack[stackTop] = objectStack[stackTop - 1];
                Object value = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[18] = value;
                intStack[stackTop++] = 0;
                return 0;
            }
            case 78: {
                // Shifts the top right by 8 and adds it to the value below: 3 under 0x1200 gives 3
                // + 0x12 = 21.
                intStack[stackTop] = 8;
                intStack[stackTop - 1] >>= intStack[stackTop];
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                return 0;
            }
            case 79: {
                intStack[stackTop++] = 14;
                return 0;
            }
            case 80: {
                intStack[stackTop++] = 20;
                return 0;
            }
            case 81: {
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop++] = 6;
                return 0;
            }
            case 82: {
                stackTop--;
                // Stack layout is x, y, count: the result is (char)(x - (y >> count)); with x=10,
                // y=64, count=4 this gives 10 - 4 = 6.
                intStack[stackTop - 1] >>= intStack[stackTop];
                stackTop--;
                intStack[stackTop - 1] -= intStack[stackTop];
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                return 0;
            }
            case 83: {
                // Consumes three positions: an Object[] in the lower object slot, an int index in
                // the next int slot, and a value in the object slot above. All three object slots
                // are nulled. A wrong type throws ClassCastException or ArrayStoreException, and a
                // bad index throws ArrayIndexOutOfBoundsException.
                stackTop -= 3;
                Object target = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object[] array = (Object[]) target;
                int index = intStack[stackTop + 1];
                Object value = objectStack[stackTop + 2];
                objectStack[stackTop + 2] = null;
                array[index] = value;
                return 0;
            }
            case 84: {
                // Re-pushes the array saved by opcode 77 with index 1, so the next value pushed
                // and a store fill element 1.
                objectStack[stackTop++] = objectStack[18];
                intStack[stackTop++] = 1;
                return 0;
            }
            case 85: {
                intStack[stackTop++] = 30;
                return 0;
            }
            case 86: {
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
                return 0;
            }
            case 87: {
                intStack[stackTop++] = 18;
                return 0;
            }
            case 88: {
                // Same three-slot array store as opcode 83, then re-pushes register 18 with index
                // 2 to prepare the next element store.
                stackTop -= 3;
                Object target = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object[] array = (Object[]) target;
                int index = intStack[stackTop + 1];
                Object value = objectStack[stackTop + 2];
                objectStack[stackTop + 2] = null;
                array[index] = value;
                objectStack[stackTop++] = objectStack[18];
                intStack[stackTop++] = 2;
                return 0;
            }
            case 89: {
                intStack[stackTop++] = 74;
                return 0;
            }
            case 90: {
                // Shifts the top right by 16 and adds it to the value below; opcode 91 subtracts
                // instead, giving below - (top >> 16).
                intStack[stackTop] = 16;
                intStack[stackTop - 1] >>= intStack[stackTop];
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                return 0;
            }
            case 91: {
                intStack[stackTop] = 16;
                intStack[stackTop - 1] >>= intStack[stackTop];
                stackTop--;
                intStack[stackTop - 1] -= intStack[stackTop];
                return 0;
            }
            case 92: {
                intStack[stackTop++] = intStack[17];
                return 0;
            }
            case 93: {
                // Same array store as opcode 83, followed by a push of register 18 without an
                // index, so a later opcode must supply it.
                stackTop -= 3;
                Object target = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object[] array = (Object[]) target;
                int index = intStack[stackTop + 1];
                Object value = objectStack[stackTop + 2];
                objectStack[stackTop + 2] = null;
                array[index] = value;
                objectStack[stackTop++] = objectStack[18];
                return 0;
            }
            case 94: {
                intStack[stackTop++] = 3;
                return 0;
            }
            case 95: {
                intStack[stackTop++] = 72;
                return 0;
            }
            case 96: {
                // Same shift-then-subtract as opcode 82, but the result is narrowed to a signed
                // byte instead of a char.
                stackTop--;
                intStack[stackTop - 1] >>= intStack[stackTop];
                stackTop--;
                intStack[stackTop - 1] -= intStack[stackTop];
                intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
                return 0;
            }
            case 97: {
                intStack[stackTop++] = 13;
                return 0;
            }
            case 98: {
                longStack[stackTop++] = longOperand;
                return 0;
            }
            case 99: {
                // Compares the top long with 0 and writes -1, 0 or 1 into the int slot at the same
                // position, then adds that to the int below: int 5 under long -3 gives 4.
                longStack[stackTop] = 0L;
                long left = longStack[stackTop - 1];
                long right = longStack[stackTop];
                intStack[stackTop - 1] = left < right ? -1 : left == right ? 0 : 1;
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                return 0;
            }
            case 100: {
                // Pushes register 16 twice.
                objectStack[stackTop++] = objectStack[16];
                objectStack[stackTop] = objectStack[stackTop - 1];
                stackTop++;
                return 0;
            }
            case 101: {
                objectStack[stackTop++] = objectStack[18];
                return 0;
            }
            case 102: {
                intStack[stackTop++] = 45;
                return 0;
            }
            case 103: {
                intStack[stackTop++] = 113;
                return 0;
            }
            case 104: {
                stackTop--;
                // Integer division truncates toward zero (-7 / 2 is -3), a zero divisor throws
                // ArithmeticException, and Integer.MIN_VALUE / -1 wraps to Integer.MIN_VALUE.
                intStack[stackTop - 1] /= intStack[stackTop];
                return 0;
            }
            case 105: {
                intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
                intStack[stackTop++] = 19;
                return 0;
            }
            case 106: {
                // Discards the top object and puts register 12 in its place.
                stackTop--;
                objectStack[stackTop] = null;
                objectStack[stackTop++] = objectStack[12];
                return 0;
            }
            case 107: {
                stackTop--;
                // Shifts the value under the count, then pops that shifted value too and nulls its
                // object slot.
                intStack[stackTop - 1] >>= intStack[stackTop];
                stackTop--;
                objectStack[stackTop] = null;
                return 0;
            }
            case 108: {
                intStack[stackTop++] = 1;
                return 0;
            }
            case 109: {
                intStack[stackTop++] = 8;
                return 0;
            }
            case 110: {
                intStack[stackTop++] = 11;
                return 0;
            }
            case 111: {
                intStack[stackTop++] = 34;
                return 0;
            }
            case 112: {
                intStack[stackTop++] = 93;
                return 0;
            }
            default: {
                // Unknown opcodes are handed back unchanged, so a caller can tell them from
                // handled ones, which return 0.
                return opcode;
            }
        }
        return 0;
    }

    /**
     * Seeds only register 12; the stack starts empty and readIndex at -1, so a read opcode run
     * before opcode 3 would index -1 and throw.
     */
    public KernelCrashReportingcreateSentry81(Object input) {
        objectStack[12] = input;
        stackTop = 0;
        readIndex = -1;
    }
    /**
     * Also places an int in register 13, which opcode 46 pushes.
     */
    public KernelCrashReportingcreateSentry81(Object input, int operand) {
        objectStack[12] = input;
        intStack[13] = operand;
        stackTop = 0;
        readIndex = -1;
    }
    /**
     * Places an object in register 13 instead, which opcode 2 pushes and opcode 63 overwrites.
     */
    public KernelCrashReportingcreateSentry81(Object input, Object operand) {
        objectStack[12] = input;
        objectStack[13] = operand;
        stackTop = 0;
        readIndex = -1;
    }

}
