package io.weldaria.softpos.trustsdk.common.dispatch;

/**
 * Stack-based interpreter with int and object stacks of seven slots.
 */
public class ModuloStackMachine {
   
	/**
	 * Every stack holds seven slots and nothing checks bounds, so a push at index 7 or a pop below
	 * 0 throws ArrayIndexOutOfBoundsException.
	 */
	private final int[] intStack = new int[7];
	private final long[] longStack = new long[7];
	private final float[] floatStack = new float[7];
	private final double[] doubleStack = new double[7];
	private final Object[] objectStack = new Object[7];
	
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
    private int stackPointer;
    private int readPointer;
    

    /**
     * Execute next instruction with the specified code  
     * @param statement opcode of the instruction
     * @return the opcode if it is unknown, otherwise 0
     */
    public int execute(int statement) {
        switch (statement) {     
            case 1: { 
                // drop operand slots and start reading from the new top
                int arg = this.operand;
        		int ttl = stackPointer;
			
				// Subtracting the operand pops that many slots at once. A negative operand moves
				// the top up instead, and a result below zero makes the next stack access throw.
				stackPointer = ttl - arg;				
						
				readPointer = stackPointer ;
            } 
            break;
			
            case 2: { 
				// readPointer stays at -1 until case 1 runs, so this case throws if it comes
				// first. The slot is cleared after the read so the stack no longer holds the
				// reference.
				Object arg = objectStack[readPointer++];
				objectStack[readPointer-1] = null;
				this.output = arg;
				
				return 0;
            } 
			
            case 3: { 
				Object arguments = this.input;
				objectStack[stackPointer++] = arguments;
				
				return 0;
            } 
			
			case 4: { 
				// push the constructor argument
				objectStack[stackPointer++] = objectStack[4]; 
	
            } 
            break;			
			
			case 5: { 
				// push 2 twice
				int len = stackPointer;
					stackPointer = len + 1; 
					intStack[len] = 2;     
		
                    len = len + 1; 
                    stackPointer = len + 1; 
                    intStack[len] = 2;     
            } 
            break;
			
			
			case 6: { 
				// modulo of the top two values, then drop one more slot and clear its object
				int len = stackPointer;
				stackPointer = len - 1;
				// Java % keeps the sign of the dividend, so -7 % 2 is -1, and a zero divisor
				// throws ArithmeticException. Two slots are dropped in total, and the remainder is
				// left in slot len-2, just above the new top.
				intStack[len - 2] = intStack[len - 2] % intStack[len - 1];
				stackPointer = len - 2;
				objectStack[len - 2] = null;

            } 
            break;	

            
			case 7: { 
                // The object is taken and cleared, but stackPointer does not move, so the emptied
                // slot still counts as part of the stack.
                int argIndex = stackPointer - 1;
				Object arg = objectStack[argIndex];
				objectStack[argIndex] = null;
				this.output = arg; 		
				return 0;
				
            } 
            
			case 8: { 
				// no operation
            } 
            break;
			
            case 9: { 
				int idx =  stackPointer;
				stackPointer = idx +1; 
				intStack[idx] = this.operand;
            } 
            break;	
			
			
            case 10: { 
				int idx =  stackPointer;
				stackPointer = idx +1; 
				intStack[idx] = 41;
				
				
            } 
            break;	
			
            
			case 11: { 
				// add the top two values and keep the sum in both slots
					int len = stackPointer; 
						stackPointer = len - 1; 
						// The sum wraps on int overflow, and stackPointer ends where it started:
						// [3, 4] becomes [7, 7].
						intStack[len-2] =  				
							intStack[len-2] + intStack[len-1]  ;
						stackPointer = len ; 			
						intStack[len-1] = intStack[len-2]; 					
                
            } 
            break;
			
			case 12: { 
				// top value modulo 128
					int len = stackPointer; 
							stackPointer = len +1; 
							// The 128 is written one slot above the top and stays there after the
							// pointer drops back. For example, 300 becomes 44 and -1 stays -1.
							intStack[len] =   				
							128; 
						stackPointer = len ;
                            intStack[len-1] =  				
                                intStack[len -1 ] % intStack[len]; 

				
            } 
            break;
			
            case 13: { 
                    // This reads from readPointer rather than popping, so repeated calls walk
                    // upward from wherever case 1 left it.
                    result = intStack[readPointer++];
            } 
            break;
			
			
            case 14: { 
					int idx =  stackPointer;
				stackPointer = idx +1; 
				intStack[idx] = 2;
				
            } 
            break;
			
			case 15: { 
                            int len = stackPointer; 
								stackPointer = len -1; 

                                intStack[len -2] =  				
											intStack[len -2] % intStack[stackPointer];  
				
            } 
            break;
			
			
            case 16: { 
			  int arg = --stackPointer;
				// Any nonzero value gives 1, and zero gives 0.
				result = intStack[arg] == 0 ? 0 : 1; 
            } 
            break;	
			
			
            case 17: { 
                int idx =  stackPointer;
				stackPointer = idx +1; 
				intStack[idx] = 29;
				
				
            } 
            break;	
			
            case 18: { 
				// add the top two values, keep the sum in both slots and push 128
				int len = stackPointer; 
						stackPointer = len - 1; 
						intStack[len-2] =  				
						       intStack[len-2] + intStack[len-1]  ;
						stackPointer = len ; 			
						intStack[len-1] = intStack[len-2];
				// This needs one free slot above the top: [5, 6] becomes [11, 11, 128].
				stackPointer = len  + 1 ;
				intStack[len] = 128;
                
            } 
            break;
			
			case 19: { 
				// top value modulo 2
						int len = stackPointer;
							stackPointer = len + 1; 
							intStack[len] = 2;     

						stackPointer = len;
							intStack[len-1]   =  				
								intStack[len-1 ] % intStack[len]; 
                
            } 
            break;
            
            case 20: { 
				 objectStack[stackPointer++] = null;
				
            } 
            break;
			
            case 21: { 
				int arg = --stackPointer ;
					objectStack[arg] = null;				  
				
            } 
            break;	
            

            case 22: { 
			int arg = --stackPointer ;
				this.result = intStack[arg];				
				
            } 
            break;                

            case 23: { 
                int idx =  stackPointer; 
				stackPointer = idx + 1; 
				intStack[idx] = 1;
				
				
            } 
            break;
				

            
			case 24: { 
					int idx =  stackPointer; 
				   stackPointer = idx + 1; 
				   intStack[idx] = 0; 
            } 
            break;	
			
            
            case 25: { 
				// clear the object stack and leave only the input on it
				for(int s = stackPointer-1;s>=0;--s) objectStack[s]=null;
                stackPointer = 1;
				objectStack[0] = this.input;

            } 
            break;	
			
            default:  { 
                // An unknown opcode changes no state and comes back unchanged, so the caller can
                // tell it apart from the 0 returned on success.
                return statement;
            } 
        } 
        return 0;
    }
		
    /**
     * Create new instance of ModuloStackMachine 
     * @param arg Input object argument
     */
    public ModuloStackMachine(Object arg) {
        // The argument sits in slot 4 while the stack starts empty at 0. A readPointer of -1 means
        // no read position has been set yet.
        objectStack[4] = arg;
        stackPointer = 0;
        readPointer = -1;
    }
}
