/*
 * Executes one opcode per call over six-entry int and object stacks that share one stackPointer,
 * setting flag from tests and comparisons and result from the frame. The constructors seed object
 * slot 4 and either object slot 5 or int slot 5; opcode 16 pushes object slot 4 and opcode 13
 * pushes int slot 5. Opcode 8 must run before opcodes 9 and 17, since framePointer starts at -1.
 * Handled opcodes return 0 and any other returns itself.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers;

/**
 * Small stack machine: execute runs a single opcode against the int and object
 * stacks and returns 0, or returns the opcode itself when it is not handled.
 */
public class SixSlotInterpreter {
	public float scale;
	public long longValue;
	private final int[] intStack = new int[6];
	public double doubleValue;
	public Object input;
	public int operand;
	public double doubleInput;
	public int flag;
	public long counter;
	public float ratio;
	public Object result;
	private final long[] longStack = new long[6];
	private final float[] floatStack = new float[6];
	private final double[] doubleStack = new double[6];
	private final Object[] objectStack = new Object[6];
	private int stackPointer;
	private int framePointer;
	
	public int execute(int key) {
		switch (key) {
		case 35:
			intStack[stackPointer++] = 32;
			break;
		case 19:
			// Duplicates the top object: the left-hand stackPointer++ is evaluated first, so
			// stackPointer - 2 then points at the old top.
			objectStack[stackPointer++] = objectStack[stackPointer - 2];
			break;
		case 25:
			flag = intStack[--stackPointer] != 0 ? 0 : 1;
			break;
		case 20:
			// flag is 1 when the top object is non-null, and the entry is popped and cleared
			// either way.
			flag = objectStack[stackPointer - 1] == null ? 0 : 1;
			stackPointer--;
			objectStack[stackPointer] = null;
			break;
		case 2:
			intStack[stackPointer - 2] %= intStack[--stackPointer];
			// Takes the remainder of the top two ints, then pops the next entry as well and clears
			// its object slot.
			objectStack[--stackPointer] = null;
			break;
		case 12:
			flag = intStack[--stackPointer] == 0 ? 0 : 1;
			break;
		case 18:
			objectStack[stackPointer++] = input;
			break;
		case 11:
			intStack[stackPointer++] = 2;
			intStack[stackPointer - 2] %= intStack[--stackPointer];
			break;
		case 29:
			intStack[stackPointer++] = 115;
			break;
		case 7:
			intStack[stackPointer++] = intStack[stackPointer - 2];
			intStack[stackPointer++] = 128;
			break;
		case 13:
			intStack[stackPointer++] = intStack[5];
			break;
		case 8:
			// Discards operand entries and marks the new top as the frame base read by opcodes 9
			// and 17.
			stackPointer -= operand;
			framePointer = stackPointer;
			break;
		case 31:
			flag = intStack[--stackPointer];
			break;
		case 34:
			intStack[stackPointer++] = 26;
			break;
		case 26:
			intStack[stackPointer++] = 47;
			intStack[stackPointer - 2] += intStack[--stackPointer];
			break;
		case 4:
			intStack[stackPointer++] = operand;
			break;
		case 9:
			// Reads the int at the frame base into flag and advances framePointer for the next
			// read.
			flag = intStack[framePointer++];
			break;
		case 14:
			stackPointer -= 2;
			// Pops two ints; flag is 1 only if they were equal.
			flag = intStack[stackPointer] == intStack[stackPointer + 1] ? 1 : 0;
			break;
		case 23:
			// Adds the top two, duplicates the sum and pushes 128; e.g. 100, 30 gives 130, 130,
			// 128, so opcode 10 would then leave 130, 2.
			intStack[stackPointer - 2] += intStack[--stackPointer];
			intStack[stackPointer++] = intStack[stackPointer - 2];
			intStack[stackPointer++] = 128;
			break;
		case 21:
			objectStack[--stackPointer] = null;
			break;
		case 28:
			intStack[stackPointer++] = 128;
			intStack[stackPointer - 2] %= intStack[--stackPointer];
			break;
		case 32:
			intStack[stackPointer++] = 0;
			break;
		case 30:
			intStack[stackPointer - 2] += intStack[--stackPointer];
			intStack[stackPointer++] = intStack[stackPointer - 2];
			break;
		case 22:
			intStack[stackPointer++] = 15;
			break;
		case 10:
			intStack[stackPointer - 2] %= intStack[--stackPointer];
			break;
		case 36:
			intStack[stackPointer++] = 3;
			break;
		// A recognised no-op, so it returns 0 rather than 3.
		case 3:
			break;
		case 6:
			intStack[stackPointer - 2] += intStack[--stackPointer];
			break;
		case 16:
			objectStack[stackPointer++] = objectStack[4];
			break;
		case 5:
			intStack[stackPointer++] = 61;
			break;
		case 1:
			intStack[stackPointer++] = 2;
			intStack[stackPointer++] = 2;
			break;
		case 17:
			// Moves the object at framePointer into result, clears it and steps to the next frame
			// entry.
			result = objectStack[framePointer];
			objectStack[framePointer++] = null;
			break;
		case 33:
			intStack[stackPointer++] = 1;
			break;
		case 27:
			intStack[stackPointer++] = intStack[stackPointer - 2];
			break;
		case 24:
			intStack[stackPointer++] = 2;
			break;
		case 15:
			intStack[stackPointer++] = 18;
			break;
		default:
			// Unknown opcodes return themselves without touching any state.
			return key;
		}
		return 0;
	}
	
	public SixSlotInterpreter(Object first, Object second) {
		objectStack[4] = first;
		objectStack[5] = second;
		stackPointer = 0;
		framePointer = -1;
	}
	
	public SixSlotInterpreter(Object first, int i) {
		objectStack[4] = first;
		intStack[5] = i;
		stackPointer = 0;
		framePointer = -1;
	}
}
