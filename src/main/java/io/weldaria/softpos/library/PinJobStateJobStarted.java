/*
 * Implements a small stack machine that a caller drives one opcode at a time through runOpcode,
 * setting inputObject and intOperand beforehand and reading intResult or objectRegister
 * afterwards. One stackPointer indexes every typed stack at once, so int pushes and object pushes
 * share positions. The constructors seed object slots 5, 6 and 7, which opcodes 6, 8, 12, 33 and
 * 36 copy onto the top. Opcode 3 must run before 4 or 9, because readIndex starts at -1.
 */
package io.weldaria.softpos.library;

public class PinJobStateJobStarted {

    // Registers
    public int intResult;
    public long longValue;
    /**
     * Receives the object taken by opcode 4 (from readIndex) or opcode 13 (from the top).
     */
    public Object objectRegister;
    public float floatValue;
    /**
     * Pushed by opcode 1 and placed in slot 0 by opcode 39.
     */
    public Object inputObject;
    public long longRegister;
    public double doubleValue;
    /**
     * Serves as the drop count for opcode 3 and as the value opcode 5 pushes.
     */
    public int intOperand;
    public double doubleRegister;
    public float floatRegister;

    // Stacks
    private final int[] intStack = new int[8];
    /**
     * Every stack holds eight entries, so pushing a ninth throws ArrayIndexOutOfBoundsException.
     */
    private final long[] longStack = new long[8];
    private final float[] floatStack = new float[8];
    private final double[] doubleStack = new double[8];
    private final Object[] objectStack = new Object[8];

    /**
     * stackPointer is the next free slot; readIndex walks upward from where opcode 3 leaves it,
     * independently of stackPointer.
     */
    private int stackPointer, readIndex;

    // Runs one opcode on the stacks; unknown opcodes are returned unchanged, handled ones return 0.
    public int runOpcode(int op) {
        switch (op) {
        case 1:
            objectStack[stackPointer++] = inputObject;
            break;
        case 2:
            {
                // Pops the top object into slot 7, replacing the third constructor argument;
                // opcode 12 then pushes this object instead.
                int index = --stackPointer;
                Object value = objectStack[index];
                objectStack[index] = null;
                objectStack[7] = value;
            }
            break;
        case 3:
            stackPointer -= intOperand;
            readIndex = stackPointer;
            break;
        case 4:
            {
                int index = readIndex++;
                Object value = objectStack[index];
                objectStack[index] = null;
                objectRegister = value;
            }
            break;
        case 5:
            intStack[stackPointer++] = intOperand;
            break;
        case 6:
            objectStack[stackPointer++] = objectStack[5];
            break;
        case 7:
            intResult = intStack[--stackPointer];
            break;
        case 8:
            objectStack[stackPointer++] = objectStack[6];
            break;
        case 9:
            intResult = intStack[readIndex++];
            break;
        case 10:
            intStack[stackPointer++] = 1;
            break;
        case 11:
            {
                // Pops two objects and compares them by reference, so two equal but distinct
                // strings give 0, while two nulls give 1.
                stackPointer -= 2;
                Object left = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                Object right = objectStack[stackPointer + 1];
                objectStack[stackPointer + 1] = null;
                intResult = left == right ? 1 : 0;
            }
            break;
        case 12:
            objectStack[stackPointer++] = objectStack[7];
            break;
        case 13:
            {
                // Takes the top object and leaves a null in its slot without lowering
                // stackPointer, so the depth is unchanged.
                Object value = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                objectRegister = value;
            }
            break;
        case 14:
            intStack[stackPointer++] = 2;
            intStack[stackPointer++] = 2;
            break;
        case 15:
            // Pops the divisor and leaves the remainder in its place; with 7 then 2 on top, the
            // stack ends with 1.
            stackPointer--;
            intStack[stackPointer - 1] %= intStack[stackPointer];
            break;
        case 16:
            objectStack[--stackPointer] = null;
            break;
        case 17:
            intStack[stackPointer++] = 2;
            break;
        case 18:
            // Net effect is top % 2 at the same depth; 5 becomes 1, and -5 becomes -1 because
            // Java's remainder keeps the dividend's sign.
            intStack[stackPointer++] = 2;
            stackPointer--;
            intStack[stackPointer - 1] %= intStack[stackPointer];
            break;
        case 19:
            intStack[stackPointer++] = 105;
            break;
        case 20:
            stackPointer--;
            intStack[stackPointer - 1] += intStack[stackPointer];
            break;
        case 21:
            {
                // Duplicates the top int; with depth 0 the read at index -1 throws.
                int top = stackPointer++;
                intStack[top] = intStack[top - 1];
            }
            break;
        case 22:
            // Reduces the top modulo 128 in place, so 300 becomes 44 while -5 stays -5.
            intStack[stackPointer++] = 128;
            stackPointer--;
            intStack[stackPointer - 1] %= intStack[stackPointer];
            break;
        case 23:
            intResult = intStack[--stackPointer] == 0 ? 1 : 0;
            break;
        case 24:
            intStack[stackPointer++] = 115;
            break;
        case 25:
            // Adds the top two ints, duplicates the sum, then pushes 128; with 3 and 4 on top the
            // stack ends 7, 7, 128, one deeper than before.
            stackPointer--;
            intStack[stackPointer - 1] += intStack[stackPointer];
            intStack[stackPointer] = intStack[stackPointer - 1];
            stackPointer++;
            intStack[stackPointer++] = 128;
            break;
        case 26:
            intResult = intStack[--stackPointer] != 0 ? 1 : 0;
            break;
        case 27:
            intStack[stackPointer++] = 5;
            stackPointer--;
            intStack[stackPointer - 1] %= intStack[stackPointer];
            break;
        case 28:
            intStack[stackPointer++] = 0;
            break;
        case 29:
            // Takes a remainder on the int stack and then discards an object, so the depth drops
            // by two.
            stackPointer--;
            intStack[stackPointer - 1] %= intStack[stackPointer];
            objectStack[--stackPointer] = null;
            break;
        case 30:
            break;
        case 31:
            intStack[stackPointer++] = 21;
            stackPointer--;
            intStack[stackPointer - 1] += intStack[stackPointer];
            break;
        case 32:
            {
                // Duplicates the top int and pushes 128 above it, raising the depth by two.
                int top = stackPointer++;
                intStack[top] = intStack[top - 1];
                intStack[stackPointer++] = 128;
            }
            break;
        case 33:
            objectStack[stackPointer++] = objectStack[5];
            objectStack[stackPointer++] = objectStack[6];
            break;
        case 34:
            intStack[stackPointer++] = 85;
            stackPointer--;
            intStack[stackPointer - 1] += intStack[stackPointer];
            break;
        case 35:
            intStack[stackPointer++] = 128;
            break;
        case 36:
            objectStack[stackPointer++] = objectStack[6];
            objectStack[stackPointer++] = objectStack[7];
            break;
        case 37:
            intStack[stackPointer++] = 41;
            break;
        case 38:
            intStack[stackPointer++] = 0;
            stackPointer--;
            intStack[stackPointer - 1] /= intStack[stackPointer];
            break;
        case 39:
            // Clear the object stack and restart it with the input object
            for (int i = stackPointer - 1; i >= 0; i--) {
                objectStack[i] = null;
            }
            // Depth becomes exactly 1 regardless of the previous depth; slots above the old top,
            // including seeded slots 5 to 7, are left as they were.
            stackPointer = 1;
            objectStack[0] = inputObject;
            break;
        case 40:
            // Pushes 2 and 2 and then takes 2 % 2, leaving 0 on top and the depth one higher.
            intStack[stackPointer++] = 2;
            intStack[stackPointer++] = 2;
            stackPointer--;
            intStack[stackPointer - 1] %= intStack[stackPointer];
            break;
        case 41:
            intStack[stackPointer++] = 77;
            stackPointer--;
            intStack[stackPointer - 1] += intStack[stackPointer];
            break;
        case 42:
            intStack[stackPointer++] = 95;
            stackPointer--;
            intStack[stackPointer - 1] += intStack[stackPointer];
            break;
        default:
            return op;
        }
        return 0;
    }

    /**
     * Pushes start at slot 0, so pushing six entries overwrites slot 5, and eight entries
     * overwrite slots 5 to 7.
     */
    public PinJobStateJobStarted(Object printer, Object print, Object printReceipt) {
        objectStack[5] = printer;
        objectStack[6] = print;
        objectStack[7] = printReceipt;
        stackPointer = 0;
        readIndex = -1;
    }

    /**
     * Slot 7 stays null, so opcode 12 pushes null until opcode 2 has stored an object there.
     */
    public PinJobStateJobStarted(Object printer, Object print) {
        objectStack[5] = printer;
        objectStack[6] = print;
        stackPointer = 0;
        readIndex = -1;
    }
}
