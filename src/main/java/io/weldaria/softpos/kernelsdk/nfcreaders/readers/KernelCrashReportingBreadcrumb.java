/*
 * Interprets single opcodes of a small stack machine: the caller sets the input fields (operand,
 * input, longInput, floatConstant), calls execute once per instruction, and reads intResult,
 * objectResult, floatResult or longResult afterwards. Five typed arrays share one stackTop index,
 * so a position holds whatever type the last opcode wrote there, and popping one type leaves the
 * other arrays' entries in place. Entries 8, 9 and 10 also act as fixed registers, filled by the
 * constructors and by opcodes 55 and 62 and read by 33, 43, 70 and 76. Frame reads (opcodes 9, 34,
 * 50, 74) walk upward from frameBase, which only opcode 8 sets, so 8 must run before any of them.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers;

public class KernelCrashReportingBreadcrumb {
    /**
     * Set by opcodes 12 and 34, which move an object out of a stack slot and null that slot.
     */
    public Object objectResult;
    /**
     * Holds a raw popped or frame int from opcodes 9 and 16, and a 1 or 0 test result from opcodes
     * 11, 30, 37 and 61.
     */
    public int intResult;
    public double scratchDouble;
    /**
     * Pushed by opcode 35 and placed alone at the bottom by opcode 19; the caller must set it
     * before those run.
     */
    public Object input;
    /**
     * Pushed onto the float stack by opcode 51.
     */
    public float floatConstant;
    public double scratchDouble2;
    /**
     * Pushed onto the long stack by opcode 63.
     */
    public long longInput;
    /**
     * Filled by opcode 74 from the long frame.
     */
    public long longResult;
    /**
     * Opcode 5 pushes it as an int, and opcode 8 uses it as the count of entries to drop; for 8 it
     * must not exceed stackTop, or frameBase goes negative and later frame reads throw.
     */
    public int operand;
    /**
     * Filled by opcode 50 from the float frame.
     */
    public float floatResult;
    /**
     * Each array has 11 entries and is indexed by the shared stackTop, so a stack deeper than 8
     * writes over the register entries 8 to 10.
     */
    private final int[] intStack = new int[11];
    private final long[] longStack = new long[11];
    private final float[] floatStack = new float[11];
    private final double[] doubleStack = new double[11];
    private final Object[] objectStack = new Object[11];
    /**
     * Next free index in every typed array; pushes write then increment, pops decrement then read,
     * and reaching 11 throws ArrayIndexOutOfBoundsException.
     */
    private int stackTop;
    /**
     * Starts at -1, so opcodes 9, 34, 50 and 74 throw ArrayIndexOutOfBoundsException until opcode
     * 8 has set it.
     */
    private int frameBase;

    public KernelCrashReportingBreadcrumb(Object primary, int intArgument, Object extra) {
        // Seeds the registers: primary in object entry 8, the int in int entry 9 and extra in
        // object entry 10; none of them count as pushed, since stackTop starts at 0.
        this.objectStack[8] = primary;
        this.intStack[9] = intArgument;
        this.objectStack[10] = extra;
        stackTop = 0;
        frameBase = -1;
    }

    public KernelCrashReportingBreadcrumb(Object primary, Object secondary) {
        // Fills object register 9 instead, the one opcodes 43 and 55 read and opcode 62 replaces.
        this.objectStack[8] = primary;
        this.objectStack[9] = secondary;
        stackTop = 0;
        frameBase = -1;
    }

    // Runs one stack-machine instruction; returns 0 when handled, otherwise the unknown opcode.
    public int execute(int opcode) {
        // Stack effects below are written bottom to top, e.g. [a, b] → [a % b]. Opcode 0 reaches
        // the default branch and returns 0, the same value as a handled instruction.
        switch (opcode) {
            case 1: {
                // Pushes two 2s; depth grows by 2.
                this.intStack[this.stackTop++] = 2;
                this.intStack[this.stackTop++] = 2;
                break;
            }
            case 2: {
                // Pops b and replaces a with a % b; Java's remainder keeps a's sign, so 7 % 2 = 1
                // and -7 % 2 = -1, and b = 0 throws ArithmeticException.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] % this.intStack[--this.stackTop];
                break;
            }
            case 3: {
                // Pops an object and nulls its slot, so the array no longer holds the reference.
                this.objectStack[--this.stackTop] = null;
                break;
            }
            case 4: {
                break;
            }
            case 5: {
                this.intStack[this.stackTop++] = operand;
                break;
            }
            case 6: {
                // Adds 33 to the top int in place: 33 goes into the free slot above, stackTop
                // steps back and the sum replaces the top, e.g. 10 becomes 43, with depth
                // unchanged.
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 33;
                this.stackTop = top;
                this.intStack[top - 1] = this.intStack[top - 1] + this.intStack[top];
                break;
            }
            case 7: {
                // Duplicates the top int and reduces the copy mod 128, keeping the original below:
                // [300] → [300, 44]. Depth grows by 1, and the 128 is left above stackTop.
                int top = this.stackTop;
                int next = top + 1;
                this.stackTop = next;
                this.intStack[top] = this.intStack[top - 1];
                this.stackTop = top + 2;
                this.intStack[next] = 128;
                this.stackTop = next;
                this.intStack[top] %= this.intStack[next];
                break;
            }
            case 8: {
                // Drops operand entries and marks the first dropped one as the frame start:
                // stackTop 3 with operand 2 gives stackTop = frameBase = 1, so later frame reads
                // return entry 1 and then entry 2, whose values are still there because int pops
                // do not clear slots.
                this.frameBase = this.stackTop -= operand;
                break;
            }
            case 9: {
                // Reads the frame upward; each call advances frameBase by one without moving
                // stackTop.
                intResult = this.intStack[this.frameBase++];
                break;
            }
            case 10: {
                // Reduces the top int mod 2 in place: 0 for even values, 1 for odd positive values
                // and -1 for odd negative values.
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 2;
                this.stackTop = top;
                this.intStack[top - 1] = this.intStack[top - 1] % this.intStack[top];
                break;
            }
            case 11: {
                // Pops an int; intResult becomes 1 for nonzero and 0 for zero.
                boolean isZero = this.intStack[--this.stackTop] == 0;
                intResult = !isZero ? 1 : 0;
                break;
            }
            case 12: {
                // Moves the top object into objectResult and nulls its slot, but stackTop stays
                // put, so the emptied slot still counts as on the stack.
                Object value = this.objectStack[this.stackTop - 1];
                this.objectStack[this.stackTop - 1] = null;
                objectResult = value;
                break;
            }
            case 13: {
                this.intStack[this.stackTop++] = 58;
                break;
            }
            case 14: {
                this.intStack[this.stackTop++] = 0;
                break;
            }
            // Integer division truncating toward zero: [7, 2] → [3] and [-7, 2] → [-3]; a zero
            // divisor throws ArithmeticException.
            case 15: {
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] / this.intStack[--this.stackTop];
                break;
            }
            case 16: {
                intResult = this.intStack[--this.stackTop];
                break;
            }
            case 17: {
                this.intStack[this.stackTop++] = 0;
                break;
            }
            case 18: {
                this.intStack[this.stackTop++] = 1;
                break;
            }
            case 19: {
                int i;
                // Nulls every object slot below stackTop, then restarts the stack with input as
                // its only entry; int, long and float slots keep their old values.
                for(i = this.stackTop - 1; i >= 0; --i) {
                    this.objectStack[i] = null;
                }

                this.objectStack[0] = this.input;
                this.stackTop = 1;
                break;
            }
            case 20: {
                this.intStack[this.stackTop++] = 2;
                break;
            }
            case 21: {
                // Computes a % b like opcode 2, then also pops that result and nulls the object
                // slot at its index. Net depth drops by 2, and the remainder sits above stackTop
                // until the next push overwrites it.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] % this.intStack[--this.stackTop];
                this.objectStack[--this.stackTop] = null;
                break;
            }
            case 22: {
                this.intStack[this.stackTop++] = 1;
                break;
            }
            case 23: {
                // [a, b] → [a + b, a + b, 128]: adds, duplicates the sum and pushes 128, so depth
                // grows by 1.
                int top = this.stackTop;
                int last = top - 1;
                this.stackTop = last;
                this.intStack[top - 2] = this.intStack[top - 2] + this.intStack[last];
                this.stackTop = top;
                this.intStack[last] = this.intStack[top - 2];
                this.stackTop = top + 1;
                this.intStack[top] = 128;
                break;
            }
            case 24: {
                // Adds 73 to the top int in place.
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 73;
                this.stackTop = top;
                this.intStack[top - 1] = this.intStack[top - 1] + this.intStack[top];
                break;
            }
            case 25: {
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = this.intStack[top - 1];
                break;
            }
            case 26: {
                // Reduces the top int mod 128 in place, e.g. 200 becomes 72.
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 128;
                this.stackTop = top;
                this.intStack[top - 1] = this.intStack[top - 1] % this.intStack[top];
                break;
            }
            case 27: {
                // Pushes 2 and 2 and then takes 2 % 2, so the net effect is one new entry holding
                // 0.
                int top = this.stackTop;
                int next = top + 1;
                this.stackTop = next;
                this.intStack[top] = 2;
                this.stackTop = top + 2;
                this.intStack[next] = 2;
                this.stackTop = next;
                this.intStack[top] %= this.intStack[next];
                break;
            }
            case 28: {
                // Adds 125 to the top int and then duplicates it: [1] → [126, 126].
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 125;
                this.stackTop = top;
                this.intStack[top - 1] = this.intStack[top - 1] + this.intStack[top];
                this.stackTop = top + 1;
                this.intStack[top] = this.intStack[top - 1];
                break;
            }
            case 29: {
                this.intStack[this.stackTop++] = 128;
                break;
            }
            case 30: {
                // Inverse of opcode 11: intResult is 1 when the popped int is zero and 0
                // otherwise.
                boolean isNonZero = this.intStack[--this.stackTop] != 0;
                intResult = !isNonZero ? 1 : 0;
                break;
            }
            case 31: {
                this.intStack[this.stackTop++] = 15;
                break;
            }
            case 32: {
                // [a, b] → [a + b, a + b], i.e. opcode 23 without the trailing 128.
                int top = this.stackTop;
                int last = top - 1;
                this.stackTop = last;
                this.intStack[top - 2] = this.intStack[top - 2] + this.intStack[last];
                this.stackTop = top;
                this.intStack[last] = this.intStack[top - 2];
                break;
            }
            case 33: {
                // Pushes object register 8, which the constructors set to primary.
                this.objectStack[this.stackTop++] = this.objectStack[8];
                break;
            }
            case 34: {
                // Object counterpart of opcode 9: moves the frame entry into objectResult, nulls
                // it and advances frameBase.
                int index = this.frameBase;
                this.frameBase = index + 1;
                Object value = this.objectStack[index];
                this.objectStack[index] = null;
                objectResult = value;
                break;
            }
            case 35: {
                this.objectStack[this.stackTop++] = this.input;
                break;
            }
            case 36: {
                // Duplicates the top object reference.
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.objectStack[top] = this.objectStack[top - 1];
                break;
            }
            case 37: {
                // Pops an object; intResult is 1 when it is non-null and 0 when it is null.
                int last = this.stackTop - 1;
                this.stackTop = last;
                Object value = this.objectStack[last];
                this.objectStack[last] = null;
                intResult = value == null ? 0 : 1;
                break;
            }
            case 38: {
                this.intStack[this.stackTop++] = 45;
                break;
            }
            case 39: {
                this.objectStack[this.stackTop++] = null;
                break;
            }
            case 40: {
                // Adds 97 to the top int and then duplicates it: [0] → [97, 97].
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 97;
                this.stackTop = top;
                this.intStack[top - 1] = this.intStack[top - 1] + this.intStack[top];
                this.stackTop = top + 1;
                this.intStack[top] = this.intStack[top - 1];
                break;
            }
            case 41: {
                this.intStack[this.stackTop++] = 23;
                break;
            }
            case 42: {
                this.intStack[this.stackTop++] = 11;
                break;
            }
            case 43: {
                // Pushes object register 9, set by the second constructor or by opcode 62.
                this.objectStack[this.stackTop++] = this.objectStack[9];
                break;
            }
            case 44: {
                // Pushes 4 and then 0; depth grows by 2.
                int next = this.stackTop + 1;
                this.intStack[this.stackTop] = 4;
                this.stackTop = next;
                this.intStack[this.stackTop++] = 0;
                break;
            }
            case 45: {
                this.intStack[this.stackTop++] = 20;
                break;
            }
            case 46: {
                // Adds the top two ints into one; overflow wraps around as usual for int.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] + this.intStack[--this.stackTop];
                break;
            }
            case 47: {
                // [a, b] → [a + (b >> 6)] using an arithmetic shift: b = 200 gives 3, so a = 10
                // becomes 13, while b = -1 stays -1.
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 6;
                this.stackTop = top;
                this.intStack[top - 1] = this.intStack[top - 1] >> this.intStack[top];
                int last = top - 1;
                this.stackTop = last;
                this.intStack[top - 2] = this.intStack[top - 2] + this.intStack[last];
                break;
            }
            case 48: {
                this.intStack[this.stackTop++] = 4;
                break;
            }
            case 49: {
                // Pushes 0.0f at the shared index.
                this.floatStack[this.stackTop++] = 0.0f;
                break;
            }
            case 50: {
                floatResult = this.floatStack[this.frameBase++];
                break;
            }
            case 51: {
                this.floatStack[this.stackTop++] = floatConstant;
                break;
            }
            case 52: {
                int comparison;
                // Replaces the top float with its sign as an int at the same index: 1 if above 0,
                // 0 if equal (including -0.0f), and -1 otherwise. NaN also gives -1, because both
                // tests fail for it. The float slot keeps its old value.
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.floatStack[top] = 0.0f;
                this.stackTop = top;
                float left = this.floatStack[top - 1];
                if(left > this.floatStack[top]) {
                    comparison = 1;
                }
                else if(left == this.floatStack[top]) {
                    comparison = 0;
                }
                else {
                    comparison = -1;
                }

                this.intStack[top - 1] = comparison;
                break;
            }
            case 53: {
                // [10, 3] → [7].
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] - this.intStack[--this.stackTop];
                break;
            }
            case 54: {
                // Pushes 1 and then 206.
                int top = this.stackTop;
                int next = top + 1;
                this.intStack[top] = 1;
                this.stackTop = next;
                this.intStack[next++] = 206;
                this.stackTop = next;
                break;
            }
            case 55: {
                // Copies the top int into int register 10 (read back by opcode 70) and replaces
                // the object at that same index with object register 9; stackTop ends where it
                // began.
                int top = this.stackTop;
                int last = top - 1;
                this.stackTop = last;
                this.intStack[10] = this.intStack[last];
                this.stackTop = top;
                this.objectStack[last] = this.objectStack[9];
                break;
            }
            case 56: {
                this.intStack[this.stackTop++] = 8;
                break;
            }
            case 57: {
                int comparison;
                // Like opcode 52, then subtracts the sign from the int below: [a, f] → [a -
                // sign(f)]. For example, a = 5 and f = 2.5f give 4, while a NaN f counts as -1 and
                // gives 6.
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.floatStack[top] = 0.0f;
                this.stackTop = top;
                float left = this.floatStack[top - 1];
                if(left > this.floatStack[top]) {
                    comparison = 1;
                }
                else if(left == this.floatStack[top]) {
                    comparison = 0;
                }
                else {
                    comparison = -1;
                }

                this.intStack[top - 1] = comparison;
                int last = top - 1;
                this.stackTop = last;
                this.intStack[top - 2] = this.intStack[top - 2] - this.intStack[last];
                break;
            }
            case 58: {
                int comparison;
                // Like opcode 57 but adds the sign instead: a = 5 and f = -1.0f give 4.
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.floatStack[top] = 0.0f;
                this.stackTop = top;
                float left = this.floatStack[top - 1];
                if(left > this.floatStack[top]) {
                    comparison = 1;
                }
                else if(left == this.floatStack[top]) {
                    comparison = 0;
                }
                else {
                    comparison = -1;
                }

                this.intStack[top - 1] = comparison;
                int last = top - 1;
                this.stackTop = last;
                this.intStack[top - 2] = this.intStack[top - 2] + this.intStack[last];
                break;
            }
            case 59: {
                // Pushes 209 and then 0.
                int top = this.stackTop;
                int next = top + 1;
                this.intStack[top] = 209;
                this.stackTop = next;
                this.intStack[next++] = 0;
                this.stackTop = next;
                break;
            }
            case 60: {
                // Nulls the top object slot through the same index twice; depth is unchanged.
                int top = this.stackTop;
                int last = top - 1;
                this.stackTop = last;
                this.objectStack[last] = null;
                this.stackTop = top;
                this.objectStack[last] = null;
                break;
            }
            case 61: {
                // Inverse of opcode 37: intResult is 1 for null and 0 for non-null.
                int last = this.stackTop - 1;
                this.stackTop = last;
                Object value = this.objectStack[last];
                this.objectStack[last] = null;
                intResult = value != null ? 0 : 1;
                break;
            }
            case 62: {
                // Pops the top object into object register 9, replacing the constructor's value or
                // an earlier one; later opcodes 43 and 55 see the new object.
                int last = this.stackTop - 1;
                this.stackTop = last;
                Object value = this.objectStack[last];
                this.objectStack[last] = null;
                this.objectStack[9] = value;
                break;
            }
            case 63: {
                this.longStack[this.stackTop++] = this.longInput;
                break;
            }
            case 64: {
                this.intStack[this.stackTop++] = 9;
                break;
            }
            case 65: {
                // Pushes 0L at the shared index.
                this.longStack[this.stackTop++] = 0;
                break;
            }
            case 66: {
                // [a, x, y], with a an int and x, y longs, becomes [a - cmp(x, y)], where cmp is
                // -1, 0 or 1. For example, x = 5 and y = 3 give 1, so a = 10 becomes 9; net depth
                // drops by 2.
                int top = this.stackTop;
                int last = top - 1;
                this.stackTop = last;
                long left = this.longStack[top - 2];
                long right = this.longStack[last];
                int comparison = left < right ? -1 : 0;
                if(left == right) {
                    comparison = 0;
                }

                if(left > right) {
                    comparison = 1;
                }

                this.intStack[top - 2] = comparison;
                int below = top - 2;
                this.stackTop = below;
                this.intStack[top - 3] = this.intStack[top - 3] - this.intStack[below];
                break;
            }
            case 67: {
                this.intStack[this.stackTop++] = 7;
                break;
            }
            case 68: {
                // Pushes 48 and then 0; the final assignment leaves stackTop at the same top + 2.
                int next = this.stackTop + 1;
                this.intStack[this.stackTop] = 48;
                this.stackTop = next;
                this.intStack[this.stackTop++] = 0;
                this.stackTop = next + 1;
                break;
            }
            case 69: {
                // [a, b] → [a - b, 0, 190]; depth grows by 1.
                int top = this.stackTop;
                int last = top - 1;
                this.stackTop = last;
                this.intStack[top - 2] = this.intStack[top - 2] - this.intStack[last];
                this.stackTop = top;
                this.intStack[last] = 0;
                this.stackTop = top + 1;
                this.intStack[top] = 190;
                break;
            }
            case 70: {
                // Pushes int register 10, which opcode 55 sets; before any 55 runs it holds 0,
                // since Java zero-fills new arrays.
                this.intStack[this.stackTop++] = this.intStack[10];
                break;
            }
            case 71: {
                this.intStack[this.stackTop++] = 16;
                break;
            }
            case 72: {
                // Shifts a right by b; Java uses only the low five bits of b, so b = 33 shifts by
                // 1.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] >> this.intStack[--this.stackTop];
                break;
            }
            case 73: {
                this.intStack[this.stackTop++] = 5;
                break;
            }
            case 74: {
                longResult = this.longStack[this.frameBase++];
                break;
            }
            case 75: {
                // [a, b] → [a + b, 0, 184]; depth grows by 1.
                int top = this.stackTop;
                int last = top - 1;
                this.stackTop = last;
                this.intStack[top - 2] = this.intStack[top - 2] + this.intStack[last];
                this.stackTop = top;
                this.intStack[last] = 0;
                this.stackTop = top + 1;
                this.intStack[top] = 184;
                break;
            }
            case 76: {
                // Replaces the top object with register 8, leaving depth unchanged.
                int top = this.stackTop;
                int last = top - 1;
                this.stackTop = last;
                this.objectStack[last] = null;
                this.stackTop = top;
                this.objectStack[last] = this.objectStack[8];
                break;
            }
            case 77: {
                this.intStack[this.stackTop++] = 120;
                break;
            }
            case 78: {
                // Reduces the top int mod 2, then pops it and nulls the object slot at that index,
                // so net depth drops by 1 and the remainder is left above stackTop.
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 2;
                this.stackTop = top;
                this.intStack[top - 1] = this.intStack[top - 1] % this.intStack[top];
                int last = top - 1;
                this.stackTop = last;
                this.objectStack[last] = null;
                break;
            }
            case 79: {
                // Adds 49 to the top int in place.
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 49;
                this.stackTop = top;
                this.intStack[top - 1] = this.intStack[top - 1] + this.intStack[top];
                break;
            }
            case 80: {
                this.intStack[this.stackTop++] = 29;
                break;
            }
            case 81: {
                // Adds 89 to the top int in place.
                int top = this.stackTop;
                this.stackTop = top + 1;
                this.intStack[top] = 89;
                this.stackTop = top;
                this.intStack[top - 1] = this.intStack[top - 1] + this.intStack[top];
                break;
            }
            case 82: {
                this.intStack[this.stackTop++] = 111;
                break;
            }
            default: {
                // Unknown opcodes come back unchanged and leave every stack, register and result
                // field untouched.
                return opcode;
            }
        }

        return 0;
    }
}
