/*
 * Runs a small interpreter whose caller first places two or three objects in object slots 9–11
 * through a constructor, then calls execute once per opcode, with inputs in inputObject and
 * frameSize and outputs in intResult and resultObject. Object slots 9–15 serve as fixed registers
 * that opcodes copy to and from the stack, while the stack itself grows upward from slot 0 in the
 * same array, so a push at depth 9 or more lands on a register slot. Opcodes 4 and 11 read through
 * a cursor that only opcode 3 sets, so opcode 3 must run first.
 */
package io.weldaria.softpos.trustsdk.common.remote;

/**
 * Small stack machine: each opcode passed to {@link #execute(int)} works on the shared
 * int and object stacks, which are indexed by the same stack pointer.
 */
public class getOverallOk {
    /**
     * Int entries share indices with object entries, so an opcode that pushes an int and then an
     * object, like 12, leaves them at adjacent indices rather than at the same one.
     */
    private final int[] intStack = new int[16];
    private final long[] longStack = new long[16];
    private final float[] floatStack = new float[16];
    private final double[] doubleStack = new double[16];
    /**
     * Indices 0–8 hold stack entries and 9–15 are registers, written only by the constructors and
     * by opcodes 2, 9, 13, 14, 15, 18, 28 and 44.
     */
    private final Object[] objectStack = new Object[16];

    /**
     * Index of the next free slot in both arrays; a push when it is 16 throws
     * ArrayIndexOutOfBoundsException.
     */
    private int stackPointer;
    /**
     * Cursor for opcodes 4 and 11; starts at -1, so reading before opcode 3 throws
     * ArrayIndexOutOfBoundsException.
     */
    private int readIndex;

    /**
     * Written by opcodes 4 and 29.
     */
    public Object resultObject;
    /**
     * Written by opcodes 7, 11, 17, 27 and 37; holds a 0/1 flag after 17, 27 and 37.
     */
    public int intResult;
    /**
     * Read by opcode 3 as the count of entries to drop and pushed by opcode 5.
     */
    public int frameSize;
    /**
     * Pushed by opcode 1 and re-seeded as the sole stack entry by opcode 46.
     */
    public Object inputObject;

    public long longSlotA;
    public long longSlotB;
    public float floatSlotA;
    public float floatSlotB;
    public double doubleSlotA;
    public double doubleSlotB;

    /** Runs one opcode; returns 0 when it was handled, otherwise the opcode itself. */
    public int execute(int case0) {
        Object temp0;
        int temp1;
        int temp2;
        switch (case0) {
            case 1: {
                objectStack[stackPointer++] = inputObject;
                return 0;
            }
            case 2: {
                // Each pop-to-register case clears the vacated slot so the stack keeps no stale
                // reference.
                temp1 = --stackPointer;
                temp0 = objectStack[temp1];
                objectStack[temp1] = null;
                objectStack[15] = temp0;
                return 0;
            }
            case 3: {
                // Drops frameSize entries without clearing them and points readIndex at the new
                // top, e.g. depth 5 with frameSize 2 leaves both at 3, so opcode 4 then reads slot
                // 3, then 4.
                stackPointer -= frameSize;
                readIndex = stackPointer;
                return 0;
            }
            case 4: {
                // Reads upward from the dropped region while leaving stackPointer unchanged, and
                // clears each object it takes.
                temp1 = readIndex++;
                temp0 = objectStack[temp1];
                objectStack[temp1] = null;
                resultObject = temp0;
                return 0;
            }
            case 5: {
                intStack[stackPointer++] = frameSize;
                return 0;
            }
            case 6: {
                objectStack[stackPointer++] = objectStack[9];
                return 0;
            }
            case 7: {
                intResult = intStack[--stackPointer];
                return 0;
            }
            case 8: {
                objectStack[stackPointer++] = objectStack[10];
                return 0;
            }
            case 9: {
                temp1 = --stackPointer;
                temp0 = objectStack[temp1];
                objectStack[temp1] = null;
                objectStack[10] = temp0;
                return 0;
            }
            case 10: {
                objectStack[stackPointer++] = null;
                return 0;
            }
            case 11: {
                // Unlike opcode 4, this read leaves the int in place.
                intResult = intStack[readIndex++];
                return 0;
            }
            case 12: {
                // Takes two slots: int 1 at index n and a null object at n+1.
                intStack[stackPointer++] = 1;
                objectStack[stackPointer++] = null;
                return 0;
            }
            case 13: {
                temp1 = --stackPointer;
                temp0 = objectStack[temp1];
                objectStack[temp1] = null;
                objectStack[11] = temp0;
                return 0;
            }
            case 14: {
                temp1 = --stackPointer;
                temp0 = objectStack[temp1];
                objectStack[temp1] = null;
                objectStack[12] = temp0;
                return 0;
            }
            case 15: {
                // Swaps in place: the top object moves to register 13 and register 12's value
                // takes its slot, so the depth ends where it began.
                int temp3 = stackPointer;
                temp1 = --stackPointer;
                temp0 = objectStack[temp1];
                objectStack[temp1] = null;
                objectStack[13] = temp0;
                stackPointer = temp3;
                objectStack[temp1] = objectStack[12];
                return 0;
            }
            case 16: {
                objectStack[stackPointer++] = objectStack[12];
                return 0;
            }
            case 17: {
                // Pops an int and normalises it, e.g. 7 or -3 gives 1 and 0 gives 0; opcode 37
                // gives the inverse.
                intResult = intStack[--stackPointer] == 0 ? 0 : 1;
                return 0;
            }
            case 18: {
                temp1 = --stackPointer;
                temp0 = objectStack[temp1];
                objectStack[temp1] = null;
                objectStack[14] = temp0;
                return 0;
            }
            case 19: {
                temp1 = stackPointer++;
                // Pushes register 10 and then a null entry, two slots in all.
                objectStack[temp1] = objectStack[10];
                stackPointer++;
                objectStack[temp1 + 1] = null;
                return 0;
            }
            case 20: {
                temp1 = stackPointer++;
                // Pushes registers 14, 11 and 13 in that order, three slots in all.
                objectStack[temp1] = objectStack[14];
                temp2 = stackPointer++;
                objectStack[temp2] = objectStack[11];
                stackPointer++;
                objectStack[temp2 + 1] = objectStack[13];
                return 0;
            }
            case 21: {
                intStack[stackPointer++] = 3;
                return 0;
            }
            case 22: {
                // Drops the top object and clears its slot.
                objectStack[--stackPointer] = null;
                return 0;
            }
            case 23: {
                objectStack[stackPointer++] = objectStack[11];
                return 0;
            }
            case 24: {
                intStack[stackPointer++] = 1;
                return 0;
            }
            case 25: {
                // Duplicates the top object reference; the object itself is shared.
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                ++stackPointer;
                return 0;
            }
            case 26: {
                objectStack[stackPointer++] = objectStack[15];
                return 0;
            }
            case 27: {
                temp1 = stackPointer - 2;
                stackPointer = temp1;
                temp0 = objectStack[temp1];
                objectStack[temp1] = null;
                Object other = objectStack[temp1 + 1];
                objectStack[temp1 + 1] = null;
                // Pops two objects and compares references with ==, so two distinct but equal
                // objects give 0.
                intResult = temp0 == other ? 1 : 0;
                return 0;
            }
            case 28: {
                // Net effect is to set register 12 to null with the depth unchanged.
                objectStack[stackPointer++] = null;
                stackPointer--;
                temp0 = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                objectStack[12] = temp0;
                return 0;
            }
            case 29: {
                temp1 = stackPointer - 1;
                temp0 = objectStack[temp1];
                // Takes the top object and clears its slot but does not lower stackPointer, so the
                // emptied slot still counts toward the depth.
                objectStack[temp1] = null;
                resultObject = temp0;
                return 0;
            }
            case 30: {
                // Pushes 2 and 2 and reduces them, leaving one new entry holding 2 % 2 = 0.
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 2;
                intStack[stackPointer - 2] %= intStack[stackPointer - 1];
                --stackPointer;
                return 0;
            }
            case 31: {
                // no-op
                return 0;
            }
            case 32: {
                intStack[stackPointer++] = 55;
                return 0;
            }
            case 33: {
                temp1 = stackPointer - 1;
                temp2 = --stackPointer;
                // Given [a, b], adds b into a, then restores the depth and copies the sum back, so
                // [3, 4] becomes [7, 7].
                intStack[temp1 - 1] += intStack[temp2];
                stackPointer = temp1 + 1;
                intStack[temp2] = intStack[temp1 - 1];
                return 0;
            }
            case 34: {
                intStack[stackPointer++] = 128;
                // Replaces the top int x with x % 128; Java's remainder keeps the sign of x, so
                // 300 gives 44 and -130 gives -2.
                intStack[stackPointer - 2] %= intStack[stackPointer - 1];
                --stackPointer;
                return 0;
            }
            case 35: {
                intStack[stackPointer++] = 2;
                return 0;
            }
            case 36: {
                temp1 = stackPointer - 1;
                stackPointer--;
                // Pops the divisor and leaves the remainder in its place, so [17, 5] becomes [2];
                // a zero divisor throws ArithmeticException.
                intStack[temp1 - 1] %= intStack[stackPointer];
                return 0;
            }
            case 37: {
                intResult = intStack[--stackPointer] != 0 ? 0 : 1;
                return 0;
            }
            case 38: {
                intStack[stackPointer++] = 47;
                return 0;
            }
            case 39: {
                intStack[stackPointer++] = 0;
                return 0;
            }
            case 40: {
                temp1 = stackPointer - 1;
                stackPointer--;
                // Pops the divisor and truncates toward zero, so [-7, 2] becomes [-3]; a zero
                // divisor throws ArithmeticException.
                intStack[temp1 - 1] /= intStack[stackPointer];
                return 0;
            }
            case 41: {
                intStack[stackPointer++] = 15;
                return 0;
            }
            case 42: {
                temp1 = stackPointer - 1;
                temp2 = --stackPointer;
                // Same as opcode 33 and then pushes 128, so [3, 4] becomes [7, 7, 128], ready for
                // a remainder step such as opcode 36.
                intStack[temp1 - 1] += intStack[temp2];
                stackPointer = temp1 + 1;
                intStack[temp2] = intStack[temp1 - 1];
                intStack[stackPointer++] = 128;
                return 0;
            }
            case 43: {
                intStack[stackPointer++] = 2;
                // Replaces the top int x with x % 2, which is -1 for negative odd x.
                intStack[stackPointer - 2] %= intStack[stackPointer - 1];
                --stackPointer;
                return 0;
            }
            case 44: {
                temp1 = stackPointer - 1;
                stackPointer--;
                // Moves the top object into register 15 and puts register 9 in its slot, leaving
                // the depth unchanged.
                temp0 = objectStack[temp1];
                objectStack[temp1] = null;
                objectStack[15] = temp0;
                stackPointer = temp1 + 1;
                objectStack[stackPointer - 1] = objectStack[9];
                return 0;
            }
            case 45: {
                intStack[stackPointer++] = 0;
                return 0;
            }
            case 46: {
                temp1 = stackPointer - 1;
                // Clears object slots from the top down to 0; registers survive only when the
                // depth was at most 9, and int entries are left in place.
                while (temp1 >= 0) {
                    objectStack[temp1] = null;
                    --temp1;
                }
                stackPointer = 1;
                objectStack[0] = inputObject;
                return 0;
            }
            case 47: {
                intStack[stackPointer++] = 31;
                return 0;
            }
            case 48: {
                temp1 = stackPointer - 1;
                temp2 = --stackPointer;
                // Pops b and adds it into a, so [3, 4] becomes [7].
                intStack[temp1 - 1] += intStack[temp2];
                return 0;
            }
            case 49: {
                temp1 = stackPointer++;
                // Duplicates the top int and pushes 128, so [x] becomes [x, x, 128].
                intStack[temp1] = intStack[temp1 - 1];
                intStack[stackPointer++] = 128;
                return 0;
            }
            case 50: {
                objectStack[stackPointer++] = null;
                temp1 = stackPointer - 1;
                temp0 = objectStack[temp1];
                objectStack[temp1] = null;
                intStack[temp1] = ((int[]) temp0).length;
                return 0;
            }
            case 51: {
                // Pushes registers 9, 10 and 11 in that order.
                objectStack[stackPointer++] = objectStack[9];
                objectStack[stackPointer++] = objectStack[10];
                objectStack[stackPointer++] = objectStack[11];
                return 0;
            }
            case 52: {
                intStack[stackPointer++] = 45;
                stackPointer--;
                // Adds 45 into the top int and copies the sum into the next slot, so [5] becomes
                // [50, 50].
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                ++stackPointer;
                return 0;
            }
            case 53: {
                intStack[stackPointer++] = 61;
                intStack[stackPointer++] = 0;
                --stackPointer;
                intStack[stackPointer - 1] /= intStack[stackPointer];
                return 0;
            }
            case 54: {
                intStack[stackPointer++] = 49;
                stackPointer--;
                // Adds 49 into the top int without growing the stack, so [5] becomes [54].
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            }
            case 55: {
                intStack[stackPointer++] = 53;
                return 0;
            }
            case 56: {
                intStack[stackPointer++] = 128;
                return 0;
            }
            case 57: {
                temp1 = stackPointer - 1;
                // Casts the top object to int[] and writes its length into the int slot at the
                // same index; after the pop that int lies just above the new top.
                temp0 = objectStack[temp1];
                objectStack[temp1] = null;
                intStack[temp1] = ((int[]) temp0).length;
                stackPointer = temp1;
                objectStack[temp1] = null;
                return 0;
            }
            default: {
                return case0;
            }
        }
    }

    /**
     * Fills registers 9–11 and leaves 12–15 null until an opcode stores into them.
     */
    public getOverallOk(Object object1, Object object2, Object object3) {
        objectStack[9] = object1;
        objectStack[10] = object2;
        objectStack[11] = object3;
        stackPointer = 0;
        readIndex = -1;
    }

    /**
     * Register 11 stays null here, so opcodes 20, 23 and 51 push null for it until opcode 13
     * stores a value.
     */
    public getOverallOk(Object object1, Object object2) {
        objectStack[9] = object1;
        objectStack[10] = object2;
        stackPointer = 0;
        readIndex = -1;
    }
}
