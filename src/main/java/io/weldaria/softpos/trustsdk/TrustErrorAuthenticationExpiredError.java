/*
 * Interprets single opcodes against parallel typed arrays that share one top index, with slots 8
 * to 11 of the same arrays doubling as registers that the constructors preload. A caller writes
 * inputs into refValue, intOperand, longOperand or floatValue, calls execute once per step, and
 * reads outputs from result and flag. Because every typed array is indexed by the same stackTop,
 * one slot can hold an int in one array and a reference in another, and many pops also null the
 * reference slot. Opcode 1 must run before opcodes 2 or 14, since pc starts at -1.
 */
package io.weldaria.softpos.trustsdk;

/**
 * Small stack machine: each call to {@link #execute(int)} runs a single opcode
 * against the typed stacks and the shared registers.
 */
public class TrustErrorAuthenticationExpiredError {

    /**
     * Input reference pushed by opcode 3, and kept by opcode 27 as the only entry left after it
     * resets the stack.
     */
    public Object refValue;
    /**
     * Int operands grow from slot 0; slot 10 is the int register read by opcode 41, which only the
     * four-argument constructor sets, so otherwise it reads 0.
     */
    private final int[] intStack = new int[12];
    public float floatValue;
    private final long[] longStack = new long[12];
    /**
     * Input value pushed by opcode 9 and used by opcode 1 as the count of entries to drop.
     */
    public int intOperand;
    public double doubleField;
    public long longField;
    /**
     * Output of the test opcodes: 15, 20, 63 and 68 store 0 or 1, while 14, 24 and 64 copy a raw
     * int.
     */
    public int flag;
    private final float[] floatStack = new float[12];
    public long longOperand;
    /**
     * References grow from slot 0 while slots 8, 9 and 11 hold the constructor registers, so a
     * ninth pushed entry overwrites register 8 and a thirteenth throws
     * ArrayIndexOutOfBoundsException.
     */
    private final Object[] objectStack = new Object[12];
    private final double[] doubleStack = new double[12];
    /**
     * Output reference written by opcodes 2 and 8.
     */
    public Object result;
    public double doubleOperand;
    public float floatOperand;
    /**
     * Index of the next free slot in every typed array at once; pushes write here and then
     * increment it.
     */
    private int stackTop;
    /**
     * Read cursor for opcodes 2 and 14, placed by opcode 1 at the new stack top.
     */
    private int pc;

    /**
     * Preloads all four registers and starts with an empty stack and no read cursor.
     */
    public TrustErrorAuthenticationExpiredError(Object first, Object second, int number, Object last) {
        this.objectStack[8] = first;
        this.objectStack[9] = second;
        this.intStack[10] = number;
        this.objectStack[11] = last;
        this.stackTop = 0;
        this.pc = -1;
    }

    /**
     * Leaves register 10 at 0 and register 11 at null.
     */
    public TrustErrorAuthenticationExpiredError(Object first, Object second) {
        this.objectStack[8] = first;
        this.objectStack[9] = second;
        this.stackTop = 0;
        this.pc = -1;
    }

    public TrustErrorAuthenticationExpiredError(Object first) {
        this.objectStack[8] = first;
        this.stackTop = 0;
        this.pc = -1;
    }

    /** Runs one opcode; returns 0 when handled, otherwise the opcode itself. */
    public int execute(int opcode) {
        // Each case changes stackTop and the arrays directly, with no bounds or type checks beyond
        // those the JVM applies.
        switch(opcode) {
            case 1:
                // Drops intOperand entries without clearing them and points pc at the first
                // dropped slot; with stackTop 5 and intOperand 2, both become 3, so opcode 2 then
                // reads objectStack[3] and opcode 14 reads intStack[3].
                this.stackTop -= intOperand;
                pc = this.stackTop;
                break;
            case 2:
                // Takes the reference at pc into result, advances pc, and nulls the slot just
                // read, so repeated calls walk upward through the dropped entries.
                result = objectStack[pc++];
                objectStack[pc - 1] = null;
                break;
            case 3:
                objectStack[this.stackTop ++] = refValue;
                break;
            case 4:
                objectStack[this.stackTop] = objectStack[8];
                this.stackTop++;
                break;
            case 5:
                intStack[this.stackTop ++] = 0x2;
                break;
            case 6:
                intStack[this.stackTop] = 2;
                // Replaces the top int with its remainder by 2, then drops that slot too; 7
                // becomes 1 before it is popped, and -7 gives -1.
                intStack[this.stackTop - 1] = intStack[this.stackTop - 1] % intStack[this.stackTop];
                this.stackTop--;
                objectStack[this.stackTop] = null;
                break;
            case 7:
                break;
            case 8:
                // Copies the top reference to result and nulls its slot but leaves stackTop
                // unchanged, so the entry still counts as occupied.
                result = objectStack[this.stackTop - 1];
                objectStack[this.stackTop - 1] = null;
                break;
            case 9:
                intStack[this.stackTop ++] = intOperand;
                break;
            case 10:
                intStack[this.stackTop ++] = 23;
                break;
            case 11:
                // Adds the top two ints and leaves the sum twice; with 3 and 4 on top, the stack
                // ends holding 7 and 7 at the same depth of two.
                this.stackTop--;
                intStack[this.stackTop - 1] = intStack[this.stackTop - 1] + intStack[this.stackTop];
                this.stackTop++;
                intStack[this.stackTop - 1] = intStack[this.stackTop - 2];
                break;
            case 12:
                intStack[this.stackTop ++] = 0x80;
                break;
            case 13:
                this.stackTop--;
                // Java remainder keeps the sign of the dividend, so -7 and 2 give -1; a zero
                // divisor throws ArithmeticException.
                intStack[this.stackTop - 1] = intStack[this.stackTop - 1] % intStack[this.stackTop];
                break;
            case 14:
                // Copies the int at pc into flag and advances pc, without clearing the slot.
                flag = intStack[pc++];
                break;
            case 15:
                this.stackTop--;
                // Pops an int and sets flag to 1 when it is nonzero; opcode 20 below is the
                // inverse.
                flag = intStack[this.stackTop] == 0 ? 0 : 1;
                break;
            case 16:
                intStack[this.stackTop] = 2;
                intStack[this.stackTop - 1] = intStack[this.stackTop - 1] % intStack[this.stackTop];
                break;
            case 17:
                intStack[this.stackTop ++] = 0x27;
                break;
            case 18:
                this.stackTop--;
                intStack[this.stackTop - 1] = intStack[this.stackTop - 1] + intStack[this.stackTop];
                break;
            case 19:
                intStack[this.stackTop] = intStack[this.stackTop - 1];
                this.stackTop++;
                break;
            case 20:
                this.stackTop--;
                flag = intStack[this.stackTop] != 0 ? 0 : 1;
                break;
            case 21:
                intStack[this.stackTop ++] = 0x2a;
                intStack[this.stackTop ++] = 0x0;
                break;
            case 22:
                this.stackTop--;
                // Integer division truncates toward zero, so -7 and 2 give -3; a zero divisor
                // throws ArithmeticException.
                intStack[this.stackTop - 1] = intStack[this.stackTop - 1] / intStack[this.stackTop];
                break;
            case 23:
                this.stackTop--;
                objectStack[this.stackTop] = null;
                break;
            case 24:
                this.stackTop--;
                flag = intStack[this.stackTop];
                break;
            case 25:
                intStack[this.stackTop ++] = 29;
                break;
            case 26:
                intStack[this.stackTop ++] = 7;
                break;
            case 27:
                // Clears every occupied reference slot, then restarts the stack with refValue as
                // its only entry; int, long and float slots keep their old values.
                for(int i = this.stackTop - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                this.stackTop = 1;
                objectStack[0] = refValue;
                break;
            case 28:
                intStack[this.stackTop ++] = 0x09;
                break;
            case 29:
                intStack[this.stackTop] = 0x80;
                intStack[this.stackTop - 1] = intStack[this.stackTop - 1] % intStack[this.stackTop];
                break;
            case 30:
                intStack[this.stackTop ++] = 113;
                break;
            case 31:
                // Duplicates the top int and pushes 128 above it, net two pushes.
                intStack[this.stackTop] = intStack[this.stackTop - 1];
                this.stackTop++;
                intStack[this.stackTop] = 0x80;
                this.stackTop++;
                break;
            case 32: {
                objectStack[this.stackTop] = null;
                this.stackTop++;
                Object value = objectStack[this.stackTop - 1];
                objectStack[this.stackTop - 1] = null;
                intStack[this.stackTop - 1] = ((int[]) value).length;
                this.stackTop--;
                objectStack[this.stackTop] = null;
                break;
            }
            case 33:
                intStack[this.stackTop ++] = 52;
                break;
            case 34:
                intStack[this.stackTop ++] = 68;
                break;
            case 35:
                objectStack[this.stackTop ++] = objectStack[9];
                break;
            case 36:
                // Adds 15 to the top int and duplicates the sum; 5 becomes 20 and 20.
                intStack[this.stackTop] = 0xf;
                intStack[this.stackTop - 1] = intStack[this.stackTop - 1] + intStack[this.stackTop];
                intStack[this.stackTop] = intStack[this.stackTop - 1];
                this.stackTop++;
                break;
            case 37:
                intStack[this.stackTop ++] = 20;
                break;
            case 38:
                intStack[this.stackTop] = 0x0;
                intStack[this.stackTop - 1] = intStack[this.stackTop - 1] / intStack[this.stackTop];
                break;
            case 39:
                intStack[this.stackTop ++] = 1;
                break;
            case 40:
                intStack[this.stackTop ++] = 0x0;
                break;
            case 41:
                // Pushes register 10, the number passed to the four-argument constructor.
                intStack[this.stackTop ++] = intStack[0xa];
                break;
            case 42:
                this.stackTop--;
                intStack[this.stackTop - 1] = intStack[this.stackTop - 1] & intStack[this.stackTop];
                break;
            case 43: {
                this.stackTop--;
                // Pops a reference into register 9, which opcodes 35 and 44 later push back.
                Object value = objectStack[this.stackTop];
                objectStack[this.stackTop] = null;
                objectStack[9] = value;
                break;
            }
            case 44:
                // Pushes register 8 and then register 9, so register 9 ends on top.
                objectStack[this.stackTop] = objectStack[8];
                this.stackTop++;
                objectStack[this.stackTop] = objectStack[9];
                this.stackTop++;
                break;
            case 45:
                intStack[this.stackTop] = 0x25;
                intStack[this.stackTop - 1] = intStack[this.stackTop - 1] + intStack[this.stackTop];
                intStack[this.stackTop] = intStack[this.stackTop - 1];
                this.stackTop++;
                break;
            case 46:
                intStack[this.stackTop ++] = 17;
                break;
            case 47:
                intStack[this.stackTop] = 0x0;
                intStack[this.stackTop - 1] = intStack[this.stackTop - 1] & intStack[this.stackTop];
                break;
            case 48:
                intStack[this.stackTop ++] = 0x58;
                break;
            case 49:
                intStack[this.stackTop ++] = 0x23;
                break;
            case 50:
                intStack[this.stackTop ++] = 0x1e;
                break;
            case 51:
                intStack[this.stackTop ++] = 0x49;
                break;
            case 52:
                intStack[this.stackTop ++] = -1;
                break;
            case 53:
                intStack[this.stackTop] = 0x0;
                this.stackTop++;
                intStack[this.stackTop] = 0x0;
                this.stackTop++;
                break;
            case 54:
                longStack[this.stackTop ++] = longOperand;
                break;
            case 55:
                longStack[this.stackTop ++] = 0;
                break;
            case 56: {
                this.stackTop--;
                // Compares two longs into -1, 0 or 1, subtracts that from the int below, and keeps
                // only the low 16 bits as an unsigned char; with longs 5 and 9 over int 10, the
                // comparison is -1 and the result is 11, while 0 minus 1 would give 65535.
                long left = longStack[this.stackTop - 1];
                long right = longStack[this.stackTop];
                intStack[this.stackTop - 1] = left < right ? -1 : (left == right ? 0 : 1);
                this.stackTop--;
                intStack[this.stackTop - 1] = intStack[this.stackTop - 1] - intStack[this.stackTop];
                intStack[this.stackTop - 1] = (char) intStack[this.stackTop - 1];
                break;
            }
            case 57:
                floatStack[this.stackTop ++] = floatValue;
                break;
            case 58: {
                // Compares the top float against 0 in the free slot above it, giving 1, 0 or -1,
                // with NaN giving -1; that value is subtracted from the int below, so float 2.5
                // over int 10 leaves 9.
                floatStack[this.stackTop] = 0;
                float left = floatStack[this.stackTop - 1];
                float right = floatStack[this.stackTop];
                intStack[this.stackTop - 1] = left > right ? 1 : (left == right ? 0 : -1);
                this.stackTop--;
                intStack[this.stackTop - 1] = intStack[this.stackTop - 1] - intStack[this.stackTop];
                break;
            }
            case 59:
                intStack[this.stackTop ++] = 41;
                break;
            case 60:
                intStack[this.stackTop ++] = 0x39;
                break;
            case 61:
                objectStack[this.stackTop ++] = null;
                break;
            case 62: {
                // Writes the length of the int array on top into the same slot, then drops that
                // slot and nulls its reference.
                Object value = objectStack[this.stackTop - 1];
                objectStack[this.stackTop - 1] = null;
                intStack[this.stackTop - 1] = ((int[]) value).length;
                this.stackTop--;
                objectStack[this.stackTop] = null;
                break;
            }
            case 63:
                this.stackTop--;
                // Pops a reference and sets flag to 1 only when it is null.
                flag = objectStack[this.stackTop] != null ? 0 : 1;
                objectStack[this.stackTop] = null;
                break;
            case 64:
                flag = intStack[this.stackTop - 1];
                break;
            case 65:
                intStack[this.stackTop] = 0x5f;
                intStack[this.stackTop - 1] = intStack[this.stackTop - 1] + intStack[this.stackTop];
                break;
            case 66:
                // Pushes the top int modulo 128 while keeping the original; 300 leaves 300 and 44.
                intStack[this.stackTop] = intStack[this.stackTop - 1];
                intStack[this.stackTop + 1] = 0x80;
                intStack[this.stackTop] %= intStack[this.stackTop + 1];
                this.stackTop++;
                break;
            case 67:
                intStack[this.stackTop] = 0x33;
                intStack[this.stackTop - 1] = intStack[this.stackTop - 1] + intStack[this.stackTop];
                break;
            case 68: {
                this.stackTop -= 2;
                // Pops two references and sets flag to 1 only when both are the same object, by
                // identity rather than equals.
                Object first = objectStack[this.stackTop];
                objectStack[this.stackTop] = null;
                Object second = objectStack[this.stackTop + 1];
                objectStack[this.stackTop + 1] = null;
                flag = first != second ? 0 : 1;
                break;
            }
            case 69: {
                this.stackTop--;
                // Moves the top reference into register 9 and puts register 8 in its stack slot,
                // so the depth stays the same.
                Object value = objectStack[this.stackTop];
                objectStack[this.stackTop] = null;
                objectStack[9] = value;
                this.stackTop++;
                objectStack[this.stackTop - 1] = objectStack[8];
                break;
            }
            case 70:
                this.stackTop--;
                // Computes the remainder of the top two ints into the lower slot, then pops that
                // slot as well, leaving the stack two entries shorter.
                intStack[this.stackTop - 1] = intStack[this.stackTop - 1] % intStack[this.stackTop];
                this.stackTop--;
                objectStack[this.stackTop] = null;
                break;
            case 71:
                intStack[this.stackTop] = 0x17;
                intStack[this.stackTop - 1] = intStack[this.stackTop - 1] + intStack[this.stackTop];
                break;
            case 72:
                intStack[this.stackTop] = 0x34;
                this.stackTop++;
                intStack[this.stackTop] = 0;
                this.stackTop++;
                break;
            case 73:
                // Divides the top two ints into the lower slot, then pops it too, so only the int
                // array keeps the quotient above the new top.
                this.stackTop--;
                intStack[this.stackTop - 1] = intStack[this.stackTop - 1] / intStack[this.stackTop];
                this.stackTop--;
                objectStack[this.stackTop] = null;
                break;
            case 74:
                intStack[this.stackTop] = 0x3d;
                intStack[this.stackTop - 1] = intStack[this.stackTop - 1] + intStack[this.stackTop];
                intStack[this.stackTop] = intStack[this.stackTop - 1];
                this.stackTop++;
                break;
            case 75:
                intStack[this.stackTop] = 0xd;
                intStack[this.stackTop - 1] = intStack[this.stackTop - 1] + intStack[this.stackTop];
                break;
            case 76:
                intStack[this.stackTop ++] = 0x2b;
                break;
            case 77:
                intStack[this.stackTop ++] = 0x37;
                break;
            case 78:
                intStack[this.stackTop ++] = 0x54;
                break;
            default:
                // Unknown opcodes change nothing and come back to the caller unchanged.
                return opcode;
        }
        return 0;
    }
}
