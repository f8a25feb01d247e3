/*
 * Runs one opcode per call against five typed arrays of eleven slots that all move with a single
 * stackTop, so a push to one array still advances the pointer for every other type. Callers set
 * operand, input and floatRegister before a call and read condition, accumulator or floatResult
 * after it. Opcode 3 lowers stackTop by operand and starts a read cursor there, which opcodes 4,
 * 11 and 23 then walk upward. Object slots 8 to 10 act as fixed registers that several opcodes
 * copy onto the stack.
 */
package io.weldaria.softpos.trustsdk.c.c.b;

/**
 * Small stack interpreter: each call to {@link #execute(int)} runs one opcode against
 * typed stacks that share a single stack pointer. Slots 8 to 10 of the object stack
 * hold the constructor arguments.
 */
public class StackMachine {
    // private
    private final int[] intStack = new int[11];
    private final long[] longStack = new long[11];
    private final float[] floatStack = new float[11];
    private final double[] doubleStack = new double[11];
    /**
     * With eleven slots, a push while stackTop is above 7 writes into the slots the constructors
     * fill, and a push at 11 throws ArrayIndexOutOfBoundsException.
     */
    private final Object[] objectStack = new Object[11];
    // private
    private int stackTop, readIndex;
    // public
    public int operand, condition;
    public long longValue, longRegister;
    public float floatRegister, floatResult;
    public double doubleValue, doubleRegister;
    /**
     * input is what opcodes 1 and 45 push; accumulator receives objects taken by opcodes 4 and 17.
     */
    public Object accumulator, input;

    /**
     * readIndex starts at -1, so opcode 3 must run before opcodes 4, 11 or 23 read through the
     * cursor.
     */
    public StackMachine(Object obj1, Object obj2, Object obj3) {
        objectStack[8] = obj1;
        objectStack[9] = obj2;
        objectStack[10] = obj3;
        stackTop = 0;
        readIndex = -1;
    }

    /**
     * Slot 10 stays null here, so opcodes 13, 15, 46 and 50 push null until opcode 2 stores an
     * object there.
     */
    public StackMachine(Object obj1, Object obj2) {
        objectStack[8] = obj1;
        objectStack[9] = obj2;
        stackTop = 0;
        readIndex = -1;
    }
    /**
     * Returns 0 for every code from 1 to 61 and the code itself otherwise, which lets the caller
     * tell a handled opcode from one it must interpret.
     */
    public int execute(int code) {
        switch (code) {
            case 1:
                objectStack[stackTop++] = input;
                return 0;
            case 2:
                // Depth is unchanged: with stackTop 3 the object at index 2 goes to slot 10 and
                // index 2 then holds slot 8's object.
                stackTop--;

                Object temp = objectStack[stackTop];

                objectStack[stackTop] = null;

                // popped object moves to slot 10
                objectStack[10] = temp;

                // its place on the stack takes slot 8
                objectStack[stackTop++] = objectStack[8];

                return 0;
            case 3:

                // With stackTop 5 and operand 2, stackTop becomes 3 and the cursor starts at index
                // 3, so the two dropped entries are read back in push order.
                stackTop = stackTop - operand;
                readIndex = stackTop;

                return 0;
            case 4:

                // Clearing the slot after reading hands each dropped object over only once.
                Object temp2 = objectStack[readIndex];
                objectStack[readIndex] = null;
                readIndex++;
                accumulator = temp2;
                return 0;
            case 5:

                intStack[stackTop++] = operand;
                return 0;
            case 6:

                condition = intStack[--stackTop];

                return 0;
            case 7:

                objectStack[stackTop++] = objectStack[9];

                return 0;
            case 8:

                objectStack[stackTop] = objectStack[8];

                stackTop++;

                return 0;

            case 9:

                // Discards the top object by clearing its slot and lowering the pointer.
                objectStack[--stackTop] = null;

                return 0;

            case 10:

                // duplicate the top object
                Object temps = objectStack[stackTop - 1];

                // Needs a non-empty stack; at stackTop 0 the read at index -1 throws.
                objectStack[stackTop++] = temps;


                return 0;
            case 11:

                // Unlike opcode 4, the int slot is read but not cleared.
                condition = intStack[readIndex];
                readIndex++;


                return 0;
            case 12:

                intStack[stackTop++] = 1;
                return 0;
            case 13:

                // Pushes a copy of the top object and then slot 10: with stackTop 2, index 2 gets
                // index 1's object, index 3 gets slot 10, and stackTop ends at 4.
                int index = stackTop;

                stackTop++;

                objectStack[index] = objectStack[index - 1];

                stackTop++;
                objectStack[index + 1] = objectStack[10];

                return 0;
            case 14:


                // Pops two objects, clearing both, and sets condition to 1 only when they are the
                // same reference, since == tests identity rather than equals.
                stackTop -= 2;

                Object temp0 = objectStack[stackTop];

                objectStack[stackTop] = null;


                int index1 = stackTop + 1;


                Object temp1 = objectStack[index1];

                objectStack[index1] = null;

               condition = temp0 == temp1 ? 1 : 0;

                return 0;
            case 15:

                objectStack[stackTop++] = objectStack[10];
                return 0;
            case 16:

                intStack[stackTop++] = 2;

                return 0;
            case 17:

                // takes the top object without lowering the stack pointer
                Object o1 = objectStack[stackTop - 1];
                // The pointer still counts the cleared slot, so the next push lands above it.
                objectStack[stackTop - 1] = null;

                accumulator =  o1;

                return 0;
            case 18:

                intStack[stackTop++] = 120;
                return 0;
            case 19:

                intStack[stackTop++] = 0;
                return 0;
            case 20:


                stackTop--;
                int index_1 = stackTop;

                int index2 = stackTop - 1;

                // Adds the two top ints into the lower one, then the byte cast wraps the sum into
                // -128 to 127: 100 plus 50 gives 150, stored as -106.
                intStack[index2] = intStack[index2] + intStack[index_1];
                intStack[index2] = (byte) intStack[index2];

                return 0;
            case 21:

                intStack[stackTop++] = 47;
                return 0;
            case 22:

                floatStack[stackTop++] =  0.0f;
                return 0;
            case 23:

                // Cursor read for floats, like opcode 11 for ints.
                floatResult = floatStack[readIndex];
                readIndex++;

                return 0;
            case 24:

                floatStack[stackTop++] = floatRegister;
                return 0;
            case 25:

                // Compares the float top with 0.0 and writes 1, 0 or -1 into intStack at the same
                // index, so depth is unchanged; a NaN top gives -1 because both tests fail.
                floatStack[stackTop++] =  0.0f;
                stackTop--;

                intStack[stackTop - 1] = floatStack[stackTop - 1] > floatStack[stackTop] ? 1 : (floatStack[stackTop - 1] == floatStack[stackTop] ? 0 : -1);

                return 0;
            case 26:


                stackTop--;
                int index3 = stackTop;

                int index4 = stackTop - 1;

                // Same as opcode 20 but without the byte wrap.
                intStack[index4] = intStack[index4] + intStack[index3];

                return 0;
            case 27:

                // The int top is reduced modulo 2, then the pointer drops one more, so depth ends
                // one lower than it started.
                intStack[stackTop++] = 2;
                stackTop--;

                intStack[stackTop-1] = intStack[stackTop-1] % intStack[stackTop];
                objectStack[--stackTop] = null;

                return 0;
            case 28:

                // No operation.
                return 0;
            case 29:

                // Adds the constant 83 to the int top in place; the push and pop of the constant
                // leave depth unchanged, as in opcodes 33, 39, 48 and 52.
                intStack[stackTop++] = 83;
                stackTop--;

                intStack[stackTop-1] = intStack[stackTop-1] + intStack[stackTop];

                return 0;
            case 30:


                // Pushes a copy of the int top reduced modulo 128, keeping the original beneath;
                // Java's % keeps the sign, so -130 gives -2.
                intStack[stackTop] = intStack[stackTop-1];
                stackTop++;
                intStack[stackTop++] = 128;
                stackTop--;


                intStack[stackTop-1] = intStack[stackTop-1] % intStack[stackTop];


                return 0;
            case 31:

                stackTop--;
                // Pops an int and sets condition to 1 only when it is zero; opcode 37 is the
                // inverse.
                condition = intStack[stackTop] != 0 ? 0 : 1;
                return 0;
            case 32:

                intStack[stackTop++] = 2;
                stackTop--;

                // In-place modulo 2; an odd negative top becomes -1, not 1.
                intStack[stackTop-1] = intStack[stackTop-1] % intStack[stackTop];

                return 0;
            case 33:

                intStack[stackTop++] = 97;
                stackTop--;

                intStack[stackTop-1] = intStack[stackTop-1] + intStack[stackTop];

                return 0;
            case 34:

                // Duplicates the int top.
                intStack[stackTop] = intStack[stackTop-1];
                stackTop++;
                return 0;
            case 35:

                intStack[stackTop++] = 128;
                stackTop--;

                intStack[stackTop-1] = intStack[stackTop-1] % intStack[stackTop];

                return 0;
            case 36:

                stackTop--;
                int index5 = stackTop;
                int index6 = stackTop - 1;

                // Pops the divisor and stores lower % upper in place; a zero divisor throws
                // ArithmeticException.
                intStack[index6] = intStack[index6] % intStack[index5];


                return 0;
            case 37:


                stackTop--;
                condition = intStack[stackTop] == 0 ? 0 : 1;
                return 0;
            case 38:


                // Net effect pushes 10: the pushed 5 is multiplied by a transient 2 that is popped
                // again.
                intStack[stackTop++] = 5;
                intStack[stackTop++] = 2;
                stackTop--;
                intStack[stackTop-1] = intStack[stackTop-1] * intStack[stackTop];

                return 0;
            case 39:

                intStack[stackTop++] = 19;
                stackTop--;

                intStack[stackTop-1] = intStack[stackTop-1] + intStack[stackTop];

                return 0;
            case 40:

                intStack[stackTop++] = 128;
                return 0;
            case 41:

                // the slot read here was just set to null, so the length lookup fails
                objectStack[stackTop++] = null;
                Object arrayRef = objectStack[stackTop - 1];

                objectStack[stackTop - 1] = null;

                intStack[stackTop - 1] = ((int[]) arrayRef).length;



                return 0;
            case 42:

                intStack[stackTop++] = 9;
                return 0;

            case 43:

                intStack[stackTop++] = 88;
                return 0;

            case 44:

                intStack[stackTop++] = 89;
                return 0;
            case 45:

                // Clears each object slot below the old pointer, then restarts the stack with
                // input as its only entry; slots at or above the old top, such as 8 to 10 on a
                // short stack, keep their values.
                for(int i = stackTop-1; i >= 0; i--){

                    objectStack[i] = null;

                }

                objectStack[0] = input;
                stackTop = 1;

                return 0;
            case 46:

                // Pushes slot 10 and then slot 8, so slot 8's object ends on top.
                objectStack[stackTop++] = objectStack[10];
                objectStack[stackTop++] = objectStack[8];

                return 0;
            case 47:


                // Pops two ints and stores lower % upper at the lower index, then clears that
                // object slot; stackTop ends two below its start, leaving the remainder just above
                // the top.
                stackTop--;
                int index7 = stackTop;
                stackTop--;

                int index8 = stackTop;

                intStack[index8] = intStack[index8] % intStack[index7];
                objectStack[stackTop] = null;

                return 0;
            case 48:

                intStack[stackTop++] = 111;
                stackTop--;

                intStack[stackTop-1] = intStack[stackTop-1] + intStack[stackTop];

                return 0;
            case 49:


                // Duplicates the int top and pushes 128 above it, raising depth by two; following
                // it with opcode 36 gives the same result as opcode 30.
                intStack[stackTop] = intStack[stackTop-1];
                stackTop++;
                intStack[stackTop++] = 128;


                return 0;
            case 50:

                objectStack[stackTop++] = objectStack[9];
                objectStack[stackTop++] = objectStack[10];

                return 0;
            case 51:

                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                return 0;
            case 52:

                intStack[stackTop++] = 63;
                stackTop--;

                intStack[stackTop-1] = intStack[stackTop-1] + intStack[stackTop];

                return 0;
            case 53:

                objectStack[stackTop++] = null;
                return 0;
            case 54:

                // Adds 109 to the int top and then duplicates the sum, raising depth by one, as
                // opcode 58 does with 33.
                intStack[stackTop++] = 109;
                stackTop--;

                intStack[stackTop-1] = intStack[stackTop-1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop-1];
                stackTop++;

                return 0;
            case 55:

                objectStack[stackTop++] = objectStack[8];
                objectStack[stackTop++] = objectStack[9];

                return 0;
            case 56:

                intStack[stackTop++] = 22;
                intStack[stackTop++] = 0;

                return 0;
            case 57:

                // Like opcode 47 but with integer division, which truncates toward zero: -7 / 2
                // gives -3.
                stackTop--;
                int index_02 = stackTop;
                stackTop--;
                int index02 = stackTop;
                intStack[index02] = intStack[index02] / intStack[index_02];

                objectStack[stackTop] = null;


                return 0;
            case 58:

                intStack[stackTop++] = 33;
                stackTop--;
                intStack[stackTop-1] = intStack[stackTop-1] + intStack[stackTop];

                intStack[stackTop] = intStack[stackTop-1];
                stackTop++;

                return 0;
            case 59:

                intStack[stackTop++] = 17;
                intStack[stackTop++] = 0;
                stackTop--;

                intStack[stackTop-1] = intStack[stackTop-1] / intStack[stackTop];

                return 0;
            case 60:

                intStack[stackTop++] = 34;
                return 0;
            case 61:

                intStack[stackTop++] = 86;


                return 0;
            default:
                // unknown instruction: handed back to the caller
                return code;
        }

    }


}
