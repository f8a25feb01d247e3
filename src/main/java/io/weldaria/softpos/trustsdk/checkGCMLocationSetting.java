/*
 * Interprets single opcodes for a small stack machine whose typed operand arrays (int, long,
 * float, double and Object) all share one top index, so a slot position means whatever the last
 * opcode to touch it wrote there. A constructor first places up to five objects and one int in
 * fixed local slots 8 to 13. The caller sets inputObject, frameSize, longOperand and floatOperand
 * for the opcodes that push them, then feeds opcodes one at a time to execute and reads the
 * outcome from condition and resultObject. Opcode 2 must run before opcodes 3 and 12, because
 * readIndex stays at -1 until opcode 2 moves it to the base of the current frame.
 */
package io.weldaria.softpos.trustsdk;

/**
 * Each instance holds one machine state in plain, unsynchronized fields, so the opcode sequence
 * for an instance has to run on one thread at a time.
 */
public class checkGCMLocationSetting {
    /**
     * Pushed by opcode 4 and placed alone at slot 0 by opcode 19; no constructor assigns it, so
     * the caller sets it directly before those opcodes run.
     */
    public Object inputObject;
    /**
     * Branch flag that opcodes 12, 13, 16, 24, 39, 105, 109 and 112 write. The truth tests store
     * exactly 1 or 0, while 12, 16 and 109 copy a raw int, so a caller should test it against zero
     * rather than against 1.
     */
    public int condition;
    /**
     * Index of the next free slot, shared by all five typed arrays: pushes write at it and then
     * increment, pops decrement and then read. It starts at 0, and any push past index 13 or pop
     * below 0 throws ArrayIndexOutOfBoundsException.
     */
    private int stackTop;
    /**
     * Output written by opcodes 3 and 8, which also null the stack slot they read, so the stack
     * keeps no second reference to the object.
     */
    public Object resultObject;
    /**
     * Cursor for reading a frame upward from its base. It is -1 until opcode 2 runs, so opcode 3
     * or 12 issued before that throws ArrayIndexOutOfBoundsException.
     */
    private int readIndex;
    /**
     * Caller-set value that opcode 49 pushes onto the long array.
     */
    public long longOperand;
    /**
     * Caller-set value that opcode 52 pushes onto the float array.
     */
    public float floatOperand;
    /**
     * Fourteen int slots. Index 12 doubles as an int local that the six-argument constructor sets
     * and that opcodes 84, 86, 88 and 94 read, so int operand depth reaching index 12 overwrites
     * it.
     */
    private final int[] intStack = new int[14];
    public long scratchLong;
    /**
     * Touched only by opcodes 49, 51 and 56. Opcodes 51 and 56 compare its top entry with zero and
     * leave the sign in the int array at the same index.
     */
    private final long[] longStack = new long[14];
    public float scratchFloat;
    /**
     * Slot count that opcode 2 drops from the top to reach a frame base, and the value opcode 9
     * pushes. For example, with stackTop 5 and frameSize 3, opcode 2 sets both stackTop and
     * readIndex to 2.
     */
    public int frameSize;
    /**
     * Touched only by opcodes 52 and 53, which push floatOperand and compare the top float with
     * zero.
     */
    private final float[] floatStack = new float[14];
    private final double[] doubleStack = new double[14];
    public double scratchDouble;
    public double scratchDoubleB;
    /**
     * Operand slots 0 to 7, plus locals in slots 8 to 11 and 13 that the constructors fill.
     * Operand depth beyond 8 overwrites those locals. Opcode 19 nulls everything below stackTop,
     * so it clears the locals too when stackTop is above 8.
     */
    private final Object[] objectStack = new Object[14];

    /**
     * Runs a single stack-machine opcode. Returns 0 when the opcode was handled,
     * otherwise the opcode itself.
     */
    public int execute(int i) {
        // Each case moves stackTop itself, often several times within one case. These intermediate
        // moves decide which slot receives a result, so reordering them moves results between
        // slots even when the final depth stays the same.
        switch (i) {
            // Pushes the object local held in slot 8.
            case 1:
                Object[] objArr = this.objectStack;
                int i2 = this.stackTop;
                this.stackTop = i2 + 1;
                objArr[i2] = objArr[8];
                break;
            // Opens a frame by dropping frameSize slots and pointing readIndex at the new top, so
            // the dropped entries can then be read upward through opcodes 3 and 12. A frameSize
            // larger than stackTop gives a negative index, and the next access through it throws.
            case 2:
                int i3 = this.stackTop - this.frameSize;
                this.stackTop = i3;
                this.readIndex = i3;
                break;
            // Reads frame entries in the order they were pushed. Each call takes the object at
            // readIndex, advances the cursor and nulls the slot, and leaves stackTop unchanged.
            case 3:
                Object[] objArr2 = this.objectStack;
                int i4 = this.readIndex;
                this.readIndex = i4 + 1;
                Object obj = objArr2[i4];
                objArr2[i4] = null;
                this.resultObject = obj;
                break;
            // Pushes the caller-set inputObject.
            case 4:
                Object[] objArr24 = this.objectStack;
                int i178 = this.stackTop;
                this.stackTop = i178 + 1;
                objArr24[i178] = this.inputObject;
                break;
            case 5:
                int[] iArr = this.intStack;
                int i5 = this.stackTop;
                this.stackTop = i5 + 1;
                iArr[i5] = 2;
                break;
            // Computes top modulo 2 in place and then drops that slot as well, clearing its object
            // entry. The net effect is a one-slot pop, for example stackTop 4 becoming 3.
            case 6:
                int[] iArr2 = this.intStack;
                int i6 = this.stackTop;
                this.stackTop = i6 + 1;
                iArr2[i6] = 2;
                this.stackTop = i6;
                iArr2[i6 - 1] = iArr2[i6 - 1] % iArr2[i6];
                int i7 = i6 - 1;
                this.stackTop = i7;
                this.objectStack[i7] = null;
                break;
            case 7:
                break;
            // Moves the top object into resultObject and nulls the slot, but leaves stackTop where
            // it was, so the emptied slot still counts as occupied until something pops it.
            case 8:
                Object[] objArr3 = this.objectStack;
                int i8 = this.stackTop;
                Object obj2 = objArr3[i8 - 1];
                objArr3[i8 - 1] = null;
                this.resultObject = obj2;
                break;
            // Pushes frameSize as an int, so a sequence can save the frame width before opcode 2
            // consumes the frame.
            case 9:
                int[] iArr3 = this.intStack;
                int i9 = this.stackTop;
                this.stackTop = i9 + 1;
                iArr3[i9] = this.frameSize;
                break;
            // Adds 47 to the top int and duplicates the sum, growing the stack by one: a top of 10
            // becomes 57, 57.
            case 10:
                int[] iArr4 = this.intStack;
                int i10 = this.stackTop;
                this.stackTop = i10 + 1;
                iArr4[i10] = 47;
                this.stackTop = i10;
                iArr4[i10 - 1] = iArr4[i10 - 1] + iArr4[i10];
                this.stackTop = i10 + 1;
                iArr4[i10] = iArr4[i10 - 1];
                break;
            // Reduces the top int modulo 128 in place. Java keeps the sign of the dividend, so 200
            // gives 72 but -5 stays -5.
            case 11:
                int[] iArr5 = this.intStack;
                int i12 = this.stackTop;
                this.stackTop = i12 + 1;
                iArr5[i12] = 128;
                this.stackTop = i12;
                iArr5[i12 - 1] = iArr5[i12 - 1] % iArr5[i12];
                break;
            // Int counterpart of opcode 3: copies the int at readIndex into condition and advances
            // the cursor, without clearing the slot.
            case 12:
                this.condition = this.intStack[this.readIndex];
                this.readIndex++;
                break;
            // Pops an int and sets condition to 1 when it is nonzero and 0 when it is zero.
            case 13:
                int[] iArr6 = this.intStack;
                int i14 = this.stackTop - 1;
                this.stackTop = i14;
                this.condition = iArr6[i14] == 0 ? 0 : 1;
                break;
            // Pops the divisor b and replaces the new top a with a % b. A b of zero throws
            // ArithmeticException, and the stack has already shrunk by then.
            case 14:
                int i15 = this.stackTop;
                this.stackTop = i15 - 1;
                int[] iArr7 = this.intStack;
                iArr7[i15 - 2] = iArr7[i15 - 2] % iArr7[i15 - 1];
                break;
            case 15:
                Object[] objArr4 = this.objectStack;
                int i16 = this.stackTop;
                this.stackTop = i16 + 1;
                objArr4[i16] = null;
                int[] iArr8 = this.intStack;
                Object obj15 = objArr4[i16];
                objArr4[i16] = null;
                iArr8[i16] = ((int[]) obj15).length;
                this.stackTop = i16;
                objArr4[i16] = null;
                break;
            // Pops an int into condition unchanged, so any nonzero value, including a negative
            // one, counts as set.
            case 16:
                int[] iArr9 = this.intStack;
                int i18 = this.stackTop - 1;
                this.stackTop = i18;
                this.condition = iArr9[i18];
                break;
            case 17:
                int[] iArr10 = this.intStack;
                int i19 = this.stackTop;
                this.stackTop = i19 + 1;
                iArr10[i19] = 83;
                break;
            case 18:
                int[] iArr11 = this.intStack;
                int i20 = this.stackTop;
                this.stackTop = i20 + 1;
                iArr11[i20] = 87;
                break;
            // Resets the stack: nulls every object slot below stackTop, then restarts with
            // inputObject alone at slot 0 and stackTop at 1. The int, long and float arrays keep
            // their old contents.
            case 19:
                for (int i21 = this.stackTop - 1; i21 >= 0; i21--) {
                    this.objectStack[i21] = null;
                }
                this.stackTop = 1;
                this.objectStack[0] = this.inputObject;
                break;
            // Reduces the top int modulo 2 and keeps it, unlike opcode 6: 7 gives 1, and -7 gives
            // -1.
            case 20:
                int[] iArr12 = this.intStack;
                int i22 = this.stackTop;
                this.stackTop = i22 + 1;
                iArr12[i22] = 2;
                this.stackTop = i22;
                iArr12[i22 - 1] = iArr12[i22 - 1] % iArr12[i22];
                break;
            // Pops one object and nulls its slot, discarding it.
            case 21:
                int i24 = this.stackTop - 1;
                this.stackTop = i24;
                this.objectStack[i24] = null;
                break;
            // Adds 5 to the top int in place.
            case 22:
                int[] iArr13 = this.intStack;
                int i25 = this.stackTop;
                this.stackTop = i25 + 1;
                iArr13[i25] = 5;
                this.stackTop = i25;
                iArr13[i25 - 1] = iArr13[i25 - 1] + iArr13[i25];
                break;
            // Keeps the top int and pushes its value modulo 128 above it: 300 becomes 300, 44. Net
            // growth is one slot.
            case 23:
                int[] iArr14 = this.intStack;
                int i27 = this.stackTop;
                this.stackTop = i27 + 1;
                iArr14[i27] = iArr14[i27 - 1];
                int i28 = i27 + 1;
                this.stackTop = i27 + 2;
                iArr14[i28] = 128;
                this.stackTop = i28;
                iArr14[i27] = iArr14[i27] % iArr14[i28];
                break;
            // Pops an int and sets condition to 1 only when it is zero, the inverse of opcode 13.
            case 24:
                int[] iArr15 = this.intStack;
                int i30 = this.stackTop - 1;
                this.stackTop = i30;
                this.condition = iArr15[i30] != 0 ? 0 : 1;
                break;
            // Adds 29 to the top int in place.
            case 25:
                int[] iArr16 = this.intStack;
                int i31 = this.stackTop;
                this.stackTop = i31 + 1;
                iArr16[i31] = 29;
                this.stackTop = i31;
                iArr16[i31 - 1] = iArr16[i31 - 1] + iArr16[i31];
                break;
            // Duplicates the top int.
            case 26:
                int[] iArr17 = this.intStack;
                int i33 = this.stackTop;
                this.stackTop = i33 + 1;
                iArr17[i33] = iArr17[i33 - 1];
                break;
            // Pushes 2 and 2 and then folds them with modulo into a single slot, so the net effect
            // is pushing 0.
            case 27:
                int[] iArr18 = this.intStack;
                int i34 = this.stackTop;
                this.stackTop = i34 + 1;
                iArr18[i34] = 2;
                int i35 = i34 + 1;
                this.stackTop = i34 + 2;
                iArr18[i35] = 2;
                this.stackTop = i35;
                iArr18[i34] = iArr18[i34] % iArr18[i35];
                break;
            // Adds 55 to the top int in place.
            case 28:
                int[] iArr19 = this.intStack;
                int i37 = this.stackTop;
                this.stackTop = i37 + 1;
                iArr19[i37] = 55;
                this.stackTop = i37;
                iArr19[i37 - 1] = iArr19[i37 - 1] + iArr19[i37];
                break;
            // Duplicates the top int and pushes 128 above the copy, leaving operands for opcode 14
            // to produce copy % 128. Net growth is two slots.
            case 29:
                int[] iArr20 = this.intStack;
                int i39 = this.stackTop;
                this.stackTop = i39 + 1;
                iArr20[i39] = iArr20[i39 - 1];
                int i40 = i39 + 1;
                this.stackTop = i39 + 2;
                iArr20[i40] = 128;
                break;
            case 30:
                int[] iArr21 = this.intStack;
                int i41 = this.stackTop;
                this.stackTop = i41 + 1;
                iArr21[i41] = 61;
                break;
            // Pops b and adds it into a, duplicates the sum, then pushes 128. With a=100 and b=200
            // this leaves 300, 300, 128, ready for a following modulo.
            case 31:
                int i42 = this.stackTop;
                this.stackTop = i42 - 1;
                int[] iArr22 = this.intStack;
                iArr22[i42 - 2] = iArr22[i42 - 2] + iArr22[i42 - 1];
                this.stackTop = i42;
                iArr22[i42 - 1] = iArr22[i42 - 2];
                int i43 = i42 + 1;
                this.stackTop = i43;
                iArr22[i42] = 128;
                break;
            // Pushes a null object.
            case 32:
                Object[] objArr5 = this.objectStack;
                int i45 = this.stackTop;
                this.stackTop = i45 + 1;
                objArr5[i45] = null;
                break;
            // Replaces the top object with the length of that int[] at the same index and nulls
            // the object slot. Any other type throws ClassCastException, and null throws
            // NullPointerException.
            case 33:
                int[] iArr23 = this.intStack;
                int i46 = this.stackTop;
                Object[] objArr6 = this.objectStack;
                Object obj3 = objArr6[i46 - 1];
                objArr6[i46 - 1] = null;
                iArr23[i46 - 1] = ((int[]) obj3).length;
                break;
            case 34:
                int[] iArr24 = this.intStack;
                int i47 = this.stackTop;
                this.stackTop = i47 + 1;
                iArr24[i47] = 99;
                break;
            case 35:
                int[] iArr25 = this.intStack;
                int i48 = this.stackTop;
                this.stackTop = i48 + 1;
                iArr25[i48] = 89;
                break;
            // Duplicates the top object reference; it copies the reference, not the object.
            case 36:
                Object[] objArr7 = this.objectStack;
                int i49 = this.stackTop;
                this.stackTop = i49 + 1;
                objArr7[i49] = objArr7[i49 - 1];
                break;
            // Pops an object into local slot 9, replacing whatever a constructor or earlier opcode
            // left there.
            case 37:
                int i50 = this.stackTop - 1;
                this.stackTop = i50;
                Object[] objArr8 = this.objectStack;
                Object obj4 = objArr8[i50];
                objArr8[i50] = null;
                objArr8[9] = obj4;
                break;
            // Pops an object into local slot 10 and pushes local slot 8 at the same index, so
            // stackTop ends where it started.
            case 38:
                int i51 = this.stackTop - 1;
                this.stackTop = i51;
                Object[] objArr9 = this.objectStack;
                Object obj5 = objArr9[i51];
                objArr9[i51] = null;
                objArr9[10] = obj5;
                int i52 = i51 + 1;
                this.stackTop = i52;
                objArr9[i51] = objArr9[8];
                break;
            // Pops an object and sets condition to 1 when it is non-null.
            case 39:
                int i53 = this.stackTop - 1;
                this.stackTop = i53;
                Object[] objArr10 = this.objectStack;
                Object obj6 = objArr10[i53];
                objArr10[i53] = null;
                this.condition = obj6 == null ? 0 : 1;
                break;
            // Pops an object into local slot 11 and pushes local slot 10 in its place, leaving the
            // depth unchanged.
            case 40:
                int i54 = this.stackTop - 1;
                this.stackTop = i54;
                Object[] objArr11 = this.objectStack;
                Object obj7 = objArr11[i54];
                objArr11[i54] = null;
                objArr11[11] = obj7;
                int i55 = i54 + 1;
                this.stackTop = i55;
                objArr11[i54] = objArr11[10];
                break;
            // Pushes the int pair 72 and then 0.
            case 41:
                int[] iArr26 = this.intStack;
                int i56 = this.stackTop;
                this.stackTop = i56 + 1;
                iArr26[i56] = 72;
                int i57 = i56 + 1;
                this.stackTop = i57 + 1;
                iArr26[i57] = 0;
                break;
            // Pops b and replaces a with a - b, wrapping on overflow as Java int arithmetic does.
            case 42:
                int i58 = this.stackTop;
                this.stackTop = i58 - 1;
                int[] iArr27 = this.intStack;
                iArr27[i58 - 2] = iArr27[i58 - 2] - iArr27[i58 - 1];
                break;
            // Narrows the top int to a signed byte in place: 200 becomes -56, while 100 stays 100.
            case 43:
                int[] iArr98 = this.intStack;
                int i59 = this.stackTop;
                iArr98[i59 - 1] = (byte) iArr98[i59 - 1];
                break;
            case 44:
                int[] iArr28 = this.intStack;
                int i60 = this.stackTop;
                this.stackTop = i60 + 1;
                iArr28[i60] = 6;
                break;
            // Shifts the top int right by 16 with sign extension: 0x12345678 becomes 0x1234, and a
            // negative value stays negative.
            case 45:
                int[] iArr29 = this.intStack;
                int i61 = this.stackTop;
                this.stackTop = i61 + 1;
                iArr29[i61] = 16;
                this.stackTop = i61;
                iArr29[i61 - 1] = iArr29[i61 - 1] >> iArr29[i61];
                break;
            // Pops b and replaces a with a + b.
            case 46:
                int i63 = this.stackTop;
                this.stackTop = i63 - 1;
                int[] iArr30 = this.intStack;
                iArr30[i63 - 2] = iArr30[i63 - 2] + iArr30[i63 - 1];
                break;
            // Pushes the object local held in slot 11.
            case 47:
                Object[] objArr12 = this.objectStack;
                int i64 = this.stackTop;
                this.stackTop = i64 + 1;
                objArr12[i64] = objArr12[11];
                break;
            // Pops an object into local slot 11, pushes local slot 10 at the same index, then
            // pushes int 125 one slot higher, so the object and the int end at adjacent indices in
            // different arrays.
            case 48:
                int i65 = this.stackTop - 1;
                this.stackTop = i65;
                Object[] objArr13 = this.objectStack;
                Object obj8 = objArr13[i65];
                objArr13[i65] = null;
                objArr13[11] = obj8;
                int i66 = i65 + 1;
                this.stackTop = i66;
                objArr13[i65] = objArr13[10];
                int[] iArr31 = this.intStack;
                this.stackTop = i66 + 1;
                iArr31[i66] = 125;
                break;
            // Pushes longOperand onto the long array.
            case 49:
                long[] jArr = this.longStack;
                int i67 = this.stackTop;
                this.stackTop = i67 + 1;
                jArr[i67] = this.longOperand;
                break;
            // Pushes two int zeros.
            case 50:
                int[] iArr32 = this.intStack;
                int i68 = this.stackTop;
                this.stackTop = i68 + 1;
                iArr32[i68] = 0;
                int i69 = i68 + 1;
                this.stackTop = i69 + 1;
                iArr32[i69] = 0;
                break;
            // Compares the top long with zero, stores the sign -1, 0 or 1 in the int slot at the
            // long's index, then subtracts it from the int below. With int 10 under long -3 the
            // result is 10 - (-1) = 11, and the stack shrinks by one.
            case 51:
                long[] jArr2 = this.longStack;
                int i70 = this.stackTop;
                this.stackTop = i70 + 1;
                jArr2[i70] = 0;
                this.stackTop = i70;
                int[] iArr33 = this.intStack;
                long j = jArr2[i70 - 1];
                long j2 = jArr2[i70];
                iArr33[i70 - 1] = j < j2 ? -1 : j == j2 ? 0 : 1;
                int i73 = i70 - 1;
                this.stackTop = i73;
                iArr33[i70 - 2] = iArr33[i70 - 2] - iArr33[i73];
                break;
            // Pushes floatOperand onto the float array.
            case 52:
                float[] fArr = this.floatStack;
                int i74 = this.stackTop;
                this.stackTop = i74 + 1;
                fArr[i74] = this.floatOperand;
                break;
            // Compares the top float with zero and adds the sign to the int below, shrinking the
            // stack by one: int 4 under 2.5f gives 5. NaN fails both tests and counts as -1, while
            // -0.0f equals zero and counts as 0.
            case 53:
                float[] fArr2 = this.floatStack;
                int i75 = this.stackTop;
                this.stackTop = i75 + 1;
                fArr2[i75] = 0;
                this.stackTop = i75;
                int[] iArr34 = this.intStack;
                float f = fArr2[i75 - 1];
                float f2 = fArr2[i75];
                iArr34[i75 - 1] = f > f2 ? 1 : f == f2 ? 0 : -1;
                int i78 = i75 - 1;
                this.stackTop = i78;
                iArr34[i75 - 2] = iArr34[i75 - 2] + iArr34[i78];
                break;
            // Pushes an int zero.
            case 54:
                int[] iArr35 = this.intStack;
                int i79 = this.stackTop;
                this.stackTop = i79 + 1;
                iArr35[i79] = 0;
                break;
            // Pushes 5 and then 0.
            case 55:
                int[] iArr36 = this.intStack;
                int i80 = this.stackTop;
                this.stackTop = i80 + 1;
                iArr36[i80] = 5;
                int i81 = i80 + 1;
                this.stackTop = i81 + 1;
                iArr36[i81] = 0;
                break;
            // Replaces the top long with its sign against zero, written into the int array at the
            // same index. stackTop is unchanged, so later opcodes read that slot as an int.
            case 56:
                long[] jArr3 = this.longStack;
                int i82 = this.stackTop;
                this.stackTop = i82 + 1;
                jArr3[i82] = 0;
                this.stackTop = i82;
                int[] iArr37 = this.intStack;
                int i84 = i82 - 1;
                long j3 = jArr3[i82 - 1];
                long j4 = jArr3[i82];
                iArr37[i84] = j3 < j4 ? -1 : j3 == j4 ? 0 : 1;
                break;
            // Pushes the object local held in slot 9.
            case 57:
                Object[] objArr14 = this.objectStack;
                int i85 = this.stackTop;
                this.stackTop = i85 + 1;
                objArr14[i85] = objArr14[9];
                break;
            // Pushes 2 twice, leaving operands for a later binary opcode.
            case 58:
                int[] iArr38 = this.intStack;
                int i86 = this.stackTop;
                this.stackTop = i86 + 1;
                iArr38[i86] = 2;
                int i87 = i86 + 1;
                this.stackTop = i87 + 1;
                iArr38[i87] = 2;
                break;
            // Pops b and sets a to a % b, then drops a as well and nulls its object slot,
            // shrinking the stack by two.
            case 59:
                int i88 = this.stackTop;
                this.stackTop = i88 - 1;
                int[] iArr39 = this.intStack;
                iArr39[i88 - 2] = iArr39[i88 - 2] % iArr39[i88 - 1];
                int i89 = this.stackTop - 1;
                this.stackTop = i89;
                this.objectStack[i89] = null;
                break;
            case 60:
                int[] iArr40 = this.intStack;
                int i90 = this.stackTop;
                this.stackTop = i90 + 1;
                iArr40[i90] = 101;
                break;
            // Adds 85 to the top int in place.
            case 61:
                int[] iArr41 = this.intStack;
                int i91 = this.stackTop;
                this.stackTop = i91 + 1;
                iArr41[i91] = 85;
                this.stackTop = i91;
                iArr41[i91 - 1] = iArr41[i91 - 1] + iArr41[i91];
                break;
            case 62:
                int[] iArr42 = this.intStack;
                int i93 = this.stackTop;
                this.stackTop = i93 + 1;
                iArr42[i93] = 3;
                break;
            // Shifts the top int left by 2 and then drops the slot, as opcode 6 does, so the net
            // effect is a one-slot pop.
            case 63:
                int[] iArr43 = this.intStack;
                int i94 = this.stackTop;
                this.stackTop = i94 + 1;
                iArr43[i94] = 2;
                this.stackTop = i94;
                iArr43[i94 - 1] = iArr43[i94 - 1] << iArr43[i94];
                int i96 = i94 - 1;
                this.stackTop = i96;
                this.objectStack[i96] = null;
                break;
            case 64:
                int[] iArr44 = this.intStack;
                int i97 = this.stackTop;
                this.stackTop = i97 + 1;
                iArr44[i97] = 17;
                break;
            case 65:
                int[] iArr45 = this.intStack;
                int i98 = this.stackTop;
                this.stackTop = i98 + 1;
                iArr45[i98] = 1;
                break;
            case 66:
                int[] iArr46 = this.intStack;
                int i99 = this.stackTop;
                this.stackTop = i99 + 1;
                iArr46[i99] = 21;
                break;
            case 67:
                int[] iArr47 = this.intStack;
                int i100 = this.stackTop;
                this.stackTop = i100 + 1;
                iArr47[i100] = 32;
                break;
            // Adds 83 to the top int and duplicates the sum: 1 becomes 84, 84.
            case 68:
                int[] iArr48 = this.intStack;
                int i101 = this.stackTop;
                this.stackTop = i101 + 1;
                iArr48[i101] = 83;
                this.stackTop = i101;
                iArr48[i101 - 1] = iArr48[i101 - 1] + iArr48[i101];
                this.stackTop = i101 + 1;
                iArr48[i101] = iArr48[i101 - 1];
                break;
            case 69:
                int[] iArr49 = this.intStack;
                int i103 = this.stackTop;
                this.stackTop = i103 + 1;
                iArr49[i103] = 117;
                break;
            case 70:
                int[] iArr50 = this.intStack;
                int i104 = this.stackTop;
                this.stackTop = i104 + 1;
                iArr50[i104] = 36;
                break;
            case 71:
                int[] iArr51 = this.intStack;
                int i105 = this.stackTop;
                this.stackTop = i105 + 1;
                iArr51[i105] = 0;
                this.stackTop = i105;
                iArr51[i105 - 1] = iArr51[i105 - 1] / iArr51[i105];
                this.stackTop = i105 - 1;
                this.objectStack[i105 - 1] = null;
                break;
            case 72:
                int[] iArr52 = this.intStack;
                int i107 = this.stackTop;
                this.stackTop = i107 + 1;
                iArr52[i107] = 5;
                break;
            case 73:
                int[] iArr53 = this.intStack;
                int i108 = this.stackTop;
                this.stackTop = i108 + 1;
                iArr53[i108] = 18;
                break;
            case 74:
                int[] iArr54 = this.intStack;
                int i109 = this.stackTop;
                this.stackTop = i109 + 1;
                iArr54[i109] = 121;
                break;
            case 75:
                int[] iArr55 = this.intStack;
                int i110 = this.stackTop;
                this.stackTop = i110 + 1;
                iArr55[i110] = 41;
                break;
            case 76:
                Object[] objArr15 = this.objectStack;
                int i111 = this.stackTop;
                this.stackTop = i111 + 1;
                objArr15[i111] = null;
                int[] iArr56 = this.intStack;
                Object obj16 = objArr15[i111];
                objArr15[i111] = null;
                iArr56[i111] = ((int[]) obj16).length;
                break;
            // Adds 25 to the top int in place.
            case 77:
                int[] iArr57 = this.intStack;
                int i113 = this.stackTop;
                this.stackTop = i113 + 1;
                iArr57[i113] = 25;
                this.stackTop = i113;
                iArr57[i113 - 1] = iArr57[i113 - 1] + iArr57[i113];
                break;
            case 78:
                int[] iArr58 = this.intStack;
                int i115 = this.stackTop;
                this.stackTop = i115 + 1;
                iArr58[i115] = 88;
                break;
            case 79:
                int[] iArr59 = this.intStack;
                int i116 = this.stackTop;
                this.stackTop = i116 + 1;
                iArr59[i116] = 0;
                this.stackTop = i116;
                iArr59[i116 - 1] = iArr59[i116 - 1] / iArr59[i116];
                break;
            case 80:
                int[] iArr60 = this.intStack;
                int i118 = this.stackTop;
                this.stackTop = i118 + 1;
                iArr60[i118] = 35;
                break;
            case 81:
                int[] iArr61 = this.intStack;
                int i119 = this.stackTop;
                this.stackTop = i119 + 1;
                iArr61[i119] = 86;
                break;
            // Pushes local slot 9 and then local slot 10, so slot 10 ends on top.
            case 82:
                Object[] objArr16 = this.objectStack;
                int i120 = this.stackTop;
                this.stackTop = i120 + 1;
                objArr16[i120] = objArr16[9];
                int i121 = i120 + 1;
                this.stackTop = i121 + 1;
                objArr16[i121] = objArr16[10];
                break;
            // Adds 37 to the top int in place.
            case 83:
                int[] iArr62 = this.intStack;
                int i122 = this.stackTop;
                this.stackTop = i122 + 1;
                iArr62[i122] = 37;
                this.stackTop = i122;
                iArr62[i122 - 1] = iArr62[i122 - 1] + iArr62[i122];
                break;
            // Pushes the int local from slot 12 and a 1, so a following opcode 85 leaves bit 0 of
            // that local: a local of 13 gives 1.
            case 84:
                int[] iArr63 = this.intStack;
                int i124 = this.stackTop;
                this.stackTop = i124 + 1;
                iArr63[i124] = iArr63[12];
                int i125 = i124 + 1;
                this.stackTop = i125 + 1;
                iArr63[i125] = 1;
                break;
            // Pops b and replaces a with the bitwise AND a & b.
            case 85:
                int i126 = this.stackTop;
                this.stackTop = i126 - 1;
                int[] iArr64 = this.intStack;
                iArr64[i126 - 2] = iArr64[i126 - 2] & iArr64[i126 - 1];
                break;
            // Pushes bit 1 of the int local, already masked: a local of 6 gives 2, and 5 gives 0.
            case 86:
                int[] iArr65 = this.intStack;
                int i127 = this.stackTop;
                this.stackTop = i127 + 1;
                iArr65[i127] = iArr65[12];
                int i128 = i127 + 1;
                this.stackTop = i127 + 2;
                iArr65[i128] = 2;
                this.stackTop = i128;
                iArr65[i127] = iArr65[i127] & iArr65[i128];
                break;
            // Pops an object into local slot 10.
            case 87:
                int i130 = this.stackTop - 1;
                this.stackTop = i130;
                Object[] objArr17 = this.objectStack;
                Object obj9 = objArr17[i130];
                objArr17[i130] = null;
                objArr17[10] = obj9;
                break;
            // Pushes bit 2 of the int local, already masked: a local of 6 gives 4, and 3 gives 0.
            case 88:
                int[] iArr66 = this.intStack;
                int i131 = this.stackTop;
                this.stackTop = i131 + 1;
                iArr66[i131] = iArr66[12];
                int i132 = i131 + 1;
                this.stackTop = i131 + 2;
                iArr66[i132] = 4;
                this.stackTop = i132;
                iArr66[i131] = iArr66[i131] & iArr66[i132];
                break;
            // Pops an object into local slot 11.
            case 89:
                int i134 = this.stackTop - 1;
                this.stackTop = i134;
                Object[] objArr18 = this.objectStack;
                Object obj10 = objArr18[i134];
                objArr18[i134] = null;
                objArr18[11] = obj10;
                break;
            case 90:
                int[] iArr67 = this.intStack;
                int i135 = this.stackTop;
                this.stackTop = i135 + 1;
                iArr67[i135] = 1;
                break;
            // Adds the popped int into the one below and then duplicates the sum, so the depth is
            // unchanged: 3, 4 becomes 7, 7.
            case 91:
                int i136 = this.stackTop;
                this.stackTop = i136 - 1;
                int[] iArr68 = this.intStack;
                iArr68[i136 - 2] = iArr68[i136 - 2] + iArr68[i136 - 1];
                this.stackTop = i136;
                iArr68[i136 - 1] = iArr68[i136 - 2];
                break;
            case 92:
                int[] iArr69 = this.intStack;
                int i137 = this.stackTop;
                this.stackTop = i137 + 1;
                iArr69[i137] = 128;
                break;
            case 93:
                int[] iArr70 = this.intStack;
                int i138 = this.stackTop;
                this.stackTop = i138 + 1;
                iArr70[i138] = 45;
                break;
            // Pushes the int local from slot 12 unmasked.
            case 94:
                int[] iArr71 = this.intStack;
                int i139 = this.stackTop;
                this.stackTop = i139 + 1;
                iArr71[i139] = iArr71[12];
                break;
            case 95:
                int[] iArr72 = this.intStack;
                int i140 = this.stackTop;
                this.stackTop = i140 + 1;
                iArr72[i140] = 85;
                break;
            case 96:
                int[] iArr73 = this.intStack;
                int i141 = this.stackTop;
                this.stackTop = i141 + 1;
                iArr73[i141] = 68;
                break;
            case 97:
                int[] iArr74 = this.intStack;
                int i142 = this.stackTop;
                this.stackTop = i142 + 1;
                iArr74[i142] = 52;
                break;
            case 98:
                int[] iArr75 = this.intStack;
                int i143 = this.stackTop;
                this.stackTop = i143 + 1;
                iArr75[i143] = 10;
                break;
            case 99:
                int[] iArr76 = this.intStack;
                int i144 = this.stackTop;
                this.stackTop = i144 + 1;
                iArr76[i144] = 124;
                break;
            case 100:
                int[] iArr77 = this.intStack;
                int i145 = this.stackTop;
                this.stackTop = i145 + 1;
                iArr77[i145] = 24;
                break;
            // Subtracts and narrows the difference to a signed byte: 10 - 200 = -190 becomes 66,
            // because only the low eight bits are kept.
            case 101:
                int i146 = this.stackTop;
                this.stackTop = i146 - 1;
                int[] iArr78 = this.intStack;
                iArr78[i146 - 2] = iArr78[i146 - 2] - iArr78[i146 - 1];
                int[] iArr79 = this.intStack;
                iArr79[i146 - 2] = (byte) iArr79[i146 - 2];
                break;
            case 102:
                int[] iArr80 = this.intStack;
                int i147 = this.stackTop;
                this.stackTop = i147 + 1;
                iArr80[i147] = 114;
                break;
            case 103:
                int[] iArr81 = this.intStack;
                int i148 = this.stackTop;
                this.stackTop = i148 + 1;
                iArr81[i148] = 8;
                int i149 = i148 + 1;
                this.stackTop = i149 + 1;
                iArr81[i149] = 0;
                break;
            case 104:
                int[] iArr82 = this.intStack;
                int i150 = this.stackTop;
                this.stackTop = i150 + 1;
                iArr82[i150] = 37;
                break;
            // Pops an object and sets condition to 1 when it is null, the inverse of opcode 39.
            case 105:
                int i151 = this.stackTop - 1;
                this.stackTop = i151;
                Object[] objArr19 = this.objectStack;
                Object obj11 = objArr19[i151];
                objArr19[i151] = null;
                this.condition = obj11 != null ? 0 : 1;
                break;
            // Multiplies the top int by 31 in place, wrapping on overflow.
            case 106:
                int[] iArr83 = this.intStack;
                int i152 = this.stackTop;
                this.stackTop = i152 + 1;
                iArr83[i152] = 31;
                this.stackTop = i152;
                iArr83[i152 - 1] = iArr83[i152 - 1] * iArr83[i152];
                break;
            // Pops b and folds it into a as a + b, then writes 31 into the freed slot, leaving
            // a+b, 31. A following opcode 108 multiplies them, so a=2 and b=3 give 5, 31 and then
            // 155.
            case 107:
                int i154 = this.stackTop;
                this.stackTop = i154 - 1;
                int[] iArr84 = this.intStack;
                iArr84[i154 - 2] = iArr84[i154 - 2] + iArr84[i154 - 1];
                this.stackTop = i154;
                iArr84[i154 - 1] = 31;
                break;
            // Pops b and multiplies it into a, then places local slot 8 in the object array at b's
            // old index and restores stackTop. The product stays at int index top-2, with the
            // object above it.
            case 108:
                int i155 = this.stackTop;
                this.stackTop = i155 - 1;
                int[] iArr85 = this.intStack;
                iArr85[i155 - 2] = iArr85[i155 - 2] * iArr85[i155 - 1];
                Object[] objArr20 = this.objectStack;
                this.stackTop = i155;
                objArr20[i155 - 1] = objArr20[8];
                break;
            // Copies the top int into condition without popping, so the value stays available to
            // later opcodes.
            case 109:
                int[] iArr86 = this.intStack;
                int i156 = this.stackTop;
                this.condition = iArr86[i156 - 1];
                break;
            case 110:
                int[] iArr87 = this.intStack;
                int i157 = this.stackTop;
                this.stackTop = i157 + 1;
                iArr87[i157] = 29;
                break;
            // Pushes 29; unlike opcode 25, it does not add it to anything.
            case 111:
                int[] iArr88 = this.intStack;
                int i158 = this.stackTop;
                this.stackTop = i158 + 1;
                iArr88[i158] = 9;
                this.stackTop = i158;
                iArr88[i158 - 1] = iArr88[i158 - 1] + iArr88[i158];
                this.stackTop = i158 + 1;
                iArr88[i158] = iArr88[i158 - 1];
                break;
            // Adds 9 to the top int and duplicates the sum: 1 becomes 10, 10.
            case 112:
                int i160 = this.stackTop;
                this.stackTop = i160 - 2;
                Object[] objArr21 = this.objectStack;
                Object obj12 = objArr21[i160 - 2];
                objArr21[i160 - 2] = null;
                Object obj13 = objArr21[i160 - 1];
                objArr21[i160 - 1] = null;
                this.condition = obj12 != obj13 ? 0 : 1;
                break;
            // Pops two objects and sets condition to 1 only when they are the same reference;
            // distinct objects that are equal by equals still give 0.
            case 113:
                Object[] objArr22 = this.objectStack;
                int i161 = this.stackTop;
                this.stackTop = i161 + 1;
                objArr22[i161] = objArr22[8];
                int i162 = i161 + 1;
                this.stackTop = i162 + 1;
                objArr22[i162] = objArr22[9];
                break;
            // Pushes local slot 8 and then local slot 9, so slot 9 ends on top.
            case 114:
                int i163 = this.stackTop - 1;
                this.stackTop = i163;
                Object[] objArr23 = this.objectStack;
                Object obj14 = objArr23[i163];
                objArr23[i163] = null;
                objArr23[9] = obj14;
                int i164 = i163 + 1;
                this.stackTop = i164;
                // Pops an object into local slot 9 and pushes local slot 8 in its place, leaving
                // the depth unchanged.
                objArr23[i163] = objArr23[8];
                break;
            case 115:
                int[] iArr89 = this.intStack;
                int i165 = this.stackTop;
                this.stackTop = i165 + 1;
                iArr89[i165] = 19;
                this.stackTop = i165;
                iArr89[i165 - 1] = iArr89[i165 - 1] + iArr89[i165];
                this.stackTop = i165 + 1;
                iArr89[i165] = iArr89[i165 - 1];
                // Adds 19 to the top int and duplicates the sum.
                break;
            case 116:
                int[] iArr90 = this.intStack;
                int i167 = this.stackTop;
                this.stackTop = i167 + 1;
                iArr90[i167] = 31;
                this.stackTop = i167;
                iArr90[i167 - 1] = iArr90[i167 - 1] + iArr90[i167];
                this.stackTop = i167 + 1;
                iArr90[i167] = iArr90[i167 - 1];
                // Adds 31 to the top int and duplicates the sum.
                break;
            case 117:
                int[] iArr91 = this.intStack;
                int i169 = this.stackTop;
                this.stackTop = i169 + 1;
                iArr91[i169] = 73;
                this.stackTop = i169;
                iArr91[i169 - 1] = iArr91[i169 - 1] + iArr91[i169];
                this.stackTop = i169 + 1;
                iArr91[i169] = iArr91[i169 - 1];
                // Adds 73 to the top int and duplicates the sum.
                break;
            case 118:
                int[] iArr92 = this.intStack;
                int i171 = this.stackTop;
                this.stackTop = i171 + 1;
                iArr92[i171] = 13;
                this.stackTop = i171;
                // Adds 13 to the top int in place, without duplicating.
                iArr92[i171 - 1] = iArr92[i171 - 1] + iArr92[i171];
                break;
            case 119:
                int[] iArr93 = this.intStack;
                int i173 = this.stackTop;
                this.stackTop = i173 + 1;
                iArr93[i173] = 27;
                break;
            case 120:
                int[] iArr94 = this.intStack;
                int i174 = this.stackTop;
                this.stackTop = i174 + 1;
                iArr94[i174] = 54;
                break;
            case 121:
                int[] iArr95 = this.intStack;
                int i175 = this.stackTop;
                this.stackTop = i175 + 1;
                iArr95[i175] = 64;
                break;
            case 122:
                int[] iArr96 = this.intStack;
                int i176 = this.stackTop;
                this.stackTop = i176 + 1;
                iArr96[i176] = 57;
                break;
            case 123:
                int[] iArr97 = this.intStack;
                int i177 = this.stackTop;
                this.stackTop = i177 + 1;
                iArr97[i177] = 84;
                break;
            // Any opcode without a case returns unchanged and touches no state, so a nonzero
            // result tells the caller nothing ran. An input of 0 also returns 0, which looks the
            // same as a handled opcode.
            default:
                return i;
        }
        // Every handled case ends here, including opcode 7, which changes nothing.
        return 0;
    }

    /**
     * Two-object form: fills locals 8 and 9 only, so slots 10, 11 and 13 stay null and int slot 12
     * stays 0 for any opcode that reads them.
     */
    public checkGCMLocationSetting(Object obj, Object obj2) {
        Object[] objArr = this.objectStack;
        objArr[8] = obj;
        objArr[9] = obj2;
        this.stackTop = 0;
        // A readIndex of -1 means no frame is open yet; opcode 2 has to run before opcode 3 or 12
        // can read.
        this.readIndex = -1;
    }

    /**
     * Full form: four object locals in slots 8 to 11, the int in intStack[12] that the bit-test
     * opcodes 84, 86 and 88 read, and a fifth object in slot 13.
     */
    public checkGCMLocationSetting(Object obj, Object obj2, Object obj3, Object obj4, int i, Object obj5) {
        Object[] objArr = this.objectStack;
        objArr[8] = obj;
        objArr[9] = obj2;
        objArr[10] = obj3;
        objArr[11] = obj4;
        this.intStack[12] = i;
        objArr[13] = obj5;
        this.stackTop = 0;
        this.readIndex = -1;
    }

    /**
     * Four-object form: fills slots 8 to 11 and leaves the int local at 0, so opcodes 84, 86 and
     * 88 push 0 until something else writes index 12.
     */
    public checkGCMLocationSetting(Object obj, Object obj2, Object obj3, Object obj4) {
        Object[] objArr = this.objectStack;
        objArr[8] = obj;
        objArr[9] = obj2;
        objArr[10] = obj3;
        objArr[11] = obj4;
        this.stackTop = 0;
        this.readIndex = -1;
    }

    /**
     * Single-object form: only local slot 8 is set, so opcodes that push slots 9, 10 or 11 push
     * null.
     */
    public checkGCMLocationSetting(Object obj) {
        this.objectStack[8] = obj;
        this.stackTop = 0;
        this.readIndex = -1;
    }
}
