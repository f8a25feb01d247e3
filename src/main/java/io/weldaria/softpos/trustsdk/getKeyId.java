/*
 * Interprets single instructions for a small stack machine. A constructor stores up to five
 * arguments in reserved slots 7 to 11 and sets sp to 0. The caller then sets operand, longOperand
 * or inputValue as needed and calls executeOpcode once per instruction. Results leave through plan
 * and resultValue. All typed arrays share one sp, so a push to one type writes the same index that
 * the other arrays use, and snapshotId is a second read cursor that opcode 0x02 sets for opcodes
 * 0x03 and 0x0D.
 */
package io.weldaria.softpos.trustsdk;

public class getKeyId {
    /**
     * Written by opcodes 0x0D, 0x0F, 0x11, 0x17, 0x43 and 0x45, and read by the caller after each
     * step to choose where to go next.
     */
    public int plan;
    /**
     * Opcode 0x02 uses this as the number of slots to drop, and opcode 0x09 pushes it as an int.
     */
    public int operand;
    public long longOperand;
    public double auxDouble;
    public float scratchFloat;
    public float auxFloat;
    /**
     * Set by 0x03 and 0x08, which each take an object out of localStack and null the slot it came
     * from.
     */
    public Object resultValue;
    /**
     * Opcode 0x04 pushes this value, and opcode 0x14 makes it the only stack entry.
     */
    public Object inputValue;
    public double scratchDouble;
    /**
     * Opcodes 0x01, 0x28, 0x29, 0x2A and 0x35 push argument slots 7 to 9. A snapshotId of -1 means
     * 0x02 must run before 0x03 or 0x0D, because those would otherwise index slot -1 and throw
     * ArrayIndexOutOfBoundsException.
     */
    public getKeyId(Object primary,Object secondary,Object tertiary){
        localStack[7]=primary;
        localStack[8]=secondary;
        localStack[9]=tertiary;
        sp=0;
        snapshotId=-1;
    }
    /**
     * The flags value goes to intStack[10], which 0x30 pushes whole and 0x33 masks with 2.
     */
    public getKeyId(Object primary,Object secondary,Object tertiary,int flags,Object extra){
        localStack[7]=primary;
        localStack[8]=secondary;
        localStack[9]=tertiary;
        intStack[10]=flags;
        localStack[11]=extra;
        sp=0;
        snapshotId=-1;
    }
    public getKeyId(Object primary,Object secondary){
        localStack[7]=primary;
        localStack[8]=secondary;
        sp=0;
        snapshotId=-1;
    }
    public long scratchLong;
    public getKeyId(Object primary){
        localStack[7]=primary;
        sp=0;
        snapshotId=-1;
    }
    /**
     * Slot 10 holds the constructor's flags, so pushes must not reach index 10.
     */
    private final int[]intStack=new int[12];
    /**
     * Opcode 0x02 sets this to the lowest dropped slot, and 0x03 and 0x0D then read upward from
     * it. Example: with sp 5 and operand 2, sp and snapshotId both become 3, and two reads return
     * slot 3, then slot 4.
     */
    private int snapshotId;
    private final long[]longStack=new long[12];
    private final float[]floatStack=new float[12];
    private final double[]doubleStack=new double[12];
    private final Object[]localStack=new Object[12];
    /**
     * This is the next free index in every array. Any stack deeper than 7 overwrites the argument
     * slots, and index 12 throws.
     */
    private int sp;

    // Runs one stack-machine instruction; returns 0 when handled, otherwise the opcode itself.
    public int executeOpcode(final int opcode) {
        // Two-operand int cases take the top at sp-1. Several cases write a constant into
        // intStack[sp], just above the top, as scratch without moving sp.
        switch (opcode) {
            case 0x01: { // 1
                localStack[sp++] = localStack[7];
                return 0;
            }
            case 0x02: { // 2
                // The dropped values are not cleared, so 0x03 and 0x0D can still read them through
                // snapshotId.
                sp -= operand;
                snapshotId = sp;
                return 0;
            }
            case 0x03: { // 3
                var t = localStack[snapshotId];
                localStack[snapshotId++] = null;
                resultValue = t;
                return 0;
            }
            case 0x04: { // 4
                localStack[sp++] = inputValue;
                return 0;
            }
            case 0x05: { // 5
                // Two pushes and one pop leave a single new entry, 2 % 2 = 0.
                intStack[sp++] = 2;
                intStack[sp++] = 2;
                sp--;
                intStack[sp - 1] %= intStack[sp];
                return 0;
            }
            case 0x06: { // 6
                localStack[--sp] = null;
                return 0;
            }
            case 0x07: { // 7
                return 0;
            }
            case 0x08: { // 8
                // This nulls the top object without lowering sp, unlike 0x06.
                var t = localStack[sp - 1];
                localStack[sp - 1] = null;
                resultValue = t;
                return 0;
            }
            case 0x09: { // 9
                intStack[sp++] = operand;
                return 0;
            }
            case 0x0A: { // 10
                // Example: a top of 15 becomes 128, and a copy of 128 is pushed above it.
                intStack[sp] = 113;
                intStack[sp - 1] += intStack[sp];
                // duplicate the sum onto the top
                intStack[sp] = intStack[sp - 1];
                sp++;
                return 0;
            }
            case 0x0B: { // 11
                intStack[sp++] = 128;
                return 0;
            }
            case 0x0C: { // 12
                sp -= 1;
                // Java's % keeps the sign of the dividend, so -3 % 128 gives -3, not 125.
                intStack[sp - 1] %= intStack[sp];
                return 0;
            }
            case 0x0D: { // 13
                plan = intStack[snapshotId++];
                return 0;
            }
            case 0x0E: { // 14
                intStack[sp++] = 2;
                return 0;
            }
            case 0x0F: { // 15
                // A non-zero value gives 0 and zero gives 1, the reverse of 0x17.
                plan = (intStack[--sp] != 0) ? 0 : 1;
                return 0;
            }
            case 0x10: { // 16
                int top = sp++;
                localStack[top] = null;
                Object arr = localStack[top];
                localStack[top] = null;
                intStack[top] = ((int[]) arr).length;
                return 0;
            }
            case 0x11: { // 17
                plan = intStack[--sp];
                return 0;
            }
            case 0x12: { // 18
                intStack[sp++] = 53;
                return 0;
            }
            case 0x13: { // 19
                intStack[sp++] = 35;
                return 0;
            }
            case 0x14: { // 20
                // This clears object slots from sp-1 down to 0. Slots at or above sp stay as they
                // are, so the argument slots survive when sp is 7 or less.
                int psp = sp - 1;
                while (psp >= 0) {
                    localStack[psp--] = null;
                }
                sp = 1;
                localStack[0] = inputValue;
                return 0;
            }
            case 0x15: { // 21
                // This adds in place and leaves sp unchanged, unlike 0x0A.
                intStack[sp] = 111;
                intStack[sp - 1] += intStack[sp];
                return 0;
            }
            case 0x16: { // 22
                // Example: a top of 20 becomes 20, 20, 128, ready for 0x0C to reduce the copy
                // modulo 128.
                intStack[sp] = intStack[sp - 1];
                intStack[sp + 1] = 128;
                sp += 2;
                return 0;
            }
            case 0x17: { // 23
                plan = (intStack[--sp] == 0) ? 0 : 1;
                return 0;
            }
            case 0x18: { // 24
                localStack[sp++] = null;
                return 0;
            }
            case 0x19: { // 25
                intStack[sp++] = 20;
                return 0;
            }
            case 0x1A: { // 26
                intStack[sp++] = 27;
                return 0;
            }
            case 0x1B: { // 27
                intStack[sp++] = 2;
                intStack[sp++] = 2;
                return 0;
            }
            case 0x1C: { // 28
                sp -= 1;
                // sp drops by two in total, so the remainder is left just above the new top.
                intStack[sp - 1] %= intStack[sp];
                localStack[--sp] = null;
                return 0;
            }
            case 0x1D: { // 29
                intStack[sp] = 31;
                intStack[sp - 1] += intStack[sp];
                return 0;
            }
            case 0x1E: { // 30
                // This pushes a copy of the top reduced modulo 128 and keeps the original.
                // Example: 200 becomes 200, 72.
                intStack[sp] = intStack[sp - 1];
                intStack[sp + 1] = 128;
                intStack[sp] %= intStack[sp + 1];
                sp++;
                return 0;
            }
            case 0x1F: { // 31
                // This keeps parity with the sign of the dividend, so 7 gives 1 and -3 gives -1.
                intStack[sp] = 2;
                intStack[sp - 1] %= intStack[sp];
                return 0;
            }
            case 0x20: { // 32
                int top = sp++;
                localStack[top] = null;
                Object arr = localStack[top];
                localStack[top] = null;
                intStack[top] = ((int[]) arr).length;
                sp = top;
                localStack[top] = null;
                return 0;
            }
            case 0x21: { // 33
                intStack[sp++] = 0;
                return 0;
            }
            case 0x22: { // 34
                intStack[sp++] = 1;
                return 0;
            }
            case 0x23: { // 35
                intStack[sp++] = 117;
                return 0;
            }
            case 0x24: { // 36
                // Example: 3, 4 becomes 7, 7, 128.
                intStack[sp - 2] += intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp++] = 128;
                return 0;
            }
            case 0x25: { // 37
                intStack[sp] = 31;
                intStack[sp - 1] += intStack[sp];
                intStack[sp] = intStack[sp - 1];
                sp++;
                return 0;
            }
            case 0x26: { // 38
                intStack[sp++] = 94;
                return 0;
            }
            case 0x27: { // 39
                intStack[sp++] = 15;
                return 0;
            }
            case 0x28: { // 40
                localStack[sp++] = localStack[8];
                return 0;
            }
            case 0x29: { // 41
                localStack[sp++] = localStack[9];
                return 0;
            }
            case 0x2A: { // 42
                localStack[sp++] = localStack[8];
                localStack[sp++] = localStack[9];
                return 0;
            }
            case 0x2B: { // 43
                intStack[sp] = 79;
                intStack[sp - 1] += intStack[sp];
                return 0;
            }
            case 0x2C: { // 44
                intStack[sp] = intStack[sp - 1];
                sp++;
                return 0;
            }
            case 0x2D: { // 45
                intStack[sp] = 128;
                intStack[sp - 1] %= intStack[sp];
                return 0;
            }
            case 0x2E: { // 46
                intStack[sp++] = 56;
                return 0;
            }
            case 0x2F: { // 47
                intStack[sp++] = 74;
                return 0;
            }
            case 0x30: { // 48
                intStack[sp++] = intStack[10];
                return 0;
            }
            case 0x31: { // 49
                intStack[sp] = 1;
                // This keeps only the lowest bit, so 6 gives 0 and 7 gives 1.
                intStack[sp - 1] &= intStack[sp];
                return 0;
            }
            case 0x32: { // 50
                // The popped object replaces the second argument for every later push of slot 8.
                Object value = localStack[--sp];
                localStack[sp] = null;
                localStack[8] = value;
                return 0;
            }
            case 0x33: { // 51
                // The pushed value is always 0 or 2, never 1.
                intStack[sp] = intStack[10];
                intStack[sp + 1] = 2;
                intStack[sp] &= intStack[sp + 1];
                sp++;
                return 0;
            }
            case 0x34: { // 52
                Object value = localStack[--sp];
                localStack[sp] = null;
                localStack[9] = value;
                return 0;
            }
            case 0x35: { // 53
                // Pushed in the order 7, 8, 9, so slot 9's value ends on top.
                localStack[sp++] = localStack[7];
                localStack[sp++] = localStack[8];
                localStack[sp++] = localStack[9];
                return 0;
            }
            case 0x36: { // 54
                // The int remainder is computed in place, then the object at the top is cleared
                // and popped, so sp falls by one.
                intStack[sp] = 2;
                intStack[sp - 1] %= intStack[sp];
                localStack[--sp] = null;
                return 0;
            }
            case 0x37: { // 55
                intStack[sp] = 63;
                intStack[sp - 1] += intStack[sp];
                return 0;
            }
            case 0x38: { // 56
                intStack[sp] = 5;
                intStack[sp + 1] = 5;
                // The net effect is one push of 10.
                intStack[sp] += intStack[sp + 1];
                sp++;
                return 0;
            }
            case 0x39: { // 57
                intStack[sp++] = 9;
                return 0;
            }
            case 0x3A: { // 58
                sp -= 1;
                // This pops the top and adds it into the entry below, for example 3, 4 becomes 7.
                intStack[sp - 1] += intStack[sp];
                return 0;
            }
            case 0x3B: { // 59
                intStack[sp++] = 59;
                return 0;
            }
            case 0x3C: { // 60
                intStack[sp++] = 27;
                intStack[sp++] = 0;
                return 0;
            }
            case 0x3D: { // 61
                // The int and object slots at this index keep whatever they held before.
                longStack[sp++] = longOperand;
                return 0;
            }
            case 0x3E: { // 62
                intStack[sp++] = 12;
                return 0;
            }
            case 0x3F: { // 63
                // This compares the top long with zero, writes -1, 0 or 1 into the int slot at
                // that index, then subtracts it from the int below. Example: an int 5 with a long
                // -7 above it gives 5 - (-1) = 6.
                longStack[sp] = 0L;
                long x = longStack[sp - 1];
                long y = longStack[sp];
                int cmp;
                if (x < y) cmp = -1;
                else if (x == y) cmp = 0;
                else cmp = 1;
                intStack[sp - 1] = cmp;
                sp -= 1;
                intStack[sp - 1] -= intStack[sp];
                return 0;
            }
            case 0x40: { // 64
                intStack[sp++] = 41;
                return 0;
            }
            case 0x41: { // 65
                intStack[sp++] = 71;
                return 0;
            }
            case 0x42: { // 66
                intStack[sp] = 31;
                // Overflow wraps in int arithmetic.
                intStack[sp - 1] *= intStack[sp];
                return 0;
            }
            case 0x43: { // 67
                // This reads the top without popping it, unlike 0x11.
                plan = intStack[sp - 1];
                return 0;
            }
            case 0x44: { // 68
                intStack[sp++] = 45;
                return 0;
            }
            case 0x45: { // 69
                // The top entry is the one stored in second, and both slots are nulled.
                sp -= 2;
                Object first = localStack[sp];
                localStack[sp] = null;
                Object second = localStack[sp + 1];
                localStack[sp + 1] = null;
                // reference identity, not equals()
                plan = (first != second) ? 0 : 1;
                return 0;
            }
            case 0x46: { // 70
                // The old top moves into argument slot 8, and slot 7's value takes its place, so
                // sp is unchanged.
                Object value = localStack[sp - 1];
                localStack[sp - 1] = null;
                localStack[8] = value;
                localStack[sp - 1] = localStack[7];
                return 0;
            }
            case 0x47: { // 71
                intStack[sp++] = 63;
                return 0;
            }
            case 0x48: { // 72
                // Example: 3, 4 becomes 7, 7, with sp unchanged, unlike 0x24, which also pushes
                // 128.
                intStack[sp - 2] += intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                return 0;
            }
            case 0x49: { // 73
                intStack[sp] = 21;
                intStack[sp - 1] += intStack[sp];
                return 0;
            }
            case 0x4A: { // 74
                intStack[sp] = 25;
                intStack[sp - 1] += intStack[sp];
                intStack[sp] = intStack[sp - 1];
                sp++;
                return 0;
            }
            case 0x4B: { // 75
                intStack[sp] = 43;
                intStack[sp - 1] += intStack[sp];
                intStack[sp] = intStack[sp - 1];
                sp++;
                return 0;
            }
            case 0x4C: { // 76
                intStack[sp++] = 96;
                return 0;
            }
            case 0x4D: { // 77
                intStack[sp++] = 37;
                return 0;
            }
            default:
                // The caller must handle any returned non-zero code. Opcode 0 also lands here, and
                // its return of 0 looks the same as a handled instruction.
                return opcode;
        }
    }

}
