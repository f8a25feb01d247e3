/*
 * Runs one opcode per execute call over six slots, with sp indexing both the int and the object
 * arrays. The constructor seeds slots 3 and 5 of the object array and slot 4 of the int array, and
 * opcodes 1 and 6 copy the last two onto the stack; a stack deeper than three entries writes over
 * these slots. Values come in through operand and input and go out through result and flag. Opcode
 * 3 must run before opcodes 4 or 5, because it sets the read cursor ip.
 */
package io.weldaria.softpos.kernelsdk;

// Small stack machine: execute runs one instruction and returns 0, or returns the code unchanged when it is not handled.
public class context {
    private final int[] intStack = new int[6];
    private final long[] longStack = new long[6];
    private final float[] floatStack = new float[6];
    private final double[] doubleStack = new double[6];
    private final Object[] objectStack = new Object[6];

    private int sp;
    private int ip;

    public int execute(int code) {
        switch (code) {
            case 1: {
                objectStack[sp++] = objectStack[5];
            }
            return 0;
            case 2: {
                objectStack[sp++] = input;
            }
            return 0;
            case 3: {
                // Drops operand entries and marks the first dropped slot with ip, so sp 5 and
                // operand 2 leave both at 3.
                sp -= operand;
                ip = sp;
            }
            return 0;
            case 4: {
                // Takes the object at ip into result, clears that slot and advances ip.
                result = objectStack[ip++];
                objectStack[ip - 1] = null;
            }
            return 0;
            case 5: {
                flag = intStack[ip++];
            }
            return 0;
            case 6: {
                // Pushes the int register and then the object register, adding two entries.
                intStack[sp++] = intStack[4];
                objectStack[sp++] = objectStack[5];
            }
            return 0;
            case 7: {
                intStack[sp++] = 2;
            }
            return 0;
            case 8: {
                intStack[sp] = 2;
                intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
            }
            return 0;
            case 9: {
                objectStack[--sp] = null;
            }
            return 0;
            case 10:
                return 0;
            case 11: {
                // Takes the top object without popping it
                result = objectStack[sp - 1];
                objectStack[sp - 1] = null;
            }
            return 0;
            case 12: {
                intStack[sp++] = operand;
            }
            return 0;
            case 13: {
                // Adds 109 to the top using the free slot as scratch, with sp unchanged, so 20
                // becomes 129.
                intStack[sp] = 109;
                intStack[sp - 1] = intStack[sp - 1] + intStack[sp];
            }
            return 0;
            case 14: {
                // Pushes a copy of the top reduced modulo 128: a top of 300 pushes 44, and a
                // negative top gives a negative remainder.
                intStack[sp] = intStack[sp - 1];
                intStack[sp + 1] = 128;
                intStack[sp] %= intStack[sp + 1];
                sp++;
            }
            return 0;
            case 15: {
                flag = intStack[--sp] == 0 ? 0 : 1;
            }
            return 0;
            case 16: {
                // Pushes 4 and then 0, so 0 ends on top.
                intStack[sp++] = 4;
                intStack[sp++] = 0;
            }
            return 0;
            case 17: {
                // The left index is evaluated first, so sp drops before the division: with sp 3,
                // slot 1 becomes slot1 / slot2 truncated toward zero, and a zero divisor throws
                // ArithmeticException.
                intStack[--sp - 1] = intStack[sp - 1] / intStack[sp];
            }
            return 0;
            case 18: {
                flag = intStack[--sp];
            }
            return 0;
            case 19: {
                intStack[sp++] = 46;
            }
            return 0;
            case 20: {
                intStack[sp++] = 17;
            }
            return 0;
            case 21: {
                // Clears object slots below sp, which reaches the slot 5 register only when sp is
                // 6, then restarts the stack with input alone.
                for (int i = sp - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                sp = 1;
                objectStack[0] = input;
            }
            return 0;
            default:
                // Unhandled opcodes return themselves and change no state.
                return code;
        }
    }

    /**
     * Written by opcodes 5, 15 and 18.
     */
    public int flag;
    /**
     * The count for opcode 3 or the value pushed by opcode 12.
     */
    public int operand;

    public long longResult;
    public float floatResult;
    public double doubleResult;
    public Object input;
    public Object result;
    public long longRegister;
    public float floatRegister;
    public double doubleRegister;

    public context(Object obj1, int obj2, Object obj3) {
        objectStack[3] = obj1;
        // The int register that opcode 6 pushes.
        intStack[4] = obj2;
        objectStack[5] = obj3;

        sp = 0;
        // Opcodes 4 and 5 throw until opcode 3 moves ip off -1.
        ip = -1;
    }
}
