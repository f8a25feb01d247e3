/*
 * Runs one opcode per call to step, working on six-slot int and object stacks that share one stack
 * pointer, with the two constructor arguments kept in object slots 4 and 5. It is called the same
 * way as getVpnOk: inputs come in through intInput and objectInput, and results go out through
 * intResult and objectResult. Opcode 1 must open a frame before opcode 2 or 6 reads from it. The
 * opcode numbers differ from getVpnOk's, and this set also has bitwise OR, object duplication,
 * null pushes and array length.
 */
package io.weldaria.softpos.trustsdk.c.d.a;

/**
 * Small stack machine: each call to {@link #step(int)} executes one opcode
 * against the int and object stacks and returns 0, or the opcode itself when
 * it is not known.
 */
public class onFailure {
    public long longInput;
    public long longResult;
    public Object objectResult;
    public double doubleInput;
    public int intInput;
    public double doubleResult;
    public int intResult;
    public float floatInput;
    public Object objectInput;
    public float floatResult;
    /**
     * An object push at depth 4 or 5 overwrites a constructor argument, and a seventh push without
     * a pop throws ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[6];
    private final long[] longStack = new long[6];
    private final float[] floatStack = new float[6];
    private final double[] doubleStack = new double[6];
    private final Object[] objectStack = new Object[6];
    private int stackPointer;
    /**
     * Stays -1 until opcode 1 sets it, so a frame read before that indexes -1 and throws.
     */
    private int framePointer;

    public onFailure(Object first, Object second) {
        objectStack[4] = first;
        objectStack[5] = second;
        stackPointer = 0;
        framePointer = -1;
    }

    public int step(int opcode) {
        int one = 1;
        switch (opcode) {
            case 1: {
                // Drops intInput slots and starts the frame there: stackPointer 4 with intInput 3
                // sets both pointers to 1, and later frame reads take slots 1, 2 and 3 in turn.
                framePointer = stackPointer -= intInput;
                return 0;
            }
            case 2: {
                Object[] objects = objectStack;
                int frame = framePointer;
                framePointer = frame + 1;
                Object value = objects[frame];
                // Clearing after the read means objectResult holds the only reference to the
                // value.
                objects[frame] = null;
                objectResult = value;
                return 0;
            }
            case 3: {
                Object[] objects = objectStack;
                int sp = stackPointer;
                int next = stackPointer = sp + 1;
                objects[sp] = objects[4];
                stackPointer = sp + 2;
                objects[next] = objects[5];
                return 0;
            }
            case 4: {
                intStack[stackPointer++] = intInput;
                return 0;
            }
            case 5: {
                Object[] objects = objectStack;
                int sp = stackPointer;
                int next = stackPointer = sp + 1;
                objects[sp] = objects[4];
                stackPointer = sp + 2;
                // The second slot copies the one just written, so this pushes the first argument
                // twice.
                objects[next] = objects[sp];
                return 0;
            }
            case 6: {
                intResult = intStack[framePointer++];
                return 0;
            }
            case 7: {
                int sp = stackPointer;
                int top = stackPointer = sp - 1;
                int[] ints = intStack;
                // Pops the top int and ORs it into the one below: [5, 2] becomes [7].
                ints[sp - 2] = ints[sp - 2] | ints[top];
                return 0;
            }
            case 8: {
                objectStack[stackPointer++] = objectInput;
                return 0;
            }
            case 9: {
                Object[] objects = objectStack;
                objects[stackPointer++] = objects[4];
                return 0;
            }
            case 10: {
                intStack[stackPointer++] = 2;
                return 0;
            }
            case 11: {
                int[] ints = intStack;
                int sp = stackPointer;
                stackPointer = sp + 1;
                // The 2 sits in the scratch slot above the top and the depth is unchanged; a top
                // of 9 becomes 1, and -9 becomes -1.
                ints[sp] = 2;
                stackPointer = sp;
                ints[sp - 1] = ints[sp - 1] % ints[sp];
                return 0;
            }
            case 12: {
                int top = --stackPointer;
                objectStack[top] = null;
                return 0;
            }
            case 13: {
                Object[] objects = objectStack;
                int sp = stackPointer;
                // Takes the top object without moving the pointer, so the cleared slot still
                // counts toward the depth.
                Object value = objects[sp - 1];
                objects[sp - 1] = null;
                objectResult = value;
                return 0;
            }
            case 14:
                // Opcodes 14 and 15 leave by break and reach the final return 0, like the other
                // handled opcodes.
                break;
            case 15:
                intStack[stackPointer++] = 91;
                break;
            case 16: {
                int sp = stackPointer;
                int top = sp - 1;
                stackPointer = top;
                int[] ints = intStack;
                ints[sp - 2] = ints[sp - 2] + ints[top];
                stackPointer = sp;
                // Adds the top int into the slot below, then restores the pointer and copies the
                // sum back to the top, so both slots hold it: [3, 4] becomes [7, 7].
                ints[top] = ints[sp - 2];
                return 0;
            }
            case 17: {
                int[] ints = intStack;
                int sp = stackPointer;
                stackPointer = sp + 1;
                ints[sp] = 128;
                stackPointer = sp;
                ints[sp - 1] = ints[sp - 1] % ints[sp];
                return 0;
            }
            case 18: {
                int top = --stackPointer;
                // Pops an int and gives 1 for any nonzero value and 0 for zero.
                intResult = intStack[top] == 0 ? 0 : one;
                return 0;
            }
            case 19: {
                intStack[stackPointer++] = 113;
                return 0;
            }
            case 20: {
                int sp = stackPointer;
                int top = stackPointer = sp - 1;
                int[] ints = intStack;
                ints[sp - 2] = ints[sp - 2] + ints[top];
                return 0;
            }
            case 21: {
                int[] ints = intStack;
                int sp = stackPointer;
                stackPointer = sp + 1;
                ints[sp] = ints[sp - 1];
                return 0;
            }
            case 22: {
                intStack[stackPointer++] = 128;
                return 0;
            }
            case 23: {
                int sp = stackPointer;
                int top = stackPointer = sp - 1;
                int[] ints = intStack;
                // Pops the divisor and leaves the remainder; a zero divisor throws
                // ArithmeticException.
                ints[sp - 2] = ints[sp - 2] % ints[top];
                return 0;
            }
            case 24: {
                Object[] objects = objectStack;
                objects[stackPointer++] = objects[5];
                return 0;
            }
            case 25: {
                Object[] objects = objectStack;
                int sp = stackPointer;
                stackPointer = sp + 1;
                // Copies the top object reference, so both slots refer to the same object.
                objects[sp] = objects[sp - 1];
                return 0;
            }
            case 26: {
                // Pushing null still moves the shared pointer up one slot.
                objectStack[stackPointer++] = null;
                return 0;
            }
            case 27: {
                int[] ints = intStack;
                int sp = stackPointer;
                Object[] objects = objectStack;
                Object value = objects[sp - 1];
                objects[sp - 1] = null;
                // Replaces the top object with its length, stored in the int slot at the same
                // depth, and clears the object slot; a value that is not an int array makes the
                // cast throw ClassCastException, and null throws NullPointerException.
                ints[sp - 1] = ((int[]) value).length;
                return 0;
            }
            case 28: {
                intResult = intStack[--stackPointer];
                return 0;
            }
            case 29: {
                intStack[stackPointer++] = 69;
                return 0;
            }
            case 30: {
                intStack[stackPointer++] = 10;
                return 0;
            }
            case 31: {
                // Clears the object slots below the stack pointer and restarts the stack with
                // objectInput alone; slots at or above the old pointer keep their contents.
                for (int index = stackPointer - 1; index >= 0; index--) {
                    objectStack[index] = null;
                }
                Object[] objects = objectStack;
                stackPointer = 1;
                objects[0] = objectInput;
                return 0;
            }
            default:
                // An unknown opcode changes no state and is returned to the caller.
                return opcode;
        }
        return 0;
    }
}
