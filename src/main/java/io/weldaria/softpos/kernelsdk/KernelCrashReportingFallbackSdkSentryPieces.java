/*
 * Runs one opcode per call of a small stack machine whose typed arrays share a single stack
 * pointer, so an index names the same position in each array. The constructor puts its object in
 * object slot 4, and opcode 1 pushes copies of it. Callers set operand or inputObject before the
 * opcodes that read them, then read resultObject or condition afterwards. Opcode 2 must run before
 * opcodes 3 and 13, because the frame pointer they read from starts at -1.
 */
package io.weldaria.softpos.kernelsdk;

// Small stack machine: execute runs one opcode and returns 0, or the opcode itself when it is unknown.
public class KernelCrashReportingFallbackSdkSentryPieces {

	private final int[] intStack = new int[7];
	private final long[] longStack = new long[7];
	private final float[] floatStack = new float[7];
	private final double[] doubleStack = new double[7];
	private final Object[] objectStack = new Object[7];
	/**
	 * Next free slot in every array: pushes use it and then increment it, and pops decrement it
	 * first.
	 */
	private int stackPointer;
	/**
	 * Start of the block that opcode 2 drops; opcodes 3 and 13 read upward from here.
	 */
	private int framePointer;

	public Object inputObject;
	public long longValue;
	public float floatValue;
	public double doubleValue;

	public Object resultObject;
	public long spareLong;
	public float floatResult;
	public double doubleResult;
	public int condition;

	public int operand;

	public int execute( int opcode ) {
		switch ( opcode ) {
			case 0 :
			default:
				// Opcode 0 and unknown values come back unchanged, so a nonzero return marks an
				// opcode that was not handled.
				return opcode;
			case 1:
				objectStack[ stackPointer ++ ] = objectStack[ 4 ];
				return 0;
			case 2:
				// Pointer 5 and operand 2 leave both pointers at 3, so later reads go through
				// slots 3 and 4 in push order.
				stackPointer -= operand;
				framePointer = stackPointer;
				return 0;
			case 3:
				resultObject = objectStack[ framePointer ++ ];
				// Clears the slot that was read, so the stack keeps no reference to the result.
				objectStack[ framePointer - 1 ] = null;
				return 0;
			case 4:
				objectStack[ stackPointer ++ ] = inputObject;
				return 0;
			case 5:
				intStack[ stackPointer ++ ] = 2;
				intStack[ stackPointer ++ ] = 2;
				// Computes 2 % 2 and leaves the single value 0 on top.
				intStack[ stackPointer - 2 ] %= intStack[ stackPointer - 1 ];
				--stackPointer;
				return 0;
			case 6:
				objectStack[ -- stackPointer ] = null;
				return 0;
			case 7:
				resultObject = objectStack[ stackPointer - 1 ];
				objectStack[ stackPointer - 1 ] = null;
				return 0;
			case 8:
				break;
			case 9:
				intStack[ stackPointer ++ ] = operand;
				break;
			case 10:
				intStack[ stackPointer ++ ] = 15;
				// Adds 15 to the value below the constant and drops the constant: 5 becomes 20.
				intStack[ stackPointer - 2 ] += intStack[ stackPointer - 1 ];
				--stackPointer;
				return 0;
			case 11:
				// duplicate the top value (the index is taken before the right side is read)
				intStack[ stackPointer ++ ] = intStack[ stackPointer - 2 ];
				intStack[ stackPointer ++ ] = 128;
				return 0;
			case 12:
				// The left index is taken before the decrement. With pointer 3, slot 1 becomes
				// slot 1 % slot 2 and the pointer ends at 2; a zero divisor throws
				// ArithmeticException.
				intStack[ stackPointer - 2 ] %= intStack[ -- stackPointer ];
				return 0;
			case 13:
				condition = intStack[ framePointer ++ ];
				return 0;
			case 14:
				intStack[ stackPointer ++ ] = 2;
				return 0;
			case 15:
				// Sets condition to 1 for a nonzero popped value and 0 for zero; opcode 18 gives
				// the inverse.
				condition = intStack[ -- stackPointer ] == 0 ? 0 : 1;
				return 0;
			case 16:
				intStack[ stackPointer ++ ] = 105;
				intStack[ stackPointer - 2 ] += intStack[ stackPointer - 1 ];
				--stackPointer;
				return 0;
			case 17:
				intStack[ stackPointer ++ ] = intStack[ stackPointer - 2 ];
				intStack[ stackPointer ++ ] = 128;
				// Leaves the original and its copy mod 128: 300 gives 300 then 44, while -5 stays
				// -5 because Java keeps the dividend's sign.
				intStack[ stackPointer - 2 ] %= intStack[ stackPointer - 1 ];
				--stackPointer;
				return 0;
			case 18:
				condition = intStack[ -- stackPointer ] != 0 ? 0 : 1;
				return 0;
		}

		return 0;
	}

	public KernelCrashReportingFallbackSdkSentryPieces( final Object inputObject ) {
		// Slot 4 lies inside the stack range, so a push at depth 4 overwrites this object.
		objectStack[ 4 ] = inputObject;

		stackPointer = 0;
		framePointer = -1;
	}
}
