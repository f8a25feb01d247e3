/*
 * Steps a small stack machine one opcode at a time: the caller sets operand when an opcode needs
 * it, calls step, then reads accumulator or lastPopped. One index, stackTop, is the top for both
 * the int and object arrays, so a push to one also moves the top of the other. The constructor
 * seeds fixed slots that opcodes 1 and 3 later copy onto the stack. Opcode 4 must run before
 * opcodes 5 or 16, because those read through instructionPointer, which starts at -1.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers;

public class InternalReader {
    /**
     * Each push or pop indexes a seven-slot array, so going past index 6 or below 0 throws
     * ArrayIndexOutOfBoundsException instead of growing or wrapping.
     */
    public int step(int opcode) {
        switch (opcode) {
            
            case 1:
                // Pushes the hint the constructor stored in int slot 5.
                intStack[stackTop++] = intStack[5];
                break;
            
            case 2:
                // Logical not: popping 0 sets 1, and any other value sets 0.
                accumulator = (intStack[--stackTop] == 0) ? 1 : 0;
                break;
            
            case 3:
                objectStack[stackTop++] = objectStack[4];
                break;
            
            case 4: // drop operand slots; reads continue from the new top
                // With the top at 5 and operand 2, the top and the cursor both become 3, so the
                // next opcode 5 or 16 reads slot 3 and then slot 4.
                stackTop -= operand;
                instructionPointer = stackTop;
                break;
            
            case 5:
                // Clears the slot so the array drops its reference, and advances only the cursor,
                // leaving stackTop unchanged.
                Object value = objectStack[instructionPointer];
                objectStack[instructionPointer++] = null;
                lastPopped = value;
                break;
            
            case 6:
                
                objectStack[stackTop++] = seedObject;
                break;
            
            case 7: // dup
                objectStack[stackTop] = objectStack[stackTop - 1];
                stackTop++;
                break;
            
            case 8:
                stackTop--;
                Object obj = objectStack[stackTop];
                objectStack[stackTop] = null;
                // Pops the top and records 1 for a non-null object or 0 for null.
                accumulator = (obj == null) ? 0 : 1;
                break;
            
            case 9:
                objectStack[--stackTop] = null;
                break;
            
            case 10:
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                break;
            
            case 11:
                stackTop--;
                // Java remainder keeps the dividend's sign: 7 % 3 is 1 and -7 % 3 is -1.
                intStack[stackTop - 1] %= intStack[stackTop];
                break;
            
            case 12:
                break;
            
            case 13:
                intStack[stackTop++] = operand;
                break;
            
            case 14:
                intStack[stackTop++] = 21;
                stackTop--;
                // The net effect adds 21 to the top, so 10 becomes 31, and stackTop ends where it
                // started.
                intStack[stackTop - 1] += intStack[stackTop];
                break;
            
            case 15: // dup, then top %= 128
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop++] = 128;
                stackTop--;
                // A top of 300 leaves 300 with 44 above it.
                intStack[stackTop - 1] %= intStack[stackTop];
                break;
            
            case 16:
                // Reads at the cursor set by opcode 4 and then advances it, leaving stackTop
                // untouched.
                accumulator = intStack[instructionPointer++];
                break;
            
            case 17:
                intStack[stackTop++] = 2;
                stackTop--;
                // Top %= 2: 7 becomes 1 and -7 becomes -1.
                intStack[stackTop - 1] %= intStack[stackTop];
                break;
            
            case 18:
                accumulator = (intStack[--stackTop] != 0) ? 1 : 0;
                break;
            
            case 19:
                intStack[stackTop++] = 51;
                break;
            
            case 20:
                stackTop--;
                intStack[stackTop - 1] += intStack[stackTop];
                break;
            
            case 21: // dup, then push 128
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                intStack[stackTop++] = 128;
                break;
            
            case 22:
                intStack[stackTop++] = 2;
                break;
            
            case 23:
                // Unlike opcode 9, stackTop stays in place, so the cleared slot is still counted.
                Object value2 = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                lastPopped = value2;
                break;
            
            case 24:
                intStack[stackTop++] = 30;
                intStack[stackTop++] = 0;
                break;
            
            case 25:
                stackTop--;
                // Integer division truncates toward zero, and a zero divisor throws
                // ArithmeticException.
                intStack[stackTop - 1] /= intStack[stackTop];
                break;
            
            case 26:
                accumulator = intStack[--stackTop];
                break;
            
            case 27:
                intStack[stackTop++] = 85;
                break;
            
            case 28:
                intStack[stackTop++] = 96;
                break;
            
            case 29:
                intStack[stackTop++] = 72;
                break;
            
            case 30:
                intStack[stackTop++] = 0X09;
                break;
            
            case 31:
                intStack[stackTop++] = 0X4B;
                break;
            
            case 32:
                intStack[stackTop++] = 0X5D;
                break;
            
            case 33: // reset: clear the object stack and push the seed object
                // Only slots below stackTop are cleared, so if the top was above 4 the
                // constructor's object in slot 4 is lost and opcode 3 then pushes null.
                for (int i = stackTop - 1; i >= 0; i--)
                    objectStack[i] = null;

                stackTop = 0;
                objectStack[stackTop++] = seedObject;

                break;

            default:
                // An unknown opcode is returned unchanged, so the caller can tell it from the 0
                // that a handled opcode returns.
                return opcode;
        }
        
        return 0;
    }
    
    /**
     * A single top index shared by the int and object arrays.
     */
    private int stackTop;
    private final int[] intStack = new int[7];
    private final long[] longStack = new long[7];
    private final float[] floatStack = new float[7];
    private final double[] doubleStack = new double[7];
    private final Object[] objectStack = new Object[7];
    private int instructionPointer;
    public int operand;
    public int accumulator;
    public Object lastPopped;
    public Object seedObject;
    public float spareFloat;
    public long spareLong;
    public double pendingDouble;
    public float scratchFloat;
    public double scratchDouble;
    public long scratchLong;
    
    public InternalReader(Object internalSeed, int stackSizeHint, int executionTraceId) {
        objectStack[4] = internalSeed;
        intStack[5] = stackSizeHint;
        intStack[6] = executionTraceId;
        stackTop = 0;
        // The cursor stays at -1 until opcode 4 sets it.
        instructionPointer = -1;
    }
}
