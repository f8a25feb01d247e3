/*
 * Runs one instruction at a time for a small stack machine whose state lives in this object
 * between calls. Five typed arrays of nine entries share one stack pointer `sp`, so an int and an
 * object pushed at the same depth sit in different arrays. Slots 6, 7 and 8 of the object array,
 * and slot 7 of the int array, act as fixed registers: the constructors fill them and several
 * opcodes read them. Opcode 3 must set `frameBase` before opcodes 4 or 12 read it, because the
 * constructors leave it at -1. `executeOpcode` returns 0 when it handles an opcode and hands
 * unknown opcodes back to the caller.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers;

/**
 * Small stack machine: each opcode moves values between the operand stacks,
 * the frame slots and the public registers.
 */
public class KernelCrashReportingcreateSentry7lvlFromName1 {
    /**
     * Pushed by opcode 2, and by opcode 39 after it clears the stack.
     */
    public Object input;
    public long longRegA;
    /**
     * `frameSize` is read by opcodes 3 and 13, `returnValue` is written by opcodes 4 and 18, and
     * `flag` holds the result of the test and load opcodes.
     */
    public int frameSize; public Object returnValue; public int flag; public float floatRegA; public double doubleRegA; public double doubleRegB; public float floatRegB; public long longRegB;
    /**
     * Slot 7 holds the int constructor argument, which opcode 71 pushes; pushing past depth 7
     * overwrites it.
     */
    private final int[] intStack = new int[9];
    private final long[] longStack=new long[9];
    private final float[] floatStack=new float[9];
    private final double[] doubleStack=new double[9];
    /**
     * Slots 6 to 8 are registers, so the usable stack depth before they are overwritten is six
     * entries.
     */
    private final Object[] objectStack = new Object[9];
    /**
     * `frameBase` starts at -1, so opcodes 4 and 12 throw ArrayIndexOutOfBoundsException until
     * opcode 3 has run.
     */
    private int sp,frameBase;

    /**
     * Executes a single instruction. Returns 0 when the opcode was handled,
     * otherwise the unknown opcode itself.
     */
    public int executeOpcode(int opcode) {
        switch (opcode) {
            case 1:
                objectStack[sp++] = this.objectStack[7];
                break;
            case 2:
                objectStack[sp++] = this.input;
                break;
            case 3:
                // Drops `frameSize` entries and marks the new top as the frame start. For example,
                // sp 5 with frameSize 2 gives sp = frameBase = 3.
                frameBase = (sp -= this.frameSize);
                break;
            case 4:
                // Reads the frame entry, advances `frameBase` past it and then clears the slot it
                // read.
                Object frameValue = objectStack[frameBase++];
                objectStack[frameBase-1] = null;
                returnValue = frameValue;
                break;
            case 5:
                // Moves the top object into register slot 8 and puts register slot 6 in its place,
                // so `sp` ends where it started. With sp 3, index 2 goes to slot 8 and slot 6 is
                // copied into index 2.
                sp--;
                Object topValue = objectStack[sp];
                objectStack[sp] = null;

                objectStack[8] = topValue;
                sp++;
                objectStack[sp-1] = objectStack[6];
                break;
            case 6:
                sp--;
                Object checkedValue = objectStack[sp];
                objectStack[sp] = null;
                // Sets `flag` to 1 for a non-null object; opcode 16 gives the opposite result.
                flag = checkedValue == null ? 0 : 1;
                break;
            case 7:
                // Duplicates the top object.
                objectStack[sp] = this.objectStack[sp-1];sp++;
                break;
            case 8:
                // Puts int 2 and register object 7 at two adjacent depths in different arrays.
                intStack[sp++] = 2;
                objectStack[sp++] = this.objectStack[7];
                break;
            case 9:
                // Replaces the array reference on top with its length, stored in the int array at
                // the same depth.
                Object byteArray = objectStack[sp-1];objectStack[sp-1] = null;
                intStack[sp - 1] = ((byte[])byteArray).length;
                break;
            case 10:
                intStack[sp++] = 0;
                break;
            case 11:
                objectStack[sp++] = this.objectStack[8];
                break;
            case 12:
                // Loads the frame int into `flag` and advances `frameBase`, so repeated calls walk
                // up the frame.
                flag = intStack[frameBase++];
                break;
            case 13:
                intStack[sp++] = this.frameSize;
                break;
            case 14:
                objectStack[--sp] = null;
                break;
            case 15:
                objectStack[sp++] = null;
                break;
            case 16:
                sp--;
                Object checkedNull = objectStack[sp];
                objectStack[sp] = null;
                flag = checkedNull != null ? 0 : 1;
                break;
            case 17:
                // Sets `flag` to 1 when the popped int is zero; opcode 35 gives the reverse.
                flag = intStack[--sp] != 0? 0 : 1;
                break;
            case 18:
                Object topObject;
                topObject = objectStack[sp-1];
                objectStack[sp-1] = null;
                returnValue = topObject;
                break;
            case 19:
                intStack[sp++] = 2;
                break;
            case 20:
                sp--;
                // Takes the remainder and then pops a second time, so `sp` drops by two. For
                // example, ints 7 and 2 at sp 2 leave intStack[0] = 1 and sp 0.
                intStack[sp-1] = intStack[sp-1] % intStack[sp];
                objectStack[--sp]  = null;
                break;
            case 21:
                intStack[sp++] = 2;
                intStack[sp++] = 2;
                break;
            case 22:
                intStack[sp++] = 2;
                intStack[sp++] = 2;
                sp--;
                // Pushes two 2s and reduces them to 2 % 2 = 0, so the net effect is one zero
                // pushed.
                intStack[sp-1] %= intStack[sp];
                break;
            case 23:
                intStack[sp++] = 35;
                break;
            case 24:
                sp--;
                // Adds the top two ints, duplicates the sum and pushes 128. For example, 100 and
                // 50 become 150, 150, 128.
                intStack[sp-1] += intStack[sp];
                intStack[sp] = intStack[sp-1];sp++;
                intStack[sp++] = 128;
                break;
            case 25:
                sp--;
                intStack[sp-1] = intStack[sp-1] % intStack[sp];
                break;
            case 26:
                intStack[sp++] = 2;
                // Replaces the top int with its remainder mod 2, keeping the sign of the dividend
                // as Java does: 7 gives 1 and -7 gives -1.
                sp--;
                intStack[sp-1] = intStack[sp-1] % intStack[sp];
                break;
            case 27:
                intStack[sp++] = 87;
                break;
            case 28:
                intStack[sp++] = 0;
                break;
            case 29:
                sp--;
                // Java integer division truncates toward zero: -7 / 2 gives -3.
                intStack[sp-1] /= intStack[sp];
                break;
            case 30:
                intStack[sp++] = 3;
                sp--;
                intStack[sp-1] += intStack[sp];
                break;
            case 31:
                // Keeps the original value and pushes its remainder mod 128 above it. For example,
                // 300 becomes 300, 44, while -5 becomes -5, -5.
                intStack[sp] = intStack[sp-1];sp++;
                intStack[sp++] = 128;
                sp--;
                intStack[sp-1] %= intStack[sp];
                break;
            case 32:
                intStack[sp++] = 18;
                intStack[sp++] = 0;
                sp--;
                intStack[sp-1] /= intStack[sp];
                break;
            case 33:
                // Adds 3 to the top int and leaves a copy of the sum above it.
                intStack[sp++] = 3;
                sp--;
                intStack[sp-1] += intStack[sp];
                intStack[sp] = intStack[sp-1];sp++;
                break;
            case 34:
                intStack[sp++] = 128;
                break;
            case 35:
                flag = intStack[--sp] == 0? 0 : 1;
                break;
            case 36:
                // Pops the int straight into `flag`, unlike opcode 54, which leaves it on the
                // stack.
                flag = intStack[--sp];
                break;
            case 37:
                intStack[sp++] = 70;
                break;
            case 38:
                intStack[sp++] = 1;
                break;
            case 39:
                // Clears every object slot below `sp`; when `sp` was above 6 this also wipes the
                // register slots.
                int index = sp-1;
                while (index>=0){
                    objectStack[index--]=null;
                }
                // Restarts the stack with `input` as its only entry, leaving sp at 1.
                sp=0;objectStack[sp++] = input;
                break;
            case 40:
                objectStack[sp++] = objectStack[6];
                break;
            case 41:
                // Opcode 41 does nothing but still counts as handled.
                break;
            case 42:
                intStack[sp++] = 37;
                break;
            case 43:
                sp--;
                intStack[sp-1] += intStack[sp];
                break;
            case 44:
                intStack[sp] = intStack[sp-1];sp++;
                break;
            case 45:
                // Reduces the top int mod 128.
                intStack[sp++] = 128;
                sp--;
                intStack[sp-1] = intStack[sp-1] % intStack[sp];
                break;
            case 46:
                intStack[sp++] = 49;
                break;
            case 47:
                intStack[sp++] = 99;
                break;
            case 48:
                intStack[sp++] = 1;
                sp--;
                intStack[sp-1] += intStack[sp];
                break;
            case 49:
                intStack[sp++] = 6;
                intStack[sp++] = 0;
                sp--;
                intStack[sp-1] /= intStack[sp];
                break;
            case 50:
                // Adds 21 to the top int and duplicates the sum.
                intStack[sp++] = 21;
                sp--;
                intStack[sp-1] += intStack[sp];
                intStack[sp] = intStack[sp-1];sp++;
                break;
            case 51:
                intStack[sp++] = 75;
                break;
            case 52:
                intStack[sp++] = 57;
                break;
            case 53:
                // Reduces the top int mod 2 and then also pops the object slot beneath it.
                intStack[sp++] = 2;
                sp--;
                intStack[sp-1] = intStack[sp-1] % intStack[sp];
                objectStack[--sp] = null;
                break;
            case 54:
                // Copies the top int into `flag` without popping it.
                flag = intStack[sp-1];
                break;
            case 55:
                intStack[sp++] = 93;
                sp--;
                intStack[sp-1] += intStack[sp];
                break;
            case 56:
                intStack[sp++] = 32;
                intStack[sp++] = 0;
                sp--;
                intStack[sp-1] /= intStack[sp];
                break;
            case 57:
                intStack[sp++] = 17;
                break;
            case 58:
                intStack[sp++] = 33;
                break;
            case 59:
                // Pushes register objects 6 and 7 in that order, leaving 7 on top.
                objectStack[sp++] = objectStack[6];
                objectStack[sp++] = this.objectStack[7];
                break;
            case 60:
                intStack[sp++] = 105;
                sp--;
                intStack[sp-1] += intStack[sp];
                break;
            case 61:
                // Duplicates the top int and pushes 128 without applying it; a later remainder
                // opcode such as 25 can use it.
                intStack[sp] = intStack[sp-1];sp++;
                intStack[sp++] = 128;
                break;
            case 62:
                intStack[sp++] = 11;
                sp--;
                intStack[sp-1] += intStack[sp];
                intStack[sp] = intStack[sp-1];sp++;
                break;
            case 63:
                intStack[sp++] = 69;
                break;
            case 64:
                intStack[sp++] = 44;
                break;
            case 65:
                intStack[sp++] = 47;
                break;
            case 66:
                objectStack[sp++] = null;
                Object intArray = objectStack[sp-1];
                objectStack[sp-1] = null;
                intStack[sp - 1] = ((int[])intArray).length;
                sp--;
                objectStack[sp] = null;
                break;
            case 67:
                intStack[sp++] = 99;
                sp--;
                intStack[sp-1] += intStack[sp];
                break;
            case 68:
                intStack[sp++] = 119;
                sp--;
                intStack[sp-1] += intStack[sp];
                break;
            case 69:
                intStack[sp++] = 46;
                break;
            case 70:
                sp--;
                // Divides and then pops once more, clearing the object slot at the result's depth.
                intStack[sp-1] /= intStack[sp];
                objectStack[--sp] = null;
                break;
            case 71:
                // Pushes register object 6, then the int register from intStack[7] at the next
                // depth.
                objectStack[sp++] = objectStack[6];
                intStack[sp++] = this.intStack[7];
                break;
            case 72:
                intStack[sp++] = 67;
                break;
            case 73:
                // Pushes 59 and then 0, leaving 0 on top.
                intStack[sp++] = 59;
                intStack[sp++] = 0;
                break;
            case 74:
                intStack[sp++] = 76;
                break;
            case 75:
                intStack[sp++] = 12;
                break;
            default:
                // Unknown opcodes leave the state untouched and come back to the caller so they
                // can be dispatched elsewhere.
                return opcode;
        }
        return 0;
    }

    /**
     * Each constructor stores its arguments in the register slots, starts with an empty stack and
     * leaves `frameBase` invalid until opcode 3 runs.
     */
    public KernelCrashReportingcreateSentry7lvlFromName1(Object target, int intValue) {objectStack[6]=target; intStack[7]=intValue;sp=0;frameBase=-1;}
    public KernelCrashReportingcreateSentry7lvlFromName1(Object target) {objectStack[6]=target;sp=0;frameBase=-1;}
    public KernelCrashReportingcreateSentry7lvlFromName1(Object target, Object second) {objectStack[6]=target; objectStack[7]=second;sp=0;frameBase=-1;}
}
