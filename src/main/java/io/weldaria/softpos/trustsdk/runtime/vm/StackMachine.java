/*
 * Runs a small stack interpreter: each call to execute applies one fixed operation, picked by an
 * opcode, to five parallel typed arrays that all use the same stack pointer. A push of one type
 * therefore claims that index in every array, and the other arrays keep whatever they held there.
 * Callers set the public input fields before a push opcode and read the output fields after an
 * opcode that takes a value off. Opcode 0x05 sets a frame pointer, from which later reads walk
 * upward instead of taking from the top.
 */
package io.weldaria.softpos.trustsdk.runtime.vm;

/**
 * Small interpreter whose typed stacks share one stack pointer.
 * Object slots 11 and 12 hold the constructor arguments, slot 13 is a scratch slot.
 */
public class StackMachine {
    /**
     * Read only by 0x05, as the count of slots to drop, and by 0x07, which pushes it as an int.
     */
    public int operand;
    /**
     * Pushed by 0x01; 0x50 places it at slot 0 when it resets the object stack.
     */
    public Object objectInput;
    /**
     * Written by 0x06, 0x0B, 0x4A and 0x4F.
     */
    public int intOutput;
    /**
     * Written by 0x08 and 0x0D, both of which also clear the object slot they read.
     */
    public Object objectOutput;
    /**
     * Pushed onto the long stack by 0x2E; 0x27 puts values into longOutput.
     */
    public long longInput;
    public long longOutput;
    /**
     * Pushed onto the double stack by 0x30.
     */
    public double doubleInput;
    public double doubleOutput;
    /**
     * Pushed by 0x1F; 0x1E writes floatOutput from the frame pointer.
     */
    public float floatInput;
    public float floatOutput;

    /**
     * Every array has 15 slots, so any access at index 15 or higher throws
     * ArrayIndexOutOfBoundsException. Object slots 11 to 13 lie in the same range as pushed
     * values, so a stack that grows past index 10 writes over them.
     */
    private final int[] intStack = new int[15];
    private final long[] longStack = new long[15];
    private final float[] floatStack = new float[15];
    private final double[] doubleStack = new double[15];
    private final Object[] objectStack = new Object[15];
    /**
     * Index of the next free slot; the top value sits at stackPointer - 1.
     */
    private int stackPointer;
    /**
     * Starts at -1, so 0x06, 0x08, 0x1E or 0x27 run before any 0x05 index slot -1 and throw.
     */
    private int framePointer;
    /**
     * Returns 0 for each recognised opcode. Several cases use slot stackPointer, one above the
     * top, as a temporary without moving the pointer.
     */
    public int execute(int instruction) {
        switch (instruction) {
            case 0x00:
                return 0;
            case 0x01:
                objectStack[stackPointer++] = objectInput;
                return 0;
            case 0x02:
                objectStack[stackPointer++] = null;
                objectStack[stackPointer++] = null;
                return 0;
            case 0x03:
                intStack[stackPointer++] = 127;
                return 0;
            case 0x04:
                intStack[stackPointer++] = 0;
                return 0;
            // Drops operand slots and makes the new top the frame base: with stackPointer 5 and
            // operand 3, both pointers become 2, so the following 0x06 calls read int slots 2, 3
            // and so on.
            case 0x05:
                stackPointer-=operand;
                framePointer =stackPointer;
                return 0;
            // Reads from the frame and moves the frame pointer up; stackPointer does not change.
            case 0x06:
                intOutput = intStack[framePointer++];
                return 0;
            case 0x07:
                intStack[stackPointer++]= operand;
                return 0;
            case 0x08:
                objectOutput = objectStack[framePointer];
                objectStack[framePointer++] = null;
                return 0;
            // Integer add: [4, 5] becomes [9].
            case 0x09:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                return 0;
            // Duplicates the top object; the self-assignment with pre-increment raises the pointer
            // by exactly one.
            case 0x0A:
                stackPointer = (++stackPointer);
                int aa = stackPointer -2;
                objectStack[stackPointer - 1] = objectStack[aa];
                return 0;
            // Pops an object and reports 1 if it is non-null, 0 if it is null.
            case 0x0B:
                intOutput =  objectStack[--stackPointer]==null?0:1;
                objectStack[stackPointer] = null;
                return 0;
            // Swaps the top two objects. The nulls written between the steps are overwritten right
            // after.
            case 0x0C:
                Object value = objectStack[stackPointer-1];
                objectStack[stackPointer-1] = null;

                Object value2 = objectStack[stackPointer-2];
                objectStack[stackPointer-2] = null;

                objectStack[stackPointer-1] =value2;
                objectStack[stackPointer-2]=value;
                return 0;
            // Moves the top object out but leaves stackPointer where it was, so the slot now holds
            // null.
            case 0x0D:
                objectOutput = objectStack[stackPointer-1];
                objectStack[stackPointer-1] = null;
                return 0;
            case 0x0E:
                objectStack[--stackPointer] =null;
                return 0;
            case 0x0F:
                intStack[stackPointer++]=1;
                return 0;
            // Turns [a, b] into [b, a, b]; the stack grows by one.
            case 0x10:
                stackPointer+=1;
                value = objectStack[stackPointer-2];
                objectStack[stackPointer-2]  = null;
                objectStack[stackPointer-1] = value;
                value2 = objectStack[stackPointer-3];
                objectStack[stackPointer-3] =null;
                objectStack[stackPointer-2] = value2;
                objectStack[stackPointer-3] = value;
                return 0;
            // Swaps the top two objects, then pushes int 0.
            case 0x11:
                value = objectStack[stackPointer-1];
                objectStack[stackPointer-1] = null;
                value2 = objectStack[stackPointer-2];
                objectStack[stackPointer-2] = null;
                objectStack[stackPointer-1] = value2;
                objectStack[stackPointer-2] = value;
                intStack[stackPointer++]=0;
                return 0;
            // With stackPointer 5 this copies the object at 3 up to 4 and the int at 4 down to 3,
            // then drops three slots. It then stores into the array at object slot 2, at the index
            // from the old int slot 4, the old object from slot 3.
            case 0x12:
                value = objectStack[stackPointer-2];
                objectStack[stackPointer-2] = null;
                objectStack[stackPointer-1] = value;
                intStack[stackPointer-2] = intStack[stackPointer-1];
                stackPointer -= 3;
                value2 = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                // A cast failure throws ClassCastException, and storing a value of the wrong
                // element type throws ArrayStoreException.
                Object[] arr = (Object[])value2;
                int arrIndex = intStack[stackPointer+1];
                value = objectStack[stackPointer+2];
                objectStack[stackPointer+2] = null;
                arr[arrIndex] = value;
                return 0;
            case 0x13:
                intStack[stackPointer++]=0x10;
                return 0;
            case 0x14:
                stackPointer--;
                intStack[stackPointer-1] = intStack[stackPointer-1] >> intStack[stackPointer];
                return 0;
            // Shifts the top right by 16 in place, using the free slot as the shift count.
            case 0x15:
                intStack[stackPointer] = 0x10;
                intStack[stackPointer-1] = intStack[stackPointer-1] >> intStack[stackPointer];
                return 0;
            case 0x16:
                intStack[stackPointer-1] =  (short)intStack[stackPointer-1];
                intStack[stackPointer++] = -13;
                return 0;
            case 0x17:
                intStack[stackPointer++] = 0x30;
                return 0;
            // The index on the left side is evaluated before the decrement, so [a, b] becomes
            // [a+b, 1] and the depth stays the same.
            case 0x18:
                intStack[stackPointer-2] = intStack[stackPointer-2] + intStack[--stackPointer];
                stackPointer++;
                intStack[stackPointer-1] =1;
                return 0;
            case 0x19:
                intStack[stackPointer-1] = (byte)intStack[stackPointer-1];
                return 0;
            // [a, b, c] becomes [a + (b >> c), 0].
            case 0x1A:
                stackPointer--;
                intStack[stackPointer-1] = intStack[stackPointer-1] >> intStack[stackPointer];
                stackPointer--;
                intStack[stackPointer-1] = intStack[stackPointer-1] + intStack[stackPointer];
                intStack[stackPointer++] = 0;
                return 0;

            case 0x1B:
                intStack[stackPointer-1] =  (short)intStack[stackPointer-1];
                intStack[stackPointer++] = -14;
                stackPointer++;
                intStack[stackPointer-1] = 0;
                return 0;
            // The target index is taken before the pop, so [7, 3] becomes [4].
            case 0x1C:
                intStack[stackPointer-2] = intStack[stackPointer-2] - intStack[--stackPointer];
                return 0;
            // Adds the top into the slot below without popping, then zeroes the float at the old
            // top and pushes float 0.0.
            case 0x1D:
                intStack[stackPointer-2] = intStack[stackPointer-2] + intStack[stackPointer-1];
                floatStack[stackPointer-1] =0.0f;
                floatStack[stackPointer++]= 0.0f;
                return 0;
            case 0x1E:
                floatOutput = floatStack[framePointer++];
                return 0;
            case 0x1F:
                floatStack[stackPointer++] = floatInput;
                return 0;
            case 0x20:
                floatStack[stackPointer++]= 0.0f;
                return 0;
            // Compares the top two floats into the lower int slot and pops one. NaN fails both
            // tests and gives -1.
            case 0x21:
                float aFloat = floatStack[stackPointer-2];
                float bFloat = floatStack[--stackPointer];
                intStack[stackPointer-1] =  (aFloat>bFloat)?1:((aFloat==bFloat)?0:-1);
                return 0;
            case 0x22:
                // Duplicates the top object and pushes int 0 above it.
                objectStack[stackPointer] = objectStack[stackPointer-1];
                stackPointer++;
                intStack[stackPointer++] =0;
                return 0;
            // Array store: the array is at object slot n-3, the index at int slot n-2 and the
            // value at object slot n-1, where n is the old stackPointer.
            case 0x23:
                stackPointer -= 3;
                value = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                Object[] cArr = (Object[])value;
                int aInt = intStack[stackPointer+1];
                value2 = objectStack[stackPointer+2];
                objectStack[stackPointer+2] = null;
                cArr[aInt] = value2;
                return 0;
            // Swaps the top two objects, then pushes null.
            case 0x24:
                value = objectStack[stackPointer-1];
                objectStack[stackPointer-1] = null;
                value2 =objectStack[stackPointer-2];
                objectStack[stackPointer-2] = null;
                objectStack[stackPointer-1] = value2;
                objectStack[stackPointer-2] = value;
                objectStack[stackPointer++] = null;
                return 0;
            // Copies the top object into scratch slot 13 by way of the free slot, then pushes
            // null, so the stack grows by one.
            case 0x25:
                objectStack[stackPointer] = objectStack[stackPointer-1];
                value = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                objectStack[13] =value;
                objectStack[stackPointer++] = null;
                return 0;
            // Like 0x1A but with no trailing 0: [a, b, c] becomes [a + (b >> c)].
            case 0x26:
                stackPointer--;
                intStack[stackPointer-1] = intStack[stackPointer-1] >> intStack[stackPointer];
                stackPointer--;
                intStack[stackPointer-1] = intStack[stackPointer-1] + intStack[stackPointer];
                return 0;
            case 0x27:
                longOutput = longStack[framePointer++];
                return 0;
            case 0x28:
                longStack[stackPointer++] = 0;
                return 0;
            case 0x29:
                intStack[stackPointer-1] =(short)( intStack[stackPointer-1]);
                return 0;
            case 0x2A:
                intStack[stackPointer++] = -13;
                return 0;
            case 0x2B:
                intStack[stackPointer++] = 24;
                return 0;
            // Adds, then narrows to a byte: 100 + 100 gives 200, which wraps to -56.
            case 0x2C:
                stackPointer--;
                intStack[stackPointer-1] = intStack[stackPointer-1] + intStack[stackPointer];
                intStack[stackPointer-1] = (byte)intStack[stackPointer-1];
                return 0;
            // [a, b, c] becomes [a - (b >> c), -1].
            case 0x2D:
                stackPointer--;
                intStack[stackPointer-1] = intStack[stackPointer-1] >> intStack[stackPointer];
                stackPointer--;
                intStack[stackPointer-1] = intStack[stackPointer-1] - intStack[stackPointer];
                intStack[stackPointer++] =-1;
                return 0;
            case 0x2E:
                longStack[stackPointer++] = longInput;
                return 0;
            // Compares the top long against 0 into the int slot at the same index, then adds that
            // sign to the int below: int 5 under long -3 gives 4.
            case 0x2F:
                longStack[stackPointer] = 0;
                long aLong = longStack[stackPointer-1];
                long  bLong = longStack[stackPointer];
                intStack[stackPointer-1] = (aLong<bLong)?-1:((aLong==bLong)?0:1);
                stackPointer--;
                intStack[stackPointer-1] = intStack[stackPointer-1] + intStack[stackPointer];
                return 0;
            case 0x30:
                doubleStack[stackPointer++] = doubleInput;
                return 0;
            case 0x31:
                doubleStack[stackPointer++] = 0;
                return 0;
            // Subtracts the comparison of the top two doubles from the int below them, leaving two
            // fewer slots; NaN counts as -1.
            case 0x32:
                double aDouble = doubleStack[stackPointer-2];
                double bDouble =doubleStack[--stackPointer];
                intStack[stackPointer-1]=(aDouble>bDouble)?1:((aDouble==bDouble)?0:-1);
                stackPointer--;
                intStack[stackPointer-1] = intStack[stackPointer-1] - intStack[stackPointer];
                return 0;
            // Keeps bits 16 to 23 as a signed byte: 0x12345678 gives 0x34.
            case 0x33:
                intStack[stackPointer] = 0x10;
                intStack[stackPointer-1] =intStack[stackPointer-1] >> intStack[stackPointer];
                intStack[stackPointer-1]   = (byte)intStack[stackPointer-1];
                return 0;
            // Rotates [a, b, c] into [c, a, b] and clears the free slot above the top.
            case 0x34:
                value = objectStack[stackPointer-1];
                objectStack[stackPointer-1] = null;
                value2 = objectStack[stackPointer-2];
                objectStack[stackPointer-2] = null;
                objectStack[stackPointer-1] = value2;
                Object value3 = objectStack[stackPointer-3];
                objectStack[stackPointer-3] = null;
                objectStack[stackPointer-2] = value3;
                objectStack[stackPointer-3] = value;
                objectStack[stackPointer] = null;
                return 0;
            // Pushes the object saved in scratch slot 13 by 0x25.
            case 0x35:
                objectStack[stackPointer++] = objectStack[13];
                return 0;
            case 0x36:
                intStack[stackPointer++] = 0x7F;
                intStack[stackPointer++] = 0;
                intStack[stackPointer++] = 0;
                return 0;
            // Swaps, then pops, so [a, b] becomes [b].
            case 0x37:
                value = objectStack[stackPointer-1];
                objectStack[stackPointer-1] = null;
                value2 = objectStack[stackPointer-2];
                objectStack[stackPointer-2] =null;
                objectStack[stackPointer-1]=value2;
                objectStack[stackPointer-2] = value;
                objectStack[--stackPointer] = null;
                return 0;
            case 0x38:
                intStack[stackPointer++] = 0;
                intStack[stackPointer++] = 0;
                return 0;
            // The target index is taken before the decrement, so [a, b] becomes [a+b, 0, 0].
            case 0x39:
                intStack[stackPointer-2] = intStack[--stackPointer] + intStack[stackPointer-1];
                intStack[stackPointer] = 0;
                stackPointer++;
                intStack[stackPointer++]=0;
                return 0;
            // Pushes int 0, then float 0.0 one slot higher.
            case 0x3A:
                intStack[stackPointer++] = 0;
                floatStack[stackPointer++] =  0.0f;
                return 0;
            // Compares the top float with 0.0 and subtracts the result from the int below, so int
            // 3 under float 2.5 gives 2.
            case 0x3B:
                floatStack[stackPointer] = 0.0f;
                float xFloat = floatStack[stackPointer-1];
                float yFloat = floatStack[stackPointer];
                intStack[stackPointer-1] = (xFloat>yFloat)?1:((xFloat==yFloat)?0:-1);
                intStack[stackPointer-2] = intStack[stackPointer-2] - intStack[--stackPointer];
                return 0;
            case 0x3C:
                stackPointer--;
                intStack[stackPointer-1] = intStack[stackPointer-1] >> intStack[stackPointer];
                intStack[stackPointer-1] =(short)intStack[stackPointer-1];
                return 0;
            case 0x3D:
                intStack[stackPointer++] = -13;
                intStack[stackPointer++] = 0;
                intStack[stackPointer++] = 0;
                return 0;
            case 0x3E:
                intStack[stackPointer++] = 48;
                intStack[stackPointer++] = 0;
                return 0;
            case 0x3F:
                objectStack[stackPointer++] = objectStack[12];
                return 0;
            case 0x40:
                objectStack[stackPointer++] = null;
                return 0;
            case 0x41:
                objectStack[stackPointer++]  = null;
                intStack[stackPointer++] = 0x7F;
                return 0;
            // Pushes 0.0 and compares, so the float on top becomes its sign as an int at the same
            // index.
            case 0x42:
                floatStack[stackPointer++] = 0.0f;
                aFloat = floatStack[stackPointer-2];
                bFloat = floatStack[--stackPointer];
                intStack[stackPointer-1] = (aFloat>bFloat)?1:((aFloat==bFloat)?0:-1);
                return 0;
            // Replaces the top object with the second constructor argument.
            case 0x43:
                objectStack[stackPointer-1] = null;
                objectStack[stackPointer-1] = objectStack[12];
                return 0;
            case 0x44:
                intStack[stackPointer++] = 0x23;
                intStack[stackPointer++] = 0;
                return 0;
            case 0x45:
                intStack[stackPointer++] = 2;
                return 0;
            // Java remainder takes the sign of the dividend (-7 % 2 is -1), and a zero divisor
            // throws ArithmeticException.
            case 0x46:
                stackPointer--;
                intStack[stackPointer-1] = intStack[stackPointer-1] % intStack[stackPointer];
                return 0;
            case 0x47:
                intStack[stackPointer] = 2;
                intStack[stackPointer-1] =intStack[stackPointer-1] % intStack[stackPointer];
                return 0;
            // Adds 0x4f to the top and duplicates it: 1 becomes [80, 80].
            case 0x48:
                intStack[stackPointer] = 0x4f;
                intStack[stackPointer-1] =intStack[stackPointer-1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer-1];
                stackPointer++;
                return 0;
            // Remainder by 128 in place: -130 gives -2.
            case 0x49:
                intStack[stackPointer] = 0x80;
                intStack[stackPointer-1] = intStack[stackPointer-1] % intStack[stackPointer];
                return 0;
            // Pops an int and reports 1 if it is non-zero; 0x4F reports the opposite.
            case 0x4A:
                intOutput = (intStack[--stackPointer] !=0)?1:0;
                return 0;
            case 0x4B:
                intStack[stackPointer++] = 9;
                return 0;
            // [a, b] becomes [a+b, a+b] without changing the depth.
            case 0x4C:
                intStack[stackPointer-2] = intStack[stackPointer-2] + intStack[stackPointer-1];
                intStack[stackPointer-1] =intStack[stackPointer-2];
                return 0;
            case 0x4D:
                intStack[stackPointer] = 1;
                intStack[stackPointer-1] =intStack[stackPointer-1] + intStack[stackPointer];
                return 0;
            // Pushes the top modulo 128 and keeps the original below it.
            case 0x4E:
                intStack[stackPointer] = intStack[stackPointer-1];
                intStack[stackPointer+1] = 0x80;
                intStack[stackPointer] =intStack[stackPointer] % intStack[stackPointer+1];
                stackPointer++;
                return 0;
            case 0x4F:
                intOutput = (intStack[--stackPointer] !=0)?0:1;
                return 0;
            // Clears object slots only below the old top and leaves the typed arrays and
            // framePointer as they were, so slots 11 to 13 survive when the stack was shallower.
            case 0x50:
                for (int i = stackPointer-1; i>=0; i--)
                    objectStack[i] = null;
                stackPointer=1;objectStack[0] = objectInput;
                return 0;
        }
        // 0x00 is handled above, so any non-zero return marks an opcode that no case recognised.
        return instruction;
    }

    /**
     * Pushes start at slot 0, and the arguments stay in place until pushed values reach slot 11.
     */
    public StackMachine(Object input1, Object input2) {
        objectStack[11] = input1;
        objectStack[12] = input2;
        stackPointer = 0;
        framePointer =-1;
    }
}
