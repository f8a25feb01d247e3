/*
 * Executes one stack-machine instruction per call to execute, chosen by an integer code. It works
 * on five typed arrays of 18 slots that share a single stack pointer, so an int, long, float,
 * double or object value sits at the same index in its own array. Slots from 10 upward act as
 * locals, seeded by the constructors, while the operand stack grows upward from slot 0. Callers
 * feed inputs through the public argument and operand fields and read outputs from condition and
 * resultObject after each step. Array-store instructions expect the array, an int index and the
 * value in three consecutive slots.
 */
package io.weldaria.softpos.trustsdk.common.vm;

/**
 * Stack machine that runs one instruction per call. Slots 10 and up of the
 * stacks hold local variables.
 */
public class StackInterpreter {

    /**
     * Input object that instruction 1 pushes and instruction 59 places in slot 0 after clearing
     * the stack.
     */
    public Object argument;

    /**
     * Count used by instruction 3 to lower the stack, and the value instruction 8 pushes as an
     * int.
     */
    public int operand;

    /**
     * Output flag written by the test instructions. Most store 1 or 0, but instructions 11 and 54
     * copy a raw int, so callers should not assume only 0 or 1.
     */
    public int condition;

    public float floatValue;

    public double doubleValue;

    public long longValue;

    /**
     * Object handed out by instructions 4 and 97. It keeps its last value until one of them runs
     * again.
     */
    public Object resultObject;

    public float floatResult;

    public long longResult;

    public double doubleResult;

    /**
     * The five typed arrays are indexed by the same stackPointer, so a push to one array also
     * advances the position for the others. Depth beyond 18 raises ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[18];

    private final long[] longStack = new long[18];

    private final float[] floatStack = new float[18];

    private final double[] doubleStack = new double[18];

    private final Object[] objectStack = new Object[18];

    /**
     * Index of the next free slot. Every typed array shares it, and it starts at 0.
     */
    private int stackPointer;

    /**
     * Starts at -1 from every constructor. Instructions 4 and 11 index with it directly, so
     * instruction 3 must run first or they read index -1 and throw.
     */
    private int framePointer;

    /**
     * Runs the given instruction. Returns 0 when it is known, otherwise the
     * instruction itself.
     */
    public int execute(int pc) {
        // Cases 7 and 8 break instead of returning, but reach the same return 0 after the switch.
        switch (pc) {
            case 1:
            objectStack[stackPointer++] = argument;
            return 0;
            case 2:
            objectStack[stackPointer++] = objectStack[11];
            return 0;
            case 3:
            // Drops operand entries and makes the frame start at the new top. Example:
            // stackPointer 5 and operand 2 set both pointers to 3.
            stackPointer = framePointer = stackPointer - operand;
            return 0;
            case 4:
            {
                // Reads upward from the frame base rather than from the top. The slot is cleared
                // so the array stops holding the reference.
                Object object = objectStack[framePointer];
                objectStack[framePointer++] = null;
                resultObject = object;
            }
            return 0;
            case 5:
            intStack[stackPointer++] = 2;
            return 0;
            // Pushes 2, takes top mod 2, then pops that result, so the value is discarded.
            // Example: 7 becomes 1 and is dropped, leaving the stack one shorter.
            case 6:
            intStack[stackPointer++] = 2;
            stackPointer--;
            intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
            objectStack[--stackPointer] = null;
            return 0;
            case 7:
            break;
            case 8:
            intStack[stackPointer++] = operand;
            break;
            case 9:
            // Adds 7 to the top and duplicates it. Example: top 3 leaves 10, 10.
            intStack[stackPointer++] = 7;
            stackPointer--;
            intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
            intStack[stackPointer] = intStack[stackPointer - 1];
            stackPointer++;
            return 0;
            case 10:
            // Java's % keeps the sign of the dividend. Example: -130 becomes -2, while 300 becomes
            // 44.
            intStack[stackPointer++] = 128;
            stackPointer--;
            intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
            return 0;
            case 11:
            // Reads at framePointer and advances it, leaving stackPointer unchanged.
            condition = intStack[framePointer++];
            return 0;
            case 12:
            intStack[stackPointer++] = 2;
            stackPointer--;
            intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
            return 0;
            case 13:
            // Pops the top int and sets condition to 1 only when it was zero.
            condition = (intStack[--stackPointer] == 0) ? 1 : 0;
            return 0;
            case 14:
            intStack[stackPointer++] = 67;
            return 0;
            case 15:
            stackPointer--;
            intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
            return 0;
            case 16:
            // Duplicates the top int into the next slot.
            intStack[stackPointer] = intStack[stackPointer - 1];
            stackPointer++;
            return 0;
            case 17:
            intStack[stackPointer++] = 128;
            return 0;
            case 18:
            // Pops the divisor and replaces the dividend with the remainder. A zero divisor raises
            // ArithmeticException.
            stackPointer--;
            intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
            return 0;
            case 19:
            objectStack[stackPointer++] = objectStack[10];
            return 0;
            case 20:
            intStack[stackPointer++] = 0;
            return 0;
            case 21:
            {
                // Moves the top object into local 12. The emptied slot is then refilled with local
                // 10, which is popped into local 13. The net result is one fewer entry on the
                // stack.
                Object object = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[12] = object;
                stackPointer++;
            }
            objectStack[stackPointer - 1] = objectStack[10];
            {
                Object object = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[13] = object;
            }
            return 0;
            case 22:
            {
                // Pops the top object into local 14.
                Object object = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[14] = object;
            }
            return 0;
            case 23:
            // Pops and discards the top object, clearing its slot.
            objectStack[--stackPointer] = null;
            return 0;
            case 24:
            objectStack[stackPointer++] = objectStack[13];
            return 0;
            case 25:
            // Replaces the top entry with local 11, keeping the depth the same.
            objectStack[--stackPointer] = null;
            objectStack[stackPointer++] = objectStack[11];
            return 0;
            case 26:
            {
                // Pops the top object and sets condition to 1 when it is not null.
                Object object = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                condition = (object != null) ? 1 : 0;
            }
            return 0;
            case 27:
            // Duplicates the top object reference. Both slots then point to the same object.
            objectStack[stackPointer] = objectStack[stackPointer - 1];
            stackPointer++;
            return 0;
            case 28:
            {
                // Pops into local 13, then pushes local 14 and local 12 in that order.
                Object object = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[13] = object;
            }
            objectStack[stackPointer++] = objectStack[14];
            objectStack[stackPointer++] = objectStack[12];
            return 0;
            case 29:
            intStack[stackPointer++] = 1;
            return 0;
            case 30:
            // Pushes index 0 and local 13 as the value, the last two of the three entries a
            // following array store reads.
            intStack[stackPointer++] = 0;
            objectStack[stackPointer++] = objectStack[13];
            return 0;
            case 31:
            // Array store: array, index and value are popped.
            {
                // The array sits at the lowest of the three slots, with the index in the int array
                // one above and the value one above that. A non-Object[] array raises
                // ClassCastException, a null array raises NullPointerException, a bad index raises
                // ArrayIndexOutOfBoundsException, and a mismatched value raises
                // ArrayStoreException. Only the object slots are cleared, since int slots hold no
                // references.
                stackPointer -= 3;
                Object object = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                Object[] array = (Object[]) object;
                int index = intStack[stackPointer + 1];
                Object value = objectStack[stackPointer + 2];
                objectStack[stackPointer + 2] = null;
                array[index] = value;
            }
            objectStack[stackPointer++] = objectStack[14];
            return 0;
            case 32:
            // Replaces the top entry with null without changing depth.
            objectStack[--stackPointer] = null;
            objectStack[stackPointer++] = null;
            return 0;
            case 33:
            {
                Object object = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[13] = object;
            }
            return 0;
            case 34:
            {
                // Pops into local 13, then pushes local 10, so depth is unchanged.
                Object object = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[13] = object;
            }
            objectStack[stackPointer++] = objectStack[10];
            return 0;
            case 35:
            // Replaces the top entry with local 13.
            objectStack[--stackPointer] = null;
            objectStack[stackPointer++] = objectStack[13];
            return 0;
            case 36:
            objectStack[stackPointer++] = objectStack[14];
            objectStack[stackPointer++] = objectStack[12];
            return 0;
            case 37:
            // Pushes index 0 and local 11 as the value for a later array store.
            intStack[stackPointer++] = 0;
            objectStack[stackPointer++] = objectStack[11];
            return 0;
            case 38:
            {
                // Mirror of instruction 26. It sets condition to 1 when the popped object is null.
                Object object = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                condition = (object == null) ? 1 : 0;
            }
            return 0;
            case 39:
            {
                // Same three-slot array store as instruction 31, but it pushes nothing afterwards,
                // so the stack shrinks by three.
                stackPointer -= 3;
                Object object = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                Object[] array = (Object[]) object;
                int index = intStack[stackPointer + 1];
                Object value = objectStack[stackPointer + 2];
                objectStack[stackPointer + 2] = null;
                array[index] = value;
            }
            return 0;
            case 40:
            {
                // Pops into local 14, then pushes local 10.
                Object object = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[14] = object;
            }
            objectStack[stackPointer++] = objectStack[10];
            return 0;
            case 41:
            {
                Object object = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[15] = object;
            }
            return 0;
            case 42:
            // Replaces the top entry with local 14 and duplicates it, for a net gain of one entry.
            objectStack[--stackPointer] = null;
            objectStack[stackPointer++] = objectStack[14];
            objectStack[stackPointer] = objectStack[stackPointer - 1];
            stackPointer++;
            return 0;
            case 43:
            objectStack[stackPointer++] = objectStack[12];
            return 0;
            case 44:
            objectStack[stackPointer++] = objectStack[15];
            objectStack[stackPointer++] = objectStack[11];
            return 0;
            case 45:
            // Pushes the constant 5. The constant-push cases from here on differ only in the value
            // pushed.
            intStack[stackPointer++] = 5;
            return 0;
            case 46:
            intStack[stackPointer++] = 48;
            return 0;
            case 47:
            objectStack[stackPointer++] = null;
            return 0;
            case 48:
            intStack[stackPointer++] = 2;
            intStack[stackPointer++] = 2;
            return 0;
            case 49:
            // Pushes 2 twice and reduces them to 2 % 2, so the net effect is a single pushed 0.
            intStack[stackPointer++] = 2;
            intStack[stackPointer++] = 2;
            stackPointer--;
            intStack[stackPointer - 1] %= intStack[stackPointer];
            return 0;
            case 50:
            // Adds 73 to the top and duplicates the sum. Example: top 1 leaves 74, 74.
            intStack[stackPointer++] = 73;
            stackPointer--;
            intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
            intStack[stackPointer] = intStack[stackPointer - 1];
            stackPointer++;
            return 0;
            case 51:
            // Pops the top int and sets condition to 1 when it is non-zero.
            condition = (intStack[--stackPointer] != 0) ? 1 : 0;
            return 0;
            case 52:
            intStack[stackPointer++] = 9;
            return 0;
            case 53:
            // Adds the top two ints and duplicates the sum. Example: 4 and 6 leave 10, 10.
            stackPointer--;
            intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
            intStack[stackPointer] = intStack[stackPointer - 1];
            stackPointer++;
            return 0;
            case 54:
            // Copies the popped int into condition unchanged, so any value can appear there.
            condition = intStack[--stackPointer];
            return 0;
            case 55:
            intStack[stackPointer++] = 14;
            return 0;
            case 56:
            intStack[stackPointer++] = 99;
            return 0;
            case 57:
            intStack[stackPointer++] = 54;
            return 0;
            case 58:
            intStack[stackPointer++] = 92;
            return 0;
            case 59:
            // Clears object slots below the current top and restarts the stack with argument alone
            // in slot 0. Int slots and framePointer are left as they were.
            for (int i = stackPointer - 1; i >= 0; i--) {
                objectStack[i] = null;
            }
            stackPointer = 1;
            objectStack[0] = argument;
            return 0;
            case 60:
            {
                // Pops into local 13, then pushes index 0 and local 11 for an array store.
                Object object = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[13] = object;
            }
            intStack[stackPointer++] = 0;
            objectStack[stackPointer++] = objectStack[11];
            return 0;
            case 61:
            {
                // Pops the top object into local 11, overwriting the value a constructor placed
                // there.
                Object object = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[11] = object;
            }
            return 0;
            case 62:
            // Pushes local 10, then local 12.
            objectStack[stackPointer++] = objectStack[10];
            objectStack[stackPointer++] = objectStack[12];
            return 0;
            case 63:
            // Pushes local 14, local 11 and the int 1, in that order.
            objectStack[stackPointer++] = objectStack[14];
            objectStack[stackPointer++] = objectStack[11];
            intStack[stackPointer++] = 1;
            return 0;
            case 64:
            // Duplicates the top and pops the copy into local 11, so local 11 receives the top
            // value and the stack depth is unchanged.
            objectStack[stackPointer] = objectStack[stackPointer - 1];
            stackPointer++;
            {
                Object object = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[11] = object;
            }
            return 0;
            case 65:
            {
                // Same array store as instruction 31, followed by a push of local 11.
                stackPointer -= 3;
                Object object = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                Object[] array = (Object[]) object;
                int index = intStack[stackPointer + 1];
                Object value = objectStack[stackPointer + 2];
                objectStack[stackPointer + 2] = null;
                array[index] = value;
            }
            objectStack[stackPointer++] = objectStack[11];
            return 0;
            case 66:
            // Adds 25 to the top int.
            intStack[stackPointer++] = 25;
            stackPointer--;
            intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
            return 0;
            case 67:
            // Keeps the top int and pushes its remainder mod 128 above it. Example: 300 leaves
            // 300, 44.
            intStack[stackPointer] = intStack[stackPointer - 1];
            stackPointer++;
            intStack[stackPointer++] = 128;
            stackPointer--;
            intStack[stackPointer - 1] %= intStack[stackPointer];
            return 0;
            case 68:
            // Adds 103 to the top int. Like every int add here, it wraps on overflow.
            intStack[stackPointer++] = 103;
            stackPointer--;
            intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
            return 0;
            case 69:
            // Duplicates the top and pushes 128, so a following instruction 18 replaces the copy
            // with its remainder mod 128.
            intStack[stackPointer] = intStack[stackPointer - 1];
            stackPointer++;
            intStack[stackPointer++] = 128;
            return 0;
            case 70:
            // Copies local 10 into local 14 through the stack, leaving depth unchanged.
            objectStack[stackPointer++] = objectStack[10];
            {
                Object object = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[14] = object;
            }
            return 0;
            case 71:
            {
                // Pops the top object into local 16.
                Object object = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[16] = object;
            }
            return 0;
            case 72:
            objectStack[stackPointer++] = objectStack[14];
            return 0;
            case 73:
            // Replaces the top entry with local 15 and duplicates it.
            objectStack[--stackPointer] = null;
            objectStack[stackPointer++] = objectStack[15];
            objectStack[stackPointer] = objectStack[stackPointer - 1];
            stackPointer++;
            return 0;
            case 74:
            // Copies the top into local 14 without removing it, then pushes int 0.
            objectStack[stackPointer] = objectStack[stackPointer - 1];
            stackPointer++;
            {
                Object object = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[14] = object;
            }
            intStack[stackPointer++] = 0;
            return 0;
            case 75:
            objectStack[stackPointer++] = objectStack[16];
            return 0;
            case 76:
            {
                // Pops the top object into local 12.
                Object object = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[12] = object;
            }
            return 0;
            case 77:
            // Copies local 10 into local 14, then pushes local 10 once more.
            objectStack[stackPointer++] = objectStack[10];
            {
                Object object = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[14] = object;
            }
            objectStack[stackPointer++] = objectStack[10];
            return 0;
            case 78:
            // Replaces the top entry with local 15.
            objectStack[--stackPointer] = null;
            objectStack[stackPointer++] = objectStack[15];
            return 0;
            case 79:
            // Pushes local 13 and then the int 2.
            objectStack[stackPointer++] = objectStack[13];
            intStack[stackPointer++] = 2;
            return 0;
            case 80:
            {
                // Pops into local 12, then pushes int 0.
                Object object = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[12] = object;
            }
            intStack[stackPointer++] = 0;
            return 0;
            case 81:
            intStack[stackPointer++] = 3;
            return 0;
            case 82:
            intStack[stackPointer++] = 0;
            intStack[stackPointer++] = 0;
            return 0;
            case 83:
            // Pushes index 1 and local 11 as the value for a later array store.
            intStack[stackPointer++] = 1;
            objectStack[stackPointer++] = objectStack[11];
            return 0;
            case 84:
            {
                // Same array store as instruction 31, followed by a push of local 12.
                stackPointer -= 3;
                Object object = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                Object[] array = (Object[]) object;
                int index = intStack[stackPointer + 1];
                Object value = objectStack[stackPointer + 2];
                objectStack[stackPointer + 2] = null;
                array[index] = value;
            }
            objectStack[stackPointer++] = objectStack[12];
            return 0;
            case 85:
            // Pushes local 10, then local 13.
            objectStack[stackPointer++] = objectStack[10];
            objectStack[stackPointer++] = objectStack[13];
            return 0;
            case 86:
            {
                // Pops into local 15, then pushes local 10.
                Object object = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[15] = object;
            }
            objectStack[stackPointer++] = objectStack[10];
            return 0;
            case 87:
            // Replaces the top entry with local 14.
            objectStack[--stackPointer] = null;
            objectStack[stackPointer++] = objectStack[14];
            return 0;
            case 88:
            // Pushes local 15, local 16 and the int 1.
            objectStack[stackPointer++] = objectStack[15];
            objectStack[stackPointer++] = objectStack[16];
            intStack[stackPointer++] = 1;
            return 0;
            case 89:
            // Supplies index 0 and local 13 itself, so only the array must already be on top. The
            // store then pops all three entries.
            intStack[stackPointer++] = 0;
            objectStack[stackPointer++] = objectStack[13];
            {
                stackPointer -= 3;
                Object object = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                Object[] array = (Object[]) object;
                int index = intStack[stackPointer + 1];
                Object value = objectStack[stackPointer + 2];
                objectStack[stackPointer + 2] = null;
                array[index] = value;
            }
            return 0;
            case 90:
            // Replaces the top entry with local 12.
            objectStack[--stackPointer] = null;
            objectStack[stackPointer++] = objectStack[12];
            return 0;
            case 91:
            // Reads both operands before the decrement, then pops the result as well, so two ints
            // are consumed and nothing is pushed. Example: at stackPointer 5, intStack[3] becomes
            // intStack[3] % intStack[4] and stackPointer ends at 3. A zero divisor still throws.
            intStack[stackPointer - 2] = intStack[stackPointer - 2] % intStack[--stackPointer];
            objectStack[--stackPointer] = null;
            return 0;
            case 92:
            // Adds 45 to the top int.
            intStack[stackPointer++] = 45;
            stackPointer--;
            intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
            return 0;
            case 93:
            // Lays out a full array store with local 12 as the array, index 1 and local 11 as the
            // value.
            objectStack[stackPointer++] = objectStack[12];
            intStack[stackPointer++] = 1;
            objectStack[stackPointer++] = objectStack[11];
            return 0;
            case 94:
            // Adds 97 to the top int.
            intStack[stackPointer++] = 97;
            stackPointer--;
            intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
            return 0;
            case 95:
            // Adds the top two ints, duplicates the sum and pushes 128 for a following remainder
            // step.
            stackPointer--;
            intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
            intStack[stackPointer] = intStack[stackPointer - 1];
            stackPointer++;
            intStack[stackPointer++] = 128;
            return 0;
            case 96:
            // Adds 77 to the top int and duplicates it.
            intStack[stackPointer++] = 77;
            stackPointer--;
            intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
            intStack[stackPointer] = intStack[stackPointer - 1];
            stackPointer++;
            return 0;
            case 97:
            {
                // Unlike instruction 4, this takes the top entry and leaves stackPointer in place,
                // clearing only the object reference.
                Object object = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                resultObject = object;
            }
            return 0;
            case 98:
            // Takes the length of a null array reference.
            objectStack[stackPointer++] = null;
            {
                // Casting null to int[] succeeds, but reading length through it raises
                // NullPointerException, so control leaves execute before the push and the final
                // pop.
                Object object = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                intStack[stackPointer++] = ((int[]) object).length;
            }
            objectStack[--stackPointer] = null;
            return 0;
            case 99:
            // Copies local 10 into local 12 through the stack.
            objectStack[stackPointer++] = objectStack[10];
            {
                Object object = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[12] = object;
            }
            return 0;
            case 100:
            // Pushes local 13 twice.
            objectStack[stackPointer++] = objectStack[13];
            objectStack[stackPointer] = objectStack[stackPointer - 1];
            stackPointer++;
            return 0;
            case 101:
            // Pushes local 11, then int 0.
            objectStack[stackPointer++] = objectStack[11];
            intStack[stackPointer++] = 0;
            return 0;
            case 102:
            // Pushes local 11 and copies it into local 12, leaving one copy on the stack.
            objectStack[stackPointer++] = objectStack[11];
            objectStack[stackPointer] = objectStack[stackPointer - 1];
            stackPointer++;
            {
                Object object = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[12] = object;
            }
            return 0;
            case 103:
            // Adds 69 to the top int.
            intStack[stackPointer++] = 69;
            stackPointer--;
            intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
            return 0;
            case 104:
            // Pushes the int 5 twice.
            intStack[stackPointer++] = 5;
            intStack[stackPointer++] = 5;
            return 0;
            case 105:
            // Works like instruction 91 with an arithmetic right shift in place of the remainder.
            // Only the low five bits of the shift count are used, and both operands are consumed.
            intStack[stackPointer - 2] = intStack[stackPointer - 2] >> intStack[--stackPointer];
            objectStack[--stackPointer] = null;
            return 0;
            case 106:
            // Adds 27 to the top int.
            intStack[stackPointer++] = 27;
            stackPointer--;
            intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
            return 0;
            case 107:
            intStack[stackPointer++] = 25;
            return 0;
            case 108:
            intStack[stackPointer++] = 18;
            return 0;
            case 109:
            intStack[stackPointer++] = 71;
            return 0;
            case 110:
            intStack[stackPointer++] = 11;
            return 0;
            default:
            // Any code without a case is handed back unchanged so the caller can tell it was not
            // run.
            return pc;
        }
        return 0;
    }

    /**
     * Puts the two objects in locals 10 and 11 and leaves the operand stack empty.
     */
    public StackInterpreter(Object firstLocal, Object secondLocal) {
        objectStack[10] = firstLocal;
        objectStack[11] = secondLocal;
        stackPointer = 0;
        framePointer = -1;
    }

    /**
     * The long goes into longStack slot 11, so objectStack[11] stays null for instructions that
     * read object local 11.
     */
    public StackInterpreter(Object firstLocal, long longLocal) {
        objectStack[10] = firstLocal;
        longStack[11] = longLocal;
        stackPointer = 0;
        framePointer = -1;
    }

    /**
     * Seeds object locals 10, 11 and 12 and leaves the operand stack empty.
     */
    public StackInterpreter(Object firstLocal, Object secondLocal, Object thirdLocal) {
        objectStack[10] = firstLocal;
        objectStack[11] = secondLocal;
        objectStack[12] = thirdLocal;
        stackPointer = 0;
        framePointer = -1;
    }
}
