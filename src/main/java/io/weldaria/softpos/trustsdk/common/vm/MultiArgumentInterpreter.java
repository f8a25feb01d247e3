/*
 * Runs one stack-machine instruction per call, chosen by an integer selector. Callers pass inputs
 * through the public operand fields and read outputs from the public result fields. All five typed
 * arrays share one stackPointer, so int pushes and object pushes move the same index, and once the
 * stack grows past index 2 it overwrites slots 3 to 5, which hold the constructor arguments.
 * Selector 3 rewinds the stack by operand and points programCounter at the removed entries, which
 * selectors 4 and 12 then read upward from the oldest. Because programCounter starts at -1,
 * calling selector 4 or 12 before selector 3 indexes -1 and throws, and so does pushing past six
 * entries.
 */
package io.weldaria.softpos.trustsdk.common.vm;

/**
 * Small stack machine: each selector passed to {@link #execute(int)} runs one instruction
 * on the internal stacks. Constructor arguments are kept in slots 3 to 5.
 */
public class MultiArgumentInterpreter {

	private final int[] intStack = new int[6];

	private final long[] longStack = new long[6];

	private final float[] floatStack = new float[6];

	private final double[] doubleStack = new double[6];

	private final Object[] objectStack = new Object[6];

	private int stackPointer;

	/**
	 * Read cursor for selectors 4 and 12; it stays -1 until selector 3 sets it.
	 */
	private int programCounter;

	public int operand;

	public int intResult;

	public long longOperand;

	public long longResult;

	public float floatOperand;

	public float floatResult;

	public double doubleOperand;

	public double doubleResult;

	public Object objectOperand;

	public Object objectResult;

	/**
	 * Returns 0 for every handled selector and hands back any unknown selector unchanged, so a
	 * nonzero return means the instruction was not recognized.
	 */
	public int execute(int selector) {
		switch (selector) {
		case 1:
			// Pushes the second constructor argument; with the (Object, long) constructor this
			// slot is still null.
			objectStack[stackPointer++] = objectStack[4];
			return 0;
		case 2:
			objectStack[stackPointer++] = objectOperand;
			return 0;
		case 3:
			// Example: with stackPointer 5 and operand 2, both fields become 3, so the next two
			// selector 4 calls read slot 3 and then slot 4.
			programCounter = stackPointer -= operand;
			return 0;
		case 4: {
			int index = programCounter++;
			objectResult = objectStack[index];
			objectStack[index] = null;
			return 0;
		}
		case 5:
			intStack[stackPointer++] = 2;
			return 0;
		case 6: {
			// push 2, take the remainder, then drop an object slot
			int top = stackPointer;
			stackPointer = top + 1;
			intStack[top] = 2;
			stackPointer = top;
			// Example: 7 below the pushed 2 becomes 1, and stackPointer ends one lower than
			// before; Java keeps the dividend's sign, so -7 gives -1.
			intStack[top - 1] = intStack[top - 1] % intStack[top];
			stackPointer = top - 1;
			objectStack[top - 1] = null;
			return 0;
		}
		case 7:
			return 0;
		case 8:
			intStack[stackPointer++] = operand;
			return 0;
		case 9:
			intStack[stackPointer++] = 13;
			return 0;
		case 10: {
			// add the top two values and copy the sum into the top slot
			int top = stackPointer;
			stackPointer = top - 1;
			// Example: 5 and 3 on top become 8 and 8, with stackPointer unchanged.
			intStack[top - 2] = intStack[top - 2] + intStack[top - 1];
			stackPointer = top;
			intStack[top - 1] = intStack[top - 2];
			return 0;
		}
		case 11:
			intStack[stackPointer++] = 128;
			return 0;
		case 12:
			intResult = intStack[programCounter++];
			return 0;
		case 13: {
			int top = --stackPointer;
			intStack[top - 1] = intStack[top - 1] % intStack[top];
			return 0;
		}
		case 14: {
			int top = stackPointer;
			stackPointer = top + 1;
			intStack[top] = 2;
			stackPointer = top;
			intStack[top - 1] = intStack[top - 1] % intStack[top];
			return 0;
		}
		case 15:
			// Logical not: a popped 0 yields 1, and any other value yields 0.
			intResult = (intStack[--stackPointer] != 0) ? 0 : 1;
			return 0;
		case 16: {
			// push 35, add, then duplicate the sum
			int top = stackPointer;
			stackPointer = top + 1;
			intStack[top] = 35;
			stackPointer = top;
			// Example: 10 on top becomes 45, 45 and stackPointer grows by one; selectors 19, 22
			// and 32 do the same with 67, 3 and 43.
			intStack[top - 1] = intStack[top - 1] + intStack[top];
			stackPointer = top + 1;
			intStack[top] = intStack[top - 1];
			return 0;
		}
		case 17: {
			int top = stackPointer;
			stackPointer = top + 1;
			intStack[top] = 128;
			stackPointer = top;
			intStack[top - 1] = intStack[top - 1] % intStack[top];
			return 0;
		}
		case 18:
			objectStack[--stackPointer] = null;
			return 0;
		case 19: {
			int top = stackPointer;
			stackPointer = top + 1;
			intStack[top] = 67;
			stackPointer = top;
			intStack[top - 1] = intStack[top - 1] + intStack[top];
			stackPointer = top + 1;
			intStack[top] = intStack[top - 1];
			return 0;
		}
		case 20:
			objectResult = objectStack[stackPointer - 1];
			objectStack[stackPointer - 1] = null;
			return 0;
		case 21:
			objectStack[stackPointer++] = null;
			return 0;
		case 22: {
			int top = stackPointer;
			stackPointer = top + 1;
			intStack[top] = 3;
			stackPointer = top;
			intStack[top - 1] = intStack[top - 1] + intStack[top];
			stackPointer = top + 1;
			intStack[top] = intStack[top - 1];
			return 0;
		}
		case 23: {
			// division by zero, throws ArithmeticException
			int top = stackPointer;
			stackPointer = top + 1;
			intStack[top] = 4;
			stackPointer = top + 2;
			intStack[top + 1] = 0;
			stackPointer = top + 1;
			// When the exception leaves this method, stackPointer has already moved up by one,
			// with 4 in the new top slot.
			intStack[top] /= intStack[top + 1];
			return 0;
		}
		case 24:
			intResult = intStack[--stackPointer];
			return 0;
		case 25:
			intStack[stackPointer++] = 0;
			return 0;
		case 26:
			intStack[stackPointer++] = 1;
			return 0;
		case 27:
			// Clears only the object slots below stackPointer, so argument slots 3 to 5 survive
			// when the stack held at most three entries; afterwards objectOperand is the only
			// entry.
			for (int index = stackPointer - 1; index >= 0; index--)
				objectStack[index] = null;
			stackPointer = 1;
			objectStack[0] = objectOperand;
			return 0;
		case 28:
			intStack[stackPointer++] = 69;
			return 0;
		case 29: {
			int top = --stackPointer;
			intStack[top - 1] = intStack[top - 1] + intStack[top];
			return 0;
		}
		case 30: {
			// duplicate the top, then push 128
			int top = stackPointer;
			stackPointer = top + 1;
			// Followed by selector 13, this leaves the value and its remainder modulo 128; for
			// example, 200 becomes 200, 72.
			intStack[top] = intStack[top - 1];
			stackPointer = top + 2;
			intStack[top + 1] = 128;
			return 0;
		}
		case 31:
			intResult = (intStack[--stackPointer] == 0) ? 0 : 1;
			return 0;
		case 32: {
			int top = stackPointer;
			stackPointer = top + 1;
			intStack[top] = 43;
			stackPointer = top;
			intStack[top - 1] = intStack[top - 1] + intStack[top];
			stackPointer = top + 1;
			intStack[top] = intStack[top - 1];
			return 0;
		}
		case 33:
			objectStack[stackPointer++] = objectStack[5];
			return 0;
		case 34:
			intStack[stackPointer++] = 45;
			return 0;
		case 35: {
			int top = stackPointer;
			stackPointer = top + 1;
			intStack[top] = intStack[top - 1];
			return 0;
		}
		case 36: {
			int top = stackPointer;
			stackPointer = top + 1;
			intStack[top] = 2;
			stackPointer = top + 2;
			intStack[top + 1] = 2;
			stackPointer = top + 1;
			// The net effect is one push of 2 % 2, which is 0.
			intStack[top] %= intStack[top + 1];
			return 0;
		}
		case 37: {
			int top = stackPointer;
			stackPointer = top + 1;
			intStack[top] = 43;
			// Same as selector 32 but without the duplicate: adds 43 in place.
			stackPointer = top;
			intStack[top - 1] = intStack[top - 1] + intStack[top];
			return 0;
		}
		default:
			return selector;
		}
	}

	public MultiArgumentInterpreter(Object objectArgument, long longArgument) {
		// Object slot 4 stays null with this constructor, so selectors 1 and 33 push null.
		objectStack[3] = objectArgument;
		longStack[4] = longArgument;
		stackPointer = 0;
		programCounter = -1;
	}

	public MultiArgumentInterpreter(Object first, Object second, Object third) {
		objectStack[3] = first;
		objectStack[4] = second;
		objectStack[5] = third;
		stackPointer = 0;
		programCounter = -1;
	}

	public MultiArgumentInterpreter(Object first, Object second) {
		objectStack[3] = first;
		objectStack[4] = second;
		stackPointer = 0;
		programCounter = -1;
	}

}
