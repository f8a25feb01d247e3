/*
 * Runs a stack machine one instruction per call, keeping all state in the object between calls, so
 * a sequence of execute calls forms the program. Five parallel arrays share one depth counter, so
 * an index names the same slot whether it is read as int, float or object. Indices 7 to 11 of
 * those arrays also serve as fixed registers: the constructor seeds them, and opcodes copy values
 * between them and the stack top. Callers pass data in through public operand fields that opcodes
 * push, and read data out through result fields that pops and cursor reads fill. Opcode 7 rewinds
 * the stack and aims a read cursor so that opcodes 8, 9 and 10 walk the dropped entries in push
 * order.
 */
package io.weldaria.softpos.kernelsdk.utils;

/* Small stack interpreter: each call runs one opcode against the typed
   stacks and returns 0; an unknown opcode is returned unchanged. */

public class PickingMockCardAlertKtPickingMockCardAlertadapter1 {
    /**
     * All five arrays are indexed by the same stackTop, so a push of one type also claims that
     * slot in the other four. Slots 7 to 11 double as registers, so a stack deeper than seven
     * entries writes over them.
     */
    private final int[] intStack = new int[12];
    private final long[] longStack = new long[12];
    private final float[] floatStack = new float[12];
    private final double[] doubleStack = new double[12];
    private final Object[] objectStack = new Object[12];
    /**
     * Next free slot; pushes write here and then increment it, and pops decrement it first and
     * then read.
     */
    private int stackTop;
    /**
     * Cursor for the sequential reads in opcodes 8, 9 and 10; both constructors set it to -1, so
     * opcode 7 must run before any of those reads.
     */
    private int readPointer;

    /**
     * A switch dispatches the opcode. Each listed case sets nextOpcode to 0, while the default
     * leaves it as passed: execute(99) returns 99, and execute(0) also returns 0, through the
     * default, since 0 has no case. There are no bounds checks, so a pop on an empty stack or a
     * push past index 11 throws ArrayIndexOutOfBoundsException.
     */
    public int execute(int initialOpcode) {
        int nextOpcode = initialOpcode;
        switch (nextOpcode) {
            // Every single-constant push case works the same way: it writes the literal at
            // stackTop and advances stackTop by one.
            case 6: {
                this.intStack[this.stackTop++] = 1500;
                nextOpcode = 0;
                break;
            }
            case 32: {
                this.intStack[this.stackTop++] = 750;
                nextOpcode = 0;
                break;
            }
            case 26: {
                this.intStack[this.stackTop++] = 4;
                nextOpcode = 0;
                break;
            }
            case 69: {
                this.intStack[this.stackTop++] = 3836;
                nextOpcode = 0;
                break;
            }
            case 76: {
                this.intStack[this.stackTop++] = 1;
                nextOpcode = 0;
                break;
            }
            case 75: {
                this.intStack[this.stackTop++] = 71;
                nextOpcode = 0;
                break;
            }
            // Handles a recognized opcode that changes nothing except returning 0, which sets it
            // apart from an unknown opcode.
            case 16: {
                nextOpcode = 0;
                break;
            }
            case 19: {
                this.intStack[this.stackTop++] = 81;
                nextOpcode = 0;
                break;
            }
            case 31: {
                this.intStack[this.stackTop++] = 1;
                nextOpcode = 0;
                break;
            }
            case 23: {
                this.intStack[this.stackTop++] = 91;
                nextOpcode = 0;
                break;
            }
            case 57: {
                this.intStack[this.stackTop++] = 8000;
                nextOpcode = 0;
                break;
            }
            case 43: {
                this.intStack[this.stackTop++] = 52;
                nextOpcode = 0;
                break;
            }
            case 27: {
                this.intStack[this.stackTop++] = 3;
                nextOpcode = 0;
                break;
            }
            case 47: {
		// multiply the top two floats, store the product as int in slot 9
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    float[] floatStack = this.floatStack;
                    // The first pop is only a step; the net effect lowers stackTop by two. The
                    // (int) cast truncates toward zero, so 2.5f and 3.0f give 7.5f, and register 9
                    // gets 7.
                    int index = this.stackTop = stackTop - 1;
                    floatStack[stackTop - 2] = floatStack[stackTop - 2] * floatStack[index];
                    intStack[stackTop - 2] = (int) floatStack[stackTop - 2];
                    this.stackTop = stackTop - 2;
                    intStack[9] = intStack[this.stackTop];
                }
                nextOpcode = 0;
                break;
            }
            // Saves the top int to register 11, puts register 9 in its place, then pushes the
            // saved value above it. With stack [x] and register 9 holding r, the result is [r, x]
            // with register 11 = x, one entry deeper.
            case 49: {
                int stackTop = this.stackTop;
                this.stackTop = stackTop - 1;
                int[] intStack = this.intStack;
                intStack[11] = intStack[this.stackTop];
                int below = stackTop - 1;
                int top = stackTop;
                intStack[below] = intStack[9];
                this.stackTop = stackTop + 1;
                intStack[top] = intStack[11];
                nextOpcode = 0;
                break;
            }
            case 50: {
		// pop two, result = (lower < upper)
                {
                    int stackTop = this.stackTop;
                    int index = this.stackTop = stackTop - 2;
                    // The comparison goes to intResult rather than back onto the stack: lower 3
                    // and upper 5 give 1. Equal values give 0.
                    this.intResult = this.intStack[index] < this.intStack[stackTop - 1] ? 1 : 0;
                }
                nextOpcode = 0;
                break;
            }
            // Pops one object and clears its slot. intResult becomes 1 when the popped reference
            // was null and 0 otherwise.
            case 2: {
                int stackTop = this.stackTop;
                int index = this.stackTop = stackTop - 1;
                Object[] objectStack = this.objectStack;
                Object releasedRef = objectStack[index];
                objectStack[index] = null;
                this.intResult = releasedRef != null ? 0 : 1;
                nextOpcode = 0;
                break;
            }
            // Pops the upper float and multiplies it into the one below, which stays as the new
            // top.
            case 45: {
                int stackTop = this.stackTop;
                int index = this.stackTop = stackTop - 1;
                float[] floatStack = this.floatStack;
                floatStack[stackTop - 2] = floatStack[stackTop - 2] * floatStack[index];
                nextOpcode = 0;
                break;
            }
            // Reads through the cursor rather than the top, clearing each slot it visits, so
            // repeated calls hand out entries in the order they were pushed.
            case 8: {
                Object[] objectStack = this.objectStack;
                int index = this.readPointer;
                this.readPointer = index + 1;
                Object value = objectStack[index];
                objectStack[index] = null;
                this.objectResult = value;
                nextOpcode = 0;
                break;
            }
            case 15: {
		// top %= 2
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    // The 2 is written above the top and stackTop is moved straight back, so depth
                    // does not change. Java's % keeps the dividend's sign, so -3 gives -1, not 1.
                    this.stackTop = stackTop + 1;
                    intStack[stackTop] = 2;
                    this.stackTop = stackTop;
                    intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                }
                nextOpcode = 0;
                break;
            }
            case 21: {
		// lower %= upper, pop
                {
                    int stackTop = this.stackTop;
                    int index = this.stackTop = stackTop - 1;
                    int[] intStack = this.intStack;
                    // A zero divisor on top throws ArithmeticException from the int %.
                    intStack[stackTop - 2] = intStack[stackTop - 2] % intStack[index];
                }
                nextOpcode = 0;
                break;
            }
            case 14: {
                this.intStack[this.stackTop++] = 2;
                nextOpcode = 0;
                break;
            }
            case 7: {
                // Drops intOperand entries without clearing them and points readPointer at the
                // first one dropped. With stackTop 5 and intOperand 3, both become 2, and opcodes
                // 8, 9 and 10 then read slots 2, 3 and 4.
                int top = this.stackTop - this.intOperand;
                this.stackTop = top;
                this.readPointer = top;
                nextOpcode = 0;
                break;
            }
            case 29: {
                // Pops the top int into intResult.
                this.intResult = this.intStack[--this.stackTop];
                nextOpcode = 0;
                break;
            }
            case 9: {
                // Reads the int at the cursor into intResult, leaving stackTop alone.
                this.intResult = this.intStack[this.readPointer++];
                nextOpcode = 0;
                break;
            }
            case 10: {
                // Reads the float at the cursor into floatResult and advances the cursor.
                this.floatResult = this.floatStack[this.readPointer++];
                nextOpcode = 0;
                break;
            }
            // Pushes a copy of int register 11.
            case 73: {
                int top = this.stackTop++;
                int[] intStack = this.intStack;
                intStack[top] = intStack[11];
                nextOpcode = 0;
                break;
            }
            case 30: {
                int top = this.stackTop++;
                this.intStack[top] = 0;
                nextOpcode = 0;
                break;
            }
            // The duplicate is pushed and then popped straight into register 7. The net effect
            // copies the top object into register 7 and leaves the stack as it was.
            case 11: {
                Object[] objectStack = this.objectStack;
                int stackTop = this.stackTop;
                this.stackTop = stackTop + 1;
                objectStack[stackTop] = objectStack[stackTop - 1];
                this.stackTop = stackTop;
                Object value = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[7] = value;
                nextOpcode = 0;
                break;
            }
            // Pops the top object into register 7 and nulls the vacated slot.
            case 33: {
                int top = this.stackTop--;
                Object[] objectStack = this.objectStack;
                Object value = objectStack[top - 1];
                objectStack[top - 1] = null;
                objectStack[7] = value;
                nextOpcode = 0;
                break;
            }
            // Copies the top object into register 9 and leaves the stack depth unchanged, the same
            // steps as opcode 11.
            case 62: {
                Object[] objectStack = this.objectStack;
                int stackTop = this.stackTop;
                this.stackTop = stackTop + 1;
                objectStack[stackTop] = objectStack[stackTop - 1];
                this.stackTop = stackTop;
                Object value = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[9] = value;
                nextOpcode = 0;
                break;
            }
            // Pops the top object into register 9 and nulls the vacated slot.
            case 56: {
                int top = this.stackTop--;
                Object[] objectStack = this.objectStack;
                Object value = objectStack[top - 1];
                objectStack[top - 1] = null;
                objectStack[9] = value;
                nextOpcode = 0;
                break;
            }
            case 13: {
		// push 2, push 2, then lower %= upper
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    int next = this.stackTop = stackTop + 1;
                    intStack[stackTop] = 2;
                    this.stackTop = stackTop + 2;
                    intStack[next] = 2;
                    int top = this.stackTop = stackTop + 1;
                    // Since 2 % 2 is 0, the net effect always pushes a single 0, one entry deeper.
                    intStack[stackTop] = intStack[stackTop] % intStack[top];
                }
                nextOpcode = 0;
                break;
            }
            case 34: {
		// top %= 2, then pop and clear that object slot
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    intStack[stackTop] = 2;
                    this.stackTop = stackTop;
                    intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                    // The remainder sits in the slot that is then popped, so it is discarded. The
                    // net effect lowers stackTop by one and nulls that object slot.
                    int popped = stackTop - 1;
                    this.stackTop = popped;
                    Object[] objectStack = this.objectStack;
                    objectStack[popped] = null;
                }
                nextOpcode = 0;
                break;
            }
            case 35: {
		// lower %= upper, pop both and clear that object slot
                {
                    int stackTop = this.stackTop;
                    int index = this.stackTop = stackTop - 1;
                    int[] intStack = this.intStack;
                    intStack[stackTop - 2] = intStack[stackTop - 2] % intStack[index];
                    // The remainder lands in the slot being popped, so only the stack shrinks by
                    // two and the object slot at the new top is nulled.
                    int popped = this.stackTop = stackTop - 2;
                    this.objectStack[popped] = null;
                }
                nextOpcode = 0;
                break;
            }
            // Pops the top int and sets intResult to its logical negation: 0 gives 1, and any
            // nonzero value gives 0.
            case 22: {
                int index = --this.stackTop;
                this.intResult = this.intStack[index] != 0 ? 0 : 1;
                nextOpcode = 0;
                break;
            }
            // Pushes int register 8, which the four-argument constructor seeds with initialInt.
            case 53: {
                int top = this.stackTop++;
                int[] intStack = this.intStack;
                intStack[top] = intStack[8];
                nextOpcode = 0;
                break;
            }
            case 36: {
                int top = this.stackTop++;
                this.intStack[top] = 11;
                nextOpcode = 0;
                break;
            }
            // Pushes 128 and reduces the existing top modulo 128 with no change in depth: 300
            // becomes 44, and -1 stays -1, since % keeps the sign.
            case 41: {
                int top = this.stackTop++;
                this.intStack[top] = 128;
                this.stackTop = top;
                this.intStack[top - 1] = this.intStack[top - 1] % this.intStack[top];
                nextOpcode = 0;
                break;
            }
            case 40: {
		// top += 19, then duplicate it
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    intStack[stackTop] = 19;
                    this.stackTop = stackTop;
                    // Adding 5 gives the stack [24, 24], one entry deeper. Overflow wraps, as in
                    // all int arithmetic here.
                    intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                    this.stackTop = stackTop + 1;
                    intStack[stackTop] = intStack[stackTop - 1];
                }
                nextOpcode = 0;
                break;
            }
            case 20: {
		// add the top two, duplicate the sum, push 128
                {
                    int stackTop = this.stackTop;
                    int index = stackTop - 1;
                    this.stackTop = index;
                    int[] intStack = this.intStack;
                    // Turns [a, b] into [a+b, a+b, 128]: 3 and 4 give [7, 7, 128], one entry
                    // deeper than before.
                    intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[index];
                    this.stackTop = stackTop;
                    intStack[index] = intStack[stackTop - 2];
                    this.stackTop = stackTop + 1;
                    intStack[stackTop] = 128;
                }
                nextOpcode = 0;
                break;
            }
            // Duplicates the top int.
            case 38: {
                int top = this.stackTop++;
                int[] intStack = this.intStack;
                intStack[top] = intStack[top - 1];
                nextOpcode = 0;
                break;
            }
            case 24: {
		// add the top two, duplicate the sum
                {
                    int stackTop = this.stackTop;
                    int index = stackTop - 1;
                    this.stackTop = index;
                    int[] intStack = this.intStack;
                    // Turns [a, b] into [a+b, a+b] with no change in depth: 3 and 4 give [7, 7].
                    intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[index];
                    this.stackTop = stackTop;
                    intStack[index] = intStack[stackTop - 2];
                }
                nextOpcode = 0;
                break;
            }
            case 37: {
		// lower += upper, pop
                {
                    int stackTop = this.stackTop;
                    int index = this.stackTop = stackTop - 1;
                    int[] intStack = this.intStack;
                    intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[index];
                }
                nextOpcode = 0;
                break;
            }
            // The second multiply uses the 1.0f written into the freed slot, which leaves the
            // product unchanged. The net effect matches opcode 45, except that the slot above
            // keeps 1.0f.
            case 66: {
                int stackTop = this.stackTop;
                int index = this.stackTop = stackTop - 1;
                float[] floatStack = this.floatStack;
                floatStack[stackTop - 2] = floatStack[stackTop - 2] * floatStack[index];
                this.stackTop = stackTop;
                int top = stackTop - 1;
                floatStack[top] = 1.0f;
                int popped = this.stackTop = stackTop - 1;
                floatStack[stackTop - 2] = floatStack[stackTop - 2] * floatStack[popped];
                nextOpcode = 0;
                break;
            }
            // Duplicates the top object reference; both slots then refer to the same object.
            case 3: {
                Object[] objectStack = this.objectStack;
                int stackTop = this.stackTop;
                this.stackTop = stackTop + 1;
                objectStack[stackTop] = objectStack[stackTop - 1];
                nextOpcode = 0;
                break;
            }
            // Pushes object register 8.
            case 59: {
                Object[] objectStack = this.objectStack;
                int top = this.stackTop++;
                objectStack[top] = objectStack[8];
                nextOpcode = 0;
                break;
            }
            case 65: {
		// top += 1
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    intStack[stackTop] = 1;
                    this.stackTop = stackTop;
                    // Integer.MAX_VALUE wraps to Integer.MIN_VALUE.
                    intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                }
                nextOpcode = 0;
                break;
            }
            // Replaces the top object with object register 9, keeping the depth.
            case 63: {
                int index = --this.stackTop;
                Object[] objectStack = this.objectStack;
                objectStack[index] = null;
                this.stackTop = index + 1;
                objectStack[index] = objectStack[9];
                nextOpcode = 0;
                break;
            }
            // The object version of opcode 49: it turns [x] into [r, x], with r from register 9,
            // and stores x in register 10, one entry deeper. This overwrites whatever register 10
            // held, including the constructor's initialObj2.
            case 58: {
                int index = --this.stackTop;
                Object[] objectStack = this.objectStack;
                Object value = objectStack[index];
                objectStack[index] = null;
                objectStack[10] = value;
                this.stackTop = index + 1;
                objectStack[index] = objectStack[9];
                objectStack[this.stackTop++] = objectStack[10];
                nextOpcode = 0;
                break;
            }
            case 61: {
		// push 0 twice
                {
                    // Two zeros end up in adjacent slots and stackTop rises by two.
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    intStack[this.stackTop++] = 0;
                    this.stackTop = stackTop + 2;
                    intStack[stackTop + 1] = 0;
                }
                nextOpcode = 0;
                break;
            }
            // Pushes intOperand, which the caller must set before this call.
            case 18: {
                int top = this.stackTop++;
                int[] intStack = this.intStack;
                intStack[top] = this.intOperand;
                nextOpcode = 0;
                break;
            }
            // Hands the top object to objectResult and nulls its slot, but stackTop stays put, so
            // the slot still counts as occupied.
            case 17: {
                Object[] objectStack = this.objectStack;
                int index = this.stackTop - 1;
                Object value = objectStack[index];
                objectStack[index] = null;
                this.objectResult = value;
                nextOpcode = 0;
                break;
            }
            // Pops the top int and sets intResult to 1 if it is nonzero, else 0.
            case 39: {
                int index = --this.stackTop;
                this.intResult = this.intStack[index] != 0 ? 1 : 0;
                nextOpcode = 0;
                break;
            }
            // Replaces the top object with the length of that short array, stored as an int in the
            // same slot, and nulls the object slot. A null throws NullPointerException, and any
            // other type throws ClassCastException.
            case 60: {
                int[] intStack = this.intStack;
                int stackTop = this.stackTop;
                Object array = this.objectStack[stackTop - 1];
                this.objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((short[]) array).length;
                nextOpcode = 0;
                break;
            }
            // Pushes float register 9, which the four-argument constructor seeds with
            // initialFloat.
            case 44: {
                int top = this.stackTop++;
                float[] floatStack = this.floatStack;
                floatStack[top] = floatStack[9];
                nextOpcode = 0;
                break;
            }
            // Pushes int register 9.
            case 72: {
                int top = this.stackTop++;
                int[] intStack = this.intStack;
                intStack[top] = intStack[9];
                nextOpcode = 0;
                break;
            }
            // Pops the top object and nulls its slot so the array does not keep the reference.
            case 4: {
                Object[] objectStack = this.objectStack;
                int n = --this.stackTop;
                objectStack[n] = null;
                nextOpcode = 0;
                break;
            }
            // Pushes object register 7, which the four-argument constructor seeds with its first
            // argument.
            case 12: {
                int top = this.stackTop++;
                Object[] objectStack = this.objectStack;
                objectStack[top] = objectStack[7];
                nextOpcode = 0;
                break;
            }
            // Pushes two entries: object register 10 in one slot, then int register 9 in the slot
            // above it.
            case 52: {
                int top = this.stackTop++;
                Object[] objectStack = this.objectStack;
                objectStack[top] = objectStack[10];
                int[] intStack = this.intStack;
                this.stackTop = top + 2;
                intStack[top + 1] = intStack[9];
                nextOpcode = 0;
                break;
            }
            case 55: {
                int top = this.stackTop++;
                int[] intStack = this.intStack;
                intStack[top] = 5;
                nextOpcode = 0;
                break;
            }
            // Pushes objectOperand, which the caller must set before this call.
            case 1: {
                int top = this.stackTop++;
                Object[] objectStack = this.objectStack;
                objectStack[top] = this.objectOperand;
                nextOpcode = 0;
                break;
            }
            case 28: {
		// lower >>= upper, pop
                {
                    int stackTop = this.stackTop;
                    int index = this.stackTop = stackTop - 1;
                    int[] intStack = this.intStack;
                    // This is an arithmetic shift, so the sign is kept: -8 shifted by 1 gives -4.
                    // Java uses only the low five bits of the count, so a count of 33 acts like 1.
                    intStack[stackTop - 2] = intStack[stackTop - 2] >> intStack[index];
                }
                nextOpcode = 0;
                break;
            }
            // Pushes floatOperand, which the caller must set before this call.
            case 5: {
                int top = this.stackTop++;
                this.floatStack[top] = this.floatOperand;
                nextOpcode = 0;
                break;
            }
            case 46: {
                int top = this.stackTop++;
                this.floatStack[top] = 2.0f;
                nextOpcode = 0;
                break;
            }
            // Converts the top float to an int in place with no change in depth. The cast
            // truncates toward zero, maps NaN to 0 and clamps out-of-range values to
            // Integer.MIN_VALUE or Integer.MAX_VALUE.
            case 67: {
                int[] intStack = this.intStack;
                int stackTop = this.stackTop;
                intStack[stackTop - 1] = (int) this.floatStack[stackTop - 1];
                nextOpcode = 0;
                break;
            }
            case 74: {
		// top += 29, then duplicate it
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    intStack[stackTop] = 29;
                    this.stackTop = stackTop;
                    // Adding 5 gives the stack [34, 34], one entry deeper.
                    intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                    this.stackTop = stackTop + 1;
                    intStack[stackTop] = intStack[stackTop - 1];
                }
                nextOpcode = 0;
                break;
            }
            // Pops the top int into register 9.
            case 68: {
                int index = --this.stackTop;
                int[] intStack = this.intStack;
                intStack[9] = intStack[index];
                nextOpcode = 0;
                break;
            }
            case 70: {
		// push 5 twice
                {
                    // Two 5s end up in adjacent slots and stackTop rises by two.
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    intStack[this.stackTop++] = 5;
                    this.stackTop = stackTop + 2;
                    intStack[stackTop + 1] = 5;
                }
                nextOpcode = 0;
                break;
            }
            // Pushes 8000, then 4, then 2, leaving 2 on top and the stack three entries deeper.
            case 48: {
                int[] intStack = this.intStack;
                int top = this.stackTop++;
                intStack[top] = 8000;
                this.stackTop = top + 2;
                intStack[top + 1] = 4;
                this.stackTop = top + 3;
                intStack[top + 2] = 2;
                nextOpcode = 0;
                break;
            }
            // The push is undone at once, so the net effect copies register 11 into register 9.
            // The slot above the top keeps a copy too, and the depth does not change.
            case 51: {
                int top = this.stackTop++;
                int[] intStack = this.intStack;
                intStack[top] = intStack[11];
                this.stackTop = top;
                intStack[9] = intStack[top];
                nextOpcode = 0;
                break;
            }
            case 25: {
                int top = this.stackTop++;
                this.intStack[top] = 128;
                nextOpcode = 0;
                break;
            }
            case 42: {
                this.intStack[this.stackTop++] = 68;
                nextOpcode = 0;
                break;
            }
            // Pops the top object into register 8 and nulls its slot.
            case 54: {
                int index = --this.stackTop;
                Object[] objectStack = this.objectStack;
                Object value = objectStack[index];
                objectStack[index] = null;
                objectStack[8] = value;
                nextOpcode = 0;
                break;
            }
            case 64: {
		// push 2 twice
                {
                    // Two 2s end up in adjacent slots and stackTop rises by two.
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    intStack[this.stackTop++] = 2;
                    this.stackTop = stackTop + 2;
                    intStack[stackTop + 1] = 2;
                }
                nextOpcode = 0;
                break;
            }
            // Pops the top int into register 11.
            case 71: {
                int index = --this.stackTop;
                int[] intStack = this.intStack;
                intStack[11] = intStack[index];
                nextOpcode = 0;
                break;
            }
            default: {
                break;
            }
        }
        return nextOpcode;
    }

    public long longOperand;
    /**
     * Input for opcode 18, which pushes it, and for opcode 7, which uses it as the number of
     * entries to drop.
     */
    public int intOperand;
    /**
     * Input for opcode 5, which pushes it onto the float stack.
     */
    public float floatOperand;
    /**
     * Input for opcode 1, which pushes it onto the object stack.
     */
    public Object objectOperand;
    /**
     * Output of opcodes 29 and 9, and of the tests in opcodes 50, 2, 22 and 39.
     */
    public int intResult;
    public long longResult;
    /**
     * Output of opcode 10's cursor read.
     */
    public float floatResult;
    public double doubleResult;
    /**
     * Output of opcodes 8 and 17; both null the source slot, so this field may hold the only
     * remaining reference.
     */
    public Object objectResult;
    public double doubleValue;
    /**
     * Starts with an empty stack and the cursor unset, then seeds registers: object slot 7, int
     * slot 8, float slot 9 and object slot 10.
     */
    public PickingMockCardAlertKtPickingMockCardAlertadapter1(Object obj, int initialInt, float initialFloat, Object initialObj2) {
        this.stackTop = 0;
        this.readPointer = -1;
        Object[] objectArray = this.objectStack;
        objectArray[7] = obj;
        this.intStack[8] = initialInt;
        this.floatStack[9] = initialFloat;
        objectArray[10] = initialObj2;
    }

    /**
     * Starts with an empty stack and the cursor unset; every register keeps its array default of
     * 0, 0.0f or null.
     */
    public PickingMockCardAlertKtPickingMockCardAlertadapter1() {
        this.stackTop = 0;
        this.readPointer = -1;
    }
}
