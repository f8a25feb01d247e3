/*
 * Runs one opcode per call against five parallel operand stacks (int, long, float, double, Object)
 * that all share the single index stackTop, so a push on one stack also reserves that depth on the
 * others. Callers load operands into the public intOperand and objectOperand fields before a call
 * and read answers back from intResult or objectResult afterwards. Object slots 5 and 6 hold the
 * two constructor objects; some opcodes read or replace them directly. framePointer starts at -1
 * and only becomes a valid index after opcode 1 sets it.
 */
package io.weldaria.softpos.trustsdk.common.dispatch;

/**
 * Small stack machine: each opcode passed to {@link #execute(int)} works on the operand stacks
 * and the public registers.
 */
public class StackInterpreter {
    /**
     * Input read by opcode 9 (push) and opcode 1 (number of entries to drop).
     */
    public int intOperand;
    public float floatValue;
    /**
     * Input read by opcode 3 (push) and opcode 29 (new sole stack entry).
     */
    public Object objectOperand;

    public double doubleValue;

    public long longValue;

    public float floatResult;
    /**
     * Output of opcodes 14, 16, 20, 26, 40, 44 and 52; each of those calls overwrites the previous
     * value.
     */
    public int intResult;

    public long longResult;

    public double doubleResult;
    /**
     * Seven slots per stack with no bounds check, so a stackTop outside 0..6 throws
     * ArrayIndexOutOfBoundsException on the next access.
     */
    private final int[] intStack = new int[7];
    private final long[] longStack = new long[7];
    private final float[] floatStack = new float[7];
    private final double[] doubleStack = new double[7];
    private final Object[] objectStack = new Object[7];
    /**
     * Index of the next free slot, shared by every stack, so an int and an object pushed in turn
     * sit at different depths.
     */
    private int stackTop;
    /**
     * Clears every object slot below stackTop, including 5 and 6 if the stack reached them. It
     * then restarts the object stack with objectOperand alone. Int slots keep their old values.
     */
    private int framePointer;
    /**
     * Set by opcodes 2 and 8, which read an object out and clear its slot; the opcode's return
     * value is a separate local of the same name.
     */
    public Object objectResult;

    /** Runs one opcode; returns 0 when it was handled, otherwise the opcode itself. */
    public int execute(int opcode) {
        // Status code that execute returns; it shadows the field of the same name, so results go
        // through this.objectResult.
        int objectResult = 0;
        switch (opcode) {
            case 1: {
                // Drops intOperand entries and makes the new top the frame base, so the arguments
                // are read upward from framePointer by opcodes 2 and 14.
                this.framePointer = this.stackTop -= intOperand;
                objectResult = 0;
                break;
            }
            case 2: {
                // Reads the argument at framePointer, clears that slot and advances framePointer;
                // before opcode 1 runs, framePointer is -1 and this throws.
                this.objectResult = this.objectStack[this.framePointer++];
                this.objectStack[this.framePointer - 1] = null;
                // Copies the top int into intResult without popping it.
                objectResult = 0;
                break;
            }
            case 3: {
                // Pushes objectOperand; the int slot at the same depth keeps whatever it held.
                this.objectStack[this.stackTop++] = objectOperand;
                objectResult = 0;
                break;
            }
            // Compares by reference, not equals(). intResult is 1 only when both popped objects
            // are the same instance.
            case 4: {
                // Pushes the constructor's first object from slot 5 without removing it from slot
                // 5.
                this.objectStack[this.stackTop++] = this.objectStack[5];
                objectResult = 0;
                break;
            }
            case 5: {
                // Pushes 2 and 2 again, then folds them with remainder: 2 % 2 = 0, leaving a
                // single pushed 0 and a stale 2 one slot above the top.
                int[] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints[top] = 2;
                this.stackTop = top + 2;
                ints[this.stackTop - 1] = 2;
                this.stackTop = top + 1;
                ints[top] %= ints[top + 1];
                objectResult = 0;
                break;
            }
            case 6: {
                // Pops one object and clears its slot.
                this.objectStack[--this.stackTop] = null;
                objectResult = 0;
                break;
            }
            case 7: {
                objectResult = 0;
                break;
            }
            case 8: {
                // Reads and clears the top object but leaves stackTop unchanged, so that depth
                // still counts as occupied.
                this.objectResult = objectStack[this.stackTop - 1];
                this.objectStack[this.stackTop - 1] = null;
                break;
            }
            case 9: {
                // Pushes the caller-supplied intOperand.
                this.intStack[this.stackTop++] = this.intOperand;
                objectResult = 0;
                break;
            }
            case 10: {
                this.intStack[this.stackTop++] = 9;
                objectResult = 0;
                break;
            }
            case 11: {
                // Pops b and adds it into a below it; for 3, 4 the stack ends with 7.
                int[] ints = this.intStack;
                int top = this.stackTop--;
                ints[top - 2] += ints[top - 1];
                objectResult = 0;
                break;
            }
            case 12: {
                // Duplicates the top int.
                int[] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints[top] = ints[top - 1];
                objectResult = 0;
                break;
            }
            case 13: {
                this.intStack[this.stackTop++] = 128;
                objectResult = 0;
                break;
            }
            case 14: {
                // Reads the next int argument upward from framePointer and advances it; unlike
                // opcode 2 it does not clear the slot.
                this.intResult = this.intStack[this.framePointer++];
                objectResult = 0;
                break;
            }
            case 15: {
                // Pops b and replaces a with a % b using Java's remainder, which keeps a's sign:
                // -7, 3 gives -1; b of 0 throws ArithmeticException.
                int[] ints = this.intStack;
                int top = this.stackTop--;
                ints[top - 2] %= ints[top - 1];
                objectResult = 0;
                break;
            }
            case 16: {
                // Pops an int and stores its logical negation: 0 gives 1, any other value gives 0.
                this.intResult = this.intStack[--this.stackTop] != 0 ? 0 : 1;
                objectResult = 0;
                break;
            }
            case 17: {
                // Applies top % 2 in place with the stack depth unchanged; 7 becomes 1, -7 becomes
                // -1.
                int[] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints[top] = 2;
                this.stackTop = top;
                ints[top - 1] %= ints[top];
                objectResult = 0;
                break;
            }
            case 18: {
                // Adds 61 to the top int in place; 2 becomes 63.
                int[] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints[top] = 61;
                this.stackTop = top;
                ints[top - 1] += ints[top];
                objectResult = 0;
                break;
            }
            case 19: {
                this.intStack[this.stackTop++] = 2;
                objectResult = 0;
                break;
            }
            case 20: {
                // Pops an int and stores 1 for any nonzero value, 0 for zero.
                this.intResult = this.intStack[--this.stackTop] == 0 ? 0 : 1;
                objectResult = 0;
                break;
            }
            case 21: {
                // Pushes two 2s, raising stackTop by two.
                int[] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints[top] = 2;
                this.stackTop = top + 2;
                ints[this.stackTop - 1] = 2;
                objectResult = 0;
                break;
            }
            case 22: {
                // Adds 113 to the top int, then duplicates it, so 1 becomes two copies of 114 and
                // stackTop grows by one.
                int[] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints[top] = 113;
                ints[top - 1] += ints[top];
                this.stackTop = top + 1;
                ints[top] = ints[top - 1];
                objectResult = 0;
                break;
            }
            case 23: {
                // Same add-then-duplicate pattern as opcode 22 with 27; 5 becomes 32, 32.
                int[] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints[top] = 27;
                ints[top - 1] += ints[top];
                this.stackTop = top + 1;
                ints[top] = ints[top - 1];
                objectResult = 0;
                break;
            }
            case 24: {
                // Reduces the top int modulo 128 in place; 300 becomes 44, and negative values
                // stay negative.
                int[] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints[top] = 128;
                this.stackTop = top;
                ints[top - 1] %= ints[top];
                objectResult = 0;
                break;
            }
            case 25: {
                // Pushes null, reserving one depth on every stack.
                this.objectStack[this.stackTop++] = null;
                objectResult = 0;
                break;
            }
            case 26: {
                // Pops the top int into intResult.
                this.intResult = this.intStack[--this.stackTop];
                objectResult = 0;
                break;
            }
            case 27: {
                this.intStack[this.stackTop++] = 55;
                objectResult = 0;
                break;
            }
            case 28: {
                this.intStack[this.stackTop++] = 5;
                objectResult = 0;
                break;
            }
            case 29: {
                // Walks from stackTop - 1 down to 0 nulling object slots, so any of slots 5 and 6
                // below stackTop are lost too; slots at or above stackTop are untouched. When
                // stackTop is 0 the loop body never runs.
                int index = this.stackTop - 1;
                while (index >= 0) {
                    this.objectStack[index] = null;
                    --index;
                }
                this.stackTop = 1;
                this.objectStack[0] = objectOperand;
                objectResult = 0;
                break;
            }
            case 30: {
                // Pops a modulo of the top two ints, then pops and clears one object below them,
                // so stackTop falls by two in total.
                int[] ints = this.intStack;
                int top = this.stackTop--;
                ints[top - 2] %= ints[top - 1];
                this.objectStack[--this.stackTop] = null;
                objectResult = 0;
                break;
            }
            case 31: {
                // Adds 65 to the top int in place.
                int[] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints[top] = 65;
                this.stackTop = top;
                ints[top - 1] += ints[top];
                objectResult = 0;
                break;
            }
            case 32: {
                // Duplicates the top int and pushes 128 above it, ready for a following modulo
                // such as opcode 15: 300 yields 300, 300, 128.
                int[] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints[top] = ints[top - 1];
                this.stackTop = top + 2;
                ints[top + 1] = 128;
                objectResult = 0;
                break;
            }
            case 33: {
                // Converts the top object into its int[] length at the same depth; a non-int[]
                // value throws ClassCastException and null throws NullPointerException.
                int[] ints = this.intStack;
                int top = this.stackTop;
                Object value = this.objectStack[top - 1];
                this.objectStack[top - 1] = null;
                ints[top - 1] = ((int[]) value).length;
                objectResult = 0;
                break;
            }
            case 34: {
                this.intStack[this.stackTop++] = 0;
                objectResult = 0;
                break;
            }
            case 35: {
                this.intStack[this.stackTop++] = 1;
                objectResult = 0;
                break;
            }
            case 36: {
                this.intStack[this.stackTop++] = 41;
                objectResult = 0;
                break;
            }
            case 37: {
                // Adds 99 to the top int, then duplicates it.
                int[] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints[top] = 99;
                ints[top - 1] += ints[top];
                this.stackTop = top + 1;
                ints[top] = ints[top - 1];
                objectResult = 0;
                break;
            }
            case 38: {
                this.intStack[this.stackTop++] = 46;
                objectResult = 0;
                break;
            }
            case 39: {
                this.intStack[this.stackTop++] = 19;
                objectResult = 0;
                break;
            }
            case 40: {
                // Pops an object and stores 1 when it is null, 0 otherwise.
                Object value = this.objectStack[--this.stackTop];
                this.objectStack[this.stackTop] = null;
                this.intResult = value != null ? 0 : 1;
                objectResult = 0;
                break;
            }
            case 41: {
                this.intStack[this.stackTop++] = 31;
                objectResult = 0;
                break;
            }
            case 42: {
                int[] ints = this.intStack;
                // Pops b and multiplies it into a; int overflow wraps silently.
                int top = this.stackTop--;
                ints[top - 2] *= ints[top - 1];
                objectResult = 0;
                break;
            }
            case 43: {
                // Adds the top two ints, multiplies the sum by 31 and leaves one result: 3, 4
                // becomes (3 + 4) * 31 = 217; the scratch 31 stays above the new top.
                int[] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top - 1;
                ints[top - 2] += ints[this.stackTop];
                this.stackTop = top;
                ints[top - 1] = 31;
                ints[top - 2] *= ints[--this.stackTop];
                objectResult = 0;
                break;
            }
            case 44: {
                // Reads the top int into intResult without popping it.
                this.intResult = this.intStack[this.stackTop - 1];
                objectResult = 0;
                break;
            }
            case 45: {
                this.intStack[this.stackTop++] = 57;
                objectResult = 0;
                break;
            }
            case 46: {
                this.intStack[this.stackTop++] = 21;
                objectResult = 0;
                break;
            }
            case 47: {
                this.intStack[this.stackTop++] = 25;
                objectResult = 0;
                break;
            }
            case 48: {
                this.intStack[this.stackTop++] = 62;
                objectResult = 0;
                break;
            }
            case 49: {
                this.intStack[this.stackTop++] = 24;
                objectResult = 0;
                break;
            }
            case 50: {
                this.intStack[this.stackTop++] = 78;
                objectResult = 0;
                break;
            }
            case 51: {
                this.intStack[this.stackTop++] = 52;
                objectResult = 0;
                break;
            }
            case 52: {
                // Pops two objects and compares them with != rather than equals(), so two equal
                // but distinct strings give 0.
                Object first = this.objectStack[--this.stackTop];
                this.objectStack[this.stackTop] = null;
                Object second = this.objectStack[--this.stackTop];
                this.objectStack[this.stackTop] = null;
                this.intResult = first != second ? 0 : 1;
                objectResult = 0;
                break;
            }
            case 53: {
                // Pushes the second constructor object held in slot 6.
                this.objectStack[this.stackTop++] = this.objectStack[6];
                objectResult = 0;
                break;
            }
            case 54: {
                // Moves the top object into slot 6 and puts slot 5's object at that depth instead;
                // stackTop ends where it began.
                int index = --this.stackTop;
                Object[] objects = this.objectStack;
                Object value = objects[index];
                objects[index] = null;
                this.objectStack[6] = value;
                this.stackTop = index + 1;
                this.objectStack[index] = this.objectStack[5];
                objectResult = 0;
                break;
            }
            case 55: {
                // Replaces a, b with a + b twice and pushes 128: 3, 4 becomes 7, 7, 128, which
                // sets up a modulo of one copy.
                int[] ints = this.intStack;
                int top = this.stackTop--;
                ints[top - 2] += ints[top - 1];
                ints[top - 1] = ints[top - 2];
                this.stackTop = top + 1;
                ints[top] = 128;
                objectResult = 0;
                break;
            }
            case 56: {
                // Adds 5 to the top int in place.
                int[] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints[top] = 5;
                this.stackTop = top;
                ints[top - 1] += ints[top];
                objectResult = 0;
                break;
            }
            case 57: {
                this.intStack[this.stackTop++] = 115;
                objectResult = 0;
                break;
            }
            case 58: {
                this.intStack[this.stackTop++] = 103;
                objectResult = 0;
                break;
            }
            case 59: {
                // Replaces a, b with two copies of a + b at the same depth: 3, 4 becomes 7, 7.
                int[] ints = this.intStack;
                int top = this.stackTop--;
                ints[top - 2] += ints[top - 1];
                this.stackTop = top;
                ints[top - 1] = ints[top - 2];
                objectResult = 0;
                break;
            }
            case 60: {
                this.intStack[this.stackTop++] = 92;
                objectResult = 0;
                break;
            }
            case 61: {
                this.intStack[this.stackTop++] = 17;
                objectResult = 0;
                break;
            }
            case 62: {
                this.intStack[this.stackTop++] = 63;
                objectResult = 0;
                break;
            }
            default: {
                // An unknown opcode changes no state and its value is returned, so any nonzero
                // return marks an opcode this method does not handle.
                objectResult = opcode;
            }
        }
        return objectResult;
    }


    /**
     * Stores the two objects in fixed slots 5 and 6, where opcodes 4, 53 and 54 reach them
     * regardless of stackTop.
     */
    public StackInterpreter(Object inputObject, Object constantObject) {
        this.objectStack[5] = inputObject;
        this.objectStack[6] = constantObject;


        this.stackTop = 0;
        // A framePointer of -1 makes opcodes 2 and 14 fail until opcode 1 has set a frame.
        this.framePointer = -1;
    }

    /**
     * Only slot 5 is filled here; slot 6 stays null, so opcode 53 pushes null.
     */
    public StackInterpreter(Object inputObject) {
        this.objectStack[5] = inputObject;


        this.stackTop = 0;
        this.framePointer = -1;
    }
}
