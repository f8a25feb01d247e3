/*
 * A small stack machine: the caller sets input and frameSize, passes opcodes one at a time to
 * execute, and reads back result and flag. The int and object arrays are parallel and share one
 * top index. Object slot 3 holds the constructor argument, which opcode 4 copies onto the stack.
 */
package io.weldaria.softpos.kernelsdk;

public class InternalReadercardListener1 {
	public double extraDouble;
	public float extraFloat2;
	public long extraLong;
	public long extraLong2;
	public float extraFloat;
	public double unusedDouble;

	public Object input;
	public Object result;
	public int flag;
	public int frameSize;

	/**
	 * Each array has four slots, so a push past index 3 throws ArrayIndexOutOfBoundsException, and
	 * slot 3 is also the stored argument.
	 */
	private final int[] intStack = new int[4];
	private final long[] longStack = new long[4];
	private final float[] floatStack = new float[4];
	private final double[] doubleStack = new double[4];
	private final Object[] objectStack = new Object[4];

	// interpreter stack pointer and argument read cursor
	private int stackTop;
	private int cursor;

	// Runs one instruction; returns 0 when the opcode is handled, else the opcode itself.
	public int execute(int op) {
		switch(op) {
			case 1: 
				// Drops frameSize slots and points the cursor at the new top, so opcodes 2 and 12
				// read the dropped slots upward; e.g. stackTop 3 and frameSize 2 give stackTop and
				// cursor 1.
				cursor = (stackTop -= frameSize); return 0;
			case 2: 
				result = objectStack[cursor]; objectStack[cursor++] = null; return 0;
			case 3: 
				objectStack[(stackTop++)] = input; return 0;
			case 4: 
				objectStack[stackTop] = objectStack[3]; stackTop++; return 0;
			case 5: 
				objectStack[(--stackTop)] = null; return 0;
			case 6: 
				intStack[(stackTop++)] = 2; return 0;
			case 7: 
				intStack[stackTop] = 2;
				 // Writes 2 above the top without pushing, takes the top int modulo 2, then pops
				 // that slot and clears only its object half; e.g. 7 becomes 1 and is dropped.
				 intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
				 objectStack[--stackTop] = null;
				 return 0;
			case 8: 
				return 0;
			case 9: 
				intStack[(stackTop++)] = frameSize; return 0;
			case 10: 
				intStack[(stackTop++)] = 73; return 0;
			case 11: 
				// Stores the sum of the top two ints in both slots, then pushes 128; e.g. 3, 4
				// becomes 7, 7, 128.
				intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
				 intStack[stackTop - 1] = intStack[stackTop - 2];
				 intStack[(stackTop++)] = 128; return 0;
			case 12: 
				flag = intStack[(cursor++)]; return 0;
			case 13: 
				stackTop--;
				 // A zero divisor throws ArithmeticException.
				 intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
				 return 0;
			case 14: 
				// Opcode 20 is the inverse test.
				flag = intStack[(--stackTop)] == 0 ? 1 : 0; return 0;
			case 15: 
				result = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null; return 0;
			case 16: 
				objectStack[(stackTop++)] = null; return 0;
			case 17: 
				intStack[(stackTop++)] = 85; return 0;
			case 18: 
				intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
				 intStack[stackTop - 1] = intStack[stackTop - 2];
				 return 0;
			case 19: 
				intStack[(stackTop++)] = 128; return 0;
			case 20: 
				flag = intStack[(--stackTop)] != 0 ? 1 : 0; return 0;
			case 21: 
				intStack[stackTop] = 2;
				 intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
				 return 0;
			case 22: 
				flag = intStack[--stackTop]; return 0;
			case 23: 
				intStack[(stackTop++)] = 0; return 0;
			case 24: 
				intStack[(stackTop++)] = 1; return 0;
			case 25: 
				// Only object slots are reset; int slots keep their values.
				for (int i = stackTop - 1; i >= 0; i--) objectStack[i] = null;
				 objectStack[0] = input;
				 stackTop = 1;
				 return 0;
			case 26: 
				intStack[stackTop++] = 2;
				 intStack[stackTop++] = 2;
				 return 0;
			case 27: 
				intStack[(stackTop++)] = 81; return 0;
			case 28: 
				stackTop--;
				 intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
				 return 0;
			case 29: 
				intStack[stackTop] = intStack[stackTop - 1];
				 stackTop = stackTop + 1;
				 intStack[stackTop++] = 128;
				 return 0;
			case 30: 
				// Adds 125 to the top int and duplicates the sum; e.g. 3 becomes 128, 128.
				intStack[stackTop] = 125;
				 intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
				 intStack[stackTop] = intStack[stackTop - 1];
				 stackTop = stackTop + 1;
				 return 0;
			case 31: 
				intStack[stackTop] = 128;
				 // The 128 sits above the top and is not pushed, so depth is unchanged.
				 intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
				 return 0;
			default:
		}
		return op;
	}

	public InternalReadercardListener1(Object arg) {
		objectStack[3] = arg;
		stackTop = 0;
		// Until opcode 1 sets the cursor, opcodes 2 and 12 would index -1 and throw.
		cursor = -1;
	}
}
