/*
 * Runs one numbered stack operation per execute call over five parallel typed stacks of twelve
 * slots that share a single stack pointer. Callers set the scratch fields and currentObject before
 * a call and read results from the register fields after it. Operation 3 sets a frame pointer
 * where popped values begin, and operations 4 and 6 then read values forward from there in push
 * order. The constructor's two arguments sit in fixed object slots 10 and 11, and operation 2
 * pushes the second of them.
 */
package io.weldaria.softpos.library;

public class StackMachine {
    /**
     * Every stack is indexed by the same stackPointer, so pushing an int leaves that slot of the
     * object stack unchanged. Depth must stay below 12 or a push throws
     * ArrayIndexOutOfBoundsException, and object pushes that reach slot 10 or 11 overwrite the
     * constructor arguments.
     */
    private final int[] intStack    = new int[12];
    private final long[] longStack  = new long[12];
    private final float[] floatStack  = new float[12];
    private final double[] doubleStack = new double[12];
    private final Object[] objectStack = new Object[12];
    /**
     * Index of the next free slot, shared by all five stacks.
     */
    private int stackPointer;

    /**
     * Starts at -1, so operation 4 or 6 before any operation 3 reads index -1 and throws.
     */
    private int framePointer;

    /**
     * Result fields written by operations 4, 6, 21, 24 and 28.
     */
    public int intRegister;
    public long longRegister;
    public float floatRegister;
    public double doubleRegister;
    public Object objectRegister;

    // Inputs read by execute()
    public int scratchInt;
    public long longScratch;
    public float floatScratch;
    public double doubleScratch;
    public Object currentObject;

    /**
     * Returns 0 for every handled code; any other code comes back unchanged with no state touched,
     * so execute(99) returns 99, while execute(0) also returns 0 through the default branch.
     */
    public int execute(int operation) {
        switch (operation) {
            case 1: // push current object
            {
                objectStack[stackPointer++] = currentObject;
                return 0;
            }
            case 2: // push second constructor argument
            {
                objectStack[stackPointer++] = objectStack[11];
                return 0;
            }
            case 3: // drop scratchInt slots and start reading from there
            {
                // Sets both pointers to the new top. With stackPointer 5 and scratchInt 2 both
                // become 3, so the next read starts at slot 3, the older of the two dropped
                // values.
                framePointer = stackPointer -= scratchInt;
                return 0;
            }
            case 4: // read next object from frame
            {
                var index = framePointer++;
                var param0 = objectStack[index];
                // Clears the slot after reading so the stack keeps no reference to the object.
                objectStack[index] = null;
                objectRegister = param0;
                return 0;
            }
            case 5:
            {
                // Leaves 0 on top with 2 beneath it.
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 0;
                return 0;
            }
            case 6: // read next int from frame
            {
                intRegister = intStack[framePointer++];
                return 0;
            }
            case 7:
            {
                intStack[stackPointer++] = scratchInt;
                return 0;
            }
            case 8:
            {
                intStack[stackPointer++] = 0;
                return 0;
            }
            case 9: // IADD
            {
                --stackPointer;
                var param0 = intStack[stackPointer];
                --stackPointer;
                var param1 = intStack[stackPointer];
                // Pops the right operand first, so a stack ending 7, 3 ends with 10; overflow
                // wraps as Java int addition does.
                intStack[stackPointer] = param1 + param0;
                ++stackPointer;
                return 0;
            }
            case 10: // DUP
            {
                {
                    // Only the object stack is copied; the int slot at the new index keeps
                    // whatever it held.
                    var param0 = objectStack[stackPointer - 1];
                    objectStack[stackPointer] = param0;
                    ++stackPointer;
                }
                return 0;
            }
            case 11:
            {
                intStack[stackPointer++] = 11;
                return 0;
            }
            case 12:
            {
                intStack[stackPointer++] = 48;
                intStack[stackPointer++] = 0;
                intStack[stackPointer++] = 0;
                return 0;
            }
            case 13:
            {
                intStack[stackPointer++] = 4;
                return 0;
            }
            case 14:
            {
                intStack[stackPointer++] = 16;
                return 0;
            }
            case 15: // ISHR
            {
                --stackPointer;
                var param0 = intStack[stackPointer];
                --stackPointer;
                var param1 = intStack[stackPointer];
                // Arithmetic shift that keeps the sign, and Java uses only the low five bits of
                // the count, so a count of 33 shifts by 1.
                intStack[stackPointer] = param1 >> param0;
                ++stackPointer;
                return 0;
            }
            case 16: // ISUB
            {
                --stackPointer;
                var param0 = intStack[stackPointer];
                --stackPointer;
                var param1 = intStack[stackPointer];
                intStack[stackPointer] = param1 - param0;
                ++stackPointer;
                return 0;
            }
            case 17:
            {
                intStack[stackPointer++] = 2;
                return 0;
            }
            case 18: // top % 2
            {
                intStack[stackPointer++] = 2;
                --stackPointer;
                var param0 = intStack[stackPointer];
                --stackPointer;
                var param1 = intStack[stackPointer];
                // Java's remainder takes the dividend's sign, so -3 gives -1 rather than 1.
                intStack[stackPointer] = param1 % param0;
                ++stackPointer;
                return 0;
            }
            case 19: // POP
            {
                objectStack[--stackPointer] = null;
                return 0;
            }
            case 20: // NO-OP
            {
                return 0;
            }
            case 21: // take top object, stack pointer unchanged
            {
                var param0 = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                objectRegister = param0;
                return 0;
            }
            case 22: // top + 93, then duplicate
            {
                intStack[stackPointer++] = 93;
                --stackPointer;
                var param0 = intStack[stackPointer];
                --stackPointer;
                var param1 = intStack[stackPointer];
                intStack[stackPointer] = param1 + param0;
                ++stackPointer;
                // Copies the sum onto a new slot, so a top of 7 becomes 100, 100.
                intStack[stackPointer] = intStack[stackPointer - 1];
                ++stackPointer;
                return 0;
            }
            case 23: // top % 128
            {
                intStack[stackPointer++] = 128;
                --stackPointer;
                var param0 = intStack[stackPointer];
                --stackPointer;
                var param1 = intStack[stackPointer];
                // 200 gives 72, while -1 stays -1 because the sign follows the dividend.
                intStack[stackPointer] = param1 % param0;
                ++stackPointer;
                return 0;
            }
            case 24: // IFEQ
            {
                --stackPointer;
                var param0 = intStack[stackPointer];
                // Pushes nothing back; the popped value only decides whether intRegister is 1 or
                // 0.
                intRegister = ( (param0 == 0)) ? 1 : 0;
                return 0;
            }
            case 25: // IREM
            {
                --stackPointer;
                var param0 = intStack[stackPointer];
                --stackPointer;
                var param1 = intStack[stackPointer];
                // A zero divisor throws ArithmeticException.
                intStack[stackPointer] = param1 % param0;
                ++stackPointer;
                return 0;
            }
            case 26: // ACONST_NULL
            {
                objectStack[stackPointer++] = null;
                return 0;
            }
            case 27: // ARRAYLENGTH
            {
                var param0 = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                // Throws ClassCastException unless the object is an int[] and NullPointerException
                // if it is null; the length replaces it in the same slot, now on the int stack.
                intStack[stackPointer - 1] = ((int[]) param0).length;
                return 0;
            }
            case 28: // pop int into intRegister
            {
                intRegister = intStack[--stackPointer];
                return 0;
            }
            case 29:
            {
                intStack[stackPointer++] = 30;
                return 0;
            }
            case 30:
            {
                intStack[stackPointer++] = 76;
                return 0;
            }
            case 31: // RETURN
            {
                // Clears every object slot below the current depth; slots 10 and 11 survive only
                // when the depth is 10 or less, and the int stack is left as it was.
                for (var i = stackPointer - 1; i >=0;  --i) {
                    objectStack[i] = null;
                }
                // Leaves exactly one entry, currentObject, at slot 0.
                stackPointer = 1;
                objectStack[0] = currentObject;
                return 0;
            }
            default:
                return operation;
        }
    }
    public StackMachine(Object context, Object params) {

        // Fixed slots above the working area, beyond the reach of pushes while depth stays under
        // 10.
        objectStack[10] = context;
        objectStack[11] = params;
        stackPointer = 0;
        // Means no frame has been set yet.
        framePointer = -1;
    }
}
