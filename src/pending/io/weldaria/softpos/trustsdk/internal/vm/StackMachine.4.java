/*
 * Runs a small interpreter: each call to execute performs one numbered instruction against five
 * parallel typed arrays (int, long, float, double, Object) that share a single slot index,
 * stackTop. The caller passes values in through the public inputObject and operand fields, and
 * reads values back from the result fields after the call. The constructors seed register slots
 * from 8 upward, and opcodes copy values between those registers and the operand stack. To read
 * back several pushed values, opcode 3 first drops intOperand slots and aims readIndex at the
 * lowest one; opcodes 4, 10 and 30 then walk readIndex upward through them.
 */
package io.weldaria.softpos.trustsdk.internal.vm;

/**
 * Small stack-based interpreter. Slots 8 to 15 of the value stacks serve as registers,
 * the lower slots as the operand stack.
 */
public class StackMachine {
    /**
     * A value's type is set only by which opcode writes or reads a slot, so the same slot index
     * can hold unrelated int, long, float and object values at once. Nothing checks stackTop
     * against 8, so the operand stack must stay at most eight deep. Any deeper and pushes
     * overwrite register 8 and above, and slot 16 throws ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[16];
    private final long[] longStack = new long[16];
    private final float[] floatStack = new float[16];
    private final double[] doubleStack = new double[16];
    /**
     * Object slots are set to null when popped, so the array drops its references to popped
     * values. Primitive slots are simply left as they are.
     */
    private final Object[] objectStack = new Object[16];
    /**
     * This is the next free slot. Every push writes at stackTop and then increments it, and every
     * pop decrements it first and then reads.
     */
    private int stackTop;
    /**
     * Starts at -1, so opcodes 4, 10 or 30 run before opcode 3 index the arrays at -1 and throw
     * ArrayIndexOutOfBoundsException.
     */
    private int readIndex;
    /**
     * Input channel for opcodes 2 and 39. The caller must set it before calling execute with those
     * opcodes.
     */
    public Object inputObject;
    /**
     * Read by opcode 18, which pushes it, and by opcode 3, which uses it as the number of slots to
     * drop.
     */
    public int intOperand;
    public long longOperand;
    public float floatOperand;
    public double doubleOperand;
    /**
     * Output fields. Only execute writes them, and each keeps its last value until an opcode
     * overwrites it.
     */
    public int intResult;
    public long longResult;
    public float floatResult;
    public double doubleResult;
    public Object resultObject;

    /**
     * Fills object registers 8 through 12. Registers 13 to 15 stay null until opcode 8 or 15
     * writes into them.
     */
    public StackMachine(Object register8, Object register9, Object register10, Object register11, Object register12) {
        this.objectStack[8] = register8;
        this.objectStack[9] = register9;
        this.objectStack[10] = register10;
        this.objectStack[11] = register11;
        this.objectStack[12] = register12;
        this.stackTop = 0;
        this.readIndex = -1;
    }

    /**
     * Only registers 8 and 9 are set here. Opcodes that push registers 10 to 15 push null when no
     * earlier opcode has stored into them.
     */
    public StackMachine(Object register8, Object register9) {
        this.objectStack[8] = register8;
        this.objectStack[9] = register9;
        this.stackTop = 0;
        this.readIndex = -1;
    }

    /**
     * The long goes into longStack[10], the slot that opcode 11 pushes, while objectStack[10]
     * stays null. Object register 11 is not filled here, and the remaining objects go to registers
     * 12 to 14.
     */
    public StackMachine(Object register8, Object register9, long register10, Object register12, Object register13, Object register14) {
        this.objectStack[8] = register8;
        this.objectStack[9] = register9;
        this.longStack[10] = register10;
        this.objectStack[12] = register12;
        this.objectStack[13] = register13;
        this.objectStack[14] = register14;
        this.stackTop = 0;
        this.readIndex = -1;
    }

    /**
     * Executes one instruction. Returns 0 when the opcode was handled, otherwise the opcode itself.
     */
    public int execute(int opcode) {
        int top;
        // Each case changes stackTop and readIndex only as shown. Slots above stackTop keep stale
        // primitives, and later pushes overwrite them.
        switch (opcode) {
            case 1: {
                final Object[] objects = this.objectStack;
                final int slot = this.stackTop++;
                // Pushes the object in register 9, so the stack grows by one.
                objects[slot] = objects[9];
                break;
            }
            case 2: {
                this.objectStack[this.stackTop++] = this.inputObject;
                break;
            }
            case 3: {
                // Pops intOperand slots at once and points readIndex at the lowest popped slot.
                // With stackTop 5 and intOperand 3, both become 2, and the next reads return slots
                // 2, 3 and 4 in that order.
                this.readIndex = (this.stackTop -= this.intOperand);
                break;
            }
            case 4: {
                final Object[] objects = this.objectStack;
                final int slot = this.readIndex++;
                final Object value = objects[slot];
                // Clears the read slot so the popped argument is not kept alive by the array.
                // readIndex moves up by one per read.
                objects[slot] = null;
                this.resultObject = value;
                break;
            }
            case 5: {
                final Object[] objects = this.objectStack;
                top = this.stackTop++;
                objects[top] = objects[12];
                break;
            }
            case 6: {
                final Object[] objects = this.objectStack;
                top = this.stackTop++;
                objects[top] = objects[13];
                break;
            }
            case 7: {
                final Object[] objects = this.objectStack;
                top = this.stackTop++;
                objects[top] = objects[14];
                break;
            }
            case 8: {
                final Object[] objects = this.objectStack;
                // Replaces the top object with register 9 and keeps the stack height the same. The
                // old top is saved into register 15 first, because the next write overwrites the
                // slot it came from.
                final int slot = --this.stackTop;
                final Object value = objects[slot];
                objects[slot] = null;
                objects[15] = value;
                this.stackTop = slot + 1;
                objects[slot] = objects[9];
                break;
            }
            case 9: {
                final Object[] objects = this.objectStack;
                final int base = this.stackTop;
                top = this.stackTop;
                this.stackTop = top + 1;
                // Duplicates the top object. With stackTop 3, slot 2 is copied into slot 3 and
                // stackTop becomes 4.
                objects[base] = objects[top - 1];
                break;
            }
            case 10: {
                // Reads a long argument at readIndex without clearing it, since only object slots
                // are nulled.
                this.longResult = this.longStack[this.readIndex++];
                break;
            }
            case 11: {
                final long[] longs = this.longStack;
                top = this.stackTop++;
                // Pushes long register 10, which the six-argument constructor set.
                longs[top] = longs[10];
                break;
            }
            case 12: {
                final Object[] objects = this.objectStack;
                // Pops the top object into register 9. Opcodes 1, 8, 75 and 80 push it back later.
                final int slot = --this.stackTop;
                final Object value = objects[slot];
                objects[slot] = null;
                objects[9] = value;
                break;
            }
            case 13: {
                final Object[] objects = this.objectStack;
                // Pops into register 10. Opcodes 20, 22 and 80 read it back.
                final int slot = --this.stackTop;
                final Object value = objects[slot];
                objects[slot] = null;
                objects[10] = value;
                break;
            }
            case 14: {
                final Object[] objects = this.objectStack;
                top = this.stackTop++;
                objects[top] = objects[15];
                break;
            }
            case 15: {
                final Object[] objects = this.objectStack;
                // Moves the top object into register 11 and puts register 10 in its place, so the
                // stack height does not change.
                final int slot = --this.stackTop;
                final Object value = objects[slot];
                objects[slot] = null;
                objects[11] = value;
                this.stackTop = slot + 1;
                objects[slot] = objects[10];
                break;
            }
            case 16: {
                top = this.stackTop++;
                this.longStack[top] = this.longOperand;
                break;
            }
            case 17: {
                final Object[] objects = this.objectStack;
                top = this.stackTop++;
                objects[top] = objects[11];
                break;
            }
            case 18: {
                top = this.stackTop++;
                this.intStack[top] = this.intOperand;
                break;
            }
            case 19: {
                // Drops the top object and nulls its slot. The int, long and float entries at that
                // index are left as they were.
                top = --this.stackTop;
                this.objectStack[top] = null;
                break;
            }
            case 20: {
                final Object[] objects = this.objectStack;
                top = this.stackTop++;
                objects[top] = objects[10];
                break;
            }
            case 21: {
                final Object[] objects = this.objectStack;
                final int base = this.stackTop;
                // Each of these pair cases pushes two registers, one at base and one at base+1, so
                // the stack grows by two.
                final int slot = this.stackTop = base + 1;
                objects[base] = objects[11];
                this.stackTop = base + 2;
                objects[slot] = objects[13];
                break;
            }
            case 22: {
                final Object[] objects = this.objectStack;
                final int base = this.stackTop;
                final int slot = this.stackTop = base + 1;
                objects[base] = objects[15];
                this.stackTop = base + 2;
                objects[slot] = objects[10];
                break;
            }
            case 23: {
                final Object[] objects = this.objectStack;
                final int base = this.stackTop;
                final int slot = this.stackTop = base + 1;
                objects[base] = objects[11];
                this.stackTop = base + 2;
                objects[slot] = objects[14];
                break;
            }
            case 24: {
                final int[] ints = this.intStack;
                final int base = this.stackTop;
                final int slot = this.stackTop = base + 1;
                // Pushes 2 and 2, then pops the second and replaces the first with 2 % 2, which is
                // 0. The net effect is one pushed int 0 and stackTop one higher.
                ints[base] = 2;
                this.stackTop = base + 2;
                ints[slot] = 2;
                final int divisorSlot = this.stackTop = base + 1;
                ints[base] %= ints[divisorSlot];
                break;
            }
            case 25: {
                // Opcode 25 does nothing but still returns 0, just like a handled opcode.
                break;
            }
            case 26: {
                top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 71;
                break;
            }
            case 27: {
                final int base = this.stackTop;
                // Integer add: the top two ints become one. With 5 under 7, slot base-2 becomes 12
                // and stackTop drops by one. Overflow wraps, as Java int arithmetic does.
                top = this.stackTop = base - 1;
                final int[] ints = this.intStack;
                ints[base - 2] = ints[base - 2] + ints[top];
                break;
            }
            case 28: {
                final int[] ints = this.intStack;
                final int base = this.stackTop;
                top = this.stackTop;
                // Duplicates the top int and pushes 128 above it, a net change of two. With 300 on
                // top, the stack ends with 300, 300, 128.
                final int slot = this.stackTop = top + 1;
                ints[base] = ints[top - 1];
                this.stackTop = top + 2;
                ints[slot] = 128;
                break;
            }
            case 29: {
                final int base = this.stackTop;
                // Pops the divisor and stores the remainder in the slot below it. The sign follows
                // the dividend, so -5 % 128 gives -5, and a zero divisor throws
                // ArithmeticException.
                top = --this.stackTop;
                final int[] ints = this.intStack;
                final int slot = this.stackTop;
                ints[base - 2] = ints[base - 2] % ints[slot];
                break;
            }
            case 30: {
                // Reads an int argument at readIndex. Like opcode 10, it leaves the slot as it is.
                this.intResult = this.intStack[this.readIndex++];
                break;
            }
            case 31: {
                top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 2;
                break;
            }
            case 32: {
                // Pops an int and turns it into a flag: 0 stays 0, and any other value, negative
                // included, becomes 1.
                this.intResult = ((this.intStack[--this.stackTop] == 0) ? 0 : 1);
                break;
            }
            case 33: {
                final Object[] objects = this.objectStack;
                final int base = this.stackTop;
                // Copies the top object into resultObject and nulls its slot, but stackTop does
                // not change, so the slot still counts as filled and now holds null.
                this.resultObject = objects[base - 1];
                objects[base - 1] = null;
                break;
            }
            case 34: {
                this.objectStack[this.stackTop++] = null;
                break;
            }
            case 35: {
                final int[] ints = this.intStack;
                top = this.stackTop;
                final Object[] objects = this.objectStack;
                final Object value = objects[top - 1];
                objects[top - 1] = null;
                ints[top - 1] = ((int[]) value).length;
                objects[this.stackTop = top - 1] = null;
                break;
            }
            case 36: {
                // Pops the top int directly into intResult.
                this.intResult = this.intStack[--this.stackTop];
                break;
            }
            case 37: {
                top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 72;
                break;
            }
            case 38: {
                top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 43;
                break;
            }
            case 39: {
                int index;
                // Nulls every object slot from stackTop-1 down to 0, then leaves a stack of
                // exactly one entry, inputObject. Registers are untouched, and int and float slots
                // keep their old values.
                index = this.stackTop - 1;
                while ((top = index--) >= 0) {
                    this.objectStack[top] = null;
                }
                this.stackTop = 1;
                this.objectStack[0] = this.inputObject;
                break;
            }
            case 40: {
                final float[] floats = this.floatStack;
                top = this.stackTop++;
                floats[top] = this.floatOperand;
                break;
            }
            case 41: {
                final float[] floats = this.floatStack;
                final int base = this.stackTop;
                this.stackTop = base + 1;
                floats[base] = 0.0f;
                this.stackTop = base;
                final int[] ints = this.intStack;
                // Pushes 0.0f, pops it again, and replaces the float under it with -1, 0 or 1 in
                // the int array. For 2.5f the result is 1, for 0.0f it is 0, and for a negative
                // number or NaN it is -1, because both tests fail for NaN.
                ints[base - 1] = ((floats[base - 1] > floats[base]) ? 1 : ((floats[base - 1] == floats[base]) ? 0 : -1));
                break;
            }
            case 42: {
                final int base = this.stackTop;
                top = --this.stackTop;
                final int[] ints = this.intStack;
                final int slot = this.stackTop;
                // Integer subtract: the int at base-2 minus the top, with the stack lowered by
                // one. For 10 under 3 the result is 7.
                ints[base - 2] = ints[base - 2] - ints[slot];
                break;
            }
            case 43: {
                this.intStack[this.stackTop++] = -1;
                break;
            }
            case 44: {
                final int base = this.stackTop;
                top = --this.stackTop;
                final int[] ints = this.intStack;
                final int slot = this.stackTop;
                ints[base - 2] = ints[base - 2] + ints[slot];
                // narrow to short
                this.intStack[base - 2] <<= 16;
                this.intStack[base - 2] >>= 16;
                break;
            }
            case 45: {
                this.intStack[this.stackTop++] = -4;
                break;
            }
            case 46: {
                top = this.stackTop++;
                this.intStack[top] = 16;
                break;
            }
            case 47: {
                final int base = this.stackTop;
                top = --this.stackTop;
                final int[] ints = this.intStack;
                final int slot = this.stackTop;
                // Arithmetic right shift by the top int. The sign is kept, and Java uses only the
                // low five bits of the count, so shifting by 33 shifts by 1.
                ints[base - 2] = ints[base - 2] >> ints[slot];
                break;
            }
            case 48: {
                final int base = this.stackTop;
                top = --this.stackTop;
                final int[] ints = this.intStack;
                final int slot = this.stackTop;
                ints[base - 2] = ints[base - 2] - ints[slot];
                // narrow to byte
                this.intStack[base - 2] <<= 24;
                this.intStack[base - 2] >>= 24;
                break;
            }
            case 49: {
                this.intStack[this.stackTop++] = 11;
                break;
            }
            case 50: {
                final float[] floats = this.floatStack;
                final int base = this.stackTop;
                this.stackTop = base + 1;
                floats[base] = 0.0f;
                this.stackTop = base;
                // Same float-to-zero comparison as opcode 41, but the -1, 0 or 1 is then popped
                // and added to the int below it. With 4 under a float of -2.0f, the slot ends as 3
                // and the stack is one shorter than before.
                this.intStack[base - 1] = ((floats[base - 1] > floats[base]) ? 1 : ((floats[base - 1] == floats[base]) ? 0 : -1));
                top = --this.stackTop;
                this.intStack[top - 1] += this.intStack[top];
                break;
            }
            case 51: {
                final int[] ints = this.intStack;
                final int base = this.stackTop;
                // narrow to byte
                ints[base - 1] <<= 24;
                this.intStack[base - 1] >>= 24;
                break;
            }
            case 52: {
                top = this.stackTop++;
                this.intStack[top] = 0;
                break;
            }
            case 53: {
                final int[] ints = this.intStack;
                top = this.stackTop;
                this.stackTop = top + 1;
                // Replaces the top int with its remainder by 2. The temporary 2 is written above
                // the top and then dropped, so 7 gives 1, -7 gives -1, and the height does not
                // change.
                ints[top] = 2;
                this.stackTop = top;
                ints[top - 1] %= this.intStack[top];
                break;
            }
            case 54: {
                final int[] ints = this.intStack;
                final int base = this.stackTop;
                this.stackTop = base + 1;
                // Adds 55 to the top int and then duplicates it, so 10 gives 65, 65. Opcodes 73
                // and 77 follow the same add-then-duplicate pattern with their own constants.
                ints[base] = 55;
                this.stackTop = base;
                ints[base - 1] += this.intStack[base];
                this.stackTop = base + 1;
                this.intStack[base] = this.intStack[base - 1];
                break;
            }
            case 55: {
                final int[] ints = this.intStack;
                top = this.stackTop;
                this.stackTop = top + 1;
                // Replaces the top int with its remainder by 128, for example 300 becomes 44.
                // Negative values stay negative, so -3 stays -3.
                ints[top] = 128;
                this.stackTop = top;
                ints[top - 1] %= this.intStack[top];
                break;
            }
            case 56: {
                final Object[] objects = this.objectStack;
                final int base = this.stackTop;
                this.stackTop = base + 1;
                objects[base] = null;
                final Object value = objects[base];
                objects[base] = null;
                this.intStack[base] = ((int[]) value).length;
                this.stackTop = base;
                objects[base] = null;
                break;
            }
            case 57: {
                final int[] ints = this.intStack;
                final int base = this.stackTop;
                this.stackTop = base + 1;
                // Adds 3 to the top int in place without changing the height.
                ints[base] = 3;
                this.stackTop = base;
                ints[base - 1] += this.intStack[base];
                break;
            }
            case 58: {
                top = this.stackTop++;
                this.intStack[top] = 1;
                break;
            }
            case 59: {
                final Object[] objects = this.objectStack;
                top = this.stackTop++;
                // Pushes object register 8.
                objects[top] = objects[8];
                break;
            }
            case 60: {
                // Pops an int and inverts it as a flag: 0 becomes 1, and any other value becomes
                // 0. This is the reverse of opcode 32.
                this.intResult = ((this.intStack[--this.stackTop] != 0) ? 0 : 1);
                break;
            }
            case 61: {
                top = this.stackTop++;
                this.intStack[top] = 118;
                break;
            }
            case 62: {
                final int[] ints = this.intStack;
                final int base = this.stackTop;
                final int slot = this.stackTop = base + 1;
                // Pushes two zero ints. Opcodes 63 and 82 likewise push a constant followed by 0,
                // a net change of two.
                ints[base] = 0;
                this.stackTop = base + 2;
                ints[slot] = 0;
                break;
            }
            case 63: {
                final int[] ints = this.intStack;
                final int base = this.stackTop;
                final int slot = this.stackTop = base + 1;
                ints[base] = 6;
                this.stackTop = base + 2;
                ints[slot] = 0;
                break;
            }
            case 64: {
                this.intStack[this.stackTop++] = 18;
                break;
            }
            case 65: {
                this.intStack[this.stackTop++] = 48;
                break;
            }
            case 66: {
                final int[] ints = this.intStack;
                final int base = this.stackTop;
                top = --this.stackTop;
                // Byte add: 100 + 100 is 200, which narrows to -56, and the stack drops by one.
                ints[base - 2] = ints[base - 2] + ints[top];
                // narrow to byte
                this.intStack[base - 2] <<= 24;
                this.intStack[base - 2] >>= 24;
                break;
            }
            case 67: {
                this.intStack[this.stackTop++] = 13;
                break;
            }
            case 68: {
                final int base = this.stackTop;
                top = --this.stackTop;
                final int[] ints = this.intStack;
                final int slot = this.stackTop;
                // Stores the remainder of the two top ints at base-2, then sets stackTop to base-2
                // and nulls the object slot there. The stack therefore ends two lower than before
                // the opcode.
                ints[base - 2] = ints[base - 2] % ints[slot];
                this.objectStack[this.stackTop = base - 2] = null;
                break;
            }
            case 69: {
                this.intStack[this.stackTop++] = 79;
                break;
            }
            case 70: {
                final int[] ints = this.intStack;
                final int base = this.stackTop;
                final int slot = this.stackTop = base + 1;
                // Duplicates the top int, then reduces the copy modulo 128 while keeping the
                // original below it. 300 gives 300, 44 and -3 gives -3, -3, one slot higher in
                // all.
                ints[base] = ints[base - 1];
                this.stackTop = base + 2;
                ints[slot] = 128;
                this.stackTop = base + 1;
                ints[base] %= this.intStack[slot];
                break;
            }
            case 71: {
                top = this.stackTop++;
                this.intStack[top] = 4;
                break;
            }
            case 72: {
                final int base = this.stackTop;
                this.stackTop = base + 1;
                this.intStack[base] = 5;
                this.stackTop = base;
                // Arithmetic right shift of the top int by 5 in place, so 100 becomes 3 and -1
                // stays -1.
                this.intStack[base - 1] >>= this.intStack[base];
                break;
            }
            case 73: {
                final int base = this.stackTop;
                this.stackTop = this.stackTop + 1;
                this.intStack[base] = 63;
                this.stackTop = base;
                this.intStack[base - 1] += this.intStack[base];
                this.stackTop = base + 1;
                this.intStack[base] = this.intStack[base - 1];
                break;
            }
            case 74: {
                this.intStack[this.stackTop++] = 128;
                break;
            }
            case 75: {
                final Object[] objects = this.objectStack;
                final int base = this.stackTop;
                final int slot = this.stackTop = base + 1;
                // Pushes registers 8 and 9 as two object entries.
                objects[base] = objects[8];
                this.stackTop = base + 2;
                objects[slot] = objects[9];
                break;
            }
            case 76: {
                // Pushes two ints of value 2 one after the other.
                this.intStack[this.stackTop++] = 2;
                this.intStack[this.stackTop++] = 2;
                break;
            }
            case 77: {
                final int base = this.stackTop;
                this.stackTop = this.stackTop + 1;
                this.intStack[base] = 29;
                this.stackTop = base;
                this.intStack[base - 1] += this.intStack[base];
                this.stackTop = base + 1;
                this.intStack[base] = this.intStack[base - 1];
                break;
            }
            case 78: {
                final int base = this.stackTop;
                this.stackTop = this.stackTop + 1;
                this.intStack[base] = 97;
                this.stackTop = base;
                // Adds 97 to the top int in place. Opcode 88 does the same with 83.
                this.intStack[base - 1] += this.intStack[base];
                break;
            }
            case 79: {
                final Object[] objects = this.objectStack;
                final int base = this.stackTop;
                this.stackTop = base + 1;
                // Pushes register 8 into the object array at base and the int 1 into the int array
                // at base+1. The typed arrays share the slot index, so the stack grows by two
                // across the two types.
                objects[base] = objects[8];
                this.stackTop = base + 2;
                this.intStack[base + 1] = 1;
                break;
            }
            case 80: {
                final Object[] objects = this.objectStack;
                final int base = this.stackTop;
                this.stackTop = base + 1;
                // Pushes registers 9 and 10 as two object entries.
                objects[base] = objects[9];
                this.stackTop = base + 2;
                objects[base + 1] = objects[10];
                break;
            }
            case 81: {
                top = this.stackTop++;
                this.intStack[top] = 119;
                break;
            }
            case 82: {
                final int[] ints = this.intStack;
                final int base = this.stackTop;
                final int slot = this.stackTop = base + 1;
                ints[base] = 48;
                this.stackTop = base + 2;
                ints[slot] = 0;
                break;
            }
            case 83: {
                top = this.stackTop++;
                this.intStack[top] = 6;
                break;
            }
            case 84: {
                // Pops an object and reports whether it was null: intResult becomes 1 for null and
                // 0 otherwise.
                top = --this.stackTop;
                final Object value = this.objectStack[top];
                this.objectStack[top] = null;
                this.intResult = ((value != null) ? 0 : 1);
                break;
            }
            case 85: {
                top = this.stackTop++;
                this.intStack[top] = 7;
                break;
            }
            case 86: {
                final int base = this.stackTop;
                final int slot = this.stackTop = base - 1;
                final int[] ints = this.intStack;
                // Adds the two top ints and keeps the sum in both slots, so the height stays the
                // same. For 4 under 6 the stack ends with 10, 10.
                ints[base - 2] = ints[base - 2] + this.intStack[base - 1];
                this.stackTop = base;
                this.intStack[slot] = this.intStack[base - 2];
                break;
            }
            case 87: {
                final int[] ints = this.intStack;
                final int base = this.stackTop;
                this.stackTop = base + 1;
                // Duplicates the top int.
                ints[base] = ints[base - 1];
                break;
            }
            case 88: {
                final int base = this.stackTop;
                this.stackTop = this.stackTop + 1;
                this.intStack[base] = 83;
                this.stackTop = base;
                this.intStack[base - 1] += this.intStack[base];
                break;
            }
            case 89: {
                top = this.stackTop++;
                this.intStack[top] = 73;
                break;
            }
            case 90: {
                top = this.stackTop++;
                this.intStack[top] = 58;
                break;
            }
            default: {
                // Unknown opcodes are returned unchanged and touch no state. This includes 0,
                // negative values and anything above 90.
                return opcode;
            }
        }
        return 0;
    }
}
