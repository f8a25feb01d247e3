/*
 * Runs a small stack machine one instruction at a time: the caller sets intOperand or
 * objectOperand, calls step with an opcode, then reads intResult or objectResult. One stackTop
 * index drives both the int array and the object array, so a position can hold an int and an
 * object at once, and some opcodes push to one array and then the next slot of the other. Object
 * slots 6 to 8 act as three registers filled by the constructors, and int slot 9 acts as a
 * counter; both sit inside the same ten-entry arrays the stack grows through. step returns 0 for
 * each handled opcode and hands any other value back unchanged, so an unknown opcode looks the
 * same as a handled one only when it is 0.
 */
package io.weldaria.softpos.trustsdk.common.remote;

// Stack-based interpreter: each opcode manipulates the int/object stacks and registers.
public class getVpnOk {
    /**
     * Value pushed by opcode 1 and used by opcode 56 as the single entry of a reset stack.
     */
    public Object objectOperand;

    /**
     * Filled by opcode 5 from the frame cursor and by opcode 14 from the current top.
     */
    public Object objectResult;

    /**
     * Shares stackTop with objectStack. Slot 9 is also the counter that opcodes 23, 25 and 26
     * reset, increment and push, so an int pushed at depth 9 overwrites it.
     */
    private final int[] intStack = new int[10];
    private final long[] longStack = new long[10];
    private final float[] floatStack = new float[10];
    private final double[] doubleStack = new double[10];

    /**
     * Slots 6, 7 and 8 are registers, yet the stack also grows through them, so a push at depth 6
     * or more overwrites the first register. A push past index 9 or a pop below 0 throws
     * ArrayIndexOutOfBoundsException.
     */
    private final Object[] objectStack = new Object[10];
    private int stackTop;
    /**
     * Starts at -1, so opcode 5 or 10 run before any opcode 4 indexes -1 and throws.
     */
    private int frameBase;

    /**
     * Read by opcode 4 as a count of entries to drop and by opcode 6 as the int to push.
     */
    public int intOperand;
    /**
     * Set by the pop-and-test opcodes as 1 or 0, or by 7 and 10 as a raw int.
     */
    public int intResult;

    public long longValue;

    public long scratchLong;
    public float floatOperand;

    public float floatResult;
    public double scratchDouble;
    public double altDouble;

    public getVpnOk(
            Object param1,
            Object param2,
            Object param3
    ) {
        // Only the register slots are filled; the stack itself starts empty at index 0.
        objectStack[6] = param1;
        objectStack[7] = param2;
        objectStack[8] = param3;
        stackTop = 0;
        frameBase = -1;
    }

    public getVpnOk(
            Object param1,
            Object param2
    ) {
        // Register slot 8 stays null until opcode 2 or 18 writes it.
        objectStack[6] = param1;
        objectStack[7] = param2;
        stackTop = 0;
        frameBase = -1;
    }

    /**
     * Handles one opcode per call against the shared state; nothing here loops over a program, so
     * the caller supplies the sequence and sets operands between calls.
     */
    public int step(int opcode) {
        switch (opcode) {
            case 1:
                objectStack[stackTop++] = objectOperand;
                return 0;

            case 2: {
                // Pops the top object into register slot 8 and nulls the vacated slot.
                Object value = objectStack[--stackTop];
                objectStack[stackTop] = null;
                objectStack[8] = value;
                return 0;
            }

            case 3:
                objectStack[stackTop++] = objectStack[6];
                return 0;

            case 4:
                // Drops intOperand entries and marks the new top as the frame start. For example,
                // stackTop 5 and intOperand 3 give stackTop 2 and frameBase 2.
                frameBase = (stackTop -= intOperand);
                return 0;

            case 5:
                // Opcodes 5 and 10 share this cursor and both advance it, so reading an object and
                // then an int takes consecutive slots.
                objectResult = objectStack[frameBase];
                objectStack[frameBase++] = null;
                return 0;

            case 6:
                intStack[stackTop++] = intOperand;
                return 0;

            case 7:
                intResult = intStack[--stackTop];
                return 0;

            case 8:
                objectStack[stackTop++] = objectStack[7];
                return 0;

            case 9:
                objectStack[stackTop++] = objectStack[6];
                // Pushes two entries: register 6 into the object array, then 1 into the int array
                // at the next index.
                intStack[stackTop++] = 1;
                return 0;

            case 10:
                intResult = intStack[frameBase++];
                return 0;

            case 11:
                // Duplicates the top object, leaving both slots holding the same reference.
                objectStack[stackTop] = objectStack[stackTop - 1];
                stackTop++;
                return 0;

            case 12:
                objectStack[stackTop++] = objectStack[8];
                return 0;

            case 13: {
                // Pops two objects and compares them by identity, not equals, so two distinct but
                // equal strings give 0.
                stackTop -= 2;
                Object left = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object right = objectStack[stackTop + 1];
                objectStack[stackTop + 1] = null;
                intResult = (left == right) ? 1 : 0;
                return 0;
            }

            case 14:
                // Copies the top into objectResult and nulls the slot without moving stackTop, so
                // the slot stays counted but now holds null.
                objectResult = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                return 0;

            case 15: {
                Object value = objectStack[--stackTop];
                objectStack[stackTop] = null;
                objectStack[7] = value;
                return 0;
            }

            case 16:
                intResult = (intStack[--stackTop] != 0) ? 1 : 0;
                return 0;

            case 17:
                intResult = (intStack[--stackTop] == 0) ? 1 : 0;
                return 0;

            case 18: {
                // Copies the top into register slot 8 through the free slot above it, which is
                // cleared again, so stackTop does not change.
                objectStack[stackTop] = objectStack[stackTop - 1];
                Object value = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[8] = value;
                return 0;
            }

            case 19:
                objectStack[stackTop - 1] = null;
                // Replaces the top object with register 6 in place.
                objectStack[stackTop - 1] = objectStack[6];
                return 0;

            case 20:
                objectStack[stackTop++] = null;
                intStack[stackTop++] = 1;
                return 0;

            case 21:
                objectStack[stackTop++] = null;
                return 0;

            case 22:
                intStack[stackTop++] = 0;
                return 0;

            case 23:
                // Resets the counter in int slot 9 to 0 and then pushes register 8 as an object.
                intStack[stackTop] = 0;
                intStack[9] = intStack[stackTop];
                objectStack[stackTop++] = objectStack[8];
                return 0;

            case 24:
                intStack[stackTop++] = 1;
                return 0;

            case 25:
                intStack[9]++;
                return 0;

            case 26:
                intStack[stackTop++] = intStack[9];
                return 0;

            case 27:
                intResult = (intStack[--stackTop] < 0) ? 1 : 0;
                return 0;

            case 28:
                // Inverted test: intResult becomes 1 when the popped object is null.
                intResult = (objectStack[--stackTop] != null) ? 0 : 1;
                // Clears the popped slot so the array holds no stale reference.
                objectStack[stackTop] = null;
                return 0;

            case 29:
                objectStack[--stackTop] = null;
                return 0;

            case 30:
                intStack[stackTop++] = 2;
                return 0;

            case 31: {
                // Reduces the top int mod 2, then pops that position and nulls its object slot.
                // Java keeps the dividend's sign, so -5 gives -1.
                intStack[stackTop] = 2;
                intStack[stackTop - 1] %= intStack[stackTop];
                objectStack[--stackTop] = null;
                return 0;
            }

            case 32:
                // Pushes 2 and immediately takes it mod 2, so the net effect is pushing 0.
                intStack[stackTop++] = 2;
                intStack[stackTop] = 2;
                intStack[stackTop - 1] %= intStack[stackTop];
                return 0;

            case 33:
                // Uses the free slot above the top as scratch for the divisor; the top 7 becomes
                // 1.
                intStack[stackTop] = 2;
                intStack[stackTop - 1] %= intStack[stackTop];
                return 0;

            case 34:
                intStack[stackTop] = 47;
                intStack[stackTop - 1] += intStack[stackTop];
                return 0;

            case 35:
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;

            case 36:
                intStack[stackTop] = 128;
                intStack[stackTop - 1] %= intStack[stackTop];
                return 0;

            case 37:
                stackTop--;
                // Pops the divisor and stores the remainder into the entry beneath it; a popped 0
                // throws ArithmeticException.
                intStack[stackTop - 1] %= intStack[stackTop];
                return 0;

            case 38:
                // Adds 63 to the top and then duplicates the sum.
                intStack[stackTop] = 63;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;

            case 39:
                intStack[stackTop++] = 128;
                return 0;

            case 40:
                intStack[stackTop++] = 41;
                return 0;

            case 41: {
                stackTop--;
                // Pops the top and adds it into the entry beneath.
                intStack[stackTop - 1] += intStack[stackTop];
                return 0;
            }

            case 42:
                intStack[stackTop++] = 37;
                return 0;

            case 43:
                // Adds the top into the entry below and copies the sum back up without changing
                // depth: 3 and 4 become 7 and 7.
                intStack[stackTop - 2] += intStack[stackTop - 1];
                intStack[stackTop - 1] = intStack[stackTop - 2];
                return 0;

            case 44:
                intStack[stackTop++] = 4;
                return 0;

            case 45:
                intStack[stackTop++] = 5;
                return 0;

            case 46:
                intStack[stackTop++] = 89;
                return 0;

            case 47:
                // Duplicates the top int and then pushes 128 above the copy.
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop++] = 128;
                return 0;

            case 48:
                intStack[stackTop++] = 31;
                return 0;

            case 49:
                intStack[stackTop++] = 34;
                return 0;

            case 50:
                intStack[stackTop++] = 7;
                return 0;

            case 51:
                intStack[stackTop++] = 58;
                return 0;

            case 52:
                intStack[stackTop++] = 29;
                return 0;

            case 53:
                intStack[stackTop++] = 97;
                return 0;

            case 54:
                intStack[stackTop++] = 69;
                return 0;

            case 55:
                intStack[stackTop++] = 23;
                return 0;

            // Clears only the object slots below the old top, while ints stay in place. It then
            // restarts the stack with objectOperand as its single entry.
            case 56:
                for (int i = stackTop - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                stackTop = 1;
                objectStack[0] = objectOperand;
                return 0;

            case 57:
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                return 0;

            case 58:
                // Pops the divisor, takes the remainder into the entry beneath, then pops again
                // and nulls that object slot, so depth drops by two.
                stackTop--;
                intStack[stackTop - 1] %= intStack[stackTop];
                objectStack[--stackTop] = null;
                return 0;

            case 59:

                return 0;

            case 60:

                intStack[stackTop++] = 21;
                return 0;

            case 61:
                // Same sum-and-copy as 43, then pushes 128.
                intStack[stackTop - 2] += intStack[stackTop - 1];
                intStack[stackTop - 1] = intStack[stackTop - 2];
                intStack[stackTop++] = 128;
                return 0;

            case 62:
                // Pushes register 7 and then register 8, so register 8 ends on top.
                objectStack[stackTop++] = objectStack[7];
                objectStack[stackTop++] = objectStack[8];
                return 0;

            case 63:
                intStack[stackTop] = 83;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;

            case 64:
                intStack[stackTop] = 95;
                intStack[stackTop - 1] += intStack[stackTop];
                return 0;

            case 65:
                // Divides by zero on purpose: always throws ArithmeticException.
                intStack[stackTop++] = 77;
                intStack[stackTop] = 0;
                intStack[stackTop - 1] /= intStack[stackTop];
                return 0;

            case 66:
                intStack[stackTop++] = 3;
                return 0;

            case 67:
                intStack[stackTop++] = 90;
                return 0;

            case 68:
                intStack[stackTop] = 31;
                intStack[stackTop - 1] += intStack[stackTop];
                return 0;

            case 69:
                // Pushes the top int mod 128 above the original: 300 leaves 300 and 44.
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop] = 128;
                intStack[stackTop - 1] %= intStack[stackTop];
                return 0;

            case 70:
                intStack[stackTop++] = 115;
                return 0;

            case 71:
                intStack[stackTop++] = 70;
                intStack[stackTop++] = 0;
                return 0;

            case 72:
                stackTop--;
                // Pops the divisor and divides the entry beneath by it; after opcode 71 the
                // divisor is 0, which throws ArithmeticException.
                intStack[stackTop - 1] /= intStack[stackTop];
                return 0;

            case 73:
                intStack[stackTop++] = 54;
                return 0;

            case 74:
                intStack[stackTop++] = 56;
                return 0;

            default:
                // Hands an unhandled opcode back to the caller unchanged while leaving all state
                // untouched.
                return opcode;
        }
    }
}
