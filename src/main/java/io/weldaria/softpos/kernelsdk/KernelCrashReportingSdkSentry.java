/*
 * Runs one opcode per call of a stack machine with eight slots, whose typed arrays share one stack
 * pointer. The constructor places three objects in slots 4, 5 and 6 for several push opcodes to
 * copy. Slot 7 is a scratch register, written by opcode 15 and pushed back by opcode 17. Opcode 3
 * sets the read pointer that opcodes 4, 9 and 24 walk upward, and it starts at -1, so opcode 3
 * must come first. Opcode 41 clears the stack and restarts it with objectInput as the only entry.
 */
package io.weldaria.softpos.kernelsdk;

// Small stack machine: execute runs one opcode and returns 0, or the opcode itself when it is unknown.
public class KernelCrashReportingSdkSentry {

	private final int[] intStack = new int[8];
	private final long[] longStack = new long[8];
	private final float[] floatStack = new float[8];
	private final double[] doubleStack = new double[8];
	private final Object[] objectStack = new Object[8];
	/**
	 * Next free slot, shared by all the typed arrays.
	 */
	private int stackPointer;
	private int readPointer;

	public Object objectInput;
	public long longInput;
	public float floatValue;
	public double doubleValue;

	public Object objectResult;
	public long longResult;
	public float floatResult;
	public double doubleResult;
	public int flag;

	public int intOperand;

	public int execute( int opcode ) {
		switch ( opcode ) {
			case 0 :
			default:
				// Unknown opcodes, and opcode 0, are returned as they are; handled ones return 0.
				return opcode;
			case 1:
				// Slots 4 to 7 are also stack positions, so once the depth passes 4, pushes
				// overwrite the constructor objects and the scratch slot.
				objectStack[ stackPointer ++ ] = objectStack[ 5 ];
				return 0;
			case 2:
				objectStack[ stackPointer ++ ] = objectInput;
				return 0;
			case 3:
				// Pointer 6 and operand 3 give 3 for both pointers, so opcode 4 then yields slots
				// 3, 4 and 5 in push order.
				stackPointer -= intOperand;
				readPointer = stackPointer;
				return 0;
			case 4:
				objectResult = objectStack[ readPointer ++ ];
				objectStack[ readPointer - 1 ] = null;
				return 0;
			case 5:
				objectStack[ stackPointer ++ ] = objectStack[ 6 ];
				return 0;
			case 6:
				intStack[ stackPointer ++ ] = intOperand;
				return 0;
			case 7:
				flag = intStack[ -- stackPointer ] == 0 ? 0 : 1;
				return 0;
			case 8:
				longStack[ stackPointer ++ ] = longInput;
				return 0;
			case 9:
				longResult = longStack[ readPointer ++ ];
				return 0;
			case 10:
				objectStack[ stackPointer ++ ] = objectStack[ 4 ];
				return 0;
			case 11:
				// Sets flag to 1 for a non-null popped object and 0 for null; the slot is cleared
				// either way.
				flag = objectStack[ -- stackPointer ] == null ? 0 : 1;
				objectStack[ stackPointer ] = null;
				return 0;
			case 12:
				// duplicate the top value (the index is taken before the right side is read)
				objectStack[ stackPointer ++ ] = objectStack[ stackPointer - 2 ];
				return 0;
			case 13:
				objectStack[ stackPointer ++ ] = objectStack[ 5 ];
				objectStack[ stackPointer ++ ] = objectStack[ 6 ];
				return 0;
			case 14:
				objectStack[ -- stackPointer ] = null;
				return 0;
			case 15:
				// move the top value into slot 7 and put slot 4 in its place
				objectStack[ 7 ] = objectStack[ -- stackPointer ];
				// The freed slot is filled again at once, so the depth is unchanged and slot 7
				// keeps the old top for opcode 17.
				objectStack[ stackPointer ] = null;
				objectStack[ stackPointer ++ ] = objectStack[ 4 ];
				return 0;
			case 16:
				objectResult = objectStack[ stackPointer - 1 ];
				objectStack[ stackPointer - 1 ] = null;
				return 0;
			case 17:
				objectStack[ stackPointer ++ ] = objectStack[ 7 ];
				return 0;
			case 18:
				intStack[ stackPointer ++ ] = 2;
				return 0;
			case 19:
				// The left index is read before the decrement. With pointer 3, slot 1 %= slot 2
				// and the pointer ends at 2.
				intStack[ stackPointer - 2 ] %= intStack[ -- stackPointer ];
				return 0;
			case 20:
				intStack[ stackPointer - 2 ] %= intStack[ -- stackPointer ];
				// With pointer 4, slot 2 becomes slot 2 % slot 3, then object slot 2 is cleared
				// and the pointer ends at 2, leaving the remainder just above the top.
				objectStack[ -- stackPointer ] = null;
				return 0;
			case 21:
				break;
			case 22:
				intStack[ stackPointer ++ ] = 2;
				// Computes parity, then pops an object at the same index, so the int result sits
				// above the top afterwards.
				intStack[ stackPointer - 2 ] %= intStack[ stackPointer - 1 ];
				--stackPointer;
				objectStack[ -- stackPointer ] = null;
				break;
			case 23:
				// Adds 85 and then duplicates the result: 10 becomes 95, 95.
				intStack[ stackPointer ++ ] = 85;
				intStack[ stackPointer - 2 ] += intStack[ stackPointer - 1 ];
				--stackPointer;
				intStack[ stackPointer ++ ] = intStack[ stackPointer - 2 ];
				return 0;
			case 24:
				flag = intStack[ readPointer ++ ];
				return 0;
			case 25:
				intStack[ stackPointer ++ ] = 128;
				// Reduces the top mod 128: 200 gives 72, while -5 stays -5 because Java keeps the
				// dividend's sign.
				intStack[ stackPointer - 2 ] %= intStack[ stackPointer - 1 ];
				--stackPointer;
				return 0;
			case 26:
				// Flag is 1 only when the popped value is zero; opcode 7 gives the inverse.
				flag = intStack[ -- stackPointer ] != 0 ? 0 : 1;
				return 0;
			case 27:
				// Adds 63 to the top value and drops the constant; opcode 30 does the same with
				// 53.
				intStack[ stackPointer ++ ] = 63;
				intStack[ stackPointer - 2 ] += intStack[ stackPointer - 1 ];
				--stackPointer;
				return 0;
			case 28:
				intStack[ stackPointer ++ ] = intStack[ stackPointer - 2 ];
				intStack[ stackPointer ++ ] = 128;
				break;
			case 29:
				intStack[ stackPointer ++ ] = 2;
				intStack[ stackPointer - 2 ] %= intStack[ stackPointer - 1 ];
				--stackPointer;
				break;
			case 30:
				intStack[ stackPointer ++ ] = 53;
				intStack[ stackPointer - 2 ] += intStack[ stackPointer - 1 ];
				--stackPointer;
				return 0;
			case 31:
				intStack[ stackPointer ++ ] = intStack[ stackPointer - 2 ];
				return 0;
			case 32:
				intStack[ stackPointer ++ ] = 128;
				return 0;
			case 33:
				// Pushes null, which opcode 11 would report as flag 0.
				objectStack[ stackPointer ++ ] = null;
				return 0;
			case 34:
				flag = intStack[ -- stackPointer ];
				return 0;
			case 35:
				intStack[ stackPointer ++ ] = 11;

				break;
			case 36:
				intStack[ stackPointer ++ ] = 53;
				return 0;
			case 37:
				intStack[ stackPointer ++ ] = 0;
				return 0;
			case 38:
				intStack[ stackPointer ++ ] = 1;
				return 0;
			case 39:
				intStack[ stackPointer ++ ] = 39;
				return 0;
			case 40:
				intStack[ stackPointer ++ ] = 42;
				return 0;
			case 41:
				int i = stackPointer - 1;

				// Clears every object slot below the pointer, including slots 4 to 6 when the
				// depth had passed them; the read pointer is left unchanged.
				while ( i >= 0 )
					objectStack[ i -- ] = null;

				stackPointer = 1;
				objectStack[ 0 ] = objectInput;

				return 0;
		}

		return 0;
	}

	public KernelCrashReportingSdkSentry( final Object objectInput, final Object objectInput1, final Object objectInput2 ) {
		objectStack[ 4 ] = objectInput;
		objectStack[ 5 ] = objectInput1;
		objectStack[ 6 ] = objectInput2;

		stackPointer = 0;
		readPointer = -1;
	}
}
