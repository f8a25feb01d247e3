/*
 * Interprets single integer opcodes against a fixed nine-slot machine whose typed stacks share one
 * stack pointer. A caller sets public registers such as input and count, calls execute once per
 * opcode, and reads flag or result afterwards. Object slots 6, 7 and 8 act as argument registers
 * filled by the constructors, and several opcodes push copies of them. Opcode 3 records a frame
 * base that opcodes 4 and 11 then read upward from, so 3 must run before them.
 */
package io.weldaria.softpos.trustsdk.guard.vm.ops;

/**
 * Small stack machine: each opcode passed to {@link #execute(int)} works on the
 * operand stacks and the public registers below.
 */
public class StackInterpreter {

    /**
     * intStack and objectStack are indexed by the same sp, so an int and an object pushed at the
     * same depth occupy parallel slots rather than separate stacks.
     */
    private final int[] intStack = new int[9];
    private final long[] longStack = new long[9];
    private final float[] floatStack = new float[9];
    private final double[] doubleStack = new double[9];
    private final Object[] objectStack = new Object[9];
    private int sp;
    /**
     * Stays -1 until opcode 3 sets it; opcodes 4 and 11 index with it and then advance it by one.
     */
    private int frameBase;
    /**
     * Written by opcodes 7, 11, 13, 26 and 30; for 13, 26 and 30 the value 1 means the tested
     * condition held.
     */
    public int flag;
    public Object input;
    public float floatOperand;
    public float floatScratch;
    public double doubleOperand;
    public double doubleScratch;
    public long longOperand;
    public long longScratch;
    /**
     * Read by opcode 3 as the number of slots to drop and pushed as an int by opcode 5.
     */
    public int count;
    public Object result;

    /**
     * Leaves slot 8 null until opcode 2 stores a popped object there.
     */
    public StackInterpreter(Object p0, Object p1) {
        objectStack[6] = p0;
        objectStack[7] = p1;
        sp = 0;
        frameBase = -1;
    }
    public StackInterpreter(Object p0, Object p1, Object p2) {
        objectStack[6] = p0;
        objectStack[7] = p1;
        objectStack[8] = p2;
        sp = 0;
        frameBase = -1;
    }
    // Runs one opcode; returns 0 when it was handled, otherwise the opcode itself.
    public int execute(int n) {
        // An opcode without a case, including 0, falls to default and is returned unchanged, so a
        // return of 0 for n = 0 looks the same as a handled opcode.
        switch (n) {
            case 1: {
                objectStack[sp++] = input;
                return 0;
            }
            case 2: {
                Object v = objectStack[--sp];
                objectStack[sp] = null;
                // Slot 8 is overwritten, so a third constructor argument held there is replaced by
                // the popped object.
                objectStack[8] = v;
                return 0;
            }
            case 3: {
                // Example: sp 5 and count 2 give sp 3 and frameBase 3, so the two dropped slots
                // stay in the arrays for opcodes 4 and 11 to read.
                frameBase = sp -= count;
                return 0;
            }
            case 4: {
                Object v = objectStack[frameBase++];
                // After the increment, frameBase - 1 is the slot just read, which is cleared here.
                objectStack[frameBase - 1] = null;
                result = v;
                return 0;
            }
            case 5: {
                intStack[sp++] = count;
                return 0;
            }
            case 6: {
                objectStack[sp++] = objectStack[6];
                return 0;
            }
            case 7: {
                flag = intStack[--sp];
                return 0;
            }
            case 8: {
                objectStack[sp++] = objectStack[7];
                return 0;
            }
            case 9: {
                --sp;
                objectStack[sp] = null;
                return 0;
            }
            case 10: {
                // Both slots now reference the same object; nothing is copied.
                objectStack[sp] = objectStack[sp - 1];
                sp++;
                return 0;
            }
            case 11: {
                // Unlike opcode 4, the int slot is read without being cleared.
                flag = intStack[frameBase];
                ++frameBase;
                return 0;
            }
            case 12: {
                intStack[sp++] = 1;
                return 0;
            }
            case 13: {
                Object left = objectStack[sp - 2];
                objectStack[sp - 2] = null;
                Object right = objectStack[sp - 1];
                objectStack[sp - 1] = null;
                sp = sp - 2;

                // Uses reference identity, not equals, so two distinct but equal objects give flag
                // 0.
                boolean result = (left == right);
                flag = result ? 1 : 0;
                return 0;
            }
            case 14: {
                objectStack[sp] = objectStack[sp - 1];
                sp++;
                objectStack[sp++] = objectStack[8];
                return 0;
            }
            case 15: {
                objectStack[sp++] = objectStack[8];
                return 0;
            }
            case 16: {
                objectStack[sp++] = objectStack[6];
                // The index, including sp++, is evaluated before the right side, so sp - 2 there
                // names the slot just written and the object in slot 6 is pushed twice, followed
                // by int 2.
                objectStack[sp++] = objectStack[sp - 2];
                intStack[sp++] = 2;
                return 0;
            }
            case 17: {
                Object o = objectStack[sp - 1];
                // sp is not lowered, so the emptied slot stays counted on the stack.
                objectStack[sp - 1] = null;
                result = o;
                return 0;
            }
            case 18: {
                intStack[sp++] = 47;
                return 0;
            }
            case 19: {
                intStack[sp] = 16;
                sp++;
                // Example: stack [10, 0x30000] gives 0x30000 >> 16 = 3 and then 10 + 3 = 13 as the
                // single remaining value.
                intStack[sp - 2] = intStack[sp - 2] >> intStack[sp - 1];
                sp--;
                intStack[sp - 2] = intStack[sp - 2] + intStack[sp - 1];
                sp--;
                return 0;
            }
            case 20: {
                intStack[sp++] = 2;
                return 0;
            }
            case 21: {
                sp--;
                // Java % takes the sign of the dividend, e.g. -7 % 3 is -1, and a zero divisor
                // throws ArithmeticException.
                intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
                return 0;
            }
            case 22: {
                return 0;
            }
            case 23: {
                intStack[sp++] = 49;
                return 0;
            }
            case 24: {
                sp--;
                intStack[sp - 1] = intStack[sp - 1] + intStack[sp];
                return 0;
            }
            case 25: {
                // Example: [9] becomes [9, 9, 128].
                intStack[sp] = intStack[sp - 1];
                sp++;
                intStack[sp++] = 128;
                return 0;
            }
            case 26: {
                int l = intStack[--sp];
                flag = (l == 0) ? 0 : 1;
                return 0;
            }
            case 27: {
                // Uses the slot above the top as scratch without moving sp, so the top becomes its
                // remainder mod 2, e.g. 7 becomes 1; opcodes 29, 32 and 50 follow the same
                // pattern.
                intStack[sp] = 2;
                intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
                return 0;
            }
            case 28: {
                // Example: a top of 5 becomes 26, 26.
                intStack[sp] = 21;
                intStack[sp - 1] = intStack[sp - 1] + intStack[sp];
                intStack[sp] = intStack[sp - 1];
                sp++;
                return 0;
            }
            case 29: {
                intStack[sp] = 128;
                intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
                return 0;
            }
            case 30: {
                int l = intStack[--sp];
                // The inverse of opcode 26: a popped 0 sets flag to 1, any other value sets 0.
                flag = (l != 0) ? 0 : 1;
                return 0;
            }
            case 31: {
                objectStack[sp++] = null;
                return 0;
            }
            case 32: {
                intStack[sp] = 23;
                intStack[sp - 1] = intStack[sp - 1] + intStack[sp];
                return 0;
            }
            case 33: {
                // Keeps the original and pushes its remainder mod 128, e.g. 300 becomes 300, 44.
                intStack[sp] = intStack[sp - 1];
                intStack[sp + 1] = 128;
                intStack[sp] %= intStack[sp + 1];
                sp++;
                return 0;
            }
            case 34: {
                intStack[sp++] = 0;
                return 0;
            }
            case 35: {
                intStack[sp++] = 36;
                return 0;
            }
            case 36: {
                intStack[sp++] = 32;
                return 0;
            }
            case 37: {
                // Clears only the slots below sp, then restarts the stack with input as its only
                // entry at index 0.
                for (int i = sp - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                sp = 1;
                objectStack[0] = input;
                return 0;
            }
            case 38: {
                objectStack[sp++] = objectStack[8];
                objectStack[sp++] = objectStack[6];
                return 0;
            }
            case 39: {
                sp--;
                intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
                sp--;
                objectStack[sp] = null;
                return 0;
            }
            case 40: {
                intStack[sp++] = 117;
                return 0;
            }
            case 41: {
                intStack[sp] = intStack[sp - 1];
                sp++;
                return 0;
            }
            case 42: {
                objectStack[sp++] = objectStack[6];
                objectStack[sp++] = objectStack[7];
                return 0;
            }
            case 43: {
                // Pushes 2 and 2 and folds them to 2 % 2, a net push of 0.
                intStack[sp++] = 2;
                intStack[sp++] = 2;
                intStack[sp - 2] = intStack[sp - 2] % intStack[sp - 1];
                sp--;
                return 0;
            }
            case 44: {
                intStack[sp++] = 81;
                return 0;
            }
            case 45: {
                intStack[sp++] = 128;
                return 0;
            }
            case 46: {
                objectStack[sp++] = objectStack[6];
                objectStack[sp++] = objectStack[7];
                objectStack[sp++] = objectStack[8];
                return 0;
            }
            case 47: {
                intStack[sp++] = 48;
                intStack[sp++] = 0;
                intStack[sp - 2] = intStack[sp - 2] / intStack[sp - 1];
                sp--;
                return 0;
            }
            case 48: {
                intStack[sp++] = 13;
                return 0;
            }
            case 49: {
                intStack[sp++] = 11;
                return 0;
            }
            case 50: {
                intStack[sp] = 45;
                intStack[sp - 1] = intStack[sp - 1] + intStack[sp];
                return 0;
            }
            case 51: {
                // Example: top two values 3 and 4 become 7, 7, then 128 is pushed above them.
                intStack[sp - 2] = intStack[sp - 2] + intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp] = 128;
                sp++;
                return 0;
            }
            default:
                return n;
        }
    }
}
