/*
 * Runs one stack operation per call to execute, chosen by the integer code passed in. It works on
 * five parallel eight-slot stacks that share a single stackPointer, so one index names the same
 * position in the int, long, float, double and object arrays. Each constructor seeds object slot 6
 * and, depending on the overload, object slot 7 or int slot 7, and several operations copy those
 * seeded slots back onto the top. Callers set objectValue or count before the operations that read
 * them and read conditionResult or objectResult afterwards. Codes 4 and 8 read through
 * framePointer, so code 3 must run before them.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers;

/**
 * Holds all interpreter state; nothing is reset between calls to execute, so each operation builds
 * on whatever earlier calls left in the stacks, pointers and result fields.
 */
public class InternalReadercardListener1 {

    // registers
    public float floatRegister;
    public float floatTemp;
    public long longRegister;
    public double doubleRegister;

    /**
     * Input value only: code 2 pushes it and code 26 places it at slot 0; execute never assigns
     * it.
     */
    public Object objectValue;
    /**
     * Codes 18, 28, 35 and 52 set this to 0 or 1, while codes 8, 23 and 63 copy a raw int from the
     * int stack into it.
     */
    public int conditionResult;

    // stacks
    private int[] intStack;
    /**
     * Like intStack above, every stack array gets eight slots from the constructors, so a push
     * when stackPointer is already 8, or a pop at 0, throws ArrayIndexOutOfBoundsException.
     */
    private long[] longStack;
    private float[] floatStack;
    private double[] doubleStack;
    private Object[] objectStack;

    // indices
    private int stackPointer;
    /**
     * Read cursor separate from stackPointer. Code 3 sets both to stackPointer minus count, and
     * codes 4 and 8 then read upward from that slot, one per call. It starts at -1, so reading
     * before code 3 indexes -1 and throws.
     */
    private int framePointer;

    public double doubleValue;
    public long longValue;
    /**
     * Receives the object taken by code 4 or code 11, replacing any earlier result.
     */
    public Object objectResult;
    /**
     * Input read by code 3 as the number of slots to step back, and pushed as an int by code 13.
     */
    public int count;

    /**
     * Runs a single stack operation.
     *
     * @return 0 if the operation is known, otherwise the given operation code
     */
    public int execute(int programCounter) {
        switch (programCounter) {
            case 1: {
                Object[] objects = this.objectStack;
                // Pushes the object in slot 7, which stays null unless the two-object constructor
                // was used.
                objects[this.stackPointer++] = objects[7];
                return 0;
            }
            case 2:
                this.objectStack[this.stackPointer++] = objectValue;
                return 0;
            case 3:
                // With stackPointer 5 and count 2, both pointers become 3, so the two slots above
                // are handed to framePointer for reading.
                this.framePointer = this.stackPointer -= count;
                return 0;
            case 4: {
                Object[] objects = this.objectStack;
                int frame = this.framePointer;
                this.framePointer = frame + 1;
                Object value = objects[frame];
                // Clearing the slot stops the array from keeping the object reachable;
                // framePointer advances while stackPointer stays where code 3 left it.
                objects[frame] = null;
                objectResult = value;
                return 0;
            }
            case 5: {
                Object[] objects = this.objectStack;
                int sp = this.stackPointer;
                // Pushes three objects in order: null, slot 6 and slot 7. Starting from
                // stackPointer 2, they land in slots 2, 3 and 4 and the pointer ends at 5; any
                // start above 5 overflows.
                int second = this.stackPointer = sp + 1;
                objects[sp] = null;
                int third = this.stackPointer = sp + 2;
                objects[second] = objects[6];
                this.stackPointer = sp + 3;
                objects[third] = objects[7];
                return 0;
            }
            case 6:
                this.objectStack[this.stackPointer++] = null;
                return 0;
            case 7: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                // Puts int 1 at slot sp and a null object at slot sp+1. Because the stacks share
                // indices, the object at sp and the int at sp+1 keep whatever they held before.
                int next = this.stackPointer = sp + 1;
                ints[sp] = 1;
                Object[] objects = this.objectStack;
                this.stackPointer = sp + 2;
                objects[next] = null;
                return 0;
            }
            case 8:
                // Takes the int at framePointer into conditionResult and advances framePointer,
                // leaving stackPointer alone.
                conditionResult = this.intStack[this.framePointer++];
                return 0;
            case 9: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                int next = this.stackPointer = sp + 1;
                ints[sp] = 2;
                this.stackPointer = sp + 2;
                ints[next] = 2;
                int other = this.stackPointer = sp + 1;
                // Pushes 2 and 2, steps back one and stores 2 % 2 = 0 in the lower slot. The net
                // effect is a single push of 0, with the pointer ending one above where it began.
                ints[sp] %= ints[other];
                return 0;
            }
            case 10: {
                int top = --this.stackPointer;
                // Pops one object and clears its slot so the array does not retain it.
                this.objectStack[top] = null;
                return 0;
            }
            case 11: {
                Object[] objects = this.objectStack;
                int sp = this.stackPointer;
                Object value = objects[sp - 1];
                // Takes the top object without moving stackPointer, so the slot still counts as
                // occupied but now holds null.
                objects[sp - 1] = null;
                objectResult = value;
                return 0;
            }
            case 12:
                // Recognised no-op: it returns 0 without touching any state.
                return 0;
            case 13:
                this.intStack[this.stackPointer++] = count;
                return 0;
            case 14:
                this.intStack[this.stackPointer++] = 97;
                return 0;
            case 15: {
                int sp = this.stackPointer;
                int top = sp - 1;
                this.stackPointer = top;
                int[] ints = this.intStack;
                // Adds the top two ints, then rewrites the top with the sum so both slots hold it.
                // With 5 and 3 in slots 0 and 1 and stackPointer 2, both slots become 8 and the
                // pointer stays 2. Overflow wraps as int arithmetic.
                ints[sp - 2] = ints[sp - 2] + ints[top];
                this.stackPointer = sp;
                ints[top] = ints[sp - 2];
                return 0;
            }
            case 16: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                // Pushes 128 and then reduces the old top modulo 128, for example 300 becomes 44.
                // Java's remainder keeps the dividend's sign, so -5 stays -5.
                ints[sp] = 128;
                this.stackPointer = sp;
                ints[sp - 1] = ints[sp - 1] % ints[sp];
                return 0;
            }
            case 17:
                this.intStack[this.stackPointer++] = 2;
                return 0;
            case 18: {
                int top = --this.stackPointer;
                // Pops an int and sets conditionResult to 1 only when it is zero; code 35 is the
                // inverse test.
                conditionResult = this.intStack[top] != 0 ? 0 : 1;
                return 0;
            }
            case 19: {
                int sp = this.stackPointer;
                int top = this.stackPointer = sp - 1;
                int[] ints = this.intStack;
                // Binary remainder: pops the divisor and replaces the value below with the
                // remainder. A zero divisor throws ArithmeticException.
                ints[sp - 2] = ints[sp - 2] % ints[top];
                return 0;
            }
            case 20:
                this.intStack[this.stackPointer++] = 52;
                return 0;
            case 21:
                this.intStack[this.stackPointer++] = 0;
                return 0;
            case 22: {
                int sp = this.stackPointer;
                int top = this.stackPointer = sp - 1;
                int[] ints = this.intStack;
                // Binary division truncates toward zero, so 7 / 2 is 3 and -7 / 2 is -3. A zero
                // divisor throws ArithmeticException, and Integer.MIN_VALUE / -1 wraps back to
                // Integer.MIN_VALUE.
                ints[sp - 2] = ints[sp - 2] / ints[top];
                return 0;
            }
            case 23:
                // Pops the top int into conditionResult unchanged, unlike code 63, which leaves it
                // in place.
                conditionResult = this.intStack[--this.stackPointer];
                return 0;
            case 24:
                this.intStack[this.stackPointer++] = 1;
                return 0;
            case 25:
                this.intStack[this.stackPointer++] = 0;
                return 0;
            case 26: {
                // Clears every object slot below stackPointer, including the seeded slots 6 and 7
                // when the pointer is above them. It then restarts as a one-element stack with
                // objectValue at slot 0; int slots are not cleared.
                for (int index = this.stackPointer - 1; index >= 0; index--) {
                    this.objectStack[index] = null;
                }
                Object[] objects = this.objectStack;
                this.stackPointer = 1;
                objects[0] = objectValue;
                return 0;
            }
            case 27: {
                Object[] objects = this.objectStack;
                // Pushes the object in slot 6, the first constructor argument.
                objects[this.stackPointer++] = objects[6];
                return 0;
            }
            case 28: {
                int top = this.stackPointer - 1;
                this.stackPointer = top;
                Object[] objects = this.objectStack;
                Object value = objects[top];
                objects[top] = null;
                // Pops an object and sets conditionResult to 1 when it is non-null; code 52 is the
                // inverse.
                conditionResult = value == null ? 0 : 1;
                return 0;
            }
            case 29: {
                Object[] objects = this.objectStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                // Duplicates the top object; on an empty stack it reads index -1 and throws.
                objects[sp] = objects[sp - 1];
                return 0;
            }
            case 30: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                int next = this.stackPointer = sp + 1;
                // Pushes 2 twice. Code 9 performs the same pushes but then folds them into a
                // remainder.
                ints[sp] = 2;
                this.stackPointer = sp + 2;
                ints[next] = 2;
                return 0;
            }
            case 31:
                this.intStack[this.stackPointer++] = 121;
                return 0;
            case 32: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 2;
                this.stackPointer = sp;
                // Pushes 2 and reduces the top modulo 2, giving its parity sign-preserving: 7
                // gives 1 and -7 gives -1.
                ints[sp - 1] = ints[sp - 1] % ints[sp];
                return 0;
            }
            case 33:
                this.intStack[this.stackPointer++] = 111;
                return 0;
            case 34: {
                int sp = this.stackPointer;
                int top = sp - 1;
                this.stackPointer = top;
                int[] ints = this.intStack;
                // Performs the add-and-duplicate of code 15 and then pushes 128 above the copy,
                // ending one slot higher than code 15.
                ints[sp - 2] = ints[sp - 2] + ints[top];
                this.stackPointer = sp;
                ints[top] = ints[sp - 2];
                this.stackPointer = sp + 1;
                ints[sp] = 128;
                return 0;
            }
            case 35: {
                int top = --this.stackPointer;
                // Pops an int and sets conditionResult to 1 only when it is non-zero.
                conditionResult = this.intStack[top] == 0 ? 0 : 1;
                return 0;
            }
            case 36:
                this.intStack[this.stackPointer++] = 56;
                return 0;
            case 37:
                this.intStack[this.stackPointer++] = 67;
                return 0;
            case 38:
                this.intStack[this.stackPointer++] = 81;
                return 0;
            case 39:
                this.intStack[this.stackPointer++] = 49;
                return 0;
            case 40:
                this.intStack[this.stackPointer++] = 57;
                return 0;
            case 41: {
                Object[] objects = this.objectStack;
                int sp = this.stackPointer;
                int next = this.stackPointer = sp + 1;
                objects[sp] = null;
                int[] ints = this.intStack;
                this.stackPointer = sp + 2;
                // Mirror of code 7: a null object at slot sp and int 1 at slot sp+1.
                ints[next] = 1;
                return 0;
            }
            case 42: {
                int sp = this.stackPointer;
                int top = this.stackPointer = sp - 1;
                int[] ints = this.intStack;
                ints[sp - 2] = ints[sp - 2] % ints[top];
                // After the remainder, stackPointer drops one further slot and that object slot is
                // cleared, so the pointer ends two below where it started.
                int below = this.stackPointer = sp - 2;
                this.objectStack[below] = null;
                return 0;
            }
            case 43: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 123;
                this.stackPointer = sp;
                // Pushes 123, adds it into the value below, then pushes a copy of the sum. A top
                // of 10 leaves 133 twice, for a net gain of one slot.
                ints[sp - 1] = ints[sp - 1] + ints[sp];
                this.stackPointer = sp + 1;
                ints[sp] = ints[sp - 1];
                return 0;
            }
            case 44: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 3;
                this.stackPointer = sp;
                // Adds 3 to the top int in place, so stackPointer ends where it started.
                ints[sp - 1] = ints[sp - 1] + ints[sp];
                return 0;
            }
            case 45: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                // Duplicates the top int.
                ints[sp] = ints[sp - 1];
                return 0;
            }
            case 46:
                this.intStack[this.stackPointer++] = 128;
                return 0;
            case 47: {
                Object[] objects = this.objectStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                objects[sp] = null;
                int[] ints = this.intStack;
                Object value = objects[sp];
                objects[sp] = null;
                ints[sp] = ((int[]) value).length;
                return 0;
            }
            case 48:
                this.intStack[this.stackPointer++] = 78;
                return 0;
            case 49:
                this.intStack[this.stackPointer++] = 15;
                return 0;
            case 50:
                this.intStack[this.stackPointer++] = 50;
                return 0;
            case 51:
                this.intStack[this.stackPointer++] = 46;
                return 0;
            case 52: {
                int top = this.stackPointer - 1;
                this.stackPointer = top;
                Object[] objects = this.objectStack;
                Object value = objects[top];
                objects[top] = null;
                // Pops an object and sets conditionResult to 1 when it is null.
                conditionResult = value != null ? 0 : 1;
                return 0;
            }
            case 53:
                this.intStack[this.stackPointer++] = 73;
                return 0;
            case 54:
                this.intStack[this.stackPointer++] = 63;
                return 0;
            case 55: {
                int sp = this.stackPointer;
                int top = this.stackPointer = sp - 1;
                int[] ints = this.intStack;
                // Binary add of the top two ints; Integer.MAX_VALUE + 1 wraps to
                // Integer.MIN_VALUE.
                ints[sp - 2] = ints[sp - 2] + ints[top];
                return 0;
            }
            case 56:
                this.intStack[this.stackPointer++] = 25;
                return 0;
            case 57:
                this.intStack[this.stackPointer++] = 113;
                return 0;
            case 58: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                int next = this.stackPointer = sp + 1;
                ints[sp] = 81;
                this.stackPointer = sp + 2;
                // Pushes two ints, the constant first and then 0, in the same shape as codes 74
                // and 76.
                ints[next] = 0;
                return 0;
            }
            case 59: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 107;
                this.stackPointer = sp;
                ints[sp - 1] = ints[sp - 1] + ints[sp];
                this.stackPointer = sp + 1;
                // Adds 107 into the top and pushes a copy, in the same shape as code 43.
                ints[sp] = ints[sp - 1];
                return 0;
            }
            case 60:
                this.intStack[this.stackPointer++] = 34;
                return 0;
            case 61:
                this.intStack[this.stackPointer++] = 77;
                return 0;
            case 62: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 2;
                this.stackPointer = sp;
                ints[sp - 1] = ints[sp - 1] % ints[sp];
                int top = this.stackPointer = sp - 1;
                // Takes the parity of the top as code 32 does, then pops one slot and clears its
                // object entry, ending one below the start.
                this.objectStack[top] = null;
                return 0;
            }
            case 63:
                // Copies the top int into conditionResult without popping it.
                conditionResult = this.intStack[this.stackPointer - 1];
                return 0;
            case 64: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 31;
                this.stackPointer = sp;
                ints[sp - 1] = ints[sp - 1] + ints[sp];
                this.stackPointer = sp + 1;
                ints[sp] = ints[sp - 1];
                return 0;
            }
            case 65:
                this.intStack[this.stackPointer++] = 76;
                return 0;
            case 66: {
                Object[] objects = this.objectStack;
                int sp = this.stackPointer;
                int next = this.stackPointer = sp + 1;
                objects[sp] = objects[6];
                this.stackPointer = sp + 2;
                // Pushes slots 6 and 7 in order, as code 5 does but without the leading null.
                objects[next] = objects[7];
                return 0;
            }
            case 67:
                this.intStack[this.stackPointer++] = 75;
                return 0;
            case 68: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 111;
                this.stackPointer = sp;
                ints[sp - 1] = ints[sp - 1] + ints[sp];
                this.stackPointer = sp + 1;
                ints[sp] = ints[sp - 1];
                return 0;
            }
            case 69: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                Object[] objects = this.objectStack;
                Object value = objects[sp - 1];
                objects[sp - 1] = null;
                // Replaces the top object with the length of its int array in the int stack. A top
                // that is not an int[] throws ClassCastException, and a null top throws
                // NullPointerException.
                ints[sp - 1] = ((int[]) value).length;
                objects[this.stackPointer = sp - 1] = null;
                return 0;
            }
            case 70: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 9;
                this.stackPointer = sp;
                ints[sp - 1] = ints[sp - 1] + ints[sp];
                this.stackPointer = sp + 1;
                // Adds 9 into the top and pushes a copy of the sum.
                ints[sp] = ints[sp - 1];
                return 0;
            }
            case 71:
                this.intStack[this.stackPointer++] = 7;
                return 0;
            case 72: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 75;
                this.stackPointer = sp;
                // Adds 75 to the top int in place.
                ints[sp - 1] = ints[sp - 1] + ints[sp];
                return 0;
            }
            case 73:
                this.intStack[this.stackPointer++] = 3;
                return 0;
            case 74: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                int next = this.stackPointer = sp + 1;
                ints[sp] = 67;
                this.stackPointer = sp + 2;
                ints[next] = 0;
                return 0;
            }
            case 75: {
                int sp = this.stackPointer;
                int top = this.stackPointer = sp - 1;
                int[] ints = this.intStack;
                ints[sp - 2] = ints[sp - 2] / ints[top];
                int below = this.stackPointer = sp - 2;
                // Divides as code 22 does, then drops one further slot and clears its object
                // entry.
                this.objectStack[below] = null;
                return 0;
            }
            case 76: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                int next = this.stackPointer = sp + 1;
                ints[sp] = 61;
                this.stackPointer = sp + 2;
                ints[next] = 0;
                return 0;
            }
            case 77: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 43;
                this.stackPointer = sp;
                ints[sp - 1] = ints[sp - 1] + ints[sp];
                this.stackPointer = sp + 1;
                ints[sp] = ints[sp - 1];
                return 0;
            }
            case 78: {
                int[] ints = this.intStack;
                // Pushes int slot 7, which holds the int constructor argument and is 0 for the
                // other constructors.
                ints[this.stackPointer++] = ints[7];
                return 0;
            }
            case 79:
                this.intStack[this.stackPointer++] = 27;
                return 0;
            case 80: {
                Object[] objects = this.objectStack;
                int sp = this.stackPointer;
                int next = this.stackPointer = sp + 1;
                objects[sp] = objects[6];
                int[] ints = this.intStack;
                this.stackPointer = sp + 2;
                // Pushes the slot-6 object at index sp and int slot 7 at index sp+1, leaving the
                // int at sp and the object at sp+1 untouched.
                ints[next] = ints[7];
                return 0;
            }
            case 81:
                this.intStack[this.stackPointer++] = 61;
                return 0;
            case 82:
                this.intStack[this.stackPointer++] = 48;
                return 0;
            case 83: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 109;
                this.stackPointer = sp;
                ints[sp - 1] = ints[sp - 1] + ints[sp];
                this.stackPointer = sp + 1;
                ints[sp] = ints[sp - 1];
                return 0;
            }
            case 84: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                this.stackPointer = sp + 1;
                ints[sp] = 27;
                this.stackPointer = sp;
                ints[sp - 1] = ints[sp - 1] + ints[sp];
                return 0;
            }
            case 85: {
                int[] ints = this.intStack;
                int sp = this.stackPointer;
                int next = this.stackPointer = sp + 1;
                ints[sp] = ints[sp - 1];
                this.stackPointer = sp + 2;
                // Duplicates the top int, then pushes 128 above the copy.
                ints[next] = 128;
                return 0;
            }
            case 86:
                this.intStack[this.stackPointer++] = 74;
                return 0;
            case 87:
                this.intStack[this.stackPointer++] = 68;
                return 0;
            case 88:
                this.intStack[this.stackPointer++] = 65;
                return 0;
            default:
                // Unknown code: returned as is, with no state changed.
                return programCounter;
        }
    }

    /**
     * Seeds object slot 6 and int slot 7; object slot 7 stays null, so codes 1, 5 and 66 push null
     * in its place.
     */
    public InternalReadercardListener1(Object first, int intValue) {
        intStack = new int[8];
        longStack = new long[8];
        floatStack = new float[8];
        doubleStack = new double[8];
        objectStack = new Object[8];
        objectStack[6] = first;
        intStack[7] = intValue;
        stackPointer = 0;
        framePointer = -1;
    }

    /**
     * Seeds only object slot 6; int slot 7 stays 0 and object slot 7 stays null.
     */
    public InternalReadercardListener1(Object first) {
        intStack = new int[8];
        longStack = new long[8];
        floatStack = new float[8];
        doubleStack = new double[8];
        objectStack = new Object[8];
        objectStack[6] = first;
        stackPointer = 0;
        framePointer = -1;
    }

    /**
     * Seeds object slots 6 and 7; int slot 7 stays 0, so codes 78 and 80 push 0.
     */
    public InternalReadercardListener1(Object first, Object second) {
        intStack = new int[8];
        longStack = new long[8];
        floatStack = new float[8];
        doubleStack = new double[8];
        objectStack = new Object[8];
        objectStack[6] = first;
        objectStack[7] = second;
        stackPointer = 0;
        framePointer = -1;
    }
}
