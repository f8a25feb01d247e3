/*
 * Runs one instruction per call of a small stack machine whose state lives in five parallel typed
 * arrays that share one index, so an int and an object can occupy the same slot. Callers set input
 * or operand, call runOpcode, then read output or flag. The stack contents and both pointers carry
 * over from one call to the next. Slots 12 to 14 are seeded by a constructor and read back by
 * several opcodes, and slot 13 is also rewritten as a scratch register. Most instructions allocate
 * byte arrays, fill them one byte at a time, or do int arithmetic on the stack.
 */
package io.weldaria.softpos.kernelsdk;

/**
 * Small stack interpreter. Slots 12 to 14 of the object stack hold the constructor arguments.
 */
public class InternalReadercancelReading1 {
	/**
	 * All five arrays are indexed by the same stackPointer, so an int push and an object push at
	 * one index fill matching slots of different arrays. Opcode 17 relies on this to swap an array
	 * for its length in place.
	 */
	private final int[] intStack = new int[15];
	private final long[] longStack = new long[15];
	private final float[] floatStack = new float[15];
	private final double[] doubleStack = new double[15];
	private final Object[] objectStack = new Object[15];
	/**
	 * Index of the next free slot. Pushes that reach index 12 land on the slots holding the
	 * constructor arguments.
	 */
	private int stackPointer;
	/**
	 * Starts at -1 and becomes a usable index only once opcode 2 sets it. Opcodes 3 and 10 then
	 * walk upward from there.
	 */
	private int readPointer;

	public float scratchFloat;
	public long scratchLong;
	public Object input;
	public double scratchDouble;
	public int flag;
	public double auxDouble;
	public float auxFloat;
	public long auxLong;
	public int operand;
	public Object output;

	/**
	 * Returns 0 for every handled opcode and returns any unhandled opcode unchanged, so a nonzero
	 * result tells the caller the instruction was not run.
	 */
	public int runOpcode(int opcode) {
		int v0;
		Object value;

		switch (opcode) {
			case 1: objectStack[stackPointer++] = input; return 0;
			// Drops operand slots in one step and points readPointer at the lowest dropped slot,
			// so later opcode 3 or 10 calls read the dropped values in push order. For example,
			// with three values pushed and operand 2, reading starts at index 1.
			case 2: stackPointer -= operand; readPointer = stackPointer; return 0;
			// Clears the slot as it reads it, so the array no longer holds a reference to the
			// object handed out through output.
			case 3: value = objectStack[readPointer]; objectStack[readPointer++] = null; output = value; return 0;
			case 4: intStack[stackPointer++] = operand; return 0;
			// Replaces the top object with slot 12 without changing the depth; opcode 6 does the
			// same with slot 13.
			case 5: stackPointer--; objectStack[stackPointer] = null; stackPointer++; objectStack[stackPointer - 1] = objectStack[12]; return 0;
			case 6: stackPointer--; objectStack[stackPointer] = null; stackPointer++; objectStack[stackPointer - 1] = objectStack[13]; return 0;
			case 7: objectStack[stackPointer++] = objectStack[12]; return 0;
			// Clears the slot above the top, moves the top object into slot 13 and puts slot 12 in
			// its place, so the depth is unchanged, as with opcode 24.
			case 8: stackPointer++; value = objectStack[stackPointer - 1]; objectStack[stackPointer - 1] = null; stackPointer--; value = objectStack[stackPointer]; objectStack[stackPointer] = null; objectStack[13] = value; stackPointer++; objectStack[stackPointer - 1] = objectStack[12]; return 0;
			case 9: intStack[stackPointer++] = 1; return 0;
			// Unlike the popping reads, this leaves the int in place and only advances
			// readPointer.
			case 10: flag = intStack[readPointer++]; return 0;
			// Turns the popped int into 1 for any nonzero value and 0 for zero; opcode 12 gives
			// the inverse.
			case 11: v0 = intStack[--stackPointer]; flag = v0 == 0 ? 0 : 1; return 0;
			case 12: v0 = intStack[--stackPointer]; flag = v0 != 0 ? 0 : 1; return 0;
			case 13: intStack[stackPointer++] = 2; return 0;
			case 14: objectStack[stackPointer++] = objectStack[13]; return 0;
			case 15: stackPointer--; value = objectStack[stackPointer]; objectStack[stackPointer] = null; objectStack[13] = value; return 0;
			// Pops an object and sets flag to 1 when it is non-null.
			case 16: stackPointer--; value = objectStack[stackPointer]; objectStack[stackPointer] = null; flag = value == null ? 0 : 1; return 0;
			// Replaces the top byte array with its length in the int slot at the same index and
			// clears the object slot, keeping the depth. Opcode 79 does the same for int arrays.
			case 17: value = objectStack[stackPointer - 1]; objectStack[stackPointer - 1] = null; intStack[stackPointer - 1] = ((byte[]) value).length; return 0;
			case 18: intStack[stackPointer++] = 0; return 0;
			case 19: objectStack[stackPointer] = objectStack[stackPointer - 1]; stackPointer++; return 0;
			case 20: stackPointer--; objectStack[stackPointer] = null; return 0;
			case 21: objectStack[stackPointer++] = null; return 0;
			// Net effect is copying the top object into slot 13 without changing the depth.
			case 22: objectStack[stackPointer] = objectStack[stackPointer - 1]; stackPointer++; stackPointer--; value = objectStack[stackPointer]; objectStack[stackPointer] = null; objectStack[13] = value; return 0;
			case 23: value = objectStack[stackPointer - 1]; objectStack[stackPointer - 1] = null; output = value; return 0;
			case 24: stackPointer--; value = objectStack[stackPointer]; objectStack[stackPointer] = null; objectStack[13] = value; stackPointer++; objectStack[stackPointer - 1] = objectStack[12]; return 0;
			case 25: intStack[stackPointer++] = 4; return 0;
			// Uses the top int as a length: a top of 4 becomes a byte[4] in the object slot at
			// that index, the length stays in the int slot, and a second reference to the array is
			// pushed above it.
			case 26: objectStack[stackPointer - 1] = new byte[intStack[stackPointer - 1]]; stackPointer++; objectStack[stackPointer - 1] = objectStack[stackPointer - 2]; return 0;
			// Writes byte 0 at index 0 of the array below the two pushed ints. Every store pops
			// array, index and value from three consecutive slots, and the (byte) cast keeps only
			// the low eight bits, so 200 is stored as -56.
			case 27: intStack[stackPointer++] = 0; intStack[stackPointer++] = 0; stackPointer -= 3; value = objectStack[stackPointer]; objectStack[stackPointer] = null; ((byte[]) value)[intStack[stackPointer + 1]] = (byte) intStack[stackPointer + 2]; return 0;
			case 28: objectStack[stackPointer++] = objectStack[13]; intStack[stackPointer++] = 1; return 0;
			// After the store, the array in slot 13 and index 2 are pushed, so only a value push
			// is needed before the next store; opcode 30 does the same with index 3.
			case 29: stackPointer -= 3; value = objectStack[stackPointer]; objectStack[stackPointer] = null; ((byte[]) value)[intStack[stackPointer + 1]] = (byte) intStack[stackPointer + 2]; objectStack[stackPointer] = objectStack[13]; stackPointer++; intStack[stackPointer++] = 2; return 0;
			case 30: stackPointer -= 3; value = objectStack[stackPointer]; objectStack[stackPointer] = null; ((byte[]) value)[intStack[stackPointer + 1]] = (byte) intStack[stackPointer + 2]; objectStack[stackPointer] = objectStack[13]; stackPointer++; intStack[stackPointer++] = 3; return 0;
			case 31: stackPointer -= 3; value = objectStack[stackPointer]; objectStack[stackPointer] = null; ((byte[]) value)[intStack[stackPointer + 1]] = (byte) intStack[stackPointer + 2]; return 0;
			// Allocates a six-byte array on top. Opcode 42 allocates four bytes and also pushes a
			// duplicate; opcode 45 allocates two bytes.
			case 32: intStack[stackPointer] = 6; objectStack[stackPointer] = new byte[intStack[stackPointer]]; stackPointer++; return 0;
			case 33: stackPointer--; value = objectStack[stackPointer]; objectStack[stackPointer] = null; objectStack[13] = value; intStack[stackPointer++] = 0; return 0;
			case 34: intStack[stackPointer++] = 0; stackPointer -= 3; value = objectStack[stackPointer]; objectStack[stackPointer] = null; ((byte[]) value)[intStack[stackPointer + 1]] = (byte) intStack[stackPointer + 2]; objectStack[stackPointer++] = objectStack[13]; return 0;
			case 35: intStack[stackPointer++] = 1; intStack[stackPointer++] = 0; stackPointer -= 3; value = objectStack[stackPointer]; objectStack[stackPointer] = null; ((byte[]) value)[intStack[stackPointer + 1]] = (byte) intStack[stackPointer + 2]; return 0;
			case 36: intStack[stackPointer++] = 2; intStack[stackPointer++] = 0; stackPointer -= 3; value = objectStack[stackPointer]; objectStack[stackPointer] = null; ((byte[]) value)[intStack[stackPointer + 1]] = (byte) intStack[stackPointer + 2]; return 0;
			case 37: objectStack[stackPointer++] = objectStack[13]; intStack[stackPointer++] = 3; intStack[stackPointer++] = 0; return 0;
			case 38: objectStack[stackPointer++] = objectStack[13]; intStack[stackPointer++] = 4; return 0;
			case 39: intStack[stackPointer++] = 0; stackPointer -= 3; value = objectStack[stackPointer]; objectStack[stackPointer] = null; ((byte[]) value)[intStack[stackPointer + 1]] = (byte) intStack[stackPointer + 2]; return 0;
			case 40: intStack[stackPointer++] = 5; return 0;
			case 41: stackPointer -= 3; value = objectStack[stackPointer]; objectStack[stackPointer] = null; ((byte[]) value)[intStack[stackPointer + 1]] = (byte) intStack[stackPointer + 2]; objectStack[stackPointer++] = objectStack[13]; return 0;
			case 42: intStack[stackPointer] = 4; objectStack[stackPointer] = new byte[intStack[stackPointer]]; stackPointer++; objectStack[stackPointer] = objectStack[stackPointer - 1]; stackPointer++; return 0;
			case 43: intStack[stackPointer++] = 2; intStack[stackPointer++] = 0; return 0;
			case 44: objectStack[stackPointer++] = objectStack[13]; intStack[stackPointer++] = 3; return 0;
			case 45: intStack[stackPointer] = 2; objectStack[stackPointer] = new byte[intStack[stackPointer]]; stackPointer++; return 0;
			// Copies the top object into slot 13, then pushes int 0 for use as the first store
			// index.
			case 46: objectStack[stackPointer] = objectStack[stackPointer - 1]; stackPointer++; stackPointer--; value = objectStack[stackPointer]; objectStack[stackPointer] = null; objectStack[13] = value; intStack[stackPointer] = 0; stackPointer++; return 0;
			// The 2 is pushed and popped at once, so this only reduces the top int modulo 2.
			// Java's remainder keeps the dividend's sign, so -3 gives -1.
			case 47: intStack[stackPointer] = 2; stackPointer++; stackPointer--; intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer]; return 0;
			// Pops the divisor, reduces the top, then discards the remainder as well, leaving the
			// stack two slots lower.
			case 48: stackPointer--; intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer]; stackPointer--; objectStack[stackPointer] = null; return 0;
			case 49: intStack[stackPointer] = 2; stackPointer++; stackPointer--; intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer]; stackPointer--; objectStack[stackPointer] = null; return 0;
			case 50: intStack[stackPointer++] = 2; intStack[stackPointer++] = 2; return 0;
			case 51: return 0;
			case 52: intStack[stackPointer++] = 109; return 0;
			// Adds the top two ints, duplicates the sum and pushes 128 above it, so 100 and 30
			// become 130, 130, 128.
			case 53: stackPointer--; intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer]; stackPointer++; intStack[stackPointer - 1] = intStack[stackPointer - 2]; intStack[stackPointer++] = 128; return 0;
			case 54: stackPointer--; intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer]; return 0;
			case 55: intStack[stackPointer++] = 77; return 0;
			case 56: intStack[stackPointer++] = 0; stackPointer--; intStack[stackPointer - 1] = intStack[stackPointer - 1] / intStack[stackPointer]; return 0;
			// Adds 57 to the top int and pushes a copy of the sum; opcodes 59 and 64 do the same
			// with 69 and 125.
			case 57: intStack[stackPointer++] = 57; stackPointer--; intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer]; stackPointer++; intStack[stackPointer - 1] = intStack[stackPointer - 2]; return 0;
			case 58: intStack[stackPointer++] = 128; return 0;
			case 59: intStack[stackPointer++] = 69; stackPointer--; intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer]; stackPointer++; intStack[stackPointer - 1] = intStack[stackPointer - 2]; return 0;
			case 60: intStack[stackPointer++] = 1; return 0;
			case 61: stackPointer--; intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer]; return 0;
			case 62: intStack[stackPointer] = intStack[stackPointer - 1]; stackPointer++; return 0;
			case 63: intStack[stackPointer++] = 3; return 0;
			case 64: intStack[stackPointer++] = 125; stackPointer--; intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer]; stackPointer++; intStack[stackPointer - 1] = intStack[stackPointer - 2]; return 0;
			case 65: intStack[stackPointer] = intStack[stackPointer - 1]; stackPointer++; intStack[stackPointer++] = 128; return 0;
			case 66: intStack[stackPointer++] = 47; return 0;
			case 67: intStack[stackPointer++] = 0; return 0;
			case 68: stackPointer--; intStack[stackPointer - 1] = intStack[stackPointer - 1] / intStack[stackPointer]; stackPointer--; objectStack[stackPointer] = null; return 0;
			// Pops the top int straight into flag without testing it.
			case 69: flag = intStack[--stackPointer]; return 0;
			case 70: intStack[stackPointer++] = 31; return 0;
			case 71: intStack[stackPointer++] = 17; return 0;
			case 72: intStack[stackPointer++] = 93; return 0;
			case 73: intStack[stackPointer++] = 75; return 0;
			case 74: intStack[stackPointer++] = 4; return 0;
			// Resets the stack by clearing the object slots from just below the top down to index
			// 0, then leaves input as the only entry. Int slots are not cleared, and slots 12 to
			// 14 survive when the pointer was below them.
			case 75: for (stackPointer--; stackPointer >= 0; stackPointer--) { objectStack[stackPointer] = null; } stackPointer = 1; objectStack[0] = input; return 0;
			// Slot 14 is set only by the three-argument constructor, so with the two-argument one
			// this pushes null.
			case 76: objectStack[stackPointer++] = objectStack[14]; return 0;
			case 77: intStack[stackPointer++] = 107; return 0;
			case 78: intStack[stackPointer++] = 128; stackPointer--; intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer]; return 0;
			case 79: value = objectStack[stackPointer - 1]; objectStack[stackPointer - 1] = null; intStack[stackPointer - 1] = ((int[]) value).length; return 0;
			case 80: intStack[stackPointer++] = 48; return 0;
			case 81: intStack[stackPointer++] = 26; return 0;
			// Pushes 2 twice and reduces one by the other, so the net effect is a single 0 on the
			// stack.
			case 82: intStack[stackPointer++] = 2; intStack[stackPointer++] = 2; stackPointer--; intStack[stackPointer - 1] %= intStack[stackPointer]; return 0;
			case 83: intStack[stackPointer++] = 20; return 0;
			case 84: intStack[stackPointer++] = 98; return 0;
			case 85: intStack[stackPointer++] = 115; return 0;
			// Pushes a copy of the top reduced modulo 128 above the original, so for 300 the 300
			// stays and 44 is pushed above it.
			case 86: intStack[stackPointer] = intStack[stackPointer - 1]; stackPointer++; intStack[stackPointer++] = 128; stackPointer--; intStack[stackPointer - 1] %= intStack[stackPointer]; return 0;
			case 87: intStack[stackPointer++] = 59; return 0;
			// Adds the top two ints and leaves the sum plus a copy of it.
			case 88: stackPointer--; intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer]; stackPointer++; intStack[stackPointer - 1] = intStack[stackPointer - 2]; return 0;
			case 89: objectStack[stackPointer++] = null; value = objectStack[stackPointer - 1]; objectStack[stackPointer - 1] = null; intStack[stackPointer - 1] = ((int[]) value).length; return 0;
			case 90: intStack[stackPointer++] = 70; return 0;
			case 91: intStack[stackPointer++] = 45; return 0;
		}
		// Unknown opcodes fall through the switch without changing any state.
		return opcode;
	}

	/**
	 * Stores the three arguments at slots 12 to 14, above the low indices where pushes start, and
	 * begins with an empty stack.
	 */
	public InternalReadercancelReading1(Object a, Object b, Object c) {
		objectStack[12] = a;
		objectStack[13] = b;
		objectStack[14] = c;
		stackPointer = 0;
		readPointer = -1;
	}

	/**
	 * Works like the three-argument form but leaves slot 14 null.
	 */
	public InternalReadercancelReading1(Object a, Object b) {
		objectStack[12] = a;
		objectStack[13] = b;
		stackPointer = 0;
		readPointer = -1;
	}

}
