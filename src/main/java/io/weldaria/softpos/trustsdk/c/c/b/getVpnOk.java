/*
 * Interprets numbered instructions one at a time: execute(int) moves values between an object
 * stack, an int stack and objectStack slots 6 to 11, which act as registers, and reports outcomes
 * through flag and result. A single stackTop indexes every typed stack array, so ints and objects
 * pushed in turn take consecutive positions across the two arrays. Callers set operand before
 * opcodes 3 and 5 and seed registers 6 and 7 through the constructor. Opcode 3 must run before
 * opcodes 4 or 17 read arguments. Any opcode outside 1 to 59 is handed back to the caller
 * unchanged.
 */
package io.weldaria.softpos.trustsdk.c.c.b;

/**
 * Small stack machine: each call to {@link #execute(int)} runs one instruction
 * on the int and object stacks.
 */
public class getVpnOk {

    /**
     * Pushed by opcode 1, and placed in slot 0 when opcode 35 resets the stack.
     */
    public Object input;


    /**
     * Written by opcode 4 (the next popped argument) and by opcode 22 (the top object); nothing in
     * this class reads it back.
     */
    public Object result;

    /**
     * Int side of the stack; its positions are counted by the same stackTop as objectStack, so an
     * int push and an object push advance one shared index.
     */
    private final int[] intStack = new int[12];

    private final long[] longStack = new long[12];

    private final float[] floatStack = new float[12];

    private final double[] doubleStack = new double[12];

    // Slots 6 to 11 also serve as fixed registers.
    private final Object[] objectStack = new Object[12];

    /**
     * Index of the next free slot, shared by all stack arrays. Registers sit in objectStack slots
     * 6 to 11, so the stack must stay below depth 6 or pushes overwrite them. A push at depth 12
     * throws ArrayIndexOutOfBoundsException.
     */
    private int stackTop;

    /**
     * Set by the caller before opcode 3, where it is the number of slots to pop as arguments, and
     * before opcode 5, where it is the int to push.
     */
    public int operand;

    /**
     * Set to 1 or 0 by the test opcodes 20, 26, 27 and 42; opcodes 6 and 17 instead copy a raw int
     * into it.
     */
    public int flag;

    /**
     * Read cursor over the arguments released by opcode 3; while it is -1, opcode 4 or 17 indexes
     * -1 and throws ArrayIndexOutOfBoundsException.
     */
    private int argIndex;

    public long longTemp;

    public float floatTemp;

    public float floatTempTwo;

    public double doubleTemp;

    public double doubleTempTwo;

    public long longTempTwo;


    /**
     * Runs one instruction and returns 0 when the opcode is handled, otherwise the opcode itself;
     * opcode 0 also reaches the default branch and so also returns 0.
     */
    public int execute(int operation) {
        switch (operation) {
            case 1: {
                this.objectStack[this.stackTop++] = this.input;
                return 0;
            }
            // Swaps the top object into register 11 and puts register 6 in its place; stackTop is
            // lowered and then raised again, so the depth is unchanged.
            case 2: {
                this.stackTop--;
                Object[] objects = this.objectStack;
                Object value = objects[this.stackTop];
                objects[this.stackTop] = null;
                objects[11] = value;
                objects[this.stackTop++] = objects[6];
                return 0;
            }
            case 3: {
                // Pops operand slots at once and points argIndex at the lowest of them, so opcodes
                // 4 and 17 read the values in push order; with stackTop 5 and operand 2, the top
                // becomes 3 and arguments come from slots 3 and 4.
                int top = this.stackTop - this.operand;
                this.stackTop = top;
                this.argIndex = top;
                return 0;
            }
            case 4: {
                Object[] objects = this.objectStack;
                int index = this.argIndex;
                this.argIndex = index + 1;
                // Reads from the region opcode 3 released, and nulls the slot so the object is no
                // longer held.
                this.result = objects[index];
                objects[index] = null;
                return 0;
            }
            case 5: {
                this.intStack[this.stackTop++] = this.operand;
                return 0;
            }
            case 6: {
                int[] ints = this.intStack;
                this.stackTop--;
                this.flag = ints[this.stackTop];
                return 0;
            }
            case 7: {
                Object[] objects = this.objectStack;
                objects[this.stackTop++] = objects[7];
                return 0;
            }
            case 8: {
                Object[] objects = this.objectStack;
                objects[this.stackTop++] = objects[6];
                return 0;
            }
            case 9: {
                Object[] objects = this.objectStack;
                // Java evaluates the target index before stackTop++ runs, so with stackTop 3 this
                // copies slot 2 into slot 3 and leaves stackTop at 4, duplicating the top object.
                objects[this.stackTop] = objects[this.stackTop++ - 1];
                return 0;
            }
            case 17: {
                int[] ints = this.intStack;
                int index = this.argIndex;
                this.argIndex = index + 1;
                // Takes the int at the argument cursor; as with opcode 4, the value lies in the
                // region released by opcode 3.
                this.flag = ints[index];
                return 0;
            }
            case 10: {
                // Same replace pattern as opcode 2, but the popped object goes into register 7;
                // opcodes 11 and 12 do the same with registers 8 and 9.
                this.stackTop--;
                Object[] objects = this.objectStack;
                Object value = objects[this.stackTop];
                objects[this.stackTop] = null;
                objects[7] = value;
                objects[this.stackTop++] = objects[6];
                return 0;
            }
            case 11: {
                this.stackTop--;
                Object[] objects = this.objectStack;
                Object value = objects[this.stackTop];
                objects[this.stackTop] = null;
                objects[8] = value;
                objects[this.stackTop++] = objects[6];
                return 0;
            }
            case 12: {
                this.stackTop--;
                Object[] objects = this.objectStack;
                Object value = objects[this.stackTop];
                objects[this.stackTop] = null;
                objects[9] = value;
                objects[this.stackTop++] = objects[6];
                return 0;
            }
            case 13: {
                // Unlike the replace opcodes, nothing is pushed back after the object moves into
                // register 10, so the depth drops by one.
                this.stackTop--;
                Object[] objects = this.objectStack;
                Object value = objects[this.stackTop];
                objects[this.stackTop] = null;
                objects[10] = value;
                return 0;
            }
            case 14: {
                Object[] objects = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                // Pushes three slots: a null placeholder, then register 8, then register 7.
                objects[top] = null;
                objects[this.stackTop++] = objects[8];
                objects[this.stackTop++] = objects[7];
                return 0;
            }
            case 15: {
                Object[] objects = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objects[top] = objects[6];
                objects[this.stackTop++] = objects[9];
                return 0;
            }
            case 16: {
                Object[] objects = this.objectStack;
                objects[this.stackTop++] = objects[10];
                return 0;
            }
            case 18: {
                Object[] objects = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                // The object goes at the old top and the int 1 at the next index, because both
                // arrays advance the same stackTop.
                objects[top] = objects[6];
                this.intStack[this.stackTop++] = 1;
                return 0;
            }
            case 19: {
                Object[] objects = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                // Duplicates the top object, then pushes register 11 above it, which raises the
                // depth by two.
                objects[top] = objects[top - 1];
                objects[this.stackTop++] = objects[11];
                return 0;
            }
            case 20: {
                this.stackTop -= 2;
                Object[] objects = this.objectStack;
                Object first = objects[this.stackTop];
                objects[this.stackTop] = null;
                Object second = objects[this.stackTop + 1];
                objects[this.stackTop + 1] = null;
                // Compares references, not equals(): two distinct but equal strings give 0, and
                // two nulls give 1.
                this.flag = first == second ? 1 : 0;
                return 0;
            }
            case 21: {
                Object[] objects = this.objectStack;
                objects[this.stackTop++] = objects[11];
                return 0;
            }
            case 22: {
                Object[] objects = this.objectStack;
                // Copies the top object into result and nulls its slot without lowering stackTop,
                // so the depth still counts that slot.
                Object value = objects[this.stackTop - 1];
                objects[this.stackTop - 1] = null;
                this.result = value;
                return 0;
            }
            case 23: {
                // Same replace pattern as opcode 2 but into register 10, whereas opcode 13 leaves
                // the slot popped.
                this.stackTop--;
                Object[] objects = this.objectStack;
                Object value = objects[this.stackTop];
                objects[this.stackTop] = null;
                objects[10] = value;
                objects[this.stackTop++] = objects[6];
                return 0;
            }
            case 24: {
                // Plain pop into register 9; opcodes 25 and 33 do the same for registers 7 and 8.
                this.stackTop--;
                Object[] objects = this.objectStack;
                Object value = objects[this.stackTop];
                objects[this.stackTop] = null;
                objects[9] = value;
                return 0;
            }
            case 25: {
                this.stackTop--;
                Object[] objects = this.objectStack;
                Object value = objects[this.stackTop];
                objects[this.stackTop] = null;
                objects[7] = value;
                return 0;
            }
            case 26: {
                int[] ints = this.intStack;
                this.stackTop--;
                // Any nonzero int becomes 1, so a popped 5 or -3 both set flag to 1.
                this.flag = ints[this.stackTop] != 0 ? 1 : 0;
                return 0;
            }
            case 27: {
                this.stackTop--;
                Object[] objects = this.objectStack;
                Object value = objects[this.stackTop];
                objects[this.stackTop] = null;
                // flag is 1 only when the popped object is null.
                this.flag = value == null ? 1 : 0;
                return 0;
            }
            case 28: {
                this.stackTop--;
                Object[] objects = this.objectStack;
                objects[this.stackTop] = null;
                return 0;
            }
            case 29: {
                this.stackTop--;
                Object[] objects = this.objectStack;
                Object value = objects[this.stackTop];
                objects[this.stackTop] = null;
                objects[7] = value;
                // Moves the top object into register 7 and pushes register 9 in its place.
                objects[this.stackTop++] = objects[9];
                return 0;
            }
            case 30: {
                Object[] objects = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                // The top object is copied into the slot above and at once moved from there into
                // register 7; with stackTop 2, slot 1 is copied to slot 2, slot 2 is nulled, and
                // stackTop ends at 2 again.
                objects[top] = objects[top - 1];
                this.stackTop = top;
                Object value = objects[top];
                objects[top] = null;
                objects[7] = value;
                return 0;
            }
            case 31: {
                this.stackTop--;
                Object[] objects = this.objectStack;
                Object value = objects[this.stackTop];
                objects[this.stackTop] = null;
                objects[7] = value;
                // Puts the same object back, so the net effect matches opcode 30: register 7 gets
                // a copy of the top.
                objects[this.stackTop++] = value;
                return 0;
            }
            case 32: {
                Object[] objects = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objects[top] = objects[7];
                // Pushes register 7 twice; the second copy is read from the slot just written.
                objects[this.stackTop++] = objects[top];
                return 0;
            }
            case 33: {
                this.stackTop--;
                Object[] objects = this.objectStack;
                Object value = objects[this.stackTop];
                objects[this.stackTop] = null;
                objects[8] = value;
                return 0;
            }
            case 34: {
                Object[] objects = this.objectStack;
                objects[this.stackTop++] = objects[8];
                return 0;
            }
            case 35: {
                int index = this.stackTop - 1;
                // Clears only the slots below the current top, so registers 6 to 11 survive unless
                // the stack had reached them; the int stack and argIndex are left as they are.
                while (index >= 0) {
                    this.objectStack[index] = null;
                    index--;
                }
                this.stackTop = 1;
                this.objectStack[0] = this.input;
                return 0;
            }
            case 36: {
                this.intStack[this.stackTop++] = 2;
                this.intStack[this.stackTop++] = 2;
                return 0;
            }
            case 37: { // Remainder.
                // Java % takes the sign of the dividend, so -7 % 3 gives -1, and a zero divisor
                // throws ArithmeticException.
                this.stackTop--;
                int[] ints = this.intStack;
                ints[this.stackTop - 1] = ints[this.stackTop - 1] % ints[this.stackTop];
                return 0;
            }
            case 38: {
                return 0;
            }
            case 39: { // Push 109, then add.
                int[] ints = this.intStack;
                ints[this.stackTop++] = 109;
                this.stackTop--;
                // Addition wraps on overflow: 20 becomes 129, and Integer.MAX_VALUE plus 109 turns
                // negative.
                ints[this.stackTop - 1] = ints[this.stackTop - 1] + ints[this.stackTop];
                return 0;
            }
            case 40: { // Duplicate.
                int[] ints = this.intStack;
                ints[this.stackTop] = ints[this.stackTop - 1];
                this.stackTop++;
                return 0;
            }
            case 41: {
                this.intStack[this.stackTop++] = 128;
                return 0;
            }
            case 42: {
                int[] ints = this.intStack;
                this.stackTop--;
                // The opposite test to opcode 26: flag is 1 only for a popped zero.
                this.flag = ints[this.stackTop] == 0 ? 1 : 0;
                return 0;
            }
            case 43: { // Push 2, then remainder.
                int[] ints = this.intStack;
                ints[this.stackTop++] = 2;
                this.stackTop--;
                // The result keeps the dividend's sign: 7 gives 1, -7 gives -1 and 8 gives 0.
                ints[this.stackTop - 1] = ints[this.stackTop - 1] % ints[this.stackTop];
                return 0;
            }
            case 44: {
                this.intStack[this.stackTop++] = 76;
                return 0;
            }
            case 51: { // Remainder, then drop an object slot.
                // With stackTop t, the ints at t-2 and t-1 combine into slot t-2. stackTop then
                // drops to t-2, so the remainder is no longer counted, and objectStack[t-2] is
                // nulled. The division still runs, so a zero divisor throws ArithmeticException.
                this.stackTop--;
                int[] ints = this.intStack;
                ints[this.stackTop - 1] = ints[this.stackTop - 1] % ints[this.stackTop];
                this.stackTop--;
                Object[] objects = this.objectStack;
                objects[this.stackTop] = null;
                return 0;
            }
            case 48: {
                this.intStack[this.stackTop++] = 1;
                return 0;
            }
            case 49: {
                Object[] objects = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objects[top] = objects[6];
                objects[this.stackTop++] = objects[7];
                return 0;
            }
            case 50: {
                this.intStack[this.stackTop++] = 2;
                return 0;
            }
            case 45: {
                this.intStack[this.stackTop++] = 0;
                return 0;
            }
            case 46: { // Divide, then drop an object slot.
                this.stackTop--;
                int[] ints = this.intStack;
                // Division truncates toward zero, so -7 / 2 gives -3, and Integer.MIN_VALUE / -1
                // wraps back to Integer.MIN_VALUE. A zero divisor throws, and the quotient then
                // falls outside the depth as in opcode 51.
                ints[this.stackTop - 1] = ints[this.stackTop - 1] / ints[this.stackTop];
                this.stackTop--;
                Object[] objects = this.objectStack;
                objects[this.stackTop] = null;
                return 0;
            }
            case 47: {
                this.intStack[this.stackTop++] = 0;
                return 0;
            }
            case 58: { // Duplicate, push 128, then remainder.
                int[] ints = this.intStack;
                ints[this.stackTop] = ints[this.stackTop - 1];
                this.stackTop++;
                ints[this.stackTop++] = 128;
                this.stackTop--;
                // With 300 on top the stack ends with 300 and 44; -5 gives -5 and -5, since %
                // keeps the dividend's sign.
                ints[this.stackTop - 1] = ints[this.stackTop - 1] % ints[this.stackTop];
                return 0;
            }
            case 57: { // Push 1, then add.
                int[] ints = this.intStack;
                ints[this.stackTop++] = 1;
                this.stackTop--;
                // Integer.MAX_VALUE wraps to Integer.MIN_VALUE.
                ints[this.stackTop - 1] = ints[this.stackTop - 1] + ints[this.stackTop];
                return 0;
            }
            case 55: {
                // Reserves an object slot holding null, raising the depth by one.
                this.objectStack[this.stackTop++] = null;
                return 0;
            }
            case 52: { // Push 25, add, then duplicate.
                int[] ints = this.intStack;
                ints[this.stackTop++] = 25;
                this.stackTop--;
                // With 10 on top the stack ends with 35 and 35.
                ints[this.stackTop - 1] = ints[this.stackTop - 1] + ints[this.stackTop];
                ints[this.stackTop] = ints[this.stackTop - 1];
                this.stackTop++;
                return 0;
            }
            case 53: {
                this.intStack[this.stackTop++] = 75;
                return 0;
            }
            case 54: { // Add, duplicate, then push 128.
                int[] ints = this.intStack;
                this.stackTop--;
                // With 3 and 4 on top the stack ends with 7, 7 and 128.
                ints[this.stackTop - 1] = ints[this.stackTop - 1] + ints[this.stackTop];
                ints[this.stackTop] = ints[this.stackTop - 1];
                this.stackTop++;
                ints[this.stackTop++] = 128;
                return 0;
            }
            case 56: { // Push 2 twice, then remainder.
                int[] ints = this.intStack;
                ints[this.stackTop++] = 2;
                ints[this.stackTop++] = 2;
                this.stackTop--;
                // 2 % 2 is 0, so the net effect is to push 2 and then 0.
                ints[this.stackTop - 1] = ints[this.stackTop - 1] % ints[this.stackTop];
                return 0;
            }
            case 59: {
                this.intStack[this.stackTop++] = 49;
                return 0;
            }
            default:
                // Unrecognized opcodes leave every field unchanged.
                return operation;
        }
    }

    public getVpnOk(Object first, Object second) {
        // Seeds the two registers that opcodes push back: register 6 through opcodes 8, 15, 18, 49
        // and the replace opcodes, register 7 through opcodes 7, 14, 32 and 49. Each stays until a
        // pop opcode overwrites it.
        this.objectStack[6] = first;
        this.objectStack[7] = second;
        this.stackTop = 0;
        // argIndex has no valid position until opcode 3 sets it.
        this.argIndex = -1;
    }
}
