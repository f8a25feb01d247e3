/*
 * Runs one opcode per execute call on a tiny stack machine. Its int and object arrays have seven
 * slots each and share the stack pointer sp, so a push on either array advances the same index.
 * Outcomes leave through the public fields flag and result, while argCount and input are read as
 * operands. The argument reads, opcodes 14 and 2, need opcode 1 first because readPos starts at
 * -1.
 */
package io.weldaria.softpos.trustsdk.common.a;

/**
 * Small stack machine with array-length opcodes: each call to {@link #execute(int)}
 * runs one opcode against the typed stacks and returns 0, or the opcode itself if it is unknown.
 */
public class ArrayStackProgramRunner {

    /**
     * Every typed array is indexed by the same sp; with seven slots, more than seven net pushes
     * throws ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[7];
    private final long[] longStack = new long[7];
    private final float[] floatStack = new float[7];
    private final double[] doubleStack = new double[7];
    private final Object[] objectStack = new Object[7];
    /**
     * Next free slot for all the arrays; int pops only move it and leave the old value in place.
     */
    private int sp;
    /**
     * Start of the argument window set by opcode 1; at -1, opcodes 14 and 2 run before opcode 1
     * would index -1 and throw.
     */
    private int readPos;

    /**
     * Number of top slots opcode 1 sets aside as arguments, and the value opcode 9 pushes.
     */
    public int argCount;
    public Object input;
    public Object result;

    public long total;
    public long tally;
    public double level;
    public float weight;
    public int flag;
    public float ratio;
    public double bias;


    public ArrayStackProgramRunner(Object input) {
        // The constructor argument goes into objectStack[4], not the input field; opcode 4 pushes
        // from that slot while opcodes 3 and 29 use the field, which stays null until a caller
        // assigns it.
        objectStack[4] = input;
        sp = 0;
        readPos = -1;
    }

    public int execute(int opcode) {
        switch (opcode) {
            case 17:
                objectStack[sp++] = null;
                return 0;
            case 19: {
                int top = --sp;
                // Nulling the popped slot keeps the array from holding the reference.
                objectStack[top] = null;
                return 0;
            }
            case 25:
                intStack[sp++] = 1;
                return 0;
            case 29: {
                // clear the object stack and leave only the input on it
                int top = this.sp;
                int pos = top - 1;
                // Only slots below the old sp are cleared, then sp becomes 1 with input in slot 0:
                // with sp 3, slots 2, 1 and 0 are nulled and slot 0 then gets input.
                while (pos >= 0) {
                    objectStack[pos] = null;
                    pos -= 1;
                }
                Object[] objects = objectStack;
                sp = 1;
                objects[0] = input;
                return 0;
            }
            case 16: {
                int value = intStack[--sp];
                // Any nonzero int becomes 1; opcode 22 gives the inverse and opcode 24 copies the
                // raw value.
                flag = ((value) == 0) ? 0 : 1;
                return 0;
            }
            case 9:
                intStack[sp++] = argCount;
                return 0;
            case 6: {
                // remainder of the two top ints, then drop one more slot
                int top = sp;
                int below = top - 1;
                sp = below;
                intStack[top - 2] = intStack[top - 2] % intStack[below];
                int dropped = top - 2;
                sp = dropped;
                objectStack[dropped] = null;
                return 0;
            }
            case 23: {
                // push null and replace it by its length as an int array
                int top = sp;
                sp = top + 1;
                objectStack[top] = null;
                Object value = objectStack[top];
                objectStack[top] = null;
                intStack[top] = ((int[]) value).length;
                sp = top;
                objectStack[top] = null;
                return 0;
            }
            case 11: {
                int top = sp;
                int below = top - 1;
                sp = below;
                // Pops two ints and leaves their sum in the lower slot: with 5 above 7, sp drops
                // by one and that slot holds 12.
                intStack[top - 2] += intStack[below];
                return 0;
            }
            case 5:
                intStack[sp++] = 2;
                return 0;
            case 8:
                return 0;
            case 21:
                intStack[sp++] = 128;
                return 0;
            case 18: {
                // replace the top object by its length as an int array
                int top = sp;
                // The length goes into the int array at the same index, so sp does not change; an
                // object that is not an int[] throws ClassCastException.
                Object value = objectStack[top - 1];
                objectStack[top - 1] = null;
                intStack[top - 1] = ((int[]) value).length;
                return 0;
            }
            case 10:
                intStack[sp++] = 103;
                return 0;
            case 1:
                // With sp 5 and argCount 2, sp and readPos both become 3, so opcodes 14 and 2 then
                // read slots 3 and 4 in order.
                sp -= argCount;
                readPos = sp;
                return 0;
            case 7: {
                // take the top object as result without moving the stack pointer
                int top = sp;
                Object value = objectStack[top - 1];
                // The slot is cleared but sp still counts it, so a later pop with opcode 19 just
                // nulls it again.
                objectStack[top - 1] = null;
                result = value;
                return 0;
            }
            case 3:
                objectStack[sp++] = input;
                return 0;
            case 13: {
                int top = sp;
                int below = top - 1;
                sp = below;
                intStack[top - 2] %= intStack[below];
                return 0;
            }
            case 24:
                sp -= 1;
                flag = intStack[sp];
                return 0;
            case 15: {
                // push 2 and take the remainder
                int top = sp;
                sp = top + 1;
                intStack[top] = 2;
                sp = top;
                // With 7 on top it becomes 7 % 2 = 1; the pushed 2 stays above sp.
                intStack[top - 1] = intStack[top - 1] % intStack[top];
                return 0;
            }
            case 12: {
                // duplicate the top int and push 128
                int top = sp;
                int next = top + 1;
                sp = next;
                // With 5 on top and sp 1, slot 1 gets 5, slot 2 gets 128 and sp ends at 3.
                intStack[top] = intStack[top - 1];
                sp = top + 2;
                intStack[next] = 128;
                return 0;
            }
            case 4:
                objectStack[sp++] = objectStack[4];
                return 0;
            case 26:
                intStack[sp++] = 0;
                return 0;
            case 22: {
                int value = intStack[--sp];
                flag = ((value) == 0) ? 1 : 0;
                return 0;
            }
            case 27:
                intStack[sp++] = 4;
                return 0;
            case 28:
                intStack[sp++] = 70;
                return 0;
            case 14:
                // Reads the int at readPos and advances it without touching sp.
                flag = intStack[readPos++];
                return 0;
            case 2: {
                // take the next argument object
                int pos = readPos;
                readPos = pos + 1;
                Object value = objectStack[pos];
                // Clearing the slot leaves result as the only holder of the argument.
                objectStack[pos] = null;
                result = value;
                return 0;
            }
            case 20: {
                // push 19, add, duplicate the sum
                int top = sp;
                sp = top + 1;
                intStack[top] = 19;
                sp = top;
                // With 4 on top, 4 + 19 = 23 replaces it and a copy is pushed above, leaving sp
                // one higher.
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                sp = top + 1;
                intStack[top] = intStack[top - 1];
                return 0;
            }
        }
        // An opcode without a case changes no state and comes back unchanged, so a nonzero return
        // tells the caller it was not handled.
        return opcode;
    }
}
