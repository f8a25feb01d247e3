/*
 * Interprets single opcodes of a small stack machine whose int and object stacks share one top
 * index, so an int push and an object push use the same slot position in different arrays. Callers
 * set operand or contextObject before calling execute, which changes the stacks, reports
 * conditions through flag and hands out objects through objectResult. Object slots 5 to 7 are
 * preloaded with constructor arguments and copied onto the stack by several opcodes. Opcode 3 sets
 * a read cursor that opcodes 4 and 9 then walk forward. Opcodes with no case are returned
 * unchanged instead of 0.
 */
package io.weldaria.softpos.kernelsdk;

public class InternalReaderonApprovedOutcome1 {
    private final long[] longStack;
    private final float[] floatStack;
    /**
     * Shares stackTop with objectStack; binary int opcodes read the top two entries and leave the
     * result in the lower slot.
     */
    private final int[] intStack;
    private final double[] doubleStack;
    private final Object[] objectStack;
    /**
     * Index of the next free slot, used by both intStack and objectStack.
     */
    private int stackTop;
    /**
     * A read cursor, not an instruction pointer: -1 until opcode 3 sets it, then advanced by
     * opcodes 4 and 9.
     */
    private int programCounter;
    /**
     * Immediate value read by opcode 3 (entries to drop) and opcode 5 (int to push).
     */
    public int operand;
    /**
     * Written as 0 or 1 by opcodes 10, 13, 14 and 33; opcodes 9 and 18 store a raw int instead.
     */
    public int flag;
    public double doubleRegister;
    public double doubleValue;
    public long longRegister;
    public long longValue;
    public float floatRegister;
    public float floatValue;
    /**
     * Set by opcodes 4 and 19, which clear the stack slot they read.
     */
    public Object objectResult;
    /**
     * Pushed by opcode 1 and placed at slot 0 by opcode 40.
     */
    public Object contextObject;

    // Executes one stack-machine instruction; returns 0 when handled, otherwise the opcode itself.
    public int execute(int op) {
        switch(op){
            case 1:
                objectStack[stackTop++] = contextObject;
                return 0;
            case 2:
                objectStack[--stackTop] = null;
                // Replaces the top object with the first constructor argument from slot 5;
                // stackTop ends unchanged.
                objectStack[stackTop++] = objectStack[5];
                return 0;

            case 3:

                // Drops operand entries and points the cursor at the first dropped slot; with
                // stackTop 4 and operand 2, both become 2, so opcodes 4 and 9 then read slots 2
                // and 3, bottom first.
                programCounter = (stackTop -= operand);

                return 0;

            case 4:
                // Takes the object at the cursor and nulls that slot so the stack keeps no
                // reference to it.
                objectResult = objectStack[programCounter];objectStack[programCounter++] = null;

                return 0;

            case 5:

                intStack[stackTop++] = operand;

                return 0;

            case 6:

                objectStack[--stackTop] = null;objectStack[stackTop++] = objectStack[6];

                return 0;

            case 7:

                objectStack[stackTop++] = objectStack[5];

                return 0;

            case 8:


                intStack[stackTop++] = 0;

                return 0;

            case 9:

                // Reads the int at the cursor rather than the top, and advances the cursor.
                flag = (intStack[programCounter++]);

                return 0;
            case 10:

                flag = intStack[--stackTop] != 0 ? 1 : 0;

                return 0;

            case 11:

                // duplicate the top element (the index is taken before the increment)
                objectStack[stackTop++] = objectStack[stackTop - 2];

                return 0;

            case 12:


                objectStack[--stackTop] = null;

                return 0;

            case 13:

                flag = (objectStack[--stackTop] != null ? 1 : 0);

                // The popped slot is cleared so the stack keeps no reference to the tested object.
                objectStack[stackTop] = null;

                return 0;
            case 14: // ifnull


                flag = (objectStack[--stackTop] == null ? 1 : 0);

                objectStack[stackTop] = null;


                return 0;

            case 15:
                intStack[stackTop++] = -1;
                return 0;

            case 16: // swapobj

                Object temp = objectStack[stackTop-1];
                objectStack[stackTop-1] = null;

                Object temp2 = objectStack[stackTop-2];
                objectStack[stackTop-2] = null;

                objectStack[stackTop-1] = temp2;
                objectStack[stackTop-2] = temp;

                return 0;

            case 17: // int array load

                // The array reference sits in the object slot below the top and the index in the
                // int slot at the top; with array {4, 9} and index 1 at stackTop 2, 9 lands in
                // intStack[0], stackTop becomes 1, and the next line nulls objectStack[0].
                intStack[stackTop-2] = ((int[])objectStack[stackTop-2])[intStack[--stackTop]];
                objectStack[stackTop-1] = null;
                return 0;

            case 18:
                // Pops the raw int into flag, unlike opcode 10, which turns it into 0 or 1.
                flag = intStack[--stackTop];
                return 0;

            case 19:
                // Copies out the top object without moving stackTop, leaving a null in that slot.
                objectResult = objectStack[stackTop-1];
                objectStack[stackTop-1] = null;

                return 0;

            case 20:

                intStack[stackTop++] = 2;intStack[stackTop++] = 2;

                return 0;

            case 21:

                // The left index is fixed at stackTop - 2 before the decrement runs, so 10 and 3
                // on top leave 1 one slot down; the following pop then lowers stackTop again and
                // nulls the object slot at that same position.
                intStack[stackTop - 2] = intStack[stackTop - 2]%intStack[--stackTop];

                objectStack[--stackTop] = null;

                return 0;

            case 22:

                intStack[stackTop++] = 2;

                return 0;

            case 23:

                intStack[stackTop++] = 2;

                intStack[stackTop - 2] = intStack[stackTop - 2]%intStack[--stackTop];

                objectStack[--stackTop] = null;

                return 0;

            case 24:

                intStack[stackTop - 2] = intStack[stackTop - 2]%intStack[--stackTop];

                return 0;

            case 25:

                intStack[stackTop++] = 115;

                return 0;

            case 26:

                // Adds the top int into the one below; 5 and 7 leave 12 and stackTop one lower.
                intStack[stackTop - 2] = intStack[stackTop - 2]+intStack[--stackTop];

                return 0;

            case 27:

                // Duplicates the top int, with the same index order as opcode 11.
                intStack[stackTop++] = intStack[stackTop - 2];

                return 0;

            case 28:

                intStack[stackTop++] = 128;

                return 0;

            case 29:

                intStack[stackTop++] = 111;

                return 0;

            case 30:

                // Adds the top two ints, then duplicates the sum, leaving it on the stack twice.
                intStack[stackTop - 2] = intStack[stackTop - 2]+intStack[--stackTop];

                intStack[stackTop++] = intStack[stackTop - 2];

                return 0;

            case 31:

                intStack[stackTop++] = 7;

                return 0;

            case 32:

                // Duplicates the top int and pushes 128; the next line reduces the copy, so 300
                // leaves 300 with 44 above it.
                intStack[stackTop++] = intStack[stackTop - 2];intStack[stackTop++] = 128;

                intStack[stackTop - 2] = intStack[stackTop - 2]%intStack[--stackTop];

                return 0;

            case 33:


                flag = (intStack[--stackTop] == 0 ? 1 : 0);

                return 0;

            case 34:

                intStack[stackTop++] = 55;

                return 0;

            case 35:

                intStack[stackTop++] = 18;

                return 0;

            case 36:

                intStack[stackTop++] = 0;

                intStack[stackTop - 2] = intStack[stackTop - 2]/intStack[--stackTop];

                objectStack[--stackTop] = null;

                return 0;

            case 37:

                intStack[stackTop++] = 32;

                return 0;

            case 38:

                intStack[stackTop++] = 82;

                return 0;

            case 39:

                intStack[stackTop++] = 1;

                return 0;

            case 40: // clear the object stack and push the context object


                // Only slots below the current stackTop are nulled; higher slots, including the
                // preloaded ones when stackTop is at most 5, keep their values.
                for (int i = stackTop - 1; i >= 0; i--)
                    objectStack[i] = null;
                stackTop = 1;
                objectStack[0] = contextObject;


                return 0;

            case 41:

                objectStack[stackTop++] = objectStack[7];

                return 0;

            case 42:

                // Opcodes 42 and 43 leave the switch instead of returning, so they reach the final
                // return 0 and give the same result as the other handled opcodes.
                break;
            case 43:

                intStack[stackTop++] = 13;

                // Adds 13 to the top int, then duplicates the sum.
                intStack[stackTop - 2] = intStack[stackTop - 2]+intStack[--stackTop];

                intStack[stackTop++] = intStack[stackTop - 2];

                break;

            case 44:

                intStack[stackTop++] = 8;

                intStack[stackTop++] = 0;

                intStack[stackTop - 2] = intStack[stackTop - 2]/intStack[--stackTop];

                return 0;

            case 45:

                // Pushes the second and third constructor arguments, in that order.
                objectStack[stackTop++] = objectStack[6];objectStack[stackTop++] = objectStack[7];

                return 0;

            case 46:

                intStack[stackTop++] = 107;

                intStack[stackTop - 2] = intStack[stackTop - 2]+intStack[--stackTop];

                return 0;

            case 47:

                // Leaves a value and 128 on the stack without dividing; opcode 24 computes the
                // remainder of such a pair.
                intStack[stackTop++] = intStack[stackTop - 2];intStack[stackTop++] = 128;

                return 0;

            case 48:

                objectStack[stackTop++] = objectStack[5];objectStack[stackTop++] = objectStack[6];

                return 0;

            case 49:

                intStack[stackTop++] = 46;

                intStack[stackTop++] = 0;

                return 0;

            case 50:

                intStack[stackTop - 2] = intStack[stackTop - 2]/intStack[--stackTop];

                objectStack[--stackTop] = null;

                return 0;

            case 51:

                intStack[stackTop++] = 42;

                return 0;

            case 52:

                intStack[stackTop++] = 4;

                return 0;

            case 53:

                intStack[stackTop++] = 41;

                intStack[stackTop - 2] = intStack[stackTop - 2]+intStack[--stackTop];

                intStack[stackTop++] = intStack[stackTop - 2];

                return 0;

            case 54:

                intStack[stackTop++] = 2;

                intStack[stackTop - 2] = intStack[stackTop - 2]%intStack[--stackTop];

                return 0;

            case 55:

                intStack[stackTop++] = 3;

                return 0;

            case 56:

                intStack[stackTop++] = 128;

                // Reduces the top int modulo 128 in place; Java's % keeps the dividend's sign, so
                // -1 stays -1.
                intStack[stackTop - 2] = intStack[stackTop - 2]%intStack[--stackTop];

                return 0;

            default:

                // Opcode 0 also lands here and returns 0, the same value handled opcodes return.
                return op;

        }

        return 0;
    }

    public InternalReaderonApprovedOutcome1(Object a,Object b){
        // Each stack holds 8 entries; a push past index 7 throws ArrayIndexOutOfBoundsException.
        intStack = new int[8];
        floatStack = new float[8];
        longStack = new long[8];
        doubleStack = new double[8];
        objectStack = new Object[8];
        // The arguments go to slots 5 and 6, read by opcodes 2, 6, 7, 45 and 48; slot 7 stays null
        // here, so opcode 41 pushes null.
        objectStack[5] = a;objectStack[6] = b;

        stackTop = 0;
        // programCounter stays -1 until opcode 3 runs, so opcodes 4 and 9 must not run before it.
        programCounter = -1;


    }


    public InternalReaderonApprovedOutcome1(Object a,Object b,Object c){
        intStack = new int[8];
        floatStack = new float[8];
        longStack = new long[8];
        doubleStack = new double[8];
        objectStack = new Object[8];
        // Same layout as the two-argument form, plus slot 7, which opcodes 41 and 45 push.
        objectStack[5] = a;objectStack[6] = b;objectStack[7] = c;

        stackTop = 0;
        programCounter = -1;


    }

}
