/*
 * Runs a small stack machine one step at a time: each call to execute carries out the single
 * micro-operation picked by its opcode on five parallel typed arrays that share one stack pointer.
 * Low slots form the operand stack, while fixed slots from 58 to 113 are read and written by
 * individual opcodes as named locals; the constructors seed object slots 58 and 59. The caller
 * exchanges data through the public fields, setting inputs such as objectInput, floatInput,
 * longConstant, doubleRegister and argCount before the opcodes that push them, and reading
 * intResult, objectResult and the other result fields after the opcodes that fill them. To read a
 * block of values back, opcode 3 must run first to fix readIndex, after which the typed read
 * opcodes walk upward from it one slot per call.
 */
package io.weldaria.softpos.kernelsdk.utils;

/**
 * Holds the machine state between calls, so a sequence of execute calls on one instance forms a
 * single run; the arrays and both indices are plain fields with no locking, so one instance should
 * be driven by one thread at a time.
 */
public class InternalReadercardListener1 {

    /**
     * Input pushed onto the double stack by opcode 123; nothing else in the class reads it.
     */
    public double doubleRegister;

    /**
     * Count of slots that opcode 3 drops from the stack to open the read window; opcode 8 also
     * pushes it as an int.
     */
    public int argCount;

    /**
     * Input reference pushed by opcode 2 and placed in object slot 0 by the reset opcode 353.
     */
    public Object objectInput;

    /**
     * Filled by opcode 139 from the float slot at readIndex.
     */
    public float floatResult;

    /**
     * Pushed onto the long stack by opcode 22.
     */
    public long longConstant;

    /**
     * Filled by opcode 17 from the long slot at readIndex.
     */
    public long longResult;

    /**
     * Filled by opcode 250 from the double slot at readIndex.
     */
    public double doubleResult;

    /**
     * Pushed onto the float stack by opcode 34.
     */
    public float floatInput;

    /**
     * Carries the outcome of the test opcodes (26, 64, 65, 69, 163, 223, 227), each of which
     * stores 0 or 1, and also the plain int values copied by opcodes 7, 131 and 374; it keeps its
     * value until the next of these opcodes overwrites it.
     */
    public int intResult;

    /**
     * Filled by opcode 4 from the read window and by opcode 118 from the stack top; both clear the
     * slot they read, so after either call this field holds the only reference the machine hands
     * out.
     */
    public Object objectResult;

    /**
     * Each opcode reads and writes the typed arrays at stackPointer-relative or fixed indices, and
     * every handled opcode returns 0; an opcode with no case returns itself unchanged, so the
     * caller can tell a handled step from an unknown one by comparing the result with the opcode
     * it passed, except for opcode 0, which has no case and still comes back as 0. Pushing past
     * index 113 or popping below 0 throws ArrayIndexOutOfBoundsException, since stackPointer is
     * never checked.
     */
    public int execute(int opcode) {
        switch (opcode) {
            // Pushes object local 59, which the two-argument constructor fills with its second
            // argument; after the one-argument constructor it is null until an opcode stores
            // there.
            case 1: {
                objectStack[stackPointer++] = objectStack[59];
                return 0;
            }
            // Pushes the caller-supplied objectInput reference.
            case 2: {
                objectStack[stackPointer++] = objectInput;
                return 0;
            }
            // Opens the read window: drops argCount slots from the stack and points readIndex at
            // the lowest of them, so later read opcodes return them bottom to top. With
            // stackPointer 7 and argCount 3, the stack shrinks to 4 and reads start at slot 4,
            // then 5, then 6. Until this runs readIndex stays -1 and any read throws
            // ArrayIndexOutOfBoundsException.
            case 3: {
                stackPointer -= argCount;
                readIndex = stackPointer;
                return 0;
            }
            // Hands the next window slot to objectResult and nulls it, so the stack array no
            // longer holds that reference once it is passed out.
            case 4: {
                objectResult = objectStack[readIndex];
                // The slot is above the live top after opcode 3, so clearing it only releases the
                // reference.
                objectStack[readIndex] = null;
                readIndex = readIndex + 1;
                return 0;
            }
            // Pops the top reference into object local 60, clearing the vacated slot so the array
            // does not keep the object alive.
            case 5: {
                stackPointer--;
                objectStack[60] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            // Swaps the top reference out: its old value goes to object local 61 and local 59
            // takes its place, leaving the stack height unchanged.
            case 6: {
                stackPointer--;
                objectStack[61] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                stackPointer++;
                objectStack[stackPointer - 1] = objectStack[59];
                return 0;
            }
            // Copies the next window int into intResult; unlike opcode 4 it leaves the slot
            // untouched, as ints hold no references.
            case 7: {
                intResult = intStack[readIndex];
                readIndex = readIndex + 1;
                return 0;
            }
            // Pushes the current argCount as an int.
            case 8: {
                intStack[stackPointer++] = argCount;
                return 0;
            }
            // Pushes two int zeros, raising the stack by two.
            case 9: {
                intStack[stackPointer++] = 0;
                intStack[stackPointer++] = 0;
                return 0;
            }
            case 10: {
                intStack[stackPointer++] = 8;
                return 0;
            }
            // Adds the top two ints and then pushes a fresh 0 in the freed slot; for example [3,
            // 4] becomes [7, 0].
            case 11: {
                stackPointer--;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer] = 0;
                stackPointer++;
                return 0;
            }
            // Truncates the top int to its low 16 bits as an unsigned char value; 70000 becomes
            // 4464 and -1 becomes 65535.
            case 12: {
                intStack[stackPointer - 1] = (char) (intStack[stackPointer - 1]);
                return 0;
            }
            // Duplicates the top reference.
            case 13: {
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                stackPointer++;
                return 0;
            }
            case 14: {
                objectStack[stackPointer++] = objectStack[61];
                return 0;
            }
            // Like opcode 6 but saves the replaced top reference into object local 62 before
            // putting local 59 in its place.
            case 15: {
                stackPointer--;
                objectStack[62] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                stackPointer++;
                objectStack[stackPointer - 1] = objectStack[59];
                return 0;
            }
            // Pushes three slots of different types in one step: a null reference, the int 8 and
            // the long 0. Each lives in the array for its type at its own index, so later opcodes
            // must read each slot from the matching array.
            case 16: {
                objectStack[stackPointer] = null;
                stackPointer++;
                intStack[stackPointer] = 8;
                stackPointer++;
                longStack[stackPointer] = 0;
                stackPointer++;
                return 0;
            }
            // Copies the next window long into longResult and advances readIndex.
            case 17: {
                longResult = longStack[readIndex];
                readIndex = readIndex + 1;
                return 0;
            }
            // Pops the top int and subtracts it from the one below; [10, 3] becomes [7].
            case 18: {
                stackPointer--;
                intStack[stackPointer - 1] -= intStack[stackPointer];
                return 0;
            }
            case 19: {
                intStack[stackPointer++] = 37;
                return 0;
            }
            case 20: {
                intStack[stackPointer++] = 16;
                return 0;
            }
            // Works on three ints [x, y, s]: shifts y right by s with sign kept, then adds the
            // result to x. For [10, 256, 4], 256 >> 4 is 16 and the stack becomes [26]. Java uses
            // only the low five bits of s, so a count of 37 shifts by 5.
            case 21: {
                stackPointer--;
                intStack[stackPointer - 1] >>= intStack[stackPointer];
                stackPointer--;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            }
            // Pushes the caller-supplied longConstant.
            case 22: {
                longStack[stackPointer++] = longConstant;
                return 0;
            }
            case 23: {
                longStack[stackPointer++] = 0;
                return 0;
            }
            // Compares the top two longs and replaces them with one int of -1, 0 or 1 for less,
            // equal or greater; [3L, 7L] becomes the int -1. The result lands in intStack at the
            // slot the lower long occupied.
            case 24: {
                stackPointer--;
                intStack[stackPointer - 1] =
                        longStack[stackPointer - 1] < longStack[stackPointer] ? -1
                                : longStack[stackPointer - 1] == longStack[stackPointer] ? 0 : 1;
                return 0;
            }
            // Pops the top reference into object local 63, clearing the slot.
            case 25: {
                stackPointer--;
                objectStack[63] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            // Pops a reference and sets intResult to 1 when it is non-null and to 0 when it is
            // null.
            case 26: {
                stackPointer--;
                intResult = objectStack[stackPointer] == null ? 0 : 1;
                objectStack[stackPointer] = null;
                return 0;
            }
            case 27: {
                intStack[stackPointer++] = 44;
                return 0;
            }
            // Compares two longs as in opcode 24, adds that -1/0/1 to the int below them, then
            // pushes 5. With [10, 3L, 7L] the compare gives -1, the sum is 9 and the stack becomes
            // [9, 5].
            case 28: {
                stackPointer--;
                intStack[stackPointer - 1] =
                        longStack[stackPointer - 1] < longStack[stackPointer] ? -1
                                : longStack[stackPointer - 1] == longStack[stackPointer] ? 0 : 1;
                stackPointer--;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer] = 5;
                stackPointer++;
                return 0;
            }
            case 29: {
                intStack[stackPointer++] = 0;
                return 0;
            }
            case 30: {
                intStack[stackPointer++] = 20;
                return 0;
            }
            // Pops the top int and adds it to the one below, with ordinary 32-bit wraparound on
            // overflow.
            case 31: {
                stackPointer--;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            }
            // Shifts the top int right by 6 in place, writing the count into the free slot above
            // the top first; 200 becomes 3 and -64 becomes -1.
            case 32: {
                intStack[stackPointer] = 6;
                intStack[stackPointer - 1] >>= intStack[stackPointer];
                return 0;
            }
            // Adds the top two ints and then pushes the constant 8582.
            case 33: {
                stackPointer--;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer] = 8582;
                stackPointer++;
                return 0;
            }
            // Pushes the caller-supplied floatInput.
            case 34: {
                floatStack[stackPointer++] = floatInput;
                return 0;
            }
            case 35: {
                floatStack[stackPointer++] = 0;
                return 0;
            }
            // Compares two floats as 1 for greater, 0 for equal and -1 otherwise, subtracts that
            // from the int below and keeps the low 16 bits. With [0, 2.0f, 1.0f] the compare gives
            // 1, the difference is -1 and the char cast makes it 65535. If either float is NaN
            // both tests fail and the compare gives -1.
            case 36: {
                stackPointer--;
                intStack[stackPointer - 1] =
                        floatStack[stackPointer - 1] > floatStack[stackPointer] ? 1
                                : floatStack[stackPointer - 1] == floatStack[stackPointer] ? 0 : -1;
                stackPointer--;
                intStack[stackPointer - 1] -= intStack[stackPointer];
                intStack[stackPointer - 1] = (char) (intStack[stackPointer - 1]);
                return 0;
            }
            case 37: {
                intStack[stackPointer++] = -1;
                return 0;
            }
            // Turns the top slot from a reference into the int -1, nulling the reference first so
            // it is released.
            case 38: {
                stackPointer--;
                objectStack[stackPointer] = null;
                intStack[stackPointer] = -1;
                stackPointer++;
                return 0;
            }
            // Pops the top int into int local 64; int locals live in intStack and are separate
            // from the object local with the same number.
            case 39: {
                stackPointer--;
                intStack[64] = intStack[stackPointer];
                return 0;
            }
            // Pushes object local 63 twice, so one copy can be consumed while the other stays on
            // the stack.
            case 40: {
                objectStack[stackPointer] = objectStack[63];
                stackPointer++;
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                stackPointer++;
                return 0;
            }
            case 41: {
                intStack[stackPointer++] = 49;
                return 0;
            }
            // Compares the top long with 0 in place, writing the 0 into the free long slot above
            // the top first; -5L becomes -1, 0L becomes 0 and 9L becomes 1, all as ints.
            case 42: {
                longStack[stackPointer] = 0;
                intStack[stackPointer - 1] =
                        longStack[stackPointer - 1] < longStack[stackPointer] ? -1
                                : longStack[stackPointer - 1] == longStack[stackPointer] ? 0 : 1;
                return 0;
            }
            case 43: {
                intStack[stackPointer++] = 5;
                return 0;
            }
            // Subtracts the top int from the one below and then pushes 1.
            case 44: {
                stackPointer--;
                intStack[stackPointer - 1] -= intStack[stackPointer];
                intStack[stackPointer] = 1;
                stackPointer++;
                return 0;
            }
            // Pops the top slot and nulls its reference.
            case 45: {
                stackPointer--;
                objectStack[stackPointer] = null;
                return 0;
            }
            // Pops an int into int local 65 and puts int local 64 in its place, so the height
            // stays the same.
            case 46: {
                stackPointer--;
                intStack[65] = intStack[stackPointer];
                intStack[stackPointer] = intStack[64];
                stackPointer++;
                return 0;
            }
            // Converts the top int to a float in place, then pushes int local 65 as a float,
            // leaving two floats ready for a binary float opcode such as 48. Ints above 16777216
            // in size may round when converted.
            case 47: {
                floatStack[stackPointer - 1] = intStack[stackPointer - 1];
                intStack[stackPointer] = intStack[65];
                floatStack[stackPointer] = intStack[stackPointer];
                stackPointer++;
                return 0;
            }
            // Pops the top float and divides the one below by it; a zero divisor gives an infinity
            // or NaN rather than an exception.
            case 48: {
                stackPointer--;
                floatStack[stackPointer - 1] /= floatStack[stackPointer];
                return 0;
            }
            // Multiplies the top two floats, stores the product in float local 64 and drops both
            // operands, lowering the stack by two.
            case 49: {
                stackPointer--;
                floatStack[stackPointer - 1] *= floatStack[stackPointer];
                floatStack[64] = floatStack[stackPointer - 1];
                stackPointer--;
                return 0;
            }
            case 50: {
                intStack[stackPointer++] = 56;
                return 0;
            }
            // Compares two longs, then subtracts that -1/0/1 from the int below; with [4, 1L, 1L]
            // the compare gives 0 and the stack becomes [4].
            case 51: {
                stackPointer--;
                intStack[stackPointer - 1] =
                        longStack[stackPointer - 1] < longStack[stackPointer] ? -1
                                : longStack[stackPointer - 1] == longStack[stackPointer] ? 0 : 1;
                stackPointer--;
                intStack[stackPointer - 1] -= intStack[stackPointer];
                return 0;
            }
            // Pushes 11 and then 0 as ints.
            case 52: {
                intStack[stackPointer++] = 11;
                intStack[stackPointer++] = 0;
                return 0;
            }
            // Compares the top long with 0 as in opcode 42 and adds the -1/0/1 to the int below,
            // lowering the stack by one; [5, -2L] becomes [4].
            case 53: {
                longStack[stackPointer] = 0;
                intStack[stackPointer - 1] =
                        longStack[stackPointer - 1] < longStack[stackPointer] ? -1
                                : longStack[stackPointer - 1] == longStack[stackPointer] ? 0 : 1;
                stackPointer--;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            }
            // Converts the top int to a float in place without moving the pointer.
            case 54: {
                floatStack[stackPointer - 1] = intStack[stackPointer - 1];
                return 0;
            }
            // Pops the top float into float local 65, which opcode 325 pushes back.
            case 55: {
                stackPointer--;
                floatStack[65] = floatStack[stackPointer];
                return 0;
            }
            // Pushes object local 63.
            case 56: {
                objectStack[stackPointer++] = objectStack[63];
                return 0;
            }
            case 57: {
                intStack[stackPointer++] = 66;
                return 0;
            }
            // Adds the top two ints and then pushes 7.
            case 58: {
                stackPointer--;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer] = 7;
                stackPointer++;
                return 0;
            }
            // Shifts the top int right by 8 and adds it to the int below; [1, 4660] gives 4660 >>
            // 8 = 18 and the stack becomes [19].
            case 59: {
                intStack[stackPointer] = 8;
                intStack[stackPointer - 1] >>= intStack[stackPointer];
                stackPointer--;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            }
            // Pushes 48 and then 0.
            case 60: {
                intStack[stackPointer++] = 48;
                intStack[stackPointer++] = 0;
                return 0;
            }
            // Subtracts the top int from the one below and keeps the low 16 bits; [48, 49] gives
            // -1, which becomes 65535.
            case 61: {
                stackPointer--;
                intStack[stackPointer - 1] -= intStack[stackPointer];
                intStack[stackPointer - 1] = (char) (intStack[stackPointer - 1]);
                return 0;
            }
            // Pushes a null reference.
            case 62: {
                objectStack[stackPointer++] = null;
                return 0;
            }
            // Pops the top reference into object local 66.
            case 63: {
                stackPointer--;
                objectStack[66] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            // Pops a reference and sets intResult to 1 when it is null, the reverse of opcode 26.
            case 64: {
                stackPointer--;
                intResult = objectStack[stackPointer] != null ? 0 : 1;
                objectStack[stackPointer] = null;
                return 0;
            }
            // Pops two ints and sets intResult to 1 when they are equal and 0 when they differ.
            case 65: {
                stackPointer--;
                stackPointer--;
                intResult = intStack[stackPointer] != intStack[stackPointer + 1] ? 0 : 1;
                return 0;
            }
            case 66: {
                intStack[stackPointer++] = 1;
                return 0;
            }
            // Pushes object local 66 twice.
            case 67: {
                objectStack[stackPointer] = objectStack[66];
                stackPointer++;
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                stackPointer++;
                return 0;
            }
            case 68: {
                intStack[stackPointer++] = 2;
                return 0;
            }
            // Pops an int and sets intResult to 1 when it is non-zero.
            case 69: {
                stackPointer--;
                intResult = intStack[stackPointer] == 0 ? 0 : 1;
                return 0;
            }
            case 70: {
                intStack[stackPointer++] = 4;
                return 0;
            }
            // Pops the top int into int local 63, which opcode 326 pushes back.
            case 71: {
                stackPointer--;
                intStack[63] = intStack[stackPointer];
                return 0;
            }
            // Pushes object local 58, the first constructor argument.
            case 72: {
                objectStack[stackPointer++] = objectStack[58];
                return 0;
            }
            case 73: {
                intStack[stackPointer++] = 73;
                return 0;
            }
            case 74: {
                intStack[stackPointer++] = 12;
                return 0;
            }
            // Copies the top reference into object local 67 without popping; the copy passes
            // through the free slot above the top, which is cleared again at once.
            case 75: {
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                objectStack[67] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            case 76: {
                intStack[stackPointer++] = 85;
                return 0;
            }
            // Subtracts the top int from the one below and then pushes 4.
            case 77: {
                stackPointer--;
                intStack[stackPointer - 1] -= intStack[stackPointer];
                intStack[stackPointer] = 4;
                stackPointer++;
                return 0;
            }
            // Subtracts the top int from the one below and then pushes 26333.
            case 78: {
                stackPointer--;
                intStack[stackPointer - 1] -= intStack[stackPointer];
                intStack[stackPointer] = 26333;
                stackPointer++;
                return 0;
            }
            // Pushes object local 67.
            case 79: {
                objectStack[stackPointer++] = objectStack[67];
                return 0;
            }
            case 80: {
                intStack[stackPointer++] = 89;
                return 0;
            }
            // Shifts the top int right by 16 in place with sign kept; -65536 becomes -1 and 131072
            // becomes 2.
            case 81: {
                intStack[stackPointer] = 16;
                intStack[stackPointer - 1] >>= intStack[stackPointer];
                return 0;
            }
            // Adds the top two ints and then pushes 24379.
            case 82: {
                stackPointer--;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer] = 24379;
                stackPointer++;
                return 0;
            }
            // Shifts the top int right by 16 and subtracts the result from the int below; [5,
            // 196608] gives 3 and the stack becomes [2].
            case 83: {
                intStack[stackPointer] = 16;
                intStack[stackPointer - 1] >>= intStack[stackPointer];
                stackPointer--;
                intStack[stackPointer - 1] -= intStack[stackPointer];
                return 0;
            }
            // Pushes object local 67 and then the int 0.
            case 84: {
                objectStack[stackPointer] = objectStack[67];
                stackPointer++;
                intStack[stackPointer] = 0;
                stackPointer++;
                return 0;
            }
            case 85: {
                intStack[stackPointer++] = 93;
                return 0;
            }
            // Works on [x, y, s]: y is shifted right by s, added to x, and then 8 is pushed.
            case 86: {
                stackPointer--;
                intStack[stackPointer - 1] >>= intStack[stackPointer];
                stackPointer--;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer] = 8;
                stackPointer++;
                return 0;
            }
            // Subtracts the top int from the one below and then pushes 5896 and 0, raising the
            // stack by one overall.
            case 87: {
                stackPointer--;
                intStack[stackPointer - 1] -= intStack[stackPointer];
                intStack[stackPointer] = 5896;
                stackPointer++;
                intStack[stackPointer] = 0;
                stackPointer++;
                return 0;
            }
            case 88: {
                intStack[stackPointer++] = 102;
                return 0;
            }
            // Compares two floats into a -1/0/1 int as in opcode 36, without any further
            // arithmetic; NaN on either side gives -1.
            case 89: {
                stackPointer--;
                intStack[stackPointer - 1] =
                        floatStack[stackPointer - 1] > floatStack[stackPointer] ? 1
                                : floatStack[stackPointer - 1] == floatStack[stackPointer] ? 0 : -1;
                return 0;
            }
            // Subtracts the top int from the one below and then pushes 7.
            case 90: {
                stackPointer--;
                intStack[stackPointer - 1] -= intStack[stackPointer];
                intStack[stackPointer] = 7;
                stackPointer++;
                return 0;
            }
            // Pops the top reference into object local 68.
            case 91: {
                stackPointer--;
                objectStack[68] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            // Subtracts the top long from the one below, stores the difference in long local 74
            // and drops both, so the stack falls by two; opcode 242 pushes the result back.
            case 92: {
                stackPointer--;
                longStack[stackPointer - 1] -= longStack[stackPointer];
                longStack[74] = longStack[stackPointer - 1];
                stackPointer--;
                return 0;
            }
            // Pops the top reference into object local 69 and puts object local 59 in its place.
            case 93: {
                stackPointer--;
                objectStack[69] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                objectStack[stackPointer] = objectStack[59];
                stackPointer++;
                return 0;
            }
            case 94: {
                intStack[stackPointer++] = 108;
                return 0;
            }
            // Shifts the top int right by 16 and adds it to the int below.
            case 95: {
                intStack[stackPointer] = 16;
                intStack[stackPointer - 1] >>= intStack[stackPointer];
                stackPointer--;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            }
            case 96: {
                intStack[stackPointer++] = 10;
                return 0;
            }
            // Subtracts the top int from the one below and then pushes -1.
            case 97: {
                stackPointer--;
                intStack[stackPointer - 1] -= intStack[stackPointer];
                intStack[stackPointer] = -1;
                stackPointer++;
                return 0;
            }
            // Pops the top reference into object local 70.
            case 98: {
                stackPointer--;
                objectStack[70] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            case 99: {
                intStack[stackPointer++] = 118;
                return 0;
            }
            // Shifts the top int right by 6 and adds it to the int below; [1, 640] gives 10 and
            // the stack becomes [11].
            case 100: {
                intStack[stackPointer] = 6;
                intStack[stackPointer - 1] >>= intStack[stackPointer];
                stackPointer--;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            }
            case 101: {
                intStack[stackPointer++] = 13;
                return 0;
            }
            // Subtracts the top int from the one below and then pushes 9771.
            case 102: {
                stackPointer--;
                intStack[stackPointer - 1] -= intStack[stackPointer];
                intStack[stackPointer] = 9771;
                stackPointer++;
                return 0;
            }
            // Pops the top reference into object local 72, which several later opcodes push back.
            case 103: {
                stackPointer--;
                objectStack[72] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            // Pops the top reference into object local 73 and, through the freed slot, copies
            // object local 72 into local 77; the slot is nulled again, so the stack ends one
            // lower.
            case 104: {
                stackPointer--;
                objectStack[73] = objectStack[stackPointer];
                objectStack[stackPointer] = objectStack[72];
                objectStack[77] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            // Pushes object local 77.
            case 105: {
                objectStack[stackPointer++] = objectStack[77];
                return 0;
            }
            // Pushes object local 73.
            case 106: {
                objectStack[stackPointer++] = objectStack[73];
                return 0;
            }
            // Copies the top reference into object local 77 without net popping, then pushes the
            // int 8192.
            case 107: {
                stackPointer--;
                objectStack[77] = objectStack[stackPointer];
                objectStack[stackPointer] = objectStack[77];
                stackPointer++;
                intStack[stackPointer] = 8192;
                stackPointer++;
                return 0;
            }
            // Nulls object local 73 and the free slot above the top, leaving the stack height
            // unchanged.
            case 108: {
                objectStack[stackPointer] = null;
                objectStack[73] = null;
                return 0;
            }
            case 109: {
                objectStack[stackPointer++] = objectStack[72];
                return 0;
            }
            // Pops the top reference into object local 78 and then duplicates the reference
            // beneath it, so [a, b] becomes [a, a].
            case 110: {
                stackPointer--;
                objectStack[78] = objectStack[stackPointer];
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                stackPointer++;
                return 0;
            }
            // Turns the top slot from a reference into the int 131, nulling the reference first.
            case 111: {
                stackPointer--;
                objectStack[stackPointer] = null;
                intStack[stackPointer] = 131;
                stackPointer++;
                return 0;
            }
            case 112: {
                intStack[stackPointer++] = 8;
                intStack[stackPointer++] = 0;
                return 0;
            }
            // Pushes object local 78.
            case 113: {
                objectStack[stackPointer++] = objectStack[78];
                return 0;
            }
            // Pops the top reference into object local 76.
            case 114: {
                stackPointer--;
                objectStack[76] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            case 115: {
                objectStack[stackPointer++] = objectStack[76];
                return 0;
            }
            // Copies the top reference into object local 76 without popping.
            case 116: {
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                objectStack[76] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            // Pops the top reference into object local 73.
            case 117: {
                stackPointer--;
                objectStack[73] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            // Hands the top reference to objectResult and nulls the slot but leaves stackPointer
            // where it was, so that slot still counts as part of the stack and now holds null.
            case 118: {
                objectResult = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                return 0;
            }
            // Pops the top reference into object local 76 and puts object local 72 in its place.
            case 119: {
                stackPointer--;
                objectStack[76] = objectStack[stackPointer];
                objectStack[stackPointer] = objectStack[72];
                stackPointer++;
                return 0;
            }
            case 120: {
                intStack[stackPointer++] = 139;
                return 0;
            }
            // Compares the top float with 0 in place, writing the 0 above the top first; -0.5f
            // gives -1, 0.0f gives 0 and 2.0f gives 1.
            case 121: {
                floatStack[stackPointer] = 0;
                intStack[stackPointer - 1] =
                        floatStack[stackPointer - 1] > floatStack[stackPointer] ? 1
                                : floatStack[stackPointer - 1] == floatStack[stackPointer] ? 0 : -1;
                return 0;
            }
            case 122: {
                intStack[stackPointer++] = 11;
                return 0;
            }
            // Pushes the caller-supplied doubleRegister onto the double stack.
            case 123: {
                doubleStack[stackPointer++] = doubleRegister;
                return 0;
            }
            // Compares the top double with 0 in place as opcode 121 does for floats; NaN gives -1
            // because both tests fail.
            case 124: {
                doubleStack[stackPointer] = 0;
                intStack[stackPointer - 1] =
                        doubleStack[stackPointer - 1] > doubleStack[stackPointer] ? 1
                                : doubleStack[stackPointer - 1] == doubleStack[stackPointer] ? 0
                                        : -1;
                return 0;
            }
            // Adds the top two ints and then pushes 22817.
            case 125: {
                stackPointer--;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer] = 22817;
                stackPointer++;
                return 0;
            }
            // Works on [x, y, s]: y shifted right by s is added to x and the sum is cut to its low
            // 16 bits, as with [65535, 256, 8] giving 65536 and then 0.
            case 126: {
                stackPointer--;
                intStack[stackPointer - 1] >>= intStack[stackPointer];
                stackPointer--;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer - 1] = (char) (intStack[stackPointer - 1]);
                return 0;
            }
            // Copies object local 72 into local 71 through the free slot and then pushes object
            // local 59 there.
            case 127: {
                objectStack[stackPointer] = objectStack[72];
                objectStack[71] = objectStack[stackPointer];
                objectStack[stackPointer] = objectStack[59];
                stackPointer++;
                return 0;
            }
            // Pushes 149 and then 0.
            case 128: {
                intStack[stackPointer++] = 149;
                intStack[stackPointer++] = 0;
                return 0;
            }
            // Adds the top two ints and then pushes 1.
            case 129: {
                stackPointer--;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer] = 1;
                stackPointer++;
                return 0;
            }
            // Copies the top reference into object local 72 without popping.
            case 130: {
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                objectStack[72] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            // Pops the top int into intResult.
            case 131: {
                stackPointer--;
                intResult = intStack[stackPointer];
                return 0;
            }
            case 132: {
                intStack[stackPointer++] = 154;
                return 0;
            }
            // Compares two floats, then adds the -1/0/1 to the int below, lowering the stack by
            // two; [3, 1.0f, 1.0f] becomes [3].
            case 133: {
                stackPointer--;
                intStack[stackPointer - 1] =
                        floatStack[stackPointer - 1] > floatStack[stackPointer] ? 1
                                : floatStack[stackPointer - 1] == floatStack[stackPointer] ? 0 : -1;
                stackPointer--;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            }
            // Pushes -45 and then 48.
            case 134: {
                intStack[stackPointer++] = -45;
                intStack[stackPointer++] = 48;
                return 0;
            }
            // Pops a shift count and shifts the int below right by it with sign kept; [-16, 2]
            // becomes [-4].
            case 135: {
                stackPointer--;
                intStack[stackPointer - 1] >>= intStack[stackPointer];
                return 0;
            }
            case 136: {
                intStack[stackPointer++] = 157;
                return 0;
            }
            // Works on [x, y, s]: y shifted right by s is subtracted from x; [20, 64, 4] gives 64
            // >> 4 = 4 and the stack becomes [16].
            case 137: {
                stackPointer--;
                intStack[stackPointer - 1] >>= intStack[stackPointer];
                stackPointer--;
                intStack[stackPointer - 1] -= intStack[stackPointer];
                return 0;
            }
            // Adds the top two ints and then pushes two float zeros.
            case 138: {
                stackPointer--;
                intStack[stackPointer - 1] += intStack[stackPointer];
                floatStack[stackPointer] = 0;
                stackPointer++;
                floatStack[stackPointer] = 0;
                stackPointer++;
                return 0;
            }
            // Copies the next window float into floatResult and advances readIndex.
            case 139: {
                floatResult = floatStack[readIndex];
                readIndex = readIndex + 1;
                return 0;
            }
            // Compares the top float with 0 and keeps the result's low 16 bits, so a negative
            // float leaves 65535, zero leaves 0 and a positive float leaves 1.
            case 140: {
                floatStack[stackPointer] = 0;
                intStack[stackPointer - 1] =
                        floatStack[stackPointer - 1] > floatStack[stackPointer] ? 1
                                : floatStack[stackPointer - 1] == floatStack[stackPointer] ? 0 : -1;
                intStack[stackPointer - 1] = (char) (intStack[stackPointer - 1]);
                return 0;
            }
            case 141: {
                intStack[stackPointer++] = 161;
                return 0;
            }
            case 142: {
                intStack[stackPointer++] = 3;
                return 0;
            }
            case 143: {
                intStack[stackPointer++] = 11279;
                return 0;
            }
            case 144: {
                intStack[stackPointer++] = 164;
                return 0;
            }
            case 145: {
                intStack[stackPointer++] = 48;
                return 0;
            }
            case 146: {
                intStack[stackPointer++] = 169;
                return 0;
            }
            case 147: {
                intStack[stackPointer++] = 7;
                return 0;
            }
            // Adds the top two ints and then pushes two int zeros.
            case 148: {
                stackPointer--;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer] = 0;
                stackPointer++;
                intStack[stackPointer] = 0;
                stackPointer++;
                return 0;
            }
            // Pops the top reference into object local 77.
            case 149: {
                stackPointer--;
                objectStack[77] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            // Pops the top reference into object local 79.
            case 150: {
                stackPointer--;
                objectStack[79] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            // Nulls the reference in the top slot without changing the stack height.
            case 151: {
                stackPointer--;
                objectStack[stackPointer] = null;
                objectStack[stackPointer] = null;
                stackPointer++;
                return 0;
            }
            // Copies object local 79 into local 78, passing through the free slot above the top,
            // which is nulled again.
            case 152: {
                objectStack[stackPointer] = objectStack[79];
                objectStack[78] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            // Pops the top reference into object local 80.
            case 153: {
                stackPointer--;
                objectStack[80] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            // Pops the top slot and sets object local 80 to null, because the slot is cleared
            // before its content is copied into the local.
            case 154: {
                stackPointer--;
                objectStack[stackPointer] = null;
                objectStack[stackPointer] = null;
                objectStack[80] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            // Pushes object local 80.
            case 155: {
                objectStack[stackPointer++] = objectStack[80];
                return 0;
            }
            // Copies the top reference into object local 81 without popping.
            case 156: {
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                objectStack[81] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            // Pops the top reference into object local 83.
            case 157: {
                stackPointer--;
                objectStack[83] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            case 158: {
                intStack[stackPointer++] = 174;
                return 0;
            }
            // Subtracts the top int from the one below and then pushes 2.
            case 159: {
                stackPointer--;
                intStack[stackPointer - 1] -= intStack[stackPointer];
                intStack[stackPointer] = 2;
                stackPointer++;
                return 0;
            }
            // Pushes object local 81.
            case 160: {
                objectStack[stackPointer++] = objectStack[81];
                return 0;
            }
            // Pushes a null and then object local 81.
            case 161: {
                objectStack[stackPointer] = null;
                stackPointer++;
                objectStack[stackPointer] = objectStack[81];
                stackPointer++;
                return 0;
            }
            case 162: {
                intStack[stackPointer++] = 29;
                return 0;
            }
            // Pops two ints and sets intResult to 0 when the lower is less than the upper and 1
            // otherwise; [3, 5] gives 0 and [5, 5] gives 1.
            case 163: {
                stackPointer -= 2;
                intResult = intStack[stackPointer] < intStack[stackPointer + 1] ? 0 : 1;
                return 0;
            }
            // Pushes two null references.
            case 164: {
                objectStack[stackPointer] = null;
                stackPointer++;
                objectStack[stackPointer] = null;
                stackPointer++;
                return 0;
            }
            case 165: {
                intStack[stackPointer++] = 3576;
                return 0;
            }
            // Pushes object local 83, which opcode 208 fills with a new char array.
            case 166: {
                objectStack[stackPointer++] = objectStack[83];
                return 0;
            }
            // Pushes 154 and then 0.
            case 167: {
                intStack[stackPointer++] = 154;
                intStack[stackPointer++] = 0;
                return 0;
            }
            // Compares the top float with 0 and adds the -1/0/1 to the int below; [4, -1.5f]
            // becomes [3].
            case 168: {
                floatStack[stackPointer] = 0;
                intStack[stackPointer - 1] =
                        floatStack[stackPointer - 1] > floatStack[stackPointer] ? 1
                                : floatStack[stackPointer - 1] == floatStack[stackPointer] ? 0 : -1;
                stackPointer--;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            }
            // Shifts the top int right by 8 in place; 1024 becomes 4.
            case 169: {
                intStack[stackPointer] = 8;
                intStack[stackPointer - 1] >>= intStack[stackPointer];
                return 0;
            }
            // Pops the top int into int local 84 and pushes object local 81 in its place; int
            // local 84 and object local 84 are separate storage.
            case 170: {
                stackPointer--;
                intStack[84] = intStack[stackPointer];
                objectStack[stackPointer] = objectStack[81];
                stackPointer++;
                return 0;
            }
            // Pops the top int into int local 85.
            case 171: {
                stackPointer--;
                intStack[85] = intStack[stackPointer];
                return 0;
            }
            // Pops the top int into int local 86.
            case 172: {
                stackPointer--;
                intStack[86] = intStack[stackPointer];
                return 0;
            }
            // Pops the top reference into object local 87 and pushes two nulls, raising the stack
            // by one overall.
            case 173: {
                stackPointer--;
                objectStack[87] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                stackPointer++;
                objectStack[stackPointer] = null;
                stackPointer++;
                return 0;
            }
            // Pushes three null references.
            case 174: {
                objectStack[stackPointer] = null;
                stackPointer++;
                objectStack[stackPointer] = null;
                stackPointer++;
                objectStack[stackPointer] = null;
                stackPointer++;
                return 0;
            }
            // Pushes a null and then int local 85.
            case 175: {
                objectStack[stackPointer] = null;
                stackPointer++;
                intStack[stackPointer] = intStack[85];
                stackPointer++;
                return 0;
            }
            // Pushes a null and then int local 86.
            case 176: {
                objectStack[stackPointer] = null;
                stackPointer++;
                intStack[stackPointer] = intStack[86];
                stackPointer++;
                return 0;
            }
            // Pushes int local 84.
            case 177: {
                intStack[stackPointer++] = intStack[84];
                return 0;
            }
            // Pushes object local 87, the int 447 and a null, raising the stack by three.
            case 178: {
                objectStack[stackPointer] = objectStack[87];
                stackPointer++;
                intStack[stackPointer] = 447;
                stackPointer++;
                objectStack[stackPointer] = null;
                stackPointer++;
                return 0;
            }
            // Pops the top reference into object local 84 and leaves the int 178 in its place.
            case 179: {
                stackPointer--;
                objectStack[84] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                intStack[stackPointer] = 178;
                stackPointer++;
                return 0;
            }
            // Adds the top two ints and then pushes 5 and 0.
            case 180: {
                stackPointer--;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer] = 5;
                stackPointer++;
                intStack[stackPointer] = 0;
                stackPointer++;
                return 0;
            }
            // Pushes object local 84.
            case 181: {
                objectStack[stackPointer++] = objectStack[84];
                return 0;
            }
            case 182: {
                intStack[stackPointer++] = 30;
                return 0;
            }
            // Pops the top reference into object local 86 and pushes object local 84 in its place.
            case 183: {
                stackPointer--;
                objectStack[86] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                objectStack[stackPointer] = objectStack[84];
                stackPointer++;
                return 0;
            }
            // Pops the top int into int local 87 and pushes object local 84 in its place.
            case 184: {
                stackPointer--;
                intStack[87] = intStack[stackPointer];
                objectStack[stackPointer] = objectStack[84];
                stackPointer++;
                return 0;
            }
            // Pops the top int into int local 88.
            case 185: {
                stackPointer--;
                intStack[88] = intStack[stackPointer];
                return 0;
            }
            // Pushes a null and then int local 87.
            case 186: {
                objectStack[stackPointer] = null;
                stackPointer++;
                intStack[stackPointer] = intStack[87];
                stackPointer++;
                return 0;
            }
            // Pushes object local 86.
            case 187: {
                objectStack[stackPointer++] = objectStack[86];
                return 0;
            }
            // Pushes int local 85.
            case 188: {
                intStack[stackPointer++] = intStack[85];
                return 0;
            }
            // Pushes int local 88.
            case 189: {
                intStack[stackPointer++] = intStack[88];
                return 0;
            }
            // Pushes a null, the int 3135 and another null.
            case 190: {
                objectStack[stackPointer] = null;
                stackPointer++;
                intStack[stackPointer] = 3135;
                stackPointer++;
                objectStack[stackPointer] = null;
                stackPointer++;
                return 0;
            }
            // Copies the top reference into object local 85 without popping.
            case 191: {
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                objectStack[85] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            // Pushes object local 85.
            case 192: {
                objectStack[stackPointer++] = objectStack[85];
                return 0;
            }
            // Pops the top reference into object local 84 and pushes object local 81 in its place.
            case 193: {
                stackPointer--;
                objectStack[84] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                objectStack[stackPointer] = objectStack[81];
                stackPointer++;
                return 0;
            }
            // Pops the top reference into object local 86.
            case 194: {
                stackPointer--;
                objectStack[86] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            // Pops the top reference into object local 85.
            case 195: {
                stackPointer--;
                objectStack[85] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            case 196: {
                intStack[stackPointer++] = 183;
                return 0;
            }
            // Shifts the top int right by 22 and adds it to the int below; [1, 12582912] gives 3
            // and the stack becomes [4].
            case 197: {
                intStack[stackPointer] = 22;
                intStack[stackPointer - 1] >>= intStack[stackPointer];
                stackPointer--;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            }
            // Subtracts the top int from the one below and then pushes 0.
            case 198: {
                stackPointer--;
                intStack[stackPointer - 1] -= intStack[stackPointer];
                intStack[stackPointer] = 0;
                stackPointer++;
                return 0;
            }
            // Pushes object local 84 twice.
            case 199: {
                objectStack[stackPointer] = objectStack[84];
                stackPointer++;
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                stackPointer++;
                return 0;
            }
            // Narrows the top long to an int in place by keeping its low 32 bits; 4294967297L
            // becomes 1 and 2147483648L becomes -2147483648.
            case 200: {
                long value = longStack[stackPointer - 1];
                intStack[stackPointer - 1] = (int) value;
                return 0;
            }
            // Pushes a null followed by two copies of object local 84.
            case 201: {
                objectStack[stackPointer] = null;
                stackPointer++;
                objectStack[stackPointer] = objectStack[84];
                stackPointer++;
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                stackPointer++;
                return 0;
            }
            // Pushes object local 85 twice.
            case 202: {
                objectStack[stackPointer] = objectStack[85];
                stackPointer++;
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                stackPointer++;
                return 0;
            }
            // Pushes two nulls and then the int 3527.
            case 203: {
                objectStack[stackPointer] = null;
                stackPointer++;
                objectStack[stackPointer] = null;
                stackPointer++;
                intStack[stackPointer] = 3527;
                stackPointer++;
                return 0;
            }
            // Pushes the int 8 and then a null.
            case 204: {
                intStack[stackPointer] = 8;
                stackPointer++;
                objectStack[stackPointer] = null;
                stackPointer++;
                return 0;
            }
            // Pops the top reference into object local 84, then pushes object local 80 followed by
            // that same popped reference, raising the stack by one.
            case 205: {
                stackPointer--;
                objectStack[84] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                objectStack[stackPointer] = objectStack[80];
                stackPointer++;
                objectStack[stackPointer] = objectStack[84];
                stackPointer++;
                return 0;
            }
            // Pushes the int 89, the int 0 and a float 0.
            case 206: {
                intStack[stackPointer] = 89;
                stackPointer++;
                intStack[stackPointer] = 0;
                stackPointer++;
                floatStack[stackPointer] = 0;
                stackPointer++;
                return 0;
            }
            // Pushes 24379 followed by two zeros.
            case 207: {
                intStack[stackPointer] = 24379;
                stackPointer++;
                intStack[stackPointer] = 0;
                stackPointer++;
                intStack[stackPointer] = 0;
                stackPointer++;
                return 0;
            }
            // Replaces the top int with a new char array of that length, all zero chars, and
            // records the array in object local 83 as well; a negative length throws
            // NegativeArraySizeException.
            case 208: {
                objectStack[stackPointer - 1] = new char[intStack[stackPointer - 1]];
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                objectStack[83] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            // Pushes 0 and then 34.
            case 209: {
                intStack[stackPointer] = 0;
                stackPointer++;
                intStack[stackPointer] = 34;
                stackPointer++;
                return 0;
            }
            // Pops [array, index, value], stores value cut to 16 bits into the char array at
            // index, then pushes object local 83. An index outside the array throws
            // ArrayIndexOutOfBoundsException and a slot that is not a char array throws
            // ClassCastException.
            case 210: {
                stackPointer -= 3;
                ((char[]) objectStack[stackPointer])[intStack[stackPointer + 1]] =
                        (char) intStack[stackPointer + 2];
                objectStack[stackPointer] = objectStack[83];
                stackPointer++;
                return 0;
            }
            // Pops the top reference into object local 81 and pushes object local 72 in its place.
            case 211: {
                stackPointer--;
                objectStack[81] = objectStack[stackPointer];
                objectStack[stackPointer] = objectStack[72];
                stackPointer++;
                return 0;
            }
            // Pops the top reference into object local 82.
            case 212: {
                stackPointer--;
                objectStack[82] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            // Pops the top int into int local 83, which opcode 350 pushes back.
            case 213: {
                stackPointer--;
                intStack[83] = intStack[stackPointer];
                return 0;
            }
            // Pops the top reference into object local 84.
            case 214: {
                stackPointer--;
                objectStack[84] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            // Pops the top reference into object local 89 and pushes object local 72 in its place.
            case 215: {
                stackPointer--;
                objectStack[89] = objectStack[stackPointer];
                objectStack[stackPointer] = objectStack[72];
                stackPointer++;
                return 0;
            }
            // Pops the top reference into object local 91.
            case 216: {
                stackPointer--;
                objectStack[91] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            case 217: {
                objectStack[stackPointer++] = objectStack[91];
                return 0;
            }
            // Pops the top reference into object local 93.
            case 218: {
                stackPointer--;
                objectStack[93] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            // Pushes object locals 89 and then 93.
            case 219: {
                objectStack[stackPointer] = objectStack[89];
                stackPointer++;
                objectStack[stackPointer] = objectStack[93];
                stackPointer++;
                return 0;
            }
            case 220: {
                objectStack[stackPointer++] = objectStack[89];
                return 0;
            }
            // Copies the top reference into object local 89 without popping.
            case 221: {
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                objectStack[89] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            // Pops the top reference into object local 90.
            case 222: {
                stackPointer--;
                objectStack[90] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            // Pops an int and sets intResult to 1 when it is zero, the reverse of opcode 69.
            case 223: {
                stackPointer--;
                intResult = intStack[stackPointer] != 0 ? 0 : 1;
                return 0;
            }
            case 224: {
                objectStack[stackPointer++] = objectStack[90];
                return 0;
            }
            // Pushes 58 followed by two zeros.
            case 225: {
                intStack[stackPointer] = 58;
                stackPointer++;
                intStack[stackPointer] = 0;
                stackPointer++;
                intStack[stackPointer] = 0;
                stackPointer++;
                return 0;
            }
            // Pushes the int 6 and then a null.
            case 226: {
                intStack[stackPointer] = 6;
                stackPointer++;
                objectStack[stackPointer] = null;
                stackPointer++;
                return 0;
            }
            // Pops an int and sets intResult to 1 when it is negative and 0 for zero or above.
            case 227: {
                stackPointer--;
                intResult = intStack[stackPointer] >= 0 ? 0 : 1;
                return 0;
            }
            // Copies the top reference into object local 86 without popping.
            case 228: {
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                objectStack[86] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            // Pops the top reference into object local 88.
            case 229: {
                stackPointer--;
                objectStack[88] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            // Pops the top slot and sets object local 88 to null, since the slot is cleared before
            // being copied, as in opcode 154.
            case 230: {
                stackPointer--;
                objectStack[stackPointer] = null;
                objectStack[stackPointer] = null;
                objectStack[88] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            // Copies object local 88 into local 87 through the free slot, which is nulled again.
            case 231: {
                objectStack[stackPointer] = objectStack[88];
                objectStack[87] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            case 232: {
                intStack[stackPointer++] = 185;
                return 0;
            }
            case 233: {
                intStack[stackPointer++] = 6;
                return 0;
            }
            case 234: {
                intStack[stackPointer++] = 19913;
                return 0;
            }
            // Pops the top reference into object local 89.
            case 235: {
                stackPointer--;
                objectStack[89] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            // Pops the top reference into object local 90 and leaves the int 1 in its place.
            case 236: {
                stackPointer--;
                objectStack[90] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                intStack[stackPointer] = 1;
                stackPointer++;
                return 0;
            }
            // Copies the top reference into object local 91 without popping.
            case 237: {
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                objectStack[91] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            // Pushes float local 64, the product saved by opcode 49.
            case 238: {
                floatStack[stackPointer++] = floatStack[64];
                return 0;
            }
            // Pops [array, index, value] and stores value into the Object array, then pushes
            // object locals 90 and 89. A value whose type the array cannot hold throws
            // ArrayStoreException, and a bad index throws ArrayIndexOutOfBoundsException.
            case 239: {
                stackPointer -= 3;
                ((Object[]) objectStack[stackPointer])[intStack[stackPointer + 1]] =
                        objectStack[stackPointer + 2];
                objectStack[stackPointer + 2] = null;
                objectStack[stackPointer] = objectStack[90];
                stackPointer++;
                objectStack[stackPointer] = objectStack[89];
                stackPointer++;
                return 0;
            }
            // Pushes object local 91 twice.
            case 240: {
                objectStack[stackPointer] = objectStack[91];
                stackPointer++;
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                stackPointer++;
                return 0;
            }
            // Replaces the top array reference with its length as an int; a null throws
            // NullPointerException and a primitive array fails the Object[] cast with
            // ClassCastException.
            case 241: {
                Object ref = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                intStack[stackPointer - 1] = ((Object[]) ref).length;
                return 0;
            }
            // Pushes long local 74, the difference saved by opcode 92.
            case 242: {
                longStack[stackPointer] = longStack[74];
                stackPointer++;
                return 0;
            }
            case 243: {
                intStack[stackPointer++] = 192;
                return 0;
            }
            // Cuts the top int to a signed byte and adds it to the int below; [10, 200] turns 200
            // into -56 and the stack becomes [-46].
            case 244: {
                intStack[stackPointer - 1] = (byte) (intStack[stackPointer - 1]);
                stackPointer--;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            }
            // Shifts the top int right by 6 and then keeps the low 16 bits, so a negative input
            // such as -64 becomes -1 and then 65535.
            case 245: {
                intStack[stackPointer] = 6;
                intStack[stackPointer - 1] >>= intStack[stackPointer];
                intStack[stackPointer - 1] = (char) (intStack[stackPointer - 1]);
                return 0;
            }
            // Pops the top reference into object local 64.
            case 246: {
                stackPointer--;
                objectStack[64] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            // Copies the top reference into object local 74 without popping and then pushes the
            // int 0.
            case 247: {
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                objectStack[74] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                intStack[stackPointer] = 0;
                stackPointer++;
                return 0;
            }
            // Converts the top long to a double in place; values beyond 2 to the 53rd in size can
            // round.
            case 248: {
                doubleStack[stackPointer - 1] = longStack[stackPointer - 1];
                return 0;
            }
            // Pops the top double and divides the one below by it; a zero divisor gives an
            // infinity or NaN rather than an exception.
            case 249: {
                stackPointer--;
                doubleStack[stackPointer - 1] /= doubleStack[stackPointer];
                return 0;
            }
            // Copies the next window double into doubleResult and advances readIndex.
            case 250: {
                doubleResult = doubleStack[readIndex];
                readIndex = readIndex + 1;
                return 0;
            }
            // Pops [array, index, value] and stores value into the Object array, with the same
            // exceptions as opcode 239 but pushing nothing afterward.
            case 251: {
                stackPointer -= 3;
                ((Object[]) objectStack[stackPointer])[intStack[stackPointer + 1]] =
                        objectStack[stackPointer + 2];
                objectStack[stackPointer + 2] = null;
                return 0;
            }
            // Pushes object locals 64 and then 93.
            case 252: {
                objectStack[stackPointer] = objectStack[64];
                stackPointer++;
                objectStack[stackPointer] = objectStack[93];
                stackPointer++;
                return 0;
            }
            // Pushes object local 74 twice.
            case 253: {
                objectStack[stackPointer] = objectStack[74];
                stackPointer++;
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                stackPointer++;
                return 0;
            }
            // Pops the top reference into object local 92.
            case 254: {
                stackPointer--;
                objectStack[92] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            case 255: {
                intStack[stackPointer++] = 191;
                return 0;
            }
            case 256: {
                intStack[stackPointer++] = 9;
                return 0;
            }
            // Cuts the top int to a signed byte in place; 255 becomes -1 and 128 becomes -128.
            case 257: {
                intStack[stackPointer - 1] = (byte) (intStack[stackPointer - 1]);
                return 0;
            }
            // Pops the top reference into object local 74 and leaves the int 1 in its place.
            case 258: {
                stackPointer--;
                objectStack[74] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                intStack[stackPointer] = 1;
                stackPointer++;
                return 0;
            }
            // Copies the top reference into object local 75 without popping and then pushes the
            // int 0.
            case 259: {
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                objectStack[75] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                intStack[stackPointer] = 0;
                stackPointer++;
                return 0;
            }
            case 260: {
                objectStack[stackPointer++] = objectStack[62];
                return 0;
            }
            case 261: {
                objectStack[stackPointer++] = objectStack[74];
                return 0;
            }
            case 262: {
                objectStack[stackPointer++] = objectStack[64];
                return 0;
            }
            case 263: {
                objectStack[stackPointer++] = objectStack[75];
                return 0;
            }
            // Duplicates the top array reference and replaces the copy with the array's length, so
            // the array stays below its length; the same null and cast rules as opcode 241 apply.
            case 264: {
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                stackPointer++;
                Object ref = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                intStack[stackPointer - 1] = ((Object[]) ref).length;
                return 0;
            }
            case 265: {
                objectStack[stackPointer++] = objectStack[69];
                return 0;
            }
            // Pops the top reference into object local 64 and pushes object local 69 in its place.
            case 266: {
                stackPointer--;
                objectStack[64] = objectStack[stackPointer];
                objectStack[stackPointer] = objectStack[69];
                stackPointer++;
                return 0;
            }
            // Pops the top reference into object local 74 and pushes object local 61 in its place.
            case 267: {
                stackPointer--;
                objectStack[74] = objectStack[stackPointer];
                objectStack[stackPointer] = objectStack[61];
                stackPointer++;
                return 0;
            }
            // Pops the top int into int local 75, which opcode 331 pushes back.
            case 268: {
                stackPointer--;
                intStack[75] = intStack[stackPointer];
                return 0;
            }
            // Pops the top reference into object local 69 and leaves the int 191 in its place.
            case 269: {
                stackPointer--;
                objectStack[69] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                intStack[stackPointer] = 191;
                stackPointer++;
                return 0;
            }
            // Pops the top reference into object local 94.
            case 270: {
                stackPointer--;
                objectStack[94] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            // Pops the top reference into object local 95 and leaves the int 1 in its place.
            case 271: {
                stackPointer--;
                objectStack[95] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                intStack[stackPointer] = 1;
                stackPointer++;
                return 0;
            }
            // Pops the top reference into object local 96.
            case 272: {
                stackPointer--;
                objectStack[96] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            // Pushes the int 0 and then object local 61.
            case 273: {
                intStack[stackPointer] = 0;
                stackPointer++;
                objectStack[stackPointer] = objectStack[61];
                stackPointer++;
                return 0;
            }
            case 274: {
                objectStack[stackPointer++] = objectStack[95];
                return 0;
            }
            case 275: {
                objectStack[stackPointer++] = objectStack[94];
                return 0;
            }
            case 276: {
                objectStack[stackPointer++] = objectStack[96];
                return 0;
            }
            // Pops the top reference into object local 61.
            case 277: {
                stackPointer--;
                objectStack[61] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            // Pushes 199 and then 0.
            case 278: {
                intStack[stackPointer] = 199;
                stackPointer++;
                intStack[stackPointer] = 0;
                stackPointer++;
                return 0;
            }
            // Compares the top double with 0 and adds the -1/0/1 to the int below; [2, 0.0]
            // becomes [2].
            case 279: {
                doubleStack[stackPointer] = 0;
                intStack[stackPointer - 1] =
                        doubleStack[stackPointer - 1] > doubleStack[stackPointer] ? 1
                                : doubleStack[stackPointer - 1] == doubleStack[stackPointer] ? 0
                                        : -1;
                stackPointer--;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            }
            case 280: {
                intStack[stackPointer++] = 41;
                return 0;
            }
            // Pops the top reference into object local 95.
            case 281: {
                stackPointer--;
                objectStack[95] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            // Pops the top int into int local 67 and pushes object local 59 in its place.
            case 282: {
                stackPointer--;
                intStack[67] = intStack[stackPointer];
                objectStack[stackPointer] = objectStack[59];
                stackPointer++;
                return 0;
            }
            case 283: {
                intStack[stackPointer++] = 201;
                return 0;
            }
            case 284: {
                intStack[stackPointer++] = 209;
                return 0;
            }
            case 285: {
                intStack[stackPointer++] = 24;
                return 0;
            }
            // Adds the top two ints and then pushes 9 and 0.
            case 286: {
                stackPointer--;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer] = 9;
                stackPointer++;
                intStack[stackPointer] = 0;
                stackPointer++;
                return 0;
            }
            // Pushes two float zeros.
            case 287: {
                floatStack[stackPointer] = 0;
                stackPointer++;
                floatStack[stackPointer] = 0;
                stackPointer++;
                return 0;
            }
            // Pops the top reference into object local 59, replacing what the constructor stored
            // there, and pushes object local 60 in its place.
            case 288: {
                stackPointer--;
                objectStack[59] = objectStack[stackPointer];
                objectStack[stackPointer] = objectStack[60];
                stackPointer++;
                return 0;
            }
            // Pops the top int into int local 60.
            case 289: {
                stackPointer--;
                intStack[60] = intStack[stackPointer];
                return 0;
            }
            // Pops the top int into int local 97.
            case 290: {
                stackPointer--;
                intStack[97] = intStack[stackPointer];
                return 0;
            }
            // Pushes object local 66.
            case 291: {
                objectStack[stackPointer++] = objectStack[66];
                return 0;
            }
            // Pops the top float into float local 98.
            case 292: {
                stackPointer--;
                floatStack[98] = floatStack[stackPointer];
                return 0;
            }
            // Pops the top int into int local 99.
            case 293: {
                stackPointer--;
                intStack[99] = intStack[stackPointer];
                return 0;
            }
            // Pops the top int into int local 100.
            case 294: {
                stackPointer--;
                intStack[100] = intStack[stackPointer];
                return 0;
            }
            case 295: {
                intStack[stackPointer++] = 120;
                return 0;
            }
            // Pops the top reference into object local 101.
            case 296: {
                stackPointer--;
                objectStack[101] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            // Pops the top int into int local 66.
            case 297: {
                stackPointer--;
                intStack[66] = intStack[stackPointer];
                return 0;
            }
            case 298: {
                intStack[stackPointer++] = 218;
                return 0;
            }
            // Pushes the int 2 and then a null.
            case 299: {
                intStack[stackPointer] = 2;
                stackPointer++;
                objectStack[stackPointer] = null;
                stackPointer++;
                return 0;
            }
            case 300: {
                intStack[stackPointer++] = 225;
                return 0;
            }
            // Pushes 0 and then 2.
            case 301: {
                intStack[stackPointer] = 0;
                stackPointer++;
                intStack[stackPointer] = 2;
                stackPointer++;
                return 0;
            }
            // Pops the top int into int local 102 and pushes 191 and 0, raising the stack by one
            // overall.
            case 302: {
                stackPointer--;
                intStack[102] = intStack[stackPointer];
                intStack[stackPointer] = 191;
                stackPointer++;
                intStack[stackPointer] = 0;
                stackPointer++;
                return 0;
            }
            // Subtracts the top int from the one below and then pushes -40 and 48.
            case 303: {
                stackPointer--;
                intStack[stackPointer - 1] -= intStack[stackPointer];
                intStack[stackPointer] = -40;
                stackPointer++;
                intStack[stackPointer] = 48;
                stackPointer++;
                return 0;
            }
            // Adds the top two ints and keeps the low 16 bits of the sum; [-40, 48] gives 8.
            case 304: {
                stackPointer--;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer - 1] = (char) (intStack[stackPointer - 1]);
                return 0;
            }
            // Pops the top reference into object local 103.
            case 305: {
                stackPointer--;
                objectStack[103] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            // Pops the top reference into object local 104.
            case 306: {
                stackPointer--;
                objectStack[104] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            // Pops the top reference into object local 105.
            case 307: {
                stackPointer--;
                objectStack[105] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            // Pops [array, index, value] and stores value into the Object array as opcode 251
            // does, then pushes object locals 104 and 103.
            case 308: {
                stackPointer -= 3;
                ((Object[]) objectStack[stackPointer])[intStack[stackPointer + 1]] =
                        objectStack[stackPointer + 2];
                objectStack[stackPointer + 2] = null;
                objectStack[stackPointer] = objectStack[104];
                stackPointer++;
                objectStack[stackPointer] = objectStack[103];
                stackPointer++;

                return 0;
            }
            // Pushes object local 105 and a second copy that is then replaced by the array's
            // length, giving [array, length]; a null or a primitive array throws as in opcode 241.
            case 309: {
                objectStack[stackPointer] = objectStack[105];
                stackPointer++;
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                stackPointer++;

                Object ref = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                intStack[stackPointer - 1] = ((Object[]) ref).length;
                return 0;
            }
            // Pops the top reference into object local 62.
            case 310: {
                stackPointer--;
                objectStack[62] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            // Pops the top int into int local 105.
            case 311: {
                stackPointer--;
                intStack[105] = intStack[stackPointer];
                return 0;
            }
            // Opcodes 312 to 318 each pop the top reference into one of object locals 106 to 112
            // and null the vacated slot.
            case 312: {
                stackPointer--;
                objectStack[106] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            case 313: {
                stackPointer--;
                objectStack[107] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            case 314: {
                stackPointer--;
                objectStack[108] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            case 315: {
                stackPointer--;
                objectStack[109] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            case 316: {
                stackPointer--;
                objectStack[110] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            case 317: {
                stackPointer--;
                objectStack[111] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            case 318: {
                stackPointer--;
                objectStack[112] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            // Pops the top reference into object local 113 and pushes object local 80 in its
            // place.
            case 319: {
                stackPointer--;
                objectStack[113] = objectStack[stackPointer];
                objectStack[stackPointer] = objectStack[80];
                stackPointer++;
                return 0;
            }
            case 320: {
                intStack[stackPointer++] = 227;
                return 0;
            }
            // Opcodes 321 to 352 reload saved locals onto the stack, one to three at a time in a
            // fixed order, without changing the locals themselves.
            case 321: {
                objectStack[stackPointer++] = objectStack[104];
                return 0;
            }
            case 322: {
                objectStack[stackPointer] = objectStack[104];
                stackPointer++;
                objectStack[stackPointer] = objectStack[90];
                stackPointer++;
                return 0;
            }
            case 323: {
                objectStack[stackPointer] = objectStack[90];
                stackPointer++;
                objectStack[stackPointer] = objectStack[94];
                stackPointer++;
                return 0;
            }
            case 324: {
                objectStack[stackPointer++] = objectStack[88];
                return 0;
            }
            case 325: {
                floatStack[stackPointer++] = floatStack[65];
                return 0;
            }
            // Pushes object local 89 and then int local 63, the value stored by opcode 71.
            case 326: {
                objectStack[stackPointer] = objectStack[89];
                stackPointer++;
                intStack[stackPointer] = intStack[63];
                stackPointer++;
                return 0;
            }
            case 327: {
                objectStack[stackPointer] = objectStack[68];
                stackPointer++;
                objectStack[stackPointer] = objectStack[91];
                stackPointer++;
                return 0;
            }
            // Pushes object locals 92, 93 and 70 in that order.
            case 328: {
                objectStack[stackPointer] = objectStack[92];
                stackPointer++;
                objectStack[stackPointer] = objectStack[93];
                stackPointer++;
                objectStack[stackPointer] = objectStack[70];
                stackPointer++;
                return 0;
            }
            case 329: {
                objectStack[stackPointer] = objectStack[70];
                stackPointer++;
                objectStack[stackPointer] = objectStack[64];
                stackPointer++;
                return 0;
            }
            case 330: {
                objectStack[stackPointer] = objectStack[64];
                stackPointer++;
                objectStack[stackPointer] = objectStack[74];
                stackPointer++;
                return 0;
            }
            // Pushes object local 74, int local 75 and object local 69, mixing reference and int
            // slots.
            case 331: {
                objectStack[stackPointer] = objectStack[74];
                stackPointer++;
                intStack[stackPointer] = intStack[75];
                stackPointer++;
                objectStack[stackPointer] = objectStack[69];
                stackPointer++;
                return 0;
            }
            // Pushes object locals 69, 61 and 95.
            case 332: {
                objectStack[stackPointer] = objectStack[69];
                stackPointer++;
                objectStack[stackPointer] = objectStack[61];
                stackPointer++;
                objectStack[stackPointer] = objectStack[95];
                stackPointer++;
                return 0;
            }
            // Pushes int local 67, the value stored by opcode 282.
            case 333: {
                intStack[stackPointer++] = intStack[67];
                return 0;
            }
            // Pushes int locals 60 and 97 and then float local 98.
            case 334: {
                intStack[stackPointer] = intStack[60];
                stackPointer++;
                intStack[stackPointer] = intStack[97];
                stackPointer++;
                floatStack[stackPointer] = floatStack[98];
                stackPointer++;
                return 0;
            }
            // Pushes int locals 99 and 100 and then object local 101.
            case 335: {
                intStack[stackPointer] = intStack[99];
                stackPointer++;
                intStack[stackPointer] = intStack[100];
                stackPointer++;
                objectStack[stackPointer] = objectStack[101];
                stackPointer++;
                return 0;
            }
            // Pushes int locals 66 and 102 and then object local 62.
            case 336: {
                intStack[stackPointer] = intStack[66];
                stackPointer++;
                intStack[stackPointer] = intStack[102];
                stackPointer++;
                objectStack[stackPointer] = objectStack[62];
                stackPointer++;
                return 0;
            }
            case 337: {
                objectStack[stackPointer++] = objectStack[103];
                return 0;
            }
            // Pushes int local 105 and then object local 71, the copy of local 72 made by opcode
            // 127.
            case 338: {
                intStack[stackPointer] = intStack[105];
                stackPointer++;
                objectStack[stackPointer] = objectStack[71];
                stackPointer++;
                return 0;
            }
            case 339: {
                objectStack[stackPointer++] = objectStack[106];
                return 0;
            }
            case 340: {
                objectStack[stackPointer] = objectStack[106];
                stackPointer++;
                objectStack[stackPointer] = objectStack[107];
                stackPointer++;
                return 0;
            }
            case 341: {
                objectStack[stackPointer++] = objectStack[107];
                return 0;
            }
            case 342: {
                objectStack[stackPointer++] = objectStack[108];
                return 0;
            }
            case 343: {
                objectStack[stackPointer] = objectStack[108];
                stackPointer++;
                objectStack[stackPointer] = objectStack[109];
                stackPointer++;
                return 0;
            }
            case 344: {
                objectStack[stackPointer] = objectStack[109];
                stackPointer++;
                objectStack[stackPointer] = objectStack[110];
                stackPointer++;
                return 0;
            }
            case 345: {
                objectStack[stackPointer] = objectStack[110];
                stackPointer++;
                objectStack[stackPointer] = objectStack[111];
                stackPointer++;
                return 0;
            }
            case 346: {
                objectStack[stackPointer] = objectStack[111];
                stackPointer++;
                objectStack[stackPointer] = objectStack[112];
                stackPointer++;
                return 0;
            }
            case 347: {
                objectStack[stackPointer] = objectStack[112];
                stackPointer++;
                objectStack[stackPointer] = objectStack[113];
                stackPointer++;
                return 0;
            }
            case 348: {
                objectStack[stackPointer] = objectStack[113];
                stackPointer++;
                objectStack[stackPointer] = objectStack[73];
                stackPointer++;
                return 0;
            }
            case 349: {
                objectStack[stackPointer] = objectStack[76];
                stackPointer++;
                objectStack[stackPointer] = objectStack[77];
                stackPointer++;
                return 0;
            }
            // Pushes object locals 81 and 82 and then int local 83.
            case 350: {
                objectStack[stackPointer] = objectStack[81];
                stackPointer++;
                objectStack[stackPointer] = objectStack[82];
                stackPointer++;
                intStack[stackPointer] = intStack[83];
                stackPointer++;
                return 0;
            }
            case 351: {
                objectStack[stackPointer] = objectStack[85];
                stackPointer++;
                objectStack[stackPointer] = objectStack[87];
                stackPointer++;
                return 0;
            }
            // Pushes object locals 78, 79 and 84.
            case 352: {
                objectStack[stackPointer] = objectStack[78];
                stackPointer++;
                objectStack[stackPointer] = objectStack[79];
                stackPointer++;
                objectStack[stackPointer] = objectStack[84];
                stackPointer++;
                return 0;
            }
            // Resets the operand stack: nulls every live object slot from the top down to 0, then
            // sets stackPointer to 1 with objectInput in slot 0. Only object slots are cleared;
            // the other typed arrays keep their old values, and no local at 58 or above is touched
            // as long as the stack stayed below 58.
            case 353: {
                for (int i = stackPointer - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                stackPointer = 1;
                objectStack[0] = objectInput;
                return 0;
            }
            case 354: {
                intStack[stackPointer++] = 234;
                return 0;
            }
            // Pushes 48 followed by two zeros.
            case 355: {
                intStack[stackPointer] = 48;
                stackPointer++;
                intStack[stackPointer] = 0;
                stackPointer++;
                intStack[stackPointer] = 0;
                stackPointer++;
                return 0;
            }
            // Pushes the int 52 and then a long 0.
            case 356: {
                intStack[stackPointer] = 52;
                stackPointer++;
                longStack[stackPointer] = 0;
                stackPointer++;
                return 0;
            }
            // Subtracts the top int from the one below and then pushes 30302 and 0.
            case 357: {
                stackPointer--;
                intStack[stackPointer - 1] -= intStack[stackPointer];
                intStack[stackPointer] = 30302;
                stackPointer++;
                intStack[stackPointer] = 0;
                stackPointer++;
                return 0;
            }
            // Pops the top reference into object local 59.
            case 358: {
                stackPointer--;
                objectStack[59] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            // Copies the top reference into object local 61 while leaving it on the stack, since
            // the slot is written back to itself and the pointer restored.
            case 359: {
                stackPointer--;
                objectStack[61] = objectStack[stackPointer];
                objectStack[stackPointer] = objectStack[stackPointer];
                stackPointer++;
                return 0;
            }
            case 360: {
                objectStack[stackPointer++] = objectStack[60];
                return 0;
            }
            // Copies the top reference into object local 61 without popping, as opcode 359 does,
            // and then pushes the int 8192.
            case 361: {
                stackPointer--;
                objectStack[61] = objectStack[stackPointer];
                objectStack[stackPointer] = objectStack[stackPointer];
                stackPointer++;
                intStack[stackPointer] = 8192;
                stackPointer++;
                return 0;
            }
            // Pops the top reference into object local 60 and sets object local 59 to null,
            // because the slot is nulled before its content is copied into 59.
            case 362: {
                stackPointer--;
                objectStack[60] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                objectStack[59] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            // Duplicates the top reference and also records it in object local 61.
            case 363: {
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                objectStack[61] = objectStack[stackPointer];
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                stackPointer++;
                return 0;
            }
            // Pops the top int into int local 61.
            case 364: {
                stackPointer--;
                intStack[61] = intStack[stackPointer];
                return 0;
            }
            // Pushes int local 61.
            case 365: {
                intStack[stackPointer++] = intStack[61];
                return 0;
            }
            // Pops the top reference into object local 59 and pushes object local 61 in its place.
            case 366: {
                stackPointer--;
                objectStack[59] = objectStack[stackPointer];
                objectStack[stackPointer] = objectStack[61];
                stackPointer++;
                return 0;
            }
            // Pops the top reference into object local 61 and pushes object locals 60 and 59,
            // raising the stack by one overall.
            case 367: {
                stackPointer--;
                objectStack[61] = objectStack[stackPointer];
                objectStack[stackPointer] = objectStack[60];
                stackPointer++;
                objectStack[stackPointer] = objectStack[59];
                stackPointer++;
                return 0;
            }
            // Divides the top int by 1000 in place, truncating toward zero; 12345 becomes 12 and
            // -1500 becomes -1.
            case 368: {
                intStack[stackPointer] = 1000;
                intStack[stackPointer - 1] /= intStack[stackPointer];
                return 0;
            }
            // Pops the top int into int local 59.
            case 369: {
                stackPointer--;
                intStack[59] = intStack[stackPointer];
                return 0;
            }
            // Sets int local 59 to 0 by way of the free slot above the top, without touching the
            // stack height.
            case 370: {
                intStack[stackPointer] = 0;
                intStack[59] = intStack[stackPointer];
                return 0;
            }
            // Pushes int local 59.
            case 371: {
                intStack[stackPointer++] = intStack[59];
                return 0;
            }
            // Replaces the top int with its remainder by 2; the sign follows the dividend, so -3
            // gives -1 and 7 gives 1.
            case 372: {
                intStack[stackPointer] = 2;
                intStack[stackPointer - 1] %= intStack[stackPointer];
                return 0;
            }
            // Leaves the switch and returns 0 from the trailing return, changing no state.
            case 373: {
                break;
            }
            // Copies the top int into intResult without popping, then returns 0 from the trailing
            // return.
            case 374: {
                intResult = intStack[stackPointer - 1];
                break;
            }
            case 375: {
                intStack[stackPointer++] = 79;
                return 0;
            }
            // Duplicates the top int.
            case 376: {
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                return 0;
            }
            case 377: {
                intStack[stackPointer++] = 128;
                return 0;
            }
            // Pops the top int and replaces the one below with the remainder by it; [17, 5]
            // becomes [2], and a zero divisor throws ArithmeticException.
            case 378: {
                stackPointer--;
                intStack[stackPointer - 1] %= intStack[stackPointer];
                return 0;
            }
            case 379: {
                intStack[stackPointer++] = 71;
                return 0;
            }
            // Keeps the top int and pushes its remainder by 128 above it; [300] becomes [300, 44].
            case 380: {
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                intStack[stackPointer] = 128;
                stackPointer++;
                stackPointer--;
                intStack[stackPointer - 1] %= intStack[stackPointer];
                return 0;
            }
            // Adds 5 to the top int and then duplicates it; [10] becomes [15, 15].
            case 381: {
                intStack[stackPointer] = 5;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                return 0;
            }
            // Replaces the top int with its remainder by 128; 300 gives 44 and -1 gives -1.
            case 382: {
                intStack[stackPointer] = 128;
                intStack[stackPointer - 1] %= intStack[stackPointer];
                return 0;
            }
            // Adds 39 to the top int in place.
            case 383: {
                intStack[stackPointer] = 39;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            }
            case 384: {
                intStack[stackPointer++] = 84;
                return 0;
            }
            case 385: {
                intStack[stackPointer++] = 39;
                return 0;
            }
            case 386: {
                intStack[stackPointer++] = 78;
                return 0;
            }
            // Pushes 288 and then 0.
            case 387: {
                intStack[stackPointer] = 288;
                stackPointer++;
                intStack[stackPointer] = 0;
                stackPointer++;
                return 0;
            }
            // Compares two longs, adds the -1/0/1 to the int below and then pushes 0; [6, 2L, 9L]
            // becomes [5, 0].
            case 388: {
                stackPointer--;
                intStack[stackPointer - 1] =
                        longStack[stackPointer - 1] < longStack[stackPointer] ? -1
                                : longStack[stackPointer - 1] == longStack[stackPointer] ? 0 : 1;
                stackPointer--;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer] = 0;
                stackPointer++;
                return 0;
            }
            // Pops the top reference into object local 62 and pushes object local 61 in its place.
            case 389: {
                stackPointer--;
                objectStack[62] = objectStack[stackPointer];
                objectStack[stackPointer] = objectStack[61];
                stackPointer++;
                return 0;
            }
            // Subtracts the top int from the one below and then pushes object local 62 into the
            // freed slot; [9, 4] becomes [5, local 62].
            case 390: {
                stackPointer--;
                intStack[stackPointer - 1] -= intStack[stackPointer];
                objectStack[stackPointer] = objectStack[62];
                stackPointer++;
                return 0;
            }
            // Pushes object locals 63 and then 59.
            case 391: {
                objectStack[stackPointer] = objectStack[63];
                stackPointer++;
                objectStack[stackPointer] = objectStack[59];
                stackPointer++;
                return 0;
            }
            // Stores the top reference into both object local 61 and object local 62 and pops it,
            // clearing the slot.
            case 392: {
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                objectStack[61] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                stackPointer--;
                objectStack[62] = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                return 0;
            }
            // Adds 67 to the top int in place.
            case 393: {
                intStack[stackPointer] = 67;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            }
            case 394: {
                intStack[stackPointer++] = 125;
                return 0;
            }
            // Casts the top reference to an int array and stores its length in the same slot, then
            // lowers the pointer by one and nulls that slot; a null throws NullPointerException
            // and a non-int[] throws ClassCastException.
            case 395: {
                Object ref = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                intStack[stackPointer - 1] = ((int[]) ref).length;
                stackPointer--;
                objectStack[stackPointer] = null;
                return 0;
            }
            case 396: {
                intStack[stackPointer++] = 75;
                return 0;
            }
            // Pops the top long and divides the one below by it, truncating toward zero; a zero
            // divisor throws ArithmeticException.
            case 397: {
                stackPointer--;
                longStack[stackPointer - 1] /= longStack[stackPointer];
                return 0;
            }
            // Pushes object local 59 and then the int 1632.
            case 398: {
                objectStack[stackPointer] = objectStack[59];
                stackPointer++;
                intStack[stackPointer] = 1632;
                stackPointer++;
                return 0;
            }
            // Pushes the int 4 and then a null.
            case 399: {
                intStack[stackPointer] = 4;
                stackPointer++;
                objectStack[stackPointer] = null;
                stackPointer++;
                return 0;
            }
            case 400: {
                intStack[stackPointer++] = 1633;
                return 0;
            }
            case 401: {
                intStack[stackPointer++] = 1634;
                return 0;
            }
            case 402: {
                intStack[stackPointer++] = 50;
                return 0;
            }
            case 403: {
                intStack[stackPointer++] = 1635;
                return 0;
            }
            // Pushes 51 and then 0.
            case 404: {
                intStack[stackPointer] = 51;
                stackPointer++;
                intStack[stackPointer] = 0;
                stackPointer++;
                return 0;
            }
            case 405: {
                intStack[stackPointer++] = 1636;
                return 0;
            }
            // Pushes 52, 0 and 4.
            case 406: {
                intStack[stackPointer] = 52;
                stackPointer++;
                intStack[stackPointer] = 0;
                stackPointer++;
                intStack[stackPointer] = 4;
                stackPointer++;
                return 0;
            }
            // Pushes 1637 and then 53.
            case 407: {
                intStack[stackPointer] = 1637;
                stackPointer++;
                intStack[stackPointer] = 53;
                stackPointer++;
                return 0;
            }
            // Pushes 0, 4 and a null.
            case 408: {
                intStack[stackPointer] = 0;
                stackPointer++;
                intStack[stackPointer] = 4;
                stackPointer++;
                objectStack[stackPointer] = null;
                stackPointer++;
                return 0;
            }
            case 409: {
                intStack[stackPointer++] = 1638;
                return 0;
            }
            // Pushes 54, 0 and 4.
            case 410: {
                intStack[stackPointer] = 54;
                stackPointer++;
                intStack[stackPointer] = 0;
                stackPointer++;
                intStack[stackPointer] = 4;
                stackPointer++;
                return 0;
            }
            // Pushes 1639, 55 and 0.
            case 411: {
                intStack[stackPointer] = 1639;
                stackPointer++;
                intStack[stackPointer] = 55;
                stackPointer++;
                intStack[stackPointer] = 0;
                stackPointer++;
                return 0;
            }
            case 412: {
                intStack[stackPointer++] = 1640;
                return 0;
            }
            case 413: {
                intStack[stackPointer++] = 1641;
                return 0;
            }
            case 414: {
                intStack[stackPointer++] = 57;
                return 0;
            }
            // Computes the top int modulo 2 in place and then pops that slot, nulling its
            // reference, so the stack ends one lower.
            case 415: {
                intStack[stackPointer] = 2;
                intStack[stackPointer - 1] %= intStack[stackPointer];
                stackPointer--;
                objectStack[stackPointer] = null;
                return 0;
            }
            case 416: {
                intStack[stackPointer++] = 121;
                return 0;
            }
            case 417: {
                intStack[stackPointer++] = 95;
                return 0;
            }
            // Any opcode without a case, including 0 and anything above 417, changes no state and
            // is returned as is.
            default: {
                return opcode;
            }
        }
        // Reached only by opcodes 373 and 374, which leave the switch with break instead of
        // returning.
        return 0;

    }

    /**
     * Int view of every slot; values of the other types at the same index live in their own arrays
     * and are not cleared when a slot changes type.
     */
    private final int[] intStack = new int[114];

    /**
     * Long view of the slots; opcodes 17, 22, 23, 24 and others read and write it at the shared
     * indices.
     */
    private final long[] longStack = new long[114];

    /**
     * Float view of the slots; float local 64 and float local 65 sit here.
     */
    private final float[] floatStack = new float[114];

    /**
     * Double view of the slots, used only by the double opcodes 123, 124, 248, 249, 250 and 279.
     */
    private final double[] doubleStack = new double[114];

    /**
     * Reference view of the slots; pop opcodes null what they vacate so references are not held
     * past their use.
     */
    private final Object[] objectStack = new Object[114];

    /**
     * Index of the next free slot, shared by all five arrays; the top of the stack is at
     * stackPointer minus 1, and nothing guards it against the locals at 58 and above.
     */
    private int stackPointer;

    /**
     * Next slot for the read opcodes 4, 7, 17, 139 and 250; set only by opcode 3 and advanced by
     * one per read.
     */
    private int readIndex;

    /**
     * Starts with an empty stack and no read window, with the given reference in object local 58
     * for opcode 72 to push.
     */
    public InternalReadercardListener1(Object primary) {
        objectStack[58] = primary;
        stackPointer = 0;
        // -1 makes any read before opcode 3 fail with ArrayIndexOutOfBoundsException rather than
        // return a stale slot.
        readIndex = -1;
    }

    /**
     * Same as the one-argument form but also seeds object local 59, which many opcodes push or
     * swap in.
     */
    public InternalReadercardListener1(Object primary, Object secondary) {
        objectStack[58] = primary;
        objectStack[59] = secondary;
        stackPointer = 0;
        readIndex = -1;
    }

}
