/*
 * Interprets integer opcodes one at a time against five parallel typed arrays that share one slot
 * index, so a push of any type advances stackPointer for all of them. What a slot holds depends on
 * which array the opcode touches. Callers set the public operand fields before calling execute and
 * read the result fields afterwards. Object slots 8 and 9 hold the constructor inputs, which some
 * opcodes copy onto the stack or replace. Opcode 2 drops a group of slots and sets readPointer,
 * after which opcodes 3, 14 and 47 read those slots back in push order.
 */
package io.weldaria.softpos.trustsdk;

/**
 * Small stack machine: every opcode passed to {@link #execute(int)} works on the typed
 * stacks and moves values between them and the public operand and result fields.
 */
public class ValueStackMachine {
    /**
     * Output fields written by execute; each keeps its value until a later opcode overwrites it,
     * so read it right after the opcode that sets it.
     */
    public float floatResult;
    public Object objectResult;
    public int intResult;
    /**
     * Input fields read by opcodes 48 (float), 10 and 2 (int), 4 and 24 (object) and 42 (long);
     * set them before calling execute with those opcodes.
     */
    public float floatOperand;
    public double doubleOperand;
    public int intOperand;
    public Object objectOperand;
    public long longOperand;

    public long longRegister;
    public double doubleRegister;

    /**
     * All five arrays are indexed by the same stackPointer, and objectStack slots 8 and 9 double
     * as input storage, so object pushes that reach slot 8 overwrite the first input.
     */
    private final int[] intStack = new int[10];
    private final long[] longStack = new long[10];
    private final float[] floatStack = new float[10];
    private final double[] doubleStack = new double[10];
    private final Object[] objectStack = new Object[10];

    /**
     * Next free slot; starts at 0, and every push or pop moves it for all arrays at once.
     */
    private int stackPointer;
    /**
     * Stays -1 until opcode 2 runs, so reading through it with opcodes 3, 14 or 47 before then
     * indexes slot -1 and throws ArrayIndexOutOfBoundsException.
     */
    private int readPointer;

    /**
     * Stores the two inputs in the top object slots, leaving slots 0 to 7 as working stack.
     */
    public ValueStackMachine(Object in0, Object in1) {
        objectStack[8] = in0;
        objectStack[9] = in1;
        this.stackPointer = 0;
        this.readPointer = -1;
    }

    /**
     * Only slot 8 is filled and slot 9 stays null, so opcodes 67 and 69 push null with this
     * constructor.
     */
    public ValueStackMachine(Object in0) {
        objectStack[8] = in0;
        this.stackPointer = 0;
        this.readPointer = -1;
    }

    /** Runs one opcode; returns 0 when it is known, otherwise the opcode itself. */
    public int execute(int e) {
        // Any opcode without a case, including 0, reaches default and is returned unchanged, so
        // opcode 0 also yields 0, the same as a handled opcode.
        switch(e) {
            case 1: {
                objectStack[stackPointer++] = objectStack[8];
                break;
            }

            case 2: {
                // Drops intOperand slots and points readPointer at the lowest dropped one; e.g.
                // with a and b pushed (stackPointer 2) and intOperand 2, both pointers become 0
                // and two opcode 14 calls yield a, then b.
                stackPointer -= intOperand;
                readPointer = stackPointer;
                break;
            }

            case 3: {
                objectResult = objectStack[readPointer++];
                // Clears the slot just read so the object array no longer holds the reference.
                objectStack[readPointer - 1] = null;
                break;
            }

            case 4: {
                objectStack[stackPointer++] = objectOperand;
                break;
            }

            case 5: {
                // Pushes 2 twice, so a following opcode 6 leaves 2 % 2 = 0.
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 2;
                break;
            }

            case 6: {
                stackPointer--;
                // Pops the divisor and replaces the value below with the remainder; Java's % keeps
                // the dividend's sign, so -7 % 2 gives -1, and a zero divisor throws
                // ArithmeticException.
                intStack[stackPointer - 1] = (intStack[stackPointer - 1]) % (intStack[stackPointer]);
                break;
            }

            case 7: {
                objectStack[--stackPointer] = null;
                break;
            }

            case 8: {
                // Peeks rather than pops: the slot's object is cleared but stackPointer stays put.
                objectResult = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                break;
            }

            case 9:
                break;
            case 10:
                intStack[stackPointer++] = intOperand;
                break;
            case 11:
                intStack[stackPointer++] = 101;
                break;
            case 12:
                stackPointer--;
                intStack[stackPointer - 1] = (intStack[stackPointer - 1]) + (intStack[stackPointer]);
                break;
            case 13:
                // Duplicates the top value and reduces the copy modulo 128, using the slot above
                // as scratch, so the stack grows by one; e.g. 300 becomes 300, 44.
                intStack[stackPointer] = intStack[stackPointer - 1];
                intStack[stackPointer + 1] = 128;
                stackPointer++;
                intStack[stackPointer - 1] = (intStack[stackPointer - 1]) % (intStack[stackPointer]);
                break;
            case 14:
                intResult = intStack[readPointer++];
                break;
            case 15:
                intStack[stackPointer++] = 2;
                break;
            case 16:
                // Pops an int and sets intResult to its logical negation, 1 for zero and 0
                // otherwise; opcode 19 gives the opposite.
                intResult = intStack[--stackPointer] == 0 ? 1 : 0;
                break;
            case 17:
                // Adds 109 to the top value in place and pushes a copy, so 1 becomes 110, 110;
                // opcodes 63 and 71 do the same with 7 and 85.
                intStack[stackPointer] = 109;
                intStack[stackPointer - 1] = (intStack[stackPointer - 1]) + (intStack[stackPointer]);
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                break;
            case 18:
                intStack[stackPointer++] = 128;
                break;
            case 19:
                intResult = (intStack[--stackPointer]) == 0 ? 0 : 1;
                break;
            case 20:
                // 19 / 0: always throws ArithmeticException
                intStack[stackPointer] = 19;
                intStack[stackPointer + 1] = 0;
                stackPointer++;
                intStack[stackPointer - 1] = (intStack[stackPointer - 1]) / (intStack[stackPointer]);
                break;
            case 21:
                intResult = intStack[--stackPointer];
                break;
            case 22:
                intStack[stackPointer++] = 1;
                break;
            case 23:
                intStack[stackPointer++] = 0;
                break;
            case 24: {
                // Clears only object entries below stackPointer; int, long, float and double
                // entries keep their values, and slots at or above stackPointer, including inputs
                // 8 and 9 while it is below 8, are untouched.
                for (int i = stackPointer - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                stackPointer = 1;
                objectStack[0] = objectOperand;
                break;
            }

            case 25: {
                stackPointer--;
                // Computes the remainder, then pops once more, clearing that slot's object entry.
                intStack[stackPointer - 1] = (intStack[stackPointer - 1]) % (intStack[stackPointer]);
                objectStack[--stackPointer] = null;
                break;
            }

            case 26:
                intStack[stackPointer++] = 67;
                break;
            case 27:
                // Pops two values and pushes their sum plus a copy of it: 3, 4 becomes 7, 7.
                stackPointer--;
                intStack[stackPointer - 1] = (intStack[stackPointer - 1]) + (intStack[stackPointer]);
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                break;
            case 28:
                intStack[stackPointer++] = 30;
                // Pushes 30 then 0; a following opcode 6 or 29 would divide by that zero and throw
                // ArithmeticException.
                intStack[stackPointer++] = 0;
                break;
            case 29: {
                stackPointer--;
                intStack[stackPointer - 1] = (intStack[stackPointer - 1]) / (intStack[stackPointer]);
                objectStack[--stackPointer] = null;
                break;
            }

            case 30:
                intStack[stackPointer++] = 62;
                break;
            case 31:
                intStack[stackPointer++] = 37;
                break;
            case 32: {
                intStack[stackPointer] = 2;
                intStack[stackPointer - 1] = (intStack[stackPointer - 1]) % (intStack[stackPointer]);
                objectStack[--stackPointer] = null;
                break;
            }

            case 33:
                // Adds a constant to the top value in place; the slot above holds the constant
                // only as scratch and is not pushed. Opcodes 34, 54 and 72 follow the same pattern
                // with 89, 107 and 21.
                intStack[stackPointer] = 43;
                intStack[stackPointer - 1] = (intStack[stackPointer - 1]) + (intStack[stackPointer]);
                break;
            case 34:
                intStack[stackPointer] = 89;
                intStack[stackPointer - 1] = (intStack[stackPointer - 1]) + (intStack[stackPointer]);
                break;
            case 35:
                // Duplicates the top and pushes 128, leaving x, x, 128, so a following opcode 6
                // yields x and x % 128.
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                intStack[stackPointer++] = 128;
                break;
            case 36:
                objectStack[stackPointer++] = null;
                break;
            case 37:
                intStack[stackPointer++] = 54;
                break;
            case 38:
                intStack[stackPointer++] = 17;
                break;
            case 39:
                intStack[stackPointer++] = 8;
                break;
            case 40:
                stackPointer--;
                // Arithmetic shift: the sign bit is copied in, and Java uses only the low five
                // bits of the count, so -16 >> 2 is -4 and a count of 33 shifts by 1.
                intStack[stackPointer - 1] = (intStack[stackPointer - 1]) >> (intStack[stackPointer]);
                break;
            case 41:
                // Keeps only the low 16 bits as an unsigned value, so -1 becomes 65535.
                intStack[stackPointer - 1] = (char) intStack[stackPointer - 1];
                break;
            case 42:
                longStack[stackPointer++] = longOperand;
                break;
            case 43:
                longStack[stackPointer] = 0L;
                // Compares the long in the top slot with zero as -1, 0 or 1 in that slot's int
                // entry, then subtracts that sign from the int below: a, L with L = 5 becomes a -
                // 1.
                intStack[stackPointer - 1] = longStack[stackPointer - 1] < longStack[stackPointer] ? -1 : (longStack[stackPointer - 1] == longStack[stackPointer]) ? 0 : 1;
                stackPointer--;
                intStack[stackPointer - 1] = (intStack[stackPointer - 1]) - (intStack[stackPointer]);
                break;
            case 44:
                intStack[stackPointer++] = 16;
                break;
            case 45:
                stackPointer--;
                intStack[stackPointer - 1] = (intStack[stackPointer - 1]) >> (intStack[stackPointer]);
                stackPointer--;
                // With a, b, c on the stack this leaves a + (b >> c).
                intStack[stackPointer - 1] = (intStack[stackPointer - 1]) + (intStack[stackPointer]);
                break;
            case 46:
                intStack[stackPointer++] = 22921;
                break;
            case 47:
                floatResult = floatStack[readPointer++];
                break;
            case 48:
                floatStack[stackPointer++] = floatOperand;
                break;
            case 49:
                floatStack[stackPointer++] = 0f;
                floatStack[stackPointer++] = 0f;
                break;
            case 50:
                floatStack[stackPointer] = 0f;
                // Float counterpart of opcode 43; NaN is neither greater than nor equal to 0, so
                // it counts as -1. Opcode 51 stores that sign in place without the subtraction.
                intStack[stackPointer - 1] = floatStack[stackPointer - 1] > floatStack[stackPointer] ? 1 : (floatStack[stackPointer - 1] == floatStack[stackPointer]) ? 0 : -1;
                stackPointer--;
                intStack[stackPointer - 1] = (intStack[stackPointer - 1]) - (intStack[stackPointer]);
                break;
            case 51:
                floatStack[stackPointer] = 0f;
                intStack[stackPointer - 1] = floatStack[stackPointer - 1] > floatStack[stackPointer] ? 1 : (floatStack[stackPointer - 1] == floatStack[stackPointer]) ? 0 : -1;
                break;
            case 52:
                intStack[stackPointer++] = 41;
                break;
            case 53:
                intStack[stackPointer] = 2;
                intStack[stackPointer + 1] = 2;
                stackPointer++;
                // Pushes a 0 computed as 2 % 2, using the slot above as scratch.
                intStack[stackPointer - 1] = (intStack[stackPointer - 1]) % (intStack[stackPointer]);
                break;
            case 54:
                intStack[stackPointer] = 107;
                intStack[stackPointer - 1] = (intStack[stackPointer - 1]) + (intStack[stackPointer]);
                break;
            case 55:
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                break;
            case 56:
                intStack[stackPointer] = 128;
                // Reduces the top value in place modulo 128, or modulo 2 for opcode 57, with the
                // slot above as scratch.
                intStack[stackPointer - 1] = (intStack[stackPointer - 1]) % (intStack[stackPointer]);
                break;
            case 57:
                intStack[stackPointer] = 2;
                intStack[stackPointer - 1] = (intStack[stackPointer - 1]) % (intStack[stackPointer]);
                break;
            case 58:
                // Pops an object and reports 1 when it is null, 0 otherwise.
                intResult = objectStack[--stackPointer] != null ? 0 : 1;
                objectStack[stackPointer] = null;
                break;
            case 59:
                intStack[stackPointer++] = 31;
                break;
            case 60:
                stackPointer--;
                // Multiplies the top two ints, then pushes the first input into the freed slot, so
                // the product sits just below that object.
                intStack[stackPointer - 1] = (intStack[stackPointer - 1]) * (intStack[stackPointer]);
                objectStack[stackPointer++] = objectStack[8];
                break;
            case 61:
                stackPointer--;
                // Adds the top two ints and pushes 31 on top of the sum.
                intStack[stackPointer - 1] = (intStack[stackPointer - 1]) + (intStack[stackPointer]);
                intStack[stackPointer++] = 31;
                break;
            case 62:
                // Peeks at the top int without popping it, unlike opcode 21.
                intResult = intStack[stackPointer - 1];
                break;
            case 63:
                intStack[stackPointer] = 7;
                intStack[stackPointer - 1] = (intStack[stackPointer - 1]) + (intStack[stackPointer]);
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                break;
            case 64:
                intStack[stackPointer++] = 115;
                break;
            case 65:
                intStack[stackPointer++] = 68;
                break;
            case 66:
                intStack[stackPointer++] = 75;
                break;
            case 67:
                objectStack[stackPointer++] = objectStack[8];
                objectStack[stackPointer++] = objectStack[9];
                break;
            case 68:
                stackPointer--;
                // Pops two objects and compares them by reference, not with equals, then clears
                // both slots.
                intResult = objectStack[stackPointer - 1] == objectStack[stackPointer] ? 1 : 0;
                objectStack[stackPointer] = null;
                objectStack[--stackPointer] = null;
                break;
            case 69:
                objectStack[stackPointer++] = objectStack[9];
                break;
            case 70:
                stackPointer--;
                // Moves the popped object into input slot 9, replacing the second input, then
                // pushes the first input in its place.
                objectStack[9] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                objectStack[stackPointer++] = objectStack[8];
                break;
            case 71:
                intStack[stackPointer] = 85;
                intStack[stackPointer - 1] = (intStack[stackPointer - 1]) + (intStack[stackPointer]);
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                break;
            case 72:
                intStack[stackPointer] = 21;
                intStack[stackPointer - 1] = (intStack[stackPointer - 1]) + (intStack[stackPointer]);
                break;
            case 73:
                Object array = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                // Reads the top object as an int array and stores its length in the same slot's
                // int entry, then pops that slot; a non-array object throws ClassCastException and
                // null throws NullPointerException.
                intStack[stackPointer - 1] = ((int[]) array).length;
                objectStack[--stackPointer] = null;
                break;
            case 74:
                intStack[stackPointer++] = 4;
                break;
            default: {
                return e;
            }
        }

        // Every opcode with a case reports 0.
        return 0;
    }
}
