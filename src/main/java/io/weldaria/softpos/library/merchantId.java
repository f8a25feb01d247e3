/*
 * Runs one opcode per executeOp call against five parallel arrays that share a single stack
 * pointer, so position n in the int array and position n in the object array are one stack slot
 * seen as two types. Callers set input or operand before an opcode that reads them, then read
 * output or result afterwards. Every handled opcode returns 0, and any other value is returned
 * unchanged. Opcode 4 must run before 5 or 13, because readPointer starts at -1. The constructors
 * fill slots 9 to 11, which opcodes such as 3, 8 and 22 copy onto the stack and opcodes 2 and 15
 * overwrite.
 */
package io.weldaria.softpos.library;

// Small stack machine: each opcode passed to executeOp manipulates the typed stacks.
// Slots 9, 10 and 11 of the object stack hold the values given to the constructor.
public class merchantId {
    /**
     * Each array has twelve slots. Pushing when stackPointer is already 12 throws
     * ArrayIndexOutOfBoundsException, and a stack deeper than nine entries reaches into the
     * constructor slots 9 to 11.
     */
    private final int[] intStack = new int[12];
    private final long[] longStack = new long[12];
    private final float[] floatStack = new float[12];
    private final double[] doubleStack = new double[12];
    private final Object[] objectStack = new Object[12];
    /**
     * Index of the next free slot, so the top value is at stackPointer - 1. Pops decrement it
     * before reading, and pushes write before incrementing.
     */
    private int stackPointer;
    /**
     * Start of the frame that opcode 4 cuts off the stack. Opcodes 5 and 13 read upward from it,
     * and it stays -1 until opcode 4 runs.
     */
    private int readPointer;
    /**
     * Set by opcodes 5 and 24. The caller reads it after executeOp returns.
     */
    public Object output;
    /**
     * Read by opcode 1, which pushes it, and by opcode 37, which places it in slot 0.
     */
    public Object input;
    /**
     * Set by opcodes 7 and 13 as a plain value. Set by 9, 23, 29 and 55 as a 0/1 flag whose sense
     * differs per opcode.
     */
    public int result;
    /**
     * Read by opcode 4 as a frame size and by opcode 6 as a value to push.
     */
    public int operand;
    public long scratchLong;
    public float scratchFloat;
    public double scratchDouble;
    public long auxLong;
    public float auxFloat;
    public double auxDouble;

    /**
     * Returns 0 after any handled opcode and the opcode itself otherwise, so an unknown opcode 0
     * also returns 0. Pops that need more values than the stack holds index below 0 and throw
     * ArrayIndexOutOfBoundsException.
     */
    public int executeOp(int opcode) {
        switch (opcode) {
            case 1:
                this.objectStack[this.stackPointer++] = this.input;
                return 0;
            case 2: {
                // Pops the top object into slot 11, nulling the old stack position so the array no
                // longer references it there.
                int top = this.stackPointer - 1;
                this.stackPointer = top;
                Object value = this.objectStack[top];
                this.objectStack[top] = null;
                this.objectStack[11] = value;
                return 0;
            }
            case 3:
                this.objectStack[this.stackPointer++] = this.objectStack[9];
                return 0;
            case 4:
                // Drops operand slots in one step and marks their base as the read frame. Example:
                // stackPointer 5 and operand 3 give 2 for both pointers, and opcode 5 then reads
                // slots 2, 3 and 4.
                this.readPointer = this.stackPointer -= this.operand;
                return 0;
            case 5: {
                // Reads the frame front to back and nulls each object slot it consumes. It leaves
                // stackPointer alone.
                int index = this.readPointer;
                this.readPointer = index + 1;
                Object value = this.objectStack[index];
                this.objectStack[index] = null;
                this.output = value;
                return 0;
            }
            case 6:
                this.intStack[this.stackPointer++] = this.operand;
                return 0;
            case 7:
                this.result = this.intStack[--this.stackPointer];
                return 0;
            case 8:
                this.objectStack[this.stackPointer++] = this.objectStack[10];
                return 0;
            // Pops an object. The flag is 0 when the object is non-null and 1 when it is null.
            case 9: {
                int top = this.stackPointer - 1;
                this.stackPointer = top;
                Object value = this.objectStack[top];
                this.objectStack[top] = null;
                this.result = value != null ? 0 : 1;
                return 0;
            }
            case 10: {
                // Duplicates the top object. The int slot at the new position keeps whatever it
                // held.
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                this.objectStack[sp] = this.objectStack[sp - 1];
                return 0;
            }
            case 11:
                this.objectStack[--this.stackPointer] = null;
                return 0;
            case 12:
                this.objectStack[this.stackPointer++] = null;
                return 0;
            case 13:
                // Unlike opcode 5, this leaves the int slot in place after reading it.
                this.result = this.intStack[this.readPointer++];
                return 0;
            case 14:
                this.intStack[this.stackPointer++] = 2;
                return 0;
            // Copies the top object into slot 10 through a push and pop that cancel out, then
            // pushes int 0 at that position. The object slot there is null afterwards.
            case 15: {
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                this.objectStack[sp] = this.objectStack[sp - 1];
                this.stackPointer = sp;
                Object value = this.objectStack[sp];
                this.objectStack[sp] = null;
                this.objectStack[10] = value;
                this.stackPointer = sp + 1;
                this.intStack[sp] = 0;
                return 0;
            }
            // Pushes two ints, 31531 then 0, so stackPointer rises by 2.
            case 16: {
                int sp = this.stackPointer;
                int next = this.stackPointer = sp + 1;
                this.intStack[sp] = 31531;
                this.stackPointer = sp + 2;
                this.intStack[next] = 0;
                return 0;
            }
            // Adds the top two ints into the lower slot and drops the upper one. Example: 5 and 3
            // become 8 with stackPointer one lower.
            case 17: {
                int sp = this.stackPointer;
                int top = this.stackPointer = sp - 1;
                this.intStack[sp - 2] = this.intStack[sp - 2] + this.intStack[top];
                return 0;
            }
            // Consumes three positions: an object array at sp-3, an int index at sp-2 and an
            // object element at sp-1. It stores array[index] = element, leaves stackPointer at
            // sp-2 and puts slot 10's object at the old array position. A non-array value throws
            // ClassCastException, and an index outside the array throws
            // ArrayIndexOutOfBoundsException.
            case 18: {
                int sp = this.stackPointer;
                int base = sp - 3;
                this.stackPointer = base;
                Object value = this.objectStack[base];
                this.objectStack[base] = null;
                Object[] array = (Object[]) value;
                int index = this.intStack[sp - 2];
                Object element = this.objectStack[sp - 1];
                this.objectStack[sp - 1] = null;
                array[index] = element;
                this.stackPointer = sp - 2;
                this.objectStack[base] = this.objectStack[10];
                return 0;
            }
            case 19:
                this.intStack[this.stackPointer++] = 1;
                return 0;
            case 20:
                this.intStack[this.stackPointer++] = 6864;
                return 0;
            case 21:
                this.intStack[this.stackPointer++] = 48;
                return 0;
            case 22:
                this.objectStack[this.stackPointer++] = this.objectStack[11];
                return 0;
            // Pops two objects and compares them by reference, not equals. The flag is 1 only when
            // both are the same instance, or both are null.
            case 23: {
                int sp = this.stackPointer;
                int base = sp - 2;
                this.stackPointer = base;
                Object first = this.objectStack[base];
                this.objectStack[base] = null;
                Object second = this.objectStack[sp - 1];
                this.objectStack[sp - 1] = null;
                this.result = first != second ? 0 : 1;
                return 0;
            }
            // Moves the top object into output and nulls its slot without moving stackPointer, so
            // the position stays counted on the stack.
            case 24: {
                int sp = this.stackPointer;
                Object value = this.objectStack[sp - 1];
                this.objectStack[sp - 1] = null;
                this.output = value;
                return 0;
            }
            // Writes the remainder of the second int by the top int into sp-2, then sets
            // stackPointer to sp-2 and nulls that object slot. The remainder stays in the int
            // array below the pointer. A zero divisor throws ArithmeticException.
            case 25: {
                int sp = this.stackPointer;
                int top = this.stackPointer = sp - 1;
                this.intStack[sp - 2] = this.intStack[sp - 2] % this.intStack[top];
                int below = this.stackPointer = sp - 2;
                this.objectStack[below] = null;
                return 0;
            }
            // Replaces the top two ints with their remainder. Java's % takes the dividend's sign,
            // so -7 and 2 give -1.
            case 26: {
                int sp = this.stackPointer;
                int top = this.stackPointer = sp - 1;
                this.intStack[sp - 2] = this.intStack[sp - 2] % this.intStack[top];
                return 0;
            }
            // Adds 79 to the top int and pushes a copy. Example: 10 becomes 89, 89 with
            // stackPointer one higher.
            case 27: {
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                this.intStack[sp] = 79;
                this.stackPointer = sp;
                this.intStack[sp - 1] = this.intStack[sp - 1] + this.intStack[sp];
                this.stackPointer = sp + 1;
                this.intStack[sp] = this.intStack[sp - 1];
                return 0;
            }
            case 28:
                this.intStack[this.stackPointer++] = 128;
                return 0;
            // Pops an int. The flag is 0 when the int is zero, the reverse of opcode 55.
            case 29: {
                int top = --this.stackPointer;
                this.result = this.intStack[top] == 0 ? 0 : 1;
                return 0;
            }
            // Pushes two ints, 52 then 0.
            case 30: {
                int sp = this.stackPointer;
                int next = this.stackPointer = sp + 1;
                this.intStack[sp] = 52;
                this.stackPointer = sp + 2;
                this.intStack[next] = 0;
                return 0;
            }
            // Integer division truncating toward zero, for example 7 by 2 gives 3. It then drops
            // the pointer to sp-2 and clears that object slot, as opcode 25 does.
            case 31: {
                int sp = this.stackPointer;
                int top = this.stackPointer = sp - 1;
                this.intStack[sp - 2] = this.intStack[sp - 2] / this.intStack[top];
                int below = this.stackPointer = sp - 2;
                this.objectStack[below] = null;
                return 0;
            }
            case 32:
                this.intStack[this.stackPointer++] = 121;
                return 0;
            // Sums the top two ints into both of their slots, then pushes 128. Example: 4 and 6
            // become 10, 10, 128.
            case 33: {
                int sp = this.stackPointer;
                int top = sp - 1;
                this.stackPointer = top;
                this.intStack[sp - 2] = this.intStack[sp - 2] + this.intStack[top];
                this.stackPointer = sp;
                this.intStack[top] = this.intStack[sp - 2];
                this.stackPointer = sp + 1;
                this.intStack[sp] = 128;
                return 0;
            }
            case 34:
                this.intStack[this.stackPointer++] = 62;
                return 0;
            case 35:
                this.intStack[this.stackPointer++] = 2;
                return 0;
            case 36:
                this.intStack[this.stackPointer++] = 0;
                return 0;
            // Nulls every object slot from the top down to slot 0, which includes slots 9 to 11
            // when stackPointer is above them. It then restarts the stack with input as its only
            // entry. The int, long, float and double arrays are left untouched.
            case 37: {
                for (int index = this.stackPointer - 1; index >= 0; index--) {
                    this.objectStack[index] = null;
                }
                this.stackPointer = 1;
                this.objectStack[0] = this.input;
                return 0;
            }
            case 38: {
                // Pushes 2 and 2 and then folds them into their remainder, so the net effect is
                // one pushed 0.
                int sp = this.stackPointer;
                int next = this.stackPointer = sp + 1;
                this.intStack[sp] = 2;
                this.stackPointer = sp + 2;
                this.intStack[next] = 2;
                int divisorIndex = this.stackPointer = sp + 1;
                this.intStack[sp] %= this.intStack[divisorIndex];
                return 0;
            }
            case 39:
                break;
            case 40:
                this.intStack[this.stackPointer++] = 101;
                break;
            // Sums the top two ints into both of their slots. Example: 4 and 6 become 10, 10.
            case 41: {
                int sp = this.stackPointer;
                int top = sp - 1;
                this.stackPointer = top;
                this.intStack[sp - 2] = this.intStack[sp - 2] + this.intStack[top];
                this.stackPointer = sp;
                this.intStack[top] = this.intStack[sp - 2];
                return 0;
            }
            // Reduces the top int modulo 2 in place. Example: 7 becomes 1 and -7 becomes -1.
            case 42: {
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                this.intStack[sp] = 2;
                this.stackPointer = sp;
                this.intStack[sp - 1] = this.intStack[sp - 1] % this.intStack[sp];
                return 0;
            }
            // Pushes slot 10 and then slot 11.
            case 43: {
                int sp = this.stackPointer;
                int next = this.stackPointer = sp + 1;
                this.objectStack[sp] = this.objectStack[10];
                this.stackPointer = sp + 2;
                this.objectStack[next] = this.objectStack[11];
                return 0;
            }
            case 44:
                this.intStack[this.stackPointer++] = 23;
                return 0;
            // Adds 103 to the top int in place.
            case 45: {
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                this.intStack[sp] = 103;
                this.stackPointer = sp;
                this.intStack[sp - 1] = this.intStack[sp - 1] + this.intStack[sp];
                return 0;
            }
            // Pushes the top int's remainder by 128 above the original. Example: 300 becomes 300,
            // 44.
            case 46: {
                int sp = this.stackPointer;
                int next = this.stackPointer = sp + 1;
                this.intStack[sp] = this.intStack[sp - 1];
                this.stackPointer = sp + 2;
                this.intStack[next] = 128;
                int divisorIndex = this.stackPointer = sp + 1;
                this.intStack[sp] %= this.intStack[divisorIndex];
                return 0;
            }
            case 47:
                this.intStack[this.stackPointer++] = 87;
                return 0;
            case 48: {
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                this.intStack[sp] = 0;
                this.stackPointer = sp;
                this.intStack[sp - 1] = this.intStack[sp - 1] / this.intStack[sp];
                int below = this.stackPointer = sp - 1;
                this.objectStack[below] = null;
                return 0;
            }
            case 49:
                this.intStack[this.stackPointer++] = 11;
                return 0;
            case 50:
                this.intStack[this.stackPointer++] = 7;
                return 0;
            case 51: {
                int sp = this.stackPointer;
                int next = this.stackPointer = sp + 1;
                this.objectStack[sp] = this.objectStack[9];
                this.stackPointer = sp + 2;
                this.objectStack[next] = this.objectStack[10];
                return 0;
            }
            // Reduces the top int modulo 2, then drops it and nulls that object slot, so the
            // remainder remains only below the pointer.
            case 52: {
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                this.intStack[sp] = 2;
                this.stackPointer = sp;
                this.intStack[sp - 1] = this.intStack[sp - 1] % this.intStack[sp];
                int below = this.stackPointer = sp - 1;
                this.objectStack[below] = null;
                return 0;
            }
            // Adds 27 to the top int in place.
            case 53: {
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                this.intStack[sp] = 27;
                this.stackPointer = sp;
                this.intStack[sp - 1] = this.intStack[sp - 1] + this.intStack[sp];
                return 0;
            }
            // Duplicates the top int. The object slot at the new position keeps whatever it held.
            case 54: {
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                this.intStack[sp] = this.intStack[sp - 1];
                return 0;
            }
            // Pops an int. The flag is 0 when the int is nonzero.
            case 55: {
                int top = --this.stackPointer;
                this.result = this.intStack[top] != 0 ? 0 : 1;
                return 0;
            }
            case 56:
                this.intStack[this.stackPointer++] = 9;
                return 0;
            case 57: {
                int sp = this.stackPointer;
                int next = this.stackPointer = sp + 1;
                this.intStack[sp] = 86;
                this.stackPointer = sp + 2;
                this.intStack[next] = 0;
                int divisorIndex = this.stackPointer = sp + 1;
                this.intStack[sp] /= this.intStack[divisorIndex];
                return 0;
            }
            default:
                return opcode;
        }
        return 0;
    }

    /**
     * Fills the three constructor slots, starts with an empty stack and sets readPointer to -1 to
     * mark that no frame exists yet.
     */
    public merchantId(Object first, Object second, Object third) {
        this.objectStack[9] = first;
        this.objectStack[10] = second;
        this.objectStack[11] = third;
        this.stackPointer = 0;
        this.readPointer = -1;
    }

    /**
     * Leaves slot 11 null, so opcodes 22 and 43 push null until opcode 2 stores something there.
     */
    public merchantId(Object first, Object second) {
        this.objectStack[9] = first;
        this.objectStack[10] = second;
        this.stackPointer = 0;
        this.readPointer = -1;
    }
}
