/*
 * Interprets numbered opcodes one at a time over small fixed-size stacks. A caller drives a
 * computation by passing opcodes to execute and reading the public result fields between calls.
 * Each instance starts with its constructor arguments parked in object slots 5 and 6, which later
 * opcodes push, compare or overwrite. Inputs arrive through the public argument fields, which must
 * be set before the opcode that reads them is run, and outputs leave through intResult and
 * objectResult. A single index, stackTop, serves both the int and the object arrays, while a
 * second index, frameIndex, walks upward through slots once opcode 2 has placed it.
 */
package io.weldaria.softpos.trustsdk.common.remote.b;

public class StackMachine {
    public float floatResult;
    /**
     * Integer output of the last opcode that writes it (15, 17, 23, 36, 39 or 49); opcodes that
     * don't write it leave the previous value in place.
     */
    public int intResult;
    /**
     * Object input, pushed by opcode 4 and placed alone at the bottom of a fresh stack by opcode
     * 26; set it before calling execute with those opcodes.
     */
    public Object objectArgument;
    /**
     * Each stack holds seven slots, so a push past index 6 throws ArrayIndexOutOfBoundsException;
     * object slots 5 and 6 also hold the constructor arguments, so pushes that deep overwrite
     * them.
     */
    private final int[] intStack = new int[7];
    private final long[] longStack = new long[7];
    private final float[] floatStack = new float[7];
    private final double[] doubleStack = new double[7];
    private final Object[] objectStack = new Object[7];

    /**
     * Read cursor used by opcodes 3 and 15; the constructors start it at -1, so opcode 2 must run
     * before either of them or the array read throws.
     */
    private int frameIndex;

    /**
     * Shared top-of-stack index: slot stackTop is the next free one in whichever array an opcode
     * touches, so int and object values at the same depth sit side by side in separate arrays.
     */
    private int stackTop;
    /**
     * Object output of opcodes 3 and 8; the slot it came from is nulled so the stack no longer
     * holds the reference.
     */
    public Object objectResult;
    public long longResult;
    public float floatArgument;
    public double doubleResult;
    public double doubleArgument;
    /**
     * Integer input: opcode 9 pushes it, and opcode 2 subtracts it from stackTop to place
     * frameIndex.
     */
    public int intArgument;
    public long longArgument;

    /**
     * Runs a single opcode against the int and object stacks.
     * Returns 0 when the opcode was handled, otherwise the opcode itself.
     */
    public int execute(int opcodeOrdinal) {
        // Cases 1 to 60 return 0; any other value, including 0 and negatives, falls to default and
        // comes back unchanged, which lets the caller tell an unhandled opcode from a handled one.
        switch (opcodeOrdinal) {
            // Pushes a reference to constructor slot 5 without removing it from that slot.
            case 1: {
                Object[] objects = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objects[top] = objects[5];
                return 0;
            }
            // Drops intArgument entries and anchors frameIndex at the new top, so the dropped
            // slots can be read back oldest-first by opcodes 3 and 15; for example, stackTop 4
            // with intArgument 3 gives stackTop 1 and frameIndex 1, and slots 1, 2, 3 are then
            // read in order.
            case 2: {
                int top = this.stackTop;
                int count = this.intArgument;
                int newTop = top - count;
                this.stackTop = newTop;
                this.frameIndex = newTop;
                return 0;
            }
            // Reads the object at frameIndex, clears that slot and advances the cursor; pushes
            // reuse these same slots, so the reads must come before any further pushes.
            case 3: {
                Object[] objects = this.objectStack;
                int index = this.frameIndex;
                this.frameIndex = index + 1;
                Object value = objects[index];
                objects[index] = null;
                this.objectResult = value;
                return 0;
            }
            // Pushes objectArgument onto the object stack.
            case 4: {
                Object[] objects = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objects[top] = this.objectArgument;
                return 0;
            }
            case 5: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 2;
                this.stackTop = top + 2;
                stack[top + 1] = 2;
                return 0;
            }
            // Computes second-from-top modulo top, then lowers stackTop past both operands, so the
            // remainder is left in the freed slot rather than on the stack, and nulls the object
            // slot at that depth; for example, ints 9 and 4 at slots 0 and 1 leave 1 in slot 0
            // with stackTop 0.
            case 6: {
                int top = this.stackTop;
                int below = top - 1;
                this.stackTop = below;
                int[] stack = this.intStack;
                int target = top - 2;
                stack[target] = stack[target] % stack[below];
                this.stackTop = top - 2;
                this.objectStack[top - 2] = null;
                return 0;
            }
            // No-op that still reports the opcode as handled.
            case 7:
                return 0;
            // Moves the top object into objectResult and clears its slot but leaves stackTop
            // unchanged, so the emptied slot still counts as occupied until a pop such as opcode
            // 22.
            case 8: {
                Object[] objects = this.objectStack;
                int top = this.stackTop;
                Object value = objects[top - 1];
                objects[top - 1] = null;
                this.objectResult = value;
                return 0;
            }
            // Pushes intArgument onto the int stack.
            case 9: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = this.intArgument;
                return 0;
            }
            // Like the other single-constant cases, pushes a fixed value; this class gives the
            // value no meaning beyond the arithmetic later opcodes apply to it.
            case 10: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 119;
                return 0;
            }
            // Pops the top int and adds it into the entry below; Java int addition wraps, so
            // 2147483647 plus 1 leaves -2147483648.
            case 11: {
                int top = this.stackTop;
                int below = top - 1;
                this.stackTop = below;
                int[] stack = this.intStack;
                int target = top - 2;
                stack[target] = stack[target] + stack[below];
                return 0;
            }
            // Duplicates the top int; on an empty stack it reads index -1 and throws.
            case 12: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = stack[top - 1];
                return 0;
            }
            case 13: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 128;
                return 0;
            }
            // Pops the divisor and replaces the next entry with the remainder, which keeps the
            // sign of the dividend: -7 and 3 give -1; a zero divisor throws ArithmeticException.
            case 14: {
                int top = this.stackTop;
                int below = top - 1;
                this.stackTop = below;
                int[] stack = this.intStack;
                int target = top - 2;
                stack[target] = stack[target] % stack[below];
                return 0;
            }
            // Int counterpart of opcode 3: reads intStack at frameIndex and advances the cursor,
            // but leaves the slot's value in place.
            case 15: {
                int[] stack = this.intStack;
                int index = this.frameIndex;
                this.frameIndex = index + 1;
                this.intResult = stack[index];
                return 0;
            }
            case 16: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 2;
                return 0;
            }
            // Pops the top int and stores its logical negation: 0 becomes 1, and any nonzero value
            // becomes 0.
            case 17: {
                int top = this.stackTop - 1;
                this.stackTop = top;
                this.intResult = this.intStack[top] != 0 ? 0 : 1;
                return 0;
            }
            case 18: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 31;
                return 0;
            }
            // Adds the top two ints, leaves the sum in place with a copy above it, then pushes
            // 128; for example, 5 and 6 at slots 0 and 1 become 11, 11, 128 with stackTop 3.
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
            // Pushes 2 and uses it at once as the divisor, so the net effect is the top int
            // reduced mod 2 at unchanged depth; the 2 stays behind in the free slot above.
            case 20: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 2;
                this.stackTop = top;
                int target = top - 1;
                stack[target] = stack[target] % stack[top];
                return 0;
            }
            case 21: {
                Object[] objects = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objects[top] = null;
                int[] stack = this.intStack;
                Object value = objects[top];
                objects[top] = null;
                stack[top] = ((int[]) value).length;
                return 0;
            }
            // Pops one object slot, clearing it so it no longer holds the reference.
            case 22: {
                int top = this.stackTop - 1;
                this.stackTop = top;
                this.objectStack[top] = null;
                return 0;
            }
            // Pops the top int into intResult.
            case 23: {
                int[] stack = this.intStack;
                int top = this.stackTop - 1;
                this.stackTop = top;
                this.intResult = stack[top];
                return 0;
            }
            case 24: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 33;
                return 0;
            }
            case 25: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 79;
                return 0;
            }
            case 26: {
                // Clears every object slot below stackTop, then restarts with objectArgument
                // alone; slots at or above the old top keep their contents, including constructor
                // slots 5 and 6 when stackTop was 5 or less.
                int index = this.stackTop - 1;
                while (index >= 0) {
                    this.objectStack[index] = null;
                    index--;
                }
                Object[] objects = this.objectStack;
                this.stackTop = 1;
                objects[0] = this.objectArgument;
                return 0;
            }
            case 27: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 23;
                return 0;
            }
            // Pushes two zeros.
            case 28: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 0;
                this.stackTop = top + 2;
                stack[top + 1] = 0;
                return 0;
            }
            // Subtracts the popped top from the entry below, so the order matters: 10 then 3
            // leaves 7.
            case 29: {
                int top = this.stackTop;
                int below = top - 1;
                this.stackTop = below;
                int[] stack = this.intStack;
                int target = top - 2;
                stack[target] = stack[target] - stack[below];
                return 0;
            }
            case 30: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 41;
                return 0;
            }
            // Pushes 2 and 2 and then reduces them to their remainder, so the net effect is a
            // single 0 pushed.
            case 31: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 2;
                this.stackTop = top + 2;
                stack[top + 1] = 2;
                this.stackTop = top + 1;
                stack[top] = stack[top] % stack[top + 1];
                return 0;
            }
            case 32: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 81;
                return 0;
            }
            // Pushes a copy of the top int reduced mod 128 and keeps the original below it: 300
            // becomes 300, 44.
            case 33: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = stack[top - 1];
                this.stackTop = top + 2;
                stack[top + 1] = 128;
                this.stackTop = top + 1;
                stack[top] = stack[top] % stack[top + 1];
                return 0;
            }
            case 34: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 0;
                return 0;
            }
            case 35: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 1;
                return 0;
            }
            // Peeks at the top int without popping it.
            case 36:
                this.intResult = this.intStack[this.stackTop - 1];
                return 0;
            // Adds 95 to the top int in place, so 10 becomes 105.
            case 37: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 95;
                this.stackTop = top;
                int target = top - 1;
                stack[target] = stack[target] + stack[top];
                return 0;
            }
            // Reduces the top int mod 128 in place, so 300 becomes 44.
            case 38: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 128;
                this.stackTop = top;
                int target = top - 1;
                stack[target] = stack[target] % stack[top];
                return 0;
            }
            // Pops the top int and stores its truth value: any nonzero value gives 1 and zero
            // gives 0, the inverse of opcode 17.
            case 39: {
                int top = this.stackTop - 1;
                this.stackTop = top;
                this.intResult = this.intStack[top] == 0 ? 0 : 1;
                return 0;
            }
            case 40: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 31;
                this.stackTop = top + 2;
                stack[top + 1] = 0;
                this.stackTop = top + 1;
                stack[top] = stack[top] / stack[top + 1];
                return 0;
            }
            // Adds 95 to the top int and pushes a copy of the sum: 10 becomes 105, 105.
            case 41: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 95;
                this.stackTop = top;
                int target = top - 1;
                stack[target] = stack[target] + stack[top];
                this.stackTop = top + 1;
                stack[top] = stack[top - 1];
                return 0;
            }
            // Pushes 60 and then 0.
            case 42: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 60;
                this.stackTop = top + 2;
                stack[top + 1] = 0;
                return 0;
            }
            // Same shape as opcode 6 but with integer division, which truncates toward zero: -7
            // and 2 give -3.
            case 43: {
                int top = this.stackTop;
                int below = top - 1;
                this.stackTop = below;
                int[] stack = this.intStack;
                int target = top - 2;
                stack[target] = stack[target] / stack[below];
                this.stackTop = top - 2;
                this.objectStack[top - 2] = null;
                return 0;
            }
            case 44: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 47;
                return 0;
            }
            case 45: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 75;
                return 0;
            }
            case 46: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 95;
                return 0;
            }
            case 47: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 26;
                return 0;
            }
            // Pushes slot 5 and then slot 6, the constructor arguments in order, ready for opcode
            // 49.
            case 48: {
                Object[] objects = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objects[top] = objects[5];
                this.stackTop = top + 2;
                objects[top + 1] = objects[6];
                return 0;
            }
            // Pops two objects and stores 1 in intResult only when both are the same reference;
            // equals is never called, so equal but distinct objects give 0.
            case 49: {
                int top = this.stackTop;
                int newTop = top - 2;
                this.stackTop = newTop;
                Object[] objects = this.objectStack;
                Object first = objects[newTop];
                objects[newTop] = null;
                Object second = objects[top - 1];
                objects[top - 1] = null;
                this.intResult = first == second ? 1 : 0;
                return 0;
            }
            // Pushes constructor slot 6.
            case 50: {
                Object[] objects = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objects[top] = objects[6];
                return 0;
            }
            // Pops the top object into slot 6, replacing the second constructor argument.
            case 51: {
                int top = this.stackTop - 1;
                this.stackTop = top;
                Object[] objects = this.objectStack;
                Object value = objects[top];
                objects[top] = null;
                objects[6] = value;
                return 0;
            }
            case 52: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 39;
                return 0;
            }
            // Adds the top two ints and keeps the sum plus a copy: 5 and 6 become 11, 11 with
            // stackTop unchanged.
            case 53: {
                int top = this.stackTop;
                int below = top - 1;
                this.stackTop = below;
                int[] stack = this.intStack;
                stack[top - 2] = stack[top - 2] + stack[below];
                this.stackTop = top;
                stack[below] = stack[top - 2];
                return 0;
            }
            case 54: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 111;
                return 0;
            }
            case 55: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 0;
                return 0;
            }
            // Pops the divisor and divides the entry below, truncating toward zero: 7 and 2 give
            // 3; a zero divisor throws ArithmeticException.
            case 56: {
                int top = this.stackTop;
                int below = top - 1;
                this.stackTop = below;
                int[] stack = this.intStack;
                int target = top - 2;
                stack[target] = stack[target] / stack[below];
                return 0;
            }
            // Adds 83 to the top int and pushes a copy of the sum.
            case 57: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 83;
                this.stackTop = top;
                int target = top - 1;
                stack[target] = stack[target] + stack[top];
                this.stackTop = top + 1;
                stack[top] = stack[top - 1];
                return 0;
            }
            case 58: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 44;
                return 0;
            }
            case 59: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 55;
                return 0;
            }
            case 60: {
                int[] stack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                stack[top] = 58;
                return 0;
            }
            default:
                return opcodeOrdinal;
        }
    }

    /**
     * The single-argument form leaves slot 6 null, so opcodes 48 and 50 push null and opcode 49
     * then compares against null.
     */
    public StackMachine(Object first) {
        this.objectStack[5] = first;
        this.stackTop = 0;
        // -1 marks the frame cursor as unset until opcode 2 runs.
        this.frameIndex = -1;
    }

    public StackMachine(Object first, Object second) {
        this.objectStack[5] = first;
        this.objectStack[6] = second;
        this.stackTop = 0;
        this.frameIndex = -1;
    }
}
