/*
 * Implements a small stack machine whose state is five parallel typed arrays (int, long, float,
 * double, Object) of 15 slots sharing one stackPointer, so values pushed at the same depth with
 * different types sit at the same index in different arrays. Callers build an instance with a
 * constructor, which seeds slots 10 to 14 as locals, then set operand, input and the constant
 * fields and call execute once per opcode. Because the locals share index space with the stack,
 * the operand depth must stay at 10 or below to leave them intact. Results return through
 * lastValue, longResult and poppedValue, while the return value only reports whether the opcode
 * was known. instructionPointer is a second cursor, placed by opcode 2 over a block of dropped
 * slots, which opcodes 3, 13 and 90 then read in order.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers.mockcards;

public class CardOption {
    /**
     * Int view of the shared stack; indices below stackPointer hold operands, and indices 11 and
     * 12 hold the ints given to the four-argument constructor, read back by opcodes 72 and 74.
     */
    private final int[] intStack = new int[15];
    /**
     * Index of the next free slot in all five arrays; a push writes here and then increments, and
     * a pop decrements first.
     */
    private int stackPointer;
    /**
     * Read cursor set only by opcode 2; it is -1 until then, so opcodes 3, 13 or 90 run first
     * would index -1 and throw ArrayIndexOutOfBoundsException.
     */
    private int instructionPointer;
    /**
     * Caller-supplied immediate: opcode 9 pushes it and opcode 2 uses it as the number of slots to
     * drop.
     */
    public int operand;
    /**
     * Object pushed by opcodes 4 and 26.
     */
    public Object input;
    /**
     * Receives the int results of opcodes 13, 14, 20 and 23, which read or pop a value instead of
     * leaving it on the stack.
     */
    public int lastValue;
    private final long[] longStack = new long[15];
    /**
     * Pushed onto the long array by opcode 56; longResult below is filled by opcode 90.
     */
    public long longConstant;
    public long longResult;
    private final float[] floatStack = new float[15];
    /**
     * Pushed onto the float array by opcode 110.
     */
    public float floatConstant;
    public float unusedFloat;
    private final double[] doubleStack = new double[15];
    /**
     * Pushed onto the double array by opcode 34.
     */
    public double doubleConstant;
    public double unusedScale;
    private final Object[] objectStack = new Object[15];
    /**
     * Filled by opcodes 3 and 7, which also null the slot they read.
     */
    public Object poppedValue;
    /**
     * Seeds objectStack[10] for opcode 1, intStack[11] and intStack[12] for opcodes 72 and 74, and
     * objectStack[13] for opcode 55. intStack[11] and objectStack[11] live in separate arrays, so
     * setting one leaves the other untouched.
     */
    public CardOption(Object arg, int required_envir, int paymentAmount, Object transactionType) {
        objectStack[10] = arg;
        intStack[11] = required_envir;
        intStack[12] = paymentAmount;
        objectStack[13] = transactionType;
        stackPointer = 0;
        instructionPointer = -1;
    }

    /**
     * Seeds objectStack[10] for opcode 1 and objectStack[11] for opcode 45; opcode 75 can later
     * replace slot 11.
     */
    public CardOption(Object structure, Object amount) {
        objectStack[10] = structure;
        objectStack[11] = amount;
        stackPointer = 0;
        instructionPointer = -1;
    }

    /**
     * Seeds only objectStack[10]; slots 11 to 14 keep their defaults (null or 0) until opcode 71
     * or 75 stores into them.
     */
    public CardOption(Object arg) {
        objectStack[10] = arg;
        stackPointer = 0;
        instructionPointer = -1;
    }
    // Runs one stack-machine instruction; returns 0 when handled, otherwise the unknown opcode.
    public int execute(int goto_label) {
        // Every handled case returns 0, including 8 and 9, which break to the trailing return. The
        // default returns the opcode itself, so execute(0) also returns 0 although no case
        // matches.
        switch (goto_label) {
            case 1:{
                objectStack[stackPointer++] = objectStack[10];
                return 0;
            }
            case 2:{
                // Drops operand slots and points the cursor at the lowest dropped one: with
                // stackPointer 5 and operand 2, both become 3, and later cursor reads walk slots 3
                // then 4. The dropped values stay in the arrays until they are overwritten or
                // cleared.
                stackPointer-=operand;
                instructionPointer=stackPointer;
                return 0;
            }
            case 3:{
                // Consumes the object under the cursor and advances, so repeated calls return the
                // dropped block in push order.
                poppedValue =objectStack[instructionPointer];
                objectStack[instructionPointer++]=null;
                return 0;
            }
            case 4:{
                objectStack[stackPointer++] = input;
                return 0;
            }
            case 5:{
                // Pushes 2 and 2 and folds them with %, so the net effect is a single push of 0,
                // since 2 % 2 is 0.
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 2;
                --stackPointer;
                intStack[stackPointer - 1] %= intStack[stackPointer];
                return 0;
            }
            case 6:{
                // Pops one object and nulls its slot so the array keeps no stale reference.
                objectStack[--stackPointer] = null;
                return 0;
            }
            case 7:{
                // Moves the top object into poppedValue and nulls it without lowering
                // stackPointer, so the slot still counts toward the depth.
                poppedValue =objectStack[stackPointer - 1];
                objectStack[stackPointer - 1]=null;
                return 0;
            }
            case 8:{
                // No-op; break falls through to the trailing return 0.
                break;
            }
            case 9:{
                intStack[stackPointer++]=operand;
                break;
            }
            case 10:{
                intStack[stackPointer++] = 41;
                return 0;
            }
            case 11:{
                // Adds the top two ints and duplicates the sum, so [3, 4] becomes [7, 7] and the
                // depth is unchanged.
                stackPointer--;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                ++stackPointer;
                return 0;
            }
            case 12:{
                // Pushes 128 and folds it immediately, reducing the top modulo 128; Java keeps the
                // dividend's sign, so 300 gives 44 and -5 stays -5.
                intStack[stackPointer++] = 128;
                --stackPointer;
                intStack[stackPointer - 1] %= intStack[stackPointer];
                return 0;
            }
            case 13:{
                // Int counterpart of opcode 3: copies the slot under the cursor into lastValue and
                // advances, without clearing it.
                lastValue = intStack[instructionPointer++];
                return 0;
            }
            case 14:{
                // Pops and maps zero to 1 and any other value to 0; opcode 20 applies the opposite
                // mapping.
                lastValue = intStack[--stackPointer]==0?1:0;
                return 0;
            }
            case 15:{
                // Reduces the top modulo 2: 7 gives 1 and -7 gives -1.
                intStack[stackPointer++] = 2;
                --stackPointer;
                intStack[stackPointer - 1] %= intStack[stackPointer];
                return 0;
            }
            case 16:{
                intStack[stackPointer++] = 115;
                --stackPointer;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            }
            case 17:{
                // Duplicates the top and pushes 128, so a following opcode 18 leaves [x, x % 128]
                // and keeps the original value.
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                intStack[stackPointer++] = 128;
                return 0;
            }
            case 18:{
                // Pops the divisor and replaces the int below with the remainder; a zero divisor
                // throws ArithmeticException.
                stackPointer--;
                intStack[stackPointer - 1] %= intStack[stackPointer];
                return 0;
            }
            case 19:{
                intStack[stackPointer++] = 2;
                return 0;
            }
            case 20:{
                lastValue = intStack[--stackPointer]==0?0:1;
                return 0;
            }
            case 21:{
                objectStack[stackPointer++] = null;
                return 0;
            }
            case 22:{
                // Replaces the top object with its length, stored in the int array at the same
                // index. The object must be an int[]: any other type throws ClassCastException,
                // and null throws NullPointerException.
                Object value = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                intStack[stackPointer - 1] = ((int[]) value).length;
                return 0;
            }
            case 23:{
                lastValue = intStack[--stackPointer];
                return 0;
            }
            case 24:{
                intStack[stackPointer++] = 61;
                return 0;
            }
            case 25:{
                intStack[stackPointer++] = 40;
                return 0;
            }
            case 26:{
                // Nulls every object slot below stackPointer, which ends at 0, then pushes input
                // as the only operand. The int, long, float and double arrays are not cleared.
                for (; stackPointer - 1 >= 0; ) objectStack[--stackPointer] = null;
                objectStack[stackPointer++] = input;
                return 0;
            }
            case 27:{
                // Adds 33 to the top and duplicates it, so 10 becomes [43, 43]; opcodes 29 and 112
                // do the same with 15 and 105.
                intStack[stackPointer++] = 33;
                --stackPointer;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                ++stackPointer;
                return 0;
            }
            case 28:{

                intStack[stackPointer++] = 128;
                return 0;
            }
            case 29:{
                intStack[stackPointer++] = 15;
                --stackPointer;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                ++stackPointer;
                return 0;
            }
            case 30:{
                intStack[stackPointer++] = 69;
                return 0;
            }
            case 31:{
                intStack[stackPointer++] = 16;
                return 0;
            }
            case 32:{
                intStack[stackPointer++] = 78;
                return 0;
            }
            case 33: {
                // For [a, b], shifts b right by 16 and subtracts the result from a: a 100 and b
                // 196608 (3 << 16) give 97. The shift is arithmetic, so a negative b stays
                // negative.
                intStack[stackPointer++] = 16;
                --stackPointer;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] >> intStack[stackPointer];
                --stackPointer;
                intStack[stackPointer - 1] -= intStack[stackPointer];
                return 0;
            }
            case 34: {
                doubleStack[stackPointer++] = doubleConstant;
                return 0;
            }
            case 35: {
                // Pushes two ints, 35 and then 0.
                intStack[stackPointer++] = 35;
                intStack[stackPointer++] = 0;
                return 0;
            }
            case 36: {
                doubleStack[stackPointer++] = 0.0D;
                return 0;
            }
            case 37: {
                --stackPointer;
                // Pops the top double and replaces the one below with an int: 1 if greater, 0 if
                // equal, and -1 otherwise, which includes either value being NaN. The result goes
                // into intStack at the same index, so int opcodes can consume it next.
                intStack[stackPointer - 1] = (doubleStack[stackPointer - 1]) > (doubleStack[stackPointer])?1:((doubleStack[stackPointer - 1])==(doubleStack[stackPointer])?0:-1);
                return 0;
            }
            case 38: {
                // Adds the top two ints and then pushes 0 and 88, so [2, 3] becomes [5, 0, 88].
                stackPointer--;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer] = 0;
                ++stackPointer;
                intStack[stackPointer++] = 88;
                return 0;
            }
            case 39: {
                intStack[stackPointer++] = 0;
                return 0;
            }
            case 40: {
                stackPointer--;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            }
            case 41: {
                intStack[stackPointer++] = 69;
                stackPointer--;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            }
            case 42: {
                // Duplicates the top int.
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                return 0;
            }
            case 43: {
                intStack[stackPointer++] = 67;
                return 0;
            }
            case 44: {
                intStack[stackPointer++] = 1;
                return 0;
            }
            case 45: {
                // Pushes the object in slot 11, which is seeded by the two-argument constructor or
                // by opcode 75.
                objectStack[stackPointer++] = objectStack[11];
                return 0;
            }
            case 46: {
                intStack[stackPointer++] = 138;
                return 0;
            }
            case 47: {
                stackPointer--;
                // Arithmetic right shift by the popped count; Java uses only the count's low five
                // bits, so a count of 33 shifts by 1.
                intStack[stackPointer - 1] =intStack[stackPointer - 1] >> intStack[stackPointer];
                return 0;
            }
            case 48: {
                // Subtracts the top from the int below and then pushes 10; opcode 49 does the same
                // but pushes 0.
                --stackPointer;
                intStack[stackPointer - 1] -= intStack[stackPointer];
                intStack[stackPointer] = 10;
                ++stackPointer;
                return 0;
            }
            case 49: {
                stackPointer--;
                intStack[stackPointer - 1] -= intStack[stackPointer];
                intStack[stackPointer] = 0;
                ++stackPointer;
                return 0;
            }
            case 50: {
                intStack[stackPointer++] = 90;
                return 0;
            }
            case 51: {
                intStack[stackPointer++] = 48;
                return 0;
            }
            case 52: {
                intStack[stackPointer++] = 49;
                --stackPointer;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            }
            case 53: {
                intStack[stackPointer++] = 35;
                --stackPointer;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            }
            case 54: {
                // Combines opcodes 17 and 18: duplicates the top and reduces the copy modulo 128,
                // so [200] becomes [200, 72].
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                intStack[stackPointer++] = 128;
                --stackPointer;
                intStack[stackPointer - 1] %= intStack[stackPointer];
                return 0;
            }
            case 55: {
                // Pushes the object in slot 13, which only the four-argument constructor seeds.
                objectStack[stackPointer++] = objectStack[13];
                return 0;
            }
            case 56: {
                longStack[stackPointer++] = longConstant;
                return 0;
            }
            case 57: {
                intStack[stackPointer++] = 205;
                return 0;
            }
            case 58: {
                longStack[stackPointer++] = 0L;
                return 0;
            }
            case 59: {
                --stackPointer;
                // Expects an int i followed by longs l1 and l2 at the next two indices. It
                // compares l1 with l2, producing -1, 0 or 1, and subtracts that from i: i 5, l1 3
                // and l2 7 give 5 - (-1) = 6.
                intStack[stackPointer - 1] = longStack[stackPointer - 1] < longStack[stackPointer] ? -1 : ((longStack[stackPointer - 1]) == (longStack[stackPointer])) ? 0 : 1;
                --stackPointer;
                intStack[stackPointer - 1] -= intStack[stackPointer];
                return 0;
            }
            case 60: {
                stackPointer--;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer] = 1;
                ++stackPointer;
                intStack[stackPointer++] = 86;
                return 0;
            }
            case 61: {
                --stackPointer;
                intStack[stackPointer - 1] -= intStack[stackPointer];
                return 0;
            }
            case 62: {
                intStack[stackPointer++] = 123;
                return 0;
            }
            case 63: {
                intStack[stackPointer++] = 24073;
                return 0;
            }
            case 64: {
                longStack[stackPointer++] = 1L;
                --stackPointer;
                // Compares the top long with 1L and replaces it with an int -1, 0 or 1, so a top
                // of 0 gives -1; opcode 85 compares against 0L the same way.
                intStack[stackPointer - 1] = longStack[stackPointer - 1] < longStack[stackPointer] ? -1 : ((longStack[stackPointer - 1]) == (longStack[stackPointer])) ? 0 : 1;
                return 0;
            }

            case 65: {
                --stackPointer;
                // Shifts left by the popped count and then pushes 98; counts are taken modulo 32,
                // so 1 << 33 gives 2.
                intStack[stackPointer - 1] <<= intStack[stackPointer];
                intStack[stackPointer] = 98;
                ++stackPointer;
                return 0;
            }
            case 66: {
                intStack[stackPointer++] = 1;
                return 0;
            }
            case 67: {
                stackPointer--;
                // Multiplies the top two ints, wrapping on overflow, and then pushes 1 and 48.
                intStack[stackPointer - 1] *= intStack[stackPointer];
                intStack[stackPointer] = 1;
                ++stackPointer;
                intStack[stackPointer++] = 48;
                return 0;
            }
            case 68: {
                --stackPointer;
                intStack[stackPointer - 1] <<= intStack[stackPointer];
                return 0;
            }
            case 69: {
                intStack[stackPointer++] = 3;
                return 0;
            }
            case 70: {
                // Duplicates the top object reference.
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                stackPointer++;
                return 0;
            }
            case 71: {
                // Pops the top object into local slot 14, from where opcode 73 pushes it back.
                objectStack[14] = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            case 72: {
                intStack[stackPointer++] = intStack[11];
                return 0;
            }
            case 73: {
                objectStack[stackPointer++] = objectStack[14];
                return 0;
            }
            case 74: {
                intStack[stackPointer++] = intStack[12];
                return 0;
            }
            case 75: {
                // Pops the top object into slot 11, replacing the constructor's value and changing
                // what opcode 45 pushes afterward.
                objectStack[11] = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            case 76: {
                intStack[stackPointer++] = 10;
                return 0;
            }
            case 77: {

                stackPointer--;
                // Adds the top two ints and then pushes 5.
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer] = 5;
                ++stackPointer;
                return 0;
            }
            case 78: {
                intStack[stackPointer++] = 8;
                --stackPointer;
                // Shifts the top right by 8, so 4660 (0x1234) becomes 18 (0x12).
                intStack[stackPointer - 1] = intStack[stackPointer - 1] >> intStack[stackPointer];
                return 0;
            }
            case 79: {
                intStack[stackPointer++] = 121;
                return 0;
            }
            case 80: {

                // Additive counterpart of opcode 33: for [a, b], leaves a + (b >> 16).
                intStack[stackPointer++] = 16;
                --stackPointer;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] >> intStack[stackPointer];
                --stackPointer;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            }
            case 81: {
                intStack[stackPointer++] = 6;
                return 0;
            }
            case 82: {
                stackPointer--;
                intStack[stackPointer - 1] -= intStack[stackPointer];
                intStack[stackPointer] = 6;
                ++stackPointer;
                return 0;
            }
            case 83: {
                // For [a, b], leaves a - (b >> 22): a 10 and b 4194304 (1 << 22) give 9.
                intStack[stackPointer++] = 22;
                --stackPointer;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] >> intStack[stackPointer];
                --stackPointer;
                intStack[stackPointer - 1] -= intStack[stackPointer];
                return 0;
            }
            case 84: {
                intStack[stackPointer++] = 87;
                return 0;
            }
            case 85: {
                longStack[stackPointer++] = 0L;
                --stackPointer;
                intStack[stackPointer - 1] = longStack[stackPointer - 1] < longStack[stackPointer] ? -1 : ((longStack[stackPointer - 1]) == (longStack[stackPointer])) ? 0 : 1;
                return 0;
            }
            case 86: {
                intStack[stackPointer++] = 117;
                return 0;
            }
            case 87: {
                stackPointer--;
                intStack[stackPointer - 1] -= intStack[stackPointer];
                intStack[stackPointer] = 116;
                ++stackPointer;
                return 0;
            }
            case 88: {
                intStack[stackPointer++] = 8;
                return 0;
            }
            case 89: {
                --stackPointer;
                intStack[stackPointer - 1] -= intStack[stackPointer];
                intStack[stackPointer] = 1;
                ++stackPointer;
                intStack[stackPointer++] = 84;
                return 0;
            }
            case 90: {
                // Long counterpart of opcode 13: copies the long under the cursor into longResult
                // and advances.
                longResult = longStack[instructionPointer++];
                return 0;
            }
            case 91: {
                intStack[stackPointer++] = 4;
                return 0;
            }
            case 92: {
                intStack[stackPointer++] = 22;
                return 0;
            }
            case 93: {
                intStack[stackPointer++] = 82;
                return 0;
            }
            case 94: {
                stackPointer--;
                // Writes the remainder of the int below the top divided by the top, then also
                // drops that slot and nulls its object entry. The net depth falls by two, and the
                // remainder sits at the index the new stackPointer names.
                intStack[stackPointer - 1] %= intStack[stackPointer];
                objectStack[--stackPointer] = null;
                return 0;
            }
            case 95: {
                intStack[stackPointer++] = 73;
                return 0;
            }
            case 96: {

                intStack[stackPointer++] = 109;
                intStack[stackPointer++] = 1;
                return 0;
            }
            case 97: {
                stackPointer--;
                // Multiplies the top two ints with wrap-around, so 65536 * 65536 gives 0.
                intStack[stackPointer - 1] *= intStack[stackPointer];
                return 0;
            }
            case 98: {

                intStack[stackPointer++] = 80;
                return 0;
            }
            case 99: {

                intStack[stackPointer++] = 93;
                return 0;
            }
            case 100: {

                stackPointer--;
                // Integer division that truncates toward zero, so -7 / 2 gives -3; a zero divisor
                // throws ArithmeticException.
                intStack[stackPointer - 1] /= intStack[stackPointer];
                return 0;
            }
            case 101: {

                // Pushes int 67 and then, at the next index, long 0, so adjacent slots use
                // different arrays.
                intStack[stackPointer++] = 67;
                longStack[stackPointer++] = 0L;
                return 0;
            }
            case 102: {

                intStack[stackPointer++] = 99;
                --stackPointer;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            }
            case 103: {

                objectStack[stackPointer] = null;
                stackPointer++;
                Object value = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                intStack[stackPointer - 1] = ((int[]) value).length;
                stackPointer--;
                objectStack[stackPointer] = null;
                return 0;
            }
            case 104: {

                intStack[stackPointer++] = 36;
                return 0;
            }
            case 105: {

                intStack[stackPointer++] = 77;
                return 0;
            }
            case 106: {

                intStack[stackPointer++] = 31;
                return 0;
            }
            case 107: {

                intStack[stackPointer++] = 5;
                return 0;
            }
            case 108: {

                // Narrows the top to a signed byte and widens it back: 200 gives -56 and 300 gives
                // 44.
                intStack[stackPointer - 1] =(byte) intStack[stackPointer - 1];
                return 0;
            }
            case 109: {

                // Pushes three ints, 1, 82 and 0; opcode 114 pushes 1, 127 and 0.
                intStack[stackPointer++] = 1;
                intStack[stackPointer++] = 82;
                intStack[stackPointer++] = 0;
                return 0;
            }
            case 110: {

                floatStack[stackPointer++] = floatConstant;
                return 0;
            }
            case 111: {

                floatStack[stackPointer++] = 0.0F;
                --stackPointer;
                // Compares the top float with 0.0F into -1, 0 or 1; NaN gives -1, and -0.0F counts
                // as equal and gives 0.
                intStack[stackPointer - 1] = floatStack[stackPointer - 1] > floatStack[stackPointer] ? 1: floatStack[stackPointer - 1] == floatStack[stackPointer] ? 0:-1 ;
                return 0;
            }
            case 112: {

                intStack[stackPointer++] = 105;
                --stackPointer;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                ++stackPointer;
                return 0;
            }
            case 113: {

                // For [a, b], shifts b left by 66, which Java reduces to 66 & 31 = 2, and
                // multiplies by a: a 3 and b 5 give 3 * 20 = 60.
                intStack[stackPointer++] = 66;
                --stackPointer;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] << intStack[stackPointer];
                --stackPointer;
                intStack[stackPointer - 1] *= intStack[stackPointer];
                return 0;
            }
            case 114: {

                intStack[stackPointer++] = 1;
                intStack[stackPointer++] = 127;
                intStack[stackPointer++] = 0;
                return 0;
            }
            case 115: {

                floatStack[stackPointer++] = 1.0F;
                return 0;
            }
            case 116: {

                --stackPointer;
                // Pops the top float and replaces the one below with 1, 0 or -1, using the same
                // NaN handling as opcode 111.
                intStack[stackPointer - 1] = floatStack[stackPointer - 1] > floatStack[stackPointer] ? 1: floatStack[stackPointer - 1] == floatStack[stackPointer] ? 0:-1 ;
                return 0;
            }
            case 117: {

                intStack[stackPointer++] = 26;
                return 0;
            }
            default:
                return goto_label;
        }
        return 0;
    }

}
