/*
 * Holds the whole state of a small stack interpreter, and execute runs one numbered instruction
 * per call against that state. The int, long, float, double and Object arrays each have 13 slots
 * and are all indexed by the single stackTop, so a push on one typed stack moves the pointer for
 * all of them and leaves the other stacks' slots at that index as they were. Callers set argCount
 * and input before the opcodes that read them. They read result and flag after the opcodes that
 * write them, and a handled command returns 0.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers;

/**
 * State of a small stack machine: typed operand stacks that share one stack pointer,
 * object slots 7 to 12 used as registers, and a few scalar registers.
 */
public class CardOption {
    /**
     * Operand stack for int values. Binary opcodes read the right operand at stackTop-1 and leave
     * the result at stackTop-2. Java int overflow wraps silently, so 2147483647 plus 1 gives
     * -2147483648.
     */
    private final int[] intStack;
    private final long[] longStack;
    private final float[] floatStack;
    private final double[] doubleStack;
    /**
     * Slots 0 to 6 are free for the object operand stack. A push while stackTop is 7 or higher
     * writes into the register slots and overwrites arg0 or a later register, so keeping the
     * object depth below 7 keeps the registers intact.
     */
    private final Object[] objectStack;
    /**
     * Index of the next free slot, shared by every typed stack. Popping below zero makes the next
     * access throw ArrayIndexOutOfBoundsException.
     */
    private int stackTop;
    /**
     * Read cursor over popped arguments, not an instruction pointer. It stays -1 until opcode 3
     * sets it, so opcode 4 or 18 run before opcode 3 index -1 and throw.
     */
    private int programCounter;

    /**
     * Number of slots opcode 3 drops as arguments, and the value opcode 14 pushes.
     */
    public int argCount;

    /**
     * Object that opcodes 1 and 55 push onto the object stack.
     */
    public Object input;

    /**
     * Output slot, written by opcodes 4 and 9.
     */
    public Object result;

    public double ratio;
    public float scale;
    public long sequence;
    public float offset;
    /**
     * Condition register. Opcodes 7, 19, 27 and 75 store 0 or 1 here, while opcodes 18, 28 and 66
     * copy a raw int into it.
     */
    public int flag;
    public double weight;
    public long counter;

    public CardOption(Object arg0) {
        this.intStack = new int[13];
        this.longStack = new long[13];
        this.floatStack = new float[13];
        this.doubleStack = new double[13];
        this.objectStack = new Object[13];

        // The one-argument form leaves slot 8 null, so opcodes 2, 31 and 44 push null when this
        // constructor was used.
        objectStack[7] = arg0;
        this.stackTop = 0;
        this.programCounter = -1;
    }

    public CardOption(Object arg0, Object arg1) {
        this.intStack = new int[13];
        this.longStack = new long[13];
        this.floatStack = new float[13];
        this.doubleStack = new double[13];
        this.objectStack = new Object[13];

        objectStack[7] = arg0;
        objectStack[8] = arg1;
        this.stackTop = 0;
        this.programCounter = -1;
    }

    /** Runs one instruction; returns 0, or the command itself when it is not known. */
    public int execute(int command) {
        // Each case treats stackTop-1 as the current top. Cases 13 and 14 leave the switch with
        // break and reach the final return 0, so every listed command returns 0.
        switch (command) {
            case 1:
                // Like every push here, this writes at stackTop and then increments it, so the new
                // top sits at stackTop-1.
                objectStack[stackTop++] = input;
                return 0;
            case 2:
                objectStack[stackTop++] = objectStack[8];
                return 0;
            case 3:
                // Drops argCount slots at once and points programCounter at the lowest of them.
                // For example, stackTop 5 and argCount 2 leave stackTop 3 and programCounter 3, so
                // opcode 4 then reads slots 3 and 4 in the order they were pushed.
                stackTop -= argCount;
                programCounter = stackTop;
                return 0;
            case 4:
                // Takes the next argument and clears its slot, so the area above stackTop keeps no
                // reference to it.
                result = objectStack[programCounter];
                objectStack[programCounter] = null;
                programCounter++;
                return 0;
            case 5:
                objectStack[stackTop++] = objectStack[7];
                return 0;
            case 6:
                // Duplicates the top object reference. On an empty stack, stackTop-1 is -1 and
                // this throws.
                objectStack[stackTop] = objectStack[stackTop - 1];
                stackTop++;
                return 0;
            case 7:
                stackTop--;
                // Pops and sets flag to 1 when the popped reference is non-null. Opcode 75 is the
                // same test with the opposite sense.
                flag = objectStack[stackTop] == null ? 0 : 1;
                objectStack[stackTop] = null;
                return 0;
            case 8:
                // The net effect clears the top object slot while stackTop is unchanged, so the
                // value is dropped but the slot stays counted.
                stackTop--;
                objectStack[stackTop] = null;
                objectStack[stackTop] = null;
                stackTop++;
                return 0;
            case 9:
                // Copies the top object into result and clears its slot without popping, so
                // stackTop still counts that slot.
                result = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                return 0;
            case 10:
                intStack[stackTop] = 2;
                intStack[stackTop + 1] = 2;
                stackTop += 2;
                return 0;
            case 11:
                stackTop--;
                // Pops the divisor and replaces the new top with the remainder. A zero divisor
                // throws ArithmeticException, and the remainder takes the dividend's sign, so -7 %
                // 2 gives -1.
                intStack[stackTop - 1] %= intStack[stackTop];
                return 0;
            case 12:
                stackTop--;
                objectStack[stackTop] = null;
                return 0;
            case 13:
                break;
            case 14:
                // Pushes argCount as an int. The break below reaches the common return 0.
                intStack[stackTop] = argCount
                ;
                stackTop++;
                break;
            case 15:
                intStack[stackTop] = 5;
                stackTop++;
                // Pushes 5 and folds it into the value below. The net effect is top += 5 with the
                // depth unchanged, so [10] becomes [15].
                intStack[stackTop - 2] += intStack[stackTop - 1];
                stackTop--;
                return 0;
            case 16:
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 17:
                intStack[stackTop] = 128;
                stackTop++;
                return 0;
            case 18:
                // Copies the int argument at the cursor into flag and advances the cursor. It is
                // the int counterpart of opcode 4.
                flag = intStack[programCounter];
                programCounter++;
                return 0;
            case 19:
                stackTop--;
                // Pops and sets flag to 1 only when the value is zero, the reverse of opcode 27.
                flag = intStack[stackTop] != 0 ? 0 : 1;
                return 0;
            case 20:
                intStack[stackTop] = 2;
                stackTop++;
                intStack[stackTop - 2] %= intStack[stackTop - 1];
                stackTop--;
                return 0;
            case 21:
                intStack[stackTop] = 105;
                stackTop++;
                return 0;
            case 22:
                intStack[stackTop - 2] += intStack[stackTop - 1];
                stackTop--;
                return 0;
            case 23:
                // Keeps the original and leaves its remainder by 128 above it. [300] becomes [300,
                // 44], and [-5] becomes [-5, -5] because the remainder follows the dividend's
                // sign.
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop] = 128;
                stackTop++;
                intStack[stackTop - 2] %= intStack[stackTop - 1];
                stackTop--;
                return 0;
            case 24:
                // Adds 123 to the top and then duplicates the sum, so [10] becomes [133, 133].
                intStack[stackTop] = 123;
                stackTop++;
                intStack[stackTop - 2] += intStack[stackTop - 1];
                stackTop--;
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 25:
                intStack[stackTop] = 128;
                stackTop++;
                intStack[stackTop - 2] %= intStack[stackTop - 1];
                stackTop--;
                return 0;
            case 26:
                intStack[stackTop] = 2;
                stackTop++;
                return 0;
            case 27:
                stackTop--;
                flag = intStack[stackTop] == 0 ? 0 : 1;
                return 0;
            case 28:
                stackTop--;
                flag = intStack[stackTop];
                return 0;
            case 29:
                intStack[stackTop] = 0;
                stackTop++;
                return 0;
            case 30:
                intStack[stackTop] = 1;
                stackTop++;
                return 0;
            case 31:
                // Pushes register 7 and then register 8, so slot 8's value ends on top.
                objectStack[stackTop] = objectStack[7];
                stackTop++;
                objectStack[stackTop] = objectStack[8];
                stackTop++;
                return 0;
            case 32:
                // Pops two objects. The top goes to slot 8, replacing the second constructor
                // argument, and the one beneath it goes to slot 9. Each stack slot is cleared
                // after its move.
                stackTop--;
                objectStack[8] = objectStack[stackTop];
                objectStack[stackTop] = null;
                stackTop--;
                objectStack[9] = objectStack[stackTop];
                objectStack[stackTop] = null;
                return 0;
            case 33:
                // Pops three objects into slots 12, 11 and 10 in that order. The value pushed
                // first therefore lands in slot 10, and opcode 42 pushes it back first.
                stackTop--;
                objectStack[12] = objectStack[stackTop];
                objectStack[stackTop] = null;
                stackTop--;
                objectStack[11] = objectStack[stackTop];
                objectStack[stackTop] = null;
                stackTop--;
                objectStack[10] = objectStack[stackTop];
                objectStack[stackTop] = null;
                return 0;
            case 34:
                objectStack[stackTop++] = objectStack[9];
                return 0;
            case 35:
                intStack[stackTop] = 13;
                stackTop++;
                return 0;
            case 36:
                intStack[stackTop] = 8;
                stackTop++;
                return 0;
            case 37:
                // Arithmetic right shift that copies the sign bit in, so -16 >> 2 gives -4. Java
                // uses only the low five bits of the count, so a count of 33 shifts by 1.
                intStack[stackTop - 2] >>= intStack[stackTop - 1];
                stackTop--;
                return 0;
            case 38:
                // Subtracts the top from the value below and then pushes 8, so [10, 3] becomes [7,
                // 8].
                intStack[stackTop - 2] -= intStack[stackTop - 1];
                stackTop--;
                intStack[stackTop] = 8;
                stackTop++;
                return 0;
            case 39:
                intStack[stackTop] = 0;
                stackTop++;
                intStack[stackTop] = 0;
                stackTop++;
                return 0;
            case 40:
                // Keeps only the low 16 bits as an unsigned value. For example, -1 becomes 65535
                // and 70000 becomes 4464.
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                return 0;
            case 41:
                intStack[stackTop] = 5000;
                stackTop++;
                return 0;
            case 42:
                // Replaces the top object with register 10 and pushes register 11 above it, so the
                // depth grows by one.
                stackTop--;
                objectStack[stackTop] = null;
                objectStack[stackTop] = objectStack[10];
                stackTop++;
                objectStack[stackTop] = objectStack[11];
                stackTop++;
                return 0;
            case 43:
                objectStack[stackTop++] = objectStack[12];
                return 0;
            case 44:
                // Writes 387 to the int slot at index n and register 8 to the object slot at n+1.
                // Each typed stack gets one value, and the other slot at each of those indexes
                // keeps whatever it held.
                intStack[stackTop] = 387;
                stackTop++;
                objectStack[stackTop] = objectStack[8];
                stackTop++;
                return 0;
            case 45:
                intStack[stackTop] = 85;
                stackTop++;
                intStack[stackTop - 2] += intStack[stackTop - 1];
                stackTop--;
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 46:
                objectStack[stackTop] = null;
                stackTop++;
                return 0;
            case 47:
                intStack[stackTop - 1] = ((int[]) objectStack[stackTop - 1]).length;
                objectStack[stackTop - 1] = null;
                stackTop--;
                objectStack[stackTop] = null;
                return 0;
            case 48:
                intStack[stackTop] = 101;
                stackTop++;
                return 0;
            case 49:
                intStack[stackTop] = 71;
                stackTop++;
                intStack[stackTop - 2] += intStack[stackTop - 1];
                stackTop--;
                return 0;
            case 50:
                // Duplicates the top int and pushes 128 above it, so [a] becomes [a, a, 128].
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop] = 128;
                stackTop++;
                return 0;
            case 51:
                intStack[stackTop] = 5;
                stackTop++;
                return 0;
            case 52:
                intStack[stackTop] = 4;
                stackTop++;
                intStack[stackTop - 2] %= intStack[stackTop - 1];
                stackTop--;
                return 0;
            case 53:
                intStack[stackTop] = 92;
                stackTop++;
                return 0;
            case 54:
                intStack[stackTop] = 15;
                stackTop++;
                return 0;
            case 55:
                // Clears every occupied object slot from the top down, resets the depth and pushes
                // input as the only entry. Register slots survive only when stackTop was at most
                // 7.
                for (int i = stackTop - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                stackTop = 0;
                objectStack[stackTop++] = input;
                return 0;
            case 56:
                stackTop--;
                objectStack[stackTop] = null;
                objectStack[stackTop] = objectStack[7];
                stackTop++;
                return 0;
            case 57:
                // Adds the top two ints and duplicates the sum, so [4, 6] becomes [10, 10].
                intStack[stackTop - 2] += intStack[stackTop - 1];
                stackTop--;
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 58:
                intStack[stackTop] = 125;
                stackTop++;
                intStack[stackTop - 2] += intStack[stackTop - 1];
                stackTop--;
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 59:
                objectStack[stackTop] = null;
                stackTop++;
                objectStack[stackTop] = null;
                stackTop++;
                return 0;
            case 60:
                intStack[stackTop] = 3;
                stackTop++;
                return 0;
            case 61:
                intStack[stackTop] = 113;
                stackTop++;
                intStack[stackTop - 2] += intStack[stackTop - 1];
                stackTop--;
                return 0;
            case 62:
                objectStack[stackTop] = null;
                stackTop++;
                intStack[stackTop - 1] = ((int[]) objectStack[stackTop - 1]).length;
                objectStack[stackTop - 1] = null;
                stackTop--;
                objectStack[stackTop] = null;
                return 0;
            case 63:
                objectStack[stackTop] = objectStack[stackTop - 1];
                objectStack[stackTop] = null;
                // The net effect copies the top object into register 9 without popping, and the
                // slot at stackTop ends up null.
                objectStack[9] = objectStack[stackTop - 1];
                return 0;
            case 64:
                stackTop--;
                // Pops the top object into register 9 and clears the vacated slot.
                objectStack[9] = objectStack[stackTop];
                objectStack[stackTop] = null;
                return 0;
            case 65:
                intStack[stackTop] = 73;
                stackTop++;
                return 0;
            case 66:
                // Copies the top int into flag without popping, unlike opcode 28.
                flag = intStack[stackTop - 1];
                return 0;
            case 67:
                intStack[stackTop] = 7;
                stackTop++;
                return 0;
            case 68:
                intStack[stackTop] = 35;
                stackTop++;
                return 0;
            case 69:
                intStack[stackTop] = 125;
                stackTop++;
                intStack[stackTop - 2] += intStack[stackTop - 1];
                stackTop--;
                return 0;
            case 70:
                intStack[stackTop] = 31;
                stackTop++;
                intStack[stackTop - 2] += intStack[stackTop - 1];
                stackTop--;
                return 0;
            case 71:
                intStack[stackTop] = 99;
                stackTop++;
                intStack[stackTop] = 0;
                stackTop++;
                return 0;
            case 72:
                stackTop--;
                // Pops the divisor and divides the value beneath it, truncating toward zero, so
                // [-7, 2] becomes [-3]. A zero divisor throws ArithmeticException.
                intStack[stackTop - 1] /= intStack[stackTop];
                return 0;
            case 73:
                intStack[stackTop] = 98;
                stackTop++;
                return 0;
            case 74:
                intStack[stackTop] = 94;
                stackTop++;
                return 0;
            case 75:
                stackTop--;
                // Sets flag to 1 only when the popped reference is null.
                flag = objectStack[stackTop] != null ? 0 : 1;
                objectStack[stackTop] = null;
                return 0;
            case 76:
                intStack[stackTop] = 1;
                stackTop++;
                return 0;
            case 77:
                // Adds the top two ints, duplicates the sum and pushes 128, so [1, 2] becomes [3,
                // 3, 128].
                intStack[stackTop - 2] += intStack[stackTop - 1];
                stackTop--;
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop] = 128;
                stackTop++;
                return 0;
            case 78:
                intStack[stackTop] = 17;
                stackTop++;
                intStack[stackTop - 2] += intStack[stackTop - 1];
                stackTop--;
                return 0;
            case 79:
                intStack[stackTop] = 16;
                stackTop++;
                return 0;
            case 80:
                intStack[stackTop] = 19;
                stackTop++;
                return 0;
            case 81:
                intStack[stackTop] = 18;
                stackTop++;
                return 0;
            case 82:
                intStack[stackTop] = 123;
                stackTop++;
                return 0;
            case 83:
                intStack[stackTop] = 27;
                stackTop++;
                intStack[stackTop - 2] += intStack[stackTop - 1];
                stackTop--;
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 84:
                intStack[stackTop] = 28;
                stackTop++;
                return 0;
            case 85:
                intStack[stackTop] = 5;
                stackTop++;
                return 0;
            case 86:
                intStack[stackTop] = 80;
                stackTop++;
                return 0;
            case 87:
                intStack[stackTop] = 90;
                stackTop++;
                return 0;
            case 88:
                intStack[stackTop] = 97;
                stackTop++;
                return 0;
            case 89:
                intStack[stackTop] = 0;
                intStack[stackTop - 1] /= intStack[stackTop];
                return 0;
            case 90:
                intStack[stackTop] = 75;
                stackTop++;
                intStack[stackTop - 2] += intStack[stackTop - 1];
                stackTop--;
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 91:
                stackTop--;
                intStack[stackTop - 1] %= intStack[stackTop];
                objectStack[stackTop - 1] = null;
                stackTop--;
                return 0;
            case 92:
                intStack[stackTop] = 61;
                stackTop++;
                return 0;
            case 93:
                intStack[stackTop] = 53;
                stackTop++;
                return 0;
            case 94:
                intStack[stackTop] = 75;
                stackTop++;
                return 0;
            case 95:
                intStack[stackTop] = 2;
                stackTop++;
                intStack[stackTop - 2] %= intStack[stackTop - 1];
                stackTop--;
                objectStack[stackTop - 1] = null;
                stackTop--;
                return 0;
            case 96:
                intStack[stackTop] = 103;
                stackTop++;
                return 0;
            case 97:
                intStack[stackTop] = 87;
                stackTop++;
                return 0;
            case 98:
                intStack[stackTop] = 0;
                stackTop++;
                return 0;

            default:
                // Unlisted commands change no state and come back unchanged. Command 0 is not
                // listed, so its return value of 0 looks the same as that of a handled command.
                return command;
        }
        return 0;
    }
}
