/*
 * Runs one instruction per call to execute against five parallel 16-slot arrays (int, long, float,
 * double, Object), so a slot index has no fixed type and each opcode picks the array it reads or
 * writes at that index. Callers set the public operand fields before a call and read results
 * afterwards from flag, objectRegister, longRegister and floatRegister. Fixed indices also act as
 * locals: objectStack slots 11 to 15 and intStack slots 13 and 14 are saved to and pushed from by
 * their own opcodes, and the constructor seeds objectStack slot 11. Opcode 3 has to run before the
 * window-reading opcodes 4, 9, 30 and 42, because it is what sets readIndex. Opcode 180 puts the
 * stack back to depth one, with the input field at slot 0.
 */
package io.weldaria.softpos.kernelsdk.utils;

/**
 * Small stack machine: each call to {@link #execute(int)} runs one opcode against typed
 * stacks that share a single stack pointer. Unknown opcodes are returned unchanged.
 */
public class InternalReaderclearTransaction1 {

    /**
     * Read only by opcodes 2 and 180. The constructor does not assign it, so it stays null unless
     * a caller sets it directly.
     */
    public Object input;
    /**
     * Output register written by opcodes 4 and 140. It keeps its value until one of them runs
     * again.
     */
    public Object objectRegister;
    /**
     * Index of the next free slot, shared by all five arrays. A push of one type writes only that
     * type's array at this index, so the meaning of a slot depends on the opcode that later reads
     * it.
     */
    private int stackPointer;
    /**
     * Start of the read window. It is -1 until opcode 3 runs. Opcodes 4, 9, 30 and 42 each read at
     * this index and then advance it by one.
     */
    private int readIndex;
    /**
     * Condition output: 0 or 1 from the null and zero tests (112, 114, 116, 182), or a raw int
     * taken by opcodes 9 and 169.
     */
    public int flag;
    /**
     * Slots 13 and 14 also serve as int locals for opcodes 127, 130, 188, 191 and 193. A push at
     * index 16 throws ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[16];
    /**
     * Caller-supplied input. Opcode 3 uses it as the number of slots to drop, and opcode 10 pushes
     * it as an int.
     */
    public int operand;
    /**
     * Pushed by opcode 23 only.
     */
    public long longOperand;
    /**
     * Written by opcode 30 from the read window.
     */
    public long longRegister;
    /**
     * Pushed by opcode 41 only.
     */
    public float floatOperand;
    /**
     * Written by opcode 42 from the read window.
     */
    public float floatRegister;
    /**
     * Pushed by opcode 52 only.
     */
    public double doubleOperand;
    public double doubleRegister;
    private final long[] longStack = new long[16];
    private final float[] floatStack = new float[16];
    private final double[] doubleStack = new double[16];
    /**
     * Slots 11 to 15 are locals that the opcodes address directly. Any push that reaches depth 11
     * or more writes into those same slots and replaces the value stored there.
     */
    private final Object[] objectStack = new Object[16];

    /**
     * Returns 0 for every opcode that has a case. Opcode 0 has no case and also returns 0, so a 0
     * result alone does not show that work was done. A pop on an empty stack indexes -1 and
     * throws. Exceptions from casts, array stores or division reach the caller with stackPointer
     * possibly already moved.
     */
    public int execute(int opcode) {
        switch (opcode) {
            // Pushes objectStack slot 11, which holds the constructor argument unless opcode 183
            // or 192 has replaced it.
            case 1:
                objectStack[stackPointer++] = objectStack[11];

                return 0;

            // Pushes the input field, which is not the constructor argument.
            case 2:
                objectStack[stackPointer++] = input;

                return 0;

            // Drops operand slots and makes the lowest dropped slot the start of the read window.
            // With stackPointer 5 and operand 3, stackPointer becomes 2, and later window reads
            // take indices 2, 3 and 4. Those slots sit above stackPointer, so the next pushes
            // overwrite them; read them first.
            case 3:

                stackPointer -= operand;
                readIndex = stackPointer;

                return 0;

            // Copies the next window entry into objectRegister and clears the slot, so the array
            // no longer holds the reference. If opcode 3 has not run yet, readIndex is -1 and this
            // throws ArrayIndexOutOfBoundsException.
            case 4:
                objectRegister = objectStack[readIndex++];
                objectStack[readIndex - 1] = null;

                return 0;

            // Copies the top object into local slot 12 without popping. The write at stackPointer
            // is only a scratch copy and is cleared right away, so the depth does not change.
            case 5: {
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                Object value = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                objectStack[12] = value;

                return 0;
            }

            // Duplicates the top object reference.
            case 6:
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                stackPointer++;

                return 0;

            // Pops the top object into local slot 13. Opcodes 14, 18, 27 and others push it back
            // from there.
            case 7: {
                stackPointer--;
                Object value = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                objectStack[13] = value;

                return 0;
            }

            case 8:
                intStack[stackPointer++] = 7;

                return 0;

            // Reads the next window int into flag. Unlike opcode 4, it leaves the slot as it is.
            case 9:
                flag = intStack[readIndex++];

                return 0;

            // Pushes the caller's operand as an int.
            case 10:
                intStack[stackPointer++] = operand;

                return 0;

            case 11:
                intStack[stackPointer++] = 0;

                return 0;

            // Pops two ints and pushes their sum. Overflow wraps as in Java int arithmetic.
            case 12:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];

                return 0;

            // Pops one slot. It clears only the object array at that index, so a reference does
            // not stay reachable from the stack.
            case 13:
                objectStack[--stackPointer] = null;

                return 0;

            case 14:
                objectStack[stackPointer++] = objectStack[13];

                return 0;

            // Pushes the object held in local slot 13.
            case 15:
                intStack[stackPointer++] = 10;

                return 0;

            case 16:
                intStack[stackPointer++] = 8;

                return 0;

            // Turns the three top ints a, b, c into a - (b >> c). With 100, 256, 4: 256 >> 4 = 16,
            // then 100 - 16 = 84. Only the low five bits of c count as the shift distance.
            case 17:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] >> intStack[stackPointer];
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];

                return 0;

            // Replaces the top object with local slot 13 and leaves the depth unchanged.
            case 18:
                objectStack[--stackPointer] = null;
                stackPointer++;
                objectStack[stackPointer - 1] = objectStack[13];

                return 0;

            case 19:
                intStack[stackPointer++] = 48;

                return 0;

            case 20:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];

                return 0;

            case 21:
                intStack[stackPointer++] = 5;

                return 0;

            // Uses the free slot at stackPointer as scratch for 16, so the top shifts right by 16
            // in place: 305419896 becomes 4660.
            case 22:
                intStack[stackPointer] = 16;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] >> intStack[stackPointer];

                return 0;

            // Pushes longOperand. It sits at the same index the other typed arrays use, so only
            // long-reading opcodes should read that slot.
            case 23:
                longStack[stackPointer++] = longOperand;

                return 0;

            case 24:
                intStack[stackPointer++] = 29257;

                return 0;

            // Stack x (int) then L (long). The scratch slot is set to 0, L is compared with it to
            // give -1, 0 or 1, and the result is added to x. With x = 5 and L = -3: -1 is added,
            // giving 4.
            case 25: {
                longStack[stackPointer] = 0;
                long left = longStack[stackPointer - 1];
                long right = longStack[stackPointer];
                intStack[stackPointer - 1] = (left < right) ? -1 : (left == right) ? 0 : 1;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];

                return 0;
            }

            // Casting to char keeps the low 16 bits as an unsigned value: -1 becomes 65535 and
            // 70000 becomes 4464.
            case 26:
                intStack[stackPointer - 1] = (char) intStack[stackPointer - 1];

                return 0;

            // Pushes two slots: local object 13, then the int 5.
            case 27:
                objectStack[stackPointer] = objectStack[13];
                stackPointer++;
                intStack[stackPointer] = 5;
                stackPointer++;

                return 0;

            // Subtracts the top int from the one below it, then pushes 6 above the difference.
            case 28:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                intStack[stackPointer] = 6;
                stackPointer++;

                return 0;

            // Pushes a long zero.
            case 29:
                longStack[stackPointer++] = 0;

                return 0;

            // Copies the next window long into longRegister. The same readIndex precondition as
            // opcode 4 applies.
            case 30:
                longRegister = longStack[readIndex++];

                return 0;

            // Adds the two top ints, then pushes 7592 above the sum.
            case 31:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = 7592;
                stackPointer++;

                return 0;

            // Subtracts, then narrows to char: 3 - 5 = -2 becomes 65534.
            case 32:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                intStack[stackPointer - 1] = (char) intStack[stackPointer - 1];

                return 0;

            case 33:
                intStack[stackPointer++] = 53;

                return 0;

            // Pops one long and compares the two top longs, giving -1 if the lower one is smaller,
            // 0 if equal, and 1 otherwise. The int result takes the lower slot's index.
            case 34: {
                stackPointer--;
                long left = longStack[stackPointer - 1];
                long right = longStack[stackPointer];
                intStack[stackPointer - 1] = (left < right) ? -1 : (left == right) ? 0 : 1;

                return 0;
            }

            case 35:
                intStack[stackPointer++] = -1;

                return 0;

            // Pushes a null object.
            case 36:
                objectStack[stackPointer++] = null;

                return 0;

            // Pushes two null objects.
            case 37:
                objectStack[stackPointer] = null;
                stackPointer++;
                objectStack[stackPointer] = null;
                stackPointer++;

                return 0;

            case 38:
                intStack[stackPointer++] = 62;

                return 0;

            case 39:
                intStack[stackPointer++] = 13;

                return 0;

            case 40:
                intStack[stackPointer++] = 19;

                return 0;

            // Pushes floatOperand.
            case 41:
                floatStack[stackPointer++] = floatOperand;

                return 0;

            // Copies the next window float into floatRegister. It needs opcode 3 to have run
            // first, as opcode 4 does.
            case 42:
                floatRegister = floatStack[readIndex++];

                return 0;

            case 43:
                intStack[stackPointer++] = 9;

                return 0;

            // Pushes two int zeros.
            case 44:
                intStack[stackPointer] = 0;
                stackPointer++;
                intStack[stackPointer] = 0;
                stackPointer++;

                return 0;

            // Pushes local object 13, then the int 11.
            case 45:
                objectStack[stackPointer] = objectStack[13];
                stackPointer++;
                intStack[stackPointer] = 11;
                stackPointer++;

                return 0;

            case 46:
                intStack[stackPointer++] = 16;

                return 0;

            // Computes a + (b >> c) from the three top ints, then pushes 14. With 1, 64, 2: 1 + 16
            // = 17, then 14.
            case 47:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] >> intStack[stackPointer];
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = 14;
                stackPointer++;

                return 0;

            // Pushes a float zero.
            case 48:
                floatStack[stackPointer++] = 0.0f;

                return 0;

            // Compares the two top floats. Because NaN is neither greater than nor equal to
            // anything, any NaN gives -1: 2.5 against NaN yields -1.
            case 49: {
                stackPointer--;
                float left = floatStack[stackPointer - 1];
                float right = floatStack[stackPointer];
                intStack[stackPointer - 1] = (left > right) ? 1 : (left == right) ? 0 : -1;

                return 0;
            }

            // Adds, then narrows to char, so 65535 + 1 wraps to 0.
            case 50:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer - 1] = (char) intStack[stackPointer - 1];

                return 0;

            // Replaces the top object with local 13, then pushes the int 26.
            case 51:
                objectStack[--stackPointer] = null;
                stackPointer++;
                objectStack[stackPointer - 1] = objectStack[13];
                intStack[stackPointer] = 26;
                stackPointer++;

                return 0;

            // Pushes doubleOperand.
            case 52:
                doubleStack[stackPointer++] = doubleOperand;

                return 0;

            // Compares the top double with 0.0 in place, using the free slot as scratch. -0.0
            // gives 0, because -0.0 == 0.0 is true, and NaN gives -1.
            case 53: {
                doubleStack[stackPointer] = 0;
                double left = doubleStack[stackPointer - 1];
                double right = doubleStack[stackPointer];
                intStack[stackPointer - 1] = (left > right) ? 1 : (left == right) ? 0 : -1;

                return 0;
            }

            // Pushes the three ints 6, 0, 0.
            case 54:
                intStack[stackPointer] = 6;
                stackPointer++;
                intStack[stackPointer] = 0;
                stackPointer++;
                intStack[stackPointer] = 0;
                stackPointer++;

                return 0;

            case 55:
                objectStack[--stackPointer] = null;
                stackPointer++;
                objectStack[stackPointer - 1] = objectStack[13];
                intStack[stackPointer] = 32;
                stackPointer++;

                return 0;

            case 56:
                intStack[stackPointer] = 11;
                stackPointer++;
                intStack[stackPointer] = 0;
                stackPointer++;
                intStack[stackPointer] = 0;
                stackPointer++;

                return 0;

            case 57:
                intStack[stackPointer++] = 12;

                return 0;

            // Pushes the int 10, then a long zero in the next slot.
            case 58:
                intStack[stackPointer] = 10;
                stackPointer++;
                longStack[stackPointer] = 0;
                stackPointer++;

                return 0;

            case 59:
                intStack[stackPointer] = 10;
                stackPointer++;
                intStack[stackPointer] = 0;
                stackPointer++;

                return 0;

            case 60:
                objectStack[--stackPointer] = null;
                stackPointer++;
                objectStack[stackPointer - 1] = objectStack[13];
                intStack[stackPointer] = 44;
                stackPointer++;

                return 0;

            // Stack x, L1, L2. The longs are compared, and the result is subtracted from x, then
            // 12 is pushed. With 10, 3, 7: the compare gives -1, so 10 - (-1) = 11, then 12.
            case 61: {
                stackPointer--;
                long left = longStack[stackPointer - 1];
                long right = longStack[stackPointer];
                intStack[stackPointer - 1] = (left < right) ? -1 : (left == right) ? 0 : 1;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                intStack[stackPointer] = 12;
                stackPointer++;

                return 0;
            }

            case 62:
                intStack[stackPointer++] = 55;

                return 0;

            // Adds 20 to the top through the scratch slot, then reuses that slot to push 6: a top
            // of 1 becomes 21, then 6.
            case 63:
                intStack[stackPointer] = 20;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = 6;
                stackPointer++;

                return 0;

            // Shifts the lower int right by the top int, sign-filling: -16 >> 2 = -4.
            case 64:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] >> intStack[stackPointer];

                return 0;

            case 65:
                intStack[stackPointer] = 11;
                stackPointer++;
                longStack[stackPointer] = 0;
                stackPointer++;

                return 0;

            // Shifts right, then narrows to char, so a negative result maps into 0..65535.
            case 66:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] >> intStack[stackPointer];
                intStack[stackPointer - 1] = (char) intStack[stackPointer - 1];

                return 0;

            case 67:
                objectStack[stackPointer] = objectStack[13];
                stackPointer++;
                intStack[stackPointer] = 66;
                stackPointer++;

                return 0;

            // Computes a + (b >> c) from the three top ints, with no extra push.
            case 68:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] >> intStack[stackPointer];
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];

                return 0;

            case 69:
                intStack[stackPointer] = 8;
                stackPointer++;
                intStack[stackPointer] = 0;
                stackPointer++;
                intStack[stackPointer] = 0;
                stackPointer++;

                return 0;

            // Adds the two top ints, then pushes 0.
            case 70:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = 0;
                stackPointer++;

                return 0;

            // The long compare result is narrowed to char, so -1 becomes 65535 while 0 and 1 stay
            // as they are.
            case 71: {
                stackPointer--;
                long left = longStack[stackPointer - 1];
                long right = longStack[stackPointer];
                intStack[stackPointer - 1] = (left < right) ? -1 : (left == right) ? 0 : 1;
                intStack[stackPointer - 1] = (char) intStack[stackPointer - 1];

                return 0;
            }

            case 72:
                objectStack[stackPointer] = objectStack[13];
                stackPointer++;
                intStack[stackPointer] = 74;
                stackPointer++;

                return 0;

            case 73:
                intStack[stackPointer++] = 6;

                return 0;

            // Computes a - (b >> c), then pushes 11415.
            case 74:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] >> intStack[stackPointer];
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                intStack[stackPointer] = 11415;
                stackPointer++;

                return 0;

            case 75:
                intStack[stackPointer] = 48;
                stackPointer++;
                intStack[stackPointer] = 0;
                stackPointer++;

                return 0;

            // Pushes three slots: local object 13, the int 80 and the int 0.
            case 76:
                objectStack[stackPointer] = objectStack[13];
                stackPointer++;
                intStack[stackPointer] = 80;
                stackPointer++;
                intStack[stackPointer] = 0;
                stackPointer++;

                return 0;

            case 77:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                intStack[stackPointer] = 12;
                stackPointer++;

                return 0;

            // Compares the top long with zero in place: -1 for negative, 0 for zero, 1 for
            // positive.
            case 78: {
                longStack[stackPointer] = 0;
                long left = longStack[stackPointer - 1];
                long right = longStack[stackPointer];
                intStack[stackPointer - 1] = (left < right) ? -1 : (left == right) ? 0 : 1;

                return 0;
            }

            // Shifts the top right by 8 in place: 2560 becomes 10.
            case 79:
                intStack[stackPointer] = 8;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] >> intStack[stackPointer];

                return 0;

            case 80:
                intStack[stackPointer++] = 91;

                return 0;

            case 81:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                intStack[stackPointer] = 15;
                stackPointer++;

                return 0;

            // Shifts right by 16 and narrows to char. -1 stays -1 after the shift and becomes
            // 65535.
            case 82:
                intStack[stackPointer] = 16;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] >> intStack[stackPointer];
                intStack[stackPointer - 1] = (char) intStack[stackPointer - 1];

                return 0;

            case 83:
                objectStack[--stackPointer] = null;
                stackPointer++;
                objectStack[stackPointer - 1] = objectStack[13];
                intStack[stackPointer] = 106;
                stackPointer++;

                return 0;

            // Subtracts, then pushes 23 and 0.
            case 84:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                intStack[stackPointer] = 23;
                stackPointer++;
                intStack[stackPointer] = 0;
                stackPointer++;

                return 0;

            case 85:
                intStack[stackPointer] = 14;
                stackPointer++;
                intStack[stackPointer] = 0;
                stackPointer++;

                return 0;

            case 86:
                intStack[stackPointer++] = 21;

                return 0;

            case 87:
                objectStack[--stackPointer] = null;
                stackPointer++;
                objectStack[stackPointer - 1] = objectStack[13];
                intStack[stackPointer] = 129;
                stackPointer++;

                return 0;

            case 88:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = 13117;
                stackPointer++;

                return 0;

            case 89:
                intStack[stackPointer++] = 20;

                return 0;

            case 90:
                objectStack[--stackPointer] = null;
                stackPointer++;
                objectStack[stackPointer - 1] = objectStack[13];
                intStack[stackPointer] = 145;
                stackPointer++;

                return 0;

            // Stack x, f1, f2. The float compare result is added to x, then 8 is pushed. NaN on
            // either side counts as -1.
            case 91: {
                stackPointer--;
                float left = floatStack[stackPointer - 1];
                float right = floatStack[stackPointer];
                intStack[stackPointer - 1] = (left > right) ? 1 : (left == right) ? 0 : -1;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = 8;
                stackPointer++;

                return 0;
            }

            // Same float compare and add as opcode 91, but with nothing pushed afterwards.
            case 92: {
                stackPointer--;
                float left = floatStack[stackPointer - 1];
                float right = floatStack[stackPointer];
                intStack[stackPointer - 1] = (left > right) ? 1 : (left == right) ? 0 : -1;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];

                return 0;
            }

            case 93:
                intStack[stackPointer++] = 155;

                return 0;

            // Stack y, D. D is compared with 0.0 and the result is subtracted from y. With 10 and
            // -2.5: the compare gives -1, so the result is 11.
            case 94: {
                doubleStack[stackPointer] = 0;
                double left = doubleStack[stackPointer - 1];
                double right = doubleStack[stackPointer];
                intStack[stackPointer - 1] = (left > right) ? 1 : (left == right) ? 0 : -1;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];

                return 0;
            }

            case 95:
                intStack[stackPointer] = 8;
                stackPointer++;
                intStack[stackPointer] = 0;
                stackPointer++;

                return 0;

            case 96:
                intStack[stackPointer++] = 27778;

                return 0;

            case 97:
                objectStack[--stackPointer] = null;
                stackPointer++;
                objectStack[stackPointer - 1] = objectStack[13];
                intStack[stackPointer] = 163;
                stackPointer++;

                return 0;

            // Pushes an int zero, then two float zeros.
            case 98:
                intStack[stackPointer] = 0;
                stackPointer++;
                floatStack[stackPointer] = 0;
                stackPointer++;
                floatStack[stackPointer] = 0;
                stackPointer++;

                return 0;

            case 99: {
                stackPointer--;
                float left = floatStack[stackPointer - 1];
                float right = floatStack[stackPointer];
                intStack[stackPointer - 1] = (left > right) ? 1 : (left == right) ? 0 : -1;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = 9;
                stackPointer++;

                return 0;
            }

            case 100:
                intStack[stackPointer++] = 14;

                return 0;

            // Computes a - (b >> 16) using the scratch slot for the 16. With 10 and 196608: 3,
            // then 7.
            case 101:
                intStack[stackPointer] = 16;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] >> intStack[stackPointer];
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];

                return 0;

            case 102:
                objectStack[stackPointer] = objectStack[13];
                stackPointer++;
                intStack[stackPointer] = 172;
                stackPointer++;
                intStack[stackPointer] = 0;
                stackPointer++;

                return 0;

            case 103:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                intStack[stackPointer] = 9;
                stackPointer++;

                return 0;

            // Narrows the top to a signed byte: 200 becomes -56 and 130 becomes -126.
            case 104:
                intStack[stackPointer - 1] = (byte) intStack[stackPointer - 1];

                return 0;

            case 105:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                intStack[stackPointer] = 5052;
                stackPointer++;

                return 0;

            case 106:
                objectStack[stackPointer] = objectStack[13];
                stackPointer++;
                intStack[stackPointer] = 182;
                stackPointer++;

                return 0;

            case 107:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                intStack[stackPointer] = 7;
                stackPointer++;
                intStack[stackPointer] = 0;
                stackPointer++;

                return 0;

            case 108:
                floatStack[stackPointer] = 0;
                stackPointer++;
                floatStack[stackPointer] = 0;
                stackPointer++;

                return 0;

            // Stack y, f. f is compared with 0.0 and the result is subtracted from y.
            case 109: {
                floatStack[stackPointer] = 0;
                float left = floatStack[stackPointer - 1];
                float right = floatStack[stackPointer];
                intStack[stackPointer - 1] = (left > right) ? 1 : (left == right) ? 0 : -1;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];

                return 0;
            }

            case 110:
                intStack[stackPointer++] = 189;

                return 0;

            case 111:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                intStack[stackPointer] = 0;
                stackPointer++;

                return 0;

            // Pops an object and sets flag to 1 if it is non-null, 0 if it is null.
            case 112: {
                stackPointer--;
                Object value = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                flag = (value == null) ? 0 : 1;

                return 0;
            }

            // Pops the top object into local slot 14.
            case 113: {
                stackPointer--;
                Object value = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                objectStack[14] = value;

                return 0;
            }

            // Pops an int and sets flag to 1 exactly when it is zero.
            case 114:
                stackPointer--;
                flag = (intStack[stackPointer] != 0) ? 0 : 1;

                return 0;

            case 115:
                intStack[stackPointer++] = 1;

                return 0;

            // Pops an int and sets flag to 1 exactly when it is non-zero.
            case 116:
                stackPointer--;
                flag = (intStack[stackPointer] == 0) ? 0 : 1;

                return 0;

            // Pushes local object 14.
            case 117:
                objectStack[stackPointer++] = objectStack[14];

                return 0;

            // Pops into local 14, then pushes local 13 at the freed index, so the depth stays the
            // same.
            case 118: {
                stackPointer--;
                Object value = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                objectStack[14] = value;
                objectStack[stackPointer++] = objectStack[13];

                return 0;
            }

            case 119:
                intStack[stackPointer++] = 17;

                return 0;

            // Same as opcode 118, then also pushes the int 199.
            case 120: {
                stackPointer--;
                Object value = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                objectStack[14] = value;
                objectStack[stackPointer++] = objectStack[13];
                intStack[stackPointer] = 199;
                stackPointer++;

                return 0;
            }

            case 121:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = 11;
                stackPointer++;

                return 0;

            // Copies the top object into local 14 without popping. The scratch write at
            // stackPointer is cleared right away.
            case 122: {
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                Object value = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                objectStack[14] = value;

                return 0;
            }

            // Computes a - (b >> 8): with 1000 and 2560, 2560 >> 8 = 10, so the result is 990.
            case 123:
                intStack[stackPointer] = 8;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] >> intStack[stackPointer];
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];

                return 0;

            case 124:
                intStack[stackPointer++] = 209;

                return 0;

            case 125:
                intStack[stackPointer++] = 4;

                return 0;

            case 126:
                intStack[stackPointer++] = 215;

                return 0;

            // Pops an int into int local 14, which is a separate array from object local 14.
            case 127:
                stackPointer--;
                intStack[14] = intStack[stackPointer];

                return 0;

            case 128:
                intStack[stackPointer] = 219;
                stackPointer++;
                intStack[stackPointer] = 0;
                stackPointer++;

                return 0;

            case 129:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                intStack[stackPointer] = 4;
                stackPointer++;

                return 0;

            // Pushes int local 14.
            case 130:
                intStack[stackPointer++] = intStack[14];

                return 0;

            case 131:
                objectStack[stackPointer] = objectStack[13];
                stackPointer++;
                intStack[stackPointer] = 224;
                stackPointer++;

                return 0;

            case 132:
                intStack[stackPointer] = 6;
                stackPointer++;
                floatStack[stackPointer] = 0;
                stackPointer++;
                floatStack[stackPointer] = 0;
                stackPointer++;

                return 0;

            case 133: {
                stackPointer--;
                float left = floatStack[stackPointer - 1];
                float right = floatStack[stackPointer];
                intStack[stackPointer - 1] = (left > right) ? 1 : (left == right) ? 0 : -1;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];

                return 0;
            }

            case 134:
                intStack[stackPointer++] = 15;

                return 0;

            case 135:
                intStack[stackPointer] = 0;
                stackPointer++;
                intStack[stackPointer] = 0;
                stackPointer++;
                intStack[stackPointer] = 0;
                stackPointer++;

                return 0;

            case 136:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = 14;
                stackPointer++;

                return 0;

            case 137:
                intStack[stackPointer++] = 20230;

                return 0;

            // Pops into local 14, then pushes local 13 and local 14. The net effect is one extra
            // slot, with the popped value back on top and local 13 below it.
            case 138: {
                stackPointer--;
                Object value = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                objectStack[14] = value;
                objectStack[stackPointer++] = objectStack[13];
                objectStack[stackPointer] = objectStack[14];
                stackPointer++;

                return 0;
            }

            case 139:
                objectStack[stackPointer++] = objectStack[12];

                return 0;

            // Moves the top object into objectRegister and clears its slot, but stackPointer stays
            // the same, so the slot still counts as a null entry.
            case 140:
                objectRegister = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;

                return 0;

            case 141:
                intStack[stackPointer++] = 2;

                return 0;

            // Computes a % b into the lower slot and then pops that slot as well, so two slots are
            // removed overall. A zero divisor still throws ArithmeticException.
            case 142:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                objectStack[--stackPointer] = null;

                return 0;

            // Java remainder takes the sign of the dividend: -7 % 3 = -1. A zero divisor throws
            // ArithmeticException.
            case 143:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];

                return 0;

            // Takes the top modulo 2 through the scratch slot, then pops the result, so one slot
            // is removed.
            case 144:
                intStack[stackPointer] = 2;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                objectStack[--stackPointer] = null;

                return 0;

            // Pushes 2, then takes it modulo 2, so the net effect is a single pushed 0.
            case 145:
                intStack[stackPointer] = 2;
                stackPointer++;
                intStack[stackPointer] = 2;
                intStack[stackPointer - 1] %= intStack[stackPointer];

                return 0;

            case 146:
                intStack[stackPointer++] = 35;

                return 0;

            // Adds, duplicates the sum, then pushes 128. With 100 and 28 this leaves 128, 128,
            // 128.
            case 147:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                intStack[stackPointer] = 128;
                stackPointer++;

                return 0;

            // Takes the top modulo 2 in place: 7 gives 1, -7 gives -1.
            case 148:
                intStack[stackPointer] = 2;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];

                return 0;

            case 149:
                intStack[stackPointer++] = 121;

                return 0;

            // Adds the two top ints, then duplicates the sum.
            case 150:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;

                return 0;

            case 151:
                intStack[stackPointer++] = 128;

                return 0;

            // Adds 123 to the top through the scratch slot, then duplicates the result.
            case 152:
                intStack[stackPointer] = 123;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;

                return 0;

            case 153:
                intStack[stackPointer++] = 81;

                return 0;

            // Pushes 3 and divides it by 3 in place, so the net effect is a single pushed 1.
            case 154:
                intStack[stackPointer] = 3;
                stackPointer++;
                intStack[stackPointer] = 3;
                intStack[stackPointer - 1] /= intStack[stackPointer];

                return 0;

            case 155:
                intStack[stackPointer] = 43;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];

                return 0;

            // Duplicates the top int.
            case 156:
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;

                return 0;

            case 157:
                intStack[stackPointer++] = 82;

                return 0;

            case 158:
                intStack[stackPointer++] = 0;

                return 0;

            // Integer division truncates toward zero: -7 / 2 = -3. A zero divisor throws
            // ArithmeticException after stackPointer has already moved down.
            case 159:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] / intStack[stackPointer];

                return 0;

            case 160:
                intStack[stackPointer++] = 113;

                return 0;

            case 161:
                intStack[stackPointer] = 47;
                stackPointer++;
                intStack[stackPointer] = 0;
                stackPointer++;

                return 0;

            // Divides and then pops the quotient as well, so two slots are removed overall.
            case 162:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] / intStack[stackPointer];
                objectStack[--stackPointer] = null;

                return 0;

            case 163:
                intStack[stackPointer] = 27;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];

                return 0;

            // Pushes a copy of the top modulo 128 and keeps the original below it: 300 gives 300,
            // 44. A negative value keeps its sign: -5 gives -5, -5.
            case 164:
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                intStack[stackPointer] = 128;
                intStack[stackPointer - 1] %= intStack[stackPointer];

                return 0;

            case 165:
                intStack[stackPointer++] = 97;

                return 0;

            // Takes the top modulo 128 in place.
            case 166:
                intStack[stackPointer] = 128;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];

                return 0;

            case 167:
                intStack[stackPointer] = 91;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;

                return 0;

            // Java keeps only the low five bits of an int shift distance, so 97 shifts by 1: 10
            // becomes 5, and -2 becomes 2147483647 because >>> fills with zeros.
            case 168:
                intStack[stackPointer] = 97;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] >>> intStack[stackPointer];

                return 0;

            // Pops an int straight into flag, with no normalisation to 0 or 1.
            case 169:
                flag = intStack[--stackPointer];

                return 0;

            case 170:
                intStack[stackPointer++] = 83;

                return 0;

            case 171:
                intStack[stackPointer++] = 58;

                return 0;

            case 172:
                intStack[stackPointer++] = 38;

                return 0;

            case 173:
                intStack[stackPointer++] = 54;

                return 0;

            case 174:
                intStack[stackPointer++] = 95;

                return 0;

            case 175:
                intStack[stackPointer++] = 39;

                return 0;

            case 176:
                intStack[stackPointer++] = 57;

                return 0;

            case 177:
                intStack[stackPointer++] = 92;

                return 0;

            case 178:
                intStack[stackPointer++] = 99;

                return 0;

            case 179:
                intStack[stackPointer++] = 75;

                return 0;

            // Resets the stack. It clears only object slots below stackPointer; when stackPointer
            // is above 11, that includes the locals 11 to 15. The other typed arrays and readIndex
            // are left unchanged.
            case 180:
                for (int i = stackPointer - 1; i >= 0; i--)
                    objectStack[i] = null;
                // After the reset, the stack holds one entry: the input field at slot 0.
                stackPointer = 1;
                objectStack[0] = input;

                return 0;

            // Pops into local 12, then pushes local 11 at the same index.
            case 181: {
                stackPointer--;
                Object value = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                objectStack[12] = value;
                objectStack[stackPointer++] = objectStack[11];

                return 0;
            }

            // Pops an object and sets flag to 1 exactly when it is null, the reverse of opcode
            // 112.
            case 182: {
                stackPointer--;
                Object value = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                flag = (value != null) ? 0 : 1;

                return 0;
            }

            // Pops into local 11. This replaces the constructor argument for every later read of
            // slot 11.
            case 183: {
                stackPointer--;
                Object value = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                objectStack[11] = value;

                return 0;
            }

            // Computes a - (b >> 24): with 10 and 83886080, the shift gives 5, so the result is 5.
            case 184:
                intStack[stackPointer] = 24;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] >> intStack[stackPointer];
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];

                return 0;

            // Replaces the top object with local 11 and leaves the depth unchanged.
            case 185:
                stackPointer--;
                objectStack[stackPointer] = null;
                objectStack[stackPointer] = objectStack[11];
                stackPointer++;

                return 0;

            case 186:
                intStack[stackPointer++] = 243;

                return 0;

            // Copies the top object into local 13 without popping.
            case 187: {
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                Object value = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                objectStack[13] = value;

                return 0;
            }

            // Pops an int into int local 13.
            case 188:
                intStack[13] = intStack[--stackPointer];

                return 0;

            case 189:
                intStack[stackPointer] = 251;
                stackPointer++;
                intStack[stackPointer] = 0;
                stackPointer++;

                return 0;

            case 190:
                intStack[stackPointer] = 7;
                stackPointer++;
                intStack[stackPointer] = 0;
                stackPointer++;

                return 0;

            // Pushes int local 13.
            case 191:
                intStack[stackPointer++] = intStack[13];

                return 0;

            // Copies the top object into local 11 without popping, which replaces the constructor
            // argument.
            case 192: {
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                Object value = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                objectStack[11] = value;

                return 0;
            }

            // Pops an int into int local 13, then pushes object local 12 at the same index, so the
            // depth stays the same.
            case 193:
                stackPointer--;
                intStack[13] = intStack[stackPointer];
                objectStack[stackPointer++] = objectStack[12];

                return 0;

            case 194:
                intStack[stackPointer++] = 257;

                return 0;

            case 195:
                intStack[stackPointer] = 2;
                stackPointer++;
                intStack[stackPointer] = 2;
                stackPointer++;

                return 0;

            case 196:
                intStack[stackPointer] = 41;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];

                return 0;

            case 197:
                intStack[stackPointer] = 123;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];

                return 0;

            case 198:
                intStack[stackPointer++] = 33;

                return 0;

            // Duplicates the top int, then pushes 128.
            case 199:
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                intStack[stackPointer] = 128;
                stackPointer++;

                return 0;

            case 200:
                intStack[stackPointer++] = 49;

                return 0;

            case 201:
                intStack[stackPointer] = 31;
                stackPointer++;
                intStack[stackPointer] = 0;
                stackPointer++;

                return 0;

            case 202:
                intStack[stackPointer++] = 5;

                return 0;

            // Replaces the top reference with the length of the int array it holds. A null throws
            // NullPointerException, and any other type throws ClassCastException.
            case 203: {
                Object value = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                intStack[stackPointer - 1] = ((int[]) value).length;

                return 0;
            }

            case 204:
                intStack[stackPointer] = 95;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;

                return 0;

            case 205:
                intStack[stackPointer++] = 23;

                return 0;

            case 206:
                intStack[stackPointer++] = 18;

                return 0;

            // Pops into local 14, then pushes the int 7 at the freed index.
            case 207: {
                stackPointer--;
                Object value = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                objectStack[14] = value;
                intStack[stackPointer++] = 7;

                return 0;
            }

            // Copies the top object into local 15 without popping.
            case 208: {
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                Object value = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                objectStack[15] = value;

                return 0;
            }

            // Takes three slots: the array reference, the int index and the value. It stores the
            // value, then pushes local 15 and the int 1, so one slot is removed overall. A null, a
            // non-Object[] target, a bad index or an incompatible value throws after the slots
            // have been cleared.
            case 209: {
                stackPointer -= 3;
                Object target = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                Object[] array = (Object[]) target;
                int index = intStack[stackPointer + 1];
                Object value = objectStack[stackPointer + 2];
                objectStack[stackPointer + 2] = null;
                array[index] = value;
                objectStack[stackPointer] = objectStack[15];
                stackPointer++;
                intStack[stackPointer] = 1;
                stackPointer++;

                return 0;
            }

            // Same array store as opcode 209, followed by pushing local 15 and the int 2.
            case 210: {
                stackPointer -= 3;
                Object target = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                Object[] array = (Object[]) target;
                int index = intStack[stackPointer + 1];
                Object value = objectStack[stackPointer + 2];
                objectStack[stackPointer + 2] = null;
                array[index] = value;
                objectStack[stackPointer] = objectStack[15];
                stackPointer++;
                intStack[stackPointer] = 2;
                stackPointer++;

                return 0;
            }

            case 211:
                intStack[stackPointer++] = 267;

                return 0;

            case 212:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                intStack[stackPointer] = 16;
                stackPointer++;

                return 0;

            case 213:
                intStack[stackPointer++] = 18171;

                return 0;

            // Stack x, L1, L2. The result is x minus the long compare, narrowed to char: 0 minus 1
            // becomes 65535.
            case 214: {
                stackPointer--;
                long left = longStack[stackPointer - 1];
                long right = longStack[stackPointer];
                intStack[stackPointer - 1] = (left < right) ? -1 : (left == right) ? 0 : 1;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                intStack[stackPointer - 1] = (char) intStack[stackPointer - 1];

                return 0;
            }

            // Array store only: the three slots are consumed and nothing is pushed back.
            case 215: {
                stackPointer -= 3;
                Object target = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                Object[] array = (Object[]) target;
                int index = intStack[stackPointer + 1];
                Object value = objectStack[stackPointer + 2];
                objectStack[stackPointer + 2] = null;
                array[index] = value;

                return 0;
            }

            case 216:
                objectStack[stackPointer++] = objectStack[15];

                return 0;

            case 217:
                intStack[stackPointer] = 3;
                stackPointer++;
                intStack[stackPointer] = 282;
                stackPointer++;

                return 0;

            // Stack x, L1, L2. The long compare result is added to x, then 9 is pushed.
            case 218: {
                stackPointer--;
                long left = longStack[stackPointer - 1];
                long right = longStack[stackPointer];
                intStack[stackPointer - 1] = (left < right) ? -1 : (left == right) ? 0 : 1;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = 9;
                stackPointer++;

                return 0;
            }

            // Subtracts the top int from the one below, then pushes two float zeros above the
            // difference.
            case 219:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                floatStack[stackPointer] = 0;
                stackPointer++;
                floatStack[stackPointer] = 0;
                stackPointer++;

                return 0;

            // Compares the top float with 0.0 in place. NaN gives -1.
            case 220: {
                floatStack[stackPointer] = 0;
                float left = floatStack[stackPointer - 1];
                float right = floatStack[stackPointer];
                intStack[stackPointer - 1] = (left > right) ? 1 : (left == right) ? 0 : -1;

                return 0;
            }

            case 221:
                intStack[stackPointer] = 292;
                stackPointer++;
                intStack[stackPointer] = 0;
                stackPointer++;

                return 0;

            case 222:
                intStack[stackPointer++] = 24;

                return 0;

            case 223:
                intStack[stackPointer++] = 308;

                return 0;

            case 224:
                intStack[stackPointer] = 15;
                stackPointer++;
                intStack[stackPointer] = 0;
                stackPointer++;

                return 0;

            case 225:
                intStack[stackPointer++] = 30227;

                return 0;

            // Computes (char)(a + (b >> c)) from the three top ints, keeping only the low 16 bits
            // of the sum.
            case 226:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] >> intStack[stackPointer];
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer - 1] = (char) intStack[stackPointer - 1];

                return 0;

            case 227:
                objectStack[stackPointer] = objectStack[15];
                stackPointer++;
                intStack[stackPointer] = 6;
                stackPointer++;

                return 0;

            // Bitwise AND of the two top ints: 12 & 10 = 8.
            case 228:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] & intStack[stackPointer];

                return 0;

            case 229:
                intStack[stackPointer] = 11;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];

                return 0;

            // Pushes 4 and shifts it right by 4, so the net effect is a single pushed 0.
            case 230:
                intStack[stackPointer] = 4;
                stackPointer++;
                intStack[stackPointer] = 4;
                intStack[stackPointer - 1] >>>= intStack[stackPointer];

                return 0;

            // Adds 5 to the top, then duplicates the result.
            case 231:
                intStack[stackPointer] = 5;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;

                return 0;

            case 232:
                intStack[stackPointer] = 65;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;

                return 0;

            case 233:
                intStack[stackPointer] = 34;
                stackPointer++;
                intStack[stackPointer] = 0;
                intStack[stackPointer - 1] /= intStack[stackPointer];

                return 0;

            case 234:
                intStack[stackPointer++] = 46;

                return 0;

        }

        return opcode;
    }

    /**
     * Stores the argument only in objectStack slot 11, not in the input field. Starts with an
     * empty stack. readIndex is -1, so window reads fail until opcode 3 runs.
     */
    public InternalReaderclearTransaction1(Object input) {
        objectStack[11] = input;
        stackPointer = 0;
        readIndex = -1;
    }
}
