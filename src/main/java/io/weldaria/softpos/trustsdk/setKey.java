/*
 * Runs integer opcodes one at a time against five-slot parallel arrays, where one shared top index
 * picks the slot and each opcode decides whether the int or the object array is touched. The
 * public fields input and stackDelta feed certain opcodes, while result and lastPopped receive
 * what others produce. Object slot 4 also acts as a register: the one-argument constructor fills
 * it, opcode 37 replaces it, and opcodes 27, 38 and 40 to 42 read it. Opcode 2 must run before
 * opcodes 3 and 12, since those read forward from an index that starts at -1.
 */
package io.weldaria.softpos.trustsdk;

/**
 * Small stack machine working on typed stacks. {@link #execute(int)} runs a single
 * opcode and returns 0, or the opcode itself when it is not known.
 */
public class setKey
{
    /**
     * Indexed by the same stackTop as objectStack, so an int push and an object push both advance
     * one shared depth.
     */
    private final int intStack[];

    /**
     * Stores obj in object slot 4, the register read by several opcodes, and leaves readIndex at
     * -1 until opcode 2 sets it.
     */
    public setKey(Object obj)
    {
        intStack = new int[5];
        longStack = new long[5];
        floatStack = new float[5];
        doubleStack = new double[5];
        objectStack = new Object[5];
        objectStack[4] = obj;
        stackTop = 0;
        readIndex = -1;
    }

    /**
     * Leaves object slot 4 null, so opcodes that push the register push null until opcode 37
     * stores a value.
     */
    public setKey()
    {
        intStack = new int[5];
        longStack = new long[5];
        floatStack = new float[5];
        doubleStack = new double[5];
        objectStack = new Object[5];
        stackTop = 0;
        readIndex = -1;
    }

    /**
     * Every array has five slots, so a push at depth 5 or a pop at depth 0 throws
     * ArrayIndexOutOfBoundsException. Opcode 0 falls to the default branch and returns 0, the same
     * value a handled opcode returns.
     */
    public int execute(int opcode)
    {
        // Every listed case overwrites this with 0, so the initial 1 is never returned.
        int status = 1;
        switch(opcode) {

            case 1:
                objectStack[stackTop++] = input;
                status = 0;
                break;

            case 2:
                status = 0;
                // Drops stackDelta slots and marks the new top as the start for forward reads; for
                // example, top 4 with stackDelta 3 gives top 1 and readIndex 1.
                stackTop -= stackDelta;
                readIndex = stackTop;
                break;

            case 3:
                status = 0;
                // Advances readIndex and clears the slot just read, so the array no longer holds
                // that reference.
                Object popped = objectStack[readIndex++];
                objectStack[readIndex - 1] = null;
                lastPopped = popped;
                break;

            case 4:
                intStack[stackTop++] = 2;
                status = 0;
                break;

            case 5:
                status = 0;
                intStack[stackTop++] = 2;
                // Pushes 2 and reduces the int below it mod 2, so 7 becomes 1; the top then drops
                // two slots and the object slot at the new top is cleared.
                int modDivisor = intStack[stackTop - 1];
                int modTop = stackTop - 1;
                intStack[modTop - 1] = intStack[modTop - 1] % modDivisor;
                stackTop -= 2;
                objectStack[stackTop] = null;
                break;

            case 6:
                // Clears the slot without moving stackTop, so the depth still counts it.
                lastPopped = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                status = 0;
                break;

            case 7:
                status = 0;
                break;

            case 8:
                status = 0;
                // Pushes the current stackDelta as an int.
                intStack[stackTop++] = stackDelta;

                break;

            case 9:
                status = 0;
                // Adds 65 to the top int in place by pushing, summing into the slot below and
                // popping, so 10 becomes 75 and depth is unchanged.
                intStack[stackTop++] = 65;
                int addend = intStack[stackTop - 1];
                int sumTop = stackTop - 1;
                intStack[sumTop - 1] = intStack[sumTop - 1] + addend;

                stackTop--;
                break;

            case 10:
                status = 0;
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;

            case 11:
                status = 0;
                intStack[stackTop++] = 128;
                break;

            case 12:
                status = 0;
                // Reads forward from readIndex without moving stackTop, and throws if opcode 2 has
                // not set readIndex.
                result = intStack[readIndex++];
                break;

            case 13:
                status = 0;
                // Pops the divisor and leaves the remainder, so 9 then 4 gives 1; a zero divisor
                // throws ArithmeticException.
                int remDivisor = intStack[--stackTop];
                int remTop = stackTop;
                intStack[remTop - 1] = intStack[remTop - 1] % remDivisor;
                break;

            case 14:
                status = 0;
                // Any nonzero int gives 1 and zero gives 0; opcode 30 gives the inverse.
                result = intStack[--stackTop] == 0 ? 0 : 1;
                break;

            case 15:
                status = 0;
                // Java remainder keeps the dividend's sign, so -3 gives -1 rather than 1.
                intStack[stackTop++] = 2;
                int[] values = intStack;
                int parityDivisor = intStack[stackTop - 1];
                int parityTop = stackTop - 1;
                values[parityTop - 1] = values[parityTop - 1] % parityDivisor;

                stackTop--;
                break;

            case 16:
                status = 0;
                objectStack[stackTop++] = null;
                break;

            case 17:
                status = 0;
                // The int slot at the same depth keeps its old value.
                objectStack[--stackTop] = null;
                break;

            case 18:
                status = 0;
                int[] stackValues = intStack;
                // Adds 77 to the top int and then duplicates it, so 3 becomes two slots holding 80
                // and depth grows by one.
                stackValues[stackTop++] = 77;
                int increment = intStack[stackTop - 1];
                int incrementTop = stackTop - 1;
                stackValues[incrementTop - 1] = stackValues[incrementTop - 1] + increment;
                stackTop--;

                stackValues[stackTop] = stackValues[stackTop - 1];
                stackTop++;
                break;

            case 19:
                status = 0;
                // Pushes two ints, raising depth by two.
                intStack[stackTop++] = 76;
                intStack[stackTop++] = 0;
                break;

            case 20:
                status = 0;

                int[] quotientValues = intStack;
                int quotientDivisor = intStack[stackTop - 1];
                int quotientTop = stackTop - 1;
                // Integer division truncates toward zero, so 7 over 2 gives 3.
                quotientValues[quotientTop - 1] = quotientValues[quotientTop - 1] / quotientDivisor;

                stackTop -= 2;
                objectStack[stackTop] = null;
                break;

            case 21:
                status = 0;
                result = intStack[--stackTop];
                break;

            case 22:
                intStack[stackTop++] = 56;
                status = 0;
                break;

            case 23:
                intStack[stackTop++] = 28;
                status = 0;
                break;

            case 24:
                intStack[stackTop++] = 0;
                status = 0;
                break;

            case 25:
                intStack[stackTop++] = 1;
                status = 0;
                break;

            case 26:
                status = 0;
                // Clears each occupied object slot from the top down, which at depth 5 also
                // empties the slot-4 register, then restarts at depth 1 with input in slot 0.
                for(int slot = stackTop - 1; slot >= 0; slot--)
                    objectStack[slot] = null;

                stackTop = 1;
                objectStack[0] = input;
                break;

            case 27:
                status = 0;
                objectStack[stackTop++] = objectStack[4];
                break;

            case 28:
                status = 0;

                int[] remainderValues = intStack;
                int remainderDivisor = intStack[stackTop - 1];
                int remainderTop = stackTop - 1;
                remainderValues[remainderTop - 1] = remainderValues[remainderTop - 1] % remainderDivisor;
                stackTop -= 2;
                objectStack[stackTop] = null;
                break;

            case 29:
                status = 0;
                // Same pattern as opcode 18 with 65, so 10 becomes two slots holding 75.
                intStack[stackTop++] = 65;
                int offset = intStack[stackTop - 1];
                int offsetTop = stackTop - 1;
                intStack[offsetTop - 1] = intStack[offsetTop - 1] + offset;
                stackTop--;
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;

            case 30:
                status = 0;
                result = intStack[--stackTop] != 0 ? 0 : 1;
                break;

            case 31:
                status = 0;
                intStack[stackTop++] = 50;
                break;

            case 32:
                status = 0;

                int[] zeroValues = intStack;
                intStack[stackTop++] = 0;
                int zeroDivisor = intStack[stackTop - 1];
                int zeroTop = stackTop - 1;
                zeroValues[zeroTop - 1] = zeroValues[zeroTop - 1] / zeroDivisor;

                stackTop--;
                break;

            case 33:
                status = 0;
                intStack[stackTop++] = 87;
                break;

            case 34:
                status = 0;
                intStack[stackTop++] = 90;
                break;

            case 35:
                status = 0;
                intStack[stackTop++] = 5;
                break;

            case 36:
                status = 0;
                // Duplicates the top object reference into the next slot.
                objectStack[stackTop] = objectStack[stackTop - 1];
                stackTop++;
                break;

            case 37:
                status = 0;
                Object[] objects = objectStack;
                // The popped slot is cleared before the register is written, so at depth 5 the
                // stored value survives in slot 4.
                Object storedValue = objects[--stackTop];
                objects[stackTop] = null;
                objects[4] = storedValue;
                break;

            case 38:
                status = 0;
                // Consumes three slots as array, index and element, with the Object[] at the base,
                // the int index next and the element above, then stores element at that index. A
                // base that is not an Object[] throws ClassCastException.
                stackTop -= 3;
                Object target = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object[] targetArray = (Object[])target;
                int targetIndex = intStack[stackTop + 1];
                Object element = objectStack[stackTop + 2];
                objectStack[stackTop + 2] = null;

                targetArray[targetIndex] = element;

                stackTop += 1;

                // Puts the register into the base slot, so depth 3 ends at 1 holding the slot-4
                // object.
                objectStack[stackTop - 1] = objectStack[4];
                break;

            case 39:
                status = 0;
                // Same store as opcode 38 but pushes nothing, so depth drops by three.
                stackTop -= 3;
                target = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object[] otherArray = (Object[])target;
                targetIndex = intStack[stackTop + 1];
                element = objectStack[stackTop + 2];
                objectStack[stackTop + 2] = null;

                otherArray[targetIndex] = element;

                break;

            case 40:
                status = 0;
                // Pushes the register and then index 2, matching the array and index layout that
                // opcodes 38 and 39 consume.
                objectStack[stackTop++] = objectStack[4];
                intStack[stackTop++] = 2;
                break;

            case 41:
                status = 0;
                objectStack[stackTop++] = objectStack[4];
                intStack[stackTop++] = 3;
                break;

            case 42:
                status = 0;

                objectStack[stackTop++] = objectStack[4];
                intStack[stackTop++] = 4;

                break;

            case 43:
                // Adds 87 to the top int in place, so 3 becomes 90.
                intStack[stackTop++] = 87;
                int bias = intStack[stackTop - 1];
                int biasTop = stackTop - 1;
                intStack[biasTop - 1] = intStack[biasTop - 1] + bias;
                stackTop--;
                status = 0;
                break;

            case 44:
                status = 0;
                // Reduces the top int mod 128 in place, so 200 becomes 72.
                intStack[stackTop++] = 128;
                int modulus = intStack[stackTop - 1];
                int modulusTop = stackTop - 1;
                intStack[modulusTop - 1] = intStack[modulusTop - 1] % modulus;

                stackTop--;
                break;

            case 45:
                intStack[stackTop++] = 119;
                status = 0;
                break;

            case 46:
                status = 0;
                // Pops the top int and adds it to the one below, so 3 and 4 give 7; sums past the
                // int range wrap around.
                int rightValue = intStack[stackTop - 1];
                int rightTop = stackTop - 1;
                intStack[rightTop - 1] = intStack[rightTop - 1] + rightValue;

                stackTop--;
                break;

            case 47:
                status = 0;

                // Writes the length into the int slot at the same depth, so depth is unchanged; a
                // null or non-int[] object throws.
                Object lengthSource = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((int[]) lengthSource).length;
                break;

            default:
                status = opcode;
                break;
        }

        return status;
    }

    private final long longStack[];
    private final float floatStack[];
    private final double doubleStack[];
    /**
     * Slot 4 is both the fifth stack slot and the register, so a push reaching depth 5 replaces
     * the register.
     */
    private final Object objectStack[];
    /**
     * Opcode 2 drops this many slots, and opcode 8 pushes it.
     */
    public int stackDelta;
    public long longSlot;
    public float floatSlot;
    /**
     * Pushed by opcode 1 and placed alone in slot 0 by opcode 26.
     */
    public Object input;
    public long longValue;
    public double firstDoubleSlot;
    public double secondDoubleSlot;
    public float secondFloatSlot;
    /**
     * Set by opcodes 3 and 6.
     */
    public Object lastPopped;
    /**
     * Set by opcodes 12, 14, 21 and 30.
     */
    public int result;
    /**
     * Next free slot for every typed array; 0 means empty.
     */
    private int stackTop;
    private int readIndex;
}
