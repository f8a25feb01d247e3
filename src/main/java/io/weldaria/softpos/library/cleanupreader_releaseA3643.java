/*
 * Runs one integer opcode per call to step, changing a set of parallel typed stacks that all share
 * one depth counter. A push on the int stack and a push on the object stack therefore move the
 * same index, and a cell written through one type can be read back at that depth through another.
 * Callers set the public operand, input, longRegister and floatRegister fields before a step that
 * reads them, then read compareResult or accumulator afterwards. A read cursor placed by opcode 2
 * lets opcodes 3 and 12 walk entries upward from a chosen depth.
 */
package io.weldaria.softpos.library;

/**
 * Small stack machine with typed operand stacks. Object slots 8, 9 and 10
 * hold the constructor arguments and scratch values.
 */
public class cleanupreader_releaseA3643 {

    /**
     * Stores the single argument in object slot 8 and starts with an empty stack; slot 9 stays
     * null. The public input field is not set here, so opcodes 4 and 45 push whatever the caller
     * assigns to it later. readIndex starts at -1, so opcode 2 has to run before opcodes 3 or 12,
     * which would otherwise index cell -1 and throw ArrayIndexOutOfBoundsException.
     */
    public cleanupreader_releaseA3643(Object input) {
        objectStack[8] = input;
        stackTop = 0;
        readIndex = -1;
    }
    /**
     * Same setup as the one-argument form, with the second argument also kept in slot 9, which
     * opcodes 40 and 78 push.
     */
    public cleanupreader_releaseA3643(Object input1, Object input2) {
        objectStack[8] = input1;
        objectStack[9] = input2;
        stackTop = 0;
        readIndex = -1;
    }

    /**
     * Executes one instruction. Returns 0 when the opcode was handled,
     * otherwise the unknown opcode itself.
     */
    public int step(int currentOp) {
        // Binary integer opcodes read the two cells just below stackTop, write the result into the
        // lower one and leave stackTop one lower. Pushes write at stackTop before incrementing it.
        switch (currentOp) {
            case 1:
                // Pushes the first constructor argument from slot 8 onto the object stack.
                objectStack[stackTop++] = objectStack[8];
                return 0;
            case 2:
                // Drops operand entries at once and parks the read cursor at the new top, so
                // opcodes 3 and 12 then read upward through the dropped cells, which still hold
                // their values; with stackTop 5 and operand 2, both stackTop and readIndex become
                // 3.
                readIndex = stackTop -= operand;
                return 0;
            case 3:
                {
                    // Reads the object at the cursor into accumulator, clears that cell and
                    // advances the cursor, without moving stackTop.
                    int index = readIndex;
                    readIndex = index + 1;
                    Object value = objectStack[index];
                    objectStack[index] = null;
                    accumulator = value;
                    return 0;
                }
            case 4:
                // Pushes the public input field, which is separate from slot 8 holding the
                // constructor argument.
                objectStack[stackTop++] = input;
                return 0;
            case 5:
                {
                    // Pushes 2 and 2, then folds them with the remainder, so the net effect is one
                    // pushed 0 (2 % 2) and a depth one higher than before.
                    int top = stackTop;
                    int next = stackTop = top + 1;
                    intStack[top] = 2;
                    stackTop = top + 2;
                    intStack[next] = 2;
                    int index = stackTop = top + 1;
                    intStack[top] %= intStack[index];
                    return 0;
                }
            case 6:
                {
                    // Pops the object top and nulls its cell so the stack keeps no reference to
                    // it.
                    int index = --stackTop;
                    objectStack[index] = null;
                    return 0;
                }
            case 7:
                // Does nothing; the break falls through to the final return 0.
                break;
            case 8:
                {
                    // Moves the object just below stackTop into accumulator and clears the cell,
                    // but stackTop is left unchanged, so the depth still counts the now-null cell.
                    int top = stackTop;
                    Object value = objectStack[top - 1];
                    objectStack[top - 1] = null;
                    accumulator = value;
                    break;
                }
            case 9:
                // Pushes the caller-supplied operand field as an integer.
                intStack[stackTop++] = operand;
                return 0;
            case 10:
                intStack[stackTop++] = 47;
                return 0;
            case 11:
                {
                    // Pops b, stores a + b in a's cell, copies that sum back into b's cell and
                    // pushes 128; for a 3 and b 4 the stack ends as 7, 7, 128, one deeper than
                    // before.
                    int top = stackTop;
                    int below = top - 1;
                    stackTop = below;
                    intStack[top - 2] = intStack[top - 2] + intStack[below];
                    stackTop = top;
                    intStack[below] = intStack[top - 2];
                    stackTop = top + 1;
                    intStack[top] = 128;
                    return 0;
                }
            case 12:
                // Loads the integer at the read cursor into compareResult and advances the cursor;
                // stackTop does not move.
                compareResult = intStack[readIndex++];
                return 0;
            case 13:
                {
                    // Replaces the lower of the top two integers with lower % upper and pops one;
                    // Java's remainder keeps the sign of the dividend, so -7 and 3 give -1.
                    int top = stackTop;
                    int below = stackTop = top - 1;
                    intStack[top - 2] = intStack[top - 2] % intStack[below];
                    return 0;
                }
            case 14:
                {
                    // Takes the top integer modulo 2 in place by briefly pushing 2 and dropping it
                    // again; 7 becomes 1, and -7 becomes -1.
                    int top = stackTop;
                    stackTop = top + 1;
                    intStack[top] = 2;
                    stackTop = top;
                    intStack[top - 1] = intStack[top - 1] % intStack[top];
                    return 0;
                }
            case 15:
                {
                    // Pops an integer and sets compareResult to 1 when it was zero, 0 otherwise.
                    int index = --stackTop;
                    compareResult = intStack[index] != 0 ? 0 : 1;
                    return 0;
                }
            case 16:
                {
                    // Adds 117 to the top integer and pushes a copy, so 3 becomes 120, 120 and the
                    // depth grows by one.
                    int top = stackTop;
                    stackTop = top + 1;
                    intStack[top] = 117;
                    stackTop = top;
                    intStack[top - 1] = intStack[top - 1] + intStack[top];
                    stackTop = top + 1;
                    intStack[top] = intStack[top - 1];
                    return 0;
                }
            case 17:
                intStack[stackTop++] = 128;
                return 0;
            case 18:
                intStack[stackTop++] = 2;
                return 0;
            case 19:
                {
                    int index = --stackTop;
                    // The opposite test of opcode 15: compareResult becomes 1 when the popped
                    // integer is nonzero.
                    compareResult = intStack[index] == 0 ? 0 : 1;
                    return 0;
                }
            case 20:
                {
                    // Duplicates the object on top, so both cells refer to the same instance.
                    int top = stackTop;
                    stackTop = top + 1;
                    objectStack[top] = objectStack[top - 1];
                    return 0;
                }
            case 21:
                {
                    // Pops the object top into slot 9, then restores the depth and fills the freed
                    // cell with a copy of the object beneath it; with p under q the stack ends as
                    // p, p and slot 9 holds q.
                    int top = stackTop;
                    int below = top - 1;
                    stackTop = below;
                    Object value = objectStack[below];
                    objectStack[below] = null;
                    objectStack[9] = value;
                    stackTop = top;
                    objectStack[below] = objectStack[top - 2];
                    return 0;
                }
            case 22:
                {
                    // Pops the object top into slot 10, where opcodes 28 and 34 read it back.
                    int below = stackTop - 1;
                    stackTop = below;
                    Object value = objectStack[below];
                    objectStack[below] = null;
                    objectStack[10] = value;
                    return 0;
                }
            case 23:
                intStack[stackTop++] = 31605;
                return 0;
            case 24:
                intStack[stackTop++] = 0;
                return 0;
            case 25:
                {
                    // Subtracts the upper integer from the lower, pops one, and narrows the
                    // difference to an unsigned 16-bit char value; 1 minus 2 gives -1, which
                    // becomes 65535.
                    int top = stackTop;
                    int below = stackTop = top - 1;
                    intStack[top - 2] = intStack[top - 2] - intStack[below];
                    intStack[top - 2] = (char) intStack[top - 2];
                    return 0;
                }
            case 26:
                intStack[stackTop++] = 3;
                return 0;
            case 27:
                {
                    int top = stackTop;
                    int below = stackTop = top - 1;
                    intStack[top - 2] = intStack[top - 2] + intStack[below];
                    return 0;
                }
            case 28:
                {
                    // Replaces the object top with slot 10, then pushes integer 2 on the int stack
                    // at the next depth, so the depth grows by one.
                    int top = stackTop;
                    int below = top - 1;
                    stackTop = below;
                    objectStack[below] = null;
                    stackTop = top;
                    objectStack[below] = objectStack[10];
                    stackTop = top + 1;
                    intStack[top] = 2;
                    return 0;
                }
            case 29:
                intStack[stackTop++] = -1;
                return 0;
            case 30:
                {
                    int top = stackTop;
                    // Narrows the top integer to a signed byte before subtracting it from the one
                    // below and popping; a top of 200 becomes -56, so a 0 below ends as 56.
                    intStack[top - 1] = (byte) intStack[top - 1];
                    int below = stackTop = top - 1;
                    intStack[top - 2] = intStack[top - 2] - intStack[below];
                    return 0;
                }
            case 31:
                {
                    int top = stackTop;
                    // Narrows the top integer to char in place, then pushes 9 above it.
                    intStack[top - 1] = (char) intStack[top - 1];
                    stackTop = top + 1;
                    intStack[top] = 9;
                    return 0;
                }
            case 32:
                // Pushes the public longRegister onto the long stack.
                longStack[stackTop++] = longRegister;
                return 0;
            case 33:
                {
                    // Compares the long on top with 0 through a briefly pushed 0L and writes -1, 0
                    // or 1 into the int cell at the same depth. It then pops that sign and adds it
                    // to the integer below. With 5 under a long of -3 the result is 4, and the
                    // depth drops by one.
                    int top = stackTop;
                    stackTop = top + 1;
                    longStack[top] = 0L;
                    stackTop = top;
                    long left = longStack[top - 1];
                    long right = longStack[top];
                    intStack[top - 1] = left < right ? -1 : left == right ? 0 : 1;
                    int below = stackTop = top - 1;
                    intStack[top - 2] = intStack[top - 2] + intStack[below];
                    return 0;
                }
            case 34:
                {
                    // Like opcode 28 without the push: the object top is replaced by slot 10 and
                    // the depth is unchanged.
                    int top = stackTop;
                    int below = top - 1;
                    stackTop = below;
                    objectStack[below] = null;
                    stackTop = top;
                    objectStack[below] = objectStack[10];
                    return 0;
                }
            case 35:
                intStack[stackTop++] = 11;
                return 0;
            case 36:
                intStack[stackTop++] = 48;
                return 0;
            case 37:
                {
                    int top = stackTop;
                    // Pushes two zeros.
                    int next = stackTop = top + 1;
                    intStack[top] = 0;
                    stackTop = top + 2;
                    intStack[next] = 0;
                    return 0;
                }
            case 38:
                {
                    int top = stackTop;
                    // Replaces the lower of the top two integers with lower minus upper and pops
                    // one; unlike opcode 25 the result is not narrowed.
                    int below = stackTop = top - 1;
                    intStack[top - 2] = intStack[top - 2] - intStack[below];
                    return 0;
                }
            case 39:
                {
                    int top = stackTop;
                    // Narrows the top integer to char and pushes 4 above it.
                    intStack[top - 1] = (char) intStack[top - 1];
                    stackTop = top + 1;
                    intStack[top] = 4;
                    return 0;
                }
            case 40:
                // Pushes slot 9, which holds the second constructor argument unless opcodes 21 or
                // 80 replaced it.
                objectStack[stackTop++] = objectStack[9];
                return 0;
            case 41:
                {
                    // Adds 67 to the top integer and pushes a copy of the sum.
                    int top = stackTop;
                    stackTop = top + 1;
                    intStack[top] = 67;
                    stackTop = top;
                    intStack[top - 1] = intStack[top - 1] + intStack[top];
                    stackTop = top + 1;
                    intStack[top] = intStack[top - 1];
                    return 0;
                }
            case 42:
                // Pushes a null object.
                objectStack[stackTop++] = null;
                return 0;
            case 43:
                // Pops the top integer into compareResult.
                compareResult = intStack[--stackTop];
                return 0;
            case 44:
                intStack[stackTop++] = 1;
                return 0;
            case 45:
                {
                    // clear the object stack and restart it with the input
                    for (int index = stackTop - 1; index >= 0; index--) {
                        objectStack[index] = null;
                    }
                    // The loop only reaches cells below the old depth, so slots 8 to 10 keep their
                    // objects whenever the depth was 8 or less; the input then becomes the sole
                    // entry.
                    stackTop = 1;
                    objectStack[0] = input;
                    return 0;
                }
            case 46:
                intStack[stackTop++] = 16;
                return 0;
            case 47:
                intStack[stackTop++] = 21001;
                return 0;
            case 48:
                {
                    // Narrows the top integer to char and pushes 15.
                    int top = stackTop;
                    intStack[top - 1] = (char) intStack[top - 1];
                    stackTop = top + 1;
                    intStack[top] = 15;
                    return 0;
                }
            case 49:
                {
                    // From c, a, b it shifts a right by b with sign extension, pops, adds the
                    // result to c and pops again. Java uses only the low five bits of b. For
                    // example 1, 64, 3 gives 9, with the depth two lower.
                    int top = stackTop;
                    int below = stackTop = top - 1;
                    intStack[top - 2] = intStack[top - 2] >> intStack[below];
                    int lower = stackTop = top - 2;
                    intStack[top - 3] = intStack[top - 3] + intStack[lower];
                    return 0;
                }
            case 50:
                intStack[stackTop++] = 31;
                return 0;
            case 51:
                {
                    int top = stackTop;
                    // Narrows the top integer to char and pushes 13.
                    intStack[top - 1] = (char) intStack[top - 1];
                    stackTop = top + 1;
                    intStack[top] = 13;
                    return 0;
                }
            case 52:
                {
                    int top = stackTop;
                    // Arithmetic right shift of the lower integer by the upper, popping one; -16
                    // shifted by 2 gives -4.
                    int below = stackTop = top - 1;
                    intStack[top - 2] = intStack[top - 2] >> intStack[below];
                    return 0;
                }
            case 53:
                // Pushes the public floatRegister onto the float stack.
                floatStack[stackTop++] = floatRegister;
                return 0;
            case 54:
                intStack[stackTop++] = 43;
                return 0;
            case 55:
                {
                    int top = stackTop;
                    // Compares the top float with 0.0F through a briefly pushed zero and writes 1,
                    // 0 or -1 into the int cell at the same depth, which stays unchanged; NaN
                    // fails both tests and yields -1.
                    stackTop = top + 1;
                    floatStack[top] = 0.0F;
                    stackTop = top;
                    int below = top - 1;
                    float left = floatStack[top - 1];
                    float right = floatStack[top];
                    intStack[below] = left > right ? 1 : left == right ? 0 : -1;
                    return 0;
                }
            case 56:
                {
                    int top = stackTop;
                    // Narrows the top integer to char in place; -1 becomes 65535.
                    intStack[top - 1] = (char) intStack[top - 1];
                    return 0;
                }
            case 57:
                intStack[stackTop++] = 6;
                return 0;
            case 58:
                {
                    int top = stackTop;
                    int below = stackTop = top - 1;
                    // Compares the two top longs, lower against upper, and writes -1, 0 or 1 into
                    // the lower cell's int slot. It then pops that sign and adds it to the integer
                    // beneath, so the depth drops by two. With 10 under the longs 2 and 7 the
                    // result is 9.
                    long left = longStack[top - 2];
                    long right = longStack[below];
                    intStack[top - 2] = left < right ? -1 : left == right ? 0 : 1;
                    int lower = stackTop = top - 2;
                    intStack[top - 3] = intStack[top - 3] + intStack[lower];
                    return 0;
                }
            case 59:
                intStack[stackTop++] = 41;
                return 0;
            case 60:
                {
                    int top = stackTop;
                    int below = stackTop = top - 1;
                    // Computes lower % upper into the lower int cell, then lowers the depth by two
                    // and nulls the object cell at the new top, leaving the remainder in the cell
                    // at index stackTop, which the next push overwrites.
                    intStack[top - 2] = intStack[top - 2] % intStack[below];
                    int lower = stackTop = top - 2;
                    objectStack[lower] = null;
                    return 0;
                }
            case 61:
                {
                    int top = stackTop;
                    // Adds 31 to the top integer and pushes a copy.
                    stackTop = top + 1;
                    intStack[top] = 31;
                    stackTop = top;
                    intStack[top - 1] = intStack[top - 1] + intStack[top];
                    stackTop = top + 1;
                    intStack[top] = intStack[top - 1];
                    return 0;
                }
            case 62:
                intStack[stackTop++] = 52;
                return 0;
            case 63:
                {
                    int top = stackTop;
                    stackTop = top + 1;
                    intStack[top] = 0;
                    stackTop = top;
                    intStack[top - 1] = intStack[top - 1] / intStack[top];
                    return 0;
                }
            case 64:
                intStack[stackTop++] = 22;
                return 0;
            case 65:
                intStack[stackTop++] = 99;
                return 0;
            case 66:
                {
                    int top = stackTop;
                    // Multiplies the top integer by 31 in place; 3 becomes 93, and int overflow
                    // wraps silently.
                    stackTop = top + 1;
                    intStack[top] = 31;
                    stackTop = top;
                    intStack[top - 1] = intStack[top - 1] * intStack[top];
                    return 0;
                }
            case 67:
                {
                    int top = stackTop;
                    // Adds the top two integers, then multiplies by 31 through a briefly pushed
                    // constant; 1 and 2 give 93 with the depth one lower.
                    int below = top - 1;
                    stackTop = below;
                    intStack[top - 2] = intStack[top - 2] + intStack[below];
                    stackTop = top;
                    intStack[below] = 31;
                    int index = stackTop = top - 1;
                    intStack[top - 2] = intStack[top - 2] * intStack[index];
                    return 0;
                }
            case 68:
                {
                    int top = stackTop;
                    // Pushes 2 twice.
                    int next = stackTop = top + 1;
                    intStack[top] = 2;
                    stackTop = top + 2;
                    intStack[next] = 2;
                    return 0;
                }
            case 69:
                // Copies the top integer into compareResult without popping it.
                compareResult = intStack[stackTop - 1];
                return 0;
            case 70:
                {
                    int top = stackTop;
                    // Adds 57 to the top integer in place.
                    stackTop = top + 1;
                    intStack[top] = 57;
                    stackTop = top;
                    intStack[top - 1] = intStack[top - 1] + intStack[top];
                    return 0;
                }
            case 71:
                {
                    int top = stackTop;
                    // Pushes a copy of the top integer, then reduces the copy modulo 128, leaving
                    // x and x % 128; 300 gives 300 and 44, and for -5 the copy stays -5.
                    int next = stackTop = top + 1;
                    intStack[top] = intStack[top - 1];
                    stackTop = top + 2;
                    intStack[next] = 128;
                    int index = stackTop = top + 1;
                    intStack[top] %= intStack[index];
                    return 0;
                }
            case 72:
                {
                    int top = stackTop;
                    // Shifts the top integer right; Java masks an int shift count to its low five
                    // bits, so 42 acts as 10 and 4096 becomes 4.
                    stackTop = top + 1;
                    intStack[top] = 42;
                    stackTop = top;
                    intStack[top - 1] = intStack[top - 1] >> intStack[top];
                    return 0;
                }
            case 73:
                {
                    int top = stackTop;
                    // Multiplies the top two integers into the lower cell, then puts 118 in the
                    // upper cell, so a, b becomes a*b, 118 at the same depth.
                    int below = top - 1;
                    stackTop = below;
                    intStack[top - 2] = intStack[top - 2] * intStack[below];
                    stackTop = top;
                    intStack[below] = 118;
                    return 0;
                }
            case 74:
                {
                    int top = stackTop;
                    // Shifts the lower integer left by the upper one, then, at the same depth,
                    // stores slot 8 into the object cell where the shift count was.
                    int below = top - 1;
                    stackTop = below;
                    intStack[top - 2] = intStack[top - 2] << intStack[below];
                    stackTop = top;
                    objectStack[below] = objectStack[8];
                    return 0;
                }
            case 75:
                {
                    int top = stackTop;
                    int below = stackTop = top - 1;
                    // Left shift of the lower integer by the upper, popping one; 1 and 4 give 16.
                    intStack[top - 2] = intStack[top - 2] << intStack[below];
                    return 0;
                }
            case 76:
                intStack[stackTop++] = 90;
                return 0;
            case 77:
                intStack[stackTop++] = 50;
                return 0;
            case 78:
                {
                    int top = stackTop;
                    // Pushes slot 8 then slot 9, so slot 9's object ends on top.
                    int next = stackTop = top + 1;
                    objectStack[top] = objectStack[8];
                    stackTop = top + 2;
                    objectStack[next] = objectStack[9];
                    return 0;
                }
            case 79:
                {
                    int top = stackTop;
                    // Pops two objects and sets compareResult to 1 only when both are the same
                    // reference; equals is not consulted, so two equal but distinct instances give
                    // 0.
                    int lower = top - 2;
                    stackTop = lower;
                    Object first = objectStack[lower];
                    objectStack[lower] = null;
                    Object second = objectStack[top - 1];
                    objectStack[top - 1] = null;
                    compareResult = first != second ? 0 : 1;
                    return 0;
                }
            case 80:
                {
                    int top = stackTop;
                    // Pops the object top into slot 9 and refills that cell with slot 8, so the
                    // depth is unchanged.
                    int below = top - 1;
                    stackTop = below;
                    Object value = objectStack[below];
                    objectStack[below] = null;
                    objectStack[9] = value;
                    stackTop = top;
                    objectStack[below] = objectStack[8];
                    return 0;
                }
            case 81:
                {
                    // Reduces the top integer modulo 2, then pops it and nulls the object cell at
                    // that depth, so the result is dropped.
                    int top = stackTop;
                    stackTop = top + 1;
                    intStack[top] = 2;
                    stackTop = top;
                    intStack[top - 1] = intStack[top - 1] % intStack[top];
                    int below = stackTop = top - 1;
                    objectStack[below] = null;
                    return 0;
                }
            case 82:
                intStack[stackTop++] = 119;
                return 0;
            case 83:
                {
                    int top = stackTop;
                    // Pushes a copy of the top integer followed by 128, so x becomes x, x, 128;
                    // opcode 71 does the same and then applies the remainder.
                    int next = stackTop = top + 1;
                    intStack[top] = intStack[top - 1];
                    stackTop = top + 2;
                    intStack[next] = 128;
                    return 0;
                }
            case 84:
                {
                    int top = stackTop;
                    // Adds 105 to the top integer in place.
                    stackTop = top + 1;
                    intStack[top] = 105;
                    stackTop = top;
                    intStack[top - 1] = intStack[top - 1] + intStack[top];
                    return 0;
                }
            case 85:
                {
                    int top = stackTop;
                    stackTop = top + 1;
                    // Duplicates the top integer.
                    intStack[top] = intStack[top - 1];
                    return 0;
                }
            case 86:
                intStack[stackTop++] = 87;
                return 0;
            case 87:
                intStack[stackTop++] = 0;
                return 0;
            case 88:
                {
                    int top = stackTop;
                    int below = stackTop = top - 1;
                    // Integer division of the lower by the upper, popping one; Java truncates
                    // toward zero, so -7 and 2 give -3, and a zero divisor throws
                    // ArithmeticException.
                    intStack[top - 2] = intStack[top - 2] / intStack[below];
                    return 0;
                }
            case 89:
                {
                    int top = stackTop;
                    // Adds 27 to the top integer in place.
                    stackTop = top + 1;
                    intStack[top] = 27;
                    stackTop = top;
                    intStack[top - 1] = intStack[top - 1] + intStack[top];
                    return 0;
                }
            case 90:
                intStack[stackTop++] = 91;
                return 0;
            case 91:
                intStack[stackTop++] = 93;
                return 0;
            case 92:
                {
                    int top = stackTop;
                    // Pushes 81 and then 0.
                    int next = stackTop = top + 1;
                    intStack[top] = 81;
                    stackTop = top + 2;
                    intStack[next] = 0;
                    return 0;
                }
            case 93:
                {
                    int top = stackTop;
                    // Divides like opcode 88, then lowers the depth by two and nulls the object
                    // cell at the new top, leaving the quotient in the cell at index stackTop.
                    int below = stackTop = top - 1;
                    intStack[top - 2] = intStack[top - 2] / intStack[below];
                    int lower = stackTop = top - 2;
                    objectStack[lower] = null;
                    return 0;
                }
            default:
                // Unknown opcodes change nothing and are handed back; an opcode of 0 is returned
                // as 0 and so looks the same as a handled one.
                return currentOp;
        }
        // Reached only by opcodes 7 and 8, whose cases end with break.
        return 0;
    }

    /**
     * Indexed by the same stackTop as the other typed arrays; its length of 11 bounds the depth,
     * and a push past it throws ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[11];
    private final long[] longStack = new long[11];
    private final float[] floatStack = new float[11];
    private final double[] doubleStack = new double[11];
    /**
     * Cells from 0 up to the depth are stack entries while cells 8, 9 and 10 are the slots, so
     * stack entries and slots share storage once the depth reaches 8.
     */
    private final Object[] objectStack = new Object[11];
    /**
     * stackTop is the next free index shared by every typed stack; readIndex is the cursor placed
     * by opcode 2 and advanced by opcodes 3 and 12.
     */
    private int stackTop, readIndex;

    /**
     * Written by opcodes 12, 15, 19, 43, 69 and 79; step itself never reads it.
     */
    public int compareResult;
    /**
     * Source value for opcode 32; step never changes it.
     */
    public long longRegister;
    /**
     * Source value for opcode 53; step never changes it.
     */
    public float floatRegister;
    public double doubleRegister;
    /**
     * Pushed by opcodes 4 and 45; the constructors do not set it.
     */
    public Object input;
    /**
     * Receives the objects taken off the stack by opcodes 3 and 8.
     */
    public Object accumulator;
    public float tempFloat;
    /**
     * Serves as the count dropped by opcode 2 and as the value pushed by opcode 9.
     */
    public int operand;
    public long tempLong;
    public double tempDouble;
}
