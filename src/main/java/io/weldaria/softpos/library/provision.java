/*
 * Runs one opcode per call against five parallel typed arrays that share a single stack pointer,
 * so the same index can hold an int, a long and an object at once, and the opcode decides which
 * array it reads. Indices from 0 upward form the operand stack, while slots 9 to 18 act as fixed
 * locals that the constructors fill and the load and store opcodes reach by constant index. A
 * caller sets operand, inputObject or pendingLong before the opcodes that read them, calls execute
 * once per step, and then reads comparisonResult, objectRegister or longRegister. Opcode 1 places
 * a cursor over freshly dropped slots so that opcodes 2, 13 and 166 can read them back one by one
 * in push order.
 */
package io.weldaria.softpos.library;

/**
 * Small stack machine: each call to {@link #execute(int)} runs one opcode
 * against typed stacks that share a single stack pointer.
 */
public class provision {

    /**
     * Each typed array has 19 slots: indices 0 to 8 serve the operand stack and 9 to 18 the
     * locals. A stack deeper than nine entries therefore writes over the locals the constructors
     * set up.
     */
    private final int[]    intStack     = new int[19];
    private final long[]   longStack    = new long[19];
    private final float[]  floatStack   = new float[19];
    private final double[] doubleStack  = new double[19];
    private final Object[] objectStack  = new Object[19];

    /**
     * Index of the next free slot, shared by all typed arrays; a push writes at this index and
     * then increments it, and a pop decrements it first and then reads.
     */
    private int stackPointer;
    /**
     * Read position used by opcodes 2, 13 and 166. Every constructor sets it to -1, and only
     * opcode 1 gives it a real index, so opcode 1 has to run before any of those three.
     */
    private int cursor;

    /**
     * Object that opcode 31 pushes and that opcode 30 places alone at slot 0; it has to be
     * assigned before either opcode runs.
     */
    public Object inputObject;

    /**
     * Receives an object taken off the stack by opcode 2 (at the cursor) or opcode 16 (at the
     * top).
     */
    public Object objectRegister;
    /**
     * Argument for the opcodes that need one: opcode 1 treats it as a count of slots to drop, and
     * opcode 3 pushes it as an int. It is never cleared, so the value from the previous assignment
     * stays in effect.
     */
    public int operand;
    /**
     * Receives a long that opcode 166 reads at the cursor.
     */
    public long longRegister;

    /**
     * Outcome of the test opcodes (8, 13, 14, 23, 25, 76, 171, 182, 184). Each writes either the
     * raw int it reads or a 0/1 flag, and the meaning of 1 differs between opcodes, so the caller
     * must interpret it per opcode.
     */
    public int comparisonResult;
    public double doubleRegister;
    public float pendingFloat;
    /**
     * Long that opcode 88 pushes onto the long array; the caller sets it before issuing that
     * opcode.
     */
    public long pendingLong;
    public double scratchDouble;

    public float scratchFloat;


    /**
     * Stores the two objects in local slots 9 and 10 and leaves the operand stack empty. Slot 10
     * therefore holds an object here, while the longer constructors put an int in intStack[10].
     * The two values live in separate arrays, so opcode 183 and opcode 147 each read their own.
     */
    public provision(Object object,Object object2 ) {
        this.objectStack[9]= object;
        this.objectStack[10]= object2;
        this.stackPointer=0;
        this.cursor=-1;
    }

    /**
     * Fills locals 9 to 18: objects in 9, 11 to 15 and 18, ints in 10, 16 and 17. Only this
     * constructor sets intStack[17] and objectStack[18], so opcodes 135, 140 and 143 read 0 from
     * slot 17 under every other constructor.
     */
    public provision(Object object, int offset, Object object2, Object object3, Object object4, Object object5, Object object6, int offset2, int check1,Object magicMod) {

        this.objectStack[9]= object;
        this.intStack[10]= offset;
        this.objectStack[11]= object2;
        this.objectStack[12]= object3;
        this.objectStack[13]= object4;
        this.objectStack[14]= object5;
        this.objectStack[15]= object6;
        this.intStack[16]= offset2;
        this.intStack[17]=check1;
        this.objectStack[18]=magicMod;
        this.stackPointer=0;
        this.cursor=-1;
    }
    /**
     * Same layout as the ten-argument constructor for slots 9 to 16. Slot 17 stays 0 and slot 18
     * stays null.
     */
    public provision(Object object, int offset, Object object2, Object object3, Object object4, Object object5, Object object6, int offset2) {

        this.objectStack[9]= object;
        this.intStack[10]= offset;
        this.objectStack[11]= object2;
        this.objectStack[12]= object3;
        this.objectStack[13]= object4;
        this.objectStack[14]= object5;
        this.objectStack[15]= object6;
        this.intStack[16]= offset2;
        this.stackPointer=0;
        this.cursor=-1;
    }

    /**
     * Only local slot 9 is set, so opcodes that load other locals push 0 or null.
     */
    public provision(Object object ) {


     this.objectStack[9]=object;
     this.stackPointer=0;
     this.cursor=-1;
    }



    /**
     * Applies one opcode to the shared stacks and registers and returns 0 when the opcode is
     * handled. Any unhandled value comes back unchanged, so the caller can tell whether to deal
     * with it itself. Operations read their operands from the top slots and write the result into
     * the lowest slot they consumed. For example, with ints 7 and 3 at slots 0 and 1 and
     * stackPointer 2, opcode 11 leaves 10 at slot 0 and stackPointer 1.
     */
    public int execute(int opcode) {
        switch (opcode) {
            // Example: stackPointer 7 and operand 3 give stackPointer 4 and cursor 4. The arrays
            // are not cleared, so slots 4, 5 and 6 still hold their values, and opcodes 2, 13 and
            // 166 then read them in the order they were pushed.
            case 1:
                // drop operand slots and move the cursor to the new top
                cursor = stackPointer -= operand;
                return 0;
            case 2: {
                // take the object at the cursor
                int index = cursor++;
                Object value = objectStack[index];
                objectStack[index] = null;
                objectRegister = value;
                return 0;
            }
            case 3:
                // Pushes the current operand as an int, so operand must be set first.
                intStack[stackPointer++] = operand;
                return 0;
            case 4:
                // aload 9
                objectStack[stackPointer++] = objectStack[9];
                return 0;
            case 5:
                intStack[stackPointer++] = 2;
                return 0;
            case 6:
                // irem
                stackPointer -= 1;
                intStack[stackPointer - 1] %= intStack[stackPointer];
                return 0;
            case 7:
                // pop object
                objectStack[--stackPointer] = null;
                return 0;
            // Copies the top int without popping it, so the value stays on the stack for the next
            // opcode.
            case 8:
                comparisonResult = intStack[stackPointer - 1];
                return 0;
            // Does nothing; like opcode 10 it leaves the switch and reaches the final return 0,
            // which is the same result as the cases that return directly.
            case 9:
                break;
            case 10:
                // Pushes 59 and then also reaches the final return 0 through break.
                intStack[stackPointer++] = 59;
                break;
            case 11:
                // iadd
                stackPointer -= 1;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            case 12:
                // dup, push 128, irem
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer += 1;
                intStack[stackPointer++] = 128;
                stackPointer -= 1;
                intStack[stackPointer - 1] %= intStack[stackPointer];
                return 0;
            case 13:
                // Reads the int at the cursor without popping, then advances the cursor by one.
                comparisonResult = intStack[cursor++];
                return 0;
            case 14:
                // ifne
                comparisonResult = intStack[--stackPointer] == 0 ? 0 : 1;
                return 0;
            case 15:
                // push 2, irem
                intStack[stackPointer++] = 2;
                stackPointer -= 1;
                intStack[stackPointer - 1] %= intStack[stackPointer];
                return 0;
            case 16: {
                // take the object on top without popping
                Object value = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                objectRegister = value;
                return 0;
            }
            case 17:
                intStack[stackPointer++] = 46;
                return 0;
            case 18:
                intStack[stackPointer++] = 0;
                return 0;
            case 19:
                // idiv
                stackPointer -= 1;
                intStack[stackPointer - 1] /= intStack[stackPointer];
                return 0;
            case 20:
                // push 53, iadd
                intStack[stackPointer++] = 53;
                stackPointer -= 1;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            case 21:
                // dup
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer += 1;
                return 0;
            case 22:
                // push 128, irem
                intStack[stackPointer++] = 128;
                stackPointer -= 1;
                intStack[stackPointer - 1] %= intStack[stackPointer];
                return 0;
            case 23:
                // ifeq
                comparisonResult = intStack[--stackPointer] != 0 ? 0 : 1;
                return 0;
            case 24: {
                // aconst_null, arraylength, pop
                objectStack[stackPointer++] = null;
                Object array = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                intStack[stackPointer - 1] = ((int[]) array).length;
                stackPointer -= 1;
                objectStack[stackPointer] = null;
                return 0;
            }
            // Pops the top int into comparisonResult as it is, unlike opcode 8, which leaves it on
            // the stack.
            case 25:
                comparisonResult = intStack[--stackPointer];
                return 0;
            case 26:
                intStack[stackPointer++] = 0;
                return 0;
            case 27:
                intStack[stackPointer++] = 1;
                return 0;
            case 28:
                intStack[stackPointer++] = 3;
                return 0;
            case 29:
                intStack[stackPointer++] = 79;
                return 0;
            case 30:
                // reset the stack to hold only the input object
                for (int i = stackPointer - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                stackPointer = 1;
                objectStack[0] = inputObject;
                return 0;
            case 31:
                // Pushes inputObject without touching the rest of the stack, unlike opcode 30.
                objectStack[stackPointer++] = inputObject;
                return 0;
            case 32:
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 2;
                return 0;
            case 33:
                intStack[stackPointer++] = 19;
                return 0;
            case 34:
                intStack[stackPointer++] = 128;
                return 0;
            case 35:
                // push 57, iadd
                intStack[stackPointer++] = 57;
                stackPointer -= 1;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            case 36:
                // irem, pop object
                stackPointer -= 1;
                intStack[stackPointer - 1] %= intStack[stackPointer];
                objectStack[--stackPointer] = null;
                return 0;
            case 37:
                // push 113, iadd, dup
                intStack[stackPointer++] = 113;
                stackPointer -= 1;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer += 1;
                return 0;
            case 38:
                // push 2, push 2, irem
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 2;
                stackPointer -= 1;
                intStack[stackPointer - 1] %= intStack[stackPointer];
                return 0;
            case 39:
                // push 25, iadd
                intStack[stackPointer++] = 25;
                stackPointer -= 1;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            case 40:
                // dup, push 128
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer += 1;
                intStack[stackPointer++] = 128;
                return 0;
            case 41:
                intStack[stackPointer++] = 41;
                return 0;
            case 42:
                // push 5, iadd
                intStack[stackPointer++] = 5;
                stackPointer -= 1;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            case 43:
                // aconst_null
                objectStack[stackPointer++] = null;
                return 0;
            case 44:
                intStack[stackPointer++] = 15;
                return 0;
            case 45:
                intStack[stackPointer++] = 5;
                return 0;
            case 46:
                intStack[stackPointer++] = 78;
                return 0;
            case 47:
                intStack[stackPointer++] = 53;
                return 0;
            case 48:
                // push 75, iadd
                intStack[stackPointer++] = 75;
                stackPointer -= 1;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            case 49:
                // push 17, push 0, idiv
                intStack[stackPointer++] = 17;
                intStack[stackPointer++] = 0;
                stackPointer -= 1;
                intStack[stackPointer - 1] /= intStack[stackPointer];
                return 0;
            case 50:
                // push 29, iadd
                intStack[stackPointer++] = 29;
                stackPointer -= 1;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            case 51: {
                // aconst_null, arraylength
                objectStack[stackPointer++] = null;
                Object array = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                intStack[stackPointer - 1] = ((int[]) array).length;
                return 0;
            }
            case 52:
                intStack[stackPointer++] = 87;
                return 0;
            case 53:
                intStack[stackPointer++] = 40;
                return 0;
            case 54:
                intStack[stackPointer++] = 105;
                return 0;
            case 55:
                intStack[stackPointer++] = 37;
                intStack[stackPointer++] = 0;
                return 0;
            case 56:
                // idiv, pop object
                stackPointer -= 1;
                intStack[stackPointer - 1] /= intStack[stackPointer];
                objectStack[--stackPointer] = null;
                return 0;
            case 57:
                intStack[stackPointer++] = 27;
                return 0;
            case 58:
                // iadd, dup, push 128
                stackPointer -= 1;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer += 1;
                intStack[stackPointer++] = 128;
                return 0;
            case 59:
                intStack[stackPointer++] = 63;
                return 0;
            case 60:
                // push 89, iadd
                intStack[stackPointer++] = 89;
                stackPointer -= 1;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            case 61:
                // push 33, iadd
                intStack[stackPointer++] = 33;
                stackPointer -= 1;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            case 62:
                intStack[stackPointer++] = 39;
                intStack[stackPointer++] = 0;
                return 0;
            case 63:
                intStack[stackPointer++] = 33;
                return 0;
            case 64:
                intStack[stackPointer++] = 49;
                return 0;
            case 65:
                // dup object
                objectStack[stackPointer] = objectStack[stackPointer-1];
                stackPointer+=1;
                return 0;
            case 66: {
                // astore 10
                Object value = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[10] = value;
                return 0;
            }
            case 67: {
                // dup object, astore 11
                objectStack[stackPointer] = objectStack[stackPointer-1];
                stackPointer+=1;
                Object value = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[11] = value;
                return 0;
            }
            case 68:
                intStack[stackPointer++] = 4;
                return 0;
            case 69:
                intStack[stackPointer++] = 8;
                return 0;
            case 70:
                // ishr, iadd
                stackPointer -= 1;
                intStack[stackPointer - 1] >>= intStack[stackPointer];
                stackPointer -= 1;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            case 71:
                // pop object, aload 11
                objectStack[--stackPointer] = null;
                objectStack[stackPointer++] = objectStack[11];
                return 0;
            case 72:
                intStack[stackPointer++] = 9;
                return 0;
            case 73:
                intStack[stackPointer++] = 16;
                return 0;
            case 74:
                // ishr
                stackPointer -= 1;
                intStack[stackPointer - 1] >>= intStack[stackPointer];
                return 0;
            case 75:
                // pop object, aload 9
                objectStack[--stackPointer] = null;
                objectStack[stackPointer++] = objectStack[9];
                return 0;
            case 76: {
                // ifnonnull
                Object value = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                comparisonResult = value == null ? 0 : 1;
                return 0;
            }
            case 77: {
                // astore 12
                Object value = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[12] = value;
                return 0;
            }
            case 78:
                // aload 11
                objectStack[stackPointer++] = objectStack[11];
                return 0;
            case 79:
                intStack[stackPointer++] = 5;
                return 0;
            case 80:
                intStack[stackPointer++] = 0;
                intStack[stackPointer++] = 0;
                return 0;
            case 81:
                // isub
                stackPointer -= 1;
                intStack[stackPointer - 1] -= intStack[stackPointer];
                return 0;
            case 82:
                // aload 12
                objectStack[stackPointer++] = objectStack[12];
                return 0;
            case 83: {
                // astore 12, aload 11
                Object value = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[12] = value;
                objectStack[stackPointer++] = objectStack[11];
                return 0;
            }
            case 84:
                // push 22, ishr, isub
                intStack[stackPointer++] = 22;
                stackPointer -= 1;
                intStack[stackPointer - 1] >>= intStack[stackPointer];
                stackPointer -= 1;
                intStack[stackPointer - 1] -= intStack[stackPointer];
                return 0;
            case 85:
                intStack[stackPointer++] = 8;
                intStack[stackPointer++] = 0;
                intStack[stackPointer++] = 0;
                return 0;
            case 86:
                intStack[stackPointer++] = 7;
                return 0;
            case 87:
                intStack[stackPointer++] = 48;
                return 0;
            case 88:
                // The long goes into the long array at the current index, so the int and object
                // entries of that slot are not part of this push.
                longStack[stackPointer++] = pendingLong;
                return 0;
            case 89:
                intStack[stackPointer++] = 11;
                return 0;
            case 90: {
                // lcmp
                stackPointer -= 1;
                long left = longStack[stackPointer - 1];
                long right = longStack[stackPointer];
                intStack[stackPointer - 1] = left < right ? -1 : left == right ? 0 : 1;
                return 0;
            }
            case 91:
                // pop object, aload 10
                objectStack[--stackPointer] = null;
                objectStack[stackPointer++] = objectStack[10];
                return 0;
            case 92:
                // push 2, irem, pop object
                intStack[stackPointer++] = 2;
                stackPointer -= 1;
                intStack[stackPointer - 1] %= intStack[stackPointer];
                objectStack[--stackPointer] = null;
                return 0;
            case 93:
                intStack[stackPointer++] = 39;
                return 0;
            case 94:
                intStack[stackPointer++] = 3;
                return 0;
            case 95:
                intStack[stackPointer++] = 75;
                return 0;
            case 96:
                // isub, iushr
                stackPointer -= 1;
                intStack[stackPointer - 1] -= intStack[stackPointer];
                stackPointer -= 1;
                intStack[stackPointer - 1] >>>= intStack[stackPointer];
                return 0;
            case 97:
                // push 81, iadd, dup
                intStack[stackPointer++] = 81;
                stackPointer -= 1;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer += 1;
                return 0;
            case 98:
                // push 107, iadd, dup
                intStack[stackPointer++] = 107;
                stackPointer -= 1;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer += 1;
                return 0;
            case 99:
                intStack[stackPointer++] = 61;
                return 0;
            case 100:
                intStack[stackPointer++] = 3;
                intStack[stackPointer++] = 0;
                return 0;
            case 101:
                // push 115, iadd
                intStack[stackPointer++] = 115;
                stackPointer -= 1;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            case 102:
                intStack[stackPointer++] = 54;
                return 0;
            case 103:
                intStack[stackPointer++] = 69;
                return 0;
            case 104:
                intStack[stackPointer++] = 81;
                return 0;
            case 105:
                intStack[stackPointer++] = 13;
                return 0;
            case 106:
                intStack[stackPointer++] = 90;
                return 0;
            case 107:
                intStack[stackPointer++] = 101;
                return 0;
            case 108:
                // iadd, dup
                stackPointer -= 1;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer += 1;
                return 0;
            case 109:
                intStack[stackPointer++] = 31;
                return 0;
            case 110:
                intStack[stackPointer++] = 96;
                return 0;
            case 111:
                // push 0, idiv
                intStack[stackPointer++] = 0;
                stackPointer -= 1;
                intStack[stackPointer - 1] /= intStack[stackPointer];
                return 0;
            // Example: top value 3 becomes 60, 60.
            case 112:
                // push 57, iadd, dup
                intStack[stackPointer++] = 57;
                stackPointer -= 1;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer += 1;
                return 0;
            case 113:
                intStack[stackPointer++] = 54;
                intStack[stackPointer++] = 0;
                return 0;
            case 114:
                // push 87, iadd
                intStack[stackPointer++] = 87;
                stackPointer -= 1;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            case 115: {
                // arraylength, pop
                Object array = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                intStack[stackPointer - 1] = ((int[]) array).length;
                objectStack[--stackPointer] = null;
                return 0;
            }
            case 116:
                intStack[stackPointer++] = 25;
                return 0;
            case 117:
                intStack[stackPointer++] = 92;
                return 0;
            case 118:
                intStack[stackPointer++] = 30;
                return 0;
            case 119:
                // push 73, iadd, dup
                intStack[stackPointer++] = 73;
                stackPointer -= 1;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer += 1;
                return 0;
            case 120:
                // push 43, iadd, dup
                intStack[stackPointer++] = 43;
                stackPointer -= 1;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer += 1;
                return 0;
            case 121:
                intStack[stackPointer++] = 72;
                return 0;
            case 122:
                intStack[stackPointer++] = 28;
                return 0;
            case 123:
                intStack[stackPointer++] = 18;
                return 0;
            case 124:
                intStack[stackPointer++] = 93;
                return 0;
            case 125:
                // push 95, iadd
                intStack[stackPointer++] = 95;
                stackPointer -= 1;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            case 126:
                // push 73, iadd
                intStack[stackPointer++] = 73;
                stackPointer -= 1;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            case 127:
                intStack[stackPointer++] = 37;
                return 0;
            case 128:
                intStack[stackPointer++] = 80;
                return 0;
            case 129:
                intStack[stackPointer++] = 1;
                return 0;
            case 130:
                intStack[stackPointer++] = 51;
                return 0;
            case 131:
                intStack[stackPointer++] = 68;
                return 0;
            case 132:
                // iload 10, aload 11
                intStack[stackPointer++] = intStack[10];
                objectStack[stackPointer++] = objectStack[11];
                return 0;
            case 133:
                // aload 12, aload 13
                objectStack[stackPointer++] = objectStack[12];
                objectStack[stackPointer++] = objectStack[13];
                return 0;
            case 134:
                // aload 14, aload 15, iload 16
                objectStack[stackPointer++] = objectStack[14];
                objectStack[stackPointer++] = objectStack[15];
                intStack[stackPointer++] = intStack[16];
                return 0;
            case 135:
                // iload 17
                intStack[stackPointer++] = intStack[17];
                return 0;
            case 136:
                // push 1, iand
                intStack[stackPointer++] = 1;
                stackPointer -= 1;
                intStack[stackPointer - 1] &= intStack[stackPointer];
                return 0;
            case 137:
                // istore 10
                intStack[10] = intStack[--stackPointer];
                return 0;
            case 138:
                // iand
                stackPointer -= 1;
                intStack[stackPointer - 1] &= intStack[stackPointer];
                return 0;
            case 139: {
                // astore 11
                Object value = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[11] = value;
                return 0;
            }
            case 140:
                // iload 17, push 8, iand
                intStack[stackPointer++] = intStack[17];
                intStack[stackPointer++] = 8;
                stackPointer -= 1;
                intStack[stackPointer - 1] &= intStack[stackPointer];
                return 0;
            case 141: {
                // astore 13
                Object value = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[13] = value;
                return 0;
            }
            case 142: {
                // astore 14
                Object value = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[14] = value;
                return 0;
            }
            case 143:
                // iload 17, push 32, iand
                intStack[stackPointer++] = intStack[17];
                intStack[stackPointer++] = 32;
                stackPointer -= 1;
                intStack[stackPointer - 1] &= intStack[stackPointer];
                return 0;
            case 144: {
                // astore 15
                Object value = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[15] = value;
                return 0;
            }
            case 145:
                // push 64, iand
                intStack[stackPointer++] = 64;
                stackPointer -= 1;
                intStack[stackPointer - 1] &= intStack[stackPointer];
                return 0;
            case 146:
                // istore 16
                intStack[16] = intStack[--stackPointer];
                return 0;
            case 147:
                // iload 10
                intStack[stackPointer++] = intStack[10];
                return 0;
            case 148:
                // aload 11, aload 12, aload 13
                objectStack[stackPointer++] = objectStack[11];
                objectStack[stackPointer++] = objectStack[12];
                objectStack[stackPointer++] = objectStack[13];
                return 0;
            case 149:
                // aload 14
                objectStack[stackPointer++] = objectStack[14];
                return 0;
            case 150:
                // aload 15
                objectStack[stackPointer++] = objectStack[15];
                return 0;
            case 151:
                // iload 16
                intStack[stackPointer++] = intStack[16];
                return 0;
            case 152:
                intStack[stackPointer++] = 55;
                return 0;
            case 153:
                // push 5, push 2, ishr
                intStack[stackPointer++] = 5;
                intStack[stackPointer++] = 2;
                stackPointer -= 1;
                intStack[stackPointer - 1] >>= intStack[stackPointer];
                return 0;
            case 154:
                // push 41, iadd, dup
                intStack[stackPointer++] = 41;
                stackPointer -= 1;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer += 1;
                return 0;
            case 155:
                intStack[stackPointer++] = 77;
                return 0;
            case 156:
                // push 52, push 0, idiv
                intStack[stackPointer++] = 52;
                intStack[stackPointer++] = 0;
                stackPointer -= 1;
                intStack[stackPointer - 1] /= intStack[stackPointer];
                return 0;
            case 157:
                intStack[stackPointer++] = 44;
                return 0;
            case 158:
                intStack[stackPointer++] = 73;
                return 0;
            case 159:
                intStack[stackPointer++] = 82;
                return 0;
            case 160:
                // push 16, ishr
                intStack[stackPointer++] = 16;
                stackPointer -= 1;
                intStack[stackPointer - 1] >>= intStack[stackPointer];
                return 0;
            case 161:
                intStack[stackPointer++] = 12;
                return 0;
            case 162:
                intStack[stackPointer++] = 56;
                intStack[stackPointer++] = 48;
                return 0;
            case 163:
                intStack[stackPointer++] = 11;
                intStack[stackPointer++] = 0;
                return 0;
            case 164: {
                // push 0L, lcmp, iadd
                longStack[stackPointer++] = 0L;
                stackPointer -= 1;
                long left = longStack[stackPointer - 1];
                long right = longStack[stackPointer];
                intStack[stackPointer - 1] = left < right ? -1 : left == right ? 0 : 1;
                stackPointer -= 1;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            }
            // Pushes the int 9 and then the long 0 in the next slot, so the long sits on top.
            case 165:
                intStack[stackPointer++] = 9;
                longStack[stackPointer++] = 0L;
                return 0;
            case 166:
                // Reads a long at the cursor and advances it; the long array is not cleared,
                // because it holds no references.
                longRegister = longStack[cursor++];
                return 0;
            case 167:
                intStack[stackPointer++] = 85;
                return 0;
            case 168: {
                // arraylength
                Object array = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                intStack[stackPointer - 1] = ((int[]) array).length;
                return 0;
            }
            case 169:
                // imul, aload 9
                stackPointer -= 1;
                intStack[stackPointer - 1] *= intStack[stackPointer];
                objectStack[stackPointer++] = objectStack[9];
                return 0;
            case 170:
                // imul
                stackPointer -= 1;
                intStack[stackPointer - 1] *= intStack[stackPointer];
                return 0;
            case 171: {
                // ifnull
                Object value = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                comparisonResult = value != null ? 0 : 1;
                return 0;
            }
            case 172:
                // iadd, push 31
                stackPointer -= 1;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer++] = 31;
                return 0;
            case 173:
                // push 31, imul, aload 9
                intStack[stackPointer++] = 31;
                stackPointer -= 1;
                intStack[stackPointer - 1] *= intStack[stackPointer];
                objectStack[stackPointer++] = objectStack[9];
                return 0;
            case 174:
                // push 65, iadd, dup
                intStack[stackPointer++] = 65;
                stackPointer -= 1;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer += 1;
                return 0;
            case 175:
                // push 91, iadd, dup
                intStack[stackPointer++] = 91;
                stackPointer -= 1;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer += 1;
                return 0;
            case 176:
                // push 45, iadd
                intStack[stackPointer++] = 45;
                stackPointer -= 1;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            case 177:
                // push 3, irem
                intStack[stackPointer++] = 3;
                stackPointer -= 1;
                intStack[stackPointer - 1] %= intStack[stackPointer];
                return 0;
            case 178:
                // push 69, iadd
                intStack[stackPointer++] = 69;
                stackPointer -= 1;
                intStack[stackPointer - 1] += intStack[stackPointer];
                return 0;
            case 179:
                intStack[stackPointer++] = 22;
                return 0;
            case 180:
                intStack[stackPointer++] = 89;
                return 0;
            case 181:
                intStack[stackPointer++] = 94;
                return 0;
            case 182: {
                // if_acmpne
                stackPointer -= 2;
                Object first = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                Object second = objectStack[stackPointer + 1];
                objectStack[stackPointer + 1] = null;
                comparisonResult = first != second ? 0 : 1;
                return 0;
            }
            case 183:
                // aload 10
                objectStack[stackPointer++] = objectStack[10];
                return 0;
            case 184:
                // if_icmpeq
                stackPointer -= 2;
                comparisonResult = intStack[stackPointer] == intStack[stackPointer + 1] ? 0 : 1;
                return 0;
            case 185:
                // push 95, iadd, dup
                intStack[stackPointer++] = 95;
                stackPointer -= 1;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer += 1;
                return 0;
            case 186:
                // push 115, iadd, dup
                intStack[stackPointer++] = 115;
                stackPointer -= 1;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer += 1;
                return 0;
            case 187:
                intStack[stackPointer++] = 24;
                return 0;
            case 188:
                intStack[stackPointer++] = 98;
                return 0;
            case 189:
                intStack[stackPointer++] = 64;
                return 0;
            case 190:
                intStack[stackPointer++] = 83;
                return 0;
            // Opcode 0 and any value outside 1 to 190 end up here. Because the value is returned
            // unchanged, a result of 0 cannot tell opcode 0 apart from a handled one.
            default:
                // unknown opcodes are handed back to the caller
                return opcode;
        }
        // Reached only by the cases that use break (9 and 10), which give the same 0 as the cases
        // that return directly.
        return 0;
    }

}
