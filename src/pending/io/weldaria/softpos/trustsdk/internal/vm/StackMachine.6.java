/*
 * Interprets single opcodes against parallel typed stacks that share one pointer, so an int and an
 * object pushed at the same depth sit at the same index in different arrays. Callers build the
 * machine with two or three objects and then feed opcodes one by one through execute. They set
 * operand and input before an opcode that reads them, and read register and result afterwards.
 * Opcodes 4 and 10 need opcode 3 first, since altPointer starts at -1.
 */
package io.weldaria.softpos.trustsdk.internal.vm;

/**
 * Small stack machine: each opcode passed to {@link #execute(int)} works on the
 * int and object stacks. Object slots 6 to 8 hold the constructor arguments.
 */
public class StackMachine
{
	/**
	 * Pushes are unchecked: a pointer reaching 6 writes into the argument slots, and reaching 9
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private final int intStack[] = new int[9];
	private final long longStack[] = new long[9];
	private final float floatStack[] = new float[9];	
	private final double doubleStack[] = new double[9];
	private final Object objectStack[] = new Object[9];

	/**
	 * Index of the next free slot; the top entry sits at stackPointer - 1.
	 */
	private int stackPointer;
	/**
	 * Set only by opcode 3; opcodes 4 and 10 read at it and then advance it by one.
	 */
	private int altPointer;
	/**
	 * Read by opcode 3 as a count to drop and by opcode 5 as a value to push.
	 */
	public int operand;
	/**
	 * Written by opcodes 7, 9, 10, 12 and 24; the tests in 9, 12 and 24 leave 0 or 1.
	 */
	public int register;

	public Object input;
	/**
	 * Filled by opcodes 4 and 15, each nulling the slot it copies from.
	 */
	public Object result;	
	public float floatValue;
	public double doubleValue; 
	public float scratchFloat;
	public long longValue;
	public long scratchLong;
	public double otherDouble;


	public StackMachine(Object registerA, Object registerB, Object registerC)
	{
		objectStack[6] = registerA;
		objectStack[7] = registerB;
		objectStack[8] = registerC;
		stackPointer = 0;
		altPointer = -1;
	}
	/**
	 * The third argument slot stays null here, so opcodes 13 and 37 push null.
	 */
	public StackMachine(Object registerA, Object registerB)
	{
		objectStack[6] = registerA;
		objectStack[7] = registerB;
		stackPointer = 0;
		altPointer = -1;
	}
	// Runs one opcode; returns 0 when handled, otherwise the opcode itself.
	public int execute(int index)
	{
		switch (index)
		{
			case 47:
				intStack[stackPointer++] = 55;
				return 0;
			case 46:
				// Writes the constant into the free slot and adds it to the top in place; the
				// pointer does not move, so depth is unchanged.
				intStack[stackPointer] = 29;
				intStack[stackPointer - 1] += intStack[stackPointer];
				return 0;
			case 45:
				// Computes 2 % 2 in the free slot and keeps it, so this pushes 0.
				intStack[stackPointer] = 2;
				intStack[stackPointer + 1] = 2;
				intStack[stackPointer] %= intStack[stackPointer + 1];
				stackPointer += 1;
				return 0;
			case 44:
				objectStack[stackPointer++] = objectStack[6];
				objectStack[stackPointer++] = objectStack[7];
				return 0;
			case 43:
				intStack[stackPointer++] = 48;
				return 0;
			case 42:
				intStack[stackPointer++] = 85;
				return 0;
			case 41:
				// With 4 and 7 on top, both slots end as 11 and depth is unchanged.
				intStack[stackPointer - 2] += intStack[stackPointer - 1];
				intStack[stackPointer - 1] = intStack[stackPointer - 2];
				return 0;
			case 40:
				intStack[stackPointer++] = 121;
				return 0;
			case 39:
				intStack[stackPointer] = intStack[stackPointer-1];
				stackPointer +=1;
				return 0;
			case 38:
				intStack[stackPointer] = 49;
				intStack[stackPointer - 1] += intStack[stackPointer];
				return 0;
			case 37:
				objectStack[stackPointer++] = objectStack[6];
				objectStack[stackPointer++] = objectStack[7];
				objectStack[stackPointer++] = objectStack[8];
				return 0;
			case 36:
				intStack[stackPointer++] = 128;
				return 0;
			case 35:
				// Adds to the top, then duplicates it: a top of 1 leaves 70, 70.
				intStack[stackPointer] = 69;
				intStack[stackPointer - 1] += intStack[stackPointer];
				stackPointer += 1;
				intStack[stackPointer - 1] = intStack[stackPointer - 2];
				return 0;
			case 34:
				intStack[stackPointer] = 2;
				intStack[stackPointer - 1] %= intStack[stackPointer];
				// The reduced int stays in the array, but lowering the pointer takes it off the
				// stack.
				objectStack[--stackPointer] = null;
				return 0;
			case 33:
				// Nulls every object slot from the top down to 0, then leaves input as the only
				// entry, so depth becomes 1.
				for(stackPointer-- ;stackPointer >= 0; stackPointer--)
				{
					objectStack[(stackPointer)] = null;
				}
				stackPointer  = 0;
				stackPointer +=1;
				objectStack[(stackPointer-1)] = input;
				return 0;
			case 32:
				intStack[stackPointer++] = 54;
				return 0;
			case 31:
				intStack[stackPointer++] = 49;
				return 0;
			case 30:
				intStack[stackPointer++] = 0;
				return 0;
			case 29:
				stackPointer +=1;
				objectStack[stackPointer - 1] = null;
				Object array = objectStack[stackPointer - 1];
				objectStack[stackPointer - 1] = null;
				intStack[stackPointer - 1] = ((int[]) array).length;
				
				stackPointer -=1;
				objectStack[stackPointer] = null;
				return 0;
			case 28:
				intStack[stackPointer] = 128;
				intStack[stackPointer - 1] %= intStack[stackPointer];
				return 0;
			case 27:
				intStack[stackPointer] = 55;
				intStack[stackPointer - 1] += intStack[stackPointer];
				stackPointer +=1;
				intStack[(stackPointer-1)] = intStack[stackPointer-2];
				return 0;
			case 26:
				intStack[stackPointer] = 103;
				intStack[stackPointer - 1] += intStack[stackPointer];
				return 0;
			case 25:
				intStack[stackPointer] = 3;
				intStack[stackPointer + 1] = 3;
				// 3 >> 3 is 0, so this pushes 0.
				intStack[stackPointer] >>= intStack[stackPointer + 1];
				stackPointer += 1;
				return 0;
			case 24:
				// Pops an int and sets register to 1 only when it was 0.
				register = intStack[--stackPointer] != 0 ? 0x00 : 0x01;
				return 0;
			case 23:
				intStack[stackPointer] = 2;
				intStack[stackPointer - 1] %= intStack[stackPointer];
				return 0;
			case 22:
				// Duplicates the top and pushes 128 above it, adding two entries.
				intStack[stackPointer] = intStack[stackPointer-1];
				stackPointer +=1;
				intStack[stackPointer++] = 128;
				return 0;
			case 21:
				stackPointer -= 1;
				intStack[stackPointer - 1] += intStack[stackPointer];
				return 0;
			case 20:
				intStack[stackPointer++] = 19;
				return 0;
			case 19:
				// Does nothing but still returns 0, so it counts as handled.
				return 0;
			case 18:
				// Two entries leave in all; a zero divisor throws ArithmeticException.
				stackPointer -= 1;
				intStack[stackPointer - 1] %= intStack[stackPointer];
				objectStack[--stackPointer] = null;
				return 0;
			case 17:
				// With 10 and 3 on top, one entry 1 remains.
				stackPointer -= 1;
				intStack[stackPointer - 1] %= intStack[stackPointer];
				return 0;
			case 16:
				intStack[stackPointer++] = 2;
				return 0;
			case 15:
				// The pointer does not move, so the emptied slot still counts as the top.
				result = objectStack[stackPointer - 1];
				objectStack[stackPointer - 1] = null;
				return 0;
			case 14:
				stackPointer -=1;
				objectStack[(stackPointer)] = null;
				return 0;
			case 13:
				objectStack[stackPointer++] = objectStack[8];
				return 0;
			case 12:
				// Compares by reference, not equals, so equal but distinct objects give 0.
				stackPointer -= 2;
				Object first = objectStack[stackPointer];
				objectStack[stackPointer] = null;
				Object second = objectStack[stackPointer + 1];
				objectStack[stackPointer + 1] = null;
				register = first != second ? 0x00 : 0x01;
				return 0;
			case 11:
				intStack[stackPointer++] = 1;
				return 0;
			case 10:
				register = intStack[altPointer++];
				return 0;
			case 9:
				register = intStack[--stackPointer] == 0 ? 0x00 : 0x01;
				return 0;
			case 8:
				objectStack[stackPointer++] = objectStack[7];
				return 0;
			case 7:
				stackPointer -=1;
				register = intStack[stackPointer];
				return 0;
			case 6:
				objectStack[stackPointer++] = objectStack[6];
				return 0;
			case 5:
				intStack[stackPointer++] = operand;
				return 0;
			case 4:
				result = objectStack[altPointer];
				objectStack[altPointer++] = null;
				return 0;
			case 3:
				// With pointer 5 and operand 2, both pointers become 3, and opcode 4 then reads
				// slot 3.
				stackPointer -= operand;
				altPointer = stackPointer;
				return 0;
			case 2:
				// Replaces the third argument, so later opcodes 13 and 37 push the popped object.
				Object popped = objectStack[--stackPointer];
				objectStack[stackPointer] = null;
				objectStack[8] = popped;
				return 0;
			case 1:
				objectStack[stackPointer++] = input;
				return 0;
		}
		// Opcode 0 falls through too, but its return of 0 looks the same as a handled opcode.
		return index;
	}
}
