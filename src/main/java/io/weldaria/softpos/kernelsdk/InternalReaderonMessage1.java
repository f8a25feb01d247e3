/*
 * Runs a small interpreter over five parallel typed stacks that share one top index. Callers set
 * operand and input, then call execute with an instruction code, and read results from result and
 * popped rather than from the return value. The constructors store two or three objects in object
 * slots 4 to 6, which several instructions copy onto the stack. Instruction 2 must run before 3 or
 * 10, because frameBase starts at -1 and those instructions read from it.
 */
package io.weldaria.softpos.kernelsdk;

// Small stack machine: each call to execute runs one instruction on the typed stacks.
public class InternalReaderonMessage1 {
	public int operand;

	public Object input;

	/**
	 * All five arrays are indexed by the same stackTop, so an int push followed by an object push
	 * uses consecutive slots of different arrays. More than seven live entries throws
	 * ArrayIndexOutOfBoundsException, and object pushes that reach index 4 overwrite the
	 * constructor's objects.
	 */
	private final int[] intStack = new int[7];
	private final long[] longStack = new long[7];
	private final float[] floatStack = new float[7];
	private final double[] doubleStack = new double[7];
	private final Object[] objectStack = new Object[7];
	private int stackTop;
	/**
	 * Start of the segment that instructions 3 and 10 read upward from; instruction 2 sets it to
	 * the lowered top.
	 */
	private int frameBase;

	// Intermediate result slots:
	public int result;
	public Object popped;
	public long scratchLong1;
	public long scratchLong2;
	public float scratchFloat1;
	public float scratchFloat2;
	public double scratchDouble1;
	public double scratchDouble2;

	// Returns 0 when the instruction was handled, otherwise the unknown instruction code.
	public int execute(int bci) {
		switch (bci) {
		case 1:
			{ objectStack[stackTop++] = input; return 0; }
		case 2:
			{ frameBase = stackTop -= operand; return 0; }
		case 3:
			{ int slot = frameBase; frameBase = slot + 1; Object value = objectStack[slot]; objectStack[slot] = null; popped = value; return 0; }
		case 4:
			{ intStack[stackTop++] = operand; return 0; }
		case 5:
			// pop the top object and put the first captured object in its place
			{ int tt = stackTop; stackTop = tt - 1; objectStack[tt - 1] = null; stackTop = tt; objectStack[tt - 1] = objectStack[4]; return 0; }
		case 6:
			{ int tt = --stackTop; objectStack[tt] = null; return 0; }
		case 7:
			{ objectStack[stackTop++] = objectStack[5]; return 0; }
		case 8:
			{ objectStack[stackTop++] = objectStack[4]; return 0; }
		case 9:
			{ intStack[stackTop++] = 1; return 0; }
		case 10:
			{ result = intStack[frameBase++]; return 0; }
		case 11:
			{ intStack[stackTop++] = 2; return 0; }
		// Pushes 2 and folds it straight back in, so the top is replaced by its remainder mod 2 (7
		// becomes 1) and the net top index is unchanged.
		case 12:
			{ int tt = stackTop; stackTop = tt + 1; intStack[tt] = 2; stackTop = tt; intStack[tt - 1] = (intStack[tt - 1] % intStack[tt]); return 0; }
		case 13:
			break;
		case 14:
			// takes the top object without moving the stack pointer
			{ int tt = stackTop; Object value = objectStack[tt - 1]; objectStack[tt - 1] = null; popped = value; break; }
		case 15:
			{ intStack[stackTop++] = 49; return 0; }
		case 16:
			{ int tt = stackTop; stackTop = tt - 1; intStack[tt - 2] = (intStack[tt - 2] + intStack[tt - 1]); stackTop = tt; intStack[tt - 1] = intStack[tt - 2]; stackTop = tt + 1; intStack[tt] = 128; return 0; }
		case 17:
			{ int tt = stackTop; stackTop = tt - 1; intStack[tt - 2] = (intStack[tt - 2] % intStack[tt - 1]); return 0; }
		case 18:
			{ int tt = --stackTop; result = (intStack[tt] != 0) ? 0 : 1; return 0; }
		case 19:
			{ objectStack[stackTop++] = objectStack[6]; return 0; }
		case 20:
			{ int tt = stackTop; stackTop = tt + 1; intStack[tt] = 125; stackTop = tt; intStack[tt - 1] = (intStack[tt - 1] + intStack[tt]); return 0; }
		case 21:
			{ int tt = stackTop; stackTop = tt + 1; intStack[tt] = intStack[tt - 1]; stackTop = tt + 2; intStack[tt + 1] = 128; stackTop = tt + 1; intStack[tt] = (intStack[tt] % intStack[tt + 1]); return 0; }
		case 22:
			{ int tt = --stackTop; result = (intStack[tt] == 0) ? 0 : 1; return 0; }
		case 23:
			{ objectStack[stackTop++] = null; return 0; }
		case 24:
			{ result = intStack[--stackTop]; return 0; }
		case 25:
			{ intStack[stackTop++] = 0; return 0; }
		case 26:
			{ for (int i = stackTop - 1; i >= 0; --i) { objectStack[i] = null; } stackTop = 1; objectStack[0] = input; return 0; }
		case 27:
			{ int tt = stackTop; stackTop = tt + 1; objectStack[tt] = objectStack[4]; stackTop = tt + 2; objectStack[tt + 1] = objectStack[5]; return 0; }
		case 28:
			{ int tt = stackTop; stackTop = tt + 1; intStack[tt] = 121; stackTop = tt; intStack[tt - 1] = (intStack[tt - 1] + intStack[tt]); return 0; }
		case 29:
			{ int tt = stackTop; stackTop = tt + 1; intStack[tt] = intStack[tt - 1]; return 0; }
		case 30:
			{ intStack[stackTop++] = 128; return 0; }
		case 31:
			{ int tt = stackTop; stackTop = tt + 1; intStack[tt] = 7; stackTop = tt; intStack[tt - 1] = (intStack[tt - 1] + intStack[tt]); return 0; }
		case 32:
			{ int tt = stackTop; stackTop = tt + 1; intStack[tt] = 128; stackTop = tt; intStack[tt - 1] = (intStack[tt - 1] % intStack[tt]); return 0; }
		case 33:
			{ int tt = stackTop; stackTop = tt + 1; intStack[tt] = 99; stackTop = tt + 2; intStack[tt + 1] = 0; return 0; }
		case 34:
			{ int tt = stackTop; stackTop = tt - 1; intStack[tt - 2] = (intStack[tt - 2] / intStack[tt - 1]); return 0; }
		case 35:
			{ intStack[stackTop++] = 15; return 0; }
		case 36:
			{ intStack[stackTop++] = 31; return 0; }
		case 37:
			{ int tt = stackTop; stackTop = tt + 1; intStack[tt] = 2; stackTop = tt + 2; intStack[tt + 1] = 2; stackTop = tt + 1; intStack[tt] = (intStack[tt] % intStack[tt + 1]); return 0; }
		case 38:
			{ int tt = stackTop; stackTop = tt + 1; intStack[tt] = 69; stackTop = tt; intStack[tt - 1] = (intStack[tt - 1] + intStack[tt]); stackTop = tt + 1; intStack[tt] = intStack[tt - 1]; return 0; }
		case 39:
			{ int tt = stackTop; stackTop = tt + 1; intStack[tt] = 61; stackTop = tt + 2; intStack[tt + 1] = 0; stackTop = tt + 1; intStack[tt] = (intStack[tt] / intStack[tt + 1]); return 0; }
		default:
			// Codes not listed come back unchanged, so code 0 also returns 0, the same value as a
			// handled instruction.
			return bci;
		}
		return 0;
	}

	// Constructors
	public InternalReaderonMessage1(Object first, Object second, Object third) {
		objectStack[4] = first;
		objectStack[5] = second;
		objectStack[6] = third;
		stackTop = 0;
		frameBase = -1;
	}

	/**
	 * Leaves slot 6 null, so instruction 19 pushes null when this constructor is used.
	 */
	public InternalReaderonMessage1(Object first, Object second) {
		objectStack[4] = first;
		objectStack[5] = second;
		stackTop = 0;
		frameBase = -1;
	}
}
