/*
 * Executes a small stack machine one opcode at a time. A caller sets the public input fields
 * (operand, longOperand, floatOperand, argument), calls execute with an opcode, and reads results
 * from register, floatRegister or accumulator. The int, long, float and object arrays are parallel
 * and share one stack pointer, so each slot index is used by whichever type an opcode writes
 * there. Object slots 7 to 10 serve as fixed locals that store and load opcodes address directly.
 * Opcode 1 must run before opcodes 2, 12 or 50, because those read upward from readIndex, which
 * starts at -1.
 */
package io.weldaria.softpos.trustsdk.interpreter.handlers;

/**
 * Stack-based interpreter: each call to {@link #execute(int)} runs one opcode
 * against typed operand stacks that share a single stack pointer.
 */
public class KeyRequestOpcodeHandler {

    /**
     * Each array has eleven slots, so any push past index 10 throws
     * ArrayIndexOutOfBoundsException, and the object locals at 7 to 10 share this range with the
     * stack.
     */
    private final int[] intStack = new int[11];
    private final long[] longStack = new long[11];
    private final float[] floatStack = new float[11];
    private final double[] doubleStack = new double[11];
    private final Object[] objectStack = new Object[11];

    /**
     * Receives int results: a popped value (21), a peek (60), a frame read (12), and 0/1 flags
     * from 14, 20 and 66.
     */
    public int register;
    public float floatRegister;

    /**
     * Input object pushed by opcode 3 and placed at the bottom of the stack by opcode 24.
     */
    public Object argument;
    public Object accumulator;

    /**
     * Used both as the frame size for opcode 1 and as the int literal pushed by opcode 9.
     */
    public int operand;
    public long longOperand;
    public float floatOperand;
    public double doubleValue;

    private int sp;
    /**
     * Start of the frame marked by opcode 1; each frame read post-increments it, so successive
     * reads walk upward.
     */
    private int readIndex;
    public long scratchLong;
    public double scratchDouble;

    /**
     * Runs one opcode. Returns 0 when the opcode was handled, otherwise the opcode itself.
     */
    public int execute(int target) {
        switch (target) {
            case 1:
                // Drops operand slots and marks the new top as the read start; e.g. sp 5 and
                // operand 3 give sp and readIndex 2, so later frame reads fetch slots 2, 3 and 4
                // in order.
                readIndex = sp -= operand;
                return 0;
            case 2: {
                int index = readIndex++;
                Object value = objectStack[index];
                // Nulling the slot means the stack no longer holds the reference once it moves to
                // the accumulator.
                objectStack[index] = null;
                accumulator = value;
                return 0;
            }
            case 3:
                objectStack[sp++] = argument;
                return 0;
            case 4:
                objectStack[sp++] = objectStack[7];
                return 0;
            case 5:
                intStack[sp++] = 2;
                return 0;
            case 6: {
                // The constant goes into the free slot above the top as a scratch divisor, not a
                // push; e.g. a top of 7 becomes 7 % 2 = 1, and sp then falls by one through the
                // object pop.
                intStack[sp] = 2;
                intStack[sp - 1] %= intStack[sp];
                objectStack[--sp] = null;
                return 0;
            }
            case 7:
                break;
            case 8: {
                // sp stays unchanged here; only the slot is cleared after its value moves to the
                // accumulator.
                Object value = objectStack[sp - 1];
                objectStack[sp - 1] = null;
                accumulator = value;
                break;
            }
            case 9:
                intStack[sp++] = operand;
                return 0;
            case 10: {
                intStack[sp] = 77;
                intStack[sp - 1] += intStack[sp];
                return 0;
            }
            case 11: {
                // Pushes a copy of the top reduced modulo 128 and leaves the original in place;
                // e.g. 300 stays and 44 is pushed. Java's % keeps the sign, so -5 pushes -5.
                intStack[sp] = intStack[sp - 1];
                intStack[sp + 1] = 128;
                intStack[sp] %= intStack[sp + 1];
                sp++;
                return 0;
            }
            case 12:
                register = intStack[readIndex++];
                return 0;
            case 13: {
                sp--;
                intStack[sp - 1] %= intStack[sp];
                return 0;
            }
            case 14:
                // Pops the top and reduces it to a flag, where any non-zero value gives 1; opcode
                // 20 gives the inverse.
                register = intStack[--sp] == 0 ? 0 : 1;
                return 0;
            case 15:
                intStack[sp++] = 54;
                return 0;
            case 16: {
                intStack[sp] = 0;
                intStack[sp - 1] /= intStack[sp];
                objectStack[--sp] = null;
                return 0;
            }
            case 17: {
                // Adds the constant to the top, then pushes a copy of the sum; opcode 67 does the
                // same with 125.
                intStack[sp] = 69;
                intStack[sp - 1] += intStack[sp];
                intStack[sp] = intStack[sp - 1];
                sp++;
                return 0;
            }
            case 18: {
                intStack[sp] = 128;
                intStack[sp - 1] %= intStack[sp];
                return 0;
            }
            case 19: {
                intStack[sp] = 2;
                intStack[sp - 1] %= intStack[sp];
                return 0;
            }
            case 20:
                register = intStack[--sp] != 0 ? 0 : 1;
                return 0;
            case 21:
                register = intStack[--sp];
                return 0;
            case 22:
                intStack[sp++] = 0;
                return 0;
            case 23:
                intStack[sp++] = 1;
                return 0;
            case 24: {
                // Only object slots below the old sp are cleared, so the locals at 7 to 10 survive
                // whenever sp was at most 7.
                for (int i = sp - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                sp = 1;
                objectStack[0] = argument;
                return 0;
            }
            case 25: {
                // Pops the top object into local slot 8; opcodes 26 and 28 store into 9 and 10,
                // and opcodes 29, 27 and 30 push them back.
                Object value = objectStack[--sp];
                objectStack[sp] = null;
                objectStack[8] = value;
                return 0;
            }
            case 26: {
                Object value = objectStack[--sp];
                objectStack[sp] = null;
                objectStack[9] = value;
                return 0;
            }
            case 27:
                objectStack[sp++] = objectStack[9];
                return 0;
            case 28: {
                Object value = objectStack[--sp];
                objectStack[sp] = null;
                objectStack[10] = value;
                return 0;
            }
            case 29:
                objectStack[sp++] = objectStack[8];
                return 0;
            case 30:
                objectStack[sp++] = objectStack[10];
                return 0;
            case 31:
                objectStack[--sp] = null;
                return 0;
            case 32:
                longStack[sp++] = longOperand;
                return 0;
            case 33:
                intStack[sp++] = 5;
                return 0;
            case 34:
                longStack[sp++] = 0L;
                return 0;
            case 35: {
                sp--;
                // Pops the right operand and writes -1, 0 or 1 into the int slot of the left one;
                // e.g. 3 and 5 give -1.
                long left = longStack[sp - 1];
                long right = longStack[sp];
                intStack[sp - 1] = left < right ? -1 : left == right ? 0 : 1;
                return 0;
            }
            case 36: {
                sp--;
                intStack[sp - 1] -= intStack[sp];
                return 0;
            }
            case 37: {
                // Pushes the same reference again; both slots then refer to one object.
                objectStack[sp] = objectStack[sp - 1];
                sp++;
                return 0;
            }
            case 38:
                intStack[sp++] = 119;
                return 0;
            case 39: {
                sp--;
                intStack[sp - 1] += intStack[sp];
                return 0;
            }
            case 40: {
                intStack[sp] = intStack[sp - 1];
                sp++;
                return 0;
            }
            case 41:
                objectStack[sp++] = null;
                return 0;
            case 42:
                intStack[sp++] = 17;
                return 0;
            case 43: {
                // Adds the two top ints, leaves the sum in both slots, then pushes 128; e.g. [3,
                // 4] becomes [7, 7, 128].
                intStack[sp - 2] += intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp++] = 128;
                return 0;
            }
            case 44: {
                // The cast throws ClassCastException unless the top is an int[]; the length is
                // written to the int slot at that index before sp drops by one.
                Object array = objectStack[sp - 1];
                objectStack[sp - 1] = null;
                intStack[sp - 1] = ((int[]) array).length;
                objectStack[--sp] = null;
                return 0;
            }
            case 45:
                intStack[sp++] = 70;
                return 0;
            case 46:
                intStack[sp++] = 86;
                return 0;
            case 47:
                intStack[sp++] = 19;
                return 0;
            case 48: {
                intStack[sp++] = 0;
                // Pushes two slots: an int 0, then a float 0 above it.
                floatStack[sp++] = 0.0F;
                return 0;
            }
            case 49:
                floatStack[sp++] = 0.0F;
                return 0;
            case 50:
                floatRegister = floatStack[readIndex++];
                return 0;
            case 51:
                floatStack[sp++] = floatOperand;
                return 0;
            case 52: {
                // Compares the top float with 0.0 as -1, 0 or 1, then subtracts that result from
                // the int beneath; e.g. an int 4 under a float 2.5 leaves 3. NaN yields -1 because
                // both tests fail.
                floatStack[sp] = 0.0F;
                float left = floatStack[sp - 1];
                float right = floatStack[sp];
                intStack[sp - 1] = left > right ? 1 : left == right ? 0 : -1;
                sp--;
                intStack[sp - 1] -= intStack[sp];
                return 0;
            }
            case 53:
                intStack[sp++] = 41;
                return 0;
            case 54: {
                intStack[sp++] = 2;
                intStack[sp++] = 2;
                return 0;
            }
            case 55: {
                // Pops the divisor and reduces the next value modulo it, then also pops that
                // slot's object entry, so sp drops by two.
                sp--;
                intStack[sp - 1] %= intStack[sp];
                objectStack[--sp] = null;
                return 0;
            }
            case 56:
                intStack[sp++] = 77;
                return 0;
            case 57:
                intStack[sp++] = 128;
                return 0;
            case 58: {
                objectStack[sp++] = null;
                Object array = objectStack[sp - 1];
                objectStack[sp - 1] = null;
                intStack[sp - 1] = ((int[]) array).length;
                objectStack[--sp] = null;
                return 0;
            }
            case 59: {
                intStack[sp] = 2;
                intStack[sp + 1] = 2;
                // Leaves 2 % 2 = 0 as the new top.
                intStack[sp] %= intStack[sp + 1];
                sp++;
                return 0;
            }
            case 60:
                register = intStack[sp - 1];
                return 0;
            case 61:
                intStack[sp++] = 67;
                return 0;
            case 62: {
                intStack[sp++] = 29;
                intStack[sp++] = 0;
                return 0;
            }
            case 63: {
                sp--;
                // Integer division truncates toward zero (-7 / 2 gives -3), and a zero divisor
                // throws ArithmeticException; sp drops by two, as in opcode 55.
                intStack[sp - 1] /= intStack[sp];
                objectStack[--sp] = null;
                return 0;
            }
            case 64:
                intStack[sp++] = 84;
                return 0;
            case 65:
                intStack[sp++] = 2;
                return 0;
            case 66: {
                // Sets register to 1 only when both popped objects are the same reference, so
                // equal but distinct objects give 0.
                sp -= 2;
                Object left = objectStack[sp];
                objectStack[sp] = null;
                Object right = objectStack[sp + 1];
                objectStack[sp + 1] = null;
                register = left != right ? 0 : 1;
                return 0;
            }
            case 67: {
                intStack[sp] = 125;
                intStack[sp - 1] += intStack[sp];
                intStack[sp] = intStack[sp - 1];
                sp++;
                return 0;
            }
            case 68:
                intStack[sp++] = 49;
                return 0;
            case 69:
                intStack[sp++] = 15;
                return 0;
            default:
                // Unknown opcodes are returned unchanged so the caller can tell them apart from
                // handled ones; opcodes 7 and 8 break out to the final return 0.
                return target;
        }
        return 0;
    }

    /**
     * Seeds object locals 7 and 8; readIndex -1 means no frame is marked until opcode 1 runs.
     */
    public KeyRequestOpcodeHandler(Object object, Object object2) {
        objectStack[7] = object;
        objectStack[8] = object2;
        sp = 0;
        readIndex = -1;
    }

    /**
     * Seeds only slot 7, so opcode 29 pushes null until opcode 25 stores a value in slot 8.
     */
    public KeyRequestOpcodeHandler(Object object) {
        objectStack[7] = object;
        sp = 0;
        readIndex = -1;
    }
}
