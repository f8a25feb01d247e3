/*
 * Executes single stack-machine instructions, chosen by opcode, against a fixed eight-slot operand
 * stack. The int, long, float, double and object arrays share one top index, so each slot's value
 * lives in whichever array the opcode uses. The constructors seed object slot 4 and, in the
 * four-argument form, object slots 5 and 7 and int slot 6; later opcodes copy these onto the
 * stack. Callers pass inputs through the public operand and objectField and read outputs from
 * result and popped. Opcode 2 opens an argument window that opcodes 3 and 13 then read upward, so
 * it must run before them.
 */
package io.weldaria.softpos.library;

/**
 * Small stack-based interpreter: each opcode passed to {@link #execute(int)}
 * manipulates the operand stacks and the public registers.
 */
public class getReaderConfig {

    public double doubleField;
    public Object popped;
    public long longField;

    public Object objectField;
    public double doubleField2;
    public float floatField2;
    public long longField2;
    public int operand;

    public float floatField;
    public int result;
    /**
     * Every array is indexed by the same stackTop. Pushing past index 7 throws
     * ArrayIndexOutOfBoundsException, and slots 4 to 7 also hold the constructor arguments.
     */
    private final int[] intStack = new int[8];
    private final long[] longStack = new long[8];
    private final float[] floatStack = new float[8];
    private final double[] doubleStack = new double[8];
    private final Object[] objectStack = new Object[8];
    /**
     * stackTop is the next free slot. readIndex is the cursor into the argument window opened by
     * opcode 2.
     */
    private int stackTop;
    private int readIndex;

    public getReaderConfig(Object primary, Object secondary, int number, Object tertiary) {
        this.objectStack[4] = primary;
        this.objectStack[5] = secondary;
        this.intStack[6] = number;
        this.objectStack[7] = tertiary;
        this.stackTop = 0;
        // The value -1 means no window is open, so opcodes 3 and 13 index out of bounds until
        // opcode 2 sets readIndex.
        this.readIndex = -1;
    }

    /**
     * This form leaves object slots 5 and 7 null and int slot 6 at 0, so opcodes 34 to 36 push
     * those defaults.
     */
    public getReaderConfig(Object primary) {
        this.objectStack[4] = primary;
        this.stackTop = 0;
        this.readIndex = -1;
    }

    /**
     * Returns 0 for every handled opcode and the opcode itself otherwise, so a nonzero return
     * marks an unknown opcode.
     */
    public int execute(int opcode) {
        int flag;
        switch (opcode) {
            case 1:
                this.objectStack[this.stackTop++] = this.objectStack[4];
                return 0;
            case 2:
                // Example: with stackTop 5 and operand 3, the top becomes 2 and readIndex 2, so
                // slots 2, 3 and 4 are read in order by opcodes 3 and 13.
                this.stackTop -= this.operand;
                this.readIndex = this.stackTop;
                return 0;
            case 3:
                this.popped = this.objectStack[this.readIndex];
                // The slot is cleared after reading, and readIndex advances past it.
                this.objectStack[this.readIndex++] = null;
                return 0;
            case 4:
                this.objectStack[this.stackTop++] = this.objectField;
                return 0;
            case 5:
                this.intStack[this.stackTop++] = 2;
                return 0;
            case 6:
                --this.stackTop;
                // Pops the divisor and leaves the remainder in the slot below. Java's % keeps the
                // dividend's sign (-7 % 2 is -1), and a zero divisor throws ArithmeticException.
                this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
                return 0;
            case 7:
                --this.stackTop;
                this.objectStack[this.stackTop] = null;
                return 0;
            case 8:
                // takes the top object without lowering the stack pointer
                this.popped = this.objectStack[this.stackTop - 1];
                this.objectStack[this.stackTop - 1] = null;
                return 0;
            case 9:
                return 0;
            case 10:
                this.intStack[this.stackTop++] = this.operand;
                return 0;
            case 11:
                // Pushes 89, folds it into the value below, then duplicates the sum: a stack of
                // [10] becomes [99, 99].
                this.intStack[this.stackTop++] = 89;
                --this.stackTop;
                this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
                return 0;
            case 12:
                // Net effect reduces the top in place modulo 128, for example 300 becomes 44.
                this.intStack[this.stackTop++] = 128;
                --this.stackTop;
                this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
                return 0;
            case 13:
                this.result = this.intStack[this.readIndex++];
                return 0;
            case 14:
                // Leaves the top's remainder mod 2: 0 or 1 for non-negative values, -1 for
                // negative odd ones.
                this.intStack[this.stackTop++] = 2;
                --this.stackTop;
                this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
                return 0;
            case 15:
                // Pops the top and sets result to 1 only when it was zero.
                --this.stackTop;
                if (this.intStack[this.stackTop] == 0) {
                    flag = 1;
                } else {
                    flag = 0;
                }

                this.result = flag;
                return 0;
            case 16:
                // Same add-then-duplicate pattern as opcode 11 with 63: [10] becomes [73, 73].
                this.intStack[this.stackTop++] = 63;
                --this.stackTop;
                this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
                return 0;
            case 17:
                this.intStack[this.stackTop++] = 128;
                return 0;
            case 18:
                this.intStack[this.stackTop++] = 101;
                --this.stackTop;
                this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
                return 0;
            case 19:
                // The inverse test of opcode 15: result is 1 for any nonzero popped value.
                --this.stackTop;
                if (this.intStack[this.stackTop] != 0) {
                    flag = 1;
                } else {
                    flag = 0;
                }

                this.result = flag;
                return 0;
            case 20:
                this.intStack[this.stackTop++] = 53;
                return 0;
            case 21:
                --this.stackTop;
                // Pops two ints and leaves their sum, which wraps on int overflow.
                this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
                return 0;
            case 22:
                // Duplicates the top and reduces the copy modulo 128: [300] becomes [300, 44].
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
                this.intStack[this.stackTop++] = 128;
                --this.stackTop;
                this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
                return 0;
            case 23:
                this.objectStack[this.stackTop++] = null;
                return 0;
            case 24: {
                // replaces the top int[] by its length
                Object array = this.objectStack[this.stackTop - 1];
                this.objectStack[this.stackTop - 1] = null;
                // The cast throws ClassCastException unless the slot holds an int[], and a null
                // slot throws NullPointerException. The length lands in the same slot index.
                this.intStack[this.stackTop - 1] = ((int[]) array).length;
                return 0;
            }
            case 25:
                // Pops the top int into result.
                this.result = this.intStack[--this.stackTop];
                return 0;
            case 26:
                this.intStack[this.stackTop++] = 1;
                return 0;
            case 27:
                this.intStack[this.stackTop++] = 0;
                return 0;
            case 28:
                while (true) {
                    // Nulls object slots from the top down to 0, leaving int slots untouched, then
                    // seeds slot 0 with objectField. From stackTop 3 it clears slots 2, 1 and 0
                    // and ends with stackTop 1.
                    --this.stackTop;
                    if (this.stackTop < 0) {
                        this.objectStack[0] = this.objectField;
                        this.stackTop = 1;
                        return 0;
                    }

                    this.objectStack[this.stackTop] = null;
                }
            case 29:
                this.intStack[this.stackTop++] = 83;
                --this.stackTop;
                this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
                return 0;
            case 30:
                // divides by zero, so this opcode throws ArithmeticException
                this.intStack[this.stackTop++] = 78;
                this.intStack[this.stackTop++] = 0;
                --this.stackTop;
                this.intStack[this.stackTop - 1] /= this.intStack[this.stackTop];
                return 0;
            case 31:
                this.intStack[this.stackTop++] = 39;
                --this.stackTop;
                this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
                return 0;
            case 32:
                this.intStack[this.stackTop++] = 59;
                return 0;
            case 33:
                this.intStack[this.stackTop++] = 58;
                return 0;
            case 34:
                this.objectStack[this.stackTop++] = this.objectStack[5];
                return 0;
            case 35:
                this.objectStack[this.stackTop++] = this.objectStack[7];
                return 0;
            case 36:
                // Occupies two slots: the int at the current top and the object in the next one.
                this.intStack[this.stackTop++] = this.intStack[6];
                this.objectStack[this.stackTop++] = this.objectStack[7];
                return 0;
            case 37:
                this.intStack[this.stackTop++] = 89;
                return 0;
            case 38:
                this.intStack[this.stackTop++] = 79;
                return 0;
            case 39:
                // Adds the top two ints, duplicates the sum, and pushes 128 ready for a following
                // modulo: [10, 5] becomes [15, 15, 128].
                --this.stackTop;
                this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
                this.intStack[this.stackTop++] = 128;
                return 0;
            case 40: {
                Object array = this.objectStack[this.stackTop - 1];
                this.objectStack[this.stackTop - 1] = null;
                this.intStack[this.stackTop - 1] = ((int[]) array).length;
                // The net effect pops the array. The computed length stays in the int slot just
                // above the new top until the next push overwrites it.
                this.stackTop--;
                this.objectStack[this.stackTop] = null;
                return 0;
            }
            case 41:
                this.intStack[this.stackTop++] = 2;
                this.intStack[this.stackTop++] = 2;
                --this.stackTop;
                // 2 % 2 is 0, so the net effect is a single push of 0.
                this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
                return 0;
            case 42:
                this.intStack[this.stackTop++] = 69;
                --this.stackTop;
                this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
                return 0;
            case 43:
                this.intStack[this.stackTop++] = 25;
                --this.stackTop;
                // Unlike opcode 11, this adds 25 to the top in place without duplicating: [10]
                // becomes [35].
                this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
                return 0;
            case 44:
                this.intStack[this.stackTop++] = 29;
                --this.stackTop;
                this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
                return 0;
            case 45:
                this.intStack[this.stackTop++] = 55;
                --this.stackTop;
                this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
                return 0;
            case 46:
                // Duplicates the top and pushes 128: [x] becomes [x, x, 128].
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
                this.intStack[this.stackTop++] = 128;
                return 0;
            default:
                // An unhandled opcode, including 0, is returned unchanged, so opcode 0 also yields
                // 0.
                return opcode;
        }
    }
}
