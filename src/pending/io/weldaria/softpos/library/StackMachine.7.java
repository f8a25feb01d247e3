/*
 * Runs one small stack-machine instruction per call to execute, over six parallel arrays of 21
 * entries that all share one stackTop index. Each entry holds its value in the array that matches
 * its type. A constructor first fills slots 11 to 19 with its arguments. The caller then issues
 * opcodes in sequence: it passes values in through intOperand, longOperand and inputValue, and
 * reads them back through accumulator, compareFlag and longResult. After opcode 3 drops a run of
 * entries, opcodes 4, 20 and 64 read those entries back in push order through readCursor.
 */
package io.weldaria.softpos.library;

public class StackMachine {

    /**
     * Index of the next free entry, shared by every typed array, so an int pushed at index 3 sits
     * at intStack[3] while objectStack[3] may still hold an older reference. Pushes that reach
     * index 11 or above land on the constructor slots.
     */
    private int stackTop;

    private final long[] longStack = new long[21];

    private final float[] floatStack = new float[21];

    private final double[] doubleStack = new double[21];

    private final int[] intStack = new int[21];

    /**
     * Object result written by opcodes 4 and 15; the entry it came from is nulled.
     */
    public Object accumulator;

    public float floatValue;

    public double doubleOperand;

    public long longOperand;

    /**
     * Int fed in by opcode 13, and used by opcode 3 as the number of entries to drop.
     */
    public int intOperand;

    /**
     * Flag set by opcodes 14, 20, 37, 40, 49 and 102. Opcodes 14, 37, 49 and 102 write only 0 or
     * 1; opcodes 20 and 40 copy a raw int.
     */
    public int compareFlag;

    /**
     * Object pushed by opcode 2 and kept by opcode 45 as the sole entry after a reset.
     */
    public Object inputValue;

    /**
     * Long read back by opcode 64 from the entry at readCursor.
     */
    public long longResult;

    public float spareFloat;

    // Slots 11 and up hold the constructor arguments and locals
    private final Object[] objectStack = new Object[21];

    /**
     * Index of the next dropped entry to read back. The constructors set it to -1, so opcodes 4,
     * 20 and 64 index out of bounds until opcode 3 has set it.
     */
    private int readCursor;

    public double spareDouble;

    /**
     * Returns 0 for every opcode that has a case, including 27 and 28, which break out to the
     * final return. For any other opcode it returns that opcode unchanged, so a nonzero result
     * means the opcode has no case; opcode 0 also yields 0. Stack underflow or overflow past 21
     * entries throws ArrayIndexOutOfBoundsException.
     */
    public int execute(int opcode) {
        int temp;
        Object value;

        switch (opcode) {
            case 1:
                // Push slot 11
                objectStack[stackTop++] = objectStack[11];
                return 0;

            case 2:
                // Push the input value
                objectStack[stackTop++] = inputValue;
                return 0;

            case 3:
                // Drop intOperand entries and start reading from there
                readCursor = stackTop -= intOperand;
                return 0;

            case 4:
                // Take the next entry as result
                accumulator = objectStack[readCursor];
                // Clearing the read entry releases the reference, because reading advances the
                // cursor without moving stackTop.
                objectStack[readCursor++] = null;
                return 0;

            case 5:
                // Push slot 12
                objectStack[stackTop++] = objectStack[12];
                return 0;

            case 6:
                // Push slot 13
                objectStack[stackTop++] = objectStack[13];
                return 0;

            case 7:
                // Push slot 14
                objectStack[stackTop++] = objectStack[14];
                return 0;

            case 8:
                // Push slot 15
                objectStack[stackTop++] = objectStack[15];
                return 0;

            case 9:
                // Push slot 16
                objectStack[stackTop++] = objectStack[16];
                return 0;

            case 10:
                // Push slot 18
                objectStack[stackTop++] = objectStack[18];
                return 0;

            case 11:
                // Push slot 19
                objectStack[stackTop++] = objectStack[19];
                return 0;

            case 12:
                // Push slot 11, duplicate it and store the copy in slot 20
                objectStack[stackTop++] = objectStack[11];
                objectStack[stackTop] = objectStack[stackTop - 1];
                value = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[20] = value;
                return 0;

            case 13:
                intStack[stackTop++] = intOperand;
                return 0;

            case 14:
                temp = intStack[--stackTop];
                // Pops an int and sets 1 for any nonzero value, so -4 and 9 both give 1 and only 0
                // gives 0.
                compareFlag = (temp == 0) ? 0 : 1;
                return 0;

            case 15:
                // Take the top entry as result
                accumulator = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                return 0;

            case 16:
                // Push slot 20
                objectStack[stackTop++] = objectStack[20];
                return 0;

            case 17:
                // Push slots 14 and 15
                objectStack[stackTop++] = objectStack[14];
                objectStack[stackTop] = objectStack[15];
                stackTop++;
                return 0;

            case 18:
                // Pop into slot 11, then push slot 11
                value = objectStack[--stackTop];
                objectStack[stackTop] = null;
                objectStack[11] = value;
                objectStack[stackTop++] = objectStack[11];
                return 0;

            case 19:
                // Pushes three entries of mixed type: the object in slot 13, the int in
                // intStack[17] (filled only by the nine-argument constructor), and an object null.
                objectStack[stackTop++] = objectStack[13];
                intStack[stackTop++] = intStack[17];
                objectStack[stackTop++] = null;
                return 0;

            case 20:
                // Reads the int at readCursor without clearing it, advancing to the next dropped
                // entry.
                compareFlag = intStack[readCursor++];
                return 0;

            case 21:
                // Pushes two entries: an int 1 and, above it, an object null.
                intStack[stackTop++] = 1;
                objectStack[stackTop++] = null;
                return 0;

            case 22:
                // Push slots 12 and 14
                objectStack[stackTop++] = objectStack[12];
                objectStack[stackTop++] = objectStack[14];
                return 0;

            case 23:
                objectStack[stackTop++] = objectStack[15];
                objectStack[stackTop++] = objectStack[11];
                return 0;

            case 24:
                // Pop into slot 11
                value = objectStack[--stackTop];
                objectStack[stackTop] = null;
                objectStack[11] = value;
                return 0;

            case 25:
                // Pushes 2 and 2, then reduces them to 2 % 2 = 0, leaving one extra int entry
                // holding 0.
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;

            case 26:
                objectStack[--stackTop] = null;
                return 0;

            case 27:
                // No-op; breaking out reaches the trailing return 0.
                break;

            case 28:
                // Adds 105 to the top int in place: a top of 20 becomes 125, and the stack height
                // is unchanged.
                intStack[stackTop++] = 105;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;

            case 29:
                // Java evaluates the left array index before stackTop++ runs, so this copies the
                // top int into the next entry, duplicating it.
                intStack[stackTop] = intStack[stackTop++ - 1];
                return 0;

            case 30:
                intStack[stackTop++] = 128;
                return 0;

            case 31:
                --stackTop;
                // Java's remainder keeps the sign of the dividend: [-5, 128] gives -5, while [300,
                // 128] gives 44.
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;

            case 32:
                intStack[stackTop++] = 2;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;

            case 33:
                objectStack[stackTop++] = null;
                return 0;

            case 34:
                intStack[stackTop++] = 111;
                return 0;

            case 35:
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;

            case 36:
                // Duplicates the top int, then reduces the copy modulo 128: a top of 300 leaves
                // [300, 44].
                intStack[stackTop] = intStack[stackTop++ - 1];

                intStack[stackTop++] = 128;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];

                return 0;

            case 37:
                --stackTop;
                // Pops an int and inverts its truth: 0 sets 1 and any other value sets 0, the
                // reverse of opcode 14.
                compareFlag = (intStack[stackTop] == 0) ? 1 : 0;
                return 0;

            case 38:
                intStack[stackTop++] = 113;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;

            case 39:
                intStack[stackTop++] = 2;
                return 0;

            case 40:
                --stackTop;
                // Pops an int and stores it as the flag unchanged, so values other than 0 and 1
                // pass through.
                compareFlag = intStack[stackTop];
                return 0;

            case 41:
                intStack[stackTop++] = 1;
                return 0;

            case 42:
                intStack[stackTop++] = 0;
                return 0;

            case 43:
                intStack[stackTop++] = 73;
                return 0;

            case 44:
                intStack[stackTop++] = 2;
                return 0;

            case 45:
                // Clear all entries from stackTop-1 down to 0
                temp = stackTop - 1;
                while (temp >= 0) {
                    objectStack[temp] = null;
                    --temp;
                }

                // Restart with the input value as the only entry
                objectStack[0] = inputValue;
                stackTop = 1;

                return 0;

            case 46:
                intStack[stackTop++] = 16;
                return 0;

            case 47:
                // Allocate a byte array of the top length and store it in slot 17
                objectStack[stackTop - 1] = new byte[intStack[stackTop - 1]];
                value = objectStack[--stackTop];
                objectStack[stackTop] = null;
                objectStack[17] = value;
                objectStack[stackTop++] = null;
                return 0;

            case 48:
                // Duplicate the top entry
                objectStack[stackTop] = objectStack[stackTop - 1];
                stackTop++;
                return 0;

            case 49:
                value = objectStack[--stackTop];
                objectStack[stackTop] = null;
                // Pops the top object and sets 1 if it is non-null, else 0.
                compareFlag = value == null ? 0 : 1;
                return 0;

            case 50:
                // Swap the top two entries, then drop the top one
                value = objectStack[stackTop - 1];
                // [A, B] becomes [B]: the second entry is removed and the top survives one place
                // lower.
                objectStack[stackTop - 1] = objectStack[stackTop - 2];
                objectStack[stackTop - 2] = value;
                objectStack[--stackTop] = null;
                return 0;

            case 51:
                // Pushes three ints: 26, 0, 0.
                intStack[stackTop++] = 26;
                intStack[stackTop++] = 0;
                intStack[stackTop++] = 0;
                return 0;

            case 52:
                // Pop into slot 18
                value = objectStack[--stackTop];
                objectStack[stackTop] = null;
                objectStack[18] = value;
                return 0;

            case 53:
                // Drop two entries and push slot 18
                objectStack[--stackTop] = null;
                objectStack[stackTop - 1] = null;
                objectStack[stackTop - 1] = objectStack[18];
                return 0;

            case 54:
                // Push slot 17
                objectStack[stackTop++] = objectStack[17];
                return 0;

            case 55:
                // Copy the top entry below the second one
                value = objectStack[stackTop - 1];
                // [A, B] becomes [B, A, B], growing the stack by one.
                objectStack[stackTop] = value;
                objectStack[stackTop - 1] = objectStack[stackTop - 2];
                objectStack[stackTop - 2] = value;
                stackTop++;
                return 0;

            case 56:
                // Swaps the top two objects, then inserts an int 0 between them: [A, B] becomes
                // [B, 0, A], with the object entry under the 0 nulled.
                value = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = objectStack[stackTop - 2];
                objectStack[stackTop - 2] = value;

                intStack[stackTop++] = 0;
                objectStack[stackTop - 1] = objectStack[stackTop - 2];
                objectStack[stackTop - 2] = null;
                intStack[stackTop - 2] = intStack[stackTop - 1];
                return 0;

            case 57: {
                // Store into an Object[] at the given index
                stackTop -= 3;
                value = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object[] array = (Object[]) value;
                int index = intStack[stackTop + 1];
                value = objectStack[stackTop + 2];
                objectStack[stackTop + 2] = null;
                array[index] = value;
                return 0;
            }

            case 58:
                intStack[stackTop++] = 8;
                return 0;

            case 59:
                --stackTop;
                // Subtracts the top int from the one below: [10, 3] leaves 7.
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                return 0;

            case 60:
                // Copy the top entry below the third one
                value = objectStack[stackTop - 1];
                objectStack[stackTop] = value;

                objectStack[stackTop - 1] = objectStack[stackTop - 2];

                objectStack[stackTop - 2] = objectStack[stackTop - 3];

                objectStack[stackTop - 3] = value;
                stackTop++;
                return 0;

            case 61:
                // Push slot 11 below the top entry
                value = objectStack[11];
                // [X] becomes [slot11, X]: the top shifts up one place and slot 11 fills the gap.
                objectStack[stackTop] = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = value;
                stackTop++;
                return 0;

            case 62:
                // Push slots 17 and 11
                objectStack[stackTop++] = objectStack[17];
                objectStack[stackTop++] = objectStack[11];
                return 0;

            case 63:
                // Stores the long in longStack at the shared index; reading it back uses opcode 3
                // then 64.
                longStack[stackTop++] = longOperand;
                return 0;

            case 64:
                longResult = longStack[readCursor++];
                return 0;

            case 65:
                // Pop into slot 13
                value = objectStack[--stackTop];
                objectStack[stackTop] = null;
                objectStack[13] = value;
                return 0;

            case 66:
                // Swap the top two entries
                value = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = objectStack[stackTop - 2];
                objectStack[stackTop - 2] = value;
                return 0;

            case 67:
                // Push slots 12 and 16
                objectStack[stackTop++] = objectStack[12];
                objectStack[stackTop++] = objectStack[16];
                return 0;

            case 68:
                intStack[stackTop++] = 0;
                intStack[stackTop++] = 0;
                return 0;

            case 69:
                --stackTop;
                // Arithmetic shift of the second int by the top one: [-16, 2] gives -4, because
                // the sign bit is kept.
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                return 0;

            case 70:
                --stackTop;
                // Subtracts as opcode 59 does, then pushes an int -27 and a long 0 as two further
                // entries.
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                intStack[stackTop++] = -27;
                longStack[stackTop++] = 0L;
                return 0;

            case 71:
                // Narrows the top int to 16 bits: 70000 becomes 70000 - 65536 = 4464. Then it
                // pushes -47.
                intStack[stackTop - 1] = (short) intStack[stackTop - 1];
                intStack[stackTop++] = -47;
                return 0;

            case 72:
                // Shifts the top int right by 16 in place: 0x12345678 becomes 0x1234.
                intStack[stackTop++] = 16;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                return 0;

            case 73:
                --stackTop;
                // Adds the top two ints and narrows the sum to a byte: 100 + 100 = 200 becomes
                // -56.
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
                return 0;

            case 74:
                // Pop into slot 12, then push slot 11
                value = objectStack[--stackTop];
                objectStack[stackTop] = null;
                objectStack[12] = value;
                objectStack[stackTop++] = objectStack[11];
                return 0;

            case 75:
                // Pop into slot 13, then push slot 11
                value = objectStack[--stackTop];
                objectStack[stackTop] = null;
                objectStack[13] = value;
                objectStack[stackTop++] = objectStack[11];
                return 0;

            case 76:
                // Pop into slot 11, then push slots 13 and 12
                value = objectStack[--stackTop];
                objectStack[stackTop] = null;
                objectStack[11] = value;
                objectStack[stackTop++] = objectStack[13];
                objectStack[stackTop++] = objectStack[12];
                return 0;

            case 77:
                // Adds 89 to the top int in place.
                intStack[stackTop++] = 89;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;

            case 78:
                // Replace the top int[] with its length
                value = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                // Throws ClassCastException unless the top object is an int[]. The length is
                // written to the int entry at stackTop-1 before the pop.
                intStack[stackTop - 1] = ((int[]) value).length;
                objectStack[--stackTop] = null;
                return 0;

            case 79:
                intStack[stackTop++] = 43;
                return 0;

            case 80:
                // Duplicates the top int and pushes 128 above it, giving the operand layout that
                // opcode 31 reduces.
                intStack[stackTop] = intStack[stackTop++ - 1];
                intStack[stackTop++] = 128;
                return 0;

            case 81:
                intStack[stackTop++] = 115;
                return 0;

            case 82:
                // Replace the top length with a new byte array
                objectStack[stackTop - 1] = new byte[intStack[stackTop - 1]];
                return 0;

            case 83:
                // Pop into slot 17
                value = objectStack[--stackTop];
                objectStack[stackTop] = null;
                objectStack[17] = value;
                return 0;

            case 84:
                intStack[stackTop++] = 52;
                return 0;

            case 85:
                intStack[stackTop++] = 13;
                return 0;

            case 86:
                objectStack[stackTop++] = objectStack[12];
                objectStack[stackTop++] = objectStack[13];
                return 0;

            case 87:
                objectStack[stackTop++] = objectStack[14];
                objectStack[stackTop++] = objectStack[15];
                objectStack[stackTop++] = objectStack[16];
                return 0;

            case 88:
                // Adds 71 to the top int, then duplicates the sum: a top of 10 leaves [81, 81].
                intStack[stackTop++] = 71;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop++ - 1];
                return 0;

            case 89:
                intStack[stackTop++] = 27;
                return 0;

            case 90:
                intStack[stackTop++] = 0;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
                return 0;

            case 91:
                intStack[stackTop++] = 39;
                return 0;

            case 92:
                intStack[stackTop++] = 77;
                return 0;

            case 93:
                objectStack[stackTop++] = null;
                // Pushes an object null, then an int 7 above it.
                intStack[stackTop++] = 7;
                return 0;

            case 94:
                // Pop into slot 19
                value = objectStack[--stackTop];
                objectStack[stackTop] = null;
                objectStack[19] = value;
                return 0;

            case 95:
                objectStack[stackTop++] = null;
                objectStack[stackTop++] = null;
                return 0;

            case 96:
                intStack[stackTop++] = 3;
                return 0;

            case 97:
                // Drop the top entry and copy slot 18 into slot 11
                objectStack[--stackTop] = null;
                // Net effect: the top entry is discarded, slot 11 takes the value of slot 18, and
                // the stack ends one entry shorter.
                objectStack[stackTop++] = objectStack[18];
                value = objectStack[--stackTop];
                objectStack[stackTop] = null;
                objectStack[11] = value;
                return 0;

            case 98:
                // Copy the top entry into slot 11
                objectStack[stackTop] = objectStack[stackTop - 1];
                value = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[11] = value;
                return 0;

            case 99:
                // Pop into slot 12
                value = objectStack[--stackTop];
                objectStack[stackTop] = null;
                objectStack[12] = value;
                return 0;

            case 100:
                // Push slots 19 and 13
                objectStack[stackTop++] = objectStack[19];
                objectStack[stackTop++] = objectStack[13];
                return 0;

            case 101:
                objectStack[stackTop++] = objectStack[14];
                objectStack[stackTop++] = objectStack[15];
                // Pushes slots 14 and 15, then the int from intStack[16], which only the
                // eight-argument constructor fills.
                intStack[stackTop++] = intStack[16];
                return 0;

            case 102:
                // Compare the top two entries by reference
                compareFlag = (objectStack[--stackTop - 1] == objectStack[stackTop]) ? 1 : 0;

                objectStack[stackTop] = null;
                --stackTop;
                objectStack[stackTop] = null;
                return 0;

            case 103:
                // Reduces the top int modulo 2, then pops that entry too; its object slot is
                // nulled, so the net height drops by one.
                intStack[stackTop++] = 2;
                --stackTop;

                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];

                objectStack[--stackTop] = null;
                return 0;

            case 104:
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                return 0;

            case 105:
                intStack[stackTop++] = 125;
                return 0;

            case 106:
                --stackTop;
                // Adds the top two ints and duplicates the sum: [4, 6] leaves [10, 10].
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;

            case 107:
                intStack[stackTop++] = 128;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;

            case 108:
                intStack[stackTop++] = 70;
                return 0;

            case 109:
                intStack[stackTop++] = 0;
                return 0;

            case 110:
                --stackTop;
                // Integer division truncates toward zero: [-7, 2] gives -3.
                intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
                return 0;

            case 111:
                intStack[stackTop++] = 50;
                return 0;

            case 112:
                intStack[stackTop++] = 5;
                return 0;

            case 113:
                objectStack[stackTop++] = objectStack[12];
                objectStack[stackTop++] = objectStack[13];
                objectStack[stackTop++] = objectStack[14];
                return 0;

            case 114:
                // Uses the int in intStack[16], as opcode 101 does, with slot 17 pushed above it.
                intStack[stackTop++] = intStack[16];
                // Push slot 17
                objectStack[stackTop++] = objectStack[17];
                return 0;

            case 115:
                // Adds 121 to the top int in place: a top of 4 becomes 125.
                intStack[stackTop++] = 121;

                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;

            case 116:
                // Last constant push; opcodes above 116 fall to the default case.
                intStack[stackTop++] = 28;
                return 0;

            default:
                return opcode;
        }
        return 0;
    }
    /**
     * Fills slots 11 to 18 with the int argument at intStack[16], the layout read by opcodes 101
     * and 114. It starts with an empty stack and no readable dropped entries.
     */
    public StackMachine(Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, int intArg5, Object objArg6, Object objArg7) {
        objectStack[11] = arg0;
        objectStack[12] = arg1;
        objectStack[13] = arg2;
        objectStack[14] = arg3;
        objectStack[15] = arg4;
        intStack[16] = intArg5;
        objectStack[17] = objArg6;
        objectStack[18] = objArg7;
        stackTop = 0;
        readCursor = -1;
    }

    /**
     * All six arguments are objects in slots 11 to 16, so in this layout the int entries at 16 and
     * 17 stay 0.
     */
    public StackMachine(Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object objArg5) {
        objectStack[11] = arg0;
        objectStack[12] = arg1;
        objectStack[13] = arg2;
        objectStack[14] = arg3;
        objectStack[15] = arg4;
        objectStack[16] = objArg5;
        stackTop = 0;
        readCursor = -1;
    }

    /**
     * Places the int argument at intStack[17], the layout opcode 19 reads, and fills object slots
     * up to 19.
     */
    public StackMachine(Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object objArg5, int intArg6, Object objArg7, Object objArg8) {
        objectStack[11] = arg0;
        objectStack[12] = arg1;
        objectStack[13] = arg2;
        objectStack[14] = arg3;
        objectStack[15] = arg4;
        objectStack[16] = objArg5;
        intStack[17] = intArg6;
        objectStack[18] = objArg7;
        objectStack[19] = objArg8;
        stackTop = 0;
        readCursor = -1;
    }
}
