/*
 * Runs one integer opcode per execute() call against two eight-slot arrays, an int stack and an
 * object stack, which share the single stackTop index, so a push on either array raises the top
 * for both. Callers set intOperand or inputObject before a call and read compareResult or
 * objectAccumulator afterwards. Opcode 2 sets framePointer, which opcodes 3 and 10 then walk
 * upward. A constructor seeds object slots 5 and 6, or 5 to 7, which several opcodes copy onto the
 * stack, and opcodes 5 and 24 overwrite slot 7.
 */
package io.weldaria.softpos.library;

// Small stack machine: execute() runs one opcode against the int and object stacks
// and returns 0, or the opcode itself when it is not known.
public class accessrequestJWT {

    public long longRegisterA;
    public long longRegisterB;
    public double doubleRegisterA;
    public int intOperand;                     // Operand for integer push / pop instructions
    public double doubleRegisterB;
    public int compareResult;                  // Result of compare and pop instructions
    public float floatRegisterA;
    public float floatRegisterB;
    public Object objectAccumulator;            // Object taken off the stack
    public Object inputObject;                  // Object pushed onto the stack
    private final int[] intStack = new int[8];                 // Primitive integer stack
    private final Object[] objectStack = new Object[8];              // Object stack; slots 5 to 7 hold the constructor arguments
    /**
     * This one index serves both intStack and objectStack, so pushes that reach slots 5 to 7
     * overwrite the constructor arguments, and a push beyond slot 7 throws
     * ArrayIndexOutOfBoundsException.
     */
    private int stackTop;                                  // Stack top pointer
    private int framePointer;                                  // Read pointer set by opcode 2
    private final long[] longStack = new long[8];
    private final float[] floatStack = new float[8];
    private final double[] doubleStack = new double[8];

    /**
     * Opcodes 33 and 34 break out of the switch and reach the final return 0, and every other
     * listed opcode returns 0 directly; any other value, including 0 itself, comes back unchanged
     * through default.
     */
    public int execute(int operation) {
        switch (operation) {
            case 1:
                objectStack[stackTop++] = this.inputObject;
                return 0;
            case 2:
                // Drop intOperand entries and read from the new top onwards
                framePointer = stackTop -= intOperand;
                return 0;
            case 3:
                objectAccumulator = objectStack[framePointer];
                // Clearing the slot after copying it hands the object over to objectAccumulator,
                // and the increment moves the read pointer to the next slot.
                objectStack[framePointer++] = null;
                return 0;
            case 4:
                this.intStack[stackTop++] = intOperand;
                return 0;
            case 5:
                {
                    // Move the top object to slot 7 and replace it with slot 5
                    Object value = objectStack[stackTop - 1];
                    objectStack[stackTop - 1] = null;
                    objectStack[7] = value;
                    // stackTop does not change, so the object from slot 5 takes the old top's
                    // place.
                    objectStack[stackTop - 1] = objectStack[5];
                    return 0;
                }
            case 6:
                // The pre-decrement pops first, so this reads the former top int.
                compareResult = this.intStack[--stackTop];
                return 0;
            case 7:
                objectStack[stackTop++] = objectStack[6];
                return 0;
            case 8:
                objectStack[stackTop++] = objectStack[5];
                return 0;
            case 9:
                this.intStack[stackTop++] = 1;
                return 0;
            case 10:
                compareResult = this.intStack[framePointer++];
                return 0;
            case 11:
                objectStack[stackTop++] = objectStack[7];
                return 0;
            case 12:
                {
                    // Pop two objects and compare them by reference
                    stackTop -= 2;
                    Object left = objectStack[stackTop];
                    objectStack[stackTop] = null;
                    Object right = objectStack[stackTop + 1];
                    objectStack[stackTop + 1] = null;
                    // The result is 1 when both references are the same object, or both are null,
                    // and 0 otherwise.
                    compareResult = left != right ? 0 : 1;
                    return 0;
                }
            case 13:
                objectAccumulator = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                return 0;
            case 14:
                this.intStack[stackTop++] = 2;
                this.intStack[stackTop++] = 2;
                return 0;
            case 15:
                // The left index is taken before the pop on the right, so with ints 7 and 2 on
                // top, slot stackTop-2 becomes 1. The next line then lowers the top again and
                // clears that object slot.
                this.intStack[stackTop - 2] %= this.intStack[--stackTop];
                objectStack[--stackTop] = null;
                return 0;
            case 16:
                this.intStack[stackTop++] = 2;
                return 0;
            case 17:
                // The constant 2 is written just above the top as scratch, and stackTop is not
                // moved, so only the top int changes; for example, 9 becomes 1.
                this.intStack[stackTop] = 2;
                this.intStack[stackTop - 1] %= this.intStack[stackTop];
                return 0;
            case 18:
                objectStack[--stackTop] = null;
                return 0;
            case 19:
                this.intStack[stackTop++] = 99;
                return 0;
            case 20:
                // This pops the top and adds it to the int beneath, so 3 and 4 leave 7.
                this.intStack[stackTop - 2] += this.intStack[--stackTop];
                return 0;
            case 21:
                // Duplicate the top int
                this.intStack[stackTop] = this.intStack[stackTop++ - 1];
                return 0;
            case 22:
                // This is the same scratch-slot pattern with 128, so 300 becomes 44.
                this.intStack[stackTop] = 128;
                this.intStack[stackTop - 1] %= this.intStack[stackTop];
                return 0;
            case 23:
                // The popped value gives 1 when it is zero; opcode 36 uses the opposite sense.
                compareResult = this.intStack[--stackTop] != 0 ? 0 : 1;
                return 0;
            case 24:
                {
                    // Pop the top object into slot 7
                    Object value = objectStack[--stackTop];
                    objectStack[stackTop] = null;
                    objectStack[7] = value;
                    return 0;
                }
            case 25:
                this.intStack[stackTop++] = 9;
                return 0;
            case 26:
                this.intStack[stackTop++] = 0;
                return 0;
            case 27:
                // This is integer division that truncates toward zero, so 7 and 2 leave 3; a zero
                // divisor throws ArithmeticException.
                this.intStack[stackTop - 2] /= this.intStack[--stackTop];
                return 0;
            case 28:
                // Adds 87 through the scratch slot and then duplicates the sum, so 10 becomes 97
                // and 97.
                this.intStack[stackTop] = 87;
                this.intStack[stackTop - 1] += this.intStack[stackTop];
                this.intStack[stackTop] = this.intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 29:
                this.intStack[stackTop - 2] %= this.intStack[--stackTop];
                return 0;
            case 30:
                this.intStack[stackTop++] = 0;
                return 0;
            case 31:
                // Clear the object stack and push the input object
                for (int i = stackTop - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                stackTop = 1;
                objectStack[0] = this.inputObject;
                return 0;
            case 32:
                this.intStack[stackTop] = 2;
                this.intStack[stackTop - 1] %= this.intStack[stackTop];
                objectStack[--stackTop] = null;
                return 0;
            case 33:
                break;
            case 34:
                // Adds 65 to the top int in place, so 1 becomes 66; stackTop is left unchanged.
                this.intStack[stackTop] = 65;
                this.intStack[stackTop - 1] += this.intStack[stackTop];
                break;
            case 35:
                // Duplicates the top and then pushes 128, so x becomes x, x, 128.
                this.intStack[stackTop] = this.intStack[stackTop - 1];
                stackTop++;
                this.intStack[stackTop++] = 128;
                return 0;
            case 36:
                compareResult = this.intStack[--stackTop] == 0 ? 0 : 1;
                return 0;
            case 37:
                {
                    objectStack[stackTop] = null;
                    Object array = objectStack[stackTop];
                    objectStack[stackTop] = null;
                    intStack[stackTop++] = ((int[]) array).length;
                    return 0;
                }
            case 38:
                // Together these steps push 2 and 2, step back one slot, and reduce 2 modulo 2.
                // The net effect is one new int 0 on the stack, with a 2 left above the top.
                this.intStack[stackTop++] = 2;
                this.intStack[stackTop++] = 2;
                stackTop--;
                this.intStack[stackTop - 1] %= this.intStack[stackTop];
                return 0;
            case 39:
                this.intStack[stackTop++] = 25;
                return 0;
            case 40:
                // Puts the sum of the top two ints into both slots and then pushes 128, so 3 and 4
                // become 7, 7, 128.
                this.intStack[stackTop - 2] += this.intStack[stackTop - 1];
                this.intStack[stackTop - 1] = this.intStack[stackTop - 2];
                this.intStack[stackTop++] = 128;
                return 0;
            case 41:
                this.intStack[stackTop++] = 71;
                return 0;
            case 42:
                // Slot 6 is pushed second, so its object ends up on top.
                objectStack[stackTop++] = objectStack[5];
                objectStack[stackTop++] = objectStack[6];
                return 0;
            case 43:
                // Adds 101 to the top int in place, so 0 becomes 101.
                this.intStack[stackTop] = 101;
                this.intStack[stackTop - 1] += this.intStack[stackTop];
                return 0;
            case 44:
                this.intStack[stackTop++] = 128;
                return 0;
            case 45:
                objectStack[stackTop++] = null;
                return 0;
            default:
                return operation;
        }
        return 0;
    }

    public accessrequestJWT(Object objectA, Object objectB) {
        // The two-argument form leaves slot 7 null until opcode 5 or 24 fills it. framePointer
        // stays -1 until opcode 2 runs.
        objectStack[5] = objectA;
        objectStack[6] = objectB;
        stackTop = 0;   // Set initial stack top pointer
        framePointer = -1;     // Set initial read pointer
    }

    public accessrequestJWT(Object objectA, Object objectB, Object objectC) {
        objectStack[5] = objectA;
        objectStack[6] = objectB;
        // The third argument fills slot 7, which opcode 11 pushes.
        objectStack[7] = objectC;
        stackTop = 0;   // Set initial stack top pointer
        framePointer = -1;     // Set initial read pointer
    }
}
