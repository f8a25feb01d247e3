/*
 * Runs one instruction per runPaymentStep call against parallel seven-slot stacks of ints, longs,
 * floats, doubles and objects that all share one pointer sp. The constructors seed object slots 4
 * to 6, and instructions 7, 8, 36, 40 and 45 push copies of those slots. Callers pass data in
 * through input and operand and read it back from result and flag. Instruction 2 has to run before
 * 3 or 15, because cursor starts at -1 and only 2 sets it to a real index.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers;

//@formatter:off
/* Stack-based step interpreter: each call runs one instruction and returns 0,
   or returns the instruction number unchanged when it is not known. */
public class InternalReaderonPaymentNetworkDetected1 {
	public Object result;
	public float floatRegister;
	public double doubleRegister;
	public Object input;
	public int flag;
	public float secondFloatRegister;
	public long longRegister;
	public long secondLongRegister;
	public int operand;
	public double secondDoubleRegister;
	/**
	 * All five arrays are indexed by the same sp, so a push on any one of them advances the shared
	 * pointer. Going past index 6 throws ArrayIndexOutOfBoundsException.
	 */
	private final int[] intStack = new int[7];
	private final long[] longStack = new long[7];
	private final float[] floatStack = new float[7];
	private final double[] doubleStack = new double[7];
	private final Object[] objectStack = new Object[7];
	private int sp;
	/**
	 * Read position set by instruction 2 and advanced by 3 and 15.
	 */
	private int cursor;

	/**
	 * Returns 0 after any known instruction and returns ip itself for any other number, so a
	 * non-zero result marks an unhandled step; cases 38 and 39 reach the final return 0 through
	 * break.
	 */
	public int runPaymentStep(int ip) {
		switch (ip) {
			case 1:
				objectStack[sp++] = input;
				return 0;

			case 2:
				// Drops operand entries at once, so later 3 or 15 calls read them back in push
				// order: with sp 5 and operand 3, both sp and cursor become 2.
				sp = sp - operand;
				cursor = sp;
				return 0;

			case 3:
				result = objectStack[cursor];
				// Each slot is cleared as it is read, which releases the reference while cursor
				// walks forward.
				objectStack[cursor++] = null;
				return 0;

			case 4:
				intStack[sp++] = operand;
				return 0;

			case 5:
				objectStack[sp-1] = null;
				objectStack[sp-1] = objectStack[4];
				return 0;

			case 6:
				objectStack[--sp] = null;
				return 0;

			case 7:
				objectStack[sp++] = objectStack[5];
				return 0;

			case 8:
				objectStack[sp++] = objectStack[4];
				return 0;

			case 9:
				flag = intStack[--sp];
				return 0;

			case 10:
				flag = intStack[--sp]==0?0:1;
				return 0;

			case 11:
				// The copy written at sp is overwritten by -1, so [7] becomes [7, -1], and 7 is
				// kept in int slot 5 for instruction 14 to push back.
				intStack[sp] = intStack[sp-1];
				intStack[5] = intStack[sp];
				intStack[sp++] = -1;
				return 0;

			case 12:
				sp -= 2;
				// Pops two ints and sets flag to 0 when they are equal and 1 otherwise.
				flag = intStack[sp]==intStack[sp+1]?0:1;
				return 0;

			case 13:
				flag = intStack[--sp]!=0?0:1;
				return 0;

			case 14:
				intStack[sp++] = intStack[5];
				return 0;

			case 15:
				flag = intStack[cursor++];
				return 0;

			case 16:
				intStack[sp++] = 0;
				return 0;

			case 17:
				// Sets flag to 0 for a null reference and 1 otherwise, and clears the popped slot.
				flag = objectStack[--sp]==null?0:1;
				objectStack[sp] = null;
				return 0;

			case 18:
				objectStack[sp] = objectStack[sp-1];
				++sp;
				return 0;

			case 19:
				result = objectStack[sp-1];
				objectStack[sp-1] = null;
				return 0;

			case 20:
				intStack[sp++] = 2;
				return 0;

			case 21:
				intStack[sp] = 2;
				// Stores 2 just above the top without moving sp, so the top becomes top % 2: 7
				// becomes 1.
				intStack[sp-1] %= intStack[sp];
				return 0;

			case 22:
				intStack[sp] = 2;
				intStack[sp+1] = 2;
				++sp;
				intStack[sp-1] %= intStack[sp];
				return 0;

			case 23:
				intStack[sp++] = 2;
				intStack[sp++] = 2;
				return 0;

			case 24:
				--sp;
				// Pops the divisor and replaces the value below it with the remainder: [9, 4]
				// becomes [1].
				intStack[sp-1] %= intStack[sp];
				return 0;

			case 25:
				intStack[sp++] = 93;
				return 0;

			case 26:
				--sp;
				intStack[sp-1] += intStack[sp];
				return 0;

			case 27:
				intStack[sp] = intStack[sp-1];
				++sp;
				return 0;

			case 28:
				intStack[sp++] = 128;
				return 0;

			case 29:
				intStack[sp] = 93;
				intStack[sp+1] = 0;
				++sp;
				intStack[sp-1] /= intStack[sp];
				return 0;

			case 30:
				intStack[sp] = 73;
				intStack[sp-1] += intStack[sp];
				return 0;

			case 31:
				intStack[sp] = intStack[sp-1];
				// Duplicates the top and reduces the copy modulo 128: [300] becomes [300, 44].
				intStack[sp+1] = 128;
				++sp;
				intStack[sp-1] %= intStack[sp];
				return 0;

			case 32:
				intStack[sp++] = 1;
				return 0;

			case 33:
				intStack[sp++] = 55;
				return 0;

			case 34:
				intStack[sp++] = 87;
				return 0;

			case 35:
				// Clears every object slot below sp and restarts the stack with input as its only
				// entry.
				for (int index = sp - 1; index >= 0; --index)
					objectStack[index] = null;
				sp = 1;
				objectStack[0] = input;
				return 0;

			case 36:
				objectStack[sp++] = objectStack[6];
				return 0;

			case 37:
				--sp;
				// Takes a modulo on the int stack and pops one object slot in the same step, so sp
				// drops by two.
				intStack[sp-1] %= intStack[sp];
				--sp;
				objectStack[sp] = null;
				return 0;

			case 38:
				break;

			case 39:
				// Adds 9 to the top and duplicates the sum: [4] becomes [13, 13].
				intStack[sp] = 9;
				intStack[sp-1] += intStack[sp];
				intStack[sp] = intStack[sp-1];
				++sp;
				break;

			case 40:
				objectStack[sp++] = objectStack[4];
				objectStack[sp++] = objectStack[5];
				objectStack[sp++] = objectStack[6];
				return 0;

			case 41:
				intStack[sp++] = 85;
				return 0;

			case 42:
				// Adds the top into the value below it, copies the sum over the top, then pushes
				// 128: [3, 4] becomes [7, 7, 128].
				intStack[sp-2] += intStack[sp-1];
				intStack[sp-1] = intStack[sp-2];
				intStack[sp++] = 128;
				return 0;

			case 43:
				objectStack[sp++] = null;
				return 0;

			case 44:
				intStack[sp++] = 51;
				return 0;

			case 45:
				objectStack[sp++] = objectStack[4];
				objectStack[sp++] = objectStack[5];
				return 0;

			case 46:
				intStack[sp++] = 17;
				return 0;

			case 47:
				intStack[sp++] = 58;
				return 0;

			case 48:
				intStack[sp] = 0;
				intStack[sp-1] /= intStack[sp];
				return 0;

			case 49:
				// Adds 61 and duplicates the sum: [5] becomes [66, 66].
				intStack[sp] = 61;
				intStack[sp-1] += intStack[sp];
				intStack[sp] = intStack[sp-1];
				++sp;
				return 0;

			case 50:
				intStack[sp] = 128;
				intStack[sp-1] %= intStack[sp];
				return 0;

			case 51:
				intStack[sp] = 68;
				intStack[sp+1] = 0;
				++sp;
				intStack[sp-1] /= intStack[sp];
				return 0;

			default:
				return ip;
		}
		return 0;
	}
	public InternalReaderonPaymentNetworkDetected1(Object first, Object second) {
		// Pushes that reach index 4 overwrite these arguments.
		objectStack[4] = first;
		objectStack[5] = second;
		sp = 0;
		cursor = -1;
	}

	public InternalReaderonPaymentNetworkDetected1(Object first, Object second, Object third) {
		// Also fills slot 6, which 36 and 40 push. With the two-argument constructor that slot
		// stays null.
		objectStack[4] = first;
		objectStack[5] = second;
		objectStack[6] = third;
		sp = 0;
		cursor = -1;
	}

}//@formatter:on
