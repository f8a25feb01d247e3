/*
 * Interprets integer opcodes one at a time against a fixed seven-slot stack, where each position
 * can hold an int or an object in parallel arrays that share the single stackTop index. Callers
 * set operand and input before calling execute, then read flag and result afterwards. The
 * constructor seeds slots 5 and 6 with two objects, which opcodes 15 and 2 push back. Opcode 3
 * drops operand slots and marks where opcodes 4 and 7 begin reading upward, and opcode 39 resets
 * the stack to hold only input.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers;

/**
 * Small stack machine; {@link #execute(int)} runs a single opcode.
 */
public class PickingMockCardAlertKt {

    /**
     * Int and object slots at the same index belong to one stack position, and which array is
     * meaningful depends on the opcode that wrote it. Pushing beyond index 6 throws
     * ArrayIndexOutOfBoundsException, and pushing into slots 5 or 6 overwrites the constructor
     * objects.
     */
    private final int[] intStack = new int[7];
    private final long[] longStack = new long[7];
    private final float[] floatStack = new float[7];
    private final double[] doubleStack = new double[7];
    private final Object[] objectStack = new Object[7];

    /**
     * readIndex starts at -1, so opcode 4 or 7 run before any opcode 3 fails with an out-of-bounds
     * index.
     */
    private int readIndex;
    private int stackTop;

    /**
     * Opcodes 14, 16 and 29 leave 0 or 1 here, while opcodes 7 and 32 copy a raw int.
     */
    public int flag;

    public int operand;
    public Object input;
    public Object result;

    public float floatValue;
    public float secondaryFloatValue;
    public double doubleValue;
    public double secondaryDoubleValue;
    public long longValue;
    public long secondaryLongValue;

    public PickingMockCardAlertKt(
            Object instance,
            Object expected
    ) {
        // Slots 5 and 6 of the object stack hold the constructor arguments
        objectStack[5] = instance;
        objectStack[6] = expected;
        stackTop = 0;
        readIndex = -1;
    }

    public int execute( int instruction ) {
        switch( instruction ) {
            case  1: objectStack[stackTop++] = input; return 0;
            case  2: objectStack[stackTop++] = objectStack[ 6 ]; return 0;
            // Example: stackTop 4 and operand 3 leave stackTop and readIndex both at 1, so the
            // three dropped slots are then read in the order they were pushed.
            case  3: readIndex = stackTop -= operand; return 0;
            case  4: {
                result = objectStack[readIndex++];
                // Clearing the read slot releases the reference held by the stack.
                objectStack[ readIndex - 1 ] = null;
                return 0;
            }
            // The index expression with stackTop++ is evaluated before the right side, so stackTop
            // - 2 names the old top, and this duplicates it.
            case  5: objectStack[stackTop++] = objectStack[stackTop - 2]; return 0;
            case  6: {
                objectStack[stackTop++] = objectStack[stackTop - 2];
                Object value = objectStack[ stackTop - 1 ];
                objectStack[ stackTop - 1 ] = null;
                // The duplicated object is replaced in place by its length as an Object[], which
                // throws ClassCastException for other types.
                intStack[stackTop - 1] = ((Object[]) value).length;
                return 0;
            }
            case  7: flag = intStack[readIndex++]; return 0;
            case  8: intStack[stackTop++] = operand; return 0;
            case  9: {
                intStack[stackTop++] = 16;
                // Pushes 16 and shifts arithmetically, so 0x50000 becomes 5, then pushes 23 on
                // top.
                intStack[stackTop - 2] = intStack[stackTop - 2] >> intStack[stackTop - 1];
                stackTop--;
                intStack[stackTop++] = 23;
                return 0;
            }
            case 10: {
                intStack[stackTop++] = 0;
                intStack[stackTop++] = 0;
                return 0;
            }
            case 11: {
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                stackTop--;
                return 0;
            }
            case 12: {
                intStack[stackTop++] = 16;
                intStack[stackTop - 2] = intStack[stackTop - 2] >> intStack[stackTop - 1];
                stackTop--;
                return 0;
            }
            case 13: {
                // Keeps only the low 16 bits as an unsigned value, so 70000 becomes 4464.
                intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                return 0;
            }
            // Sets flag to 1 when the popped int is zero, the inverse of opcode 29.
            case 14: flag = intStack[--stackTop] != 0 ? 0 : 1; return 0;
            case 15: objectStack[stackTop++] = objectStack[ 5 ]; return 0;
            case 16: {
                Object value = objectStack[--stackTop];
                objectStack[stackTop] = null;
                flag = value != null ? 1 : 0;
                return 0;
            }
            case 17: stackTop--; objectStack[stackTop] = null; return 0;
            case 18: intStack[stackTop++] = 2; return 0;
            case 19: {
                // A zero divisor throws ArithmeticException here and in opcode 26.
                intStack[stackTop - 2] = intStack[stackTop - 2] % intStack[stackTop - 1];
                stackTop--;
                return 0;
            }
            case 20: return 0;
            case 21: {
                intStack[stackTop++] = 15;
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                stackTop--;
                return 0;
            }
            case 22: intStack[stackTop++] = intStack[stackTop - 2]; return 0;
            case 23: intStack[stackTop++] = 128; return 0;
            case 24: {
                result = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                return 0;
            }
            case 25: {
                intStack[stackTop++] = 85;
                intStack[stackTop++] = 0;
                return 0;
            }
            case 26: {
                intStack[stackTop - 2] = intStack[stackTop - 2] / intStack[stackTop - 1];
                // Leaves stackTop two below its entry value, so the quotient is not left on the
                // stack.
                stackTop -= 2;
                objectStack[stackTop] = null;
                return 0;
            }
            case 27: {
                intStack[stackTop++] = 51;
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                stackTop--;
                return 0;
            }
            case 28: {
                // Duplicates the top int and replaces the copy with its remainder by 128, so 300
                // leaves 300 then 44.
                intStack[stackTop++] = intStack[stackTop - 2];
                intStack[stackTop++] = 128;
                intStack[stackTop - 2] = intStack[stackTop - 2] % intStack[stackTop - 1];
                stackTop--;
                return 0;
            }
            case 29: flag = intStack[--stackTop] != 0 ? 1 : 0; return 0;
            case 30: objectStack[stackTop++] = null; return 0;
            case 31: {
                Object value = objectStack[--stackTop];
                objectStack[stackTop] = null;
                intStack[stackTop++] = ((int[]) value).length;
                return 0;
            }
            case 32: flag = intStack[--stackTop]; return 0;
            case 33: intStack[stackTop++] = 0; return 0;
            case 34: intStack[stackTop++] = 1; return 0;
            case 35: intStack[stackTop++] = 45; return 0;
            case 36: intStack[stackTop++] = 29; return 0;
            case 37: intStack[stackTop++] = 77; return 0;
            case 38: intStack[stackTop++] = 60; return 0;
            case 39: {
                // Clears only object slots below stackTop, while int slots keep their old values.
                for( int i = stackTop - 1; i >= 0; i-- ) {
                    objectStack[i] = null;
                }
                stackTop = 1;
                objectStack[0] = input;
            }
            return 0;
            // Unknown opcodes are returned unchanged, so a nonzero return means no case matched.
            default: return instruction;
        }
    }
}
