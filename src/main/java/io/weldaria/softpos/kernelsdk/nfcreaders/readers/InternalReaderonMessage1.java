/*
 * Interprets single-opcode instructions over two parallel seven-slot stacks, an int stack and an
 * object stack, which share one stack pointer, so a push to either moves both. Each constructor
 * seeds object slots 4 and 5 (and 6 in the three-argument form) with caller values, which later
 * opcodes copy to the top. Callers set the public registers operand and currentArg before calling
 * execute, and read results back from flag and tempValue. A separate read pointer, set by opcode
 * 2, walks upward through slots so that opcodes 3 and 17 can consume values in the order they were
 * pushed.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers;

/**
 * Small stack machine: each call to {@link #execute(int)} runs one instruction
 * against the int and object stacks.
 */
public class InternalReaderonMessage1 {

    /**
     * Opcodes 7, 20, 41 and others copy from slots 4 and 5, so these seeded values must stay put;
     * once the stack grows past four entries, a push overwrites them.
     */
    public InternalReaderonMessage1(Object first, Object second) {
        objectStack[4] = first;
        objectStack[5] = second;
        stackPointer = 0;
        // Starting at -1 means that opcodes 3 and 17 have no valid slot to read until opcode 2 has
        // set the read pointer.
        readPointer = -1;
    }

    /**
     * Executes one instruction. Returns 0 when the opcode was handled,
     * otherwise the opcode itself.
     */
    public int execute(int opcode) {
        // Each case reads from and writes to the shared stack pointer, so int and object values at
        // the same depth share one index; popping an int slot and then nulling the object slot at
        // that index, as several cases do, clears both views of the entry.
        switch (opcode) {
            case 1:
                objectStack[stackPointer++] = currentArg;
                return 0;
            case 2:
                // Drops operand entries at once and points readPointer at the first dropped slot;
                // for example, with stackPointer 5 and operand 3, both pointers become 2.
                stackPointer -= operand;
                readPointer = stackPointer;
                return 0;
            case 3: {
                // The slot is nulled after reading, so each dropped object can be taken only once
                // as readPointer advances.
                int index = readPointer++;
                Object value = objectStack[index];
                objectStack[index] = null;
                tempValue = value;
                return 0;
            }
            case 4:
                intStack[stackPointer++] = operand;
                return 0;
            case 5:
                // The pointer decrement and increment cancel out, so the top object is replaced
                // with slot 4's value in place rather than pushed.
                stackPointer--;
                objectStack[stackPointer] = null;
                stackPointer++;
                objectStack[stackPointer - 1] = objectStack[4];
                return 0;
            case 6:
                stackPointer--;
                objectStack[stackPointer] = null;
                stackPointer++;
                objectStack[stackPointer - 1] = objectStack[5];
                return 0;
            case 7:
                objectStack[stackPointer++] = objectStack[4];
                return 0;
            case 8: {
                // Duplicates the top object; it reads index top-1, so it needs at least one entry
                // already on the stack.
                int top = stackPointer++;
                objectStack[top] = objectStack[top - 1];
                return 0;
            }
            case 9: {
                stackPointer--;
                Object value = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                // Pops the top object and sets flag to 1 if it was non-null or 0 if it was null;
                // opcodes 19 and 45 give the same 0/1 convention for ints.
                flag = value == null ? 0 : 1;
                return 0;
            }
            case 10:
                objectStack[--stackPointer] = null;
                return 0;
            case 11: {
                // Unlike opcode 3, this takes the top object without lowering stackPointer,
                // leaving a null slot still counted on the stack.
                Object value = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                tempValue = value;
                return 0;
            }
            case 12:
                intStack[stackPointer++] = 2;
                return 0;
            case 13:
                stackPointer--;
                // Java's remainder keeps the sign of the dividend, so with -3 under 2 the result
                // is -1, not 1.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                return 0;
            case 14:
                // Takes the top int modulo 2 and then pops that result, so only the nulled object
                // slot and the lower pointer remain as its effect.
                stackPointer++;
                intStack[stackPointer - 1] = 2;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                stackPointer--;
                objectStack[stackPointer] = null;
                return 0;
            case 15:
                // Adds 81 to the top int and duplicates the sum; top 10 leaves 91, 91.
                stackPointer++;
                intStack[stackPointer - 1] = 81;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                stackPointer++;
                intStack[stackPointer - 1] = intStack[stackPointer - 2];
                return 0;
            case 16:
                intStack[stackPointer++] = 128;
                return 0;
            case 17:
                // Reads upward from the slot set by opcode 2, leaving that slot intact, unlike the
                // object read in opcode 3.
                flag = intStack[readPointer++];
                return 0;
            case 18:
                stackPointer++;
                intStack[stackPointer - 1] = 2;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                return 0;
            case 19:
                stackPointer--;
                // Sets flag to 1 for a zero top and 0 otherwise, the opposite of opcode 45.
                flag = intStack[stackPointer] != 0 ? 0 : 1;
                return 0;
            case 20:
                objectStack[stackPointer++] = objectStack[5];
                return 0;
            case 21:
                intStack[stackPointer++] = 33;
                return 0;
            case 22:
                stackPointer++;
                intStack[stackPointer - 1] = 0;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] / intStack[stackPointer];
                stackPointer--;
                objectStack[stackPointer] = null;
                return 0;
            case 23:
                stackPointer++;
                intStack[stackPointer - 1] = 69;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                return 0;
            case 24:
                stackPointer++;
                // Duplicates the top int and then pushes 128, so a following opcode 13 or 36
                // reduces the copy while the original stays below.
                intStack[stackPointer - 1] = intStack[stackPointer - 2];
                stackPointer++;
                intStack[stackPointer - 1] = 128;
                return 0;
            case 25:
                // Pushes 2 and 3 and subtracts them, leaving 2 - 3 = -1 on top.
                stackPointer++;
                intStack[stackPointer - 1] = 2;
                stackPointer++;
                intStack[stackPointer - 1] = 3;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                return 0;
            case 26:
                flag = intStack[--stackPointer];
                return 0;
            case 27:
                intStack[stackPointer++] = 11;
                return 0;
            case 28:
                intStack[stackPointer++] = 64;
                return 0;
            case 29:
                intStack[stackPointer++] = 49;
                return 0;
            case 30:
                intStack[stackPointer++] = 80;
                return 0;
            case 31:
                intStack[stackPointer++] = 1;
                return 0;
            case 32:
                intStack[stackPointer++] = 0;
                return 0;
            case 33:
                // Clears every live object slot below the old pointer before restarting the stack
                // with currentArg as its only entry.
                for (int index = stackPointer - 1; index >= 0; index--) {
                    objectStack[index] = null;
                }
                stackPointer = 1;
                objectStack[0] = currentArg;
                return 0;
            case 34:
                // Slot 6 is set only by the three-argument constructor; after the two-argument one
                // it holds null unless an earlier push wrote there.
                objectStack[stackPointer++] = objectStack[6];
                return 0;
            case 35:
                stackPointer++;
                intStack[stackPointer - 1] = 2;
                stackPointer++;
                intStack[stackPointer - 1] = 2;
                return 0;
            case 36:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                stackPointer--;
                objectStack[stackPointer] = null;
                return 0;
            case 37:
                // Both 37 and 38 fall out of the switch to the final return 0, so they also count
                // as handled.
                break;
            case 38:
                intStack[stackPointer++] = 99;
                break;
            case 39:
                stackPointer--;
                // Pops two ints and pushes their sum; int overflow wraps around as Java arithmetic
                // does.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                return 0;
            case 40:
                stackPointer++;
                intStack[stackPointer - 1] = intStack[stackPointer - 2];
                return 0;
            case 41:
                stackPointer++;
                objectStack[stackPointer - 1] = objectStack[4];
                stackPointer++;
                objectStack[stackPointer - 1] = objectStack[5];
                return 0;
            case 42:
                stackPointer++;
                intStack[stackPointer - 1] = 2;
                stackPointer++;
                intStack[stackPointer - 1] = 2;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                return 0;
            case 43:
                stackPointer++;
                intStack[stackPointer - 1] = 79;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                return 0;
            case 44:
                // Leaves the original int below its value modulo 128; top 300 becomes 300, 44.
                stackPointer++;
                intStack[stackPointer - 1] = intStack[stackPointer - 2];
                stackPointer++;
                intStack[stackPointer - 1] = 128;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                return 0;
            case 45:
                stackPointer--;
                // Pops an int and sets flag to 0 for zero or 1 otherwise.
                flag = intStack[stackPointer] == 0 ? 0 : 1;
                return 0;
            case 46:
                stackPointer++;
                intStack[stackPointer - 1] = 5;
                stackPointer++;
                intStack[stackPointer - 1] = 0;
                return 0;
            case 47:
                stackPointer--;
                // Integer division truncates toward zero, so -7 over 2 gives -3; a zero divisor
                // throws ArithmeticException.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] / intStack[stackPointer];
                return 0;
            case 48:
                stackPointer++;
                intStack[stackPointer - 1] = 57;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                return 0;
            case 49:
                intStack[stackPointer++] = 81;
                return 0;
            case 50:
                stackPointer++;
                intStack[stackPointer - 1] = 128;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                return 0;
            // Returning the opcode unchanged lets the caller tell an unhandled instruction from a
            // handled one, since every handled path yields 0.
            default:
                return opcode;
        }
        // Only opcodes 37 and 38 reach this line.
        return 0;
    }

    /**
     * Seven slots bound the depth; pushing beyond index 6 or popping below 0 throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[7];
    private final long[] longStack = new long[7];
    private final float[] floatStack = new float[7];
    private final double[] doubleStack = new double[7];
    private final Object[] objectStack = new Object[7];
    /**
     * Shared by the int and object stacks; it always points one past the current top.
     */
    private int stackPointer;
    private int readPointer;
    public float scale;
    /**
     * Read by opcode 2 as the number of entries to drop, and pushed as an int by opcode 4.
     */
    public int operand;
    public Object tempValue;
    public Object currentArg;
    public float floatRegister;
    public double primaryDouble;
    public long startTimeMillis;
    public long durationMillis;
    /**
     * Holds the 0/1 outcome of opcodes 9, 19 and 45, or a raw int from opcodes 17 and 26.
     */
    public int flag;
    public double secondaryDouble;

    /**
     * Seeds slot 6 as well, which the two-argument constructor leaves null, so that opcode 34 has
     * a value to push.
     */
    public InternalReaderonMessage1(Object first, Object second, Object third) {
        objectStack[4] = first;
        objectStack[5] = second;
        objectStack[6] = third;
        stackPointer = 0;
        readPointer = -1;
    }
}
