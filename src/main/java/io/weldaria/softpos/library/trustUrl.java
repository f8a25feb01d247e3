/*
 * Runs a small stack interpreter: the caller sets `input` or `operand` as needed, then feeds
 * opcodes one at a time to `execute`, which changes the stacks and leaves results in `accumulator`
 * or `condition`. The int and object arrays share a single `stackPointer`, so a slot index holds
 * whichever kind of value the last opcode wrote there. Opcode 1 must run before opcodes 2 and 14,
 * because it sets the read position they walk upward from. Constructor arguments sit in slots 10
 * to 14, and opcodes 4, 42, 43, 47, 50, 52 and 70 read them, while opcodes 49 and 51 overwrite
 * them.
 */
package io.weldaria.softpos.library;

/**
 * Small stack machine: each opcode passed to {@link #execute(int)} pushes, pops or combines
 * values on the int and object stacks. Slots 10 to 14 hold the constructor arguments.
 */
public class trustUrl {
    private final long[] longStack = new long[15];
    private final float[] floatStack = new float[15];
    private final double[] doubleStack = new double[15];
    /**
     * Object side of the shared stack; opcodes that pop it (2, 7, 8, 27, 32, 36, 49, 51, 74) null
     * the vacated slot. Pushes that go past slot 9 would land on the constructor arguments.
     */
    private final Object[] objectStack = new Object[15];
    /**
     * Int side of the shared stack, indexed by the same `stackPointer` as `objectStack`; slot 13
     * keeps the int constructor argument.
     */
    private final int[] intStack = new int[15];
    /**
     * Receives the object read by opcode 2 (next slot from the read position) or opcode 8 (current
     * top).
     */
    public Object accumulator = null;
    /**
     * Value that opcode 3 pushes and that opcode 25 installs as the only entry after clearing the
     * stack.
     */
    public Object input = null;
    /**
     * Drop count for opcode 1 and the value that opcode 10 pushes; the caller must set it before
     * sending either opcode.
     */
    public int operand = 0;
    /**
     * Result of the test opcodes: 15 and 21 give 0 or 1 from a popped int, 22 and 14 copy an int,
     * 71 copies the top int without popping, and 74 gives 1 only when two popped objects are the
     * same reference.
     */
    public int condition = 0;
    /**
     * Index of the next free slot, so the top entry is at `stackPointer - 1`; it starts at 0 for
     * an empty stack.
     */
    private int stackPointer = 0;
    /**
     * Starts at -1, so opcodes 2 and 14 fail with an index error until opcode 1 has set a real
     * position.
     */
    private int readIndex = -1;
    public float savedFloat = 0.0f;
    public long savedLong = 0;
    public double savedDouble = 0.0d;
    public float tempFloat = 0.0f;
    public long tempLong = 0;
    public double tempDouble = 0.0d;

    /**
     * Sets only slots 10 and 11; the other argument slots keep their defaults of null or 0.
     */
    public trustUrl(Object slot10, Object slot11) {
        this.objectStack[10] = slot10;
        this.objectStack[11] = slot11;
    }

    /**
     * The fourth argument goes into the int stack because opcodes 47 and 50 read `intStack[13]`,
     * not the object slot.
     */
    public trustUrl(Object slot10, Object slot11, Object slot12, int slot13, Object slot14) {
        this.objectStack[10] = slot10;
        this.objectStack[11] = slot11;
        this.objectStack[12] = slot12;
        this.intStack[13] = slot13;
        this.objectStack[14] = slot14;
    }

    public trustUrl(Object slot10, Object slot11, Object slot12) {
        this.objectStack[10] = slot10;
        this.objectStack[11] = slot11;
        this.objectStack[12] = slot12;
    }

    public trustUrl(Object slot10) {
        this.objectStack[10] = slot10;
    }

    /**
     * Returns 0 for each opcode from 1 to 79 and returns the opcode itself for any other value, so
     * 0 also comes back for opcode 0.
     */
    public int execute(int i) {
        switch (i) {
            case 1:
                // Drops `operand` entries and points the read position at the first of them; for
                // example, with `stackPointer` 5 and `operand` 2 the pointer becomes 3, and
                // opcodes 2 and 14 then read slot 3 and then slot 4.
                this.stackPointer -= this.operand;
                this.readIndex = this.stackPointer;
                return 0;
            case 2: {
                // Reads from the read position rather than the top and advances it by one,
                // clearing the slot so the stack no longer holds the reference.
                Object[] objects = this.objectStack;
                int index = this.readIndex;
                this.readIndex = index + 1;
                this.accumulator = objects[index];
                objects[index] = null;
                return 0;
            }
            case 3: {
                Object[] objects = this.objectStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                objects[sp] = this.input;
                return 0;
            }
            case 4: {
                Object[] objects = this.objectStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                // Pushes a copy of constructor slot 10; the argument itself stays in place.
                objects[sp] = objects[10];
                return 0;
            }
            case 5: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 2;
                return 0;
            }
            case 6: {
                // Pops the divisor, then replaces the new top with the remainder, e.g. [7, 3]
                // becomes [1]; Java's % keeps the dividend's sign, so -7 % 3 gives -1.
                this.stackPointer--;
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                ints[sp - 1] = ints[sp - 1] % ints[sp];
                return 0;
            }
            case 7:
                // Pops one entry and releases any object reference left in that slot.
                this.stackPointer--;
                this.objectStack[this.stackPointer] = null;
                return 0;
            // Takes the top object into `accumulator` and nulls its slot but leaves `stackPointer`
            // unchanged, so the depth stays the same.
            case 8: {
                Object[] objects = this.objectStack;
                int sp = this.stackPointer;
                this.accumulator = objects[sp - 1];
                objects[sp - 1] = null;
                return 0;
            }
            // Does nothing and reports success.
            case 9:
                return 0;
            case 10: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = this.operand;
                return 0;
            }
            // Pushes fixed constants; opcodes 5, 17, 19, 23, 24, 37, 38, 40 and others down to 79
            // work the same way with their own values.
            case 11: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 95;
                return 0;
            }
            case 12: {
                // Pops two ints and pushes their sum, e.g. [5, 3] becomes [8]; the addition wraps
                // around on int overflow.
                this.stackPointer--;
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                ints[sp - 1] = ints[sp - 1] + ints[sp];
                return 0;
            }
            // Duplicates the top int and then pushes 128, so [x] becomes [x, x, 128] and the depth
            // grows by two.
            case 13: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                int top = ints[sp - 1];
                int next = this.stackPointer;
                this.stackPointer = next + 1;
                ints[sp] = top;
                ints[next] = 128;
                return 0;
            }
            // Reads the next int from the read position into `condition` without clearing the
            // slot, in the same order as opcode 2.
            case 14: {
                int[] ints = this.intStack;
                int index = this.readIndex;
                this.readIndex = index + 1;
                this.condition = ints[index];
                return 0;
            }
            // Pops an int and sets `condition` to 1 when it was zero and 0 otherwise, the opposite
            // of opcode 21.
            case 15:
                this.stackPointer--;
                this.condition = this.intStack[this.stackPointer] != 0 ? 0 : 1;
                return 0;
            case 16: {
                Object[] objects = this.objectStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                objects[sp] = null;
                this.intStack[sp] = ((int[]) objects[sp]).length;
                return 0;
            }
            case 17: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 67;
                return 0;
            }
            // Adds the top two ints and leaves the sum in both slots, so [a, b] becomes [a+b, a+b]
            // and the depth is unchanged.
            case 18: {
                int sp = this.stackPointer;
                this.stackPointer = sp - 1;
                int[] ints = this.intStack;
                ints[sp - 2] = ints[sp - 2] + ints[sp - 1];
                this.stackPointer = sp;
                ints[sp - 1] = ints[sp - 2];
                return 0;
            }
            case 19: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 128;
                return 0;
            }
            // Pushes 2 and pops it straight back as a divisor, so the net effect is top = top % 2
            // at the same depth, e.g. 7 becomes 1 and -7 becomes -1.
            case 20: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 2;
                this.stackPointer = sp;
                int top = this.stackPointer;
                ints[top - 1] = ints[top - 1] % ints[top];
                return 0;
            }
            // Pops an int and sets `condition` to 1 when it was nonzero.
            case 21:
                this.stackPointer--;
                this.condition = this.intStack[this.stackPointer] == 0 ? 0 : 1;
                return 0;
            // Pops an int into `condition` as is, with no mapping to 0 or 1.
            case 22: {
                int[] ints = this.intStack;
                this.stackPointer--;
                this.condition = ints[this.stackPointer];
                return 0;
            }
            case 23: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 21;
                return 0;
            }
            case 24: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 47;
                return 0;
            }
            // Clears every object slot below the current pointer and then restarts with `input` as
            // the only entry at slot 0; the int slots keep their old values.
            case 25:
                for (int slot = this.stackPointer - 1; slot >= 0; slot--) {
                    this.objectStack[slot] = null;
                }
                this.stackPointer = 1;
                this.objectStack[0] = this.input;
                return 0;
            // Pushes two copies of 2 in one step.
            case 26: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 2;
                this.stackPointer = sp + 2;
                ints[sp + 1] = 2;
                return 0;
            }
            // Computes the remainder of the top two ints, then drops both entries and nulls the
            // object slot at the new top, so [a, b] loses two entries and the remainder stays
            // behind, unused, above the pointer.
            case 27: {
                this.stackPointer--;
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                ints[sp - 1] = ints[sp - 1] % ints[sp];
                this.stackPointer--;
                this.objectStack[this.stackPointer] = null;
                return 0;
            }
            // Adds 91 to the top int and then duplicates it, so [x] becomes [x+91, x+91].
            case 28: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 91;
                this.stackPointer = sp;
                int top = this.stackPointer;
                ints[top - 1] = ints[top - 1] + ints[top];
                this.stackPointer = sp + 1;
                ints[sp] = ints[sp - 1];
                return 0;
            }
            // Pushes a null object, which opcode 74 can then compare by reference.
            case 29: {
                Object[] objects = this.objectStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                objects[sp] = null;
                return 0;
            }
            case 30: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 0;
                return 0;
            }
            case 31: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 1;
                return 0;
            }
            // Reduces the top int modulo 2 and then pops it, nulling its object slot, so the net
            // effect is dropping one entry.
            case 32: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 2;
                this.stackPointer = sp;
                int top = this.stackPointer;
                ints[top - 1] = ints[top - 1] % ints[top];
                this.stackPointer--;
                this.objectStack[this.stackPointer] = null;
                return 0;
            }
            // Adds 5 to the top int in place; opcodes 39, 45, 53 and 76 do the same with 73, 57,
            // 23 and 61.
            case 33: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 5;
                this.stackPointer = sp;
                int top = this.stackPointer;
                ints[top - 1] = ints[top - 1] + ints[top];
                return 0;
            }
            // Pushes a copy of the top int.
            case 34: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = ints[sp - 1];
                return 0;
            }
            // Reduces the top int modulo 128 in place, e.g. 200 becomes 72 while -5 stays -5.
            case 35: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 128;
                this.stackPointer = sp;
                int top = this.stackPointer;
                ints[top - 1] = ints[top - 1] % ints[top];
                return 0;
            }
            // Replaces the top object with its length as an int in the same slot; the top object
            // must be an int[] or the cast throws, and the depth does not change.
            case 36: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                Object[] objects = this.objectStack;
                Object array = objects[sp - 1];
                objects[sp - 1] = null;
                ints[sp - 1] = ((int[]) array).length;
                return 0;
            }
            case 37: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 11;
                return 0;
            }
            case 38: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 20;
                return 0;
            }
            case 39: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 73;
                this.stackPointer = sp;
                int top = this.stackPointer;
                ints[top - 1] = ints[top - 1] + ints[top];
                return 0;
            }
            case 40: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 107;
                return 0;
            }
            // Same sum and duplicate as opcode 18, then pushes 128, so [a, b] becomes [a+b, a+b,
            // 128].
            case 41: {
                int sp = this.stackPointer;
                this.stackPointer = sp - 1;
                int[] ints = this.intStack;
                ints[sp - 2] = ints[sp - 2] + ints[sp - 1];
                this.stackPointer = sp;
                ints[sp - 1] = ints[sp - 2];
                this.stackPointer = sp + 1;
                ints[sp] = 128;
                return 0;
            }
            // Pushes copies of constructor slots 11 and 12; these slots can hold replacement
            // values written by opcodes 49 and 51.
            case 42: {
                Object[] objects = this.objectStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                objects[sp] = objects[11];
                return 0;
            }
            case 43: {
                Object[] objects = this.objectStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                objects[sp] = objects[12];
                return 0;
            }
            // Pushes 2 twice and pops one as a divisor, so the net effect is pushing 0 (2 % 2).
            case 44: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 2;
                this.stackPointer = sp + 2;
                ints[sp + 1] = 2;
                this.stackPointer = sp + 1;
                ints[sp] = ints[sp] % ints[sp + 1];
                return 0;
            }
            case 45: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 57;
                this.stackPointer = sp;
                int top = this.stackPointer;
                ints[top - 1] = ints[top - 1] + ints[top];
                return 0;
            }
            // Pushes a copy of the top int reduced modulo 128, so [x] becomes [x, x % 128] and the
            // original stays underneath.
            case 46: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = ints[sp - 1];
                this.stackPointer = sp + 2;
                ints[sp + 1] = 128;
                this.stackPointer = sp + 1;
                ints[sp] = ints[sp] % ints[sp + 1];
                return 0;
            }
            // Pushes the int argument from slot 13 and then 1; a following opcode 48 turns the
            // pair into the argument's lowest bit.
            case 47: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = ints[13];
                this.stackPointer = sp + 2;
                ints[sp + 1] = 1;
                return 0;
            }
            // Pops two ints and pushes their bitwise AND, e.g. [6, 1] becomes [0] and [7, 1]
            // becomes [1].
            case 48: {
                this.stackPointer--;
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                ints[sp - 1] = ints[sp - 1] & ints[sp];
                return 0;
            }
            // Pops the top object into slot 11, replacing the constructor argument that opcodes 42
            // and 52 read afterwards.
            case 49: {
                this.stackPointer--;
                Object[] objects = this.objectStack;
                int sp = this.stackPointer;
                Object value = objects[sp];
                objects[sp] = null;
                objects[11] = value;
                return 0;
            }
            case 50: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = ints[13];
                return 0;
            }
            // Pops the top object into slot 12, replacing the value that opcodes 43 and 52 read.
            case 51: {
                this.stackPointer--;
                Object[] objects = this.objectStack;
                int sp = this.stackPointer;
                Object value = objects[sp];
                objects[sp] = null;
                objects[12] = value;
                return 0;
            }
            // Pushes slots 10, 11 and 12 in that order, so slot 12's value ends on top.
            case 52: {
                Object[] objects = this.objectStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                objects[sp] = objects[10];
                this.stackPointer = sp + 2;
                objects[sp + 1] = objects[11];
                this.stackPointer = sp + 3;
                objects[sp + 2] = objects[12];
                return 0;
            }
            case 53: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 23;
                this.stackPointer = sp;
                int top = this.stackPointer;
                ints[top - 1] = ints[top - 1] + ints[top];
                return 0;
            }
            case 54: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 15;
                return 0;
            }
            // Pushes 3 and shifts it left by 3, for a net single push of 24.
            case 55: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 3;
                this.stackPointer = sp + 2;
                ints[sp + 1] = 3;
                this.stackPointer = sp + 1;
                ints[sp] = ints[sp] << ints[sp + 1];
                return 0;
            }
            // Adds 3 to the top int and then duplicates it, so [x] becomes [x+3, x+3].
            case 56: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 3;
                this.stackPointer = sp;
                int top = this.stackPointer;
                ints[top - 1] = ints[top - 1] + ints[top];
                this.stackPointer = sp + 1;
                ints[sp] = ints[sp - 1];
                return 0;
            }
            case 57: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 86;
                this.stackPointer = sp + 2;
                ints[sp + 1] = 0;
                this.stackPointer = sp + 1;
                ints[sp] = ints[sp] / ints[sp + 1];
                return 0;
            }
            case 58: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 68;
                return 0;
            }
            case 59: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 7;
                return 0;
            }
            // Subtracts the top int from the one below it and keeps only the low 16 bits as an
            // unsigned value, e.g. 5 - 7 = -2 becomes 65534.
            case 60: {
                this.stackPointer--;
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                ints[sp - 1] = ints[sp - 1] - ints[sp];
                ints[sp - 1] = (char) ints[sp - 1];
                return 0;
            }
            case 61: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = -1;
                return 0;
            }
            // Pushes 48 and then 0, so 0 ends on top.
            case 62: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 48;
                this.stackPointer = sp + 2;
                ints[sp + 1] = 0;
                return 0;
            }
            // Pops two ints and pushes their plain int difference, with no 16-bit masking, unlike
            // opcode 60.
            case 63: {
                this.stackPointer--;
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                ints[sp - 1] = ints[sp - 1] - ints[sp];
                return 0;
            }
            // Pushes three ints at once, 29977 followed by two zeros.
            case 64: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 29977;
                this.stackPointer = sp + 2;
                ints[sp + 1] = 0;
                this.stackPointer = sp + 3;
                ints[sp + 2] = 0;
                return 0;
            }
            // Adds the top two ints and keeps the low 16 bits, e.g. 65535 + 2 becomes 1.
            case 65: {
                this.stackPointer--;
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                ints[sp - 1] = ints[sp - 1] + ints[sp];
                ints[sp - 1] = (char) ints[sp - 1];
                return 0;
            }
            // Pushes 1 and then 0, so 0 ends on top.
            case 66: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 1;
                this.stackPointer = sp + 2;
                ints[sp + 1] = 0;
                return 0;
            }
            case 67: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 41;
                return 0;
            }
            case 68: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 25;
                return 0;
            }
            case 69: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 31;
                return 0;
            }
            // Multiplies the top two ints into the lower slot and puts the slot 10 argument into
            // the object side of the upper slot, so the depth stays the same and the top is now an
            // object entry over the product.
            case 70: {
                int sp = this.stackPointer;
                this.stackPointer = sp - 1;
                int[] ints = this.intStack;
                ints[sp - 2] = ints[sp - 2] * ints[sp - 1];
                Object[] objects = this.objectStack;
                this.stackPointer = sp;
                objects[sp - 1] = objects[10];
                return 0;
            }
            // Copies the top int into `condition` without popping it, so the value stays available
            // to later opcodes.
            case 71:
                this.condition = this.intStack[this.stackPointer - 1];
                return 0;
            case 72: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 99;
                return 0;
            }
            // Adds 69 to the top int and then duplicates it, so [x] becomes [x+69, x+69].
            case 73: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 69;
                this.stackPointer = sp;
                int top = this.stackPointer;
                ints[top - 1] = ints[top - 1] + ints[top];
                this.stackPointer = sp + 1;
                ints[sp] = ints[sp - 1];
                return 0;
            }
            // Pops two objects and sets `condition` to 1 only when both are the same reference;
            // equal but distinct objects give 0. Both slots are nulled.
            case 74: {
                int sp = this.stackPointer;
                this.stackPointer = sp - 2;
                Object[] objects = this.objectStack;
                Object left = objects[sp - 2];
                objects[sp - 2] = null;
                Object right = objects[sp - 1];
                objects[sp - 1] = null;
                this.condition = left != right ? 0 : 1;
                return 0;
            }
            case 75: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 23;
                return 0;
            }
            case 76: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 61;
                this.stackPointer = sp;
                int top = this.stackPointer;
                ints[top - 1] = ints[top - 1] + ints[top];
                return 0;
            }
            case 77: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 97;
                return 0;
            }
            case 78: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 59;
                return 0;
            }
            case 79: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 52;
                return 0;
            }
            // Any opcode outside 1 to 79 leaves the state untouched.
            default:
                return i;
        }
    }
}
