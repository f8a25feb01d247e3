/*
 * The same single-opcode stack machine as the one-argument listener, but with six-slot parallel
 * stacks and two constructor arguments kept in object slots 4 and 5. Callers set input and
 * frameSize, call execute per opcode, and read result and flag. Opcodes 1, 5 and 24 copy the
 * stored arguments onto the stack.
 */
package io.weldaria.softpos.kernelsdk;

public class InternalReaderclearTransaction1 {
	public double extraDouble;
	public float extraFloat;
	public double scratchDouble;
	public long extraLong;
	public float scratchFloat;
	public long scratchLong;

	public Object input;
	public Object result;
	public int flag;
	public int frameSize;

	/**
	 * Slots 4 and 5 also hold the arguments, so pushing to depth 5 or 6 overwrites them.
	 */
	private final int[] intStack = new int[6];
	private final long[] longStack = new long[6];
	private final float[] floatStack = new float[6];
	private final double[] doubleStack = new double[6];
	private final Object[] objectStack = new Object[6];

	// interpreter stack pointer and argument read cursor
	private int stackTop;
	private int cursor;

	// Runs one instruction; returns 0 when the opcode is handled, else the opcode itself.
	public int execute(int op) {
		switch(op) {
			case 1: 
				objectStack[stackTop] = objectStack[5]; stackTop++; return 0;
			case 2: 
				objectStack[(stackTop++)] = input; return 0;
			case 3: 
				// Pops a frame of frameSize slots and sets the cursor to its base, so opcodes 4
				// and 12 then read the frame bottom-up.
				cursor = (stackTop -= frameSize); return 0;
			case 4: 
				result = objectStack[cursor]; objectStack[cursor++] = null; return 0;
			case 5: 
				objectStack[stackTop] = objectStack[4]; stackTop++; return 0;
			case 6: 
				intStack[(stackTop++)] = 2; return 0;
			case 7: 
				intStack[stackTop] = 2;
				 intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
				 objectStack[--stackTop] = null;
				 return 0;
			case 8: 
				return 0;
			case 9: 
				intStack[(stackTop++)] = frameSize; return 0;
			case 10: 
				intStack[(stackTop++)] = 89; return 0;
			case 11: 
				intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
				 intStack[stackTop - 1] = intStack[stackTop - 2];
				 intStack[(stackTop++)] = 128; return 0;
			case 12: 
				flag = intStack[(cursor++)]; return 0;
			case 13: 
				stackTop--;
				 intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
				 return 0;
			case 14: 
				// Any nonzero value sets flag to 1.
				flag = intStack[(--stackTop)] != 0 ? 1 : 0; return 0;
			case 15: 
				intStack[stackTop] = 13;
				 // Adds 13 to the top int and duplicates the sum; e.g. 2 becomes 15, 15.
				 intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
				 intStack[stackTop] = intStack[stackTop - 1];
				 stackTop = stackTop + 1;
				 return 0;
			case 16: 
				intStack[(stackTop++)] = 128; return 0;
			case 17: 
				intStack[stackTop] = 2;
				 intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
				 return 0;
			case 18: 
				result = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null; return 0;
			case 19: 
				objectStack[stackTop++] = null;
				 Object array = objectStack[stackTop - 1];
				 objectStack[stackTop - 1] = null;
				 intStack[stackTop - 1] = ((int[]) array).length;
				 objectStack[--stackTop] = null;
				 return 0;
			case 20: 
				// The raw int goes into flag unchanged, not normalised to 0 or 1.
				flag = intStack[--stackTop]; return 0;
			case 21: 
				intStack[(stackTop++)] = 9; return 0;
			case 22: 
				intStack[(stackTop++)] = 44; return 0;
			case 23: 
				for (int i = stackTop - 1; i >= 0; i--) objectStack[i] = null;
				 objectStack[0] = input;
				 stackTop = 1;
				 return 0;
			case 24: 
				objectStack[stackTop++] = objectStack[4];
				 // The first argument ends up below the second.
				 objectStack[stackTop++] = objectStack[5];
				 return 0;
			case 25: 
				intStack[stackTop++] = 2;
				 intStack[stackTop++] = 2;
				 return 0;
			case 26: 
				stackTop--;
				 // Takes the remainder, then pops once more, clearing that slot's object half; net
				 // depth drops by two, e.g. 9, 4 leaves nothing.
				 intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
				 objectStack[--stackTop] = null;
				 return 0;
			case 27: 
				intStack[stackTop] = 93;
				 // Adds 93 in place; the 93 above the top is not pushed.
				 intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
				 return 0;
			case 28: 
				intStack[stackTop] = intStack[stackTop - 1];
				 stackTop = stackTop + 1;
				 return 0;
			case 29: 
				intStack[(stackTop++)] = 61; return 0;
			case 30: 
				stackTop--;
				 intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
				 return 0;
			case 31: 
				// Net effect is pushing the top int modulo 128 above the original; e.g. 300
				// becomes 300, 44.
				intStack[stackTop] = intStack[stackTop - 1];
				 stackTop = stackTop + 1;
				 intStack[stackTop++] = 128;
				 stackTop--;
				 intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
				 return 0;
			case 32: 
				intStack[(stackTop++)] = 88; return 0;
			case 33: 
				intStack[(stackTop++)] = 0; return 0;
			case 34: 
				stackTop--;
				 // Integer division truncates toward zero, so 7 and -2 give -3; a zero divisor
				 // throws ArithmeticException.
				 intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
				 return 0;
			case 35: 
				objectStack[(--stackTop)] = null; return 0;
			case 36: 
				intStack[(stackTop++)] = 1; return 0;
			case 37: 
				intStack[(stackTop++)] = 0; return 0;
			default:
		}
		// Unhandled opcodes are returned so the caller can tell them from handled ones, which
		// return 0.
		return op;
	}

	public InternalReaderclearTransaction1(Object arg, Object arg2) {
		objectStack[4] = arg;
		objectStack[5] = arg2;
		stackTop = 0;
		// Opcodes 4 and 12 need a frame from opcode 3 first; with cursor -1 they would throw.
		cursor = -1;
	}
}
