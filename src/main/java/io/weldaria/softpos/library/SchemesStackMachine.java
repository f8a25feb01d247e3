/*
 * Interprets single integer opcodes against five-slot typed stacks that share one top index, so a
 * push of any type moves the top for all of them. Callers set the public operand and initial
 * fields, call execute once per opcode, and read result and flag afterwards. The constructor
 * stores its two arguments in object slots 3 and 4, which opcodes 1, 5 and 39 copy back to the
 * top. Opcode 3 must run before 4 or 13, because those read at a cursor that starts at -1.
 */
package io.weldaria.softpos.library;

/** Small stack-based interpreter; each call to {@link #execute(int)} runs one opcode. */
public class SchemesStackMachine {
    /**
     * All five arrays are indexed by the same stackTop, so a sixth push of any type throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[5];
    private final long[] longStack = new long[5];
    private final float[] floatStack = new float[5];
    private final double[] doubleStack = new double[5];
    private final Object[] objectStack = new Object[5];
    private int stackTop;
    /**
     * Read cursor for opcodes 4 and 13; only the constructor and opcode 3 assign it.
     */
    private int pc;
    public Object result;
    /**
     * Number of slots opcode 3 drops, and the value opcode 6 pushes.
     */
    public int operand;
    /**
     * Pushed by opcodes 2 and 26; the constructor does not set it, so it stays null until
     * assigned.
     */
    public Object initial;
    public long spareLong1;
    public long spareLong2;
    public float spareFloat1;
    public float spareFloat2;
    public double spareDouble1;
    public double spareDouble2;
    /**
     * Written by opcodes 13, 15, 23 and 30; 30 maps nonzero to 1, while 15 maps nonzero to 0.
     */
    public int flag;
    
    /** Runs one opcode; returns 0 when it was handled, otherwise the opcode itself. */
    public int execute(int opcode) {
        switch (opcode) {
        case 2:
            objectStack[stackTop++] = initial;
            return 0;
        case 4:
            // Reads the object at the cursor, advances the cursor and clears the slot it read, so
            // the stack drops its reference to that object.
            result = objectStack[pc++];
            objectStack[pc - 1] = null;
            return 0;
        case 7:
            objectStack[--stackTop] = null;
            return 0;
        case 8:
            intStack[stackTop++] = 2;
            intStack[stackTop++] = 2;
            return 0;
        case 11:
            intStack[stackTop++] = 43;
            return 0;
        case 13:
            // Reads without popping; e.g. with pc at 1 this takes intStack[1] and moves pc to 2.
            flag = intStack[pc++];
            return 0;
        case 18:
            // duplicate the top value
            intStack[stackTop] = intStack[stackTop - 1];
            stackTop += 1;
            return 0;
        case 19:
            // 128 goes into the free slot as a scratch divisor without a push, so the top is
            // replaced in place; Java's % keeps the dividend's sign, e.g. 300 gives 44 and -130
            // gives -2.
            intStack[stackTop] = 128;
            intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
            return 0;
        case 20:
            // Takes the top object but leaves stackTop where it is; only the slot is cleared.
            result = objectStack[stackTop - 1];
            objectStack[stackTop - 1] = null;
            return 0;
        case 21:
            intStack[stackTop++] = 84;
            intStack[stackTop++] = 0;
            return 0;
        case 22:
            // Pops the divisor and divides the value beneath it, truncating toward zero (7 / -2
            // gives -3); a zero divisor throws ArithmeticException.
            stackTop -= 1;
            intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
            return 0;
        case 23:
            flag = intStack[--stackTop];
            return 0;
        case 24:
            intStack[stackTop++] = 1;
            return 0;
        case 26:
            // Clears every object slot below the top, including slots 3 and 4 when the stack
            // reached them, then restarts the stack holding only the initial field.
            int slot = stackTop - 1;
            while (slot >= 0)
                objectStack[slot--] = null;
            stackTop = 0;
            objectStack[stackTop++] = initial;
            return 0;
        case 28:
            intStack[stackTop++] = 27;
            return 0;
        case 30:
            flag = intStack[--stackTop] == 0 ? 0 : 1;
            return 0;
        case 31:
            intStack[stackTop++] = 49;
            return 0;
        case 33:
            intStack[stackTop] = 2;
            intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
            return 0;
        case 34:
            objectStack[stackTop++] = null;
            return 0;
        case 35:
            intStack[stackTop++] = 7;
            return 0;
        case 36:
            intStack[stackTop++] = 50;
            return 0;
        case 1:
            // A later push that lands on index 3 or 4 overwrites the values the constructor stored
            // there.
            objectStack[stackTop++] = objectStack[4];
            return 0;
        case 3:
            // Drops operand slots and points the cursor at the lowest dropped one, so opcodes 4
            // and 13 then read the dropped values in push order; e.g. stackTop 3 with operand 2
            // leaves stackTop 1 and pc 1.
            stackTop -= operand;
            pc = stackTop;
            return 0;
        case 5:
            objectStack[stackTop++] = objectStack[3];
            return 0;
        case 6:
            intStack[stackTop++] = operand;
            return 0;
        case 9:
            stackTop -= 1;
            intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
            return 0;
        case 10:
            // Changes nothing and still reports success through the final return 0.
            break;
        case 12:
            // add the top two values, duplicate the sum, then push 128
            stackTop -= 1;
            intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
            intStack[stackTop] = intStack[stackTop - 1];
            stackTop += 1;
            // With [5, 3] on entry the stack ends as [8, 8, 128].
            intStack[stackTop++] = 128;
            return 0;
        case 14:
            intStack[stackTop++] = 2;
            return 0;
        case 15:
            flag = intStack[--stackTop] != 0 ? 0 : 1;
            return 0;
        case 16:
            intStack[stackTop++] = 45;
            return 0;
        case 17:
            stackTop -= 1;
            intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
            return 0;
        case 25:
            intStack[stackTop++] = 0;
            return 0;
        case 27:
            // pushes 2 % 2; the second 2 is left just above the top
            intStack[stackTop] = 2;
            intStack[stackTop + 1] = 2;
            intStack[stackTop] %= intStack[stackTop + 1];
            stackTop += 1;
            return 0;
        case 29:
            // Duplicates the top and pushes 128, e.g. [7] becomes [7, 7, 128].
            intStack[stackTop] = intStack[stackTop - 1];
            stackTop += 1;
            intStack[stackTop++] = 128;
            return 0;
        case 32:
            intStack[stackTop++] = 128;
            return 0;
        case 37:
            intStack[stackTop++] = 75;
            return 0;
        case 38:
            // add the top two values and duplicate the sum
            stackTop -= 1;
            intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
            intStack[stackTop] = intStack[stackTop - 1];
            stackTop += 1;
            return 0;
        case 39:
            // Slot 3 is pushed first, so slot 4's value ends on top.
            objectStack[stackTop++] = objectStack[3];
            objectStack[stackTop++] = objectStack[4];
            return 0;
        case 40:
            intStack[stackTop++] = 1;
            return 0;
        case 41:
            // division by zero: always throws ArithmeticException
            intStack[stackTop] = 0;
            intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
            stackTop -= 1;
            objectStack[stackTop] = null;
            return 0;
        case 42:
            // Replaces the top int with its remainder by 2, then lowers stackTop past it and
            // clears the object at that index.
            intStack[stackTop] = 2;
            intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
            stackTop -= 1;
            objectStack[stackTop] = null;
            return 0;
        default:
            // Unknown opcodes come back unchanged so the caller can tell they were not run; no
            // state changes.
            return opcode;
        }
        return 0;
    }

    public SchemesStackMachine(Object initial_, Object result_) {
        objectStack[3] = initial_;
        objectStack[4] = result_;
        stackTop = 0;
        pc = -1;
    }
}
