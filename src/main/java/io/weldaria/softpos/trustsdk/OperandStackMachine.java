/*
 * Interprets one instruction per execute call over five parallel typed arrays that share a single
 * depth index, so an int and an object pushed at the same depth use the same slot number in
 * different arrays. Values enter through the public fields operand, objectRegister and floatValue.
 * Results leave through intResult, floatResult and objectResult. The two constructor arguments sit
 * at fixed slots 12 and 13, and reads from the base pointer need opcode 3 to have run first.
 */
package io.weldaria.softpos.trustsdk;

 public class OperandStackMachine {

	/**
	 * All five arrays are indexed by the same stackPointer, so depth is bounded by 14, and any
	 * push that reaches depth 13 or 14 lands on the argument slots.
	 */
	private final int[] intStack = new int[14];

	private final long[] longStack = new long[14];

	private final float[] floatStack = new float[14];

	private final double[] doubleStack = new double[14];

	private final Object[] objectStack = new Object[14];

	private int stackPointer;

	/**
	 * Starts at -1, and only opcode 3 moves it to a valid index, so opcodes 4, 5 and 17 throw
	 * ArrayIndexOutOfBoundsException if they run before it.
	 */
	private int basePointer;

	public int operand;

	public int intResult;

	public long longValue;

	public long longRegister;

	public float floatValue;

	public float floatResult;

	public double doubleValue;

	public double doubleRegister;

	public Object objectRegister;

	public Object objectResult;

	/**
	 * Runs a single stack instruction. Returns 0 when the opcode was handled,
	 * otherwise the unknown opcode itself.
	 */
	public int execute(int opcode) {
		final byte operand;
		// Unknown opcodes fall to default and are returned unchanged, while opcodes 0 and 25 do
		// nothing but still return 0.
		switch (opcode) {
			case 0:
				break;
			case 1:
				this.objectStack[this.stackPointer++] = this.objectRegister;
				break;
			case 2:
				this.objectStack[this.stackPointer++] = this.objectStack[13];
				break;
			case 3:
				// Drops operand entries at once and marks the new top as the start of a sequential
				// read; with depth 5 and operand 3, both pointers become 2.
				this.stackPointer -= this.operand;
				this.basePointer = this.stackPointer;
				break;
			case 4:
				this.objectResult = this.objectStack[this.basePointer];
				this.objectStack[this.basePointer++] = null;
				break;
			case 5:
				this.intResult = this.intStack[this.basePointer++];
				break;
			case 6:
				this.intStack[this.stackPointer++] = this.operand;
				break;
			case 7:
				this.intStack[this.stackPointer++] = 0;
				break;
			case 8:
				// Keeps only the low 16 bits as an unsigned value, so -1 becomes 65535.
				this.intStack[this.stackPointer - 1] = (char) this.intStack[this.stackPointer - 1];
				break;
			case 9:
				// The net effect is an arithmetic shift of the top by 16: 0x12345678 becomes
				// 0x1234, and negative values keep their sign.
				this.intStack[this.stackPointer++] = 16;
				this.stackPointer--;
				this.intStack[this.stackPointer - 1] >>= this.intStack[this.stackPointer];
				break;
			case 10:
				this.stackPointer--;
				this.intStack[this.stackPointer - 1] += this.intStack[this.stackPointer];
				break;
			case 11:
				this.objectStack[this.stackPointer] = this.objectStack[this.stackPointer - 1];
				this.stackPointer++;
				break;
			case 12:
				this.intStack[this.stackPointer++] = 9644;
				break;
			case 13:
				this.intStack[this.stackPointer++] = 8;
				break;
			case 14:
				this.stackPointer--;
				// With ints [a, b, c] on top, this computes a - (b >> c), so [10, 40, 2] leaves 0.
				this.intStack[this.stackPointer - 1] >>= this.intStack[this.stackPointer];
				this.stackPointer--;
				this.intStack[this.stackPointer - 1] -= this.intStack[this.stackPointer];
				break;
			case 15:
				this.intStack[this.stackPointer++] = 0;
				// Makes two pushes in one step, so the int 0 and the float 0.0 sit at consecutive
				// depths.
				this.floatStack[this.stackPointer++] = 0.0f;
				break;
			case 16:
				this.floatStack[this.stackPointer++] = 0.0f;
				break;
			case 17:
				this.floatResult = this.floatStack[this.basePointer++];
				break;
			case 18:
				this.floatStack[this.stackPointer++] = this.floatValue;
				break;
			case 19:
				this.stackPointer--;
				// If either side is NaN, the values compare neither greater nor equal, so the
				// result is -1; the result replaces the left operand's depth in the int array.
				int comparison = this.floatStack[this.stackPointer - 1] > this.floatStack[this.stackPointer] ? 1 : (this.floatStack[this.stackPointer - 1] == this.floatStack[this.stackPointer] ? 0 : -1);
				this.intStack[this.stackPointer - 1] = comparison;
				break;
			case 20:
				this.intStack[this.stackPointer++] = 1;
				break;
			case 21:
				this.intStack[this.stackPointer++] = 48;
				break;
			case 22:
				this.objectStack[this.stackPointer++] = null;
				break;
			case 23:
				this.intStack[this.stackPointer++] = 2;
				this.intStack[this.stackPointer++] = 2;
				break;
			case 24:
				this.stackPointer--;
				// Takes the int remainder, then pops one more depth and clears its object slot, so
				// the net depth falls by two.
				this.intStack[this.stackPointer - 1] %= this.intStack[this.stackPointer];
				this.objectStack[--this.stackPointer] = null;
				break;
			case 25:
				break;
			case 26:
				this.objectResult = this.objectStack[this.stackPointer - 1];
				this.objectStack[this.stackPointer - 1] = null;
				break;
			case 27:
				// Adds 29 to the top and duplicates the sum, so a top of 1 becomes 30, 30.
				this.intStack[this.stackPointer++] = 29;
				this.stackPointer--;
				this.intStack[this.stackPointer - 1] += this.intStack[this.stackPointer];
				this.intStack[this.stackPointer] = this.intStack[this.stackPointer - 1];
				this.stackPointer++;
				break;
			case 28:
				this.intStack[this.stackPointer++] = 128;
				break;
			case 29:
				this.stackPointer--;
				// The remainder takes the dividend's sign, so -7 % 2 gives -1, and a zero divisor
				// throws ArithmeticException.
				this.intStack[this.stackPointer - 1] %= this.intStack[this.stackPointer];
				break;
			case 30:
				this.intStack[this.stackPointer++] = 2;
				break;
			case 31:
				// Pops the top and sets intResult to 1 for any nonzero value, or 0 otherwise.
				operand = this.intStack[--this.stackPointer] == 0 ? (byte)0 : (byte)1;
				this.intResult = operand;
				break;
			default:
				return opcode;
		}

		return 0;
	}

	public OperandStackMachine(final Object firstArgument, final Object secondArgument) {
		this.stackPointer = 0;
		this.basePointer = -1;
		// Slots 12 and 13 are the fixed homes of the arguments, and opcode 2 pushes the second
		// one.
		this.objectStack[12] = firstArgument;
		this.objectStack[13] = secondArgument;
	}
}
