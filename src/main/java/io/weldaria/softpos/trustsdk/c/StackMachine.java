/*
 * Runs one opcode per execute call on a small stack machine whose int stack and object stack share
 * one index, stackTop, so each slot holds an int or a reference depending on which array an opcode
 * touches. Callers set operand and input before the codes that read them, and read flag and result
 * afterward. Opcode 3 uses operand to drop a frame and sets basePointer, so that codes 4 and 5 can
 * read the dropped slots from the bottom up. Object slots 5, 6 and 7 act as registers, filled by
 * the constructors and by codes 44, 46, 51 and 53. They sit in the same 8-slot array as the stack,
 * so a push past index 4 writes over them.
 */
package io.weldaria.softpos.trustsdk.c;

public class StackMachine {

    /**
     * Eight slots, indexed by the same stackTop as objectStack; a push past index 7 or a pop below
     * 0 throws ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[8];
    private final long[] longStack = new long[8];
    private final float[] floatStack = new float[8];
    private final double[] doubleStack = new double[8];
    private final Object[] objectStack = new Object[8];

    /**
     * stackTop is the next free slot, so it also counts live slots; basePointer stays -1 until
     * code 3 sets it, and code 4 or 5 before that would index -1 and throw.
     */
    private int stackTop, basePointer;

    // Instance state
    public int flag;
    /**
     * Read only by code 3, as the number of slots to drop, and by code 6, as the value to push.
     */
    public int operand;
    /**
     * input is pushed by codes 2 and 31; result receives the references taken by codes 4 and 26.
     */
    public Object input, result;
    public long longTemp;
    public long longRegister;
    public float floatScratch;
    public double doubleRegister, doubleValue;
    public float floatRegister;

    public StackMachine() {
        stackTop = 0;
        basePointer = -1;
    }

    public StackMachine(Object obj1, Object obj2) {
        // Preloads register slots 5 and 6, which codes 1, 9, 36 and 41 later push.
        objectStack[5] = obj1;
        objectStack[6] = obj2;
        stackTop = 0;
        basePointer = -1;
    }

    public StackMachine(Object obj1, Object obj2, Object obj3) {
        objectStack[5] = obj1;
        objectStack[6] = obj2;
        objectStack[7] = obj3;
        stackTop = 0;
        basePointer = -1;
    }


    // Runs a single opcode; returns 0 when handled, otherwise the unknown code.
    public int execute(int code) {
        switch (code) {
            case 1:
                objectStack[stackTop++] = objectStack[6];
                return 0;
                
            case 2:
                objectStack[stackTop++] = input;
                return 0;
                
            case 3:
                // Drops operand slots and marks where they began; for example, with stackTop 4 and
                // operand 3, both become 1, leaving slots 1 to 3 for codes 4 and 5 to read upward.
                basePointer = (stackTop = stackTop - operand);
                return 0;
                
            case 4:
                // Moves the reference at basePointer into result and clears the slot so the array
                // no longer holds it, then advances basePointer to the next dropped slot.
                Object temp = objectStack[basePointer];
                objectStack[basePointer++] = null;
                result = temp;
                return 0;
                
            case 5:
                flag = intStack[basePointer];
                basePointer++;
                return 0;
                
            case 6:
                intStack[stackTop++] = operand;
                return 0;
                
            case 7:
                intStack[stackTop++] = 1;
                return 0;
                
            case 8:
                // Pops the int and sets flag to 1 if it was nonzero; code 20 is the inverse.
                flag = intStack[--stackTop] == 0 ? 0 : 1;
                return 0;
                
            case 9:
                objectStack[stackTop++] = objectStack[5];
                objectStack[stackTop++] = objectStack[6];
                return 0;
                
            case 10:
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                return 0;
                
            case 11:
                // The left index is taken before --stackTop runs, so this pops the divisor and
                // leaves the remainder in the slot below; the next line then pops one more slot
                // and clears its reference.
                intStack[stackTop - 2] = intStack[stackTop - 2] % intStack[--stackTop];
                objectStack[--stackTop] = null;
                return 0;
                
            case 12:
                return 0;
                
            case 13:
                // Uses the free slot at stackTop as scratch for the constant, then keeps the sum
                // there as a copy; a top of 5 leaves 122 in both slots.
                intStack[stackTop] = 117;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
                
            case 14:
                // Reduces the top in place without growing the stack; 300 becomes 44, and the
                // scratch slot above stays outside the stack.
                intStack[stackTop] = 128;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
                
            case 15:
                intStack[stackTop++] = 2;
                return 0;
                
            case 16:
                // Pops the top and replaces the slot below with the remainder; after code 62 this
                // pops the 128 just pushed.
                intStack[stackTop - 2] = intStack[stackTop - 2] % intStack[--stackTop];
                return 0;
                
            case 17:
                intStack[stackTop++] = 79;
                return 0;
                
            case 18:
                // Pops and adds into the slot below; the second line's index is taken before
                // stackTop++, while its right side reads after it, so stack [3, 4] becomes [7, 7].
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[--stackTop];
                intStack[stackTop++] = intStack[stackTop - 2];
                return 0;
                
            case 19:
                intStack[stackTop++] = 128;
                return 0;
                
            case 20:
                flag = intStack[--stackTop] != 0 ? 0 : 1;
                return 0;
                
            case 21:
                // Peeks without popping, unlike code 29.
                flag = intStack[stackTop - 1];
                return 0;
                
            case 22:
                intStack[stackTop++] = 85;
                return 0;
                
            case 23:
                // Same add-and-copy as code 18, then pushes 128 so that code 16 can reduce the
                // copy.
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[--stackTop];
                intStack[stackTop++] = intStack[stackTop - 2];
                intStack[stackTop++] = 128;
                return 0;
                
            case 24:
                intStack[stackTop++] = 65;
                return 0;
                
            case 25:
                // Replaces the top with its remainder mod 2, using the free slot as scratch.
                intStack[stackTop] = 2;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
                
            case 26:
                // Moves the top reference into result but leaves stackTop unchanged, so the
                // cleared slot still counts as live until code 28 pops it.
                Object temp2 = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                result = temp2;
                return 0;
                
            case 27:
                intStack[stackTop++] = 54;
                intStack[stackTop++] = 0;
                intStack[stackTop - 2] = intStack[stackTop - 2] / intStack[--stackTop];
                return 0;
                
            case 28:
                objectStack[--stackTop] = null;
                return 0;
                
            case 29:
                flag = intStack[--stackTop];
                return 0;
                
            case 30:
                intStack[stackTop++] = 0;
                return 0;
                
            case 31:
                // Clears every live reference from the top down, then restarts the stack with
                // input as its only entry.
                for (int i = stackTop - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                stackTop = 1;
                objectStack[0] = input;
                return 0;
                
            case 32:
                // Pushes 2 twice and folds them with %, so the net effect is a single 0 pushed.
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                intStack[stackTop - 2] = intStack[stackTop - 2] % intStack[--stackTop];
                return 0;
                
            case 33:
                intStack[stackTop++] = 41;
                return 0;
                
            case 34:
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[--stackTop];
                return 0;
                
            case 35:
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
                
            case 36:
                objectStack[stackTop++] = objectStack[5];
                return 0;
                
            case 37:
                objectStack[stackTop++] = null;
                return 0;
                
            case 38:
                // Replaces the top reference with the int length of that slot's array; the cast
                // throws ClassCastException when the reference is not an int[].
                Object array = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((int[]) array).length;
                return 0;
                
            case 39:
                intStack[stackTop++] = 70;
                return 0;
                
            case 40:
                intStack[stackTop++] = 27;
                return 0;
                
            case 41:
                objectStack[stackTop++] = objectStack[7];
                return 0;
                
            case 42:
                // Pops and sets flag to 1 only when the reference is null; code 50 is the inverse.
                flag = ((objectStack[--stackTop]) != null) ? 0 : 1;
                objectStack[stackTop] = null;
                return 0;
                
            case 43:
                // Duplicates the top reference, like code 35 does for ints.
                objectStack[stackTop] = objectStack[stackTop - 1];
                stackTop++;
                return 0;
                
            case 44:
                // Pops the top reference into register slot 6; code 53 does the same for slot 7.
                Object temp3 = objectStack[--stackTop];
                objectStack[stackTop] = null;
                objectStack[6] = temp3;
                return 0;
                
            case 45:
                intStack[stackTop++] = 12;
                return 0;
                
            case 46:
                // Pops into register 7, then pushes registers 6 and 7 in that order, so the stack
                // grows by one.
                Object temp4 = objectStack[--stackTop];
                objectStack[stackTop] = null;
                objectStack[7] = temp4;
                objectStack[stackTop++] = objectStack[6];
                objectStack[stackTop++] = objectStack[7];
                return 0;
                
            case 47:
                intStack[stackTop++] = 107;
                return 0;
                
            case 48:
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop++] = 128;
                intStack[stackTop - 2] = intStack[stackTop - 2] % intStack[--stackTop];
                return 0;
                
            case 49:
                intStack[stackTop] = 103;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                return 0;
                
            case 50:
                flag = ((objectStack[--stackTop]) == null) ? 0 : 1;
                objectStack[stackTop] = null;
                return 0;
                
            case 51:
                // Pops into register 6, then duplicates the new top reference.
                Object temp5 = objectStack[--stackTop];
                objectStack[stackTop] = null;
                objectStack[6] = temp5;
                objectStack[stackTop] = objectStack[stackTop - 1];
                stackTop++;
                return 0;
                
            case 52:
                objectStack[stackTop - 1] = null;
                objectStack[stackTop - 1] = null;
                return 0;
                
            case 53:
                Object temp6 = objectStack[--stackTop];
                objectStack[stackTop] = null;
                objectStack[7] = temp6;
                return 0;
                
            case 54:
                // Pushes register 6 and then an int in the next slot, so the pair spans two typed
                // slots; codes 56 and 57 differ only in the int.
                objectStack[stackTop++] = objectStack[6];
                intStack[stackTop++] = 1;
                return 0;
                
            case 55:
                // The pre-decrement runs before the right side is read, so this compares the top
                // two references by identity, sets flag to 1 when they are the same object, and
                // pops and clears both.
                flag = (objectStack[--stackTop]) != (objectStack[stackTop - 1]) ? 0 : 1;
                objectStack[stackTop] = null;
                objectStack[--stackTop] = null;
                return 0;
                
            case 56:
                objectStack[stackTop++] = objectStack[6];
                intStack[stackTop++] = 3;
                return 0;
                
            case 57:
                objectStack[stackTop++] = objectStack[6];
                intStack[stackTop++] = 4;
                return 0;
                
            case 58:
                intStack[stackTop++] = 37;
                return 0;
                
            case 59:
                intStack[stackTop++] = 123;
                return 0;
                
            case 60:
                intStack[stackTop++] = 115;
                return 0;
                
            case 61:
                intStack[stackTop++] = 1;
                return 0;
                
            case 62:
                // Duplicates the top and pushes 128, leaving the pair for code 16; for a top of
                // 300, codes 62 then 16 leave [300, 44].
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop++] = 128;
                return 0;
                
            case 63:
                intStack[stackTop++] = 77;
                intStack[stackTop++] = 0;
                return 0;
                
            case 64:
                // Pops the divisor, stores the quotient below it, then pops and clears one more
                // object slot, as code 11 does for %.
                intStack[stackTop - 2] = intStack[stackTop - 2] / intStack[--stackTop];
                objectStack[--stackTop] = null;
                return 0;
                
            case 65:
                intStack[stackTop++] = 46;
                return 0;
                
            case 66:
                intStack[stackTop++] = 31;
                return 0;
                
            case 67:
                intStack[stackTop++] = 93;
                return 0;
                
            case 68:
                intStack[stackTop++] = 71;
                return 0;
                
            default:
                // Unknown codes change no state and return themselves so the caller can tell them
                // from 0.
                return code;
        }
    }
}
