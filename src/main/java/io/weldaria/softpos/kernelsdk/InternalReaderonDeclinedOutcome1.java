/*
 * Interprets numeric opcodes one at a time against five parallel typed stacks that share a single
 * top index, pushing constants, adding, dividing and reducing ints, and moving objects in and out
 * of fixed register slots. Callers load registers through a constructor, set operand or input as
 * needed, call execute with each code, and read any outcome from result or returnValue. The object
 * stack doubles as storage for the registers at indices 5 to 7, so the working stack must stay
 * below index 5 to leave them intact. A secondary read cursor, programCounter, starts at -1 and is
 * positioned only by opcode 3.
 */
package io.weldaria.softpos.kernelsdk;

public class InternalReaderonDeclinedOutcome1 {

    public double doubleRegister;
    /**
     * Receives ints popped by opcodes 28, 9, 21 and 19, either the raw value or a 0/1 test
     * outcome.
     */
    public int result;
    public double doubleSlot;
    /**
     * Receives an object taken off the object stack by opcodes 16 and 4.
     */
    public Object returnValue;
    public long longSlot;
    public float floatSlot;
    public float floatResult;
    public long longResult;
    /**
     * Caller-set argument: pushed by opcode 5 and used by opcode 3 as a count of slots to drop.
     */
    public int operand;
    /**
     * Caller-set object pushed by opcode 1 and placed alone at slot 0 by the reset opcode 31.
     */
    public Object input;
    /**
     * All five arrays are indexed by the same stackTop, so slot i of each belongs to the same
     * stack position; pushing a ninth entry throws ArrayIndexOutOfBoundsException.
     */
    private final int intStack[] = new int[8];
    private final long longStack[] = new long[8];
    private final float floatStack[] = new float[8];
    private final double doubleStack[] = new double[8];
    /**
     * Indices 5, 6 and 7 are preloaded by the constructors and read as registers by opcodes 6, 10,
     * 32, 41 and 7.
     */
    private final Object objectStack[] = new Object[8];
    /**
     * Index of the next free slot; popping from an empty stack yields -1 and the next array access
     * throws.
     */
    private int stackTop;
    /**
     * Starts at -1, so opcodes 19 and 4 must follow an opcode 3, or they index -1 and throw.
     */
    private int programCounter;

    // Runs one stack-machine opcode; returns 0 when handled, otherwise the unknown opcode.
    public int execute(int code) {
        switch (code) {
            case 46: {
                // Pops the divisor and divides the value beneath it in place; a zero divisor
                // throws ArithmeticException.
                this.intStack[this.stackTop - 2] /= this.intStack[--this.stackTop];
                return 0;
            }
            case 29: {
                this.intStack[this.stackTop++] = 0;
                return 0;
            }
            case 47: {
                this.intStack[this.stackTop++] = 73;
                return 0;
            }
            case 12: {
                this.intStack[this.stackTop++] = 2;
                return 0;
            }
            case 28: {
                int n = this.stackTop - 1;
                this.stackTop = n;
                // Pop into result: with ints [4, 9], result becomes 9 and stackTop drops to 1.
                this.result = this.intStack[n];
                return 0;
            }
            case 26: {
                int n = this.stackTop - 1;
                this.stackTop = n;
                // Pops two ints, stores their sum, duplicates it, then stages 128 on top; [3, 4]
                // becomes [7, 7, 128].
                this.intStack[this.stackTop - 1] = this.intStack[n] + this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
                this.intStack[this.stackTop++] = 128;
                return 0;
            }
            case 37: {
                this.intStack[this.stackTop++] = 83;
                return 0;
            }
            case 44: {
                this.intStack[this.stackTop++] = 26;
                return 0;
            }
            case 30: {
                this.intStack[this.stackTop++] = 1;
                return 0;
            }
            case 36: {
                int n = this.stackTop - 1;
                int[] ints = this.intStack;
                Object[] objects = this.objectStack;
                // Casts the top object to int[], so a non-array throws ClassCastException and null
                // throws NullPointerException; the object slot is cleared before the length is
                // written.
                Object object = this.objectStack[this.stackTop - 1];
                this.objectStack[this.stackTop - 1] = null;
                ints[n] = ((int[])object).length;
                objects[n] = null;
                this.stackTop--;
                return 0;
            }
            case 43: {
                int n = this.stackTop - 1;
                this.stackTop = n;
                this.intStack[this.stackTop - 1] = this.intStack[n] + this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
                return 0;
            }
            case 45: {
                this.intStack[this.stackTop++] = 0;
                return 0;
            }
            case 42: {
                this.intStack[this.stackTop++] = 2;
                this.stackTop--;
                // Reduces the top int modulo 2, then drops that slot and nulls its object entry;
                // [7] leaves an empty stack with object slot 0 cleared.
                this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
                this.objectStack[--this.stackTop] = null;
                return 0;
            }
            case 27: {
                this.intStack[this.stackTop++] = 53;
                int n = this.stackTop - 1;
                this.stackTop = n;
                // Adds 53 to the top int and duplicates the sum; [10] becomes [63, 63].
                this.intStack[this.stackTop - 1] = this.intStack[n] + this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
                return 0;
            }
            case 35: {
                this.objectStack[this.stackTop++] = null;
                return 0;
            }
            case 6: {
                // Copies register slot 5 onto the stack without clearing the register.
                this.objectStack[this.stackTop++] = this.objectStack[5];
                return 0;
            }
            case 10: {
                this.objectStack[this.stackTop++] = this.objectStack[6];
                return 0;
            }
            case 41: {
                this.objectStack[this.stackTop++] = this.objectStack[5];
                this.objectStack[this.stackTop++] = this.objectStack[6];
                return 0;
            }
            case 17: {
                this.intStack[this.stackTop++] = 77;
                int n = this.stackTop - 1;
                this.stackTop = n;
                // Adds 77 to the top int in place with no duplicate; opcode 33 does the same with
                // 1.
                this.intStack[n - 1] = this.intStack[n - 1] + this.intStack[this.stackTop];
                return 0;
            }
            case 32: {
                this.objectStack[this.stackTop++] = this.objectStack[7];
                return 0;
            }
            case 11: {
                this.intStack[this.stackTop++] = 2;
                this.intStack[this.stackTop++] = 2;
                this.stackTop--;
                // Pushes 2 and 2, then reduces them, so the net effect is one pushed 0.
                this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
                return 0;
            }
            case 5: {
                // Pushes whatever operand held at call time.
                this.intStack[this.stackTop++] = this.operand;
                return 0;
            }
            case 8: {
                // Copies the top object into register 6 and clears the temporary copy, leaving
                // stackTop where it started.
                this.objectStack[this.stackTop] = this.objectStack[this.stackTop - 1];
                this.stackTop++;
                int n = this.stackTop - 1;
                this.stackTop = n;
                Object object = this.objectStack[n];
                this.objectStack[n] = null;
                this.objectStack[6] = object;
                return 0;
            }
            case 2: {
                int n = this.stackTop - 1;
                this.stackTop = n;
                this.objectStack[n] = null;
                return 0;
            }
            case 31: {
                // Nulls every object slot below the current top, which includes registers 5 to 7
                // when stackTop exceeds 5, before restarting the stack with input alone.
                for (int i = this.stackTop - 1; i >= 0; --i) {
                    this.objectStack[i] = null;
                }
                this.stackTop = 1;
                this.objectStack[0] = this.input;
                return 0;
            }
            case 13: {
                // Like opcode 20 but also drops the remainder and nulls its object slot, lowering
                // stackTop by two.
                this.intStack[this.stackTop - 2] %= this.intStack[--this.stackTop];
                this.objectStack[--this.stackTop] = null;
                return 0;
            }
            case 1: {
                this.objectStack[this.stackTop++] = this.input;
                return 0;
            }
            case 25: {
                this.intStack[this.stackTop++] = 115;
                return 0;
            }
            case 34: {
                // Duplicates the top int and stages 128 above it as a divisor for a later opcode
                // 20.
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
                this.intStack[this.stackTop++] = 128;
                return 0;
            }
            case 38: {
                this.intStack[this.stackTop++] = 1;
                return 0;
            }
            case 18: {
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
                this.intStack[this.stackTop++] = 128;
                this.stackTop--;
                // Keeps the original and pushes its remainder modulo 128; [300] becomes [300, 44].
                this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
                return 0;
            }
            case 33: {
                this.intStack[this.stackTop++] = 1;
                int n = this.stackTop - 1;
                this.stackTop = n;
                this.intStack[n - 1] = this.intStack[n - 1] + this.intStack[this.stackTop];
                return 0;
            }
            case 15: {
                return 0;
            }
            case 20: {
                // Pops the divisor and replaces the value beneath with the remainder; Java keeps
                // the dividend's sign, so -5 % 128 is -5.
                this.intStack[this.stackTop - 2] %= this.intStack[--this.stackTop];
                return 0;
            }
            case 23: {
                this.intStack[this.stackTop++] = 128;
                this.stackTop--;
                // Reduces the top int modulo 128 in place without changing stack height.
                this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
                return 0;
            }
            case 9: {
                int n = this.stackTop - 1;
                this.stackTop = n;
                // Pops the top int and records 1 when it is nonzero, 0 when it is zero.
                this.result = this.intStack[n] == 0 ? 0 : 1;
                return 0;
            }
            case 39: {
                this.intStack[this.stackTop++] = 5;
                return 0;
            }
            case 19: {
                // Reads at the cursor, not at the stack top, so consecutive calls walk upward from
                // the position opcode 3 set.
                this.result = this.intStack[this.programCounter++];
                return 0;
            }
            case 3: {
                // Drops operand slots and anchors the read cursor at the new top, so opcodes 19
                // and 4 then read the values just dropped.
                this.stackTop -= this.operand;
                this.programCounter = this.stackTop;
                return 0;
            }
            case 22: {
                this.intStack[this.stackTop++] = 123;
                int n = this.stackTop - 1;
                this.stackTop = n;
                this.intStack[this.stackTop - 1] = this.intStack[n] + this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
                return 0;
            }
            case 40: {
                this.intStack[this.stackTop++] = 51;
                int n = this.stackTop - 1;
                this.stackTop = n;
                this.intStack[this.stackTop - 1] = this.intStack[n] + this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
                return 0;
            }
            case 21: {
                int n = this.stackTop - 1;
                this.stackTop = n;
                // Inverse of opcode 9: records 1 only when the popped int is zero.
                this.result = this.intStack[n] != 0 ? 0 : 1;
                return 0;
            }
            case 16: {
                // Takes the top object but leaves stackTop unchanged, so that slot stays counted
                // as occupied while holding null.
                this.returnValue = this.objectStack[this.stackTop - 1];
                this.objectStack[this.stackTop - 1] = null;
                return 0;
            }
            case 4: {
                // Takes the object at the cursor, advances the cursor and nulls the slot it read.
                this.returnValue = this.objectStack[this.programCounter++];
                this.objectStack[this.programCounter - 1] = null;
                return 0;
            }
            case 24: {
                this.intStack[this.stackTop++] = 2;
                this.stackTop--;
                this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
                return 0;
            }
            case 14: {
                this.intStack[this.stackTop++] = 2;
                this.intStack[this.stackTop++] = 2;
                return 0;
            }
            case 7: {
                this.objectStack[--this.stackTop] = null;
                // Replaces the top object with register 6, keeping the stack height.
                this.objectStack[this.stackTop++] = this.objectStack[6];
                return 0;
            }
        }
        // Unrecognised codes change no state and come back unchanged, so a nonzero return means
        // nothing ran.
        return code;
    }

    public InternalReaderonDeclinedOutcome1(Object object, Object object2, Object object3) {
        // Registers fill slots 5 to 7 while the stack starts empty.
        this.objectStack[5] = object;
        this.objectStack[6] = object2;
        this.objectStack[7] = object3;
        this.stackTop = 0;
        this.programCounter = -1;
    }

    public InternalReaderonDeclinedOutcome1(Object object, Object object2) {
        // Slot 7 stays null here, so opcode 32 pushes null.
        this.objectStack[5] = object;
        this.objectStack[6] = object2;
        this.stackTop = 0;
        this.programCounter = -1;
    }

}
