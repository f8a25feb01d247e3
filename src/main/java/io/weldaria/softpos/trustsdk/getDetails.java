/*
 * Executes single instructions for a stack interpreter whose int, long, float, double and object
 * arrays share one depth index of at most 6. The constructor parks its two arguments at slots 4
 * and 5, and opcodes 1, 4, 21 and 22 push them back onto the stack. Results come out through
 * intValue and value. They are either popped from the top or read upward from the read pointer
 * that opcode 2 sets. Opcode 32 resets the stack so it holds only output.
 */
package io.weldaria.softpos.trustsdk;

 public class getDetails {

	/**
	 * Depth is capped at 6, and any push that reaches depth 5 or 6 overwrites the argument slots 4
	 * and 5.
	 */
	private final int[] intStack = new int[6];

	private final long[] longStack = new long[6];

	private final float[] floatStack = new float[6];

	private final double[] doubleStack = new double[6];

	private final Object[] objectStack = new Object[6];

	private int stackPointer;

	/**
	 * Begins at -1, so opcodes 3 and 8 fail with ArrayIndexOutOfBoundsException until opcode 2 has
	 * positioned it.
	 */
	private int readPointer;

	public int operand;

	public int intValue;

	public long longValue;

	public long longRegister;

	public float floatValue;

	public float floatRegister;

	public double doubleValue;

	public double doubleRegister;

	public Object output;

	public Object value;

	/**
	 * Runs a single stack instruction. Returns 0 when the opcode was handled,
	 * otherwise the unknown opcode itself.
	 */
	public int step(int opcode) {
		final byte operand;
		switch (opcode) {
			case 0:
				break;
			case 1:
				this.objectStack[this.stackPointer++] = this.objectStack[4];
				break;
			case 2:
				// Discards operand entries and points the read pointer at the new top, from which
				// opcodes 3 and 8 read upward one slot per call.
				this.stackPointer -= this.operand;
				this.readPointer = this.stackPointer;
				break;
			case 3:
				this.value = this.objectStack[this.readPointer];
				// Nulls the slot after copying it out, so the stack keeps no reference to the
				// returned object.
				this.objectStack[this.readPointer++] = null;
				break;
			case 4:
				this.objectStack[this.stackPointer++] = this.objectStack[5];
				break;
			case 5:
				this.objectStack[this.stackPointer] = this.objectStack[this.stackPointer - 1];
				this.stackPointer++;
				break;
			case 6:
				this.intStack[this.stackPointer++] = this.operand;
				break;
			case 7:
				this.stackPointer--;
				// Takes the bitwise OR of the top two, so 5 | 3 leaves 7.
				this.intStack[this.stackPointer - 1] |= this.intStack[this.stackPointer];
				break;
			case 8:
				this.intValue = this.intStack[this.readPointer++];
				break;
			case 9:
				this.objectStack[this.stackPointer++] = this.output;
				break;
			case 10:
				this.objectStack[this.stackPointer++] = null;
				break;
			case 11:
				// Compares references with == rather than equals, so two distinct but equal
				// strings give 0; both slots are cleared afterwards.
				operand = this.objectStack[this.stackPointer - 2] == this.objectStack[this.stackPointer - 1] ? (byte)1 : (byte)0;
				this.stackPointer -= 2;
				this.objectStack[this.stackPointer] = null;
				this.objectStack[this.stackPointer + 1] = null;
				this.intValue = operand;
				break;
			case 12:
				this.intStack[this.stackPointer++] = 2;
				break;
			case 13:
				this.intStack[this.stackPointer++] = 2;
				this.stackPointer--;
				this.intStack[this.stackPointer - 1] %= this.intStack[this.stackPointer];
				// Leaves the parity remainder in the int slot but then pops that depth and clears
				// its object slot, so the result sits just above the new top.
				this.objectStack[--this.stackPointer] = null;
				break;
			case 14:
				break;
			case 15:
				this.value = this.objectStack[this.stackPointer - 1];
				this.objectStack[this.stackPointer - 1] = null;
				break;
			case 16:
				this.intStack[this.stackPointer++] = 77;
				this.stackPointer--;
				this.intStack[this.stackPointer - 1] += this.intStack[this.stackPointer];
				// The top x becomes x+77 and is then duplicated, leaving two copies; opcode 25
				// does the same with 23.
				this.intStack[this.stackPointer] = this.intStack[this.stackPointer - 1];
				this.stackPointer++;
				break;
			case 17:
				this.intStack[this.stackPointer++] = 128;
				break;
			case 18:
				this.stackPointer--;
				this.intStack[this.stackPointer - 1] %= this.intStack[this.stackPointer];
				break;
			case 19:
				this.intStack[this.stackPointer++] = 2;
				this.stackPointer--;
				// Gives the parity of the top: 7 gives 1, and -7 gives -1 because the remainder
				// keeps the dividend's sign.
				this.intStack[this.stackPointer - 1] %= this.intStack[this.stackPointer];
				break;
			case 20:
				this.stackPointer--;
				// Works as a truth test, where any nonzero popped value sets intValue to 1; opcode
				// 26 is its inverse.
				operand = this.intStack[this.stackPointer] == 0 ? (byte)0 : (byte)1;
				this.intValue = operand;
				break;
			case 21:
				this.objectStack[this.stackPointer++] = this.objectStack[4];
				this.objectStack[this.stackPointer++] = this.objectStack[5];
				break;
			case 22:
				this.objectStack[this.stackPointer++] = null;
				this.objectStack[this.stackPointer++] = this.objectStack[4];
				break;
			case 23: {
				Object array = this.objectStack[this.stackPointer - 1];
				this.objectStack[this.stackPointer - 1] = null;
				// Replaces the top reference with the length of the int array it holds, and a null
				// or non-int[] object throws.
				this.intStack[this.stackPointer - 1] = ((int[]) array).length;
				break;
			}
			case 24:
				this.objectStack[--this.stackPointer] = null;
				break;
			case 25:
				this.intStack[this.stackPointer++] = 23;
				this.stackPointer--;
				this.intStack[this.stackPointer - 1] += this.intStack[this.stackPointer];
				this.intStack[this.stackPointer] = this.intStack[this.stackPointer - 1];
				this.stackPointer++;
				break;
			case 26:
				operand = this.intStack[--this.stackPointer] != 0 ? (byte)0 : (byte)1;
				this.intValue = operand;
				break;
			case 27:
				// Pops the top int into intValue as it is, with no conversion.
				this.intValue = this.intStack[--this.stackPointer];
				break;
			case 28:
				this.intStack[this.stackPointer++] = 76;
				break;
			case 29:
				this.intStack[this.stackPointer++] = 59;
				break;
			case 30:
				this.intStack[this.stackPointer++] = 36;
				break;
			case 31:
				this.intStack[this.stackPointer++] = 82;
				break;
			case 32:
				// Clears only the object slots below the pointer, not the int slots. Afterwards
				// slot 0 holds output and the depth is 1.
				while (this.stackPointer - 1 >= 0) {
					this.objectStack[this.stackPointer - 1] = null;
					--this.stackPointer;
				}
				this.objectStack[0] = this.output;
				this.stackPointer = 1;
				break;
			default:
				return opcode;
		}

		return 0;
	}

	public getDetails(final Object firstArgument, final Object secondArgument) {
		this.stackPointer = 0;
		this.readPointer = -1;
		this.objectStack[4] = firstArgument;
		// Opcode 1 pushes the first argument, opcode 4 the second, and opcode 21 both in that
		// order.
		this.objectStack[5] = secondArgument;
	}
}
