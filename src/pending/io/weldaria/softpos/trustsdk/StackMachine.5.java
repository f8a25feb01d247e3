/*
 * Interprets one integer opcode per call against fixed nine-slot stacks. A single stackPointer
 * indexes both the int stack and the object stack, so each index holds an int cell and an object
 * cell side by side, and writing one does not clear the other. Object slots 5 to 8 serve as
 * registers: the constructors seed slot 5 (and 6), and opcodes copy the top object into slots 6, 7
 * or 8 or push them back. Callers feed inputObject and operand in and read flag and accumulator
 * out. Opcode 4 must run before 5 or 6, because the frame pointer starts at -1 and those opcodes
 * index with it.
 */
package io.weldaria.softpos.trustsdk;

/**
 * Small stack interpreter working on parallel int and object stacks.
 * Slots 5 to 8 of the object stack double as registers.
 */
public class StackMachine {
    /**
     * Every array has nine cells, so a push with stackPointer already at 9, or a pop at 0, throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int[]      INT_STACK;
    private final long[]     LONG_STACK;
    private final float[]    FLOAT_STACK;
    private final double[]   DOUBLE_STACK;
    /**
     * Indices 0 to 4 are plain stack; once stackPointer reaches 5, pushes overwrite register
     * slots, and opcode 54's clearing loop nulls them too.
     */
    private final Object[]   OBJECT_STACK;

    private int              stackPointer;
    /**
     * Stays -1 until opcode 4 sets it, so opcodes 5 and 6 read index -1 and throw if run first.
     */
    private int              framePointer;

    /**
     * Written by opcodes 6 and 17 with an object taken off the stack; execute itself never reads
     * it.
     */
    public  Object           accumulator;
    /**
     * Pushed by opcode 1 and placed at slot 0 by opcode 54; left unset it is null, and that null
     * is what they push.
     */
    public  Object           inputObject;
    /**
     * Opcode 4 drops this many slots and opcode 21 pushes it as an int.
     */
    public  int              operand;
    /**
     * Opcodes 10, 24, 41, 47 and 55 store 1 for a true test and 0 otherwise, while 5, 30 and 44
     * copy a raw int that may be any value.
     */
    public  int              flag;

    public  long             scratchLong;
    public  long             auxLong;
    public  float            scratchFloat;
    public  float            auxFloat;
    public  double           scratchDouble;
    public  double           auxDouble;

    /**
     * Seeds register slot 5 with obj0; slots 6 to 8 stay null until an opcode fills them.
     */
    public StackMachine(Object obj0)
    {
        INT_STACK    = new int[9];
        LONG_STACK   = new long[9];
        FLOAT_STACK  = new float[9];
        DOUBLE_STACK = new double[9];
        OBJECT_STACK = new Object[9];

        OBJECT_STACK[5] = obj0;
        stackPointer    = 0;
        framePointer    = -1;
    };

    /**
     * Same setup as the one-argument constructor, but it also seeds register slot 6 with obj1.
     */
    public StackMachine(Object obj0, Object obj1)
    {
        INT_STACK    = new int[9];
        LONG_STACK   = new long[9];
        FLOAT_STACK  = new float[9];
        DOUBLE_STACK = new double[9];
        OBJECT_STACK = new Object[9];

        OBJECT_STACK[5] = obj0;
        OBJECT_STACK[6] = obj1;
        stackPointer    = 0;
        framePointer    = -1;
    };

    /**
     * Runs one opcode. Returns 0 when the opcode was handled,
     * otherwise the opcode itself.
     */
    public int execute(int instructionP)
    {
        // Every case from 1 to 65 returns 0, including 36, which changes nothing, and 37, which
        // reaches the final return; opcode 0 also yields 0 through default, so a 0 result alone
        // does not prove an opcode ran.
        switch(instructionP)
        {
            case 1:
                OBJECT_STACK[stackPointer++] = inputObject;
                return 0;
            // Net effect: register 6 receives the top object and the top is duplicated; with [a]
            // and sp 1 this gives reg6 = a, [a, a], sp 2.
            case 2:
            {
                int sp = stackPointer;
                stackPointer = sp + 1;
                OBJECT_STACK[sp] = OBJECT_STACK[sp - 1];
                stackPointer = sp;
                Object value = OBJECT_STACK[sp];
                OBJECT_STACK[sp] = null;
                OBJECT_STACK[6] = value;
                stackPointer = sp + 1;
                OBJECT_STACK[sp] = OBJECT_STACK[sp - 1];
                return 0;
            }
            // Moves the top object into register 7 and leaves int 1 in the same slot, so sp is
            // unchanged but that slot now carries a null object.
            case 3:
            {
                int sp = stackPointer;
                int top = sp - 1;
                stackPointer = top;
                Object value = OBJECT_STACK[top];
                OBJECT_STACK[top] = null;
                OBJECT_STACK[7] = value;
                stackPointer = sp;
                INT_STACK[top] = 1;
                return 0;
            }
            // Drops operand slots, then makes the new top the frame base that opcodes 5 and 6 walk
            // upward from; with sp 4 and operand 3, both pointers become 1.
            case 4:
                framePointer = stackPointer -= operand;
                return 0;
            case 5:
                flag = INT_STACK[framePointer++];
                return 0;
            // Takes the object at the frame pointer, nulls its slot and advances the pointer, so
            // repeated calls read successive frame entries.
            case 6:
            {
                int fp = framePointer;
                framePointer = fp + 1;
                Object value = OBJECT_STACK[fp];
                OBJECT_STACK[fp] = null;
                accumulator = value;
                return 0;
            }
            // Pushes register 5, which holds the first constructor argument unless a push at index
            // 5 has overwritten it.
            case 7:
                OBJECT_STACK[stackPointer++] = OBJECT_STACK[5];
                return 0;
            // Replaces the top object with register 7, then pushes int 1 one slot higher, so sp
            // grows by one.
            case 8:
            {
                int sp = stackPointer;
                int top = sp - 1;
                stackPointer = top;
                OBJECT_STACK[top] = null;
                stackPointer = sp;
                OBJECT_STACK[top] = OBJECT_STACK[7];
                stackPointer = sp + 1;
                INT_STACK[sp] = 1;
                return 0;
            }
            // Replaces the top object with register 5 without moving sp.
            case 9:
            {
                int sp = stackPointer;
                int top = sp - 1;
                stackPointer = top;
                OBJECT_STACK[top] = null;
                stackPointer = sp;
                OBJECT_STACK[top] = OBJECT_STACK[5];
                return 0;
            }
            // Pops an object and sets flag to 1 when it was non-null.
            case 10:
            {
                int top = stackPointer - 1;
                stackPointer = top;
                Object value = OBJECT_STACK[top];
                OBJECT_STACK[top] = null;
                flag = value == null ? 0 : 1;
                return 0;
            }
            case 11:
            {
                int sp = stackPointer;
                stackPointer = sp + 1;
                OBJECT_STACK[sp] = OBJECT_STACK[sp - 1];
                return 0;
            }
            // Pops the top object into register 8; opcode 14 pushes it back.
            case 12:
            {
                int top = stackPointer - 1;
                stackPointer = top;
                Object value = OBJECT_STACK[top];
                OBJECT_STACK[top] = null;
                OBJECT_STACK[8] = value;
                return 0;
            }
            // Pushes two slots: register 7 as an object at sp, then int 1 at sp + 1.
            case 13:
            {
                int sp = stackPointer;
                int next = stackPointer = sp + 1;
                OBJECT_STACK[sp] = OBJECT_STACK[7];
                stackPointer = sp + 2;
                INT_STACK[next] = 1;
                return 0;
            }
            case 14:
                OBJECT_STACK[stackPointer++] = OBJECT_STACK[8];
                return 0;
            case 15:
            {
                int top = --stackPointer;
                OBJECT_STACK[top] = null;
                return 0;
            }
            // Pushes register 6, set by the two-argument constructor or by opcodes 2 and 56.
            case 16:
                OBJECT_STACK[stackPointer++] = OBJECT_STACK[6];
                return 0;
            // Unlike opcode 6, this reads the top without popping, so sp still counts the slot it
            // just nulled.
            case 17:
            {
                int sp = stackPointer;
                Object value = OBJECT_STACK[sp - 1];
                OBJECT_STACK[sp - 1] = null;
                accumulator = value;
                return 0;
            }
            // Pushes int 2 twice; sp grows by two.
            case 18:
            {
                int sp = stackPointer;
                int next = stackPointer = sp + 1;
                INT_STACK[sp] = 2;
                stackPointer = sp + 2;
                INT_STACK[next] = 2;
                return 0;
            }
            // Pops the divisor and leaves the remainder below it; [7, 3] becomes [1], and a zero
            // divisor throws ArithmeticException.
            case 19:
            {
                int sp = stackPointer;
                int top = stackPointer = sp - 1;
                INT_STACK[sp - 2] = INT_STACK[sp - 2] % INT_STACK[top];
                return 0;
            }
            // Computes the same remainder as opcode 19 but then pops it too, so sp drops by two
            // and the result stays only in the cell above the top.
            case 20:
            {
                int sp = stackPointer;
                int top = stackPointer = sp - 1;
                INT_STACK[sp - 2] = INT_STACK[sp - 2] % INT_STACK[top];
                int below = stackPointer = sp - 2;
                OBJECT_STACK[below] = null;
                return 0;
            }
            case 21:
                INT_STACK[stackPointer++] = operand;
                return 0;
            // Adds 21 to the top int, using the cell above the top as scratch; 5 becomes 26.
            case 22:
            {
                int sp = stackPointer;
                stackPointer = sp + 1;
                INT_STACK[sp] = 21;
                stackPointer = sp;
                INT_STACK[sp - 1] = INT_STACK[sp - 1] + INT_STACK[sp];
                return 0;
            }
            // Duplicates the top int and pushes 128 above it; [9] becomes [9, 9, 128].
            case 23:
            {
                int sp = stackPointer;
                int next = stackPointer = sp + 1;
                INT_STACK[sp] = INT_STACK[sp - 1];
                stackPointer = sp + 2;
                INT_STACK[next] = 128;
                return 0;
            }
            // Pops an int and sets flag to 1 when it was non-zero.
            case 24:
            {
                int top = --stackPointer;
                flag = INT_STACK[top] == 0 ? 0 : 1;
                return 0;
            }
            // Java's remainder keeps the dividend's sign, so a top of -3 becomes -1 and 7 becomes
            // 1.
            case 25:
            {
                int sp = stackPointer;
                stackPointer = sp + 1;
                INT_STACK[sp] = 2;
                stackPointer = sp;
                INT_STACK[sp - 1] = INT_STACK[sp - 1] % INT_STACK[sp];
                return 0;
            }
            // Adds 89 to the top, then duplicates it; [10] becomes [99, 99].
            case 26:
            {
                int sp = stackPointer;
                stackPointer = sp + 1;
                INT_STACK[sp] = 89;
                stackPointer = sp;
                INT_STACK[sp - 1] = INT_STACK[sp - 1] + INT_STACK[sp];
                stackPointer = sp + 1;
                INT_STACK[sp] = INT_STACK[sp - 1];
                return 0;
            }
            // Reduces the top modulo 128 with the dividend's sign; 300 becomes 44 and -1 stays -1.
            case 27:
            {
                int sp = stackPointer;
                stackPointer = sp + 1;
                INT_STACK[sp] = 128;
                stackPointer = sp;
                INT_STACK[sp - 1] = INT_STACK[sp - 1] % INT_STACK[sp];
                return 0;
            }
            case 28:
                INT_STACK[stackPointer++] = 2;
                return 0;
            // Adds 4 to the top and then pops it, nulling that index's object slot, so the sum is
            // left only above the new top.
            case 29:
            {
                int sp = stackPointer;
                stackPointer = sp + 1;
                INT_STACK[sp] = 4;
                stackPointer = sp;
                INT_STACK[sp - 1] = INT_STACK[sp - 1] + INT_STACK[sp];
                int top = stackPointer = sp - 1;
                OBJECT_STACK[top] = null;
                return 0;
            }
            // Pops an int and stores it unchanged in flag.
            case 30:
                flag = INT_STACK[--stackPointer];
                return 0;
            case 31:
                INT_STACK[stackPointer++] = 6;
                return 0;
            case 32:
                INT_STACK[stackPointer++] = 87;
                return 0;
            case 33:
                INT_STACK[stackPointer++] = 0;
                return 0;
            case 34:
                INT_STACK[stackPointer++] = 1;
                return 0;
            case 35:
                INT_STACK[stackPointer++] = 41;
                return 0;
            // Handled as a no-op: nothing changes and the final return yields 0.
            case 36:
                break;
            // Adds 69 to the top and duplicates it; [1] becomes [70, 70].
            case 37:
            {
                int sp = stackPointer;
                stackPointer = sp + 1;
                INT_STACK[sp] = 69;
                stackPointer = sp;
                INT_STACK[sp - 1] = INT_STACK[sp - 1] + INT_STACK[sp];
                stackPointer = sp + 1;
                INT_STACK[sp] = INT_STACK[sp - 1];
                break;
            }
            // Multiplies the top int by 31, then pushes register 5 as an object one slot higher;
            // an int of 2 becomes 62.
            case 38:
            {
                int sp = stackPointer;
                stackPointer = sp + 1;
                INT_STACK[sp] = 31;
                stackPointer = sp;
                INT_STACK[sp - 1] = INT_STACK[sp - 1] * INT_STACK[sp];
                stackPointer = sp + 1;
                OBJECT_STACK[sp] = OBJECT_STACK[5];
                return 0;
            }
            // Adds the two top ints into the lower slot, then reuses the upper slot for 31; [3, 4]
            // becomes [7, 31] with sp unchanged.
            case 39:
            {
                int sp = stackPointer;
                int top = sp - 1;
                stackPointer = top;
                INT_STACK[sp - 2] = INT_STACK[sp - 2] + INT_STACK[top];
                stackPointer = sp;
                INT_STACK[top] = 31;
                return 0;
            }
            // Multiplies the two top ints into the lower slot and stores register 5 in the upper
            // slot's object cell; sp is unchanged.
            case 40:
            {
                int sp = stackPointer;
                int top = sp - 1;
                stackPointer = top;
                INT_STACK[sp - 2] = INT_STACK[sp - 2] * INT_STACK[top];
                stackPointer = sp;
                OBJECT_STACK[top] = OBJECT_STACK[5];
                return 0;
            }
            // Pops an object and sets flag to 1 when it was null, the inverse of opcode 10.
            case 41:
            {
                int top = stackPointer - 1;
                stackPointer = top;
                Object value = OBJECT_STACK[top];
                OBJECT_STACK[top] = null;
                flag = value != null ? 0 : 1;
                return 0;
            }
            // Pops the top int and adds it into the one below; [3, 4] becomes [7].
            case 42:
            {
                int sp = stackPointer;
                int top = stackPointer = sp - 1;
                INT_STACK[sp - 2] = INT_STACK[sp - 2] + INT_STACK[top];
                return 0;
            }
            // Reduces the top modulo 2, then pops it and nulls that index's object cell.
            case 43:
            {
                int sp = stackPointer;
                stackPointer = sp + 1;
                INT_STACK[sp] = 2;
                stackPointer = sp;
                INT_STACK[sp - 1] = INT_STACK[sp - 1] % INT_STACK[sp];
                int top = stackPointer = sp - 1;
                OBJECT_STACK[top] = null;
                return 0;
            }
            // Copies the top int into flag without popping it.
            case 44:
                flag = INT_STACK[stackPointer - 1];
                return 0;
            // Writes 2 and 2, then leaves 2 % 2 at the old sp, so one slot holding 0 is pushed.
            case 45:
            {
                int sp = stackPointer;
                int next = stackPointer = sp + 1;
                INT_STACK[sp] = 2;
                stackPointer = sp + 2;
                INT_STACK[next] = 2;
                int divisorIndex = stackPointer = sp + 1;
                INT_STACK[sp] %= INT_STACK[divisorIndex];
                return 0;
            }
            // Adds 113 to the top and duplicates it; [0] becomes [113, 113].
            case 46:
            {
                int sp = stackPointer;
                stackPointer = sp + 1;
                INT_STACK[sp] = 113;
                stackPointer = sp;
                INT_STACK[sp - 1] = INT_STACK[sp - 1] + INT_STACK[sp];
                stackPointer = sp + 1;
                INT_STACK[sp] = INT_STACK[sp - 1];
                return 0;
            }
            // Pops an int and sets flag to 1 when it was zero, the inverse of opcode 24.
            case 47:
            {
                int top = --stackPointer;
                flag = INT_STACK[top] != 0 ? 0 : 1;
                return 0;
            }
            case 48:
                INT_STACK[stackPointer++] = 48;
                return 0;
            case 49:
            {
                int sp = stackPointer;
                stackPointer = sp + 1;
                INT_STACK[sp] = 0;
                stackPointer = sp;
                INT_STACK[sp - 1] = INT_STACK[sp - 1] / INT_STACK[sp];
                return 0;
            }
            case 50:
                INT_STACK[stackPointer++] = 89;
                return 0;
            // Writes 2 and 3, then leaves 2 - 3 at the old sp, so one slot holding -1 is pushed.
            case 51:
            {
                int sp = stackPointer;
                int next = stackPointer = sp + 1;
                INT_STACK[sp] = 2;
                stackPointer = sp + 2;
                INT_STACK[next] = 3;
                int subtrahendIndex = stackPointer = sp + 1;
                INT_STACK[sp] -= INT_STACK[subtrahendIndex];
                return 0;
            }
            case 52:
                INT_STACK[stackPointer++] = 80;
                return 0;
            case 53:
                INT_STACK[stackPointer++] = 18;
                return 0;
            case 54:
            {
                // clear the object stack and restart it with the input object
                for (int index = stackPointer - 1; index >= 0; index--)
                {
                    OBJECT_STACK[index] = null;
                }
                // Only object cells are cleared; int cells keep their old values, and sp 1 points
                // just past the input object now at slot 0.
                stackPointer = 1;
                OBJECT_STACK[0] = inputObject;
                return 0;
            }
            // Pops two objects and sets flag to 1 only when both slots hold the same reference;
            // equals is not consulted, and two nulls count as the same.
            case 55:
            {
                int sp = stackPointer;
                int below = sp - 2;
                stackPointer = below;
                Object first = OBJECT_STACK[below];
                OBJECT_STACK[below] = null;
                Object second = OBJECT_STACK[sp - 1];
                OBJECT_STACK[sp - 1] = null;
                flag = first != second ? 0 : 1;
                return 0;
            }
            // Pops the top object into register 6, like opcode 12 does for register 8.
            case 56:
            {
                int top = stackPointer - 1;
                stackPointer = top;
                Object value = OBJECT_STACK[top];
                OBJECT_STACK[top] = null;
                OBJECT_STACK[6] = value;
                return 0;
            }
            // Adds 39 to the top int; 1 becomes 40.
            case 57:
            {
                int sp = stackPointer;
                stackPointer = sp + 1;
                INT_STACK[sp] = 39;
                stackPointer = sp;
                INT_STACK[sp - 1] = INT_STACK[sp - 1] + INT_STACK[sp];
                return 0;
            }
            // Duplicates the top int; [5] becomes [5, 5].
            case 58:
            {
                int sp = stackPointer;
                stackPointer = sp + 1;
                INT_STACK[sp] = INT_STACK[sp - 1];
                return 0;
            }
            // Adds 103 to the top and duplicates it; [1] becomes [104, 104].
            case 59:
            {
                int sp = stackPointer;
                stackPointer = sp + 1;
                INT_STACK[sp] = 103;
                stackPointer = sp;
                INT_STACK[sp - 1] = INT_STACK[sp - 1] + INT_STACK[sp];
                stackPointer = sp + 1;
                INT_STACK[sp] = INT_STACK[sp - 1];
                return 0;
            }
            case 60:
                INT_STACK[stackPointer++] = 128;
                return 0;
            // Adds 93 to the top and duplicates it; [7] becomes [100, 100].
            case 61:
            {
                int sp = stackPointer;
                stackPointer = sp + 1;
                INT_STACK[sp] = 93;
                stackPointer = sp;
                INT_STACK[sp - 1] = INT_STACK[sp - 1] + INT_STACK[sp];
                stackPointer = sp + 1;
                INT_STACK[sp] = INT_STACK[sp - 1];
                return 0;
            }
            case 62:
                INT_STACK[stackPointer++] = 3;
                return 0;
            case 63:
                INT_STACK[stackPointer++] = 55;
                return 0;
            case 64:
                INT_STACK[stackPointer++] = 54;
                return 0;
            case 65:
                INT_STACK[stackPointer++] = 51;
                return 0;
            // Any value not listed, including 0 and negatives, changes no state and comes back
            // unchanged.
            default:
                return instructionP;
        }
        return 0;
    }
}
