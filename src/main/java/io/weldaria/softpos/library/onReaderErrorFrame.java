/*
 * Runs one opcode per call to execute. Each opcode works on a set of typed arrays that share a
 * single stack pointer, and results are left in the public fields. The caller sets input or
 * operand before a step and reads accumulator or pending after it. The constructors seed object
 * registers 6 and 7, and registers 8 and 9 are filled only by opcodes that move a value off the
 * stack. Opcode 5 must run before opcodes 6 or 11, because the read pointer starts at -1 and
 * indexing with it throws ArrayIndexOutOfBoundsException.
 */
package io.weldaria.softpos.library;

/*
 * Small stack machine: execute(int) runs one opcode against the int and
 * object stacks and returns 0, or the opcode itself when it is unknown.
 * Slots 6 to 9 of the object stack double as registers.
 */
public class onReaderErrorFrame {

    /**
     * One stackPointer indexes both intStack and objectStack, so a given slot number is the same
     * depth in either array, and any push advances it by one. Each array holds ten entries, so
     * going past index 9 throws ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[10];
    private final long[] longStack = new long[10];
    private final float[] floatStack = new float[10];
    private final double[] doubleStack = new double[10];
    /**
     * Indices 6 to 9 are the registers, so object pushes must stay below 6 to leave them intact.
     * Ints stored at the same indices do not touch them.
     */
    private final Object[] objectStack = new Object[10];
    private int stackPointer;
    /**
     * Cursor for reading slots upward from where opcode 5 cut the stack. It advances once per read
     * by opcodes 6 and 11.
     */
    private int readPointer;

    // Registers shared with the caller.
    public int accumulator;
    /**
     * Receives the objects taken by opcodes 6 and 21.
     */
    public Object pending;
    /**
     * Pushed onto the object stack by opcode 1, so the caller sets it before that step.
     */
    public Object input;
    /**
     * Opcode 12 pushes it as an int, and opcode 5 uses it as the number of slots to drop.
     */
    public int operand;
    public double spareDouble;
    public double spareDouble2;
    public float spareFloat;
    public float spareFloat2;
    public long spareLong;
    public long tempLong;

    /**
     * Returns 0 after a handled opcode and returns the argument unchanged when no case matches. A
     * nonzero result therefore marks an unknown opcode, but an argument of 0 also yields 0.
     */
    public int execute(int index) {
        final int result;
        Object popped;
        switch(index) {
            case 1:
                this.objectStack[this.stackPointer++] = input;
                break;
            case 2:
                // Java fixes the left index before stackPointer++ runs, so the right side reads
                // the slot just below the new one and the top object is duplicated: with sp=3,
                // slot 3 receives slot 2 and sp becomes 4.
                this.objectStack[this.stackPointer++] = this.objectStack[this.stackPointer-2];
                break;
            case 3:
                // Opcodes 3, 4 and 9 pop the top object into register 7, 8 or 9 and clear the
                // vacated slot.
                popped = this.objectStack[--this.stackPointer];
                this.objectStack[this.stackPointer] = null;
                this.objectStack[7] = popped;
                break;
            case 4:
                popped = this.objectStack[--this.stackPointer];
                this.objectStack[this.stackPointer] = null;
                this.objectStack[8] = popped;
                break;
            case 5:
                // Drops operand slots and points the cursor at the first dropped one, so opcodes 6
                // and 11 then read them in push order. With sp=5 and operand=2, sp and readPointer
                // both become 3, and the reads take slots 3 then 4.
                this.stackPointer -= operand;
                this.readPointer = this.stackPointer;
                break;
            case 6:
                // Reads and clears the slot at the cursor. stackPointer stays where opcode 5 left
                // it, so these reads sit above the live top.
                popped = this.objectStack[this.readPointer];
                this.objectStack[this.readPointer++] = null;
                this.pending = popped;
                break;
            case 7:
                this.objectStack[this.stackPointer++] = this.objectStack[6];
                break;
            case 8:
                // pop; 1 when the popped object is non-null
                result = this.objectStack[this.stackPointer-1] != null ? 1 : 0;
                this.objectStack[--this.stackPointer] = null;
                this.accumulator = result;
                break;
            case 9:
                popped = this.objectStack[--this.stackPointer];
                this.objectStack[this.stackPointer] = null;
                this.objectStack[9] = popped;
                break;
            case 10:
                this.objectStack[this.stackPointer++] = this.objectStack[8];
                break;
            case 11:
                // Reads the int at the cursor without clearing it, unlike opcode 6.
                this.accumulator = this.intStack[this.readPointer++];
                break;
            case 12:
                this.intStack[this.stackPointer++] = operand;
                break;
            case 13:
                // Same as running opcode 19 twice.
                this.intStack[this.stackPointer++] = 0;
                this.intStack[this.stackPointer++] = 0;
                break;
            case 14:
                this.objectStack[this.stackPointer++] = this.objectStack[9];
                break;
            case 15:
                this.objectStack[--this.stackPointer] = null;
                break;
            case 16:
                // Saves the top into register 9, then overwrites that slot with register 8, so the
                // depth is unchanged.
                popped = this.objectStack[this.stackPointer-1];
                this.objectStack[this.stackPointer-1] = null;
                this.objectStack[9] = popped;
                this.objectStack[this.stackPointer-1] = this.objectStack[8];
                break;
            case 17:
                this.intStack[this.stackPointer++] = 1;
                break;
            case 18:
                this.intStack[this.stackPointer++] = 48;
                break;
            case 19:
                this.intStack[this.stackPointer++] = 0;
                break;
            case 20:
                // The left index sp-2 is fixed before --sp runs, so this adds the top into the
                // slot beneath it and pops. With 5,3 in slots 0 and 1 and sp=2, slot 0 becomes 8
                // and sp becomes 1. The sum wraps on overflow.
                this.intStack[this.stackPointer-2] += this.intStack[--this.stackPointer];
                break;
            case 21:
                // take the top object without popping it
                this.pending = this.objectStack[this.stackPointer-1];
                // The slot is cleared but stackPointer is kept, so the top position holds null
                // until it is popped or overwritten.
                this.objectStack[this.stackPointer-1] = null;
                break;
            case 22:
                this.objectStack[this.stackPointer++] = this.objectStack[7];
                break;
            case 23:
                this.intStack[this.stackPointer++] = 2;
                break;
            case 24:
                // Takes the second int modulo the top and pops, then decrements again while
                // nulling that index in objectStack. The remainder therefore stays in intStack
                // just past the new top. With 7,3 in slots 2 and 3 and sp=4, slot 2 becomes 1,
                // objectStack[2] is nulled, and sp ends at 2. A zero divisor throws
                // ArithmeticException.
                this.intStack[this.stackPointer-2] %= this.intStack[--this.stackPointer];
                this.objectStack[--this.stackPointer] = null;
                break;
            case 25:
                this.intStack[this.stackPointer++] = 35;
                // Adds 35 to the top and duplicates the sum, so a top of 10 becomes 45, 45.
                this.intStack[this.stackPointer-2] += this.intStack[--this.stackPointer];
                this.intStack[this.stackPointer++] = this.intStack[this.stackPointer-2];
                break;
            case 26:
                this.intStack[this.stackPointer++] = 128;
                // Java's remainder keeps the dividend's sign, so -5 stays -5.
                this.intStack[this.stackPointer-2] %= this.intStack[--this.stackPointer];
                break;
            case 27:
                this.intStack[this.stackPointer++] = 2;
                this.intStack[this.stackPointer-2] %= this.intStack[--this.stackPointer];
                break;
            case 28:
                // pop; 1 when the popped int is non-zero
                result = this.intStack[--this.stackPointer] == 0 ? 0 : 1;
                this.accumulator = result;
                break;
            case 29:
                this.intStack[this.stackPointer++] = 103;
                this.intStack[this.stackPointer-2] += this.intStack[--this.stackPointer];
                break;
            case 30:
                // Duplicates the top and reduces only the copy mod 128, so a top of 300 leaves 300
                // with 44 above it.
                this.intStack[this.stackPointer++] = this.intStack[this.stackPointer-2];
                this.intStack[this.stackPointer++] = 128;
                this.intStack[this.stackPointer-2] %= this.intStack[--this.stackPointer];
                break;
            case 31:
                this.intStack[this.stackPointer++] = 5;
                break;
            case 32:
                this.intStack[this.stackPointer++] = 2;
                this.intStack[this.stackPointer-2] += this.intStack[--this.stackPointer];
                break;
            case 33:
                this.intStack[this.stackPointer++] = 67;
                this.intStack[this.stackPointer-2] += this.intStack[--this.stackPointer];
                this.intStack[this.stackPointer++] = this.intStack[this.stackPointer-2];
                break;
            case 34:
                this.intStack[this.stackPointer++] = 128;
                break;
            case 35:
                this.intStack[this.stackPointer-2] %= this.intStack[--this.stackPointer];
                break;
            case 36:
                // Pops into accumulator, while opcode 54 reads the top without popping.
                this.accumulator = this.intStack[--this.stackPointer];
                break;
            case 37:
                this.intStack[this.stackPointer++] = 86;
                break;
            case 38:
                this.intStack[this.stackPointer++] = 31;
                break;
            case 39:
                this.intStack[this.stackPointer++] = 70;
                break;
            case 40:
                this.intStack[this.stackPointer++] = 0;
                break;
            case 41:
                this.intStack[this.stackPointer++] = 61;
                break;
            case 42:
                this.intStack[this.stackPointer++] = 52;
                break;
            case 43:
                this.intStack[this.stackPointer++] = 76;
                break;
            case 44:
                this.intStack[this.stackPointer++] = 49;
                break;
            case 45:
                this.intStack[this.stackPointer++] = 8;
                break;
            case 46:
                // Arithmetic shift: the sign bit is copied in, and only the low five bits of the
                // count are used, so a count of 33 shifts by 1.
                this.intStack[this.stackPointer-2] >>= this.intStack[--this.stackPointer];
                break;
            case 47:
                this.intStack[this.stackPointer++] = 41;
                break;
            case 48:
                this.intStack[this.stackPointer++] = 2;
                this.intStack[this.stackPointer-2] %= this.intStack[--this.stackPointer];
                // Works like opcode 24 with a pushed divisor of 2, so sp ends one below where it
                // started.
                this.objectStack[--this.stackPointer] = null;
                break;
            case 49:
                // Does nothing but still returns 0, marking the opcode as handled.
                break;
            case 50:
                this.intStack[this.stackPointer++] = 13;
                this.intStack[this.stackPointer-2] += this.intStack[--this.stackPointer];
                break;
            case 51:
                // pop; 1 when the popped int is zero
                result = this.intStack[--this.stackPointer] != 0 ? 0 : 1;
                this.accumulator = result;
                break;
            case 52:
                // pop; 1 when the popped object is null
                result = this.objectStack[this.stackPointer-1] != null ? 0 : 1;
                this.objectStack[--this.stackPointer] = null;
                this.accumulator = result;
                break;
            case 53:
                // Multiplies and pops. The product wraps, so 65536 times 65536 gives 0.
                this.intStack[this.stackPointer-2] *= this.intStack[--this.stackPointer];
                break;
            case 54:
                this.accumulator = this.intStack[this.stackPointer-1];
                break;
            case 55:
                this.intStack[this.stackPointer++] = 2;
                this.intStack[this.stackPointer++] = 2;
                break;
            case 56:
                this.intStack[this.stackPointer++] = 2;
                this.intStack[this.stackPointer++] = 2;
                // The two pushes collapse to 2 % 2, so the net effect is one push of 0.
                this.intStack[this.stackPointer-2] %= this.intStack[--this.stackPointer];
                break;
            case 57:
                this.intStack[this.stackPointer++] = 115;
                this.intStack[this.stackPointer-2] += this.intStack[--this.stackPointer];
                break;
            case 58:
                this.intStack[this.stackPointer++] = this.intStack[this.stackPointer-2];
                break;
            case 59:
                this.intStack[this.stackPointer++] = 83;
                this.intStack[this.stackPointer-2] += this.intStack[--this.stackPointer];
                this.intStack[this.stackPointer++] = this.intStack[this.stackPointer-2];
                break;
            case 60:
                this.intStack[this.stackPointer++] = 99;
                break;
            case 61:
                this.intStack[this.stackPointer++] = 80;
                break;
            case 62:
                this.intStack[this.stackPointer++] = 26;
                break;
            case 63:
                this.intStack[this.stackPointer++] = 11;
                break;
            case 64:
                this.objectStack[this.stackPointer++] = this.objectStack[6];
                this.objectStack[this.stackPointer++] = this.objectStack[7];
                break;
            case 65:
                // pop two; 1 when they are the same reference
                result = this.objectStack[this.stackPointer-2] != this.objectStack[this.stackPointer-1] ? 0 : 1;
                this.objectStack[this.stackPointer-1] = null;
                this.objectStack[this.stackPointer-2] = null;
                this.stackPointer -= 2;
                this.accumulator = result;
                break;
            case 66:
                popped = this.objectStack[this.stackPointer-1];
                this.objectStack[this.stackPointer-1] = null;
                this.objectStack[7] = popped;
                // Saves the top into register 7 and replaces it with register 6, keeping the
                // depth.
                this.objectStack[this.stackPointer-1] = this.objectStack[6];
                break;
            case 67:
                this.intStack[this.stackPointer++] = 15;
                this.intStack[this.stackPointer-2] += this.intStack[--this.stackPointer];
                this.intStack[this.stackPointer++] = this.intStack[this.stackPointer-2];
                break;
            case 68:
                this.intStack[this.stackPointer++] = 22;
                break;
            case 69:
                this.intStack[this.stackPointer++] = 9;
                break;
            case 70:
                this.intStack[this.stackPointer++] = 38;
                break;
            case 71:
                this.intStack[this.stackPointer++] = 89;
                break;
            case 72:
                this.intStack[this.stackPointer++] = 87;
                break;
            case 73:
                this.intStack[this.stackPointer++] = 67;
                break;
            default:
                // Reached by 0, by negatives and by anything above 73.
                return index;
        }
        return 0;
    }

    public onReaderErrorFrame(final Object v0, final Object v1) {
        // Registers 6 and 7 are what opcodes 7, 22 and 64 push. The stack starts empty.
        objectStack[6] = v0;
        objectStack[7] = v1;
        stackPointer = 0;
        readPointer = -1;
    }

    public onReaderErrorFrame(final Object v0) {
        // Register 7 stays null, so opcode 22 or 64 pushes null unless opcode 3 or 66 fills it
        // first.
        objectStack[6] = v0;
        stackPointer = 0;
        readPointer = -1;
    }
}
