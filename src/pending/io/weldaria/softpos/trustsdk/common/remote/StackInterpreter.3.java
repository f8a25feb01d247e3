/*
 * Runs a small stack machine that takes one opcode per execute call. The caller sets operand or
 * input first and reads intResult or lastValue afterwards. The int, long, float, double and object
 * arrays share one stackPointer, so a slot index names the same position in each array, and
 * execute touches only the int and object arrays. Object slot 4 also serves as a register, which
 * the one-argument constructor seeds. A separate readIndex, set by opcode 2, walks upward for
 * opcodes 3 and 11, so opcode 2 must run before either of them.
 */
package io.weldaria.softpos.trustsdk.common.remote;

/**
 * Stack-based interpreter: each call to {@link #execute(int)} runs one opcode
 * and returns 0, or the opcode itself when it is not known.
 */
public class StackInterpreter {
    public long spareLong;
    public long spareLong2;
    public double spareDouble;
    public double spareDouble2;
    public float spareFloat;
    public Object lastValue;
    public int intResult;
    public int operand;
    public float spareFloat2;
    public Object input;
    /**
     * Each array has five slots, so a push that writes index 5 throws
     * ArrayIndexOutOfBoundsException; slot 4 of objectStack is also the register used by opcodes
     * 20, 31, 33 and 37.
     */
    private final int[] intStack = new int[5];
    private final long[] longStack = new long[5];
    private final float[] floatStack = new float[5];
    private final double[] doubleStack = new double[5];
    private final Object[] objectStack = new Object[5];
    private int stackPointer;
    /**
     * Both constructors start this at -1, so opcodes 3 and 11 index out of bounds until opcode 2
     * moves it.
     */
    private int readIndex;

    /**
     * Returns 0 after handling any opcode from 1 to 39; any other value is returned unchanged, so
     * the caller can see that it was not run.
     */
    public int execute(int opcode) {
        int readValue;
        int trueValue = 1;

        switch (opcode) {
            case 1: // push → object
                objectStack[stackPointer++] = input;
                break;
            case 2: // pop
                // Drops operand slots and points readIndex at the new top, from which opcodes 3
                // and 11 read upward; for example, stackPointer 4 with operand 2 sets both to 2.
                readIndex = stackPointer -= operand;
                break;
            case 3:
                // Moves the object at readIndex into lastValue, clears that slot and advances
                // readIndex.
                Object obj = objectStack[readIndex++];
                objectStack[readIndex - 1] = null;
                lastValue = obj;
                break;
            case 4:
                readValue = stackPointer + 1;
                intStack[stackPointer] = 2;
                stackPointer = readValue + 1;
                intStack[readValue] = 2;
                break;
            case 5:
                // Computes second % top as opcode 22 does, then drops both slots and clears the
                // object slot, so nothing remains pushed; a zero top throws ArithmeticException.
                stackPointer--;
                intStack[stackPointer - 1] %= intStack[stackPointer];
                stackPointer--;
                objectStack[stackPointer] = null;
                break;
            case 6:
                // Moves the top object into lastValue and nulls its slot without changing
                // stackPointer.
                obj = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                lastValue = obj;
                break;
            case 7:
                break;
            case 8: // push → int
                intStack[stackPointer++] = operand;
                break;
            case 9: // add
                // Pushes 45 and adds it into the slot below, a net top += 45; for example, 10
                // becomes 55.
                intStack[stackPointer++] = 45;
                intStack[stackPointer - 2] += intStack[stackPointer - 1];
                stackPointer--;
                break;
            case 10:
                // Duplicates the top and reduces the copy modulo 128, so 300 leaves 300 then 44;
                // Java % keeps the sign, so -5 leaves -5 then -5.
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                intStack[stackPointer++] = 128;
                intStack[stackPointer - 2] %= intStack[stackPointer - 1];
                stackPointer--;
                break;
            case 11:
                intResult = intStack[readIndex++];
                break;
            case 12: // if_ne
                // Pops the top and sets intResult to 1 if it was nonzero, else 0; opcode 28
                // inverts this.
                readValue = --stackPointer;
                intResult = intStack[readValue] == 0 ? 0 : trueValue;
                break;
            case 13:
                intStack[stackPointer++] = 2;
                intStack[stackPointer - 2] %= intStack[stackPointer - 1];
                stackPointer--;
                break;
            case 14:
                readValue = stackPointer;
                stackPointer = readValue + 1;
                objectStack[readValue] = null;
                obj = objectStack[readValue];
                objectStack[readValue] = null;
                intStack[readValue] =
                        ((int[]) obj)
                                .length;
                break;
            case 15:
                readValue = --stackPointer;
                objectStack[readValue] = null;
                break;
            case 16:
                intResult = intStack[--stackPointer];
                break;
            case 17:
                intStack[stackPointer++] = 19;
                break;
            case 18:
                intStack[stackPointer++] = 17;
                break;
            case 19:
                // Clears every object slot below stackPointer, then restarts the stack holding
                // only input; register slot 4 survives unless the stack was full.
                for (
                        int idx = stackPointer - 1; idx >= 0; idx--) {
                    objectStack[idx] = null;
                }
                stackPointer = 1;
                objectStack[0] = input;
                break;
            case 20:
                // Pushes the object held in register slot 4.
                objectStack[stackPointer++] = objectStack[4];
                break;
            case 21:
                intStack[stackPointer++] = 2;
                break;
            case 22:
                readValue = stackPointer;
                readValue--;
                stackPointer = readValue;
                // Pops the top and stores second % top in the new top; a zero top throws
                // ArithmeticException.
                intStack[readValue - 1] %= intStack[readValue];
                break;
            case 23:
                // Adds 95 to the top and duplicates the sum, so 5 leaves 100, 100; opcodes 26 and
                // 35 do the same with 35 and 105.
                intStack[stackPointer++] = 95;
                intStack[stackPointer - 2] += intStack[stackPointer - 1];
                stackPointer--;
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                break;
            case 24:
                intStack[stackPointer++] = 128;
                intStack[stackPointer - 2] %= intStack[stackPointer - 1];
                stackPointer--;
                break;
            case 25:
                readValue = stackPointer;
                stackPointer = readValue + 1;
                objectStack[readValue] = null;
                obj = objectStack[readValue];
                objectStack[readValue] = null;
                intStack[readValue] =
                        ((int[]) obj)
                                .length;
                stackPointer = readValue;
                objectStack[readValue] = null;
                break;
            case 26:
                intStack[stackPointer++] = 35;
                intStack[stackPointer - 2] += intStack[stackPointer - 1];
                stackPointer--;
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                break;
            case 27:
                intStack[stackPointer++] = 128;
                break;
            case 28: // if_e
                readValue = --stackPointer;
                intResult = intStack[readValue] != 0 ? 0 : trueValue;
                break;
            case 29: // iconst_0
                intStack[stackPointer++] = 0;
                break;
            case 30:
                intStack[stackPointer++] = 1;
                break;
            case 31:
                readValue = stackPointer;
                // Copies the top object into register slot 4 through the free slot above it and
                // leaves stackPointer unchanged; this needs stackPointer between 1 and 4.
                objectStack[readValue] = objectStack[readValue - 1];
                Object flag = objectStack[readValue];
                objectStack[readValue] = null;
                objectStack[4] = flag;
                break;
            case 32:
                // Pops three slots, reading from the bottom up an array reference, an int index
                // and an object value, and stores the value into the array; an out-of-range index
                // throws ArrayIndexOutOfBoundsException.
                readValue = stackPointer - 3;
                stackPointer = readValue;
                obj = objectStack[readValue];
                objectStack[readValue] = null;
                ((Object[]) obj)[intStack[stackPointer + 1]] =
                        objectStack[stackPointer + 2];
                objectStack[stackPointer + 2] = null;
                break;
            case 33:
                // Pushes the register object, then the int 1 in the slot above it.
                objectStack[stackPointer++] = objectStack[4];
                intStack[stackPointer++] = 1;
                break;
            case 34:
                // Pushes 2 twice and then reduces them, since 2 % 2 is 0, so the net effect is a
                // single pushed 0.
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 2;
                intStack[stackPointer - 2] %= intStack[stackPointer - 1];
                stackPointer--;
                break;
            case 35:
                intStack[stackPointer++] = 105;
                intStack[stackPointer - 2] += intStack[stackPointer - 1];
                stackPointer--;
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                break;
            case 36:
                intStack[stackPointer++] = 4;
                break;
            case 37:
                // Does the same array store as opcode 32, then pushes the register object from
                // slot 4 into the slot that held the array reference.
                readValue = stackPointer - 3;
                stackPointer = readValue;
                obj = objectStack[readValue];
                objectStack[readValue] = null;
                ((Object[]) obj)[intStack[stackPointer + 1]] =
                        objectStack[stackPointer + 2];
                objectStack[stackPointer + 2] = null;
                stackPointer = readValue + 1;
                objectStack[readValue] = objectStack[4];
                break;
            case 38:
                intStack[stackPointer++] = 16;
                break;
            case 39:
                intStack[stackPointer++] = 84;
                break;
            default:
                return opcode;
        }
        return 0;
    }

    public StackInterpreter(
                               Object initial) {
        // Seeds register slot 4 for opcodes 20, 33 and 37; the no-argument constructor leaves that
        // slot null.
        objectStack[4] = initial;
        stackPointer = 0;
        readIndex = -1;
    }

    public StackInterpreter() {
        stackPointer = 0;
        readIndex = -1;
    }
}
