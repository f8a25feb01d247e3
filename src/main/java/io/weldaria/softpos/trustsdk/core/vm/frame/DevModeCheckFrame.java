/*
 * Executes single opcodes of an interpreted method against five parallel typed arrays that share
 * one top index, so a push to any one array advances the position for every type. The constructors
 * seed object slots 4 to 6 as locals. Opcodes then push constants, locals or input, fold int
 * arithmetic, and copy values out to the public condition and result fields for the caller to read
 * after each step. Opcode 3 must run before 4 or 15, since it sets the read position those opcodes
 * advance through.
 */
package io.weldaria.softpos.trustsdk.core.vm.frame;

/**
 * Operand stacks and locals of one interpreted method frame. Locals live in
 * the object stack at slots 4 to 6. {@link #execute(int)} runs one opcode and
 * returns 0, or the opcode itself when this frame does not handle it.
 */
public class DevModeCheckFrame
{

	private final int[] intStack = new int[7];
	private final long[] longStack = new long[7];
	private final float[] floatStack = new float[7];
	private final double[] doubleStack = new double[7];
	private final Object[] objectStack = new Object[7];
	/**
	 * One top index for all five arrays: an int pushed at slot 2 followed by an object push puts
	 * the object at slot 3.
	 */
	private int stackTop;
	/**
	 * Stays -1 until opcode 3 sets it, and opcodes 4 and 15 read upward from it.
	 */
	private int readIndex;
	public int condition;
	public Object result;
	public Object input;
	public int frameSize;
	public long scratchLongA;
	public long scratchLongB;
	public float scratchFloatA;
	public float scratchFloatB;
	public double scratchDoubleA;
	public double scratchDoubleB;

	public int execute(int opcode)
	{
		switch (opcode)
		{
			case 1:
				objectStack[stackTop++] = objectStack[5];
				return 0;
			case 2:
				objectStack[stackTop++] = input;
				return 0;
			case 3:
				// Drops frameSize entries but keeps them readable in push order: with stackTop 5
				// and frameSize 2, stackTop becomes 3 and reads start at slot 3, then slot 4.
				stackTop -= frameSize;
				readIndex = stackTop;
				return 0;
			case 4:
				result = objectStack[readIndex];
				objectStack[readIndex] = null;
				readIndex++;
				return 0;
			case 5:
				objectStack[stackTop++] = objectStack[6];
				return 0;
			case 6:
				objectStack[stackTop++] = objectStack[5];
				objectStack[stackTop++] = objectStack[6];
				objectStack[stackTop++] = objectStack[4];
				return 0;
			case 7:
				// pushes 2 and 2, then folds them into their remainder; the second 2 stays above the top
				intStack[stackTop++] = 2;
				intStack[stackTop++] = 2;
				stackTop--;
				intStack[stackTop - 1] %= intStack[stackTop];
				return 0;
			case 8:
				objectStack[--stackTop] = null;
				return 0;
			case 9:
				// Takes the top object without lowering stackTop, so the nulled slot still counts
				// as occupied.
				result = objectStack[stackTop - 1];
				objectStack[stackTop - 1] = null;
				return 0;
			case 10:
				return 0;
			case 11:
				intStack[stackTop++] = frameSize;
				return 0;
			case 12:
				intStack[stackTop++] = 43;
				return 0;
			case 13:
				// add the top two, duplicate the sum, then push 128
				stackTop--;
				intStack[stackTop - 1] += intStack[stackTop];
				intStack[stackTop] = intStack[stackTop - 1];
				stackTop++;
				intStack[stackTop++] = 128;
				return 0;
			case 14:
				stackTop--;
				intStack[stackTop - 1] %= intStack[stackTop];
				return 0;
			case 15:
				condition = intStack[readIndex++];
				return 0;
			case 16:
				// Nonzero gives 1 and zero gives 0; opcode 38 gives the inverse.
				condition = intStack[--stackTop] == 0 ? 0 : 1;
				return 0;
			case 17:
				intStack[stackTop++] = 2;
				stackTop--;
				intStack[stackTop - 1] %= intStack[stackTop];
				return 0;
			case 18:
				intStack[stackTop++] = 35;
				intStack[stackTop++] = 0;
				return 0;
			case 19:
				stackTop--;
				// Integer division throws ArithmeticException on a zero divisor. The quotient
				// stays in the lower int slot, and the object pop that follows leaves that slot
				// above the top.
				intStack[stackTop - 1] /= intStack[stackTop];
				objectStack[--stackTop] = null;
				return 0;
			case 20:
				intStack[stackTop++] = 5;
				return 0;
			case 21:
				stackTop--;
				intStack[stackTop - 1] += intStack[stackTop];
				return 0;
			case 22:
				intStack[stackTop] = intStack[stackTop - 1];
				stackTop++;
				intStack[stackTop++] = 128;
				return 0;
			case 23:
				condition = intStack[--stackTop];
				return 0;
			case 24:
				intStack[stackTop++] = 1;
				return 0;
			case 25:
				intStack[stackTop++] = 0;
				return 0;
			case 26:
				// Clears only the slots below the current top, then restarts the stack with input
				// alone at slot 0.
				for (int i = stackTop - 1; i >= 0; --i) objectStack[i] = null;
				stackTop = 1;
				objectStack[0] = input;
				return 0;
			case 27:
				objectStack[stackTop++] = objectStack[5];
				objectStack[stackTop] = objectStack[stackTop - 1];
				stackTop++;
				return 0;
			case 28:
			{
				stackTop--;
				// Pops into local slot 6, replacing whatever the constructor or an earlier store
				// put there.
				Object value = objectStack[stackTop];
				objectStack[stackTop] = null;
				objectStack[6] = value;
				return 0;
			}
			case 29:
				intStack[stackTop++] = 1;
				return 0;
			case 30:
				intStack[stackTop] = intStack[stackTop - 1];
				stackTop++;
				return 0;
			case 31:
				intStack[stackTop++] = 128;
				stackTop--;
				// Java's remainder keeps the sign of the dividend, so -3 stays -3 rather than
				// becoming 125.
				intStack[stackTop - 1] %= intStack[stackTop];
				return 0;
			case 32:
				intStack[stackTop++] = 2;
				return 0;
			case 33:
				objectStack[stackTop++] = null;
				return 0;
			case 34:
				// add 115 to the top, then duplicate it
				intStack[stackTop++] = 115;
				stackTop--;
				intStack[stackTop - 1] += intStack[stackTop];
				intStack[stackTop] = intStack[stackTop - 1];
				stackTop++;
				return 0;
			case 35:
				intStack[stackTop++] = 128;
				return 0;
			case 36:
				intStack[stackTop++] = 2;
				stackTop--;
				intStack[stackTop - 1] %= intStack[stackTop];
				objectStack[--stackTop] = null;
				return 0;
			case 37:
				intStack[stackTop++] = 81;
				return 0;
			case 38:
				condition = intStack[--stackTop] != 0 ? 0 : 1;
				return 0;
			default:
				// Unhandled opcodes come back unchanged so the caller can dispatch them elsewhere.
				return opcode;
		}
	}

	public DevModeCheckFrame(Object arg0, Object arg1, Object arg2)
	{
		objectStack[4] = arg0;
		objectStack[5] = arg1;
		objectStack[6] = arg2;
		stackTop = 0;
		readIndex = -1;
	}

	/**
	 * Leaves local slot 6 null until opcode 28 pops a value into it.
	 */
	public DevModeCheckFrame(Object arg0, Object arg1)
	{
		objectStack[4] = arg0;
		objectStack[5] = arg1;
		stackTop = 0;
		readIndex = -1;
	}
}
