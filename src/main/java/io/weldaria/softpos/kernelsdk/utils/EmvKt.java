/*
 * Runs a small stack machine one integer opcode at a time. A single index, stackTop, is shared by
 * a ten-slot int array and a ten-slot Object array, so an int push and an object push land at the
 * same position. Callers pass values in through operand and input, call executeOpcode once per
 * instruction, and read results from output and condition. Object slots 8 and 9 serve as two
 * registers: the constructors seed them, and opcodes 4, 46, 47 and 48 read or replace them. Opcode
 * 1 has to run before 2 or 13, because it sets the read cursor those two opcodes advance from its
 * initial -1.
 */
package io.weldaria.softpos.kernelsdk.utils;

public class EmvKt {


    /**
     * Result flag for the caller, written by opcodes 13, 15, 20, 36, 40 and 45; some store 0 or 1,
     * others copy a raw int from the stack.
     */
    public int condition;
    /**
     * Read by opcode 1 as the number of slots to drop, and by opcode 9 as the value to push.
     */
    public int operand;
    public long longScratch;
    public float floatScratch;
    public double doubleScratch;
    public long longRegister;
    public float floatRegister;
    public double doubleRegister;
    /**
     * Pushed by opcode 3, and placed at slot 0 by opcode 23 when the stack is reset.
     */
    public Object input;
    /**
     * Written by opcodes 2 and 7, which also clear the slot they read from.
     */
    public Object output;

    /**
     * Slots 8 and 9 hold the constructor arguments and act as registers, separate from the lower
     * slots used for pushing.
     */
    private final Object[] objectStack;

    private final int[] intStack;
    private final long[] longStack;
    private final float[] floatStack;
    private final double[] doubleStack;

    /**
     * Next free slot: pushes write at this index and then increment it, and binary int operations
     * fold their result into index stackTop-2 after decrementing it.
     */
    private int stackTop;
    /**
     * Read cursor over slots that opcode 1 has just dropped from the stack; stays -1 until opcode
     * 1 runs.
     */
    private int programCounter;

    /**
     * Single-register form: slot 9 keeps its default null, so opcodes 46 and 47 push null for it.
     */
    public EmvKt(Object obj) {
        intStack = new int[10];
        longStack = new long[10];
        floatStack = new float[10];
        doubleStack = new double[10];
        objectStack = new Object[10];
        objectStack[8] = obj;
        stackTop = 0;
        // Marks the cursor as unset, so opcodes 2 and 13 index -1 and throw if opcode 1 has not
        // run yet.
        programCounter = -1;
    }

    /**
     * Two-register form: obj lands in slot 8 and obj2 in slot 9.
     */
    public EmvKt(Object obj, Object obj2) {
        intStack = new int[10];
        longStack = new long[10];
        floatStack = new float[10];
        doubleStack = new double[10];
        objectStack = new Object[10];
        objectStack[8] = obj;
        objectStack[9] = obj2;
        stackTop = 0;
        programCounter = -1;
    }

    // Runs one opcode against the stacks; returns 0 when handled, otherwise the opcode itself.
    public int executeOpcode(int opcode) {
        // No case checks depth, so popping from an empty stack or pushing past the array ends
        // throws ArrayIndexOutOfBoundsException.
        switch (opcode) {
            // Drops operand slots and points the cursor at the first dropped slot, so opcodes 2
            // and 13 then read them in push order; with stackTop 5 and operand 2, stackTop and
            // cursor both become 3.
            case 1:
                this.stackTop -= this.operand;
                this.programCounter = this.stackTop;
                return 0;
            // Hands the object at the cursor to output and clears that slot, then advances the
            // cursor to the next dropped slot.
            case 2: {
                Object[] objects = this.objectStack;
                int index = this.programCounter;
                this.programCounter = index + 1;
                this.output = objects[index];
                this.objectStack[index] = null;
                return 0;
            }
            // Pushes the caller-supplied input object.
            case 3: {
                Object[] objects = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objects[top] = this.input;
                return 0;
            }
            // Pushes a second reference to register slot 8 without clearing the register.
            case 4: {
                Object[] objects = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objects[top] = objects[8];
                return 0;
            }
            // Pushes 2 and 2, then folds them with % into one slot, so the net effect is a single
            // pushed 0.
            case 5: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 2;
                this.stackTop = top + 2;
                stack[top + 1] = 2;
                this.stackTop = top + 1;
                stack[top] = stack[top] % stack[this.stackTop];
                return 0;
            }
            // Pops the top object slot and nulls it; the matching int slot keeps its old value.
            case 6: {
                int top = this.stackTop - 1;
                this.stackTop = top;
                this.objectStack[top] = null;
                return 0;
            }
            // Moves the top object to output and nulls the slot but leaves stackTop unchanged, so
            // the emptied slot still counts as occupied.
            case 7: {
                Object[] objects = this.objectStack;
                int top = this.stackTop;
                this.output = objects[top - 1];
                objects[top - 1] = null;
                return 0;
            }
            // Handled as a no-op; it still returns 0.
            case 8:
                return 0;
            // Pushes the caller-supplied operand as an int.
            case 9: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = this.operand;
                return 0;
            }
            // Adds 29 to the top value in place and then duplicates it; a top of 1 ends as two
            // slots of 30.
            case 10: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 29;
                this.stackTop = top;
                stack[top - 1] = stack[top - 1] + stack[top];
                this.stackTop = top + 1;
                stack[top] = stack[top - 1];
                return 0;
            }
            // Pushes the constant 128.
            case 11: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 128;
                return 0;
            }
            // Pops the divisor and replaces the new top with the remainder; with 7 under 3 the
            // result is 1. A zero divisor throws ArithmeticException.
            case 12: {
                int top = this.stackTop;
                this.stackTop = top - 1;
                int[] stack = this.intStack;
                stack[top - 2] = stack[top - 2] % stack[this.stackTop];
                return 0;
            }
            // Copies the int at the cursor into condition and advances the cursor, reading values
            // that opcode 1 dropped.
            case 13: {
                int index = this.programCounter;
                this.programCounter = index + 1;
                this.condition = this.intStack[index];
                return 0;
            }
            // Pushes the constant 2.
            case 14: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 2;
                return 0;
            }
            // Pops an int and turns it into a 0 or 1 flag: 0 stays 0, and any nonzero value gives
            // 1.
            case 15: {
                int top = this.stackTop - 1;
                this.stackTop = top;
                this.condition = this.intStack[top] == 0 ? 0 : 1;
                return 0;
            }
            // Pushes two constants, 50 then 0, leaving 0 on top.
            case 16: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 50;
                this.stackTop = top + 2;
                stack[top + 1] = 0;
                return 0;
            }
            // Integer division of the second value by the top, which truncates toward zero: -7
            // over 2 gives -3. A zero divisor throws ArithmeticException.
            case 17: {
                int top = this.stackTop;
                this.stackTop = top - 1;
                int[] stack = this.intStack;
                stack[top - 2] = stack[top - 2] / stack[this.stackTop];
                return 0;
            }
            // Pushes the constant 41.
            case 18: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 41;
                return 0;
            }
            // Adds the top two ints, keeps the sum in both slots, then pushes 128: [3, 4] becomes
            // [7, 7, 128], so the stack grows by one.
            case 19: {
                int top = this.stackTop;
                int below = top - 1;
                this.stackTop = below;
                int[] stack = this.intStack;
                stack[top - 2] = stack[top - 2] + stack[below];
                this.stackTop = top;
                stack[below] = stack[top - 2];
                this.stackTop = top + 1;
                stack[top] = 128;
                return 0;
            }
            // Pops an int into condition unchanged, unlike opcode 15, which reduces it to a flag.
            case 20: {
                int top = this.stackTop - 1;
                this.stackTop = top;
                this.condition = this.intStack[top];
                return 0;
            }
            // Pushes the constant 82.
            case 21: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 82;
                return 0;
            }
            // Pushes the constant 84.
            case 22: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 84;
                return 0;
            }
            // Nulls every object slot below stackTop and restarts the stack with input as its only
            // entry; the int slots keep their old values.
            case 23: {
                for (int index = this.stackTop - 1; index >= 0; index--) {
                    this.objectStack[index] = null;
                }
                Object[] objects = this.objectStack;
                this.stackTop = 1;
                objects[0] = this.input;
                return 0;
            }
            // Pushes the constant 19.
            case 24: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 19;
                return 0;
            }
            // Pushes the constant 16.
            case 25: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 16;
                return 0;
            }
            // Arithmetic right shift of the second value by the top, so the sign is kept; Java
            // uses only the low five bits of the count.
            case 26: {
                int top = this.stackTop;
                this.stackTop = top - 1;
                int[] stack = this.intStack;
                stack[top - 2] = stack[top - 2] >> stack[this.stackTop];
                return 0;
            }
            // Pops the top and adds it into the value below.
            case 27: {
                int top = this.stackTop;
                this.stackTop = top - 1;
                int[] stack = this.intStack;
                stack[top - 2] = stack[top - 2] + stack[this.stackTop];
                return 0;
            }
            // Pushes the constant 10.
            case 28: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 10;
                return 0;
            }
            // Shifts the second value right by the top, adds that into the third, and then pushes
            // 1: with [5, 16, 2] the result is [9, 1].
            case 29: {
                int top = this.stackTop;
                this.stackTop = top - 1;
                int[] stack = this.intStack;
                stack[top - 2] = stack[top - 2] >> stack[this.stackTop];
                this.stackTop = top - 2;
                stack[top - 3] = stack[top - 3] + stack[this.stackTop];
                this.stackTop = top - 1;
                stack[top - 2] = 1;
                return 0;
            }
            // Pushes the constant 123.
            case 30: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 123;
                return 0;
            }
            // Subtracts the top from the value below it, not the reverse: [10, 3] gives 7.
            case 31: {
                int top = this.stackTop;
                this.stackTop = top - 1;
                int[] stack = this.intStack;
                stack[top - 2] = stack[top - 2] - stack[this.stackTop];
                return 0;
            }
            // Pushes 2 twice, leaving the stack two slots deeper.
            case 32: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 2;
                this.stackTop = top + 2;
                stack[top + 1] = 2;
                return 0;
            }
            // Computes the remainder into stackTop-2 but then lowers stackTop to that index, so
            // both operands and the result are dropped; the object slot at that index is nulled as
            // well.
            case 33: {
                int top = this.stackTop;
                this.stackTop = top - 1;
                int[] stack = this.intStack;
                stack[top - 2] = stack[top - 2] % stack[this.stackTop];
                this.stackTop = top - 2;
                this.objectStack[top - 2] = null;
                return 0;
            }
            // Adds 45 to the top int in place; the temporary push is folded back, so the depth
            // does not change.
            case 34: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 45;
                this.stackTop = top;
                stack[top - 1] = stack[top - 1] + stack[top];
                return 0;
            }
            // Duplicates the top int and pushes 128 over it, setting up the reduction that opcode
            // 38 does in one step.
            case 35: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = stack[top - 1];
                this.stackTop = top + 2;
                stack[top + 1] = 128;
                return 0;
            }
            // Reads the top int into condition without popping it.
            case 36: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.condition = stack[top - 1];
                return 0;
            }
            // Pushes the constant 99.
            case 37: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 99;
                return 0;
            }
            // Pushes the top value modulo 128 and leaves the original below it: 300 gives [300,
            // 44]. A negative top keeps its sign, so -5 gives -5.
            case 38: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = stack[top - 1];
                this.stackTop = top + 2;
                stack[top + 1] = 128;
                this.stackTop = top + 1;
                stack[top] = stack[top] % stack[this.stackTop];
                return 0;
            }
            // Replaces the top int with its remainder mod 2 in place: 7 gives 1, and -7 gives -1.
            case 39: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 2;
                this.stackTop = top;
                stack[top - 1] = stack[top - 1] % stack[top];
                return 0;
            }
            // Pops an int and sets condition to the inverse of opcode 15: 0 gives 1, and nonzero
            // gives 0.
            case 40: {
                int top = this.stackTop - 1;
                this.stackTop = top;
                this.condition = this.intStack[top] != 0 ? 0 : 1;
                return 0;
            }
            // Adds 45 to the top int and then duplicates the sum, so the stack grows by one.
            case 41: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 45;
                this.stackTop = top;
                stack[top - 1] = stack[top - 1] + stack[top];
                this.stackTop = top + 1;
                stack[top] = stack[top - 1];
                return 0;
            }
            case 42: {
                Object[] objects = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objects[top] = null;
                int[] stack = this.intStack;
                stack[top] = ((int[]) objects[top]).length;
                this.stackTop = top;
                objects[top] = null;
                return 0;
            }
            // Pushes the constant 0.
            case 43: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 0;
                return 0;
            }
            // Pushes the constant 1.
            case 44: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 1;
                return 0;
            }
            // Pops two objects, nulls both slots, and sets condition to 1 only if they are the
            // same reference; == is used, not equals.
            case 45: {
                int top = this.stackTop;
                this.stackTop = top - 2;
                Object first = this.objectStack[top - 2];
                this.objectStack[top - 2] = null;
                Object second = this.objectStack[top - 1];
                this.objectStack[top - 1] = null;
                this.condition = first == second ? 1 : 0;
                return 0;
            }
            // Pushes both registers, slot 8 first, leaving slot 9's object on top.
            case 46: {
                Object[] objects = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objects[top] = objects[8];
                this.stackTop = top + 2;
                objects[top + 1] = objects[9];
                return 0;
            }
            // Pushes the object in register slot 9.
            case 47: {
                Object[] objects = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objects[top] = objects[9];
                return 0;
            }
            // Pops the top object into register slot 9, replacing the previous value there.
            case 48: {
                int top = this.stackTop - 1;
                this.stackTop = top;
                Object[] objects = this.objectStack;
                Object value = objects[top];
                objects[top] = null;
                objects[9] = value;
                return 0;
            }
            // Adds 57 to the top int in place, with no change in depth.
            case 49: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 57;
                this.stackTop = top;
                stack[top - 1] = stack[top - 1] + stack[top];
                return 0;
            }
            // Adds 93 to the top int in place, with no change in depth.
            case 50: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 93;
                this.stackTop = top;
                stack[top - 1] = stack[top - 1] + stack[top];
                return 0;
            }
            // Pushes a null object slot, which reserves a position without a value.
            case 51: {
                Object[] objects = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objects[top] = null;
                return 0;
            }
            // Pushes the constant 125; opcodes 53 through 58 likewise each push a single fixed
            // value.
            case 52: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 125;
                return 0;
            }
            case 53: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 15;
                return 0;
            }
            case 54: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 86;
                return 0;
            }
            case 55: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 58;
                return 0;
            }
            case 56: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 29;
                return 0;
            }
            case 57: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 55;
                return 0;
            }
            case 58: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 49;
                return 0;
            }
            // Returns the opcode itself so the caller can tell an unhandled one from success;
            // opcode 0 also falls here and returns 0, the same as a handled opcode.
            default:
                return opcode;
        }
    }
}
