/*
 * Runs a tiny stack machine one opcode at a time: a caller fills the public input fields, calls
 * execute with an opcode, then reads the public result fields. Five typed arrays share one
 * stackPointer, so pushing an int also moves the slot used for objects. The constructor puts two
 * objects in the top two object slots, and opcode 2 pushes the one in slot 10. Opcode 3 drops
 * intInput slots and marks them as a frame, which opcodes 4 and 6 then read upward. Opcode 3 must
 * come first, because framePointer starts at -1.
 */
package io.weldaria.softpos.library;

/**
 * Small stack machine: each opcode passed to {@link #execute(int)} pushes, pops or
 * combines values on typed stacks that share one stack pointer.
 */
public class PinJobStateCompanionI10703 {

    /**
     * Callers set the *Input fields before execute and read the *Result fields after; execute
     * never clears them, so a result stays until an opcode writes it again.
     */
    public int intInput;

    public long longInput;

    public float floatResult;

    public float floatInput;

    public Object objectInput;

    public int intResult;

    public double doubleResult;

    public long longResult;

    public double doubleInput;

    public Object objectResult;

    /**
     * Slot i is the same stack position in every typed array; capacity is 11, and slots 9 and 10
     * hold the constructor objects.
     */
    private final int[] intStack = new int[11];

    private final long[] longStack = new long[11];

    private final float[] floatStack = new float[11];

    private final double[] doubleStack = new double[11];

    private final Object[] objectStack = new Object[11];

    /**
     * Index of the next free slot; the top value sits at stackPointer - 1.
     */
    private int stackPointer;

    private int framePointer;

    public PinJobStateCompanionI10703(Object object, Object object2) {
        this.objectStack[9] = object;
        this.objectStack[10] = object2;
        this.stackPointer = 0;
        this.framePointer = -1;
    }

    /** Runs one opcode; returns 0 when it is known, otherwise the opcode itself. */
    public int execute(int index) {
        // Cases that write intStack[stackPointer] without incrementing use the slot just past the
        // top as scratch for a constant operand, so the depth does not change.
        switch (index) {
            case 1:
                this.objectStack[this.stackPointer] = this.objectInput;
                this.stackPointer++;
                return 0;
            case 2:
                this.objectStack[this.stackPointer] = this.objectStack[10];
                this.stackPointer++;
                return 0;
            case 3:
                // Example: with stackPointer 5 and intInput 2, both become 3, so slots 3 and 4
                // form the frame and later pushes overwrite them.
                this.stackPointer -= this.intInput;
                this.framePointer = this.stackPointer;
                return 0;
            case 4: {
                Object[] stack = this.objectStack;
                int frame = this.framePointer;
                this.framePointer = frame + 1;
                Object value = stack[frame];
                // Clearing after the read leaves the stack holding no reference to the returned
                // object.
                stack[frame] = null;
                this.objectResult = value;
                return 0;
            }
            case 5: {
                Object[] stack = this.objectStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                stack[top] = null;
                this.stackPointer = top + 2;
                stack[top + 1] = null;
                this.stackPointer = top + 3;
                // Net effect is three pushes: two null objects, then the int 127 on top.
                this.intStack[top + 2] = 127;
                return 0;
            }
            case 6:
                this.intResult = this.intStack[this.framePointer];
                this.framePointer++;
                return 0;
            case 7:
                this.stackPointer++;
                this.intStack[this.stackPointer - 1] = this.intInput;
                return 0;
            case 8:
                this.stackPointer++;
                this.intStack[this.stackPointer - 1] = 0;
                this.stackPointer++;
                this.intStack[this.stackPointer - 1] = 0;
                return 0;
            case 9:
                this.stackPointer--;
                // Pops b and replaces a with a - b; 9, 4 becomes 5.
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 1]
                        - this.intStack[this.stackPointer];
                return 0;
            case 10:
                this.stackPointer++;
                this.objectStack[this.stackPointer - 1] = null;
                return 0;
            case 11: {
                Object[] stack = this.objectStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                stack[top] = null;
                this.stackPointer = top + 2;
                this.intStack[top + 1] = 126;
                return 0;
            }
            case 12:
                this.stackPointer++;
                this.intStack[this.stackPointer - 1] = 2;
                this.stackPointer++;
                this.intStack[this.stackPointer - 1] = 2;
                return 0;
            case 13:
                this.stackPointer--;
                // Java remainder takes the sign of a, and a zero divisor throws
                // ArithmeticException.
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 1]
                        % this.intStack[this.stackPointer];
                return 0;
            case 14:
                this.stackPointer--;
                this.objectStack[this.stackPointer] = null;
                return 0;
            case 15:
                return 0;
            case 16:
                // Reads the top object and clears its slot but leaves stackPointer where it was.
                this.objectResult = this.objectStack[this.stackPointer - 1];
                this.objectStack[this.stackPointer - 1] = null;
                return 0;
            case 17:
                // Adds 121 to the top in place; 5 becomes 126.
                this.intStack[this.stackPointer] = 121;
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 1]
                        + this.intStack[this.stackPointer];
                return 0;
            case 18:
                // Keeps the top x and pushes x % 128 above it; 300 gives 300, 44.
                this.stackPointer++;
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 1 - 1];
                this.stackPointer++;
                this.intStack[this.stackPointer - 1] = 128;
                this.intStack[this.stackPointer - 1 - 1] %= this.intStack[this.stackPointer - 1];
                this.stackPointer--;
                return 0;
            case 19:
                this.stackPointer--;
                // Logical not of the popped int: 0 gives 1, anything else gives 0.
                this.intResult = this.intStack[this.stackPointer] == 0 ? 1 : 0;
                return 0;
            case 20:
                this.stackPointer++;
                // Replaces the top with top % 2 at the same depth; -3 gives -1.
                this.intStack[this.stackPointer - 1] = 2;
                this.intStack[this.stackPointer - 2] = this.intStack[this.stackPointer - 2]
                        % this.intStack[this.stackPointer - 1];
                this.stackPointer--;
                return 0;
            default:
                return index;
        }
    }


}
