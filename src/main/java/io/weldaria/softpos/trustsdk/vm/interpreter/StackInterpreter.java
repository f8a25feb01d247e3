/*
 * Runs one opcode per call against five parallel typed arrays that all share a single stackTop
 * index, so an int pushed after an object lands in the next slot of a different array. Callers set
 * input fields such as intArg, objectArg or longArg before calling execute and read results
 * afterward from flag or poppedObject. Opcode 2 must run before opcodes 3 or 11, because
 * readPointer starts at -1 and those opcodes index by it. Many opcodes combine a constant push
 * with int arithmetic, and others push, read or replace the two objects bound at construction.
 */
package io.weldaria.softpos.trustsdk.vm.interpreter;

/**
 * Small stack machine that runs one opcode per call on typed operand stacks.
 * Slots 10 and 11 of the object stack hold the objects bound at construction.
 */
public class StackInterpreter {
    /**
     * Twelve slots per array; stackTop must stay below 10 for object pushes to leave the bound
     * slots 10 and 11 untouched, and any index of 12 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[12];
    private final long[] longStack = new long[12];
    private final float[] floatStack = new float[12];
    private final double[] doubleStack = new double[12];
    private final Object[] objectStack = new Object[12];
    /**
     * Next free slot, shared by every typed array; each push writes at stackTop and then
     * increments it.
     */
    private int stackTop;
    /**
     * Cursor for reading arguments upward from a frame base; -1 until opcode 2 sets it, so opcodes
     * 3 or 11 run earlier throw on index -1.
     */
    private int readPointer;
    /**
     * Result register written by the test opcodes 11, 15, 18, 31, 35 and 40.
     */
    public int flag;
    public double doubleArg;
    public long longArg;
    public float floatArg;
    public double doubleValue;
    public long longValue;
    public Object objectArg;
    public Object poppedObject;
    public float floatValue;
    /**
     * Input operand read by opcode 9 as a value to push and by opcode 2 as a count of slots to
     * drop.
     */
    public int intArg;

    /**
     * Leaves slot 11 null, so opcodes 41 and 42 push null on an instance built this way.
     */
    public StackInterpreter(Object receiver) {
        this.objectStack[10] = receiver;
        this.stackTop = 0;
        this.readPointer = -1;
    }

    public StackInterpreter(Object receiver, Object applyFn) {
        this.objectStack[10] = receiver;
        this.objectStack[11] = applyFn;
        this.stackTop = 0;
        this.readPointer = -1;
    }

    /**
     * Runs a single opcode. Returns 0 when the opcode was handled, otherwise the opcode itself.
     */
    public int execute(int opcode) {
        switch (opcode) {
            case 1: {
                this.objectStack[this.stackTop++] = this.objectStack[10];
                return 0;
            }
            case 2: {
                // Drops intArg slots and makes the new top the read base; with stackTop 5 and
                // intArg 3, stackTop becomes 2 and later reads take slots 2, 3 and 4 in order.
                this.stackTop -= this.intArg;
                this.readPointer = this.stackTop;
                return 0;
            }
            case 3: {
                Object v = this.objectStack[this.readPointer];
                // Clears the slot as it reads, so each argument object can be taken only once.
                this.objectStack[this.readPointer++] = null;
                this.poppedObject = v;
                return 0;
            }
            case 4: {
                this.objectStack[this.stackTop++] = this.objectArg;
                return 0;
            }
            case 6: {
                // Drops the top object slot and nulls it.
                this.objectStack[--this.stackTop] = null;
                return 0;
            }
            case 7: {
                // Takes the top object and nulls its slot without lowering stackTop, so the slot
                // still counts as occupied.
                Object v = this.objectStack[this.stackTop - 1];
                this.objectStack[this.stackTop - 1] = null;
                this.poppedObject = v;
                return 0;
            }
            case 9: {
                this.intStack[this.stackTop++] = this.intArg;
                return 0;
            }
            case 11: {
                // Reads the next int argument without clearing it and advances the cursor.
                this.flag = this.intStack[this.readPointer++];
                return 0;
            }
            case 13: {
                this.intStack[this.stackTop++] = 2;
                return 0;
            }
            case 15: {
                // Pops an int and sets flag to 1 for any nonzero value, 0 for zero; opcode 31 is
                // the inverse.
                this.flag = this.intStack[--this.stackTop] == 0 ? 0 : 1;
                return 0;
            }
            case 16: {
                this.objectStack[this.stackTop++] = null;
                return 0;
            }
            case 18: {
                this.flag = this.intStack[--this.stackTop];
                return 0;
            }
            case 19: {
                this.intStack[this.stackTop++] = 0;
                return 0;
            }
            case 20: {
                this.intStack[this.stackTop++] = 1;
                return 0;
            }
            case 21: {
                // Nulls only object slots below stackTop; int and other typed slots keep their
                // values.
                for (int n = this.stackTop - 1; n >= 0; --n) {
                    this.objectStack[n] = null;
                }
                // Resets to a single-slot stack holding objectArg at slot 0.
                this.stackTop = 1;
                this.objectStack[0] = this.objectArg;
                return 0;
            }
            case 23: {
                this.longStack[this.stackTop++] = this.longArg;
                return 0;
            }
            case 26: {
                this.intStack[this.stackTop++] = 41;
                return 0;
            }
            case 27: {
                this.intStack[this.stackTop++] = 85;
                return 0;
            }
            case 31: {
                this.flag = this.intStack[--this.stackTop] != 0 ? 0 : 1;
                return 0;
            }
            case 32: {
                this.intStack[this.stackTop++] = 45;
                return 0;
            }
            case 33: {
                this.intStack[this.stackTop++] = 0;
                return 0;
            }
            case 5: {
                int[] stack = this.intStack;
                // Pushes 2 twice, then folds them with remainder, so the net effect is one push of
                // 2 % 2 = 0.
                int n = (this.stackTop = this.stackTop + 1) - 1;
                stack[n] = 2;
                int[] stack2 = this.intStack;
                int n2 = (this.stackTop = this.stackTop + 1) - 1;
                stack2[n2] = 2;
                int[] stack3 = this.intStack;
                int n3 = this.stackTop - 1;
                this.stackTop = this.stackTop - 1;
                int n4 = this.stackTop - 1;
                stack3[n4] %= stack3[n3];
                return 0;
            }
            case 8: {
                // no-op
                return 0;
            }
            case 10: {
                int[] stack = this.intStack;
                // Adds 21 to the top int and then duplicates it; a top of 5 becomes 26, 26, for a
                // net growth of one slot.
                this.stackTop = this.stackTop + 1;
                stack[this.stackTop - 1] = 21;
                int[] stack2 = this.intStack;
                int n = --this.stackTop;
                stack2[n - 1] += stack2[n];
                int[] stack3 = this.intStack;
                int n2 = this.stackTop++;
                stack3[n2] = stack3[n2 - 1];
                return 0;
            }
            case 12: {
                int[] stack = this.intStack;
                this.stackTop = this.stackTop + 1;
                // Reduces the top int modulo 128 in place; 300 becomes 44, and a negative such as
                // -5 stays -5 because Java remainder keeps the dividend's sign.
                stack[this.stackTop - 1] = 128;
                int[] stack2 = this.intStack;
                int n = --this.stackTop;
                stack2[n - 1] %= stack2[n];
                return 0;
            }
            case 14: {
                // Pops the divisor and replaces the new top with the remainder; a zero divisor
                // throws ArithmeticException.
                int n = this.stackTop - 1;
                this.stackTop = n;
                int[] stack = this.intStack;
                stack[n - 1] %= stack[n];
                return 0;
            }
            case 17: {
                int[] stack = this.intStack;
                int n = this.stackTop - 1;
                // The top object must be an int[]; any other type throws ClassCastException and
                // null throws NullPointerException.
                Object v = this.objectStack[this.stackTop - 1];
                this.objectStack[this.stackTop - 1] = null;
                // Writes the length into the int slot at the old top index, and the next line then
                // drops that slot, leaving stackTop one lower.
                stack[n] = ((int[])v).length;
                this.objectStack[--this.stackTop] = null;
                return 0;
            }
            case 30: {
                int[] stack = this.intStack;
                this.stackTop = this.stackTop + 1;
                stack[this.stackTop - 1] = 2;
                int[] stack2 = this.intStack;
                int n = --this.stackTop;
                stack2[n - 1] %= stack2[n];
                return 0;
            }
            case 34: {
                // Integer division truncating toward zero, followed by dropping one more object
                // slot, so stackTop falls by two in all.
                int n = this.stackTop - 1;
                this.stackTop = n;
                int[] stack = this.intStack;
                stack[n - 1] /= stack[n];
                this.objectStack[--this.stackTop] = null;
                return 0;
            }
            case 35: {
                // Copies the top int into flag without popping it.
                this.flag = this.intStack[this.stackTop - 1];
                return 0;
            }
            case 36: {
                this.intStack[this.stackTop++] = 73;
                return 0;
            }
            case 38: {
                // Adds 91 to the top int and duplicates the sum; a top of 10 becomes 101, 101.
                int[] stack = this.intStack;
                this.stackTop = this.stackTop + 1;
                stack[this.stackTop - 1] = 91;
                int[] stack2 = this.intStack;
                int n = --this.stackTop;
                stack2[n - 1] += stack2[n];
                int[] stack3 = this.intStack;
                int n2 = this.stackTop++;
                stack3[n2] = stack3[n2 - 1];
                return 0;
            }
            case 39: {
                this.intStack[this.stackTop++] = 128;
                return 0;
            }
            case 45: {
                this.intStack[this.stackTop++] = 65;
                return 0;
            }
            case 22: {
                int[] stack = this.intStack;
                // Shifts the top int right by 16 with sign extension, then keeps its low 16 bits
                // as a char; 0x12345678 becomes 0x1234, and -65536 becomes -1 and then 65535.
                this.stackTop = this.stackTop + 1;
                stack[this.stackTop - 1] = 16;
                int[] stack2 = this.intStack;
                int n = --this.stackTop;
                stack2[n - 1] >>= stack2[n];
                int[] stack3 = this.intStack;
                int n2 = this.stackTop;
                stack3[n2 - 1] = (char)stack3[n2 - 1];
                return 0;
            }
            case 24: {
                // Compares the top long with 0 and writes -1, 0 or 1 into the int slot at the same
                // index; a long of -7 gives -1.
                long[] stack = this.longStack;
                this.stackTop = this.stackTop + 1;
                stack[this.stackTop - 1] = 0L;
                int[] stack2 = this.intStack;
                int n = --this.stackTop;
                long left = stack[n - 1];
                long right = stack[n];
                stack2[n - 1] = left < right ? -1 : (left == right ? 0 : 1);
                return 0;
            }
            case 25: {
                // Pops the right operand and subtracts it from the new top; the arithmetic wraps
                // silently on overflow.
                int n = this.stackTop - 1;
                this.stackTop = n;
                int[] stack = this.intStack;
                stack[n - 1] -= stack[n];
                return 0;
            }
            case 28: {
                int n = this.stackTop - 1;
                this.stackTop = n;
                int[] stack = this.intStack;
                stack[n - 1] += stack[n];
                return 0;
            }
            case 29: {
                int[] stack = this.intStack;
                // Duplicates the top int and pushes 128 above it, growing the stack by two for a
                // later remainder step.
                this.stackTop = this.stackTop + 1;
                stack[this.stackTop - 1] = this.intStack[this.stackTop - 1 - 1];
                int[] stack2 = this.intStack;
                this.stackTop = this.stackTop + 1;
                stack2[this.stackTop - 1] = 128;
                return 0;
            }
            case 37: {
                // Duplicates the top int and leaves its remainder modulo 128 above the original;
                // 300 becomes 300, 44.
                int[] stack = this.intStack;
                this.stackTop = this.stackTop + 1;
                stack[this.stackTop - 1] = this.intStack[this.stackTop - 1 - 1];
                int[] stack2 = this.intStack;
                this.stackTop = this.stackTop + 1;
                stack2[this.stackTop - 1] = 128;
                int[] stack3 = this.intStack;
                int n = --this.stackTop;
                stack3[n - 1] %= stack3[n];
                return 0;
            }
            case 40: {
                // Pops two objects and sets flag to 1 only if they are the same reference, without
                // calling equals.
                int n = this.stackTop - 2;
                this.stackTop = n;
                Object obj = this.objectStack[n];
                this.objectStack[n] = null;
                Object v = this.objectStack[n + 1];
                this.objectStack[n + 1] = null;
                this.flag = obj == v ? 1 : 0;
                return 0;
            }
            case 41: {
                // Pushes the receiver, then the object in slot 11, so the latter ends on top.
                Object[] stack = this.objectStack;
                this.stackTop = this.stackTop + 1;
                stack[this.stackTop - 1] = this.objectStack[10];
                Object[] stack2 = this.objectStack;
                this.stackTop = this.stackTop + 1;
                stack2[this.stackTop - 1] = this.objectStack[11];
                return 0;
            }
            case 42: {
                this.objectStack[this.stackTop++] = this.objectStack[11];
                return 0;
            }
            case 43: {
                // Pops the top object into slot 11, replacing the object bound at construction for
                // later opcodes 41 and 42.
                int n = --this.stackTop;
                Object v = this.objectStack[n];
                this.objectStack[n] = null;
                this.objectStack[11] = v;
                return 0;
            }
            case 44: {
                // Same remainder as opcode 14, then one extra object slot is dropped, so stackTop
                // falls by two.
                int n = this.stackTop - 1;
                this.stackTop = n;
                int[] stack = this.intStack;
                stack[n - 1] %= stack[n];
                this.objectStack[--this.stackTop] = null;
                return 0;
            }
            case 46: {
                // Adds the top two ints, then duplicates the sum and pushes 128; 3 and 4 become 7,
                // 7, 128.
                int n = this.stackTop - 1;
                this.stackTop = n;
                int[] stack = this.intStack;
                stack[n - 1] += stack[n];
                this.stackTop = this.stackTop + 1;
                stack[this.stackTop - 1] = this.intStack[this.stackTop - 1 - 1];
                this.stackTop = this.stackTop + 1;
                stack[this.stackTop - 1] = 128;
                return 0;
            }
            case 47: {
                this.intStack[this.stackTop++] = 79;
                return 0;
            }
            case 48: {
                // Adds 57 to the top int and duplicates the sum; 0 becomes 57, 57.
                int[] stack = this.intStack;
                this.stackTop = this.stackTop + 1;
                stack[this.stackTop - 1] = 57;
                int[] stack2 = this.intStack;
                int n = --this.stackTop;
                stack2[n - 1] += stack2[n];
                int[] stack3 = this.intStack;
                int n3 = this.stackTop++;
                stack3[n3] = stack3[n3 - 1];
                return 0;
            }
            case 49: {
                // Adds 53 to the top int in place without duplicating it, so stackTop is
                // unchanged.
                int[] stack = this.intStack;
                this.stackTop = this.stackTop + 1;
                stack[this.stackTop - 1] = 53;
                int[] stack2 = this.intStack;
                int n = --this.stackTop;
                stack2[n - 1] += stack2[n];
                return 0;
            }
            case 50: {
                // Duplicates the top int; it reads the slot below the new stackTop, so an empty
                // stack reads index -1 and throws.
                int[] stack = this.intStack;
                this.stackTop = this.stackTop + 1;
                stack[this.stackTop - 1] = this.intStack[this.stackTop - 1 - 1];
                return 0;
            }
            case 51: {
                this.intStack[this.stackTop++] = 97;
                return 0;
            }
        }
        // Any opcode without a case, such as 0 or 52, changes no state and is handed back so the
        // caller can tell it was not run.
        return opcode;
    }
}
