/*
 * Runs one stack-machine instruction per call to step, over five typed stacks of six slots that
 * all share one stackPointer, with the two constructor objects kept in object slots 4 and 5.
 * Callers supply inputs through intOperand and objectOperand and read outputs from intResult and
 * objectResult. step returns 0 for a handled code and hands back any unknown code unchanged. Case
 * 2 must run before cases 3 or 8, because framePointer starts at -1 and reading there would throw
 * ArrayIndexOutOfBoundsException.
 */
package io.weldaria.softpos.trustsdk;

public class TrustErrorSecurityErrorDevModeEnabledError {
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
    /**
     * Every typed array is indexed by the same stackPointer, so an int push and an object push at
     * the same depth use the same slot number in different arrays.
     */
    private final int[] intStack;
    private final long[] longStack;
    private final float[] floatStack;
    private final double[] doubleStack;
    private final Object[] objectStack;
    /**
     * Next free slot; an object push made while this is 4 or 5 overwrites a constructor object,
     * after which cases 1, 4 and 6 push the new value instead.
     */
    private int stackPointer;
    private int framePointer;

    // Runs a single stack-machine instruction; returns 0 when handled, otherwise the code itself.
    public int step(int code) {
        switch (code) {
            case 1:
                objectStack[stackPointer] = objectStack[4];
                stackPointer++;
                break;
            case 2:
                // Drops intOperand entries and makes the new top the frame base, e.g. stackPointer
                // 3 with intOperand 2 sets both pointers to 1; cases 3 and 8 then read upward from
                // that base.
                stackPointer -= intOperand;
                framePointer = stackPointer;
                break;
            case 3:
                objectResult = objectStack[framePointer];
                // Clearing the slot leaves objectResult as the only reference from this instance.
                objectStack[framePointer] = null;
                framePointer++;
                break;
            case 4:
                objectStack[stackPointer] = objectStack[5];
                stackPointer++;
                break;
            case 5:
                intStack[stackPointer] = intOperand;
                stackPointer++;
                break;
            case 6:
                objectStack[stackPointer] = objectStack[4];
                // Copies the slot just written, so both new entries hold the first constructor
                // object.
                objectStack[stackPointer + 1] = objectStack[stackPointer];
                stackPointer += 2;
                break;
            case 7:
                stackPointer--;
                // Pops two ints and pushes their bitwise OR, e.g. 5 and 2 leave 7.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] | intStack[stackPointer];
                break;
            case 8:
                intResult = intStack[framePointer];
                framePointer++;
                break;
            case 9:
                objectStack[stackPointer] = objectOperand;
                stackPointer++;
                break;
            case 10:
                objectStack[stackPointer] = null;
                stackPointer++;
                break;
            case 11:
                intStack[stackPointer] = 2;
                stackPointer++;
                break;
            case 12:
                // The free slot above the top is scratch for the divisor and stackPointer does not
                // rise, so the top is replaced by its remainder mod 2; Java's % keeps the sign, so
                // -3 becomes -1.
                intStack[stackPointer] = 2;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                break;
            case 13:
                stackPointer--;
                objectStack[stackPointer] = null;
                break;
            case 14:
                break;
            case 15:
                // stackPointer is not lowered, so this slot still counts toward depth but now
                // holds null.
                objectResult = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                break;
            case 16:
                intStack[stackPointer] = 113;
                // Adds 113 to the top in place using the same scratch slot; depth is unchanged and
                // overflow wraps.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                break;
            case 17:
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                break;
            case 18:
                intStack[stackPointer] = 128;
                // Top is reduced mod 128 in place, e.g. 300 becomes 44.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                break;
            case 19:
                stackPointer--;
                // Pops the divisor and replaces the entry below with the remainder; a zero divisor
                // throws ArithmeticException.
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                break;
            case 20:
                stackPointer--;
                // Pops the top int and turns it into a flag: any nonzero value gives 1, zero gives
                // 0.
                intResult = intStack[stackPointer] == 0 ? 0 : 1;
                break;
            case 21:
                intStack[stackPointer] = 81;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                break;
            case 22:
                intStack[stackPointer] = 128;
                stackPointer++;
                break;
            case 23:
                stackPointer--;
                intResult = intStack[stackPointer];
                break;
            case 24:
                intStack[stackPointer] = 88;
                stackPointer++;
                break;
            case 25:
                intStack[stackPointer] = 99;
                stackPointer++;
                break;
            case 26:
                // Clears every live object slot, then leaves objectOperand as the only entry at
                // depth 1. Int slots keep their old values.
                for (int i = stackPointer - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                stackPointer = 1;
                objectStack[0] = objectOperand;
                break;

            default:
                return code;
        }
        return 0;
    }

    public TrustErrorSecurityErrorDevModeEnabledError(Object obj, Object obj2) {
        // Slots 4 and 5 of the object stack are taken by the constructor objects, leaving slots 0
        // to 3 for working object values.
        this.intStack = new int[6];
        this.longStack = new long[6];
        this.floatStack = new float[6];
        this.doubleStack = new double[6];
        this.objectStack = new Object[6];
        this.objectStack[4] = obj;
        this.objectStack[5] = obj2;
        this.stackPointer = 0;
        // -1 means no frame exists yet; only case 2 assigns a real frame base.
        this.framePointer = -1;
    }

}
