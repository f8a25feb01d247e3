/*
 * Implements a small stack machine in which each call to execute performs one numbered
 * instruction. The instructions work on five parallel typed stacks (int, long, float, double and
 * Object) that share a single stackPointer index and hold 13 slots each. Slots 8 to 12 double as
 * fixed registers that the constructors seed and some instructions read or overwrite, so a stack
 * deep enough to reach index 8 overwrites them. Values enter through public fields such as
 * inputObject, frameSize, longValue, floatOperand and doubleOperand, and leave through result,
 * longResult, floatValue and refValue. Instruction 1 anchors the read cursor pc at the base of a
 * dropped frame, and the cursor-read instructions then fetch successive slots upward from there.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers.mockcards;

public class InternalReader {
    /**
     * Pushed onto the long stack by opcode 62; no instruction here writes it, so it must be set
     * before that instruction runs.
     */
    public long longValue;
    /**
     * Written by opcode 59 with the long at pc; pc advances by one each time, so repeated 59s read
     * consecutive long slots.
     */
    public long longResult;
    /**
     * Set by opcode 66 from the float slot at pc, using the same cursor as longResult.
     */
    public float floatValue;
    /**
     * Pushed by opcode 39 onto the same float array that the literal float pushes (41, 52, 74) and
     * the float comparisons use.
     */
    public float floatOperand;
    public double doubleValue;
    /**
     * Pushed by opcode 36; opcodes 38 and 51 compare double pairs and turn them into an int sign.
     */
    public double doubleOperand;
    /**
     * Receives an object either from the pc cursor (opcode 2) or from the top of the object stack
     * (opcode 8); in both cases the source slot is set to null after the copy.
     */
    public Object refValue;
    /**
     * Int output of opcodes 14, 15, 18 and 21; 15 and 18 store only 0 or 1, while 14 and 21 copy
     * an int slot unchanged.
     */
    public int result;
    /**
     * Index of the next free slot, shared by all five arrays, so a push on one typed stack also
     * moves past that index on the others; pushes need it within 0..12 or the array access throws
     * ArrayIndexOutOfBoundsException.
     */
    private int stackPointer;
    /**
     * Read cursor set by opcode 1 and advanced by opcodes 2, 14, 59 and 66; the constructors start
     * it at -1, so a cursor read before any opcode 1 indexes slot -1 and throws
     * ArrayIndexOutOfBoundsException.
     */
    private int pc;
    /**
     * Pushed by opcode 3, and placed at slot 0 by opcode 24 when that opcode resets the object
     * stack.
     */
    public Object inputObject;
    /**
     * Number of slots opcode 1 drops before anchoring pc; opcode 10 also pushes it as an int.
     */
    public int frameSize;
    /**
     * Int slots 9 and 10 are seeded by the four-argument constructor and pushed back by opcodes 96
     * and 98.
     */
    private final int[] intStack = new int[13];
    private final long[] longStack = new long[13];
    private final float[] floatStack = new float[13];
    private final double[] doubleStack = new double[13];
    /**
     * Object slots 8, 9, 11 and 12 serve as registers: the constructors fill 8, 9 and 11, opcodes
     * 95 and 100 pop into 12 and 9, and opcodes 4, 58, 78, 97, 99 and 106 copy them back onto the
     * top.
     */
    private final Object[] objectStack = new Object[13];

    /**
     * Runs a single stack-machine instruction. Returns 0 when the opcode was handled,
     * otherwise the opcode itself.
     */
    public int execute(int index) {
        // Default flag for opcodes 15 and 18, which clear it to 0 when their test matches; every
        // other case ignores it.
        int i = 1;
        switch (index) {
            // Drops frameSize slots and points pc at the new top, so later cursor reads start at
            // the lowest dropped slot. Example: stackPointer 5 and frameSize 2 give stackPointer 3
            // and pc 3, so the next opcode 14 reads intStack[3] and the one after reads
            // intStack[4]. Nothing is cleared, which is why the dropped values stay readable.
            case 1:
                this.stackPointer -= this.frameSize;
                this.pc = this.stackPointer;
                return 0;
            // Reads the object at pc into refValue, advances pc, and nulls the slot so the stack
            // no longer holds that reference; stackPointer does not move.
            case 2: {
                Object[] objects = this.objectStack;
                int position = this.pc;
                this.pc = position + 1;
                Object value = objects[position];
                objects[position] = null;
                this.refValue = value;
                return 0;
            }
            // Pushes inputObject; this opcode and opcode 24 are the ways that field reaches the
            // object stack.
            case 3: {
                Object[] objects = this.objectStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                objects[top] = this.inputObject;
                return 0;
            }
            // Pushes the object held in register slot 8, which every constructor sets; the
            // register itself keeps its value.
            case 4: {
                Object[] objects = this.objectStack;
                objects[this.stackPointer] = objects[8];
                this.stackPointer++;
                return 0;
            }
            // Pushes the int literal 2. Like each literal push below, it writes at stackPointer
            // and raises it by one without touching the other typed arrays at that index.
            case 5: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 2;
                return 0;
            }
            // Pops the divisor and replaces the value beneath with the remainder. Java's % takes
            // the dividend's sign, so 7 % 2 is 1 and -7 % 2 is -1. A zero divisor throws
            // ArithmeticException after stackPointer has already been lowered.
            case 6: {
                int top = this.stackPointer;
                this.stackPointer = top - 1;
                int[] ints = this.intStack;
                ints[top - 2] = ints[top - 2] % ints[this.stackPointer];
                return 0;
            }
            // Pops the object stack by one and nulls the freed slot.
            case 7: {
                int top = this.stackPointer;
                this.stackPointer = top - 1;
                this.objectStack[top - 1] = null;
                return 0;
            }
            // Copies the top object into refValue and nulls that slot without lowering
            // stackPointer, so the slot stays counted but now holds null.
            case 8: {
                Object[] objects = this.objectStack;
                int top = this.stackPointer;
                Object value = objects[top - 1];
                objects[top - 1] = null;
                this.refValue = value;
                return 0;
            }
            // Does nothing but still reports the opcode as handled.
            case 9:
                return 0;
            // Pushes frameSize as an int, so a program can see the amount opcode 1 will drop.
            case 10: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = this.frameSize;
                return 0;
            }
            // Pushes 75 onto the int stack.
            case 11: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 75;
                return 0;
            }
            // Adds the top two ints, then duplicates the sum, leaving the stack height unchanged
            // with the sum in both slots. Example: [4, 6] becomes [10, 10].
            case 12: {
                int top = this.stackPointer;
                this.stackPointer = top - 1;
                int[] ints = this.intStack;
                ints[top - 2] = ints[top - 2] + ints[this.stackPointer];
                this.stackPointer = top;
                ints[top - 1] = ints[top - 2];
                return 0;
            }
            // Pushes 128 and folds it in straight away as a modulus, so the net effect is top =
            // top % 128 with stackPointer unchanged. Example: 300 becomes 44, and -300 becomes -44
            // because the sign follows the dividend.
            case 13: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 128;
                this.stackPointer = top;
                ints[top - 1] = ints[top - 1] % ints[this.stackPointer];
                return 0;
            }
            // Copies the int at pc into result and advances pc, reading the frame anchored by
            // opcode 1 one slot at a time.
            case 14: {
                int[] ints = this.intStack;
                int position = this.pc;
                this.pc = position + 1;
                this.result = ints[position];
                return 0;
            }
            // Pops an int and sets result to 1 when it is nonzero, 0 when it is zero.
            case 15: {
                int top = this.stackPointer;
                this.stackPointer = top - 1;
                int value = this.intStack[top - 1];
                if (value == 0) {
                    i = 0;
                }
                this.result = i;
                return 0;
            }
            // Same as opcode 13 but with modulus 2: top becomes top % 2, which is 0, 1 or -1.
            case 16: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 2;
                this.stackPointer = top;
                ints[top - 1] = ints[top - 1] % ints[this.stackPointer];
                return 0;
            }
            // Pushes 65.
            case 17: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 65;
                return 0;
            }
            // Pops an int and sets result to 1 when it is zero, 0 otherwise, the inverse of opcode
            // 15.
            case 18: {
                int top = this.stackPointer;
                this.stackPointer = top - 1;
                int value = this.intStack[top - 1];
                if (value != 0) {
                    i = 0;
                }
                this.result = i;
                return 0;
            }
            // Pushes null onto the object stack.
            case 19: {
                Object[] objects = this.objectStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                objects[top] = null;
                return 0;
            }
            // Replaces the int[] on top of the object stack with its length, written into the int
            // array at the same index. It then lowers stackPointer below that index and nulls the
            // object slot, so the length sits in the slot that is now the next free position. Any
            // object that is not an int[] throws ClassCastException, and null throws
            // NullPointerException.
            case 20: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                Object[] objects = this.objectStack;
                Object value = objects[top - 1];
                objects[top - 1] = null;
                ints[top - 1] = ((int[]) value).length;
                this.stackPointer = top - 1;
                this.objectStack[top - 1] = null;
                return 0;
            }
            // Pops the top int into result.
            case 21: {
                int[] ints = this.intStack;
                int top = this.stackPointer - 1;
                this.stackPointer = top;
                this.result = ints[top];
                return 0;
            }
            // Pushes the int 1; opcode 23 pushes 0.
            case 22: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 1;
                return 0;
            }
            case 23: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 0;
                return 0;
            }
            // Resets the object stack: nulls every slot below stackPointer, puts inputObject at
            // slot 0 and sets stackPointer to 1. Register slots 8 and up survive only when
            // stackPointer was 8 or less, because the loop clears only indexes below it. The int,
            // long, float and double arrays are not cleared.
            case 24:
                for (int slot = this.stackPointer - 1; slot >= 0; slot--) {
                    this.objectStack[slot] = null;
                }
                this.objectStack[0] = this.inputObject;
                this.stackPointer = 1;
                return 0;
            // Takes the remainder as in opcode 6, then pops one more level and nulls the object
            // slot at the new top index. stackPointer ends two below where it started, with the
            // remainder in the now free int slot.
            case 25: {
                int top = this.stackPointer;
                this.stackPointer = top - 1;
                int[] ints = this.intStack;
                ints[top - 2] = ints[top - 2] % ints[this.stackPointer];
                this.stackPointer = top - 2;
                this.objectStack[this.stackPointer] = null;
                return 0;
            }
            // Pushes 87.
            case 26: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 87;
                return 0;
            }
            // Pops the top int and adds it into the one beneath. Overflow wraps, so
            // Integer.MAX_VALUE + 1 gives Integer.MIN_VALUE.
            case 27: {
                int top = this.stackPointer;
                this.stackPointer = top - 1;
                int[] ints = this.intStack;
                ints[top - 2] = ints[top - 2] + ints[this.stackPointer];
                return 0;
            }
            // Duplicates the top int; on an empty stack it reads index -1 and throws.
            case 28: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = ints[top - 1];
                return 0;
            }
            // Pushes two ints, 90 then 0, raising stackPointer by two.
            case 29: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 90;
                this.stackPointer++;
                ints[this.stackPointer - 1] = 0;
                return 0;
            }
            // Divides the second int by the top, then drops two levels and nulls the object slot
            // at the new top, as opcode 25 does for remainders. Integer division truncates toward
            // zero, so -7 / 2 is -3; a zero divisor throws ArithmeticException.
            case 30: {
                int top = this.stackPointer;
                this.stackPointer = top - 1;
                int[] ints = this.intStack;
                ints[top - 2] = ints[top - 2] / ints[this.stackPointer];
                this.stackPointer = top - 2;
                this.objectStack[this.stackPointer] = null;
                return 0;
            }
            // Pushes 107; opcodes 32 to 34 are plain literal pushes of the same form.
            case 31: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 107;
                return 0;
            }
            case 32: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 21;
                return 0;
            }
            case 33: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 71;
                return 0;
            }
            case 34: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 13;
                return 0;
            }
            // Subtracts the top int from the one beneath, then pushes 174 into the freed slot, so
            // stackPointer is unchanged overall.
            case 35: {
                int top = this.stackPointer;
                this.stackPointer = top - 1;
                int[] ints = this.intStack;
                ints[top - 2] = ints[top - 2] - ints[this.stackPointer];
                this.stackPointer = top;
                ints[top - 1] = 174;
                return 0;
            }
            // Pushes doubleOperand onto the double stack; the int slot at the same index keeps
            // whatever it held.
            case 36: {
                double[] doubles = this.doubleStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                doubles[top] = this.doubleOperand;
                return 0;
            }
            // Pushes 0.0; when opcode 38 follows, the result is the sign of the double beneath.
            case 37: {
                double[] doubles = this.doubleStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                doubles[top] = 0.0d;
                return 0;
            }
            // Pops one double and writes the comparison of the two top doubles as an int: 1 if the
            // lower one is greater, 0 if they are equal, -1 otherwise. A NaN on either side fails
            // both tests and yields -1, while -0.0 and 0.0 compare equal and yield 0.
            case 38: {
                int top = this.stackPointer;
                this.stackPointer = top - 1;
                int[] ints = this.intStack;
                double[] doubles = this.doubleStack;
                double left = doubles[top - 2];
                double right = doubles[this.stackPointer];
                ints[top - 2] = left > right ? 1 : left == right ? 0 : -1;
                return 0;
            }
            // Pushes floatOperand onto the float stack.
            case 39: {
                float[] floats = this.floatStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                floats[top] = this.floatOperand;
                return 0;
            }
            // Adds the top two ints, then pushes -1 into the freed slot, leaving stackPointer
            // unchanged.
            case 40: {
                int top = this.stackPointer;
                this.stackPointer = top - 1;
                int[] ints = this.intStack;
                ints[top - 2] = ints[top - 2] + ints[this.stackPointer];
                this.stackPointer = top;
                ints[top - 1] = -1;
                return 0;
            }
            // Pushes 0.0f.
            case 41: {
                float[] floats = this.floatStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                floats[top] = 0.0f;
                return 0;
            }
            // Does three steps in one. It compares the top two floats into an int (1, 0 or -1,
            // with NaN giving -1), adds that sign into the int beneath, then narrows the sum
            // through char, which keeps only the low 16 bits as an unsigned value. Example: a sum
            // of -1 becomes 65535. stackPointer ends two below its start.
            case 42: {
                int top = this.stackPointer;
                this.stackPointer = top - 1;
                int[] ints = this.intStack;
                float[] floats = this.floatStack;
                float left = floats[top - 2];
                float right = floats[this.stackPointer];
                ints[top - 2] = left > right ? 1 : left == right ? 0 : -1;
                int next = this.stackPointer;
                this.stackPointer = next - 1;
                ints[next - 2] = ints[next - 2] + ints[this.stackPointer];
                int last = this.stackPointer;
                ints[last - 1] = (char) ints[last - 1];
                return 0;
            }
            // Sets top = top % 2, then pops that result and nulls its object slot, so stackPointer
            // drops by one with the remainder left in the freed int slot.
            case 43: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 2;
                this.stackPointer = top;
                ints[top - 1] = ints[top - 1] % ints[this.stackPointer];
                this.stackPointer = top - 1;
                this.objectStack[top - 1] = null;
                return 0;
            }
            // Adds 119 to the top int in place; the 119 is written at stackPointer, but
            // stackPointer returns to its starting value.
            case 44: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 119;
                this.stackPointer = top;
                ints[top - 1] = ints[top - 1] + ints[top];
                return 0;
            }
            // Duplicates the top int and then pushes 128, raising stackPointer by two.
            case 45: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = ints[top - 1];
                this.stackPointer++;
                ints[this.stackPointer - 1] = 128;
                return 0;
            }
            // Adds 15 to the top int, then duplicates it; stackPointer rises by one. Example: [5]
            // becomes [20, 20].
            case 46: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 15;
                this.stackPointer = top;
                ints[top - 1] = ints[top - 1] + ints[this.stackPointer];
                this.stackPointer = top + 1;
                ints[top] = ints[top - 1];
                return 0;
            }
            // Pushes 128, the same literal opcode 13 uses as a modulus.
            case 47: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 128;
                return 0;
            }
            // Pushes 94.
            case 48: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 94;
                return 0;
            }
            // Multiplies the top two ints into the lower slot and pops once. The product wraps on
            // overflow, so 65536 * 65536 gives 0.
            case 49: {
                int top = this.stackPointer;
                this.stackPointer = top - 1;
                int[] ints = this.intStack;
                ints[top - 2] = ints[top - 2] * ints[this.stackPointer];
                return 0;
            }
            // Pushes 22829 then 0, raising stackPointer by two.
            case 50: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 22829;
                this.stackPointer++;
                ints[this.stackPointer - 1] = 0;
                return 0;
            }
            // Compares the top two doubles into an int sign, shifts the int beneath left by that
            // sign, then pushes -1 where the sign was. Java uses only the low five bits of an int
            // shift count, so a sign of -1 shifts by 31, a sign of 1 doubles the value and 0
            // leaves it alone. Example: 3 with sign 1 becomes 6. stackPointer ends one below its
            // start.
            case 51: {
                int top = this.stackPointer;
                this.stackPointer = top - 1;
                int[] ints = this.intStack;
                double[] doubles = this.doubleStack;
                double left = doubles[top - 2];
                double right = doubles[this.stackPointer];
                ints[top - 2] = left > right ? 1 : left == right ? 0 : -1;
                this.stackPointer = top - 2;
                ints[top - 3] = ints[top - 3] << ints[top - 2];
                this.stackPointer = top - 1;
                ints[top - 2] = -1;
                return 0;
            }
            // Pushes 2.0f.
            case 52: {
                float[] floats = this.floatStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                floats[top] = 2.0f;
                return 0;
            }
            // Float comparison only, as in the first step of opcode 42: 1, 0 or -1, with NaN
            // giving -1.
            case 53: {
                int top = this.stackPointer;
                this.stackPointer = top - 1;
                int[] ints = this.intStack;
                float[] floats = this.floatStack;
                float left = floats[top - 2];
                float right = floats[this.stackPointer];
                ints[top - 2] = left > right ? 1 : left == right ? 0 : -1;
                return 0;
            }
            // Subtracts the top int from the one beneath and pops once.
            case 54: {
                int top = this.stackPointer;
                this.stackPointer = top - 1;
                int[] ints = this.intStack;
                ints[top - 2] = ints[top - 2] - ints[this.stackPointer];
                return 0;
            }
            // Narrows the top int through char in place, keeping the low 16 bits unsigned.
            // Example: 70000 becomes 4464, and -2 becomes 65534.
            case 55: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                ints[top - 1] = (char) ints[top - 1];
                return 0;
            }
            // Pushes 5; opcode 57 below pushes 2, the same value as opcode 5.
            case 56: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 5;
                return 0;
            }
            case 57: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 2;
                return 0;
            }
            // Pushes the object in register slot 9, which is filled by the two-object constructor,
            // by opcode 100, or by any push that reaches index 9; otherwise it pushes null.
            case 58: {
                Object[] objects = this.objectStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                objects[top] = objects[9];
                return 0;
            }
            // Copies the long at pc into longResult and advances pc.
            case 59: {
                long[] longs = this.longStack;
                int position = this.pc;
                this.pc = position + 1;
                this.longResult = longs[position];
                return 0;
            }
            // Pushes int 187 at stackPointer and a long 0 at the next index, raising stackPointer
            // by two so each value has its own index.
            case 60: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 187;
                this.longStack[top + 1] = 0;
                this.stackPointer = top + 2;
                return 0;
            }
            // Subtracts, then pushes 143 into the freed slot.
            case 61: {
                int top = this.stackPointer;
                this.stackPointer = top - 1;
                int[] ints = this.intStack;
                ints[top - 2] = ints[top - 2] - ints[this.stackPointer];
                this.stackPointer = top;
                ints[top - 1] = 143;
                return 0;
            }
            // Pushes longValue onto the long stack.
            case 62: {
                long[] longs = this.longStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                longs[top] = this.longValue;
                return 0;
            }
            // Pushes long 0.
            case 63: {
                long[] longs = this.longStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                longs[top] = 0;
                return 0;
            }
            // Compares the top two longs into an int (-1, 0 or 1), then adds that sign into the
            // int beneath; stackPointer ends two below its start.
            case 64: {
                int top = this.stackPointer;
                this.stackPointer = top - 1;
                int[] ints = this.intStack;
                long[] longs = this.longStack;
                long left = longs[top - 2];
                long right = longs[this.stackPointer];
                ints[top - 2] = left < right ? -1 : left == right ? 0 : 1;
                this.stackPointer = top - 2;
                ints[top - 3] = ints[top - 3] + ints[top - 2];
                return 0;
            }
            // Pushes int 0 and float 0.0f at consecutive indexes, raising stackPointer by two.
            case 65: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 0;
                this.floatStack[top + 1] = 0.0f;
                this.stackPointer = top + 2;
                return 0;
            }
            // Copies the float at pc into floatValue and advances pc.
            case 66: {
                float[] floats = this.floatStack;
                int position = this.pc;
                this.pc = position + 1;
                this.floatValue = floats[position];
                return 0;
            }
            // Works like opcode 42, but subtracts the comparison sign from the int beneath before
            // narrowing through char. Example: 0 minus a sign of 1 gives -1, which narrows to
            // 65535.
            case 67: {
                int top = this.stackPointer;
                this.stackPointer = top - 1;
                int[] ints = this.intStack;
                float[] floats = this.floatStack;
                float left = floats[top - 2];
                float right = floats[this.stackPointer];
                ints[top - 2] = left > right ? 1 : left == right ? 0 : -1;
                int next = this.stackPointer;
                this.stackPointer = next - 1;
                ints[next - 2] = ints[next - 2] - ints[this.stackPointer];
                int last = this.stackPointer;
                ints[last - 1] = (char) ints[last - 1];
                return 0;
            }
            // Pushes 11.
            case 68: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 11;
                return 0;
            }
            case 69: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 14214;
                return 0;
            }
            // Pushes long 1.
            case 70: {
                long[] longs = this.longStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                longs[top] = 1;
                return 0;
            }
            // Shifts the second int left by the top and pops once. Only the low five bits of the
            // count are used, so 1 << 33 gives 2 and 1 << 32 gives 1.
            case 71: {
                int top = this.stackPointer;
                this.stackPointer = top - 1;
                int[] ints = this.intStack;
                ints[top - 2] = ints[top - 2] << ints[this.stackPointer];
                return 0;
            }
            case 72: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 21658;
                return 0;
            }
            // Pushes long 1 and compares the long beneath against it, storing -1, 0 or 1 as an
            // int. It then adds that sign to the int below and pops, so stackPointer ends one
            // below its start. Example: a long 5 gives sign 1, which added to an int 10 gives 11.
            case 73: {
                long[] longs = this.longStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                longs[top] = 1;
                this.stackPointer = top;
                int[] ints = this.intStack;
                long left = longs[top - 1];
                long right = longs[this.stackPointer];
                ints[top - 1] = left < right ? -1 : left != right ? 1 : 0;
                int next = this.stackPointer;
                this.stackPointer = next - 1;
                ints[next - 2] = ints[next - 2] + ints[this.stackPointer];
                return 0;
            }
            // Pushes two float zeros at consecutive indexes.
            case 74: {
                float[] floats = this.floatStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                floats[top] = 0.0f;
                floats[top + 1] = 0.0f;
                this.stackPointer = top + 2;
                return 0;
            }
            // Compares the float on top against 2.0f and writes the int sign at the same index;
            // stackPointer is unchanged. Example: 3.5f gives 1.
            case 75: {
                float[] floats = this.floatStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                floats[top] = 2.0f;
                this.stackPointer = top;
                int[] ints = this.intStack;
                ints[top - 1] = floats[top - 1] > floats[this.stackPointer] ? 1 : floats[top - 1] == floats[this.stackPointer] ? 0 : -1;
                return 0;
            }
            // Pushes 7.
            case 76: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 7;
                return 0;
            }
            case 77: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 18;
                return 0;
            }
            // Pushes the object in register slot 11, which the four-argument constructor sets.
            case 78: {
                Object[] objects = this.objectStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                objects[top] = objects[11];
                return 0;
            }
            // Pushes 331.
            case 79: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 331;
                return 0;
            }
            // Shifts the top int right by 16 with sign extension, then adds the result into the
            // int beneath and pops once. Example: beneath 5 and top 196608 (3 << 16) give 5 + 3 =
            // 8.
            case 80: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 16;
                this.stackPointer = top;
                ints[top - 1] = ints[top - 1] >> ints[this.stackPointer];
                this.stackPointer = top - 1;
                ints[top - 2] = ints[top - 2] + ints[this.stackPointer];
                return 0;
            }
            case 81: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 36;
                return 0;
            }
            // Pushes 2 and 2, then combines them with %, so the net effect is one pushed 0 (2 %
            // 2); the second 2 stays in the free slot above.
            case 82: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 2;
                this.stackPointer++;
                ints[this.stackPointer - 1] = 2;
                this.stackPointer = top + 1;
                ints[top] = ints[top] % ints[this.stackPointer];
                return 0;
            }
            // Adds 3 to the top int and duplicates it, as opcode 46 does with 15.
            case 83: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 3;
                this.stackPointer = top;
                ints[top - 1] = ints[top - 1] + ints[this.stackPointer];
                this.stackPointer = top + 1;
                ints[top] = ints[top - 1];
                return 0;
            }
            // Replaces the int[] on top of the object stack with its length in the int slot at the
            // same index, nulling the object slot but keeping stackPointer. Unlike opcode 20, the
            // length stays on the stack. An object that is not an int[] throws ClassCastException,
            // and null throws NullPointerException.
            case 84: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                Object[] objects = this.objectStack;
                Object value = objects[top - 1];
                objects[top - 1] = null;
                ints[top - 1] = ((int[]) value).length;
                return 0;
            }
            // Adds 49 to the top int and duplicates it.
            case 85: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 49;
                this.stackPointer = top;
                ints[top - 1] = ints[top - 1] + ints[this.stackPointer];
                this.stackPointer = top + 1;
                ints[top] = ints[top - 1];
                return 0;
            }
            // Pushes 9178.
            case 86: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 9178;
                return 0;
            }
            // Divides the top int by 25, then shifts the int beneath right by that quotient and
            // pops once. Example: beneath 1024 and top 100 give 100 / 25 = 4 and 1024 >> 4 = 64.
            case 87: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 25;
                this.stackPointer = top;
                ints[top - 1] = ints[top - 1] / ints[this.stackPointer];
                this.stackPointer = top - 1;
                ints[top - 2] = ints[top - 2] >> ints[this.stackPointer];
                return 0;
            }
            case 88: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 83;
                return 0;
            }
            // Divides the second int by the top, truncating toward zero, and pops once; a zero
            // divisor throws ArithmeticException.
            case 89: {
                int top = this.stackPointer;
                this.stackPointer = top - 1;
                int[] ints = this.intStack;
                ints[top - 2] = ints[top - 2] / ints[this.stackPointer];
                return 0;
            }
            // Shifts the second int right by the top, copying in the sign bit, and pops once; for
            // example -8 >> 1 is -4.
            case 90: {
                int top = this.stackPointer;
                this.stackPointer = top - 1;
                int[] ints = this.intStack;
                ints[top - 2] = ints[top - 2] >> ints[this.stackPointer];
                return 0;
            }
            // Pushes 31.
            case 91: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 31;
                return 0;
            }
            case 92: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 80;
                return 0;
            }
            case 93: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 3;
                return 0;
            }
            // Duplicates the top object reference, so both slots point to the same object.
            case 94: {
                Object[] objects = this.objectStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                objects[top] = objects[top - 1];
                return 0;
            }
            // Pops the top object into register slot 12 and nulls the source slot.
            case 95: {
                int top = this.stackPointer - 1;
                this.stackPointer = top;
                Object[] objects = this.objectStack;
                Object value = objects[top];
                objects[top] = null;
                objects[12] = value;
                return 0;
            }
            // Pushes int register 9, which the four-argument constructor sets.
            case 96: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = ints[9];
                return 0;
            }
            // Pushes the object in register slot 12, as filled by opcode 95.
            case 97: {
                Object[] objects = this.objectStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                objects[top] = objects[12];
                return 0;
            }
            // Pushes int register 10.
            case 98: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = ints[10];
                return 0;
            }
            // Pushes register objects 12 then 11, raising stackPointer by two.
            case 99: {
                Object[] objects = this.objectStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                objects[top] = objects[12];
                this.stackPointer++;
                objects[this.stackPointer - 1] = objects[11];
                return 0;
            }
            // Pops the top object into register slot 9, replacing what the two-object constructor
            // stored there.
            case 100: {
                int top = this.stackPointer - 1;
                this.stackPointer = top;
                Object[] objects = this.objectStack;
                Object value = objects[top];
                objects[top] = null;
                objects[9] = value;
                return 0;
            }
            // Pushes 366.
            case 101: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 366;
                return 0;
            }
            // Pushes long 0 and compares the long beneath against it, leaving the sign in the int
            // slot at that lower index; stackPointer is unchanged. Example: a long -5 yields -1.
            case 102: {
                long[] longs = this.longStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                longs[top] = 0;
                this.stackPointer = top;
                int[] ints = this.intStack;
                long left = longs[top - 1];
                long right = longs[this.stackPointer];
                ints[top - 1] = left < right ? -1 : left == right ? 0 : 1;
                return 0;
            }
            case 103: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 10;
                return 0;
            }
            // Shifts the top int right by 16 in place. Example: 305419896 (0x12345678) becomes
            // 4660 (0x1234).
            case 104: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 16;
                this.stackPointer = top;
                ints[top - 1] = ints[top - 1] >> ints[this.stackPointer];
                return 0;
            }
            // Adds the top two ints, pops once and narrows the sum through char. Example: 65535 +
            // 1 gives 65536, which narrows to 0.
            case 105: {
                int top = this.stackPointer;
                this.stackPointer = top - 1;
                int[] ints = this.intStack;
                ints[top - 2] = ints[top - 2] + ints[this.stackPointer];
                ints[top - 2] = (char) ints[top - 2];
                return 0;
            }
            // Replaces the top object with register object 9. The null written first is
            // overwritten at once, and stackPointer ends where it began.
            case 106: {
                int top = this.stackPointer;
                this.stackPointer = top - 1;
                this.objectStack[this.stackPointer] = null;
                this.stackPointer = top;
                Object[] objects = this.objectStack;
                objects[this.stackPointer - 1] = objects[9];
                return 0;
            }
            // Pushes 377.
            case 107: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 377;
                return 0;
            }
            case 108: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 16;
                return 0;
            }
            // Subtracts, then pushes 7 into the freed slot.
            case 109: {
                int top = this.stackPointer;
                this.stackPointer = top - 1;
                int[] ints = this.intStack;
                ints[top - 2] = ints[top - 2] - ints[this.stackPointer];
                this.stackPointer = top;
                ints[top - 1] = 7;
                return 0;
            }
            // Compares the top two longs into an int (-1, 0 or 1) and pops once.
            case 110: {
                int top = this.stackPointer;
                this.stackPointer = top - 1;
                int[] ints = this.intStack;
                long[] longs = this.longStack;
                long left = longs[top - 2];
                long right = longs[this.stackPointer];
                ints[top - 2] = left < right ? -1 : left == right ? 0 : 1;
                return 0;
            }
            // Subtracts the top int from the one beneath, then puts a long 0 at the freed index
            // and restores stackPointer to its start. The int array still holds the old subtrahend
            // at that index.
            case 111: {
                int top = this.stackPointer;
                this.stackPointer = top - 1;
                int[] ints = this.intStack;
                ints[top - 2] = ints[top - 2] - ints[this.stackPointer];
                this.stackPointer = top;
                this.longStack[top - 1] = 0;
                return 0;
            }
            // Pushes 384.
            case 112: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 384;
                return 0;
            }
            case 113: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 48;
                return 0;
            }
            // Adds, then pushes 512 into the freed slot.
            case 114: {
                int top = this.stackPointer;
                this.stackPointer = top - 1;
                int[] ints = this.intStack;
                ints[top - 2] = ints[top - 2] + ints[this.stackPointer];
                this.stackPointer = top;
                ints[top - 1] = 512;
                return 0;
            }
            // Shifts the top int right by 16, then subtracts it from the int beneath and pops
            // once. Example: beneath 10 and top 131072 (2 << 16) give 10 - 2 = 8.
            case 115: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 16;
                this.stackPointer = top;
                ints[top - 1] = ints[top - 1] >> ints[this.stackPointer];
                this.stackPointer = top - 1;
                ints[top - 2] = ints[top - 2] - ints[this.stackPointer];
                return 0;
            }
            // Pushes two int zeros.
            case 116: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 0;
                this.stackPointer++;
                ints[this.stackPointer - 1] = 0;
                return 0;
            }
            case 117: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 895;
                return 0;
            }
            // Pushes 6 then 0.
            case 118: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 6;
                this.stackPointer++;
                ints[this.stackPointer - 1] = 0;
                return 0;
            }
            // Subtracts, then pushes 19938 into the freed slot.
            case 119: {
                int top = this.stackPointer;
                this.stackPointer = top - 1;
                int[] ints = this.intStack;
                ints[top - 2] = ints[top - 2] - ints[this.stackPointer];
                this.stackPointer = top;
                ints[top - 1] = 19938;
                return 0;
            }
            case 120: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 901;
                return 0;
            }
            case 121: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 110;
                return 0;
            }
            // Subtracts, then pushes -1 into the freed slot.
            case 122: {
                int top = this.stackPointer;
                this.stackPointer = top - 1;
                int[] ints = this.intStack;
                ints[top - 2] = ints[top - 2] - ints[this.stackPointer];
                this.stackPointer = top;
                ints[top - 1] = -1;
                return 0;
            }
            // Compares the float on top with 0.0f into an int sign, adds that sign into the int
            // beneath and pops once. Example: -2.5f gives -1, which added to 10 gives 9.
            case 123: {
                float[] floats = this.floatStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                floats[top] = 0.0f;
                this.stackPointer = top;
                int[] ints = this.intStack;
                ints[top - 1] = floats[top - 1] > floats[this.stackPointer] ? 1 : floats[top - 1] == floats[this.stackPointer] ? 0 : -1;
                int next = this.stackPointer;
                this.stackPointer = next - 1;
                ints[next - 2] = ints[next - 2] + ints[this.stackPointer];
                return 0;
            }
            case 124: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 1012;
                return 0;
            }
            // Compares longs as opcode 110 does, then subtracts the sign from the int beneath;
            // stackPointer ends two below its start.
            case 125: {
                int top = this.stackPointer;
                this.stackPointer = top - 1;
                int[] ints = this.intStack;
                long[] longs = this.longStack;
                long left = longs[top - 2];
                long right = longs[this.stackPointer];
                ints[top - 2] = left < right ? -1 : left == right ? 0 : 1;
                this.stackPointer = top - 2;
                ints[top - 3] = ints[top - 3] - ints[top - 2];
                return 0;
            }
            // Compares the long on top with 0 and adds the sign into the int beneath, popping
            // once. Example: a long 0 gives 0, leaving the int unchanged.
            case 126: {
                long[] longs = this.longStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                longs[top] = 0;
                this.stackPointer = top;
                int[] ints = this.intStack;
                long left = longs[top - 1];
                long right = longs[this.stackPointer];
                ints[top - 1] = left < right ? -1 : left == right ? 0 : 1;
                int next = this.stackPointer;
                this.stackPointer = next - 1;
                ints[next - 2] = ints[next - 2] + ints[this.stackPointer];
                return 0;
            }
            // Adds 20 to the top int, then pushes 6; stackPointer rises by one.
            case 127: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 20;
                this.stackPointer = top;
                ints[top - 1] = ints[top - 1] + ints[this.stackPointer];
                this.stackPointer = top + 1;
                ints[top] = 6;
                return 0;
            }
            // Shifts right with sign extension, then narrows through char. Example: -256 >> 4 =
            // -16, which narrows to 65520.
            case 128: {
                int top = this.stackPointer;
                this.stackPointer = top - 1;
                int[] ints = this.intStack;
                ints[top - 2] = ints[top - 2] >> ints[this.stackPointer];
                ints[top - 2] = (char) ints[top - 2];
                return 0;
            }
            case 129: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 1017;
                return 0;
            }
            // Works like opcode 123, but subtracts the float sign from the int beneath instead of
            // adding it.
            case 130: {
                float[] floats = this.floatStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                floats[top] = 0.0f;
                this.stackPointer = top;
                int[] ints = this.intStack;
                ints[top - 1] = floats[top - 1] > floats[this.stackPointer] ? 1 : floats[top - 1] == floats[this.stackPointer] ? 0 : -1;
                int next = this.stackPointer;
                this.stackPointer = next - 1;
                ints[next - 2] = ints[next - 2] - ints[this.stackPointer];
                return 0;
            }
            case 131: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 512;
                return 0;
            }
            case 132: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 10848;
                return 0;
            }
            case 133: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 1528;
                return 0;
            }
            // Adds the long comparison into the int beneath as opcode 64 does, then pushes 7 where
            // the sign was; stackPointer ends one below its start.
            case 134: {
                int top = this.stackPointer;
                this.stackPointer = top - 1;
                int[] ints = this.intStack;
                long[] longs = this.longStack;
                long left = longs[top - 2];
                long right = longs[this.stackPointer];
                ints[top - 2] = left < right ? -1 : left == right ? 0 : 1;
                this.stackPointer = top - 2;
                ints[top - 3] = ints[top - 3] + ints[top - 2];
                this.stackPointer = top - 1;
                ints[top - 2] = 7;
                return 0;
            }
            case 135: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 1536;
                return 0;
            }
            // Subtracts and narrows through char. Example: 3 - 5 = -2, which becomes 65534.
            case 136: {
                int top = this.stackPointer;
                this.stackPointer = top - 1;
                int[] ints = this.intStack;
                ints[top - 2] = ints[top - 2] - ints[this.stackPointer];
                ints[top - 2] = (char) ints[top - 2];
                return 0;
            }
            case 137: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 1865;
                return 0;
            }
            // Adds, then pushes 6 into the freed slot.
            case 138: {
                int top = this.stackPointer;
                this.stackPointer = top - 1;
                int[] ints = this.intStack;
                ints[top - 2] = ints[top - 2] + ints[this.stackPointer];
                this.stackPointer = top;
                ints[top - 1] = 6;
                return 0;
            }
            // Shifts the top int right by 8 and adds it into the int beneath, popping once.
            // Example: beneath 1 and top 512 give 1 + 2 = 3.
            case 139: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 8;
                this.stackPointer = top;
                ints[top - 1] = ints[top - 1] >> ints[this.stackPointer];
                this.stackPointer = top - 1;
                ints[top - 2] = ints[top - 2] + ints[this.stackPointer];
                return 0;
            }
            // Pushes 1871 then 0; opcode 141 does the same with 56.
            case 140: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 1871;
                this.stackPointer++;
                ints[this.stackPointer - 1] = 0;
                return 0;
            }
            case 141: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 56;
                this.stackPointer++;
                ints[this.stackPointer - 1] = 0;
                return 0;
            }
            // Subtracts, then pushes 29368 into the freed slot.
            case 142: {
                int top = this.stackPointer;
                this.stackPointer = top - 1;
                int[] ints = this.intStack;
                ints[top - 2] = ints[top - 2] - ints[this.stackPointer];
                this.stackPointer = top;
                ints[top - 1] = 29368;
                return 0;
            }
            case 143: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 1927;
                return 0;
            }
            case 144: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 4;
                return 0;
            }
            // Compares floats as opcode 53 does, then subtracts the sign from the int beneath;
            // stackPointer ends two below its start.
            case 145: {
                int top = this.stackPointer;
                this.stackPointer = top - 1;
                int[] ints = this.intStack;
                float[] floats = this.floatStack;
                float left = floats[top - 2];
                float right = floats[this.stackPointer];
                ints[top - 2] = left > right ? 1 : left == right ? 0 : -1;
                int next = this.stackPointer;
                this.stackPointer = next - 1;
                ints[next - 2] = ints[next - 2] - ints[this.stackPointer];
                return 0;
            }
            // Pushes -1.
            case 146: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = -1;
                return 0;
            }
            // Pushes 2 twice; opcode 82 does the same and then reduces the pair with %.
            case 147: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 2;
                this.stackPointer++;
                ints[this.stackPointer - 1] = 2;
                return 0;
            }
            case 148: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 1328;
                return 0;
            }
            case 149: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 121;
                return 0;
            }
            // Compares the float on top with 0.0f and stores the sign in the int slot at the same
            // index; stackPointer is unchanged. Example: 0.0f and -0.0f both give 0.
            case 150: {
                float[] floats = this.floatStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                floats[top] = 0.0f;
                this.stackPointer = top;
                int[] ints = this.intStack;
                ints[top - 1] = floats[top - 1] > floats[this.stackPointer] ? 1 : floats[top - 1] == floats[this.stackPointer] ? 0 : -1;
                return 0;
            }
            // Adds 13 to the top int in place.
            case 151: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 13;
                this.stackPointer = top;
                ints[top - 1] = ints[top - 1] + ints[this.stackPointer];
                return 0;
            }
            case 152: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 20644;
                return 0;
            }
            case 153: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 52;
                return 0;
            }
            case 154: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 21539;
                return 0;
            }
            case 155: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 43;
                return 0;
            }
            // Pushes 101, 1 and 1, raising stackPointer by three.
            case 156: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 101;
                int next = this.stackPointer;
                this.stackPointer = next + 1;
                ints[next] = 1;
                this.stackPointer++;
                ints[this.stackPointer - 1] = 1;
                return 0;
            }
            // Adds the top two ints, duplicates the sum, then pushes 128; stackPointer rises by
            // one overall. Example: [4, 6] becomes [10, 10, 128].
            case 157: {
                int top = this.stackPointer;
                this.stackPointer = top - 1;
                int[] ints = this.intStack;
                ints[top - 2] = ints[top - 2] + ints[this.stackPointer];
                this.stackPointer = top;
                ints[top - 1] = ints[top - 2];
                this.stackPointer = top + 1;
                ints[top] = 128;
                return 0;
            }
            case 158: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 32;
                return 0;
            }
            case 159: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 15;
                return 0;
            }
            case 160: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 90;
                return 0;
            }
            case 161: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 1931;
                return 0;
            }
            case 162: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 24;
                return 0;
            }
            // Shifts the second int right by the top, then adds the shifted value into the third
            // and pops twice. Example: [7, 40, 3] becomes [12], since 40 >> 3 = 5.
            case 163: {
                int top = this.stackPointer;
                this.stackPointer = top - 1;
                int[] ints = this.intStack;
                ints[top - 2] = ints[top - 2] >> ints[this.stackPointer];
                this.stackPointer = top - 2;
                ints[top - 3] = ints[top - 3] + ints[this.stackPointer];
                return 0;
            }
            case 164: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 118;
                return 0;
            }
            case 165: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 3;
                return 0;
            }
            case 166: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 30346;
                return 0;
            }
            // Adds 37 to the top int, then divides the int beneath by it and pops once. Example:
            // beneath 100 and top 13 give 13 + 37 = 50 and 100 / 50 = 2. A top of -37 makes the
            // divisor 0 and throws ArithmeticException.
            case 167: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 37;
                this.stackPointer = top;
                ints[top - 1] = ints[top - 1] + ints[this.stackPointer];
                this.stackPointer = top - 1;
                ints[top - 2] = ints[top - 2] / ints[this.stackPointer];
                return 0;
            }
            // Divides the top int by 41 in place, truncating toward zero: 100 becomes 2, -82
            // becomes -2 and -40 becomes 0.
            case 168: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 41;
                this.stackPointer = top;
                ints[top - 1] = ints[top - 1] / ints[this.stackPointer];
                return 0;
            }
            case 169: {
                int[] ints = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                ints[top] = 74;
                return 0;
            }
            // Shifts the second int right by the top, filling with zeros from the left, then
            // narrows through char and pops once. Example: -1 >>> 8 is 16777215, whose low 16 bits
            // give 65535.
            case 170: {
                int top = this.stackPointer;
                this.stackPointer = top - 1;
                int[] ints = this.intStack;
                ints[top - 2] = ints[top - 2] >>> ints[this.stackPointer];
                ints[top - 2] = (char) ints[top - 2];
                return 0;
            }
            // Opcodes outside 1..170, including 0 and negatives, land here and change no state.
            // Because 0 returns 0, the return value alone does not tell opcode 0 apart from a
            // handled opcode.
            default:
                return index;
        }
    }

    /**
     * Seeds object registers 8 and 9 with the two arguments; stackPointer 0 and pc -1 mean an
     * empty stack with no frame anchored yet.
     */
    public InternalReader(Object obj, Object obj2) {
        this.objectStack[8] = obj;
        this.objectStack[9] = obj2;
        this.stackPointer = 0;
        this.pc = -1;
    }

    /**
     * Seeds only object register 8. Register 9 stays null, so opcodes 58 and 106 push or
     * substitute null unless opcode 100 or a push that reaches index 9 fills it.
     */
    public InternalReader(Object obj) {
        this.objectStack[8] = obj;
        this.stackPointer = 0;
        this.pc = -1;
    }

    /**
     * Seeds object register 8, int registers 9 and 10, and object register 11; opcodes 4, 96, 98
     * and 78 read them back.
     */
    public InternalReader(Object obj, int i, int i2, Object obj2) {
        this.objectStack[8] = obj;
        this.intStack[9] = i;
        this.intStack[10] = i2;
        this.objectStack[11] = obj2;
        this.stackPointer = 0;
        this.pc = -1;
    }
}
