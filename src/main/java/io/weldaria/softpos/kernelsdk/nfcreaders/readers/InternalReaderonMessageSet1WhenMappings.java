/*
 * Runs one opcode per call of execute against five parallel typed arrays that share a single top
 * index, so a push onto any one of them moves the next free slot for all. Callers set input and
 * intArgument, call execute with an opcode, and read back register and condition, which some
 * opcodes fill from popped or peeked values. The constructors seed fixed object slots 7 and 8 or
 * int slot 8, which later opcodes copy onto the stack, and opcodes 5 and 6 fill object slots 9 and
 * 10 for the same reuse. Opcode 3 must run before opcodes 4 and 23, because it sets the read index
 * those two walk upward from.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers;

// Small stack machine: every opcode works on the typed stacks, which share one stack pointer
public class InternalReaderonMessageSet1WhenMappings {
    /**
     * Pushed by opcode 1 and placed in slot 0 by opcode 38; the caller sets it before running
     * those opcodes.
     */
    public Object input;
    /**
     * Output slot: opcode 4 loads it from the read index and opcode 19 loads it from the stack
     * top, and each clears the slot it took the value from.
     */
    public Object register;
    /**
     * Output flag: set to 0 or 1 by the null and zero tests of opcodes 11, 24 and 50, or to a raw
     * int by opcodes 23, 33 and 55.
     */
    public int condition;
    /**
     * Operand for opcodes 3 and 8: the number of slots opcode 3 drops, or the value opcode 8
     * pushes.
     */
    public int intArgument;
    public float spareFloat;
    public float spareFloat2;
    public long spareLong;
    public long spareLong2;
    public double spareDouble;
    public double spareDouble2;

    /**
     * All five arrays are indexed by the same stackTop, so after opcode 39 the object sits at slot
     * n and the int at slot n+1. Object slots 7 to 10 and int slot 8 are also read as fixed
     * locals, so stackTop has to stay below 7 or a push overwrites them.
     */
    private final int[] intStack = new int[11];
    private final long[] longStack = new long[11];
    private final float[] floatStack = new float[11];
    private final double[] doubleStack = new double[11];
    private final Object[] objectStack = new Object[11];
    /**
     * Index of the next free slot; it starts at 0 and each push writes at this index before
     * incrementing it.
     */
    private int stackTop;
    /**
     * Starts at -1 in every constructor, so opcodes 4 and 23 need opcode 3 to set it first.
     */
    private int readPointer;

    // Returns 0 for a handled opcode, otherwise the opcode itself
    public int execute(int pc) {
        // Opcode 0 is not a case and falls to default, which returns 0, the same value a handled
        // opcode returns.
        switch (pc) {
            case 1:
                objectStack[stackTop++] = input;
                break;
            case 2:
                objectStack[stackTop++] = objectStack[8];
                break;
            case 3:
                // Drops intArgument slots without clearing them, then starts the read index at the
                // new top. For example, stackTop 5 with intArgument 2 gives stackTop 3 and
                // readPointer 3, so the slots once at indices 3 and 4 are read next.
                stackTop -= intArgument;
                readPointer = stackTop;
                break;
            case 4:
                // Reads upward from readPointer and nulls the slot it read, leaving stackTop
                // unchanged.
                register = objectStack[readPointer++];
                objectStack[readPointer - 1] = null;
                break;
            case 5: {
                // Pops the top object into fixed slot 9 and clears its old stack slot, so opcode
                // 13 and opcode 7 can push it again later.
                Object value = objectStack[--stackTop];
                objectStack[stackTop] = null;
                objectStack[9] = value;
                break;
            }
            case 6:
                // Moves the top object into slot 10 and puts slot 7 in its place, so stackTop ends
                // where it started.
                objectStack[10] = objectStack[--stackTop];
                objectStack[stackTop] = null;
                stackTop++;
                objectStack[stackTop - 1] = objectStack[7];
                break;

            case 7:
                // Pushes fixed slots 8, 9 and 10 in that order, so slot 10 ends on top.
                objectStack[stackTop++] = objectStack[8];
                objectStack[stackTop++] = objectStack[9];
                objectStack[stackTop++] = objectStack[10];
                break;
            case 8:
                intStack[stackTop++] = intArgument;
                break;
            case 9:
                objectStack[--stackTop] = null;
                break;
            case 10:
                objectStack[stackTop++] = objectStack[10];
                break;
            case 11:
                // Pops an object and sets condition to 1 when it is null, 0 otherwise.
                condition = objectStack[--stackTop] == null ? 1 : 0;
                objectStack[stackTop] = null;
                break;
            case 12:
                objectStack[stackTop++] = objectStack[7];
                break;
            case 13:
                objectStack[stackTop++] = objectStack[9];
                break;
            case 14:
                // The index takes stackTop before the increment, and the right side uses the
                // incremented value, so it copies the previous top. For example, from stackTop 3,
                // slot 2 is copied to slot 3 and stackTop becomes 4.
                objectStack[stackTop++] = objectStack[stackTop - 2];
                break;
            case 15:
                intStack[stackTop++] = 2;
                break;
            case 16:
                // Pops the divisor and leaves the remainder in the new top. For example, ints 7
                // then 2 leave 1.
                stackTop--;
                intStack[stackTop - 1] %= intStack[stackTop];
                break;
            case 17:
                intStack[stackTop++] = 2;
                stackTop--;
                intStack[stackTop - 1] %= intStack[stackTop];
                break;
            case 18:
                break;
            case 19:
                // Takes the top object without popping it: the slot is nulled but stackTop stays
                // the same.
                register = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                break;
            case 20:
                intStack[stackTop++] = 45;
                break;
            case 21:
                stackTop--;
                // Pops the top int and adds it to the int below it.
                intStack[stackTop - 1] += intStack[stackTop];
                break;
            case 22:
                // Duplicates the top int in the same way as opcode 14, then pushes 128 above the
                // copy.
                intStack[stackTop++] = intStack[stackTop - 2];

                intStack[stackTop++] = 128;

                break;
            case 23:
                condition = intStack[readPointer++];
                break;
            case 24:
                // Pops an int and sets condition to 1 only when it was zero; opcode 50 gives the
                // inverse.
                condition = intStack[--stackTop] == 0 ? 1 : 0;
                break;
            case 25:
                intStack[stackTop++] = 19;
                break;
            case 26:
                intStack[stackTop++] = 0;
                break;
            case 27:
                stackTop--;
                // After dividing, pops one more slot and clears the object stored at that index.
                intStack[stackTop - 1] /= intStack[stackTop];
                stackTop--;
                objectStack[stackTop] = null;
                break;
            case 28:
                intStack[stackTop++] = 15;
                stackTop--;
                // Adds 15 to the top int and then duplicates the sum. For example, top 5 becomes
                // 20 with a second 20 above it. Opcodes 41, 48, 56, 58, 61, 83 and 84 follow the
                // same add-then-duplicate pattern with their own addend.
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop++] = intStack[stackTop - 2];
                break;
            case 29:
                intStack[stackTop++] = 128;
                stackTop--;
                // Pushes 128 and takes the remainder, leaving the top int reduced modulo 128.
                intStack[stackTop - 1] %= intStack[stackTop];
                break;
            case 30:
                objectStack[stackTop++] = null;
                break;
            case 31:
                intStack[stackTop++] = intStack[stackTop - 2];
                break;
            case 32:
                intStack[stackTop++] = 43;

                intStack[stackTop++] = 0;

                stackTop--;
                intStack[stackTop - 1] /= intStack[stackTop];
                break;
            case 33:
                condition = intStack[--stackTop];
                break;
            case 34:
                intStack[stackTop++] = 1;
                break;
            case 35:
                intStack[stackTop++] = 0;
                break;
            case 36:
                intStack[stackTop++] = 44;
                break;
            case 37:
                intStack[stackTop++] = 26;
                break;
            case 38:
                // Clears every object slot below stackTop, which includes fixed slots 7 to 10
                // whenever stackTop is above them. It then restarts the stack with input as its
                // single element.
                for (int i = stackTop - 1; i >= 0; i--)
                    objectStack[i] = null;
                stackTop = 1;
                objectStack[0] = input;
                break;
            case 39:
                objectStack[stackTop++] = objectStack[7];
                // The object takes slot n and the int 1 takes slot n+1 of the other array, because
                // both pushes advance the shared stackTop.
                intStack[stackTop++] = 1;
                break;
            case 40:
                intStack[stackTop++] = 3;
                break;
            case 41:
                intStack[stackTop++] = 39;
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop++] = intStack[stackTop - 2];
                break;
            case 42:
                objectStack[stackTop++] = null;
                intStack[stackTop++] = 1;
                // Three pushes across two arrays advance stackTop by 3, leaving null objects at
                // the first and third slots and the int 1 at the second.
                objectStack[stackTop++] = null;
                break;
            case 43:
                stackTop--;
                // Replaces the top object with fixed slot 7 and leaves stackTop unchanged. Opcode
                // 52 does the same and then pushes the int 1.
                objectStack[stackTop] = null;
                stackTop++;
                objectStack[stackTop - 1] = objectStack[7];
                break;
            case 44:
                objectStack[stackTop++] = objectStack[7];
                intStack[stackTop++] = 0;
                break;
            case 45:
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                break;
            case 46:
                stackTop--;
                // Takes the remainder as in opcode 16, then pops the slot that held the result and
                // clears its object, so net stackTop drops by 2.
                intStack[stackTop - 1] %= intStack[stackTop];
                objectStack[--stackTop] = null;
                break;
            case 47:
                intStack[stackTop++] = 99;
                break;
            case 48:
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop++] = intStack[stackTop - 2];
                break;
            case 49:
                intStack[stackTop++] = 128;
                break;
            case 50:
                // Pops an int and sets condition to 1 for any nonzero value.
                condition = intStack[--stackTop] == 0 ? 0 : 1;
                break;
            case 51:
                intStack[stackTop++] = 1;
                objectStack[stackTop++] = null;
                break;
            case 52:
                stackTop--;
                objectStack[stackTop] = null;
                stackTop++;
                objectStack[stackTop - 1] = objectStack[7];
                intStack[stackTop++] = 1;
                break;
            case 53:
                intStack[stackTop++] = 14;
                break;
            case 54:
                intStack[stackTop++] = 7;
                break;
            case 55:
                // Peeks, unlike opcode 33: the int stays on the stack.
                condition = intStack[stackTop - 1];
                break;
            case 56:
                intStack[stackTop++] = 63;
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop++] = intStack[stackTop - 2];
                break;
            case 57:
                intStack[stackTop++] = 56;
                intStack[stackTop++] = 0;
                break;
            case 58:
                intStack[stackTop++] = 69;
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop++] = intStack[stackTop - 2];
                break;
            case 59:
                intStack[stackTop++] = 75;
                break;
            case 60:
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                stackTop--;
                // The pushed 2 and 2 reduce to 2 % 2 = 0, so the net effect is one extra int slot
                // holding 0.
                intStack[stackTop - 1] %= intStack[stackTop];
                break;
            case 61:
                intStack[stackTop++] = 83;
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop++] = intStack[stackTop - 2];
                break;
            case 62:
                intStack[stackTop++] = 1;
                break;
            case 63:
                intStack[stackTop++] = 21;
                break;
            case 64:
                intStack[stackTop++] = 51;
                break;
            case 65:
                intStack[stackTop++] = 91;
                break;
            case 66:
                intStack[stackTop++] = 0;
                stackTop--;
                intStack[stackTop - 1] /= intStack[stackTop];
                objectStack[--stackTop] = null;
                break;
            case 67:
                intStack[stackTop++] = 67;
                break;
            case 68:
                objectStack[stackTop++] = objectStack[7];
                objectStack[stackTop++] = objectStack[8];
                break;
            case 69:
                intStack[stackTop++] = 15;
                break;
            case 70:
                intStack[stackTop++] = 30;
                break;
            case 71:
                intStack[stackTop++] = 83;
                break;
            case 72:
                intStack[stackTop++] = 53;
                stackTop--;
                // Adds 53 to the top int without duplicating it, unlike the add-then-duplicate
                // opcodes. Opcode 76 does the same with 31.
                intStack[stackTop - 1] += intStack[stackTop];
                break;
            case 73:
                // Copies the top int, then replaces the copy with its remainder modulo 128, so the
                // original stays below. For example, 300 becomes 300 then 44.
                intStack[stackTop++] = intStack[stackTop - 2];
                intStack[stackTop++] = 128;
                stackTop--;
                intStack[stackTop - 1] %= intStack[stackTop];
                break;
            case 74:
                objectStack[stackTop++] = null;
                intStack[stackTop - 1] = ((int [])objectStack[stackTop - 1]).length;
                objectStack[--stackTop] = null;
                break;
            case 75:
                intStack[stackTop++] = 2;
                stackTop--;
                intStack[stackTop - 1] %= intStack[stackTop];
                objectStack[--stackTop] = null;
                break;
            case 76:
                intStack[stackTop++] = 31;
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                break;
            case 77:
                intStack[stackTop++] = 49;
                break;
            case 78:
                intStack[stackTop++] = 31;
                intStack[stackTop++] = 0;
                break;
            case 79:
                stackTop--;
                intStack[stackTop - 1] /= intStack[stackTop];
                break;
            case 80:
                objectStack[stackTop++] = objectStack[7];
                // Pushes fixed slot 7 followed by the int from fixed slot 8, which only the
                // two-argument int constructor sets.
                intStack[stackTop++] = intStack[8];
                break;
            case 81:
                intStack[stackTop++] = 25;
                break;
            case 82:
                intStack[stackTop++] = intStack[8];
                break;
            case 83:
                intStack[stackTop++] = 81;
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop++] = intStack[stackTop - 2];
                break;
            case 84:
                intStack[stackTop++] = 41;
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                intStack[stackTop++] = intStack[stackTop - 2];
                break;
            default:
                return pc;
        }
        return 0;
    }

    public InternalReaderonMessageSet1WhenMappings(Object first, int intValue) {
        // Slot 7 is above the working area that pushes start from at 0, so it holds the value for
        // opcodes 12, 39, 43, 44, 52, 68 and 80 to copy.
        objectStack[7] = first;
        // Read by opcodes 80 and 82. The other constructors leave it at 0.
        intStack[8] = intValue;
        stackTop = 0;
        readPointer = -1;
    }

    public InternalReaderonMessageSet1WhenMappings(Object first) {
        objectStack[7] = first;
        stackTop = 0;
        readPointer = -1;
    }

    public InternalReaderonMessageSet1WhenMappings(Object first, Object second) {
        objectStack[7] = first;
        // Fills slot 8, which opcodes 2, 7 and 68 push. The other constructors leave it null.
        objectStack[8] = second;
        stackTop = 0;
        readPointer = -1;
    }
}
