/*
 * Interprets integer opcodes one at a time against small typed stacks, with the caller passing
 * values in through public fields and reading results back from them. The object and int arrays
 * share one top index, stackTop, so every push or pop moves the same slot position in both, and
 * one instruction may write an object at one slot and an int at the next. The constructors place
 * two or three objects at object slots 4 to 6, which several opcodes copy onto the stack or
 * overwrite. The caller sets count or inputObject before the opcodes that consume them and reads
 * intRegister or objectRegister after those that produce them.
 */
package io.weldaria.softpos.trustsdk.common.remote;

public class copy {

    private final Object[] objectStack = new Object[7];
    /**
     * stackTop is the next free slot in whichever array an opcode uses. readIndex starts at -1 and
     * only becomes a valid index after opcode 3, so opcodes 4 and 12 need a prior opcode 3.
     */
    private int stackTop, readIndex;
    private final int[] intStack = new int[7];
    public int intRegister;
    private final long[] longStack = new long[7];
    public long longRegister, spareLong;
    private final float[] floatStack = new float[7];
    public float floatRegister, altFloatRegister;
    private final double[] doubleStack = new double[7];
    public double doubleRegister, altDoubleRegister;
    /**
     * count is read only by opcode 3, as the number of slots to drop, and by opcode 5, as the int
     * to push.
     */
    public int count;
    public Object inputObject, objectRegister;

    public copy(Object first, Object second, Object third) {
        objectStack[4] = first;
        objectStack[5] = second;
        objectStack[6] = third;
        stackTop = 0;
        readIndex = -1;
    }

    /**
     * Slot 6 stays null here, so opcodes 15 and 17 push null until opcode 2 stores a value there.
     */
    public copy(Object first, Object second) {
        objectStack[4] = first;
        objectStack[5] = second;

        stackTop = 0;
        readIndex = -1;
    }

    // Runs a single stack-machine instruction; returns 0 when handled, otherwise the opcode itself.
    public int execute(int opcode) {
        // An opcode of 0 is not a case and also returns 0, the same result as a handled opcode.
        switch (opcode) {
            case 1:
                objectStack[stackTop++] = inputObject;
                return 0;
            case 2: {
                stackTop--;
                Object popped = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[6] = popped;
                return 0;
            }
            case 3:
                // This drops count slots at once and points readIndex at the lowest one, so
                // opcodes 4 and 12 then read them in push order: with stackTop 3 and count 2,
                // stackTop becomes 1 and reads start at slot 1, then slot 2.
                stackTop -= count;
                readIndex = stackTop;
                return 0;
            case 4:
                objectRegister = objectStack[readIndex];
                objectStack[readIndex] = null;
                readIndex++;
                return 0;
            case 5:
                intStack[stackTop++] = count;
                return 0;
            case 6:
                objectStack[stackTop++] = objectStack[4];
                return 0;
            case 7:
                intRegister = intStack[--stackTop];
                return 0;
            case 8:
                objectStack[stackTop++] = objectStack[5];
                return 0;

            case 9:
                stackTop--;
                objectStack[stackTop] = null;
                stackTop++;
                objectStack[stackTop - 1] = objectStack[4];
                return 0;
            case 10: {
                stackTop--;
                Object popped = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[5] = popped;
                return 0;
            }
            case 11:
                objectStack[--stackTop] = null;
                return 0;
            case 12:
                intRegister = intStack[readIndex];
                readIndex++;
                return 0;
            case 13:// duplicate top object, push 1
                // With stackTop t, the copy goes to object slot t and the 1 to int slot t+1,
                // leaving stackTop at t+2.
                objectStack[stackTop] = objectStack[stackTop - 1];
                stackTop++;
                intStack[stackTop++] = 1;
                return 0;
            case 14:
                stackTop -= 2;
                Object a = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object b = objectStack[stackTop + 1];
                objectStack[stackTop + 1] = null;
                // Compares references, not equals(), so two distinct but equal objects give 0.
                intRegister = a != b ? 0 : 1;
                return 0;
            case 15:
                // Duplicates the top object and then pushes the object from slot 6 above it, so
                // stackTop grows by two.
                objectStack[stackTop] = objectStack[stackTop - 1];
                stackTop++;
                stackTop++;
                objectStack[stackTop - 1] = objectStack[6];
                return 0;
            case 16:
                // Moves the top object out but leaves stackTop unchanged, so the emptied slot
                // still counts as on the stack.
                objectRegister = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                return 0;
            case 17:
                objectStack[stackTop++] = objectStack[6];
                return 0;
            case 18:
                intRegister = intStack[--stackTop] == 0 ? 0 : 1;
                return 0;
            case 19:
                // Net effect is a single push of 0: 2 and 2 are pushed, one is popped, and 2 % 2
                // leaves 0 on top.
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                stackTop--;
                intStack[stackTop - 1] %= intStack[stackTop];
                return 0;
            case 20:
                intStack[stackTop++] = 2;
                return 0;
            case 21:
                intStack[stackTop++] = 2;
                stackTop--;
                // Pushing 2 and popping it reduces the top to its parity, for example 7 becomes 1,
                // without changing the stack height.
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 22:
                stackTop--;
                // The remainder is written at index stackTop-1 before the second decrement, so it
                // ends up at the new stackTop, and that same slot's object is cleared.
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                stackTop--;
                objectStack[stackTop] = null;
                return 0;
            case 23:
                return 0;
            case 24:
                intStack[stackTop++] = 123;
                stackTop--;
                // Adds 123 to the top and then duplicates the sum, so a top of 5 becomes 128 with
                // another 128 above it; opcodes 44, 45 and 48 follow the same pattern with other
                // constants.
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 25:
                intStack[stackTop++] = 128;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 26:
                intStack[stackTop++] = 4;
                intStack[stackTop++] = 3;
                return 0;
            case 27:
                stackTop--;
                // Subtracts the top from the value below it, so after opcode 26 pushes 4 then 3,
                // this leaves 1.
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                return 0;
            case 28:
                intStack[stackTop++] = 83;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            case 29:
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 30:
                intStack[stackTop++] = 128;
                return 0;
            case 31:
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 32:
                intRegister = intStack[--stackTop] != 0 ? 0 : 1;
                return 0;
            case 33:
                intStack[stackTop++] = 75;
                return 0;
            case 34:
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                // Java evaluates the left-hand index and its increment before the right side, so
                // stackTop - 2 already reflects the increment and names the sum just stored,
                // making this a duplicate.
                intStack[stackTop++] = intStack[stackTop - 2];
                return 0;
            case 35:
                objectStack[stackTop++] = null;
                return 0;
            case 36:
                // A ClassCastException or NullPointerException results if the top object is not an
                // int array; the final decrement clears the same slot again, leaving the length at
                // the new stackTop.
                intStack[stackTop - 1] = ((int[]) objectStack[stackTop - 1]).length;
                objectStack[stackTop - 1] = null;
                objectStack[--stackTop] = null;
                return 0;
            case 37:
                intStack[stackTop++] = 1;
                return 0;
            case 38:
                intStack[stackTop++] = 0;
                return 0;
            case 39:
                intStack[stackTop++] = 55;
                return 0;
            case 40:
                intStack[stackTop++] = 28;
                return 0;
            case 41:
                // Clears every object slot below stackTop before reseeding, so only inputObject
                // remains and the stack height becomes 1.
                for (int i = stackTop - 1; i >= 0; i--)
                    objectStack[i] = null;
                stackTop = 1;
                objectStack[0] = inputObject;
                return 0;
            case 42:
                objectStack[stackTop] = objectStack[stackTop - 1];
                stackTop++;
                return 0;
            case 43:
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                return 0;
            case 44:
                intStack[stackTop++] = 91;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 45:
                intStack[stackTop++] = 11;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 46:
                intStack[stackTop++] = 47;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            case 47:
                // Keeps the original value and puts its remainder modulo 128 above it, for example
                // 300 becomes 300 then 44.
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop++] = 128;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 48:
                intStack[stackTop++] = 81;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
            case 49:
                intStack[stackTop++] = 103;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            case 50:
                // Same duplicate-and-push-128 as opcode 47 but without the modulo, leaving both
                // operands for a later opcode 31.
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop++] = 128;
                return 0;
        }
        // Unhandled opcodes come back unchanged so the caller can tell them apart from the 0 of a
        // handled one.
        return opcode;
    }
}
