/*
 * Runs a small interpreter over parallel fixed-size stacks of eight slots, where each call to
 * execute performs one numbered operation and reports side results through public fields. The int
 * and object stacks share a single pointer sp, so a push or pop on one also moves the position for
 * the other. Object slots 5 to 7 hold the constructor arguments and are also ordinary stack
 * positions, so a stack deeper than five overwrites them. A frame pointer set by opcode 2 lets
 * opcodes 3 and 22 read popped slots back in push order.
 */
package io.weldaria.softpos.kernelsdk;

// Small stack machine whose operations are selected by an opcode
public class KernelStateError {
    // Input/output variables for controlling state machine behavior
    public Object input;
    /**
     * Count used by opcode 2 as the number of slots to pop, and by opcode 4 as the int to push.
     */
    public int operand;
    /**
     * Output of the test and pop opcodes 10, 22, 25, 29 and 35.
     */
    public int result;
    /**
     * Output of opcodes 3 and 18.
     */
    public Object resultObject;
    
    // Register variables
    public long longValue;
    public float floatValue;
    public double doubleValue;
    public double otherDoubleValue;
    public float otherFloatValue;
    public long otherLongValue;
    
    // Stack arrays for different data types
    private final int[] intStack;
    private final long[] longStack;
    private final float[] floatStack;
    private final double[] doubleStack;
    private final Object[] objectStack;
    
    // Stack pointer and frame pointer
    private int sp;
    /**
     * Stays at -1 until opcode 2 sets it; opcodes 3 and 22 index with it.
     */
    private int frame;
    
    // Constructor that takes three object parameters
    public KernelStateError(Object param1, Object param2, Object param3) {
        // Initialize stacks
        this.intStack = new int[8];
        this.longStack = new long[8];
        this.floatStack = new float[8];
        this.doubleStack = new double[8];
        this.objectStack = new Object[8];
        
        objectStack[5] = param1;
        objectStack[6] = param2;
        objectStack[7] = param3;
        this.sp = 0;
        // With frame at -1, opcode 3 or 22 fails with an index error until opcode 2 has run.
        this.frame = -1;
    }
    
    // Constructor that takes two object parameters
    public KernelStateError(Object param1, Object param2) {
        // Initialize stacks
        this.intStack = new int[8];
        this.longStack = new long[8];
        this.floatStack = new float[8];
        this.doubleStack = new double[8];
        this.objectStack = new Object[8];
        
        objectStack[5] = param1;
        objectStack[6] = param2;
        this.sp = 0;
        // Slot 7 stays null here, so opcodes 42 and 44 push null for objects built with two
        // arguments.
        this.frame = -1;
    }
    
    // Runs one opcode; unknown opcodes are returned unchanged
    public int execute(int state) {
        switch (state) {
            case 1:
                objectStack[sp++] = input;
                return 0;
                
            case 2:
                // Drops operand slots and marks the base of the dropped block: with sp 4 and
                // operand 3, both become 1.
                frame = (sp -= operand);
                return 0;
                
            case 3:
                resultObject = objectStack[frame];
                // Clears each slot as it is read and advances frame, so repeated calls walk upward
                // through the popped block.
                objectStack[frame++] = null;
                return 0;
                
            case 4:
                intStack[sp++] = operand;
                return 0;
                
            case 5:
                objectStack[--sp] = null;
                sp += 1;
                // Replaces the top object with the value in slot 5 without changing sp.
                objectStack[sp - 1] = objectStack[5];
                return 0;
                
            case 6:
                objectStack[--sp] = null;
                sp += 1;
                objectStack[sp - 1] = objectStack[6];
                return 0;
                
            case 7:
                objectStack[sp++] = objectStack[5];
                return 0;
                
            case 8: {
                Object value = objectStack[--sp];
                objectStack[sp] = null;
                // Pops into slot 6, which opcodes 9 and 44 later push.
                objectStack[6] = value;
                return 0;
            }
                
            case 9:
                objectStack[sp++] = objectStack[6];
                return 0;
                
            case 10:
                // Pops an object and sets result to 1 when it is non-null, or 0 when it is null.
                result = ((objectStack[--sp] == null) ? 0 : 1);
                objectStack[sp] = null;
                return 0;
                
            case 11:
                // The left index is fixed before sp++ runs, so with sp 3 slot 2 is copied into
                // slot 3 and sp becomes 4, duplicating the top.
                objectStack[sp] = objectStack[sp++ - 1];
                return 0;
                
            case 12:
                objectStack[--sp] = null;
                sp += 1;
                objectStack[sp - 1] = null;
                return 0;
                
            case 13:
                objectStack[--sp] = null;
                return 0;
                
            case 14:
                intStack[sp + 1] = 2;
                intStack[sp] = 2;
                sp += 2;
                // Pushes 2 and 2, then pops one and stores 2 % 2, so the net effect is one pushed
                // 0.
                intStack[sp - 2] %= intStack[--sp];
                return 0;
                
            case 15:
                intStack[sp + 1] = 2;
                intStack[sp] = 2;
                sp += 2;
                return 0;
                
            case 16:
                intStack[sp - 2] %= intStack[sp - 1];
                sp -= 2;
                // Both operands leave the count, and the remainder remains in the int slot just
                // above the new top.
                objectStack[sp] = null;
                return 0;
                
            case 17:
                return 0;
                
            case 18:
                resultObject = objectStack[sp - 1];
                // Reads the top object and clears its slot without popping.
                objectStack[sp - 1] = null;
                return 0;
                
            case 19:
                intStack[sp++] = 105;
                return 0;
                
            case 20:
                // Pops two ints and pushes their sum: 3 and 4 become 7.
                intStack[sp - 2] += intStack[--sp];
                return 0;
                
            case 21:
                intStack[sp] = intStack[sp++ - 1];
                return 0;
                
            case 22:
                result = intStack[frame++];
                return 0;
                
            case 23:
                intStack[sp] = 128;
                // Uses the free slot above the top as scratch and replaces the top with top % 128
                // in place: 300 becomes 44, and -5 stays -5 because Java's remainder takes the
                // dividend's sign.
                intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
                return 0;
                
            case 24:
                intStack[sp++] = 2;
                return 0;
                
            case 25:
                // Pops an int and sets result to 1 only when it was zero; opcode 29 is the
                // inverse.
                result = (intStack[--sp] != 0 ? 0 : 1);
                return 0;
                
            case 26:
                // Pops the divisor and stores the remainder in place of the dividend; a zero
                // divisor throws ArithmeticException.
                intStack[sp - 2] %= intStack[--sp];
                return 0;
                
            case 27:
                intStack[sp++] = 25;
                return 0;
                
            case 28:
                intStack[sp - 2] += intStack[--sp];
                intStack[sp] = intStack[sp - 1];
                sp++;
                intStack[sp++] = 128;
                // Adds the top two, duplicates the sum and pushes 128: 3 and 4 become 7, 7, 128,
                // ready for a following modulo.
                return 0;
                
            case 29:
                result = ((intStack[--sp] == 0) ? 0 : 1);
                return 0;
                
            case 30:
                intStack[sp++] = 33;
                return 0;
                
            case 31:
                objectStack[sp++] = null;
                return 0;
                
            case 32: {
                Object array = objectStack[sp - 1];
                objectStack[sp - 1] = null;
                // The array's length takes the same slot in the int stack; a non-int[] value
                // throws ClassCastException and null throws NullPointerException.
                intStack[sp - 1] = ((int[])array).length;
                return 0;
            }
                
            case 33:
                intStack[sp++] = 77;
                return 0;
                
            case 34:
                intStack[sp] = 2;
                intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
                return 0;
                
            case 35:
                result = intStack[--sp];
                return 0;
                
            case 36:
                intStack[sp++] = 0;
                return 0;
                
            case 37:
                intStack[sp++] = 1;
                return 0;
                
            case 38:
                intStack[sp++] = 81;
                return 0;
                
            case 39:
                intStack[sp++] = 22;
                return 0;
                
            case 40:
                intStack[sp++] = 40;
                return 0;
                
            case 41:
                for (int i = sp - 1; i >= 0; --i) {
                    // Only object slots below sp are cleared, and the int stack is left as it was.
                    objectStack[i] = null;
                }
                sp = 1;
                objectStack[0] = input;
                return 0;
                
            case 42:
                objectStack[sp++] = objectStack[7];
                return 0;
                
            case 43:
                intStack[sp] = 27;
                intStack[sp - 1] = intStack[sp - 1] + intStack[sp];
                // Adds 27 to the top and then duplicates it: 5 becomes 32, 32. Opcodes 45 and 50
                // do the same with 69 and 19.
                intStack[sp] = intStack[sp++ - 1];
                return 0;
                
            case 44:
                objectStack[sp++] = objectStack[6];
                objectStack[sp++] = objectStack[7];
                return 0;
                
            case 45:
                intStack[sp] = 69;
                intStack[sp - 1] = intStack[sp - 1] + intStack[sp];
                intStack[sp] = intStack[sp++ - 1];
                return 0;
                
            case 46:
                intStack[sp++] = 128;
                return 0;
                
            case 47:
                intStack[sp++] = 79;
                return 0;
                
            case 48:
                intStack[sp - 2] += intStack[--sp];
                intStack[sp] = intStack[sp - 1];
                sp++;
                return 0;
                
            case 49:
                intStack[sp] = 2;
                intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
                // After top % 2, the decrement pops that slot and clears the object at the same
                // index, so the int result is no longer counted.
                objectStack[--sp] = null;
                return 0;
                
            case 50:
                intStack[sp] = 19;
                intStack[sp - 1] = intStack[sp - 1] + intStack[sp];
                intStack[sp] = intStack[sp++ - 1];
                return 0;
                
            case 51:
                intStack[sp] = 57;
                intStack[sp - 1] = intStack[sp - 1] + intStack[sp];
                // Adds 57 to the top in place without duplicating: 5 becomes 62.
                return 0;
                
            default:
                // Any opcode without a case leaves all state untouched and is handed back to the
                // caller.
                return state;
        }
    }
}
