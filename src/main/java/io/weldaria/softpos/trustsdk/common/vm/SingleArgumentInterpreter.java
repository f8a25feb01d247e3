/*
 * Runs one stack-machine instruction per call, with a smaller instruction set; a single
 * stackPointer indexes all typed arrays, and callers supply values through operand and input.
 * Selector 1 rewinds the stack by operand and points programCounter at the removed entries, which
 * selectors 2 and 13 then read from the lowest upward. Before selector 1 runs, programCounter is
 * -1 and those reads throw. Once a push reaches index 3, it overwrites the constructor argument
 * held there.
 */
package io.weldaria.softpos.trustsdk.common.vm;

/**
 * Small stack machine: each selector passed to {@link #execute(int)} runs one instruction
 * on the internal stacks. The constructor argument is kept in object slot 3.
 */
public class SingleArgumentInterpreter {

	private final int[] intStack = new int[6];

	private final long[] longStack = new long[6];

	private final float[] floatStack = new float[6];

	private final double[] doubleStack = new double[6];

	private final Object[] objectStack = new Object[6];

	private int stackPointer;

	private int programCounter;

	public int operand;

	public int result;

	public long longOperand;

	public long longResult;

	public float floatOperand;

	public float floatResult;

	public double doubleOperand;

	public double doubleResult;

	public Object input;

	public Object objectResult;

	/**
	 * Known selectors return 0; an unknown selector is returned unchanged.
	 */
	public int execute(int selector) {
		switch (selector) {
		case 1:
			programCounter = stackPointer -= operand;
			return 0;
		case 2: {
			int index = programCounter++;
			objectResult = objectStack[index];
			objectStack[index] = null;
			return 0;
		}
		case 3:
			objectStack[stackPointer++] = input;
			return 0;
		case 4:
			objectStack[stackPointer++] = objectStack[3];
			return 0;
		case 5:
			intStack[stackPointer++] = 2;
			return 0;
		case 6: {
			// pop and take the remainder
			int top = --stackPointer;
			// Java keeps the dividend's sign, so -7 over 2 gives -1.
			intStack[top - 1] = intStack[top - 1] % intStack[top];
			return 0;
		}
		case 7:
			objectStack[--stackPointer] = null;
			return 0;
		case 8:
			return 0;
		case 9:
			objectResult = objectStack[stackPointer - 1];
			objectStack[stackPointer - 1] = null;
			return 0;
		case 10:
			intStack[stackPointer++] = operand;
			return 0;
		case 11: {
			// push 13 and add it to the value below
			int top = stackPointer;
			stackPointer = top + 1;
			intStack[top] = 13;
			stackPointer = top;
			// Example: 20 on top becomes 33 with stackPointer unchanged.
			intStack[top - 1] = intStack[top - 1] + intStack[top];
			return 0;
		}
		case 12: {
			// duplicate the top, push 128 and take the remainder
			int top = stackPointer;
			stackPointer = top + 1;
			intStack[top] = intStack[top - 1];
			stackPointer = top + 2;
			intStack[top + 1] = 128;
			stackPointer = top + 1;
			// Example: 200 on top becomes 200, 72 with stackPointer one higher.
			intStack[top] %= intStack[top + 1];
			return 0;
		}
		case 13:
			result = intStack[programCounter++];
			return 0;
		case 14:
			// A popped nonzero value yields 1, and zero yields 0.
			result = (intStack[--stackPointer] == 0) ? 0 : 1;
			return 0;
		case 15: {
			int top = stackPointer;
			stackPointer = top + 1;
			intStack[top] = 2;
			stackPointer = top;
			intStack[top - 1] = intStack[top - 1] % intStack[top];
			return 0;
		}
		case 16:
			intStack[stackPointer++] = 73;
			return 0;
		case 17: {
			// division by zero, throws ArithmeticException
			int top = stackPointer;
			stackPointer = top + 1;
			intStack[top] = 0;
			stackPointer = top;
			// When the exception is thrown, stackPointer is back at its starting value, with a 0
			// written just above the top.
			intStack[top - 1] = intStack[top - 1] / intStack[top];
			return 0;
		}
		case 18:
			result = intStack[--stackPointer];
			return 0;
		case 19:
			intStack[stackPointer++] = 1;
			return 0;
		case 20:
			intStack[stackPointer++] = 0;
			return 0;
		case 21:
			// Only slots below stackPointer are cleared, so slot 3 keeps the argument when the
			// stack held at most three entries; afterwards input is the only entry.
			for (int index = stackPointer - 1; index >= 0; index--)
				objectStack[index] = null;
			stackPointer = 1;
			objectStack[0] = input;
			return 0;
		default:
			return selector;
		}
	}

	public SingleArgumentInterpreter(Object argument) {
		objectStack[3] = argument;
		stackPointer = 0;
		programCounter = -1;
	}

}
