/*
 * Interprets one opcode per call against five typed arrays that share a single top index, so a
 * slot number is the same position whichever array an opcode reads. The constructors put the
 * inputs in fixed object slots. Callers set public fields such as operandCount, inputObject and
 * inputDouble before an opcode that reads them, and read condition, resultObject or resultDouble
 * afterwards. A block of values is consumed by running opcode 2 to set readIndex to its base, then
 * repeating opcodes 3, 11 or 59. An opcode with no case comes back unchanged from execute for the
 * caller to handle.
 */
package io.weldaria.softpos.trustsdk.internal.vm.stack;

/**
 * Small stack-based interpreter with typed operand stacks. Slots 9 to 12 of the
 * object stack act as local variables; the public fields carry values in and out.
 */
public class StackMachine {
    /**
     * All five arrays have 13 slots and are indexed by the same stackTop. A push past index 12
     * throws ArrayIndexOutOfBoundsException, and once stackTop reaches 9 a push overwrites the
     * object locals.
     */
    private final int[] intStack = new int[13];

    private final long[] longStack = new long[13];

    private final float[] floatStack = new float[13];

    private final double[] doubleStack = new double[13];

    private final Object[] objectStack = new Object[13];

    /**
     * Next free slot, shared by all typed arrays. Pushes post-increment it and pops pre-decrement
     * it, so the top value sits at stackTop - 1.
     */
    private int stackTop;

    /**
     * Starts at -1, so a read opcode run before opcode 2 throws ArrayIndexOutOfBoundsException.
     * Opcode 2 sets it, and opcodes 3, 11 and 59 advance it by one per read.
     */
    private int readIndex;

    public float auxFloat;

    /**
     * Result of the test opcodes. Opcodes 5, 21, 38, 54 and 56 store 0 or 1, while 11 and 16 copy
     * a raw int that may be any value.
     */
    public int condition;

    public long tempLong;

    public float tempFloat;

    public Object inputObject;

    public Object resultObject;

    /**
     * Read by opcode 2 as the number of slots to drop and by opcode 4 as a value to push.
     */
    public int operandCount;

    public double inputDouble;

    public double resultDouble;

    /**
     * Read by opcode 63 and pushed onto the long array; nothing in this class assigns it.
     */
    public long resultLong;

    /**
     * Slots 11 and 12 stay null until opcodes 8, 15 or 73 store into them.
     */
    public StackMachine(Object input1, Object input2) {
        this.objectStack[9] = input1;
        this.objectStack[10] = input2;
        this.stackTop = 0;
        this.readIndex = -1;
    }

    /**
     * With one input, slot 10 stays null, so opcodes 1 and 13 push null there until opcode 14 or
     * 53 stores a value.
     */
    public StackMachine(Object input) {
        this.objectStack[9] = input;
        this.stackTop = 0;
        this.readIndex = -1;
    }

    /**
     * Executes a single opcode. Returns 0 when the opcode was handled, otherwise the opcode itself.
     */
    public int execute(int opcode) {
        switch (opcode) {
            case 1:
                // Pushes input slot 10, which is null under the one-argument constructor unless an
                // opcode has stored there.
                this.objectStack[this.stackTop++] = this.objectStack[10];
                return 0;
            case 2:
                // Drops operandCount slots in one step and points readIndex at the lowest of them.
                // For example, with stackTop 5 and operandCount 3 both become 2, and the following
                // reads visit slots 2, 3 and 4 in push order.
                this.stackTop -= this.operandCount;
                this.readIndex = this.stackTop;
                return 0;
            case 3:
                this.resultObject = this.objectStack[this.readIndex];
                // Nulling the slot after the read drops the array's reference, so the object can
                // be garbage collected.
                this.objectStack[this.readIndex++] = null;
                return 0;
            case 4:
                this.intStack[this.stackTop++] = this.operandCount;
                return 0;
            case 5:
                // Turns any non-zero int into 1, unlike opcode 16, which copies the raw value.
                this.condition = this.intStack[--this.stackTop] != 0 ? 1 : 0;
                return 0;
            case 6:
                this.objectStack[this.stackTop++] = this.inputObject;
                return 0;
            case 7:
                this.objectStack[this.stackTop] = this.objectStack[this.stackTop - 1];
                this.stackTop++;
                return 0;
            case 8: {
                // Pops into local slot 11. Nulling the vacated slot keeps no stray reference
                // behind the top.
                Object value = this.objectStack[--this.stackTop];
                this.objectStack[this.stackTop] = null;
                this.objectStack[11] = value;
                return 0;
            }
            case 9:
                // The target index stackTop - 2 is evaluated before --stackTop, so the result
                // replaces the lower operand and the stack shrinks by one. For example, [6, 3]
                // with stackTop 2 leaves 2 (6 & 3) in slot 0 with stackTop 1. The other
                // two-operand int opcodes use the same order.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] & this.intStack[--this.stackTop];
                return 0;
            case 10:
                this.objectStack[this.stackTop++] = this.objectStack[11];
                return 0;
            case 11:
                // Reads ints upward from readIndex, as opcode 3 does for objects. The value is
                // copied raw, not turned into 0 or 1.
                this.condition = this.intStack[this.readIndex++];
                return 0;
            case 12:
                // Subtracts the top from the value beneath it: [7, 3] becomes [4].
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] - this.intStack[--this.stackTop];
                return 0;
            case 13:
                this.objectStack[this.stackTop++] = this.objectStack[9];
                this.objectStack[this.stackTop++] = this.objectStack[10];
                return 0;
            case 14: {
                Object value = this.objectStack[--this.stackTop];
                this.objectStack[this.stackTop] = null;
                this.objectStack[10] = value;
                return 0;
            }
            case 15: {
                Object value = this.objectStack[--this.stackTop];
                this.objectStack[this.stackTop] = null;
                this.objectStack[12] = value;
                return 0;
            }
            case 16:
                this.condition = this.intStack[--this.stackTop];
                return 0;
            case 17:
                this.objectStack[this.stackTop++] = this.objectStack[9];
                return 0;
            case 18:
                this.objectStack[this.stackTop++] = null;
                return 0;
            case 19:
                this.objectStack[this.stackTop++] = this.objectStack[9];
                this.objectStack[this.stackTop++] = null;
                return 0;
            case 20:
                this.intStack[this.stackTop++] = 1;
                return 0;
            case 21:
                this.stackTop -= 2;
                // Compares references with ==, not equals, so two distinct but equal objects give
                // 0.
                this.condition = this.objectStack[this.stackTop] == this.objectStack[this.stackTop + 1] ? 1 : 0;
                this.objectStack[this.stackTop] = null;
                this.objectStack[this.stackTop + 1] = null;
                return 0;
            case 22:
                this.objectStack[this.stackTop++] = this.objectStack[12];
                return 0;
            case 23:
                // Copies the top reference out and clears it but leaves stackTop unchanged, so the
                // slot still counts as occupied and now holds null.
                this.resultObject = this.objectStack[this.stackTop - 1];
                this.objectStack[this.stackTop - 1] = null;
                return 0;
            case 24:
                this.objectStack[this.stackTop++] = null;
                this.objectStack[this.stackTop++] = null;
                return 0;
            case 25:
                this.intStack[this.stackTop++] = 127;
                return 0;
            case 26:
                this.intStack[this.stackTop++] = 8;
                // Pushes 8, then shifts arithmetically: 4660 becomes 18, and a negative value
                // keeps its sign.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] >> this.intStack[--this.stackTop];
                return 0;
            case 27:
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] + this.intStack[--this.stackTop];
                return 0;
            case 28:
                this.intStack[this.stackTop++] = 2;
                this.intStack[this.stackTop++] = 2;
                // Pushes 2 and 2 and reduces them to 2 % 2, so the net effect is one pushed 0.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] % this.intStack[--this.stackTop];
                return 0;
            case 29:
                this.objectStack[--this.stackTop] = null;
                return 0;
            case 30:
                this.intStack[this.stackTop++] = 2;
                return 0;
            case 31:
                // The remainder lands in the lower int slot. The object pop then moves stackTop
                // below that same slot and clears its object entry, so the remainder is no longer
                // counted on the stack.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] % this.intStack[--this.stackTop];
                this.objectStack[--this.stackTop] = null;
                return 0;
            case 32:
                // Handled as a no-op, so it returns 0 and is not passed back to the caller.
                return 0;
            case 33:
                this.intStack[this.stackTop++] = 2;
                this.intStack[this.stackTop++] = 2;
                return 0;
            case 34:
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] % this.intStack[--this.stackTop];
                return 0;
            case 35:
                this.intStack[this.stackTop++] = 33;
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] + this.intStack[--this.stackTop];
                return 0;
            case 36:
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
                return 0;
            case 37:
                this.intStack[this.stackTop++] = 128;
                // Java's % keeps the sign of the dividend, so -5 gives -5, not 123. Only
                // non-negative inputs land in 0..127.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] % this.intStack[--this.stackTop];
                return 0;
            case 38:
                // The inverse of opcode 5: 0 gives 1, and any other value gives 0.
                this.condition = this.intStack[--this.stackTop] == 0 ? 1 : 0;
                return 0;
            case 39:
                this.intStack[this.stackTop++] = 29;
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] + this.intStack[--this.stackTop];
                return 0;
            case 40:
                this.intStack[this.stackTop++] = 128;
                return 0;
            case 41:
                this.intStack[this.stackTop++] = 2;
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] % this.intStack[--this.stackTop];
                return 0;
            case 42:
                this.intStack[this.stackTop++] = 5;
                this.intStack[this.stackTop++] = 3;
                return 0;
            case 43:
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] >> this.intStack[--this.stackTop];
                return 0;
            case 44:
                this.intStack[this.stackTop++] = 111;
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] + this.intStack[--this.stackTop];
                return 0;
            case 45:
                this.intStack[this.stackTop++] = 3;
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] + this.intStack[--this.stackTop];
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
                return 0;
            case 46:
                this.intStack[this.stackTop++] = 0;
                return 0;
            case 47:
                this.intStack[this.stackTop++] = 13;
                return 0;
            case 48:
                this.intStack[this.stackTop++] = 47;
                return 0;
            case 49:
                // Clears object slots from the top down to 0 and leaves the int, long, float and
                // double entries as they were. It then restarts the stack with inputObject as its
                // single element. The locals in slots 9 to 12 are cleared too if stackTop was
                // above 9.
                for (int i = this.stackTop - 1; i >= 0; i--) {
                    this.objectStack[i] = null;
                }
                this.stackTop = 1;
                this.objectStack[0] = this.inputObject;
                return 0;
            case 50:
                this.intStack[this.stackTop++] = 100;
                return 0;
            case 51:
                this.intStack[this.stackTop++] = 63;
                return 0;
            case 52:
                this.intStack[this.stackTop++] = 48;
                return 0;
            case 53: {
                // Duplicates the top object, pops the copy into local slot 10 and duplicates
                // again, so [a] ends as [a, a] with slot 10 holding a.
                this.objectStack[this.stackTop] = this.objectStack[this.stackTop - 1];
                this.stackTop++;
                Object duplicate = this.objectStack[--this.stackTop];
                this.objectStack[this.stackTop] = null;
                this.objectStack[10] = duplicate;
                this.objectStack[this.stackTop] = this.objectStack[this.stackTop - 1];
                this.stackTop++;
                return 0;
            }
            case 54: {
                Object value = this.objectStack[--this.stackTop];
                this.objectStack[this.stackTop] = null;
                // Sets the condition from a null check on the popped reference alone.
                this.condition = value != null ? 1 : 0;
                return 0;
            }
            case 55:
                // The three pushes take three consecutive positions: two null object slots, then
                // 127 in the int array at the next index.
                this.objectStack[this.stackTop++] = null;
                this.objectStack[this.stackTop++] = null;
                this.intStack[this.stackTop++] = 127;
                return 0;
            case 56:
                this.stackTop -= 2;
                // Unlike opcode 21, the two popped slots are not cleared, since primitive entries
                // hold no references.
                this.condition = this.intStack[this.stackTop] == this.intStack[this.stackTop + 1] ? 1 : 0;
                return 0;
            case 57:
                this.intStack[this.stackTop++] = 0;
                this.intStack[this.stackTop++] = 0;
                return 0;
            case 58:
                // Pairs with opcode 59, which reads this array at readIndex once opcode 2 has set
                // it.
                this.doubleStack[this.stackTop++] = this.inputDouble;
                return 0;
            case 59:
                this.resultDouble = this.doubleStack[this.readIndex++];
                return 0;
            case 60:
                // stackTop ends where it started, and both steps clear the top object slot.
                this.stackTop--;
                this.objectStack[this.stackTop] = null;
                this.stackTop++;
                this.objectStack[this.stackTop - 1] = null;
                return 0;
            case 61:
                this.objectStack[this.stackTop++] = null;
                this.objectStack[this.stackTop++] = null;
                this.intStack[this.stackTop++] = 128;
                return 0;
            case 62:
                // Narrows the top to a signed byte before adding, so 200 becomes -56, and adding
                // it to 10 gives -46.
                this.intStack[this.stackTop - 1] = (byte) this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] + this.intStack[--this.stackTop];
                return 0;
            case 63:
                this.longStack[this.stackTop++] = this.resultLong;
                return 0;
            case 64:
                this.longStack[this.stackTop++] = 0L;
                return 0;
            case 65:
                // The index is taken before the decrement, and the else branch reads with stackTop
                // already lowered, so both tests compare the same pair. [5L, 9L] gives -1, equal
                // values give 0 and anything else gives 1, left at the new top.
                this.intStack[this.stackTop - 2] = (this.longStack[this.stackTop - 2] < this.longStack[--this.stackTop]) ? -1 : ((this.longStack[this.stackTop - 1] == this.longStack[this.stackTop]) ? 0 : 1);
                return 0;
            case 66:
                this.intStack[this.stackTop++] = 35;
                return 0;
            case 67:
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] + this.intStack[--this.stackTop];
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
                this.intStack[this.stackTop++] = 128;
                return 0;
            case 68:
                this.objectStack[this.stackTop++] = null;
                this.objectStack[this.stackTop++] = null;
                this.intStack[this.stackTop++] = 32420;
                return 0;
            case 69:
                this.intStack[this.stackTop - 1] = (byte) this.intStack[this.stackTop - 1];
                // Byte narrowing, then multiplication: 3 and 130 give 3 * -126 = -378.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] * this.intStack[--this.stackTop];
                return 0;
            case 70:
                this.intStack[this.stackTop++] = 125;
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] + this.intStack[--this.stackTop];
                return 0;
            case 71:
                this.objectStack[this.stackTop++] = null;
                this.objectStack[this.stackTop++] = null;
                this.intStack[this.stackTop++] = 17771;
                return 0;
            case 72:
                this.longStack[this.stackTop++] = 0L;
                // Pushes 0L and reuses the comparison, which yields the sign of the long beneath
                // as -1, 0 or 1.
                this.intStack[this.stackTop - 2] = (this.longStack[this.stackTop - 2] < this.longStack[--this.stackTop]) ? -1 : ((this.longStack[this.stackTop - 1] == this.longStack[this.stackTop]) ? 0 : 1);
                return 0;
            case 73: {
                // Follows the same steps as opcode 53 but stores the copy in local slot 11.
                this.objectStack[this.stackTop] = this.objectStack[this.stackTop - 1];
                this.stackTop++;
                Object duplicate = this.objectStack[--this.stackTop];
                this.objectStack[this.stackTop] = null;
                this.objectStack[11] = duplicate;
                this.objectStack[this.stackTop] = this.objectStack[this.stackTop - 1];
                this.stackTop++;
                return 0;
            }
            case 74:
                this.intStack[this.stackTop++] = 73;
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] + this.intStack[--this.stackTop];
                return 0;
            case 75:
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
                this.intStack[this.stackTop++] = 128;
                // Keeps the original and puts its remainder by 128 above it: [300] becomes [300,
                // 44].
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] % this.intStack[--this.stackTop];
                return 0;
            case 76:
                this.intStack[this.stackTop++] = 5;
                this.intStack[this.stackTop++] = 5;
                return 0;
            case 77:
                // An unsigned shift fills with zeros, so -1 shifted by 28 gives 15, where opcode
                // 43 would give -1.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] >>> this.intStack[--this.stackTop];
                return 0;
            case 78:
                this.intStack[this.stackTop++] = 51;
                return 0;
            case 79:
                this.intStack[this.stackTop++] = 2;
                return 0;
            case 80:
                this.intStack[this.stackTop++] = 2;
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] % this.intStack[--this.stackTop];
                this.objectStack[--this.stackTop] = null;
                return 0;
            case 81:
                this.intStack[this.stackTop++] = 67;
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] + this.intStack[--this.stackTop];
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
                return 0;
            case 82: {
                this.objectStack[this.stackTop++] = null;
                Object array = this.objectStack[this.stackTop - 1];
                this.objectStack[this.stackTop - 1] = null;
                this.intStack[this.stackTop - 1] = ((int[]) array).length;
                this.objectStack[--this.stackTop] = null;
                return 0;
            }
            case 83:
                this.intStack[this.stackTop++] = 29;
                return 0;
            case 84:
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] + this.intStack[--this.stackTop];
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
                return 0;
            case 85:
                this.intStack[this.stackTop++] = 7;
                return 0;
            case 86:
                this.intStack[this.stackTop++] = 72;
                this.intStack[this.stackTop++] = 0;
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] / this.intStack[--this.stackTop];
                return 0;
            case 87:
                this.intStack[this.stackTop++] = 119;
                return 0;
            case 88:
                this.intStack[this.stackTop++] = 27;
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] + this.intStack[--this.stackTop];
                return 0;
            case 89:
                this.intStack[this.stackTop++] = 80;
                return 0;
            case 90:
                this.intStack[this.stackTop++] = 17;
                return 0;
            case 91:
                this.intStack[this.stackTop++] = 69;
                return 0;
            case 92:
                this.intStack[this.stackTop++] = 11;
                return 0;
        }
        // Returning the opcode tells an unhandled code apart from success, since every handled
        // case returns 0. Opcode 0 has no case, so it also returns 0 and cannot be told apart.
        return opcode;
    }
}
