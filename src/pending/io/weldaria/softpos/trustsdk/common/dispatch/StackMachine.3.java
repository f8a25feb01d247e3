/*
 * Executes one opcode per call against five parallel typed arrays that share a single stack
 * pointer. A slot number therefore names an int, long, float, double and object position at once,
 * and each opcode picks which array it reads or writes. A caller builds the machine, sets
 * intOperand, objectInput or longInput before an opcode that reads them, calls execute repeatedly,
 * and reads condition, objectResult and longResult afterwards. execute never jumps, so any
 * branching on condition happens outside it. Opcode 3 drops a block of slots and points
 * instructionPointer at it, after which opcodes 4, 18 and 101 drain those slots upward into the
 * result fields.
 */
package io.weldaria.softpos.trustsdk.common.dispatch;

/**
 * Small interpreter over typed operand stacks. The stack slots 9 to 16 hold the
 * values passed to the constructor and act as local variables.
 */
public class StackMachine {

    public float floatField;

    /**
     * Read only by opcode 62, which pushes it onto the long stack, so it must be set before that
     * call.
     */
    public long longInput;

    public double doubleField;

    /**
     * Read by opcode 2, which pushes it, and by opcode 51, which makes it the only entry of a
     * reset stack.
     */
    public Object objectInput;

    /**
     * Operand for opcode 12, which pushes it as an int, and for opcode 3, which uses it as the
     * number of slots to drop.
     */
    public int intOperand;

    public float floatOperand;

    /**
     * Written by opcode 101 from the slot at instructionPointer.
     */
    public long longResult;

    /**
     * Test and compare opcodes write 0 when the tested relation holds and 1 otherwise; opcodes 18
     * and 50 copy an int straight in instead.
     */
    public int condition;

    public double doubleOperand;

    /**
     * Written by opcodes 4 and 9, which move an object out of a stack slot and null that slot.
     */
    public Object objectResult;

    /**
     * Length 17 covers working slots 0 to 8 and the locals 9 to 16. A push past index 8 lands on a
     * local in whichever array the opcode uses, and a push past 16 throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[17];

    private final long[] longStack = new long[17];

    private final float[] floatStack = new float[17];

    private final double[] doubleStack = new double[17];

    private final Object[] objectStack = new Object[17];

    /**
     * Points at the next free slot for all five arrays, so an int pushed after an object takes the
     * next slot number in a different array.
     */
    private int stackPointer;

    /**
     * Starts at -1, so opcode 3 must run before opcodes 4, 18 or 101, which index with it and then
     * advance it.
     */
    private int instructionPointer;

    /**
     * Runs a single opcode. Returns 0 when the opcode was handled, otherwise the opcode itself.
     */
    public int execute(int bytecode) {
        // Binary int opcodes evaluate the left index stackPointer - 2 before --stackPointer. The
        // second slot is combined with the top and keeps the result, and the stack shrinks by one;
        // for [7, 3], opcode 35 leaves [4].
        switch (bytecode) {
            case 1:
                objectStack[stackPointer++] = objectStack[13];
                return 0;
            case 2:
                objectStack[stackPointer++] = objectInput;
                return 0;
            case 3:
                // With stackPointer 5 and intOperand 3 both become 2, so a following opcode 18
                // reads intStack[2]. The dropped values stay in the arrays for that draining.
                instructionPointer = stackPointer -= intOperand;
                return 0;
            case 4:
                objectResult = objectStack[instructionPointer];
                // Nulling the slot stops the array from keeping the moved object reachable.
                objectStack[(instructionPointer++)] = null;
                return 0;
            case 5:
                objectStack[stackPointer++] = objectStack[14];
                return 0;
            case 6:
                objectStack[(stackPointer++)] = objectStack[9];
                // The right side is evaluated after the increment, so stackPointer - 2 is the slot
                // just written, and slot 9 ends up pushed twice.
                objectStack[(stackPointer++)] = objectStack[(stackPointer - 2)];
                return 0;
            case 7:
                // Pops an object; condition is 0 when it is non-null, the reverse of opcode 85.
                condition = (objectStack[(--stackPointer)] != null ? 0 : 1);
                objectStack[stackPointer] = null;
                return 0;
            case 8:
                objectStack[(--stackPointer)] = null;
                return 0;
            case 9:
                // Takes the top object without moving stackPointer, so the emptied slot still
                // counts as occupied.
                objectResult = objectStack[(stackPointer - 1)];
                objectStack[(stackPointer - 1)] = null;
                return 0;
            case 10:
                // After the increment, stackPointer - 2 is the old top, so this duplicates it.
                objectStack[(stackPointer++)] = objectStack[(stackPointer - 2)];
                return 0;
            case 11:
                Object tmp5 = objectStack[(--stackPointer)];
                objectStack[stackPointer] = null;
                objectStack[9] = tmp5;
                return 0;
            case 12:
                intStack[stackPointer++] = intOperand;
                return 0;
            case 13:
                // Condition is 0 for a non-zero int; opcode 16 is the inverse test.
                condition = (intStack[--stackPointer] != 0 ? 0 : 1);
                return 0;
            case 14:
                intStack[stackPointer++] = 1;
                return 0;
            case 15:
                intStack[stackPointer++] = 0;
                return 0;
            case 16:
                condition = (intStack[--stackPointer] == 0 ? 0 : 1);
                return 0;
            case 17:
                intStack[(stackPointer++)] = intStack[(10)];
                intStack[(stackPointer++)] = (0);
                return 0;
            case 18:
                // Reads the slot at instructionPointer and advances it, so successive calls copy
                // the dropped ints in order from the lowest slot.
                condition = intStack[instructionPointer++];
                return 0;
            case 19:
                // Pops into slot 10, then pushes slot 11 and a zero into the freed slot and the
                // next one.
                intStack[10] = (intStack[(--stackPointer)]);
                intStack[((stackPointer++))] = (intStack[(11)]);
                intStack[(stackPointer++)] = (0);
                return 0;
            case 20:
                intStack[11] = (intStack[(--stackPointer)]);
                return 0;
            case 21:
                intStack[(stackPointer++)] = intStack[(12)];
                intStack[(stackPointer++)] = (0);
                return 0;
            case 22:
                intStack[12] = (intStack[--stackPointer]);
                return 0;
            case 23:
                // Fills three consecutive slots across two arrays: object slot 9, int 0, then
                // object slot 9 again.
                objectStack[stackPointer++] = objectStack[9];
                intStack[stackPointer++] = 0;
                objectStack[stackPointer++] = objectStack[9];
                return 0;
            case 24:
                // Copies the top int and pops the copy into slot 13, then pushes slot 12. The
                // original top stays, and slot 13 now mirrors it.
                intStack[stackPointer++] = intStack[(stackPointer - 2)];
                intStack[13] = intStack[(--stackPointer)];
                intStack[(stackPointer++)] = intStack[(12)];
                return 0;
            case 25:
                // Condition is 0 when the second int is at most the top; both are popped either
                // way. Opcode 28 is the strict form.
                condition = (intStack[(stackPointer - 2)] <= intStack[(stackPointer - 1)] ? 0 : 1);
                stackPointer -= 2;
                return 0;
            case 26:
                intStack[(stackPointer++)] = intStack[(10)];
                intStack[(stackPointer++)] = intStack[(11)];
                return 0;
            case 27:
                // Stores the sum of the top two ints in the lower slot, leaving the stack one
                // shorter, then pushes slot 13.
                intStack[(stackPointer - 2)] = ((intStack[(--stackPointer)]) + (intStack[(stackPointer - 1)])
                );
                intStack[(stackPointer++)] = (intStack[(13)]);
                return 0;
            case 28:
                condition = (intStack[(stackPointer - 2)] < intStack[(stackPointer - 1)] ? 0 : 1);
                stackPointer -= 2;
                return 0;
            case 29:
                objectStack[stackPointer++] = objectStack[9];
                return 0;
            case 30:
                objectStack[(stackPointer++)] = objectStack[(9)];
                intStack[(stackPointer++)] = (0);
                return 0;
            case 31:
                intStack[(stackPointer++)] = intStack[10];
                return 0;
            case 32:
                intStack[10] = (intStack[(--stackPointer)]);
                return 0;
            case 33:
                intStack[(stackPointer++)] = (0);
                intStack[(stackPointer++)] = intStack[(13)];
                return 0;
            case 34:
                intStack[(stackPointer++)] = intStack[11];
                return 0;
            case 35:
                // Second minus top: [10, 4] leaves [6].
                intStack[(stackPointer - 2)] -= intStack[--stackPointer];
                return 0;
            case 36:
                intStack[11] = (intStack[(--stackPointer)]);
                objectStack[(stackPointer++)] = (objectStack[(9)]);
                intStack[stackPointer++] = ((0));
                return 0;
            case 37:
                Object tmp6 = objectStack[(--stackPointer)];
                objectStack[stackPointer] = null;
                // objectStack[10] is a separate position from the int local intStack[10] that the
                // constructor sets.
                objectStack[10] = tmp6;
                objectStack[(stackPointer++)] = (objectStack[(9)]);
                intStack[((stackPointer++))] = (intStack[(11)]);
                return 0;
            case 38:
                objectStack[stackPointer++] = objectStack[10];
                return 0;
            case 39:
                intStack[stackPointer++] = 2;
                return 0;
            case 40:
                intStack[(stackPointer - 2)] %= intStack[--stackPointer];
                objectStack[(--stackPointer)] = null;
                return 0;
            case 41:
                intStack[(stackPointer++)] = (2);
                intStack[(stackPointer - 2)] %= intStack[--stackPointer];
                objectStack[(--stackPointer)] = null;
                return 0;
            case 42:
                // Does nothing. Like case 43, it leaves the switch and reaches the final return 0.
                break;
            case 43:
                intStack[(stackPointer++)] = (75);
                intStack[(stackPointer - 2)] += intStack[--stackPointer];
                break;
            case 44:
                intStack[(stackPointer++)] = (intStack[(stackPointer - 2)]);
                return 0;
            case 45:
                intStack[stackPointer++] = 128;
                return 0;
            case 46:
                // Java's % keeps the dividend's sign, so -5 % 128 is -5, not 123; a zero divisor
                // throws ArithmeticException.
                intStack[(stackPointer - 2)] %= intStack[(--stackPointer)];
                return 0;
            case 47:
                objectStack[(stackPointer++)] = (null);
                Object tmp7 = objectStack[(stackPointer - 1)];
                objectStack[(stackPointer - 1)] = null;
                intStack[(stackPointer - 1)] = ((int[]) tmp7).length;
                objectStack[(--stackPointer)] = (null);
                return 0;
            case 48:
                intStack[(stackPointer++)] = (9);
                intStack[(stackPointer - 2)] += intStack[--stackPointer];
                return 0;
            case 49:
                intStack[(stackPointer++)] = (128);
                intStack[(stackPointer - 2)] %= intStack[--stackPointer];
                return 0;
            case 50:
                condition = intStack[--stackPointer];
                return 0;
            case 51:
                // Clears only object slots up to the old top; int and long values stay until later
                // pushes overwrite them.
                for (int i = stackPointer - 1; i >= 0; i--)
                    objectStack[i] = null;
                stackPointer = 1;
                objectStack[0] = objectInput;
                return 0;
            case 52:
                // Slots 15 and 16 are set only by the eight-argument constructor. After the
                // six-argument one this reads 0, so the masks here and in opcodes 57, 59 and 67
                // give 0.
                intStack[(stackPointer++)] = intStack[15];
                intStack[(stackPointer++)] = (1);
                // Keeps bit 0 of slot 15: for 5 the result is 1.
                intStack[(stackPointer - 2)] &= intStack[--stackPointer];
                return 0;
            case 53:
                intStack[stackPointer++] = 4;
                // Net effect is slot 10 = 4 with stackPointer unchanged; opcode 56 does the same
                // for slot 11.
                intStack[10] = intStack[--stackPointer];
                return 0;
            case 54:
                intStack[stackPointer++] = intStack[15];
                return 0;
            case 55:
                intStack[(stackPointer++)] = (2);
                intStack[(stackPointer - 2)] &= intStack[--stackPointer];
                return 0;
            case 56:
                intStack[stackPointer++] = 4;
                intStack[11] = intStack[--stackPointer];
                return 0;
            case 57:
                intStack[(stackPointer++)] = intStack[15];
                intStack[(stackPointer++)] = (4);
                intStack[(stackPointer - 2)] &= intStack[--stackPointer];
                return 0;
            case 58:
                intStack[stackPointer++] = 12;
                return 0;
            case 59:
                intStack[(stackPointer++)] = intStack[15];
                intStack[(stackPointer++)] = (8);
                intStack[(stackPointer - 2)] &= intStack[--stackPointer];
                return 0;
            case 60:
                intStack[stackPointer++] = 6;
                return 0;
            case 61:
                intStack[stackPointer++] = 266;
                return 0;
            case 62:
                longStack[stackPointer++] = longInput;
                return 0;
            case 63:
                long x;
                long y;
                // Compares the two longs into -1, 0 or 1 in the lower long's int slot, then adds
                // that to the int beneath. An int 10 under longs 3 and 8 becomes [9].
                intStack[(stackPointer - 2)] = ((x = longStack[(stackPointer - 2)])
                        < (y = longStack[--stackPointer]) ? -1 : (x == y) ? 0 : 1);
                intStack[(stackPointer - 2)] += intStack[(--stackPointer)];
                return 0;
            case 64:
                intStack[stackPointer++] = 4;
                return 0;
            case 65:
                intStack[(stackPointer - 2)] += intStack[--stackPointer];
                return 0;
            case 66:
                Object tmp8 = objectStack[(--stackPointer)];
                objectStack[stackPointer] = null;
                objectStack[13] = tmp8;
                return 0;
            case 67:
                intStack[(stackPointer++)] = intStack[15];
                intStack[(stackPointer++)] = (16);
                intStack[(stackPointer - 2)] &= intStack[--stackPointer];
                return 0;
            case 68:
                intStack[(stackPointer++)] = (0);
                intStack[(stackPointer++)] = (1);
                return 0;
            case 69:
                intStack[stackPointer++] = 16;
                return 0;
            case 70:
                // For [1, 32, 4], this shifts 32 right by 4 to get 2, adds the 1 below to get 3,
                // then pushes 8404, giving [3, 8404]. Java uses only the low five bits of the
                // shift count.
                intStack[(stackPointer - 2)] >>= intStack[(--stackPointer)];
                intStack[(stackPointer - 2)] += intStack[(--stackPointer)];
                intStack[(stackPointer++)] = ((8404));
                return 0;
            case 71:
                intStack[stackPointer++] = 48;
                return 0;
            case 72:
                longStack[stackPointer++] = 0;
                return 0;
            case 73:
                long y1;
                long y2;
                // Same comparison as opcode 63, but the result is subtracted: an int 10 under
                // longs 8 and 3 gives 10 - 1 = 9.
                intStack[(stackPointer - 2)] = ((y1 = longStack[(stackPointer - 2)])
                        < (y2 = longStack[--stackPointer]) ? -1 : (y1 == y2) ? 0 : 1);
                intStack[(stackPointer - 2)] -= intStack[(--stackPointer)];
                return 0;
            case 74:
                Object tmp9 = objectStack[(--stackPointer)];
                objectStack[stackPointer] = null;
                objectStack[14] = tmp9;
                return 0;
            case 75:
                intStack[stackPointer++] = intStack[12];
                return 0;
            case 76:
                objectStack[(stackPointer++)] = objectStack[13];
                objectStack[(stackPointer++)] = objectStack[14];
                return 0;
            case 77:
                intStack[(stackPointer++)] = (2);
                intStack[((stackPointer++))] = (2);
                return 0;
            case 78:
                intStack[stackPointer++] = 29;
                return 0;
            case 79:
                // Adds the top two ints and leaves the sum twice: [2, 5] becomes [7, 7].
                intStack[(stackPointer - 2)] += intStack[--stackPointer];
                intStack[stackPointer++] = (intStack[(stackPointer - 2)]);
                return 0;
            case 80:
                intStack[stackPointer++] = 55;
                return 0;
            case 81:
                intStack[stackPointer++] = 18;
                return 0;
            case 82:
                intStack[stackPointer++] = 42;
                return 0;
            case 83:
                intStack[stackPointer++] = 38;
                return 0;
            case 84:
                objectStack[stackPointer++] = null;
                return 0;
            case 85:
                // Pops an object; condition is 0 when it is null.
                condition = (objectStack[(--stackPointer)] == null ? 0 : 1);
                objectStack[stackPointer] = null;
                return 0;
            case 86:
                intStack[(stackPointer++)] = (2);
                intStack[(stackPointer - 2)] %= intStack[--stackPointer];
                return 0;
            case 87:
                intStack[(stackPointer++)] = (91);
                intStack[(stackPointer - 2)] += intStack[--stackPointer];
                return 0;
            case 88:
                // Adds 31 and duplicates the sum: a top of 4 becomes [35, 35].
                intStack[(stackPointer++)] = (31);
                intStack[(stackPointer - 2)] += intStack[--stackPointer];
                intStack[(stackPointer++)] = (intStack[(stackPointer - 2)]);
                return 0;
            case 89:
                intStack[(stackPointer++)] = (49);
                return 0;
            case 90:
                intStack[(stackPointer++)] = (69);
                intStack[(stackPointer - 2)] += intStack[--stackPointer];
                return 0;
            case 91:
                // Keeps the original and pushes its remainder mod 128: [300] becomes [300, 44].
                intStack[(stackPointer++)] = (intStack[(stackPointer - 2)]);
                intStack[((stackPointer++))] = (128);
                intStack[(stackPointer - 2)] %= intStack[--stackPointer];
                return 0;
            case 92:
                intStack[(stackPointer++)] = intStack[11];
                intStack[(stackPointer++)] = intStack[12];
                // The object goes into the slot number after the two ints, in the object array.
                objectStack[stackPointer++] = objectStack[13];
                return 0;
            case 93:
                // Replaces the array on top with its length in the same slot of the int array. A
                // null there throws NullPointerException, and anything other than int[] throws
                // ClassCastException.
                Object tmp10 = objectStack[(stackPointer - 1)];
                objectStack[(stackPointer - 1)] = null;
                intStack[(stackPointer - 1)] = ((int[]) tmp10).length;
                return 0;
            case 94:
                intStack[stackPointer++] = 52;
                return 0;
            case 95:
                intStack[stackPointer++] = 17;
                return 0;
            case 96:
                intStack[stackPointer++] = 82;
                return 0;
            case 97:
                intStack[stackPointer++] = 7;
                return 0;
            case 98:
                intStack[(stackPointer - 2)] &= intStack[(--stackPointer)];
                return 0;
            case 99:
                intStack[(stackPointer++)] = intStack[15];
                intStack[((stackPointer++))] = (4);
                return 0;
            case 100:
                intStack[(stackPointer++)] = (8);
                intStack[(stackPointer - 2)] &= intStack[--stackPointer];
                return 0;
            case 101:
                // Drains long slots in the same order that opcode 18 drains ints.
                longResult = longStack[instructionPointer++];
                return 0;
            case 102:
                intStack[(stackPointer++)] = (6);
                // Int 6 and long 0 go into consecutive slots of different arrays.
                longStack[(stackPointer++)] = (0);
                return 0;
            case 103:
                intStack[(stackPointer++)] = (0);
                intStack[(stackPointer++)] = (0);
                intStack[(stackPointer++)] = (0);
                return 0;
            case 104:
                intStack[stackPointer++] = 3;
                return 0;
            case 105:
                // Signed shift that copies the sign bit in, so -16 >> 2 is -4.
                intStack[(stackPointer - 2)] >>= intStack[--stackPointer];
                return 0;
            case 106:
                intStack[(stackPointer++)] = (8403);
                intStack[(stackPointer++)] = (0);
                return 0;
            case 107:
                intStack[(stackPointer++)] = (48);
                intStack[(stackPointer++)] = (0);
                return 0;
            case 108:
                // Integer.MIN_VALUE stays unchanged because the product overflows.
                intStack[((stackPointer - 1))] *= (-1);
                return 0;
            case 109:
                intStack[(stackPointer++)] = (51);
                intStack[(stackPointer - 2)] += intStack[--stackPointer];
                return 0;
            case 110:
                intStack[stackPointer++] = 77;
                return 0;
            case 111:
                intStack[stackPointer++] = 57;
                return 0;
            case 112:
                intStack[(stackPointer - 2)] += intStack[--stackPointer];
                // Adds the top two, duplicates the sum and pushes 128: [3, 5] becomes [8, 8, 128].
                intStack[(stackPointer++)] = (intStack[(stackPointer - 2)]);
                intStack[(stackPointer++)] = (128);
                return 0;
            case 113:
                intStack[(stackPointer++)] = 4;
                intStack[(stackPointer++)] = 2;
                // The two pushed constants are multiplied, so the net effect is a single push of
                // 8.
                intStack[(stackPointer - 2)] *= intStack[--stackPointer];
                return 0;
            case 114:
                intStack[stackPointer++] = 67;
                return 0;
            case 115:
                intStack[stackPointer++] = 81;
                return 0;
            default:
                // Unknown opcodes leave all state untouched and come back unchanged.
                return bytecode;
        }
        // Reached only by opcodes 42 and 43, which break instead of returning.
        return 0;
    }

    /**
     * Fills the locals and leaves the working stack empty; instructionPointer stays unusable until
     * opcode 3 sets it.
     */
    public StackMachine(Object subject, int indentLevel, int lastLineLength, int maxLineLength, Object writer, Object cache, int indentLength, Object indentString) {
        objectStack[9] = subject;
        intStack[10] = indentLevel;
        intStack[11] = lastLineLength;
        intStack[12] = maxLineLength;
        objectStack[13] = writer;
        objectStack[14] = cache;
        intStack[15] = indentLength;
        objectStack[16] = indentString;
        stackPointer = 0;
        instructionPointer = -1;
    }

    /**
     * Same as the eight-argument form, but int slot 15 stays 0 and object slot 16 stays null.
     */
    public StackMachine(Object subject, int indentLevel, int lastLineLength, int maxLineLength, Object writer, Object cache) {
        objectStack[9] = subject;
        intStack[10] = indentLevel;
        intStack[11] = lastLineLength;
        intStack[12] = maxLineLength;
        objectStack[13] = writer;
        objectStack[14] = cache;
        stackPointer = 0;
        instructionPointer = -1;
    }
}
