/*
 * Interprets single numeric opcodes on a fixed machine of seven slots, where the int and object
 * arrays share one stack pointer, so index i of each array forms one paired entry. Callers build
 * it with a code block, which is stored in object slot 4, and optionally a second object in slot
 * 5. They then set the public frameSize and initialValue fields, call executeOpcode repeatedly,
 * and read result or popped after the opcodes that write them. Object slot 6 and int slot 5 serve
 * as scratch registers that some opcodes save into and reload from. Opcode 3 must run before 4 or
 * 10, because it sets the read position those two step through.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers;

public class KernelCrashReportingFallbackSdkSentryPieces
{
    
    // Runs one instruction of a small stack machine; returns 0 when the code is handled, otherwise the code itself.
    public int executeOpcode(int code) {
        // Every push and pop moves the single stackTop, whichever array it touches. Going past
        // index 6 or below 0 throws ArrayIndexOutOfBoundsException. Fixed slots 4 to 6 lie inside
        // the same arrays, so a push that reaches those indexes writes into them.
        switch (code) {
            case 1:
                objectStack[stackTop++] = objectStack[5];
                break;
            case 2:
                objectStack[stackTop++] = initialValue;
                break;
            case 3:
                // Drops frameSize entries at once and points readIndex at the new top. For
                // example, with stackTop 5 and frameSize 2, both become 3, and cases 4 and 10 then
                // read upward from index 3.
                readIndex = stackTop -= frameSize;
                break;
            case 4:
                // Reads the object at readIndex and clears that slot so the array no longer holds
                // it. readIndex then advances, but stackTop is left as it is.
                popped = objectStack[readIndex++];
                objectStack[readIndex - 1] = null;
                break;
            case 5:
                // Stores the length in the int half of the same slot, then pushes a new byte array
                // of that size into the object half. Both halves stay together at one index.
                intStack[stackTop] = 1024;
                objectStack[stackTop++] = new byte[intStack[stackTop - 1]];
                break;
            case 6:
                // Takes the top object out, parks it in scratch slot 6, and puts the code block
                // from slot 4 in its place. The stack height is the same before and after.
                int temp = stackTop - 1;
                stackTop --;
                Object saved = objectStack[temp];
                objectStack[temp] = null;

                stackTop++;
                objectStack[6] = saved;

                objectStack[temp] = objectStack[4];
                break;
            case 7:
                Object v = objectStack[stackTop -1];
                stackTop --;
                objectStack[stackTop] = null;
                // Pops an object and turns its presence into a flag: 1 when non-null and 0 when
                // null.
                result = v ==null? 0 : 1;
                break;
            case 8:
                // Duplicates the reference to the top object, not the object itself, so both slots
                // point to the same instance.
                objectStack[stackTop] = objectStack[stackTop - 1];
                stackTop++;
                break;
            case 9:
                intStack[stackTop++] = frameSize;
                break;
            case 10:
                // Reads the int at readIndex and advances, which walks upward through the frame
                // set by case 3.
                result = intStack[readIndex++];
                break;
            case 11:
                objectStack[stackTop++] = objectStack[6];
                break;
            case 12:
                // Blanks the top entry in both arrays without lowering stackTop.
                stackTop --;
                objectStack[stackTop] = null;
                intStack[stackTop] = 0;
                stackTop++;
                break;
            case 13:
                // Stores the top int in int scratch slot 5 and overwrites the top object with
                // object scratch slot 6. Case 14 later pushes the saved int back.
                intStack[5] = intStack[stackTop - 1];
                objectStack[stackTop - 1] = objectStack[6];
                break;
            case 14:
                intStack[stackTop] = 0;
                stackTop++;
                intStack[stackTop] = intStack[5];
                stackTop++;
                break;
            case 15:
                // Copies the top object to popped and clears its slot, but unlike case 18 the
                // height does not change.
                popped = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                break;
            case 16:
                intStack[stackTop] = 2;
                stackTop++;
                intStack[stackTop] = 2;
                stackTop++;
                break;
            case 17:
                // Replaces the second entry with the second modulo the top and pops one. For
                // example, 7 and 3 give 1. Java's % keeps the sign of the dividend, so -7 and 3
                // give -1.
                intStack[stackTop - 2] = intStack[stackTop - 2] % intStack[stackTop - 1];
                stackTop--;
                break;
            case 18:
                stackTop--;
                objectStack[stackTop] = null;
                break;
            case 19:
                intStack[stackTop++] = 5;
                break;
            case 20:
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                stackTop--;
                break;
            case 21:
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop] = 128;
                stackTop++;
                break;
            case 22:
                intStack[stackTop] = 2;
                stackTop++;
                break;
            case 23:
                // Pops an int and normalises it to a flag: 0 stays 0, and any other value becomes
                // 1.
                result = intStack[--stackTop];
                result = result == 0 ? 0 : 1;
                break;
            case 24:
                intStack[stackTop] = 4013;
                objectStack[stackTop++] = new byte[intStack[stackTop - 1]];
                break;
            case 25:
                intStack[stackTop] = 25;
                stackTop++;
                // Adds 25 to the top int in place, so 10 becomes 35. Overflow wraps around as Java
                // int arithmetic always does.
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                stackTop--;
                break;
            case 26:
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 27:
                intStack[stackTop++] = 128;
                break;
            case 28:
                result = intStack[--stackTop];
                break;
            case 29:
                intStack[stackTop++] = 95;
                break;
            case 30:
                intStack[stackTop++] = 36;
                break;
            case 31:
                intStack[stackTop++] = 1;
                break;
            case 32:
                intStack[stackTop++] = 0;
                break;
            case 33:
                objectStack[stackTop++] = objectStack[4];
                break;
            case 34:
                intStack[stackTop++] = 120;
                break;
            case 35:
                // Does the same modulo as case 17, then also pops the entry below it and clears
                // its object half. The net height drops by two, and the remainder is left in a
                // vacated int slot.
                intStack[stackTop - 2] = intStack[stackTop - 2] % intStack[stackTop - 1];
                stackTop--;
                stackTop--;
                objectStack[stackTop] = null;
                break;
            case 36:
                break;
            case 37:
                intStack[stackTop++] = 13;
                break;
            case 38:
                intStack[stackTop] = 2;
                stackTop++;
                // Pushes 2 and applies modulo, which reduces the top to its parity. For example, 9
                // becomes 1 and 8 becomes 0.
                intStack[stackTop - 2] = intStack[stackTop - 2] % intStack[stackTop - 1];
                stackTop--;
                break;
            case 39:
                intStack[stackTop] = 43;
                stackTop++;
                // Adds 43 to the top and then duplicates it. For example, 5 becomes the pair 48,
                // 48, one entry taller.
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                stackTop--;
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 40:
                intStack[stackTop] = 128;
                stackTop++;
                // Reduces the top modulo 128, so 300 becomes 44. A negative input keeps its sign:
                // -5 stays -5.
                intStack[stackTop - 2] = intStack[stackTop - 2] % intStack[stackTop - 1];
                stackTop--;
                break;
            case 41:
                intStack[stackTop++] = 37;
                break;
            case 42:
                intStack[stackTop] = 61;
                stackTop++;
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                stackTop--;
                break;
            case 43:
                result = intStack[--stackTop];
                // This is the reverse of case 23: the result is 1 only when the popped int is 0.
                result = result == 0 ? 1 : 0;
                break;
            case 44:
                intStack[stackTop++] = 60;
                break;
            case 45:
                intStack[stackTop++] = 92;
                break;
            case 46:
                intStack[stackTop] = 2;
                stackTop++;
                intStack[stackTop] = 2;
                stackTop++;
                // Pushes two 2s and takes 2 % 2. The net effect is one pushed entry holding 0.
                intStack[stackTop - 2] = intStack[stackTop - 2] % intStack[stackTop - 1];
                stackTop--;
                break;
            case 47:
                intStack[stackTop++] = 45;
                break;
            case 48:
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop] = 128;
                stackTop++;
                // Keeps the original value and pushes its remainder modulo 128 above it. For
                // example, 200 becomes 200, 72.
                intStack[stackTop - 2] = intStack[stackTop - 2] % intStack[stackTop - 1];
                stackTop--;
                break;
            case 49:
                intStack[stackTop] = 55;
                stackTop++;
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                stackTop--;
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 50:
                intStack[stackTop++] = 43;
                break;
            case 51:
                intStack[stackTop] = 0;
                stackTop++;
                intStack[stackTop - 2] = intStack[stackTop - 2] / intStack[stackTop - 1];
                stackTop -= 2;
                objectStack[stackTop] = null;
                break;
            case 52:
                intStack[stackTop++] = 113;
                break;
            case 53:
                stackTop--;
                // Folds the top into the entry below, then copies the sum back up. The pair a, b
                // becomes a+b, a+b, so with 3 and 4 both entries end as 7.
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                stackTop++;
                intStack[stackTop - 1] = intStack[stackTop - 2];
                break;
            case 54:
                objectStack[stackTop++] = null;
                intStack[stackTop - 1] = ((int[]) objectStack[stackTop - 1]).length;
                stackTop--;
                objectStack[stackTop] = null;
                break;
            case 55:
                intStack[stackTop++] = 88;
                break;
            case 56:
                intStack[stackTop++] = 86;
                break;
            case 57:
                // Clears only the object slots below stackTop, so slots 4 to 6 survive unless the
                // stack has grown over them. The stack then restarts with initialValue as its only
                // entry.
                for (int i = stackTop - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                stackTop = 0;
                objectStack[stackTop++] = initialValue;
                break;
            case 58:
                // Peeks at the top int without popping it, unlike case 28.
                result = intStack[stackTop - 1];
                break;
            case 59:
                intStack[stackTop] = 47;
                stackTop++;
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                stackTop--;
                break;
            case 60:
                intStack[stackTop++] = 65;
                break;
            case 61:
                intStack[stackTop++] = 85;
                break;
            case 62:
                objectStack[stackTop++] = objectStack[4];
                // Pushes the code block and then the second constructor object. Slot 5 is null
                // when the one-argument constructor was used.
                objectStack[stackTop++] = objectStack[5];
                break;
            case 63:
                intStack[stackTop++] = 119;
                break;
            case 64:
                objectStack[stackTop++] = null;
                break;
            case 65:
                Object array = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                // The popped object must be an int[], or the cast throws ClassCastException. Its
                // length is written into the int half of the slot being vacated, so the length
                // sits just above the new top.
                intStack[stackTop - 1] = ((int[]) array).length;
                stackTop --;
                objectStack[stackTop] = null;
                break;
            case 66:
                objectStack[stackTop++] = null;
                intStack[stackTop - 1] = ((int[]) objectStack[stackTop - 1]).length;
                break;
            case 67:
                intStack[stackTop++] = 98;
                break;
            case 68:
                intStack[stackTop++] = 90;
                break;
            case 69:
                intStack[stackTop] = 61;
                stackTop++;
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                stackTop--;
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 70:
                intStack[stackTop] = 19;
                stackTop++;
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                stackTop--;
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 71:
                intStack[stackTop++] = 101;
                break;
            case 72:
                intStack[stackTop] = 27;
                stackTop++;
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                stackTop--;
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 73:
                intStack[stackTop++] = 27;
                break;
            case 74:
                intStack[stackTop++] = 0;
                break;
            case 75:
                // Integer division truncates toward zero, so 7 and 2 give 3, and -7 and 2 give -3.
                intStack[stackTop - 2] = intStack[stackTop - 2] / intStack[stackTop - 1];
                stackTop--;
                break;
            case 76:
                intStack[stackTop] = 79;
                stackTop++;
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                stackTop--;
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 77:
                intStack[stackTop++] = 91;
                break;
            case 78:
                intStack[stackTop++] = 51;
                break;
            case 79:
                intStack[stackTop++] = 99;
                break;
            case 80:
                stackTop--;
                // Performs the same fold and copy as case 53, giving a+b, a+b, and then pushes 128
                // on top, so the height grows by one.
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                stackTop++;
                intStack[stackTop - 1] = intStack[stackTop - 2];
                intStack[stackTop] = 128;
                stackTop ++;
                break;
            case 81:
                intStack[stackTop] = 89;
                stackTop++;
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                stackTop--;
                break;
            default:
                // Any unlisted code comes back unchanged so the caller can handle it. Code 0 also
                // lands here, and its return of 0 looks the same as a handled code.
                return code;
        }
        
        // A return of 0 tells the caller that the opcode ran. State changes live only in the
        // fields, not in the return value.
        return 0;
    }

    /**
     * Holds int operands. Its indexes are paired with objectStack through stackTop, and index 5
     * doubles as a scratch register for cases 13 and 14.
     */
    private final int[] intStack = new int[7];
    private final long[] longStack = new long[7];
    private final float[] floatStack = new float[7];
    private final double[] doubleStack = new double[7];
    /**
     * Holds object operands. Index 4 holds the code block, index 5 the optional second object, and
     * index 6 scratch values written by case 6.
     */
    private final Object[] objectStack = new Object[7];
    private int stackTop;
    /**
     * Starts at -1 and is only given a valid position by case 3. Cases 4 and 10 run before that
     * would index -1 and throw.
     */
    private int readIndex;
    
    // Generic fields
    public int frameSize;
    /**
     * Pushed by cases 2 and 57. It must be set before those run, or they push null.
     */
    public Object initialValue;
    /**
     * Written by the flag and pop opcodes (7, 10, 23, 28, 43, 58). It keeps its last value until
     * the next of them runs.
     */
    public int result;
    public long spareLong2;
    public float spareFloat1;
    /**
     * Receives objects taken off by cases 4 and 15, so it keeps a reference after the slot is
     * cleared.
     */
    public Object popped;
    public float spareFloat2;
    public double spareDouble1;
    public long spareLong1;
    public double spareDouble2;

    public KernelCrashReportingFallbackSdkSentryPieces(Object codeBlock) {
        // Both constructors leave the stack empty with readIndex at -1, so the first opcode sees
        // no operands.
        objectStack[4] = codeBlock;
        stackTop = 0;
        readIndex = -1;
    }

    public KernelCrashReportingFallbackSdkSentryPieces(Object codeBlock, Object localOpt) {
        objectStack[4] = codeBlock;
        // Stores the extra object where cases 1 and 62 read it.
        objectStack[5] = localOpt;
        stackTop = 0;
        readIndex = -1;
    }
}
