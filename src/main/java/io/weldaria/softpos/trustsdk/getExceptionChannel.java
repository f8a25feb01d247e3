package io.weldaria.softpos.trustsdk;

/**
 * Stack machine whose int, long, float, double and object stacks share one pointer, so a slot
 * number means the same depth in each.
 */
public class getExceptionChannel {
	/**
	 * Eight slots per stack; pushing past depth 8 throws ArrayIndexOutOfBoundsException.
	 */
	private final int[] intStack = new int[8];

	private final long[] longStack = new long[8];

	private final float[] floatStack = new float[8];

	private final double[] doubleStack = new double[8];

	/**
	 * Slots 5, 6 and 7 hold the constructor arguments, so pushing beyond depth 5 overwrites them.
	 */
	private final Object[] objectStack = new Object[8];

	private int sp, readIndex;

	public int operand, result;

	public Object input, temp;

	public float floatValue, floatValue2;

	public double doubleValue, doubleValue2;

	public long longValue, counter;

	// Runs one stack-machine operation; returns 0 when handled, otherwise the unknown opcode.
	public int execute (int index) {
		switch (index) {
			case 1 :
				objectStack[sp++] = input;
				return 0;
			case 2 : {
				Object value = objectStack[--sp];
				objectStack[sp] = null;
				// The popped object becomes the new slot 7, read later by opcodes 12 and 42.
				objectStack[7] = value;
				return 0;
			}
			case 3 :
				sp -= operand;
				readIndex = sp;
				return 0;
			case 4 :
				// Before opcode 3 has run, readIndex is -1 and this read throws.
				temp = objectStack[readIndex];
				objectStack[readIndex++] = null;
				return 0;
			case 5 :
				intStack[sp++] = operand;
				return 0;
			case 6 :
				objectStack[sp++] = objectStack[5];
				return 0;
			case 7 :
				result = intStack[--sp];
				return 0;
			case 8 :
				objectStack[sp++] = objectStack[6];
				return 0;
			case 9 :
				objectStack[sp++] = objectStack[5];
				intStack[sp++] = 1;
				return 0;
			case 10 :
				result = intStack[readIndex++];
				return 0;
			case 11 : {
				sp = sp - 2;
				Object first = objectStack[sp];
				objectStack[sp] = null;
				Object second = objectStack[sp + 1];
				objectStack[sp + 1] = null;
				// Compares references, not equals(): two equal but distinct strings give 0.
				result = first == second ? 1 : 0;
				return 0;
			}
			case 12 :
				objectStack[sp++] = objectStack[7];
				return 0;
			case 13 :
				temp = objectStack[sp - 1];
				objectStack[sp - 1] = null;
				return 0;
			case 14 :
				intStack[sp++] = 2;
				return 0;
			case 15 :
				intStack[sp] = 2;
				// Java keeps the dividend's sign: -3 % 2 is -1.
				intStack[sp - 1] %= intStack[sp];
				objectStack[--sp] = null;
				return 0;
			case 16 :
				intStack[sp] = 2;
				intStack[sp - 1] %= intStack[sp];
				return 0;
			case 17 :
				objectStack[--sp] = null;
				return 0;
			case 18 :
				intStack[sp++] = 67;
				return 0;
			case 19 :
				// Adds the top into the one below and leaves two copies, e.g. [3, 4] becomes [7,
				// 7].
				sp--;
				intStack[sp - 1] += intStack[sp];
				intStack[sp] = intStack[sp - 1];
				sp++;
				return 0;
			case 20 :
				intStack[sp] = 128;
				intStack[sp - 1] %= intStack[sp];
				return 0;
			case 21 :
				result = intStack[--sp] != 0 ? 1 : 0;
				return 0;
			case 22 :
				sp--;
				intStack[sp - 1] %= intStack[sp];
				return 0;
			case 23 :
				intStack[sp++] = 23;
				return 0;
			case 24 :
				intStack[sp++] = 0;
				return 0;
			case 25 :
				sp--;
				intStack[sp - 1] /= intStack[sp];
				return 0;
			case 26 :
				intStack[sp++] = 11;
				return 0;
			case 27 :
				sp--;
				intStack[sp - 1] += intStack[sp];
				intStack[sp] = intStack[sp - 1];
				sp++;
				intStack[sp++] = 128;
				return 0;
			case 28 :
				result = intStack[--sp] == 0 ? 1 : 0;
				return 0;
			case 29 :
				intStack[sp++] = 2;
				intStack[sp++] = 4;
				return 0;
			case 30 :
				sp--;
				intStack[sp - 1] += intStack[sp];
				return 0;
			case 31 :
				intStack[sp++] = 44;
				return 0;
			case 32 :
				intStack[sp++] = 86;
				return 0;
			case 33 :
				intStack[sp++] = 1;
				return 0;
			case 34 :
				intStack[sp++] = 0;
				return 0;
			case 35 :
				// Clears only the slots below sp, which include slots 5 to 7 once sp exceeds 5.
				for (int i = sp - 1; i >= 0; i--) {
					objectStack[i] = null;
				}
				sp = 0;
				objectStack[sp++] = input;
				return 0;
			case 36 :
				intStack[sp++] = 2;
				intStack[sp] = 2;
				intStack[sp - 1] %= intStack[sp];
				return 0;
			case 37 :
				return 0;
			case 38 :
				// Adds 103 to the top and pushes a copy, e.g. [5] becomes [108, 108].
				intStack[sp] = 103;
				intStack[sp - 1] += intStack[sp];
				intStack[sp] = intStack[sp - 1];
				sp++;
				return 0;
			case 39 :
				objectStack[sp++] = null;
				return 0;
			case 40 :
				intStack[sp++] = 92;
				return 0;
			case 41 :
				intStack[sp++] = 19;
				return 0;
			case 42 :
				objectStack[sp++] = objectStack[6];
				objectStack[sp++] = objectStack[7];
				return 0;
			case 43 :
				intStack[sp++] = 119;
				return 0;
			case 44 :
				intStack[sp] = intStack[sp - 1];
				sp++;
				intStack[sp++] = 128;
				return 0;
			case 45 :
				intStack[sp] = 97;
				intStack[sp - 1] += intStack[sp];
				intStack[sp] = intStack[sp - 1];
				sp++;
				return 0;
			case 46 :
				intStack[sp++] = 41;
				intStack[sp] = 0;
				intStack[sp - 1] /= intStack[sp];
				return 0;
			case 47 :
				intStack[sp++] = 12;
				return 0;
			case 48 :
				intStack[sp++] = 34;
				return 0;
			case 49 :
				intStack[sp++] = 85;
				return 0;
			case 50 : {
				Object array = objectStack[sp - 1];
				objectStack[sp - 1] = null;
				// Throws ClassCastException unless the top object is an int[].
				intStack[sp - 1] = ((int[])array).length;
				objectStack[--sp] = null;
				return 0;
			}
			case 51 :
				intStack[sp++] = 56;
				return 0;
		}
		return index;
	}

	public getExceptionChannel (Object obj1, Object obj2, Object obj3) {
		objectStack[5] = obj1;
		objectStack[6] = obj2;
		objectStack[7] = obj3;
		sp = 0;
		readIndex = -1;
	}

	/**
	 * Slot 7 stays null here until opcode 2 fills it.
	 */
	public getExceptionChannel (Object obj1, Object obj2) {
		objectStack[5] = obj1;
		objectStack[6] = obj2;
		sp = 0;
		readIndex = -1;
	}
}
