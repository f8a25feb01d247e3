/*
 * Interprets single integer opcodes against five parallel typed arrays that all share one stack
 * pointer, so a slot's type is set only by the opcode that reads or writes it. Callers set the
 * public fields input, argCount and longConstant before issuing opcodes, and read results back
 * from accumulator and returnValue. Opcode 2 drops argCount slots and starts a read cursor there,
 * which opcodes 3 and 9 then walk upward. Opcode 50 resets the object stack so that it holds only
 * input.
 */
package io.weldaria.softpos.trustsdk.a.b;

/**
 * Small stack-based interpreter. Each opcode passed to {@link #execute(int)} manipulates
 * the typed stacks and the public registers; object slots 6 and 7 hold the constructor arguments.
 */
public class StackMachine {
    /**
     * Each typed array has eight slots and is indexed by the same stackPointer, so an int and an
     * object pushed at the same depth sit side by side in different arrays.
     */
    private final int[] intStack = new int[8];
    private final long[] longStack = new long[8];
    private final float[] floatStack = new float[8];
    private final double[] doubleStack = new double[8];
    /**
     * Slots 6 and 7 double as registers for the constructor arguments. Opcodes 1, 17, 55 and 57
     * read them, and opcodes 7 and 57 overwrite slot 7.
     */
    private final Object[] objectStack = new Object[8];
    public Object input;
    public Object returnValue;
    /**
     * Number of slots opcode 2 pops before they are read back in order; opcode 6 also pushes it as
     * an int.
     */
    public int argCount;
    /**
     * Opcodes 8, 34, 56 and 58 set this to 0 or 1, while opcodes 9, 46 and 54 copy an int into it.
     */
    public int accumulator;
    public long longConstant;
    public float floatRegister;
    public double doubleRegister;
    public long scratchLong;
    public float scratchFloat;
    public double scratchDouble;
    private int stackPointer;
    /**
     * Read cursor for opcodes 3 and 9. It is -1 until opcode 2 sets it, so a read before any
     * opcode 2 throws ArrayIndexOutOfBoundsException.
     */
    private int readIndex;

    /**
     * Both arguments go into the top object slots rather than being pushed, so the stack starts
     * empty at index 0.
     */
    public StackMachine(Object first, Object second) {
        this.objectStack[6] = first;
        this.objectStack[7] = second;
        this.stackPointer = 0;
        this.readIndex = -1;
    }

    /**
     * Slot 7 stays null until opcode 7 or 57 stores into it.
     */
    public StackMachine(Object first) {
        this.objectStack[6] = first;
        this.stackPointer = 0;
        this.readIndex = -1;
    }

    /**
     * No bounds are checked, so a push past slot 7 or a pop below slot 0 throws
     * ArrayIndexOutOfBoundsException.
     */
    public int execute(int opcode) {
        switch (opcode) {
            case 1:
                this.objectStack[this.stackPointer++] = this.objectStack[6];
                return 0;
            case 2:
                // With stackPointer 5 and argCount 2, the pointer drops to 3 and readIndex becomes
                // 3, so the dropped values stay readable upward from there.
                this.stackPointer -= this.argCount;
                this.readIndex = this.stackPointer;
                return 0;
            case 3:
                // Moves the object at the cursor into returnValue and clears that slot, so each
                // argument can be taken only once.
                Object readValue = this.objectStack[this.readIndex];
                this.objectStack[this.readIndex++] = null;
                this.returnValue = readValue;
                return 0;
            case 4:
                this.objectStack[this.stackPointer++] = this.input;
                return 0;
            case 5:
                // Duplicates the top object. The left index is evaluated with the old pointer
                // before the post-increment, and the right side then reads the old pointer minus
                // one.
                this.objectStack[this.stackPointer] = this.objectStack[this.stackPointer++ - 1];
                return 0;
            case 6:
                this.intStack[this.stackPointer++] = this.argCount;
                return 0;
            case 7:
                Object poppedValue = this.objectStack[--this.stackPointer];
                this.objectStack[this.stackPointer] = null;
                this.objectStack[7] = poppedValue;
                return 0;
            case 8:
                // Pops an int and sets accumulator to 1 for any nonzero value; opcode 34 is the
                // inverse test.
                this.accumulator = (this.intStack[--this.stackPointer] == 0 ? 0 : 1);
                return 0;
            case 9:
                // Copies the int at the cursor and advances the cursor without changing
                // stackPointer.
                this.accumulator = this.intStack[this.readIndex++];
                return 0;
            case 10:
                this.intStack[this.stackPointer++] = 95;
                return 0;
            case 11:
                this.intStack[this.stackPointer++] = 73;
                return 0;
            case 12:
                this.intStack[this.stackPointer++] = 0;
                return 0;
            case 13:
                this.stackPointer -= 1;
                // Adds the top two ints and narrows the sum to a signed byte, e.g. 100 + 100 = 200
                // wraps to -56.
                this.intStack[this.stackPointer - 1] += this.intStack[this.stackPointer];
                this.intStack[this.stackPointer - 1] = ((byte) this.intStack[this.stackPointer - 1]);
                return 0;
            case 14:
                this.intStack[this.stackPointer++] = 10;
                return 0;
            case 15:
                this.intStack[this.stackPointer++] = 48;
                return 0;
            case 16:
                this.stackPointer -= 1;
                this.intStack[this.stackPointer - 1] += this.intStack[this.stackPointer];
                return 0;
            case 17:
                this.objectStack[this.stackPointer++] = this.objectStack[7];
                return 0;
            case 18:
                this.longStack[this.stackPointer++] = this.longConstant;
                return 0;
            case 19:
                this.intStack[this.stackPointer++] = 11;
                return 0;
            case 20:
                // Compares the top long with a pushed 0L and writes -1, 0 or 1 as an int at the
                // long's own index. For example, -5L becomes the int -1, and stackPointer ends
                // where it started.
                this.longStack[this.stackPointer++] = 0L;
                this.stackPointer -= 1;
                this.intStack[this.stackPointer - 1] = ((this.longStack[this.stackPointer - 1] < this.longStack[this.stackPointer] ? -1 : this.longStack[this.stackPointer - 1] == this.longStack[this.stackPointer] ? 0 : 1));

                return 0;
            case 21:
                this.stackPointer -= 1;
                this.intStack[this.stackPointer - 1] -= this.intStack[this.stackPointer];
                return 0;
            case 22:
                // Narrows the top int to a signed byte in place, e.g. 300 becomes 44.
                this.intStack[(this.stackPointer - 1)] = ((byte) this.intStack[(this.stackPointer - 1)]);
                return 0;
            case 23:
                this.intStack[this.stackPointer++] = 17;
                return 0;
            case 24:
                // Arithmetic right shift of the top int by 16 that keeps the sign, e.g. 0x12345678
                // becomes 0x1234 and -65536 becomes -1.
                this.intStack[this.stackPointer++] = 16;
                this.stackPointer -= 1;
                this.intStack[(this.stackPointer - 1)] >>= this.intStack[this.stackPointer];
                return 0;
            case 25:
                this.intStack[this.stackPointer++] = 93;
                return 0;
            case 26:
                // Moves the top object into returnValue and nulls its slot but leaves stackPointer
                // in place, unlike opcode 29, which pops.
                Object topValue = this.objectStack[(this.stackPointer - 1)];
                this.objectStack[(this.stackPointer - 1)] = null;
                this.returnValue = topValue;
                return 0;
            case 27:
                this.intStack[this.stackPointer++] = 2;
                this.intStack[this.stackPointer++] = 2;
                return 0;
            case 28:
                this.stackPointer -= 1;
                // The Java remainder keeps the dividend's sign, e.g. -7 % 2 is -1. A zero divisor
                // throws ArithmeticException here and in opcode 37.
                this.intStack[this.stackPointer - 1] %= this.intStack[this.stackPointer];
                return 0;
            case 29:
                // Pops an object and nulls its slot, so the machine no longer references it.
                this.objectStack[--this.stackPointer] = null;
                return 0;
            case 30:
                return 0;
            case 31:
                this.intStack[this.stackPointer++] = 121;
                this.stackPointer -= 1;
                this.intStack[(this.stackPointer - 1)] += this.intStack[this.stackPointer];
                return 0;
            case 32:
                int top;
                // Duplicates the top int, then pushes 128, leaving the value twice with 128 above
                // it.
                this.intStack[(top = this.stackPointer++)] = this.intStack[(top - 1)];
                this.intStack[this.stackPointer++] = 128;
                return 0;
            case 33:
                this.intStack[this.stackPointer++] = 2;
                return 0;
            case 34:
                this.accumulator = (this.intStack[--this.stackPointer] != 0 ? 0 : 1);
                return 0;
            case 35:
                this.intStack[this.stackPointer++] = 89;
                return 0;
            case 36:
                this.intStack[this.stackPointer++] = 0;
                return 0;
            case 37:
                this.stackPointer -= 1;
                // Integer division truncates toward zero, e.g. -7 / 2 is -3.
                this.intStack[this.stackPointer - 1] /= this.intStack[this.stackPointer];
                return 0;
            case 38:
                this.intStack[this.stackPointer++] = 63;
                return 0;
            case 39:
                this.stackPointer -= 1;
                this.intStack[this.stackPointer - 1] += this.intStack[this.stackPointer];
                // Duplicates the sum. The right side reads stackPointer - 2 after the left side's
                // post-increment, which is the sum's slot.
                this.intStack[this.stackPointer++] = this.intStack[(this.stackPointer - 2)];
                return 0;
            case 40:
                this.intStack[this.stackPointer++] = 128;
                return 0;
            case 41:
                this.intStack[this.stackPointer++] = 2;
                this.stackPointer -= 1;
                this.intStack[(this.stackPointer - 1)] %= this.intStack[this.stackPointer];
                return 0;
            case 42:
                this.objectStack[this.stackPointer++] = null;
                return 0;
            case 43:
                this.intStack[this.stackPointer++] = 21;
                this.stackPointer -= 1;
                this.intStack[(this.stackPointer - 1)] += this.intStack[this.stackPointer];
                return 0;
            case 44:
                this.intStack[this.stackPointer] = this.intStack[(this.stackPointer - 1)];
                this.stackPointer += 1;
                return 0;
            case 45:
                // The push and pop cancel out, so this takes the top int modulo 128 with the
                // dividend's sign, e.g. 200 gives 72 and -1 gives -1.
                this.intStack[this.stackPointer] = 128;
                this.stackPointer += 1;
                this.stackPointer -= 1;
                this.intStack[(this.stackPointer - 1)] %= this.intStack[this.stackPointer];
                return 0;
            case 46:
                // Pops the top int into accumulator; opcode 54 copies it without popping.
                this.accumulator = this.intStack[--this.stackPointer];
                return 0;
            case 47:
                this.intStack[this.stackPointer++] = 1;
                return 0;
            case 48:
                this.intStack[this.stackPointer++] = 29;
                return 0;
            case 49:
                this.intStack[this.stackPointer++] = 68;
                return 0;
            case 50:
                // Clears only the object slots below the current pointer and leaves the int and
                // long slots untouched. It then restarts the stack with input as its only entry.
                for (int i = this.stackPointer - 1; i >= 0; --i) {
                    this.objectStack[i] = null;
                }
                this.stackPointer = 1;
                this.objectStack[0] = this.input;
                return 0;
            case 51:
                this.intStack[this.stackPointer++] = 31;
                return 0;
            case 52:
                this.stackPointer -= 1;
                this.intStack[this.stackPointer - 1] *= this.intStack[this.stackPointer];
                return 0;
            case 53:
                // Computes (a + b) * 31 on the top two ints, e.g. 2 and 3 give 155; overflow wraps
                // as in normal int arithmetic.
                this.stackPointer -= 1;
                this.intStack[this.stackPointer - 1] += this.intStack[this.stackPointer];
                this.intStack[this.stackPointer++] = 31;
                this.stackPointer -= 1;
                this.intStack[this.stackPointer - 1] *= this.intStack[this.stackPointer];
                return 0;
            case 54:
                this.accumulator = this.intStack[(this.stackPointer - 1)];
                return 0;
            case 55:
                // Pushes the first constructor argument and then the second, so the second ends on
                // top.
                this.objectStack[(this.stackPointer++)] = this.objectStack[6];
                this.objectStack[(this.stackPointer++)] = this.objectStack[7];
                return 0;
            case 56:
                // Pops two objects and compares them by reference rather than equals, setting
                // accumulator to 1 when they are identical; opcode 58 is the inverse.
                this.stackPointer -= 2;
                Object sameLower = this.objectStack[this.stackPointer];
                this.objectStack[this.stackPointer] = null;
                Object sameUpper = this.objectStack[(this.stackPointer + 1)];
                this.objectStack[(this.stackPointer + 1)] = null;
                this.accumulator = (sameLower != sameUpper ? 0 : 1);
                return 0;
            case 57:
                // Pops the top object into slot 7, then pushes slot 6 into the freed slot, so the
                // depth is unchanged.
                Object replacedValue = this.objectStack[--this.stackPointer];
                this.objectStack[this.stackPointer] = null;
                this.objectStack[7] = replacedValue;
                this.objectStack[this.stackPointer++] = this.objectStack[6];
                return 0;
            case 58:
                this.stackPointer -= 2;
                Object diffLower = this.objectStack[this.stackPointer];
                this.objectStack[this.stackPointer] = null;
                Object diffUpper = this.objectStack[(this.stackPointer + 1)];
                this.objectStack[(this.stackPointer + 1)] = null;
                this.accumulator = (diffLower == diffUpper ? 0 : 1);
                return 0;
            case 59:
                // The net effect is one push of 0: both 2s are pushed, then 2 % 2 replaces the
                // lower one and the upper one is dropped.
                this.intStack[this.stackPointer++] = 2;
                this.intStack[this.stackPointer++] = 2;
                this.stackPointer -= 1;
                this.intStack[this.stackPointer - 1] %= this.intStack[this.stackPointer];

                return 0;
            case 60:
                this.intStack[this.stackPointer++] = 57;
                return 0;
            case 61:
                this.stackPointer -= 1;
                // Same as opcode 39 followed by opcode 40: adds the top two ints, duplicates the
                // sum and pushes 128 above it.
                this.intStack[this.stackPointer - 1] += this.intStack[this.stackPointer];
                this.intStack[this.stackPointer++] = this.intStack[(this.stackPointer - 2)];
                this.intStack[this.stackPointer++] = 128;
                return 0;
            case 62:
                // Adds 87 to the top int, then duplicates the result.
                this.intStack[this.stackPointer++] = 87;
                this.stackPointer -= 1;
                this.intStack[this.stackPointer - 1] += this.intStack[this.stackPointer];
                this.intStack[this.stackPointer] = this.intStack[(this.stackPointer - 1)];
                this.stackPointer += 1;
                return 0;
            case 63:
                this.intStack[this.stackPointer++] = 3;
                return 0;
        }
        // Every handled opcode returns 0, so an unhandled value comes back unchanged, e.g.
        // execute(64) gives 64. Opcode 0 has no case and therefore also returns 0.
        return opcode;
    }
}
