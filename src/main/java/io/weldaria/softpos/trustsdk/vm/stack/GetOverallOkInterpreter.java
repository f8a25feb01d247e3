/*
 * Runs a small stack machine one opcode per call. A caller seeds locals through a constructor and
 * the public value fields, calls execute repeatedly, and reads intResult, longResult or
 * objectResult between calls. The five typed arrays share one index, stackTop, so position n in
 * every array belongs to the same stack slot, and a push of one type leaves the other arrays'
 * entries at that index as they were. The operand stack grows upward from slot 0, while slots 11
 * to 21 hold locals that constructors seed and that fixed-slot opcodes read and overwrite. A
 * second cursor, popIndex, is set by opcode 3 and then walks forward over the values that opcode
 * dropped.
 */
package io.weldaria.softpos.trustsdk.vm.stack;

/**
 * Stack machine that executes one opcode per call on typed stacks.
 */
public class GetOverallOkInterpreter {

    // === Registers ===
    public int intValue;
    /**
     * Written as a 1-or-0 flag by the test and comparison opcodes, and with a stack int by opcodes
     * 16, 27 and 181. The intValue field above is read by opcode 3 as a count of slots to drop and
     * by opcode 13 as a value to push.
     */
    public int intResult;

    /**
     * Pushed onto the long array by opcode 115; longResult below is filled only by opcode 87,
     * which reads at popIndex.
     */
    public long longValue;
    public long longResult;

    /**
     * Pushed by opcode 80, whose result the float compare opcodes (81, 198, 227) can then test.
     */
    public float floatValue;
    public float floatResult;

    /**
     * Pushed by opcode 70 for the double comparisons in opcodes 72 and 75.
     */
    public double doubleValue;
    public double doubleResult;

    /**
     * Set by opcode 4, which reads at popIndex, and by opcode 22, which reads the top slot; in
     * both cases the source slot is nulled after the read.
     */
    public Object objectResult;

    // === Typed stacks ===
    private final int[]    intStack    = new int   [22];
    /**
     * Each array has 22 entries. Operand pushes start at slot 0 and must stay at slot 10 or below,
     * because slots 11 to 21 of objectStack and slots 12 to 14 of intStack are locals that pushes
     * would otherwise overwrite.
     */
    private final long[]   longStack   = new long  [22];
    private final float[]  floatStack  = new float [22];
    private final double[] doubleStack = new double[22];
    private final Object[] objectStack = new Object[22];
    /**
     * Index of the next free slot, shared by all five arrays; a push writes at stackTop and then
     * increments it.
     */
    private       int stackTop;
    /**
     * Starts at -1 from every constructor. Opcodes 4, 16 and 87 read at this index and advance it,
     * so opcode 3 must set it first; otherwise the read at -1 throws
     * ArrayIndexOutOfBoundsException.
     */
    private       int popIndex;

    /**
     * Pushed by opcode 2 and placed at slot 0 by opcode 30 when that opcode resets the stack.
     */
    public Object inputObject;

    /**
     * Executes a single opcode. Returns 0 when the opcode is handled, otherwise the opcode itself.
     */
    public int execute(int opcode) {
        // Each case runs to completion and the method returns 0. Only the default branch returns
        // the opcode, and opcode 0 itself reaches the default, so it also returns 0 and cannot be
        // told apart from a handled opcode.
        switch (opcode) {
            case 1:
                // Pushes a copy of the local in slot 12. The local keeps its value, so the same
                // reference is now held twice.
                objectStack[stackTop++] = objectStack[12];
                break;
            case 2:
                objectStack[stackTop++] = inputObject;
                break;
            case 3:
                // Drops intValue slots and points popIndex at the lowest dropped slot. For
                // example, with stackTop 5 and intValue 2, both stackTop and popIndex become 3,
                // and opcode 16 then reads intStack[3] and then intStack[4].
                popIndex = stackTop -= intValue;
                break;
            case 4:
                // Reads the object at popIndex, advances the cursor, and nulls the slot just read
                // so the array no longer holds the reference.
                objectResult = objectStack[popIndex++];objectStack[popIndex - 1] = null;
                break;
            case 5:
                objectStack[stackTop++] = objectStack[13];
                break;
            case 6:
                objectStack[stackTop++] = objectStack[14];
                break;
            case 7:
                objectStack[stackTop++] = objectStack[11];
                break;
            case 8:
                objectStack[stackTop++] = objectStack[13]; objectStack[stackTop++] = objectStack[14];
                break;
            case 9:
                intStack[stackTop++] = 2; intStack[stackTop++] = 2;
                break;
            case 10:
                // Java remainder takes the sign of the dividend: with 7 and 3 on the stack the
                // result is 1, and with -7 and 3 it is -1. A zero divisor throws
                // ArithmeticException.
                stackTop--;intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];break;
            case 11:
                // Pops one object slot and clears its reference; the int, long, float and double
                // entries at that index are left as they were.
                objectStack[--stackTop] = null;
                break;
            case 12:
                break;
            case 13:
                intStack[stackTop++] = intValue;
                break;
            case 14:
                // Pushes 47 and immediately folds it into the int below, so the net effect adds 47
                // to the top: 10 becomes 57.
                intStack[stackTop++] = 47;stackTop--;intStack[stackTop - 1] += intStack[stackTop];
                break;
            case 15:
                // Duplicates the top int into the next slot without touching the other arrays at
                // that index.
                intStack[stackTop] = intStack[stackTop - 1];stackTop++;
                break;
            case 16:
                // Like opcode 87 for longs, it reads the next dropped int forward from popIndex
                // rather than popping from stackTop.
                intResult = intStack[popIndex++];
                break;
            case 17:
                // Leaves the top as its remainder modulo 128, keeping the dividend's sign: 300
                // becomes 44 and -1 stays -1.
                intStack[stackTop++] = 128;stackTop--;intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];break;
            case 18:
                intStack[stackTop++] = 2;
                break;
            case 19:
                // Pops an int and sets intResult to 1 if it was nonzero, 0 if it was zero; opcode
                // 25 gives the inverse.
                intResult = intStack[--stackTop]==0?0:1;
                break;
            case 20:
                objectStack[stackTop++] = objectStack[11]; objectStack[stackTop++] = objectStack[12];
                break;
            case 21:
                intStack[stackTop++] = 2;stackTop--;intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];break;
            case 22:
                // Moves the top object into objectResult and nulls the slot but leaves stackTop
                // unchanged, so the slot is still counted as occupied.
                objectResult = objectStack[stackTop - 1];objectStack[stackTop - 1] = null;
                break;
            case 23:
                intStack[stackTop++] = 83;stackTop--;intStack[stackTop - 1] += intStack[stackTop];
                break;
            case 24:
                intStack[stackTop++] = 128;
                break;
            case 25:
                intResult = intStack[--stackTop]!=0?0:1;
                break;
            case 26: {
                objectStack[stackTop++] = null;
                Object array = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((int[]) array).length;
                objectStack[--stackTop] = null;
                break;
            }
            case 27:
                intResult = intStack[--stackTop];
                break;
            case 28:
                intStack[stackTop++] = 0;
                break;
            case 29:
                intStack[stackTop++] = 1;
                break;
            case 30:
                // Nulls the object entries from the current top down to slot 0, which leaves
                // locals from slot 11 up intact as long as stackTop was at most 11. It then
                // restarts the stack with inputObject as its only entry. popIndex and the
                // primitive arrays are not reset.
                for(int i=stackTop-1;i>=0;i--)objectStack[i]=null;stackTop = 1;objectStack[0] = inputObject;
                break;
            case 31:
                objectStack[stackTop++] = objectStack[15];
                break;
            case 32:
                intStack[stackTop++] = 0; intStack[stackTop++] = 0;
                break;
            case 33:
                intStack[stackTop++] = 0;objectStack[stackTop++] = null;objectStack[stackTop++] = null;
                break;
            case 34:
                intStack[stackTop++] = 31;
                break;
            case 35:
                objectStack[stackTop++] = null;
                break;
            case 36:
                // Replaces the top object with the local in slot 11. The old reference is nulled
                // before the slot is reused.
                objectStack[--stackTop] = null;objectStack[stackTop++] = objectStack[11];
                break;
            case 37:
                objectStack[stackTop++] = objectStack[15]; objectStack[stackTop++] = objectStack[12];
                break;
            case 38:
                // Pushes 2 twice and folds them by remainder, leaving a single 0 (2 % 2) one slot
                // above where it started.
                intStack[stackTop++] = 2; intStack[stackTop++] = 2;stackTop--;intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];break;
            case 39:
                // Adds 19 to the top int and then duplicates the sum, so 1 becomes 20 twice.
                intStack[stackTop++] = 19;stackTop--;intStack[stackTop - 1] += intStack[stackTop];intStack[stackTop] = intStack[stackTop - 1];stackTop++;
                break;
            case 40:
                objectStack[stackTop++] = objectStack[11]; objectStack[stackTop++] = objectStack[13];
                break;
            case 41:
                // After taking the remainder by 2, it pops that same slot by nulling its object
                // half. The remainder is therefore left just above the new top instead of on the
                // stack.
                intStack[stackTop++] = 2;stackTop--;intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];objectStack[--stackTop] = null;
                break;
            case 42:
                intStack[stackTop++] = 97;
                break;
            case 43:
                stackTop--;intStack[stackTop - 1] += intStack[stackTop];break;
            case 44:
                // Pops the top object into local slot 14, then pushes the locals in slots 11 and
                // 12, so the stack grows by one slot overall.
                objectStack[14] = objectStack[--stackTop];objectStack[stackTop++] = objectStack[11]; objectStack[stackTop++] = objectStack[12];
                break;
            case 45:
                objectStack[15] = objectStack[--stackTop];objectStack[stackTop++] = objectStack[11];
                break;
            case 46:
                objectStack[stackTop++] = objectStack[11]; objectStack[stackTop++] = objectStack[15];
                break;
            case 47:
                objectStack[16] = popObject();
                break;
            case 48:
                objectStack[15] = popObject();
                break;
            case 49:
                objectStack[17] = popObject();
                break;
            case 50:
                objectStack[stackTop++] = objectStack[16];
                break;
            case 51:
                // Duplicates the top object and then pops the copy into local slot 18, so slot 18
                // receives the top while the original stays on the stack.
                objectStack[stackTop] = objectStack[stackTop - 1];stackTop++;objectStack[18] = popObject();break;
            case 52:
                objectStack[stackTop++] = objectStack[15]; objectStack[stackTop++] = objectStack[18];
                break;
            case 53:
                objectStack[stackTop++] = objectStack[17];
                break;
            case 54:
                objectStack[stackTop++] = objectStack[18];
                break;
            case 55:
                objectStack[stackTop++] = objectStack[15]; objectStack[stackTop++] = objectStack[17];
                break;
            case 56:
                objectStack[stackTop] = objectStack[stackTop - 1];stackTop++;
                break;
            case 57:
                objectStack[17] = popObject();objectStack[18] = popObject();
                break;
            case 58:
                intStack[stackTop++] = 10;
                break;
            case 59:
                objectStack[19] = popObject();
                break;
            case 60:
                objectStack[18] = popObject();
                break;
            case 61:
                objectStack[stackTop++] = objectStack[19];
                break;
            case 62:
                objectStack[20] = popObject();
                break;
            case 63:
                objectStack[21] = popObject();
                break;
            case 64:
                objectStack[stackTop++] = objectStack[20];
                break;
            case 65:
                // Pushes local slot 21 and then swaps, which places slot 21 directly beneath the
                // object that was previously on top.
                objectStack[stackTop++] = objectStack[21];swapTopObjects();
                break;
            case 66:
                objectStack[19] = popObject();objectStack[stackTop++] = objectStack[16];
                break;
            case 67:
                objectStack[21] = popObject();objectStack[stackTop++] = objectStack[18];
                break;
            case 68:
                objectStack[stackTop++] = objectStack[21];
                break;
            case 69:
                swapTopObjects();break;
            case 70:
                doubleStack[stackTop++] = doubleValue;
                break;
            case 71:
                doubleStack[stackTop++] = 0.0d;
                break;
            case 72:
                // Compares the two top doubles, giving 1 for greater, 0 for equal and -1 otherwise
                // (including NaN), and subtracts that from the int below. With int 5, 1.5 and 0.0
                // on the stack, the comparison gives 1 and the stack is left with 4.
                stackTop--;intStack[stackTop - 1] = doubleStack[stackTop - 1] > doubleStack[stackTop] ? 1 : doubleStack[stackTop - 1] == doubleStack[stackTop] ? 0 : -1;stackTop--;intStack[stackTop - 1] -= intStack[stackTop];break;
            case 73:
                intStack[stackTop++] = 21; intStack[stackTop++] = 0; intStack[stackTop++] = 0;
                break;
            case 74:
                // Adds the two top ints and narrows the sum to short, so 30000 plus 10000 gives
                // -25536, then pushes the constant -28451.
                stackTop--;intStack[stackTop - 1] += intStack[stackTop];intStack[stackTop - 1] = (short) intStack[stackTop - 1];intStack[stackTop++] = -28451;break;
            case 75:
                // Compares the top double against 0.0 and adds the -1, 0 or 1 result to the int
                // below; a NaN on top counts as -1.
                doubleStack[stackTop++] = 0.0d;stackTop--;intStack[stackTop - 1] = doubleStack[stackTop - 1] > doubleStack[stackTop] ? 1 : doubleStack[stackTop - 1] == doubleStack[stackTop] ? 0 : -1;stackTop--;intStack[stackTop - 1] += intStack[stackTop];break;
            case 76:
                intStack[stackTop++] = 20;stackTop--;intStack[stackTop - 1] += intStack[stackTop];
                break;
            case 77:
                intStack[stackTop++] = 6;
                break;
            case 78:
                // With a, b and s on the stack, it leaves a - (b >> s). The shift is arithmetic,
                // and Java uses only the low five bits of s.
                stackTop--;intStack[stackTop - 1] >>= intStack[stackTop];stackTop--;intStack[stackTop - 1] -= intStack[stackTop];break;
            case 79:
                intStack[stackTop++] = 91;
                break;
            case 80:
                floatStack[stackTop++] = floatValue;
                break;
            case 81:
                // Compares the top float against 0.0f and writes -1, 0 or 1 into that slot's int
                // entry, which leaves the float itself in place in its own array.
                floatStack[stackTop++] = 0.0f;stackTop--;intStack[stackTop - 1] = floatStack[stackTop - 1] > floatStack[stackTop] ? 1 : floatStack[stackTop - 1] == floatStack[stackTop] ? 0 : -1;break;
            case 82:
                // Subtracts and narrows to byte, so 10 minus -190 gives 200, which becomes -56.
                stackTop--;intStack[stackTop - 1] -= intStack[stackTop];intStack[stackTop - 1] = (byte) intStack[stackTop - 1];break;
            case 83:
                stackTop--;intStack[stackTop - 1] += intStack[stackTop];intStack[stackTop++] = 102;break;
            case 84:
                floatStack[stackTop++] = 0.0f;
                break;
            case 85:
                stackTop--;intStack[stackTop - 1] = floatStack[stackTop - 1] > floatStack[stackTop] ? 1 : floatStack[stackTop - 1] == floatStack[stackTop] ? 0 : -1;stackTop--;intStack[stackTop - 1] -= intStack[stackTop];break;
            case 86:
                // Narrows the top to short in place and then pushes -28451 above it.
                intStack[stackTop - 1] = (short) intStack[stackTop - 1];intStack[stackTop++] = -28451;break;
            case 87:
                // Reads the next dropped long at popIndex and advances the cursor; it relies on
                // opcode 3 having set popIndex.
                longResult = longStack[popIndex++];
                break;
            case 88:
                longStack[stackTop++] = 0l;
                break;
            case 89:
                stackTop--;intStack[stackTop - 1] -= intStack[stackTop];
                break;
            case 90:
                // An arithmetic shift right by 8 keeps the sign, so -256 becomes -1 and 65535
                // becomes 255.
                intStack[stackTop++] = 8;stackTop--;intStack[stackTop - 1] >>= intStack[stackTop];break;
            case 91:
                intStack[stackTop++] = -34;
                break;
            case 92:
                intStack[stackTop++] = 48;
                break;
            case 93:
                objectStack[stackTop++] = objectStack[11]; objectStack[stackTop++] = objectStack[15]; intStack[stackTop++] = 0;
                break;
            case 94:
                intStack[stackTop++] = 2; objectStack[stackTop++] = null;
                break;
            case 95:
                intStack[stackTop++] = 16;
                break;
            case 96:
                // With a, b and s on the stack, it leaves a + (b >> s) and then pushes 15 above
                // the sum.
                stackTop--;intStack[stackTop - 1] >>= intStack[stackTop];stackTop--;intStack[stackTop - 1] += intStack[stackTop];intStack[stackTop++] = 15;break;
            case 97:
                intStack[stackTop - 1] = (short) intStack[stackTop - 1];intStack[stackTop++] = -28451;intStack[stackTop++] = 0;break;
            case 98:
                stackTop--;intStack[stackTop - 1] += intStack[stackTop];intStack[stackTop++] = -90;break;
            case 99:
                // Keeps the low 8 bits as a signed value: 200 becomes -56 and 127 is unchanged.
                intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
                break;
            case 100:
                objectStack[stackTop++] = objectStack[11]; objectStack[stackTop++] = objectStack[17];
                break;
            case 101:
                intStack[stackTop++] = 0; intStack[stackTop++] = 2;
                break;
            case 102:
                objectStack[--stackTop] = null;objectStack[stackTop++] = objectStack[16];
                break;
            case 103:
                objectStack[--stackTop] = null;objectStack[stackTop++] = objectStack[15];
                break;
            case 104:
                objectStack[14] = popObject();
                break;
            case 105:
                objectStack[19] = popObject();objectStack[stackTop++] = objectStack[18];objectStack[stackTop++] = objectStack[19];
                break;
            case 106:
                stackTop--;intStack[stackTop - 1] >>= intStack[stackTop];
                break;
            case 107:
                // Keeps the low 16 bits as a signed value: 40000 becomes -25536.
                intStack[stackTop - 1] = (short) intStack[stackTop - 1];
                break;
            case 108:
                intStack[stackTop++] = -28451;
                break;
            case 109:
                intStack[stackTop++] = 24;stackTop--;intStack[stackTop - 1] >>= intStack[stackTop];stackTop--;intStack[stackTop - 1] += intStack[stackTop];break;
            case 110:
                intStack[stackTop++] = -92;
                break;
            case 111:
                // Adds and then narrows to byte, so 100 plus 50 gives 150, which becomes -106.
                stackTop--;intStack[stackTop - 1] += intStack[stackTop];intStack[stackTop - 1] = (byte) intStack[stackTop - 1];break;
            case 112:
                intStack[stackTop++] = -7;
                break;
            case 113:
                intStack[stackTop++] = 8;stackTop--;intStack[stackTop - 1] >>= intStack[stackTop];stackTop--;intStack[stackTop - 1] -= intStack[stackTop];break;
            case 114:
                intStack[stackTop++] = -28451;intStack[stackTop++] = 0;
                break;
            case 115:
                longStack[stackTop++] = longValue;
                break;
            case 116:
                // Pushes 0L and compares the long below it against zero, leaving -1, 0 or 1 in
                // that slot's int entry; a longValue of -5 gives -1.
                longStack[stackTop++] = 0l;stackTop--;intStack[stackTop - 1] = longStack[stackTop - 1] < longStack[stackTop] ? -1 : longStack[stackTop - 1] == longStack[stackTop] ? 0 : 1;break;
            case 117:
                intStack[stackTop++] = -126;
                break;
            case 118:
                stackTop--;intStack[stackTop - 1] -= intStack[stackTop];intStack[stackTop++] = 48;break;
            case 119:
                stackTop--;intStack[stackTop - 1] += intStack[stackTop];intStack[stackTop - 1] = (short) intStack[stackTop - 1];break;
            case 120:
                intStack[stackTop++] = -28450;
                break;
            case 121:
                intStack[stackTop++] = -12;
                break;
            case 122:
                intStack[stackTop++] = 93;
                break;
            case 123:
                stackTop--;intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];objectStack[--stackTop] = null;
                break;
            case 124:
                intStack[stackTop++] = 71;stackTop--;intStack[stackTop - 1] += intStack[stackTop];intStack[stackTop] = intStack[stackTop - 1];stackTop++;
                break;
            case 125:
                intStack[stackTop++] = 57;stackTop--;intStack[stackTop - 1] += intStack[stackTop];
                break;
            case 126:
                // Duplicates the top int and reduces the copy modulo 128, so 300 becomes 300 with
                // 44 above it.
                intStack[stackTop] = intStack[stackTop - 1];stackTop++;intStack[stackTop++] = 128;stackTop--;intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];break;
            case 127:
                intStack[stackTop++] = 43;
                break;
            case 128:
                stackTop--;intStack[stackTop - 1] += intStack[stackTop];intStack[stackTop] = intStack[stackTop - 1];stackTop++;break;
            case 129:
                intStack[stackTop++] = 57;
                break;
            case 130:
                stackTop--;intStack[stackTop - 1] += intStack[stackTop];intStack[stackTop] = intStack[stackTop - 1];stackTop++;intStack[stackTop++] = 128;break;
            case 131:
                intStack[stackTop++] = 40;
                break;
            case 132:
                intStack[stackTop++] = 76;
                break;
            case 133:
                intStack[stackTop++] = 66;
                break;
            case 134:
                objectStack[stackTop++] = objectStack[11]; objectStack[stackTop++] = objectStack[12]; objectStack[stackTop++] = objectStack[13];
                break;
            case 135:
                objectStack[14] = objectStack[--stackTop];objectStack[stackTop++] = objectStack[11];
                break;
            case 136:
                objectStack[stackTop++] = objectStack[11]; objectStack[stackTop++] = objectStack[14];
                break;
            case 137:
                stackTop--;intStack[stackTop - 1] += intStack[stackTop];intStack[stackTop++] = -105;break;
            case 138:
                intStack[stackTop++] = 48; intStack[stackTop++] = 0;
                break;
            case 139:
                stackTop--;intStack[stackTop - 1] -= intStack[stackTop];intStack[stackTop - 1] = (short) intStack[stackTop - 1];intStack[stackTop++] = -28452;break;
            case 140:
                // Compares the two top longs as -1, 0 or 1 and adds the result to the int below
                // it.
                stackTop--;intStack[stackTop - 1] = longStack[stackTop - 1] < longStack[stackTop] ? -1 : longStack[stackTop - 1] == longStack[stackTop] ? 0 : 1;stackTop--;intStack[stackTop - 1] += intStack[stackTop];break;
            case 141:
                longStack[stackTop++] = 0l;stackTop--;intStack[stackTop - 1] = longStack[stackTop - 1] < longStack[stackTop] ? -1 : longStack[stackTop - 1] == longStack[stackTop] ? 0 : 1;stackTop--;intStack[stackTop - 1] -= intStack[stackTop];break;
            case 142:
                intStack[stackTop++] = -9;
                break;
            case 143:
                objectStack[stackTop++] = objectStack[14]; intStack[stackTop++] = 0; intStack[stackTop++] = 2;
                break;
            case 144:
                intStack[stackTop++] = -36;
                break;
            case 145:
                stackTop--;intStack[stackTop - 1] -= intStack[stackTop];intStack[stackTop++] = 73;break;
            case 146:
                intStack[stackTop++] = 16;stackTop--;intStack[stackTop - 1] >>= intStack[stackTop];break;
            case 147:
                objectStack[stackTop++] = objectStack[15];objectStack[16] = popObject();
                break;
            case 148:
                objectStack[18] = popObject();objectStack[stackTop++] = objectStack[16];
                break;
            case 149:
                intStack[stackTop++] = 70;
                break;
            case 150:
                stackTop--;intStack[stackTop - 1] -= intStack[stackTop];intStack[stackTop++] = -3;break;
            case 151:
                intStack[stackTop++] = 87;
                break;
            case 152:
                intStack[stackTop++] = 61;
                break;
            case 153:
                intStack[stackTop++] = 5;
                break;
            case 154:
                intStack[stackTop++] = 4;stackTop--;intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];objectStack[--stackTop] = null;
                break;
            case 155:
                intStack[stackTop++] = 1;
                break;
            case 156:
                intStack[stackTop++] = 85;
                break;
            case 157:
                objectStack[stackTop++] = objectStack[14]; objectStack[stackTop++] = objectStack[12];
                break;
            case 158:
                intStack[stackTop++] = 65;stackTop--;intStack[stackTop - 1] += intStack[stackTop];intStack[stackTop] = intStack[stackTop - 1];stackTop++;
                break;
            case 159:
                objectStack[13] = popObject();
                break;
            case 160:
                stackTop--;intStack[stackTop - 1] += intStack[stackTop];intStack[stackTop++] = -99;break;
            case 161:
                stackTop--;intStack[stackTop - 1] += intStack[stackTop];intStack[stackTop++] = -7;break;
            case 162:
                objectStack[stackTop++] = objectStack[13]; intStack[stackTop++] = 0;
                break;
            case 163:
                intStack[stackTop++] = 0; intStack[stackTop++] = 0; objectStack[stackTop++] = null;
                break;
            case 164:
                objectStack[stackTop++] = null; intStack[stackTop++] = 31; objectStack[stackTop++] = null;
                break;
            case 165:
                intStack[stackTop++] = 107;
                break;
            case 166:
                intStack[stackTop++] = 8;
                break;
            case 167:
                // Pops two ints and sets intResult to 1 only when they are equal; with 4 and 4 the
                // result is 1, and with 4 and 5 it is 0. Opcode 194 gives the inverse.
                intResult = intStack[stackTop-2]!=intStack[stackTop-1]?0:1;stackTop-=2;break;
            case 168:
                // Pops the top object into local slot 12 and zeroes the int local at slot 13 by
                // pushing 0 and popping it there. Opcode 180 then increments that counter and
                // opcode 169 reads it back.
                objectStack[12] = popObject();intStack[stackTop++] = 0;intStack[13] = intStack[--stackTop];break;
            case 169:
                intStack[stackTop++] = intStack[13];
                break;
            case 170:
                // Pops a below b and sets intResult to 1 only when a < b, so 3 and 7 give 1.
                // Opcode 174 instead sets 1 when a <= b, and opcode 225 when a > b.
                intResult = intStack[stackTop-2]>=intStack[stackTop-1]?0:1;stackTop-=2;break;
            case 171:
                objectStack[stackTop++] = objectStack[12]; intStack[stackTop++] = intStack[13];
                break;
            case 172:
                intStack[14] = intStack[--stackTop];
                break;
            case 173:
                intStack[stackTop++] = 48;intStack[stackTop++] = intStack[14];
                break;
            case 174:
                intResult = intStack[stackTop-2]>intStack[stackTop-1]?0:1;stackTop-=2;break;
            case 175:
                intStack[stackTop++] = intStack[14];
                break;
            case 176:
                intStack[stackTop++] = 58;
                break;
            case 177:
                intStack[stackTop++] = 103;
                break;
            case 178:
                intStack[stackTop++] = 65;
                break;
            case 179:
                intStack[stackTop++] = intStack[14]; intStack[stackTop++] = 71;
                break;
            case 180:
                // Increments the int local at slot 13 in place, without touching the stack.
                intStack[13]++;
                break;
            case 181:
                // Copies the top int into intResult without popping it, unlike opcode 27, which
                // pops.
                intResult = intStack[stackTop - 1];
                break;
            case 182:
                intStack[stackTop++] = 3;stackTop--;intStack[stackTop - 1] += intStack[stackTop];intStack[stackTop] = intStack[stackTop - 1];stackTop++;
                break;
            case 183:
                intStack[stackTop++] = 7;
                break;
            case 184:
                intStack[stackTop++] = 53;
                break;
            case 185:
                intStack[stackTop++] = 21;
                break;
            case 186:
                // Pops the top int into local slot 14, then pushes 32 and that same value, so the
                // stack grows by one slot overall.
                intStack[14] = intStack[--stackTop];intStack[stackTop++] = 32;intStack[stackTop++] = intStack[14];break;
            case 187:
                intStack[stackTop++] = 15;stackTop--;intStack[stackTop - 1] += intStack[stackTop];
                break;
            case 188:
                intStack[stackTop++] = 46;
                break;
            case 189:
                intStack[stackTop++] = 92;
                break;
            case 190:
                // Pushes 1 as a length and stores a new char array of that length in the object
                // entry of the same slot, then duplicates the reference. The int entry under the
                // first copy still holds 1.
                intStack[stackTop++] = 1;objectStack[stackTop - 1] = new char[intStack[stackTop - 1]];objectStack[stackTop] = objectStack[stackTop - 1];stackTop++;break;
            case 191: {
                intStack[stackTop++] = 95;
                // Expects an array, an index and a value in three consecutive slots. After opcode
                // 190 at base k and opcode 221 pushing index 0, the 95 pushed here makes stackTop
                // k+4; subtracting 3 gives k+1, so array[0] receives (char) 95, and the array at
                // slot k stays on the stack. A wrong index throws ArrayIndexOutOfBoundsException.
                stackTop -= 3;
                Object array = objectStack[stackTop];
                objectStack[stackTop] = null;
                ((char[]) array)[intStack[stackTop + 1]] = (char) intStack[stackTop + 2];
                break;
            }
            case 192:
                intStack[stackTop++] = 0; intStack[stackTop++] = 0; intStack[stackTop++] = 6;
                break;
            case 193:
                objectStack[12] = popObject();
                break;
            case 194:
                intResult = intStack[stackTop-2]==intStack[stackTop-1]?0:1;stackTop-=2;break;
            case 195:
                objectStack[stackTop++] = objectStack[12]; intStack[stackTop++] = 3;
                break;
            case 196:
                intStack[stackTop++] = 37;
                break;
            case 197:
                stackTop--;intStack[stackTop - 1] -= intStack[stackTop];intStack[stackTop - 1] = (short) intStack[stackTop - 1];break;
            case 198:
                floatStack[stackTop++] = 0.0f;stackTop--;intStack[stackTop - 1] = floatStack[stackTop - 1] > floatStack[stackTop] ? 1 : floatStack[stackTop - 1] == floatStack[stackTop] ? 0 : -1;stackTop--;intStack[stackTop - 1] -= intStack[stackTop];break;
            case 199:
                intStack[stackTop++] = -115;
                break;
            case 200:
                intStack[stackTop++] = 3;
                break;
            case 201:
                stackTop--;intStack[stackTop - 1] += intStack[stackTop];intStack[stackTop++] = -86;break;
            case 202:
                intStack[stackTop++] = 16;stackTop--;intStack[stackTop - 1] >>= intStack[stackTop];stackTop--;intStack[stackTop - 1] -= intStack[stackTop];break;
            case 203:
                stackTop--;intStack[stackTop - 1] += intStack[stackTop];intStack[stackTop++] = -83;break;
            case 204:
                // Pops the top int into local slot 13 and overwrites the counter that opcodes 168
                // and 244 also set.
                intStack[13] = intStack[--stackTop];
                break;
            case 205:
                objectStack[stackTop++] = objectStack[12]; intStack[stackTop++] = 2;
                break;
            case 206:
                intStack[stackTop++] = 4;
                break;
            case 207:
                // Saves the top int into intStack[12], which is a separate array from the object
                // local at objectStack[12], then pushes the slot 13 counter.
                intStack[12] = intStack[--stackTop];intStack[stackTop++] = intStack[13];break;
            case 208:
                intStack[stackTop++] = intStack[12];
                break;
            case 209:
                intStack[stackTop++] = 41;stackTop--;intStack[stackTop - 1] += intStack[stackTop];
                break;
            case 210:
                intStack[stackTop++] = 19;
                break;
            case 211: {
                Object array = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((int[]) array).length;
                break;
            }
            case 212:
                intStack[stackTop++] = 95;stackTop--;intStack[stackTop - 1] += intStack[stackTop];intStack[stackTop] = intStack[stackTop - 1];stackTop++;
                break;
            case 213:
                intStack[stackTop++] = 25;
                break;
            case 214:
                intStack[stackTop++] = 0; intStack[stackTop++] = 2; objectStack[stackTop++] = null;
                break;
            case 215:
                intStack[stackTop++] = 93; intStack[stackTop++] = 0; intStack[stackTop++] = 0;
                break;
            case 216:
                // Duplicates and immediately pops the copy into int local 14, which stores the top
                // there while leaving it on the stack.
                intStack[stackTop] = intStack[stackTop - 1];stackTop++;intStack[14] = intStack[--stackTop];break;
            case 217:
                intStack[stackTop++] = 49;stackTop--;intStack[stackTop - 1] += intStack[stackTop];
                break;
            case 218:
                // Duplicates the top int and pushes 128 above it. This is the same as opcode 126
                // except that the remainder is not taken.
                intStack[stackTop] = intStack[stackTop - 1];stackTop++;intStack[stackTop++] = 128;break;
            case 219:
                intStack[stackTop++] = 97;stackTop--;intStack[stackTop - 1] += intStack[stackTop];intStack[stackTop] = intStack[stackTop - 1];stackTop++;
                break;
            case 220:
                intStack[stackTop++] = 20;
                break;
            case 221:
                intStack[stackTop++] = 0;
                break;
            case 222:
                stackTop--;intStack[stackTop - 1] /= intStack[stackTop];objectStack[--stackTop] = null;
                break;
            case 223:
                intStack[stackTop++] = 94;
                break;
            case 224:
                objectStack[14] = popObject();objectStack[stackTop++] = objectStack[12];
                break;
            case 225:
                intResult = intStack[stackTop-2]<=intStack[stackTop-1]?0:1;stackTop-=2;break;
            case 226:
                intStack[stackTop++] = -113;
                break;
            case 227:
                stackTop--;intStack[stackTop - 1] = floatStack[stackTop - 1] > floatStack[stackTop] ? 1 : floatStack[stackTop - 1] == floatStack[stackTop] ? 0 : -1;break;
            case 228:
                stackTop--;intStack[stackTop - 1] >>= intStack[stackTop];stackTop--;intStack[stackTop - 1] += intStack[stackTop];break;
            case 229:
                intStack[stackTop++] = 48;intStack[stackTop++] = 0; intStack[stackTop++] = 0;
                break;
            case 230:
                stackTop--;intStack[stackTop - 1] >>= intStack[stackTop];stackTop--;intStack[stackTop - 1] += intStack[stackTop];intStack[stackTop++] = 44;break;
            case 231:
                intStack[stackTop++] = 0; intStack[stackTop++] = 0; intStack[stackTop++] = 0;
                break;
            case 232:
                stackTop--;intStack[stackTop - 1] += intStack[stackTop];intStack[stackTop++] = 118;break;
            case 233:
                objectStack[12] = popObject();objectStack[stackTop++] = objectStack[14];
                break;
            case 234:
                // Replaces the pair of top longs with a single int comparison result: -1 when the
                // lower is smaller, 0 when equal, 1 otherwise.
                stackTop--;intStack[stackTop - 1] = longStack[stackTop - 1] < longStack[stackTop] ? -1 : longStack[stackTop - 1] == longStack[stackTop] ? 0 : 1;break;
            case 235:
                intStack[stackTop++] = -54;
                break;
            case 236:
                stackTop--;intStack[stackTop - 1] = longStack[stackTop - 1] < longStack[stackTop] ? -1 : longStack[stackTop - 1] == longStack[stackTop] ? 0 : 1;stackTop--;intStack[stackTop - 1] -= intStack[stackTop];break;
            case 237:
                intStack[stackTop++] = 121;
                break;
            case 238:
                intStack[stackTop++] = 57; objectStack[stackTop++] = null;
                break;
            case 239:
                intStack[stackTop++] = 35;stackTop--;intStack[stackTop - 1] += intStack[stackTop];intStack[stackTop] = intStack[stackTop - 1];stackTop++;
                break;
            case 240: {
                Object array = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((int[]) array).length;
                objectStack[--stackTop] = null;
                break;
            }
            case 241:
                intStack[stackTop++] = 89;
                break;
            case 242:
                intStack[stackTop++] = 31;intStack[stackTop++] = 0;stackTop--;intStack[stackTop - 1] /= intStack[stackTop];break;
            case 243:
                // Bitwise AND of the two top ints, so 0x1F3 and 0xFF give 0xF3.
                stackTop--;intStack[stackTop - 1] &= intStack[stackTop];
                break;
            case 244:
                // Sets the slot 13 counter to 50 by pushing and popping, leaving stackTop as it
                // was.
                intStack[stackTop++] = 50;intStack[13] = intStack[--stackTop];
                break;
            case 245:
                intStack[stackTop++] = 103;stackTop--;intStack[stackTop - 1] += intStack[stackTop];intStack[stackTop] = intStack[stackTop - 1];stackTop++;
                break;
            case 246:
                intStack[stackTop++] = 41;
                break;
            case 247:
                intStack[stackTop++] = 3;stackTop--;intStack[stackTop - 1] *= intStack[stackTop];objectStack[--stackTop] = null;
                break;
            case 248:
                intStack[stackTop++] = 95;
                break;
            case 249:
                intStack[stackTop++] = 16;stackTop--;intStack[stackTop - 1] >>= intStack[stackTop];stackTop--;intStack[stackTop - 1] += intStack[stackTop];break;
            case 250:
                intStack[stackTop++] = -51; longStack[stackTop++] = 0l;
                break;
            case 251:
                intStack[stackTop - 1] = (short) intStack[stackTop - 1];intStack[stackTop++] = -28450;break;
            case 252:
                intStack[stackTop++] = -98; intStack[stackTop++] = 0;
                break;
            case 253:
                intStack[stackTop++] = 123;stackTop--;intStack[stackTop - 1] += intStack[stackTop];
                break;
            case 254:
                intStack[stackTop++] = 105;
                break;
            case 255:
                intStack[stackTop++] = 36;
                break;
            case 256:
                // Integer division truncates toward zero, so -7 divided by 2 gives -3. A zero
                // divisor throws ArithmeticException.
                stackTop--;intStack[stackTop - 1] /= intStack[stackTop];
                break;
            case 257:
                intStack[stackTop++] = 73;
                break;
            default:
                // An opcode that is not in the table is returned unchanged, and nothing on the
                // stacks is altered.
                return opcode;
        }
        return 0;
    }

    // Pops the top object slot, clearing it before the value is handed back.
    private Object popObject() {
        // The decrement comes first so that stackTop names the slot being freed, and that slot is
        // cleared before the value is returned.
        Object value = objectStack[--stackTop];
        objectStack[stackTop] = null;
        return value;
    }

    // Exchanges the two topmost object slots.
    private void swapTopObjects() {
        // Needs at least two occupied slots; with fewer, it reads below slot 0 and throws. Only
        // the object entries move, and the primitive arrays keep their order.
        Object top = objectStack[stackTop - 1];
        objectStack[stackTop - 1] = objectStack[stackTop - 2];
        objectStack[stackTop - 2] = top;
    }

    /**
     * Every constructor seeds locals from slot 11 upward in argument order, with stackTop at 0 and
     * popIndex at -1. Here, int arguments go to intStack[13] and intStack[14], so objectStack[13]
     * and objectStack[14] stay null.
     */
    public GetOverallOkInterpreter(Object first, Object second, int third, int fourth, Object fifth) { objectStack[11] = first;objectStack[12] = second;intStack[13] = third;intStack[14] = fourth;objectStack[15] = fifth;stackTop = 0;popIndex = -1; }
    /**
     * Seeds object locals 11 and 12 and the int counter at slot 13, leaving slots 14 and 15 empty,
     * so opcodes that read them push null.
     */
    public GetOverallOkInterpreter(Object first, Object second, int third) { objectStack[11] = first;objectStack[12] = second;intStack[13] = third;stackTop = 0;popIndex = -1; }
    public GetOverallOkInterpreter(Object first, Object second) { objectStack[11] = first;objectStack[12] = second;stackTop = 0;popIndex = -1; }
    /**
     * Fills all five object locals from 11 to 15, which gives opcodes such as 134, 136 and 157
     * non-null references to push.
     */
    public GetOverallOkInterpreter(Object first, Object second, Object third, Object fourth, Object fifth) { objectStack[11] = first;objectStack[12] = second;objectStack[13] = third;objectStack[14] = fourth;objectStack[15] = fifth;stackTop = 0;popIndex = -1; }
    public GetOverallOkInterpreter(Object first, Object second, Object third) { objectStack[11] = first;objectStack[12] = second;objectStack[13] = third;stackTop = 0;popIndex = -1; }
    public GetOverallOkInterpreter(Object first, Object second, Object third, Object fourth) { objectStack[11] = first;objectStack[12] = second;objectStack[13] = third;objectStack[14] = fourth;stackTop = 0;popIndex = -1; }
}
