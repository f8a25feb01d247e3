/*
 * Interprets a small stack machine one instruction at a time: the caller sets the public input
 * fields, calls execute with an instruction number, and reads condFlag, resultObject or resultLong
 * back. Five typed arrays share one stackTop, so a slot's value lives in whichever array matches
 * its type, and the same index in the other arrays keeps stale data. Object slots 14 and 15 hold
 * the constructor arguments and int slot 16 holds one saved value, so pushing past index 13 would
 * overwrite them. Instruction 3 marks a block of argument slots that instructions 4, 12 and 42
 * then read upward through readIndex.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers;

public class KernelCrashReportingcreateSentry81 {
    /**
     * Typed stacks indexed together by stackTop; the length of 17 leaves room for the reserved
     * slots 14 to 16 above the working area.
     */
    private final int[] intStack = new int[17];
    private final long[] longStack = new long[17];
    private final float[] floatStack = new float[17];
    private final double[] doubleStack = new double[17];
    private final Object[] objectStack = new Object[17];
    /**
     * Index of the next free slot, so the current top is at stackTop - 1; the stack is empty at 0.
     */
    private int stackTop;
    /**
     * Start of the argument block; it stays -1 until instruction 3 sets it, so reading before that
     * would index -1 and throw.
     */
    private int readIndex;
    /**
     * Set by the caller before execute: inputObject is pushed by instructions 1 and 69, inputFloat
     * by 37, and argCount is used by 3 and 13.
     */
    public Object inputObject;
    public float inputFloat;
    public int argCount;
    /**
     * Outputs the caller reads after execute: resultObject from instructions 4 and 21, resultLong
     * from 42.
     */
    public Object resultObject;
    public long resultLong;
    /**
     * Branch result: 1 or 0 from the test instructions, or a raw int from 12, 32 and 64.
     */
    public int condFlag;
    public float spareFloat;
    public long spareLong;
    public double spareDouble;
    public double auxDouble;

    /**
     * Keeps the argument in reserved slot 14, which instructions 5, 57 and 68 push; slot 15 stays
     * null until instruction 15 stores into it.
     */
    public KernelCrashReportingcreateSentry81(Object input) {
        objectStack[14] = input;
        stackTop = 0;
        readIndex = -1;
    }

    /**
     * Fills both reserved slots: slot 14 is pushed by 5, 57 and 68, slot 15 by 2, 16 and 68.
     */
    public KernelCrashReportingcreateSentry81(Object firstArg, Object secondArg) {
        objectStack[14] = firstArg;
        objectStack[15] = secondArg;
        stackTop = 0;
        readIndex = -1;
    }

    /*
     * Runs a single stack-machine instruction. Returns 0 when the instruction
     * was handled, otherwise the unknown instruction index itself.
     */
    public int execute(final int instructionIndex) {
        switch (instructionIndex) {
            case 1: {
                objectStack[stackTop++] = inputObject;
                return 0;
            }
            case 2: {
                objectStack[stackTop++] = objectStack[15];
                return 0;
            }
            case 3: {
                // Pops argCount slots and points readIndex at the lowest one, e.g. stackTop 5 and
                // argCount 2 give stackTop 3 and readIndex 3, so later reads take slot 3, then 4.
                stackTop -= argCount;
                readIndex = stackTop;
                return 0;
            }
            case 4: {
                // Takes the next argument object and clears its slot without moving stackTop.
                int readIndex1 = readIndex++;
                Object val = objectStack[readIndex1];
                objectStack[readIndex1] = null;
                resultObject = val;
                return 0;
            }
            case 5: {
                objectStack[stackTop++] = objectStack[14];
                return 0;
            }
            case 6: {
                intStack[stackTop++] = 0;
                return 0;
            }
            case 7: {
                // Replaces the byte[] on top with its length, then pops three slots as int[]
                // target, index and value, e.g. [arr, 4, bytes of length 10] stores 10 into
                // arr[4].
                Object val = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((byte[]) val).length;
                stackTop -= 3;
                Object target = objectStack[stackTop];
                objectStack[stackTop] = null;
                ((int[]) target)[intStack[stackTop + 1]] = intStack[stackTop + 2];
                return 0;
            }
            case 8: {
                // Pops the top object; condFlag is 1 when it is non-null.
                condFlag = objectStack[--stackTop] != null ? 1 : 0;
                objectStack[stackTop] = null;
                return 0;
            }
            case 9: {
                // Duplicates only the object slot; the int at the new slot keeps whatever stale
                // value it held.
                objectStack[stackTop] = objectStack[stackTop - 1];
                stackTop++;
                return 0;
            }
            case 10: {
                intStack[stackTop++] = 512;
                return 0;
            }
            case 11: {
                // Leaves the byte[] in place and pushes its length above it, e.g. a 5-byte array
                // gives [bytes, 5].
                objectStack[stackTop] = objectStack[stackTop - 1];
                stackTop++;
                intStack[stackTop - 1] = ((byte[]) objectStack[stackTop - 1]).length;
                objectStack[stackTop - 1] = null;
                return 0;
            }
            case 12: {
                // Reads the next int argument into condFlag and advances readIndex.
                condFlag = intStack[readIndex++];
                return 0;
            }
            case 13: {
                intStack[stackTop++] = argCount;
                return 0;
            }
            case 14: {
                // Pops one slot and clears its object so the stack holds no reference to it.
                stackTop--;
                objectStack[stackTop] = null;
                return 0;
            }
            case 15: {
                // Pops the top object into reserved slot 15, replacing the second argument for
                // later pushes by 2, 16 and 68.
                stackTop--;
                Object val = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[15] = val;
                return 0;
            }
            case 16: {
                // With [int[] arr, index] on top, saves arr[index] in intStack[16] and puts slot
                // 15's object where the array was, so the depth drops by one; instruction 17
                // pushes the saved value back.
                stackTop--;
                Object val = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((int[]) val)[intStack[stackTop]];
                stackTop--;
                intStack[16] = intStack[stackTop];
                objectStack[stackTop] = objectStack[15];
                stackTop++;
                return 0;
            }
            case 17: {
                intStack[stackTop++] = intStack[16];
                return 0;
            }
            case 18: {
                // Pushes two int 2s.
                intStack[stackTop] = 2;
                stackTop++;
                intStack[stackTop] = 2;
                stackTop++;
                return 0;
            }
            case 19: {
                // Java remainder keeps the dividend's sign, so -7 % 2 is -1; a zero divisor throws
                // ArithmeticException.
                stackTop--;
                intStack[stackTop - 1] %= intStack[stackTop];
                return 0;
            }
            case 20: {
                break;
            }
            case 21: {
                // Copies the top object into resultObject and clears the slot but leaves stackTop
                // unchanged; like 20 it ends through the shared return 0.
                Object val = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                resultObject = val;
                break;
            }
            case 22: {
                intStack[stackTop++] = 2;
                return 0;
            }
            case 23: {
                // Net effect pops one slot: the top is reduced modulo 2 and then dropped, with its
                // object cleared.
                intStack[stackTop] = 2;
                stackTop++;
                stackTop--;
                intStack[stackTop - 1] %= intStack[stackTop];
                stackTop--;
                objectStack[stackTop] = null;
                return 0;
            }
            case 24: {
                intStack[stackTop++] = 41;
                return 0;
            }
            case 25: {
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                return 0;
            }
            case 26: {
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            }
            case 27: {
                // Reduces the top modulo 128 in place, e.g. 300 becomes 44 and -5 stays -5.
                intStack[stackTop] = 128;
                stackTop++;
                stackTop--;
                intStack[stackTop - 1] %= intStack[stackTop];
                return 0;
            }
            case 28: {
                // Pops the top int; condFlag is 1 when it is nonzero, while 30 gives 1 when it is
                // zero.
                condFlag = intStack[--stackTop] != 0 ? 1 : 0;
                return 0;
            }
            case 29: {
                // Adds 123 to the top int in place.
                intStack[stackTop] = 123;
                stackTop++;
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                return 0;
            }
            case 30: {
                condFlag = intStack[--stackTop] == 0 ? 1 : 0;
                return 0;
            }
            case 31: {
                // Reduces the top modulo 2 in place, so an odd value gives 1, or -1 when negative.
                intStack[stackTop] = 2;
                stackTop++;
                stackTop--;
                intStack[stackTop - 1] %= intStack[stackTop];
                return 0;
            }
            case 32: {
                // Pops the top int and copies it into condFlag unchanged.
                condFlag = intStack[--stackTop];
                return 0;
            }
            case 33: {
                intStack[stackTop++] = 1;
                return 0;
            }
            case 34: {
                // Pushes 2 then 1, leaving 1 on top.
                intStack[stackTop] = 2;
                stackTop++;
                intStack[stackTop] = 1;
                stackTop++;
                return 0;
            }
            case 35: {
                // Narrows the top to a signed byte, e.g. 200 becomes -56; 40 does the same for
                // short, so 40000 becomes -25536.
                intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
                return 0;
            }
            case 36: {
                stackTop--;
                objectStack[stackTop] = null;
                // Replaces the top object with the int -1 at the same depth.
                intStack[stackTop++] = -1;
                return 0;
            }
            case 37: {
                floatStack[stackTop++] = inputFloat;
                return 0;
            }
            case 38: {
                floatStack[stackTop] = 0f;
                stackTop++;
                stackTop--;
                // Compares the float on top with 0 into 1, 0 or -1 and adds that to the int below;
                // NaN fails both tests and gives -1.
                intStack[stackTop - 1] = floatStack[stackTop - 1] > floatStack[stackTop] ? 1
                        : (floatStack[stackTop - 1] == floatStack[stackTop] ? 0 : -1);
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                return 0;
            }
            case 39: {
                floatStack[stackTop] = 0f;
                stackTop++;
                stackTop--;
                // Same comparison as 38, but the result stays on top instead of being added.
                intStack[stackTop - 1] = floatStack[stackTop - 1] > floatStack[stackTop] ? 1
                        : (floatStack[stackTop - 1] == floatStack[stackTop] ? 0 : -1);
                return 0;
            }
            case 40: {
                intStack[stackTop - 1] = (short) intStack[stackTop - 1];
                return 0;
            }
            case 41: {
                intStack[stackTop++] = 34;
                return 0;
            }
            case 42: {
                // Reads the next long argument into resultLong and advances readIndex.
                resultLong = longStack[readIndex++];
                return 0;
            }
            case 43: {
                longStack[stackTop++] = 0l;
                return 0;
            }
            case 44: {
                stackTop--;
                // Pops the top and subtracts it from the int below.
                intStack[stackTop - 1] -= intStack[stackTop];
                return 0;
            }
            case 45: {
                intStack[stackTop++] = 48;
                return 0;
            }
            case 46: {
                intStack[stackTop++] = -46;
                return 0;
            }
            case 47: {
                intStack[stackTop++] = 16;
                return 0;
            }
            case 48: {
                stackTop--;
                // With [a, b, s] on top, computes a - (b >> s) with an arithmetic shift, e.g.
                // [100, 64, 2] leaves 84.
                intStack[stackTop - 1] >>= intStack[stackTop];
                stackTop--;
                intStack[stackTop - 1] -= intStack[stackTop];
                return 0;
            }
            case 49: {
                intStack[stackTop++] = -1;
                return 0;
            }
            case 50: {
                // Compares the two top ints, sets condFlag to 1 when they are equal, and pops
                // both.
                condFlag = intStack[stackTop - 2] == intStack[stackTop - 1] ? 1 : 0;
                stackTop--;
                stackTop--;
                return 0;
            }
            case 51: {
                intStack[stackTop++] = 7;
                return 0;
            }
            case 52: {
                // With [x, a, b] on top, computes a % b and then pops both the remainder and x,
                // clearing x's object, so the depth drops by two.
                stackTop--;
                intStack[stackTop - 1] %= intStack[stackTop];
                stackTop--;
                objectStack[stackTop] = null;
                return 0;
            }
            case 53: {
                // Net effect pushes one 0, computed as 2 % 2.
                intStack[stackTop] = 2;
                stackTop++;
                intStack[stackTop] = 2;
                stackTop++;
                stackTop--;
                intStack[stackTop - 1] %= intStack[stackTop];
                return 0;
            }
            case 54: {
                // Adds 65 to the top int in place.
                intStack[stackTop] = 65;
                stackTop++;
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                return 0;
            }
            case 55: {
                intStack[stackTop++] = 119;
                return 0;
            }
            case 56: {
                objectStack[stackTop++] = null;
                return 0;
            }
            case 57: {
                // Pushes the first argument twice.
                objectStack[stackTop] = objectStack[14];
                stackTop++;
                objectStack[stackTop] = objectStack[stackTop - 1];
                stackTop++;
                return 0;
            }
            case 58: {
                // Adds 73 to the top int and then duplicates it.
                intStack[stackTop] = 73;
                stackTop++;
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            }
            case 59: {
                intStack[stackTop++] = 128;
                return 0;
            }
            case 60: {
                intStack[stackTop++] = 53;
                return 0;
            }
            case 61: {
                // Adds the two top ints, duplicates the sum and pushes 128 above it.
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop] = 128;
                stackTop++;
                return 0;
            }
            case 62: {
                intStack[stackTop++] = 47;
                return 0;
            }
            case 63: {
                intStack[stackTop++] = 72;
                return 0;
            }
            case 64: {
                // Copies the top int into condFlag without popping it.
                condFlag = intStack[stackTop - 1];
                return 0;
            }
            case 65: {
                intStack[stackTop++] = 93;
                return 0;
            }
            case 66: {
                // Adds 89 to the top int and then duplicates it.
                intStack[stackTop] = 89;
                stackTop++;
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            }
            case 67: {
                intStack[stackTop++] = 63;
                return 0;
            }
            case 68: {
                // Pushes the first argument and then the second.
                objectStack[stackTop] = objectStack[14];
                stackTop++;
                objectStack[stackTop] = objectStack[15];
                stackTop++;
                return 0;
            }
            case 69: {
                // Clears every object slot below the top and resets the stack so it holds only
                // inputObject; the reserved slots 14 and 15 keep their values while the depth is
                // 14 or less.
                for (int i = stackTop - 1; i >= 0; i--)
                    objectStack[i] = null;
                stackTop = 0;
                objectStack[stackTop++] = inputObject;
                return 0;
            }
            case 70: {
                intStack[stackTop++] = 79;
                return 0;
            }
            case 71: {
                intStack[stackTop++] = 13;
                return 0;
            }
            case 72: {
                // Adds the two top ints and then duplicates the sum.
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            }
            case 73: {
                intStack[stackTop++] = 111;
                return 0;
            }
            case 74: {
                intStack[stackTop++] = 18;
                return 0;
            }
            case 75: {
                intStack[stackTop] = 0;
                stackTop++;
                stackTop--;
                intStack[stackTop - 1] /= intStack[stackTop];
                stackTop--;
                objectStack[stackTop] = null;
                return 0;
            }
            case 76: {
                intStack[stackTop++] = 75;
                return 0;
            }
            default:
                // Unknown numbers come back unchanged, so a nonzero return tells the caller the
                // instruction was not handled.
                return instructionIndex;
        }

        return 0;
    }
}
