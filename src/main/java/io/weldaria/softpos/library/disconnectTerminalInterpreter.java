/*
 * Runs a small stack machine one instruction per call to execute. It keeps five parallel typed
 * arrays that share one stack pointer, so a slot counts as an int, long, float or object depending
 * on which array an instruction reads. The caller passes values in through spareIntIn,
 * spareFloatIn, spareObjIn and spareLong, and reads results from spareIntOut and spareObjOut, or
 * walks them through the frame pointer that opcode 3 sets. Slots 13 to 20 act as locals that the
 * store and load opcodes move values to and from, so the operand depth must stay below 13 or
 * pushes overwrite them.
 */
package io.weldaria.softpos.library;

/**
 * Stack-machine interpreter: each call to {@link #execute(int)} runs one instruction.
 * Slots 13 and up of the stacks double as local variable storage.
 */
public class disconnectTerminalInterpreter {
    /**
     * Holds operand slots 0 to 12 and object locals 13 to 20; each instruction that pops an object
     * writes null into the vacated slot, so the array keeps no reference to it.
     */
    private final Object[] objectStack = new Object[21];
    private final float[] floatStack = new float[21];
    private final double[] doubleStack = new double[21];
    /**
     * Int view of every slot; int locals 14, 16 and 20 live in this array apart from the object
     * locals with the same numbers, so storing one never disturbs the other.
     */
    private final int[] intStack = new int[21];
    private final long[] longStack = new long[21];
    /**
     * Input value that opcode 8 pushes onto the long view of the stack.
     */
    public long spareLong;
    public long spareLongOut;
    public int spareIntIn;
    public float spareFloatIn;
    public double spareDoubleIn;
    public Object spareObjIn;
    public int spareIntOut;
    public float spareFloatOut;
    public double spareDoubleOut;
    public Object spareObjOut;
    /**
     * Index of the next free slot, shared by all five arrays; an int pushed at slot k and a long
     * pushed at slot k+1 sit side by side in different arrays.
     */
    private int stackPointer;
    /**
     * Starts at -1, so opcodes 4 and 13 throw ArrayIndexOutOfBoundsException until opcode 3 has
     * set it.
     */
    private int framePointer;

    /**
     * The two arguments become object locals 13 and 14, and the operand area starts empty.
     */
    public disconnectTerminalInterpreter(Object firstLocal, Object secondLocal) {
        this.objectStack[13] = firstLocal;
        this.objectStack[14] = secondLocal;
        this.stackPointer = 0;
        this.framePointer = -1;
    }

    /**
     * Returns 0 for each opcode it handles and hands back any other value unchanged, so a nonzero
     * result means the opcode was not recognised; opcode 0 reaches the default branch and also
     * returns 0.
     */
    public int execute(int opcode) {
        switch (opcode) {
            case 1:
                this.objectStack[this.stackPointer++] = this.objectStack[14];
                return 0;
            case 2:
                this.objectStack[this.stackPointer++] = this.spareObjIn;
                return 0;
            case 3:
                // Drops spareIntIn slots without clearing them and points the frame at the lowest
                // dropped slot, so later opcode 4 and 13 reads return the dropped values in the
                // order they were pushed.
                this.stackPointer -= this.spareIntIn;
                this.framePointer = this.stackPointer;
                return 0;
            case 4:
                // Reads the next returned object upward from the frame, then nulls that slot and
                // advances the frame past it.
                this.spareObjOut = this.objectStack[this.framePointer];
                this.objectStack[this.framePointer++] = null;
                return 0;
            case 5:
                this.intStack[this.stackPointer++] = 5;
                return 0;
            case 6:
                this.intStack[this.stackPointer++] = this.spareIntIn;
                return 0;
            case 7:
                // Narrows the top int to a byte before adding it to the one below; with 10 under
                // 300, 300 becomes 44 and the result is 54.
                this.intStack[this.stackPointer - 1] = (byte) this.intStack[this.stackPointer - 1];
                this.intStack[this.stackPointer - 2] += this.intStack[--this.stackPointer];
                return 0;
            case 8:
                this.longStack[this.stackPointer++] = this.spareLong;
                return 0;
            case 9:
                this.intStack[this.stackPointer++] = 98;
                return 0;
            case 10:
                // Java evaluates the target index before the right side, so the index uses the old
                // pointer: with longs x at n-2 and y at n-1, the result of comparing x to y (-1, 0
                // or 1) lands in int slot n-2 and the pointer drops to n-1.
                this.intStack[this.stackPointer - 2] = this.longStack[this.stackPointer - 2] < this.longStack[--this.stackPointer] ? -1 : (this.longStack[this.stackPointer - 1] == this.longStack[this.stackPointer] ? 0 : 1);
                return 0;
            case 11:
                this.intStack[this.stackPointer - 2] -= this.intStack[--this.stackPointer];
                return 0;
            case 12:
                this.intStack[this.stackPointer - 1] = (byte) this.intStack[this.stackPointer - 1];
                return 0;
            case 13:
                // Returns the next int upward from the frame set by opcode 3, advancing the frame
                // by one.
                this.spareIntOut = this.intStack[this.framePointer++];
                return 0;
            case 14:
                this.intStack[this.stackPointer++] = 8;
                return 0;
            case 15:
                this.intStack[this.stackPointer++] = 48;
                this.intStack[this.stackPointer++] = 0;
                return 0;
            case 16:
                this.intStack[this.stackPointer++] = 80;
                return 0;
            case 17:
                this.floatStack[this.stackPointer++] = this.spareFloatIn;
                return 0;
            case 18:
                this.floatStack[this.stackPointer] = 0F;
                // Writes 0 into the free float slot above the top as a scratch operand, then
                // replaces the top with 1, 0 or -1; a NaN fails both tests and yields -1.
                this.intStack[this.stackPointer - 1] = this.floatStack[this.stackPointer - 1] > this.floatStack[this.stackPointer] ? 1 : (this.floatStack[this.stackPointer - 1] == this.floatStack[this.stackPointer] ? 0 : -1);
                return 0;
            case 19:
                // Adds first and narrows after; 100 plus 100 gives 200, which as a byte is -56.
                this.intStack[this.stackPointer - 2] += this.intStack[--this.stackPointer];
                this.intStack[this.stackPointer - 1] = (byte) this.intStack[this.stackPointer - 1];
                return 0;
            case 20:
                // Duplicates only the object view of the top slot; the int, long and float views
                // of the new slot keep whatever they held before.
                this.objectStack[this.stackPointer] = this.objectStack[this.stackPointer - 1];
                this.stackPointer++;
                return 0;
            case 21:
                this.intStack[this.stackPointer++] = 6;
                return 0;
            case 22:
                this.intStack[this.stackPointer++] = 48;
                return 0;
            case 23:
                this.intStack[this.stackPointer - 2] += this.intStack[--this.stackPointer];
                this.intStack[this.stackPointer++] = 68;
                return 0;
            case 24:
                this.intStack[this.stackPointer++] = 16;
                return 0;
            case 25:
                // With a, b, c on top (c highest), computes a minus (b shifted right
                // arithmetically by c) and narrows it to a byte: 10, 16, 2 gives 16>>2 = 4, then
                // 10 - 4 = 6.
                this.intStack[this.stackPointer - 2] = this.intStack[this.stackPointer - 2] >> this.intStack[--this.stackPointer];
                this.intStack[this.stackPointer - 2] -= this.intStack[--this.stackPointer];
                this.intStack[this.stackPointer - 1] = (byte) this.intStack[this.stackPointer - 1];
                return 0;
            case 26:
                // Pops one object and reports 1 in spareIntOut if it was non-null, 0 if null; the
                // opcode parameter is only a scratch variable here.
                opcode = null == this.objectStack[--this.stackPointer] ? 0 : 1;
                this.objectStack[this.stackPointer] = null;
                this.spareIntOut = opcode;
                return 0;
            case 27:
                // The top object goes to local 15 and the one beneath it to local 17.
                this.objectStack[15] = this.objectStack[--this.stackPointer];
                this.objectStack[this.stackPointer] = null;
                this.objectStack[17] = this.objectStack[--this.stackPointer];
                this.objectStack[this.stackPointer] = null;
                return 0;
            case 28:
                this.intStack[16] = this.intStack[--this.stackPointer];
                return 0;
            case 29:
                this.objectStack[this.stackPointer++] = this.objectStack[15];
                return 0;
            case 30:
                this.objectStack[18] = this.objectStack[--this.stackPointer];
                this.objectStack[this.stackPointer] = null;
                return 0;
            case 31:
                this.intStack[this.stackPointer++] = this.intStack[16];
                return 0;
            case 32:
                this.objectStack[this.stackPointer++] = this.objectStack[17];
                return 0;
            case 33:
                this.objectStack[this.stackPointer++] = this.objectStack[18];
                return 0;
            case 34:
                // Nets to no change in the pointer: it steps down to the top slot, nulls it, and
                // steps back up, leaving a null on top.
                this.objectStack[--this.stackPointer] = null;
                this.objectStack[this.stackPointer++] = null;
                return 0;
            case 35:
                this.intStack[this.stackPointer++] = 0;
                return 0;
            case 36:
                this.intStack[this.stackPointer - 2] += this.intStack[--this.stackPointer];
                return 0;
            case 37:
                this.intStack[this.stackPointer++] = 124;
                return 0;
            case 38:
                this.objectStack[this.stackPointer++] = null;
                return 0;
            case 39:
                this.intStack[this.stackPointer++] = 62;
                return 0;
            case 40:
                this.intStack[this.stackPointer++] = 22;
                return 0;
            case 41:
                // Same arithmetic as opcode 25 without the byte narrowing, so 10, 16, 2 leaves 6
                // and a large difference keeps its full int value.
                this.intStack[this.stackPointer - 2] = this.intStack[this.stackPointer - 2] >> this.intStack[--this.stackPointer];
                this.intStack[this.stackPointer - 2] -= this.intStack[--this.stackPointer];
                return 0;
            case 42:
                this.objectStack[15] = this.objectStack[--this.stackPointer];
                this.objectStack[this.stackPointer] = null;
                this.objectStack[19] = this.objectStack[--this.stackPointer];
                this.objectStack[this.stackPointer] = null;
                this.objectStack[18] = this.objectStack[--this.stackPointer];
                this.objectStack[this.stackPointer] = null;
                return 0;
            case 43:
                this.objectStack[17] = this.objectStack[--this.stackPointer];
                this.objectStack[this.stackPointer] = null;
                return 0;
            case 44:
                this.objectStack[20] = this.objectStack[--this.stackPointer];
                this.objectStack[this.stackPointer] = null;
                // Stores the popped object in local 20, then pushes int local 16 into the same
                // slot, so an object is swapped for an int without changing the depth.
                this.intStack[this.stackPointer++] = this.intStack[16];
                return 0;
            case 45:
                this.objectStack[this.stackPointer++] = this.objectStack[17];
                this.objectStack[this.stackPointer++] = this.objectStack[18];
                return 0;
            case 46:
                this.objectStack[this.stackPointer++] = this.objectStack[19];
                return 0;
            case 47:
                this.objectStack[this.stackPointer++] = this.objectStack[20];
                return 0;
            case 48:
                this.intStack[this.stackPointer++] = 7;
                return 0;
            case 49:
                this.intStack[this.stackPointer - 2] -= this.intStack[--this.stackPointer];
                this.intStack[this.stackPointer++] = 72;
                return 0;
            case 50:
                // Compares the two top longs as opcode 10 does, then subtracts that -1, 0 or 1
                // from the int beneath them; the three slots shrink to one.
                this.intStack[this.stackPointer - 2] = this.longStack[this.stackPointer - 2] < this.longStack[--this.stackPointer] ? -1 : (this.longStack[this.stackPointer - 1] == this.longStack[this.stackPointer] ? 0 : 1);
                this.intStack[this.stackPointer - 2] -= this.intStack[--this.stackPointer];
                return 0;
            case 51:
                this.objectStack[15] = this.objectStack[--this.stackPointer];
                this.objectStack[this.stackPointer] = null;
                return 0;
            case 52:
                this.objectStack[20] = this.objectStack[--this.stackPointer];
                this.objectStack[this.stackPointer] = null;
                return 0;
            case 53:
                this.objectStack[19] = this.objectStack[--this.stackPointer];
                this.objectStack[this.stackPointer] = null;
                return 0;
            case 54:
                this.objectStack[18] = this.objectStack[--this.stackPointer];
                this.objectStack[this.stackPointer] = null;
                this.objectStack[17] = this.objectStack[--this.stackPointer];
                this.objectStack[this.stackPointer] = null;
                // Pops in reverse of push order: the top object goes to local 18, the next object
                // to local 17, and the int below them to int local 16.
                this.intStack[16] = this.intStack[--this.stackPointer];
                return 0;
            case 55:
                this.objectStack[15] = this.objectStack[--this.stackPointer];
                this.objectStack[this.stackPointer] = null;
                this.intStack[this.stackPointer++] = this.intStack[16];
                return 0;
            case 56:
                this.objectStack[this.stackPointer++] = this.objectStack[19];
                this.objectStack[this.stackPointer++] = this.objectStack[20];
                this.objectStack[this.stackPointer++] = this.objectStack[15];
                return 0;
            case 57:
                this.objectStack[--this.stackPointer] = null;
                return 0;
            case 58:
                this.intStack[this.stackPointer++] = 9;
                return 0;
            case 59:
                // Writes 0L into the free slot above the top so the top long can be compared with
                // zero; the -1, 0 or 1 result replaces it and is added to the int below.
                this.longStack[this.stackPointer] = 0L;
                this.intStack[this.stackPointer - 1] = this.longStack[this.stackPointer - 1] < this.longStack[this.stackPointer] ? -1 : (this.longStack[this.stackPointer - 1] == this.longStack[this.stackPointer] ? 0 : 1);
                this.intStack[this.stackPointer - 2] += this.intStack[--this.stackPointer];
                return 0;
            case 60:
                this.intStack[this.stackPointer++] = 21;
                return 0;
            case 61:
                this.intStack[14] = this.intStack[--this.stackPointer];
                return 0;
            case 62:
                this.objectStack[15] = this.objectStack[--this.stackPointer];
                this.objectStack[this.stackPointer] = null;
                this.objectStack[16] = this.objectStack[--this.stackPointer];
                this.objectStack[this.stackPointer] = null;
                this.objectStack[17] = this.objectStack[--this.stackPointer];
                this.objectStack[this.stackPointer] = null;
                return 0;
            case 63:
                this.objectStack[19] = this.objectStack[--this.stackPointer];
                this.objectStack[this.stackPointer] = null;
                // Pops the int only to copy it into int local 20 and pushes it straight back, so
                // the int stays on the stack while a copy is kept.
                this.intStack[20] = this.intStack[--this.stackPointer];
                this.intStack[this.stackPointer++] = this.intStack[20];
                return 0;
            case 64:
                this.objectStack[this.stackPointer++] = this.objectStack[19];
                this.objectStack[this.stackPointer++] = this.objectStack[18];
                return 0;
            case 65:
                this.objectStack[this.stackPointer++] = this.objectStack[16];
                this.objectStack[this.stackPointer++] = this.objectStack[15];
                this.intStack[this.stackPointer++] = this.intStack[14];
                return 0;
            case 66:
                // Hands the top object to the caller and nulls its slot without lowering the
                // pointer, so the slot stays counted as in use.
                this.spareObjOut = this.objectStack[this.stackPointer - 1];
                this.objectStack[this.stackPointer - 1] = null;
                return 0;
            case 67:
                this.intStack[this.stackPointer++] = 2;
                // Pushes 2 and 2 and takes the remainder, which leaves a single 0 on the stack.
                this.intStack[this.stackPointer++] = 2;
                this.intStack[this.stackPointer - 2] %= this.intStack[--this.stackPointer];
                return 0;
            case 68:
                this.intStack[this.stackPointer++] = 2;
                return 0;
            case 69:
                this.intStack[this.stackPointer++] = 2;
                this.intStack[this.stackPointer - 2] %= this.intStack[--this.stackPointer];
                return 0;
            case 70:
                this.intStack[this.stackPointer++] = 2;
                this.intStack[this.stackPointer++] = 2;
                return 0;
            case 71:
                this.intStack[this.stackPointer - 2] %= this.intStack[--this.stackPointer];
                return 0;
            case 72:
                this.intStack[this.stackPointer++] = 49;
                this.intStack[this.stackPointer - 2] += this.intStack[--this.stackPointer];
                return 0;
            case 73:
                this.intStack[this.stackPointer] = this.intStack[this.stackPointer - 1];
                this.stackPointer++;
                return 0;
            case 74:
                this.intStack[this.stackPointer++] = 128;
                // Java's remainder keeps the sign of the dividend: 300 leaves 44, while -200
                // leaves -72 rather than 56.
                this.intStack[this.stackPointer - 2] %= this.intStack[--this.stackPointer];
                return 0;
            case 75:
                // Pops an int and reports 1 in spareIntOut if it is nonzero, else 0; opcode 84
                // gives the opposite answer.
                this.spareIntOut = 0 == this.intStack[--this.stackPointer] ? 0 : 1;
                return 0;
            case 76:
                this.objectStack[20] = this.objectStack[--this.stackPointer];
                this.objectStack[this.stackPointer] = null;
                this.objectStack[19] = this.objectStack[--this.stackPointer];
                this.objectStack[this.stackPointer] = null;
                this.objectStack[18] = this.objectStack[--this.stackPointer];
                this.objectStack[this.stackPointer] = null;
                return 0;
            case 77:
                this.objectStack[17] = this.objectStack[--this.stackPointer];
                this.objectStack[this.stackPointer] = null;
                this.intStack[16] = this.intStack[--this.stackPointer];
                return 0;
            case 78:
                this.objectStack[this.stackPointer++] = this.objectStack[18];
                this.objectStack[this.stackPointer++] = this.objectStack[19];
                return 0;
            case 79:
                this.intStack[this.stackPointer++] = 23;
                this.intStack[this.stackPointer++] = 0;
                this.intStack[this.stackPointer - 2] /= this.intStack[--this.stackPointer];
                return 0;
            case 80:
                this.intStack[this.stackPointer++] = 15;
                this.intStack[this.stackPointer - 2] += this.intStack[--this.stackPointer];
                this.intStack[this.stackPointer] = this.intStack[this.stackPointer - 1];
                this.stackPointer++;
                return 0;
            case 81:
                this.intStack[this.stackPointer++] = 128;
                return 0;
            case 82:
                this.intStack[this.stackPointer++] = 3;
                this.intStack[this.stackPointer++] = 2;
                // Shifts 3 right by 2, which leaves a single 0 on the stack.
                this.intStack[this.stackPointer - 2] = this.intStack[this.stackPointer - 2] >> this.intStack[--this.stackPointer];
                return 0;
            case 83:
                this.intStack[this.stackPointer++] = 51;
                this.intStack[this.stackPointer - 2] += this.intStack[--this.stackPointer];
                this.intStack[this.stackPointer] = this.intStack[this.stackPointer - 1];
                this.stackPointer++;
                return 0;
            case 84:
                // Reports 1 in spareIntOut when the popped int is zero and 0 otherwise.
                opcode = 0 == this.intStack[--this.stackPointer] ? 1 : 0;
                this.spareIntOut = opcode;
                return 0;
            case 85:
                // Pops an int and hands it to the caller unchanged through spareIntOut.
                opcode = this.intStack[--this.stackPointer];
                this.spareIntOut = opcode;
                return 0;
            case 86:
                this.intStack[this.stackPointer++] = 51;
                return 0;
            case 87:
                this.intStack[this.stackPointer++] = 90;
                return 0;
            case 88:
                this.intStack[this.stackPointer++] = 33;
                return 0;
            case 89:
                this.intStack[this.stackPointer++] = 60;
                return 0;
            case 90:
                this.intStack[this.stackPointer++] = 1;
                return 0;
            case 91:
                // Clears every object slot below the current pointer, which reaches the locals
                // only when the depth has grown past 13, then restarts the stack with spareObjIn
                // as its single entry; the frame pointer keeps its value.
                for (opcode = this.stackPointer - 1; opcode >= 0; --opcode) this.objectStack[opcode] = null;
                this.objectStack[0] = this.spareObjIn;
                this.stackPointer = 1;
                return 0;
            default:
                // Returns the unrecognised opcode to the caller without changing any state.
                return opcode;
        }
    }
}
