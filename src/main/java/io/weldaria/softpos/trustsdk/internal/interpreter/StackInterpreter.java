/*
 * Runs one opcode per execute call on seven-slot stacks whose int and object stacks share one
 * stackTop, plus a stackBase for reading locals that opcode 3 sets. It uses the same layout as
 * AltStackInterpreter with different opcode numbers and constants. Object slots 5 and 6 hold the
 * constructor's start and end, pushed by opcodes 1, 5 and 26. Callers write operand or input
 * before the opcodes that use them, and read result or returnValue afterwards.
 */
package io.weldaria.softpos.trustsdk.internal.interpreter;

// Small stack machine: each opcode pushes, pops or combines values on the operand stacks.
public class StackInterpreter 
{
    /**
     * Set by opcodes 9, 17 and 23; opcode 17 stores 1 when the popped value is zero and 0
     * otherwise.
     */
    public int result;
    /**
     * Read by opcode 3 as the count of slots to drop, and by opcode 10 as the value to push.
     */
    public int operand;
    
    public long longRegister;
    public long spareLong;
    
    public float floatRegister;
    public float spareFloat;
    
    public double doubleRegister;
    public double spareDouble;
    
    public Object returnValue;
    /**
     * Pushed by opcode 2 and placed at slot 0 by opcode 25.
     */
    public Object input;
    
    private final int[] intStack = new int[7];
    private final long[] longStack = new long[7];
    private final float[] floatStack = new float[7];
    private final double[] doubleStack = new double[7];
    private final Object[] objectStack = new Object[7];
    /**
     * Next free slot, shared by the int and object stacks, so a push on one stack leaves the same
     * slot of the other untouched.
     */
    private int stackTop;
    /**
     * Starts at -1, so opcodes 4 and 9 need opcode 3 to set it first or they throw
     * ArrayIndexOutOfBoundsException.
     */
    private int stackBase;

    /**
     * Returns 0 for each handled opcode and the opcode itself for anything else, such as 0 or 32.
     */
    public int execute(int actionIndex) {

    	switch(actionIndex) {
    		case 1:
    			objectStack[stackTop++] = objectStack[6];
    			return 0;

    		case 2:
    			objectStack[stackTop++] = input;
    			return 0;

    		case 3:
    			// With stackTop 5 and operand 3, both stackTop and stackBase become 2, and later
    			// reads start at slot 2.
    			stackBase = stackTop -= operand;
    			return 0;

    		case 4:
    			Object local = objectStack[stackBase];
    			// Nulls the slot as it is read, so the stack no longer holds the reference.
    			objectStack[stackBase++] = null;
    			returnValue = local;
    			return 0;

			case 5:
                objectStack[stackTop++] = objectStack[6];
    			objectStack[stackTop++] = objectStack[5];
    			return 0;

    		case 6:
                intStack[stackTop++] = 0;
    			return 0;

			case 7:
				intStack[stackTop++] = 2;
				return 0;

    		case 8:
                objectStack[stackTop++] = null;
    			return 0;

    		case 9:
    			result = intStack[stackBase++];
    			return 0;

    		case 10:
                intStack[stackTop++] = operand;
    			return 0;

			case 11: // push 2, push 2, then replace them with their remainder
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                stackTop--;
                // The net effect is one pushed 0, since 2 % 2 = 0.
                intStack[stackTop - 1] %= intStack[stackTop];
    			return 0;

			case 12:
				objectStack[--stackTop] = null;
    			return 0;

			case 13:
    			return 0;

			case 14:
				// Copies the top object out and clears it but leaves stackTop unchanged, so the
				// emptied slot still counts as occupied.
				returnValue = objectStack[stackTop - 1];
    			objectStack[stackTop - 1] = null;
    			return 0;
			
			case 15: // add 23 to the top value
                // Writes 23 into the free slot above the top as scratch; with 5 on top it becomes
                // 28 and stackTop is unchanged.
                intStack[stackTop] = 23;
                intStack[stackTop - 1] += intStack[stackTop];
    			return 0;
			
			case 16: // push a copy of the top value modulo 128
                // Uses two slots above the top as scratch, so stackTop must be at most 5; with 300
                // on top the stack ends 300, 44.
                intStack[stackTop] = intStack[stackTop - 1];
                intStack[stackTop + 1] = 128;
                intStack[stackTop] %= intStack[stackTop + 1];
                stackTop++;
    			return 0;

			case 17: // pop and test for zero
                result = (0 != intStack[--stackTop]) ? 0 : 1;
    			return 0;
			
			case 18: // top value modulo 2
				intStack[stackTop] = 2;
				// Java's remainder keeps the sign, so -3 becomes -1 rather than 1.
				intStack[stackTop - 1] %= intStack[stackTop];
    			return 0;

			case 19:
				intStack[stackTop++] = 65;
    			return 0;

			case 20:
                // Both top slots take their sum, then 128 is pushed: 3, 4 becomes 7, 7, 128, and
                // opcode 21 would then leave 7, 7.
                intStack[stackTop - 2] += intStack[stackTop - 1];
                intStack[stackTop - 1] = intStack[stackTop - 2];
                intStack[stackTop++] = 128;
    			return 0;

			case 21: // pop the divisor and keep the remainder
                stackTop--;
                // A zero divisor throws ArithmeticException.
                intStack[stackTop - 1] %= intStack[stackTop];
    			return 0;

			case 22: // push null and read it as an int array's length
                objectStack[stackTop++] = null;
                Object popped = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((int[]) popped).length;
                stackTop--;
                objectStack[stackTop] = null;
                return 0;

			case 23:
				result = intStack[--stackTop];
    			return 0;

			case 24:
            	intStack[stackTop++] = 1;
                return 0;

			case 25: // clear the object stack and start it with the input
                // Clears only slots below stackTop, so start and end in slots 5 and 6 survive
                // unless stackTop reached them; the int stack keeps its values.
                for (int a = stackTop-1; a>=0; a--){
                    objectStack[a] = null;
                }
                stackTop=1;
				objectStack[0] = input;
    			return 0;

			case 26:
				objectStack[stackTop++] = objectStack[5];
    			return 0;

			case 27:
                intStack[stackTop++] = 2;
                // Pushes 2 twice; opcode 21 would then reduce them to a single 0.
                intStack[stackTop++] = 2;
				return 0;

    		case 28: // add 49 to the top value
                intStack[stackTop] = 49;
                intStack[stackTop - 1] += intStack[stackTop];
    			return 0;

			case 29:
				intStack[stackTop++] = 27;
                return 0;
    		
			case 30: // pop and add to the value below
                stackTop--;
                // 3, 4 becomes 7; an int overflow wraps around silently.
                intStack[stackTop - 1] += intStack[stackTop];
    			return 0;

			case 31: // duplicate the top value, then push 128
                // A following opcode 21 leaves the copy modulo 128: 300 gives 300, 44.
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
	    		intStack[stackTop++] = 128;
    			return 0;
		}

    	return actionIndex;

    } //end execute

    /**
     * Slots 5 and 6 are filled before any push, so only slots 0 to 4 are free for pushes that keep
     * both objects.
     */
    public StackInterpreter(Object start, Object end) {
    	this.objectStack[5] = start;
    	this.objectStack[6] = end;
        stackTop = 0;
        stackBase = -1;
    }
}
