/*
 * Runs one instruction at a time of a small stack machine whose caller sets public input fields,
 * calls execute with an opcode, and reads conditionFlag and result afterwards. Int, long, float,
 * double and object arrays share one stack pointer, so a value's type decides which array holds it
 * at a given depth. The object array also holds fixed local slots 8–13: the constructor seeds 8
 * and 9, and the store and load opcodes use the rest. Opcode 3 pops several entries and sets a
 * read pointer, and opcodes 4 and 16 then walk those popped entries upward in push order.
 */
package io.weldaria.softpos.trustsdk.common.vm;

/**
 * Small stack machine. The operand stacks share their indices; slots 8-13 of the
 * object stack also serve as local variables.
 */
public class StackInterpreter {
    /**
     * All five arrays are indexed by the same stackPointer, so an opcode that turns an object into
     * an int, such as 11, writes the int at the depth the object held.
     */
    private final int[] intStack = new int[14];
    private final long[] longStack = new long[14];
    private final float[] floatStack = new float[14];
    private final double[] doubleStack = new double[14];
    /**
     * Indices from 0 up serve as the operand stack; a push that reaches index 8 overwrites a local
     * slot, and one past 13 throws ArrayIndexOutOfBoundsException.
     */
    private final Object[] objectStack = new Object[14];
    /**
     * Index of the next free slot; the top entry is at stackPointer - 1.
     */
    private int stackPointer;
    /**
     * Set only by opcode 3, so opcodes 4 and 16 must come after a POPN; with the initial -1 they
     * would index -1 and throw.
     */
    private int readPointer;
    /**
     * Written by opcodes 6, 16, 17, 57 and 63 and left unchanged by every other opcode.
     */
    public int conditionFlag;
    /**
     * Input for opcode 3 (entries to pop) and opcode 5 (value to push).
     */
    public int operand;
    /**
     * Input pushed onto the long stack by opcode 38.
     */
    public long longValue;
    public float floatValue;
    public float floatRegister;
    public double doubleValue;
    public double doubleRegister;
    public long longConstant;
    /**
     * Input pushed by opcode 2 and used as the sole entry after opcode 66 resets the stack.
     */
    public Object constant;
    /**
     * Output written by opcodes 4 and 18.
     */
    public Object result;

    /**
     * Starts with an empty operand stack and the two arguments in local slots 8 and 9.
     */
    public StackInterpreter(Object objectA, Object objectB) {
        objectStack[8] = objectA;
        objectStack[9] = objectB;
        stackPointer = 0;
        readPointer = -1;
    }

    /**
     * Executes a single instruction. Returns 0 when the opcode is known,
     * otherwise the opcode itself.
     */
    public int execute(int opcode) {
        // Opcode 0 has no case, so it also returns 0 through the default branch.
        switch (opcode) {
            
            case 1: // ALOAD_9
                objectStack[stackPointer++] = objectStack[9];
                break;

            case 2: // LDC
                objectStack[stackPointer++] = constant;
                break;

            // Java arrays cannot be indexed negatively, so an operand larger than the current
            // depth makes the next stack access throw.
            case 3: // POPN
                stackPointer -= operand;
                // Later reads start at the lowest popped slot: with depth 5 and operand 2, reads
                // start at index 3, then 4.
                readPointer = stackPointer;
                break;

            case 4: // read next object into result
                result = objectStack[readPointer++];
                // The slot just read is nulled so the machine stops referring to the object; int
                // reads in opcode 16 leave their slot as is.
                objectStack[readPointer - 1] = null; 
                break;

            case 5: // BIPUSH
                intStack[stackPointer++] = operand;
                break;

            case 6: // IFEQ
                // Sets the flag to 1 only when the popped int is zero; opcode 57 gives the
                // opposite result.
                conditionFlag = intStack[--stackPointer] != 0 ? 0 : 1;
                break;

            case 7: // DUP (object)
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                stackPointer++;
                break;

            case 8: // ASTORE_10
                Object popped = objectStack[--stackPointer];
                // Nulling the vacated slot keeps the object only in slot 10.
                objectStack[stackPointer] = null;
                objectStack[10] = popped;
                break;

            case 9: // ASTORE_11, then put slot 9 in its place
                objectStack[11] = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                // Net depth is unchanged: the popped object goes to slot 11 and slot 9's object
                // takes its place.
                objectStack[stackPointer++] = objectStack[9];
                break;

            case 10: // BIPUSH 27
                intStack[stackPointer++] = 27;
                break;

            case 11: // BALOAD
                --stackPointer;
                // Array at depth-2, index at depth-1; after the pop the array's slot receives the
                // byte, sign-extended, so 0xF0 becomes -16.
                Object bytes = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                intStack[stackPointer - 1] = ((byte[]) bytes)[intStack[stackPointer]];
                break;

            case 12: // ITOB
                // Narrowing keeps the low 8 bits: 200 becomes -56.
                intStack[stackPointer - 1] = (byte) intStack[stackPointer - 1];
                break;

            case 13: // ICONST_1
                intStack[stackPointer++] = 1;
                break;

            case 14: // IADD_INC_1
                // The pushed 1 is popped again at once, so the net effect adds 1 to the top int.
                intStack[stackPointer++] = 1;
                --stackPointer;
                intStack[stackPointer - 1] += intStack[stackPointer];
                break;

            case 15: // BIPUSH 11
                intStack[stackPointer++] = 11;
                break;

            case 16: // read next int into conditionFlag
                // Does not clear the slot it reads, unlike opcode 4.
                conditionFlag = intStack[readPointer++];
                break;

            case 17: // pop object, flag set when it is non-null
                // Sets the flag to 1 only for a non-null object.
                conditionFlag = objectStack[--stackPointer] != null ? 1 : 0;
                objectStack[stackPointer] = null;
                break;

            case 18: // move top object into result
                result = objectStack[stackPointer - 1];
                // The stack pointer is not moved, so the depth stays the same with null at the
                // top.
                objectStack[stackPointer - 1] = null;
                break;

            case 19: // SWAP then POP (object)
                // Tracing [A, B]: the swap gives [B, A] and clearing the top leaves [B], so the
                // second entry is dropped and the old top kept.
                Object topObject = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                Object secondObject = objectStack[stackPointer - 2];
                objectStack[stackPointer - 2] = null;
                objectStack[stackPointer - 1] = secondObject;
                objectStack[stackPointer - 2] = topObject;
                objectStack[stackPointer - 1] = null;
                stackPointer--;
                break;

            case 20: // POPA
                objectStack[--stackPointer] = null;
                break;

            case 21: // DUP_X1 (object)
                // Tracing [A, B] gives [B, A, B]: the top is copied beneath the second entry.
                topObject = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                objectStack[stackPointer] = topObject;
                objectStack[stackPointer - 1] = objectStack[stackPointer - 2];
                objectStack[stackPointer - 2] = topObject;
                stackPointer++;
                break;

            case 22: // SWAP_A_THEN_ZERO
                topObject = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                Object middleObject = objectStack[stackPointer - 2];
                objectStack[stackPointer - 2] = null;
                objectStack[stackPointer - 1] = middleObject;
                objectStack[stackPointer - 2] = topObject;
                // After swapping [A, B] to [B, A], pushes int 0 at the next depth.
                intStack[stackPointer++] = 0;
                break;

            case 23: // MOVE_OBJ_AND_STORE
                // Expects array at depth-3, value object at depth-2 and int index at depth-1; the
                // object is moved up and the index down, so the code below stores the value at
                // that index and leaves the depth reduced by 3.
                Object arrayObject = objectStack[stackPointer - 2];
                objectStack[stackPointer - 2] = null;
                objectStack[stackPointer - 1] = arrayObject;
                intStack[stackPointer - 2] = intStack[stackPointer - 1];
                stackPointer -= 3;
                Object objArray = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                Object[] targetArray = (Object[]) objArray;
                int targetIndex = intStack[stackPointer + 1];
                Object valueObj = objectStack[stackPointer + 2];
                objectStack[stackPointer + 2] = null;
                targetArray[targetIndex] = valueObj;
                break;

            case 24: // LOAD_BYTE_AND_CAST
                // The 11 is written into the slot just above the top and then used as the index,
                // so this replaces the top byte array with its element 11, sign-extended.
                intStack[stackPointer++] = 11;
                --stackPointer;
                bytes = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                byte[] byteArray = (byte[]) bytes;
                intStack[stackPointer - 1] = byteArray[intStack[stackPointer]];
                intStack[stackPointer - 1] = (byte) intStack[stackPointer - 1];
                break;

            case 25: // ITOB_DUP
                // Keeps the original and pushes a narrowed copy: 200 becomes [200, -56].
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                intStack[stackPointer - 1] = (byte) intStack[stackPointer - 1];
                break;

            case 26: // DUP_I
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                break;

            case 27: // BIPUSH 22, IOR
                // Net effect ORs 22 into the top int, e.g. 1 becomes 23.
                intStack[stackPointer++] = 22;
                --stackPointer;
                intStack[stackPointer - 1] |= intStack[stackPointer]; // IOR operation
                break;

            case 28: // push 28 as byte
                intStack[stackPointer++] = 28;
                // 28 fits in a byte, so the cast leaves it at 28.
                intStack[stackPointer - 1] = (byte) intStack[stackPointer - 1];
                break;

            case 29: // BIPUSH 37
                intStack[stackPointer++] = 37;
                break;

            case 30: // LOAD_AS_INT_AND_ITOB
                // As in opcode 24 but with index 32: the top byte array becomes its element 32,
                // sign-extended.
                intStack[stackPointer++] = 32;
                --stackPointer;
                bytes = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                byteArray = (byte[]) bytes;
                intStack[stackPointer - 1] = byteArray[intStack[stackPointer]];
                intStack[stackPointer - 1] = (byte) intStack[stackPointer - 1]; // ITOB
                break;

            case 31: // ICONST_0
                intStack[stackPointer++] = 0;
                break;

            case 32: // AASTORE
                // Expects array at depth-3, int index at depth-2 and object value at depth-1; a
                // wrong index throws ArrayIndexOutOfBoundsException and a mismatched element type
                // ArrayStoreException.
                stackPointer -= 3;
                objArray = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                targetArray = (Object[]) objArray;
                targetIndex = intStack[stackPointer + 1];
                valueObj = objectStack[stackPointer + 2];
                objectStack[stackPointer + 2] = null;
                targetArray[targetIndex] = valueObj;
                break;

            case 33: // DUP_X2, POP (object): top moves below the next two
                // Tracing [A, B, C] gives [C, A, B] with the same depth: the top moves beneath the
                // other two.
                topObject = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                objectStack[stackPointer] = topObject;
                objectStack[stackPointer - 1] = objectStack[stackPointer - 2];
                objectStack[stackPointer - 2] = objectStack[stackPointer - 3];
                objectStack[stackPointer - 3] = topObject;
                objectStack[stackPointer] = null;
                break;

            case 34: // ALOAD_8, SWAP
                // Tracing [X] gives [slot 8's object, X].
                objectStack[stackPointer++] = objectStack[8];
                Object swapObj1 = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                Object swapObj2 = objectStack[stackPointer - 2];
                objectStack[stackPointer - 2] = null;
                objectStack[stackPointer - 1] = swapObj2;
                objectStack[stackPointer - 2] = swapObj1;
                break;

            case 35: // ISHR
                // The pushed 16 is used as the shift count, so the net effect is an arithmetic
                // right shift of the top int by 16: -65536 becomes -1.
                intStack[stackPointer++] = 16;
                --stackPointer;
                intStack[stackPointer - 1] >>= intStack[stackPointer]; // ISHR operation
                break;

            case 36: // IADD
                --stackPointer;
                intStack[stackPointer - 1] += intStack[stackPointer]; // IADD operation
                break;

            case 37: // BIPUSH 17
                intStack[stackPointer++] = 17;
                break;

            case 38: // LLOAD
                longStack[stackPointer++] = longValue;
                break;

            case 39: // LCMP
                --stackPointer;
                // Only one entry is popped; the comparison result goes into the int slot at the
                // first operand's depth, while that long slot keeps its old value.
                long longA = longStack[stackPointer - 1];
                long longB = longStack[stackPointer];
                intStack[stackPointer - 1] = (longA < longB) ? -1 : (longA == longB) ? 0 : 1;
                break;

            case 40: // ISUB, ITOS
                --stackPointer;
                intStack[stackPointer - 1] -= intStack[stackPointer]; // ISUB operation
                // The difference is narrowed to 16 bits: 40000 - 0 becomes -25536.
                intStack[stackPointer - 1] = (short) intStack[stackPointer - 1];
                break;

            case 41: // ASTORE_9, clearing the top slot without popping it
                // Depth is unchanged, but the top slot is left holding null.
                objectStack[9] = objectStack[--stackPointer];
                objectStack[stackPointer++] = null;
                break;

            case 42: // ASTORE_12
                popped = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[12] = popped;
                break;

            case 43: // ASTORE_13, then put slot 11 in its place
                objectStack[13] = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                // Like opcode 9, but stores into slot 13 and replaces the top with slot 11's
                // object.
                objectStack[stackPointer++] = objectStack[11];
                break;

            case 44: // ALOAD_13
                objectStack[stackPointer++] = objectStack[13];
                break;

            case 45: // ACONST_NULL
                objectStack[stackPointer++] = null;
                break;

            case 46: // DUP, ASTORE_13, ASTORE_12
                // The top is copied into the free slot without moving the pointer, so both slots
                // 13 and 12 receive the same object and the top is then popped.
                objectStack[stackPointer] = objectStack[stackPointer - 1];
                popped = objectStack[stackPointer];
                objectStack[stackPointer] = null;
                objectStack[13] = popped;
                popped = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[12] = popped;
                break;

            case 47: // ASTORE_13
                popped = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[13] = popped;
                break;

            case 48: // ALOAD_12
                objectStack[stackPointer++] = objectStack[12];
                break;

            case 49: // ALOAD_10
                objectStack[stackPointer++] = objectStack[10];
                break;

            case 50: // BIPUSH 2, BIPUSH 2, %
                // 2 % 2 is 0, so the net effect pushes 0.
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 2;
                --stackPointer;
                intStack[stackPointer - 1] %= intStack[stackPointer]; // %
                break;

            case 51: // NOP
                break;

            case 52: // ICONST_2
                intStack[stackPointer++] = 2;
                break;

            case 53: // % operation
                --stackPointer;
                // Pops the divisor; a zero divisor throws ArithmeticException, and the result
                // takes the sign of the dividend, so -7 % 3 is -1.
                intStack[stackPointer - 1] %= intStack[stackPointer];
                break;

            case 54: // BIPUSH 71
                intStack[stackPointer++] = 71;
                break;

            case 55: // IADD, DUP
                --stackPointer;
                // Tracing [3, 4] gives [7, 7].
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                break;

            case 56: // BIPUSH 128
                intStack[stackPointer++] = 128;
                break;

            case 57: // IFNE
                conditionFlag = intStack[--stackPointer] == 0 ? 0 : 1;
                break;

            case 58: // BIPUSH 67
                intStack[stackPointer++] = 67;
                break;

            case 59: // DUP, BIPUSH 128, %
                // Keeps the original and pushes its remainder by 128: 200 gives [200, 72], and -5
                // gives [-5, -5] because Java's remainder keeps the dividend's sign.
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                intStack[stackPointer++] = 128;
                intStack[stackPointer - 2] %= intStack[stackPointer - 1]; // %
                --stackPointer;
                break;

            case 60: // BIPUSH 2, 4
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 4;
                break;

            case 61: // BIPUSH 95
                intStack[stackPointer++] = 95;
                break;

            case 62: // BIPUSH 2, %
                intStack[stackPointer++] = 2;
                // Replaces the top with its remainder by 2: -3 becomes -1.
                --stackPointer;
                intStack[stackPointer - 1] %= intStack[stackPointer]; // %
                break;

            case 63: // IFEQ
                // Copies the popped int unchanged into the flag, with no 0/1 mapping as in opcodes
                // 6 and 57.
                conditionFlag = intStack[--stackPointer];
                break;

            case 64: // ICONST_1
                intStack[stackPointer++] = 1;
                break;

            case 65: // BIPUSH 28
                intStack[stackPointer++] = 28;
                break;

            case 66: // clear the object stack and push the constant
                // Clears only slots below the old pointer, so the locals at 8–13 survive unless
                // the stack had grown into them.
                for (int slot = stackPointer - 1; slot >= 0; slot--) {
                    objectStack[slot] = null;
                }
                stackPointer = 1;
                objectStack[0] = constant;
                break;

            default:
                return opcode;
        }
        return 0;
    }

}
