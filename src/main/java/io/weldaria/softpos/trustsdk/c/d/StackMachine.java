/*
 * Runs one instruction per call to execute against a six-slot stack, pushing and popping ints in
 * intStack and object references in objectStack at one shared stackTop index. Results leave
 * through the public fields byteResult and accumulator. The caller sets operand and input before
 * running the opcodes that read them. After op 11 cuts the stack, a separate readPos cursor lets
 * later opcodes read values upward from the cut. The constructor fills intStack[5] and
 * objectStack[4], not the input field.
 */
package io.weldaria.softpos.trustsdk.c.d;

public class StackMachine {

    /**
     * Caller-set argument: op 8 pushes it and op 11 lowers stackTop by it.
     */
    public int operand;

    /**
     * The int and object arrays share stackTop, so one index addresses both views of the same
     * stack position.
     */
    private final int[] intStack = new int[6];
    private final long[] longStack = new long[6];
    private final float[] floatStack = new float[6];
    private final double[] doubleStack = new double[6];
    private final Object[] objectStack = new Object[6];

    /**
     * Next free slot: a push writes at stackTop and then increments it, and a pop decrements it
     * first.
     */
    private int stackTop;
    /**
     * Starts at -1 and means something only after op 11 sets it; ops 12 and 24 read at it and
     * advance it by one.
     */
    private int readPos;

    /**
     * Written by ops 2, 12, 15 and 22.
     */
    public int byteResult;
    public Object accumulator;
    public float scratchFloat;
    public double scratchDouble;

    public long scratchLong;

    public float altFloat;
    public double altDouble;
    public long altLong;

    public Object input;

    /**
     * Returns 0 for a handled opcode and the opcode itself for an unknown one. No bounds are
     * checked, so an index outside 0..5 throws ArrayIndexOutOfBoundsException.
     */
    public int execute(int opcode) {
        switch (opcode) {
            case 1: // op_dup_register
                // Pushes the total given to the constructor, which is kept in intStack[5].
                intStack[this.stackTop++] = this.intStack[5];
                break;
            case 2: // op_pop_result
                byteResult = intStack[--this.stackTop];
                break;
            case 3: // op_push_input
                objectStack[this.stackTop++] = input;
                break;
            case 4: // op_store_stack
                // Takes the top object without lowering stackTop and only clears that slot.
                accumulator = objectStack[this.stackTop - 1];
                objectStack[this.stackTop - 1] = null;
                break;
            case 5: // op_push_2
                intStack[this.stackTop++] = 2;
                break;
            case 6: // op_mod_rev
                int i = this.stackTop - 1;
                this.stackTop = i;
                intStack[i - 1] = intStack[i - 1] % intStack[i];
                int i2 = this.stackTop - 1;
                this.stackTop = i2;
                objectStack[i2] = null;
                break;
            case 7: // op_nop
                break;
            case 8: // op_push_operand
                intStack[this.stackTop++] = this.operand;
                break;
            case 9: // op_add_13
                // Pushes 13 and folds it into the value below, so stackTop ends where it began; a
                // top of 7 becomes 20.
                int i3 = this.stackTop;
                this.stackTop = i3 + 1;
                intStack[i3] = 13;
                this.stackTop = i3;
                intStack[i3 - 1] = intStack[i3 - 1] + intStack[i3];
                break;
            case 10: // op_dup_top
                int i4 = this.stackTop;
                this.stackTop = i4 + 1;
                intStack[i4] = intStack[i4 - 1];
                break;
            case 11: // op_drop_n
                // Lowers stackTop and readPos together; with stackTop 4 and operand 3 both become
                // 1, and ops 12 or 24 then read slots 1, 2 and 3 in turn.
                int i5 = this.stackTop - operand;
                this.stackTop = i5;
                readPos = i5;
                break;
            case 12: // op_read_result
                byteResult = this.intStack[this.readPos++];
                break;
            case 13: // op_mod_128
                int i6 = this.stackTop;
                this.stackTop = i6 + 1;
                intStack[i6] = 128;
                this.stackTop = i6;
                // Java % keeps the sign of the dividend: 300 gives 44, and -130 gives -2.
                intStack[i6 - 1] = intStack[i6 - 1] % intStack[i6];
                break;
            case 14: // op_mod_2
                int i7 = this.stackTop;
                this.stackTop = i7 + 1;
                intStack[i7] = 2;
                this.stackTop = i7;
                intStack[i7 - 1] = intStack[i7 - 1] % intStack[i7];
                break;
            case 15: // op_bool_byte_result_rev
                int i8 = this.stackTop - 1;
                this.stackTop = i8;
                // Nonzero gives 1 here, while op 22 gives 1 only for zero.
                byteResult = intStack[i8] != 0 ? 1 : 0;
                break;
            case 16: // op_push_54
                intStack[this.stackTop++] = 54;
                break;
            case 17: // op_div_by_zero
                int i9 = this.stackTop;
                this.stackTop = i9 + 1;
                intStack[i9] = 0;
                this.stackTop = i9;
                intStack[i9 - 1] = intStack[i9 - 1] / intStack[i9];
                break;
            case 18: // op_clear_stack_slot_rev
                int i10 = this.stackTop - 1;
                this.stackTop = i10;
                objectStack[i10] = null;
                break;
            case 19: // op_add_83_dup
                // Adds 83 and then duplicates the sum, so the stack grows by one; a top of 10
                // becomes 93, 93.
                int i11 = this.stackTop;
                this.stackTop = i11 + 1;
                intStack[i11] = 83;
                this.stackTop = i11;
                intStack[i11 - 1] = intStack[i11 - 1] + intStack[i11];
                this.stackTop = i11 + 1;
                intStack[i11] = intStack[i11 - 1];
                break;
            case 20: // op_push_128
                intStack[this.stackTop++] = 128;
                break;
            case 21: // op_mod
                int i12 = this.stackTop - 1;
                this.stackTop = i12;
                intStack[i12 - 1] = intStack[i12 - 1] % intStack[i12];
                break;
            case 22: // op_bool_byte_result
                int i13 = this.stackTop - 1;
                this.stackTop = i13;
                byteResult = intStack[i13] != 0 ? 0 : 1;
                break;
            case 23: // op_clear_stack_slot
                objectStack[this.stackTop++] = null;
                break;
            case 24: // op_read_store
                Object obj = objectStack[this.readPos];
                int i14 = this.readPos + 1;
                this.readPos = i14;
                accumulator = obj;
                objectStack[i14 - 1] = null;
                break;
            case 25: // op_push_1
                intStack[this.stackTop++] = 1;
                break;
            case 26: // op_push_0
                intStack[this.stackTop++] = 0;
                break;
            case 27: // op_flush_stack
                // Clears every object slot below stackTop, then leaves input alone at slot 0 with
                // stackTop 1.
                for (int i15 = this.stackTop - 1; i15 >= 0; i15--) objectStack[i15] = null;
                this.stackTop = 1;
                objectStack[0] = input;
                break;
            default:
                return opcode;
        }
        return 0;
    }

    /**
     * total goes to intStack[5], where op 1 reads it; the input argument goes to objectStack[4],
     * while the input field that ops 3 and 27 read stays unset until a caller assigns it.
     */
    public StackMachine(Object input, int total) {
        this.objectStack[4] = input;
        this.intStack[5] = total;
        this.stackTop = 0;
        this.readPos = -1;
    }
}
