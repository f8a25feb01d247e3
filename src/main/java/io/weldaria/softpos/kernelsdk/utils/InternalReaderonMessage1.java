/*
 * Interprets integer opcodes one at a time on five parallel typed stacks that share one depth
 * counter. Values move between these stacks, a handful of public fields and six local slots. A
 * caller sets public fields such as count, longValue and seed, calls executeOp repeatedly, then
 * reads result and condition. A nonzero return hands the opcode back unhandled. Opcode 3 must run
 * before opcodes 4 and 14, because it sets the scan cursor they advance.
 */
package io.weldaria.softpos.kernelsdk.utils;

/**
 * Small stack machine. Slots 8 to 13 of the object stack also serve as local value slots.
 */
public class InternalReaderonMessage1 {
    /**
     * Every stack array is indexed by the same stackTop, so a depth holds an int, long or object
     * depending on which opcode reads it. Depths 8 to 13 are also the local slots, so the operand
     * stack must stay below depth 8 to leave the locals intact.
     */
    private final int[] intStack = new int[14];
    private final long[] longStack = new long[14];
    private final float[] floatStack = new float[14];
    private final double[] doubleStack = new double[14];
    private final Object[] objectStack = new Object[14];
    /**
     * Number of occupied slots; the next push writes at this index.
     */
    private int stackTop;
    /**
     * Read cursor that opcode 3 sets to the base of the slots it pops. It starts at -1, so opcode
     * 4 or 14 before any opcode 3 throws ArrayIndexOutOfBoundsException.
     */
    private int scanIndex;
    /**
     * Pushed by opcode 1 and placed in slot 0 by opcode 62; the constructor's seed argument goes
     * to slot 8, not into this field.
     */
    public Object seed;
    public long longValue;
    public double doubleValue;
    public float floatValue;
    public float secondFloatValue;
    public Object result;
    /**
     * Number of slots opcode 3 drops; opcode 5 also pushes it as an int.
     */
    public int count;
    public long counter;
    /**
     * Set to 0 or 1 by opcodes 6 and 16, or to a raw int by opcodes 14 and 61.
     */
    public int condition;
    public double doubleResult;

    /**
     * Runs one instruction. Returns 0 when the opcode was handled, otherwise the opcode itself.
     */
    public int executeOp(final int opcode) {
        // Opcodes 1 to 62 are handled. An unhandled opcode 0 also returns 0, so the return value
        // cannot tell it apart from a handled one.
        switch (opcode) {
            case 1:
                objectStack[stackTop++] = this.seed;
                return 0;
            case 2:
                objectStack[stackTop++] = objectStack[9];
                return 0;
            case 3:
                // Drops count slots and points scanIndex at the lowest dropped one. For example,
                // stackTop 5 and count 2 give stackTop 3 and scanIndex 3, so opcode 4 reads slot 3
                // and then slot 4.
                scanIndex = stackTop -= count;
                return 0;
            case 4:
                result = objectStack[scanIndex++];
                // Clearing the read slot releases the reference, since the stack no longer owns
                // it.
                objectStack[scanIndex - 1] = null;
                return 0;
            case 5:
                intStack[stackTop++] = count;
                return 0;
            case 6:
                condition = intStack[--stackTop] == 0 ? 1 : 0;
                return 0;
            case 7: {
                // The net effect pops the top object and stores it in both local 10 and local 11.
                // The copy slot above the top is cleared again so no stray reference remains.
                objectStack[stackTop] = objectStack[stackTop - 1];
                Object copy = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[10] = copy;
                Object original = objectStack[--stackTop];
                objectStack[stackTop] = null;
                objectStack[11] = original;
                return 0;
            }
            case 8:
                intStack[stackTop++] = 34;
                return 0;
            case 9: {
                // Expects a byte array at depth top-2 and an int index on top. Both are popped and
                // the sign-extended byte is left in their place; for example, array {5, -3} with
                // index 1 leaves -3.
                Object bytes = objectStack[stackTop - 2];
                objectStack[stackTop - 2] = null;
                intStack[stackTop - 2] = ((byte[]) bytes)[intStack[--stackTop]];
                return 0;
            }
            case 10:
                intStack[stackTop - 1] = -intStack[stackTop - 1];
                return 0;
            case 11:
                // Narrows the top int to a byte in place, for example 200 becomes -56.
                intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
                return 0;
            case 12: {
                // The constant index 19 is written into the scratch slot above the top without
                // pushing. The array on top is then replaced by its element at that index; case 28
                // works the same way with index 13.
                intStack[stackTop] = 19;
                Object bytes = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((byte[]) bytes)[intStack[stackTop]];
                return 0;
            }
            case 13:
                intStack[stackTop++] = 3;
                return 0;
            case 14:
                condition = intStack[scanIndex++];
                return 0;
            case 15:
                // Duplicates the top object reference; both slots then refer to the same object.
                objectStack[stackTop] = objectStack[stackTop - 1];
                stackTop++;
                return 0;
            case 16:
                condition = objectStack[--stackTop] == null ? 0 : 1;
                objectStack[stackTop] = null;
                return 0;
            case 17: {
                Object top = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = objectStack[stackTop - 2];
                objectStack[stackTop - 2] = top;
                return 0;
            }
            case 18:
                // Moves the top object into result and clears the slot but keeps stackTop, so the
                // slot still counts as occupied.
                result = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                return 0;
            case 19:
                objectStack[--stackTop] = null;
                return 0;
            case 20:
                intStack[stackTop++] = 1;
                return 0;
            case 21: {
                // Turns [b, a], with a on top, into [a, a, b], one slot deeper.
                Object top = objectStack[stackTop - 1];
                objectStack[stackTop] = objectStack[stackTop - 2];
                objectStack[stackTop - 1] = top;
                objectStack[stackTop - 2] = top;
                stackTop++;
                return 0;
            }
            case 22:
                intStack[stackTop++] = 0;
                return 0;
            case 23: {
                // Expects the array, then the value object, then the int index on top. The index
                // is copied down one slot so that after popping three it sits where the store
                // reads it; for example, [arr, v, 2] stores v in arr[2]. Case 30 takes the order
                // array, index, value instead.
                Object value = objectStack[stackTop - 2];
                objectStack[stackTop - 2] = null;
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 2] = intStack[stackTop - 1];
                stackTop -= 3;
                Object[] array = (Object[]) objectStack[stackTop];
                objectStack[stackTop] = null;
                array[intStack[stackTop + 1]] = value;
                return 0;
            }
            case 24:
                intStack[stackTop++] = 31;
                intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
                return 0;
            case 25:
                intStack[stackTop++] = 12;
                return 0;
            case 26:
                intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
                // The left-hand index is evaluated before stackTop++, so this line copies the top
                // int into the next slot, duplicating it.
                intStack[stackTop] = intStack[stackTop++ - 1];
                intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
                return 0;
            case 27: {
                Object bytes = objectStack[stackTop - 2];
                objectStack[stackTop - 2] = null;
                intStack[stackTop - 2] = ((byte[]) bytes)[intStack[--stackTop]];
                intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
                return 0;
            }
            case 28: {
                intStack[stackTop] = 13;
                Object bytes = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((byte[]) bytes)[intStack[stackTop]];
                return 0;
            }
            case 29:
                intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 30: {
                stackTop -= 3;
                Object[] array = (Object[]) objectStack[stackTop];
                objectStack[stackTop] = null;
                int index = intStack[stackTop + 1];
                Object value = objectStack[stackTop + 2];
                objectStack[stackTop + 2] = null;
                array[index] = value;
                return 0;
            }
            case 31: {
                // Rotates the top three objects: [c, b, a], with a on top, becomes [a, c, b].
                Object top = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = objectStack[stackTop - 2];
                objectStack[stackTop - 2] = objectStack[stackTop - 3];
                objectStack[stackTop - 3] = top;
                objectStack[stackTop] = null;
                return 0;
            }
            case 32:
                // Inserts local 8 under the top object: [x] becomes [local 8, x].
                objectStack[stackTop] = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = objectStack[8];
                stackTop++;
                return 0;
            case 33:
                // Subtracts the top from the int below it, then overwrites the top with 15 without
                // popping. For example, [20, 5] becomes [15, 15].
                intStack[stackTop - 2] -= intStack[stackTop - 1];
                intStack[stackTop - 1] = 15;
                return 0;
            case 34:
                longStack[stackTop++] = this.longValue;
                return 0;
            case 35:
                // Expects an int at depth top-2 and a long on top. The long's sign (-1, 0 or 1) is
                // subtracted from the int and the long slot is popped; for example, int 10 and
                // long -7 give 11.
                longStack[stackTop] = 0;
                intStack[stackTop - 1] = Long.compare(longStack[stackTop - 1], longStack[stackTop]);
                intStack[stackTop - 2] -= intStack[stackTop - 1];
                stackTop--;
                return 0;
            case 36:
                // Narrows the top int to a short in place, for example 40000 becomes -25536.
                intStack[stackTop - 1] = (short) intStack[stackTop - 1];
                return 0;
            case 37: {
                Object value = objectStack[--stackTop];
                objectStack[stackTop] = null;
                objectStack[9] = value;
                return 0;
            }
            case 38:
                objectStack[stackTop++] = null;
                return 0;
            case 39: {
                Object value = objectStack[--stackTop];
                objectStack[stackTop] = null;
                objectStack[12] = value;
                return 0;
            }
            case 40: {
                Object value = objectStack[--stackTop];
                objectStack[stackTop] = null;
                objectStack[13] = value;
                return 0;
            }
            case 41:
                objectStack[stackTop++] = objectStack[11];
                return 0;
            case 42:
                objectStack[stackTop++] = objectStack[13];
                return 0;
            case 43: {
                // Pops two objects: the top goes to local 13 and the one under it to local 12.
                Object first = objectStack[--stackTop];
                objectStack[stackTop] = null;
                objectStack[13] = first;
                Object second = objectStack[--stackTop];
                objectStack[stackTop] = null;
                objectStack[12] = second;
                return 0;
            }
            case 44: {
                // Depth is unchanged, because the top object moves to local 13 and local 9 takes
                // its place.
                Object value = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                objectStack[13] = value;
                // cleared first so that reading slot 9 sees the cleared value when it is the top slot
                objectStack[stackTop - 1] = objectStack[9];
                return 0;
            }
            case 45:
                objectStack[stackTop++] = objectStack[12];
                return 0;
            case 46:
                objectStack[stackTop++] = objectStack[10];
                return 0;
            case 47:
                // Pushes 2 twice and reduces them to 2 % 2, so the net effect is one pushed 0.
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                intStack[stackTop - 2] %= intStack[--stackTop];
                return 0;
            case 48:
                intStack[stackTop++] = 2;
                return 0;
            case 49:
                intStack[stackTop] = 2;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                objectStack[--stackTop] = null;
                return 0;
            case 50:
                // The constant goes into the scratch slot above the top, so the top grows by 11 in
                // place without changing the depth. Cases 54 and 59 work the same way with % 2 and
                // * 4.
                intStack[stackTop] = 11;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            case 51:
                intStack[stackTop] = intStack[stackTop++ - 1];
                return 0;
            case 52:
                intStack[stackTop++] = 0x80;
                return 0;
            case 53:
                // Pops the divisor. A zero divisor throws ArithmeticException, and the remainder
                // takes the dividend's sign, so -7 % 2 gives -1.
                intStack[stackTop - 2] %= intStack[--stackTop];
                return 0;
            case 54:
                intStack[stackTop] = 2;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 55:
                intStack[stackTop++] = 105;
                return 0;
            case 56:
                // Adds and pops. Overflow wraps, so Integer.MAX_VALUE + 1 gives Integer.MIN_VALUE.
                intStack[stackTop - 2] += intStack[--stackTop];
                return 0;
            case 57:
                // Duplicates the top int and then pushes 0x80, leaving the stack two slots deeper.
                intStack[stackTop] = intStack[stackTop++ - 1];
                intStack[stackTop++] = 0x80;
                return 0;
            case 58:
                intStack[stackTop++] = 5;
                return 0;
            case 59:
                intStack[stackTop] = 4;
                intStack[stackTop - 1] = intStack[stackTop - 1] * intStack[stackTop];
                return 0;
            case 60:
                intStack[stackTop++] = 47;
                return 0;
            case 61:
                condition = intStack[--stackTop];
                return 0;
            case 62:
                // Clears every object slot below the old top, including any of local slots 8 to 13
                // that the depth had reached. The stack then restarts with seed as its only entry.
                for (int index = stackTop - 1; index >= 0; index--) {
                    objectStack[index] = null;
                }
                objectStack[0] = seed;
                stackTop = 1;
                return 0;
        }
        return opcode;
    }

    /**
     * Stores seed and param0 in local slots 8 and 9, which opcodes 32 and 2 read back. The stack
     * starts empty, and the scan cursor stays invalid until opcode 3 runs.
     */
    public InternalReaderonMessage1(final Object seed,
                                    final Object param0) {
        this.objectStack[8] = seed;
        this.objectStack[9] = param0;
        stackTop = 0;
        scanIndex = -1;
    }
}
