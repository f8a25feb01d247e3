/*
 * Interprets one integer opcode per execute call against five slots. The same sp indexes both the
 * int and the object arrays, so each slot holds an int or an object depending on the opcode that
 * wrote it. Callers pass values in through operand and input, and must set them before the opcode
 * that reads them; results come back in result and flag. Slot 4 of the object array also serves as
 * a register, filled by the one-argument constructor or by opcode 31, so the stack must stay below
 * four entries to leave it intact. Opcode 2 marks a run of entries that opcodes 3 and 12 then read
 * upward through ip.
 */
package io.weldaria.softpos.kernelsdk;

// Small stack machine: execute runs one instruction and returns 0, or returns the code unchanged when it is not handled.
public class config {
    /**
     * There are five slots, so a push at sp 5 throws ArrayIndexOutOfBoundsException, and the
     * opcodes that use index sp as scratch need sp of at most 4.
     */
    private final int[] intStack = new int[5];
    private final long[] longStack = new long[5];
    private final float[] floatStack = new float[5];
    private final double[] doubleStack = new double[5];
    private final Object[] objectStack = new Object[5];

    /**
     * Next free slot, shared by all the arrays.
     */
    private int sp;
    /**
     * Read cursor set by opcode 2; while it is -1, opcodes 3 and 12 throw because they read index
     * -1.
     */
    private int ip;

    public int execute(int code) {
        switch (code) {
            case 1: {
                objectStack[sp++] = input;
            }
            return 0;
            case 2: {
                // Drops operand entries and points ip at the first of them, e.g. sp 4 and operand
                // 2 give sp and ip both 2, so later reads start at slot 2.
                sp -= operand;
                ip = sp;
            }
            return 0;
            case 3: {
                // Reads the slot at ip, advances ip and clears the slot it read, so repeated calls
                // walk the marked entries upward.
                result = objectStack[ip++];
                objectStack[ip - 1] = null;
            }
            return 0;
            case 4: {
                intStack[sp++] = 2;
            }
            return 0;
            case 5: {
                // Java evaluates the left index first, so sp drops before the right side is read:
                // with sp 3 the result goes to slot 1 as slot1 % slot2.
                intStack[--sp - 1] = intStack[sp - 1] % intStack[sp];
                // Pops again and clears that object slot, so this opcode removes two entries in
                // total.
                objectStack[--sp] = null;
            }
            return 0;
            case 6:
                return 0;
            case 7: {
                // Takes the top object without popping it
                result = objectStack[sp - 1];
                objectStack[sp - 1] = null;
            }
            return 0;
            case 8: {
                intStack[sp++] = operand;
            }
            return 0;
            case 9: {
                // Uses the free slot above the top as scratch for the constant and leaves sp
                // unchanged, so a top of 5 becomes 26.
                intStack[sp] = 21;
                intStack[sp - 1] = intStack[sp - 1] + intStack[sp];
            }
            return 0;
            case 10: {
                // Duplicates the top int.
                intStack[sp] = intStack[sp - 1];
                sp++;
            }
            return 0;
            case 11: {
                intStack[sp++] = 128;
            }
            return 0;
            case 12: {
                // Reads the int at ip into flag and advances ip, but does not clear the slot.
                flag = intStack[ip++];
            }
            return 0;
            case 13: {
                intStack[--sp - 1] = intStack[sp - 1] % intStack[sp];
            }
            return 0;
            case 14: {
                // Pops the top int and reduces it to 0 or 1.
                flag = intStack[--sp] == 0 ? 0 : 1;
            }
            return 0;
            case 15: {
                // Replaces the top with its remainder modulo 2, using scratch above the top; Java
                // keeps the sign, so -3 gives -1.
                intStack[sp] = 2;
                intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
            }
            return 0;
            case 16: {
                intStack[sp++] = 37;
            }
            return 0;
            case 17: {
                // Adds the top two ints, writes the sum to both slots, then pushes 128, so a stack
                // of 3,4 becomes 7,7,128.
                intStack[sp - 2] = intStack[sp - 2] + intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp++] = 128;
            }
            return 0;
            case 18: {
                // Logical not of the popped int: 0 gives 1, and anything else gives 0.
                flag = intStack[--sp] != 0 ? 0 : 1;
            }
            return 0;
            case 19: {
                // Pushes the object register held in slot 4.
                objectStack[sp++] = objectStack[4];
            }
            return 0;
            case 20: {
                objectStack[--sp] = null;
            }
            return 0;
            case 21: {
                intStack[sp] = 45;
                intStack[sp - 1] = intStack[sp - 1] + intStack[sp];
            }
            return 0;
            case 22: {
                intStack[sp] = 89;
                intStack[sp - 1] = intStack[sp - 1] + intStack[sp];
            }
            return 0;
            case 23: {
                // Reduces the top modulo 128 without changing sp, e.g. 300 becomes 44.
                intStack[sp] = 128;
                intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
            }
            return 0;
            case 24: {
                // Divides by zero on purpose
                intStack[sp] = 54;
                intStack[++sp] = 0;
                intStack[sp - 1] /= intStack[sp];
            }
            return 0;
            case 25: {
                // Pops the top int into flag unchanged.
                flag = intStack[--sp];
            }
            return 0;
            case 26: {
                intStack[sp++] = 1;
            }
            return 0;
            case 27: {
                intStack[sp++] = 0;
            }
            return 0;
            case 28: {
                // Clears object slots 0 through sp-1, which reaches slot 4 only when sp is 5, then
                // restarts the stack with input as its only entry.
                for (int i = sp - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                sp = 1;
                objectStack[0] = input;
            }
            return 0;
            case 29: {
                intStack[sp++] = 13;
            }
            return 0;
            case 30: {
                // Duplicates the top object.
                objectStack[sp] = objectStack[sp - 1];
                sp++;
            }
            return 0;
            case 31: {
                // Moves the top object into slot 4 and leaves an int 0 in its place
                Object value = objectStack[sp - 1];
                objectStack[sp - 1] = null;
                objectStack[4] = value;
                intStack[sp - 1] = 0;
            }
            return 0;
            case 32: {
                // Pops three entries, from lowest to highest slot: the array reference, the int
                // index and the value.
                sp -= 3;
                Object target = objectStack[sp];
                objectStack[sp] = null;
                // Throws ClassCastException when the target is not an Object[]; the store itself
                // can throw ArrayIndexOutOfBoundsException or ArrayStoreException.
                Object[] array = (Object[]) target;
                int index = intStack[sp + 1];
                Object value = objectStack[sp + 2];
                objectStack[sp + 2] = null;
                array[index] = value;
                // Replaces the three entries with the slot 4 register, so with sp 3 the stack ends
                // as one entry at slot 0.
                sp++;
                objectStack[sp - 1] = objectStack[4];
            }
            return 0;
            case 33: {
                // Does the same store as opcode 32 but leaves nothing on the stack.
                sp -= 3;
                Object target = objectStack[sp];
                objectStack[sp] = null;
                Object[] array = (Object[]) target;
                int index = intStack[sp + 1];
                Object value = objectStack[sp + 2];
                objectStack[sp + 2] = null;
                array[index] = value;
            }
            return 0;
            case 34: {
                // Pushes the slot 4 register and then an int, adding two entries; the paired
                // opcodes below differ only in the constant.
                objectStack[sp++] = objectStack[4];
                intStack[sp++] = 2;
            }
            return 0;
            case 35: {
                intStack[sp++] = 3;
            }
            return 0;
            case 36: {
                intStack[sp++] = 4;
            }
            return 0;
            case 37: {
                objectStack[sp++] = objectStack[4];
                intStack[sp++] = 5;
            }
            return 0;
            case 38: {
                objectStack[sp++] = objectStack[4];
                intStack[sp++] = 6;
            }
            return 0;
            case 39: {
                intStack[sp++] = 7;
            }
            return 0;
            case 40: {
                objectStack[sp++] = objectStack[4];
                intStack[sp++] = 8;
            }
            return 0;
            case 41: {
                intStack[sp++] = 9;
            }
            return 0;
            case 42: {
                intStack[sp++] = 10;
            }
            return 0;
            case 43: {
                objectStack[sp++] = objectStack[4];
                intStack[sp++] = 11;
            }
            return 0;
            case 44: {
                objectStack[sp++] = objectStack[4];
                intStack[sp++] = 12;
            }
            return 0;
            case 45: {
                intStack[sp] = 2;
                intStack[sp + 1] = 2;
                // Computes 2 % 2, so the net effect is to push 0.
                intStack[sp] %= intStack[sp + 1];
                sp++;
            }
            return 0;
            case 46: {
                intStack[sp++] = 63;
            }
            return 0;
            case 47: {
                // Writes the sum of the top two to both slots with sp unchanged, so 3,4 becomes
                // 7,7.
                intStack[sp - 2] = intStack[sp - 2] + intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
            }
            return 0;
            case 48: {
                objectStack[sp++] = null;
            }
            return 0;
            case 49: {
                intStack[sp++] = 79;
            }
            return 0;
            case 50: {
                // Pops the top int and adds it to the next one: with sp 3, slot 1 becomes slot1 +
                // slot2 and sp ends at 2.
                intStack[--sp - 1] = intStack[sp - 1] + intStack[sp];
            }
            return 0;
            case 51: {
                intStack[sp++] = 45;
            }
            return 0;
            case 52: {
                intStack[sp++] = 29;
            }
            return 0;
            default:
                // Leaves all state untouched, so a nonzero return marks an unhandled opcode; code
                // 0 itself returns 0.
                return code;
        }
    }

    /**
     * Written by opcodes 12, 14, 18 and 25.
     */
    public int flag;
    /**
     * The count for opcode 2 or the value pushed by opcode 8; set it before the call.
     */
    public int operand;

    public long longResult;
    public float floatResult;
    public double doubleResult;
    /**
     * Pushed by opcode 1 and used by opcode 28 as the new bottom entry.
     */
    public Object input;
    /**
     * Receives the object taken by opcodes 3 and 7.
     */
    public Object result;
    public long longRegister;
    public float floatRegister;
    public double doubleRegister;

    public config(Object object) {
        // Seeds the register read by opcodes 19 and 32 and by the opcodes that push it with a
        // constant.
        objectStack[4] = object;

        sp = 0;
        ip = -1;
    }

    /**
     * Leaves slot 4 null until opcode 31 stores into it.
     */
    public config() {
        sp = 0;
        ip = -1;
    }
}
