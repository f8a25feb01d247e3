/*
 * Interprets one opcode per call to step, working on six-slot int and object stacks that share one
 * stack pointer, so a slot index is the same depth in both stacks. The two constructor arguments
 * stay in object slots 4 and 5, and several opcodes copy them onto the stack. Each step reads its
 * inputs from intInput and objectInput and leaves its results in intResult and objectResult.
 * Opcode 2 must open a frame before opcode 3 or 16 reads from it, because the frame pointer starts
 * at -1.
 */
package io.weldaria.softpos.trustsdk.c.d.a;

/**
 * Small stack machine: each call to {@link #step(int)} executes one opcode
 * against the int and object stacks and returns 0, or the opcode itself when
 * it is not known.
 */
public class getVpnOk {
    public int intInput;
    public float floatInput;
    public double doubleInput;
    public Object objectResult;
    public long longInput;
    public double doubleResult;
    public int intResult;
    public long longResult;
    public float floatResult;
    public Object objectInput;
    /**
     * Each stack has six slots, so a seventh push without a pop throws
     * ArrayIndexOutOfBoundsException; an object push at depth 4 or 5 overwrites a constructor
     * argument.
     */
    private final int[] intStack = new int[6];
    private final long[] longStack = new long[6];
    private final float[] floatStack = new float[6];
    private final double[] doubleStack = new double[6];
    private final Object[] objectStack = new Object[6];
    /**
     * Next free slot for both the int and object stacks; a push onto either stack moves it for
     * both.
     */
    private int stackPointer;
    /**
     * Start of the frame opened by opcode 2; until then it is -1, so a frame read would index -1
     * and throw.
     */
    private int framePointer;

    public getVpnOk(Object first, Object second) {
        objectStack[4] = first;
        objectStack[5] = second;
        stackPointer = 0;
        framePointer = -1;
    }

    /**
     * Every handled opcode returns 0, including 12 and 13, which leave by break; any other value
     * comes back unchanged, so a nonzero return means nothing ran.
     */
    public int step(int opcode) {
        int one = 1;
        switch (opcode) {
            case 1: {
                objectStack[stackPointer++] = objectInput;
                return 0;
            }
            case 2: {
                // Drops intInput slots and starts the frame at the new top: stackPointer 3 with
                // intInput 2 sets both pointers to 1, so opcode 3 reads slot 1 and opcode 16 reads
                // the next slot; the dropped values stay in the arrays for those reads.
                framePointer = stackPointer -= intInput;
                return 0;
            }
            case 3: {
                Object[] objects = objectStack;
                int frame = framePointer;
                framePointer = frame + 1;
                Object value = objects[frame];
                // Clearing after the read means objectResult holds the only reference; the frame
                // pointer then moves to the next slot.
                objects[frame] = null;
                objectResult = value;
                return 0;
            }
            case 4: {
                intStack[stackPointer++] = intInput;
                return 0;
            }
            case 5: {
                int sp = stackPointer;
                int top = sp - 1;
                stackPointer = top;
                Object[] objects = objectStack;
                // Replaces the top object with the first constructor argument; the pointer drops
                // and is restored, so the depth stays the same.
                objects[top] = null;
                stackPointer = sp;
                objects[top] = objects[4];
                return 0;
            }
            case 6: {
                int top = --stackPointer;
                objectStack[top] = null;
                return 0;
            }
            case 7: {
                Object[] objects = objectStack;
                objects[stackPointer++] = objects[5];
                return 0;
            }
            case 8: {
                Object[] objects = objectStack;
                objects[stackPointer++] = objects[4];
                return 0;
            }
            case 9: {
                intStack[stackPointer++] = 2;
                return 0;
            }
            case 10: {
                int sp = stackPointer;
                int top = stackPointer = sp - 1;
                int[] ints = intStack;
                // Pops the divisor and leaves the remainder in its place, so [7, 3] becomes [1];
                // Java's % keeps the dividend's sign, so [-7, 3] becomes [-1], and a zero divisor
                // throws ArithmeticException.
                ints[sp - 2] = ints[sp - 2] % ints[top];
                return 0;
            }
            case 11: {
                Object[] objects = objectStack;
                int sp = stackPointer;
                Object value = objects[sp - 1];
                // Takes the top object without moving the pointer, so the cleared slot still
                // counts toward the depth.
                objects[sp - 1] = null;
                objectResult = value;
                return 0;
            }
            case 12:
                // Opcode 12 changes nothing; it and opcode 13 reach the final return 0.
                break;
            case 13:
                intStack[stackPointer++] = 55;
                break;
            case 14: {
                int sp = stackPointer;
                int top = stackPointer = sp - 1;
                int[] ints = intStack;
                ints[sp - 2] = ints[sp - 2] + ints[top];
                return 0;
            }
            case 15: {
                int[] ints = intStack;
                int sp = stackPointer;
                int next = stackPointer = sp + 1;
                // Copies the top int and pushes 128 above it, adding two slots: [x] becomes [x, x,
                // 128].
                ints[sp] = ints[sp - 1];
                stackPointer = sp + 2;
                ints[next] = 128;
                return 0;
            }
            case 16: {
                // Reads the next int from the frame without popping; each read moves the frame
                // pointer up one slot.
                intResult = intStack[framePointer++];
                return 0;
            }
            case 17: {
                int top = --stackPointer;
                // Pops an int and turns it into a flag: any nonzero value gives 1 and zero gives
                // 0; opcode 32 gives the opposite.
                intResult = intStack[top] == 0 ? 0 : one;
                return 0;
            }
            case 18: {
                int[] ints = intStack;
                int sp = stackPointer;
                stackPointer = sp + 1;
                // Puts 2 in the free slot above the top and takes the remainder in place, so the
                // depth is unchanged and a top of 7 becomes 1.
                ints[sp] = 2;
                stackPointer = sp;
                ints[sp - 1] = ints[sp - 1] % ints[sp];
                return 0;
            }
            case 19: {
                intStack[stackPointer++] = 60;
                return 0;
            }
            case 20: {
                intStack[stackPointer++] = 0;
                return 0;
            }
            case 21: {
                int sp = stackPointer;
                int top = stackPointer = sp - 1;
                int[] ints = intStack;
                // Integer division truncates toward zero: [7, 2] becomes [3] and [-7, 2] becomes
                // [-3].
                ints[sp - 2] = ints[sp - 2] / ints[top];
                return 0;
            }
            case 22: {
                intStack[stackPointer++] = 95;
                return 0;
            }
            case 23: {
                int[] ints = intStack;
                int sp = stackPointer;
                stackPointer = sp + 1;
                ints[sp] = ints[sp - 1];
                return 0;
            }
            case 24: {
                int[] ints = intStack;
                int sp = stackPointer;
                stackPointer = sp + 1;
                // Same scratch-slot step as opcode 18 but with 128: a top of 300 becomes 44.
                ints[sp] = 128;
                stackPointer = sp;
                ints[sp - 1] = ints[sp - 1] % ints[sp];
                return 0;
            }
            case 25: {
                intResult = intStack[--stackPointer];
                return 0;
            }
            case 26: {
                intStack[stackPointer++] = 53;
                return 0;
            }
            case 27: {
                intStack[stackPointer++] = 71;
                return 0;
            }
            case 28: {
                // Clears every object slot below the stack pointer, then makes objectInput the
                // only entry; slots at or above the old pointer, such as the arguments in slots 4
                // and 5 on a shallow stack, are kept.
                for (int index = stackPointer - 1; index >= 0; index--) {
                    objectStack[index] = null;
                }
                Object[] objects = objectStack;
                stackPointer = 1;
                objects[0] = objectInput;
                return 0;
            }
            case 29: {
                int[] ints = intStack;
                int sp = stackPointer;
                int next = stackPointer = sp + 1;
                // Pushes 2 and 2, then combines them with %, so the stack grows by one slot
                // holding 2 % 2 = 0.
                ints[sp] = 2;
                stackPointer = sp + 2;
                ints[next] = 2;
                int after = stackPointer = sp + 1;
                ints[sp] %= ints[after];
                return 0;
            }
            case 30: {
                intStack[stackPointer++] = 89;
                return 0;
            }
            case 31: {
                int[] ints = intStack;
                int sp = stackPointer;
                int next = stackPointer = sp + 1;
                // Copies the top int and reduces the copy modulo 128, adding one slot: [300]
                // becomes [300, 44].
                ints[sp] = ints[sp - 1];
                stackPointer = sp + 2;
                ints[next] = 128;
                int after = stackPointer = sp + 1;
                ints[sp] %= ints[after];
                return 0;
            }
            case 32: {
                int top = --stackPointer;
                intResult = intStack[top] != 0 ? 0 : one;
                return 0;
            }
            case 33: {
                Object[] objects = objectStack;
                int sp = stackPointer;
                stackPointer = sp + 1;
                objects[sp] = null;
                int[] ints = intStack;
                Object value = objects[sp];
                objects[sp] = null;
                ints[sp] = ((int[]) value).length;
                stackPointer = sp;
                objects[sp] = null;
                return 0;
            }
            case 34: {
                intStack[stackPointer++] = 27;
                return 0;
            }
            case 35: {
                intStack[stackPointer++] = 45;
                return 0;
            }
            case 36: {
                Object[] objects = objectStack;
                int sp = stackPointer;
                int next = stackPointer = sp + 1;
                // Pushes the first constructor argument and then the second, so the second ends up
                // on top.
                objects[sp] = objects[4];
                stackPointer = sp + 2;
                objects[next] = objects[5];
                return 0;
            }
            case 37: {
                intStack[stackPointer++] = 81;
                return 0;
            }
            case 38: {
                intStack[stackPointer++] = 70;
                return 0;
            }
            case 39: {
                int[] ints = intStack;
                int sp = stackPointer;
                stackPointer = sp + 1;
                ints[sp] = 0;
                stackPointer = sp;
                ints[sp - 1] = ints[sp - 1] / ints[sp];
                return 0;
            }
            case 40: {
                intStack[stackPointer++] = 0;
                return 0;
            }
            case 41: {
                intStack[stackPointer++] = 1;
                return 0;
            }
            case 42: {
                int[] ints = intStack;
                int sp = stackPointer;
                stackPointer = sp + 1;
                ints[sp] = 97;
                stackPointer = sp;
                // Adds 97 to the top int in place through the same scratch slot: 3 becomes 100.
                ints[sp - 1] = ints[sp - 1] + ints[sp];
                return 0;
            }
            case 43: {
                intStack[stackPointer++] = 128;
                return 0;
            }
            default:
                return opcode;
        }
        return 0;
    }
}
