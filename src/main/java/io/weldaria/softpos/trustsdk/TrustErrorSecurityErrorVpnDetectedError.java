/*
 * Interprets one stack-machine instruction per call to step, using six-slot typed stacks that
 * share one stackPointer, with the constructor objects stored in object slots 4 and 5. Inputs
 * arrive in intOperand and objectOperand; results leave through intResult and objectResult. The
 * instruction set mixes pushes of those objects, reference comparison, and int arithmetic by
 * constants and by mod 128 or 2. An unknown code is returned unchanged while handled codes return
 * 0. Case 1 has to set framePointer before cases 2 or 6 read from it.
 */
package io.weldaria.softpos.trustsdk;

public class TrustErrorSecurityErrorVpnDetectedError {
    public int intResult;
    public int intOperand;
    public long longValue;
    public float floatValue;
    public double doubleValue;
    public long spareLong;
    public float spareFloat;
    public double spareDouble;
    public Object objectOperand;
    public Object objectResult;
    private final int[] intStack;
    private final long[] longStack;
    private final float[] floatStack;
    private final double[] doubleStack;
    private final Object[] objectStack;
    private int stackPointer;
    private int framePointer;

    // Runs a single stack-machine instruction; returns 0 when handled, otherwise the code itself.
    public int step(int code) {
        switch (code) {
            case 1:
                // Drops intOperand entries and sets the frame base to the new top, e.g.
                // stackPointer 4 with intOperand 3 puts both pointers at 1.
                stackPointer -= intOperand;
                framePointer = stackPointer;
                break;
            case 2:
                // Each call returns the next frame entry and clears its slot, so a second call
                // yields the entry one above the base.
                objectResult = objectStack[framePointer];
                objectStack[framePointer] = null;
                framePointer++;
                break;
            case 3:
                objectStack[stackPointer] = objectStack[4];
                // Pushes the first then the second constructor object, leaving the second on top.
                objectStack[stackPointer + 1] = objectStack[5];
                stackPointer += 2;
                break;
            case 4:
                objectStack[stackPointer] = objectStack[4];
                objectStack[stackPointer + 1] = objectStack[stackPointer];
                stackPointer += 2;
                break;
            case 5:
                intStack[stackPointer] = intOperand;
                stackPointer++;
                break;
            case 6:
                intResult = intStack[framePointer];
                framePointer++;
                break;
            case 7:
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] | intStack[stackPointer];
                break;
            case 8:
                objectStack[stackPointer] = objectOperand;
                stackPointer++;
                break;
            case 9:
                objectStack[stackPointer] = objectStack[4];
                stackPointer++;
                break;
            case 10:
                objectStack[stackPointer] = null;
                // Pushes null beneath the first constructor object.
                objectStack[stackPointer + 1] = objectStack[4];
                stackPointer += 2;
                break;
            case 11:
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                stackPointer++;
                break;
            case 12:
                // Pops two objects and compares them by reference rather than equals; intResult is
                // 1 only for the same instance or two nulls, and both slots are cleared.
                stackPointer -= 2;
                Object first = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                Object second = objectStack[stackPointer + 1];
                objectStack[stackPointer + 1] = null;
                intResult = first == second ? 1 : 0;
                break;
            case 13:
                objectResult = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                break;
            case 14:
                intStack[stackPointer] = 2;
                stackPointer++;
                break;
            case 15:
                intStack[stackPointer] = 2;
                // Reduces the top int mod 2 in place, then drops one slot and clears its object
                // entry, so depth falls by one.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                stackPointer--;
                objectStack[stackPointer] = null;
                break;
            case 16:
                break;
            case 17:
                intStack[stackPointer] = 83;
                stackPointer++;
                break;
            case 18:
                stackPointer--;
                // Pops two ints and pushes their sum; overflow wraps in two's complement.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                break;
            case 19:
                intStack[stackPointer] = intStack[stackPointer - 1];
                // Pushes top mod 128 above the untouched original, e.g. 300 leaves 300 then 44;
                // the write at stackPointer + 1 needs stackPointer at most 4.
                intStack[stackPointer + 1] = 128;
                intStack[stackPointer] = intStack[stackPointer] % intStack[stackPointer + 1];
                stackPointer++;
                break;
            case 20:
                intStack[stackPointer] = 2;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                break;
            case 21:
                stackPointer--;
                // Opposite flag to the other checks: a popped zero gives intResult 1, any other
                // value gives 0.
                intResult = intStack[stackPointer] == 0 ? 1 : 0;
                break;
            case 22:
                intStack[stackPointer] = 43;
                stackPointer++;
                break;
            case 23:
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                break;
            case 24:
                intStack[stackPointer] = 128;
                stackPointer++;
                break;
            case 25:
                stackPointer--;
                // Pops the divisor and leaves the remainder of the entry below; dividing by zero
                // throws ArithmeticException.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                break;
            default:
                return code;
        }
        return 0;
    }

    public TrustErrorSecurityErrorVpnDetectedError(Object obj, Object obj2) {
        this.intStack = new int[6];
        this.longStack = new long[6];
        this.floatStack = new float[6];
        this.doubleStack = new double[6];
        this.objectStack = new Object[6];
        this.objectStack[4] = obj;
        this.objectStack[5] = obj2;
        this.stackPointer = 0;
        // Starts with an empty stack and no frame; case 1 assigns the first real frame base.
        this.framePointer = -1;
    }
}
