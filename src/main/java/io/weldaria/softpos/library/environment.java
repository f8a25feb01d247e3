/*
 * Interprets one integer opcode per call against a small fixed-size machine state. Callers set
 * operand or inputObject before calling execute, then read resultInt or resultObject afterwards.
 * One stackTop index is shared by all the typed arrays, so an int push and an object push at the
 * same depth use the same slot number. frameIndex marks a base set by opcode 4, and opcodes 5 and
 * 10 read forward from it. Object slots 5 to 7 are filled by the constructors or by opcode 2, and
 * several opcodes copy them onto the stack.
 */
package io.weldaria.softpos.library;

/**
 * Every array has eight slots and is never resized, so any depth past eight throws
 * ArrayIndexOutOfBoundsException.
 */
public class environment {
    private final int[] intStack;


    private final long[] longStack;


    private final float[] floatStack;


    private final double[] doubleStack;


    private final Object[] objectStack;


    /**
     * This is the next free slot, used as the index into whichever typed array an opcode touches.
     */
    private int stackTop;
    /**
     * Holds -1 until opcode 4 sets it.
     */
    private int frameIndex;


    /**
     * Input read by opcode 4, which gives the number of slots to drop, and by opcode 6, which
     * gives the value to push.
     */
    public int operand;


    public long longValue;
    public float floatValue;
    public double doubleValue;
    public Object resultObject;
    public int resultInt;
    public float auxFloat;
    public double auxDouble;


    public long otherLongValue;
    public Object inputObject;

    /**
     * With this constructor, slot 7 stays null until opcode 2 stores into it.
     */
    public environment(Object object1, Object object2) {
        intStack = new int[8];
        longStack = new long[8];
        floatStack = new float[8];
        doubleStack = new double[8];
        objectStack = new Object[8];
        objectStack[5] = object1;
        objectStack[6] = object2;
        stackTop = 0;
        frameIndex = -1;
    }

    public environment(Object object1, Object object2, Object object3) {
        intStack = new int[8];
        longStack = new long[8];
        floatStack = new float[8];
        doubleStack = new double[8];
        objectStack = new Object[8];
        objectStack[5] = object1;
        objectStack[6] = object2;
        objectStack[7] = object3;
        stackTop = 0;
        frameIndex = -1;
    }

    // Runs one stack-machine instruction; returns 0 if it was handled, otherwise the instruction itself.
    public int execute(int instruction) {
        switch (instruction) {
            case 1:
                objectStack[stackTop++] = inputObject;
                return 0;
            case 2:
                // Pops the top object into slot 7 and nulls the vacated slot so the array drops
                // that reference.
                Object tempObject = objectStack[--stackTop];
                objectStack[stackTop] = null;
                objectStack[7] = tempObject;
                return 0;
            case 3:
                objectStack[stackTop++] = objectStack[5];
                return 0;
            case 4:
                // Example: with stackTop 3 and operand 2, both stackTop and frameIndex become 1;
                // the entries above are left as they are.
                frameIndex = stackTop -= operand;
                return 0;
            case 5:
                // Reads the object at frameIndex, nulls it and advances frameIndex, so repeated
                // opcode 5 walks upward through the frame.
                Object tempObject2 = objectStack[frameIndex++];
                objectStack[frameIndex - 1] = null;
                resultObject = tempObject2;
                return 0;
            case 6:
                intStack[stackTop++] = operand;
                return 0;
            case 7:
                resultInt = intStack[--stackTop];
                return 0;
            case 8:
                objectStack[stackTop++] = objectStack[6];
                return 0;
            case 9:
                intStack[stackTop++] = 1;
                return 0;
            case 10:
                // Same forward walk over the int array, but the int slot is not cleared.
                resultInt = intStack[frameIndex++];
                return 0;
            case 11:
                objectStack[stackTop++] = objectStack[7];
                return 0;
            case 12:
                // Pops two objects and compares them by reference, giving resultInt 1 only for the
                // same instance.
                stackTop -= 2;
                Object tempObject3 = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object tempObject4 = objectStack[stackTop + 1];
                objectStack[stackTop + 1] = null;
                resultInt = tempObject3 == tempObject4 ? 1 : 0;
                return 0;
            case 13:
                // Takes the top object without lowering stackTop, so a null slot stays counted on
                // the stack.
                Object tempObject5 = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                resultObject = tempObject5;
                return 0;
            case 14:
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                return 0;
            case 15:
                stackTop--;
                // Example: ints 7 then 3 leave 1. A zero divisor throws ArithmeticException, and
                // the sign follows the dividend.
                intStack[stackTop - 1] %= intStack[stackTop];
                return 0;
            case 16:
                objectStack[--stackTop] = null;
                return 0;
            case 17:
                return 0;
            case 18:
                // Writes the constant into the slot just above the top as scratch, then adds it to
                // the top; stackTop is unchanged.
                intStack[stackTop - 1] += intStack[stackTop] = 67;
                return 0;
            case 19:
                // Duplicates the top int.
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 20:
                // Example: a top of 300 becomes 44, while -5 stays -5.
                intStack[stackTop - 1] %= intStack[stackTop] = 128;
                return 0;
            case 21:
                // Pops an int and gives resultInt 1 when it is zero; opcode 27 gives the opposite.
                resultInt = intStack[--stackTop] == 0 ? 1 : 0;
                return 0;
            case 22:
                intStack[stackTop - 1] %= intStack[stackTop] = 2;
                return 0;
            case 23:
                objectStack[stackTop++] = null;
                Object tempObject6 = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((int[]) tempObject6).length;
                objectStack[--stackTop] = null;
                return 0;
            case 24:
                // Adds the constant, then duplicates the sum, so the stack grows by one.
                intStack[stackTop - 1] += intStack[stackTop] = 63;
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 25:
                intStack[stackTop++] = 128;
                return 0;
            case 26:
                intStack[stackTop++] = 2;
                return 0;
            case 41:
                stackTop--;
                // Divides the second int by the top int, truncating toward zero (7/2 gives 3).
                // stackTop then ends two lower, leaving the quotient in the slot at the new
                // stackTop.
                intStack[stackTop - 1] /= intStack[stackTop];
                objectStack[--stackTop] = null;
                return 0;
            case 27:
                resultInt = intStack[--stackTop] == 0 ? 0 : 1;
                return 0;
            case 28:
                intStack[stackTop++] = 0;
                return 0;
            case 29:
                // Nulls every object at or below the old top, then restarts the stack as one entry
                // holding inputObject; int slots keep their values.
                for (int i = stackTop - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                stackTop = 1;
                objectStack[0] = inputObject;
                return 0;
            case 30:
                // Same as opcode 14 followed by opcode 15: net one push, and the value is 2 % 2,
                // which is 0.
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                stackTop--;
                intStack[stackTop - 1] %= intStack[stackTop];
                return 0;
            case 31:
                intStack[stackTop - 1] += intStack[stackTop] = 95;
                return 0;
            case 32:
                objectStack[stackTop++] = null;
                return 0;
            case 33:
                objectStack[stackTop++] = objectStack[5];
                objectStack[stackTop++] = objectStack[6];
                return 0;
            case 34:
                intStack[stackTop - 1] += intStack[stackTop] = 75;
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 35:
                intStack[stackTop++] = 87;
                return 0;
            case 36:
                // Pops the top int into the one below and duplicates the sum, so [4,5] becomes
                // [9,9].
                intStack[stackTop - 2] += intStack[--stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 37:
                intStack[stackTop - 1] += intStack[stackTop] = 109;
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 38:
                Object tempObject7 = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                // Stores the length of the top object's int[] at the same index of the int array,
                // then drops the object. ClassCastException is thrown if the object is not an
                // int[].
                intStack[stackTop - 1] = ((int[]) tempObject7).length;
                objectStack[--stackTop] = null;
                return 0;
            case 39:
                intStack[stackTop - 1] += intStack[stackTop] = 69;
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 40:
                // Pushes two ints in order, leaving 0 on top.
                intStack[stackTop++] = 17;
                intStack[stackTop++] = 0;
                return 0;
            case 42:
                intStack[stackTop++] = 11;
                return 0;
            case 43:
                intStack[stackTop++] = 24;
                return 0;
        }
        // Unhandled opcodes come back unchanged for the caller to deal with; opcode 0 also returns
        // 0.
        return instruction;
    }
}
