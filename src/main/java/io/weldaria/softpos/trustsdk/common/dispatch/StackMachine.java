/*
 * Interprets one opcode per execute call against five-slot int and object stacks addressed by one
 * shared top index, covering constants, arithmetic, object-array stores and int-array lengths.
 * Callers set input and stackBase, issue opcodes in sequence, and read flag and result. Opcode 2
 * rewinds the top by stackBase and fixes the read index that opcodes 3 and 13 advance. Object slot
 * 4 acts as a register: the constructor or opcode 36 fills it, and opcodes 25, 38 and 39 push it
 * back. Because slot 4 is also the highest stack slot, a fifth push lands on it.
 */
package io.weldaria.softpos.trustsdk.common.dispatch;

/**
 * Small stack-based interpreter. Each opcode passed to {@link #execute(int)}
 * performs one operation on the typed stacks.
 */
public class StackMachine {

    /**
     * Five slots per type, all sharing stackTop; index 4 is both the last stack position and the
     * register slot.
     */
    private final int[] intStack = new int[5];
    private final long[] longStack = new long[5];
    private final float[] floatStack = new float[5];
    private final double[] doubleStack = new double[5];
    private final Object[] objectStack = new Object[5];

    private int stackTop;
    // Read index used by opcodes 3 and 13 after opcode 2 has set it.
    private int programCounter;
    /**
     * Set by the caller; opcode 2 subtracts it from stackTop and opcode 8 pushes it.
     */
    public int stackBase;

    /**
     * Set by opcodes 13, 15, 21 and 28 for the caller to branch on.
     */
    public int flag;
    public long scratchLong;
    public double scratchDouble;
    public float scratchFloat;
    public long tempLong;
    public double tempDouble;
    public float tempFloat;
    public Object input;
    /**
     * Set by opcodes 3 and 7.
     */
    public Object result;


    public StackMachine(final Object param) {
        objectStack[4] = param;
        this.stackTop = 0;
        this.programCounter = -1;
    }

    /**
     * Leaves slot 4 null, so opcodes 25 and 38 push null until opcode 36 stores an object there.
     */
    public StackMachine() {
        this.stackTop = 0;
        this.programCounter = -1;
    }

    /**
     * Runs a single opcode. Returns 0 when the opcode was handled, otherwise the opcode itself.
     */
    public int execute(final int opcode) {
        switch(opcode) {
            case 1: {
                objectStack[stackTop++] = input;
                return 0;
            }

            case 2: {
                // Example: top 4 and stackBase 1 give top 3 and read index 3; opcode 3 then takes
                // object slot 3 and moves the index to 4.
                programCounter = (stackTop -= stackBase);
                return 0;
            }

            case 3: {
                final Object value = objectStack[programCounter];
                objectStack[programCounter++] = null;
                result = value;
                return 0;
            }

            case 4: {
                intStack[stackTop++] = 2;
                return 0;
            }

            case 5: {
                intStack[stackTop] = 2;
                // Reduces the top modulo 2, using the free slot above as the divisor, then pops
                // it; 5 gives 1 and -5 gives -1.
                intStack[stackTop - 1] %= intStack[stackTop];
                stackTop--;
                objectStack[stackTop] = null;
                return 0;
            }

            case 6: {
                return 0;
            }

            case 7: {
                final Object value = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                result = value;
                return 0;
            }

            case 8: {
                intStack[stackTop++] = this.stackBase;
                return 0;
            }

            case 9: {
                intStack[stackTop++] = 59;
                return 0;
            }

            case 10: {
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                return 0;
            }

            case 11: {
                // Duplicates the top and pushes 128, e.g. [300] becomes [300, 300, 128]. Following
                // with opcode 12 yields [300, 44], the same stack opcode 27 produces.
                intStack[stackTop] = intStack[stackTop - 1];
                intStack[stackTop + 1] = 128;
                stackTop += 2;
                return 0;
            }

            case 12: {
                stackTop--;
                intStack[stackTop - 1] %= intStack[stackTop];
                return 0;
            }

            case 13: {
                flag = intStack[programCounter++];
                return 0;
            }

            case 14: {
                // Unlike opcode 5, this reduces the top modulo 2 in place and does not pop it.
                intStack[stackTop] = 2;
                intStack[stackTop - 1] %= intStack[stackTop];
                return 0;
            }

            case 15: {
                flag = intStack[--stackTop] != 0 ? 0 : 1;
                return 0;
            }

            case 16: {
                intStack[stackTop++] = 83;
                return 0;
            }

            case 17: {
                intStack[stackTop - 2] += intStack[stackTop - 1];
                intStack[stackTop - 1] = intStack[stackTop - 2];
                return 0;
            }

            case 18: {
                intStack[stackTop++] = 128;
                return 0;
            }

            case 19: {
                objectStack[stackTop++] = null;
                return 0;
            }

            case 20: {
                objectStack[--stackTop] = null;
                return 0;
            }

            case 21: {
                flag = intStack[--stackTop];
                return 0;
            }

            case 22: {
                intStack[stackTop++] = 1;
                return 0;
            }

            case 23: {
                intStack[stackTop++] = 0;
                return 0;
            }

            case 24: {
                // Clears the object slots below the old top and restarts with only input in slot
                // 0; slots from the old top upward, possibly slot 4, keep their objects.
                for (int index = stackTop - 1; index >= 0; index--) {
                    objectStack[index] = null;
                }
                stackTop = 1;
                objectStack[0] = input;
                return 0;
            }

            case 25: {
                objectStack[stackTop++] = objectStack[4];
                return 0;
            }

            case 26: {
                intStack[stackTop++] = 51;
                return 0;
            }

            case 27: {
                intStack[stackTop] = intStack[stackTop - 1];
                intStack[stackTop + 1] = 128;
                // Pushes the top modulo 128 in one step; the 128 remains above the new top.
                intStack[stackTop] %= intStack[stackTop + 1];
                stackTop++;
                return 0;
            }

            case 28: {
                flag = intStack[--stackTop] == 0 ? 0 : 1;
                return 0;
            }

            case 29: {
                // Adds 65 to the top in place, so 10 becomes 75.
                intStack[stackTop] = 65;
                intStack[stackTop - 1] += intStack[stackTop];
                return 0;
            }

            case 30: {
                // Pushes 61 and then 0 as two int slots.
                intStack[stackTop] = 61;
                intStack[stackTop + 1] = 0;
                stackTop += 2;
                return 0;
            }

            case 31: {
                stackTop--;
                // Pops the divisor and truncates toward zero: 7 over 2 gives 3 and -7 over 2 gives
                // -3. Dividing by 0 throws ArithmeticException.
                intStack[stackTop - 1] /= intStack[stackTop];
                return 0;
            }

            case 32: {
                intStack[stackTop++] = 34;
                return 0;
            }

            case 33: {
                intStack[stackTop++] = 33;
                return 0;
            }

            case 34: {
                intStack[stackTop++] = 3;
                return 0;
            }

            case 35: {
                // Duplicates the top object reference, so both slots then refer to the same
                // object.
                objectStack[stackTop] = objectStack[stackTop - 1];
                stackTop++;
                return 0;
            }

            case 36: {
                // Moves the top object into slot 4 and zeroes the int at its position, without
                // lowering stackTop.
                final Object value = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                objectStack[4] = value;
                intStack[stackTop - 1] = 0;
                return 0;
            }

            case 37: {
                // Pops three slots: the object array at the base, the int index above it and the
                // value on top, then stores the value into array[index]. A target that is not an
                // Object[] throws ClassCastException. A bad index or an incompatible value throws
                // the usual array exceptions.
                stackTop -= 3;
                final Object target = objectStack[stackTop];
                objectStack[stackTop] = null;
                final Object[] array = (Object[]) target;
                final int index = intStack[stackTop + 1];
                final Object value = objectStack[stackTop + 2];
                objectStack[stackTop + 2] = null;
                array[index] = value;
                return 0;
            }

            case 38: {
                // Pushes the slot-4 object and index 1, so that once a value is pushed, opcode 37
                // or 39 writes it to element 1.
                objectStack[stackTop] = objectStack[4];
                intStack[stackTop + 1] = 1;
                stackTop += 2;
                return 0;
            }

            case 39: {
                stackTop -= 3;
                final Object target = objectStack[stackTop];
                objectStack[stackTop] = null;
                final Object[] array = (Object[]) target;
                final int index = intStack[stackTop + 1];
                final Object value = objectStack[stackTop + 2];
                objectStack[stackTop + 2] = null;
                array[index] = value;
                // After the store, pushes slot 4 again so that another index and value can follow
                // for a chained store.
                objectStack[stackTop++] = objectStack[4];
                return 0;
            }

            case 40: {
                intStack[stackTop] = 2;
                intStack[stackTop + 1] = 2;
                stackTop += 2;
                return 0;
            }

            case 41: {
                stackTop--;
                // Pops the divisor and reduces, then pops the remainder too, which stays in the
                // int slot just above the new top. For example, [a, 7, 2] ends as [a], with 1 left
                // at index 1.
                intStack[stackTop - 1] %= intStack[stackTop];
                stackTop--;
                objectStack[stackTop] = null;
                return 0;
            }

            case 42: {
                // Adds 21 to the top, then duplicates it: [5] becomes [26, 26].
                intStack[stackTop] = 21;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            }

            case 43: {
                intStack[stackTop++] = 39;
                return 0;
            }

            case 44: {
                // Does the same sum-and-copy as opcode 17, then pushes 128 so opcode 12 can reduce
                // the copy: [3, 4] becomes [7, 7, 128].
                intStack[stackTop - 2] += intStack[stackTop - 1];
                intStack[stackTop - 1] = intStack[stackTop - 2];
                intStack[stackTop++] = 128;
                return 0;
            }

            case 45: {
                final Object value = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                // Writes the length of the int[] on top into the same slot and pops it, leaving
                // the length just above the new top. A value that is not an int[] throws
                // ClassCastException, and null throws NullPointerException.
                intStack[stackTop - 1] = ((int[]) value).length;
                stackTop--;
                objectStack[stackTop] = null;
                return 0;
            }

            case 46: {
                intStack[stackTop++] = 42;
                return 0;
            }

            default: {
                return opcode;
            }
        }
    }
}
