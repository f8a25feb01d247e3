/*
 * Runs a small stack interpreter one opcode at a time. The caller sets the public inputs `input`
 * and `intInput`, calls `execute` for each opcode, then reads the results from `compareResult`,
 * `returnValue` and `loadedLong`. Five parallel arrays of 11 slots share one `stackTop`, so every
 * push or pop moves the same depth whatever its type, and each opcode picks the array it reads.
 * Object slots 8, 9 and 10 also act as registers: the constructors seed them and several opcodes
 * copy values into or out of them. Opcode 5 must come before opcodes 6, 12 or 16, which then read
 * dropped entries in order through `readPointer`.
 */
package io.weldaria.softpos.trustsdk;

/**
 * Small stack-based interpreter. Each call to {@link #execute(int)} runs one opcode
 * and returns 0, or the opcode itself when it is not known.
 */
public class SetPinStackMachine {
    public float scratchFloat;
    /**
     * Set by opcodes 6, 27, 29, 41, 49 and 50: either a raw int or a 0/1 flag from a zero test or
     * a reference comparison.
     */
    public int compareResult;
    /**
     * Operand for opcode 4, which pushes it, and for opcode 5, which uses it as the number of
     * entries to drop.
     */
    public int intInput;
    public double scratchDouble;
    public float spareFloat;
    /**
     * Pushed by opcode 1, and placed in slot 0 by the reset opcode 31.
     */
    public Object input;
    /**
     * All five stacks are indexed by the single `stackTop`, so an int push also advances the
     * object depth. Pushes at index 8 or higher land in the object register slots and overwrite
     * them.
     */
    private final int[] intStack;
    private final long[] longStack;
    private final float[] floatStack;
    private final double[] doubleStack;
    private final Object[] objectStack;
    /**
     * Index of the next free slot, so the top entry is at `stackTop - 1`.
     */
    private int stackTop;
    /**
     * Starts at -1, so opcodes 6, 12 and 16 throw `ArrayIndexOutOfBoundsException` unless opcode 5
     * has set this pointer first.
     */
    private int readPointer;
    public double extraDouble;
    /**
     * Filled by opcode 12 or 22, each of which also nulls the slot it took the value from.
     */
    public Object returnValue;
    public long loadedLong;
    public long spareLong;

    /**
     * Returns 0 for every known opcode, including the no-op 21. The `default` branch returns the
     * opcode itself, so a nonzero result tells the caller the opcode was rejected.
     */
    public int execute(int opcode) {
        int result = 0;
        switch(opcode) {
            case 1: ++this.stackTop;
                this.objectStack[this.stackTop -1] = this.input;
                break;
            // Net effect: copies the top object into register slot 9 without popping it. The
            // scratch copy at `stackIndex` is cleared again, and with an empty stack the read at
            // index -1 throws.
            case 2: {
                Object[] objects = this.objectStack;
                int stackIndex = this.stackTop;
                ++this.stackTop;
                objects[stackIndex] = objects[stackIndex -1];
                --this.stackTop;
                Object ref = objects[stackIndex];
                objects[stackIndex] = null;
                this.objectStack[9] = ref;
                break;
            }
            // Same peek as opcode 2, but the target is register slot 10.
            case 3: {
                Object[] objects = this.objectStack;
                int stackIndex = this.stackTop;
                ++this.stackTop;
                objects[stackIndex] = objects[stackIndex -1];
                --this.stackTop;
                Object ref = objects[stackIndex];
                objects[stackIndex] = null;
                this.objectStack[10] = ref;
                break;
            }
            case 4: ++this.stackTop;
                this.intStack[this.stackTop -1] = this.intInput;
                break;
            // Drops `intInput` entries at once and points `readPointer` at the lowest of them. For
            // example, with depth 5 and `intInput` 2, depth becomes 3 and reads start at index 3.
            case 5: this.stackTop -= this.intInput;
                this.readPointer = this.stackTop;
                break;
            // Post-increments, so repeated calls walk upward through the entries dropped by opcode
            // 5.
            case 6: this.compareResult = this.intStack[this.readPointer++];
                break;
            case 7: ++this.stackTop;
                this.intStack[this.stackTop -1] = 0;
                break;
            case 8: --this.stackTop;
                int[] i = this.intStack;
                int sp = this.stackTop;
                i[sp -1] = i[sp -1] + i[sp];
                break;
            case 9: i = this.intStack;
                sp = this.stackTop;
                // Keeps only the low 16 bits as an unsigned value: -1 becomes 65535 and 70000
                // becomes 4464.
                i[sp -1] = (char) i[sp -1];
                break;
            case 10: ++this.stackTop;
                this.intStack[this.stackTop -1] = 16;
                break;
            case 11: --this.stackTop;
                i = this.intStack;
                sp = this.stackTop;
                // Arithmetic shift of the second entry by the top entry, so negative values stay
                // negative. Java uses only the low 5 bits of the shift count.
                i[sp -1] = i[sp -1] >> i[sp];
                break;
            // Reads through `readPointer`, not from the top, and nulls the slot so the stack no
            // longer holds the reference.
            case 12: Object[] objects = this.objectStack;
                int stackIndex = this.readPointer++;
                Object ref = objects[stackIndex];
                this.objectStack[stackIndex] = null;
                this.returnValue = ref;
                break;
            case 13: objects = this.objectStack;
                int pushIndex = this.stackTop++;
                objects[pushIndex] = this.objectStack[8];
                break;
            case 14: objects = this.objectStack;
                sp = --this.stackTop;
                objects[sp] = null;
                break;
            case 15: objects = this.objectStack;
                pushIndex = this.stackTop++;
                objects[pushIndex] = this.objectStack[10];
                break;
            // Reads the long stack at the same shared `readPointer` that opcodes 6 and 12 advance.
            case 16: this.loadedLong = this.longStack[this.readPointer++];
                break;
            case 17: ++this.stackTop;
                this.longStack[this.stackTop -1] = 0L;
                break;
            case 18: --this.stackTop;
                i = this.intStack;
                sp = this.stackTop;
                i[sp -1] = i[sp -1] - i[sp];
                break;
            case 19: objects = this.objectStack;
                pushIndex = this.stackTop++;
                objects[pushIndex] = this.objectStack[9];
                break;
            // Pushes 2 twice, then folds them with `%`: 2 % 2 = 0. The depth ends one higher, with
            // 0 on top.
            case 20: i = this.intStack;
                sp = this.stackTop;
                ++this.stackTop;
                i[sp] = 2;
                ++this.stackTop;
                i[sp +1] = 2;
                --this.stackTop;
                i[sp] %= i[sp +1];
                break;
            case 21:
                break;
            // Takes the top object into `returnValue` but leaves `stackTop` unchanged, so the slot
            // stays counted as occupied and now holds null.
            case 22: objects = this.objectStack;
                sp = this.stackTop;
                Object ref2 = objects[sp - 1];
                objects[sp - 1] = null;
                this.returnValue = ref2;
                break;
            // Adds 95 to the top int in place. The push and pop cancel out, so the depth is
            // unchanged.
            case 23: i = this.intStack;
                sp = this.stackTop;
                ++this.stackTop;
                i[sp] = 95;
                --this.stackTop;
                i[sp -1] = i[sp -1] + i[sp];
                break;
            // Turns [x] into [x, x, 128], which prepares a following `%` (opcode 25) to compute x
            // % 128 while keeping x below it.
            case 24: i = this.intStack;
                sp = this.stackTop;
                ++this.stackTop;
                i[sp] = i[sp -1];
                ++this.stackTop;
                i[sp +1] = 128;
                break;
            case 25: --this.stackTop;
                i = this.intStack;
                sp = this.stackTop;
                // Java remainder takes the dividend's sign (-5 % 2 is -1), and a zero divisor
                // throws `ArithmeticException`.
                i[sp -1] = i[sp -1] % i[sp];
                break;
            case 26: ++this.stackTop;
                this.intStack[this.stackTop -1] = 2;
                break;
            // Pops and sets the flag to 1 for any nonzero value. Opcode 50 is its inverse.
            case 27: --this.stackTop;
                this.compareResult = this.intStack[this.stackTop] == 0 ? 0 : 1;
                break;
            case 28: objects = this.objectStack;
                pushIndex = this.stackTop++;
                objects[pushIndex] = null;
                break;
            case 29: --this.stackTop;
                this.compareResult = this.intStack[this.stackTop];
                break;
            case 30: ++this.stackTop;
                this.intStack[this.stackTop -1] = 1;
                break;
            case 31: sp = this.stackTop;

                // Clears only the slots below the current depth, so the register slots 8 to 10
                // survive while the depth is 8 or less.
                while(sp - 1 >= 0) {
                    Object[] objectStack = this.objectStack;
                    --sp;
                    objectStack[sp] = null;
                }

                // Leaves a single entry, `input`, at slot 0. The int and long stacks are not
                // zeroed, but the shared depth now hides their entries.
                this.stackTop = 1;
                this.objectStack[0] = this.input;
                break;
            case 32: i = this.intStack;
                sp = this.stackTop;
                ++this.stackTop;
                i[sp] = 0;
                ++this.stackTop;
                i[sp +1] = 0;
                break;
            // Shifts the top int right by 16 in place: 0x12345678 becomes 0x1234, and -65536
            // becomes -1.
            case 33: i = this.intStack;
                sp = this.stackTop;
                ++this.stackTop;
                i[sp] = 16;
                --this.stackTop;
                i[sp -1] = i[sp -1] >> i[sp];
                break;
            case 34: ++this.stackTop;
                this.intStack[this.stackTop -1] = 41;
                break;
            // Computes the top int mod 2 in place, then drops that entry and nulls the object slot
            // at the same index, leaving the depth one lower.
            case 35: i = this.intStack;
                sp = this.stackTop;
                ++this.stackTop;
                i[sp] = 2;
                --this.stackTop;
                i[sp -1] = i[sp -1] % i[sp];
                --this.stackTop;
                this.objectStack[this.stackTop] = null;
                break;
            case 36: i = this.intStack;
                sp = this.stackTop;
                ++this.stackTop;
                i[sp] = 83;
                --this.stackTop;
                i[sp -1] = i[sp -1] + i[sp];
                break;
            // Turns [x] into [x, x % 128]: for example, 300 gives [300, 44], and -5 gives [-5,
            // -5].
            case 37: i = this.intStack;
                sp = this.stackTop;
                ++this.stackTop;
                i[sp] = i[sp -1];
                ++this.stackTop;
                i[sp +1] = 128;
                --this.stackTop;
                i[sp] %= i[sp +1];
                break;
            case 38: i = this.intStack;
                sp = this.stackTop;
                ++this.stackTop;
                i[sp] = 2;
                --this.stackTop;
                i[sp -1] = i[sp -1] % i[sp];
                break;
            case 39: ++this.stackTop;
                this.intStack[this.stackTop -1] = 31;
                break;
            // Multiplies the top two ints, then pushes register 8 into the slot freed by the
            // multiplier, so the depth is unchanged while the top entry is now an object.
            case 40: --this.stackTop;
                i = this.intStack;
                sp = this.stackTop;
                i[sp -1] = i[sp -1] * i[sp];
                objects = this.objectStack;
                sp = this.stackTop++;
                objects[sp] = this.objectStack[8];
                break;
            // Peeks without popping, unlike opcode 29.
            case 41: this.compareResult = this.intStack[this.stackTop - 1];
                break;
            // Turns [x] into [x + 107, x + 107]: the add keeps the depth, then the result is
            // duplicated.
            case 42: i = this.intStack;
                sp = this.stackTop;
                ++this.stackTop;
                i[sp] = 107;
                --this.stackTop;
                i[sp -1] = i[sp -1] + i[sp];
                ++this.stackTop;
                i[sp] = i[sp -1];
                break;
            case 43: ++this.stackTop;
                this.intStack[this.stackTop -1] = 128;
                break;
            case 44: ++this.stackTop;
                this.intStack[this.stackTop -1] = 104;
                break;
            // Left shift of the second entry by the top entry; only the low 5 bits of the shift
            // count apply, so a count of 33 acts as 1.
            case 45: --this.stackTop;
                i = this.intStack;
                sp = this.stackTop;
                i[sp -1] = i[sp -1] << i[sp];
                break;
            case 46: ++this.stackTop;
                this.intStack[this.stackTop -1] = 60;
                break;
            case 47: ++this.stackTop;
                this.intStack[this.stackTop -1] = 5;
                break;
            // Pushes register 8 and then register 9, so opcode 49 can compare them next.
            case 48: objects = this.objectStack;
                sp = this.stackTop;
                ++this.stackTop;
                objects[sp] = this.objectStack[8];
                ++this.stackTop;
                objects[sp +1] = this.objectStack[9];
                break;
            // Pops two objects and compares them with `==`, so the result is 1 only when both are
            // the same reference, not merely equal.
            case 49: this.stackTop -= 2;
                objects = this.objectStack;
                sp = this.stackTop;
                Object ref3 = objects[sp];
                objects[sp] = null;
                Object ref4 = objects[sp + 1];
                objects[sp + 1] = null;
                this.compareResult = ref3 == ref4 ? 1 : 0;
                break;
            // Pops and sets the flag to 1 only when the value is zero.
            case 50: --this.stackTop;
                this.compareResult = this.intStack[this.stackTop] == 0 ? 1 : 0;
                break;
            // A true pop into register 9, unlike opcode 2, which copies without popping.
            case 51: --this.stackTop;
                objects = this.objectStack;
                sp = this.stackTop;
                Object popped = objects[sp];
                objects[sp] = null;
                this.objectStack[9] = popped;
                break;
            case 52: i = this.intStack;
                sp = this.stackTop++;
                i[sp] = i[sp -1];
                break;
            // Adds the top two ints and duplicates the sum: [a, b] becomes [a + b, a + b].
            case 53: --this.stackTop;
                i = this.intStack;
                sp = this.stackTop;
                i[sp -1] = i[sp -1] + i[sp];
                ++this.stackTop;
                i[sp] = i[sp -1];
                break;
            case 54: i = this.intStack;
                sp = this.stackTop;
                ++this.stackTop;
                i[sp] = 79;
                --this.stackTop;
                i[sp -1] = i[sp -1] + i[sp];
                break;
            case 55: ++this.stackTop;
                this.intStack[this.stackTop -1] = 82;
                break;
            case 56: ++this.stackTop;
                this.intStack[this.stackTop -1] = 97;
                break;
            // An unknown opcode leaves all state untouched.
            default: result = opcode;
        }

        return result;
    }

    /**
     * Seeds registers 8 and 9 from the arguments and starts with an empty stack and no read
     * position.
     */
    public SetPinStackMachine(Object first, Object second) {
        this.intStack = new int[11];
        this.longStack = new long[11];
        this.floatStack = new float[11];
        this.doubleStack = new double[11];
        this.objectStack = new Object[11];
        this.stackTop = 0;
        this.readPointer = -1;
        this.objectStack[8] = first;
        this.objectStack[9] = second;
        this.stackTop = 0;
        this.readPointer = -1;
    }

    /**
     * Like the two-argument form, but register 9 starts as null until opcode 2 or 51 fills it.
     */
    public SetPinStackMachine(Object first) {
        this.intStack = new int[11];
        this.longStack = new long[11];
        this.floatStack = new float[11];
        this.doubleStack = new double[11];
        this.objectStack = new Object[11];
        this.stackTop = 0;
        this.readPointer = -1;
        this.objectStack[8] = first;
        this.stackTop = 0;
        this.readPointer = -1;
    }
}
