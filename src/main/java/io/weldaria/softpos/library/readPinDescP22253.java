/*
 * A small stack interpreter. Each call to execute performs the step chosen by its code on parallel
 * int and object arrays that share one top index, and then returns 0. Callers pass inputs through
 * the public inputObject and stackOffset fields and read outcomes from intResult and objectResult.
 * The two constructor arguments live in object slots 11 and 12, and several steps copy them onto
 * the stack. Steps 4 and 8 read from a base index that only step 3 assigns, so step 3 must run
 * before either of them.
 */
package io.weldaria.softpos.library;

public class readPinDescP22253
{
	/**
	 * Every array is indexed by the same stackTop, so an int push followed by an object push lands
	 * in two different slots. A push made while stackTop is 11 or 12 overwrites a constructor
	 * argument.
	 */
	private final int[] intStack = new int[13];
	private final long[] longStack = new long[13];
	private final float[] floatStack = new float[13];
	private final double[] doubleStack = new double[13];
	private final Object[] objectStack = new Object[13];

	private int stackTop;
	/**
	 * Starts at -1, so steps 4 and 8 would throw ArrayIndexOutOfBoundsException until step 3
	 * assigns it.
	 */
	private int basePointer;

	public int intResult;
	public long longResult;
	public float floatResult;
	public double doubleResult;
	public Object objectResult;

	public Object inputObject;
	public int stackOffset;
	public double doubleValue;
	public float floatValue;
	public long longValue;

	// Runs one opcode against the operand stacks; unknown opcodes are returned unchanged.
	public int execute(int pc)
	{
loop :
		for (;;)
		{
			switch (pc)
			{
				case 0 :
					return 0;
				case 1 :
					objectStack[stackTop++] = objectStack[12];
					// Setting pc to 0 and continuing reaches case 0, so each known step returns 0
					// after running exactly once.
					pc = 0;
					continue;
				case 2 :
					objectStack[stackTop++] = inputObject;
					pc = 0;
					continue;
				case 3 :
					pc = 0;
					// Drops stackOffset entries and makes the new top the base: stackTop 5 with
					// stackOffset 2 sets both to 3.
					basePointer = stackTop -= stackOffset;
					continue;
				case 4 :
					pc = 0;
					objectResult = objectStack[basePointer++];
					// Clears the slot just read so the array stops holding that reference.
					objectStack[basePointer - 1] = null;
					continue;
				case 5 :
					objectStack[stackTop++] = objectStack[11];
					pc = 0;
					continue;
				case 6 :
					pc = 0;
					objectStack[stackTop++] = null;
					continue;
				case 7 :
					pc = 0;
					intStack[stackTop++] = stackOffset;
					continue;
				case 8 :
					pc = 0;
					intResult = intStack[basePointer++];
					continue;
				case 9 :
					pc = 0;
					intStack[stackTop++] = 3;
					objectStack[stackTop++] = null;
					continue;
				case 10 :
					pc = 0;
					stackTop--;
					objectStack[stackTop] = null;
					continue;
				case 11 :
					pc = 0;
					intStack[stackTop++] = 2;
					intStack[stackTop++] = 2;
					stackTop--;
					// Leaves 2 % 2, which is 0, on the int stack, with stackTop one higher than
					// before.
					intStack[stackTop - 1] %= intStack[stackTop];
					continue;
				case 12 :
					pc = 0;
					continue;
				case 13 :
					pc = 0;
					intStack[stackTop++] = 111;
					stackTop--;
					// Adds 111 to the top value and then duplicates it, so a top of 5 becomes 116
					// twice.
					intStack[stackTop - 1] += intStack[stackTop];
					intStack[stackTop] = intStack[stackTop - 1];
					stackTop++;
					continue;
				case 14 :
					pc = 0;
					intStack[stackTop++] = 128;
					continue;
				case 15 :
					pc = 0;
					stackTop--;
					// Pops the divisor and replaces the value beneath it with the remainder. A
					// zero divisor throws ArithmeticException, and the result keeps the dividend's
					// sign, so -3 % 2 is -1.
					intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
					continue;
				case 16 :
					pc = 0;
					intStack[stackTop++] = 2;
					continue;
				case 17 :
					pc = 0;
					stackTop--;
					// Consumes the top int and records only whether it was nonzero.
					intResult = intStack[stackTop] == 0 ? 0 : 1;
					continue;
				case 18 :
					pc = 0;
					objectStack[stackTop++] = objectStack[12];
					objectStack[stackTop++] = null;
					continue;
				case 19 :
					pc = 0;
					intStack[stackTop++] = 3;
					continue;
				case 20 :
					pc = 0;
					intStack[stackTop++] = 2;
					intStack[stackTop++] = 2;
					continue;
				case 21 :
					pc = 0;
					intStack[stackTop++] = 91;
					continue;
				case 22 :
					pc = 0;
					stackTop--;
					intStack[stackTop - 1] += intStack[stackTop];
					continue;
				case 23 :
					pc = 0;
					intStack[stackTop] = intStack[stackTop - 1];
					stackTop++;
					continue;
				case 24 :
					pc = 0;
					intStack[stackTop++] = 128;
					stackTop--;
					// Reduces the top value modulo 128, so 300 becomes 44.
					intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
					continue;
				case 25 :
					pc = 0;
					intStack[stackTop++] = 2;
					stackTop--;
					intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
					continue;
				case 26 :
					pc = 0;
					objectStack[stackTop++] = null;
					objectStack[stackTop++] = objectStack[12];
					continue;
				case 27 :
					pc = 0;
					intStack[stackTop++] = 109;
					continue;
				case 28 :
					pc = 0;
					stackTop--;
					// Adds 109 to the top value and duplicates it the same way as step 13, then
					// pushes 128 above the copy.
					intStack[stackTop - 1] += intStack[stackTop];
					intStack[stackTop] = intStack[stackTop - 1];
					stackTop++;
					intStack[stackTop++] = 128;
					continue;
			}
			break loop;
		}
		return pc;
	}

	public readPinDescP22253(Object loc1, Object loc2)
	{
		// Steps 1, 5, 18 and 26 copy these slots onto the stack.
		objectStack[11] = loc1;
		objectStack[12] = loc2;
		stackTop = 0;
		basePointer = -1;
	}
}
