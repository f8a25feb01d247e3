/*
 * Interprets single integer opcodes against parallel typed stacks that all share one top index, so
 * which array an opcode touches decides what type a slot holds. The caller sets inputValue,
 * intOperand or longOperand, calls execute once per opcode, then reads intRegister, longValue or
 * objectRegister. objectStack indices 4 to 6 hold the constructor arguments and index 8 a saved
 * value, and these indices are also reachable by ordinary pushes. readIndex, set by opcode 2, lets
 * opcodes 3, 18 and 24 walk upward through slots just dropped from the stack.
 */
package io.weldaria.softpos.trustsdk.common.remote;

public class StackMachine {
   


    /**
     * Each array gets STACK_LIMIT+1 = 9 slots, indices 0 to 8. No push or pop checks bounds, so a
     * tenth push or a pop at 0 throws ArrayIndexOutOfBoundsException.
     */
    static final int STACK_LIMIT = 8;
	private final int[] intStack = new int[STACK_LIMIT+1];
	private final long[] longStack = new long[STACK_LIMIT+1];
	private final float[] floatStack = new float[STACK_LIMIT+1];
	private final double[] doubleStack = new double[STACK_LIMIT+1];
	private final Object[] objectStack = new Object[STACK_LIMIT+1];
	
    
	/**
	 * A single top index for every typed array: an int push and an object push land at the same
	 * position in different arrays.
	 */
	private int stackTop = 0;
	/**
	 * Starts at -1, so opcodes 3, 18 and 24 throw until opcode 2 has set it.
	 */
	private int readIndex = -1;
	
    //registers
    public int intRegister;
    public long longValue;
    public double doubleValue;
    public float floatValue;
    public Object objectRegister;
    
    /**
     * Inputs the caller sets before execute: inputValue for opcodes 1 and 41, intOperand for 2 and
     * 4, longOperand for 8.
     */
    public Object inputValue;
    public int intOperand;
    public long longOperand;
    public double doubleOperand;
    public float floatOperand;
    
    // Runs one opcode; returns 0 when it was handled, otherwise the opcode itself.
    public int execute(int opcode) {
    	// An opcode with no case, including 0, reaches default; because 0 is also the handled
    	// result, opcode 0 cannot be told apart from success.
    	switch(opcode) {
	        case 27:
	            break;
	        case 1:
	        	objectStack[stackTop++] = inputValue;
	            break;
	        case 2:
	            {
	            	// Drops intOperand slots at once and marks the new top as where readIndex
	            	// reads start; e.g. top 5 and operand 3 give top 2 and readIndex 2.
	            	stackTop-=intOperand;
	            	readIndex = stackTop;
	            }
	            break;
	        case 3:
	            {
	            	// Takes the next dropped object and clears its slot, advancing readIndex
	            	// without touching stackTop.
	            	objectRegister = objectStack[readIndex];
	            	objectStack[readIndex++] = null;
	            }
	            break;
	        case 4:
	        	intStack[stackTop++] = intOperand;
				
	            break;
	        case 5:
	            {
	            	// Net effect: the top object moves to save slot 8, read back by opcode 20, and
	            	// the top slot is refilled with slot 4; e.g. objects a, b become a, slot 4,
	            	// with b in slot 8.
	            	int oldStack = stackTop;
	            	Object value = objectStack[--stackTop];
	            	objectStack[stackTop] = null;
	            	objectStack[8] = value;
	            	stackTop = oldStack;
	            	objectStack[stackTop - 1] = objectStack[4];
	            }
	        
	            break;
	        case 6:
	            {
	            	intRegister = intStack[--stackTop];
	            }
	            break;
	        case 7:
	            {
	            	objectStack[stackTop++] = objectStack[5];
	            }
	        
	            break;
	        case 8:
	            {
	            	longStack[stackTop++] = longOperand;
	            }
	        
	            break;
	        case 9:
	            {
	            	// Pops a long into fixed longStack slot 6, which opcode 11 pushes back.
	            	longStack[6] = longStack[--stackTop];
	            }
	        
	            break;
	        case 10:
	            {
	            	Object value = objectStack[--stackTop];
	            	objectStack[stackTop] = null;
	            	// 1 for a non-null reference, 0 for null.
	            	intRegister = value == null ? 0:1;
	            }
	       
	            break;
	        case 11:
	            {
	            	longStack[stackTop++] = longStack[6];
	            }
	        
	            break;
	        case 12:
	            {
	            	stackTop--;
	            	// Subtracts the top long from the one below: 10, 3 leave 7.
	            	longStack[stackTop-1] -= longStack[stackTop];
	            }
	        
	            break;
	        case 13:
	        {
	        	stackTop--;
            	// Stores -1, 0 or 1 into the int array at the lower slot, so later opcodes read
            	// the result as an int; e.g. 3 against 10 gives -1.
            	intStack[stackTop-1] = longStack[stackTop-1] < longStack[stackTop] ? -1:longStack[stackTop-1] == longStack[stackTop] ? 0:1;
            }
             break;
	        case 14:
	            {
	            	intRegister = intStack[--stackTop] < 0 ? 1:0;
	            }
	        
	            break;
	        case 15:
	            {
	            	objectStack[stackTop] = objectStack[stackTop-1];
	            	stackTop++;
	            }
	        
	            break;
	        case 16:
	            {
	            	objectStack[stackTop++] = objectStack[4];
	            }
	             break;
	        case 17:
	            {
	            	intStack[stackTop++] = 1;
	            }
	             break;
	        case 18:
	            {
	            	intRegister = intStack[readIndex++];
	            }
	        
	            break;
	        case 19:
             {
                 Object first = objectStack[stackTop-2];
                 objectStack[stackTop-2] = null;
                 Object second = objectStack[stackTop-1];
                 objectStack[stackTop-1] = null;
                 // Reference identity, not equals: intRegister is 1 only for the same object or
                 // two nulls.
                 intRegister = first!=second ? 0:1;
                 stackTop-=2;
             }
		    
		         break;
	        case 20:
	            {
	            	objectStack[stackTop++] = objectStack[8];
	            }
	        
	            break;
	        case 21:
	            {
	            	// Takes the top object and clears its slot but leaves stackTop where it was.
	            	objectRegister = objectStack[stackTop-1];
	            	objectStack[stackTop-1] = null;
	            }
	        
	            break;
	        case 22:
	            {
            	Object value = objectStack[--stackTop];
            	objectStack[stackTop] = null;
            	objectStack[5] = value;
             }
		         break;
	        case 23:
	            {
            	objectStack[--stackTop] = null;
            }
             break; 
	        case 24:
	            {
	            	longValue = longStack[readIndex++];
	            }
	        
	            break;
	        case 25:
	            {
	            	intStack[stackTop++] = 2;
	            }
	        
	            break;
	        case 26:
	            {
	            	stackTop--;
	            	// Java remainder keeps the dividend's sign, so -7 % 2 is -1; a zero divisor
	            	// throws ArithmeticException.
	            	intStack[stackTop-1] = intStack[stackTop-1] % intStack[stackTop];
	            }
	        
	            break;
	        case 28:
	            {
	            	intStack[stackTop++] = 93;
	            }
	        
	            break;
	        case 29:
	            {
	            	stackTop--;
            	intStack[stackTop-1] += intStack[stackTop];
	            }
	        
	            break;
	        case 30:
	            intStack[stackTop] = intStack[stackTop-1];
	            stackTop++;
	             break;
	        case 31:
	            {
	            	intStack[stackTop++] = 128;
	            }
	            break;
	        case 32:
	            {
            	// The push and pop cancel, so this just replaces the top int with its remainder by
            	// 2.
            	intStack[stackTop++] = 2;
            	stackTop--;
            	intStack[stackTop-1] = intStack[stackTop-1] % intStack[stackTop];
            }
		         break;
	        case 33:
	        	{
            	intRegister = intStack[--stackTop] != 0 ? 0:1;
	        	}
	        break;
	        case 34:
	            {
	            	intStack[stackTop++] = 123;
	            }
	        
	            break;
	        case 35:
            {
            	stackTop--;
            	intStack[stackTop-1] += intStack[stackTop];
            	// The array index is evaluated before the right side, which therefore sees the
            	// raised stackTop, hence -2; ints 5, 7 become 12, 12, 128.
            	intStack[stackTop++] = intStack[stackTop-2];
            	intStack[stackTop++] = 128;
            }
		         break;
	        case 36:
	        	{
	            	intRegister = intStack[--stackTop] == 0 ? 0:1;
	        	}
	        break;
	        case 37:
	            {
	            	intStack[stackTop++] = 51;
	            }
	        
	            break;
	        case 38:
            {
            	stackTop--;
            	intStack[stackTop-1] += intStack[stackTop];
            	// Same add-and-duplicate as opcode 35 without the trailing 128: 5, 7 become 12,
            	// 12.
            	intStack[stackTop++] = intStack[stackTop-2];
            }
		         break;
	        case 39:
            {
            	intStack[stackTop++] = 128;
            	stackTop--;
            	intStack[stackTop-1] = intStack[stackTop-1] % intStack[stackTop];
            }
		         break;
	        case 40:
	        	{
	        	intStack[stackTop++] = 0;
	        	}
		         break;
	        case 41:
	            {
            	// Clears only indices below the old top, so slots 4 to 6 are wiped only when the
            	// top was above them; the stack restarts with inputValue as its one entry.
            	for(int i=stackTop-1;i>=0;i--) {
                    objectStack[i] = null;
            	}
            	stackTop = 1;
            	objectStack[0] = inputValue;
            }
		         break;
	        case 42:
	            {
	            	objectStack[stackTop++] = objectStack[6];
	            }
	            break;
	        case 43:
	            {
	            	intStack[stackTop++] = 55;
	            }
	        
	            break;
	        case 44:
	            {
	            	// Under the two-argument constructor slot 6 is null, so the third push is
	            	// null.
	            	objectStack[stackTop++] = objectStack[4];
	            	objectStack[stackTop++] = objectStack[5];
	            	objectStack[stackTop++] = objectStack[6];
	            }
		         break;
	        case 45:
	            {
	            	intStack[stackTop++] = 81;
	            }
	        
	            break;
	        case 46:
            {
            	// Adds 63 to the top int and duplicates it: 10 becomes 73, 73.
            	intStack[stackTop++] = 63;
            	stackTop--;
            	intStack[stackTop-1] += intStack[stackTop];
            	intStack[stackTop] = intStack[stackTop-1];
            	stackTop++;
            }
		         break;
	        case 47:
            {
            	intStack[stackTop++] = 2;
            	stackTop--;
            	intStack[stackTop-1] = intStack[stackTop-1] % intStack[stackTop];
            	// Then pops one slot as an object and nulls it, so stackTop ends one lower and the
            	// remainder is left above the top.
            	objectStack[--stackTop] = null;
            }
		         break;
	        case 48:
	        	{
	            	// Same pattern as opcode 46 with 75: 10 becomes 85, 85.
	            	intStack[stackTop++] = 75;
	            	stackTop--;
	            	intStack[stackTop-1] += intStack[stackTop];
	            	intStack[stackTop] = intStack[stackTop-1];
	            	stackTop++;
	        	}
		         break;
	        case 49:
            {
            	objectStack[stackTop++] = null;
            }
		         break;
	        default:
	            return opcode;


    	}
            
    	return 0;
    }
    
	/**
	 * Stores the arguments in objectStack slots 4 to 6, the fixed slots read by opcodes 5, 7, 16,
	 * 42 and 44.
	 */
	public StackMachine(Object input, Object second, Object third) {
        this.objectStack[4] = input;
        this.objectStack[5] = second;
        this.objectStack[6] = third;
		stackTop = 0;
		readIndex = -1;
	}
    /**
     * Leaves slot 6 null, which opcodes 42 and 44 then push.
     */
    public StackMachine(Object input, Object second) {
        this.objectStack[4] = input;
        this.objectStack[5] = second;
        stackTop = 0;
        readIndex = -1;
    }
};
