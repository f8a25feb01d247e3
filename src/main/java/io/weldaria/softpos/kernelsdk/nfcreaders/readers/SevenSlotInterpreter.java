/*
 * Interprets one opcode per execute call over seven-entry stacks, of which only the int and object
 * arrays are read or written. Both arrays are indexed by the one shared stackPointer, so a push on
 * either moves the top for both. The constructors preload object slots 4 to 6, which opcodes 31,
 * 2, 8, 27 and 7 copy onto the top. Opcode 3 sets framePointer, which opcodes 4 and 15 then step
 * through to fill result and status. Handled opcodes return 0; any other value comes back
 * unchanged so the caller can detect it.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers;

/**
 * Small stack machine: execute runs a single opcode against the int and object
 * stacks and returns 0, or returns the opcode itself when it is not handled.
 */
public class SevenSlotInterpreter {
	public double scale;
	public int operand;
	public float weight;
	public Object result;
	public int status;
	private final int[] intStack = new int[7];
	public Object input;
	public long marker;
	public float offset;
	public long stamp;
	private final long[] longStack = new long[7];
	public double ratio;
	private final float[] floatStack = new float[7];
	private final double[] doubleStack = new double[7];
	private final Object[] objectStack = new Object[7];
	/**
	 * Shared top index for intStack and objectStack; it counts entries, so the top is at
	 * stackPointer - 1.
	 */
	private int stackPointer;
	/**
	 * Stays -1 from the constructors until opcode 3 runs, so opcodes 4 and 15 need opcode 3 first
	 * or they index -1 and throw.
	 */
	private int framePointer;
	
	public int execute(int key) {
		switch (key) {
		case 10:
			return 0;
		case 23:
			status = intStack[--stackPointer];
			return 0;
		case 13:
			// Pops the top int and adds it into the entry below; e.g. 5, 7 leaves 12.
			intStack[stackPointer - 2] += intStack[--stackPointer];
			return 0;
		case 6:
			stackPointer--;
			objectStack[stackPointer] = null;
			return 0;
		case 9:
			intStack[stackPointer++] = 2;
			intStack[stackPointer++] = 2;
			// Pushes 2 and 2 and then takes their remainder, so the net effect is a single 0 on
			// the stack.
			intStack[stackPointer - 2] %= intStack[--stackPointer];
			return 0;
		case 24:
			intStack[stackPointer++] = 0;
			return 0;
		case 12:
			intStack[stackPointer++] = 47;
			return 0;
		case 40:
			Object array = objectStack[stackPointer - 1];
			objectStack[stackPointer - 1] = null;
			// Puts the array length in the int slot at the top's index, then lowers the pointer,
			// so that entry ends up just above the new top.
			intStack[stackPointer - 1] = ((int[]) array).length;
			objectStack[--stackPointer] = null;
			return 0;
		case 31:
			objectStack[stackPointer++] = objectStack[4];
			objectStack[stackPointer++] = objectStack[5];
			objectStack[stackPointer++] = objectStack[6];
			return 0;
		case 2:
			objectStack[stackPointer - 1] = null;
			stackPointer--;
			objectStack[stackPointer++] = objectStack[4];
			return 0;
		case 19:
			objectStack[stackPointer++] = null;
			return 0;
		case 5:
			intStack[stackPointer++] = operand;
			return 0;
		case 38:
			intStack[stackPointer++] = 128;
			return 0;
		case 4:
			result = objectStack[framePointer];
			objectStack[framePointer++] = null;
			return 0;
		case 27:
			objectStack[stackPointer++] = objectStack[6];
			return 0;
		case 8:
			objectStack[stackPointer++] = objectStack[4];
			return 0;
		case 26:
			// Clears every object entry below the top, then restarts the stack with input as its
			// only entry.
			for (int i = stackPointer - 1; i >= 0; i--)
				objectStack[i] = null;
			stackPointer = 1;
			objectStack[0] = input;
			return 0;
		case 3:
			// Discards operand entries and marks the new top as the frame base read by opcodes 4
			// and 15.
			stackPointer -= operand;
			framePointer = stackPointer;
			return 0;
		case 39:
			// Adds 85 to the top and duplicates the sum; e.g. 10 becomes 95, 95. In the copy line
			// the left-hand stackPointer++ runs before the right side, so stackPointer - 2
			// addresses the old top.
			intStack[stackPointer++] = 85;
			intStack[stackPointer - 2] += intStack[--stackPointer];
			intStack[stackPointer++] = intStack[stackPointer - 2];
			return 0;
		case 25:
			intStack[stackPointer++] = 1;
			return 0;
		case 37:
			intStack[stackPointer++] = intStack[stackPointer - 2];
			return 0;
		case 11:
			// Copies the top object into result and clears its slot without moving stackPointer.
			result = objectStack[stackPointer - 1];
			objectStack[stackPointer - 1] = null;
			return 0;
		case 22:
			// Pops the top int; status is 1 only when it was 0, the inverse of opcode 17.
			status = intStack[--stackPointer] != 0 ? 0 : 1;
			return 0;
		case 33:
			intStack[stackPointer++] = 128;
			intStack[stackPointer - 2] %= intStack[--stackPointer];
			return 0;
		case 30:
			// Keeps the top and pushes its remainder by 128 above it; e.g. 200 becomes 200, 72.
			intStack[stackPointer++] = intStack[stackPointer - 2];
			intStack[stackPointer++] = 128;
			intStack[stackPointer - 2] %= intStack[--stackPointer];
			return 0;
		case 20:
			intStack[stackPointer++] = 39;
			return 0;
		case 7:
			objectStack[stackPointer++] = objectStack[5];
			return 0;
		case 17:
			status = intStack[--stackPointer] == 0 ? 0 : 1;
			return 0;
		case 14:
			intStack[stackPointer++] = intStack[stackPointer - 2];
			intStack[stackPointer++] = 128;
			return 0;
		case 16:
			intStack[stackPointer - 2] %= intStack[--stackPointer];
			return 0;
		case 18:
			intStack[stackPointer++] = 2;
			intStack[stackPointer - 2] %= intStack[--stackPointer];
			return 0;
		case 21:
			intStack[stackPointer - 2] += intStack[--stackPointer];
			intStack[stackPointer++] = intStack[stackPointer - 2];
			intStack[stackPointer++] = 128;
			return 0;
		case 36:
			intStack[stackPointer++] = 27;
			intStack[stackPointer - 2] += intStack[--stackPointer];
			return 0;
		case 35:
			intStack[stackPointer++] = 2;
			intStack[stackPointer - 2] %= intStack[--stackPointer];
			// After the remainder, pops one more entry and clears its object slot.
			objectStack[--stackPointer] = null;
			return 0;
		case 1:
			objectStack[stackPointer++] = input;
			return 0;
		case 29:
			intStack[stackPointer++] = 99;
			intStack[stackPointer - 2] += intStack[--stackPointer];
			return 0;
		case 32:
			intStack[stackPointer - 2] += intStack[--stackPointer];
			intStack[stackPointer++] = intStack[stackPointer - 2];
			return 0;
		case 28:
			intStack[stackPointer++] = 2;
			return 0;
		case 15:
			status = intStack[framePointer++];
			return 0;
		case 34:
			intStack[stackPointer++] = 67;
			return 0;
		}
		// Unhandled opcodes are returned as-is and change no state.
		return key;
	}
	
	public SevenSlotInterpreter(Object first, Object second, Object third) {
		objectStack[4] = first;
		objectStack[5] = second;
		objectStack[6] = third;
		stackPointer = 0;
		framePointer = -1;
	}
	
	public SevenSlotInterpreter(Object first, Object second) {
		objectStack[4] = first;
		objectStack[5] = second;
		stackPointer = 0;
		framePointer = -1;
	}
}
