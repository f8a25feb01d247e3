/*
 * Runs one opcode per execute call against a six-slot int stack and a six-slot object stack that
 * share one stackPointer, so a push on either moves the same depth. Callers pass values in through
 * the public operand and input fields and read result and output back after each call. Opcode 3
 * drops operand slots and points a read cursor at the new top. Opcodes 4 and 15 then walk that
 * cursor upward, handing back the dropped objects or ints one at a time. The constructor parks its
 * argument in slot 5, and opcode 1 copies it onto the stack.
 */
package io.weldaria.softpos.trustsdk.common.dispatch;

/**
 * Stack-based interpreter with int and object stacks of six slots.
 */
public class DividingStackMachine {
   
	/**
	 * Indexed by the same stackPointer as objectStack, so pushing more than six values throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private final int[] intStack = new int[6];
	private final long[] longStack = new long[6];
	private final float[] floatStack = new float[6];
	private final double[] doubleStack = new double[6];
	private final Object[] objectStack = new Object[6];
	
    public long longOperand;
    
    /**
     * Integer value, argument of the operation
     */
    public int operand;
    
    public float floatOperand;
    
    public double doubleOperand;
    
    public long longValue;
    
    /**
     * Int result after executing the operation 
     */
    public int result;

    public float floatValue;

    public double doubleValue;

    /**
     * Object argument 
     */
    public Object input;

    /**
     * Object result after executing the operation
     */
    public Object output;
    /**
     * Index of the next free slot, shared by all the stacks.
     */
    private int stackPointer;
    /**
     * Read cursor set by opcode 3. It starts at -1, so opcode 4 or 15 must come after an opcode 3,
     * or the read at -1 throws.
     */
    private int programCounter;
    

    /**
     * Execute next instruction with the specified code  
     * @param statement opcode of the instruction
     * @return the opcode if it is unknown, otherwise 0
     */
    public int execute(int statement) {
        switch (statement) {     
            case 1: { 
				// push the constructor argument
				 objectStack[stackPointer++] = objectStack[5]; 
	
            } 
            break;	
	
            case 2: { 
				Object arguments = this.input;
				objectStack[stackPointer++] = arguments;
				
				return 0;
            } 

           case 3: { 
                // drop operand slots and start reading from the new top
                int arg = this.operand;
        		int ttl = stackPointer;
			
				// Example: stackPointer 3 and operand 2 give stackPointer 1 and cursor 1, so
				// opcode 4 next returns objectStack[1].
				stackPointer = ttl - arg;		
						
				programCounter = stackPointer ;
            } 
            break;
		
			
            case 4: { 
				Object arg = objectStack[programCounter++];
				// Clears the slot just read, so the object is not kept alive by the stack.
				objectStack[programCounter-1] = null;
				this.output = arg;
				
				return 0;
            } 
			
			case 5: { 
				objectStack[stackPointer++] = null;

            } 
            break;			
			
			case 6: { 
				// push 2 twice, then keep the lower one modulo the upper one
				int len = stackPointer;
					// The net effect is pushing 0, because 2 % 2 = 0. From stackPointer 0 this
					// leaves intStack[0] = 0 and stackPointer 1.
					stackPointer = len + 1; 
					intStack[len] = 2;     
		
                    len = len + 1; 
                    stackPointer = len + 1; 
                    intStack[len] = 2;     

						stackPointer = len;
							intStack[len - 1] %=   				
								intStack[len]; 
					
            } 
            break;			
			
			case 7: { 
				int arg = --stackPointer;
				objectStack[arg] = null;

            } 
            break;

			case 8: { 
				// no operation
            } 
            break;
			
			
            case 9: { 
                int argIndex = stackPointer - 1;
				Object arg = objectStack[argIndex];
				objectStack[argIndex] = null;
				this.output = arg; 		
				
            } 
            break;
			
			case 10: { 
				int idx =  stackPointer;
				stackPointer = idx +1; 
				intStack[idx] = this.operand;

            } 
            break;		
			case 11: { 
				// add 89 to the top value
                int len = stackPointer;
					stackPointer = len + 1; 
					intStack[len] = 89;     

					// The depth is unchanged. For example, a top of 10 becomes 99, and the 89
					// stays behind in the slot above.
					stackPointer = len;
						intStack[len-1]   =  				
							intStack[len-1 ] + intStack[len]; 
                
            } 
            break;
			
			
			case 12: { 
				// duplicate the top value
        			int len = stackPointer; 
							stackPointer = len + 1; 
							intStack[len] = intStack[len-1 ];					
                
            } 
            break;
			
            case 13: { 
                int idx =  stackPointer; 
				stackPointer = idx + 1; 
				intStack[idx] = 128;
				
				
            } 
            break;
			
			case 14: { 
                        int len = stackPointer; 
							// Pops the divisor and stores the remainder in the new top. For
							// example, 7 then 3 gives 1. A zero divisor throws
							// ArithmeticException.
							stackPointer = len -1; 

                            intStack[len -2] =  				
								intStack[len -2 ] % intStack[stackPointer];   						
				
            } 
            break;
			
			
            case 15: { 
                    result = intStack[programCounter++];
            } 
            break;			
			
			case 16: { 
				// top value modulo 2
                            int len = stackPointer;
								stackPointer = len + 1; 
								intStack[len] = 2;     

							// Java remainder keeps the sign of the dividend, so a top of -3
							// becomes -1 rather than 1.
							stackPointer = len;
								intStack[len-1]   =  				
									intStack[len-1 ] % intStack[len]; 
				
            } 
            break;

			
			case 17: { 
			  int arg = --stackPointer;
				// Pops the top and turns it into a flag: 0 stays 0 and any other value becomes 1.
				result = intStack[arg] == 0 ? 0 : 1; 
            } 
            break; 			
			
			
            case 18: { 
                int idx =  stackPointer;
				stackPointer = idx +1; 
				intStack[idx] = 51;
				
				
            } 
            break;

			
			case 19: { 
					int idx =  stackPointer; 
				   stackPointer = idx + 1; 
				   intStack[idx] = 0;
				   
            } 
            break;
			
			
			case 20: { 
							int len = stackPointer; 
								stackPointer = len -1; 
								// Integer division truncates toward zero. For example, 7 then 2
								// gives 3, and -7 then 2 gives -3. A zero divisor throws
								// ArithmeticException.
								intStack[len -2] =  				
									intStack[len -2] / intStack[stackPointer];						
				
            } 
            break; 			
			
			
			case 21: { 
			int arg = --stackPointer ;
				// Pops the top into result, as opposed to opcode 15, which reads at the cursor
				// without changing the depth.
				this.result = intStack[arg];				
				
            } 
            break;
            
			case 22: { 
                int idx =  stackPointer; 
				stackPointer = idx + 1; 
				intStack[idx] = 1;
				
			
            } 
            break;
			
    
			case 23: { 
					int idx =  stackPointer; 
				   stackPointer = idx + 1; 
				   intStack[idx] = 0; 
            } 
            break;	
	
            
            case 24: { 
				// clear the object stack and leave only the input on it
				for(int s = stackPointer-1;s>=0;--s) objectStack[s]=null;
                stackPointer = 1;
				objectStack[0] = this.input;

            } 
            break;	
			
            default:  { 
                // Known opcodes return 0, so a nonzero return means the opcode was not handled
                // here.
                return statement;
            } 
        } 
        return 0;
    }
		
    /**
     * Create new instance of DividingStackMachine 
     * @param arg Input object argument
     */
    public DividingStackMachine(Object arg) {
        // Slot 5 is the top of the array, away from where pushes start at slot 0.
        objectStack[5] = arg;
        stackPointer = 0;
        programCounter = -1;
    }
}
