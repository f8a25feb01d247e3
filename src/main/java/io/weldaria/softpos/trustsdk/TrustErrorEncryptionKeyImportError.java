/*
 * Interprets single opcodes for a small stack machine whose five-slot int and object stacks share
 * one pointer, so each slot index carries both an int and an object. Callers set the public
 * operands millisInFuture and objectInput, call execute, and read intResult or objectResult
 * afterwards. The constructor parks its argument in the last object slot for opcode 1 to copy.
 * Opcode 2 pops a block of entries and marks its bottom, after which opcodes 3 and 11 read those
 * entries upward. Each call is one step, so a sequence's meaning depends on the order the caller
 * issues opcodes.
 */
package io.weldaria.softpos.trustsdk;

public class TrustErrorEncryptionKeyImportError {
    public long longValue;
    public int intResult;
    public float floatValue;
    public Object objectResult;
    public long finish;
    public double doubleValue;
    // Operand read by opcodes 2 and 9
    public int millisInFuture;
    public float secondFloatValue;
    // Value pushed by opcodes 4 and 25
    public Object objectInput;
    public double secondDoubleValue;
    /**
     * Each stack has five slots; pushing a sixth entry or popping from an empty stack throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[5];
    private final long[] int2 = new long[5];
    private final float[] ticked = new float[5];
    private final double[] onTick = new double[5];
    private final Object[] objectStack = new Object[5];
    // Stack pointer shared by the int and object stacks
    private int onFinish;
    // Read cursor set by opcode 2 and advanced by opcodes 3 and 11
    private int totalTime;

    public TrustErrorEncryptionKeyImportError(Object value) {
        // Keeps the value in the last object slot, which opcode 1 copies from. The cursor starts
        // at -1, so opcodes 3 and 11 throw ArrayIndexOutOfBoundsException until opcode 2 has set
        // it.
        this.objectStack[4] = value;
        this.onFinish = 0;
        this.totalTime = -1;
    }

    // Runs one stack-machine instruction; returns 0 if the opcode is known, otherwise the opcode itself.
    public int execute(int opcode) {
        switch (opcode) {
            case 1: {
                Object[] objects = this.objectStack;
                int index = this.onFinish;
                this.onFinish = index + 1;
                // Pushes a copy of the constructor's value, while the entry in slot 4 itself stays
                // in place.
                objects[index] = objects[4];
                return 0;
            }
            case 2:
                // Pops millisInFuture entries at once and points the cursor at the lowest of them.
                // For example, pointer 4 with operand 3 leaves both pointer and cursor at 1, so
                // slots 1 to 3 can then be read in push order.
                this.onFinish -= this.millisInFuture;
                this.totalTime = this.onFinish;
                return 0;
            case 3: {
                Object[] objects = this.objectStack;
                int index = this.totalTime;
                this.totalTime = index + 1;
                this.objectResult = objects[index];
                // Clears each slot once it is read, but the stack pointer does not move.
                objects[index] = null;
                return 0;
            }
            case 4: {
                Object[] objects = this.objectStack;
                int index = this.onFinish;
                this.onFinish = index + 1;
                objects[index] = this.objectInput;
                return 0;
            }
            case 5: {
                int[] ints = this.intStack;
                int index = this.onFinish;
                this.onFinish = index + 1;
                ints[index] = 2;
                int next = this.onFinish;
                this.onFinish = next + 1;
                ints[next] = 2;
                int target = this.onFinish - 2;
                // With two 2s pushed this computes 2 % 2, so the net effect is a single 0 pushed:
                // starting from pointer s, slot s ends as 0 and the pointer ends at s+1.
                ints[target] = ints[target] % ints[this.onFinish - 1];
                this.onFinish--;
                return 0;
            }
            case 6: {
                Object[] objects = this.objectStack;
                int index = this.onFinish - 1;
                this.onFinish = index;
                objects[index] = null;
                return 0;
            }
            case 7:
                this.objectResult = this.objectStack[this.onFinish - 1];
                // Takes the top object without moving the pointer, leaving a null in the top slot,
                // which still counts as part of the stack.
                this.objectStack[this.onFinish - 1] = null;
                return 0;
            case 8:
                // Does nothing and falls through to the shared return 0 below the switch.
                break;
            case 9: {
                int[] ints = this.intStack;
                int index = this.onFinish;
                this.onFinish = index + 1;
                ints[index] = this.millisInFuture;
                break;
            }
            case 10: {
                int[] ints = this.intStack;
                int index = this.onFinish;
                this.onFinish = index + 1;
                ints[index] = 107;
                int target = this.onFinish - 2;
                // Adds 107 to the value below it: with 3 underneath, both slots end as 110 and the
                // pointer stays one higher than before.
                ints[target] = ints[target] + ints[this.onFinish - 1];
                // The sum stays below a copy of itself on top of the stack
                ints[this.onFinish - 1] = ints[target];
                return 0;
            }
            case 11: {
                int[] ints = this.intStack;
                int index = this.totalTime;
                this.totalTime = index + 1;
                // Unlike opcode 3, the int slot is left as it is.
                this.intResult = ints[index];
                return 0;
            }
            case 12: {
                int[] ints = this.intStack;
                int index = this.onFinish;
                this.onFinish = index + 1;
                ints[index] = 128;
                int target = this.onFinish - 2;
                // Leaves the top as x % 128; Java's % keeps the dividend's sign, so 300 gives 44
                // and -5 stays -5.
                ints[target] = ints[target] % ints[this.onFinish - 1];
                this.onFinish--;
                return 0;
            }
            case 13: {
                int[] ints = this.intStack;
                int index = this.onFinish;
                this.onFinish = index + 1;
                ints[index] = 2;
                return 0;
            }
            case 14: {
                int[] ints = this.intStack;
                int index = this.onFinish - 1;
                this.onFinish = index;
                // Pops the top and normalises it, so 0 stays 0 while 5 or -3 give 1.
                this.intResult = ints[index] == 0 ? 0 : 1;
                return 0;
            }
            case 15: {
                int[] ints = this.intStack;
                int target = this.onFinish - 2;
                // Divides by the top value, so a 0 there throws ArithmeticException; 17 under 5
                // leaves 2 and a pointer one lower.
                ints[target] = ints[target] % ints[this.onFinish - 1];
                this.onFinish--;
                return 0;
            }
            case 16: {
                int[] ints = this.intStack;
                int index = this.onFinish;
                this.onFinish = index + 1;
                ints[index] = 101;
                return 0;
            }
            case 17: {
                int[] ints = this.intStack;
                int target = this.onFinish - 2;
                // Works like opcode 10, but the addend is already on the stack: 4 under 6 leaves
                // 10 in both slots.
                ints[target] = ints[target] + ints[this.onFinish - 1];
                // The sum stays below a copy of itself on top of the stack
                ints[this.onFinish - 1] = ints[target];
                return 0;
            }
            case 18: {
                int[] ints = this.intStack;
                int index = this.onFinish;
                this.onFinish = index + 1;
                ints[index] = 128;
                return 0;
            }
            case 19: {
                int[] ints = this.intStack;
                int index = this.onFinish;
                this.onFinish = index + 1;
                ints[index] = 2;
                int target = this.onFinish - 2;
                // 7 leaves 1 and -7 leaves -1, since the remainder takes the dividend's sign.
                ints[target] = ints[target] % ints[this.onFinish - 1];
                this.onFinish--;
                return 0;
            }
            case 20: {
                Object[] objects = this.objectStack;
                int index = this.onFinish;
                this.onFinish = index + 1;
                // Because the pointer is shared, this also steps past the int slot of the same
                // index.
                objects[index] = null;
                return 0;
            }
            case 21: {
                Object array = this.objectStack[this.onFinish - 1];
                this.objectStack[this.onFinish - 1] = null;
                // The cast throws ClassCastException unless the top object is an int[], and a null
                // top throws NullPointerException. The length goes into the int slot of the same
                // index.
                this.intStack[this.onFinish - 1] = ((int[]) array).length;
                // After this drop, the length sits in the slot just above the new top, which is
                // where the next push writes.
                this.onFinish--;
                return 0;
            }
            case 22: {
                int[] ints = this.intStack;
                int index = this.onFinish - 1;
                this.onFinish = index;
                // Unlike opcode 14, the popped value is returned unchanged.
                this.intResult = ints[index];
                return 0;
            }
            case 23: {
                int[] ints = this.intStack;
                int index = this.onFinish;
                this.onFinish = index + 1;
                ints[index] = 94;
                return 0;
            }
            case 24: {
                int[] ints = this.intStack;
                int index = this.onFinish;
                this.onFinish = index + 1;
                ints[index] = 75;
                return 0;
            }
            case 25: {
                // Clear the object stack and leave only the input object on it
                for (int index = this.onFinish - 1; index >= 0; index--) {
                    this.objectStack[index] = null;
                }
                // The pointer becomes 1, so the next push lands above the input object.
                this.onFinish = 1;
                this.objectStack[0] = this.objectInput;
                return 0;
            }
            default:
                // Unknown opcodes change no state and return themselves. Opcode 0 is also unknown,
                // yet it returns 0 just like a known opcode.
                return opcode;
        }
        return 0;
    }
}
