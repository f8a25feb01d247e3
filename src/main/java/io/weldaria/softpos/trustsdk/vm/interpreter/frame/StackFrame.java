/*
 * Executes single opcodes against a fixed-size frame in which one shared index, stackTop,
 * addresses both the int and the Object stacks, so a push onto one leaves the other's slot at that
 * index as it was. Callers build a frame with one or three local objects and set operand or input
 * as an opcode needs. They then call execute repeatedly and read result or returnValue afterwards.
 * Object slots 6 to 8 live in the same nine-entry array as the stack, so a push reaching index 6
 * or above writes over them. Opcode 3 must run before 4 or 16, since readIndex starts at -1 and
 * reading there throws ArrayIndexOutOfBoundsException.
 */
package io.weldaria.softpos.trustsdk.vm.interpreter.frame;

/**
 * Operand stacks and local slots for a small opcode interpreter.
 * Object slots 6 to 8 hold the values passed to the constructor.
 */
public class StackFrame {
    public double doubleValue;  public float floatValue;  public float scratchFloat;
    public long longValue;
    public long scratchLong;    public double scratchDouble;
    public int operand;  public int result;
    private final int[] intStack;
    public Object returnValue;   public Object input;
    private final Object[] objectStack;
    private final long[] longStack;
    private final float[] floatStack;
    private final double[] doubleStack;
    /**
     * readIndex is the cursor that opcodes 4 and 16 advance over a block of entries released by
     * opcode 3.
     */
    private int stackTop;   private int readIndex;

    /**
     * Runs one opcode against the stacks.
     * Returns 0 for a known opcode, otherwise the opcode itself.
     */
    public int execute(int opcode) {
        // Opcodes without a case come back unchanged, so a nonzero return signals an unhandled
        // opcode; opcode 0 has no case yet also returns 0.
        switch (opcode) {
            case 1: {
                objectStack[stackTop++] = objectStack[7];
                return 0;
            }
            case 2: {
                objectStack[stackTop++] = input;
                return 0;
            }
            case 3: {
                // Drops operand entries and aims readIndex at the lowest dropped one, so 4 and 16
                // then read them in push order: stackTop 5 with operand 2 gives stackTop 3 and
                // readIndex 3, and the later reads take slots 3 and then 4.
                stackTop -= operand;
                readIndex = stackTop;
                return 0;
            }
            case 4: {
                returnValue = objectStack[readIndex];
                // Clearing the slot after taking it means the frame no longer holds that object.
                objectStack[readIndex] = null;
                readIndex++;
                return 0;
            }
            case 5: {
                objectStack[stackTop++] = objectStack[8];
                return 0;
            }
            case 6: {
                // Pushes the locals in the order 7, 6, 8, so local 8 ends on top.
                objectStack[stackTop++] = objectStack[7];
                objectStack[stackTop++] = objectStack[6];
                objectStack[stackTop++] = objectStack[8];
                return 0;
            }
            case 7: {
                objectStack[stackTop++] = null;
                return 0;
            }
            case 8: {
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                return 0;
            }
            case 9: {
                int tmp = this.stackTop;
                this.stackTop--;
                // tmp holds the pre-pop top, so tmp - 2 is the second entry: with [7, 3] and
                // stackTop 2 the stack becomes [1] with stackTop 1. A zero top throws
                // ArithmeticException.
                this.intStack[tmp - 2] %= this.intStack[this.stackTop];
                return 0;
            }
            case 10: {
                stackTop--;
                objectStack[stackTop] = null;
                return 0;
            }
            case 11: {
                // Peeks rather than pops, so stackTop is unchanged even though the slot is now
                // null.
                returnValue = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                return 0;
            }
            case 12: {
                // no-op
                return 0;
            }
            case 13: {
                intStack[stackTop++] = operand;
                return 0;
            }
            case 14: {
                // add 35 to the top value and push a copy of the sum
                int tmp = stackTop;
                intStack[tmp] = 35;
                intStack[tmp - 1] += intStack[tmp];
                intStack[tmp] = intStack[tmp - 1];
                stackTop = tmp + 1;
                return 0;
            }
            case 15: {
                intStack[stackTop++] = 128;
                return 0;
            }
            case 16: {
                result = intStack[readIndex++];
                return 0;
            }
            case 17: {
                int tmp = stackTop;
                intStack[stackTop++] = 2;
                // Reduces the top int modulo 2 in place, leaving depth unchanged; 7 becomes 1 and
                // -7 becomes -1, since Java's remainder keeps the dividend's sign.
                intStack[tmp - 1] %= intStack[tmp];
                stackTop = tmp;
                return 0;
            }
            case 18: {
                stackTop--;
                // Pops and turns the value into a flag: any nonzero value gives 1 and zero gives
                // 0; opcode 28 gives the inverse.
                result = (intStack[stackTop] == 0 ? 0 : 1);
                return 0;
            }
            case 19: {
                stackTop--;
                result = intStack[stackTop];
                return 0;
            }
            case 20: {
                intStack[stackTop++] = 0;
                return 0;
            }
            case 21: {
                intStack[stackTop++] = 1;
                return 0;
            }
            case 22: {
                // Only slots below stackTop are cleared, so locals 6 to 8 survive when stackTop is
                // 6 or less before the reset.
                for (int i = stackTop - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                // After the reset, input is the single entry, at index 0.
                stackTop = 1;
                objectStack[0] = input;
                return 0;
            }
            case 23: {
                objectStack[stackTop++] = objectStack[6];
                return 0;
            }
            case 24: {
                int tmp = stackTop;
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                // Computes 2 % 2 over the two scratch pushes and keeps one entry, so the net
                // effect is pushing 0.
                intStack[tmp] %= intStack[stackTop - 1];
                stackTop = tmp + 1;
                return 0;
            }
            case 25: {
                intStack[stackTop++] = 91;
                return 0;
            }
            case 26: {
                int tmp = stackTop;
                stackTop--;
                // Adds the top into the entry beneath it, then copies the sum back over the top,
                // so both hold it: [4, 5] becomes [9, 9] with depth unchanged.
                intStack[tmp - 2] += intStack[stackTop];
                stackTop = tmp;
                intStack[stackTop - 1] = intStack[tmp - 2];
                return 0;
            }
            case 27: {
                int tmp = stackTop;
                intStack[stackTop++] = 128;
                // Reduces the top modulo 128 in place; 300 becomes 44 and -130 becomes -2.
                intStack[tmp - 1] %= intStack[tmp];
                stackTop = tmp;
                return 0;
            }
            case 28: {
                stackTop--;
                result = (intStack[stackTop] != 0 ? 0 : 1);
                return 0;
            }
            case 29: {
                intStack[stackTop++] = 99;
                return 0;
            }
            case 30: {
                intStack[stackTop++] = 28;
                return 0;
            }
            case 31: {
                int tmp = stackTop;
                intStack[tmp] = 0;
                intStack[tmp - 1] /= intStack[tmp];
                stackTop = tmp - 1;
                objectStack[stackTop] = null;
                return 0;
            }
            case 32: {
                intStack[stackTop++] = 2;
                return 0;
            }
            case 33: {
                int tmp = stackTop;
                stackTop--;
                intStack[tmp - 2] %= intStack[stackTop];
                stackTop = tmp - 2;
                objectStack[stackTop] = null;
                return 0;
            }
            case 34: {
                intStack[stackTop++] = 53;
                return 0;
            }
            case 35: {
                int tmp = stackTop;
                objectStack[stackTop++] = null;
                Object array = objectStack[tmp];
                objectStack[tmp] = null;
                intStack[tmp] = ((int[]) array).length;
                return 0;
            }
            case 36: {
                int tmp = stackTop;
                intStack[stackTop++] = 65;
                // Adds 65 to the top int in place; the pushed 65 is left just above stackTop.
                intStack[tmp - 1] += intStack[tmp];
                stackTop = tmp;
                return 0;
            }
            case 37: {
                // Duplicates the top int, so the stack must hold at least one entry.
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            }
            case 38: {
                intStack[stackTop++] = 10;
                return 0;
            }
            case 39: {
                intStack[stackTop++] = 0;
                return 0;
            }
            case 40: {
                int tmp = stackTop;
                stackTop--;
                // Divides the second entry by the top, truncating toward zero, and pops one: [7,
                // 2] becomes [3]. A zero divisor throws ArithmeticException.
                intStack[tmp - 2] /= intStack[stackTop];
                stackTop = tmp - 1;
                return 0;
            }
            case 41: {
                intStack[stackTop++] = 39;
                return 0;
            }
            case 42: {
                intStack[stackTop++] = 83;
                return 0;
            }
        }
        return opcode;
    }

    /**
     * Each array has nine entries with the locals at 6 to 8, which leaves indices 0 to 5 for stack
     * values before pushes reach the locals.
     */
    public StackFrame(Object local6, Object local7, Object local8) {
        this.doubleStack = new double[9];
        this.intStack = new int[9];
        this.objectStack = new Object[9];
        this.longStack = new long[9];
        this.floatStack = new float[9];
        this.objectStack[6] = local6;
        this.objectStack[7] = local7;
        this.objectStack[8] = local8;
        this.readIndex = -1;
        this.stackTop = 0;
    }

    /**
     * Slots 7 and 8 stay null here, so opcodes 1, 5 and 6 push null for those locals.
     */
    public StackFrame(Object local6) {
        this.doubleStack = new double[9];
        this.intStack = new int[9];
        this.objectStack = new Object[9];
        this.longStack = new long[9];
        this.floatStack = new float[9];
        this.objectStack[6] = local6;
        this.readIndex = -1;
        this.stackTop = 0;
    }
}
