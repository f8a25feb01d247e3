/*
 * A small stack machine: each call to execute runs one numbered opcode against fixed six-slot
 * stacks and the public fields. The int and object stacks share the single pointer stackTop, so a
 * push on either moves the position for both. Object slots 4 and 5 hold the constructor arguments;
 * opcodes read them and can rewrite slot 5, and pushes that reach those slots overwrite them.
 * Callers supply inputs through argument and count and read outputs from flag and result, and
 * opcode 3 must run before the sequential readers, opcodes 4 and 10.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers;

public  class KernelCrashReportingcreateSentry73 {
    /**
     * Every array has six slots and is indexed by the same stackTop, so a stack depth past index 5
     * throws ArrayIndexOutOfBoundsException on the next write.
     */
    private final int[]    intStack    = new int[6];
    private final long[]   longStack   = new long[6];
    private final float[]  floatStack  = new float[6];
    private final double[] doubleStack = new double[6];
    private final Object[] objectStack = new Object[6];
    /**
     * stackTop is the first free slot, so the top value sits at stackTop - 1; it starts at 0.
     */
    private int            stackTop    = 0;
    /**
     * Both constructors set this to -1, so opcode 4 or 10 run before opcode 3 would index -1 and
     * throw; after opcode 3 each of them reads one slot and then advances it.
     */
    private int            readIndex              ;

    /**
     * flag is written as a 0/1 test result by opcodes 8 and 22, and as a raw int copy by opcodes
     * 10, 30 and 40.
     */
    public int        flag;
    public long       savedLong  , scratchLong  ;
    public float      savedFloat , scratchFloat ;
    public double     savedDouble, scratchDouble;
    /**
     * argument is pushed by opcode 1 and becomes the sole object by opcode 33; result receives
     * objects taken off by opcodes 4 and 12.
     */
    public Object     argument, result;
    /**
     * count is the number of slots opcode 3 drops and the value opcode 7 pushes onto the int
     * stack.
     */
    public int        count;

    /**
     * Stores the single argument in object slot 4, where opcodes 5 and 45 push copies of it,
     * leaving slot 5 null.
     */
    public KernelCrashReportingcreateSentry73(Object first) {
        objectStack[4] = first;
        readIndex = -1;
    }

    /**
     * Stores the arguments in object slots 4 and 5; slot 5 is also pushed by opcode 2 and
     * rewritten by opcode 6.
     */
    public KernelCrashReportingcreateSentry73(Object first, Object second) {
        objectStack[4] = first;
        objectStack[5] = second;
        readIndex = -1;
    }

    /**
     * Runs a single opcode against the int and object stacks.
     * Returns 0 when the opcode was handled, otherwise the opcode itself.
     */
    public int execute(int pc) {
        // Most cases follow one pattern: push a constant, pop operands from stackTop - 1 and
        // stackTop - 2, and write the result back below the new top.
        switch (pc) {
            case 1: {
                objectStack[stackTop++] = argument;
                return 0;
            }
            case 2: {
                objectStack[stackTop++] = objectStack[5];
                return 0;
            }
            case 3: {
                // Drops count slots and points readIndex at the lowest dropped slot, so opcodes 4
                // and 10 then walk them in push order; with stackTop 3 and count 2, stackTop
                // becomes 1 and reads go to slots 1, then 2.
                stackTop -= count;
                readIndex = stackTop;
                return 0;
            }
            case 4: {
                // Reads the object at readIndex and clears that slot so the stack keeps no
                // reference to it.
                int idx = readIndex++;
                Object v = objectStack[idx];
                objectStack[idx] = null;
                result = v;
                return 0;
            }
            case 5: {
                objectStack[stackTop++] = objectStack[4];
                return 0;
            }
            case 6: {
                // Writes a copy of the top object one slot up, takes it back off and clears that
                // slot; the net effect copies the top object into slot 5 and leaves stackTop and
                // the top unchanged.
                int top = stackTop;
                stackTop = top + 1;
                objectStack[top] = objectStack[top - 1];
                stackTop = top;
                Object v = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[5] = v;
                return 0;
            }
            case 7: {
                intStack[stackTop++] = count;
                return 0;
            }
            case 8: {
                // Pops an int and sets flag to 1 when it was zero, otherwise to 0.
                int v = intStack[--stackTop];
                int res = 0;
                if (v == 0) {
                    res = 1;
                } else {
                    res = 0;
                }
                flag = res;
                return 0;
            }
            case 9: {
                intStack[stackTop++] = 16;
                return 0;
            }
            case 10: {
                // Unlike opcode 4, this reads the int without clearing it.
                int idx = readIndex++;
                int v = intStack[idx];
                flag = v;
                return 0;
            }
            case 11: {
                objectStack[stackTop++] = null;
                return 0;
            }
            case 12: {
                // Moves the top object into result and nulls its slot, but stackTop stays where it
                // was.
                int top = stackTop;
                Object v = objectStack[top - 1];
                objectStack[top - 1] = null;
                result = v;
                return 0;
            }
            case 13: {
                // Pushes two copies of 2, raising stackTop by 2.
                int top = stackTop;
                int value = 2;
                int slot = top++;
                intStack[slot] = value;
                stackTop = top;
                value = 2;
                slot = top++;
                intStack[slot] = value;
                stackTop = top;
                return 0;
            }
            case 14: {
                // Computes second % top into the lower slot but then lowers stackTop by two, so
                // the remainder lies above the top and both operands are gone; a zero divisor
                // throws ArithmeticException.
                int buf = stackTop;
                stackTop = buf - 1;
                int lhs = intStack[buf - 2];
                int rhs = intStack[buf - 1];
                int rem = lhs % rhs;
                intStack[buf - 2] = rem;
                stackTop = buf - 2;
                objectStack[stackTop] = null;
                return 0;
            }
            case 15: {
                return 0;
            }
            case 16: {
                // Adds 33 to the top int and pushes a copy of the sum, so a top of 10 becomes 43,
                // 43; opcodes 34 and 49 do the same with 77 and 65.
                int k = stackTop;
                stackTop = k;
                intStack[k] = 33;
                stackTop = k + 1;
                stackTop = k;
                int b = intStack[k - 1];
                int a = intStack[k];
                int s = b + a;
                intStack[k - 1] = s;
                stackTop = k;
                b = intStack[k - 1];
                intStack[k] = b;
                stackTop = k + 1;
                return 0;
            }
            case 17: {
                // Replaces the top with top % 128 without changing depth; 300 becomes 44, and
                // because Java keeps the dividend's sign, -5 stays -5.
                int k = stackTop;
                stackTop = k;
                intStack[k] = 128;
                stackTop = k + 1;
                stackTop = k;
                int b = intStack[k - 1];
                int a = intStack[k];
                int s = b % a;
                intStack[k - 1] = s;
                return 0;
            }
            case 18: {
                int k = stackTop;
                intStack[k] = 2;
                stackTop = k + 1;
                return 0;
            }
            case 19: {
                int k = stackTop;
                stackTop = k - 1;
                // Pops the top and replaces the new top with second % top; with 7 under 3 the
                // stack ends holding 1.
                int b = intStack[k - 2];
                int a = intStack[k - 1];
                int s = b % a;
                intStack[k - 2] = s;
                return 0;
            }
            case 20: {
                int k = stackTop;
                intStack[k] = 95;
                stackTop = k + 1;
                return 0;
            }
            case 21: {
                // Replaces the top two ints a, b by a + b, a copy of that sum, and then 128, so 5,
                // 7 becomes 12, 12, 128 and the depth grows by one.
                int k = stackTop;
                stackTop = k - 1;
                int b = intStack[k - 2];
                int a = intStack[k - 1];
                int s = b + a;
                intStack[k - 2] = s;
                stackTop = k;
                b = intStack[k - 2];
                intStack[k - 1] = b;
                stackTop = k;
                intStack[k] = 128;
                stackTop = k + 1;
                return 0;
            }
            case 22: {
                int top = stackTop;
                // Sets flag to 1 when the top is nonzero, otherwise 0, and pops it.
                int v = intStack[top - 1];
                int res = 0;
                if (v != 0) {
                    res = 1;
                } else {
                    res = 0;
                }
                flag = res;
                stackTop = top - 1;
                return 0;
            }
            case 23: {
                int k = stackTop;
                intStack[k] = 15;
                stackTop = k + 1;
                return 0;
            }
            case 24: {
                int k = stackTop;
                stackTop = k - 1;
                // Pop-and-add: 4 under 6 becomes a single 10.
                int b = intStack[k - 2];
                int a = intStack[k - 1];
                int s = b + a;
                intStack[k - 2] = s;
                return 0;
            }
            case 25: {
                int k = stackTop;
                stackTop = k;
                // Duplicates the top int.
                int v = intStack[k - 1];
                intStack[k] = v;
                stackTop = k + 1;
                return 0;
            }
            case 26: {
                int k = stackTop;
                intStack[k] = 128;
                stackTop = k + 1;
                return 0;
            }
            case 27: {
                int k = stackTop;
                stackTop = k;
                intStack[k] = 2;
                stackTop = k + 1;
                stackTop = k;
                // Replaces the top with top % 2, so odd positives give 1, even values give 0 and
                // odd negatives give -1.
                int b = intStack[k - 1];
                int a = intStack[k];
                int s = b % a;
                intStack[k - 1] = s;
                return 0;
            }
            case 28: {
                int k = stackTop;
                intStack[k] = 1;
                stackTop = k + 1;
                return 0;
            }
            case 29: {
                // Drops one slot, nulling its object entry; the int entry is left as it was.
                int idx = --stackTop;
                objectStack[idx] = null;
                return 0;
            }
            case 30: {
                // Pops the top int straight into flag.
                int v = intStack[--stackTop];
                flag = v;
                return 0;
            }
            case 31: {
                int k = stackTop;
                intStack[k] = 75;
                stackTop = k + 1;
                return 0;
            }
            case 32: {
                int k = stackTop;
                intStack[k] = 82;
                stackTop = k + 1;
                return 0;
            }
            case 33: {
                // Nulls every object slot from the top down to 0, including slots 4 and 5 when the
                // stack was that deep, then leaves argument as the only entry.
                int count = stackTop - 1;
                int i = count;
                while (i >= 0) {
                    objectStack[i] = null;
                    i--;
                }
                Object arg = argument;
                objectStack[0] = arg;
                stackTop = 1;
                return 0;
            }
            case 34: {
                int k = stackTop;
                stackTop = k;
                intStack[k] = 77;
                stackTop = k + 1;
                stackTop = k;
                int b = intStack[k - 1];
                int a = intStack[k];
                int s = b + a;
                intStack[k - 1] = s;
                stackTop = k;
                b = intStack[k - 1];
                intStack[k] = b;
                stackTop = k + 1;
                return 0;
            }
            case 35: {
                int k = stackTop;
                intStack[k] = 21;
                stackTop = k + 1;
                return 0;
            }
            case 36: {
                // Pushes the top value % 128 above the original, so 200 becomes 200, 72.
                int k = stackTop;
                stackTop = k + 1;
                int v = intStack[k - 1];
                intStack[k] = v;
                stackTop = k + 2;
                intStack[k + 1] = 128;
                stackTop = k + 1;
                int b = intStack[k];
                int a = intStack[k + 1];
                int s = b % a;
                intStack[k] = s;
                return 0;
            }
            case 37: {
                int k = stackTop;
                intStack[k] = 0;
                stackTop = k + 1;
                return 0;
            }
            case 38: {
                int k = stackTop;
                intStack[k] = 1;
                stackTop = k + 1;
                return 0;
            }
            case 39: {
                int k = stackTop;
                stackTop = k;
                intStack[k] = 2;
                stackTop = k + 1;
                stackTop = k;
                // Computes top % 2 into the top slot but then lowers stackTop over it, so the
                // value is discarded and the net effect is a one-slot pop that also nulls that
                // object slot.
                int b = intStack[k - 1];
                int a = intStack[k];
                int s = b % a;
                intStack[k - 1] = s;
                stackTop = k - 1;
                objectStack[k - 1] = null;
                return 0;
            }
            case 40: {
                int buf = stackTop;
                // Copies the top int into flag without popping it.
                int v = intStack[buf - 1];
                flag = v;
                return 0;
            }
            case 41: {
                int k = stackTop;
                intStack[k] = 47;
                stackTop = k + 1;
                return 0;
            }
            case 42: {
                int k = stackTop;
                stackTop = k - 1;
                // Replaces the top two ints a, b by two copies of a + b, leaving the depth
                // unchanged; 3, 4 becomes 7, 7.
                int b = intStack[k - 2];
                int a = intStack[k - 1];
                int s = b + a;
                intStack[k - 2] = s;
                stackTop = k;
                b = intStack[k - 2];
                intStack[k - 1] = b;
                stackTop = k;
                return 0;
            }
            case 43: {
                int k = stackTop;
                intStack[k] = 46;
                stackTop = k + 1;
                return 0;
            }
            case 44: {
                int k = stackTop;
                intStack[k] = 84;
                stackTop = k + 1;
                return 0;
            }
            case 45: {
                int top = stackTop;
                // Pushes slot 4 and then slot 5, so slot 5's object ends on top.
                Object v = objectStack[4];
                objectStack[top] = v;
                stackTop = top + 1;
                Object v2 = objectStack[5];
                objectStack[top + 1] = v2;
                stackTop = top + 2;
                return 0;
            }
            case 46: {
                // Writes 2 and 2, then folds them into 2 % 2, leaving a single 0 pushed; from
                // stackTop 1 the 0 lands in slot 1 and stackTop ends at 2.
                int top = stackTop;
                int value = 2;
                int slot = top++;
                intStack[slot] = value;
                stackTop = top;
                value = 2;
                slot = top++;
                intStack[slot] = value;
                stackTop = top;
                top = stackTop;
                stackTop = top - 1;
                int lhs = intStack[top - 2];
                int rhs = intStack[top - 1];
                int mod = lhs % rhs;
                intStack[top - 2] = mod;
                return 0;
            }
            case 47: {
                int k = stackTop;
                intStack[k] = 3;
                stackTop = k + 1;
                return 0;
            }
            case 48: {
                int k = stackTop;
                stackTop = k + 1;
                objectStack[k] = null;
                Object arr = objectStack[k];
                objectStack[k] = null;
                intStack[k] = ((int[]) arr).length;
                return 0;
            }
            case 49: {
                int k = stackTop;
                stackTop = k;
                intStack[k] = 65;
                stackTop = k + 1;
                stackTop = k;
                int b = intStack[k - 1];
                int a = intStack[k];
                int s = b + a;
                intStack[k - 1] = s;
                stackTop = k;
                b = intStack[k - 1];
                intStack[k] = b;
                stackTop = k + 1;
                return 0;
            }
            case 50: {
                int k = stackTop;
                intStack[k] = 0;
                stackTop = k + 1;
                return 0;
            }
            case 51: {
                int k = stackTop;
                stackTop = k;
                intStack[k] = 0;
                stackTop = k + 1;
                stackTop = k;
                int b = intStack[k - 1];
                int a = intStack[k];
                int s = b / a;
                intStack[k - 1] = s;
                return 0;
            }
            case 52: {
                int k = stackTop;
                intStack[k] = 39;
                stackTop = k + 1;
                return 0;
            }
            case 53: {
                int k = stackTop;
                intStack[k] = 91;
                stackTop = k + 1;
                return 0;
            }
            case 54: {
                int k = stackTop;
                intStack[k] = 43;
                stackTop = k + 1;
                return 0;
            }
            case 55: {
                int k = stackTop;
                stackTop = k;
                intStack[k] = 39;
                stackTop = k + 1;
                stackTop = k;
                // Adds 39 to the top in place, without the duplicate that opcode 16 pushes.
                int b = intStack[k - 1];
                int a = intStack[k];
                int s = b + a;
                intStack[k - 1] = s;
                return 0;
            }
            case 56: {
                int buf = stackTop;
                // Replaces the top object, which must be an int[] or a ClassCastException follows,
                // by its length on the int stack at the same depth; an empty array gives 0.
                Object arr = objectStack[buf - 1];
                objectStack[buf - 1] = null;
                int len = ((int[]) arr).length;
                intStack[buf - 1] = len;
                return 0;
            }
            case 57: {
                int k = stackTop;
                intStack[k] = 51;
                stackTop = k + 1;
                return 0;
            }
            case 58: {
                int k = stackTop;
                intStack[k] = 89;
                stackTop = k + 1;
                return 0;
            }
            case 59: {
                int k = stackTop;
                intStack[k] = 13;
                stackTop = k + 1;
                return 0;
            }
            case 60: {
                int k = stackTop;
                intStack[k] = 24;
                stackTop = k + 1;
                return 0;
            }
            // An opcode with no case comes back unchanged; pc 0 also lands here and returns 0, the
            // same value a handled opcode returns.
            default:
                return pc;
        }
    }
}
