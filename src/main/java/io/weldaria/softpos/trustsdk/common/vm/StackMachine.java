/*
 * Runs a single-step interpreter whose program is the sequence of opcode numbers a caller passes
 * to execute, one call per instruction. Five parallel typed arrays form one frame and share the
 * stack pointer s0, so a push to the int or object array also moves past the matching slot in the
 * other arrays. Callers supply values through objectValue and operand, then read outcomes from
 * condition, result and longValue. Opcode 3 drops operand entries and sets the read pointer p to
 * the new top, after which opcodes 4, 7 and 30 read upward from there.
 */
package io.weldaria.softpos.trustsdk.common.vm;

/**
 * Small stack machine; each call to execute runs one opcode.
 */
public class StackMachine {

    public Object objectValue;
    public long longInput;
    public float floatValue;
    public float floatResult;
    public double doubleValue;
    public double doubleResult;

    /**
     * Written by opcodes 4 and 52, each of which also clears the object slot it read so the frame
     * stops holding that reference.
     */
    public Object result;
    public long longValue;
    /**
     * Set by opcodes 6, 7, 16, 22, 28 and 61; opcodes 6, 16, 28 and 61 yield only 0 or 1, while 7
     * and 22 copy a raw int.
     */
    public int condition;
    /**
     * Read by opcode 3 as a drop count and pushed by opcode 5, so set it before either call.
     */
    public int operand;

    // Locals are entry 6..8
    private final int intStack[] = new int[9];
    private final long longStack[] = new long[9];
    private final float floatStack[] = new float[9];
    private final double doubleStack[] = new double[9];
    private final Object objectStack[] = new Object[9];
    /**
     * Next free index, shared by all five arrays; a push at index 6 or above overwrites the
     * locals, and one past 8 throws ArrayIndexOutOfBoundsException.
     */
    private int s0;
    /**
     * Stays -1 until opcode 3 sets it, so opcode 4, 7 or 30 called earlier indexes -1 and throws.
     */
    private int p;


    public StackMachine(Object arg0) {
        objectStack[6] = arg0;
        s0 = 0;
        p = -1;
    }

    /**
     * Int local 7 is what opcodes 27, 34 and 42 push, and object local 8 is what opcodes 32 and 34
     * push.
     */
    public StackMachine(Object arg0, int arg1, Object arg2) {
        objectStack[6] = arg0;
        intStack[7] = arg1;
        objectStack[8] = arg2;
        s0 = 0;
        p = -1;
    }

    public StackMachine(Object arg0, Object arg1) {
        objectStack[6] = arg0;
        objectStack[7] = arg1;
        s0 = 0;
        p = -1;
    }

    // returns 0 when the opcode was handled, otherwise the opcode itself
    public int execute(final int arg) {
        Object tmpObject;
        switch(arg) {
        case 1:
            objectStack[s0++] = objectValue;
            return 0;
        case 2:
            objectStack[s0++] = objectStack[7];
            return 0;
        case 3:
            // Example: with s0 at 5 and operand 2, both pointers become 3; opcode 4 then reads
            // objectStack[3], clears it and leaves p at 4.
            s0 = p = s0 - operand;
            return 0;
        case 4:
            result = objectStack[p++];
            objectStack[p - 1] = null;
            return 0;
        case 5:
            intStack[s0++] = operand;
            return 0;
        case 6:
            condition = intStack[--s0] != 0 ? 1 : 0;
            return 0;
        case 7:
            condition = intStack[p++];
            return 0;
        case 8:
            intStack[s0++] = 1;
            return 0;
        case 9:
            intStack[s0++] = 2;
            return 0;
        case 10:
            intStack[s0++] = 2;
            intStack[s0++] = 2;
            return 0;
        case 11:
            // The remainder lands at the lower slot, then s0 falls below it, so the net effect
            // pops two entries; a zero divisor throws ArithmeticException.
            intStack[s0 - 2] = intStack[s0 - 2] % intStack[--s0];
            objectStack[--s0] = null;
            return 0;
        // A no-op that still counts as handled, since the break reaches the final return 0 rather
        // than the default branch.
        case 12:
            break;
        case 13:
            intStack[s0++] = 79;
            break;
        case 14:
            // Java fixes the store index before --s0 runs, so [4, 5] puts 9 at the lower slot and
            // the next line duplicates it, giving [9, 9].
            intStack[s0 - 2] = intStack[s0 - 2] + intStack[--s0];
            intStack[s0] = intStack[s0++ - 1];
            return 0;
        case 15:
            intStack[s0++] = 128;
            // The remainder keeps the dividend's sign: 300 becomes 44 and -130 becomes -2.
            intStack[s0 - 2] = intStack[s0 - 2] % intStack[--s0];
            return 0;
        case 16:
            condition = intStack[--s0] == 0 ? 1 : 0;
            return 0;
        case 17:
            intStack[s0++] = 2;
            intStack[s0 - 2] = intStack[s0 - 2] % intStack[--s0];
            return 0;
        case 18:
            intStack[s0++] = (59);
            return 0;
        case 19:
            intStack[s0 - 2] = intStack[s0 - 2] % intStack[--s0];
            return 0;
        case 20:
            intStack[s0++] = 0;
            return 0;
        case 21:
            intStack[s0++] = (3);
            return 0;
        case 22:
            condition = intStack[--s0];
            return 0;
        case 23:
            intStack[s0++] = (50);
            return 0;
        case 24:
            intStack[s0++] = (89);
            return 0;
        case 25:
            intStack[s0++] = 18;
            return 0;
        case 26:
            intStack[s0++] = (22);
            return 0;
        case 27:
            intStack[s0++] = intStack[7];
            return 0;
        case 28:
            s0 -= 2;
            // Pops a lower and b upper: [3, 7] gives 0, while [7, 3] or [5, 5] gives 1.
            condition = intStack[s0] < intStack[s0 + 1] ? 0 : 1;
            return 0;
        case 29:
            intStack[s0++] = 17;
            // The long goes one index above the int, so this opcode takes two entries of the
            // shared pointer.
            longStack[s0++] = 0;
            return 0;
        case 30:
            longValue = longStack[p++];
            return 0;
        case 31:
            intStack[s0 - 2] = intStack[s0 - 2] + intStack[--s0];
            return 0;
        case 32:
            objectStack[s0++] = objectStack[8];
            return 0;
        case 33:
            objectStack[--s0] = null;
            return 0;
        case 34:
            objectStack[s0++] = objectStack[8];
            intStack[s0++] = intStack[7];
            objectStack[s0++] = null;
            return 0;
        case 35:
            intStack[s0++] = 4;
            objectStack[s0++] = null;
            return 0;
        case 36:
            intStack[s0++] = 2;
            intStack[s0 - 2] = intStack[s0 - 2] % intStack[--s0];
            objectStack[--s0] = null;
            return 0;
        case 37:
            intStack[s0++] = 81;
            return 0;
        case 38:
            // Index s0 is fixed before s0++ runs, so the top int is copied one slot up as a
            // duplicate.
            intStack[s0] = intStack[s0++ - 1];
            return 0;
        case 39:
            intStack[s0++] = (128);
            return 0;
        case 40:
            intStack[s0++] = 5;
            intStack[s0 - 2] = intStack[s0 - 2] + intStack[--s0];
            return 0;
        case 41:
            intStack[s0] = intStack[s0++ - 1];
            intStack[s0++] = 128;
            return 0;
        case 42:
            intStack[s0++] = intStack[7];
            objectStack[s0++] = null;
            intStack[s0++] = 3;
            return 0;
        case 43:
            objectStack[s0++] = null;
            return 0;
        case 44:
            intStack[s0++] = 73;
            intStack[s0 - 2] = intStack[s0 - 2] + intStack[--s0];
            intStack[s0] = intStack[s0++ - 1];
            return 0;
        case 45:
            intStack[s0++] = 6;
            return 0;
        case 46:
            intStack[s0++] = 17;
            return 0;
        case 47:
            intStack[s0++] = 16;
            return 0;
        case 48:
            // Arithmetic shift keeps the sign, and Java uses only the count's low five bits: [-8,
            // 1] gives -4.
            intStack[s0 - 2] = intStack[s0 - 2] >> intStack[--s0];
            return 0;
        case 49:
            intStack[s0 - 2] = intStack[s0 - 2] - intStack[--s0];
            return 0;
        case 50:
            objectStack[s0] = objectStack[s0++ - 1];
            return 0;
        case 51:
            intStack[s0++] = 97;
            intStack[s0 - 2] = intStack[s0 - 2] + intStack[--s0];
            return 0;
        case 52:
            // Unlike opcode 4, no pointer moves, so the top entry stays counted but now holds
            // null.
            result = objectStack[s0 - 1];
            objectStack[s0 - 1] = null;
            return 0;
        case 53:
            intStack[s0++] = 57;
            return 0;
        case 54:
            intStack[s0++] = 0;
            // Java integer division by the 0 just pushed throws ArithmeticException, so execute
            // exits by that exception before the pop.
            intStack[s0 - 2] = intStack[s0 - 2] / intStack[--s0];
            objectStack[--s0] = null;
            return 0;
        case 55:
            intStack[s0++] = 15;
            intStack[s0 - 2] = intStack[s0 - 2] + intStack[--s0];
            intStack[s0] = intStack[s0++ - 1];
            return 0;
        case 56:
            intStack[s0++] = 117;
            intStack[s0 - 2] = intStack[s0 - 2] + intStack[--s0];
            intStack[s0] = intStack[s0++ - 1];
            return 0;
        case 57:
            // The top entry must be an int[]: another type throws ClassCastException and null
            // throws NullPointerException at length; the length then sits above the lowered s0.
            tmpObject = objectStack[s0 - 1];
            objectStack[s0 - 1] = null;
            intStack[s0 - 1] = ((int[])tmpObject).length;
            objectStack[--s0] = null;
            return 0;
        case 58:
            intStack[s0++] = 73;
            return 0;
        case 59:
            intStack[s0++] = 36;
            return 0;
        case 60:
            // Clears every object entry below s0 but leaves the int and long entries, then
            // restarts with objectValue as the only entry.
            for (int i = s0 - 1; i >= 0; i--)
                objectStack[i] = null;
            s0 = 1;
            objectStack[0] = objectValue;
            return 0;
        case 61:
            tmpObject = objectStack[--s0];
            objectStack[s0] = null;
            condition = tmpObject == null ? 0 : 1;
            return 0;
        case 62:
            objectStack[s0++] = objectStack[6];
            return 0;
        case 63:
            intStack[s0++] = 2;
            intStack[s0++] = 2;
            // 2 % 2 is 0, so the net effect is a single pushed 0.
            intStack[s0 - 2] = intStack[s0 - 2] % intStack[--s0];
            return 0;
        case 64:
            intStack[s0++] = 97;
            intStack[s0 - 2] = intStack[s0 - 2] + intStack[--s0];
            intStack[s0] = intStack[s0++ - 1];
            return 0;
        case 65:
            intStack[s0++] = 2;
            objectStack[s0++] = objectStack[6];
            return 0;
        case 66:
            intStack[s0++] = 49;
            return 0;
        case 67:
            intStack[s0 - 2] = intStack[s0 - 2] + intStack[--s0];
            intStack[s0] = intStack[s0++ - 1];
            intStack[s0++] = 128;
            return 0;
        case 68:
            intStack[s0++] = 88;
            return 0;
        case 69:
            intStack[s0++] = 93;
            return 0;
        case 70:
            intStack[s0++] = 4;
            objectStack[s0++] = objectStack[6];
            return 0;
        case 71:
            intStack[s0++] = 115;
            intStack[s0 - 2] = intStack[s0 - 2] + intStack[--s0];
            intStack[s0] = intStack[s0++ - 1];
            return 0;
        case 72:
            intStack[s0++] = 5;
            return 0;
        case 73:
            intStack[s0++] = 31;
            intStack[s0 - 2] = intStack[s0 - 2] + intStack[--s0];
            intStack[s0] = intStack[s0++ - 1];
            return 0;
        case 74:
            intStack[s0++] = 5;
            objectStack[s0++] = objectStack[6];
            return 0;
        case 75:
            intStack[s0++] = 86;
            return 0;
        case 76:
            intStack[s0++] = 23;
            return 0;
        case 77:
            intStack[s0++] = 0;
            return 0;
        case 78:
            intStack[s0++] = 6;
            objectStack[s0++] = objectStack[6];
            return 0;
        case 79:
            intStack[s0++] = 5;
            return 0;
        case 80:
            intStack[s0++] = 32;
            return 0;
        case 81:
            intStack[s0++] = 0;
            intStack[s0 - 2] = intStack[s0 - 2] / intStack[--s0];
            return 0;
        case 82:
            intStack[s0++] = 109;
            intStack[s0 - 2] = intStack[s0 - 2] + intStack[--s0];
            return 0;
        case 83:
            intStack[s0++] = 82;
            return 0;
        case 84:
            intStack[s0++] = 13;
            return 0;
        case 85:
            intStack[s0++] = 1;
            return 0;
        case 86:
            intStack[s0++] = 90;
            return 0;
        case 87:
            intStack[s0++] = 63;
            return 0;
        case 88:
            intStack[s0++] = 12;
            return 0;
        case 89:
            // Division truncates toward zero: [-7, 2] gives -3.
            intStack[s0 - 2] = intStack[s0 - 2] / intStack[--s0];
            return 0;
        default:
            return arg;
        }
        return 0;
    }
}
