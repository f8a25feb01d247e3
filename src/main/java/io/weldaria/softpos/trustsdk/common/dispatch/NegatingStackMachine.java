package io.weldaria.softpos.trustsdk.common.dispatch;

/**
 * Stack-based interpreter with int and object stacks of seven slots.
 */
public class NegatingStackMachine {
   
	/**
	 * These are seven-slot stacks without bounds checks, so any push past index 6 throws.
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
    private int programCounter;
    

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
			
				// The operand gives the number of slots to pop. A result below zero makes the next
				// access throw.
				stackPointer = ttl - arg;		
						
				programCounter = stackPointer ;
            } 
            break;
			
            case 2: { 
				// programCounter starts at -1, so this case throws unless case 1 has set it. The
				// slot is cleared once it is read.
				Object arg = objectStack[programCounter++];
				objectStack[programCounter-1] = null;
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
					int idx =  stackPointer; 
				stackPointer = idx + 1; 
				intStack[idx] = 2;
				

            } 
            break;
		
			
			case 6: { 
				// top value modulo 2
							int len = stackPointer;
								stackPointer = len + 1; 
								intStack[len] = 2;     

							stackPointer = len;
								// Because the sign follows the dividend, -5 becomes -1, not 1.
								intStack[len-1]   =  				
									intStack[len-1 ] % intStack[len]; 

            } 
            break;	
			
			case 7: { 
				int arg = --stackPointer;
				objectStack[arg] = null;

            } 
            break;	

            case 8: { 
				// The top object is cleared without moving stackPointer, so the empty slot stays
				// counted.
				Object arg = objectStack[stackPointer-1];
				objectStack[stackPointer-1] = null;
				this.output = arg; 		
				
            } 
            break;
			
            case 9: { 
				// no operation
            } 
            break;	
			
            case 10: { 
				int idx =  stackPointer;
				stackPointer = idx +1; 
				intStack[idx] = this.operand;
				
				
            } 
            break;	
			
            
			case 11: { 
				// add 125 to the top value
                int len = stackPointer;
					stackPointer = len + 1; 
					intStack[len] = 125;     

					stackPointer = len;
						// For example, 3 becomes 128. The addition wraps on int overflow.
						intStack[len-1]   =  				
							intStack[len-1 ] + intStack[len]; 
                
            } 
            break;
			
           
            case 12: { 
				// duplicate the top value and push 128
        			int len = stackPointer; 
							stackPointer = len + 1; 
							// This needs two free slots: [x] becomes [x, x, 128].
							intStack[len] = intStack[len-1 ];
						stackPointer = len + 2; 
							intStack[len+1] = 128;
                
            } 
            break;
            
			
            case 13: { 
                    // This reads at programCounter without popping and advances one slot per call.
                    result = intStack[programCounter++];
            } 
            break;
			
			case 14: { 
                            int len = stackPointer; 
								stackPointer = len -1; 

                                intStack[len -2] =  				
											intStack[len -2] % intStack[stackPointer];  
				
            } 
            break;
			
			case 15: { 
			  // result is 1 when the popped value is zero
			  int arg = --stackPointer;
				// Unlike the other machines, this one gives 1 for a zero value and 0 otherwise.
				result = intStack[arg] == 0 ? 1 : 0; 
            } 
            break;
			
            case 16: { 
                int idx =  stackPointer;
				stackPointer = idx +1; 
				intStack[idx] = 115;
				
				
            } 
            break;	
			
            case 17: { 
                        int len = stackPointer; 
							stackPointer = len -1; 

                            // The top two slots are replaced by their sum, which wraps on
                            // overflow: [3, 4] becomes [7].
                            intStack[len -2] =  				
										intStack[len -2] + intStack[stackPointer];  

                
            } 
            break;

			case 18: { 
				// duplicate the top value
							int len = stackPointer; 
								stackPointer = len + 1;  
								intStack[len] =  				
									intStack[len-1]; 
                             
			} 
            break;
			
			case 19: { 
				// top value modulo 128
                int len = stackPointer;
					stackPointer = len + 1; 
					intStack[len] = 128;     

					stackPointer = len;
						intStack[len-1]   =  				
							intStack[len-1 ] % intStack[len]; 
                
            } 
            break;

            default:  { 
                // An unknown opcode leaves all state untouched and is returned as is.
                return statement;
            } 
        } 
        return 0;
    }
		
    /**
     * Create new instance of NegatingStackMachine 
     * @param arg Input object argument
     */
    public NegatingStackMachine(Object arg) {
        // The argument lives in slot 4 of the otherwise empty stack. A programCounter of -1 marks
        // the read position as unset.
        objectStack[4] = arg;
        stackPointer = 0;
        programCounter = -1;
    }
}
