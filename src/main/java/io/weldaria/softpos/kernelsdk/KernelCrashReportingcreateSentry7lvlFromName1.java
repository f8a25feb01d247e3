/*
 * Interprets integer opcodes one call at a time against typed operand arrays that all share one
 * stack pointer, so an int and an object pushed at the same depth occupy parallel slots. Callers
 * supply input through objectInput, stackOffset and the constructor arguments, which sit in object
 * slots 4 to 7. They then call execute repeatedly and read outcomes from intResult and
 * objectResult. Opcode 3 must run before opcodes 4 and 13, because the frame pointer starts at -1
 * and those opcodes index the arrays with it. Every array has eight slots, so pushes that reach
 * slot 4 overwrite the stored arguments, and pushes past slot 7 throw
 * ArrayIndexOutOfBoundsException.
 */
package io.weldaria.softpos.kernelsdk;

/**
 * Small stack machine: each opcode passed to {@link #execute(int)} works on the
 * shared operand stacks and the public registers.
 */
public class KernelCrashReportingcreateSentry7lvlFromName1 {

    /**
     * Pushed by opcode 1 and placed in slot 0 when opcode 21 resets the stack; no opcode writes
     * it, so the caller sets it beforehand.
     */
    public Object objectInput;
    /**
     * Filled by opcode 4 from the frame or opcode 16 from the top; both clear the slot they read,
     * so after either one this field holds the machine's only reference to that object.
     */
    public Object objectResult;
    /**
     * Number of slots opcode 3 discards before fixing the frame base; opcode 10 also pushes it as
     * an int. A value above stackPointer makes the pointer negative, and the next indexed access
     * throws.
     */
    public int stackOffset;
    /**
     * Written by opcodes 13, 15, 18, 28 and 47; opcodes 15 and 28 store only 0 or 1.
     */
    public int intResult;
    public long longAux;
    public double doubleAux;
    public float floatRegisterA;
    public float floatRegisterB;
    public long longRegister;
    public double doubleRegister;

    private final int[] intStack = new int[8];
    private final long[] longStack = new long[8];
    private final float[] floatStack = new float[8];
    private final double[] doubleStack = new double[8];
    private final Object[] objectStack = new Object[8];
    /**
     * Next free slot in every typed array at once, so after an int push at depth 2, objectStack[2]
     * still holds whatever object was last left there.
     */
    private int stackPointer;
    /**
     * Base for the sequential reads of opcodes 4 and 13, which advance it upward; it stays -1
     * until opcode 3 sets it.
     */
    private int framePointer;

    /** Runs one opcode; returns 0 when it was handled, otherwise the opcode itself. */
    public int execute(int n) {
        switch (n) {
            case 1: {
                objectStack[stackPointer++] = objectInput;
                break;
            }
            case 2: {
                // Copies the second constructor argument rather than moving it, so slot 5 can be
                // pushed again.
                objectStack[stackPointer++] = objectStack[5];
                break;
            }
            case 3: {
                // Drops stackOffset slots and starts the frame where the stack now ends; with
                // stackPointer 5 and stackOffset 2, both pointers become 3, and opcode 4 or 13
                // then reads slot 3, then 4.
                stackPointer -= stackOffset;
                framePointer = stackPointer;
                break;
            }
            case 4: {
                Object value = objectStack[framePointer];
                // Clears the slot so the frame no longer keeps the object reachable once it has
                // moved to objectResult.
                objectStack[framePointer++] = null;
                objectResult = value;
                break;
            }
            case 5: {
                objectStack[stackPointer++] = objectStack[4];
                break;
            }
            case 6: {
                intStack[stackPointer++] = 2;
                break;
            }
            case 7: {
                // Writes 2 into the free slot above the top without moving the pointer, then
                // replaces the top with its remainder; a top of 7 becomes 1, and -7 becomes -1
                // because Java's remainder takes the dividend's sign.
                intStack[stackPointer] = 2;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                break;
            }
            case 8: {
                objectStack[--stackPointer] = null;
                break;
            }
            case 9: {
                break;
            }
            case 10: {
                intStack[stackPointer++] = stackOffset;
                break;
            }
            case 11: {
                intStack[stackPointer++] = 65;
                break;
            }
            case 12: {
                // Pops the top, adds it into the new top and duplicates the sum, then pushes 128;
                // with 3 and 4 on top the stack ends with 7, 7, 128.
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                intStack[stackPointer++] = 128;
                break;
            }
            case 13: {
                intResult = intStack[framePointer++];
                break;
            }
            case 14: {
                // Pops the divisor and leaves the remainder; a zero divisor throws
                // ArithmeticException.
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                break;
            }
            case 15: {
                stackPointer--;
                // Consumes the tested value; opcode 28 below is the inverse test.
                intResult = intStack[stackPointer] == 0 ? 1 : 0;
                break;
            }
            case 16: {
                // Unlike opcode 8, this does not lower stackPointer, so the emptied slot still
                // counts as part of the stack.
                Object value = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                objectResult = value;
                break;
            }
            case 17: {
                objectStack[stackPointer++] = null;
                break;
            }
            case 18: {
                intResult = intStack[--stackPointer];
                break;
            }
            case 19: {
                intStack[stackPointer++] = 75;
                break;
            }
            case 20: {
                intStack[stackPointer++] = 76;
                break;
            }
            case 21: {
                // Nulls only slots below stackPointer, so argument slots 4 to 7 survive a reset
                // from a shallow stack; afterwards objectInput is the sole entry.
                for (int i = stackPointer - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                stackPointer = 1;
                objectStack[0] = objectInput;
                break;
            }
            case 22: {
                objectStack[stackPointer++] = objectStack[6];
                break;
            }
            case 23: {
                objectStack[stackPointer++] = objectStack[7];
                break;
            }
            case 24: {
                objectStack[stackPointer++] = objectStack[6];
                objectStack[stackPointer++] = objectStack[7];
                break;
            }
            case 25: {
                intStack[stackPointer++] = 57;
                break;
            }
            case 26: {
                // Same add-and-duplicate as opcode 12 without the 128: 3 and 4 leave 7, 7.
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                break;
            }
            case 27: {
                // Reduces the top modulo 128 in place, using the free slot as scratch; 300 becomes
                // 44, and -5 stays -5.
                intStack[stackPointer] = 128;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                break;
            }
            case 28: {
                stackPointer--;
                intResult = intStack[stackPointer] != 0 ? 1 : 0;
                break;
            }
            case 29: {
                objectStack[stackPointer++] = objectStack[5];
                objectStack[stackPointer++] = objectStack[6];
                break;
            }
            case 30: {
                intStack[stackPointer++] = 93;
                break;
            }
            case 31: {
                intStack[stackPointer++] = 18;
                break;
            }
            case 32: {
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 2;
                break;
            }
            case 33: {
                // Adds 35 to the top and duplicates it: a top of 10 leaves 45, 45.
                intStack[stackPointer] = 35;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                break;
            }
            case 34: {
                intStack[stackPointer] = 35;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                break;
            }
            case 35: {
                // Duplicates the top and pushes 128, the same tail as opcode 12 without the
                // addition.
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                intStack[stackPointer++] = 128;
                break;
            }
            case 36: {
                // The top reference must be an int[]: any other type throws ClassCastException and
                // null throws NullPointerException. The length is written to the int slot the
                // reference occupied, and then that slot is dropped.
                Object value = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                intStack[stackPointer - 1] = ((int[]) value).length;
                objectStack[--stackPointer] = null;
                break;
            }
            case 37: {
                intStack[stackPointer++] = 1;
                break;
            }
            case 38: {
                intStack[stackPointer++] = 0;
                break;
            }
            case 39: {
                intStack[stackPointer++] = 105;
                break;
            }
            case 40: {
                intStack[stackPointer++] = 18;
                intStack[stackPointer++] = 0;
                break;
            }
            case 41: {
                // Pops the divisor and truncates toward zero, so -7 / 2 gives -3; a zero divisor
                // throws ArithmeticException.
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] / intStack[stackPointer];
                break;
            }
            case 42: {
                intStack[stackPointer++] = 35;
                break;
            }
            case 43: {
                // Takes the remainder of the top two ints and then lowers the pointer past the
                // slot holding it, clearing that slot's object, so the stack shrinks by two.
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                objectStack[--stackPointer] = null;
                break;
            }
            case 44: {
                intStack[stackPointer++] = 39;
                break;
            }
            case 45: {
                intStack[stackPointer] = 0;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] / intStack[stackPointer];
                objectStack[--stackPointer] = null;
                break;
            }
            case 46: {
                // Pushes 2 twice and reduces them, so the net effect is one pushed 0.
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 2;
                stackPointer--;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                break;
            }
            case 47: {
                // Reads the top without popping, unlike opcode 18.
                intResult = intStack[stackPointer - 1];
                break;
            }
            case 48: {
                intStack[stackPointer++] = 63;
                intStack[stackPointer++] = 0;
                break;
            }
            case 49: {
                intStack[stackPointer++] = 61;
                break;
            }
            case 50: {
                // Reduces the top modulo 2 as in opcode 7, then drops that slot and clears its
                // object.
                intStack[stackPointer] = 2;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                objectStack[--stackPointer] = null;
                break;
            }
            case 51: {
                intStack[stackPointer] = 107;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                break;
            }
            case 52: {
                intStack[stackPointer++] = 128;
                break;
            }
            case 53: {
                // Adds 85 to the top in place without duplicating, unlike opcodes 33 and 51.
                intStack[stackPointer] = 85;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                break;
            }
            case 54: {
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                break;
            }
            case 55: {
                intStack[stackPointer++] = 45;
                break;
            }
            case 56: {
                intStack[stackPointer++] = 0;
                break;
            }
            case 57: {
                intStack[stackPointer++] = 31;
                break;
            }
            case 58: {
                intStack[stackPointer++] = 26;
                break;
            }
            default: {
                return n;
            }
        }
        // Every handled opcode reaches here, so 0 means handled even for the no-op opcode 9.
        return 0;
    }

    /**
     * Leaves slots 6 and 7 null, so opcodes 22, 23, 24 and 29 push null unless earlier pushes
     * wrote those slots.
     */
    public KernelCrashReportingcreateSentry7lvlFromName1(Object param4, Object param5) {
        objectStack[4] = param4;
        objectStack[5] = param5;
        stackPointer = 0;
        framePointer = -1;
    }

    /**
     * Fills all four argument slots, the only constructor under which opcodes 22, 23, 24 and 29
     * push caller values.
     */
    public KernelCrashReportingcreateSentry7lvlFromName1(Object param4, Object param5, Object param6, Object param7) {
        objectStack[4] = param4;
        objectStack[5] = param5;
        objectStack[6] = param6;
        objectStack[7] = param7;
        stackPointer = 0;
        framePointer = -1;
    }

    /**
     * Only slot 4 is set, so opcode 2 and the others that read slot 5 or higher push null until
     * pushes fill those slots.
     */
    public KernelCrashReportingcreateSentry7lvlFromName1(Object param4) {
        objectStack[4] = param4;
        stackPointer = 0;
        framePointer = -1;
    }

}
