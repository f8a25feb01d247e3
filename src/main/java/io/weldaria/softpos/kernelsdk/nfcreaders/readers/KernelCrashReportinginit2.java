/*
 * Interprets numbered steps against a small fixed-size operand machine: parallel int, long, float,
 * double and Object arrays of seven slots share one top index, and each call to execute applies
 * one step to them. The constructor presets slots 4, 5 and 6, and later steps read those slots
 * back as constants. Results leave through public fields: compareFlag holds tests and loaded ints,
 * and lastPopped holds removed objects. The constructor does not set frameSize or inputObject, so
 * the caller sets them before the steps that read them.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers;

public class KernelCrashReportinginit2 {
    // Stack
    private final int[] intStack = new int[7];
    private final long[] longStack = new long[7];
    private final float[] floatStack = new float[7];
    private final double[] doubleStack = new double[7];
    private final Object[] objectStack = new Object[7];
    /**
     * Shared by all five arrays, so a push on one array leaves the same index unused on the
     * others; going past seven entries or below zero throws ArrayIndexOutOfBoundsException.
     */
    private int stackTop;

    // Read position
    private int readIndex;

    // Runs one step; returns 0 when handled, otherwise the unknown step number.
    public int execute(int pc) {
        // Handled steps give 0 and unknown ones fall to default, which returns pc unchanged; steps
        // 16 and 17 break out and reach the final return instead.
        switch (pc) {

            case 1:
                intStack[stackTop++] = intStack[5];
                return 0;

            case 2:
                stackTop -= 2;
                // Sets compareFlag to 1 when the two popped ints are equal, else 0; the pops only
                // move stackTop, so the values stay in their slots.
                compareFlag = intStack[stackTop] != intStack[stackTop + 1] ? 0 : 1;
                return 0;

            case 3:
                intStack[stackTop++] = 1;
                return 0;

            case 4:
                objectStack[stackTop++] = objectStack[4];
                return 0;

            case 5:
                // Rewinds stackTop by frameSize and starts readIndex at that point, so steps 6 and
                // 19 then read the frame upward from its base; for example, stackTop 5 and
                // frameSize 3 give both 2. Before this runs readIndex is -1, and either read would
                // throw.
                readIndex = stackTop -= frameSize;
                return 0;

            case 6: {
                int index = readIndex++;
                Object value = objectStack[index];
                // Clearing the slot drops the array's reference, so the value lives on only in
                // lastPopped.
                objectStack[index] = null;
                lastPopped = value;
                return 0;
            }

            case 7:
                objectStack[stackTop++] = inputObject;
                return 0;

            case 8:
                objectStack[stackTop] = objectStack[stackTop - 1];
                stackTop++;
                return 0;

            case 9: {
                int index = --stackTop;
                Object value = objectStack[index];
                objectStack[index] = null;
                // The flag is 1 for a null object; step 13 is the reverse.
                compareFlag = value != null ? 0 : 1;
                return 0;
            }

            case 10:
                objectStack[--stackTop] = null;
                return 0;

            case 11:
                objectStack[stackTop++] = null;
                return 0;

            case 12:
                objectStack[stackTop - 1] = null;
                objectStack[stackTop - 1] = objectStack[4];
                return 0;

            case 13: {
                int index = --stackTop;
                Object value = objectStack[index];
                objectStack[index] = null;
                compareFlag = value == null ? 0 : 1;
                return 0;
            }

            case 14:
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                return 0;

            case 15:
                stackTop--;
                intStack[stackTop - 1] %= intStack[stackTop];
                stackTop--;
                objectStack[stackTop] = null;
                return 0;

            case 16:
                break;

            case 17:
                intStack[stackTop++] = frameSize;
                break;

            case 18:
                intStack[stackTop] = 105;
                // Adds 105 to the top int and pushes a copy of the sum, using the empty slot above
                // as scratch: a top of 3 becomes 108, 108.
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;

            case 19:
                compareFlag = intStack[readIndex++];
                return 0;

            case 20:
                intStack[stackTop] = 128;
                // Reduces the top int modulo 128 in place; Java keeps the dividend's sign, so 300
                // gives 44 and -5 stays -5.
                intStack[stackTop - 1] %= intStack[stackTop];
                return 0;

            case 21:
                // Pops and sets the flag to 1 only for zero; step 26 is the inverse.
                compareFlag = intStack[--stackTop] != 0 ? 0 : 1;
                return 0;

            case 22:
                intStack[stackTop] = 2;
                intStack[stackTop - 1] %= intStack[stackTop];
                return 0;

            case 23:
                intStack[stackTop] = 9;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;

            case 24:
                intStack[stackTop++] = 2;
                return 0;

            case 25:
                stackTop--;
                intStack[stackTop - 1] %= intStack[stackTop];
                return 0;

            case 26:
                compareFlag = intStack[--stackTop] == 0 ? 0 : 1;
                return 0;

            case 27:
                intStack[stackTop++] = 27;
                return 0;

            case 28:
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                return 0;

            case 29:
                // Pushes the top value modulo 128 while keeping the original below it: 200 becomes
                // 200, 72.
                intStack[stackTop] = intStack[stackTop - 1];
                intStack[stackTop + 1] = 128;
                intStack[stackTop] %= intStack[stackTop + 1];
                stackTop++;
                return 0;

            case 30:
                intStack[stackTop] = 55;
                intStack[stackTop - 1] += intStack[stackTop];
                return 0;

            case 31:
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;

            case 32:
                intStack[stackTop++] = 128;
                return 0;

            case 33: {
                // Unlike step 6, the slot is cleared but stackTop is not lowered, so the entry
                // still counts as occupied.
                Object value = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                lastPopped = value;
                return 0;
            }

            case 34:
                intStack[stackTop++] = 54;
                return 0;

            case 35:
                intStack[stackTop] = 0;
                intStack[stackTop - 1] /= intStack[stackTop];
                stackTop--;
                objectStack[stackTop] = null;
                return 0;

            case 36:
                intStack[stackTop] = 47;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;

            case 37:
                compareFlag = intStack[--stackTop];
                return 0;

            case 38:
                intStack[stackTop++] = 0;
                return 0;

            case 39:
                // Clears only the slots below stackTop, so preset slots 4 and 6 survive when the
                // stack is shallower; the machine then restarts with inputObject as its single
                // entry.
                for (int i = stackTop - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                stackTop = 1;
                objectStack[0] = inputObject;
                return 0;

            default:
                return pc;
        }
        return 0;
    }

    // Registers
    public int compareFlag;
    public Object inputObject;
    public int frameSize;
    public Object lastPopped;
    public float scratchFloat; // temp
    public float scratchFloatB; // temp
    public double scratchDoubleA; // temp
    public double scratchDoubleB; // temp
    public long scratchLongA; // temp
    public long scratchLongB; // temp

    public KernelCrashReportinginit2(Object outerRef, int initialValue, Object monitorObj) {
        // Slots 4, 5 and 6 hold the constructor arguments that steps 1, 4 and 12 read back; pushes
        // that reach those indices overwrite them.
        objectStack[4] = outerRef;
        intStack[5] = initialValue;
        objectStack[6] = monitorObj;
        stackTop = 0;
        // A value of -1 marks that step 5 has not yet opened a frame.
        readIndex = -1;
    }
}
