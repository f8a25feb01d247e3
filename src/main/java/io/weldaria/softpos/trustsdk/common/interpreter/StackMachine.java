/*
 * Runs single opcodes against five-slot parallel stacks that share one top index, so a slot holds
 * an int, an object or both, depending on which opcode wrote it. Callers set input and argCount,
 * call execute once per opcode and read intResult and result afterwards. Object slot 4 holds the
 * constructor argument: opcodes 24, 30 and 32 read or replace it, and any push that reaches index
 * 4 overwrites it. Opcode 2 must run before opcodes 3 and 12, because readIndex starts at -1.
 */
package io.weldaria.softpos.trustsdk.common.interpreter;

/**
 * Small stack-based interpreter. Each opcode passed to {@link #execute(int)} works on the
 * typed stacks and registers; unknown opcodes are returned unchanged.
 */
public class StackMachine {
    /**
     * Written by opcodes 12, 14, 18 and 20 for the caller to read after execute returns.
     */
    public int intResult;

    public long longRegister;

    public float floatRegister;

    public double doubleRegister;

    /**
     * Set by opcodes 3 and 7, which also null the slot they took it from.
     */
    public Object result;

    /**
     * Pushed by opcode 1 and placed alone at slot 0 by opcode 23.
     */
    public Object input;

    /**
     * Number of slots opcode 2 drops from the top; opcode 9 pushes it as an int.
     */
    public int argCount;

    public long longScratch;

    public float floatScratch;

    public double doubleScratch;

    private final int[] intStack;

    private final long[] longStack;

    private final float[] floatStack;

    private final double[] doubleStack;

    private final Object[] objectStack;

    /**
     * Next free slot, shared by the int and object stacks; going past five slots or below zero
     * throws ArrayIndexOutOfBoundsException.
     */
    private int stackTop;

    /**
     * Forward cursor that opcode 2 sets to the base of the dropped slots; opcodes 3 and 12 read at
     * it and advance it.
     */
    private int readIndex;

    /**
     * Returns 0 for each handled opcode and the opcode itself otherwise, so a nonzero return marks
     * an unhandled one.
     */
    public int execute(int i) {

        switch (i) {
            case 1:
                objectStack[stackTop++] = input;
                return 0;
            case 2:
                // Drops argCount slots without clearing them and points readIndex at the first,
                // e.g. stackTop 3 and argCount 2 leave both at 1, so slots 1 and 2 can then be
                // read in order.
                readIndex = stackTop -= argCount;
                return 0;
            case 3:
                result = objectStack[readIndex];
                objectStack[readIndex++] = null;
                return 0;
            case 4:
                intStack[stackTop++] = 2;
                return 0;
            case 5:
                // The free slot at stackTop holds the constant as scratch and is not pushed; the
                // top int becomes its remainder mod 2.
                intStack[stackTop] = 2;
                intStack[stackTop - 1] %= intStack[stackTop];
                return 0;
            case 6:
                objectStack[--stackTop] = null;
                return 0;
            case 7:
                result = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                return 0;
            case 8:
                return 0;
            case 9:
                intStack[stackTop++] = argCount;
                return 0;
            case 10:
                intStack[stackTop++] = 25;
                return 0;
            case 11:
                stackTop--;
                // Adds the top two ints, duplicates the sum and pushes 128, e.g. [3, 4] becomes
                // [7, 7, 128].
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop++] = 128;
                return 0;
            case 12:
                intResult = intStack[readIndex++];
                return 0;
            case 13:
                stackTop--;
                // Remainder of the second int by the top; a zero top throws ArithmeticException.
                intStack[stackTop - 1] %= intStack[stackTop];
                return 0;
            case 14:
                // 1 when the popped int is nonzero, else 0; opcode 18 gives the inverse.
                intResult = (intStack[--stackTop] == 0) ? 0 : 1;
                return 0;
            case 15:
                intStack[stackTop++] = 83;
                return 0;
            case 16:
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 17:
                intStack[stackTop++] = 128;
                return 0;
            case 18:
                intResult = (intStack[--stackTop] != 0) ? 0 : 1;
                return 0;
            case 19:
                objectStack[stackTop++] = null;
                return 0;
            case 20:
                intResult = intStack[--stackTop];
                return 0;
            case 21:
                intStack[stackTop++] = 0;
                return 0;
            case 22:
                intStack[stackTop++] = 1;
                return 0;
            case 23:
                // Nulls every object slot in use, then restarts with input as the only entry.
                for (int j = stackTop - 1; j >= 0; j--)
                    objectStack[j] = null;
                stackTop = 1;
                objectStack[0] = input;
                return 0;
            case 24:
                objectStack[stackTop++] = objectStack[4];
                return 0;
            case 25:
                stackTop--;
                // Takes the remainder as in opcode 13, then pops that slot too and nulls its
                // object side.
                intStack[stackTop - 1] %= intStack[stackTop];
                stackTop--;
                objectStack[stackTop] = null;
                return 0;
            case 26:
                intStack[stackTop] = 23;
                intStack[stackTop - 1] += intStack[stackTop];
                return 0;
            case 27:
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 28:
                intStack[stackTop++] = 15;
                return 0;
            case 29:
                objectStack[stackTop] = objectStack[stackTop - 1];
                stackTop++;
                return 0;
            case 30: {
                stackTop--;
                Object top = objectStack[stackTop];
                objectStack[stackTop] = null;
                // Moves the popped object into slot 4, then reuses its own slot as an int holding
                // 0.
                objectStack[4] = top;
                stackTop++;
                intStack[stackTop - 1] = 0;
                return 0;
            }
            case 31: {
                // Consumes three slots: the array object, the int index and the value object; only
                // the two object slots are nulled, and a target that is not an Object[] throws
                // ClassCastException.
                stackTop -= 3;
                Object target = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object[] array = (Object[]) target;
                int index = intStack[(stackTop + 1)];
                Object value = objectStack[stackTop + 2];
                objectStack[stackTop + 2] = null;
                array[index] = value;
                return 0;
            }
            case 32:
                // Pushes the slot-4 object, then the int 1 above it.
                objectStack[stackTop++] = objectStack[4];
                intStack[stackTop++] = 1;
                return 0;
            case 33:
                intStack[stackTop] = 47;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 34:
                intStack[stackTop] = 128;
                intStack[stackTop - 1] %= intStack[stackTop];
                return 0;
            case 35:
                intStack[stackTop] = 1;
                intStack[stackTop - 1] += intStack[stackTop];
                return 0;
            case 36:
                // Keeps the top int and pushes its remainder mod 128, e.g. [300] becomes [300,
                // 44].
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop] = 128;
                intStack[stackTop - 1] %= intStack[stackTop];
                return 0;
            case 37:
                intStack[stackTop++] = 28;
                return 0;
            case 38:
                intStack[stackTop++] = 0;
                return 0;
            case 39:
                stackTop--;
                // Integer division truncates toward zero; a zero divisor throws
                // ArithmeticException.
                intStack[stackTop - 1] /= intStack[stackTop];
                return 0;
        }

        return i;

    }

    public StackMachine(Object obj) {

        intStack = new int[5];

        longStack = new long[5];

        floatStack = new float[5];

        doubleStack = new double[5];

        objectStack = new Object[5];

        objectStack[4] = obj;

        stackTop = 0;

        // With -1 here, opcodes 3 and 12 throw until opcode 2 sets a real base.
        readIndex = -1;

    }

    public StackMachine() {

        intStack = new int[5];

        longStack = new long[5];

        floatStack = new float[5];

        doubleStack = new double[5];

        objectStack = new Object[5];

        stackTop = 0;

        readIndex = -1;

    }

}
