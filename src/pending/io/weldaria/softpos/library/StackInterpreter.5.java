/*
 * Runs a tiny stack machine in which each call to execute applies one opcode to parallel typed
 * stacks that share a single top index. Callers set input and operandCount before the opcodes that
 * read them. Results come back through the public accumulator and condition fields. Object slot 4
 * doubles as a saved register, which opcodes 19, 31, 34, 39 and 40 read or write. Opcode 2 must
 * run before opcodes 3 or 12, because until then framePointer is -1.
 */
package io.weldaria.softpos.library;

/**
 * Small stack machine: each opcode passed to {@link #execute(int)} performs one step
 * on the int and object stacks. Unknown opcodes are returned unchanged.
 */
public class StackInterpreter {

    public long spareLong;
    public float spareFloat;
    public double spareDouble;
    public long spareLongValue;
    /**
     * Set by opcode 3, which takes the frame slot's object, and by opcode 7, which takes the top
     * object; both clear the slot they read.
     */
    public Object accumulator;
    /**
     * Holds the int taken by opcode 12, the popped int from opcode 27, or a 0/1 flag from opcodes
     * 14 and 18.
     */
    public int condition;
    public float spareFloatValue;
    /**
     * Read by opcode 2 as how many slots to drop and by opcode 9 as a value to push.
     */
    public int operandCount;
    public double spareDoubleValue;
    public Object input;
    /**
     * Each stack holds five slots, so any push past index 4 throws ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[5];
    private final long[] longStack = new long[5];
    private final float[] floatStack = new float[5];
    private final double[] doubleStack = new double[5];
    private final Object[] objectStack = new Object[5];
    /**
     * The next free slot, shared by every stack: a slot holds an int or an object depending on
     * which opcode wrote it.
     */
    private int stackTop;
    // Read position for arguments left on the stack (set by opcode 2)
    private int framePointer;
    public int execute(int machineState) {
        switch (machineState) {
            case 1:
                objectStack[stackTop++] = input;
                return 0;
            case 2:
                // Drops operandCount slots and points the frame at the first one, so opcodes 3 and
                // 12 read the dropped values upward from there.
                framePointer = stackTop -= operandCount;
                return 0;
            case 3:
                accumulator = objectStack[framePointer];
                objectStack[framePointer++] = null;
                return 0;
            case 4:
                intStack[stackTop++] = 2;
                return 0;
            case 5:
                intStack[stackTop++] = 2;
                // Takes the old top modulo the pushed 2, so a top of 7 becomes 1 and the depth is
                // unchanged.
                intStack[stackTop - 2] = intStack[stackTop - 2] % intStack[stackTop - 1];
                stackTop--;
                return 0;
            case 6:
                objectStack[--stackTop] = null;
                return 0;
            case 7:
                accumulator = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                return 0;
            case 8:
                return 0;
            case 9:
                intStack[stackTop++] = operandCount;
                return 0;
            case 10:
                intStack[stackTop++] = 19;
                return 0;
            case 11:
                // Adds the top two ints, copies the sum into both slots, then pushes 128: 3, 4
                // becomes 7, 7, 128.
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                intStack[stackTop - 1] = intStack[stackTop - 2];
                intStack[stackTop++] = 128;
                return 0;
            case 12:
                condition = intStack[framePointer++];
                return 0;
            case 13:
                intStack[stackTop - 2] = intStack[stackTop - 2] % intStack[stackTop - 1];
                stackTop--;
                return 0;
            case 14:
                // Pops an int and sets condition to 1 only when it was zero.
                condition = intStack[--stackTop] != 0 ? 0 : 1;
                return 0;
            case 15:
                intStack[stackTop++] = 93;
                // Adds 93 to the top int in place, for example 10 becomes 103.
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                stackTop--;
                return 0;
            case 16:
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 17:
                intStack[stackTop++] = 128;
                return 0;
            case 18:
                condition = intStack[--stackTop] == 0 ? 0 : 1;
                return 0;
            case 19:
                objectStack[stackTop++] = objectStack[4];
                return 0;
            case 20:
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                return 0;
            case 21:
                // Replaces the two top ints with their remainder, then pops and clears the object
                // slot beneath them.
                intStack[stackTop - 2] = intStack[stackTop - 2] % intStack[stackTop - 1];
                stackTop--;
                objectStack[--stackTop] = null;
                return 0;
            case 22:
                intStack[stackTop++] = 13;
                return 0;
            case 23:
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                stackTop--;
                return 0;
            case 24:
                intStack[stackTop++] = 31;
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                stackTop--;
                return 0;
            case 25:
                intStack[stackTop++] = 128;
                intStack[stackTop - 2] = intStack[stackTop - 2] % intStack[stackTop - 1];
                stackTop--;
                return 0;
            case 26:
                objectStack[stackTop++] = null;
                return 0;
            case 27:
                condition = intStack[--stackTop];
                return 0;
            case 28:
                intStack[stackTop++] = 24;
                return 0;
            case 29:
                intStack[stackTop++] = 2;
                return 0;
            case 30:
                // Nulls every object slot below the current top, then restarts the stack holding
                // only input.
                for (int i = stackTop - 1; i >= 0; i--)
                    objectStack[i] = null;
                stackTop = 1;
                objectStack[0] = input;
                return 0;
            case 31: {
                // Copies the top object into slot 4 through the free slot above the top, which it
                // clears again, so the depth does not change.
                objectStack[stackTop] = objectStack[stackTop - 1];
                Object duplicate = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[4] = duplicate;
                return 0;
            }
            case 32:
                intStack[stackTop++] = 0;
                return 0;
            case 33: {
                // Consumes three slots: the array at the lowest, the int index in the middle and
                // the value at the top. A target that is not an Object[] throws
                // ClassCastException.
                stackTop -= 3;
                Object target = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object[] array = (Object[]) target;
                int index = intStack[stackTop + 1];
                Object value = objectStack[stackTop + 2];
                objectStack[stackTop + 2] = null;
                array[index] = value;
                return 0;
            }
            case 34:
                objectStack[stackTop++] = objectStack[4];
                intStack[stackTop++] = 1;
                return 0;
            case 35:
                intStack[stackTop++] = 63;
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                stackTop--;
                return 0;
            case 36:
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop++] = 128;
                // Java's remainder keeps the dividend's sign: a top of 300 leaves 300 and 44, and
                // -5 leaves -5 and -5.
                intStack[stackTop - 2] = intStack[stackTop - 2] % intStack[stackTop - 1];
                stackTop--;
                return 0;
            case 37:
                intStack[stackTop++] = 7;
                return 0;
            case 38:
                objectStack[stackTop] = objectStack[stackTop - 1];
                stackTop++;
                return 0;
            case 39: {
                // Pops the top object into slot 4 and clears the slot it came from.
                Object top = objectStack[--stackTop];
                objectStack[stackTop] = null;
                objectStack[4] = top;
                return 0;
            }
            case 40: {
                stackTop -= 3;
                Object target = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object[] array = (Object[]) target;
                int index = intStack[stackTop + 1];
                Object value = objectStack[stackTop + 2];
                objectStack[stackTop + 2] = null;
                array[index] = value;
                // After the store, reuses the freed slots to push the slot 4 object and an int 0,
                // for a net depth change of minus one.
                objectStack[stackTop] = objectStack[4];
                intStack[stackTop + 1] = 0;
                stackTop += 2;
                return 0;
            }
            case 41:
                intStack[stackTop++] = 52;
                return 0;
            case 42:
                intStack[stackTop++] = 81;
                return 0;
            case 43:
                intStack[stackTop++] = 1;
                return 0;
            default:
                // Handled opcodes return 0; any other value comes back as passed, so 0 itself
                // cannot be told apart.
                return machineState;
        }

    }
    /**
     * Seeds slot 4 with obj; the -1 frame pointer makes opcodes 3 and 12 fail until opcode 2 has
     * run.
     */
    public StackInterpreter(Object obj) {
        objectStack[4] = obj;
        stackTop = 0;
        framePointer = -1;
    }
    /**
     * Leaves slot 4 null; the frame pointer starts at -1 just as in the other constructor.
     */
    public StackInterpreter() {
        stackTop = 0;
        framePointer = -1;
    }
}
