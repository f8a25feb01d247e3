/*
 * Runs one instruction per call to execute against a five-slot stack that has more opcodes. Ints
 * move through intStack and object references through objectStack at a shared stackTop, and
 * results are reported in intResult and objectResult. Object slot 4 acts as a fixed register: the
 * one-argument constructor seeds it, op 1 and ops 39 and 40 copy it onto the stack, and op 37
 * overwrites it. Ops 38 to 40 pop an array, an index and a value from three consecutive slots and
 * store the value into the array. readPos is usable only after op 2 lowers the stack by operand.
 */
package io.weldaria.softpos.trustsdk.c.d;

public class StackMachineV2 {

    public int intResult;
    /**
     * Caller-set argument, read by op 2 to lower the stack and by op 4 to push.
     */
    public int operand;

    private final int[] intStack = new int[5];
    private final long[] longStack = new long[5];
    private final float[] floatStack = new float[5];
    private final double[] doubleStack = new double[5];
    private final Object[] objectStack = new Object[5];

    /**
     * Next free slot; a push writes at it and then increments it, and a pop decrements it first.
     */
    private int stackTop;
    private int readPos;

    /**
     * Caller-set object that op 19 pushes and op 31 places at slot 0; no opcode writes it.
     */
    public Object accumulator;
    public Object objectResult;
    public float floatOperand;
    public double doubleRegister;
    public long longRegister;

    public float floatRegister;
    public double altDouble;
    public long altLong;

    /**
     * Returns 0 for a handled opcode and the opcode itself for an unknown one, so a caller can
     * tell the two apart; indices are not bounds-checked.
     */
    public int execute(int opcode) {
        int i;
        switch (opcode) {
              case 1: // op_dup_global
                // Copies register slot 4 onto the top of the stack.
                objectStack[this.stackTop++] = objectStack[4];
                 break;
              case 2: // op_drop_n
                int i2 = this.stackTop - operand;
                 this.stackTop = i2;
                 // Cuts the stack by operand and starts readPos at the cut, so ops 3 and 13 then
                 // walk upward over the removed slots.
                 this.readPos = i2;
                 break;
              case 3: // op_read_store
                Object obj = objectStack[this.readPos];
                int i3 = this.readPos + 1;
                 this.readPos = i3;
                 objectResult = obj;
                 objectStack[i3 - 1] = null;
                 break;
              case 4: // op_push_operand
                intStack[this.stackTop++] = operand;
                 break;
              case 5: // op_push_2
                intStack[this.stackTop++] = 2;
                 break;
              case 6: // op_mod_swap_pop
                // Reduces the top int modulo 2 and then lowers stackTop once more, clearing that
                // object slot. The parity stays in intStack just above the new top; a top of 7
                // leaves 1 there.
                int i4 = this.stackTop;
                 this.stackTop = i4 + 1;
                 intStack[i4] = 2;
                 this.stackTop = i4;
                 intStack[i4 - 1] = intStack[i4 - 1] % intStack[i4];
                 int i5 = this.stackTop - 1;
                 this.stackTop = i5;
                 objectStack[i5] = null;
                 break;
              case 7: // op_peek_result
                // Reads the top without popping it.
                intResult = intStack[this.stackTop - 1];
                 break;
              case 8: // op_nop
                 break;
              case 9: // op_push_103
                intStack[this.stackTop++] = 103;
                 break;
              case 10: // op_add_rev_fold
                int i6 = this.stackTop - 1;
                 this.stackTop = i6;
                 intStack[i6 - 1] = intStack[i6 - 1] + intStack[i6];
                 break;
              case 11: // op_dup_push_128
                // Duplicates the top and pushes 128, growing the stack by two; a top of 300
                // becomes 300, 300, 128, and op 12 then reduces that to 300, 44.
                int i7 = this.stackTop + 1;
                 this.stackTop = i7;
                 intStack[i7 - 1] = intStack[i7 - 2];
                 this.stackTop = i7 + 1;
                 intStack[i7] = 128;
                 break;
              case 12: // op_mod_pop_rev
                int i8 = this.stackTop - 1;
                 this.stackTop = i8;
                 intStack[i8 - 1] = intStack[i8 - 1] % intStack[i8];
                 break;
              case 13: // op_read_result_rev
                intResult = intStack[this.readPos++];
                 break;
              case 14: // op_bool_result
                int i9 = this.stackTop - 1;
                 this.stackTop = i9;
                 intResult = intStack[i9] != 0 ? 1 : 0;
                 break;
              case 15: // op_push_101
                intStack[this.stackTop++] = 101;
                 break;
              case 16: // op_add_pop_dup
                // Adds the two top values, duplicates the sum and pushes 128; 5 under 250 becomes
                // 255, 255, 128, ready for a modulo.
                int i10 = this.stackTop - 1;
                 this.stackTop = i10;
                 intStack[i10 - 1] = intStack[i10 - 1] + intStack[i10];
                 this.stackTop = i10 + 1;
                 intStack[i10] = intStack[i10 - 1];
                 this.stackTop = i10 + 2;
                 intStack[i10 + 1] = 128;
                 break;
              case 17: // op_mod_2
                int i11 = this.stackTop;
                 this.stackTop = i11 + 1;
                 intStack[i11] = 2;
                 this.stackTop = i11;
                 intStack[i11 - 1] = intStack[i11 - 1] % intStack[i11];
                 break;
              case 18: // op_bool_result_rev
                int i12 = this.stackTop - 1;
                 this.stackTop = i12;
                 intResult = intStack[i12] != 0 ? 0 : 1;
                 break;
              case 19: // op_push_accumulator
                objectStack[this.stackTop++] = accumulator;
                 break;
              case 20: // op_clear_slot
                int i13 = this.stackTop - 1;
                 this.stackTop = i13;
                 objectStack[i13] = null;
                 break;
              case 21: // op_peek_output
                Object obj2 = objectStack[this.stackTop - 1];
                objectStack[this.stackTop - 1] = null;
                 objectResult = obj2;
                 break;
              case 22: // op_push_47
                intStack[this.stackTop++] = 47;
                 break;
              case 23: // op_add_dup
                int i14 = this.stackTop - 1;
                 this.stackTop = i14;
                 intStack[i14 - 1] = intStack[i14 - 1] + intStack[i14];
                 this.stackTop = i14 + 1;
                 intStack[i14] = intStack[i14 - 1];
                 break;
              case 24: // op_push_128
                intStack[this.stackTop++] = 128;
                 break;
              case 25: // op_null_length_pop
                Object[] objArr = objectStack;
                int i15 = this.stackTop;
                 this.stackTop = i15 + 1;
                objArr[i15] = null;
                Object obj3 = objArr[i15];
                objArr[i15] = null;
                intStack[i15] = ((int[]) obj3).length;
                 this.stackTop = i15;
                 objArr[i15] = null;
                 break;
              case 26: // op_push_7
                intStack[this.stackTop++] = 7;
                 break;
              case 27: // op_mod_128
                int i16 = this.stackTop;
                 this.stackTop = i16 + 1;
                 intStack[i16] = 128;
                 this.stackTop = i16;
                 intStack[i16 - 1] = intStack[i16 - 1] % intStack[i16];
                 break;
              case 28: // op_pop_result
                int i17 = this.stackTop - 1;
                 this.stackTop = i17;
                 intResult = intStack[i17];
                 break;
              case 29: // op_push_1
                intStack[this.stackTop++] = 1;
                 break;
              case 30: // op_push_0
                intStack[this.stackTop++] = 0;
                 break;
              case 31: // op_flush_to_accumulator
                int i18 = this.stackTop - 1;
                  // Works like a flush, but puts accumulator alone at slot 0 with stackTop 1.
                  while (i18 >= 0) {
                      objectStack[i18] = null;
                      i18--;
                  }
                  this.stackTop = 1;
                 objectStack[0] = accumulator;
                 break;
              case 32: // op_push_77
                intStack[this.stackTop++] = 77;
                 break;
              case 33: // op_push_null
                objectStack[this.stackTop++] = null;
                 break;
              case 34: // op_push_41
                intStack[this.stackTop++] = 41;
                 break;
              case 35: // op_dup_top
                int i19 = this.stackTop;
                this.stackTop = i19 + 1;
                 intStack[i19] = intStack[i19 - 1];
                 break;
              case 36: // op_push_4
                intStack[this.stackTop++] = 4;
                 break;
              case 37: // op_dup_store_global
                Object[] objArr2 = objectStack;
                // Copies the top object into a scratch slot above it and then moves it into
                // register slot 4; stackTop is unchanged and the top object stays in place.
                int i20 = this.stackTop;
                this.stackTop = i20 + 1;
                objArr2[i20] = objArr2[i20 - 1];
                 this.stackTop = i20;
                 Object obj4 = objArr2[i20];
                objArr2[i20] = null;
                objArr2[4] = obj4;
                 break;
              case 38: // op_array_store
                // Pops three slots: the array from objectStack[base], the index from
                // intStack[base+1] and the value from objectStack[base+2]. Both object slots are
                // cleared, and a non-array reference throws ClassCastException. For example,
                // stackTop 3 gives base 0.
                int i21 = this.stackTop - 3;
                 this.stackTop = i21;
                 Object[] objArr3 = objectStack;
                 Object obj5 = objArr3[i21];
                objArr3[i21] = null;
                 Object[] objArr4 = (Object[]) obj5;
                 i = intStack[i21 + 1];
                 Object obj6 = objArr3[i21 + 2];
                objArr3[i21 + 2] = null;
                 objArr4[i] = obj6;
                 break;
              case 39: // op_array_set_dup_result
                // Does the same three-slot array store, then pushes register slot 4 at base and
                // int 2 at base+1. With stackTop 4, base is 1 and stackTop ends at 3.
                int i22 = this.stackTop - 3;
                 this.stackTop = i22;
                 Object[] objArr5 = objectStack;
                 Object obj7 = objArr5[i22];
                objArr5[i22] = null;
                 Object[] objArr6 = (Object[]) obj7;
                 int[] iArr2 = intStack;
                 int i23 = i22 + 3;
                 Object obj10 = objArr5[i23 - 1];
                 objArr5[i23 - 1] = null;
                 objArr6[iArr2[i23 - 2]] = obj10;
                 this.stackTop = i23 - 2;
                 objArr5[i22] = objArr5[4];
                 this.stackTop = i23 - 1;
                 iArr2[i23 - 2] = 2;
                 break;
              case 40: // op_array_set_accumulator
                // Does the same array store as op 38 but pushes only register slot 4, leaving
                // stackTop at base+1.
                int i24 = this.stackTop - 3;
                 this.stackTop = i24;
                 Object[] objArr7 = objectStack;
                 Object obj8 = objArr7[i24];
                objArr7[i24] = null;
                 Object[] objArr8 = (Object[]) obj8;
                 Object obj11 = objArr7[i24 + 2];
                 objArr7[i24 + 2] = null;
                 objArr8[intStack[i24 + 1]] = obj11;
                 this.stackTop = i24 + 1;
                 objArr7[i24] = objArr7[4];
                 break;
              case 41: // op_push_3
                intStack[this.stackTop++] = 3;
                 break;
              case 42: // op_add_15
                // Pushes 15 and folds it into the value below, so stackTop ends where it began; a
                // top of 5 becomes 20.
                int i25 = this.stackTop;
                this.stackTop = i25 + 1;
                 intStack[i25] = 15;
                 this.stackTop = i25;
                 intStack[i25 - 1] = intStack[i25 - 1] + intStack[i25];
                 break;
              case 43: // op_push_35
                intStack[this.stackTop++] = 35;
                 break;
              case 44: // op_null_length
                Object[] objArr9 = objectStack;
                int i26 = this.stackTop;
                this.stackTop = i26 + 1;
                objArr9[i26] = null;
                Object obj9 = objArr9[i26];
                objArr9[i26] = null;
                intStack[i26] = ((int[]) obj9).length;
                 break;
            default:
                return opcode;
        }
        return 0;
    }

    /**
     * Leaves register slot 4 null, so ops 1, 39 and 40 push null until op 37 stores something
     * there.
     */
    public StackMachineV2() {
        this.stackTop = 0;
        this.readPos = -1;
    }

    /**
     * Seeds register slot 4 with input, for ops 1, 39 and 40 to copy onto the stack.
     */
    public StackMachineV2(Object input) {
        this.objectStack[4] = input;
        this.stackTop = 0;
        this.readPos = -1;
    }
}
