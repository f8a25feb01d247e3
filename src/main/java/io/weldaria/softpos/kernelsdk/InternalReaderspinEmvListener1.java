/*
 * Runs single stack-machine instructions chosen by number, one call to execute per step. Five
 * typed arrays share one stackPointer, so an int pushed at slot n and an object pushed at slot n+1
 * sit side by side, and each instruction reads the array that matches the type it expects. Slots
 * 16 to 25 act as fixed local registers, filled by the constructors and by store instructions,
 * while the working stack grows up from slot 0. Callers set public inputs such as inputObject,
 * operand or baseLong before the steps that read them, and read the result fields or conditionFlag
 * afterwards.
 */
package io.weldaria.softpos.kernelsdk;

public class InternalReaderspinEmvListener1 {

	/**
	 * All five arrays are indexed by the same stackPointer and the same local slot numbers. A slot
	 * holds meaning only in the array of the type last written there. With 32 slots and locals
	 * starting at 16, a stack deeper than 16 entries writes over the locals.
	 */
	private final int[] intStack = new int[32];
	private final long[] longStack = new long[32];
	private final float[] floatStack = new float[32];
	private final double[] doubleStack = new double[32];
	private final Object[] objectStack = new Object[32];

	/**
	 * Output fields are written by instructions 4, 57, 58 and 61, and no instruction clears them.
	 * A value stays until the next instruction that writes the same field.
	 */
	public Object resultObject;
	public float resultFloat;
	public long resultLong;
	/**
	 * Comparison instructions 6, 19, 27, 70, 77 and 133 set this to 0 or 1, and which case gives 0
	 * differs per instruction. Instructions 9, 28 and 84 copy a raw int into it, so it can hold
	 * any int.
	 */
	public int conditionFlag;
	/**
	 * inputFloat is pushed by 54, baseLong by 48, and inputObject by 2 and 33. Each is read at the
	 * moment the instruction runs.
	 */
	public float inputFloat;
	public long baseLong;
	public Object inputObject;
	public double inputDouble;
	public double scratchDouble;
	/**
	 * Instruction 3 reads this as a count of slots to drop, and instruction 15 pushes it as a
	 * literal.
	 */
	public int operand;

	/**
	 * Read cursor that instruction 3 sets to the new stack top. Instructions 4, 9, 58, 61 and 156
	 * read the slot at the cursor and then advance it, so successive reads walk upward through
	 * values just dropped from the stack. It starts at -1, so any of those reads before 3 has run
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private int programCounter;
	/**
	 * Index of the next free slot: a push writes at stackPointer and then increments it, and a pop
	 * decrements first. Binary operations pop the right operand and overwrite the left one at
	 * stackPointer - 1.
	 */
	private int stackPointer;
	
	/**
	 * Runs one stack-machine instruction. Returns 0 when the instruction was
	 * handled, otherwise the unknown instruction itself.
	 */
	public int execute(int instruction) {
		// Each case finishes within one call, with no loop or jump here, so sequencing and
		// branching on conditionFlag belong to the caller. Exceptions from casts, array indexing
		// or integer division by zero propagate out, leaving stackPointer wherever the case had
		// already moved it.
		switch (instruction) {
		case 1:
			objectStack[stackPointer++] = objectStack[17];
			break;
		case 2:
			objectStack[stackPointer++] = inputObject;
			break;
		// Drops operand slots and points the cursor at the first dropped slot. With stackPointer 5
		// and operand 2, both become 3, and later cursor reads fetch slot 3 and then slot 4.
		case 3:
			stackPointer -= operand;
			programCounter = stackPointer;
			break;
		case 4:
			// Nulls the slot after taking the object, so the array no longer holds that reference.
			resultObject = objectStack[programCounter];
			objectStack[programCounter++] = null;
			break;
		case 5:
			intStack[stackPointer++] = intStack[18];
			intStack[stackPointer++] = 6;
			break;
		case 6:
			// Pops a (lower) and b: the flag is 0 when a < b, else 1. For example, 3 and 7 give 0,
			// and 7 and 7 give 1.
			stackPointer -= 2;
			conditionFlag = intStack[stackPointer] < intStack[stackPointer + 1] ? 0 : 1;
			break;
		case 7:
			objectStack[stackPointer++] = objectStack[16];
			break;
		case 8:
			objectStack[stackPointer++] = objectStack[16];
			intStack[stackPointer++] = intStack[18];
			break;
		case 9:
			conditionFlag = intStack[programCounter++];
			break;
		case 10:
			objectStack[stackPointer++] = objectStack[19];
			objectStack[stackPointer++] = objectStack[17];
			break;
		case 11:
			--stackPointer;
			objectStack[stackPointer] = null;
			break;
		case 12:
			intStack[stackPointer++] = 2;
			break;
		case 13:
			// Java remainder keeps the sign of the left operand, so -7 % 3 is -1. A zero right
			// operand throws ArithmeticException.
			--stackPointer;
			intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
			break;
		case 14:
			break;
		case 15:
			intStack[stackPointer++] = operand;
			break;
		case 16:
			intStack[stackPointer++] = 71;
			break;
		case 17:
			// Adds the top two ints and leaves the sum twice, so [5, 3] becomes [8, 8].
			--stackPointer;
			intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
			intStack[stackPointer] = intStack[stackPointer - 1];
			stackPointer++;
			break;
		case 18:
			// Pushes 128 and reduces the previous top modulo 128: 300 becomes 44, and -130 becomes
			// -2.
			intStack[stackPointer++] = 128;
			--stackPointer;
			intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
			break;
		case 19:
			// The flag is 0 when the popped int is zero; instruction 27 gives the reverse.
			--stackPointer;
			conditionFlag = intStack[stackPointer] == 0 ? 0 : 1;
			break;
		case 20:
			intStack[stackPointer++] = 23;
			break;
		case 21:
			--stackPointer;
			intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
			break;
		case 22:
			// Duplicates the top int and pushes 128 above it, so [x] becomes [x, x, 128].
			intStack[stackPointer] = intStack[stackPointer - 1];
			stackPointer++;
			intStack[stackPointer++] = 128;
			break;
		case 23:
			// Remainder by 2 keeps the sign, so 7 gives 1 and -7 gives -1.
			intStack[stackPointer++] = 2;
			--stackPointer;
			intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
			break;
		case 24:
			intStack[stackPointer++] = intStack[18];
			break;
		case 25:
			intStack[stackPointer++] = 35;
			break;
		case 26:
			intStack[stackPointer++] = 71;
			--stackPointer;
			intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
			break;
		case 27:
			--stackPointer;
			conditionFlag = intStack[stackPointer] != 0 ? 0 : 1;
			break;
		case 28:
			conditionFlag = intStack[--stackPointer];
			break;
		case 29:
			intStack[stackPointer++] = 89;
			break;
		case 30:
			intStack[stackPointer++] = 82;
			break;
		case 31:
			intStack[stackPointer++] = 21;
			break;
		case 32:
			intStack[stackPointer++] = 44;
			break;
		case 33:
			// Nulls each object slot below stackPointer, then restarts the stack with inputObject
			// alone at slot 0. Object locals at 16 and above survive only if stackPointer was at
			// most 16 beforehand. Int, long, float and double slots are not cleared.
			for (int index = stackPointer - 1; index >= 0; --index) {
				objectStack[index] = null;
			}
			stackPointer = 1;
			objectStack[0] = inputObject;
			break;
		case 34:
			intStack[stackPointer++] = intStack[20];
			intStack[stackPointer++] = 4;
			break;
		case 35:
			// Bitwise AND of the top two ints, for example 500 & 255 gives 244.
			--stackPointer;
			intStack[stackPointer - 1] = intStack[stackPointer - 1] & intStack[stackPointer];
			break;
		case 36:
			stackPointer++;
			stackPointer--;
			objectStack[stackPointer] = objectStack[stackPointer];
			objectStack[stackPointer] = null;
			objectStack[19] = objectStack[stackPointer];
			break;
		case 37:
			// Pushes object locals 16 and 17 and int local 18 into three consecutive slots, each
			// in its own typed array.
			objectStack[stackPointer++] = objectStack[16];
			objectStack[stackPointer++] = objectStack[17];
			intStack[stackPointer++] = intStack[18];
			break;
		case 38:
			objectStack[stackPointer++] = objectStack[19];
			break;
		case 39:
			intStack[stackPointer++] = 2;
			intStack[stackPointer++] = 2;
			break;
		case 40:
			intStack[stackPointer++] = 25;
			break;
		case 41:
			// Duplicates the top int in the int array only.
			intStack[stackPointer] = intStack[stackPointer - 1];
			stackPointer++;
			break;
		case 42:
			intStack[stackPointer++] = 113;
			break;
		case 43:
			intStack[stackPointer++] = 128;
			break;
		case 44:
			intStack[stackPointer++] = 1;
			break;
		case 45:
			intStack[stackPointer++] = 0;
			break;
		case 46:
			intStack[stackPointer++] = intStack[17];
			break;
		case 47:
			intStack[stackPointer++] = 19120;
			break;
		case 48:
			longStack[stackPointer++] = baseLong;
			break;
		case 49:
			longStack[stackPointer++] = 0L;
			break;
		case 50:
			// Pops two longs and leaves -1, 0 or 1 in the int array at the lower slot. For
			// example, 5 against 0 gives 1.
			--stackPointer;
			intStack[stackPointer - 1] = longStack[stackPointer - 1] < longStack[stackPointer] ? -1
					: (longStack[stackPointer - 1] == longStack[stackPointer] ? 0 : 1);
			break;
		case 51:
			intStack[stackPointer++] = 142;
			intStack[stackPointer++] = 0;
			break;
		case 52:
			intStack[stackPointer++] = 4;
			break;
		case 53:
			intStack[stackPointer++] = 0;
			intStack[stackPointer++] = 0;
			break;
		case 54:
			floatStack[stackPointer++] = inputFloat;
			break;
		case 55:
			floatStack[stackPointer++] = 0.0f;
			break;
		case 56:
			// Compares two floats to 1, 0 or -1, and NaN on either side gives -1 because neither >
			// nor == holds. It then subtracts that result from the int below and keeps the low 16
			// bits unsigned via the char cast. So 10 minus 1 gives 9, while 0 minus 1 gives 65535.
			--stackPointer;
			intStack[stackPointer - 1] = floatStack[stackPointer - 1] > floatStack[stackPointer] ? 1
					: (floatStack[stackPointer - 1] == floatStack[stackPointer] ? 0 : -1);
			stackPointer--;
			intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
			intStack[stackPointer - 1] = (char) intStack[stackPointer - 1];
			break;
		case 57:
			// Hands the top object to resultObject and nulls its slot, but leaves stackPointer
			// unchanged, unlike the cursor read in 4.
			resultObject = objectStack[stackPointer - 1];
			objectStack[stackPointer - 1] = null;
			break;
		case 58:
			resultLong = longStack[programCounter++];
			break;
		case 59:
			intStack[stackPointer++] = 3217;
			longStack[stackPointer++] = 0L;
			break;
		case 60:
			intStack[stackPointer++] = 146;
			intStack[stackPointer++] = 0;
			floatStack[stackPointer++] = 0.0f;
			break;
		case 61:
			resultFloat = floatStack[programCounter++];
			break;
		case 62:
			// Compares the top float with a pushed 0.0f and subtracts that sign from the int
			// below. This case has no char cast, so 0 minus 1 stays -1.
			floatStack[stackPointer++] = 0.0f;
			--stackPointer;
			intStack[stackPointer - 1] = floatStack[stackPointer - 1] > floatStack[stackPointer] ? 1
					: (floatStack[stackPointer - 1] == floatStack[stackPointer] ? 0 : -1);
			stackPointer--;
			intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
			break;
		case 63:
			intStack[stackPointer++] = 6;
			break;
		case 64:
			// Leaves the sign of the top float against zero: 2.5f gives 1, -0.0f gives 0 because
			// it equals 0.0f, and NaN gives -1.
			floatStack[stackPointer++] = 0.0f;
			--stackPointer;
			intStack[stackPointer - 1] = floatStack[stackPointer - 1] > floatStack[stackPointer] ? 1
					: (floatStack[stackPointer - 1] == floatStack[stackPointer] ? 0 : -1);
			break;
		case 65:
			--stackPointer;
			intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
			break;
		case 66:
			// Subtracts, then truncates to unsigned 16 bits, so 3 minus 5 gives 65534.
			--stackPointer;
			intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
			intStack[stackPointer - 1] = (char) intStack[stackPointer - 1];
			break;
		case 67:
			--stackPointer;
			intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
			objectStack[--stackPointer] = null;
			break;
		case 68:
			intStack[stackPointer++] = 37;
			--stackPointer;
			intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
			intStack[stackPointer] = intStack[stackPointer - 1];
			stackPointer++;
			break;
		case 69:
			intStack[stackPointer++] = 21;
			--stackPointer;
			intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
			intStack[stackPointer] = intStack[stackPointer - 1];
			stackPointer++;
			break;
		case 70:
			// The flag is 0 when the popped object is null, else 1; the slot is cleared either
			// way.
			--stackPointer;
			conditionFlag = objectStack[stackPointer] == null ? 0 : 1;
			objectStack[stackPointer] = null;
			break;
		case 71:
			// Duplicates the top object reference, so both slots point to the same object.
			objectStack[stackPointer] = objectStack[stackPointer - 1];
			stackPointer++;
			break;
		case 72:
			// Pops an object into local 18. Instructions 85, 94, 98, 129, 130, 146 and 152 do the
			// same for locals 17, 19, 20, 23, 24, 21 and 25.
			--stackPointer;
			objectStack[18] = objectStack[stackPointer];
			objectStack[stackPointer] = null;
			break;
		case 73:
			// Pops an int into local 19 and reuses its slot for object local 18, so the stack
			// depth does not change.
			--stackPointer;
			intStack[19] = intStack[stackPointer];
			objectStack[stackPointer++] = objectStack[18];
			break;
		case 74:
			// Replaces the array on top with its length and pops that length into int local 20. A
			// top that is not an Object[], such as an int[], throws ClassCastException, and null
			// throws NullPointerException. Instruction 148 does the same into local 23.
			intStack[stackPointer - 1] = ((Object[]) objectStack[stackPointer - 1]).length;
			objectStack[stackPointer - 1] = null;
			intStack[20] = intStack[--stackPointer];
			break;
		case 75:
			intStack[stackPointer++] = intStack[19];
			break;
		case 76:
			intStack[stackPointer++] = intStack[20];
			break;
		case 77:
			// Pops a and b: the flag is 0 when a >= b, else 1.
			stackPointer -= 2;
			conditionFlag = intStack[stackPointer] >= intStack[stackPointer + 1] ? 0 : 1;
			break;
		case 78:
			objectStack[stackPointer++] = objectStack[18];
			break;
		case 79:
			// Pops an index and replaces the array below it with that element, so [arr, 2] becomes
			// [arr[2]]. An out-of-range index throws ArrayIndexOutOfBoundsException.
			--stackPointer;
			objectStack[stackPointer - 1] = ((Object[]) objectStack[stackPointer - 1])[intStack[stackPointer]];
			break;
		case 80:
			intStack[stackPointer++] = 13120;
			intStack[stackPointer++] = 0;
			intStack[stackPointer++] = 0;
			break;
		case 81:
			longStack[stackPointer++] = 0L;
			// Compares the top long with a pushed 0L, so -4 gives -1, 0 gives 0 and 9 gives 1.
			--stackPointer;
			intStack[stackPointer - 1] = longStack[stackPointer - 1] < longStack[stackPointer] ? -1
					: (longStack[stackPointer - 1] == longStack[stackPointer] ? 0 : 1);
			break;
		case 82:
			intStack[stackPointer++] = 2;
			objectStack[stackPointer++] = null;
			break;
		case 83:
			// Increments int local 19 in place without touching the stack. Instructions 135 and
			// 154 do the same for locals 21 and 22.
			intStack[19]++;
			break;
		case 84:
			// Copies the top int to the flag without popping it, unlike 28.
			conditionFlag = intStack[stackPointer - 1];
			break;
		case 85:
			--stackPointer;
			objectStack[17] = objectStack[stackPointer];
			objectStack[stackPointer] = null;
			break;
		case 86:
			intStack[stackPointer++] = 2;
			--stackPointer;
			intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
			objectStack[--stackPointer] = null;
			break;
		case 87:
			intStack[stackPointer++] = 121;
			break;
		case 88:
			intStack[stackPointer++] = 89;
			--stackPointer;
			intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
			break;
		case 89:
			intStack[stackPointer++] = 63;
			break;
		case 90:
			// Pops an object into local 18, then pushes 324 into the slot it freed.
			--stackPointer;
			objectStack[18] = objectStack[stackPointer];
			objectStack[stackPointer] = null;
			intStack[stackPointer++] = 324;
			break;
		case 91:
			// Shifts the top int right by 8 with the sign kept, then subtracts the result from the
			// int below. So [10, 512] gives 10 - 2 = 8, and [10, -256] gives 10 - (-1) = 11.
			intStack[stackPointer++] = 8;
			--stackPointer;
			intStack[stackPointer - 1] = intStack[stackPointer - 1] >> intStack[stackPointer];
			--stackPointer;
			intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
			break;
		case 92:
			intStack[stackPointer++] = 42;
			break;
		case 93:
			// Truncates the top int to unsigned 16 bits: -1 becomes 65535, and 70000 becomes 4464.
			intStack[stackPointer - 1] = (char) intStack[stackPointer - 1];
			break;
		case 94:
			--stackPointer;
			objectStack[19] = objectStack[stackPointer];
			objectStack[stackPointer] = null;
			break;
		case 95:
			// Records the top object in local 21 without popping it, then pushes int 0 above it.
			// Instruction 110 does the same without the 0.
			objectStack[stackPointer] = objectStack[stackPointer - 1];
			objectStack[21] = objectStack[stackPointer];
			objectStack[stackPointer] = null;
			intStack[stackPointer++] = 0;
			break;
		case 96: {
			// Pushes object local 19 as the value, then pops [array, index, value] and stores
			// array[index] = value. A value the array's component type rejects throws
			// ArrayStoreException.
			objectStack[stackPointer++] = objectStack[19];
			stackPointer -= 3;
			Object target = objectStack[stackPointer];
			objectStack[stackPointer] = null;
			Object[] array = (Object[]) target;
			Object value = objectStack[stackPointer + 2];
			objectStack[stackPointer + 2] = null;
			array[intStack[stackPointer + 1]] = value;
			break;
		}
		case 97:
			objectStack[stackPointer++] = objectStack[21];
			break;
		case 98:
			--stackPointer;
			objectStack[20] = objectStack[stackPointer];
			objectStack[stackPointer] = null;
			break;
		case 99:
			objectStack[stackPointer++] = objectStack[18];
			intStack[stackPointer++] = 366;
			break;
		case 100:
			intStack[stackPointer++] = 20;
			break;
		case 101:
			--stackPointer;
			intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
			intStack[stackPointer++] = 6;
			break;
		case 102:
			--stackPointer;
			intStack[stackPointer - 1] = intStack[stackPointer - 1] >> intStack[stackPointer];
			break;
		case 103:
			intStack[stackPointer++] = 13;
			break;
		case 104:
			intStack[stackPointer++] = 16;
			--stackPointer;
			intStack[stackPointer - 1] = intStack[stackPointer - 1] >> intStack[stackPointer];
			break;
		case 105:
			intStack[stackPointer++] = 17562;
			break;
		case 106:
			intStack[stackPointer++] = 16;
			break;
		case 107:
			--stackPointer;
			intStack[stackPointer - 1] = intStack[stackPointer - 1] >> intStack[stackPointer];
			--stackPointer;
			intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
			break;
		case 108: {
			// Stores with the value already on the stack: [array, index, value] is popped in one
			// step and all three slots are freed.
			stackPointer -= 3;
			Object target = objectStack[stackPointer];
			objectStack[stackPointer] = null;
			Object[] array = (Object[]) target;
			Object value = objectStack[stackPointer + 2];
			objectStack[stackPointer + 2] = null;
			array[intStack[stackPointer + 1]] = value;
			break;
		}
		case 109:
			objectStack[stackPointer++] = objectStack[17];
			intStack[stackPointer++] = 1;
			break;
		case 110:
			objectStack[stackPointer] = objectStack[stackPointer - 1];
			objectStack[21] = objectStack[stackPointer];
			objectStack[stackPointer] = null;
			break;
		case 111: {
			// Pushes index 0 and object local 20 onto the array below, then stores, so [arr]
			// becomes empty and arr[0] holds local 20.
			intStack[stackPointer++] = 0;
			objectStack[stackPointer++] = objectStack[20];
			stackPointer -= 3;
			Object target = objectStack[stackPointer];
			objectStack[stackPointer] = null;
			Object[] array = (Object[]) target;
			Object value = objectStack[stackPointer + 2];
			objectStack[stackPointer + 2] = null;
			array[intStack[stackPointer + 1]] = value;
			break;
		}
		case 112:
			intStack[stackPointer++] = 41;
			--stackPointer;
			intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
			intStack[stackPointer] = intStack[stackPointer - 1];
			stackPointer++;
			break;
		case 113:
			intStack[stackPointer++] = 107;
			break;
		case 114:
			objectStack[stackPointer++] = null;
			break;
		case 115:
			intStack[stackPointer++] = 46;
			break;
		case 116:
			intStack[stackPointer++] = 65;
			break;
		case 117:
			// Pops an int into local 17. Instruction 126 does the same for local 22, while 118 and
			// 124 set locals 17 and 21 to 0 with no net change in depth.
			intStack[17] = intStack[--stackPointer];
			break;
		case 118:
			intStack[stackPointer++] = 0;
			intStack[17] = intStack[--stackPointer];
			break;
		case 119:
			intStack[stackPointer++] = 2;
			intStack[stackPointer++] = 2;
			--stackPointer;
			intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
			// Net effect is pushing 2 % 2, which is 0.
			break;
		case 120:
			intStack[stackPointer++] = 83;
			--stackPointer;
			intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
			intStack[stackPointer] = intStack[stackPointer - 1];
			stackPointer++;
			break;
		case 121:
			intStack[stackPointer++] = 125;
			--stackPointer;
			intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
			intStack[stackPointer] = intStack[stackPointer - 1];
			stackPointer++;
			break;
		case 122:
			objectStack[stackPointer++] = objectStack[20];
			break;
		case 123:
			objectStack[--stackPointer] = null;
			objectStack[stackPointer++] = objectStack[17];
			break;
		case 124:
			intStack[stackPointer++] = 0;
			intStack[21] = intStack[--stackPointer];
			break;
		case 125:
			// Pushes object local 20 and replaces it at once with its length, so a non-Object[]
			// local throws ClassCastException.
			objectStack[stackPointer++] = objectStack[20];
			intStack[stackPointer - 1] = ((Object[]) objectStack[stackPointer - 1]).length;
			objectStack[stackPointer - 1] = null;
			break;
		case 126:
			intStack[22] = intStack[--stackPointer];
			break;
		case 127:
			intStack[stackPointer++] = intStack[21];
			intStack[stackPointer++] = intStack[22];
			break;
		case 128: {
			// Indexes the top array with int local 21 in one step. The index is written to the
			// free slot above without advancing stackPointer, so [arr] becomes [arr[i]] at the
			// same depth. Instruction 151 does this with object local 21 and int local 22, and 159
			// uses the fixed index 1.
			intStack[stackPointer] = intStack[21];
			Object array = objectStack[stackPointer - 1];
			objectStack[stackPointer - 1] = null;
			objectStack[stackPointer - 1] = ((Object[]) array)[intStack[stackPointer]];
			break;
		}
		case 129:
			--stackPointer;
			objectStack[23] = objectStack[stackPointer];
			objectStack[stackPointer] = null;
			break;
		case 130:
			--stackPointer;
			objectStack[24] = objectStack[stackPointer];
			objectStack[stackPointer] = null;
			break;
		case 131:
			objectStack[stackPointer++] = objectStack[24];
			break;
		case 132:
			// Replaces the top array with its length and pushes 1 above it.
			intStack[stackPointer - 1] = ((Object[]) objectStack[stackPointer - 1]).length;
			objectStack[stackPointer - 1] = null;
			intStack[stackPointer++] = 1;
			break;
		case 133:
			// Pops a and b: the flag is 0 when they differ and 1 when they are equal.
			stackPointer -= 2;
			conditionFlag = intStack[stackPointer] != intStack[stackPointer + 1] ? 0 : 1;
			break;
		case 134:
			objectStack[stackPointer++] = objectStack[23];
			break;
		case 135:
			intStack[21]++;
			break;
		case 136:
			// Pops an object into local 20, then pushes int 0 and object local 19. So [arr, x]
			// becomes [arr, 0, obj19], the [array, index, value] layout that 108 consumes.
			--stackPointer;
			objectStack[20] = objectStack[stackPointer];
			objectStack[stackPointer] = null;
			intStack[stackPointer++] = 0;
			objectStack[stackPointer++] = objectStack[19];
			break;
		case 137: {
			// Same store as 108, after which object local 20 is pushed into the slot where the
			// array was.
			stackPointer -= 3;
			Object target = objectStack[stackPointer];
			objectStack[stackPointer] = null;
			Object[] array = (Object[]) target;
			Object value = objectStack[stackPointer + 2];
			objectStack[stackPointer + 2] = null;
			array[intStack[stackPointer + 1]] = value;
			objectStack[stackPointer++] = objectStack[20];
			break;
		}
		case 138:
			intStack[stackPointer++] = 17;
			break;
		case 139:
			intStack[stackPointer++] = 19;
			--stackPointer;
			intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
			intStack[stackPointer] = intStack[stackPointer - 1];
			stackPointer++;
			break;
		case 140:
			intStack[stackPointer++] = 5;
			intStack[stackPointer++] = 3;
			break;
		case 141:
			// Integer division truncates toward zero, so -7 / 2 gives -3, and a zero divisor
			// throws ArithmeticException.
			--stackPointer;
			intStack[stackPointer - 1] = intStack[stackPointer - 1] / intStack[stackPointer];
			break;
		case 142:
			intStack[stackPointer++] = 67;
			--stackPointer;
			intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
			break;
		case 143:
			intStack[stackPointer++] = 76;
			break;
		case 144:
			intStack[stackPointer++] = 64;
			break;
		case 145:
			intStack[stackPointer++] = 5;
			break;
		case 146:
			--stackPointer;
			objectStack[21] = objectStack[stackPointer];
			objectStack[stackPointer] = null;
			break;
		case 147:
			--stackPointer;
			objectStack[21] = objectStack[stackPointer];
			objectStack[stackPointer] = null;
			intStack[stackPointer++] = 0;
			break;
		case 148:
			intStack[stackPointer - 1] = ((Object[]) objectStack[stackPointer - 1]).length;
			objectStack[stackPointer - 1] = null;
			intStack[23] = intStack[--stackPointer];
			break;
		case 149:
			intStack[stackPointer++] = intStack[22];
			break;
		case 150:
			intStack[stackPointer++] = intStack[23];
			break;
		case 151: {
			objectStack[stackPointer++] = objectStack[21];
			intStack[stackPointer++] = intStack[22];
			--stackPointer;
			Object array = objectStack[stackPointer - 1];
			objectStack[stackPointer - 1] = null;
			objectStack[stackPointer - 1] = ((Object[]) array)[intStack[stackPointer]];
			break;
		}
		case 152:
			--stackPointer;
			objectStack[25] = objectStack[stackPointer];
			objectStack[stackPointer] = null;
			break;
		case 153:
			objectStack[stackPointer++] = objectStack[25];
			break;
		case 154:
			intStack[22]++;
			break;
		case 155:
			objectStack[stackPointer++] = objectStack[18];
			objectStack[stackPointer++] = objectStack[17];
			intStack[stackPointer++] = 1;
			break;
		case 156:
			// Cursor read from the double array, with the same requirement as the other cursor
			// reads that 3 has set programCounter.
			scratchDouble = doubleStack[programCounter++];
			break;
		case 157:
			// Pushes int 0 and then double local 19 in the next slot. Instruction 164 first pops
			// an object into local 21 and pushes 1 instead of 0.
			intStack[stackPointer++] = 0;
			doubleStack[stackPointer++] = doubleStack[19];
			break;
		case 158:
			--stackPointer;
			intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
			intStack[stackPointer] = intStack[stackPointer - 1];
			stackPointer++;
			intStack[stackPointer++] = 128;
			break;
		case 159: {
			intStack[stackPointer] = 1;
			Object array = objectStack[stackPointer - 1];
			objectStack[stackPointer - 1] = null;
			objectStack[stackPointer - 1] = ((Object[]) array)[intStack[stackPointer]];
			break;
		}
		case 160:
			intStack[stackPointer++] = 55;
			break;
		case 161:
			// Pushes 2 and 3, then subtracts, for a net push of -1.
			intStack[stackPointer++] = 2;
			intStack[stackPointer++] = 3;
			--stackPointer;
			intStack[stackPointer - 1] -= intStack[stackPointer];
			break;
		case 162:
			intStack[stackPointer++] = 49;
			--stackPointer;
			intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
			break;
		case 163:
			objectStack[stackPointer++] = objectStack[18];
			objectStack[stackPointer++] = objectStack[17];
			break;
		case 164:
			--stackPointer;
			objectStack[21] = objectStack[stackPointer];
			objectStack[stackPointer] = null;
			intStack[stackPointer++] = 1;
			doubleStack[stackPointer++] = doubleStack[19];
			break;
		case 165:
			intStack[stackPointer++] = 5;
			intStack[stackPointer++] = 2;
			break;
		case 166:
			// Multiplication wraps on overflow, so 65536 * 65536 gives 0.
			--stackPointer;
			intStack[stackPointer - 1] = intStack[stackPointer - 1] * intStack[stackPointer];
			break;
		case 167:
			intStack[stackPointer++] = 92;
			break;
		case 168:
			intStack[stackPointer++] = 18;
			break;
		case 169:
			intStack[stackPointer++] = 10;
			break;
		case 170:
			intStack[stackPointer++] = 11;
			break;
		case 171:
			intStack[stackPointer++] = 103;
			break;
		case 172:
			intStack[stackPointer++] = 43;
			--stackPointer;
			intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
			break;
		case 173:
			intStack[stackPointer - 1] = ((int[]) objectStack[stackPointer - 1]).length;
			objectStack[stackPointer - 1] = null;
			objectStack[--stackPointer] = null;
			break;
		case 174:
			objectStack[stackPointer++] = objectStack[16];
			objectStack[stackPointer++] = objectStack[17];
			break;
		case 175:
			intStack[stackPointer++] = 3;
			--stackPointer;
			intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
			intStack[stackPointer] = intStack[stackPointer - 1];
			stackPointer++;
			break;
		case 176:
			intStack[stackPointer++] = 71;
			--stackPointer;
			intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
			intStack[stackPointer] = intStack[stackPointer - 1];
			stackPointer++;
			break;
		case 177:
			// Replaces an int[] on top with its length; an Object[] here throws
			// ClassCastException.
			intStack[stackPointer - 1] = ((int[]) objectStack[stackPointer - 1]).length;
			objectStack[stackPointer - 1] = null;
			break;
		case 178:
			intStack[stackPointer++] = 87;
			--stackPointer;
			intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
			intStack[stackPointer] = intStack[stackPointer - 1];
			stackPointer++;
			break;
		case 179:
			intStack[stackPointer++] = 73;
			break;
		case 180:
			intStack[stackPointer++] = 125;
			break;
		case 181:
			intStack[stackPointer++] = 74;
			break;
		default:
			// Leaves the stack, cursor and all fields untouched for an instruction with no case.
			return instruction;
		}
		return 0;
	}

	/**
	 * Starts with an empty stack and an unset cursor, with every local slot zero or null.
	 */
	public InternalReaderspinEmvListener1() {
		stackPointer = 0;
		programCounter = -1;
	}

	/**
	 * Fills object locals 16 to 18 and double local 19, which 157 and 164 push.
	 */
	public InternalReaderspinEmvListener1(Object object0, Object object1, Object object2, double double0) {
		objectStack[16] = object0;
		objectStack[17] = object1;
		objectStack[18] = object2;
		doubleStack[19] = double0;
		stackPointer = 0;
		programCounter = -1;
	}

	/**
	 * Fills object locals 16 to 19, which the push instructions such as 7, 1, 78 and 38 read.
	 */
	public InternalReaderspinEmvListener1(Object object0, Object object1, Object object2, Object object3) {
		objectStack[16] = object0;
		objectStack[17] = object1;
		objectStack[18] = object2;
		objectStack[19] = object3;
		stackPointer = 0;
		programCounter = -1;
	}

	/**
	 * Fills only object locals 16 and 17; the other locals stay zero or null.
	 */
	public InternalReaderspinEmvListener1(Object object0, Object object1) {
		objectStack[16] = object0;
		objectStack[17] = object1;
		stackPointer = 0;
		programCounter = -1;
	}

	/**
	 * Puts an int in local 17 rather than an object, the slot that 46 pushes and 117 and 118
	 * overwrite.
	 */
	public InternalReaderspinEmvListener1(Object object0, int int0) {
		objectStack[16] = object0;
		intStack[17] = int0;
		stackPointer = 0;
		programCounter = -1;
	}

	/**
	 * Fills locals 16 to 21 with alternating types. Int local 18 is read by 5, 8, 24 and 37, and
	 * int local 20 by 34 and 76.
	 */
	public InternalReaderspinEmvListener1(Object object0, Object object1, int int0, Object object2, int int1,
			Object object3) {
		objectStack[16] = object0;
		objectStack[17] = object1;
		intStack[18] = int0;
		objectStack[19] = object2;
		intStack[20] = int1;
		objectStack[21] = object3;
		stackPointer = 0;
		programCounter = -1;
	}

	/**
	 * Like the six-argument form but without int local 20 and object local 21, which stay 0 and
	 * null until 74 or a store sets them.
	 */
	public InternalReaderspinEmvListener1(Object object0, Object object1, int int0, Object object2) {
		objectStack[16] = object0;
		objectStack[17] = object1;
		intStack[18] = int0;
		objectStack[19] = object2;
		stackPointer = 0;
		programCounter = -1;
	}
}
