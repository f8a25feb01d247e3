/*
 * Runs a small stack machine one instruction per call to execute: the caller first sets operand or
 * input, then passes an instruction index, and that step changes the stacks and the public result
 * fields. The int and object arrays share one stack pointer, so a slot index means the same depth
 * in both, and each instruction picks which array it touches. The constructors place their
 * arguments in object slots 4 to 6, which the load instructions copy onto the top. readPointer
 * stays at -1 until instruction 4 sets it, so instructions 5 and 9 fail with an index error before
 * that.
 */
package io.weldaria.softpos.kernelsdk;

public class InternalReaderonCardDataRetrieved1
{

 	private final int[] intStack = new int[7];
	private final long[] longStack = new long[7];
	private final float[] floatStack = new float[7];
	private final double[] doubleStack = new double[7];
	private final Object[] objectStack = new Object[7];

	/**
	 * stackPointer is the next free slot; readPointer walks upward through the slots that
	 * instruction 4 releases.
	 */
	private int stackPointer, readPointer;

	public int intRegister;
	public long longRegister;
	public float floatRegister;
	public double doubleRegister;
	public Object objectResult;

	public int operand;
	public Object input;
	public long longValue;
	public float floatValue;
	public double doubleValue;

	/**
	 * Indices 1 to 45 return 0 after one step; any other index returns itself, so a nonzero result
	 * marks an unknown instruction, while index 0 also returns 0 without doing anything.
	 */
	public int execute(int index)
	{

		switch(index)
		{

			case 1:
			// PUSH INPUT
				objectStack[stackPointer++] = input;
				return 0;

			case 2:
			// УДАЛИТЬ
				objectStack[--stackPointer] = null;
				return 0;

			case 3:
			// ALOAD 4
				objectStack[stackPointer++] = objectStack[4];
				return 0;

			case 4:
			// POP OPERAND, START READING
				stackPointer = stackPointer - operand;
				readPointer = stackPointer;
				return 0;

			case 5:
			// АЛОАД
				objectResult = objectStack[readPointer];
				// The slot is cleared after reading so the stack does not keep the reference.
				objectStack[readPointer++] = null;
				return 0;

			case 6:
			// БИПУШ OPERAND
				intStack[stackPointer++] = operand;
				return 0;

			case 7:
			// ALOAD 5
				objectStack[stackPointer++] = objectStack[5];
				return 0;

			case 8:
			// ICOUNST 1
				intStack[stackPointer++] = 1;
				return 0;

			case 9:
			// ILOAD
				intRegister = intStack[readPointer++];
				return 0;

			case 10:
			// ICOUNST 2
				intStack[stackPointer++] = 2;
				return 0;

			case 11:
			// ИРНМ
				intStack[stackPointer - 2] = intStack[stackPointer - 2] % intStack[stackPointer - 1];
				stackPointer--;
				return 0;

			case 12:
			// NOP

				return 0;

			case 13:
			// А,Р
				objectResult = objectStack[stackPointer - 1];
				objectStack[stackPointer - 1] = null;
				return 0;

			case 14:
			// ICOUNST 33
				intStack[stackPointer++] = 33;
				return 0;

			case 15:
			// ИАД
				intStack[stackPointer - 2] = intStack[stackPointer - 2] + intStack[stackPointer - 1];
				stackPointer--;
				return 0;

			case 16:
			// DUP, BIPUSH 128, IREM
				intStack[stackPointer] = intStack[stackPointer - 1];
				stackPointer++;
				intStack[stackPointer++] = 128;
				intStack[stackPointer - 2] = intStack[stackPointer - 2] % intStack[stackPointer - 1];
				stackPointer--;
				return 0;
			case 17:
			// ИФНЕ
				intRegister = (intStack[--stackPointer] != 0) ? 0 : 1;
				return 0;
			
			case 18:
			// ACONST_NULL
				objectStack[stackPointer++] = null;
				return 0;

			case 19:
			// CИПОП
				intRegister = intStack[--stackPointer];
				return 0;

			case 20:
			// ICOUNST 0
				intStack[stackPointer++] = 0;
				return 0;

			case 21:
			// CLEAR STACK, PUSH INPUT
				for(int i = stackPointer - 1; i >= 0; i--)
				{

					// Clearing runs from the top down to slot 0, so with more than four items on
					// the stack the held inputs in slots 4 to 6 are erased as well.
					objectStack[i] = null;

				}

				stackPointer = 1;
				objectStack[0] = input;
				return 0;

			case 22:
			// АЛОАД 6
				objectStack[stackPointer++] = objectStack[6];
				return 0;

			case 23:
			// БИПУШ 2 2
				intStack[stackPointer++] = 2;
				intStack[stackPointer++] = 2;
				return 0;

			case 24:
			// ИРНМ ПОПКАВ 2
				intStack[stackPointer - 2] = intStack[stackPointer - 2] % intStack[stackPointer - 1];
				stackPointer--;
				objectStack[stackPointer - 1] = null;
				stackPointer--;
				return 0;

			case 25:
			// БИПУШ 19
				intStack[stackPointer++] = 19;
				return 0;

			case 26:
			// DUP, BIPUSH 128
				intStack[stackPointer] = intStack[stackPointer - 1];
				stackPointer++;
				intStack[stackPointer++] = 128;
				return 0;

			case 27:
			// ALEN
			{
				objectStack[stackPointer++] = null;
				Object array = objectStack[stackPointer - 1];
				objectStack[stackPointer - 1] = null;
				intStack[stackPointer - 1] = ((int[])array).length;
				return 0;
			}

			case 28:
			// ICOUNST 30
				intStack[stackPointer++] = 30;
				return 0;

			case 29:
			// ICOUNST 51
				intStack[stackPointer++] = 51;
				return 0;

			case 30:
			// BIPUSH 115, IADD
				intStack[stackPointer++] = 115;
				// Pushing and then stepping back leaves the depth unchanged and adds to the top in
				// place: 10 becomes 125.
				stackPointer--;
				intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer - 0];
				return 0;

			case 31:
			// BIPUSH 2, IREM
				intStack[stackPointer++] = 2;
				stackPointer--;
				intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer - 0];
				return 0;

			case 32:
			// БИПУШ 125
				intStack[stackPointer++] = 125;
				return 0;

			case 33:
			// DUP
				intStack[stackPointer] = intStack[stackPointer - 1];
				stackPointer++;
				return 0;

			case 34:
			// BIPUSH 128, IREM
				intStack[stackPointer++] = 128;
				stackPointer--;
				intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer - 0];
				return 0;

			case 35:
			// SIFEQ
				intRegister = (intStack[--stackPointer] == 0) ? 0 : 1;
				return 0;

			case 36:
			// АЛОАД 4 АЛОАД 5
				objectStack[stackPointer++] = objectStack[4];
				objectStack[stackPointer++] = objectStack[5];
				return 0;

			case 37:
			// BIPUSH 17, IADD
				intStack[stackPointer++] = 17;
				stackPointer--;
				intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer - 0];
				return 0;

			case 38:
			// ALEN, POP
			{
				objectStack[stackPointer++] = null;
				Object array = objectStack[stackPointer - 1];
				objectStack[stackPointer - 1] = null;
				intStack[stackPointer - 1] = ((int[])array).length;
				stackPointer--;
				objectStack[stackPointer] = null;
				return 0;
			}

			case 39:
			// BIPUSH 119, IADD, DUP
				intStack[stackPointer++] = 119;
				stackPointer--;
				intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer - 0];
				intStack[stackPointer] = intStack[stackPointer - 1];
				stackPointer++;
				return 0;

			case 40:
			//ICOUNST 128
				intStack[stackPointer++] = 128;
				return 0;

			case 41:
			// ALEN
			{
				Object array = objectStack[stackPointer - 1];
				objectStack[stackPointer - 1] = null;
				// The top object must be an int[], or the cast throws ClassCastException; its
				// length takes the same slot in the int stack.
				intStack[stackPointer - 1] = ((int[])array).length;
				return 0;
			}

			case 42:
			// ICOUNST 66
				intStack[stackPointer++] = 66;
				return 0;

			case 43:
			// ICOUNST 34
				intStack[stackPointer++] = 34;
				return 0;

			case 44:
			// ICOUNST 5
				intStack[stackPointer++] = 5;
				return 0;

			case 45:
			// ICOUNST 71
				intStack[stackPointer++] = 71;
				return 0;

		}
		

return index;
	}

	public InternalReaderonCardDataRetrieved1(Object input_1, Object input_2)
	{

		// With only two inputs slot 6 stays null, so instruction 22 pushes null.
		objectStack[4] = input_1;
		objectStack[5] = input_2;
		stackPointer = 0;
		readPointer = -1;

	}
	public InternalReaderonCardDataRetrieved1(Object input_1, Object input_2, Object input_3)
	{

		objectStack[4] = input_1;
		objectStack[5] = input_2;
		objectStack[6] = input_3;

		stackPointer = 0;
		readPointer = -1;


	}
}
