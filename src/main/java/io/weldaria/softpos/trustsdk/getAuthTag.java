/*
 * Runs a small stack machine. runOpcode applies one numbered operation to five parallel 5-slot
 * stacks that share one stack pointer, so each index holds an int, a float and an object side by
 * side, and each operation picks which array to read or write. Callers pass operands through the
 * public fields intOperand, floatOperand and input, and read outputs from result and flag. Opcode
 * 4 sets a second pointer, scanPointer, which opcodes 5 and 13 then advance. Pushing past five
 * slots or reading below slot 0 throws ArrayIndexOutOfBoundsException.
 */
package io.weldaria.softpos.trustsdk;

/**
 * Executes single opcodes against small fixed-size typed operand stacks.
 * Returns 0 for a handled opcode, otherwise the opcode itself.
 */
public class getAuthTag {

    /**
     * All five arrays are indexed by the same stackPointer, so a push to one stack also moves the
     * top for the others.
     */
    private final int[] intStack = new int[5];
    private final long[] longStack = new long[5];
    private final float[] floatStack = new float[5];
    private final double[] doubleStack = new double[5];
    private final Object[] objectStack = new Object[5];
    /**
     * scanPointer starts at -1 and only becomes a valid index after opcode 4 runs.
     */
    private int stackPointer, scanPointer;

    public int intOperand;
    public long longValue;
    public float floatValue;
    public double doubleValue;
    public Object input, result;

    public float floatOperand;
    public long longValue2;
    public double doubleValue2;
    
    public int flag;
                
     /**
      * Handled opcodes return 0, and any other pc is returned unchanged; an unhandled pc of 0
      * therefore also returns 0.
      */
     public int runOpcode(int pc)
    {
        switch(pc)
        {
            case 6:
                // Pushes the caller-supplied intOperand.
                intStack[stackPointer++] = intOperand;
                return 0;
            
                
            case 10:
                intStack[stackPointer++] = 3;
                return 0;
                
                
            case 15:
                intStack[stackPointer++] = 2;
                return 0;
                
                
            // Pushes two values, so it needs two free slots.
            case 19:
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 2;
                return 0;
                
                
            case 20:
                // Pops the divisor and leaves the remainder below it, for example [7, 3] becomes
                // [1].
                stackPointer--;
                intStack[stackPointer - 1] %= intStack[stackPointer];
                return 0;
                
                
            case 23:
                intStack[stackPointer++] = 1;
                return 0;
                
            case 22:
                break;
                
            // adds the top two ints in place and copies the sum onto the top slot
            case 24:
                stackPointer--;
                intStack[stackPointer - 1] += intStack[stackPointer];
                stackPointer++;
                intStack[stackPointer - 1] = intStack[stackPointer - 2];
                return 0;
                
                
            case 25:
                // Uses the slot just above the top as scratch without pushing, so it needs one
                // free slot; for example a top of 300 becomes 44.
                intStack[stackPointer] = 128;
                intStack[stackPointer - 1] %= intStack[stackPointer];
                return 0;
                
                
            case 29:
                // Adds the top two ints and pops one, for example [4, 6] becomes [10].
                intStack[stackPointer - 2] += intStack[stackPointer - 1];
                stackPointer--;
                return 0;
                
                
            case 30:
                // Duplicates the top and then pushes 128, so [x] becomes [x, x, 128] and needs two
                // free slots.
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                intStack[stackPointer++] = 128;
                return 0;
                
                
            case 32:
                intStack[stackPointer++] = 1;
                return 0;
                
                
            case 33:
                intStack[stackPointer++] = 0;
                return 0;
                
                
            case 36:
                // Same as opcode 24 followed by a push of 128, for example [3, 4] becomes [7, 7,
                // 128].
                stackPointer--;
                intStack[stackPointer - 1] += intStack[stackPointer];
                stackPointer++;
                intStack[stackPointer - 1] = intStack[stackPointer - 2];
                intStack[stackPointer++] = 128;
                return 0;
                
                
            case 38:
                // Reduces the top modulo 2 in place through the scratch slot above it.
                intStack[stackPointer] = 2;
                intStack[stackPointer - 1] %= intStack[stackPointer];
                return 0;
                
                
            case 39:
                // Both pushes are 2, so the remainder is always 0; the net effect is one push of
                // 0, but two free slots are needed briefly.
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 2;
                stackPointer--;
                intStack[stackPointer - 1] %= intStack[stackPointer];
                return 0;
                
                
            case 40:
                // Adds 21 to the top and duplicates it, so [5] becomes [26, 26].
                intStack[stackPointer] = 21;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                return 0;
                
                
            case 41:
                intStack[stackPointer++] = 128;
                return 0;
                
                
            case 43:
                intStack[stackPointer++] = 5;
                return 0;
                
                
            case 44:
                intStack[stackPointer++] = 78;
                return 0;
                
                
            case 45:
                intStack[stackPointer++] = 20;
                return 0;
                
                
            case 50:
                // Same pattern as opcode 40 with 11, so [5] becomes [16, 16].
                intStack[stackPointer] = 11;
                intStack[stackPointer - 1] += intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer++;
                return 0;
                
                
            // the divisor is always 0, so this opcode always throws ArithmeticException
            case 51:
                intStack[stackPointer++] = 76;
                intStack[stackPointer++] = 0;
                stackPointer--;
                intStack[stackPointer - 1] /= intStack[stackPointer];
                return 0;
                
                
            case 2:
                // Pushes whatever object slot 4 holds; that slot is also the fifth stack position,
                // so a push to depth 5 overwrites it.
                objectStack[stackPointer++] = objectStack[4];
                return 0;
                
                
            case 1:
                objectStack[stackPointer++] = input;
                return 0;
            
            
            case 3:
                {
                    // Swaps the top two objects and leaves the int and float stacks unchanged.
                    Object tmpObject1 = objectStack[stackPointer - 1];
                    Object tmpObject2 = objectStack[stackPointer - 2];
                    objectStack[stackPointer - 1] = null;
                    objectStack[stackPointer - 2] = null;
                    objectStack[stackPointer - 1] = tmpObject2;
                    objectStack[stackPointer - 2] = tmpObject1;
                    return 0;
                }
            
            
            case 4:
                // Drops intOperand slots and points scanPointer at the new top; for example, with
                // stackPointer 3 and intOperand 2 both become 1, so opcodes 5 and 13 read the
                // dropped slots 1 and 2 in order.
                stackPointer -= intOperand;
                scanPointer = stackPointer;
                return 0;
                
                
            case 5:
                {
                    // Before any opcode 4, scanPointer is -1 and this read throws.
                    Object tmpObject1 = objectStack[scanPointer];
                    objectStack[scanPointer] = null;
                    scanPointer++;
                    result = tmpObject1;
                    return 0;
                }
                
                
            case 9:
                // Pushes the caller-supplied floatOperand onto the float stack.
                floatStack[stackPointer++] = floatOperand;
                return 0;
                
                
            case 11:
                floatStack[stackPointer++] = 0;
                return 0;
                
                
            case 7:
                {
                    // Pops the int index, then replaces the int[] object below it with the element
                    // at that index: [arr, 2] becomes [arr[2]] on the int stack, and the object
                    // slot is cleared.
                    stackPointer--;
                    Object tmpObject = objectStack[stackPointer - 1];
                    objectStack[stackPointer - 1] = null;
                    intStack[stackPointer - 1] = ((int[]) tmpObject)[intStack[stackPointer]];
                    return 0;
                }
                
                
            case 12:
                stackPointer--;
                // Writes 1 if the lower float is greater, 0 if they are equal and -1 otherwise,
                // which includes any NaN comparison; 2.5 against 1.0 gives 1.
                intStack[stackPointer - 1] = floatStack[stackPointer - 1] > floatStack[stackPointer] ? 1 : (floatStack[stackPointer - 1] == floatStack[stackPointer] ? 0 : -1);
                return 0;
                
                
            case 8:
                // Pops the top int into flag.
                flag = intStack[--stackPointer];
                return 0;
                
                
            case 13:
                // Reads the next scanned int into flag without moving stackPointer.
                flag = intStack[scanPointer++];
                return 0;
                
                
            case 14:
                stackPointer--;
                // Subtracts the top from the one below it, so [9, 4] becomes [5].
                intStack[stackPointer - 1] -= intStack[stackPointer];
                return 0;
                
                
            case 16:
                // Arithmetic shift right by 16 through the scratch slot: 0x12345 becomes 1, and
                // -65536 becomes -1 because the sign is kept.
                intStack[stackPointer] = 16;
                intStack[stackPointer - 1] >>= intStack[stackPointer];
                return 0;
                
                
            case 17:
                intStack[stackPointer++] = 0;
                intStack[stackPointer++] = 0;
                return 0;
                
            
            case 18:
                {
                    // Copies the top object into result and clears its slot, but stackPointer
                    // stays put, so the int and float values at that slot remain.
                    Object tmpObject1 = objectStack[stackPointer - 1];
                    objectStack[stackPointer - 1] = null;
                    result = tmpObject1;
                    return 0;
                }
                
                            
            case 21:
                     // Pops one slot and clears its object.
                     stackPointer--;
                     objectStack[stackPointer] = null;
                     return 0;
                
                
            case 26:
                stackPointer--;
                // Sets flag to 1 when the popped int is zero and to 0 otherwise, the opposite of
                // opcode 31.
                flag = (intStack[stackPointer] != 0 ? 0 : 1);
                return 0;
                
            
            // reads the length of a freshly pushed null, so this opcode always throws NullPointerException
            case 27:
                objectStack[stackPointer++] = null;
                intStack[stackPointer - 1] = ((int[])objectStack[stackPointer - 1]).length;
                objectStack[stackPointer - 1] = null;
                --stackPointer;
                objectStack[stackPointer] = null;
                return 0;
                
            
            case 31:
                stackPointer--;
                // Sets flag to 1 when the popped int is nonzero and to 0 when it is zero.
                flag = (intStack[stackPointer] == 0 ? 0 : 1);
                return 0;
                
            
            case 35:
                intStack[stackPointer++] = 79;
                return 0;
                
            
            // moves the top object into slot 4 and pushes a 0 int
            case 46:
                {
                    objectStack[stackPointer] = objectStack[stackPointer - 1];
                    Object tmpObject = objectStack[stackPointer];
                    objectStack[stackPointer] = null;
                    objectStack[4] = tmpObject;
                    intStack[stackPointer++] = 0;
                    return 0;
                }
                
                
            case 48:
                // Pushes the object in slot 4 and then an int 2 in the next slot, so it uses two
                // slots.
                objectStack[stackPointer++] = objectStack[4];
                intStack[stackPointer++] = 2;
                return 0;
                
            
            case 28:
                intStack[stackPointer++] = 69;
                return 0;
                
            
            case 34:
                // Clears objects only below the old top; int and float slots and objects at or
                // above the old top keep their values. It then restarts the stack with input as
                // its only object.
                for(int j = stackPointer - 1; j >= 0; j--)
                    objectStack[j] = null;
                stackPointer = 0;
                objectStack[stackPointer++] = input;
                return 0;
                
            
            case 37:
                intStack[stackPointer++] = 113;
                return 0;
                
                
            case 42:
                // Pushes null onto the object stack.
                objectStack[stackPointer++] = null;
                return 0;
                
            
            // stores an object into an Object[] at an int index, popping all three
            case 47:
                {
                    // Reads [array, index, value] from the three popped slots; a non-Object[]
                    // array throws ClassCastException, and an index outside the array throws
                    // ArrayIndexOutOfBoundsException.
                    stackPointer -= 3;
                    Object tmpArray = objectStack[stackPointer];
                    objectStack[stackPointer] = null;
                    Object[] objectArray = (Object[]) tmpArray;
                    int i = intStack[stackPointer + 1];
                    Object tmpObject = objectStack[stackPointer + 2];
                    objectStack[stackPointer + 2] = null;
                    objectArray[i] = tmpObject;
                    return 0;
                }
                
                
            case 49:
                {
                    // The remainder lands in the slot that the following decrement pops, so the
                    // int stays just above the new top until a later push overwrites it, and that
                    // slot's object is cleared.
                    intStack[stackPointer] = 2;
                    intStack[stackPointer - 1] %= intStack[stackPointer];
                    objectStack[--stackPointer] = null;
                    return 0;
                }
                
            default:
                return pc;
        }
        // Only opcode 22 reaches here; it changes no state and reports success.
        return 0;
    }
    

    /**
     * Stores the argument only in object slot 4, where opcodes 2 and 48 push it; the input field
     * that opcodes 1 and 34 read is left for the caller to set.
     */
    public getAuthTag(Object input)
    {
        objectStack[4] = input;
        stackPointer = 0;
        scanPointer = -1;
    }

    /**
     * Leaves object slot 4 null until opcode 46 stores into it.
     */
    public getAuthTag()
    {
        stackPointer = 0;
        scanPointer = -1;
    }
    
}
