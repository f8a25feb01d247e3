/*
 * Runs a small stack machine: a caller sets the public operand fields, calls execute with an
 * opcode, then reads the public result fields. All typed arrays share one top index, stackTop, so
 * an int push and an object push advance the same counter, and one slot index can hold an int and
 * an object side by side. Object slots 5 and 6 are filled by the constructors and read by opcodes
 * 1, 2 and 20, while opcode 43 overwrites slot 6. readIndex walks forward over a frame that opcode
 * 3 cuts off the top of the stack.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers;

public class EmvKt {
    /**
     * Each typed array has seven slots, so any push past index 6 throws
     * ArrayIndexOutOfBoundsException, and a stack depth that reaches 5 or 6 lands on the object
     * slots the constructors fill.
     */
    private final int[] intStack = new int[7];
    private final long[] longStack = new long[7];
    private final float[] floatStack = new float[7];
    private final double[] doubleStack = new double[7];
    private final Object[] objectStack = new Object[7];
    /**
     * Read by opcodes 25 and 26, so it must be set before either is executed.
     */
    public Object objectInput;
    /**
     * Serves as the slot count for opcode 3 and as the pushed value for opcode 9.
     */
    public int intOperand;
    /**
     * Written only by opcodes 4 and 19.
     */
    public Object objectResult;
    public float floatOperand;
    public long longOperand;
    public double doubleOperand;
    public float floatResult;
    /**
     * Written by opcodes 13, 14, 18, 22, 27 and 52; every other opcode leaves its previous value
     * in place.
     */
    public int intResult;
    public long longResult;
    public double doubleResult;
    /**
     * Index of the next free slot; the top value sits at stackTop - 1.
     */
    private int stackTop;
    /**
     * Starts at -1, so opcodes 4 and 13 throw ArrayIndexOutOfBoundsException unless opcode 3 has
     * set a frame first.
     */
    private int readIndex;

    /**
     * Executes one stack-machine instruction.
     * Returns 0 when the opcode is handled, otherwise the opcode itself.
     */
    public int execute(int opcode) {
        // Any opcode outside 1 to 60 reaches the default branch and is returned unchanged, so a
        // nonzero return tells the caller the opcode was not handled.
        switch (opcode) {
            case 1:
                objectStack[stackTop++] = objectStack[5];
                return 0;
            case 2:
                objectStack[stackTop++] = objectStack[6];
                return 0;
            case 3:
                // Drops intOperand slots at once and points readIndex at the first dropped slot;
                // with stackTop 4 and intOperand 3 both become 1, so opcodes 4 and 13 then read
                // slots 1, 2 and 3 in order, since the dropped contents stay in the arrays.
                readIndex = (stackTop -= intOperand);
                return 0;
            case 4:
                Object frameValue = objectStack[readIndex];
                // Clears the slot once read so the dropped frame keeps no reference to the object.
                objectStack[readIndex] = null;
                readIndex++;
                objectResult = frameValue;
                return 0;
            case 5:
                intStack[stackTop++] = 2;
                return 0;
            case 6:
                stackTop -= 1;
                // Binary opcodes pop the right operand and combine it into the new top; Java %
                // keeps the sign of the left operand, so -7 and 2 give -1.
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 7:
                objectStack[--stackTop] = null;
                return 0;
            case 8:
                return 0;
            case 9:
                intStack[stackTop++] = intOperand;
                return 0;
            case 10:
                intStack[stackTop++] = 95;
                return 0;
            case 11:
                stackTop -= 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            case 12:
                // Duplicates the top int and then pushes 128, growing the stack by two.
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop] = 128;
                stackTop++;
                return 0;
            case 13:
                intResult = intStack[readIndex];
                readIndex++;
                return 0;
            case 14:
                // Pops and reports 1 when the value was 0, otherwise 0; opcode 18 reports the
                // opposite.
                int isZero = intStack[--stackTop] == 0 ? 1 : 0;
                intResult = isZero;
                return 0;
            case 15:
                // Writes 2 into the free slot above the top as a scratch divisor without moving
                // stackTop, so only the top changes, turning 7 into 1.
                intStack[stackTop] = 2;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 16:
                intStack[stackTop++] = 45;
                return 0;
            case 17:
                // Performs opcode 11 and then opcode 12 in one step: with 3 and 4 on top, the
                // stack ends as 7, 7, 128.
                stackTop -= 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop] = 128;
                stackTop++;
                return 0;
            case 18:
                int isNonZero = intStack[--stackTop] != 0 ? 1 : 0;
                intResult = isNonZero;
                return 0;
            case 19:
                Object topValue = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                objectResult = topValue;
                return 0;
            case 20:
                objectStack[stackTop] = objectStack[5];
                stackTop++;
                objectStack[stackTop] = objectStack[6];
                stackTop++;
                return 0;
            case 21:
                intStack[stackTop] = 48;
                stackTop++;
                intStack[stackTop] = 0;
                intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
                return 0;
            case 22:
                int poppedInt = intStack[--stackTop];
                intResult = poppedInt;
                return 0;
            case 23:
                intStack[stackTop++] = 68;
                return 0;
            case 24:
                intStack[stackTop++] = 89;
                return 0;
            case 25:
                // Clears each object slot from the top down to 0 and then makes objectInput the
                // only entry; slots at or above the old stackTop are untouched, so slots 5 and 6
                // survive unless the stack had reached them.
                for (int k = stackTop - 1; k >= 0; k--) {
                    objectStack[k] = null;
                }
                stackTop = 1;
                objectStack[0] = objectInput;
                return 0;
            case 26:
                objectStack[stackTop++] = objectInput;
                return 0;
            case 27:
                Object poppedValue = objectStack[--stackTop];
                objectStack[stackTop] = null;
                // Pops an object and reports 1 when it was non-null, 0 when it was null.
                intResult = poppedValue == null ? 0 : 1;
                return 0;
            case 28:
                // Pushes the same reference again; the object itself is not copied.
                objectStack[stackTop] = objectStack[stackTop - 1];
                stackTop++;
                return 0;
            case 29:
                objectStack[stackTop++] = null;
                return 0;
            case 30:
                intStack[stackTop] = 13;
                // Adds 13 to the top through the scratch slot and then duplicates the sum, so a
                // top of 2 becomes 15, 15.
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 31:
                intStack[stackTop++] = 128;
                return 0;
            case 32:
                intStack[stackTop] = 60;
                stackTop++;
                intStack[stackTop] = 0;
                stackTop++;
                return 0;
            case 33:
                stackTop -= 1;
                // Integer division truncates toward zero (7 / 2 gives 3, -7 / 2 gives -3); the
                // quotient is then popped as well and its object slot cleared, so the stack
                // shrinks by two.
                intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
                stackTop -= 1;
                objectStack[stackTop] = null;
                return 0;
            case 34:
                intStack[stackTop++] = 51;
                return 0;
            case 35:
                intStack[stackTop++] = 0;
                return 0;
            case 36:
                intStack[stackTop++] = 1;
                return 0;
            case 37:
                intStack[stackTop++] = 47;
                return 0;
            case 38:
                intStack[stackTop++] = 8;
                return 0;
            case 39:
                intStack[stackTop++] = 30000;
                return 0;
            case 40:
                intStack[stackTop] = 2;
                stackTop++;
                intStack[stackTop] = 2;
                stackTop++;
                return 0;
            case 41:
                intStack[stackTop] = 85;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            case 42:
                intStack[stackTop] = 7;
                stackTop++;
                intStack[stackTop] = 0;
                stackTop++;
                return 0;
            case 43:
                Object movedValue = objectStack[--stackTop];
                objectStack[stackTop] = null;
                // Pops an object into slot 6, replacing whatever the two-argument constructor
                // stored there.
                objectStack[6] = movedValue;
                return 0;
            case 44:
                intStack[stackTop++] = 73;
                return 0;
            case 45:
                stackTop -= 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                return 0;
            case 46:
                // Narrows the top to a signed byte, so 200 becomes -56 and 128 becomes -128, then
                // pushes 4 and 0.
                intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
                intStack[stackTop] = 4;
                stackTop++;
                intStack[stackTop] = 0;
                stackTop++;
                return 0;
            case 47:
                intStack[stackTop] = 2;
                stackTop++;
                intStack[stackTop] = 2;
                // Pushes 2, then uses the scratch slot to turn it into 2 % 2, so the net effect is
                // a pushed 0.
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 48:
                intStack[stackTop++] = 25;
                return 0;
            case 49:
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 50:
                intStack[stackTop] = 128;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 51:
                intStack[stackTop++] = 0;
                return 0;
            case 52:
                int topInt = intStack[stackTop - 1];
                intResult = topInt;
                return 0;
            case 53:
                intStack[stackTop] = 109;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            case 54:
                intStack[stackTop] = 35;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            case 55:
                intStack[stackTop] = 47;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 56:
                stackTop -= 1;
                // Same shape as opcode 33 but with a remainder, so the stack also shrinks by two
                // and the result is discarded with it.
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                stackTop -= 1;
                objectStack[stackTop] = null;
                return 0;
            case 57:
                intStack[stackTop] = 103;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            case 58:
                Object arrayValue = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                // Replaces the top object with the length of the int array held in that slot; a
                // value that is not an int[] throws ClassCastException, and null throws
                // NullPointerException.
                intStack[stackTop - 1] = ((int[]) arrayValue).length;
                return 0;
            case 59:
                intStack[stackTop] = 65;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 60:
                intStack[stackTop] = 57;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            default:
                return opcode;
        }
    }

    public EmvKt(Object obj) {
        // Slot 5 becomes the value that opcodes 1 and 20 push, while slot 6 stays null until
        // opcode 43 sets it.
        objectStack[5] = obj;
        stackTop = 0;
        readIndex = -1;
    }

    public EmvKt(Object obj, Object obj2) {
        // Slot 5 feeds opcode 1 and slot 6 feeds opcode 2; opcode 20 pushes both, slot 5 first.
        objectStack[5] = obj;
        objectStack[6] = obj2;
        stackTop = 0;
        readIndex = -1;
    }
}
