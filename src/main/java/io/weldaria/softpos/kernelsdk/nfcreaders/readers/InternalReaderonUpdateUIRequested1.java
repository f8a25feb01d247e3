/*
 * Runs one instruction per runUpdateStep call over parallel four-slot stacks that share the
 * pointer sp, with the constructor value held in object slot 3. Data comes in through result and
 * intValue and goes out through flag and objectRegister. Instruction 9 has to set cursor, which
 * starts at -1, before 10 reads from it.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers;

//@formatter:off
/* Stack-based step interpreter: each call runs one instruction and returns 0,
   or returns the instruction number unchanged when it is not known. */
public class InternalReaderonUpdateUIRequested1 {
	public Object result;
	public int intValue;
	public Object objectRegister;
	public double doubleRegister;
	public int flag;
	public double secondDoubleRegister;
	public long longRegister;
	public long secondLongRegister;
	public float floatRegister;
	public float secondFloatRegister;
	private final int[] intStack = new int[4];
	private final long[] longStack = new long[4];
	private final float[] floatStack = new float[4];
	private final double[] doubleStack = new double[4];
	private final Object[] objectStack = new Object[4];
	private int sp;
	private int cursor;

	public int runUpdateStep(int ip) {
		switch (ip) {
			case 1:
				// Pushes the result field, so here result serves as an input as well as an output.
				objectStack[sp++] = result;
				return 0;

			case 2:
				intStack[sp++] = 2;
				intStack[sp++] = 2;
				return 0;

			case 3:
				--sp;
				intStack[sp-1] %= intStack[sp];
				--sp;
				objectStack[sp] = null;
				return 0;

			case 4:
				break;

			case 5:
				// Moves the top object into objectRegister without lowering sp, then breaks to the
				// final return 0.
				objectRegister = objectStack[sp-1];
				objectStack[sp-1] = null;
				break;

			case 6:
				intStack[sp++] = intValue;
				return 0;

			case 7:
				intStack[sp] = 73;
				intStack[sp-1] += intStack[sp];
				intStack[sp] = intStack[sp-1];
				++sp;
				return 0;

			case 8:
				intStack[sp] = 128;
				intStack[sp-1] %= intStack[sp];
				return 0;

			case 9:
				// Drops intValue entries and points cursor at the first one dropped: sp 3 with
				// intValue 2 sets both sp and cursor to 1.
				cursor = sp = sp - intValue;
				return 0;

			case 10:
				flag = intStack[cursor++];
				return 0;

			case 11:
				intStack[sp++] = 2;
				return 0;

			case 12:
				--sp;
				intStack[sp-1] %= intStack[sp];
				return 0;

			case 13:
				flag = intStack[--sp]!=0?0:1;
				return 0;

			case 14:
				objectStack[sp++] = null;
				return 0;

			case 15:
				{
					// Treats the top object as an int array and writes its length into the
					// matching int slot, then pops and clears the object slot. Any other type
					// throws ClassCastException.
					final Object array = objectStack[sp-1];
					objectStack[sp-1] = null;
					intStack[sp-1] = ((int[])array).length;
					objectStack[--sp] = null;
				}
				return 0;

			case 16:
				flag = intStack[--sp];
				return 0;

			case 17:
				intStack[sp++] = 20;
				return 0;

			case 18:
				intStack[sp++] = 60;
				return 0;

			case 19:
				// Clears the occupied object slots and restarts the stack with result as its only
				// entry.
				for (int index = sp - 1; index >= 0; --index)
					objectStack[index] = null;
				sp = 1;
				objectStack[0] = result;
				return 0;

			default:
				return ip;
		}
		return 0;
	}
	public InternalReaderonUpdateUIRequested1(Object value) {
		// Slot 3 is the last of the four slots, so a fourth push overwrites this value.
		objectStack[3] = value;
		sp = 0;
		cursor = -1;
	}

}//@formatter:on
