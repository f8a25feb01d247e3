/*
 * Runs one instruction per call against five typed stacks that share a single stack pointer, so
 * index i in each array is the same stack position. Callers exchange data through public fields:
 * some opcodes read pendingValue and frameSize, while result and returnValue receive ints and
 * objects taken off the stacks. The constructor stores its three arguments in object slots 14 to
 * 16, and opcodes 2, 5, 6, 7 and 27 copy them onto the stack. Opcode 3 has to run before opcodes 4
 * and 8, since it sets the read pointer they advance from.
 */
package io.weldaria.softpos.trustsdk.c.c;

/**
 * Small stack machine; each call to {@link #execute(int)} runs one instruction
 * selected by its opcode.
 */
public class getWrapperKeyAlias {
    /**
     * stackPointer indexes all five arrays together. The 17 slots give positions 0 to 16, and 14
     * to 16 hold the constructor arguments, so a push at index 14 or above overwrites them and a
     * push at 17 throws ArrayIndexOutOfBoundsException.
     */
    private final int[]    intStack    = new int[17];
    private final long[]   longStack   = new long[17];
    private final float[]  floatStack  = new float[17];
    private final double[] doubleStack = new double[17];
    private final Object[] objectStack = new Object[17];

    /**
     * stackPointer is the next free slot; readPointer starts at -1, so running opcode 4 or 8
     * before opcode 3 indexes -1 and throws ArrayIndexOutOfBoundsException.
     */
    private int stackPointer;
    private int readPointer;

    /**
     * returnValue and result receive values taken off the stacks, frameSize sets how many slots
     * opcode 3 drops and what opcode 14 pushes, and pendingValue is pushed by opcodes 1 and 26.
     */
    public Object  returnValue;
    public int     result;
    public int     frameSize;
    public Object  pendingValue;
    public float   scratchFloat;
    public float   scratchFloat2;
    public double  scratchDouble1;
    public double  scratchDouble2;
    public long    scratchLong1;
    public long    scratchLong2;

    /**
     * Each known case sets programCounter to 0 and breaks out of the switch; the loop then runs
     * again, 0 matches no case and the default returns it, so one call performs one instruction.
     */
    public int execute(int programCounter) {
        // Known opcodes run once and end with 0; unknown ones are returned unchanged.
        while (true) {
            switch (programCounter) {
                case 1:
                    objectStack[stackPointer++] = pendingValue;
                    programCounter = 0;
                    break;
                case 2: {
                    objectStack[stackPointer++] = objectStack[15];
                    programCounter = 0;
                    break;
                }
                case 3:
                    // Drops frameSize slots and aims the read pointer at the lowest dropped slot,
                    // so opcodes 4 and 8 read that frame bottom-up; for example, stackPointer 5
                    // with frameSize 3 leaves both pointers at 2.
                    readPointer = stackPointer -= frameSize;
                    programCounter = 0;
                    break;
                case 4: {
                    // Takes the next frame object and then clears its slot, so the array no longer
                    // references it.
                    returnValue = objectStack[readPointer++];
                    objectStack[readPointer - 1] = null;
                    programCounter = 0;
                    break;
                }
                case 5: {
                    objectStack[stackPointer++] = objectStack[16];
                    programCounter = 0;
                    break;
                }
                case 6: {
                    // Replaces the top object with the first constructor argument, leaving the
                    // height unchanged.
                    objectStack[--stackPointer] = null;
                    stackPointer += 1;
                    objectStack[stackPointer - 1] = objectStack[14];
                    programCounter = 0;
                    break;
                }
                case 7: {
                    objectStack[stackPointer++] = objectStack[14];
                    programCounter = 0;
                    break;
                }
                case 8:
                    // Reads the next frame int without clearing or popping anything.
                    result = intStack[readPointer++];
                    programCounter = 0;
                    break;
                case 9: {
                    intStack[stackPointer++] = 0;
                    programCounter = 0;
                    break;
                }
                case 10: {
                    objectStack[stackPointer] = objectStack[stackPointer - 1];
                    stackPointer++;
                    programCounter = 0;
                    break;
                }
                case 11: {
                    // Pushes two 2s by writing the free slot, advancing by two and filling the
                    // slot just below.
                    intStack[stackPointer] = 2;
                    stackPointer += 2;
                    intStack[stackPointer - 1] = 2;
                    programCounter = 0;
                    break;
                }
                case 12: {
                    // The lower int modulo the top int is stored in the lower slot, which is then
                    // dropped as well and its object cleared; with height 5, lower 7 and top 3,
                    // index 3 holds 1 but the height becomes 3.
                    stackPointer -= 1;
                    intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                    objectStack[--stackPointer] = null;
                    programCounter = 0;
                    break;
                }
                case 13:
                    programCounter = 0;
                    break;
                case 14:
                    intStack[stackPointer++] = frameSize;
                    programCounter = 0;
                    break;
                case 15: {
                    intStack[stackPointer++] = 25;
                    programCounter = 0;
                    break;
                }
                case 16: {
                    stackPointer -= 1;
                    // Pops the top int and adds it into the one below.
                    intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                    programCounter = 0;
                    break;
                }
                case 17: {
                    // Pushes the top int modulo 128 above the original, a net rise of one; 300
                    // stays and 44 goes above it, while negative values give a negative remainder
                    // under Java's %.
                    intStack[stackPointer] = intStack[stackPointer - 1];
                    stackPointer += 1;
                    stackPointer += 1;
                    intStack[stackPointer - 1] = 128;
                    stackPointer -= 1;
                    intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                    programCounter = 0;
                    break;
                }
                case 18: {
                    intStack[stackPointer] = 2;
                    intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                    programCounter = 0;
                    break;
                }
                case 19: {
                    // Pops the top int and sets result to 1 if it was zero, else 0.
                    result = intStack[--stackPointer] == 0 ? 1 : 0;
                    programCounter = 0;
                    break;
                }
                case 20: {
                    // Hands the top object to returnValue and clears its slot without lowering
                    // stackPointer.
                    returnValue = objectStack[stackPointer - 1];
                    objectStack[stackPointer - 1] = null;
                    programCounter = 0;
                    break;
                }
                case 21: {
                    intStack[stackPointer++] = 9;
                    programCounter = 0;
                    break;
                }
                case 22: {
                    intStack[stackPointer++] = 0;
                    programCounter = 0;
                    break;
                }
                case 23: {
                    stackPointer -= 1;
                    // Same shape as opcode 12 but with integer division, which truncates toward
                    // zero and throws ArithmeticException when the top int is 0.
                    intStack[stackPointer - 1] = intStack[stackPointer - 1] / intStack[stackPointer];
                    objectStack[--stackPointer] = null;
                    programCounter = 0;
                    break;
                }
                case 24:
                    // Pops the top int into result.
                    result = intStack[--stackPointer];
                    programCounter = 0;
                    break;
                case 25: {
                    intStack[stackPointer++] = 1;
                    programCounter = 0;
                    break;
                }
                case 26:
                    // Clears every object slot below stackPointer, then restarts the stack with
                    // pendingValue as its only entry; slots 14 to 16 survive only when the height
                    // was 14 or less.
                    for (int i = stackPointer - 1; i >= 0; objectStack[i--] = null) ;
                    stackPointer = 1;
                    objectStack[0] = pendingValue;
                    programCounter = 0;
                    break;
                case 27: {
                    // Pushes argument slot 14 and then slot 15, leaving slot 15's object on top.
                    objectStack[stackPointer] = objectStack[14];
                    stackPointer += 2;
                    objectStack[stackPointer - 1] = objectStack[15];
                    programCounter = 0;
                    break;
                }
                case 28: {
                    // Leaves 2 % 2, which is 0, on top for a net rise of one; the second 2 stays
                    // in the slot just above the top.
                    intStack[stackPointer] = 2;
                    stackPointer += 2;
                    intStack[stackPointer - 1] = 2;
                    stackPointer -= 1;
                    intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                    programCounter = 0;
                    break;
                }
                case 29: {
                    // Pops one slot, clearing its object.
                    objectStack[--stackPointer] = null;
                    programCounter = 0;
                    break;
                }
                case 30: {
                    intStack[stackPointer++] = 123;
                    programCounter = 0;
                    break;
                }
                case 31: {
                    // Duplicates the top int and puts 128 above it, both counted; opcode 32 then
                    // reduces them to the remainder, giving the same result as opcode 17.
                    intStack[stackPointer] = intStack[stackPointer - 1];
                    stackPointer += 2;
                    intStack[stackPointer - 1] = 128;
                    programCounter = 0;
                    break;
                }
                case 32: {
                    stackPointer -= 1;
                    intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                    programCounter = 0;
                    break;
                }
                case 33: {
                    intStack[stackPointer++] = 53;
                    programCounter = 0;
                    break;
                }
                case 34:
                    // Duplicates the top int.
                    intStack[stackPointer] = intStack[stackPointer - 1];
                    stackPointer += 1;
                    programCounter = 0;
                    break;
                case 35: {
                    intStack[stackPointer] = 128;
                    intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                    programCounter = 0;
                    break;
                }
                case 36: {
                    intStack[stackPointer] = 47;
                    stackPointer += 2;
                    intStack[stackPointer - 1] = 0;
                    stackPointer -= 1;
                    intStack[stackPointer - 1] = intStack[stackPointer - 1] / intStack[stackPointer];
                    programCounter = 0;
                    break;
                }
                case 37: {
                    intStack[stackPointer++] = 34;
                    programCounter = 0;
                    break;
                }
                case 38: {
                    intStack[stackPointer++] = 58;
                    programCounter = 0;
                    break;
                }
                default:
                    return programCounter;
            }
        }
    }

    public getWrapperKeyAlias(Object arg0, Object arg1, Object arg2) {
        super();
        // The arguments occupy the top three object slots, which ordinary pushes reach only once
        // the stack already holds 14 entries.
        objectStack[14] = arg0;
        objectStack[15] = arg1;
        objectStack[16] = arg2;
        stackPointer = 0;
        readPointer = -1;
    }

}
