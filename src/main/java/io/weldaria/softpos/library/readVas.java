/*
 * Another stack interpreter. Each execute call runs one step on parallel int and object arrays
 * that share one top index, and returns 0. The three constructor arguments sit in object slots 5,
 * 6 and 7, and steps 1, 7, 30 and 31 push them. Tests write 0 or 1 to testResult, intOperand feeds
 * steps 2 and 16, and step 39 resets the stack so it holds only inputObject. Steps 3 and 18 read
 * from a base index that starts at -1, so step 2 must run before them.
 */
package io.weldaria.softpos.library;

public class readVas
{
	/**
	 * Only eight slots are shared by one stackTop, so a push made while stackTop is 5 to 7
	 * overwrites a constructor argument.
	 */
	private final int[] intStack = new int[8];
	private final long[] longStack = new long[8];
	private final float[] floatStack = new float[8];
	private final double[] doubleStack = new double[8];
	private final Object[] objectStack = new Object[8];

	private int stackTop;
	private int basePointer;

	public int testResult;
	public int intOperand;
	public long longOperand;

	public float floatResult;
	public double doubleResult;
	public Object objectResult;
	
	public Object inputObject;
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
					objectStack[stackTop++] = objectStack[5];
					pc = 0;
					continue;
				case 2 :
					pc = 0;
					// Drops intOperand entries and makes the new top the base: stackTop 4 with
					// intOperand 1 sets both to 3.
					basePointer = stackTop -= intOperand;
					continue;
				case 3 :
					pc = 0;
					objectResult = objectStack[basePointer++];
					objectStack[basePointer - 1] = null;
					continue;
				case 4 :
					pc = 0;
					objectStack[stackTop++] = inputObject;
					continue;
				case 5 :
					pc = 0;
					stackTop--;
					// Pops an object and records only whether it was non-null, clearing the slot
					// afterwards.
					testResult = objectStack[stackTop] == null ? 0 : 1;
					objectStack[stackTop] = null;
					continue;
				case 6 :
					pc = 0;
					objectStack[stackTop] = objectStack[stackTop - 1];
					stackTop++;
					continue;
				case 7 :
					pc = 0;
					objectStack[stackTop++] = objectStack[6];
					// Pushes slot 6 and then a second copy of it, so two slots are used.
					objectStack[stackTop] = objectStack[stackTop - 1];
					stackTop++;
					continue;
				case 8 :
					pc = 0;
					stackTop--;
					objectStack[stackTop] = null;
					continue;
				case 9 :
					pc = 0;
					objectStack[stackTop++] = null;
					continue;
				case 10 :
					pc = 0;
					objectResult = objectStack[stackTop - 1];
					objectStack[stackTop - 1] = null;
					continue;
				case 11 :
					pc = 0;
					intStack[stackTop++] = 2;
					intStack[stackTop++] = 2;
					continue;
				case 12 :
					pc = 0;
					stackTop--;
					intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
					// Takes stackTop down by two in total. With ints 7 and 2 at indices 2 and 3
					// and stackTop 4, the remainder 1 is written at index 2, stackTop ends at 2,
					// and object slot 2 is cleared.
					objectStack[--stackTop] = null;
					continue;
				case 13 :
					pc = 0;
					intStack[stackTop++] = 2;
					intStack[stackTop++] = 2;
					stackTop--;
					// Leaves 2 % 2, which is 0, as one new top value.
					intStack[stackTop - 1] %= intStack[stackTop];
					continue;
				case 14 :
					pc = 0;
					intStack[stackTop++] = 2;
					continue;
				case 15 :
					pc = 0;
					intStack[stackTop++] = 2;
					stackTop--;
					intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
					continue;
				case 16 :
					pc = 0;
					intStack[stackTop++] = intOperand;
					continue;
				case 17 :
					pc = 0;
					intStack[stackTop++] = 77;
					stackTop--;
					intStack[stackTop - 1] += intStack[stackTop];
					// After 77 is added, the sum is duplicated, so a top of 5 becomes 82 twice.
					intStack[stackTop] = intStack[stackTop - 1];
					stackTop++;
					continue;
				case 18 :
					pc = 0;
					// Reads at basePointer, which fails until step 2 has set it.
					testResult = intStack[basePointer++];
					continue;
				case 19 :
					pc = 0;
					intStack[stackTop++] = 128;
					stackTop--;
					intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
					continue;
				case 20 :
					pc = 0;
					stackTop--;
					testResult = intStack[stackTop] == 0 ? 0 : 1;
					continue;
				case 21 :
					pc = 0;
					stackTop--;
					intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
					continue;
				case 22 :
					pc = 0;
					intStack[stackTop++] = 55;
					continue;
				case 23 :
					pc = 0;
					stackTop--;
					intStack[stackTop - 1] += intStack[stackTop];
					continue;
				case 24 :
					pc = 0;
					intStack[stackTop] = intStack[stackTop - 1];
					stackTop++;
					continue;
				case 25 :
					pc = 0;
					// Pops the top int straight into testResult with no zero test, unlike steps 20
					// and 34.
					testResult = intStack[--stackTop];
					continue;
				case 26 :
					pc = 0;
					intStack[stackTop++] = 59;
					continue;
				case 27 :
					pc = 0;
					intStack[stackTop++] = 49;
					continue;
				case 28 :
					pc = 0;
					intStack[stackTop++] = 48;
					continue;
				case 29 :
					pc = 0;
					intStack[stackTop++] = 28;
					continue;
				case 30 :
					pc = 0;
					objectStack[stackTop++] = objectStack[5];
					objectStack[stackTop++] = objectStack[6];
					continue;
				case 31 :
					pc = 0;
					objectStack[stackTop++] = objectStack[7];
					continue;
				case 32 :
					pc = 0;
					continue;
				case 33 :
					pc = 0;
					intStack[stackTop++] = 67;
					continue;
				case 34 :
					pc = 0;
					stackTop--;
					// The inverse of step 20: gives 1 only when the popped value is zero.
					testResult = intStack[stackTop] != 0 ? 0 : 1;
					continue;
				case 35 :
					pc = 0;
					intStack[stackTop++] = 3;
					continue;
				case 36 :
					pc = 0;
					intStack[stackTop] = intStack[stackTop - 1];
					stackTop++;
					// Duplicates the top value and pushes 128 above it. A top of 200 becomes 200,
					// 200, 128, and step 21 would then reduce this to 200, 72.
					intStack[stackTop++] = 128;
					continue;
				case 37 :
					pc = 0;
					intStack[stackTop++] = 1;
					continue;
				case 38 :
					pc = 0;
					intStack[stackTop++] = 0;
					continue;
				case 39 :
					// Clears every object slot below stackTop. If stackTop was above 5, this
					// includes the constructor slots. With stackTop 0 nothing is cleared.
					for (int count1 = stackTop - 1; count1 >= 0; count1--)
					{
						objectStack[count1] = null;
					}
					pc = 0;
					// The stack then holds exactly one entry, inputObject at index 0.
					stackTop = 1;
					objectStack[0] = inputObject;
					continue;
			}
			break loop;
		}
		return pc;
	}

	public readVas(Object var_baseAddress, Object var_address, Object var_registry)
	{
		objectStack[5] = var_baseAddress;
		objectStack[6] = var_address;
		objectStack[7] = var_registry;
		stackTop = 0;
		basePointer = -1;
	}
}
