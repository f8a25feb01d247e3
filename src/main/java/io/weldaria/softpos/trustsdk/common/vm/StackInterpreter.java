/*
 * Runs a tiny stack machine one opcode per call to execute, pushing constants and fixed object
 * slots, doing integer remainder, addition and comparisons, and reporting a single integer through
 * resultValue. All five typed arrays share one stackTop index, so an int push and an object push
 * move the same top. Callers set inputObject or intOperand before an opcode that reads them, then
 * read resultValue or objectRegister afterwards.
 */
package io.weldaria.softpos.trustsdk.common.vm;

/**
 * Small stack machine. {@link #execute(int)} runs one opcode and returns 0,
 * or the opcode itself when it is not known.
 */
public class StackInterpreter {
    public int intOperand;
    public long longRegister;
    public Object objectRegister;
    public Object inputObject;
    public float floatRegister;
    public double doubleRegister;
    public int resultValue;
    public long longOperand;
    public double doubleOperand;
    public float floatOperand;
    /**
     * Each array has ten slots, so a push past index 9 throws ArrayIndexOutOfBoundsException;
     * slots 5 to 9 of objectStack hold the constructor arguments.
     */
    private final int[] intStack = new int[10];
    private final long[] longStack = new long[10];
    private final float[] floatStack = new float[10];
    private final double[] doubleStack = new double[10];
    private final Object[] objectStack = new Object[10];
    private int stackTop;
    /**
     * Starts at -1, so opcode 0x02 must run before 0x03 or 0x14 read through it.
     */
    private int readPointer;

    /**
     * Unknown opcodes come back unchanged; since 0x00 has no case, execute(0) also returns 0, the
     * same as a handled opcode.
     */
    public int execute(int i) {
        switch (i) {
            case 0x01:
                objectStack[stackTop++] = inputObject;
                return 0;
            case 0x02:
                // Drops intOperand entries and points readPointer at the lowest dropped slot, so
                // 0x03 and 0x14 then read them back in push order.
                readPointer = stackTop -= intOperand;
                return 0;
            case 0x03:
                objectRegister = objectStack[readPointer];
                // Clearing the slot as it is read keeps no stale reference behind the lowered top.
                objectStack[readPointer++] = null;
                return 0;
            case 0x04:
                intStack[stackTop++] = intOperand;
                return 0;
            case 0x05:
                // Pushes the second constructor argument.
                objectStack[stackTop++] = objectStack[6];
                return 0;
            case 0x06:
                resultValue = intStack[--stackTop] == 0 ? 1 : 0;
                return 0;
            case 0x07:
                objectStack[stackTop++] = objectStack[7];
                objectStack[stackTop++] = objectStack[9];
                return 0;
            case 0x08:
                // Duplicates the top object; with stackTop at 0 the index -1 throws.
                objectStack[stackTop] = objectStack[stackTop - 1];
                stackTop++;
                return 0;
            case 0x09:
                stackTop -= 2;
                Object first = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object second = objectStack[stackTop + 1];
                objectStack[stackTop + 1] = null;
                // Compares by reference, not equals: two distinct but equal strings give 0.
                resultValue = first != second ? 0 : 1;
                return 0;
            case 0x0a:
                objectStack[--stackTop] = null;
                return 0;
            case 0x0b:
                objectStack[stackTop++] = objectStack[8];
                return 0;
            case 0x0c:
                objectStack[stackTop++] = objectStack[9];
                return 0;
            case 0x0d:
                // Takes the top object without lowering stackTop, leaving a null in that slot.
                objectRegister = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                return 0;
            case 0x0e:
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                return 0;
            case 0x0f:
                // The left index is evaluated before the decrement: with stackTop 2 and ints 7 and
                // 3, slot 0 becomes 7 % 3 = 1 and stackTop drops to 1.
                intStack[stackTop - 2] %= intStack[--stackTop];
                return 0;
            case 0x10:
                // Falls through to the final return 0 without touching any state.
                break;
            case 0x11:
                intStack[stackTop++] = 9;
                break;
            case 0x12:
                intStack[stackTop - 2] += intStack[stackTop - 1];
                // Leaves the sum in both slots without popping: 4 and 5 become 9 and 9.
                intStack[stackTop - 1] = intStack[stackTop - 2];
                return 0;
            case 0x13:
                intStack[stackTop++] = 128;
                return 0;
            case 0x14:
                resultValue = intStack[readPointer++];
                return 0;
            case 0x15:
                intStack[stackTop++] = 2;
                return 0;
            case 0x16:
                // Pops an int and sets 1 when it is nonzero, the inverse of 0x06.
                resultValue = intStack[--stackTop] == 0 ? 0 : 1;
                return 0;
            case 0x17:
                intStack[stackTop++] = 12;
                return 0;
            case 0x18:
                intStack[stackTop++] = 0;
                intStack[stackTop - 2] /= intStack[--stackTop];
                return 0;
            case 0x19:
                intStack[stackTop++] = 13;
                intStack[stackTop - 2] += intStack[--stackTop];
                return 0;
            case 0x1a:
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 0x1b:
                intStack[stackTop++] = 2;
                intStack[stackTop - 2] %= intStack[--stackTop];
                return 0;
            case 0x1c:
                resultValue = intStack[--stackTop];
                return 0;
            case 0x1d:
                intStack[stackTop++] = 0;
                return 0;
            case 0x1e:
                intStack[stackTop++] = 1;
                return 0;
            case 0x1f:
                int i1 = stackTop - 1;
                while (i1 >= 0) {
                    objectStack[i1] = null;
                    --i1;
                }
                // After clearing the occupied object slots, the stack restarts holding only
                // inputObject at slot 0.
                stackTop = 1;
                objectStack[0] = inputObject;
                return 0;
            case 0x20:
                resultValue = intStack[stackTop - 1];
                return 0;
            case 0x21:
                objectStack[--stackTop] = null;
                // Replaces the top object with int 0 at the same index, since both stacks share
                // stackTop.
                intStack[stackTop++] = 0;
                return 0;
            case 0x22:
                intStack[stackTop++] = 2;
                intStack[stackTop - 2] %= intStack[--stackTop];
                // With stackTop 3 and int 5 at slot 2, the remainder 1 lands in slot 2, then the
                // object at slot 2 is cleared and stackTop falls to 2, leaving the remainder just
                // above the top.
                objectStack[--stackTop] = null;
                return 0;
            case 0x23:
                intStack[stackTop++] = 59;
                return 0;
            case 0x24:
                intStack[stackTop++] = 59;
                intStack[stackTop - 2] += intStack[--stackTop];
                return 0;
            case 0x25:
                intStack[stackTop++] = 128;
                intStack[stackTop - 2] %= intStack[--stackTop];
                return 0;
            case 0x26:
                objectStack[stackTop++] = null;
                return 0;
            case 0x27:
                intStack[stackTop++] = 27;
                return 0;
            case 0x28:
                intStack[stackTop++] = 33;
                return 0;
            case 0x29:
                objectStack[stackTop++] = objectStack[5];
                return 0;
            case 0x2a:
                intStack[stackTop++] = 107;
                intStack[stackTop - 2] += intStack[--stackTop];
                return 0;
            case 0x2b:
                intStack[stackTop++] = 19;
                return 0;
            case 0x2c:
                intStack[stackTop++] = 115;
                intStack[stackTop - 2] += intStack[--stackTop];
                return 0;
            case 0x2d:
                // Duplicates the top int and pushes 128 above it, net two pushes.
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop++] = 128;
                return 0;
            case 0x2e:
                intStack[stackTop++] = 86;
                return 0;
            default:
                return i;
        }
        return 0;
    }

    public StackInterpreter(Object value_1, Object value_2) {
        // With this constructor slots 7 to 9 stay null, so 0x07, 0x0b and 0x0c push null.
        objectStack[5] = value_1;
        objectStack[6] = value_2;
        stackTop = 0;
        // The first push goes to slot 0; the fixed argument slots are only reached once the stack
        // grows past five entries.
        readPointer = -1;
    }

    public StackInterpreter(Object value_1, Object value_2, Object value_3, Object value_4, Object value_5) {
        objectStack[5] = value_1;
        objectStack[6] = value_2;
        objectStack[7] = value_3;

        objectStack[8] = value_4;
        objectStack[9] = value_5;
        stackTop = 0;
        readPointer = -1;
    }
}
