/*
 * Interprets one integer opcode per call to execute, working on an int stack and an object stack
 * that share a single stackPointer. Each slot index therefore has an int side and an object side,
 * and a push on either side advances the same pointer. Callers set the public offset and priority
 * fields before the opcodes that read them, then collect results from intRegister and
 * objectRegister. Object slots 7 and 8 hold the constructor arguments. A separate readPointer, set
 * by opcode 0x01, walks upward through slots for opcodes 0x02 and 0x07, so 0x01 has to run before
 * either of them.
 */
package io.weldaria.softpos.kernelsdk;

/**
 * Small stack machine: each opcode passed to {@link #execute(int)} manipulates
 * the int and object stacks or the registers.
 */
public class build {

    public float floatRegister;
    /**
     * Receives objects from 0x02, which reads at readPointer, and from 0x0B, which takes the top
     * slot without lowering stackPointer.
     */
    public Object objectRegister;
    /**
     * Set by 0x07, 0x11, 0x13, 0x1E and 0x25; after 0x11 or 0x1E it holds only 0 or 1.
     */
    public int intRegister;

    /**
     * Each stack has nine slots. Because objectStack slots 7 and 8 hold the constructor arguments,
     * pushes must keep the shared pointer below 7 to leave them in place, and a push at index 9
     * throws ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[9];
    private final long[] longStack = new long[9];
    private final float[] floatStack = new float[9];
    private final double[] doubleStack = new double[9];
    private final Object[] objectStack = new Object[9];

    /**
     * Index of the next free slot on both the int and object stacks; pushes post-increment it and
     * pops pre-decrement it.
     */
    private int stackPointer;
    /**
     * Stays -1 until 0x01 runs. 0x02 and 0x07 index with it before incrementing, so running them
     * earlier indexes -1 and throws ArrayIndexOutOfBoundsException.
     */
    private int readPointer;

    /**
     * Read by 0x01, which lowers stackPointer by this amount, and pushed as an int by 0x0C.
     */
    public int offset;
    public float floatScratch;
    public double doubleRegister;
    /**
     * Pushed by 0x03, and placed at slot 0 by 0x16 after it clears the object stack.
     */
    public Object priority;
    public long longRegister;
    public double doubleScratch;
    public long longScratch;

    /**
     * Both pointers start fresh: nothing is pushed yet, and reading is disabled until 0x01 sets
     * readPointer.
     */
    public build(Object obj, Object obj2) {
        this.objectStack[7] = obj;
        this.objectStack[8] = obj2;
        this.stackPointer = 0;
        this.readPointer = -1;
    }

    /**
     * Slot 8 stays null here, so 0x1F pushes null as its second object.
     */
    public build(Object obj) {
        this.objectStack[7] = obj;
        this.stackPointer = 0;
        this.readPointer = -1;
    }

    /**
     * Runs one opcode. Returns 0 when the opcode is known, otherwise the opcode itself.
     */
    public int execute(int opcode) {
        int result;

        switch (opcode) {
            case 0x01: // drop offset slots and move the read pointer there
                // Example: with stackPointer 5 and offset 3, both pointers become 2, so later
                // reads start at the lowest dropped slot and move upward through the values left
                // in the arrays.
                this.readPointer = this.stackPointer -= offset;
                result = 0;
                break;
            case 0x02: // read object into register and clear its slot
                // The slot is nulled once read so the stack no longer references the object;
                // readPointer has already advanced, hence the -1 on the next line.
                objectRegister = objectStack[this.readPointer++];
                objectStack[this.readPointer - 1] = null;
                result = 0;
                break;
            case 0x03: // push priority
                objectStack[this.stackPointer++] = priority;
                result = 0;
                break;
            case 0x04: // push first constructor object
                objectStack[this.stackPointer++] = objectStack[7];
                result = 0;
                break;
            case 0x05: // push null object
                objectStack[this.stackPointer++] = null;
                result = 0;
                break;
            case 0x06: // push 3, then a null object slot
                // The int goes to slot n and the null to slot n+1, so the object side of slot n
                // and the int side of slot n+1 keep whatever they held before.
                intStack[this.stackPointer++] = 3;
                this.objectStack[this.stackPointer++] = null;
                result = 0;
                break;
            case 0x07: // read int into register
                // Unlike 0x02, this leaves the int slot as it is. Since 0x02 and 0x07 share
                // readPointer, alternating them takes an object and an int from consecutive slots.
                intRegister = intStack[this.readPointer++];
                result = 0;
                break;
            case 0x08:
                intStack[this.stackPointer++] = 2;
                result = 0;
                break;
            case 0x09: // modulo, then drop the next object slot
                // The left index is fixed with the old pointer before --stackPointer runs, and the
                // second decrement then clears the object side of that same slot. Example: ints 17
                // and 5 in slots 0 and 1 with stackPointer 2 leave 2 in intStack[0] and
                // stackPointer 0, so the remainder sits just past the top. A zero divisor throws
                // ArithmeticException.
                intStack[this.stackPointer - 2] = intStack[this.stackPointer - 2] % intStack[--this.stackPointer];
                objectStack[--this.stackPointer] = null;
                result = 0;
                break;
            case 0x0A: // no-op
                result = 0;
                break;
            case 0x0B: // move top object into register
                // stackPointer is not lowered, so the top slot now holds null but still counts as
                // occupied.
                objectRegister = objectStack[this.stackPointer - 1];
                objectStack[this.stackPointer - 1] = null;
                result = 0;
                break;
            case 0x0C: // push offset
                intStack[this.stackPointer++] = offset;
                result = 0;
                break;
            case 0x0D:
                this.intStack[this.stackPointer++] = 57;
                result = 0;
                break;
            case 0x0E: // add
                // The left index is taken before --stackPointer, so the sum replaces the lower
                // operand and the stack shrinks by one; int addition wraps on overflow.
                intStack[this.stackPointer - 2] = intStack[this.stackPointer - 2] + intStack[--this.stackPointer];
                result = 0;
                break;
            case 0x0F: // duplicate top modulo 128
                // Example: top 300 gives 300, 44 with 128 left unused one slot above.
                intStack[this.stackPointer] = intStack[this.stackPointer - 1];
                intStack[this.stackPointer + 1] = 128;
                // Java evaluates the left index before the right one, so the post-increment makes
                // the right operand the 128 at the next slot. The pointer advances by one, and the
                // result stays in the newly pushed slot.
                intStack[this.stackPointer++] %= intStack[this.stackPointer];
                result = 0;
                break;
            case 0x10: // top modulo 2
                // Writes the divisor into the free slot above the top without moving the pointer.
                // Java's % keeps the dividend's sign, so a top of -3 becomes -1.
                this.intStack[this.stackPointer] = 2;
                intStack[this.stackPointer - 1] = intStack[this.stackPointer - 1] % intStack[this.stackPointer];
                result = 0;
                break;
            case 0x11: // pop, register = 1 if zero
                // Example: a popped 0 sets the register to 1, and a popped 7 or -7 sets it to 0.
                intRegister = intStack[--this.stackPointer] != 0 ? 0 : 1;
                result = 0;
                break;
            case 0x12: // drop object
                objectStack[--this.stackPointer] = null;
                result = 0;
                break;
            case 0x13: // pop int into register
                intRegister = intStack[--this.stackPointer];
                result = 0;
                break;
            case 0x14:
                this.intStack[this.stackPointer++] = 8;
                result = 0;
                break;
            case 0x15:
                intStack[this.stackPointer++] = 34;
                result = 0;
                break;
            case 0x16: // clear object stack and push priority
                // Only slots below stackPointer are nulled, and int slots are left as they are.
                // Afterwards the stack holds exactly one entry, priority at slot 0.
                for (int i = this.stackPointer - 1; i >= 0; i--) objectStack[i] = null;
                this.stackPointer = 1;
                objectStack[0] = priority;
                result = 0;
                break;
            case 0x17: // push two null objects
                this.objectStack[this.stackPointer++] = null;
                objectStack[this.stackPointer++] = null;
                result = 0;
                break;
            case 0x18: // push first constructor object and null
                this.objectStack[this.stackPointer++] = objectStack[7];
                objectStack[this.stackPointer++] = null;
                result = 0;
                break;
            case 0x19:
                this.intStack[this.stackPointer++] = 2;
                intStack[this.stackPointer++] = 2;
                result = 0;
                break;
            case 0x1A: // modulo
                intStack[this.stackPointer - 2] = intStack[this.stackPointer - 2] % intStack[--this.stackPointer];
                result = 0;
                break;
            case 0x1B:
                this.intStack[this.stackPointer++] = 79;
                result = 0;
                break;
            case 0x1C: // add top two into both slots
                // Example: 3 and 4 become 7 and 7, and the pointer does not move.
                intStack[this.stackPointer - 2] = intStack[this.stackPointer - 2] + intStack[this.stackPointer - 1];
                intStack[this.stackPointer - 1] = intStack[this.stackPointer - 2];
                result = 0;
                break;
            case 0x1D: // top modulo 128
                this.intStack[this.stackPointer] = 128;
                // Example: top 200 becomes 72, with 128 left in the slot above.
                intStack[this.stackPointer - 1] = intStack[this.stackPointer - 1] % intStack[this.stackPointer];
                result = 0;
                break;
            case 0x1E: // pop, register = 1 if non-zero
                intRegister = intStack[--this.stackPointer] == 0 ? 0 : 1;
                result = 0;
                break;
            case 0x1F: // push both constructor objects
                this.objectStack[this.stackPointer++] = objectStack[7];
                objectStack[this.stackPointer++] = objectStack[8];
                result = 0;
                break;
            case 0x20:
                intStack[this.stackPointer++] = 89;
                result = 0;
                break;
            case 0x21: // add 69 to top and duplicate
                // Example: top 10 becomes 79, and a copy 79 is pushed above it, so the stack grows
                // by one.
                intStack[this.stackPointer] = 69;
                intStack[this.stackPointer - 1] = intStack[this.stackPointer - 1] + intStack[this.stackPointer];
                intStack[this.stackPointer] = intStack[this.stackPointer - 1];
                this.stackPointer++;
                result = 0;
                break;
            case 0x22: // add 75 to top
                // 75 stays in the slot above the top until a later push overwrites it.
                intStack[this.stackPointer] = 75;
                intStack[this.stackPointer - 1] = intStack[this.stackPointer - 1] + intStack[this.stackPointer];
                result = 0;
                break;
            case 0x23: // add 35 to top and duplicate
                intStack[this.stackPointer] = 35;
                intStack[this.stackPointer - 1] = intStack[this.stackPointer - 1] + intStack[this.stackPointer];
                this.intStack[this.stackPointer] = intStack[this.stackPointer - 1];
                this.stackPointer++;
                result = 0;
                break;
            case 0x24:
                this.intStack[this.stackPointer++] = 128;
                result = 0;
                break;
            case 0x25: // peek int into register
                // The value stays on the stack, unlike 0x13, which pops it.
                intRegister = intStack[this.stackPointer - 1];
                result = 0;
                break;
            case 0x26: // add 61 to top
                intStack[this.stackPointer] = 61;
                intStack[this.stackPointer - 1] = intStack[this.stackPointer - 1] + intStack[this.stackPointer];
                result = 0;
                break;
            case 0x27: // duplicate top
                this.intStack[this.stackPointer] = intStack[this.stackPointer - 1];
                this.stackPointer++;
                result = 0;
                break;
            case 0x28: // always divides by zero
                intStack[this.stackPointer] = 48;
                this.intStack[this.stackPointer + 1] = 0;
                intStack[this.stackPointer++] /= intStack[this.stackPointer];
                result = 0;
                break;
            case 0x29: // add 25 to top
                intStack[this.stackPointer] = 25;
                intStack[this.stackPointer - 1] = intStack[this.stackPointer - 1] + intStack[this.stackPointer];
                result = 0;
                break;
            case 0x2A:
                this.intStack[this.stackPointer++] = 48;
                result = 0;
                break;
            case 0x2B:
                this.intStack[this.stackPointer++] = 49;
                result = 0;
                break;
            case 0x2C:
                this.intStack[this.stackPointer++] = 45;
                result = 0;
                break;
            case 0x2D: // push 2 modulo 2
                this.intStack[this.stackPointer] = 2;
                this.intStack[this.stackPointer + 1] = 2;
                // Uses the same evaluation order as 0x0F: the pointer advances once and the pushed
                // value is 2 % 2 = 0, with 2 left in the slot above.
                intStack[this.stackPointer++] %= intStack[this.stackPointer];
                result = 0;
                break;
            case 0x2E:
                this.intStack[this.stackPointer++] = 51;
                result = 0;
                break;
            case 0x2F:
                this.intStack[this.stackPointer++] = 65;
                result = 0;
                break;
            case 0x30:
                this.intStack[this.stackPointer++] = 25;
                result = 0;
                break;
            case 0x31:
                intStack[this.stackPointer++] = 83;
                result = 0;
                break;
            case 0x32:
                intStack[this.stackPointer++] = 1;
                result = 0;
                break;
            case 0x33:
                this.intStack[this.stackPointer++] = 0;
                result = 0;
                break;
            case 0x34: // add 65 to top
                intStack[this.stackPointer] = 65;
                intStack[this.stackPointer - 1] = intStack[this.stackPointer - 1] + intStack[this.stackPointer];
                result = 0;
                break;
            case 0x35: // duplicate top, then push 128
                // Followed by 0x1A, this gives the same result as 0x0F: top 300 goes to 300, 300,
                // 128, then to 300, 44.
                intStack[this.stackPointer] = intStack[this.stackPointer - 1];
                intStack[this.stackPointer + 1] = 128;
                this.stackPointer += 2;
                result = 0;
                break;
            case 0x36: // add top two into both slots, then push 128
                // Following this with 0x1A reduces the copied sum modulo 128: 100 and 50 go to
                // 150, 150, 128, then to 150, 22.
                intStack[this.stackPointer - 2] = intStack[this.stackPointer - 2] + intStack[this.stackPointer - 1];
                intStack[this.stackPointer - 1] = intStack[this.stackPointer - 2];
                this.intStack[this.stackPointer++] = 128;
                result = 0;
                break;
            case 0x37:
                intStack[this.stackPointer++] = 10;
                this.intStack[this.stackPointer++] = 0;
                result = 0;
                break;
            case 0x38: // divide, then drop the next object slot
                // Uses the same pointer pattern as 0x09 but with int division, which truncates
                // toward zero: 7 and -2 give -3.
                intStack[this.stackPointer - 2] = intStack[this.stackPointer - 2] / intStack[--this.stackPointer];
                objectStack[--this.stackPointer] = null;
                result = 0;
                break;
            case 0x39:
                this.intStack[this.stackPointer++] = 30;
                result = 0;
                break;
            case 0x3A:
                this.intStack[this.stackPointer++] = 73;
                result = 0;
                break;
            case 0x3B:
                this.intStack[this.stackPointer++] = 75;
                result = 0;
                break;
            case 0x3C:
                this.intStack[this.stackPointer++] = 5;
                result = 0;
                break;
            case 0x3D:
                this.intStack[this.stackPointer++] = 119;
                result = 0;
                break;
            case 0x3E:
                this.intStack[this.stackPointer++] = 50;
                result = 0;
                break;
            case 0x3F:
                this.intStack[this.stackPointer++] = 0;
                result = 0;
                break;
            case 0x40: // add 121 to top
                intStack[this.stackPointer] = 121;
                intStack[this.stackPointer - 1] = intStack[this.stackPointer - 1] + intStack[this.stackPointer];
                result = 0;
                break;
            case 0x41:
                this.intStack[this.stackPointer++] = 46;
                result = 0;
                break;
            case 0x42:
                this.intStack[this.stackPointer++] = 61;
                result = 0;
                break;
            case 0x43:
                this.intStack[this.stackPointer++] = 10;
                result = 0;
                break;
            case 0x44:
                this.intStack[this.stackPointer++] = 37;
                result = 0;
                break;
            default:
                // Opcode 0 also lands here and returns 0, the same value a handled opcode returns.
                result = opcode;
                break;
        }

        return result;
    }

}
