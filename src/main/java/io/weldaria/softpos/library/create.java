/*
 * Runs single opcodes against a twelve-slot stack machine whose int, long and object arrays are
 * indexed by one shared stack pointer, so an int and an object pushed at the same depth sit at the
 * same index in different arrays. Callers set input, argCount and longOperand before the opcodes
 * that read them, then read result or popped after the opcodes that write them. Slots 7 to 11 are
 * filled by the constructors and read by fixed index. readIndex is a second cursor that reads an
 * argument block forward once opcode 2 has positioned it.
 */
package io.weldaria.softpos.library;

/**
 * Small stack machine: each opcode passed to {@link #execute(int)} works on the
 * typed stacks below, which share one stack pointer. Slots 7 to 11 hold the
 * constructor arguments.
 */
public class create {
    public double scratchDouble1;
    public float scratchFloat1;
    public float scratchFloat2;
    public long scratchLong;
    /**
     * Receives the object taken by opcodes 3 and 7; the slot it came from is nulled, so only this
     * field keeps the reference.
     */
    public Object popped;
    /**
     * Pushed onto the long stack by opcode 61; no opcode writes it.
     */
    public long longOperand;
    /**
     * Pushed by opcode 4 and placed at slot 0 by the reset in opcode 21.
     */
    public Object input;
    public double scratchDouble2;
    /**
     * Number of entries opcode 2 drops from the top; opcode 9 pushes it as an int.
     */
    public int argCount;
    /**
     * Written by opcodes 13, 15, 18, 25, 75 and 78; other opcodes leave it unchanged.
     */
    public int result;

    /**
     * Returns 0 after any handled opcode and returns arg itself for unknown codes, so a caller
     * cannot tell opcode 0 apart from a successful step.
     */
    public int execute(int arg) {
        switch (arg) {
            case 1:
                objectStack[stackTop++] = objectStack[7];
                break;
            case 2:
                // Drops argCount entries and points readIndex at the lowest dropped slot, so
                // opcodes 3 and 13 then read that block from bottom to top; with stackTop 5 and
                // argCount 2 both become 3.
                readIndex = stackTop -= argCount;
                break;
            case 3:
                // readIndex starts at -1, so opcode 2 must run first or this index is out of
                // bounds.
                Object readObject = objectStack[readIndex++];
                objectStack[readIndex - 1] = null;
                popped = readObject;
                break;
            case 4:
                objectStack[stackTop++] = input;
                break;
            case 5:
                // Pushes 2 twice and reduces them with %, leaving one extra slot holding 0.
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                stackTop--;
                intStack[stackTop - 1] %= intStack[stackTop];
                break;
            case 6:
                stackTop--;
                objectStack[stackTop] = null;
                break;
            case 7:
                // Reads the top object without lowering stackTop, so the slot stays counted but is
                // now null.
                Object topObject = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                popped = topObject;
                break;
            case 8:
                break;
            case 9:
                intStack[stackTop++] = argCount;
                break;
            case 10:
                // Adds 119 to the value below and copies the sum into the new top, so both slots
                // hold it; 1 becomes 120 and 120.
                intStack[stackTop++] = 119;
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                intStack[stackTop - 1] = intStack[stackTop - 2];
                break;
            case 11:
                intStack[stackTop++] = 128;
                break;
            case 12:
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;
            case 13:
                result = intStack[readIndex++];
                break;
            case 14:
                intStack[stackTop++] = 2;
                break;
            case 15:
                stackTop--;
                // Pops the top int and sets result to 1 only when it was zero; opcode 25 is the
                // reverse.
                result = intStack[stackTop] != 0 ? 0 : 1;
                break;
            case 16:
                intStack[stackTop++] = 44;
                break;
            case 17:
                intStack[stackTop] = 0;
                intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
                break;
            case 18:
                result = intStack[stackTop - 1];
                stackTop--;
                break;
            case 19:
                intStack[stackTop++] = 83;
                break;
            case 20:
                intStack[stackTop++] = 76;
                break;
            case 21:
                // Nulls every object slot from the top down to 0 and then restarts the stack with
                // input as its only entry; int and long slots keep their old values.
                for (int i = stackTop - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                stackTop = 1;
                objectStack[0] = input;
                break;
            case 22:
                // Uses the slot above the top as scratch for the divisor, then drops the top and
                // nulls its object; the remainder stays in intStack just above the new top, 7
                // giving 1 and -7 giving -1.
                intStack[stackTop] = 2;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                stackTop--;
                objectStack[stackTop] = null;
                break;
            case 23:
                intStack[stackTop++] = 27;
                break;
            case 24:
                stackTop--;
                // Pops and adds, leaves the sum in two slots and then pushes 128 on top, so depth
                // grows by two.
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop++] = 128;
                break;
            case 25:
                stackTop--;
                result = intStack[stackTop] == 0 ? 0 : 1;
                break;
            case 26:
                intStack[stackTop++] = 17;
                break;
            case 27:
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 28:
                // Java % keeps the sign of the dividend, so 300 becomes 44 but -5 stays -5.
                intStack[stackTop] = 128;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;
            case 29:
                intStack[stackTop++] = 12;
                break;
            case 30:
                intStack[stackTop++] = 37;
                break;
            case 31:
                intStack[stackTop++] = 5;
                break;
            case 32:
                intStack[stackTop++] = 13;
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                intStack[stackTop - 1] = intStack[stackTop - 2];
                break;
            case 33:
                intStack[stackTop] = 2;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;
            case 34:
                intStack[stackTop] = 3;
                // The slot above the top holds the constant only as scratch, so stack depth does
                // not change; 4 becomes 7.
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            case 35:
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;
            case 36:
                objectStack[stackTop++] = null;
                break;
            case 37:
                intStack[stackTop++] = 0;
                break;
            case 38:
                intStack[stackTop++] = 1;
                break;
            case 39:
                intStack[stackTop] = 71;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            case 40:
                // Duplicates the top and reduces the copy modulo 128, so 300 leaves 300 and 44 on
                // the stack.
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop++] = 128;
                stackTop--;
                intStack[stackTop - 1] %= intStack[stackTop];
                break;
            case 41:
                intStack[stackTop] = 101;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            case 42:
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop++] = 128;
                break;
            case 43:
                intStack[stackTop++] = 55;
                break;
            case 44:
                intStack[stackTop++] = 77;
                break;
            case 45:
                objectStack[stackTop++] = objectStack[8];
                break;
            case 46:
                objectStack[stackTop++] = objectStack[9];
                break;
            case 47:
                objectStack[stackTop++] = objectStack[8];
                objectStack[stackTop++] = objectStack[9];
                break;
            case 48:
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                break;
            case 49:
                intStack[stackTop] = 59;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            case 50:
                intStack[stackTop++] = intStack[10];
                break;
            case 51:
                intStack[stackTop] = 1;
                // Keeps only the lowest bit in place: 6 gives 0, 7 gives 1, -3 gives 1.
                intStack[stackTop - 1] = intStack[stackTop - 1] & intStack[stackTop];
                break;
            case 52:
                stackTop--;
                Object slot8Object = objectStack[stackTop];
                objectStack[stackTop] = null;
                // Moves the top object into argument slot 8, replacing the constructor value that
                // opcodes 45, 47 and 82 push.
                objectStack[8] = slot8Object;
                break;
            case 53:
                intStack[stackTop++] = intStack[10];
                intStack[stackTop++] = 2;
                break;
            case 54:
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] & intStack[stackTop];
                break;
            case 55:
                stackTop--;
                Object slot9Object = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[9] = slot9Object;
                break;
            case 56:
                intStack[stackTop++] = 13;
                break;
            case 57:
                intStack[stackTop++] = 31;
                break;
            case 58:
                intStack[stackTop++] = 78;
                break;
            case 59:
                intStack[stackTop++] = 59;
                break;
            case 60:
                intStack[stackTop++] = 33;
                break;
            case 61:
                longStack[stackTop++] = longOperand;
                break;
            case 62:
                longStack[stackTop] = 0;
                // Compares the top long with 0 and writes -1, 0 or 1 into the int slot at the same
                // index; the long itself is left there, so longOperand -5 yields -1.
                long left = longStack[stackTop - 1];
                long right = longStack[stackTop];
                intStack[stackTop - 1] = left < right ? -1 : left == right ? 0 : 1;
                break;
            case 63:
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                // Subtracts the top from the value below, then pushes 39 in the freed slot, so
                // depth is unchanged.
                intStack[stackTop++] = 39;
                break;
            case 64:
                intStack[stackTop++] = 16;
                break;
            case 65:
                stackTop--;
                // Arithmetic shift keeps the sign: -8 shifted by 1 gives -4, and Java uses only
                // the low five bits of the count.
                intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                break;
            case 66:
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            case 67:
                // Truncates the top int to a signed byte, so 200 becomes -56 and 255 becomes -1.
                intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
                break;
            case 68:
                intStack[stackTop++] = 22;
                break;
            case 69:
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop++] = 26;
                break;
            case 70:
                intStack[stackTop++] = 0;
                intStack[stackTop++] = 0;
                break;
            case 71:
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                break;
            case 72:
                intStack[stackTop++] = 41;
                break;
            case 73:
                intStack[stackTop] = 13;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            case 74:
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] * intStack[stackTop];
                break;
            case 75:
                result = intStack[stackTop - 1];
                break;
            case 76:
                intStack[stackTop++] = 125;
                break;
            case 77:
                intStack[stackTop++] = 91;
                break;
            case 78:
                stackTop -= 2;
                Object lower = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object upper = objectStack[stackTop + 1];
                objectStack[stackTop + 1] = null;
                // Pops two objects and sets result to 1 only when both refer to the same instance;
                // equals is never called.
                result = lower != upper ? 0 : 1;
                break;
            case 79:
                stackTop--;
                Object poppedObject = objectStack[stackTop];
                objectStack[stackTop] = null;
                // Pops the top object into slot 8 and pushes slot 7 into the freed place, so depth
                // is unchanged.
                objectStack[8] = poppedObject;
                objectStack[stackTop++] = objectStack[7];
                break;
            case 80:
                intStack[stackTop++] = 63;
                break;
            case 81:
                intStack[stackTop] = 73;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            case 82:
                objectStack[stackTop++] = objectStack[7];
                objectStack[stackTop++] = objectStack[8];
                break;
            case 83:
                intStack[stackTop++] = 43;
                break;
            case 84:
                intStack[stackTop++] = 0;
                break;
            case 85:
                stackTop--;
                // Integer division truncates toward zero, -7 by 2 giving -3; a second drop then
                // nulls the object slot, leaving the quotient in intStack just above the new top.
                intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
                stackTop--;
                objectStack[stackTop] = null;
                break;
            case 86:
                intStack[stackTop++] = 46;
                break;
            default:
                // Unknown opcodes change no state.
                return arg;
        }
        return 0;
    }

    /**
     * Every array has twelve slots; indexes 7 to 11 double as argument storage, so a stack deeper
     * than seven entries writes over the constructor values.
     */
    private final int[] intStack = new int[12];
    private final long[] longStack = new long[12];
    private final float[] floatStack = new float[12];
    private final double[] doubleStack = new double[12];
    private final Object[] objectStack = new Object[12];

    /**
     * Index of the next free slot, shared by all typed arrays.
     */
    private int stackTop;
    /**
     * Read cursor for opcodes 3 and 13; -1 marks that opcode 2 has not yet set it.
     */
    private int readIndex;

    /**
     * Each constructor starts with an empty stack and an unset read cursor, filling only the
     * argument slots it receives; untouched slots stay null or 0.
     */
    public create(Object slot7, Object slot8) {
        objectStack[7] = slot7;
        objectStack[8] = slot8;
        this.stackTop = 0;
        this.readIndex = -1;
    }

    public create(Object slot7, Object slot8, Object slot9, int slot10, Object slot11) {
        objectStack[7] = slot7;
        objectStack[8] = slot8;
        objectStack[9] = slot9;
        // Only this constructor sets int slot 10, which opcodes 50 and 53 push; with the other
        // constructors they push 0.
        intStack[10] = slot10;
        objectStack[11] = slot11;
        this.stackTop = 0;
        this.readIndex = -1;
    }

    public create(Object slot7, Object slot8, Object slot9) {
        objectStack[7] = slot7;
        objectStack[8] = slot8;
        objectStack[9] = slot9;
        this.stackTop = 0;
        this.readIndex = -1;
    }

    public create(Object slot7) {
        objectStack[7] = slot7;
        this.stackTop = 0;
        this.readIndex = -1;
    }
}
