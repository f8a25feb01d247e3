/*
 * Interprets a small stack machine, one numbered instruction per call to execute, over four
 * parallel typed stacks that share a single top index. The object stack also serves as a register
 * file. Slots 5 and 6 hold the constructor arguments, and slots 7 and 8 hold working values that
 * instructions store and reload. The caller sets input and operandCount and runs instructions in
 * sequence. It then reads flag, which later calls can branch on, and result, the value an
 * instruction pulls off the stack.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers;

public class InternalReaderonApprovedOutcome1 {

	/**
	 * Pushed by instruction 2, and written into slot 0 by instruction 53 after that instruction
	 * clears the object stack.
	 */
	public Object input;
	/**
	 * Its indices 5 to 8 act as fixed registers. A push that reaches depth 5 or more lands on
	 * those same indices and overwrites them.
	 */
	private final Object[] objectStack = new Object[9];
	/**
	 * Read by instruction 3 to drop that many entries and mark where they began, and pushed as an
	 * int by instruction 14.
	 */
	public int operandCount;
	/**
	 * Receives the object that instruction 4 or 17 takes out of the stack.
	 */
	public Object result;
	/**
	 * Shares stackTop with objectStack, so a given depth holds an int or an object depending on
	 * which instruction wrote it.
	 */
	private final int[] intStack = new int[9];
	/**
	 * Set by instructions 10, 16, 33, 34, 47 and 13, either as a 0/1 test result or as a raw int
	 * copied from the stack.
	 */
	public int flag;
	public long longValue;
	private final long[] longStack = new long[9];
	public long counter;
	public float floatValue;
	private final float[] floatStack = new float[9];
	public float floatValue2;
	public double doubleValue;
	private final double[] doubleStack = new double[9];
	public double doubleValue2;

	// stack top
	private int stackTop;

	/**
	 * Executes a single stack-machine instruction. Returns 0 when the instruction
	 * was handled, otherwise the instruction itself.
	 */
	public int execute(int instruction) {
		// Unknown opcodes fall through to default and come back unchanged, so a caller can tell
		// them apart from handled ones, which return 0.
		switch (instruction) {
		case 6:
			intStack[stackTop++] = 1;
			break;
		case 7:
			// Replaces the top count with a new int array of that length and duplicates it. The
			// top goes from n to an int[n] held twice.
			objectStack[stackTop - 1] = new int[intStack[-1 + stackTop]];
			objectStack[stackTop] = objectStack[stackTop - 1];
			stackTop++;
			break;
		case 8:
			// Pops the top object into register 8, then pushes int 0 and register 7, for a net
			// change of one extra entry.
			Object popped = objectStack[--stackTop];
			objectStack[stackTop] = null;
			objectStack[8] = popped;
			intStack[stackTop++] = 0;
			objectStack[stackTop++] = objectStack[7];
			break;
		case 44:
			// Pushes 2 and 2, then pops one and takes the remainder: 2 % 2 leaves 0 on top, a net
			// push of one.
			intStack[stackTop++] = 2;
			intStack[stackTop++] = 2;
			stackTop--;
			intStack[stackTop - 1] %= intStack[stackTop];
			break;
		case 52:
			intStack[stackTop++] = 79;
			break;
		case 61:
			// Adds 119 to the current top in place. The constant is written just above the top,
			// and stackTop does not move.
			intStack[stackTop] = 119;
			intStack[stackTop - 1] += intStack[stackTop];
			break;
		case 49:
			intStack[stackTop++] = 101;
			break;
		case 45:
			intStack[stackTop++] = 55;
			break;
		case 2:
			objectStack[stackTop++] = input;
			break;
		case 51:
			intStack[stackTop++] = 99;
			break;
		case 27:
			intStack[stackTop] = 128;
			intStack[stackTop - 1] %= intStack[stackTop];
			break;
		case 16:
			flag = intStack[--stackTop] != 0 ? 1 : 0;
			break;
		case 22:
			intStack[stackTop++] = 2;
			intStack[stackTop++] = 2;
			break;
		case 39:
			intStack[stackTop++] = 13;
			break;
		case 54:
			objectStack[stackTop++] = objectStack[5];
			objectStack[stackTop++] = objectStack[6];
			break;
		case 28:
			intStack[stackTop] = 2;
			intStack[stackTop - 1] %= intStack[stackTop];
			break;
		case 1:
			objectStack[stackTop++] = objectStack[6];
			break;
		case 42:
			intStack[stackTop++] = 128;
			break;
		case 34:
			flag = intStack[--stackTop];
			break;
		case 64:
			// Divides the second entry by the top, then drops both entries, so the quotient stays
			// in intStack but is no longer on the stack.
			intStack[-2 + stackTop] /= intStack[-2 + stackTop + 1];
			stackTop -= 2;
			objectStack[stackTop] = null;
			break;
		case 33:
			flag = intStack[--stackTop] != 0 ? 0 : 1;
			break;
		case 29:
			// Leaves 5 << 5 = 160 as a single net push.
			intStack[stackTop++] = 5;
			intStack[stackTop++] = 5;
			stackTop--;
			intStack[stackTop - 1] <<= intStack[stackTop];
			break;
		case 30:
			intStack[stackTop++] = 125;
			break;
		case 35:
			intStack[stackTop++] = 0;
			break;
		case 36:
			objectStack[stackTop++] = objectStack[5];
			break;
		case 57:
			objectStack[stackTop++] = null;
			intStack[stackTop - 1] = ((int[]) objectStack[stackTop - 1]).length;
			objectStack[stackTop - 1] = null;
			break;
		case 21:
			objectStack[stackTop++] = objectStack[6];
			intStack[stackTop++] = 0;
			intStack[stackTop++] = intStack[7];
			break;
		case 9:
			// Replaces the top byte[] with its length, stores that length into the int[] at depth
			// −3 at the index found at depth −2, drops two entries, and puts register 5 on top.
			intStack[-1 + stackTop] = ((byte[]) objectStack[stackTop - 1]).length;
			objectStack[stackTop - 1] = null;
			((int[]) objectStack[stackTop - 3])[intStack[stackTop - 2]] = intStack[stackTop - 1];
			stackTop -= 2;
			objectStack[stackTop - 1] = objectStack[5];
			break;
		case 53:
			// Nulls every live object slot, then restarts with input as the only entry.
			for (int i = stackTop - 1; i >= 0; i--) {
				objectStack[i] = null;
			}
			objectStack[0] = input;
			stackTop = 1;
			break;
		case 41:
			// Adds 91 to the top in place, then duplicates the sum.
			intStack[stackTop] = 91;
			intStack[stackTop - 1] += intStack[stackTop];
			intStack[stackTop] = intStack[stackTop - 1];
			stackTop++;
			break;
		case 24:
			intStack[stackTop - 2] %= intStack[stackTop - 1];
			stackTop--;
			break;
		case 26:
			intStack[stackTop - 2] += intStack[stackTop - 1];
			intStack[stackTop - 1] = intStack[stackTop - 2];
			break;
		case 4:
			// Reads the entry at the mark set by instruction 3 and advances the mark, so repeated
			// calls walk the dropped operands in order.
			result = objectStack[markIndex];
			objectStack[markIndex++] = null;
			break;
		case 47:
			flag = intStack[-1 + stackTop];
			break;
		case 38:
			break;
		case 40:
			intStack[stackTop] = intStack[stackTop - 1];
			stackTop++;
			break;
		case 15:
			objectStack[--stackTop] = null;
			break;
		case 12:
			intStack[-1 + stackTop] = ((byte[]) objectStack[stackTop - 1]).length;
			objectStack[stackTop - 1] = null;
			objectStack[stackTop++] = objectStack[7];
			objectStack[stackTop++] = objectStack[8];
			break;
		case 13:
			flag = intStack[markIndex++];
			break;
		case 14:
			intStack[stackTop++] = operandCount;
			break;
		case 23:
			intStack[stackTop - 2] %= intStack[stackTop - 1];
			stackTop -= 2;
			objectStack[stackTop] = null;
			break;
		case 62:
			intStack[stackTop++] = 84;
			break;
		case 60:
			intStack[stackTop++] = 74;
			break;
		case 20:
			intStack[7] = intStack[--stackTop];
			break;
		case 5:
			// Allocates a 1024-byte array and moves it into register 7. stackTop ends where it
			// started.
			objectStack[stackTop] = new byte[intStack[stackTop++] = 1024];
			stackTop--;
			Object buffer = objectStack[stackTop];
			objectStack[stackTop] = null;
			objectStack[7] = buffer;
			break;
		case 66:
			intStack[stackTop++] = 51;
			break;
		case 48:
			intStack[stackTop] = 97;
			intStack[stackTop - 1] += intStack[stackTop];
			break;
		case 37:
			intStack[stackTop++] = 30;
			objectStack[stackTop++] = objectStack[5];
			break;
		case 17:
			result = objectStack[-1 + stackTop];
			objectStack[-1 + stackTop] = null;
			break;
		case 55:
			intStack[stackTop++] = 95;
			break;
		case 11:
			objectStack[stackTop] = objectStack[stackTop - 1];
			stackTop++;
			break;
		case 31:
			intStack[stackTop - 2] += intStack[stackTop - 1];
			stackTop--;
			break;
		case 25:
			intStack[stackTop++] = 7;
			break;
		case 58:
			intStack[stackTop++] = 97;
			break;
		case 3:
			// Lowers stackTop by operandCount and records the new top as the mark for instructions
			// 4 and 13. With stackTop 4 and operandCount 2, both end at 2.
			markIndex = stackTop -= operandCount;
			break;
		case 10:
			flag = objectStack[--stackTop] == null ? 0 : 1;
			objectStack[stackTop] = null;
			break;
		case 32:
			intStack[stackTop] = intStack[stackTop - 1];
			stackTop++;
			intStack[stackTop++] = 128;
			break;
		case 46:
			intStack[stackTop - 2] += intStack[stackTop - 1];
			intStack[stackTop - 1] = intStack[stackTop - 2];
			intStack[stackTop++] = 128;
			break;
		case 59:
			intStack[stackTop++] = 66;
			break;
		case 63:
			intStack[stackTop++] = 0;
			break;
		case 18:
			// Pushes register 7 and pops it straight into register 6, a copy that leaves the depth
			// unchanged.
			objectStack[stackTop++] = objectStack[7];
			Object top = objectStack[--stackTop];
			objectStack[stackTop] = null;
			objectStack[6] = top;
			break;
		case 50:
			objectStack[stackTop++] = null;
			break;
		case 19:
			// Pushes register 8, then reads element 0 of it as an int[] and leaves that int on
			// top.
			objectStack[stackTop++] = objectStack[8];
			intStack[stackTop++] = 0;
			stackTop--;
			intStack[stackTop - 1] = ((int[]) objectStack[stackTop - 1])[intStack[stackTop]];
			objectStack[stackTop - 1] = null;
			break;
		case 43:
			intStack[stackTop++] = 2;
			break;
		case 65:
			intStack[stackTop] = 123;
			intStack[stackTop - 1] += intStack[stackTop];
			intStack[stackTop] = intStack[stackTop - 1];
			stackTop++;
			break;
		case 56:
			intStack[stackTop++] = 107;
			break;
		default:
			return instruction;
		}
		return 0;
	}

	/**
	 * The mark starts at -1 until instruction 3 sets it.
	 */
	public InternalReaderonApprovedOutcome1(Object arg0) {
		objectStack[5] = arg0;
		stackTop = 0;
		markIndex = -1;
	}

	public InternalReaderonApprovedOutcome1(Object arg0, Object arg1) {
		objectStack[5] = arg0;
		objectStack[6] = arg1;
		stackTop = 0;
		markIndex = -1;
	}

	// Mark Index
	private int markIndex;
}
