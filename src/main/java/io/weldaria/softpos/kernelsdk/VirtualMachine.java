/*
 * Interprets one numbered opcode per call to execute against parallel typed arrays (int, long,
 * float and Object), all indexed by the single stackTop, so a push onto one type takes that index
 * in every array. The constructor puts its three arguments in object slots 8, 9 and 10 and sets
 * readPos to -1. Opcode 3 then drops operandCount entries and points readPos at the first of them,
 * after which opcodes 4, 10, 49 and 58 hand those entries out one by one into result, intResult,
 * longSlotB and floatSlotB. Callers pass values in through inputValue, operandCount, longSlotA and
 * floatSlotA and read results back through the same public fields. Object slots 9, 10, 11 and 13
 * and int slot 12 act as registers that outlive pushes and pops while the working stack stays
 * below them.
 */
package io.weldaria.softpos.kernelsdk;

/**
 * Small stack-based interpreter. Each opcode passed to {@link #execute(int)} works on
 * typed operand stacks that share one stack pointer; slots 8 to 13 of the object
 * stack hold the constructor arguments and scratch values.
 */
public class VirtualMachine {
    /**
     * Receives object values from opcode 4 (the next entry at readPos) and opcode 36 (the current
     * top object). The slot read is nulled, so the stack keeps no second reference.
     */
    public Object result;
    /**
     * Pushed onto the float stack by opcode 59, so it must be set before that opcode runs.
     */
    public float floatSlotA;
    /**
     * Written by opcode 58 from the float entry at readPos.
     */
    public float floatSlotB;
    public double doubleSlotA;
    /**
     * Pushed onto the long stack by opcode 17.
     */
    public long longSlotA;
    public double doubleSlotB;
    /**
     * Filled by opcode 49 from the long entry at readPos, which then advances.
     */
    public long longSlotB;
    /**
     * Number of entries opcode 3 removes from the top, and the value opcode 6 pushes as an int. If
     * it exceeds stackTop, stackTop and readPos go negative and the next access throws
     * ArrayIndexOutOfBoundsException.
     */
    public int operandCount;
    /**
     * Holds the outcome of tests and int reads. Opcodes 33, 35, 41, 55, 86, 106 and 111 write 0 or
     * 1, opcode 10 copies the int at readPos and opcode 81 pops the top int.
     */
    public int intResult;
    /**
     * Pushed by opcode 1, and placed alone at slot 0 by opcode 85 when it resets the object stack.
     */
    public Object inputValue;
    /**
     * Each typed array has fourteen slots, and stackTop indexes all of them, so pushing past index
     * 13 throws ArrayIndexOutOfBoundsException. Int slot 12 doubles as a counter: opcode 25 sets
     * it, 29 increments it and 54 pushes it, so int work must stay below index 12 to keep it.
     */
    private final int[] intStack = new int[14];
    private final long[] longStack = new long[14];
    private final float[] floatStack = new float[14];
    private final double[] doubleStack = new double[14];
    /**
     * Slots 8, 9 and 10 start with the constructor arguments, and 11 and 13 are scratch registers
     * written by opcodes such as 31, 32, 56 and 94. Object work that reaches index 8 overwrites
     * these registers.
     */
    private final Object[] objectStack = new Object[14];
    /**
     * Index of the next free slot; the entry on top sits at stackTop - 1 in whichever typed array
     * the opcode reads.
     */
    private int stackTop;
    /**
     * Cursor over entries above stackTop after opcode 3. It starts at -1, so opcodes 4, 10, 49 and
     * 58 must not run before opcode 3 has set it, or they index slot -1 and throw.
     */
    private int readPos;

    /**
     * Runs one opcode. Returns 0 when the opcode was handled, otherwise the opcode itself.
     */
    public int execute(int opcode) {
        // Opcodes 1 to 142 are handled, and 64 changes nothing. Many cases write stackTop several
        // times in one case: only the last write counts for the next opcode, while the earlier
        // values decide which slots are read and written.
        switch (opcode) {
            case 1:
                // Pushes an object only; the int, long and float arrays keep whatever stale value
                // sits at that index.
                this.objectStack[this.stackTop++] = inputValue;
                return 0;
            case 2: {
                Object[] objects = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                // Pushes the third constructor argument, held in slot 10, onto the object stack.
                objects[top] = objects[10];
                return 0;
            }
            case 3: {
                // Drops operandCount entries and points readPos at the lowest of them, so the
                // dropped entries can still be read in push order. Example: stackTop 5 and
                // operandCount 2 give stackTop 3 and readPos 3; later reads fetch slot 3, then
                // slot 4.
                int top = this.stackTop - this.operandCount;
                this.stackTop = top;
                this.readPos = top;
                return 0;
            }
            case 4: {
                Object[] objects = this.objectStack;
                int pos = this.readPos;
                this.readPos = pos + 1;
                // Reads the next dropped object and clears its slot, so a later read at the same
                // position sees null.
                Object value = objects[pos];
                objects[pos] = null;
                this.result = value;
                return 0;
            }
            case 5:
                // Pushes a constant int. Opcodes 7, 9, 13, 14, 26, 27, 37, 46, 50, 53, 61, 70, 74,
                // 75, 82, 83, 84, 87, 91, 110, 113, 114, 123, 125, 127, 134 and 137 do the same
                // with their own values.
                this.intStack[this.stackTop++] = 26;
                return 0;
            case 6:
                // Pushes operandCount as an int and leaves readPos unchanged.
                this.intStack[this.stackTop++] = this.operandCount;
                return 0;
            case 7:
                this.intStack[this.stackTop++] = 16;
                return 0;
            case 8: {
                int top = this.stackTop;
                this.stackTop = top - 1;
                int[] ints = this.intStack;
                // Takes three ints a, b and c at top-3, top-2 and top-1. b becomes b >> c
                // (arithmetic, keeping the sign), then a becomes a - b narrowed to a byte, and two
                // entries are removed. Example: a 100, b 256, c 4 gives b 16 and a 84.
                ints[top - 2] = ints[top - 2] >> ints[top - 1];
                this.stackTop = top - 2;
                ints[top - 3] = ints[top - 3] - ints[top - 2];
                // The cast keeps the low eight bits and sign-extends them, so 200 would become
                // -56.
                ints[top - 3] = (byte) ints[top - 3];
                return 0;
            }
            case 9:
                this.intStack[this.stackTop++] = 23;
                return 0;
            case 10: {
                int pos = this.readPos;
                this.readPos = pos + 1;
                // Copies the int at readPos into intResult, pairing with opcode 3 as opcode 4 does
                // for objects.
                this.intResult = this.intStack[pos];
                return 0;
            }
            case 11: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                // Pushes two ints, 48 and then 0, leaving 0 on top.
                this.intStack[top] = 48;
                this.stackTop = top + 2;
                this.intStack[top + 1] = 0;
                return 0;
            }
            case 12: {
                int top = this.stackTop;
                this.stackTop = top - 1;
                int[] ints = this.intStack;
                // Pops the top int and adds it into the one below; 7 and 5 leave 12.
                ints[top - 2] = ints[top - 2] + ints[top - 1];
                return 0;
            }
            case 13:
                this.intStack[this.stackTop++] = 33;
                return 0;
            case 14:
                this.intStack[this.stackTop++] = 0;
                return 0;
            case 15: {
                int top = this.stackTop;
                int[] ints = this.intStack;
                // Narrows the top int to a signed byte in place, then pushes 17 above it.
                ints[top - 1] = (byte) ints[top - 1];
                this.stackTop = top + 1;
                ints[top] = 17;
                return 0;
            }
            case 16: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                int[] ints = this.intStack;
                ints[top] = 16;
                this.stackTop = top;
                // The pushed 16 is consumed at once, so the top int is shifted right by 16,
                // subtracted from the int below and popped. Example: 5 under 196608 gives 196608
                // >> 16 = 3, then 5 - 3 = 2.
                ints[top - 1] = ints[top - 1] >> ints[top];
                this.stackTop = top - 1;
                ints[top - 2] = ints[top - 2] - ints[top - 1];
                return 0;
            }
            case 17:
                // Pushes longSlotA onto the long stack.
                this.longStack[this.stackTop++] = this.longSlotA;
                return 0;
            case 18: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                int[] ints = this.intStack;
                // Pushes two int zeros.
                ints[top] = 0;
                this.stackTop = top + 2;
                ints[top + 1] = 0;
                return 0;
            }
            case 19:
                this.longStack[this.stackTop++] = 0;
                return 0;
            case 20: {
                int top = this.stackTop - 1;
                this.stackTop = top;
                int[] ints = this.intStack;
                long[] longs = this.longStack;
                // Compares the top two longs and writes -1, 0 or 1 into the int slot of the lower
                // one. It then subtracts that result from the int beneath, which ends on top.
                // Example: int 7 under longs 5 and 9 gives -1, then 7 - (-1) = 8, and stackTop
                // falls by two.
                long left = longs[top - 1];
                long right = longs[top];
                ints[top - 1] = left < right ? -1 : left == right ? 0 : 1;
                this.stackTop = top - 1;
                ints[top - 2] = ints[top - 2] - ints[top - 1];
                return 0;
            }
            case 21: {
                int top = this.stackTop;
                int[] ints = this.intStack;
                // Narrows the top int to an unsigned 16-bit char value, so -1 becomes 65535.
                ints[top - 1] = (char) ints[top - 1];
                return 0;
            }
            case 22: {
                int top = this.stackTop - 1;
                this.stackTop = top;
                // Pops the top object and clears its slot, so the stack keeps no reference to it.
                this.objectStack[top] = null;
                return 0;
            }
            case 23: {
                Object[] objects = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                // Pushes a null object.
                objects[top] = null;
                return 0;
            }
            case 24: {
                Object[] objects = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                // Pushes null and pops it straight into slot 11, which clears that register. It
                // then reuses the same index to push int 0, so the net effect is one added slot
                // holding int 0.
                objects[top] = null;
                this.stackTop = top;
                Object value = objects[top];
                objects[top] = null;
                objects[11] = value;
                int next = this.stackTop;
                this.stackTop = next + 1;
                this.intStack[next] = 0;
                return 0;
            }
            case 25: {
                int top = this.stackTop - 1;
                this.stackTop = top;
                int[] ints = this.intStack;
                // Pops the top int into the counter at int slot 12.
                ints[12] = ints[top];
                return 0;
            }
            case 26:
                this.intStack[this.stackTop++] = -48;
                return 0;
            case 27:
                this.intStack[this.stackTop++] = 48;
                return 0;
            case 28: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                int[] ints = this.intStack;
                // Pushes -48, then 48.
                ints[top] = -48;
                this.stackTop = top + 2;
                ints[top + 1] = 48;
                return 0;
            }
            case 29: {
                int top = this.stackTop - 1;
                this.stackTop = top;
                // Pops and clears the top object, then adds one to the counter in int slot 12.
                this.objectStack[top] = null;
                int[] ints = this.intStack;
                ints[12] = ints[12] + 1;
                return 0;
            }
            case 30: {
                Object[] objects = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                // Pushes objects 8, 11 and 10 in that order, so slot 10's value ends on top.
                objects[top] = objects[8];
                this.stackTop = top + 2;
                objects[top + 1] = objects[11];
                this.stackTop = top + 3;
                objects[top + 2] = objects[10];
                return 0;
            }
            case 31: {
                Object[] objects = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                // Copies the top object into register 11 by pushing a duplicate and popping it
                // there; stackTop and the original top stay as they were.
                objects[top] = objects[top - 1];
                this.stackTop = top;
                Object value = objects[top];
                objects[top] = null;
                objects[11] = value;
                return 0;
            }
            case 32: {
                int top = this.stackTop;
                int below = top - 1;
                this.stackTop = below;
                Object[] objects = this.objectStack;
                // Moves the top object into register 13 and puts register 11's value in its place,
                // leaving stackTop unchanged.
                Object value = objects[below];
                objects[below] = null;
                objects[13] = value;
                this.stackTop = top;
                objects[below] = objects[11];
                return 0;
            }
            case 33: {
                int top = this.stackTop - 1;
                this.stackTop = top;
                // Pops an int and sets intResult to 1 only when it was zero; opcode 35 is the
                // reverse.
                this.intResult = this.intStack[top] != 0 ? 0 : 1;
                return 0;
            }
            case 34: {
                Object[] objects = this.objectStack;
                // Pushes register 11.
                objects[this.stackTop++] = objects[11];
                return 0;
            }
            case 35: {
                int top = this.stackTop - 1;
                this.stackTop = top;
                this.intResult = this.intStack[top] != 0 ? 1 : 0;
                return 0;
            }
            case 36: {
                int top = this.stackTop;
                Object[] objects = this.objectStack;
                // Hands the top object to result and clears the slot without lowering stackTop, so
                // the slot stays counted but holds null.
                Object value = objects[top - 1];
                objects[top - 1] = null;
                this.result = value;
                return 0;
            }
            case 37:
                this.intStack[this.stackTop++] = 104;
                return 0;
            case 38: {
                int top = this.stackTop;
                int below = top - 1;
                this.stackTop = below;
                int[] ints = this.intStack;
                // Subtracts the top int from the one below and narrows the result to a byte, then
                // writes 21 where the top was; stackTop ends where it began. Example: 50 and 10
                // become 40 and 21.
                ints[top - 2] = ints[top - 2] - ints[below];
                ints[top - 2] = (byte) ints[top - 2];
                this.stackTop = top;
                ints[below] = 21;
                return 0;
            }
            case 39: {
                int top = this.stackTop;
                int below = top - 1;
                this.stackTop = below;
                int[] ints = this.intStack;
                // Pops the top int and subtracts it from the one below.
                ints[top - 2] = ints[top - 2] - ints[below];
                return 0;
            }
            case 40: {
                Object[] objects = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                // Pushes register 13 twice.
                objects[top] = objects[13];
                this.stackTop = top + 2;
                objects[top + 1] = objects[top];
                return 0;
            }
            case 41: {
                int top = this.stackTop - 1;
                this.stackTop = top;
                Object[] objects = this.objectStack;
                // Pops an object and sets intResult to 1 when it is non-null; opcode 86 gives the
                // opposite.
                Object value = objects[top];
                objects[top] = null;
                this.intResult = value != null ? 1 : 0;
                return 0;
            }
            case 42: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                int[] ints = this.intStack;
                // Shifts the top int right by 16 in place. The pushed 16 is consumed at once, so
                // stackTop ends unchanged; 0x50000 becomes 5.
                ints[top] = 16;
                this.stackTop = top;
                ints[top - 1] = ints[top - 1] >> ints[top];
                return 0;
            }
            case 43: {
                int top = this.stackTop;
                int below = top - 1;
                this.stackTop = below;
                int[] ints = this.intStack;
                // Pops a shift count and shifts the int below right by it; Java uses only the low
                // five bits of an int shift count.
                ints[top - 2] = ints[top - 2] >> ints[below];
                return 0;
            }
            case 44: {
                Object[] objects = this.objectStack;
                // Pushes register 13.
                objects[this.stackTop++] = objects[13];
                return 0;
            }
            case 45: {
                int top = this.stackTop;
                int[] ints = this.intStack;
                Object[] objects = this.objectStack;
                // Replaces the top object, which must be a byte array, with its length in the int
                // slot at the same index and clears the object slot. A null or a different type
                // throws.
                Object value = objects[top - 1];
                objects[top - 1] = null;
                ints[top - 1] = ((byte[]) value).length;
                return 0;
            }
            case 46:
                // Pushes int 1.
                this.intStack[this.stackTop++] = 1;
                return 0;
            case 47: {
                Object[] objects = this.objectStack;
                // Pushes register 9.
                objects[this.stackTop++] = objects[9];
                return 0;
            }
            case 48: {
                Object[] objects = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                // Duplicates the top object.
                objects[top] = objects[top - 1];
                return 0;
            }
            case 49: {
                long[] longs = this.longStack;
                int pos = this.readPos;
                this.readPos = pos + 1;
                // Copies the long at readPos into longSlotB and advances readPos.
                this.longSlotB = longs[pos];
                return 0;
            }
            case 50:
                this.intStack[this.stackTop++] = 44;
                return 0;
            case 51: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                long[] longs = this.longStack;
                // Compares the top long with 0 and writes -1, 0 or 1 into the int slot at the same
                // index; stackTop is unchanged.
                longs[top] = 0;
                this.stackTop = top;
                int[] ints = this.intStack;
                long left = longs[top - 1];
                long right = longs[top];
                ints[top - 1] = left < right ? -1 : left == right ? 0 : 1;
                return 0;
            }
            case 52: {
                int top = this.stackTop;
                int below = top - 1;
                this.stackTop = below;
                int[] ints = this.intStack;
                // Pops the top int, adds it to the one below and narrows the sum to a byte; 100
                // and 100 give 200, stored as -56.
                ints[top - 2] = ints[top - 2] + ints[below];
                ints[top - 2] = (byte) ints[top - 2];
                return 0;
            }
            case 53:
                this.intStack[this.stackTop++] = 20;
                return 0;
            case 54: {
                int top = this.stackTop;
                int[] ints = this.intStack;
                this.stackTop = top + 1;
                // Pushes the counter from int slot 12, then 3.
                ints[top] = ints[12];
                this.stackTop = top + 2;
                ints[top + 1] = 3;
                return 0;
            }
            case 55: {
                int top = this.stackTop;
                this.stackTop = top - 2;
                int[] ints = this.intStack;
                // Pops two ints, a (lower) and b. intResult is 0 when a < b and 1 otherwise, so a
                // 2 and b 3 give 0.
                this.intResult = ints[top - 2] < ints[top - 1] ? 0 : 1;
                return 0;
            }
            case 56: {
                int top = this.stackTop - 1;
                this.stackTop = top;
                Object[] objects = this.objectStack;
                // Pops the top object into register 11.
                Object value = objects[top];
                objects[top] = null;
                objects[11] = value;
                return 0;
            }
            case 57: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                float[] floats = this.floatStack;
                // Pushes two float zeros.
                floats[top] = 0;
                this.stackTop = top + 2;
                floats[top + 1] = 0;
                return 0;
            }
            case 58: {
                float[] floats = this.floatStack;
                int pos = this.readPos;
                this.readPos = pos + 1;
                // Copies the float at readPos into floatSlotB and advances readPos.
                this.floatSlotB = floats[pos];
                return 0;
            }
            case 59:
                // Pushes floatSlotA onto the float stack.
                this.floatStack[this.stackTop++] = this.floatSlotA;
                return 0;
            case 60: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                float[] floats = this.floatStack;
                floats[top] = 0;
                this.stackTop = top;
                int[] ints = this.intStack;
                // Compares the top float with 0 and writes the result into the int slot at the
                // same index: 1 if greater, 0 if equal, otherwise -1. NaN also gives -1, because
                // both tests fail for it.
                float left = floats[top - 1];
                float right = floats[top];
                ints[top - 1] = left > right ? 1 : left == right ? 0 : -1;
                return 0;
            }
            case 61:
                this.intStack[this.stackTop++] = 2;
                return 0;
            case 62: {
                int top = this.stackTop;
                int below = top - 1;
                this.stackTop = below;
                int[] ints = this.intStack;
                // Pops the divisor and replaces the int below with the remainder. A zero divisor
                // throws ArithmeticException, and the result takes the sign of the dividend.
                ints[top - 2] = ints[top - 2] % ints[below];
                return 0;
            }
            case 63: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                int[] ints = this.intStack;
                ints[top] = 2;
                this.stackTop = top + 2;
                ints[top + 1] = 2;
                this.stackTop = top + 1;
                // Pushes 2 and 2 and folds them with %, leaving a single 0 on top.
                ints[top] = ints[top] % ints[top + 1];
                return 0;
            }
            case 64:
                // No-op; the stack and all fields are left as they are.
                return 0;
            case 65: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                int[] ints = this.intStack;
                ints[top] = 97;
                this.stackTop = top;
                // Adds 97 to the top int in place.
                ints[top - 1] = ints[top - 1] + ints[top];
                return 0;
            }
            case 66: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                int[] ints = this.intStack;
                // Duplicates the top int and pushes 128 above the copy.
                ints[top] = ints[top - 1];
                this.stackTop = top + 2;
                ints[top + 1] = 128;
                return 0;
            }
            case 67: {
                Object[] objects = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objects[top] = objects[13];
                int[] ints = this.intStack;
                // Pushes the length of the byte array in register 13 as an int. The object slot
                // used in between is cleared, and register 13 keeps its array.
                Object value = objects[top];
                objects[top] = null;
                ints[top] = ((byte[]) value).length;
                return 0;
            }
            case 68: {
                int top = this.stackTop;
                int[] ints = this.intStack;
                Object[] objects = this.objectStack;
                Object value = objects[top - 1];
                objects[top - 1] = null;
                // Same as opcode 45, but for an int array.
                ints[top - 1] = ((int[]) value).length;
                return 0;
            }
            case 69: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                int[] ints = this.intStack;
                // Adds 107 to the top int and pushes a copy of the sum.
                ints[top] = 107;
                this.stackTop = top;
                ints[top - 1] = ints[top - 1] + ints[top];
                this.stackTop = top + 1;
                ints[top] = ints[top - 1];
                return 0;
            }
            case 70:
                this.intStack[this.stackTop++] = 128;
                return 0;
            case 71: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                int[] ints = this.intStack;
                ints[top] = 2;
                this.stackTop = top;
                // Replaces the top int with its remainder by 2; an odd negative value gives -1,
                // not 1.
                ints[top - 1] = ints[top - 1] % ints[top];
                return 0;
            }
            case 72: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                int[] ints = this.intStack;
                // Pushes 84, then 0.
                ints[top] = 84;
                this.stackTop = top + 2;
                ints[top + 1] = 0;
                return 0;
            }
            case 73: {
                int top = this.stackTop;
                int below = top - 1;
                this.stackTop = below;
                int[] ints = this.intStack;
                // Pops the divisor and divides the int below, truncating toward zero, so -7 / 2
                // gives -3. Division by zero throws ArithmeticException.
                ints[top - 2] = ints[top - 2] / ints[below];
                return 0;
            }
            case 74:
                this.intStack[this.stackTop++] = 53;
                return 0;
            case 75:
                this.intStack[this.stackTop++] = 45;
                return 0;
            case 76: {
                int top = this.stackTop;
                int below = top - 1;
                this.stackTop = below;
                int[] ints = this.intStack;
                // Adds the top int into the one below and copies the sum back into the top slot,
                // so both hold it; 3 and 4 become 7 and 7.
                ints[top - 2] = ints[top - 2] + ints[below];
                this.stackTop = top;
                ints[below] = ints[top - 2];
                return 0;
            }
            case 77: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                int[] ints = this.intStack;
                // Adds 47 to the top int in place.
                ints[top] = 47;
                this.stackTop = top;
                ints[top - 1] = ints[top - 1] + ints[top];
                return 0;
            }
            case 78: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                int[] ints = this.intStack;
                // Duplicates the top int.
                ints[top] = ints[top - 1];
                return 0;
            }
            case 79: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                int[] ints = this.intStack;
                // Adds 95 to the top int in place.
                ints[top] = 95;
                this.stackTop = top;
                ints[top - 1] = ints[top - 1] + ints[top];
                return 0;
            }
            case 80: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                int[] ints = this.intStack;
                // Pushes the top int's remainder by 128 above it and keeps the original. Example:
                // 300 gives 44, while -5 stays -5 because Java's remainder keeps the sign.
                ints[top] = ints[top - 1];
                this.stackTop = top + 2;
                ints[top + 1] = 128;
                this.stackTop = top + 1;
                ints[top] = ints[top] % ints[top + 1];
                return 0;
            }
            case 81:
                // Pops the top int into intResult.
                this.intResult = this.intStack[--this.stackTop];
                return 0;
            case 82:
                this.intStack[this.stackTop++] = 66;
                return 0;
            case 83:
                this.intStack[this.stackTop++] = 63;
                return 0;
            case 84:
                this.intStack[this.stackTop++] = 15;
                return 0;
            case 85: {
                // Clears every object slot from 0 to stackTop - 1, then restarts the stack with
                // inputValue alone at slot 0. Registers at slot 8 and above are cleared only when
                // stackTop was above 8 at the time.
                int index = this.stackTop - 1;
                while (index >= 0) {
                    this.objectStack[index] = null;
                    index--;
                }
                Object[] objects = this.objectStack;
                this.stackTop = 1;
                objects[0] = this.inputValue;
                return 0;
            }
            case 86: {
                int top = this.stackTop - 1;
                this.stackTop = top;
                Object[] objects = this.objectStack;
                Object value = objects[top];
                objects[top] = null;
                // Pops an object and sets intResult to 1 when it is null.
                this.intResult = value != null ? 0 : 1;
                return 0;
            }
            case 87:
                this.intStack[this.stackTop++] = 119;
                return 0;
            case 88: {
                int top = this.stackTop;
                int[] ints = this.intStack;
                // Narrows the top int to a signed byte in place.
                ints[top - 1] = (byte) ints[top - 1];
                return 0;
            }
            case 89: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                int[] ints = this.intStack;
                // Pushes int 20, then long 0 in the next slot, so the two values sit in different
                // typed arrays.
                ints[top] = 20;
                this.stackTop = top + 2;
                this.longStack[top + 1] = 0;
                return 0;
            }
            case 90: {
                int top = this.stackTop - 1;
                this.stackTop = top;
                Object[] objects = this.objectStack;
                Object value = objects[top];
                objects[top] = null;
                // Pops the top object into register 9.
                objects[9] = value;
                return 0;
            }
            case 91:
                this.intStack[this.stackTop++] = 6;
                return 0;
            case 92: {
                Object[] objects = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                // Pushes the length of the byte array in register 9 as an int, clearing the
                // transient object slot.
                objects[top] = objects[9];
                int[] ints = this.intStack;
                Object value = objects[top];
                objects[top] = null;
                ints[top] = ((byte[]) value).length;
                return 0;
            }
            case 93: {
                int top = this.stackTop;
                int below = top - 1;
                this.stackTop = below;
                int[] ints = this.intStack;
                // Pops the top int, adds it to the one below, allocates a byte array of that total
                // size in the lower slot and duplicates the array on top. Example: 4 and 6 give a
                // new byte[10] in both slots. A negative total throws NegativeArraySizeException.
                ints[top - 2] = ints[top - 2] + ints[below];
                Object[] objects = this.objectStack;
                objects[top - 2] = new byte[ints[top - 2]];
                this.stackTop = top;
                objects[below] = objects[top - 2];
                return 0;
            }
            case 94: {
                int top = this.stackTop;
                int below = top - 1;
                this.stackTop = below;
                Object[] objects = this.objectStack;
                // Pops the top object into register 11 and copies the object beneath into register
                // 10, leaving that object in place; stackTop ends one lower.
                Object value = objects[below];
                objects[below] = null;
                objects[11] = value;
                this.stackTop = top;
                objects[below] = objects[top - 2];
                this.stackTop = below;
                Object other = objects[below];
                objects[below] = null;
                objects[10] = other;
                return 0;
            }
            case 95: {
                int top = this.stackTop - 3;
                this.stackTop = top;
                Object[] objects = this.objectStack;
                // Pops three entries laid out across the typed arrays: a byte array in the object
                // slot at the lowest index, an index in the int slot above it and a value in the
                // int slot above that. The value is stored narrowed to a byte, and an index
                // outside the array throws.
                Object value = objects[top];
                objects[top] = null;
                byte[] bytes = (byte[]) value;
                int[] ints = this.intStack;
                bytes[ints[top + 1]] = (byte) ints[top + 2];
                return 0;
            }
            case 96: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                int[] ints = this.intStack;
                // Pushes ints 1 and -92.
                ints[top] = 1;
                this.stackTop = top + 2;
                ints[top + 1] = -92;
                return 0;
            }
            case 97: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                int[] ints = this.intStack;
                // Pushes index 2 and value 4, then pops the byte array below them and stores 4 at
                // index 2. stackTop ends one below where it started, so the two ints are dropped
                // too.
                ints[top] = 2;
                this.stackTop = top + 2;
                ints[top + 1] = 4;
                int below = top - 1;
                this.stackTop = below;
                Object[] objects = this.objectStack;
                Object value = objects[below];
                objects[below] = null;
                ((byte[]) value)[ints[top]] = (byte) ints[top + 1];
                return 0;
            }
            case 98: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                int[] ints = this.intStack;
                // Same pattern as opcode 97, storing 0 at index 3.
                ints[top] = 3;
                this.stackTop = top + 2;
                ints[top + 1] = 0;
                int below = top - 1;
                this.stackTop = below;
                Object[] objects = this.objectStack;
                Object value = objects[below];
                objects[below] = null;
                ((byte[]) value)[ints[top]] = (byte) ints[top + 1];
                return 0;
            }
            case 99: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                int[] ints = this.intStack;
                // Pushes 4, then 10.
                ints[top] = 4;
                this.stackTop = top + 2;
                ints[top + 1] = 10;
                return 0;
            }
            case 100: {
                int top = this.stackTop - 3;
                this.stackTop = top;
                Object[] objects = this.objectStack;
                Object value = objects[top];
                objects[top] = null;
                byte[] bytes = (byte[]) value;
                int[] ints = this.intStack;
                // Performs the opcode 95 store, then pushes registers 9 and 10.
                bytes[ints[top + 1]] = (byte) ints[top + 2];
                this.stackTop = top + 1;
                objects[top] = objects[9];
                this.stackTop = top + 2;
                objects[top + 1] = objects[10];
                return 0;
            }
            case 101: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                int[] ints = this.intStack;
                // Pushes 5, then 0.
                ints[top] = 5;
                this.stackTop = top + 2;
                ints[top + 1] = 0;
                return 0;
            }
            case 102: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                int[] ints = this.intStack;
                // Pushes 0, then 12.
                ints[top] = 0;
                this.stackTop = top + 2;
                ints[top + 1] = 12;
                return 0;
            }
            case 103: {
                int top = this.stackTop - 1;
                this.stackTop = top;
                Object[] objects = this.objectStack;
                // Replaces the top object with register 10 and pushes int 5 above it.
                objects[top] = null;
                this.stackTop = top + 1;
                objects[top] = objects[10];
                int next = this.stackTop;
                this.stackTop = next + 1;
                this.intStack[next] = 5;
                return 0;
            }
            case 104: {
                Object[] objects = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objects[top] = objects[9];
                int[] ints = this.intStack;
                Object value = objects[top];
                objects[top] = null;
                // Adds the length of the byte array in register 9 to the top int in place; 3 plus
                // a 16-byte array gives 19.
                ints[top] = ((byte[]) value).length;
                this.stackTop = top;
                ints[top - 1] = ints[top - 1] + ints[top];
                return 0;
            }
            case 105: {
                int top = this.stackTop - 3;
                this.stackTop = top;
                Object[] objects = this.objectStack;
                Object value = objects[top];
                objects[top] = null;
                byte[] bytes = (byte[]) value;
                int[] ints = this.intStack;
                // Performs the opcode 95 store, then moves register 11 into register 9. The push
                // and pop through the freed slot leave stackTop three lower.
                bytes[ints[top + 1]] = (byte) ints[top + 2];
                this.stackTop = top + 1;
                objects[top] = objects[11];
                this.stackTop = top;
                Object other = objects[top];
                objects[top] = null;
                objects[9] = other;
                return 0;
            }
            case 106: {
                int top = this.stackTop;
                this.stackTop = top - 2;
                int[] ints = this.intStack;
                // Pops two ints; intResult is 0 when the lower is at most the upper and 1
                // otherwise.
                this.intResult = ints[top - 2] <= ints[top - 1] ? 0 : 1;
                return 0;
            }
            case 107: {
                int top = this.stackTop;
                int[] ints = this.intStack;
                Object[] objects = this.objectStack;
                Object value = objects[top - 1];
                objects[top - 1] = null;
                // Replaces the top byte array with its length and pushes 2 above it.
                ints[top - 1] = ((byte[]) value).length;
                this.stackTop = top + 1;
                ints[top] = 2;
                return 0;
            }
            case 108: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                int[] ints = this.intStack;
                ints[top] = 1;
                this.stackTop = top;
                // Subtracts 1 from the top int in place.
                ints[top - 1] = ints[top - 1] - ints[top];
                return 0;
            }
            case 109: {
                int top = this.stackTop - 1;
                this.stackTop = top;
                int[] ints = this.intStack;
                Object[] objects = this.objectStack;
                Object value = objects[top - 1];
                objects[top - 1] = null;
                // Pops an index and replaces the byte array below with the element at that index,
                // sign-extended, so a stored 0xF0 reads back as -16.
                ints[top - 1] = ((byte[]) value)[ints[top]];
                return 0;
            }
            case 110:
                this.intStack[this.stackTop++] = -112;
                return 0;
            case 111: {
                int top = this.stackTop;
                this.stackTop = top - 2;
                int[] ints = this.intStack;
                // Pops two ints; intResult is 1 when they are equal and 0 otherwise.
                this.intResult = ints[top - 2] != ints[top - 1] ? 0 : 1;
                return 0;
            }
            case 112: {
                Object[] objects = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objects[top] = objects[9];
                this.stackTop = top + 2;
                // Pushes register 9 twice.
                objects[top + 1] = objects[top];
                return 0;
            }
            case 113:
                this.intStack[this.stackTop++] = 159;
                return 0;
            case 114:
                this.intStack[this.stackTop++] = 39;
                return 0;
            case 115: {
                int top = this.stackTop;
                int[] ints = this.intStack;
                // Narrows the top int to a byte, then pushes 21.
                ints[top - 1] = (byte) ints[top - 1];
                this.stackTop = top + 1;
                ints[top] = 21;
                return 0;
            }
            case 116: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                long[] longs = this.longStack;
                // Compares the top long with 0, subtracts the resulting -1, 0 or 1 from the int
                // beneath it and leaves that int on top; stackTop falls by one. Example: int 4
                // under long -3 gives 4 - (-1) = 5.
                longs[top] = 0;
                this.stackTop = top;
                int[] ints = this.intStack;
                long left = longs[top - 1];
                long right = longs[top];
                ints[top - 1] = left < right ? -1 : left == right ? 0 : 1;
                this.stackTop = top - 1;
                ints[top - 2] = ints[top - 2] - ints[top - 1];
                return 0;
            }
            case 117: {
                int top = this.stackTop;
                int[] ints = this.intStack;
                this.stackTop = top + 1;
                // Pushes 6, then the length of the byte array in register 11.
                ints[top] = 6;
                Object[] objects = this.objectStack;
                this.stackTop = top + 2;
                objects[top + 1] = objects[11];
                Object value = objects[top + 1];
                objects[top + 1] = null;
                ints[top + 1] = ((byte[]) value).length;
                return 0;
            }
            case 118: {
                int top = this.stackTop;
                int below = top - 1;
                this.stackTop = below;
                int[] ints = this.intStack;
                // Pops the top int, adds it to the one below and puts a new byte array of that
                // size in the object slot at the same index. The int slot keeps the size, and
                // stackTop ends one lower.
                ints[top - 2] = ints[top - 2] + ints[below];
                this.objectStack[top - 2] = new byte[ints[top - 2]];
                return 0;
            }
            case 119: {
                int top = this.stackTop;
                int below = top - 1;
                this.stackTop = below;
                Object[] objects = this.objectStack;
                // Like opcode 94 with other registers: the top object goes to register 10, and the
                // object beneath is copied into register 9 while staying on the stack.
                Object value = objects[below];
                objects[below] = null;
                objects[10] = value;
                this.stackTop = top;
                objects[below] = objects[top - 2];
                this.stackTop = below;
                Object other = objects[below];
                objects[below] = null;
                objects[9] = other;
                return 0;
            }
            case 120: {
                int top = this.stackTop - 3;
                this.stackTop = top;
                Object[] objects = this.objectStack;
                Object value = objects[top];
                objects[top] = null;
                byte[] bytes = (byte[]) value;
                int[] ints = this.intStack;
                // Performs the opcode 95 store, then pushes register 9.
                bytes[ints[top + 1]] = (byte) ints[top + 2];
                this.stackTop = top + 1;
                objects[top] = objects[9];
                return 0;
            }
            case 121: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                int[] ints = this.intStack;
                // Stores -92 at index 1 of the byte array on top and pops it, as opcode 97 does.
                ints[top] = 1;
                this.stackTop = top + 2;
                ints[top + 1] = -92;
                int below = top - 1;
                this.stackTop = below;
                Object[] objects = this.objectStack;
                Object value = objects[below];
                objects[below] = null;
                ((byte[]) value)[ints[top]] = (byte) ints[top + 1];
                return 0;
            }
            case 122: {
                Object[] objects = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                // Pushes register 9 as an object, then int 2 in the next slot.
                objects[top] = objects[9];
                int[] ints = this.intStack;
                this.stackTop = top + 2;
                ints[top + 1] = 2;
                return 0;
            }
            case 123:
                this.intStack[this.stackTop++] = 4;
                return 0;
            case 124: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                int[] ints = this.intStack;
                // Pushes 3, then 0.
                ints[top] = 3;
                this.stackTop = top + 2;
                ints[top + 1] = 0;
                return 0;
            }
            case 125:
                this.intStack[this.stackTop++] = 10;
                return 0;
            case 126: {
                int top = this.stackTop - 3;
                this.stackTop = top;
                Object[] objects = this.objectStack;
                Object value = objects[top];
                objects[top] = null;
                byte[] bytes = (byte[]) value;
                int[] ints = this.intStack;
                // Performs the opcode 95 store, then pushes register 11.
                bytes[ints[top + 1]] = (byte) ints[top + 2];
                this.stackTop = top + 1;
                objects[top] = objects[11];
                return 0;
            }
            case 127:
                this.intStack[this.stackTop++] = 5;
                return 0;
            case 128: {
                int top = this.stackTop - 1;
                this.stackTop = top;
                Object[] objects = this.objectStack;
                // Replaces the top object with register 9.
                objects[top] = null;
                this.stackTop = top + 1;
                objects[top] = objects[9];
                return 0;
            }
            case 129: {
                Object[] objects = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objects[top] = objects[11];
                int[] ints = this.intStack;
                Object value = objects[top];
                objects[top] = null;
                // Pushes the length of the byte array in register 11.
                ints[top] = ((byte[]) value).length;
                return 0;
            }
            case 130: {
                int top = this.stackTop;
                int below = top - 1;
                this.stackTop = below;
                int[] ints = this.intStack;
                // Adds the top int into the one below and sets the top to 0, leaving stackTop
                // unchanged.
                ints[top - 2] = ints[top - 2] + ints[below];
                this.stackTop = top;
                ints[below] = 0;
                return 0;
            }
            case 131: {
                Object[] objects = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                // Copies register 10 into register 9 through a transient push and pop; the stack
                // itself is unchanged.
                objects[top] = objects[10];
                this.stackTop = top;
                Object value = objects[top];
                objects[top] = null;
                objects[9] = value;
                return 0;
            }
            case 132: {
                int top = this.stackTop;
                int[] ints = this.intStack;
                this.stackTop = top + 1;
                // Pushes 159, then 41.
                ints[top] = 159;
                this.stackTop = top + 2;
                ints[top + 1] = 41;
                return 0;
            }
            case 133: {
                int top = this.stackTop - 1;
                this.stackTop = top;
                Object[] objects = this.objectStack;
                // Copies the top object into register 11 while keeping it on the stack, the same
                // net effect as opcode 31.
                Object value = objects[top];
                objects[top] = null;
                objects[11] = value;
                this.stackTop = top + 1;
                objects[top] = value;
                return 0;
            }
            case 134:
                this.intStack[this.stackTop++] = 21;
                return 0;
            case 135: {
                int top = this.stackTop;
                int[] ints = this.intStack;
                // Narrows the top int to a byte, then pushes 83.
                ints[top - 1] = (byte) ints[top - 1];
                this.stackTop = top + 1;
                ints[top] = 83;
                return 0;
            }
            case 136: {
                int top = this.stackTop;
                int below = top - 1;
                this.stackTop = below;
                int[] ints = this.intStack;
                // Pops the top int, subtracts it from the one below and narrows the result to a
                // byte; 10 and 20 give -10.
                ints[top - 2] = ints[top - 2] - ints[below];
                ints[top - 2] = (byte) ints[top - 2];
                return 0;
            }
            case 137:
                this.intStack[this.stackTop++] = 107;
                return 0;
            case 138: {
                int top = this.stackTop;
                int[] ints = this.intStack;
                // Narrows the top int to a byte, then pushes 1.
                ints[top - 1] = (byte) ints[top - 1];
                this.stackTop = top + 1;
                ints[top] = 1;
                return 0;
            }
            case 139: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                int[] ints = this.intStack;
                // Pushes int 4, then a null object in the next slot.
                ints[top] = 4;
                this.stackTop = top + 2;
                this.objectStack[top + 1] = null;
                return 0;
            }
            case 140: {
                int top = this.stackTop - 1;
                this.stackTop = top;
                Object[] objects = this.objectStack;
                // Copies the top object into register 9 while leaving it on the stack.
                Object value = objects[top];
                objects[top] = null;
                objects[9] = value;
                this.stackTop = top + 1;
                objects[top] = value;
                return 0;
            }
            case 141: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                int[] ints = this.intStack;
                // Adds 87 to the top int and pushes a copy of the sum.
                ints[top] = 87;
                this.stackTop = top;
                ints[top - 1] = ints[top - 1] + ints[top];
                this.stackTop = top + 1;
                ints[top] = ints[top - 1];
                return 0;
            }
            case 142: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                int[] ints = this.intStack;
                // Replaces the top int with its remainder by 128.
                ints[top] = 128;
                this.stackTop = top;
                ints[top - 1] = ints[top - 1] % ints[top];
                return 0;
            }
            default:
                // Any other opcode comes back unchanged, so the caller can tell it was not
                // handled.
                return opcode;
        }
    }

    /**
     * Places the three arguments in object registers 8, 9 and 10, which sit above the working
     * stack. A readPos of -1 marks that opcode 3 has not run yet.
     */
    public VirtualMachine(Object obj, Object obj2, Object obj3) {
        this.objectStack[8] = obj;
        Object[] objArr = this.objectStack;
        objArr[9] = obj2;
        objArr[10] = obj3;
        this.stackTop = 0;
        this.readPos = -1;
    }
}
