/*
 * Runs a small stack machine one opcode at a time. `execute` reads and writes six-slot int and
 * object stacks, pushing constants, doing add, remainder and divide on the int stack, moving
 * objects, and setting `branchFlag` or `result` for the caller. The int and object stacks share
 * one height counter, `stackTop`, so a push to either one moves the same index. The constructors
 * put their arguments in object slots 4 and 5, where opcodes 5 and 1 read them. `readCursor`
 * starts at -1, so opcode 3 has to run before opcodes 4 or 17 read through it.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers;

public class KernelCrashReportingcreateSdkSentry2 {

    /**
     * Every typed stack has six slots and is indexed by the shared `stackTop`, so a push that
     * passes index 5 throws `ArrayIndexOutOfBoundsException`; pushes into slots 4 or 5 overwrite
     * the constructor arguments kept there.
     */
    private final int[] intStack = new int[6];
    private final long[] longStack = new long[6];
    private final float[] floatStack = new float[6];
    private final double[] doubleStack = new double[6];
    private final Object[] objectStack = new Object[6];
    /**
     * Index of the next free slot, shared by `intStack` and `objectStack`; opcodes that pop
     * decrement it before reading, so the top value lives at `stackTop - 1`.
     */
    private int stackTop;
    /**
     * Starts at -1 and is set only by opcode 3; opcodes 4 and 17 read at it and then advance it,
     * so using them first indexes slot -1 and throws.
     */
    private int readCursor;
    /**
     * Set by opcodes 4 and 13 with an object taken off the object stack.
     */
    public Object result;
    /**
     * Pushed by opcode 2 and placed at the bottom of a reset stack by opcode 28.
     */
    public Object inputValue;
    /**
     * Read by opcode 3 as the number of entries to drop and by opcode 14 as a value to push.
     */
    public int operandCount;
    /**
     * Set to 0 or 1 by opcodes 6, 20 and 23, and to a raw int by opcodes 17, 25 and 38.
     */
    public int branchFlag;
    public double scratchDouble;
    public long longResult;
    public float floatResult;
    public long longRegister;
    public float floatRegister;
    public double doubleRegister;

    /**
     * Only slot 4 is filled, so opcode 1 pushes null here unless an earlier push wrote slot 5.
     */
    public KernelCrashReportingcreateSdkSentry2(Object first) {
        objectStack[4] = first;
        this.stackTop = 0;
        this.readCursor = -1;
    }

    /**
     * Slot 5 holds the second argument, which opcode 1 pushes.
     */
    public KernelCrashReportingcreateSdkSentry2(Object first, Object second) {
        objectStack[4] = first;
        objectStack[5] = second;
        this.stackTop = 0;
        this.readCursor = -1;
    }

    // Runs one opcode on the stacks; returns 0 when it is handled, otherwise the opcode itself.
    public int execute(int i) {
        switch (i) {
            case 1: {
                Object[] objects = objectStack;
                // Reading slot 5 directly means a stack that has grown to height 6 makes this push
                // whatever was last pushed there instead of the constructor argument.
                objects[stackTop++] = objects[5];
                break;
            }
            case 4: {
                // Takes the object at `readCursor`, clears that slot and advances the cursor, so
                // repeated calls return the operands opcode 3 marked, in push order.
                int sr = readCursor;
                Object t = objectStack[readCursor++];
                objectStack[sr] = null;
                result = t;
                break;
            }
            case 27: {
                int sr = stackTop++;
                intStack[sr] = 1;
                break;
            }
            case 29: {
                int sr1 = stackTop;
                stackTop++;
                intStack[sr1] = 2;
                int sr2 = stackTop++;
                intStack[sr2] = 2;
                // Pops the second 2 and stores 2 % 2 in the first slot, so the net effect is one
                // pushed 0 and a height one higher.
                int sr3 = --stackTop;
                intStack[sr1] %= intStack[sr3];
                break;
            }           
            case 9: {
                objectStack[stackTop++] = null;
                break;
            }
            case 36: {
                int sr1 = stackTop++;
                intStack[sr1] = 61;
                break;
            }
            case 61: {
                int sr1 = stackTop++;
                intStack[sr1] = 19;
                break;
            }
            case 33: {
                int sr1 = stackTop++;
                intStack[sr1] = 31;
                int sr2 = --stackTop;
                // Adds 31 to the top int without changing the height, e.g. 5 becomes 36.
                intStack[sr2 - 1] += intStack[sr2];
                break;
            }
            case 39: {
                int sr1 = stackTop++;
                intStack[sr1] = 83;
                break;
            }
            case 41: {
                int sr1 = stackTop++;
                intStack[sr1] = 128;
                int sr2 = --stackTop;
                // Leaves the top int reduced modulo 128 at the same height; Java keeps the sign,
                // so 300 becomes 44 and -5 stays -5.
                intStack[sr2 - 1] %= intStack[sr2];
                break;
            }
            case 44: {
                int sr1 = stackTop++;
                intStack[sr1] = 123;
                int sr2 = --stackTop;
                intStack[sr2 - 1] += intStack[sr2];
                break;
            }
            case 11: {
                // Pops the divisor, keeps the remainder in the slot below, then drops one more
                // level and clears that object slot, so the height falls by two; a zero divisor
                // throws `ArithmeticException`.
                int sr1 = --stackTop;
                intStack[sr1 - 1] %= intStack[sr1];
                objectStack[--stackTop] = null;
                break;
            }
            case 32: {
                // Traced for ints `[a, b]`: the sum goes to `a`'s slot, is copied into `b`'s slot
                // and 128 is pushed, giving `[a+b, a+b, 128]` with the height up by one.
                int sr2 = --stackTop;
                intStack[sr2 - 1] += intStack[sr2];

                intStack[sr2] = intStack[sr2 - 1];

                stackTop = sr2 + 2;
                intStack[sr2 + 1] = 128;
                break;
            }
            case 23: {
                int sr1 = --stackTop;
                // Pops the top int and sets the flag to 1 for any non-zero value.
                branchFlag = intStack[sr1] == 0 ? 0 : 1;
                break;
            }
            case 43: {
                int sr1 = stackTop++;
                intStack[sr1] = 17;
                int sr2 = --stackTop;
                intStack[sr2 - 1] += intStack[sr2];
                break;
            }
            case 59: {
                int sr1 = stackTop++;
                intStack[sr1] = 9;
                int sr2 = stackTop++;
                intStack[sr2] = 0;
                break;
            }
            case 40: {
                // For `[a, b]` the sum goes to `a`'s slot, then `stackTop` is moved down and back
                // up to copy it into `b`'s slot, giving `[a+b, a+b]` at the same height.
                int sr2 = --stackTop;
                intStack[sr2 - 1] += intStack[sr2];

                stackTop = sr2;
                intStack[sr2] = intStack[--stackTop];

                stackTop = sr2 + 1;
                break;
            }
            case 45: {
                int sr1 = stackTop++;
                intStack[sr1] = 2;
                int sr2 = stackTop++;
                intStack[sr2] = 2;
                break;
            }

            case 60: {
                int sr1 = --stackTop;
                // Integer division truncates toward zero, e.g. 7 / 2 is 3 and -7 / 2 is -3; a zero
                // divisor throws `ArithmeticException`.
                intStack[sr1 - 1] /= intStack[sr1];
                break;
            }
            case 37: {
                int sr1 = stackTop++;
                intStack[sr1] = 2;
                int sr2 = --stackTop;
                // After the remainder by 2, one more level is popped and its object slot cleared,
                // so the remainder sits above the new top and the height falls by one.
                intStack[sr2 - 1] %= intStack[sr2];

                objectStack[--stackTop] = null;
                break;
            }
            case 65: {
                int sr1 = stackTop++;
                intStack[sr1] = 63;
                break;
            }
            case 2: {
                objectStack[stackTop++] = inputValue;
                break;
            }
            case 6: {

                int sr1 = --stackTop;
                // Pops an object, clears its slot and sets the flag to 1 only when that object was
                // null.
                Object l = objectStack[sr1];
                objectStack[sr1] = null;
                branchFlag = l == null ? 1 : 0;

                break;
            }
            case 17: {
                // Reads the int at the cursor and advances it without clearing the slot.
                branchFlag = intStack[readCursor++];
                break;
            }
            case 25: {
                // Pops the top int into the flag as is, while opcode 38 below copies it without
                // popping.
                branchFlag = intStack[--stackTop];
                break;
            }
            case 3: {
                // Drops `operandCount` entries and points the cursor at the first of them, e.g.
                // height 5 with count 2 sets both to 3, so opcodes 4 and 17 then read slots 3 and
                // 4.
                this.readCursor = stackTop -= operandCount;
                break;
            }
            case 14: {
                int sr1 = stackTop++;
                intStack[sr1] = operandCount;
                break;
            }
            case 30: {
                int sr1 = stackTop++;
                intStack[sr1] = 113;
                // Adds 113 to the top int and copies the sum back into the new slot, so `[a]`
                // becomes `[a+113, a+113]`; opcodes 42, 46, 47, 48, 21, 69 and 49 follow the same
                // pattern with their own constants.
                intStack[sr1 - 1] += intStack[sr1];
                intStack[sr1] = intStack[sr1 - 1];
                break;
            }
            case 38: {
                branchFlag = intStack[stackTop - 1];
                break;
            }
            case 42: {
                int sr1 = stackTop++;
                intStack[sr1] = 61;
                intStack[sr1 - 1] += intStack[sr1];
                intStack[sr1] = intStack[sr1 - 1];
                break;
            }
            case 5: {
                int sr1 = stackTop++;
                // Pushes the first constructor argument from slot 4.
                objectStack[sr1] = objectStack[4];
                break;
            }
            case 46: {
                int sr1 = stackTop++;
                intStack[sr1] = 53;
                intStack[sr1 - 1] += intStack[sr1];
                intStack[sr1] = intStack[sr1 - 1];
                break;
            }
            case 10: {
                int sr1 = stackTop++;
                intStack[sr1] = 2;
                break;
            }
            case 47: {
                int sr1 = stackTop++;
                intStack[sr1] = 103;
                intStack[sr1 - 1] += intStack[sr1];
                intStack[sr1] = intStack[sr1 - 1];
                break;
            }
            case 48: {
                int sr1 = stackTop++;
                intStack[sr1] = 69;
                intStack[sr1 - 1] += intStack[sr1];
                intStack[sr1] = intStack[sr1 - 1];
                break;
            }
            case 24: {
                int sr1 = stackTop++;
                objectStack[sr1] = null;
                Object o = objectStack[sr1];
                objectStack[sr1] = null;
                intStack[sr1] = ((int[]) o).length;

                stackTop = sr1;
                objectStack[sr1] = null;
                break;
            }
            case 66: {
                // Replaces the top object with the length of that `int[]` in the int stack at the
                // same height; a value of another type throws `ClassCastException` and null throws
                // `NullPointerException`.
                int sr1 = stackTop - 1;
                Object o = objectStack[sr1];
                objectStack[sr1] = null;
                intStack[sr1] = ((int[]) o).length;
                break;
            }
            case 34: {
                int sr1 = stackTop++;
                // Duplicates the top int.
                intStack[sr1] = intStack[sr1 - 1];
                break;
            }
            case 28: {
                // Clears only the object slots below the current height, so the int slots and any
                // object slots above keep their values.
                for (int i2 = stackTop - 1; i2 >= 0; i2--) {
                    objectStack[i2] = null;
                }
                // Resets the stack to a single entry, `inputValue`.
                stackTop = 1;
                objectStack[0] = inputValue;

                break;
            }
            case 21: {
                int sr1 = stackTop++;
                intStack[sr1] = 119;

                intStack[sr1 - 1] += intStack[sr1];

                intStack[sr1] = intStack[sr1 - 1];
                break;
            }
            case 16: {
                int sr1 = stackTop++;
                // For `[a]` this yields `[a, a, 128]`, raising the height by two.
                intStack[sr1] = intStack[sr1 - 1];
                intStack[stackTop++] = 128;
                break;
            }
            case 12: {
                // Does nothing but still counts as handled, returning 0.
                break;
            }
            case 18: {
                int sr1 = --stackTop;

                // Pops the divisor and leaves the remainder in the slot below.
                intStack[sr1 - 1] %= intStack[sr1];
                break;
            }
            case 13: {
                // Moves the top object into `result` and clears its slot, but `stackTop` is not
                // decremented, so the height is unchanged.
                Object t = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                result = t;
                break;
            }
            case 26: {
                int sr1 = stackTop++;
                intStack[sr1] = 0;
                break;
            }

            case 64: {
                int sr1 = stackTop++;
                intStack[sr1] = 49;
                break;
            }
            case 55: {
                int sr1 = stackTop++;
                intStack[sr1] = 39;
                break;
            }
            case 19: {
                int sr1 = stackTop++;
                intStack[sr1] = 2;
                int sr2 = --stackTop;
                // Reduces the top int modulo 2 at the same height, e.g. 7 becomes 1 and -7 becomes
                // -1.
                intStack[sr2 - 1] %= intStack[sr2];
                break;
            }
            case 20: {
                int sr1 = --stackTop;
                // Pops the top int and sets the flag to 1 only when it is zero, the reverse of
                // opcode 23.
                branchFlag = intStack[sr1] == 0 ? 1 : 0;
                break;
            }
          
            case 15: {
                int sr1 = stackTop++;
                intStack[sr1] = 11;
                int sr2 = --stackTop;
                // Adds 11 to the top int; `stackTop` already equals `sr2` after the pop, so the
                // height ends where it started.
                intStack[sr2 - 1] += intStack[sr2];

                stackTop = sr2;
                break;
            }
            case 58: {
                int sr1 = stackTop++;
                // The top int is duplicated and 128 is pushed and popped, leaving `[a, a % 128]`,
                // e.g. 200 gives `[200, 72]`, with the height up by one.
                intStack[sr1] = intStack[sr1 - 1];
                intStack[stackTop++] = 128;
                int sr2 = --stackTop;
                intStack[sr2 - 1] %= intStack[sr2];
                break;
            }
            case 7: {
                int sr1 = stackTop++;
                // Duplicates the top object reference, not a copy of the object.
                objectStack[sr1] = objectStack[sr1 - 1];
                break;
            }
            case 56: {
                int sr2 = --stackTop;
                // Pops the top int and adds it into the one below.
                intStack[sr2 - 1] += intStack[sr2];

             
                break;
            }
            case 57: {
                int sr1 = stackTop++;
                intStack[sr1] = 67;
                int sr2 = --stackTop;
                // Adds 67 to the top int at the same height.
                intStack[sr2 - 1] += intStack[sr2];
                break;
            }
            case 67: {
                int sr1 = stackTop++;
                intStack[sr1] = 26;
                break;
            }
            case 53: {
                int sr1 = stackTop++;
                intStack[sr1] = 23;
                break;
            }
            case 54: {



                int sr1 = stackTop++;
                intStack[sr1] = 55;
                break;
            }
            case 8: {
                // Pops one object and clears its slot.
                objectStack[--stackTop] = null;
                break;
            }
            case 35: {
                int sr1 = stackTop++;
                intStack[sr1] = 3;
                intStack[stackTop++] = 4;
                int sr2 = --stackTop;
                // Pushes 3 and 4 and adds them, so the net effect is a single pushed 7.
                intStack[sr2 - 1] += intStack[sr2];
                break;
            }


            case 31: {
                int sr1 = stackTop++;
                intStack[sr1] = 117;
                break;
            }
            case 69: {
                int sr1 = stackTop++;
                intStack[sr1] = 121;
                intStack[sr1 - 1] += intStack[sr1];
                intStack[sr1] = intStack[sr1 - 1];
                break;
            }
            case 70: {
                int sr1 = stackTop++;
                intStack[sr1] = 21;
                int sr2 = --stackTop;
                // Adds 21 to the top int at the same height.
                intStack[sr2 - 1] += intStack[sr2];
                break;
            }

            case 49: {
                int sr1 = stackTop++;
                intStack[sr1] = 85;
                intStack[sr1 - 1] += intStack[sr1];
                intStack[sr1] = intStack[sr1 - 1];
                break;
            }
            case 50: {
                int sr1 = stackTop++;
                intStack[sr1] = 18;
                break;
            }
            case 51: {
                int sr1 = stackTop++;
                intStack[sr1] = 0;
                int sr2 = --stackTop;
                intStack[sr2 - 1] /= intStack[sr2];
                break;
            }
            case 22: {
                int sr1 = stackTop++;
                intStack[sr1] = 128;
                break;
            }
            case 63: {
                int sr1 = stackTop++;
                intStack[sr1] = 43;
                break;
            }
            case 68: {
                int sr1 = stackTop++;
                intStack[sr1] = 89;
                break;
            }

            case 62: {
                int sr1 = stackTop++;
                intStack[sr1] = 27;
                break;
            }

            case 52: {
                int sr1 = stackTop++;
                intStack[sr1] = 101;
                break;
            }
            default:
                // Unknown opcodes come back unchanged for the caller; opcode 0 also lands here and
                // returns 0, the same value that marks a handled opcode.
                return i;
        }

        return 0;


    }
}
