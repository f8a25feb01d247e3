/*
 * Interprets numbered instructions one at a time on a fixed nine-slot stack. An int array and an
 * Object array share one top index, so each slot can hold an int and a reference side by side. A
 * caller sets the public operand or constant fields before an instruction that reads them, calls
 * execute, and reads result after the comparison, load or peek instructions. Most instructions
 * rewrite the top int entries in place, in the style of JVM stack operations such as dup, dup2,
 * dup_x2, swap and bitwise arithmetic. State persists between calls, so the instruction sequence
 * must keep the stack deep enough for each step.
 */
package io.weldaria.terminalsdk.utils;

/**
 * Interpreter for a small stack-based instruction set. Slots 7 and 8 of the
 * int stack hold the constructor arguments.
 */
public class StackMachine {
    /**
     * Nine int slots. Indices 7 and 8 are filled by the constructors, so a push that reaches index
     * 7 or 8 overwrites those values, and a push at index 9 throws ArrayIndexOutOfBoundsException.
     */
    private final int[] stack = new int[9];
    private final long[] longStack = new long[9];
    private final float[] floatStack = new float[9];
    private final double[] doubleStack = new double[9];
    /**
     * Uses stackTop as its index too. Popping through this array clears the reference and lowers
     * the shared top, but leaves the int at that index untouched.
     */
    private final Object[] objectStack = new Object[9];
    /**
     * Index of the next free slot, which is also the number of live entries; every push writes
     * here and then increments it.
     */
    private int stackTop;
    /**
     * Read cursor for instruction 2. It starts at -1, so instruction 1 must set it before
     * instruction 2 runs, or the read throws on index -1.
     */
    private int base;
    /**
     * Input for instruction 1, which drops this many entries, and instruction 8, which pushes this
     * value.
     */
    public int operand;
    /**
     * Written only by instructions 2, 28, 29, 32, 34, 60 and 91; every other instruction leaves
     * the previous value in place.
     */
    public int result;
    public long longRegister;
    public long longRegister2;
    public float floatRegister;
    public float floatRegister2;
    public double doubleRegister;
    public double doubleRegister2;
    public Object objectRegister;
    /**
     * Reference pushed by instruction 33 and placed in slot 0 by instruction 74.
     */
    public Object constant;

    /**
     * Runs one instruction. Returns 0 for a known instruction, otherwise the
     * instruction number itself.
     */
    public int execute(final int instructionNumber) {
        // Each case assumes the stack already holds as many entries as it reads; an underflow
        // shows up as a negative index and an ArrayIndexOutOfBoundsException.
        switch (instructionNumber) {
        case 1:
            // Drops operand entries and starts the instruction 2 cursor at the new top, so later
            // instruction 2 calls walk upward through the dropped values.
            stackTop -= operand;
            base = stackTop;
            break;
        case 2:
            // Returns entries in push order, because base counts upward from the point that
            // instruction 1 set.
            result = stack[base++];
            break;
        case 3:
            stack[stackTop++] = stack[7];
            break;
        case 4:
            stack[stackTop++] = 0;
            break;
        case 5:
            // Pushes 2 and 2, then takes 2 % 2, so the net effect is one pushed 0.
            stack[stackTop++] = 2;
            stack[stackTop++] = 2;
            stack[stackTop - 2] %= stack[--stackTop];
            break;
        case 6:
            objectStack[--stackTop] = null;
            break;
        case 7:
            break;
        case 8:
            stack[stackTop++] = operand;
            break;
        case 9:
            stack[stackTop++] = 81;
            break;
        // Two dup2 steps followed by an XOR: [a,b] becomes [a,b,a,b,a,b] and then [a,b,a,b,a^b].
        case 10:
            stack[stackTop + 1] = stack[stackTop - 1];
            stack[stackTop] = stack[stackTop - 2];
            stackTop += 2;
            stack[stackTop + 1] = stack[stackTop - 1];
            stack[stackTop] = stack[stackTop - 2];
            stackTop += 2;
            stack[stackTop - 2] ^= stack[--stackTop];
            break;
        case 11: {
            // Copies the top below the two entries under it: [x,y,z] becomes [z,x,y,z]; three
            // entries are needed.
            final int nextVal = stack[stackTop - 1];
            stack[stackTop] = nextVal;
            stack[stackTop - 1] = stack[stackTop - 2];
            stack[stackTop - 2] = stack[stackTop - 3];
            stack[stackTop - 3] = nextVal;
            stackTop++;
            break;
        }
        case 12:
            // Drops the top slot, then computes a | (b & c): [a,b,c,_] becomes [a | (b & c)].
            objectStack[--stackTop] = null;
            stack[stackTop - 2] &= stack[--stackTop];
            stack[stackTop - 2] |= stack[--stackTop];
            break;
        case 13:
            stack[stackTop++] = 1;
            break;
        case 14:
            // Java masks an int shift distance to its low five bits, so a count of 33 shifts by 1.
            stack[stackTop - 2] <<= stack[--stackTop];
            break;
        case 15: {
            // A dup_x2 step, then a pop that removes the copy just pushed: [x,y,z] ends as
            // [z,x,y].
            final int nextVal = stack[stackTop - 1];
            stack[stackTop] = nextVal;
            stack[stackTop - 1] = stack[stackTop - 2];
            stack[stackTop - 2] = stack[stackTop - 3];
            stack[stackTop - 3] = nextVal;
            stackTop++;
            objectStack[--stackTop] = null;
            break;
        }
        case 16:
            // dup2, then XOR with -1, which flips every bit: [a,b] becomes [a,b,a,~b].
            stack[stackTop + 1] = stack[stackTop - 1];
            stack[stackTop] = stack[stackTop - 2];
            stackTop += 2;
            stack[stackTop++] = -1;
            stack[stackTop - 2] ^= stack[--stackTop];
            break;
        case 17:
            stack[stackTop - 2] &= stack[--stackTop];
            break;
        case 18: {
            // Drops the top slot and swaps the two int entries beneath it.
            objectStack[--stackTop] = null;
            final int nextVal = stack[stackTop - 1];
            stack[stackTop - 1] = stack[stackTop - 2];
            stack[stackTop - 2] = nextVal;
            break;
        }
        case 19:
            stack[stackTop++] = -1;
            break;
        case 20:
            // Folds four entries into one: [a,b,c,d] becomes [a | (b & (c ^ d))].
            stack[stackTop - 2] ^= stack[--stackTop];
            stack[stackTop - 2] &= stack[--stackTop];
            stack[stackTop - 2] |= stack[--stackTop];
            break;
        case 21:
            // Negates the top, then duplicates the top pair: [a,b] becomes [a,-b,a,-b].
            stack[stackTop - 1] = -stack[stackTop - 1];
            stack[stackTop + 1] = stack[stackTop - 1];
            stack[stackTop] = stack[stackTop - 2];
            stackTop += 2;
            break;
        case 22:
            stack[stackTop - 2] |= stack[--stackTop];
            break;
        case 23: {
            // Doubles the top, then runs a dup_x2 step: [x,y,z] becomes [2z,x,y,2z].
            stack[stackTop++] = 1;
            stack[stackTop - 2] <<= stack[--stackTop];
            final int nextVal = stack[stackTop - 1];
            stack[stackTop] = nextVal;
            stack[stackTop - 1] = stack[stackTop - 2];
            stack[stackTop - 2] = stack[stackTop - 3];
            stack[stackTop - 3] = nextVal;
            stackTop++;
            break;
        }
        case 24:
            // [a,b,c] becomes [a - (b ^ c)], and that value is then duplicated.
            stack[stackTop - 2] ^= stack[--stackTop];
            stack[stackTop - 2] -= stack[--stackTop];
            stack[stackTop] = stack[stackTop - 1];
            stackTop++;
            break;
        case 25:
            stack[stackTop++] = 128;
            break;
        case 26:
            stack[stackTop - 2] %= stack[--stackTop];
            break;
        case 27:
            stack[stackTop++] = 2;
            // Java % keeps the sign of the dividend, so -3 leaves -1 rather than 1.
            stack[stackTop - 2] %= stack[--stackTop];
            break;
        case 28:
            // Pops the top and sets result to 1 for any nonzero value and to 0 for zero.
            result = stack[--stackTop] != 0 ? 1 : 0;
            break;
        case 29:
            result = stack[--stackTop];
            break;
        case 30:
            stack[stackTop++] = 47;
            break;
        case 31:
            stack[stackTop++] = 53;
            break;
        case 32:
            // Pops the top; zero and positive values give 1, negative values give 0.
            result = stack[--stackTop] >= 0 ? 1 : 0;
            break;
        case 33:
            objectStack[stackTop++] = constant;
            break;
        case 34:
            // Pops two entries and compares the lower one with the upper one: [3,5] gives 1 and
            // [5,3] gives 0.
            stackTop -= 2;
            result = stack[stackTop] < stack[stackTop + 1] ? 1 : 0;
            break;
        case 35: {
            // Replaces the top reference, which must be an int array, with its length in the int
            // slot, and clears the reference. A null or non-array reference throws at the cast or
            // the length read.
            final Object refVal = objectStack[stackTop - 1];
            objectStack[stackTop - 1] = null;
            stack[stackTop - 1] = ((int[]) refVal).length;
            break;
        }
        case 36:
            stack[stackTop++] = stack[8];
            break;
        case 37: {
            // Pushes the first constructor value and then lowers the top again, so stack[stackTop]
            // holds the index while the array reference sits one slot down. For example, with an
            // array at slot 0 and top 1, slot 0 receives the element at position stack[7].
            stack[stackTop++] = stack[7];
            stackTop--;
            final Object refVal = objectStack[stackTop - 1];
            objectStack[stackTop - 1] = null;
            stack[stackTop - 1] = ((int[]) refVal)[stack[stackTop]];
            break;
        }
        case 38:
            stack[stackTop - 2] *= stack[--stackTop];
            break;
        case 39:
            stack[stackTop - 2] ^= stack[--stackTop];
            break;
        case 40:
            stack[stackTop++] = 2;
            break;
        case 41:
            stack[stackTop++] = 2;
            stack[stackTop++] = 2;
            break;
        case 42:
            stack[stackTop++] = 65;
            // Net effect is a push of -65.
            stack[stackTop - 1] = -stack[stackTop - 1];
            break;
        case 43:
            // dup2: [a,b] becomes [a,b,a,b]; two entries are needed.
            stack[stackTop + 1] = stack[stackTop - 1];
            stack[stackTop] = stack[stackTop - 2];
            stackTop += 2;
            break;
        case 44: {
            // Negates the top, XORs it into the entry below, then runs dup_x2: [w,a,b,c] becomes
            // [b^-c, w, a, b^-c].
            stack[stackTop - 1] = -stack[stackTop - 1];
            stack[stackTop - 2] ^= stack[--stackTop];
            final int temp = stack[stackTop - 1];
            stack[stackTop] = temp;
            stack[stackTop - 1] = stack[stackTop - 2];
            stack[stackTop - 2] = stack[stackTop - 3];
            stack[stackTop - 3] = temp;
            stackTop++;
            break;
        }
        case 45:
            // Drops the top slot, then computes a & -b. For a = b = 12 this gives 4, the lowest
            // set bit.
            objectStack[--stackTop] = null;
            stack[stackTop - 1] = -stack[stackTop - 1];
            stack[stackTop - 2] &= stack[--stackTop];
            break;
        case 46:
            stack[stackTop++] = 1;
            stack[stackTop - 2] <<= stack[--stackTop];
            break;
        case 47:
            // [a,b] becomes [a+b, a+b, 128].
            stack[stackTop - 2] += stack[--stackTop];
            stack[stackTop] = stack[stackTop - 1];
            stackTop++;
            stack[stackTop++] = 128;
            break;
        case 48:
            stack[stackTop++] = 115;
            break;
        case 49:
            // dup2, then XOR: [a,b] becomes [a,b,a^b].
            stack[stackTop + 1] = stack[stackTop - 1];
            stack[stackTop] = stack[stackTop - 2];
            stackTop += 2;
            stack[stackTop - 2] ^= stack[--stackTop];
            break;
        case 50: {
            // A dup_x2 step, a pop, then dup2: [x,y,z] becomes [z,x,y,x,y].
            final int intDup = stack[stackTop - 1];
            stack[stackTop] = intDup;
            stack[stackTop - 1] = stack[stackTop - 2];
            stack[stackTop - 2] = stack[stackTop - 3];
            stack[stackTop - 3] = intDup;
            stackTop++;
            objectStack[--stackTop] = null;
            stack[stackTop + 1] = stack[stackTop - 1];
            stack[stackTop] = stack[stackTop - 2];
            stackTop += 2;
            break;
        }
        case 51:
            // XOR with -1 inverts the top, so [a,b] becomes [a & ~b].
            stack[stackTop++] = -1;
            stack[stackTop - 2] ^= stack[--stackTop];
            stack[stackTop - 2] &= stack[--stackTop];
            break;
        case 52: {
            final int val = stack[stackTop - 1];
            stack[stackTop - 1] = stack[stackTop - 2];
            stack[stackTop - 2] = val;
            break;
        }
        case 53:
            // XOR with -1 is a bitwise NOT, so 5 becomes -6.
            stack[stackTop++] = -1;
            stack[stackTop - 2] ^= stack[--stackTop];
            break;
        case 54:
            stack[stackTop - 2] &= stack[--stackTop];
            // [a,b,c] becomes [a | (b & c)].
            stack[stackTop - 2] |= stack[--stackTop];
            break;
        case 55:
            // Negating Integer.MIN_VALUE leaves it unchanged, because its positive value does not
            // fit in an int.
            stack[stackTop - 1] = -stack[stackTop - 1];
            break;
        case 56: {
            // ANDs the top pair, then runs dup_x2 on the result.
            stack[stackTop - 2] &= stack[--stackTop];
            final int temp = stack[stackTop - 1];
            stack[stackTop] = temp;
            stack[stackTop - 1] = stack[stackTop - 2];
            stack[stackTop - 2] = stack[stackTop - 3];
            stack[stackTop - 3] = temp;
            stackTop++;
            break;
        }
        case 57:
            // Drops the top slot: [a,b,c,_] becomes [a + (b | c)].
            objectStack[--stackTop] = null;
            stack[stackTop - 2] |= stack[--stackTop];
            stack[stackTop - 2] += stack[--stackTop];
            break;
        case 58:
            stack[stackTop] = stack[stackTop - 1];
            stackTop++;
            break;
        case 59:
            stack[stackTop++] = 128;
            // Remainder by 128 keeps the sign of the dividend: 300 gives 44 and -5 stays -5.
            stack[stackTop - 2] %= stack[--stackTop];
            break;
        case 60:
            result = stack[--stackTop] == 0 ? 1 : 0;
            break;
        case 61:
            // [a] becomes [a,17,a|17].
            stack[stackTop++] = 17;
            stack[stackTop + 1] = stack[stackTop - 1];
            stack[stackTop] = stack[stackTop - 2];
            stackTop += 2;
            stack[stackTop - 2] |= stack[--stackTop];
            break;
        case 62:
            stack[stackTop - 2] &= stack[--stackTop];
            stack[stackTop++] = -1;
            break;
        case 63:
            stack[stackTop - 2] |= stack[--stackTop];
            // [a,b,c,d] becomes [a - (b & (c | d))].
            stack[stackTop - 2] &= stack[--stackTop];
            stack[stackTop - 2] -= stack[--stackTop];
            break;
        case 64:
            // [a] becomes [a,115,a|115].
            stack[stackTop++] = 115;
            stack[stackTop + 1] = stack[stackTop - 1];
            stack[stackTop] = stack[stackTop - 2];
            stackTop += 2;
            stack[stackTop - 2] |= stack[--stackTop];
            break;
        case 65:
            // Drops the top slot: [a,b,c,_] becomes [a - (b ^ c)].
            objectStack[--stackTop] = null;
            stack[stackTop - 2] ^= stack[--stackTop];
            stack[stackTop - 2] -= stack[--stackTop];
            break;
        case 66:
            // [a] becomes [a, a % 128].
            stack[stackTop] = stack[stackTop - 1];
            stackTop++;
            stack[stackTop++] = 128;
            stack[stackTop - 2] %= stack[--stackTop];
            break;
        case 67:
            // Moves the top reference into objectRegister and clears the slot, without changing
            // stackTop.
            objectRegister = objectStack[stackTop - 1];
            objectStack[stackTop - 1] = null;
            break;
        case 68: {
            objectStack[stackTop++] = null;
            final Object refVal = objectStack[stackTop - 1];
            objectStack[stackTop - 1] = null;
            stack[stackTop - 1] = ((int[]) refVal).length;
            objectStack[--stackTop] = null;
            break;
        }
        case 69:
            // [a] becomes [a,49,a,49,a,49].
            stack[stackTop++] = 49;
            stack[stackTop + 1] = stack[stackTop - 1];
            stack[stackTop] = stack[stackTop - 2];
            stackTop += 2;
            stack[stackTop + 1] = stack[stackTop - 1];
            stack[stackTop] = stack[stackTop - 2];
            stackTop += 2;
            break;
        case 70:
            stack[stackTop - 2] &= stack[--stackTop];
            stack[stackTop - 2] |= stack[--stackTop];
            stack[stackTop++] = 1;
            break;
        case 71: {
            // Shifts left, then runs a dup_x2 step on the shifted value.
            stack[stackTop - 2] <<= stack[--stackTop];
            final int temp1 = stack[stackTop - 1];
            stack[stackTop] = temp1;
            stack[stackTop - 1] = stack[stackTop - 2];
            stack[stackTop - 2] = stack[stackTop - 3];
            stack[stackTop - 3] = temp1;
            stackTop++;
            break;
        }
        case 72:
            // Drops the top slot, then duplicates the top pair.
            objectStack[--stackTop] = null;
            stack[stackTop + 1] = stack[stackTop - 1];
            stack[stackTop] = stack[stackTop - 2];
            stackTop += 2;
            break;
        case 73: {
            // XORs the top pair, runs dup_x2, then pops the copy: [w,a,b,c] ends as [b^c, w, a].
            stack[stackTop - 2] ^= stack[--stackTop];
            final int temp2 = stack[stackTop - 1];
            stack[stackTop] = temp2;
            stack[stackTop - 1] = stack[stackTop - 2];
            stack[stackTop - 2] = stack[stackTop - 3];
            stack[stackTop - 3] = temp2;
            stackTop++;
            objectStack[--stackTop] = null;
            break;
        }
        case 74:
            // Clears reference slots only; the int entries keep their values. The new top of 1
            // leaves constant as the single live entry.
            for (int i = stackTop - 1; i >= 0; i--)
                objectStack[i] = null; // Clean the stack
            stackTop = 1;
            objectStack[0] = constant;
            break;
        case 75:
            // [a] becomes [a,97,a^97].
            stack[stackTop++] = 97;
            stack[stackTop + 1] = stack[stackTop - 1];
            stack[stackTop] = stack[stackTop - 2];
            stackTop += 2;
            stack[stackTop - 2] ^= stack[--stackTop];
            break;
        case 76:
            // Drops the top slot, ANDs the pair below, then pushes 1.
            objectStack[--stackTop] = null;
            stack[stackTop - 2] &= stack[--stackTop];
            stack[stackTop++] = 1;
            break;
        case 77:
            // [a,b] becomes [a,-b,a,b], because the second negation undoes the first on the copied
            // value.
            stack[stackTop - 1] = -stack[stackTop - 1];
            stack[stackTop + 1] = stack[stackTop - 1];
            stack[stackTop] = stack[stackTop - 2];
            stackTop += 2;
            stack[stackTop - 1] = -stack[stackTop - 1];
            break;
        case 78:
            // [a,b,c] becomes [a - (b ^ c)].
            stack[stackTop - 2] ^= stack[--stackTop];
            stack[stackTop - 2] -= stack[--stackTop];
            break;
        case 79:
            stack[stackTop++] = 117;
            stack[stackTop - 1] = -stack[stackTop - 1];
            break;
        case 80:
            // [a] becomes [a,-a,-1].
            stack[stackTop] = stack[stackTop - 1];
            stack[stackTop] = -stack[stackTop];
            stackTop++;
            stack[stackTop++] = -1;
            break;
        case 81:
            // [a,b,c] becomes [a & (b ^ c)].
            stack[stackTop - 2] ^= stack[--stackTop];
            stack[stackTop - 2] &= stack[--stackTop];
            break;
        case 82: {
            // ORs the top pair, then swaps the result with the entry below it.
            stack[stackTop - 2] |= stack[--stackTop];
            final int store = stack[stackTop - 1];
            stack[stackTop - 1] = stack[stackTop - 2];
            stack[stackTop - 2] = store;
            break;
        }
        case 83:
            objectStack[--stackTop] = null;
            stack[stackTop - 1] = -stack[stackTop - 1];
            break;
        case 84: {
            // dup2, XOR, then dup_x2: [a,b] becomes [a^b, a, b, a^b].
            stack[stackTop + 1] = stack[stackTop - 1];
            stack[stackTop] = stack[stackTop - 2];
            stackTop += 2;
            stack[stackTop - 2] ^= stack[--stackTop];
            final int temp1 = stack[stackTop - 1];
            stack[stackTop] = temp1;
            stack[stackTop - 1] = stack[stackTop - 2];
            stack[stackTop - 2] = stack[stackTop - 3];
            stack[stackTop - 3] = temp1;
            stackTop++;
            break;
        }
        case 85:
            objectStack[--stackTop] = null;
            stack[stackTop - 2] &= stack[--stackTop];
            break;
        case 86:
            stack[stackTop - 2] += stack[--stackTop];
            break;
        case 87:
            // [a] becomes [a,-1,a,-1].
            stack[stackTop++] = 1;
            stack[stackTop - 1] = -stack[stackTop - 1];
            stack[stackTop + 1] = stack[stackTop - 1];
            stack[stackTop] = stack[stackTop - 2];
            stackTop += 2;
            break;
        case 88:
            // [a,b] becomes [a + (b << 1)]: 5 and 3 give 11.
            stack[stackTop++] = 1;
            stack[stackTop - 2] <<= stack[--stackTop];
            stack[stackTop - 2] += stack[--stackTop];
            break;
        case 89:
            stack[stackTop++] = 77;
            stack[stackTop++] = 0;
            stack[stackTop - 2] /= stack[--stackTop];
            break;
        case 90:
            // Takes the top modulo 2, then pops that slot, so [a,b] ends as [a].
            stack[stackTop++] = 2;
            stack[stackTop - 2] %= stack[--stackTop];
            objectStack[--stackTop] = null;
            break;
        case 91:
            // Copies the top into result without popping it.
            result = stack[stackTop - 1];
            break;
        case 92:
            stack[stackTop++] = 15;
            break;
        case 93:
            // [a] becomes [-a, a].
            stack[stackTop - 1] = -stack[stackTop - 1];
            stack[stackTop] = stack[stackTop - 1];
            stack[stackTop] = -stack[stackTop];
            stackTop++;
            break;
        case 94:
            // [a] becomes [a,-1,a,-1].
            stack[stackTop++] = -1;
            stack[stackTop + 1] = stack[stackTop - 1];
            stack[stackTop] = stack[stackTop - 2];
            stackTop += 2;
            break;
        case 95: {
            // [a,b,c] becomes [a,b&c], is swapped to [b&c,a], then popped, leaving [b&c].
            stack[stackTop - 2] &= stack[--stackTop];
            final int restore = stack[stackTop - 1];
            stack[stackTop - 1] = stack[stackTop - 2];
            stack[stackTop - 2] = restore;
            objectStack[--stackTop] = null;
            break;
        }
        case 96:
            // Subtracts the top from the entry below it, then pushes 1.
            stack[stackTop - 2] -= stack[--stackTop];
            stack[stackTop++] = 1;
            break;
        case 97:
            // [a,b,c] becomes [a, (b | c) << 1].
            stack[stackTop - 2] |= stack[--stackTop];
            stack[stackTop++] = 1;
            stack[stackTop - 2] <<= stack[--stackTop];
            break;
        case 98:
            // Drops the top slot: [a,b,_] becomes [a ^ -b].
            objectStack[--stackTop] = null;
            stack[stackTop - 1] = -stack[stackTop - 1];
            stack[stackTop - 2] ^= stack[--stackTop];
            break;
        case 99:
            // Subtracts, then duplicates the difference.
            stack[stackTop - 2] -= stack[--stackTop];
            stack[stackTop] = stack[stackTop - 1];
            stackTop++;
            break;
        case 100:
            stack[stackTop++] = 64;
            stack[stackTop++] = 0;
            stack[stackTop - 2] /= stack[--stackTop];
            break;
        case 101: {
            // Shifts, runs dup_x2, then pops the copy it pushed.
            stack[stackTop - 2] <<= stack[--stackTop];
            final int temp1 = stack[stackTop - 1];
            stack[stackTop] = temp1;
            stack[stackTop - 1] = stack[stackTop - 2];
            stack[stackTop - 2] = stack[stackTop - 3];
            stack[stackTop - 3] = temp1;
            stackTop++;
            objectStack[--stackTop] = null;
            break;
        }
        case 102:
            stack[stackTop++] = 93;
            break;
        case 103:
            // [a,b] becomes [a,b,a,b,a,b,-1]; seven slots are written, so the stack must start at
            // most two entries deep.
            stack[stackTop + 1] = stack[stackTop - 1];
            stack[stackTop] = stack[stackTop - 2];
            stackTop += 2;
            stack[stackTop + 1] = stack[stackTop - 1];
            stack[stackTop] = stack[stackTop - 2];
            stackTop += 2;
            stack[stackTop++] = -1;
            break;
        case 104: {
            // A dup_x2 step, a pop, then a swap: [x,y,z] ends as [z,y,x].
            final int valu = stack[stackTop - 1];
            stack[stackTop] = valu;
            stack[stackTop - 1] = stack[stackTop - 2];
            stack[stackTop - 2] = stack[stackTop - 3];
            stack[stackTop - 3] = valu;
            stackTop++;
            objectStack[--stackTop] = null;
            final int val2 = stack[stackTop - 1];
            stack[stackTop - 1] = stack[stackTop - 2];
            stack[stackTop - 2] = val2;
            break;
        }
        case 105:
            // [a,b,c,d] becomes [a,b,c^d], the pop discards c^d, and the AND leaves [a & b].
            stack[stackTop - 2] ^= stack[--stackTop];
            objectStack[--stackTop] = null;
            stack[stackTop - 2] &= stack[--stackTop];
            break;
        case 106: {
            // A dup_x2 step, a pop, then an XOR: [x,y,z] ends as [z, x ^ y].
            final int valu1 = stack[stackTop - 1];
            stack[stackTop] = valu1;
            stack[stackTop - 1] = stack[stackTop - 2];
            stack[stackTop - 2] = stack[stackTop - 3];
            stack[stackTop - 3] = valu1;
            stackTop++;
            objectStack[--stackTop] = null;
            stack[stackTop - 2] ^= stack[--stackTop];
            break;
        }
        case 107:
            // Subtracts, duplicates the difference, then pushes 128.
            stack[stackTop - 2] -= stack[--stackTop];
            stack[stackTop] = stack[stackTop - 1];
            stackTop++;
            stack[stackTop++] = 128;
            break;
        default:
            // Unknown numbers leave all state untouched, and the caller receives the number back.
            return instructionNumber;
        }
        return 0;
    }

    /**
     * Puts the two arguments at indices 7 and 8, which instructions 3, 36 and 37 read back, and
     * sets base to -1.
     */
    public StackMachine(final int operand0, final int operand1) {
        stack[7] = operand0;
        stack[8] = operand1;
        stackTop = 0;
        base = -1;
    }

    /**
     * Only index 7 is set, so instruction 36 reads index 8 as 0.
     */
    public StackMachine(final int operand0) {
        stack[7] = operand0;
        stackTop = 0;
        base = -1;
    }

    /**
     * Indices 7 and 8 start at 0, so instructions 3, 36 and 37 see zero until pushes overwrite
     * those slots.
     */
    public StackMachine() {
        stackTop = 0;
        base = -1;
    }
}
