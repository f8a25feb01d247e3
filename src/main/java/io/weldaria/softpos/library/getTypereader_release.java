/*
 * Interprets single integer opcodes as a small stack machine. Each execute call reads or changes
 * parallel int and object arrays that share one stack index, stackTop, plus a second index,
 * readPointer, that walks entries from a base upward. Values come in through count and input and
 * leave through result and flag. The constructor places two objects at object slots 5 and 6, and
 * opcodes 5 and 6 use slot 7, so these fixed slots share the array with pushed entries.
 */
package io.weldaria.softpos.library;

public class getTypereader_release {
    /**
     * Starts at -1, so opcodes 15 and 4 need opcode 3 to run first or they index outside the
     * arrays.
     */
    private int readPointer;
    private int stackTop;
    public int count;
    public Object result;
    public Object input;


    /*Integer stack*/
    private final int[] intStack = new int[8];
    private final long[] longStack = new long[8];
    private final float[] floatStack = new float[8];
    private final double[] doubleStack = new double[8];
    private final Object[] objectStack = new Object[8];


    public long longCounter;
    public double doubleValue;
    public float floatValue;
    public int flag;
    public long longValue;
    public double doubleResult;
    public float floatResult;

    /**
     * Runs one stack-machine instruction. Returns 0 when the instruction is known,
     * otherwise the given code unchanged.
     */
    public int execute(int entryPoint)
    {
        switch (entryPoint) {
            case 15:
                flag = intStack[readPointer++];
                return 0;
            case 11:
                intStack[stackTop++] = count;
                return 0;
            case 18:
                flag = intStack[--stackTop] != 0 ? 1 : 0;
                return 0;
            case 3:
                // Drops count entries and points readPointer at the new top, e.g. stackTop 5 and
                // count 2 leave both at 3.
                readPointer = stackTop -= count;
                return 0;
            case 2:
                objectStack[stackTop++] = objectStack[6];
                return 0;
            case 9:
                break;
            case 4:
                result = objectStack[readPointer];
                objectStack[readPointer++] = null;
                return 0;
            case 17:
                intStack[stackTop++] = 2;
                return 0;
            case 5:
            {
                // Pops the top object into slot 7, which opcode 6 later pushes back.
                Object top = objectStack[--stackTop];
                objectStack[stackTop] = null;
                objectStack[7] = top;
                return 0;
            }
            case 6:
                objectStack[stackTop++] = objectStack[6];
                objectStack[stackTop++] = objectStack[7];
                objectStack[stackTop++] = null;
                return 0;
            case 13:
                // adds the two topmost values and stores the sum in both slots
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                stackTop++;
                intStack[stackTop - 1] = intStack[stackTop - 2];
                return 0;
            case 12:
                intStack[stackTop++] = 35;
                return 0;
            case 1:
                objectStack[stackTop++] = input;
                return 0;
            case 10:
                // Copies the top object out and clears its slot but leaves stackTop unchanged.
                result = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                break;
            case 7:
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                // Pops the second 2 and leaves 2 % 2 = 0, so the net effect is one pushed zero.
                stackTop--;
                intStack[stackTop - 1] %= intStack[stackTop];
                return 0;
            case 8:
                objectStack[--stackTop] = null;
                return 0;
            case 14:
                intStack[stackTop++] = 128;
                return 0;
            case 16:
                // Pops the divisor and replaces the next value with the remainder, e.g. 7 and 3
                // leave 1; a zero divisor throws ArithmeticException.
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            default:
                // An unknown nonzero code comes back as given, distinct from the 0 that known
                // opcodes return.
                return entryPoint;
        }
        return 0;
    }

    public getTypereader_release(Object obj, Object obj2)
    {
        objectStack[5] = obj;
        objectStack[6] = obj2;
        stackTop = 0;
        readPointer = -1;
    }
}
