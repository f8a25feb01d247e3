/*
 * Runs a small stack machine driven by numeric opcodes, passed one at a time to execute, which
 * dispatches them to private handlers over shared state. An int array and an object array of four
 * slots share one index, sp, so a push onto either array moves the top for both. A second index,
 * pc, is set by pop and drives the reads in moverer and jnz. The constructor's argument sits in
 * object slot 3, apart from the public inputValue field, and results leave through the result and
 * flag fields.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers;

public class KernelCrashReportingFallbackSdkSentryCrumb {


    /**
     * Every handler returns 0, as does opcode 7, so a nonzero return means the opcode was outside
     * 1 to 28 and is echoed back; for example, execute(40) returns 40.
     */
    public int execute(int operation) {
        switch (operation) {
            case 1:
                return dup();
            case 2:
                return pop();
            case 3:
                return moverer();
            case 4:
                return insertobj();
            case 5:
                return push2i();
            case 6:
                return mod2i();
            case 7:
                // no-op
                return 0;
            case 8:
                return pushi();
            case 9:
                return push13i();
            case 10:
                return add128();
            case 11:
                return mod7i();
            case 12:
                return jnz();
            case 13:
                return jz();
            case 14:
                return mod2();
            case 15:
                return add32();
            case 16:
                return mod128();
            case 17:
                return jzr();
            case 18:
                return moveres();
            case 19:
                return pushNull();
            case 20:
                return dop();
            case 21:
                return jnzr();
            case 22:
                return push52();
            case 23:
                return push70();
            case 24:
                return dr();
            case 25:
                return modop();
            case 26:
                return push123();
            case 27:
                return addop();
            case 28:
                return copyInt();

        }

        return operation;
    }

    // clear the object stack and keep only the input at the bottom
    private int dr() {
        // Clears only the slots below sp, so with sp at 2 slots 1 and 0 are emptied, and slot 3,
        // which holds the constructor's argument, keeps it.
        for (int i = sp - 1; i >= 0; i--) {
            objectStack[i] = null;
        }
        sp = 1;
        objectStack[0] = inputValue;
        return 0;
    }

    private int insertobj() {
        // Pushes the inputValue field, which the constructor does not set; the constructor's
        // argument is in slot 3 instead.
        objectStack[sp++] = inputValue;
        return 0;
    }

    private int pushNull() {
        objectStack[sp++] = null;
        return 0;
    }

    private int dup() {
        // Copies slot 3, where the constructor stored its argument, onto the top.
        objectStack[sp++] = objectStack[3];
        return 0;
    }

    private int pop() {
        // Drops operand entries and points pc at the new top, so sp 3 with operand 2 leaves sp and
        // pc both at 1.
        pc = sp -= operand;
        return 0;
    }

    private int moverer() {
        // Reads the slot at pc, advances pc, then clears the slot just read; pc must lie in 0 to
        // 3, as pop leaves it.
        result = objectStack[pc++];
        objectStack[pc - 1] = null;
        return 0;
    }

    // move result to result variable and clear
    private int moveres() {
        // sp is not lowered, so the emptied slot still counts as occupied.
        result = objectStack[sp - 1];
        objectStack[sp - 1] = null;
        return 0;
    }

    private int push70() {
        intStack[sp++] = 70;
        return 0;
    }

    private int copyInt() {
        // Duplicates the top int, which needs sp below 4.
        intStack[sp] = intStack[sp - 1];
        sp++;
        return 0;
    }

    private int push52() {
        intStack[sp++] = 52;
        return 0;
    }

    private int push2i() {
        intStack[sp++] = 2;
        return 0;
    }

    // add the top two, copy the sum above it and push 128
    private int add128() {
        // Index sp-2 is taken before --sp runs, so with [5, 7] and sp 2, slot 0 becomes 12 and sp
        // drops to 1; the next lines then give [12, 12, 128] with sp 3.
        intStack[sp - 2] = intStack[sp - 2] + intStack[--sp];
        intStack[sp] = intStack[sp - 1];
        intStack[sp + 1] = 128;
        sp += 2;
        return 0;
    }

    private int mod7i() {
        // Follows the same order as addop, so [20, 7] becomes [6] with sp 1; a zero divisor throws
        // ArithmeticException.
        intStack[sp - 2] = intStack[sp - 2] % intStack[--sp];
        return 0;
    }

    private int mod2() {
        // Uses slot sp as scratch for the divisor without moving sp, so a top of 7 becomes 1 and
        // the 2 stays above it.
        intStack[sp] = 2;
        intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
        return 0;
    }

    private int addop() {
        intStack[sp - 2] = intStack[sp - 2] + intStack[--sp];
        return 0;
    }

    private int pushi() {
        intStack[sp++] = operand;
        return 0;
    }

    private int push123(){
        intStack[sp++] = 123;
        return 0;
    }

    private int push13i() {
        intStack[sp++] = 13;
        return 0;
    }

    // add 33 to the top and push a copy of the sum
    private int add32() {
        // With 10 on top at sp 1, slot 0 becomes 43, the copy lands in slot 1, and sp becomes 2.
        intStack[sp] = 33;
        intStack[sp - 1] = intStack[sp - 1] + intStack[sp];
        intStack[sp] = intStack[sp - 1];
        sp++;
        return 0;
    }

    private int mod2i() {
        // Works like mod2, then pops the result and nulls the object slot that shares its index.
        intStack[sp] = 2;
        intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
        sp--;
        objectStack[sp] = null;
        return 0;
    }

    private int modop() {
        // After the remainder lands in slot sp-2, sp drops again and that slot's object is
        // cleared, so [9, 4] leaves 1 in int slot 0 with sp 0.
        intStack[sp - 2] = intStack[sp - 2] % intStack[--sp];
        objectStack[--sp] = null;
        return 0;
    }

    private int dop() {
        sp--;
        // Pops one entry and releases its object reference.
        objectStack[sp] = null;
        return 0;
    }

    private int mod128() {
        intStack[sp] = 128;
        // Java's remainder keeps the sign of the dividend, so 300 becomes 44 but -5 stays -5.
        intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
        return 0;
    }


    private int jz() {
        // Pops the top int and sets flag to 1 only when it was zero; jzr gives the opposite.
        flag = (intStack[--sp] != 0) ? 0 : 1;
        return 0;
    }

    private int jzr() {
        flag = (intStack[--sp] == 0) ? 0 : 1;;
        return 0;
    }
    private int jnz()
    {
        // Reads the int at pc and advances pc without popping, so sp is untouched.
        flag = intStack[pc++];
        return 0;
    }


    private int jnzr()
    {
        // Pops the top int straight into flag, so any nonzero value passes through unchanged.
        flag = intStack[--sp];
        return 0;
    }

    /**
     * Holds the pop count for pop and the pushed value for pushi, both set by the caller.
     */
    public int operand;
    public int flag;
    /**
     * Shared top index for intStack and objectStack.
     */
    private int sp;
    /**
     * Read index for moverer and jnz; it starts at -1 and is set by pop.
     */
    private int pc;

    private final int[] intStack;
    private final long[] longStack;
    private final float[] floatStack;
    private final double[] doubleStack;
    private final Object[] objectStack;


    public KernelCrashReportingFallbackSdkSentryCrumb(Object inputValue) {
        this.intStack = new int[4];
        this.longStack = new long[4];
        this.floatStack = new float[4];
        this.doubleStack = new double[4];
        this.objectStack = new Object[4];
// set it as input
        this.objectStack[3] = inputValue;
        this.sp = 0;
        this.pc = -1;
    }

    public Object inputValue;
    public long scratchLongA;
    public float scratchFloatA;
    public double scratchDoubleA;
    public long scratchLongB;
    public float scratchFloatB;
    public double scratchDoubleB;
    /**
     * Set by moverer and moveres.
     */
    public Object result;
}
