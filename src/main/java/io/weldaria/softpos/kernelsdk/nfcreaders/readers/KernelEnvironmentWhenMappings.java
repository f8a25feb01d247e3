/*
 * Interprets integer opcodes as steps of a small stack machine whose int and Object arrays share
 * one top index, stackTop, so each push or pop moves both stacks together. The constructors park
 * their arguments in object slots 5 to 7, which opcodes 3, 7, 17 and 28 copy onto the top. Inputs
 * come in through the public baseValue and offset fields, and results come back through intResult
 * and popped. Opcode 4 must run before opcodes 5 or 13, since it sets readIndex, the forward
 * cursor those two read from.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers;

public class KernelEnvironmentWhenMappings {

	public float scratchFloat;
	public float auxFloat;
	public Object popped;
	public double auxDouble;
	public long auxLong;
	public Object baseValue;
	public long auxLong2;
	public int intResult;
	public int offset;
	public double auxDouble2;
	private final int[] intStack = new int[8];
	private final long[] longStack = new long[8];
	private final float[] floatStack = new float[8];
	private final double[] doubleStack = new double[8];
	private final Object[] objectStack = new Object[8];
	/**
	 * Index of the next free slot, used by both intStack and objectStack.
	 */
	private int stackTop;
	/**
	 * Starts at -1, so opcodes 5 and 13 throw an index exception until opcode 4 positions it.
	 */
	private int readIndex;

	// Runs one stack operation; returns 0 when the opcode is handled, otherwise the opcode itself.
	public int execute(final int opcode) {
		switch (opcode) {
		case 1:
			objectStack[stackTop++] = baseValue;
			return 0;
		case 4:
			// Drops offset entries and points readIndex at the first dropped one; for example,
			// stackTop 4 and offset 2 give stackTop 2 and readIndex 2.
			stackTop -= offset;
			readIndex = stackTop;
			return 0;
		case 5:
			popped = objectStack[readIndex];
			// Clears the slot after reading it, so no stale reference stays behind, then advances
			// the cursor.
			objectStack[readIndex++] = null;
			return 0;
		case 6:
			intStack[stackTop++] = offset;
			return 0;
		case 13:
			intResult = intStack[readIndex++];
			return 0;
		case 27:
			intStack[stackTop] = intStack[stackTop - 1];
			++stackTop;
			return 0;
		case 31:
			intResult = intStack[--stackTop];
			return 0;
		case 11:
			intStack[stackTop++] = 7;
			// Pushes 7, pops it into an add, then duplicates the sum: a top of 3 becomes 10, 10.
			// Opcodes 20 and 24 do the same with 69 and 9.
			--stackTop;
			intStack[stackTop - 1] += intStack[stackTop];
			intStack[stackTop] = intStack[stackTop - 1];
			++stackTop;
			return 0;
		case 20:
			intStack[stackTop++] = 69;
			--stackTop;
			intStack[stackTop - 1] += intStack[stackTop];
			intStack[stackTop] = intStack[stackTop - 1];
			++stackTop;
			return 0;
		case 29:
			intStack[stackTop++] = 52;
			return 0;
		case 35:
			intStack[stackTop++] = 105;
			--stackTop;
			intStack[stackTop - 1] += intStack[stackTop];
			return 0;
		case 36:
			intStack[stackTop++] = 109;
			return 0;
		case 33:
			intStack[stackTop++] = 38;
			return 0;
		case 32:
			intStack[stackTop++] = 92;
			return 0;
		case 34: {
			// Clears only from the current top down to slot 0, so slots 5 to 7 survive while
			// stackTop is at most 5; baseValue is then left alone on the stack.
			for (int i = stackTop - 1; i >= 0; --i)
				objectStack[i] = null;
			stackTop = 1;
			objectStack[0] = baseValue;
			return 0;
		}
		case 8:
			intStack[stackTop++] = 2;
			intStack[stackTop++] = 2;
			// The left index is taken before --stackTop, so 2 % 2 lands in the lower slot and the
			// net effect is one pushed 0.
			intStack[stackTop - 2] %= intStack[--stackTop];
			return 0;
		case 14:
			--stackTop;
			intStack[stackTop - 1] %= intStack[stackTop];
			return 0;
		case 18:
			intStack[stackTop++] = 2;
			intStack[stackTop++] = 2;
			return 0;
		case 19:
			--stackTop;
			intStack[stackTop - 1] %= intStack[stackTop];
			--stackTop;
			objectStack[stackTop] = null;
			return 0;
		case 21:
			intStack[stackTop++] = 128;
			--stackTop;
			intStack[stackTop - 1] %= intStack[stackTop];
			return 0;
		case 16:
			intStack[stackTop++] = 2;
			--stackTop;
			intStack[stackTop - 1] %= intStack[stackTop];
			return 0;
		case 12:
			intStack[stackTop++] = 128;
			return 0;
		case 22:
			intStack[stackTop++] = 2;
			return 0;
		case 2:
			objectStack[--stackTop] = null;
			return 0;
		case 3:
			objectStack[stackTop++] = objectStack[5];
			return 0;
		case 28:
			// Copies all three stored arguments onto the stack in constructor order.
			int currentIdx = stackTop;
			objectStack[currentIdx++] = objectStack[5];
			objectStack[currentIdx++] = objectStack[6];
			objectStack[currentIdx] = objectStack[7];
			stackTop = currentIdx + 1;
			return 0;
		case 7:
			objectStack[stackTop++] = objectStack[6];
			return 0;
		case 17:
			objectStack[stackTop++] = objectStack[7];
			return 0;
		case 9:
			popped = objectStack[stackTop - 1];
			objectStack[stackTop - 1] = null;
			return 0;
		case 37:
			--stackTop;
			intStack[stackTop - 1] += intStack[stackTop];
			intStack[stackTop] = intStack[stackTop - 1];
			++stackTop;
			// After the add and duplicate, pushes 128: a top of 1, 2 becomes 3, 3, 128.
			intStack[stackTop] = 128;
			++stackTop;
			return 0;
		case 24:
			intStack[stackTop++] = 9;
			--stackTop;
			intStack[stackTop - 1] += intStack[stackTop];
			intStack[stackTop] = intStack[stackTop - 1];
			++stackTop;
			return 0;
		case 26:
			--stackTop;
			intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
			return 0;
		case 30:
			intStack[stackTop++] = 0;
			--stackTop;
			intStack[stackTop - 1] /= intStack[stackTop];
			objectStack[--stackTop] = null;
			return 0;
		case 10:
			return 0;
		case 23:
			--stackTop;
			// Pops and reports 1 for nonzero and 0 for zero; opcode 15 gives the inverse.
			intResult = intStack[stackTop] == 0 ? 0 : 1;
			return 0;
		case 15:
			--stackTop;
			intResult = intStack[stackTop] != 0 ? 0 : 1;
			return 0;
		case 25:
			intStack[stackTop++] = 61;
			return 0;
		}
		// Unknown opcodes are echoed back; 0 is not a case, so it also returns 0.
		return opcode;
	}

	public KernelEnvironmentWhenMappings(final Object left, final Object middle, final Object right) {
		objectStack[5] = left;
		objectStack[6] = middle;
		objectStack[7] = right;
		stackTop = 0;
		readIndex = -1;
	}

	public KernelEnvironmentWhenMappings(final Object left, final Object right) {
		objectStack[5] = left;
		// Slot 7 stays null, so opcodes 17 and 28 push null with this constructor.
		objectStack[6] = right;
		stackTop = 0;
		readIndex = -1;
	}
}
