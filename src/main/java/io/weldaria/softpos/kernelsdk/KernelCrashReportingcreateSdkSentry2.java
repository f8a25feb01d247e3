/*
 * Runs one opcode per call of a seven-slot stack machine whose typed arrays share one stack
 * pointer. The constructor stores one object in slot 4 for opcode 4 to push. Opcode 1 drops a
 * block of intOperand entries and sets the read pointer, which opcodes 2 and 11 then walk upward;
 * it starts at -1, so opcode 1 must run before them. Results come back through objectResult and
 * flag.
 */
package io.weldaria.softpos.kernelsdk;

// Small stack machine: execute runs one opcode and returns 0, or the opcode itself when it is unknown.
public class KernelCrashReportingcreateSdkSentry2 {

	private final int[] intStack = new int[7];
	private final long[] longStack = new long[7];
	private final float[] floatStack = new float[7];
	private final double[] doubleStack = new double[7];
	private final Object[] objectStack = new Object[7];
	private int stackPointer;
	private int readPointer;

	public Object objectInput;
	public long longValue;
	public float floatValue;
	public double doubleInput;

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
				// Unknown opcodes, and opcode 0, come back unchanged; a return of 0 means the
				// opcode was handled.
				return opcode;
			case 1:
				// Pointer 5 and operand 2 give 3 for both pointers, so opcode 2 reads slot 3 and
				// then slot 4.
				stackPointer -= intOperand;
				readPointer = stackPointer;
				return 0;
			case 2:
				objectResult = objectStack[ readPointer ++ ];
				// Clears the slot that was read, so the result is not also held on the stack.
				objectStack[ readPointer - 1 ] = null;
				return 0;
			case 3:
				objectStack[ stackPointer ++ ] = objectInput;
				return 0;
			case 4:
				objectStack[ stackPointer ++ ] = objectStack[ 4 ];
				return 0;
			case 5:
				intStack[ stackPointer ++ ] = 2;
				intStack[ stackPointer ++ ] = 2;
				// Computes 2 % 2, leaving 0 on top.
				intStack[ stackPointer - 2 ] %= intStack[ stackPointer - 1 ];
				--stackPointer;
				return 0;
			case 6:
				objectStack[ -- stackPointer ] = null;
				return 0;
			case 7:
				break;
			case 8:
				// Peeks at the top object and clears its slot but leaves the pointer unchanged.
				objectResult = objectStack[ stackPointer - 1 ];
				objectStack[ stackPointer - 1 ] = null;
				break;
			case 9:
				intStack[ stackPointer ++ ] = intOperand;
				return 0;
			case 10:
				intStack[ stackPointer ++ ] = 115;
				// Adds 115 and then duplicates the result: 10 becomes 125, 125.
				intStack[ stackPointer - 2 ] += intStack[ stackPointer - 1 ];
				--stackPointer;
				// duplicate the top value (the index is taken before the right side is read)
				intStack[ stackPointer ++ ] = intStack[ stackPointer - 2 ];
				return 0;
			case 11:
				flag = intStack[ readPointer ++ ];
				return 0;
			case 12:
				intStack[ stackPointer ++ ] = 128;
				// Reduces the top mod 128: 200 gives 72, while negative values keep their sign.
				intStack[ stackPointer - 2 ] %= intStack[ stackPointer - 1 ];
				--stackPointer;
				return 0;
			case 13:
				intStack[ stackPointer ++ ] = 2;
				// Reduces the top to its parity: 7 gives 1, and -7 gives -1.
				intStack[ stackPointer - 2 ] %= intStack[ stackPointer - 1 ];
				--stackPointer;
				return 0;
			case 14:
				// Flag is 1 only when the popped value is zero; opcode 18 gives the inverse.
				flag = intStack[ -- stackPointer ] != 0 ? 0 : 1;
				return 0;
			case 15:
				intStack[ stackPointer ++ ] = 37;
				// Adds 37 and duplicates the result: 5 becomes 42, 42.
				intStack[ stackPointer - 2 ] += intStack[ stackPointer - 1 ];
				--stackPointer;
				intStack[ stackPointer ++ ] = intStack[ stackPointer - 2 ];
				return 0;
			case 16:
				intStack[ stackPointer ++ ] = 128;
				return 0;
			case 17:
				// The left index is taken before the decrement. With pointer 3, slot 1 %= slot 2
				// and the pointer ends at 2; a zero divisor throws ArithmeticException.
				intStack[ stackPointer - 2 ] %= intStack[ -- stackPointer ];
				return 0;
			case 18:
				flag = intStack[ -- stackPointer ] == 0 ? 0 : 1;
				return 0;
		}

		return 0;
	}

	public KernelCrashReportingcreateSdkSentry2( final Object inputObject ) {
		// Slot 4 is also a stack position, so a push at depth 4 overwrites this object.
		objectStack[ 4 ] = inputObject;

		stackPointer = 0;
		readPointer = -1;
	}
}
