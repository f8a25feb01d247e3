/*
 * Runs a small stack machine one opcode at a time. A caller sets operand and inputValue, calls
 * execute with an opcode, then reads zeroFlag and result. The int and object stacks share one
 * stackTop, so a push of either kind advances the same index. Object slots 7 to 9 also serve as
 * fixed registers holding the constructor's two arguments and a saved value. Opcode 0x3 marks a
 * frame base that 0x4 and 0xA then read forward from.
 */
package io.weldaria.softpos.library;

/**
 * Small stack machine: keeps typed operand stacks and runs one instruction per call.
 */
public class huaweiSafetyDetectApiKey {

    /**
     * Indexed by the shared stackTop, so an int push also moves the next object push up one slot.
     */
    private final int[] intStack;

    private final long[] longStack;

    private final float[] floatStack;

    private final double[] doubleStack;

    /**
     * Slots 7, 8 and 9 are fixed registers inside the same array, so stack pushes that reach index
     * 7 write into them.
     */
    private final Object[] objectStack;

    private int stackTop;

    /**
     * Starts at -1, so 0x4 or 0xA run before any 0x3 index -1 and throw
     * ArrayIndexOutOfBoundsException.
     */
    private int basePointer;

    /**
     * Read by 0x3 as the number of slots to drop and by 0x13 as the value to push, so it must be
     * set before those opcodes run.
     */
    public int operand;

    public Object inputValue;

    public huaweiSafetyDetectApiKey(Object paramI, Object paramII) {
        intStack = new int[10];
        longStack = new long[10];
        floatStack = new float[10];
        doubleStack = new double[10];
        objectStack = new Object[10];
        objectStack[7] = paramI;
        objectStack[8] = paramII;
        stackTop = 0;
        basePointer = -1;
    }

    /**
     * Set to 1 by 0x1 for a non-null object, by 0x18 for a zero int and by 0x1B for a nonzero int;
     * 0xA and 0x1C copy a raw int into it.
     */
    public int zeroFlag;

    public long auxLong;

    public double auxDouble;

    public float spareFloat;

    public long spareLong;

    public Object result;

    public double spareDouble;

    public float floatRegister;

    /**
     * Runs one instruction. Returns 0 when the opcode is known, otherwise the opcode itself.
     */
    public int execute(int program_counter) {
        int auxI;
        Object auxV;
        // Fixed at 11, so 0x2 pushes slot 8.
        int ii = 0x0b;
        switch (program_counter) {
            case 0x1:
                zeroFlag = (objectStack[--stackTop] != null) ? 0x1 : 0x0;
                objectStack[stackTop] = null;
                return 0x0;
            case 0x2:
                objectStack[stackTop++] = objectStack[ii - 3];
                return 0x0;
            case 0x3:
                // With stackTop 5 and operand 2, both become 3, leaving slots 3 and 4 for 0x4 and
                // 0xA to consume in order.
                stackTop -= operand;
                basePointer = stackTop;
                return 0x0;
            case 0x4:
                result = objectStack[basePointer];
                objectStack[basePointer++] = null;
                return 0x0;
            case 0x5:
                objectStack[stackTop++] = inputValue;
                return 0x0;
            case 0x6:
                objectStack[stackTop++] = objectStack[7];
                return 0x0;
            case 0x7:
                auxV = objectStack[--stackTop];
                objectStack[stackTop] = null;
                objectStack[9] = auxV;
                return 0x0;
            case 0x8:
                objectStack[stackTop++] = objectStack[9];
                // Pushes a null after the saved value, so the stack grows by two.
                objectStack[stackTop++] = null;
                return 0x0;
            case 0x9:
                objectStack[stackTop++] = objectStack[8];
                // The 1 goes into the int stack at the index just above the pushed object.
                intStack[stackTop++] = 0x1;
                return 0x0;
            case 0xA:
                zeroFlag = intStack[basePointer++];
                return 0x0;
            case 0xB:
                objectStack[stackTop++] = null;
                return 0x0;
            case 0xC:
                // Moves the top object to slot 8 and replaces it with slot 7; the stack size is unchanged.
                auxI = stackTop - 1;
                auxV = objectStack[auxI];
                objectStack[auxI] = null;
                objectStack[8] = auxV;
                objectStack[auxI] = objectStack[7];
                return 0x0;
            case 0xD:
                // Adding 0xffffffff is int subtraction of 1, so this drops and clears the top
                // object.
                objectStack[(stackTop = stackTop + 0xffffffff)] = null;
                return 0x0;
            case 0xE:
                intStack[stackTop++] = 2;
                return 0x0;
            case 0xF:
                // Writes 2 above the top and reduces the top modulo it without growing the stack.
                auxI = stackTop;
                intStack[auxI] = 2;
                intStack[auxI - 1] = intStack[auxI - 1] % intStack[auxI];
                return 0x0;
            case 0x10:
                return 0x0;
            case 0x11:
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                return 0x0;
            case 0x12:
                stackTop--;
                // After 0x11 pushes 2 and 2, this leaves 2 % 2 = 0 and one fewer entry.
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0x0;
            case 0x13:
                intStack[stackTop++] = operand;
                return 0x0;
            case 0x14:
                intStack[stackTop++] = 0xc0 ^ 0xd1;
                return 0x0;
            case 0x15:
                stackTop--;
                // Values 3 and 4 become a single 7.
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0x0;
            case 0x16:
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0x0;
            case 0x17:
                // Writes 128 above the top and reduces the top modulo it without growing the stack.
                auxI = stackTop;
                intStack[auxI] = 0x80;
                intStack[auxI - 1] = intStack[auxI - 1] % intStack[auxI];
                return 0x0;
            case 0x18:
                zeroFlag = (intStack[--stackTop] == 0) ? 0x1 : 0x0;
                return 0x0;
            case 0x19:
                // stackTop is not lowered, so the cleared slot stays counted as a null entry.
                result = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                return 0x0;
            case 0x1A:
                // Divides by zero, so this always throws ArithmeticException.
                intStack[stackTop++] = 27;
                intStack[stackTop] = 0;
                intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
                return 0x0;

            case 0x1B:
                zeroFlag = (intStack[(stackTop = stackTop + 0xffffffff)] != 0) ? 0x1 : 0x0;
                return 0x0;
            case 0x1C:
                zeroFlag = intStack[--stackTop];
                return 0x0;
            case 0x1D:
                intStack[stackTop++] = 1;
                return 0x0;
            case 0x1E:
                intStack[stackTop++] = 0;
                return 0x0;
            case 0x1F:
                // Only slots below the old stackTop are cleared; the register slots stay as they
                // were if they lie above it.
                for (auxI = stackTop - 1; auxI >= 0; auxI--) {
                    objectStack[auxI] = null;
                }
                stackTop = 1;
                objectStack[0] = inputValue;
                return 0x0;
            case 0x20:
                // 0x33 - 0x2c is 7, so this pushes slot 7 and then slot 8.
                objectStack[stackTop++] = objectStack[0x33 - 0x2c];
                objectStack[stackTop++] = objectStack[8];
                return 0x0;
            case 0x21:
                intStack[stackTop++] = 2;
                intStack[stackTop] = 2;
                // The pushed 2 is reduced modulo 2, so the net effect is one pushed 0.
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0x0;
            case 0x22:
                intStack[stackTop++] = 0x2f;
                return 0x0;
            case 0x23:
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop] = 128;
                // The copy is reduced modulo 128 while the original stays: 300 gives 300, 44.
                // Java's % keeps the sign, so -5 stays -5.
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0x0;
            case 0x24:
                intStack[stackTop++] = 0x45;
                return 0x0;
            case 0x25:
                auxI = stackTop;
                // Values 3, 4 become 7, 7, then 128 is pushed, growing the stack by one.
                intStack[auxI - 2] = intStack[auxI - 2] + intStack[auxI - 1];
                intStack[auxI - 1] = intStack[auxI - 2];
                intStack[stackTop++] = 0x80;
                return 0x0;

        }
        // Unknown opcodes come back unchanged so the caller can detect them, but opcode 0 has no
        // case and still returns 0.
        return program_counter;
    }
}
