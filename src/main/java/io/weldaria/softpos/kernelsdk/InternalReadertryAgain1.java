package io.weldaria.softpos.kernelsdk;

/**
 * Stack-based interpreter: each opcode passed to {@link #execute(int)} pushes, pops or combines
 * values on typed stacks whose low slots also serve as local variables.
 */
public class InternalReadertryAgain1
{
    public long longInput;
    public double doubleInput;
    /**
     * The five arrays are parallel and share one index space: slot i of intStack, longStack,
     * floatStack, doubleStack and objectStack is a single logical slot, and the opcode decides
     * which array it reads or writes. Object slot 18 and int slot 18 are still separate values, so
     * a local in one array never disturbs the same index in another.
     */
    private final int[] intStack;
    private final long[] longStack;
    private final float[] floatStack;
    private final double[] doubleStack;
    private final Object[] objectStack;
    /**
     * Next free slot; opcodes push at stackTop and pop from stackTop - 1. The operand area starts
     * at 0, and slots from 8 up double as locals, so a stack deeper than 8 writes into slots that
     * constructors and local opcodes also use. A push at 25 or a pop at 0 throws
     * ArrayIndexOutOfBoundsException.
     */
    private int stackTop;
    /**
     * Read cursor for opcodes 4, 13, 19 and 131. It stays -1 until opcode 3 runs, so any of those
     * reads before opcode 3 throws ArrayIndexOutOfBoundsException.
     */
    private int readIndex;
    public int conditionFlag;
    public Object resultObject;
    public int frameSize;
    public Object inputObject;
    public long longResult;
    public float floatRegister;
    public double doubleResult;
    public float scratchFloat;

    /**
     * Constructors write their arguments into fixed local slots: functionRef always at object slot
     * 8; the others at 9, 10, 11 or 12, or at long slot 9 and int slot 11. Opcodes that read those
     * locals depend on this layout.
     */
    public InternalReadertryAgain1(final Object functionRef, final long longValue, final int intValue, final Object extra) {
        this.intStack = new int[25];
        this.longStack = new long[25];
        this.floatStack = new float[25];
        this.doubleStack = new double[25];
        this.objectStack = new Object[25];
        // Object slot 8 holds functionRef in every constructor, and opcodes 5, 17, 45, 107 and
        // others push it from here.
        this.objectStack[8] = functionRef;
        this.longStack[9] = longValue;
        // The int argument lives only in int slot 11 and is read back by opcode 209; object slot
        // 11 is a separate value.
        this.intStack[11] = intValue;
        this.objectStack[12] = extra;
        this.stackTop = 0;
        // -1 marks that no frame has been taken yet; see opcode 3.
        this.readIndex = -1;
    }

    public InternalReadertryAgain1(final Object functionRef, final Object user1, final Object user2, final Object user3) {
        this.intStack = new int[25];
        this.longStack = new long[25];
        this.floatStack = new float[25];
        this.doubleStack = new double[25];
        this.objectStack = new Object[25];
        this.objectStack[8] = functionRef;
        this.objectStack[9] = user1;
        this.objectStack[10] = user2;
        this.objectStack[11] = user3;
        this.stackTop = 0;
        this.readIndex = -1;
    }

    public InternalReadertryAgain1(final Object functionRef) {
        this.intStack = new int[25];
        this.longStack = new long[25];
        this.floatStack = new float[25];
        this.doubleStack = new double[25];
        this.objectStack = new Object[25];
        this.objectStack[8] = functionRef;
        this.stackTop = 0;
        this.readIndex = -1;
    }

    public InternalReadertryAgain1(final Object functionRef, final long longValue) {
        this.intStack = new int[25];
        this.longStack = new long[25];
        this.floatStack = new float[25];
        this.doubleStack = new double[25];
        this.objectStack = new Object[25];
        this.objectStack[8] = functionRef;
        this.longStack[9] = longValue;
        this.stackTop = 0;
        this.readIndex = -1;
    }

    public InternalReadertryAgain1(final Object functionRef, final Object user1, final Object user2) {
        this.intStack = new int[25];
        this.longStack = new long[25];
        this.floatStack = new float[25];
        this.doubleStack = new double[25];
        this.objectStack = new Object[25];
        this.objectStack[8] = functionRef;
        this.objectStack[9] = user1;
        this.objectStack[10] = user2;
        this.stackTop = 0;
        this.readIndex = -1;
    }

    public InternalReadertryAgain1(final Object functionRef, final Object user1) {
        this.intStack = new int[25];
        this.longStack = new long[25];
        this.floatStack = new float[25];
        this.doubleStack = new double[25];
        this.objectStack = new Object[25];
        this.objectStack[8] = functionRef;
        this.objectStack[9] = user1;
        this.stackTop = 0;
        this.readIndex = -1;
    }

    /** Runs one opcode; returns 0 when handled, otherwise the unknown opcode itself. */
    public int execute(final int entryPoint) {
        // Flag value written by the comparison opcodes; every comparison stores either 0 or this
        // value.
        final int trueValue = 1;
        switch (entryPoint) {
            case 1: {
                final Object[] objectStack = this.objectStack;
                objectStack[this.stackTop++] = objectStack[9];
                break;
            }
            case 2: {
                // Pushes the public inputObject field as it is at the moment this opcode runs.
                this.objectStack[this.stackTop++] = this.inputObject;
                break;
            }
            case 3: {
                // Drops the top frameSize slots in one step and points readIndex at the lowest of
                // them, so later 4/13/19/131 reads return them bottom-first. Example: stackTop 5
                // with frameSize 3 leaves stackTop 2 and readIndex 2, and reads then visit slots
                // 2, 3 and 4. The dropped slots are still readable only because nothing has pushed
                // over them yet.
                this.readIndex = this.stackTop -= this.frameSize;
                break;
            }
            case 4: {
                final Object[] objectStack = this.objectStack;
                final int readIndex = this.readIndex;
                this.readIndex = readIndex + 1;
                // The slot is cleared after the read so the array does not keep the reference
                // reachable. The int, long and double reads in 13, 19 and 131 leave their slots as
                // they are.
                final Object value = objectStack[readIndex];
                objectStack[readIndex] = null;
                this.resultObject = value;
                break;
            }
            case 5: {
                final Object[] objectStack = this.objectStack;
                objectStack[this.stackTop++] = objectStack[8];
                break;
            }
            case 6: {
                final int[] intStack = this.intStack;
                final int top = this.stackTop;
                // Pushes 2 and 2 and then replaces them with 2 % 2, so the net effect is a single
                // 0 pushed onto the stack.
                final int index = this.stackTop = top + 1;
                intStack[top] = 2;
                this.stackTop = top + 2;
                intStack[index] = 2;
                final int secondIndex = this.stackTop = top + 1;
                intStack[top] %= intStack[secondIndex];
                break;
            }
            case 7: {
                final int index = --this.stackTop;
                // Pop that also clears the object entry so no reference is kept in the array.
                this.objectStack[index] = null;
                break;
            }
            case 8: {
                break;
            }
            case 9: {
                // Pushes the current frameSize as an int. Opcode 3 uses the same field to size the
                // frame it drops.
                this.intStack[this.stackTop++] = this.frameSize;
                break;
            }
            case 10: {
                final int[] intStack = this.intStack;
                final int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 51;
                this.stackTop = top;
                // Adds 51 to the top int and duplicates the sum: [10] -> [61, 61]. Opcodes 32, 61,
                // 145, 146, 182, 195, 205 and 206 follow the same pattern with other constants.
                // Sums past Integer.MAX_VALUE wrap around silently.
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                this.stackTop = top + 1;
                intStack[top] = intStack[top - 1];
                break;
            }
            case 11: {
                this.intStack[this.stackTop++] = 128;
                break;
            }
            case 12: {
                final int top = this.stackTop;
                final int index = this.stackTop = top - 1;
                final int[] intStack = this.intStack;
                // Java remainder takes the sign of the dividend, so -7 % 2 is -1 and not 1. A zero
                // divisor throws ArithmeticException.
                intStack[top - 2] = intStack[top - 2] % intStack[index];
                break;
            }
            case 13: {
                this.conditionFlag = this.intStack[this.readIndex++];
                break;
            }
            case 14: {
                final int index = --this.stackTop;
                // Ints from zero: 1 if the popped value is nonzero, otherwise 0. Opcode 37 is the
                // inverse.
                this.conditionFlag = this.intStack[index] == 0 ? 0 : trueValue;
                break;
            }
            case 15: {
                final int[] intStack = this.intStack;
                final int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 2;
                this.stackTop = top;
                // x -> x % 2. Negative odd values give -1, so a test against 1 misses them.
                intStack[top - 1] = intStack[top - 1] % intStack[top];
                break;
            }
            case 16: {
                final int index = this.stackTop - 1;
                this.stackTop = index;
                final Object[] objectStack = this.objectStack;
                final Object value = objectStack[index];
                objectStack[index] = null;
                objectStack[10] = value;
                break;
            }
            case 17: {
                final Object[] objectStack = this.objectStack;
                final int top = this.stackTop;
                final int index = this.stackTop = top + 1;
                // Mixed push: object local 8 goes to objectStack[top] and a long 0 to
                // longStack[top+1]. Later opcodes must read each slot from the matching array.
                objectStack[top] = objectStack[8];
                final long[] longStack = this.longStack;
                this.stackTop = top + 2;
                longStack[index] = 0L;
                break;
            }
            case 18: {
                this.intStack[this.stackTop++] = 1;
                break;
            }
            case 19: {
                this.longResult = this.longStack[this.readIndex++];
                break;
            }
            case 20: {
                this.objectStack[this.stackTop++] = null;
                break;
            }
            case 21: {
                final int index = this.stackTop - 1;
                this.stackTop = index;
                final Object[] objectStack = this.objectStack;
                final Object value = objectStack[index];
                objectStack[index] = null;
                // Flag is 1 when the popped object is null. Opcode 24 is the inverse.
                this.conditionFlag = value != null ? 0 : trueValue;
                break;
            }
            case 22: {
                final Object[] objectStack = this.objectStack;
                final int top = this.stackTop;
                this.stackTop = top + 1;
                objectStack[top] = objectStack[top - 1];
                break;
            }
            case 23: {
                final Object[] objectStack = this.objectStack;
                final int top = this.stackTop;
                this.stackTop = top + 1;
                // Pushes object local 10 and then swaps it under the old top: [.., a] -> [.., o10,
                // a].
                objectStack[top] = objectStack[10];
                final Object value = objectStack[top];
                objectStack[top] = null;
                final Object secondValue = objectStack[top - 1];
                objectStack[top - 1] = null;
                objectStack[top] = secondValue;
                objectStack[top - 1] = value;
                break;
            }
            case 24: {
                final int index = this.stackTop - 1;
                this.stackTop = index;
                final Object[] objectStack = this.objectStack;
                final Object value = objectStack[index];
                objectStack[index] = null;
                this.conditionFlag = value == null ? 0 : trueValue;
                break;
            }
            case 25: {
                final int top = this.stackTop;
                final int index = top - 1;
                this.stackTop = index;
                final Object[] objectStack = this.objectStack;
                final Object value = objectStack[index];
                objectStack[index] = null;
                // Pops three objects into locals: top to 10, second to 13, third to 12.
                objectStack[10] = value;
                final int secondIndex = top - 2;
                this.stackTop = secondIndex;
                final Object secondValue = objectStack[secondIndex];
                objectStack[secondIndex] = null;
                objectStack[13] = secondValue;
                final int thirdIndex = top - 3;
                this.stackTop = thirdIndex;
                final Object thirdValue = objectStack[thirdIndex];
                objectStack[thirdIndex] = null;
                objectStack[12] = thirdValue;
                break;
            }
            case 26: {
                final int index = this.stackTop - 1;
                this.stackTop = index;
                final Object[] objectStack = this.objectStack;
                final Object value = objectStack[index];
                objectStack[index] = null;
                objectStack[11] = value;
                break;
            }
            case 27: {
                final Object[] objectStack = this.objectStack;
                objectStack[this.stackTop++] = objectStack[10];
                break;
            }
            case 28: {
                final int top = this.stackTop;
                final int index = top - 1;
                this.stackTop = index;
                final Object[] objectStack = this.objectStack;
                final Object value = objectStack[index];
                objectStack[index] = null;
                // [.., x] -> [.., o11, o12], with x stored in object local 10; stackTop ends one
                // higher.
                objectStack[10] = value;
                this.stackTop = top;
                objectStack[index] = objectStack[11];
                this.stackTop = top + 1;
                objectStack[top] = objectStack[12];
                break;
            }
            case 29: {
                final Object[] objectStack = this.objectStack;
                final int top = this.stackTop;
                final int index = this.stackTop = top + 1;
                objectStack[top] = objectStack[13];
                final int secondIndex = this.stackTop = top + 2;
                objectStack[index] = objectStack[10];
                this.stackTop = top + 3;
                // Pushes o13 and o10, then copies o10 again from the slot just written: net push
                // of o13, o10, o10.
                objectStack[secondIndex] = objectStack[top + 1];
                break;
            }
            case 30: {
                final int top = this.stackTop;
                final int index = top - 1;
                this.stackTop = index;
                final Object[] objectStack = this.objectStack;
                final Object value = objectStack[index];
                objectStack[index] = null;
                // [.., x] -> [.., o8, x], and x is also kept in object local 9.
                objectStack[9] = value;
                this.stackTop = top;
                objectStack[index] = objectStack[8];
                this.stackTop = top + 1;
                objectStack[top] = objectStack[9];
                break;
            }
            case 31: {
                this.intStack[this.stackTop++] = 2;
                break;
            }
            case 32: {
                final int[] intStack = this.intStack;
                final int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 15;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                this.stackTop = top + 1;
                intStack[top] = intStack[top - 1];
                break;
            }
            case 33: {
                this.intStack[this.stackTop++] = 5;
                break;
            }
            case 34: {
                final int[] intStack = this.intStack;
                final int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 3;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] * intStack[top];
                // The product is written and then its slot is popped together with the object
                // entry, so the net stack effect is one slot removed.
                final int index = this.stackTop = top - 1;
                this.objectStack[index] = null;
                break;
            }
            case 35: {
                this.intStack[this.stackTop++] = 103;
                break;
            }
            case 36: {
                final int top = this.stackTop;
                final int index = top - 1;
                this.stackTop = index;
                final int[] intStack = this.intStack;
                // [a, b] -> [a+b, a+b, 128]. Opcode 55 is the same without the trailing 128.
                intStack[top - 2] = intStack[top - 2] + intStack[index];
                this.stackTop = top;
                intStack[index] = intStack[top - 2];
                this.stackTop = top + 1;
                intStack[top] = 128;
                break;
            }
            case 37: {
                final int index = --this.stackTop;
                this.conditionFlag = this.intStack[index] != 0 ? 0 : trueValue;
                break;
            }
            case 38: {
                // Copies the raw popped int, so the flag may hold any value, not just 0 or 1.
                this.conditionFlag = this.intStack[--this.stackTop];
                break;
            }
            case 39: {
                this.intStack[this.stackTop++] = 52;
                break;
            }
            case 40: {
                this.intStack[this.stackTop++] = 47;
                break;
            }
            case 41: {
                this.intStack[this.stackTop++] = 7;
                break;
            }
            case 42: {
                this.intStack[this.stackTop++] = 9;
                break;
            }
            case 43: {
                this.intStack[this.stackTop++] = 26;
                break;
            }
            case 44: {
                this.intStack[this.stackTop++] = 31;
                break;
            }
            case 45: {
                final Object[] objectStack = this.objectStack;
                final int top = this.stackTop;
                final int index = this.stackTop = top + 1;
                objectStack[top] = objectStack[8];
                this.stackTop = top + 2;
                objectStack[index] = objectStack[10];
                break;
            }
            case 46: {
                final Object[] objectStack = this.objectStack;
                final int top = this.stackTop;
                final int index = this.stackTop = top + 1;
                objectStack[top] = objectStack[9];
                this.stackTop = top + 2;
                objectStack[index] = null;
                break;
            }
            case 47: {
                this.intStack[this.stackTop++] = 57;
                break;
            }
            case 48: {
                final int top = this.stackTop;
                final int index = this.stackTop = top - 1;
                final int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] + intStack[index];
                break;
            }
            case 49: {
                final int[] intStack = this.intStack;
                final int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = intStack[top - 1];
                break;
            }
            case 50: {
                final int[] intStack = this.intStack;
                final int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 128;
                this.stackTop = top;
                // x -> x % 128, giving a result from -127 to 127; -5 stays -5.
                intStack[top - 1] = intStack[top - 1] % intStack[top];
                break;
            }
            case 51: {
                final int[] intStack = this.intStack;
                final int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 63;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                break;
            }
            case 52: {
                final int[] intStack = this.intStack;
                final int top = this.stackTop;
                final int index = this.stackTop = top + 1;
                intStack[top] = intStack[top - 1];
                this.stackTop = top + 2;
                intStack[index] = 128;
                final int secondIndex = this.stackTop = top + 1;
                // Keeps the original and pushes its remainder: [300] -> [300, 44].
                intStack[top] %= intStack[secondIndex];
                break;
            }
            case 53: {
                final int[] intStack = this.intStack;
                final int top = this.stackTop;
                final int index = this.stackTop = top + 1;
                intStack[top] = 2;
                this.stackTop = top + 2;
                intStack[index] = 2;
                break;
            }
            case 54: {
                this.intStack[this.stackTop++] = 71;
                break;
            }
            case 55: {
                final int top = this.stackTop;
                final int index = top - 1;
                this.stackTop = index;
                final int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] + intStack[index];
                this.stackTop = top;
                intStack[index] = intStack[top - 2];
                break;
            }
            case 56: {
                final Object[] objectStack = this.objectStack;
                final int top = this.stackTop;
                // Takes the top object into resultObject and clears its entry without lowering
                // stackTop, so the slot stays counted as occupied.
                final Object value = objectStack[top - 1];
                objectStack[top - 1] = null;
                this.resultObject = value;
                break;
            }
            case 57: {
                this.intStack[this.stackTop++] = 0;
                break;
            }
            case 58: {
                // Clears only object entries below stackTop, so locals from 8 up survive unless
                // the stack had grown over them. Int, long and double entries are not cleared. The
                // stack then restarts with inputObject as its single entry.
                for (int index = this.stackTop - 1; index >= 0; index--) {
                    this.objectStack[index] = null;
                }
                final Object[] objectStack = this.objectStack;
                this.stackTop = 1;
                objectStack[0] = this.inputObject;
                break;
            }
            case 59: {
                final Object[] objectStack = this.objectStack;
                final int top = this.stackTop;
                this.stackTop = top + 1;
                objectStack[top] = objectStack[top - 1];
                this.stackTop = top;
                final Object value = objectStack[top];
                objectStack[top] = null;
                // Net [.., x] -> [.., x, x], with x also stored in object local 9.
                objectStack[9] = value;
                this.stackTop = top + 1;
                objectStack[top] = objectStack[top - 1];
                break;
            }
            case 60: {
                final Object[] objectStack = this.objectStack;
                final int top = this.stackTop;
                final int index = this.stackTop = top + 1;
                objectStack[top] = objectStack[10];
                this.stackTop = top + 2;
                objectStack[index] = objectStack[8];
                break;
            }
            case 61: {
                final int[] intStack = this.intStack;
                final int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 93;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                this.stackTop = top + 1;
                intStack[top] = intStack[top - 1];
                break;
            }
            case 62: {
                this.intStack[this.stackTop++] = 30;
                break;
            }
            case 63: {
                this.intStack[this.stackTop++] = 48;
                break;
            }
            case 64: {
                final int[] intStack = this.intStack;
                final int top = this.stackTop;
                final int index = this.stackTop = top + 1;
                intStack[top] = 4;
                final Object[] objectStack = this.objectStack;
                this.stackTop = top + 2;
                // Pushes int 4 and then a second slot with a null object entry; 90 and 91 do the
                // same with 46 and 2.
                objectStack[index] = null;
                break;
            }
            case 65: {
                final int index = this.stackTop - 1;
                this.stackTop = index;
                final Object[] objectStack = this.objectStack;
                final Object value = objectStack[index];
                objectStack[index] = null;
                objectStack[12] = value;
                break;
            }
            case 66: {
                // Pushes the public longInput field; it must be set before this opcode runs.
                this.longStack[this.stackTop++] = this.longInput;
                break;
            }
            case 67: {
                final double[] doubleStack = this.doubleStack;
                final int top = this.stackTop;
                // Converts the top slot from long to double in place, with no change in depth.
                // Longs above 2^53 in magnitude may round to the nearest representable double.
                doubleStack[top - 1] = this.longStack[top - 1];
                break;
            }
            case 68: {
                // Pushes the public doubleInput field, which must be set beforehand, like opcode
                // 66.
                this.doubleStack[this.stackTop++] = this.doubleInput;
                break;
            }
            case 69: {
                final int top = this.stackTop;
                final int index = this.stackTop = top - 1;
                final double[] doubleStack = this.doubleStack;
                doubleStack[top - 2] = doubleStack[top - 2] / doubleStack[index];
                // Pops both doubles and keeps the quotient only in double local 13, which opcode
                // 130 pushes back. Example: 10.0 / 4.0 stores 2.5. Division by zero gives Infinity
                // or NaN rather than an exception.
                doubleStack[13] = doubleStack[this.stackTop = top - 2];
                break;
            }
            case 70: {
                final int index = this.stackTop - 1;
                this.stackTop = index;
                final Object[] objectStack = this.objectStack;
                final Object value = objectStack[index];
                objectStack[index] = null;
                objectStack[15] = value;
                break;
            }
            case 71: {
                final int index = this.stackTop - 1;
                this.stackTop = index;
                final Object[] objectStack = this.objectStack;
                final Object value = objectStack[index];
                objectStack[index] = null;
                objectStack[16] = value;
                break;
            }
            case 72: {
                final Object[] objectStack = this.objectStack;
                final int top = this.stackTop;
                final int index = this.stackTop = top + 1;
                objectStack[top] = objectStack[11];
                this.stackTop = top + 2;
                objectStack[index] = objectStack[top];
                break;
            }
            case 73: {
                final int index = this.stackTop - 1;
                this.stackTop = index;
                final Object[] objectStack = this.objectStack;
                final Object value = objectStack[index];
                objectStack[index] = null;
                objectStack[19] = value;
                break;
            }
            case 74: {
                final int[] intStack = this.intStack;
                final int top = this.stackTop;
                final Object[] objectStack = this.objectStack;
                final Object value = objectStack[top - 1];
                objectStack[top - 1] = null;
                // Replaces the top object with its length minus one, so [arr] with length 3
                // becomes [2] and an empty array gives -1. A non-Object[] value throws
                // ClassCastException and null throws NullPointerException; in both cases the
                // object slot has already been cleared.
                intStack[top - 1] = ((Object[]) value).length;
                this.stackTop = top + 1;
                // The -1 is pushed and then added, not subtracted directly, which is why stackTop
                // briefly rises to top + 1 before falling back to top.
                intStack[top] = -1;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                break;
            }
            case 75: {
                final int index = --this.stackTop;
                // Flag is 1 when the popped int is >= 0. After opcode 74 this is 0 for an empty
                // array.
                this.conditionFlag = this.intStack[index] < 0 ? 0 : trueValue;
                break;
            }
            case 76: {
                final int[] intStack = this.intStack;
                final int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = intStack[top - 1];
                this.stackTop = top;
                // Copies the top int into int local 21 through a push and a pop, so the stack is
                // unchanged afterwards. Opcodes 77, 79 and 96 read or decrement that local.
                intStack[21] = intStack[top];
                break;
            }
            case 77: {
                final int[] intStack = this.intStack;
                intStack[this.stackTop++] = intStack[21];
                break;
            }
            case 78: {
                final int index = --this.stackTop;
                final int[] intStack = this.intStack;
                intStack[22] = intStack[index];
                break;
            }
            case 79: {
                this.intStack[21]--;
                break;
            }
            case 80: {
                final Object[] objectStack = this.objectStack;
                objectStack[this.stackTop++] = objectStack[19];
                break;
            }
            case 81: {
                final int[] intStack = this.intStack;
                final int top = this.stackTop;
                this.stackTop = top + 1;
                // Replaces the Object[] on top with its element at int local 22. The index comes
                // only from local 22, never from the stack. Values from 74 or 79 stay in range
                // only while they are >= 0, which is the test opcode 75 makes.
                intStack[top] = intStack[22];
                this.stackTop = top;
                final Object[] objectStack = this.objectStack;
                final Object value = objectStack[top - 1];
                objectStack[top - 1] = null;
                objectStack[top - 1] = ((Object[]) value)[intStack[top]];
                break;
            }
            case 82: {
                final int index = this.stackTop - 1;
                this.stackTop = index;
                final Object[] objectStack = this.objectStack;
                final Object value = objectStack[index];
                objectStack[index] = null;
                objectStack[18] = value;
                break;
            }
            case 83: {
                final Object[] objectStack = this.objectStack;
                objectStack[this.stackTop++] = objectStack[16];
                break;
            }
            case 84: {
                final int index = --this.stackTop;
                // Flag is 1 only for values > 0; zero gives 0, unlike opcode 75.
                this.conditionFlag = this.intStack[index] <= 0 ? 0 : trueValue;
                break;
            }
            case 85: {
                this.intStack[this.stackTop++] = 44;
                break;
            }
            case 86: {
                final Object[] objectStack = this.objectStack;
                final int top = this.stackTop;
                final int index = this.stackTop = top + 1;
                objectStack[top] = objectStack[16];
                final int[] intStack = this.intStack;
                this.stackTop = top + 2;
                intStack[index] = 123;
                break;
            }
            case 87: {
                final Object[] objectStack = this.objectStack;
                objectStack[this.stackTop++] = objectStack[18];
                break;
            }
            case 88: {
                final int index = this.stackTop - 1;
                this.stackTop = index;
                final Object[] objectStack = this.objectStack;
                final Object value = objectStack[index];
                objectStack[index] = null;
                objectStack[23] = value;
                break;
            }
            case 89: {
                final int top = this.stackTop;
                final int index = top - 1;
                this.stackTop = index;
                final Object[] objectStack = this.objectStack;
                objectStack[index] = null;
                this.stackTop = top;
                objectStack[index] = objectStack[18];
                break;
            }
            case 90: {
                final int[] intStack = this.intStack;
                final int top = this.stackTop;
                final int index = this.stackTop = top + 1;
                intStack[top] = 46;
                final Object[] objectStack = this.objectStack;
                this.stackTop = top + 2;
                objectStack[index] = null;
                break;
            }
            case 91: {
                final int[] intStack = this.intStack;
                final int top = this.stackTop;
                final int index = this.stackTop = top + 1;
                intStack[top] = 2;
                final Object[] objectStack = this.objectStack;
                this.stackTop = top + 2;
                objectStack[index] = null;
                break;
            }
            case 92: {
                final Object[] objectStack = this.objectStack;
                objectStack[this.stackTop++] = objectStack[23];
                break;
            }
            case 93: {
                this.intStack[this.stackTop++] = 34;
                break;
            }
            case 94: {
                final int top = this.stackTop;
                final int index = top - 1;
                this.stackTop = index;
                final Object[] objectStack = this.objectStack;
                objectStack[index] = null;
                this.stackTop = top;
                objectStack[index] = objectStack[16];
                break;
            }
            case 95: {
                final int top = this.stackTop;
                final int index = top - 1;
                this.stackTop = index;
                final Object[] objectStack = this.objectStack;
                objectStack[index] = null;
                this.stackTop = top;
                objectStack[index] = objectStack[16];
                final int[] intStack = this.intStack;
                this.stackTop = top + 1;
                intStack[top] = 125;
                break;
            }
            case 96: {
                final int top = this.stackTop;
                final int index = top - 1;
                this.stackTop = index;
                this.objectStack[index] = null;
                final int[] intStack = this.intStack;
                this.stackTop = top;
                // The popped object slot is reused for int local 21, so its type changes from
                // object to int at the same depth.
                intStack[index] = intStack[21];
                break;
            }
            case 97: {
                final int index = --this.stackTop;
                // Flag is 1 only for negative values.
                this.conditionFlag = this.intStack[index] >= 0 ? 0 : trueValue;
                break;
            }
            case 98: {
                final int top = this.stackTop;
                final int index = top - 1;
                this.stackTop = index;
                final Object[] objectStack = this.objectStack;
                final Object value = objectStack[index];
                objectStack[index] = null;
                objectStack[17] = value;
                this.stackTop = top;
                objectStack[index] = objectStack[8];
                break;
            }
            case 99: {
                final int top = this.stackTop;
                final int index = top - 1;
                this.stackTop = index;
                final Object[] objectStack = this.objectStack;
                final Object value = objectStack[index];
                objectStack[index] = null;
                objectStack[18] = value;
                final int[] intStack = this.intStack;
                this.stackTop = top;
                // Pops the object into local 18 and puts int 0 in its place.
                intStack[index] = 0;
                break;
            }
            case 100: {
                final int index = --this.stackTop;
                final int[] intStack = this.intStack;
                intStack[19] = intStack[index];
                break;
            }
            case 101: {
                final int[] intStack = this.intStack;
                final int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = intStack[19];
                this.stackTop = top;
                // Copies int local 19 into int local 20 by push and pop; the stack ends unchanged.
                intStack[20] = intStack[top];
                break;
            }
            case 102: {
                final int[] intStack = this.intStack;
                final int top = this.stackTop;
                final int index = this.stackTop = top + 1;
                intStack[top] = intStack[19];
                this.stackTop = top + 2;
                intStack[index] = 1;
                break;
            }
            case 103: {
                final int top = this.stackTop;
                final int index = top - 1;
                this.stackTop = index;
                final Object[] objectStack = this.objectStack;
                final Object value = objectStack[index];
                objectStack[index] = null;
                objectStack[21] = value;
                final int[] intStack = this.intStack;
                this.stackTop = top;
                // Pops the object into local 21 and puts int local 20 in its place.
                intStack[index] = intStack[20];
                break;
            }
            case 104: {
                final Object[] objectStack = this.objectStack;
                objectStack[this.stackTop++] = objectStack[17];
                break;
            }
            case 105: {
                this.intStack[this.stackTop++] = 123;
                break;
            }
            case 106: {
                final int top = this.stackTop;
                final int index = top - 1;
                this.stackTop = index;
                final Object[] objectStack = this.objectStack;
                objectStack[index] = null;
                this.stackTop = top;
                objectStack[index] = objectStack[17];
                break;
            }
            case 107: {
                final Object[] objectStack = this.objectStack;
                final int top = this.stackTop;
                final int index = this.stackTop = top + 1;
                objectStack[top] = objectStack[8];
                this.stackTop = top + 2;
                objectStack[index] = objectStack[21];
                break;
            }
            case 108: {
                final Object[] objectStack = this.objectStack;
                objectStack[this.stackTop++] = objectStack[21];
                break;
            }
            case 109: {
                final int top = this.stackTop;
                final int index = top - 1;
                this.stackTop = index;
                final Object[] objectStack = this.objectStack;
                final Object value = objectStack[index];
                objectStack[index] = null;
                objectStack[23] = value;
                this.stackTop = top;
                objectStack[index] = objectStack[17];
                break;
            }
            case 110: {
                final Object[] objectStack = this.objectStack;
                final int top = this.stackTop;
                final int index = this.stackTop = top + 1;
                objectStack[top] = objectStack[8];
                this.stackTop = top + 2;
                objectStack[index] = objectStack[23];
                break;
            }
            case 111: {
                final int top = this.stackTop;
                final int index = top - 1;
                this.stackTop = index;
                final Object[] objectStack = this.objectStack;
                objectStack[index] = null;
                this.stackTop = top;
                objectStack[index] = objectStack[17];
                final int[] intStack = this.intStack;
                this.stackTop = top + 1;
                intStack[top] = 125;
                break;
            }
            case 112: {
                final int top = this.stackTop;
                final int index = top - 1;
                this.stackTop = index;
                final Object[] objectStack = this.objectStack;
                final Object value = objectStack[index];
                objectStack[index] = null;
                objectStack[20] = value;
                this.stackTop = top;
                objectStack[index] = objectStack[15];
                break;
            }
            case 113: {
                final int index = this.stackTop - 1;
                this.stackTop = index;
                final Object[] objectStack = this.objectStack;
                final Object value = objectStack[index];
                objectStack[index] = null;
                objectStack[22] = value;
                break;
            }
            case 114: {
                final int top = this.stackTop;
                final int index = top - 1;
                this.stackTop = index;
                final int[] intStack = this.intStack;
                // Moves the popped int into int local 18 and puts object local 22 in the same
                // slot. The slot therefore changes from int to object without the stack depth
                // changing.
                intStack[18] = intStack[index];
                final Object[] objectStack = this.objectStack;
                this.stackTop = top;
                objectStack[index] = objectStack[22];
                break;
            }
            case 115: {
                final int index = --this.stackTop;
                final int[] intStack = this.intStack;
                intStack[23] = intStack[index];
                break;
            }
            case 116: {
                final int top = this.stackTop;
                final int index = this.stackTop = top - 2;
                final int[] intStack = this.intStack;
                // Pops two ints and sets the flag to 1 only when the deeper one is strictly less
                // than the top one. Example: [3, 5] gives 1 and [5, 5] gives 0. Opcode 117 pushes
                // int locals 18 and 23 in exactly this order.
                this.conditionFlag = intStack[index] >= intStack[top - 1] ? 0 : trueValue;
                break;
            }
            case 117: {
                final int[] intStack = this.intStack;
                final int top = this.stackTop;
                final int index = this.stackTop = top + 1;
                intStack[top] = intStack[18];
                this.stackTop = top + 2;
                // Pushes int locals 18 and 23 in the order that opcode 116 compares them.
                intStack[index] = intStack[23];
                break;
            }
            case 118: {
                final int[] intStack = this.intStack;
                intStack[this.stackTop++] = intStack[18];
                break;
            }
            case 119: {
                final Object[] objectStack = this.objectStack;
                final int top = this.stackTop;
                final int index = this.stackTop = top + 1;
                objectStack[top] = objectStack[20];
                final int[] intStack = this.intStack;
                this.stackTop = top + 2;
                intStack[index] = 44;
                break;
            }
            case 120: {
                final Object[] objectStack = this.objectStack;
                objectStack[this.stackTop++] = objectStack[22];
                break;
            }
            case 121: {
                final int index = this.stackTop - 1;
                this.stackTop = index;
                final Object[] objectStack = this.objectStack;
                final Object value = objectStack[index];
                objectStack[index] = null;
                objectStack[21] = value;
                break;
            }
            case 122: {
                final int index = this.stackTop - 1;
                this.stackTop = index;
                final Object[] objectStack = this.objectStack;
                final Object value = objectStack[index];
                objectStack[index] = null;
                objectStack[24] = value;
                break;
            }
            case 123: {
                final Object[] objectStack = this.objectStack;
                objectStack[this.stackTop++] = objectStack[20];
                break;
            }
            case 124: {
                final Object[] objectStack = this.objectStack;
                objectStack[this.stackTop++] = objectStack[24];
                break;
            }
            case 125: {
                // Only this opcode increments int local 18; 114 sets it and 117/118 read it.
                this.intStack[18]++;
                break;
            }
            case 126: {
                final Object[] objectStack = this.objectStack;
                final int top = this.stackTop;
                this.stackTop = top + 1;
                objectStack[top] = objectStack[top - 1];
                this.stackTop = top;
                final Object value = objectStack[top];
                objectStack[top] = null;
                // Duplicate then pop: the stack is unchanged and only object local 19 receives the
                // top. Opcodes 165, 166 and 172 do the same for locals 10, 11 and 12.
                objectStack[19] = value;
                break;
            }
            case 127: {
                final Object[] objectStack = this.objectStack;
                final int top = this.stackTop;
                this.stackTop = top + 1;
                objectStack[top] = objectStack[top - 1];
                this.stackTop = top;
                final Object value = objectStack[top];
                objectStack[top] = null;
                // Stores the top in object local 20 without popping it, then pushes int 123 above
                // it.
                objectStack[20] = value;
                final int[] intStack = this.intStack;
                this.stackTop = top + 1;
                intStack[top] = 123;
                break;
            }
            case 128: {
                final Object[] objectStack = this.objectStack;
                objectStack[this.stackTop++] = objectStack[12];
                break;
            }
            case 129: {
                final int top = this.stackTop;
                final int index = top - 1;
                this.stackTop = index;
                final Object[] objectStack = this.objectStack;
                objectStack[index] = null;
                this.stackTop = top;
                objectStack[index] = objectStack[20];
                break;
            }
            case 130: {
                final double[] doubleStack = this.doubleStack;
                // Pushes the quotient that opcode 69 stored in double local 13.
                doubleStack[this.stackTop++] = doubleStack[13];
                break;
            }
            case 131: {
                // Reads a double at the cursor and advances it, like opcode 19 for longs.
                this.doubleResult = this.doubleStack[this.readIndex++];
                break;
            }
            case 132: {
                final Object[] objectStack = this.objectStack;
                final int top = this.stackTop;
                final int index = this.stackTop = top + 1;
                objectStack[top] = objectStack[8];
                this.stackTop = top + 2;
                objectStack[index] = objectStack[9];
                break;
            }
            case 133: {
                final int top = this.stackTop;
                final int index = top - 1;
                this.stackTop = index;
                final Object[] objectStack = this.objectStack;
                final Object value = objectStack[index];
                objectStack[index] = null;
                objectStack[22] = value;
                this.stackTop = top;
                objectStack[index] = objectStack[20];
                break;
            }
            case 134: {
                final Object[] objectStack = this.objectStack;
                final int top = this.stackTop;
                final int index = this.stackTop = top + 1;
                objectStack[top] = objectStack[8];
                this.stackTop = top + 2;
                objectStack[index] = objectStack[22];
                break;
            }
            case 135: {
                final Object[] objectStack = this.objectStack;
                objectStack[this.stackTop++] = objectStack[15];
                break;
            }
            case 136: {
                this.intStack[this.stackTop++] = 125;
                break;
            }
            case 137: {
                final Object[] objectStack = this.objectStack;
                final int top = this.stackTop;
                final int index = this.stackTop = top + 1;
                objectStack[top] = objectStack[20];
                this.stackTop = top + 2;
                objectStack[index] = objectStack[17];
                break;
            }
            case 138: {
                final Object[] objectStack = this.objectStack;
                objectStack[this.stackTop++] = objectStack[11];
                break;
            }
            case 139: {
                final Object[] objectStack = this.objectStack;
                final int top = this.stackTop;
                final int index = this.stackTop = top + 1;
                objectStack[top] = objectStack[8];
                this.stackTop = top + 2;
                objectStack[index] = objectStack[11];
                break;
            }
            case 140: {
                final int top = this.stackTop;
                final int index = top - 1;
                this.stackTop = index;
                final Object[] objectStack = this.objectStack;
                objectStack[index] = null;
                this.stackTop = top;
                objectStack[index] = objectStack[11];
                break;
            }
            case 141: {
                final int top = this.stackTop;
                final int index = top - 1;
                this.stackTop = index;
                final Object[] objectStack = this.objectStack;
                objectStack[index] = null;
                this.stackTop = top;
                objectStack[index] = objectStack[20];
                this.stackTop = top + 1;
                objectStack[top] = objectStack[16];
                break;
            }
            case 142: {
                final Object[] objectStack = this.objectStack;
                final int top = this.stackTop;
                final int index = this.stackTop = top + 1;
                objectStack[top] = objectStack[20];
                final int[] intStack = this.intStack;
                this.stackTop = top + 2;
                intStack[index] = 125;
                break;
            }
            case 143: {
                final int top = this.stackTop;
                final int index = top - 1;
                this.stackTop = index;
                final Object[] objectStack = this.objectStack;
                objectStack[index] = null;
                this.stackTop = top;
                objectStack[index] = objectStack[19];
                break;
            }
            case 144: {
                final int top = this.stackTop;
                final int index = this.stackTop = top - 1;
                final int[] intStack = this.intStack;
                // The remainder lands in a slot that is then popped along with its object entry,
                // so the net effect is dropping two slots. A zero divisor still throws before the
                // drop.
                intStack[top - 2] = intStack[top - 2] % intStack[index];
                final int secondIndex = this.stackTop = top - 2;
                this.objectStack[secondIndex] = null;
                break;
            }
            case 145: {
                final int[] intStack = this.intStack;
                final int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 87;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                this.stackTop = top + 1;
                intStack[top] = intStack[top - 1];
                break;
            }
            case 146: {
                final int[] intStack = this.intStack;
                final int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 3;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                this.stackTop = top + 1;
                intStack[top] = intStack[top - 1];
                break;
            }
            case 147: {
                this.intStack[this.stackTop++] = 127;
                break;
            }
            case 148: {
                this.intStack[this.stackTop++] = 85;
                break;
            }
            case 149: {
                final int[] intStack = this.intStack;
                final int top = this.stackTop;
                final int index = this.stackTop = top + 1;
                intStack[top] = intStack[top - 1];
                this.stackTop = top + 2;
                intStack[index] = 128;
                break;
            }
            case 150: {
                this.intStack[this.stackTop++] = 39;
                break;
            }
            case 151: {
                this.intStack[this.stackTop++] = 82;
                break;
            }
            case 152: {
                this.intStack[this.stackTop++] = 14;
                break;
            }
            case 153: {
                this.intStack[this.stackTop++] = 75;
                break;
            }
            case 154: {
                this.intStack[this.stackTop++] = 10;
                break;
            }
            case 155: {
                this.intStack[this.stackTop++] = 20;
                break;
            }
            case 156: {
                this.intStack[this.stackTop++] = 97;
                break;
            }
            case 157: {
                this.intStack[this.stackTop++] = 80;
                break;
            }
            case 158: {
                final Object[] objectStack = this.objectStack;
                final int top = this.stackTop;
                final int index = this.stackTop = top + 1;
                objectStack[top] = objectStack[8];
                this.stackTop = top + 2;
                objectStack[index] = objectStack[top];
                break;
            }
            case 159: {
                final int[] intStack = this.intStack;
                final int top = this.stackTop;
                final int index = this.stackTop = top + 1;
                intStack[top] = 0;
                this.stackTop = top + 2;
                intStack[index] = 4;
                break;
            }
            case 160: {
                final int index = this.stackTop - 1;
                this.stackTop = index;
                final Object[] objectStack = this.objectStack;
                final Object value = objectStack[index];
                objectStack[index] = null;
                objectStack[13] = value;
                break;
            }
            case 161: {
                final int top = this.stackTop;
                final int index = top - 1;
                this.stackTop = index;
                final Object[] objectStack = this.objectStack;
                objectStack[index] = null;
                this.stackTop = top;
                objectStack[index] = objectStack[13];
                break;
            }
            case 162: {
                final Object[] objectStack = this.objectStack;
                final int top = this.stackTop;
                final int index = this.stackTop = top + 1;
                objectStack[top] = objectStack[13];
                this.stackTop = top + 2;
                objectStack[index] = objectStack[9];
                break;
            }
            case 163: {
                final int top = this.stackTop;
                final int index = top - 1;
                this.stackTop = index;
                final Object[] objectStack = this.objectStack;
                objectStack[index] = null;
                this.stackTop = top;
                objectStack[index] = objectStack[12];
                break;
            }
            case 164: {
                final int index = this.stackTop - 1;
                this.stackTop = index;
                final Object[] objectStack = this.objectStack;
                final Object value = objectStack[index];
                objectStack[index] = null;
                objectStack[9] = value;
                break;
            }
            case 165: {
                final Object[] objectStack = this.objectStack;
                final int top = this.stackTop;
                this.stackTop = top + 1;
                objectStack[top] = objectStack[top - 1];
                this.stackTop = top;
                final Object value = objectStack[top];
                objectStack[top] = null;
                objectStack[10] = value;
                break;
            }
            case 166: {
                final Object[] objectStack = this.objectStack;
                final int top = this.stackTop;
                this.stackTop = top + 1;
                objectStack[top] = objectStack[top - 1];
                this.stackTop = top;
                final Object value = objectStack[top];
                objectStack[top] = null;
                objectStack[11] = value;
                break;
            }
            case 167: {
                final Object[] objectStack = this.objectStack;
                final int top = this.stackTop;
                final int index = this.stackTop = top + 1;
                objectStack[top] = objectStack[11];
                final int[] intStack = this.intStack;
                this.stackTop = top + 2;
                intStack[index] = 8000;
                break;
            }
            case 168: {
                this.intStack[this.stackTop++] = 8000;
                break;
            }
            case 169: {
                final Object[] objectStack = this.objectStack;
                final int top = this.stackTop;
                final int index = this.stackTop = top + 1;
                objectStack[top] = objectStack[11];
                final int[] intStack = this.intStack;
                this.stackTop = top + 2;
                intStack[index] = 1;
                break;
            }
            case 170: {
                final Object[] objectStack = this.objectStack;
                final int top = this.stackTop;
                final int index = this.stackTop = top + 1;
                objectStack[top] = objectStack[10];
                this.stackTop = top + 2;
                objectStack[index] = objectStack[top];
                break;
            }
            case 171: {
                final Object[] objectStack = this.objectStack;
                final int top = this.stackTop;
                final int index = this.stackTop = top + 1;
                objectStack[top] = objectStack[10];
                this.stackTop = top + 2;
                objectStack[index] = null;
                break;
            }
            case 172: {
                final Object[] objectStack = this.objectStack;
                final int top = this.stackTop;
                this.stackTop = top + 1;
                objectStack[top] = objectStack[top - 1];
                this.stackTop = top;
                final Object value = objectStack[top];
                objectStack[top] = null;
                objectStack[12] = value;
                break;
            }
            case 173: {
                final int top = this.stackTop;
                final int index = top - 1;
                this.stackTop = index;
                final Object[] objectStack = this.objectStack;
                final Object value = objectStack[index];
                objectStack[index] = null;
                objectStack[11] = value;
                this.stackTop = top;
                objectStack[index] = objectStack[12];
                break;
            }
            case 174: {
                final Object[] objectStack = this.objectStack;
                final int top = this.stackTop;
                final int index = this.stackTop = top + 1;
                objectStack[top] = objectStack[10];
                this.stackTop = top + 2;
                objectStack[index] = objectStack[11];
                break;
            }
            case 175: {
                final Object[] objectStack = this.objectStack;
                objectStack[this.stackTop++] = objectStack[13];
                break;
            }
            case 176: {
                final int top = this.stackTop;
                final int index = top - 1;
                this.stackTop = index;
                final Object[] objectStack = this.objectStack;
                final Object value = objectStack[index];
                objectStack[index] = null;
                // Same add-then-duplicate pattern with 81, but without the duplicate: [10] ->
                // [91]. Opcode 51 does the same with 63.
                objectStack[9] = value;
                // The popped value goes to object local 9, but its slot is counted again with a
                // null entry: [.., x] -> [.., null].
                this.stackTop = top;
                objectStack[index] = null;
                break;
            }
            case 177: {
                final int top = this.stackTop;
                final int index = top - 1;
                this.stackTop = index;
                final Object[] objectStack = this.objectStack;
                final Object value = objectStack[index];
                objectStack[index] = null;
                objectStack[11] = value;
                final int secondIndex = top - 2;
                this.stackTop = secondIndex;
                final Object secondValue = objectStack[secondIndex];
                objectStack[secondIndex] = null;
                // Top goes to object local 11 and the next to local 10, removing two slots.
                objectStack[10] = secondValue;
                break;
            }
            case 178: {
                final Object[] objectStack = this.objectStack;
                final int top = this.stackTop;
                final int index = this.stackTop = top + 1;
                objectStack[top] = objectStack[9];
                this.stackTop = top + 2;
                objectStack[index] = objectStack[10];
                break;
            }
            case 179: {
                final int[] intStack = this.intStack;
                final int top = this.stackTop;
                final int index = this.stackTop = top + 1;
                intStack[top] = 70;
                this.stackTop = top + 2;
                intStack[index] = 0;
                break;
            }
            case 180: {
                final int top = this.stackTop;
                final int index = this.stackTop = top - 1;
                final int[] intStack = this.intStack;
                // Integer division truncates toward zero: -7 / 2 is -3. A zero divisor throws
                // ArithmeticException.
                intStack[top - 2] = intStack[top - 2] / intStack[index];
                break;
            }
            case 181: {
                final int[] intStack = this.intStack;
                final int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 81;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                break;
            }
            case 182: {
                final int[] intStack = this.intStack;
                final int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 41;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                this.stackTop = top + 1;
                intStack[top] = intStack[top - 1];
                break;
            }
            case 183: {
                final Object[] objectStack = this.objectStack;
                final int top = this.stackTop;
                this.stackTop = top + 1;
                objectStack[top] = objectStack[8];
                this.stackTop = top;
                final Object value = objectStack[top];
                objectStack[top] = null;
                // Copies object local 8 into local 10 by push and pop; the stack ends unchanged.
                objectStack[10] = value;
                break;
            }
            case 184: {
                final int top = this.stackTop;
                final int index = top - 1;
                this.stackTop = index;
                final Object[] objectStack = this.objectStack;
                objectStack[index] = null;
                this.stackTop = top;
                objectStack[index] = objectStack[10];
                break;
            }
            case 185: {
                this.intStack[this.stackTop++] = 58;
                break;
            }
            case 186: {
                final int[] intStack = this.intStack;
                final int top = this.stackTop;
                final int index = this.stackTop = top + 1;
                intStack[top] = 2;
                final Object[] objectStack = this.objectStack;
                // One slot holds two values here: int 2 stays in intStack[top] while
                // objectStack[top] gets the new char[2] built from it. The second push copies the
                // same array reference, so both slots share one array.
                objectStack[top] = new char[intStack[top]];
                this.stackTop = top + 2;
                objectStack[index] = objectStack[top];
                break;
            }
            case 187: {
                final int top = this.stackTop;
                final int index = top - 1;
                this.stackTop = index;
                final Object[] objectStack = this.objectStack;
                final Object value = objectStack[index];
                objectStack[index] = null;
                objectStack[12] = value;
                final int[] intStack = this.intStack;
                this.stackTop = top;
                intStack[index] = 0;
                this.stackTop = top + 1;
                // Net effect [.., x] -> [.., 0, 47] as ints, with x moved into object local 12.
                // Following 186, the pair 0 and 47 becomes the index and value that 188 consumes.
                intStack[top] = 47;
                break;
            }
            case 188: {
                final int top = this.stackTop;
                // Pops three slots: char[] at top-3, index at top-2, value at top-1. The value is
                // cast to char, which keeps only its low 16 bits. The array slot is then refilled
                // with object local 12 and int 1 is pushed, so [arr, i, v] -> [o12, 1].
                final int index = top - 3;
                this.stackTop = index;
                final Object[] objectStack = this.objectStack;
                final Object value = objectStack[index];
                objectStack[index] = null;
                final char[] chars = (char[]) value;
                final int[] intStack = this.intStack;
                chars[intStack[top - 2]] = (char) intStack[top - 1];
                final int secondIndex = this.stackTop = top - 2;
                // Refilled with object local 12 so the next opcode sees it where the array was.
                objectStack[index] = objectStack[12];
                this.stackTop = top - 1;
                intStack[secondIndex] = 1;
                break;
            }
            case 189: {
                final int[] intStack = this.intStack;
                final int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 32;
                // Pushes 32 as the value, then pops value, index and array together. Example:
                // [arr, 1] leaves stackTop two lower with arr[1] == (char) 32. It throws
                // ClassCastException if the slot is not a char[], and
                // ArrayIndexOutOfBoundsException if the index is outside the array.
                final int index = top - 2;
                this.stackTop = index;
                final Object[] objectStack = this.objectStack;
                final Object value = objectStack[index];
                objectStack[index] = null;
                ((char[]) value)[intStack[top - 1]] = (char) intStack[top];
                break;
            }
            case 190: {
                final int[] intStack = this.intStack;
                final int top = this.stackTop;
                final int index = this.stackTop = top + 1;
                intStack[top] = 47;
                final Object[] objectStack = this.objectStack;
                final int secondIndex = this.stackTop = top + 2;
                // Pushes three slots: int 47, a null object, then int 2.
                objectStack[index] = null;
                this.stackTop = top + 3;
                intStack[secondIndex] = 2;
                break;
            }
            case 191: {
                final int top = this.stackTop;
                final int index = top - 1;
                this.stackTop = index;
                final Object[] objectStack = this.objectStack;
                final Object value = objectStack[index];
                objectStack[index] = null;
                objectStack[12] = value;
                this.stackTop = top;
                objectStack[index] = objectStack[11];
                break;
            }
            case 192: {
                final Object[] objectStack = this.objectStack;
                final int top = this.stackTop;
                final int index = this.stackTop = top + 1;
                objectStack[top] = objectStack[9];
                this.stackTop = top + 2;
                objectStack[index] = objectStack[top];
                final int secondIndex = top + 1;
                this.stackTop = secondIndex;
                // Pushes o9 and immediately moves the copy into object local 10, so the net effect
                // is one push of o9 with o10 == o9.
                final Object value = objectStack[secondIndex];
                objectStack[secondIndex] = null;
                objectStack[10] = value;
                break;
            }
            case 193: {
                final int[] intStack = this.intStack;
                final int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 2;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] % intStack[top];
                // As in opcode 34, the x % 2 result is popped straight away and only the object
                // entry is cleared.
                final int index = this.stackTop = top - 1;
                this.objectStack[index] = null;
                break;
            }
            case 194: {
                this.intStack[this.stackTop++] = 3;
                break;
            }
            case 195: {
                final int[] intStack = this.intStack;
                final int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 97;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                this.stackTop = top + 1;
                intStack[top] = intStack[top - 1];
                break;
            }
            case 196: {
                final int[] intStack = this.intStack;
                final int top = this.stackTop;
                final int index = this.stackTop = top + 1;
                intStack[top] = 3;
                this.stackTop = top + 2;
                intStack[index] = 4;
                final int secondIndex = this.stackTop = top + 1;
                // Same net effect as opcode 6: 3 >> 4 is 0, so one 0 is pushed.
                intStack[top] >>= intStack[secondIndex];
                break;
            }
            case 197: {
                this.intStack[this.stackTop++] = 87;
                break;
            }
            case 198: {
                this.intStack[this.stackTop++] = 68;
                break;
            }
            case 199: {
                final int[] intStack = this.intStack;
                final int top = this.stackTop;
                final int index = this.stackTop = top + 1;
                intStack[top] = 0;
                final int secondIndex = this.stackTop = top + 2;
                intStack[index] = 4;
                final Object[] objectStack = this.objectStack;
                this.stackTop = top + 3;
                // Pushes int 0, int 4 and a null object slot.
                objectStack[secondIndex] = null;
                break;
            }
            case 200: {
                this.intStack[this.stackTop++] = 63;
                break;
            }
            case 201: {
                this.intStack[this.stackTop++] = 73;
                break;
            }
            case 202: {
                this.intStack[this.stackTop++] = 60;
                break;
            }
            case 203: {
                this.intStack[this.stackTop++] = 95;
                break;
            }
            case 204: {
                final long[] longStack = this.longStack;
                longStack[this.stackTop++] = longStack[9];
                break;
            }
            case 205: {
                final int[] intStack = this.intStack;
                final int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 5;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                this.stackTop = top + 1;
                intStack[top] = intStack[top - 1];
                break;
            }
            case 206: {
                final int[] intStack = this.intStack;
                final int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 91;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                this.stackTop = top + 1;
                intStack[top] = intStack[top - 1];
                break;
            }
            case 207: {
                final int[] intStack = this.intStack;
                final int top = this.stackTop;
                final int index = this.stackTop = top + 1;
                intStack[top] = 90;
                this.stackTop = top + 2;
                intStack[index] = 0;
                break;
            }
            case 208: {
                final int top = this.stackTop;
                final int index = this.stackTop = top - 1;
                final int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] / intStack[index];
                // Divides and then pops the slot, so the quotient is not left on the stack. A zero
                // divisor still throws.
                final int secondIndex = this.stackTop = top - 2;
                this.objectStack[secondIndex] = null;
                break;
            }
            case 209: {
                final int[] intStack = this.intStack;
                intStack[this.stackTop++] = intStack[11];
                break;
            }
            case 210: {
                final int top = this.stackTop;
                final int index = this.stackTop = top - 1;
                final int[] intStack = this.intStack;
                // Bitwise AND of the top two ints into one slot.
                intStack[top - 2] = intStack[top - 2] & intStack[index];
                break;
            }
            case 211: {
                final int index = --this.stackTop;
                final long[] longStack = this.longStack;
                // Pops the top long into long local 9, where the first and fourth constructors
                // store longValue.
                longStack[9] = longStack[index];
                break;
            }
            case 212: {
                final Object[] objectStack = this.objectStack;
                final int top = this.stackTop;
                // Mixed push: object local 8 in the object array and long local 9 in the long
                // array at the next slot.
                final int index = this.stackTop = top + 1;
                objectStack[top] = objectStack[8];
                final long[] longStack = this.longStack;
                this.stackTop = top + 2;
                longStack[index] = longStack[9];
                break;
            }
            case 213: {
                this.intStack[this.stackTop++] = 53;
                break;
            }
            case 214: {
                final int[] intStack = this.intStack;
                final int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 1;
                this.stackTop = top;
                // x -> x & 1, the lowest bit. -3 & 1 is 1 because ints use two's complement.
                intStack[top - 1] = intStack[top - 1] & intStack[top];
                break;
            }
            case 215: {
                this.intStack[this.stackTop++] = 121;
                break;
            }
            default: {
                // Unknown opcodes are returned unchanged so the caller can tell them apart from
                // handled ones. Opcode 0 also lands here, and it returns 0 just as a handled
                // opcode does.
                return entryPoint;
            }
        }
        return 0;
    }
}
