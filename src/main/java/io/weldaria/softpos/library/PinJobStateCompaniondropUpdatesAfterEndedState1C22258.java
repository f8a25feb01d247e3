/*
 * Runs a tiny stack machine one opcode at a time, with float and double comparisons whose results
 * feed int arithmetic. Callers set the public *Input fields, call execute, and read intResult or
 * objectResult. All five typed arrays share one stackPointer, so a comparison writes its int
 * result at the same index as the float or double it compared. The constructor places two objects
 * in slots 14 and 15, and opcodes 2 and 5 push the one in slot 15. Opcode 3 sets a frame that
 * opcodes 4 and 7 read upward; it must precede them, since framePointer starts at -1.
 */
package io.weldaria.softpos.library;

/**
 * Small stack machine: each opcode passed to {@link #execute(int)} pushes, pops or
 * combines values on typed stacks that share one stack pointer.
 */
public class PinJobStateCompaniondropUpdatesAfterEndedState1C22258 {

    /**
     * Result fields keep their value until an opcode writes them again; execute never resets them.
     */
    public int intResult;

    public long longInput;

    public double doubleResult;

    public float floatInput;

    public float floatResult;

    public long longResult;

    public Object objectInput;

    public int intInput;

    public double doubleInput;

    public Object objectResult;

    /**
     * Capacity is 16 per array, and slot i is one stack position across all five arrays.
     */
    private final int[] intStack = new int[16];

    private final long[] longStack = new long[16];

    private final float[] floatStack = new float[16];

    private final double[] doubleStack = new double[16];

    private final Object[] objectStack = new Object[16];

    /**
     * Index of the next free slot; the top value sits at stackPointer - 1.
     */
    private int stackPointer;

    private int framePointer;

    public PinJobStateCompaniondropUpdatesAfterEndedState1C22258(Object object, Object object2) {
        this.objectStack[14] = object;
        this.objectStack[15] = object2;
        this.stackPointer = 0;
        this.framePointer = -1;
    }

    /** Runs one opcode; returns 0 when it is known, otherwise the opcode itself. */
    public int execute(int index) {
        // Cases that write intStack[stackPointer] before any increment use the slot just past the
        // top as scratch for a constant operand.
        switch (index) {
            case 1:
                this.objectStack[this.stackPointer] = this.objectInput;
                this.stackPointer++;
                return 0;
            case 2:
                this.objectStack[this.stackPointer] = this.objectStack[15];
                this.stackPointer++;
                return 0;
            case 3:
                // Example: with stackPointer 6 and intInput 3, both become 3, so slots 3 to 5 form
                // the frame read by opcodes 4 and 7.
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
                // Pushes two slots: the slot-15 object, then the int 1 above it.
                stack[top] = this.objectStack[15];
                this.stackPointer = top + 2;
                this.intStack[top + 1] = 1;
                return 0;
            }
            case 6:
                this.stackPointer++;
                this.intStack[this.stackPointer - 1] = 140;
                return 0;
            case 7:
                // Reads frame ints in the order they were pushed, one slot per call.
                this.intResult = this.intStack[this.framePointer];
                this.framePointer++;
                return 0;
            case 8:
                this.stackPointer++;
                this.intStack[this.stackPointer - 1] = this.intInput;
                return 0;
            case 9:
                this.stackPointer++;
                this.intStack[this.stackPointer - 1] = 0;
                return 0;
            case 10:
                // Adds 20 to the top in place through the scratch slot, then pushes 6; 4 becomes
                // 24, 6.
                this.intStack[this.stackPointer] = 20;
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 1]
                        + this.intStack[this.stackPointer];
                this.stackPointer++;
                this.intStack[this.stackPointer - 1] = 6;
                return 0;
            case 11:
                this.stackPointer--;
                // Arithmetic shift keeps the sign and uses only the low five bits of the count;
                // -16 >> 2 is -4.
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 1]
                        >> this.intStack[this.stackPointer];
                return 0;
            case 12:
                // Subtracts the top from the value below, then overwrites the top with 6 without
                // popping; 10, 3 becomes 7, 6.
                this.intStack[this.stackPointer - 2] = this.intStack[this.stackPointer - 2]
                        - this.intStack[this.stackPointer - 1];
                this.intStack[this.stackPointer - 1] = 6;
                return 0;
            case 13:
                this.stackPointer++;
                this.intStack[this.stackPointer - 1] = 24;
                return 0;
            case 14:
                // Three operands a, b, c reduce to a + (b >> c); 1, 64, 4 gives 1 + 4 = 5.
                this.stackPointer--;
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 1]
                        >> this.intStack[this.stackPointer];
                this.stackPointer--;
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 1]
                        + this.intStack[this.stackPointer];
                return 0;
            case 15:
                this.stackPointer++;
                this.intStack[this.stackPointer - 1] = 5;
                return 0;
            case 16:
                this.stackPointer++;
                this.intStack[this.stackPointer - 1] = 48;
                return 0;
            case 17:
                this.stackPointer--;
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 1]
                        - this.intStack[this.stackPointer];
                return 0;
            case 18:
                this.stackPointer++;
                this.objectStack[this.stackPointer - 1] = null;
                return 0;
            case 19:
                this.stackPointer++;
                this.intStack[this.stackPointer - 1] = 1;
                return 0;
            case 20:
                this.stackPointer++;
                this.intStack[this.stackPointer - 1] = 144;
                return 0;
            case 21:
                this.stackPointer++;
                this.floatStack[this.stackPointer - 1] = this.floatInput;
                return 0;
            case 22: {
                // Compares the float at the top with 0 and stores 1, 0 or -1 in the int slot at
                // the same index; NaN fails both tests and gives -1. That result is then popped
                // and added to the int below, so 10 with 2.5 becomes 11.
                this.floatStack[this.stackPointer] = 0.0f;
                float left = this.floatStack[this.stackPointer - 1];
                float right = this.floatStack[this.stackPointer];
                this.intStack[this.stackPointer - 1] = left > right ? 1 : left == right ? 0 : -1;
                this.stackPointer--;
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 1]
                        + this.intStack[this.stackPointer];
                return 0;
            }
            case 23:
                this.stackPointer++;
                this.intStack[this.stackPointer - 1] = 7;
                return 0;
            case 24:
                this.stackPointer++;
                this.intStack[this.stackPointer - 1] = 16;
                return 0;
            case 25:
                this.stackPointer++;
                this.intStack[this.stackPointer - 1] = 16;
                // Pushes 16, shifts the old top b by it, then adds the result to the value below;
                // 1, 196608 gives 1 + 3 = 4.
                this.intStack[this.stackPointer - 1 - 1] = this.intStack[this.stackPointer - 1 - 1]
                        >> this.intStack[this.stackPointer - 1];
                this.stackPointer--;
                this.intStack[this.stackPointer - 1 - 1] = this.intStack[this.stackPointer - 1 - 1]
                        + this.intStack[this.stackPointer - 1];
                this.stackPointer--;
                return 0;
            case 26:
                this.stackPointer++;
                this.intStack[this.stackPointer - 1] = 147;
                return 0;
            case 27:
                this.stackPointer++;
                this.intStack[this.stackPointer - 1] = 16;
                // Net effect shifts the top right by 16 in place.
                this.intStack[this.stackPointer - 1 - 1] = this.intStack[this.stackPointer - 1 - 1]
                        >> this.intStack[this.stackPointer - 1];
                this.stackPointer--;
                return 0;
            case 28:
                this.stackPointer--;
                // Pops b and replaces a with a + b.
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 1]
                        + this.intStack[this.stackPointer];
                return 0;
            case 29:
                this.stackPointer++;
                this.intStack[this.stackPointer - 1] = 8;
                return 0;
            case 30:
                this.stackPointer++;
                this.doubleStack[this.stackPointer - 1] = this.doubleInput;
                return 0;
            case 31:
                this.stackPointer++;
                this.doubleStack[this.stackPointer - 1] = 0.0d;
                return 0;
            case 32: {
                // Pops d2, compares the double d1 under it as 1, 0 or -1 (NaN gives -1), stores
                // that in d1's int slot, then subtracts it from the int below; 5, -1.0, 0.0 gives
                // 5 - (-1) = 6.
                this.stackPointer--;
                double left = this.doubleStack[this.stackPointer - 1];
                double right = this.doubleStack[this.stackPointer];
                this.intStack[this.stackPointer - 1] = left > right ? 1 : left == right ? 0 : -1;
                this.stackPointer--;
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 1]
                        - this.intStack[this.stackPointer];
                return 0;
            }
            case 33:
                this.stackPointer++;
                this.intStack[this.stackPointer - 1] = 2;
                return 0;
            case 34:
                // Reduces the top modulo 2 through the scratch slot, then drops that slot and
                // clears its object entry.
                this.intStack[this.stackPointer] = 2;
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 1]
                        % this.intStack[this.stackPointer];
                this.stackPointer--;
                this.objectStack[this.stackPointer] = null;
                return 0;
            case 35:
                // Reads the top object and clears its slot but leaves stackPointer where it was.
                this.objectResult = this.objectStack[this.stackPointer - 1];
                this.objectStack[this.stackPointer - 1] = null;
                return 0;
            case 36:
                return 0;
            case 37:
                // Adds 101 to the top in place; 20 becomes 121.
                this.intStack[this.stackPointer] = 101;
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 1]
                        + this.intStack[this.stackPointer];
                return 0;
            case 38:
                this.stackPointer++;
                // Duplicates the top int onto a new slot.
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 1 - 1];
                return 0;
            case 39:
                this.stackPointer++;
                this.intStack[this.stackPointer - 1] = 128;
                return 0;
            case 40:
                this.stackPointer--;
                // Java remainder takes the sign of the left operand, and a zero divisor throws
                // ArithmeticException.
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 1]
                        % this.intStack[this.stackPointer];
                return 0;
            case 41:
                this.stackPointer--;
                // Logical not of the popped int: 0 gives 1, anything else gives 0.
                this.intResult = this.intStack[this.stackPointer] == 0 ? 1 : 0;
                return 0;
            default:
                return index;
        }
    }


}
